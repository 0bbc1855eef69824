/*
 * Builds graph series from several measurements, rolled up through the first measurement's
 * `summarize`. The constructor tells the base class whether the first measurement is a ratio type
 * (div_pair or pct_ratio) and subscribes to graph-change notifications from every measurement;
 * `dispose` removes those subscriptions. `getSavedValues` returns a flat array of time/value pairs
 * for the stored intervals, followed by the current interval 0. `getCurrentValue` returns only
 * that last pair. Both clear `changed`.
 */
package com.minobex.sp.product.coast.comm.meas;

public final class MGraphCalculatedValue extends MGraphValue
{	
	protected MGraphCalculatedValue(int graphRequestId, int subtabIndex, String chartType, String chartName, String chartTitle,
			Measurement[] measurements,
			MIntervalInfo mIntervalInfo, Measurement aIntervalTime, boolean pPerInterval)
	{
		super(graphRequestId, subtabIndex, chartType, chartName, chartTitle,
				("div_pair".equals(measurements[0].getDef().valueType) ||
				 "pct_ratio".equals(measurements[0].getDef().valueType)),
				mIntervalInfo, aIntervalTime, pPerInterval);
		this.measurements = measurements;
		for(int i = 0; i < this.measurements.length; i++) {
			this.measurements[i].registerForGraphChanges(this);
		}
	}

	private final Measurement[] measurements;
		
	@Override
	public final double[] getSavedValues()
	{
		int numIntervals = intervalInfo.getCurrentNumIntervals();
		// Two slots per stored interval, plus one pair for the current interval. Example: 5
		// intervals → 12 doubles.
		int arrySizeDivBy2 = (numIntervals * 2) + 2;
		changed=false;
		// Find the first non-null value
		// Skip the entry with null value
		int index=1; // really the 0'th interval is the keeper and can be ignored 
		int truncateSize = 0;
		// The current summary is computed once and reused at the end. In per-interval mode, a null
		// or zero current value drops the trailing pair.
		Value tv = measurements[0].summarize(measurements, subtabIndex, 0, perInterval);
		if(perInterval && (tv==null || tv.getDouble()==0)) {
			truncateSize=2;
		}
		// Leading intervals with null summaries are skipped, each removing one pair. Example: 5
		// intervals with 1 and 2 null → start at 3, size 12 - 4 = 8.
		while((null==(measurements[0].summarize(measurements, subtabIndex, index,perInterval))) && index <= intervalInfo.getCurrentNumIntervals())
		{
			index++;
			truncateSize+=2; // skip nulls
		}
		double[] rv = new double[arrySizeDivBy2 - truncateSize];
		int i=0;
		while(index <= intervalInfo.getCurrentNumIntervals())
		{
			// fall back to the interval period if no interval time is available
			double intervalTime = (double)index * intervalInfo.getCurrentIntervalPeriodSec();
			if (this.intervalTime != null) {
				Value tmpTimeVal = this.intervalTime.getValue(-1, index, false);
				if (tmpTimeVal != null) {
					// The time comes from the `Value`'s string form.
					intervalTime = Double.parseDouble(tmpTimeVal.toString());
				} else {
					System.out.println("Interval time value is null: "+index);
				}	
			} else {
				System.out.println("Interval Time is null");
			}	
			rv[i++] = intervalTime;
			// A null summary after the first non-null one is plotted as 0.
			Value v = measurements[0].summarize(measurements, subtabIndex, index++, perInterval);
			if (null != v) {
				rv[i++] = v.getDouble();
			} else {
				rv[i++] = 0.0;
			}
		}
		// current interval (value 0)
		if(rv.length>i)  {
			double intervalTime = Double.parseDouble(this.intervalTime.getValue(-1, 0, false).toString());
			rv[i++] = intervalTime;
			if(null!=tv) {
				rv[i++]=tv.getDouble();
			} else if(i>2) {
				// copy previous value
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
		// The value slot stays 0.0 when the summary is null.
		double intervalTime = Double.parseDouble(this.intervalTime.getValue(-1, 0, false).toString());
		rv[0] = intervalTime;
		Value tv = measurements[0].summarize(measurements, subtabIndex, 0, perInterval);
		if(null!=tv) {
			rv[1] = tv.getDouble();
		}
		return rv;
	}

	@Override
	public final void dispose()
	{
		super.dispose();
        for (int i = 0; i < measurements.length; i++) {
            measurements[i].deRegisterForGraphChanges(this);
        }
	}
}
