/*
 * Keeps the latest buffer-usage reports for up to eight processes, indexed by process id, and
 * turns them into threshold warnings and text forms. Reports arrive either as live single-process
 * lines or as a saved multi-process line in the form formatBuffers writes. Live lines append a
 * value per sample and a timestamp per line; saved lines replace the stored values and timestamps.
 * Every method that reads or writes the array is synchronized on the instance, and the two Node
 * parsers reach the array only through the synchronized string parser. buildWarning compares its
 * threshold counts with those of its previous call, so clearBufferStatus must run before a check
 * that should report the current state afresh.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.w3c.dom.Node;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.JsonFormat;
import com.minobex.sp.common.AppLogger;

public final class TsBufferInfo
{
    /**
     * One slot per process id 0 to 7; a slot stays null until a report for that id is parsed, and
     * most readers skip null slots.
     */
    private ProcessBuffer[] buffers;

    public TsBufferInfo()
    {
        buffers = new ProcessBuffer[8];
    }

    public final synchronized ProcessBuffer getProcessInstantCopy(int processId)
    {
        // The copy carries sample names, slots, last reports and lastTimestamp but starts with
        // empty values and timestamps; an empty slot yields a buffer with process id -1, and an id
        // outside 0 to 7 throws ArrayIndexOutOfBoundsException.
        return new ProcessBuffer(buffers[processId]);
    }

    public final synchronized String getHash()
    {
        // Joins each present process id with its samples' last reports, so process 2 with reports
        // 40 and 7 gives "P2407"; the string changes when a last report changes but not when only
        // history values or timestamps do.
        StringBuilder sb = new StringBuilder();
        for (ProcessBuffer p : buffers)
        {
            if (p != null)
            {
                sb.append("P" + p.processId);
                for (BufferSample b : p.samples)
                {
                    sb.append(String.valueOf(b.lastReported));
                }
            }
        }
        return sb.toString();
    }

    public final synchronized boolean hasData()
    {
        for (ProcessBuffer p : buffers)
        {
            if (p != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the number of reported TsBufferInfo blocks
     * @return 0 == no data, 1 == data for one block, 2 = data for more than 1 block
     */
    public final synchronized int howManyReported()
    {
        // Stops scanning at the second filled slot, so the result is capped at 2.
        boolean gotOne = false;
        for (ProcessBuffer p : buffers)
        {
            if (p != null)
            {
                if (gotOne)
                    return 2; // 2 or more
                gotOne = true;
            }
        }
        return (gotOne) ? 1 : 0;
    }

    public final synchronized void formatBuffers(StringBuilder sb, boolean showValues)
    {
        // firstP becomes true after the first written process, so ";" goes only between processes;
        // first does the same with "," between samples.
        boolean firstP = false;
        for (ProcessBuffer p : buffers)
        {
            if (p != null)
            {
                if (firstP)
                {
                    sb.append(";");
                }
                firstP = true;
                // With showValues off the text looks like "2-rx:40,tx:7"; with it on each sample's
                // history follows its last report and a trailing B_TIMES entry carries the
                // timestamps, e.g. "2-rx:40:30:40,tx:7:5:7,B_TIMES:100:200", which is the form
                // parseBuffers(Node) reads back.
                sb.append(p.processId);
                sb.append("-");
                boolean first = false;
                for (BufferSample b : p.samples)
                {
                    if (first)
                    {
                        sb.append(",");
                    }
                    first = true;
                    sb.append(b.name);
                    sb.append(":");
                    sb.append(b.lastReported);
                    // Save Values and times, include a label for times so can parse the string easier
                    if (showValues)
                    {
                        for (Integer i : b.values)
                        {
                            sb.append(":");
                            sb.append(i);
                        }
                    }
                }
                if (showValues)
                {
                    // The fixed B_TIMES label stands where a sample name would be, which is how
                    // the parser tells the timestamp entry apart from sample entries.
                    sb.append(",B_TIMES");
                    for (Long t : p.timestamps)
                    {
                        sb.append(":");
                        sb.append(t);
                    }
                }
            }
        }
    }


    public final synchronized String toJson()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        boolean firstP = false;
        for (ProcessBuffer p : buffers)
        {
            if (p != null)
            {
                if (firstP)
                {
                    sb.append(",");
                }
                firstP = true;
                // The process id goes through appendField with an empty first argument and is
                // followed by a brace-enclosed group holding one appendField entry per sample with
                // its name and last report; values and timestamps are left out.
                JsonFormat.appendField(sb, "", String.valueOf(p.processId));
                sb.append("{");
                boolean first = false;
                for (BufferSample b : p.samples)
                {
                    if (first)
                    {
                        sb.append(",");
                    }
                    JsonFormat.appendField(sb, "", b.name, b.lastReported);
                    first = true;
                }
                sb.append("}");
            }
        }
        sb.append("}");
        return sb.toString();
    }

    // buffers data on one line
    public final void parseBuffers(Node data)
    {
        try
        {
            // A null node or any node other than "bfrs" is ignored without logging.
            if (data != null && "bfrs".equals(data.getNodeName()))
            {
                // read all the processes and call parse on each
                String[] pInfo = XMLHandler.GetStringAttribute(data.getAttributes(), "v", "").split(";");
                for (String s : pInfo)
                {
                    // Each segment has its own try, so a bad one is logged and skipped while the
                    // rest still load; a segment with no "-" fails at ss[1].
                    try
                    {
                        // Only the first "-" separates the process id, so sample names may
                        // contain "-".
                        String[] ss = s.split("-", 2);
                        int pid = Integer.parseInt(ss[0]);
                        // Saved lines are parsed as not live, so their B_TIMES and value lists
                        // replace the stored ones instead of being appended.
                        parseBuffers(pid, ss[1], false);
                    }
                    catch (Exception ee)
                    {
                        AppLogger.getInstance().warning("TBI.parse bad process: " + s);
                    }
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.getInstance().warning("TBI.parse bad xml1: " + e);
        }
    }

    // buffers data on one line
    public final void parseBuffers(int processId, Node data)
    {
        try
        {
            if (data != null && "bfrs".equals(data.getNodeName()))
            {
                // read the live data of one process and parse it
                String pInfo = XMLHandler.GetStringAttribute(data.getAttributes(), "v", "");
                // Live input appends one timestamp for the whole line and one value per sample,
                // keeping at most the last 100 of each.
                parseBuffers(processId, pInfo, true);
            }
        }
        catch (Exception e)
        {
            AppLogger.getInstance().warning("TBI.parse bad xml2: " + e);
        }
    }

    /**
     * Format: m2pool:0,ul_rx:0,legacy:0,lawful_intercept:0,cav_backchan:0,rrs:0,dbmgr:0,lmics:0,callsvc:0,correlation:0,oompool:0
     *
     * @param processId
     * @param bufferData
     * @param isLive
     */
    public final synchronized void parseBuffers(int processId, String bufferData, boolean isLive)
    {
        // Ids outside the array are dropped silently.
        if (processId < 0 || processId >= buffers.length)
        {
            return;
        }

        // Data of three characters or fewer is also dropped without logging.
        if (bufferData == null || bufferData.length() <= 3) {
            return;
        }

        String[] bs = bufferData.split(",");
        // The method is already synchronized on this, so this block takes the same lock again.
        synchronized(this) {
            // load the buffer for the process being reported
            ProcessBuffer b = buffers[processId];
            if (b == null)
            {
                b = new ProcessBuffer(processId);
            }
            buffers[processId] = b;
            // slot counts sample entries in order, so the nth sample entry of a line overwrites
            // the nth stored BufferSample; samples are matched by position, not by name, and a
            // stored list longer than the new line keeps its extra samples.
            int slot = -1;
            boolean liveStamped = false;

            for (String bstr : bs)
            {
                String[] data;
                // Entries without at least one ":" are skipped and do not use a slot.
                if ((data = bstr.split(":")) != null && data.length >= 2)
                {
                    if (!isLive && "B_TIMES".equals(data[0]))
                    {
                        // The stored timestamps are replaced; if a number fails to parse, those
                        // before it are kept and lastTimestamp is left unchanged.
                        b.timestamps.clear();
                        int i = 1;
                        try
                        {
                            for (; i < data.length; i++)
                            {
                                b.timestamps.add(Long.parseLong(data[i]));
                            }
                            if (b.timestamps.size() > 0)
                            {
                                b.lastTimestamp = b.timestamps.get(b.timestamps.size() - 1);
                            }
                        }
                        catch (Exception ee)
                        {
                            AppLogger.getInstance().warning("TBI.parse bad timestamps: " + bstr);
                        }
                    }
                    else
                    {
                        // The slot is advanced before parsing, so an entry that fails still uses
                        // up its position.
                        slot++;
                        BufferSample sample;
                        boolean gotSampleValue = false;
                        try
                        {
                            // Example: "ap-1:9"
                            String bname = data[0];
                            // the last reported sample should be at the end of the list and thus always the last item in the list
                            short s = Short.parseShort(data[1]);

                            // re-use the old sample buckets so we don't create new ones each time
                            if (b.samples.size() <= slot)
                            {
                                // Create the buffer slots if not there
                                b.samples.add(new BufferSample());
                            }
                            // Slots are appended one at a time and then reused, so stored history
                            // survives between reports.
                            sample = b.samples.get(slot);
                            sample.name = bname;
                            // Short.parseShort above throws for text or for numbers outside -32768
                            // to 32767; the catch below logs the entry and moves on.
                            sample.lastReported = s;

                            // if live, get the values and live timestamp
                            if (isLive)
                            {
                                // Create the value
                                if (!liveStamped)
                                {
                                    // liveStamped limits the timestamp to one per line, so a live
                                    // line of three samples grows timestamps by one and each
                                    // sample's values by one, keeping them aligned.
                                    b.lastTimestamp = System.currentTimeMillis();
                                    // One timestamp is appended per live report. Values and
                                    // timestamps are trimmed past 100 entries.
                                    b.timestamps.add(b.lastTimestamp);
                                    liveStamped = true;
                                    // poll drops the oldest entry, so at most the 100 latest
                                    // timestamps are kept.
                                    if (b.timestamps.size() > 100)
                                    {
                                        b.timestamps.poll();
                                    }
                                }
                                sample.values.add((int) s);
                                // The same trim keeps at most 100 values per sample, oldest
                                // removed first.
                                if (sample.values.size() > 100)
                                {
                                    sample.values.poll();
                                }
                            }
                            else if (data.length > 2)
                            {
                                // Only entries that carry history replace the stored values, e.g.
                                // "rx:40:30:40" stores 30 and 40; "rx:40" leaves them as they
                                // were.
                                sample.values.clear();
                                // Values start at index 2; "name:last:a:b" yields a and b.
                                for (int j = 2; j < data.length; j++)
                                {
                                    sample.values.add(Integer.parseInt(data[j]));
                                    gotSampleValue = true;
                                }
                            }
                        }
                        catch (Exception ee)
                        {
                            AppLogger.getInstance().warning("TBI.parse bad bfr: " + bstr);
                        }
                        // Each saved entry that supplied values appends a new timestamp, then pads
                        // every sample's values with zeros until it has as many entries as there
                        // are timestamps, logging each pad.
                        if (gotSampleValue)
                        {
                            b.lastTimestamp = System.currentTimeMillis();
                            b.timestamps.add(b.lastTimestamp);
                            for (BufferSample buf : b.samples)
                            {
                                while (buf.values.size() < b.timestamps.size())
                                {
                                    buf.values.add(0);
                                    AppLogger.getInstance().warning("TCI.outofsync " + buf.name + ":" + buf.slot);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    // Reset the warning or nominal condition level - so on next check a the catch cycle we can generate a nominal or warning message
    public final synchronized void clearBufferStatus(int processId)
    {
        try
        {
            // A null slot or an id out of range raises an exception here that is logged at debug
            // level and otherwise ignored.
            ProcessBuffer p = buffers[processId];
            p.warningState = 0;
            p.nominalState = 0;
        }
        catch (Exception e)
        {
            AppLogger.getInstance().debug(this.toString());
            AppLogger.getInstance().debug(AppLogger.stackTrace(e));
        }
    }

    // count the number of averages greater than 85% and see if we have a warning state
    public final synchronized String determineProcessWarning(int processId)
    {
        try
        {
            // Ids with no report give null; an id out of range is caught below and also gives null
            // after logging.
            if (buffers[processId] == null)
                return null;

            return buffers[processId].buildWarning();
        }
        catch (Exception e)
        {
            AppLogger.getInstance().warning(this.toString());
            AppLogger.getInstance().warning(AppLogger.stackTrace(e));
            return null;
        }
    }

    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Writes one line per process with its samples, and stops at the first null slot after
        // writing " NULL ".
        sb.append("TsBufferInfo:");
        for (ProcessBuffer b : buffers)
        {
            sb.append("\n");
            if (b == null)
            {
                sb.append(" NULL \n");
                break;
            }
            else
            {
                sb.append("-Process" + b.processId);
                if (b.samples != null)
                {
                    for (BufferSample s : b.samples)
                    {
                        sb.append("\n");
                        sb.append("--" + s);
                    }
                }
            }
        }
        return sb.toString();
    }


    /**
     * Holds one process's samples in report order, its timestamp history, and the threshold counts
     * left by the last warning check.
     */
    public static class ProcessBuffer
    {
        public final int processId;
        /**
         * warningState keeps the count of samples averaging over 85 and nominalState the count
         * over 95, as left by the previous buildWarning.
         */
        int warningState = 0;
        int nominalState = 0;

        public ArrayList<BufferSample> samples = new ArrayList<>();
        private int[] scratch = new int[2];
        /**
         * Milliseconds of the latest report: the clock time for live or history-bearing entries,
         * or the last B_TIMES value for saved lines; null until one is seen.
         */
        public Long lastTimestamp;
        // It's ok to make this a linked-list only while reading in the buffer data,
        // because it's so short there's no need for an index access
        // could use an arraylist in its place
        final LinkedList<Long> timestamps = new LinkedList<>();

        public ProcessBuffer(int processId)
        {
            this.processId = processId;
        }

        /**
         * Values and timestamps are not copied, and the BufferSample copies start with empty value
         * lists; a null source leaves samples empty and lastTimestamp null.
         */
        public ProcessBuffer(ProcessBuffer from)
        {
            if (from == null)
            {
                this.processId = -1;
                return;
            }
            for (BufferSample s : from.samples)
            {
                this.samples.add(new BufferSample(s, false));
            }
            System.arraycopy(from.scratch, 0, scratch, 0, scratch.length);
            this.lastTimestamp = from.lastTimestamp;
            this.processId = from.processId;
        }

        /**
         * Each sample's average is taken over its last three values, e.g. 96, 99 and 100 give 295
         * / 3 = 98, which counts toward both the over-85 and over-95 totals. Samples averaging
         * zero or less are left out of the overall average, and if none remain null is returned
         * without updating the stored counts.
         */
        public final String buildWarning()
        {
            // determine buffer levels
            int sum = 0;
            int numBelow95 = 0;
            int numBelow85 = 0;
            int numberBuffersUsed = 0;
            for (BufferSample b : samples)
            {
                // Add up all the reported values to see if the buffer is being used
                // if its being used then get the average, otherwise its just default
                // all buffers should have some value reported, so we should be able to check them all
                // We skip all buffers with zero avergae

                int total = 0;
                int count = 0;
                for (int i = b.values.size() - 1; count < 3 && i >= 0; i--)
                {
                    count++;
                    total += b.values.get(i);
                }
                // Integer division truncates, so 85, 86 and 86 give 257 / 3 = 85, which does not
                // count as over 85.
                int avg = (count > 0) ? (total / count) : 0;
                if (avg > 85)
                {
                    numBelow85++;
                }
                if (avg > 95)
                {
                    numBelow95++;
                }
                if (avg > 0)
                {
                    sum += avg;
                    numberBuffersUsed++;
                }
            }
            if (samples.size() == 0 || numberBuffersUsed == 0)
                return null;
            int avg = (sum / numberBuffersUsed);
            String warning = null;
            // if the current level is different than the last time we checked it then generate an event about it
            if (numBelow85 != warningState || numBelow95 != nominalState)
            {
                if (numBelow95 > 0)
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(numBelow95 + " Buffers 3-interval-avg over 95%, " + "all-used-bfrs-3-interval-avg%=");
                    sb.append(avg);
                    sb.append("   last-reported-%: ");
                    for (BufferSample b : samples)
                    {
                        sb.append(" ");
                        sb.append(b.name);
                        sb.append("=");
                        sb.append(b.lastReported);
                    }
                    warning = sb.toString();
                }
                else if (numBelow85 > 0)
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(numBelow85 + " Buffers 3-interval-avg over 85%, " + "all-used-bfrs-3-interval-avg%=");
                    sb.append(avg);
                    sb.append("   last-reported-%: ");
                    for (BufferSample b : samples)
                    {
                        sb.append(" ");
                        sb.append(b.name);
                        sb.append("=");
                        sb.append(b.lastReported);
                    }
                    warning = sb.toString();
                }
                else if (warningState > 0 || nominalState > 0)
                {
                    warning = "Buffers nominal 3-interval-avg%=" + avg;
                }
            }
            // Counts are stored whether or not a message was made; clearBufferStatus sets them
            // back to zero so the next check reports again.
            warningState = numBelow85;
            nominalState = numBelow95;

            return warning;
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("P-Buffers@");
            sb.append(lastTimestamp);
            sb.append("/");
            if (lastTimestamp != null)
                sb.append(new Date(lastTimestamp));
            sb.append(" [");
            for (BufferSample b : samples)
            {
                if (b == null)
                {
                    sb.append("null?");
                    continue;
                }
                sb.append(b.name);
                sb.append("/");
                sb.append(b.slot);
                sb.append("=");
                sb.append(b.lastReported);
                sb.append(" ");
            }
            sb.append("]");
            return sb.toString();
        }
    }


    /**
     * One named buffer within a process, holding its last reported level and a history of values.
     */
    public static final class BufferSample
    {
        public String           name        = "";
        public int              slot;
        public int              lastReported;
        private int             reservedState, reservedLevel, reservedCount;
        /**
         * Oldest value first; live parsing trims it from the head at 100 entries.
         */
        public final LinkedList<Integer> values      = new LinkedList<>();

        BufferSample()
        {
        }

        /**
         * The new sample's values list starts empty; only the scalar fields are taken from the
         * source.
         */
        BufferSample(BufferSample from, boolean data)
        {
            this.name = from.name;
            this.slot = from.slot;
            this.lastReported = from.lastReported;
            this.reservedState = from.reservedState;
            this.reservedLevel = from.reservedLevel;
            this.reservedCount = from.reservedCount;
        }

        @Override
        public final String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Buffer." + name + "." + slot + ":");
            // Prints the history if there is one, else the last report, e.g. "Buffer.rx.0:30,40".
            if (values.size() > 0)
            {
                for (int i = 0; i < values.size(); i++)
                {
                    if (i > 0)
                        sb.append(",");
                    sb.append(values.get(i));
                }
            }
            else
            {
                sb.append(lastReported);
            }
            return sb.toString();
        }
    }
}
