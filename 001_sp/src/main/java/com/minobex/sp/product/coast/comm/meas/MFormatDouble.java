/*
 * Formats a value as a locale-aware number with at most three fraction digits. When the value is
 * not numeric, it returns the error prefix followed by the raw value.
 */
package com.minobex.sp.product.coast.comm.meas;

import java.text.NumberFormat;

public class MFormatDouble extends MFormat {
	
	private static final int NUM_DIGS = 3;
	private final NumberFormat nf = NumberFormat.getNumberInstance();
	{
		nf.setMaximumFractionDigits(NUM_DIGS);
	}
	
	@Override
	public final String formatValue(Value v)
	{
	    try {
	        return nf.format((v.getDouble()));
	    } catch (NumberFormatException ex) {
	        ex.printStackTrace();
	        return ERROR_STR + v;
	    }
	}

}
