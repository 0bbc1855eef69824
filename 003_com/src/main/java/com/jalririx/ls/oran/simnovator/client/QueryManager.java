/*
 * Tracks the tab and sub-tab the user has chosen across nested JTabbedPanes, joins them into a
 * "|"-separated path, and drives the QueriedPanelInterface registered for that path from a single
 * worker thread. The inner listener classes call the synchronized update methods, which record the
 * selection, queue a deactivation and/or an activation under this object's monitor, and notifyAll
 * to wake runSafe. runSafe takes the queued requests under the lock and runs deactivate before
 * activate outside it. Between passes it waits refreshDelay seconds, so the active panel is
 * refreshed periodically while a test runs. Queued activations run only while online, which
 * testStarted switches on. activationCount rises on each switch; it is handed to the panel and can
 * be compared with get().
 */
package com.jalririx.ls.oran.simnovator.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.SafeThread;

import java.util.HashMap;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Sequencer and adaptor between the GUI components (tab sheets and panels)
 * and the worker thread that queries and refreshes the visible panel.
 */
public class QueryManager extends SafeThread implements Supplier<Integer>
{
    /**
     * Tab titles used as path segments; currentPath builds paths from GetSelectedTab output, so
     * these must match the titles shown in the JTabbedPanes.
     */
    public static final String TAB_UE_SIM = "UE SIM";
    public static final String TAB_ORU_SIM = "O-RU SIM";
    public static final String TAB_STATS = "Stats";

    /**
     * A panel is found only when its registered key equals currentPath() exactly; e.g. top "UE
     * SIM", sub-tab "Stats" and UE stats tab "Cell Stats" give "UE SIM|Stats|Cell Stats".
     */
    public static final String PATH_UE_CELL_STATS = TAB_UE_SIM + "|" + TAB_STATS + "|Cell Stats";
    public static final String PATH_UE_UE_STATS = TAB_UE_SIM + "|" + TAB_STATS + "|UE Stats";
    public static final String PATH_UE_UE_STATS_TOTALS = PATH_UE_UE_STATS + "|Totals";
    public static final String PATH_UE_UE_STATS_INDEX = PATH_UE_UE_STATS + "|Per UE";
    public static final String PATH_UE_MSG_COUNTERS = TAB_UE_SIM + "|" + TAB_STATS + "|Message Counters";
    public static final String PATH_UE_LOGS = TAB_UE_SIM + "|Logs";
    public static final String PATH_ORU_CELL_STATS = TAB_ORU_SIM + "|Stats and KPIs";
    public static final String PATH_ORU_LOGS = TAB_ORU_SIM + "|Error Logs";

    /**
     * Last top-level tab title reported; "" until the first TopLevelChanges is built.
     */
    private String topLevelTab = "";
    private final HashMap<String, String> midLevelSelections = new HashMap<>(); //<top level, mid level>
    /**
     * Selected tab inside the UE SIM Stats sub-tab; appended to the path only when the mid-level
     * selection is "Stats".
     */
    private String ueStatsSelection = "";
    /**
     * Last index reported per category name by CategoryIndexChanges, kept only to detect a changed
     * index.
     */
    private final HashMap<String, Integer> categoryIndexes = new HashMap<>();

    // Sub components that can request visibility of themselves
    private final HashMap<String, QueriedPanelInterface> panels = new HashMap<>();

    // The current state
    private volatile String activePath = "";
    private volatile QueriedPanelInterface activePanel = null; // Queried panel that wants to be active
    /**
     * Raised on each path switch and reactivation; the worker snapshots it for activate/refresh,
     * while get() exposes the live value.
     */
    private volatile int activationCount = 0;
    /**
     * Refresh period in seconds as returned by the last activate; 0 stops periodic refresh and
     * makes the worker's wait untimed.
     */
    private volatile int refreshDelay = 0;

