package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePairElement;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;
import java.util.Collection;

public final class TcProfileElement
{

    private static final String A_RTPM_RX_TDF_LIB = "rml";
    private static final String A_RTPM_RX_TDF_NAME = "rmn";

    // <editor-fold defaultstate="collapsed" desc="RTP common Attribute Names">

    // RTP common attributes
	private static final String A_RTPM_CALL_HOLD_TIME = "cht";
	private static final String A_RTPM_CALL_PENDING_TIME = "cpt";

	// </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="RTP Voice Attribute Names">

	private static final String E_RTP_VOICE = "rtpvoice";

    private static final String A_RTPV_MODE = "m";
    private static final String A_RTPV_TERMINATOR_MODE = "tm";
    private static final String A_RTPV_JITTER = "j";
    private static final String A_RTPV_MAX_DELAY = "md";
    private static final String A_RTPV_CODEC = "c";
    private static final String A_RTPV_CODEC_SDP = "sc";
    private static final String A_RTPV_SAMPLES_PP = "spp";
    private static final String A_RTPV_BITRATE = "r";
    private static final String A_RTPV_FRAME_INTERVAL = "fi";
	private static final String A_RTPV_FRAME_FORMAT = "ff";
    private static final String A_RTPV_PAYLOAD_TYPE = "p";
    private static final String A_RTPV_PAYLOAD_FORMAT = "pf";
    private static final String A_RTPV_MAX_RATE = "mr";
    private static final String A_RTPV_MAX_INTERLEAVE = "mi";
    private static final String A_RTPV_VAD = "vad";
    private static final String A_RTPV_BANDWIDTH = "bw";
    private static final String A_RTPV_RX_TDF_LIB = "rml";
    private static final String A_RTPV_RX_TDF_NAME = "rmn";

    //RX Packet gap profile parameters.
    private static final String A_RTPV_PKT_GAP_EN = "pge";
    private static final String A_RTPV_PKT_GAP_SH = "pgs";
    private static final String A_RTPV_PKT_GAP_MED = "pgm";
    private static final String A_RTPV_PKT_GAP_LG = "pgl";

    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="RTP Video Attribute Names">

    private static final String E_RTP_VIDEO = "rtpvideo";

    // </editor-fold>

    
    // <editor-fold defaultstate="collapsed" desc="ABR Media Attribute Names">

    private static final String E_ABR_MEDIA = "abrmedia";

    // abr client attributes
    private static final String A_ABRM_CLN_RMT_FILE = "crf";
    private static final String A_ABRM_CLN_DWNLD_Q = "cdq";
    private static final String A_ABRM_CLN_MAN_COMP = "cmc";

    // abr loss emulation
    private static final String A_ABRM_SVR_EN = "sen";
    private static final String A_ABRM_SVR_COMP_MAN = "scm";
    private static final String A_ABRM_SVR_LO_TDF_LIB = "sltl";
    private static final String A_ABRM_SVR_LO_TDF_NAME = "sltn";
    private static final String A_ABRM_SVR_MED_TDF_LIB = "smtl";
    private static final String A_ABRM_SVR_MED_TDF_NAME = "smtn";
    private static final String A_ABRM_SVR_HI_TDF_LIB = "shtl";
    private static final String A_ABRM_SVR_HI_TDF_NAME = "shtn";

    // abr server attrs
    private static final String A_ABRM_SVR_SEG_LEN = "ssl";
    private static final String A_ABRM_SVR_SEG_TYPE = "sst";
	private static final String A_ABRM_SVR_MANIFEST_TYPE = "smt";
    private static final String A_ABRM_SVR_DWNLK_MBR = "smbr";
    private static final String A_ABRM_SVR_DWNLK_DIST  = "sdi";
    private static final String A_ABRM_SVR_DWNLK_DEV  = "sde";


    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="DNS Attribute Names">

    private static final String E_PROTO_DNS = "pdns";
    private static final String A_DNS_AUTO_INC = "dnsautoinc";

