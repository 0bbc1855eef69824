package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

/**
 * MLong Avg is an average of source measurements of type MLong: Long values are simply averaged.
 */
public class MLongAvg extends Measurement
{
    	
	MLongAvg(final int pos, final int subtabIndex, final ScriptMeasurement def, final MIntervalInfo intervalInfo, final SourceMeasurement rateSource) {
		super(pos, subtabIndex, def, intervalInfo, true, rateSource);
	}
	

    /**
     * 
     * Algorithm - average matching interval values for source measurements with matching dimensions
     */
    @Override
    final Value summarize(final Measurement [] sources, final int th, final int tc, final boolean perInterval) {
    	
    	boolean perIntervalSet = false;
    	long sum = 0;
    	double sourceCount = 0;
    	double avg = 0.0;
    	
    	Value v;
    	long sValue = 0;
        for (int i = 0; i < sources.length; ++i) {
        	v = sources[i].getValue(th, tc, perInterval);
    		try {
            	if (null !=  v) {
                    perIntervalSet = true;
            		sValue = v.getLong();  
					sum += sValue;
					++sourceCount;
					// The division is by a double, so the average keeps its fraction; for example,
					// 3 and 4 average to 3.5.
					avg = sum/sourceCount;
                }
			} catch (NumberFormatException m) {
				System.out.println("MLongAvg Problem: " + m);
			}
        }
        if (perIntervalSet) { 
			// The average is returned as a double, even though the sources are longs.
			return new Value.D(avg);
		}
    	return null;
    }
	
}
