/*
 * Keeps the latest value and a history per interval for one source, in a main array and optional
 * subtotal tabs, and tells up to four registered listeners when a new value arrives. Writers use
 * one of three setValue overloads, which parse text into a LONG, DOUBLE or STRING value; rate
 * values also carry time and start data tracked in RateStartInfo. Readers use getValue, with slot
 * 0 holding the current value. addInterval, moveCachedIntervals, halveIntervals and resetIntervals
 * reshape the history as intervals pass, using the layout given by MIntervalInfo: a cached window
 * when numCachedIntervals is non-zero, otherwise one slot per interval up to maxNumIntervals.
 * Arrays are allocated by the first setValue, so readers must handle null until then.
 */
package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.common.SPLogger;

import java.util.ArrayList;
import java.util.Arrays;

final class SourceMeasurement
{
    
	/**
	 * Shared by all instances, this caps the listener-overflow stack-trace logging at five entries
	 * for the life of the process; the exception is still thrown on every overflow.
	 */
	private static volatile int ErrorCount = 0;
    public static final String TYPE_CPU_PCT = "$%$"; 
    /**
     * Storage kind derived in the constructor from the type text; it decides which Value subclass
     * setValue builds.
     */
    public enum TYPE { LONG, DOUBLE, STRING } 
	// Listeners that are interested in change notifications for this SourceMeasurement.
	private final MChangeListener[] listeners = new MChangeListener[4];
	// Array holding the current value per interval
	private Value[] values; // Main Array / non subtotaled or subtotal tab 0
	// Array holding values per subtotal, a array list save memory when not using most subtotal tabs
	private ArrayList<Value[]> subtotals = null; 
	// The interval information data object
	private final MIntervalInfo intervalInfo;
	
	// Current interval index used in the value arrays when intervals are not cached
	private int curInterval = 0;
	
	// Set by setValue, cleared when interval 0 is read with reset.
	protected boolean changed = false;
	
	/**
	 * Switched on only by makeRateable and never set back to false here; when true, setValue
	 * builds LRateable or DRateable values, and startInfo must exist.
	 */
	private boolean rateable = false;
	private final TYPE type;
	/**
	 * Identifier of the source, included in the listener-overflow error message.
	 */
	public final String vwId;
	/**
	 * Null until makeRateable is called. It holds the start time, start value and changed flag for
	 * each tab, and addInterval reads those flags to decide which rate values to advance.
	 */
	private RateStartInfo startInfo;
	
	// Set once a non-zero value has been reported for the main array.
	private boolean reportedNonZero = false;



    /**
     * Rejects null arguments and maps the type text to storage. "float", "div" and "div_us" become
     * DOUBLE, "string" becomes STRING, and any other text becomes LONG. No value arrays are made
     * here.
     */
    SourceMeasurement(MIntervalInfo intervalInfo, String type, String vwId)
    {
    	if (null == intervalInfo) throw new NullPointerException("intervalInfo is null");
        if (null == type) throw new NullPointerException("type is null");
        if (null == vwId) throw new NullPointerException("vw_id is null");
        this.intervalInfo = intervalInfo; 
        this.vwId = vwId;
        if (type.equals("float")) {
        	this.type = TYPE.DOUBLE;
        } else if (type.equals("string")) {
        	this.type = TYPE.STRING;
        } else if (type.equals("div") || type.equals("div_us")) {
        	this.type = TYPE.DOUBLE;
        } else {
        	this.type = TYPE.LONG;
        }
    }

    public final boolean hasChanged() { return changed; }
    public final boolean hasSubtotals() { return subtotals != null; }
    public final boolean isRateable() { return rateable; }
    public final boolean hasReportedNonZero() {return reportedNonZero;}
    /**
     * Replaces any earlier start data with a fresh RateStartInfo, so calling this after values
     * were recorded forgets their start times and start values.
     */
    public final void makeRateable() {rateable = true; startInfo = new RateStartInfo();}
    public final TYPE getType() { return this.type; }
    
