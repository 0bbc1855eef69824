/*
 * Holds a process-wide, static registry of TS licenses, one entry per performance group and level,
 * which Init loads from an LCheckInterface and the other static methods then query and count. Init
 * clears the maps, reads the licensing mode and limits, and calls loadPerfGroup for groups 1
 * through max_group. loadPerfGroup builds each level's entry from keys such as
 * max_pg_lvl_ts_<group>_<level>. It registers each entry in licensesByGroup (group to level to
 * entry) and in licensesByPrefix (prefix id to entry). UseLicense and ReleaseLicense adjust the
 * used and remaining counts of the entry found by prefix, GetLicenseCounts and SetLicenseCounts
 * export and restore remaining counts, and RemoveTimedLicenses zeroes levels named by expired
 * keys. Lookups by group, level or prefix find nothing until Init has run.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.DmfKey;
import com.minobex.sp.comm.xml.system.LCheckInterface;
import com.minobex.sp.product.coast.testcase.DataUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance is one licensed level; the constructor is private, so entries come only from
 * loadPerfGroup and the NO_LICENSE constant, and callers reach them through the static getters.
 */
public class TsLicenseInfo {
    // debugging
    public static boolean STDOUT_LOG = false;
    /**
     * Gates the error lines printed when a level has no name or prefix and when SetLicenseCounts
     * meets an unknown prefix; on by default, unlike STDOUT_LOG.
     */
    public static boolean STDOUT_ERROR = true;

    /**
     * Group 0 holds only NO_LICENSE; UseLicense and ReleaseLicense treat prefix 0, the same value,
     * as always succeeding without counting.
     */
    public final static int BASE_GROUP = 0;
    /**
     * Negative levels are used only by the fallback entries loadPerfGroup adds for groups 6 and
     * 50, so the scans in GetGroup and GetAllGroups start at -3 to include them.
     */
    public final static int LEVEL_DA   = -1;
    public final static int LEVEL_PA   = -2;
    public final static int LEVEL_PA50 = -3;
    /**
     * Fixed prefix ids given to those fallback entries, 500 for group 50 and 600 for group 6.
     */
    public final static int PREFIX_PA50  =  500;
    public final static int PREFIX_E10   =  600;

    /**
     * Config key stems; loadPerfGroup appends group and level, e.g. group 3 level 2 reads
     * pg_lvl_lic_prefix_3_2, max_pg_lvl_ts_3_2 and pg_name_3_2, while pg_name_3 and
     * pg_nodeflic_en_3 are per group.
     */
    public final static String PERF_GROUP_PREFIX_ID_PREFIX = "pg_lvl_lic_prefix_";
    public final static String MAX_PERF_GROUP_PREFIX = "max_pg_lvl_ts_";
    public final static String PERF_GROUP_NAME_PREFIX = "pg_name_";
    public final static String PERF_GROUP_NO_LICENSE_INDICATOR = "pg_nodeflic_en_";
    /**
     * Read per prefix as <prefix>_ts_max_process, <prefix>_ts_mfp and <prefix>_ts_control_cores;
     * ts_cap_multiply is read without a prefix.
     */
    public final static String TS_MAX_PROCESS = "ts_max_process";
    public final static String TS_CAP_MULTIPLY = "ts_cap_multiply";
    public final static String TS_MAX_FIREBALL_PROCESS = "ts_mfp";
    public final static String TS_MAX_CONTROL_CORES = "ts_control_cores";
    public final static String MAX_GROUP = "max_group";
    public final static String MAX_LEVEL = "max_level";

    /**
     * Used as max_group and max_level when those keys read below zero, and as the upper bound for
     * both group and level in ListLicenses.
     */
    public final static int MAX_SEARCH = 55;


