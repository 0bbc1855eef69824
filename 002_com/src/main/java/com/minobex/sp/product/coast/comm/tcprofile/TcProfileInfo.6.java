package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.product.coast.testcase.DataUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one traffic profile's settings and renders them as a Tcl script that rebuilds the profile
 * through ls::create and ls::config on a Dmf object held in $dmf_.
 */
public final class TcProfileInfo implements TclAccess
{
	// Port Information
	boolean clientPortRange;
	int minClientPort;
	int maxClientPort;

	// Basic Information
	String dataProtocol;
	boolean persistentConnection;
	TlsInfo tlsInfo = new TlsInfo();
	UlpInfo ulpInfo = new UlpInfo();
	TracerouteInfo tracerouteInfo = new TracerouteInfo();
	LppInfo lppInfo = new LppInfo();
	LppeInfo lppeInfo = new LppeInfo();
	boolean startPaused;
	boolean startOnEvent;
	
	// Basic Lite data specific fields
	public List<Connection5Tuple> liteConnections = new ArrayList<Connection5Tuple>();
	public List<Message> liteMessages = new ArrayList<Message>();
	
	// for Studio Scenarios
	public int scenarioGroup;

	// Http/https data specific fields
	boolean httpRedirectEn;
	final String [] httpDnsIPs;
	final String [] httpDnsHostnames;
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
	
	// Advanced Tcp Information
	int minTcpHeaderSize = 20;
	int ipHeaderSize = 0;
	int numTxCtlPkts = 0;
	int numRxCtlPkts = 0;
	int burstCount = 1;
	boolean sampPktEn = false;
	boolean innerHeaderChecksumValidation = false;
	boolean separateTgtRate = false;
	boolean clientIgnoresACK3WayHandshake = false;

    /**
     * Builds the script in one of three layouts, chosen by dataProtocol: "lite", a general layout
     * for the protocols the first test does not list, and a shared layout for basic, rtp, abr,
     * dns, quic and ulp. Many options are appended to the preceding ls::config line rather than
     * starting their own, so moving an append changes which command an option belongs to.
     */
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
            	// A studio scenario (group above zero) stops right after the protocol line. Only a
            	// marker comment follows, so no connections, messages or paste buffers are
            	// written.
            	if (scenarioGroup > 0)
            	{
            		sb.append("\n\n### Studio Scenarios cannot be saved as Tcl");
            		return sb.toString();
            	}
            	
            	sb.append("\nls::config $dmf_ -PersistentConnection " + isPersistentConnection()); 

            	// Options at their default are written as commented-out lines. The script still
            	// shows each option and its value but does not set it.
            	if (startPaused)
            		sb.append("\nls::config $dmf_  -StartPaused " + startPaused);
            	else
            		sb.append("\n# ls::config $dmf_  -StartPaused " + startPaused);
            		
                // Zero means "not set" here. Only a positive header size or packet count is
                // applied; zero and negative values are written as comments.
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

            sb.append("\nls::config $dmf_ -ClientPort " + getClientPort()); 
            // without a port range the rest of the line is written as a Tcl comment
            if (!clientPortRange)
                sb.append("  ;# ");
            sb.append(" -IsClientPortRange " + clientPortRange);
            // Max and min client ports start a new line, so in this layout they are always
            // applied, with or without a port range.
            sb.append("\nls::config $dmf_  -MaxClientPort " + maxClientPort);
            sb.append(" -MinClientPort " + minClientPort);

            sb.append("\nls::config $dmf_  -ServerPort " + getServerPort());
            
            sb.append("\nls::config $dmf_ -InitiatingSide " + getInitiatingSide());
            sb.append(" -DisconnectSide " + getDisconnectSide());
            sb.append("\nls::config $dmf_ -DataProtocol " + getDataProtocol());
            sb.append(" -UnderlyingProtocol " + getUnderlyingProtocol());
            sb.append("\nls::config $dmf_ -ProtocolId " + getProtoId());

            // The two start options share one line, so both are applied when either is true and
            // both are commented out when both are false.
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

