/*
 * Holds one TS configuration as strings, string arrays and lists of string rows, and exposes it to
 * Tcl scripts through TclAccessBase. getAllAttributes lists every attribute and child,
 * getAttribute and setAttribute read or write one named attribute with per-field checks, and
 * create, deleteChild and getChildHandle manage the child objects. Rows for interfaces, port
 * infos, static routes, wifi and wwan live in lists of String[] indexed by the *_ constants. The
 * inner access classes hold only a row index and read the owning instance's list on every call, so
 * they see later edits to that row. equals, diff and checkExpectedValues compare or check fields
 * one by one, and ValidateVlanIdRanges checks VLAN ID text.
 */
package com.minobex.sp.product.coast.comm.tsconfig;

import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyInfo;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Arrays;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class TsConfigInfo extends TclAccessBase
{
    public static final String TS_USER_DRIVER_KEY = "ts_user_driver_";

    /**
     * The MGMT_* values index mgmtPort; MGMT_TOTAL_FIELDS (13) is the length the constructor
     * allocates and the length _equals insists on, and toString, diff and the Tcl accessors read
     * slots up to it.
     */
    public static final int MGMT_DEVICE = 0;
    public static final int MGMT_IP = 1;
    public static final int MGMT_MASK = 2;
    public static final int MGMT_GATEWAY = 3;
    public static final int MGMT_HOST = 4;
    public static final int MGMT_POOL = 5;
    public static final int MGMT_NUM_IPS = 6;
    public static final int MGMT_AUTO = 7;
    public static final int MGMT_SPEED = 8;
    public static final int MGMT_DUPLEX = 9;
    public static final int MGMT_IPV6GTWY = 10;
    public static final int MGMT_MTU = 11;
    public static final int MGMT_TBD = 12;
    public static final int MGMT_TOTAL_FIELDS = 13;

    // Alternate management interface

    public static final int ALT_MGMT_DEVICE = 0;
    public static final int ALT_MGMT_IP = 1;
    public static final int ALT_MGMT_MASK = 2;
    public static final int ALT_MGMT_GATEWAY = 3;
    public static final int ALT_MGMT_LIC_SRV = 4;
    public static final int ALT_MGMT_AUTO = 5;
    public static final int ALT_MGMT_SPEED = 6;
    public static final int ALT_MGMT_DUPLEX = 7;
    public static final int ALT_MGMT_MTU = 8;
    public static final int ALT_MGMT_TBD = 9;
    public static final int ALT_MGMT_TOTAL_FIELDS = 10;

    // Alternate IPv4 management addresses
    public static final int IPV4_ADDR_TOTAL_FIELDS = 5;

    /**
     * The IPV4_* values index ipv4MgmtAddr. getAllAttributes and the AltV4* getters read them only
     * when the array holds at least IPV4_ADDR_TOTAL_FIELDS (5) entries, so the empty array the
     * constructor sets reads back as empty strings.
     */
    public static final int IPV4_DEVICE = 0;
    public static final int IPV4_IP = 1;
    public static final int IPV4_MASK = 2;
    public static final int IPV4_GATEWAY = 3;

    // Local Loop Pools

    public static final int LL_POOL = 0;
    /**
     * The LL_* values index localLoop. getAllAttributes and the LocalLoop* Tcl getters and setters
     * index it directly, so they need a non-null array of at least LL_TOTAL_FIELDS (4) entries;
     * _equals needs exactly four.
     */
    public static final int LL_NUM_IPS = 1;
    public static final int LL_POOL_V6 = 2;
    public static final int LL_NUM_IPS_V6 = 3;
    public static final int LL_TOTAL_FIELDS = 4;


    // Interface fields

    public static final int IF_DEVICE = 0;
    /**
     * The IF_* values index each String[] in ifs. _equals and diff call equals on all
     * IF_TOTAL_FIELDS (11) entries, so every row needs eleven non-null strings. An empty
     * IF_ENABLE, IF_HYBRID or IF_DHCP entry marks that attribute as not supported in IfAccess.
     */
    public static final int IF_IP = 1;
    public static final int IF_MASK = 2;
    public static final int IF_POOL = 3;
    public static final int IF_NUM_IPS = 4;
    public static final int IF_ENABLE = 5;
    public static final int IF_AUTO = 6;
    public static final int IF_SPEED = 7;
    public static final int IF_DUPLEX = 8;
    public static final int IF_HYBRID = 9;
    public static final int IF_DHCP = 10;
    public static final int IF_TOTAL_FIELDS = 11;

    // Port info fields

    public static final int PI_DEVICE = 0;
    /**
     * The PI_* values index each String[] in portInfos. PI_HYBRID_TYPE may be null, meaning
     * HybridType is not supported for that port; an empty PI_HYBRID, PI_PROMISC or
     * PI_DISABLE_RTE_ADVERT marks the matching flag as not writable in PortInfoAccess.
     */
    public static final int PI_HYBRID = 1;
    public static final int PI_PROMISC = 2;
    public static final int PI_VLAN_EN = 3;
    public static final int PI_VLAN_TEXT = 4;
    public static final int PI_DISABLE_RTE_ADVERT = 5;
    public static final int PI_HYBRID_TYPE = 6;
    public static final int PI_TOTAL_FIELDS = 7;

    // Wifi fields

    public static final int WIFI_DEVICE = 0;
    /**
     * The WIFI_* values index each String[] in wlans. WifiAccess exposes WIFI_PYSLOCKE under the
     * Tcl name CardIndex; WIFI_EXTRA3 and WIFI_EXTRA4 are only printed, compared and diffed.
     */
    public static final int WIFI_ENABLED = 1;
    public static final int WIFI_PYSLOCKE = 2;
    public static final int WIFI_DRIVER = 3;
    public static final int WIFI_MIMO = 4;
    public static final int WIFI_EXTRA3 = 5;
    public static final int WIFI_EXTRA4 = 6;
    public static final int WIFI_TOTAL_FIELDS = 7;


    // Wwan fields

    public static final int WWAN_NAME = 0;
    /**
     * The WWAN_* values index each String[] in wwans. WWAN_LTE_OFFSET may be null or empty, and
     * then WwanAccess.getAllAttributes leaves LteOffset out.
     */
    public static final int WWAN_ENABLED = 1;
    public static final int WWAN_DRIVER = 2;
    public static final int WWAN_PORT = 3;
    public static final int WWAN_SIM_ADAPTER = 4;
    public static final int WWAN_LTE_OFFSET = 5;
    public static final int WWAN_TOTAL_FIELDS = 6;


    // Route fields

    public static final int ROUTE_DEST = 0;
    /**
     * Each route row holds these three strings; create adds a row of three empty strings.
     */
    public static final int ROUTE_MASK = 1;
    public static final int ROUTE_GATEWAY = 2;
    public static final int ROUTE_TOTAL_FIELDS = 3;

    // Routing parameter fields

    public static final int BGP_NEIGHBOR = 0;
    /**
     * Each bgpNeighbors row holds BGP_TOTAL_FIELDS strings; _equals and diff look at the
     * neighbours only while bgp is true.
     */
    public static final int BGP_REMOTE_AS = 1;
    public static final int BGP_TOTAL_FIELDS = 2;

    // Thread models

    public static final String THREAD_MODEL_V0 = "V0";
    public static final String THREAD_MODEL_V1 = "V1";
    public static final String THREAD_MODEL_V1_FB3 = "V1_FB3";
    /**
     * A requested thread model that starts with this prefix and contains "/" is parsed by
     * setAttribute as slash-separated bus assignments following the prefix.
     */
    public static final String THREAD_MODEL_V1_FB_PREFIX = "V1_FB";
    /**
     * A supported-model entry of the form V1_FB3_<n> carries a core count n after this prefix,
     * which setAttribute reads with Short.parseShort.
     */
    public static final String THREAD_MODEL_V1_FB3_N_PREFIX = "V1_FB3_";
    public static final String VTS_PLATFORM = "genVM";
    public static final String CONTAINER_PLATFORM = "container";
    /**
     * The exact names setAttribute ThreadModel accepts, each only if it also appears in
     * threadModels; any other name must pass the V1_FB prefix path.
     */
    public static final String[] THREAD_MODELS = {THREAD_MODEL_V0, THREAD_MODEL_V1, THREAD_MODEL_V1_FB3};

    /**
     * Empty-string marker for text fields with no value. Many checks treat length() > 0 as "set",
     * and PTP_TRANS_MODE and PTP_IP_MODE list it so an empty value is one of the allowed choices.
     */
    private static final String NOT_SET = "";

    // Physical information

    public static final String SPEED[] = {"10", "100", "1000"};
    /**
     * Choices checked for MgmtPortDuplex and for an interface's Duplex.
     */
    public static final String DUPLEX[] = {"full", "half"};

    public static final String IPSEC[] = {"Ipv6", "Ipv4"};
    // The names the TS configuration editor (TsConfigFrame) uses for the lists above.
    public static final String[] SPEEDS = SPEED;
    public static final String[] DUPLEX_MODES = DUPLEX;
    public static final String[] IPSEC_MODES = {"dynamic", "static"};
    /**
     * Static, so one value is shared by every instance rather than held per configuration; it is
     * read through getIpsecMode.
     */
    private static String ipsecMode;

    /**
     * Built once when the class is initialised. setAttribute CountryCode accepts only names from
     * this table, compared case-insensitively, and stores the table's own spelling.
     */
    public static final NVPair COUNTRY_CODES[] = CreateCountryCodes();

    public static final String NTP = "ntp";
    public static final String PTP = "ptp";
    /**
     * The choices setAttribute accepts for TimeSyncProtocol.
     */
    public static final String TIME_SYNC_PROTOCOL[] = {NTP, PTP};

    public static final String PTP_IPV4 = "ipv4";
    public static final String PTP_ETH = "ethernet";
    /**
     * The choices for PtpTransportMode; NOT_SET is last so a script can clear the mode.
     */
    public static final String PTP_TRANS_MODE[] = {PTP_IPV4, PTP_ETH, NOT_SET};

    public static final String PTP_MULTICAST="multicast";
    public static final String PTP_UNICAST="unicast";
    public static final String PTP_HYBRID="hybrid";
    /**
     * The choices for PtpIpMode, again ending with NOT_SET so the mode can be cleared.
     */
    public static final String PTP_IP_MODE[] = { PTP_MULTICAST, PTP_UNICAST, PTP_HYBRID, NOT_SET};

    public static final String IP_MODES[] = {"static", "dynamic"};

    /**
     * The first entry is the default PortInfoAccess assigns when Hybrid is turned on while no type
     * is set.
     */
    public static final String[] HYBRID_TYPES = {"AF_PACKET", "RAW_SOCKET", "EXT_APP", ""};
    /**
     * The list HybridType values are checked against; it holds the same four entries as
     * HYBRID_TYPES, including "" to clear the type.
     */
    public static final String[] HYBRID_TYPES_ALL = {"AF_PACKET", "RAW_SOCKET", "EXT_APP", ""};

    // Overall fields

    String name;
    String version;
    String ethDriver;
    String threadModel;
    /**
     * Thread model names the TS reports as supported. setAttribute ThreadModel accepts an exact
     * name only if it is in this list, and a V1_FB name only if an entry here of the form
     * V1_FB3_<n> allows it.
     */
    ArrayList<String> threadModels;
    String platform;
    String os;
    /**
     * Always MGMT_TOTAL_FIELDS long when built by the constructor, with null slots until filled;
     * _equals and diff call equals on every slot, so all thirteen must be filled before comparing.
     */
    String mgmtPort[];
    /**
     * Any length; the default is an empty array, and _equals and diff compare it element by
     * element.
     */
    String altMgmtPort[];
    String ipv4MgmtAddr[];  // v4IP, Mask, etc.
    /**
     * Null until set. _equals and diff treat two nulls as equal, but the Tcl accessors index it
     * directly and need four entries.
     */
    String localLoop[];
    String tasIp;
    /**
     * Six slots. Slot 0 is the Tcl attribute NtpIP and slot i is NtpIP(i+1); a null slot counts as
     * not reported.
     */
    String ntpIp[];
    /**
     * The OSPF settings below it (password flag, password text, area, router) are compared only
     * while ospf is true.
     */
    boolean ospf;
    boolean ospfPwd;
    boolean rip;
    boolean bgp;
    String ospfPwdStr;
    String ospfArea;
    String ospfRouter;
    String ripVersion;
    String bgpAsNum;
    /**
     * Compared as an ordered list by _equals and printed one per entry by toString.
     */
    ArrayList<String> reserved;
    /**
     * Interface rows; IfAccess handles address them by position, so their order is part of the
     * configuration.
     */
    ArrayList<String[]> ifs;
    ArrayList<String[]> portInfos;
    ArrayList<String[]> wlans;
    ArrayList<String[]> routes;
    ArrayList<String[]> bgpNeighbors;
    /**
     * Joined with ";" for the NtpTrace attribute; not compared by _equals or diff.
     */
    ArrayList<String> ntpTrace;
    ArrayList<String[]> wwans;
    String primaryDns;
    String secondaryDns;
    /**
     * Null means the TS does not offer this reservation, and the Tcl setter then refuses it.
     * Through setAttribute, turning QoS on clears the DSP reservation when that exists, and the
     * reverse.
     */
    Boolean reserveQosResources;
    Boolean reserveDspResources;
    /**
     * Null means not offered. When present, getAllAttributes also emits MaxExtAppCores, and
     * setAttribute limits it to 0 through 2.
     */
    Integer reserveExtAppResources;
    /**
     * Starts at 2 here and again in the constructor; the Tcl layer only reads it.
     */
    int maxExtAppCores = 2;
    String countryCode = NOT_SET;
    int dpdk;
    /**
     * Zero means not reported: checkExpectedValues flags it, and setAttribute accepts only 1
     * through 10.
     */
    int ueInfoLevel = 0;
    /**
     * An empty value means PTP is not available: setAttribute refuses TimeSyncProtocol and every
     * Ptp* attribute while it is empty.
     */
    String timeSyncProtocol;
    String ptpTransportMode;
    String ptpIpMode;
    String ptpMasterIp;
    String tasIpAddrMode;
    String tsIpAddrMode;
    String tasHostname;
    String tsHostname;
    /**
     * getAllAttributes emits both VPN flags only when vpnClientStatus is non-null.
     */
    Boolean vpnServerStatus;
    Boolean vpnClientStatus;
    Boolean em2k;
    /**
     * Null means the TS does not support EnableRemoteTest; getAttribute and setAttribute both
     * refuse it then.
     */
    Boolean remoteTest;
    /**
     * -1 marks the port as not reported. getAllAttributes leaves it out, the Tcl getter and setter
     * refuse any negative value, and checkExpectedValues flags -1.
     */
    int webProxyPort = -1;
    boolean advSec = false;
    String tasPublicIpAddress;
    String searchDns;
    String ntpActive;
    ArrayList<String> comments = new ArrayList<>();
    // Reported by the TS and handed back unchanged by the configuration editor.
    String deploymentType = "";
    String osDetails = "";
    String platformDetails = "";
    String imageInfo = "";
    String tsOptions = "";
    int totalCores;
    /** Null when the TS does not support Fireball core reservation. */
    Boolean reserveFireballCores;
    /**
     * Compared with Objects.equals, so two nulls count as equal.
     */
    Integer fireballReservedCores;
    Integer dataCoresPerProcess;
    /** The hybrid types the TS supports; empty when it reports none. */
    ArrayList<String> hybridTypes = new ArrayList<>();

    /**
     * Copied by copyFrom but ignored by _equals and diff.
     */
    public String raw;
    /**
     * Not copied by copyFrom and not read by _equals, diff or the Tcl methods, so a copy keeps the
     * default 0.
     */
    public int tsId;

    /**
     * Gives every text field "" so equals, diff and the Tcl getters can call methods on them
     * without null checks. localLoop stays null, mgmtPort and ntpIp get null slots, and the
     * Boolean and Integer feature flags stay null, which the rest of the class reads as "not
     * supported by this TS".
     */
    public TsConfigInfo()
    {
        super("TsConfiguration");
        this.name = "";
        this.version = "";
        this.ethDriver ="";
        this.threadModel = NOT_SET;
        this.threadModels = new ArrayList<>();
        this.platform = "";
        this.os = "";
        this.mgmtPort = new String[MGMT_TOTAL_FIELDS];
        // A zero-length array means no alternate IPv4 address; readers look for
        // IPV4_ADDR_TOTAL_FIELDS entries before using it.
        this.ipv4MgmtAddr = new String[0];
        this.localLoop = null;
        this.tasIp = "";
        // Six null slots; getAllAttributes stops at the first null, and setAttribute can write a
        // slot above 0 only once it is non-null.
        this.ntpIp = new String[6];
        this.ospf = false;
        this.ospfPwd = false;
        this.rip = false;
        this.bgp = false;
        this.ospfArea = "";
        this.ospfRouter = "";
        this.ospfPwdStr = "";
        this.ripVersion = "";
        this.bgpAsNum = "";
        this.reserved = new ArrayList<>();
        this.ifs = new ArrayList<>();
        this.portInfos = new ArrayList<>();
        this.wlans = new ArrayList<>();
        this.routes = new ArrayList<>();
        this.bgpNeighbors = new ArrayList<>();
        this.ntpTrace = new ArrayList<>();
        this.wwans = new ArrayList<>();
        this.primaryDns = "";
        this.secondaryDns = "";
        this.reserveQosResources = null;
        this.reserveDspResources = null;
        this.reserveExtAppResources = null;
        this.maxExtAppCores = 2;
        this.countryCode = NOT_SET;
        this.dpdk = 0;
        this.timeSyncProtocol= NOT_SET;
        this.ptpTransportMode = NOT_SET;
        this.ptpIpMode = NOT_SET;
        this.ptpMasterIp = NOT_SET;
        this.tasIpAddrMode = NOT_SET;
        this.tsIpAddrMode = NOT_SET;
        this.tasHostname = NOT_SET;
        this.tsHostname = NOT_SET;
        this.webProxyPort = -1;
        this.altMgmtPort = new String[0];
        this.advSec = false;
        this.tasPublicIpAddress = "";
        this.searchDns = "";
        this.ntpActive = "";
    }

    /**
     * super runs first, then copyFrom overwrites every field it copies from other.
     */
    public TsConfigInfo(TsConfigInfo other)
    {
        super("TsConfiguration");
        copyFrom(other);
    }

    /**
     * Copies every field except tsId. Top-level arrays go through Strings.Copy, and row lists go
     * through ArrayList.clone or the ArrayList copy constructor, which create a new list holding
     * the same String[] row objects.
     */
    public final void copyFrom(TsConfigInfo other)
    {
        this.raw = other.raw;
        this.name = other.name;
        this.version = other.version;
        this.ethDriver = other.ethDriver;
        this.threadModel = other.threadModel;
        // A new list, so adding or removing supported models on one instance does not affect the
        // other.
        this.threadModels = new ArrayList<>(other.threadModels);
        this.platform = other.platform;
        this.os = other.os;
        this.localLoop = Strings.Copy(other.localLoop);
        this.mgmtPort = Strings.Copy(other.mgmtPort);
        this.altMgmtPort = Strings.Copy(other.altMgmtPort);
        this.ipv4MgmtAddr = Strings.Copy(other.ipv4MgmtAddr);
        this.tasIp = other.tasIp;
        this.ntpIp = Strings.Copy(other.ntpIp);
        this.ospf = other.ospf;
        this.ospfPwd = other.ospfPwd;
        this.rip = other.rip;
        this.bgp = other.bgp;
        this.ospfArea = other.ospfArea;
        this.ospfRouter = other.ospfRouter;
        this.ospfPwdStr = other.ospfPwdStr;
        this.ripVersion = other.ripVersion;
        this.bgpAsNum = other.bgpAsNum;
        this.reserved = new ArrayList<>(other.reserved);
        // ArrayList.clone copies only the list, so both instances share the row arrays: a change
        // to a row made through an access handle on one shows in the other, while adding or
        // removing rows does not.
        this.ifs = (ArrayList<String[]>) other.ifs.clone();
        this.portInfos = (ArrayList<String[]>) other.portInfos.clone();
        this.wlans = (ArrayList<String[]>) other.wlans.clone();
        this.routes = (ArrayList<String[]>) other.routes.clone();
        this.bgpNeighbors = (ArrayList<String[]>) other.bgpNeighbors.clone();
        this.ntpTrace = (ArrayList<String>) other.ntpTrace.clone();
        this.wwans = (ArrayList<String[]>) other.wwans.clone();
        this.primaryDns = other.primaryDns;
        this.secondaryDns = other.secondaryDns;
        this.reserveQosResources = other.reserveQosResources;
        this.reserveDspResources = other.reserveDspResources;
        this.reserveExtAppResources = other.reserveExtAppResources;
        this.maxExtAppCores = other.maxExtAppCores;
        this.countryCode = other.countryCode;
        this.dpdk = other.dpdk;
        this.ueInfoLevel = other.ueInfoLevel;
        this.timeSyncProtocol = other.timeSyncProtocol;
        this.ptpTransportMode = other.ptpTransportMode;
        this.ptpIpMode = other.ptpIpMode;
        this.ptpMasterIp = other.ptpMasterIp;
        this.tasIpAddrMode = other.tasIpAddrMode;
        this.tsIpAddrMode = other.tsIpAddrMode;
        this.tasHostname = other.tasHostname;
        this.tsHostname = other.tsHostname;
        this.vpnClientStatus = other.vpnClientStatus;
        this.vpnServerStatus = other.vpnServerStatus;
        this.em2k = other.em2k;
        this.remoteTest = other.remoteTest;
        this.webProxyPort = other.webProxyPort;
        this.advSec = other.advSec;
        this.tasPublicIpAddress = other.tasPublicIpAddress;
        this.searchDns = other.searchDns;
        this.ntpActive = other.ntpActive;
        this.comments = (ArrayList<String>) other.comments.clone();
        this.deploymentType = other.deploymentType;
        this.osDetails = other.osDetails;
        this.platformDetails = other.platformDetails;
        this.imageInfo = other.imageInfo;
        this.tsOptions = other.tsOptions;
        this.totalCores = other.totalCores;
        this.reserveFireballCores = other.reserveFireballCores;
        this.fireballReservedCores = other.fireballReservedCores;
        this.dataCoresPerProcess = other.dataCoresPerProcess;
        this.hybridTypes = new ArrayList<>(other.hybridTypes);
    }

    /**
     * Any exception thrown while comparing, for example from a null entry reached inside _equals,
     * is printed and turned into false, so equals itself never throws.
     */
    @Override
    public boolean equals(Object o)
    {
        try
        {
            if (o instanceof TsConfigInfo)
            {
                // Non-TsConfigInfo arguments, and null, fall through to false.
                return _equals((TsConfigInfo) o);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares field groups in a fixed order and returns false at the first difference. Fields it
     * never reads, such as name, version, platform, os, tasIp, ntpTrace, wwans, hybridTypes and
     * the detail strings, cannot make two configurations unequal.
     */
    public boolean _equals(TsConfigInfo o)
    {
        if (null == o) return false;
        if (this == o) return true;
        if (!ethDriver.equals(o.ethDriver))  return false;
        if (!threadModel.equals(o.threadModel))  return false;
        // Order-sensitive list comparison: the same models in a different order compare unequal.
        if (!threadModels.equals(o.threadModels))  return false;

        // The same array object skips the element loop; otherwise both must be exactly thirteen
        // long and every slot on this side non-null.
        if (mgmtPort != o.mgmtPort)
        {
            if (mgmtPort.length != o.mgmtPort.length) return false;
            if (mgmtPort.length !=  MGMT_TOTAL_FIELDS) return false;
            for (int i = 0; i < MGMT_TOTAL_FIELDS; i++)
            {
                if (!mgmtPort[i].equals(o.mgmtPort[i]))  return false;
            }
        }
        if (ipv4MgmtAddr != o.ipv4MgmtAddr)
        {
            if (ipv4MgmtAddr.length != o.ipv4MgmtAddr.length) return false;
            if (ipv4MgmtAddr.length ==  IPV4_ADDR_TOTAL_FIELDS)
            {
                for (int i = 0; i < IPV4_ADDR_TOTAL_FIELDS; i++)
                {
                    if (ipv4MgmtAddr[i] != null && !ipv4MgmtAddr[i].equals(o.ipv4MgmtAddr[i]))  return false;
                }
            }
        }

        // Null on one side only is a difference; when both are non-null they must both hold
        // exactly four non-null-on-this-side entries.
        if ((localLoop == null) != (o.localLoop == null)) return false;

        if (localLoop != null)
        {
            if (localLoop.length != o.localLoop.length) return false;
            if (localLoop.length != LL_TOTAL_FIELDS) return false;
            for (int i = 0; i < LL_TOTAL_FIELDS; i++)
            {
                if (!localLoop[i].equals(o.localLoop[i]))  return false;
            }
        }

        // Arrays.deepEquals is null-safe per element, so two default arrays of six nulls compare
        // equal.
        if (!Arrays.deepEquals(ntpIp, o.ntpIp))  return false;
        if (ospf != o.ospf)  return false;
        // With ospf false on both sides, differing passwords, areas or routers are ignored; the
        // password text counts only when ospfPwd is true.
        if (ospf)
        {
            if (ospfPwd != o.ospfPwd) return false;
            if (ospfPwd)
            {
                if (!ospfPwdStr.equals(o.ospfPwdStr)) return false;
            }
            if (!ospfRouter.equals(o.ospfRouter)) return false;
            if (!ospfArea.equals(o.ospfArea)) return false;
        }

        if (rip != o.rip) return false;
        if (bgp != o.bgp) return false;
        // The RIP version and BGP AS number count only while their protocol is enabled.
        if (rip)
        {
            if (!ripVersion.equals(o.ripVersion)) return false;
        }
        if (bgp)
        {
            if (!bgpAsNum.equals(o.bgpAsNum)) return false;
        }

        // Neighbour rows are compared in list order on both BGP fields, and only when bgp is true.
        if (bgp)
        {
            if (bgpNeighbors.size() != o.bgpNeighbors.size()) return false;
            for (int k = 0; k < bgpNeighbors.size(); k++)
            {
                String[] nb
                        = bgpNeighbors.get(k);
                String[] onb = o.bgpNeighbors.get(k);
                for (int i = 0; i < BGP_TOTAL_FIELDS; i++)
                {
                    if (!nb[i].equals(onb[i])) return false;
                }
            }
        }
        // Ordered comparison of the reserved strings.
        if (!reserved.equals(o.reserved))  return false;

        // Rows are compared position by position, so the same interfaces in another order are
        // unequal.
        if (ifs.size() != o.ifs.size()) return false;
        for (int k = 0; k < ifs.size(); k++)
        {
            String[] iface = ifs.get(k);
            String[] oif = o.ifs.get(k);
            for (int i = 0; i < IF_TOTAL_FIELDS; i++)
            {
                if (!iface[i].equals(oif[i])) return false;
            }
        }

        if (portInfos.size() != o.portInfos.size()) return false;
        for (int k = 0; k < portInfos.size(); k++)
        {
            String[] p = portInfos.get(k);
            String[] op = o.portInfos.get(k);
            for (int i = 0; i < PI_TOTAL_FIELDS; i++)
            {
                // Port info entries may be null (PI_HYBRID_TYPE), so null on this side requires
                // null on the other.
                if (p[i] == null)
                {
                    if (op[i] != null) return false;
                }
                else
                {
                    if (!p[i].equals(op[i])) return false;
                }
            }
        }

        if (wlans.size() != o.wlans.size()) return false;
        for (int k = 0; k < wlans.size(); k++)
        {
            String[] mif = wlans.get(k);
            String[] omif = o.wlans.get(k);
            // The inner loop stops at the first null entry in this side's row, so later entries
            // are not compared: for {"wlan0", "true", null, ...} only the first two entries count.
            for (int i = 0; i < WIFI_TOTAL_FIELDS && mif[i] != null; i++)
            {
                if (!mif[i].equals(omif[i])) return false;
            }
        }

        if (routes.size() != o.routes.size()) return false;
        for (int k = 0; k < routes.size(); k++)
        {
            String[] route = routes.get(k);
            String[] oroute = o.routes.get(k);
            for (int i = 0; i < ROUTE_TOTAL_FIELDS; i++)
            {
                if (!route[i].equals(oroute[i])) return false;
            }
        }

        if (!primaryDns.equals(o.primaryDns)) return false;
        if (!secondaryDns.equals(o.secondaryDns)) return false;
        if (reserveQosResources != o.reserveQosResources) return false;
        if (reserveDspResources != o.reserveDspResources) return false;
        if (reserveExtAppResources != o.reserveExtAppResources) return false;
        if (maxExtAppCores != o.maxExtAppCores) return false;
        if (!countryCode.equals(o.countryCode)) return false;
        if (dpdk != o.dpdk) return false;
        if (ueInfoLevel != o.ueInfoLevel) return false;
        if (!timeSyncProtocol.equals(o.timeSyncProtocol)) return false;
        if (!ptpTransportMode.equals(o.ptpTransportMode)) return false;
        if (!ptpIpMode.equals(o.ptpIpMode)) return false;
        if (!ptpMasterIp.equals(o.ptpMasterIp)) return false;
        if (!tasIpAddrMode.equals(o.tasIpAddrMode)) return false;
        if (!tsIpAddrMode.equals(o.tsIpAddrMode)) return false;
        if (!tasHostname.equals(o.tasHostname)) return false;
        if (!tsHostname.equals(o.tsHostname)) return false;
        if (vpnClientStatus != o.vpnClientStatus) return false;
        if (vpnServerStatus != o.vpnServerStatus) return false;
        if (em2k != o.em2k) return false;
        if (!comments.equals(o.comments)) return false;
        if (remoteTest != o.remoteTest) return false;
        if (webProxyPort != o.webProxyPort) return false;
        // A different array object is compared by length and then element by element, for any
        // length.
        if (altMgmtPort != o.altMgmtPort)
        {
            if (altMgmtPort.length != o.altMgmtPort.length) return false;
            for (int i = 0; i < altMgmtPort.length; i++)
            {
                if (!altMgmtPort[i].equals(o.altMgmtPort[i])) return false;
            }
        }
        if (advSec != o.advSec) return false;
        if (!tasPublicIpAddress.equals(o.tasPublicIpAddress)) return false;
        if (!searchDns.equals(o.searchDns)) return false;
        if (!ntpActive.equals(o.ntpActive)) return false;
        // The Fireball settings use Objects.equals, which treats two nulls as equal and a null
        // against a value as a difference.
        if (!Objects.equals(reserveFireballCores, o.reserveFireballCores)) return false;
        if (!Objects.equals(fireballReservedCores, o.fireballReservedCores)) return false;
        return true;
    }

    /**
     * Builds a multi-line dump for logging. mgmtPort and each interface, wifi, wwan, route and
     * neighbour row print every slot up to its *_TOTAL_FIELDS count, with null slots shown as
     * "null"; name appears only when non-empty.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(512);
        if (name.length() > 0)
        {
            sb.append("name: " + name + "\n");
        }
        sb.append("version: " + version + "\n");
        sb.append("mgmtPort: ");
        for (int i = 0; i < MGMT_TOTAL_FIELDS; i++)
        {
            // Reads all thirteen management slots, so mgmtPort must be at least that long.
            sb.append(" \"" + mgmtPort[i] + "\"");
        }
        if (ipv4MgmtAddr.length > 0)
        {
            sb.append("\nipv4Addr: ");
            // Once ipv4MgmtAddr is non-empty this reads five slots, so a shorter non-empty array
            // raises ArrayIndexOutOfBoundsException here.
            for (int i = 0; i < IPV4_ADDR_TOTAL_FIELDS; i++)
            {
                if (ipv4MgmtAddr[i] != null)
                {
                    sb.append(" \"" + ipv4MgmtAddr[i] + "\"");
                }
            }
        }
        if (localLoop != null)
        {
            sb.append("\nlocalloop: ");
            for (int i = 0; i < localLoop.length; i++)
            {
                sb.append(" \"" + localLoop[i] + "\"");
            }
        }
        for (String r : reserved)
        {
            sb.append("\nreserved: " + r);
        }
        // Each row is printed with IF_TOTAL_FIELDS slots; the wifi, wwan and route loops below do
        // the same with their own counts.
        for (int k = 0, num = ifs.size(); k < num; k++)
        {
            String[] iface = ifs.get(k);
            sb.append("\ninterface: ");
            for (int i = 0; i < IF_TOTAL_FIELDS; i++)
            {
                sb.append(" \"" + iface[i] + "\"");
            }
        }
        for (int k = 0, num = wlans.size(); k < num; k++)
        {
            String[] m = wlans.get(k);
            sb.append("\nwifi: ");
            for (int i = 0; i < WIFI_TOTAL_FIELDS; i++)
            {
                sb.append(" \"" + m[i] + "\"");
            }
        }
        sb.append("\ntasIpAddr: \"" + tasIp + "\"");
        for (int k = 0, num = wwans.size(); k < num; k++)
        {
            String[] m = wwans.get(k);
            sb.append("\nwwan: ");
            for (int i = 0; i < WWAN_TOTAL_FIELDS; i++)
            {
                sb.append(" \"" + m[i] + "\"");
            }
        }
        for (int k = 0, num = routes.size(); k < num; k++)
        {
            String[] route = routes.get(k);
            sb.append("\nroute: ");
            for (int i = 0; i < ROUTE_TOTAL_FIELDS; i++)
            {
                sb.append(" \"" + route[i] + "\"");
            }
        }
        sb.append("\nospf: \"" + ospf + "\" \"");
        sb.append(ospfPwd + "\" \"" + ospfPwdStr + "\" \"");
        sb.append(ospfArea + "\" \"" + ospfRouter + "\"");

        sb.append("\nrip: \"" + rip + "\" \"" + ripVersion + "\"");
        sb.append("\nbgp: \"" + bgp + "\" \"" + bgpAsNum + "\"");
        for (int k = 0, num = bgpNeighbors.size(); k < num; k++)
        {
            String[] m = bgpNeighbors.get(k);
            sb.append("\nbgpNeighbor: ");
            for (int i = 0; i < BGP_TOTAL_FIELDS; i++)
            {
                sb.append(" \"" + m[i] + "\"");
            }
        }
        if (ntpActive != null || ntpActive.length() > 0)
        {
            sb.append("\nntpActive: " + ntpActive);
        }
        for (int i = 0, num = ntpTrace.size(); i < num; i++)
        {
            sb.append("\nntptrace: " + ntpTrace.get(i));
        }
        sb.append("\ntasIpMode: " + tasIpAddrMode);
        sb.append("\ntsIpMode: " + tsIpAddrMode);
        sb.append("\ntasHostname: " + tasHostname);
        sb.append("\ntsHostname: " + tsHostname);
        sb.append("\nserverVpn: " + vpnServerStatus);
        sb.append("\nclientVpn: " + vpnClientStatus);
        sb.append("\ntasPublicIpAddress: " + tasPublicIpAddress);
        if (primaryDns != null || primaryDns.length() > 0)
        {
            sb.append("\nprimaryDns: " + primaryDns);
        }
        if (secondaryDns  != null || secondaryDns.length() > 0)
        {
            sb.append("\nsecondaryDns: " + secondaryDns);
        }
        if (searchDns != null || searchDns.length() > 0)
        {
            sb.append("\nsearchDns: " + searchDns);
        }
        return sb.toString();
    }

    /**
     * Returns "" when every checked value is present, otherwise the accumulated messages. It
     * checks text fields for emptiness, arrays for null gaps, thread model names by prefix,
     * ueInfoLevel for 0, the Boolean flags for null and webProxyPort for -1.
     */
    public String checkExpectedValues()
    {
        StringBuilder errors = new StringBuilder();
        isNotEmpty("version", version, errors);
        isNotEmpty("platform", platform, errors);
        isNotEmpty("os", os, errors);
        // ethDriver is compared with "USER" only when non-empty, so a missing driver yields one
        // message rather than two.
        if (isNotEmpty("ethDriver", ethDriver, errors))
        {
            if (!ethDriver.equalsIgnoreCase("USER"))
            {
                errors.append("ethDriver is not User: " + ethDriver + "\n");
            }
        }
        // Any threadModel starting with "V" passes; for example "V1_FB3/0/3" is accepted and "X1"
        // is reported.
        if (isNotEmpty("threadModel", threadModel, errors))
        {
            if (!threadModel.startsWith("V"))
            {
                errors.append("threadModel is not known value: " + threadModel + "\n");
            }
        }
        if (threadModels.size() == 0)
        {
            errors.append("supportedTheadModels is missing/empty");
        }
        else
        {
            // Each supported model must start with "V0" or "V1": "V1_FB3_4" passes, "V2" is
            // reported.
            for (String m : threadModels)
            {
                if (!m.startsWith(THREAD_MODEL_V0) && !m.startsWith(THREAD_MODEL_V1))
                {
                    errors.append("supportedThreadModels contains unknown value: " + m + "\n");
                }
            }
        }
        // Zero is the default left by the constructor, so a TS that never reported a level is
        // flagged here.
        if (this.ueInfoLevel == 0)
        {
            errors.append("ueInfoLevel is missing or invalid\n");
        }
        // The array overload reports an interior null; an all-null array such as the default
        // mgmtPort passes because no non-null entry follows a gap.
        isNotEmpty("mgmtPort", mgmtPort, errors);
        isNotEmpty("altMgmtPort", altMgmtPort, errors);
        if (ifs.size() == 0)
        {
            errors.append("No interfaces reported");
        }
        if (portInfos.size() == 0)
        {
            errors.append("No portinfocoms reported");
        }
        // More port info rows than interface rows is flagged.
        if (portInfos.size() > ifs.size())
        {
            errors.append("Number of interfaces < number of portinfocoms");
        }
        for (String[] k: ifs)
        {
            isNotEmpty("interface", k, errors);
        }
        for (String[] k: portInfos)
        {
            isNotEmpty("portinfocom", k, errors);
        }
        for (String[] k: wwans)
        {
            isNotEmpty("wwans", k, errors);
        }
        for (String[] k: wlans)
        {
            isNotEmpty("wlans", k, errors);
        }
        for (String[] k: routes)
        {
            isNotEmpty("route", k, errors);
        }
        // A null localLoop gives "localloop is missing"; a non-null one is checked for gaps.
        isNotEmpty("localloop", localLoop, errors);

        isNotEmpty("countryCode", countryCode, errors);
        isNotEmpty("primaryDns", primaryDns, errors);
        isNotEmpty("secondaryDns", secondaryDns, errors);
        isNotEmpty("tasIpAddrMode", tasIpAddrMode, errors);
        isNotEmpty("tsIpAddrMode", tsIpAddrMode, errors);
        // tasHostname only has to be non-null, so "" is accepted, while tsHostname has to be
        // non-empty.
        isNotNull("tasHostname", tasHostname, errors);
        isNotEmpty("tsHostname", tsHostname, errors);

        // Null in any of these four Boolean flags means the TS did not report it.
        if (em2k == null)
        {
            errors.append("limitEthMtu2k is missing or invalid");
        }
        if (vpnServerStatus == null)
        {
            errors.append("vpnServerStatus is missing or invalid");
        }
        if (vpnClientStatus == null)
        {
            errors.append("vpnClientStart is missing or invalid");
        }
        if (remoteTest == null)
        {
            errors.append("remoteTsMode is missing or invalid");
        }
        if (webProxyPort == -1)
        {
            errors.append("webProxyPort is missing\n");
        }

        return errors.toString();
    }

    /**
     * Appends "<name> is missing" and returns false for null; any string, even "", passes.
     */
    boolean isNotNull(String fieldName, String field, StringBuilder errors)
    {
        if (field == null)
        {
           errors.append(fieldName + " is missing\n");
           return false;
        }
        return true;
    }

    /**
     * Returns true for a string with at least one character; null and "" both add "<name> is
     * missing".
     */
    boolean isNotEmpty(String fieldName, String field, StringBuilder errors)
    {
        if (field == null || field.length() == 0)
        {
           errors.append(fieldName + " is missing\n");
           return false;
        }
        return true;
    }

    // Reports the first null entry that lies before the last non-null entry
    boolean isNotEmpty(String fieldName, String[] field, StringBuilder errors)
    {
        if (field == null)
        {
           errors.append(fieldName + " is missing\n");
           return false;
        }
        // Scans back from the end to the last non-null slot, then forward for a gap, so trailing
        // nulls are allowed. For {"a", null, "b", null}: lastNotNull = 2, slot 1 is null, so
        // "name[1] is missing" is appended and false returned; an all-null array gives lastNotNull
        // = -1 and passes.
        int lastNotNull = field.length - 1;
        while (lastNotNull >= 0)
        {
            if (field[lastNotNull] != null)
            {
                break;
            }
            lastNotNull--;
        }
        for (int i = 0; i <= lastNotNull; i++)
        {
            if (field[i] == null)
            {
                errors.append(fieldName + "[" + i + "] is missing\n");
                return false;
            }
        }
        return true;
    }

    /**
     * Lists differences as lines of the form "\nfield: old -> new", continuing past the first
     * difference so one call shows every change; returns "" for null, for the same object, or when
     * nothing it looks at differs. It covers searchDns, but not comments or the Fireball fields,
     * so _equals can be false while diff returns "".
     */
    public String diff(TsConfigInfo o)
    {
        StringBuilder example = new StringBuilder();
        if (null == o) return "";
        if (this == o) return "";
        if (!ethDriver.equals(o.ethDriver))  example.append("\nethDriver: " + ethDriver + " -> " + o.ethDriver);
        if (!threadModel.equals(o.threadModel))  example.append("\nthreadModel: " + threadModel + " -> " + o.threadModel);
        // A thread model list difference is reported by name only, without values.
        if (!threadModels.equals(o.threadModels))  example.append("\nthreadModels");

        // A length mismatch adds a bare "mgmtPort" line; then each differing slot adds its index
        // with old and new values.
        if (mgmtPort != o.mgmtPort)
        {
            if (mgmtPort.length != o.mgmtPort.length) example.append("\nmgmtPort");
            else if (mgmtPort.length !=  MGMT_TOTAL_FIELDS) example.append("\nmgmtPort");
            for (int i = 0; i < MGMT_TOTAL_FIELDS; i++)
            {
                if (!mgmtPort[i].equals(o.mgmtPort[i]))  example.append("\nmmgmtPort[" + i + "] " + mgmtPort[i] + " -> " + o.mgmtPort[i]);
            }
        }
        if (ipv4MgmtAddr != o.ipv4MgmtAddr)
        {
            if (ipv4MgmtAddr.length != o.ipv4MgmtAddr.length) example.append("\nipv4MgmtAddr");
            if (ipv4MgmtAddr.length ==  IPV4_ADDR_TOTAL_FIELDS)
            {
                for (int i = 0; i < IPV4_ADDR_TOTAL_FIELDS; i++)
                {
                    if (ipv4MgmtAddr[i] != null && !ipv4MgmtAddr[i].equals(o.ipv4MgmtAddr[i]))  example.append("\nipv4MgmtAddr[" + i + "] " + ipv4MgmtAddr[i] + " -> " + o.ipv4MgmtAddr[i]);
                }
            }
        }

        // A null on one side only adds a bare "localLoop" line.
        if ((localLoop == null) != (o.localLoop == null)) example.append("\nlocalLoop");

        if (localLoop != null )
        {
            if (localLoop.length != o.localLoop.length) example.append("\nlocalLoop");
            else if (localLoop.length != LL_TOTAL_FIELDS) example.append("\nlocalLoop");
            for (int i = 0; i < LL_TOTAL_FIELDS; i++)
            {
                if (!localLoop[i].equals(o.localLoop[i]))  example.append("\nlocalLoop[" + i + "] " + localLoop[i] + " -> " + o.localLoop[i]);
            }
        }

        // Both NTP arrays are joined with commas so the whole list shows on one line.
        if (!Arrays.deepEquals(ntpIp, o.ntpIp))  example.append("\nntpIp: " + Strings.Flatten(Arrays.asList(ntpIp), ",") + " -> " + Strings.Flatten(Arrays.asList(o.ntpIp), ","));
        if (!ntpActive.equals(o.ntpActive))       example.append("\nntpActive: " + ntpActive + " -> " + o.ntpActive);

        if (ospf != o.ospf) example.append("\nospf: " + ospf + " -> " + o.ospf);
        if (ospf)
        {
            if (ospfPwd != o.ospfPwd) example.append("\nospfPwd: " + ospfPwd + " -> " + o.ospfPwd);
            if (ospfPwd)
            {
                if (!ospfPwdStr.equals(o.ospfPwdStr)) example.append("\nospfPwdStr: " + ospfPwdStr + " -> " + o.ospfPwdStr);
            }
            // Router and area are printed together whenever either differs.
            if (!ospfRouter.equals(o.ospfRouter) || !ospfArea.equals(o.ospfArea))
            {
                example.append("\nospfRouter: " + ospfRouter + " -> " + o.ospfRouter);
                example.append("\nospfArea: " + ospfArea + " -> " + o.ospfArea);
            }
        }

        if (rip != o.rip) example.append("\nrip: " + rip + " -> " + o.rip);
        if (bgp != o.bgp) example.append("\nbgp: " + bgp + " -> " + o.bgp);
        if (rip)
        {
            if (!ripVersion.equals(o.ripVersion)) example.append("\nripVersion: " + ripVersion + " -> " + o.ripVersion);
        }
        if (bgp)
        {
            if (!bgpAsNum.equals(o.bgpAsNum)) example.append("\nbgpAsNum: " + bgpAsNum + " -> " + o.bgpAsNum);
        }

        // A count mismatch adds just the section name; rows are then compared by position, using
        // this instance's row count.
        if (bgp)
        {
            if (bgpNeighbors.size() != o.bgpNeighbors.size()) example.append("\nbgpNeighbors");
            for (int k = 0; k < bgpNeighbors.size(); k++)
            {
                String[] nb
                        = bgpNeighbors.get(k);
                String[] onb = o.bgpNeighbors.get(k);
                for (int i = 0; i < BGP_TOTAL_FIELDS; i++)
                {
                    if (!nb[i].equals(onb[i])) example.append("\nbgpNeighbors[" + k + "][" + i + "] " + nb[i] + " -> " + onb[i]);
                }
            }
        }
        if (!reserved.equals(o.reserved))  example.append("\nreserved: " + reserved + " -> " + o.reserved);

        // Same pattern for interfaces, port infos, wlans and routes: a bare section name for a
        // size change, then "[row][field] old -> new" lines.
        if (ifs.size() != o.ifs.size()) example.append("\ninterfaces");
        for (int k = 0; k < ifs.size(); k++)
        {
            String[] iface = ifs.get(k);
            String[] oif = o.ifs.get(k);
            for (int i = 0; i < IF_TOTAL_FIELDS; i++)
            {
                if (!iface[i].equals(oif[i])) example.append("\ninterface[" + k + "][" + i + "] " + iface[i] + " -> " + oif[i]);
            }
        }

        if (portInfos.size() != o.portInfos.size()) example.append("\nportinfocoms");
        for (int k = 0; k < portInfos.size(); k++)
        {
            String[] p = portInfos.get(k);
            String[] op = o.portInfos.get(k);
            for (int i = 0; i < PI_TOTAL_FIELDS; i++)
            {
                if (p[i] == null)
                {
                    if (op[i] != null) example.append("\nportinfocom[" + k + "][" + i + "] " + p[i] + " -> " + op[i]);
                }
                else
                {
                    if (!p[i].equals(op[i])) example.append("\nportinfocom[" + k + "][" + i + "] " + p[i] + " -> " + op[i]);
                }
            }
        }

        if (wlans.size() != o.wlans.size()) example.append("\nwlans");
        for (int k = 0; k < wlans.size(); k++)
        {
            String[] mif = wlans.get(k);
            String[] omif = o.wlans.get(k);
            for (int i = 0; i < WIFI_TOTAL_FIELDS; i++)
            {
                if (!mif[i].equals(omif[i])) example.append("\nwlan[" + k + "][" + i + "] " + mif[i] + " -> " + omif[i]);
            }
        }

        if (routes.size() != o.routes.size()) example.append("\nroutes");
        for (int k = 0; k < routes.size(); k++)
        {
            String[] route = routes.get(k);
            String[] oroute = o.routes.get(k);
            for (int i = 0; i < ROUTE_TOTAL_FIELDS; i++)
            {
                if (!route[i].equals(oroute[i])) example.append("\nstaticRoute[" + k + "][" + i + "] " + route[i] + " -> " + oroute[i]);
            }
        }


        if (!primaryDns.equals(o.primaryDns)) example.append("\nprimaryDns: " + primaryDns + " -> " + o.primaryDns);
        if (!secondaryDns.equals(o.secondaryDns)) example.append("\nsecondaryDns: " + secondaryDns + " -> " + o.secondaryDns);
        if (!searchDns.equals(o.searchDns)) example.append("\nsearchDns: " + searchDns + " -> " + o.searchDns);
        if (reserveQosResources != o.reserveQosResources) example.append("\nreserveQosResources: " + reserveQosResources + " -> " + o.reserveQosResources);
        if (reserveDspResources != o.reserveDspResources) example.append("\nreserveDspResources: " + reserveDspResources + " -> " + o.reserveDspResources);
        if (reserveExtAppResources != o.reserveExtAppResources) example.append("\nreserveExtAppResources: " + reserveExtAppResources + " -> " + o.reserveExtAppResources);
        if (maxExtAppCores != o.maxExtAppCores) example.append("\nmaxExtAppCores: " + maxExtAppCores + " -> " + o.maxExtAppCores);
        if (!countryCode.equals(o.countryCode)) example.append("\ncountryCode: " + countryCode + " -> " + o.countryCode);
        if (dpdk != o.dpdk) example.append("\ndpdk: " + dpdk + " -> " + o.dpdk);
        if (ueInfoLevel != o.ueInfoLevel) example.append("\nueInfoLevel: " + ueInfoLevel + " -> " + o.ueInfoLevel);
        if (!timeSyncProtocol.equals(o.timeSyncProtocol)) example.append("\ntimeSyncProtocol: " + timeSyncProtocol + " -> " + o.timeSyncProtocol);
        if (!ptpTransportMode.equals(o.ptpTransportMode)) example.append("\nptpTransportMode: " + ptpTransportMode + " -> " + o.ptpTransportMode);
        if (!ptpIpMode.equals(o.ptpIpMode)) example.append("\nptpIpMode: " + ptpIpMode + " -> " + o.ptpIpMode);
        if (!ptpMasterIp.equals(o.ptpMasterIp)) example.append("\nptpMasterIp: " + ptpMasterIp + " -> " + o.ptpMasterIp);
        if (!tasIpAddrMode.equals(o.tasIpAddrMode)) example.append("\ntasIpAddrMode: " + tasIpAddrMode + " -> " + o.tasIpAddrMode);
        if (!tsIpAddrMode.equals(o.tsIpAddrMode)) example.append("\ntsIpAddrMode: " + tsIpAddrMode + " -> " + o.tsIpAddrMode);
        if (!tasHostname.equals(o.tasHostname)) example.append("\ntasHostname: " + tasHostname + " -> " + o.tasHostname);
        if (!tsHostname.equals(o.tsHostname)) example.append("\ntsHostname: " + tsHostname + " -> " + o.tsHostname);
        if (vpnClientStatus != o.vpnClientStatus) example.append("\nvpnClientStatus: " + vpnClientStatus + " -> " + o.vpnClientStatus);
        if (vpnServerStatus != o.vpnServerStatus) example.append("\nvpnServerStatus: " + vpnServerStatus + " -> " + o.vpnServerStatus);
        if (em2k != o.em2k) example.append("\nem2k: " + em2k + " -> " + o.em2k);
        if (remoteTest != o.remoteTest) example.append("\nremoteTest: " + remoteTest + " -> " + o.remoteTest);
        if (webProxyPort != o.webProxyPort) example.append("\nwebProxyPort: " + webProxyPort + " -> " + o.webProxyPort);
        // Compared by length and then element by element, as in _equals.
        if (altMgmtPort != o.altMgmtPort)
        {
            if (altMgmtPort.length != o.altMgmtPort.length) example.append("\naltMgmtPort");
            for (int i = 0; i < altMgmtPort.length; i++)
            {
                if (!altMgmtPort[i].equals(o.altMgmtPort[i])) example.append("\naltMgmtPort[" + i + "] " + altMgmtPort[i] + " -> " + o.altMgmtPort[i]);
            }
        }
        if (advSec != o.advSec) example.append("\ncomment: " + advSec + " -> " + o.advSec);
        if (!tasPublicIpAddress.equals(o.tasPublicIpAddress)) example.append("\ntasPublicIpAddress: " + tasPublicIpAddress + " -> " + o.tasPublicIpAddress);

        return example.toString();
    }
    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the version
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * @return the ethDriver
     */
    public String getEthDriver()
    {
        return ethDriver;
    }

    /**
     * @param ethDriver the ethDriver to set
     */
    public void setEthDriver(String ethDriver)
    {
        this.ethDriver = ethDriver;
    }

    /**
     * @return the threadModel
     */
    public String getThreadModel()
    {
        return threadModel;
    }

    /**
     * @param threadModel the threadModel to set
     */
    public void setThreadModel(String threadModel)
    {
        this.threadModel = threadModel;
    }

    /**
     * @return the supportedThreadModels
     */
    public ArrayList<String> getThreadModels()
    {
        // Returns the live list, which setAttribute ThreadModel consults; changes through it
        // affect this instance.
        return threadModels;
    }

    /**
     * @param threadModels the supportedThreadModels to set
     */
    public void setThreadModels(ArrayList<String> threadModels)
    {
        // Stores the caller's list itself, so later changes by the caller show up here.
        this.threadModels = threadModels;
    }

    /**
     * @return the platform
     */
    public String getPlatform()
    {
        return platform;
    }

    /**
     * @param platform the platform to set
     */
    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    /**
     * @return the os
     */
    public String getOs()
    {
        return os;
    }

    /**
     * @param os the os to set
     */
    public void setOs(String os)
    {
        this.os = os;
    }

    /**
     * @return the bgp
     */
    public boolean isBgp()
    {
        return bgp;
    }

    /**
     * @param bgp the bgp to set
     */
    public void setBgp(boolean bgp)
    {
        this.bgp = bgp;
    }

    /**
     * @return the bgpAsNum
     */
    public String getBgpAsNum()
    {
        return bgpAsNum;
    }

    /**
     * @param bgpAsNum the bgpAsNum to set
     */
    public void setBgpAsNum(String bgpAsNum)
    {
        this.bgpAsNum = bgpAsNum;
    }

    /**
     * @return the bgpNeighbors
     */
    public ArrayList<String[]> getBgpNeighbors()
    {
        return bgpNeighbors;
    }

    /**
     * @param bgpNeighbors the bgpNeighbors to set
     */
    public void setBgpNeighbors(ArrayList<String[]> bgpNeighbors)
    {
        this.bgpNeighbors = bgpNeighbors;
    }

    /**
     * @return the reserved
     */
    public ArrayList<String> getReserved()
    {
        return reserved;
    }

    /**
     * @param reserved the reserved to set
     */
    public void setReserved(ArrayList<String> reserved)
    {
        this.reserved = reserved;
    }

    /**
     * @return the ifs
     */
    public ArrayList<String[]> getIfs()
    {
        // The live list that IfAccess handles read by index; adding or removing rows shifts what
        // existing handles address.
        return ifs;
    }

    /**
     * @param ifs the ifs to set
     */
    public void setIfs(ArrayList<String[]> ifs)
    {
        this.ifs = ifs;
    }

    /**
     * @return the portInfos
     */
    public ArrayList<String[]> getPortInfos()
    {
        return portInfos;
    }

    /**
     * @param portInfos the portInfos to set
     */
    public void setPortInfos(ArrayList<String[]> portInfos)
    {
        this.portInfos = portInfos;
    }

    /**
     * @return the wlans
     */
    public ArrayList<String[]> getWiFis()
    {
        // Returns wlans, the list WifiAccess handles read.
        return wlans;
    }

    /**
     * @param wlans the wlans to set
     */
    public void setWiFis(ArrayList<String[]> wlans)
    {
        this.wlans = wlans;
    }

    /*
     * @return the mgmtPorts
     */
    public String[] getMgmtPort()
    {
        // Returns the live array; the Tcl accessors write into it in place.
        return mgmtPort;
    }

    /**
     * @param port the mgmtPort to set
     */
    public void setMgmtPort(String[] port)
    {
        this.mgmtPort = port;
    }

    /*
     * @return the alternate IPv4 management address
     */
    public String[] getAltPort()
    {
        // Returns ipv4MgmtAddr, not altMgmtPort; getAltMgmtPort returns the latter.
        return ipv4MgmtAddr;
    }

    /**
     * @param port the alternate IPv4 management address to set
     */
    public void setAltPort(String[] port)
    {
        // Replaces ipv4MgmtAddr; readers use it only when it holds at least five entries.
        this.ipv4MgmtAddr = port;
    }

    /**
     * @return the localLoop_pool
     */
    public String[] getLocalLoop()
    {
        // May be null when no local loop pool was set.
        return localLoop;
    }

    /**
     * @param pool the localLoop_pool to set
     */
    public void setLocalLoop(String[] pool)
    {
        // A non-null array should hold four entries, because the Tcl accessors index LL_POOL
        // through LL_NUM_IPS_V6 directly.
        this.localLoop = pool;
    }

    /**
     * @return the NTP IPs
     */
    public String[] getNtpIp()
    {
        // Returns the live array; slot 0 is NtpIP and slot i is NtpIP(i+1).
        return ntpIp;
    }

    /**
     * @param ip the NTP IPs to set
     */
    public void setNtpIp(String[] ip)
    {
        // The Tcl layer reads up to the new array's length, so its size sets how many NtpIP<n>
        // names exist.
        this.ntpIp = ip;
    }

    /**
     * @return the ntpTraces
     */
    public ArrayList<String> getNtpTraces()
    {
        return ntpTrace;
    }

    /**
     * @param ntpTrace the ntpTraces to set
     */
    public void setNtpTraces(ArrayList<String> ntpTrace)
    {
        this.ntpTrace = ntpTrace;
    }

    /**
     * @return the ospf
     */
    public boolean isOspf()
    {
        return ospf;
    }

    /**
     * @param ospf the ospf to set
     */
    public void setOspf(boolean ospf)
    {
        this.ospf = ospf;
    }

    /**
     * @return the ospfArea
     */
    public String getOspfArea()
    {
        return ospfArea;
    }

    /**
     * @param ospfArea the ospfArea to set
     */
    public void setOspfArea(String ospfArea)
    {
        this.ospfArea = ospfArea;
    }

    /**
     * @return the ospfPwd
     */
    public boolean isOspfPwd()
    {
        return ospfPwd;
    }

    /**
     * @param ospfPwd the ospfPwd to set
     */
    public void setOspfPwd(boolean ospfPwd)
    {
        this.ospfPwd = ospfPwd;
    }

    /**
     * @return the ospfPwdStr
     */
    public String getOspfPwdStr()
    {
        return ospfPwdStr;
    }

    /**
     * @param ospfPwdStr the ospfPwdStr to set
     */
    public void setOspfPwdStr(String ospfPwdStr)
    {
        this.ospfPwdStr = ospfPwdStr;
    }

    /**
     * @return the ospfRouter
     */
    public String getOspfRouter()
    {
        return ospfRouter;
    }

    /**
     * @param ospfRouter the ospfRouter to set
     */
    public void setOspfRouter(String ospfRouter)
    {
        this.ospfRouter = ospfRouter;
    }

    /**
     * @return the rip
     */
    public boolean isRip()
    {
        return rip;
    }

    /**
     * @param rip the rip to set
     */
    public void setRip(boolean rip)
    {
        this.rip = rip;
    }

    /**
     * @return the ripVersion
     */
    public String getRipVersion()
    {
        return ripVersion;
    }

    /**
     * @param ripVersion the ripVersion to set
     */
    public void setRipVersion(String ripVersion)
    {
        this.ripVersion = ripVersion;
    }

    /**
     * @return the routes
     */
    public ArrayList<String[]> getRoutes()
    {
        return routes;
    }

    /**
     * @param routes the routes to set
     */
    public void setRoutes(ArrayList<String[]> routes)
    {
        this.routes = routes;
    }

    /**
     * @return the tas_ip
     */
    public String getTasIp()
    {
        return tasIp;
    }

    /**
     * @param tasIp the tas_ip to set
     */
    public void setTasIp(String tasIp)
    {
        this.tasIp = tasIp;
    }

    /**
     * @return always null
     */
    public String getIpSec()
    {
        return null;
    }

    /**
     * @param ipsec ignored
     */
    public void setIpSec(String ipsec)
    {
        // ignored
    }

    /**
     * @return the wwans
     */
    public ArrayList<String[]> getWwans()
    {
        return wwans;
    }

    /**
     * @param wwans the wwans to set
     */
    public void setWwans(ArrayList<String[]> wwans)
    {
        this.wwans = wwans;
    }

    /**
     * @return the primaryDns
     */
    public String getPrimaryDns()
    {
        return primaryDns;
    }

    /**
     * @param primaryDns the primaryDns to set
     */
    public void setPrimaryDns(String primaryDns)
    {
        this.primaryDns = primaryDns;
    }

    /**
     * @return the secondaryDns
     */
    public String getSecondaryDns()
    {
        return secondaryDns;
    }

    /**
     * @param secondaryDns the secondaryDns to set
     */
    public void setSecondaryDns(String secondaryDns)
    {
        this.secondaryDns = secondaryDns;
    }

    /**
     * @return the reserveQosResources
     */
    public Boolean getReserveQosResources()
    {
        return reserveQosResources;
    }

    /**
     * @param reserveQosResources the reserveQosResources to set
     */
    public void setReserveQosResources(boolean reserveQosResources)
    {
        // Takes a primitive boolean, so after this call the field is never null and setAttribute
        // then treats QoS reservation as supported.
        this.reserveQosResources = reserveQosResources;
    }

    /**
     * @return the reserveDspResources
     */
    public Boolean getReserveDspResources()
    {
        return reserveDspResources;
    }

    /**
     * @param reserveDspResources the reserveDspResources to set
     */
    public void setReserveDspResources(boolean reserveDspResources)
    {
        // Same rule as QoS: once called, the DSP reservation counts as supported by the Tcl
        // setter.
        this.reserveDspResources = reserveDspResources;
    }

    /**
     * @return the reserveExtAppResources
     */
    public Integer getReserveExtAppResources()
    {
        return reserveExtAppResources;
    }

    /**
     * @param reserveExtAppResources the reserveExtAppResources to set
     */
    public void setReserveExtAppResources(Integer reserveExtAppResources)
    {
        // Passing null marks the external-app reservation as unsupported again and removes
        // MaxExtAppCores from getAllAttributes.
        this.reserveExtAppResources = reserveExtAppResources;
    }

    /**
     * @return the maxExtAppCores
     */
    public int getMaxExtAppCores()
    {
        return maxExtAppCores;
    }

    /**
     * @param reserveExtAppCores the maxExtAppCores to set
     */
    public void setMaxExtAppCores(int reserveExtAppCores)
    {
        this.maxExtAppCores = reserveExtAppCores;
    }


    public String getCountryCode()
    {
        return countryCode;
    }

    /**
     * @param countryCode the countryCode to set
     */
    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    /**
     * @return the dpdk setting
     */
    public int getDpdk()
    {
        return dpdk;
    }

    public int getUeInfoLevel()
    {
        return ueInfoLevel;
    }

    public void setUeInfoLevel(int level)
    {
        // No range check here, unlike the Tcl path, which accepts only 1 through 10.
        this.ueInfoLevel = level;
    }
    /**
     * @return the timeSyncProtocol
     */
    public String getTimeSyncProtocol()
    {
        return timeSyncProtocol;
    }

    /**
     * @param timeSyncProtocol the timeSyncProtocol to set
     */
    public void setTimeSyncProtocol(String timeSyncProtocol)
    {
        // Setting "" makes setAttribute refuse TimeSyncProtocol and every Ptp* attribute.
        this.timeSyncProtocol = timeSyncProtocol;
    }

    /**
     * @return the ptpTransportMode
     */
    public String getPtpTransportMode()
    {
        return ptpTransportMode;
    }

    /**
     * @param ptpTransportMode the ptpTransportMode to set
     */
    public void setPtpTransportMode(String ptpTransportMode)
    {
        this.ptpTransportMode = ptpTransportMode;
    }

    /**
     * @return the ptpIpMode
     */
    public String getPtpIpMode()
    {
        return ptpIpMode;
    }

    /**
     * @param ptpIpMode the ptpIpMode to set
     */
    public void setPtpIpMode(String ptpIpMode)
    {
        this.ptpIpMode = ptpIpMode;
    }

    /**
     * @return the ptpMasterIp
     */
    public String getPtpMasterIp()
    {
        return ptpMasterIp;
    }

    /**
     * @param ptpMasterIp the ptpMasterIp to set
     */
    public void setPtpMasterIp(String ptpMasterIp)
    {
        this.ptpMasterIp = ptpMasterIp;
    }

    public String getTasIpAddrMode()
    {
        return tasIpAddrMode;
    }

    public void setTasIpAddrMode(String tasIpAddrMode)
    {
        // An empty mode makes getAllAttributes leave out both TasIpAddrMode and TasHostname.
        this.tasIpAddrMode = tasIpAddrMode;
    }

    public String getTsIpAddrMode()
    {
        return tsIpAddrMode;
    }

    public void setTsIpAddrMode(String tsIpAddrMode)
    {
        this.tsIpAddrMode = tsIpAddrMode;
    }

    public String getTasPublicIpAddress()
    {
        return tasPublicIpAddress;
    }

    public void setTasPublicIpAddress(String tasPublicIpAddress)
    {
        this.tasPublicIpAddress = tasPublicIpAddress;
    }

    public String getTasHostname()
    {
        return tasHostname;
    }

    public void setTasHostname(String tasHostname)
    {
        this.tasHostname = tasHostname;
    }

    public String getTsHostname()
    {
        return tsHostname;
    }

    public void setTsHostname(String tsHostname)
    {
        this.tsHostname = tsHostname;
    }

    public Boolean isServerVpnEnabled()
    {
        return vpnServerStatus;
    }

    /**
     * getAllAttributes emits this flag only while vpnClientStatus is non-null.
     */
    public void setServerVpn(Boolean vpnServerStatus)
    {
        this.vpnServerStatus = vpnServerStatus;
    }

    public Boolean isClientVpnEnabled()
    {
        return vpnClientStatus;
    }

    public void setClientVpn(Boolean vpnClientStatus)
    {
        this.vpnClientStatus = vpnClientStatus;
    }

    public Boolean isLimitEthMtu2k()
    {
        return em2k;
    }

    public void setLimitEthMtu2k(Boolean em2k)
    {
        this.em2k = em2k;
    }

    public Boolean supportsRemoteTest()
    {
        return remoteTest;
    }

    public void setRemoteTest(Boolean remoteTest)
    {
        // Null makes the EnableRemoteTest attribute unavailable to Tcl in both directions.
        this.remoteTest = remoteTest;
    }

    public int getWebProxyPort()
    {
        return webProxyPort;
    }

    public void setWebProxyPort(int wpp)
    {
        // Any negative value makes the Tcl layer treat the proxy port as unsupported; -1 also
        // trips checkExpectedValues.
        this.webProxyPort = wpp;
    }

    public String[] getAltMgmtPort()
    {
        return altMgmtPort;
    }

    /**
     * Stores the caller's array; _equals and diff compare it element by element.
     */
    public void setAltMgmtPort(String[] altMgmtPort)
    {
        this.altMgmtPort = altMgmtPort;
    }

    public boolean hasAdvancedSecurity()
    {
        return this.advSec;
    }

    public String getSearchDns()
    {
        return searchDns;
    }

    public void setSearchDns(String d)
    {
        this.searchDns = d;
    }

    public String getNtpActive()
    {
        return ntpActive;
    }

    public void setNtpActove(String d)
    {
        // Stores the value the NtpActive attribute returns; _equals and diff compare it with
        // equals, so it should not be null.
        this.ntpActive = d;
    }

    // The names the TS configuration editor (TsConfigFrame) uses for the members above.
    public ArrayList<String[]> getInterfaces() { return getIfs(); }
    public void setInterfaces(ArrayList<String[]> ifs) { setIfs(ifs); }
    public ArrayList<String[]> getPorts() { return getPortInfos(); }
    public void setPorts(ArrayList<String[]> ports) { setPortInfos(ports); }
    public ArrayList<String[]> getCards() { return getWiFis(); }
    public void setCards(ArrayList<String[]> cards) { setWiFis(cards); }
    public ArrayList<String[]> getAdapters() { return getWwans(); }
    public void setAdapters(ArrayList<String[]> adapters) { setWwans(adapters); }
    public ArrayList<String[]> getStaticRoutes() { return getRoutes(); }
    public void setStaticRoutes(ArrayList<String[]> routes) { setRoutes(routes); }
    public String[] getLocalPool() { return getLocalLoop(); }
    public void setLocalPool(String[] pool) { setLocalLoop(pool); }
    /**
     * The same ipv4MgmtAddr array as getAltPort and setAltPort.
     */
    public String[] getAltIpv4() { return ipv4MgmtAddr; }
    public void setAltIpv4(String[] addr) { ipv4MgmtAddr = addr; }
    public String[] getNtpCredentials() { return getNtpIp(); }
    public void setNtpCredentials(String[] ntp) { setNtpIp(ntp); }
    public ArrayList<String> getSupportedThreadModels() { return getThreadModels(); }
    /**
     * The Polqa names map to the QoS reservation fields, with the same null-means-unsupported
     * rule.
     */
    public Boolean getReservePolqa() { return getReserveQosResources(); }
    public void setReservePolqa(boolean on) { setReserveQosResources(on); }
    public Boolean getReserveDsp() { return getReserveDspResources(); }
    public void setReserveDsp(boolean on) { setReserveDspResources(on); }
    public Integer getExtAppsCores() { return getReserveExtAppResources(); }
    public void setExtAppsCores(Integer cores) { setReserveExtAppResources(cores); }
    public int getMaxExtAppsCores() { return getMaxExtAppCores(); }
    public int getDpdkVersion() { return getDpdk(); }
    public String getTimeSync() { return getTimeSyncProtocol(); }
    public void setTimeSync(String protocol) { setTimeSyncProtocol(protocol); }
    public String getPtpTransport() { return getPtpTransportMode(); }
    public void setPtpTransport(String mode) { setPtpTransportMode(mode); }
    /**
     * The management address mode maps to tsIpAddrMode, and getTasAddressMode to tasIpAddrMode.
     */
    public String getMgmtAddressMode() { return getTsIpAddrMode(); }
    public void setMgmtAddressMode(String mode) { setTsIpAddrMode(mode); }
    public String getTasAddressMode() { return getTasIpAddrMode(); }
    public String getHostname() { return getTsHostname(); }
    public void setHostname(String hostname) { setTsHostname(hostname); }
    /**
     * Using a VPN maps to the client flag and TAS hosting maps to the server flag.
     */
    public Boolean getUsingVpn() { return isClientVpnEnabled(); }
    public Boolean getTasHostingVpn() { return isServerVpnEnabled(); }
    public Boolean getLimitMtu2k() { return isLimitEthMtu2k(); }
    public void setLimitMtu2k(Boolean on) { setLimitEthMtu2k(on); }
    public Boolean getRemoteTestMode() { return supportsRemoteTest(); }
    public void setRemoteTestMode(Boolean on) { setRemoteTest(on); }
    public int getProxyPort() { return getWebProxyPort(); }
    public void setProxyPort(int port) { setWebProxyPort(port); }
    public boolean isAdvancedSecurity() { return hasAdvancedSecurity(); }
    /**
     * Recomputed on each call, so it reflects the current field values.
     */
    public String getWarnings() { return checkExpectedValues(); }
    public String getDeploymentType() { return deploymentType; }
    public void setDeploymentType(String type) { deploymentType = type; }
    public String getOsDetails() { return osDetails; }
    public void setOsDetails(String details) { osDetails = details; }
    public String getPlatformDetails() { return platformDetails; }
    public void setPlatformDetails(String details) { platformDetails = details; }
    public String getImageInfo() { return imageInfo; }
    public void setImageInfo(String info) { imageInfo = info; }
    public String getTsOptions() { return tsOptions; }
    public void setTsOptions(String options) { tsOptions = options; }
    public int getTotalCores() { return totalCores; }
    public Boolean getReserveFireballCores() { return reserveFireballCores; }
    /**
     * Takes a primitive, so after this call reserveFireballCores is never null.
     */
    public void setReserveFireballCores(boolean on) { reserveFireballCores = on; }
    public Integer getFireballReservedCores() { return fireballReservedCores; }
    public void setFireballReservedCores(Integer cores) { fireballReservedCores = cores; }
    public Integer getDataCoresPerProcess() { return dataCoresPerProcess; }
    public ArrayList<String> getHybridTypes() { return hybridTypes; }
    /** The TAS-wide IPsec tunnel mode, one of IPSEC_MODES; null while no IPsec mode is known, which hides the editor's IPSec tab. */
    public static String getIpsecMode() { return ipsecMode; }
    /**
     * Delegates to ValidateVlanIdRanges: null for valid text, otherwise a message.
     */
    public static String validateVlanIds(String csvIdRanges) { return ValidateVlanIdRanges(csvIdRanges); }


    /**
     * Builds one flat name/value list, mostly in alphabetical order, leaving out attributes the TS
     * does not support or that are empty, then appends a "children" pair with a handle per current
     * row. localLoop must be non-null with four entries and mgmtPort must hold the management
     * slots, because both are indexed without checks.
     */
    @Override
    public TclObject getAllAttributes() throws TclException
    {
        TclUtil attr = new TclUtil();
        attr.add("AdvancedSecurity", advSec);
        // The alternate address appears only when ipv4MgmtAddr holds at least five entries.
        if (ipv4MgmtAddr.length >= IPV4_ADDR_TOTAL_FIELDS)
        {
            attr.add("AltV4Address", ipv4MgmtAddr[IPV4_IP]);
            attr.add("AltV4Device", ipv4MgmtAddr[IPV4_DEVICE]);
            attr.add("AltV4Gateway", ipv4MgmtAddr[IPV4_GATEWAY]);
            attr.add("AltV4Mask", ipv4MgmtAddr[IPV4_MASK]);
        }
        attr.add("CountryCode", countryCode);
        attr.add("Dpdk", dpdk);
        if (this.remoteTest != null)
        {
            attr.add("EnableRemoteTest", remoteTest);
        }
        attr.add("LimitEthMtu2k", em2k);
        // Indexed directly, so localLoop must be non-null here even though toString and _equals
        // accept null.
        attr.add("LocalLoopPool", localLoop[LL_POOL]);
        attr.add("LocalLoopNumIps", localLoop[LL_NUM_IPS]);
        attr.add("LocalLoopV6Pool", localLoop[LL_POOL_V6]);
        attr.add("LocalLoopV6NumIps", localLoop[LL_NUM_IPS_V6]);
        // MaxExtAppCores is emitted only when the external-app reservation itself is supported.
        if (this.reserveExtAppResources != null)
        {
            attr.add("MaxExtAppCores", maxExtAppCores);
        }
        attr.add("MgmtPortAuto", mgmtPort[MGMT_AUTO]);
        attr.add("MgmtPortDuplex", mgmtPort[MGMT_DUPLEX]);
        attr.add("MgmtPortGateway", mgmtPort[MGMT_GATEWAY]);
        attr.add("MgmtPortHost", mgmtPort[MGMT_HOST]);
        attr.add("MgmtPortInterface", mgmtPort[MGMT_DEVICE]);
        attr.add("MgmtPortIp", mgmtPort[MGMT_IP]);
        attr.add("MgmtPortIpv6Gateway", mgmtPort[MGMT_IPV6GTWY]);
        attr.add("MgmtPortMask", mgmtPort[MGMT_MASK]);
        attr.add("MgmtPortMtu", mgmtPort[MGMT_MTU]);
        attr.add("MgmtPortNumIps", mgmtPort[MGMT_NUM_IPS]);
        attr.add("MgmtPortPool", mgmtPort[MGMT_POOL]);
        attr.add("MgmtPortSpeed", mgmtPort[MGMT_SPEED]);
        attr.add("NtpActive", ntpActive);
        // Stops at the first null slot and skips empty ones; names are NtpIP for slot 0 and
        // NtpIP<i+1> after. For {"a", "", "c", null, ...} this emits NtpIP=a and NtpIP3=c.
        for (int i = 0; i < ntpIp.length && ntpIp[i] != null; i++)
        {
            if (ntpIp[i] != null && ntpIp[i].length() > 0)
            {
                // Slot 0 gets no number suffix, so slot 1 is NtpIP2 rather than NtpIP1.
                attr.add("NtpIP" +  (i>0 ? ""+(i+1) : ""), ntpIp[i]);
            }
        }
        attr.add("OS", os);
        if (this.reserveDspResources != null)
        {
            attr.add("ReserveDspResources", reserveDspResources.booleanValue());
        }
        if (this.reserveExtAppResources != null)
        {
            attr.add("ReserveExtAppResources", reserveExtAppResources.intValue());
        }
        if (this.reserveQosResources != null)
        {
            attr.add("ReserveQosResources", reserveQosResources.booleanValue());
        }
        attr.add("Platform", platform);
        attr.add("PrimaryDNS", primaryDns);
        if (this.ptpIpMode.length() > 0)
        {
            attr.add("PtpIpMode", ptpIpMode);
        }
        if (this.ptpMasterIp.length() > 0)
        {
            attr.add("PtpMasterIp", ptpMasterIp);
        }
        if (ptpTransportMode.length() > 0)
        {
            attr.add("PtpTransportMode", ptpTransportMode);
        }
        if (searchDns.length() > 0)
        {
            attr.add("SearchDns", searchDns);
        }
        attr.add("SecondaryDNS", secondaryDns);
        attr.add("SupportedThreadModels", Strings.Flatten(threadModels, ","));
        // The TAS hostname is emitted only together with a non-empty TAS address mode; the TS pair
        // below follows the same rule.
        if (tasIpAddrMode.length() > 0)
        {
            attr.add("TasHostname", tasHostname);
            attr.add("TasIpAddrMode", tasIpAddrMode);
        }
        attr.add("TasIP", tasIp);
        if (tasPublicIpAddress.length() > 0)
        {
            attr.add("TasPublicIpAddress", tasPublicIpAddress);
        }
        if (threadModel.length() > 0)
        {
            attr.add("ThreadModel", threadModel);
        }
        attr.add("TimeSyncProtocol", timeSyncProtocol);
        if (tsIpAddrMode.length() > 0)
        {
            attr.add("TsHostname", tsHostname);
            attr.add("TsIpAddrMode", tsIpAddrMode);
        }
        attr.add("UeInfoLevel", ueInfoLevel);
        // Both VPN flags are gated on the client flag alone.
        if (vpnClientStatus != null)
        {
            attr.add("VpnClientEnabled", vpnClientStatus);
            attr.add("VpnServerEnabled", vpnServerStatus);
        }
        // -1 hides the proxy port.
        if (webProxyPort > -1)
        {
            attr.add("WebProxyPort", webProxyPort);
        }

        // children
        TclUtil children = new TclUtil();
        // Child names carry 0-based row positions, such as Eth0 and Eth1, matching the index each
        // handle holds.
        for (int i = 0; i < ifs.size(); i++)
        {
            children.add("Eth" + i, new IfAccess(i));
        }
        for (int i = 0; i < portInfos.size(); i++)
        {
            children.add("PortInfo" + i, new PortInfoAccess(i));
        }
        for (int i = 0; i < routes.size(); i++)
        {
            children.add("StaticRoute" + i, new RouteAccess(i));
        }
        for (int i = 0; i < wlans.size(); i++)
        {
            children.add("Wifi" + i, new WifiAccess(i));
        }
        for (int i = 0; i < wwans.size(); i++)
        {
            children.add("Wwan" + i, new WwanAccess(i));
        }
        // The children list is nested as one more pair named "children" inside the flat attribute
        // list.
        attr.add(TclUtil.CreatePair("children", children.getList()));
        return attr.getList();
    }

    /**
     * Matches the lowercased attribute name and returns a name/value pair with the canonical
     * capitalisation; names not listed here, including the Fireball and detail fields, raise
     * UnknownAttribute.
     */
    @Override
    public TclObject getAttribute(TclJavaObjectRef obj)
            throws TclException
    {
        // Lowercasing makes every comparison below case-insensitive, so "MgmtPortIp" and
        // "mgmtportip" are the same request.
        String attrName = obj.name.toLowerCase();
        // "children" alone or "children-<type>"; the type is what TclUtil.ParseChild extracts from
        // the name.
        if (attrName.equals("children") || attrName.startsWith("children-"))
        {
            int index = obj.index;
            String type = TclUtil.ParseChild(attrName);
            // With no type, every child handle of every kind is returned, as in getAllAttributes.
            if (type.length() == 0)
            {
                TclUtil children = new TclUtil();
                for (int i = 0; i < ifs.size(); i++)
                {
                    children.add("Eth" + i, new IfAccess(i));
                }
                for (int i = 0; i < portInfos.size(); i++)
                {
                    children.add("PortInfo" + i, new PortInfoAccess(i));
                }
                for (int i = 0; i < routes.size(); i++)
                {
                    children.add("StaticRoute" + i, new RouteAccess(i));
                }
                for (int i = 0; i < wlans.size(); i++)
                {
                    children.add("Wifi" + i, new WifiAccess(i));
                }
                for (int i = 0; i < wwans.size(); i++)
                {
                    children.add("Wwan" + i, new WwanAccess(i));
                }
                return children.getList();
            }
            // A negative index asks for every child of one type; a type not listed raises
            // UnknownChild.
            if (index < 0)
            {
                TclUtil multi = new TclUtil();
                if ("eth".equals(type))
                {
                    for (int i = 0; i < ifs.size(); i++)
                    {
                        multi.add("Eth" + i, new IfAccess(i));
                    }
                }
                else if ("portinfo".equals(type))
                {
                    for (int i = 0; i < portInfos.size(); i++)
                    {
                        multi.add("PortInfo" + i, new PortInfoAccess(i));
                    }
                }
                else if ("staticroute".equals(type))
                {
                    for (int i = 0; i < routes.size(); i++)
                    {
                        multi.add("StaticRoute" + i, new RouteAccess(i));
                    }
                }
                else if ("wifi".equals(type))
                {
                    for (int i = 0; i < wlans.size(); i++)
                    {
                        multi.add("Wifi" + i, new WifiAccess(i));
                    }
                }
                else if ("wwan".equals(type))
                {
                    for (int i = 0; i < wwans.size(); i++)
                    {
                        multi.add("Wwan" + i, new WwanAccess(i));
                    }
                }
                else
                {
                    throw TclUtil.UnknownChild(tclName, type);
                }
                return multi.getList();
            }
            // A non-negative index returns one handle; the index is not compared with the list
            // size here, and the handle reads its row only when one of its methods runs.
            if (type.equals("eth"))
            {
                return TclUtil.CreatePair("Eth", new IfAccess(index));
            }
            else if (type.equals("portinfo"))
            {
                return TclUtil.CreatePair("PortInfo", new PortInfoAccess(index));
            }
            else if (type.equals("staticroute"))
            {
                return TclUtil.CreatePair("StaticRoute", new RouteAccess(index));
            }
            else if (type.equals("wifi"))
            {
                return TclUtil.CreatePair("Wifi", new WifiAccess(index));
            }
            else if (type.equals("wwan"))
            {
                return TclUtil.CreatePair("Wwan", new WwanAccess(index));
            }
            throw TclUtil.UnknownChild(tclName, type);
        }
        if (attrName.equals("supportedthreadmodels"))
        {
            return TclUtil.CreatePair("SupportedThreadModels", Strings.Flatten(threadModels, ","));
        }
        if (attrName.equals("threadmodel"))
        {
            return TclUtil.CreatePair("ThreadModel", threadModel);
        }
        if (attrName.equals("countrycode"))
        {
            return TclUtil.CreatePair("CountryCode", countryCode);
        }
        if (attrName.equals("limitethmtu2k"))
        {
            return TclUtil.CreatePair("LimitEthMtu2k", em2k);
        }
        if (attrName.equals("enableremotetest"))
        {
            if (remoteTest == null)
            {
                throw TclUtil.GenericException("EnableRemoteTest not supported by this TS");
            }
            return TclUtil.CreatePair("EnableRemoteTest", remoteTest);
        }
        // With no alternate address (fewer than five entries) the four AltV4* attributes read as
        // "".
        if (attrName.equals("altv4address"))
        {
            if (ipv4MgmtAddr.length >= IPV4_ADDR_TOTAL_FIELDS)
            {
                return TclUtil.CreatePair("AltV4Address", ipv4MgmtAddr[IPV4_IP]);
            }
            return TclUtil.CreatePair("AltV4Address","");
        }
        if (attrName.equals("altv4device"))
        {
            if (ipv4MgmtAddr.length >= IPV4_ADDR_TOTAL_FIELDS)
            {
                return TclUtil.CreatePair("AltV4Device", ipv4MgmtAddr[IPV4_DEVICE]);
            }
            return TclUtil.CreatePair("AltV4Device", "");
        }
        if (attrName.equals("altv4gateway"))
        {
            if (ipv4MgmtAddr.length >= IPV4_ADDR_TOTAL_FIELDS)
            {
                return TclUtil.CreatePair("AltV4Gateway", ipv4MgmtAddr[IPV4_GATEWAY]);
            }
            return TclUtil.CreatePair("AltV4Gateway", "");
        }
        if (attrName.equals("altv4mask"))
        {
            if (ipv4MgmtAddr.length >= IPV4_ADDR_TOTAL_FIELDS)
            {
                return TclUtil.CreatePair("AltV4Mask", ipv4MgmtAddr[IPV4_MASK]);
            }
            return TclUtil.CreatePair("AltV4Mask", "");
        }

        // These read localLoop and mgmtPort directly, so both must be populated before a script
        // asks for them.
        if (attrName.equals("locallooppool"))
        {
            return TclUtil.CreatePair("LocalLoopPool", localLoop[LL_POOL]);
        }
        if (attrName.equals("localloopnumips"))
        {
            return TclUtil.CreatePair("LocalLoopNumIps", localLoop[LL_NUM_IPS]);
        }
        if (attrName.equals("localloopv6pool"))
        {
            return TclUtil.CreatePair("LocalLoopV6Pool", localLoop[LL_POOL_V6]);
        }
        if (attrName.equals("localloopv6numips"))
        {
            return TclUtil.CreatePair("LocalLoopV6NumIps", localLoop[LL_NUM_IPS_V6]);
        }
        if (attrName.equals("mgmtportauto"))
        {
            return TclUtil.CreatePair("MgmtPortAuto", mgmtPort[MGMT_AUTO]);
        }
        if (attrName.equals("mgmtportduplex"))
        {
            return TclUtil.CreatePair("MgmtPortDuplex", mgmtPort[MGMT_DUPLEX]);
        }
        if (attrName.equals("mgmtportgateway"))
        {
            return TclUtil.CreatePair("MgmtPortGateway", mgmtPort[MGMT_GATEWAY]);
        }
        if (attrName.equals("mgmtporthost"))
        {
            return TclUtil.CreatePair("MgmtPortHost", mgmtPort[MGMT_HOST]);
        }
        if (attrName.equals("mgmtportinterface"))
        {
            return TclUtil.CreatePair("MgmtPortInterface", mgmtPort[MGMT_DEVICE]);
        }
        if (attrName.equals("mgmtportip"))
        {
            return TclUtil.CreatePair("MgmtPortIp", mgmtPort[MGMT_IP]);
        }
        if (attrName.equals("mgmtportipv6gateway"))
        {
            return TclUtil.CreatePair("MgmtPortIpv6Gateway", mgmtPort[MGMT_IPV6GTWY]);
        }
        if (attrName.equals("mgmtportmask"))
        {
            return TclUtil.CreatePair("MgmtPortMask", mgmtPort[MGMT_MASK]);
        }
        if (attrName.equals("mgmtportmtu"))
        {
            return TclUtil.CreatePair("MgmtPortMtu", mgmtPort[MGMT_MTU]);
        }
        if (attrName.equals("mgmtportnumips"))
        {
            return TclUtil.CreatePair("MgmtPortNumIps", mgmtPort[MGMT_NUM_IPS]);
        }
        if (attrName.equals("mgmtportpool"))
        {
            return TclUtil.CreatePair("MgmtPortPool", mgmtPort[MGMT_POOL]);
        }
        if (attrName.equals("mgmtportspeed"))
        {
            return TclUtil.CreatePair("MgmtPortSpeed", mgmtPort[MGMT_SPEED]);
        }
        if (attrName.equals("name"))
        {
            return TclUtil.CreatePair("Name", name);
        }
        if (attrName.equals("ntpip"))
        {
            if (ntpIp[0] != null)
            {
                return TclUtil.CreatePair("NtpIP", ntpIp[0]);
            }
            return TclUtil.CreatePair("NtpIP", "");
        }
        else if (attrName.startsWith("ntpip"))
        {
            // "ntpip2" through "ntpip<length>" map to slots 1 and up: "NtpIP3" reads ntpIp[2], a
            // null slot reads "", and names such as "ntpip1" or "ntpip7" raise UnknownAttribute.
            for (int i = 1; i < ntpIp.length; i++)
            {
                if (attrName.equals("ntpip" + (i+1)))
                {
                    if (ntpIp[i] != null)
                    {
                        return TclUtil.CreatePair("NtpIP" + (i+1), ntpIp[i]);
                    }
                    return TclUtil.CreatePair("NtpIP" + (i+1), "");
                }
            }
            throw TclUtil.UnknownAttribute(tclName, attrName);
        }
        if (attrName.equals("ntpactive"))
        {
            return TclUtil.CreatePair("NtpActive", ntpActive);
        }
        if (attrName.equals("ntptrace"))
        {
            return TclUtil.CreatePair("NtpTrace", Strings.Flatten(ntpTrace, ";"));
        }
        if (attrName.equals("os"))
        {
            return TclUtil.CreatePair("OS", os);
        }
        if (attrName.equals("platform"))
        {
            return TclUtil.CreatePair("Platform", platform);
        }
        if (attrName.equals("primarydns"))
        {
            return TclUtil.CreatePair("PrimaryDNS", primaryDns);
        }
        if (attrName.equals("searchdns"))
        {
            return TclUtil.CreatePair("SearchDns", searchDns);
        }
        if (attrName.equals("secondarydns"))
        {
            return TclUtil.CreatePair("SecondaryDNS", secondaryDns);
        }
        if (attrName.equals("tasip"))
        {
            return TclUtil.CreatePair("TasIP", tasIp);
        }
        if (attrName.equals("tasipaddrmode"))
        {
            return TclUtil.CreatePair("TasIP", tasIpAddrMode);
        }
        if (attrName.equals("tsipaddrmode"))
        {
            return TclUtil.CreatePair("TsIpAddrMode", tsIpAddrMode);
        }
        if (attrName.equals("tashostname"))
        {
            return TclUtil.CreatePair("TasHostname", tasHostname);
        }
        if (attrName.equals("taspublicipaddress"))
        {
            return TclUtil.CreatePair("TasPublicIpAddress", tasPublicIpAddress);
        }
        if (attrName.equals("tshostname"))
        {
            return TclUtil.CreatePair("TsHostname", tsHostname);
        }
        if (attrName.equals("vpnclientenabled"))
        {
            return TclUtil.CreatePair("VpnClientEnabled", vpnClientStatus);
        }
        if (attrName.equals("vpnserverenabled"))
        {
            return TclUtil.CreatePair("VpnServerEnabled", vpnServerStatus);
        }
        // A negative port means the TS did not report one, so reading it is an error rather than
        // returning -1.
        if (attrName.equals("webproxyport"))
        {
            if (webProxyPort < 0)
            {
                throw TclUtil.GenericException("WebProxyPort not supported by this TS");
            }
            return TclUtil.CreatePair("WebProxyPort", webProxyPort);
        }
        if (attrName.equals("dpdk"))
        {
            return TclUtil.CreatePair("Dpdk", dpdk);
        }
        if (attrName.equals("ueinfolevel"))
        {
            return TclUtil.CreatePair("UeInfoLevel", ueInfoLevel);
        }
        // An unsupported QoS or DSP reservation reads as false rather than raising an error.
        if (attrName.equals("reserveqosresources"))
        {
            if (reserveQosResources != null)
            {
                return TclUtil.CreatePair("ReserveQosResources", reserveQosResources.booleanValue());
            }
            return TclUtil.CreatePair("ReserveQosResources", false);
        }
        if (attrName.equals("reservedspresources"))
        {
            if (reserveDspResources != null)
            {
                return TclUtil.CreatePair("ReserveDspResources", reserveDspResources.booleanValue());
            }
            return TclUtil.CreatePair("ReserveDspResources", false);
        }
        // An unsupported external-app reservation reads as 0.
        if (attrName.equals("reserveextappresources"))
        {
            if (reserveExtAppResources != null)
            {
                return TclUtil.CreatePair("ReserveExtAppResources", reserveExtAppResources.intValue());
            }
            return TclUtil.CreatePair("ReserveExtAppResources", 0);
        }
        if (attrName.equals("maxextappcores"))
        {
            return TclUtil.CreatePair("MaxExtAppCores", maxExtAppCores);
        }
        if (attrName.equals("timesyncprotocol"))
        {
            return TclUtil.CreatePair("TimeSyncProtocol", timeSyncProtocol);
        }
        if (attrName.equals("ptptransportmode"))
        {
            return TclUtil.CreatePair("PtpTransportMode", ptpTransportMode);
        }
        if (attrName.equals("ptpipmode"))
        {
            return TclUtil.CreatePair("PtpIpMode", ptpIpMode);
        }
        if (attrName.equals("ptpmasterip"))
        {
            return TclUtil.CreatePair("PtpMasterIp", ptpMasterIp);
        }
        if (attrName.equals("advancedsecurity"))
        {
            return TclUtil.CreatePair("AdvancedSecurity", advSec);
        }

        throw TclUtil.UnknownAttribute(tclName, attrName);
    }

    /**
     * Writes one attribute after per-attribute checks; names not handled here raise
     * UnknownWritableAttribute. The ThreadModel and CountryCode branches return or throw before
     * the else-if chain that follows them.
     */
    @Override
    public void setAttribute(TclJavaObjectRef obj, TclObject value)
            throws TclException
    {
        // Lowercased so attribute names match regardless of case.
        String attrName = obj.name.toLowerCase();
        if (attrName.equals("threadmodel"))
        {
            // An empty threadModel means the TS reported none, so it cannot be changed.
            if (threadModel.length() <= 0)
            {
                throw TclUtil.GenericException("ThreadModel not available on this TS");
            }
            String model = value.toString();
            // An exact name from THREAD_MODELS is accepted only if the TS also lists it as
            // supported.
            for (String m : THREAD_MODELS)
            {
                if (model.equals(m))
                {
                    if (!threadModels.contains(m))
                    {
                        throw TclUtil.GenericException("ThreadModel " + m + " not supported on this TS");
                    }
                    this.threadModel = model;
                    return;
                }
            }
            try
            {
                // Example: "V1_FB3/0/3" leaves trs = "3/0/3", which splits into three assignments;
                // a supported entry "V1_FB3_4" gives 4 cores, 3 <= 4 and each part is 0 or 3, so
                // it is accepted. "V1_FB/3" splits into "" and "3", and "" fails the [03] test.
                if (model.startsWith(THREAD_MODEL_V1_FB_PREFIX) && model.contains("/"))
                {
                    String trs = model.substring(THREAD_MODEL_V1_FB_PREFIX.length());
                    // Only the digits 0 and 3 and slashes may follow the prefix; anything else
                    // skips straight to the rejection below.
                    if (trs.matches("[03/]*"))
                    {
                        String[] busAssignments = trs.split("/");
                        for (String m : threadModels)
                        {
                            if (m.startsWith(THREAD_MODEL_V1_FB3_N_PREFIX))
                            {
                                // A non-numeric suffix throws from Short.parseShort, which ends
                                // the search and leads to the rejection below even if a later
                                // entry would have allowed the model.
                                short cores = Short.parseShort(m.substring(THREAD_MODEL_V1_FB3_N_PREFIX.length()));
                                // The number of bus assignments may not exceed the entry's core
                                // count; several V1_FB3_<n> entries are tried in list order.
                                if (busAssignments.length <= cores)
                                {
                                    // check if each is 0 or 3
                                    boolean ok = true;
                                    for (String t : busAssignments)
                                    {
                                        if (!t.matches("[03]"))
                                        {
                                            ok = false;
                                        }
                                    }
                                    if (ok)
                                    {
                                        this.threadModel = model;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // The format of V1_FB3 name is not expected; FALL THROUGH to exception below
            }
            // Reached when no exact name or supported V1_FB3_<n> entry accepted the model.
            throw TclUtil.GenericException("ThreadModel " + model + " not supported on this TS");
        }
        if (attrName.equals("countrycode"))
        {
            // Input and table names are both uppercased, so "us" matches "US" and the table's
            // spelling is stored.
            String cc = value.toString().toUpperCase();
            for (NVPair p: COUNTRY_CODES)
            {
                // The first matching entry wins, so table order decides between entries that share
                // a name.
                if (p.name.toUpperCase().equals(cc))
                {
                    this.countryCode = p.name;
                    return;
                }
            }
            throw TclUtil.InvalidArguments("Invalid Country Code");
        }
        // The remaining branches form one else-if chain, so exactly one of them runs or
        // UnknownWritableAttribute is raised.
        if (attrName.equals("limitethmtu2k"))
        {
            em2k = TclUtil.ParseBoolean(value);
        }
        else if (attrName.equals("enableremotetest"))
        {
            if (remoteTest == null)
            {
                throw TclUtil.GenericException("EnableRemoteTest not supported by this TS");
            }
            remoteTest = TclUtil.ParseBoolean(value);
        }
        else if (attrName.equals("locallooppool"))
        {
            // Pool text is stored without checks; localLoop must already be a non-null array.
            localLoop[LL_POOL] = value.toString();
        }
        else if (attrName.equals("localloopnumips"))
        {
            // The count goes through TclUtil.ParseInt and is stored as the decimal string of the
            // parsed int.
            localLoop[LL_NUM_IPS] = String.valueOf(TclUtil.ParseInt(value));
        }
        else if (attrName.equals("localloopv6pool"))
        {
            localLoop[LL_POOL_V6] = value.toString();
        }
        else if (attrName.equals("localloopv6numips"))
        {
            localLoop[LL_NUM_IPS_V6] = String.valueOf(TclUtil.ParseInt(value));
        }
        else if (attrName.equals("mgmtportauto"))
        {
            // Stored as the string "true" or "false" from String.valueOf.
            mgmtPort[MGMT_AUTO] = String.valueOf(TclUtil.ParseBoolean(value));
        }
        else if (attrName.equals("mgmtportduplex"))
        {
            // The stored value is what TclUtil.CheckRange returns for the DUPLEX choices; speed
            // below works the same with SPEED.
            mgmtPort[MGMT_DUPLEX] = TclUtil.CheckRange("Duplex", value.toString(), DUPLEX);
        }
        else if (attrName.equals("mgmtportspeed"))
        {
            mgmtPort[MGMT_SPEED] = TclUtil.CheckRange("Speed", value.toString(), SPEED);
        }
        else if (attrName.equals("ntpip"))
        {
            // A non-null result from IpAddressUtil.IsValidAddress is taken as a reason to reject;
            // slot 0 can be written even while it is null.
            if (null != IpAddressUtil.IsValidAddress(value.toString(), true))
            {
                throw TclUtil.GenericException("NTP IP address is not valid");
            }
            ntpIp[0] = value.toString();
        }
        else if (attrName.startsWith("ntpip"))
        {
            for (int i = 1; i < ntpIp.length; i++)
            {
                if (attrName.equals("ntpip" + (i+1)))
                {
                    // Slots above 0 can be written only once they are non-null, that is, when the
                    // TS reported that NTP slot; a null slot raises UnknownAttribute.
                    if (null == ntpIp[i]) throw TclUtil.UnknownAttribute(tclName, attrName);
                    if (null != IpAddressUtil.IsValidAddress(value.toString(), true))
                    {
                        throw TclUtil.GenericException("NTP IP" + (i+1) + " address is not valid");
                    }
                    ntpIp[i] = value.toString();
                    return;
                }
            }
            throw TclUtil.UnknownAttribute(tclName, attrName);
        }
        else if (attrName.equals("ueinfolevel"))
        {
            // Parsed, checked by TclUtil.CheckRange against 1 through 10, then stored.
            int level = TclUtil.ParseInt(value);
            TclUtil.CheckRange("UeInfoLevel", level, 1L, 10L);
            this.ueInfoLevel = level;
        }
        else if (attrName.equals("reserveqosresources"))
        {
            if (this.reserveQosResources == null)
            {
                throw TclUtil.GenericException("ReserveQosResources not available on this TS");
            }
            this.reserveQosResources = TclUtil.ParseBoolean(value);
            // The reservations are mutually exclusive through Tcl: setting QoS to true sets a
            // supported DSP reservation to false, while setting QoS to false leaves DSP alone.
            if (reserveQosResources && reserveDspResources != null)
            {
                reserveDspResources = false;
            }
        }
        else if (attrName.equals("reservedspresources"))
        {
            if (this.reserveDspResources == null)
            {
                throw TclUtil.GenericException("ReserveDspResources not available on this TS");
            }
            this.reserveDspResources = TclUtil.ParseBoolean(value);
            // The mirror rule: turning DSP on turns a supported QoS reservation off.
            if (reserveDspResources && reserveQosResources != null)
            {
                reserveQosResources = false;
            }
        }
        else if (attrName.equals("reserveextappresources"))
        {
            if (this.reserveExtAppResources == null)
            {
                throw TclUtil.GenericException("ReserveExtAppResources not available on this TS");
            }
            // The value is parsed as a long, checked against 0 through 2 and cast to int.
            this.reserveExtAppResources = (int) TclUtil.CheckRange("ReserveExtAppResources", TclUtil.ParseLong(value), 0L, 2L);
        }
        else if (attrName.equals("timesyncprotocol"))
        {
            // Each PTP attribute, including TimeSyncProtocol itself, is refused while
            // timeSyncProtocol is empty, so an empty protocol cannot be changed from Tcl.
            if (this.timeSyncProtocol.length() <= 0)
            {
                throw TclUtil.GenericException("PTP not available on this TS");
            }
            this.timeSyncProtocol = TclUtil.CheckRange("TimeSyncProtocol", value.toString(), TIME_SYNC_PROTOCOL);
        }
        else if (attrName.equals("ptptransportmode"))
        {
            if (this.timeSyncProtocol.length() <= 0)
            {
                throw TclUtil.GenericException("PTP not available on this TS");
            }
            this.ptpTransportMode = TclUtil.CheckRange("PtpTransportMode", value.toString(), PTP_TRANS_MODE);
        }
        else if (attrName.equals("ptpipmode"))
        {
            if (this.timeSyncProtocol.length() <= 0)
            {
                throw TclUtil.GenericException("PTP not available on this TS");
            }
            this.ptpIpMode = TclUtil.CheckRange("PtpIpMode", value.toString(), PTP_IP_MODE);
        }
        else if (attrName.equals("ptpmasterip"))
        {
            if (this.timeSyncProtocol.length() <= 0)
            {
                throw TclUtil.GenericException("PTP not available on this TS");
            }
            // Uses the three-argument IsValidAddress; a non-null result rejects the master
            // address.
            if (null != IpAddressUtil.IsValidAddress(value.toString(), true, false))
            {
                throw TclUtil.GenericException("PTP Master IP address not valid");
            }
            this.ptpMasterIp = value.toString();
        }
        else if (attrName.equals("webproxyport"))
        {
            // The port can be changed only when one was reported, and then only to 0 through
            // 65535.
            if (webProxyPort < 0)
            {
                throw TclUtil.GenericException("WebProxyPort not supported by this TS");
            }
            this.webProxyPort = (int) TclUtil.CheckRange("WebProxyPort", TclUtil.ParseInt(value), 0L, 65535L);
        }
        else
        {
            throw TclUtil.UnknownWritableAttribute(tclName, attrName);
        }
    }

    /**
     * Only static routes can be created from Tcl; the type name is matched case-insensitively.
     */
    @Override
    public TclAccess create(String type, TclObject... params)
            throws TclException
    {
        type = type.toLowerCase();
        if ("staticroute".equals(type))
        {
            // The new row has three empty strings and goes at the end, so the returned handle's
            // index is the new last position.
            routes.add(new String[]{"", "", ""});
            return new RouteAccess(routes.size() - 1);
        }
        throw TclUtil.UnknownChild(tclName, type);
    }

    /**
     * Removes one static route through TclUtil.DeleteListItem; any other child type raises
     * UndeletableChild.
     */
    @Override
    public void deleteChild(TclJavaObjectRef obj) throws TclException
    {
        int count = 0;
        // An index of zero or below is treated as 0, so a request with index -1 deletes the first
        // route.
        if (obj.index > 0)
        {
            count = obj.index;
        }
        String type = obj.name.toLowerCase();
        if ("staticroute".equals(type))
        {
            // If the item is removed from the list, later rows shift down and a RouteAccess
            // holding a later index then addresses the following row.
            TclUtil.DeleteListItem(routes, count, "StaticRoute");
        }
        else
        {
            throw TclUtil.UndeletableChild(tclName, type);
        }
    }

    /**
     * Resolves a handle from the first element of the reference list only; later elements are not
     * read here.
     */
    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> list) throws TclException
    {
        TclUtil.DisplayTrace(list);
        TclJavaObjectRef obj = list.get(0);
        String type = obj.name.toLowerCase();
        int index = 0;
        // A missing or negative index means the first row.
        if (obj.index > 0)
        {
            index = obj.index;
        }
        // Each branch checks the index against the current list size, so "Eth" with index 2 on a
        // TS with two interfaces raises "No Eth at index 2".
        if (type.equals("eth"))
        {
            if (index < ifs.size())
            {
                return new IfAccess(index);
            }
            else
            {
                throw TclUtil.GenericException("No Eth at index " + index);
            }
        }
        if (type.equals("portinfo"))
        {
            if (index < portInfos.size())
            {
                return new PortInfoAccess(index);
            }
            else
            {
                throw TclUtil.GenericException("No PortInfo at index " + index);
            }
        }
        if (type.equals("staticroute"))
        {
            if (index < routes.size())
            {
                return new RouteAccess(index);
            }
            else
            {
                throw TclUtil.GenericException("No StaticRoute at index " + index);
            }
        }
        if (type.equals("wifi"))
        {
            if (index < wlans.size())
            {
                return new WifiAccess(index);
            }
            else
            {
                throw TclUtil.GenericException("No Wifi at index " + index);
            }
        }
        if (type.equals("wwan"))
        {
            if (index < wwans.size())
            {
                return new WwanAccess(index);
            }
            else
            {
                throw TclUtil.GenericException("No Wwan at index " + index);
            }
        }
        throw TclUtil.UnknownChild(tclName, type);
    }

    // Returns null if valid, otherwise a description of the problem
    public static String ValidateVlanIdRanges(String csvIdRanges)
    {
        // Returned for any structural problem, before individual IDs are checked.
        String errStr = "must be a comma separated sequential list of IDs or ID ranges, e.g. 1,3-5,9,22";
        // Only digits, commas and hyphens are allowed, so spaces make the text invalid.
        if (!csvIdRanges.matches("[0-9,\\-]*"))
        {
            return errStr;
        }
        // Rejects empty items and double hyphens up front, such as "1,,3", "1--3", ",1" and "1,".
        if (csvIdRanges.matches(".*[,][,].*") || csvIdRanges.matches(".*[\\-][\\-].*") || csvIdRanges.startsWith(",") || csvIdRanges.endsWith(","))
        {
            return errStr;
        }
        // "1,3-5,9" splits into "1", "3-5" and "9"; each is then checked against the previous
        // highest ID.
        String idRanges[] = csvIdRanges.split(",");
        int prevId = -1;
        for (int i = 0; i < idRanges.length; i++)
        {
            String idRange = idRanges[i];
            // An empty whole string reaches here as one empty item, so "" is reported as invalid.
            if (idRange.length() == 0)
            {
                return errStr;
            }
            String a = idRange;
            String b = null;
            if (idRange.contains("-"))
            {
                // "1-" splits into one part and "1-2-3" into three, and both give the "should be
                // <start ID>-<end ID>" message; "-5" splits into "" and "5" and fails as a
                // non-integer start.
                String parts[] = idRange.split("-");
                if (parts.length != 2)
                {
                    return "item #" + (i + 1) + " should be <start ID>-<end ID> but is " + idRange;
                }
                a = parts[0];
                b = parts[1];
            }
            // The label names a single ID or a range's start, numbered from 1 in the order the
            // items appear.
            String label = b == null ? "item #" + (i + 1) + " ID" : "range #" + (i + 1) + " starting ID";
            int id = 0;
            try
            {
                label = label + " " + a;
                id = Integer.parseInt(a);
                // IDs must lie in 0 through 0xFFF (4095), so "4096" is rejected.
                if (id < 0 || id > 0xFFF)
                {
                    return label + " is not a valid VLAN ID between 0 and " + 0xFFF;
                }
            }
            catch (Exception e)
            {
                return label + " is not an integer ";
            }
            // IDs must rise strictly across all items, including range ends: "5,3" fails at item
            // #2 and "1-5,5" fails because 5 is not after 5.
            if (id <= prevId)
            {
                return label + " is not after previous ID " + prevId;
            }
            prevId = id;
            // A range end must exceed its own start, so "3-3" is rejected.
            if (b != null)
            {
                try
                {
                    id = Integer.parseInt(b);
                    if (id < 0 || id > 0xFFF)
                    {
                        return "range #" + (i + 1) + " ending ID is not a valid VLAN ID between 0 and " + 0xFFF;
                    }
                }
                catch (Exception e)
                {
                    return "range #" + (i + 1) + " ending ID is not an integer " + b;
                }
                // For "3-5" the start 3 is checked against the previous ID, then the end 5 against
                // 3, and prevId becomes 5 for the next item.
                if (id <= prevId)
                {
                    return "range #" + (i + 1) + " ending ID, " + id + " is not after previous ID " + prevId;
                }
                prevId = id;
            }
        }
        return null;
    }

    /**
     * Builds the table once for COUNTRY_CODES. The Tcl code reads only the name of each NVPair,
     * matching it case-insensitively and taking the first match.
     */
    static NVPair[] CreateCountryCodes()
    {
        NVPair cc[] = {
                new NVPair("00", "(2402 - 2472 @ 40), (20)," +
                "(2457 - 2482 @ 20), (20), NO-IR, AUTO-BW," +
                "(2474 - 2494 @ 20), (20), NO-IR, NO-OFDM," +
                "(5170 - 5250 @ 80), (20), NO-IR, AUTO-BW," +
                "(5250 - 5330 @ 80), (20), NO-IR, DFS, AUTO-BW," +
                "(5490 - 5730 @ 160), (20), NO-IR, DFS," +
                "(5735 - 5835 @ 80), (20), NO-IR," +
                "(57240 - 63720 @ 2160), (0)"),
        new NVPair("AD", "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57000 - 66000 @ 2160), (40)"),
        new NVPair("AE", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17),"  +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS,"  +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("AL", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20.00),"  +
                "(5250 - 5330 @ 80), (20.00), DFS," +
                "(5490 - 5710 @ 80), (27.00), DFS"),
        new NVPair("AM", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 20), (18),"  +
                "(5250 - 5330 @ 20), (18), DFS"),
        new NVPair("AN", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS"),
        new NVPair("AR", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("AT", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("AU", "DFS-ETSI," +
                "(2400 - 2483.5 @ 40), (36)," +
                "(5150 - 5250 @ 80), (23), NO-OUTDOOR, AUTO-BW," +
                "(5250 - 5350 @ 80), (20), NO-OUTDOOR, AUTO-BW, DFS," +
                "(5470 - 5600 @ 80), (27), DFS," +
                "(5650 - 5730 @ 80), (27), DFS," +
                "(5730 - 5850 @ 80), (36),"  +
                "(57000 - 66000 @ 2160), (43), NO-OUTDOOR"),
        new NVPair("AW", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS"),
        new NVPair("AZ", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (18)," +
                "(5250 - 5330 @ 80), (18), DFS"),
        new NVPair("BA", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("BB", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (23)," +
                "(5250 - 5330 @ 80), (23), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("BD", "DFS-JP," +
                "(2402 - 2482 @ 40), (20)," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("BE", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("BG", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (23), AUTO-BW," +
                "(5250 - 5330 @ 80), (20), DFS, AUTO-BW," +
                "(5490 - 5710 @ 160), (27), DFS," +
                "(5725 - 5875 @ 80), (14),"  +
                "(57000 - 66000 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("BH", "DFS-JP," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 20), (20)," +
                "(5250 - 5330 @ 20), (20), DFS," +
                "(5735 - 5835 @ 20), (20)"),
        new NVPair("BL", "2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 40), (18)," +
                "(5250 - 5330 @ 40), (18), DFS"),
        new NVPair("BN", "DFS-JP," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5735 - 5835 @ 80), (20)"),
        new NVPair("BO", "DFS-JP," +
                "(2402 - 2482 @ 40), (30)," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("BR", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("BY", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS"),
        new NVPair("BZ", "DFS-JP," +
                "(2402 - 2482 @ 40), (30)," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("CA", "DFS-FCC," +
                "(2402 - 2472 @ 40), (30)," +
                "(5150 - 5250 @ 80), (23), NO-OUTDOOR, AUTO-BW," +
                "(5250 - 5350 @ 80), (24), DFS, AUTO-BW," +
                "(5470 - 5600 @ 80), (24), DFS," +
                "(5650 - 5730 @ 80), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("CH", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("CL", "DFS-JP," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5735 - 5835 @ 80), (20)"),
        new NVPair("CN", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (23)," +
                "(5250 - 5330 @ 80), (23), DFS," +
                "(5735 - 5835 @ 80), (30)," +
                "(57240 - 59400 @ 2160), (28)," +  // 2160 MHz wide
                "(59400 - 63720 @ 2160), (44)," +  // 2160 MHz wide
                "(63720 - 65880 @ 2160), (28)"),   // 2160 MHz wide
        new NVPair("CO", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("CR", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 20), (17)," +
                "(5250 - 5330 @ 20), (24), DFS," +
                "(5490 - 5730 @ 20), (24), DFS," +
                "(5735 - 5835 @ 20), (30)"),
        new NVPair("CU", "DFS-FCC," +
                "(2400 - 2483.5 @ 40), (200 mW)"),
        new NVPair("CX", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (24), AUTO-BW," +
                "(5250 - 5330 @ 80), (24), DFS, AUTO-BW," +
                "(5490 - 5730 @ 160), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("CY", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("CZ", "DFS-ETSI," +
                "(2400 - 2483.5 @ 40), (100 mW)," +
                "(5150 - 5250 @ 80), (200 mW), NO-OUTDOOR," +
                "(5250 - 5350 @ 80), (100 mW), NO-OUTDOOR," +
                "(5470 - 5725 @ 80), (500 mW), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("DE", "DFS-ETSI," +
                "(2400 - 2483.5 @ 40), (100 mW)," +
                "(5150 - 5350 @ 80), (100 mW), NO-OUTDOOR, AUTO-BW," +
                "(5250 - 5350 @ 80), (100 mW), NO-OUTDOOR, DFS, AUTO-BW," +
                "(5470 - 5725 @ 160), (500 mW), DFS," +
                "(5725 - 5875 @ 80), (25 mW),"+"," +
                "(57000 - 66000 @ 2160), (40)"),
        new NVPair("DK", "DFS-ETSI," +
                "(2400 - 2483.5 @ 40), (20)," +
                "(5150 - 5250 @ 80), (23), AUTO-BW," +
                "(5250 - 5350 @ 80), (20), DFS, AUTO-BW," +
                "5470 - 5725 @ 160), (27), DFS," +
                "(57000 - 66000 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("DO", "DFS-FCC," +
                "(2402 - 2472 @ 40), (30)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (23), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("DZ", "DFS-JP," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170.000 - 5250.000 @ 80.000), (23.00)," +  // this has decimal point!
                "(5250.000 - 5330.000 @ 80.000), (23.00), DFS," +
                "(5490.000 - 5670.000 @ 80.000), (23.00), DFS"),
        new NVPair("EC", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 20), (17)," +
                "(5250 - 5330 @ 20), (24), DFS," +
                "(5490 - 5730 @ 20), (24), DFS," +
                "(5735 - 5835 @ 20), (30)"),
        new NVPair("EE", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("EG", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 40), (20)," +
                "(5250 - 5330 @ 40), (20), DFS"),
        new NVPair("ES", "DFS-ETSI," +
                "(2400 - 2483.5 @ 40), (100 mW)," +
                "(5150 - 5250 @ 80), (200 mW), NO-OUTDOOR, AUTO-BW," +
                "(5250 - 5350 @ 80), (100 mW), NO-OUTDOOR, DFS, AUTO-BW," +
                "(5470 - 5725 @ 160), (500 mW), DFS," +
                "(5725 - 5875 @ 80), (25 mW),"  +
                "(57000 - 66000 @ 2160), (40)"),
        new NVPair("FI", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5150 - 5250 @ 80), (23), NO-OUTDOOR, AUTO-BW," +
                "(5250 - 5350 @ 80), (20), NO-OUTDOOR, DFS, AUTO-BW," +
                "(5490 - 5710 @ 80), (27), DFS,"  +
                "(57000 - 66000 @ 2160), (40)"),
        new NVPair("FR", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("GE", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (18)," +
                "(5250 - 5330 @ 80), (18), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("GB", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("GD", "DFS-FCC," +
                "(2402 - 2472 @ 40), (30)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("GR", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("GL", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20), AUTO-BW," +
                "(5250 - 5330 @ 80), (20), DFS, AUTO-BW," +
                "(5490 - 5710 @ 160), (27), DFS"),
        new NVPair("GT", "DFS-FCC," +
                "(2402 - 2472 @ 40), (30)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (23), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("GU", "DFS-FCC," +
                "(2402 - 2472 @ 40), (30)," +
                "(5170 - 5250 @ 20), (17)," +
                "(5250 - 5330 @ 20), (24), DFS," +
                "(5490 - 5730 @ 20), (24), DFS," +
                "(5735 - 5835 @ 20), (30)"),
        new NVPair("HN", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("HK", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5710 @ 80), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("HR", "DFS-ETSI," +
                "(2400 - 2483.5 @ 40), (20)," +
                "(5150 - 5250 @ 80), (23), NO-OUTDOOR, AUTO-BW," +
                "(5250 - 5350 @ 80), (20), NO-OUTDOOR, DFS, AUTO-BW," +
                "(5470 - 5725 @ 160), (27), DFS," +
                "(57000 - 66000 @ 2160), (40)"),
        new NVPair("HT", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS"),
        new NVPair("HU", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("ID", "DFS-JP," +
                "(2402 - 2482 @ 20), (20)," +
                "(5735 - 5815 @ 20), (23)"),
        new NVPair("IE", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("IL", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5150 - 5350 @ 80), (200 mW), NO-OUTDOOR"),
        new NVPair("IN", ","+
                "(2402 - 2482 @ 40), (20)," +
                "(5150 - 5350 @ 160), (23),"  +
                "(5725 - 5875 @ 80), (23)"),
        new NVPair("IS", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("IR",  "DFS-JP," +
                "(2402 - 2482 @ 40), (20)," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("IT",  "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("JM",  "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("JP", "DFS-JP," +
                "(2402 - 2482 @ 40), (20)," +
                "(2474 - 2494 @ 20), (20), NO-OFDM," +
                "(4910 - 4990 @ 40), (23)," +
                "(5030 - 5090 @ 40), (23)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 160), (23), DFS"),
        new NVPair("JO", "DFS-JP," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (23)," +
                "(5735 - 5835 @ 80), (23)"),
        new NVPair("KE", "DFS-JP," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (23)," +
                "(5490 - 5570 @ 80), (30), DFS," +
                "(5735 - 5775 @ 40), (23)"),
        new NVPair("KH", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS"),
        new NVPair("KP", "DFS-JP," +
                "(2402 - 2482 @ 20), (20)," +
                "(5170 - 5250 @ 20), (20)," +
                "(5250 - 5330 @ 20), (20), DFS," +
                "(5490 - 5630 @ 20), (30), DFS,"  +
                "(5735 - 5815 @ 20), (30)"),
        new NVPair("KR", "DFS-JP," +
                "(2402 - 2482 @ 20), (13)," +
                "(5170 - 5250 @ 80), (20), AUTO-BW,"+
                "(5250 - 5330 @ 80), (20), DFS, AUTO-BW," +
                "(5490 - 5710 @ 80), (30), DFS,"  +
                "(5735 - 5815 @ 80), (30),"  +
                "(57000 - 66000 @ 2160), (43)"),
        new NVPair("KW", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS"),
        new NVPair("KZ", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5150 - 5250 @ 80), (20), NO-OUTDOOR, AUTO-BW," +
                "(5250 - 5350 @ 80), (20), NO-OUTDOOR, DFS, AUTO-BW," +
                "(5470 - 5725 @ 80), (20), NO-OUTDOOR, DFS"),
        new NVPair("LB", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("LI", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS"),
        new NVPair("LK", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 20), (17)," +
                "(5250 - 5330 @ 20), (24), DFS," +
                "(5490 - 5730 @ 20), (24), DFS," +
                "(5735 - 5835 @ 20), (30)"),
        new NVPair("LT", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("LU", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("LV", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("MC", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS"),
        new NVPair("MA", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS"),
        new NVPair("MO", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 40), (23)," +
                "(5250 - 5330 @ 40), (23), DFS," +
                "(5735 - 5835 @ 40), (30)"),
        new NVPair("MK", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("MT", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("MX", "DFS-FCC,"+
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17), AUTO-BW," +
                "(5250 - 5330 @ 80), (24), DFS, AUTO-BW," +
                "(5490 - 5730 @ 160), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("MY", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (24), AUTO-BW," +
                "(5250 - 5330 @ 80), (24), DFS, AUTO-BW," +
                "(5490 - 5650 @ 160), (24), DFS,"  +
                "(5735 - 5835 @ 80), (24)"),
        new NVPair("NG", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5250 - 5330 @ 80), (30), DFS,"  +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("NI", "DFS-FCC," +
                "(2402 - 2472 @ 40), (30)," +
                "(5170 - 5250 @ 80), (24), AUTO-BW," +
                "(5250 - 5330 @ 80), (24), DFS, AUTO-BW," +
                "(5490 - 5730 @ 160), (24), DFS,"  +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("NL", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20), NO-OUTDOOR, AUTO-BW," +
                "(5250 - 5330 @ 80), (20), NO-OUTDOOR, DFS, AUTO-BW," +
                "(5490 - 5710 @ 160), (27), DFS,"  +
                "(5725 - 5875 @ 80), (25 mW),"  +
                "(57000 - 66000 @ 2160), (40)"),
        new NVPair("NO", "DFS-ETSI," +
                "(2400 - 2483.5 @ 40), (100 mW)," +
                "(5150 - 5250 @ 80), (200 mW), AUTO-BW," +
                "(5250 - 5350 @ 80), (100 mW), DFS, AUTO-BW," +
                "(5470 - 5795 @ 160), (500 mW), DFS,"  +
                "(5815 - 5850 @ 35), (2000 mW), DFS,"  + // 35 MHz wide
                "(17100 - 17300 @ 200), (100 mW)," +
                "(57000 - 66000 @ 2160), (40)"),
        new NVPair("NP", "DFS-JP," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5735 - 5835 @ 80), (20)"),
        new NVPair("NZ", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (30)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS,"  +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("OM", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS"),
        new NVPair("PA", "DFS-FCC," +
                "(2402 - 2472 @ 40), (30)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (23), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("PE", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("PG", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("PH", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("PK", "DFS-JP," +
                "(2402 - 2482 @ 40), (20)," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("PL", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("PT", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("PR", "DFS-FCC," +
                "(2402 - 2472 @ 40), (30)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("QA", "DFS-JP," +
                "(2402 - 2482 @ 40), (20)," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("RO", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("RS", "DFS-ETSI," +
                "(2400 - 2483.5 @ 40), (100 mW)," +
                "(5150 - 5350 @ 40), (200 mW), NO-OUTDOOR," +
                "(5470 - 5725 @ 20), (1000 mW), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("RU", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 20), (20), AUTO-BW," +
                "(5250 - 5330 @ 80), (20), DFS, AUTO-BW," +
                "(5650 - 5730 @ 80), (30), DFS," +
                "(5735 - 5835 @ 80), (30)," +
                "(57000 - 66000 @ 2160), (40)"),
        new NVPair("RW", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("SA", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS"),
        new NVPair("SE", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("SG", "DFS-FCC," +
                "(2400 - 2483.5 @ 40), (23)," +
                "(5150 - 5250 @ 80), (23), AUTO-BW," +
                "(5250 - 5350 @ 80), (20), DFS, AUTO-BW," +
                "(5725 - 5850 @ 80), (30)"),
        new NVPair("SI", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("SK", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS," +
                "(57240 - 65880 @ 2160), (40), NO-OUTDOOR"),
        new NVPair("SV", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 20), (17)," +
                "(5250 - 5330 @ 20), (23), DFS," +
                "(5735 - 5835 @ 20), (30)"),
        new NVPair("SY", "2402 - 2482 @ 40), (20)"),
        new NVPair("TH", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("TT", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS,"  +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("TN", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS"),
        new NVPair("TR", "DFS-ETSI," +
                "(2400 - 2483.5 @ 40), (20)," +
                "(5170 - 5250 @ 80), (23). NO-OUTDOOR, AUTO-BW," +
                "(5250 - 5330 @ 80), (20), DFS, NO-OUTDOOR, AUTO-BW," +
                "(5470 - 5725 @ 160), (27), DFS,"  +
                "(57000 - 66000 @ 2160), (40)"),

        new NVPair("TT", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17), AUTO-BW," +
                "(5250 - 5330 @ 80), (24), DFS, AUTO-BW," +
                "(5490 - 5730 @ 160), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("TW", "DFS-FCC," +
                "(2400 - 2483.5 @ 40), (30)," +
                "(5150 - 5250 @ 80), (23), AUTO-BW,"+
                "(5250 - 5350 @ 80), (23), DFS, AUTO-BW," +
                "(5470 - 5725 @ 160), (23), DFS," +
                "(5725 - 5850 @ 80), (30)"+"," +
                "(57000 - 66000 @ 2160), (40)"),
        new NVPair("TZ:", ","   +
                "(2402 - 2482 @ 40), (20)," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("UA", "DFS-ETSI," +
                "(2400 - 2483.5 @ 40), (20), NO-OUTDOOR,"+
                "(5150 - 5250 @ 80), (20), NO-OUTDOOR, AUTO-BW,"+
                "(5250 - 5350 @ 80), (20), DFS, NO-OUTDOOR, AUTO-BW,"+
                "(5490 - 5670 @ 160), (20), DFS," +
                "(5735 - 5835 @ 80), (20)"+"," +
                "(57000 - 66000 @ 2160), (40)"),
        new NVPair("UG", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (24), AUTO-BW,"+
                "(5250 - 5330 @ 80), (24), DFS, AUTO-BW," +
                "(5490 - 5730 @ 160), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("US", "DFS-FCC,"+
                "(2402 - 2472 @ 40), (30)," +
                "(5170 - 5250 @ 80), (23), AUTO-BW,"+
                "(5250 - 5330 @ 80), (23), DFS, AUTO-BW," +
                "(5490 - 5730 @ 160), (23), DFS," +
                "(5735 - 5835 @ 80), (30)," +
                "(57240 - 63720 @ 2160), (40)"),
        new NVPair("UY", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (23), AUTO-BW," +
                "(5250 - 5330 @ 80), (23), DFS, AUTO-BW," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("UZ", "DFS-FCC," +
                "(2402 - 2472 @ 40), (30)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS," +
                "(5490 - 5730 @ 80), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("VE", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (23), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("VN", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17)," +
                "(5250 - 5330 @ 80), (24), DFS,"+
                "(5490 - 5730 @ 80), (24), DFS,"+
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("VU", "DFS-FCC," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (17), AUTO-BW," +
                "(5250 - 5330 @ 80), (24), DFS, AUTO-BW," +
                "(5490 - 5730 @ 160), (24), DFS," +
                "(5735 - 5835 @ 80), (30)"),
        new NVPair("WF", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20), AUTO-BW,"+
                "(5250 - 5330 @ 80), (20), DFS, AUTO-BW," +
                "(5490 - 5710 @ 160), (27), DFS"),
        new NVPair("WS", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 40), (20)," +
                "(5250 - 5330 @ 40), (20), DFS," +
                "(5490 - 5710 @ 40), (27), DFS"),
        new NVPair("YE", "(2402 - 2482 @ 40), (20)"),
        new NVPair("YT", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20), AUTO-BW,"+
                "(5250 - 5330 @ 80), (20), DFS, AUTO-BW," +
                "(5490 - 5710 @ 160), (27), DFS"),
        new NVPair("ZA", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20), AUTO-BW,"+
                "(5250 - 5330 @ 80), (20), DFS, AUTO-BW," +
                "(5490 - 5710 @ 160), (30)"),
        new NVPair("ZW", "DFS-ETSI," +
                "(2402 - 2482 @ 40), (20)," +
                "(5170 - 5250 @ 80), (20)," +
                "(5250 - 5330 @ 80), (20), DFS," +
                "(5490 - 5710 @ 80), (27), DFS")
        };
        return cc;
    }

    // Tcl WWAN class
    public class WwanAccess extends TclAccessBase
    {
        /**
         * Position in the owning configuration's wwans list, fixed at creation; each call re-reads
         * wwans.get(index), so it sees edits to that row and throws IndexOutOfBoundsException once
         * the list is shorter.
         */
        final int index;
        WwanAccess(int num)
        {
            super("Wwan");
            index = num;
        }

        @Override
        public TclObject getAllAttributes() throws TclException
        {
            // The row is fetched on every call, not cached, so a replaced list through setWwans is
            // picked up.
            String us[] = wwans.get(index);
            TclUtil attr = new TclUtil();
            attr.add("Driver", us[WWAN_DRIVER]);
            attr.add("Enable", us[WWAN_ENABLED]);
            // LteOffset is listed only when it has text; the other five attributes are always
            // listed, even when null.
            if (us[WWAN_LTE_OFFSET] != null && us[WWAN_LTE_OFFSET].length() > 0)
            {
                attr.add("LteOffset", us[WWAN_LTE_OFFSET]);
            }
            attr.add("Name", us[WWAN_NAME]);
            attr.add("Port", us[WWAN_PORT]);
            attr.add("SimAdapterStatus", us[WWAN_SIM_ADAPTER]);
            return attr.getList();
        }

        @Override
        public TclObject getAttribute(TclJavaObjectRef obj) throws TclException
        {
            // Attribute names are lowercased, so reads here are case-insensitive like the outer
            // class.
            String us[] = wwans.get(index);
            String attr = obj.name.toLowerCase();
            if (attr.equals("enable"))
            {
                return TclUtil.CreatePair("Enable", us[WWAN_ENABLED]);
            }
            if (attr.equals("name"))
            {
                return TclUtil.CreatePair("Name", us[WWAN_NAME]);
            }
            if (attr.equals("driver"))
            {
                return TclUtil.CreatePair("Driver", us[WWAN_DRIVER]);
            }
            if (attr.equals("port"))
            {
                 return TclUtil.CreatePair("Port", us[WWAN_PORT]);
            }
            if (attr.equals("simadapterstatus"))
            {
                return TclUtil.CreatePair("SimAdapterStatus", us[WWAN_SIM_ADAPTER]);
            }
            if (attr.equals("lteoffset"))
            {
                // Read by name, LteOffset returns the raw entry, which may be null or empty even
                // though the full listing leaves it out then.
                return TclUtil.CreatePair("LteOffset", us[WWAN_LTE_OFFSET]);
            }
            throw TclUtil.UnknownAttribute(tclName, attr);
        }
    }

    // Tcl Wifi class
    public class WifiAccess extends TclAccessBase
    {
        /**
         * Position in the owning configuration's wlans list; every call re-reads that row.
         */
        final int index;
        WifiAccess(int num)
        {
            super("Wifi");
            index = num;
        }

        @Override
        public TclObject getAllAttributes() throws TclException
        {
            // Only the device, enabled, card index, driver and mimo slots are listed; the two
            // extra slots are not exposed.
            String us[] = wlans.get(index);
            TclUtil attr = new TclUtil();
            attr.add("CardDriver", us[WIFI_DRIVER]);
            // The card index attribute is taken from the WIFI_PYSLOCKE slot.
            attr.add("CardIndex", us[WIFI_PYSLOCKE]);
            attr.add("Enable", us[WIFI_ENABLED]);
            attr.add("Mimo", us[WIFI_MIMO]);
            attr.add("Name", us[WIFI_DEVICE]);
            return attr.getList();
        }

        @Override
        public TclObject getAttribute(TclJavaObjectRef obj) throws TclException
        {
            String us[] = wlans.get(index);
            String attr = obj.name.toLowerCase();
            if (attr.equals("enable"))
            {
                return TclUtil.CreatePair("Enable", us[WIFI_ENABLED]);
            }
            if (attr.equals("name"))
            {
                return TclUtil.CreatePair("Name", us[WIFI_DEVICE]);
            }
            if (attr.equals("mimo"))
            {
                return TclUtil.CreatePair("Mimo", us[WIFI_MIMO]);
            }
            if (attr.equals("cardindex"))
            {
                return TclUtil.CreatePair("CardIndex", us[WIFI_PYSLOCKE]);
            }
            if (attr.equals("carddriver"))
            {
                return TclUtil.CreatePair("CardDriver", us[WIFI_DRIVER]);
            }
            throw TclUtil.UnknownAttribute(tclName, attr);
        }

        @Override
        public void setAttribute(TclJavaObjectRef obj, TclObject value)
                throws TclException
        {
            String us[] = wlans.get(index);
            String attr = obj.name.toLowerCase();
            if (attr.equals("dest"))
            {
                us[WIFI_DEVICE] = value.toString();
            }
            else if (attr.equals("mimo"))
            {
                // Mimo is writable only when the current value has more than three characters: ""
                // or null is refused, while "false" allows the write. The new value is stored as
                // "true" or "false".
                if (us[WIFI_MIMO] == null || us[WIFI_MIMO].length() <= 3)
                {
                    throw TclUtil.GenericException("Mimo is not supported on this WLAN");
                }
                us[WIFI_MIMO] = String.valueOf(TclUtil.ParseBoolean(value));
            }
            else
            {
                throw TclUtil.UnknownWritableAttribute(tclName, attr);
            }
        }
    }

    // Tcl Route class
    public class RouteAccess extends TclAccessBase
    {
        /**
         * Position in the owning configuration's routes list; create returns one at the new last
         * index.
         */
        final int index;
        RouteAccess(int number)
        {
            super("StaticRoute");
            index = number;
        }

        @Override
        public TclObject getAllAttributes() throws TclException
        {
            // All three route slots are listed; newly created routes show empty strings.
            String se[] = routes.get(index);
            TclUtil attr = new TclUtil();
            attr.add("Dest", se[ROUTE_DEST]);
            attr.add("Gateway", se[ROUTE_GATEWAY]);
            attr.add("Mask", se[ROUTE_MASK]);
            return attr.getList();
        }

        @Override
        public TclObject getAttribute(TclJavaObjectRef obj) throws TclException
        {
            String se[] = routes.get(index);
            String attr = obj.name.toLowerCase();
            if (attr.equals("dest"))
            {
                return TclUtil.CreatePair("Dest", se[ROUTE_DEST]);
            }
            if (attr.equals("gateway"))
            {
                return TclUtil.CreatePair("Gateway", se[ROUTE_GATEWAY]);
            }
            if (attr.equals("mask"))
            {
                return TclUtil.CreatePair("Mask", se[ROUTE_MASK]);
            }
            throw TclUtil.UnknownAttribute(tclName, attr);
        }

        @Override
        public void setAttribute(TclJavaObjectRef obj, TclObject value)
                throws TclException
        {
            // Destination, gateway and mask are stored exactly as given, without address checks.
            String se[] = routes.get(index);
            String attr = obj.name.toLowerCase();
            if (attr.equals("dest"))
            {
                se[ROUTE_DEST] = value.toString();
            }
            else if (attr.equals("gateway"))
            {
                se[ROUTE_GATEWAY] = value.toString();
            }
            else if (attr.equals("mask"))
            {
                se[ROUTE_MASK] = value.toString();
            }
            else
            {
                throw TclUtil.UnknownWritableAttribute(tclName, attr);
            }
        }
    }

    // Tcl PortInfo class
    public class PortInfoAccess extends TclAccessBase
    {
        /**
         * Position in the owning configuration's portInfos list; every call re-reads that row.
         */
        final int index;
        PortInfoAccess(int number)
        {
            super("PortInfo");
            index = number;
        }

        @Override
        public TclObject getAllAttributes() throws TclException
        {
            String pi[] = portInfos.get(index);
            TclUtil attr = new TclUtil();
            attr.add("DisableRteAdvert", pi[PI_DISABLE_RTE_ADVERT]);
            // Hybrid, and HybridType when non-null, are listed only if the port has a hybrid flag;
            // pi[PI_HYBRID] must be non-null for this check.
            if (pi[PI_HYBRID].length() > 0)
            {
                attr.add("Hybrid", pi[PI_HYBRID]);
                if (pi[PI_HYBRID_TYPE] != null)
                {
                    attr.add("HybridType", pi[PI_HYBRID_TYPE]);
                }
            }
            attr.add("Name", pi[PI_DEVICE]);
            attr.add("Promisc", pi[PI_PROMISC]);
            attr.add("VlanEn", pi[PI_VLAN_EN]);
            attr.add("VlanIds", pi[PI_VLAN_TEXT]);
            return attr.getList();
        }

        @Override
        public TclObject getAttribute(TclJavaObjectRef obj) throws TclException
        {
            String pi[] = portInfos.get(index);
            String attr = obj.name.toLowerCase();
            if (attr.equals("name"))
            {
                return TclUtil.CreatePair("Name", pi[PI_DEVICE]);
            }
            if (attr.equals("disablerteadvert"))
            {
                return TclUtil.CreatePair("DisableRteAdvert", pi[PI_DISABLE_RTE_ADVERT]);
            }
            if (attr.equals("hybrid"))
            {
                return TclUtil.CreatePair("Hybrid", pi[PI_HYBRID]);
            }
            // When the port has no hybrid type (null slot), the request falls through to
            // UnknownAttribute.
            if (attr.equals("hybridtype"))
            {
                if (pi[PI_HYBRID_TYPE] != null)
                {
                    return TclUtil.CreatePair("HybridType", pi[PI_HYBRID_TYPE]);
                }
            }
            else if (attr.equals("promisc"))
            {
                return TclUtil.CreatePair("Promisc", pi[PI_PROMISC]);
            }
            else if (attr.equals("vlanen"))
            {
                return TclUtil.CreatePair("VlanEn", pi[PI_VLAN_EN]);
            }
            else if (attr.equals("vlanids"))
            {
                return TclUtil.CreatePair("VlanIds", pi[PI_VLAN_TEXT]);
            }
            throw TclUtil.UnknownAttribute(tclName, attr);
        }

        @Override
        public void setAttribute(TclJavaObjectRef obj, TclObject value)
                throws TclException
        {

            String pi[] = portInfos.get(index);
            String attr = obj.name.toLowerCase();
            // An empty Promisc slot marks the flag as not supported on this port; otherwise it is
            // stored as "true" or "false".
            if (attr.equals("promisc"))
            {
                if (pi[PI_PROMISC].length() <= 0)
                {
                    throw TclUtil.GenericException("Promisc flag is not supported on this port");
                }
                pi[PI_PROMISC] = String.valueOf(TclUtil.ParseBoolean(value));
            }
            else if (attr.equals("vlanids"))
            {
                // VLAN IDs can be set only when PI_VLAN_EN equals DataUtil.TRUE, and the text must
                // pass ValidateVlanIdRanges before it is stored.
                if (!DataUtil.TRUE.equals(pi[PI_VLAN_EN]))
                {
                    throw TclUtil.GenericException("VLAN must be supported to set VLAN IDs");
                }
                String err = ValidateVlanIdRanges(value.toString());
                if (err != null)
                {
                    throw TclUtil.GenericException("VlanIds " + err);
                }
                pi[PI_VLAN_TEXT] = value.toString();
            }
            else if (attr.equals("hybrid"))
            {
                // Writes the port's hybrid flag and copies it to the first hybrid-capable
                // interface whose TsPhyInfo.GetPhysicalName result equals this port's device name,
                // so the port and interface rows agree.
                if (pi[PI_HYBRID].length() > 0)
                {
                    boolean hybrid = TclUtil.ParseBoolean(value);
                    pi[PI_HYBRID] = String.valueOf(hybrid);
                    // Interfaces with an empty hybrid slot are skipped; the loop stops at the
                    // first matching interface.
                    for (String[] i : ifs)
                    {
                        if (i[IF_HYBRID].length() > 0)
                        {
                            String pid = pi[PI_DEVICE];
                            String ifName = i[IF_DEVICE];
                            String phyName = TsPhyInfo.GetPhysicalName(ifName);
                            if (pid.equals(phyName))
                            {
                                i[IF_HYBRID] = pi[PI_HYBRID];   // make them consistent
                                break;
                            }
                        }
                    }
                    // Turning hybrid on with no type set picks HYBRID_TYPES[0] ("AF_PACKET"),
                    // turning it off clears the type, and turning it on with a type already set
                    // keeps that type.
                    if (pi[PI_HYBRID_TYPE] != null)
                    {
                        if (hybrid && pi[PI_HYBRID_TYPE].length() == 0)
                        {
                            pi[PI_HYBRID_TYPE] = HYBRID_TYPES[0];  // set to a default if needed
                        }
                        else if (!hybrid)
                        {
                            pi[PI_HYBRID_TYPE] = "";  // set to a default not-set
                        }
                    }
                }
                else
                {
                    throw TclUtil.GenericException("Hybrid flag is not supported on this interface");
                }
            }
            else if (attr.equals("hybridtype"))
            {
                // Both the hybrid flag and the type slot must be supported before a type can be
                // written.
                if (pi[PI_HYBRID].length() <= 0)
                {
                    throw TclUtil.GenericException("Hybrid flag is not supported on this interface");
                }
                if (pi[PI_HYBRID_TYPE] == null)
                {
                    throw TclUtil.GenericException("HybridType is not supported on this interface");
                }
                // The stored type is what TclUtil.CheckRange returns for HYBRID_TYPES_ALL; ""
                // clears it.
                pi[PI_HYBRID_TYPE] = TclUtil.CheckRange(attr, value.toString(), HYBRID_TYPES_ALL);
            }
            else if (attr.equals("disablerteadvert"))
            {
                // An empty slot marks the flag as not supported; otherwise it is stored as "true"
                // or "false".
                if (pi[PI_DISABLE_RTE_ADVERT].length() <= 0)
                {
                    throw TclUtil.GenericException("DisableRteAdvert flag is not supported on this interface");
                }
                pi[PI_DISABLE_RTE_ADVERT] = String.valueOf(TclUtil.ParseBoolean(value));
            }
            else
            {
                throw TclUtil.UnknownWritableAttribute(tclName, attr);
            }
        }
    }

    // Tcl Eth class
    public class IfAccess extends TclAccessBase
    {
        /**
         * Position in the owning configuration's ifs list; every call re-reads that row.
         */
        final int index;

        IfAccess(int number)
        {
            super("If");
            index = number;
        }

        @Override
        public TclObject getAllAttributes() throws TclException
        {
            String iface[] = ifs.get(index);
            TclUtil attr = new TclUtil();
            // Dhcp and Enable are listed only when their slots have text; Auto, Duplex and Speed
            // are not listed but can still be read one by one.
            if (iface[IF_DHCP].length() > 0)
            {
                attr.add("Dhcp", iface[IF_DHCP]);
            }
            if (iface[IF_ENABLE].length() > 0)
            {
                attr.add("Enable", iface[IF_ENABLE]);
            }
            // Hybrid is listed here only when no PortInfo rows exist; otherwise scripts get it
            // from PortInfo.
            if (portInfos.size() == 0)
            {
                attr.add("Hybrid", iface[IF_HYBRID]);
            }
            attr.add("Ip", iface[IF_IP]);
            attr.add("Mask", iface[IF_MASK]);
            attr.add("Name", iface[IF_DEVICE]);
            attr.add("NumIps", iface[IF_NUM_IPS]);
            attr.add("Pool", iface[IF_POOL]);
            return attr.getList();
        }

        @Override
        public TclObject getAttribute(TclJavaObjectRef obj) throws TclException
        {
            String iface[] = ifs.get(index);
            String attr = obj.name.toLowerCase();
            if (attr.equals("auto"))
            {
                return TclUtil.CreatePair("Auto", iface[IF_AUTO]);
            }
            // Duplex and Speed still return their stored slot, after logging a notice.
            if (attr.equals("duplex"))
            {
                TclUtil.Log(TclUtil.LOG_IMPORTANT, "Duplex is no longer used");
                return TclUtil.CreatePair("Duplex", iface[IF_DUPLEX]);
            }
            else if (attr.equals("enable"))
            {
                return TclUtil.CreatePair("Enable", iface[IF_ENABLE]);
            }
            else if (attr.equals("ip"))
            {
                return TclUtil.CreatePair("Ip", iface[IF_IP]);
            }
            else if (attr.equals("name"))
            {
                return TclUtil.CreatePair("Name", iface[IF_DEVICE]);
            }
            else if (attr.equals("mask"))
            {
                return TclUtil.CreatePair("Mask", iface[IF_MASK]);
            }
            else if (attr.equals("pool"))
            {
                return TclUtil.CreatePair("Pool", iface[IF_POOL]);
            }
            else if (attr.equals("numips"))
            {
                return TclUtil.CreatePair("NumIps", iface[IF_NUM_IPS]);
            }
            else if (attr.equals("speed"))
            {
                TclUtil.Log(TclUtil.LOG_IMPORTANT, "Speed is no longer used");
                return TclUtil.CreatePair("Speed", iface[IF_SPEED]);
            }
            else if (attr.equals("hybrid"))
            {
                if (portInfos.size() > 0)
                {
                    TclUtil.Log(TclUtil.LOG_IMPORTANT, "Hybrid is now on PortInfo objects");
                }
                return TclUtil.CreatePair("Hybrid", iface[IF_HYBRID]);
            }
            else if (attr.equals("dhcp"))
            {
                // An empty Dhcp slot means DHCP is not supported on this interface, so reading it
                // is an error rather than returning "".
                if (iface[IF_DHCP].length() == 0)
                {
                    throw TclUtil.GenericException("Dhcp is not supported on this TS/Port");
                }
                return TclUtil.CreatePair("Dhcp", iface[IF_DHCP]);
            }
            throw TclUtil.UnknownAttribute(tclName, attr);
        }

        @Override
        public void setAttribute(TclJavaObjectRef obj, TclObject value)
                throws TclException
        {
            // Most branches store the value as text; the boolean ones go through
            // TclUtil.ParseBoolean and are stored as "true" or "false".
            String iface[] = ifs.get(index);
            String attr = obj.name.toLowerCase();
            if (attr.equals("auto"))
            {
                iface[IF_AUTO] = String.valueOf(TclUtil.ParseBoolean(value));
            }
            else if (attr.equals("duplex"))
            {
                TclUtil.Log(TclUtil.LOG_IMPORTANT, "Duplex is no longer used");
                // Duplex is still checked against DUPLEX and stored, after logging the notice.
                iface[IF_DUPLEX] = TclUtil.CheckRange("Duplex", value.toString(), DUPLEX);
            }
            else if (attr.equals("enable"))
            {
                // An empty Enable slot marks it as not writable for this port.
                if (iface[IF_ENABLE].length() == 0)
                {
                    throw TclUtil.GenericException("Enable is not a writeable attribute for this port");
                }
                iface[IF_ENABLE] = String.valueOf(TclUtil.ParseBoolean(value));
            }
            else if (attr.equals("ip"))
            {
                // IP, mask and pool are stored exactly as given, without address checks.
                iface[IF_IP] = value.toString();
            }
            else if (attr.equals("mask"))
            {
                iface[IF_MASK] = value.toString();
            }
            else if (attr.equals("pool"))
            {
                iface[IF_POOL] = value.toString();
            }
            else if (attr.equals("numips"))
            {
                // Stored as the decimal string of the int that TclUtil.ParseInt returns.
                iface[IF_NUM_IPS] = String.valueOf(TclUtil.ParseInt(value));
            }
            else if (attr.equals("speed"))
            {
                TclUtil.Log(TclUtil.LOG_IMPORTANT, "Speed is no longer used");
                iface[IF_SPEED] = TclUtil.CheckRange("Speed", value.toString(), SPEED);
            }
            else if (attr.equals("hybrid"))
            {
                // Only interfaces with a hybrid slot accept the flag; the new value is then copied
                // to the first hybrid-capable PortInfo row whose device equals this interface's
                // physical name.
                if (iface[IF_HYBRID].length() > 0)
                {
                    iface[IF_HYBRID] = String.valueOf(TclUtil.ParseBoolean(value));
                    // Port rows with an empty hybrid slot are skipped, and the loop stops after
                    // the first match.
                    for (String[] p : portInfos)
                    {
                        if (p[PI_HYBRID].length() > 0)
                        {
                            String ifName = iface[IF_DEVICE];
                            String pid = p[PI_DEVICE];
                            String phyName = TsPhyInfo.GetPhysicalName(ifName);
                            if (phyName.equals(pid))
                            {
                                p[PI_HYBRID] = iface[IF_HYBRID];   // make them consistent
                                break;
                            }
                        }
                    }
                }
                else
                {
                    throw TclUtil.GenericException("Hybrid flag is not supported on this interface");
                }
            }
            else if (attr.equals("dhcp"))
            {
                if (iface[IF_DHCP].length() <= 0)
                {
                    throw TclUtil.GenericException("Dhcp is not supported on this TS/Port");
                }
                iface[IF_DHCP] = String.valueOf(TclUtil.ParseBoolean(value));
            }
            else
            {
                throw TclUtil.UnknownWritableAttribute(tclName, attr);
            }
        }
    }

}
