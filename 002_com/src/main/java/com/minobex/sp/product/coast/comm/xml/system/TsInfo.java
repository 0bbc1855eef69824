/*
 * Holds the reported state of one machine: its identity and addresses, licensing, hardware,
 * per-process and trace settings, and lists of its Ethernet, Wi-Fi, WWAN and UE entries. The
 * interface-list setters rebuild name-keyed indexes and matching "captured" lists, which the
 * lookups and capture-status updates then read. A kernel-mode capture completion arrives through
 * transferComplete and is pushed to the non-loopback Ethernet entries. The TclAccessBase overrides
 * give Tcl scripts case-insensitive read access to attributes and child entries and write access
 * to a few checked attributes. fillTacRows dumps the whole state as comma-separated rows, and a
 * bounded queue with a changed flag keeps the latest messages.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Implements TsCaptureFileInfo.TransferCompleteInterface so that a finished capture transfer can
 * call transferComplete here. Most state is plain fields behind getters and setters. The captured
 * lists and their indexes, however, change only through their list setters.
 */
public class TsInfo extends TclAccessBase implements TsCaptureFileInfo.TransferCompleteInterface
{
	private String name;
	private int id;
	private String ip;
	private String status;
	/**
	 * Starts empty. setFingerprint can still store null.
	 */
	private String fingerprint = "";
	private boolean ipDiscovery;
	private int saveLevel;
	private int privUserGroup;
	/**
	 * Ethernet entries, stored as passed in and not copied. copyFrom shares this list with its
	 * source.
	 */
	private List<TsPhyInfo> nodeIps;
	/**
	 * Holds one entry per distinct physical name. Only setNodeIps fills it, so it stays empty
	 * after any constructor or copyFrom until setNodeIps is called.
	 */
	private final List<TsPhyInfo> capturedEths = new ArrayList<TsPhyInfo>();
	/**
	 * Maps physical name to Ethernet entry for getCapturedEth and updateCaptureStatus. When two
	 * entries share a name, the later one wins.
	 */
	private final HashMap<String, TsPhyInfo> capturedEthsIndex = new HashMap<String, TsPhyInfo>();
	private List<TsWiFiInfo> wifiNodes;
	/**
	 * Holds one entry per distinct Wi-Fi name. Only setWifiNodes rebuilds it.
	 */
	private final List<TsWiFiInfo> capturedWlans = new ArrayList<TsWiFiInfo>();
	/**
	 * Maps a Wi-Fi name, exactly as getName returns it, to its entry.
	 */
	private final HashMap<String, TsWiFiInfo> capturedWlansIndex = new HashMap<String, TsWiFiInfo>();
	private List<TsWwanInfo> wwans;
	/**
	 * Holds one entry per distinct WWAN name. Only setWwans rebuilds it.
	 */
	private final List<TsWwanInfo> capturedWwans = new ArrayList<TsWwanInfo>();
	/**
	 * Maps a WWAN name, exactly as getName returns it, to its entry.
	 */
	private final HashMap<String, TsWwanInfo> capturedWwansIndex = new HashMap<String, TsWwanInfo>();
	/**
	 * setUes and updateUes change this list in place. After copyFrom the list object is shared
	 * with the source, so those changes show in both instances.
	 */
	private List<TsUeInfo> ues;
	/**
	 * Final and copied by contents in copyFrom and setNetworkProfiles, so the caller's list is
	 * never kept.
	 */
	private final List<TsNetworkProfileInfo> networkProfiles = new ArrayList<TsNetworkProfileInfo>();
	private String version;
	private List<String> files;
	private String ethDriver = "";			// OS/USER
	private String os = DEFAULT_VALUE;
	private String platform = DEFAULT_VALUE;
	/**
	 * One data-generation mode string per process slot, indexes 0 to 7. Every constructor sets
	 * slot 0 to DEFAULT_MT_VER. A null slot means no value was reported and is skipped by the list
	 * and performance formatters.
	 */
	private final String[] mtVersion = new String[8];
	private int mtCores = 0;
	private int mtCurCores = 0;
	private String architecture = DEFAULT_VALUE;
	private String hostname = "";
	private int memory = DEFAULT_MEMORY;
	private float temperature = 0f;
	private Boolean debugMode;
	/**
	 * getAllAttributes leaves out TraceLevel, and with it TraceMode, when this equals 31.
	 */
	private int traceLevel = 4;
	private String traceMode = "";
	/**
	 * getAllAttributes reports UeInfoLevel only when this differs from 1.
	 */
	private int ueInfoLevel = 1;
	private boolean qosEnabled;
	private boolean dspEnabled;
	private int extAppsCores;
	private String ipSecAccelerator = DEFAULT_VALUE;
	private String licenseId;
	private int performanceGroup;
	private int maxGroupLevel;
	private String usingLicense;
	private int requestedLicense;
	private int forceNumProcesses;
	private String pubAddr;
	private boolean em2k;						// Limit Eth MTU To 2K
	private boolean remoteTest;		
	private String reservedLicenseState = "";
	private List<NVPair> metaData;
	/**
	 * Holds at most 15 messages. addMessage drops the oldest one to make room, so the queue keeps
	 * the newest 15.
	 */
	private final ArrayBlockingQueue<String> messages = new ArrayBlockingQueue<String>(15);
	/**
	 * addMessage sets this and messagesChanged reads and clears it. A caller therefore sees true
	 * once per burst of new messages.
	 */
	private boolean messagesUpdated;
	/**
	 * Kernel-mode capture status for the whole machine. transferComplete updates it and then
	 * copies its capturing flag onto the Ethernet entries.
	 */
	private final TsPortCaptureStatusInfo kernelModeCaptureStatus = new TsPortCaptureStatusInfo("TS", TsPortCaptureStatusInfo.Type.Eth);
	private String tsConfig = "";
	/**
	 * Stays -1 until a value is reported. The Tcl getters and the CSV dump pass -1 through
	 * unchanged.
	 */
	private int remainingMemory = -1;
	private final TsCpuInfo cpuInfo = new TsCpuInfo();
	private int crlVersion;
	private int sshPort = 22;
	private String proxyAddr = "";
	private String sshAddr = "";
	private final TsBufferInfo bufferInfo = new TsBufferInfo();
	/**
	 * Stays -1 until a value is reported.
	 */
	private float remainingDisk = -1;
	private long snapshotMask = 0;
	private String timeSyncType = "";
	private boolean mmDmf = false;
	private int dCores = 0;
	private int fbCores = 0;
	private String mgmtPort;
	private boolean requestCtlAccelerator = false;
	private int numControlCores = 1;
	private int maxControlCores = 1;
	String upgradeProgress = "";
	private int controlCores = 0;
	private boolean ueTeamViewerAnyAccess = false;
	private boolean tsDay = false;
	/**
	 * The initializer gives -1, which the parameterised constructors keep, so getAllAttributes
	 * omits ProcessMinutes. The no-arg constructor sets 0 instead, so that instance reports
	 * ProcessMinutes = 0 from the start.
	 */
	private int tsMinutes = -1;
	private boolean advSec;
	private String spc = "";
	private boolean hasCaution;
	public static int DEF_DA = 2;
	public static int DEF_PA = 2;
	public static int DEF_X = 2;

	/**
	 * Orders String arrays by their first element with String.compareTo. Each array must be
	 * non-empty and its first element must be non-null.
	 */
	private static final Comparator COMPARATOR = new Comparator<String[]>()
	{
		public int compare(String[] s1, String[] s2) { return s1[0].compareTo(s2[0]); }
	};

	public static final String DEFAULT_LICENSE = "No License";
	public static final String DEFAULT_VALUE = "Unknown";
	public static final int DEFAULT_MEMORY = 0;
	public static final String YES = "Yes";
	public static final String NO = "No";
	public static final String MT_LEGACY = "Legacy";
	public static final String MT_MAX = "Max";
    public static final String MT_FB = "Fireball";
    public static final String MT_UNKNOWN = "Unknown";
	public static final String DEFAULT_MT = MT_LEGACY;
	public static final String MT_VER_LEGACY = "0";
	public static final String MT_VER_MAX = "1";
	public static final String MT_VER_FB3 = "1_FB3";
	public static final String DEFAULT_MT_VER = MT_VER_LEGACY;

