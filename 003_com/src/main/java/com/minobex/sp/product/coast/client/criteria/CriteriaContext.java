package com.minobex.sp.product.coast.client.criteria;

import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.product.coast.comm.criteria.Condition;
import com.minobex.sp.product.coast.comm.criteria.MeasurementCondition;
import com.minobex.sp.product.coast.comm.criteria.MeasurementsCondition;
import com.minobex.sp.product.coast.comm.criteria.RunLogCondition;
import com.minobex.sp.product.coast.comm.criteria.TcStateCondition;
import com.minobex.sp.product.coast.comm.criteria.TestStateOrStepCondition;
import com.minobex.sp.product.coast.comm.criteria.TsCpuCondition;
import com.minobex.sp.product.coast.comm.flowrepository.TestCaseItem;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * What the criteria editors know of a test session: its test case instances (one a test case of a
 * server's loop group), the automation steps and the measurements of each test case. It writes the
 * description a condition shows, naming the test cases of the session.
 */
public final class CriteriaContext
{
    /** The session's test case instances (sourceId: server, instanceId: test case on it). */
    public final ArrayList<TestCaseItem> testCases = new ArrayList<TestCaseItem>();
    /** The views the measurement conditions choose from: the test case instances. */
    public final ArrayList<TestCaseItem> views = testCases;
    /** The automation step rows of the session. */
    public final Vector<Vector> steps;
    private final List<ArrayList<ScriptInfo>> loopGroups;
    private final List<TestDataFileRef> servers;

    public CriteriaContext(Vector criteria, List<ArrayList<ScriptInfo>> loopGroups, List<TestDataFileRef> servers, Vector steps)
    {
        this.loopGroups = loopGroups;
        this.servers = servers;
        this.steps = steps;
        refresh();
    }

    /** Reads the test case instances of the session again. */
    public void refresh()
    {
        testCases.clear();
        for (int ts = 0; ts < loopGroups.size(); ts++)
        {
            for (int tc = 0; tc < loopGroups.get(ts).size(); tc++)
            {
                String server = ts < servers.size() && servers.get(ts) != null ? servers.get(ts).getName() : "TS" + (ts + 1);
                testCases.add(new TestCaseItem(server + ": " + loopGroups.get(ts).get(tc).getName(), ts, tc));
            }
        }
    }

    /** The measurement tabs of a test case instance. */
    public ArrayList<String> getTabs(int ts, int tc)
    {
        ArrayList<String> tabs = new ArrayList<String>();
        for (ScriptMeasurement m : measurements(ts, tc))
        {
            if (!tabs.contains(m.reportType)) tabs.add(m.reportType);
        }
        return tabs;
    }

    /** The measurements of a tab of a test case instance. */
    public ArrayList<String> getMeasurements(int ts, int tc, String tab)
    {
        ArrayList<String> names = new ArrayList<String>();
        for (ScriptMeasurement m : measurements(ts, tc))
        {
            if (m.reportType.equals(tab)) names.add(m.name);
        }
        return names;
    }

    /** The value type of a measurement of any test case, or "" when none has it. */
    public String getMeasurementInfo(String tab, String measurement)
    {
        for (List<ScriptInfo> group : loopGroups)
        {
            for (ScriptInfo s : group)
            {
                for (Object o : s.getMeasurements())
                {
                    ScriptMeasurement m = (ScriptMeasurement) o;
                    if (m.reportType.equals(tab) && m.name.equals(measurement)) return m.valueType;
                }
            }
        }
        return "";
    }

    private List<ScriptMeasurement> measurements(int ts, int tc)
    {
        if (ts < 0 || ts >= loopGroups.size() || tc < 0 || tc >= loopGroups.get(ts).size()) return new ArrayList<ScriptMeasurement>();
        return loopGroups.get(ts).get(tc).getMeasurements();
    }

    private String testCase(int ts, int tc)
    {
        for (TestCaseItem t : testCases)
        {
            if (t.sourceId == ts && t.instanceId == tc) return t.name;
        }
        return ts == -1 ? "TAS" : ts == -2 ? "ANY" : "TS" + (ts + 1) + "/TC" + (tc + 1);
    }

    /** Writes the condition's description from its settings and the session's test case names. */
    public void update(Condition c)
    {
        String d;
        if (c instanceof MeasurementsCondition)
        {
            MeasurementsCondition m = (MeasurementsCondition) c;
            d = testCase(m.getTs(), m.getTc()) + "." + m.getTab() + "." + m.getName() + " " + m.getOperator() + " "
                    + testCase(m.getTs2(), m.getTc2()) + "." + m.getTab2() + "." + m.getName2();
        }
        else if (c instanceof MeasurementCondition)
        {
            MeasurementCondition m = (MeasurementCondition) c;
            d = testCase(m.getTs(), m.getTc()) + "." + m.getTab() + "." + m.getName() + " " + m.getOperator() + " " + m.getValue();
        }
        else if (c instanceof TcStateCondition)
        {
            TcStateCondition t = (TcStateCondition) c;
            d = testCase(t.getTs(), t.getTc()) + " state " + t.getOperator() + " " + t.getState();
        }
        else if (c instanceof RunLogCondition)
        {
            RunLogCondition r = (RunLogCondition) c;
            d = testCase(r.getTs(), r.getTc()) + " " + (r.getLevelMask() > 0 ? RunLogCondition.LEVELS[r.getLevelMask() - 1] : "") + " log " + r.getOperator() + " '" + r.getMessage() + "'";
        }
        else if (c instanceof TsCpuCondition)
        {
            TsCpuCondition t = (TsCpuCondition) c;
            d = "TS" + (t.getTs() + 1) + " " + t.getName() + " CPU% " + t.getOperator() + " " + t.getValue();
        }
        else if (c instanceof TestStateOrStepCondition)
        {
            TestStateOrStepCondition s = (TestStateOrStepCondition) c;
            d = "Test state or step " + s.getOperator() + " " + s.getStateOrStep();
        }
        else
        {
            return;
        }
        c.setDescription(d);
    }

    /** A condition of the session's criteria: its description follows the session's test cases. */
    public void register(Condition c)
    {
        update(c);
    }

    /** After a condition's test case moved. */
    public void conditionChanged(Condition c)
    {
        update(c);
    }
}
