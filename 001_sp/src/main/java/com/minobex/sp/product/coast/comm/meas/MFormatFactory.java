/*
 * Hands out one shared formatter per value-type string: seconds, microseconds or plain doubles.
 * The instance is created lazily on the first `Instance()` call, and its three formatters are
 * reused for every request.
 */
package com.minobex.sp.product.coast.comm.meas;

class MFormatFactory
{
	/** Singleton */
	private static MFormatFactory Instance = null;
	public static MFormatFactory Instance()
	{
		if (null == Instance) {
			Instance = new MFormatFactory();
		}
		return Instance;
	}
	/** Singleton */
	private MFormatFactory(){}

	private final MFormatTimeSec formatTimeSec = new MFormatTimeSec();
	private final MFormatTimeMicroSec formatTimeMicroSec = new MFormatTimeMicroSec();
	private final MFormatDouble formatDouble = new MFormatDouble();

	
	/**
	 * Null or unlisted types return null, so callers must cope with having no formatter. Example:
	 * "rate" → double formatter, "time_us_min" → microsecond formatter.
	 */
	public final MFormat getMFormat(String valType)
	{
		MFormat rv = null;
		if(valType!=null) {
			if("time_s".equals(valType)) {
				rv = formatTimeSec;
			} else if("time_us".equals(valType) || "time_us_min".equals(valType) || "div_us".equals(valType)) {
				rv = formatTimeMicroSec;
			} else if("div".equals(valType) || "rate".equals(valType) || "rate_pair".equals(valType) || "rate_list".equals(valType) || "float".equals(valType) || "min_float".equals(valType) || "max_float".equals(valType) || "avg_float".equals(valType)
					|| "div_pair".equals(valType) || "pct_ratio".equals(valType)) {
				rv = formatDouble;
			}
		}
		return rv;
	}
}
