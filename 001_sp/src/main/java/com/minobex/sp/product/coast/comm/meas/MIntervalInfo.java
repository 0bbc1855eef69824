/*
 * Tracks the intervals of a measurement group: how many exist, their period in seconds, and which
 * ones are keepers, meaning marked to be retained when intervals are thinned. With no cache
 * (numCachedIntervals 0), each interval from 1 up has its own keeper slot. With a cache of n,
 * slots 1..n mirror a sliding window from cachedStartInterval to cachedEndInterval, and slots n+1
 * and n+2 serve as fixed previous-interval slots. addInterval grows the count, halveIntervals
 * doubles the period and returns the surviving indexes, and moveIntervals slides the window while
 * moveKeepers shifts the keeper flags to match. It also holds a duplicate-free list of subtotal
 * tab names.
 */
package com.minobex.sp.product.coast.comm.meas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Object for tracking and managing Intervals
 */
public class MIntervalInfo 
{
	/**
	 * Field default only; both constructors overwrite currentIntervalPeriodSec with their
	 * intervalPeriodSec argument.
	 */
	public static final int STARTING_INTERVAL_PERIOD_SECONDS = 15;
	
	public static final int DEFAULT_MAX_INTERVALS = 1000;
	
	// NON STATIC Members
	private final int initialIntervalPeriodSec;
	private long currentIntervalPeriodSec = STARTING_INTERVAL_PERIOD_SECONDS;
	private int currentNumIntervals         = 0;
	/**
	 * Sized maxNumIntervals+1 so that intervals can be numbered from 1, as addInterval does.
	 */
	private final boolean keeperIntervals[]; // an element is true for the intervals containing data the user wanted saved
	/**
	 * Number of true flags; setKeeper, addInterval and moveKeepers adjust it, and
	 * halveIntervalsWithKeepers recounts it.
	 */
	private int numKeepers         = 0;
	int cachedStartInterval = 0;
	int cachedEndInterval   = 0;
	/**
	 * Interval count that halveIntervals adopts in cached mode; it stays 0 until
	 * setTargetNumIntervals is called.
	 */
	private int targetNumHalvedIntervals = 0;
	
	/**
	 * 0 selects the uncached branch in every method that tests this value.
	 */
	final int numCachedIntervals;
	final int previousIntervalCacheIndex;
	final int previousIntervalCacheIndex2;
	final int numPreviousIntervalsCached = 2;	// num permanently cached intervals

	final int maxNumIntervals;
	final int maxKeepers;
	
	final List<String> subtotalTabs = new ArrayList<String>();
	
	/**
	 *  No caching
	 * @param maxNumIntervals size of array that holds all intervals
	 */
    MIntervalInfo(final int maxNumIntervals, final int intervalPeriodSec) 
    {
    	initialIntervalPeriodSec = intervalPeriodSec;
  		currentIntervalPeriodSec = intervalPeriodSec;
  		numCachedIntervals = 0;
  		previousIntervalCacheIndex = 0;
  		previousIntervalCacheIndex2 = 0;
  		
  		this.maxNumIntervals = maxNumIntervals;
  		keeperIntervals = new boolean[this.maxNumIntervals+1];

  		// The keeper cap is half the capacity, at most 500: 600 intervals give 300, and 2000 give
  		// 500.
  		if (this.maxNumIntervals >= 1000)
  		{
  			maxKeepers = 500;
  		}
  		else
  		{
  			maxKeepers = this.maxNumIntervals/2;
  		}
  		
    }
    
    /**
     * @param numCachedIntervals size of cache array that holds subset of all intervals
     * @param maxNumIntervals size of array that holds all intervals
     */
    MIntervalInfo(final int numCachedIntervals, final int maxNumIntervals, final int intervalPeriodSec) {
    	initialIntervalPeriodSec = intervalPeriodSec;
        currentIntervalPeriodSec = intervalPeriodSec;
        this.numCachedIntervals = numCachedIntervals;
        // Example: 10 cached intervals put the previous-interval slots at 12 and 11, just past
        // window slots 1..10.
        previousIntervalCacheIndex = this.numCachedIntervals + numPreviousIntervalsCached;
        previousIntervalCacheIndex2 = this.numCachedIntervals + 1;
        
        this.maxNumIntervals = maxNumIntervals;
        keeperIntervals = new boolean[this.maxNumIntervals+1];

        // Cache range starts at zero, so its start may be negative
        cachedEndInterval = 0;
        // With 10 cached intervals, the window starts as -9..0.
        cachedStartInterval = cachedEndInterval - numCachedIntervals + 1;

  		if (this.maxNumIntervals >= 1000)
  		{
  			maxKeepers = 500;
  		}
  		else
  		{
  			maxKeepers = this.maxNumIntervals/2;
  		}
    }

