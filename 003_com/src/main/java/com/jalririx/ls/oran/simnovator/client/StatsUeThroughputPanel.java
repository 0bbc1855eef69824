/*
 * Shows one UE's downlink and uplink bitrate in two ways, side by side in a split pane: a two-row
 * table of current values and a time chart. buildUi wires the table model, the two TimeSeries and
 * the chart once. After that, update feeds each matching stats sample into both series and
 * overwrites the table's value column, and reset swaps in empty series and restores the zero rows.
 * The series order (DL first, UL second) is shared by the chart, the table rows, the legend and
 * the cell renderer's colouring, so all of them must change together.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.StatsUe;
import com.jalririx.ls.oran.simnovator.info.StatsUeData;
import com.jalririx.ls.oran.simnovator.info.StatsUeResponse;
import com.minobex.sp.client.widgets.ChartUtil;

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
public class StatsUeThroughputPanel extends JPanel {

	private final JLabel currentValuesLabel = new JLabel("Current Values", JLabel.CENTER);

	private final JPanel tablePanel = new JPanel();
	private final JPanel chartContainer = new JPanel();
	private JTable table;  // throughput table
	private DefaultTableModel tableModel;
	/**
	 * Both column names are empty because the table header is hidden in buildUi.
	 */
	private String[] columnNames = {"", ""};
	/**
	 * Row 0 is DL and row 1 is UL; update writes column 1 of these rows, and reset reloads the
	 * model from this array. The model keeps its own copy, so setValueAt never changes the array
	 * and a reset gets zeros back.
	 */
	private Object[][] rowData = {
			{"DL Bitrate (Mbps)", "0"},
			{"UL Bitrate (Mbps)", "0"}
	};

	/**
	 * Series indexes in this collection follow the order of addSeries, which the colour lookup and
	 * the legend toggle rely on.
	 */
	private TimeSeriesCollection seriesCollection = new TimeSeriesCollection();
	private DateAxis timeAxis = new DateAxis();
	private NumberAxis valueAxis = new NumberAxis();
	/**
	 * buildUi assigns both series and reset replaces them, so code must not hold on to an earlier
	 * series object.
	 */
	private TimeSeries dlSeries;
	private TimeSeries ulSeries;


	/**
	 * Construct StatsUeThroughputPanel
	 */
	@SuppressWarnings("serial")
	public StatsUeThroughputPanel() {
		// Any exception from buildUi is printed and swallowed, which can leave a partly built
		// panel.
		try {
			buildUi();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Build UI
	 */
	private void buildUi() throws Exception {
		setPreferredSize(new Dimension(880, 800));
		setBorder(null);
		this.setLayout(new BorderLayout()); // Main layout(Main panel)

		// split pane is for adjustment of left and right panels
		JSplitPane split;
		// The table panel sits on the left and the chart on the right; the divider starts 200 px
		// from the left and can be collapsed with one click.
		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.tablePanel, this.chartContainer);
		this.add(split, BorderLayout.CENTER);
		split.setDividerLocation(200);
		split.setOneTouchExpandable(true);


		// Create table
		tableModel = new DefaultTableModel(rowData, columnNames) {
			@Override
			public boolean isCellEditable(final int row, final int column) {
				// Values are read-only for the user and change only through update and reset.
				return false;
			}
		};
		table = new JTable(tableModel);

		// Remove table header and disable reordering
		table.getTableHeader().setVisible(false);
		table.getTableHeader().setReorderingAllowed(false);
		
		// Column 0 (labels) is kept at least 40 px wide, and the value column prefers 20 px.
		TableColumnModel tcm = table.getTableHeader().getColumnModel();
		tcm.getColumn(0).setPreferredWidth(40);
		tcm.getColumn(0).setMinWidth(40);
		tcm.getColumn(1).setPreferredWidth(20);
		
		
		JScrollPane tableContainer = new JScrollPane(table);
		this.tablePanel.setLayout(new BorderLayout()); // container current values
		this.tablePanel.add(tableContainer, BorderLayout.CENTER);
		this.tablePanel.setBorder(null);
		this.tablePanel.add(currentValuesLabel, BorderLayout.NORTH);
		

		// Add data series
		dlSeries = new TimeSeries("DL Bitrate (Mbps)", "Time", "Bitrate");
		ulSeries = new TimeSeries("UL Bitrate (Mbps)", "Time", "Bitrate");
		seriesCollection.addSeries(dlSeries);
		seriesCollection.addSeries(ulSeries);

		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);

		// Create chart
		XYPlot plot = new XYPlot(seriesCollection, timeAxis, valueAxis, renderer);
		// The legend flag must be true because chart.getLegend() is used below and would otherwise
		// return null.
		JFreeChart chart = new JFreeChart("", new Font("SansSerif", Font.BOLD, 16), plot, true); // Chart title

		// Apply styling
		ChartUtil.applyStyle(chart);
		ChartUtil.applyStyle(timeAxis);
		ChartUtil.applyStyle((ValueAxis) valueAxis);
		ChartUtil.applyStyle(plot);
		ChartUtil.applyStyle(valueAxis);
		ChartUtil.applyStyle(renderer);

		// Enable tooltips
		ChartPanel cp = new ChartPanel(chart);
		cp.setDisplayToolTips(true);


		chartContainer.setLayout(new BorderLayout());
		chartContainer.add(cp, BorderLayout.CENTER);
		chartContainer.setBorder(null);


		// Get and style legend
		LegendTitle legend = chart.getLegend();
		legend.setPosition(RectangleEdge.BOTTOM);
		
		
		// Make legend interactive - click to show/hide series
		XYPlot xyPlot = (XYPlot) chart.getPlot();
		LegendItemCollection legendItems = xyPlot.getLegendItems();
		// Freezes the legend entries as they are now, so a series hidden by a click keeps its
		// entry and can be clicked back on.
		xyPlot.setFixedLegendItems(legendItems);
		// Add mouse listener for legend interaction
		cp.addChartMouseListener(new ChartMouseListener() {
			@Override
			public void chartMouseClicked(ChartMouseEvent event) {
				ChartEntity entity = event.getEntity();

				// Only clicks on a legend entry act; clicks on the plot area are ignored.
				if (event.getEntity() instanceof LegendItemEntity) {
					LegendItemEntity lie = (LegendItemEntity) entity;

					// Get the dataset from the legend item
					XYDataset dataset = (XYDataset) lie.getDataset();

					Comparable<?> seriesKey = lie.getSeriesKey();

					// Find the series index
					int seriesIndex = dataset.indexOf(seriesKey);

					// Get the plot
					XYPlot plot = (XYPlot) event.getChart().getPlot();

					// Get renderer
					XYItemRenderer renderer = plot.getRenderer();

					// Toggle visibility
					boolean currentVisible = renderer.isSeriesVisible(seriesIndex);
					// Flips the series between shown and hidden; the true flag makes the chart
					// redraw at once.
					renderer.setSeriesVisible(seriesIndex, !currentVisible, true);
				}
			}

			@Override
			public void chartMouseMoved(ChartMouseEvent event) {
				// Handle hovering over series points
				ChartEntity entity = event.getEntity();
				// The hovered entity and the table model are handed to ChartUtil, which may write
				// hovered values into the table.
				ChartUtil.updateHoverValues(entity, tableModel);
			}
		});

		
		// Reads each series' paint so that the table's value cells use the same colour as the
		// chart lines, with white text.
		Color seriesPaintDL = (Color) renderer.getSeriesPaint(seriesCollection.indexOf("DL Bitrate (Mbps)"));
		Color seriesPaintUL = (Color) renderer.getSeriesPaint(seriesCollection.indexOf("UL Bitrate (Mbps)"));

		
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, 
                    boolean isSelected, boolean hasFocus, int row, int column) {
                
                Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // Only column 1 of rows 0 and 1 is coloured; every other cell is reset to the
                // table's own colours, because Swing reuses this one renderer component for all
                // cells.
                if (column == 1) {
                    if (row == 0) {
                        // DL series color
                        c.setBackground(seriesPaintDL);
                        c.setForeground(Color.WHITE);
                    } else if (row == 1) {
                        // UL series color
                        c.setBackground(seriesPaintUL);
                        c.setForeground(Color.WHITE);
                    } else {
                        c.setBackground(table.getBackground());
                        c.setForeground(table.getForeground());
                    }
                } else {
                    // Default for other columns
                    c.setBackground(table.getBackground());
                    c.setForeground(table.getForeground());
                }
                
                return c;
            }
        });
	

		// Set enhanced tooltip generator
		XYItemRenderer itemRenderer = ((XYPlot) chart.getPlot()).getRenderer();
		// Sets the same tooltip format on every series: series name, time in the default locale's
		// time format, and the value in its number format.
		for (int i = 0; i < seriesCollection.getSeriesCount(); i++) {
			itemRenderer.setSeriesToolTipGenerator(i, new StandardXYToolTipGenerator(
					"{0}: ({1}, {2})",  // Series name, X value, Y value
					DateFormat.getTimeInstance(),  // Format for X values (times)
					NumberFormat.getNumberInstance()  // Format for Y values (numbers)
					));
		}

	}


	/**
	 * Reset data series and UI components
	 */
	public void reset() {
		// Swaps out the old series for empty ones; adding them back in the same order keeps DL at
		// index 0 and UL at index 1.
		seriesCollection.removeSeries(dlSeries);
		seriesCollection.removeSeries(ulSeries);
		// Add data series
		dlSeries = new TimeSeries("DL Bitrate (Mbps)", "Time", "Bitrate");
		ulSeries = new TimeSeries("UL Bitrate (Mbps)", "Time", "Bitrate");
		seriesCollection.addSeries(dlSeries);
		seriesCollection.addSeries(ulSeries);
		// Reloads the model from rowData, so both value cells read "0" again.
		tableModel.setDataVector(rowData, columnNames);
	}


	/**
	 * Update statistics with latest data
	 */
	public void update(final StatsUeResponse data, int selectedUe) {

		// A null response is ignored, and the chart and table keep their last values.
		if(data != null) {
			
			for(int x=0;x<data.stats.size();x++) {

				StatsUe stats=data.stats.get(x);

				// The UE list is keyed by the UE number as a string, so UE 3 is looked up as "3";
				// samples without that UE or without throughput are skipped.
				StatsUeData ueData = stats.ue_list.get(String.valueOf(selectedUe));

				if(ueData != null && ueData.throughput !=null ) { 
				
					Millisecond time = new Millisecond(new Date(stats.timeStamp));

					// Converts bits per second to Mbps, so a dl_bitrate of 12,345,678 gives
					// 12.345678.
					double dl = ueData.throughput.dl_bitrate.longValue() /1e6;
					double ul = ueData.throughput.ul_bitrate.longValue() /1e6;

					// Locale.ROOT makes '.' the decimal separator, so Double.parseDouble can read
					// the text back; 12.345678 formats to "12.3" and parses to 12.3.
					DecimalFormat decimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT)); // 1 digit after decimal point
					decimalFormat.setMaximumFractionDigits(1);

					// addOrUpdate replaces the point if a sample with the same millisecond already
					// exists, rather than adding a duplicate.
					dlSeries.addOrUpdate(time, Double.parseDouble(decimalFormat.format(dl)));
					ulSeries.addOrUpdate(time, Double.parseDouble(decimalFormat.format(ul)));
					// The table ends up showing the last matching sample in the response, because
					// each pass overwrites these cells.
					tableModel.setValueAt(Double.parseDouble(decimalFormat.format(dl)), 0, 1);
					tableModel.setValueAt(Double.parseDouble(decimalFormat.format(ul)), 1, 1);
				}
				
			}

		}
	}
	
	/**
	 * The series use Millisecond periods, so the age is in milliseconds: 60000 keeps only points
	 * within 60 s of the newest one, and older points are dropped as new ones arrive.
	 */
	final void setMaxItemAge(long newWindowMS) {
        this.dlSeries.setMaximumItemAge(newWindowMS);
        this.ulSeries.setMaximumItemAge(newWindowMS);
    }
	

} // End of StatsUeThroughputPanel
