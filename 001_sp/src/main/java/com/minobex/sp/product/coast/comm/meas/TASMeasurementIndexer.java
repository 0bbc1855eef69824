package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.common.SPLogger;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.comm.criteria.TsCpuCondition;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ReportInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;
import com.minobex.sp.product.coast.server.apps.runscr.EcsLicenseManager;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.TasInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class holds all information required to measurement indexing of Measurements, keys, subRules, TS's and TC's
 * to allow for retrieval and storage of Measurements via an Int/TS/TC
 */
public class TASMeasurementIndexer extends MeasurementIndexer
{
    /**
     * Supplies the licence state for one ECS measurement type. The indexer asks it once per
     * enabled type at construction and reports consumed time to it from setMeasurementValue.
     */
    public static interface EcsLicenseChecker
    {
        boolean hasEcsRemaining();

        String updateTimeConsumed(TASMeasurementIndexer tasMeas, int run, int ts, int tc, String name, String val);
    }

    private boolean isConnected = true; // the client is connected (not terminated)

    /**
     * One checker each for POLQA and PEVQ, taken from the EcsLicenseManager singletons. Both are
     * always fetched, even when neither type is enabled for this run.
     */
    private final EcsLicenseChecker polqaLicenseMgr;
    private final EcsLicenseChecker pevqLicenseMgr;
    private final int runId;
    /**
     * The Enabled flags say whether any test case asked for the type. The Active flags start true
     * and are set false by the constructor when no licence remains, or later by lockPolqa or
     * lockPevq.
     */
    private boolean isPolqaEnabled = false;
    private boolean isPolqaActive = true;
    private boolean isPevqEnabled = false;
    private boolean isPevqActive = true;
    private boolean isEcsEnabled = false;

    /**
     * Constructor
     *
     * @param rs Reference to master session information
     * @param subTotalTabs string array of subtotal combination tables
     * @param cpuMeasurementIds measurement ids to use for cpu measurements
     * @param maxNumIntervals how many intervals to hold at most
     */

    public TASMeasurementIndexer(MasterSessionInfo rs, String[] subTotalTabs, List<MeasurementId> cpuMeasurementIds, int maxNumIntervals, TasInterface aProxy)
    {
        // The interval store is sized here. Once maxNumIntervals intervals exist,
        // intervalTimerExpired halves them.
        super(rs, subTotalTabs, cpuMeasurementIds, new MIntervalInfo(maxNumIntervals, rs.getReportInfo().initialIntervalPeriod), aProxy);

        polqaLicenseMgr = EcsLicenseManager.PolqaInstance();
        pevqLicenseMgr = EcsLicenseManager.PevqInstance();
        runId = rs.getRunId();
        // Scans the test cases until both POLQA and PEVQ are seen enabled. The flags only ever go
        // from false to true, so stopping early loses nothing. Until then, each matching test case
        // asks the licence manager again, and the last answer wins.
        boolean stop = false;
        for (final Iterator<ScenarioInfo> i = rs.getSessions().iterator(); !stop && i.hasNext(); )
        {
            final ScenarioInfo currScen = i.next();
            for (ScriptInfo si: currScen.getTestCases())
            {
                // The value is compared with DataUtil.TRUE through equals, so a missing parameter
                // (null) counts as disabled rather than throwing.
                if (DataUtil.TRUE.equals(si.getP2Parameters().get("PolqaEn")))
                {
                    isPolqaEnabled = true;
                    isEcsEnabled = true;
                    isPolqaActive = polqaLicenseMgr.hasEcsRemaining();
                }
                if (DataUtil.TRUE.equals(si.getP2Parameters().get("PevqEn")))
                {
                    isPevqEnabled = true;
                    isEcsEnabled = true;
                    isPevqActive = pevqLicenseMgr.hasEcsRemaining();
                }
                // The inner break leaves only this test case list. The stop flag is what ends the
                // outer scenario loop.
                if (isPevqEnabled && isPolqaEnabled)
                {
                    stop = true;
                    break;
                }
            }
        }
    }

