package com.minobex.sp.product.coast.client.apps.runscr;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/** Charts of command sequences: the rate of each step over the sequence's elapsed time. */
final class ChartDialogs
{
    /** One sequence: per step its name, estimated duration (s, negative when unknown) and rate. */
    static final class ChartData
    {
        String[] labels;
        int[] durations;
        double[] rates;
    }

    private ChartDialogs()
    {
    }

    /** Shows the sequences as step lines of rate against time, a step lasting its duration. */
    static void showChart(Component parent, ChartData[] charts)
    {
        XYSeriesCollection dataset = new XYSeriesCollection();
        for (int c = 0; c < charts.length; c++)
        {
            XYSeries series = new XYSeries("Sequence " + (c + 1), false);
            int time = 0;
            for (int i = 0; i < charts[c].labels.length; i++)
            {
                if (charts[c].durations[i] > 0)
                {
                    series.add(time, charts[c].rates[i]);
                    time += charts[c].durations[i];
                    series.add(time, charts[c].rates[i]);
                }
            }
            dataset.addSeries(series);
        }
        JFreeChart chart = ChartFactory.createXYLineChart("Command Sequence", "Time (s)", "Rate", dataset, PlotOrientation.VERTICAL, charts.length > 1, true, false);
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(parent), "Command Sequence Chart");
        dialog.setContentPane(new ChartPanel(chart));
        dialog.setSize(600, 400);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }
}
