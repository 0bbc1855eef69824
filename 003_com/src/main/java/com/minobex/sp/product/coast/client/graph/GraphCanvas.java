package com.minobex.sp.product.coast.client.graph;

import com.minobex.sp.product.coast.comm.chart.SeriesEntry;
import com.minobex.sp.product.coast.comm.chart.TimeFormat;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

import javax.swing.Icon;

/**
 * Line graphs of up to 8 series over the run's time (x, seconds), each on the left or right value
 * axis, with an optional delta line (first minus second series), grid and markers.
 */
public final class GraphCanvas extends BasePanel
{
    public static final Color[] BAR_COLORS = { Color.blue, Color.red, new Color(0, 150, 0), Color.magenta, Color.orange, Color.cyan.darker(), Color.pink.darker(), Color.darkGray };

    /** The x pixel of the marked data point, -1 when none. */
    public int markedIndex = -1;
    public int deltaFirst = -1, deltaSecond = -1;

    private final PairSeries[] series = new PairSeries[8];
    private PairSeries delta;
    private int maxTicks = 8;
    private boolean zeroVisible = true;
    private Icon watermark;
    private int watermarkX, watermarkY;

    public GraphCanvas()
    {
        setBackground(Color.white);
        setPlotBackground(Color.white);
    }

    public PairSeries seriesAt(int i) { return i >= 0 && i < 8 ? series[i] : null; }

    public SeriesEntry getEntry(int i) { return series[i] == null ? null : series[i].entry; }

    /** Adds a series in the first free slot and returns the slot, -1 when all are taken. */
    public synchronized int addSeries(SeriesEntry entry, double[] points, boolean isDelta, boolean rightAxis, boolean markers)
    {
        for (int i = 0; i < 8; i++)
        {
            if (series[i] == null)
            {
                series[i] = new PairSeries(entry, BAR_COLORS[i], rightAxis, markers);
                series[i].setPoints(points);
                return i;
            }
        }
        return -1;
    }

    /** Adds the new points of slot i. */
    public void setData(int i, double[] points)
    {
        if (series[i] != null)
        {
            series[i].append(points);
        }
    }

    /** Replaces the points of slot i. */
    public void reloadSeries(int i, double[] points)
    {
        if (series[i] != null)
        {
            series[i].setPoints(points);
        }
    }

    /** Takes the points of the entries graphed here (all of them when full, else the new ones). */
    public void loadSeries(boolean full, List<SeriesEntry> entries)
    {
        for (PairSeries s : series)
        {
            if (s != null && entries.contains(s.entry))
            {
                if (full)
                {
                    s.setPoints(s.entry.getPoints());
                }
                else
                {
                    s.append(s.entry.getPoints());
                }
            }
        }
    }

    @Override
    public synchronized void remove(int i)
    {
        if (i >= 0 && i < 8)
        {
            series[i] = null;
        }
    }

    public synchronized void clearSeries()
    {
        for (int i = 0; i < 8; i++)
        {
            series[i] = null;
        }
        clearDelta();
    }

    public void setRightAxis(int i, boolean right) { if (series[i] != null) series[i].rightAxis = right; }

    public void setColor(int i, Color c) { if (series[i] != null) series[i].color = c; }

    public void setMarkers(int i, boolean on) { if (series[i] != null) series[i].markers = on; }

    public void setSelected(int i, boolean on) { if (i >= 0 && i < 8 && series[i] != null) series[i].selected = on; }

    public void setMaxTicks(short n) { maxTicks = Math.max(2, n); }

    public void setZeroVisible(boolean b) { zeroVisible = b; }

    public void setWatermark(int x, int y, Icon icon)
    {
        watermarkX = x;
        watermarkY = y;
        watermark = icon;
    }

    public boolean hasDelta() { return delta != null; }

    public PairSeries deltaSeries() { return delta; }

    /** Adds the line of slot first minus slot second. */
    public void addDelta(int first, int second)
    {
        if (series[first] == null || series[second] == null)
        {
            throw new IllegalArgumentException("No graph in slot " + (series[first] == null ? first : second));
        }
        deltaFirst = first;
        deltaSecond = second;
        delta = new PairSeries(null, Color.gray, series[first].rightAxis, false);
        computeDelta();
    }

    public void clearDelta()
    {
        delta = null;
        deltaFirst = deltaSecond = -1;
    }

