package com.minobex.sp.product.coast.client.stat;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The results storage limits of the TAS disk: a bar up to rsl_high (MiB) with the rsl_low mark,
 * results are cleaned up from rsl_high down to rsl_low.
 */
final class MemoryGraphPanel extends JPanel
{
    int rslHigh;
    int rslLow;

    MemoryGraphPanel()
    {
        setBorder(BorderFactory.createTitledBorder("Results Storage (MiB)"));
    }

    void setRslLimits(int high, int low)
    {
        rslHigh = high;
        rslLow = low;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        int top = 30, bottom = getHeight() - 20, x = 30, w = 40;
        g.setColor(new Color(153, 153, 204));
        g.fillRect(x, top, w, bottom - top);
        g.setColor(Color.BLACK);
        g.drawString("rsl_high " + rslHigh, x + w + 10, top + 5);
        if (rslHigh > 0)
        {
            int y = bottom - (int) ((long) (bottom - top) * rslLow / rslHigh);
            g.drawLine(x, y, x + w, y);
            g.drawString("rsl_low " + rslLow, x + w + 10, y + 5);
        }
    }
}
