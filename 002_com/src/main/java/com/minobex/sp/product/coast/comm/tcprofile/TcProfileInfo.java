package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import java.util.ArrayList;
import java.util.List;

public final class TcProfileInfo implements TclAccess
{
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

    public static final String TLS       = "tls";
    public static final String TCP_AND_UDP  =  "tcpudp";

    public static final String TCP_AND_UDP_IMS_SEC  =  "tcpudp_imssec";
    public static final String REDIRECT_HTTPS  =  "redirect_to_https";
    public static final String NONE = "none" ;

    public static final String DNS =  "dns";

    public  static final String  UDP_AND_TCP  = "udptcp";
    public  static final String ENHANCED_UDP  = "enhanced_udp";

	public static final String MQTT = "mqtt";


    public static final String ULP  = "ulp";

	public static final String TWAMP_LITE = "twamp_lite";
	public static final String TRACE_ROUTE = "tracert";


    /**
     * Superset list of data protocol names; NON_REGULAR_DMFS is a subset of these, so a name added
     * there must also appear here.
     */
    public  static final String [] ALL_DMF_PROTOCOLS   = new String [] {FB_UDP, FB_TCP, FB_HTTP, FB_HTTPS, FB_QUIC, DNS, UDP, TCP, SCTP, TWAMP_LITE, HTTP, HTTPS, HTTP2, WEB_AUTH, O_AUTH, OIDC, FTP, TFTP, MMS, SMTP, POP3, IMAP, RTCP, RTP, RTP_MEDIA, RTP_VIDEO, RTP_VOICE, ABR_MEDIA, SIP, RTSP, WSP, WV, RAW, PING, CUSTOM, LITE, MQTT, ULP, TRACE_ROUTE} ;
    /**
     * Transport names; WTP, TLS and the combined tcp/udp forms appear only here and in the layer
     * arrays, not in ALL_DMF_PROTOCOLS.
     */
    public  static final String [] ALL_TRANSPORT_PROTOCOLS  = new String [] {UDP, TCP, SCTP, HTTP, HTTPS, REDIRECT_HTTPS, RTP, WTP, RAW, TLS, TCP_AND_UDP, TCP_AND_UDP_IMS_SEC} ;
    public static final String [] NON_REGULAR_DMFS = new String [] {WEB_AUTH, O_AUTH , OIDC, FB_TCP, FB_UDP, FB_HTTP, FB_HTTPS,FB_QUIC,DNS};

    // Underlying layer choices per data protocol
    private static final String [] TCP_UDP = new String [] {TCP, SCTP, UDP};
    public static final String [] TCP_UDP_RAW = new String [] {TCP, SCTP, UDP, RAW};
    public static final String [] TCP_UDP_TLS_RAW = new String [] {TCP, SCTP, UDP, TLS, RAW};
    /**
     * Used for DNS; unlike TCP_UDP it has no SCTP and adds the udptcp and enhanced_udp modes.
     */
    public static final String [] TCP_UDP_DNS = new String [] {TCP, UDP, UDP_AND_TCP, ENHANCED_UDP};
    public static final String [] TCP_TLS = new String [] {TCP, TLS};
    private static final String [] WTP_UDP_HTTP = new String [] {WTP, UDP, HTTP};
    private static final String [] WTP_UDP = new String [] {WTP, UDP};
    private static final String [] DUAL_TCP_UDP = new String [] {TCP, SCTP, UDP, TCP_AND_UDP, TCP_AND_UDP_IMS_SEC};
    private static final String [] UDP_ONLY = new String [] {UDP};
    public static final String [] WEB_AUTH_W_HTTPS = new String [] {HTTP, REDIRECT_HTTPS};
    public static final String [] HTTP_ONLY = new String [] {HTTP};
    public static final String [] HTTP_HTTPS = new String [] {HTTP, HTTPS};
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
    /**
     * Same layout as CONFIG_PARAM_BASIC. The key for Total Transactions here is
     * "total_transaction" while the basic table uses "total_transactions", so code that looks up
     * by key gets different results between the two tables.
     */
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

