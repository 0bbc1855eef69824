/*
 * Computes the ratio of a numerator measurement to a denominator measurement, either as a
 * percentage or as a plain quotient divided by `factor`. The constructor subscribes this instance
 * to change notifications from both inputs. `getValue` gives one pair's ratio. `summarize` pools
 * numerators and denominators across several pairs before dividing, so a roll-up is a ratio of
 * sums, not an average of ratios. Both paths round to three decimals and yield 0 instead of
 * dividing by a zero denominator.
 */
package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

public class MDivPair extends Measurement
{	
	MDivPair(int ts, int tc, ScriptMeasurement scriptMeasurement, MIntervalInfo intervalInfo, SourceMeasurement source, Measurement numerator, Measurement denominator)
	{
		super(ts, tc, scriptMeasurement, intervalInfo, true, source);
		// Percent mode multiplies by 100 and never applies `factor`.
		showPct = scriptMeasurement.valueType.equals("pct_ratio");
		// Names starting with "%" keep the cumulative denominator in percent mode; the numerator
		// is still read per interval.
		perIntWithDenominator = !scriptMeasurement.name.startsWith("%");
		
		// Both inputs are checked before registration, so a half-built pair is never registered
		// with one input only.
		if (null == numerator) {throw new NullPointerException("num is null");}
		this.num = numerator;
		if (showPct) {
			this.factor = 1; // percent, no factor
		} else {
			// A rate-type numerator gives factor 8; every other numerator gives 1, and the ratio
			// is divided by this factor.
			this.factor = this.num.getDef().rateType ? 8 : 1; // if rate, convert bytes to bits by multiply by 8
		}
		if (null == denominator) {throw new NullPointerException("div is null");}
		this.div = denominator;
		// A registration failure is rethrown with the script variable name appended, so the
		// failing definition can be identified.
		try {
			num.registerForChanges(this);
			div.registerForChanges(this);
		} catch (RuntimeException e) {
			throw new RuntimeException(e.getMessage() + ":"+scriptMeasurement.getVarName(), e);
		}		
	}
	
	final boolean showPct, perIntWithDenominator;
	final Measurement num, div;
	final int factor;
	
	// Called by summarize, when rolling up a multi-measurement graph
	@Override
	final Value summarize(Measurement[] measurements, 
			int subtabIndex, int intervalIndex, final boolean perInterval)
	{
		Value rv=null;
		double numVal = 0;
		double divVal = 0;
		boolean found = false;
		// The first pass sums the cumulative values of each `MDivPair` entry and skips other
		// types. A pair counts only when its numerator is positive, so its denominator is never
		// added alone. Example: pairs 30/60 and 0/40 pool to 30/60, not 30/100.
		for(int i=0;i<measurements.length;i++) {
			try {
				if(measurements[i] instanceof MDivPair) {
					MDivPair dp = (MDivPair)measurements[i];
					Value numVal0 = dp.num.getValue(subtabIndex, intervalIndex, false);
					Value divVal0 = dp.div.getValue(subtabIndex, intervalIndex, false);
					if(null!=numVal0 && null!=divVal0) {
						found=true;
						if(numVal0.getDouble()>0) {
							// add both numerator and denominator, and allow div by zero case
							// to be handled below
							numVal+=numVal0.getDouble();
							divVal+=divVal0.getDouble();
						}
					}
				}	
			} catch(NumberFormatException nfe){
				System.out.println("MDivPair Problem: "+nfe);
			}
		}
		// if per interval, subtract previous values, except for % stats where we only need the current
		if(perInterval) {
			// The per-interval correction applies only when the previous interval index is above 0
			// and is not a keeper; otherwise the cumulative ratio stands.
			int fullKeeper = intervalInfo.getPreviousInterval(intervalIndex);
			if(fullKeeper > 0 && !isKeeper(fullKeeper)) {
				// Percent mode discards the first pass and sums the inputs' own per-interval
				// values at the same index, with the denominator read per interval only when
				// `perIntWithDenominator` is set.
				if(showPct) {
					numVal=divVal=0;
					for(int i=0;i<measurements.length;i++) {
						try {
							if(measurements[i] instanceof MDivPair) {
								MDivPair dp = (MDivPair)measurements[i];
								Value numVal0 = dp.num.getValue(subtabIndex, intervalIndex, true);
								Value divVal0 = dp.div.getValue(subtabIndex, intervalIndex, perIntWithDenominator);
								if(null!=numVal0 && null!=divVal0) {
									found=true;
									if(numVal0.getDouble()>0) {
										// add both numerator and denominator, and allow div by zero case
										// to be handled below
										numVal+=numVal0.getDouble();
										divVal+=divVal0.getDouble();
									}
								}
							}	
						} catch(NumberFormatException nfe){
							System.out.println("MDivPair Problem: "+nfe);
						}
					}
				} else {
					// Otherwise the previous interval's cumulative values are subtracted. Example:
					// current 500/100 minus previous 300/60 gives 200/40, which is 5 before the
					// factor.
					for(int i=0;i<measurements.length;i++) {
						try {
							if(measurements[i] instanceof MDivPair) {
								MDivPair dp = (MDivPair)measurements[i];
								Value numVal0 = dp.num.getValue(subtabIndex, fullKeeper, false);
								Value divVal0 = dp.div.getValue(subtabIndex, fullKeeper, false);
								if(null!=numVal0 && null!=divVal0) {
									found=true;
									if(numVal0.getDouble()>0) {
										// subtract both numerator and denominator of the previous interval
										numVal-=numVal0.getDouble();
										divVal-=divVal0.getDouble();
									}
								}
							}
						} catch(NumberFormatException nfe){
							System.out.println("MDivPair Problem: "+nfe);
						}
					}
				}
			}
		}
		// Pairs that had both values set `found`. When no pair had both, null is returned rather
		// than 0.
		if(found) {
			double val;
			if (0.0 == divVal) {
				// return 0 rather than null, so graphs always get a value
				if (showPct) {
					val = 0.0;
				} else {
					val = 0.0;
				}
			} else if(showPct) {
				// percent, no factor
				val = numVal * 100 / divVal;
			} else {
				val = numVal / divVal / factor;
			}
			// Rounds to three decimals. Example: 0.12345 → round(123.45) = 123 → 0.123.
			rv = new Value.D( (double)Math.round(val*1000) / 1000);
		}
		return rv;
	}

