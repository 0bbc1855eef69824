package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientPrefKeys;
import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.DialogUtil;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.graph.GraphCanvas;
import com.minobex.sp.product.coast.client.graph.PairSeries;
import com.minobex.sp.product.coast.comm.chart.ChartSeries;
import com.minobex.sp.product.coast.comm.chart.IntervalEntry;
import com.minobex.sp.product.coast.comm.chart.SeriesEntry;
import com.minobex.sp.product.coast.comm.chart.SummaryEntry;
import com.minobex.sp.product.coast.comm.chart.TimeFormat;
import com.minobex.sp.product.coast.comm.meas.MeasurementId;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel showing the measurement graphs or a bar chart of the current values, a table of the
 * graphed measurements above them and a toolbar below.
 */
@SuppressWarnings({"FieldCanBeLocal", "SameParameterValue"})
public final class GraphPanel extends JPanel implements ActionListener, MouseListener, ListSelectionListener {

    // Static, so the restore reminder appears once for all panels in the client, not once per
    // panel.
    private static boolean reminderShown = false;

    // Keyed by slot 0 to 7, matching the listeners array and the canvas series slots.
    private final Map<Integer, MeasurementId> measurementsByIndex = new HashMap<>();

    private final ChartSeries chartModel;

    private final RunScriptModel scriptSource;

    // owning frame
    private final SSEJInternalFrame frame;

    // registered listeners
    private final GraphListener[] listeners = new GraphListener[8];

    private final ActionListener tabListener;
    private final RequestHandler requester;

    // repaint thread
    private final RepaintThread refresher = new RepaintThread();

    // toolbar
    private final BorderLayout mainLayout = new BorderLayout();
    private final JPanel toolbar = new JPanel();
    private final JToggleButton zeroVisibleButton = new JToggleButton();
    private final JToggleButton gridToggle = new JToggleButton();
    private final JToggleButton barToggle = new JToggleButton();
    private final JButton deltaButton = new JButton();
    private final JSplitPane splitPane = new JSplitPane();
    private final BorderLayout bottomLayout = new BorderLayout();
    private final JPanel graphHolder = new JPanel();
    private final GraphCanvas graphView = new GraphCanvas();
    private final ValueBarChart barView = new ValueBarChart();
    private final JButton saveButton = new JButton();
    private final JButton copyButton = new JButton();
    private final JButton hideButton = new JButton("Hide");
    private final JButton reloadButton = new JButton("Reload");
    private final JLabel axisLabel = new JLabel();
    private final JComboBox axisLabelCombo = new JComboBox(ClientPrefKeys.AXIS_LABEL_COUNTS);

    // toolbar spacers
    private final Component spacer1 = Box.createHorizontalStrut(6);
    private final Component spacer2 = Box.createGlue();
    private final Component spacer3 = Box.createHorizontalStrut(6);
    private final Component spacer4 = Box.createHorizontalStrut(10);
    private final Component spacer5 = Box.createHorizontalStrut(6);
    private final Component spacer6 = Box.createGlue();
    private final Component spacer7 = Box.createHorizontalStrut(6);
    private final Component spacer8 = Box.createHorizontalStrut(6);
    private final Component spacer9 = Box.createHorizontalStrut(6);
    private final Component spacer10 = Box.createHorizontalStrut(6);

    /*
     * Shared elements of the popup
     */
    private final JLabel[] measLabels = new JLabel[8];
    private final JLabel[] intervalLabels = new JLabel[8];
    private final JLabel[] timeLabels = new JLabel[8];
    private final JLabel[] valueLabels = new JLabel[8];
    private final JLabel deltaLabel = new JLabel();
    private final JLabel deltaTimeLabel = new JLabel();
    private final JLabel deltaValueLabel = new JLabel();
    private final JPanel popupContent = new JPanel();

    private final TimeFormat timeFormatter = new TimeFormat();

    // table for measurements
    private final JScrollPane tableScroll = new JScrollPane();
    private final JPanel tableHolder = new JPanel();
    private final BorderLayout tableLayout = new BorderLayout();
    private final GraphSeriesTable measurementTable = new GraphSeriesTable(this);

    // data point details popup
    private Popup popup;

    private final JButton zoomButton = new JButton();

    /**
     * No-argument constructor; leaves the collaborators unset
     */
    @SuppressWarnings("unused")
    public GraphPanel() {
        requester = null;
        chartModel = null;
        scriptSource = null;
        tabListener = null;
        frame = null;
        try {
            initLabels();
            buildUi();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().error(
                    "Exception occurred in GraphPanel: " + e.toString());
        }
    }


    /**
     * Constructor for GraphPanel allows passing in the frame to interact with the on screen
     * graphic elements
     *
     * @param frame owning frame
     * @param requester requester used to load the measurement history
     * @param chartModel source for building/reloading the named measurements of the history
     * @param scriptSource source for looking up the scripts of the measurements
     * @param listener notified when the graph tab should be displayed or hidden
     */
    public GraphPanel(SSEJInternalFrame frame, RequestHandler requester, final ChartSeries chartModel, final RunScriptModel scriptSource, final ActionListener listener) {

        this.requester = requester;
        this.chartModel = chartModel;
        this.scriptSource = scriptSource;
        this.tabListener = listener;
        this.frame = frame;

        try {
            initLabels();
            buildUi();
            refresher.start();

            DialogUtil.center(splitPane, this);

            // Read chart axis labels preference or default to 8
            String lblCount;
            // Only an all-digit preference is used, because the selection is later parsed as a
            // short. Anything else falls back to 8.
            if ((lblCount = ClientPreferences.getInstance().get("GRP.lblCount")) != null && lblCount.matches("[0-9]*"))
                axisLabelCombo.setSelectedItem(lblCount);
            else
                axisLabelCombo.setSelectedItem(String.valueOf(8));

            graphView.setWatermark(10, 10, Icons.TESTED_WITH_JALRIRIX);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().error(
                    "Exception occurred in GraphPanel: " + e.toString());
        }
    }