    /**
     * Group to level to entry; Init refills it, with group 0 holding NO_LICENSE at level 0.
     */
    private static Map<Integer, Map<Integer, TsLicenseInfo>> licensesByGroup = new HashMap<>();
    /**
     * Prefix id to entry, the map UseLicense, ReleaseLicense and the count methods work on; a
     * removed prefix disappears here but its entry stays in licensesByGroup with maxCount 0.
     */
    private static Map<Integer, TsLicenseInfo> licensesByPrefix = new HashMap<>();
    /**
     * Set from pg_nodeflic_en_<group> and by the fallback groups; this class only writes it.
     */
    private static Map<Integer, Boolean> noLicenseFlags = new HashMap<>();
    /**
     * Configured group names, consulted before the built-in table in GetPerformanceGroupName and
     * prefixed to configured level names.
     */
    private static Map<Integer, String> perfGroupNames = new HashMap<>();
    /**
     * Raised by loadPerfGroup to the largest per-level process count; Init resets it to 3, so it
     * never reports fewer than 3.
     */
    private static int maxTsProcessesSupported = 3;

    /**
     * Group 0, level 0, prefix 0 with a count of 1024; Init puts it back into the base group on
     * every call.
     */
    public final static TsLicenseInfo NO_LICENSE = new TsLicenseInfo(BASE_GROUP, 0, "No License", 0, 1024);

    // licensing modes set by Init; any of them caps each licensed level at localMaxTs
    private static boolean globalLicensing = false;
    private static boolean individualTsTypeLicensing = false;
    private static boolean tsDaysLicensing = false;
    /**
     * Shared cap for the pooled modes; each mode reads max_ts and substitutes 128 when it is
     * negative.
     */
    private static int localMaxTs = 0;
    /**
     * Largest control-core count of any level with a positive maxCount; starts at 1 and Init does
     * not reset it, so it only grows.
     */
    private static int maxCtlCoresSupported = 1;

    public final int group;
    public final int level;
    public final String name;
    public final int prefix;
    /**
     * Level limit as configured: a positive value (replaced by localMaxTs in pooled modes), or -1
     * for a configured zero; RemoveTimedLicenses sets it to 0.
     */
    public int maxCount;
    /**
     * used and remaining start at 0 and maxCount and move in opposite directions in UseLicense and
     * ReleaseLicense, each held within its own bound; SetLicenseCounts rebuilds used as maxCount
     * minus remaining.
     */
    public int used;
    public int remaining;
    /**
     * loadPerfGroup overwrites all four settings on every entry it builds, so these initializers
     * remain only on NO_LICENSE, and the fallback entries set just processes and multiplier.
     */
    public int numTsProcesses = 1;
    public int maxFireballProcesses = 0;
    public int dataMultiplier = 1;
    public int maxCtlCores = 1;

    /**
     * Key-value pairs per level, indexed by key with the value at element 1; keyIndex is not
     * assigned in this class, and entries whose keyIndex is null are skipped by
     * IsLicensedAtLeastOnce and RemoveTimedLicenses.
     */
    public Collection<String[]> keys = null;
    public Map<String, String[]> keyIndex = null;

    /**
     * remaining starts equal to max, so a -1 limit also starts with remaining -1 and UseLicense
     * refuses it.
     */
    private TsLicenseInfo(int group, int level, String name, int prefix, int max) {
        this.group = group;
        this.level = level;
        this.name = name;
        this.prefix = prefix;
        this.maxCount = max;
        this.remaining = maxCount;
        this.used = 0;
    }

    /**
     * Reads the static group map, not this instance; a missing group or level throws inside the
     * chained get and is turned into -1.
     */
    public int getPrefix(int perfGroup, int level) {
        int prefix;
        try {
            prefix = licensesByGroup.get(perfGroup).get(level).prefix;
        } catch (Exception ex) {  // ignore errors, unlicensed levels will return null license
            prefix = -1;
        }
        return prefix;
    }

