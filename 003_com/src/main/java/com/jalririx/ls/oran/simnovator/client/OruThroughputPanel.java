/*
 * Shows one slot's downlink and uplink bitrates as a two-row current-values table beside a
 * time-series line chart, in a horizontal split pane. oruStatsUpdate converts each sample from
 * bits per second to Mbps rounded to one decimal, adds it to the DL or UL series at its
 * millisecond timestamp, and writes the same value into the table. reset swaps in fresh series and
 * restores the zero rows, and setMaxItemAge then limits how far back the current series keep
 * points. Series index 0 is DL and 1 is UL throughout, and the table colors and tooltips rely on
 * that order.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.RuList;
import com.jalririx.ls.oran.simnovator.info.RuStats;
import com.jalririx.ls.oran.simnovator.info.RuStatsResponse;
import com.minobex.sp.client.widgets.ChartStyler;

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

public class OruThroughputPanel extends JPanel {
    private final JLabel currentValuesLabel = new JLabel("Current Values", SwingConstants.CENTER);
    private final JPanel tablePanel = new JPanel();
    private final JPanel chartPanelHolder = new JPanel();
    private JTable table;
    private DefaultTableModel tableModel;
    /**
     * Both column names are empty and the header is hidden, so the table reads as label and value
     * pairs.
     */
    private String[] tableColumnNames = new String[]{"", ""};
    /**
     * Row 0 is DL and row 1 is UL, matching the series order; reset reloads these rows.
     */
    private Object[][] tableData = new Object[][]{{"DL Bitrate (Mbps)","0"}, {"UL Bitrate (Mbps)", "0"}};

    // Charts
    private TimeSeriesCollection seriesCollection = new TimeSeriesCollection();
    private DateAxis domainAxis = new DateAxis();
    private NumberAxis rangeAxis = new NumberAxis();
    private TimeSeries dlSeries;
    private TimeSeries ulSeries;
    /**
     * Draws lines with a point shape at each item for every series.
     */
    final XYItemRenderer renderer = new XYLineAndShapeRenderer(true, true);
    private XYPlot plot = new XYPlot(seriesCollection, domainAxis, rangeAxis, renderer);
    private JFreeChart chart = new JFreeChart("", new Font("SansSerif", Font.BOLD, 16), plot, true);
    private ChartPanel chartPanel = new ChartPanel(chart);    
    
    public OruThroughputPanel() {
    	super();
        try {
            initUi();            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Shows the given chart in place of the panel's own; it charts the panel's series.
     */
    public OruThroughputPanel(JFreeChart chart) {
    	super();
    	// The field initializers have already built the panel's own chart and chartPanel; both are
    	// replaced here before initUi, so the styling, legend and listeners that initUi reaches
    	// through chart act on the given one.
    	this.chart = chart;
    	// The given chart must have an XY plot; its dataset becomes this panel's series
    	// collection, which initUi then fills.
    	chart.getXYPlot().setDataset(seriesCollection);
    	chartPanel.setChart(chart);
        try {
            initUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Removing and re-adding in DL, UL order keeps DL at series index 0, so per-index paints and
     * tooltip generators still match. An age limit set earlier stays on the old series, so
     * setMaxItemAge must be called again afterwards.
     */
    public void reset() {
        seriesCollection.removeSeries(dlSeries);
        seriesCollection.removeSeries(ulSeries);
        dlSeries = new TimeSeries("DL Bitrate (Mbps)", "Time", "Bitrate");
        ulSeries = new TimeSeries("UL Bitrate (Mbps)", "Time", "Bitrate");
        seriesCollection.addSeries(dlSeries);
        seriesCollection.addSeries(ulSeries);
        
        // setDataVector builds new row data from tableData, so values written by oruStatsUpdate
        // never change tableData, and each reset shows zeros again.
        tableModel.setDataVector(tableData, tableColumnNames);
    }
    
    /**
     * Lays out the table and chart, creates the first series and wires the legend toggle, hover
     * handling and table colors. The series must exist before the colors and tooltip generators
     * below are looked up by series index.
     */
    private void initUi() throws Exception {
    	this.setPreferredSize(new Dimension(880, 800));
        
    	this.setBorder(null);
    	
        this.setLayout(new BorderLayout());
        
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tablePanel, chartPanelHolder);
    	add(splitPane, BorderLayout.CENTER);
    	// 200 pixels for the table; the chart takes the rest.
    	splitPane.setDividerLocation(200);                
        splitPane.setOneTouchExpandable(true);
                
        // Build the table
        tableModel = new DefaultTableModel(tableData, tableColumnNames) {
        	@Override
        	public boolean isCellEditable(int aRow, int aColumn) { return false; };
        };
        table = new JTable(tableModel);
        table.getTableHeader().setVisible(false);        
        table.getTableHeader().setReorderingAllowed(false);
        TableColumnModel columnModel = table.getTableHeader().getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(40);
        columnModel.getColumn(0).setMinWidth(40);
        columnModel.getColumn(1).setPreferredWidth(20);
        
        JScrollPane scrollPane = new JScrollPane(table);
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(scrollPane, BorderLayout.CENTER);
        tablePanel.setBorder(null);
        tablePanel.add(currentValuesLabel, BorderLayout.NORTH);
        
        dlSeries = new TimeSeries("DL Bitrate (Mbps)", "Time", "Bitrate");
        ulSeries = new TimeSeries("UL Bitrate (Mbps)", "Time", "Bitrate");
        seriesCollection.addSeries(dlSeries);
        seriesCollection.addSeries(ulSeries);

        //
        // Create the throughput chart                
        //
        
        // Styling
        ChartStyler.apply(chart);
		ChartStyler.apply(domainAxis);
		ChartStyler.apply((ValueAxis) rangeAxis);
		ChartStyler.apply(plot);
		ChartStyler.apply(rangeAxis);
		chart.setBackgroundPaint(Color.white);
		chartPanel.setDisplayToolTips(true);
		
        chartPanelHolder.setLayout(new BorderLayout());
        chartPanelHolder.add(chartPanel, BorderLayout.CENTER);
        chartPanelHolder.setBorder(null);

        LegendTitle legend = chart.getLegend();
        legend.setPosition(RectangleEdge.BOTTOM);
        XYPlot p = chart.getXYPlot();
        LegendItemCollection legendItemCollection = p.getLegendItems();
        // Freezing the legend items keeps the entry of a hidden series, so clicking that entry
        // again can show the series.
        p.setFixedLegendItems(legendItemCollection);
        
        chartPanel.addChartMouseListener(new ChartMouseListener() {
        	
            // Clicking a legend entry finds its series index by key and flips that series'
            // visibility, with notification so the chart redraws.
            public void chartMouseClicked(ChartMouseEvent event) {
                ChartEntity entity = event.getEntity();
                if (event.getEntity() instanceof LegendItemEntity) {
                    LegendItemEntity legend = (LegendItemEntity) entity;
                    XYDataset dataset = (XYDataset) legend.getDataset();
                    int series = dataset.indexOf(legend.getSeriesKey());
                    XYPlot plot = (XYPlot)event.getChart().getPlot();
                    XYItemRenderer renderer = plot.getRenderer();
                    renderer.setSeriesVisible(series, !renderer.isSeriesVisible(series), true);
                }
            }

            public void chartMouseMoved(ChartMouseEvent event) {
                ChartEntity entity = event.getEntity();
                ChartStyler.showEntityTooltip(entity, tableModel);
            }            
        });
        
        XYPlot p1 = (XYPlot) chart.getPlot();
        XYItemRenderer ren = p1.getRenderer();
        
        // The colors are read once by series index, so the table swatches match the chart only
        // while the renderer's paints for indices 0 and 1 stay as they are here.
        final Color dlColor = (Color)ren.getSeriesPaint(seriesCollection.indexOf("DL Bitrate (Mbps)"));
        final Color ulColor = (Color)ren.getSeriesPaint(seriesCollection.indexOf("UL Bitrate (Mbps)"));
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable jTable, Object o, boolean isSelected, boolean hasFocus, int row, int column) {
                Component component = super.getTableCellRendererComponent(jTable, o, isSelected, hasFocus, row, column);

                // Only the value column is colored: row 0 with the DL color and row 1 with the UL
                // color, both with white text. Every other cell gets the table's own colors back
                // because the renderer component is reused.
                if (column == 1) {
                    // Chart colors
                    if (row == 0) { 
                        component.setBackground(dlColor);                          
                        component.setForeground(Color.WHITE);                        
                    } else if (row == 1) {
                        component.setBackground(ulColor);                                                                      
                        component.setForeground(Color.WHITE);                        
                    } else {
                        component.setBackground(jTable.getBackground());                                                
                        component.setForeground(jTable.getForeground());
                    }                    
                } else {
                    component.setBackground(jTable.getBackground());                                                
                    component.setForeground(jTable.getForeground());
                }
                return component;
            }
        });
       
        
        // Generators are set per series index, covering the two series present now; reset re-adds
        // the series in the same order, so they keep applying afterwards.
        XYItemRenderer r = plot.getRenderer();
        for(int i = 0; i < seriesCollection.getSeriesCount(); i++) {
            r.setSeriesToolTipGenerator(i, new StandardXYToolTipGenerator("{0}: ({1}, {2})",
                DateFormat.getTimeInstance(), NumberFormat.getNumberInstance()));
        }     
    }
    
    /**
     * Walks every sample in order, so the table ends up showing the last sample that has a
     * non-null first RU entry. Only the first entry of each ru_list is used.
     */
    public void oruStatsUpdate(RuStatsResponse resp) {
        if (resp != null) {
            for (int i = 0; i < resp.stats.size(); i++) {
                RuStats stats = resp.stats.get(i);
                if (stats != null) {
                    RuList rulist = stats.ru_list.get(0);
                    long timeStamp = stats.timeStamp;
                    // Two samples in the same millisecond go through addOrUpdate, which replaces
                    // the earlier value instead of adding a point.
                    Millisecond timePeriod = new Millisecond(new Date(timeStamp));
                    
                    if (rulist != null) {
                        // Example: a dl_bitrate of 12,345,678 becomes 12.345678 Mbps, which
                        // formats as "12.3" and parses back to 12.3; 5,000,000 formats as "5" and
                        // parses to 5.0.
                        double dl_bitrate_mbits = rulist.dl_bitrate / 1000000.0;
                        double ul_bitrate_mbits = rulist.ul_bitrate / 1000000.0;

                        // Rounds to one decimal through text. The format uses '.' as the decimal
                        // separator so that the parse works in any default locale.
                        DecimalFormat decimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
                        decimalFormat.setMaximumFractionDigits(1);
                        
                        dlSeries.addOrUpdate(timePeriod, Double.parseDouble(decimalFormat.format(dl_bitrate_mbits)));
                        ulSeries.addOrUpdate(timePeriod, Double.parseDouble(decimalFormat.format(ul_bitrate_mbits)));
                        
                        tableModel.setValueAt(Double.parseDouble(decimalFormat.format(dl_bitrate_mbits)), 0, 1);
                        tableModel.setValueAt(Double.parseDouble(decimalFormat.format(ul_bitrate_mbits)), 1, 1);                        
                    }                
                }
            }
        }        
    }
    
    /**
     * Applies to the series that exist now. With millisecond periods an age of 300000 keeps about
     * the last five minutes of points behind the newest one, and Long.MAX_VALUE keeps every point.
     * This must follow reset, which replaces both series.
     */
    final void setMaxItemAge(long maxAge) {
        dlSeries.setMaximumItemAge(maxAge);
        ulSeries.setMaximumItemAge(maxAge);        
    }
}