    /**
     * Empties all indexes so this indexer can no longer serve lookups. Each tsTcIndex slot is
     * cleared and then nulled, so any later call that uses ts throws, and the set methods report
     * that as an exception string.
     */
    public void dispose()
    {
        srcMeas.clear();
        keyIndex.clear();
        idIndex.clear();
        for (int i = 0; i < tsTcIndex.length; i++)
        {
            if (tsTcIndex[i] != null)
            {
                tsTcIndex[i].clear();
            }
            tsTcIndex[i] = null;
        }
    }

    /**
     * Once locked, POLQA quality values and ECS time are written as "0" and consumption is no
     * longer reported. Nothing sets the flag back to true.
     */
    public final void lockPolqa()
    {
        this.isPolqaActive = false;
    }

    public final void lockPevq()
    {
        this.isPevqActive = false;
    }

    /**
     * The elapsed, actual and iteration sources have no subtotal tab or rule, so index -1 and a
     * null rule are used.
     */
    public final synchronized void setElapsedTime(int t)
    {
        elapsedTimeSrc.setValue(-1, Integer.toString(t), null);
    }

    public final synchronized void setActualTime(long t)
    {
        actualTimeSrc.setValue(-1, Long.toString(t), null);
    }

    public final synchronized void setIteration(int t)
    {
        iterationSrc.setValue(-1, Integer.toString(t), null);
    }

    @Override
    public final long getCurrentIntervalPeriodSec()
    {
        return super.getCurrentIntervalPeriodSec();
    }

    /**
     * Set a measurement value based on a key.
     *
     * @param ts The TS index
     * @param tc The TC index within the TS
     * @param mType the index passed on to the measurement when setting the value
     * @param key The key created at rule setup time, e.g. "ucNumReqTca". May represent sets AND/OR rateable ordinals.
     * @param rule passed on to the measurement along with the value
     * @param value the value to set
     * @return null if no exception, else rest of error string
     */
    public final synchronized String setMeasurementValue(int ts, int tc, int mType, String key, String rule, String value)
    {
        try
        {
            SourceMeasurement m = null;
            TCMeasHolder h = tsTcIndex[ts].get(tc);
            if (null != h && null != h.hash)
            {
                m = h.hash.get(key);
            }
            if (null != m)
            {
                // ECS handling only applies to RTP keys with one of these three prefixes. All
                // other keys fall through to the plain setValue below.
                if (isEcsEnabled && (key.startsWith("M1RtpV") || key.startsWith("trafRtpV") || key.startsWith("hostRtpV")))
                {
                    if (isPolqaEnabled)
                    {
                        if (isPolqaActive)
                        {
                            // While POLQA is licensed, only the POLQA ECS time key is reported to
                            // the licence manager. That path returns at once, so PEVQ handling is
                            // skipped for that key.
                            if (key.endsWith("ceEcs"))
                            {
                                polqaLicenseMgr.updateTimeConsumed(this, runId, ts, tc, key, value);
                                m.setValue(mType, value, rule);
                                return null;
                            }
                        }
                        else if (
                                key.contains("MosLqo")
                                        || key.endsWith("ceEcs")
                                )
                        {
                            value = "0";
                            m.setValue(mType, value, rule);
                            return null;
                        }
                    }
                    if (isPevqEnabled)
                    {
                        if (isPevqActive)
                        {
                            if (key.endsWith("eoEcs"))
                            {
                                // Unlike the POLQA branch, this does not return. The value is
                                // stored by the shared setValue below.
                                pevqLicenseMgr.updateTimeConsumed(this, runId, ts, tc, key, value);
                            }
                        }
                        else
                        {
                            // The first 10 characters are skipped before matching. This assumes
                            // every key here is at least 10 characters long. A shorter one throws
                            // StringIndexOutOfBoundsException and comes back as an exception
                            // string.
                            String pevqKey = key.substring(10);
                            if ( pevqKey.contains("iness")
                                    || pevqKey.contains("MosPevq")
                                    || pevqKey.endsWith("eoEcs")
                                    || pevqKey.contains("Decor"))
                            {
                                value = "0";
                            }
                        }
                    }
                }
                m.setValue(mType, value, rule);
                return null;
            }
            else
            {
                log.logPW("TASMeasurementIndexer.setMeasurement() not found");
                // An empty string (not null) tells the caller the key was unknown. A null return
                // means the value was stored.
                return ""; // bad measurement, don't care. ONLY IGNORE!!!
            }
        }
        catch (NumberFormatException nfe)
        {
            log.logPS("TASMeasurementIndexer.setMeasurement(key: " + key + ", value: " + value + ") " + nfe);
            // Error strings start with "', " so the caller can append them directly after a quoted
            // key in its own message.
            return "', value: " + value;
        }
        catch (Exception ee2)
        {
            log.logPS("TASMeasurementIndexer.setMeasurement(key: " + key + ", value: " + value + ") " + SPLogger.convertStackTrace(ee2));
            return "', exception: " + ee2;
        }
    }

