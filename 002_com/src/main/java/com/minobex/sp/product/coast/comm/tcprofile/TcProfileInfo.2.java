package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class TcProfileInfo implements TclAccess {
    /**
     * Repository id and metadata of this profile. Its uid is moved by moveLibrary unless it is -3.
     */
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
    /**
     * These final arrays are never reassigned. copyFrom fills them in place, so their lengths stay
     * fixed for the life of the object.
     */
    final String[] pasteBuffers;
    final int[] pasteSizes;
    final String[] names;

    boolean incSyn;
    boolean incSub;
    boolean genPerTrans;
    IdNamePair testDataFile;
    boolean incAka;
    boolean incHttp;
    String akaVersion;
    String algorithm;
    String secretKey;
    String opVar; //operator variant - only for aka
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

    public List<Connection5Tuple> liteConnections = new ArrayList<Connection5Tuple>();
    public List<Message> liteMessages = new ArrayList<Message>();

    public int scenarioGroup;

    boolean httpRedirectEn;
    final String[] httpDnsIPs;
    final String[] httpDnsHostnames;
    boolean httpRewordUrl;

    int ackEveryNumPackets = 0;

    RtpMediaInfo rtpMediaInfo = new RtpMediaInfo();
    RtpVoiceInfo rtpVoiceInfo = new RtpVoiceInfo();
    RtpVideoInfo rtpVideoInfo = new RtpVideoInfo();
    // Streaming/ABR media info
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

    // Protocol specific header sizes, maintained here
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
     * Deep-copies src into this profile. Lists are cleared and refilled with new element copies,
     * nested info objects copy their own state, and the final arrays keep their identity and are
     * overwritten in place. Strings are shared by reference.
     */
    public void copyFrom(TcProfileInfo src) {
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
        // The list is cleared first so that commands left over from an earlier state of this
        // profile do not remain mixed with the copied ones.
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

        // Copies only as many entries as this profile's arrays hold; the source arrays must be at
        // least as long or arraycopy throws, and any extra source entries are dropped.
        System.arraycopy(src.pasteBuffers, 0, pasteBuffers, 0, pasteBuffers.length);
        System.arraycopy(src.pasteSizes, 0, pasteSizes, 0, pasteSizes.length);
        System.arraycopy(src.names, 0, names, 0, names.length);

        incSyn = src.incSyn;
        incSub = src.incSub;
        genPerTrans = src.genPerTrans;
        // A null test data file in src is copied as null, so no IdNamePair is created from it.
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

        liteConnections.clear();
        for (int i = 0; i < src.liteConnections.size(); i++) {
            liteConnections.add(new Connection5Tuple(src.liteConnections.get(i)));
        }
        liteMessages.clear();
        for (int i = 0; i < src.liteMessages.size(); i++) {
            liteMessages.add(new Message(src.liteMessages.get(i)));
        }

        scenarioGroup = src.scenarioGroup;

        httpRedirectEn = src.httpRedirectEn;
        httpRewordUrl = src.httpRewordUrl;
        // The HTTP DNS arrays are copied in place like the paste arrays, with the same length
        // rule.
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

    /**
     * Moves every sub-profile reference and this profile's uid to the library newCdb, except ids
     * marked -3. A sub-profile name is replaced only when remappings has an entry for it;
     * otherwise the name is kept.
     */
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
        if (repoInfo.getUid() != -3) {
            repoInfo.setUid(newCdb);
        }
    }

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

    /**
     * Compares field by field and returns at the first difference. Plain string fields are
     * dereferenced on this side without a null check, so they must be set before calling this
     * directly. Fields that copyFrom copies are not all compared here, for example burstCount,
     * sampPktEn, sampPktRate and estClockSkew.
     */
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
        // TLS settings are compared only when this profile uses TLS, so two non-TLS profiles with
        // different leftover TLS data still count as equal. The check reads only this side, so the
        // result can depend on which profile equals is called on.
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
        if (!commands.equals(c.commands)) {
            return false;
        }

        if (subProfiles.size() != c.subProfiles.size()) {
            return false;
        }

        // List equality can fail while every id and name still matches, so the pairs are compared
        // field by field; the sizes were already found equal above, so indexing c.subProfiles
        // cannot overrun.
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
        // Same reference, including both null, counts as equal. If only c.testDataFile is null,
        // the getId call throws, and equals turns that exception into false.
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
        // The AKA fields are compared only when AKA is on, and the HTTP digest fields only when
        // HTTP is on. When both are off, leftover credential values are ignored. Every string
        // compared here must be non-null on this side, or equals returns false through the caught
        // exception.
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

        // Protocol-specific sections are compared only for the active data protocol, so stale
        // settings of other protocols never make two profiles unequal. "lite" is compared on this
        // side's dataProtocol, which must be non-null.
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
        // The LPP and LPPE settings are compared for every protocol, unlike the per-protocol
        // sections above.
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

        // Inner header checksum validation only counts for protocols whose name starts with "fb_".
        if (dataProtocol.startsWith("fb_")) {
            if (innerHeaderChecksumValidation != c.innerHeaderChecksumValidation) {
                return false;
            }
        }

        if (separateTgtRate != c.separateTgtRate || tgtTransRate != c.tgtTransRate) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Writes one value per line. The paste sizes, names and buffers each go on one
        // comma-separated line, then one line per sub-profile, then the command count followed by
        // ten lines for each command.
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

        // Index 0 is read without a length check, so each of these arrays must have at least one
        // element.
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
}