    final public long getCurrentIntervalPeriodSec()
    {
    	return currentIntervalPeriodSec;
    }

    public final int getCurrentNumIntervals()
    {
    	return currentNumIntervals;
    }
    
    /**
     * Get the interval previous to the input interval.
     * 
     * -1 means no interval
     */
    public final int getPreviousInterval(final int interval)
    {
        // Stays -1 when there are fewer than two intervals, when no rule below applies, or when
        // the candidate slot is a keeper.
        int previous = -1;
        
        if (currentNumIntervals > 1) {
        	if (numCachedIntervals > 0) {
        		// Cached mode: interval 0 maps to slot n+2, and slot n+2 maps to n+1 only once at
        		// least 3 intervals exist. Other window indexes step back by one.
        		if (interval == 0) {
                    if (!isKeeper(previousIntervalCacheIndex)) {
                        previous = previousIntervalCacheIndex;
                    }
        		} else if (interval == previousIntervalCacheIndex) {
        			
                    if ((currentNumIntervals > 2) && (!isKeeper(previousIntervalCacheIndex2))) {
                        previous = previousIntervalCacheIndex2; 
                    }
                } else if (interval <= numCachedIntervals && interval >= -1 && !isKeeper(interval-1)) {
           			previous = interval - 1;
        		}
        	} else {
        		// Uncached mode: interval 0 stands for the latest interval. For example, with 5
        		// intervals, 0 gives 5 unless 5 is a keeper.
        		if (interval == 0) {
                    if (!isKeeper(currentNumIntervals)) {
                        previous = currentNumIntervals;                		
                	}
        		} else if (interval > 1 && !isKeeper(interval-1)) {
           			// Interval 1 is the first one, so only indexes above 1 step back by one.
           			previous = interval - 1;
        		}
        	}
        }
        
        return previous;
    }

    /**
     * Double the interval period, halving the number of intervals.
     * Return the indexes of the intervals that remain.
     */
    final int[] halveIntervals() {
        int intervalsPointer[];
        int intervalsPointer2[];
        int i = 0;
        
    	// The period doubles before either branch runs, for example from 15 s to 30 s.
    	currentIntervalPeriodSec *= 2;
    	
        if (numCachedIntervals > 0) {	
        	intervalsPointer2 = new int[numCachedIntervals+1];
        	// Clamps the window end into the new count: a target of 40 with an end of 55 gives an
        	// end of 39.
        	if (cachedEndInterval >= targetNumHalvedIntervals) {    		
        		cachedEndInterval = (targetNumHalvedIntervals-1);
        	}
        	currentNumIntervals = targetNumHalvedIntervals;
        	// Shifts the window flags down five slots, or clears them all when numCachedIntervals
        	// is 5 or less.
        	moveKeepers(5);
        	
            cachedStartInterval = cachedEndInterval - numCachedIntervals + 1;
            intervalsPointer = intervalsPointer2;
        }
        else
        {
    		// Integer halving, so 7 intervals become 3.
    		currentNumIntervals /= 2;
        	if (numKeepers == 0) {
        		// The survivors are the even intervals: entry i holds 2i+2, so a capacity of 1000
        		// gives 500 entries, 2..1000, whatever the current count.
        		intervalsPointer2 = new int[maxNumIntervals/2];
        		for (i = 0; i < intervalsPointer2.length; ++i) {
        			intervalsPointer2[i] = (i*2)+2;
        		}
            	intervalsPointer = intervalsPointer2;
        	} else {
        		intervalsPointer = halveIntervalsWithKeepers();
        	}
        }
        return intervalsPointer;
    }
    