    // Used to decide what will run next on the worker thread
    private QueriedPanelInterface pendingDeactivation;
    /**
     * Together with pendingDeactivation, a one-slot queue guarded by this object's monitor: a
     * newer request overwrites one not yet run, and runSafe clears each slot when it takes it.
     */
    private QueriedPanelInterface pendingActivation;

    /**
     * Read only at the top of each loop pass, after any wait has ended.
     */
    private volatile boolean running = true;
    /**
     * Set by testStarted; while false, queActivation queues nothing and runSafe takes no pending
     * activation.
     */
    private volatile boolean online = false;
    /**
     * True between testStarted and testCompleted; while it is true and a panel is active, the
     * worker does not block without a timeout.
     */
    private volatile boolean testing = false;

    public QueryManager()
    {
        // testStarted later appends the test id to this thread name.
        super("DU-Nodal-QM");
        setPriority(Thread.MAX_PRIORITY);
    }

    /**
     * A second registration for the same path replaces the first; this method does not take the
     * monitor.
     */
    public void registerPanel(String path, QueriedPanelInterface qpi)
    {
        logMessage("QM.register " + path + " => " + qpi);
        panels.put(path, qpi);
    }

    /**
     * Only a call made while testing is false sets online and testing and calls simnovatorChange,
     * which queues the panel prepared while offline; every call renames the thread with testId.
     */
    public synchronized void testStarted(int testId)
    {
        if(!testing)
        {
            logMessage("QM.testStarted");
            online = true;
            testing = true;
            simnovatorChange();
        }
        setName("DU-Nodal-QM(" + testId + ")");
    }

    /**
     * Leaves online set, so activations still run afterwards, while periodic refreshes stop
     * because runSafe refreshes only while testing.
     */
    public synchronized void testCompleted()
    {
        if(testing)
        {
            testing = false;
            logMessage("QM.testCompleted");
        }
    }

    ////// GUI selection changed - called from Swing event listening threads

    // @formatter:off
    final synchronized void updateTopLevel(String tabName)  {logMessage("QM.topLevelUpdate "  + tabName); if (!Objects.equals(topLevelTab, tabName))        {topLevelTab   = tabName; activatePath(currentPath());}}
    /**
     * Stores the sub-tab under its top-level key even while that tab is not shown, so returning to
     * it rebuilds the right path; only a change under the current top-level tab re-activates.
     */
    final synchronized void updateMidLevel(String key, String tab)  {logMessage("QM.midLevelUpdate "  + key+","+tab);
        if (!Objects.equals(midLevelSelections.get(key), tab)) {midLevelSelections.put(key, tab); if (Objects.equals(topLevelTab, key)) activatePath(currentPath()); }}
    /**
     * Acts only when the category equals the active path: it queues a deactivation and then an
     * activation of that same panel so the worker re-runs activate. It sets pendingActivation
     * without checking online, though runSafe takes it only while online. With no panel
     * registered, refresh stops.
     */
    final synchronized void updateCategoryIndex(String category) {logMessage("QM.categoryIndexUpdate " + category); {if (activePath.equals(category)) {
        QueriedPanelInterface qpi; if ((qpi = panels.get(activePath)) != null) {queDeactivation(qpi); if (activePanel != qpi) logMessage("QM.deactivating not the active panel?: " + activePanel);
            logMessage("QM.queingActivation of: " + qpi); activePath = category; activePanel = qpi; pendingActivation = qpi; notifyAll(); Thread.yield();}
        else {logMessage("QM.disabling refresh nothing visible (out of sync)"); refreshDelay = 0; activePanel = null; activePath = category;}}}}
    /**
     * The selection is always stored, but the path is re-activated only while "UE SIM" and its
     * "Stats" sub-tab are both selected, since only then does currentPath include it.
     */
    final synchronized void updateUeStats(String ueStats) {logMessage("QM.ueStatsChanged " + ueStats); if (!Objects.equals(ueStatsSelection, ueStats))
        {ueStatsSelection = ueStats; if (Objects.equals(TAB_UE_SIM, topLevelTab) && Objects.equals(TAB_STATS, midLevelSelections.get(TAB_UE_SIM))) activatePath(currentPath());}}
    // @formatter:on

