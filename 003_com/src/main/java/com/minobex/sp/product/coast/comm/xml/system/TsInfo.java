/*
 * Holds the reported and configured state of one TS node: addresses, license and core settings,
 * software versions, per-process performance types, and lists of Ethernet, Wi-Fi, WWAN and UE
 * entries. Setters for the Ethernet, Wi-Fi and WWAN lists also rebuild name-keyed lookup maps and
 * flattened lists of the same entries, while the UE and network-profile lists are refilled in
 * place. The same fields are exposed three ways: plain getters and setters, a Tcl configuration
 * interface (getAllAttributes, getAttribute, getChildHandle, setAttribute) where the interface and
 * UE lists appear as indexed children, and a CSV dump in fillTacRows. Status messages go into a
 * bounded queue with a read-and-clear change flag, and capture status is pushed onto the interface
 * entries when a capture transfer finishes.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.ConfigAttribute;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclConfigNode;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Implements TsCaptureFileInfo.TransferCompleteInterface so a finished capture transfer can call
 * transferComplete on this node; each constructor passes "TsInfo" to the TclConfigNode
 * constructor.
 */
public class TsInfo extends TclConfigNode implements TsCaptureFileInfo.TransferCompleteInterface
{
	private String              name;
	private int                 id;
	private String              ip;
	private String              status;
  /**
   * Empty by default and after the default constructor, but setFingerprint still stores a null
   * argument after printing a stack trace, so readers cannot assume non-null.
   */
  private String fingerprint = "";
  private boolean ipDiscoveryEnabled;
  private int saveLevel;
  private int privateUserGroup;
  private List<TsPhyInfo> nodeIps;
  /**
   * Flattened values of capturedEthMap, refilled by setNodeIps; its order follows HashMap
   * iteration rather than the order of nodeIps, and entries whose physical name repeats appear
   * once, as the later one in nodeIps.
   */
  private final List<TsPhyInfo> capturedEths = new ArrayList<>();
  /** Physical Name to TsPhyInfo */
  private final HashMap<String,TsPhyInfo> capturedEthMap = new HashMap<>();
  /**
   * Replaced wholesale by setWifiNodes and shared by reference with the source in copyFrom;
   * capturedWlans and capturedWlanMap are derived from it only when setWifiNodes runs.
   */
  private List<TsWiFiInfo> wifiNodes;
  private final List<TsWiFiInfo> capturedWlans = new ArrayList<>();
  private final HashMap<String,TsWiFiInfo> capturedWlanMap = new HashMap<>();
  /**
   * Same handling as wifiNodes: replaced by setWwans, which is also the only place capturedWwans
   * and capturedWwanMap are rebuilt.
   */
  private List<TsWwanInfo> wwans;
  private final List<TsWwanInfo> capturedWwans = new ArrayList<>();
  private final HashMap<String,TsWwanInfo> capturedWwanMap = new HashMap<>();
  /**
   * Unlike the interface lists, setUes and updateUes change this list object in place rather than
   * replacing it, so any holder of the reference from getUes, or another instance that shares it
   * through copyFrom, sees the change.
   */
  private List<TsUeInfo>      ues;
  private final List<TsNetworkProfileInfo> networkProfiles = new ArrayList<>();
	private String              version;
	private List<String>        files;
	private String              ethDriver = "";
	private String              os = "Unknown";
	private String              platform = "Unknown";
    /**
     * Per-process performance type codes, slot n for process n; null means the slot is unset. Slot
     * 0 is set to MT_VER_LEGACY by every constructor, and index arguments outside 0..7 make the
     * indexed accessors throw ArrayIndexOutOfBoundsException.
     */
    private final String[]              mtVersions = new String[8];
	private int                 mtCores = 0;
	private int                 mtCurCores = 0;
	private String              architecture = "Unknown";
	private String              hostname = "";
	private int                 memory = 0;
    private float temperature = 0;
	/**
	 * -1 marks an unset value; getAllAttributes reports RemainingDisk only when the value is above
	 * -1.
	 */
	private float               remainingDisk = -1;
	/**
	 * Boxed so that null can mean not reported: getAllAttributes then leaves DebugMode out,
	 * getAttribute returns an empty string, and fillTacRows writes the text null.
	 */
	private Boolean             debugMode;
	/**
	 * getAllAttributes omits TraceLevel, and with it TraceMode, when this equals 31; the default
	 * of 4 is therefore reported.
	 */
	private int                 traceLevel = 4;
	private String              traceMode = "";
	private long snapshotMask = 0;
	private int                 ueInfoLevel = 1;
    private boolean qosEnabled;
    private boolean dspEnabled;
    private int extAppsCores;
    private String ipSecAccelerator = "None";
    private String licenseId;
    private int performanceGroup;
    private int maxGroupLevel;
    private String usingLicense;
    private int requestedLicense;
    private int forceNumProcesses;
    private String vpnPublicAddr = "";
    private boolean em2k;
    private boolean remoteTest;
    private String              reservedLicenseState = "";
    private List<NVPair>        metaData;
    /**
     * Holds at most the 15 most recent messages; addMessage drops the oldest before adding when
     * the queue is full.
     */
    private final ArrayBlockingQueue<String> messages = new ArrayBlockingQueue<String>(15);
    /**
     * Set by addMessage and cleared by the first messagesChanged call that sees it, so only one
     * caller learns about each batch of new messages.
     */
    private boolean messagesChanged;

    /**
     * Single capture status shared by all non-loopback Ethernet entries; transferComplete updates
     * it and then copies its capturing flag onto those entries.
     */
    private final TsPortCaptureStatusInfo kernelModeCaptureStatus = new TsPortCaptureStatusInfo("TS", TsPortCaptureStatusInfo.PortType.Eth);
    private String tsConfig = "";
    /**Remaining Memory in RAM. -1 means this hasn't been set.**/
    private int remainingMemory = -1;
    /**
     * Final and returned by getCpuInfo, so callers update this object directly; getAttribute
     * formats it for the CpuPcts attribute.
     */
    private final TsCpuInfo cpuInfo = new TsCpuInfo();
    private int crlVersion;
    private int sshPort = 22;
    private String proxyAddr = "";
    private boolean requestCtrlAccelerator = false; // Whether the user wants Control Plane Accelerator
    private int numControlCores = 1;                // Number of cores user requested
    private int maxControlCores = 1;                // Number of cores available
    private String upgradeProgress = "";
    private int controlCores = 1;
    private boolean anyTeamViewer = false;
    private String sshAddr = "";
    /**
     * Final like cpuInfo; getAttribute formats it for the BufferPcts attribute.
     */
    private final TsBufferInfo bufferInfo = new TsBufferInfo();
    private boolean tsDay = false;
    /**
     * -1 means unset and keeps ProcessMinutes out of getAllAttributes; the default constructor
     * sets 0 instead, so an instance built that way does report it.
     */
    private int tsMinutes = -1;
    private boolean advancedSecurity;
    private String spc = "";
    private boolean hasCaution;
    private String timeSyncType = "";
    private boolean mmDmf = false;
    private int dCores = 0;
    private int fbCores = 0;
    private String mgmtPort;


    // Configuration defaults

    public static int DEF_DA =      0x02;
    public static int DEF_PA =      0x02;
    public static int DEF_X  =      0x02;

    /**
     * Initial usingLicense value set by the full and default constructors, reported as
     * RunningLicense until setUsingLicense changes it.
     */
    public static final String DEFAULT_LICENSE = "No License";

    public static final String DEFAULT_VALUE  = "Unknown";

    public static final int    DEFAULT_MEMORY  = 0;

    public static final String YES = "Yes";
    public static final String NO  = "No";

    /**
     * Display names that the performance methods substitute for the codes below: 0 becomes Legacy,
     * 1_FB3 becomes Fireball and 1 becomes Max.
     */
    public static final String MT_LEGACY = "Legacy";
    public static final String MT_MAX = "Max";
    public static final String MT_FB = "Fireball";
    public static final String MT_UNKNOWN = "Unknown";
    public static final String DEFAULT_MT = MT_LEGACY;
    public static final String MT_VER_LEGACY = "0";
    public static final String MT_VER_MAX = "1";
    public static final String MT_VER_FB3 = "1_FB3";
    public static final String DEFAULT_MT_VER = MT_VER_LEGACY;

    /**
     * Values for ethDriver; canPortCapture and canCapture compare against the first two ignoring
     * case, and the empty value satisfies neither.
     */
    public static final String ETH_DRIVER_OS   = "OS";
    public static final String ETH_DRIVER_USER = "USER";
    public static final String ETH_DRIVER_NONE = "";

    /**
     * Known values for status; getNumTsProcesses reads a process count from any text after the
     * first slash, for example RUNNING/4.
     */
    public static final String STATUS_RUNNING           = "RUNNING";
    public static final String STATUS_READY             = "READY";
    public static final String STATUS_NOT_READY         = "NOT_READY";
    public static final String STATUS_NEEDS_UPGRADE     = "NEEDS_UPGRADE";
    public static final String STATUS_NOT_SUPPORTED     = "NOT_SUPPORTED";
    public static final String STATUS_NEEDS_LICENSE     = "NEEDS_LICENSE";
    public static final String STATUS_WAITING_TO_RUN    = "WAITING_TO_RUN";
    
