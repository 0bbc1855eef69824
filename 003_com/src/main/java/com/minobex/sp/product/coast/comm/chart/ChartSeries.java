package com.minobex.sp.product.coast.comm.chart;

import com.minobex.sp.product.coast.comm.meas.MeasurementId;
import com.minobex.sp.product.coast.comm.meas.MeasurementIndexer;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ReportInfoElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The measurements reported for a run (report), by id, with the subtotal tabs they are reported
 * under, and the graphed entries (createEntry) that take each new reported value.
 */
public final class ChartSeries
{
    private final Map<Integer, String> names = new LinkedHashMap<>();
    private final Map<String, Double> lastValues = new LinkedHashMap<>();
    private final List<String> subtabs = new ArrayList<>();
    private final List<Double> reportTimes = new ArrayList<>();
    private final List<SeriesEntry> entries = new ArrayList<>();

    /** Takes the values of one report of the run and hands each to the entries graphing it. */
    public void report(ReportInfoElement report)
    {
        List<Object[]> updates = new ArrayList<>();
        synchronized (this)
        {
            for (ReportInfoElement.Item i : report.getItems())
            {
                String tab = i.subtotalTab == null ? "" : i.subtotalTab;
                if (!subtabs.contains(tab))
                {
                    subtabs.add(tab);
                }
                double time, value;
                try
                {
                    time = Double.parseDouble(i.time);
                    value = Double.parseDouble(i.value);
                }
                catch (RuntimeException e)
                {
                    continue;
                }
                names.putIfAbsent(i.id, name(i.id));
                if (reportTimes.isEmpty() || reportTimes.get(reportTimes.size() - 1) < time)
                {
                    reportTimes.add(time);
                }
                Double previous = lastValues.put(i.id + ":" + tab, value);
                for (SeriesEntry e : entries)
                {
                    if (e.getServerId() == i.id && (e.getSubtabIndex() < 0 || tab.equals(subtabName(e.getSubtabIndex()))))
                    {
                        updates.add(new Object[] { e, time, value, previous == null ? 0.0 : previous });
                    }
                }
            }
        }
        for (Object[] u : updates)
        {
            ((SeriesEntry) u[0]).add((Double) u[1], (Double) u[2], (Double) u[3]);
        }
    }

    /** The name of measurement id: that of the elapsed time, actual time and iteration every run reports, else its number. */
    public static String name(int id)
    {
        return id == MeasurementIndexer.ELAPSED_TIME_INDEX ? MeasurementId.ELAPSED_TIME_MEAS_ID.getName()
            : id == MeasurementIndexer.ACTUAL_TIME_INDEX ? MeasurementId.ACTUAL_TIME_MEAS_ID.getName()
            : id == MeasurementIndexer.ITERATION_INDEX ? MeasurementId.ITERATION_MEAS_ID.getName() : String.valueOf(id);
    }

    /** A new entry graphing measurement id (null when the run has reported no such measurement). */
    public synchronized SeriesEntry createEntry(int id, int subtab, String name, boolean perInterval, boolean delta)
    {
        String measurement = names.get(id);
        if (measurement == null)
        {
            return null;
        }
        String tab = subtab >= 0 && subtab < subtabs.size() ? subtabs.get(subtab) : name;
        SeriesEntry e = perInterval ? new IntervalEntry(this, id, subtab, measurement, tab, delta) : new SummaryEntry(this, id, subtab, measurement, tab, delta);
        entries.add(e);
        return e;
    }

    synchronized void release(SeriesEntry e)
    {
        entries.remove(e);
    }

    /** The graphed entries. */
    public synchronized List<SeriesEntry> getMeasurements()
    {
        return new ArrayList<>(entries);
    }

    /** The number of measurements the run has reported. */
    public synchronized int seriesCount()
    {
        return names.size();
    }

    public synchronized boolean isValidSubtab(int id)
    {
        return names.containsKey(id);
    }

    public synchronized String subtabName(int subtab)
    {
        return subtab >= 0 && subtab < subtabs.size() ? subtabs.get(subtab) : "";
    }

    public synchronized int subtabIndex(String name)
    {
        return subtabs.indexOf(name);
    }

    /** The subtab of that name, or -1 (no subtab) when none was reported. */
    public synchronized int defaultSubtab(String name)
    {
        return subtabs.indexOf(name);
    }

    /** Moves the key's measurement to that position of the list. */
    public synchronized void reposition(MeasurementId key, int position)
    {
        String name = names.remove(key.getId());
        if (name == null)
        {
            return;
        }
        Map<Integer, String> moved = new LinkedHashMap<>();
        int i = 0;
        for (Map.Entry<Integer, String> e : names.entrySet())
        {
            if (i++ == position)
            {
                moved.put(key.getId(), name);
            }
            moved.put(e.getKey(), e.getValue());
        }
        moved.putIfAbsent(key.getId(), name);
        names.clear();
        names.putAll(moved);
    }

    /** What a run summary of the measurement is labelled with. */
    public synchronized String describe(int id, MeasurementId key)
    {
        return "Summary " + id;
    }

    /** The report interval a time of the run falls in, counted from 1. */
    public synchronized String intervalLabel(int time)
    {
        int n = 0;
        while (n < reportTimes.size() && reportTimes.get(n) <= time)
        {
            n++;
        }
        return String.valueOf(Math.max(1, n));
    }
}
