/*
 * Holds one traffic-flow profile (a "Dmf" to the Tcl layer) and all its settings. It keeps ports,
 * the data and underlying protocol pair, transaction timing, sizes and TCP/SCTP options,
 * authentication and DNS values, paste buffers, commands and subflows, the "lite" connections and
 * messages, and one sub-object per protocol family. copyFrom makes deep copies and _equals
 * compares protocol by protocol. validateLite and validateRtpMedia check settings, and the TDF
 * methods gather or relink the test data files a profile refers to. asTcl writes the profile as a
 * script, and the TclAccess methods read, write, create and delete attributes and children by
 * name. Init must run before GetUnderlyingLayerArray for the SIP choice to reflect the license
 * list.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import java.util.ArrayList;
import java.util.List;
import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.ApacheBase64EncDec;
import com.minobex.sp.common.Checksum;
import com.minobex.sp.common.Encryption;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.P_DMF;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Fields are package-private, so other classes in this package (LiteToAdvancedConverter receives
 * this object) read and write them directly instead of going through the accessors.
 */
@SuppressWarnings({"CheckStyle", "unchecked"})
public final class TcProfileInfo implements TclAccess
{
	// Protocol names held in dataProtocol and underlyingProtocol. Many methods below compare
	// against the same strings written as literals ("udp", "fb_quic", "rtpfile"...), so a
	// constant's value and those literals must be kept in step by hand.
	public static final String UDP		 = "udp";
	public static final String TCP		 = "tcp";
    public static final String FB_UDP	 = "fb_udp";
    public static final String FB_TCP	 = "fb_tcp";
    public static final String SCTP		 = "sctp";
    public static final String WTP		 = "wtp";
    public static final String HTTP		 = "http";
    public static final String FB_HTTP	 = "fb_http";
    public static final String FB_HTTPS	 = "fb_https";
    public static final String HTTPS	 = "https";
    public static final String HTTP2	 = "http2";
    public static final String WEB_AUTH = "webauth";
    public static final String O_AUTH	= "oauth";
	public static final String OIDC 	= "oidc";
    public static final String FTP		 = "ftp";
    public static final String TFTP		 = "tftp";
    public static final String MMS		 = "mms";
    public static final String FB_QUIC   = "fb_quic";
    public static final String SMTP		 = "smtp";
    public static final String POP3		 = "pop3";
    public static final String IMAP		 = "imap";
    public static final String RTCP		 = "rtcp";
    public static final String RTP		 = "rtp";
    public static final String RTP_MEDIA = "rtpfile";
    public static final String RTP_VOICE = "rtpvoice";
    public static final String RTP_VIDEO = "rtpvideo";
    public static final String SIP		 = "sip";
    public static final String RTSP		 = "rtsp";
    public static final String WSP		 = "wsp";
    public static final String WV		 = "wv";
    public static final String RAW		 = "raw";
    public static final String PING		 = "ping";
    public static final String CUSTOM	 = "cust";
    public static final String LITE		 = "lite";
    public static final String ABR_MEDIA	= "abr";
    public static final String TRACK = "track";

    // TLS and the two dual values serve only as underlying-layer choices. They appear in
    // ALL_TRANSPORT_PROTOCOLS and never in ALL_DMF_PROTOCOLS.
    public static final String TLS       = "tls";
    public static final String TCP_AND_UDP  =  "tcpudp";

    // Offered for SIP only, through DUAL_TCP_UDP, when Init has set the license flag.
    public static final String TCP_AND_UDP_IMS_SEC  =  "tcpudp_imssec";
    // Underlying choice for webauth. HasTls treats webauth over this value as a TLS profile.
    public static final String REDIRECT_HTTPS  =  "redirect_to_https";
    // setAttribute stores this value when UnderlyingProtocol is given as empty or "none", and
    // getPortUniqueProtocol treats it as having no transport.
    public static final String NONE = "none" ;

    // Used both as a data protocol (it is in ALL_DMF_PROTOCOLS) and as the only entry of DNS_ONLY.
    public static final String DNS =  "dns";

    // These two appear only in TCP_UDP_DNS. They are not in ALL_TRANSPORT_PROTOCOLS, the list
    // setAttribute passes to TclUtil.CheckRange for UnderlyingProtocol.
    public  static final String  UDP_AND_TCP  = "udptcp";
    public  static final String ENHANCED_UDP  = "enhanced_udp";

	// MQTT gets TCP_ONLY from GetUnderlyingLayerArray.
	public static final String MQTT = "mqtt";


    // ULP profiles carry ulpInfo, lppInfo and lppeInfo, and the code below copies, compares,
    // exports and relinks them as a group.
    public static final String ULP  = "ulp";

	// Counted as basic data by isBasicData, so asTcl writes it through the short branch.
	public static final String TWAMP_LITE = "twamp_lite";
	// Also basic data. Its settings live in tracerouteInfo, which is compared and exported only
	// when dataProtocol equals this value.
	public static final String TRACE_ROUTE = "tracert";


    // The values setAttribute accepts for DataProtocol. WTP, TLS and the track value are not in
    // this list, so they cannot be set as a data protocol through Tcl.
    public  static final String [] ALL_DMF_PROTOCOLS   = new String [] {FB_UDP, FB_TCP, FB_HTTP, FB_HTTPS, FB_QUIC, DNS, UDP, TCP, SCTP, TWAMP_LITE, HTTP, HTTPS, HTTP2, WEB_AUTH, O_AUTH, OIDC, FTP, TFTP, MMS, SMTP, POP3, IMAP, RTCP, RTP, RTP_MEDIA, RTP_VIDEO, RTP_VOICE, ABR_MEDIA, SIP, RTSP, WSP, WV, RAW, PING, CUSTOM, LITE, MQTT, ULP, TRACE_ROUTE} ;
    // The values setAttribute accepts for UnderlyingProtocol after empty and "none" have been
    // mapped to "none".
    public  static final String [] ALL_TRANSPORT_PROTOCOLS  = new String [] {UDP, TCP, SCTP, HTTP, HTTPS, REDIRECT_HTTPS, RTP, WTP, RAW, TLS, TCP_AND_UDP, TCP_AND_UDP_IMS_SEC} ;
    // Holds the web, OAuth and OIDC authentication flows, the fb_ variants and DNS.
    public static final String [] NON_REGULAR_DMFS = new String [] {WEB_AUTH, O_AUTH , OIDC, FB_TCP, FB_UDP, FB_HTTP, FB_HTTPS,FB_QUIC,DNS};

    // Underlying layer choices per data protocol
    private static final String [] TCP_UDP = new String [] {TCP, SCTP, UDP};
    // These arrays are returned by reference from GetUnderlyingLayerArray and are shared by every
    // caller, so callers must only read them.
    public static final String [] TCP_UDP_RAW = new String [] {TCP, SCTP, UDP, RAW};
    public static final String [] TCP_UDP_TLS_RAW = new String [] {TCP, SCTP, UDP, TLS, RAW};
    // DNS may run over TCP, UDP, either order of both, or enhanced UDP.
    public static final String [] TCP_UDP_DNS = new String [] {TCP, UDP, UDP_AND_TCP, ENHANCED_UDP};
    public static final String [] TCP_TLS = new String [] {TCP, TLS};
    private static final String [] WTP_UDP_HTTP = new String [] {WTP, UDP, HTTP};
    private static final String [] WTP_UDP = new String [] {WTP, UDP};
    // Chosen for SIP instead of TCP_UDP once DualTcpUdpLicensed is true.
    private static final String [] DUAL_TCP_UDP = new String [] {TCP, SCTP, UDP, TCP_AND_UDP, TCP_AND_UDP_IMS_SEC};
    private static final String [] UDP_ONLY = new String [] {UDP};
    // Webauth picks between plain HTTP and a redirect to HTTPS. HasTls counts only the redirect
    // choice.
    public static final String [] WEB_AUTH_W_HTTPS = new String [] {HTTP, REDIRECT_HTTPS};
    public static final String [] HTTP_ONLY = new String [] {HTTP};
    public static final String [] HTTP_HTTPS = new String [] {HTTP, HTTPS};
    // Holds the four fb_ flavours other than fb_quic.
    public static final String [] FIREBALL = new String [] {FB_UDP, FB_TCP, FB_HTTP, FB_HTTPS};
    public static final String [] DNS_ONLY = new String [] {DNS};
    public static final String [] TCP_ONLY = new String [] {TCP};

    // Display name / parameter key pairs
    static String[][] CONFIG_PARAM_BASIC = {{"Response Size", "response_size"},
            {"Transaction Interval", "transaction_interval"}, {"Traffic Type", "traffic"},
            {"Total Transactions", "total_transactions"}, {"Host Data Expansion Ratio", "datax"},
            {"Source Port", "src_port"}, {"Dest Port", "dest_port"}, {"Time To Live", "ttl"},
            {"Type of Service", "tos"}, {"Force Three Way Handshake", "force3way"},
            {"Min TCP Header Size", "min_tcp_header_size"}, {"Dest IP Address", "dest_ip"}, {"DNS Dest", "dns_dest"},
            {"SCTP Tag Mask", "tag_mask"}, {"SCTP Tag Fixed", "tag_fixed"},
            {"SCTP Payload Protocol ID", "payload_protocol_id"}, {"Max Source Port", "max_src_port"},
            {"Min Source Port", "min_src_port"}, {"Client Port Range", "cln_port_range"}, {"Start Port", "start_port"}};
    // Differs from the basic table: it adds persistent connection, ten paste-buffer rows and the
    // super DMF flag, and drops response size, traffic type and data expansion. Each inner pair is
    // {display text, parameter key}.
    static String[][] CONFIG_PARAM_ADVANCED = {{"Transaction Interval", "transaction_interval"},
            {"Total Transactions", "total_transaction"}, {"Source Port", "src_port"}, {"Dest Port", "dest_port"},
            {"Persistent Connection", "persistent_connection"}, {"Time To Live", "ttl"}, {"Type of Service", "tos"},
            {"Force Three Way Handshake", "force3way"}, {"Min TCP Header Size", "min_tcp_header_size"},
            {"Dest IP Address", "dest_ip"}, {"Paste Buffer Initialization 1", "paste_buf0"},
            {"Paste Buffer Initialization 2", "paste_buf1"}, {"Paste Buffer Initialization 3", "paste_buf2"},
            {"Paste Buffer Initialization 4", "paste_buf3"}, {"Paste Buffer Initialization 5", "paste_buf4"},
            {"Paste Buffer Initialization 6", "paste_buf5"}, {"Paste Buffer Initialization 7", "paste_buf6"},
            {"Paste Buffer Initialization 8", "paste_buf7"}, {"Paste Buffer Initialization 9", "paste_buf8"},
            {"Paste Buffer Initialization 10", "paste_buf9"}, {"DNS Dest", "dns_dest"}, {"SCTP Tag Mask", "tag_mask"},
            {"SCTP Tag Fixed", "tag_fixed"}, {"SCTP Payload Protocol ID", "payload_protocol_id"},
            {"Max Source Port", "max_src_port"}, {"Min Source Port", "min_src_port"},
            {"Client Port Range", "cln_port_range"}, {"Start Port", "start_port"}, {"Super DMF", "superDmfEn"}};

    // Shared by every instance. Only Init writes it, it only ever turns it on, and
    // GetUnderlyingLayerArray reads it on every call.
    private static boolean DualTcpUdpLicensed = false;
    public static final String PROTOCOL_PREFIX = "ts_data_";
    public static final String EDITING = "ts_data_editing";
    public static final String AKA_FEAT = "dmf_aka";
    public static final String LANDSLIDE_BILLING = "cgf_billing_types_1";
    // Its value is the same feature name passed as a literal to DataUtil.IsFeatureEnable in asTcl,
    // getAllAttributes and getAttribute to gate the sample-packet and clock-skew settings.
    public static final String UDP_EST_STATS = "vw_owd_est_kpis";
    public static final String CLIENT = "Client";
    public static final String SERVER = "Server";
    // setAttribute checks InitiatingSide and DisconnectSide against this list. The plain setters
    // store any string.
    public static final String[] SIDES = {CLIENT, SERVER};
    public static final String FIXED = "Fixed";
    public static final String UNIFORM = "Uniform";
    public static final String NORMAL = "Normal";
    public static final String POISSON = "Poisson";
    // Serves as the allowed list for both SizeDistribution and IntervalDistribution in
    // setAttribute.
    public static final String[] TRANS_DIST = {FIXED, UNIFORM, NORMAL, POISSON};
    // Single-letter flags, "Y" or "N", marking whether a profile may take subflows.
    public static final String CAN_HAVE_SUB = "Y";
    public static final String CAN_NOT_HAVE_SUB = "N";
    // These equal the two values GetMaxRate returns, 1000 and 1000000 (1E06F), though GetMaxRate
    // writes them as literals.
    public static final float MAX_RATE = 1000.0F;
    public static final float MAX_FB_RATE = 1E06F;
    // Matches the 1..20 range setAttribute enforces for BurstCount.
    public static final int MAX_BURST_COUNT = 20;
    // Upper end of the 5..10 range setAttribute enforces for SamplePktRate.
    public static final int MAX_SAMP_PKT_RATE = 10;
    // Filled with 0..19 by the static block, one entry per host index.
    public static final Integer[] HOSTS = new Integer[20];
    // These arrays are final but assigned in the static block below. The block runs when the class
    // loads, so they are filled before any method can read them.
    public static final Object[] TRANS_TYPES;
    public static final String[] RIP_VERSIONS;
    public static final String[] SECURITY_ALGS;
    public static final String[] RST_FIN;
    public static final String[] AKA_VERSIONS;
    // The D_ values repeat the constructor's defaults: deviation 10, rate 1, total 0, retries 5,
    // response time 3000, segment 1000, window 32768, distribution Fixed. The constructor uses
    // literals, so changing a default means changing both places.
    public static final int D_MAX_DEV = 10;
    public static final int D_STD_DEV = 10;
    public static final int D_TRANS_RATE = 1;
    public static final int D_TOT_TRANS = 0;
    public static final int D_RETRIES = 5;
    public static final int D_ACK_TIME = 3000;
    public static final int DNS_ASYNC_ACK_TIME = 1;
    public static final int D_FRAG_SZ = 1000;
    public static final int D_WINDOW_SZ = 32768;
    public static final String D_TRANS_DIST = FIXED;

    static
    {
        // HOSTS holds boxed values, so each slot gets Integer.valueOf(i) through autoboxing.
        for (int i = 0; i < 20; i++) {
            HOSTS[i] = i;
        }
        TRANS_TYPES = new Object[]{"Continuous", "Limited #"};
        RIP_VERSIONS = new String[]{"1", "2"};
        SECURITY_ALGS = new String[]{"md5", "md5-sess"};
        RST_FIN = new String[]{"FIN", "RST"};
        AKA_VERSIONS = new String[]{"1", "2"};
    }

    // Returns the list of allowed underlying layers for a data protocol, or null when there is
    // none to choose. Each test calls equals on a constant, so a null or non-String argument falls
    // through to null. Example: "sip" gives {tcp, sctp, udp} before a license enables dual mode,
    // and the five-entry DUAL_TCP_UDP after.
    public static String [] GetUnderlyingLayerArray(Object protocol)
    {
        // SIP is tested twice with the license flag, so exactly one of the first two branches
        // matches it and the result follows the flag's value at call time.
        if (RTCP.equals(protocol) || RTP.equals(protocol) || (SIP.equals(protocol) && !DualTcpUdpLicensed) || RTSP.equals(protocol)) {
            return TCP_UDP;
        } else if(SIP.equals(protocol) && DualTcpUdpLicensed){
                return DUAL_TCP_UDP;
        }else if (RTP_MEDIA.equals(protocol) || RTP_VOICE.equals(protocol) || RTP_VIDEO.equals(protocol)) {
            return UDP_ONLY;
        } else if (WV.equals(protocol) || MMS.equals(protocol)) {
            return WTP_UDP_HTTP;
        } else if (WSP.equals(protocol)) {
            return WTP_UDP;
        } else if(CUSTOM.equals(protocol)){
            return TCP_UDP_TLS_RAW;
        }
        else if(WEB_AUTH.equals(protocol)){
            return WEB_AUTH_W_HTTPS;
        }else if(ABR_MEDIA.equals(protocol) || O_AUTH.equals(protocol)||OIDC.equals(protocol) ){
            return HTTP_HTTPS;
        }else if(DNS.equals(protocol)){
            return TCP_UDP_DNS;
        }
		else if(MQTT.equals(protocol)) {
			return TCP_ONLY;
		}else if(HTTP2.equals(protocol)){
            return TCP_TLS;
        }
        else if (ULP.equals(protocol)){
            return  TCP_TLS;
        }
        // Every other protocol, for example http, https, tcp, udp, ping, lite, the fb_ ones and
        // tracert, reaches this line.
        return null; // no underlying layer for this protocol
    }

    /**
     * Repository id and metadata of this profile. Its uid is moved by moveLibrary unless it is -3.
     *
     * Created with 4, which RepositoryItemInfo takes as its constructor argument. getSubflows uses
     * its uid and name for "lite" flows.
     */
    RepositoryItemInfo repoInfo = new RepositoryItemInfo(4);
    // Used alone when clientPortRange is false. When it is true, minClientPort..maxClientPort
    // apply as well, and the Tcl and lite checks read this as the starting port. Defaults: 2000,
    // range 49152..65535.
    int clientPort;
    // Port Information
    boolean clientPortRange;
    int minClientPort;
    int maxClientPort;

    // Defaults to 80. validateLite checks the per-connection server ports, not this one.
    int serverPort;
    String initiatingSide;
    String disconnectSide;
    // Basic Information
    String dataProtocol;

    // Starts as "". setAttribute stores "none" for an empty value, and getPortUniqueProtocol
    // treats "", "none" and null alike as having no transport of their own.
    String underlyingProtocol;
    // Defaults to 255. Written to Tcl as ProtocolId and compared in _equals, with no range check
    // here.
    int protoId;

    boolean persistentConnection;

    // One of TRANS_DIST when set through Tcl. It controls the interval between transactions, while
    // intervalDeviation holds the spread, 10 by default.
    String transDistribution;
    short intervalDeviation;
    // In transactions per second, capped in the UI by GetMaxRate. validateLite limits it to 1000 /
    // total message delay in milliseconds.
    float transRate;
    int totalTransactions;
    int retries;
    int ackTime;
    int fragSize;
    // Final and handed out live by getCommands. copyFrom clears and refills it with new Command
    // copies, and the Tcl create and deleteChild change it in place.
    final ArrayList<Command> commands = new ArrayList<Command>();
    // subRun and subStop both start at -1. They are copied, compared and printed, with no checks
    // in this class.
    short subRun;
    short subStop;
    // Each entry pairs a library id with a subflow profile name. moveLibrary rewrites the ids and
    // getSubflows turns the entries into P_DMF.Pair objects.
    final ArrayList<IdNamePair> subProfiles = new ArrayList<IdNamePair>();
    // Not final: setTlsInfo can replace it. copyFrom copies into whatever object is here now, so
    // anyone holding the result of getTlsInfo still sees later copies.
    TlsInfo tlsInfo = new TlsInfo();
    UlpInfo ulpInfo = new UlpInfo(); // ulp profile for this dmf
    TracerouteInfo tracerouteInfo = new TracerouteInfo();

    LppInfo lppInfo = new LppInfo(); // lpp profile for this dmf
    LppeInfo lppeInfo = new LppeInfo(); // lppe profile for this dmf

    String sizeDistribution;
    short sizeDeviation;
    // Packet size, 64 by default. setAttribute accepts 0..2000000 for PacketSize.
    int sizeInt;
    short typeOfService;
    short timeToLive;
    // A ratio. setAttribute parses it as a float only for fb_tcp and fb_udp and as a short
    // otherwise, and asTcl writes it truncated to int for non-fb basic protocols.
    float hostDataExpansion;
    boolean force3way;
    boolean mptcp;
    int fixedRetryTime;
    boolean stopOnError;
    int windowSize;
    // Default range is 0 to -1. Both are stored as shorts and exported as TransactionStartsBefore
    // and TransactionEndsAfter.
    short loopStartsBefore;
    short loopEndsAfter;

    /**
     * These final arrays are never reassigned. copyFrom fills them in place, so their lengths stay
     * fixed for the life of the object.
     *
     * The three paste arrays are final and always keep the same array object. Their setters copy
     * into them instead of replacing them.
     */
    final String [] pasteBuffers; // initial value of each paste buffer
    // Each size is 0..4096 when set through PasteBufferTclAccess. All three arrays are indexed
    // together, so slot i of names, pasteSizes and pasteBuffers describes one buffer.
    final int[] pasteSizes; // size of each paste buffer
    final String [] names; // name of each paste buffer

    // incSyn and incSub start true and genPerTrans starts false. They are written to Tcl as the
    // Billing* settings.
    boolean incSyn;
    boolean incSub;
    boolean genPerTrans;
    // null means no initialization file. Through Tcl, library -1 clears it and a name with no
    // library creates a pair with id -1.
    IdNamePair testDataFile;
    // _equals compares the secret and digest fields only when one of these flags is set, and
    // incAka wins when both are.
    boolean incAka;
    boolean incHttp;

    // Defaults to the first AKA_VERSIONS entry and algorithm to the first SECURITY_ALGS entry.
    // setAttribute stores either without a range check.
    String akaVersion;
    String algorithm;
    String secretKey;
    String opVar; //operator variant - only for aka
    boolean useAkaForIpSec;

    // digestUri, cnonce, nonceCount and fixedRand all start empty. setAttribute checks that
    // fixedRand is "0x" followed by hex, or empty.
    String digestUri;
    String cnonce;
    String nonceCount;
    String fixedRand;
    boolean connectOnly;

    // -1 by default. Passed through unchanged as WindowScaling.
    int windowScaling;
    boolean disableFinAckWait;
    // The "" initializer is replaced by RST_FIN[0] in both constructors. setAttribute restricts it
    // to RST_FIN, while setDisconectType stores any string.
    String disconnectType = "" ;

    boolean slowStart;
    int mss;
    // Both start as "0x0". Through Tcl each must be 3 to 10 characters matching 0x and hex digits,
    // for example "0x1F".
    String vtagMask = "" ;
    String vtagValue= "" ;
    boolean startPaused;
    boolean startOnEvent;
    // SCTP payload protocol id, stored as a long and written quoted to Tcl.
    long ppid;
    boolean	push;
    boolean waitForSubflows;
	// Lite profile fields
	public int targetHost;
	/**
	 * Public and mutable, unlike most fields, which are package-private.
	 *
	 * Index 0 is the main target and the rest are subflows; see getSubflows.
	 */
	// Basic Lite data specific fields
	public List<Connection5Tuple> liteConnections = new ArrayList<Connection5Tuple>();
	// Each message names its connection through connectionIndex, a 0-based position in
	// liteConnections, which validateLite checks against the list size.
	public List<Message> liteMessages = new ArrayList<Message>();
	// for Studio Scenarios
	public int scenarioGroup;
	// Editor-only: 0/1 a DMF of this product, 4 one imported from Studio XML (not saved)
	public int type;
	// Set by the Studio XML import when it moved the host indexes to 0-based
	boolean hostIndexesCompacted;
    // Http/https data specific fields
    boolean httpRedirectEn;
    // Kept in step with httpDnsIPs: slot i of each forms one host-to-IP entry. asTcl writes only
    // slots whose host name is non-empty, and only when redirect is enabled.
    final String[] httpDnsHostnames;
    /**
     * Both arrays are final and are only ever filled through System.arraycopy by the setters,
     * which need them to exist with at least 10 slots.
     */
    // Start http redirect parms 
    final String[] httpDnsIPs;
    // Compared in _equals only for the "http" data protocol, and exported by getAllAttributes only
    // when redirect is also enabled.
    boolean httpRewordUrl;

    /**
     * Bounded above by MAX_ACK_N_PACKETS (255); 0 is the starting value.
     */
    // the number of data packets to receive before sending an ACK
    int ackEveryNumPackets = 0;
    //RTP specific params
    RtpMediaInfo rtpMediaInfo = new RtpMediaInfo();
    // Like rtpMediaInfo, each RTP info object is compared, exported and offered as a Tcl child
    // only when dataProtocol names its own RTP kind, though copyFrom always copies it.
    RtpVoiceInfo rtpVoiceInfo = new RtpVoiceInfo();
    RtpVideoInfo rtpVideoInfo = new RtpVideoInfo();
    // Streaming/ABR media info
    AbrMediaInfo abrMediaInfo = new AbrMediaInfo();

    // The copy constructor sizes the paste and host arrays with these. The setters, asTcl loops
    // and the Tcl accessors use the literal 10, so the two must stay equal.
    public static final int NUM_PASTE_BUFFERS = 10;
    public static final int NUM_HTTP_DNS_ENTRIES = 10;

