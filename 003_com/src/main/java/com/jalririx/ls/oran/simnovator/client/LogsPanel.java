/*
 * Shows streamed log messages in a sortable, filterable Swing table, with a detail pane for the
 * selected message and a toolbar to cap the number of stored rows, search, filter and prune rows.
 * New data arrives through logsUpdate, which appends to the model and keeps the user's selection
 * and scroll position. The table's row sorter uses one RowFilter that rereads the three filter
 * panels and the current log profile for every row it checks. actionPerformed handles all toolbar
 * events, telling them apart by event source. The suppressSelection flag is shared between
 * logsUpdate and the selection listener so that appends do not rewrite the detail pane.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.LogProfile;
import com.jalririx.ls.oran.simnovator.info.LogSetting;
import com.jalririx.ls.oran.simnovator.info.SettingsData;
import com.jalririx.ls.oran.simnovator.info.Settings;
import com.jalririx.ls.oran.simnovator.info.StatsLogsResponse;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SearchLabel;
import com.minobex.sp.client.widgets.GapFlowLayout;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.DefaultHighlighter;

/**
 * The panel listens to its own toolbar controls; every button, checkbox, combo and search-field
 * event goes to actionPerformed.
 */
public class LogsPanel extends JPanel implements ActionListener {
    // Selectable numbers of rows to keep
    public static final Integer[] MAX_LOGS = new Integer[] {1000, 10000, 20000, 50000};
    public static final String CATEGORY = "UeLogs";
    /**
     * Set to true only while logsUpdate runs (and cleared in its finally block), so selection
     * changes caused by appending rows or reselecting a row are ignored by the listener that fills
     * the detail pane.
     */
    private boolean suppressSelection = false;

    private final DuNodalGui gui;
    /**
     * simIndex and runId are stored here by the update methods and read back only through the
     * getters.
     */
    private int simIndex;
    private int runId;
    /**
     * Starts at 10000, matching the combo's default index 1; actionPerformed updates it when the
     * combo changes.
     */
    private int maxLogCount = MAX_LOGS[1];

    /**
     * Read by rowFilter on every row. An empty logProfileName means no level filtering; the name
     * is set to empty by the constructor and by reset, and filled on the first Level click.
     */
    final LogProfile profile = new LogProfile();

    final LogsModel model = new LogsModel();
    protected final JTable table = new JTable(model);

    private JScrollPane tableScroll = new JScrollPane(table);
    private JSplitPane splitPane = new JSplitPane();
    private JToolBar toolBar = new JToolBar();
    protected final JTextPane detailText = new JTextPane();
    protected final JScrollPane detailScroll = new JScrollPane();

    private final JCheckBox fitColumnsBox = new JCheckBox("Fit Columns", true);
    private final JCheckBox autoScrollBox = new JCheckBox("Auto Scroll", true);
    private JButton levelButton = new JButton("Level...", Icons.CONFIGURE_16);
    private JLabel maxLogsLabel = new JLabel("Max Logs");
    private JComboBox<Integer> maxLogsCombo = new JComboBox<Integer>(MAX_LOGS);
    private JTextField countField = new JTextField();

    private final JTextField searchField = new JTextField();
    private JButton resetButton = new JButton("Reset");
    private JButton cleanButton = new JButton("Clean");

    /**
     * These panels are created in buildLayout, and rowFilter dereferences them, so the filter must
     * not run before buildLayout has finished.
     */
    LogsFilterPanel directionFilter;
    LogsFilterPanel layerFilter;
    LogsFilterPanel ueIdFilter;

    private ArrowCellRenderer arrowRenderer = new ArrowCellRenderer();

    // Allow column filtering
    private TableRowSorter<LogsModel> sorter = new TableRowSorter<LogsModel>(model);

