package com.minobex.sp.product.coast.client.graph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JPanel;

import com.minobex.sp.product.coast.comm.chart.SeriesEntry;

/** A plot area inside margins, with a frame, an optional filled background, grid and markers. */
public class BasePanel extends JPanel
{
    public boolean markersVisible;
    public boolean showGuideLines;
    public boolean gridVisible;
    public boolean fillBackground = true;
    public boolean ready = true;
    public int leftMargin = 50, rightMargin = 50, topMargin = 10, bottomMargin = 30;
    public Color background;
    public Color fillColor;

    public final void setPlotBackground(Color c)
    {
        fillColor = c;
    }

    /** Outlines the plot area. */
    public final void drawFrame(Graphics g, int x, int y, int width, int height)
    {
        g.setColor(Color.gray);
        g.drawRect(x, y, width, height);
    }

    /** Outlines the plot area in black. */
    public final void drawBorder(Graphics g, Rectangle r)
    {
        g.setColor(Color.black);
        g.drawRect(r.x, r.y, r.width, r.height);
    }

    public void refresh()
    {
        repaint();
    }

    /** Shows the values of the graphed entries (which hand on each new value as it comes). */
    public void loadSeries(List<SeriesEntry> entries)
    {
        refresh();
    }
}