    /**
     * Places the listener in the first empty slot of the four and ignores null. There is no
     * duplicate check, so a listener added twice fills two slots and is notified twice per change.
     * When all slots are taken, it logs a stack trace (for the first five overflows across all
     * instances) and throws.
     */
    final	void		registerForChanges(final MChangeListener listener)
    {
        if (null == listener) return;
        int i = 0;
        // Find the next null entry in the array to put our listener in.
        for (i = 0; i<listeners.length; i++) if (null == listeners[i]) break;
        if (i < listeners.length) {
            // Found an open slot
            listeners[i] = listener;
        } else {
            // No open slots left
            if (ErrorCount < 5)
            {
            	SPLogger.Instance().logPS("SM: " + SPLogger.ConvertStackTrace(Thread.currentThread().getStackTrace()));
            	ErrorCount++;
            }
        	throw new RuntimeException("Too many measurements listening to one source: "+ this.vwId);
        }
    }
    
    /**
     * Clears only the first slot holding this exact instance, compared by reference, so a later
     * duplicate stays registered; an unknown listener is ignored.
     */
    final	void		deRegisterForChanges(MChangeListener listener)
    {
        for (int i=0; i<listeners.length; i++) {
            if (listener == listeners[i]) {
                listeners[i] = null;
                return;
            }
        }
    }

    /**
     * Calls each registered listener in slot order with the tab index that changed, where -1 means
     * the main array.
     */
    final	void		notifyListeners(int subTotNum)
    {
        for (int i=0; i<listeners.length; i++) {
            if (null != listeners[i]) {
                listeners[i].changeOccurred(subTotNum);
            }
        }
    }
    
    /**
     * Returns the array for a subtotal tab. It appends tabs, plus start entries for rate
     * measurements, until the index exists, then allocates that tab's array on first use at the
     * length of values. values must already exist, which is why setValue creates it first.
     * Example: with no tabs and subTot 2, three tabs are added and only tab 2 gets an array.
     */
    private final Value[] getSubtotalArray(int subTot) {
    	if (subtotals == null) {
    		subtotals = new ArrayList<Value[]>();
    	}
    	while (subtotals.size() <= subTot) {
    		addSubtotalTab();
    	}
    	Value[] tot = subtotals.get(subTot);
    	if (tot == null) {
    		tot = new Value[values.length];
    		subtotals.set(subTot, tot);
    	}
    	return tot;
    }

    //subTot = -1: use the non subtotaled array
    //subTot >= 0 use the subtotal ArrayList of Arrays
    final	Value	getValue(int subTot, int interval, boolean reset)
    {
    	// Nothing has been set yet, so no tab has an array.
    	if (values == null) {
    		return null;
		}
	 	// In the non-cached layout, slot n holds interval n. Slots past curInterval may still hold
	 	// old data left by halveIntervals, so they are reported as null. Example: after three
	 	// addInterval calls curInterval is 3, so interval 4 returns null.
	 	if (intervalInfo.numCachedIntervals == 0) {
			if ( interval > curInterval) {
				return null;
			}
			Value retVal = null;
			if (subTot < 0) {
				retVal = values[interval];
			} else {
				if (subtotals != null && subTot < subtotals.size() && subtotals.get(subTot) != null) {
					retVal = subtotals.get(subTot)[interval];
				}
			}
			// Only a read of the current slot with reset clears the change flag that setValue
			// raised; reads of the history leave it set.
			if (interval == 0 && reset) {
				changed = false;
			}
			return retVal;
		} else {  // use cache
	    	// In the cached layout, slot 0 is current and slots 1 up to the end of the array are
	    	// the window and its extra slots; an out-of-range interval or an unknown tab falls
	    	// through to null.
	    	if (interval == 0) {
		    	if (reset) {
		    		changed = false;
		    	}
	    		if (subTot < 0) {
	    			return values[0];
	    		} else if (subtotals != null && subTot < subtotals.size() && subtotals.get(subTot) != null) {
		    		return subtotals.get(subTot)[0];
		    	}
	    	} else {
		    	if (interval > 0 && interval < values.length) {
		    		if (subTot < 0) {
		    			return values[interval];
		    		} else if (subtotals != null && subTot < subtotals.size() && subtotals.get(subTot) != null) {
		    			return subtotals.get(subTot)[interval];
		    		}
		    	}
		    }
	    }
	 	return null;
    }

    /**
     * Latches reportedNonZero once the main array receives a value other than zero. Text values
     * compare their string with "0", and other values compare getLong with 0. Once set, the flag
     * is not cleared here.
     */
    private void updateNon0Flag(Value newVal) {
    	if (reportedNonZero) {
    		return;
    	}
    	if (newVal instanceof Value.Str) {
    		String str = newVal.toString();
    		if (!"0".equals(str)) {
    			reportedNonZero = true;
    		}
    	} else {
    		if (0 != newVal.getLong()) {
    			reportedNonZero = true;
    		}
    	}
    }
    
