/*
 * Keeps the client's copy of a running session's measurements up to date from report elements, and
 * serves them to tables and graphs. processReportInfoElement sorts each report by its interval
 * number. Interval 0 carries live values, a positive interval refreshes one slot of a small window
 * of cached intervals, and a negative one carries control data that sets the period, syncs the
 * count, adds intervals or halves them. requestInterval and moveValues slide that window, shift
 * every source measurement's cache by the same amount, and return the range of intervals that now
 * needs fetching. requestInterval, moveValues, processReportInfoElement and both getMeasurements
 * synchronize on this object, which also guards the nested blocks in addInterval.
 */
package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.common.SPLogger;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MTabFilter;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ReportInfoElement;
import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;
import com.minobex.sp.product.coast.testcase.TasInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Client-side measurement indexer.
 */
public class ClientMeasurementIndexer extends MeasurementIndexer {

    /**
     * Only one listener is held. Registering another replaces it, and null means no notifications
     * are sent.
     */
    private MIntervalListener listener = null;
    private final boolean includeIteration;

    /** Set once the first report has been received. */
    public boolean receivedOne = false;
    /** Reports received since the last interval was added. */
    public int receivedSinceInterval = 0;
    private boolean filtering; // if true, filter out any mtabs that are deemed hidden
    /**
     * Filters keyed by report type. A report type with no entry here is shown.
     */
    private Map<String, MTabFilter> filters;

    /**
     * Number of interval slots in the client window. requestInterval always places the window so
     * it spans this many intervals ending at cachedEndInterval.
     */
    private final int numCachedIntervals;

    public ClientMeasurementIndexer(MasterSessionInfo sessionInformation, String[] msGroup2, List<MeasurementId> measIds,
            TasInterface tas) {
        // The cache size of 6 given here matches the slot numbers 6 and 5 that
        // processReportInfoElement tests when it copies the newest intervals.
        super(sessionInformation, msGroup2, measIds,
                new MIntervalInfo(6, sessionInformation.getReportInfo().maxIntervals, sessionInformation.getReportInfo().initialIntervalPeriod),
                tas);
        numCachedIntervals = intervalInfo.numCachedIntervals;
        // An iteration row is only included when the session runs more than one loop.
        includeIteration = sessionInformation.getLoops() > 1;
    }

    /** Method to access the interval list. */
    public final synchronized String requestInterval(int requestedEndInterval) {
        String rv = null;

        // Nothing is fetched while the whole run still fits in the window or the requested end
        // lies inside the first window. Null is returned and the window is left unchanged.
        if (intervalInfo.getCurrentNumIntervals() < numCachedIntervals || requestedEndInterval < numCachedIntervals) {
            return null;
        }

        // A request past the newest interval is clamped to it.
        if (requestedEndInterval > intervalInfo.getCurrentNumIntervals()) {
            requestedEndInterval = intervalInfo.getCurrentNumIntervals();
        }

        // This is the offset of the requested end from the current cached end. For example, cached
        // end 10 and request 13 give 3.
        int distanceFromStart = requestedEndInterval - intervalInfo.cachedEndInterval;

        // There is no overlap with the current window, so the window is placed to end at the
        // request and the whole range is returned. For example, with 6 slots, end 10 and request
        // 20 give distance 10, window 15..20 and "15,20".
        if (Math.abs(distanceFromStart) > numCachedIntervals - 1) {
            intervalInfo.cachedStartInterval = requestedEndInterval - numCachedIntervals + 1;
            intervalInfo.cachedEndInterval = requestedEndInterval;
            rv = intervalInfo.cachedStartInterval + "," + requestedEndInterval;
        } else if (distanceFromStart > 0) {
            // Forward move within the overlap: cached values shift by the distance and only the
            // newly exposed tail is returned. For example, end 10 and request 13 give window 8..13
            // and "11,13".
            intervalInfo.cachedStartInterval = requestedEndInterval - numCachedIntervals + 1;
            intervalInfo.cachedEndInterval = requestedEndInterval;
            moveValues(distanceFromStart);
            rv = (requestedEndInterval - distanceFromStart + 1) + "," + requestedEndInterval;
        } else if (distanceFromStart < 0) {
            intervalInfo.cachedStartInterval = requestedEndInterval - numCachedIntervals + 1;
            // Backward move within the overlap: the window is moved to end at the request, and
            // cached values shift by the negative distance.
            intervalInfo.cachedEndInterval = requestedEndInterval;
            moveValues(distanceFromStart);
            rv = intervalInfo.cachedStartInterval + "," + (requestedEndInterval - distanceFromStart);
        }

        // A distance of zero matches no branch, so null is returned and the window stays where it
        // was.
        return rv;
    }