    private static boolean DualTcpUdpLicensed = false;
    public static final String PROTOCOL_PREFIX = "ts_data_";
    public static final String EDITING = "ts_data_editing";
    public static final String AKA_FEAT = "dmf_aka";
    public static final String LANDSLIDE_BILLING = "cgf_billing_types_1";
    public static final String UDP_EST_STATS = "vw_owd_est_kpis";
    public static final String CLIENT = "Client";
    public static final String SERVER = "Server";
    public static final String[] SIDES = {CLIENT, SERVER};
    public static final String FIXED = "Fixed";
    public static final String UNIFORM = "Uniform";
    public static final String NORMAL = "Normal";
    public static final String POISSON = "Poisson";
    public static final String[] TRANS_DIST = {FIXED, UNIFORM, NORMAL, POISSON};
    /**
     * Stored as the single-letter flags "Y" and "N", not as booleans.
     */
    public static final String CAN_HAVE_SUB = "Y";
    public static final String CAN_NOT_HAVE_SUB = "N";
    /**
     * MAX_FB_RATE (one million) is a much higher ceiling than MAX_RATE (1000) for transaction
     * rate.
     */
    public static final float MAX_RATE = 1000.0F;
    public static final float MAX_FB_RATE = 1E06F;
    public static final int MAX_BURST_COUNT = 20;
    public static final int MAX_SAMP_PKT_RATE = 10;
    /**
     * Values are set in the static block below, which runs before any use of the class.
     */
    public static final Integer[] HOSTS = new Integer[20];
    public static final Object[] TRANS_TYPES;
    public static final String[] RIP_VERSIONS;
    public static final String[] SECURITY_ALGS;
    public static final String[] RST_FIN;
    public static final String[] AKA_VERSIONS;
    public static final int D_MAX_DEV = 10;
    public static final int D_STD_DEV = 10;
    public static final int D_TRANS_RATE = 1;
    public static final int D_TOT_TRANS = 0;
    public static final int D_RETRIES = 5;
    public static final int D_ACK_TIME = 3000;
    /**
     * DNS async mode uses an acknowledgement time of 1 instead of D_ACK_TIME (3000).
     */
    public static final int DNS_ASYNC_ACK_TIME = 1;
    public static final int D_FRAG_SZ = 1000;
    public static final int D_WINDOW_SZ = 32768;
    public static final String D_TRANS_DIST = FIXED;

    static
    {
        // Fills HOSTS with 0..19; the bound 20 matches the array size and MAX_HOSTS.
        for (int i = 0; i < 20; i++) {
            HOSTS[i] = i;
        }
        TRANS_TYPES = new Object[]{"Continuous", "Limited #"};
        RIP_VERSIONS = new String[]{"1", "2"};
        SECURITY_ALGS = new String[]{"md5", "md5-sess"};
        RST_FIN = new String[]{"FIN", "RST"};
        AKA_VERSIONS = new String[]{"1", "2"};
    }

    /**
     * Returns the shared static array for the protocol, not a copy, so a caller that writes into
     * the result changes the choices for every later caller. Matching uses protocol.equals via the
     * constant, so a null protocol or an unlisted one (for example PING or FTP) reaches the final
     * return of null.
     */
    public static String [] GetUnderlyingLayerArray(Object protocol)
    {
        // SIP falls through to TCP_UDP here only when DualTcpUdpLicensed is false; with the flag
        // set the next branch returns DUAL_TCP_UDP instead. The flag is private and only read in
        // this class, so SIP's choices stay the plain three unless it is set from within
        // TcProfileInfo.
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
        // Callers must handle null: it is the answer for any protocol not named above, including
        // null input.
        return null; // no underlying layer for this protocol
    }

    RepositoryItemInfo repoInfo = new RepositoryItemInfo(4);
    int clientPort;
    boolean clientPortRange;
    int minClientPort;
    int maxClientPort;

    int serverPort;
    String initiatingSide;
    String disconnectSide;
    String dataProtocol;

    String underlyingProtocol;
    int protoId;

    boolean persistentConnection;