    /**
     * Records the current value for the main array (subTot -1) or a subtotal tab, parsing the text
     * according to type. For rate measurements it also maintains the tab's start point: a zero
     * value clears it, the next non-zero value becomes the new start, and later values keep that
     * start. Example: 0 at time 100, then 50 at 200, then 80 at 300 gives LRateable(80, 300, 200,
     * 50). Listeners are notified even when the stored value is unchanged.
     */
    final void		setValue(int subTot, String value, String time)
    {		                                       
    	@SuppressWarnings("unused")
		Object setLock = null;
    	changed = true;
    	Value newVal;
    	if (rateable) {
    		// The time text must parse as a long; a parse failure throws before any value is
    		// stored.
    		long t = Long.parseLong(time);
    		if (type == TYPE.LONG) {
    			long newLong = Long.parseLong(value);
    			// Start data for a tab not yet known reads as zero, so the first non-zero value on
    			// a new tab becomes its start.
    			long startTime = startInfo.getTime(subTot);
    			long startVal = startInfo.getLong(subTot);
    			if (0 == newLong) {
    				// If old value was not 0 then this is a reset, set new start time/value
    				startInfo.setTime(subTot, 0); // start time 0 signifies this was reset, resets on interval moves also reset the value
    				startInfo.setLong(subTot, 0);
    				startTime = 0;
    				startVal = 0;
    			} else if (0 == startTime && null != value) {
    				//Starting value (old value was 0 or null)
    				startInfo.setTime(subTot, t);
    				startInfo.setLong(subTot, newLong);
    				startTime = t;
    				startVal = newLong;
    			} else {
    				//Value has changed
    				startInfo.setChanged(subTot);
    			}
    			// Every branch above flags this tab as changed in startInfo, since setTime raises
    			// the flag too. That flag stops addInterval from advancing this value's time at
    			// the next interval.
    			newVal = new Value.LRateable(newLong, t, startTime, startVal);
    		} else if (type == TYPE.DOUBLE) {
    			double newDbl = Double.parseDouble(value);
    			long startTime = startInfo.getTime(subTot);
    			double startVal = startInfo.getDouble(subTot);
    			if (0.0 == newDbl) {
    				// If old value was not 0 then this is a reset, set new start time/value
    				startInfo.setTime(subTot, 0); // start time 0 signifies this was reset, resets on interval moves also reset the value
    				startInfo.setDouble(subTot, 0.0);
    				startTime = 0;
    				startVal = 0.0;
    			} else if (0 == startTime && null != value)  {
    				//Starting value (old value was 0 or null)
    				startInfo.setTime(subTot, t);
    				startInfo.setDouble(subTot, newDbl);
    				startTime = t;
    				startVal = newDbl;
    			} else {
    				//Value has changed
    				startInfo.setChanged(subTot);
    			}
    			newVal = new Value.DRateable(newDbl, t, startTime, startVal);
    		} else {
    			// STRING measurements cannot be rate measurements; this throws after only the
    			// changed flag has been raised.
    			throw new NumberFormatException("Invalid Type for rateable");
    		}
    	} else {
    		// non-rate measurements
    		if (type == TYPE.LONG) {
    			newVal = new Value.L(value);
    		} else if (type == TYPE.DOUBLE) {
    			newVal = new Value.D(value);
    		} else if (type == TYPE.STRING) {
    			newVal = new Value.Str(value);
    		} else {
    			throw new NumberFormatException("Invalid Type for rateable");
    		}
    	}
    	// The first write sizes the array from the interval layout. Cached mode gets
    	// numCachedIntervals + 3 slots, so 4 cached intervals give 7 slots. Otherwise there is one
    	// slot per interval plus slot 0. curInterval starts at the number of intervals already
    	// counted by intervalInfo.
    	if (values == null) {
    		if (intervalInfo.numCachedIntervals > 0) {
    			values = new Value[intervalInfo.numCachedIntervals + 2 + 1];
    			curInterval = intervalInfo.getCurrentNumIntervals();
    		} else {
    			values = new Value[intervalInfo.maxNumIntervals+1];
    			curInterval = intervalInfo.getCurrentNumIntervals();
    		}
    	}
		Value[] arr;
	   	if (subTot < 0) {
    		// Slot 0 is replaced only when the new value differs by equals, and only then is the
    		// non-zero flag checked; subtotal writes never touch that flag.
    		if ( ! newVal.equals(values[0])) {
    			values[0] = newVal;
    			updateNon0Flag(newVal);
    		}
    	} else {
    		arr = getSubtotalArray(subTot);
    		if ( ! newVal.equals(arr[0])) {
    			arr[0] = newVal;
    		}
    	}
    	notifyListeners(subTot);
    }