	public static final String ETH_DRIVER_OS = "OS";
	public static final String ETH_DRIVER_USER = "USER";
	public static final String ETH_DRIVER_NONE = "";

	public static final String STATUS_RUNNING = "RUNNING";
	public static final String STATUS_READY = "READY";
	public static final String STATUS_NOT_READY = "NOT_READY";
	public static final String STATUS_NEEDS_UPGRADE = "NEEDS_UPGRADE";
	public static final String STATUS_OBSOLETE = "OBSOLETE_HARDWARE";
	public static final String STATUS_NOT_SUPPORTED = "NOT_SUPPORTED";
	public static final String STATUS_NEEDS_LICENSE = "NEEDS_LICENSE";
	public static final String STATUS_WAITING_TO_RUN = "WAITING_TO_RUN";
	/**
	 * Index 0 is "OFF" and index n, for n from 1 to 12, is the decimal text of n.
	 */
	public static final String[] SLOTS = {"OFF", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};

	public static final int MAX_PROCESSES = 8;
	public static final int TS_DAY_THRESHOLD_MINS = 60;

	/**
	 * Rejects a null ip, name, nIps, files or atms with NullPointerException, while status and
	 * version may be null. nIps is stored without building the captured index, so getCapturedEth
	 * returns null until setNodeIps is called.
	 */
	public TsInfo(int id, String ip, String status, String name, int requestedLicense, int forceNumProcesses, int saveLevel, List<TsPhyInfo> nIps, String version, ArrayList files, ArrayList atms)
	{
		super("TsInfo");

		if (null == ip) throw new NullPointerException("ip is null");
		if (null == name) throw new NullPointerException("name is null");
		if (null == nIps) throw new NullPointerException("nips is null");
		if (null == files) throw new NullPointerException("files is null");
		if (null == atms) throw new NullPointerException("atms is null");
		this.id = id;
		this.ip = ip;
		this.status = status;
		this.name = name;
		this.nodeIps = nIps;
		this.saveLevel = saveLevel;
		this.version = version;
		this.files = files;
		ethDriver = ETH_DRIVER_NONE;
		licenseId = "";
		this.requestedLicense = requestedLicense;
		this.forceNumProcesses = forceNumProcesses;
		pubAddr = "";
		em2k = false;
		remoteTest = false;
		crlVersion = 0;
		reservedLicenseState = "";
		usingLicense = DEFAULT_LICENSE;
		performanceGroup = 0;
		maxGroupLevel = 1;
		ipDiscovery = false;
		mtVersion[0] = DEFAULT_MT_VER;
		metaData = new ArrayList<NVPair>();
		
		wifiNodes = new ArrayList<TsWiFiInfo>();
		wwans = new ArrayList<TsWwanInfo>();
		ues = new ArrayList<TsUeInfo>();
	}

	/**
	 * Uses an empty version and fresh empty lists for files and the last list argument.
	 */
	public TsInfo(int id, String ip, String status, String name, int requestedLicense, int forceNumProcesses, int saveLevel, List<TsPhyInfo> nIps)
	{
		this(id, ip, status, name, requestedLicense, forceNumProcesses, saveLevel, nIps, "", new ArrayList(), new ArrayList());
	}

	/**
	 * Takes name before ip and status last, unlike the main constructor. A swapped call compiles
	 * but stores the values in the wrong fields.
	 */
	public TsInfo(int id, String name, String ip, int requestedLicense, int forceNumProcesses, String status)
	{
		this(id, ip, status, name, requestedLicense, forceNumProcesses,
				0, new Vector<TsPhyInfo>(), "", new ArrayList(), new ArrayList());
	}

    /**
     * Sets every string to empty and every list to a new empty list, so no getter here returns
     * null for them. The one exception is mgmtPort, which stays null. tsMinutes becomes 0 rather
     * than the field default of -1.
     */
    public TsInfo()
    {
    	super("TsInfo");

    	name = "";
       	id = 0;
       	saveLevel = 0;
       	fingerprint = "";
       	ipDiscovery = false;
        privUserGroup = 0;
        ip = "";
		sshPort = 22;
        status = "";
        nodeIps = new Vector<TsPhyInfo>();
        wifiNodes = new ArrayList<TsWiFiInfo>();
        wwans = new ArrayList<TsWwanInfo>();
        ues = new ArrayList<TsUeInfo>();
        version = "";
        files = new ArrayList<String>();
        ethDriver = ETH_DRIVER_NONE;
        licenseId = "";
        requestedLicense = 0;
        forceNumProcesses = 0;
        pubAddr = "";
        em2k = false;
		remoteTest = false;
		crlVersion = 0;
		reservedLicenseState = "";
 		usingLicense = DEFAULT_LICENSE;
		performanceGroup = 0;
		maxGroupLevel = 1;
		metaData = new ArrayList<NVPair>();
		mtVersion[0] = DEFAULT_MT_VER;
		proxyAddr = "";
		requestCtlAccelerator = false;
		numControlCores = 1;
		maxControlCores = 1;
		upgradeProgress = "";
		controlCores = 0;
		tsDay = false;
		tsMinutes = 0;
		advSec = false;
		spc = "";
		hasCaution = false;
		ueTeamViewerAnyAccess = false;		
	}

    // Copy constructor
    public TsInfo(TsInfo ts)
    {
        super("TsInfo");
        metaData = new ArrayList<NVPair>();
        mtVersion[0] = DEFAULT_MT_VER;
        copyFrom(ts);
    }

    /**
     * Copies scalar fields from s. nodeIps, files, wifiNodes, wwans and ues are shared by
     * reference, while metaData and networkProfiles are copied by contents. os, platform,
     * architecture, hostname, memory, the mtVersion slots, core counts, temperature, messages and
     * the captured lists and indexes are not copied.
     */
    public final void copyFrom(TsInfo s)
    {
        id = s.id;
        ip = s.ip;
		sshPort = s.sshPort;
        status = s.status;
        privUserGroup = s.privUserGroup;
        name = s.name;
        nodeIps = s.nodeIps;
        saveLevel = s.saveLevel;
        fingerprint = s.fingerprint;
        ipDiscovery = s.ipDiscovery;
        version = s.version;
        files = s.files;
        ethDriver = s.ethDriver;
        licenseId = s.licenseId;
        requestedLicense = s.requestedLicense;
        forceNumProcesses = s.forceNumProcesses;
        pubAddr = s.pubAddr;
        em2k = s.em2k;
        remoteTest = s.remoteTest;
        crlVersion = s.crlVersion;
        reservedLicenseState = s.reservedLicenseState;
        usingLicense = s.usingLicense;
        performanceGroup = s.performanceGroup;
        maxGroupLevel = s.maxGroupLevel;
        ueInfoLevel = s.ueInfoLevel;
		// Clearing first keeps a repeated copyFrom from adding the source's entries a second time.
		metaData.clear();
        metaData.addAll(s.metaData);
		wifiNodes = s.wifiNodes;
		wwans = s.wwans;
		ues = s.ues;
		proxyAddr = s.proxyAddr;
		requestCtlAccelerator = s.requestCtlAccelerator;
		numControlCores = s.numControlCores;
		maxControlCores = s.maxControlCores;
		upgradeProgress = s.upgradeProgress;
		controlCores = s.controlCores;
		tsDay = s.tsDay;
		tsMinutes = s.tsMinutes;
		advSec = s.advSec;
		spc = s.spc;
		hasCaution = s.hasCaution;
		ueTeamViewerAnyAccess = s.ueTeamViewerAnyAccess;
		timeSyncType = s.timeSyncType;
		sshAddr = s.sshAddr;

		networkProfiles.clear();
		networkProfiles.addAll(s.getNetworkProfiles());
    }

    public final boolean isSimulator()
    {
        return ip.startsWith("127.0.0") && name.startsWith("simtester");
    }

    public final String getIp()
	{
		return ip;
	}

	public final void setIp(String in)
	{
		if (null == in) throw new NullPointerException("ip is null");
		this.ip = in;
	}

