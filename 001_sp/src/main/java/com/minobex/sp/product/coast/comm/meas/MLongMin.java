package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

/**
 * MLongMin is a summary / group of source measurements of type MLong: the smallest non-zero Long value is taken
 */
public class MLongMin extends Measurement
{
    	
	MLongMin(final int pos, final int subtabIndex, final ScriptMeasurement def, final MIntervalInfo intervalInfo, final SourceMeasurement rateSource) {
		super(pos, subtabIndex, def, intervalInfo, true, rateSource);
	}
	

    /**
     * 
     * Algorithm - take the smallest non-zero matching interval value for source measurements with matching dimensions
     */
    @Override
    final Value summarize(final Measurement [] sources, final int th, final int tc, final boolean perInterval) {
    	
    	boolean perIntervalSet = false;
    	long min = 0;
    	long curValue = 0;
    	Value v;
        for (int i = 0; i < sources.length; ++i) {
        	v = sources[i].getValue(th, tc, perInterval);      
    		try {
            	if (null !=  v) {
                    perIntervalSet = true;    	
                    curValue = v.getLong(); 
                    // Zeros are ignored; for example, 0, 5 and 3 give 3, and all zeros give 0.
                    if (curValue != 0 && (min == 0 || curValue < min)){
                    	min = curValue;
                    }
                }
			} catch (NumberFormatException m) {
				System.out.println("MLongMin Problem: " + m);
			}
            
        }
        if (perIntervalSet) { 
			return new Value.L(min);
		}
    	return null;
    }
	
}
