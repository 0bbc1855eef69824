/*
 * Builds the Swing statistics view for a UE simulation: cell charts, UE charts and message
 * counters, each on its own tab. The constructor creates the chart panels, lays them out, resets
 * them and sizes the tabs from the context; each later context update calls updateTabs, which
 * rebuilds the cell and UE tabs only when the cell count or the total UE count has changed.
 * registerQueryManager must be called to connect tab and UE selection changes to the query
 * manager. Until then queryManager and ueIndexChanges stay null. The cellUpdate, ueUpdate,
 * msgsUpdate and ueIdUpdate methods push response data into whichever panels match the current tab
 * and UE selection.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.CellConfig;
import com.jalririx.ls.oran.simnovator.info.ContextUpdateListener;
import com.jalririx.ls.oran.simnovator.info.StatsGlobalResponse;
import com.jalririx.ls.oran.simnovator.info.StatsMessagesResponse;
import com.jalririx.ls.oran.simnovator.info.StatsUeResponse;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.GapFlowLayout;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class StatsUeSimPanel extends javax.swing.JPanel implements ContextUpdateListener, java.awt.event.ActionListener
{
    /**
     * Order matters: statsReset and uesReset treat combo index 0 as the rolling window and any
     * other index as unlimited.
     */
    private static String[] chartWindowOptions = {"5 min", "all"};
    /**
     * 5 * 60 * 1000 = 300000 ms, the maximum item age used when "5 min" is selected.
     */
    private static Long rollingWindowMillis = 5 * 60 * 1000L;

    private final DuNodalContext context;

    private int runId;
    private int simIndex;

    /**
     * Index 0 holds the all-cell totals and indices 1..MAX_CELLS hold one panel per cell, so the
     * array has MAX_CELLS + 1 slots.
     */
    private final StatsThroughputPanel[] cellThroughputPanels = new StatsThroughputPanel[CellConfig.MAX_CELLS + 1];
    private final StatsPacketsPanel[] cellPacketsPanels = new StatsPacketsPanel[CellConfig.MAX_CELLS + 1];
    private final StatsSchedulerPanel[] cellSchedulerPanels = new StatsSchedulerPanel[CellConfig.MAX_CELLS + 1];
    /**
     * Last cell count applied by updateTabs; it starts at 0, so the first updateTabs call with at
     * least one cell rebuilds the tabs.
     */
    private int cellCount;

    private int ueCount = 0;
    /**
     * Always two entries, added by the constructor: index 0 shows the summed totals and index 1 is
     * shared by every single UE.
     */
    private final List<StatsUeThroughputPanel> ueThroughputPanels = new ArrayList<>();
    private final List<StatsUePacketsPanel> uePacketsPanels = new ArrayList<>();
    private final StatsUeMcsPanel ueMcsPanel = new StatsUeMcsPanel();
    private final StatsUeSignalPanel ueSignalPanel = new StatsUeSignalPanel();

    private final javax.swing.JLabel chartWindowLabel = new javax.swing.JLabel();
    private final javax.swing.JComboBox<String> chartWindowCombo = new javax.swing.JComboBox<>(chartWindowOptions);

    private final javax.swing.JTabbedPane mainTabs = new javax.swing.JTabbedPane();
    private final javax.swing.JTabbedPane cellTabs =  new javax.swing.JTabbedPane();
    private final javax.swing.JTabbedPane ueTabs = new javax.swing.JTabbedPane();

    private final StatsMsgsPanel msgsPanel = new StatsMsgsPanel();

    /**
     * One inner tab pane per cell slot, using the same indexing as the cell panel arrays; the cell
     * tab listener reports the array position of the selected pane.
     */
    private final javax.swing.JTabbedPane[] cellPanes = new javax.swing.JTabbedPane[CellConfig.MAX_CELLS + 1];
    private final javax.swing.JTabbedPane totalsTabs =  new javax.swing.JTabbedPane();
    private final javax.swing.JPanel perUePanel = new javax.swing.JPanel();
    private final javax.swing.JTabbedPane ueDetailTabs =  new javax.swing.JTabbedPane();

    private final javax.swing.JPanel ueIdPanel = new javax.swing.JPanel();
    private final javax.swing.JLabel ueIdLabel = new javax.swing.JLabel();
    private final javax.swing.JComboBox<Integer> ueIdCombo = new javax.swing.JComboBox<>();
    private javax.swing.JToolBar toolBar = new javax.swing.JToolBar();

    /**
     * Builds the static layout. It must run after the constructor has filled cellPanes and the two
     * UE panel lists, because it reads cellPanes[1] and entries 0 and 1 of those lists.
     */
    private void initLayout()
    {
        this.setLayout(new BorderLayout(0, 0));

        this.add(toolBar, BorderLayout.NORTH);
        toolBar.setFloatable(false);
        toolBar.setLayout(new GapFlowLayout(0, 5, 1));
        StyleUtil.Apply(chartWindowLabel); chartWindowLabel.setText("    Chart Window "); toolBar.add(chartWindowLabel);
        StyleUtil.Apply(chartWindowCombo); toolBar.add(chartWindowCombo);
        chartWindowCombo.setToolTipText(Strings.InHtml("Timeseries data range for all charts<br/>A 5 min rolling window or all times"));
        chartWindowLabel.setToolTipText(chartWindowCombo.getToolTipText());
        chartWindowCombo.addActionListener(this);
        chartWindowLabel.setPreferredSize(new Dimension(100, 20));
        chartWindowCombo.setPreferredSize(new Dimension(75, 20));

        mainTabs.add("Cell Stats", cellTabs);
        mainTabs.add("UE Stats", ueTabs);
        mainTabs.add("Message Counters", msgsPanel);

        // Creates the totals panel set at index 0 and one set for each possible cell, so later
        // rebuilds only rearrange existing panels.
        for (int ci = 0; ci < cellThroughputPanels.length; ci++)
        {
            cellThroughputPanels[ci] = new StatsThroughputPanel();
            cellPacketsPanels[ci] = new StatsPacketsPanel();
            cellSchedulerPanels[ci] = new StatsSchedulerPanel();
        }

        // Start with a single cell; updateTabs rebuilds the cell tabs
        {
            var cellTab = cellPanes[1];
            cellTabs.add("Cell#1", cellPanes[1]);
            cellTab.add("Throughput", cellThroughputPanels[1]);
            cellTab.add("Packets", cellPacketsPanels[1]);
            cellTab.add("Scheduler", cellSchedulerPanels[1]);
        }

        ueIdPanel.setPreferredSize(new java.awt.Dimension(70, 50));
        ueIdPanel.setBorder(null);
        // A null layout means the label and combo are placed by the absolute bounds set below.
        ueIdPanel.setLayout(null);

        StyleUtil.Apply(ueIdLabel); ueIdLabel.setText("UE ID"); ueIdLabel.setBounds(20, 15, 60, 20); ueIdPanel.add(ueIdLabel);
        StyleUtil.Apply(ueIdCombo); ueIdCombo.setBounds(60, 15, 70, 20); ueIdPanel.add(ueIdCombo);
        ueIdCombo.setToolTipText("Please select UE ID to display Stats for the specified ID");
        ueIdCombo.addActionListener(this);

        perUePanel.setBorder(null);
        perUePanel.setLayout(new BorderLayout());
        perUePanel.add(ueIdPanel, BorderLayout.NORTH);

        ueDetailTabs.add("Throughput", ueThroughputPanels.get(1));
        ueDetailTabs.add("Packets", uePacketsPanels.get(1));
        ueDetailTabs.add("MCS", ueMcsPanel);
        ueDetailTabs.add("Signal Stats", ueSignalPanel);
        perUePanel.add(ueDetailTabs, BorderLayout.CENTER);

        totalsTabs.add("Throughput", ueThroughputPanels.get(0));
        totalsTabs.add("Packets", uePacketsPanels.get(0));

        // Only the constructor calls this method, and ueCount is still 0 then, so the Totals tab
        // is added later by updateTabs.
        if (ueCount > 1)
        {
            ueTabs.add("Totals", totalsTabs);
        }
        ueTabs.add("Per UE", perUePanel);

        msgsPanel.setPreferredSize(new Dimension(300, 300));

        mainTabs.setPreferredSize(new Dimension(200, 300));

        this.add(mainTabs, BorderLayout.CENTER);
    }

    public StatsUeSimPanel(final DuNodalContext context)
    {
        this.context = context;

        // The listener is registered before any panel exists; a contextUpdated call arriving
        // during construction would reach updateTabs with the tab panes still unfilled.
        context.addListener(this);

        try
        {
            for (int i = 0; i <= CellConfig.MAX_CELLS; i++)
            {
                cellPanes[i] = new javax.swing.JTabbedPane();
            }

            // Exactly two entries each: index 0 for totals and index 1 for the per-UE view.
            for (int i = 0; i < 2; i++)
            {
                ueThroughputPanels.add(new StatsUeThroughputPanel());
                uePacketsPanels.add(new StatsUePacketsPanel());
            }

            initLayout();
            // reset seeds the UE combo with id 1 and applies the chart window to every panel
            // before updateTabs sizes the tabs.
            reset();
            updateTabs(context);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Registers the three query handlers and installs the listeners that report selection changes.
     * The UE tab listener reports 0 for Totals and the combo position plus one for Per UE. The
     * cell tab listener reports the position of the selected pane in cellPanes: 0 for Totals and n
     * for Cell#n.
     */
    public final void registerQueryManager(final QueryManager queryManager)
    {
            this.queryManager = queryManager;
            queryManager.registerPanel("UE SIM|Stats|Cell Stats", new UeCellStatsQueryHandler(this, queryManager));
            queryManager.registerPanel("UE SIM|Stats|UE Stats", new UeUeStatsQueryHandler(this, queryManager));
            queryManager.registerPanel("UE SIM|Stats|Message Counters", new UeMsgsStatsQueryHandler(this, queryManager));
            mainTabs.addChangeListener(queryManager.new UeStatsChanges(mainTabs));
            ueIndexChanges = queryManager.new CategoryIndexChanges("UE SIM|Stats|UE Stats");
            ChangeListener ueTabListener = new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent e)
                {
                    var sel = ueTabs.getSelectedComponent();
                    if (sel == totalsTabs)
                    {
                        ClientLog.debug("SUSP.changeUeTab totals");
                        ueIndexChanges.accept(0);
                        return;
                    }
                    if (sel == perUePanel)
                    {
                        ClientLog.debug("SUSP.changeUeTab UE " + ueIdCombo.getSelectedIndex());
                        // A negative combo index means no UE is selected; index 1 is sent so a
                        // default UE is still requested.
                        if (ueIdCombo.getSelectedIndex() < 0)
                        {
                            // No UE selected -- use the default
                            ueIndexChanges.accept(1);
                        }
                        ueIndexChanges.accept(ueIdCombo.getSelectedIndex() + 1);
                        return;
                    }
                    ClientLog.debug("SUSP.changeUeTab unknown" + sel);
                    // Any other selection, including none during a tab rebuild, is reported as -1.
                    ueIndexChanges.accept(-1);
                }
            };
            ueTabs.addChangeListener(ueTabListener);
            final QueryManager.CategoryIndexChanges cellIndexChanges = queryManager.new CategoryIndexChanges("UE SIM|Stats|Cell Stats");
            ChangeListener cellTabListener = new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent e)
                {
                    var sel = cellTabs.getSelectedComponent();
                    var i = 0;

                    // The loop searches cellPanes by identity rather than by tab position, so the
                    // result does not shift when the Totals tab is absent.
                    for (i = 0; i < cellPanes.length; i++)
                    {
                        if (sel == cellPanes[i])
                        {
                            cellIndexChanges.accept(i);
                            return;
                        }
                    }
                    cellIndexChanges.accept(-1);
                }
            };
            cellTabs.addChangeListener(cellTabListener);
    }

    /**
     * Sums numUes over every subscriber profile to get the total UE count. For example, profiles
     * with 2 and 3 UEs give 5, and with 2 cells the cell tabs become Totals, Cell#1 and Cell#2. A
     * Totals tab appears only when there are more than one cell, or more than one UE. The inner
     * panes are emptied first because a Swing component can sit in only one container at a time.
     */
    public final void updateTabs(DuNodalContext context)
    {
        var ueCount = 0;
        for(var i = 0; i < context.subs.numProfiles; i++)
        {
            ueCount += context.subs.subscribers.get(i).numUes;
        }

        // Returning early keeps the current tab selection when nothing that affects the layout has
        // changed.
        if ((cellCount == context.cells.numCells) &&
            (ueCount == this.ueCount))
        {
            ClientLog.debug("SUSP.updateTabs no change");
            return;
        }

        ClientLog.debug("SUSP.updateTabs " +
            " UEs: " + this.ueCount + " = " + ueCount +
            ", Cells: " + cellCount + " = " + context.cells.numCells);
        this.cellCount = context.cells.numCells;
        this.ueCount = ueCount;

        try
        {
            cellTabs.removeAll();
            for (var tab : cellPanes)
            {
                tab.removeAll();
            }
            if (cellCount > 1)
            {
                cellTabs.add("Totals", cellPanes[0]);
                var tab = cellPanes[0];
                tab.add("Throughput", cellThroughputPanels[0]);
                tab.add("Packets", cellPacketsPanels[0]);
            }
            for (var ci = 1; ci <= cellCount; ci++)
            {
                var tab = cellPanes[ci];
                cellTabs.add("Cell#" + ci, cellPanes[ci]);
                tab.add("Throughput", cellThroughputPanels[ci]);
                tab.add("Packets", cellPacketsPanels[ci]);
                tab.add("Scheduler", cellSchedulerPanels[ci]);
            }

            // Selection moves to the first tab, which is Totals when there are several cells; with
            // no cells nothing is selected.
            if (cellTabs.getTabCount() > 0)
            {
                cellTabs.setSelectedIndex(0);
            }

            ueTabs.getSelectedComponent();

            ueTabs.removeAll();
            if (this.ueCount > 1)
            {
                ueTabs.add("Totals", totalsTabs);
            }
            ueTabs.add("Per UE", perUePanel);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void updateSimIndex(int simIndex)
    {
        this.simIndex = simIndex;
    }

    public final void updateRunId(int runId)
    {
        this.runId = runId;
    }

    public final int getRunId()
    {
        return runId;
    }
    public final int getSimIndex()
    {
        return simIndex;
    }

    /**
     * Returns the label text, "5 min" or "all", not the window in milliseconds.
     */
    public final String getChartWindow()
    {
        return chartWindowCombo.getSelectedItem().toString();
    }

    /**
     * Returns a zero-based cell number, or -1 for Totals. When Totals is not the first tab, there
     * is at most one cell, so the answer is 0. Otherwise the Totals tab shifts each cell by one:
     * with three cells, Cell#2 sits at tab index 2 and gives 1.
     */
    public final int getCellIndex()
    {
        if ((cellTabs == null) || (cellTabs.getSelectedIndex() < 0))
        {
            return 0;
        }
        var idx = cellTabs.getSelectedIndex();
        if ((idx < 0) || (cellTabs.indexOfTab("Totals") != 0))
        {
            return 0;
        }

        var tabSelection =  QueryManager.GetSelectedTab(cellTabs);
        if (tabSelection.equals("Totals"))
        {
            return -1;
        }

        // Skip past the "Totals" tab
        return idx - 1;
    }

    /**
     * Returns -1 for the Totals tab. Otherwise it returns the combo position plus one, not the UE
     * id shown in the combo. With items [3, 5, 7] and 5 selected, the result is 2, and with
     * nothing selected it is 0.
     */
    public final int getUeIndex()
    {
        var tabSelection =  QueryManager.GetSelectedTab(ueTabs);
        if ("Totals".equals(tabSelection))
        {
            return -1;
        }

        // UE indices are one-based
        var idx = ueIdCombo.getSelectedIndex() + 1;
        return idx;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == chartWindowCombo)
        {
            // Both queryManager and ueIndexChanges stay null until registerQueryManager runs, so
            // combo events before then are ignored.
            if (queryManager != null)
            {
                queryManager.reactivate();
            }
        }
        else if (e.getSource() == ueIdCombo)
        {
            if (ueIndexChanges != null)
            {
                ueIndexChanges.accept(getUeIndex());
            }
        }
    }

    @Override
    public final void contextUpdated()
    {
        updateTabs(context);
    }

    /**
     * Off the event thread the update is only logged and still applied. The panel index is the
     * cell index plus one: Totals (-1) uses slot 0 and cell 0 uses slot 1. The zero-based cell
     * index is passed on to each panel.
     */
    public final void cellUpdate(StatsGlobalResponse s)
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
                ClientLog.debug("SUSP.cellUpdate not on Swing");
        }
        if (s != null)
        {
            final int ci = getCellIndex();
            final int ti = ci+1;
            ClientLog.debug("SUSP.cellUpdate updating Cell#" + ti + " with #" + s.stats.size());
            // The data goes into the panels that match the current tab selection, not a cell taken
            // from the response.
            cellThroughputPanels[ti].statsUpdate(s, ci);
            cellPacketsPanels[ti].statsUpdate(s, ci);
            cellSchedulerPanels[ti].statsUpdate(s, ci);
        }
        else
        {
            ClientLog.debug("SUSP.oruStatsUpdate null");
        }
    }

    public final void msgsUpdate(StatsMessagesResponse s)
    {

        if (!SwingUtilities.isEventDispatchThread())
        {
            ClientLog.debug("SUSP.msgUpdate not on Swing");
        }
        if (s != null)
        {
            ClientLog.debug("SUSP.msgsUpdate updating with #" + s.data.size());
            msgsPanel.statsMsgsUpdate(s);
        }
        else
        {
            ClientLog.debug("SUSP.msgsUpdate null");
        }
    }

    public final void ueUpdate(StatsUeResponse s)
    {

        if (!SwingUtilities.isEventDispatchThread())
        {
            ClientLog.debug("SUSP.ueUpdate not on Swing");
        }
        if (s != null)
        {
            var ueIndex = getUeIndex();
            ClientLog.debug("SUSP.ueUpdate updating UE#" + ueIndex + " with #" + s.stats.size());

            // A specific UE updates the MCS and signal panels plus the shared per-UE panels at
            // index 1. Totals (-1) updates only the panels at index 0, which have no MCS or signal
            // view.
            if (ueIndex != -1)
            {
                // This is updating for a specific UE --- shared throughput/packet panels
                // and per-UE-only panels
                ueMcsPanel.update(s, ueIndex);
                ueSignalPanel.update(s, ueIndex);
                ueThroughputPanels.get(1).update(s, ueIndex);
                uePacketsPanels.get(1).update(s, ueIndex);
            }
            else
            {
                // This is updating for all UEs summed --- shared throughput and packet panels
                ueThroughputPanels.get(0).update(s, ueIndex);
                uePacketsPanels.get(0).update(s, ueIndex);
            }
        }
        else
        {
            ClientLog.debug("SUSP.ueUpdate null");
        }

    }

    /**
     * Merges the UE ids in the response with the ids already in the combo. It parses them as
     * integers, removes duplicates and sorts them ascending. It then keeps only positive ids and
     * refills the combo, falling back to a single id 1 when none remain. The ids only ever grow
     * here; only reset clears the combo.
     */
    public final void ueIdUpdate(StatsUeResponse s)
    {
        if (s == null)
        {
            return;
        }
        var keys = s.getAllUeIds();
        // A first key of "-1_" marks a totals response, which carries no per-UE ids to list.
        if (keys.isEmpty() || keys.get(0).equals("-1_"))
        {
            ClientLog.debug("SUSP.setUeIds skipped for totals");
            return;

        }
        for (var i = 0; i < ueIdCombo.getItemCount(); i++)
        {
            // Existing combo items are appended to the list returned by getAllUeIds, so ids from
            // earlier responses stay selectable.
            if (!Strings.Contains(keys, ueIdCombo.getItemAt(i).toString()))
            {
                keys.add(ueIdCombo.getItemAt(i).toString());
            }
        }

        var selectedUe = ueIdCombo.getSelectedIndex();
        ClientLog.debug("SUSP.selectedUE: " +  selectedUe);

        // The listener is detached so that the removeAllItems and addItem calls below do not fire
        // actionPerformed and send index changes during the rebuild.
        ueIdCombo.removeActionListener(this);

        ueIdCombo.removeAllItems();

        // Integer.parseInt throws NumberFormatException for any key that is not a plain decimal
        // number.
        List<Integer> ids = keys.stream().map(Integer::parseInt).collect(Collectors.toList());

        // Drop duplicates in the UE Ids coming from updates
        Set<Integer> uniqueIds = new HashSet<>(ids);
        List<Integer> ueIds = new ArrayList<>(uniqueIds);
        ueIds.sort(Integer::compareTo);

        for (Integer key : ueIds)
        {
            if (key > 0)
            {
                ueIdCombo.addItem(key);
            }
        }

        if (ueIdCombo.getItemCount() == 0)
        {
            ueIdCombo.addItem(1);
        }

        // The earlier selection is restored by position, not by id. If the list becomes [1, 2, 4,
        // 6] and position 2 was selected, UE 4 is now selected.
        if ((selectedUe >= 0) && (selectedUe < ueIdCombo.getItemCount()))
        {
            ClientLog.debug("SUSP.reSelectedUE: " +  selectedUe);
            ueIdCombo.setSelectedIndex(selectedUe);
        }
        else
        {
            ClientLog.debug("SUSP.selectedUE: " +  selectedUe);
            // When the old position no longer exists, the first UE is selected and the new index
            // is reported explicitly, because the combo listener is detached at this point.
            ueIdCombo.setSelectedIndex(0);
            ueIndexChanges.accept(getUeIndex());
        }
        ueIdCombo.addActionListener(this);
    }

    public final void setUeIds(List<String> s)
    {
        // Intentionally empty -- UE ids are handled by ueIdUpdate
    }

    /**
     * Both stay null until registerQueryManager; actionPerformed checks for null before using
     * them.
     */
    private QueryManager queryManager;
    private QueryManager.CategoryIndexChanges ueIndexChanges;

    /**
     * Clears every cell panel, including the totals slot and unused cell slots, and sets each
     * panel's maximum item age. It uses 300000 ms for "5 min" and Long.MAX_VALUE for "all", which
     * effectively keeps every sample.
     */
    public final void statsReset()
    {
        Long window = Long.MAX_VALUE;

        if (chartWindowCombo.getSelectedIndex() == 0)
        {
            window = rollingWindowMillis;
        }
        for (var ci = 0; ci < cellPacketsPanels.length; ci++)
        {
            cellThroughputPanels[ci].reset();
            cellPacketsPanels[ci].reset();
            cellSchedulerPanels[ci].reset();
            cellThroughputPanels[ci].setMaxItemAge(window);
            cellPacketsPanels[ci].setMaxItemAge(window);
            cellSchedulerPanels[ci].setMaxItemAge(window);
       }
    }

    public final void msgsReset()
    {
        msgsPanel.reset();
    }

    /**
     * Applies the same window rule as statsReset to both the totals and the per-UE throughput and
     * packet panels. MCS and signal panels are only cleared.
     */
    public final void uesReset()
    {
        Long window = Long.MAX_VALUE;

        if (chartWindowCombo.getSelectedIndex() == 0)
        {
            window = rollingWindowMillis;
        }

        ueMcsPanel.reset();
        ueSignalPanel.reset();
        for (int i = 0; i < 2; i++)
        {
            ueThroughputPanels.get(i).reset();
            uePacketsPanels.get(i).reset();
            ueThroughputPanels.get(i).setMaxItemAge(window);
            uePacketsPanels.get(i).setMaxItemAge(window);
        }
    }

    /**
     * The combo is re-seeded with UE id 1 so that getUeIndex has a selection before any ueIdUpdate
     * arrives.
     */
    public final void reset()
    {
        ueIdCombo.removeAllItems();
        ueIdCombo.addItem(1);
        statsReset();
        msgsReset();
        uesReset();
    }
}