    /**
     * key indexes criteriaMeasurements directly. An out-of-range key is caught by the generic
     * handler and returned as an exception string.
     */
    public final synchronized String setCriterionValue(int key, String value)
    {
        try
        {
            criteriaMeasurements[key].setValue(-1, value, "");
            return null;
        }
        catch (NumberFormatException nfe)
        {
            log.logPS("TASMeasurementIndexer.setCriterionValue(key: " + key + ", value: " + value + ") " + nfe);
            return "', value: " + value;
        }
        catch (Exception ee2)
        { 
            log.logPS("TASMeasurementIndexer.setCriterionValue(key: " + key + ", value: " + value + ") " + SPLogger.convertStackTrace(ee2));
            return "', exception: " + ee2;
        }
    }

    public final synchronized String setCpuValues(List<Long> values)
    {
        // Values map by position onto cpuMeasurements. Values beyond its length are ignored, and
        // the first failure stops the loop, leaving the earlier values stored.
        int idx = 0;
        for (Long newVal : values)
        {
            if (idx >= cpuMeasurements.length)
            {
                break;
            }
            try
            {
                cpuMeasurements[idx].setValue(-1, newVal.toString(), "");
                idx++;
            }
            catch (NumberFormatException nfe)
            {
                log.logPS("TASMeasurementIndexer.setCpuValues(key: " + idx + ", value: " + newVal + ") " + nfe);
                return "', value: " + newVal;
            }
            catch (Exception ee2)
            {
                log.logPS("TASMeasurementIndexer.setCpuValues(key: " + idx + ", value: " + newVal + ") " + SPLogger.convertStackTrace(ee2));
                return "', exception: " + ee2;
            }
        }
        return null;
    }