    /**
     * Stores values the same way as the three-argument overload, but for rate measurements the
     * start time and start value come from the caller rather than being tracked. The tab's tracked
     * start time is zeroed, which also flags it as changed so addInterval leaves this value's time
     * alone. For rate measurements, time and startTime must not be null, and startValue is parsed
     * as the same type as value.
     */
    final void		setValue(int subTot, String value, String time, String startTime, String startValue)
    {
    	@SuppressWarnings("unused")
		Object setLock = null;
    	changed = true;
    	Value newVal;
    	if (rateable) {
    		// Expected time to be passed here as long value;
    		if (null == time || null == startTime) {
    			throw new NumberFormatException("Expected time/startTime for rate measurement");
    		}
    		long t = Long.parseLong(time);
    		long st = Long.parseLong(startTime);
    		if (type == TYPE.LONG) {
        		startInfo.setTime(subTot, 0);
    			long newLong = Long.parseLong(value);
    			long startVal = Long.parseLong(startValue);
    			newVal = new Value.LRateable(newLong, t, st, startVal);
    		} else if (type == TYPE.DOUBLE) {
           		startInfo.setTime(subTot, 0);
    			double newDbl = Double.parseDouble(value);
    			double startVal = Double.parseDouble(startValue);
    			newVal = new Value.DRateable(newDbl, t, st, startVal);
    		} else {
    			throw new NumberFormatException("Invalid Type for rateable");
    		}
    	} else {
    		// non-rate measurements
    		if (type == TYPE.LONG) {
    			newVal = new Value.L(value);
    		} else if (type == TYPE.DOUBLE) {
    			newVal = new Value.D(value);
    		} else if (type == TYPE.STRING) {
    			newVal = new Value.Str(value);
    		} else {
    			throw new NumberFormatException("Invalid Type for rateable");
    		}
    	}
	 	if (values == null) {
    		if (intervalInfo.numCachedIntervals > 0) {
    			values = new Value[intervalInfo.numCachedIntervals + 2 + 1];
    			curInterval = intervalInfo.getCurrentNumIntervals();
    		} else {
    			values = new Value[intervalInfo.maxNumIntervals+1];
    			curInterval = intervalInfo.getCurrentNumIntervals();
    		}
    	}
		Value[] arr;
	   	if (subTot < 0) {
    		if ( ! newVal.equals(values[0])) {
    			values[0] = newVal;
    			updateNon0Flag(newVal);
    		}
    	} else {
    		arr = getSubtotalArray(subTot);
    		if ( ! newVal.equals(arr[0])) {
    			arr[0] = newVal;
    		}
    	}
    	notifyListeners(subTot);
    }