    ////// Queries and displays data

    // Switches to the panel registered for the path, queuing deactivation of the previous one
    private synchronized void activatePath(String path)
    {
        logMessage("QM.activating " + path);
        if (path == null)
        {
            AppLogger.getInstance().log("QM.activate null path");
            return;
        }
        // Reselecting the current path does nothing, so a listener firing twice does not restart
        // the panel.
        if (path.equals(activePath))
        {
            AppLogger.getInstance().log("QM.activate no path change");
            return;
        }

        // Null when nothing is registered for the path; the else branch below then stops
        // refreshing.
        final QueriedPanelInterface qpi = panels.get(path);

            final QueriedPanelInterface previous;
            // Deactivation is queued only when the old panel differs from the new one, so two
            // paths sharing one panel switch without a deactivate, only a fresh activate.
            if ((previous = panels.get(activePath)) != null && !previous.equals(qpi))
            {
                queDeactivation(previous);
                if (previous == activePanel)
                {
                    activePanel = null; // this ensures that deactivate happens before activate
                } else if (activePanel != null)
                {
                    logMessage("QM.deactivating not the active panel?: " + activePanel);
                }
            }

        /////// at this point deactivation may have been queued and activePanel ready to be replaced

        activePath = path;
        activePanel = qpi;
        // E.g. a count of 4 becomes 5 here, and 6 when no panel is found, because the null branch
        // increments again.
        activationCount++;

        if (qpi != null)
        {
            // Offline, activePath and activePanel are still set but nothing is queued; testStarted
            // later calls simnovatorChange, which queues deactivate and activate for this prepared
            // panel.
            if (online)
                queActivation(qpi, path);
            else
                logMessage("QM.preppedActivation of: " + activationCount + " of: " + qpi);
        }
        else
        {
            activationCount++;
            logMessage("QM.disabling refresh nothing visible " + activationCount);
            // With no panel, a zero delay makes the worker's end-of-pass wait untimed.
            refreshDelay = 0;
        }
    }

    // used for simnovator change
    public synchronized void reactivate()
    {
        // Re-resolves the panel from activePath, then queues deactivate followed by activate of
        // that same panel; runSafe runs both in one pass, in that order.
        if (activePanel != null && online)
        {
            logMessage("QM.reactivating (simnovator change): " + activePath);
            activePanel = panels.get(activePath);
            activationCount++;
            if (activePanel == null)
            {
                logMessage("QM.disabling refresh nothing visible " + activationCount);
                refreshDelay = 0;
            }
            else
            {
                queDeactivation(activePanel);
                queActivation(activePanel,  activePath); // simnovator change
            }
        }
        else logMessage("QM.reactivate no-op, nothing active");
    }

    /**
     * Same steps as reactivate with a different log text; testStarted relies on it to start the
     * panel prepared while offline.
     */
    public synchronized void simnovatorChange()
    {
        if(activePanel != null && online)
        {
            logMessage("QM.reactivating (simnovator change): " + activePath);
            activePanel = panels.get(activePath);
            activationCount++;
            if(activePanel == null)
            {
                logMessage("QM.disabling refresh nothing visible " + activationCount);
                refreshDelay = 0;
            }
            else
            {
                queDeactivation(activePanel);
                queActivation(activePanel,  activePath); // simnovator change
            }
        }
        else logMessage("QM.simnovatorChange no-op, nothing active");
    }

    public void dispose()
    {
        // No notify is sent here; the flag is checked when the loop next returns to its top.
        running = false;
    }
    
