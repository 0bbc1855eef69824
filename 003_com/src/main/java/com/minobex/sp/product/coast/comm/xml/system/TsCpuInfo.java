/*
 * Keeps per-process CPU usage for a test server in a fixed array of eight ProcessCpu slots indexed
 * by process id. parseCpus fills the slots from the semicolon, comma and colon text described in
 * the class comment, and formatCpus, toJson, getHash and toString read them back. Each ProcessCpu
 * holds one CpuSample per reported CPU, plus a timestamp list that parsing keeps in step with each
 * sample's percent history. buildWarning turns the last three samples of each CPU into a warning
 * or all-clear message, and reports only when the counts change from the previous call. Most outer
 * methods are synchronized on the instance, so parsing and reading from different threads are
 * serialized.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.JsonFormat;
import com.minobex.sp.common.Logger2;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

/**
 * CPU usage reported for the processes of a test server.
 *
 * A process is written as "processId-cpus", several processes separated by semicolon(;).
 * cpus = comma(,) separated entries in format
 * 				cpuName:cpuNumber:lastPercent[:percent1:percent2:...:percentN]
 * 		optionally followed by the entry
 * 				V_TIMES:timestamp1:timestamp2:...:timestampN
 *
 * 		cpuName  = the first value up to the first : (no : allowed in cpuName)
 * 		cpuNumber = 2nd value
 * 		lastPercent = 3rd value
 *      recentPercents = the remaining values, from oldest to most recent
 * Example:
 * 		0-cpu:0:97:95:97,cpu:1:82:88:82
 *		Cpu.cpu.0 = lastPercent 97, recentPercents 95,97
 *		Cpu.cpu.1 = lastPercent 82, recentPercents 88,82
 */
public final class TsCpuInfo
{
    public static final String AVG = "AVG";
    public static final String NON_CONTROL_AVG = "Non-Control AVG";
    public static final String CONTROL_AVG = "Control AVG";

    /**
     * One CPU line of a process: the name and number as sent, the latest percent and the percent
     * history, oldest first.
     */
    public static final class CpuSample // array of these items per process
    {
        public String cpuName = ""; // The name of the CPU as reported
        public int cpuNumber  = 0; // the number reported along with the CPU name
        public int lastPercent = 0; // the most recent CPU % sampled for this process-CPU (see recentPercents for the history)
        public int reservedD = 0; // future
        public int reservedE = 0; // future
        public int reservedF = 0; // future
        public final LinkedList<Integer> recentPercents = new LinkedList<Integer>(); // recent CPU percentages, oldest first

        CpuSample()
        {
        }

        /**
         * Copies only the name, number, last percent and reserved fields, whatever copyCpusList
         * holds, so the new sample's recentPercents starts empty.
         */
        CpuSample(CpuSample o, boolean copyCpusList)
        {
            this.cpuName=o.cpuName;
            this.cpuNumber=o.cpuNumber;
            this.lastPercent=o.lastPercent;
            this.reservedD=o.reservedD;
            this.reservedE=o.reservedE;
            this.reservedF=o.reservedF;
        }

        @Override
        public final String toString()
        {
            // Prints the history when there is one, and otherwise the last percent. For example,
            // history [95,97] gives Cpu.cpu.0:95,97, while an empty history with lastPercent 97
            // gives Cpu.cpu.0:97.
            StringBuilder s = new StringBuilder();
            s.append("Cpu."+cpuName+"."+cpuNumber+":");
            if (this.recentPercents.size() > 0)
            {
                for(int i=0; i < this.recentPercents.size(); i++)
                {
                    if (i > 0) s.append(",");
                    s.append(this.recentPercents.get(i));
                }
            }
            else
            {
                s.append(this.lastPercent);
            }
            return s.toString();
        }
    };

    /**
     * CPU state of one process slot. It holds the samples in parse order, the history timestamps,
     * and the warn and critical counts from the previous buildWarning call, which make warnings
     * fire only on change.
     */
    public static class ProcessCpu // array of these per TS host
    {
        public final int processId;
        int prevWarnCount = 0; // The previous number of CPUs > 80
        int prevCriticalCount = 0; // The previous number of CPUs > 95
        public ArrayList<CpuSample> cpus    = new ArrayList<CpuSample>();
        private int[] reservedA = new int[2];
        private int[] reservedB = new int[2];
        public Long lastTimestamp;
        /**
         * Timestamps, oldest first. After a full update that carried history, parseCpus pads each
         * CPU's recentPercents with zeros so it is never shorter than this list.
         */
        final LinkedList<Long> timestamps = new LinkedList<Long>();

