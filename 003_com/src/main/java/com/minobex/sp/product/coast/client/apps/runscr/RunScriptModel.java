/*
 * Holds the editable state of one run-script session, built from a MasterSessionInfo. It keeps
 * three parallel per-server lists (servers, loopGroups of scripts, and portGroups of pre-resolved
 * ARP entries), a flat script list, and two table models: server/test-case rows and automation
 * steps. The constructor copies config values and baselines, then calls loadServers, rebuildTable
 * and populateSteps in that order. Edits such as moveServerToFront, replaceServer, moveScript and
 * removeScript first record each script's (server, slot) position with buildScriptIndexMap. They
 * then change the lists and remap criteria, favorites and chart measurements from the old
 * positions to the new ones. hasChanges compares the current state with the load-time baselines,
 * and registered listeners are told about script and step-row changes.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.TestCaseManager;
import com.minobex.sp.product.coast.client.criteria.ConditionTableModel;
import com.minobex.sp.product.coast.comm.criteria.Criterion;
import com.minobex.sp.product.coast.comm.csv.CsvCriterion;
import com.minobex.sp.product.coast.comm.meas.MeasurementId;
import com.minobex.sp.product.coast.comm.ueinfocriteria.UeInfoCriterion;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.EthCaptureConfigInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.HttpPostInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.IeValidationInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MTabFilter;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.PreResolvedArpInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ReportRequestInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScheduleInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.TestStep;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyReservationInfo;
import com.minobex.sp.product.coast.testcase.LauncherInterface;
import com.minobex.sp.product.coast.testcase.TcUeInfoItemsInfo;
import com.minobex.sp.product.coast.testcase.ValidationPortInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeSet;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Non-GUI data/state holder for a run script session.
 */
public final class RunScriptModel
{

    /**
     * Six step-table column titles. Their count sizes each row built by insertStep, and columns 0
     * to 5 hold the step number, item, command, predecessor, predecessor state and delay or loop
     * count, as read back by removeScript and getAutomationError.
     */
    private static final String[] STEP_HEADERS = new String[]
            {
                    "<html><center>Step<br>#</center></html>",
                    "<html><center>Function or Test Case<br> Name [Type]/ Instance</center></html>",
                    "<html><center>Test Case<br>Command</center></html>",
                    "<html><center>Predecessor Test Case<br> Name [Type]/ Instance</center></html>",
                    "<html><center>Predecessor<br>State</center></html>",
                    "<html><center>Delay (s) or<br># of Loops</center></html>"
            };
    /**
     * Column titles of the server table. Rows added by this class (rebuildTable, addScript) supply
     * values only for the first two columns: the TestDataFileRef and the script.
     */
    private static final String[] SERVER_HEADERS = new String[]
            {
                    "Test Server",
                    "Test Case [Type]/ Instance / Log ID",
                    "Progress",
                    "State"
            };


    /**
     * Column indexes into the step table. COL_ITEM (1) is also used as the script column of the
     * server table by moveScript, onRowRemoved and the row lookups.
     */
    public static int COL_STEP = 0;
    public static int COL_ITEM = 1;
    public static int COL_COMMAND = 2;
    public static int COL_PREDECESSOR = 3;
    public static int COL_PRED_STATE = 4;

    /**
     * Nine session state names, held in index order.
     */
    static final String[] STATE_NAMES = new String[]{"STATE_IDLE", "STATE_STARTING", "STATE_RUNNING", "STATE_PAUSING", "STATE_PAUSED", "STATE_RESUMING", "STATE_STOPPING", "STATE_ABORTING", "STATE_CONNECTING"};

    /**
     * Starts at 1 and is only read and written through getSelectedIndex and setSelectedIndex here.
     */
    int selectedIndex = 1;
    /**
     * Index i of servers, loopGroups and portGroups describes the same test server, so every
     * insert, remove or move must be applied to all three together. Entries can be null: addScript
     * appends a null slot before filling it, and indexOfServer and rebuildTable skip null slots.
     */
    private final ArrayList<TestDataFileRef> servers = new ArrayList<>();
    /**
     * Per-server ordered script lists. A script's (server index, list index) is the ts/tc pair
     * stored in MeasurementIds and criteria, and is shown in the " / tsI:tcK" suffix, so
     * reordering these lists changes what those pairs refer to.
     */
    private final ArrayList<ArrayList<ScriptInfo>> loopGroups = new ArrayList<>();
    /**
     * Flat script list that rebuildTable refills in server-table row order, so scripts.get(r) is
     * the script on server row r. removeScript depends on this when it removes a row by the
     * script's flat index.
     */
    private final ArrayList<ScriptInfo> scripts = new ArrayList<>();
    /**
     * Keyed by script object. The value is {old server, old slot, new server, new slot}:
     * buildScriptIndexMap fills both halves with the current position, and updateScriptIndices
     * rewrites the second half after a move.
     */
    private final Map<Object, Integer[]> scriptIndexMap = new HashMap<>();

    /**
     * Report filters taken from the config at construction; exposed through getPortMap.
     */
    private final Map<String, MTabFilter> portMap;
    boolean autoStartEnabled;
    boolean abortOnError;
    boolean captureEnabled;
    boolean csvEnabled;
    boolean pfEnabled;
    /**
     * Reservation list as returned by the config. replaceServer and moveScript remove entries from
     * it or retarget them in place, and rebuildTable rewrites each entry's server index and name.
     */
    final List<TsPhyReservationInfo> reservedPorts;
    /**
     * Per-server copies of the sessions' pre-resolved ARP lists, kept parallel to servers and
     * loopGroups.
     */
    final List<List<PreResolvedArpInfo>> portGroups = new ArrayList<>();

    boolean iterationsFixed;
    boolean durationFixed;
    boolean autoStopEnabled;
    boolean regexPorts;
    boolean showAdvanced;
    boolean showCapture;
    int abortSeconds;
    boolean showStats;
    boolean showLogs;

    /**
     * One requestedProcesses value per session, in session order; filled in the constructor.
     */
    final List<Integer> favoriteIndexes = new ArrayList<>();
    /**
     * Group process indexes copied from the config in the constructor.
     */
    final List<List<Integer>> favoriteGroups = new ArrayList<>();

    /**
     * Pass/fail criteria table. Its conditions refer to ts/tc positions, so each structural edit
     * calls applyIdMapping on it, and removeScript deletes rows that refer to the removed script.
     */
    final ConditionTableModel resultsModel;
    /**
     * Both statuses start as NA. getOverallPfStatus combines them, resetCriteriaStatus clears
     * them, and updateCriteriaStatus sets them before a run.
     */
    Criterion.Status pfStatus = Criterion.Status.NA;
    Criterion.Status csvStatus = Criterion.Status.NA;

    /**
     * Built from the config's global metadata set; hasChanges compares its name and id with
     * originalServer.
     */
    TestDataFileRef activeServer;
    /**
     * Loaded from the config's favorite parameters; hasChanges compares it with originalNames.
     */
    final List<String> testServerNames = new ArrayList<>();
    /**
     * Read by getIterations and getDurationSeconds. The three duration fields are read in the
     * order durationField, hoursField, minutesField.
     */
    final LongTextField iterationsField = new LongTextField(5, false);
    final LongTextField durationField = new LongTextField(7, false);
    final LongTextField hoursField = new LongTextField(2, false);
    final LongTextField minutesField = new LongTextField(2, false);
    /**
     * Abort and auto-stop controls, constructed here with their labels.
     */
    final JCheckBox abortCheckBox = new JCheckBox(" Abort After (s)");
    final LongTextField abortSecondsField = new LongTextField(7, false);
    final JCheckBox autoStopCheckBox = new JCheckBox("Auto-Stop");

    /**
     * Five measurement lists, loaded from config.getChart(0) to getChart(4). Their ts/tc pairs are
     * remapped by refreshResults and pruned by removeScript, and hasChanges compares them with
     * csvCriteriaGroupsCopy element by element.
     */
    @SuppressWarnings("unchecked")
    final List<MeasurementId>[] csvCriteriaGroups = new List[]{new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()};
    /**
     * Favorite measurement lists loaded from the config's first and second custom tables.
     * removeScript and refreshResults report changes to them through refreshListener and
     * refreshListener2.
     */
    final List<MeasurementId> favoriteMeasures = new ArrayList<>();
    final List<MeasurementId> favoriteMeasures2 = new ArrayList<>();
    /**
     * Not filled from the config here, so it starts equal to its empty copy and only counts as a
     * change once something is added.
     */
    final List<MeasurementId> favoriteServers = new ArrayList<>();

    // Copies of the loaded values, used to detect changes
    @SuppressWarnings("unchecked")
    final List<MeasurementId>[] csvCriteriaGroupsCopy = new List[]{new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()};
    final List<MeasurementId> favoriteMeasuresCopy = new ArrayList<>();
    final List<MeasurementId> favoriteMeasures2Copy = new ArrayList<>();
    final List<MeasurementId> favoriteServersCopy = new ArrayList<>();

    /**
     * Baselines fixed at construction for hasChanges: a separate TestDataFileRef built from
     * activeServer, and a copy of the starting name list.
     */
    final TestDataFileRef originalServer;
    final List<String> originalNames;

    // Session WLAN Capture Configuration
    final List<EthCaptureConfigInfo> captureInterfaces = new ArrayList<>();
    /**
     * Index of captureInterfaces by the key that EthCaptureConfigInfo builds from ts id and port
     * name. rebuildCaptureList reuses existing entries through it, and replaceServer rebuilds it
     * after changing ts ids.
     */
    final HashMap<String, EthCaptureConfigInfo> captureByKey = new HashMap<>();

