/*
 * Builds and keeps a static table of TS licences from values read through an LCheckInterface. Each
 * licence is indexed by performance group and level in LICENSES and by numeric prefix in
 * PREFIX_INDEX. Init must run before any lookup: it clears the maps, installs the base group
 * holding NO_LICENSE, reads the licensing-mode settings, then calls LoadGroup for each group from
 * 1 to max_group. UseLicense and ReleaseLicense move a licence's used and remaining counters by
 * prefix. GetLicenseCounts and SetLicenseCounts export and import the remaining counts, and
 * RemoveTimedLicenses strips keys and zeroes levels.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.LCheckInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TsLicenseInfo
{
	public final int group;
	public final int level;
	public final String name;
	public final int prefix;
	/**
	 * Licensed count. LoadGroup stores -1 for a level configured with 0 when neither the global
	 * nor the TS-days mode is active, and RemoveLicenseLevel sets it to 0.
	 */
	public int maxCount;
	public int used;
	public int remaining;
	/**
	 * These per-licence settings are filled in by LoadGroup from prefix-specific keys after
	 * construction, so the initialisers here are only defaults.
	 */
	public int numTsProcesses = 1;
	public int maxFireballProcesses = 0;
	public int dataMultiplier = 1;
	public int maxCtlCores = 1;
	public Collection<String[]> keys = null;
	/**
	 * Maps a key name to an array whose element 1 is the value, as read by getLicenseValue.
	 * RemoveTimedLicenses deletes entries from it and resets keys to its values view.
	 */
	public Map<String, String[]> keyIndex = null; 
	
	
	public static boolean STDOUT_LOG = false;
	public static boolean STDOUT_ERROR = true;

	/**
	 * Init resets this to 3, and LoadGroup raises it to the largest process count it reads.
	 */
	private static int MaxTsProcessesSupported = 3;
	/**
	 * Set by Init when the licensing mode is Global with a positive max_total_ts; LoadGroup then
	 * gives every level MaxLocalTs as its count.
	 */
	private static boolean MaxRunningTsLicense = false;
	private static boolean TsDaysLicense = false;
	private static int MaxLocalTs = 0;
	/**
	 * Raised only by levels whose maxCount is positive, and read by
	 * SupportsControlPlaneAccelerator.
	 */
	private static int MaxControlCores = 1;

	public static final int BASE_GROUP 	= 0;
	/**
	 * The built-in levels are negative so they sit apart from configured levels, which start at 1.
	 * GetGroup and GetAllGroups start their scans at LEVEL_PA50 (-3) to include them.
	 */
	public static final int LEVEL_DA 	= -1;
	public static final int LEVEL_PA 	= -2;
	public static final int LEVEL_PA50 	= -3;
	public static final int PREFIX_PA50 = 500;
	public static final int PREFIX_E10 	= 600;
	

	public static final int LEVEL_EXTREME = 1;
	
	/**
	 * Configured keys append the group and level, for example MAX_PERF_GROUP_PREFIX for group 3
	 * level 5 gives "max_pg_lvl_ts_3_5".
	 */
	public static final String PERF_GROUP_PREFIX_ID_PREFIX 	= "pg_lvl_lic_prefix_";
	public static final String MAX_PERF_GROUP_PREFIX 		= "max_pg_lvl_ts_";
	public static final String PERF_GROUP_NAME_PREFIX 		= "pg_name_";
	public static final String PERF_GROUP_NO_LICENSE_INDICATOR = "pg_nodeflic_en_";
	public static final String TS_MAX_PROCESS 				= "ts_max_process";
	public static final String TS_CAP_MULTIPLY 				= "ts_cap_multiply";
	public static final String TS_MAX_FIREBALL_PROCESS 		= "ts_mfp";
	public static final String TS_MAX_CONTROL_CORES			= "ts_control_cores";
	public static final String	MAX_GROUP = "max_group";
	public static final String	MAX_LEVEL = "max_level";
	
	

	/**
	 * Init uses this as the upper bound when max_group or max_level reads negative. It also bounds
	 * the group and level scans in ListLicenses.
	 */
	public static final int MAX_SEARCH = 55;

	/**
	 * Group 0, level 0, prefix 0, count 1024. Prefix 0 equals BASE_GROUP, so UseLicense and
	 * ReleaseLicense return true for it before touching any counter.
	 */
	public static final TsLicenseInfo NO_LICENSE = new TsLicenseInfo(BASE_GROUP, 0, "No License", 0, 1024);
	
	
	//[Group]:[Level]
	static final Map<Integer, Map<Integer, TsLicenseInfo>> LICENSES = new HashMap<Integer, Map<Integer, TsLicenseInfo>>();
	static final Map<Integer, TsLicenseInfo> PREFIX_INDEX = new HashMap<Integer, TsLicenseInfo>();
	static final Map<Integer, Boolean> PG_WITH_NO_DEFAULT_LICENSE = new HashMap<Integer, Boolean>();
	static final Map<Integer, String> PG_NAME = new HashMap<Integer, String>();
	
	private TsLicenseInfo(int group, int level, String name, int prefix, int maxCount)
	{
		this.group = group;
		this.level = level;
		this.name = name;
		this.prefix = prefix;
		this.maxCount = maxCount;
		// remaining starts equal to maxCount, so a level stored with -1 begins at -1 and
		// UseLicense refuses it.
		this.remaining = this.maxCount;
		this.used = 0;
	}
	
	/**
	 * Reads only the static LICENSES map. A missing group or level throws NullPointerException,
	 * which is caught and returned as -1.
	 */
	public int getPrefix(int performanceGroup, int level)
	{
		try
		{
			return LICENSES.get(performanceGroup).get(level).prefix;
		}
		catch (Exception e)
		{
			return -1;
		}
	}
	
	/**
	 * Throws if keyIndex is null; IsLicensedAtLeastOnce checks for that before calling.
	 */
	public String getLicenseValue(String str)
	{
		String[] list = this.keyIndex.get(str);
		if (list != null)
		{
			return list[1];
		}
		return null;
	}
	
	public String toString()
	{
		return "TS Lic: group:" + this.group + " level:" + this.level + " prefix:" + this.prefix + " name:" + name + " max:" + maxCount + " count:" + used + " procs=" + this.numTsProcesses + " dataX=" + this.dataMultiplier + " ctlCores=" + this.maxCtlCores + " maxFb=" + this.maxFireballProcesses;
	}

	
	/**
	 * Returns null for an unknown level. The catch also turns an unknown group, which makes the
	 * first get return null, into null.
	 */
	public static final TsLicenseInfo GetLicense(int performanceGroup, int level)
	{
		try
		{
			return LICENSES.get(performanceGroup).get(level);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static final TsLicenseInfo GetLicense(int prefix)
	{
		try
		{
			return PREFIX_INDEX.get(prefix);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/** True when any loaded licence has the key "ON" (any case) or a number above zero. */
	public static final boolean IsLicensedAtLeastOnce(String key)
	{
		for (Map<Integer, TsLicenseInfo> m : LICENSES.values())
		{
			for (TsLicenseInfo l : m.values())
			{
				String v = l.keyIndex == null ? null : l.getLicenseValue(key);
				Long n = v == null ? null : com.minobex.sp.product.coast.testcase.DataUtil.GetLong(v);
				if ("ON".equalsIgnoreCase(v) || (n != null && n > 0)) return true;
			}
		}
		return false;
	}

	/**
	 * Scans levels from -3 upward, so the list is in level order. It stops once it has as many
	 * entries as the group holds; when omit drops entries that never happens, and the scan runs on
	 * to level 99.
	 */
	public static final List<TsLicenseInfo> GetGroup(int group, boolean... omitItemsWithNoLicense)
	{
		boolean omit = false;
		// Filtering applies only when the first flag is passed as true; passing no flag keeps
		// every entry.
		if (omitItemsWithNoLicense.length > 0 && omitItemsWithNoLicense[0] == true) omit = true;
		List<TsLicenseInfo> s = new ArrayList<TsLicenseInfo>();
		Map<Integer, TsLicenseInfo> licenses = LICENSES.get(group);
		if (licenses != null)
		{
			for (int level = LEVEL_PA50; s.size() < licenses.size() && level < 100; level++)
			{
				TsLicenseInfo i = licenses.get(level);
				if (i != null && (omit == false || i.maxCount > 0))
					s.add(i);
			}
		}
		return s;
	}
	
	/**
	 * Groups come out in HashMap iteration order. Within a group, the done counter counts every
	 * level found, even those omitted, so the early stop still works when filtering.
	 */
	public static final List<TsLicenseInfo> GetAllGroups(boolean... omitItemsWithNoLicense)
	{
		boolean omit = false;
		if (omitItemsWithNoLicense.length > 0 && omitItemsWithNoLicense[0] == true) omit = true;

		List<TsLicenseInfo> s = new ArrayList<TsLicenseInfo>();
		for (Map<Integer, TsLicenseInfo> licenses : LICENSES.values())
		{
			if (licenses != null)
			{
				int done = 0;
				for (int level = LEVEL_PA50; done < licenses.size() && level < 100; level++)
				{
					TsLicenseInfo i = licenses.get(level);
					if (i != null)
					{
						done++;
					}
	
					if (i != null && (omit == false || i.maxCount > 0))
					{
						s.add(i);
					}
				}
			}
		}
		return s;
	}

	/**
	 * First deletes each given key from every licence's keyIndex. Then each key starting with
	 * "max_pg_lvl_ts_" zeroes its level. The Long values are not read, and the returned list holds
	 * null for levels that were not removed.
	 */
	public static ArrayList<Integer> RemoveTimedLicenses(ArrayList<Map.Entry<String, Long>> keys)
	{
		ArrayList<Integer> removed = new ArrayList<Integer>();
		// Find keys that need to be removed first
		for (TsLicenseInfo lic : PREFIX_INDEX.values())
		{
			// Remove key
			if (lic.keyIndex == null) continue;
			for (Map.Entry<String, Long> key : keys)
			{
				lic.keyIndex.remove(key.getKey());
			}
			lic.keys = lic.keyIndex.values();
		}

		for (Map.Entry<String, Long> key : keys)
		{
			if (key.getKey().startsWith(MAX_PERF_GROUP_PREFIX))
			{
				if (STDOUT_LOG) System.out.println("TS Removing: " + key.getKey());
				removed.add(RemoveLicenseLevel(key.getKey()));
			}
		}
		return removed;
	}

	/**
	 * Takes the last two "_" tokens as group and level, for example "max_pg_lvl_ts_3_5" gives
	 * group 3 and level 5. It returns null on a parse or lookup failure or when maxCount is
	 * already at most 0. The licence stays in LICENSES with count 0 but leaves PREFIX_INDEX, so a
	 * later UseLicense or ReleaseLicense on that prefix returns false.
	 */
	static Integer RemoveLicenseLevel(String lvlKey)
	{
		String[] keyToks = lvlKey.split("_");
		String groupTok = null;
		String levelTok = null;
		try
		{
			groupTok = keyToks[keyToks.length - 2];
			levelTok = keyToks[keyToks.length - 1];

			TsLicenseInfo remove = LICENSES.get(Integer.parseInt(groupTok)).get(Integer.parseInt(levelTok));
			if (remove.maxCount <= 0)
				return null;
			remove.maxCount = 0;

			if (STDOUT_LOG) System.out.println("Removing Prefix: " + remove.prefix);
			PREFIX_INDEX.remove(remove.prefix);
			return remove.prefix;
		}
		catch (Exception e)
		{
			if (STDOUT_LOG) System.out.println("Failed to remove: " + lvlKey + ":" + keyToks.length + ":" + groupTok + ":" + levelTok);
			return null;
		}
	}

	public static void Init(LCheckInterface lcheck)
	{
		LICENSES.clear();
		PREFIX_INDEX.clear();
		PG_WITH_NO_DEFAULT_LICENSE.clear();
		PG_NAME.clear();
		MaxTsProcessesSupported = 3;

		LoadBaseGroup(lcheck);
		
		// A negative value here is treated as unset, and the bound falls back to MAX_SEARCH (55).
		int maxGroup = lcheck.readNumericValue(MAX_GROUP);
		if (maxGroup < 0) maxGroup = MAX_SEARCH;
		int maxLevel = lcheck.readNumericValue(MAX_LEVEL);
		if (maxLevel < 0) maxLevel = MAX_SEARCH;
		
		int maxTotalTs = 0;
		// "Global" with max_total_ts above 0, and max_ts_days above 0, each set the flag LoadGroup
		// checks. "ByLicense" only reads max_ts. A negative max_ts becomes 128 in every branch.
		String licensing = lcheck.readValue("ts_licensing");
		boolean licenseByGlobal = "Global".equalsIgnoreCase(licensing);
		boolean licenseByIndividual = "ByLicense".equalsIgnoreCase(licensing);
		if (licenseByGlobal)
			maxTotalTs = lcheck.readNumericValue("max_total_ts");
		if (licenseByGlobal && maxTotalTs > 0)
		{
			MaxRunningTsLicense = true;
			MaxLocalTs = lcheck.readNumericValue("max_ts");
			if (MaxLocalTs < 0) MaxLocalTs = 128;
			
			if (STDOUT_LOG) System.out.println("Licensing by Global Max TS=" + maxTotalTs + " locally=" + MaxLocalTs);
		}
		if (licenseByIndividual)
		{
			MaxLocalTs = lcheck.readNumericValue("max_ts");
			if (MaxLocalTs < 0) MaxLocalTs = 128;
			
			if (STDOUT_LOG) System.out.println("Licensing by Global Max Individual TS Types locally=" + MaxLocalTs);
		}
		int ts_days = lcheck.readNumericValue("max_ts_days");
		if (ts_days > 0)
		{
			TsDaysLicense = true;
			MaxLocalTs = lcheck.readNumericValue("max_ts");
			if (MaxLocalTs < 0) MaxLocalTs = 128;
			
			if (STDOUT_LOG) System.out.println("Licensing by TS-Days Max TSs locally=" + MaxLocalTs);
		}
		

		// Loops through groups 1 to maxGroup inclusive. Group 0 is already filled by
		// LoadBaseGroup.
		for (int group = 1; group <= maxGroup; group++) 
		{
			LoadGroup(group, maxLevel, lcheck);
		}
	}

	/**
	 * Returns true when group 2 holds a licence at level LEVEL_EXTREME (1).
	 */
	public static boolean HasC50License()
	{
		for (int i = 1; i < 5; i++)
		{
			TsLicenseInfo lic = TsLicenseInfo.GetLicense(2, TsLicenseInfo.LEVEL_EXTREME);
			if (null != lic) return true;
		}
		return false;
	}

	/**
	 * Decrements used when it is positive, then increments remaining unless it already equals
	 * maxCount. For example, with count 4 and remaining 4 it returns false. An unknown prefix
	 * throws inside the try and returns false.
	 */
	public static boolean ReleaseLicense(int prefix)
	{
		try
		{
			if (prefix == BASE_GROUP)
			{
				return true;
			}
			TsLicenseInfo lic = PREFIX_INDEX.get(prefix);
			if (lic.used > 0) 
				lic.used--;
			if (lic.remaining >= lic.maxCount)
				return false;
			
			lic.remaining++;
			if (STDOUT_LOG)
			{
				System.out.println("RELEASED 1: " + lic);
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Increments used only while it is below maxCount, and refuses when remaining is at most 0.
	 * For example, with count 2 and remaining 0, used stays 2 and the result is false. A -1 level
	 * leaves used at 0 and returns false.
	 */
	public static boolean UseLicense(int prefix)
	{
		try
		{
			if (prefix == BASE_GROUP)
			{
				return true;
			}
			TsLicenseInfo lic = PREFIX_INDEX.get(prefix);
			if (lic.used < lic.maxCount) 
				lic.used++;
			if (lic.remaining <= 0)
				return false;
			
			lic.remaining--;
			if (STDOUT_LOG)
			{
				System.out.println("USING 1: " + lic);
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Each entry has the prefix as its id and remaining as a decimal string. Licences whose count
	 * is 0 or -1 are left out. Built-in licences indexed under two keys appear twice.
	 */
	public static ArrayList<IdNamePair> GetLicenseCounts()
	{
		ArrayList<IdNamePair> counts = new ArrayList<IdNamePair>();
		// Send back prefix and remaining count
		for(Map.Entry<Integer, TsLicenseInfo> pair : PREFIX_INDEX.entrySet())
		{
			TsLicenseInfo info = pair.getValue();
			if (info.maxCount > 0)
			{
				counts.add(new IdNamePair(pair.getKey(), String.valueOf(info.remaining)));
			}
		}
		return counts;
	}
	
	/**
	 * Inverse of GetLicenseCounts: used is derived as maxCount minus remaining. A non-numeric name
	 * throws NumberFormatException out of this method.
	 */
	public static void SetLicenseCounts(List<IdNamePair> counts)
	{
		for(IdNamePair pair : counts)
		{
			TsLicenseInfo info = PREFIX_INDEX.get(pair.getId());
			if (info != null)
			{
				info.remaining = Integer.parseInt(pair.getName());
				info.used = info.maxCount - info.remaining; 
			}
			else
			{
				if (STDOUT_ERROR) System.out.println("Couldn't find license for prefix=" + pair.getId());
			}
		}
	}

	/**
	 * Only groups and levels from 0 to 54 are listed, so the negative-level built-in licences do
	 * not appear.
	 */
	public static String ListLicenses()
	{
		StringBuilder sb = new StringBuilder();
		
		
		sb.append("Installed Licenses\n");
		for (int group= 0; group < MAX_SEARCH; group++)
		{
			Map<Integer, TsLicenseInfo> groupLicenses = LICENSES.get(group);
			if (groupLicenses != null)
			{
				sb.append("Performance Group " + group + "\n");
				for (int level = 0; level < MAX_SEARCH; level++)
				{
					TsLicenseInfo groupLevel = groupLicenses.get(level);
					if (groupLevel != null)
					{
						sb.append(groupLevel.toString() + "\n");
					}
				}
			}
		}
		
		return sb.toString();
	}

	public static final String GetPerformanceGroupName(int group)
	{
		// A name read from pg_name_<group> during LoadGroup overrides the built-in names below.
		String name = PG_NAME.get(group);
		if (name != null)
		{
			return name;
		}
		switch (group)
		{
		case 0: return "Standard";
		case 1: return "C100";
		case 2: return "C50";
		case 3: return "C100 S2";
		case 4: return "vTS";
		default:return "Unknown/Unsupported";
		}
	}
	
	public static final int GetMaxTsProcessesSupported()
	{
		return TsLicenseInfo.MaxTsProcessesSupported;
	}
	
	public static final boolean SupportsControlPlaneAccelerator()
	{
		return TsLicenseInfo.MaxControlCores > 1;
	}

	private static void LoadBaseGroup(LCheckInterface lcheck)
	{
		Map<Integer, TsLicenseInfo> groupLicenses = new HashMap<Integer, TsLicenseInfo>();
		LICENSES.put(BASE_GROUP, groupLicenses);
		
		groupLicenses.put(0, NO_LICENSE);
	}
	
	/**
	 * maxProcesses, maxFb, dataMultiplier and controlCores are declared outside the level loop. A
	 * value read for one level therefore carries to later levels of the group that set none. For
	 * example, if level 2 sets 501_ts_max_process to 4 and level 3 sets nothing, level 3 also gets
	 * 4.
	 */
	private static void LoadGroup(int group, final int maxLevel, LCheckInterface lcheck)
	{
		Map<Integer, TsLicenseInfo> groupLicenses = new HashMap<Integer, TsLicenseInfo>();
		
		boolean isSSE = "SSE".equals(lcheck.readValue("feat_export"));

		String noLicense = lcheck.readValue(PERF_GROUP_NO_LICENSE_INDICATOR + group);
		if ("on".equalsIgnoreCase(noLicense))
		{
			PG_WITH_NO_DEFAULT_LICENSE.put(group, true); 
		}
		
		String perfGroupName = lcheck.readValue(PERF_GROUP_NAME_PREFIX + group);
		// Under SSE export, group 4 gets a default name when none is configured.
		if (perfGroupName == null && isSSE == true && group == 4) perfGroupName = "Virtual TS";
		if (perfGroupName != null)
		{
			PG_NAME.put(group, perfGroupName);
		}
		else if (group == 50 && isSSE == true)
		{
			PG_NAME.put(group, "Developer-Old");
		}

		
		TsLicenseInfo tsl = null;
		int maxProcesses = 1;
		int maxFb = 0;
		int dataMultiplier = 2;
		int controlCores = 1;
		for (int level = 1; level <= maxLevel; level++)
		{
			int maxTs = lcheck.readNumericValue(MAX_PERF_GROUP_PREFIX + group + "_" + level);
			// A negative read means the level is not configured, and it is skipped.
			if (maxTs >= 0)
			{
				String levelName = lcheck.readValue(PERF_GROUP_NAME_PREFIX + group + "_" + level);
				if (levelName == null)
				{
					levelName = GetDefaultLicenseName(group, level);
				}
				else 
				{
					String prefix = PG_NAME.get(group);
					if (prefix != null)
					{
						// Only configured level names get the group name in front; the defaults
						// from GetDefaultLicenseName already include it.
						levelName = prefix + " " + levelName;
					}
				}
				
				int prefix = lcheck.readNumericValue(PERF_GROUP_PREFIX_ID_PREFIX + group + "_" + level);
				// Levels without a positive prefix are logged and not stored anywhere.
				if (levelName == null || prefix <= 0)
				{
					if (STDOUT_ERROR) System.out.println("ERROR: Invalid Performance Group License " + group + " n:"+ levelName + " p:" + prefix);
				}
				else
				{
					// Check to see if licensing is based on a total number of running TS
					if (MaxRunningTsLicense || TsDaysLicense)
					{
						maxTs = MaxLocalTs;
					}
					else 
					{
						// In per-licence mode a count of 0 is stored as -1, which blocks
						// UseLicense and keeps the level out of GetLicenseCounts.
						if (maxTs == 0) maxTs = -1;
					}
					tsl = new TsLicenseInfo(group, level, levelName, prefix, maxTs);
					groupLicenses.put(level, tsl);
					PREFIX_INDEX.put(prefix, tsl);
					if (STDOUT_LOG)System.out.println("Added " + tsl);
					
					// The key is built from the numeric prefix, for example prefix 501 gives
					// "501_ts_max_process".
					int maxProc = lcheck.readNumericValue(prefix + "_" + TS_MAX_PROCESS);
					
					if (maxProc > 0)
					{
						maxProcesses = maxProc;
						if (STDOUT_LOG) System.out.println("License setting updating " + levelName + " max processes=" + maxProcesses);					
					}
					tsl.numTsProcesses = maxProcesses; 
					if (STDOUT_LOG) System.out.println("License setting " + levelName + " max processes=" + maxProcesses);
					if (maxProcesses > MaxTsProcessesSupported)
					{
						MaxTsProcessesSupported = maxProcesses;
					}
					
					int maxFbProc = lcheck.readNumericValue(prefix + "_" + TS_MAX_FIREBALL_PROCESS);
					if (maxFbProc > -1)
					{
						maxFb = maxFbProc;
						if (STDOUT_LOG) System.out.println("License setting updating " + levelName + " mfp=" + maxFb);					
					}
					else if (group == 7 || group == 3) // Default for these groups when not set
					{
						maxFb = 4;
					}
					// Fireball processes are capped at the level's process count. For example, the
					// group 3 default of 4 with 3 processes stores 3.
					if (maxFb > tsl.numTsProcesses)
						tsl.maxFireballProcesses = tsl.numTsProcesses;
					else
						tsl.maxFireballProcesses = maxFb;
					
					// TS_CAP_MULTIPLY has no prefix, so every level reads the same value; it
					// defaults to 2 when that value is at most 0.
					int dx = lcheck.readNumericValue(TS_CAP_MULTIPLY);
					if (dx > 0)
					{
						dataMultiplier = dx;
						if (STDOUT_LOG) System.out.println("License setting " + levelName + " cap multiplier=" + dataMultiplier);					
					}
					
					tsl.dataMultiplier = dataMultiplier;
					
					int ccr = lcheck.readNumericValue(prefix + "_" + TS_MAX_CONTROL_CORES);
					if (ccr > 0)
					{
						controlCores = ccr;
						// Only levels with a positive count can raise the global MaxControlCores.
						if (tsl.maxCount > 0 && controlCores > MaxControlCores)
						{
							MaxControlCores = controlCores;
						}
						if (STDOUT_LOG) System.out.println("License setting " + levelName + " ctrl_cores=" + controlCores);
					}
					tsl.maxCtlCores = controlCores;
				}
			}
		}
		
		// The group is stored only when a level loaded. Otherwise, under SSE, groups 50 and 6 get
		// a built-in licence indexed in PREFIX_INDEX under both its level constant and its prefix.
		if (groupLicenses.size() > 0)
		{
			LICENSES.put(group, groupLicenses);
		}
		else if (isSSE)
		{
			if (group == 50)
			{
				// Built-in license for group 50 when none are installed
				tsl = new TsLicenseInfo(group, TsLicenseInfo.LEVEL_PA50, "PA", TsLicenseInfo.PREFIX_PA50, 4);
				tsl.dataMultiplier = 2;
				tsl.numTsProcesses = 3;
				PREFIX_INDEX.put(TsLicenseInfo.LEVEL_PA50, tsl);
				PREFIX_INDEX.put(TsLicenseInfo.PREFIX_PA50, tsl);
				groupLicenses.put(TsLicenseInfo.LEVEL_PA50, tsl);
				PG_WITH_NO_DEFAULT_LICENSE.put(group, false);
				LICENSES.put(group, groupLicenses);
			}
			else if (group == 6)
			{
				tsl = new TsLicenseInfo(group, LEVEL_DA, "Base", PREFIX_E10, 4);
				tsl.dataMultiplier = 1;
				tsl.numTsProcesses = 1;
				PREFIX_INDEX.put(LEVEL_DA, tsl);
				PREFIX_INDEX.put(PREFIX_E10, tsl);
				groupLicenses.put(LEVEL_DA, tsl);
				PG_WITH_NO_DEFAULT_LICENSE.put(group, false);
				LICENSES.put(group, groupLicenses);

			}

		}
	}
	

	/**
	 * Used only for levels that have no configured pg_name_<group>_<level>. Groups without a case
	 * get the generic "PG=<group> Level <level>" form.
	 */
	public static final String GetDefaultLicenseName(int group, int level)
	{
		if (group == 1) // C100
		{
			switch (level)
			{
			case 2: return "C100 Performance";
			case 3: return "C100 Extreme";
			case 8: return "C100 Extreme 4Procs";
			default: return "C100 Level " + level;
			}
		}
		else if (group == 2) // C50
		{
			switch (level)
			{ 
			case 2: return "C50 Performance";
			default: return "C50 Level " + level;
			}
		}
		else if (group == 3) // C100S2
		{
			switch (level)
			{
			case 2: return "C100 S2 Base";
			case 5: return "C100 S2 Performance";
			case 8: return "C100 S2 Extreme";
			default: return "C100 S2 Level " + level;
			}
		}
		else if (group == 4) // Virtual TS
		{
			switch (level)
			{
			default: return "Virtual TS " + level;
			}
		}
		else if (group == 50) // Unsupported
		{
			return "Unsupported";
		}
		return "PG=" + group + " Level " + level;
	}
	
	


}