    // --- this guarantees order of activation ---
    protected final void runSafe()
    {
        while (running)
        {
            QueriedPanelInterface deactivation = null;
            QueriedPanelInterface activation = null;
            QueriedPanelInterface refresh = null;
            final int count;

            // Decisions are made under the monitor, while the panel calls below run outside it so
            // Swing threads can queue new requests meanwhile.
            synchronized (this)
            {
                // Sleeps only when there is no activation or deactivation to run while online and
                // no refresh is due while testing.
                final boolean active = (pendingActivation != null || pendingDeactivation != null) && online;
                final boolean refreshNeeded = testing && activePanel != null;
                
                if (!active && !refreshNeeded)
                {
                    try
                    {
                        if(!online)
                        {
                            logMessage("QM.run.offlineWaitingForRequests");
                        }
                        else
                        {
                            logMessage("QM.run.waitingForRequests");
                        }
                        // Untimed; notifyAll from queDeactivation, queActivation or
                        // updateCategoryIndex ends it, and an interrupt is logged and the pass
                        // continues.
                        this.wait(); // wake on activation / deactivation
                        logMessage("QM.run.notifiedOfRequests");
                    }
                    catch(InterruptedException e)
                    {
                        logMessage("QM.run.interrupted");
                        AppLogger.getInstance().log("QM.runSafe.wait interrupted");
                    }
                }

                // Taken together with the requests so activate/refresh receive the count that
                // matched them; get() later shows whether a newer switch has happened since.
                count = activationCount;
                
                if (online || testing)
                {
                    if (pendingDeactivation != null)
                    {
                        deactivation = pendingDeactivation;
                        pendingDeactivation = null;
                    }
                    if (online && pendingActivation != null) // a new instruction shall not be run after the test is offline
                    {
                        activation = pendingActivation;
                        pendingActivation = null;
                    }
                    else if (testing && refreshDelay > 0)
                    {
                        refresh = panels.get(activePath); // should always be same
                    }
                }
            }
            
            try
            {
                // Deactivation always runs first, so the old panel stops before the new one
                // starts.
                if (deactivation != null)
                {
                    logMessage("QM.run.deactivating: " + deactivation);
                    deactivation.deactivate();
                }

                if (activation != null)
                {
                    logMessage("QM.run.activating: " + activation);
                    // Written outside the lock and read by the timed wait below; if activate
                    // throws, the previous delay stays.
                    refreshDelay = activation.activate(count);
                }
                else if (refresh != null)
                {
                    logMessage("QM.run.refreshing: " + refresh);
                    refresh.refresh(count);
                }
            }
            catch (Exception ecx)
            {
                // Any exception from a panel is logged and the loop goes on.
                logMessage("QM.run.exception: " + AppLogger.getStackTrace(ecx));
            }

            try
            {
                synchronized (this)
                {
                    // if there isn't already an activation or deactivation request pending...
                    if (pendingActivation == null && pendingDeactivation == null)
                    {
                        logMessage("QM.run.waitingRefresh: " + refreshDelay);
                        // E.g. a delay of 5 waits 5000 ms; the next pass then finds refreshNeeded
                        // true while testing and calls refresh, whereas a new request wakes the
                        // wait early.
                        this.wait(refreshDelay * 1000);   // 0 -- forever / wait
                    }
                    else logMessage("QM.run.pendingActivation, going around: " + pendingActivation);
                }
            }
            catch(InterruptedException e)
            {
                AppLogger.getInstance().log("QM.run.sleep interrupted");
            }
        }
    }
    
    // assumes sync
    private void queDeactivation(QueriedPanelInterface qpi)
    {
        // Every caller in this class is synchronized, as notifyAll throws
        // IllegalMonitorStateException without the monitor.
        logMessage("QM.queingDeactivation: " + qpi);
        pendingDeactivation = qpi;
        notifyAll();
    }
    private void queActivation(QueriedPanelInterface qpi, String newPath)
    {
        // Also needs the monitor; offline it changes nothing, so the caller's own activePath and
        // activePanel stand.
        logMessage("QM.queingActivation " + activationCount + " of: " + qpi);
        if (online)
        {
            activePath = newPath;
            activePanel = qpi;
            pendingActivation = qpi;
            notifyAll();
            Thread.yield();
        }
    }

