package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.ApacheBase64EncDec;
import com.minobex.sp.common.Checksum;
import com.minobex.sp.common.Encryption;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"CheckStyle", "unchecked"})
public final class TcProfileInfo implements TclAccess
{
	
	RepositoryItemInfo repoInfo = new RepositoryItemInfo(4);
	float transRate;
	boolean persistentConnection;
	String dataProtocol;
	final ArrayList<Command> commands = new ArrayList<>();
	TlsInfo tlsInfo = new TlsInfo();
	UlpInfo ulpInfo = new UlpInfo();
	LppInfo lppInfo = new LppInfo();
	LppeInfo lppeInfo = new LppeInfo();
	IdNamePair testDataFile; 
	public int targetHost;
	public List<Connection5Tuple> liteConnections = new ArrayList<>();
	public List<Message> liteMessages = new ArrayList<>();
	public int scenarioGroup;
	RtpMediaInfo rtpMediaInfo = new RtpMediaInfo();
	RtpVoiceInfo rtpVoiceInfo = new RtpVoiceInfo();
	RtpVideoInfo rtpVideoInfo = new RtpVideoInfo();
	AbrMediaInfo abrMediaInfo = new AbrMediaInfo();
	QuicInfo quicInfo = new QuicInfo();
	int ipHeaderSize = 0;
	int numTxCtlPkts = 0;
	int numRxCtlPkts = 0;
	boolean separateTgtRate = false;
	float tgtTransRate;

	

	// Hashes the repository name together with the scenario group and save level, then returns it
	// as Base64. It returns null if the hash algorithm is unavailable.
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
		boolean foundIssue = false;
		int max = 0;
		boolean [] mhosta = new boolean[20];
		// The minimum starts at 20, so any host below 20 counts as a change, including a list
		// whose hosts already start at 0. With an empty list nothing moves and the method returns
		// false.
		int min = 20;
		for (Connection5Tuple con : liteConnections) {
			if (con.host < min) {
				foundIssue = true;
				min = con.host;
			}			
		}
		// Subtracts the minimum so the lowest host becomes 0, then marks each used index. The
		// array grows to max + 1 whenever a host reaches past its end, so host values above 19
		// stay in range.
		for (Connection5Tuple con : liteConnections) {
			con.host -= min;
			if (con.host > max) {
				max = con.host;
			}
			if (max >= mhosta.length) {
				boolean[] mhostb = mhosta;
				mhosta = new boolean[max + 1];
				System.arraycopy(mhostb,  0, mhosta,  0, mhostb.length);				
			}
			mhosta[con.host] = true;
		}