    /**
     * Writes a value into a given history slot instead of slot 0. It neither raises the changed
     * flag nor notifies listeners. Rate handling matches the five-argument overload, and interval
     * must lie within the allocated array.
     */
    final void		setValue(int subTot, int interval, String value, String time, String startTime, String startValue)
	{
	 	@SuppressWarnings("unused")
		Object setLock = null;
	 	Value newVal;
    	if (rateable) {
    		// Expected time to be passed here as long value;
    		if (null == time || null == startTime) {
    			throw new NumberFormatException("Expected time/startTime for rate measurement");
    		}
    		long t = Long.parseLong(time);
    		long st = Long.parseLong(startTime);
    		if (type == TYPE.LONG) {
        		startInfo.setTime(subTot, 0);
    			long newLong = Long.parseLong(value);
    			long startVal = Long.parseLong(startValue);
    			newVal = new Value.LRateable(newLong, t, st, startVal);
    		} else if (type == TYPE.DOUBLE) {
           		startInfo.setTime(subTot, 0);
    			double newDbl = Double.parseDouble(value);
    			double startVal = Double.parseDouble(startValue);
    			newVal = new Value.DRateable(newDbl, t, st, startVal);
    		} else {
    			throw new NumberFormatException("Invalid Type for rateable");
    		}
    	} else {
    		// non-rate measurements
    		if (type == TYPE.LONG) {
    			newVal = new Value.L(value);
    		} else if (type == TYPE.DOUBLE) {
    			newVal = new Value.D(value);
    		} else if (type == TYPE.STRING) {
    			newVal = new Value.Str(value);
    		} else {
    			throw new NumberFormatException("Invalid Type for rateable");
    		}
    	}
	 	if (values == null) {
    		if (intervalInfo.numCachedIntervals > 0) {
    			values = new Value[intervalInfo.numCachedIntervals + 2 + 1];
    			curInterval = intervalInfo.getCurrentNumIntervals();
    		} else {
    			values = new Value[intervalInfo.maxNumIntervals+1];
    			curInterval = intervalInfo.getCurrentNumIntervals();
    		}
    	}
	 	// For the main array, later empty slots up to numCachedIntervals get the same value, and
	 	// slot 0 too if the fill reaches the last cached slot while slot 0 is empty. Example:
	 	// window 4, interval 2, slots 3 and 4 empty; both receive the value, then slot 0 does if
	 	// null. The fill stops at the first occupied slot and does not run in non-cached mode,
	 	// where numCachedIntervals is 0.
	 	if (subTot < 0) {
    		values[interval] = newVal;
    		updateNon0Flag(newVal);
    		try
    		{
    			for (int i = interval+1; (i <= intervalInfo.numCachedIntervals)  && (values[i] == null); i++) {
        			values[i] = newVal;
        			if ((i == intervalInfo.numCachedIntervals) && (values[0] == null)) {
        				values[0] = newVal;
        			}
    			}
    		}
    		catch (Exception ex)
    		{
    			// A failure during the fill is logged and swallowed, so the value already written
    			// to the target slot stays.
    			SPLogger.Instance().logPS("Exception setting missing cache_interval value");
    			SPLogger.Instance().logPS(SPLogger.ConvertStackTrace(ex.getStackTrace()));
    		}
    	} else {
    		// A subtotal tab gets only the target slot, with no fill and no non-zero check.
    		getSubtotalArray(subTot)[interval] = newVal;
    	}
   }


    /**
     * Appends an empty tab whose array getSubtotalArray creates later; for rate measurements it
     * also appends start entries flagged as changed.
     */
    final void		addSubtotalTab()
	{
    	if (subtotals == null) {
    		subtotals = new ArrayList<Value[]>();
    	}
    	subtotals.add(null);
    	if (rateable) {
    		startInfo.addSubtotalTab();
    	}
	}