    /**
     * Keepers are special intervals that the user wants to have data for whenever possible.
     * So while there are private intervals less then a max that are not keepers, we just 
     * drop those intervals.  Only when we have reached max do we start to drop intervals
     * that are kept for user.  But we "should" never drop more then some portion of this.
     * 
     * @return index of intervals we will have data for.
     */
    private final int[] halveIntervalsWithKeepers() {
		// Scratch buffer large enough for every even interval plus the keeper cap; it is trimmed
		// before returning.
		final int intervalsPointer[] = new int[maxNumIntervals/2+maxKeepers];
		final int drop;
		boolean dropDuplicate = false;
		
		// Keepers over the cap: 520 keepers with a cap of 500 drop the 20 lowest-numbered keepers.
		drop = numKeepers-maxKeepers;
		int remainingDrop = drop;
		
		int intervalCount = 0;
		// Recounted from 0 because the survivors' flags are rewritten at the front of
		// keeperIntervals.
		numKeepers = 0;
		int j = 0;   // index into interval observation that we will keep
		
		// Even non-keepers survive only while keepers are strictly below the cap; at or over the
		// cap, only keepers survive.
		if (drop < 0) {
			dropDuplicate = true;
		}
		// Scans every slot up to maxNumIntervals, not just up to currentNumIntervals.
		for (int i = 1; i <= maxNumIntervals; ++i) {
			if (keeperIntervals[i]) {
				if (remainingDrop > 0) {
					remainingDrop--;
					continue;
				}
	    		// Survivors are packed in order, and the flag goes to slot j after the increment
	    		// so the new numbering starts at 1. j never passes i, so flags not yet read are
	    		// never overwritten.
	    		intervalsPointer[j++] = i;
	    		++intervalCount;
	        	++numKeepers;
	        	keeperIntervals[j] = true;
				
			} else {		
				if (dropDuplicate && i % 2 == 0) {
		    		intervalsPointer[j++] = i;
		    		++intervalCount;
		        	keeperIntervals[j] = false;
				}
			}
		}
		
		currentNumIntervals = intervalCount;
		
		// Trims the result to exactly the survivors.
		final int intervalsPointer2[] = new int[intervalCount];
		System.arraycopy(intervalsPointer, 0, intervalsPointer2, 0, intervalsPointer2.length);
		return intervalsPointer2;
    }
    
    final boolean isKeeper(final int interval) {
    	// Indexes outside 0..maxNumIntervals throw ArrayIndexOutOfBoundsException.
    	return keeperIntervals[interval];
    }
    
    final void setKeeper(final int interval) {
    	keeperIntervals[interval] = true;
    	// Each call is counted, so marking the same interval twice counts it twice.
    	++numKeepers;
    }
    
    final int getNumberOfSubtotalTabs(){
    	return subtotalTabs.size();
    }
    
    final int findSubtotalTab(final String tab) {
    	// Returns -1 when the tab is absent.
    	return MIntervalInfo.this.subtotalTabs.indexOf(tab);
    }
    final String getSubtotalTab(final int index) {
    	// Returns null for an out-of-range index, which MGraphValue's equals check treats as no
    	// match.
    	if (index > -1 && index < MIntervalInfo.this.subtotalTabs.size()) {
    		return MIntervalInfo.this.subtotalTabs.get(index);
    	}
    	return null;
    }
    final int addSubtotalTab(final String tab) {
		 // An existing tab keeps its index and a new one is appended: with [A, B], adding B gives
		 // 1 and adding C gives 2.
		 int index = MIntervalInfo.this.subtotalTabs.indexOf(tab);
		 if (index < 0){
    		 index = MIntervalInfo.this.subtotalTabs.size();
    		 MIntervalInfo.this.subtotalTabs.add(tab);
    	 }
		 return index;
    }

    final void addInterval(final boolean keeper)
    {
        if (currentNumIntervals > maxNumIntervals) {
            throw new IndexOutOfBoundsException("Too many intervals: " + currentNumIntervals);
        }
        // Intervals are numbered from 1, so the first call makes the count 1 and uses slot 1.
        ++currentNumIntervals; // start on 1

        if (numCachedIntervals == 0) {    // make all intervals available
        	keeperIntervals[currentNumIntervals] = keeper;
        	if (keeper) {
        		++numKeepers;
        	}
        	
        } else if (cachedEndInterval == currentNumIntervals-1) {
        	// The window follows a new interval only when it ended at the previous latest one.
        	// Flags shift down one slot and the new flag goes in slot n. Otherwise the flag is not
        	// recorded.
        	moveKeepers(1);
        	++cachedEndInterval;
        	++cachedStartInterval;
        	keeperIntervals[numCachedIntervals] = keeper;
        }        
    }
    
    /**
     * Position the cache so that it ends at the given interval
     * @param cacheTo last cached interval
     */
    void initIntervals(final int cacheTo)
    {
        // Example: cacheTo 50 with 10 cached gives the window 41..50 and sets the count to 50.
        cachedEndInterval = cacheTo;
        cachedStartInterval = cachedEndInterval - numCachedIntervals + 1;
        currentNumIntervals = cacheTo;
    }
    
    void setTargetNumIntervals(final int targetNumIntervals) {
    	targetNumHalvedIntervals = targetNumIntervals;
    }
    