    /**
     * Returns element 1 of the stored pair for key, or null when the key is absent.
     */
    public String getLicenseValue(String key) {
        String val = null;
        String[] keyVal = keyIndex.get(key);
        if (keyVal != null) val = keyVal[1];
        return val;
    }

    public String toString() {
        return "TS Lic: group:"+this.group+" level:"+this.level+" prefix:"+this.prefix+" name:"+this.name+
               " max:"+this.maxCount+" count:"+this.used+" procs="+this.numTsProcesses+" dataX="+this.dataMultiplier+
               " ctlCores="+this.maxCtlCores+" maxFb="+this.maxFireballProcesses;
    }

    /**
     * A missing group makes the first get return null, the second get then throws
     * NullPointerException and the catch returns null; a missing level in an existing group
     * returns null directly.
     */
    public static final TsLicenseInfo GetLicense(int perfGroup, int level) {
        TsLicenseInfo license;
        try {
            license = licensesByGroup.get(perfGroup).get(level);
        } catch (Exception ex) {
            license = null; // it's ok, not licensed
        }
        return license;
    }

    /**
     * Plain lookup in licensesByPrefix; the fallback entries also answer to their negative level
     * numbers, e.g. GetLicense(-3) finds the group 50 entry.
     */
    public static final TsLicenseInfo GetLicense(int prefix) {
        TsLicenseInfo license;
        try {
            license = licensesByPrefix.get(prefix);
        } catch (Exception ex) {
            license = null; // it's ok, not licensed
        }
        return license;
    }

    /**
     * True as soon as any level's value for key is ON in any case or a number above zero; e.g. "0"
     * or "off" on every level gives false.
     */
    public static final boolean IsLicensedAtLeastOnce(String key) {
        boolean found = false;
        TsLicenseInfo li;
        String licKeyVal;

        try {
            for (Map<Integer, TsLicenseInfo> m: licensesByGroup.values()) {
                for (TsLicenseInfo l: m.values()) {
                    li = l;
                    if (li.keyIndex != null) {
                        licKeyVal = li.getLicenseValue(key);
                        if (licKeyVal != null) {
                            // found is reassigned for each level that has the key, but the breaks
                            // stop at the first true, so a later false value cannot undo it.
                            found = "ON".equalsIgnoreCase(licKeyVal);
                            if (!found) {
                                // let's check to see if its a number
                                Long v = DataUtil.GetLong(licKeyVal);
                                if (v != null && v > 0) {
                                    found = true;
                                }
                            }
                            if (found) break;
                        }
                    }
                }
                if (found) break;
            }
        } catch (Exception ex) {
            System.out.println("exception for: " + key);
            ex.printStackTrace();
            found = false;
        }
        return found;
    }

    /**
     * Passing true keeps only levels whose maxCount is positive, dropping removed (0) and
     * zero-limit (-1) levels.
     */
    public static final List<TsLicenseInfo> GetGroup(int perfGroup, boolean... onlyLicensed) {
        List<TsLicenseInfo> license = new ArrayList<>();
        Map<Integer, TsLicenseInfo> lics;
        TsLicenseInfo info;
        boolean onlyWithLicenses = onlyLicensed.length > 0 && onlyLicensed[0];

        if ((lics = licensesByGroup.get(perfGroup)) != null) {
            // Walks levels -3 to 99 in order, so the list is sorted by level; it stops early only
            // once every entry in the group has been added, so with the filter on and a level
            // dropped it scans the full range.
            for (int idx=-3; license.size() < lics.size() && idx<100; idx++) {
                info = lics.get(idx);
                if (info != null && (!onlyWithLicenses || info.maxCount > 0)) {
                    license.add(info);
                }
            }
        }

        return license;
    }


