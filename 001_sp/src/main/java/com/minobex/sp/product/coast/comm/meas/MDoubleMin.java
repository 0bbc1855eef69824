/*
 * Reports a measurement's source value, read as a long, divided by a factor (default 1000) from
 * the definition's `extra` text, and rolls several measurements up to their smallest value. A
 * factor of 0 hands `getValue` to the base `Measurement`. Otherwise the source is read directly,
 * diffed against the previous interval when asked, and divided.
 */
package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

public class MDoubleMin extends Measurement
{	
    MDoubleMin(int ts, int tc, ScriptMeasurement sm, MIntervalInfo intervalInfo, SourceMeasurement source)
	{
		super(ts, tc, sm, intervalInfo, true, source);
		if (null != sm.extra) {
			// Non-integer text makes `parseInt` throw during construction. A zero factor is only
			// logged and later selects the base-class path.
			div_factor = Integer.parseInt(sm.extra);
			if (div_factor == 0) {
				System.out.println("Invalid factor: " + sm.extra);
			}
		} else {
			div_factor = 1000.0;	// use milliseconds for Long values by default
		}
	}
	
	final double div_factor;

	// Called by summarize, when rolling up a multi-measurement graph
	@Override
	final Value summarize(Measurement[] measurements, 
			int subtabIndex, int intervalIndex, final boolean isDiff)
	{
		// Null results are skipped. The smallest `Value` object is returned as is, ties keep the
		// earlier one, and all-null input gives null.
		Value min = null;
		// min across all measurements
		for(int i=0;i<measurements.length;i++) {
			Measurement subMeas = measurements[i];
			Value val = subMeas.getValue(subtabIndex, intervalIndex, isDiff);
			try {
				if(null!=val) {
					if (min == null || val.getDouble() < min.getDouble()) {
						min=val;
					}
				}
			} catch(NumberFormatException nfe){
				System.out.println("MDoubleMin Problem: "+nfe);
			}
		}
		return min;
	}

	@Override
	public final Value getValue(int subtabIndex, int intervalIndex, boolean isDiff)
	{
		if (div_factor == 0) {
			return super.getValue(subtabIndex, intervalIndex, isDiff);
		}
		try {
			if (intervalIndex == -1) {
				// -1 selects the interval index that `intervalInfo` caches as the previous one.
				intervalIndex = this.intervalInfo.previousIntervalCacheIndex;
			}
			final SourceMeasurement sm = source;
			Value value = sm.getValue(subtabIndex, intervalIndex, false);
			if (null == value) {
				return null;
			}
			if (isDiff) {
				Value prev = null;
				int kindex = intervalInfo.getPreviousInterval(intervalIndex); 
				// The previous value is subtracted only when its index is above 0.
				if(kindex>0) {
					prev = sm.getValue(subtabIndex, kindex, false);
					if (null != prev) {
						value = prev.subtractFrom(value);
					}
				}
			}
			// Example: 7000 now and 4000 before, diffed → 3000 / 1000 = 3.0.
			return new Value.D(value.getLong() / div_factor);
		} catch (ArithmeticException ex) {
			ex.printStackTrace();
			return new Value.D( 0.0);
		} catch (IndexOutOfBoundsException ex) {
			System.out.println("ts"+ts+"::tc"+tc+"::"+getDef().createKey());
			System.out.println("getValue exception for arguments: "+subtabIndex+", "+intervalIndex+", "+isDiff);
			ex.printStackTrace();
			return null;
		}
	}
}