    // Filter rows by direction, layer, UE ID and log profile
    private RowFilter<Object, Object> rowFilter = new RowFilter<Object, Object>() {
        @Override
        public boolean include(Entry<? extends Object, ? extends Object> entry) {
            // Columns are read by model index: 2 layer name, 3 level (a Long), 4 direction, 5 UE
            // ID; reordering the model columns breaks the Long cast and the matching here.
            final String layerName = entry.getStringValue(2);
            // A direction value of true gives "UL", false gives "DL", and any other value (such as
            // null) gives "-". For example, a row whose direction is false, with only UL chosen,
            // maps to "DL" and is hidden.
            final Long level = (Long)entry.getValue(3);
            String direction = entry.getStringValue(4);
            String uedId = entry.getStringValue(5);

            // Apply Direction selection
            String selectedDirection;
            if ("true".equals(direction)) {
                selectedDirection = "UL";
            } else if ("false".equals(direction)) {
                selectedDirection = "DL";
            } else {
                selectedDirection = "-";
            }
            // An empty set means no restriction on that column. The sets are parsed again for
            // every row the sorter checks.
            java.util.Set<String> selectedDirections = directionFilter.parseFilterValues();
            if ((selectedDirections.size() != 0) && !selectedDirections.contains(selectedDirection) ) {
                return false;
            }

            // Layer names are compared exactly as text, the same way as the direction check above.
            java.util.Set<String> selectedLayers = layerFilter.parseFilterValues();
            if ((selectedLayers.size() != 0) && !selectedLayers.contains(layerName) ) {
                return false;
            }

            // UE IDs are compared as the string form of the cell value.
            java.util.Set<String> selectedUeNumbers = ueIdFilter.parseFilterValues();
            if ((selectedUeNumbers.size() != 0) && !selectedUeNumbers.contains(uedId) ) {
                return false;
            }

            // Apply logging profile
            if (profile.logProfileName == "") {
                // No settings profile yet: let all messages through
                return true;
            }
            // With the custom profile, each layer has its own level. A row with level 4 in a layer
            // set to 3 is hidden, while a row with level 3 passes.
            if (Settings.CUSTOM_PROFILE_NAME.equals(profile.logProfileName)) {
                // Custom Setting: Each Layer has log level (by index)
                if (level > profile.setting.getLogLevelForLayer(layerName)) {
                    return false;
                }
            } else {
                // a Preset Profile: one log level for all layers
                final int theLevel = LogSetting.GetLogLevelAsInt(profile.logProfileName);
                return level <= theLevel;
            }
            return true;
        }
    };