    /**
     * Advances the history by one interval. Non-cached mode copies each tab's current value into
     * the next slot, while cached mode may first slide the window left and then rotates the two
     * previous-interval slots. Rate values untouched since the last call have their time pushed
     * forward by the interval period. With resetStartValue, each current value becomes a zeroed
     * rate value, or null for a non-rate value.
     */
    final void addInterval(boolean resetStartValue)
	{
    	if (intervalInfo.numCachedIntervals == 0) {
    		// Each call uses one more slot, and the array holds maxNumIntervals + 1 slots, so
    		// curInterval must stay within that length.
    		curInterval++;
    		if (values != null) {		//Null for non-rateable with no value.
    			values[curInterval] = values[0];
    		}
    		if (subtotals != null) {
    			for (Value[] subTab: subtotals) {
    				if (subTab != null) {
    					subTab[curInterval] = subTab[0];
    				}
    			}
    		}
    	} else {
    		// The oldest cached interval is dropped when fewer than two intervals have been
    		// counted, or when the cached window already ends at the current interval count; the
    		// current value then goes into the last cached slot.
    		boolean removeFirstInterval = (intervalInfo.getCurrentNumIntervals() < 2) || (intervalInfo.cachedEndInterval == intervalInfo.getCurrentNumIntervals());
    		if (removeFirstInterval) {
    			// shift the values[] down
    			moveCachedIntervals(1); // shift left
    		}
    		// The second previous-interval slot must take the first one's value before the first
    		// is overwritten with the current value; doing these two steps the other way round
    		// would lose the older snapshot.
    		if (values != null) {		//Null for non-rateable with no value.
    			if (removeFirstInterval) {
    				values[intervalInfo.numCachedIntervals] = values[0];
    			}
    			//					shift interval 2 ptr up to interval 1 ptr
    			values[intervalInfo.previousIntervalCacheIndex2] = values[intervalInfo.previousIntervalCacheIndex];
    			//					update interval 1 ptr to be a copy of current or new interval
    			values[intervalInfo.previousIntervalCacheIndex] = values[0];
    		}
    		if (subtotals != null) {
    			for (Value[] subTab: subtotals) {
    				if (subTab != null) {
    					if (removeFirstInterval) {
    						subTab[intervalInfo.numCachedIntervals] = subTab[0];
    					}
    					//					shift interval 2 ptr up to interval 1 ptr
    					subTab[intervalInfo.previousIntervalCacheIndex2] = subTab[intervalInfo.previousIntervalCacheIndex];
    					//					update interval 1 ptr to be a copy of current or new interval
    					subTab[intervalInfo.previousIntervalCacheIndex] = subTab[0];
    				}
    			}
    		}
    	}
    	if (rateable) { // check if the values are changed and update the rate field
    		// The period is in seconds, so a 15-second interval advances times by 15000 ms.
    		long advanceMs = intervalInfo.getCurrentIntervalPeriodSec() * 1000L;
    		if (values != null && values[0] != null) {
    			// A value not flagged by setValue since the last interval keeps its start point
    			// but has its time moved on, and changed is raised so readers pick it up. A tab
    			// without start entries counts as changed and is left alone.
    			if (!startInfo.changed(-1)) {
    				values[0] = updateRateValue(values[0], advanceMs);
    				changed = true;
    			}
    		}
    		if (subtotals != null) {
    			for (int i = 0; i < subtotals.size(); i++) {
    				Value[] subArr = subtotals.get(i);
	    			if (subArr != null && subArr[0] != null) {
	        			if (!startInfo.changed(i)) {
	        				subArr[0] = updateRateValue(subArr[0], advanceMs);
	        				changed = true;
	        			}
	    			}
    			}
    		}
    		// The flags are cleared only after both loops, so each flag covers exactly one
    		// interval.
    		startInfo.clearChanges();
    	}
    	// The start fields are written directly rather than through setTime, so the change flags
    	// just cleared stay clear. A current value that is not a rate value is dropped to null.
    	if (values != null && resetStartValue && values[0] != null) {
    		// Erase Start Time & Value
    		if (values[0] instanceof Value.LRateable) {
    			startInfo.time = 0;
    			startInfo.longVal = 0;
    			values[0] = new Value.LRateable(0, 0, 0 , 0);
    		} else if (values[0] instanceof Value.DRateable) {
    			startInfo.time= 0;
    			startInfo.doubleVal = 0;
    			values[0] = new Value.DRateable(0.0, 0, 0, 0);
    		} else {
    			values[0] = null;
    		}
    	}
    	if (subtotals != null) {
    		for (int i =0; i < subtotals.size(); i++) {
    			Value[] subArr = subtotals.get(i);
    			// Subtotal start entries are looked up by tab index i, so the start lists must
    			// hold an entry for every tab that has a rate value.
    			if (resetStartValue && subArr != null && subArr[0] != null) {
    	    		if (subArr[0] instanceof Value.LRateable) {
    	    			startInfo.subTimes.set(i, 0L);
    	    			startInfo.subLongVals.set(i, 0L);
    	    			subArr[0] = new Value.LRateable(0, 0, 0 , 0);
    	    		} else if (subArr[0] instanceof Value.DRateable) {
    	    			startInfo.subTimes.set(i, 0L);
    	    			startInfo.subDoubleVals.set(i, 0.0);
    	    			subArr[0] = new Value.DRateable(0.0, 0, 0, 0);
    	    		} else {
    	    			subArr[0] = null;
    	    		}
    			}
    		}
    	}
    }
    //
    //This method shifts values in the values[] field by the specified amount (+/- nValues)
    //
    final void		moveCachedIntervals(int nValues)
    {
    	if (values == null) {
    		return;
    	}
    	// Only the cached layout has a window to move; non-cached mode rejects the call.
    	if (intervalInfo.numCachedIntervals == 0)  {
    		throw new RuntimeException("Invalid Cached Measurement Configuration");
    	}
    	// Slot 0, the current value, is never moved, and slots above numCachedIntervals are
    	// untouched. A shift smaller than the window moves slots 1..numCachedIntervals and nulls
    	// the vacated ones, and a larger shift clears the whole window. Example with window 4:
    	// nValues 1 moves slots 2, 3, 4 to 1, 2, 3 and nulls 4, while nValues -1 moves 3, 2, 1 to
    	// 4, 3, 2 and nulls 1.
    	if (nValues < intervalInfo.numCachedIntervals && nValues > -intervalInfo.numCachedIntervals)
    	{
    		//	shift the values up or down
    		if (nValues > 0) {	// shift left
    			int destIdx = 1; 	// don't over write the START snapshot value
    			int sourceIdx = nValues;
    			// sourceIdx holds the shift, so sourceIdx + destIdx is the slot read. Left shifts
    			// walk upward so each source slot is read before it is overwritten.
    			while ((sourceIdx+destIdx) <= intervalInfo.numCachedIntervals) {
    				values[destIdx] = values[destIdx+nValues];
    				if (subtotals != null) {
    					for (Value[] subArr: subtotals) {
    						if (subArr != null) {
    							subArr[destIdx] = subArr[sourceIdx+destIdx];
    						}
    					}
    				}
    				destIdx++;
    			}
    			while (destIdx <= intervalInfo.numCachedIntervals) {
    				if (subtotals != null) {
    					for (Value[] subArr: subtotals) {
    						if (subArr != null) {
    							subArr[destIdx] = null;
    						}
    					}
    				}
    				values[destIdx++] = null;   // get rid of extra value that has been shifted
    			}
    		} else if (nValues < 0) {	// shift right
    			int destIdx = intervalInfo.numCachedIntervals;
    			int sourceIdx = nValues;
    			// Right shifts walk downward from the top of the window for the same reason.
    			while ((sourceIdx+destIdx) >= 1) {
    	    		values[destIdx] = values[destIdx+nValues];
    	    		if (subtotals != null) {
    	    			for (Value[] subArr: subtotals) {
    	    				if (subArr != null) {
    	    					subArr[destIdx] = subArr[sourceIdx+destIdx];
    	    				}
    	    			}
    	    		}
    				destIdx--;
    			}
    			while (destIdx >= 1) {
    				if (subtotals != null) {
    					for (Value[] subArr: subtotals) {
    						if (subArr != null) {
    							subArr[destIdx] = null;
    						}
    					}
    				}
    				values[destIdx--] = null;       // get rid of extra value that has been shifted
    			}
    		}
    	}
    	else
    	{
    		//	Set all cached values to null
    		for (int destIdx =1; destIdx <= intervalInfo.numCachedIntervals; destIdx++) {
    			values[destIdx] = null;
    			if (subtotals != null) {
    				for (Value[] subArr: subtotals) {
    					if (subArr != null) {
    						subArr[destIdx] = null;
    					}
    				}
    			}
    		}
    	}
    }
    
