/*
 * Shows one UE's downlink and uplink MCS in two ways: a two-row table of the latest values and a
 * time-series line chart beside it. The constructor runs initLayout, which builds a split pane, a
 * read-only table and a chart over one shared TimeSeriesCollection, and colours each value cell
 * with its series' line colour. update feeds timestamped samples for a given UE id into both
 * series and overwrites the table cells. reset swaps in empty series and reloads the initial table
 * values. The order of series in seriesCollection fixes the indices used for colours, tooltips and
 * legend toggling.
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
public class StatsUeMcsPanel extends JPanel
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
	 * Starting table contents: row 0 is DL and row 1 is UL, matching the rows update writes and
	 * the cell renderer colours; reset reloads this array.
	 */
	private Object[][] tableData = {
			{ "MCS DL", "0" },
			{ "MCS UL", "0" }
	};
	/**
	 * The one dataset behind the plot; series index 0 is DL and 1 is UL, by the order they are
	 * added.
	 */
	private TimeSeriesCollection seriesCollection = new TimeSeriesCollection();
	private DateAxis timeAxis = new DateAxis();
	private NumberAxis valueAxis = new NumberAxis();
	/**
	 * Reassigned by reset; update always writes to whichever instances are current.
	 */
	private TimeSeries dlMcsSeries;
	private TimeSeries ulMcsSeries;

	public StatsUeMcsPanel()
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

		// Adding DL before UL gives them indices 0 and 1, which the colour lookup, tooltip loop
		// and legend toggle all depend on.
		dlMcsSeries = new TimeSeries("MCS DL", "Time", "MCS DL");
		ulMcsSeries = new TimeSeries("MCS UL", "Time", "MCS UL");
		seriesCollection.addSeries(dlMcsSeries);
		seriesCollection.addSeries(ulMcsSeries);

		
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);
		XYPlot plot = new XYPlot(seriesCollection, timeAxis, valueAxis, renderer);
		JFreeChart chart = new JFreeChart("", new Font("SansSerif", Font.BOLD, 16), plot, true);
        chart.setBackgroundPaint(Color.white);
        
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
		// The legend items are captured once here, so a series hidden by a legend click keeps its
		// entry and can be clicked back on.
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
		// Colours are read once, after the ChartStyle calls, and captured by the cell renderer
		// below.
		Color dlMcsColor = (Color)rendererExt.getSeriesPaint(seriesCollection.indexOf("MCS DL"));
		Color ulMcsColor = (Color)rendererExt.getSeriesPaint(seriesCollection.indexOf("MCS UL"));

		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, isSelected,
						hasFocus, row, column);
				// Only the value column is coloured; every other branch restores the table
				// defaults because the same renderer component is reused for every cell.
				if (column == 1) {
					if (row == 0) { 
						c.setBackground(dlMcsColor); 
						c.setForeground(Color.WHITE);
					}
					else if (row == 1) { 
						c.setBackground(ulMcsColor); 
						c.setForeground(Color.WHITE);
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
		// they stay valid after reset because reset keeps the count and order.
		for(int i = 0; i < seriesCollection.getSeriesCount(); i++)
		{
			renderer3.setSeriesToolTipGenerator(i,new StandardXYToolTipGenerator("{0}: ({1}, {2})", DateFormat.getTimeInstance(), NumberFormat.getNumberInstance()));
		}
	}
	
	/**
	 * Removes both series and adds fresh empty ones in the same DL-then-UL order, so index-based
	 * colours, tooltips, visibility flags and the fixed legend still line up; then reloads the
	 * table from tableData.
	 */
	public void reset()
	{
        seriesCollection.removeSeries(dlMcsSeries);
        seriesCollection.removeSeries(ulMcsSeries);
        
		dlMcsSeries = new TimeSeries("MCS DL", "Time", "MCS DL");
		ulMcsSeries = new TimeSeries("MCS UL", "Time", "MCS UL");
		seriesCollection.addSeries(dlMcsSeries);
		seriesCollection.addSeries(ulMcsSeries);

		// Restore the initial table values
		tableModel.setDataVector(tableData, columnNames);
	}
	
	/**
	 * Walks every entry in response.stats, looking up the UE by ueId as a string key; entries
	 * without that UE or without MCS data are skipped. A null response, or one with no matching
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
			
			if (sinfo.mcs == null)
			{
				continue;
			}
			
			// timeStamp is taken as epoch milliseconds; addOrUpdate replaces an existing point
			// that has the same millisecond instead of adding a second one.
			Date date = new Date(statsUe.timeStamp);
			Millisecond timePeriod = new Millisecond(date);
			dlMcsSeries.addOrUpdate(timePeriod, sinfo.mcs.dl_mcs);
			ulMcsSeries.addOrUpdate(timePeriod, sinfo.mcs.ul_mcs);
			// The table is overwritten for each kept entry, so it ends up showing the last one in
			// list order.
			tableModel.setValueAt(sinfo.mcs.dl_mcs, 0, 1);
			tableModel.setValueAt(sinfo.mcs.ul_mcs, 1, 1);
		}
	}
}