    public final synchronized MTableEntrySimpleValue getCpuMeasurement(int ts, int tc, String tab)
    {
        if (tab.length() == 0) // an empty tab defaults to the average view
        {
            tab = "AVG";
        }

        // Init a list if we have to search as we only have ts+tc and we will have to continue to
        // search cpuMeasurements for the summary var if a match is not found.
        final java.util.List<MeasurementId> foundList = new ArrayList<MeasurementId>();
        // First pass: an exact match on ts, tc and tab wins. For example, ts=2, tc=-1, tab="AVG"
        // matches an entry whose tc is -1, provided "AVG" is in TsCpuCondition.NAMES. Entries of
        // this TS that do not match are remembered for the fallback pass.
        for (MeasurementId curr : cpuMeasurementIds)
        {
            if (curr.ts == ts) // only entries of the requested TS are considered
            {
                if (curr.tc == -1 && tc == -1 && Strings.Contains(TsCpuCondition.NAMES, curr.tab) && curr.tab.equals(tab)) // if we are doing a ts summary
                {
                    if (curr.id >= 0 && curr.id < idIndex.size())
                    {
                        final Measurement m = idIndex.get(curr.id);
                        if (m != null)
                        {
                            return new MTableEntrySimpleValue(m, 0, "", false, false);
                        }
                    }
                }
                else if (curr.tc == tc && curr.tab.equals(tab)) // match on TC and view within this TS
                {
                    if (curr.id >= 0 && curr.id < idIndex.size())
                    {
                        final Measurement m = idIndex.get(curr.id);
                        if (m != null)
                        {
                            return new MTableEntrySimpleValue(m, 0, "", false, false);
                        }
                    }
                }
                // Entries that matched but whose id was out of range, or whose measurement was
                // null, are also kept here.
                foundList.add(curr); // save this entry for further searching
            }
        }
        // Fallback for summary requests (tc of 0 or below): take the first entry of this TS with
        // the same tab, whatever its tc.
        if (foundList.size() > 0 && Strings.Contains(TsCpuCondition.NAMES, tab) && tc <= 0) // if summary search TS list
        {
            for (MeasurementId curr : foundList)
            {
                if (curr.tab.equals(tab)) // only interested in entries for this view
                {
                    if (curr.id >= 0 && curr.id < idIndex.size())
                    {
                        final Measurement m = idIndex.get(curr.id);
                        if (m != null)
                        {
                            return new MTableEntrySimpleValue(m, 0, "", false, false);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Return a table entry value for a numeric based on a TS,TC index and searching for a name
     *
     * The user can also be looking for a Calculated value - that is, one that spans across all TCs,
     * such as an L&A variable value.
     * if this is the case, ts must be negative.
     *
     * @param ts The TS index, or a negative value to search all measurements for a calculated value
     * @param tc The TC index
     * @param reportType The View tab that is selected (the Report Type)
     * @param subTabName not used
     * @param name The variable name to find
     */
    public final MTableEntryValue getMeasurement(int ts, int tc, String reportType, String subTabName, String name)
    {
        // first check for special, non-specific measurements
        if ("Elapsed Time".equals(name))
        {
            return new MTableEntrySimpleValue(this.elapsedTime, 0, "", false, false);
        }
        else if ("Test Iteration".equals(name))
        {
            return new MTableEntrySimpleValue(this.iteration, 0, "", false, false);
        }
        // With a negative ts, the first measurement whose report type and name match is returned
        // as a calculated value over every measurement sharing its key.
        if (ts < 0) // search idIndex for summary measurements
        {
            for (int i = 0; i < idIndex.size(); i++)
            {
                final Measurement m = idIndex.get(i);
                if (m.getDef().reportType.equals(reportType))
                {
                    if (m.getDef().name.equals(name))
                    {
                        final String key = m.getDef().createKey();
                        final Vector<Measurement> vector = (Vector<Measurement>) keyIndex.get(key);
                        if (vector != null)
                        {
                            // If the vector is empty, reading itMeas[0] throws
                            // ArrayIndexOutOfBoundsException. This method does not catch it.
                            final Measurement[] itMeas = vector.toArray(new Measurement[0]);
                            if (itMeas[0] != null)
                            {
                                final ScriptMeasurement smd = itMeas[0].getDef();
                                return new MTableEntryCalculatedValue(smd.getId(), reportType, name, itMeas, 0, "", false, false);
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // Looks only at this TC's slice [start, end) of idIndex. A missing holder makes h null
            // and throws NullPointerException.
            final TCMeasHolder h = tsTcIndex[ts].get(tc);
            for (int i = h.start; i < h.end; i++)
            {
                final Measurement m = idIndex.get(i);
                if (m.getDef().reportType.equals(reportType))
                {
                    if (m.getDef().name.equals(name))
                    {
                        return new MTableEntrySimpleValue(m, 0, "", false, false);
                    }
                }
            }
        }
        return null;
    }

    /**
     * This function retrieves the measurements that have changed.
     * Returns an empty list if the client is not connected.
     */
    public final synchronized ArrayList getChangedMeasurements()
    {
        final ArrayList list = new ArrayList();
        if (isConnected)
        {
            // Actual time is sent only when elapsed time has changed, so the two always travel
            // together. The ids -99, -98 and -97 are reserved for these three header items.
            if (elapsedTimeSrc.hasChanged())
            {
                String curInterval = elapsedTimeSrc.getValue(-1, 0, true).toString();
                list.add(new ReportInfoElement.Item(ELAPSED_TIME_INDEX, "_ElapsedTime_", null, curInterval, null, null, null));
                curInterval = actualTimeSrc.getValue(-1, 0, true).toString();
                list.add(new ReportInfoElement.Item(ACTUAL_TIME_INDEX, "_ActualTime_", null, curInterval, null, null, null));
            }
            if (iterationSrc.hasChanged())
            {
                String curInterval = iterationSrc.getValue(-1, 0, true).toString();
                list.add(new ReportInfoElement.Item(ITERATION_INDEX, "_TestIteration_", null, curInterval, null, null, null));
            }

            for (int rawMeasIdx = 0; rawMeasIdx < numSrcMeasurements; rawMeasIdx++)
            {
                final SourceMeasurement aSrcMeas = srcMeas.get(rawMeasIdx);
                if (aSrcMeas.hasChanged())
                {
                    // Subtab -1 is the base value, and 0 to n-1 are the subtotal tabs. Rateable
                    // values also carry time, start time and start value so the client can compute
                    // rates.
                    for (int subtab = -1; subtab < intervalInfo.getNumberOfSubtotalTabs(); subtab++)
                    {
                        Value v = aSrcMeas.getValue(subtab, 0, true);
                        if (null != v)
                        {
                            String subtabName = intervalInfo.getSubtotalTab(subtab);
                            if (aSrcMeas.isRateable())
                            {
                                list.add(new ReportInfoElement.Item(rawMeasIdx, aSrcMeas.vwId, subtabName, v.toString(), v.getTime() + "", v.getStartTime() + "", v.getStartValString()));
                            }
                            else
                            {
                                list.add(new ReportInfoElement.Item(rawMeasIdx, aSrcMeas.vwId, subtabName, v.toString(), null, null, null));
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    public final synchronized ArrayList intervalTimerExpired(boolean keeper)
    {
        ArrayList result = new ArrayList();

        log.logPI("ADDING INTERVAL");
        // The interval is recorded even while the client is disconnected. Only the notification is
        // skipped.
        addInterval(keeper);

        if (isConnected)
        {
            final ReportInfoElement e = new ReportInfoElement();
            e.setKeeper(keeper);
            e.setCurrentNumIntervals(intervalInfo.getCurrentNumIntervals());
            result.add(e);
        }
        else
        {
            log.logPW("TASMeasurementIndexer: CLIENT NOT CONNECTED OR REFRESHED, UPDATE NOT SENT");
        }

        // Once the count reaches the maximum, intervals are halved, presumably doubling the
        // period. The client is sent the new period and count after the add notice.
        if (intervalInfo.getCurrentNumIntervals() >= intervalInfo.maxNumIntervals)
        {
            log.logPI("TASMeasurementIndexer: HALVING INTERVALS");
            halveIntervals();
            if (isConnected)
            {
                // just send it
                ReportInfoElement e = new ReportInfoElement();
                e.setHalveIntervalsToPeriod(intervalInfo.getCurrentIntervalPeriodSec());
                e.setCurrentNumIntervals(intervalInfo.getCurrentNumIntervals());
                result.add(e);
            }
            else
            {
                log.logPI("TASMeasurementIndexer: CLIENT NOT CONNECTED, HALVE INTERVAL NOT SENT");
            }
        }
        return result;
    }


    /**
     * records that the client is no longer connected (ending)
     */
    public final synchronized void clientDisconnected()
    {
        log.logPW("TASMeasurementIndexer: client disconnected");
        isConnected = false;
    }

    /**
     * records that the client is connected and refreshes iteration count, as it does not update
     * itself normally (iterationSrc.changed)
     */
    public final synchronized void clientConnected()
    {
        log.logPW("TASMeasurementIndexer: client connected");
        isConnected = true;
        // Iteration rarely changes, so it is marked changed here so that a reconnecting client
        // gets it on the next getChangedMeasurements.
        iterationSrc.changed = true; // allow transfer of iteration immediately
    }

    /**
     * Returns a double[] of saved graph values for the client to use in graphing the value.
     *
     * @param id which measurement to get the saved data on
     * @param subtab subtab to use
     * @param csum true = use calculated summary variable, false = use per-ts
     * @param perSec true = amount per second, false = running total
     * @return double array of data points or null on error
     */
    public final double[] getGraphSavedValues(int id, String subtab, boolean csum, boolean perSec)
    {
        double[] result = null;
        try
        {
            // This method is not synchronized, unlike the other accessors. An unknown id or subtab
            // fails inside the try and yields null.
            final int subtabIndex = intervalInfo.findSubtotalTab(subtab); // subtab
            final Measurement m = idIndex.get(id);
            if (!m.isGraphable())
            {
                return null;
            }
            if (csum) // calculated summary
            {
                final String key = m.getDef().createKey();
                final java.util.Vector<Measurement> vector = (java.util.Vector<Measurement>) keyIndex.get(key);
                if (vector != null)
                {
                    final Measurement[] itMeas = vector.toArray(new Measurement[0]);
                    if (itMeas[0] != null)
                    {
                        final ScriptMeasurement smd = itMeas[0].getDef();
                        MGraphValue mgv = new MGraphCalculatedValue(id, subtabIndex, "", smd.name, smd.reportType, itMeas, intervalInfo, elapsedTime, perSec);
                        result = mgv.getSavedValues();
                        // The graph helper is disposed as soon as its saved values have been
                        // copied out.
                        mgv.dispose();
                    }
                }
            }
            else
            {
                MGraphValue mgv = new MGraphSimpleValue(m, subtabIndex, "", intervalInfo, elapsedTime, perSec);
                result = mgv.getSavedValues();
                mgv.dispose();
            }
        }
        catch (Exception ee)
        {
            log.logPS("MeasurementIndexer.getGraphableMeasurement(id,subtab,summary,perint): " + id + "," + subtab + "," + csum + "," + perSec + ": " + SPLogger.convertStackTrace(ee));
            result = null;
        }
        return result;
    }

    /**
     * Retrieve the current interval (all SRC values + all subtotal tabs)
     */
    public final synchronized ReportInfoElement getCurrentInterval()
    {
        ArrayList list = getInterval(0);
        ReportInfoElement rie = new ReportInfoElement();
        rie.setItems(list);
        return rie;
    }


    /**
     * Retrieve the set of intervals specified (all SRC values + all subtotal tabs)
     */
    public final synchronized List<ReportInfoElement> getIntervals(int from, int to)
    {
        final List<ReportInfoElement> result = new ArrayList<ReportInfoElement>();
        
        // Validate request
        if (from < 0 || from > intervalInfo.getCurrentNumIntervals())
        {
            return result;
        }
        log.logPI("TASMeasurementIndexer: RETRIEVING INTERVAL");


        if (from == 0)
        {
            // Interval 0 is the current, unfinished interval, so ranged requests start at 1. Both
            // ends are inclusive: from=0, to=3 returns intervals 1, 2 and 3.
            from = 1; // From is actually inclusive
        }

        for (int i = from; i <= to; i++)
        {
            // To is inclusive
            
            if (i > intervalInfo.getCurrentNumIntervals())
            {
                continue;
            }

            log.logPI("TASMeasurementIndexer: Getting interval " + i);

            ArrayList list = getInterval(i);
            ReportInfoElement rie = new ReportInfoElement();
            rie.setForInterval(i);
            rie.setKeeper(intervalInfo.isKeeper(i));
            rie.setItems(list);
            result.add(rie);
        }
        return result;
    }

    /**
     * Utility function used by GetInterval and GetCurrentInterval
     */
    private ArrayList getInterval(int intervalIndex)
    {
        ArrayList al = new ArrayList();
        String subtotaltabs[] = getSubtotalTabs();
        int i = 0;
        try
        {
            // Elapsed Time (INDEX -99)
            Value curInterval = elapsedTimeSrc.getValue(-1, intervalIndex, true);
            // A missing header value is sent as "0", so the three header items are always present.
            String intervalAsStr = curInterval == null ? "0" : curInterval.toString();
            al.add(new ReportInfoElement.Item(ELAPSED_TIME_INDEX, "_ElapsedTime_", null, intervalAsStr, null, null, null));

            // Actual Time (INDEX -98)
            curInterval = actualTimeSrc.getValue(-1, intervalIndex, true);
            intervalAsStr = curInterval == null ? "0" : curInterval.toString();
            al.add(new ReportInfoElement.Item(ACTUAL_TIME_INDEX, "_ActualTime_", null, intervalAsStr, null, null, null));

            // Iteration (INDEX -97)
            curInterval = iterationSrc.getValue(-1, intervalIndex, true);
            intervalAsStr = curInterval == null ? "0" : curInterval.toString();
            al.add(new ReportInfoElement.Item(ITERATION_INDEX, "_TestIteration_", null, intervalAsStr, null, null, null));
        }
        catch (Exception ee)
        {
            log.logPS("TASMeasurementIndexer.getInterval() header: " + ee);
            // Failures are logged and rethrown, so a partial interval is never returned.
            throw ee;
        }

        for (i = 0; i < numSrcMeasurements; i++)
        {
            try
            {
                final SourceMeasurement aSrcMeas = srcMeas.get(i);
                // Unlike getChangedMeasurements, which passes true, this passes false as the third
                // argument to getValue.
                Value curInterval = aSrcMeas.getValue(-1, intervalIndex, false);
                if (null != curInterval)
                {
                    if (aSrcMeas.isRateable())
                    {
                        al.add(new ReportInfoElement.Item(i, aSrcMeas.vwId, null, curInterval.toString(), curInterval.getTime() + "", curInterval.getStartTime() + "", curInterval.getStartValString()));
                    }
                    else
                    {
                        al.add(new ReportInfoElement.Item(i, aSrcMeas.vwId, null, curInterval.toString(), null, null, null));
                    }
                }
                for (int j = 0; j < subtotaltabs.length; j++)
                {
                    curInterval = aSrcMeas.getValue(j, intervalIndex, false);
                    if (null != curInterval)
                    {
                        if (aSrcMeas.isRateable())
                        {
                            al.add(new ReportInfoElement.Item(i, aSrcMeas.vwId, subtotaltabs[j], curInterval.toString(), curInterval.getTime() + "", curInterval.getStartTime() + "", curInterval.getStartValString()));
                        }
                        else
                        {
                            al.add(new ReportInfoElement.Item(i, aSrcMeas.vwId, subtotaltabs[j], curInterval.toString(), null, null, null));
                        }
                    }
                }
            }
            catch (Exception ee)
            {
                log.logPS("TASMeasurementIndexer.getInterval() ID: " + i + ": " + ee);
                throw ee;
            }
        }
        return al;
    }
}
