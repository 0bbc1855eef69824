/*
 * Keeps CPU load readings for up to eight numbered processes, reads them from a compact text
 * format, keeps them as per-CPU value histories, and turns them back into text or into load
 * warnings. Each Process slot owns a list of Cpu entries and a list of timestamps. parseCpus fills
 * a slot in one of two ways: from a reported string, which replaces the values, or in sample mode,
 * which appends one value per call and keeps at most 100. After reported values, parseCpus pads
 * each CPU's history to the length of the timestamp list. formatCpus writes the same format back.
 * determineProcessWarning compares three-sample averages with 80 and 95 percent and reports only
 * when the counts change. Most methods that read or write the slots synchronize on the instance.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.SPLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

/**
 * Cpu Info:   
 * <br>Format:   pnum-cpu,cpu,cpu,cpu;pnum-cpu,cpu,cpu;
 * <br>Format:   cpu:pid:current-value:(sample)value:value  // Format of cpu with sample values
 * <br>          V_TIMES:ts:ts:ts                           // Format for timestamps
 *     <br>Examples:       
 *     <br>               0-U0:0:3,U1:0:8,C0:0:20,C1:0:17;
 *     <br>               0-U0:0:6:1:1:1:10:0,U1:0:25:1:1:1:10:15,C0:0:0:1:1:1:7:13,C1:0:0:1:1:1:3:16,V_TIMES:123654452514:123654452514;
 *     <br>Notes:         V_TIMES is always the last element in a process
 */
public final class TsCpuInfo {
    // V_TIMES:ts:ts:ts:
    static final String TIMES_NAME = "V_TIMES";
    public static final String AVG = "AVG";
    public static final String CONTROL_AVG = "Control AVG";
    public static final String NON_CONTROL_AVG = "Non-Control AVG";

    /**
     * Indexed by process number; a slot stays null until parseCpus first sees that index, and
     * indexes outside 0..7 are ignored by parseCpus.
     */
    final Process[] processes = new Process[8];

    /**
     * One CPU's latest reading plus a history of values; numValues, totalValue and maxValue are
     * running figures updated only by addValue.
     */
    public static class Cpu {
        public String name = "";
        public int id;
        public int currentValue;
        public int numValues, totalValue, maxValue;

        /**
         * In the documented examples "C0" and "C1" count as control CPUs, while "U0" and "U1" do
         * not.
         */
        public boolean isControl() {
            return name.startsWith("C");
        }

        public final LinkedList<Integer> values = new LinkedList<Integer>();

        Cpu() {
        }

        /**
         * With copyValues true the history is copied but the running figures are not; with false
         * it is the reverse. Process's copy constructor passes false, so its copies carry no
         * history.
         */
        Cpu(Cpu copyme, boolean copyValues) {
            this.name = copyme.name;
            this.id = copyme.id;
            this.currentValue = copyme.currentValue;
            if (copyValues) {
                this.values.addAll(copyme.values);
            }
            else {
                this.numValues = copyme.numValues;
                this.totalValue = copyme.totalValue;
                this.maxValue = copyme.maxValue;
            }
        }

        /**
         * Integer average of the newest values, up to three; for example values [10, 20, 30, 41]
         * give (41+30+20)/3 = 30. An empty history gives 0.
         */
        final int getAvg3() {
            int sum = 0;
            int count = 0;
            
            for (int idx = values.size()-1; count < 3 && idx >= 0; --idx) {
                ++count;
                sum += values.get(idx);
            }
            return count > 0 ? (sum / count) : 0;
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append("Cpu." + name + "." + id + ":");
            
            // Lists the whole history when there is one, otherwise just the current value.
            if (values.size() > 0) {
                for (int i=0; i < values.size(); i++) {
                    if (i > 0) {
                        buf.append(",");
                    }
                    buf.append(values.get(i));
                }
            }
            else {
                buf.append(this.currentValue);
            }
            return buf.toString();
        }
        /**
         * Clears the history, the current value and the maximum; numValues and totalValue are
         * kept.
         */
        public void initialize() {
            values.clear();
            currentValue = 0;
            maxValue = 0;
        }
        /**
         * Unlike sample mode in parseCpus, this appends with no limit on history size.
         */
        public void addValue(int sample) {
            this.currentValue = sample;
            if (this.maxValue < sample) {
                this.maxValue = sample;
            }
            this.totalValue += sample;
            numValues++;
            values.add(sample);
        }
    }

