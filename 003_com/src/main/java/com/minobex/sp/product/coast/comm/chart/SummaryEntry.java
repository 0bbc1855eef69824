package com.minobex.sp.product.coast.comm.chart;

/** A measurement graphed as the run's overall summary. */
public final class SummaryEntry extends SeriesEntry
{
    SummaryEntry(ChartSeries owner, int serverId, int subtabIndex, String name, String subtab, boolean delta)
    {
        super(owner, serverId, subtabIndex, name, subtab, false, delta);
    }
}