    /**
     * Same scan as GetGroup for every group, taken in the map's iteration order; populated counts
     * entries seen rather than kept, so the filter does not force a full scan of each group.
     */
    public static final List<TsLicenseInfo> GetAllGroups(boolean... onlyLicensed) {
        List<TsLicenseInfo> license = new ArrayList<>();
        Map<Integer, TsLicenseInfo> lics;
        TsLicenseInfo info;
        int populated;
        boolean onlyWithLicenses = onlyLicensed.length > 0 && onlyLicensed[0];

        for (Map<Integer, TsLicenseInfo> m: licensesByGroup.values()) {
            lics = m;
            if (lics != null) {
                populated = 0;
                for (int idx=-3; populated < lics.size() && idx<100; idx++) {
                    info = lics.get(idx);
                    if (info != null) { populated++; }
                    if (info != null && (!onlyWithLicenses || info.maxCount > 0)) {
                        license.add(info);
                    }
                }
            }
        }

        return license;
    }

    /**
     * Takes expired keys with their values, using only the keys, and returns the prefixes freed,
     * one element per max_pg_lvl_ts_ key, with null where nothing was removed.
     */
    public static ArrayList<Integer> RemoveTimedLicenses(ArrayList<Map.Entry<String, Long>> timed) {
        ArrayList<Integer> affected = new ArrayList<>();
        TsLicenseInfo info;

        // clear any existing keys, in case they exist, otherwise we get an erroneous lookup
        for (TsLicenseInfo entry1 : licensesByPrefix.values()) {
            info = entry1;
            if (info.keyIndex != null) {
                for (Map.Entry<String, Long> entry: timed) {
                    info.keyIndex.remove(entry.getKey());
                }
                // keys is reset to a view over keyIndex's values, so it follows later changes to
                // keyIndex.
                info.keys = info.keyIndex.values();
            }
        }
        Map.Entry<String, Long> ent;
        for (Map.Entry<String, Long> entry1 : timed) {
            ent = entry1;
            // Only level limit keys change license state; other expired keys were just removed
            // from keyIndex above.
            if (ent.getKey().startsWith(MAX_PERF_GROUP_PREFIX)) {
                if (STDOUT_LOG) System.out.println("TS Removing: " + ent.getKey());
                affected.add(removeTimedLicense(ent.getKey()));
            }
        }
        return affected;
    }

    /**
     * Parses the last two underscore fields, e.g. max_pg_lvl_ts_3_2 gives group 3, level 2, then
     * zeroes that level's maxCount and drops its prefix; used and remaining are untouched, and a
     * level already at 0 or -1, or any parse or lookup failure, returns null.
     */
    private static Integer removeTimedLicense(String keyName) {
        Integer prefix = null;
        String[] lvl = keyName.split("_");
        String groupVal = null, levelVal = null;
        try {
            groupVal = lvl[lvl.length - 2];
            levelVal = lvl[lvl.length - 1];
            TsLicenseInfo info = licensesByGroup.get(Integer.parseInt(groupVal)).get(Integer.parseInt(levelVal));
            if (info.maxCount > 0) {
                info.maxCount = 0;
                if (STDOUT_LOG) System.out.println("Removing Prefix: "+info.prefix);
                licensesByPrefix.remove(info.prefix);
                prefix = info.prefix;
            }
        } catch (Exception ex) {
            if (STDOUT_LOG) System.out.println("Failed to remove: "+keyName+":"+lvl.length+":"+groupVal+":"+levelVal);
        }

        return prefix;
    }