    public static class Process {
        /**
         * Counts of CPUs over 80 and 95 from the previous determineWarning call, so a message is
         * produced only when they change; clearCpuStatus resets both to zero.
         */
        int lastTotalOver80 = 0; int lastTotalOver95 = 0;
        public ArrayList<Cpu> cpus = new ArrayList<Cpu>();
        int[] controlCpus = new int[2];
        int[] userCpus = new int[2];
        /** Timestamp of the current cpu data */
        public Long currentTimestamp;
        /**
         * One entry per history column; parseCpus pads CPU histories to this length.
         */
        final LinkedList<Long> timestamps = new LinkedList<Long>();

        public Process() {}

        /**
         * Copies the names, ids, current values and running figures of each Cpu, together with the
         * timestamp, but not histories, timestamps or the last warning counts. A null source gives
         * an empty Process.
         */
        public Process(Process copyme) {
            if (copyme == null || copyme.cpus == null) {
                return;
            }
            for (Cpu c : copyme.cpus) {
                this.cpus.add(new Cpu(c, false));
            }
            System.arraycopy(copyme.controlCpus, 0, controlCpus, 0, controlCpus.length);
            System.arraycopy(copyme.userCpus, 0, userCpus, 0, userCpus.length);
            this.currentTimestamp = copyme.currentTimestamp;
        }

        /**
         * Example: CPUs with three-sample averages 97, 85, 0 and 40 give total95=1, total80=2 and
         * tot3=3. The zero is left out of the mean, so total is (97+85+40)/3 = 74. If the previous
         * counts were 0 and 0, the result is "1 CPUs 3-interval-avg over 95%...=74". A second call
         * with the same averages returns null.
         */
        public String determineWarning() {
            String info = null;
            int total80 = 0; int total95 = 0; int total = 0; int tot3 = 0;
            for (Cpu cpu : this.cpus) {
                int avg = cpu.getAvg3();
                if (avg > 80) {
                    total80++;
                }
                if (avg > 95) {
                    total95++;
                }
                if (avg > 0) {
                    total += avg;
                    ++tot3;
                }
            }
            // When no CPU has a positive average, returns without updating the stored counts.
            if (this.cpus.size() == 0 || tot3 == 0) {
                return null;
            }
            total /= tot3;
            // A change in either count is required before anything is reported. Over-95 takes
            // priority over over-80, and "nominal" is reported only when both counts fall to zero
            // from a nonzero value.
            if (total80 != lastTotalOver80 || total95 != lastTotalOver95) {
                if (total95 > 0) {
                    StringBuilder b = new StringBuilder();
                    b.append(total95 + " CPUs 3-interval-avg over 95%, all-used-cpus-3-interval-avg%="); b.append(total);
                    b.append("   last-reported-%: ");
                    for (Cpu cpu : this.cpus) {
                        b.append(" "); b.append(cpu.name); b.append("="); b.append(cpu.currentValue);
                    }
                    info = b.toString();
                }
                else if (total80 > 0) {
                    StringBuilder b = new StringBuilder();
                    b.append(total80 + " CPUs 3-interval-avg over 80%, all-used-cpus-3-interval-avg%="); b.append(total);
                    b.append("   last-reported-%: ");
                    for (Cpu cpu : this.cpus) {
                        b.append(" "); b.append(cpu.name); b.append("="); b.append(cpu.currentValue);
                    }
                    info = b.toString();
                }
                else if (lastTotalOver80 > 0 || lastTotalOver95 > 0) {
                    info = "CPUs nominal 3-interval-avg%=" + total;
                }
            }
            // Stored even when no message is produced, so the next call compares against this
            // call.
            lastTotalOver80 = total80; lastTotalOver95 = total95;
            return info;
        }

        /**
         * Resets the timestamp to 0, empties the timestamp list and resets every Cpu; the Cpu
         * entries themselves stay in the list.
         */
        public void initialize() {
            this.currentTimestamp = 0L;
            this.timestamps.clear();
            for (Cpu cpu : this.cpus) {
                cpu.initialize();
            }
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append("P-CPUs@"); buf.append(this.currentTimestamp); buf.append("/");
            // A fresh Process has a null timestamp, which prints as "null" with no date.
            if (this.currentTimestamp != null) {
                buf.append(new Date(this.currentTimestamp));
            }
            buf.append(" [");
            for (Cpu c : this.cpus) {
                if (c == null) {
                    buf.append("null?");
                }
                else {
                    buf.append(c.name); buf.append("/"); buf.append(c.id); buf.append("="); buf.append(c.currentValue);
                    buf.append(" ");
                }
            }
            buf.append("]");
            return buf.toString();
        }
    }

