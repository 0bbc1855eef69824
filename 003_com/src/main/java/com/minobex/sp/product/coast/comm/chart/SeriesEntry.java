package com.minobex.sp.product.coast.comm.chart;

import com.minobex.sp.product.coast.comm.meas.MeasurementId;

import java.util.ArrayList;
import java.util.List;

/**
 * One graphed measurement of a run (ChartSeries.createEntry): its time/value points, flattened as
 * [t0, v0, t1, v1, ...], and the listeners told of each new point.
 */
public abstract class SeriesEntry
{
    /** Told of the entry's points each time one is added. */
    public interface Listener
    {
        void onData(double[] points);
    }

    /** Whether a trailing zero of the loaded history is dropped (as a value not yet reported); the run's reports are taken whole. */
    public boolean trimZero;

    private final int serverId;
    private final int subtabIndex;
    private final String name;
    private final boolean delta;
    private final MeasurementId key;
    private final List<Listener> listeners = new ArrayList<>();
    private double[] points = new double[0];
    private ChartSeries owner;

    protected SeriesEntry(ChartSeries owner, int serverId, int subtabIndex, String name, String subtab, boolean perInterval, boolean delta)
    {
        this.owner = owner;
        this.serverId = serverId;
        this.subtabIndex = subtabIndex;
        this.name = name;
        this.delta = delta;
        key = new MeasurementId(-1, -1, "", name, subtab, delta);
        key.setId(serverId);
        if (!perInterval)
        {
            key.setTs(0);
        }
    }

    public final MeasurementId getKey() { return key; }
    public final String getName() { return name; }
    public final int getServerId() { return serverId; }
    public final int getSubtabIndex() { return subtabIndex; }
    public final boolean isDelta() { return delta; }

    /** The unit shown after the name: the part in brackets of the name, else "value". */
    public final String getUnit()
    {
        int open = name.lastIndexOf('(');
        return open >= 0 && name.endsWith(")") ? name.substring(open + 1, name.length() - 1) : "value";
    }

    public final synchronized double[] getPoints() { return points.clone(); }

    public final synchronized void addListener(Listener l) { listeners.add(l); }

    public final synchronized void removeListener(Listener l) { listeners.remove(l); }

    /** Takes a value reported at a time (for a delta entry, the change since the last report). */
    final void add(double time, double value, double previous)
    {
        double[] copy;
        List<Listener> ls;
        synchronized (this)
        {
            double v = delta ? value - previous : value;
            copy = java.util.Arrays.copyOf(points, points.length + 2);
            copy[copy.length - 2] = time;
            copy[copy.length - 1] = v;
            points = copy;
            ls = new ArrayList<>(listeners);
        }
        for (Listener l : ls)
        {
            l.onData(copy.clone());
        }
    }

    /** Stops taking reported values. */
    public final void dispose()
    {
        if (owner != null)
        {
            owner.release(this);
            owner = null;
        }
    }
}