    /**
     * Rebuilds the registry from lc; entries from an earlier call are discarded, so objects
     * callers still hold are no longer counted by UseLicense or ReleaseLicense.
     */
    public static void Init(LCheckInterface lc) {
        licensesByGroup.clear();
        licensesByPrefix.clear();
        noLicenseFlags.clear();
        perfGroupNames.clear();
        maxTsProcessesSupported = 3;
        Map<Integer, TsLicenseInfo> base = new HashMap<>();
        licensesByGroup.put(BASE_GROUP, base);

        base.put(0, NO_LICENSE);   // base license

        // Groups are loaded from 1 upward, so group 0 keeps only NO_LICENSE.
        int maxGroup = lc.readNumericValue(MAX_GROUP);
        if (maxGroup < 0) {
            maxGroup = MAX_SEARCH;
        }

        int maxLevel = lc.readNumericValue(MAX_LEVEL);
        if (maxLevel < 0) {
            maxLevel = MAX_SEARCH;
        }

        int maxGlobalTs = 0;
        // Global turns on pooling only when max_total_ts is also positive, ByLicense turns on
        // per-type licensing, and a positive max_ts_days turns on TS-days; several can be on at
        // once, each re-reading max_ts.
        String tsPoolName = lc.readValue("ts_licensing");
        boolean usingPool = tsPoolName != null && tsPoolName.equalsIgnoreCase("Global");
        boolean licenseByTS = tsPoolName != null && tsPoolName.equalsIgnoreCase("ByLicense");

        // if using a ts pool, get the max
        if (usingPool) {
            maxGlobalTs = lc.readNumericValue("max_total_ts");
        }
        if (usingPool && maxGlobalTs > 0) {
            // These mode flags are only ever set to true; Init never clears them, so a mode stays
            // on after a later Init with different settings.
            globalLicensing = true;

            localMaxTs = lc.readNumericValue("max_ts");
            if (localMaxTs < 0) { localMaxTs = 128; }
            if (STDOUT_LOG) System.out.println("Licensing by Global Max TS="+maxGlobalTs+" locally="+localMaxTs);
        }
        if (licenseByTS) {
            individualTsTypeLicensing = true;
            localMaxTs = lc.readNumericValue("max_ts");
            if (localMaxTs < 0) { localMaxTs = 128; }
            if (STDOUT_LOG) System.out.println("Licensing by Global Max Individual TS Types locally="+localMaxTs);
        }
        int maxTsDays = lc.readNumericValue("max_ts_days");
        if (maxTsDays > 0) {
            tsDaysLicensing = true;
            localMaxTs = lc.readNumericValue("max_ts");
            if (localMaxTs < 0) { localMaxTs = 128; }
            if (STDOUT_LOG) System.out.println("Licensing by TS-Days Max TSs locally="+localMaxTs);
        }

        // Modes and localMaxTs must be settled before this loop, because loadPerfGroup reads them
        // when sizing each level.
        for (int idx=1; idx<=maxGroup; idx++) {
            loadPerfGroup(idx, maxLevel, lc);
        }
    }

    /**
     * True when licensesByGroup holds an entry for group 2, level 1, whatever its maxCount.
     */
    public static boolean HasC50License() {
        for (int i = 1; i < 5; i++)
            if (null != GetLicense(2, 1)) {
                return true;
            }
        return false;
    }

    /**
     * Returns one use: used drops if above 0, and remaining rises unless already at maxCount, in
     * which case false is returned; an unknown prefix throws inside and gives false, and prefix 0
     * always gives true.
     */
    public static boolean ReleaseLicense(int prefix) {
        boolean ret = true;
        if (prefix != BASE_GROUP) {
            TsLicenseInfo license;
            try {
                license = licensesByPrefix.get(prefix);
                if (license.used > 0)
                    license.used--;
                if (license.remaining < license.maxCount) {
                    license.remaining++;
                    if (STDOUT_LOG) System.out.println("RELEASED 1: "+license);
                }
                else {
                    ret = false;
                }
            } catch (Exception ex) {
                ret = false;
            }
        }

        return ret;
    }


    /**
     * Takes one use: used rises if below maxCount, and remaining falls if above 0, else false;
     * e.g. maxCount 2 gives true, true, then false, and a -1 limit refuses the first call.
     */
    public static boolean UseLicense(int prefix) {
        boolean ret = true;
        if (prefix != BASE_GROUP) {
            TsLicenseInfo license;
            try {
                if ((license = licensesByPrefix.get(prefix)).used < license.maxCount)
                    license.used++;
                if (license.remaining > 0) {
                    license.remaining--;
                    if (STDOUT_LOG) System.out.println("USING 1: "+license);
                } 
                else {
                    ret = false;
                }
            } catch (Exception ex) {
                ret = false;
            }
        }
        
        return ret;
    }