	public final String getSshIp()
	{
		if (sshAddr.length() > 0) return sshAddr;
		if (proxyAddr.length() > 0) return proxyAddr;
		return ip;
	}
	
	public final int getSshPort()
	{
		return sshPort;
	}
	
	public final void setSshPort(int value)
	{
		this.sshPort = value;
	}

	public final int getId()
	{
		return id;
	}

	public final void setId(int value)
	{
		this.id = value;
	}

	public final int getSaveLevel()
	{
		return saveLevel;
	}

	public final void setSaveLevel(int value)
	{
		this.saveLevel = value;
	}

   	public final String getFingerprint()
   	{
   		return fingerprint;
   	}

   	public final void setFingerprint(String value)
   	{
   		// A null value only triggers a stack dump to standard error and is still stored.
   		if (value == null) Thread.dumpStack();
   		this.fingerprint = value;
   	}

   	public final List<TsPhyInfo> getNodeIps()
   	{
   		return nodeIps;
   	}

	/**
	 * Rebuilds the index and the captured list from the new list. Each entry is keyed by
	 * getPhysicalName, and a later duplicate replaces an earlier one. Three entries with two
	 * distinct physical names give two captured entries, ordered as the HashMap returns its values
	 * rather than in input order.
	 */
	public final void setNodeIps(List<TsPhyInfo> nodeIps)
	{
		if (null == nodeIps) throw new NullPointerException("nips is null");
		this.nodeIps = nodeIps;
		capturedEths.clear();
		capturedEthsIndex.clear();
		for(TsPhyInfo nip : this.nodeIps)		// Build an index for faster lookups
		{
			capturedEthsIndex.put(nip.getPhysicalName(), nip);
		}
		capturedEths.addAll(capturedEthsIndex.values());
	}

	public final List<TsPhyInfo> getCapturedEths()
	{
		return capturedEths;
	}

	public final TsPhyInfo getCapturedEth(String name)
	{
		// The key is normalised with TsPhyInfo.GetPhysicalName, unlike the Wi-Fi and WWAN lookups,
		// which use the name as given. Returns null when nothing matches.
		return capturedEthsIndex.get(TsPhyInfo.GetPhysicalName(name));
	}

	public final List<TsWiFiInfo> getWifiNodes()
	{
		return wifiNodes;
	}

	/**
	 * Same rebuild as setNodeIps, but keyed by getName. Duplicate names collapse to the last
	 * entry.
	 */
	public final void setWifiNodes(List<TsWiFiInfo> wifi_value)
	{
		if (null == wifi_value) throw new NullPointerException("wifi_value is null");
		this.wifiNodes = wifi_value;
		capturedWlans.clear();
		capturedWlansIndex.clear();
		for(TsWiFiInfo nip : wifiNodes)
		{
			capturedWlansIndex.put(nip.getName(), nip);
		}
		capturedWlans.addAll(capturedWlansIndex.values());
	}

	public final List<TsWiFiInfo> getCapturedWlans()
	{
		return capturedWlans;
	}

	public final TsWiFiInfo getCapturedWlan(String name)
	{
		return capturedWlansIndex.get(name);
	}

	public final List<TsWwanInfo> getWwans()
	{
		return wwans;
	}

	/**
	 * Same rebuild as setNodeIps, keyed by getName. The captured list follows HashMap value order.
	 */
	public final void setWwans(List<TsWwanInfo> wwans_value)
	{
		if (null == wwans_value) throw new NullPointerException("wwans_value is null");
		this.wwans = wwans_value;
		capturedWwans.clear();
		capturedWwansIndex.clear();
		for(TsWwanInfo nip : wwans)
		{
			capturedWwansIndex.put(nip.getName(), nip);
		}
		capturedWwans.addAll(capturedWwansIndex.values());
	}

	public final List<TsWwanInfo> getCapturedWwans()
	{
		return capturedWwans;
	}

	public final TsWwanInfo getCapturedWwan(String name)
	{
		return capturedWwansIndex.get(name);
	}

	public final List<TsUeInfo> getUes()
	{
		return ues;
	}

	/**
	 * Copies the entries into the existing list rather than keeping ues_value. Later changes to
	 * the caller's list therefore have no effect here.
	 */
	public final void setUes(List<TsUeInfo> ues_value)
	{
		if (null == ues_value) throw new NullPointerException("ues_value is null");
		this.ues.clear();
		this.ues.addAll(ues_value);
	}
	
	/**
	 * Applies all removals before any additions, so a UE listed in both arguments ends up present.
	 * For example, with ues [A(sn1), B(sn1)] and removed [X(sn1)], only A is removed. Added
	 * entries are appended without any duplicate check.
	 */
	public final void updateUes(List<TsUeInfo> added, List<TsUeInfo> removed)
	{
		if (removed != null && removed.size() > 0)
		{
			for(TsUeInfo removed_info : removed)
			{
				// TODO: linear search of list is not so efficient (replace with map?)
				for(int i=0; i < ues.size(); i++)
				{
					TsUeInfo cur = ues.get(i);
					String serialNum = cur.getSerialNum();
					// An entry with an empty serial number never matches, so it can't be removed
					// this way.
					if (serialNum.length() > 0 && serialNum.equals(removed_info.getSerialNum()))
					{
						ues.remove(i);
						// Stops after the first match. Each removed entry therefore takes out at
						// most one UE, and remove(i) shifting later entries does not disturb the
						// scan.
						break;
					}
				}
			}
		}
		if (added != null && added.size() > 0)
		{
			ues.addAll(added);
		}
	}

	public final List<TsNetworkProfileInfo>	getNetworkProfiles()
	{
		return networkProfiles;
	}

	/**
	 * Copies the entries, so the caller keeps ownership of info_list.
	 */
	public final void setNetworkProfiles(List<TsNetworkProfileInfo> info_list)
	{
		if (null == info_list) throw new NullPointerException("profiles is null");
		networkProfiles.clear();
		networkProfiles.addAll(info_list);
	}

   	public final String getName()
	{
		return name;
	}

	public final void setName(String value)
	{
		if (null == value) throw new NullPointerException("name is null");
		this.name = value;
	}

	public final void setStatus(String value)
	{
		if (null == value) throw new NullPointerException("status is null");
		this.status = value;
	}

	public final String getStatus()
	{
		return status;
	}

   	public final void setVersion(String value)
   	{
   		if (null == value) throw new NullPointerException("version is null");
   		this.version = value;
   	}

   	public final String getVersion()
   	{
   		return version;
   	}

	/**
	 * String.matches tests the whole string, so the version needs two dots with only digits before
	 * each dot, for example "5.12.3". The result is major*100+minor, giving 100*5+12 = 512. "5.12"
	 * has no second dot and returns -1. "1..3" matches, but parseShort("") throws and the result
	 * stays -1, as it does for parts beyond the short range.
	 */
	public final int getVersionInt()
	{
		int version_int = -1;
		try
		{
			if (null == version || version.length() == 0 || !version.matches("[0-9]*[.][0-9]*[.].*"))
			{
				return -1;
			}
			String[] parts = version.split("[.]");
			// For a string like ".." every split part is empty and split drops trailing empties,
			// leaving zero parts.
			if (parts.length < 2)
			{
				return -1;
			}
			version_int = 100 * Short.parseShort(parts[0]) + Short.parseShort(parts[1]);
		}
		catch (Exception e)
		{
			// unparsable version, stays -1
		}
		return version_int;
	}

	public final String getOS()
	{
		return os;
	}

	public final void setOS(String os)
	{
		this.os = os;
	}

	public final void setArchitecture(String value)
	{
		this.architecture = value;
	}

	public final String getArchitecture()
	{
		return architecture;
	}

	public final void setPlatform(String platform)
	{
		this.platform = platform;
	}

	public final String getPlatform()
	{
		return platform;
	}

	public final void setHostname(String value)
	{
		this.hostname = value;
	}

	public final String getHostname()
	{
		return hostname;
	}

	public final void setTemperature(float val)
	{
		this.temperature = val;
	}

	public final float getTemperature()
	{
		return temperature;
	}

	public final void setMemory(int value)
	{
		this.memory = value;
	}

	public final int getMemory()
	{
		return memory;
	}