    /**
     * Method to access the interval list.
     *
     * @param deltaIntervals number of intervals to shift the cache by
     * @return the intervals to refresh, as reported by the interval info
     */
    public final synchronized String moveValues(int deltaIntervals) {
        // The interval info shifts first. Only when it reports a non-empty range are the
        // per-measurement caches shifted, so each source stays aligned with the same slots,
        // including the elapsed, iteration and actual time sources.
        String rv = intervalInfo.moveIntervals(deltaIntervals);
        if (rv != null && rv.length() > 0) {
            int numMeas = srcMeas.size();
            // Shift cached measurements
            for (int i = 0; i < numMeas; i++) {
                srcMeas.get(i).moveCachedIntervals(deltaIntervals);
            }
            elapsedTimeSrc.moveCachedIntervals(deltaIntervals);
            iterationSrc.moveCachedIntervals(deltaIntervals);
            actualTimeSrc.moveCachedIntervals(deltaIntervals);
        }
        return rv;
    }

    /**
     * Updates the measurement values using the new Report Info.
     */
    public final synchronized void processReportInfoElement(ReportInfoElement reportInfoElement) {
        // Items are raw list entries that are cast to ReportInfoElement.Item below. Only the live
        // branch checks the list for null.
        ArrayList items = reportInfoElement.getItems();

        if (!receivedOne) {
            log.logPS("Receive first meas notification for " + reportInfoElement.getRunId());
        }
        // receivedSinceInterval counts every report until addInterval resets it, so its log shows
        // how many reports arrived per interval.
        receivedOne = true;
        receivedSinceInterval++;

        // Reports with more than 90 items are logged with their interval.
        if (reportInfoElement.getItems().size() > 90) {
            log.logPI(
                    "Report for interval: " + reportInfoElement.getForInterval() + " num=" + reportInfoElement.getCurrentNumIntervals());
        }

        // Interval 0 carries live values. Each item is stored without an interval slot, and a
        // failure on one item is printed while the rest are still applied.
        if (reportInfoElement.getForInterval() == 0 && null != items && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ReportInfoElement.Item item = (ReportInfoElement.Item) items.get(i);
                try {
                    setMeasurementValue(item);
                } catch (Exception e) {
                    // The bounds and null checks keep the diagnostic itself from throwing a second
                    // exception.
                    if (item.id >= 0 && item.id < idIndex.size()) {
                        Measurement measurement = idIndex.get(item.id);
                        if (null != measurement) {
                            System.out.println("Problem processing measurement Varname: " + measurement.getDef().getVarName() + " @" + item.id);
                        }
                    } else {
                        System.out.println("Problem processing measurement TAS-ID: " + item.id);
                    }
                    e.printStackTrace();
                }
            }
            // Listeners hear code 1, and graphs are refreshed, only after every item in the report
            // has been stored.
            if (null != listener) {
                listener.measurementAction(1);
            }
            MGraphValue.PropagateChanges();
        } else if (reportInfoElement.getForInterval() > 0) {
            // A historical interval is only stored if it falls inside the current window. Any
            // other interval has no slot and is dropped.
            if (reportInfoElement.getForInterval() >= intervalInfo.cachedStartInterval
                    && reportInfoElement.getForInterval() <= intervalInfo.cachedEndInterval) {
                // Shift the index if it's in the cached range
                int cachedIndex = reportInfoElement.getForInterval() - intervalInfo.cachedStartInterval + 1;

                // Slots are 1-based: with the window at 15..20, interval 20 lands in slot 6. A
                // keeper flag of exactly 1 marks that slot as a keeper.
                if (reportInfoElement.isKeeper() == 1) {
                    intervalInfo.setKeeper(cachedIndex);
                }

                for (int i = 0; i < items.size(); i++) {
                    ReportInfoElement.Item item = (ReportInfoElement.Item) items.get(i);
                    try {
                        setMeasurementValue(cachedIndex, item);

                        // When slot 6 holds the newest interval, or slot 5 holds the one before
                        // it, the values are also copied to the previous-interval snapshot slots.
                        // MDiv reads the first of these as its reference when subtracting for
                        // interval 0.
                        if (cachedIndex == 6 && intervalInfo.getCurrentNumIntervals() == reportInfoElement.getForInterval()) {
                            setMeasurementValue(intervalInfo.previousIntervalCacheIndex, item);
                        } else if (cachedIndex == 5 && intervalInfo.getCurrentNumIntervals() - 1 == reportInfoElement.getForInterval()) {
                            setMeasurementValue(intervalInfo.previousIntervalCacheIndex2, item);
                        }

                    } catch (Exception e) {
                        if (item.id >= 0 && item.id < idIndex.size()) {
                            Measurement measurement = idIndex.get(item.id);
                            if (null != measurement) {
                                System.err.println("Problem processing measurement Varname: " + measurement.getDef().getVarName());
                            }
                        } else {
                            System.err.println("Problem processing measurement TAS-ID: " + item.id);
                        }

                        e.printStackTrace();
                    }
                }
                SPLogger.Instance().logPI("Refreshed cached interval " + cachedIndex + " for real interval " + reportInfoElement.getForInterval());

                // Listeners receive 1 minus the slot number, for example -5 for slot 6. A refresh
                // of slot 1 sends nothing.
                if (null != listener && cachedIndex > 1) {
                    listener.measurementAction(1 - cachedIndex);
                }
            }
        } else {
            // A negative interval carries control data, handled in this order: period change,
            // count sync, then either an added interval or a halving.
            if (reportInfoElement.getSetIntervalTo() != 0) {
                log.logPS("SETTING INTERVAL PERIOD: " + reportInfoElement.getSetIntervalTo());
                // The new period only takes effect while no intervals exist; see
                // setIntervalPeriod.
                setIntervalPeriod(reportInfoElement.getSetIntervalTo());
            }

            // A client that has no intervals yet adopts the server's count when the server already
            // has more than one.
            if (reportInfoElement.getCurrentNumIntervals() > 1 && intervalInfo.getCurrentNumIntervals() == 0) {
                log.logPS("Syncing intervals: " + reportInfoElement.getCurrentNumIntervals());
                intervalInfo.initIntervals(reportInfoElement.getCurrentNumIntervals());
            }

            // Any non-zero keeper value adds an interval, but only a value of 1 makes it a keeper.
            // The report counter restarts after each added interval.
            if (reportInfoElement.isKeeper() != 0) {
                log.logPI("ADDING INTERVAL: " + reportInfoElement.isKeeper());
                addInterval(reportInfoElement.isKeeper());
                log.logPI("Received since last interval: " + receivedSinceInterval);
                receivedSinceInterval = 0;
            } else if (reportInfoElement.getHalveIntervalsToPeriod() != 0) {
                log.logPI("HALVING INTERVAL");
                // The target count is set before halving. Listeners then get intervalAdded with
                // the reported count, rather than intervalsHalved.
                intervalInfo.setTargetNumIntervals(reportInfoElement.getCurrentNumIntervals());
                halveIntervals(reportInfoElement.getHalveIntervalsToPeriod());
                if (listener != null) {
                    listener.intervalAdded(reportInfoElement.getCurrentNumIntervals());
                }
            }
        }
    }

    /**
     * Register to get updates on interval changes.
     *
     * @param listener to register
     */
    public final void registerForIntervalUpdates(MIntervalListener listener) {
        // Replaces any earlier listener.
        this.listener = listener;
    }

    /**
     * De-register to get updates on interval changes.
     *
     * @param listener to de-register
     */
    public final void deRegisterForIntervalUpdates(MIntervalListener listener) {
        // This is a reference comparison, so a stale deregistration cannot remove a listener that
        // was registered after it.
        if (listener == this.listener) {
            this.listener = null;
        }
    }

    /**
     * Query all measurements by report type.
     *
     * @param interval     - interval number
     * @param perInterval  true to get the value for the interval alone
     * @return vector of MTabxxxValue's.
     */
    public final synchronized Vector getMeasurements(int interval, boolean perInterval) {
        // Entries are keyed by measurement id, so the result comes out in id order. The elapsed,
        // actual time and iteration rows sit wherever their index constants sort.
        TreeMap<Integer, MTableEntryValue> sortedMeasurements = new TreeMap<Integer, MTableEntryValue>();
        if (null != keyIndex) {
            // Add the elapsed time and real timems
            Iterator it = keyIndex.entrySet().iterator();
            // The time rows are only added when at least one measurement group exists. With no
            // groups, or with no keyIndex, an empty vector is returned.
            if (it.hasNext()) {
                sortedMeasurements.put(ELAPSED_TIME_INDEX, new MTableEntrySimpleValue(elapsedTime, interval, " (sec)", true));
                sortedMeasurements.put(ACTUAL_TIME_INDEX, new MTableEntrySimpleValue(actualTime, interval, "", false));
                if (includeIteration) {
                    sortedMeasurements.put(ITERATION_INDEX, new MTableEntrySimpleValue(iteration, interval, "", false));
                }
            } else {
                return new Vector<MTableEntryValue>(sortedMeasurements.values());
            }

            // Inside this do-while, continue jumps to the hasNext test, so a skipped group moves
            // on to the next one.
            do {
                Map.Entry<String, Vector<Measurement>> me = (Map.Entry<String, Vector<Measurement>>) it.next();
                String filterName = me.getKey();
                Vector<Measurement> meas = me.getValue();
                Measurement masterMeasurements[] = meas.toArray(new Measurement[0]);

                // The first measurement of a group stands for the whole group. Its definition
                // decides blocking, filtering, the Ethernet exclusion, the units and the row id.
                if (null != masterMeasurements[0]) {
                    ScriptMeasurement una = masterMeasurements[0].getDef();
                    if (una.isBlocked()) {
                        continue;
                    }

                    if (!isShown(filterName, una.reportType)) {
                        continue;
                    }

                    if (una.reportType.startsWith("Ethernet")) {
                        continue;
                    }

                    int rvIndex = una.getId();
                    String units = "";
                    // time_s gets a seconds suffix; time_us, time_us_min and div_us get a
                    // microseconds suffix; other value types get no suffix.
                    if (una.valueType.equals("time_s")) {
                        units = " (sec)";
                    } else if (una.valueType.equals("time_us") || una.valueType.equals("time_us_min") || una.valueType.equals("div_us")) {
                        units = " (micro-sec)";
                    }
                    // The calculated entry summarizes every measurement in the group for the
                    // requested interval.
                    MTableEntryCalculatedValue mtabValue = new MTableEntryCalculatedValue(rvIndex, una.name, una.reportType, masterMeasurements, interval, units,
                            masterMeasurements[0].isGraphable());
                    mtabValue.setPerInterval(perInterval);
                    // Two groups with the same id collide here, and the later one replaces the
                    // earlier one.
                    sortedMeasurements.put(rvIndex, mtabValue);
                }

            } while (it.hasNext());
        }
        return new Vector<MTableEntryValue>(sortedMeasurements.values());
    }

    /**
     * Generate a list of measurement results as seen on the test case tasking page using a test suite number
     * and a test case number. The test must be running when this function is called.
     *
     * @param testSuiteIndex - test suite number to get
     * @param testCaseIndex - test case number to get (base-0)
     * @param interval     - interval number
     * @param perInterval  true to get the value for the interval alone
     * @return vector of MTabxxxValue's.
     */
    public final synchronized Vector getMeasurements(int testSuiteIndex, int testCaseIndex, int interval, boolean perInterval) {
        Vector<MTableEntryValue> mtValues = null;

        // A negative interval returns null without looking anything up.
        if (interval >= 0) {
            try {
                mtValues = new Vector<MTableEntryValue>();
                // A bad suite or case index throws into the catch below, which logs it and returns
                // null. A null holder gives a vector with no rows.
                TCMeasHolder tcMeas = tsTcIndex[testSuiteIndex].get(testCaseIndex);
                if (null != tcMeas) {
                    // Rows are added in this order without sorting: the time rows first, then the
                    // case's measurements by ascending id.
                    mtValues.add(new MTableEntrySimpleValue(elapsedTime, interval, " (sec)", true));
                    mtValues.add(new MTableEntrySimpleValue(actualTime, interval, "", false));
                    if (includeIteration) {
                        mtValues.add(new MTableEntrySimpleValue(iteration, interval, "", false));
                    }
                    // The holder's range is half-open: ids from start up to, but not including,
                    // end belong to this test case.
                    for (int i = tcMeas.start; i < tcMeas.end; i++) {
                        Measurement meas = idIndex.get(i);
                        ScriptMeasurement una = meas.getDef();
                        String valueType = una.valueType;

                        if (una.isBlocked()) {
                            continue;
                        }

                        // Filtering here uses the definition's own key, where the grouped overload
                        // uses the keyIndex key.
                        if (!isShown(una.createKey(), una.reportType)) {
                            continue;
                        }
                        String units = "";
                        if (valueType.equals("time_s")) {
                            units = " (sec)";
                        } else if (valueType.equals("time_us") || valueType.equals("time_us_min") || valueType.equals("div_us")) {
                            units = " (micro-sec)";
                        }
                        MTableEntrySimpleValue measValue = new MTableEntrySimpleValue(meas, interval, units, meas.isGraphable());
                        measValue.setPerInterval(perInterval);
                        mtValues.add(measValue);
                    }
                }
            } catch (Exception ex) {
                log.logPS("MeasurementIndexer.getMeasuremet(ts,tc, int): " + ex);
                mtValues = null;
            }
        }
        return mtValues;
    }

    /** Find which interval the current running script is on.
     *  @param referenceTime in seconds
     *  @return interval the testime is against.
     *  */
    public final int findIntervalAtTime(int referenceTime) {
        // referenceTime is elapsed time in seconds
        long intervalTime = intervalInfo.getCurrentIntervalPeriodSec();

        // Integer division gives the number of whole periods elapsed: 35 seconds with a 10-second
        // period gives 3. The result is clamped to the current count. A result of 0 becomes 1, so
        // the first period maps to interval 1. With no intervals yet, a positive result is clamped
        // to 0.
        int interval = (int) (referenceTime / intervalTime);
        if (interval > intervalInfo.getCurrentNumIntervals()) {
            interval = intervalInfo.getCurrentNumIntervals();
        } else if (interval == 0) {
            interval = 1;
        }
        return interval;
    }

    /** Find the current elapsed time.
     *  @return elapsed time as a double.
     *  */
    public final double getCurrentTime() {
        double rv = 0;
        // Reads interval 0 with no subtotal tab. Returns 0 when no value exists.
        Value v = elapsedTime.getValue(-1, 0, false);
        if (null != v) {
            rv = v.getDouble();
        }
        return rv;
    }

    /**
     * @return the graphable measurement, or null if it is not graphable or cannot be built
     */
    public final MGraphValue getGraphableMeasurement(int id, int interval, String name, boolean trending, boolean isBackgroundSeries) {
        MGraphValue mgv = null;
        try {
            // An id outside idIndex throws into the catch, which logs it and returns null.
            Measurement m = idIndex.get(id);
            if (!m.isGraphable()) {
                return null;
            }
            // Trending builds a graph over the whole group that shares this measurement's key; a
            // key with no group leaves the result null. Otherwise a graph of this single
            // measurement is built.
            if (trending) {
                String key = m.getDef().createKey();

                Vector meas = (Vector) keyIndex.get(key);
                if (null != meas) {
                    Measurement masterMeasurements[] = (Measurement[]) meas.toArray(new Measurement[0]);
                    if (null != masterMeasurements[0]) {
                        ScriptMeasurement tim = masterMeasurements[0].getDef();
                        mgv = new MGraphCalculatedValue(id, interval, name, tim.name, tim.reportType, masterMeasurements, intervalInfo, elapsedTime,
                                isBackgroundSeries);
                    }
                }
            } else {
                MGraphSimpleValue val = new MGraphSimpleValue(m, interval, name, intervalInfo, elapsedTime, isBackgroundSeries);
                mgv = val;
            }
        } catch (Exception ex) {
            log.logPS("MeasurementIndexer.getGraphableMeasurement(id,summary): " + id + SPLogger.convertStackTrace(ex));
            System.out.println("Error getGraphableMeasurement: " + id + ": " + ex);
            mgv = null;
        }
        return mgv;
    }

    /**
     * @return True if the measurement with the specified index is graphable
     */
    public final boolean isGraphableMeasurement(MeasurementId mi) {
        if (mi != null && mi.id >= 0) {
            return isGraphableMeasurement(mi.id);
        } else {
            return false;
        }
    }

    /**
     * @return True if the measurement with the specified id is graphable
     */
    public final boolean isGraphableMeasurement(int id) {
        // ITERATION_INDEX is tested before the negative-id check, so it counts as graphable
        // whatever its value. Any other negative id does not.
        if (id == ITERATION_INDEX) {
            return true;
        } else if (id < 0) {
            return false;
        }
        // An id whose idIndex entry is null reports false.
        Measurement m = idIndex.get(id);
        if (null != m) {
            return m.isGraphable();
        }
        return false;
    }

    /**
     * @return the ts and tc for a measurement id and the ts and tc label.
     */
    public final String getTsTcLabelById(int id, MeasurementId ts_tc) {
        // Scans the suites and their cases in order and takes the first holder whose end exceeds
        // the id, which relies on the ranges ascending. For example, holders ending at 5 and 12
        // put id 7 in case 1, giving "ts0::tc1". The out-parameter is only filled on a match;
        // otherwise "??" is returned and it is left unchanged.
        for (int ts = 0; ts < tsTcIndex.length; ts++) {
            List<TCMeasHolder> tc_meas = tsTcIndex[ts];
            for (int tc = 0; tc < tc_meas.size(); tc++) {
                TCMeasHolder tcm = tc_meas.get(tc);
                if (tcm.end > id) {
                    ts_tc.ts = ts;
                    ts_tc.tc = tc;
                    return "ts" + ts + "::tc" + tc;
                }
            }
        }
        return "??";
    }

    public final boolean isFiltering() {
        // Filtering only takes effect when it is switched on and a filter map has been set.
        return filtering && filters != null;
    }

    public final boolean hasFilters() {
        return filters != null && filters.size() > 0;
    }

    public final void setFiltering(boolean b) {
        filtering = b;
    }



    public final void setFilter(Map<String, MTabFilter> filters){
        // Stores the given map, which isShown looks up by report type.
        this.filters = filters;
    }

    private final boolean isShown(String name, String rt) {
        if (filtering && filters != null) {
            // Report types without a filter are shown; otherwise the filter decides by name.
            MTabFilter filter = filters.get(rt);
            if (filter == null) {
                return true;
            }
            return filter.isShown(name);
        } else {
            return true;
        }
    }

    /*
     * Sets the value of a Measurement.
     */
    private final void setMeasurementValue(ReportInfoElement.Item item) {
        int id = item.id;
        // The three time ids go to their dedicated sources with no subtotal tab. Any other id
        // indexes srcMeas directly, and an id outside it throws to the caller's per-item catch.
        if (id == ELAPSED_TIME_INDEX) {
            elapsedTimeSrc.setValue(-1, item.value, null, null, null);
        } else if (id == ITERATION_INDEX) {
            iterationSrc.setValue(-1, item.value, null, null, null);
        } else if (id == ACTUAL_TIME_INDEX) {
            actualTimeSrc.setValue(-1, item.value, null, null, null);
        } else {
            int subTabIndex = getSubtotalTabIndex(item.subtotalTab);

            SourceMeasurement m = srcMeas.get(id);
            m.setValue(subTabIndex, item.value, item.time, item.startTime, item.startValue);
        }
    }

    /*
     * Sets the value of a measurement in a cache interval.
     *
     * @return true if successful, false if there was a problem
     */
    private final boolean setMeasurementValue(int interval, ReportInfoElement.Item item) {
        // Failures are logged here and reported as false, so they do not reach the caller's catch.
        try {
            int subTabIndex = getSubtotalTabIndex(item.subtotalTab);

            int id = item.id;
            if (id == ELAPSED_TIME_INDEX) {
                elapsedTimeSrc.setValue(-1, interval, item.value, null, null, null);
            } else if (id == ITERATION_INDEX) {
                iterationSrc.setValue(-1, interval, item.value, null, null, null);
            } else if (id == ACTUAL_TIME_INDEX) {
                actualTimeSrc.setValue(-1, interval, item.value, null, null, null);
            } else {
                SourceMeasurement m = srcMeas.get(id);
                m.setValue(subTabIndex, interval, item.value, item.time, item.startTime, item.startValue);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            log.logPS("MeasurementIndexer.setMeasuremet(meas_id): " + ex);
            return false;
        }
        return true;
    }

    /** Add an interval. */
    private final void addInterval(int lastFlag) {
        // Listeners get code 3 before the interval is added, then intervalAdded with the new count
        // afterwards.
        if (null != listener) {
            listener.measurementAction(3);
        }

        // When called from processReportInfoElement, these nested blocks reenter the monitor that
        // is already held.
        synchronized (this) {
            addInterval(lastFlag == 1);
            log.logPI("Added " + (lastFlag == 1 ? " keeper " : "") + " interval ");
        }
        if (null != listener) {
            listener.intervalAdded(intervalInfo.getCurrentNumIntervals());
        } else {
            log.logPW("ClientMeasurementIndexer.addInterval NULL listener");
        }

        // Reaching the maximum count triggers a halving, after which listeners get
        // intervalsHalved.
        if (intervalInfo.getCurrentNumIntervals() >= intervalInfo.maxNumIntervals) {
            // Need to reduce the number of intervals by factor of 2 and double
            // the interval time.
            synchronized (this) {
                log.logPS("ClientMeasurementIndexer.addInterval over MAX_INTERVALS");
                halveIntervals();
            }
            if (null != listener) {
                listener.intervalsHalved();
            }
        }
    }

    /** Not synchronized. */
    private final void setIntervalPeriod(long interval) {
        // Once intervals exist, the period is left unchanged and the request is only logged.
        if (intervalInfo.getCurrentNumIntervals() != 0) {
            log.logPS("MeasurementIndexer.setIntervalPeriod() called when not empty");
        } else {
            intervalInfo.resetIntervalPeriodSec(interval);
        }
    }

    /** Normally called from a synchronized method. */
    private final void halveIntervals(long intervalPeriod) {
        long oldIntervalPeriod = intervalInfo.getCurrentIntervalPeriodSec();
        log.logPI("HALVING INTERVALS PERIOD FROM : " + oldIntervalPeriod);
        // Acts only when the requested period is exactly half the current one under integer
        // division, for example 20 to 10 or 15 to 7. An equal period is treated as already done,
        // and any other value is logged as a mismatch.
        if (intervalPeriod == oldIntervalPeriod) {
            log.logPS("ClientMeasurementIndexer.halveIntervals already correct period");
        } else if (intervalPeriod == oldIntervalPeriod / 2) {
            halveIntervals();
        } else {
            log.logPS("ClientMeasurementIndexer.halveIntervals mistmatched periods: " + oldIntervalPeriod + " ~ " + intervalPeriod);
        }
    }

    public final int getCurrentNumberOfInterval() {
        return intervalInfo.getCurrentNumIntervals();
    }

    public final int getEndInterval() {
        return intervalInfo.cachedEndInterval;
    }

    public final String getRefreshQuery() {
        // Returns the start and end of the window separated by a space, unlike the comma-separated
        // ranges from requestInterval.
        return intervalInfo.cachedStartInterval + " " + intervalInfo.cachedEndInterval;
    }

    public final String getIntervalLabel(int index) {
        // index is a 1-based slot: with the window at 15..20, slot 3 is interval 17 and slot 7 is
        // "Current". A result below 1 gives an empty label. The Pre- label is reached only for
        // slots of 0 or less whose result stays positive.
        int realidx = intervalInfo.cachedStartInterval + index - 1;
        if (realidx < 1) {
            return "";
        } else if (realidx > intervalInfo.cachedEndInterval) {
            return "Current";
        } else if (realidx < intervalInfo.cachedStartInterval) {
            return "Pre-" + realidx;
        } else if (intervalInfo.isKeeper(index) == true) {
            return realidx + "(final results)";
        } else {
            return realidx + "";
        }
    }

    public final void resetIntervals() {
        // Clears the interval info, then the same set of caches that moveValues shifts, so the
        // slots stay consistent.
        intervalInfo.resetIntervals();

        int numMeas = srcMeas.size();
        // Reset cached measurements
        for (int i = 0; i < numMeas; i++) {
            srcMeas.get(i).resetIntervals();
        }
        elapsedTimeSrc.resetIntervals();
        iterationSrc.resetIntervals();
        actualTimeSrc.resetIntervals();
    }

}
