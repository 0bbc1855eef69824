/*
 * Shows one UE's packet counters and a derived BLER as a six-row table of the latest values and a
 * time-series line chart beside it. The constructor runs initLayout, which builds a split pane, a
 * read-only table and a chart over one shared TimeSeriesCollection, and colours each value cell
 * with its series' line colour. update feeds timestamped samples for a given UE id into all six
 * series, computing BLER from the downlink counts, and overwrites the table. reset swaps in empty
 * series and reloads the initial table values, and setMaxItemAge bounds how long the current
 * series keep points. The order of series in seriesCollection fixes the indices used for colours,
 * tooltips and legend toggling.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.StatsUe;
import com.jalririx.ls.oran.simnovator.info.StatsUeData;
import com.jalririx.ls.oran.simnovator.info.StatsUeResponse;
import com.minobex.sp.client.widgets.ChartStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

@SuppressWarnings("serial")
public class StatsUePacketsPanel extends JPanel
{
	private final JLabel currentValuesLabel = new JLabel("Current Values", SwingConstants.CENTER);
	private final JPanel tablePanel = new JPanel();
	private final JPanel chartPanel = new JPanel();
	private JTable table;
	private DefaultTableModel tableModel;
	/**
	 * Both names are empty because the header is hidden in initLayout.
	 */
	private String[] columnNames = { "", "" };
	/**
	 * Starting table contents: rows 0 to 5 match the rows update writes and the cell renderer
	 * colours; reset reloads this array.
	 */
	private Object[][] tableData = {
			{ "DL rx", "0" },
			{ "UL tx", "0" },
			{ "DL retx", "0" },
			{ "UL retx", "0" },
			{ "DL errors", "0" },
			{ "BLER %", "0" }
	};
	/**
	 * The one dataset behind the plot; series indices 0 to 5 follow the order the series are added
	 * in initLayout and reset.
	 */
	private TimeSeriesCollection seriesCollection = new TimeSeriesCollection();
	private DateAxis timeAxis = new DateAxis();
	private NumberAxis valueAxis = new NumberAxis();
	/**
	 * These six fields are reassigned by reset; update and setMaxItemAge act on whichever
	 * instances are current.
	 */
	private TimeSeries dlRxSeries;
	private TimeSeries ulTxSeries;
	private TimeSeries dlRetxSeries;
	private TimeSeries ulRetxSeries;
	private TimeSeries dlErrorsSeries;
	private TimeSeries blerSeries;
	
	public StatsUePacketsPanel()
	{
		// Exceptions are only printed, so a failure here leaves the panel partly built with some
		// fields still null.
		try {
			initLayout();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initLayout() throws Exception
	{
		this.setPreferredSize(new Dimension(880, 800));
		this.setBorder(null);
		this.setLayout(new BorderLayout());
		
		final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tablePanel, chartPanel);
		this.add(splitPane, BorderLayout.CENTER);
		splitPane.setDividerLocation(200);
		splitPane.setOneTouchExpandable(true);
		
		tableModel = new DefaultTableModel(tableData, columnNames) {
            @Override
            public boolean isCellEditable(int rowIndex, int colIndex) {
                return false;   // Disallow the editing of any cell
            }
        };
        
		table = new JTable(tableModel);
		table.getTableHeader().setVisible(false);
		table.getTableHeader().setReorderingAllowed(false);
		TableColumnModel columnModel = table.getTableHeader().getColumnModel();
		columnModel.getColumn(0).setMinWidth(20);
		columnModel.getColumn(1).setMinWidth(20);
		JScrollPane tableScrollPane = new JScrollPane(table);
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(tableScrollPane, BorderLayout.CENTER);
		tablePanel.setBorder(null);
		tablePanel.add(currentValuesLabel, BorderLayout.NORTH);

		dlRxSeries = new TimeSeries("DL rx", "Time", "DL rx");
		ulTxSeries = new TimeSeries("UL tx", "Time", "UL tx");
		dlRetxSeries = new TimeSeries("DL retx", "Time", "DL retx");
		ulRetxSeries = new TimeSeries("UL retx", "Time", "UL retx");
		dlErrorsSeries = new TimeSeries("DL errors", "Time", "DL errors");
		blerSeries = new TimeSeries("BLER %", "Time", "BLER %");
		
		// This add order gives indices 0 to 5, the same as the table rows, and the colour lookup,
		// tooltip loop and legend toggle all rely on it.
		seriesCollection.addSeries(dlRxSeries);
		seriesCollection.addSeries(ulTxSeries);
		seriesCollection.addSeries(dlRetxSeries);
		seriesCollection.addSeries(ulRetxSeries);
		seriesCollection.addSeries(dlErrorsSeries);
		seriesCollection.addSeries(blerSeries);
		
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);
		XYPlot plot = new XYPlot(seriesCollection, timeAxis, valueAxis, renderer);
		JFreeChart chart = new JFreeChart("", new Font("SansSerif", Font.BOLD, 16), plot, true);
        
        ChartStyle.styleChart(chart);
        ChartStyle.styleDateAxis(timeAxis);
        ChartStyle.styleValueAxis((ValueAxis) valueAxis);
        ChartStyle.stylePlot(plot);
        ChartStyle.styleNumberAxis(valueAxis);
        ChartStyle.styleRenderer(renderer);

        final ChartPanel panel = new ChartPanel(chart);
        panel.setDisplayToolTips(true);
		chartPanel.setLayout(new BorderLayout());
		chartPanel.add(panel, BorderLayout.CENTER);
		chartPanel.setBorder(null);
		
		// Fix the legend to the current set of legend items
		LegendTitle legend = chart.getLegend();
		legend.setPosition(RectangleEdge.BOTTOM);
		XYPlot xyPlot = chart.getXYPlot();
		LegendItemCollection legendEntries = xyPlot.getLegendItems();
		// The legend items are captured once, so a series hidden by a legend click keeps its entry
		// and can be clicked back on.
		xyPlot.setFixedLegendItems(legendEntries);

		panel.addChartMouseListener(new ChartMouseListener() {
			@Override
			public void chartMouseClicked(ChartMouseEvent event) {
				ChartEntity entity = event.getEntity();
				// Only clicks on legend entries react; clicks on data points or empty plot area do
				// nothing.
				if (event.getEntity() instanceof LegendItemEntity)
				{
					LegendItemEntity item = (LegendItemEntity)entity;
					XYDataset data = (XYDataset)item.getDataset();
					// The dataset index equals the renderer's series index because the plot has a
					// single dataset and renderer.
					int index = data.indexOf(item.getSeriesKey());
					XYPlot xyPlot = (XYPlot)event.getChart().getPlot();
					XYItemRenderer renderer = xyPlot.getRenderer();
					// Hide or show the clicked series/line depending on the current
					// state of the series visibility (!visible)
					renderer.setSeriesVisible(index, !renderer.isSeriesVisible(index), true);
				}
			}
			@Override
			public void chartMouseMoved(ChartMouseEvent event) {
				ChartStyle.handleMouseMoved(event.getEntity(), tableModel);
			}
		});
		
		XYPlot plot2 = (XYPlot) chart.getPlot();
		XYItemRenderer rendererExt = plot2.getRenderer();
		// Colours are looked up by series key once, after the ChartStyle calls, and captured by
		// the cell renderer below.
		Color dlRxColor = (Color)rendererExt.getSeriesPaint(seriesCollection.indexOf("DL rx"));
		Color ulTxColor = (Color)rendererExt.getSeriesPaint(seriesCollection.indexOf("UL tx"));
		Color dlRetxColor = (Color)rendererExt.getSeriesPaint(seriesCollection.indexOf("DL retx"));
		Color ulRetxColor = (Color)rendererExt.getSeriesPaint(seriesCollection.indexOf("UL retx"));
		Color dlErrorsColor = (Color)rendererExt.getSeriesPaint(seriesCollection.indexOf("DL errors"));
		Color blerColor = (Color)rendererExt.getSeriesPaint(seriesCollection.indexOf("BLER %"));

		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, isSelected,
						hasFocus, row, column);
				// Only the value column is coloured: rows 0 to 2 get white text and rows 3 to 5
				// black. Every other branch restores the table defaults because the same renderer
				// component is reused for every cell.
				if (column == 1) {
					if (row == 0) { 
						c.setBackground(dlRxColor); 
						c.setForeground(Color.WHITE);
					}
					else if (row == 1) { 
						c.setBackground(ulTxColor); 
						c.setForeground(Color.WHITE);
					}
					else if (row == 2) { 
						c.setBackground(dlRetxColor); 
						c.setForeground(Color.WHITE);
					}
					else if (row == 3) { 
						c.setBackground(ulRetxColor); 
						c.setForeground(Color.BLACK);
					}
					else if (row == 4) { 
						c.setBackground(dlErrorsColor); 
						c.setForeground(Color.BLACK);
					}
					else if (row == 5) { 
						c.setBackground(blerColor); 
						c.setForeground(Color.BLACK);
					}
					else { 
						c.setBackground(table.getBackground()); 
						c.setForeground(table.getForeground());
					}
				}
				else 
				{ 
					c.setBackground(table.getBackground()); 
					c.setForeground(table.getForeground());
				}

				return c;
			}
		});

		// Assign the tool-tip generator to all series
		XYPlot plot3 = (XYPlot) chart.getPlot();
		XYItemRenderer renderer3 = plot3.getRenderer();

		// Tooltips show series key, x as time of day and y as a number; they are set per index, so
		// they remain valid after reset because reset keeps the count and order.
		for(int i = 0; i < seriesCollection.getSeriesCount(); i++)
		{
			renderer3.setSeriesToolTipGenerator(i,new StandardXYToolTipGenerator("{0}: ({1}, {2})", DateFormat.getTimeInstance(), NumberFormat.getNumberInstance()));
		}
	}
	
	/**
	 * Removes all six series and adds fresh empty ones in the same order, so index-based colours,
	 * tooltips, visibility flags and the fixed legend still line up; then reloads the table from
	 * tableData.
	 */
	public void reset()
	{
        seriesCollection.removeSeries(dlRxSeries);
        seriesCollection.removeSeries(ulTxSeries);
        seriesCollection.removeSeries(dlRetxSeries);
        seriesCollection.removeSeries(ulRetxSeries);
        seriesCollection.removeSeries(dlErrorsSeries);
        seriesCollection.removeSeries(blerSeries);
        
		dlRxSeries = new TimeSeries("DL rx", "Time", "DL rx");
		ulTxSeries = new TimeSeries("UL tx", "Time", "UL tx");
		dlRetxSeries = new TimeSeries("DL retx", "Time", "DL retx");
		ulRetxSeries = new TimeSeries("UL retx", "Time", "UL retx");
		dlErrorsSeries = new TimeSeries("DL errors", "Time", "DL errors");
		blerSeries = new TimeSeries("BLER %", "Time", "BLER %");
		
		seriesCollection.addSeries(dlRxSeries);
		seriesCollection.addSeries(ulTxSeries);
		seriesCollection.addSeries(dlRetxSeries);
		seriesCollection.addSeries(ulRetxSeries);
		seriesCollection.addSeries(dlErrorsSeries);
		seriesCollection.addSeries(blerSeries);
		
		// Restore the initial table values
		tableModel.setDataVector(tableData, columnNames);
	}
	
	/**
	 * Walks every entry in response.stats, looking up the UE by ueId as a string key; entries
	 * without that UE or without packet data are skipped. A null response, or one with no matching
	 * entries, changes nothing.
	 */
	public void update(final StatsUeResponse response, int ueId)
	{
		if (response == null) {
			return;
		}

		for (int i = 0; i < response.stats.size(); i++) {
			StatsUe  statsUe = response.stats.get(i);
			StatsUeData sinfo = statsUe.ue_list.get(String.valueOf(ueId));
			
			// Skip entries without data for this UE
			if (sinfo == null) {
				continue;
			}
			
			if (sinfo.packets == null)
			{
				continue;
			}
			
			// timeStamp is taken as epoch milliseconds; addOrUpdate replaces an existing point
			// that has the same millisecond instead of adding a second one.
			Date date = new Date(statsUe.timeStamp);
			Millisecond timePeriod = new Millisecond(date);
			dlRxSeries.addOrUpdate(timePeriod, sinfo.packets.dl_rx_count);
			ulTxSeries.addOrUpdate(timePeriod, sinfo.packets.ul_tx_count);
			dlRetxSeries.addOrUpdate(timePeriod, sinfo.packets.dl_retx_count);
			ulRetxSeries.addOrUpdate(timePeriod, sinfo.packets.ul_retx_count);
			dlErrorsSeries.addOrUpdate(timePeriod, sinfo.packets.dl_err_count);

			// BLER in percent, rounded to two decimals
			Double bler = Double.valueOf(0);
			// BLER is errors over all downlink transmissions, including retransmissions; when both
			// counts are zero, the guard keeps BLER at 0 instead of dividing by zero.
			if (sinfo.packets.dl_rx_count+sinfo.packets.dl_retx_count != 0) {
				// The cast makes this a floating-point division even when the counts are integers.
				// For example, 3 errors with 200 rx and 25 retx gives 3/225 = 0.01333.
				double ratio = (double)(sinfo.packets.dl_err_count)/(sinfo.packets.dl_rx_count+sinfo.packets.dl_retx_count);
				bler = ratio*100;
				// Rounds by formatting and parsing again, so 1.3333 becomes "1.33" and then 1.33.
				// Locale.ROOT forces a '.' decimal separator, which parseDouble needs; a comma
				// locale would make it throw.
				bler = Double.parseDouble(String.format(Locale.ROOT, "%.2f", bler));
			}
			blerSeries.addOrUpdate(timePeriod, bler);
			
			// The table is overwritten for each kept entry, so it ends up showing the last one in
			// list order, with BLER in row 5.
			tableModel.setValueAt(sinfo.packets.dl_rx_count, 0, 1);
			tableModel.setValueAt(sinfo.packets.ul_tx_count, 1, 1);
			tableModel.setValueAt(sinfo.packets.dl_retx_count, 2, 1);
			tableModel.setValueAt(sinfo.packets.ul_retx_count, 3, 1);
			tableModel.setValueAt(sinfo.packets.dl_err_count, 4, 1);
			tableModel.setValueAt(bler, 5, 1);
		}
	}

	/**
	 * Sets the maximum item age of all series.
	 */
	final void setMaxItemAge(long age)
	{
		// Acts on the six series objects held at call time; each one then drops points older than
		// the given age, measured in that series' own time periods.
		dlRxSeries.setMaximumItemAge(age);
		ulTxSeries.setMaximumItemAge(age);
		dlRetxSeries.setMaximumItemAge(age);
		ulRetxSeries.setMaximumItemAge(age);
		dlErrorsSeries.setMaximumItemAge(age);
		blerSeries.setMaximumItemAge(age);
	}
}
