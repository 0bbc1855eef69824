package com.minobex.sp.product.coast.client.graph;

import com.minobex.sp.product.coast.comm.chart.SeriesEntry;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/** One line of a GraphCanvas: its time/value points, colour, axis, markers and marked point. */
public final class PairSeries
{
    /** The points as {time, value}, in time order. */
    public final List<double[]> points = new ArrayList<>();
    public Color color;
    public boolean rightAxis;
    public boolean markers;
    public boolean selected;
    final SeriesEntry entry;
    int markedX = -1;
    /** The x pixel of each point at the last paint. */
    int[] xs = new int[0];

    PairSeries(SeriesEntry entry, Color color, boolean rightAxis, boolean markers)
    {
        this.entry = entry;
        this.color = color;
        this.rightAxis = rightAxis;
        this.markers = markers;
    }

    /** Replaces the points with the flat time/value pairs. */
    public synchronized void setPoints(double[] pairs)
    {
        points.clear();
        append(pairs);
    }

    /** Adds the pairs that come after the last point's time. */
    public synchronized void append(double[] pairs)
    {
        double last = points.isEmpty() ? Double.NEGATIVE_INFINITY : points.get(points.size() - 1)[0];
        for (int i = 0; i + 1 < pairs.length; i += 2)
        {
            if (pairs[i] > last)
            {
                points.add(new double[] { pairs[i], pairs[i + 1] });
                last = pairs[i];
            }
        }
    }

    /** The points as flat time/value pairs. */
    public synchronized double[] getSeries()
    {
        double[] r = new double[points.size() * 2];
        for (int i = 0; i < points.size(); i++)
        {
            r[2 * i] = points.get(i)[0];
            r[2 * i + 1] = points.get(i)[1];
        }
        return r;
    }

    /** Marks (or unmarks) the point drawn at x pixel. */
    public void markAt(int x, boolean marked)
    {
        markedX = marked ? x : -1;
    }

    /**
     * Puts the time and value of the point drawn nearest x pixel in out[0] and out[1] and returns
     * its x pixel, or -1 when the series has no drawn point.
     */
    public synchronized double nearestValue(int x, double[] out)
    {
        int best = -1;
        for (int i = 0; i < xs.length && i < points.size(); i++)
        {
            if (best < 0 || Math.abs(xs[i] - x) < Math.abs(xs[best] - x))
            {
                best = i;
            }
        }
        if (best < 0)
        {
            return -1;
        }
        out[0] = points.get(best)[0];
        out[1] = points.get(best)[1];
        return xs[best];
    }
}