    /**
     * An index outside 0..7 throws; an empty slot yields an empty Process through the copy
     * constructor.
     */
    public synchronized Process getProcessInstantCopy(int processIndex) {
        return new Process(processes[processIndex]);
    }

    /**
     * Empty slots are skipped, but the index still advances so the numbers match the slots.
     * Example with all=true: slot 0 holding U0, id 0, current 3, values [1,3] and timestamps
     * [t1,t2] writes "0-U0:0:3:1:3,V_TIMES:t1:t2;". That is the form parseCpus reads back in
     * non-sample mode.
     */
    public synchronized void formatCpus(StringBuilder buf, boolean all) {
        int processIndex = 0;
        for (Process p : processes) {
            if (p == null) { processIndex++; continue; }
            buf.append(processIndex++); buf.append("-");
            boolean comma = false;
            for (Cpu c : p.cpus) {
                if (comma) buf.append(",");
                comma = true;
                buf.append(c.name); buf.append(":"); buf.append(c.id); buf.append(":"); buf.append(c.currentValue);
                if (all) {
                    for (Integer i : c.values) {
                        buf.append(":"); buf.append(i);
                    }
                }
            }
            if (all) {
                buf.append(","); buf.append(TIMES_NAME);
                for (Long t : p.timestamps) {
                    buf.append(":"); buf.append(t);
                }
            }
            buf.append(";");
        }
    }
    
    /**
     * Splits into "pnum-cpus" segments and parses each in non-sample mode; a segment that fails to
     * parse is logged and skipped, and the others still apply.
     */
    public void parseCpus(String cpuString) {
        String[] pArray = cpuString.split(";");
        for (String pstring : pArray) {
            try {
                String[] sArray = pstring.split("-");
                parseCpus(Integer.parseInt(sArray[0]), sArray[1], false);
            }
            catch (Exception ex) {
                SPLogger.Instance().logPS("TsCpuInfo bad process: " + pstring);
            }
        }
    }

