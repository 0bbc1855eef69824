package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.testcase.P_DMF;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TcProfileInfo implements TclAccess {

	// Points every referenced test data file at the given library, renaming those listed in the map.
	public void updateTDFsLibrary(int toLibId, HashMap<String, String> map) {
		// Client and server sides of every command are relinked whatever the data protocol is; the
		// blocks below only touch the files the current protocol uses.
		for (Command cmd : commands) {
			cmd.client.updateTdfsLibrary(toLibId, map);
			cmd.server.updateTdfsLibrary(toLibId, map);
		}
		// The id always moves to the new library, but the name changes only when the map has an
		// entry for the old name. A name missing from the map keeps its old value.
		if (testDataFile != null) {
			testDataFile.setId(toLibId);
			String name = map.get(testDataFile.getName());
			if (name != null)
				testDataFile.setName(name);
		}
		// The certificate and key files are relinked only when PSK ciphers are off. With PSK on
		// they are left pointing at their old library.
		if (!tlsInfo.pskCiphersEn) {
			// An empty name means no file is chosen, so that slot keeps its id. The same rule
			// holds for every file checked below.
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
		// Only the branch for the current dataProtocol runs. Files held by the other protocol info
		// objects keep their old library id.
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
			// ABR quality files are relinked only when the server side is configured.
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
			// All eight ULP, LPP and LPPE configuration files are handled together under "ulp".
			// Each one is relinked only when WithIdPairName accepts it.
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
	
	/**
	 * Created with 4, which RepositoryItemInfo takes as its constructor argument. getSubflows uses
	 * its uid and name for "lite" flows.
	 */
	RepositoryItemInfo repoInfo = new RepositoryItemInfo(4);

	// Public access.

	public RepositoryItemInfo getCommon() {
		return repoInfo;
	}

	public void setCommon(RepositoryItemInfo value) {
		repoInfo = value;
	}

	/**
	 * The protocol info objects start non-null, and updateTDFsLibrary reads their file fields
	 * without null checks. A setter given null makes that method throw for the matching protocol.
	 */
	TlsInfo tlsInfo = new TlsInfo();
	public TlsInfo getTlsInfo() {
		return tlsInfo;
	}

	public void setTlsInfo(TlsInfo tlsInfo) {
		this.tlsInfo = tlsInfo;
	}

	UlpInfo ulpInfo = new UlpInfo();
	public UlpInfo getUlpInfo() {
		return ulpInfo;
	}

	public void setUlpInfo(UlpInfo ulpInfo) {
		this.ulpInfo = ulpInfo;
	}

	TracerouteInfo tracerouteInfo = new TracerouteInfo();
	public TracerouteInfo getTracerouteInfo() {
		return tracerouteInfo;
	}

	public void setTracerouteInfo(TracerouteInfo tracerouteInfo) {
		this.tracerouteInfo = tracerouteInfo;
	}

	LppInfo lppInfo = new LppInfo();
	public LppInfo getLppInfo() {
		return lppInfo;
	}

	public void setLppInfo(LppInfo lppInfo) {
		this.lppInfo = lppInfo;
	}

	LppeInfo lppeInfo = new LppeInfo();
	public LppeInfo getLppeInfo() {
		return lppeInfo;
	}

	public void setLppeInfo(LppeInfo lppeInfo) {
		this.lppeInfo = lppeInfo;
	}

	RtpMediaInfo rtpMediaInfo = new RtpMediaInfo();
	public RtpMediaInfo getRtpMediaInfo() {
		return rtpMediaInfo;
	}

	public void setRtpMediaInfo(RtpMediaInfo rtpMediaInfo) {
		this.rtpMediaInfo = rtpMediaInfo;
	}

	RtpVoiceInfo rtpVoiceInfo = new RtpVoiceInfo();
	public RtpVoiceInfo getRtpVoiceInfo() {
		return rtpVoiceInfo;
	}

	public void setRtpVoiceInfo(RtpVoiceInfo rtpVoiceInfo) {
		this.rtpVoiceInfo = rtpVoiceInfo;
	}

	RtpVideoInfo rtpVideoInfo = new RtpVideoInfo();
	public RtpVideoInfo getRtpVideoInfo() {
		return rtpVideoInfo;
	}

	public void setRtpVideoInfo(RtpVideoInfo rtpVideoInfo) {
		this.rtpVideoInfo = rtpVideoInfo;
	}
	
	AbrMediaInfo abrMediaInfo = new AbrMediaInfo();
	public AbrMediaInfo getAbrMediaInfo() {
		return abrMediaInfo;
	}

	public void setAbrMediaInfo(AbrMediaInfo abrMediaInfo) {
		this.abrMediaInfo = abrMediaInfo;
	}
	
	DnsInfo dnsInfo = new DnsInfo();
	public DnsInfo getDnsInfo() {
		return dnsInfo;
	}

	public void setDnsInfo(DnsInfo dnsInfo) {
		this.dnsInfo = dnsInfo;
	}
	
	QuicInfo quicInfo = new QuicInfo();
	public QuicInfo getQuicInfo() {
		return quicInfo;
	}

	public void setQuicInfo(QuicInfo quicInfo) {
		this.quicInfo = quicInfo;
	}
	
	int ackTime;

	public int getAckTime() {
		return ackTime;
	}

	public void setAckTime(int ackTime) {
		this.ackTime = ackTime;
	}

	int clientPort;

	public int getClientPort() {
		return clientPort;
	}

	public void setClientPort(int clientPort) {
		this.clientPort = clientPort;
	}

	boolean clientPortRange;

	public boolean isClientPortRangeEnabled() {
		return clientPortRange;
	}

	public void setClientPortRangeEnabled(boolean clientPortRange) {
		this.clientPortRange = clientPortRange;
	}

	int minClientPort;

	public int getMinClientPort() {
		return minClientPort;
	}

	public void setMinClientPort(int minClientPort) {
		this.minClientPort = minClientPort;
	}

	int maxClientPort;

	public int getMaxClientPort() {
		return maxClientPort;
	}

	public void setMaxClientPort(int maxClientPort) {
		this.maxClientPort = maxClientPort;
	}

	final ArrayList<Command> commands = new ArrayList<Command>();

	final ArrayList<IdNamePair> subProfiles = new ArrayList<IdNamePair>();

	/**
	 * Returns the live list. Commands added here are the ones walked by updateTDFsLibrary and
	 * getFirstClientMessage.
	 */
	public ArrayList<Command> getCommands() {
		return this.commands;
	}
	
	/**
	 * Returns the live list that getSubflows reads for every protocol other than "lite".
	 */
	public ArrayList<IdNamePair> getSubProfiles(){
		return this.subProfiles;
	}
	
	/**
	 * For "lite", the first connection is not returned as a subflow; its host becomes targetHost.
	 * Each later connection becomes one flow. For example, with three connections on hosts 5, 7
	 * and 9, targetHost becomes 5 and the flows are "<name>-sub0-host7" and "<name>-sub1-host9".
	 * An empty list returns null, while a single connection returns an empty array.
	 */
	public P_DMF.Pair[] getSubflows(){
		if ("lite".equals(dataProtocol)) {
			if (liteConnections.size() > 0) {
				targetHost = liteConnections.get(0).host;
				// The array is one shorter than the list because index 0 is used for targetHost.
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
			// For any other protocol, each sub-profile gives one flow with its own id and name.
			// The result is never null and may be empty.
			P_DMF.Pair[] flows = new P_DMF.Pair[subProfiles.size()];
			for (int i=0; i < flows.length; i++) {
				IdNamePair idNamePair = subProfiles.get(i);
				flows[i] = new P_DMF.Pair(idNamePair.getId(), idNamePair.getName());
			}
			return flows;
		}
	}

	String dataProtocol;

	public String getDataProtocol() {
		return dataProtocol;
	}

	public void setDataProtocol(String dataProtocol) {
		this.dataProtocol = dataProtocol;
	}

	int fragSize;

	public int getFragSize() {
		return fragSize;
	}

	public void setFragSize(int fragSize) {
		this.fragSize = fragSize;
	}

	int windowSize;

	public int getWindowSize() {
		return windowSize;
	}

	public void setWindowSize(int windowSize) {
		this.windowSize = windowSize;
	}

	boolean stopOnError;

	public boolean isStopOnError() {
		return stopOnError;
	}

	public void setStopOnError(boolean stopOnError) {
		this.stopOnError = stopOnError;
	}

	String initiatingSide;

	public String getInitiatingSide() {
		return initiatingSide;
	}

	public void setInitiatingSide(String initiatingSide) {
		this.initiatingSide = initiatingSide;
	}

	String disconnectSide;

	public String getDisconnectSide() {
		return disconnectSide;
	}

	public void setDisconnectSide(String disconnectSide) {
		this.disconnectSide = disconnectSide;
	}

	boolean persistentConnection;

	public boolean isPersistentConnection() {
		return persistentConnection;
	}

	public void setPersistentConnection(boolean persistentConnection) {
		this.persistentConnection = persistentConnection;
	}

	int retries;

	public int getRetries() {
		return retries;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	int serverPort;

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	short intervalDeviation;

	public short getIntervalDeviation() {
		return intervalDeviation;
	}

	public void setIntervalDeviation(short intervalDeviation) {
		this.intervalDeviation = intervalDeviation;
	}

	int totalTransactions;

	public int getTotalTransactions() {
		return totalTransactions;
	}

	public void setTotalTransactions(int totalTransactions) {
		this.totalTransactions = totalTransactions;
	}

	String transDistribution;

	public String getTransDistribution() {
		return transDistribution;
	}

	public void setTransDistribution(String transDistribution) {
		this.transDistribution = transDistribution;
	}

	float transRate;

	public float getTransRate() {
		return transRate;
	}

	public void setTransRate(float transRate) {
		this.transRate = transRate;
	}

	/**
	 * The maximum rate depends only on the current dataProtocol, so it can change when the
	 * protocol is set.
	 */
	public float getMaxTransRate() {
		return GetMaxRate(dataProtocol);
	}
	
	/**
	 * Walks the commands in order, skipping those that are client-side only or where the server
	 * sends nothing (type 0). It stops at the first command where the client sends a message (type
	 * 1) on a server-side command, and returns that message. It returns null when a server send
	 * comes first or no such command exists.
	 */
	public String getFirstClientMessage() {
		int index = 0;
		while (index < commands.size()) {
			Command cmd = commands.get(index);
			if (cmd.serverSide && (cmd.client.type == 1)) {
				if (cmd.client.message.length() > 100) {
					// Messages longer than 100 characters are cut to the first 100, so callers
					// never see more than that.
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
	
	/**
	 * The order of the tests matters. A dataProtocol listed in the first test is returned as is,
	 * even when underlyingProtocol is set. The HTTP-style and mail/file protocols map to "tcp",
	 * and "wtp" maps to "udp".
	 */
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
			// When the underlying protocol is null, empty or "none", the result is null, meaning
			// there is no port-unique protocol.
			return ((underlyingProtocol == null) || (underlyingProtocol.length() == 0) || "none".equals(underlyingProtocol)) ? null : underlyingProtocol;
		}
	}
	
	String underlyingProtocol;

	public String getUnderlyingProtocol() {
		return underlyingProtocol;
	}

	public void setUnderlyingProtocol(String underlyingProtocol) {
		this.underlyingProtocol = underlyingProtocol;
	}

	int protoId;

	public int getProtoId() {
		return protoId;
	}

	public void setProtoId(int protoId) {
		this.protoId = protoId;
	}

	short loopStartsBefore;

	public short getLoopStartsBefore() {
		return loopStartsBefore;
	}

	public void setLoopStartsBefore(short loopStartsBefore) {
		this.loopStartsBefore = loopStartsBefore;
	}

	short loopEndsAfter;

	public short getLoopEndsAfter() {
		return loopEndsAfter;
	}

	public void setLoopEndsAfter(short loopEndsAfter) {
		this.loopEndsAfter = loopEndsAfter;
	}

	short subRun;

	public short getSubRun() {
		return subRun;
	}

	public void setSubRun(short subRun) {
		this.subRun = subRun;
	}

	short subStop;

	public short getSubStop() {
		return subStop;
	}

	public void setSubStop(short subStop) {
		this.subStop = subStop;
	}

	float hostDataExpansion;

	public float getHostDataExpansion() {
		return hostDataExpansion;
	}

	public void setHostDataExpansion(float hostDataExpansion) {
		this.hostDataExpansion = hostDataExpansion;
	}

	String sizeDistribution;

	public String getSizeDistribution() {
		return sizeDistribution;
	}

	public void setSizeDistribution(String sizeDistribution) {
		this.sizeDistribution = sizeDistribution;
	}

	int sizeInt;

	public int getSizeInt() {
		return sizeInt;
	}

	public void setSizeInt(int sizeInt) {
		this.sizeInt = sizeInt;
	}

	short sizeDeviation;

	public short getSizeDeviation() {
		return sizeDeviation;
	}

	public void setSizeDeviation(short sizeDeviation) {
		this.sizeDeviation = sizeDeviation;
	}

	short timeToLive;

	public short getTimeToLive() {
		return timeToLive;
	}

	public void setTimeToLive(short timeToLive) {
		this.timeToLive = timeToLive;
	}

	short typeOfService;

	public short getTypeOfService() {
		return typeOfService;
	}

	public void setTypeOfService(short typeOfService) {
		this.typeOfService = typeOfService;
	}

	boolean force3way;

	public boolean getForce3Way() {
		return force3way;
	}

	public void setForce3Way(boolean force3way) {
		this.force3way = force3way;
	}

	int fixedRetryTime;

	boolean mptcp;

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

	/**
	 * The three paste arrays are final and always keep the same array object. Their setters copy
	 * into them instead of replacing them.
	 */
	final String pasteBuffers[];

	/**
	 * Returns the live array, so changes made by the caller change this profile.
	 */
	public String[] getPasteBuffers() {
		return pasteBuffers;
	}

	public void setPasteBuffers(String buffers[]) {
		// Exactly 10 elements are required; null or any other length throws before anything is
		// copied, so the stored array is left unchanged.
		if (buffers == null || buffers.length != 10) {
			throw new IllegalArgumentException("buffers must be 10 element array");
		}
		System.arraycopy(buffers, 0, pasteBuffers, 0, 10);
	}
	
	final int pasteSizes[];

	public int[] getPasteSizes() {
		return pasteSizes;
	}
	
	final String names[];
	
	public String[] getNames() {
		return names;
	}

	/**
	 * Same 10-element rule as setPasteBuffers. The values are copied, so the caller's array can be
	 * reused afterwards.
	 */
	public void setPasteSizes(int sizes[]) {
		if (sizes == null || sizes.length != 10) {
			throw new IllegalArgumentException("sizes must be 10 element array");
		}
		System.arraycopy(sizes, 0, pasteSizes, 0, 10);
	}
	
	/**
	 * Same 10-element rule. The values are copied into the existing names array, not stored by
	 * reference.
	 */
	public void setNames(String names[]) {
		if (names == null || names.length != 10) {
			throw new IllegalArgumentException("names must be 10 element array");
		}
		System.arraycopy(names, 0, this.names, 0, 10);
	}

	boolean incSyn;

	public boolean includeSyn() {
		return incSyn;
	}

	public void setIncludeSyn(boolean includeSyn) {
		incSyn = includeSyn;
	}
	
	boolean incSub;
	
	public boolean includeSub() {
		return incSub;
	}
	
	public void setIncludeSub(boolean includeSub) {
		incSub = includeSub;
	}

	boolean genPerTrans;

	public boolean generatePerTrans() {
		return genPerTrans;
	}

	public void setGeneratePerTrans(boolean generatePerTrans) {
		genPerTrans = generatePerTrans;
	}

	/**
	 * This field may be null; updateTDFsLibrary checks for that before relinking it.
	 */
	IdNamePair testDataFile;

	public IdNamePair getTestDataFile() {
		return testDataFile;
	}
	
	public void setTestDataFile(IdNamePair file) {
		testDataFile = file;
	}

	boolean incAka;
	
	public void setIncludeAka(boolean incAka) {
		this.incAka = incAka;
	}

	public boolean getIncludeAka() {
		return incAka;
	}

	boolean incHttp;
	
	public void setIncludeHttp(boolean incHttp) {
		this.incHttp = incHttp;
	}

	public boolean getIncludeHttp() {
		return incHttp;
	}

	String akaVersion;
	
	public void setAkaVersion(String version) {
		this.akaVersion = version;
	}

	public String getAkaVersion() {
		return akaVersion;
	}

	String algorithm;

	public void setAlgorithm(String algo) {
		this.algorithm = algo;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	String secretKey;

	public void setSecretKey(String k) {
		this.secretKey = k;
	}

	public String getSecretKey() {
		return secretKey;
	}

	String opVar;

	public void setOpVar(String op) {
		this.opVar = op;
	}

	public String getOpVar() {
		return opVar;
	}

	boolean useAkaForIpSec;

	public void setUseAkaForIpSec(boolean enable) {
		this.useAkaForIpSec = enable;
	}

	public boolean getUseAkaForIpSec() {
		return useAkaForIpSec;
	}

	String digestUri;

	public void setDigestUri(String uri) {
		digestUri = uri;
	}

	public String getDigestUri() {
		return digestUri;
	}

	// Lite profile fields

	public int targetHost;

	/**
	 * Index 0 is the main target and the rest are subflows; see getSubflows.
	 */
	public List<Connection5Tuple> liteConnections = new ArrayList<Connection5Tuple>();
	
	String dnsHost; 
	
	public String getDnsHostName() {
		return dnsHost;
	}

	public void setDnsHostName(String dnsHostName) {
		dnsHost = dnsHostName; 
	}

	String dnsIpv6 = null; 
	
	public String getDnsIpv6() {
		return dnsIpv6;
	}
	
	public void setDnsIpv6(String dnsIpv6) {
		this.dnsIpv6 = dnsIpv6;
	}

	String dnsIpv4 = null; 
	
	public String getDnsIpv4() {
		return dnsIpv4;
	}
	
}
