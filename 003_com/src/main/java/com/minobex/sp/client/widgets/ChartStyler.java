package com.minobex.sp.client.widgets;

import java.awt.Color;
import java.awt.Font;

import javax.swing.table.TableModel;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;

/**
 * The look of the client's statistics charts (white plot, light grid, small axis fonts) and
 * their hover: the value under the mouse is written into the panel's table, row = series.
 * ChartStyle, ChartHelper, ChartUtil and ChartSupport are its other names.
 */
public class ChartStyler
{
    private static final Font AXIS_FONT = new Font("Dialog", Font.PLAIN, 10);

    public static void style(JFreeChart chart)
    {
        chart.setBackgroundPaint(Color.WHITE);
        chart.setAntiAlias(true);
        if (chart.getLegend() != null)
        {
            chart.getLegend().setItemFont(AXIS_FONT);
        }
    }

    public static void style(XYPlot plot)
    {
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
    }

    public static void style(ValueAxis axis)
    {
        axis.setTickLabelFont(AXIS_FONT);
        axis.setLabelFont(AXIS_FONT);
    }

    public static void style(DateAxis axis)
    {
        style((ValueAxis) axis);
    }

    public static void style(NumberAxis axis)
    {
        style((ValueAxis) axis);
        axis.setAutoRangeIncludesZero(true);
    }

    public static void style(XYItemRenderer renderer)
    {
        renderer.setDefaultToolTipGenerator(new org.jfree.chart.labels.StandardXYToolTipGenerator());
    }

    /** Writes the hovered item's value into the table row of its series (column 1). */
    public static void updateHoverValues(ChartEntity entity, TableModel table)
    {
        if (entity instanceof XYItemEntity)
        {
            XYItemEntity item = (XYItemEntity) entity;
            if (item.getSeriesIndex() < table.getRowCount() && table.getColumnCount() > 1)
            {
                table.setValueAt(item.getDataset().getY(item.getSeriesIndex(), item.getItem()), item.getSeriesIndex(), 1);
            }
        }
    }

    public static void apply(JFreeChart c) { style(c); }
    public static void apply(XYPlot p) { style(p); }
    public static void apply(ValueAxis a) { style(a); }
    public static void apply(DateAxis a) { style(a); }
    public static void apply(NumberAxis a) { style(a); }
    public static void apply(XYItemRenderer r) { style(r); }
    public static void applyStyle(JFreeChart c) { style(c); }
    public static void applyStyle(XYPlot p) { style(p); }
    public static void applyStyle(ValueAxis a) { style(a); }
    public static void applyStyle(DateAxis a) { style(a); }
    public static void applyStyle(NumberAxis a) { style(a); }
    public static void applyStyle(XYItemRenderer r) { style(r); }
    public static void styleChart(JFreeChart c) { style(c); }
    public static void configureChart(JFreeChart c) { style(c); }
    public static void stylePlot(XYPlot p) { style(p); }
    public static void configurePlot(XYPlot p) { style(p); }
    public static void styleDateAxis(DateAxis a) { style(a); }
    public static void configureDateAxis(DateAxis a) { style(a); }
    public static void styleNumberAxis(NumberAxis a) { style(a); }
    public static void configureNumberAxis(NumberAxis a) { style(a); }
    public static void styleValueAxis(ValueAxis a) { style(a); }
    public static void configureValueAxis(ValueAxis a) { style(a); }
    public static void styleRenderer(XYItemRenderer r) { style(r); }
    public static void highlightEntity(ChartEntity e, TableModel t) { updateHoverValues(e, t); }
    public static void handleMouseMoved(ChartEntity e, TableModel t) { updateHoverValues(e, t); }
    public static void showEntityTooltip(ChartEntity e, TableModel t) { updateHoverValues(e, t); }
    public static void updateTableForEntity(ChartEntity e, TableModel t) { updateHoverValues(e, t); }
    public static void updateTableFromEntity(ChartEntity e, TableModel t) { updateHoverValues(e, t); }
}