        public ProcessCpu(int processId)
        {
            this.processId = processId;
        }

        /**
         * A null source gives an empty process with id -1. Otherwise the samples (without their
         * history), the reserved arrays, lastTimestamp and id are copied, while the timestamp list
         * and previous counts start fresh.
         */
        public ProcessCpu(ProcessCpu o)
        {
            if (o==null)
            {
                this.processId=-1;
                return;
            }
            for(CpuSample cpu : o.cpus)
            {
                this.cpus.add(new CpuSample(cpu, false));
            }
            System.arraycopy(o.reservedA, 0, this.reservedA, 0, reservedA.length);
            System.arraycopy(o.reservedB, 0, this.reservedB, 0, reservedB.length);
            this.lastTimestamp = o.lastTimestamp;
            this.processId = o.processId;
        }

        /**
         * Averages up to the last three history values of each CPU using integer division. For
         * example, history [70,90,95,99] gives (90+95+99)/3 = 94, which counts as a warning but
         * not as critical. A CPU with no history averages 0 and is left out of total and used.
         */
        public final String buildWarning()
        {
            int warnCount = 0;
            int criticalCount=0;
            int total=0;
            int used=0;
            int avgPercent=0;

            for(CpuSample cpu : this.cpus)
            {
                // Average the last 3 samples of this CPU
                {
                    int percent=0;
                    int count=3;
                    int w=0;
                    for(int i=cpu.recentPercents.size()-1;w < count && i >= 0; i--)
                    {
                        percent += cpu.recentPercents.get(i);
                        w++;
                    }
                    avgPercent = (w > 0 ? percent / w : 0);
                }
                // Both comparisons are strict, so an average of exactly 80 or 95 does not count.
                if (avgPercent > 80) warnCount++;
                if (avgPercent > 95) criticalCount++;
                if (avgPercent > 0)
                {
                    // Used to determine if all CPUs nominal again
                    total += avgPercent;
                    used++;
                }
            }
            // Returns before the previous counts are stored, so the next call still compares
            // against the older counts.
            if (this.cpus.size() == 0 || used == 0) return null;
            total = total / used;
            // Generate a message when the state of the CPUs changes
            String warning = null;

            // Critical takes precedence over warn. The all-clear is sent only when both counts
            // fall to zero after being non-zero, and an unchanged state returns null.
            if (warnCount != prevWarnCount || criticalCount != prevCriticalCount)
            {
                if (criticalCount > 0)
                {
                    // Over 95% have been found
                    StringBuilder s = new StringBuilder();
                    s.append(criticalCount + " CPUs 3-interval-avg over 95%, all-used-cpus-3-interval-avg%="+total);
                    s.append("   last-reported-%: ");
                    for(CpuSample cpu :this.cpus) s.append(" "+cpu.cpuName+"="+cpu.lastPercent);
                    warning = s.toString();
                }
                else if (warnCount > 0)
                {
                    // Over 80% have been found
                    StringBuilder s = new StringBuilder();
                    s.append(warnCount + " CPUs 3-interval-avg over 80%, all-used-cpus-3-interval-avg%="+total);
                    s.append("   last-reported-%: ");
                    for(CpuSample cpu :this.cpus) s.append(" "+cpu.cpuName+"="+cpu.lastPercent);
                    warning = s.toString();
                }
                else if (prevWarnCount > 0 || prevCriticalCount > 0)
                {
                    // We have gone all the way to zero, clear
                    warning = "CPUs nominal 3-interval-avg%="+total;
                }
            }

            // Remember our current values to avoid repeats
            prevWarnCount = warnCount;
            prevCriticalCount = criticalCount;
            return warning;
        }