    /**
     * The profile name starts empty so that no rows are filtered by level until settings are
     * loaded. Any exception from buildLayout is printed and swallowed, which can leave the panel
     * only partly built.
     */
    public LogsPanel(DuNodalGui gui) {
        this.gui = gui;
        this.profile.logProfileName = "";

        try {
            buildLayout();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties the model and clears the profile name, so the next Level click loads the settings
     * again. The count field then shows the new row count.
     */
    public void reset() {
        this.model.reset();
        this.profile.logProfileName = "";
        this.countField.setText(String.valueOf(this.model.getRowCount()));
    }

    /**
     * Builds the toolbar, the table with its detail split pane, and the column renderers. The
     * filter panels must be created before the sorter can use rowFilter. The combo listener is
     * added before the default selection is set.
     */
    private void buildLayout() {
        this.setLayout(new BorderLayout(0, 0));
        this.add(this.toolBar, BorderLayout.NORTH);
        this.toolBar.setFloatable(false);
        this.toolBar.setLayout(new GapFlowLayout(0, 5, 1));
        this.toolBar.setSize(new Dimension(300, 1));

        this.searchField.setPreferredSize(new Dimension(250, 20));
        this.searchField.setBackground(Color.WHITE);
        this.searchField.setToolTipText("Find matching text in the logs");

        SearchLabel searchLabel = new SearchLabel("Search", this.searchField);
        searchLabel.setForeground(Color.LIGHT_GRAY);
        searchLabel.setLabelAlpha(0.5F);
        searchLabel.setLabelPosition(SwingConstants.EAST);
        searchLabel.setIcon(Icons.LOG_SEARCH_16);

        resetButton.setToolTipText("Reset the filter");
        cleanButton.setToolTipText("Delete all filtered logs from client memory, only keep what is shown");
        maxLogsLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        maxLogsLabel.setPreferredSize(new Dimension(70,20));
        maxLogsCombo.setPreferredSize(new Dimension(70,20));
        countField.setPreferredSize(new Dimension(70,20));
        countField.setEditable(false);
        countField.setBackground(Color.white);

        StyleUtil.Apply(levelButton);
        StyleUtil.Apply(maxLogsLabel);
        StyleUtil.Apply(maxLogsCombo);
        StyleUtil.Apply(countField);
        StyleUtil.Apply(cleanButton);
        StyleUtil.Apply(searchField);
        StyleUtil.Apply(resetButton);

        toolBar.add(maxLogsLabel);
        toolBar.add(maxLogsCombo);
        toolBar.add(countField);
        toolBar.add(cleanButton);
        toolBar.add(Box.createHorizontalStrut(5));
        toolBar.add(this.searchField);
        toolBar.add(Box.createHorizontalStrut(5));

        // Each filter panel receives the sorter and the shared rowFilter, together with its
        // column's data from the model.
        directionFilter = new LogsFilterPanel("UL/DL",60, model.getDirection(), sorter, rowFilter);
        layerFilter = new LogsFilterPanel("Layer",120, model.getLayer(), sorter, rowFilter);
        ueIdFilter = new LogsFilterPanel("UE ID",50, model.getUeId(), sorter, rowFilter);

        this.toolBar.add(layerFilter);
        this.toolBar.add(levelButton);
        this.toolBar.add(directionFilter);
        this.toolBar.add(ueIdFilter);
        this.toolBar.add(resetButton);
        this.toolBar.add(Box.createHorizontalStrut(10));

        directionFilter.setToolTipText("Filter by UL/DL direction");
        layerFilter.setToolTipText("Filter by Layer");
        ueIdFilter.setToolTipText("Filter by UE ID");

        this.toolBar.add(this.fitColumnsBox);
        StyleUtil.Apply(this.fitColumnsBox);
        this.fitColumnsBox.addActionListener(this);
        this.fitColumnsBox.setToolTipText("Uncheck to let columns expand with a horizontal scrollbar");

        this.toolBar.add(this.autoScrollBox);
        StyleUtil.Apply(this.autoScrollBox);
        this.autoScrollBox.setToolTipText("Uncheck to be able to scroll the logs without resetting to bottom each update");

        this.levelButton.setToolTipText(Strings.InHtml("Filter by Level"));
        this.searchField.addActionListener(this);
        this.levelButton.addActionListener(this);
        resetButton.addActionListener(this);
        this.cleanButton.addActionListener(this);


        this.add(this.splitPane, BorderLayout.CENTER);
        this.splitPane.setOneTouchExpandable(true);
        // The table side of the split pane gets 60% of any extra space when the pane is resized.
        this.splitPane.setResizeWeight(.60);
        this.splitPane.setLeftComponent(this.tableScroll);
        this.splitPane.setRightComponent(this.detailScroll);

        StyleUtil.Apply(this.tableScroll);
        StyleUtil.Apply(this.detailText);
        StyleUtil.Apply(this.detailScroll);
        this.detailScroll.setViewportView(this.detailText);

        this.tableScroll.setViewportView(this.table);

        // Fills the detail pane with the full message of the selected row, or clears it when
        // nothing is selected.
        this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (suppressSelection) {
                    return;
                }
                String msg = "";
                int selectedIdx = table.getSelectedRow();
                if (selectedIdx >= 0) {
                    // View and model indexes differ once rows are sorted or filtered. For example,
                    // if model rows 0 to 6 are filtered out, view row 0 is model row 7, and
                    // messages is indexed by model row.
                    selectedIdx = table.convertRowIndexToModel(selectedIdx);
                    msg = model.messages.get(selectedIdx);
                    table.setAutoscrolls(false);
                }

                detailText.setText(msg);
                // Moves the caret and the scroll bar to the top so each message is shown from its
                // first line.
                detailText.setCaretPosition(0);
                detailScroll.getVerticalScrollBar().setValue(0);
            }
        });
        // From here the sorter controls which rows are visible. The Level dialog installs
        // rowFilter directly; the Reset button removes it.
        this.table.setRowSorter(this.sorter);
        this.table.setAutoscrolls(true);
        this.table.getTableHeader().setAutoscrolls(true);
        this.table.setRowSelectionAllowed(true);
        this.table.setColumnSelectionAllowed(false);
        this.table.getTableHeader().setEnabled(true);
        this.table.getTableHeader().setReorderingAllowed(false);
        this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        TableColumnModel tcm = this.table.getColumnModel();
        for (int i = 0; i < this.table.getColumnCount(); i++) {
            TableColumn tc = tcm.getColumn(i);
            // Model column 4 holds the direction, so it gets the arrow renderer and the direction
            // editor. Every other column gets its own CellHighlightRenderer, because each renderer
            // keeps its own base colours and highlighter.
            if (i == 4) {
                tc.setCellRenderer(arrowRenderer);
                tc.setCellEditor(new DirectionCellEditor());
                tc.setPreferredWidth(15);
            } else {
                tc.setCellRenderer(new CellHighlightRenderer());
            }
        }

