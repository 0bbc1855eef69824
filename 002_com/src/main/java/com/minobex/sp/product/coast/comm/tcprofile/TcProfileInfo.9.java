package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class TcProfileInfo implements TclAccess
{
	public static final String[] ALL_TRANSPORT_PROTOCOLS = {"udp","tcp","sctp","http","https", "redirect_to_https", "rtp","wtp","raw", "tls", "tcpudp", "tcpudp_imssec"};
	public static final String[] SIDES = {"Client","Server"};
	public static final String[] TRANS_DIST = {"Fixed","Uniform","Normal","Poisson"};
	
	public static final String[] RST_FIN;
		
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
	final ArrayList<IdNamePair> subProfiles = new ArrayList<IdNamePair>();
	TlsInfo tlsInfo = new TlsInfo();
	UlpInfo ulpInfo = new UlpInfo();    // ulp profile for this dmf
	LppInfo lppInfo = new LppInfo();    // lpp profile for this dmf
	LppeInfo lppeInfo = new LppeInfo(); // lppe profile for this dmf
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
	long  ppid;
	boolean push;
	boolean waitForSubflows;
	public int targetHost;
	public List<Connection5Tuple> liteConnections = new ArrayList<Connection5Tuple>();
	public List<Message> liteMessages = new ArrayList<Message>();
	
	boolean httpRedirectEn;
	boolean httpRewordUrl;
	int ackEveryNumPackets = 0;
	
	//RTP specific params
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
	
	@Override
	public TclAccess getChildHandle(List<TclJavaObjectRef> refs)
			throws TclException 
	{			
		TclUtil.DisplayTrace(refs);
	
		TclJavaObjectRef ref = refs.get(0);
		
		String type = ref.name.toLowerCase();
		// A negative or zero index from the reference is clamped to 0, so "command" with no index
		// and with index 0 both give the first entry.
		int ndx = ref.index > 0 ? ref.index : 0;
					
		if (type.equals("command"))
		{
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
				// The shared pair object is retagged as a Subflow in the Library on each lookup
				// before it is handed to Tcl; the list entry itself is changed, not a copy.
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
			// Only ten paste buffers exist, indexes 0 to 9; each lookup builds a new accessor
			// rather than returning a stored one.
			if (ndx >= 0 && ndx < 10)
			{	
				return new PasteBufferTclAccess(ndx);					
			}
			else
			{
				throw TclUtil.GenericException("No PasteBuffer at index " + ndx);
			}						
		}
		
		
		// Once TLS is on, every name that reaches this point returns tlsInfo, so the
		// protocol-specific children below are only reachable when hasTls() is false.
		if(hasTls())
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
		else if ("http".equals(dataProtocol) && type.equals("httpdnsentry") && httpRedirectEn) {
			if (ndx >= 0 && ndx < 10)
			{	
				return new HttpDnsTclAccess(ndx);					
			}
			else
			{
				throw TclUtil.GenericException("No HttpDnsEntry at index " + ndx);
			}	
		}		
		
		
		
		// Reached both for unknown names and for known names whose protocol guard does not match,
		// such as asking for dnsinfo while the protocol is http.
		throw TclUtil.UnknownChild("Dmf", type);
	}

	@Override
	public void setAttribute(TclJavaObjectRef ref, TclObject tclValue_)
			throws TclException 
	{			
		final String attrName = ref.name.toLowerCase();
		
		// Children are only reached through getChildHandle, so an attempt to assign them is
		// refused outright.
		if (attrName.equals("children") || attrName.equals("children-"))
		{
			throw TclUtil.NoChildrenMsg("Dmf");
		}
		else if (attrName.equals("name"))
		{
			final String name = tclValue_.toString();
			// An empty name is stored without validation, so a name can be cleared; any other name
			// must pass the repository check first.
			if (name.length() > 0)
			{
				String err = RepositoryItemInfo.IsValidName(name);
				if (err != null) throw TclUtil.GenericException(err);
			}
			repoInfo.setName(name);
		}
		else if (attrName.equals("library"))
		{
			// A non-numeric value throws NumberFormatException here rather than a TclException,
			// unlike the other integer attributes.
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
			// Splits on single spaces and drops empty tokens, so "a  b " yields the two keywords
			// "a" and "b".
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
			// An empty value or any casing of "none" is stored as lowercase "none"; anything else
			// must be one of ALL_TRANSPORT_PROTOCOLS.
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
			// The range is checked before assignment so a rejected size leaves the previous
			// sizeInt in place; the same pattern holds for every checked setter below.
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
			// Fractional ratios are kept only for the basic-data case; otherwise the value is
			// parsed as a short and widened to float, so "1.5" is rejected there.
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
			// A length of 3 to 10 allows "0x" plus 1 to 8 hex digits, e.g. "0x1" or "0xFFFFFFFF";
			// the regex below then checks the characters, since by itself it would also accept a
			// bare "0x".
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
			// An empty value clears the field; otherwise a "0x" hex string is required, which with
			// no length limit here may be just "0x".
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
			// Digits and dots alone still allow forms like "1..2", so the parser and the IPv4 test
			// must both accept the value before it is stored.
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
			int uid = TclUtil.ParseInt(tclValue_);
			// A library id of -1 means no test data file and drops any pending name; any other id
			// creates the pair on first use with an empty name.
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
			String name = tclValue_.toString();
			// An empty name never creates a pair. When a pair exists and it has no library set (id
			// -1), the pair is discarded; otherwise its name is cleared.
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
				// Returns early so an empty name never reaches the code below, which would create
				// a pair with id -1.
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
			// The target host is an index into 20 slots, 0 to 19.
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
			// TCP headers run from 20 bytes with no options to 60 bytes at most, so values outside
			// that range are refused.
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
			// Only 0 or 1 are accepted, so this behaves as an on/off switch stored as an int.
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
			// Unknown names fail loudly rather than being ignored, so a misspelled attribute in a
			// script surfaces as an error.
			throw TclUtil.UnknownWritableAttribute("Dmf", attrName);
		}			
	}	
}