    // dnsInfo holds the "dns" data protocol's own settings and is compared and exported only for
    // that protocol. The plain dns* fields below are the name lookup settings written for other
    // protocols.
    DnsInfo dnsInfo = new DnsInfo();
    QuicInfo quicInfo = new QuicInfo();
    // dns profile properties
    String dnsIpv4;
    // Set through Tcl only after IpAddressUtil accepts the value and it is not an IPv4 form.
    String dnsIpv6;
    String dnsHost;
    boolean dnsEachTransaction; // use DNS per transaction or per instance
    boolean dnsInPco;
    // dnsIpv6AddrSynthesis and dnsAsyncMode start false. asTcl writes them as live settings only
    // when true, otherwise as Tcl comments.
    boolean dnsIpv6AddrSynthesis;
    boolean dnsAsyncMode;

    //Advance Tcp/Udp Global attributes
    // Protocol specific header sizes, maintained here
    /**
     * Defaults to 20.
     */
    // Advanced Tcp Information
    int minTcpHeaderSize = 20;
    // 0..100 through Tcl. When it is 0, validateLite requires both control-packet counts to be 0,
    // and every lite segment size must be larger than it.
    int ipHeaderSize =0;
    // Each control-packet count is 0..999 through Tcl, and asTcl writes it as a live setting only
    // when above 0.
    int numTxCtlPkts=0;
    int numRxCtlPkts=0;
    // 1..20 through Tcl. Exported only for udp and fb_udp profiles.
    int burstCount = 1;
    // Exported only for udp profiles while the feature named by UDP_EST_STATS is enabled, together
    // with sampPktRate and estClockSkew.
    boolean sampPktEn= false;
    /**
     * sampPktRate defaults to 10, within MIN_SAMP_PKT_RATE (5) to MAX_SAMP_PKT_RATE (10) and equal
     * to DEF_SAMP_PKT_RATE.
     *
     * Used alongside sampPktEn; defaults to 10.
     */
    int sampPktRate = 10;
    // No setter in this class clamps ackEveryNumPackets to this bound.
    public static final int MAX_ACK_N_PACKETS = 255;
    // MAX_NUM_FLOWS equals MAX_CONNECTIONS, 325, the limit validateLite writes as a literal.
    // MAX_NUM_SUBFLOWS is one less because getSubflows turns every lite connection after the first
    // into a subflow.
    public static final int MAX_NUM_FLOWS = 325;
    public static final int MAX_NUM_SUBFLOWS = 324;
    // Matches the 2048 validateLite applies to request and response messages per connection.
    public static final int MAX_COMMANDS = 2048;
    public static final int MAX_AUTO_FILLS = 32;
    // These two bounds match the literal 4096 size limit and 15-character name limit in
    // PasteBufferTclAccess.setAttribute.
    public static final int MAX_PASTE_BUFFER_SIZE = 4096;
    public static final int MAX_PASTE_BUFFER_NAME_SIZE = 15;
    // The hex limit is twice the byte limit because each byte is written as two hex characters.
    // validateLite counts hex characters against 20000000 and reports 10000000 bytes.
    public static final int MAX_MESSAGE_DATA_BYTES = 10000000;
    public static final int MAX_MESSAGE_DATA_HEX = 20000000;
    public static final int MAX_CONNECTIONS = 325;
    // validateLite accepts lite host indexes 0..20, and setAttribute accepts TargetHost 0..19.
    public static final int MAX_HOSTS = 20;
    // MIN_SAMP_PKT_RATE and MAX_SAMP_PKT_RATE bound the SamplePktRate setting at 5..10, with 10 as
    // the default.
    public static final int MIN_SAMP_PKT_RATE = 5 ;
    public static final int DEF_SAMP_PKT_RATE = 10 ;

    // 0 or 1 when set through Tcl. The plain setter is named setEstClockSkewt.
    int estClockSkew = 1;
    // Compared in _equals only for fb_ protocols, and exported for fb_tcp and fb_udp.
    boolean innerHeaderChecksumValidation = false;

    // With separateTgtRate on, tgtTransRate passes the same delay check as transRate in
    // validateLite and is written as TgtTransactionRate.
    boolean separateTgtRate = false;
    float	tgtTransRate;
    // End http redirect parms
    boolean clientIgnoresACK3WayHandshake = false;

    // Sets every default and creates the five fixed 10-slot arrays. copyFrom and the setters rely
    // on those lengths, so any change here must match the copy constructor.
    public TcProfileInfo()
    {
        clientPort = 2000;
        clientPortRange = false;
        minClientPort = 49152;
        maxClientPort = 65535;
        serverPort = 80;
        initiatingSide = CLIENT;
        disconnectSide = CLIENT;
        // A new profile starts as ping with an empty underlying protocol, so
        // GetUnderlyingLayerArray offers it no choices.
        dataProtocol = PING;
        underlyingProtocol = "";
        protoId = 255;
        persistentConnection = false;
        transDistribution = FIXED;
        intervalDeviation = 10;
        transRate = 1;
        totalTransactions = 0;
        retries = 5;
        ackTime = 3000;
        fragSize = 1000;
        stopOnError = false;
        windowSize = 32768;
        subRun = -1;
        subStop = -1;
        // The lists are fresh and empty here, so these two clear calls leave them unchanged.
        commands.clear();
        subProfiles.clear();
        sizeDistribution = FIXED;
        sizeDeviation = 10;
        sizeInt = 64;
        typeOfService = 0;
        timeToLive = 64;
        hostDataExpansion = 1;
        force3way = false;
        mptcp = false;
        fixedRetryTime = 0;
        loopStartsBefore = 0;
        loopEndsAfter = -1;
        // Buffers start empty with size 0 and are named Buffer_1 to Buffer_10.
        pasteBuffers = new String[]{"", "", "", "", "", "", "", "", "", ""};
        pasteSizes = new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        names = new String[]{"Buffer_1", "Buffer_2", "Buffer_3", "Buffer_4", "Buffer_5", "Buffer_6", "Buffer_7", "Buffer_8", "Buffer_9", "Buffer_10"};
        incSyn = true;
        incSub = true;
        genPerTrans = false;
        testDataFile = null;
        incAka = false;
        incHttp = false;
        akaVersion = AKA_VERSIONS[0];
        algorithm = SECURITY_ALGS[0];
        secretKey = "";
        opVar = "";
        useAkaForIpSec = false;
        digestUri = "";
        cnonce = "";
        nonceCount = "";
        fixedRand = "";
        connectOnly = false;
        windowScaling = -1;
        disableFinAckWait = false;
        disconnectType = RST_FIN[0];
        slowStart = false;
        mss = 0;
        vtagMask = "0x0";
        vtagValue = "0x0";
        startPaused = false;
        startOnEvent = false;
        ppid = 0;
        push = false;
        waitForSubflows = false;
        httpRedirectEn = false;
        httpRewordUrl = false;
        httpDnsHostnames = new String[]{"", "", "", "", "", "", "", "", "", ""};
        httpDnsIPs = new String[]{"", "", "", "", "", "", "", "", "", ""};
        dnsIpv4 = "";
        dnsIpv6 = "";
        dnsHost = "";
        dnsEachTransaction = false;
        dnsInPco = false;
        dnsIpv6AddrSynthesis = false;
        dnsAsyncMode = false;
        minTcpHeaderSize = 20;
        ipHeaderSize = 0;
        burstCount = 1;
        sampPktEn = false;
        sampPktRate = 10;
        estClockSkew = 1;
        innerHeaderChecksumValidation = false;
        numTxCtlPkts = 0;
        numRxCtlPkts = 0;
        separateTgtRate = false;
        // Must follow the transRate assignment, so the target rate starts equal to it: 1.
        tgtTransRate = transRate;
    }

    // The final arrays must exist before copyFrom, which copies into them with System.arraycopy
    // and never replaces them. A null info throws NullPointerException inside copyFrom.
    public TcProfileInfo(TcProfileInfo info)
    {
        // arrays are sized here and filled by copyFrom
        pasteBuffers = new String[NUM_PASTE_BUFFERS];
        pasteSizes = new int[NUM_PASTE_BUFFERS];
        names = new String[NUM_PASTE_BUFFERS];
        httpDnsHostnames = new String[NUM_HTTP_DNS_ENTRIES];
        httpDnsIPs = new String[NUM_HTTP_DNS_ENTRIES];
        copyFrom(info);
    }

    // Deep-copies src into this object. Scalars and strings are assigned directly (strings are
    // immutable). Commands, subflows, lite connections, lite messages and testDataFile get new
    // copies, arrays are copied element by element, and every sub-info object copies into its
    // existing instance. Afterwards, editing src's lists does not affect this profile.
    public void copyFrom(TcProfileInfo src) {
        // repoInfo is copied into the existing object rather than replaced, so a reference
        // obtained from getCommon stays attached to this profile.
        repoInfo.copyFrom(src.repoInfo);

        clientPort = src.clientPort;
        clientPortRange = src.clientPortRange;
        minClientPort = src.minClientPort;
        maxClientPort = src.maxClientPort;
        serverPort = src.serverPort;
        initiatingSide = src.initiatingSide;
        disconnectSide = src.disconnectSide;
        dataProtocol = src.dataProtocol;
        underlyingProtocol = src.underlyingProtocol;
        protoId = src.protoId;
        persistentConnection = src.persistentConnection;
        transDistribution = src.transDistribution;
        intervalDeviation = src.intervalDeviation;
        transRate = src.transRate;
        totalTransactions = src.totalTransactions;
        retries = src.retries;
        ackTime = src.ackTime;
        fragSize = src.fragSize;
        stopOnError = src.stopOnError;
        windowSize = src.windowSize;
        subRun = src.subRun;
        subStop = src.subStop;

        tlsInfo.copyFrom(src.tlsInfo);
        // The lists are cleared first so copying over a populated profile replaces its entries
        // instead of appending to them.
        commands.clear();
        for (int i = 0; i < src.commands.size(); i++) {
            commands.add(new Command(src.commands.get(i)));
        }

        subProfiles.clear();
        for (int i = 0; i < src.subProfiles.size(); i++) {
            subProfiles.add(new IdNamePair(src.subProfiles.get(i)));
        }

        sizeDistribution = src.sizeDistribution;
        sizeDeviation = src.sizeDeviation;
        sizeInt = src.sizeInt;

        typeOfService = src.typeOfService;
        timeToLive = src.timeToLive;
        hostDataExpansion = src.hostDataExpansion;

        force3way = src.force3way;
        mptcp = src.mptcp;
        fixedRetryTime = src.fixedRetryTime;
        loopStartsBefore = src.loopStartsBefore;
        loopEndsAfter = src.loopEndsAfter;

        // Each arraycopy uses this object's array length, 10, so src arrays must have at least
        // that many slots.
        System.arraycopy(src.pasteBuffers, 0, pasteBuffers, 0, pasteBuffers.length);
        System.arraycopy(src.pasteSizes, 0, pasteSizes, 0, pasteSizes.length);
        System.arraycopy(src.names, 0, names, 0, names.length);

        incSyn = src.incSyn;
        incSub = src.incSub;
        genPerTrans = src.genPerTrans;
        // The file reference is copied so that later setId or setName calls on one profile do not
        // reach the other.
        if (src.testDataFile != null) {
            testDataFile = new IdNamePair(src.testDataFile);
        } else {
            testDataFile = null;
        }
        incAka = src.incAka;
        incHttp = src.incHttp;
        akaVersion = src.akaVersion;
        algorithm = src.algorithm;
        secretKey = src.secretKey;
        opVar = src.opVar;
        useAkaForIpSec = src.useAkaForIpSec;
        digestUri = src.digestUri;
        cnonce = src.cnonce;
        nonceCount = src.nonceCount;
        fixedRand = src.fixedRand;

        connectOnly = src.connectOnly;
        windowScaling = src.windowScaling;
        disableFinAckWait = src.disableFinAckWait;
        disconnectType = src.disconnectType;
        slowStart = src.slowStart;
        mss = src.mss;
        vtagMask = src.vtagMask;
        vtagValue = src.vtagValue;
        startPaused = src.startPaused;
        startOnEvent = src.startOnEvent;
        ppid = src.ppid;
        push = src.push;
        waitForSubflows = src.waitForSubflows;

        targetHost = src.targetHost;

        // Copies keep their own index values, so the numbering in src carries over unchanged.
        liteConnections.clear();
        for (int i = 0; i < src.liteConnections.size(); i++) {
            liteConnections.add(new Connection5Tuple(src.liteConnections.get(i)));
        }
        liteMessages.clear();
        for (int i = 0; i < src.liteMessages.size(); i++) {
            liteMessages.add(new Message(src.liteMessages.get(i)));
        }

        scenarioGroup = src.scenarioGroup;
        type = src.type;

        httpRedirectEn = src.httpRedirectEn;
        httpRewordUrl = src.httpRewordUrl;
        // The host names and IPs are copied for every protocol, even though only "http" profiles
        // compare or export them.
        System.arraycopy(src.httpDnsHostnames, 0, httpDnsHostnames, 0, httpDnsHostnames.length);
        System.arraycopy(src.httpDnsIPs, 0, httpDnsIPs, 0, httpDnsIPs.length);

        ackEveryNumPackets = src.ackEveryNumPackets;

        rtpMediaInfo.copyFrom(src.rtpMediaInfo);
        rtpVoiceInfo.copyFrom(src.rtpVoiceInfo);
        rtpVideoInfo.copyFrom(src.rtpVideoInfo);

        abrMediaInfo.copyFrom(src.abrMediaInfo);

        dnsInfo.copyFrom(src.dnsInfo);
        quicInfo.copyFrom(src.quicInfo);
        ulpInfo.copyFrom(src.ulpInfo);

        lppInfo.copyFrom(src.lppInfo);
        lppeInfo.copyFrom(src.lppeInfo);

        tracerouteInfo.copyFrom(src.tracerouteInfo);

        dnsIpv4 = src.dnsIpv4;
        dnsIpv6 = src.dnsIpv6;
        dnsHost = src.dnsHost;
        dnsEachTransaction = src.dnsEachTransaction;
        dnsInPco = src.dnsInPco;
        dnsIpv6AddrSynthesis = src.dnsIpv6AddrSynthesis;
        dnsAsyncMode = src.dnsAsyncMode;

        // Protocol specific header sizes, maintained here
        minTcpHeaderSize = src.minTcpHeaderSize; // minimum tcp header size
        ipHeaderSize = src.ipHeaderSize;
        burstCount = src.burstCount;
        sampPktEn = src.sampPktEn;
        sampPktRate = src.sampPktRate;
        estClockSkew = src.estClockSkew;
        innerHeaderChecksumValidation = src.innerHeaderChecksumValidation;
        numTxCtlPkts = src.numTxCtlPkts;
        numRxCtlPkts = src.numRxCtlPkts;

        separateTgtRate = src.separateTgtRate;
        tgtTransRate = src.tgtTransRate;

        clientIgnoresACK3WayHandshake = src.clientIgnoresACK3WayHandshake;
    }

    // Moves every subflow reference and this profile's uid to library newCdb, except entries whose
    // id is -3. A subflow name is replaced only when remappings has an entry for the old name.
    // Example: id 5 named "A" with remappings {A to B} becomes id newCdb named "B", while a name
    // missing from the map keeps its text.
    public void moveLibrary(int newCdb, HashMap<String, String> remappings) {
        // -3 marks an id that is left unchanged by a library move
        for (IdNamePair subProfile : subProfiles) {
            if (subProfile.getId() != -3) {
                subProfile.setId(newCdb);
                String newName = remappings.get(subProfile.getName());
                if (newName != null) {
                    subProfile.setName(newName);
                }
            }
        }
        // The uid is the only repoInfo field this method changes.
        if (repoInfo.getUid() != -3) {
            repoInfo.setUid(newCdb);
        }
    }