    /**
     * Index 0 is OFF and index n, from 1 to 12, holds the text of n, so a slot number can be used
     * directly as an index into this array.
     */
    public static final String[] SLOTS = new String[] {"OFF", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };

    public static final int MAX_PROCESSES = 8;

    static
    {
        // Name comparator, created but not kept
        new Comparator<String[]>()
        {
            public final int compare( String[] aa , String[] bb )
            {
                return aa[0].compareTo( bb[0] );
            }
        };
    }

    public static final int TS_DAY_THRESHOLD_MINS = 60;

	/**
	 * Requires non-null ip, name, nips, files and atmList; the exception message names the first
	 * null one in that order. status and version are not checked. Fields not assigned here keep
	 * their declared defaults, for example tsMinutes stays -1 and debugMode stays null.
	 */
	public TsInfo(int id, String ip, String status, String name, int reqLic, int fop, int saveLevel, List<TsPhyInfo> nips, String version, ArrayList<String> files, ArrayList<String> atmList)
	{
        super("TsInfo");

		if ((ip == null) || (name == null) || (nips == null) || (files == null) || (atmList == null))
		{
			throw new NullPointerException((ip == null) ? "ip is null" : ((name==null) ? "name is null" : ((nips == null) ? "nips is null" : ((files == null) ? "files is null" : (atmList == null)  ? "atms is null" : "bug"))));
		}

		this.id           = id;
		this.ip           = ip;
		this.status       = status;
		this.name         = name;
		// nips is stored as given and capturedEthMap is not built from it here, so getCapturedEth
		// returns null for every id until setNodeIps runs.
		this.nodeIps      = nips;
        this.saveLevel    = saveLevel;
		this.version      = version;
		this.files        = files;
		this.ethDriver    = ETH_DRIVER_NONE;
        this.licenseId    = "";
        this.requestedLicense = reqLic;
        this.forceNumProcesses = fop;
        this.vpnPublicAddr = "";
        this.em2k = false;
        this.remoteTest = false;
        this.crlVersion = 0;
        this.reservedLicenseState = "";
        this.usingLicense = DEFAULT_LICENSE;
        this.performanceGroup = 0;
        this.maxGroupLevel = 1;
        this.ipDiscoveryEnabled = false;
        // Slot 0 needs a value because both performance methods call replace on slot 0 when the
        // slots do not differ.
        this.mtVersions[0] = MT_VER_LEGACY;
        this.metaData     = new ArrayList<>();
        this.wifiNodes    = new ArrayList<>();
        this.wwans        = new ArrayList<>();
        this.ues          = new ArrayList<>();
    }

	/**
	 * Shortcut that supplies an empty version and new empty file and ATM lists.
	 */
	public TsInfo(int id, String address, String status, String name, int reqLic, int fop, int saveLevel, List<TsPhyInfo> nips)
	{
        this(id, address, status, name, reqLic, fop, saveLevel, nips, "", new ArrayList<>(), new ArrayList<>());
    }

	/**
	 * Takes name before ip, unlike the main constructor, and passes state as the status; the
	 * Ethernet list is a new empty Vector and saveLevel is 0.
	 */
	public TsInfo(int id, String name, String ip, int reqLic, int fop, String state)
	{
		this(id, ip, state, name, reqLic, fop, 0, new Vector<>(), "", new ArrayList<>(), new ArrayList<>());
	}

	// Default Constructor
	public TsInfo()
	{
        // Sets names, addresses, status and version to empty text and each list to a new empty
        // list, so those getters return non-null values; tsMinutes is set to 0 here rather than
        // left at -1.
        super("TsInfo");
		this.name         = "";
		this.id           = 0;
		this.ip           = "";
        this.sshPort = 22;
		this.status       = "";
        this.saveLevel = 0;
        this.fingerprint = "";
        this.ipDiscoveryEnabled = false;
        this.privateUserGroup = 0;
        this.nodeIps      = new Vector<>();
        this.wifiNodes    = new ArrayList<>();
        this.wwans        = new ArrayList<>();
        this.ues          = new ArrayList<>();
		this.version      = "";
		this.files        = new ArrayList<>();
		this.ethDriver    = ETH_DRIVER_NONE;
		this.licenseId    = "";
		this.requestedLicense = 0;
		this.forceNumProcesses = 0;
        this.vpnPublicAddr = "";
        this.em2k = false;
        this.remoteTest = false;
        this.crlVersion = 0;
        this.reservedLicenseState = "";
        this.usingLicense = DEFAULT_LICENSE;
        this.performanceGroup = 0;
        this.maxGroupLevel = 1;
        this.ipDiscoveryEnabled = false;
        this.metaData     = new ArrayList<>();
        this.mtVersions[0] = MT_VER_LEGACY;
        this.proxyAddr = "";
        this.requestCtrlAccelerator = false;
        this.numControlCores = 1;
        this.maxControlCores = 1;
        this.upgradeProgress = "";
        this.controlCores = 1;
        this.tsDay = false;
        this.tsMinutes = 0;
        this.advancedSecurity = false;
        this.spc = "";
        this.anyTeamViewer = false;
        this.hasCaution = false;
        this.timeSyncType = "";
        this.sshAddr = "";
    }

	// Copy Constructor
	public TsInfo(TsInfo tsInfo)
	{
        super("TsInfo");
        // metaData must exist before copyFrom because copyFrom clears and refills it rather than
        // assigning it.
        this.metaData = new ArrayList<>();
        this.mtVersions[0] = MT_VER_LEGACY;
		copyFrom(tsInfo);
	}

	// Copy from existing TsInfo
	public final void copyFrom(TsInfo tsInfo)
	{
		// Copies scalar fields and shares the nodeIps, files, wifiNodes, wwans and ues list
		// objects with the source, so in-place changes such as setUes or updateUes on either
		// object show in both. os, platform, memory, per-process versions, core counts, trace
		// settings and the captured lookup maps are not copied and keep this object's current
		// values.
		id                 = tsInfo.id;
		ip                 = tsInfo.ip;
        sshPort = tsInfo.sshPort;
		status             = tsInfo.status;
        privateUserGroup = tsInfo.privateUserGroup;
		name               = tsInfo.name;
        nodeIps            = tsInfo.nodeIps;
        saveLevel          = tsInfo.saveLevel;
        fingerprint        = tsInfo.fingerprint;
        ipDiscoveryEnabled = tsInfo.ipDiscoveryEnabled;
        version            = tsInfo.version;
		files              = tsInfo.files;
		ethDriver          = tsInfo.ethDriver;
		licenseId          = tsInfo.licenseId;
        requestedLicense   = tsInfo.requestedLicense;
        forceNumProcesses  = tsInfo.forceNumProcesses;
        vpnPublicAddr      = tsInfo.vpnPublicAddr;
        em2k               = tsInfo.em2k;
        remoteTest         = tsInfo.remoteTest;
        crlVersion         = tsInfo.crlVersion;
        reservedLicenseState = tsInfo.reservedLicenseState;
        usingLicense       = tsInfo.usingLicense;
        performanceGroup   = tsInfo.performanceGroup;
        maxGroupLevel      = tsInfo.maxGroupLevel;
        ueInfoLevel        = tsInfo.ueInfoLevel;
		// metaData gets its own list with the source's elements, so later setMetaData or list
		// changes on the source do not reach this object.
		this.metaData.clear();
		this.metaData.addAll(tsInfo.metaData);
        wifiNodes          = tsInfo.wifiNodes;
        wwans              = tsInfo.wwans;
        ues                = tsInfo.ues;
        proxyAddr          = tsInfo.proxyAddr;
        requestCtrlAccelerator = tsInfo.requestCtrlAccelerator;
        numControlCores    = tsInfo.numControlCores;
        maxControlCores    = tsInfo.maxControlCores;
        upgradeProgress    = tsInfo.upgradeProgress;
        controlCores       = tsInfo.controlCores;
        tsDay              = tsInfo.tsDay;
        tsMinutes          = tsInfo.tsMinutes;
        advancedSecurity   = tsInfo.advancedSecurity;
        spc                = tsInfo.spc;
        hasCaution         = tsInfo.hasCaution;
        anyTeamViewer      = tsInfo.anyTeamViewer;
        timeSyncType       = tsInfo.timeSyncType;
        networkProfiles.clear();
        // getNetworkProfiles returns the source's list itself; addAll copies its current elements
        // into this object's own list.
        networkProfiles.addAll(tsInfo.getNetworkProfiles());
        sshAddr = tsInfo.sshAddr;
	}

    public final boolean isSimulator ()
    {
        if (ip.startsWith("127.0.0") && name.startsWith("simtester"))
            return true;
        return false;
    }
	// GETs and SETs

    /**
     * Returns the 'management' ip address.
     * @return String = IP address
     */
    public final String getIp()
	{
		return ip;
	}