    /**
     * Combo boxes built from MasterSessionInfo.TRAP_TYPES and TRAP_SEVERITIES. The constructor
     * selects the config's trap type object (when not null) and the trap severity index.
     */
    final JComboBox<IdNamePair> serverCombo = new JComboBox<>(MasterSessionInfo.TRAP_TYPES);
    final JComboBox portCombo = new JComboBox<>(MasterSessionInfo.TRAP_SEVERITIES);
    /**
     * Text field given a one-character class of letters, digits, dot and hyphen; the constructor
     * fills it with the config's SNMP trap category.
     */
    final JTextField portRegexField = new RegExTextField("[a-zA-Z0-9.\\-]");

    /**
     * Per-script baselines taken by setModified(false) and compared by hasChanges against each
     * script's current criteria, UE info items and CSV criteria.
     */
    private Map<ScriptInfo, List<UeInfoCriterion>> criteriaByScript = new HashMap<>();
    private Map<ScriptInfo, TcUeInfoItemsInfo> ueInfoByScript = new HashMap<>();
    private Map<ScriptInfo, List<CsvCriterion>> csvCriteriaByScript = new HashMap<>();
    /**
     * HTTP post settings taken from the config in the constructor.
     */
    final HttpPostInfo validationConfig;
    /**
     * Receivers of onScriptAdded, onScriptRemoved, onRowRemoved, onRowInserted, onRowSelected and
     * onModelChanged.
     */
    private final ArrayList<RunScriptListener> listeners = new ArrayList<>();
    /**
     * Optional callbacks. They get a "refresh" event when refreshResults remaps favoriteMeasures
     * or favoriteMeasures2, and a "delete" event whose id is the removed list index when
     * removeScript drops a favorite.
     */
    ActionListener refreshListener = null;
    ActionListener refreshListener2 = null;

    private MasterSessionInfo config = null;
    /**
     * Step rows come from AutomationStepTableModel. Server rows come from the read-only model
     * built in the constructor.
     */
    private TableUtil.GenericTableModel stepModel = null;
    private TableUtil.GenericTableModel serverModel = null;

    ScheduleInfo automationConfig = null;
    String captureText;
    boolean hasAutoStop = false;
    ReportRequestInfo options = new ReportRequestInfo();
    String defaultMode = "Manual";
    /**
     * Set by most edit methods and cleared only through setModified(false); hasChanges checks it
     * first.
     */
    boolean modified = false;

    // ================= Lifecycle =================

    RunScriptModel(MasterSessionInfo config)
    {
        // Order matters here. Fields and baselines are copied first; loadServers fills servers,
        // loopGroups, portGroups and scripts; the table models are created; rebuildTable then
        // needs serverModel and reservedPorts; populateSteps needs loopGroups to resolve step
        // positions; and setModified(false) runs last.
        this.config = config;

        // Setup members from config and other directly dependent members

        portMap = this.config.getReportFilters();
        reservedPorts = this.config.getPhyReservations();
        autoStartEnabled = config.reservePorts();
        abortOnError = config.reserveProcesses();
        captureEnabled = config.isTestSessionCaptures();
        csvEnabled = config.getEthIssuesAsLog();
        pfEnabled = config.getReliableControl();
        iterationsFixed = config.useIpv6RouteSolicitation();
        durationFixed = config.useGratuitousArp();
        autoStopEnabled = config.getDoNotDeleteFiles();
        regexPorts = config.isRemoteTest();
        showAdvanced = config.handleRecycledTs();
        showCapture = config.isTestSessionCaptures();
        abortSeconds = config.getAbortSeconds();
        // Cleared before filling, so favoriteIndexes ends with one entry per session and
        // favoriteGroups mirrors the config.
        favoriteIndexes.clear();
        favoriteGroups.clear();
        favoriteGroups.addAll(config.getGroupProcessIndexes());
        showStats = config.enforceMinProcesses();
        showLogs = config.useAbsoluteProcesses();

        // The raw double cast lets the sessions collection be iterated as ScenarioInfo.
        for (ScenarioInfo portSet : (Vector<ScenarioInfo>) (Vector) config.getSessions())
        {
            favoriteIndexes.add(portSet.requestedProcesses);
        }

        // The criteria are wrapped in a new Vector, so adding or removing rows in resultsModel
        // does not change the config's collection.
        resultsModel = new ConditionTableModel(new Vector<>(config.getCriteria()));
        portRegexField.setText(config.getSnmpTrapCategory());

        // The trap type selection is applied only when the config has one; otherwise the combo
        // keeps its default selection.
        IdNamePair server;
        if ((server = config.getSnmpTrapTypeObject()) != null)
        {
            serverCombo.setSelectedItem(server);
        }
        portCombo.setSelectedIndex(config.getSnmpTrapSeverity());
        // originalServer is a distinct object built from activeServer, so edits to activeServer
        // can be detected by hasChanges.
        activeServer = new TestDataFileRef(config.getGlobalMetaDataSet());
        originalServer = new TestDataFileRef(activeServer);
        testServerNames.addAll(config.getFavoriteParameters());
        originalNames = new ArrayList<>(testServerNames);

        // Entries are indexed by their key; if two interfaces share a key, the later one wins in
        // captureByKey.
        captureInterfaces.addAll(config.getPortCaptureInfo());
        for (EthCaptureConfigInfo wlanCap : captureInterfaces)
        {
            captureByKey.put(wlanCap.getTsPortIndexKey(), wlanCap);
        }

        // Each favorites and chart list is loaded twice, into the working list and into its copy,
        // so hasChanges reports no difference until the working list is edited.
        favoriteMeasures.addAll(config.getCustomTable1());
        favoriteMeasures2.addAll(config.getCustomTable2());
        for (int i = 0; i < csvCriteriaGroups.length; i++)
        {
            csvCriteriaGroups[i].addAll(config.getChart(i));
        }

        favoriteMeasuresCopy.addAll(config.getCustomTable1());
        favoriteMeasures2Copy.addAll(config.getCustomTable2());
        for (int i = 0; i < csvCriteriaGroupsCopy.length; i++)
        {
            csvCriteriaGroupsCopy[i].addAll(config.getChart(i));
        }

        // Must run before rebuildTable and populateSteps, which read the lists it fills.
        loadServers();

        automationConfig = config.getScheduleInfo();
        validationConfig = config.getHttpPostInfo();
        captureText = config.getVwJson();
        hasAutoStop = config.isRepeat();
        options = config.getReportInfo();

        // Both table models start with zero rows; rebuildTable and populateSteps fill them.
        stepModel = new AutomationStepTableModel(this, STEP_HEADERS, 0);
        // Anonymous subclass that makes every server-table cell read-only.
        serverModel = new TableUtil.GenericTableModel(SERVER_HEADERS, 0)
        {
            @Override
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };

        // Clears and refills scripts in table-row order, fixes suffixes and type positions, and
        // rewrites reservation server indexes.
        rebuildTable();
        // insertStep marks the model modified for every loaded step, which is why
        // setModified(false) follows.
        populateSteps();
        // Takes the per-script baselines and clears the flags left by populateSteps, so a freshly
        // loaded session reports no changes.
        setModified(false);
    }