    String transDistribution;
    short intervalDeviation;
    float transRate;
    int totalTransactions;
    int retries;
    int ackTime;
    int fragSize;
    /**
     * Final so the list identity never changes; copies must fill it rather than replace it. It is
     * bounded by MAX_COMMANDS (2048).
     */
    final ArrayList<Command> commands = new ArrayList<Command>();
    short subRun;
    short subStop;
    final ArrayList<IdNamePair> subProfiles = new ArrayList<IdNamePair>();
    TlsInfo tlsInfo = new TlsInfo();
    UlpInfo ulpInfo = new UlpInfo();
    TracerouteInfo tracerouteInfo = new TracerouteInfo();

    LppInfo lppInfo = new LppInfo();
    LppeInfo lppeInfo = new LppeInfo();

    String sizeDistribution;
    short sizeDeviation;
    int sizeInt;
    short typeOfService;
    short timeToLive;
    float hostDataExpansion;
    boolean force3way;
    boolean mptcp;
    int fixedRetryTime;
    boolean stopOnError;
    int windowSize;
    short loopStartsBefore;
    short loopEndsAfter;

    final String [] pasteBuffers;
    final int[] pasteSizes;
    final String [] names;

    boolean incSyn;
    boolean incSub;
    boolean genPerTrans;
    IdNamePair testDataFile;
    boolean incAka;
    boolean incHttp;

    String akaVersion;
    String algorithm;
    String secretKey;
    String opVar;
    boolean useAkaForIpSec;

    String digestUri;
    String cnonce;
    String nonceCount;
    String fixedRand;
    boolean connectOnly;

    int windowScaling;
    boolean disableFinAckWait;
    String disconnectType = "" ;

    boolean slowStart;
    int mss;
    String vtagMask = "" ;
    String vtagValue= "" ;
    boolean startPaused;
    boolean startOnEvent;
    long ppid;
    boolean	push;
    boolean waitForSubflows;
	public int targetHost;
	/**
	 * Public and mutable, unlike most fields, which are package-private.
	 */
	public List<Connection5Tuple> liteConnections = new ArrayList<Connection5Tuple>();
	public List<Message> liteMessages = new ArrayList<Message>();
	public int scenarioGroup;
    boolean httpRedirectEn;
    final String[] httpDnsHostnames;
    final String[] httpDnsIPs;
    boolean httpRewordUrl;

    /**
     * Bounded above by MAX_ACK_N_PACKETS (255); 0 is the starting value.
     */
    int ackEveryNumPackets = 0;
    RtpMediaInfo rtpMediaInfo = new RtpMediaInfo();
    RtpVoiceInfo rtpVoiceInfo = new RtpVoiceInfo();
    RtpVideoInfo rtpVideoInfo = new RtpVideoInfo();
    AbrMediaInfo abrMediaInfo = new AbrMediaInfo();

    public static final int NUM_PASTE_BUFFERS = 10;
    public static final int NUM_HTTP_DNS_ENTRIES = 10;

    DnsInfo dnsInfo = new DnsInfo();
    QuicInfo quicInfo = new QuicInfo();
    String dnsIpv4;
    String dnsIpv6;
    String dnsHost;
    boolean dnsEachTransaction;
    boolean dnsInPco;
    boolean dnsIpv6AddrSynthesis;
    boolean dnsAsyncMode;

