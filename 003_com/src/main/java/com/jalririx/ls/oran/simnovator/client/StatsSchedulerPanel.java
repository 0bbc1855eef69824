/*
 * Shows per-cell scheduler statistics, the average number of downlink and uplink users per TTI, as
 * a two-row table of latest values next to a time-series line chart. Construction builds both
 * views and links them. The table's value cells take the colors of the matching chart series.
 * Chart clicks on legend entries toggle series, and hovered chart entities go to ChartHelper
 * together with the table model. statsUpdate appends each matching sample to both series and
 * overwrites the table values, reset swaps in empty series and restores the zero rows, and
 * setMaxItemAge limits how much history the series keep.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.StatsGlobal;
import com.jalririx.ls.oran.simnovator.info.StatsGlobalCell;
import com.jalririx.ls.oran.simnovator.info.StatsGlobalResponse;
import com.minobex.sp.client.widgets.ChartHelper;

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
public class StatsSchedulerPanel extends JPanel
{
	private final JLabel currentValuesLabel = new JLabel("Current Values", JLabel.CENTER);

	private final JPanel tablePanel = new JPanel();
	private final JPanel chartContainer = new JPanel();
	private JTable	   table;
	private DefaultTableModel tableModel;

	/**
	 * The header is hidden, so the column names are blank. Row 0 holds the downlink value and row
	 * 1 the uplink value, matching series indexes 0 and 1, which the cell renderer and statsUpdate
	 * rely on.
	 */
	private String[] columnNames = new String[] {"", ""};
	private Object[][] tableData = new Object[][] { { "DL Avg Users/ TTI", "0" },
													{ "UL Avg Users/ TTI", "0" } };

	private TimeSeriesCollection dataset = new TimeSeriesCollection();
	private DateAxis domainAxis = new DateAxis();
	private NumberAxis	rangeAxis = new NumberAxis();

	private TimeSeries dlSeries;
	private TimeSeries ulSeries;

	/**
	* Construct the panel
	*/
	public StatsSchedulerPanel()
	{
		// Any failure during setup is printed and swallowed, so construction still succeeds with a
		// partly built panel.
		try {
			initialize();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	private void initialize() throws Exception
	{
		this.setPreferredSize(new Dimension(880, 800));
		this.setBorder(null);
		this.setLayout(new BorderLayout());

		// Table on the left, chart on the right; the divider starts 200 pixels from the left edge.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tablePanel, chartContainer);
		this.add(splitPane, BorderLayout.CENTER);
		splitPane.setDividerLocation(200);
		splitPane.setOneTouchExpandable(true);
		// table setup
		tableModel = new DefaultTableModel(tableData, columnNames) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		table = new JTable(tableModel);
		table.getTableHeader().setVisible(false);
		table.getTableHeader().setReorderingAllowed(false);

		TableColumnModel columnModel = table.getTableHeader().getColumnModel();
        columnModel.getColumn(0).setMinWidth(20);
        columnModel.getColumn(1).setMinWidth(20);
        
		JScrollPane scrollPane = new JScrollPane(table);

		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(scrollPane, BorderLayout.CENTER);
		tablePanel.setBorder(null);

		tablePanel.add(currentValuesLabel, BorderLayout.NORTH);

		// chart setup
		dlSeries = new TimeSeries("DL Avg Users/ TTI", "Time", "DL Avg Users/ TTI");
		ulSeries = new TimeSeries("UL Avg Users/ TTI", "Time", "UL Avg Users/ TTI");

		// DL is added first, so it gets series index 0 and UL gets index 1. Renderer paints,
		// visibility flags and tooltip generators are all keyed by these indexes.
		dataset.addSeries(dlSeries);
		dataset.addSeries(ulSeries);

		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);

		XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, renderer);

		JFreeChart chart = new JFreeChart("", new Font("SansSerif", Font.BOLD, 16), plot, true);
		chart.setBackgroundPaint(Color.white);

		ChartHelper.styleChart(chart);
		ChartHelper.styleDateAxis(domainAxis);
		ChartHelper.styleValueAxis((ValueAxis) rangeAxis);
		ChartHelper.stylePlot(plot);
		ChartHelper.styleNumberAxis(rangeAxis);
		ChartHelper.styleRenderer(renderer);

		ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setDisplayToolTips(true);

		chartContainer.setLayout(new BorderLayout());
		chartContainer.add(chartPanel, BorderLayout.CENTER);
		chartContainer.setBorder(null);

	    LegendTitle lt = chart.getLegend();
	    lt.setPosition(RectangleEdge.BOTTOM);

		// Freezing the current legend items keeps both entries in the legend even after a click
		// hides their series, so a second click can show the series again.
		XYPlot xyPlot = (XYPlot)chart.getPlot();
		LegendItemCollection fixedItems = xyPlot.getLegendItems();
		xyPlot.setFixedLegendItems(fixedItems);

		chartPanel.addChartMouseListener(new ChartMouseListener()
		{
			public void chartMouseClicked(ChartMouseEvent event)
			{
				ChartEntity entity = event.getEntity();
				// Clicks anywhere other than a legend entry are ignored. For a legend entry, the
				// series index is found by its key in the entry's dataset, and its visibility is
				// flipped with notification so the chart redraws.
				if (entity instanceof LegendItemEntity)
				{
					LegendItemEntity legendIem = (LegendItemEntity) entity;
					XYDataset tmpDataset = (XYDataset)legendIem.getDataset();
					int index = tmpDataset.indexOf(legendIem.getSeriesKey());

					XYPlot plot = (XYPlot)event.getChart().getPlot();
					XYItemRenderer renderer = plot.getRenderer();
					renderer.setSeriesVisible(index, !renderer.isSeriesVisible(index), true);
				}
			}

			public void chartMouseMoved(ChartMouseEvent event)
			{
				ChartEntity entity = event.getEntity();
				// The entity may be null when nothing is under the pointer; it is passed on
				// unchanged.
				ChartHelper.highlightEntity(entity, tableModel);
			}
		});

		XYItemRenderer renderer1 = ((XYPlot)chart.getPlot()).getRenderer();
		// The colors are read once, after the ChartHelper styling, and captured by the cell
		// renderer below. Later paint changes on the chart do not reach the table.
		final Color seriesPaint = (Color)renderer1.getSeriesPaint(dataset.indexOf("DL Avg Users/ TTI"));
		final Color ulPaint = (Color)renderer1.getSeriesPaint(dataset.indexOf("UL Avg Users/ TTI"));

		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
			{
				Component component = super.getTableCellRendererComponent
					(table, value, isSelected, hasFocus, row, column);
				// Every branch sets both colors because one renderer component is reused for all
				// cells. Without the else branches, a label cell could keep the series color of
				// the last value cell painted.
				if (column == 1) {
					if (row == 0) {
						component.setBackground(seriesPaint);
						component.setForeground(Color.WHITE);
					} else if (row == 1) {
						component.setBackground(ulPaint);
						component.setForeground(Color.WHITE);
					} else {
						component.setBackground(table.getBackground());
						component.setForeground(table.getForeground());
					}
				} else {
					component.setBackground(table.getBackground());
					component.setForeground(table.getForeground());
				}
				return component;
			}
		});

        final XYItemRenderer rend2 = ((XYPlot)chart.getPlot()).getRenderer();
        // Tooltips show the series key, the x value as a time of day, and the y value, e.g.
        // "series name: (time, 2.5)". They are assigned per index, so they still apply to the
        // series that reset puts in place.
        for (int i = 0; i < dataset.getSeriesCount(); i++)
        {
            rend2.setSeriesToolTipGenerator(i, new StandardXYToolTipGenerator(
                "{0}: ({1}, {2})", DateFormat.getTimeInstance(), NumberFormat.getNumberInstance()));
        }
	}

	public void reset()
	{
		// The replacement series reuse the same keys and are re-added in the same order, so
		// indexes 0 and 1, and everything keyed by them, still line up.
		dataset.removeSeries(dlSeries);
		dataset.removeSeries(ulSeries);

		dlSeries = new TimeSeries("DL Avg Users/ TTI", "Time", "DL Avg Users/ TTI");
		ulSeries = new TimeSeries("UL Avg Users/ TTI", "Time", "UL Avg Users/ TTI");

		dataset.addSeries(dlSeries);
		dataset.addSeries(ulSeries);

		// The model keeps its own copy of the rows, so tableData still holds the initial zeros
		// after statsUpdate has changed the displayed values.
		tableModel.setDataVector(tableData, columnNames);

	}

	public void statsUpdate(StatsGlobalResponse response, int cellId)
	{
		if (response == null) {
			return;
		}

		// Entries are processed in list order, and the table ends up showing the values of the
		// last usable entry.
		for (int i=0; i < response.stats.size(); i++)
		{
			StatsGlobal sg = response.stats.get(i);
			// The cell is looked up by the id as text, e.g. 3 becomes "3". Entries without that
			// cell or without schedule data are skipped and change nothing.
			StatsGlobalCell cell = sg.cells.get(String.valueOf(cellId));
			if (cell == null || cell.schedule == null) {
				continue;
			}
			Millisecond m = new Millisecond(new Date(sg.timeStamp.longValue()));
			// addOrUpdate replaces the value for a millisecond that is already present instead of
			// adding a second point.
			dlSeries.addOrUpdate(m, cell.schedule.dl_sched_users_avg);
			ulSeries.addOrUpdate(m, cell.schedule.ul_sched_users_avg);

			tableModel.setValueAt(cell.schedule.dl_sched_users_avg, 0, 1);
			tableModel.setValueAt(cell.schedule.ul_sched_users_avg, 1, 1);
		}
	}

	/**
	 * The age is counted in milliseconds because the series hold Millisecond periods, and points
	 * older than that, measured from the newest point, are dropped. It is set on the current
	 * series objects only; series created later by reset start without it.
	 */
	final void setMaxItemAge(long maxAge)
	{
		dlSeries.setMaximumItemAge(maxAge);
		ulSeries.setMaximumItemAge(maxAge);
	}
}