    /** Each time of the first series with its value less the second's value at that time. */
    private void computeDelta()
    {
        if (delta == null || series[deltaFirst] == null || series[deltaSecond] == null)
        {
            return;
        }
        double[] a = series[deltaFirst].getSeries(), b = series[deltaSecond].getSeries();
        double[] d = new double[a.length];
        int j = 0;
        for (int i = 0; i < a.length; i += 2)
        {
            while (j + 2 < b.length && b[j + 2] <= a[i])
            {
                j += 2;
            }
            d[i] = a[i];
            d[i + 1] = a[i + 1] - (b.length > 0 ? b[j + 1] : 0);
        }
        delta.setPoints(d);
    }

    @Override
    protected synchronized void paintComponent(Graphics g0)
    {
        super.paintComponent(g0);
        Graphics2D g = (Graphics2D) g0;
        computeDelta();
        int x0 = leftMargin, y0 = topMargin, w = getWidth() - leftMargin - rightMargin, h = getHeight() - topMargin - bottomMargin;
        if (w <= 10 || h <= 10)
        {
            return;
        }
        g.setColor(fillColor);
        g.fillRect(x0, y0, w, h);
        drawFrame(g, x0, y0, w, h);
        if (watermark != null)
        {
            watermark.paintIcon(this, g, x0 + watermarkX, y0 + watermarkY);
        }
        double tMin = Double.MAX_VALUE, tMax = -Double.MAX_VALUE;
        double[][] range = { { Double.MAX_VALUE, -Double.MAX_VALUE }, { Double.MAX_VALUE, -Double.MAX_VALUE } };
        PairSeries[] all = { series[0], series[1], series[2], series[3], series[4], series[5], series[6], series[7], delta };
        for (PairSeries s : all)
        {
            if (s == null)
            {
                continue;
            }
            double[] r = range[s.rightAxis ? 1 : 0];
            for (double[] p : s.points)
            {
                tMin = Math.min(tMin, p[0]);
                tMax = Math.max(tMax, p[0]);
                r[0] = Math.min(r[0], p[1]);
                r[1] = Math.max(r[1], p[1]);
            }
        }
        if (tMin > tMax)
        {
            return;
        }
        if (tMax == tMin)
        {
            tMax = tMin + 1;
        }
        for (double[] r : range)
        {
            if (zeroVisible)
            {
                r[0] = Math.min(r[0], 0);
                r[1] = Math.max(r[1], 0);
            }
            if (r[1] <= r[0])
            {
                r[1] = r[0] + 1;
            }
        }
        g.setFont(g.getFont().deriveFont(10f));
        for (int k = 0; k <= maxTicks; k++)
        {
            int x = x0 + w * k / maxTicks, y = y0 + h - h * k / maxTicks;
            if (gridVisible)
            {
                g.setColor(Color.lightGray);
                g.drawLine(x, y0, x, y0 + h);
                g.drawLine(x0, y, x0 + w, y);
            }
            g.setColor(Color.black);
            g.drawString(TimeFormat.format(String.valueOf((long) (tMin + (tMax - tMin) * k / maxTicks))), x - 20, y0 + h + 12);
            g.drawString(String.format("%.4g", range[0][0] + (range[0][1] - range[0][0]) * k / maxTicks), 2, y + 4);
            g.drawString(String.format("%.4g", range[1][0] + (range[1][1] - range[1][0]) * k / maxTicks), x0 + w + 2, y + 4);
        }
        for (PairSeries s : all)
        {
            if (s == null)
            {
                continue;
            }
            double[] r = range[s.rightAxis ? 1 : 0];
            synchronized (s)
            {
                int n = s.points.size();
                int[] xs = new int[n], ys = new int[n];
                for (int i = 0; i < n; i++)
                {
                    double[] p = s.points.get(i);
                    xs[i] = x0 + (int) ((p[0] - tMin) * w / (tMax - tMin));
                    ys[i] = y0 + h - (int) ((p[1] - r[0]) * h / (r[1] - r[0]));
                }
                s.xs = xs;
                g.setColor(s.color);
                g.setStroke(new BasicStroke(s.selected ? 3f : 1f));
                g.drawPolyline(xs, ys, n);
                for (int i = 0; i < n; i++)
                {
                    if (s.markers || markersVisible)
                    {
                        g.fillRect(xs[i] - 2, ys[i] - 2, 5, 5);
                    }
                    if (s.markedX >= 0 && xs[i] == s.markedX)
                    {
                        g.drawOval(xs[i] - 5, ys[i] - 5, 10, 10);
                    }
                }
            }
        }
        g.setStroke(new BasicStroke(1f));
        if (markedIndex >= 0)
        {
            g.setColor(Color.gray);
            g.drawLine(markedIndex, y0, markedIndex, y0 + h);
        }
    }
}