    /**
     * Initializes the entire static label area for the popup so that they can be positioned anywhere on the panel when
     * a data point is clicked
     */
    private void initLabels() {
        for (int i = 0; i < 8; i++) {
            measLabels[i] = new JLabel("Meas " + (i + 1) + ":");
            intervalLabels[i] = new JLabel("Interval: ");
            timeLabels[i] = new JLabel("Time: ");
            valueLabels[i] = new JLabel("Value: ");
            measLabels[i].setFont(StyleUtil.MAIN_FONT);
            intervalLabels[i].setFont(StyleUtil.MAIN_FONT);
            timeLabels[i].setFont(StyleUtil.MAIN_FONT);
            valueLabels[i].setFont(StyleUtil.MAIN_FONT);
        }
        deltaLabel.setFont(StyleUtil.MAIN_FONT);
        deltaTimeLabel.setFont(StyleUtil.MAIN_FONT);
        deltaValueLabel.setFont(StyleUtil.MAIN_FONT);
        deltaLabel.setForeground(Color.lightGray);
        deltaTimeLabel.setForeground(Color.lightGray);
        deltaValueLabel.setForeground(Color.lightGray);
    }


    /**
     * Provides the measurement keys of the graphs currently shown, in slot order
     */
    @SuppressWarnings({"WeakerAccess"})
    final ArrayList<MeasurementId> getMeasurements() {
        ArrayList<MeasurementId> ret = new ArrayList<>();

        // Walks the slots in ascending order, so the result lists the keys in slot order with
        // empty slots skipped.
        for (int i = 0; i < 8; i++) {
            if (measurementsByIndex.containsKey(i))
                ret.add(measurementsByIndex.get(i));
        }
        return ret;
    }

    /**
     * Clears the marked data points on all graphs and, unless the bar chart is shown, the value column
     */
    private void resetGraphs() {
        //unmark spots on all of the series
        graphView.markedIndex = -1;
        for (int i=0 ; i<8; i++) {
            if (graphView.seriesAt(i) != null) {
                graphView.seriesAt(i).markAt(0, false);
                // In bar mode, column 3 shows the current values, so it is cleared only when the
                // line graphs are shown.
                if (!barToggle.isSelected()) {
                    int row = measurementTable.findRowByIndex(i);
                    if (row >= 0)
                        measurementTable.setValueAt("", row, 3);
                }
            }
        }
        if (graphView.hasDelta())
            graphView.deltaSeries().markAt(0, false);
    }

