/*
 * Builds graph series for one measurement, using its definition id as the request id, its name as
 * the chart name and its report type as the title, and marking ratio types for the base class.
 * Values come from `getValue`, with `perInterval` passed as the diff flag. `getSavedValues`
 * returns time/value pairs from the first non-null stored interval on, then the current interval
 * 0. `getCurrentValue` returns only that last pair. The graph subscribes to the measurement's
 * changes on construction and unsubscribes in `dispose`.
 */
package com.minobex.sp.product.coast.comm.meas;

public final class MGraphSimpleValue extends MGraphValue
{
	protected MGraphSimpleValue(Measurement measurement,
			int subtabIndex, String chartType, MIntervalInfo mIntervalInfo, Measurement aIntervalTime, boolean pPerInterval)
	{
            super(measurement.getDef().getId(), subtabIndex, chartType, measurement.getDef().name, measurement.getDef().reportType,
			("div_pair".equals(measurement.getDef().valueType) || 
			 "pct_ratio".equals(measurement.getDef().valueType)),
			mIntervalInfo, aIntervalTime, pPerInterval);
		this.measurement = measurement;
		this.measurement.registerForGraphChanges(this);
	}

	private final Measurement measurement;
	
	@Override
	public final double[] getSavedValues()
	{
		int numIntervals = intervalInfo.getCurrentNumIntervals();
		// Two slots per stored interval, plus one pair for the current interval.
		int arrySizeDivBy2 = (numIntervals * 2) + 2;
		changed=false;
		// Find the first non-null value
		// Skip the entry with null value
		int index=1; // really the 0'th interval is the keeper and can be ignored 
		int truncateSize = 0;
		// In per-interval mode, a null or zero current value drops the trailing pair.
		Value tv = measurement.getValue(subtabIndex, 0, perInterval);
		if(perInterval && (tv==null || tv.getDouble()==0)) {
			truncateSize=2;
		}
		// Leading null intervals are skipped, shrinking the array by two each. Example: 4
		// intervals, index 1 null → 10 - 2 = 8.
		while((null==(measurement.getValue(subtabIndex, index, perInterval))) && index <= intervalInfo.getCurrentNumIntervals())
		{
			index++;
			truncateSize+=2; // skip nulls
		}
		int i;
		double[] rv = new double[arrySizeDivBy2 - truncateSize];
		i=0;
		while(index <= intervalInfo.getCurrentNumIntervals())
		{
			double intervalTime = Double.parseDouble(this.intervalTime.getValue(-1, index, false).toString());
			rv[i++] = intervalTime;
			// A null value after the first non-null one is plotted as 0.
			Value v = measurement.getValue(subtabIndex, index++, perInterval);
			if (null != v) {
				rv[i++] = v.getDouble();
			} else {
				rv[i++] = 0.0;
			}
		}
		// current interval (value 0)
		if(rv.length>i)  {
			int val0=0;
			double intervalTime = Double.parseDouble(this.intervalTime.getValue(-1, val0, false).toString());
			rv[i++] = intervalTime;
			if(null!=tv) {
				rv[i++]=tv.getDouble();
			} else if(i>2) {
				rv[i]=rv[i-2];
				i++;
			}
		}
		return rv;
	}

	@Override
	public final double[] getCurrentValue()
	{
		double[] rv = new double[2];
		changed=false;			
		double intervalTime = Double.parseDouble(this.intervalTime.getValue(-1, 0, false).toString());
		rv[0] = intervalTime; 
		// The value slot stays 0.0 when the measurement has no current value.
		Value tv = measurement.getValue(subtabIndex, 0, perInterval);
		if(null!=tv) {
			rv[1]=tv.getDouble();
		}
		return rv;
	}

	@Override
	public final void dispose()
	{
		super.dispose();
		measurement.deRegisterForGraphChanges(this);
	}
}
