/*
 * Holds the whole configuration of a test session and writes it out as a Tcl script (asTcl) or a
 * JSON document (asJson). A session is a list of TS groups (ScenarioInfo), each with its test
 * cases, plus automation steps, pass/fail criteria, report options, favorite and chart
 * measurements, port reservations, port captures and SNMP trap settings. asJson writes
 * buildTestSessionStart's members, then the tsGroups array, then buildTestSessionEnd's members;
 * each helper relies on the text before it for comma placement. common starts null and must be
 * created with createRepositoryInfo before toString, asTcl or asJson, since all three dereference
 * it. Writing JSON also changes state: each capture's tsIndex is recomputed, and each session's
 * daemon groups are rebuilt.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.JsonUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.comm.criteria.CompoundCondition;
import com.minobex.sp.product.coast.comm.criteria.Condition;
import com.minobex.sp.product.coast.comm.criteria.Criterion;
import com.minobex.sp.product.coast.comm.criteria.MeasurementCondition;
import com.minobex.sp.product.coast.comm.criteria.MeasurementsCondition;
import com.minobex.sp.product.coast.comm.criteria.RunLogCondition;
import com.minobex.sp.product.coast.comm.criteria.TcStateCondition;
import com.minobex.sp.product.coast.comm.criteria.TestStateOrStepCondition;
import com.minobex.sp.product.coast.comm.criteria.TsCpuCondition;
import com.minobex.sp.product.coast.comm.meas.MeasurementId;
import com.minobex.sp.product.coast.comm.ueinfocriteria.UeInfoCondition;
import com.minobex.sp.product.coast.comm.ueinfocriteria.UeInfoCriterion;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsLicenseInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyReservationInfo;
import com.minobex.sp.product.coast.comm.xml.system.VwTagsInfo;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.LauncherInterface;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.P_Array;
import com.minobex.sp.product.coast.testcase.P_DMF;
import com.minobex.sp.product.coast.testcase.P_LibraryItemInfo;
import com.minobex.sp.product.coast.testcase.P_LongHex;
import com.minobex.sp.product.coast.testcase.P_MessageEditor;
import com.minobex.sp.product.coast.testcase.P_SUT;
import com.minobex.sp.product.coast.testcase.P_SimClient;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.P_TestNode;
import com.minobex.sp.product.coast.testcase.P_UeNode;
import com.minobex.sp.product.coast.testcase.P_VSA;
import com.minobex.sp.product.coast.testcase.P_WifiNode;
import com.minobex.sp.product.coast.testcase.P_WirelessNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.stream.Collectors;

import org.json.simple.JSONObject;

public class MasterSessionInfo
{
    /**
     * Null until createRepositoryInfo runs; toString, asTcl and buildTestSessionStart read its
     * name, uid, description and keywords without a null check.
     */
    private RepositoryItemInfo common = null;
    /**
     * One entry per TS group. A group's position in this vector is the tsIndex written for
     * captures and process assignments, and the i used in TsGroup(i) in Tcl. The constructor makes
     * it empty, and setSessions rejects null, so it is never null after construction.
     */
    private Vector<ScenarioInfo> sessions = null;
    public static final String STATE_INITIALIZING = "INIT";
    public static final String STATE_STARTING = "STARTING";
    public static final String STATE_STARTED = "STARTED";
    public static final String STATE_RUNNING = "RUNNING";
    public static final String STATE_STOPPING = "STOPPING";
    public static final String STATE_GEN_PER_SESSION = "GEN_PER_SESSION";
    /**
     * STATE_COMPLETE_ERROR, below, is also the prefix of the entry that setVwCompleteError appends
     * to the error list.
     */
    public static final String STATE_ENDING = "CLEANUP";
    public static final String STATE_WAITING = "WAIT_FOR_TRANSFERS";
    public static final String STATE_FINAL = "FINAL";
    public static final String STATE_PAUSING = "PAUSING";
    public static final String STATE_PAUSED = "PAUSED";
    public static final String STATE_RESUMING = "RESUMING";
    public static final String STATE_COMPLETE = "COMPLETE";
    public static final String STATE_COMPLETE_ERROR = "COMPLETE_ERROR";

    public static final int MAX_FAVORITES = 200;

    /**
     * Label and numeric id pairs, listed in display order rather than id order. The ids combine 1
     * for passed, 2 for failed and 4 for NA: "Passed or Failed" is 1+2=3, "Failed or NA Only" is
     * 2+4=6 and "ALL Statuses" is 7. getSnmpTrapTypeObject finds the entry whose value equals
     * snmpTrapType.
     */
    public static final IdNamePair[] TRAP_TYPES = new IdNamePair[] {
            new IdNamePair("OFF/NONE", 0),
            new IdNamePair("ALL Statuses", 7),
            new IdNamePair("Failed Only", 2),
            new IdNamePair("Passed or Failed", 3),
            new IdNamePair("Failed or NA Only", 6),
            new IdNamePair("Passed Only", 1),
            new IdNamePair("NA Only", 4),
            new IdNamePair("Passed or NA Only", 5)
    };

    /**
     * Indexed by snmpTrapSeverity, so the valid values are 0 to 3. getSnmpTrapSeverityString falls
     * back to entry 0 when the index is out of range.
     */
    public static final String[] TRAP_SEVERITIES = new String[]
    {
        "Info",
        "Minor",
        "Major",
        "Critical"
    };

    public static final int PARALLEL = 0;
    public static final int SERIAL = 1;
    public static final int CUSTOM = 2;
    /**
     * asTcl picks one of these three entries and later compares its choice by reference with entry
     * 2. Callers must therefore pass the array element itself, not an equal string.
     */
    public static final String[] RESERVE_OPTIONS = new String[] { "None", "Ports", "PortsAndProcesses"};

    /**
     * The constructor gives it an empty Vector, and setSteps rejects null. asTcl writes one Step
     * per entry, and buildSteps writes the JSON steps array only when the list is not empty.
     */
    private List<TestStep> steps = null;
    private int duration = 0;
    /**
     * Written unchanged as -Iterations in Tcl and as "iterations" in JSON; it defaults to 1.
     */
    private int loops = 1;
    /** The Steps tab's Abort After (s), 0 = never, and Auto-Stop. */
    private int abortSeconds = 0;
    private boolean autoStop;
    /**
     * setReportInfo and setScheduleInfo store the given reference without a check, so a null
     * stored here makes asTcl and buildReportOptions throw when they dereference it.
     */
    ReportRequestInfo reportInfo = new ReportRequestInfo();
    ScheduleInfo scheduleInfo = new ScheduleInfo();
    Map<String, MTabFilter> reportFilters = new HashMap<>();
    /**
     * Rendered as Reservation nodes in Tcl, and as the JSON "reservations" array, only when the
     * list has at least one entry.
     */
    List<TsPhyReservationInfo> phyReservations = new ArrayList<>();
    boolean reservePorts;
    boolean reserveProcesses;
    boolean enforceMinProcesses;
    boolean useAbsoluteProcesses;
    /**
     * The outer index is the TS group index, the same as in sessions. Each inner list holds one TS
     * process index per TC group. validate compares the outer size with the number of sessions,
     * asTcl writes the lists as TsProcessAssignments(i).TcGroup(np), and buildProcessAssignments
     * reads them as stored daemon process lists.
     */
    List<List<Integer>> groupProcessIndexes = new ArrayList<>();
    List<Criterion> criteria = new ArrayList<>();
    Criterion.Status criteriaStatus = Criterion.Status.NA;
    /**
     * Exactly five chart lists, created empty. getChart and setChart take indexes 0 to 4 and throw
     * ArrayIndexOutOfBoundsException otherwise. buildCharts loops over a fixed 5, while asTcl
     * loops over charts.length.
     */
    List<MeasurementId>[] charts =  new ArrayList[] { new ArrayList<MeasurementId>(), new ArrayList<MeasurementId>(), new ArrayList<MeasurementId>(), new ArrayList<MeasurementId>(), new ArrayList<MeasurementId>() };

    /**
     * table1 becomes Favorites in Tcl and favoriteMeasurements in JSON. table2 becomes Favorites2
     * and favorite2Measurements.
     */
    List<MeasurementId> table1 = new ArrayList<>();
    List<MeasurementId> table2 = new ArrayList<>();

    /**
     * Only written when true, and written negated: -AbortWhenAnyTsRecycles in Tcl and
     * abortWhenAnyTsRecycles in JSON, both with the value false.
     */
    boolean handleRecyledTs;
    /**
     * Final, so setGlobalMetaDataSet copies the id and name into this same instance instead of
     * replacing it; every reference that getGlobalMetaDataSet handed out sees the update.
     */
    final IdNamePair globalMetaDataSet = new IdNamePair(-1, "");

    /**
     * Never reassigned after construction; setFavoriteParameters and setPortCaptureInfo replace
     * the contents of these two lists in place.
     */
    List<String> favoriteParameters = new ArrayList<>();
    List<EthCaptureConfigInfo> portCapture = new ArrayList<>();
    boolean testSessionCaptures = true;
    boolean ethsIssuesAsLog = false;
    boolean reliableControl = false;

    /**
     * An id from TRAP_TYPES, where 0 means off. buildTestSessionStart writes trapCategory and
     * trapFailedSeverity only when this is above 0, but it always writes trapType.
     */
    int snmpTrapType = 0;
    String snmpTrapCategory = "";
    int snmpTrapSeverity = 0;
    boolean useIpv6RouteSolicitation;
    boolean useGratuitousArp;
    boolean doNotDeleteFiles = false;
    boolean remoteTest;
    /**
     * Defaults to 1440 minutes. validate accepts 0 to 2880, and asTcl leaves the option out of the
     * script when the value equals this default.
     */
    int autoDeleteTimeoutMins = 1440;

    boolean repeat;
    HttpPostInfo httpPostInfo = new HttpPostInfo();

    String vwJson = "";

    /**
     * -1 until setRunId assigns a run; getRunName turns the id into the run's name.
     */
    private int runId = -1;
    /**
     * addVwError keeps at most 10 entries, but setVwCompleteError appends without that check, so
     * the list can reach 11 entries or more.
     */
    private final List<String> vwErrorLogs = new ArrayList<>();

    public final int getRunId()
    {
        return runId;
    }

    public final void setRunId(int _runId)
    {
        runId = _runId;
    }
    /**
     * Null until setStartupError stores a message.
     */
    private String startError = null;


    /**
     * common is left null here; createRepositoryInfo must be called before anything reads the name
     * or uid.
     */
    public MasterSessionInfo()
    {
        sessions = new Vector<ScenarioInfo>();
        steps = new Vector<TestStep>();
    }

    public final RepositoryItemInfo getCommon()
    {
        return common;
    }

    public final Vector<ScenarioInfo> getSessions()
    {
        return sessions;
    }

    public final List<TestStep> getSteps()
    {
        return steps;
    }

    public final int getDuration()
    {
        return duration;
    }

    public final int getLoops()
    {
        return loops;
    }

    public final int getAbortSeconds()
    {
        return abortSeconds;
    }

    public final boolean isAutoStop()
    {
        return autoStop;
    }

    public final ReportRequestInfo getReportInfo()
    {
        return reportInfo;
    }

    public final ScheduleInfo getScheduleInfo()
    {
        return scheduleInfo;
    }

    public final Map<String, MTabFilter> getReportFilters()
    {
        return reportFilters;
    }

    public final boolean reservePorts()
    {
        return reservePorts;
    }

    public final boolean reserveProcesses()
    {
        return reserveProcesses;
    }

    public final boolean enforceMinProcesses()
    {
        return enforceMinProcesses;
    }

    public final boolean useAbsoluteProcesses()
    {
        return useAbsoluteProcesses;
    }

    public final List<TsPhyReservationInfo> getPhyReservations()
    {
        return phyReservations;
    }

    public final List<List<Integer>> getGroupProcessIndexes()
    {
        return groupProcessIndexes;
    }

    public final List<Criterion> getCriteria()
    {
        return criteria;
    }

    public final Criterion.Status getCriteriaStatus()
    {
        return criteriaStatus;
    }

    public final List<MeasurementId> getCustomTable1()
    {
        return table1;
    }

    public final List<MeasurementId> getCustomTable2()
    {
        return table2;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that modify it change what asTcl and
     * asJson write.
     */
    public final List<MeasurementId> getChart(int chartIndex)
    {
        return charts[chartIndex];
    }

    public final boolean handleRecycledTs()
    {
        return handleRecyledTs;
    }

    public final IdNamePair getGlobalMetaDataSet() { return globalMetaDataSet; }

    public final List<String> getFavoriteParameters() { return favoriteParameters; }

    public final List<EthCaptureConfigInfo> getPortCaptureInfo() { return portCapture; }

    public final boolean isTestSessionCaptures()
    {
        return testSessionCaptures;
    }

    public final boolean getEthIssuesAsLog()
    {
        return ethsIssuesAsLog;
    }

    public final boolean getReliableControl()
    {
        return reliableControl;
    }

    public final int getSnmpTrapType()
    {
        return snmpTrapType;
    }

    /**
     * The lookup matches snmpTrapType against the ids in TRAP_TYPES. buildTestSessionStart calls
     * toString on the result, so the type must be an id present in that table.
     */
    public final IdNamePair getSnmpTrapTypeObject()
    {
        return IdNamePair.FindByValue(TRAP_TYPES, snmpTrapType);
    }

    public final String getSnmpTrapCategory()
    {
        return snmpTrapCategory;
    }

    public final int getSnmpTrapSeverity()
    {
        return snmpTrapSeverity;
    }

    /**
     * Maps the severity index to its label; for example, 2 gives "Major". An index such as 4 or -1
     * throws ArrayIndexOutOfBoundsException, which is swallowed, and the method then returns
     * "Info".
     */
    public final String getSnmpTrapSeverityString()
    {
        try
        {
            return TRAP_SEVERITIES[snmpTrapSeverity];
        }
        catch (Exception ignore){}
        return TRAP_SEVERITIES[0];
    }

    public final boolean useIpv6RouteSolicitation()
    {
        return useIpv6RouteSolicitation;
    }

    public final boolean useGratuitousArp()
    {
        return useGratuitousArp;
    }

    public final boolean getDoNotDeleteFiles()
    {
        return doNotDeleteFiles;
    }

    public final boolean isRemoteTest()
    {
        return remoteTest;
    }

    public final int getAutoDeleteTimeoutMins()
    {
        return autoDeleteTimeoutMins;
    }

    public final boolean isRepeat()
    {
        return repeat;
    }

    public final HttpPostInfo getHttpPostInfo()
    {
        return httpPostInfo;
    }

    public final void setVwJson(String vwJson)
    {
        this.vwJson = vwJson;
    }

    public final String getVwJson()
    {
        return vwJson;
    }

    /**
     * Sums the test-case counts of all TS groups; with no groups the result is 0. For example,
     * groups with 2 and 3 test cases give 5.
     */
    public final int getNumberOfTestCases()
    {
        int count = 0;
        for (ScenarioInfo si : sessions)
        {
            count += si.getTestCases().size();
        }
        return count;
    }

    /**
     * Replaces any existing common with a fresh RepositoryItemInfo built with 0, dropping the
     * previous name, uid and description.
     */
    public final void createRepositoryInfo()
    {
        common = new RepositoryItemInfo(0);
    }

    /**
     * Keeps the caller's vector itself rather than a copy, so later changes the caller makes to it
     * show up here; null throws NullPointerException and leaves the current sessions in place.
     */
    public final void setSessions(Vector<ScenarioInfo> s)
    {
        if (s != null)
        {
            sessions = s;
        }
        else throw new NullPointerException("sessions is null");
    }

    /**
     * Like setSessions, stores the given list itself; null throws and leaves the current steps
     * unchanged.
     */
    public final void setSteps(List<TestStep> _steps)
    {
        if (_steps != null)
        {
            steps = _steps;
        }
        else throw new NullPointerException("steps is null");
    }

    public final void setDuration(int newVal)
    {
        duration = newVal;
    }

    public final void setLoops(int newVal)
    {
        loops = newVal;
    }

    public final void setAbortSeconds(int newVal)
    {
        abortSeconds = newVal;
    }

    public final void setAutoStop(boolean newVal)
    {
        autoStop = newVal;
    }

    public final void setReportInfo(ReportRequestInfo reportInfo)
    {
        this.reportInfo = reportInfo;
    }

    public final void setScheduleInfo(ScheduleInfo scheduleInfo)
    {
        this.scheduleInfo = scheduleInfo;
    }

    public final void setReservePorts(boolean b)
    {
        reservePorts = b;
    }

    public final void setReserveProcesses(boolean b)
    {
        reserveProcesses = b;
    }

    public final void setEnforceMinProcesses(boolean b)
    {
        enforceMinProcesses = b;
    }

    public final void setUseAbsoluteProcesses(boolean b)
    {
        useAbsoluteProcesses = b;
    }

    public final void setTestSessionCaptures(boolean _testSessionCaptures) { testSessionCaptures = _testSessionCaptures; }

    public final void setEthIssuesAsLog(boolean _ethsIssuesAsLog) { ethsIssuesAsLog = _ethsIssuesAsLog; }

    public final void setReliableControl(boolean _reliableControl) { reliableControl = _reliableControl; }

    public final void setSnmpTrapType(int snmpTrapTypeId)
    {
        snmpTrapType = snmpTrapTypeId;
    }

    public final void setSnmpTrapCategory(String _snmpTrapCategory)
    {
        snmpTrapCategory = _snmpTrapCategory;
    }

    public final void setSnmpTrapSeverity(int _snmpTrapSeverity)
    {
        snmpTrapSeverity = _snmpTrapSeverity;
    }

    public final void setCriterionStatus(Criterion.Status s)
    {
        criteriaStatus = s;
    }

    /**
     * Replaces the table1 reference outright; unlike setFavoriteParameters it does not copy into
     * the existing list.
     */
    public final void setCustomTable(List<MeasurementId> table)
    {
        table1 = table;
    }

    public final void setCustomTable2(List<MeasurementId> table2)
    {
        this.table2 = table2;
    }

    /**
     * chartIndex must be 0 to 4. A null stored here would make asTcl and buildCharts throw when
     * they read the chart's size or iterate it.
     */
    public final void setChart(int chartIndex, List<MeasurementId> chart)
    {
        charts[chartIndex] = chart;
    }

    public final void setHandleRecycledTs(boolean _handleRecycledTs)
    {
        handleRecyledTs = _handleRecycledTs;
    }

    /**
     * The identity check skips the copy when the caller passes back the object from
     * getGlobalMetaDataSet. A null argument throws NullPointerException at getId.
     */
    public final void setGlobalMetaDataSet(final IdNamePair _globalMetaDataSet)
    {
        if (globalMetaDataSet != _globalMetaDataSet)
        {
            globalMetaDataSet.setId(_globalMetaDataSet.getId());
            globalMetaDataSet.setName(_globalMetaDataSet.getName());
        }
    }

    /**
     * The identity check matters here: when the list from getFavoriteParameters is passed back in,
     * clear() would empty it before addAll could copy it. A null argument clears the list and then
     * throws in addAll, leaving it empty.
     */
    public final void setFavoriteParameters(final List<String> _favoriteParameters)
    {
        if (favoriteParameters != _favoriteParameters)
        {
            favoriteParameters.clear();
            favoriteParameters.addAll(_favoriteParameters);
        }
    }

    /**
     * Same in-place replacement as setFavoriteParameters. Passing back the list returned by
     * getPortCaptureInfo is a no-op rather than a wipe.
     */
    public final void setPortCaptureInfo(final List<EthCaptureConfigInfo> _portCapture)
    {
        if (_portCapture != portCapture)
        {
            portCapture.clear();
            portCapture.addAll(_portCapture);
        }
    }

    public final void setUseIpv6RouteSolicitation(boolean _useIpv6RouteSolicitation)
    {
        useIpv6RouteSolicitation = _useIpv6RouteSolicitation;
    }

    /**
     * Sets useGratuitousArp, which asTcl writes as -UseGratuitousArp and buildTestSessionEnd
     * writes as useGratuitousArp.
     */
    public final void setUseGratuitousArpn(boolean _useGratuitousArp)
    {
        useGratuitousArp = _useGratuitousArp;
    }

    public final void setDoNotDeleteFiles(boolean _doNotDeleteFiles)
    {
        doNotDeleteFiles = _doNotDeleteFiles;
    }

    public final void setRemoteTest(boolean _remoteTest)
    {
        remoteTest = _remoteTest;
    }

    public final void setAutoDeleteTimeoutMins(int _autoDeleteTimeoutMins)
    {
        autoDeleteTimeoutMins = _autoDeleteTimeoutMins;
    }

    public final void setRepeat(boolean _repeat)
    {
        repeat = _repeat;
    }

    public List<String> getVwErrors()
    {
        return vwErrorLogs;
    }


    /**
     * Entries after the tenth are dropped without notice; the first ten errors are the ones kept.
     */
    public void addVwError(final String err)
    {
        if (vwErrorLogs.size() < 10)  // Not more than 10
        {
            vwErrorLogs.add(err);
        }
    }

    public String getStartupError()
    {
        return startError;
    }

    public void setStartupError(final String err)
    {
        startError = err;
    }

    /**
     * Appends "COMPLETE_ERROR;Test completed with error", joined from the state constant and the
     * text by a semicolon. It does not check the ten-entry limit that addVwError applies.
     */
    public void setVwCompleteError()
    {
        vwErrorLogs.add(STATE_COMPLETE_ERROR + ";Test completed with error");
    }

    /**
     * Throws NullPointerException while common is still null, that is, before createRepositoryInfo
     * has run.
     */
    @Override
    public final String toString()
    {
        return getCommon().getName();
    }

    /**
     * Returns the first error message it finds, or else the result of httpPostInfo.validate(). The
     * process check fails only when reserveProcesses and useAbsoluteProcesses are both set and the
     * assignment lists do not match the groups one for one. For example, 3 sessions with 2 inner
     * lists returns the absolute-processes message, while the same mismatch without
     * useAbsoluteProcesses passes.
     */
    public final String validate()
    {
        if (autoDeleteTimeoutMins < 0 || autoDeleteTimeoutMins > 2880)
        {
            return Strings.GTEandLTE("Auto-Delete Timeout Mins", "0", "2880");
        }
        if (reserveProcesses && (groupProcessIndexes == null || groupProcessIndexes.size() != sessions.size()))
        {
            if (useAbsoluteProcesses)
            {
                return "Absolute TS-Processes requires custom TC-Group TS Process Assignments";
            }
        }
        return httpPostInfo.validate();
    }

    /**
     * Zero-pads the index to at least four digits: 7 gives "s0007", and 12345 gives "s12345",
     * since the width is a minimum.
     */
    public static String CreateSessStr(int index)
    {
        return String.format("s%04d", index);
    }

    /** The name of a run on the TAS (its directory under run/, its result files): "RID-" and the run id. */
    public static String getRunName(int runId)
    {
        // For example, run id 42 gives "RID-42".
        return "RID-" + runId;
    }

    /**
     * Builds a Tcl script that creates a TestSession held in $test_ and configures it. The
     * sections come in this order: session options, steps, criteria, report options, reservations,
     * TS groups with their test cases, process assignments, favorites, charts and port captures.
     * Children are addressed as indexed paths such as $test_.TsGroup(i) and PortCaptureConfig(i),
     * so the list order in this object fixes those indexes.
     */
    public final String asTcl()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("##Output for the test session");
        sb.append("\nset test_ [ls::create TestSession]");
        sb.append("\nls::config $test_ -Library " + getCommon().getUid());
        sb.append(" -Name \"" + getCommon().getName() + "\"");
        sb.append("\nls::config $test_ -Description \"");
        // The description goes through EscapeForTcl before it is placed inside the quoted
        // -Description value.
        sb.append(XMLHandler.EscapeForTcl(getCommon().getDescription()) + "\"");
        sb.append("\nls::config $test_ -Keywords \"" + getCommon().getKeywordsAsString() + "\"");
        sb.append("\nls::config $test_ -Duration " + getDuration());
        sb.append("\nls::config $test_ -Iterations " + getLoops());
        sb.append("\nls::config $test_ -UseGratuitousArp " + useGratuitousArp);
        sb.append("\nls::config $test_ -DoNotDeleteTempFiles " + doNotDeleteFiles);

        // Process reservation outranks port reservation. With both flags set the option is
        // "PortsAndProcesses", with only reservePorts it is "Ports", and with neither it is
        // "None".
        String reserveOption = RESERVE_OPTIONS[0];
        if (reserveProcesses())
        {
            reserveOption = RESERVE_OPTIONS[2];
        }
        else if (reservePorts())
        {
            reserveOption = RESERVE_OPTIONS[1];
        }
        sb.append("\nls::config $test_ -Reserve " + reserveOption);

        // The == works because reserveOption holds the RESERVE_OPTIONS element itself. The live
        // option line is written only when processes are reserved and enforceMinProcesses is true;
        // otherwise the same line is written behind a '#', so the values still appear in the
        // script without being applied.
        if ((reserveOption == RESERVE_OPTIONS[2]) && enforceMinProcesses)
        {
            sb.append("\nls::config $test_ -PreserveNumProcesses " + enforceMinProcesses +
                       " -UseTsProcessIndexes " + useAbsoluteProcesses);
        }
        else
        {
            sb.append("\n#ls::config $test_ -PreserveNumProcesses " + enforceMinProcesses +
                          " -UseTsProcessIndexes " + useAbsoluteProcesses);
        }

        // This line appears only when handleRecycledTs is true and always carries the value false;
        // when the flag is false, the option is left out.
        if (handleRecycledTs())
        {
            sb.append("\nls::config $test_ -AbortWhenAnyTsRecycles " + !handleRecycledTs());
        }
        if (autoDeleteTimeoutMins != 1440)
        {
            sb.append("\nls::config $test_ -AutoDeleteTimeoutMins " + autoDeleteTimeoutMins);
        }
        // When the flag is false, the script carries a commented line showing the default instead
        // of a live option.
        if (getEthIssuesAsLog())
        {
            sb.append("\nls::config $test_ -EthInitWarningsAsLogs " + getEthIssuesAsLog());
        }
        else
        {
            sb.append("\n# 'Default value' ls::config $test_ -EthInitWarningsAsLogs false");
        }

        sb.append("\n\n### Test Session Automation Steps");
        // $step_ is reassigned on each pass, and each TestStep writes its configuration against
        // the step just created.
        for (TestStep st : getSteps())
        {
            sb.append("\nset step_ [ls::create Step -under $test_ ]");
            st.dumpTclConfig("$step_", sb);
        }
        // Each criterion gets a '###' line with its full description, then a Criterion node that
        // it configures through $crit_.
        sb.append("\n\n### Test Session Pass/Fail Criteria");
        for (Criterion ec : getCriteria())
        {
            sb.append("\n### " + ec.getFullDescription());
            sb.append("\nset crit_ [ls::create Criterion -under $test_ ]");
            ec.dumpTclConfig("$crit_", sb);
        }

        sb.append("\n\n### Test Session Auto-Save, Per-Session and other Report Options");
        getReportInfo().dumpTclConfig("$test_.ReportOptions", sb);

        // The reservation comment block and Reservation nodes appear only when at least one
        // reservation exists.
        if (getPhyReservations().size() > 0)
        {
            sb.append("\n\n### Port Reservation configuration");
            sb.append("\n### Users must set -TsId to identify the test server");
            sb.append("\n### -TsName is just for display purposes\n");
            for (TsPhyReservationInfo res : getPhyReservations())
            {
                sb.append("\nset reservation_ [ls::create Reservation -under $test_ ]");
                res.dumpTclConfig("$reservation_", sb);
            }
        }


        sb.append("\n### Test Server Groups\n");
        // i is both the TS group's position in sessions and the index used in the TsGroup(i) paths
        // and the "ts[i]" labels below.
        for (int i = 0; i < getSessions().size(); ++i)
        {
            ScenarioInfo sess = getSessions().get(i);
            sb.append("\n### Test Server Group TS[" + i + "] tsID: " + sess.getTsId());
            sb.append("\nset tss_ [ls::create  TsGroup ");
            sb.append(" -under $test_ ");
            sb.append(" -tsId " + sess.getTsId() + " ]");
            // A value of 0 or less writes only a commented line, leaving the requested number of
            // processes at its default.
            if (sess.requestedProcesses > 0)
            {
                sb.append("\nls::config $tss_ -RequestedNumProcesses " + sess.requestedProcesses);
            }
            else
            {
                sb.append("\n# 'Default Value' ls::config $tss_ -RequestedNumProcesses " + sess.requestedProcesses);
            }
            boolean foundArp = false;
            // Pre-resolved ARP ranges are written only when ports are reserved and the group has
            // entries; otherwise a commented sample line is written.
            if (reservePorts && sess.preResolvedArpList.size() > 0)
            {
                for (PreResolvedArpInfo preArpInfo: sess.preResolvedArpList)
                {
                    sb.append("\nset arp_range [ls::create  PreResolvedArpAddress -under $tss_");
                    sb.append(" -StartingAddress \"" + preArpInfo.startingAddress + "\" -NumNodes " + preArpInfo.numNodes +
                              " -OuterVlanId " + preArpInfo.outerVlanId  + " ]");
                    foundArp = true;
                }
            }
            else
            {
                sb.append("\n# set arp_range [ls::create  PreResolvedArpAddress -under $tss_");
                sb.append(" -StartingAddress \"1.1.1.1\" -NumNodes 1 -OuterVlanId 0]");
            }
            // Because this check sits inside the group loop, the -UseIpv6RouteSolicitation line is
            // written once for every group that produced an ARP range, so two such groups write it
            // twice.
            if (foundArp)  // Need to enable config
            {
                sb.append("\nls::config $test_ -UseIpv6RouteSolicitation " + useIpv6RouteSolicitation);
            }
            sb.append("\n\n");
            // tci numbers the test cases within the group for the "tc[...]" labels; it restarts at
            // 0 for each group.
            int tci = 0;
            for (ScriptInfo tc : sess.getTestCases())
            {
                sb.append("\n#### Test Case Instance ts[" + i + "]::tc[" + (tci++) + "]");
                sb.append("\nset tc_ [ls::retrieve testcase -libraryId ");
                // A test case with a root name is retrieved by its root repository and root name;
                // otherwise by its own repository and name.
                if (tc.getRootName() != null)
                {
                    sb.append(tc.getRootRepository());
                    sb.append(" \"" + tc.getRootName() + "\"]");
                }
                else
                {
                    sb.append(tc.getRepository());
                    sb.append(" \"" + tc.getName() + "\"]");
                }
                // Attaches the retrieved test case to group i, so test cases keep their order
                // within the group.
                sb.append("\nls::config $test_.TsGroup(" + i + ") -children-Tc $tc_");
                // Maps the bracketed part of each report entry name to "section - prefix", sorted
                // by key. For "Latency[Node1]" in section "Sec", bi is 7 and the key comes from
                // Strings.TrimEnd("Node1]", 1), with the value "Sec - Latency". Names without '['
                // or starting with '[' are skipped, and a later duplicate key replaces the earlier
                // value.
                Map<String, String> conditionNodes = new TreeMap<>();
                LauncherInterface launcher = tc.getLauncher();
                if (launcher != null)
                {
                    // getReports receives the test case's parameters and returns report entries
                    // grouped by section name; the sections become the "ts" prefix in the map
                    // values.
                    Map<String, ArrayList<NVPair>> tsMap = launcher.getReports(tc.getP2Parameters());
                    for (String ts : tsMap.keySet())
                    {
                        ArrayList<NVPair> sectionVals = tsMap.get(ts);
                        for (NVPair nv : sectionVals)
                        {
                            try
                            {
                                int bi = nv.name.indexOf("[");
                                if (bi > 0)
                                {
                                    conditionNodes.put(Strings.TrimEnd(nv.name.substring(bi + 1), 1), ts + " - " + nv.name.substring(0, bi));
                                }
                            }
                            catch (Exception e) { /* allow the substring to fail*/}
                        }
                    }
                }
                // The test case writes its own configuration against $tc_ and receives the map
                // built from its launcher's reports; the map is empty when the test case has no
                // launcher.
                tc.dumpTclConfig("$tc_", sb, conditionNodes);
                sb.append("\n");
            }
        }

        // Written whenever any assignment list exists, whether or not processes are reserved.
        // GenerateProcessAssignments runs first so that the TsProcessAssignments(i).TcGroup(np)
        // nodes configured next can be addressed.
        if (getGroupProcessIndexes().size() > 0)
        {
            sb.append("\n### Port Reservation Assignments\n");
            sb.append("\nls::perform GenerateProcessAssignments -TestSession $test_");
            for (int i = 0; i < getGroupProcessIndexes().size(); ++i)
            {
                List<Integer> indexes = getGroupProcessIndexes().get(i);
                for (int np = 0; np < indexes.size(); ++np)
                {
                    Integer index = indexes.get(np);
                    sb.append("\nls::config $test_.TsProcessAssignments(" + i);
                    sb.append(").TcGroup(" + np + ") -ProcessIndex " + index);
                }
            }
        }
        // Favorites go under $test_.Favorites. The HttpPost configuration is written only inside
        // this branch, so it needs both a non-empty table1 and a non-empty url.
        if (table1.size() > 0)
        {
            for (MeasurementId mt: table1)
            {
                sb.append("\nset meas_ [ls::create MeasurementId -under $test_.Favorites]");
                mt.dumpTclConfig("$meas_", sb);
            }
            if (httpPostInfo.url.length() > 0)
            {
                httpPostInfo.dumpTclConfig("$test_.HttpPost", sb);
            }
        }
        if (table2.size() > 0)
        {
            for (MeasurementId mt: table2)
            {
                sb.append("\nset meas_ [ls::create MeasurementId -under $test_.Favorites2]");
                mt.dumpTclConfig("$meas_", sb);
            }
        }

        // Each chart's measurements go under Chart(m), where m matches the index used by getChart
        // and setChart; empty charts produce no lines.
        for (int m = 0; m < charts.length; ++m)
        {
            if (charts[m].size() > 0)
            {
                for (MeasurementId mt : charts[m])
                {
                    sb.append("\nset meas_ [ls::create MeasurementId -under $test_.Chart(" + m + ")]");
                    mt.dumpTclConfig("$meas_", sb);
                }
            }
        }

        if (portCapture.size() > 0)
        {
            sb.append("\n### Port Capture Configuration update\n");
            // GeneratePortCaptureConfiguration runs before the script reads PortCaptureConfig(i),
            // and the i-th capture in the list configures the i-th generated node.
            sb.append("\nls::perform GeneratePortCaptureConfiguration -TestSession $test_");
            for (int i = 0; i < portCapture.size(); ++i)
            {
                sb.append("\nset capture_cfg_ [ls::get $test_ -children-PortCaptureConfig(" + i + ")]");
                portCapture.get(i).dumpTclConfig("$capture_cfg_", sb);
            }
        }

        // The script ends with a comment line and a trailing newline.
        sb.append("\n### End Test Session\n");
        return sb.toString();
    }

    /**
     * Builds the JSON by hand. buildTestSessionStart writes the members before tsGroups and
     * buildTestSessionEnd the ones after. In this method a "first" flag that starts false and
     * turns true after the first element means "an element was already written", so a comma goes
     * before every later element.
     */
    public final String asJson()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        buildTestSessionStart(sb);
        sb.append(",\n  \"tsGroups\": [\n");
        boolean first = false;
        for (ScenarioInfo sinfo : getSessions())
        {
            if (first)
            {
                sb.append(",\n");
            }
            first = true;
            sb.append("      {\n");
            // The preResolvedArpAddresses array is written only for groups that have entries; bb
            // marks whether an entry was already written so that commas separate them.
            if (sinfo.preResolvedArpList.size() > 0)
            {
                sb.append("        \"preResolvedArpAddresses\": [\n");
                boolean bb = false;
                for (PreResolvedArpInfo info : sinfo.preResolvedArpList)
                {
                    if (bb == false)
                    {
                        bb = true;
                        sb.append("          {");
                    }
                    else
                    {
                        sb.append(",\n          { ");
                    }
                    JsonUtil.Print(sb, " ", "numNodes", info.numNodes);
                    JsonUtil.Print(sb, ",  ", "outerVlanId", info.outerVlanId);
                    JsonUtil.Print(sb, ",  ", "startingAddress", JsonUtil.Escape(info.startingAddress));
                    sb.append(" }");
                }
                sb.append("\n        ],\n");
            }
            // tsId is always written for each group, followed by the testCases array.
            JsonUtil.Print(sb, "        ", "tsId", sinfo.getTsId());
            sb.append(",\n        \"testCases\": [\n");
            boolean firstTc = false;
            for (ScriptInfo scriptInfo : sinfo.getTestCases())
            {
                if (firstTc)
                {
                    sb.append(",\n");
                }
                firstTc = true;
                sb.append("         {\n");
                JsonUtil.Print(sb, "            ", "name", JsonUtil.Escape(scriptInfo.getName()));
                // The "type" member carries the root name of the test case.
                JsonUtil.Print(sb, ",\n            ", "type", scriptInfo.getRootName());
                // The intent of the test and the vwTagsInfo object are written only when the
                // "in_touch_report" feature is enabled. Each tag i becomes "tag<i+1>Name" and
                // "tag<i+1>Value"; for example, tag 0 gives tag1Name and tag1Value.
                if (DataUtil.IsFeatureEnable("in_touch_report"))
                {
                    JsonUtil.Print(sb, ",\n            ", "visionWorksIntentOfTest", JsonUtil.Escape(scriptInfo.getIntentOfTest()));
                    sb.append(",\n            \"vwTagsInfo\": {");
                    VwTagsInfo vwInfo = scriptInfo.getVwTags();
                    for (int tag = 0; tag < vwInfo.tags.length; ++tag)
                    {
                        if (tag > 0) sb.append(",");
                        String name = "tag" + (tag + 1);
                        JsonUtil.Print(sb, "\n            ", name + "Name", vwInfo.tags[tag].name);
                        JsonUtil.Print(sb, ",\n            ", name + "Value", JsonUtil.Escape(vwInfo.tags[tag].value));
                    }
                    sb.append("\n            }\n");
                }
                sb.append(",\n            \"associatedPhys\": [");
                // Each associated name is wrapped in double quotes and joined with commas; for
                // example, eth1 and eth2 give ["eth1","eth2"]. With no names the result is [].
                List<String> phyNames = Arrays.asList(scriptInfo.getAssociatedEths()).stream().map(a -> "\"" + a + "\"").collect(Collectors.toList());
                sb.append(String.join(",", phyNames));
                sb.append("]");
                sb.append(",\n            \"parameters\": {");
                // f tracks whether a parameter was already written. Null values are skipped, as
                // are types for which determineClass returns null, such as P_LongHex,
                // P_LibraryItemInfo or a boxed number, even though asJson(key, ...) can write
                // them.
                boolean f = false;
                for (Object key : scriptInfo.getP2Parameters().keySet())
                {
                    Object param = scriptInfo.getP2Parameters().get(key);
                    if (param == null)
                    {
                        continue;
                    }
                    String className = determineClass(param);
                    if (className == null)
                    {
                        continue;
                    }
                    if (f) sb.append(",");
                    f = true;
                    sb.append("\n");
                    // Writes "key": value with the value's nested content indented three spaces
                    // deeper.
                    asJson(key.toString(), param, sb, "               ");
                }
                sb.append("\n            }");
                sb.append(",\n            \"ueInfoCriteria\": [");
                // usf is true until the first criterion is written; criteria after it are
                // separated by ", ".
                boolean usf = true;
                for (UeInfoCriterion ucr : scriptInfo.getCriteria())
                {
                    if (!usf)
                    {
                        sb.append(", ");
                    }
                    usf = false;
                    // Each UE info criterion becomes an object with its description, index, result
                    // type, status and its list of conditions.
                    sb.append("\n              {\n                \"description\": \"" + JsonUtil.Escape(ucr.getFullDescription()) + "\"");
                    sb.append(",\n                \"index\": " + ucr.index);
                    sb.append(",\n                \"resultType\": \"" + ucr.getTypeStr() + "\"");
                    sb.append(",\n                \"status\": \"" + ucr.getStatusString() + "\"");
                    sb.append(",\n                \"ueInfoConditions\": [");
                    boolean ucf = true;
                    for (UeInfoCondition uct : ucr.getConditions())
                    {
                        if (!ucf)
                        {
                            sb.append(", ");
                        }
                        ucf = false;
                        // Each condition writes its field, the enum names of its operator and
                        // source, and its escaped value.
                        sb.append("\n                  {\n                    \"field\": \"" + uct.field + "\"");
                        sb.append(",\n                    \"operator\": \"" + uct.operator.name() + "\"");
                        sb.append(",\n                    \"source\": \"" + uct.source.name() + "\"");
                        sb.append(",\n                    \"value\": \"" + JsonUtil.Escape(uct.value) + "\"");
                        sb.append("\n                  }");
                    }
                    sb.append("\n                ]\n              }");
                }
                sb.append("\n            ]");
                sb.append("\n         }");
            }
            sb.append("\n       ]");
            sb.append("\n     }");
        }
        sb.append("\n  ]");
        // buildTestSessionEnd starts every member with a comma, so it depends on the tsGroups
        // array written just before it.
        buildTestSessionEnd(sb);
        sb.append("\n}");
        return sb.toString();
    }

    /**
     * Writes one "key": value member, starting with baseSpaces. The first matching instanceof
     * branch wins. Null gives an empty string, a String is escaped and quoted, each structured
     * parameter type writes itself inside braces with three more spaces of indent, and any other
     * object is written as its escaped toString().
     */
    public void asJson(final String key, final Object param, final StringBuilder sb, final String baseSpaces)
    {
        sb.append(baseSpaces);
        sb.append("\"" + key);
        if (param == null)
        {
            sb.append("\": \"\"");
        }
        else if (param instanceof String)
        {
            sb.append("\": \"");
            sb.append(JsonUtil.Escape((String) param));
            sb.append("\"");
        }
        else if (param instanceof P_TestDataFile)
        {
            // The P_ types add their own members into the open brace; the closing brace is
            // indented with baseSpaces to line up with the key.
            sb.append("\": {");
            ((P_TestDataFile) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "}");
        }
        else if (param instanceof P_TestNode)
        {
            sb.append("\": {");
            ((P_TestNode) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "}");
        }
        else if (param instanceof P_DMF)
        {
            sb.append("\": {");
            ((P_DMF) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "}");
        }
        else if (param instanceof P_SUT)
        {
            sb.append("\": {");
            ((P_SUT) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "}");
        }
        else if (param instanceof P_Array)
        {
            sb.append("\": {");
            // P_Array is written through the static AsJson rather than an instance method.
            P_Array.AsJson((P_Array) param, sb, baseSpaces + "   ");
            sb.append(baseSpaces + "}");
        }
        else if (param instanceof P_LongHex)
        {
            sb.append("\": {");
            ((P_LongHex) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "}");
        }
        else if (param instanceof P_MessageEditor)
        {
            sb.append("\": {");
            ((P_MessageEditor) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "}");
        }
        else if (param instanceof P_LibraryItemInfo)
        {
            sb.append("\": {");
            ((P_LibraryItemInfo) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "}");
        }
        else if (param instanceof P_VSA)
        {
            sb.append("\": {");
            ((P_VSA) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "}");
        }
        else if (param instanceof P_SimClient)
        {
            sb.append("\": {");
            ((P_SimClient) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "}");
        }
        else if (param instanceof P_WirelessNode)
        {
            sb.append("\": {");
            ((P_WirelessNode) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "}");
        }
        else if (param instanceof P_WifiNode)
        {
            sb.append("\": {");
            ((P_WifiNode) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "}");
        }
        else if (param instanceof P_UeNode)
        {
            sb.append("\": {");
            ((P_UeNode) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "}");
        }
        else
        {
            sb.append("\": \"");
            sb.append(JsonUtil.Escape(param.toString()));
            sb.append("\"");
        }
    }

    public void asVwJson(final Object param, final StringBuilder sb, final String infoParamName, final String baseSpaces)
    {
        // Always starts with a comma and newline, so the caller must already have written a member
        // before it.
        sb.append(",\n");
        // Branches that call asJson, such as P_DMF, P_LongHex and P_MessageEditor, append a
        // closing "]" with baseSpaces afterwards. Branches that call asVwJson append nothing,
        // except P_UeNode, which also appends "]".
        if (param instanceof P_TestDataFile)
        {
            ((P_TestDataFile) param).asVwJson(sb, baseSpaces);
        }
        else if (param instanceof P_TestNode)
        {
            ((P_TestNode) param).asVwJson(sb, baseSpaces + "   ");
        }
        else if (param instanceof P_DMF)
        {
            ((P_DMF) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "]");
        }
        else if (param instanceof P_SUT)
        {
            ((P_SUT) param).asVwJson(sb, baseSpaces + "   ");
        }
        else if (param instanceof P_Array)
        {
            ((P_Array) param).asVwJson(sb, baseSpaces);
        }
        else if (param instanceof P_LongHex)
        {
            ((P_LongHex) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "]");
        }
        else if (param instanceof P_MessageEditor)
        {
            ((P_MessageEditor) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "]");
        }
        else if (param instanceof P_LibraryItemInfo)
        {
            ((P_LibraryItemInfo) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "]");
        }
        else if (param instanceof P_VSA)
        {
            ((P_VSA) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "]");
        }
        else if (param instanceof P_SimClient)
        {
            ((P_SimClient) param).asVwJson(sb, baseSpaces + "   ");
        }
        else if (param instanceof P_WirelessNode)
        {
            ((P_WirelessNode) param).asVwJson(sb, baseSpaces + "   ");
        }
        else if (param instanceof P_WifiNode)
        {
            ((P_WifiNode) param).asJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "]");
        }
        else if (param instanceof P_UeNode)
        {
            ((P_UeNode) param).asVwJson(sb, baseSpaces + "   ");
            sb.append(baseSpaces + "]");
        }
        else
        {
            // Any other value is described as a basic type: a fixed "type" member and a "default"
            // member holding its toString(). A null param reaches this branch and throws
            // NullPointerException at toString().
            JsonUtil.Print(sb, "           ", "type", "integer|float|string|bool");
            sb.append(",\n");
            JsonUtil.Print(sb, "           ", "default", String.valueOf(param.toString()));
        }
    }

    /**
     * Hands the JSON object to the matching parameter type's updateVw2. Strings, null and other
     * types match no branch and are left untouched.
     */
    public void updateVw(final Object param, final JSONObject obj)
    {
        if (param instanceof P_TestDataFile)
        {
            ((P_TestDataFile) param).updateVw2(obj);
        }
        else if (param instanceof P_TestNode)
        {
            ((P_TestNode) param).updateVw2(obj);
        }
        else if (param instanceof P_DMF)
        {
            ((P_DMF) param).updateVw2(obj);
        }
        else if (param instanceof P_SUT)
        {
            ((P_SUT) param).updateVw2(obj);
        }
        else if (param instanceof P_Array)
        {
            ((P_Array) param).updateVw2(obj);
        }
        else if (param instanceof P_LongHex)
        {
            ((P_LongHex) param).updateVw2(obj);
        }
        else if (param instanceof P_MessageEditor)
        {
            ((P_MessageEditor) param).updateVw2(obj);
        }
        else if (param instanceof P_LibraryItemInfo)
        {
            ((P_LibraryItemInfo) param).updateVw2(obj);
        }
        else if (param instanceof P_VSA)
        {
            ((P_VSA) param).updateVw2(obj);
        }
        else if (param instanceof P_SimClient)
        {
            ((P_SimClient) param).updateVw2(obj);
        }
        else if (param instanceof P_WirelessNode)
        {
            ((P_WirelessNode) param).updateVw2(obj);
        }
        else if (param instanceof P_WifiNode)
        {
            ((P_WifiNode) param).updateVw2(obj);
        }
        else if (param instanceof P_UeNode)
        {
            ((P_UeNode) param).updateVw2(obj);
        }
    }

    /**
     * Writes the session-level members without the opening brace, which asJson supplies, mostly in
     * alphabetical key order. The optional first member adds its own trailing comma because
     * autoDeleteTimeoutMins, which is always written, starts with only a newline. The criteria
     * array closes with "]," for the same reason, and description follows with no leading comma.
     */
    public void buildTestSessionStart(final StringBuilder sb)
    {
        if (handleRecycledTs())
        {
        JsonUtil.Print(sb, "\n  ", "abortWhenAnyTsRecycles", !handleRecycledTs());
        sb.append(",");
        }
        JsonUtil.Print(sb, "\n  ", "autoDeleteTimeoutMins", getAutoDeleteTimeoutMins());
        // charts and criteria are always present as arrays, even when they are empty.
        sb.append(",\n  \"charts\": [\n");
        buildCharts(sb);
        sb.append("\n  ]");

        sb.append(",\n  \"criteria\": [\n");
        buildCriteria(sb);
        sb.append("\n  ],");

        // Reads common for description, keywords, library, lastSavedDate and name, so
        // createRepositoryInfo must have run first.
        JsonUtil.Print(sb, "\n  ", "description", JsonUtil.Escape(getCommon().getDescription()));
        JsonUtil.Print(sb, ",\n  ", "doNotDeleteTempFiles", getDoNotDeleteFiles());
        JsonUtil.Print(sb, ",\n  ", "duration", getDuration());
        if (getEthIssuesAsLog())  // Only include if true
        {
            JsonUtil.Print(sb, ",\n  ", "ethInitWarningsAsLogs", getEthIssuesAsLog());
        }

        sb.append(",\n  \"favoriteMeasurements\": [\n");
        buildFavoriteMeasurements(sb, getCustomTable1());
        sb.append("\n  ]");
        sb.append(",\n  \"favorite2Measurements\": [\n");
        buildFavoriteMeasurements(sb, getCustomTable2());
        sb.append("\n  ]");

        // httpPost always carries url, target and username, each escaped.
        sb.append(",\n  \"httpPost\": {\n");
        JsonUtil.Print(sb, "\n    ", "url", JsonUtil.Escape(getHttpPostInfo().url));
        JsonUtil.Print(sb, ",\n    ", "target", JsonUtil.Escape(getHttpPostInfo().target));
        JsonUtil.Print(sb, ",\n    ", "username", JsonUtil.Escape(getHttpPostInfo().username));
        sb.append("\n  }");

        JsonUtil.Print(sb, ",\n  ", "iterations", getLoops());
        JsonUtil.Print(sb, ",\n  ", "keywords", getCommon().getKeywordsAsString());
        JsonUtil.Print(sb, ",\n  ", "library", getCommon().getUid());
        // lastSavedDate is the toString() of the save-level date, escaped into a JSON string.
        JsonUtil.Print(sb, ",\n  ", "lastSavedDate", JsonUtil.Escape(getCommon().getSaveLevelAsDate().toString()));
        JsonUtil.Print(sb, ",\n  ", "name", JsonUtil.Escape(getCommon().getName()));

        // portCapture is always written; with no captures the array is empty.
        sb.append(",\n  \"portCapture\": [\n");
        buildPortCaptures(sb);
        sb.append("\n   ]");
        // preserveNumProcesses is written only when processes are reserved, and processAssignments
        // only when assignment lists also exist. buildProcessAssignments still emits one entry for
        // every session, not one for every list.
        if (reserveProcesses())
        {
            JsonUtil.Print(sb, ",\n  ", "preserveNumProcesses", enforceMinProcesses());
            if (!getGroupProcessIndexes().isEmpty())
            {
                sb.append(",\n  \"processAssignments\": [\n");
                buildProcessAssignments(sb);
                sb.append("\n  ]");
            }
        }

        sb.append(",\n  \"reportOptions\": ");
        buildReportOptions(sb);

        if (getReliableControl()) // Only include if true
        {
            // The flag in reliableControl is written under the key remoteTestServers.
            JsonUtil.Print(sb, ",\n  ", "remoteTestServers", getReliableControl());
        }

        // reservePorts and reserveProcesses are always written; reservations and steps only when
        // their lists are not empty.
        JsonUtil.Print(sb, ",\n  ", "reservePorts", reservePorts());
        JsonUtil.Print(sb, ",  ", "reserveProcesses", reserveProcesses());
        if (getPhyReservations().size() > 0)
        {
            sb.append(",\n  \"reservations\": [\n");
            buildReservations(sb);
            sb.append("\n  ]");
        }
        if (getSteps().size() > 0)
        {
            sb.append(",\n  \"steps\": [\n");
            buildSteps(sb);
            sb.append("\n  ]");
        }
        if (getSnmpTrapType() > 0)
        {
            JsonUtil.Print(sb, ",\n  ", "trapCategory", getSnmpTrapCategory());
            JsonUtil.Print(sb, ",\n  ", "trapFailedSeverity", getSnmpTrapSeverityString());
        }

        // trapType is always written, as the toString() of the matching TRAP_TYPES entry, even
        // when trapping is off.
        JsonUtil.Print(sb, ",\n  ", "trapType", getSnmpTrapTypeObject().toString());
    }

    /**
     * Always writes five inner arrays, matching the five lists in charts, so each chart keeps its
     * slot even when empty. Chart entries carry the same members as favorites plus yAxis.
     */
    void buildCharts(final StringBuilder sb)
    {
        for(int m = 0; m < 5; ++m)
        {
            if (m > 0) sb.append(",");
            boolean first = false;
            List<MeasurementId> chart = getChart(m);
            sb.append("\n      [\n");
            for (MeasurementId id : chart)
            {
                if (first) sb.append(",");
                first = true;
                sb.append("\n        {");
                JsonUtil.Print(sb, "  ", "ts", id.getTs());
                JsonUtil.Print(sb, ",  ", "tc", id.getTc());
                JsonUtil.Print(sb, ",  ", "tab", id.getTab());
                JsonUtil.Print(sb, ",  ", "name", id.getName());
                JsonUtil.Print(sb, ",  ", "perInterval", id.isPerInterval());
                JsonUtil.Print(sb, ",  ", "subtotalTab", id.getSubtotalTab());
                JsonUtil.Print(sb, ",  ", "yAxis", id.getYaxis());
                sb.append("  }");
            }
            sb.append("\n     ]");
        }
    }

    void buildCriteria(final StringBuilder sb)
    {
        // first is false until a criterion is written; every criterion after it gets a leading
        // comma.
        boolean first = false;
        for (Criterion crit : getCriteria())
        {
            if (first) sb.append(",");
            first = true;
            sb.append("\n      {");
            Condition cond = crit.getCondition();
            // The instanceof chain writes conditionClass and the members of that condition type; a
            // condition that matches none of these classes gets no condition members.
            if (cond instanceof MeasurementCondition)
            {
                MeasurementCondition eccond = (MeasurementCondition)cond;
                JsonUtil.Print(sb, "  ", "conditionClass", "MeasurementCondition");
                JsonUtil.Print(sb, ",  ", "conditionDescription", JsonUtil.Escape(eccond.getDescription()));
                JsonUtil.Print(sb, ",  ", "conditionName", JsonUtil.Escape(eccond.getName()));
                JsonUtil.Print(sb, ",  ", "conditionOperator", JsonUtil.Escape(eccond.getOperator().name()));
                JsonUtil.Print(sb, ",  ", "conditionTab", JsonUtil.Escape(eccond.getTab()));
                JsonUtil.Print(sb, ",  ", "conditionTc", eccond.getTc());
                JsonUtil.Print(sb, ",  ", "conditionTs", eccond.getTs());
                JsonUtil.Print(sb, ",  ", "conditionValue", JsonUtil.Escape(eccond.getValue()));
            }
            else if (cond instanceof MeasurementsCondition)
            {
                MeasurementsCondition eccond = (MeasurementsCondition)cond;
                JsonUtil.Print(sb, "  ", "conditionClass", "MeasurementsCondition");
                JsonUtil.Print(sb, ",  ", "conditionDescription", JsonUtil.Escape(eccond.getDescription()));
                JsonUtil.Print(sb, ",  ", "conditionName", JsonUtil.Escape(eccond.getName()));
                JsonUtil.Print(sb, ",  ", "conditionName2", JsonUtil.Escape(eccond.getName2()));
                JsonUtil.Print(sb, ",  ", "conditionOperator", JsonUtil.Escape(eccond.getOperator().name()));
                JsonUtil.Print(sb, ",  ", "conditionTab", JsonUtil.Escape(eccond.getTab()));
                JsonUtil.Print(sb, ",  ", "conditionTab2", JsonUtil.Escape(eccond.getTab2()));
                JsonUtil.Print(sb, ",  ", "conditionTc", eccond.getTc());
                JsonUtil.Print(sb, ",  ", "conditionTc2", eccond.getTc2());
                JsonUtil.Print(sb, ",  ", "conditionTs", eccond.getTs());
                JsonUtil.Print(sb, ",  ", "conditionTs2", eccond.getTs2());
            }
            else if (cond instanceof TestStateOrStepCondition)
            {
                TestStateOrStepCondition eccond = (TestStateOrStepCondition)cond;
                JsonUtil.Print(sb, "  ", "conditionClass", "TestStateOrStepCondition");
                JsonUtil.Print(sb, ",  ", "conditionDescription", JsonUtil.Escape(eccond.getDescription()));
                JsonUtil.Print(sb, ",  ", "conditionOperator", JsonUtil.Escape(eccond.getOperator().name()));
                JsonUtil.Print(sb, ",  ", "conditionStateOrStep", JsonUtil.Escape(eccond.getStateOrStep()));
            }
            else if (cond instanceof TcStateCondition)
            {
                TcStateCondition eccond = (TcStateCondition)cond;
                JsonUtil.Print(sb, "  ", "conditionClass", "TcStateCondition");
                JsonUtil.Print(sb, ",  ", "conditionDescription", JsonUtil.Escape(eccond.getDescription()));
                JsonUtil.Print(sb, ",  ", "conditionOperator", JsonUtil.Escape(eccond.getOperator().name()));
                JsonUtil.Print(sb, ",  ", "conditionState", JsonUtil.Escape(eccond.getState()));
                JsonUtil.Print(sb, ",  ", "conditionTc", eccond.getTc());
                JsonUtil.Print(sb, ",  ", "conditionTs", eccond.getTs());
            }
            else if (cond instanceof TsCpuCondition)
            {
                TsCpuCondition eccond = (TsCpuCondition)cond;
                JsonUtil.Print(sb, "  ", "conditionClass", "TsCpuCondition");
                JsonUtil.Print(sb, ",  ", "conditionDescription", JsonUtil.Escape(eccond.getDescription()));
                JsonUtil.Print(sb, ",  ", "conditionName", JsonUtil.Escape(eccond.getName()));
                JsonUtil.Print(sb, ",  ", "conditionOperator", JsonUtil.Escape(eccond.getOperator().name()));
                JsonUtil.Print(sb, ",  ", "conditionProcess", eccond.getProcess());
                JsonUtil.Print(sb, ",  ", "conditionTs", eccond.getTs());
            }
            else if (cond instanceof RunLogCondition)
            {
                RunLogCondition eccond = (RunLogCondition)cond;
                JsonUtil.Print(sb, "  ", "conditionClass", "RunLogCondition");
                JsonUtil.Print(sb, ",  ", "conditionDescription", JsonUtil.Escape(eccond.getDescription()));
                JsonUtil.Print(sb, ",  ", "conditionLevelMask", eccond.getLevelMask());
                JsonUtil.Print(sb, ",  ", "conditionOperator", JsonUtil.Escape(eccond.getOperator().name()));
                JsonUtil.Print(sb, ",  ", "conditionTc", eccond.getTc());
                JsonUtil.Print(sb, ",  ", "conditionTs", eccond.getTs());
                JsonUtil.Print(sb, ",  ", "conditionValue", JsonUtil.Escape(eccond.getMessage()));
            }
            else if (cond instanceof CompoundCondition)
            {
                CompoundCondition eccond = (CompoundCondition)cond;
                JsonUtil.Print(sb, "  ", "conditionClass", "CompoundCondition");
                JsonUtil.Print(sb, ",  ", "conditionDescription", JsonUtil.Escape(eccond.getDescription()));
                JsonUtil.Print(sb, ",  ", "conditionOperator", JsonUtil.Escape(eccond.getOperator().name()));
            }
            // Members common to all criteria follow. expire and start are named through
            // Criterion.EVENTS, while reset and stop use Criterion.EVENTS2.
            JsonUtil.Print(sb, ",  ", "description", JsonUtil.Escape(crit.getFullDescription()));
            JsonUtil.Print(sb, ",  ", "expireCriterion", Criterion.GetWhen(Criterion.EVENTS, crit.expireCriterion));
            JsonUtil.Print(sb, ",  ", "expireLogicalNot", crit.expireLogicalNot);
            JsonUtil.Print(sb, ",  ", "index", crit.index);
            JsonUtil.Print(sb, ",  ", "name", JsonUtil.Escape(crit.getName()));
            JsonUtil.Print(sb, ",  ", "resetCriterion", Criterion.GetWhen(Criterion.EVENTS2, crit.resetCriterion));
            JsonUtil.Print(sb, ",  ", "resetLogicalNot", crit.resetLogicalNot);
            JsonUtil.Print(sb, ",  ", "resultType", crit.getTypeStr());
            JsonUtil.Print(sb, ",  ", "startCriterion", Criterion.GetWhen(Criterion.EVENTS, crit.startCriterion));
            JsonUtil.Print(sb, ",  ", "startLogicalNot", crit.startLogicalNot);
            JsonUtil.Print(sb, ",  ", "stopCriterion", Criterion.GetWhen(Criterion.EVENTS2, crit.stopCriterion));
            JsonUtil.Print(sb, ",  ", "stopLogicalNot", crit.stopLogicalNot);
            sb.append("  }");
        }
    }

    /**
     * Here "first" starts true and turns false after the first capture, the opposite of the
     * convention in asJson. Every capture writes active and ievEnabled. The ieValidation object is
     * included only when validation is enabled and present.
     */
    void buildPortCaptures(final StringBuilder sb)
    {
        boolean first = true;
        for (EthCaptureConfigInfo capture : getPortCaptureInfo())
        {
            if (first)
            {
                sb.append("     { ");
            }
            else
            {
                sb.append(",\n     { ");
            }
            JsonUtil.Print(sb, " ", "active", capture.active);
            JsonUtil.Print(sb, ",  ", "ievEnabled", capture.ievEnabled);
            if (capture.ievEnabled && capture.ieValidation != null)
            {
                sb.append(",\n   \"ieValidation\": {\n");
                capture.ieValidation.toJson(sb);
                sb.append(" }");
            }
            JsonUtil.Print(sb, ",  ", "onStart", capture.starts);
            JsonUtil.Print(sb, ",  ", "options", JsonUtil.Escape(capture.toString(true)));
            JsonUtil.Print(sb, ",  ", "port", capture.port);
            JsonUtil.Print(sb, ",  ", "tsId", capture.tsId);

            // Overwrites the capture's stored tsIndex with the position of the first TS group
            // whose tsId matches, or -1 if none does. For example, groups with tsIds 5 and 9 and a
            // capture for 9 give tsIndex 1.
            capture.tsIndex = -1;
            int num = getSessions().size();
            for (int i = 0; i < num; ++i)
            {
                if (getSessions().get(i).getTsId() == capture.tsId)
                {
                    capture.tsIndex = i;
                    break;
                }
            }
            JsonUtil.Print(sb, ",  ", "tsIndex", capture.tsIndex);
            sb.append(" }");
            first = false;
        }
    }

    /**
     * For each TS group, builds the list of daemon-group process indexes and passes it to
     * prepareDaemonGroups, then writes the group's TC groups with their process. The TsLicenseInfo
     * limit bounds the round-robin numbering.
     */
    void buildProcessAssignments(final StringBuilder sb)
    {
        // TcGroup and TCs
        int maxNumProcesses = TsLicenseInfo.GetMaxTsProcessesSupported();
        // Runs over every session, not over groupProcessIndexes, so a session without a stored
        // list still gets an entry with tsProcess -1 for each TC group.
        for (int i = 0; i < getSessions().size(); ++i)
        {
            ScenarioInfo sinfo = getSessions().get(i);
            List<Integer> daemonProcesses = null;
            // When an inner list exists for group i it is treated as the daemon process list for
            // that group; daemon groups beyond its length fall back to round-robin numbering.
            if (getGroupProcessIndexes().size() > i)
            {
                // Holds the stored process list for group i; it stays null when fewer lists than
                // groups were stored.
                daemonProcesses = getGroupProcessIndexes().get(i);
            }
            // Rebuilds daemonGroups before they are counted, so the count reflects the session's
            // current test cases.
            sinfo.determineDaemonGroups();
            int numCpuGroups = sinfo.daemonGroups.size();
            // To make sure daemon groups run on each CPU, just assign via round-robin
            ArrayList<Integer> indexes = new ArrayList<>();
            // nextIndex advances for every daemon group, even when a stored value was used. For
            // example, with a limit of 8, three daemon groups and a stored list [5], indexes
            // becomes [5, 1, 2].
            int nextIndex = 0;
            for (int d=0; d < numCpuGroups; ++d)
            {
                if (daemonProcesses != null && daemonProcesses.size() > d)
                {
                    indexes.add(daemonProcesses.get(d));
                }
                else
                {
                    indexes.add(nextIndex);
                }
                // The post-increment compares the old value, so nextIndex goes back to 0 only
                // after the value equal to maxNumProcesses has been handed out.
                if (nextIndex++ >= maxNumProcesses)
                {
                    nextIndex = 0;
                }
            }
            // Gives the chosen indexes to the session, which fills daemonGroupTCs for the output
            // below.
            sinfo.prepareDaemonGroups(indexes);

            // Now output in order to tcGroups, then tcs for a scenario/ts

            if (i == 0)
            {
                // The first session's object gets no leading comma; every later one is preceded by
                // ",\n".
                sb.append("     { ");
            }
            else
            {
                sb.append(",\n     { ");
            }
            sb.append("  \"tcGroups\": [\n");
            // One object for each entry of daemonGroupTCs, in list order; tcg is that entry's
            // position.
            for (int tcg = 0; tcg < sinfo.daemonGroupTCs.size(); ++tcg)
            {
                List<Integer> tcIndexes = sinfo.daemonGroupTCs.get(tcg);
                String data = "";
                for (Integer tc : tcIndexes)
                {
                    // Builds a space-separated list of test-case labels with a trailing space; for
                    // example, indexes 0 and 2 give "tc0 tc2 ".
                    data += "tc" + tc + " ";
                }
                if (tcg == 0)
                {
                    sb.append("       { ");
                }
                else
                {
                    sb.append(",\n       { ");
                }
                JsonUtil.Print(sb, "  ", "tcs", data);

                // A session without an assignment list (daemonProcesses null) has no stored
                // assignments.
                if (daemonProcesses != null && daemonProcesses.size() > tcg)
                {
                    // tsProcess comes from the stored list at the same position tcg; a list
                    // shorter than the number of TC groups gives -1 for the rest.
                    JsonUtil.Print(sb, ",  ", "tsProcess", daemonProcesses.get(tcg).intValue());
                }
                else
                {
                    JsonUtil.Print(sb, ",  ", "tsProcess", -1L);
                }
                sb.append("  }");
            }
            sb.append("\n       ]"); // end the tcGroups array

            // tsIndex is the session's position i, written next to its tsId.
            JsonUtil.Print(sb, ",  ", "tsId", sinfo.getTsId());
            JsonUtil.Print(sb, ",  ", "tsIndex", i);

            sb.append("\n     }"); // end this scenario info element
        }

    }

    /**
     * Writes one object for each step, with its delay, predecessor state and indexes, activity and
     * test-case indexes. Steps after the first open on a new line without indentation.
     */
    public void buildSteps(final StringBuilder sb)
    {
        boolean first = true;
        for (TestStep ts : getSteps())
        {
            if (first)
            {
                sb.append("     { ");
            }
            else
            {
                sb.append(",\n"); sb.append("{ ");
            }
            JsonUtil.Print(sb, "  ", "delaySec", ts.getDelaySec());
            JsonUtil.Print(sb, ",  ", "predecessorState", ts.getPredecessorState());
            JsonUtil.Print(sb, ",  ", "predecessorTcIndex", ts.getPredecessorTcIndex());
            JsonUtil.Print(sb, ",  ", "predecessorTsIndex", ts.getPredecessorTsIndex());
            JsonUtil.Print(sb, ",  ", "tcActivity", ts.getActivity());
            JsonUtil.Print(sb, ",  ", "tcIndex", ts.getTestCaseInstanceTcIndex());
            JsonUtil.Print(sb, ",  ", "tsIndex", ts.getTestCaseInstanceTsIndex());
            sb.append("\n     }");
            first = false;
        }

    }

    /**
     * Writes each measurement's ts, tc, tab, name, perInterval and subtotalTab. An empty list
     * writes nothing, so the caller's brackets form an empty array.
     */
    void buildFavoriteMeasurements(final StringBuilder sb, final List<MeasurementId> measurements)
    {
        boolean first = false;
        for (MeasurementId id : measurements)
        {
            if (first) sb.append(",");
            first = true;
            sb.append("\n      {");
            JsonUtil.Print(sb, "  ", "ts", id.getTs());
            JsonUtil.Print(sb, ",  ", "tc", id.getTc());
            JsonUtil.Print(sb, ",  ", "tab", id.getTab());
            JsonUtil.Print(sb, ",  ", "name", id.getName());
            JsonUtil.Print(sb, ",  ", "perInterval", id.isPerInterval());
            JsonUtil.Print(sb, ",  ", "subtotalTab", id.getSubtotalTab());
            sb.append("  }");
        }
    }

    /**
     * Writes the report options object from ReportRequestInfo, mostly with the JSON key matching
     * the field. Where a field name differs, the key is what the output uses; for example,
     * includeDiagrams is written as includeTcDiagrams.
     */
    public void buildReportOptions(final StringBuilder sb)
    {
        ReportRequestInfo rInfo = getReportInfo();
        sb.append(" {");
        JsonUtil.Print(sb, "\n    ", "autoSaveInterval", rInfo.autoSaveInterval);
        JsonUtil.Print(sb, ",  ", "coreNodesPerSession", rInfo.coreNodesPerSession);
        JsonUtil.Print(sb, ",  ", "createDatabase", rInfo.createDatabase);
        JsonUtil.Print(sb, ",  ", "format", rInfo.format);
        JsonUtil.Print(sb, ",  ", "generateHtmlReport", rInfo.generateHtmlReport);
        JsonUtil.Print(sb, ",  ", "generateTac", rInfo.generateTac);
        JsonUtil.Print(sb, ",  ", "htmlRptUseTemplate", rInfo.htmlRptUseTemplate);
        JsonUtil.Print(sb, ",  ", "includeTcDiagrams", rInfo.includeDiagrams);
        JsonUtil.Print(sb, ",  ", "initialIntervalPeriod", rInfo.initialIntervalPeriod);
        JsonUtil.Print(sb, ",  ", "l3PerSession", rInfo.l3PerSession);
        JsonUtil.Print(sb, ",  ", "l3Subtotal", rInfo.l3subtotal);
        JsonUtil.Print(sb, ",  ", "l47PerSession", rInfo.l47perSession);
        JsonUtil.Print(sb, ",  ", "l47ClientPerPdu", rInfo.l47ClientPerPdu);
        JsonUtil.Print(sb, ",  ", "l47Subtotal", rInfo.l47subtotal);
        JsonUtil.Print(sb, ",  ", "mobileAccessPerSession", rInfo.mobileAccessPerSession);
        JsonUtil.Print(sb, ",  ", "mobileAccessPerBearer", rInfo.mobileAccessPerBearer);
        JsonUtil.Print(sb, ",  ", "numMns", rInfo.numMns);
        JsonUtil.Print(sb, ",  ", "numSessions", rInfo.numSessions);
        JsonUtil.Print(sb, ",  ", "perInterval", rInfo.perInterval);
        JsonUtil.Print(sb, ",  ", "requestedMaxIntervals", rInfo.maxIntervals);
        JsonUtil.Print(sb, ",  ", "startMn", rInfo.startMn);
        JsonUtil.Print(sb, ",  ", "startSession", rInfo.startSession);
        JsonUtil.Print(sb, ",  ", "tacOnlyWhenFailed", rInfo.tacOnFailed);
        JsonUtil.Print(sb, ",  ", "tc", rInfo.tc);
        JsonUtil.Print(sb, ",  ", "ts", rInfo.ts);
        JsonUtil.Print(sb, ",  ", "tsCpuCoreStats", rInfo.cpuAllCoreStats);
        JsonUtil.Print(sb, ",  ", "tsCpuProcessStats", rInfo.cpuProcessStats);
        JsonUtil.Print(sb, ",  ", "tsCpuStats", rInfo.cpuTsStats);
        // tsOverwrite picks FILE_MODES[0]; otherwise FILE_MODES[1] is used.
        JsonUtil.Print(sb, ",  ", "tsFileMode", rInfo.tsOverwrite ? ReportRequestInfo.FILE_MODES[0] : ReportRequestInfo.FILE_MODES[1]);
        JsonUtil.Print(sb, ",  ", "tsReport", rInfo.tsReport);
        JsonUtil.Print(sb, ",  ", "tsReportPerMn", rInfo.tsReportPerMn);
        JsonUtil.Print(sb, ",  ", "tsReportPerSession", rInfo.tsReportPerSession);
        JsonUtil.Print(sb, ",  ", "tsReportPerSessionL3Rates", rInfo.tsL3Rates);
        JsonUtil.Print(sb, ",  ", "tsRetrieveDisabled", rInfo.tsRetrieveDisabled);
        JsonUtil.Print(sb, ",  ", "useRealTimeForIntervals", rInfo.useRealTimeForIntervals);
        JsonUtil.Print(sb, ",  ", "measDbTemplateTdfLibrary", rInfo.measDbTemplateTdfLibrary);
        JsonUtil.Print(sb, ",  ", "measDbTemplateTdfName", rInfo.measDbTemplateTdfName);
        // The VisionWorks copy, intent, report and tags are written only when the
        // "in_touch_report" feature is enabled, using the same tagN naming as the test-case tags
        // in asJson.
        if (DataUtil.IsFeatureEnable("in_touch_report"))
        {
            JsonUtil.Print(sb, ",  ", "visionWorksCopy", rInfo.vwCopy);
            JsonUtil.Print(sb, ",  ", "visionWorksIntentOfTest", rInfo.intentOfTest);
            JsonUtil.Print(sb, ",  ", "visionWorksReport", rInfo.inTouchOutput);
            sb.append(",\n    \"vwTagsInfo\": {");
            VwTagsInfo vwInfo = rInfo.vwTags;
            for (int tag = 0; tag < vwInfo.tags.length; ++tag)
            {
                if (tag > 0) sb.append(",");
                String name = "tag" + (tag + 1);
                JsonUtil.Print(sb, "\n      ", name + "Name", vwInfo.tags[tag].name);
                JsonUtil.Print(sb, ",\n      ", name + "Value", JsonUtil.Escape(vwInfo.tags[tag].value));
            }
            sb.append("\n    }\n");
        }
        sb.append("  }");
    }

    /**
     * Returns the class label for a parameter value, or null for anything not listed here. asJson
     * uses a null label to skip the parameter. Among the P_ types handled by asJson(key, ...),
     * P_LongHex and P_LibraryItemInfo get null here.
     */
    public String determineClass(final Object param)
    {
        if (param instanceof String)
        {
            return "Basic";
        }
        else if (param instanceof P_TestNode)
        {
            return "TestNode";
        }
        else if (param instanceof P_SUT)
        {
            return "Sut";
        }
        else if (param instanceof P_WirelessNode)
        {
            return "WirelessNode";
        }
        else if (param instanceof P_Array)
        {
            return "Array";
        }
        else if (param instanceof P_TestDataFile)
        {
            return "Tdf";
        }
        else if (param instanceof P_MessageEditor)
        {
            return "MessageEditor";
        }
        else if (param instanceof P_DMF)
        {
            return "Dmf";
        }
        else if (param instanceof P_WifiNode)
        {
            return "WifiNode";
        }
        else if (param instanceof P_VSA)
        {
            return "Vsa";
        }
        else if (param instanceof P_SimClient)
        {
            return "SimClient";
        }
        else if (param instanceof P_UeNode)
        {
            return "UeNode";
        }
        return null;
    }

    /**
     * Closes the session-level members after tsGroups. useGratuitousArp is always written.
     * useIpv6RouteSolicitation is written once, thanks to the break, if any group has pre-resolved
     * ARP entries, whether or not ports are reserved. useTsProcessIndexes is written only when
     * processes are reserved.
     */
    public void buildTestSessionEnd(final StringBuilder sb)
    {
        JsonUtil.Print(sb, ",\n  ", "useGratuitousArp", useGratuitousArp());
        for (ScenarioInfo sinfo : getSessions())
        {
            if (sinfo.preResolvedArpList.size() > 0)
            {
                JsonUtil.Print(sb, ",\n  ", "useIpv6RouteSolicitation", useIpv6RouteSolicitation());
                break;
            }
        }
        if (reserveProcesses())
        {
            JsonUtil.Print(sb, ",\n  ", "useTsProcessIndexes", useAbsoluteProcesses());
        }
    }

    /**
     * Writes one object for each reservation, with tsId, tsIndex and tsName. The phySubnets and
     * routes arrays are added only when not empty.
     */
    public void buildReservations(final StringBuilder sb)
    {
        boolean first = true;
        for (TsPhyReservationInfo res : getPhyReservations())
        {
            if (first)
            {
                sb.append("     { ");
            }
            else
            {
                sb.append(",\n"); sb.append("     { ");
            }
            JsonUtil.Print(sb, "  ", "tsId", res.getTsId());
            JsonUtil.Print(sb, ",  ", "tsIndex", res.getTsIndex());
            JsonUtil.Print(sb, ",  ", "tsName", res.getTsName());

            List<TsPhyInfo> phys = res.getReservations();
            if (phys.size() > 0)
            {
                sb.append(",  \"phySubnets\": [\n");
                boolean fss = true;
                for (TsPhyInfo phy : phys)
                {
                    if (fss)
                    {
                        sb.append("       { ");
                    }
                    else
                    {
                        sb.append(",\n       { ");
                    }
                    JsonUtil.Print(sb, "  ", "base", phy.getBase());
                    JsonUtil.Print(sb, ",  ", "mask", phy.getMask());
                    JsonUtil.Print(sb, ",  ", "name", phy.getName());
                    JsonUtil.Print(sb, ",  ", "numIps", phy.getNumIps());
                    sb.append("  }");
                    fss = false;
                }
                sb.append("\n       ]");
            }

            // Each route array is ordered destination, mask, gateway, so indexes 0, 1 and 2 become
            // the keys destination, mask and gateway.
            List<String[]> routes = res.getRoutes();
            if (routes.size() > 0)
            {
                sb.append(",  \"routes\": [\n");
                boolean fss = true;
                for (String[] route : routes)
                {
                    if (fss)
                    {
                        sb.append("{ ");
                    }
                    else
                    {
                        sb.append(",\n"); sb.append("{ ");
                    }
                    JsonUtil.Print(sb, "  ", "destination", route[0]);
                    JsonUtil.Print(sb, ",  ", "gateway", route[2]);
                    JsonUtil.Print(sb, ",  ", "mask", route[1]);
                    sb.append("}");
                    fss = false;
                }
                sb.append("\n       ]");
            }
            sb.append("\n     }");
            first = false;
        }

    }
}
