package com.minobex.sp.client.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/** A pie chart of named values (the zero ones left out), the i-th label drawn in COLORS[i]. */
public final class ChartPanel extends JPanel
{
    public static final Color[] COLORS = {Color.BLUE, Color.RED, Color.GREEN.darker(), Color.ORANGE, Color.MAGENTA, Color.CYAN.darker(),
        Color.PINK, Color.YELLOW.darker(), Color.GRAY, Color.BLACK};

    private final String[] labels;
    private final double[] values;

    public ChartPanel(int size, String[] names, double[] totals)
    {
        List<String> l = new ArrayList<>();
        List<Double> v = new ArrayList<>();
        for (int i = 0; i < names.length && i < totals.length; i++)
        {
            if (names[i] != null && totals[i] > 0)
            {
                l.add(names[i]);
                v.add(totals[i]);
            }
        }
        labels = l.toArray(new String[0]);
        values = v.stream().mapToDouble(Double::doubleValue).toArray();
        setPreferredSize(new Dimension(size, size));
    }

    public String[] getLabels()
    {
        return labels;
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        double sum = 0;
        for (double d : values)
            sum += d;
        int d = Math.min(getWidth(), getHeight()) - 4;
        int start = 90;
        for (int i = 0; i < values.length && sum > 0 && d > 0; i++)
        {
            int arc = i == values.length - 1 ? 450 - start : (int) Math.round(values[i] * 360 / sum);
            g.setColor(COLORS[i % COLORS.length]);
            g.fillArc(2, 2, d, d, start, arc);
            start += arc;
        }
    }
}
