package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

/**
 * MLongMax is a summary / group of source measurements of type MLong: the largest Long value is taken
 */
public class MLongMax extends Measurement
{
    	
	MLongMax(final int pos, final int subtabIndex, final ScriptMeasurement def, final MIntervalInfo intervalInfo, final SourceMeasurement rateSource) {
		super(pos, subtabIndex, def, intervalInfo, true, rateSource);
	}
	

    /**
     * 
     * Algorithm - take the maximum of matching interval values for source measurements with matching dimensions
     */
    @Override
    final Value summarize(final Measurement [] sources, final int th, final int tc, final boolean perInterval) {
    	
    	boolean perIntervalSet = false;
    	// The maximum starts at 0, so if every source value is negative the result is 0.
    	long max = 0;
    	
    	Value v;
        for (int i = 0; i < sources.length; ++i) {
        	v = sources[i].getValue(th, tc, perInterval);     
    		try {
            	if (null !=  v) {
                    perIntervalSet = true;    	
                    if (v.getLong() > max){
                    	max = v.getLong();
                    }                    
                }
			} catch (NumberFormatException m) {
				System.out.println("MLongMax Problem: " + m);
			}
            
        }
        if (perIntervalSet) { 
			return new Value.L(max);
		}
    	return null;
    }
	
}