    /** 
     * Parse an incoming cpu String reported in a XML status message 
     * There is always a current value, optionally followed by multiple values
     * 
     * Cpu string Format: pnum-cpu,cpu,cpu,cpu;pnum-cpu,cpu,cpu;
     * cpu list Format:   cpu:pid:current-value:(sample)value:value
     *                    V_TIMES:ts:ts:ts
     *
     * Example:   "0-U0:0:3,U1:0:8,C0:0:20,C1:0:17;1-U0:0:3,U1:0:8,C0:0:20,C1:0:17;"
     */
    public synchronized void parseCpus(int processIndex, String cpuString, boolean sample) {
        // An out-of-range index is ignored without logging.
        if (processIndex < 0 || processIndex >= processes.length) {
            return;
        }
        if (cpuString == null || cpuString.length() <= 3) {
            return;
        }
        String[] cpuArray = cpuString.split(",");

        // Synch on the entire object is used since the String may contain a V_TIMES section with timestamps
        synchronized (this) {
            Process p = processes[processIndex];
            if (p == null) {
                p = new Process();
            }
            processes[processIndex] = p;
            boolean hasValue = false, hasTimes = false;

            // cpuNum counts CPU records only, so a record's position, not its name, selects the
            // Cpu it updates. Records with fewer than three fields and the V_TIMES record do not
            // advance cpuNum.
            for (int i=0, cpuNum=-1; i < cpuArray.length; i++) {
                String[] cArray = cpuArray[i].split(":");
                if (cArray == null || cArray.length < 3) {
                    continue;
                }
                // Handle a V_TIMES record
                if (!sample && TIMES_NAME.equals(cArray[0])) {
                    p.timestamps.clear();
                    hasTimes = true;
                    try {
                        for (int j=1; j < cArray.length; j++) {
                            p.timestamps.add(Long.parseLong(cArray[j]));
                        }
                        if (p.timestamps.size() > 0) {
                            p.currentTimestamp = p.timestamps.get(p.timestamps.size()-1);
                        }
                    }
                    catch (Exception ex) {
                        SPLogger.Instance().logPS("TsCpuInfo bad timestamps: " + cpuArray[i]);
                    }
                    continue;
                }
                // Handle a CPU record
                try {
                    // Incremented before parsing, so a record that fails to parse still uses up
                    // its position.
                    cpuNum++;
                    String cpuName = cArray[0];
                    // A value outside the short range throws here and the record is logged as bad.
                    short cpuId = Short.parseShort(cArray[1]);
                    short cpuValue = Short.parseShort(cArray[2]);
                    // Cpu entries are created on demand; entries beyond the number of records in
                    // this string remain from earlier calls.
                    if (p.cpus.size() <= cpuNum) {
                        p.cpus.add(new Cpu());
                    }
                    Cpu c = p.cpus.get(cpuNum);
                    // Update the current cpu values
                    c.name = cpuName;
                    c.id = cpuId;
                    c.currentValue = cpuValue;
                    
                    // A sample adds the current value to the in-memory list
                    if (sample) {
                        // In sample mode the first CPU record appends the one timestamp of the
                        // sample, and values are collected locally rather than taken from the string.
                        if (cpuNum == 0) {
                            p.currentTimestamp = System.currentTimeMillis();
                            p.timestamps.add(p.currentTimestamp);
                        }
                        c.values.add((int) cpuValue);
                        // Keeps at most 100 samples per CPU, dropping the oldest value, and the
                        // oldest timestamp with the first CPU's.
                        if (c.values.size() > 100) {
                            c.values.poll();
                            if (cpuNum == 0) p.timestamps.poll();
                        }
                    }
                    // Otherwise save all the reported values
                    else if (cArray.length > 3) {
                        c.values.clear();
                        for (int j=3; j < cArray.length; j++) {
                            int a = Integer.parseInt(cArray[j]);
                            c.values.add(a);
                            hasValue = true;
                        }
                    }
                }
                catch (Exception ex) {
                    SPLogger.Instance().logPS("TsCpuInfo bad cpu: " + cpuArray[i]);
                }
            }
            // Values have been entered so ensure that all cpus 
            // have matching set of timestamps -- i.e. make sure each cpu has the same number
            // of values as there are timestamps by inserting values with the value 0 if necessary.
            if (hasValue) {
                // Without a V_TIMES record, one timestamp for the current time is appended to the
                // existing list.
                if (!hasTimes) {
                    p.currentTimestamp = System.currentTimeMillis();
                    p.timestamps.add(p.currentTimestamp);
                }
                for (Cpu c : p.cpus) {
                    // Only pads short histories with zeros, logging each one added; a history
                    // longer than the timestamp list is left unchanged.
                    while (c.values.size() < p.timestamps.size()) {
                        c.values.add(0);
                        SPLogger.Instance().logPS("TCI.outofsync " + c.name + ":" + c.id);
                    }
                }
            }
        }
    }

    /**
     * After the reset, the next determineProcessWarning reports again any CPUs still over a
     * threshold. An empty slot or bad index throws, and the exception is logged along with a dump
     * of all slots.
     */
    public synchronized void clearCpuStatus(int process) {
        try {
            processes[process].lastTotalOver80 = 0;
            processes[process].lastTotalOver95 = 0;
        }
        catch (Exception ex) {
            SPLogger.Instance().logPI(this.toString());
            SPLogger.Instance().logPI(SPLogger.convertStackTrace(ex));
        }
    }
    /**
     * Returns null after logging when the slot is empty or the index is out of range.
     */
    public synchronized String determineProcessWarning(int process) {
        try {
            return processes[process].determineWarning();
        }
        catch (Exception ex) {
            SPLogger.Instance().logPS(this.toString());
            SPLogger.Instance().logPS(SPLogger.convertStackTrace(ex));
        }
        return null;
    }

    /**
     * Stops at the first empty slot, so later slots are not shown; this method does not
     * synchronize.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("TsCpuInfo:");
        int processIndex = 0;
        for (Process p : processes) {
            buf.append("\n");
            buf.append("-Process" + processIndex++);
            if (p == null) {
                buf.append(" NULL \n");
                return buf.toString();
            }
            if (p.cpus != null) {
                for (Cpu c : p.cpus) {
                    buf.append("\n");
                    buf.append("--" + c);
                }
            }
        }
        return buf.toString();
    }

}
