/*
 * Shows the time/value lines of a chart in a separate window and lets the user narrow the time
 * span that is drawn. The private constructor copies the lines into its own GraphCanvas and
 * GraphSeriesTable. The dividers of two nested split panes mark the start and end of the viewed
 * span. Those dividers, the arrow buttons and the toolbar all report to actionPerformed, which
 * updates viewMin and viewMax and has updateViewRange clip every line and reload the plot. The
 * adjusting flag and a resize timer keep dividers that code moves from being read as user drags.
 * Holding the left mouse button over the graph shows the nearest values in a popup.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientPrefKeys;
import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.DialogUtil;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.graph.GraphCanvas;
import com.minobex.sp.product.coast.comm.chart.ChartSeries;
import com.minobex.sp.product.coast.comm.chart.TimeFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// *****************************************************************************
/**
 * Chart Snapshot Zoom Utility ("zoom window"): shows the lines of a chart with an adjustable viewed time range.
 *
 */

@SuppressWarnings("serial")
public final class GraphZoomPanel extends JPanel implements ActionListener, ComponentListener, MouseListener, ListSelectionListener
{
	/*------------------------------------------------------------------------------*\
	|*							Class Attributes									*|
	\*------------------------------------------------------------------------------*/
    private final AppLogger log = AppLogger.getInstance();
    /**
     * Source chart data, read only for intervalLabel when a point's details are shown; the public
     * constructor leaves it null.
     */
    private ChartSeries series;

    /**
     * ArrayList of all line data (each consists of 0 or more time/value pairs); removed lines are set to null
     */
    private ArrayList<double[]> lineData = new ArrayList<>();

    /**
     * Plot index of each line added to the plot.
     */
    private ArrayList<Integer> graphIndices = new ArrayList<>();

    // *** FIELDS SUPPORTING RESIZE DIVIDER DRAG ***

	/** time of the last resize; the timer waits for the last call of a series of resizes */
    private long lastResizeTime = 0;
    /**
     * Created by componentResized when none is running, and set back to null once the resizes have
     * settled; its ticks reach actionPerformed with the timer as the event source.
     */
    private Timer resizeTimer = null;

	/** width of the range split pane (used to recalculate dividers after resize)*/
    private int panelWidth;

    // min, max time for all series at which there is a sample
    private final double minTime, maxTime;
    /**
     * Start and end of the viewed span, in the same seconds as minTime and maxTime. The arrow
     * buttons keep them inside minTime..maxTime, while a divider drag sets them from a pixel
     * position scaled against 0..maxTime.
     */
    private double viewMin = 0, viewMax; // all times are in seconds
    private boolean adjusting = false;

	/*------------------------------------------------------------------------------*\
	|*							Constructors									*|
	\*------------------------------------------------------------------------------*/