    private static final String E_DNS_QUERY = "dnsquery";
    private static final String A_DNS_QUERY_TYPE = "qt";
    private static final String A_DNS_QUERY_CLASS = "qc";
    private static final String A_DNS_QUERY_NAME = "qn";

    private static final String A_DNS_NAT_EN = "nen";
    private static final String A_DNS_NAT_RATIO = "nr";
    private static final String A_DNS_NAT_ST_IP_ADDR = "nip";
    private static final String A_DNS_NAT_ST_PORT = "nsp";
    private static final String A_DNS_NAT_PORT_CHUNK_SIZE = "npcs";


    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="QUIC Attribute Names">

    private static final String E_QUIC = "quic";
    private static final String A_QUIC_URL = "url";
    private static final String A_QUIC_PE = "pe";
    private static final String A_QUIC_REQ = "req";
    private static final String A_QUIC_RSP = "rsp";
    private static final String A_QUIC_VER = "qv";
    private static final String A_QUIC_CLIENT_RETRIES = "qcr";
    private static final String A_QUIC_CLIENT_RETRY_TIMEOUT = "qcrt";
    private static final String A_QUIC_STREAMS = "qspc";
    private static final String A_QUIC_PKT_SIZE = "qps";
    private static final String A_QUIC_CLIENT_PORT_REUSE = "qcpruse";

    // </editor-fold>



	TcProfileInfo info = new TcProfileInfo();

    private final RepositoryItemInfoElement repoElement = new RepositoryItemInfoElement();
    private String errorMessage;

    /**
     * Returns information regarding the TCProfile element
     * @return TcProfileInfo object
     */
    public TcProfileInfo getInfo()
	{
		// returns a copy of the held info
		return new TcProfileInfo(info);
	}

    /**
     * Get the error message from last operation
     * @return Error message string
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }
    /**
     * Set the error message
     * @param errorMessage
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
	/**
	 * Sets information into the TcProfile element
	 * @param info holds data for XML element
	 */
	public void setInfo(TcProfileInfo info)
	{
		this.info = info;
	}
	// <editor-fold defaultstate="collapsed" desc="formatters">
	/**
	 * Translates a collection of TcProfileInfo objects to XML
	 * @param profileList the objects that hold the profile data
	 * @return a XML string representing all the elements in the collection
	 */
	public String formatElement(Collection profileList)
	{
		StringBuilder xml = new StringBuilder(512);
		xml.append("<tc_prfs>\n");
		for(Object obj : profileList)
		{
			TcProfileInfo info = (TcProfileInfo)obj;
			xml.append(formatElement(info));
		}
		xml.append("</tc_prfs>\n");
		return(xml.toString());
	}

    /**
     * Translates the Tc Profile data into XML string
     * @param info holds the TcProfile data
     * @return the Tc Profile data as an XML string
     */
	public String formatElement(TcProfileInfo info)
	{
		this.info = info;
		return formatElement();
	}