        /**
         * Keeps the CPU list, names, numbers and previous warning counts, so the next parse
         * refills the same samples in place.
         */
        public final void reset()
        {
            // Remove the CPU data no longer needed
            this.lastTimestamp = 0L;

            this.timestamps.clear();

            for(CpuSample cpu : this.cpus)
            {
                cpu.recentPercents.clear();
                cpu.lastPercent = 0;
                cpu.reservedF = 0;
            }
        }
        @Override
        public String toString()
        {
            StringBuilder s = new StringBuilder();
            // Prints the raw lastTimestamp, then its Date form when set, then
            // name/number=lastPercent for each sample.
            s.append("P-CPUs@" + this.lastTimestamp+"/");
            if (this.lastTimestamp != null) s.append(new Date(this.lastTimestamp));
            s.append(" [");
            for(CpuSample cpu : this.cpus)
            {
                if (cpu == null)
                {
                    s.append("null?");
                    continue;
                }
                s.append(cpu.cpuName).append("/").append(cpu.cpuNumber).append("=");
                s.append(cpu.lastPercent).append(" ");
            }
            s.append("]");
            return s.toString();
        }
    };

    /**
     * One slot per process id. parseCpus ignores ids outside 0..7, and a slot stays null until its
     * id is first parsed.
     */
    private ProcessCpu[] processes = new ProcessCpu[8];

    public final synchronized ProcessCpu getProcessInstantCopy(int processId)
    {
        // An id outside the array throws ArrayIndexOutOfBoundsException, and an empty slot yields
        // the id -1 copy.
        return new ProcessCpu(this.processes[processId]);
    }

    public final synchronized String getHash()
    {
        // Concatenates P, the id and each CPU's lastPercent with no separators. For example,
        // process 0 with CPUs at 97 and 82 gives P09782.
        StringBuilder s = new StringBuilder();
        for(ProcessCpu p : this.processes)
        {
            if (p!=null)
            {
                s.append("P" + p.processId);
                for(CpuSample c : p.cpus)
                    s.append(String.valueOf(c.lastPercent));
            }
        }
        return s.toString();
    }

    public final synchronized boolean hasData()
    {
        // Returns true once a second filled slot is seen, and otherwise whether one was seen, so
        // the result is true for one or more processes.
        boolean has=false;
        for(ProcessCpu p : this.processes)
        {
            if (p == null) continue;
            if (has) return true;
            has=true;
        }
        return has;
    }

    public final synchronized int howManyReported()
    {
        // Counts filled slots but stops at two: the result is 0, 1, or 2 for two or more.
        boolean has=false;
        for(ProcessCpu p : this.processes)
        {
            if (p == null) continue;
            if (has) return 2; // two (or more)
            has=true;
        }
        return has ? 1 : 0;
    }

    /**
     *
     * @param s The string to append the CPUs to
     * @param includeHistory Whether to add the entire history, or just the last one (faster)
     */
    public final synchronized void formatCpus(StringBuilder s, boolean includeHistory)
    {
        boolean prevExists=false;
        boolean multi=false;
        // multi is true whenever at least one slot is filled. In that case the early break below
        // is not taken, and every process is written with its id- prefix and separated by a
        // semicolon.
        multi= this.howManyReported() > 0;
        // For example, process 0 with sample cpu, 0, last 97, history 95,97 and times t1,t2 gives
        // 0-cpu:0:97:95:97,V_TIMES:t1:t2 when history is included.
        for(ProcessCpu p : this.processes)
        {
            if (p == null) continue;
            if (prevExists)
            {
                if (multi == false)
                {
                    break; // leave the loop early
                }
                s.append(";"); // start a new process in the string
            }
            prevExists=true;

            if (multi)
            {
                s.append(p.processId).append("-");
            }

            boolean afterFirst = false;
            for(CpuSample cpu : p.cpus)
            {
                if (afterFirst) s.append(",");
                afterFirst=true;
                s.append(cpu.cpuName).append(":").append(cpu.cpuNumber).append(":").append(cpu.lastPercent); // the current CPU %
                if (includeHistory)
                {
                    for(int percent : cpu.recentPercents) s.append(":").append(percent);
                }
            }

            if (includeHistory)
            {
                // The V_TIMES entry is written even when the timestamp list is empty. parseCpus
                // skips a token with fewer than three colon parts, so V_TIMES carrying fewer than
                // two timestamps does not replace the stored times.
                s.append(",V_TIMES");
                for(long timestamp : p.timestamps) s.append(":").append(timestamp);
            }
        }
    }