    /**
     * Exports prefix and remaining as DmfKey pairs, skipping levels with maxCount 0 or -1;
     * SetLicenseCounts takes the same shape back.
     */
    public static ArrayList<DmfKey> GetLicenseCounts() {
        ArrayList<DmfKey> counts = new ArrayList<DmfKey>();
        TsLicenseInfo value;
        for (Map.Entry<Integer, TsLicenseInfo> entry : licensesByPrefix.entrySet()) {
            value = entry.getValue();
            if (value.maxCount > 0) counts.add(new DmfKey(entry.getKey(), String.valueOf(value.remaining)));
        }
        return counts;
    }

    public static void SetLicenseCounts(List<DmfKey> counts) {
        for (DmfKey entry1 : counts) {
            TsLicenseInfo info = licensesByPrefix.get(entry1.getKey());
            if (info != null) {
                // E.g. maxCount 8 and a stored 5 give remaining 5 and used 3; a non-numeric value
                // throws NumberFormatException out of the method, leaving earlier entries already
                // applied.
                info.remaining = Integer.parseInt(entry1.getValue());
                info.used = info.maxCount - info.remaining;
            } else {
                if (TsLicenseInfo.STDOUT_ERROR)
                    System.out.println("Couldn't find license for prefix=" + entry1.getKey());
            }
        }
    }