    /**
     * Sets the 'management' ip address.
     * @param ip_ String = IP address
     */
	public final void setIp(String ip_)
	{
		// The check comes before the assignment, so a null argument leaves the old ip in place.
		if (ip_ == null) {
			throw new NullPointerException("ip is null");
		}
		ip = ip_;
	}

    /**
     * Use this for SSH - the SSH address if set, else the proxy address, else the management ip.
     * @return ip
     */
    public final String getSshIp()
    {
        // Picks the first non-empty of sshAddr, proxyAddr and ip; with sshAddr empty and proxyAddr
        // set, proxyAddr is returned. sshAddr and proxyAddr must be non-null since length is
        // called on them.
        if (sshAddr.length() > 0) {
            return sshAddr;
        } else if (proxyAddr.length() > 0) {
            return proxyAddr;
        } else {
            return ip;
        }
    }

    public final int getSshPort() {
        return sshPort;
    }
    
    /**
     * No range check here, unlike setAttribute for SshPort, which accepts only 1 to 65535.
     */
    public final void setSshPort (int port) {
        sshPort = port;
    }
    
    public final String getSshAddr ()
    {
        return sshAddr;
    }
    public final void setSshAddr (String addr)
    {
        sshAddr = addr;
    }

	public final int getId()
	{
		return id;
	}

	public final void setId(int id_)
	{
		id = id_;
	}

    public final int getSaveLevel()
    {
        return saveLevel;
    }
    public final void setSaveLevel (int l) {
        this.saveLevel = l;
    }

    public final String getFingerprint()
    {
        return fingerprint;
    }
    public final void setFingerprint(String f) {
        // A null argument prints the current stack trace to standard error and is still stored.
        if (f == null) {
            Thread.dumpStack();
        }
        fingerprint = f;
    }

	public final List<TsPhyInfo> getNodeIps()
	{
		return nodeIps;
	}

	public final void setNodeIps(List<TsPhyInfo> nips)
	{
		// Replaces the Ethernet list and rebuilds capturedEthMap keyed by each entry's physical
		// name, then refills capturedEths from the map values.
		if (nips == null) {
			throw new NullPointerException("nips is null");
		}
		nodeIps = nips;

        // Clearing both first keeps entries from the previous list out; when two entries in nips
        // share a physical name, the later one replaces the earlier one in the map.
        capturedEths.clear();
        capturedEthMap.clear();
        for (TsPhyInfo phy : nodeIps) {
            capturedEthMap.put(phy.getPhysicalName(), phy);
        }
        capturedEths.addAll(capturedEthMap.values());
	}
	
	public final List<TsPhyInfo> getCapturedEths () {
	    return capturedEths;
    }
    public final TsPhyInfo getCapturedEth (String id) {
        // Looks up the map with the key TsPhyInfo.GetPhysicalName gives for id, returning null
        // when no entry from the last setNodeIps call matches.
        return capturedEthMap.get(TsPhyInfo.GetPhysicalName(id));
    }
    
    public final List<TsWiFiInfo> getWifiNodes() {
		return wifiNodes;
	}

	public final void setWifiNodes(List<TsWiFiInfo> wifi) {
		// Same rebuild as setNodeIps, keyed by getName instead of a physical name; later
		// duplicates replace earlier ones in capturedWlanMap.
		if (wifi == null) {
			throw new NullPointerException("wifi_value is null");
		}
		wifiNodes = wifi;

        capturedWlans.clear();
        capturedWlanMap.clear();
        for (TsWiFiInfo node : wifiNodes) {
            capturedWlanMap.put(node.getName(), node);
        }
        capturedWlans.addAll(capturedWlanMap.values());
	}

    public final List<TsWiFiInfo> getCapturedWlans () {
        return capturedWlans;
    }
    public final TsWiFiInfo getCapturedWlan (String name) {
        // Returns null when no entry of that name was in the list given to the last setWifiNodes
        // call, including when setWifiNodes was never called.
        return capturedWlanMap.get(name);
    }


    public final List<TsWwanInfo> getWwans() {
        return wwans;
    }

    public final void setWwans(List<TsWwanInfo> wwansvalue) {
        // Same rebuild as setWifiNodes for WWAN entries, keyed by getName.
        if (wwansvalue == null) {
            throw new NullPointerException("wwans_value is null");
        }
        wwans = wwansvalue;

        capturedWwans.clear();
        capturedWwanMap.clear();
        for (TsWwanInfo node : wwans) {
            capturedWwanMap.put(node.getName(), node);
        }
        capturedWwans.addAll(capturedWwanMap.values());
    }

    public final List<TsWwanInfo> getCapturedWwans () {
        return capturedWwans;
    }
    public final TsWwanInfo getCapturedWwan (String name) {
        return capturedWwanMap.get(name);
    }


    public final List<TsUeInfo> getUes() {
        return ues;
    }

	public final void setUes(List<TsUeInfo> uesvalue) {
		// The elements are copied into the existing ues list instead of storing uesvalue, so later
		// changes to the caller's list do not affect this object.
		if (uesvalue == null) {
			throw new NullPointerException("ues_value is null");
		}
		this.ues.clear();
		this.ues.addAll(uesvalue);
	}

    /**
     * Add and/or remove UEs to the existing list.
     * @param add the UEs to add
     * @param remove the UEs to remove
     */
    public final void updateUes(List<TsUeInfo> add, List<TsUeInfo> remove) {

        // first remove the ues
        if (remove != null && remove.size() > 0) {
            // Removals run before additions, so a UE present in both lists ends up as the added
            // object. Each entry in remove drops at most the first UE with the same non-empty
            // serial number; UEs whose serial number is empty are never removed this way.
            for (TsUeInfo ue: remove) {
                //Remove by serial number
                for (int ii = 0; ii < ues.size(); ++ii) {
                    String serNum = ues.get(ii).getSerialNum();
                    if (serNum.length() > 0 && serNum.equals(ue.getSerialNum())) {
                        ues.remove(ii);
                        // The break matters because ues.remove(ii) shifts later elements down one
                        // index; it also limits each remove entry to one match.
                        break;
                    }
                }
            }
        }

        // second add the ues
        if (add != null && add.size() > 0) {
            // Added UEs are appended with no check for serial numbers already present, so the list
            // can hold two UEs with the same serial number.
            ues.addAll(add);
        }
    }

    public final List<TsNetworkProfileInfo> getNetworkProfiles() {
        return networkProfiles;
    }

    public final void setNetworkProfiles(List<TsNetworkProfileInfo> profilesValue) {
        // Copies into the final networkProfiles list, which getNetworkProfiles hands out by
        // reference.
        if (profilesValue == null) {
            throw new NullPointerException("profiles is null");
        }
        networkProfiles.clear();
        networkProfiles.addAll(profilesValue);
    }

    public final String getName()
	{
		return name;
	}

	public final void setName(String name_)
	{
		if (name_ == null) {
			throw new NullPointerException("name is null");
		}
		name = name_;
	}

	public final void setStatus(String status_)
	{
		if (status_ == null) {
			throw new NullPointerException("status is null");
		}
		status = status_;
	}

	public final String getStatus()
	{
		return status;
	}

    public final int getNumTsProcesses() {
        String[] fields;

        // Reads the number after the first slash in status, dropping one trailing r. For
        // RUNNING/4r the parts are RUNNING and 4r, the r is removed and 4 is returned; READY, an
        // empty status and RUNNING/ all give the default 1.
        int toRet = 1;//if null or blank for status length
        // The split limit of 2 keeps later slashes in the second part, so A/2/3 yields 2/3, which
        // does not parse and gives 1.
        if ((status != null) && (status.length() > 0) && (fields = status.split("/", 2)) != null && (fields.length > 1)) {
            String e = fields[1];
            if ((e != null) && (e.length() > 0)) {
                if (e.endsWith("r")) {
                    e = e.substring(0, e.length() - 1);
                }
                // A parse failure such as RUNNING/x leaves toRet at 1 rather than throwing.
                try {
                    toRet = Integer.parseInt(e);
                } catch (Exception ex) {
                    // no-op
                }
            }
        }
        return toRet;
    }

	public final void setVersion(String sw_version)
	{
		if (sw_version == null) {
			throw new NullPointerException("version is null");
		}
		version = sw_version;
	}

	public final String getVersion()
	{
		return version;
	}

    public final int getVersionInt () {
        // Encodes the first two dot-separated numbers as major * 100 + minor, so 4.12.3 gives 412.
        // A version with fewer than two dots such as 4.5, an empty or null one, or one whose first
        // two parts do not parse as short values, such as .5.1 or 40000.1.0, gives -1.
        if ((version == null) || (version.length() == 0) || (!version.matches("[0-9]*[.][0-9]*[.].*"))) {
            return -1;
        }

        try {
            String []toks = version.split("[.]");
            if (toks.length < 2) {
                return -1;
            }
            return (100 * Short.parseShort(toks[0]) + Short.parseShort(toks[1]));
        } catch (Exception e) {
            return -1;
        }
    }

	public final String getOS()
	{
		return os;
	}