            // The DNS options apply only when a domain name is set. dnsHost and dnsIpv4 are read
            // with length(), so they must not be null when this runs.
            if (dnsHost.length() > 0)
            {
            	// An empty IPv4 server comments out the whole line, so the IPv6 server address is
            	// dropped too, even when it is set.
            	if (dnsIpv4.length() == 0)
            		sb.append("\n# ls::config $dmf_  -DnsServerIpv4Address \"" + dnsIpv4 + "\" -DnsServerIpv6Address \"" + dnsIpv6 + "\""); 
            	else
            		sb.append("\nls::config $dmf_  -DnsServerIpv4Address \"" + dnsIpv4 + "\" -DnsServerIpv6Address \"" + dnsIpv6 + "\""); 

            	if (dnsInPco)
            		sb.append("\nls::config $dmf_  -DnsInPco " + dnsInPco); 
            	else
            		sb.append("\n# ls::config $dmf_  -DnsInPco " + dnsInPco); 
                
            	// Per-transaction DNS update is applied whenever connections are not persistent,
            	// or when it is explicitly true. Only a persistent connection with the flag off
            	// leaves it commented.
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
            // 20 is the floor. Only a larger minimum TCP header size is applied.
            if (minTcpHeaderSize > 20)
                sb.append("\nls::config $dmf_  -MinTcpHeaderSize " + minTcpHeaderSize);
            else
            	sb.append("\n# ls::config $dmf_  -MinTcpHeaderSize " + minTcpHeaderSize);

            sb.append("\nls::config $dmf_ -TypeOfService " + getTypeOfService());
            sb.append(" -TimeToLive " + getTimeToLive());
            
            // The checksum option joins the TypeOfService/TimeToLive line and is written only for
            // fb basic data.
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
            // This option is appended to the WaitForSubflows line, not to a line of its own.
            sb.append(" -SeparateTgtRate " + separateTgtRate);   
            if (separateTgtRate)
            	sb.append("\nls::config $dmf_ -TgtTransactionRate " + getTgtTransRate());   
            
            // With no test data file, library -1 and an empty name are written, so the script
            // always sets both options.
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
            		// httpDnsIPs is read at the same index as httpDnsHostnames, so it must be at
            		// least as long. Empty host names are skipped but keep their index, so entries
            		// may run (0), (2) with a gap.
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
            // getNames() and getPasteSizes() are read at each paste buffer index, so they must
            // have at least as many entries as getPasteBuffers().
            for (int i = 0; i < getPasteBuffers().length; i++)
            {
                sb.append("\nls::config $dmf_.PasteBuffer(" + i + ") -Name \""); sb.append(XMLHandler.EscapeForTcl(getNames()[i]) + "\"");
                sb.append(" -Size " + getPasteSizes()[i]);
                sb.append(" -InitialValue \""); sb.append(XMLHandler.EscapeForTcl(getPasteBuffers()[i]) + "\"");
            }
            
            sb.append("\n" + "\n### Subflows\n");
            for (int i = 0; i < getSubProfiles().size(); i++)
            {
            	// Every subprofile entry must be an IdNamePair, or this cast throws
            	// ClassCastException.
            	IdNamePair profile = (IdNamePair)getSubProfiles().get(i);
    			sb.append("\nls::create SubFlow -under $dmf_ ");
    			sb.append("-Library " + profile.getId() + " -name \"");
    			sb.append(profile.getName() + "\"");
            }
            
            sb.append("\n"+"\n### Commands/Messages\n");
            for (int i = 0; i < getCommands().size(); i++)
            {
                // Every command entry must be a Command, or this cast throws ClassCastException.
                Command command = (Command)getCommands().get(i);
                sb.append("\nset cmd_ [ls::create Command -under $dmf_]");
                command.dumpTclConfig("$cmd_", sb);
                sb.append("\n");
            }
            return sb.toString();
        }

        // basic, rtp, abr, dns, quic or ulp
        sb.append("\nls::config $dmf_ -DataProtocol " + getDataProtocol());
        sb.append("\nls::config $dmf_ -ClientPort " + getClientPort()); 
        sb.append(" -IsClientPortRange " + clientPortRange);
        
        // The min and max client ports are written only when a range is in use.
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
        if ("udp".equals(dataProtocol) || "fb_udp".equals(dataProtocol))
        {
        	// Burst count is written only for udp and fb_udp; zero or less is commented out.
        	if (burstCount > 0)
                sb.append("\nls::config $dmf_  -BurstCount " + getBurstCount());   
        	else
            	sb.append("\n# ls::config $dmf_  -BurstCount " + getBurstCount());   
        	if ("udp".equals(dataProtocol))
        	{
        		// The sample packet options appear only for "udp" with this feature enabled. Rate
        		// and clock skew are appended to the SamplePktEn line, so when sampling is off
        		// they are commented out with it.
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
    		 
        	// In this layout, per-transaction update and domain name share one applied line, with
        	// no check on persistent connections.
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

        // Only the block for the selected protocol is written, after all the shared options.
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
        	// The ulp block has no section header. TLS is written only when present, while the LPP
        	// and LPPe blocks are always written.
        	ulpInfo.dumpTclConfig("\nls::config $dmf_.UlpInfo ", sb);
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
        	// fb basic data writes the expansion ratio as returned and adds the checksum option.
        	sb.append("\nls::config $dmf_ -HostDataExpansionRatio " + getHostDataExpansion());
        	sb.append(" -InnerHeaderChecksumValidation " + innerHeaderChecksumValidation);
        }
        else
        	sb.append("\nls::config $dmf_ -HostDataExpansionRatio " + (int)getHostDataExpansion());

        return sb.toString();
    }
}
