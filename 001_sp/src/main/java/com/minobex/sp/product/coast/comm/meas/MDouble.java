/*
 * Reports a numeric measurement, optionally divided by an integer factor taken from the
 * definition's `extra` text, and sums several such measurements when a graph rolls them up. With a
 * factor of 0 or 1, `getValue` defers to the base `Measurement`. Otherwise it reads the source
 * itself, subtracts the previous interval for diff requests, and divides by the factor.
 */
package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

public class MDouble extends Measurement
{	
    MDouble(int ts, int tc, ScriptMeasurement sm, MIntervalInfo intervalInfo, SourceMeasurement source)
	{
		super(ts, tc, sm, intervalInfo, true, source);
		if (null != sm.extra) {
			// Text that is not an integer makes `parseInt` throw, so construction fails. A zero
			// factor is only logged, and `getValue` then falls back to the base class.
			div_factor = Integer.parseInt(sm.extra);
			if (div_factor == 0) {
				System.out.println("Invalid factor: " + sm.extra);
			}
		} else {
			div_factor = 1.0;
		}
	}
	
	final double div_factor;

	// Called by summarize, when rolling up a multi-measurement graph
	@Override
	final Value summarize(Measurement[] measurements, 
			int subtabIndex, int intervalIndex, final boolean isDiff)
	{
		Value rv=null;
		double total = 0;
		boolean found = false;
		// sum across all measurements
		for(int i=0;i<measurements.length;i++) {
			Measurement subMeas = measurements[i];
			Value val = subMeas.getValue(subtabIndex, intervalIndex, isDiff);
			try {
				if(null!=val) {
					found=true;
					total+=val.getDouble();
				}
			} catch(NumberFormatException nfe){
				System.out.println("MDouble Problem: "+nfe);
			}
		}
		if(found) {
			rv = new Value.D(total);
		}
		return rv;
	}

	@Override
	public final Value getValue(int subtabIndex, int intervalIndex, boolean isDiff)
	{
		if (div_factor == 0 || div_factor == 1) {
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
				// Only a previous index above 0 is subtracted; 0 or -1 leaves the cumulative
				// value. Example: 5000 now, 2000 before, factor 1000 → 3.0.
				if(kindex>0) {
					prev = sm.getValue(subtabIndex, kindex, false);
					if (null != prev) {
						value = prev.subtractFrom(value);
					}
				}
			}
			return new Value.D(value.getDouble() / div_factor);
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
