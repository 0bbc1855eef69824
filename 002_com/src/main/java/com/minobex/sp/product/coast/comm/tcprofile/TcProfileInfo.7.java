package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.testcase.DataUtil;
import java.util.ArrayList;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Exposes a traffic profile's settings to Tcl as a flat attribute list, with nested objects placed
 * under a single "children" pair.
 */
public final class TcProfileInfo implements TclAccess {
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
    final ArrayList<Command> commands = new ArrayList<>();
    final ArrayList<IdNamePair> subProfiles = new ArrayList<>();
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
    final String[] pasteBuffers;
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
    String disconnectType = "";
    boolean slowStart;
    int mss;
    String vtagMask = "";
    String vtagValue = "";
    boolean startPaused;
    boolean startOnEvent;
    long ppid;
    boolean push;
    boolean waitForSubflows;
    public int targetHost;
    public List<Connection5Tuple> liteConnections = new ArrayList<>();
    public List<Message> liteMessages = new ArrayList<>();
    boolean httpRedirectEn;
    boolean httpRewordUrl;
    int ackEveryNumPackets = 0;
    RtpMediaInfo rtpMediaInfo = new RtpMediaInfo();
    RtpVoiceInfo rtpVoiceInfo = new RtpVoiceInfo();
    RtpVideoInfo rtpVideoInfo = new RtpVideoInfo();
    AbrMediaInfo abrMediaInfo = new AbrMediaInfo();
    DnsInfo dnsInfo = new DnsInfo();
    QuicInfo quicInfo = new QuicInfo();
    String dnsIpv4;
    String dnsIpv6;
    String dnsHost;
    boolean dnsEachTransaction;
    boolean dnsInPco;
    boolean dnsIpv6AddrSynthesis;
    boolean dnsAsyncMode;
    int minTcpHeaderSize = 20;
    int ipHeaderSize = 0;
    int numTxCtlPkts = 0;
    int numRxCtlPkts = 0;
    int burstCount = 1;
    boolean sampPktEn = false;
    int sampPktRate = 10;
    int estClockSkew = 1;
    boolean innerHeaderChecksumValidation = false;
    boolean separateTgtRate = false;
    float tgtTransRate;
    boolean clientIgnoresACK3WayHandshake = false;

    /**
     * Builds the attribute list; which keys appear depends on dataProtocol, so scripts must not
     * assume every key is present for every protocol.
     */
    @Override
    public TclObject getAllAttributes() throws TclException {
        TclUtil u = new TclUtil();

        // "lite" profiles expose only a reduced attribute set
        if ("lite".equals(dataProtocol)) {
            u.add("DataProtocol", dataProtocol);
            u.add("Description", this.repoInfo.getDescription());
            // Header size and control packet counts are written only when positive; zero means the
            // key is left out.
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
            // The target rate is written only when a separate target rate is enabled, while the
            // SeparateTgtRate flag itself is always written.
            if (separateTgtRate) {
                u.add("TgtTransactionRate", tgtTransRate);
            }
            u.add("TotalTransactions", totalTransactions);
            u.add("TransactionRate", transRate);

            // Child objects are collected in a second list so they can be attached as one
            // "children" pair after all scalar attributes.
            TclUtil u2 = new TclUtil();
            // Child names carry the list index as a suffix, e.g. "Connection5Tuple0",
            // "Connection5Tuple1", so order in the list decides the name.
            for (int i = 0; i < liteConnections.size(); i++) {
                u2.add("Connection5Tuple" + i, liteConnections.get(i));
            }
            for (int i = 0; i < liteMessages.size(); i++) {
                u2.add("Message" + i, liteMessages.get(i));
            }
            // The lite branch always emits ten paste buffers, independent of the length of
            // pasteBuffers, whereas the full branch below uses pasteBuffers.length.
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
        // Burst count applies only to the two UDP-based protocols.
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
        // Clock skew and sampling attributes appear only for plain "udp" and only while the
        // vw_owd_est_kpis feature is enabled; "fb_udp" does not get them.
        if (DataUtil.IsFeatureEnable("vw_owd_est_kpis") && "udp".equals(dataProtocol)) {
            u.add("EstClockSkew", this.estClockSkew);
        }
        u.add("FixedRandOrNonce", this.fixedRand);
        u.add("FixedRetryTime", this.fixedRetryTime);
        u.add("Force3Way", this.force3way);
        if ("http".equals(dataProtocol)) {
            u.add("HttpRedirectEnabled", this.httpRedirectEn);
            // The URL rewording flag is written only when redirects are enabled, and both only for
            // "http".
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
        // With no test data file, the library id is reported as "-1" with an empty name, so
        // scripts always see both keys.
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
        // Port bounds are written only in range mode; otherwise ClientPort alone describes the
        // client port.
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
        // Authentication-flow protocols omit the persistent connection setting.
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
        // These protocols omit the start and stop controls; the lite branch, by contrast, always
        // writes StartPaused and StopOnError.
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
        // The ten HTTP DNS entries are exposed only when HTTP redirects are enabled.
        if ("http".equals(dataProtocol) && httpRedirectEn) {
            for (int i = 0; i < 10; i++) {
                u2.add("HttpDnsEntry" + i, new HttpDnsTclAccess(i));
            }
        }
        for (int i = 0; i < pasteBuffers.length; i++) {
            u2.add("PasteBuffer" + i, new PasteBufferTclAccess(i));
        }

        // At most one protocol-specific info object is attached, chosen by dataProtocol; "ulp" is
        // the only case attaching three.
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
        // Each subflow entry has its Tcl naming set before being added, and this changes the
        // shared IdNamePair held in subProfiles rather than a copy.
        for (int i = 0; i < subProfiles.size(); i++) {
            IdNamePair ent = subProfiles.get(i);
            ent.setTclInfo("Subflow", "Library");
            u2.add("Subflow" + i, ent);
        }
        
        // TLS settings are attached only when hasTls() reports TLS in use.
        if (hasTls()) {
            u2.add("TlsInfo", tlsInfo);
        }
        u.add(TclUtil.CreatePair("children", u2.getList()));
        return u.getList();
    }

}