    /**
     * Toggles the delta line
     */
    private void toggleDelta() {
        if (graphView.hasDelta()) {
            // Hides any open data-point popup before the modal dialog opens. The event is not used
            // there, so null is acceptable.
            mouseReleased(null);
            int choice = JOptionPane.showConfirmDialog(this,
                "Remove the delta line from the graph?",
                "Remove Delta",
                JOptionPane.YES_NO_OPTION);
            if (choice == JOptionPane.YES_OPTION) {
                // this will remove the delta line
                graphView.clearDelta();
                deltaButton.setText("Add Delta");
                deltaButton.setIcon(Icons.CHART_ADD_DELTA);
                deltaButton.setEnabled(measurementTable.getRowCount() > 1);
                ClientLog.log("GP.removeDelta");
            }
        } else if (measurementTable.getRowCount() > 1) {
            mouseReleased(null); // this will hide any displayed data points before opening the dialog
            ClientLog.log("GP.addDelta");
            final JComboBox first =  new JComboBox();
            first.addItem("<-- Select First Measurement -->");
            for (int i = 0; i < measurementTable.getRowCount(); i++) {
                String measDetail = (String) measurementTable.getValueAt(i, 2);
                first.addItem(new TestDataFileRef(i, measDetail));
            }
            StyleUtil.Apply(first);
            first.setSelectedIndex(0);

            final JComboBox second =  new JComboBox();
            second.addItem("<-- Select Second Measurement -->");
            second.setEnabled(false);
            StyleUtil.Apply(second);

            final JComboBox firstCombo = first;
            final JComboBox secondCombo = second;

            first.addActionListener(new ActionListener() {
                // removeAllItems and addItem below fire further action events on the same combo,
                // and this flag makes those calls return at once. Because the flag is never
                // cleared, the first choice is final for this dialog.
                private boolean handling = false;

                public void actionPerformed(ActionEvent e) {
                    if (handling)
                        return;
                    // Subtracts 1 for the placeholder item at index 0, so -1 means nothing has
                    // been chosen yet.
                    int selection = firstCombo.getSelectedIndex() - 1;
                    if (selection >= 0) {
                        handling = true;
                        Object selected = firstCombo.getSelectedItem();
                        firstCombo.removeAllItems();
                        firstCombo.addItem(selected);
                        firstCombo.setSelectedItem(selected);
                        // The second list offers every row except the first choice, so a
                        // measurement cannot be deltaed against itself.
                        for (int i = 0; i < measurementTable.getRowCount(); i++) {
                            if (i != selection) {
                                String measDetail = (String) measurementTable.getValueAt(i, 2);
                                secondCombo.addItem(new TestDataFileRef(i, measDetail));
                            }
                        }
                        secondCombo.setEnabled(true);
                    }
                }
            });

            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.add(first);
            panel.add(second);
            int choice = JOptionPane.showConfirmDialog(this,
                    panel,
                    "Choose Two Measurements to Delta",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE);
            if (choice == JOptionPane.OK_OPTION) {

                Object selectedFirst = first.getSelectedItem();
                int selectedSecond = second.getSelectedIndex();
                // Index 0 of the second combo is its placeholder, so a real second choice has
                // index 1 or higher.
                if (selectedFirst != null && selectedFirst instanceof TestDataFileRef && selectedSecond > 0) {
                    TestDataFileRef firstSi = (TestDataFileRef) selectedFirst;
                    TestDataFileRef secondSi = (TestDataFileRef) second.getSelectedItem();

                    int indexFirst = measurementTable.getIndex(firstSi.getIndex());
                    int indexSecond = measurementTable.getIndex(secondSi.getIndex());

                    deltaLabel.setText("Delta: Meas " + (firstSi.getIndex() + 1) + " - Meas " + (secondSi.getIndex() + 1));
                    ClientLog.log("GP.addDelta " + deltaLabel.getText());
                    try {
                        graphView.addDelta(indexFirst, indexSecond);
                        deltaButton.setText("Remove Delta");
                        deltaButton.setIcon(Icons.CHART_REMOVE_DELTA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Main UI builder for contsturcting all elements of the panel which involves the graphics panel,
     * the measurement table, the toolbar, and the popup details
     *
     * @throws Exception on failure while building the panel
     */
    private void buildUi() throws Exception {
        //- Main initialization section
        mainLayout.setHgap(5);
        mainLayout.setVgap(5);
        this.setLayout(mainLayout);
        toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));
        toolbar.setAlignmentY(Component.CENTER_ALIGNMENT);
        toolbar.setBorder(BorderFactory.createEmptyBorder(0, 5, 2, 5));
        this.setAlignmentX(Component.LEFT_ALIGNMENT);

        //- Grid Toggle settings
        final String gridPref = ClientPrefKeys.GRID.getKey();
        // The grid shows only when the preference exists and is something other than "false".
        if (ClientPreferences.getInstance().get(gridPref) != null && !ClientPreferences.getInstance().get(gridPref).equals("false")) {
            gridToggle.setSelected(true);
            graphView.gridVisible = true;
            barView.gridVisible = true;
        } else {
            gridToggle.setSelected(false);
            graphView.gridVisible = false;
            barView.gridVisible = false;
        }
        gridToggle.setFont(StyleUtil.MAIN_FONT);
        gridToggle.setToolTipText("Shows/Hides the grid on graph");
        gridToggle.setMargin(new Insets(0, 0, 0, 0));
        gridToggle.setText("Show Grid");
        gridToggle.setIcon(Icons.CHART_GRID);
        gridToggle.addActionListener(this);

        //- Bar Toggle settings
        barToggle.setFont(StyleUtil.MAIN_FONT);
        barToggle.setToolTipText("Shows/Hides bar graph of current interval");
        barToggle.setMargin(new Insets(0, 0, 0, 0));
        barToggle.setText("Show Bar");
        barToggle.setIcon(Icons.CHART_BAR);
        barToggle.addActionListener(this);

        //- Add Delta Button
        StyleUtil.Apply(deltaButton);
        deltaButton.setText("Add Delta");
        deltaButton.setIcon(Icons.CHART_ADD_DELTA);
        deltaButton.setEnabled(false);
        deltaButton.setMargin(new Insets(0, 0, 0, 0));
        deltaButton.setToolTipText("Create a line showing the delta of two measurements");
        deltaButton.addActionListener(this);

        //- Zoom Button
        StyleUtil.Apply(zoomButton);
        zoomButton.setText("Zoom");
        zoomButton.setIcon(Icons.CHART_ZOOM);
        zoomButton.setEnabled(false);
        zoomButton.setMargin(new Insets(0, 0, 0, 0));
        zoomButton.setToolTipText("View snapshot of chart in the zoom utility, to zoom in on times");
        zoomButton.addActionListener(this);


        //- Force Zero Visible Toggle settings
        zeroVisibleButton.setFont(StyleUtil.MAIN_FONT);
        zeroVisibleButton.setToolTipText("Forces the Y-Axis to always show 0");
        zeroVisibleButton.setMargin(new Insets(0, 0, 0, 0));
        zeroVisibleButton.setText("0 always visible");
        zeroVisibleButton.setIcon(Icons.CHART_ZERO_VIS);

        // Zero is forced visible when the preference is unset or false
        String zeroVis = ClientPrefKeys.ZERO_VISIBLE.getKey();
        if (ClientPreferences.getInstance().get(zeroVis) == null || ClientPreferences.getInstance().get(zeroVis).equals("false")) {
            zeroVisibleButton.setSelected(true);
        }
        zeroVisibleButton.addActionListener(this);

        //- Split Pane
        splitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        splitPane.setOneTouchExpandable(false);
        splitPane.setDividerLocation(55);
        splitPane.setDividerSize(3);

        //- Save To File Button
        saveButton.setFont(StyleUtil.MAIN_FONT);
        saveButton.setText("Save...");
        saveButton.setIcon(Icons.CHART_SAVE_TO_FILE);
        saveButton.setMargin(new Insets(0, 0, 0, 0));
        saveButton.setToolTipText("Save an image of the graph to file (Shift-F9)");

        //- Save To Clipboard Button
        copyButton.setFont(StyleUtil.MAIN_FONT);
        copyButton.setText("Copy");
        copyButton.setIcon(Icons.CHART_SAVE_TO_CLIPBOARD);
        copyButton.setMargin(new Insets(0, 0, 0, 0));
        copyButton.setToolTipText("Copy an image of the graph to the clipboard (F9)");

        //- Hide
        hideButton.setFont(StyleUtil.MAIN_FONT);
        hideButton.setIcon(Icons.DELETE_ICON_16);
        hideButton.setMargin(new Insets(0, 0, 0, 0));
        hideButton.setToolTipText("Hide the toolbar (Use Control-Right-Click to re-open)");

        //- Reload
        reloadButton.setFont(StyleUtil.MAIN_FONT);
        reloadButton.setIcon(Icons.RECYCLE_16);
        reloadButton.setMargin(new Insets(0, 0, 0, 0));
        reloadButton.setToolTipText("Reload the measurements to reset graph when interval period changes");

        //- Axis Label
        StyleUtil.Apply(axisLabel);
        axisLabel.setText(" Axis Labels ");
        axisLabel.setMaximumSize(new Dimension(150, 18));
        axisLabel.setToolTipText("Requested # of Axis Labels");

        //- Axis Label Combo
        axisLabelCombo.setToolTipText("Requested # of Axis Labels");
        StyleUtil.Apply(axisLabelCombo);
        axisLabelCombo.addActionListener(this);
        axisLabelCombo.setPrototypeDisplayValue("99");

        // Make sure the combo box are not wider than neighbors
        axisLabelCombo.setMaximumSize(new Dimension(55, gridToggle.getPreferredSize().height));

        //- Table holder panel
        tableHolder.setLayout(tableLayout);
        // The 55-pixel height matches the split divider location, so the table initially fills the
        // top pane. The large width lets it stretch across.
        tableHolder.setPreferredSize(new Dimension(32000, 55));
        tableHolder.setMaximumSize(new Dimension(32000, 55));
        tableHolder.add(tableScroll, BorderLayout.CENTER);

        //- Table Scroll Pane
        tableScroll.setMaximumSize(new Dimension(32767, 55));
        tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        //- Graph Panel Holder within Split Pane
        graphHolder.setLayout(bottomLayout);
        graphHolder.add(graphView, BorderLayout.CENTER);
        splitPane.setBottomComponent(graphHolder);

        //- Toolbar Buttons
        toolbar.add(spacer6, null);
        toolbar.add(zoomButton);
        toolbar.add(spacer7);
        toolbar.add(deltaButton);
        toolbar.add(spacer8);
        toolbar.add(reloadButton);
        toolbar.add(spacer9);
        toolbar.add(axisLabel);
        toolbar.add(axisLabelCombo);
        toolbar.add(spacer5);
        toolbar.add(gridToggle);
        toolbar.add(spacer3);
        toolbar.add(zeroVisibleButton);
        toolbar.add(spacer4);
        toolbar.add(barToggle);
        toolbar.add(spacer10);
        toolbar.add(copyButton);
        toolbar.add(spacer1);
        toolbar.add(saveButton);
        toolbar.add(spacer2);
        toolbar.add(hideButton);

        splitPane.setTopComponent(tableHolder);
        this.add(splitPane, BorderLayout.CENTER);
        this.add(toolbar, BorderLayout.SOUTH);
        this.setSize(new Dimension(652, 300));

        saveButton.addActionListener(this);
        copyButton.addActionListener(this);
        hideButton.addActionListener(this);
        reloadButton.addActionListener(this);
        measurementTable.getSelectionModel().addListSelectionListener(this);

        // With no layout manager, each popup label is placed by the setBounds calls in
        // mousePressed.
        popupContent.setLayout(null);
        tableScroll.getViewport().add(measurementTable);

        popupContent.setBorder(BorderFactory.createEtchedBorder());
        popupContent.setBackground(new Color(200, 215, 200));
        graphView.addMouseListener(this);
        barView.addMouseListener(this);
    }

    /**
     * @return if there is a free slot to add another graph on
     */
    private boolean hasFreeSlot() {
        // A slot is free when it has no listener. The array size, 8, caps the number of graphs.
        for (GraphListener listener : listeners)
            if (listener == null)
                return true;
        return false;
    }

    /**
     * Action listener for the toolbar buttons and the measurement table actions.
     * @param e the action
     */
    public void actionPerformed(ActionEvent e) {
        try {
            //- For Axis Labels -- change the requested number of axis labels
            if (e.getSource() == axisLabelCombo) {
                // Items come from the axis label counts list, so each parses as a short.
                short num = Short.parseShort((String) axisLabelCombo.getSelectedItem());
                graphView.setMaxTicks(num);
                barView.setMaxTicks(num);

            }
            //- For Zero Forced Visible
            else if (e.getSource() == zeroVisibleButton) {
                graphView.setZeroVisible(zeroVisibleButton.isSelected());
                graphView.refresh();
                refresher.wake();
            }
            //- For Add Delta Line
            else if (e.getSource() == deltaButton)
                toggleDelta();
            //- For Grid
            else if (e.getSource() == gridToggle) {
                graphView.gridVisible = !graphView.gridVisible;
                graphView.refresh();
                barView.gridVisible = graphView.gridVisible;
                barView.refresh();
                refresher.wake();
            }
            //- For Bar Graph (Show Bar)
            else if (e.getSource() == barToggle) {
                // Delta and zoom work on the line graphs only, so they stay disabled in bar mode.
                deltaButton.setEnabled(measurementTable.getRowCount() > 1 && !barToggle.isSelected());
                zoomButton.setEnabled(measurementTable.getRowCount() > 1 && !barToggle.isSelected());
                zeroVisibleButton.setEnabled(!barToggle.isSelected());
                if (barToggle.isSelected()) {
                    measurementTable.setSelectionEnabled(false);
                    graphHolder.remove(graphView);
                    graphHolder.add(barView, BorderLayout.CENTER);
                    graphHolder.revalidate();
                    barView.refresh();
                } else {
                    resetGraphs();
                    measurementTable.setSelectionEnabled(true);
                    graphHolder.remove(barView);
                    graphHolder.add(graphView, BorderLayout.CENTER);
                    graphHolder.revalidate();
                    graphView.refresh();
                }

                refresher.wake();
            }
            //- Remove (X) Action
            else if (e.getActionCommand().startsWith("Remove"))
                removeGraph(e.getID());
            //- Axis selection Action
            else if (e.getActionCommand().startsWith("EditY")) {
                // The event ID carries the table row, which is mapped here to the graph slot.
                int i = measurementTable.getIndex(e.getID());
                // Axis value 0 is stored when the right axis is chosen and 1 otherwise. This
                // matches addGraph, which stores 1 for the left axis.
                measurementsByIndex.get(i).setYaxis(measurementTable.isRightAxis(e.getID()) ? 0 : 1);
                graphView.setRightAxis(i, measurementTable.isRightAxis(e.getID()));
            }
            //- Change Color Action
            else if (e.getActionCommand().startsWith("ColorChange")) {
                int i = measurementTable.getIndex(e.getID());
                graphView.setColor(i, measurementTable.getColor(e.getID()));
                graphView.refresh();
                barView.setColor(i, measurementTable.getColor(e.getID()));
                barView.refresh();
            }
            //- For Markers
            else if (e.getActionCommand().startsWith("Marker")) {
                int i = measurementTable.getIndex(e.getID());
                measurementsByIndex.get(i).setUseMarkers(measurementTable.isMarked(e.getID()));
                graphView.setMarkers(i, measurementTable.isMarked(e.getID()));
            }
            //- For Zoom Window
            else if (e.getSource() == zoomButton) {
                ArrayList series = new ArrayList<>();
                for (int i = 0; i < 8; i++) {
                    PairSeries s = graphView.seriesAt(i);
                    if (s != null)
                        series.add(s.getSeries());
                    else series.add(null);
                }
                GraphZoomPanel.showFrame(frame, chartModel, measurementTable, series);
            }
            //- For Save And Save To Clipboard
            else if (e.getSource() == saveButton)
                new DialogUtil(splitPane);
            else if (e.getSource() == hideButton) {
                toolbar.setVisible(false);
                if (!reminderShown) {
                    reminderShown = true;
                    Dialogs.ShowInfoDialog(this, "Use Control-Right-Click mouse to restore", "Reminder");
                }
            } else if (e.getSource() == reloadButton)
                reloadGraphs();
            else if (e.getSource() == copyButton)
                DialogUtil.copyToClipboard(splitPane);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        int rows[] = measurementTable.getSelectedRows();
        //- Search out any highlighted ones and removed them from display
        for (int i = 0; i < measurementTable.getRowCount(); i++) {
            int index = measurementTable.getIndex(i);
            graphView.setSelected(index, false);
            barView.setStriped(index, false);
        }
        //- Re-Highlight the selected ones
        for (int i = 0; i < rows.length; i++) {
            int index = measurementTable.getIndex(rows[i]);
            graphView.setSelected(index, true);
            barView.setStriped(index, true);
        }

        //- Force Repaint
        graphView.refresh();
        barView.refresh();
    }


    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        if (barToggle.isSelected()) {
            //- Control-Right-Click restores the hidden toolbar
            if (e.getButton() == MouseEvent.BUTTON3 && e.isControlDown() && !toolbar.isVisible()) {
                toolbar.setVisible(true);
            }
        }
        //- Left Click shows the data point details
        else if (e.getButton() == MouseEvent.BUTTON1) {
            // Control with a left click clears the marks instead of showing details.
            if (0 != (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK)) {
                resetGraphs();
                return;
            }
            boolean found = false;
            for (int i = 0; i < 8; i++) {
                // Details are shown only when at least one series has more than one point.
                if (graphView.seriesAt(i) != null && graphView.seriesAt(i).points.size() > 1) {
                    found = true;
                    break;
                }
            }
            if (!found)
                return;

            boolean shown = false;
            double[][] points = new double[8][];
            double[] delta = new double[3];

            popupContent.removeAll();
            JLabel header = new JLabel("Data Point Details");
            header.setBounds(5, 0, 250, 20);
            popupContent.add(header);

            // vertical position in the details window where the next label goes,
            // starts out below the header
            int paneCursorY = 5;

            // pixel location in the panel of the data point we wanted to get details about
            int dataPointLocation = e.getX();

            // tempLoc - the smallest distance in pixels found so far between a data point and the click
            int tempLoc = 100;

            // go through each measurement from top to bottom and add the details about it, if any

            for (int i = 0; i < 8; i++) {
                if (graphView.seriesAt(i) != null) {
                    int row = measurementTable.findRowByIndex(i);
                    points[i] = new double[3];
                    // nearestValue fills [0] with the time and [1] with the value, and returns the
                    // point's x pixel, or a value of -1 or less when there is none.
                    points[i][2] = graphView.seriesAt(i).nearestValue(e.getX(), points[i]);

                    // printing details about measurement for row i, if there is a table row to update
                    if (points[i][2] > -1 && measurementTable.getRowCount() > row) {

                        // adjusting the pixel location of the data point
                        if (tempLoc > Math.abs(points[i][2] - e.getX())) {
                            dataPointLocation = (int) points[i][2];
                            tempLoc = Math.abs((int) points[i][2] - e.getX());
                        }

                        measLabels[i].setText((String) measurementTable.getValueAt(row, 2));

                        intervalLabels[i].setText("Interval (Estimated): " + chartModel.intervalLabel((int) points[i][0]));
                        timeLabels[i].setText("Time: " + TimeFormat.format(String.valueOf((int) points[i][0])));
                        valueLabels[i].setText("Value: " + points[i][1]);

                        // Update the value column in measurement table
                        if(row >= 0){
                            measurementTable.setValueAt(points[i][1], row, 3);
                        }

                        Color color = measurementTable.getColor(i);
                        measLabels[i].setForeground(color);
                        intervalLabels[i].setForeground(color);
                        timeLabels[i].setForeground(color);
                        valueLabels[i].setForeground(color);

                        paneCursorY += 20;
                        measLabels[i].setBounds(2, paneCursorY, 250, 15);

                        // the detail lines are indented
                        paneCursorY += 15;
                        intervalLabels[i].setBounds(10, paneCursorY, 250, 15);

                        paneCursorY += 15;
                        timeLabels[i].setBounds(10, paneCursorY, 250, 15);

                        paneCursorY += 15;
                        valueLabels[i].setBounds(10, paneCursorY, 250, 15);

                        // don't forget to add the components
                        popupContent.add(measLabels[i]);
                        popupContent.add(intervalLabels[i]);
                        popupContent.add(timeLabels[i]);
                        popupContent.add(valueLabels[i]);
                    } else if(row >= 0){
                        measurementTable.setValueAt("", row, 3);
                    }
                }
            }

            //- If Delta Line Exists
            if (graphView.hasDelta()) {
                delta[2] = graphView.deltaSeries().nearestValue(e.getX(), delta);
                if (delta[2] > -1) {
                    //- Figure out what indexes we're talking about
                    int indexFirst = measurementTable.findRowByIndex(graphView.deltaFirst);
                    int indexSecond = measurementTable.findRowByIndex(graphView.deltaSecond);
                    //- Reset the label in case has changed
                    deltaLabel.setText("Delta: Meas " + (indexFirst + 1) + " - Meas " + (indexSecond + 1));
                    deltaTimeLabel.setText("Time: " + TimeFormat.format(String.valueOf((int) delta[0])));
                    deltaValueLabel.setText("Value: " + delta[1]);
                    paneCursorY += 15;
                    deltaLabel.setBounds(5, paneCursorY, 250, 15);
                    paneCursorY += 15;
                    deltaTimeLabel.setBounds(10, paneCursorY, 250, 15);
                    paneCursorY += 15;
                    deltaValueLabel.setBounds(10, paneCursorY, 250, 15);

                    popupContent.add(deltaLabel);
                    popupContent.add(deltaTimeLabel);
                    popupContent.add(deltaValueLabel);
                }
            }


            //- Some finer adjustments to the details panel and size
            popupContent.setMaximumSize(new Dimension(275, paneCursorY + 25));
            popupContent.setMinimumSize(new Dimension(275, paneCursorY + 25));
            popupContent.setPreferredSize(new Dimension(275, paneCursorY + 25));
            popupContent.setBackground(new Color(235, 255, 235));

            /*
             * Screen position of the click: the panel's screen location plus
             * the click point within it. The popup is placed just below and
             * right of it.
             */
            double x1 = this.getLocationOnScreen().getX();
            double y1 = this.getLocationOnScreen().getY();
            double x2 = e.getPoint().getX();
            double y2 = e.getPoint().getY();
            // Screen coordinates are the panel's screen origin plus the click point within the
            // panel. The popup is offset by 20 pixels in each direction.
            int x = (int) Math.floor(x1) + (int) Math.floor(x2),
                    y = (int) Math.floor(y1) + (int) Math.floor(y2);

            //- If is already showing something, get rid of it
            if (popup != null)
                popup.hide();

            //- Build the popup
            popup = PopupFactory.getSharedInstance().getPopup(this, popupContent,
                    x + 20, y + 20);
            graphView.markedIndex = -1;
            for (int i = 0; i < 8; i++) {
                if (graphView.seriesAt(i) != null) {
                    shown = true;
                    graphView.seriesAt(i).markAt((int) points[i][2], true);
                    graphView.markedIndex = dataPointLocation;
                } else if (points[i] == null && graphView.seriesAt(i) != null)
                    graphView.seriesAt(i).markAt(0, false);
            }

            if (graphView.hasDelta())
                graphView.deltaSeries().markAt((int) delta[2], true);

            // Showing the popup is skipped when no series exists.
            if (shown)
                popup.show();
            //- Repaint for marking
            graphView.refresh();
        }
        //- Right Click restores the toolbar (with Control) or toggles the delta line
        else if (e.getButton() == MouseEvent.BUTTON3) {
            // Control with a right click only restores a hidden toolbar. Any other right click
            // toggles the delta line.
            if (e.isControlDown() && !toolbar.isVisible()) {
                toolbar.setVisible(true);
                return;
            }
            toggleDelta();
        }
        //- Middle Click clears the marked points
        else if (e.getButton() == MouseEvent.BUTTON2)
            resetGraphs();

    }

    public void mouseReleased(MouseEvent e) {
        if (popup != null) {
            popup.hide();
            popup = null;
        }
        graphView.refresh();
    }

    /**
     * Add's a graph to one of the 8 available slots
     *
     * @param deviceIndex id of the requested measurement
     * @param subTab which of the predefined sub tabs the measurement is on
     * @param optionalName the textual representation of the measurement
     * @param perInterval whether or not to generate per interval chart or overall summary
     * @param delta if the measure should be delta'd for the per interval charts
     * @param xml optional measurement key whose marker and axis settings are applied
     * @return null on success or an error message that should be displayed to the user
     */
    public String addGraph(int deviceIndex, int subTab, String optionalName, final boolean perInterval, final boolean delta, MeasurementId xml) {
        // Don't allow adding more than UI capacity
        if (!hasFreeSlot())
            return "No room left on Graph/Chart";

        // A subTab below -1 is replaced by the model's default for the name. A subTab of -1 is
        // left as is. A non-negative subTab with an empty name takes the subtab's name from the
        // model.
        if (subTab < -1)
            subTab = chartModel.defaultSubtab(optionalName);
        else if (subTab >= 0 && optionalName.length() == 0)
            optionalName = chartModel.subtabName(subTab);



        SeriesEntry graph = chartModel.createEntry(deviceIndex, subTab, optionalName, perInterval, delta);
        if (graph != null) {
            MeasurementId xmlKey = graph.getKey();
            String description = graph.getName();
            // The label is appended and stored on the key only for a real subtab, or for -2 if the
            // model's default gives that value.
            if (subTab >= 0 || subTab == -2) {
                description += ":" + optionalName;
                xmlKey.setSubtotalLabel(optionalName);
            }
            description += ":" + graph.getUnit();

            if (delta)
                description += " (P-I)";
            if (!perInterval) {
                String sbPrefix = chartModel.describe(deviceIndex, xmlKey);
                if (xmlKey.getTs() >= 0) {
                    try {
                        ScriptInfo s = (ScriptInfo) ((ArrayList) scriptSource.getLoopGroups().get(xmlKey.getTs())).get(xmlKey.getTc());
                        sbPrefix = s.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                description = sbPrefix + ':' + description;
            }


            // client load measurements from history before adding it to list
            double[] points = new double[0];
            if (chartModel.seriesCount() > 0) {
                points = loadHistory(deviceIndex, subTab, perInterval, delta);
                // A failed load is already reported to the user by loadHistory. The graph is still
                // added, just with no points.
                if (points == null) {
                    ClientLog.log("GP.addGraph unable to load graph history for " + xmlKey);
                    points = new double[0];
                } else if (points.length == 0) {
                    ClientLog.log("GP.addGraph data not reported yet for " + xmlKey);
                }
                // Drop the last time/value pair when its value is zero
                else if (graph.trimZero && points[points.length-1] == 0)
                {
                    double tmp[] = new double[points.length-2];
                    System.arraycopy(points, 0, tmp, 0, tmp.length);
                    points = tmp;
                }
                // Drop the last time/value pair when its value repeats the previous one and its time is less than 15 after it
                else if (points.length > 4 && points[points.length-1] == points[points.length-3] && ((points[points.length-2] - points[points.length-4]) < 15))
                {
                    double tmp[] = new double[points.length-2];
                    System.arraycopy(points, 0, tmp, 0, tmp.length);
                    points = tmp;
                }
            }

            boolean viewable = true;
            // check the preference map for showing markers always
            String markerKey = ClientPrefKeys.MARKERS.getKey();
            // Markers are shown only when the preference is set to something other than "false".
            if (ClientPreferences.getInstance().get(markerKey) == null || ClientPreferences.getInstance().get(markerKey).equals("false")) {
                viewable = false;
            }

            // Forced markers on the given key override the preference
            if (xml != null && xml.usesMarkers()) {
                xmlKey.setUseMarkers(true);
                viewable = true;
            }
            xmlKey.setUseMarkers(viewable);

            boolean rightAxis = true;
            // Default to right axis unless a xml was provided and has repeat then use left axis
            if (xml != null && xml.getYaxis() > 0) {
                xmlKey.setYaxis(1);
                rightAxis = false;
            }

            int slot;
            // add the series to the graph canvas
            if ((slot = graphView.addSeries(graph, points, delta, rightAxis, viewable)) >= 0) {
                ClientLog.log("GP.add " + description + " subtab: " + subTab + " P/I: " + delta + " Markers:" + viewable);
                listeners[slot] = new GraphListener(slot, graph);
                tabListener.actionPerformed(new ActionEvent(this, 0, "displayGraphTab"));
                graphView.setVisible(true);
                graphView.setZeroVisible(zeroVisibleButton.isSelected());
                graphView.refresh();
                barView.setVisible(true);
                // The bar starts at the newest history value, or 0 when there is no history.
                double value = points.length == 0 ? 0 : points[points.length - 1];
                barView.setLabeledValue(slot, value, description);
                barView.refresh();
                refresher.wake();

                //- Add Row To Table
                measurementTable.addRow(description, rightAxis, viewable, graphView.seriesAt(slot).color, slot);
                if (barToggle.isSelected())
                    measurementTable.setValueAt(value, slot, 3);

                // Enable/Disable the Add Delta button
                deltaButton.setEnabled(measurementTable.getRowCount() > 1 && !barToggle.isSelected());
                zoomButton.setEnabled(measurementTable.getRowCount() > 1 && !barToggle.isSelected());

                // add it to measurement keys
                measurementsByIndex.put(slot, xmlKey);
            }
        }
        return null;
    }

    private double[] loadHistory(int deviceIndex, int subtab, boolean perInterval, boolean delta) {
        double[] points = new double[0];

        ArrayList<NameValue> pairs = new ArrayList<>();

        String subtabName = chartModel.subtabName(subtab);
        ServerResponse response = requester.fetchHistory(deviceIndex, subtabName, perInterval, delta, pairs);
        // Only a 200 status with the message "OK" counts as success. Any other response is
        // reported to the user and gives null, which callers treat differently from an empty
        // history.
        if (response.getStatusCode() == 200 && "OK".equals(response.getMessage())) {

            if (pairs.size() > 0) {

                // History arrives as time/value pairs flattened into one array: index 2k is the
                // time and 2k+1 the value. For example, 3 pairs give 6 doubles: [t0, v0, t1, v1,
                // t2, v2].
                points = new double[(pairs.size() << 1)];
                int index = 0;
                double t = 0, data = 0;
                for (NameValue pair : pairs) {
                    // If a pair fails to parse, the previous pair's time and value (0 and 0 for
                    // the first) are written again in its place. This keeps the array length at
                    // exactly twice the pair count.
                    try {
                        t = Double.parseDouble(pair.getName());
                        data = Double.parseDouble(pair.getValue());
                    } catch (Exception ignored) {
                    }
                    points[index++] = t;
                    points[index++] = data;
                }
            }
        } else {
            RequestHandler.reportError(this, response);
            return null;
        }
        return points;
    }


    /**
     * Performs the actual unloading
     *
     * @param slot which graph position to remove
     */
    @SuppressWarnings({"SuspiciousNameCombination"})
    private void removeGraph(int slot) {
        if (slot < 0 || slot >= 8) {
            ClientLog.log("GP.removeGraph invalid index: " + slot);
            return;
        }

        ClientLog.log("GP.removeGraph index: " + slot);

        graphView.remove(slot);
        barView.remove(slot);
        
        // remove it from measurements
        measurementsByIndex.remove(slot);        
        
        // A delta that uses the removed slot cannot be drawn any more, so it is cleared along with
        // the graph.
        if (graphView.deltaFirst == slot || graphView.deltaSecond == slot) {
            graphView.clearDelta();
            deltaButton.setText("Add Delta");
            deltaButton.setIcon(Icons.CHART_ADD_DELTA);
        }

        deltaButton.setEnabled(measurementTable.getRowCount() > 1);
        zoomButton.setEnabled(measurementTable.getRowCount() > 1);

        // The listener is detached only after the views and the key are cleared. This releases the
        // series entry.
        if (listeners[slot] != null) {
            listeners[slot].detach();
            listeners[slot] = null;
        } else {
            ClientLog.log("GP.removeGraph null GraphListener?");
        }

        // If any graph remains, the views are just repainted. Once the last one is gone, the tab
        // is hidden and the repaint thread is paused.
        for (GraphListener listener : listeners) {
            if (listener != null) {
                graphView.refresh();
                barView.refresh();
                return;
            }
        }
        
        // otherwise we are empty
        tabListener.actionPerformed(new ActionEvent(this, 0, "hideGraphTab"));
        graphView.setVisible(false);
        barView.setVisible(false);
        refresher.reset();
    }

    /**
     * Removes the measurements
     */
    public void removeAllGraphs() {
        // Empty slots are passed to removeGraph too, which only logs a missing listener for them.
        // The matching table row is removed separately.
        for (int i = 0; i < 8; i++) {
            removeGraph(i);
            int row = measurementTable.findRowByIndex(i);
            if (row >= 0)
                measurementTable.tableModel.removeRow(row);
        }
        graphView.clearSeries();
    }


    /**
     * Reloads the graphs from the measurement history
     */
    private void reloadGraphs() {
        for (int slot = 0; slot < 8; slot++) {

            // Only slots with both a canvas entry and a stored key are reloaded.
            SeriesEntry entry = graphView.getEntry(slot);
            MeasurementId xml = measurementsByIndex.get(slot);
            if (xml != null && entry != null) {

                ClientLog.log("GP.reloading #" + slot);

                // The perInterval and delta flags are derived from the stored key exactly as in
                // menuItemFor and addMeasurement. Change all of them together, or the reload
                // requests different history from what was first added.
                boolean perInterval = xml.getTs() < 0;
                boolean isDelta = xml.isPerInterval();
                int subtab = chartModel.subtabIndex(xml.getSubtotalTab());
                // client reload measurements from history before adding it to list

                double[] points = new double[0];
                if (chartModel.seriesCount() > 0) {
                    points = loadHistory(entry.getServerId(), subtab, perInterval, isDelta);
                    if (points == null) {
                        continue;
                    } else if (points.length < 2) {
                        continue;
                    }
                    // Drop the last time/value pair when its value is zero
                    else if (entry.trimZero && points[points.length-1] == 0)
                    {
                        double tmp[] = new double[points.length-2];
                        System.arraycopy(points, 0, tmp, 0, tmp.length);
                        points = tmp;
                    }
                    // Drop the last time/value pair when its value repeats the previous one and its time is less than 15 after it
                    else if (points.length > 4 && points[points.length-1] == points[points.length-3] && ((points[points.length-2] - points[points.length-4]) < 15))
                    {
                        double tmp[] = new double[points.length-2];
                        System.arraycopy(points, 0, tmp, 0, tmp.length);
                        points = tmp;
                    }
                }

                ClientLog.log("GP.refreshed " + xml + " subtab: " + subtab + " P/I: " + isDelta + " len=" + points.length);
                graphView.reloadSeries(slot, points);
            }
        }

        graphView.refresh();
        barView.refresh();
    }


    /**
     * Populates the graphs from the measurements of the chart model
     */
    public void populateGraphs() {
        graphView.loadSeries(true, chartModel.getMeasurements());
        barView.loadSeries(chartModel.getMeasurements());
    }

    /**
     * Clears the marks and reloads the graphs from the measurements of the chart model
     */
    public void refreshGraphs() {
        resetGraphs();
        graphView.setZeroVisible(zeroVisibleButton.isSelected());
        refresher.dirty = true;
        graphView.loadSeries(false, chartModel.getMeasurements());
        barView.loadSeries(chartModel.getMeasurements());
    }

    /**
     * Builds a contextual menu option for graphing the given measurement
     *
     * @param xml definition of the measurement that can have a chart created
     * @return null if no graph can be added or a menuitem
     */
    public JMenuItem menuItemFor(final MeasurementId xml) {
        boolean perInterval = xml.getTs() < 0;
        boolean isDelta = xml.isPerInterval();
        int subtab = chartModel.subtabIndex(xml.getSubtotalTab());
        return createMenuItem(xml.getId(), subtab, perInterval, isDelta);
    }

    /**
     * Repositions the measurement in the chart model and graphs it
     *
     * @param measKey the measurement to graph, ignored when null
     */
    public void addMeasurement(MeasurementId measKey) {
        if (measKey != null) {
            // reposition it in the chart model
            chartModel.reposition(measKey, 0);
            // and enable it on the panel
            boolean perInterval = measKey.getTs() < 0;
            boolean isDelta = measKey.isPerInterval();
            int subtab = chartModel.subtabIndex(measKey.getSubtotalTab());
            addGraph(measKey.getId(), subtab, "", perInterval, isDelta, null);
        }
    }

    public JMenuItem createMenuItem(final int server, final int subtab, final boolean perInterval, final boolean isDelta) {
        // invalid parameters
        if (!chartModel.isValidSubtab(server))
            return null;
        // no free space
        if (!hasFreeSlot())
            return null;

        // already exists
        for (GraphListener l : listeners)
            if (l != null && l.graph.getServerId() == server && l.graph.getSubtabIndex() == subtab) {

                // an entry of the other kind is not a duplicate
                if (perInterval)
                {
                    if (l.graph instanceof SummaryEntry)
                        continue;
                } else {
                    if (l.graph instanceof IntervalEntry)
                        continue;
                }

                if (isDelta != l.graph.isDelta())
                    continue;

                return null;
            }
        // create menu item
        JMenuItem item = new JMenuItem();
        item.setText("Graph");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addGraph(server, subtab, "", perInterval, isDelta, null);
            }
        });
        return item;
    }

    /**
     * Stops the repaint thread
     */
    public void stopRepaintThread() {
        // Clearing running and then waking lets a blocked thread leave its wait and end the loop.
        refresher.running = false;
        refresher.wake();
    }

    /**
     * Forwards new data of a series entry to the graph, the bar chart and the table
     */
    final class GraphListener implements SeriesEntry.Listener {
        private final int index;
        private final SeriesEntry graph;
        private GraphPanel owner = GraphPanel.this;
        GraphListener(int index, SeriesEntry graph) {
            this.index = index;
            this.graph = graph;
            this.graph.addListener(this);
        }

        /**
         * Assumes a non-empty array, since the newest value is read from its last element.
         */
        public void onData(double[] points) {
            owner.graphView.setData(index, points);
            owner.barView.setValue(index, points[points.length - 1]);
            int row;
            if (owner.barToggle.isSelected() && (row = owner.measurementTable.findRowByIndex(index)) >= 0)
                owner.measurementTable.setValueAt(points[points.length - 1], row, 3);
            // Only sets a flag. The repaint thread picks it up on its next pass, within about 5
            // seconds, instead of repainting on every update.
            owner.refresher.dirty = true;
        }


        /**
         * Disposes the series entry as well as unregistering, so the entry must not be reused
         * after its graph is removed.
         */
        public void detach() {
            graph.removeListener(this);
            graph.dispose();
        }
    }


    /*
     * Responsible for repainting the graph area with the updated measurements.
     */
    final class RepaintThread extends Thread {

        /**
         * Both flags are written from the Swing thread and read by this thread without locking. A
         * change may be seen up to one sleep period late.
         */
        boolean running = true, dirty = false;

        /**
         * Starts paused. The thread runs one pass and then waits until the first wake().
         */
        private boolean paused = true;

        public void run() {
            // Each pass schedules at most one repaint, then sleeps 5 seconds, then blocks if
            // paused. An interrupt or other exception just continues the loop.
            while (running) {
                if (dirty) {
                    dirty = false;
                    // The repaint is posted to the event thread because the canvas is a Swing
                    // component.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            graphView.refresh();
                        }
                    });
                }
                try {
                    sleep(5000);
                    if (paused) {
                        synchronized (this) {
                            wait();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }


        /**
         * Called once the last graph is removed. After its current sleep, the thread blocks until
         * the next wake().
         */
        public void reset() {
            dirty = false;
            paused = true;
        }

        /**
         * Unpauses and wakes a thread blocked in wait(). A thread that is sleeping only notices on
         * its next pass.
         */
        public synchronized void wake() {
            paused = false;
            notify();
        }
    }
}
