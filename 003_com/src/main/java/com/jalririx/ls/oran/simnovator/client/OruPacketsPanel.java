/*
 * Shows packet counters for a radio unit as a two-column table of current values beside a live
 * time-series chart with one line per counter. The constructor builds both views once. After that,
 * oruStatsUpdate feeds each sample into the seven series and into column 1 of the table. Table
 * rows, series order in seriesCollection and the colour branches of the table renderer all use the
 * same index order, from Rx Total at 0 to Corrupted at 6, so they must change together. reset
 * swaps in empty series and restores the table, and setMaxItemAge caps how much history each
 * current series keeps.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.RuList;
import com.jalririx.ls.oran.simnovator.info.RuStats;
import com.jalririx.ls.oran.simnovator.info.RuStatsResponse;
import com.minobex.sp.client.widgets.ChartSupport;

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
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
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
public class OruPacketsPanel extends JPanel {

    private final JLabel currentValuesLabel = new JLabel("Current Values", JLabel.CENTER);
    private final JPanel tablePanel = new JPanel();
    private final JPanel chartPanel = new JPanel();
    private JTable statsTable;
    private DefaultTableModel tableModel;
    /**
     * Both headers are blank because buildUi hides the table header; the labels live in column 0
     * instead.
     */
    private String[] columnNames =  { "", "" };
    /**
     * Each row holds a label in column 0 and a value in column 1, and reset reloads the table from
     * this array. Row n is coloured like series n, so keep this order in step with the series
     * added in buildUi.
     */
    private Object[][] tableData = {
            { "Rx Total",  		    "0" },
            { "Tx Total",           "0" },
            { "DL (Packets/Sec)",   "0" },
            { "UL (Packets/Sec)",   "0" },
            { "Dropped",  			"0" },
            { "Duplicate",  		"0" },
            { "Corrupted",  		"0" },
	};

    /**
     * Shared by the plot and by reset; a series' index here is its add order, which the renderer
     * uses for colour, visibility and tooltips.
     */
    private TimeSeriesCollection seriesCollection;
    private DateAxis timeAxis;
    private NumberAxis valueAxis;
    private TimeSeries rxTotalSeries;
    private TimeSeries txTotalSeries;
    private TimeSeries dlPacketsSeries;
    private TimeSeries ulPacketsSeries;
    private TimeSeries droppedSeries;
    private TimeSeries duplicateSeries;
    private TimeSeries corruptedSeries;

    /**
     * The collection and axes are created before buildUi because buildUi hands them to the plot;
     * any exception from buildUi is only printed, which leaves a partly built panel.
     */
    public OruPacketsPanel()  {
        super();
        this.seriesCollection = new TimeSeriesCollection();
        this.timeAxis = new DateAxis();
        this.valueAxis = new NumberAxis();
        try {
            buildUi();
        } 
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void buildUi() throws Exception {
    	
    	this.setPreferredSize(new Dimension(880, 800));
        this.setBorder(null);
        this.setLayout(new BorderLayout());
        JSplitPane panel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tablePanel, chartPanel);
        add(panel, BorderLayout.CENTER);
        // The table side starts 200 pixels wide, and the one-touch arrows let the user collapse
        // either side.
        panel.setDividerLocation(200);
        panel.setOneTouchExpandable(true);
    	
    	// Set up the table
    	
        tableModel = new DefaultTableModel(tableData, columnNames) {
            @Override public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        statsTable = new JTable(tableModel);
        // With the header hidden, the label added at NORTH below titles the table instead.
        statsTable.getTableHeader().setVisible(false);
        statsTable.getTableHeader().setReorderingAllowed(false);

        TableColumnModel tcmPortStats = statsTable.getTableHeader().getColumnModel();
        tcmPortStats.getColumn(0).setMinWidth(20);
        tcmPortStats.getColumn(1).setMinWidth(20);
        // Only the label column gets a preferred width; both columns can shrink to 20 pixels.
        tcmPortStats.getColumn(0).setPreferredWidth(90);

        JScrollPane table = new JScrollPane(statsTable);
    	
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(table, BorderLayout.CENTER);
        tablePanel.setBorder(null);
        tablePanel.add(currentValuesLabel, BorderLayout.NORTH);

        // Set up data series for graph
        
        rxTotalSeries = new TimeSeries("Rx Total", "Time", "Rx Total");
        txTotalSeries = new TimeSeries("Tx Total", "Time", "Tx Total");
        dlPacketsSeries = new TimeSeries("DL (Packets/Sec)", "Time", "DL (Packets/Sec)");
        ulPacketsSeries = new TimeSeries("UL (Packets/Sec)", "Time", "UL (Packets/Sec)");
        droppedSeries = new TimeSeries("Dropped", "Time", "Dropped");
        duplicateSeries = new TimeSeries("Duplicate", "Time", "Duplicate");
        corruptedSeries = new TimeSeries("Corrupted", "Time", "Corrupted");
        this.seriesCollection.addSeries(rxTotalSeries);
        this.seriesCollection.addSeries(txTotalSeries);
        this.seriesCollection.addSeries(dlPacketsSeries);
        this.seriesCollection.addSeries(ulPacketsSeries);
        this.seriesCollection.addSeries(droppedSeries);
        this.seriesCollection.addSeries(duplicateSeries);
        this.seriesCollection.addSeries(corruptedSeries);

        // Set up the graph
        
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);
        XYPlot plot = new XYPlot(this.seriesCollection, this.timeAxis, this.valueAxis, renderer);
        JFreeChart chart = new JFreeChart("", new Font("SansSerif", Font.BOLD, 16), plot, true);
        ChartSupport.configureChart(chart);
        ChartSupport.configureDateAxis(this.timeAxis);
        ChartSupport.configureValueAxis(this.valueAxis);
        ChartSupport.configurePlot(plot);
        ChartSupport.configureNumberAxis(this.valueAxis);
        chart.setBackgroundPaint(Color.white);
        ChartPanel chartContainer = new ChartPanel(chart);
        chartContainer.setDisplayToolTips(true);
        chartPanel.setLayout(new BorderLayout());
        chartPanel.add(chartContainer, BorderLayout.CENTER);
        chartPanel.setBorder(null);
        
        // Enable time series selection
        
        LegendTitle legend = chart.getLegend();
        legend.setPosition(RectangleEdge.BOTTOM);
        XYPlot xyPlot = chart.getXYPlot();
        LegendItemCollection items = xyPlot.getLegendItems();
        // Freezing the current legend items keeps a legend entry for each series even after it is
        // hidden, so clicking it again can show the series once more.
        xyPlot.setFixedLegendItems(items);

        chartContainer.addChartMouseListener(new ChartMouseListener() {
            public void chartMouseClicked(ChartMouseEvent event) {
                ChartEntity chartEntity = event.getEntity();
                // Only clicks on a legend entry act, and each one toggles that series on or off.
                if (event.getEntity() instanceof LegendItemEntity) {
                    LegendItemEntity itemEntity = (LegendItemEntity)chartEntity;
                    XYDataset seriesCollection = (XYDataset)itemEntity.getDataset();
                    // The legend entry's series key maps back to its index in the dataset, which
                    // is how the renderer addresses series.
                    int seriesIndex = seriesCollection.indexOf(itemEntity.getSeriesKey());
                    XYPlot plot = (XYPlot)(event.getChart().getPlot());
                    XYItemRenderer renderer = plot.getRenderer();
                    boolean visibility = renderer.isSeriesVisible(seriesIndex);
                    // Passing true makes the renderer notify the chart, so it redraws at once.
                    renderer.setSeriesVisible(seriesIndex, !visibility, true);
                }
            }
            public void chartMouseMoved(ChartMouseEvent event) {
                ChartEntity chartEntity = event.getEntity();
                // Every mouse move hands the entity under the pointer to ChartSupport together
                // with the table model.
                ChartSupport.handleMouseMoved(chartEntity, tableModel);
            }
        });
        
        XYItemRenderer seriesRenderer = ((XYPlot) chart.getPlot()).getRenderer();
        // Each series paint is read once here and captured by the cell renderer, so later changes
        // to series paints do not reach the table.
        Color rxColor = (Color) seriesRenderer.getSeriesPaint(this.seriesCollection.indexOf("Rx Total"));
        Color txColor = (Color) seriesRenderer.getSeriesPaint(this.seriesCollection.indexOf("Tx Total"));
        Color dlColor = (Color) seriesRenderer.getSeriesPaint(this.seriesCollection.indexOf("DL (Packets/Sec)"));
        Color ulColor = (Color) seriesRenderer.getSeriesPaint(this.seriesCollection.indexOf("UL (Packets/Sec)"));
        Color droppedColor = (Color) seriesRenderer.getSeriesPaint(this.seriesCollection.indexOf("Dropped"));
        Color duplicateColor = (Color) seriesRenderer.getSeriesPaint(this.seriesCollection.indexOf("Duplicate"));
        Color corruptedColor = (Color) seriesRenderer.getSeriesPaint(this.seriesCollection.indexOf("Corrupted"));

        statsTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // Only the value column is tinted, and row n takes the colour of series n; for
                // example, row 2 shows the DL (Packets/Sec) colour.
                if (column == 1) {
                	if (row == 0) {
                		c.setBackground(rxColor);
                		// The first two rows use white text, and the remaining five use black text
                		// on their series colour.
                		c.setForeground(Color.WHITE);
                	}
                	else
                	if (row == 1) {
                		c.setBackground(txColor);
                		c.setForeground(Color.WHITE);
                	}
                	else
            		if (row == 2) {
            			c.setBackground(dlColor);
                		c.setForeground(Color.BLACK);
            		}
                	else
            		if (row == 3) {
            			c.setBackground(ulColor);
                		c.setForeground(Color.BLACK);
            		}
                	else
            		if (row == 4) {
            			c.setBackground(droppedColor);
                		c.setForeground(Color.BLACK);
            		}
                	else
            		if (row == 5) {
            			c.setBackground(duplicateColor);
                		c.setForeground(Color.BLACK);
            		}
                	else
            		if (row == 6) {
            			c.setBackground(corruptedColor);
                		c.setForeground(Color.BLACK);
            		}
                	else {
                		c.setBackground(table.getBackground());
                		c.setForeground(table.getForeground());
                	}
                }
                else {
                	// The same renderer component paints every cell, and its setBackground also
                	// becomes the default unselected background. The colours must therefore be
                	// reset here, or a series colour would carry over to the label cells.
                	c.setBackground(table.getBackground());
                	c.setForeground(table.getForeground());
                }
                return c;
            }
        });

        XYItemRenderer itemRenderer = ((XYPlot)chart.getPlot()).getRenderer();
        for (int i = 0; i < this.seriesCollection.getSeriesCount(); i++)
        {
            // In the tooltip, {0} is the series key, {1} the x value as a time of day and {2} the
            // y value as a number.
            XYToolTipGenerator xyToolTipGenerator = new StandardXYToolTipGenerator("{0}: ({1}, {2})", DateFormat.getTimeInstance(), NumberFormat.getNumberInstance());
            itemRenderer.setSeriesToolTipGenerator(i, xyToolTipGenerator);
        }
    }

    /**
     * Clears the chart by replacing every series with a fresh empty one rather than emptying it in
     * place, then reloads the table's initial rows.
     */
    public void reset() {

    	// Reset the graph and table
    	
        this.seriesCollection.removeSeries(rxTotalSeries);
        this.seriesCollection.removeSeries(txTotalSeries);
        this.seriesCollection.removeSeries(dlPacketsSeries);
        this.seriesCollection.removeSeries(ulPacketsSeries);
        this.seriesCollection.removeSeries(droppedSeries);
        this.seriesCollection.removeSeries(duplicateSeries);
        this.seriesCollection.removeSeries(corruptedSeries);
        
        rxTotalSeries = new TimeSeries("Rx Total", "Time", "Rx Total");
        txTotalSeries = new TimeSeries("Tx Total", "Time", "Tx Total");
        dlPacketsSeries = new TimeSeries("DL (Packets/Sec)", "Time", "DL (Packets/Sec)");
        ulPacketsSeries = new TimeSeries("UL (Packets/Sec)", "Time", "UL (Packets/Sec)");
        droppedSeries = new TimeSeries("Dropped", "Time", "Dropped");
        duplicateSeries = new TimeSeries("Duplicate", "Time", "Duplicate");
        corruptedSeries = new TimeSeries("Corrupted", "Time", "Corrupted");
        
        // Re-adding in the original order gives each new series its old index, so colours,
        // tooltips and visibility, which are keyed by index, still match the table rows; a series
        // hidden from the legend stays hidden.
        this.seriesCollection.addSeries(rxTotalSeries);
        this.seriesCollection.addSeries(txTotalSeries);
        this.seriesCollection.addSeries(dlPacketsSeries);
        this.seriesCollection.addSeries(ulPacketsSeries);
        this.seriesCollection.addSeries(droppedSeries);
        this.seriesCollection.addSeries(duplicateSeries);
        this.seriesCollection.addSeries(corruptedSeries);
        
        // Rebuilds the rows from tableData, which brings back the label column and the initial
        // zero values.
        tableModel.setDataVector(tableData, columnNames);
    }

    /**
     * Adds every non-null sample in the response to the chart, but the table ends up showing only
     * the last sample processed, since each one overwrites column 1. A null response does nothing.
     */
    public void oruStatsUpdate(RuStatsResponse response) {
        if (response != null) {
        	for (int msg = 0; msg < response.stats.size(); msg++) {
                RuStats stats = response.stats.get(msg);
                if (stats != null) {
                    // Only the first radio unit in each sample is read.
                    RuList ruList = stats.ru_list.get(0);
                    long sampleTimeMsec = stats.timeStamp;
                    // The sample's timestamp in epoch milliseconds becomes the point's x position.
                    Millisecond sampleTime = new Millisecond(new Date(sampleTimeMsec));
                    if (ruList != null) {
                        // addOrUpdate replaces the value when a point already exists for that
                        // millisecond; for example, two samples both stamped 1000 leave one point
                        // holding the second sample's values.
                        rxTotalSeries.addOrUpdate(sampleTime, ruList.rx_total);
                        txTotalSeries.addOrUpdate(sampleTime, ruList.tx_total);
                        dlPacketsSeries.addOrUpdate(sampleTime, ruList.dl_pps);
                        ulPacketsSeries.addOrUpdate(sampleTime, ruList.ul_pps);
                        droppedSeries.addOrUpdate(sampleTime, ruList.dropped);
                        duplicateSeries.addOrUpdate(sampleTime, ruList.duplicate);
                        corruptedSeries.addOrUpdate(sampleTime, ruList.corrupted);
                        tableModel.setValueAt(ruList.rx_total, 0, 1);
                        tableModel.setValueAt(ruList.tx_total, 1, 1);
                        tableModel.setValueAt(ruList.dl_pps, 2, 1);
                        tableModel.setValueAt(ruList.ul_pps, 3, 1);
                        tableModel.setValueAt(ruList.dropped, 4, 1);
                        tableModel.setValueAt(ruList.duplicate, 5, 1);
                        tableModel.setValueAt(ruList.corrupted, 6, 1);
                    }
                }
            }
        }
    }
    
    /**
     * Applies the same history limit to the seven series held right now. With millisecond periods,
     * maxItemAge counts milliseconds, so 60000 keeps only items within one minute of the newest.
     */
    final void setMaxItemAge(long maxItemAge) {
        this.rxTotalSeries.setMaximumItemAge(maxItemAge);
        this.txTotalSeries.setMaximumItemAge(maxItemAge);
        this.dlPacketsSeries.setMaximumItemAge(maxItemAge);
        this.ulPacketsSeries.setMaximumItemAge(maxItemAge);
        this.droppedSeries.setMaximumItemAge(maxItemAge);
        this.duplicateSeries.setMaximumItemAge(maxItemAge);
        this.corruptedSeries.setMaximumItemAge(maxItemAge);
    }
}
