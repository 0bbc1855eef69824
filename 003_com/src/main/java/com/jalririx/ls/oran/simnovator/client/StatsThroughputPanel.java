/*
 * Shows per-cell downlink and uplink throughput in megabits per second as a two-row table of
 * latest values beside a time-series line chart. The renderer, plot, chart and chart panel are
 * built as fields. A second constructor can show a caller's chart instead, pointing its plot at
 * this panel's dataset. initialize adds the series, styles the chart, and links the table and
 * chart through shared series colors and mouse handling. statsUpdate converts each matching sample
 * to rounded megabits and writes it to both views, reset restores empty series and zero rows, and
 * setMaxItemAge limits retained history.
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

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
public class StatsThroughputPanel extends JPanel
{
	private final JLabel currentValuesLabel = new JLabel("Current Values", JLabel.CENTER);

	private final JPanel tablePanel = new JPanel();
	private final JPanel chartContainer = new JPanel();
	private JTable	   table;
	private DefaultTableModel tableModel;

	private String[] columnNames = new String[] {"", ""};
	/**
	 * Row 0 is downlink and row 1 uplink, in the same order as the series indexes that the cell
	 * renderer uses for colors.
	 */
	private Object[][] tableData = new Object[][] { { "DL Bitrate (Mbps)", "0" }, { "UL Bitrate (Mbps)", "0" } };

	private TimeSeriesCollection dataset = new TimeSeriesCollection();
	private DateAxis domainAxis = new DateAxis();
	private NumberAxis	rangeAxis = new NumberAxis();

	private TimeSeries dlSeries;
	private TimeSeries ulSeries;

	/**
	 * These are built at field initialization, before either constructor body runs, around the
	 * still-empty dataset; initialize adds the series later. The ChartHelper styling in initialize
	 * is applied to this renderer and plot.
	 */
	final XYItemRenderer renderer = new XYLineAndShapeRenderer(true, true);
	private XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, renderer);
	private JFreeChart chart = new JFreeChart("", new Font("SansSerif", Font.BOLD, 16), plot, true);
	private ChartPanel chartPanel = new ChartPanel(chart);

	public StatsThroughputPanel()
	{
		try {
			initialize();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the given chart in place of the panel's own; it charts the panel's series.
	 */
	public StatsThroughputPanel(JFreeChart chartIn)
	{
		// chartIn replaces the chart made by the field initializers, and its plot gets this
		// panel's dataset before initialize adds series to it. From here on, chart.getPlot() in
		// initialize returns chartIn's plot, while the plot and renderer fields still refer to the
		// panel's own objects.
		this.chart = chartIn;
		chartIn.getXYPlot().setDataset(dataset);
		chartPanel.setChart(chartIn);
		try {
			initialize();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void reset()
	{
		// Removing and re-adding series with the same keys in the same order keeps DL at index 0
		// and UL at index 1. Per-index paints, visibility and tooltips therefore still match.
		dataset.removeSeries(dlSeries);
		dataset.removeSeries(ulSeries);

		dlSeries = new TimeSeries("DL Bitrate (Mbps)", "Time", "Bitrate");
		ulSeries = new TimeSeries("UL Bitrate (Mbps)", "Time", "Bitrate");

		dataset.addSeries(dlSeries);
		dataset.addSeries(ulSeries);

		// The model works on its own copy of the rows, so this restores the labels and the "0"
		// values.
		tableModel.setDataVector(tableData, columnNames);
	}

	private void initialize() throws Exception 
	{
		this.setPreferredSize(new Dimension(880, 800));
		this.setBorder(null);
		this.setLayout(new BorderLayout());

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
		// The label column gets a minimum width of 40 pixels so the bitrate names stay readable
		// when the split pane is narrowed.
		columnModel.getColumn(0).setPreferredWidth(40);
		columnModel.getColumn(0).setMinWidth(40);
		columnModel.getColumn(1).setPreferredWidth(20);

		JScrollPane scrollPane = new JScrollPane(table);

		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(scrollPane, BorderLayout.CENTER);
		tablePanel.setBorder(null);

		tablePanel.add(currentValuesLabel, BorderLayout.NORTH);

		// chart setup
		dlSeries = new TimeSeries("DL Bitrate (Mbps)", "Time", "Bitrate");
		ulSeries = new TimeSeries("UL Bitrate (Mbps)", "Time", "Bitrate");

		// The order here fixes the series indexes that the table colors and tooltip generators
		// depend on.
		dataset.addSeries(dlSeries);
		dataset.addSeries(ulSeries);

		chart.setBackgroundPaint(Color.white);

		ChartHelper.styleChart(chart);
		ChartHelper.styleDateAxis(domainAxis);
		ChartHelper.styleValueAxis((ValueAxis) rangeAxis);
		ChartHelper.stylePlot(plot);
		ChartHelper.styleNumberAxis(rangeAxis);
		ChartHelper.styleRenderer(renderer);

		chartPanel.setDisplayToolTips(true);

		chartContainer.setLayout(new BorderLayout());
		chartContainer.add(chartPanel, BorderLayout.CENTER);
		chartContainer.setBorder(null);

	    LegendTitle lt = chart.getLegend();
	    lt.setPosition(RectangleEdge.BOTTOM);

		// When the second constructor is used, this is chartIn's plot. Fixing its legend items
		// keeps both entries visible after a click hides a series.
		XYPlot xyPlot = (XYPlot)chart.getPlot();
		LegendItemCollection fixedItems = xyPlot.getLegendItems();
		xyPlot.setFixedLegendItems(fixedItems);

		chartPanel.addChartMouseListener(new ChartMouseListener()
		{
			public void chartMouseClicked(ChartMouseEvent event)
			{
				ChartEntity entity = event.getEntity();
				// Only clicks on a legend entry act. The entry's series key gives the index whose
				// visibility is flipped, and the renderer notifies the chart to repaint.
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
				// The hovered entity, possibly null, is handed over with the table model.
				ChartHelper.highlightEntity(entity, tableModel);
			}
		});

		// Paints are read once here and frozen in final locals for the cell renderer, so later
		// paint changes do not reach the table.
		XYItemRenderer renderer1 = ((XYPlot)chart.getPlot()).getRenderer();
		final Color dlPaint = (Color)renderer1.getSeriesPaint(dataset.indexOf("DL Bitrate (Mbps)"));
		final Color ulPaint = (Color)renderer1.getSeriesPaint(dataset.indexOf("UL Bitrate (Mbps)"));

		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
			{
				Component component = super.getTableCellRendererComponent
					(table, value, isSelected, hasFocus, row, column);
				// Both colors are set in every branch because the one renderer component is reused
				// for each cell; otherwise series colors would leak into other cells.
				if (column == 1) {
					if (row == 0) {
						component.setBackground(dlPaint);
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
        // Each series gets a tooltip of series key, time of day and value, assigned by index.
        for (int i = 0; i < dataset.getSeriesCount(); i++)
        {
            rend2.setSeriesToolTipGenerator(i, new StandardXYToolTipGenerator(
                "{0}: ({1}, {2})", DateFormat.getTimeInstance(), NumberFormat.getNumberInstance()));
        }
	}

	public void statsUpdate(StatsGlobalResponse response, int cellId)
	{
		if (response == null) {
			return;
		}

		// Entries are applied in list order, so the table ends up showing the last usable one.
		for (int i=0; i < response.stats.size(); i++)
		{
			StatsGlobal sg = response.stats.get(i);
			Long timestamp = sg.timeStamp;
			StatsGlobalCell cell = sg.cells.get(String.valueOf(cellId));

			// The cell is found by its id as text. Entries without it or without throughput data
			// are skipped.
			if (cell == null || cell.throughput == null) {
				continue;
			}
			Millisecond m = new Millisecond(new Date(timestamp.longValue()));

			// The raw rate is divided by 1,000,000 to match the Mbps label. For example,
			// 12,345,678 becomes 12.345678, formats as "12.3" and parses back to 12.3.
			double dlBitrate = cell.throughput.dl_bitrate.longValue() / 1000000.0;
			double ulBitrate = cell.throughput.ul_bitrate.longValue() / 1000000.0;

			// The root locale keeps '.' as the decimal separator. Double.parseDouble needs it, and
			// a comma from another locale would make the parse fail.
			DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));    
			df.setMaximumFractionDigits(1);

			// Chart and table get the same rounded value. addOrUpdate overwrites an existing point
			// at the same millisecond.
			dlSeries.addOrUpdate(m, Double.parseDouble(df.format(dlBitrate)));
			ulSeries.addOrUpdate(m, Double.parseDouble(df.format(ulBitrate)));

			tableModel.setValueAt(Double.parseDouble(df.format(dlBitrate)), 0, 1);
			tableModel.setValueAt(Double.parseDouble(df.format(ulBitrate)), 1, 1);
		}
	}

    /**
     * The age is in milliseconds, because the series use Millisecond periods, and is measured back
     * from the newest point. Series created later by reset do not carry it.
     */
    final void setMaxItemAge(long ageMs) 
    {
        dlSeries.setMaximumItemAge(ageMs);
        ulSeries.setMaximumItemAge(ageMs);
    }
}