	public final void setRemainingMemory(int remmem)
	{
		this.remainingMemory = remmem;
	}

	public final int getRemainingMemory()
	{
		return remainingMemory;
	}

	public final void setDebugMode(Boolean debug_mode)
	{
		this.debugMode = debug_mode;
	}

	public final Boolean getDebugMode()
	{
		return debugMode;
	}

	public final void setQosEnabled(boolean qos_enabled)
	{
		this.qosEnabled = qos_enabled;
	}

	public final boolean qosEnabled()
	{
		return qosEnabled;
	}

	public final void setDspEnabled(boolean dsp_enabled)
	{
		this.dspEnabled = dsp_enabled;
	}

	public final boolean dspEnabled()
	{
		return dspEnabled;
	}

	public final void setExtAppsCores(int extAppsCores)
	{
		this.extAppsCores = extAppsCores;
	}

	public final int getExtAppsCores()
	{
		return extAppsCores;
	}

	public final void setIpSecAccelerator(String ipSecAccelerator)
	{
		this.ipSecAccelerator = ipSecAccelerator;
	}

	public final String getIpSecAccelerator()
	{
		return ipSecAccelerator;
	}

	public final void setTraceLevel(int value)
	{
		this.traceLevel = value;
	}

	public final int getTraceLevel()
	{
		return traceLevel;
	}

	public final void setTraceMode(String traceMode)
	{
		this.traceMode = traceMode;
	}

	public final String getTraceMode()
	{
		return traceMode;
	}

	public final int getUeInfoLevel()
	{
		return ueInfoLevel;
	}

	public final void setUeInfoLevel(int val)
	{
		ueInfoLevel = val;
	}

	/**
	 * Sets slot 0 only and leaves the other process slots unchanged.
	 */
	public final void setMtVersion(String value)
	{
		this.mtVersion[0] = value;
	}

	/**
	 * i must be from 0 to 7, or ArrayIndexOutOfBoundsException is thrown.
	 */
	public final void setMtVersion(int i, String value)
	{
		this.mtVersion[i] = value;
	}

	public final String getMtVersion()
	{
		return mtVersion[0];
	}

	public final String getMtVersion(int i)
	{
		return mtVersion[i];
	}