    public GraphZoomPanel()
    {
        // Without chart data the span is fixed at 0 to 50 seconds, no series are added and the
        // view covers the whole span.
        minTime = 0;
        maxTime = 50;
        viewMax = maxTime;
        series = null;
        try
        {
            // Exceptions from building the widgets are printed and logged but not rethrown, so
            // construction still completes.
            initLabels();
            buildLayout();
        }
        catch (Exception x)
        {
        	x.printStackTrace();
            AppLogger.getInstance().error("Exception occurred in GraphZoomPanel: " + x.toString());
        }
    }
    /**
     * Entry point. It builds a zoom panel from the chart's lines and the chart's series table,
     * then shows it in its own top-level frame, or shows an error dialog when the collected time
     * span is 0 to 0.
     */
    public static void showFrame(SSEJInternalFrame parent, ChartSeries series, GraphSeriesTable measureTable, ArrayList<double[]> lineData)
    {
    	ClientLog.log("GZP.ShowFrame for " + parent.getTitle());
        GraphZoomPanel zoomPanel = new GraphZoomPanel(series, measureTable, lineData);

        // Both stay 0 when no kept line has a time above 0 and none starts below 0, for example
        // when every array is null, of odd length or empty; the panel built for this check is then
        // dropped.
        if (zoomPanel.minTime == 0 && zoomPanel.maxTime == 0)
        {
        	ClientLog.log("GZP.ShowFrame nothing in chart");
            Dialogs.ShowErrorDialog(parent, "Empty chart, nothing to zoom");
        }
    	else
    	{
            final JFrame frame = new JFrame("Chart Snapshot Zoom Utility for " + parent.getTitle());
            frame.getContentPane().add(zoomPanel, BorderLayout.CENTER);

            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.setIconImage(Icons.CHART.getImage());
            frame.setResizable(true);
            frame.setSize(new Dimension(500, 500));

            // 500x500 is only the default size. With a parent, the frame takes the parent's
            // bounds, is centered on it and is then shifted 10 pixels right and 5 pixels down from
            // that spot.
            if (parent != null)
            {
                frame.setBounds(parent.getBounds());
                frame.setLocationRelativeTo(parent);
                frame.setLocation(frame.getX()+10, frame.getY()+5);
            }

            // Closing with the window button only logs here; the frame is disposed through
            // DISPOSE_ON_CLOSE.
            frame.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosed(WindowEvent e)
                {
                }
                @Override
                public void windowClosing(WindowEvent e)
                {
                	ClientLog.log("GZP.closed (X)");
                }
            });
    		// actionPerformed removes the zoom panel from its parent once the last series row is
    		// gone; this listener answers that removal by hiding and disposing the frame.
    		frame.getContentPane().addContainerListener(new ContainerAdapter()
    		{
    			@Override
    			public void componentRemoved(ContainerEvent e)
    			{
    				if (e.getChild() == zoomPanel)
    				{
    					frame.setVisible(false);
    					frame.dispose();
    				}
    			}
    		});
            frame.setVisible(true);
        }
    }

    /**
     * Copies the chart's lines into this panel. The measureTable parameter is the chart's own
     * table, read for each line's title, axis side and markers. panel.measureTable below is this
     * window's own table, which gets one row for each line the plot accepts.
     */
    private GraphZoomPanel(ChartSeries series, GraphSeriesTable measureTable, ArrayList<double[]> lineData)
    {
        this.series = series;
        // min and max start at 0.0 and are never null, so they only move when a time lies outside
        // 0. minTime becomes the lowest first time if that is negative, and maxTime the largest
        // time of any pair. Example: lines {0,1, 10,2, 20,3} and {5,1, 30,4} give minTime 0 and
        // maxTime 30.
        Double min = 0.0, max = 0.0;

        for (int index = 0; index < lineData.size(); index++)
        {
            double[] values;

            // copy references to measurement lines with actual data
            if ((values = lineData.get(index)) != null && values.length % 2 == 0)
            {
            	// Arrays hold alternating time and value entries; an empty array passes the
            	// even-length test and is kept.
            	this.lineData.add(values);
                final int rowIndex;

                // find this series row in the chart's table (that's where we will get it's current Y axis setting)
                if ((rowIndex = measureTable.findRowByIndex(index)) == -1)
                {
                	log.error("GZP.<init> invalid row for line " + index);
                }
                if (values.length > 1 && (min == null || values[0] < min))
                {
                    min = values[0];
                }
                // Every even index is a time, so the scan steps by two and compares times only,
                // never values.
                for (int j = 0; j < values.length; j += 2)
                {
                    if (max == null || values[j] > max)
                    {
                        max = values[j];
                    }
                }

                // add the measurement (waveform)

                // title
                final String title = (String) measureTable.getValueAt(rowIndex, 2);

                // Y axis setting
                final boolean rightAxis = measureTable.isRightAxis(rowIndex);
                final boolean markers = measureTable.isMarked(rowIndex);

                final GraphZoomPanel panel = this;
                final double[] vals = values;

                // New rows go to this window's table. Once it holds MAX_PLOTS rows, further lines
                // still count toward minTime and maxTime and are kept in lineData, but they are
                // not plotted.
                if (panel.measureTable.getRowCount() < MAX_PLOTS)
                {
                    // A negative result is treated as not added: such a line gets no table row and
                    // no graphIndices entry.
                    final int plotIndex = panel.plot.addSeries(null, vals, false, rightAxis, markers);
                    if (plotIndex >= 0)
                    {
                    	ClientLog.log("GZP.add " + title + " RightAxis: " + rightAxis + " Markers:" + markers);

                        // zeroVisibleToggle has not been set up yet at this point, so this passes
                        // its default unselected state.
                        panel.plot.setZeroVisible(panel.zeroVisibleToggle.isSelected());
                        panel.plot.refresh();

                        // The row stores plotIndex; findRowByIndex and getIndex use it later to
                        // translate between table rows and plot series.
                        panel.measureTable.addRow(title, true, markers, panel.plot.seriesAt(plotIndex).color, plotIndex);
                        // buildLayout runs after this loop and disables and hides this button
                        // again, so a delta line is started with the right mouse button instead.
                        panel.deltaButton.setEnabled(panel.measureTable.getRowCount() > 1);
                        // updateViewRange walks these values and uses each one both as a plot
                        // series index and as a position in lineData.
                        panel.graphIndices.add(plotIndex);
                    }
                }
                log.debug("GZP.<init> added " + title);
            }
        }
        this.minTime = min;
        this.maxTime = max;
        viewMin = this.minTime;
        viewMax = this.maxTime;

        // The edge labels show the full span in seconds; for example minTime 0 and maxTime 40 read
        // "0.0 (s)" and "40.0 (s)".
        minLabel.setText(this.minTime + " (s)");
        maxLabel.setText(this.maxTime + " (s)");

        // centerLabel shows half the span, not the midpoint time: with minTime 10 and maxTime 50
        // it reads "20.0 (s)".
        centerLabel.setText(((this.maxTime - this.minTime) / 2) + " (s)");

        try
        {
            // The widgets are set up after the series were added, so the settings buildLayout
            // gives shared controls replace the ones the loop made.
            initLabels();
            buildLayout();
            DialogUtil.installImageShortcuts(this);

            // read graph preferences
            String lc = ClientPreferences.getInstance().get("GRP.lblCount");
            // A preference made only of digits is selected; a missing or other value selects "8".
            if (lc != null && lc.matches("[0-9]*"))
            {
                labelCountCombo.setSelectedItem(lc);
            }
            else
            {
                labelCountCombo.setSelectedItem("8");
            }
        }
        catch (Exception x)
        {
        	x.printStackTrace();
            AppLogger.getInstance().error("Exception occurred in GraphZoomPanel: " + x.toString());
        }
    }

    /**
     * Bound on plotted lines, on the series slots scanned in the mouse and marker loops, and on
     * valid Remove indices. The detail label arrays and the hits array use the same size of 8.
     */
    private final static int MAX_PLOTS = 8;
    private final JPanel bottomPanel = new JPanel();
    /**
     * Both use DividerSplitPane, so every change of divider position, including changes made by
     * Swing layout, reaches actionPerformed.
     */
    private final JSplitPane upperSplit = new DividerSplitPane();
    private final JSplitPane lowerSplit = new DividerSplitPane();

    private final JPanel leftPanel = new JPanel();

    // viewed part of the time range
    private final JPanel rightPanel = new JPanel();

    private final JPanel lowerPanel = new JPanel();

    // navigation buttons and range text
    private final JPanel navPanel = new JPanel();
    private final JPanel bottomBar = new JPanel();
    private final JLabel minLabel = new JLabel(), maxLabel = new JLabel(), rangeLabel = new JLabel(), centerLabel = new JLabel();
    private final JButton rightArrowButton = new JButton(), leftArrowButton = new JButton();
    private final BorderLayout plotLayout = new BorderLayout();
    private Component glueStart;
    private final JPanel toolbar = new JPanel();
    private final JToggleButton zeroVisibleToggle = new JToggleButton();
    private final JToggleButton gridToggle = new JToggleButton();
    private final JButton deltaButton = new JButton();
    private final JSplitPane mainSplit = new JSplitPane();
    private final BorderLayout graphLayout = new BorderLayout();
    private final JPanel graphHolder = new JPanel();            // container for the graph
    private final GraphCanvas plot = new GraphCanvas(); // the actual graph
    private final JButton saveButton = new JButton();
    private final JButton copyButton = new JButton();
    private final JLabel axisLabelCaption = new JLabel();
    private final JComboBox labelCountCombo = new JComboBox(ClientPrefKeys.LABEL_COUNTS);
    private Component strutBeforeSave;
    private Component glueEnd;
    private Component strutBeforeCopy;
    private Component wideStrut;
    private Component strutBeforeGrid;
    private Component strutAfterDelta;
    // 8 labels for each measurement
    private final JLabel[] measureLabels = new JLabel[8];
    private final JLabel[] intervalLabels = new JLabel[8];
    private final JLabel[] timeLabels = new JLabel[8];
    private final JLabel[] valueLabels = new JLabel[8];
    private final JLabel deltaLabel = new JLabel();
    private final JLabel deltaTimeLabel = new JLabel();
    private final JLabel deltaValueLabel = new JLabel();
    /**
     * Content of the point-details popup. It uses no layout manager, so mousePressed places each
     * label with setBounds.
     */
    private final JPanel detailPanel = new JPanel();
    private final TimeFormat timeFormatter = new TimeFormat();
    private final JScrollPane tableScroll = new JScrollPane();
    private final JPanel tablePanel = new JPanel();
    private final BorderLayout tableLayout = new BorderLayout();
    /**
     * This window's own table, separate from the chart table passed to the private constructor.
     */
    private final GraphSeriesTable measureTable = new GraphSeriesTable(this);
    /**
     * Created by mousePressed and hidden and cleared by mouseReleased, so the details stay visible
     * only while the mouse button is held.
     */
    private Popup detailPopup;

    /**
     * Creates one set of four detail labels per plot slot, numbered from 1. mousePressed later
     * overwrites their text and color and adds them to detailPanel.
     */
    private final void initLabels()
    {
        for (int i = 0; i < MAX_PLOTS; i++)
        {
            this.measureLabels[i] = new JLabel("Meas " + (i + 1) + ":");
            this.intervalLabels[i] = new JLabel("Interval: ");
            this.timeLabels[i] = new JLabel("Time: ");
            this.valueLabels[i] = new JLabel("Value: ");

            this.measureLabels[i].setFont(StyleUtil.MAIN_FONT);
            this.intervalLabels[i].setFont(StyleUtil.MAIN_FONT);
            this.timeLabels[i].setFont(StyleUtil.MAIN_FONT);
            this.valueLabels[i].setFont(StyleUtil.MAIN_FONT);
        }
        this.deltaLabel.setFont(StyleUtil.MAIN_FONT);
        this.deltaTimeLabel.setFont(StyleUtil.MAIN_FONT);
        this.deltaValueLabel.setFont(StyleUtil.MAIN_FONT);

        // delta info. does not get set to actual color
        this.deltaLabel.setForeground(Color.lightGray);
        this.deltaTimeLabel.setForeground(Color.lightGray);
        this.deltaValueLabel.setForeground(Color.lightGray);
    }
    /**
     * Removes all point marks. It resets the plot's marked position, unmarks every present series
     * and the delta line, and blanks column 3 of each matching table row, where mousePressed
     * writes the nearest value.
     */
    private final void clearMarkers()
    {
        plot.markedIndex = -1;
        for (int i = 0; i < MAX_PLOTS; i++)
        {
            if (plot.seriesAt(i) != null)
            {
                plot.seriesAt(i).markAt(0, false);

                final int rowIndex;
            	if ((rowIndex = measureTable.findRowByIndex(i)) >= 0)
            	{
                    measureTable.setValueAt("", rowIndex, 3);
            	}
            }
        }

        if (this.plot.hasDelta())
        {
            this.plot.deltaSeries().markAt(0, false);
        }
    }

    /**
     * Adds or removes the delta line depending on the current state of the delta series / line.
     */
	private void toggleDelta()
	{
		// An existing delta line is removed only after the user confirms; a new one needs at least
		// two rows. Both paths first call mouseReleased to hide any open detail popup before a
		// modal dialog appears. Passing null works because mouseReleased never reads its event.
		if (plot.hasDelta())
        {
        	mouseReleased(null);
			int ans = JOptionPane.showConfirmDialog(this, "Remove the delta line from the graph?", "Remove Delta", JOptionPane.YES_NO_OPTION);
			if (ans == JOptionPane.YES_OPTION)
			{
                plot.clearDelta();
                deltaButton.setText("Add Delta");
                deltaButton.setIcon(Icons.CHART_ADD_DELTA);
                // After a removal the button is enabled again only when two or more rows remain.
                deltaButton.setEnabled(measureTable.getRowCount() > 1);
                ClientLog.log("GZP.removeDelta");
			}
        }
        else if (measureTable.getRowCount() > 1)
        {
        	mouseReleased(null);
        	ClientLog.log("GZP.addDelta");
            // The first entry of each box is a prompt string, so in firstMeasBox the table row of
            // a choice is its selected index minus 1.
            JComboBox firstMeasBox = new JComboBox();
            firstMeasBox.addItem("<-- Select First Measurement -->");
            for (int i = 0; i < measureTable.getRowCount(); i++)
            {
                String number = (String) measureTable.getValueAt(i, 2);
                // Each TestDataFileRef pairs a table row with the title from column 2; its index
                // is a row, not a plot index.
                firstMeasBox.addItem(new TestDataFileRef(i, number));
            }
			StyleUtil.Apply(firstMeasBox);
            firstMeasBox.setSelectedIndex(0);

            final JComboBox secondMeasBox = new JComboBox();
            secondMeasBox.addItem("<-- Select Second Measurement -->");
            secondMeasBox.setEnabled(false);
			StyleUtil.Apply(secondMeasBox);

            firstMeasBox.addActionListener(new ActionListener()
            {
                // Set on the first real choice and never cleared. The item changes below can fire
                // more action events on this box, and any later selection is ignored, so the first
                // choice stays fixed.
                private boolean busy = false;
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    if (busy)
                    {
                        return;
                    }
                    int firstIndex = firstMeasBox.getSelectedIndex() - 1;
                    if (firstIndex >= 0)
                    {
                        busy = true;
                        Object obj = firstMeasBox.getSelectedItem();
                        // The box is cut down to the chosen entry, and the second box gets every
                        // other row, so the two choices always differ.
                        firstMeasBox.removeAllItems();
                        firstMeasBox.addItem(obj);
                        firstMeasBox.setSelectedItem(obj);
                        for (int i = 0; i < measureTable.getRowCount(); i++)
                        {
                            if (i != firstIndex)
                            {
                                String number = (String) measureTable.getValueAt(i, 2);
                                secondMeasBox.addItem(new TestDataFileRef(i, number));
                            }
                        }
                        secondMeasBox.setEnabled(true);
                    }
                }
            });
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
            buttonPanel.add(firstMeasBox);
            buttonPanel.add(secondMeasBox);
            int ans = JOptionPane.showConfirmDialog(this, buttonPanel, "Choose Two Measurements to Delta", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (ans == JOptionPane.OK_OPTION)
            {
                Object firstObj = firstMeasBox.getSelectedItem();
                int secondIndex = secondMeasBox.getSelectedIndex();
                // Cancel, or a prompt still selected in either box, leaves the plot unchanged; the
                // prompt is a String, so the instanceof test rejects it.
                if (firstObj != null && firstObj instanceof TestDataFileRef && secondIndex > 0)
                {
                    TestDataFileRef firstRef = (TestDataFileRef) firstObj;
                    TestDataFileRef secondRef = (TestDataFileRef) secondMeasBox.getSelectedItem();
                    // getIndex turns the chosen table rows into plot series indices for addDelta,
                    // while the label numbers them by row, starting at 1.
                    int firstIndex = measureTable.getIndex(firstRef.getIndex());
                    int secIndex = measureTable.getIndex(secondRef.getIndex());
                    this.deltaLabel.setText("Delta: Meas " + (firstRef.getIndex() + 1) + " - Meas " + (secondRef.getIndex() + 1));
                    ClientLog.log("GZP.addDelta " + this.deltaLabel.getText());
                    try
                    {
                        // If addDelta throws, the error is only printed and the button keeps its
                        // Add state.
                        plot.addDelta(firstIndex, secIndex);
                        deltaButton.setText("Remove Delta");
                        deltaButton.setIcon(Icons.CHART_REMOVE_DELTA);
                    }
                    catch (Exception x)
                    {
                    	x.printStackTrace();
                    }
                }
            }
        }
	}

	/**
	 * Lays out the panel. The series table sits above the graph in a vertical split. Below them
	 * come a toolbar, the arrow buttons with the range text, the min, center and max labels, and
	 * the nested split panes that mark the viewed span. It also registers this panel as listener
	 * for the toolbar, the arrows, the table selection, plot mouse events and lowerSplit resizes.
	 */
	private void buildLayout() throws Exception
    {
        glueEnd = Box.createGlue();
        strutBeforeSave = Box.createHorizontalStrut(8);
        strutAfterDelta = Box.createHorizontalStrut(8);
        glueStart = Box.createGlue();
        strutBeforeCopy = Box.createHorizontalStrut(8);
        wideStrut = Box.createHorizontalStrut(16);
        strutBeforeGrid = Box.createHorizontalStrut(8);
        plotLayout.setHgap(5);
        plotLayout.setVgap(5);
        this.setLayout(plotLayout);
        toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));
        toolbar.setAlignmentY(Component.CENTER_ALIGNMENT);
        toolbar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.setAlignmentX(Component.LEFT_ALIGNMENT);
        //----
        String key = ClientPrefKeys.GRID.key();
        // The grid is on unless the preference is missing or exactly "false"; any other text, such
        // as "true", turns it on.
        if (ClientPreferences.getInstance().get(key) != null && !ClientPreferences.getInstance().get(key).equals("false"))
        {
        	gridToggle.setSelected(true);
            this.plot.gridVisible = true;
        }
        else
        {
        	gridToggle.setSelected(false);
            this.plot.gridVisible = false;
        }
        gridToggle.setFont(StyleUtil.MAIN_FONT);
        gridToggle.setToolTipText("Shows/Hides the grid on graph");
        gridToggle.setMargin(new Insets(0, 0, 0, 0));
        gridToggle.setText("Show Grid");
        gridToggle.setIcon(Icons.CHART_GRID);
        gridToggle.addActionListener(this);
        //----
		StyleUtil.Apply(deltaButton);
        deltaButton.setText("Add Delta");
        deltaButton.setIcon(Icons.CHART_ADD_DELTA);
        // Disabled and hidden here; the constructor calls this after its loop, so any enabling
        // done there is undone.
        deltaButton.setEnabled(false);
        deltaButton.setMargin(new Insets(0, 0, 0, 0));
        deltaButton.setToolTipText("Create a line showing the delta of two measurements");
        deltaButton.setVisible(false);
        //----
        zeroVisibleToggle.setFont(StyleUtil.MAIN_FONT);
        zeroVisibleToggle.setToolTipText("Forces the Y-Axis to always show 0");
        zeroVisibleToggle.setMargin(new Insets(0, 0, 0, 0));
        zeroVisibleToggle.setText("0 always visible");
        zeroVisibleToggle.setIcon(Icons.CHART_ZERO_VIS);
        zeroVisibleToggle.setSelected(false);
        zeroVisibleToggle.addActionListener(this);
        //----
        mainSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
        mainSplit.setOneTouchExpandable(false);
        // The top pane, which holds the series table, starts 55 pixels high, the fixed height of
        // tablePanel.
        mainSplit.setDividerLocation(55);
        mainSplit.setDividerSize(3);
        //----
        saveButton.setFont(StyleUtil.MAIN_FONT);
        saveButton.setText("Save...");
        saveButton.setIcon(Icons.CHART_SAVE_TO_FILE);
        saveButton.setMargin(new Insets(0, 0, 0, 0));
        saveButton.setToolTipText("Save an image of the graph to file (Shift-F9)");
        copyButton.setFont(StyleUtil.MAIN_FONT);
        copyButton.setText("Copy");
        copyButton.setIcon(Icons.CHART_SAVE_TO_CLIPBOARD);
        copyButton.setMargin(new Insets(0, 0, 0, 0));
        copyButton.setToolTipText("Copy an image of the graph to the clipboard (F9)");
        StyleUtil.Apply(axisLabelCaption);
        axisLabelCaption.setText(" Axis Labels ");
        axisLabelCaption.setMaximumSize(new Dimension(150, 18));
        axisLabelCaption.setToolTipText("Requested # of Axis Labels");
        labelCountCombo.setToolTipText("Requested # of Axis Labels");
		StyleUtil.Apply(labelCountCombo);
        labelCountCombo.addActionListener(this);
        // The prototype sizes the combo for two-digit counts instead of measuring every item.
        labelCountCombo.setPrototypeDisplayValue("99");
        labelCountCombo.setMaximumSize(new Dimension(55, this.gridToggle.getPreferredSize().height));
        //----
        tablePanel.setLayout(tableLayout);
        // Only the 55-pixel height constrains the table here; the very large width leaves its
        // width to the container.
        tablePanel.setPreferredSize(new Dimension(32000, 55));
        tablePanel.setMaximumSize(new Dimension(32000, 55));
        tablePanel.add(tableScroll, BorderLayout.CENTER);
        tableScroll.setMaximumSize(new Dimension(32767, 55));
        tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        //----
        graphHolder.setLayout(graphLayout);
        graphHolder.add(plot, BorderLayout.CENTER);
        mainSplit.setBottomComponent(graphHolder);
        //----

        toolbar.add(glueStart, null);
        toolbar.add(deltaButton);
        toolbar.add(strutAfterDelta);
        toolbar.add(axisLabelCaption);
        toolbar.add(labelCountCombo);
        toolbar.add(strutBeforeGrid);
        toolbar.add(gridToggle);
        toolbar.add(strutBeforeCopy);
        toolbar.add(zeroVisibleToggle);
        toolbar.add(wideStrut);
        toolbar.add(copyButton);
        toolbar.add(strutBeforeSave);
        toolbar.add(saveButton);
        toolbar.add(glueEnd);

        mainSplit.setTopComponent(tablePanel);
        add(mainSplit, BorderLayout.CENTER);
        // bottomBar stacks the toolbar over bottomPanel. bottomPanel holds the arrow row at its
        // top, the span labels in the middle and the span selector at its bottom.
        add(bottomBar, BorderLayout.SOUTH);
        bottomBar.setLayout(new BorderLayout());
        bottomBar.add(toolbar, BorderLayout.NORTH);
        bottomBar.add(bottomPanel, BorderLayout.SOUTH);
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.add(this.navPanel, BorderLayout.NORTH);
        this.navPanel.add(this.leftArrowButton);
        this.navPanel.add(this.rangeLabel);
        this.navPanel.add(this.rightArrowButton);

        bottomPanel.add(lowerSplit, BorderLayout.SOUTH);
        bottomPanel.add(minLabel, BorderLayout.WEST);
        bottomPanel.add(maxLabel, BorderLayout.EAST);
        bottomPanel.add(centerLabel, BorderLayout.CENTER);

        this.centerLabel.setHorizontalTextPosition(JLabel.CENTER);
        this.centerLabel.setHorizontalAlignment(JLabel.CENTER);

        // split pane within a split pane: the two dividers mark the start and end of the viewed time range
        lowerSplit.setLeftComponent(upperSplit);
        lowerSplit.setOrientation(JSplitPane.HORIZONTAL_SPLIT); // divider marks the end of the time range
        upperSplit.setOrientation(JSplitPane.HORIZONTAL_SPLIT); // divider marks the start of the time range

        // When the width changes, lowerSplit shares the extra width evenly between its sides.
        // upperSplit gives all of it to rightPanel, the white strip that shows the viewed span.
        lowerSplit.setResizeWeight(0.5);
        upperSplit.setResizeWeight(0);
        // upperSplit is lowerSplit's left component and starts at its left edge, so both dividers
        // are measured in the same pixels, from 0 at the left up to lowerSplit's width.
        upperSplit.setLeftComponent(leftPanel);
        upperSplit.setRightComponent(rightPanel);
        lowerSplit.setRightComponent(lowerPanel);

        upperSplit.setDividerSize(10);
        lowerSplit.setDividerSize(10);
        upperSplit.setOneTouchExpandable(false);
        lowerSplit.setOneTouchExpandable(false);
        // Only lowerSplit's resizes are watched; they start the timer that positions both dividers
        // again once resizing stops.
        lowerSplit.addComponentListener(this);
        lowerSplit.setToolTipText("Adjust viewable timeframe");
        upperSplit.setToolTipText("Adjust viewable timeframe");
        // Zero minimum sizes let the dividers reach either edge, so a span can start at 0 or end
        // at maxTime.
        leftPanel.setMinimumSize(new Dimension(0, 0));
        lowerPanel.setMinimumSize(new Dimension(0, 0));
        rightPanel.setMinimumSize(new Dimension(0, 0));

        // The dark panels mark the parts of the time range outside the viewed span.
        rightPanel.setBackground(Color.white);
        leftPanel.setBackground(Color.darkGray);
        lowerPanel.setBackground(Color.darkGray);

		StyleUtil.Apply(rangeLabel);
        rangeLabel.setText("Min -- Time(s) -- Max");
		StyleUtil.Apply(leftArrowButton);
		StyleUtil.Apply(rightArrowButton);
        leftArrowButton.setIcon(Icons.LEFT_ICON_16);
        rightArrowButton.setIcon(Icons.RIGHT_ICON_16);
        leftArrowButton.setToolTipText("Slide viewed range to left (older)");
        rightArrowButton.setToolTipText("Slide viewed range to right (newer)");
        leftArrowButton.addActionListener(this);
        rightArrowButton.addActionListener(this);

        this.setSize(new Dimension(652, 300));

        saveButton.addActionListener(this);
        copyButton.addActionListener(this);
        // Selecting table rows highlights the matching series in the plot through valueChanged.
        measureTable.getSelectionModel().addListSelectionListener(this);
    	detailPanel.setLayout(null);
        tableScroll.getViewport().add(measureTable);

        detailPanel.setBorder(BorderFactory.createEtchedBorder());
        detailPanel.setBackground(new Color(200, 215, 200));

        // Presses on the graph show point details, and releases hide them.
        plot.addMouseListener(this);
    }

    /**
     * Adjust the right and left divider positions using current viewMin and viewMax. Do this before refresh or pane size changes
     */
    private void syncDividers()
    {
        // scale the locations based on the pane width and time range
        final int left = (int) (viewMin / maxTime * panelWidth);

        // right divider also gets the width of one second added
        final int right = (int) ((int) (viewMax / maxTime * panelWidth) + panelWidth / maxTime);
        // The adjusting flag makes actionPerformed ignore the divider events this method causes.
        // The second divider is set later on the event queue, after the first has been applied and
        // both components are fitted to the pane, and the flag is cleared only then. Which divider
        // moves first depends on whether the new right edge lies beyond the current left divider,
        // so the two never cross while they are being moved.
        adjusting = true;
        // Example with panelWidth 400 and maxTime 200: viewMin 50 and viewMax 150 give left 100
        // and right 300 plus 400/200, so 302, which places the right divider one second past
        // viewMax. Times are scaled from 0, not from minTime, the same way the drag handlers in
        // actionPerformed turn pixels back into time. Before the first settled resize panelWidth
        // is 0, and both positions come out 0.
        if (right > upperSplit.getDividerLocation())
        {
            lowerSplit.setDividerLocation(right);
            // leave this on the event queue to set it after both components been fitted to pane
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    upperSplit.setDividerLocation(left);
                    adjusting = false;
                }
            });
        }
        else
        {
            upperSplit.setDividerLocation(left);
            // leave this on the event queue to set it after both components been fitted to pane
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    lowerSplit.setDividerLocation(right);
                    adjusting = false;
                }
            });
        }
    }

    /***
     * Updates plots with given viewMin and viewMax time values.
     */
    private void updateViewRange()
    {
        // clips each measurement to the points between the min and max times & gives those to the plot
        for (Integer i : graphIndices)
        {
            // A null entry marks a line removed through the Remove action; its plot series is
            // removed and no data is reloaded for it.
            if (this.lineData.get(i) == null)
            {
                // measurement was removed
                this.plot.remove(i.intValue());
                continue;
            }
            final int rowIndex;
            rowIndex = measureTable.findRowByIndex(i);
            double[] values;
            values = lineData.get(i);
            // start begins past the end and end at 0, so the scan records the first pair at or
            // after viewMin and the last pair at or before viewMax. The scan stops at the first
            // time above viewMax, so times must rise along the array.
            int start = values.length, end = 0;
            for (int j = 0; j < values.length; j += 2)
            {
                // first point at or after the min time
                if (start > j && values[j] >= viewMin)
                {
                    start = j;
                }
                if (values[j] <= viewMax)
                {
                    end = j;
                }
                else
                {
                    // on the first iteration out of time range this breaks out
                    break;
                }
            }
            // The length covers the pairs from start to end. Example: times 0, 10, 20, 30, 40 with
            // viewMin 15 and viewMax 35 give start 4 and end 6, so four values are copied: the
            // pairs at 20 and 30. When every time is below viewMin, start stays at the array
            // length and end at the last pair, and the clipped array is empty.
            double[] clippedArray = new double[values.length == 0 ? 0 : (end - start) + 2];

            System.arraycopy(values, start, clippedArray, 0, clippedArray.length);
            this.plot.reloadSeries(i, clippedArray);
            // The range text uses whole seconds because the view times are cut to int before
            // formatting; it is rewritten only when some line is reloaded.
            String startLbl = TimeFormat.format(String.valueOf((int) this.viewMin));
            String endLbl = TimeFormat.format(String.valueOf((int) this.viewMax));
            rangeLabel.setText("Min (" + startLbl + ") -- Time Range -- Max (" + endLbl + ")");
        }
        plot.refresh();
        plot.repaint();
        // An arrow stays enabled only while the view edge on its side is more than a tenth of the
        // full span from that end. Example: minTime 0 and maxTime 100 enable the left arrow once
        // viewMin exceeds 10, and the right arrow while viewMax is below 90.
        double excess = 0.10 * (this.maxTime - this.minTime);
        // enabled unless start/end is already close to the full range
        this.leftArrowButton.setEnabled(viewMin > minTime + excess);
        this.rightArrowButton.setEnabled(viewMax < maxTime - excess);
    }

	/*------------------------------------------------------------------------------*\
	|*							Public Methods										*|
	\*------------------------------------------------------------------------------*/

    @Override
    public final void actionPerformed(ActionEvent evt)
    {
        // Dispatches on the event source or command. Toolbar controls come first, then resize
        // timer ticks. Unless adjusting is set, it then handles the table's Remove, EditY and
        // Marker commands, the arrows and divider moves. Any exception is printed and the event is
        // otherwise dropped.
        try
        {
            if (evt.getSource() == this.labelCountCombo)
            {
                final short labelCount = Short.parseShort((String) (this.labelCountCombo.getSelectedItem()));
                this.plot.setMaxTicks(labelCount);
                return;
            }
            if (evt.getSource() == this.saveButton)
            {
                ClientLog.log("GZP.SaveImageToFile");
                // The DialogUtil instance is created only for what its constructor does and is not
                // kept.
                new DialogUtil(this);
                return;
            }
            if (evt.getSource() == this.copyButton)
            {
                ClientLog.log("GZP.SaveImageToClipboard");
                DialogUtil.copyToClipboard((Container) this);
                return;
            }
            if (evt.getSource() == this.zeroVisibleToggle)
            {
                this.plot.setZeroVisible(this.zeroVisibleToggle.isSelected());
                this.plot.refresh();
                return;
            }
            if (evt.getSource() == this.deltaButton)
            {
            	toggleDelta();
                return;
            }
            if (evt.getSource() == this.gridToggle)
            {
                // repaint on toggling grid
                plot.gridVisible = !plot.gridVisible;
                plot.refresh();
                return;
            }

            // this just re-sets the divider positions on the this panel's sub-JSplitPanes in accord with the new size

            if (evt.getSource() == resizeTimer)
            {
                // Debounce: the timer ticks every 100 ms and acts only once more than 100 ms have
                // passed since the last resize. Example: resizes at 0, 50 and 120 ms make the
                // ticks near 100 and 200 ms restart the timer. The tick near 300 ms records
                // lowerSplit's width and repositions both dividers.
                if (this.lastResizeTime + 100 < System.currentTimeMillis())
                {
                    resizeTimer.stop();
                    resizeTimer = null;
                    panelWidth = lowerSplit.getWidth();
                    syncDividers();
                }
                else
                {
                    resizeTimer.restart();
                }
                return;
            }
            // While the flag is set, the table commands, arrow presses and divider moves handled
            // below are all dropped; the resize ticks and toolbar controls above still run.
            if (adjusting)
            {
                return;
            }
            // Table commands carry a number in the event id. For Remove it is used directly as the
            // plot index and lineData position. For EditY and Marker it is a table row that
            // getIndex maps to a plot index.
            if (evt.getActionCommand().startsWith("Remove"))
            {
                final GraphZoomPanel panel = this;
                final int index = evt.getID();
                if (index < 0 || index >= MAX_PLOTS)
                {
                    ClientLog.log("GZP.removeGraph invalid index: " + index);
                    panel.log.error("GZP.invalid index " + index);
                    return;
                }
                ClientLog.log("GZP.removeGraph index: " + index);
                panel.plot.remove(index);
                panel.lineData.set(index, null);
                // A delta line built on the removed series is cleared along with it.
                if (panel.plot.deltaFirst == index || panel.plot.deltaSecond == index)
                {
                    panel.plot.clearDelta();
                    panel.deltaButton.setText("Add Delta");
                    panel.deltaButton.setIcon(Icons.CHART_ADD_DELTA);
                }
                panel.deltaButton.setEnabled(panel.measureTable.getRowCount() > 1);
                // updateViewRange redraws the remaining lines and skips the one just set to null.
                panel.updateViewRange();
                if (panel.measureTable.getRowCount() == 0)
                {
                	ClientLog.log("GZP.removeGraph all removed, closing window");
                    // no more plots, close this window by removing the GraphZoomPanel 'this'
                    // removing the panel triggers the container listener that closes the frame
                    panel.getParent().remove(panel);
                }
                return;
            }
            if (evt.getActionCommand().startsWith("EditY"))
            {
                this.plot.setRightAxis(measureTable.getIndex(evt.getID()), measureTable.isRightAxis(evt.getID()));
                return;
            }
            if (evt.getActionCommand().startsWith("Marker"))
            {
                final int row = evt.getID();
                this.plot.setMarkers(measureTable.getIndex(row), measureTable.isMarked(row));
                return;
            }
            if (evt.getSource() == this.leftArrowButton)
            {
                // Slides the view one view width toward older times, stopping at minTime. Both
                // edges move by the same amount, so the width is kept and the clamp only shortens
                // the step. Example: view 30..40 moves to 20..30, while view 5..40 moves only 5,
                // to 0..35.
                double distance = this.viewMax - this.viewMin;
                double newViewMinTime = this.viewMin - distance;
                if (newViewMinTime < this.minTime)
                {
                    newViewMinTime = this.minTime;
                }

                // try to just slide the view "left" some distance and adjust both min and max
                double difference = this.viewMin - newViewMinTime;
                this.viewMax = this.viewMax - difference;
                this.viewMin = this.viewMin - difference;
                if (this.viewMin > this.viewMax)
                {
                    // you're out of sync, go back to full extent
                    this.viewMin = this.minTime;
                    this.viewMax = this.maxTime;
                }
                log.debug("GZP.slideRange: " + this.viewMin + " - " + this.viewMax);
                // syncDividers runs first so the dividers match the new span before the plot is
                // reloaded.
                syncDividers();
                updateViewRange();
            }
            else if (evt.getSource() == this.rightArrowButton)
            {
                // Mirrors the left arrow, clamped at maxTime. Example: maxTime 100 and view 60..90
                // give a step of 10 and the view 70..100.
                double distance = this.viewMax - this.viewMin;
                double newViewMaxTime = this.viewMax + distance;

                // don't let it go newer than the newest time
                if (newViewMaxTime > this.maxTime)
                {
                    newViewMaxTime = this.maxTime;
                }
                // move max and min positions forward the same distance
                double difference = newViewMaxTime - this.viewMax;
                this.viewMin = this.viewMin + difference;
                this.viewMax = this.viewMax + difference;
                if (this.viewMin > this.viewMax)
                {
                    // you're out of sync, go back to full extent
                    this.viewMin = this.minTime;
                    this.viewMax = this.maxTime;
                }
                log.debug("GZP.slideRange: " + this.viewMin + " - " + this.viewMax);
                syncDividers();
                updateViewRange();
            }
            else if (evt.getSource() == lowerSplit) // drag range max
            {
                // Drag events count only when panelWidth has been recorded and matches
                // lowerSplit's current width. This filters out divider moves made by layout during
                // a resize or before the first settled size.
                if (lowerSplit.getWidth() == panelWidth && panelWidth > 0)
                {
                    // The pixel position is scaled against 0..maxTime and cut to whole seconds.
                    // Example: maxTime 200, panelWidth 400 and a divider at 300 give viewMax 150.
                    this.viewMax = (int) (this.maxTime * (double) evt.getID() / (double) (this.panelWidth));
                    log.debug("GZP.changeMax: " + this.viewMin + " - " + this.viewMax);
                    this.updateViewRange();
                }
            }
            else if (evt.getSource() == upperSplit) // drag range min
            {
                if (lowerSplit.getWidth() == panelWidth && panelWidth > 0)
                {
                    // upperSplit reports positions from its own left edge, which is also
                    // lowerSplit's, so the same scale applies; in the example above, a divider at
                    // 100 gives viewMin 50.
                    this.viewMin = (int) (this.maxTime * (double) evt.getID() / (double) (panelWidth));
                    log.debug("GZP.changeMin: " + this.viewMin + " - " + this.viewMax);
                    updateViewRange();
                }
            }
        }
        catch (Exception x)
        {
        	x.printStackTrace();
        }
    }

    @Override
    public final void valueChanged(ListSelectionEvent event)
    {
        // Clears the selection flag of every series that has a table row, then sets it for the
        // selected rows, mapped to plot indices with getIndex, and redraws once.
        int[] rows = measureTable.getSelectedRows();
        for(int i = 0; i < measureTable.getRowCount(); i++)
        {
            int index = measureTable.getIndex(i);
            this.plot.setSelected(index, false);
        }
        for (int i = 0; i < rows.length; i++)
        {
            int index = measureTable.getIndex(rows[i]);
            this.plot.setSelected(index, true);
        }
        this.plot.refresh();
    }

    @Override
    public final void mouseClicked(MouseEvent evt)
    {
    }

    @Override
    public final void mouseEntered(MouseEvent evt)
    {
    }

    @Override
    public final void mouseExited(MouseEvent evt)
    {
    }

    @Override
    public final void mousePressed(MouseEvent evt)
    {
        // The left button shows details of the nearest points, or clears the marks when Ctrl is
        // held. The right button adds or removes the delta line, and the middle button clears the
        // marks.
        if (evt.getButton() == MouseEvent.BUTTON1)
        {
    		if (0 != (evt.getModifiersEx() & InputEvent.CTRL_DOWN_MASK))
    		{
    			clearMarkers();
    			return;
    		}
            // This loop only checks that some series has more than one point. The body below
            // covers all series and returns at the first qualifying one, so it runs at most once
            // per press.
            for (int i = 0; i < MAX_PLOTS; i++)
            {
                // skip nulls and one point charts
                if (this.plot.seriesAt(i) != null && this.plot.seriesAt(i).points.size() > 1)
                {
                    final MouseEvent evt2 = evt;
                    final GraphZoomPanel panel = this;
                    // track whether anything was marked to decide whether to draw the popup
                    boolean anyMarked = false;
                    // hits[j] receives the time, value and x position of series j's nearest point;
                    // deltaHit does the same for the delta line.
                    final double[][] hits = new double[8][];
                    final double[] deltaHit = new double[3];

                    panel.detailPanel.removeAll();
                    JLabel header = new JLabel("Data Point Details");
                    header.setBounds(5, 0, 250, 20);
                    panel.detailPanel.add(header);
                    // yLoc is the running y of the next label in the null-layout detail panel.
                    // Each series adds 65 pixels (20 + 15 + 15 + 15) and the delta line adds 45.
                    int yLoc = 5;
                    // x coordinate of the nearest point, used for the hover marker line
                    int closestSeries = evt2.getX();
                    // lowDelta starts at 100, so closestSeries only moves to a point less than 100
                    // pixels from the click, and it keeps the x of the nearest such point over all
                    // series. Example: a click at x 200 with nearest points at 230 and then 195
                    // ends at 195.
                    int lowDelta = 100;
                    for (int j = 0; j < MAX_PLOTS; j++)
                    {
                        if (panel.plot.seriesAt(j) == null)
                        {
                            continue;
                        }
                        final int rowIndex;
                        if ((rowIndex = panel.measureTable.findRowByIndex(j)) < 0)
                        {
                        	panel.log.error("GZP.mousePress invalid row for line " + j);
                        	continue;
                        }

                        hits[j] = new double[3];
                        // adds time, value, and x-coord of the nearest point if any
                        hits[j][2] = panel.plot.seriesAt(j).nearestValue(evt2.getX(), hits[j]);
                        // A negative x from nearestValue means no nearest point; that row then has
                        // its value cell cleared instead of getting a detail block.
                        if (hits[j][2] > -1 && panel.measureTable.getRowCount() > rowIndex)
                        {
                            if (lowDelta > Math.abs(hits[j][2] - evt2.getX()))
                            {
                                closestSeries = (int) hits[j][2];
                                lowDelta = Math.abs((int) hits[j][2] - evt2.getX());
                            }
                            // Column 2 of the row holds the title, and column 3 receives the
                            // value, which clearMarkers blanks again.
                            panel.measureLabels[j].setText((String) panel.measureTable.getValueAt(rowIndex, 2));
                            // The time is cut to whole seconds before it goes to the interval
                            // lookup and the formatter.
                            panel.intervalLabels[j].setText("Interval (Estimated): " + panel.series.intervalLabel((int) hits[j][0]));
                            panel.timeLabels[j].setText("Time: " + TimeFormat.format(String.valueOf((int) hits[j][0])));
                            panel.valueLabels[j].setText("Value: " + hits[j][1]);
                            if (rowIndex >= 0)
                            {
                                panel.measureTable.setValueAt(hits[j][1], rowIndex, 3);
                            }
                            Color c = panel.measureTable.getColor(j);
                            panel.measureLabels[j].setForeground(c);
                            panel.intervalLabels[j].setForeground(c);
                            panel.timeLabels[j].setForeground(c);
                            panel.valueLabels[j].setForeground(c);

                            // Example: with two series, the first block starts at y 25 and the
                            // second at 90, which leaves yLoc at 135 and makes the panel 160
                            // pixels high.
                            panel.measureLabels[j].setBounds(2, yLoc += 20, 250, 15);
                            panel.intervalLabels[j].setBounds(10, yLoc += 15, 250, 15);
                            panel.timeLabels[j].setBounds(10, yLoc += 15, 250, 15);
                            panel.valueLabels[j].setBounds(10, yLoc += 15, 250, 15);

                            panel.detailPanel.add(panel.measureLabels[j]);
                            panel.detailPanel.add(panel.intervalLabels[j]);
                            panel.detailPanel.add(panel.timeLabels[j]);
                            panel.detailPanel.add(panel.valueLabels[j]);
                        }
                        else // not close enough, clear the table
                        {
                            if (rowIndex >= 0)
                            {
                                panel.measureTable.setValueAt("", rowIndex, 3);
                            }
                        }
                    }

                    // the delta line, if any
                    if (panel.plot.hasDelta())
                    {
                        deltaHit[2] = panel.plot.deltaSeries().nearestValue(evt2.getX(), deltaHit);
                        if (deltaHit[2] > -1)
                        {
                            final int delFirstRow = panel.measureTable.findRowByIndex(panel.plot.deltaFirst);
                            final int delSecondRow = panel.measureTable.findRowByIndex(panel.plot.deltaSecond);

                            // The delta labels number both measurements by table row plus 1, found
                            // from the plot indices stored with the delta line.
                            panel.deltaLabel.setText("Delta: Meas " + (delFirstRow + 1) + " - Meas " + (delSecondRow + 1));
                            panel.deltaTimeLabel.setText("Time: " + TimeFormat.format(String.valueOf((int) deltaHit[0])));
                            panel.deltaValueLabel.setText("Value: " + deltaHit[1]);

                            panel.deltaLabel.setBounds(5, yLoc += 15, 250, 15);
                            panel.deltaTimeLabel.setBounds(10, yLoc += 15, 250, 15);
                            panel.deltaValueLabel.setBounds(10, yLoc += 15, 250, 15);
                            panel.detailPanel.add(panel.deltaLabel);
                            panel.detailPanel.add(panel.deltaTimeLabel);
                            panel.detailPanel.add(panel.deltaValueLabel);
                        }
                    }

                    // The popup has a fixed width of 275 and a height of the last label's y plus
                    // 25.
                    panel.detailPanel.setMaximumSize(new Dimension(275, yLoc + 25));
                    panel.detailPanel.setMinimumSize(new Dimension(275, yLoc + 25));
                    panel.detailPanel.setPreferredSize(new Dimension(275, yLoc + 25));
                    panel.detailPanel.setBackground(new Color(235, 255, 235));

                    // attaches to the mouse position because mouse pressed
                    final double x = panel.getLocationOnScreen().getX();
                    final double y = panel.getLocationOnScreen().getY();
                    final double xx = evt2.getPoint().getX();
                    final double yy = evt2.getPoint().getY();
                    // Screen position of the press: this panel's screen origin plus the event
                    // point. The popup is placed 20 pixels right of and below it.
                    final int xPos = (int) Math.floor(x) + (int) Math.floor(xx);
                    final int yPos = (int) Math.floor(y) + (int) Math.floor(yy);

                    // Any popup still shown is hidden before a new one is requested.
                    if (panel.detailPopup != null)
                    {
                        panel.detailPopup.hide();
                    }
                    final PopupFactory popupFactory = PopupFactory.getSharedInstance();
                    panel.detailPopup = popupFactory.getPopup(panel, panel.detailPanel, xPos + 20, yPos + 20);

                    // Series that got a hit slot are marked at their nearest x and the others are
                    // unmarked; markedIndex gets closestSeries only when at least one series was
                    // marked, and otherwise stays -1.
                    panel.plot.markedIndex = -1;
                    for (int j = 0; j < MAX_PLOTS; j++)
                    {
                        if (panel.plot.seriesAt(j) != null && hits[j] != null)
                        {
                            anyMarked = true;
                            panel.plot.seriesAt(j).markAt((int) hits[j][2], true);
                            panel.plot.markedIndex = closestSeries;
                        }
                        else if (hits[j] == null && panel.plot.seriesAt(j) != null)
                        {
                            panel.plot.seriesAt(j).markAt(0, false);
                        }
                    }
                    if (panel.plot.hasDelta())
                    {
                        // The delta line is marked at its nearest x whenever it exists.
                        panel.plot.deltaSeries().markAt((int) deltaHit[2], true);
                    }
                    // The popup opens only when some series got a hit slot; mouseReleased hides
                    // it.
                    if (anyMarked)
                    {
                        panel.detailPopup.show();
                    }
                    panel.plot.refresh();
                    return;
                }
            }
        }
        else if (evt.getButton() == MouseEvent.BUTTON3)
        {
        	toggleDelta();
        }
        else if (evt.getButton() == MouseEvent.BUTTON2)
        {
        	clearMarkers();
        }
    }

    @Override
    public final void mouseReleased(MouseEvent evt)
    {
        // The event is never read here, which lets toggleDelta call this method with null to close
        // the popup before its dialogs.
        if (this.detailPopup != null)
        {
            this.detailPopup.hide();
            this.detailPopup = null;
        }
        this.plot.refresh();
    }

    @Override
    public final void componentHidden(ComponentEvent e)
    {
    }

    @Override
    public final void componentMoved(ComponentEvent e)
    {
    }

    @Override
    public final void componentResized(ComponentEvent evt)
    {
        // Each resize of lowerSplit only stamps the time; the single timer created for a burst of
        // resizes does the work later in actionPerformed.
        this.lastResizeTime = System.currentTimeMillis();
        if (this.resizeTimer == null)
        {
            this.resizeTimer = new Timer(100, this);
            this.resizeTimer.start();
        }
    }

    @Override
    public final void componentShown(ComponentEvent e)
    {
    }

    /*------------------------------------------------------------------------------*\
	|*							Inner Classes										*|
	\*------------------------------------------------------------------------------*/

    final class DividerSplitPane extends JSplitPane
    {
        /**
         * Reports each real change of divider position to the enclosing panel as an action event
         * whose id is the new pixel location; setting the same position again reports nothing.
         */
        @Override
        public final void setDividerLocation(int location)
        {
            // WARNING *************************************************************************
            // called by internal layout routines as well
            // ****************************************************************************

            final int previous = this.getDividerLocation();
            // The location is applied before the event is sent, so getDividerLocation already
            // returns it while the panel handles the event.
            super.setDividerLocation(location);

            if (location != previous)
            {
                // not really an action, just a quick way to pass the new location to the panel as the event id
                GraphZoomPanel.this.actionPerformed(new ActionEvent(this, location, "setdividorlocation"));
            }
        }
    }
}