    String moveIntervals(final int numberOfIntervals) {
    	
    	// Returns null for a zero move, or when the new end would pass the last interval or fall
    	// below n-2.
    	if (numberOfIntervals == 0  
    			|| cachedEndInterval + numberOfIntervals > currentNumIntervals
    				|| cachedEndInterval + numberOfIntervals < numCachedIntervals - numPreviousIntervalsCached) { 

    		return null;
    	}

    	int intervalToCacheFrom;
    	int intervalToCacheTo;
    	
    	int oldCachedStartInterval = cachedStartInterval;
    	int oldCachedEndInterval = cachedEndInterval;
		String requestRuResponse = "";
    	
    	// Example with n=10 and window 41..50: +3 requests 50..53, +25 requests 65..75, -3
    	// requests 38..41, and -25 requests 16..26.
    	if (numberOfIntervals > 0) {
    		if (numberOfIntervals > numCachedIntervals) {
        		intervalToCacheFrom = cachedEndInterval + numberOfIntervals -numCachedIntervals;
        		intervalToCacheTo = cachedEndInterval + numberOfIntervals;    			
    		} else {
    			intervalToCacheFrom = cachedEndInterval;
    			intervalToCacheTo = cachedEndInterval + numberOfIntervals;
    		}

    	} else { // is negative
    		if (-numberOfIntervals > numCachedIntervals) {
    			intervalToCacheFrom = cachedStartInterval + numberOfIntervals;
    			intervalToCacheTo = cachedStartInterval + numberOfIntervals+ numCachedIntervals;
    		} else {
    			intervalToCacheFrom = cachedStartInterval + numberOfIntervals; 
    			intervalToCacheTo = cachedStartInterval;
    		}
    	}

    	// Only the lower bound is clamped at 0.
    	if (intervalToCacheFrom < 0) {
    		intervalToCacheFrom = 0;
    	} 
    	// The result is the two interval numbers separated by a space.
    	requestRuResponse = (intervalToCacheFrom + " " + intervalToCacheTo);
    	
    	// Keeper flags shift first, and then both window bounds move by exactly numberOfIntervals.
    	moveKeepers(numberOfIntervals);		
    	cachedEndInterval += numberOfIntervals; 
    	cachedStartInterval += numberOfIntervals;     	
    	
        return requestRuResponse;
    }
    /*
     * Copy keeper information.
     */
	void moveKeepers(final int numberOfIntervals) {
		// get rid of keepers in range we no longer have data from
    	if (numberOfIntervals < numCachedIntervals && numberOfIntervals > -numCachedIntervals) {
        	// Forward shift by k: slot i takes slot i+k, then the last k slots are cleared, and
        	// numKeepers drops for each true flag cleared. For n=10 and k=3, slots 1..7 take 4..10
        	// and slots 8..10 are cleared.
        	if (numberOfIntervals > 0) {
            	int i = 1;
        		while (i+numberOfIntervals <= numCachedIntervals) {   
            		keeperIntervals[i] = keeperIntervals[i+numberOfIntervals];
            		++i;
        		}  		
    			while (i <= numCachedIntervals) {
        			if (keeperIntervals[i]) {
        				--numKeepers;
        			}
            		keeperIntervals[i++] = false;
        		} 
        	} else if (numberOfIntervals < 0) {
            	// Backward shift mirrors the forward one: slots are filled from the top down and
            	// the first k slots are cleared.
            	int i = numCachedIntervals;
            	while (i+numberOfIntervals >= 1) {
                	keeperIntervals[i] = keeperIntervals[i+numberOfIntervals];
                	--i;
            	}
            	while (i >= 1) {
        			if (keeperIntervals[i]) {
        				--numKeepers;
        			}            		
            		keeperIntervals[i--] = false;
            	}
        	}
    	} else {    		
	   		 // A shift of n or more in either direction leaves no overlap, so every window flag is
	   		 // cleared and numKeepers is reset to 0.
	   		 for (int i = 1; i <= numCachedIntervals; ++i) {
	        	keeperIntervals[i] = false;
	   		 }
	   		 numKeepers = 0;
    	}		
	}

	final void resetIntervalPeriodSec(final long intervalPeriodSec) {
		// The period can change only while no intervals exist; otherwise the call is ignored.
		if (currentNumIntervals == 0) {
    		currentIntervalPeriodSec = intervalPeriodSec;
		}
	}
	
	final void resetIntervals() {
  		// Restores the constructor's period and clears every keeper slot; the window bounds and
  		// subtotal tabs are left unchanged.
  		currentIntervalPeriodSec = initialIntervalPeriodSec;
    	currentNumIntervals = 0;
    	numKeepers = 0;
  		Arrays.fill(keeperIntervals, false);
	}
}