    // Any exception raised while comparing, such as a NullPointerException from a null string
    // field, is printed and reported as not equal.
    @Override
    public boolean equals(Object c) {
        try {
            if (c instanceof TcProfileInfo) {
                return _equals((TcProfileInfo)c);
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // Returns false at the first field that differs. The protocol-specific sub-objects are
    // compared only when this profile's dataProtocol selects them, and every string field must be
    // non-null on this side or the call throws.
    public boolean _equals(TcProfileInfo c) {
        if (c == null) {
            return false;
        }

        if (this == c) {
            return true;
        }

        if (serverPort != c.serverPort) {
            return false;
        }

        if(clientIgnoresACK3WayHandshake != c.clientIgnoresACK3WayHandshake) {
            return false;
        }
        // The whole client port block is compared even when no range is enabled, so two profiles
        // differing only in unused range bounds are not equal.
        if (clientPort != c.clientPort || clientPortRange != c.clientPortRange || minClientPort != c.minClientPort || maxClientPort != c.maxClientPort) {
            return false;
        }

        if (!initiatingSide.equals(c.initiatingSide)) {
            return false;
        }
        if (!disconnectSide.equals(c.disconnectSide)) {
            return false;
        }
        if (!dataProtocol.equals(c.dataProtocol)) {
            return false;
        }
        if (!underlyingProtocol.equals(c.underlyingProtocol)) {
            return false;
        }
        // TLS settings count only when this profile uses TLS. The data and underlying protocols
        // were already found equal, so c uses TLS too.
        if (hasTls() && !tlsInfo.equals(c.tlsInfo)) {
            return false;
        }
        if (protoId != c.protoId) {
            return false;
        }
        if (persistentConnection != c.persistentConnection) {
            return false;
        }
        if (!transDistribution.equals(c.transDistribution)) {
            return false;
        }
        if (intervalDeviation != c.intervalDeviation) {
            return false;
        }
        if (transRate != c.transRate) {
            return false;
        }
        if (totalTransactions != c.totalTransactions) {
            return false;
        }
        if (retries != c.retries) {
            return false;
        }
        if (ackTime != c.ackTime) {
            return false;
        }
        if (fragSize != c.fragSize) {
            return false;
        }
        if (stopOnError != c.stopOnError) {
            return false;
        }
        if (windowSize != c.windowSize) {
            return false;
        }
        // List.equals compares element by element with Command.equals, so order matters.
        if (!commands.equals(c.commands)) {
            return false;
        }

        // Sizes are compared first so the loop below can index c.subProfiles up to this list's
        // size without going past its end.
        if (subProfiles.size() != c.subProfiles.size()) {
            return false;
        }

        // When IdNamePair.equals rejects the lists, the loop compares id and name by position, so
        // pairs with the same id and name still count as equal.
        if (!subProfiles.equals(c.subProfiles)) {

            for (int ii = 0; ii < subProfiles.size(); ii++) {
                IdNamePair pp = subProfiles.get(ii);
                if (ii > subProfiles.size() || pp.getId() != c.subProfiles.get(ii).getId() || !pp.getName().equals(c.subProfiles.get(ii).getName())) {
                    return false;
                }
            }
        }

        if (loopStartsBefore != c.loopStartsBefore) {
            return false;
        }
        if (loopEndsAfter != c.loopEndsAfter) {
            return false;
        }
        if (subRun != c.subRun) {
            return false;
        }
        if (subStop != c.subStop) {
            return false;
        }

        if (timeToLive != c.timeToLive) {
            return false;
        }
        if (typeOfService != c.typeOfService) {
            return false;
        }
        if (hostDataExpansion != c.hostDataExpansion) {
            return false;
        }

        if (!sizeDistribution.equals(c.sizeDistribution)) {
            return false;
        }
        if (sizeDeviation != c.sizeDeviation) {
            return false;
        }
        if (sizeInt != c.sizeInt) {
            return false;
        }
        if (force3way != c.force3way) {
            return false;
        }
        if (mptcp != c.mptcp) {
            return false;
        }
        if (fixedRetryTime != c.fixedRetryTime) {
            return false;
        }
        if (!Arrays.equals(pasteBuffers, c.pasteBuffers)) {
            return false;
        }
        if (!Arrays.equals(pasteSizes, c.pasteSizes)) {
            return false;
        }
        if (!Arrays.equals(names, c.names)) {
            return false;
        }
        if (incSyn != c.incSyn || incSub != c.incSub || genPerTrans != c.genPerTrans) {
            return false;
        }
        // Two null files, or the same reference, pass. Otherwise, this side's file being null
        // makes them differ, and id and name must match.
        if (testDataFile != c.testDataFile) {
            if (testDataFile == null || testDataFile.getId() != c.testDataFile.getId() || !testDataFile.getName().equals(c.testDataFile.getName())) {
                return false;
            }
        }
        if (incAka != c.incAka) {
            return false;
        }
        if (incHttp != c.incHttp) {
            return false;
        }
        // With AKA on, all nine AKA and digest fields count. With only HTTP digest on, akaVersion,
        // opVar and useAkaForIpSec are left out.
        if (incAka) {
            if (!secretKey.equals(c.secretKey) || !akaVersion.equals(c.akaVersion) || !algorithm.equals(c.algorithm) ||
                !opVar.equals(c.opVar) || useAkaForIpSec != c.useAkaForIpSec || !digestUri.equals(c.digestUri) ||
                !cnonce.equals(c.cnonce) || !nonceCount.equals(c.nonceCount) || !fixedRand.equals(c.fixedRand)) {
                return false;
            }
        } else if (incHttp) {
            if (!secretKey.equals(c.secretKey) || !algorithm.equals(c.algorithm) || !digestUri.equals(c.digestUri) ||
                !cnonce.equals(c.cnonce) || !nonceCount.equals(c.nonceCount) || !fixedRand.equals(c.fixedRand)) {
                return false;
            }
        }
        if (connectOnly != c.connectOnly) {
            return false;
        }
        if (windowScaling != c.windowScaling) {
            return false;
        }
        if (disableFinAckWait != c.disableFinAckWait) {
            return false;
        }
        if (!disconnectType.equals(c.disconnectType)) {
            return false;
        }
        if (slowStart != c.slowStart) {
            return false;
        }
        if (mss != c.mss) {
            return false;
        }
        if (!vtagMask.equals(c.vtagMask) || !vtagValue.equals(c.vtagValue)) {
            return false;
        }
        if (startPaused != c.startPaused) {
            return false;
        }
        if (startOnEvent != c.startOnEvent) {
            return false;
        }
        if (ppid != c.ppid) {
            return false;
        }
        if (push != c.push) {
            return false;
        }
        if (waitForSubflows != c.waitForSubflows) {
            return false;
        }

        if (targetHost != c.targetHost) {
            return false;
        }

        // Lite connections, messages and the scenario group count only for lite profiles, where
        // they carry all the traffic.
        if (dataProtocol.equals("lite")) {
            if (scenarioGroup != c.scenarioGroup) {
                return false;
            }
            if (!liteConnections.equals(c.liteConnections)) {
                return false;
            }
            if (!liteMessages.equals(c.liteMessages)) {
                return false;
            }
        } else if ("http".equals(dataProtocol)) {
            if (httpRedirectEn != c.httpRedirectEn) {
                return false;
            }

            if (httpRewordUrl != c.httpRewordUrl) {
                return false;
            }

            if (!Arrays.equals(httpDnsHostnames, c.httpDnsHostnames)) {
                return false;
            }

            if (!Arrays.equals(httpDnsIPs, c.httpDnsIPs)) {
                return false;
            }
        }

        // Compared for every protocol, as are the lpp and lppe objects, the dns* lookup fields,
        // the header sizes and control packet counts below.
        if (ackEveryNumPackets != c.ackEveryNumPackets) {
            return false;
        }

        if ("rtpfile".equals(dataProtocol)) {
            if (!rtpMediaInfo.equals(c.rtpMediaInfo)) {
                return false;
            }
        }

        if ("rtpvideo".equals(dataProtocol)) {
            if (!rtpVideoInfo.equals(c.rtpVideoInfo)) {
                return false;
            }
        }


        if ("rtpvoice".equals(dataProtocol)) {
            if (!rtpVoiceInfo.equals(c.rtpVoiceInfo)) {
                return false;
            }
        }

        if ("abr".equals(dataProtocol)) {
            if (!abrMediaInfo.equals(c.abrMediaInfo)) {
                return false;
            }
        }

        if ("dns".equals(dataProtocol)) {
            if (!dnsInfo.equals(c.dnsInfo)) {
                return false;
            }
        }

        if ("fb_quic".equals(dataProtocol)) {
            if (!quicInfo.equals(c.quicInfo)) {
                return false;
            }
        }
        if ("ulp".equals(dataProtocol)) {
            if (!ulpInfo.equals(c.ulpInfo)) {
                return false;
            }
        }
        if ("tracert".equals(dataProtocol)) {
            if (!tracerouteInfo.equals(c.tracerouteInfo)) {
                return false;
            }
        }
        if (!lppInfo.equals(c.lppInfo)) {
            return false;
        }
        if (!lppeInfo.equals(c.lppeInfo)) {
            return false;
        }

        if (!dnsIpv6.equals(c.dnsIpv6) || !dnsHost.equals(c.dnsHost) || !dnsIpv4.equals(c.dnsIpv4) || dnsEachTransaction != c.dnsEachTransaction ||
            dnsInPco != c.dnsInPco || dnsIpv6AddrSynthesis != c.dnsIpv6AddrSynthesis || dnsAsyncMode != c.dnsAsyncMode) {
            return false;
        }

        if (minTcpHeaderSize != c.minTcpHeaderSize) {
            return false;
        }
        if (ipHeaderSize != c.ipHeaderSize) {
            return false;
        }
        if (numTxCtlPkts != c.numTxCtlPkts) {
            return false;
        }
        if (numRxCtlPkts != c.numRxCtlPkts) {
            return false;
        }

        // fb_quic and fb_http also start with "fb_", so this check covers every fireball flavour.
        if (dataProtocol.startsWith("fb_")) {
            if (innerHeaderChecksumValidation != c.innerHeaderChecksumValidation) {
                return false;
            }
        }

        // The target rate counts even when separateTgtRate is false in both profiles.
        if (separateTgtRate != c.separateTgtRate || tgtTransRate != c.tgtTransRate) {
            return false;
        }
        return true;
    }

    // Produces a plain dump, one value per line: the scalar settings, then comma-joined paste
    // sizes, names and initial values, then each subflow, then the command count and ten lines per
    // command.
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(512);
        sb.append(clientPort + "\n" +
                clientPortRange + "\n" +
                minClientPort + "\n" +
                maxClientPort + "\n" +
                serverPort + "\n" +
                initiatingSide + "\n" +
                disconnectSide + "\n" +
                dataProtocol + "\n" +
                underlyingProtocol + "\n" +
                protoId + "\n" +
                persistentConnection + "\n" +
                transDistribution + "\n" +
                intervalDeviation + "\n" +
                transRate + "\n" +
                totalTransactions + "\n" +
                retries + "\n" +
                ackTime + "\n" +
                fragSize + "\n" +
                force3way + "\n" +
                mptcp + "\n" +
                fixedRetryTime + "\n" +
                stopOnError + "\n" +
                windowSize + "\n" +
                vtagMask + "\n" +
                vtagValue + "\n" +
                loopStartsBefore + "\n" +
                loopEndsAfter + "\n" +
                subRun + "\n" +
                subStop + "\n" +
                startPaused + "\n" +
                startOnEvent + "\n" +
                subProfiles.size() + "\n" +
                ppid + "\n" +
                push + "\n" +
                waitForSubflows + "\n"
        );

        // Index 0 is written before the loop so the separator falls only between items, for
        // example "0, 0, 64".
        sb.append(pasteSizes[0]);
        for (int ii = 1; ii < pasteSizes.length; ii++) {
            sb.append(", " + pasteSizes[ii]);
        }
        sb.append("\n");
        sb.append(names[0]);
        for (int ii = 1; ii < names.length; ii++) {
            sb.append(", " + names[ii]);
        }
        sb.append("\n");
        sb.append(pasteBuffers[0]);
        for (int ii = 1; ii < pasteBuffers.length; ii++) {
            sb.append(", " + pasteBuffers[ii]);
        }
        sb.append("\n");

        for (int i = 0; i < subProfiles.size(); i++) {
            sb.append(subProfiles.get(i) + "\n");
        }
        // Each command contributes its side flags and, per side, type, wait flag, message text and
        // finally both send delays.
        sb.append(commands.size() + "\n");
        for (int i = 0; i < commands.size(); i++) {
            Command cmd = commands.get(i);
            sb.append(cmd.clientSide + "\n" +
                    cmd.client.type + "\n" +
                    cmd.client.waitForResponse + "\n" +
                    cmd.client.message + "\n" +
                    cmd.serverSide + "\n" +
                    cmd.server.type + "\n" +
                    cmd.server.waitForResponse + "\n" +
                    cmd.server.message + "\n" +
                    cmd.client.sendDelay + "\n" +
                    cmd.server.sendDelay + "\n"
            );
        }

        return sb.toString();
    }

	

	// Feeds the profile name and the key "scenarioGroup:saveLevel" (group 2 at save level 7 gives
	// "2:7") to Checksum.computeChecksum, then turns that hex string into bytes and Base64-encodes
	// them. Returns null when the digest algorithm is unavailable.
	public String generateScenarioLicense() {
		try {
			Checksum cks = new Checksum();
			String sha256 = cks.computeChecksum(this.repoInfo.getName(), this.scenarioGroup + ":" + this.repoInfo.getSaveLevel()) ;
			String b64 = ApacheBase64EncDec.encode(Encryption.stringToByte(sha256));
			return b64;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	// Shifts host indexes down so they start at 0 and closes gaps between them
	public boolean optimizeHosts() {
		// Becomes true when the first loop lowers min or the gap pass moves any host.
		boolean foundIssue = false;
		int max = 0;
		// Records which host indexes remain after the shift. It starts with 20 slots and grows
		// when a shifted index needs more.
		boolean [] mhosta = new boolean[20];
		// The minimum search starts at 20, so when every host is 20 or higher the shift below
		// subtracts 20. Example: hosts {3, 5} give min 3 and become {0, 2}.
		int min = 20;
		for (Connection5Tuple con : liteConnections) {
			if (con.host < min) {
				foundIssue = true;
				min = con.host;
			}			
		}
		for (Connection5Tuple con : liteConnections) {
			con.host -= min;
			if (con.host > max) {
				max = con.host;
			}
			// The array is grown before the mark below, so a host shifted to 25 gets an array of
			// 26 slots instead of an index error.
			if (max >= mhosta.length) {
				boolean[] mhostb = mhosta;
				mhosta = new boolean[max + 1];
				System.arraycopy(mhostb,  0, mhosta,  0, mhostb.length);				
			}
			mhosta[con.host] = true;
		}

		// A host index absent from the seen set is removed by moving every higher index down by
		// one, walking from the top down. Example: after the shift, hosts {0, 2, 5} become {0, 2,
		// 4} at i = 4, {0, 2, 3} at i = 3 and then {0, 1, 2} at i = 1. The bound max is read once,
		// so hosts are never compared above their original top value.
		for (int i = max - 1; i >= 0; i--) {
			if (!mhosta[i]) {
				for (Connection5Tuple con : liteConnections) {
					if (con.host > i) {
						con.host--;
						foundIssue = true;
					}
				}
			}
		}

		return foundIssue;
	}
	
	// Checks a lite profile in order: connection count, persistent-connection rule, each
	// connection, shared server flows, header rules, each message, rate versus delays,
	// per-connection message counts, and target rate. Returns the first error text or null. It may
	// also run LiteToAdvancedConverter, and it throws RuntimeException for a message carrying
	// distribution files.
	public String validateLite() {

		// Allows 1 to 325 connections. An empty list must stop here because later code reads
		// element 0.
		if (liteConnections.size() == 0 || liteConnections.size() > 325) {
			return Strings.GTEandLTE("Number of connections/5-tuples", "1",
					String.valueOf(325));
		}
		// A persistent connection requires the first connection to use TCP, since only
		// liteConnections.get(0) is checked.
		if (persistentConnection && (!"tcp".equals(liteConnections.get(0).protocol))) {
			return "PersistentConnection only applies when first connection uses TCP";
		}

		// Both maps are keyed by "host-serverPort-protocol", for example "2-80-tcp". One records
		// the first TOS seen for each server flow and the other counts the connections sharing it.
		Map<String, Integer> seenServerFlowTOS = new HashMap<String, Integer>();
		Map<String, Integer> seenServerFlowCounts = new HashMap<String, Integer>();

		for (Connection5Tuple con : liteConnections) {
			if (con.host < 0 || con.host > 20) {
				return Strings.GTEandLTE("Connection " + con.index + ", Host index", "0", String.valueOf(20));
			}
			if (!("tcp".equals(con.protocol)) && !("udp".equals(con.protocol))) {
				return "Connection " + con.index + ", Protocol must be either " + "tcp" + " or " + "udp";
			}
			// With a range, 0 <= min <= max <= 65535 must hold, and a non-zero starting port must
			// lie inside it. Example: min 1000, max 2000, start 2500 is rejected, while start 0
			// passes.
			if (con.clientPortRange) {
				if (con.maxClientPort < 0 || con.maxClientPort > 65535) {
					return Strings.GTEandLTE("Connection " + con.index + ", Maximum Client Port", "Minumum Client Port", "65535");
				}
				if (con.minClientPort < 0 || con.minClientPort > con.maxClientPort) {
					return Strings.GTEandLTE("Connection " + con.index + ", Minimum Client Port", "0", "Maximum Client Port");
				}
				if (con.clientPort != 0 && (con.clientPort < con.minClientPort || con.clientPort > con.maxClientPort)) {
					return Strings.GTEandLTE("Starting Client Port", "Minimum Client Port", "Maximum Client Port");
				}
			}
			else {
				if (con.clientPort < 0 || con.clientPort > 65535) {
					return Strings.GTEandLTE("Connection " + con.index + ", Client Port", "0", "65535");
				}
			}
			if (con.segmentSize < 0) {
				return Strings.GT("Connection " + con.index + ", Segment size (bytes)", "0");
			}
			// Checked per connection before ipHeaderSize itself is checked for negative values
			// further down.
			if (con.segmentSize <= ipHeaderSize) {
				return "Header Size must be (much) less than Segment Size";
			}
			// Client-initiated connections need a real server port, 1..65535. Server-initiated
			// ones may use 0.
			if (con.clientInitiated) {
				if ((con.serverPort < 1) || (con.serverPort > 65535)) {
					return Strings.GTEandLTE("Connection " + con.index + ", Server Port (for client-initiated connections)", "1",
							"65535");
				}
			}
			else {
				if ((con.serverPort < 0) || (con.serverPort > 65535)) {
					return Strings.GTEandLTE("Connection " + con.index + ", Server Port (for server-initiated connections)", "0",	"65535");
				}
			}
			if (con.tos < 0) {
				return Strings.GTE("Connection " + con.index + ", TOS/DSCP", "0");
			}
			
			// The DNS fields are checked only when an IPv4 server is given. The IPv6 address and
			// domain name are then checked as well, and the name must be 1..128 characters of
			// letters, digits, dots and dashes.
			if (con.dnsIpv4.length() > 0) {
				String msg = IpAddressUtil.IsValidAddress(con.dnsIpv4, true, false);
				if (msg != null) {
					return "Connection " + con.index + ", Invalid DNS Server IPv4 Address: " + msg;
				}
				msg = IpAddressUtil.IsValidAddress(con.dnsIpv6, false, false);
				if (msg != null) {
					return "Connection " + con.index + ", Invalid DNS Server IPv6 Address: " + msg;
				}
				if (con.dnsHost.length() == 0 || con.dnsHost.length() > 128 || !con.dnsHost.matches("[a-zA-Z0-9.\\-]*")) {
					return "Connection " + con.index + ", Invalid Domain Name for DNS Query";
				}
			}			

			// All connections to the same host, port and protocol must carry one TOS. Example: two
			// "2-80-tcp" connections with TOS 0 and 32 fail on the second.
			String flowkey = con.host + "-" + con.serverPort + "-" + con.protocol;
			Integer serverFlowTOS = seenServerFlowTOS.get(flowkey);
			if (serverFlowTOS == null) {
				seenServerFlowTOS.put(flowkey, con.tos);
			}
			else {
				if (con.tos != serverFlowTOS) {
					return "Connections on the same dest host (" + con.host + ") and dest port (" + con.serverPort + ") must share the same TOS/DSCP";
				}
			}
			// The count is kept for every key so the super DMF checks below can tell which server
			// flows are shared.
			Integer serverFlowCount = seenServerFlowCounts.get(flowkey);
			if (serverFlowCount == null) {
				serverFlowCount = 0;
			}
			serverFlowCount = serverFlowCount + 1;
			seenServerFlowCounts.put(flowkey, serverFlowCount);
		}
		
		// A key counted more than once marks a server flow shared by several connections (a super
		// DMF). The first connection may not be UDP when its flow is shared, and every connection
		// on a shared flow must be client-initiated.
		if (liteConnections.size() > 1) {
			Connection5Tuple con = liteConnections.get(0);
			String flowkey = con.host + "-" + con.serverPort + "-" + con.protocol;
			Integer serverFlowCount = seenServerFlowCounts.get(flowkey);
			if ((serverFlowCount != null) && (serverFlowCount > 1)) { 
				if ("udp".equals(liteConnections.get(0).protocol)) {
					return "If the first connection is part of a Super DMF (" + flowkey + "), its transport protocol cannot be UDP";
				}
			}
			for (Connection5Tuple con1 : liteConnections) {
				String flowkey1 = con1.host + "-" + con1.serverPort + "-" + con1.protocol;
				Integer serverFlowCount1 = seenServerFlowCounts.get(flowkey1);
				if ((serverFlowCount1 != null) && (serverFlowCount1 > 1)) { 
					if (!con1.clientInitiated) {
						return "Connection(" + con1.index + ") Server initiated connections are not allowed on Super DMFs (" + flowkey1 + ")";
					}
				}
			}
		}

		if (ipHeaderSize < 0) {
			return "Header Size must be greater than or equal to 0";
		}
		// Control packets need a header size. With a header size of 0, any Tx or Rx count above 0
		// is rejected.
		if (ipHeaderSize == 0 && (numTxCtlPkts > 0 || numRxCtlPkts > 0)) {
			return "# of Control Packets must be 0 when Header Size is 0";
		}
		// Per-connection counters indexed by connectionIndex: requests, responses, and total hex
		// characters of message data.
		int[] numRequestsPerConnection = new int[liteConnections.size()];
		int[] numResponsesPerConnection = new int[liteConnections.size()];
		int[] flowySizePerConnection = new int[liteConnections.size()];
		int txnTime = 0;
		for (Message msg : liteMessages) {
			int connIdx = msg.connectionIndex;
			// Rejects an index outside 0..connections-1 before any counter is touched.
			if (connIdx < 0 || connIdx >= numRequestsPerConnection.length) {
				return "Message " + msg.index + " has invalid ConnectionIndex";
			}
			if (Message.CLIENT_TO_SERVER.equals(msg.sender)) {
				numRequestsPerConnection[connIdx]++;
			}
			else if (Message.SERVER_TO_CLIENT.equals(msg.sender)) {
				numResponsesPerConnection[connIdx]++;
			}

			// The message is hex text, so the byte count is half its length. For example, "0A0B"
			// is 2 bytes.
			int sizeBytes = msg.message.length() / 2;
			if (sizeBytes > Message.MAX_SIZE_BYTES) {
				return Strings.LTE("Single Message byte count", String.valueOf(Message.MAX_SIZE_BYTES));
			}
			// An odd length or any non-hex character is rejected. Example: "0A0" fails.
			if (msg.message.length() % 2 != 0 || !msg.message.matches("[a-fA-F0-9]*")) {
				return "Message data must consist of only 8-bit ascii bytes represented as pairs of hex characters";
			}
			// The per-connection total counts hex characters, so the 20000000 limit equals
			// 10000000 bytes.
			flowySizePerConnection[connIdx] += msg.message.length();
			if (flowySizePerConnection[connIdx] > 20000000) {
				return Strings.LTE("Total message bytes per connection", String.valueOf(20000000 / 2));
			}
			// Positive send delays add up to one transaction's time in milliseconds, and zero or
			// negative delays add nothing.
			if (msg.sendDelay > 0) {
				txnTime += msg.sendDelay;
			}
			if (msg.distTdfs.size() > 0) {
				throw new RuntimeException("Invalid Message, DistTdf not allowed in Lite DMF Messages");
			}
		}
		if (txnTime > 0) {
			// A transaction cannot start more often than it lasts. Example: delays of 250 and 250
			// give txnTime 500, so the rate may be at most 1000/500 = 2 trans/s, and a rate of 3
			// is rejected.
			if (transRate > 1000.0 / txnTime) {
				return "A transaction rate of " + transRate + "(trans/s) is too fast to allow a total transaction time of " + txnTime + "(ms),\neither lower the rate <"
						+ (1000.0 / txnTime) + "(trans/s) or reduce the message delays <" + ((1.0F / transRate) * 1000.0F) + "(ms)";
			}
		}

		// Connections with more messages than one type allows are converted to the advanced form
		boolean needToAdd5thMessage = false;
		// Every connection must carry at least one message, and requests and responses may each
		// number at most 2048.
		for (int connIdx = 0; connIdx < numRequestsPerConnection.length; connIdx++) {
			if (numRequestsPerConnection[connIdx] == 0 && numResponsesPerConnection[connIdx] == 0) {
				return "Connection " + connIdx + " has no messages associated with it";
			}
			if (numRequestsPerConnection[connIdx] > 2048) {
				return "Connection " + connIdx + " has too many request messages, max " + 2048;
			}
			if (numResponsesPerConnection[connIdx] > 2048) {
				return "Connection " + connIdx + " has too many response messages, max " + 2048;
			}
			// Each direction may be within the limit while their sum is not. Example: 1500
			// requests plus 1000 responses make 2500 and trigger the conversion below.
			if ((numRequestsPerConnection[connIdx] + numResponsesPerConnection[connIdx]) > 2048) {
				needToAdd5thMessage = true;
			}
		}
		if (needToAdd5thMessage) {
			// The converter receives this profile. An error text from it is returned as the
			// validation result, and null lets the checks continue.
			LiteToAdvancedConverter adapter = new LiteToAdvancedConverter(this);
			String errMsg = adapter.convert();
			if (errMsg != null) {
				return errMsg;
			}
		}

		// Repeats the rate check for the target rate only when a separate target rate is in use.
		// Example: 250 ms of delays limit tgtTransRate to 4 trans/s.
		if (separateTgtRate) {
			if (txnTime > 0) {
				if (tgtTransRate > 1000.0 / txnTime) {
					return "A Target transaction rate of " + tgtTransRate + "(trans/s) is too fast to allow a total transaction time of " + txnTime + "(ms),\neither lower the rate <"
							+ (1000.0 / txnTime) + "(trans/s) or reduce the message delays <" + ((1.0F / tgtTransRate) * 1000.0F) + "(ms)";
				}
			}
		}

		return null;
	}

	// Checks the RTP file settings in order and returns the first error text or null. The receive
	// block is checked for direction 2, or for direction 3 when the two directions differ. The
	// transmit block is checked for every direction except 2. Example: direction 3 with
	// sameInBothDirections true checks only the transmit block.
	public String validateRtpMedia() {
		if (rtpMediaInfo.version < 0 || rtpMediaInfo.version > 2) {
			return Strings.GTEandLTE("RTP File Version", "0", "2");
		}
		if (rtpMediaInfo.payloadType < 0 || rtpMediaInfo.payloadType > 255) {
			return Strings.GTEandLTE("RTP File Payload Type", "0", "255");
		}
		if (rtpMediaInfo.direction < 0 || rtpMediaInfo.direction > 3) {
			return Strings.GTEandLTE("RTP File Direction", "1", "3");
		}
		boolean recvGroupEnabled = (rtpMediaInfo.direction == 3 ? !rtpMediaInfo.sameInBothDirections : false);
		if (rtpMediaInfo.direction == 2 || recvGroupEnabled) {
			if (rtpMediaInfo.rxInterval < 1 || rtpMediaInfo.rxInterval > 65535) {
				return Strings.GTEandLTE("RTP File Rx Interval", "1", "65535");
			}
			if (rtpMediaInfo.rxSize < 100 || rtpMediaInfo.rxSize > 1024) {
				return Strings.GTEandLTE("RTP File Rx Size", "100", "1024");
			}
			// A receive file must exist and have a non-empty name.
			if (rtpMediaInfo.rxTdf == null || rtpMediaInfo.rxTdf.getName().length() == 0) {
				return "RTP File Rx TDF invalid";
			}
		}
		if (rtpMediaInfo.direction != 2) {
			if (rtpMediaInfo.txInterval < 1 || rtpMediaInfo.txInterval > 65535) {
				return Strings.GTEandLTE("RTP File Tx Interval", "1", "65535");
			}
			if (rtpMediaInfo.txSize < 100 || rtpMediaInfo.txSize > 1024) {
				return Strings.GTEandLTE("RTP File Tx Size", "100", "1024");
			}
			if (rtpMediaInfo.txTdf == null || rtpMediaInfo.txTdf.getName().length() == 0) {
				return "RTP File Tx TDF invalid";
			}
		}
		return null;
	}

	
	// Delegates wholly to RtpVideoInfo, which returns an error text or null.
	public String validateRtpVideo() {
		return rtpVideoInfo.validateInfo();
	}

	
	public String getMeta3Info() {
		return String.valueOf(targetHost);
	}
	
	// Basic data protocols take the short asTcl branch and get IntervalDistribution in
	// getAllAttributes. The list includes fb_tcp, fb_udp, twamp_lite and tracert but not fb_http
	// or fb_quic.
	public boolean isBasicData() {
		return ("tcp".equals(dataProtocol)) || ("sctp".equals(dataProtocol)) || ("ping".equals(dataProtocol)) ||
				("raw".equals(dataProtocol)) || ("udp".equals(dataProtocol)) || ("fb_tcp".equals(dataProtocol)) ||
				("fb_udp".equals(dataProtocol)) || ("twamp_lite".equals(dataProtocol)) || ("tracert".equals(dataProtocol));
	}

	
	public boolean isFbBasicData() {
		return ("fb_tcp".equals(dataProtocol)) || ("fb_udp".equals(dataProtocol));
	}

	
	// True for every fb_ protocol, fb_quic included.
	public boolean isFireball() {
		return (dataProtocol.startsWith("fb_"));
	}

	
	// Collects every test data file this profile refers to, in order: command files, the
	// initialization file, TLS files, then the active protocol's files. The list can hold
	// duplicates, and a null entry in a server's distribution list is copied over as it is.
	public ArrayList<IdNamePair> getTestDataFiles() {
		ArrayList<IdNamePair> tdfs = new ArrayList<>();
		for (Command cmd : commands) {
			// A side's filler file counts only when no filler size is set, no certificate entries
			// exist and the file is named. Otherwise certificate entries bring in their
			// certificate and key files.
			if (cmd.client.fillerDataSize < 1 && cmd.client.numCertEntries == 0 && cmd.client.fillerFile.getName().length() > 0) {
				tdfs.add(cmd.client.fillerFile);
			}
			else if (cmd.client.numCertEntries > 0) {
				tdfs.add(cmd.client.certFile);
				tdfs.add(cmd.client.privFile);
			}
			if (cmd.server.fillerDataSize < 1 && cmd.server.numCertEntries == 0 && cmd.server.fillerFile.getName().length() > 0) {
				tdfs.add(cmd.server.fillerFile);
			}
			else if (cmd.server.distTdfs.size() > 1) {
				for (IdNamePair tids : cmd.server.distTdfs) {
					tdfs.add(tids);
				}
			}
			else if (cmd.server.numCertEntries > 0) {
				tdfs.add(cmd.server.certFile);
				tdfs.add(cmd.server.privFile);
			}
		}
		if (testDataFile != null) {
			tdfs.add(testDataFile);
		}
		// With PSK ciphers on, the TLS certificate and key files are not used, so they are left
		// out here and in updateTDFsLibrary.
		if (!tlsInfo.pskCiphersEn) {
			if (tlsInfo.x509Tdf.getName().length() > 0) {
				tdfs.add(tlsInfo.x509Tdf);
			}
			if (tlsInfo.privateKeyTdf.getName().length() > 0) {
				tdfs.add(tlsInfo.privateKeyTdf);
			}
		}
		if ("rtpfile".equals(dataProtocol)) {
			if (rtpMediaInfo.rxTdf.getName().length() > 0) {
				tdfs.add(rtpMediaInfo.rxTdf);
			}
			if (rtpMediaInfo.txTdf.getName().length() > 0) {
				tdfs.add(rtpMediaInfo.txTdf);
			}
		}
		if ("rtpvideo".equals(dataProtocol)) {
			if (rtpVideoInfo.rxTdf.getName().length() > 0) {
				tdfs.add(rtpVideoInfo.rxTdf);
			}
			if (rtpVideoInfo.txTdf.getName().length() > 0) {
				tdfs.add(rtpVideoInfo.txTdf);
			}
		}
		if ("rtpvoice".equals(dataProtocol)) {
			if (rtpVoiceInfo.tdf.getName().length() > 0) {
				tdfs.add(rtpVoiceInfo.tdf);
			}
		}
		if ("abr".equals(dataProtocol)) {
			// ABR quality files count only when this profile configures the server.
			if (abrMediaInfo.configServer) {
				if (abrMediaInfo.lowQualTdf.getName().length() > 0) {
					tdfs.add(abrMediaInfo.lowQualTdf);
				}
				if (abrMediaInfo.medQualTdf.getName().length() > 0) {
					tdfs.add(abrMediaInfo.medQualTdf);
				}
				if (abrMediaInfo.hiQualTdf.getName().length() > 0) {
					tdfs.add(abrMediaInfo.hiQualTdf);
				}
			}
		}
		if ("fb_quic".equals(dataProtocol)) {
			if (quicInfo.x509Tdf.getName().length() > 0) {
				tdfs.add(quicInfo.x509Tdf);
			}
			if (quicInfo.privateKeyTdf.getName().length() > 0) {
				tdfs.add(quicInfo.privateKeyTdf);
			}
		}
		if ("ulp".equals(dataProtocol)) {
			// ULP profiles refer to eight configuration files across ulpInfo, lppInfo and
			// lppeInfo. Only the named ones are added.
			IdNamePair[] tfileArr = {ulpInfo.clnCfgFile, ulpInfo.srvCfgFile, lppInfo.clnOriginHostCfgFile, lppInfo.srvOriginHostCfgFile,
					lppeInfo.lppClnLppeNodeCfgFile, lppeInfo.lppClnLppeSessionCfgFile,
					lppeInfo.lppSrvLppeNodeCfgFile, lppeInfo.lppSrvLppeSessionCfgFile};
			for (IdNamePair tfileID : tfileArr) {
				if (WithIdPairName(tfileID)) {
					tdfs.add(tfileID);
				}
			}
		}
		return tdfs;
	}
	
	
	// Appends to the caller's lists rather than replacing them. Lite messages go to the client
	// list when sent client-to-server and to the server list otherwise. For commands, each side's
	// named filler file is added. A server without one adds the distribution file with the largest
	// percentage.
	public void getMessageTdfs(ArrayList<IdNamePair> clientTdfs, ArrayList<IdNamePair> serverTdfs) {
		
		if ("lite".equals(dataProtocol)) {
			for (Message msg : liteMessages) {
				if (msg.fillerFile.getName().length() > 0) {
					if (Message.CLIENT_TO_SERVER.equals(msg.sender)) {
						clientTdfs.add(msg.fillerFile);
					}
					else {
						serverTdfs.add(msg.fillerFile);
					}
				}
			}
		}
		else {
			for (Command cmd : commands) {
				if (cmd.client.fillerFile.getName().length() > 0) {
					clientTdfs.add(cmd.client.fillerFile);
				}
				if (cmd.server.fillerFile.getName().length() > 0) {
					serverTdfs.add(cmd.server.fillerFile);
				}
				else if (cmd.server.distTdfs.size() > 1) {
					// Only the distribution file with the largest percentage is used
					int largestPct = 0;
					IdNamePair largestTpt = null;
					for (int i = 0; i < cmd.server.distTdfs.size(); i++) {
						if (cmd.server.distPcts.get(i) > largestPct) {
							largestPct = cmd.server.distPcts.get(i);
							largestTpt = cmd.server.distTdfs.get(i);
						}
					}
					serverTdfs.add(largestTpt);
				}
			}
		}
	}

	// Points every referenced test data file at the given library, renaming those listed in the map.
	public void updateTDFsLibrary(int toLibId, HashMap<String, String> map) {
		// Each command side relinks its own files with the same library id and rename map.
		for (Command cmd : commands) {
			cmd.client.updateTdfsLibrary(toLibId, map);
			cmd.server.updateTdfsLibrary(toLibId, map);
		}
		// The id changes even when the name is not in the map, and this method does not skip any
		// id, unlike moveLibrary's -3.
		if (testDataFile != null) {
			testDataFile.setId(toLibId);
			String name = map.get(testDataFile.getName());
			if (name != null)
				testDataFile.setName(name);
		}
		if (!tlsInfo.pskCiphersEn) {
			if (tlsInfo.x509Tdf.getName().length() > 0) {
				tlsInfo.x509Tdf.setId(toLibId);
				String name = map.get(tlsInfo.x509Tdf.getName());
				if (name != null)
					tlsInfo.x509Tdf.setName(name);
			}
			if (tlsInfo.privateKeyTdf.getName().length() > 0) {
				tlsInfo.privateKeyTdf.setId(toLibId);
				String name = map.get(tlsInfo.privateKeyTdf.getName());
				if (name != null)
					tlsInfo.privateKeyTdf.setName(name);
			}
		}
		// Only the active protocol's branch runs, so files held by other protocols' info objects
		// keep their old library.
		if ("rtpvoice".equals(dataProtocol)) {
			if (rtpVoiceInfo.tdf.getName().length() > 0) {
				rtpVoiceInfo.tdf.setId(toLibId);
				String name = map.get(rtpVoiceInfo.tdf.getName());
				if (name != null)
					rtpVoiceInfo.tdf.setName(name);
			}	
		} else if ("rtpvideo".equals(dataProtocol)) {
			if (rtpVideoInfo.rxTdf.getName().length() > 0) {
				rtpVideoInfo.rxTdf.setId(toLibId);
				String name = map.get(rtpVideoInfo.rxTdf.getName());
				if (name != null)
					rtpVideoInfo.rxTdf.setName(name);
			}
			if (rtpVideoInfo.txTdf.getName().length() > 0) {
				rtpVideoInfo.txTdf.setId(toLibId);
				String name = map.get(rtpVideoInfo.txTdf.getName());
				if (name != null)
					rtpVideoInfo.txTdf.setName(name);
			}
		} else if ("rtpfile".equals(dataProtocol)) {
			if (rtpMediaInfo.rxTdf.getName().length() > 0) {
				rtpMediaInfo.rxTdf.setId(toLibId);
				String name = map.get(rtpMediaInfo.rxTdf.getName());
				if (name != null)
					rtpMediaInfo.rxTdf.setName(name);
			}
			if (rtpMediaInfo.txTdf.getName().length() > 0) {
				rtpMediaInfo.txTdf.setId(toLibId);
				String name = map.get(rtpMediaInfo.txTdf.getName());
				if (name != null)
					rtpMediaInfo.txTdf.setName(name);
			}
		} else if ("abr".equals(dataProtocol)) {
			if (abrMediaInfo.configServer) {
				if (abrMediaInfo.lowQualTdf.getName().length() > 0) {
					abrMediaInfo.lowQualTdf.setId(toLibId);
					String name = map.get(abrMediaInfo.lowQualTdf.getName());
					if (name != null)
						abrMediaInfo.lowQualTdf.setName(name);
				}
				if (abrMediaInfo.medQualTdf.getName().length() > 0) {
					abrMediaInfo.medQualTdf.setId(toLibId);
					String name = map.get(abrMediaInfo.medQualTdf.getName());
					if (name != null)
						abrMediaInfo.medQualTdf.setName(name);
				}
				if (abrMediaInfo.hiQualTdf.getName().length() > 0) {
					abrMediaInfo.hiQualTdf.setId(toLibId);
					String name = map.get(abrMediaInfo.hiQualTdf.getName());
					if (name != null)
						abrMediaInfo.hiQualTdf.setName(name);
				}
			}
		} else if ("fb_quic".equals(dataProtocol)) {
			if (quicInfo.x509Tdf.getName().length() > 0) {
				quicInfo.x509Tdf.setId(toLibId);
				String name = map.get(quicInfo.x509Tdf.getName());
				if (name != null)
					quicInfo.x509Tdf.setName(name);
			}
			if (quicInfo.privateKeyTdf.getName().length() > 0) {
				quicInfo.privateKeyTdf.setId(toLibId);
				String name = map.get(quicInfo.privateKeyTdf.getName());
				if (name != null)
					quicInfo.privateKeyTdf.setName(name);
			}
		} else if ("ulp".equals(dataProtocol)) {
			// The same eight ULP, LPP and LPPE files that getTestDataFiles lists. Unnamed ones are
			// skipped.
			final IdNamePair[] pairs = new IdNamePair[] { ulpInfo.clnCfgFile, ulpInfo.srvCfgFile,
					lppInfo.clnOriginHostCfgFile, lppInfo.srvOriginHostCfgFile,
					lppeInfo.lppClnLppeNodeCfgFile, lppeInfo.lppClnLppeSessionCfgFile,
					lppeInfo.lppSrvLppeNodeCfgFile, lppeInfo.lppSrvLppeSessionCfgFile };
			for (IdNamePair pair : pairs) {
				if (WithIdPairName(pair)) {
					pair.setId(toLibId);
					String name = map.get(pair.getName());
					if (name != null)
						pair.setName(name);
				}
			}
		}
	}

	// Public access.

	/** What the import left out of the DMF; null when nothing. */
	public String getImportWarning() {
		// Always null in this class.
		return null;
	}

	public boolean wereHostIndexesCompacted() {
		return hostIndexesCompacted;
	}

	// Returns the live repository info, not a copy. Changes made through it apply to this profile.
	public RepositoryItemInfo getCommon() {
		return repoInfo;
	}

	// Stores the given object itself. Profiles sharing one RepositoryItemInfo then see each
	// other's changes, and copyFrom into either one writes into the shared object.
	public void setCommon(RepositoryItemInfo value) {
		repoInfo = value;
	}
	public TlsInfo getTlsInfo() {
		return tlsInfo;
	}

	// The setters for the sub-info objects store the reference given. Two profiles sharing one
	// object stay linked, since copyFrom copies into whatever object is present.
	public void setTlsInfo(TlsInfo tlsInfo) {
		this.tlsInfo = tlsInfo;
	}
	public UlpInfo getUlpInfo() {
		return ulpInfo;
	}

	public void setUlpInfo(UlpInfo ulpInfo) {
		this.ulpInfo = ulpInfo;
	}
	public TracerouteInfo getTracerouteInfo() {
		return tracerouteInfo;
	}

	public void setTracerouteInfo(TracerouteInfo tracerouteInfo) {
		this.tracerouteInfo = tracerouteInfo;
	}
	public LppInfo getLppInfo() {
		return lppInfo;
	}

	public void setLppInfo(LppInfo lppInfo) {
		this.lppInfo = lppInfo;
	}
	public LppeInfo getLppeInfo() {
		return lppeInfo;
	}

	public void setLppeInfo(LppeInfo lppeInfo) {
		this.lppeInfo = lppeInfo;
	}
	public RtpMediaInfo getRtpMediaInfo() {
		return rtpMediaInfo;
	}

	public void setRtpMediaInfo(RtpMediaInfo rtpMediaInfo) {
		this.rtpMediaInfo = rtpMediaInfo;
	}
	public RtpVoiceInfo getRtpVoiceInfo() {
		return rtpVoiceInfo;
	}

	public void setRtpVoiceInfo(RtpVoiceInfo rtpVoiceInfo) {
		this.rtpVoiceInfo = rtpVoiceInfo;
	}
	public RtpVideoInfo getRtpVideoInfo() {
		return rtpVideoInfo;
	}

	public void setRtpVideoInfo(RtpVideoInfo rtpVideoInfo) {
		this.rtpVideoInfo = rtpVideoInfo;
	}
	public AbrMediaInfo getAbrMediaInfo() {
		return abrMediaInfo;
	}

	public void setAbrMediaInfo(AbrMediaInfo abrMediaInfo) {
		this.abrMediaInfo = abrMediaInfo;
	}
	public DnsInfo getDnsInfo() {
		return dnsInfo;
	}

	public void setDnsInfo(DnsInfo dnsInfo) {
		this.dnsInfo = dnsInfo;
	}
	public QuicInfo getQuicInfo() {
		return quicInfo;
	}

	public void setQuicInfo(QuicInfo quicInfo) {
		this.quicInfo = quicInfo;
	}

	public int getAckTime() {
		return ackTime;
	}

	public void setAckTime(int ackTime) {
		this.ackTime = ackTime;
	}

	public int getClientPort() {
		return clientPort;
	}

	public void setClientPort(int clientPort) {
		this.clientPort = clientPort;
	}

	public boolean isClientPortRangeEnabled() {
		return clientPortRange;
	}

	public void setClientPortRangeEnabled(boolean clientPortRange) {
		this.clientPortRange = clientPortRange;
	}

	public int getMinClientPort() {
		return minClientPort;
	}

	public void setMinClientPort(int minClientPort) {
		this.minClientPort = minClientPort;
	}

	public int getMaxClientPort() {
		return maxClientPort;
	}

	public void setMaxClientPort(int maxClientPort) {
		this.maxClientPort = maxClientPort;
	}

	// Returns the live list. Adding or removing entries changes this profile directly.
	public ArrayList<Command> getCommands() {
		return this.commands;
	}
	
	public ArrayList<IdNamePair> getSubProfiles(){
		return this.subProfiles;
	}
	
	// For lite profiles, sets targetHost from the first connection and returns one pair per later
	// connection. Each pair uses this profile's uid and a name built as "<name>-sub<i>-host<h>".
	// Example: "Web" with hosts 0, 2, 5 gives "Web-sub0-host2" and "Web-sub1-host5". An empty lite
	// profile returns null. Others return one pair per subflow entry, possibly none.
	public P_DMF.Pair[] getSubflows(){
		if ("lite".equals(dataProtocol)) {
			if (liteConnections.size() > 0) {
				targetHost = liteConnections.get(0).host;
				P_DMF.Pair[] flows = new P_DMF.Pair[liteConnections.size() - 1];
				for (int i = 1; i <= flows.length; i++) {
					flows[i - 1] = new P_DMF.Pair(repoInfo.getUid(), repoInfo.getName() + "-sub" + (i - 1) + "-host" + liteConnections.get(i).host);
					flows[i - 1].targetHost = liteConnections.get(i).host;
				}
				return flows;
			} else {
				return null;
			}
		} else {
			P_DMF.Pair[] flows = new P_DMF.Pair[subProfiles.size()];
			for (int i=0; i < flows.length; i++) {
				IdNamePair idNamePair = subProfiles.get(i);
				flows[i] = new P_DMF.Pair(idNamePair.getId(), idNamePair.getName());
			}
			return flows;
		}
	}

	public String getDataProtocol() {
		return dataProtocol;
	}

	public void setDataProtocol(String dataProtocol) {
		this.dataProtocol = dataProtocol;
	}

	public int getFragSize() {
		return fragSize;
	}

	public void setFragSize(int fragSize) {
		this.fragSize = fragSize;
	}

	public int getWindowSize() {
		return windowSize;
	}

	public void setWindowSize(int windowSize) {
		this.windowSize = windowSize;
	}

	public boolean isStopOnError() {
		return stopOnError;
	}

	public void setStopOnError(boolean stopOnError) {
		this.stopOnError = stopOnError;
	}

	public String getInitiatingSide() {
		return initiatingSide;
	}

	public void setInitiatingSide(String initiatingSide) {
		this.initiatingSide = initiatingSide;
	}

	public String getDisconnectSide() {
		return disconnectSide;
	}

	public void setDisconnectSide(String disconnectSide) {
		this.disconnectSide = disconnectSide;
	}

	public boolean isPersistentConnection() {
		return persistentConnection;
	}

	public void setPersistentConnection(boolean persistentConnection) {
		this.persistentConnection = persistentConnection;
	}

	public int getRetries() {
		return retries;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public short getIntervalDeviation() {
		return intervalDeviation;
	}

	public void setIntervalDeviation(short intervalDeviation) {
		this.intervalDeviation = intervalDeviation;
	}

	public int getTotalTransactions() {
		return totalTransactions;
	}

	public void setTotalTransactions(int totalTransactions) {
		this.totalTransactions = totalTransactions;
	}

	public String getTransDistribution() {
		return transDistribution;
	}

	public void setTransDistribution(String transDistribution) {
		this.transDistribution = transDistribution;
	}

	public float getTransRate() {
		return transRate;
	}

	public void setTransRate(float transRate) {
		this.transRate = transRate;
	}

	// Depends only on dataProtocol. See GetMaxRate.
	public float getMaxTransRate() {
		return GetMaxRate(dataProtocol);
	}
	
	// Scans commands in order. Commands where clientSide is set or the server type is 0 are
	// skipped. The first command with serverSide set and client type 1 returns its client message,
	// cut to 100 characters. Any other command stops the scan with null, as does reaching the end.
	public String getFirstClientMessage() {
		int index = 0;
		while (index < commands.size()) {
			Command cmd = commands.get(index);
			if (cmd.serverSide && (cmd.client.type == 1)) {
				if (cmd.client.message.length() > 100) {
					return cmd.client.message.substring(0, 100); // only return first 100 characters
				} else {
					return cmd.client.message;
				}
			} else if (cmd.clientSide || (cmd.server.type == 0)) {
				index++;
			} else {
				return null; // server must send first
			}
		}
		return null;
	}
	
	// Names the transport whose port space this profile uses. Examples: "udp" returns "udp",
	// "pop3" returns "tcp", "wsp" over "wtp" returns "udp", "sip" over "sctp" returns "sctp", and
	// "ping" with an empty underlying protocol returns null.
	public String getPortUniqueProtocol() {
		if ("udp".equals(dataProtocol) || "sctp".equals(dataProtocol) || "tcp".equals(dataProtocol) || "fb_tcp".equals(dataProtocol) || "fb_udp".equals(dataProtocol)) {
			return dataProtocol;
		}
		else if ("http".equals(underlyingProtocol) || "http".equals(dataProtocol) 
				|| "pop3".equals(dataProtocol) || "ftp".equals(dataProtocol) || "imap".equals(dataProtocol) || "tftp".equals(dataProtocol) 
				|| "smtp".equals(dataProtocol) || "http2".equals(dataProtocol) || "webauth".equals(dataProtocol) || "oauth".equals(dataProtocol) 
				|| "fb_http".equals(dataProtocol) || "oidc".equals(dataProtocol)) {
			return "tcp";
		}
		else if ("wtp".equals(underlyingProtocol)) {
			return "udp";
		}
		else {
			return ((underlyingProtocol == null) || (underlyingProtocol.length() == 0) || "none".equals(underlyingProtocol)) ? null : underlyingProtocol;
		}
	}

	public String getUnderlyingProtocol() {
		return underlyingProtocol;
	}

	public void setUnderlyingProtocol(String underlyingProtocol) {
		this.underlyingProtocol = underlyingProtocol;
	}

	public int getProtoId() {
		return protoId;
	}

	public void setProtoId(int protoId) {
		this.protoId = protoId;
	}

	public short getLoopStartsBefore() {
		return loopStartsBefore;
	}

	public void setLoopStartsBefore(short loopStartsBefore) {
		this.loopStartsBefore = loopStartsBefore;
	}

	public short getLoopEndsAfter() {
		return loopEndsAfter;
	}

	public void setLoopEndsAfter(short loopEndsAfter) {
		this.loopEndsAfter = loopEndsAfter;
	}

	public short getSubRun() {
		return subRun;
	}

	public void setSubRun(short subRun) {
		this.subRun = subRun;
	}

	public short getSubStop() {
		return subStop;
	}

	public void setSubStop(short subStop) {
		this.subStop = subStop;
	}

	public float getHostDataExpansion() {
		return hostDataExpansion;
	}

	public void setHostDataExpansion(float hostDataExpansion) {
		this.hostDataExpansion = hostDataExpansion;
	}

	public String getSizeDistribution() {
		return sizeDistribution;
	}

	public void setSizeDistribution(String sizeDistribution) {
		this.sizeDistribution = sizeDistribution;
	}

	public int getSizeInt() {
		return sizeInt;
	}

	public void setSizeInt(int sizeInt) {
		this.sizeInt = sizeInt;
	}

	public short getSizeDeviation() {
		return sizeDeviation;
	}

	public void setSizeDeviation(short sizeDeviation) {
		this.sizeDeviation = sizeDeviation;
	}

	public short getTimeToLive() {
		return timeToLive;
	}

	public void setTimeToLive(short timeToLive) {
		this.timeToLive = timeToLive;
	}

	public short getTypeOfService() {
		return typeOfService;
	}

	public void setTypeOfService(short typeOfService) {
		this.typeOfService = typeOfService;
	}

	public boolean getForce3Way() {
		return force3way;
	}

	public void setForce3Way(boolean force3way) {
		this.force3way = force3way;
	}

	public boolean getMultipathTcp() {
		return mptcp;
	}

	public void setMultipathTcp(boolean mptcp) {
		this.mptcp = mptcp;
	}

	public int getFixedRetryTime() {
		return fixedRetryTime;
	}

	public void setFixedRetryTime(int fixedRetryTime) {
		this.fixedRetryTime = fixedRetryTime;
	}

	public String[] getPasteBuffers() {
		return pasteBuffers;
	}

	// Copies the values into the existing array, which keeps its identity for earlier callers of
	// getPasteBuffers. The argument must be exactly 10 long, otherwise IllegalArgumentException is
	// thrown and nothing changes.
	public void setPasteBuffers(String buffers[]) {
		if (buffers == null || buffers.length != 10) {
			throw new IllegalArgumentException("buffers must be 10 element array");
		}
		System.arraycopy(buffers, 0, pasteBuffers, 0, 10);
	}

	public int[] getPasteSizes() {
		return pasteSizes;
	}
	
	public String[] getNames() {
		return names;
	}

	public void setPasteSizes(int sizes[]) {
		if (sizes == null || sizes.length != 10) {
			throw new IllegalArgumentException("sizes must be 10 element array");
		}
		System.arraycopy(sizes, 0, pasteSizes, 0, 10);
	}
	
	public void setNames(String names[]) {
		if (names == null || names.length != 10) {
			throw new IllegalArgumentException("names must be 10 element array");
		}
		System.arraycopy(names, 0, this.names, 0, 10);
	}

	public boolean includeSyn() {
		return incSyn;
	}

	public void setIncludeSyn(boolean includeSyn) {
		incSyn = includeSyn;
	}
	
	public boolean includeSub() {
		return incSub;
	}
	
	public void setIncludeSub(boolean includeSub) {
		incSub = includeSub;
	}

	public boolean generatePerTrans() {
		return genPerTrans;
	}

	public void setGeneratePerTrans(boolean generatePerTrans) {
		genPerTrans = generatePerTrans;
	}

	public IdNamePair getTestDataFile() {
		return testDataFile;
	}
	
	// Stores the caller's object itself, so later edits to it reach this profile.
	public void setTestDataFile(IdNamePair file) {
		testDataFile = file;
	}
	
	public void setIncludeAka(boolean incAka) {
		this.incAka = incAka;
	}

	public boolean getIncludeAka() {
		return incAka;
	}
	
	public void setIncludeHttp(boolean incHttp) {
		this.incHttp = incHttp;
	}

	public boolean getIncludeHttp() {
		return incHttp;
	}
	
	public void setAkaVersion(String version) {
		this.akaVersion = version;
	}

	public String getAkaVersion() {
		return akaVersion;
	}

	public void setAlgorithm(String algo) {
		this.algorithm = algo;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void setSecretKey(String k) {
		this.secretKey = k;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setOpVar(String op) {
		this.opVar = op;
	}

	public String getOpVar() {
		return opVar;
	}

	public void setUseAkaForIpSec(boolean enable) {
		this.useAkaForIpSec = enable;
	}

	public boolean getUseAkaForIpSec() {
		return useAkaForIpSec;
	}

	public void setDigestUri(String uri) {
		digestUri = uri;
	}

	public String getDigestUri() {
		return digestUri;
	} 
	
	public String getDnsHostName() {
		return dnsHost;
	}

	public void setDnsHostName(String dnsHostName) {
		dnsHost = dnsHostName; 
	} 
	
	public String getDnsIpv6() {
		return dnsIpv6;
	}
	
	public void setDnsIpv6(String dnsIpv6) {
		this.dnsIpv6 = dnsIpv6;
	} 
	
	public String getDnsIpv4() {
		return dnsIpv4;
	}

	public void setDnsIpv4(String dnsIpv4) 
	{
		this.dnsIpv4 = dnsIpv4;
	}
	
	public boolean getDnsUpdateEachTransaction() 
	{
		return dnsEachTransaction;
	}
	
	public void setDnsUpdateEachTransaction(boolean flag) 
	{
		dnsEachTransaction = flag;
	}
	
	public boolean getDnsIpv6AddrSynthesis() 
	{
		return dnsIpv6AddrSynthesis;
	}
	
	public void setDnsIpv6AddrSynthesis(boolean dnsIpv6AddrSynthesis) 
	{
		this.dnsIpv6AddrSynthesis = dnsIpv6AddrSynthesis;
	}
	
	public boolean getDnsAsyncMode() 
	{
		return dnsAsyncMode;
	}
	
	public void setDnsAsyncMode(boolean dnsAsyncMode) 
	{
		this.dnsAsyncMode = dnsAsyncMode;
	}
	
	public boolean isDnsInPco() 
	{
		return dnsInPco;
	}
	
	public void setDnsInPco(boolean dnsInPco) 
	{
		this.dnsInPco = dnsInPco;
	}


    public void setCNonce( String cnonce )
    {
        this.cnonce = cnonce;
    }
    
    public String getCNonce()
    {
        return cnonce;
    }
    
    public void setNonceCount( String nonceCount )
    {
        this.nonceCount = nonceCount;
    }
    
    public String getNonceCount()
    {
        return nonceCount;
    }

    public void setFixedRand( String fixedRand )
    {
        this.fixedRand = fixedRand;
    }
    
    public String getFixedRand()
    {
        return fixedRand;
    }

    public void setConnectOnly( boolean connectOnly )
    {
        this.connectOnly = connectOnly;
    }
    
    public boolean isConnectOnly()
    {
        return connectOnly;
    }

    public void setWindowScaling( int windowScaling )
    {
        this.windowScaling = windowScaling;
    }
    
    public int getWindowScaling()
    {
        return windowScaling;
    }

    public void setDisableFinAckWait( boolean disableFinAckWait )
    {
        this.disableFinAckWait = disableFinAckWait;
    }
    
    public boolean isFinAckWaitDisabled()
    {
        return disableFinAckWait;
    }

  // Stores any string. Only the Tcl path checks the value against RST_FIN.
  public void setDisconectType( String reuseCode )
    {
        this.disconnectType = reuseCode;
    }
    
    public String getDisconnectType()
    {
        return this.disconnectType;
    }

    public void setSlowStart( boolean slowStart )
    {
        this.slowStart = slowStart;
    }
    
    public boolean getSlowStart()
    {
        return slowStart;
    }
    
    public void setMss( int mss )
    {
        this.mss = mss;
    }
    
    public int getMss()
    {
        return mss;
    }

    public String getVtagMask() {
		return vtagMask;
	}

	public void setVtagMask(String vtagMask) {
		this.vtagMask = vtagMask;
	}
		
    public String getVtagValue() {
		return vtagValue;
	}

	public void setVtagValue(String vtagValue) {
		this.vtagValue = vtagValue;
	}
	
	public boolean getStartPaused() 
	{
		return startPaused;
	}
	
	public void setStartPaused(boolean startPaused) 
	{
		this.startPaused = startPaused;
	}
	
	public boolean getStartOnEvent()
	{
		return this.startOnEvent;
	}
	
	public void setStartOnEvent(boolean startOnEvent) 
	{
		this.startOnEvent = startOnEvent;
	}


    public long getPpid() 
    {
        return ppid;
    }
    public void setPpid(long ppid) 
    {
        this.ppid = ppid;
    }
    
	public boolean getPush()
    {
        return this.push;
    }
    
    public void setPush(boolean transmitFlags) 
    {
        this.push = transmitFlags;
    }
	
	public boolean getWaitForSubflows()
	{
		return waitForSubflows;
	}
	
	public void setWaitForSubflows(boolean waitForSubflows) 
	{
		this.waitForSubflows = waitForSubflows;
	}
	
	public boolean isHttpRedirectEnabled() 
	{
		return httpRedirectEn;
	}
	
	public void setHttpRedirectEnabled(boolean httpRedirectEn) 
	{
		this.httpRedirectEn = httpRedirectEn;
	}
	
	public String[] getHttpDnsHostNames() 
	{
		return httpDnsHostnames;
	}
	
	// The argument must be exactly 10 long. Its values are copied into the existing array, so the
	// array from getHttpDnsHostNames stays current.
	public void setHttpDnsHostNames(String[] hostNames)
	{
		if (hostNames != null && (hostNames.length == 10)) {
			System.arraycopy(hostNames, 0, httpDnsHostnames, 0, 10);
		} else {
			throw new IllegalArgumentException("hostnames must be 10 element array");
		}
	}
	
	public String[] getHttpDnsIPs() 
	{
		return httpDnsIPs;
	}
	
	// Same rule as the host names: exactly 10 entries, copied in place.
	public void setHttpDnsIPs(String[] ips)
	{
		if (ips != null && (ips.length == 10)) {
			System.arraycopy(ips, 0, httpDnsIPs, 0, 10);
		} else {
			throw new IllegalArgumentException("IP addresses must be 10 element array");
		}
	}
	
	public boolean isRewordUrl() 
	{
		return httpRewordUrl;
	}
	
	public void setRewordUrl(boolean httpRewordUrl) 
	{
		this.httpRewordUrl = httpRewordUrl;
	}
	
	public int getAckEveryNPackets() {
		return ackEveryNumPackets;
	}
	
	public void setAckEveryNPackets(int ackEveryNumPackets) {
		this.ackEveryNumPackets = ackEveryNumPackets;
	}
	
	public int getMinTcpHeaderSize() {
		return minTcpHeaderSize;
	}

	public void setMinTcpHeaderSize(int min) {
		minTcpHeaderSize = min;
	}
    
    public int getIpHeaderSize() {
		return ipHeaderSize;
	}

	public void setIpHeaderSize(int size) {
		ipHeaderSize = size;
	}
	
    public int getNumTxCtlPkts() {
		return numTxCtlPkts;
	}

	public void setNumTxCtlPkts(int numCtlPkts) {
		numTxCtlPkts = numCtlPkts;
	}
	
    public int getNumRxCtlPkts() {
		return numRxCtlPkts;
	}

	public void setNumRxCtlPkts(int numCtlPkts) {
		numRxCtlPkts = numCtlPkts;
	}
	
	public int getBurstCount() {
		return burstCount;
	}

	public void setBurstCount(int burstCount) {
		this.burstCount = burstCount;
	}
	
	public boolean getSampPktEn() {
		return sampPktEn;
	}

	public void setSampPktEn(boolean sampPktEn) {
		this.sampPktEn = sampPktEn;
	}
	
	public int getSampPktRate() {
		return sampPktRate;
	}

	public void setSampPktRate(int sampPktRate) {
		this.sampPktRate = sampPktRate;
	}
	
	public int getEstClockSkew() {
		return estClockSkew;
	}

	// Stores any value, while the Tcl path allows only 0 or 1.
	public void setEstClockSkewt(int estClockSkew) {
		this.estClockSkew = estClockSkew;
	}
	
	public boolean isInnerHeaderChecksumValidated()
	{
	    return innerHeaderChecksumValidation;
	}
	
	public void setInnerHeaderChecksumValidation(boolean innerHeaderChecksumValidation)
	{
	    this.innerHeaderChecksumValidation = innerHeaderChecksumValidation;
	}
	
	public boolean isSeparateTgtRate()
	{
	    return separateTgtRate;
	}
	
	public void setSeparateTgtRate(boolean separateTgtRate)
	{
	    this.separateTgtRate = separateTgtRate;
	}
	
	public float getTgtTransRate()
	{
	    return tgtTransRate;
	}
	
	public void setTgtTransRate(float tgtTransRate)
	{
	    this.tgtTransRate = tgtTransRate;
	}
	
	public boolean hasTls()
	{
	    return HasTls(this);
	}

	// True for https and fb_https whatever the underlying layer. For cust, http2 and ulp the
	// underlying layer must be "tls". Webauth needs "redirect_to_https", and oauth, oidc and abr
	// need "https". Example: "cust" over "tls" is true and over "tcp" is false.
	public static boolean HasTls(TcProfileInfo tcProfileInfo) 
	{
		final String dataProtocol = tcProfileInfo.dataProtocol;
		final String underlyingProtocol = tcProfileInfo.underlyingProtocol;
		return
			"https".equals(dataProtocol) 
			|| "fb_https".equals(dataProtocol)
			|| ("cust".equals(dataProtocol) && "tls".equals(underlyingProtocol))
			|| ("http2".equals(dataProtocol) && "tls".equals(underlyingProtocol))
			|| ("webauth".equals(dataProtocol) && "redirect_to_https".equals(underlyingProtocol))
			|| ("oauth".equals(dataProtocol) && "https".equals(underlyingProtocol))
			|| ("oidc".equals(dataProtocol) && "https".equals(underlyingProtocol))
			|| ("abr".equals(dataProtocol) && "https".equals(underlyingProtocol))
			|| ("ulp".equals(dataProtocol) && "tls".equals(underlyingProtocol));
	}    
    
	// Every fb_ protocol except fb_quic gets 1000000 transactions per second, and all others get
	// 1000. A null protocol throws NullPointerException.
	public static float GetMaxRate(String protocol)
	{
	    if(protocol.startsWith("fb_") && ! "fb_quic".equals(protocol))
	    {
	        return 1000000;
	    }
	    else
	    {
	        return 1000;
	    }
	}
	
	// Splits a "id:name;id:name" string into IdNamePair entries. Empty tokens are skipped. A token
	// without a colon becomes a name with id -5, and an id that will not parse also stays -5.
	// Example: "3:alpha;beta;x:gamma" gives (3, alpha), (-5, beta) and (-5, gamma).
	public static ArrayList ParseParamValue(String value)
	{
        ArrayList list = new ArrayList();
        StringTokenizer st = new StringTokenizer(value, ";", false);
        while (st.hasMoreTokens())
        {
            String data = st.nextToken();
            int id = -5;
            int pos = data.indexOf(':');
            if (pos != -1)
            {
                try
                {
                    id = Integer.parseInt(data.substring(0, pos));
                }
                catch (Exception e) { }
            }
            // When there is no colon, pos is -1, so substring(0) keeps the whole token as the
            // name.
            list.add(new IdNamePair(id,  data.substring(pos + 1)));
        }
        return list;
	}
	
	// Writes each element as "id:name;", trailing separator included. Example: (3, alpha) and (7,
	// beta) give "3:alpha;7:beta;", which ParseParamValue reads back into the same pairs. Every
	// element must be an IdNamePair or a ClassCastException is thrown.
	public static String FormatParamValue(Object[] list)
	{	    
	    StringBuffer sb = new StringBuffer();
	    for(int i = 0; i < list.length; i++)
	    {
	        IdNamePair pair = (IdNamePair) list[i];
	        sb.append(pair.getId() + ":" + pair.getName() + ";");
	    }
	    
	    return sb.toString();
	}


    // Writes a Tcl script that recreates this profile. Lite profiles get a short form, and
    // scenario-group lite profiles stop after the protocol. Protocols other than basic, RTP, ABR,
    // DNS, QUIC and ULP get the full form with commands, authentication, TLS or HTTP redirect,
    // paste buffers and subflows. The rest get a compact form plus their protocol's info object.
    // Settings left at defaults are often written after "#", so they stay visible but are not
    // applied.
    public String asTcl()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("set dmf_ [ls::create Dmf]\n");
                   
        sb.append("\nls::config $dmf_ -Library " + getCommon().getUid());
        sb.append(" -Name \"" + getCommon().getName() + "\""); 

        sb.append("\nls::config $dmf_ -Description \""); sb.append(XMLHandler.EscapeForTcl(getCommon().getDescription()) + "\"");
        sb.append("\nls::config $dmf_ -Keywords \"" + getCommon().getKeywordsAsString() + "\""); 
        
        // Based on the selected protocol, exclude irrelevant commands/parameters/objects
        if (!isBasicData() && !"rtpfile".equals(dataProtocol) && !"rtpvoice".equals(dataProtocol) && !"rtpvideo".equals(dataProtocol) && !"abr".equals(dataProtocol)
        		&& !"dns".equals(dataProtocol) && !"fb_quic".equals(dataProtocol) && !"ulp".equals(dataProtocol))
        {
            if ("lite".equals(dataProtocol))
            {
                sb.append("\nls::config $dmf_ -DataProtocol " + getDataProtocol());
            	// A lite profile in a scenario group ends the script here with a note, so nothing
            	// after the protocol line is written for it.
            	if (scenarioGroup > 0)
            	{
            		sb.append("\n\n### Studio Scenarios cannot be saved as Tcl");
            		return sb.toString();
            	}
            	
            	sb.append("\nls::config $dmf_ -PersistentConnection " + isPersistentConnection()); 

            	if (startPaused)
            		sb.append("\nls::config $dmf_  -StartPaused " + startPaused);
            	else
            		sb.append("\n# ls::config $dmf_  -StartPaused " + startPaused);
            		
                if (ipHeaderSize > 0)
                    sb.append("\nls::config $dmf_ -IpHeaderSize " + ipHeaderSize);
                else
                	sb.append("\n# ls::config $dmf_ -IpHeaderSize " + ipHeaderSize);
                
                if (numTxCtlPkts > 0)
                    sb.append("\nls::config $dmf_ -NumTxCtlPkts " + numTxCtlPkts);
                else
                	sb.append("\n# ls::config $dmf_ -NumTxCtlPkts " + numTxCtlPkts);

                if (numRxCtlPkts > 0)
                    sb.append("\nls::config $dmf_ -NumRxCtlPkts " + numRxCtlPkts);
                else
                	sb.append("\n# ls::config $dmf_ -NumRxCtlPkts " + numRxCtlPkts);

            	sb.append("\nls::config $dmf_ -TransactionRate " + getTransRate());
            	sb.append("\nls::config $dmf_ -TotalTransactions " + getTotalTransactions());
            	sb.append(" -Retries " + getRetries());
            	sb.append(" -DataResponseTime " + getAckTime());
            	sb.append(" -SeparateTgtRate " + separateTgtRate);
            	
            	if (separateTgtRate)
                	sb.append("\nls::config $dmf_ -TgtTransactionRate " + getTgtTransRate());
            	
            	// Each connection and message is created under $dmf_ and then writes its own
            	// settings through dumpTclConfig.
            	sb.append("\n"+"\n### Connection5Tuples\n");
                for (int i = 0; i < liteConnections.size(); i++)
                {
                	Connection5Tuple conn = liteConnections.get(i);
                    sb.append("\nset conn_ [ls::create Connection5Tuple -under $dmf_] ");
                    conn.dumpTclConfig("$conn_", sb);
                }
                sb.append("\n"+"\n### Messages\n");
                for (int i = 0; i < liteMessages.size(); i++)
                {
                	Message lmsg = liteMessages.get(i);
                    sb.append("\nset msg_ [ls::create Message -under $dmf_] ");
                    lmsg.dumpTclConfig("$msg_", sb);
                }
                sb.append("\n"+"\n### Paste Buffer Initialization\n");
                for (int i = 0; i < getPasteBuffers().length; i++)
                {
                    sb.append("\nls::config $dmf_.PasteBuffer(" + i + ") -Name \""); sb.append(XMLHandler.EscapeForTcl(getNames()[i]) + "\"");
                    sb.append(" -Size " + getPasteSizes()[i]);
                    sb.append(" -InitialValue \""); sb.append(XMLHandler.EscapeForTcl(getPasteBuffers()[i]) + "\"");
                }
                return sb.toString();
            }

            // The full branch always writes the port range bounds. Only the IsClientPortRange flag
            // is hidden when no range is used.
            sb.append("\nls::config $dmf_ -ClientPort " + getClientPort()); 
            // without a port range the rest of the line is written as a Tcl comment
            if (!clientPortRange)
                sb.append("  ;# ");
            // After "  ;# " this flag is inside a Tcl comment, so with the range off the script
            // shows false but does not set it.
            sb.append(" -IsClientPortRange " + clientPortRange);
            sb.append("\nls::config $dmf_  -MaxClientPort " + maxClientPort);
            sb.append(" -MinClientPort " + minClientPort);

            sb.append("\nls::config $dmf_  -ServerPort " + getServerPort());
            
            sb.append("\nls::config $dmf_ -InitiatingSide " + getInitiatingSide());
            sb.append(" -DisconnectSide " + getDisconnectSide());
            sb.append("\nls::config $dmf_ -DataProtocol " + getDataProtocol());
            sb.append(" -UnderlyingProtocol " + getUnderlyingProtocol());
            sb.append("\nls::config $dmf_ -ProtocolId " + getProtoId());

            // Both flags are written live when either one is on. Otherwise the whole line is
            // commented out.
            if (startOnEvent || startPaused)
            	sb.append("\nls::config $dmf_  -StartPaused " + startPaused + " -StartOnEvent " + startOnEvent); 
            else
            	sb.append("\n# ls::config $dmf_  -StartPaused " + startPaused + " -StartOnEvent " + startOnEvent);

            if (ipHeaderSize > 0)
                sb.append("\nls::config $dmf_ -IpHeaderSize " + ipHeaderSize);
            else
            	sb.append("\n# ls::config $dmf_ -IpHeaderSize " + ipHeaderSize);
            
            if (numTxCtlPkts > 0)
                sb.append("\nls::config $dmf_ -NumTxCtlPkts " + numTxCtlPkts);
            else
            	sb.append("\n# ls::config $dmf_ -NumTxCtlPkts " + numTxCtlPkts);

            if (numRxCtlPkts > 0)
                sb.append("\nls::config $dmf_ -NumRxCtlPkts " + numRxCtlPkts);
            else
            	sb.append("\n# ls::config $dmf_ -NumRxCtlPkts " + numRxCtlPkts);
            
            sb.append("\nls::config $dmf_ -PersistentConnection " + isPersistentConnection()); 
            sb.append("\nls::config $dmf_ -TransactionRate " + getTransRate());
            sb.append("\nls::config $dmf_ -TotalTransactions " + getTotalTransactions());
            sb.append(" -Retries " + getRetries());
            sb.append(" -DataResponseTime " + getAckTime()); 
            
            sb.append("\nls::config $dmf_ -PacketSize " + getSizeInt());   
            sb.append("\nls::config $dmf_ -SegmentSize " + getFragSize());
            sb.append(" -MaxSegmentSize " + getMss());

            sb.append("\nls::config $dmf_ -SizeDistribution " + getSizeDistribution());
            sb.append(" -SizeDeviation " + getSizeDeviation());

            sb.append("\nls::config $dmf_ -IntervalDistribution " + getTransDistribution());
            sb.append(" -IntervalDeviation " + getIntervalDeviation());

            // DNS lookup settings are written live only when a domain name is set. The server line
            // is commented out while the IPv4 address is empty.
            if (dnsHost.length() > 0)
            {
            	if (dnsIpv4.length() == 0)
            		sb.append("\n# ls::config $dmf_  -DnsServerIpv4Address \"" + dnsIpv4 + "\" -DnsServerIpv6Address \"" + dnsIpv6 + "\""); 
            	else
            		sb.append("\nls::config $dmf_  -DnsServerIpv4Address \"" + dnsIpv4 + "\" -DnsServerIpv6Address \"" + dnsIpv6 + "\""); 

            	if (dnsInPco)
            		sb.append("\nls::config $dmf_  -DnsInPco " + dnsInPco); 
            	else
            		sb.append("\n# ls::config $dmf_  -DnsInPco " + dnsInPco); 
                
            	// DnsUpdateEachTransaction is written live when the connection is not persistent,
            	// or when the flag itself is set.
            	if (!persistentConnection || dnsEachTransaction)
            		sb.append("\nls::config $dmf_  -DnsUpdateEachTransaction " + dnsEachTransaction);
	            else
	            	sb.append("\n# ls::config $dmf_  -DnsUpdateEachTransaction " + dnsEachTransaction); 
	            	
            	sb.append("\nls::config $dmf_  -DnsDomainName \"" + dnsHost + "\""); 
            	
            	if (dnsIpv6AddrSynthesis)
    	            sb.append("\nls::config $dmf_ -DnsIpv6AddrSynthesis " + dnsIpv6AddrSynthesis);
    	        else
    	        	sb.append("\n# ls::config $dmf_ -DnsIpv6AddrSynthesis " + dnsIpv6AddrSynthesis);
            	
            	if (dnsAsyncMode)
    	            sb.append("\nls::config $dmf_ -DnsAsyncMode " + dnsAsyncMode);
    	        else
    	        	sb.append("\n# ls::config $dmf_ -DnsAsyncMode " + dnsAsyncMode);
            }
            else
            {
            	sb.append("\n# ls::config $dmf_  -DnsDomainName \"" + dnsHost + "\" -DnsUpdateEachTransaction " + dnsEachTransaction); 
            	sb.append("\n# ls::config $dmf_  -DnsServerIpv4Address \"" + dnsIpv4 + "\" -DnsServerIpv6Address \"" + dnsIpv6 + "\""); 
            }
            // 20 is the default and lowest value setAttribute allows, so only larger sizes are
            // written live.
            if (minTcpHeaderSize > 20)
                sb.append("\nls::config $dmf_  -MinTcpHeaderSize " + minTcpHeaderSize);
            else
            	sb.append("\n# ls::config $dmf_  -MinTcpHeaderSize " + minTcpHeaderSize);

            sb.append("\nls::config $dmf_ -TypeOfService " + getTypeOfService());
            sb.append(" -TimeToLive " + getTimeToLive());
            
            if (isFbBasicData())
            {
            	sb.append(" -InnerHeaderChecksumValidation " + innerHeaderChecksumValidation);
            }
            sb.append("\nls::config $dmf_  -ClnIgnoreAckIn3WayHsEn " + clientIgnoresACK3WayHandshake);
            
            sb.append("\nls::config $dmf_ -Force3Way " + getForce3Way());
            sb.append(" -MultipathTcp " + getMultipathTcp());
            sb.append(" -FixedRetryTime " + getFixedRetryTime());
            sb.append(" -MaxPacketsToForceAck " + ackEveryNumPackets);
            sb.append("\nls::config $dmf_ -WindowSize " + getWindowSize());
            sb.append(" -WindowScaling " + getWindowScaling()); 
            
            // New CLI for protocols using Tcp
            sb.append(" -DisableFinAckWait " + isFinAckWaitDisabled());

            sb.append("\nls::config $dmf_ -DisconnectType " + getDisconnectType());
            sb.append("\nls::config $dmf_ -SlowStart " + getSlowStart());
            sb.append("\nls::config $dmf_ -ConnectOnly " + isConnectOnly());

            sb.append("\nls::config $dmf_ -VTagMask \"" + getVtagMask() + "\"");
            sb.append(" -VTagValue \"" + getVtagValue() + "\"");
            sb.append("\nls::config $dmf_ -SctpPayloadProtocolId \"" + getPpid() + "\"");   
            
            //BillingTcp(Tcp) Sub-Commands
            sb.append("\nls::config $dmf_ -BillingIncludeSyn " + includeSyn());
            sb.append("\nls::config $dmf_ -BillingIncludeSubflow " + includeSub());
            sb.append("\nls::config $dmf_ -BillingRecordPerTransaction " + generatePerTrans());
            sb.append("\nls::config $dmf_ -IncludeImsAka " + getIncludeAka());
            sb.append(" -IncludeHttpDigest " + getIncludeHttp());
            
            //Message Sub-Commands
            sb.append("\nls::config $dmf_ -AkaVersion \"" + getAkaVersion() + "\"");   
            sb.append("\nls::config $dmf_ -Algorithm \"" + getAlgorithm() + "\"");   
            sb.append("\nls::config $dmf_ -SecretKey \""); sb.append(XMLHandler.EscapeForTcl(getSecretKey()) + "\"");   
            sb.append("\nls::config $dmf_ -OpVar \"" + getOpVar() + "\"");   
            sb.append("\nls::config $dmf_ -UseAkaForIpSec " + getUseAkaForIpSec());
            sb.append("\nls::config $dmf_ -DigestUri \""); sb.append(XMLHandler.EscapeForTcl(getDigestUri()) + "\"");   
            sb.append("\nls::config $dmf_ -CNonce \""); sb.append(XMLHandler.EscapeForTcl(getCNonce()) + "\"");   
            sb.append("\nls::config $dmf_ -NonceCount \"" + getNonceCount() + "\"");   
            sb.append("\nls::config $dmf_ -FixedRandOrNonce \"" + getFixedRand() + "\"");   
            sb.append("\nls::config $dmf_ -TcpPush \"" + getPush() + "\"");   
            sb.append("\nls::config $dmf_ -WaitForSubflows \"" + getWaitForSubflows() + "\"");   
            sb.append(" -SeparateTgtRate " + separateTgtRate);   
            if (separateTgtRate)
            	sb.append("\nls::config $dmf_ -TgtTransactionRate " + getTgtTransRate());   
            
            // A missing initialization file is written as library -1 with an empty name, which
            // setAttribute reads back as no file.
            if (getTestDataFile() != null)
            {
                sb.append("\nls::config $dmf_ -InitializationTdfLibrary " + getTestDataFile().getId());
                sb.append("\nls::config $dmf_ -InitializationTdfName \"" + getTestDataFile().getName() + "\"");
            }
            else
            {
                sb.append("\nls::config $dmf_ -InitializationTdfLibrary -1");
                sb.append("\nls::config $dmf_ -InitializationTdfName \"\"");
            }
            sb.append("\nls::config $dmf_ -TransactionStartsBefore " + getLoopStartsBefore());
            sb.append("\nls::config $dmf_ -TransactionEndsAfter " + getLoopEndsAfter());
            sb.append("\nls::config $dmf_ -StopOnError " + isStopOnError());
            
            // Add TLS Info
            if (hasTls())
            {
            	// TLS settings take precedence: a TLS profile never reaches the HTTP redirect
            	// block, and HasTls is false for plain "http", so an http profile never gets TLS
            	// settings.
            	sb.append("\n"+"\n### SSL/TLS Information\n");
                tlsInfo.dumpTclConfig("\nls::config $dmf_.TlsInfo ", sb);
            }
            else if ("http".equals(dataProtocol))
            {
            	sb.append("\nls::config $dmf_  -HttpRedirectEnabled " + httpRedirectEn);
            	if (httpRedirectEn)
            	{
            		sb.append("\nls::config $dmf_  -HttpRewordUrlEnabled " + httpRewordUrl);
            		sb.append("\n" + "\n### HTTP DNS Entries\n");
            		sb.append("\n"+
            				"\n### ls::config $dmf_.HttpDnsEntry(n) -HostName HN -IpAddress IP\n");
            		// Only slots with a host name are written, each with the matching IP from
            		// httpDnsIPs. Slot numbers keep their array index, for example
            		// HttpDnsEntry(3).
            		for (int i = 0; i < httpDnsHostnames.length; i++)
            		{
            			if (!httpDnsHostnames[i].isEmpty())
            			{ 			  
            				sb.append("\nls::config $dmf_.HttpDnsEntry(" + i + ") -HostName \"" );
            				sb.append(XMLHandler.EscapeForTcl(httpDnsHostnames[i]) + "\"") ;
            				sb.append(" -IpAddress \"" + XMLHandler.EscapeForTcl(httpDnsIPs[i]) + "\"");
            			}
            		}
            	}
            }

            // Paste Buffers
            sb.append("\n"+"\n### Paste Buffer Initialization\n");
            // All ten buffers are written, with name and initial value escaped for Tcl.
            for (int i = 0; i < getPasteBuffers().length; i++)
            {
                sb.append("\nls::config $dmf_.PasteBuffer(" + i + ") -Name \""); sb.append(XMLHandler.EscapeForTcl(getNames()[i]) + "\"");
                sb.append(" -Size " + getPasteSizes()[i]);
                sb.append(" -InitialValue \""); sb.append(XMLHandler.EscapeForTcl(getPasteBuffers()[i]) + "\"");
            }
            
            sb.append("\n" + "\n### Subflows\n");
            // Each subflow is recreated by library id and name under the profile.
            for (int i = 0; i < getSubProfiles().size(); i++)
            {
            	// Every subprofile entry must be an IdNamePair, or this line throws
            	// ClassCastException.
            	IdNamePair profile = getSubProfiles().get(i);
    			sb.append("\nls::create SubFlow -under $dmf_ ");
    			sb.append("-Library " + profile.getId() + " -name \"");
    			sb.append(profile.getName() + "\"");
            }
            
            sb.append("\n"+"\n### Commands/Messages\n");
            for (int i = 0; i < getCommands().size(); i++)
            {
                // Every command entry must be a Command, or this line throws ClassCastException.
                Command command = getCommands().get(i);
                sb.append("\nset cmd_ [ls::create Command -under $dmf_]");
                command.dumpTclConfig("$cmd_", sb);
                sb.append("\n");
            }
            return sb.toString();
        }

        // basic, rtp, abr, dns, quic or ulp
        sb.append("\nls::config $dmf_ -DataProtocol " + getDataProtocol());
        // The compact branch always writes the range flag live. The bounds follow only when the
        // range is on.
        sb.append("\nls::config $dmf_ -ClientPort " + getClientPort()); 
        sb.append(" -IsClientPortRange " + clientPortRange);
        
        if (clientPortRange)
        {
            sb.append("\nls::config $dmf_  -MaxClientPort " + maxClientPort);
            sb.append(" -MinClientPort " + minClientPort);
        }
        
        sb.append("\nls::config $dmf_  -ServerPort " + getServerPort());
        
        sb.append("\nls::config $dmf_ -InitiatingSide " + getInitiatingSide());
        sb.append(" -DisconnectSide " + getDisconnectSide());
        sb.append(" -UnderlyingProtocol " + getUnderlyingProtocol()); 
        sb.append(" -PersistentConnection " + isPersistentConnection()); 
        sb.append("\nls::config $dmf_ -ProtocolId " + getProtoId());   
        if (startOnEvent || startPaused)
    		sb.append("\nls::config $dmf_  -StartPaused " + startPaused + " -StartOnEvent " + startOnEvent);
    	else
    		sb.append("\n# ls::config $dmf_  -StartPaused " + startPaused + " -StartOnEvent " + startOnEvent);
    		
        if (ipHeaderSize > 0)
            sb.append("\nls::config $dmf_  -IpHeaderSize " + ipHeaderSize);
        else
        	sb.append("\n# ls::config $dmf_  -IpHeaderSize " + ipHeaderSize);
        
        if (numTxCtlPkts > 0)
            sb.append("\nls::config $dmf_  -NumTxCtlPkts " + numTxCtlPkts);
        else
        	sb.append("\n# ls::config $dmf_  -NumTxCtlPkts " + numTxCtlPkts);

        if (numRxCtlPkts > 0)
            sb.append("\nls::config $dmf_  -NumRxCtlPkts " + numRxCtlPkts);
        else
        	sb.append("\n# ls::config $dmf_  -NumRxCtlPkts " + numRxCtlPkts);
        
        sb.append("\nls::config $dmf_ -PersistentConnection " + isPersistentConnection()); 
        sb.append("\nls::config $dmf_ -TransactionRate " + getTransRate());
        sb.append("\nls::config $dmf_ -TotalTransactions " + getTotalTransactions());
        sb.append(" -Retries " + getRetries());
        sb.append(" -DataResponseTime " + getAckTime());
        // Burst count is written for udp and fb_udp. Sample packet settings follow for udp only,
        // while the UDP_EST_STATS feature is enabled.
        if ("udp".equals(dataProtocol) || "fb_udp".equals(dataProtocol))
        {
        	if (burstCount > 0)
                sb.append("\nls::config $dmf_  -BurstCount " + getBurstCount());   
        	else
            	sb.append("\n# ls::config $dmf_  -BurstCount " + getBurstCount());   
        	if ("udp".equals(dataProtocol))
        	{
        		if (DataUtil.IsFeatureEnable("vw_owd_est_kpis"))
    			{
            		if (sampPktEn)
                    	sb.append("\nls::config $dmf_  -SamplePktEn " + getSampPktEn());   
            		else
                    	sb.append("\n# ls::config $dmf_  -SamplePktEn " + getSampPktEn());   
                	sb.append(" -SamplePktRate " + getSampPktRate());   
                	sb.append(" -EstClockSkew " + getEstClockSkew());   
    			}
        	}
        }
        sb.append("\nls::config $dmf_ -PacketSize " + getSizeInt());   
        sb.append("\nls::config $dmf_ -SegmentSize " + getFragSize());
        sb.append(" -MaxSegmentSize " + getMss());
        sb.append("\nls::config $dmf_ -SizeDistribution " + getSizeDistribution());
        sb.append(" -SizeDeviation " + getSizeDeviation());

        sb.append("\nls::config $dmf_ -IntervalDistribution " + getTransDistribution());
        sb.append(" -IntervalDeviation " + getIntervalDeviation());
        
        if (dnsHost.length() > 0)
        {
        	if (dnsIpv4.length() == 0)
        		sb.append("\n# ls::config $dmf_  -DnsServerIpv4Address \"" + dnsIpv4 + "\" -DnsServerIpv6Address \"" + dnsIpv6 + "\""); 
        	else
        		sb.append("\nls::config $dmf_  -DnsServerIpv4Address \"" + dnsIpv4 + "\" -DnsServerIpv6Address \"" + dnsIpv6 + "\""); 

        	if (dnsInPco)
        		sb.append("\nls::config $dmf_  -DnsInPco " + dnsInPco); 
        	else
        		sb.append("\n# ls::config $dmf_  -DnsInPco " + dnsInPco); 
    		 
        	sb.append("\nls::config $dmf_  -DnsUpdateEachTransaction " + dnsEachTransaction + " -DnsDomainName \"" + dnsHost + "\""); 
        	
        	if (dnsIpv6AddrSynthesis)
	            sb.append("\nls::config $dmf_ -DnsIpv6AddrSynthesis " + dnsIpv6AddrSynthesis);
	        else
	        	sb.append("\n# ls::config $dmf_ -DnsIpv6AddrSynthesis " + dnsIpv6AddrSynthesis);
        	
        	if (dnsAsyncMode)
	            sb.append("\nls::config $dmf_ -DnsAsyncMode " + dnsAsyncMode);
	        else
	        	sb.append("\n# ls::config $dmf_ -DnsAsyncMode " + dnsAsyncMode);
        }
        else
        {
        	sb.append("\n# ls::config $dmf_  -DnsDomainName \"" + dnsHost + "\" -DnsUpdateEachTransaction " + dnsEachTransaction); 
        	sb.append("\n# ls::config $dmf_  -DnsServerIpv4Address \"" + dnsIpv4 + "\" -DnsServerIpv6Address \"" + dnsIpv6 + "\""); 
        }
        if (minTcpHeaderSize > 20)
            sb.append("\nls::config $dmf_  -MinTcpHeaderSize " + minTcpHeaderSize);
        else
        	sb.append("\n# ls::config $dmf_  -MinTcpHeaderSize " + minTcpHeaderSize);

        sb.append("\nls::config $dmf_ -TypeOfService " + getTypeOfService());
        sb.append(" -TimeToLive " + getTimeToLive());
        sb.append("\nls::config $dmf_ -Force3Way " + getForce3Way());
        sb.append(" -MultipathTcp " + getMultipathTcp());
        sb.append(" -FixedRetryTime " + getFixedRetryTime());
        sb.append(" -MaxPacketsToForceAck " + ackEveryNumPackets);
        sb.append("\nls::config $dmf_ -WindowSize " + getWindowSize());
        sb.append(" -WindowScaling " + getWindowScaling()); 
               
        // New CLI for protocols using Tcp
        sb.append(" -DisableFinAckWait " + isFinAckWaitDisabled());
        sb.append("\nls::config $dmf_ -DisconnectType " + getDisconnectType());
        sb.append("\nls::config $dmf_ -SlowStart " + getSlowStart());
        sb.append("\nls::config $dmf_ -ConnectOnly " + isConnectOnly());

        sb.append("\nls::config $dmf_ -VTagMask \"" + getVtagMask() + "\"");
        sb.append(" -VTagValue \"" + getVtagValue() + "\"");
        sb.append("\nls::config $dmf_ -SctpPayloadProtocolId \"" + getPpid() + "\"");   
        
        //BillingTcp(Tcp) Sub-Commands
        sb.append("\nls::config $dmf_ -BillingIncludeSyn " + includeSyn());
        sb.append("\nls::config $dmf_ -BillingIncludeSubflow " + includeSub());
        sb.append("\nls::config $dmf_ -BillingRecordPerTransaction " + generatePerTrans());
         
        sb.append("\nls::config $dmf_ -TcpPush \"" + getPush() + "\"");
        sb.append(" -SeparateTgtRate " + separateTgtRate);   
        
        if (separateTgtRate)
        	sb.append("\nls::config $dmf_ -TgtTransactionRate " + getTgtTransRate());   
        
        if (getTestDataFile() != null)
        {
            sb.append("\nls::config $dmf_ -InitializationTdfLibrary " + getTestDataFile().getId());
            sb.append("\nls::config $dmf_ -InitializationTdfName \"" + getTestDataFile().getName() + "\"");
        }
        else
        {
            sb.append("\nls::config $dmf_ -InitializationTdfLibrary -1");
            sb.append("\nls::config $dmf_ -InitializationTdfName \"\"");
        }

        // At most one protocol block follows. Each info object writes its own lines, given the Tcl
        // prefix to use.
        if ("rtpfile".equals(dataProtocol))
        {
        	sb.append("\n" + "\n### RTP File Information\n");
        	rtpMediaInfo.dumpTclConfig("\nls::config $dmf_.RtpFileInfo ", sb);
        }
        else if ("rtpvideo".equals(dataProtocol))
        {
        	sb.append("\n" + "\n### RTP Video Information\n");
        	rtpVideoInfo.dumpTclConfig("\nls::config $dmf_.RtpVideoInfo ", sb);
        }
        else if ("rtpvoice".equals(dataProtocol))
        {
        	sb.append("\n" + "\n### RTP Voice Information\n");
        	rtpVoiceInfo.dumpTclConfig("\nls::config $dmf_.RtpVoiceInfo ", sb);
        }
        else if ("abr".equals(dataProtocol))
        {
        	sb.append("\n" + "\n### ABR Media Information\n");
        	abrMediaInfo.dumpTclConfig("\nls::config $dmf_.AbrMediaInfo ", sb);
        }
        else if ("fb_quic".equals(dataProtocol))
        {
        	sb.append("\n" + "\n### QUIC Information\n");
        	quicInfo.dumpTclConfig("\nls::config $dmf_.QuicInfo ", sb);
        }
        else if ("dns".equals(dataProtocol))
        {
        	sb.append("\n" + "\n### DNS Information\n");
        	dnsInfo.dumpTclConfig("$dmf_.DnsInfo", sb);
        }
        else if ("ulp".equals(dataProtocol))
        {
        	ulpInfo.dumpTclConfig("\nls::config $dmf_.UlpInfo ", sb);
            // ULP profiles write TLS settings here only when the underlying layer is "tls".
            if (hasTls())
            	tlsInfo.dumpTclConfig("\nls::config $dmf_.TlsInfo ", sb);

            lppInfo.dumpTclConfig("\nls::config $dmf_.LppInfo ", sb);
            lppeInfo.dumpTclConfig("\nls::config $dmf_.LppeInfo ", sb);
        }
        else if ("tracert".equals(dataProtocol))
        {
        	tracerouteInfo.dumpTclConfig("\nls::config $dmf_.TracerouteInfo ", sb);
        }
        else if (isFbBasicData())
        {
        	sb.append("\nls::config $dmf_ -HostDataExpansionRatio " + getHostDataExpansion());
        	sb.append(" -InnerHeaderChecksumValidation " + innerHeaderChecksumValidation);
        }
        else
        	sb.append("\nls::config $dmf_ -HostDataExpansionRatio " + (int)getHostDataExpansion());

        return sb.toString();
    }


    // Returns a Tcl list of name/value pairs followed by a "children" pair holding the child
    // objects. Lite profiles get a reduced set. Other profiles add fields according to protocol
    // and features, then commands, HTTP DNS entries, paste buffers, the protocol's info object,
    // subflows and TLS.
    @Override
    public TclObject getAllAttributes() throws TclException {
        TclUtil u = new TclUtil();

        // "lite" profiles expose only a reduced attribute set
        if ("lite".equals(dataProtocol)) {
            u.add("DataProtocol", dataProtocol);
            u.add("Description", this.repoInfo.getDescription());
            // IpHeaderSize and the control packet counts are listed only when above 0, in both the
            // lite and the full set.
            if (ipHeaderSize > 0) {
                u.add("IpHeaderSize", ipHeaderSize);
            }
            u.add("Keywords", this.repoInfo.getKeywordsAsString());
            u.add("LastSavedDate", this.repoInfo.getSaveLevelAsDate().toString());
            u.add("Library", this.repoInfo.getUid());
            u.add("Name", this.repoInfo.getName());
            if (numRxCtlPkts > 0) {
                u.add("NumRxCtlPkts", numRxCtlPkts);
            }
            if (numTxCtlPkts > 0) {
                u.add("NumTxCtlPkts", numTxCtlPkts);
            }
            u.add("PersistentConnection", persistentConnection);
            u.add("Retries", retries);
            u.add("SeparateTgtRate", separateTgtRate);
            u.add("StartPaused", startPaused);
            u.add("StopOnError", stopOnError);
            if (separateTgtRate) {
                u.add("TgtTransactionRate", tgtTransRate);
            }
            u.add("TotalTransactions", totalTransactions);
            u.add("TransactionRate", transRate);

            TclUtil u2 = new TclUtil();
            for (int i = 0; i < liteConnections.size(); i++) {
                u2.add("Connection5Tuple" + i, liteConnections.get(i));
            }
            for (int i = 0; i < liteMessages.size(); i++) {
                u2.add("Message" + i, liteMessages.get(i));
            }
            // A new accessor is made for each of the ten buffers on every call. Each one reads the
            // profile's arrays at the time it is used.
            for (int i = 0; i < 10; i++) {
                u2.add("PasteBuffer" + i, new PasteBufferTclAccess(i));
            }
            u.add(TclUtil.CreatePair("children", u2.getList()));
            return u.getList();
        }

        u.add("AkaVersion", this.akaVersion);
        u.add("Algorithm", this.algorithm);
        u.add("BillingIncludeSyn", this.incSyn);
        u.add("BillingIncludeSubflow", this.incSub);
        u.add("BillingRecordPerTransaction", this.genPerTrans);
        if ("udp".equals(dataProtocol) || "fb_udp".equals(dataProtocol)) {
            u.add("BurstCount", burstCount);
        }
        u.add("ClientPort", this.clientPort);
        u.add("CNonce", this.cnonce);
        u.add("ConnectOnly", this.connectOnly);
        u.add("ClnIgnoreAckIn3WayHsEn", this.clientIgnoresACK3WayHandshake);
        u.add("DataProtocol", this.dataProtocol);
        u.add("DataResponseTime", this.ackTime);
        u.add("Description", this.repoInfo.getDescription());
        u.add("DisableFinAckWait", this.disableFinAckWait);
        u.add("DisconnectSide", this.disconnectSide);
        u.add("DisconnectType", this.disconnectType);
        u.add("DigestUri", this.digestUri);
        u.add("DnsAsyncMode", this.dnsAsyncMode);
        u.add("DnsDomainName", this.dnsHost);
        u.add("DnsInPco", this.dnsInPco);
        u.add("DnsIpv6AddrSynthesis", this.dnsIpv6AddrSynthesis);
        u.add("DnsServerIpv4Address", this.dnsIpv4);
        u.add("DnsServerIpv6Address", this.dnsIpv6);
        u.add("DnsUpdateEachTransaction", this.dnsEachTransaction);
        // The clock-skew and sample-packet attributes depend on both the UDP_EST_STATS feature and
        // a udp data protocol.
        if (DataUtil.IsFeatureEnable("vw_owd_est_kpis") && "udp".equals(dataProtocol)) {
            u.add("EstClockSkew", this.estClockSkew);
        }
        u.add("FixedRandOrNonce", this.fixedRand);
        u.add("FixedRetryTime", this.fixedRetryTime);
        u.add("Force3Way", this.force3way);
        if ("http".equals(dataProtocol)) {
            u.add("HttpRedirectEnabled", this.httpRedirectEn);
            if (this.httpRedirectEn) {
                u.add("HttpRewordUrlEnabled", this.httpRewordUrl);
            }
        }
        u.add("HostDataExpansionRatio", this.hostDataExpansion);
        u.add("IncludeImsAka", this.incAka);
        u.add("IncludeHttpDigest", this.incHttp);
        u.add("InitiatingSide", this.initiatingSide);
        if (this.isFbBasicData()) {
            u.add("InnerHeaderChecksumValidation", this.innerHeaderChecksumValidation);
        }
        if (this.isBasicData()) {
            u.add("IntervalDistribution", this.transDistribution);
        }
        u.add("IntervalDeviation", this.intervalDeviation);
        if (this.testDataFile != null) {
            u.add("InitializationTdfLibrary", this.testDataFile.getId());
            u.add("InitializationTdfName", this.testDataFile.getName());
        } else {
            u.add("InitializationTdfLibrary", "-1");
            u.add("InitializationTdfName", "");
        }
        if (ipHeaderSize > 0) {
            u.add("IpHeaderSize", ipHeaderSize);
        }
        u.add("IsClientPortRange", this.clientPortRange);
        u.add("Keywords", this.repoInfo.getKeywordsAsString());
        u.add("LastSavedDate", this.repoInfo.getSaveLevelAsDate().toString());
        u.add("Library", this.repoInfo.getUid());
        if (this.clientPortRange) {
            u.add("MaxClientPort", this.maxClientPort);
            u.add("MinClientPort", this.minClientPort);
        }
        u.add("MaxPacketsToForceAck", ackEveryNumPackets);
        u.add("MaxSegmentSize", this.mss);
        u.add("MultipathTcp", this.mptcp);
        u.add("Name", this.repoInfo.getName());
        u.add("NonceCount", this.nonceCount);
        if (numRxCtlPkts > 0) {
            u.add("NumRxCtlPkts", numRxCtlPkts);
        }
        if (numTxCtlPkts > 0) {
            u.add("NumTxCtlPkts", numTxCtlPkts);
        }
        u.add("OpVar", this.opVar);
        u.add("PacketSize", this.sizeInt);
        u.add("ProtocolId", this.protoId);
        // PersistentConnection is not reported for webauth, oauth and oidc.
        if (!"webauth".equals(dataProtocol) && !"oauth".equals(dataProtocol) && !"oidc".equals(dataProtocol)) {
            u.add("PersistentConnection", this.persistentConnection);
        }
        u.add("Retries", this.retries);
        if (DataUtil.IsFeatureEnable("vw_owd_est_kpis") && "udp".equals(dataProtocol)) {
            u.add("SamplePktEn", this.sampPktEn);
            u.add("SamplePktRate", this.sampPktRate);
        }
        u.add("SctpPayloadProtocolId", this.ppid);
        u.add("SecretKey", this.secretKey);
        u.add("SegmentSize", this.fragSize);
        u.add("SeparateTgtRate", this.separateTgtRate);
        u.add("ServerPort", this.serverPort);
        u.add("SizeDistribution", this.sizeDistribution);
        u.add("SizeDeviation", this.sizeDeviation);
        u.add("SlowStart", this.slowStart);
        // The start and stop flags are not reported for webauth, oauth, oidc and the RTP video and
        // voice protocols.
        if (!"webauth".equals(dataProtocol) && !"rtpvideo".equals(dataProtocol) &&
                !"rtpvoice".equals(dataProtocol) && !"oauth".equals(dataProtocol) && !"oidc".equals(dataProtocol)) {
            u.add("StartOnEvent", this.startOnEvent);
            u.add("StartPaused", this.startPaused);
            u.add("StopOnError", this.stopOnError);
        }
        u.add("TargetHost", this.targetHost);
        u.add("MinTcpHeaderSize", minTcpHeaderSize);
        u.add("TcpPush", this.push);
        u.add("TimeToLive", this.timeToLive);
        if (this.separateTgtRate) {
            u.add("TgtTransactionRate", this.tgtTransRate);    
        }
        u.add("TotalTransactions", this.totalTransactions);
        u.add("TransactionRate", this.transRate);
        u.add("TransactionEndsAfter", this.loopEndsAfter);
        u.add("TransactionStartsBefore", this.loopStartsBefore);
        u.add("TypeOfService", this.typeOfService);
        u.add("UnderlyingProtocol", this.underlyingProtocol);
        u.add("UseAkaForIpSec", this.useAkaForIpSec);
        u.add("VTagMask", this.vtagMask);
        u.add("VTagValue", this.vtagValue);
        u.add("WaitForSubflows", this.waitForSubflows);
        u.add("WindowScaling", this.windowScaling);
        u.add("WindowSize", this.windowSize);

        TclUtil u2 = new TclUtil();
        for (int i = 0; i < commands.size(); i++) {
            u2.add("Command" + i, commands.get(i));
        }
        // HTTP DNS entries appear as children only for http profiles with redirect on, matching
        // getAttribute and getChildHandle.
        if ("http".equals(dataProtocol) && httpRedirectEn) {
            for (int i = 0; i < 10; i++) {
                u2.add("HttpDnsEntry" + i, new HttpDnsTclAccess(i));
            }
        }
        for (int i = 0; i < pasteBuffers.length; i++) {
            u2.add("PasteBuffer" + i, new PasteBufferTclAccess(i));
        }

        if ("rtpfile".equals(dataProtocol)) {
            u2.add("RtpFileInfo", rtpMediaInfo);
        } else if ("rtpvideo".equals(dataProtocol)) {
            u2.add("RtpVideoInfo", rtpVideoInfo);
        } else if ("rtpvoice".equals(dataProtocol)) {
            u2.add("RtpVoiceInfo", rtpVoiceInfo);
        } else if ("abr".equals(dataProtocol)) {
            u2.add("AbrMediaInfo", abrMediaInfo);
        } else if ("dns".equals(dataProtocol)) {
            u2.add("DnsInfo", dnsInfo);
        } else if ("fb_quic".equals(dataProtocol)) {
            u2.add("QuicInfo", quicInfo);
        } else if ("ulp".equals(dataProtocol)) {
            u2.add("UlpInfo", ulpInfo);
            u2.add("LppInfo", lppInfo);
            u2.add("LppeInfo", lppeInfo);
        } else if ("tracert".equals(dataProtocol)) {
            u2.add("TracerouteInfo", tracerouteInfo);
        }
        // setTclInfo changes the stored pair itself, so each listed subflow reports its Tcl name
        // as Subflow with its id under Library.
        for (int i = 0; i < subProfiles.size(); i++) {
            IdNamePair ent = subProfiles.get(i);
            ent.setTclInfo("Subflow", "Library");
            u2.add("Subflow" + i, ent);
        }
        
        // TLS info is listed as a child only when HasTls is true.
        if (hasTls()) {
            u2.add("TlsInfo", tlsInfo);
        }
        u.add(TclUtil.CreatePair("children", u2.getList()));
        return u.getList();
    }






    // Names are matched in lower case. "children" alone returns every child, and "children-<type>"
    // returns children of one type. The index in the reference picks one child, and a negative
    // index picks all. Any other name is looked up as a single attribute. A name matching nothing,
    // including a child type that is not available, ends in UnknownAttribute.
    @Override
    public TclObject getAttribute(TclJavaObjectRef a_objectRef) throws TclException
    {
        String obj = a_objectRef.name.toLowerCase();
        //
        // Get Children gets some or all
        //
        if (obj.equals("children") || obj.startsWith("children-"))
        {
            final int index = a_objectRef.index;  // < 0 means all, >= 0 means get at index
            final String c = TclUtil.ParseChild(obj);
            // An empty child type means all children. Lite profiles list connections, messages and
            // paste buffers. Others list commands, HTTP DNS entries when redirect is on, paste
            // buffers and subflows.
            if (c.length() == 0)
            {
                TclUtil tclUtil = new TclUtil();
                if(!"lite".equals(dataProtocol))
                {
                    for (int n = 0; n < commands.size(); n++)
                    {
                        tclUtil.add("Command" + n, commands.get(n));
                    }

                    if ("http".equals(dataProtocol) && httpRedirectEn)
                    for (int n = 0; n < 10; n++)
                        {
                        tclUtil.add("HttpDnsEntry" + n, new HttpDnsTclAccess(n));
                    }
                }

                if("lite".equals(dataProtocol))
                {
                    for (int n = 0; n < liteConnections.size(); n++)
                    {
                        tclUtil.add("Connection5Tuple" + n, liteConnections.get(n));
                    }
                    for (int n = 0; n < liteMessages.size(); n++)
                    {
                        tclUtil.add("Message" + n, liteMessages.get(n));
                    }
                }

                for (int n = 0; n < 10; n++)
                {
                    tclUtil.add("PasteBuffer" + n, new PasteBufferTclAccess(n));
                }

                if(!"lite".equals(dataProtocol))
                {
                    for (int n = 0; n < subProfiles.size(); n++)
                    {
                        IdNamePair subFlow = subProfiles.get(n);
                        subFlow.setTclInfo("Subflow", "Library");
                        tclUtil.add("Subflow" + n, subFlow);
                    }
                }
                return tclUtil.getList();
            }
            //
            // Pastebuffer
            //
            else if (c.equals("pastebuffer"))
            {
                if (index < 0)
                {
                    TclUtil tclUtil = new TclUtil();
                    for (int n = 0; n < pasteBuffers.length; n++)
                    {
                        tclUtil.add("PasteBuffer" + n, new PasteBufferTclAccess(n));
                    }
                    return tclUtil.getList();
                }
                else if (index < 10)
                {
                    return TclUtil.CreatePair("PasteBuffer" + index, new PasteBufferTclAccess(index));
                }
                else
                {
                    throw TclUtil.GenericException("No PasteBuffer at index " + index);
                }
            }
            //
            // HttpDNSentry
            //
            else if (c.equals("httpdnsentry") && "http".equals(dataProtocol) && httpRedirectEn)
            {
                if (index < 0)
                {
                    TclUtil tclUtil = new TclUtil();
                    for (int n = 0; n < 10; n++)
                    {
                        tclUtil.add("HttpDnsEntry" + n, new HttpDnsTclAccess(n));
                    }
                    return tclUtil.getList();
                }
                else if (index < 10)
                {
                    return TclUtil.CreatePair("HttpDnsEntry" + index, new HttpDnsTclAccess(index));
                }
                else
                {
                    throw TclUtil.GenericException("No HttpDnsEntry at index " + index);
                }
            }
            //
            // Subflow
            //
            else if (c.equals("subflow"))
            {
                if (index < 0)
                {
                    TclUtil tclUtil = new TclUtil();
                    for (int n = 0; n < subProfiles.size(); n++)
                    {
                        IdNamePair subFlow = subProfiles.get(n);
                        subFlow.setTclInfo("Subflow", "Library");
                        tclUtil.add("Subflow" + n, subFlow);
                    }
                    return tclUtil.getList();
                }
                else if (index < subProfiles.size())
                {
                    IdNamePair subFlow = subProfiles.get(index);
                    subFlow.setTclInfo("Subflow", "Library");
                    return TclUtil.CreatePair("Subflow" + index, subFlow);
                }
                else
                {
                    throw TclUtil.GenericException("No Subflow at index " + index);
                }
            }

            //
            // Lite objects
            //
            else if(c.equals("connection5tuple"))
            {
                // TclUtil.GetChildren applies the same index rule, negative for all, to the lite
                // lists and the command list.
                return TclUtil.GetChildren("Connection5Tuple", index, liteConnections);
            }
            else if(c.equals("message"))
            {
                return TclUtil.GetChildren("Message", index, liteMessages);
            }

            //
            // Command
            //
            else if (c.equals("command"))
            {
                return TclUtil.GetChildren("Command", index, commands);
            }

            //
            // TlsInfo
            //
            else if (c.equals("tlsinfo"))
            {
                // Here the TLS child is returned whatever the protocol. getChildHandle hands it
                // out only when HasTls is true.
                return TclUtil.CreatePair("TlsInfo", this.tlsInfo);
            }

            //
            // RtpFileInfo
            //
            else if (c.equals("rtpfileinfo"))
            {
                return TclUtil.CreatePair("RtpFileInfo", this.rtpMediaInfo);
            }

            //
            // RtpVideoInfo
            //
            else if (c.equals("rtpvideoinfo"))
            {
                return TclUtil.CreatePair("RtpVideoInfo", this.rtpVideoInfo);
            }

            //
            // RtpVoiceInfo
            //
            else if (c.equals(("rtpvoiceinfo")))
            {
                return TclUtil.CreatePair("RtpVoiceInfo", this.rtpVoiceInfo);
            }

            //
            // AbrMediaInfo
            //
            else if (c.equals("abrmediainfo"))
            {
                return TclUtil.CreatePair("AbrMediaInfo", this.abrMediaInfo);
            }
            //
            // QuicInfo
            //
            else if (c.equals("quicinfo"))
            {
                return TclUtil.CreatePair("QuicInfo", this.quicInfo);
            }
            //
            // DnsInfo
            //
            else if (c.equals("dnsinfo"))
            {
                return TclUtil.CreatePair("DnsInfo", this.dnsInfo);
            }

            //
            // UlpInfo
            //
            else if(c.equals("ulpinfo"))
            {
                return TclUtil.CreatePair("UlpInfo", this.ulpInfo);
            }

            //
            // LppInfo
            //
            else if(c.equals("lppinfo"))
            {
                return TclUtil.CreatePair("LppInfo", this.lppInfo);
            }

            //
            // LppeInfo
            //
            else if(c.equals("lppeinfo"))
            {
                return TclUtil.CreatePair("LppeInfo", this.lppeInfo);
            }

            //
            // TracerouteInfo
            //
            else if(c.equals("tracerouteinfo"))
            {
                return TclUtil.CreatePair("TracerouteInfo", this.tracerouteInfo);
            }
        }

        if (obj.equals("name"))
        {
            return TclUtil.CreatePair("Name", repoInfo.getName());
        }
        else if (obj.equals("library"))
        {
            return TclUtil.CreatePair("Library", repoInfo.getUid());
        }
        else if (obj.equals("description"))
        {
            return TclUtil.CreatePair("Description", repoInfo.getDescription());
        }
        else if (obj.equals("keywords"))
        {
            return TclUtil.CreatePair("Keywords", repoInfo.getKeywordsAsString());
        }
        else if (obj.equals("lastsaveddate"))
        {
            return TclUtil.CreatePair("LastSavedDate", repoInfo.getSaveLevelAsDate().toString());
        }
        else if (obj.equals("clientport"))
        {
            return TclUtil.CreatePair("ClientPort", clientPort);
        }
        else if (obj.equals("clnignoreackin3wayhsen"))
        {
            return TclUtil.CreatePair("ClnIgnoreAckIn3WayHsEn", clientIgnoresACK3WayHandshake);
        }
        else if (obj.equals("isclientportrange"))
        {
            return TclUtil.CreatePair("IsClientPortRange", clientPortRange);
        }
        else if (obj.equals("minclientport"))
        {
            return TclUtil.CreatePair("MinClientPort", minClientPort);
        }
        else if (obj.equals("maxclientport"))
        {
            return TclUtil.CreatePair("MaxClientPort", maxClientPort);
        }
        else if (obj.equals("serverport"))
        {
            return TclUtil.CreatePair("ServerPort", serverPort);
        }
        else if (obj.equals("innerheaderchecksumvalidation"))
        {
            return TclUtil.CreatePair("InnerHeaderChecksumValidation", innerHeaderChecksumValidation);
        }
        else if (obj.equals("initiatingside"))
        {
            return TclUtil.CreatePair("InitiatingSide", initiatingSide);
        }
        else if (obj.equals("disconnectside"))
        {
            return TclUtil.CreatePair("DisconnectSide", disconnectSide);
        }
        else if (obj.equals("dataprotocol"))
        {
            return TclUtil.CreatePair("DataProtocol", dataProtocol);
        }
        else if (obj.equals("underlyingprotocol"))
        {
            return TclUtil.CreatePair("UnderlyingProtocol", underlyingProtocol);
        }
        else if (obj.equals("protocolid"))
        {
            return TclUtil.CreatePair("ProtocolId", protoId);
        }
        else if (obj.equals("persistentconnection"))
        {
            return TclUtil.CreatePair("PersistentConnection", persistentConnection);
        }
        else if (obj.equals("transactionrate"))
        {
            return TclUtil.CreatePair("TransactionRate", transRate);
        }
        else if (obj.equals("totaltransactions"))
        {
            return TclUtil.CreatePair("TotalTransactions", totalTransactions);
        }
        else if (obj.equals("retries"))
        {
            return TclUtil.CreatePair("Retries", retries);
        }
        else if (obj.equals("dataresponsetime"))
        {
            return TclUtil.CreatePair("DataResponseTime", ackTime);
        }
        else if (obj.equals("maxpacketstoforceack"))
        {
            return TclUtil.CreatePair("MaxPacketsToForceAck", ackEveryNumPackets);
        }
        else if (obj.equals("packetsize"))
        {
            return TclUtil.CreatePair("PacketSize", sizeInt);
        }
        else if (obj.equals("segmentsize"))
        {

            return TclUtil.CreatePair("SegmentSize", fragSize);
        }
        else if (obj.equals("sizedistribution"))
        {
            return TclUtil.CreatePair("SizeDistribution", sizeDistribution);
        }
        else if (obj.equals("sizedeviation"))
        {
            return TclUtil.CreatePair("SizeDeviation", sizeDeviation);
        }
        else if (obj.equals("intervaldistribution"))
        {
            return TclUtil.CreatePair("IntervalDistribution", transDistribution);
        }
        else if (obj.equals("intervaldeviation"))
        {
            return TclUtil.CreatePair("IntervalDeviation", intervalDeviation);
        }
        else if (obj.equals("typeofservice"))
        {
            return TclUtil.CreatePair("TypeOfService", typeOfService);
        }
        else if (obj.equals("timetolive"))
        {
            return TclUtil.CreatePair("TimeToLive", timeToLive);
        }
        else if (obj.equals("hostdataexpansionratio"))
        {
            return TclUtil.CreatePair("HostDataExpansionRatio", hostDataExpansion);
        }
        else if (obj.equals("force3way"))
        {
            return TclUtil.CreatePair("Force3Way", force3way);
        }
        else if (obj.equals("multipathtcp"))
        {
            return TclUtil.CreatePair("MultipathTcp", mptcp);
        }
        else if (obj.equals("fixedretrytime"))
        {
            return TclUtil.CreatePair("FixedRetryTime", fixedRetryTime);
        }
        else if (obj.equals("maxsegmentsize"))
        {
            return TclUtil.CreatePair("MaxSegmentSize", mss);
        }
        else if (obj.equals("windowsize"))
        {
            return TclUtil.CreatePair("WindowSize", windowSize);
        }
        else if (obj.equals("windowscaling"))
        {
            return TclUtil.CreatePair("WindowScaling", windowScaling);
        }
        else if (obj.equals("disablefinackwait"))
        {
            return TclUtil.CreatePair("DisableFinAckWait", disableFinAckWait);
        }
        else if (obj.equals("disconnecttype"))
        {
            return TclUtil.CreatePair("DisconnectType", disconnectType);
        }
        else if (obj.equals("slowstart"))
        {
            return TclUtil.CreatePair("SlowStart", slowStart);
        }
        else if (obj.equals("startonevent"))
        {
            return TclUtil.CreatePair("StartOnEvent", startOnEvent);
        }
        else if (obj.equals("startpaused"))
        {
            return TclUtil.CreatePair("StartPaused", startPaused);
        }
        else if (obj.equals("ipheadersize"))
        {
            return TclUtil.CreatePair("IpHeaderSize", ipHeaderSize);
        }
        else if (obj.equals("numtxctlpkts"))
        {
            return TclUtil.CreatePair("NumTxCtlPkts", numTxCtlPkts);
        }
        else if (obj.equals("numrxctlpkts"))
        {
            return TclUtil.CreatePair("NumRxCtlPkts", numRxCtlPkts);
        }
        else if (obj.equals("connectonly"))
        {
            return TclUtil.CreatePair("ConnectOnly", connectOnly);
        }
        else if (obj.equals("vtagmask"))
        {
            return TclUtil.CreatePair("VTagMask", vtagMask);
        }
        else if (obj.equals("vtagvalue"))
        {
            return TclUtil.CreatePair("VTagValue", vtagValue);
        }
        else if (obj.equals("billingincludesyn"))
        {
            return TclUtil.CreatePair("BillingIncludeSyn", incSyn);
        }
        else if (obj.equals("billingincludesubflow"))
        {
            return TclUtil.CreatePair("BillingIncludeSubflow", incSub);
        }
        else if (obj.equals("billingrecordpertransaction"))
        {
            return TclUtil.CreatePair("BillingRecordPerTransaction", genPerTrans);
        }
        else if (obj.equals("includeimsaka"))
        {
            return TclUtil.CreatePair("IncludeImsAka", incAka);
        } else if (obj.equals("includehttpdigest"))
        {
            return TclUtil.CreatePair("IncludeHttpDigest", incHttp);
        }
        else if (obj.equals("akaversion"))
        {
            return TclUtil.CreatePair("AkaVersion", akaVersion);
        }
        else if (obj.equals("algorithm"))
        {
            return TclUtil.CreatePair("Algorithm", algorithm);
        }
        else if (obj.equals("secretkey"))
        {
            return TclUtil.CreatePair("SecretKey", secretKey);
        }
        else if (obj.equals("opvar"))
        {
            return TclUtil.CreatePair("OpVar", opVar);
        }
        else if (obj.equals("useakaforipsec"))
        {
            return TclUtil.CreatePair("UseAkaForIpSec", useAkaForIpSec);
        }
        else if (obj.equals("digesturi"))
        {
            return TclUtil.CreatePair("DigestUri", digestUri);
        }
        else if (obj.equals("dnsasyncmode"))
        {
            return TclUtil.CreatePair("DnsAsyncMode", dnsAsyncMode);
        }
        else if (obj.equals("dnsdomainname"))
        {
            return TclUtil.CreatePair("DnsDomainName", dnsHost);
        }
        else if (obj.equals("dnsinpco"))
        {
            return TclUtil.CreatePair("DnsInPco", dnsInPco);
        }
        else if (obj.equals("dnsupdateeachtransaction"))
        {
            return TclUtil.CreatePair("DnsUpdateEachTransaction", dnsEachTransaction);
        }
        else if (obj.equals("dnsipv6addrsynthesis"))
        {
            return TclUtil.CreatePair("DnsIpv6AddrSynthesis", dnsIpv6AddrSynthesis);
        }
        else if (obj.equals("dnsserveripv6address"))
        {
            return TclUtil.CreatePair("DnsServerIpv6Address", dnsIpv6);
        }
        else if (obj.equals("dnsserveripv4address"))
        {
            return TclUtil.CreatePair("DnsServerIpv4Address", dnsIpv4);
        }
        else if (obj.equals("cnonce"))
        {
            return TclUtil.CreatePair("CNonce", cnonce);
        }
        else if (obj.equals("noncecount"))
        {
            return TclUtil.CreatePair("NonceCount", nonceCount);
        }
        else if (obj.equals("fixedrandornonce"))
        {
            return TclUtil.CreatePair("FixedRandOrNonce", fixedRand);
        }
        else if (obj.equals("initializationtdflibrary"))
        {
            // A missing file reports library "-1" as a string and an empty name, the same values
            // getAllAttributes uses.
            if (testDataFile != null)
            {
                return TclUtil.CreatePair("InitializationTdfLibrary", testDataFile.getId());
            }
            return TclUtil.CreatePair("InitializationTdfLibrary", "-1");
        }
        else if (obj.equals("initializationtdfname"))
        {
            if (testDataFile != null)
            {
                return TclUtil.CreatePair("InitializationTdfName", testDataFile.getName());
            }
            return TclUtil.CreatePair("InitializationTdfName", "");
        }
        else if (obj.equals("stoponerror"))
        {
            return TclUtil.CreatePair("StopOnError", stopOnError);
        }
        else if (obj.equals("transactionstartsbefore"))
        {
            return TclUtil.CreatePair("TransactionStartsBefore", loopStartsBefore);
        }
        else if (obj.equals("transactionendsafter"))
        {
            return TclUtil.CreatePair("TransactionEndsAfter", loopEndsAfter);
        }
        else if (obj.equals("sctppayloadprotocolid"))
        {
            return TclUtil.CreatePair("SctpPayloadProtocolId", ppid);
        }
        else if (obj.equals("tcppush"))
        {
            return TclUtil.CreatePair("TcpPush", push);
        }
        else if (obj.equals("waitforsubflows"))
        {
            return TclUtil.CreatePair("WaitForSubflows", waitForSubflows);
        }
        else if (obj.equals("targethost"))
        {
            return TclUtil.CreatePair("TargetHost", targetHost);
        }
        else if (obj.equals("httpredirectenabled"))
        {
            return TclUtil.CreatePair("HttpRedirectEnabled", httpRedirectEn);
        }
        else if (obj.equals("httprewordurlenabled"))
        {
            return TclUtil.CreatePair("HttpRewordUrlEnabled", httpRewordUrl);
        }
        else if (obj.equals("mintcpheadersize"))
        {
            return TclUtil.CreatePair("MinTcpHeaderSize", minTcpHeaderSize);
        }
        else if (obj.equals("burstcount"))
        {
            return TclUtil.CreatePair("BurstCount", burstCount);
        }
        else if (DataUtil.IsFeatureEnable("vw_owd_est_kpis") && obj.equals("samplepkten"))
        {
            return TclUtil.CreatePair("SamplePktEn", sampPktEn);
        }
        else if (DataUtil.IsFeatureEnable("vw_owd_est_kpis") && obj.equals("samplepktrate"))
        {
            return TclUtil.CreatePair("SamplePktRate", sampPktRate);
        }
        else if (DataUtil.IsFeatureEnable("vw_owd_est_kpis") && obj.equals("estclockskew"))
        {
            return TclUtil.CreatePair("EstClockSkew", estClockSkew);
        }
        else if (obj.equals("separatetgtrate"))
        {
            return TclUtil.CreatePair("SeparateTgtRate", separateTgtRate);
        }

        else if (obj.equals("tgttransactionrate"))
        {
            return TclUtil.CreatePair("TgtTransactionRate", tgtTransRate);
        }

        throw TclUtil.UnknownAttribute("Dmf", obj);
    }
	
	// Only the first reference is used. An index of 0 or below selects the first entry, so a
	// negative index means index 0 here.
	@Override
	public TclAccess getChildHandle(List<TclJavaObjectRef> refs)
			throws TclException 
	{			
		TclUtil.DisplayTrace(refs);
	
		TclJavaObjectRef ref = refs.get(0);
		
		String type = ref.name.toLowerCase();
		int ndx = ref.index > 0 ? ref.index : 0;
					
		if (type.equals("command"))
		{
			// An index past the end of the list raises a Tcl error naming the index, for each list
			// child below.
			if (ndx < commands.size())
			{		
				return commands.get(ndx);	
			}
			else
			{
				throw TclUtil.GenericException("No Command at index " + ndx);
			}						
		}
		else if(type.equals("connection5tuple")) {
			if (ndx < liteConnections.size()) {
				return liteConnections.get(ndx);
			}
			else {
				throw TclUtil.GenericException("No Connection5Tuple at index " + ndx);
			}			
		}
		else if(type.equals("message")) {
			if (ndx < liteMessages.size()) {
				
				return liteMessages.get(ndx);
				
			}
			else {
				throw TclUtil.GenericException("No Message at index " + ndx);
			}			
		}
		else if (type.equals("subflow"))
		{
			if (ndx < subProfiles.size())
			{		
				final IdNamePair subFlow = subProfiles.get(ndx);				
				subFlow.setTclInfo("Subflow", "Library");
				return subFlow;						
			}
			else
			{
				throw TclUtil.GenericException("No Subflow at index " + ndx);
			}						
		}
		else if (type.equals("pastebuffer")) 
		{
			// Index 0..9 makes a new accessor bound to that slot.
			if (ndx >= 0 && ndx < 10)
			{	
				return new PasteBufferTclAccess(ndx);					
			}
			else
			{
				throw TclUtil.GenericException("No PasteBuffer at index " + ndx);
			}						
		}
		
		
		// When TLS is on, the tlsinfo name returns tlsInfo; other names go on to the
		// protocol-specific children below.
		if(hasTls() && type.equals("tlsinfo"))
			return tlsInfo;
		else if ("rtpfile".equals(dataProtocol) && type.equals("rtpfileinfo"))
		{
			return rtpMediaInfo;
		}		
		else if ("rtpvideo".equals(dataProtocol) && type.equals("rtpvideoinfo"))
		{
			return rtpVideoInfo;
		}		
		else if ("rtpvoice".equals(dataProtocol) && type.equals("rtpvoiceinfo"))
		{
			return rtpVoiceInfo;
		}		
		else if ("abr".equals(dataProtocol) && type.equals("abrmediainfo")) {
			return abrMediaInfo;
		}
		else if ("dns".equals(dataProtocol) && type.equals("dnsinfo")) {
			return dnsInfo;
		}
		else if ("fb_quic".equals(dataProtocol) && type.equals("quicinfo")) {
			return quicInfo;
		}
		else if ("ulp".equals(dataProtocol) && type.equals("ulpinfo")) {
			return ulpInfo;
		}
		else if ("ulp".equals(dataProtocol) && type.equals("lppinfo")) {
			return lppInfo;
		} 
		else if ("ulp".equals(dataProtocol) && type.equals("lppeinfo")) {
			return lppeInfo;
		}
		else if ("tracert".equals(dataProtocol) && type.equals("tracerouteinfo")) {
			return tracerouteInfo;
		}
		else if ("http".equals(dataProtocol) && type.equals("httpdnsentry") && httpRedirectEn) {
			// HTTP DNS entries are reachable only for http profiles with redirect on, index 0..9.
			if (ndx >= 0 && ndx < 10)
			{	
				return new HttpDnsTclAccess(ndx);					
			}
			else
			{
				throw TclUtil.GenericException("No HttpDnsEntry at index " + ndx);
			}	
		}		
		
		
		
		throw TclUtil.UnknownChild("Dmf", type);
	}

	// Each branch parses and validates the value before assigning it, so a rejected value leaves
	// the field as it was. Names are matched in lower case, and an unknown name raises
	// UnknownWritableAttribute.
	@Override
	public void setAttribute(TclJavaObjectRef ref, TclObject tclValue_)
			throws TclException 
	{			
		final String attrName = ref.name.toLowerCase();
		
		if (attrName.equals("children") || attrName.equals("children-"))
		{
			throw TclUtil.NoChildrenMsg("Dmf");
		}
		else if (attrName.equals("name"))
		{
			final String name = tclValue_.toString();
			// An empty name skips validation and is stored as given.
			if (name.length() > 0)
			{
				String err = RepositoryItemInfo.IsValidName(name);
				if (err != null) throw TclUtil.GenericException(err);
			}
			repoInfo.setName(name);
		}
		else if (attrName.equals("library"))
		{
			// Integer.parseInt raises NumberFormatException, not TclException, for text that is
			// not a number.
			repoInfo.setUid(Integer.parseInt(tclValue_.toString()));
		}
		else if (attrName.equals("description"))
		{
			final String desc = tclValue_.toString();
			String err = RepositoryItemInfo.IsValidDescription(desc);
			if (err != null) throw TclUtil.GenericException(err);
			repoInfo.setDescription(desc);
		}
		else if (attrName.equals("keywords"))
		{
			// Keywords are split on single spaces and blank pieces are dropped. Example: "alpha
			// beta" gives [alpha, beta].
			final String[] tokens = tclValue_.toString().split(" ");
			Vector<String> keywords = new Vector<String>();
			for(String tok : tokens)
			{
				if (tok.trim().length() > 0)
				{
					keywords.add(tok.trim());
				}
			}
			
			String err = RepositoryItemInfo.IsValidKeywords(keywords);
			if (err != null) throw TclUtil.GenericException(err);
			repoInfo.setKeywords(keywords);
		}
		
		else if (attrName.equals("clientport"))
		{
			clientPort = TclUtil.ParseInt(tclValue_);
		}
		else if (attrName.equals("clnignoreackin3wayhsen")) {
			clientIgnoresACK3WayHandshake = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("isclientportrange"))
		{
			clientPortRange = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("minclientport"))
		{
			minClientPort = TclUtil.ParseInt(tclValue_);
		}
		else if (attrName.equals("maxclientport"))
		{
			maxClientPort = TclUtil.ParseInt(tclValue_);
		}
		else if (attrName.equals("serverport"))
		{
			serverPort = TclUtil.ParseInt(tclValue_);
		}
		else if (attrName.equals("initiatingside"))
		{
			initiatingSide = TclUtil.CheckRange("InitiatingSide", tclValue_.toString(), SIDES);
		}
		else if (attrName.equals("innerheaderchecksumvalidation"))
		{
			innerHeaderChecksumValidation = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("disconnectside"))
		{
			disconnectSide = TclUtil.CheckRange("DisconnectSide", tclValue_.toString(), SIDES);
		}
		else if (attrName.equals("dataprotocol"))
		{
			dataProtocol = TclUtil.CheckRange("DataProtocol", tclValue_.toString(), ALL_DMF_PROTOCOLS);
		}
		else if (attrName.equals("underlyingprotocol"))
		{
			// An empty value or any case of "none" is stored as "none". Other values must appear
			// in ALL_TRANSPORT_PROTOCOLS.
			if (tclValue_.toString().length() == 0 || "none".equalsIgnoreCase(tclValue_.toString()))
			{
				underlyingProtocol = "none";
			}
			else
			{
				underlyingProtocol = TclUtil.CheckRange("UnderlyingProtocol", tclValue_.toString(), ALL_TRANSPORT_PROTOCOLS);
			}
		}
		else if (attrName.equals("protocolid"))
		{
			protoId = TclUtil.ParseInt(tclValue_);
		}
		else if (attrName.equals("persistentconnection"))
		{
			persistentConnection = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("transactionrate"))
		{
			transRate = TclUtil.ParseFloat(tclValue_);
		}
		else if (attrName.equals("totaltransactions"))
		{
			totalTransactions = TclUtil.ParseInt(tclValue_);
		}
		else if (attrName.equals("retries"))
		{
			retries = TclUtil.ParseInt(tclValue_);
		}
		else if (attrName.equals("dataresponsetime"))
		{
			ackTime = TclUtil.ParseInt(tclValue_);
		}
		else if (attrName.equals("maxpacketstoforceack")) {
			ackEveryNumPackets = TclUtil.ParseInt(tclValue_);
		}
		else if (attrName.equals("packetsize"))
		{
			final int size = TclUtil.ParseInt(tclValue_);
			// The range check runs before the assignment, so an out-of-range size never reaches
			// sizeInt.
			TclUtil.CheckRange("PacketSize", size, 0L, 2000000L);
			sizeInt = size;
		}
		else if (attrName.equals("segmentsize"))
		{
			fragSize = TclUtil.ParseInt(tclValue_);
		}
		else if (attrName.equals("sizedistribution"))
		{
			sizeDistribution = TclUtil.CheckRange("SizeDistribution", tclValue_.toString(), TRANS_DIST);
		}
		else if (attrName.equals("sizedeviation"))
		{
			sizeDeviation = TclUtil.ParseShort(tclValue_);
		}
		else if (attrName.equals("intervaldistribution"))
		{
			transDistribution = TclUtil.CheckRange("IntervalDistribution", tclValue_.toString(), TRANS_DIST);
		}
		else if (attrName.equals("intervaldeviation"))
		{
			intervalDeviation = TclUtil.ParseShort(tclValue_);
		}
		else if (attrName.equals("typeofservice"))
		{
			typeOfService = TclUtil.ParseShort(tclValue_);
		}
		else if (attrName.equals("timetolive"))
		{
			timeToLive = TclUtil.ParseShort(tclValue_);
		}
		else if (attrName.equals("hostdataexpansionratio"))
		{
			// The parse depends on the current dataProtocol, so DataProtocol must be set before
			// the ratio. A fractional ratio is accepted only for fb_tcp and fb_udp.
			if(this.isFbBasicData())
			{
				hostDataExpansion = TclUtil.ParseFloat(tclValue_);
			}
			else
			{
				hostDataExpansion = TclUtil.ParseShort(tclValue_);
			}
		}
		else if (attrName.equals("force3way"))
		{
			force3way = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("multipathtcp"))
		{
			mptcp = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("fixedretrytime"))
		{
			fixedRetryTime = TclUtil.ParseInt(tclValue_);
		}
		else if (attrName.equals("maxsegmentsize"))
		{
			mss = TclUtil.ParseInt(tclValue_);
		}
		else if (attrName.equals("windowsize"))
		{
			windowSize = TclUtil.ParseInt(tclValue_);
		}
		else if (attrName.equals("windowscaling"))
		{
			windowScaling = TclUtil.ParseInt(tclValue_);
		}
		else if (attrName.equals("disablefinackwait"))
		{
			disableFinAckWait = TclUtil.ParseBoolean(tclValue_);
		}		
		else if (attrName.equals("disconnecttype"))
		{
			disconnectType = TclUtil.CheckRange("DisconnectType", tclValue_.toString(), RST_FIN);
		}		
		else if (attrName.equals("slowstart"))
		{
			slowStart = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("startonevent"))
		{
			startOnEvent = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("startpaused"))
		{
			startPaused = TclUtil.ParseBoolean(tclValue_);
		}		
		else if (attrName.equals("ipheadersize")) {
			final int size = TclUtil.ParseInt(tclValue_);
			TclUtil.CheckRange("IpHeaderSize", size, 0L, 100L);
			ipHeaderSize = size;			
		}
		else if (attrName.equals("numtxctlpkts")) {			
			final int size = TclUtil.ParseInt(tclValue_);
			TclUtil.CheckRange("NumTxCtlPkts", size, 0L, 999L);
			numTxCtlPkts = size;				
		}		
		else if (attrName.equals("numrxctlpkts")) {
			final int size = TclUtil.ParseInt(tclValue_);
			TclUtil.CheckRange("NumRxCtlPkts", size, 0L, 999L);
			numRxCtlPkts = size;		
		}
		else if (attrName.equals("connectonly"))
		{
			connectOnly = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("vtagmask"))
		{
			// Length 3..10 allows "0x" plus 1 to 8 hex digits. Example: "0xFFFFFFFF" is 10
			// characters and passes.
			if(tclValue_.toString().length() > 10 || tclValue_.toString().length() < 3)
			{
				throw TclUtil.GenericException("VtTagMask must be hex string, 1-8 digits long, prefixed with 0x");
			}
			vtagMask = TclUtil.CheckString("VTagMask", tclValue_, "0x[a-fA-F0-9]*", "hex string starting with 0x");			
		}		
		else if (attrName.equals("vtagvalue"))
		{
			if(tclValue_.toString().length() > 10 || tclValue_.toString().length() < 3)
			{
				throw TclUtil.GenericException("VtTagValue must be hex string, 1-8 digits long, prefixed with 0x");
			}
			vtagValue = TclUtil.CheckString("VTagValue", tclValue_, "0x[a-fA-F0-9]*", "hex string starting with 0x");			
		}	
		
		else if (attrName.equals("sctppayloadprotocolid"))
		{
			ppid = TclUtil.ParseLong(tclValue_);
		}
		else if (attrName.equals("billingincludesyn"))
		{
			incSyn = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("billingincludesubflow"))
		{
			incSub = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("billingrecordpertransaction"))
		{
			genPerTrans = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("includeimsaka"))
		{
			incAka = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("includehttpdigest"))
		{
			incHttp = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("akaversion"))
		{
			akaVersion = tclValue_.toString();
		}
		else if (attrName.equals("algorithm"))
		{
			algorithm = tclValue_.toString();
		}
		else if (attrName.equals("secretkey"))
		{
			secretKey = tclValue_.toString();
		}
		else if (attrName.equals("opvar"))
		{
			// An empty OpVar clears it. Any other value must be "0x" followed by hex digits.
			if (tclValue_.toString().length() == 0)
				opVar = "";
			else
				opVar = TclUtil.CheckString("OpVar", tclValue_, "0x[a-fA-F0-9]*", "hex string starting with 0x");
		}
		else if (attrName.equals("useakaforipsec"))
		{
			useAkaForIpSec = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("digesturi"))
		{
			digestUri = tclValue_.toString();
		}		
		else if (attrName.equals("dnsasyncmode")) {
			dnsAsyncMode = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("dnsdomainname")) {
			dnsHost = tclValue_.toString();
		}
		else if (attrName.equals("dnsinpco")) {
			dnsInPco = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("dnsupdateeachtransaction")) {
			dnsEachTransaction = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("dnsipv6addrsynthesis")) {
			dnsIpv6AddrSynthesis = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("dnsserveripv6address")) {			
			// The character filter rejects Tcl lists and stray text. Then the address must be
			// valid, and an IPv4 form is refused.
			TclUtil.CheckString("DNS Server IPv6 Address", tclValue_, "[0-9a-fA-F:.]*", "valid IPv6 address");
			String addr = tclValue_.toString().trim();
			String msg = IpAddressUtil.IsValidAddress(addr, false, false);
			if (msg != null)
			{
				throw TclUtil.InvalidArguments("DNS IPv6 Address must be valid IPv6 address "+msg);
			}
			if (IpAddressUtil.IsIPv4Address(addr))
			{
				throw TclUtil.InvalidArguments("DNS IPv6 Address must be valid IPv6 address");
			}
			
			dnsIpv6 = addr;
		}
		else if (attrName.equals("dnsserveripv4address")) {			
			// The IPv4 setting mirrors the IPv6 one: the value must be valid and must be in IPv4
			// form.
			TclUtil.CheckString("DNS Server IPv4 Address", tclValue_, "[0-9.]*", "valid IPv4 address");
			String addr = tclValue_.toString().trim();
			String msg = IpAddressUtil.IsValidAddress(addr, true, false);
			if (msg != null)
			{
				throw TclUtil.InvalidArguments("DNS IPv4 Address must be valid IPv4 address "+msg);
			}
			if (!IpAddressUtil.IsIPv4Address(addr))
			{
				throw TclUtil.InvalidArguments("DNS IPv4 Address must be valid IPv4 address");
			}
			
			dnsIpv4 = addr;
		}
		else if (attrName.equals("cnonce"))
		{
			cnonce = tclValue_.toString();			
		}
		else if (attrName.equals("noncecount"))
		{
			nonceCount = tclValue_.toString();			
		}
		else if (attrName.equals("fixedrandornonce"))
		{
			if (tclValue_.toString().length() == 0)
				fixedRand = "";
			else
				fixedRand = TclUtil.CheckString("FixedRandOrNonce", tclValue_, "0x[a-fA-F0-9]*", "hex string starting with 0x");
		}
		else if (attrName.equals("initializationtdflibrary"))
		{
			// Library -1 removes the file. Any other id is set on the existing pair, or on a new
			// pair with an empty name.
			int uid = TclUtil.ParseInt(tclValue_);
			if (uid == -1) 
			{			
				testDataFile = null; // Use no TDF		
			}
			else
			{
				if (testDataFile == null) testDataFile = new IdNamePair(uid, "");
				testDataFile.setId(uid);
			}
		}		
		else if (attrName.equals("initializationtdfname"))
		{
			// An empty name removes the file only when its library is -1, otherwise it blanks the
			// name. A name given before any library creates a pair with id -1, which a later
			// library value replaces.
			String name = tclValue_.toString();
			if (name.length() == 0)
			{
				if (testDataFile != null)
				{
					if (testDataFile.getId() == -1) 
					{			
						testDataFile = null; // Use no TDF		
					}
					else
					{
						testDataFile.setName(name);
					}
				}
				return;
			}
					
			if (testDataFile == null)			
				testDataFile = new IdNamePair(-1, name);						
			else
				testDataFile.setName(name);
		}		
		else if (attrName.equals("stoponerror"))
		{
			stopOnError = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("transactionstartsbefore"))
		{
			loopStartsBefore = TclUtil.ParseShort(tclValue_);
		}
		else if (attrName.equals("transactionendsafter"))
		{
			loopEndsAfter = TclUtil.ParseShort(tclValue_);
		}
		else if (attrName.equals("tcppush")) {
			push = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("waitforsubflows")) {
			waitForSubflows = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("targethost")) {
			int ndx = TclUtil.ParseInt(tclValue_);
			// Only host indexes 0..19 are accepted.
			TclUtil.CheckRange("TargetHost", ndx, 0L, new Long(19));
			targetHost = ndx;
		}
		else if (attrName.equals("httpredirectenabled")) {
			httpRedirectEn = TclUtil.ParseBoolean(tclValue_);
		}		
	

		else if (attrName.equals("httprewordurlenabled")) {
			httpRewordUrl = TclUtil.ParseBoolean(tclValue_);
		}
		else if (attrName.equals("mintcpheadersize"))
		{
			int size = TclUtil.ParseInt(tclValue_);
			// Header size must be 20..60.
			TclUtil.CheckRange("Min TCP Header Size", size, 20L, 60L);
			minTcpHeaderSize = size;
		}				
		else if (attrName.equals("burstcount"))
		{
			int size = TclUtil.ParseInt(tclValue_);
			TclUtil.CheckRange("BurstCount", size, 1L, 20L);
			burstCount = size;
		}
				
		else if (attrName.equals("samplepkten")) {
			sampPktEn = TclUtil.ParseBoolean(tclValue_);			
		}
		else if (attrName.equals("samplepktrate")) {
			int size = TclUtil.ParseInt(tclValue_);
			TclUtil.CheckRange("SamplePktRate", size, 5L, 10L);
			sampPktRate = size;
		}
				
		else if (attrName.equals("estclockskew")) {
			int size = TclUtil.ParseInt(tclValue_);
			TclUtil.CheckRange("EstClockSkew", size, 0L, 1L);
			estClockSkew = size;
		}
		
		else if (attrName.equals("separatetgtrate")) {
			separateTgtRate = TclUtil.ParseBoolean(tclValue_);			
		}						
		else if (attrName.equals("tgttransactionrate"))
		{
			tgtTransRate = TclUtil.ParseFloat(tclValue_);
		}		
		else
		{
			throw TclUtil.UnknownWritableAttribute("Dmf", attrName);
		}			
	}
    
    @Override
    public void deleteChild(TclJavaObjectRef ref) throws TclException 
    {
        // An index of 0 or below removes the first entry.
        int index = ref.index <= 0 ? 0 : ref.index;
        final String nameLc = ref.name.toLowerCase();
        if ("command".equals(nameLc))     TclUtil.DeleteListItem(commands, index, "Command");
        else if ("subflow".equals(nameLc))  TclUtil.DeleteListItem(subProfiles, index, "Subflow");
        else  
        {
            if ("connection5tuple".equals(nameLc))
            {
                TclUtil.DeleteListItem(this.liteConnections, index, "Connection5Tuple");  
                // reorder remaining indexes
                for (int ix = 0; ix < this.liteConnections.size(); ix++) this.liteConnections.get(ix).index = ix+1;                
            }
            else
            {
                if ("message".equals(nameLc))
                {
                    TclUtil.DeleteListItem(this.liteMessages, index, "Message"); 
                    // reorder remaining indexes
                    for (int ix = 0; ix < this.liteMessages.size(); ix++) this.liteMessages.get(ix).index = ix+1;                
                }
                else   if (nameLc.equals("enhancedinfo") || nameLc.equals("pastebuffer") || nameLc.equals("tlsinfo") || nameLc.equals("rtpfileinfo"))  
                {
                    throw TclUtil.UndeletableChild("Dmf", nameLc);
                }
                else if ("http".equals(this.dataProtocol) && nameLc.equals("httpdnsentry") && this.httpRedirectEn)
                {
                    throw TclUtil.UndeletableChild("Dmf", nameLc);
                }
                else throw TclUtil.UnknownChild("Dmf", nameLc);
            }
        }

    }

    @Override
    public TclAccess create(String childName, TclObject... attributesList) throws TclException 
    {
        final String nameLc = childName.toLowerCase();
        // A new command is appended at the end of the command list. A new subflow starts as
        // library -1 with an empty name and is tagged for Tcl as Subflow/Library.
        if      (nameLc.equals("command"))         {final Command c = new Command();          commands.add(c);    return c;}
        else if (nameLc.equals("subflow"))         {final IdNamePair c = new IdNamePair(-1,""); c.setTclInfo("Subflow", "Library"); subProfiles.add(c);  return c;}
        else  
        {
            if (nameLc.equals("connection5tuple"))
            {
                final Connection5Tuple c = new Connection5Tuple();
                // The new connection's index is the list size before adding, so the third
                // connection gets 2.
                c.index = this.liteConnections.size();
                this.liteConnections.add(c);
                return c;
            }
            else
            {
                if (nameLc.equals("message"))
                {
                    // One per message
                    final Message c = new Message(Message.CLIENT_TO_SERVER);
                    // Like connections, a new message takes the list size as its index, and it
                    // starts as a client-to-server message.
                    c.index = this.liteMessages.size();
                    this.liteMessages.add(c); 
                    return c;
                }
                else   if (nameLc.equals("enhancedinfo") || nameLc.equals("pastebuffer") || nameLc.equals("tlsinfo") || nameLc.equals("rtpfileinfo"))  
                {
                    throw TclUtil.UncreateableChild("Dmf", nameLc);
                }
                else if ("http".equals(this.dataProtocol) && nameLc.equals("httpdnsentry") && this.httpRedirectEn)
                {
                    throw TclUtil.UncreateableChild("Dmf", nameLc);
                }
            }
        }
        throw  TclUtil.UnknownChild("Dmf", nameLc);
    }

    
    /**
     * Enables dual TCP/UDP support when the license list allows it
     */
    public static void Init(NameValuePair[] licList)
    {
        // The first license entry that enables dual TCP/UDP sets the flag and stops the scan. The
        // flag is never cleared, so a later Init with other licenses leaves it on. A null array
        // throws NullPointerException.
        for (NameValuePair license : licList) 
        {
            if (license.getName().equals("support_dual_tcp_udp") && "ON".equals(license.getValue())) 
            {
                DualTcpUdpLicensed = true;
                break;
            }
            else if (license.getName().equals("feat_export") && "SSE".equals(license.getValue())) 
            {
                DualTcpUdpLicensed = true;
                break;
            }
        }
    }
    // True when the pair has a non-empty name. The pair itself must not be null.
    private static final boolean WithIdPairName(IdNamePair ip)  {return ip.getName().length() > 0;}

    public boolean getClientIgnoresACK3WayHandshake() { return clientIgnoresACK3WayHandshake; }
    public void setClientIgnoresACK3WayHandshake(boolean v) { clientIgnoresACK3WayHandshake = v; }

    // Matches fb_http, fb_https and fb_tcp, but not fb_udp or fb_quic.
    public static final boolean IsFireBallTcpOrHttp(String protocol) { return "fb_http".equals(protocol) || "fb_https".equals(protocol) || "fb_tcp".equals(protocol); }

    
// A non-static inner class, so each instance reads and writes slot index of its enclosing
// profile's httpDnsHostnames and httpDnsIPs directly.
public class HttpDnsTclAccess extends TclAccessBase
{
    final int index;  
    
    public HttpDnsTclAccess(int index) throws TclException
    {
        super("HttpDns");
        // Only 0..9 is accepted, so an out-of-range accessor is never built.
        if (index >= 0 && index <= 9)   this.index = index;
        else   throw TclUtil.NoChildAt(this.tclName, index); 
    }
    
    @Override public TclObject getAllAttributes() throws TclException 
    {
        final TclUtil lu = new TclUtil();
        if (index < 10) 
        {   
            lu.add("HostName", TcProfileInfo.this.httpDnsHostnames[index]);
            lu.add("IpAddress", TcProfileInfo.this.httpDnsIPs[index]);
            return lu.getList();
        }
        throw TclUtil.GenericException("No " + this.tclName + " at index " + index);
    }

    
    @Override public TclObject getAttribute(final TclJavaObjectRef jor) throws TclException 
    {
        if (index < 10) 
        {
            final String attr = jor.name.toLowerCase();
            if (attr.startsWith("children")) throw TclUtil.NoChildrenMsg(this.tclName);
            if (attr.equals("hostname")) return TclUtil.CreatePair("HostName", TcProfileInfo.this.httpDnsHostnames[index]);
            if (attr.equals("ipaddress")) return TclUtil.CreatePair("IpAddress", TcProfileInfo.this.httpDnsIPs[index]);
            throw TclUtil.UnknownAttribute(this.tclName, attr);
        }
        throw TclUtil.GenericException("No " + this.tclName + " at index " + index);
    }
    
    @Override public void    setAttribute(final TclJavaObjectRef jor, final TclObject argv) throws TclException
    {
        // Checks the index against the live array length before any write.
        if (index >= TcProfileInfo.this.httpDnsHostnames.length)
        {
            throw TclUtil.NoChildAt(this.tclName, index);
        }
        final String attr = jor.name.toLowerCase();
        if (attr.startsWith("children")) throw TclUtil.NoChildrenMsg(this.tclName);
        if (attr.equals("hostname")) 
        {    
            // Host names may contain only letters, digits, dots and dashes. An empty name passes
            // the pattern.
            TclUtil.CheckString("HostName", argv, "[a-zA-Z0-9.\\-]*", "valid hostname, letters, digits, dashes, and dots");
            TcProfileInfo.this.httpDnsHostnames[index] = argv.toString(); 
        }
        else if (attr.equals("ipaddress")) 
        {
            TclUtil.CheckString("IpAddress", argv, "[0-9a-fA-F:.]*", "valid IP address");   // to filter out lists such as {aa {bb} {{cc}}}
            String v = argv.toString().trim();
            // The trimmed value is stored only when IpAddressUtil finds no error.
            String errmsg = IpAddressUtil.IsValidAddress(v, false);
            if (errmsg != null) 
            {
                throw TclUtil.InvalidArguments("IpAddress must be valid IP address " + errmsg);
            }
            TcProfileInfo.this.httpDnsIPs[index] =  v;
        }
        else 
        {
            throw TclUtil.UnknownWritableAttribute(this.tclName, attr);
        }
    }

}


// Like HttpDnsTclAccess, each instance is bound to one slot of its enclosing profile's names,
// pasteSizes and pasteBuffers.
public class PasteBufferTclAccess extends TclAccessBase
{
    final int index;  
    
    public PasteBufferTclAccess(int index) throws TclException
    {
        super("PasteBuffer");
        if (index >= 0 && index <= 9)   this.index = index;
        else   throw TclUtil.NoChildAt(this.tclName, index); 
    }
    
    @Override public TclObject getAllAttributes() throws TclException 
    {
        final TclUtil lu = new TclUtil();
        if (index < 10) 
        {   
            lu.add("Name", TcProfileInfo.this.names[index]);
            lu.add("Size", TcProfileInfo.this.pasteSizes[index]);
            lu.add("InitialValue", TcProfileInfo.this.pasteBuffers[index]);
            return lu.getList();
        }
        throw TclUtil.GenericException("No " + this.tclName + " at index " + index);
    }

    
    @Override public TclObject getAttribute(final TclJavaObjectRef jor) throws TclException 
    {
        if (index < 10) 
        {
            final String attr = jor.name.toLowerCase();
            // This accessor rejects only "children" and "children-tc" here, while setAttribute
            // rejects any name starting with "children".
            if (attr.equals("children") || attr.equals("children-tc")) 
            {   
                throw TclUtil.NoChildrenMsg(this.tclName);  
            }
            else
            {
                if (attr.equals("name")) return TclUtil.CreatePair("Name", TcProfileInfo.this.names[index]);
                if (attr.equals("size")) return TclUtil.CreatePair("Size", TcProfileInfo.this.pasteSizes[index]);
                if (attr.equals("initialvalue")) return TclUtil.CreatePair("InitialValue", TcProfileInfo.this.pasteBuffers[index]);
            }
            throw TclUtil.UnknownAttribute(this.tclName, attr);
        }
        throw TclUtil.GenericException("No " + this.tclName + " at index " + index);
    }
    
    @Override public void    setAttribute(final TclJavaObjectRef jor, final TclObject argv) throws TclException
    {
        if (index >= TcProfileInfo.this.pasteBuffers.length)
        {
            throw TclUtil.NoChildAt(this.tclName, index);
        }
        final String attr = jor.name.toLowerCase();
        if (attr.startsWith("children")) throw TclUtil.NoChildrenMsg(this.tclName);
        if (attr.equals("name")) 
        {    
            TclUtil.CheckString("Paste Buffer Name", argv, "[a-zA-Z0-9_]*", "must consist of letters, numbers, and underscores only");
            // A name must be 1 to 15 characters of letters, digits and underscores. For example,
            // "Buf_1" passes.
            if (argv.toString().length() == 0 || argv.toString().length() > 15) throw TclUtil.GenericException("Paste Buffer Name must be between 1 and 15 characters");
            TcProfileInfo.this.names[index] = argv.toString();
        }
        else if (attr.equals("size")) 
        {
            // The value is checked as a long against 0..4096 before being parsed again as an int,
            // so 5000 is rejected before any write.
            TclUtil.CheckRange("Paste Buffer Size", TclUtil.ParseLong(argv), 0L, 4096L);
            TcProfileInfo.this.pasteSizes[index] = TclUtil.ParseInt(argv);
        }
        else if (attr.equals("initialvalue")) 
        {
            // The initial value is stored as given. Its length is not compared with the buffer's
            // size.
            TcProfileInfo.this.pasteBuffers[index] = argv.toString();
        }
        else 
        {
            throw TclUtil.UnknownWritableAttribute(this.tclName, attr);
        }
    }    
}

}