	public final void setOS(String os)
	{
		this.os = os;
	}
	
	public final void setArchitecture(String architecture)
	{
		this.architecture = architecture;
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

	public final void setHostname(String hostname)
	{
		this.hostname = hostname;
	}

	public final String getHostname()
	{
		return hostname;
	}

	public final void setTemperature(float temperature)
	{
		this.temperature = temperature;
	}

	public final float getTemperature()
	{
		return temperature;
	}
	
	public final void setMemory(int memory)
	{
		this.memory = memory;
	}
	
	public final int getMemory()
	{
		return memory;
	}
	
	public final void setRemainingMemory(int remainingMemory)
	{
		this.remainingMemory = remainingMemory;
	}
	
	public final int getRemainingMemory()
	{
		return remainingMemory;
	}
	
	public final void setRemainingDisk(float remainingDisk_)
	{
		this.remainingDisk = remainingDisk_;
	}
	
	public final float getRemainingDisk()
	{
		return remainingDisk;
	}

	public final void setDebugMode(Boolean debugMode)
	{
		this.debugMode = debugMode;
	}

	public final Boolean getDebugMode()
	{
		return debugMode;
	}

	public final void setQosEnabled(boolean enabled) {
    	qosEnabled = enabled;
    }

	public final boolean qosEnabled() {
        return qosEnabled;
    }

    public final void setDspEnabled(boolean enabled)
    {
        this.dspEnabled = enabled;
    }

    public final boolean dspEnabled() {
        return dspEnabled;
    }

	public final void setExtAppsCores(int cores)
	{
		this.extAppsCores = cores;
	}

	public final int getExtAppsCores()
	{
		return extAppsCores;
	}

    public final void setIpSecAccelerator(String ipSecAccelerator) {
        this.ipSecAccelerator = ipSecAccelerator;
    }

    public final String getIpSecAccelerator() {
        return this.ipSecAccelerator;
    }

	public final void setTraceLevel(int traceLevel)
	{
		this.traceLevel = traceLevel;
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

	public final void setSnapshotMask(long snapshotMask)
	{
		this.snapshotMask = snapshotMask;
	}

	public final long getSnapshotMask()
	{
		return snapshotMask;
	}

	public final int getUeInfoLevel()
	{
		return ueInfoLevel;
	}

	public final void setUeInfoLevel(int ueInfoLevel)
	{
		this.ueInfoLevel = ueInfoLevel;
	}

    public final void setMtVersion(String sw_version) {
        // Sets slot 0 only; other processes need the indexed form.
        mtVersions[0] = sw_version;
    }

    public final void setMtVersion(int core, String sw_version) {
        // core must be in 0..7; a null value clears the slot, which getMtVersionList and the loops
        // of the performance methods then skip.
        mtVersions[core] = sw_version;
    }

    public final String getMtVersion() {
        return mtVersions[0];
    }
    public final String getMtVersion(int core) {
        return mtVersions[core];
    }
    public final String getMtVersionList () {
        // Lists each non-null slot as p, the index, = and the raw code, joined by commas; slot 0
        // set to 0 and slot 2 set to 1 give p0=0,p2=1.
        final StringBuilder s = new StringBuilder();
        for (int ii = 0; ii < mtVersions.length; ++ii) {
            if (mtVersions[ii] != null) {
                if (s.length() > 0) {
                    s.append(",");
                }
                s.append("p" + ii + "=" + mtVersions[ii]);
            }
        }
        return s.toString();
    }
                
	public final void setMtCores(int mtCores_)
	{
		this.mtCores = mtCores_;
	}

	public final int getMtCores()
	{
		return mtCores;
	}
    public final void setMtCurCores(int mtCurCores_)
	{
		this.mtCurCores = mtCurCores_;
	}

	public final int getMtCurCores()
	{
		return mtCurCores;
	}
	
    public final void setPrivateUserGroup (int i) {
        this.privateUserGroup = i;
    }
    public final int getPrivateUserGroup () {
        return this.privateUserGroup;
    }


    public final void setDCores(int dCores)
    {
        this.dCores = dCores;
    }

    public final int getDCores()
    {
        return dCores;
    }
    public final void setFbCores(int fbCores)
    {
        this.fbCores = fbCores;
    }

    public final int getFbCores()
    {
        return fbCores;
    }
    
    public final void setMmDmf(boolean mmDmf)
    {
        this.mmDmf = mmDmf;
    }

    public final boolean supportsMmDmf()
    {
        return mmDmf;
    }
    
    public final void setMgmtPort(String mgmtPort)
    {
        this.mgmtPort = mgmtPort;
    }

    public final String getMgmtPort()
    {
        return mgmtPort;
    }

	public final String getDataGenPerformance()
	{
	    // Builds p, the index, - and the display name for each non-null slot, joined by slashes.
	    // When any set slot differs from slot 0 that joined text is returned, since prt0 then ends
	    // at 0 from the later slot; otherwise only slot 0's name is returned. Slot 0 = 0 and slot
	    // 1 = 1_FB3 give p0-Legacy/p1-Fireball, while slots 0 and 3 both 1 give Max.
	    final StringBuilder s = new StringBuilder();
	    int prt0 = 1;
	    String singleType = mtVersions[0];
	    for (int ii = 0; ii < mtVersions.length; ++ii) {
	       if (mtVersions[ii] != null) {
	           if (!mtVersions[ii].equals(singleType)) {
	               singleType = "!";
	           }
	           // prt0 ends as 1 only when the last non-null slot is slot 0.
	           prt0 = (ii == 0) ? 1 : 0;
                   if (s.length() > 0) {
                       s.append("/");
                   }
                   s.append("p" + ii + "-");
                   // Replacements run in the order 0, 1_FB3, 1, so 1_FB3 becomes Fireball before
                   // the plain 1 replacement could change part of it; each replacement works on
                   // substrings of the code.
                   s.append(mtVersions[ii].replace(MT_VER_LEGACY, MT_LEGACY).replace(MT_VER_FB3, MT_FB).replace(MT_VER_MAX, MT_MAX));
               }
	    }
	    final String toRet = s.toString();
	    if (singleType.equals("!") && ((prt0 == 0) || (toRet.contains(",")))) {
	        return toRet;
	    } else {
	        // only the zero index, or one single performance group for all procs
	        return mtVersions[0].replace(MT_VER_LEGACY, MT_LEGACY).replace(MT_VER_FB3, MT_FB).replace(MT_VER_MAX, MT_MAX);
	    }
	}

	/**Same as above except the processes are listed comma separated as p#=type.**/
	public final String getAllDataGenPerformance()
	{
	    // Same selection rule as getDataGenPerformance, but entries are joined as p, the index, =
	    // and the name with commas; this is the form getAllAttributes and getAttribute report as
	    // DataGenPerformance. Slot 0 = 0 and slot 1 = 1 give p0=Legacy,p1=Max.
	    final StringBuilder s = new StringBuilder();
            int prt0 = 1;
            String singleType = mtVersions[0];
            for (int ii = 0; ii < mtVersions.length; ++ii) {
               if (mtVersions[ii] != null) {
                   if (!mtVersions[ii].equals(singleType)) {
                       singleType = "!";
                   }
                   prt0 = (ii == 0) ? 1 : 0;
                   if (s.length() > 0) {
                       s.append(",");
                   }
                   s.append("p" + ii + "=");
                   s.append(mtVersions[ii].replace(MT_VER_LEGACY, MT_LEGACY).replace(MT_VER_FB3, MT_FB).replace(MT_VER_MAX, MT_MAX));
               }
            }
            final String toRet = s.toString();
            // With comma joining, contains(",") holds whenever two or more slots are set, but the
            // singleType test still decides: equal values in every set slot return slot 0's name
            // alone.
            if (singleType.equals("!") && ((prt0 == 0) || (toRet.contains(",")))) {
                return toRet;
            } else {
                // only the zero index, or one single performance group for all procs
                return mtVersions[0].replace(MT_VER_LEGACY, MT_LEGACY).replace(MT_VER_FB3, MT_FB).replace(MT_VER_MAX, MT_MAX);
            }
	 
	}

	public final List<NVPair> getMetaData()
	{
		return metaData;
	}

	public final void setMetaData(List<NVPair> meta_data)
	{
		// Stores the given list object itself, so the caller's later changes to it show here.
		if (meta_data == null) {
			throw new NullPointerException("meta_data is null");
		}
		metaData = meta_data;
	}

    public final ArrayBlockingQueue<String> getMessages()
    {
    	return messages;
    }

    public final boolean messagesChanged()
    {
    	// Read-and-clear: returns true once after one or more addMessage calls, then false until
    	// the next addMessage.
    	if (messagesChanged)
    	{
    		messagesChanged = false;
    		return true;
    	}
    	return false;
    }

    public synchronized final void addMessage(String message)
	{
    	// synchronized so the capacity check, poll and offer happen as one step among addMessage
    	// callers; with 15 messages already queued the oldest is removed so offer has room.
    	messagesChanged = true;
    	
        // Remove the oldest message if we are full 
        if (messages.remainingCapacity() == 0)
        {
            messages.poll();
        }
        
        // Strings.ShortenTo with 512 bounds the length of each stored message.
        message = Strings.ShortenTo(message, 512);
        
        // Queue the message
        messages.offer(message);
	}

    public final int getTelnetPort() {
        // Fixed at 23; unlike sshPort it has no setter.
        return 23;
    }

    public static final int GetPortForProcess(int process) {
        // The port is the process index plus 8890, so process 3 uses 8893; GetProcessIndexForPort
        // reverses it, giving 8893 - 8890 = 3.
        return process + 8890;
    }
    public static final int GetProcessIndexForPort(int port) {
        return port - 8890;
    }

    public final void setFiles(List<String> files) {
        if (files == null) {
            throw new NullPointerException("files is null");
        }
        this.files = files;
    }

    public final List<String> getFiles() {
        return files;
    }

    public final boolean isIpDiscoveryEnabled() {
        return ipDiscoveryEnabled;
    }

    public final void setIpDiscovery(boolean ipDiscoveryEnabled) {
        this.ipDiscoveryEnabled = ipDiscoveryEnabled;
    }

    public final String getLicenseId()
    {
        return licenseId;
    }

    public final void setLicenseId(String licenseId) {
    	this.licenseId = licenseId;
    }

    public final int getPerformanceGroup()
    {
        return this.performanceGroup;
    }

    public final void setPerformanceGroup(int performanceGroup) {
    	this.performanceGroup = performanceGroup;
    }

    public final int getMaxGroupLevel()
    {
        return maxGroupLevel;
    }

    public final void setMaxGroupLevel(int maxGroupLevel) {
    	this.maxGroupLevel = maxGroupLevel;
    }

    public final int getRequestedLicense()
    {
        return requestedLicense;
    }

    public final void setRequestedLicense(int requestedLicense)
    {
        this.requestedLicense = requestedLicense;
    }

	public final int getForceNumProcesses() {
		return forceNumProcesses;
	}

	public final void setForceNumProcesses(int fop) {
		forceNumProcesses = fop;
	}

	public final String getUsingLicense()
    {
        return usingLicense;
    }

    public final void setUsingLicense(String usingLicense) {
    	this.usingLicense = usingLicense;
    }

    public final void setEthDriver(String value) {
    	ethDriver = value;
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
		
    /**
     * Gets the public ip address used for connecting via VPN
     * @return the ip address or blank for those not supporting VPN-to-TAS
     */
    public final String getVpnPublicAddr()
    {
        return this.vpnPublicAddr;
    }
    public final void setVpnPublicAddr (String s) {
        this.vpnPublicAddr = s;
    }

    public final boolean isEm2k() {
        return em2k;
    }

    public final void setEm2k(boolean em2k) {
        this.em2k = em2k;
    }

    public final boolean supportsRemoteTest()
    {
        return remoteTest;
    }

    public final void setRemoteTest(boolean remoteTest) {
    	this.remoteTest = remoteTest;
    }

    public final int getCrlVersion()
    {
        return crlVersion;
    }

    public final void setSupportedCrlVersion(int control) {
        this.crlVersion = control;
    }

    public final String getProxyAddr() {
        return proxyAddr;
    }
    public final void setProxyAddr(String s) {
        this.proxyAddr = s;
    }
    
    public final boolean requestCtrlAccelerator() {
        return requestCtrlAccelerator;
    }
    public final void setRequestCtrlAccelerator(boolean b) {
        this.requestCtrlAccelerator = b;
    }
    
    public final int getNumControlCores() {
        return numControlCores;
    }
    public final void setNumControlCores(int x) {
        this.numControlCores = x;
    }
    
    public final int getMaxControlCores() {
        return maxControlCores;
    }
    public final void setMaxControlCores(int x) {
        this.maxControlCores = x;
    }
    
    public final int getControlCores() {
        return controlCores;
    }
    public final void setControlCores(int x) {
        this.controlCores = x;
    }
    
    public final boolean isTsDay() {
        return tsDay;
    }
    public final void setTsDay(boolean x) {
        this.tsDay = x;
    }

    public final int getTsMinutes() {
        return tsMinutes;
    }
    public final void setTsMinutes(int x) {
        this.tsMinutes = x;
    }

    public final boolean hasAdvancedSecurity() {
        return advancedSecurity;
    }
    public final void setAdvancedSecurity(boolean advancedSecurity) {
        this.advancedSecurity = advancedSecurity;
    }

    public final String getSpc() {
        return spc;
    }
    public final void setHasCaution (boolean s) {
        this.hasCaution = s;
    }
    public final boolean hasCaution () {
        return hasCaution;
    }
    public final boolean isAnyTeamViewer () {
        return this.anyTeamViewer;
    }
    public final void setAnyTeamViewer(boolean s) {
        this.anyTeamViewer = s;
    }
    public final void setSpc(String spc) {
        this.spc = spc;
    }
    public final void setTimeSyncType(String s) {
        this.timeSyncType = s;
    }
    public final String getTimeSyncType() {
        return this.timeSyncType;
    }

    public final String getUpgradeProgress() {
        return this.upgradeProgress;
    }
    public final void setUpgradeProgress(String s) {
        this.upgradeProgress = s;
    }

	public final String getReservedLicenseState() {
		return reservedLicenseState;
	}

	public final void setReservedLicenseState(String msg) {
		this.reservedLicenseState = msg;
	}
	
	public final TsCpuInfo getCpuInfo() {
	    return cpuInfo;
	}
	
	public final TsBufferInfo getBufferInfo() {
	    return bufferInfo;
	}
	
	public final boolean canPortCapture()
	{
		// True only for ETH_DRIVER_USER compared ignoring case, so user also counts; canCapture
		// makes the same test against ETH_DRIVER_OS, so at most one of the two is true.
		return TsInfo.ETH_DRIVER_USER.equalsIgnoreCase(ethDriver);
	}

	public final boolean canCapture()
	{
		return TsInfo.ETH_DRIVER_OS.equalsIgnoreCase(ethDriver);
	}

	public final boolean supportsVlan()
	{
		// Defined as the port-capture test, so VLAN support follows the USER driver setting.
		return canPortCapture(); 
	}
	
    // Possible TS states
    public enum TsInfoState
    {
        NOT_READY,
        READY,
        RUNNING,
        REGISTERED
    }

    /**
     * Called through TransferCompleteInterface; the shared status is updated first so that
     * updateKernelModeCaptureStatus copies the new capturing flag.
     */
    @Override
    public void transferComplete() {
	    kernelModeCaptureStatus.transferComplete();
	    updateKernelModeCaptureStatus();
    }

    public TsPortCaptureStatusInfo getKernelModeCaptureStatus()
	{
		return kernelModeCaptureStatus;
	}

	public void updateKernelModeCaptureStatus ()
	{
		// Copies the one shared capturing flag to every Ethernet entry whose name does not start
		// with lo; those entries keep their own flag. Wi-Fi and WWAN entries are not touched here.
		for (TsPhyInfo eth : nodeIps)
		{
			if (!eth.getName().startsWith("lo"))   // Don't display capture status for internals
			{
				eth.setCapturing(kernelModeCaptureStatus.isCapturing());
			}
		}
	}

    public void updateCaptureStatus ()
    {
        // Unlike updateKernelModeCaptureStatus, each interface takes its flag from its own or its
        // mapped capture status object rather than the shared one.
        for (TsPhyInfo eth : nodeIps) {
            if (!eth.getName().startsWith("lo")) { // Don't display capture status for internals
                // The entry in capturedEthMap under the physical name is used. An interface that
                // is not in the map, such as one from a constructor or copyFrom, uses its own
                // capture status.
                TsPhyInfo captured = capturedEthMap.get(eth.getPhysicalName());
                if (captured == null) {
                    captured = eth;
                }
                eth.setCapturing(captured.getCaptureStatus().isCapturing());
            }
        }
        // Wi-Fi and WWAN entries copy from their own status, with no name filter and no map
        // lookup.
        for (TsWiFiInfo wlan : wifiNodes) {
            wlan.setCapturing(wlan.getCaptureStatus().isCapturing());
        }
        for (TsWwanInfo wwan : wwans) {
            wwan.setCapturing(wwan.getCaptureStatus().isCapturing());
        }
    }

    public static boolean validateName(String name)
	{
        // Accepts 1 to 64 characters of printable ASCII, 0x20 to 0x7E, with nothing at either end
        // that trim removes; name must be non-null. Lab TS 1 passes, while an empty name, a
        // 65-character name or one with a trailing space fails.
        final int nameLength = name.length();
        if (nameLength > 64 || nameLength <= 0)
        {
            return false;
        }

        // trim strips characters at or below a space from both ends, so a change in length means
        // the name starts or ends with whitespace or a control character.
        if (name.length() != name.trim().length())
        {
            return false;
        }
        // matches needs the whole string to fit, so a single tab or non-ASCII character inside the
        // name rejects it.
        return (name.matches("[\\x20-\\x7E]*"));
    }

    @Override
    public final String toString() {
        // Returns the name alone, with no id or address.
        return name;
    }

	@Override
	public TclObject getAllAttributes() throws TclException
	{
		// Builds one Tcl list of name-value pairs, then a nested children pair. Some keys appear
		// only in some states: DebugMode when set, DataFireballCores and DataRegularCores when
		// positive, HasCaution, TsDay and SupportsTcMixedModeDmfs when true, ProcessMinutes when
		// not negative, RemainingDisk above -1, Temperature above 0, the control-core keys when
		// TsLicenseInfo.SupportsControlPlaneAccelerator returns true, and SshAddress,
		// ProxiedRealAddr, TimeSyncProtocol and VpnPublicIpAddress when non-empty.
		final TclUtil tu = new TclUtil();
		tu.add("Architecture", architecture);
		tu.add("ForceNumProcesses", forceNumProcesses);
		if (debugMode != null) {
			tu.add("DebugMode", debugMode.booleanValue());
		}
		if (fbCores > 0)
		{
		    tu.add("DataFireballCores", fbCores);
		}
		tu.add("DataGenPerformance", getAllDataGenPerformance());
		if (dCores > 0)
		{
		    tu.add("DataRegularCores", dCores);
		}
		tu.add("EthDriver", ethDriver);
		tu.add("ForceNumProcesses", forceNumProcesses);
		if ( hasCaution )
		{
			tu.add("HasCaution", hasCaution);
		}
		tu.add("Hostname", hostname);
		tu.add("Id", id);
		tu.add("IpSecAccelerator", ipSecAccelerator);
		tu.add("LimitEthMtuTo2K", em2k);
		tu.add("ManagementIp", ip);
		tu.add("ManagementPort", mgmtPort);
		if (TsLicenseInfo.SupportsControlPlaneAccelerator())
		{
		    tu.add("MaxControlCores", maxControlCores);
		}
		tu.add("Memory", memory);
		tu.add("Name", name);
		if (TsLicenseInfo.SupportsControlPlaneAccelerator())
		{
		    tu.add("NumControlCores", controlCores);
		}
		tu.add("OS", os);
		tu.add("Platform", platform);
		tu.add("PrivateUserGroup", privateUserGroup);
		if (tsMinutes >= 0)
		{
		    tu.add("ProcessMinutes", tsMinutes);
		}
		if (proxyAddr.length() > 0)
		{
		    tu.add("ProxiedRealAddr", proxyAddr);
		}
		if (remainingDisk > -1)
		{
		    tu.add("RemainingDisk", remainingDisk);
		}
		tu.add("RemainingMemory", remainingMemory);
		if (TsLicenseInfo.SupportsControlPlaneAccelerator())
		{
		    tu.add("RequestControlAccelerator", requestCtrlAccelerator);
		    tu.add("RequestedControlCores", numControlCores);
		}
		tu.add("RequestedLicense", requestedLicense);
		tu.add("ReservedLicenseState", reservedLicenseState);
		tu.add("ReservingDspResources", dspEnabled);
		tu.add("ReservingExtAppResources", extAppsCores);
		tu.add("ReservingQosResources", qosEnabled);
		tu.add("RunningLicense", usingLicense);
		if (sshAddr.length() > 0) 
		{
		    tu.add("SshAddress", sshAddr);
		}
		tu.add("SshPort", sshPort);
		tu.add("State", status);
		tu.add("SupportsRemoteTest", remoteTest);
		if (mmDmf)
		{
		    tu.add("SupportsTcMixedModeDmfs", mmDmf);
		}

		if (temperature > 0) 
		{
		    tu.add("Temperature", temperature);
		}
		if (timeSyncType.length() > 0)
		{
		    tu.add("TimeSyncProtocol", timeSyncType);
		}
		boolean addedTrace = false;
		// TraceLevel is left out at 31, and TraceMode depends on addedTrace, so a non-empty mode
		// is also left out at that level.
		if (traceLevel != 31) {
		    addedTrace = true;
		    tu.add("TraceLevel", traceLevel);
		}
		if ((traceMode.length() > 0) && addedTrace) {
		    tu.add("TraceMode", traceMode);
		}
		if (snapshotMask > 0)
		{
			tu.add("SnapshotMask", snapshotMask);
		}
		if (tsDay)
		{
		    tu.add("TsDay", tsDay);
		}
		if (ueInfoLevel != 1)
		{
		    tu.add("UeInfoLevel", ueInfoLevel);
		}
		tu.add("UeTeamViewerAnyAccess", anyTeamViewer);
		tu.add("Version", version);
		// VpnToTasEnabled is derived, not stored: it is true exactly when vpnPublicAddr is
		// non-empty.
		tu.add("VpnToTasEnabled", vpnPublicAddr.length() > 0);
		if (vpnPublicAddr.length() > 0)
		{
		    tu.add("VpnPublicIpAddress", vpnPublicAddr);
		}
		// Both vTs core keys need a platform containing genVM or container and mtCores above 0; on
		// other platforms neither appears even when the counts are set.
		if ((platform != null) && (platform.contains("genVM") || platform.contains("container")) && mtCores > 0) {
                    // only reported for VM or container platforms
		    tu.add("vTsMaxCores", mtCores);
                    tu.add("vTsCurCores", mtCurCores);
                }

		// Children are numbered per kind from 0 in list order, for example EthInfo0, EthInfo1,
		// WifiInfo0, and placed in one nested list under the key children; getAttribute builds the
		// same list for a plain children request.
		final TclUtil tuChildren = new TclUtil();
		for (int ii = 0; ii < nodeIps.size(); ii++) {
			tuChildren.add("EthInfo" + ii, nodeIps.get(ii));
		}
		for (int ii = 0; ii < wifiNodes.size(); ii++) {
			tuChildren.add("WifiInfo" + ii, wifiNodes.get(ii));
		}
        for (int ii = 0; ii < wwans.size(); ii++) {
            tuChildren.add("WwanInfo" + ii, wwans.get(ii));
        }
		for (int ii = 0; ii < ues.size(); ii++) {
			tuChildren.add("UeInfo" + ii, ues.get(ii));
		}
		tu.add(TclUtil.CreatePair("children", tuChildren.getList()));
		return tu.getList();
	}

    @Override
    public TclObject getAttribute(ConfigAttribute attr) throws TclException
    {
        // Names are compared in lower case, so ManagementIp and managementip select the same
        // branch while the returned pair uses the mixed-case key; an unknown name ends in throwing
        // the exception from TclUtil.UnknownAttribute.
        String attrName = attr.name.toLowerCase();

        // A children request may name a kind after a dash; TclUtil.ParseChild yields that kind,
        // and an empty result means the whole children list. For one kind, attr.index is passed to
        // TclUtil.GetChildren to pick the entries.
        if (attrName.equals("children") || attrName.startsWith("children-"))
        {
            int ndx = attr.index;
            attrName = TclUtil.ParseChild(attrName);
            if (attrName.length() == 0)
            {
                final TclUtil tu = new TclUtil();
                for (int ii = 0; ii < nodeIps.size(); ii++) {
                    tu.add("EthInfo" + ii, nodeIps.get(ii));
                }
                for (int ii = 0; ii < wifiNodes.size(); ii++) {
                    tu.add("WifiInfo" + ii, wifiNodes.get(ii));
                }
                for (int ii = 0; ii < wwans.size(); ii++) {
                    tu.add("WwanInfo" + ii, wwans.get(ii));
                }
                for (int ii = 0; ii < ues.size(); ii++) {
                    tu.add("UeInfo" + ii, ues.get(ii));
                }
                return tu.getList();
            } else if (attrName.equals("ethinfo"))
            {
                return TclUtil.GetChildren("EthInfo", ndx, nodeIps);
            } else if (attrName.equals("wifiinfo"))
            {
                return TclUtil.GetChildren("WifiInfo", ndx, wifiNodes);
            } else if (attrName.equals("wwaninfo"))
            {
                return TclUtil.GetChildren("WwanInfo", ndx, wwans);
            } else if (attrName.equals("ueinfo"))
            {
                return TclUtil.GetChildren("UeInfo", ndx, ues);
            } else
            {
                throw TclUtil.UnknownChild(this.className, attrName);
            }
        }
        else if ( attrName.equals("architecture")) {
            return TclUtil.CreatePair("Architecture", architecture);
        } else if (attrName.equals("name")) {
            return TclUtil.CreatePair("Name", name);
        } else if ( attrName.equals("id")) {
            return TclUtil.CreatePair("Id", id);
        } else if ( attrName.equals("managementip")) {
            return TclUtil.CreatePair("ManagementIp", ip);
        } else if ( attrName.equals("managementport")) {
            return TclUtil.CreatePair("ManagementPort", mgmtPort);
        } else if ( attrName.equals("memory")) {
            return TclUtil.CreatePair("Memory", memory);
        } else if ( attrName.equals("remainingdisk")) {
            return TclUtil.CreatePair("RemainingDisk", remainingDisk);
        } else if ( attrName.equals("remainingmemory")) {
            return TclUtil.CreatePair("RemainingMemory", remainingMemory);
        } else if (attrName.equals("os")) {
            return TclUtil.CreatePair("OS", os);
        }else if ( attrName.equals("platform")) {
            return TclUtil.CreatePair("Platform", platform);
	} else if (attrName.equals("privateusergroup"))
        {
            return TclUtil.CreatePair("PrivateUserGroup", privateUserGroup);
	}else if ( attrName.equals("proxiedrealaddr")) {
            return TclUtil.CreatePair("ProxiedRealAddr", proxyAddr);
        } else if (attrName.equals("sshport"))
        {
            return TclUtil.CreatePair("SshPort", sshPort);
        } else if ( attrName.equals("hostname")) {
			return TclUtil.CreatePair("Hostname", hostname);
		} else if ( attrName.equals("ipsecaccelerator")) {
            return TclUtil.CreatePair("IpSecAccelerator", ipSecAccelerator);
        } else if ( attrName.equals("state")) {
			return TclUtil.CreatePair("State", status);
		} else if ( attrName.equals("reservingqosresources")) {
            return TclUtil.CreatePair("ReservingQosResources", qosEnabled);
        } else if ( attrName.equals("reservingdspresources")) {
            return TclUtil.CreatePair("ReservingDspResources", dspEnabled);
        } else if ( attrName.equals("reservingextappresources")) {
            return TclUtil.CreatePair("ReservingExtAppResources", extAppsCores);
        } else if ( attrName.equals("requestedlicense")) {
            return TclUtil.CreatePair("RequestedLicense", requestedLicense);
        } else if ( attrName.equals("version")) {
			return TclUtil.CreatePair("Version", version);
		} else if ( attrName.equals("ethdriver")) {
            return TclUtil.CreatePair("EthDriver" ,ethDriver);
		} else if ( attrName.equals("forcenumprocesses")) {
            return TclUtil.CreatePair("ForceNumProcesses", forceNumProcesses);
		} else if ( attrName.equals("vpntotasenabled")) {
            // Derived the same way as in getAllAttributes, from whether vpnPublicAddr is empty.
            return TclUtil.CreatePair("VpnToTasEnabled", vpnPublicAddr.length() > 0);
        } else if ( attrName.equals("vpnpublicaddress")) {
        		return TclUtil.CreatePair("VpnPublicAddress", vpnPublicAddr);
		} else if ( attrName.equals("limitethmtuto2k")) {
            return TclUtil.CreatePair("LimitEthMtuTo2K", em2k);
        } else if ( attrName.equals("supportsremotetest")) {
            return TclUtil.CreatePair("SupportsRemoteTest", remoteTest);
		} else if ( attrName.equals("reservedlicensestate")) {
            return TclUtil.CreatePair("ReservedLicenseState", reservedLicenseState);
        } else if ( attrName.equals("runninglicense")) {
            return TclUtil.CreatePair("RunningLicense", usingLicense);
        } else if (attrName.equals("debugmode")) {
			// An unset debugMode comes back as a pair with empty text instead of a boolean.
			if (debugMode == null)
            {
                return TclUtil.CreatePair("DebugMode", "");
            }
            else
            {
                return TclUtil.CreatePair("DebugMode", debugMode.booleanValue());
            }
		} else if (attrName.equals("tracelevel")) {
		    return TclUtil.CreatePair("TraceLevel", traceLevel);
	    } else if (attrName.equals("tracemode")) {
			return TclUtil.CreatePair("TraceMode", traceMode);
		} else if (attrName.equals("snapshotmask")){
            return TclUtil.CreatePair("SnapshotMask", snapshotMask);
		} else if (attrName.equals("ueinfolevel")){
		    return TclUtil.CreatePair("UeInfoLevel", ueInfoLevel);
        } else if (attrName.equals("datagenperformance")) {
            // Uses the comma-joined form, the same text getAllAttributes reports.
            return TclUtil.CreatePair("DataGenPerformance", getAllDataGenPerformance());
        } else if (attrName.equals("vtsmaxcores")) {
		    // VM cur/max cores information
		    return TclUtil.CreatePair("vTsMaxCores", mtCores);
		} else if (attrName.equals("vtscurcores")) {
		    // VM cur/max cores information
                    return TclUtil.CreatePair("vTsCurCores", mtCurCores);
                } else if (attrName.equals("requestcontrolaccelerator")) {
		    return TclUtil.CreatePair("RequestControlAccelerator", requestCtrlAccelerator);
		} else if ( attrName.equals("maxcontrolcores") ) {
		    return TclUtil.CreatePair("MaxControlCores" ,maxControlCores);
		} else if ( attrName.equals("requestedcontrolcores") ) {
            // The RequestedControlCores key reads numControlCores and the NumControlCores key
            // reads controlCores, matching getAllAttributes.
            return TclUtil.CreatePair("RequestedControlCores" ,numControlCores);
        } else if ( attrName.equals("numcontrolcores") ) {
            return TclUtil.CreatePair("NumControlCores" ,controlCores);
		} else if ( attrName.equals("upgradeprogress") ) {
		    return TclUtil.CreatePair("UpgradeProgress", upgradeProgress);
		} else if ( attrName.equals("tsday") ) {
		    return TclUtil.CreatePair("TsDay", tsDay);
		} else if ( attrName.equals("tsminutes") ) {
		    // tsminutes and processminutes both read tsMinutes; only ProcessMinutes appears in
		    // getAllAttributes.
		    return TclUtil.CreatePair("TsMinutes", tsMinutes);
		} else if ( attrName.equals("processminutes") ) {
		    return TclUtil.CreatePair("ProcessMinutes", tsMinutes);
		} else if ( attrName.equals("hascaution") ) {
		    return TclUtil.CreatePair("HasCaution", hasCaution);
		} else if ( attrName.equals("ueteamvieweranyaccess")) {
		    return TclUtil.CreatePair("UeTeamViewerAnyAccess", anyTeamViewer);
		} else if ( attrName.equals("temperature")) {
            return TclUtil.CreatePair("Temperature", temperature);
		} else if ( attrName.equals("timesyncprotocol")) {
            return TclUtil.CreatePair("TimeSyncProtocol", timeSyncType);
        } else if ( attrName.equals("sshaddress")) {
            return TclUtil.CreatePair("SshAddress", sshAddr);
        } else if ( attrName.equals("dataregularcores")) {
            return TclUtil.CreatePair("DataRegularCores", dCores);
        } else if ( attrName.equals("datafireballcores")) {
            return TclUtil.CreatePair("DataFireballCores", fbCores);
        } else if ( attrName.equals("supportstcmixedmodedmfs")) {
            return TclUtil.CreatePair("SupportsTcMixedModeDmfs", mmDmf);
        } else if (attrName.equals("cpupcts"))  {
            // The CPU and buffer reports are formatted into text by their own objects with false
            // as the second argument, then escaped with TclUtil.EscapeForTcl before pairing.
            final StringBuilder report = new StringBuilder();
            cpuInfo.formatCpus(report, false);
            return TclUtil.CreatePair("CpuPcts", TclUtil.EscapeForTcl(report.toString()));
        } else if (attrName.equals("bufferpcts")) {
            final StringBuilder report = new StringBuilder();
            bufferInfo.formatBuffers(report, false);
            return TclUtil.CreatePair("BufferPcts", TclUtil.EscapeForTcl(report.toString()));
        }        else
        {
        	throw TclUtil.UnknownAttribute(className, attrName);
        }
    }

    @Override
	public TclAccess getChildHandle(List<ConfigAttribute> res) throws TclException
	{
		TclUtil.DisplayTrace(res);
		// Only the first element of res is used; a zero or negative index selects entry 0, and an
		// index at or past the list size throws a generic exception naming that index.
		final ConfigAttribute attr = res.get(0);
		final String name = attr.name.toLowerCase();
		int ndx = (attr.index <= 0) ? 0 : attr.index;

		if (name.equals("ethinfo"))
		{
            if (ndx < nodeIps.size())
            {
                return nodeIps.get(ndx);
            }
            throw TclUtil.GenericException("No EthInfo at index " + ndx);
		}
        else if (name.equals("wifiinfo"))
        {
            if (ndx < wifiNodes.size())
            {
                return wifiNodes.get(ndx);
            }
            throw TclUtil.GenericException("No WifiInfo at index " + ndx);
        }
        else if (name.equals("wwaninfo"))
        {
            if (ndx < wwans.size())
            {
                return wwans.get(ndx);
            }
            throw TclUtil.GenericException("No WwanInfo at index " + ndx);
        }
		else if (name.equals("ueinfo"))
		{
            if (ndx < ues.size())
            {
                return ues.get(ndx);
            }
            throw TclUtil.GenericException("No UeInfo at index " + ndx);
        }
        else
        {
            throw TclUtil.UnknownChild(this.className, name);
        }
	}
	
    @Override
	public void setAttribute(ConfigAttribute attr, TclObject value) throws TclException
	{

		// Only this subset of names is writable, matched in lower case; any other name, including
		// ones getAttribute can read, throws the exception from UnknownWritableAttribute.
		String name = attr.name.toLowerCase();

		if (name.equals("name"))
		{
			this.name = value.toString();
		}
		else if (name.equals("forceoneprocess"))
		{
		    // ForceOneProcess maps true to 1 and false to 0 processes and logs a deprecation note
		    // each time it is set.
		    TclUtil.Log(TclUtil.LOG_IMPORTANT, "ForceOneProcess Deprecated, now use ForceNumProcesses");
			forceNumProcesses = (TclUtil.ParseBoolean(value) ? 1 : 0);
		}
		else if (name.equals("forcenumprocesses"))
		{
		    // CheckRange runs on the raw text before parsing, with 0, 1 and 4 allowed;
		    // forceNumProcesses changes only if that call returns normally.
		    TclUtil.CheckRange("ForceNumProcesses", value.toString(), new String[] {"0", "1", "4"});
		    forceNumProcesses = TclUtil.ParseInt(value);
		}
		else if (name.equals("requestcontrolaccelerator"))
		{
            // Without the license the request flag is reset to false before the exception, so a
            // failed request also clears an earlier true value.
            if (TsLicenseInfo.SupportsControlPlaneAccelerator())
            {
                requestCtrlAccelerator = TclUtil.ParseBoolean(value);
            } else
            {
                requestCtrlAccelerator = false;
                throw TclUtil.GenericException("Not Licensed for Control Plane Accelerator");
            }
		}
        else if (name.equals("requestedlicense"))
        {
            // The license is looked up by the requested number and accepted only when its
            // remaining count is above zero, with the value parsed again for the assignment;
            // otherwise requestedLicense keeps its old value.
            final TsLicenseInfo lic = TsLicenseInfo.GetLicense(TclUtil.ParseInt(value));
            if (lic.remaining > 0)
            {
                requestedLicense = TclUtil.ParseInt(value);
            } else
            {
                throw TclUtil.GenericException("Out of Licenses");
            }
        }
        else if (name.equals("id"))
		{
            id = TclUtil.ParseInt(value);
		}
		else if (name.equals("managementip"))
		{
            // The address text is stored without any format check.
            ip = value.toString();
		}
        else if (name.equals("privateusergroup"))
        {
            int pug = TclUtil.ParseInt(value);
            // The range 0 to 128 inclusive is checked on the parsed value before privateUserGroup
            // is assigned.
            TclUtil.CheckRange("PrivateUserGroup", pug, 0L, 128L);
            privateUserGroup = pug;
        }
        else if (name.equals("sshaddress"))
        {
            sshAddr = value.toString();
        }
        else if (name.equals("sshport"))
        {
            int readPort = TclUtil.ParseInt(value);
            // Ports 1 to 65535 only; sshPort keeps its old value if CheckRange does not return
            // normally.
            TclUtil.CheckRange("SshPort", readPort, 1L, 65535L);
            sshPort = readPort;
        }
        else if (name.equals("ueteamvieweranyaccess"))
        {
            anyTeamViewer = TclUtil.ParseBoolean(value);
        }
		else
		{
			throw TclUtil.UnknownWritableAttribute(this.className, name);
		}
	}

    /**
     *
     * Fill all the appropriate data from the TS to some spread sheet (CSV) rows
     *
     * @param out Append data to me
     */
    public void fillTacRows (StringBuilder out) {

        // Writes a header row and one value row in the same column order, then optional sections
        // for Ethernet, Wi-Fi, WWAN and UE entries, each preceded by an empty line and written
        // only when its list is non-empty.
        out.append("Name,IP,Hostname,MgmtPort,Status,Version,PerfGroup,ReqLicense,ActLicense,ForceNumProcs,MtMaxCurs,MtCurCores,EthDriver,Platform,OS,Memory,RemainingMem,IPSec,DataGen,Qos,Dsp,Debug,Trace,Snapshot,LimitEthMtu2k,VpnPubAddr,SupRmtTest,RsrvLicState,UeLogLevel,MaxCtlCores,TsCtlCores,ReqCtlCores,ReqCtlAcc,ProxiedAddr,SshIpAddr,TimeSync,MixedDmfs,DCores,FbCores,DfRemainingDisk,AdvSec\n");

        out.append(name).append(",");
        out.append(ip).append(",");
        out.append(hostname).append(",");
        out.append(mgmtPort).append(",");
        out.append(status).append(",");
        out.append(version).append(",");
        out.append(performanceGroup).append(",");
        // The ReqLicense cell holds the license name, a slash and the number when
        // TsLicenseInfo.GetLicense finds a license for requestedLicense, such as name/3, and the
        // number alone otherwise.
        final TsLicenseInfo lic = TsLicenseInfo.GetLicense(requestedLicense);
        if (lic != null) {
        	out.append(lic.name + "/");
        }
        out.append(requestedLicense).append(",");
        out.append(usingLicense).append(",");
        out.append(forceNumProcesses).append(",");
        out.append(mtCores).append(",");
        out.append(mtCurCores).append(",");
        out.append(ethDriver).append(",");
        out.append(platform).append(",");
        out.append(os).append(",");
        out.append(memory).append(",");
        out.append(remainingMemory).append(",");
        out.append(ipSecAccelerator).append(",");
        // This row uses the slash-joined getDataGenPerformance form rather than the comma form the
        // Tcl output uses, since commas would add extra cells to the row.
        out.append(getDataGenPerformance()).append(",");
        out.append(qosEnabled).append(",");
        out.append(dspEnabled).append(",");
        out.append(debugMode).append(",");
        // The Trace column holds traceMode, not traceLevel.
        out.append(traceMode).append(",");
        out.append(snapshotMask).append(",");
        out.append(em2k).append(",");
        out.append(vpnPublicAddr).append(",");
        out.append(remoteTest).append(",");
        out.append(reservedLicenseState).append(",");
        out.append(ueInfoLevel).append(",");
        out.append(maxControlCores).append(",");
        out.append(controlCores).append(",");
        out.append(numControlCores).append(",");
        out.append(requestCtrlAccelerator).append(",");
        out.append(proxyAddr).append(",");
        out.append(sshAddr).append(",");
        out.append(timeSyncType).append(",");
        out.append(mmDmf).append(",");
        out.append(dCores).append(",");
        out.append(fbCores).append(",");
        // Float append writes an unset value as -1.0.
        out.append(remainingDisk).append(",");
        out.append(advancedSecurity).append("\n");

        if (getNodeIps().size() > 0) {
            out.append("\n");
            out.append("--ETHs--,Name,Base,Mask,#Nodes,Driver,Speed,Hybrid,Promisc,VLAN,DisableRte,Down\n");

            for (TsPhyInfo curr : getNodeIps()) {
                out.append("--ETH--").append(",");
                out.append(curr.getName()).append(",");
                out.append(curr.getBase()).append(",");
                out.append(curr.getMask()).append(",");
                out.append(curr.getNumIps()).append(",");
                out.append(curr.getDriver()).append(",");
                out.append(curr.getSpeed()).append(",");
                out.append(curr.isHybrid()).append(",");
                out.append(curr.isPromisc()).append(",");
                out.append(curr.getVlanInfo()).append(",");
                out.append(curr.isDisableRteAdvert()).append(",");
                out.append(curr.isDown()).append("\n");
            }
        }

        if (getWifiNodes().size() > 0) {
            out.append("\n");
            out.append("--WLANs--,Name,PyslockIdx,802.11ver,Driver,MU-MIMO,Radio \n");

            for (final TsWiFiInfo curr : getWifiNodes()) {
                out.append("--WIFI--").append(",");
                out.append(curr.getName()).append(",");
                out.append(curr.getPsylockeIndex()).append(",");
                out.append(curr.get80211Version()).append(",");
                out.append(curr.getCardVersion()).append(",");
                out.append(curr.getMimo()).append(",");
                out.append(curr.getRadioIndex()).append("\n");
            }
        }
        
        if (getWwans().size() > 0) {
            out.append("\n");
            // The WWAN rows, header included, come from TsWwanInfo.FillTacRows.
            TsWwanInfo.FillTacRows (getWwans(), out);
        }
        
        if (getUes().size() > 0) {
            out.append("\n");
            // One row per UE follows this header, in list order, each starting with the --UE--
            // marker.
            out.append("--UEs--,SN,MEID,AppVer,State,USB-Slot-ID,Manufacturer,Product,Mdn,SetupBitmask,Qcat,Device\n");

            for (TsUeInfo curr : getUes()) {
                out.append("--UE--").append(",");
                out.append(curr.getSerialNum()).append(",");
                out.append(curr.getMeid()).append(",");
                out.append(curr.getAppVersion()).append(",");
                out.append(curr.getState()).append(",");
                out.append(curr.getUsbSlotId()).append(",");
                out.append(curr.getManufacturer()).append(",");
                out.append(curr.getProduct()).append(",");
                out.append(curr.getMdn()).append(",");
                out.append(curr.getSetupBitmask()).append(",");
                out.append(curr.getQcat()).append(",");
                out.append(curr.getDevice()).append("\n");
            }
        }
    }

}