        // Because column reordering is off, view column indexes stay equal to model indexes. The
        // renderer's column-3 check and the width settings below rely on this.
        this.table.getTableHeader().setReorderingAllowed(false);
        tcm = this.table.getTableHeader().getColumnModel();
        tcm.getColumn(0).setMinWidth(90);
        tcm.getColumn(0).setMaxWidth(120);
        tcm.getColumn(0).setPreferredWidth(100);
        tcm.getColumn(1).setMaxWidth(100);
        tcm.getColumn(1).setPreferredWidth(80);
        tcm.getColumn(2).setMaxWidth(80);
        tcm.getColumn(2).setPreferredWidth(60);
        tcm.getColumn(3).setMaxWidth(60);
        tcm.getColumn(3).setPreferredWidth(50);
        tcm.getColumn(4).setMaxWidth(60);
        tcm.getColumn(4).setPreferredWidth(50);
        tcm.getColumn(5).setMaxWidth(80);
        tcm.getColumn(5).setPreferredWidth(60);
        tcm.getColumn(6).setMaxWidth(60);
        tcm.getColumn(6).setPreferredWidth(50);
        tcm.getColumn(7).setMaxWidth(60);
        tcm.getColumn(7).setPreferredWidth(50);
        // Column 8 is the only wide column (preferred 170, maximum 400), so it takes most of the
        // table's width.
        tcm.getColumn(8).setMaxWidth(400);
        tcm.getColumn(8).setPreferredWidth(170);

