package com.minobex.sp.product.coast.comm.meas;

/**
 * Renders seconds as days, hours, minutes and seconds, e.g. 3725 gives "1 Hr(s) 2 Min(s) 5 Sec(s)
 * " with a trailing space.
 */
public class MFormatTimeSec extends MFormat
{
	/** returns a Human readable string based on the provided string that is assumed to be an integer representing the number of seconds elapsed
	 * @param secs (number of seconds)
	 */
	public final String formatValue(String secs) {
		try {
			int i = 0;
			// Null or empty input counts as 0 seconds.
			if(null!=secs && 0<secs.length()) {
				i = Integer.parseInt(secs);
			} 
			StringBuilder sb = new StringBuilder();
			if(i<0) {
				sb.append("-");
				// Integer.MIN_VALUE stays negative after negation.
				i *= -1;
			}
			int x = 60*60*24;
			if(i>=x) {
				sb.append((i/x) + " Day(s) ");
				i = i % x;
			}
			x = 60*60;
			if(i>=x) {
				sb.append((i/x) + " Hr(s) ");
				i = i % x;
			}
			x = 60;
			if(i>=x) {
				sb.append((i/x) + " Min(s) ");
				i = i % x;
			}
			sb.append(i + " Sec(s) ");
			return sb.toString();
		} catch(NumberFormatException nfe) {
			return ERROR_STR + secs;
		}
	}
	/** returns a Human readable string based on the provided value holding the number of seconds elapsed
	 * @param v (number of seconds)
	 */
	@Override
	public final String formatValue(Value v) {
		try {
			long i = v.getLong();
			StringBuilder sb = new StringBuilder();
			if(i<0) {
				sb.append("-");
				// Long.MIN_VALUE stays negative after negation.
				i *= -1;
			}
			long x = 60*60*24;
			if(i>=x) {
				sb.append((i/x) + " Day(s) ");
				i = i % x;
			}
			x = 60*60;
			if(i>=x) {
				sb.append((i/x) + " Hr(s) ");
				i = i % x;
			}
			x = 60;
			if(i>=x) {
				sb.append((i/x) + " Min(s) ");
				i = i % x;
			}
			sb.append(i + " Sec(s) ");
			return sb.toString();
		} catch(NumberFormatException nfe) {
			nfe.printStackTrace();
			return ERROR_STR + v;
		}
	}
}
