/*
 * Sums rates over a fixed list of source measurements. For the queried interval it reads each
 * source's cumulative value. When asked per interval, it replaces each one by its difference from
 * the previous interval. It then adds up each source's (count change × factor) / time change. The
 * constructor takes factor from the definition's extra text, defaulting to 1000, and registers for
 * changes with every source. summarize adds only the doubles of sources that are themselves
 * MRateListSum.
 */
package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

import java.util.ArrayList;
import java.util.List;

public class MRateListSum extends Measurement {
	
	// RateListSum 
	final int factor;
	/**
	 * Entries may be null; every loop here skips null entries.
	 */
	final List<SourceMeasurement> mList;  // holds rate values / list of rateable source measurements
	
	public MRateListSum(final int ts, final int pos, final ScriptMeasurement def, final MIntervalInfo intervalInfo, final List<SourceMeasurement> mList) {
		super(pos, def, intervalInfo, true);
		if (null != def.extra) {
			// Non-numeric text makes parseInt throw NumberFormatException, which is not caught
			// here.
			factor = Integer.parseInt(def.extra);
		} else {
			factor = 1000;
		}
		this.mList = mList;
		for (SourceMeasurement s: this.mList){
			s.registerForChanges(this);
		}
	}

    @Override
    public final Value getValue(final int th, final int tc, final boolean perInterval)
    {
    	List<Value> values = new ArrayList<Value>();
    	try {
	        // if tc == -1 just get total, else get for passed interval.
	        final int intervalToQuery = tc == -1 ? intervalInfo.previousIntervalCacheIndex : tc;
	        boolean gotSubValues = false;
	        
	    	for (SourceMeasurement m: mList) {
	    		if (m != null) {
	    			// Always reads cumulative values; per-interval deltas are taken afterwards by
	    			// getValuesPerInterval.
	    			final Value value = m.getValue(th, intervalToQuery, false);
	    			if (value != null) {
	    				values.add(value);
	    				gotSubValues = true;
	    			} else {
	    		        values.add(null);
	    		        // One missing source makes the whole result null rather than a partial
	    		        // sum.
	    		        return null;
	    			}
	    		}
	    	}
	    	// Also null when mList is empty or holds only null entries.
	    	if (gotSubValues == false){
	    		return null;
	    	}
	    	
	        if (perInterval) {
	        	final int previousInterval = intervalInfo.getPreviousInterval(intervalToQuery);
	        	// The previous index must be above 0: -1 (none, or a keeper) and 0 leave the
	        	// cumulative values in place.
	        	if (previousInterval > 0) {
	        		getValuesPerInterval(mList, values, th, previousInterval);
	        	}
	        } 
	        double sumResult = 0;
	        if(values != null && values.size() > 0){
	        	// This is where calculation happens -- Add up all the rates for the the source measurements.
	        	for (Value value : values)
		        {
		        	// A value adds nothing when its start time is not positive or its elapsed time
		        	// is not positive. Example: counts 500 to 800, factor 1000 and period 2000 add
		        	// (300*1000)/2000 = 150.
		        	if (value != null && value.getStartTime() > 0) {
		            	long period = (value.getTime() - value.getStartTime());
		            	if (period > 0) {
		            		// Number of transactions within period
		            		sumResult += (double) ((value.getLong() - value.getStartLong()) * factor) / period;
		            		
		            	}
		            }		    		    		
		        }
		        
		        return new Value.D(sumResult);	        		        
            } else {
            	return null;
            }
    	} catch (final ArithmeticException e) {
    		// Arithmetic failures yield 0 instead of propagating.
    		e.printStackTrace();
    		return new Value.D(0); 
    	} catch (final IndexOutOfBoundsException w) {
			// Logs the arguments and returns null when an index is out of range.
			System.out.println("ts" + ts + "::tc" + this.tc + "::" + getDef().createKey());
			System.out.println("getValue exception for arguments: " + th + ", " + tc + ", " + perInterval );
			w.printStackTrace();
			return null;
		}
    }
	

	/*
	 * If rate based, subtract previous interval from current to get interval rate 
	 */
	private void getValuesPerInterval(final List<SourceMeasurement> sources, final List<Value> values, final int th,
			final int previousInterval) {
		// Walks sources and values by a shared index that advances only on non-null sources,
		// matching the one value getValue added per non-null source.
		Value subtotalValue;
		Value newValue;
		Value previousValue;
		int index = 0;
		
		if(values != null && values.size() > 0){
			// This is where rate is calculated.
			for (final SourceMeasurement s: sources){
				if (s != null) {
					// Cumulative value of this source at the previous interval; a missing value
					// becomes a zero DRateable.
					subtotalValue = s.getValue(th, previousInterval, false);
					if (subtotalValue == null) {
						// Prevent NullPointerException.
						subtotalValue = new Value.DRateable(0, 0, 0, 0);
					}
					previousValue = values.get(index);
					// Make sure previous value isn't null
					if (previousValue != null) {
						// Subtract previous value to get rate.
						newValue = subtotalValue.subtractFrom(previousValue);
					} else {
						newValue = new Value.DRateable(0, 0, 0, 0);
					}
					// Replaces the cumulative value with the result of subtractFrom, or with a
					// zero DRateable when the current value is missing.
					values.set(index, newValue);
					++index;
				}
			}
		}
	}
	
	@Override
	public Value getSourceValue(final int th, final int tc) {
		// Always asks for the per-interval form.
		return getValue(th, tc, true);
	}	
	
    /**
     * Return sum as a double.
     * 
     * Algorithm - add matching interval values for source measurements with matching dimensions
     */
	@Override
    final Value summarize(final Measurement [] sources, final int th, final int tc, final boolean perInterval) {
    	boolean perIntervalSet;
    	Value v;
    	perIntervalSet = false;
    	double newSum = 0;
		
    	for (int i = 0; i < sources.length; ++i) {
			v = sources[i].getValue(th, tc, perInterval);				
			
			try {
				// Only MRateListSum sources count; others are skipped even when they have a value,
				// and if none qualifies the result is null.
				if (null != v && sources[i] instanceof MRateListSum) {
                    perIntervalSet = true;    	
					newSum += v.getDouble();
                }
			} catch (NumberFormatException m) {
				System.out.println("MRateListSum Problem: " + m);
			}
            
        }

		if (perIntervalSet) { 
			return new Value.D(newSum);
		}
    	return null;
    }
	
	@Override
	public boolean hasSubtotals()
    {
        for (final SourceMeasurement s: mList) {
        	// True as soon as any non-null source reports subtotals.
        	if (s != null && s.hasSubtotals())
            {
        		return true;
            }
        }
    	return false;
    }
}