    //Compacts the non-cached intervals, keeping the given interval indices
    final void		halveIntervals(int[] firstIntervalIndices)
    {
    	// Only the non-cached layout is compacted, and in cached mode the call does nothing. Slot
    	// i+1 takes the value from firstIntervalIndices[i], and curInterval becomes the number
    	// kept. Example: {1, 3, 5} moves slots 1, 3, 5 into 1, 2, 3 and sets curInterval to 3.
    	// Slots above 3 keep old data that getValue hides. The copy is in place and ascending, so
    	// each source index must be at least its target.
    	if (intervalInfo.numCachedIntervals == 0)
    	{
    		for (int i = 0; i < firstIntervalIndices.length; i++) {
    			if (values != null) { // Check Null for non rateable values when there were no actual values
    				values[i+1] = values[firstIntervalIndices[i]];
    			}
    			if (subtotals != null) {
    				for (Value[] subTab: subtotals) {
    					if (subTab != null) {
    						subTab[i+1] = subTab[firstIntervalIndices[i]];
    					}
    				}
    			}
        	}
    		curInterval = firstIntervalIndices.length;
    	}
    }
    //
    //This method is used to update rate measurement values' rate field as necessary
    //
    final Value updateRateValue(Value val, long advanceAmountMs)
	{
		// Builds a new rate value with the same reading and start point but with its time advanced
		// by the given milliseconds; a value whose class does not match type is returned
		// unchanged. Example: time 20000 with an advance of 10000 gives time 30000.
		if (type == TYPE.LONG && val instanceof Value.LRateable)
		{
			return new Value.LRateable(val.getLong(), val.getTime() + advanceAmountMs, val.getStartTime(), val.getStartLong());
		}
		else if (type == TYPE.DOUBLE && val instanceof Value.DRateable)
		{
			return new Value.DRateable(val.getDouble(), val.getTime() + advanceAmountMs, val.getStartTime(), val.getStartDouble());
		}
		return val;
	}

