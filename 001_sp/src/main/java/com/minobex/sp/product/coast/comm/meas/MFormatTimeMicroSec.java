/*
 * Renders a microsecond count in the largest unit whose threshold its magnitude reaches, handling
 * negative values symmetrically.
 */
package com.minobex.sp.product.coast.comm.meas;

import java.text.NumberFormat;

public class MFormatTimeMicroSec extends MFormat {
	
	private final NumberFormat nf = NumberFormat.getNumberInstance();
	
	@Override
	public final String formatValue(Value v)
	{
		try {
			long lv = v.getLong();
			double dv = 0;
			// Examples: 2500000 → "2.5 s", 1500 → "1.5 ms", -999 → "-999 us", -1500 → "-1.5 ms".
			if (lv >= 1000000) { // s
				dv = (lv / 1E6);
				return nf.format(dv) + " s";
			} else if (lv >= 1000) { // ms
				dv = (lv / 1E3);
				return nf.format(dv) + " ms";
			} else if (lv > -1000) { // us
				return nf.format(lv) + " us";
			} else if(lv > -1000000) { // ms
				dv = (lv / 1E3);
				return nf.format(dv) + " ms";
			} else { // s
				dv = (lv / 1E6);
				return nf.format(dv) + " s";
			}
		} catch(NumberFormatException nfe) {
			nfe.printStackTrace();
			return ERROR_STR + v;
		}
	}

}