		// A host index absent from the seen set is removed by moving every higher index down by
		// one. Example: after the shift, hosts {0, 2, 5} become {0, 1, 3} at i = 1 and then {0, 1,
		// 2} at i = 3. The bound max is read once, so hosts are never compared above their
		// original top value.
		for (int i = 0; i < max; i++) {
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
	
	public String validateLite() {

		// The checks stop at the first failure and return its message; null means the lite
		// settings are valid. get(0) below depends on this size check first.
		if (liteConnections.size() == 0 || liteConnections.size() > 325) {
			return Strings.GTEandLTE("Number of connections/5-tuples", "1",
					String.valueOf(325));
		}
		if (persistentConnection && (!"tcp".equals(liteConnections.get(0).protocol))) {
			return "PersistentConnection only applies when first connection uses TCP";
		}

		Map<String, Integer> seenServerFlowTOS = new HashMap<String, Integer>();
		Map<String, Integer> seenServerFlowCounts = new HashMap<String, Integer>();

		for (Connection5Tuple con : liteConnections) {
			if (con.host < 0 || con.host > 20) {
				return Strings.GTEandLTE("Connection " + con.index + ", Host index", "0", String.valueOf(20));
			}
			if (!("tcp".equals(con.protocol)) && !("udp".equals(con.protocol))) {
				return "Connection " + con.index + ", Protocol must be either " + "tcp" + " or " + "udp";
			}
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
			// The segment size has to be larger than the header size, so a zero segment fails even
			// when the header size is 0.
			if (con.segmentSize <= ipHeaderSize) {
				return "Header Size must be (much) less than Segment Size";
			}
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
			
			// The IPv6 address and the query name are checked only when an IPv4 DNS server is set.
			// The name must be 1 to 128 letters, digits, dots or hyphens.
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

			// Connections that share host, server port and protocol form one server flow. They
			// must agree on TOS, and the count kept here is used below to detect flows with more
			// than one connection.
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
			Integer serverFlowCount = seenServerFlowCounts.get(flowkey);
			if (serverFlowCount == null) {
				serverFlowCount = 0;
			}
			serverFlowCount = serverFlowCount + 1;
			seenServerFlowCounts.put(flowkey, serverFlowCount);
		}
		
		// A flow with more than one connection is reported as a Super DMF. The first connection
		// may not be UDP when it is part of one, and no connection on one may be server initiated.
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
		if (ipHeaderSize == 0 && (numTxCtlPkts > 0 || numRxCtlPkts > 0)) {
			return "# of Control Packets must be 0 when Header Size is 0";
		}
		int[] numRequestsPerConnection = new int[liteConnections.size()];
		int[] numResponsesPerConnection = new int[liteConnections.size()];
		int[] flowySizePerConnection = new int[liteConnections.size()];
		int txnTime = 0;
		for (Message msg : liteMessages) {
			int connIdx = msg.connectionIndex;
			// The index is checked before it is used against the per-connection arrays, so a bad
			// index returns an error instead of throwing. DistTdfs on a message throws rather than
			// returning a message.
			if (connIdx < 0 || connIdx >= numRequestsPerConnection.length) {
				return "Message " + msg.index + " has invalid ConnectionIndex";
			}
			if (Message.CLIENT_TO_SERVER.equals(msg.sender)) {
				numRequestsPerConnection[connIdx]++;
			}
			else if (Message.SERVER_TO_CLIENT.equals(msg.sender)) {
				numResponsesPerConnection[connIdx]++;
			}

			// Message data is hex text with two characters per byte, so the byte count is half its
			// length. Example: "0A1B" is 2 bytes. The per-connection total below also counts
			// characters, so 20000000 characters is reported as 10000000 bytes.
			int sizeBytes = msg.message.length() / 2;
			if (sizeBytes > Message.MAX_SIZE_BYTES) {
				return Strings.LTE("Single Message byte count", String.valueOf(Message.MAX_SIZE_BYTES));
			}
			if (msg.message.length() % 2 != 0 || !msg.message.matches("[a-fA-F0-9]*")) {
				return "Message data must consist of only 8-bit ascii bytes represented as pairs of hex characters";
			}
			flowySizePerConnection[connIdx] += msg.message.length();
			if (flowySizePerConnection[connIdx] > 20000000) {
				return Strings.LTE("Total message bytes per connection", String.valueOf(20000000 / 2));
			}
			if (msg.sendDelay > 0) {
				txnTime += msg.sendDelay;
			}
			if (msg.distTdfs.size() > 0) {
				throw new RuntimeException("Invalid Message, DistTdf not allowed in Lite DMF Messages");
			}
		}
		// The delays add up to the time of one transaction in ms, so the rate may not exceed 1000
		// / txnTime. Example: delays of 250 ms allow at most 4 trans/s. Negative delays are
		// skipped, and with no delay there is no limit.
		if (txnTime > 0) {
			if (transRate > 1000.0 / txnTime) {
				return "A transaction rate of " + transRate + "(trans/s) is too fast to allow a total transaction time of " + txnTime + "(ms),\neither lower the rate <"
						+ (1000.0 / txnTime) + "(trans/s) or reduce the message delays <" + ((1.0F / transRate) * 1000.0F) + "(ms)";
			}
		}

		// Connections with more messages than one type allows are converted to the advanced form
		boolean needToAdd5thMessage = false;
		// Every connection needs at least one message. Requests and responses are each limited to
		// 2048, and a larger combined total triggers the converter, whose error is returned as the
		// result.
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
			if ((numRequestsPerConnection[connIdx] + numResponsesPerConnection[connIdx]) > 2048) {
				needToAdd5thMessage = true;
			}
		}
		// The converter receives this object and runs before the target-rate check, so that check
		// sees the state left after conversion.
		if (needToAdd5thMessage) {
			LiteToAdvancedConverter adapter = new LiteToAdvancedConverter(this);
			String errMsg = adapter.convert();
			if (errMsg != null) {
				return errMsg;
			}
		}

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
		// Direction 2 checks only the receive settings. Direction 3 also checks them when the two
		// directions differ. Every direction other than 2 checks the transmit settings.
		boolean recvGroupEnabled = (rtpMediaInfo.direction == 3 ? !rtpMediaInfo.sameInBothDirections : false);
		if (rtpMediaInfo.direction == 2 || recvGroupEnabled) {
			if (rtpMediaInfo.rxInterval < 1 || rtpMediaInfo.rxInterval > 65535) {
				return Strings.GTEandLTE("RTP File Rx Interval", "1", "65535");
			}
			if (rtpMediaInfo.rxSize < 100 || rtpMediaInfo.rxSize > 1024) {
				return Strings.GTEandLTE("RTP File Rx Size", "100", "1024");
			}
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

	
	public String validateRtpVideo() {
		return rtpVideoInfo.validateInfo();
	}

	
	public String getMeta3Info() {
		return String.valueOf(targetHost);
	}
	
	public boolean isBasicData() {
		return ("tcp".equals(dataProtocol)) || ("sctp".equals(dataProtocol)) || ("ping".equals(dataProtocol)) ||
				("raw".equals(dataProtocol)) || ("udp".equals(dataProtocol)) || ("fb_tcp".equals(dataProtocol)) ||
				("fb_udp".equals(dataProtocol)) || ("twamp_lite".equals(dataProtocol)) || ("tracert".equals(dataProtocol));
	}

	
	public boolean isFbBasicData() {
		return ("fb_tcp".equals(dataProtocol)) || ("fb_udp".equals(dataProtocol));
	}

	
	public boolean isFireball() {
		// Throws if dataProtocol is null, unlike the equals checks above.
		return (dataProtocol.startsWith("fb_"));
	}

	
	// Gathers every test data file this profile refers to. A filler file counts only when no
	// filler size and no certificates are set. Otherwise certificate and key files are added, and
	// a server with several distribution files adds all of them. Duplicates are kept.
	public ArrayList<IdNamePair> getTestDataFiles() {
		ArrayList<IdNamePair> tdfs = new ArrayList<>();
		for (Command cmd : commands) {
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
		// The TLS certificate and key files are included only when PSK ciphers are off.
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
	
	
	// Fills the two lists given by the caller, adding to whatever they already hold. Lite profiles
	// take files from messages, where any sender other than client-to-server counts as server;
	// other profiles take them from commands.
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
					// If no percentage is above 0, this stays null and null is added to the list.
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
}