    /**
     * Return the CPUs in JSON format:  { pid: { cpuName+cpuNumber: 12, ...
     *
     * @return the JSON text
     */
    public final synchronized String toJson()
    {
        StringBuilder s = new StringBuilder();
        s.append("{");
        boolean afterFirst = false;
        for(ProcessCpu p : this.processes)
        {
            if (p == null) continue;
            if (afterFirst) s.append(",");
            afterFirst = true;
            // Each process becomes a member named by its id, holding one field per CPU named
            // cpuName plus cpuNumber (for example cpu0) with its lastPercent as the value. Quoting
            // is left to JsonFormat.
            JsonFormat.appendName(s, "", String.valueOf(p.processId));
            s.append("{ ");

            boolean f2=false;
            for(CpuSample cpu : p.cpus)
            {
                if (f2) s.append(",");
                f2=true;
                JsonFormat.appendField(s, "", cpu.cpuName + cpu.cpuNumber, cpu.lastPercent);    // the current CPU %
            }
            s.append("}"); // process
        }
        s.append("}"); // cpu
        return s.toString();
    }

    /**
     * Treats the whole string as a full, non-incremental update. A process that fails to split or
     * parse, such as one with no dash, is logged and skipped without affecting the others. The
     * lock is taken per process by the three-argument overload.
     */
    public final void parseCpus(String instances)
    {
        String tokens[] = instances.split(";");
        for(String t : tokens)
        {
            try
            {
                String idCpus[] = t.split("-");
                this.parseCpus(Integer.parseInt(idCpus[0]), idCpus[1], false);
            }
            catch(Exception ex)
            {
                Logger2.getInstance().warn("TsCpuInfo bad process: " + t);
            }
        }
    }

