/*
 * Shows per-cell O-RU statistics as tabs. Each cell gets a split pane with a stats table above
 * Throughput and Packets chart tabs, and a Totals tab with charts only appears when there are two
 * or more cells. Index 0 of every per-cell array is Totals and index i is cell i, which is why
 * each array holds MAX_CELLS + 1 entries. The constructor builds every slot up front, updateTabs
 * only chooses which slots are shown, and oruStatsUpdate sends a response to the slot of the
 * selected tab. The chart window combo sets the item age limit that reset applies, and asks a
 * registered query manager to reactivate.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.CellConfig;
import com.jalririx.ls.oran.simnovator.info.RuStatsResponse;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.GapFlowLayout;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public final class OruStatsPanel extends JPanel implements ActionListener {
    /**
     * Index 0 is the rolling window; reset maps it to rollingWindowMs and any other choice to no
     * age limit.
     */
    private static String[] chartWindowOptions = {"5 min", "all"};
    /**
     * 300000 ms is five minutes, matching the first option.
     */
    private static Long rollingWindowMs = 300000L;

    /**
     * Cell count currently shown as tabs; starting at 0 lets the first updateTabs call build tabs
     * for any nonzero cell count.
     */
    private int cellCount = 0;
    private int runId;
    private int simIndex;

    private QueryManager qman;

    // Toolbar
    private final JLabel chartWindowLabel = new JLabel();
    private final JComboBox chartWindowCombo = new JComboBox(chartWindowOptions);

    // One per cell + 1
    private final OruThroughputPanel[] throughputPanels = new OruThroughputPanel[CellConfig.MAX_CELLS + 1];
    private final OruPacketsPanel[] packetsPanels = new OruPacketsPanel[CellConfig.MAX_CELLS + 1];

    /**
     * Slot 0 receives updates while Totals is selected, but no table is ever built for it.
     */
    private final OruStatsModel[] statsModels = new OruStatsModel[CellConfig.MAX_CELLS + 1];

    /**
     * Entry 0 stays null because Totals has no table; cells are shown through these split panes
     * while Totals shows cellTabbedPanes[0] directly.
     */
    private final JSplitPane[] cellSplitPanes = new JSplitPane[CellConfig.MAX_CELLS + 1];
    private final JTabbedPane[] cellTabbedPanes = new JTabbedPane[CellConfig.MAX_CELLS + 1];

    // Main Tabbed Pane, one entry per cell plus a 'Totals'
    private final JTabbedPane tabbedPane = new JTabbedPane();

    private JToolBar toolBar = new JToolBar();

    public OruStatsPanel(DuNodalContext ctx) {
        new SSEJScrollPane();
        int i = 0;
        try {
            for (i = 0; i < statsModels.length; i++) {
                statsModels[i] = new OruStatsModel();

                throughputPanels[i] = new OruThroughputPanel();
                packetsPanels[i] = new OruPacketsPanel();

                cellTabbedPanes[i] = new JTabbedPane();
                cellTabbedPanes[i].add("Throughput", throughputPanels[i]);
                cellTabbedPanes[i].add("Packets", packetsPanels[i]);

                // Slot 0 is Totals, which gets charts only, so no table or split pane is built for
                // it.
                if (i > 0) {
                    JPanel tablePane = new JPanel(new BorderLayout());
                    JTable statsTable = new JTable(statsModels[i]);

                    tablePane.add(new JScrollPane(statsTable), BorderLayout.CENTER);

                    statsTable.setDefaultRenderer(Object.class, new ColorRenderer());
                    // The stats model must supply at least eight columns, or these lookups throw
                    // and the catch below skips the rest of the layout.
                    TableColumnModel columnModel = statsTable.getTableHeader().getColumnModel();
                    columnModel.getColumn(0).setMinWidth(15);
                    columnModel.getColumn(1).setMinWidth(20);
                    columnModel.getColumn(2).setMinWidth(90);
                    columnModel.getColumn(3).setMinWidth(50);
                    columnModel.getColumn(4).setMinWidth(90);
                    columnModel.getColumn(5).setMinWidth(80);
                    columnModel.getColumn(6).setMinWidth(30);
                    columnModel.getColumn(7).setMinWidth(95);

                    cellSplitPanes[i] = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePane, cellTabbedPanes[i]);
                    // 160 pixels gives the table a short strip above the charts; one-touch lets
                    // the user collapse either side.
                    cellSplitPanes[i].setDividerLocation(160);
                    cellSplitPanes[i].setOneTouchExpandable(true);
                }
            }

            // Laying out ourself
            this.setLayout(new BorderLayout(0, 0));
            this.add(toolBar, BorderLayout.NORTH);
            toolBar.setFloatable(false);
            toolBar.setLayout(new GapFlowLayout(FlowLayout.LEFT, 5, 1));

            StyleUtil.Apply(chartWindowLabel);
            chartWindowLabel.setText("    Chart Window ");
            toolBar.add(chartWindowLabel);
            StyleUtil.Apply(chartWindowCombo);
            toolBar.add(chartWindowCombo);
            chartWindowCombo.setToolTipText(Strings.InHtml("Timeseries data range for all charts<br/>A 5 min rolling window or all times"));
            chartWindowLabel.setToolTipText(chartWindowCombo.getToolTipText());
            // Selection changes reach actionPerformed; the new age limit is read from the combo
            // only when reset runs.
            chartWindowCombo.addActionListener(this);
            chartWindowLabel.setPreferredSize(new Dimension(100, 20));
            chartWindowCombo.setPreferredSize(new Dimension(75, 20));

            this.add(tabbedPane, BorderLayout.CENTER);

            // Builds the first set of tabs from the context's cell count; later calls rebuild them
            // only when that count changes.
            updateTabs(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers this panel's query handler under the category name and reports the selected tab as
     * a category index: 0 for Totals, i for cell i, -1 for anything else. This numbering differs
     * from getCellIndex, where Totals is -1 and cell i is i - 1.
     */
    public final void registerQueryManager(QueryManager qman) {
        this.qman = qman;
        qman.registerPanel("O-RU SIM|Stats and KPIs", new OruCellStatsQueryHandler(this, qman));

        final QueryManager.CategoryIndexChanges categoryIndexChanges = qman.new CategoryIndexChanges("O-RU SIM|Stats and KPIs");

        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent changeEvent) {
                Component selectedComponent = tabbedPane.getSelectedComponent();

                // Each tab holds either cellTabbedPanes[0] for Totals or a cell's split pane, so
                // an identity comparison against both arrays recovers the slot.
                for (int i = 0; i < cellTabbedPanes.length; i++) {
                    if (selectedComponent == cellTabbedPanes[i]) {
                        categoryIndexChanges.accept(i);
                        return;
                    }
                    if (selectedComponent == cellSplitPanes[i]) {
                        categoryIndexChanges.accept(i);
                        return;
                    }
                }

                categoryIndexChanges.accept(-1);
            }
        };
        tabbedPane.addChangeListener(changeListener);
    }

    /**
     * Rebuilds the top-level tabs only when the cell count changes, then selects the first tab, so
     * an unchanged count keeps the user's selection. The count must not exceed MAX_CELLS, the last
     * index of the arrays.
     */
    public final void updateTabs(DuNodalContext ctx) {
        if ((cellCount == ctx.cells.numCells)) {
            ClientLog.log("OSP.updateTabs no change");
            return;
        }

        ClientLog.log("OSP.updateTabs  Cells: " + cellCount + " = " + ctx.cells.numCells);

        cellCount = ctx.cells.numCells;

        try {
            tabbedPane.removeAll();

            if (cellCount > 1) {
                // Only add the totals tab if 2 or more cells
                tabbedPane.add("Totals", cellTabbedPanes[0]);
            }
            for (int i = 1; i <= cellCount; i++) {
                tabbedPane.add("Cell#" + i, cellSplitPanes[i]);
            }
            if (tabbedPane.getTabCount() > 0) {
                tabbedPane.setSelectedIndex(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void oruStatsUpdate(RuStatsResponse resp) {
        int globalIndex;

        // This is only logged; the update still runs on the calling thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            ClientLog.log("SUSP.cellUpdate not on Swing");
        }
        if (resp != null) {
            // Example: with Totals present, selecting tab index 2 ("Cell#2") gives cell index 1
            // and slot 2, and selecting Totals gives -1 and slot 0. With a single cell there is no
            // Totals tab, so tab index 0 gives 0 and slot 1.
            globalIndex = getCellIndex()+1; // 0 based, but 0 == global
            // A selection outside the prebuilt slots drops the response instead of indexing past
            // the arrays.
            if ((globalIndex >= 0) && (globalIndex < statsModels.length)) {
                ClientLog.log("OSP.oruStatsUpdate updating Cell#" + globalIndex + " with #" + resp.stats.size());
                statsModels[globalIndex].refreshStats(resp);
                throughputPanels[globalIndex].oruStatsUpdate(resp);
                packetsPanels[globalIndex].oruStatsUpdate(resp);
            }
        } else {
            ClientLog.log("OSP.oruStatsUpdate null");
        }
    }

    public final int getRunId() {
        return this.runId;
    }

    public final int getSimIndex() {
        return this.simIndex;
    }

    /**
     * Returns the option text, "5 min" or "all".
     */
    public final String getChartWindow() {
        return this.chartWindowCombo.getSelectedItem().toString();
    }

    /**
     * Maps the selected tab to a zero-based cell number, returning -1 for Totals and 0 when
     * nothing is selected.
     */
    public final int getCellIndex() {
        int cellIndex = 0;
        JTabbedPane tab = tabbedPane;
        if (tab == null) {
            return cellIndex;
        }

        int selected = tab.getSelectedIndex();
        if (selected < 0) {
            return cellIndex;
        }

        if ((selected >= 0) && (tab.indexOfTab("Totals") == 0)) {
            // If there is more than 1 cell, then the first tab is 'Totals', so adjust,
            // else the index is already correct
            String currentTab = QueryManager.GetSelectedTab(tabbedPane);
            if (currentTab.equals("Totals")) {
                return -1;
            } else {
                cellIndex = selected - 1;
            }
        }

        return cellIndex;
    }

    public final void updateRunId(int runId) {
        this.runId = runId;
    }

    public final void updateSimIndex(int simIndex) {
        this.simIndex = simIndex;
    }

    // Empties the stats tables and charts
    public final void reset() {
        // The charts are reset before the age is set because the throughput panel's reset replaces
        // its series, and an age set first would land on the discarded series. The loop covers
        // every slot, Totals included.
        Long maxItemAge = (chartWindowCombo.getSelectedIndex() == 0 ? rollingWindowMs : Long.MAX_VALUE);

        for (int i = 0; i < packetsPanels.length; ++i) {
            statsModels[i].setRowCount(0);
            throughputPanels[i].reset();
            packetsPanels[i].reset();
            throughputPanels[i].setMaxItemAge(maxItemAge);
            packetsPanels[i].setMaxItemAge(maxItemAge);
        }
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Does nothing until registerQueryManager has stored a manager.
        if ((event.getSource() == chartWindowCombo) && (qman != null)) {
            qman.reactivate();
        }
    }


    /**
     * The same renderer component paints every cell, so the background is set on each call;
     * without this, a cell painted while selected would keep the selection color.
     */
    class ColorRenderer extends DefaultTableCellRenderer {
        // Want selected rows with selection color
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);

            if (isSelected) {
                setBackground(table.getSelectionBackground());
            } else {
                setBackground(table.getBackground());
            }

            return this;
        }
    }

}
