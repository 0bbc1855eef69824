package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

/**
 * MLong is a summary / group of source measurements of type MLong: Long values are simply summed
 */
public class MLong extends Measurement
{
	
	MLong(final int pos, final int subtabIndex, final ScriptMeasurement def, final MIntervalInfo intervalInfo, final SourceMeasurement rateSource) {
		super(pos, subtabIndex, def, intervalInfo, true, rateSource);
	}
	

    /**
     * 
     * Algorithm - add matching interval values for source measurements with matching dimensions
     */
    @Override
    final Value summarize(final Measurement [] sources, final int th, final int tc, final boolean perInterval) {
    	
    	// Shows whether any source returned a value; when none did, the result is null rather than
    	// 0.
    	boolean perIntervalSet = false;
    	long sum = 0L;
    	
    	Value v;
    	long sValue = 0;
        for (int i = 0; i < sources.length; ++i) {
        	v = sources[i].getValue(th, tc, perInterval);
    		try {
            	if (null !=  v) {
                    perIntervalSet = true;
            		sValue = v.getLong();  
					sum += sValue;
                }
			} catch (NumberFormatException m) {
				System.out.println("MLong Problem: " + m);
			}      
        }

		if (perIntervalSet) { 
			return new Value.L(sum);
		}
    	return null;
    }

	
}