	/**
	 * Lists non-null slots as "p<i>=<raw value>" joined by commas. For example, slot 0 "1" and
	 * slot 2 "0" give "p0=1,p2=0".
	 */
	public final String getMtVersionList()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mtVersion.length; i++)
		{
			if (mtVersion[i] != null)
			{
				if (sb.length() > 0)
				{
					sb.append(",");
				}
				sb.append("p" + i + "=" + mtVersion[i]);
			}
		}
		return sb.toString();
	}

	public final void setMtCores(int value)
	{
		this.mtCores = value;
	}

	public final int getMtCores()
	{
		return mtCores;
	}

	public final void setMtCurCores(int value)
	{
		this.mtCurCores = value;
	}

	public final int getMtCurCores()
	{
		return mtCurCores;
	}

	public final void setPrivateUserGroup(int privUserGroup)
	{
		this.privUserGroup = privUserGroup;
	}
	
	public final int getPrivateUserGroup()
	{
		return privUserGroup;
	}

	/**
	 * Returns one mapped mode when every non-null slot equals slot 0, so slots "1" and "1" give
	 * "Max". Otherwise it lists the slots with "/" separators, so slots "1" and "1_FB3" give
	 * "p0-Max/p1-Fireball". If slot 0 is null and every other slot is null, the final replace
	 * throws NullPointerException.
	 */
	public final String getDataGenPerformance()
	{
		StringBuilder sb = new StringBuilder();
		boolean passthru = true;
		String option = mtVersion[0];
		for (int i = 0; i < mtVersion.length; i++)
		{
			if (mtVersion[i] != null)
			{
				// Once option is "!" it stays "!", because no later value equals it unless a slot
				// holds "!" itself.
				if (!mtVersion[i].equals(option))
				{
					option = "!";
				}
				if (i != 0)
				{
					passthru = false;
				}
				if (sb.length() > 0)
				{
					sb.append("/");
				}
				sb.append("p" + i + "-");
				// MT_VER_FB3 is replaced before MT_VER_MAX, so "1_FB3" becomes "Fireball" instead
				// of "Max_FB3".
				sb.append(mtVersion[i].replace(MT_VER_LEGACY, MT_LEGACY).replace(MT_VER_FB3, MT_FB).replace(MT_VER_MAX, MT_MAX));
			}
		}
		String figure = sb.toString();
		// Mixed values across processes are listed per process
		if ("!".equals(option) && (!passthru || figure.contains(",")))
		{
			return figure;
		}
		return mtVersion[0].replace(MT_VER_LEGACY, MT_LEGACY).replace(MT_VER_FB3, MT_FB).replace(MT_VER_MAX, MT_MAX);
	}

	/**
	 * Same decision as getDataGenPerformance, but the per-slot form uses "p<i>=" and commas. For
	 * example, slots "0" and "1" give "p0=Legacy,p1=Max", and matching slots give a single mapped
	 * value.
	 */
	public final String getAllDataGenPerformance()
	{
		StringBuilder sb = new StringBuilder();
		boolean passthru = true;
		String option = mtVersion[0];
		for (int i = 0; i < mtVersion.length; i++)
		{
			if (mtVersion[i] != null)
			{
				if (!mtVersion[i].equals(option))
				{
					option = "!";
				}
				if (i != 0)
				{
					passthru = false;
				}
				if (sb.length() > 0)
				{
					sb.append(",");
				}
				sb.append("p" + i + "=");
				sb.append(mtVersion[i].replace(MT_VER_LEGACY, MT_LEGACY).replace(MT_VER_FB3, MT_FB).replace(MT_VER_MAX, MT_MAX));
			}
		}
		String figure = sb.toString();
		// Mixed values across processes are listed per process
		if ("!".equals(option) && (!passthru || figure.contains(",")))
		{
			return figure;
		}
		return mtVersion[0].replace(MT_VER_LEGACY, MT_LEGACY).replace(MT_VER_FB3, MT_FB).replace(MT_VER_MAX, MT_MAX);
	}

	public final List<NVPair> getMetaData()
   	{
   		return metaData;
   	}

   	public final void setMetaData(List<NVPair> value)
   	{
   		if (value == null) throw new NullPointerException("meta_data is null");
   		this.metaData = value;
   	}

	public final ArrayBlockingQueue<String> getMessages()
	{
		return messages;
	}

	/**
	 * Reads and clears the flag in one call, so only the first caller after new messages sees
	 * true.
	 */
	public final boolean messagesChanged()
	{
		if (messagesUpdated)
		{
			messagesUpdated = false;
			return true;
		}
		return false;
	}

	/**
	 * Synchronized so that the capacity check, the removal of the oldest message and the offer
	 * happen together among addMessage callers. With 15 messages queued, a 16th add drops the
	 * first. Each message passes through Strings.ShortenTo with a limit of 512 before it is
	 * queued.
	 */
	public final synchronized void addMessage(String value)
	{
		messagesUpdated = true;
		if (messages.remainingCapacity() == 0)
		{
			// Make space for the new message by removing the oldest message.
			messages.poll();
		}
		messages.offer(Strings.ShortenTo(value, 512));
	}

	/**
	 * Always 23, whatever the stored settings.
	 */
	public final int getTelnetPort()
	{
		return 23;
	}

	/**
	 * Process port = 8890 + index, so index 3 gives 8893 and GetProcessIndexForPort(8893) gives
	 * back 3. No range check is made.
	 */
	public static final int GetPortForProcess(int idx) { return 8890+idx; }
	public static final int GetProcessIndexForPort(int port) { return port-8890; }

	public final void setFiles(List<String> value)
	{
		if (null == value) throw new NullPointerException("files is null");
		this.files = value;
	}

	public final List<String> getFiles()
	{
		return files;
	}

	public final boolean isIpDiscoveryEnabled()
	{
		return ipDiscovery;
	}

	public final void setIpDiscovery(boolean value)
	{
		this.ipDiscovery = value;
	}

	public final String getLicenseId()
	{
		return licenseId;
	}

	public final void setLicenseId(String value)
	{
		licenseId = value;
	}

	public final int getPerformanceGroup()
	{
		return performanceGroup;
	}

	public final void setPerformanceGroup(int value)
	{
		performanceGroup = value;
	}

	public final int getMaxGroupLevel()
	{
		return maxGroupLevel;
	}

	public final void setMaxGroupLevel(int value)
	{
		maxGroupLevel = value;
	}

	public final int getRequestedLicense()
	{
		return requestedLicense;
	}

	public final void setRequestedLicense(int value)
	{
		requestedLicense = value;
	}

	public final int getForceNumProcesses()
	{
		return forceNumProcesses;
	}

	public final void setForceNumProcesses(int value)
	{
		forceNumProcesses = value;
	}

	public final String getUsingLicense()
	{
		return usingLicense;
	}

	public final void setUsingLicense(String value)
	{
		usingLicense = value;
	}

	public final void setEthDriver(String ethDriver)
	{
		this.ethDriver = ethDriver;
	}

	public final String getEthDriver()
	{
		return ethDriver;
	}

	public final String getTsConfig()
	{
		return tsConfig;
	}

	public final void setTsConfig(String tsConfig)
	{
		this.tsConfig = tsConfig;
	}

	public final String getVpnPublicAddr()
	{
		return pubAddr;
	}

	public final void setVpnPublicAddr(String addr)
	{
		pubAddr = addr;
	}

	public final boolean isEm2k()
	{
		return em2k;
	}

	public final void setEm2k(boolean value)
	{
		em2k = value;
	}

	public final boolean supportsRemoteTest()
	{
		return remoteTest;
	}

	public final void setRemoteTest(boolean value)
	{
		remoteTest = value;
	}

	public final int getCrlVersion()
	{
		return crlVersion;
	}

	public final void setSupportedCrlVersion(int version)
	{
		crlVersion = version;
	}

	public final String getProxyAddr()
	{
		return proxyAddr; 
	}

	public final void setProxyAddr(String proxyAddr)
	{
		this.proxyAddr = proxyAddr;
	}

	public final boolean requestCtrlAccelerator()
	{
		return requestCtlAccelerator;
	}

	public final void setRequestCtrlAccelerator(boolean value)
	{
		requestCtlAccelerator = value;
	}

	public final int getNumControlCores()
	{
		return numControlCores;
	}

	public final void setNumControlCores(int numControlCores)
	{
		this.numControlCores = numControlCores;
	}

	public final int getMaxControlCores()
	{
		return maxControlCores;
	}

	public final void setMaxControlCores(int maxControlCores)
	{
		this.maxControlCores = maxControlCores;
	}

	public final int getControlCores()
	{
		return controlCores;
	}

	public final void setControlCores(int controlCores)
	{
		this.controlCores = controlCores;
	}

	public final boolean isTsDay()
	{
		return tsDay;
	}

	public final void setTsDay(boolean value)
	{
		tsDay = value;
	}

	public final int getTsMinutes()
	{
		return tsMinutes;
	}

	public final void setTsMinutes(int value)
	{
		tsMinutes = value;
	}

	public final boolean hasAdvancedSecurity()
	{
		return advSec;
	}

	public final void setAdvancedSecurity(boolean advSec)
	{
		this.advSec = advSec;
	}

	public final String getSpc()
	{
		return spc;
	}

	public final void setHasCaution(boolean value)
	{
		hasCaution = value;
	}

	public final boolean hasCaution()
	{
		return hasCaution;
	}

	public final boolean isAnyTeamViewer()
	{
		return ueTeamViewerAnyAccess;
	}

	public final void setAnyTeamViewer(boolean value)
	{
		ueTeamViewerAnyAccess = value;
	}

	public final void setSpc(String string)
	{
		spc = string;
	}

	public final String getUpgradeProgress()
	{
		return upgradeProgress;
	}

	public final void setUpgradeProgress(String upgradeProgress)
	{
		this.upgradeProgress = upgradeProgress;
	}

	public final String getReservedLicenseState()
	{
		return reservedLicenseState;
	}

	public final void setReservedLicenseState(String value)
	{
		reservedLicenseState = value;
	}

	public final TsCpuInfo getCpuInfo()
	{
		return cpuInfo;
	}

	public final TsBufferInfo getBufferInfo() { return bufferInfo; }
	public final String getSshAddr() { return sshAddr; }
	public final void setSshAddr(String addr) { sshAddr = addr; }
	public final float getRemainingDisk() { return remainingDisk; }
	public final void setRemainingDisk(float value) { remainingDisk = value; }
	public final long getSnapshotMask() { return snapshotMask; }
	public final void setSnapshotMask(long value) { snapshotMask = value; }
	public final String getTimeSyncType() { return timeSyncType; }
	public final void setTimeSyncType(String s) { timeSyncType = s; }
	public final int getDCores() { return dCores; }
	public final void setDCores(int value) { dCores = value; }
	public final int getFbCores() { return fbCores; }
	public final void setFbCores(int value) { fbCores = value; }
	public final boolean supportsMmDmf() { return mmDmf; }
	public final void setMmDmf(boolean value) { mmDmf = value; }
	public final String getMgmtPort() { return mgmtPort; }
	public final void setMgmtPort(String value) { mgmtPort = value; }

	/**
	 * true only when ethDriver equals "USER", ignoring case. canPortCapture and canCapture are
	 * never both true, and both are false for the default empty driver. A null ethDriver gives
	 * false.
	 */
	public final boolean canPortCapture()
	{
		return ETH_DRIVER_USER.equalsIgnoreCase(ethDriver);
	}

	public final boolean canCapture()
	{
		return ETH_DRIVER_OS.equalsIgnoreCase(ethDriver);
	}

	/**
	 * Same result as canPortCapture.
	 */
	public final boolean supportsVlan()
	{
		return canPortCapture();
	}

	@Override
	public void transferComplete()
	{
		// The status object must take the completion first, so that the loop in
		// updateKernelModeCaptureStatus reads the new isCapturing value.
		kernelModeCaptureStatus.transferComplete();
		updateKernelModeCaptureStatus();
	}

	public TsPortCaptureStatusInfo getKernelModeCaptureStatus()
	{
		return kernelModeCaptureStatus;
	}

	/**
	 * Every Ethernet entry whose name starts with "lo" is skipped, which covers "lo" and also
	 * names such as "lo0". Every other entry gets the machine-wide kernel-mode flag, whatever its
	 * own status.
	 */
	public void updateKernelModeCaptureStatus()
	{
		for(TsPhyInfo nip : nodeIps)
		{
			if (nip.getName().startsWith("lo")) continue;
			nip.setCapturing(kernelModeCaptureStatus.isCapturing());
		}
	}

	/**
	 * A non-loopback nodeIps entry takes the capture status of its capturedEthsIndex entry; one
	 * not in the index (nodeIps not set through setNodeIps) uses its own capture status.
	 */
	public void updateCaptureStatus()
	{
		for(TsPhyInfo nip : nodeIps)
		{
			if (nip.getName().startsWith("lo")) continue;
			TsPhyInfo captured = capturedEthsIndex.get(nip.getPhysicalName());
			nip.setCapturing((captured != null ? captured : nip).getCaptureStatus().isCapturing());
		}
		// Wi-Fi and WWAN entries take their own capture status and do not use the captured
		// indexes.
		for(TsWiFiInfo wip : wifiNodes)
		{
			wip.setCapturing(wip.getCaptureStatus().isCapturing());
		}
		for(TsWwanInfo gi : wwans)
		{
			gi.setCapturing(gi.getCaptureStatus().isCapturing());
		}
	}

	/**
	 * Accepts 1 to 64 characters of printable ASCII, space through tilde, with nothing trim would
	 * remove at either end. " a" fails the trim test, "a\tb" fails the pattern, a 65-character
	 * name fails the length test, and a null name throws NullPointerException.
	 */
	public static boolean validateName(String name)
	{
		int l = name.length();
		if (l > 64 || l <= 0) return false;
		if (name.length() != name.trim().length()) return false;
		return name.matches("[\\x20-\\x7E]*");
	}

    @Override
    public final String toString()
    {
		// Returns only the name, so two instances with the same name print the same.
		return name;
    }

    //******************************************************************************
    // Implementation of TCL Access
    //******************************************************************************

    @Override
    public TclObject getAllAttributes() throws TclException
    {
        TclUtil rlist = new TclUtil();
		rlist.add("Architecture", architecture);
		rlist.add("ForceNumProcesses", forceNumProcesses);
		if (!(debugMode == null)) rlist.add("DebugMode", debugMode.booleanValue());
		rlist.add("DataGenPerformance", getAllDataGenPerformance());
		rlist.add("EthDriver", ethDriver);
		rlist.add("ForceNumProcesses", forceNumProcesses);
		if (hasCaution) rlist.add("HasCaution", hasCaution);
		rlist.add("Hostname", hostname);
		rlist.add("Id", id);
		rlist.add("IpSecAccelerator", ipSecAccelerator);
		rlist.add("LimitEthMtuTo2K", em2k);
		rlist.add("ManagementIp", ip);
		if (TsLicenseInfo.SupportsControlPlaneAccelerator()) rlist.add("MaxControlCores", maxControlCores);
		rlist.add("Memory", memory);
		rlist.add("Name", name);
		if (TsLicenseInfo.SupportsControlPlaneAccelerator()) rlist.add("NumControlCores", numControlCores);
        rlist.add("OS", os);
        rlist.add("Platform", platform);
		rlist.add("PrivateUserGroup", privUserGroup);
		// With the field default of -1, ProcessMinutes is left out. A no-arg instance, which
		// starts at 0, reports it.
		if (tsMinutes >= 0) rlist.add("ProcessMinutes", tsMinutes);
		if (proxyAddr.length() > 0) rlist.add("ProxiedRealAddr", proxyAddr);
		rlist.add("RemainingMemory", remainingMemory);
		if (TsLicenseInfo.SupportsControlPlaneAccelerator()) rlist.add("RequestControlAccelerator", requestCtlAccelerator);
        rlist.add("RequestedLicense", requestedLicense);
		rlist.add("ReservedLicenseState", reservedLicenseState);
		rlist.add("ReservingDspResources", dspEnabled);
		rlist.add("ReservingExtAppResources", extAppsCores);
		rlist.add("ReservingQosResources", qosEnabled);
		rlist.add("RunningLicense", usingLicense);
		rlist.add("SshPort", sshPort);
		rlist.add("State", status);
		rlist.add("SupportsRemoteTest", remoteTest);
		if (temperature > 0) rlist.add("Temperature", temperature);
		boolean displayed = false;
		// TraceMode is reported only alongside TraceLevel. With traceLevel 31 neither pair
		// appears, even when traceMode is set.
		if (traceLevel != 31) { displayed = true; rlist.add("TraceLevel", traceLevel); }
		if (!traceMode.equals("") && displayed) rlist.add("TraceMode", traceMode);
		if (tsDay) rlist.add("TsDay", tsDay);
		if (ueInfoLevel != 1) rlist.add("UeInfoLevel", ueInfoLevel);
		rlist.add("UeTeamViewerAnyAccess", ueTeamViewerAnyAccess);
        rlist.add("Version", version);
		rlist.add("VpnToTasEnabled", pubAddr.length() > 0);
		if (pubAddr.length() > 0) rlist.add("VpnPublicIpAddress", pubAddr);
		// If genVM container, report the current multithread (MT) info
        if (platform != null && (platform.contains("genVM") || platform.contains("container")))
		{
			if (mtCores > 0)
			{
				rlist.add("vTsMaxCores", mtCores);
				rlist.add("vTsCurCores", mtCurCores);
			}
		}

        TclUtil children = new TclUtil();
		// Child names are the kind plus the list position, such as EthInfo0 and EthInfo1. Removing
		// a UE from ues renumbers the UeInfo entries after it.
		for(int i=0; i < nodeIps.size(); i++) { children.add("EthInfo" + i, nodeIps.get(i)); }
		for(int i=0; i < wifiNodes.size(); i++) { children.add("WifiInfo" + i, wifiNodes.get(i)); }
		for(int i=0; i < wwans.size(); i++) { children.add("WwanInfo" + i, wwans.get(i)); }
		for(int i=0; i < ues.size(); i++) { children.add("UeInfo" + i, ues.get(i)); }
        rlist.add(TclUtil.CreatePair("children", children.getList()));

        return rlist.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
    {
        // Attribute names are matched in lower case, so "ManagementIp" and "managementip" return
        // the same pair.
        String name = ref.name.toLowerCase();

        if (name.equals("children") || name.startsWith("children-"))
        {
            int index = ref.index;
            // TclUtil.ParseChild gives the part naming the child kind. Empty means plain
            // "children", which returns every entry as in getAllAttributes.
            String child = TclUtil.ParseChild(name);
            if (child.length() == 0)
            {
                TclUtil children = new TclUtil();
				for(int i=0; i < nodeIps.size(); i++) { children.add("EthInfo" + i, nodeIps.get(i)); }
				for(int i=0; i < wifiNodes.size(); i++) { children.add("WifiInfo" + i, wifiNodes.get(i)); }
				for(int i=0; i < wwans.size(); i++) { children.add("WwanInfo" + i, wwans.get(i)); }
				for(int i=0; i < ues.size(); i++) { children.add("UeInfo" + i, ues.get(i)); }
                return children.getList();
            }

            if (child.equals("ethinfo"))
            {
            	// Hands the index from the reference to TclUtil.GetChildren, which picks among the
            	// EthInfo entries.
            	return TclUtil.GetChildren("EthInfo", index, nodeIps);
            }

			if (child.equals("wifiinfo"))
			{
				return TclUtil.GetChildren("WifiInfo", index, wifiNodes);
			}

			if (child.equals("wwaninfo"))
			{
				return TclUtil.GetChildren("WwanInfo", index, wwans);
			}

			if (child.equals("ueinfo"))
			{
				return TclUtil.GetChildren("UeInfo", index, ues);
			}

            // A recognised "children-" prefix with any other kind raises an unknown-child error.
            throw TclUtil.UnknownChild(tclName, child);
        }

        if (name.equals("architecture"))
        {
            return TclUtil.CreatePair("Architecture", architecture);
        }

		if (name.equals("name"))
		{
			return TclUtil.CreatePair("Name", this.name);
		}

		if (name.equals("id"))
		{
			return TclUtil.CreatePair("Id", id);
		}

		if (name.equals("managementip"))
		{
			return TclUtil.CreatePair("ManagementIp", ip);
		}

		if (name.equals("memory"))
		{
			return TclUtil.CreatePair("Memory", memory);
		}

        if (name.equals("remainingmemory"))
        {
            return TclUtil.CreatePair("RemainingMemory", remainingMemory);
        }

        if (name.equals("os"))
        {
            return TclUtil.CreatePair("OS", os);
        }

        if (name.equals("platform"))
        {
            return TclUtil.CreatePair("Platform", platform);
        }

		if (name.equals("privateusergroup"))
		{
			return TclUtil.CreatePair("PrivateUserGroup", privUserGroup);
		}

		if (name.equals("proxiedrealaddr"))
		{
			return TclUtil.CreatePair("ProxiedRealAddr", proxyAddr);
		}

		if (name.equals("sshport"))
		{
			return TclUtil.CreatePair("SshPort", sshPort);
		}

		if (name.equals("hostname"))
		{
			return TclUtil.CreatePair("Hostname", hostname);
		}

		if (name.equals("ipsecaccelerator"))
		{
			return TclUtil.CreatePair("IpSecAccelerator", ipSecAccelerator);
		}

		if (name.equals("state"))
		{
			return TclUtil.CreatePair("State", status);
		}

		if (name.equals("reservingqosresources"))
		{
			return TclUtil.CreatePair("ReservingQosResources", qosEnabled);
		}

		if (name.equals("reservingdspresources"))
		{
			return TclUtil.CreatePair("ReservingDspResources", dspEnabled);
		}

		if (name.equals("reservingextappresources"))
		{
			return TclUtil.CreatePair("ReservingExtAppResources", extAppsCores);
		}

		if (name.equals("requestedlicense"))
		{
			return TclUtil.CreatePair("RequestedLicense", requestedLicense);
		}

		if (name.equals("version"))
		{
			return TclUtil.CreatePair("Version", version);
		}

		if (name.equals("ethdriver"))
		{
			return TclUtil.CreatePair("EthDriver", ethDriver);
		}

		if (name.equals("forcenumprocesses"))
		{
			return TclUtil.CreatePair("ForceNumProcesses", forceNumProcesses);
		}

		if (name.equals("vpntotasenabled"))
		{
			return TclUtil.CreatePair("VpnToTasEnabled", pubAddr.length() > 0);
		}

		if (name.equals("vpnpublicaddress"))
		{
			return TclUtil.CreatePair("VpnPublicAddress", pubAddr);
		}

		if (name.equals("limitethmtuto2k"))
		{
			return TclUtil.CreatePair("LimitEthMtuTo2K", em2k);
		}

		if (name.equals("supportsremotetest"))
		{
			return TclUtil.CreatePair("SupportsRemoteTest", remoteTest);
		}

		if (name.equals("reservedlicensestate"))
		{
			return TclUtil.CreatePair("ReservedLicenseState", reservedLicenseState);
		}

		if (name.equals("runninglicense"))
		{
			return TclUtil.CreatePair("RunningLicense", usingLicense);
		}

		if (name.equals("debugmode"))
		{
			// An unset debug mode is reported as an empty string rather than a boolean.
			if (debugMode == null) return TclUtil.CreatePair("DebugMode", "");
			return TclUtil.CreatePair("DebugMode", debugMode.booleanValue());
		}

		if (name.equals("tracelevel"))
		{
			return TclUtil.CreatePair("TraceLevel", traceLevel);
		}

		if (name.equals("tracemode"))
		{
			return TclUtil.CreatePair("TraceMode", traceMode);
		}

		if (name.equals("ueinfolevel"))
		{
			return TclUtil.CreatePair("UeInfoLevel", ueInfoLevel);
		}

		if (name.equals("datagenperformance"))
		{
			return TclUtil.CreatePair("DataGenPerformance", getAllDataGenPerformance());
		}

		if (name.equals("vtsmaxcores"))
		{
			return TclUtil.CreatePair("vTsMaxCores", mtCores);
		}

		if (name.equals("vtscurcores"))
		{
			return TclUtil.CreatePair("vTsCurCores", mtCurCores);
		}

		if (name.equals("requestcontrolaccelerator"))
		{
			return TclUtil.CreatePair("RequestControlAccelerator", requestCtlAccelerator);
		}

		if (name.equals("maxcontrolcores"))
		{
			return TclUtil.CreatePair("MaxControlCores", maxControlCores);
		}

		if (name.equals("numcontrolcores"))
		{
			return TclUtil.CreatePair("NumControlCores", numControlCores);
		}

		if (name.equals("upgradeprogress"))
		{
			return TclUtil.CreatePair("UpgradeProgress", upgradeProgress);
		}

		if (name.equals("tsday"))
		{
			return TclUtil.CreatePair("TsDay", tsDay);
		}

		if (name.equals("tsminutes"))
		{
			return TclUtil.CreatePair("TsMinutes", tsMinutes);
		}

		// "processminutes" and "tsminutes" both read tsMinutes. Only the pair name differs.
		if (name.equals("processminutes"))
		{
			return TclUtil.CreatePair("ProcessMinutes", tsMinutes);
		}

		if (name.equals("hascaution"))
		{
			return TclUtil.CreatePair("HasCaution", hasCaution);
		}

		if (name.equals("ueteamvieweranyaccess"))
		{
			return TclUtil.CreatePair("UeTeamViewerAnyAccess", ueTeamViewerAnyAccess);
		}

		if (name.equals("temperature"))
		{
			return TclUtil.CreatePair("Temperature", temperature);
		}

        // Any name not matched above raises an unknown-attribute error that names this object.
        throw TclUtil.UnknownAttribute(tclName, name);
    }

    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> path) throws TclException
    {
        // Only the first path element is used. Its name picks the list, matched
        // case-insensitively, and its index picks the entry.
        TclUtil.DisplayTrace(path);

        TclJavaObjectRef ref = path.get(0);

        String name = ref.name.toLowerCase();
		// A zero or negative index is treated as 0, so EthInfo with index -1 returns the first
		// Ethernet entry. An index at or past the list size raises an error naming that index.
		int index = ref.index <= 0 ? 0 : ref.index;

		if (name.equals("ethinfo"))
		{
			if (index < nodeIps.size())
			{
				return nodeIps.get(index);
			}
			throw TclUtil.GenericException("No EthInfo at index " + index);
		}

		if (name.equals("wifiinfo"))
		{
			if (index < wifiNodes.size())
			{
				return wifiNodes.get(index);
			}
			throw TclUtil.GenericException("No WifiInfo at index " + index);
		}

		if (name.equals("wwaninfo"))
		{
			if (index < wwans.size())
			{
				return wwans.get(index);
			}
			throw TclUtil.GenericException("No WwanInfo at index " + index);
		}

		if (name.equals("ueinfo"))
		{
			if (index < ues.size())
			{
				return ues.get(index);
			}
			throw TclUtil.GenericException("No UeInfo at index " + index);
		}

        // Names other than the four child kinds raise an unknown-child error.
        throw TclUtil.UnknownChild(tclName, name);
    }

    @Override
    public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException
    {
        // Only the names below can be written; any other raises an unknown-writable-attribute
        // error. "name" and "managementip" are stored as given, without validateName.
        String name = ref.name.toLowerCase();

		if (name.equals("name"))
		{
			this.name = value.toString();
		}
		else if (name.equals("forceoneprocess"))
		{
			TclUtil.Log(TclUtil.LOG_IMPORTANT, "ForceOneProcess Deprecated, now use ForceNumProcesses");
			// Maps the boolean onto ForceNumProcesses, with true becoming 1 and false becoming 0.
			this.forceNumProcesses = TclUtil.ParseBoolean(value)? 1: 0;
		}
		else if (name.equals("forcenumprocesses"))
		{
            // The text is checked against "0", "1" and "4" before it is parsed, so values outside
            // that set are rejected before the field changes.
            TclUtil.CheckRange("ForceNumProcesses", value.toString(), new String[]{"0", "1", "4"});
			this.forceNumProcesses = TclUtil.ParseInt(value);
		}
		else if (name.equals("requestcontrolaccelerator"))
		{
			if (!TsLicenseInfo.SupportsControlPlaneAccelerator())
			{
				// Clears any earlier request before raising the license error, so an unlicensed
				// machine never keeps the flag set.
				this.requestCtlAccelerator = false;
				throw TclUtil.GenericException("Not Licensed for Control Plane Accelerator");
			}
			this.requestCtlAccelerator = TclUtil.ParseBoolean(value);
		}
		else if (name.equals("requestedlicense"))
		{
			TsLicenseInfo sli = TsLicenseInfo.GetLicense(TclUtil.ParseInt(value));
			// The requested license must have remaining > 0, or "Out of Licenses" is raised and
			// requestedLicense keeps its old value.
			if (sli.remaining <= 0) throw TclUtil.GenericException("Out of Licenses");

			this.requestedLicense = TclUtil.ParseInt(value);
		}
		else if (name.equals("id"))
		{
			this.id = TclUtil.ParseInt(value);
		}
		else if (name.equals("managementip"))
		{
			this.ip = value.toString();
		}
		else if (name.equals("privateusergroup"))
		{
			int id = TclUtil.ParseInt(value);
			// Checked with CheckRange against bounds 0 and 128 before it is stored.
			TclUtil.CheckRange("PrivateUserGroup", id, 0L, 128L);
			this.privUserGroup = id;
		}
		else if (name.equals("sshport"))
		{
			int id = TclUtil.ParseInt(value);
			// Checked with CheckRange against bounds 1 and 65535 before it is stored.
			TclUtil.CheckRange("SshPort", id, 1L, 65535L);
			this.sshPort = id;
		}
		else if (name.equals("ueteamvieweranyaccess"))
		{
			this.ueTeamViewerAnyAccess = TclUtil.ParseBoolean(value);
		}
		else
		{
            throw TclUtil.UnknownWritableAttribute(tclName, name);
		}
    }
    
	/**
	 * Appends a header line and one data row of machine fields, in the same order as the header.
	 * Each non-empty entry list then adds a blank line, its own header and one row per entry. The
	 * header and data row each have 32 columns, so adding a field means changing both.
	 */
	public void fillTacRows(StringBuilder buf)
    {
		buf.append("Name,IP,Hostname,Status,Version,PerfGroup,ReqLicense,ActLicense,ForceNumProcs,MtMaxCurs,MtCurCores,EthDriver,Platform,OS,Memory,RemainingMem,IPSec,DataGen,Qos,Dsp,Debug,Trace,LimitEthMtu2k,VpnPubAddr,SupRmtTest,RsrvLicState,UeLogLevel,MaxCtlCores,TsCtlCores,NumCtlCores,ReqCtlAcc,ProxiedAddr,\n");
		buf.append(name);
		buf.append(",");
		buf.append(ip);
		buf.append(",");
		buf.append(hostname);
		buf.append(",");
		buf.append(status);
		buf.append(",");
		buf.append(version);
		buf.append(",");
		buf.append(performanceGroup);
		buf.append(",");
		// The ReqLicense column shows "<license name>/<number>" when GetLicense finds the license,
		// and only the number otherwise.
		TsLicenseInfo sli = TsLicenseInfo.GetLicense(requestedLicense);
		if (sli != null)
			buf.append(sli.name+"/");
		buf.append(requestedLicense);
		buf.append(",");
		buf.append(usingLicense);
		buf.append(",");
		buf.append(forceNumProcesses);
		buf.append(",");
		buf.append(mtCores); 
		buf.append(",");
		buf.append(mtCurCores);
		buf.append(",");
		buf.append(ethDriver);
		buf.append(",");
		buf.append(platform);
		buf.append(",");
		buf.append(os);
		buf.append(",");
		buf.append(memory);
		buf.append(",");
		buf.append(remainingMemory);
		buf.append(",");
		buf.append(ipSecAccelerator);
		buf.append(",");
		// Uses the "/"-separated form so that differing per-slot modes stay in one column.
		// getAllDataGenPerformance joins with commas.
		buf.append(getDataGenPerformance());
		buf.append(",");
		buf.append(qosEnabled);
		buf.append(",");
		buf.append(dspEnabled);
		buf.append(",");
		// StringBuilder.append writes an unset debug mode as "null".
		buf.append(debugMode);
		buf.append(",");
		// The Trace column holds traceMode, not traceLevel.
		buf.append(traceMode);
		buf.append(",");
		buf.append(em2k);
		buf.append(",");
		buf.append(pubAddr);
		buf.append(",");
		buf.append(remoteTest);
		buf.append(",");
		buf.append(reservedLicenseState);
		buf.append(",");
		buf.append(ueInfoLevel);
		buf.append(",");
		buf.append(maxControlCores);
		buf.append(",");
		buf.append(controlCores);
		buf.append(",");
		buf.append(numControlCores);
		buf.append(",");
		buf.append(requestCtlAccelerator);
		buf.append(",");
		buf.append(proxyAddr);
		buf.append("\n");
		if (getNodeIps().size() > 0)
		{
		    	buf.append("\n");
		    	buf.append("--ETHs--,Name,Base,Mask,#Nodes,Driver,Speed,Hybrid,Promisc,VLAN,DisableRte,Down\n");
		    	for(TsPhyInfo pi : getNodeIps())
		    	{
				buf.append("--ETH--");
				buf.append(",");
				buf.append(pi.getName());
				buf.append(",");
				buf.append(pi.getBase());
				buf.append(",");
				buf.append(pi.getMask());
				buf.append(",");
				buf.append(pi.getNumIps());
				buf.append(",");
				buf.append(pi.getDriver());
				buf.append(",");
				buf.append(pi.getSpeed());
				buf.append(",");
				buf.append(pi.isHybrid());
				buf.append(",");
				buf.append(pi.isPromisc());
				buf.append(",");
				buf.append(pi.getVlanInfo());
				buf.append(",");
				buf.append(pi.isDisableRteAdvert());
				buf.append(",");
				buf.append(pi.isDown());
				buf.append("\n");
		    	}
		}            
		if (getWifiNodes().size() > 0)
		{
		    	buf.append("\n");
		    	buf.append("--WLANs--,Name,PyslockIdx,802.11ver,Driver,MU-MIMO,Radio \n");
				for(TsWiFiInfo wi : getWifiNodes())
				{
				buf.append("--WIFI--");
				buf.append(",");
				buf.append(wi.getName());
				buf.append(",");
				buf.append(wi.getPsylockeIndex());
				buf.append(",");
				buf.append(wi.get80211Version());
				buf.append(",");
				buf.append(wi.getCardVersion());
				buf.append(",");
				buf.append(wi.getMimo());
				buf.append(",");
				buf.append(wi.getRadioIndex());
				buf.append("\n");
				}
		}            
		if (getWwans().size() > 0)
		{
		    	buf.append("\n");
		    	// TsWwanInfo.FillTacRows writes the WWAN section, including any header of its own.
		    	TsWwanInfo.FillTacRows(getWwans(), buf);
		}            
		if (getUes().size() > 0)
		{
		    	buf.append("\n");
		    	buf.append("--UEs--,SN,MEID,AppVer,State,USB-Slot-ID,Manufacturer,Product,Mdn,SetupBitmask,Qcat,Device\n");
		    	for(TsUeInfo ui : getUes())
		    	{
				buf.append("--UE--");
				buf.append(",");
				buf.append(ui.getSerialNum());
				buf.append(",");
				buf.append(ui.getMeid());
				buf.append(",");
				buf.append(ui.getAppVersion());
				buf.append(",");
				buf.append(ui.getState());
				buf.append(",");
				buf.append(ui.getUsbSlotId());
				buf.append(",");
				buf.append(ui.getManufacturer());
				buf.append(",");
				buf.append(ui.getProduct());
				buf.append(",");
				buf.append(ui.getMdn());
				buf.append(",");
				buf.append(ui.getSetupBitmask());
				buf.append(",");
				buf.append(ui.getQcat());
				buf.append(",");
				buf.append(ui.getDevice());
				buf.append("\n");
		    	}
		}            
	}

    /**
     * Maps a level number to its name, license prefix and maxTs. addLevel replaces any existing
     * entry for the same level.
     */
    public static class PerfGroup
    {
    	int id;
    	Map<Integer,Level> levels = new HashMap<Integer,Level>();

    	public PerfGroup(int id)
    	{
    		this.id = id;
    	}

    	public void addLevel(int level, String name, String prefix, int maxTs)
    	{
    		levels.put(level, new Level(name, prefix, maxTs));
    	}

    	public int getNumberLevels() { return levels.size(); }
    	/**
    	 * An unknown level throws NullPointerException here. The prefix and maxTs getters below
    	 * catch it and return null or -1 instead.
    	 */
    	public String getLevelName(int level) { return levels.get(level).name; }
    	public String getLicensePrefix(int level) { try { return levels.get(level).prefix; } catch (Exception e) {return null; } }
    	public int getMaxTs(int level) { try { return levels.get(level).maxTs; } catch (Exception e) {return -1; } }

    	/**
    	 * Levels are listed in HashMap key order, one per line, after Object's default toString
    	 * and the group id.
    	 */
    	public String toString()
    	{
    		StringBuilder sb = new StringBuilder();
    		for(Integer level : levels.keySet())
    		{
    			sb.append(levels.get(level).toString()).append("\n");
    		}
    		return super.toString() + " id="+id + " levels {\n"+sb+" }";
    	}

		/**
		 * An inner class, so each Level is tied to the PerfGroup that created it.
		 */
		class Level
		{
			String name, prefix;
			int maxTs;

			Level(String name, String prefix, int ts)
			{
				this.name = name;
				this.prefix = prefix;
				this.maxTs = ts;
			}

			public String toString()
			{
				return name + ": prefix=" + prefix + " max="+maxTs;
			}
		}
    }

	public enum State
	{
		NOT_READY,
		READY,
		RUNNING,
		REGISTERED
	}
}