    //Advance Tcp/Udp Global attributes
    int minTcpHeaderSize = 20;
    /**
     * Unlike the other header and packet fields, these are not given the same values as the
     * constructor sets; both initialisers and constructor assign 0.
     */
    int ipHeaderSize =0;
    int numTxCtlPkts=0;
    int numRxCtlPkts=0;
    int burstCount = 1;
    boolean sampPktEn= false;
    /**
     * sampPktRate defaults to 10, within MIN_SAMP_PKT_RATE (5) to MAX_SAMP_PKT_RATE (10) and equal
     * to DEF_SAMP_PKT_RATE.
     */
    int sampPktRate = 10;
    public static final int MAX_ACK_N_PACKETS = 255;
    /**
     * Flows and connections share the limit 325; subflows get one less (324).
     */
    public static final int MAX_NUM_FLOWS = 325;
    public static final int MAX_NUM_SUBFLOWS = 324;
    public static final int MAX_COMMANDS = 2048;
    public static final int MAX_AUTO_FILLS = 32;
    public static final int MAX_PASTE_BUFFER_SIZE = 4096;
    public static final int MAX_PASTE_BUFFER_NAME_SIZE = 15;
    public static final int MAX_MESSAGE_DATA_BYTES = 10000000;
    /**
     * Twice MAX_MESSAGE_DATA_BYTES, since each byte takes two hex characters: 10,000,000 bytes
     * give 20,000,000 characters.
     */
    public static final int MAX_MESSAGE_DATA_HEX = 20000000;
    public static final int MAX_CONNECTIONS = 325;
    public static final int MAX_HOSTS = 20;
    public static final int MIN_SAMP_PKT_RATE = 5 ;
    public static final int DEF_SAMP_PKT_RATE = 10 ;

    int estClockSkew = 1;
    boolean innerHeaderChecksumValidation = false;

    boolean separateTgtRate = false;
    float	tgtTransRate;
    boolean clientIgnoresACK3WayHandshake = false;

    public TcProfileInfo()
    {
        clientPort = 2000;
        clientPortRange = false;
        // The default client range 49152 to 65535 is the dynamic/ephemeral port range; it is used
        // only when clientPortRange is true, otherwise clientPort (2000) applies.
        minClientPort = 49152;
        maxClientPort = 65535;
        serverPort = 80;
        initiatingSide = CLIENT;
        disconnectSide = CLIENT;
        dataProtocol = PING;
        underlyingProtocol = "";
        // protoId starts at 255, the highest value an unsigned byte can hold.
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
        // The lists are freshly created and empty already; clearing them has no effect on a new
        // instance.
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
        // loopEndsAfter of -1, like subRun and subStop of -1, is the value a new profile starts
        // with rather than a command index.
        loopEndsAfter = -1;
        // These three arrays are final and each holds NUM_PASTE_BUFFERS (10) entries; the sizes
        // here must stay in step with that constant and with the ten paste_buf0..paste_buf9 keys
        // in CONFIG_PARAM_ADVANCED.
        pasteBuffers = new String[]{"", "", "", "", "", "", "", "", "", ""};
        pasteSizes = new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        names = new String[]{"Buffer_1", "Buffer_2", "Buffer_3", "Buffer_4", "Buffer_5", "Buffer_6", "Buffer_7", "Buffer_8", "Buffer_9", "Buffer_10"};
        incSyn = true;
        incSub = true;
        genPerTrans = false;
        testDataFile = null;
        incAka = false;
        incHttp = false;
        // Defaults take index 0 of the static choice arrays ("1", "md5", "FIN"), so those arrays
        // must keep at least one entry and reordering them changes the defaults.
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
        // windowScaling starts at -1, outside the range of a real scale count, while mss starts at
        // 0.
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
        // Sized to NUM_HTTP_DNS_ENTRIES (10); hostnames and IPs are parallel arrays of equal
        // length.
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
        // The target rate starts equal to transRate (1); it is a copy of the value, so later
        // changes to transRate do not move it.
        tgtTransRate = transRate;
    }

    public TcProfileInfo(TcProfileInfo info)
    {
        // arrays are sized here and filled by copyFrom
        pasteBuffers = new String[NUM_PASTE_BUFFERS];
        pasteSizes = new int[NUM_PASTE_BUFFERS];
        names = new String[NUM_PASTE_BUFFERS];
        httpDnsHostnames = new String[NUM_HTTP_DNS_ENTRIES];
        httpDnsIPs = new String[NUM_HTTP_DNS_ENTRIES];
        // The final arrays are only allocated here, at the fixed sizes NUM_PASTE_BUFFERS and
        // NUM_HTTP_DNS_ENTRIES, so copyFrom has to fill them element by element rather than assign
        // new arrays. Fields not set by copyFrom keep their field initialisers (for example
        // repoInfo, tlsInfo, minTcpHeaderSize 20), not the values from the no-argument
        // constructor.
        copyFrom(info);
    }

}
