/*
 * Shows the rsrp, snr and rsrq signal values of one UE in a split view. The left side is a
 * two-column table of the latest readings and the right side is a time-series line chart. The
 * constructor builds both halves once through jbInit. After that, update adds samples from a
 * StatsUeResponse to the three series and overwrites the table's value column, and reset puts in
 * empty series and restores the starting rows. Table rows and dataset series share one fixed order
 * (rsrp, snr, rsrq), and update and the cell renderer both depend on it.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.StatsUe;
import com.jalririx.ls.oran.simnovator.info.StatsUeData;
import com.jalririx.ls.oran.simnovator.info.StatsUeResponse;
import com.jalririx.ls.oran.simnovator.info.StatsUeRsrp;
import com.minobex.sp.client.widgets.ChartStyler;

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

public class StatsUeSignalPanel extends JPanel {

    private final JLabel _currentValues;
    private final JPanel _tablePanel;
    private final JPanel _chartPanel;

    private JTable _table;
    private DefaultTableModel _tableModel;
    /**
     * Both names are blank because the header is hidden; the first column holds the label and the
     * second holds the value.
     */
    private String[] _columnNames = new String[] { "", "" };
    /**
     * The row order here must match the hard-coded rows 0–2 in update and in the cell renderer.
     * DefaultTableModel copies the array into its own vectors, so setValueAt never changes this
     * array and reset can restore the "0" values from it.
     */
    private Object[][] _data = new Object[][] { { "rsrp", "0" }, { "snr", "0" }, { "rsrq", "0" } };
    private TimeSeriesCollection _dataset = new TimeSeriesCollection();
    private DateAxis _domainAxis = new DateAxis();
    private NumberAxis _rangeAxis = new NumberAxis();
    private TimeSeries _rsrpSeries;
    private TimeSeries _snrSeries;
    private TimeSeries _rsrqSeries;

    /**
     * The label and the two panels are created before jbInit because jbInit places them in the
     * split pane. If jbInit throws, the trace is printed and the panel stays partly built.
     */
    public StatsUeSignalPanel() {
        _currentValues = new JLabel("Current Values", SwingConstants.CENTER);
        _tablePanel = new JPanel();
        _chartPanel = new JPanel();
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        setPreferredSize(new Dimension(880, 800));
        setBorder(null);

        this.setLayout(new BorderLayout());

        JSplitPane p = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _tablePanel, _chartPanel);
        this.add(p, BorderLayout.CENTER);
        // The split starts 200 pixels from the left, which gives the table that width; one-touch
        // arrows let the user collapse either side.
        p.setDividerLocation(200);
        p.setOneTouchExpandable(true);

        {
            // Cells are read-only, so values change only through update and reset.
            _tableModel = new DefaultTableModel(_data, _columnNames) {
                @Override
                public boolean isCellEditable(int row, int column) {
                    return false;
                }
            };

            _table = new JTable(_tableModel);
            _table.getTableHeader().setVisible(false);
            _table.getTableHeader().setReorderingAllowed(false);
            // The columns are reached through the header's column model even though the header is
            // hidden.
            TableColumnModel columnModel = _table.getTableHeader().getColumnModel();
            columnModel.getColumn(0).setMinWidth(20);
            columnModel.getColumn(1).setMinWidth(20);
            final JScrollPane scrollPane = new JScrollPane(_table);
            _tablePanel.setLayout(new BorderLayout());
            _tablePanel.add(scrollPane, BorderLayout.CENTER);
            _tablePanel.setBorder(null);
            _tablePanel.add(_currentValues, BorderLayout.NORTH);
        }

        {
            _rsrpSeries = new TimeSeries("rsrp", "Time", "rsrp");
            _snrSeries = new TimeSeries("snr", "Time", "snr");
            _rsrqSeries = new TimeSeries("rsrq", "Time", "rsrq");
            // The order in which series are added gives rsrp index 0, snr index 1 and rsrq index
            // 2. The legend, the tooltips and the colour lookups below all use these indexes.
            _dataset.addSeries(_rsrpSeries);
            _dataset.addSeries(_snrSeries);
            _dataset.addSeries(_rsrqSeries);
            // Both flags are true, so lines are drawn between points and a shape marks each
            // sample.
            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);
            XYPlot plot = new XYPlot(_dataset, _domainAxis, _rangeAxis, renderer);
            // The last argument turns on the legend, which the legend click toggling needs.
            JFreeChart jfreechart = new JFreeChart("", new Font("SansSerif", Font.BOLD, 16), plot, true);
            jfreechart.setBackgroundPaint(Color.white);

            ChartStyler.styleChart(jfreechart);
            ChartStyler.styleDateAxis(_domainAxis);
            ChartStyler.styleValueAxis((ValueAxis) _rangeAxis);
            ChartStyler.stylePlot(plot);
            ChartStyler.styleNumberAxis(_rangeAxis);
            ChartStyler.styleRenderer(renderer);

            final ChartPanel chart = new ChartPanel(jfreechart);
            chart.setDisplayToolTips(true);
            _chartPanel.setLayout(new BorderLayout());
            _chartPanel.add(chart, BorderLayout.CENTER);
            _chartPanel.setBorder(null);
            LegendTitle legend = jfreechart.getLegend();
            legend.setPosition(RectangleEdge.BOTTOM);
            XYPlot xyplot = jfreechart.getXYPlot();
            LegendItemCollection legendItemCollection = xyplot.getLegendItems();
            // The current legend items are fixed, so a series hidden by a click keeps its legend
            // entry and can be clicked back on.
            xyplot.setFixedLegendItems(legendItemCollection);
            chart.addChartMouseListener(new ChartMouseListener() {

                @Override
                public void chartMouseClicked(ChartMouseEvent event) {
                    ChartEntity ent = event.getEntity();
                    // Clicking a legend item toggles the visibility of its series
                    if (event.getEntity() instanceof LegendItemEntity) {
                        LegendItemEntity itemEntity = (LegendItemEntity) ent;
                        XYDataset dataset = (XYDataset) itemEntity.getDataset();
                        // The series index is found from the legend item's key, so the toggle
                        // matches the series even if indexes and keys ever differ.
                        int seriesIndex = dataset.indexOf(itemEntity.getSeriesKey());
                        XYPlot plot = (XYPlot) event.getChart().getPlot();
                        XYItemRenderer renderer = plot.getRenderer();
                        // The third argument fires a change event, so the chart redraws straight
                        // away.
                        renderer.setSeriesVisible(seriesIndex, !renderer.isSeriesVisible(seriesIndex), true);
                    }
                }

                @Override
                public void chartMouseMoved(ChartMouseEvent event) {
                    ChartEntity ent = event.getEntity();
                    // On every mouse move, the entity under the cursor and the shared table model
                    // are passed to ChartStyler.updateTableForEntity.
                    ChartStyler.updateTableForEntity(ent, _tableModel);
                }
            });

            XYItemRenderer itemRenderer = ((XYPlot) jfreechart.getPlot()).getRenderer();
            // The colours are read after ChartStyler.styleRenderer has run, so the table cells
            // match the line colours actually drawn.
            final Color rsrpPaint = (Color) itemRenderer.getSeriesPaint(_dataset.indexOf("rsrp"));
            final Color snrPaint = (Color) itemRenderer.getSeriesPaint(_dataset.indexOf("snr"));
            final Color rsrqPaint = (Color) itemRenderer.getSeriesPaint(_dataset.indexOf("rsrq"));
            _table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {

                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                        int column) {
                    final Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    // Only the value column is coloured: row 0 uses the rsrp colour, row 1 snr and
                    // row 2 rsrq, each with white text.
                    if (column == 1) {
                        if (row == 0) {
                            c.setBackground(rsrpPaint);
                            c.setForeground(Color.WHITE);
                        }
                        else if (row == 1) {
                            c.setBackground(snrPaint);
                            c.setForeground(Color.WHITE);
                        }
                        else if (row == 2) {
                            c.setBackground(rsrqPaint);
                            c.setForeground(Color.WHITE);
                        }
                        else {
                            // Swing reuses one renderer component for every cell, so each branch
                            // must set both colours. Otherwise a series colour would carry over
                            // into the next cell painted.
                            c.setBackground(table.getBackground());
                            c.setForeground(table.getForeground());
                        }
                    }
                    else {
                        c.setBackground(table.getBackground());
                        c.setForeground(table.getForeground());
                    }
                    return c;
                }
            });

            itemRenderer = ((XYPlot) jfreechart.getPlot()).getRenderer();
            // {0} is the series key, {1} is the x value as a time of day and {2} is the y value as
            // a locale number, for example "rsrp: (<time>, -95)".
            for (int i = 0; i < _dataset.getSeriesCount(); i++) {
                itemRenderer.setSeriesToolTipGenerator(i,
                        new StandardXYToolTipGenerator("{0}: ({1}, {2})", DateFormat.getTimeInstance(), NumberFormat.getNumberInstance()));
            }
        }
    }

    /**
     * The old series are removed and new ones are added in the same order, so indexes 0–2 and
     * their colours stay matched to the table rows. The table then goes back to the initial "0"
     * rows.
     */
    public void reset() {
        _dataset.removeSeries(_rsrpSeries);
        _dataset.removeSeries(_snrSeries);
        _dataset.removeSeries(_rsrqSeries);
        _rsrpSeries = new TimeSeries("rsrp", "Time", "rsrp");
        _snrSeries = new TimeSeries("snr", "Time", "snr");
        _rsrqSeries = new TimeSeries("rsrq", "Time", "rsrq");
        _dataset.addSeries(_rsrpSeries);
        _dataset.addSeries(_snrSeries);
        _dataset.addSeries(_rsrqSeries);
        _tableModel.setDataVector(_data, _columnNames);
    }

    /**
     * A null result is ignored. Each snapshot in result.stats is checked in list order, and the UE
     * is looked up by its id as a string, so ueId 3 looks up the key "3". The table ends up
     * showing the last snapshot in the list that had data for this UE.
     */
    public void update(StatsUeResponse result, int ueId) {
        if (result != null) {
            for (int i = 0; i < result.stats.size(); i++) {
                StatsUe severity = result.stats.get(i);
                StatsUeData stats = severity.ue_list.get(String.valueOf(ueId));
                // A snapshot without this UE or without rsrp entries is skipped. Only the first
                // rsrp entry is used.
                if (stats != null && stats.rsrp != null && stats.rsrp.size() > 0) {
                    // Samples are keyed to the millisecond of the snapshot timestamp. addOrUpdate
                    // replaces a value at an existing millisecond instead of adding a duplicate
                    // point.
                    Millisecond msec = new Millisecond(new Date(severity.timeStamp));
                    _rsrpSeries.addOrUpdate(msec, stats.rsrp.get(0).rsrp);
                    _snrSeries.addOrUpdate(msec, stats.rsrp.get(0).snr);
                    _rsrqSeries.addOrUpdate(msec, stats.rsrp.get(0).rsrq);
                    _tableModel.setValueAt(stats.rsrp.get(0).rsrp, 0, 1);
                    _tableModel.setValueAt(stats.rsrp.get(0).snr, 1, 1);
                    _tableModel.setValueAt(stats.rsrp.get(0).rsrq, 2, 1);
                }
            }
        }
    }
}
