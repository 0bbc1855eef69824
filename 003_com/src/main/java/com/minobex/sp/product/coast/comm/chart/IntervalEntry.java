package com.minobex.sp.product.coast.comm.chart;

/** A measurement graphed per interval: one point a report of the run. */
public final class IntervalEntry extends SeriesEntry
{
    IntervalEntry(ChartSeries owner, int serverId, int subtabIndex, String name, String subtab, boolean delta)
    {
        super(owner, serverId, subtabIndex, name, subtab, true, delta);
    }
}