	//This method clears out the values[] array. used when restarting test.
    final void		resetIntervals()
    {
    	// Clears every slot of the main array, including the current one. Subtotal tabs and rate
    	// start data are left as they were, and the array is kept at its size.
    	if (values != null) {
    		Arrays.fill(values, null);
    	}
    	curInterval = 0;
    }
    /**
     * Lists each main-array slot with its value and, for rate values, the time elapsed since the
     * start; values must already be allocated.
     */
    public String printIntervalInfo() {
    	StringBuilder str = new StringBuilder();
    	for (int i = 0; i < values.length; i++) {
    		str.append(" i=" + i);
			if (values[i] != null) {
				str.append(" v=" + values[i].toString());
				if (values[i].isRate()) {
					str.append(" t=" + (values[i].getTime() - values[i].getStartTime()));
				}
			} else {
				str.append("v=NULL");
			}
			str.append(", ");
		}
		return str.toString();
    }
    
	/**
	 * Holds the start point and change flag for each tab of a rate measurement. Scalar fields
	 * serve the main array (negative subTot), and parallel lists indexed by tab serve subtotals.
	 * The size of subTimes is taken as the size of all four lists, which addSubtotalTab keeps
	 * equal.
	 */
	private static class RateStartInfo {
		// Rate measurement field, true when the value changed since the last interval update
		boolean changed;
		// Rate measurement fields for tab0.
		long time;
		long longVal;
		double doubleVal;
		// Items for subtotal tabs
		final ArrayList<Long> subTimes = new ArrayList<Long>();
		final ArrayList<Long> subLongVals = new ArrayList<Long>();
		final ArrayList<Double> subDoubleVals = new ArrayList<Double>();
		final ArrayList<Boolean> subChanged = new ArrayList<Boolean>();
		
		/**
		 * New tabs start at zero and flagged as changed, so addInterval does not advance them
		 * until its next clearChanges.
		 */
		void addSubtotalTab() {
			subTimes.add(0L);
			subLongVals.add(0L);
			subDoubleVals.add(0.0);
			subChanged.add(true);
		}
		
		/**
		 * An unknown tab reports true, which keeps addInterval from advancing values it has no
		 * start data for.
		 */
		boolean changed(int subTot) {
			if (subTot < 0) {
				return changed;
			}
			if (subTimes.size() <= subTot) {
				return true;
			}
			return subChanged.get(subTot);
		}
		
		void setChanged(int subTot) {
			if (subTot < 0) {
				changed = true;
				return;
			}
			// Setters grow the lists on demand, so writing to tab 3 when there are no tabs adds
			// entries 0 through 3.
			while (subTimes.size() <= subTot) {
				addSubtotalTab();
			}
			subChanged.set(subTot, true);
		}
		
		void clearChanges() {
			changed = false;
			for (int i = 0; i < subChanged.size(); i++) {
				subChanged.set(i, false);
			}
		}
		
		/**
		 * Getters return zero for a tab not yet added, which setValue treats as having no start
		 * point.
		 */
		long getTime(int subTot) {
			if (subTot < 0) {
				return time;
			}
			if (subTimes.size() <= subTot) {
				return 0;
			}
			return subTimes.get(subTot);
		}
		
		long getLong(int subTot) {
			if (subTot < 0) {
				return longVal;
			}
			if (subTimes.size() <= subTot) {
				return 0;
			}
			return subLongVals.get(subTot);
		}
		
		double getDouble(int subTot) {
			if (subTot < 0) {
				return doubleVal;
			}
			if (subTimes.size() <= subTot) {
				return 0.0;
			}
			return subDoubleVals.get(subTot);
		}
		
		/**
		 * Only setTime and setChanged raise the change flag; setLong and setDouble do not.
		 */
		void setTime(int subTot, long newTime) {
			if (subTot < 0) {
				time = newTime;
				changed = true;
				return;
			}
			while (subTimes.size() <= subTot) {
				addSubtotalTab();
			}
			subTimes.set(subTot, newTime);
			subChanged.set(subTot, true);
		}
		
		void setLong(int subTot, long newLong) {
			if (subTot < 0) {
				longVal = newLong;
				return;
			}
			while (subTimes.size() <= subTot) {
				addSubtotalTab();
			}
			subLongVals.set(subTot, newLong);
		}
		
		void setDouble(int subTot, double newDbl) {
			if (subTot < 0) {
				doubleVal = newDbl;
				return;
			}
			while (subTimes.size() <= subTot) {
				addSubtotalTab();
			}
			subDoubleVals.set(subTot, newDbl);
		}
	}
}