    /**
     * Translates the Tc Profile data into XML string
     * @return the Tc Profile data as an XML string
     */
	public String formatElement()
	{
		if(null == this.info)
			throw new NullPointerException("info is null");

        StringBuilder xml = new StringBuilder();

        RepositoryItemInfo repoInfo = this.info.getCommon();

        if(!this.info.getDataProtocol().equals("lite"))
        {
            xml.append("<tc_prf ");

            xml.append("lsb" + "=\"" + this.info.loopStartsBefore + "\" ");
            xml.append("lea" + "=\"" + this.info.loopEndsAfter + "\" ");

            XMLHandler.FormatAttribute(xml, "cp", this.info.clientPort);
            if(this.info.clientPortRange) {
                XMLHandler.FormatAttribute(xml, "lcp", this.info.minClientPort);
                XMLHandler.FormatAttribute(xml, "ucp", this.info.maxClientPort);
            }

            xml.append("sp" + "=\"" + this.info.serverPort + "\" ");

            xml.append("is" + "=\"" + this.info.initiatingSide + "\" ");

            xml.append("ds" + "=\"" + this.info.disconnectSide + "\" ");

            xml.append("dp" + "=\"" + XMLHandler.encodeXMLString(this.info.dataProtocol) + "\" ");

            xml.append("up" + "=\"" + XMLHandler.encodeXMLString(this.info.underlyingProtocol) + "\" ");

            xml.append("pi" + "=\"" + this.info.protoId + "\" ");

            if(this.info.persistentConnection) {
                xml.append("persist=\"" + this.info.persistentConnection + "\" ");
            }

            xml.append("td" + "=\"" + XMLHandler.encodeXMLString(this.info.transDistribution) + "\" ");

            xml.append("sd" + "=\"" + this.info.intervalDeviation + "\" ");

            xml.append("tr" + "=\"" + this.info.transRate + "\" ");

            XMLHandler.FormatAttribute(xml, "tt", this.info.totalTransactions);

            XMLHandler.FormatAttribute(xml, "r", this.info.retries);

            XMLHandler.FormatAttribute(xml, "a", this.info.ackTime);

            XMLHandler.FormatAttribute(xml, "f", this.info.fragSize);

            XMLHandler.FormatAttribute(xml, "se", this.info.stopOnError);

            XMLHandler.FormatAttribute(xml, "sevt", this.info.startOnEvent);

            XMLHandler.FormatAttribute(xml, "paused", this.info.startPaused);

            // Values of zero are not passed
            if(this.info.ipHeaderSize > 0)
                XMLHandler.FormatAttribute(xml, "hs", this.info.ipHeaderSize);

            if(this.info.numTxCtlPkts > 0)
                XMLHandler.FormatAttribute(xml, "txctlpkt", this.info.numTxCtlPkts);

            if(this.info.numRxCtlPkts > 0)
                XMLHandler.FormatAttribute(xml, "rxctlpkt", this.info.numRxCtlPkts);

            if ("udp".equals(this.info.dataProtocol) || "fb_udp".equals(this.info.dataProtocol)) {
                if (this.info.burstCount > 1)
                    XMLHandler.FormatAttribute(xml, "bc", this.info.burstCount);

                if ("udp".equals(this.info.dataProtocol) && this.info.sampPktEn) {
                    XMLHandler.FormatAttribute(xml, "spr", this.info.sampPktRate);
                    XMLHandler.FormatAttribute(xml, "cs", this.info.estClockSkew);
                }
            }


            XMLHandler.FormatAttribute(xml, "clnignoreaiwhe", ""+
                    this.info.clientIgnoresACK3WayHandshake);

            XMLHandler.FormatAttribute(xml, "w", this.info.windowSize);

            XMLHandler.FormatAttribute(xml, "subr", this.info.subRun);

            XMLHandler.FormatAttribute(xml, "subs", this.info.subStop);

            XMLHandler.FormatAttribute(xml, "tl", this.info.timeToLive);

            XMLHandler.FormatAttribute(xml, "ts", this.info.typeOfService);

            XMLHandler.FormatAttribute(xml, "f3w", this.info.force3way);


            XMLHandler.FormatAttribute(xml, "mptcp", this.info.mptcp);

            XMLHandler.FormatAttribute(xml, "frt", this.info.fixedRetryTime);

            XMLHandler.FormatAttribute(xml, "fa", this.info.ackEveryNumPackets);

            // Only write out the TCP header size if it is larger than 20
            if (this.info.minTcpHeaderSize > 20)
            {
                    XMLHandler.FormatAttribute(xml, "tp", this.info.minTcpHeaderSize);
            }

            XMLHandler.FormatAttribute(xml, "szd", XMLHandler.encodeXMLString(
                                                      this.info.sizeDistribution));

            XMLHandler.FormatAttribute(xml, "szs", this.info.sizeDeviation);

            XMLHandler.FormatAttribute(xml, "sz", this.info.sizeInt);

            // Whole host data expansion values are written without a fraction
            if ((int)this.info.hostDataExpansion == this.info.hostDataExpansion)
    	            XMLHandler.FormatAttribute(xml, "hd", (int)this.info.hostDataExpansion);
            else
    		    XMLHandler.FormatAttribute(xml, "hd", "" + this.info.hostDataExpansion);

            XMLHandler.FormatAttribute(xml, "ihc", this.info.innerHeaderChecksumValidation);

            if (!this.info.incSyn)
                xml.append("isy" + "=\"0\" ");
            if (!this.info.incSub)
                xml.append("isb" + "=\"0\" ");

            if (this.info.genPerTrans)
                xml.append("gpt" + "=\"1\" ");

            // Test Data File associated with profile.
            if (null != this.info.testDataFile) {
                xml.append("dfi" + "=\"" + this.info.testDataFile.getId() + "\" ");
                xml.append("dfn" + "=\"" + XMLHandler.encodeXMLString(this.info.testDataFile.getName()) + "\" ");
            }

            if (this.info.incAka)
            {
                xml.append("aka" + "=\"t\" ");

                xml.append("aka_ver" + "=\"" + XMLHandler.encodeXMLString(this.info.akaVersion) + "\" ");

                xml.append("alg" + "=\"" + XMLHandler.encodeXMLString(this.info.algorithm) + "\" ");
                xml.append("sk" + "=\"" + XMLHandler.encodeXMLString(this.info.secretKey) + "\" ");
                xml.append("opv" + "=\"" + XMLHandler.encodeXMLString(this.info.opVar) + "\" ");

                if (this.info.useAkaForIpSec)
                    xml.append("uaka=\"t\" ");

                xml.append("du" + "=\"" + XMLHandler.encodeXMLString(this.info.digestUri) + "\" ");
                xml.append("cn" + "=\"" + XMLHandler.encodeXMLString(this.info.cnonce) + "\" ");

                xml.append("noc" + "=\"" +  this.info.nonceCount + "\" ");

                if (this.info.fixedRand.length() > 0)
                    xml.append("fr" + "=\"" + this.info.fixedRand + "\" ");
            }
            else if (this.info.incHttp)
            {
                xml.append("http" + "=\"t\" ");
                xml.append("alg" + "=\"" + XMLHandler.encodeXMLString(this.info.algorithm) + "\" ");
                xml.append("sk" + "=\"" + XMLHandler.encodeXMLString(this.info.secretKey) + "\" ");

                xml.append("du" + "=\"" + XMLHandler.encodeXMLString(this.info.digestUri) + "\" ");
                xml.append("cn" + "=\"" + XMLHandler.encodeXMLString(this.info.cnonce) + "\" ");
                xml.append("noc" + "=\"" +  this.info.nonceCount + "\" ");

                if (this.info.fixedRand.length() > 0)
                    xml.append("fr" + "=\"" + this.info.fixedRand + "\" ");
            }

            // Paste sizes, buffers and names
            for(int i=0; i < 10; i++)
            {
                if(this.info.pasteSizes[i] >= 0)
                    xml.append("s"+i + "=\"" + this.info.pasteSizes[i] + "\" ");
            }
            for(int i=0; i < 10; i++)
            {
                if(null != this.info.pasteBuffers[i] && this.info.pasteBuffers[i].length() > 0)
                    XMLHandler.FormatAttribute(xml, "b"+i,
                                                XMLHandler.EncodeXMLString(this.info.pasteBuffers[i]));
            }
            for(int i=0; i < 10; i++)
            {
                if(null != this.info.names[i] && this.info.names[i].length() > 0)
                    xml.append("n"+i + "=\"" + this.info.names[i] + "\" ");
            }

            XMLHandler.FormatAttribute(xml, "conn_only", this.info.connectOnly);

            XMLHandler.FormatAttribute(xml, "win_scaling", this.info.windowScaling);

            XMLHandler.FormatAttribute(xml, "dfaw", this.info.disableFinAckWait);

            XMLHandler.FormatAttribute(xml, "disc", this.info.disconnectType);

            XMLHandler.FormatAttribute(xml, "slow_start", this.info.slowStart);

            XMLHandler.FormatAttribute(xml, "mss", this.info.mss);

            if (this.info.dnsIpv4.length() > 0)
            {
                XMLHandler.FormatAttribute(xml, "dns4", this.info.dnsIpv4);
                XMLHandler.FormatAttribute(xml, "dns6", this.info.dnsIpv6);
                XMLHandler.FormatAttribute(xml, "hn", this.info.dnsHost);
                XMLHandler.FormatAttribute(xml, "dpt", this.info.dnsEachTransaction);
            }
            else if(this.info.dnsInPco)
            {
                XMLHandler.FormatAttribute(xml, "dpco", this.info.dnsInPco);
                XMLHandler.FormatAttribute(xml, "hn", this.info.dnsHost);
                XMLHandler.FormatAttribute(xml, "dpt", this.info.dnsEachTransaction);
            }

            XMLHandler.FormatAttribute(xml, "dias", this.info.dnsIpv6AddrSynthesis);
            if (this.info.dnsAsyncMode)
                XMLHandler.FormatAttribute(xml, "das", this.info.dnsAsyncMode);

            XMLHandler.FormatAttribute(xml, "vtm", this.info.vtagMask);
            XMLHandler.FormatAttribute(xml, "vtv", this.info.vtagValue);

            XMLHandler.FormatAttribute(xml, "ppid", this.info.ppid);

            XMLHandler.FormatAttribute(xml, "push", this.info.push);

            XMLHandler.FormatAttribute(xml, "wfsf", this.info.waitForSubflows);

            if (info.targetHost > 0)
                XMLHandler.FormatAttribute(xml, "th", info.targetHost);

            // HttpRedirectEnable:=
            
            XMLHandler.FormatAttribute(xml, "hrd", info.httpRedirectEn);
            
            // HttpRedirectReWordUrl:=

            XMLHandler.FormatAttribute(xml, "ru", info.httpRewordUrl);
            
            if (this.info.separateTgtRate)
            {
                XMLHandler.FormatAttribute(xml, "str", this.info.separateTgtRate);
                XMLHandler.FormatAttribute(xml, "ttr", "" + this.info.tgtTransRate);
            }

            xml.append( " >" + XMLHandler.encodeXMLString(""));

            if(null != repoInfo){
                repoElement.setRepositoryItemInfo(repoInfo);
                xml.append("\n" + repoElement.formatElement());
            }

            // completing all configuration pertaining to tc_prf tag.

            //Formatting TLS/SSL Element.
            if(this.info.hasTls())
                formatProtocolElement(xml, this.info.tlsInfo);

            //Destination URL portion of HTTP Redirect test case.
            if(this.info.httpRedirectEn)
                formatDnsElement(xml);

            // Create protocol elements as required
            //
            else if ("rtpfile".equals(this.info.dataProtocol))
                formatProtocolElement(xml, this.info.rtpMediaInfo);
            else if ("rtpvoice".equals(this.info.dataProtocol))
                formatProtocolElement(xml, this.info.rtpVoiceInfo);
        	// RTP Video
            else if ("rtpvideo".equals(this.info.dataProtocol))
                formatProtocolElement(xml, this.info.rtpVideoInfo);
            else if ("abr".equals(this.info.dataProtocol))
                formatProtocolElement(xml, this.info.abrMediaInfo);
            else if ("fb_quic".equals(info.dataProtocol))
            	formatProtocolElement(xml, info.quicInfo);
            else if ("dns".equals(info.dataProtocol))
            	formatProtocolElement(xml, info.dnsInfo);
            else if("ulp".equals(this.info.dataProtocol))
            {
                formatProtocolElement(xml, this.info.ulpInfo);
                formatProtocolElement(xml, this.info.lppInfo);
                if(UlpInfo.IsUlpVersion3(this.info.ulpInfo))
                    formatProtocolElement(xml, this.info.lppeInfo);
            }
            else if("tracert".equals(this.info.dataProtocol))
                formatProtocolElement(xml, this.info.tracerouteInfo);

            //Formatting the <cmds> element
            formatCommandElements(xml);

            //Formatting the <sps> element
    	    formatSubFlowElements(xml);

            xml.append("</tc_prf>\n");
        }
        else
        {
            //Lite profile: scenario group reference with rate settings
            xml.append("<tc_prf ");
            XMLHandler.FormatAttribute(xml, "dp", "lite");
            XMLHandler.FormatAttribute(xml, "sg", this.info.scenarioGroup);
            XMLHandler.FormatAttribute(xml, "tr", String.valueOf(this.info.transRate));
            XMLHandler.FormatAttribute(xml, "tt", this.info.totalTransactions);
            XMLHandler.FormatAttribute(xml, "r", this.info.retries);
            XMLHandler.FormatAttribute(xml, "paused", this.info.startPaused);

            if(this.info.ipHeaderSize > 0)
                XMLHandler.FormatAttribute(xml, "hs", this.info.ipHeaderSize);

            if(this.info.numTxCtlPkts > 0)
                XMLHandler.FormatAttribute(xml, "txctlpkt", this.info.numTxCtlPkts);

            if(this.info.numRxCtlPkts > 0)
                XMLHandler.FormatAttribute(xml, "rxctlpkt", this.info.numRxCtlPkts);

            if(this.info.persistentConnection) {
                xml.append("persist=\"" + this.info.persistentConnection + "\" ");
            }

            if (this.info.separateTgtRate)
            {
                XMLHandler.FormatAttribute(xml, "str", this.info.separateTgtRate);
                XMLHandler.FormatAttribute(xml, "ttr", "" + this.info.tgtTransRate);
            }

            // Paste sizes, buffers and names
           for(int i=0; i < 10; i++)
           {
               if(this.info.pasteSizes[i] >= 0)
                   xml.append("s"+i + "=\"" + this.info.pasteSizes[i] + "\" ");
           }

           for(int i=0; i < 10; i++)
           {
               if(null != this.info.pasteBuffers[i] && this.info.pasteBuffers[i].length() > 0)
                   XMLHandler.FormatAttribute(xml, "b"+i,
                                               XMLHandler.EncodeXMLString(this.info.pasteBuffers[i]));
           }

           for(int i=0; i < 10; i++)
           {
               if(null != this.info.names[i] && this.info.names[i].length() > 0)
                   xml.append("n"+i + "=\"" + this.info.names[i] + "\" ");
           }

            xml.append( " >" + XMLHandler.encodeXMLString(""));

            if(null != repoInfo){
                repoElement.setRepositoryItemInfo(repoInfo);
                xml.append("\n" + repoElement.formatElement());
            }

            formatConnectionsElements(xml);
            formatMessagesElement(xml);
            XMLHandler.CloseElement(xml, "tc_prf");
        }

		return xml.toString();
	}

	private void formatSubFlowElements(StringBuilder xml)
	{
		xml.append("\t<sps>\n");
		int num = this.info.subProfiles.size();
        IdNamePairElement splElem = new IdNamePairElement();
        for(int i=0; i < num; i++)
		{
                splElem.setIdNamePair(this.info.subProfiles.get(i));
    		xml.append("\t\t" + splElem.formatElement());
        }
    		xml.append("\t</sps>\n");
	}

	private void formatCommandElements(StringBuilder xml)
	{
		xml.append("\t<cmds>\n");
        for (Command cmd : info.getCommands()) {
            formatCommandElement(xml, cmd);
        }
		xml.append("\t</cmds>\n");
	}

	// </editor-fold>
}