        maxLogsCombo.addActionListener(this);
        maxLogsCombo.setToolTipText(Strings.InHtml("Set number of Log Messages to store in client before deleting oldest messages<br/>When setting to a lower value, all messages over the size will be deleted immediately"));
        countField.setToolTipText("Current number of Log Messages in client memory");
        countField.setText("0");
        // The listener is already attached, so selecting index 1 goes through actionPerformed and
        // applies the 10000-row cap to the model.
        maxLogsCombo.setSelectedIndex(1);

    }

    public void updateSimIndex(int newIndex) {
        this.simIndex = newIndex;
    }
    public void updateRunId(int newIndex) {
        this.runId = newIndex;
    }

    public int getRunId() { return this.runId; }

    public int getSimIndex() { return this.simIndex; }

    /**
     * Returns the cap last chosen in the combo, not the current number of rows.
     */
    public int getMaxLogs () { return this.maxLogCount; }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.levelButton) {
            // Configure
            ClientLog.log("LP.config");
            // The first time (profile name still empty), settings are validated into a new
            // SettingsData and the profile. If an error comes back it is only logged, the name
            // stays empty, and level filtering stays off.
            if ("" == this.profile.logProfileName) {
                ClientLog.log("LP.init Load Settings");
                SettingsData setData = new SettingsData();
                String err = gui.validateSettings(setData, profile);
                if (err != null) {
                    ClientLog.log("LP.settingsInvalid: " +err);
                } else {
                    // If successful then populate local copy of the logging profile
                    this.profile.logProfileName = setData.settings.loggingProfileName;
                }
            }

            // Edit the log level filter
            final SettingsPanel settingsPanel = new SettingsPanel();
            settingsPanel.setPreferredSize(new Dimension(250, 270));
            settingsPanel.hideOptionalChecks();
            new SettingsData();
            // The dialog edits a copy, so the live profile read by rowFilter does not change while
            // editing. The validator writes the panel's values into the copy.
            final LogProfile tempProfile = new LogProfile(this.profile);

            settingsPanel.loadSettings(null, tempProfile);

            Dialogs.ShowOkCancelInput(this, settingsPanel, "Filter Logs (Only In GUI)",
                    new Dialogs.Validator() {
                        @Override
                        public String validateInputs() {
                            String msg = settingsPanel.applySettings(null, tempProfile);
                            return msg;
                        }
                    }
            );
            // The copy is written back once the dialog has closed.
            this.profile.copyFrom(tempProfile);
            // Refresh Table Filter
            this.sorter.setRowFilter(this.rowFilter);

            this.model.fireTableDataChanged();

        } else if (e.getSource() == this.resetButton) {
            // Reset filters and logs
            ClientLog.log("LP.reset");
            // Clears the search text and all three filter panels, then removes the row filter so
            // every row is shown before reset() empties the model.
            this.searchField.setText("");
            directionFilter.clearFilter();
            layerFilter.clearFilter();
            ueIdFilter.clearFilter();

            this.sorter.setRowFilter(null);
            this.model.fireTableDataChanged();
            this.countField.setText(String.valueOf(this.model.getRowCount()));

            reset();
        } else if (e.getSource() == this.searchField) {
            // Search Field Action
            // Read Search Field
            String search = searchField.getText().toLowerCase();

            table.getSelectionModel().clearSelection();


            // Search Text and Scroll to it
            if (search.isEmpty()) {
                // An empty search selects the last view row and scrolls to it.
                if (table.getRowCount() > 0) {
                    table.changeSelection(table.getRowCount() - 1, 0, false, false);
                    table.scrollRectToVisible(this.table.getCellRect(table.getRowCount() - 1, 0, true));
                }
            } else {
                // Scans visible rows top to bottom and cells left to right, selecting the first
                // cell that contains the text and stopping there. Rows hidden by the filter are
                // not searched. Each search starts again from row 0.
                for (int rows = 0; rows < table.getRowCount(); rows++) {
                    for (int cols = 0; cols < this.table.getColumnCount(); cols++) {
                        Object value = this.table.getValueAt(rows, cols);
                        if (value != null && value.toString().toLowerCase().contains(search)) {

                            table.changeSelection(rows, cols, false, false);
                            table.scrollRectToVisible(this.table.getCellRect(rows, cols, true));

                            return;
                        }
                    }
                }
            }

            table.revalidate();
            table.repaint();

        } else if (e.getSource() == this.fitColumnsBox) {
            // Checked fits all columns into the viewport; unchecked turns auto-resize off so the
            // table can scroll sideways.
            if(fitColumnsBox.isSelected()){
                table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
                fitColumnsBox.setToolTipText("Uncheck to let columns expand with a horizontal scrollbar");
            } else {
                table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
                fitColumnsBox.setToolTipText("Check to fit columns into viewable space");
            }
        } else if (e.getSource() == this.maxLogsCombo) {
            // Max Logs
            ClientLog.log("LP.ChgMaxLogs");
            int idx = this.maxLogsCombo.getSelectedIndex();
            // An index of -1 means nothing is selected, and then nothing changes.
            if (idx < 0) return;

            Integer max = this.maxLogsCombo.getItemAt(idx);
            if (max != null) {
                // The new cap is passed to the model and remembered. The count field is refreshed
                // afterwards to show the row count that results.
                this.model.setMaxLogs(max);
                this.maxLogCount = max;
            }
            this.countField.setText(String.valueOf(this.model.getRowCount()));
            ClientLog.log("LP.MaxLogs " +max+ " => " +this.model.getRowCount());

        } else if (e.getSource() == this.cleanButton) {
            // Delete all filtered logs
            ClientLog.log("LP.clear from " +this.model.getRowCount());
            // Rows are removed only while the table uses this panel's sorter and a filter is set;
            // with no filter, every row is visible and nothing is removed.
            if (table.getRowSorter() != sorter) return;
            if (sorter.getRowFilter() != null) {
                int hiddenRows = this.model.getRowCount();
                // Walks model rows from last to first so that removing a row does not shift the
                // rows still to be checked. For example, with 5 rows where 1 and 3 are hidden, row
                // 3 is removed first, then row 1, leaving 0, 2 and 4.
                for (int row = hiddenRows-1; row >= 0; row--) {
                    // A view index of -1 means the model row is currently filtered out.
                    int viewRow = sorter.convertRowIndexToView(row);
                    if (viewRow == -1) {
                        // Filtered out => Delete
                        this.model.removeRow(row);
                    }
                }
            }
            this.countField.setText(String.valueOf(this.model.getRowCount()));
            ClientLog.log("LP.clear to " +this.model.getRowCount());
        }
    }

    /**
     * Appends a batch of logs while keeping the user's place. It records the selected view row and
     * the rows at the top and bottom of the viewport before the append, then restores them.
     */
    public void logsUpdate(StatsLogsResponse data) {
        try {
            this.suppressSelection = true;

            JViewport vp = this.tableScroll.getViewport();
            final int height = vp.getHeight();
            final int topY = vp.getViewPosition().y;
            // rowAtPoint returns -1 when the point lies below the last row, so when the viewport
            // extends past the data, the scroll position is not restored below.
            final int top = table.rowAtPoint(new Point(0,topY));
            final int bot = table.rowAtPoint(new Point(0,topY+height));
            final int selectedRow = table.getSelectedRow();

            model.addData(data);
            // Resume Previous Selected Row
            if ( selectedRow >= 0) {
                // Reselects the same view index. Because suppressSelection is set, the detail pane
                // is not rewritten.
                table.addRowSelectionInterval(selectedRow, selectedRow);
            }
            if (this.autoScrollBox.isSelected()) {
                // With auto scroll on, the view moves to the last row after every update.
                table.scrollRectToVisible(table.getCellRect(table.getRowCount()-1, table.getColumnCount(), true));
            } else {
                if (top >= 0 && bot >= 0) {
                    table.scrollRectToVisible(table.getCellRect(top, bot, true));
                }
            }
            // Refreshes the visible row count after the model has applied the new data.
            countField.setText(String.valueOf(model.getRowCount()));
        } finally {
            // Cleared in finally so that selections after an exception still update the detail
            // pane.
            this.suppressSelection = false;
        }
    }

    /**
     * Cell renderer used to control background, font, and highlight matching text in the search field
     */
    class CellHighlightRenderer extends JTextField implements TableCellRenderer {
        /**
         * The base colour, stripe colour and font are captured on the first render and reused for
         * every later cell.
         */
        private Color baseColor = null;
        private Color stripeColor = null;
        private Font baseFont = null;
        public int selectedRows[];
        public DefaultHighlighter highlighter = new DefaultHighlighter();
        /**
         * The painter colours search matches yellow.
         */
        public DefaultHighlighter.DefaultHighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);

        public CellHighlightRenderer() {
            super();
            setBorder(BorderFactory.createEmptyBorder());
            // Installs this renderer's own highlighter so search matches can be marked in the cell
            // text.
            setHighlighter(this.highlighter);
        }
        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                       final boolean hasFocus, final int row, final int column) {
            // The base colour and font are read on the first render and kept for all later ones.
            if (this.baseColor == null) {
                // store the base color
                this.baseColor = getBackground();
                // use plain white instead of the "background" white
                if (baseColor.getGreen() == 255 && baseColor.getBlue() == 255 && baseColor.getRed() == 255) {
                    baseColor = Color.white;
                }
                this.baseFont = getFont();
                // The array holds RGB parts in the range 0 to 1, despite its name.
                final float[] hsb = baseColor.getRGBColorComponents(null);
                // The stripe colour is the base colour made slightly darker in each RGB part; for
                // white (1,1,1) it becomes (0.95,0.95,0.95). A part below 0.05 is held at zero,
                // since Color rejects negative values.
                this.stripeColor = new Color(Math.max(0f, hsb[0]-.05f), Math.max(0f, hsb[1]-.05f), Math.max(0f, hsb[2]-.05f));
                Font tempFont;
                if (baseFont.isBold()) {
                    tempFont = new Font(baseFont.getFontName(),Font.ITALIC,baseFont.getSize());
                } else {
                    tempFont = new Font(baseFont.getFontName(),Font.BOLD,baseFont.getSize());
                }

            }

            // Unselected, unfocused cells alternate colours by view row. For example, row 3 uses
            // the darker stripe and row 4 the base colour. Selected cells are light cyan.
            if (!isSelected && !hasFocus) {
                if (row % 2 == 1) {
                    this.setBackground(this.stripeColor);
                } else {
                    this.setBackground(baseColor);
                }
            } else {
                if (isSelected) {
                    this.setBackground(Color.cyan.brighter());
                }
            }

            // The font is reset every time because this one component draws many cells.
            this.setFont(this.baseFont);

            this.setText(value == null ? "" : value.toString());

            // Search logs on search field text
            this.highlighter.removeAllHighlights();
            int start = 0;
            String filter = searchField.getText().toLowerCase();
            // A search made only of spaces is ignored. Otherwise matches are found
            // case-insensitively, using the same text that was passed to setText.
            if (filter.trim().length() > 0 && value != null) {
                // Finds each match that does not overlap the previous one by moving start past it.
                // For example, "aa" in "aaaa" is highlighted at 0 and at 2.
                while((start = value.toString().toLowerCase().indexOf(filter, start)) >= 0) {
                    try {
                        this.painter = new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);
                        this.highlighter.addHighlight(start, start + filter.length(), this.painter);
                        start += filter.length();
                    } catch (Exception exception) {
                        ClientLog.log("LP.ExceptionHighlighter: "+exception);
                        break;
                    }
                }
            }
            table.revalidate();
            table.repaint();

            // Update Level Column Background
            if(column == 3 && value != null && value instanceof Long){
                Long level = (Long) value;
                if (level == 1) {
                    this.setBackground(Color.red);
                } else if (level == 2) {
                    this.setBackground(Color.orange);
                }
                this.setText(LogSetting.LOG_FILTER_LEVELS[level.intValue()]);
            }
            return this;
        }
    }
}