    /**
     * Returns true at the first difference found. The order is: the modified flag, the criteria
     * table's own flag, the chart groups, the three favorites lists, the global server, the name
     * list, and finally each script's criteria against its setModified(false) baseline.
     */
    final boolean hasChanges()
    {
        if (modified)
        {
            return true;
        }
        if (resultsModel.isModified())
        {
            return true;
        }
        if (!Arrays.equals(csvCriteriaGroupsCopy, csvCriteriaGroups))
        {
            return true;
        }
        if (!favoriteMeasuresCopy.equals(favoriteMeasures))
        {
            return true;
        }
        if (!favoriteMeasures2Copy.equals(favoriteMeasures2))
        {
            return true;
        }
        if (!favoriteServersCopy.equals(favoriteServers))
        {
            return true;
        }

        // The global server counts as changed when either its name or its id differs from the
        // baseline.
        if ((!activeServer.getName().equals(originalServer.getName())) || (activeServer.getId() != originalServer.getId()))
        {
            return true;
        }
        if (!(originalNames.equals(testServerNames)))
        {
            return true;
        }
        // A script added after the last setModified(false) has no baseline entry, so the map
        // lookups return null for it.
        for (ScriptInfo script : scripts)
        {
            if (!script.getCriteria().equals(criteriaByScript.get(script)))
            {
                return true;
            }
            if (!script.getUeInfoItemsConfig().equals(ueInfoByScript.get(script)))
            {
                return true;
            }
            if (!script.getCsvCriteria().equals(csvCriteriaByScript.get(script)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets both modified flags. When clearing, it also re-snapshots every script's criteria, UE
     * info items and CSV criteria. The criteria snapshots are new lists holding the same criterion
     * objects, so adding, removing or reordering criteria is detected, while a change made inside
     * one criterion object appears on both sides of the comparison.
     */
    final void setModified(boolean modified)
    {
        this.modified = modified;
        resultsModel.setModified(modified);
        if (!modified)
        {
            criteriaByScript.clear();
            ueInfoByScript.clear();
            csvCriteriaByScript.clear();
            for (ScriptInfo script : scripts)
            {
                List<UeInfoCriterion> criteria = new ArrayList<>();
                criteria.addAll(script.getCriteria());
                criteriaByScript.put(script, criteria);
                ueInfoByScript.put(script, new TcUeInfoItemsInfo(script.getUeInfoItemsConfig()));
                List<CsvCriterion> csvCriteria = new ArrayList<>();
                csvCriteria.addAll(script.getCsvCriteria());
                csvCriteriaByScript.put(script, csvCriteria);
            }
        }
    }

    // ================= Getters =================

    final TableUtil.GenericTableModel getServerModel()
    {
        return serverModel;
    }

    final TableUtil.GenericTableModel getStepModel()
    {
        return stepModel;
    }

    final int getSelectedIndex()
    {
        return selectedIndex;
    }

    final void setSelectedIndex(int v)
    {
        this.selectedIndex = v;
    }

    final ArrayList<ScriptInfo> getScripts()
    {
        return scripts;
    }

    /**
     * Returns the step model's live data vector, so changes made through it affect the table
     * directly.
     */
    final Vector getStepDataVector()
    {
        return stepModel.getDataVector();
    }

    final ArrayList<ArrayList<ScriptInfo>> getLoopGroups()
    {
        return loopGroups;
    }

    final ArrayList<TestDataFileRef> getServers()
    {
        return servers;
    }

    /**
     * Accepts 1 to 99999. For a value out of range or not parseable, the exception's message is
     * shown in an error dialog and -1 is returned, so callers must treat -1 as invalid.
     */
    public final int getIterations()
    {
        try
        {
            return this.iterationsField.getGTEandLTE("Iterations", 1L, 99999L).intValue();
        } catch (Exception ex)
        {
            Dialogs.ShowErrorDialog(SSEJInternalFrame.GetSSEJInternalFrame(iterationsField), ex.getMessage());
            return -1;
        }
    }

    /**
     * Reads the three fields as hours, minutes and seconds, but only when the step table is empty.
     * With any step row present the result is 0. Example: 1, 30 and 15 give 1*3600 + 30*60 + 15 =
     * 5415. A read failure shows a dialog and returns -1.
     */
    public final int getDurationSeconds()
    {
        int h = 0, m = 0, s = 0;
        try
        {
            if (stepModel.getDataVector().size() == 0)
            {
                h = this.durationField.getLong().intValue();
                m = this.hoursField.getLong().intValue();
                s = this.minutesField.getLong().intValue();
            }

        } catch (Exception ex)
        {
            Dialogs.ShowErrorDialog(SSEJInternalFrame.GetSSEJInternalFrame(durationField), "Invalid Test Duration Entered");
            return -1;
        }
        return h * 3600 + m * 60 + s;
    }

    final MasterSessionInfo getConfig()
    {
        return config;
    }

    final Map<String, MTabFilter> getPortMap()
    {
        return portMap;
    }

    // ================= Cleanup =================

    public final void clearAll()
    {
        // Empties both tables, detaches each script's parameters, frame and measurements, and
        // clears the three main lists. config is then set to null, so getConfig returns null
        // afterwards.
        serverModel.setRowCount(0);
        stepModel.setRowCount(0);
        for (int i = 0; i < scripts.size(); i++)
        {
            ScheduleEntry script = (ScheduleEntry) scripts.get(i);
            if (script != null)
            {
                script.getP2Parameters().clear();
                script.frame = null;
                script.getMeasurements().clear();
            }
        }
        scripts.clear();
        loopGroups.clear();
        servers.clear();
        config = null;
    }

    // ================= Load =================

    private void loadServers()
    {
        // Builds one server, one port-group copy and one loop group per session. Each server name
        // comes from ConfigInfoCache by ts id and may be null. Every test case becomes a
        // ScheduleEntry; for example, session 1, test case 2 gets the suffix " / ts1:tc2".
        for (int i = 0; i < config.getSessions().size(); i++)
        {
            ScenarioInfo portSet = config.getSessions().elementAt(i);
            int tsId = portSet.getTsId();
            String tsName = ConfigInfoCache.getInstance().getNameById(tsId);
            TestDataFileRef server = new TestDataFileRef(tsId, tsName);
            servers.add(server);
            portGroups.add(new ArrayList(portSet.preResolvedArpList));
            ArrayList<ScriptInfo> newList = new ArrayList<>();
            loopGroups.add(newList);
            for (int j = 0; j < portSet.getTestCases().size(); j++)
            {
                ScheduleEntry currScript = new ScheduleEntry(portSet.getTestCases().get(j));
                // currScript is appended to scripts only afterwards, so this call renumbers only
                // the earlier scripts of its type. rebuildTable later renumbers all of them.
                assignTypeIndices(currScript);
                currScript.suffix = " / ts" + i + ":tc" + j;
                newList.add(currScript);
                scripts.add(currScript);
            }
        }
        // Points each reservation at the index and name of the server with the same ts id. When
        // the name is null, "Unknown ts" plus the reservation index is used. If several servers
        // share that id, the last one wins.
        if (reservedPorts != null)
        {
            for (int i = 0; i < reservedPorts.size(); i++)
            {
                TsPhyReservationInfo res = reservedPorts.get(i);
                for (int j = 0; j < servers.size(); j++)
                {
                    TestDataFileRef tsInfo = servers.get(j);
                    if (tsInfo.getId() == res.getTsId())
                    {
                        String name = tsInfo.getName();
                        if (name == null)
                        {
                            name = "Unknown ts" + i;
                        }
                        res.setTsInfo(j, res.getTsId(), name);
                    }
                }
            }
        }
    }

    // ================= Script/Server Maintenance functions =================

    final void buildScriptIndexMap()
    {
        // Records every script's current position as both old and new. Example: the second script
        // on server 0 maps to {0,1,0,1}. Must be called before the lists are changed, because the
        // old half is what criteria and measurements still refer to.
        scriptIndexMap.clear();
        int totalServers = loopGroups.size();
        for (int i = 0; i < totalServers; i++)
        {
            ArrayList<ScriptInfo> scrInfoList = loopGroups.get(i);
            int totalScripts = scrInfoList.size();
            for (int k = 0; k < totalScripts; k++)
            { // Save the server and script indexes to find mapping after they move
                ScriptInfo script = scrInfoList.get(k);
                Integer[] idMap = new Integer[4];
                idMap[0] = i;
                idMap[1] = k;
                idMap[2] = i;
                idMap[3] = k;
                scriptIndexMap.put(script, idMap);
            }
        }
    }

    /**
     * Writes each script's current position into slots 2 and 3 of its map entry and refreshes its
     * suffix. Example: after server 2 moves to the front, its script 1 has {2,1,0,1}. Every script
     * in loopGroups needs a map entry, so buildScriptIndexMap must have run since the script was
     * added.
     */
    private void updateScriptIndices()
    {
        int totalServers = loopGroups.size();
        for (int i = 0; i < totalServers; i++)
        {
            ArrayList<ScriptInfo> scrInfoList = loopGroups.get(i);
            int totalScripts = scrInfoList.size();
            for (int k = 0; k < totalScripts; k++)
            {
                Integer[] idMap = scriptIndexMap.get(scrInfoList.get(k));
                idMap[2] = i;
                idMap[3] = k;
                ScheduleEntry script = (ScheduleEntry) scrInfoList.get(k);
                script.suffix = " / ts" + i + ":tc" + k;
            }
        }
    }

    /**
     * Refreshes only the " / tsI:tcK" suffixes from current positions, without touching
     * scriptIndexMap.
     */
    private void updateScriptNames()
    {
        int totalServers = loopGroups.size();
        for (int i = 0; i < totalServers; i++)
        {
            ArrayList<ScriptInfo> scrInfoList = loopGroups.get(i);
            int totalScripts = scrInfoList.size();
            for (int k = 0; k < totalScripts; k++)
            {
                ScheduleEntry script = (ScheduleEntry) scrInfoList.get(k);
                script.suffix = " / ts" + i + ":tc" + k;
            }
        }
    }

    /**
     * Regenerates the server rows and the flat script list from loopGroups, skipping null server
     * slots. Each script gets one row holding (server, script) and is appended to scripts in the
     * same order, which keeps row r and scripts.get(r) in step. Suffixes and per-type positions
     * are refreshed along the way.
     */
    final void rebuildTable()
    {
        serverModel.getDataVector().clear();
        Object[] rowData = null;
        this.scripts.clear();
        for (int i = 0; i < this.loopGroups.size(); i++)
        {
            if (null == servers.get(i))
            {
                continue;
            }
            rowData = new Object[2];
            rowData[0] = servers.get(i);
            ArrayList<ScriptInfo> scrInfoList = loopGroups.get(i);
            for (int k = 0; k < scrInfoList.size(); k++)
            {
                rowData[1] = scrInfoList.get(k);
                serverModel.addRow(rowData);
                this.scripts.add(scrInfoList.get(k));

                ((ScheduleEntry) scrInfoList.get(k)).suffix = " / ts" + i + ":tc" + k;
                assignTypeIndices((ScheduleEntry) scrInfoList.get(k));
            }
        }
        // Update the TS names/IPs of the port reservations
        for (int i = 0; i < reservedPorts.size(); i++)
        {
            // Same reservation retargeting as loadServers, run against the current server order so
            // reservations follow moved or replaced servers.
            TsPhyReservationInfo res = reservedPorts.get(i);
            for (int j = 0; j < servers.size(); j++)
            {
                TestDataFileRef tsInfo = servers.get(j);
                if (tsInfo.getId() == res.getTsId())
                {
                    String name = tsInfo.getName();
                    if (name == null)
                    {
                        name = "Unknown ts" + i;
                    }
                    res.setTsInfo(j, res.getTsId(), name);
                }
            }
        }
    }

    // Returns PF and CSV Overall status
    final Criterion.Status getOverallPfStatus()
    {
        // Combines the criteria-table status with the per-script status through
        // Criterion.Status.and; both are NA after construction or resetCriteriaStatus.
        return pfStatus.and(csvStatus);
    }

    final void resetCriteriaStatus()
    {
        // Puts every status back to its idle value: the model-level ones to NA, each UE criterion
        // and script pfStatus to NA, and each CSV criterion and script csvStatus to NONE.
        pfStatus = Criterion.Status.NA;
        csvStatus = Criterion.Status.NA;
        for (ScriptInfo script : scripts)
        {
            for (UeInfoCriterion uci : (List<UeInfoCriterion>) (List) script.getCriteria())
            {
                uci.setStatus(UeInfoCriterion.Status.NA);
            }
            script.pfStatus = UeInfoCriterion.Status.NA;

            for (CsvCriterion csv : (List<CsvCriterion>) (List) script.getCsvCriteria())
            {
                csv.setStatus(CsvCriterion.Status.NONE);
            }
            script.csvStatus = CsvCriterion.Status.NONE;
        }
    }

    final void updateCriteriaStatus()
    {
        // pfStatus becomes PENDING only when the criteria table has rows. csvStatus becomes
        // PENDING as soon as any script has at least one UE info criterion.
        pfStatus = (resultsModel.getRowCount() > 0)
                ? Criterion.Status.PENDING
                : Criterion.Status.NA;
        csvStatus = Criterion.Status.NA;
        // Example: with two scripts, where only the first has a UE criterion and only the second
        // has a CSV criterion, the first gets pfStatus PENDING and csvStatus NONE, and the second
        // gets pfStatus NA and csvStatus ACTIVE.
        for (ScriptInfo script : scripts)
        {
            for (UeInfoCriterion uci : (List<UeInfoCriterion>) (List) script.getCriteria())
            {
                uci.setStatus(UeInfoCriterion.Status.PENDING);
                csvStatus = Criterion.Status.PENDING;
            }
            script.pfStatus = (script.getCriteria().size() > 0)
                    ? UeInfoCriterion.Status.PENDING
                    : UeInfoCriterion.Status.NA;
            for (CsvCriterion csv : (List<CsvCriterion>) (List) script.getCsvCriteria())
            {
                csv.setStatus(CsvCriterion.Status.ACTIVE);
            }
            script.csvStatus = (script.getCsvCriteria().size() > 0)
                    ? CsvCriterion.Status.ACTIVE
                    : CsvCriterion.Status.NONE;
        }
    }

    // ================= Favorites/Movement functions =================

    private void refreshResults(Collection<Integer[]> idMap)
    {
        // Remaps the ts/tc pair of every favorite and chart measurement through applyResult.
        // changed is not reset between the two favorites lists, so refreshListener fires only for
        // a change in favoriteMeasures, while refreshListener2 fires for a change in either list.
        // Chart-group changes fire no event.
        boolean changed = false;
        for (int i = 0; i < favoriteMeasures.size(); i++)
        {
            MeasurementId mk = favoriteMeasures.get(i);
            changed = applyResult(mk, idMap) || changed;
        } // end for all stats
        if (changed && refreshListener != null)
        {
            refreshListener.actionPerformed(new ActionEvent(this, -1, "refresh"));
        }

        for (int i = 0; i < favoriteMeasures2.size(); i++)
        {
            MeasurementId mk = favoriteMeasures2.get(i);
            changed = applyResult(mk, idMap) || changed;
        } // end for all stats

        if (changed && refreshListener2 != null)
        {
            refreshListener2.actionPerformed(new ActionEvent(this, -1, "refresh"));
        }

        for (int i = 0; i < csvCriteriaGroups.length; i++)
        {
            for (int j = 0; j < csvCriteriaGroups[i].size(); j++)
            {
                MeasurementId mk = csvCriteriaGroups[i].get(j);
                applyResult(mk, idMap);
            }
        }

    }

    private static boolean applyResult(MeasurementId mk, Collection<Integer[]> idMap)
    {
        // Measurements with a negative ts or tc are left unchanged. Otherwise the first map entry
        // whose old pair matches rewrites the pair; for example, entry {2,1,0,1} turns (2,1) into
        // (0,1). Unmoved scripts also have entries such as {0,0,0,0}, so any matching measurement
        // reports true even when its pair stays the same.
        boolean changed = false;
        if (mk.getTs() >= 0 && mk.getTc() >= 0)
        {
            for (Integer[] ids : idMap)
            {
                if (ids[0] == mk.getTs() && ids[1] == mk.getTc())
                {
                    mk.setTs(ids[2]);
                    mk.setTc(ids[3]);
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    } // end applyResult

    /**
     * For an index of 0 or out of range, nothing is reordered, but the map is still built and the
     * table rebuilt. Example: servers [A,B,C] with index 2 become [C,A,B]. C's first script maps
     * from {2,0} to {0,0} and A's scripts from {0,k} to {1,k}.
     */
    final void moveServerToFront(int index)
    {
        buildScriptIndexMap();
        if (index > 0 && index < servers.size())
        {
            // The same index is removed from and reinserted into all three parallel lists so they
            // stay aligned.
            TestDataFileRef tsRef = servers.remove(index);
            List<PreResolvedArpInfo> phyRanges = portGroups.remove(index);
            ArrayList<ScriptInfo> scrList = loopGroups.remove(index);
            servers.add(0, tsRef);
            portGroups.add(0, phyRanges);
            loopGroups.add(0, scrList);
            updateScriptIndices();
            Collection<Integer[]> idMap = scriptIndexMap.values();
            resultsModel.applyIdMapping(idMap);
            resultsModel.fireTableDataChanged();
            refreshResults(idMap);
        }
        // Runs on both paths so the server rows, suffixes and reservation indexes match the
        // current list order.
        rebuildTable();
    }

    final void refreshTables()
    {
        // Uses the map as it already stands, so the caller must have run buildScriptIndexMap
        // before changing loopGroups or servers.
        updateScriptIndices();
        Collection<Integer[]> idMap = scriptIndexMap.values();
        resultsModel.applyIdMapping(idMap);
        resultsModel.fireTableDataChanged();
        refreshResults(idMap);
        rebuildTable();
    }

    // Updates config and any dependent data (ie criterion)
    public final void replaceServer(TestDataFileRef from, TestDataFileRef to)
    {
        // Acts on the first server whose id equals from's. If to is not yet a server, that slot is
        // replaced in place and its rows retargeted. Otherwise from's scripts are appended to to's
        // group and from's slot is dropped. Example: servers [A,B,C], replacing A with C gives
        // [B,C], with A's scripts after C's own.
        buildScriptIndexMap();
        modified = true;
        int index = -1; // Find the server with the from ID and change it to the to server
        for (int i = 0; i < servers.size(); i++)
        {
            TestDataFileRef server = servers.get(i);
            if (server.getId() == from.getId())
            {
                index = i;
                int newIndex = indexOfServer(to);
                // indexOfServer matches by id, so a to server already present under another object
                // still counts as existing.
                if (newIndex == -1)
                { // This is a new server, change only the server entry
                    int oldSize = loopGroups.get(i).size();
                    newIndex = i;
                    servers.set(i, to);
                    for (int k = 0; k < serverModel.getRowCount(); k++)
                    {
                        TestDataFileRef server2 = (TestDataFileRef) TableUtil.GetValueAt(serverModel, k, 0);
                        if (server2.getId() == from.getId())
                        {
                            serverModel.setValueAt(to, k, 0);
                        }
                    }
                } else
                { // Replace all with matching id
                    // Transfer the loop groups entry and delete the left over server entry
                    ArrayList<ScriptInfo> scrList = loopGroups.get(i);
                    ArrayList<ScriptInfo> scrList2 = loopGroups.get(newIndex);
                    scrList2.addAll(scrList);
                    int oldSize = scrList2.size();
                    for (int k = 0; k < serverModel.getRowCount(); k++)
                    {
                        TestDataFileRef server2 = (TestDataFileRef) TableUtil.GetValueAt(serverModel, k, 0);
                        if (server2.getId() == from.getId())
                        {
                            serverModel.setValueAt(to, k, 0);
                        }
                    }
                    // Removing slot i shifts every later server down by one. Since newIndex may be
                    // greater than i, it can point one slot too far after this line; it is moved
                    // back one after the index remapping below.
                    servers.remove(i);
                    loopGroups.remove(i);
                    portGroups.remove(i);
                }
                // In the in-place case index equals newIndex and no positions change, so the
                // remapping is skipped.
                if (index != newIndex)
                {
                    updateScriptIndices();
                    Collection<Integer[]> idMap = scriptIndexMap.values();
                    resultsModel.applyIdMapping(idMap);
                    resultsModel.fireTableDataChanged();
                    refreshResults(idMap);
                }
                if (newIndex > i)
                {
                    newIndex--;
                }
                // Port Reservation update on TS Server change
                if (reservedPorts != null)
                {
                    // Only the first reservation held by from's server is handled. If a
                    // reservation for to already exists, the user chooses: Yes drops to's
                    // reservation and retargets from's to the new server, while No or a dismissed
                    // dialog keeps from's. In that second case, from's reservation is removed only
                    // when ConfigInfoCache has no name for its ts id.
                    for (int j = 0; j < reservedPorts.size(); j++)
                    {
                        TsPhyReservationInfo res = reservedPorts.get(j);
                        if (res.getTsId() == from.getId())  // Original server
                        {
                            boolean removeOriginal = false;
                            for (TsPhyReservationInfo target : reservedPorts)
                            {
                                if (target.getTsId() == to.getId()) // New Server has ports reserved
                                {
                                    Boolean removeNew = Dialogs.ShowYesNo("Do you want to overwrite the target TS's reserved ports\n"
                                                                                  + "configuration?  Choose Yes to overwrite target TS\n"
                                                                                  + "port configuration with configuration from original TS",
                                            "Replace Existing TS Port Reservation?");
                                    if (removeNew != null && removeNew)
                                    {
                                        reservedPorts.remove(target);  // Removes only the reservation of that server
                                    } else
                                    {
                                        removeOriginal = true;
                                    }
                                    break;
                                }
                            }
                            if (removeOriginal)
                            { // Remove original port configuration if serverId not available
                                String newName = ConfigInfoCache.getInstance().getNameById(res.getTsId());
                                if (newName == null)
                                {
                                    reservedPorts.remove(j);  // Removes only the original server
                                }
                            } else
                            { // Replace to with from
                                // Reached when to had no reservation or the user chose Yes.
                                // newIndex has already been adjusted for the removed slot.
                                res.setTsInfo(newIndex, to.getId(), to.getName());    // index of the new server
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }

        // Also update the capture interfaces with the new server
        int count = 0;
        // Capture interfaces of from's server are moved to to's id. The key index is rebuilt
        // because its keys include the ts id.
        for (EthCaptureConfigInfo i : captureInterfaces)
        {
            if (i.tsId == from.getId())
            {
                i.tsId = to.getId();
                count++;
            }
        }
        if (count > 0)
        {
            captureByKey.clear();
            for (EthCaptureConfigInfo i : captureInterfaces)
            {
                captureByKey.put(i.getTsPortIndexKey(), i);
            }
        }
        // Suffixes are refreshed even when no server matched from.
        updateScriptNames();
    }  // end replaceServer

    /**
     * Removes the script from from's group, dropping that server slot when the group becomes
     * empty, and then adds it to to's group. If to is new, it takes the freed slot (when from's
     * group emptied) or is appended at the end. removeOld controls reservations: null skips them,
     * false keeps the original, and true asks the user.
     */
    final void moveScript(TestDataFileRef from, TestDataFileRef to, ScheduleEntry script, Boolean removeOld)
    {
        buildScriptIndexMap();
        modified = true;
        int index = -1;  // Server Index where script was at 
        for (int i = 0; i < servers.size(); i++)    // Find server
        {
            TestDataFileRef server = servers.get(i);
            if (server.getId() == from.getId())
            {
                index = i;
                ArrayList<ScriptInfo> oldList = loopGroups.get(i);
                List<PreResolvedArpInfo> oldPorts = portGroups.get(i);
                // The old slot index is kept so a move within the same position can skip
                // remapping.
                int scrInx = oldList.indexOf(script);
                oldList.remove(script);
                if (oldList.size() == 0)
                {
                    loopGroups.remove(oldList);
                    servers.remove(i);
                    portGroups.remove(i);
                }
                // Every server row showing this script is pointed at the destination server.
                for (int j = 0; j < serverModel.getRowCount(); j++)   // Move it
                {
                    ScheduleEntry script2 = (ScheduleEntry) TableUtil.GetValueAt(serverModel, j, COL_ITEM);
                    if (script2.equals(script))
                    {
                        serverModel.setValueAt(to, j, 0);
                    }
                }

                int newIndex = indexOfServer(to);
                ArrayList<ScriptInfo> newList;
                if (newIndex == -1)
                { // This is a new server and loop group
                    // Taking the freed index keeps every other server's index unchanged. When
                    // appending instead, the new slot gets from's port list object, so both
                    // servers share it.
                    if (oldList.size() == 0)
                    {
                        newIndex = i;
                        servers.add(i, to); // should put it in the right spot
                        portGroups.add(i, oldPorts);
                        newList = new ArrayList<>();
                        newList.add(script);
                        loopGroups.add(i, newList);
                    } else
                    {
                        servers.add(to);
                        portGroups.add(oldPorts);
                        newList = new ArrayList<>();
                        newList.add(script);
                        loopGroups.add(newList);
                        newIndex = servers.size() - 1; // should put it in the end
                    }
                } else
                { // Existing server, append to its loop group
                    newList = loopGroups.get(indexOfServer(to));
                    newList.add(script);
                }
                // addScript later raises width 2 to 4 for already-placed scripts.
                script.width = 2;
                int newInx = newList.indexOf(script);
                // Remapping runs only when the script's server index or slot actually changed.
                if (index != newIndex || scrInx != newInx)
                {
                    updateScriptIndices();
                    Collection<Integer[]> idMap = scriptIndexMap.values();
                    resultsModel.applyIdMapping(idMap);
                    resultsModel.fireTableDataChanged();
                    refreshResults(idMap);
                }
                // Port Reservation update on TS Server change
                if (reservedPorts != null && removeOld != null)
                {
                    // With removeOld false, an existing reservation on to is kept and from's
                    // reservation is removed only when its ts id has no cached name. With true,
                    // the same Yes/No choice as in replaceServer applies.
                    TsPhyReservationInfo res;
                    for (int j = 0; j < reservedPorts.size(); j++)
                    {
                        res = reservedPorts.get(j);
                        if (res.getTsId() == from.getId())  // Original server
                        {
                            boolean removeOriginal = false;
                            for (TsPhyReservationInfo target : reservedPorts)
                            {
                                if (target.getTsId() == to.getId()) // New Server has ports reserved
                                {
                                    if (!removeOld)
                                    {
                                        removeOriginal = true;
                                    } else
                                    {
                                        Boolean removeNew = Dialogs.ShowYesNo("Do you want to overwrite the target TS's reserved "
                                                                                      + "ports\nconfiguration?  Choose Yes to overwrite target TS\n"
                                                                                      + "port configuration with configuration from original TS",
                                                "Replace Existing TS Port Reservation?");
                                        if (removeNew != null && removeNew)
                                        {
                                            reservedPorts.remove(target);  // Removes only the reservation of that server
                                        } else
                                        {
                                            removeOriginal = true;
                                        }
                                    }
                                    break;
                                }
                            }
                            if (removeOriginal)
                            { // Remove original port configuration if serverId not available
                                String newName = ConfigInfoCache.getInstance().getNameById(res.getTsId());
                                if (newName == null)
                                {
                                    reservedPorts.remove(j);  // Removes only the original server
                                }
                            } else
                            { // Replace to with from
                                res.setTsInfo(newIndex, to.getId(), to.getName());
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }

        // Suffixes are refreshed for all scripts, since removing the script or a server slot
        // shifts later positions.
        updateScriptNames();
    }

    /**
     * Regenerates captureInterfaces from the servers' current interfaces. Existing configs are
     * reused by key through captureByKey, which is not cleared, so settings survive for interfaces
     * that reappear. New interfaces get fresh configs. Each config's server index, id, name, port,
     * sniffer flag and IE validation are then refreshed.
     */
    final void rebuildCaptureList()
    {
        captureInterfaces.clear();
        ArrayList<TestDataFileRef> ts = new ArrayList<>();
        ArrayList<List<String>> tsPorts = new ArrayList<>();
        ArrayList<List<String>> tsWlans = new ArrayList<>();

        collectInterfaces(ts, tsPorts, tsWlans);

        // Collect IEV ports data
        HashMap<Integer, List<ValidationPortInfo>> tsVPorts = new HashMap<>();
        // Validation ports are grouped by ts id, across all scripts on a server.
        collectValidationPorts(ts, tsVPorts);

        // ts and tsPorts are filled from servers and loopGroups. If their lengths differ, the
        // rebuild stops with captureInterfaces left empty.
        if (ts.size() != tsPorts.size())
        {
            ClientLog.log("MSM.refreshPortCaptureInterfaces, incomplete, invalid argument lengths");
            return;
        }

        // Skip loopback, internal and empty interface names
        for (int i = 0; i < ts.size(); i++)
        {
            for (String iface : tsPorts.get(i))
            {
                // Names starting with "lo" or "__", and empty names, get no capture entry.
                if (iface.startsWith("lo") || iface.startsWith("__") || iface.length() == 0)
                {
                    continue;
                }
                String key = EthCaptureConfigInfo.GetTsPortIndexKey(ts.get(i).getId(), iface);
                EthCaptureConfigInfo wsc = captureByKey.get(key);
                if (wsc == null)
                {   // Create untracked interfaces
                    wsc = new EthCaptureConfigInfo(iface);
                }
                wsc.tsIndex = i;
                wsc.tsId = ts.get(i).getId();
                wsc.tsName = ts.get(i).getName();
                wsc.port = iface;
                // True when the interface is an associated WLAN that no script on this server uses
                // directly, as computed by collectInterfaces.
                wsc.wifiSnifferMode = tsWlans.get(i).contains(iface);

                int tsId = wsc.tsId;
                String ethName = wsc.port;
                // All validation-port entries of this server with the same eth port are folded
                // into the first one by appending their protocol lists to its list. A server with
                // no entries yields an empty Optional.
                Optional<ValidationPortInfo> ieConfig = tsVPorts.containsKey(tsId)
                                                        ? tsVPorts.get(tsId).stream().filter(vpi -> ethName.equals(vpi.ethPort.get())).reduce((vpi1, vpi2) ->
                        {
                            List<String> protocols = vpi1.ieProtocols.get();
                            protocols.addAll(vpi2.ieProtocols.get());
                            return vpi1;
                        })
                                                        : Optional.ofNullable(null);

                if (ieConfig.isPresent())
                {
                    ValidationPortInfo vpi = ieConfig.get();
                    if (Objects.isNull(wsc.ieValidation))
                    {
                        wsc.ieValidation = new IeValidationInfo();
                    } else
                    {
                        List<String> vpiProtocols = vpi.ieProtocols.get();
                        wsc.ieValidation.ieComplianceProtocols = (ArrayList<String>) wsc.ieValidation.ieComplianceProtocols.stream().filter(p -> vpiProtocols.contains(p)).collect(Collectors.toList());
                    }
                    // The validation info points at the merged port definition and gets a fresh
                    // copy of its protocol list.
                    wsc.ieValidation.portDef = vpi;
                    List<String> vpiProtocols = vpi.ieProtocols.get();
                    wsc.ieValidation.ieComplianceProtocols = new ArrayList<>(vpiProtocols);
                    // sbiCompliance is true if any protocol of the port is a 5G one (IeValidationInfo.Is5GProtocol).
                    wsc.ieValidation.sbiCompliance = vpiProtocols.stream().filter(IeValidationInfo::Is5GProtocol).findAny().isPresent();
                } else
                {

                    // An interface with no validation port on its server loses any earlier IE
                    // validation settings.
                    if (!Objects.isNull(wsc.ieValidation))
                    {
                        wsc.ieValidation = null;
                    }
                }

                captureInterfaces.add(wsc);
                // Stored again under its current key, so new interfaces become reusable on the
                // next rebuild.
                captureByKey.put(wsc.getTsPortIndexKey(), wsc);
            }
        }

    }

    /**
     * Asks each script's launcher for its validation ports, using the script's P2 parameters, and
     * appends them under the ts id of the script's server. A script without a launcher gets one
     * loaded through TestCaseManager first. Any Throwable is logged and only that script is
     * skipped.
     */
    private void collectValidationPorts(ArrayList<TestDataFileRef> ts, HashMap<Integer, List<ValidationPortInfo>> tsVPorts)
    {
        for (int i = 0; i < this.loopGroups.size(); i++)
        {
            List<ScriptInfo> scrInfoList = loopGroups.get(i);
            for (ScriptInfo script : scrInfoList)
            {
                List<ValidationPortInfo> list = new ArrayList<ValidationPortInfo>();
                try
                {
                    if (script.getLauncher() == null)
                    {
                        // Create it
                        LauncherInterface li = TestCaseManager.getInstance().loadTestCase(null, script);
                        if (li != null)
                        {
                            script.setLauncher(li);
                        }
                    }
                    Map<String, Object> map = script.getP2Parameters();
                    String err = script.getLauncher().getValidatePortInfo(map, list);
                    // A returned error string skips the script. It is logged unless it ends with
                    // "Not Enabled".
                    if (!Objects.isNull(err))
                    {
                        if (!err.endsWith("Not Enabled")) // If not enabled do not log it
                        {
                            ClientLog.log("MSM." + err);
                        }
                        continue;
                    }
                    // Relies on ts index i and loopGroups index i naming the same server, which
                    // collectInterfaces guarantees by copying servers.
                    Integer tsId = ts.get(i).getId();
                    if (Objects.isNull(tsId) || list.size() == 0)
                    {
                        continue;
                    }

                    // The first list found for a server is stored as is, and later lists are
                    // appended to it.
                    if (tsVPorts.containsKey(tsId))
                    {
                        List<ValidationPortInfo> vpInfoList = tsVPorts.get(tsId);
                        vpInfoList.addAll(list);
                    } else
                    {
                        tsVPorts.put(tsId, list);
                    }
                } catch (Throwable ex)
                {
                    ClientLog.log("MSM.IEV Not Supported on: " + script.getName());
                    AppLogger.getInstance().error(AppLogger.stackTrace(ex));
                }
            }
        }
    }

    /**
     * Produces, per server in loopGroups order, a sorted set of all interfaces used by its scripts
     * (ETHs, WWANs, WLANs plus associated WLANs) and the subset of associated WLANs that no script
     * uses directly. Example: script 1 uses eth1 with associated wlan0 and wlan1, and script 2
     * uses wlan1. The ports are [eth1, wlan0, wlan1] and the WLANs are [wlan0].
     */
    private void collectInterfaces(ArrayList<TestDataFileRef> ts, ArrayList<List<String>> tsPorts, ArrayList<List<String>> tsWlans)
    {

        // ts becomes a copy of servers, so its index i lines up with the i-th loop group below.
        ts.addAll(this.servers);
        // Query scripts ports
        for (ArrayList<ScriptInfo> scrInfoList : loopGroups)
        {
            TreeSet<String> available = new TreeSet<>();
            TreeSet<String> ifaces = new TreeSet<>();
            // Get all ETHs used by all test cases on this Test Server
            ScriptInfo scr;
            for (Iterator<ScriptInfo> it = scrInfoList.iterator(); it.hasNext(); )
            {
                scr = it.next();
                ifaces.addAll(scr.getUsedEths(false));
                ifaces.addAll(scr.getUsedWwans());
                ifaces.addAll(scr.getUsedWlans(false));
                // An associated WLAN is kept as a candidate only if no interface seen so far uses
                // it; later scripts can still claim it.
                String[] aifaces = scr.getAssociatedWlans();
                for (int j = 0; j < aifaces.length; j++)
                {
                    if (!ifaces.contains(aifaces[j]))
                    {
                        available.add(aifaces[j]);
                    }
                }
            }
            // Ports or WLANs could be used
            for (Iterator<String> it = available.iterator(); it.hasNext(); )
            {
                // Second pass: candidates that a later script used directly are dropped, and the
                // rest are added to the full interface set.
                String item = it.next();
                if (ifaces.contains(item))
                {
                    it.remove();
                } else
                {
                    ifaces.add(item);
                }
            }
            tsWlans.add(new ArrayList(available));
            tsPorts.add(new ArrayList(ifaces));
        }
    }

    /**
     * Returns the first null slot in the server's script list. Otherwise it appends a null and
     * returns the old size. Example: [s0, null, s2] gives 1, and [s0, s1] grows to three entries
     * and gives 2. The caller must fill the slot.
     */
    private int findFreeSlot(int serverIndex)
    { // Find a hole in the list for a new script
        ArrayList<ScriptInfo> scripts = loopGroups.get(serverIndex);
        int j;
        for (j = 0; j < scripts.size(); j++)    // Make the script list reuse deleted slots
        {
            if (null == scripts.get(j))
            {
                return j;
            }
        }
        scripts.add(null);
        return j;
    }

    // ================= Script modification =================

    final void addScript(boolean userchange, ScheduleEntry script, TsInfo server)
    {
        // Only user-driven additions set the modified flag; programmatic ones leave it alone.
        if (userchange)
        {
            modified = true;
        }
        // A position of -1 marks a script not yet placed. Any other value only adjusts width and
        // adds nothing.
        if (script.position == -1)
        { // New script, not yet placed on a server
            int serverIndex;
            TestDataFileRef tdfRef = new TestDataFileRef(server.getId(), server.getName());
            String type = script.getType();
            int scrCount = 0;
            // The new script's position is the number of scripts of its type already present; for
            // example, two of its type existing gives 2.
            for (int i = 0; i < this.scripts.size(); i++)
            {
                ScriptInfo sInfo = this.scripts.get(i);
                if (sInfo.getType().equals(type))
                {
                    scrCount++;
                }
            }
            script.position = scrCount;
            // A server not yet present takes the first null server slot. If there is none, empty
            // slots are appended to servers, portGroups and loopGroups together.
            if (-1 == (serverIndex = indexOfServer(tdfRef)))
            {
                for (serverIndex = 0; serverIndex < servers.size(); serverIndex++)
                {
                    if (null == servers.get(serverIndex))
                    { // Server list has slots
                        break;
                    }
                }
                if (serverIndex == servers.size())
                {
                    servers.add(null);
                    portGroups.add(new ArrayList());
                    loopGroups.add(new ArrayList());
                }
                servers.set(serverIndex, tdfRef);
            }
            if (script.getCode() == -1)
            {
                script.width = 3;
            }
            Object[] rowData =
            {
                    tdfRef, script
            };
            // The row is added before the script is placed, and the script is appended to scripts,
            // so its flat index is scripts.size() - 1, as sent to listeners.
            serverModel.addRow(rowData); // Add
            int tcIndex = findFreeSlot(serverIndex);
            ArrayList<ScriptInfo> tcInfoList = loopGroups.get(serverIndex);
            tcInfoList.set(tcIndex, script);
            this.scripts.add(script);
            updateScriptNames();
            notifyListeners(1, script, tdfRef, serverIndex, this.scripts.size() - 1);
        } else
        {
            if (script.getCode() == -1)
            {
                script.width = 3;
            } else if (script.width == 2)
            {
                script.width = 4;
            }
        }
    }

    /**
     * Builds the map first so criteria and measurements can still be matched against the old
     * positions. It removes the script and its server row, clears step cells and criteria that
     * point at it, drops favorites and chart measurements with its old pair, then remaps
     * everything else.
     */
    final void removeScript(ScheduleEntry script)
    {
        buildScriptIndexMap(); // Save current server and script id indexes for criteria

        modified = true;

        int serverIndex = indexOfScriptGroup(script);
        int scriptindex = indexOfScriptInGroup(script);
        // Read before the group is removed, because removing the server slot shifts later servers
        // down.
        TestDataFileRef tdfRef = servers.get(serverIndex);

        ArrayList<ScriptInfo> scrInfoList = loopGroups.get(serverIndex);
        scrInfoList.remove(script);
        if (scrInfoList.size() == 0)
        {
            servers.remove(serverIndex);
            loopGroups.remove(serverIndex);
            portGroups.remove(serverIndex);
        }
        // Works only while row r holds scripts.get(r), as rebuildTable and addScript keep it.
        serverModel.removeRow(scripts.indexOf(script));
        int scriptIndex = scripts.indexOf(script);
        scripts.remove(script);
        // Renumbers the remaining scripts of the removed script's type. Example: removing the
        // middle one of three same-type scripts leaves positions 0 and 1.
        assignTypeIndices(script);   // Renumber

        updateScriptIndices();

        // Remove references
        for (int i = stepModel.getRowCount() - 1; i >= 0; i--)
        {
            // Rows are scanned from the end so removeRow does not shift rows still to be visited.
            // Item and predecessor cells pointing at the script are blanked along with their
            // command and state cells.
            if (stepModel.getValueAt(i, 1).equals(script))
            {
                stepModel.setValueAt("", i, 1);
                stepModel.setValueAt("", i, 2);
            }
            if (stepModel.getValueAt(i, 3).equals(script))
            {
                stepModel.setValueAt("", i, 3);
                stepModel.setValueAt("", i, 4);
            }
            // If the row is only used for formatting and not empty anymore remove it.
            if ((!((stepModel.getValueAt(i, 3)) instanceof ScheduleEntry)) && (!((stepModel.getValueAt(i, 1)) instanceof ScheduleEntry)))
            {
                // A row left with no script in either column is removed only if its item is not
                // ACTIONS[3] or ACTIONS[2] (compared by reference), its command is empty, and its
                // delay is empty or "0".
                if (stepModel.getValueAt(i, 1) != TestStep.ACTIONS[3] && stepModel.getValueAt(i, 1) != TestStep.ACTIONS[2])
                {
                    if (stepModel.getValueAt(i, 2).toString().length() == 0 && (stepModel.getValueAt(i, 5).toString().length() == 0 || stepModel.getValueAt(i, 5).toString().equals("0")))
                    {
                        stepModel.removeRow(i);
                    }
                }
            }
        }
        // Step numbers are rewritten because rows may have been removed.
        renumberSteps();
        // Update Criteria indexes
        for (int i = resultsModel.getRowCount() - 1; i >= 0; i--)
        {
            // Matching uses the removed script's old pair and happens before applyIdMapping. The
            // removed script still has its unchanged {s,k,s,k} map entry, which would otherwise
            // leave the criterion on that old pair.
            Criterion crit = resultsModel.findCondition(i);
            if (crit.getCondition().referencesTestCase(serverIndex, scriptindex))
            {
                resultsModel.removeRow(i);
            }
        }
        // Every remaining criterion is remapped from old to new positions.
        Collection<Integer[]> idMap = scriptIndexMap.values();
        resultsModel.applyIdMapping(idMap);
        resultsModel.fireTableDataChanged();

        // Update favorites 
        for (int i = favoriteMeasures.size() - 1; i >= 0; i--)
        {
            MeasurementId mk = favoriteMeasures.get(i);
            // Favorites still holding the removed pair are deleted before refreshResults runs, for
            // the same reason as the criteria. Each deletion sends "delete" with the removed
            // index.
            if (mk.getTs() == serverIndex && mk.getTc() == scriptindex)
            {
                favoriteMeasures.remove(i);
                if (refreshListener != null)
                {
                    refreshListener.actionPerformed(new ActionEvent(this, i, "delete"));
                }
            }
        }

        for (int i = favoriteMeasures2.size() - 1; i >= 0; i--)
        {
            MeasurementId mk = favoriteMeasures2.get(i);
            if (mk.getTs() == serverIndex && mk.getTc() == scriptindex)
            {
                favoriteMeasures2.remove(i);
                if (refreshListener2 != null)
                {
                    refreshListener2.actionPerformed(new ActionEvent(this, i, "delete"));
                }
            }
        }

        // Chart measurements with the removed pair are dropped without any notification.
        for (int i = 0; i < csvCriteriaGroups.length; i++)
        {
            for (int j = csvCriteriaGroups[i].size() - 1; j >= 0; j--)
            {
                MeasurementId mk2 = csvCriteriaGroups[i].get(j);
                if (mk2.getTs() == serverIndex && mk2.getTc() == scriptindex)
                {
                    csvCriteriaGroups[i].remove(j);
                }
            }
        }
        refreshResults(idMap);
        // Listeners get the script's flat index from before it was removed.
        notifyListeners(2, script, tdfRef, serverIndex, scriptIndex);
    }

    /**
     * Only marks the model modified and tells listeners the flat index of the script on the given
     * server row; the lists themselves are not changed here.
     */
    final void onRowRemoved(int row)
    {
        modified = true;
        ScheduleEntry script = (ScheduleEntry) TableUtil.GetValueAt(serverModel, row, COL_ITEM);
        TestDataFileRef tdfRef = (TestDataFileRef) TableUtil.GetValueAt(serverModel, row, 0);
        int serverIndex = indexOfScriptGroup(script);
        int scriptIndex = indexOfScriptInGroup(script);
        notifyListeners(3, script, tdfRef, serverIndex, scripts.indexOf(script));
    }

    // ================= Listeners =================

    private void notifyListeners(int eventType, ScheduleEntry script, TestDataFileRef tdfRef, int groupIndex, int flatIndex)
    {
        // Event code 1 maps to onScriptAdded, 2 to onScriptRemoved and 3 to onRowRemoved; other
        // codes do nothing. Only the script and flatIndex are passed on.
        switch (eventType)
        {
            case 1:
                for (RunScriptListener listener : listeners)
                {
                    listener.onScriptAdded(script, flatIndex);
                }
                break;
            case 2:
                for (RunScriptListener listener : listeners)
                {
                    listener.onScriptRemoved(script, flatIndex);
                }
                break;
            case 3:
                for (RunScriptListener listener : listeners)
                {
                    listener.onRowRemoved(flatIndex);
                }
                break;
        }
    }

    private void notifyRowChanged(int eventType, int row)
    {
        // Code 1 maps to onRowInserted and 2 to onRowSelected; removeStep sends 2 with the removed
        // row's index.
        switch (eventType)
        {
            case 1:
                for (RunScriptListener listener : listeners)
                {
                    listener.onRowInserted(row);
                }
                break;
            case 2:
                for (RunScriptListener listener : listeners)
                {
                    listener.onRowSelected(row);
                }
                break;
        }
    }

    final void fireRefresh()
    {
        // Tells each listener that the model changed; nothing in this class calls it.
        for (RunScriptListener listener : listeners)
        {
            listener.onModelChanged();
        }
    }

    // ================= Lookup functions =================

    final int indexOfServer(TestDataFileRef tdfRef)
    {
        // Matches by id only, skipping null slots, and returns the first match or -1.
        for (int i = 0; i < servers.size(); i++)
        {
            if ((null != servers.get(i)) && (tdfRef.getId() == servers.get(i).getId()))
            {
                return i;
            }
        }
        return -1;
    }

    final int indexOfServerId(int tsId)
    {
        // Same search as indexOfServer, using a raw ts id.
        for (int i = 0; i < servers.size(); i++)
        {
            if ((null != servers.get(i)) && (tsId == servers.get(i).getId()))
            {
                return i;
            }
        }
        return -1;
    }

    final int indexOfScriptGroup(ScriptInfo si)
    {
        ArrayList<ScriptInfo> list;
        for (int i = 0; i < loopGroups.size(); i++)
        {
            list = loopGroups.get(i);
            // List.indexOf uses the script's equals, and the first group containing the script
            // wins.
            if (-1 != list.indexOf(si))
            {
                return i;
            }
        }
        return -1;
    }

    final int indexOfScriptInGroup(ScriptInfo si)
    {
        ArrayList<ScriptInfo> list;
        for (int i = 0; i < loopGroups.size(); i++)
        {
            list = loopGroups.get(i);
            // Returns the slot within the first group that contains the script, or -1; it pairs
            // with indexOfScriptGroup to give the ts/tc position.
            int j = list.indexOf(si);
            if (-1 != j)
            {
                return j;   
            }
        }
        return -1;
    }

    final int indexOfScriptRow(ScheduleEntry si)
    {
        Object o;
        // Returns the first server row whose script column equals si, or -1.
        for (int id = 0; id < serverModel.getRowCount(); id++)
        {
            o = serverModel.getValueAt(id, COL_ITEM);
            if (si.equals(o))
            {
                return id;
            }
        }
        return -1;
    }

    final ScheduleEntry getScriptAt(int serverIndex, int loopIndex)
    {
        // Out-of-range indexes throw from the list, and a null slot returns null. populateSteps
        // relies on the stored step positions being valid.
        ArrayList<ScriptInfo> loops = loopGroups.get(serverIndex);
        ScheduleEntry script = (ScheduleEntry) loops.get(loopIndex);
        return script;
    }

    final ScheduleEntry getScriptAtRow(final int row)
    {
        // Any failure, such as a bad row or a non-script value, gives null instead of an
        // exception.
        try
        {
            return ((ScheduleEntry) TableUtil.GetValueAt(serverModel, row, COL_ITEM));
        } catch (Exception ex)
        {
            return null;
        }
    }

    // ================= Listeners =================

    final void addListener(RunScriptListener listener)
    {
        // Duplicates are not checked, so a listener added twice is notified twice.
        listeners.add(listener);
    }

    // ================= Steps population =================

    private void renumberSteps()
    { // Change step numbering
        // Column 0 gets i + 1 as an Integer, so steps read 1, 2, 3 from the top after any insert,
        // remove or swap.
        for (int i = 0; i < stepModel.getRowCount(); i++)
        {
            stepModel.setValueAt(i + 1, i, 0);
        }
    }

    /**
     * Walks scripts in flat order and numbers those of the same type 0, 1, 2 and so on. Example:
     * types [A,B,A] give the two A scripts positions 0 and 1. The argument itself is renumbered
     * only if it is in scripts.
     */
    private void assignTypeIndices(ScheduleEntry script)
    {
        int count = 0;
        for (int i = 0; i < this.scripts.size(); i++)
        {
            ScheduleEntry pscript = (ScheduleEntry) this.scripts.get(i);
            if (pscript.getType().equals(script.getType()))
            {
                pscript.position = count++;
            }
        }
    }

    final void clearDynamicVars()
    {
        // Clears the dynamic variables of every script by setting them to null.
        for (int i = 0; i < this.scripts.size(); i++)
        {
            ScheduleEntry script = (ScheduleEntry) this.scripts.get(i);
            script.setDynamicVars(null);
        }
    }

    private void populateSteps()
    {
        // Turns each stored TestStep into a six-value row. For the item, a ts or tc index of -1
        // gives empty cells, -2 gives ACTIONS[1], -3 ACTIONS[2], and -4 ACTIONS[3]; these are
        // tested in that order, and either index can trigger the match. Otherwise the cell holds
        // the script at that position together with the step's activity.
        Vector xs = new Vector();

        for (int i = 0; i < config.getSteps().size(); i++)
        {
            Vector rowData = new Vector(); // Vector of row info
            TestStep as = config.getSteps().get(i);
            rowData.add((i + 1) + "");

            if (as.getTestCaseInstanceTsIndex() == -1 || as.getTestCaseInstanceTcIndex() == -1)
            {
                rowData.add("");
                rowData.add("");
            } else if (as.getTestCaseInstanceTsIndex() == -2 || as.getTestCaseInstanceTcIndex() == -2)
            {
                rowData.add(TestStep.ACTIONS[1]);  // Loop Start
                rowData.add("");

            } else if (as.getTestCaseInstanceTsIndex() == -3 || as.getTestCaseInstanceTcIndex() == -3)
            {
                rowData.add(TestStep.ACTIONS[2]);  // Loop End
                rowData.add("");
            } else if (as.getTestCaseInstanceTsIndex() == -4 || as.getTestCaseInstanceTcIndex() == -4)
            {
                rowData.add(TestStep.ACTIONS[3]);
                rowData.add("");
            } else
            {
                // Positions are resolved against loopGroups as loaded, so this must run before any
                // reordering.
                rowData.add(getScriptAt(as.getTestCaseInstanceTsIndex(), as.getTestCaseInstanceTcIndex()));
                rowData.add(as.getActivity());
            }

            // A predecessor with a -1 index leaves both predecessor cells empty.
            if (as.getPredecessorTsIndex() == -1 || as.getPredecessorTcIndex() == -1)
            {
                rowData.add("");
                rowData.add("");
            } else
            {
                rowData.add(getScriptAt(as.getPredecessorTsIndex(), as.getPredecessorTcIndex()));
                rowData.add(as.getPredecessorState());
            }
            rowData.add(String.valueOf(as.getDelaySec()));
            xs.add(rowData);
        }

        for (int i = 0; i < xs.size(); i++)
        {
            // Each row is first appended as a blank step through insertStep and then overwritten
            // cell by cell, so the step number ends up as the String from rowData.
            insertStep(3, stepModel.getRowCount());
            Vector row = (Vector) xs.get(i);
            for (int j = 0; j < row.size(); j++)
            {
                stepModel.setValueAt(row.get(j), i, j);
            }
        }
    }

    /**
     * Inserts a blank step. where 3, or row -1, appends; where 1 inserts before row; any other
     * where inserts after it. Example: with three rows, insertStep(2, 0) inserts at index 1. Item,
     * command, predecessor and state start as "", and the delay starts as "0".
     */
    final void insertStep(int where, int row)
    {
        modified = true;
        Object[] rowData = new Object[STEP_HEADERS.length];
        int index = 0;
        if (row == -1 || where == 3)
        {
            index = stepModel.getRowCount();  // Append at the end of the list
        } else
        {
            if (row != -1)
            {
                if (where == 1)
                {
                    index = row;
                } else
                {
                    index = row + 1;
                }
            }
        }
        rowData[0] = index + 1;
        stepModel.insertRow(index, rowData);
        stepModel.setValueAt("", index, 1);
        stepModel.setValueAt("", index, 2);
        stepModel.setValueAt("", index, 3);
        stepModel.setValueAt("", index, 4);
        stepModel.setValueAt("0", index, 5);
        renumberSteps();
        // Listeners receive the index where the row landed.
        notifyRowChanged(1, index);
    }

    // ================= Validation functions =================

    final String getRemoteTestError()
    {
        // Returns the first rule broken, in the order: more than one server slot, criteria rows,
        // step rows, favorites, favorites 2. Returns null when none applies.
        String err = null;

        if (servers.size() > 1)
        {
            err = "There can only be one test server in a remote test";
        } else if (resultsModel.getRowCount() > 0)
        {
            err = "Pass/Fail Criteria are not supported in a remote test";
        } else if (stepModel.getRowCount() > 0)
        {
            err = "Automation Control steps are not supported in a remote test";
        } else if (favoriteMeasures.size() > 0)
        {
            err = "Favorite Measurements are not supported in a remote test";
        } else if (favoriteMeasures2.size() > 0)
        {
            err = "Favorite2 Measurements are not supported in a remote test";
        }
        return err;
    }

    /**
     * Returns the first reservation's validation error, prefixed with its zero-based index, or
     * null.
     */
    final String getReservationError()
    {
        int i = 0;
        for (TsPhyReservationInfo res : reservedPorts)
        {
            String err = res.validate();
            if (err != null)
            {
                err = "Reserve Ports Overrides: Reservation(" + i + "), " + err;
                return err;
            }
            i++;
        }
        return null;
    }

    final String getCaptureError()
    {
        // Rebuilding first means validation checks the current interfaces, and it refreshes
        // captureInterfaces as a side effect.
        rebuildCaptureList();
        // Started ports are counted per server index. The eleventh started port on one server is
        // rejected.
        int[] numEthStartedPerServer = new int[servers.size()];
        for (EthCaptureConfigInfo wsc : captureInterfaces)
        {
            String err;
            if ((err = wsc.validate(true)) != null)
            {
                err = "Error with capture config for " + wsc.tsName + " " + wsc.port + ": " + err;
                return err;
            }
            if (wsc.starts)
            {
                numEthStartedPerServer[wsc.tsIndex]++;
                if (numEthStartedPerServer[wsc.tsIndex] > 10)
                {
                    return ("Error with capture config, too many ports are started on " + wsc.tsName + ", up to 10 allowed");
                }
            }
        }
        return null;
    }

    /**
     * Checks every step row in order and returns the first error, or null. A row needs a script as
     * item or predecessor, or a loop or action marker as item. Its command and state cells must be
     * non-null and its delay must parse as an integer. Loops may follow one another but not nest.
     */
    final String getAutomationError()
    {
        boolean hasLoopStart = false;
        boolean hasLoopEnd = false;

        for (int i = 0; i < stepModel.getRowCount(); i++)
        {
            Object item = stepModel.getValueAt(i, 1);

            boolean isItem = false;

            if (item instanceof ScheduleEntry)   // Has Test Case [Type]/ Instance Assigned
            {
                isItem = true;
            }

            if (stepModel.getValueAt(i, 2) == null)
            {
                return " Step " + (i + 1) + " - Invalid Activity";
            }

            Object pre = stepModel.getValueAt(i, 3);
            // ACTIONS[1], [2] and [3] items count as valid without a script; everything else needs
            // a script in the item or predecessor column.
            if (pre instanceof ScheduleEntry || item.equals(TestStep.ACTIONS[1]) || item.equals(TestStep.ACTIONS[2]) || item.equals(TestStep.ACTIONS[3]))
            {
                isItem = true;
            }
            if (!(pre instanceof ScheduleEntry) && !isItem)
            {
                return "Step " + (i + 1) + " Must enter Test Case / Instance or Predecessor";
            }
            if (stepModel.getValueAt(i, 4) == null)
            {
                return " Step " + (i + 1) + " - Invalid Predecessor State";
            }
            String s = TableUtil.GetStringAt(stepModel, i, 5);
            int loopCount;
            try
            {
                loopCount = Integer.parseInt(s);
            } catch (NumberFormatException ex)
            {
                return "Step " + (i + 1) + " - Invalid Delay";
            }
            // A Loop End row fails if its value is above 0, and a Loop Start row fails unless its
            // value is above 0, since that value is the loop count.
            if (item.equals(TestStep.ACTIONS[2]) && loopCount > 0)
            {
                return "Step " + (i + 1) + " Delay must equal 0";
            }
            if (hasLoopStart && (item.equals(TestStep.ACTIONS[1])))
            {
                return "Step " + (i + 1) + " Cannot nest Loops";
            }
            if ((item.equals(TestStep.ACTIONS[1])) && loopCount <= 0)
            {
                return "Step " + (i + 1) + " Set the number of times to execute the looped steps in the Delay column";
            }
            if (hasLoopEnd && (item.equals(TestStep.ACTIONS[2])))
            {
                return "Step " + (i + 1) + " Cannot nest Loops";
            }
            if (item.equals(TestStep.ACTIONS[2]))
            {
                hasLoopEnd = true;
            }
            if (item.equals(TestStep.ACTIONS[1]))
            {
                hasLoopStart = true;
            }
            // A Loop End seen while a Loop Start is open closes the pair and resets both flags.
            // Example: Start, End, Start, End passes, while End, End fails as nesting.
            if (hasLoopStart && hasLoopEnd)
            {
                hasLoopEnd = false;
            }
            if (item.equals(TestStep.ACTIONS[2]) && hasLoopStart)
            {
                hasLoopStart = false;
            }
        }

        // After the last row, a Loop Start still open or a Loop End without a start is reported.
        if (hasLoopStart && !hasLoopEnd)
        {
            return "Loop Start with no Loop End";
        }

        if (hasLoopEnd)
        {
            return "Loop End with no Loop Start";
        }
        return null;
    }

    // ================= Step manipulation =================

    final void removeStep(int row)
    {
        // The modified flag is set even for a negative row, where nothing is removed.
        modified = true;
        if (row >= 0)
        {
            stepModel.removeRow(row);
            renumberSteps();
            // Sends event 2, onRowSelected, with the removed index.
            notifyRowChanged(2, row);
        }
    }

    /**
     * The modified flag is set even when the first row cannot move.
     */
    final void moveStepUp(int row)
    {
        modified = true;
        if (row == 0)
        {
            return;
        }
        swapSteps(row - 1, row);
    }

    final void moveStepDown(int row)
    {
        modified = true;
        // The last row cannot move down; the flag is still set.
        if (row == stepModel.getRowCount() - 1)
        {
            return;
        }
        swapSteps(row, row + 1);
    }

    /**
     * Swaps the two row vectors directly in the data vector, then renumbers and calls
     * fireTableDataChanged, since edits made through getDataVector do not raise table events
     * themselves.
     */
    private void swapSteps(int i, int j)
    {
        modified = true;
        Object h = stepModel.getDataVector().get(i);
        Object h2 = stepModel.getDataVector().get(j);
        stepModel.getDataVector().setElementAt(h, j);
        stepModel.getDataVector().setElementAt(h2, i);
        renumberSteps();
        stepModel.fireTableDataChanged();
    }

    /**
     * Same search as indexOfScriptRow: the first server row whose script column equals si, or -1.
     */
    final int indexOfScriptRowInTable(ScheduleEntry si)
    {
        Object o;
        for (int id = 0; id < serverModel.getRowCount(); id++)
        {
            o = serverModel.getValueAt(id, COL_ITEM);
            if (si.equals(o))
            {
                return id;
            }
        }
        return -1;
    }

}