	@Override
	public final Value getValue(int subtabIndex, int intervalIndex, boolean isDiff)
	{
		try {
			Value rv=null;
			// Cumulative values are read first. The zero-divisor check below tests this cumulative
			// divisor, before any per-interval adjustment.
			Value dividend=num.getValue(subtabIndex, intervalIndex, false);
			Value divisor=div.getValue(subtabIndex, intervalIndex, false);
			if(null!=dividend && null!=divisor) {
				if (0.0 == divisor.getDouble()) {
					// return 0 rather than null, so graphs always get a value
					return new Value.D(0);
				}
				Double dv_last = 0.0;
				Double dc_last = 0.0;
				if (isDiff) {
					// no previous interval yet, nothing to report
					int kindex = intervalInfo.getPreviousInterval(intervalIndex); 
					// -1 means there is no previous interval yet, so a diff cannot be formed.
					if (kindex == -1) {
						return null;
					} else {	
						int lastindex = intervalIndex-1;
						// The previous slot is `intervalIndex-1` when that slot is not a keeper.
						// Percent mode rereads the inputs as per-interval values; otherwise the
						// previous cumulative values are kept for subtraction.
						if(intervalIndex>1 && !intervalInfo.isKeeper(lastindex)) {
							if(showPct) {
								dividend=num.getValue(subtabIndex, intervalIndex, true);
								if(perIntWithDenominator) {
									divisor=div.getValue(subtabIndex, intervalIndex, true);
								}
							} else {
								Value dv=num.getValue(subtabIndex, lastindex, false);
								Value dc=div.getValue(subtabIndex, lastindex, false);
								if(null!= dv && null!=dc) {
									dv_last = dv.getDouble();
									dc_last = dc.getDouble();
								}
							}
						} else if(intervalIndex==0 && kindex>1 && !intervalInfo.isKeeper(kindex)) {
							if(showPct) {
								dividend=num.getValue(subtabIndex, intervalIndex, true);
								if(perIntWithDenominator) {
									divisor=div.getValue(subtabIndex, intervalIndex, true);
								}
							} else {
								Value dv=num.getValue(subtabIndex, kindex, false);
								Value dc=div.getValue(subtabIndex, kindex, false);
								if(null!= dv && null!=dc) {
									dv_last = dv.getDouble();
									dc_last = dc.getDouble();
								}
							}
						}
					}
				}
				double val;
				if (showPct) {
					val = dividend.getDouble() * 100 / divisor.getDouble();
				} else {
					// `dv_last` and `dc_last` stay 0 unless a previous interval was loaded.
					// Example: 500/100 with last 300/60 gives 200/40 = 5.
					val = (dividend.getDouble() - dv_last) / (divisor.getDouble() - dc_last);
				}
				// The factor and the rounding are applied together. Example: 5 with factor 8 →
				// round(625) / 1000 = 0.625.
				double value = (double)Math.round(val * 1000 / factor) / 1000;
				rv = new Value.D(value);
			}
			return rv;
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