    ///// Supplier method allowing caller to test for changes in the activation count

    @Override
    public synchronized Integer get()
    {
        return activationCount;
    }

    //// internal utility methods

    private String currentPath()
    {
        // E.g. "UE SIM" with sub-tab "Logs" gives "UE SIM|Logs"; a top tab with no recorded
        // sub-tab returns its title alone.
        String subPath;
        if ((subPath = midLevelSelections.get(topLevelTab)) == null) return topLevelTab;
        String path = topLevelTab + "|" + subPath;
        if (TAB_STATS.equals(subPath)) path += "|" + ueStatsSelection;
        return path;
    }
    
    private static void logMessage(String s)
    {
        ClientLog.log(s);
    }

    //////// Event listeners and support methods //////////////////

    public static String GetSelectedTab(JTabbedPane jtp)
    {
        try
        {
            // With no selection getSelectedIndex is -1 and getTitleAt throws, so "" is returned
            // instead.
            return jtp.getTitleAt(jtp.getSelectedIndex());
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * The constructor pushes the current selection so the manager is in sync before any change
     * event.
     */
    public class TopLevelChanges implements ChangeListener
    {
        private JTabbedPane tabs;
        private QueryManager owner = QueryManager.this;

        public TopLevelChanges(JTabbedPane tbs)
        {
            super();
            tabs = tbs;
            owner.updateTopLevel(GetSelectedTab(tabs));
        }

        /**
         * Skipped while the pane has no tabs, so an empty title is not reported as the top-level
         * tab.
         */
        @Override
        public void stateChanged(ChangeEvent e)
        {
            // might be called from initialization (during adding components)
            if(tabs.getTabCount() > 0) 	owner.updateTopLevel(GetSelectedTab(tabs));
        }
    }

    /**
     * One listener per top-level tab; its key must equal the title TopLevelChanges reports, or
     * updateMidLevel never re-activates.
     */
    public class MidLevelChanges implements ChangeListener
    {
        private String key;
        private JTabbedPane tabs;
        private QueryManager owner = QueryManager.this;

        public MidLevelChanges(String topName, JTabbedPane tbs)
        {
            super();
            key = topName;
            tabs = tbs;
            owner.updateMidLevel(key, GetSelectedTab(tabs));
        }

        @Override
        public void stateChanged(ChangeEvent e)
        {
            owner.updateMidLevel(key, GetSelectedTab(tabs));
        }
    }

    /**
     * The constructor pushes the current UE stats tab, as the other listeners do.
     */
    public class UeStatsChanges implements ChangeListener
    {
        private JTabbedPane tabs;
        private QueryManager owner = QueryManager.this;

        public UeStatsChanges(JTabbedPane tbs)
        {
            super();
            tabs = tbs;
            owner.updateUeStats(GetSelectedTab(tabs));
        }
        @Override
        public void stateChanged(ChangeEvent e)
        {
            owner.updateUeStats(GetSelectedTab(tabs));
        }
    }

    /** Records the index of a category and reactivates it when the index changed */
    public class CategoryIndexChanges implements Consumer<Integer>
    {
        private String categoryName;
        private QueryManager owner = QueryManager.this;

        public CategoryIndexChanges(String name)
        {
            super();
            categoryName = name;
            // The first put returns null, so this call always triggers updateCategoryIndex once
            // for the new category.
            accept(1); // update / inform
        }

        @Override
        public void accept(Integer index)
        {
            logMessage("QM.indexChange for: " + categoryName + " = " + index);
            // put returns the previous index, so a repeated index is ignored; e.g. 1 then 3
            // triggers an update, a second 3 does not.
            if (!Objects.equals(index, owner.categoryIndexes.put(categoryName, index))) owner.updateCategoryIndex(categoryName);
        }
    }
}