    /**
     * Only groups and levels 0 to 54 are listed, so the negative-level fallback entries and groups
     * above 54 do not appear.
     */
    public static String ListLicenses() {
        Map<Integer, TsLicenseInfo> lics;
        TsLicenseInfo info;
        StringBuilder sb = new StringBuilder();
        sb.append("Installed Licenses\n");

        // build the list, in order of levels
        for (int pg=BASE_GROUP; pg < MAX_SEARCH; pg++) {
            if ((lics = licensesByGroup.get(pg)) != null) {
                sb.append("Performance Group "+pg+"\n");
                for (int li=0; li<MAX_SEARCH; li++ ) {
                    info = lics.get(li);
                    if (info != null) {
                        sb.append(info.toString()+"\n");
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * A configured pg_name_<group> wins; otherwise groups 0 to 4 have built-in names and any other
     * group is Unknown/Unsupported.
     */
    public static final String GetPerformanceGroupName(int perfGroup) {
        String pgName = perfGroupNames.get(perfGroup);
        if (pgName == null) {
            switch (perfGroup) {
            case 0:
                pgName = "Standard"; break;
            case 1:
                pgName = "C100"; break;
            case 2:
                pgName = "C50"; break;
            case 3:
                pgName = "C100 S2"; break;
            case 4:
                pgName = "vTS"; break;
            }
            if (pgName == null) { pgName = "Unknown/Unsupported"; }
        }
        return pgName;
    }

    public final static int GetMaxTsProcessesSupported() {
        return maxTsProcessesSupported;
    }

    /**
     * True once any level with a positive limit has set <prefix>_ts_control_cores above 1.
     */
    public final static boolean SupportsControlPlaneAccelerator() {
        if (maxCtlCoresSupported > 1) { return true; } else { return false; }
    }

    /**
     * numTsProcesses, maxFireballProcesses, dataMultiplier and numCtlCores are declared outside
     * the level loop, so a level without its own key inherits the previous level's value within
     * the same group.
     */
    private static void loadPerfGroup(int perfGroup, int numLevels, LCheckInterface lc) {
        int numTsProcesses = 1, maxFireballProcesses = 0, dataMultiplier = 2, prefix, numCtlCores=1;
        int val, levelLimit;
        String licName, pgName;
        TsLicenseInfo license;
        Map<Integer, TsLicenseInfo> levels = new HashMap<>();
        // feat_export equal to SSE enables the built-in name for group 4, the name for group 50,
        // and the fallback entries for groups 6 and 50.
        boolean isExportSSE = "SSE".equals(lc.readValue("feat_export"));

        if ("on".equalsIgnoreCase(lc.readValue(PERF_GROUP_NO_LICENSE_INDICATOR + perfGroup))) {
            noLicenseFlags.put(perfGroup, true);
        }
        pgName = lc.readValue(PERF_GROUP_NAME_PREFIX + perfGroup);
        if (pgName == null) {
            // install dependent groups
            if (isExportSSE && perfGroup == 4) {
                pgName = "Virtual TS";
            }
        }
        if (pgName != null) {
            perfGroupNames.put(perfGroup, pgName);
        } else {
            // install dependent groups
            if (perfGroup == 50 && isExportSSE) {
                perfGroupNames.put(perfGroup, "Developer-Old");
            }
        }

        // Levels run from 1; a negative max_pg_lvl_ts_ value skips the level, while 0 is accepted.
        for (int level=1; level <= numLevels; level++) {
            levelLimit = lc.readNumericValue(MAX_PERF_GROUP_PREFIX + perfGroup + "_" + level);
            if (levelLimit >= 0) {
                // A configured level name gets the group name in front when one is known, e.g.
                // group X and level Y give "X Y"; without a level name the unprefixed default from
                // GetDefaultLicenseName is used.
                if (((licName = lc.readValue(PERF_GROUP_NAME_PREFIX + perfGroup + "_" + level)) == null)) {
                    licName = GetDefaultLicenseName(perfGroup, level);
                } else if (((pgName = perfGroupNames.get(perfGroup)) != null)) {
                    licName = pgName + " " + licName;
                }

                prefix = lc.readNumericValue(PERF_GROUP_PREFIX_ID_PREFIX + perfGroup + "_" + level);
                // A level needs a positive pg_lvl_lic_prefix_ id; without one it is reported and
                // left out of both maps.
                if (licName != null && prefix > 0) {
                    if (levelLimit > 0 && (individualTsTypeLicensing || globalLicensing || tsDaysLicensing)) {
                        // with any of the pooled licensing modes, each level is capped at the local max TS
                        levelLimit = localMaxTs;
                    } else if (levelLimit == 0) {
                        // a zero limit is stored as -1
                        levelLimit = -1;
                    }
                    license = new TsLicenseInfo(perfGroup, level, licName, prefix, levelLimit);
                    levels.put(level, license);
                    // A later level or group with the same prefix replaces this entry in
                    // licensesByPrefix.
                    licensesByPrefix.put(prefix, license);
                    // per-prefix key; if it isn't found, the previous level's value is kept
                    if ((val = lc.readNumericValue(prefix + "_" + TS_MAX_PROCESS)) > 0) {
                        numTsProcesses = val;
                        if (STDOUT_LOG) System.out.println("License setting updating "+licName+" max processes="+numTsProcesses);
                    }
                    license.numTsProcesses = numTsProcesses;
                    if (STDOUT_LOG) System.out.println("License setting "+licName+" max processes="+numTsProcesses);
                    // update max process count here
                    if (numTsProcesses > maxTsProcessesSupported) {
                        maxTsProcessesSupported = numTsProcesses;
                    }
                    // A configured mfp of 0 or more replaces the running value; otherwise groups 3
                    // and 7 reset it to 4, and other groups keep the previous level's value.
                    if ((val = lc.readNumericValue(prefix + "_" + TS_MAX_FIREBALL_PROCESS)) >= 0) {
                        maxFireballProcesses = val;
                        if (STDOUT_LOG) System.out.println("License setting updating "+licName+" mfp="+val);
                    } else {
                        // groups 3 and 7 default to 4 fireball processes
                        if (perfGroup == 7 || perfGroup == 3)
                            maxFireballProcesses = 4;
                    }
                    // The fireball count is capped at the process count, e.g. mfp 4 with 3
                    // processes stores 3.
                    if (maxFireballProcesses > license.numTsProcesses) {
                        license.maxFireballProcesses = license.numTsProcesses;
                    } else {
                        license.maxFireballProcesses = maxFireballProcesses;
                    }
                    // ts_cap_multiply is global, so every level gets the same positive value, or 2
                    // when the key is absent or not positive.
                    if ((val = lc.readNumericValue(TS_CAP_MULTIPLY)) > 0) {
                        dataMultiplier = val;
                        if (STDOUT_LOG) System.out.println("License setting "+licName+" cap multiplier="+dataMultiplier);
                    }
                    license.dataMultiplier = dataMultiplier;
                    if ((val = lc.readNumericValue(prefix + "_" + TS_MAX_CONTROL_CORES)) > 0) {
                        numCtlCores = val;
                        // Only levels with a positive limit can raise maxCtlCoresSupported.
                        if (license.maxCount > 0 && numCtlCores > maxCtlCoresSupported) {
                            maxCtlCoresSupported = numCtlCores;
                        }
                        if (STDOUT_LOG) System.out.println("License setting "+licName+" ctrl_cores=" + numCtlCores);
                    }
                    license.maxCtlCores = numCtlCores;
                    if (STDOUT_LOG) System.out.println("Added "+license);
                } else if (STDOUT_ERROR) {
                    System.out.println("ERROR: Invalid Performance Group License " + perfGroup + " n:" + licName + " p:" + prefix);
                }
            }
        }
        // A group with no usable level is not registered, except for the SSE fallbacks below.
        if (levels.size() > 0) {
            licensesByGroup.put(perfGroup, levels);
        } else {
            // install dependent groups
            if (isExportSSE) {
                if (perfGroup == 50) {
                    // add the PA license
                    license = new TsLicenseInfo(perfGroup, LEVEL_PA50, "PA", PREFIX_PA50, 4);
                    license.dataMultiplier = 2;
                    license.numTsProcesses = 3;
                    // The fallback entry is registered in licensesByPrefix under both its negative
                    // level and its fixed prefix.
                    licensesByPrefix.put(LEVEL_PA50, license);
                    licensesByPrefix.put(PREFIX_PA50, license);
                    levels.put(LEVEL_PA50, license);
                    noLicenseFlags.put(perfGroup, false);
                    licensesByGroup.put(perfGroup, levels);
                } else if (perfGroup == 6) {
                    license = new TsLicenseInfo(perfGroup, LEVEL_DA, "Base", PREFIX_E10, 4);
                    license.dataMultiplier = 1;
                    license.numTsProcesses = 1;
                    licensesByPrefix.put(LEVEL_DA, license);
                    licensesByPrefix.put(PREFIX_E10, license);
                    levels.put(LEVEL_DA, license);
                    noLicenseFlags.put(perfGroup, false);
                    licensesByGroup.put(perfGroup, levels);
                }
            }
        }
    }

    /**
     * Names used when pg_name_<group>_<level> is absent; group 1 has its own table with a numbered
     * default, e.g. group 1 level 5 gives C100 Level 5, and group 7 level 2 gives PG=7 Level 2.
     */
    public final static String GetDefaultLicenseName(int perfGroup, int level) {
        String licName;
        if (perfGroup == 1) {
            switch (level) {
            case 2:
                licName = "C100 Performance"; break;
            case 3:
                licName = "C100 Extreme"; break;
            case 8:
                licName = "C100 Extreme 4Procs"; break;
            default:
                licName = "C100 Level " + level; break;
            }
        } else if (perfGroup == 50) {
            licName = "Unsupported";
        } else {
            licName = "PG=" + perfGroup + " Level " + level;
        }
        return licName;
    }
}