    /**
     * Merges one process's CPU tokens into its slot, creating the slot on first use. Samples are
     * matched by position, so the n-th CPU token updates the n-th CpuSample. Incremental mode
     * appends one percent per CPU and one timestamp per message, while full mode replaces the
     * histories and takes times from V_TIMES.
     */
    public final synchronized void parseCpus(int processId, String cpuString, boolean isIncremental)
    {
        if (processId < 0 || processId >= this.processes.length) return;
        if (cpuString==null) return;
        // A string this short cannot hold a full name:number:percent token.
        if (cpuString.length() <= 3) return;
        {
            final String tokens[] = cpuString.split(",");
            // Re-enters the monitor that the synchronized method already holds.
            synchronized(this)
            {
                ProcessCpu proc = this.processes[processId];
                if (proc == null) proc = new ProcessCpu(processId);
                this.processes[processId] = proc;
                int cpuIndex=-1;
                boolean updated=false, hasTimes=false;
                for(String token : tokens)
                {
                    String parts[] = token.split(":");
                    // Skipped tokens do not take a CPU index.
                    if (parts == null || parts.length < 3) continue;
                    // Just extract the Timestamp info

                    if (isIncremental==false && "V_TIMES".equals(parts[0]))
                    {
                        proc.timestamps.clear();
                        hasTimes=true;
                        try
                        {
                            for(int q=1; q < parts.length; q++) proc.timestamps.add(Long.parseLong(parts[q]));
                            if (proc.timestamps.size() > 0) proc.lastTimestamp = proc.timestamps.get(proc.timestamps.size()-1);
                        }
                        catch(Exception ex)
                        {
                            Logger2.getInstance().warn("TsCpuInfo bad timestamps: " + token);
                        }
                        continue;
                    }

                    // Generate the new data for the CPU
                    cpuIndex++;
                    try
                    {
                        final String cpuName = parts[0];
                        // A number or percent outside the short range makes the token fail and be
                        // logged.
                        final short cpuNumber = Short.parseShort(parts[1]);
                        final short percent   = Short.parseShort(parts[2]);

                        // Samples are only ever appended, so a message with fewer CPUs leaves the
                        // extra samples holding their old values.
                        if (proc.cpus.size() <= cpuIndex) proc.cpus.add(new CpuSample());
                        CpuSample cpu = proc.cpus.get(cpuIndex);
                        cpu.cpuName = cpuName;
                        cpu.cpuNumber = cpuNumber;
                        cpu.lastPercent = percent;
                        if (isIncremental)
                        {
                            // In incremental mode the first CPU token stamps the current time and
                            // appends the one timestamp of the message.
                            if (cpuIndex == 0)
                            {
                                proc.lastTimestamp = System.currentTimeMillis();
                                proc.timestamps.add(proc.lastTimestamp);
                            }
                            cpu.recentPercents.add((int)percent);

                            // limit to the 100 latest percentages and timestamps
                            if (cpu.recentPercents.size() > 100)
                            {
                                // The history is capped per CPU, and the oldest timestamp is
                                // dropped when the first CPU overflows.
                                cpu.recentPercents.poll();
                                // For example, after 101 messages with two CPUs, each history
                                // holds the latest 100 values, and the timestamp list also holds
                                // 100, because only the first CPU's overflow trims it.
                                if (cpuIndex == 0) proc.timestamps.poll();
                            }
                        }
                        else if (parts.length > 3)
                        {
                            // not incremental: replace the history with all the values sent for this cpu
                            cpu.recentPercents.clear();
                            // A token with only name:number:percent keeps its old history and does
                            // not set updated.
                            for(int i=3; i < parts.length; i++)
                            {
                                cpu.recentPercents.add(Integer.parseInt(parts[i]));
                                updated=true;
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        Logger2.getInstance().warn("TsCpuInfo bad cpu: " + token);
                    }
                }
                // updated means at least one CPU sent history in full mode. Only then are a
                // timestamp added and the histories padded.
                if (updated)
                {
                    // One timestamp is appended per message that carried history and no V_TIMES.
                    if (!hasTimes)
                    {
                        proc.lastTimestamp = System.currentTimeMillis();
                        proc.timestamps.add(proc.lastTimestamp);
                    }
                    // For example, 0-cpu:0:97:95:97 with no V_TIMES appends the current time, and
                    // the two-value history needs no padding. With V_TIMES:t1:t2:t3, the history
                    // instead gets a 0 appended and an out-of-sync warning.
                    for(CpuSample cpu : proc.cpus)
                    {
                        while(cpu.recentPercents.size() < proc.timestamps.size()) // keep the percents in step with the timestamps
                        {
                            cpu.recentPercents.add(0);
                            Logger2.getInstance().warn("TCI.outofsync "+cpu.cpuName+":"+cpu.cpuNumber);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resetting the counts makes the next determineProcessWarning report CPUs over the thresholds
     * even if nothing has changed. An empty slot or a bad id throws inside the try and is logged
     * only at debug level.
     */
    public final synchronized void clearCpuStatus(int processId)
    {
        try
        {
            ProcessCpu p = this.processes[processId];
            p.prevWarnCount = 0;
            p.prevCriticalCount=0;
        }
        catch(Exception ex)
        {
            Logger2.getInstance().debug(toString());
            Logger2.getInstance().debug(Logger2.getStackTrace(ex));
        }
    }

    public final synchronized String determineProcessWarning(int processId)
    {
        try
        {
            ProcessCpu p = this.processes[processId];
            String warn = null;
            // Gives null for an empty slot or an unchanged state. Any exception is logged at warn
            // level with the full state and also gives null.
            if (p!=null) warn=p.buildWarning();
            return warn;
        }
        catch(Exception ex)
        {
            Logger2.getInstance().warn(toString());
            Logger2.getInstance().warn(Logger2.getStackTrace(ex));
            return null;
        }
    }

    @Override
    public final String toString()
    {
        StringBuilder s = new StringBuilder();
        s.append("TsCpuInfo:");
        // Unlike the other readers, this method is not synchronized. It stops after writing NULL
        // for the first empty slot, so processes in later slots are not listed.
        for(ProcessCpu p : this.processes)
        {
            s.append("\n");
            if (p==null)
            {
                s.append(" NULL \n");
                return s.toString();
            }
            s.append("-Process" + p.processId);
            if (p.cpus != null)
            {
                for(CpuSample cpu : p.cpus)
                {
                    s.append("\n");
                    s.append("--" + cpu);
                }
            }

        }
        return s.toString();
    }
}
