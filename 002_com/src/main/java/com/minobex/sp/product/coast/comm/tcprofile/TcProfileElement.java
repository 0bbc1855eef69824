/*
 * Converts traffic class profiles in both directions between TcProfileInfo objects and the tc_prf
 * and tc_prfs XML elements. The formatElement methods append attributes and child elements to a
 * StringBuilder: the repository item, TLS, one protocol-specific element, commands and sub-flows,
 * or sockets and messages for lite profiles. Which ones appear depends on the data protocol and on
 * enable flags. The parse methods walk a DOM Node, fill a fresh TcProfileInfo held in the info
 * field, and signal failure by returning false or null after storing a text in errorMessage.
 * Parsing also turns sub-run and sub-stop numbers into triggers and waits on the commands, and
 * adds signed-content auto-fill rows, so a profile read back is not always attribute-for-attribute
 * what was written. An instance keeps info, errorMessage and one repository-item helper across
 * calls, and every parse or formatElement(info) call replaces info.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePairElement;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;
import java.util.Collection;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.ValidationException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds three pieces of state: the profile being formatted or parsed in info, the text of the last
 * failure in errorMessage, and one RepositoryItemInfoElement reused for every nested
 * repository_item. formatElement(TcProfileInfo) and every parseElement call replace info, so a
 * caller that needs a result must take it before making the next call on the same instance.
 */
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

    /**
     * Shared by both directions. Formatting loads it with the profile's RepositoryItemInfo before
     * writing. Parsing lets it parse a repository_item child and then copies its result into
     * info.getCommon(), so the helper object itself never becomes part of a profile.
     */
    private final RepositoryItemInfoElement repoElement = new RepositoryItemInfoElement();
    /**
     * Set on every parse failure path, either through setErrorMessage or by direct assignment with
     * a prefix naming the element. The shown code never clears it, so it only tells the reason
     * right after a method has returned false or null.
     */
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
		// Stores the caller's object itself, not a copy, so changes the caller makes afterwards
		// are seen by a later formatElement() call. getInfo works the other way and hands back a
		// new TcProfileInfo.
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
		// Wraps all profiles in one tc_prfs element. An empty collection gives just the opening
		// and closing tags. Each entry must be a TcProfileInfo, or the cast below throws
		// ClassCastException.
		StringBuilder xml = new StringBuilder(512);
		xml.append("<tc_prfs>\n");
		for(Object obj : profileList)
		{
			TcProfileInfo info = (TcProfileInfo)obj;
			// Goes through formatElement(TcProfileInfo), which replaces the held info, so after
			// the loop info refers to the last profile in the collection.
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
		// The no-argument formatter and all its private helpers read this.info, so replacing the
		// held profile here is how they get the data to write.
		this.info = info;
		return formatElement();
	}

    /**
     * Translates the Tc Profile data into XML string
     * @return the Tc Profile data as an XML string
     */
	public String formatElement()
	{
		// A null profile is rejected up front with NullPointerException, since every helper below
		// reads this.info without further checks.
		if(null == this.info)
			throw new NullPointerException("info is null");

        StringBuilder xml = new StringBuilder();

        // Taken once and used by both branches. When it is null, no repository_item child is
        // written.
        RepositoryItemInfo repoInfo = this.info.getCommon();

        // Lite profiles get a reduced element in the else branch: scenario group, rates, paste
        // data, sockets and messages. Every other data protocol gets the full attribute set plus
        // protocol children.
        if(!this.info.getDataProtocol().equals("lite"))
        {
            xml.append("<tc_prf ");

            // The loop bounds are written as plain numbers. parseElement presets loopStartsBefore
            // to -5 before reading attributes, so a profile parsed without lsb writes lsb="-5"
            // here.
            xml.append("lsb" + "=\"" + this.info.loopStartsBefore + "\" ");
            xml.append("lea" + "=\"" + this.info.loopEndsAfter + "\" ");

            // The client port is always written. The lower and upper range bounds follow only when
            // clientPortRange is set, and parsing sets that flag as soon as either lcp or ucp
            // appears.
            XMLHandler.FormatAttribute(xml, "cp", this.info.clientPort);
            if(this.info.clientPortRange) {
                XMLHandler.FormatAttribute(xml, "lcp", this.info.minClientPort);
                XMLHandler.FormatAttribute(xml, "ucp", this.info.maxClientPort);
            }

            xml.append("sp" + "=\"" + this.info.serverPort + "\" ");

            xml.append("is" + "=\"" + this.info.initiatingSide + "\" ");

            // Parsing resets disconnectSide to Client before reading attributes. After the
            // children are read, it copies initiatingSide into disconnectSide when ds was given as
            // an empty value.
            xml.append("ds" + "=\"" + this.info.disconnectSide + "\" ");

            // dp is the attribute parseProfileElement reads first, ahead of all the others, and it
            // also selects the protocol child element written further down.
            xml.append("dp" + "=\"" + XMLHandler.encodeXMLString(this.info.dataProtocol) + "\" ");

            xml.append("up" + "=\"" + XMLHandler.encodeXMLString(this.info.underlyingProtocol) + "\" ");

            xml.append("pi" + "=\"" + this.info.protoId + "\" ");

            // persist is written only when true, so a non-persistent profile carries no attribute
            // and relies on the parser's starting value. Parsing accepts both this name and the
            // shorter p.
            if(this.info.persistentConnection) {
                xml.append("persist=\"" + this.info.persistentConnection + "\" ");
            }

            xml.append("td" + "=\"" + XMLHandler.encodeXMLString(this.info.transDistribution) + "\" ");

            xml.append("sd" + "=\"" + this.info.intervalDeviation + "\" ");

            // transRate is a float written with Java's default float text, e.g. 2.5f becomes
            // tr="2.5" and 10f becomes tr="10.0". Both forms parse back with Float.parseFloat.
            xml.append("tr" + "=\"" + this.info.transRate + "\" ");

            XMLHandler.FormatAttribute(xml, "tt", this.info.totalTransactions);

            XMLHandler.FormatAttribute(xml, "r", this.info.retries);

            XMLHandler.FormatAttribute(xml, "a", this.info.ackTime);

            XMLHandler.FormatAttribute(xml, "f", this.info.fragSize);

            // se is parsed with Boolean.valueOf, so only a value equal to true, ignoring case,
            // gives true.
            XMLHandler.FormatAttribute(xml, "se", this.info.stopOnError);

            // When parsed, sevt and paused count by their presence alone: any value, even false,
            // sets startOnEvent or startPaused to true.
            XMLHandler.FormatAttribute(xml, "sevt", this.info.startOnEvent);

            XMLHandler.FormatAttribute(xml, "paused", this.info.startPaused);

            // Values of zero are not passed
            if(this.info.ipHeaderSize > 0)
                XMLHandler.FormatAttribute(xml, "hs", this.info.ipHeaderSize);

            // Control packet counts follow the same rule as the IP header size. Zero or negative
            // values are left out, and the parser then keeps whatever value TcProfileInfo starts
            // with.
            if(this.info.numTxCtlPkts > 0)
                XMLHandler.FormatAttribute(xml, "txctlpkt", this.info.numTxCtlPkts);

            if(this.info.numRxCtlPkts > 0)
                XMLHandler.FormatAttribute(xml, "rxctlpkt", this.info.numRxCtlPkts);

            // Burst count and sampling apply only to udp and fb_udp. A burst count of 1 or less is
            // not written, e.g. burstCount 4 gives bc="4" and burstCount 1 gives nothing.
            if ("udp".equals(this.info.dataProtocol) || "fb_udp".equals(this.info.dataProtocol)) {
                if (this.info.burstCount > 1)
                    XMLHandler.FormatAttribute(xml, "bc", this.info.burstCount);

                // Sampling is written for plain udp only. Parsing clears sampPktEn at the start of
                // each profile and sets it again as soon as spr is found.
                if ("udp".equals(this.info.dataProtocol) && this.info.sampPktEn) {
                    XMLHandler.FormatAttribute(xml, "spr", this.info.sampPktRate);
                    XMLHandler.FormatAttribute(xml, "cs", this.info.estClockSkew);
                }
            }


            // The boolean becomes text through concatenation, giving true or false, which the
            // parser reads back with Boolean.valueOf.
            XMLHandler.FormatAttribute(xml, "clnignoreaiwhe", ""+
                    this.info.clientIgnoresACK3WayHandshake);

            XMLHandler.FormatAttribute(xml, "w", this.info.windowSize);

            XMLHandler.FormatAttribute(xml, "subr", this.info.subRun);

            XMLHandler.FormatAttribute(xml, "subs", this.info.subStop);

            XMLHandler.FormatAttribute(xml, "tl", this.info.timeToLive);

            XMLHandler.FormatAttribute(xml, "ts", this.info.typeOfService);

            // f3w, mptcp, push and wfsf are read back by checking whether the value starts with a
            // lower-case t. So true and t both mean true, and anything else means false.
            XMLHandler.FormatAttribute(xml, "f3w", this.info.force3way);


            XMLHandler.FormatAttribute(xml, "mptcp", this.info.mptcp);

            XMLHandler.FormatAttribute(xml, "frt", this.info.fixedRetryTime);

            XMLHandler.FormatAttribute(xml, "fa", this.info.ackEveryNumPackets);

            // Only write out the TCP header size if it is larger than 20
            if (this.info.minTcpHeaderSize > 20)
            {
                    // A header size of 20 or less is dropped, e.g. 24 gives tp="24", while 20
                    // gives no attribute and the parsed profile keeps its starting value.
                    XMLHandler.FormatAttribute(xml, "tp", this.info.minTcpHeaderSize);
            }

            // The distribution name is free text and goes through encodeXMLString before
            // formatting. The numeric size settings around it are written directly.
            XMLHandler.FormatAttribute(xml, "szd", XMLHandler.encodeXMLString(
                                                      this.info.sizeDistribution));

            XMLHandler.FormatAttribute(xml, "szs", this.info.sizeDeviation);

            // The hd attribute after this one has no fraction when the float holds a whole number,
            // e.g. 2.0 gives hd="2" and 1.5 gives hd="1.5". The parser accepts both forms through
            // Float.parseFloat.
            XMLHandler.FormatAttribute(xml, "sz", this.info.sizeInt);

            // Whole host data expansion values are written without a fraction
            if ((int)this.info.hostDataExpansion == this.info.hostDataExpansion)
    	            XMLHandler.FormatAttribute(xml, "hd", (int)this.info.hostDataExpansion);
            else
    		    XMLHandler.FormatAttribute(xml, "hd", "" + this.info.hostDataExpansion);

            // On parse, the presence of ihc sets innerHeaderChecksumValidation to true whatever
            // its value.
            XMLHandler.FormatAttribute(xml, "ihc", this.info.innerHeaderChecksumValidation);

            // Only the excluded case is written. Parsing clears incSyn and incSub only when the
            // value is exactly 0, so a missing attribute leaves them as TcProfileInfo starts them.
            if (!this.info.incSyn)
                xml.append("isy" + "=\"0\" ");
            if (!this.info.incSub)
                xml.append("isb" + "=\"0\" ");

            // gpt is only ever written with value 1, and parsing sets genPerTrans to true whenever
            // the attribute is present.
            if (this.info.genPerTrans)
                xml.append("gpt" + "=\"1\" ");

            // Test Data File associated with profile.
            if (null != this.info.testDataFile) {
                // The test data file is written as an id plus an encoded name. Parsing resets the
                // file to null at the start of each profile and recreates the IdNamePair from
                // whichever of dfi or dfn it meets first.
                xml.append("dfi" + "=\"" + this.info.testDataFile.getId() + "\" ");
                xml.append("dfn" + "=\"" + XMLHandler.encodeXMLString(this.info.testDataFile.getName()) + "\" ");
            }

            // AKA takes priority over HTTP digest: when incAka is set, the http block is skipped
            // even if incHttp is also set. The AKA block adds the version, the operator variable
            // and the IPsec flag to the digest fields the two blocks share.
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

                // The nonce count is written without conversion, because parsing stores it as a
                // string.
                xml.append("noc" + "=\"" +  this.info.nonceCount + "\" ");

                // fixedRand is left out when it is empty. Parsing resets it before reading
                // attributes, so a profile without fr comes back with it empty.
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
                // There are ten fixed slots. A size is written when it is zero or more, so a slot
                // holding -1 is skipped, e.g. pasteSizes {5, -1, ...} gives s0="5" and no s1.
                // Parsing fills the slots from s0 to s9 with Short.parseShort.
                if(this.info.pasteSizes[i] >= 0)
                    xml.append("s"+i + "=\"" + this.info.pasteSizes[i] + "\" ");
            }
            // Buffers and names are written only when non-null and non-empty, and pass through
            // EncodeXMLString. The parser reads b0 to b9 and n0 to n9 back into the same slot
            // index.
            for(int i=0; i < 10; i++)
            {
                if(null != this.info.pasteBuffers[i] && this.info.pasteBuffers[i].length() > 0)
                    XMLHandler.FormatAttribute(xml, "b"+i,
                                                XMLHandler.EncodeXMLString(this.info.pasteBuffers[i]));
            }
            for(int i=0; i < 10; i++)
            {
                if(null != this.info.names[i] && this.info.names[i].length() > 0)
                    xml.append("n"+i + "=\"" + XMLHandler.EncodeXMLString(this.info.names[i]) + "\" ");
            }

            // When parsed, conn_only, dfaw and slow_start are presence flags: each turns its
            // setting on whenever the attribute appears.
            XMLHandler.FormatAttribute(xml, "conn_only", this.info.connectOnly);

            XMLHandler.FormatAttribute(xml, "win_scaling", this.info.windowScaling);

            XMLHandler.FormatAttribute(xml, "dfaw", this.info.disableFinAckWait);

            // disc holds the disconnect type as text, and the parser stores it unchanged.
            XMLHandler.FormatAttribute(xml, "disc", this.info.disconnectType);

            XMLHandler.FormatAttribute(xml, "slow_start", this.info.slowStart);

            XMLHandler.FormatAttribute(xml, "mss", this.info.mss);

            // Explicit DNS servers win. When an IPv4 server is set, both server addresses, the
            // host name and the per-transaction flag are written. Otherwise, when DNS is taken
            // from PCO, dpco replaces the addresses. With neither, none of these attributes
            // appear.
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

            // When parsed, dias and das are presence flags. das is written only when dnsAsyncMode
            // is true.
            XMLHandler.FormatAttribute(xml, "dias", this.info.dnsIpv6AddrSynthesis);
            if (this.info.dnsAsyncMode)
                XMLHandler.FormatAttribute(xml, "das", this.info.dnsAsyncMode);

            // vtm and vtv are kept as strings in both directions.
            XMLHandler.FormatAttribute(xml, "vtm", this.info.vtagMask);
            XMLHandler.FormatAttribute(xml, "vtv", this.info.vtagValue);

            // ppid is parsed with Long.parseLong, so values beyond the int range are accepted.
            XMLHandler.FormatAttribute(xml, "ppid", this.info.ppid);

            XMLHandler.FormatAttribute(xml, "push", this.info.push);

            XMLHandler.FormatAttribute(xml, "wfsf", this.info.waitForSubflows);

            // targetHost is written only when it is positive, e.g. 3 gives th="3".
            if (info.targetHost > 0)
                XMLHandler.FormatAttribute(xml, "th", info.targetHost);

            // HttpRedirectEnable:=
            
            XMLHandler.FormatAttribute(xml, "hrd", info.httpRedirectEn);
            
            // HttpRedirectReWordUrl:=

            XMLHandler.FormatAttribute(xml, "ru", info.httpRewordUrl);
            
            // The separate target rate is written together with its switch. ttr uses the float's
            // default text, e.g. 0.5f gives ttr="0.5".
            if (this.info.separateTgtRate)
            {
                XMLHandler.FormatAttribute(xml, "str", this.info.separateTgtRate);
                XMLHandler.FormatAttribute(xml, "ttr", "" + this.info.tgtTransRate);
            }

            // Ends the start tag; every child element, and the closing tag, comes after this
            // point.
            xml.append( " >" + XMLHandler.encodeXMLString(""));

            // Children follow in a fixed order: repository_item, then tls when hasTls() holds,
            // then either the ten HTTP redirect DNS entries or a single protocol element chosen by
            // dataProtocol, then cmds and sps. Because the protocol chain is joined to the
            // redirect check with else, a profile with httpRedirectEn set gets the dns entries and
            // no protocol element.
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
                // ulp profiles carry two elements, ulp and then lpp. A third, lppe, is added when
                // UlpInfo.IsUlpVersion3 accepts the ULP settings.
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

            // cmds and sps above are always written, even when empty, before the element is
            // closed.
            xml.append("</tc_prf>\n");
        }
        else
        {
            //Lite profile: scenario group reference with rate settings
            xml.append("<tc_prf ");
            // Lite profiles write dp as the literal lite, so reparsing sends them back to this
            // branch. transRate becomes text through String.valueOf.
            XMLHandler.FormatAttribute(xml, "dp", "lite");
            // sg is the scenario group id, parsed back with Integer.parseInt.
            XMLHandler.FormatAttribute(xml, "sg", this.info.scenarioGroup);
            XMLHandler.FormatAttribute(xml, "tr", String.valueOf(this.info.transRate));
            XMLHandler.FormatAttribute(xml, "tt", this.info.totalTransactions);
            XMLHandler.FormatAttribute(xml, "r", this.info.retries);
            XMLHandler.FormatAttribute(xml, "paused", this.info.startPaused);

            // Lite profiles use the same zero-suppression as full profiles: header size and
            // control packet counts appear only when positive.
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
               // The paste slots follow the same rules as in the full branch, so both profile
               // kinds parse through the same s, b and n handling.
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
                   xml.append("n"+i + "=\"" + XMLHandler.EncodeXMLString(this.info.names[i]) + "\" ");
           }

            // Closes the start tag before the repository item, sockets and messages children.
            xml.append( " >" + XMLHandler.encodeXMLString(""));

            if(null != repoInfo){
                repoElement.setRepositoryItemInfo(repoInfo);
                xml.append("\n" + repoElement.formatElement());
            }

            // Lite profiles carry their traffic as connections and messages instead of cmds, and
            // have no protocol element or sub-flow list.
            formatConnectionsElements(xml);
            formatMessagesElement(xml);
            // Here the closing tag goes through XMLHandler, while the full branch appends it
            // directly.
            XMLHandler.CloseElement(xml, "tc_prf");
        }

		return xml.toString();
	}

	/**
	 * Writes sps with one child per sub-profile, in list order. parseSubFlowElements reads them
	 * back in the same order. The order matters because the sub-run and sub-stop rewriting uses
	 * each sub-profile's position as its flow index.
	 */
	private void formatSubFlowElements(StringBuilder xml)
	{
		xml.append("\t<sps>\n");
		int num = this.info.subProfiles.size();
        // One element object is reused for every entry; setIdNamePair replaces its content before
        // each formatElement call.
        IdNamePairElement splElem = new IdNamePairElement();
        for(int i=0; i < num; i++)
		{
                splElem.setIdNamePair(this.info.subProfiles.get(i));
    		xml.append("\t\t" + splElem.formatElement());
        }
    		xml.append("\t</sps>\n");
	}

	/**
	 * Writes cmds with one cmd child per command, in list order. Parsing appends each cmd to
	 * info.getCommands(), so command positions, which triggers and sub-run settings refer to,
	 * survive a round trip.
	 */
	private void formatCommandElements(StringBuilder xml)
	{
		xml.append("\t<cmds>\n");
        for (Command cmd : info.getCommands()) {
            formatCommandElement(xml, cmd);
        }
		xml.append("\t</cmds>\n");
	}

    /**
     * Writes one cmd element. First come client and server attributes in pairs (c prefix for
     * client, s for server), then the two message bodies, then optional trigger, wait, event data,
     * auto-fill and server TDF distribution children. Child order matters to the parser: evds is
     * read using the trigger count, so tg must come before it.
     */
    private void formatCommandElement(StringBuilder xml, Command c)
    {
        // Model data
        xml.append("\t\t<" + "cmd" + " " +
                "cs=\"" + c.clientSide + "\" " +
                ("ss") + "=\"" + c.serverSide + "\" " +
                ("ct") + "=\"" + c.client.type + "\" " +
                ("st") + "=\"" + c.server.type + "\" " +
                ("cwr") + "=\"" + c.client.waitForResponse + "\" " +
                ("swr") + "=\"" + c.server.waitForResponse + "\" " +
                ("crb") + "=\"" + c.client.checkResponseBytes + "\" " +
                ("srb") + "=\"" + c.server.checkResponseBytes + "\" " +
                ("cpc") + "=\"" + c.client.checkPositionStart + "\" " +
                ("spc") + "=\"" + c.server.checkPositionStart + "\" " +
                ("cds") + "=\"" + c.client.fillerDataSize + "\" " +
                ("sds") + "=\"" + c.server.fillerDataSize + "\" " +
                ("cdp") + "=\"" + c.client.fillerDataPosition + "\" " +
                ("sdp") + "=\"" + c.server.fillerDataPosition + "\" ");

        // DSCP values are written only when positive, so a zero DSCP is not sent and parses back
        // as the Command's starting value.
        if (c.client.dscp > 0)
        {
            XMLHandler.FormatAttribute(xml, "cdscp", c.client.dscp);
        }

        if (c.server.dscp > 0)
        {
            XMLHandler.FormatAttribute(xml, "sdscp", c.server.dscp);
        }

        // Regular expression flags are written only when set. The parser uses Boolean.valueOf, so
        // cre="true" turns them on.
        if (c.client.enableRegularExpressions)
        {
            XMLHandler.FormatAttribute(xml, "cre", String.valueOf(c.client.enableRegularExpressions));
        }

        if (c.server.enableRegularExpressions)
        {
            XMLHandler.FormatAttribute(xml, "sre", String.valueOf(c.server.enableRegularExpressions));
        }

        // if fillerDataSize==0 && fillerFile.length()==0  then don't write the filler file info.
        if (c.client.fillerDataSize < 1 && c.client.numCertEntries == 0 && c.client.fillerFile.getName().length() > 0)
        {
            // Reached only when no filler size is set (below 1), there are no certificate entries
            // and the filler file has a name. E.g. fillerDataSize 0 with a named file gives cfl
            // and cfn, while a size of 100 suppresses the file.
            xml.append(("cfl") + "=\"" + c.client.fillerFile.getId() + "\" " +
                    ("cfn") + "=\"" + XMLHandler.encodeXMLString(c.client.fillerFile.getName()) + "\" ");

        }
        else if (c.client.numCertEntries > 0)
        {
            // Certificate entries take the place of the filler file: the count, the certificate
            // file and the private key file are written, each file as an id plus an encoded name.
            XMLHandler.FormatAttribute(xml, "cene", c.client.numCertEntries);
            XMLHandler.FormatAttribute(xml, "ccfl", c.client.certFile.getId());
            XMLHandler.FormatAttribute(xml, "ccfn", XMLHandler.encodeXMLString(c.client.certFile.getName()));
            XMLHandler.FormatAttribute(xml, "cpfl", c.client.privFile.getId());
            XMLHandler.FormatAttribute(xml, "cpfn", XMLHandler.encodeXMLString(c.client.privFile.getName()));
        }

        // For server side
        if (c.server.fillerDataSize < 1 && c.server.numCertEntries == 0 && c.server.fillerFile.getName().length() > 0)
        {
            // The server side makes the same choice between filler file and certificate entries as
            // the client side.
            xml.append(("sfl") + "=\"" + c.server.fillerFile.getId() + "\" " +
                    ("sfn") + "=\"" + XMLHandler.encodeXMLString(c.server.fillerFile.getName()) + "\" ");

        }
        else if (c.server.numCertEntries > 0)
        {
            XMLHandler.FormatAttribute(xml, "sene", c.server.numCertEntries);
            XMLHandler.FormatAttribute(xml, "scfl", c.server.certFile.getId());
            XMLHandler.FormatAttribute(xml, "scfn", XMLHandler.encodeXMLString(c.server.certFile.getName()));
            XMLHandler.FormatAttribute(xml, "spfl", c.server.privFile.getId());
            XMLHandler.FormatAttribute(xml, "spfn", XMLHandler.encodeXMLString(c.server.privFile.getName()));
        }

        // Send delays and header flags close the start tag. The client and server message bodies
        // follow as encoded cm and sm text elements, which are read back with GetElementText.
        xml.append(("csd") + "=\"" + c.client.sendDelay + "\" " +
                ("ssd") + "=\"" + c.server.sendDelay + "\" " +
                ("cih") + "=\"" + c.client.incPreFillDataAsHdr + "\" " +
                ("sih") + "=\"" + c.server.incPreFillDataAsHdr + "\" " +
                ">\n" +

                "\t" + "\t" + '<' + ("cm") + '>' + XMLHandler.encodeXMLString(c.client.message) + "</" + ("cm") + '>' + '\n' +
                "\t" + "\t" + '<' + ("sm") + '>' + XMLHandler.encodeXMLString(c.server.message) + "</" + ("sm") + '>' + '\n');


        // If trigger elements were loaded from config then write them here
        if (c.triggers != null && c.triggers.length > 0)
        {
            // Triggers form a flat int list written as v0, v1, and so on. The sub-run rewriting
            // and the event data handling treat it as groups of three values (command index, flow
            // index, event), e.g. one trigger gives v0, v1 and v2.
            xml.append("\t\t<" + "tg ");
            formatValueList(c.triggers, xml);
            xml.append(" />\n");
        }

        // If event wait elements were loaded from config then write them here
        if (c.waits != null && c.waits.length > 0)
        {
            // Waits use the same flat, v-numbered list as triggers, under the ev element.
            xml.append("\t\t<" + "ev ");
            formatValueList(c.waits, xml);
            xml.append(" />\n");
        }

        if (c.evtDataInfo != null && c.evtDataInfo.length > 0)
        {
            XMLHandler.OpenElement(xml, "evds");

            // Event data has one slot per trigger group, so the loop runs triggers.length / 3
            // times, e.g. six trigger values give two slots. The slot index is written as ti so
            // the parser can put the data back in the same slot.
            for (int i = 0; i < c.triggers.length / 3; i++)
            {
                // Slots without event data stay null and are skipped rather than written as empty
                // elements.
                if (c.evtDataInfo[i] == null)
                {
                    continue;
                }
                formatEventData(c.evtDataInfo[i], i, xml);
            }

            XMLHandler.CloseElement(xml, "evds");
        }

        // Each auto-fill row is written as consecutive values numbered across rows as af * 4 + i,
        // e.g. row 1, field 2 becomes v6. String fields are XML-encoded, and other values use
        // their toString text.
        if (c.client.autoFills != null && c.client.autoFills.length > 0)
        {
            // The caf2 name is always used here. So profiles read from the older three-field caf
            // form, whose rows were padded to four fields, are written back in the four-field
            // form.
            xml.append("\t\t<" + "caf2" + " ");
            for (int af = 0; af < c.client.autoFills.length; af++)
            {
                for (int i = 0; i < c.client.autoFills[af].length; i++)
                {
                    Object value = c.client.autoFills[af][i];
                    xml.append(" v" + (af * 4 + i) + "=\"");
                    if (value instanceof String)
                    {
                        xml.append(XMLHandler.encodeXMLString(value.toString()) + "\" ");
                    }
                    else
                    {
                        xml.append(value + "\" ");
                    }
                }
            }
            xml.append(" />\n");
        }

        // Server auto-fills use the same four-per-row numbering, under saf2.
        if (c.server.autoFills != null && c.server.autoFills.length > 0)
        {
            xml.append("\t\t<" + "saf2" + " ");
            for (int af = 0; af < c.server.autoFills.length; af++)
            {
                for (int i = 0; i < c.server.autoFills[af].length; i++)
                {
                    Object value = c.server.autoFills[af][i];
                    xml.append(" v" + (af * 4 + i) + "=\"");
                    if (value instanceof String)
                    {
                        xml.append(XMLHandler.encodeXMLString(value.toString()) + "\" ");
                    }
                    else
                    {
                        xml.append(value + "\" ");
                    }
                }
            }
            xml.append(" />\n");
        }

        // The server TDF distribution is written only when it lists at least two files; a single
        // entry is not written. On parse, each t element appends one file and its percentage.
        if (c.server.distTdfs.size() >= 2)
        {
            Message m = c.server;
            XMLHandler.OpenElement(xml, "sdt");
            for (int i = 0; i < c.server.distTdfs.size(); i++)
            {
                XMLHandler.StartElement(xml, "t");
                XMLHandler.FormatAttribute(xml, "l", m.distTdfs.get(i).getId());
                XMLHandler.FormatAttribute(xml, "n", XMLHandler.EncodeXMLString(m.distTdfs.get(i).getName()));
                // Each t element pairs a TDF id and encoded name with its percentage, which the
                // parser reads from l, n and p.
                XMLHandler.FormatAttribute(xml, "p", m.distPcts.get(i).intValue());
                xml.append(" />");
            }
            XMLHandler.CloseElement(xml, "sdt");
        }

        // </"cmd"> element is closed
        xml.append("\t\t</" + ("cmd") + ">\n");
    }

    /**
     * Writes sockets with one child per lite connection, each formatting itself. Parsing numbers
     * the connections by position, so their order defines the index that messages refer to.
     */
    private void formatConnectionsElements(StringBuilder xml)
    {
        xml.append("\t<" + ("sockets") + ">\n");
        for (Connection5Tuple cnxn : info.liteConnections)
        {
            cnxn.formatXmlElement(xml);
        }

        xml.append("\t</" + ("sockets") + ">\n");
    }

    /**
     * Writes messages with one m child per lite message, in list order; parsing appends them in
     * document order, so the order survives a round trip.
     */
    private void formatMessagesElement(StringBuilder xml)
    {
        xml.append("\t<" + ("messages") + ">\n");

        for (int i = 0; i < info.liteMessages.size(); i++)
        {
            formatMessageElement(xml, info.liteMessages.get(i));
        }
        xml.append("\t</" + ("messages") + ">\n");
    }

    /**
     * Writes one lite message. Attributes cover direction, connection index, check range, delay,
     * DSCP and filler file, plus certificate entries only when there are any. The body follows in
     * a data child and the auto-fills in afs.
     */
    private void formatMessageElement(StringBuilder xml, Message msg)
    {
        xml.append("\t<" + ("m") + " ");
        // cts holds the sender. Parsing treats the text client, ignoring case, as client to server
        // and any other value as server to client.
        XMLHandler.FormatAttribute(xml, "cts", msg.sender);
        // c is the position of the connection in the sockets list, as assigned when the sockets
        // were parsed.
        XMLHandler.FormatAttribute(xml, "c", msg.connectionIndex);
        XMLHandler.FormatAttribute(xml, "crs", msg.checkPositionStart);
        XMLHandler.FormatAttribute(xml, "crb", msg.checkResponseBytes);
        XMLHandler.FormatAttribute(xml, "d", msg.sendDelay);
        XMLHandler.FormatAttribute(xml, "dscp", msg.dscp);

        XMLHandler.FormatAttribute(xml, "fl", msg.fillerFile.getId());
        XMLHandler.FormatAttribute(xml, "fn", msg.fillerFile.getName());
        XMLHandler.FormatAttribute(xml, "fs", msg.fillerDataSize);
        XMLHandler.FormatAttribute(xml, "fp", msg.fillerDataPosition);

        if (msg.numCertEntries > 0)
        {
            XMLHandler.FormatAttribute(xml, "ene", msg.numCertEntries);
            XMLHandler.FormatAttribute(xml, "cfl", msg.certFile.getId());
            XMLHandler.FormatAttribute(xml, "cfn", msg.certFile.getName());
            XMLHandler.FormatAttribute(xml, "pfl", msg.privFile.getId());
            XMLHandler.FormatAttribute(xml, "pfn", msg.privFile.getName());
        }

        xml.append(">");

        // The body goes into a data child. When one is present, the parser takes its text in place
        // of the element's own trimmed text.
        xml.append('<').append("data").append(">");
        xml.append(XMLHandler.encodeXMLString(msg.message));
        XMLHandler.CloseElement(xml, "data");

        // Auto-fills use the same v numbering as cmd auto-fills, four values per row.
        if (msg.autoFills != null && msg.autoFills.length > 0)
        {
            xml.append("<" + "afs" + " ");
            for (int af = 0; af < msg.autoFills.length; af++)
            {
                for (int i = 0; i < msg.autoFills[af].length; i++)
                {
                    Object value = msg.autoFills[af][i];
                    xml.append(" v" + (af * 4 + i) + "=\"");
                    if (value instanceof String)
                    {
                        xml.append(XMLHandler.encodeXMLString(value.toString()) + "\" ");
                    }
                    else
                    {
                        xml.append(value + "\" ");
                    }
                }
            }
            xml.append(" />\n");
        }

        // </"m"> element is closed
        xml.append("\t</" + ("m") + ">\n" + XMLHandler.encodeXMLString(""));
    }

    /**
     * Writes one tls element. Protocol version flags and cipher choices are always written. Key
     * material is either the pre-shared key set, when PSK ciphers are on, or the X.509 certificate
     * and private key TDF links, never both.
     */
    private void formatProtocolElement(StringBuilder xml, TlsInfo ti)
    {
        // Model data
        xml.append("\t\t<" + ("tls") + " ");
        // The server name is left out when empty, and parsing then falls back to an empty name.
        if (ti.serverName.length() > 0)
        {
            XMLHandler.FormatAttribute(xml, "srvnm", ti.serverName);
        }
        XMLHandler.FormatAttribute(xml, "adc", ti.autoDwnlCert);
        XMLHandler.FormatAttribute(xml, "sslv3", ti.sslv3);
        XMLHandler.FormatAttribute(xml, "tlsv1", ti.tlsv1);
        XMLHandler.FormatAttribute(xml, "tlsv1_1", ti.tlsv1_1);
        XMLHandler.FormatAttribute(xml, "tlsv1_2", ti.tlsv1_2);
        XMLHandler.FormatAttribute(xml, "tlsv1_3", ti.tlsv1_3);
        XMLHandler.FormatAttribute(xml, "pseu", ti.pseudoEncrypt);
        // One attribute per cipher slot, named by its index, e.g. slot 7 becomes c_7. The parser
        // marks ciphers[7] true for any attribute named c_7, whatever its value.
        for (int i = 0; i < ti.ciphers.length; i++)
        {
            XMLHandler.FormatAttribute(xml, "c_" + i, ti.ciphers[i]);
        }
        XMLHandler.FormatAttribute(xml, "psk", ti.pskCiphersEn);
        if (ti.pskCiphersEn)
        {
            XMLHandler.FormatAttribute(xml, "pskk", ti.preSharedKey);
            XMLHandler.FormatAttribute(xml, "pski", ti.pskId);
            // The hint is written only when enabled. On parse, the hint flag is derived from
            // whether a non-empty pskh was found, so the flag itself is not stored.
            if (ti.pskIdHintEn)
            {
                XMLHandler.FormatAttribute(xml, "pskh", ti.pskIdHint);
            }
        }
        else
        {
            // Certificate and key files are written as id and encoded name pairs, which the parser
            // rebuilds into new IdNamePair objects.
            XMLHandler.FormatAttribute(xml, "xkl", ti.x509Tdf.getId());
            XMLHandler.FormatAttribute(xml, "xln", XMLHandler.encodeXMLString(ti.x509Tdf.getName()));
            XMLHandler.FormatAttribute(xml, "pkl", ti.privateKeyTdf.getId());
            XMLHandler.FormatAttribute(xml, "pkn", XMLHandler.encodeXMLString(ti.privateKeyTdf.getName()));
        }
        // A connection rate of zero or less is not written, and parsing then falls back to 0.
        if (ti.connRate > 0)
        {
            XMLHandler.FormatAttribute(xml, "tcr", ti.connRate);
        }
        XMLHandler.FormatAttribute(xml, "tlsaa", ti.afterAllEst);
        xml.append(" />\n");
    }

    /**
     * Writes the traceroute element using the attribute names held by each TracerouteInfo field
     * (its abbr). parseTracerouteElement takes its names from the same place, so the two sides
     * stay in step.
     */
    private void formatProtocolElement(StringBuilder xml, TracerouteInfo ti)
    {

        XMLHandler.StartElement(xml, "traceroute");
        XMLHandler.FormatAttribute(xml, ti.maxTtl.abbr, ti.maxTtl.get().intValue());
        XMLHandler.FormatAttribute(xml, ti.waitTime.abbr, ti.waitTime.get().intValue());
        XMLHandler.FormatAttribute(xml, ti.nQueries.abbr, ti.nQueries.get().intValue());
        XMLHandler.FormatAttribute(xml, ti.protocal.abbr, ti.protocal.get());

        // The destination port applies only to UDP probing, so it is written and parsed only when
        // the protocol text is exactly UDP.
        if (("UDP").equals(ti.protocal.get()))// only for UDP 
        {
            XMLHandler.FormatAttribute(xml, ti.destPort.abbr, ti.destPort.get().intValue());
        }

        xml.append(" />\n");

    }

    /**
     * Writes the ulp element. It holds subscriber and serving cell data, a counted list of
     * neighbour cells and the positioning method flags. Optional blocks follow for QoP, client and
     * server config files, network-initiated start and the ESLP address, each gated by its own
     * enable flag.
     */
    private void formatProtocolElement(StringBuilder xml, UlpInfo ti)
    {
        XMLHandler.StartElement(xml, "ulp");
        XMLHandler.FormatAttribute(xml, "ui", ti.imsi);
        XMLHandler.FormatAttribute(xml, "umcc", ti.mcc);
        XMLHandler.FormatAttribute(xml, "umnc", ti.mnc);
        XMLHandler.FormatAttribute(xml, "ucid", ti.cellId);
        XMLHandler.FormatAttribute(xml, "upci", ti.physCellId);
        XMLHandler.FormatAttribute(xml, "utc", ti.tac);
        XMLHandler.FormatAttribute(xml, "urpr", ti.rsrpResult);
        XMLHandler.FormatAttribute(xml, "urqr", ti.rsrqResult);
        XMLHandler.FormatAttribute(xml, "uta", ti.ta);
        // The neighbour count goes first so the parser knows how many indexed entries to expect.
        // Each cell then gets three attributes with its index as suffix, e.g. cell 0 gives
        // uncpci_0, unrpr_0 and unrqr_0.
        XMLHandler.FormatAttribute(xml, "unnc", ti.neighborCells.size());
        for (int i = 0; i < ti.neighborCells.size(); i++)
        {
            XMLHandler.FormatAttribute(xml, "uncpci_" + i, ti.neighborCells.get(i).physCellId);
            XMLHandler.FormatAttribute(xml, "unrpr_" + i, ti.neighborCells.get(i).rsrpResult);
            XMLHandler.FormatAttribute(xml, "unrqr_" + i, ti.neighborCells.get(i).rsrqResult);
        }

        XMLHandler.FormatAttribute(xml, "uptsaagps", ti.setAssistedAGps);
        XMLHandler.FormatAttribute(xml, "uptsbagps", ti.setBasedAGps);
        XMLHandler.FormatAttribute(xml, "uptechagps", ti.autoGps);
        XMLHandler.FormatAttribute(xml, "uptaflt", ti.aflt);
        XMLHandler.FormatAttribute(xml, "uptecid", ti.ecid);
        XMLHandler.FormatAttribute(xml, "upteotd", ti.eotd);
        XMLHandler.FormatAttribute(xml, "uptotdoa", ti.otdoa);

        // Each enable flag is always written, while its dependent values appear only when it is
        // set. The parser reads the dependents only under the same flag.
        XMLHandler.FormatAttribute(xml, "uqe", ti.qopEn);
        if (ti.qopEn)
        {
            XMLHandler.FormatAttribute(xml, "uqha", ti.qopHorAcc);
            XMLHandler.FormatAttribute(xml, "uqva", ti.qopVerAcc);
            XMLHandler.FormatAttribute(xml, "uqmla", ti.qopMaxLocAge);
            XMLHandler.FormatAttribute(xml, "uqd", ti.qopDelay);
        }

        XMLHandler.FormatAttribute(xml, "u1t", ti.ut1Time);
        XMLHandler.FormatAttribute(xml, "u2t", ti.ut2Time);
        XMLHandler.FormatAttribute(xml, "u3t", ti.ut3Time);

        XMLHandler.FormatAttribute(xml, "uposp", ti.posPeriod);

        XMLHandler.FormatAttribute(xml, "uccfe", ti.clnCfgFileEn);
        if (ti.clnCfgFileEn)
        {
            XMLHandler.FormatAttribute(xml, "uccfl", ti.clnCfgFile.getId());
            XMLHandler.FormatAttribute(xml, "uccfn", ti.clnCfgFile.getName());
        }

        XMLHandler.FormatAttribute(xml, "uspm", ti.srvPosMethod);

        XMLHandler.FormatAttribute(xml, "uscfe", ti.srvCfgFileEn);
        if (ti.srvCfgFileEn)
        {
            XMLHandler.FormatAttribute(xml, "uscfl", ti.srvCfgFile.getId());
            XMLHandler.FormatAttribute(xml, "uscfn", ti.srvCfgFile.getName());
        }
        XMLHandler.FormatAttribute(xml, "uvers", ti.ulpVersion);

        XMLHandler.FormatAttribute(xml, "uiinet", ti.initByNet);
        if (ti.initByNet)
        {
            XMLHandler.FormatAttribute(xml, "usttme", ti.startTime);
            // startRate is a double, so it becomes text through concatenation and is read back
            // with GetDoubleAttribute.
            XMLHandler.FormatAttribute(xml, "usrtrte", ti.startRate + "");
            XMLHandler.FormatAttribute(xml, "uesipe", ti.startSetIpAddrEn);
            if (ti.startSetIpAddrEn)
            {
                XMLHandler.FormatAttribute(xml, "uesipipaaaa", ti.startSetIpAddr);
            }
        }
        XMLHandler.FormatAttribute(xml, "ueaddren", ti.eslpAddrEn);
        if (ti.eslpAddrEn)
        {
            XMLHandler.FormatAttribute(xml, "ueaddrtp", ti.eslpAddrType);
            XMLHandler.FormatAttribute(xml, "ueaddr", ti.eslpAddr);
        }
        XMLHandler.FormatAttribute(xml, "uest1", ti.st1Time);
        XMLHandler.FormatAttribute(xml, "uest2", ti.st2Time);
        xml.append(" />\n");
    }

    /**
     * Writes the lppe element with separate client and server parts. Each part's node and session
     * config files are written as id and name only when that part is enabled.
     */
    private void formatProtocolElement(StringBuilder xml, LppeInfo ti)
    {
        XMLHandler.StartElement(xml, "lppe");

        XMLHandler.FormatAttribute(xml, "lppece", ti.lppeClnEn);
        if (ti.lppeClnEn)
        {
            XMLHandler.FormatAttribute(xml, "lppecnfn", ti.lppClnLppeNodeCfgFile.getName());
            XMLHandler.FormatAttribute(xml, "lppecnfi", ti.lppClnLppeNodeCfgFile.getId());
            XMLHandler.FormatAttribute(xml, "lppecsfi", ti.lppClnLppeSessionCfgFile.getId());
            XMLHandler.FormatAttribute(xml, "lppecsfn", ti.lppClnLppeSessionCfgFile.getName());
        }

        XMLHandler.FormatAttribute(xml, "lppese", ti.lppeSrvEn);
        if (ti.lppeSrvEn)
        {
            XMLHandler.FormatAttribute(xml, "lppesnfn", ti.lppSrvLppeNodeCfgFile.getName());
            XMLHandler.FormatAttribute(xml, "lppesnfi", ti.lppSrvLppeNodeCfgFile.getId());
            XMLHandler.FormatAttribute(xml, "lppessfi", ti.lppSrvLppeSessionCfgFile.getId());
            XMLHandler.FormatAttribute(xml, "lppessfn", ti.lppSrvLppeSessionCfgFile.getName());
        }

        xml.append(" />\n");
    }
    /**
     * Builds XML fragments for the various protocol and DNS settings of a traffic
     * class profile and parses a list or single profile node.
     */

    private void formatProtocolElement(StringBuilder sb, LppInfo proto)
    {
        XMLHandler.StartElement(sb, "lpp");
        // Origin host config files follow the enable-flag pattern: the flag is always written, and
        // the file id and name only when the flag is set.
        XMLHandler.FormatAttribute(sb, "cfne", proto.clnOriginHostCfgFileEn);
        if (proto.clnOriginHostCfgFileEn)
        {
            XMLHandler.FormatAttribute(sb, "cfl", proto.clnOriginHostCfgFile.getId());
            XMLHandler.FormatAttribute(sb, "cfn", proto.clnOriginHostCfgFile.getName());
        }
        XMLHandler.FormatAttribute(sb, "sfe", proto.srvOriginHostCfgFileEn);
        if (proto.srvOriginHostCfgFileEn)
        {
            XMLHandler.FormatAttribute(sb, "sfl", proto.srvOriginHostCfgFile.getId());
            XMLHandler.FormatAttribute(sb, "sfn", proto.srvOriginHostCfgFile.getName());
        }
        XMLHandler.FormatAttribute(sb, "loces", proto.locationEstimate);
        // Location data is written only when locationEstimate equals 1. The parser reads all of
        // these attributes regardless, using its own defaults when they are missing.
        if (proto.locationEstimate == 1)
        {
            XMLHandler.FormatAttribute(sb, "coort", proto.coordinateType);
            XMLHandler.FormatAttribute(sb, "latide", proto.latitudeSign);
            XMLHandler.FormatAttribute(sb, "latituded", proto.latitudeDegree);
            XMLHandler.FormatAttribute(sb, "longtituded", proto.longitudeDegree);
            XMLHandler.FormatAttribute(sb, "altitud", proto.altitudeDirection);
            XMLHandler.FormatAttribute(sb, "alt", proto.altitude);

            XMLHandler.FormatAttribute(sb, "inneus", proto.innerRadius);
            XMLHandler.FormatAttribute(sb, "unrtinty", proto.uncertainty);
            XMLHandler.FormatAttribute(sb, "semimaj", proto.uncertaintySemiMajor);
            XMLHandler.FormatAttribute(sb, "semimin", proto.uncertaintySemiMinor);

            XMLHandler.FormatAttribute(sb, "unali", proto.uncertaintyAltitude);
            XMLHandler.FormatAttribute(sb, "unalra", proto.uncertaintyRadius);
            XMLHandler.FormatAttribute(sb, "orimax", proto.orientationMajorAxis);
            XMLHandler.FormatAttribute(sb, "ofsa", proto.offsetAngle);
            XMLHandler.FormatAttribute(sb, "incan", proto.includedAngle);

            XMLHandler.FormatAttribute(sb, "con", proto.confidence);
            XMLHandler.FormatAttribute(sb, "lnnpo", proto.polgonCount);
            // Polygon points are written only for coordinate type 4 with a positive count, and
            // their names count from 1. E.g. a count of 2 gives llps_1, llpatid_1, llpongd_1,
            // llps_2, llpatid_2 and llpongd_2.
            if (proto.coordinateType == 4 && proto.polgonCount > 0)
            {
                for (int x = 0; x < proto.polgonCount; x++)
                {
                    // Points are read from polyPoints by position, so the array must hold at least
                    // polgonCount entries.
                    LppInfo.PolyPoint p = proto.polyPoints[x];
                    XMLHandler.FormatAttribute(sb, "llps_" + (x + 1), p.latitudeSign);
                    XMLHandler.FormatAttribute(sb, "llpatid_" + (x + 1), p.latitudeDegree);
                    XMLHandler.FormatAttribute(sb, "llpongd_" + (x + 1), p.longtitudeDegree);
                }
            }
        }
        // Velocity values follow only when velocityEstimate equals 1, and the failure cause only
        // when locationError equals 1.
        XMLHandler.FormatAttribute(sb, "lcvest", proto.velocityEstimate);
        if (proto.velocityEstimate == 1)
        {
            XMLHandler.FormatAttribute(sb, "lcvt", proto.velType);
            XMLHandler.FormatAttribute(sb, "lcvb", proto.bearing);
            XMLHandler.FormatAttribute(sb, "lcvszs", proto.horizontalSpeed);
            XMLHandler.FormatAttribute(sb, "lcvevd", proto.verticalDirection);
            XMLHandler.FormatAttribute(sb, "lcvecs", proto.verticalSpeed);
            XMLHandler.FormatAttribute(sb, "lctcfdsf", proto.UncertaintySpeed);
            XMLHandler.FormatAttribute(sb, "lpcasdas", proto.horizontalUncertaintySpeed);
            XMLHandler.FormatAttribute(sb, "lppzxc", proto.verticalUncertaintySpeed);
        }
        XMLHandler.FormatAttribute(sb, "lpplce", proto.locationError);
        if (proto.locationError == 1)
        {
            XMLHandler.FormatAttribute(sb, "lppflcs", proto.failureCause);
        }
        // All six payload enable flags are written first, then each payload whose flag is set. The
        // parser reads each payload string only under the same flag.
        XMLHandler.FormatAttribute(sb, "clnprovidecappayloaden", proto.clnProvideCapPayloadEn);
        XMLHandler.FormatAttribute(sb, "clnreqpayloaden", proto.clnReqAdPayloadEn);
        XMLHandler.FormatAttribute(sb, "clnlocinfoen", proto.clnProvideLocInfoPayloadEn);
        XMLHandler.FormatAttribute(sb, "srvprovidecappayloaden", proto.srvProvideCapPayloadEn);
        XMLHandler.FormatAttribute(sb, "srvreqpayloaden", proto.srvReqAdPayloadEn);
        XMLHandler.FormatAttribute(sb, "srvlocinfoen", proto.srvProvideLocInfoPayloadEn);
        if (proto.clnProvideCapPayloadEn)
        {
            XMLHandler.FormatAttribute(sb, "clnprovidecappayload", proto.clnProvideCapPayload);
        }
        if (proto.clnReqAdPayloadEn)
        {
            XMLHandler.FormatAttribute(sb, "clnreqpayload", proto.clnReqAdPayload);
        }
        if (proto.clnProvideLocInfoPayloadEn)
        {
            XMLHandler.FormatAttribute(sb, "clnlocinfo", proto.clnProvideLocInfoPayload);
        }
        if (proto.srvProvideCapPayloadEn)
        {
            XMLHandler.FormatAttribute(sb, "srvprovidecappayload", proto.srvProvideCapPayload);
        }
        if (proto.srvReqAdPayloadEn)
        {
            XMLHandler.FormatAttribute(sb, "srvreqpayload", proto.srvReqAdPayload);
        }
        if (proto.srvProvideLocInfoPayloadEn)
        {
            XMLHandler.FormatAttribute(sb, "srvlocinfo", proto.srvProvideLocInfoPayload);
        }
        sb.append(" />\n");
    }

    /**
     * Writes the rtpmedia element. The parser's notes mark direction 2 as receive only and 1 as
     * transmit only. So direction 2 skips the transmit half and 1 skips the receive half, while
     * any other value writes both halves, each only when its TDF is set.
     */
    private void formatProtocolElement(StringBuilder sb, RtpMediaInfo proto)
    {
        XMLHandler.StartElement(sb, "rtpmedia");
        XMLHandler.FormatAttribute(sb, "v", proto.version);
        XMLHandler.FormatAttribute(sb, "p", proto.payloadType);
        XMLHandler.FormatAttribute(sb, "d", proto.direction);

        XMLHandler.FormatAttribute(sb, "s", proto.sameInBothDirections);

        // The transmit settings need a TDF as well as the right direction, e.g. direction 0 with
        // txTdf null writes no ts, ti, tml or tmn.
        if (proto.direction != 2 && proto.txTdf != null)
        {
            XMLHandler.FormatAttribute(sb, "ts", proto.txSize);
            XMLHandler.FormatAttribute(sb, "ti", proto.txInterval);
            XMLHandler.FormatAttribute(sb, "tml", proto.txTdf.getId());
            XMLHandler.FormatAttribute(sb, "tmn", proto.txTdf.getName());
        }
        if (proto.direction != 1 && proto.rxTdf != null)
        {
            XMLHandler.FormatAttribute(sb, "rs", proto.rxSize);
            XMLHandler.FormatAttribute(sb, "ri", proto.rxInterval);
            XMLHandler.FormatAttribute(sb, "rml", proto.rxTdf.getId());
            XMLHandler.FormatAttribute(sb, "rmn", proto.rxTdf.getName());
        }

        sb.append(" />\n");
    }

    /**
     * Writes the rtpvideo element with the same direction rules as rtpmedia, but without
     * intervals, and with a separate terminating direction plus call hold and pending times.
     */
    private void formatProtocolElement(StringBuilder sb, RtpVideoInfo proto)
    {
        XMLHandler.StartElement(sb, "rtpvideo");
        XMLHandler.FormatAttribute(sb, "c", proto.codec);
        XMLHandler.FormatAttribute(sb, "p", proto.payloadType);
        XMLHandler.FormatAttribute(sb, "d", proto.direction);
        // When td is missing, the parser defaults it to the d it has just read.
        XMLHandler.FormatAttribute(sb, "td", proto.directionTerminating);
        XMLHandler.FormatAttribute(sb, "s", proto.sameInBothDirections);
        XMLHandler.FormatAttribute(sb, "md", proto.maxNetworkDelay);
        XMLHandler.FormatAttribute(sb, "j", proto.jitterSize);

        XMLHandler.FormatAttribute(sb, "cht", proto.callHoldTime);
        XMLHandler.FormatAttribute(sb, "cpt", proto.callPendingTime);

        if (proto.direction != 2 && proto.txTdf != null)
        {
            XMLHandler.FormatAttribute(sb, "ts", proto.txSize);
            XMLHandler.FormatAttribute(sb, "tml", proto.txTdf.getId());
            XMLHandler.FormatAttribute(sb, "tmn", proto.txTdf.getName());
        }
        if (proto.direction != 1 && proto.rxTdf != null)
        {
            XMLHandler.FormatAttribute(sb, "rs", proto.rxSize);
            XMLHandler.FormatAttribute(sb, "rml", proto.rxTdf.getId());
            XMLHandler.FormatAttribute(sb, "rmn", proto.rxTdf.getName());
        }
        sb.append(" />\n");
    }

    /**
     * Writes the rtpvoice element. Shared codec settings come first, then codec-specific
     * attributes chosen by the codec name, then call timing, the receive TDF and the packet gap
     * settings.
     */
    private void formatProtocolElement(StringBuilder sb, RtpVoiceInfo proto)
    {
        XMLHandler.StartElement(sb, "rtpvoice");
        XMLHandler.FormatAttribute(sb, "m", proto.mode);
        XMLHandler.FormatAttribute(sb, "tm", proto.modeTerm);
        XMLHandler.FormatAttribute(sb, "j", proto.jitterBufferSize);
        XMLHandler.FormatAttribute(sb, "md", proto.maxNetworkDelay);
        XMLHandler.FormatAttribute(sb, "c", proto.codec);
        // The media subtype is free text, so it is encoded before formatting.
        XMLHandler.FormatAttribute(sb, "sc", XMLHandler.encodeXMLString(proto.mediaSubtype));
        XMLHandler.FormatAttribute(sb, "spp", proto.samplesPerRtpPacket);
        XMLHandler.FormatAttribute(sb, "r", proto.codecBitRate);
        XMLHandler.FormatAttribute(sb, "ff", proto.frameFormat);
        XMLHandler.FormatAttribute(sb, "p", proto.payloadType);

        // Codec names are matched exactly. A name not in this list gets no codec-specific
        // attributes, while the parser still reads them all with defaults. E.g. a G.711-ALaw
        // profile writes only fi here and parses pf back as 1.
        if ("EVRC-B".equals(proto.codec))
        {
            XMLHandler.FormatAttribute(sb, "pf", proto.payloadFormat);
            XMLHandler.FormatAttribute(sb, "mr", proto.maxBitRate);
            XMLHandler.FormatAttribute(sb, "mi", proto.maxInterleave);
        }
        else if ("EVS".equals(proto.codec))
        {
            XMLHandler.FormatAttribute(sb, "pf", proto.payloadFormat);
            XMLHandler.FormatAttribute(sb, "mr", proto.maxBitRate);
            XMLHandler.FormatAttribute(sb, "bw", proto.bandwidth);
            XMLHandler.FormatAttribute(sb, "vad", proto.vadDtxEn);
        }
        else if ("G.711-ALaw".equals(proto.codec))
        {
            XMLHandler.FormatAttribute(sb, "fi", proto.sampleInterval);
        }
        else if ("G.711-muLaw".equals(proto.codec))
        {
            XMLHandler.FormatAttribute(sb, "fi", proto.sampleInterval);
        }
        else if ("G.722".equals(proto.codec))
        {
            XMLHandler.FormatAttribute(sb, "fi", proto.sampleInterval);
        }
        else if ("G.729AB".equals(proto.codec) || "G.729B".equals(proto.codec))
        {
            XMLHandler.FormatAttribute(sb, "vad", proto.vadDtxEn);
            XMLHandler.FormatAttribute(sb, "fi", proto.sampleInterval);
        }
        else if ("OPUS".equals(proto.codec))
        {
            XMLHandler.FormatAttribute(sb, "bw", proto.bandwidth);
            XMLHandler.FormatAttribute(sb, "fi", proto.sampleInterval);
        }
        else if ("iLBC".equals(proto.codec))
        {
            XMLHandler.FormatAttribute(sb, "fi", proto.sampleInterval);
            XMLHandler.FormatAttribute(sb, "bw", proto.bandwidth);
        }

        XMLHandler.FormatAttribute(sb, "cht", proto.callHoldTime);
        XMLHandler.FormatAttribute(sb, "cpt", proto.callPendingTime);

        // The receive TDF is written without a null check, so proto.tdf must be set before
        // formatting. The parser replaces it only when rml is present.
        XMLHandler.FormatAttribute(sb, "rml", proto.tdf.getId());
        XMLHandler.FormatAttribute(sb, "rmn", proto.tdf.getName());

        // Packet gap sizes are written only with the flag on. The parser reads pgs, pgm and pgl
        // only when pge is true, defaulting them to 300, 500 and 1000.
        if (proto.pktGapEn)
        {
            XMLHandler.FormatAttribute(sb, "pge", proto.pktGapEn);
            XMLHandler.FormatAttribute(sb, "pgs", proto.pktGapShort);
            XMLHandler.FormatAttribute(sb, "pgm", proto.pktGapMiddle);
            XMLHandler.FormatAttribute(sb, "pgl", proto.pktGapLong);
        }

        sb.append(" />\n");
    }

    /**
     * Writes v0, v1 and so on in array order, the form parseValueList expects; an empty array
     * writes nothing.
     */
    private void formatValueList(int[] v, StringBuilder sb) {
        for (int x = 0; x < v.length; x++)
        {
            sb.append(" v" + x + "=\"" + v[x] + "\" ");
        }
    }

    /**
     * Writes the abrmedia element. The client settings are always written; the server settings
     * only when configServer is on. Each quality TDF is skipped when null, and the deviation is
     * skipped for the Fixed shape.
     */
    private void formatProtocolElement(StringBuilder sb, AbrMediaInfo proto)
    {
        XMLHandler.StartElement(sb, "abrmedia");
        XMLHandler.FormatAttribute(sb, "crf", proto.remoteFile);
        XMLHandler.FormatAttribute(sb, "cdq", proto.dwnloadQuality);
        XMLHandler.FormatAttribute(sb, "cmc", proto.clientManifestCompressed);
        XMLHandler.FormatAttribute(sb, "sen", proto.configServer);
        if (proto.configServer)
        {
            if (proto.lowQualTdf != null)
            {
                XMLHandler.FormatAttribute(sb, "sltl", proto.lowQualTdf.getId());
                XMLHandler.FormatAttribute(sb, "sltn", proto.lowQualTdf.getName());
            }
            if (proto.medQualTdf != null)
            {
                XMLHandler.FormatAttribute(sb, "smtl", proto.medQualTdf.getId());
                XMLHandler.FormatAttribute(sb, "smtn", proto.medQualTdf.getName());
            }
            if (proto.hiQualTdf != null)
            {
                XMLHandler.FormatAttribute(sb, "shtl", proto.hiQualTdf.getId());
                XMLHandler.FormatAttribute(sb, "shtn", proto.hiQualTdf.getName());
            }

            XMLHandler.FormatAttribute(sb, "ssl", proto.segLen);
            XMLHandler.FormatAttribute(sb, "sst", proto.segType);
            XMLHandler.FormatAttribute(sb, "smt", proto.manifestType);
            XMLHandler.FormatAttribute(sb, "scm", proto.svrCompressManifest);
            XMLHandler.FormatAttribute(sb, "smbr", proto.dwnlinkMbr);
            XMLHandler.FormatAttribute(sb, "sdi", proto.shape);
            // The deviation applies only to non-Fixed distributions. The parser mirrors this and
            // defaults sdi to Fixed, so a missing sdi means no sde is read.
            if (!"Fixed".equals(proto.shape))
            {
                XMLHandler.FormatAttribute(sb, "sde", proto.dev);
            }
        }
        sb.append(" />\n");
    }

    /**
     * Writes the quic element. Certificate and key links, URL, sizes, version and port reuse time
     * are always written. The rest depends on hasVersion50(): it selects streams per connection
     * and packet size instead of pseudo encryption and retries.
     */
    private void formatProtocolElement(StringBuilder sb, QuicInfo proto)
    {
        XMLHandler.StartElement(sb, "quic");
        XMLHandler.FormatAttribute(sb, "xkl", proto.x509Tdf.getId());
        XMLHandler.FormatAttribute(sb, "xln", XMLHandler.encodeXMLString(proto.x509Tdf.getName()));
        XMLHandler.FormatAttribute(sb, "pkl", proto.privateKeyTdf.getId());
        XMLHandler.FormatAttribute(sb, "pkn", XMLHandler.encodeXMLString(proto.privateKeyTdf.getName()));
        XMLHandler.FormatAttribute(sb, "url", proto.url);
        XMLHandler.FormatAttribute(sb, "req", proto.requestSize);
        XMLHandler.FormatAttribute(sb, "rsp", proto.responseSize);
        XMLHandler.FormatAttribute(sb, "qv", proto.version);
        XMLHandler.FormatAttribute(sb, "qcpruse", proto.clientPortReuseTime);
        if (proto.hasVersion50())
        {
            XMLHandler.FormatAttribute(sb, "qspc", proto.streamsPerConn);
            XMLHandler.FormatAttribute(sb, "qps", proto.pktSize);
        }
        else
        {
            XMLHandler.FormatAttribute(sb, "pe", proto.pseudoEncrypt);
            XMLHandler.FormatAttribute(sb, "qcr", proto.clientRetries);
            // The retry timeout is written only when retries are configured, e.g. clientRetries 2
            // writes qcrt while 0 does not. The parser always reads qcrt, defaulting it to 500.
            if (proto.clientRetries > 0)
            {
                XMLHandler.FormatAttribute(sb, "qcrt", proto.clientRetryTimeout);
            }
        }
        sb.append(" />\n");
    }

    /**
     * Writes the pdns element. NAT settings appear only when NAT is enabled, followed by one
     * dnsquery child per query in list order, then the closing tag.
     */
    private void formatProtocolElement(StringBuilder sb, DnsInfo proto)
    {
        XMLHandler.StartElement(sb, "pdns");
        XMLHandler.FormatAttribute(sb, "dnsautoinc", proto.autoIncr);
        XMLHandler.FormatAttribute(sb, "nen", proto.natEnable);
        if (proto.natEnable)
        {
            XMLHandler.FormatAttribute(sb, "nr", proto.natRatio);
            XMLHandler.FormatAttribute(sb, "nip", XMLHandler.encodeXMLString(proto.natIpAddr));
            XMLHandler.FormatAttribute(sb, "nsp", proto.natPort);
            XMLHandler.FormatAttribute(sb, "npcs", proto.natPortChunkSize);
        }
        // Unlike the other protocol elements, pdns has children, so its start tag is closed here
        // rather than self-closed.
        sb.append(" >\n");
        for (int x = 0; x < proto.queries.size(); x++)
        {
            XMLHandler.StartElement(sb, "dnsquery");
            DnsInfo.QueryInfo query = proto.queries.get(x);
            XMLHandler.FormatAttribute(sb, "qt", XMLHandler.encodeXMLString(query.typeName));
            XMLHandler.FormatAttribute(sb, "qc", XMLHandler.encodeXMLString(query.className));
            XMLHandler.FormatAttribute(sb, "qn", XMLHandler.encodeXMLString(query.name));
            sb.append(" />\n");
        }
        XMLHandler.CloseElement(sb, "pdns");
    }

    /**
     * Writes one evd element with its description and the trigger slot index ti, then one args
     * child per event argument holding its name, type and pattern.
     */
    private void formatEventData(EventDataInfo proto, int tagIndex, StringBuilder sb)
    {
        sb.append("<").append("evd").append(" ");
        XMLHandler.FormatAttribute(sb, "d", XMLHandler.encodeXMLString(proto.description));
        XMLHandler.FormatAttribute(sb, "ti", tagIndex);

        // This is a raw List: each entry is cast to EventDataInfo.EventArgument below, so the list
        // must hold only that type.
        List args = proto.getEventArgs();

        sb.append(">\n");

        for (int x = 0; x < args.size(); x++)
        {
            EventDataInfo.EventArgument arg = (EventDataInfo.EventArgument) args.get(x);
            sb.append("<").append("args").append(" ");
            XMLHandler.FormatAttribute(sb, "n", XMLHandler.encodeXMLString(arg.name));
            XMLHandler.FormatAttribute(sb, "t", arg.type);
            XMLHandler.FormatAttribute(sb, "p", XMLHandler.encodeXMLString(arg.pattern));
            sb.append("/>\n");
        }

        XMLHandler.CloseElement(sb, "evd");
    }

    /**
     * Writes the dns element for HTTP redirect with exactly ten entry children, one per slot of
     * httpDnsHostnames and httpDnsIPs, even when both are empty. The parser fills slots by the
     * order of entry children, so position, not content, ties an entry to its slot.
     */
    private void formatDnsElement(StringBuilder sb)
    {
        XMLHandler.OpenElement(sb, "dns");
        for (int x = 0; x < 10; x++)
        {
            sb.append("<entry ");
            // isEmpty is called on each slot, so both arrays must hold at least ten non-null
            // strings.
            if (!info.httpDnsHostnames[x].isEmpty())
            {
                XMLHandler.FormatAttribute(sb, "h", XMLHandler.encodeXMLString(info.httpDnsHostnames[x]));
            }
            if (!info.httpDnsIPs[x].isEmpty())
            {
                XMLHandler.FormatAttribute(sb, "i", XMLHandler.encodeXMLString(info.httpDnsIPs[x]));
            }
            sb.append("/>");
        }
        XMLHandler.CloseElement(sb, "dns");
    }

    /**
     * This method is used to parse a list of traffic class profile elements.
     *
     * @param node This should be the <tc_prfs> element.
     *
     * @param result This parameter will receive parsed TcProfileInfo elements.
     *
     * @return true if successful, false if an error occurred.
     */
    public boolean parseList(Node node, Collection result)
    {
        // A null node counts as a failure: the message is stored and nothing is added to result.
        if (node == null)
        {
            setErrorMessage("null DMF Element node");
            return false;
        }

        // Only a tc_prfs root is accepted; a single tc_prf element goes through parseElement
        // instead.
        if (node.getNodeName().equals("tc_prfs"))
        {
            node = node.getFirstChild();
            while (node != null)
            {
                // Text and comment nodes between profiles are skipped. Every element child,
                // whatever its name, goes to parseElement, which rejects any name other than
                // tc_prf.
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (!parseElement(node))
                    {
                        // Parsing stops at the first failure. Profiles added before it stay in
                        // result, and errorMessage tells which part failed.
                        return false;
                    }
                    // parseElement created a new TcProfileInfo for this profile, so each object
                    // added is distinct and is not changed by later iterations.
                    result.add(info);
                }
                node = node.getNextSibling();
            }
        }
        else
        {
            setErrorMessage("Do not recognize element: " + node.getNodeName());
            return false;
        }
        return true;
    }

    /**
     * This method is used to parse a traffic class profile element.
     *
     * @param node This should be the <tc_prf> element.
     *
     * @return true if the profile was parsed, false on parse failure.
     */
    public boolean parseElement(Node node)
    {
        if (node == null)
        {
            setErrorMessage("null DMF Element node");
            return false;
        }

        if (node.getNodeName().equals("tc_prf"))
        {
            // A fresh TcProfileInfo is used for every element, so no field of an earlier parsed
            // profile carries over.
            info = new TcProfileInfo();
            // Preset before reading, so a profile without lsb keeps -5 instead of the
            // TcProfileInfo default.
            info.loopStartsBefore = -5;
            return parseProfileElement(node);
        }
        else
        {
            setErrorMessage("Do not recognize element: " + node.getNodeName());
            return false;
        }

    }

    /**
     * Convenience wrapper: returns the parsed profile, or null after a failure, with the reason
     * available from getErrorMessage().
     */
    public TcProfileInfo parseProfile(Node node)
    {
        if (parseElement(node))
        {
            return info;
        }
        else
        {
            return null;
        }
    }

    /**
     * Reads the tc_prf attributes into info, then its child elements. Then, for profiles that are
     * neither basic data nor lite, it turns the sub-run and sub-stop numbers into triggers and
     * waits on the commands. The order matters: commands and sub-profiles come from the children,
     * so they must be in info before the rewriting runs.
     */
    private boolean parseProfileElement(Node xmlElement) {
        // Clear these here in case the profile does not have them
        info.disconnectSide = "Client";
        // These resets give absence a meaning: a profile without dfi or dfn, aka, uaka or fr ends
        // up with no test file, AKA off and an empty fixed RAND.
        info.testDataFile = null;
        info.incAka = false;
        info.useAkaForIpSec = false;
        info.fixedRand = "";

        // Paste sizes returned by getPasteSizes are set to 0, so slots without an s attribute
        // parse as 0. They are then written back as s="0", since the formatter writes any size of
        // zero or more.
        Arrays.fill(info.getPasteSizes(), 0);
        // Cleared so that sampling is on only when spr is present in this profile.
        info.sampPktEn = false;


        NamedNodeMap attrMap = xmlElement.getAttributes();
        // dp is read before the loop so that dataProtocol is already set, whatever the order of
        // attributes in the NamedNodeMap, when later branches run. The p branch, for example,
        // calls isFireball().
        Node node = attrMap.getNamedItem("dp");
        if (node != null)
            info.dataProtocol = node.getNodeValue();

        // One pass over all attributes. Unknown names, including dp already handled above, fall
        // through every branch and are ignored.
        int attrLength = attrMap.getLength();
        for (int i = 0; i < attrLength; i++) {
            node = attrMap.item(i);
            String name = node.getNodeName();
            String value = node.getNodeValue();
            // Any number conversion failure ends the whole parse with a message naming the
            // attribute, e.g. tt="abc" gives Attribute tt must be an integer/float.
            try {
                if (name.equals("lsb")) {
                    info.loopStartsBefore = Short.parseShort(value);
                } else if (name.equals("lea")) {
                    info.loopEndsAfter = Short.parseShort(value);
                } else if (name.equals("cp")) {
                    info.clientPort = Integer.parseInt(value);
                } else if (name.equals("lcp")) {
                    // Either bound turns the range on, so a profile that has only lcp still writes
                    // both lcp and ucp on output.
                    info.clientPortRange = true;
                    info.minClientPort = Integer.parseInt(value);
                } else if (name.equals("ucp")) {
                    info.clientPortRange = true;
                    info.maxClientPort = Integer.parseInt(value);
                } else if (name.equals("sp")) {
                    info.serverPort = Integer.parseInt(value);
                } else if (name.equals("is")) {
                    info.initiatingSide = value;
                } else if (name.equals("ds")) {
                    info.disconnectSide = value;
                } else if (name.equals("up")) {
                    info.underlyingProtocol = value;
                } else if (name.equals("pi")) {
                    info.protoId = Integer.parseInt(value);
                } else if (name.equals("p")) {
                    // Fireball always uses a non-persistent connection
                    if (info.isFireball()) {
                        info.persistentConnection = false;
                    } else {
                        // For non-Fireball profiles p works like persist. Boolean.valueOf gives
                        // true only for the text true, ignoring case.
                        info.persistentConnection = Boolean.valueOf(value);
                    }
                } else if (name.equals("persist")) {    // keep-alive
                    info.persistentConnection = Boolean.valueOf(value);
                } else if (name.equals("td")) {
                    info.transDistribution = value;
                } else if (name.equals("sd")) {
                    info.intervalDeviation = Short.parseShort(value);
                } else if (name.equals("tr")) {
                    info.transRate = Float.parseFloat(value);
                } else if (name.equals("sg")) {
                    info.scenarioGroup = Integer.parseInt(value);
                } else if (name.equals("tt")) {
                    info.totalTransactions = Integer.parseInt(value);
                } else if (name.equals("r")) {
                    info.retries = Integer.parseInt(value);
                } else if (name.equals("a")) {
                    info.ackTime = Integer.parseInt(value);
                } else if (name.equals("f")) {
                    info.fragSize = Integer.parseInt(value);
                } else if (name.equals("se")) {
                    info.stopOnError = Boolean.valueOf(value);
                } else if (name.equals("paused")) {
                    // Presence alone turns this flag on; the attribute's value is not examined.
                    info.startPaused = true;
                } else if (name.equals("hs")) {
                    info.ipHeaderSize = Integer.parseInt(value);
                } else if (name.equals("txctlpkt")) {
                    info.numTxCtlPkts = Integer.parseInt(value);
                } else if (name.equals("rxctlpkt")) {
                    info.numRxCtlPkts = Integer.parseInt(value);
                } else if (name.equals("bc")) {
                    info.burstCount = Integer.parseInt(value);
                } else if (name.equals("spr")) {
                    // The presence of spr enables sampling, matching the formatter, which writes
                    // spr only when sampPktEn is set.
                    info.sampPktRate = Integer.parseInt(value);
                    info.sampPktEn = true;
                } else if (name.equals("cs")) {		// clockskew
                    info.estClockSkew = Integer.parseInt(value);
                } else if (name.equals("sevt")) {
                    info.startOnEvent = true;
                } else if (name.equals("clnignoreaiwhe")) {
                    info.clientIgnoresACK3WayHandshake = Boolean.valueOf(value);
                } else if (name.equals("w")) {
                    info.windowSize = Integer.parseInt(value);
                } else if (name.equals("f3w")) {
                    // Anything starting with a lower-case t counts as true, e.g. t or true, while
                    // True or yes count as false.
                    if (value.startsWith("t")) {
                        info.force3way = true;
                    } else {
                        info.force3way = false;
                    }
                } else if (name.equals("mptcp")) {
                    if (value.startsWith("t")) {
                        info.mptcp = true;
                    } else {
                        info.mptcp = false;
                    }
                } else if (name.equals("frt")) {
                    info.fixedRetryTime = Integer.parseInt(value);
                } else if (name.equals("fa")) {
                    info.ackEveryNumPackets = Integer.parseInt(value);
                } else if (name.equals("tp")) {
                    info.minTcpHeaderSize = Integer.parseInt(value);
                } else if (name.equals("subr")) {
                    info.subRun = Short.parseShort(value);
                } else if (name.equals("subs")) {
                    info.subStop = Short.parseShort(value);
                } else if (name.equals("szd")) {
                    info.sizeDistribution = value;
                } else if (name.equals("szs")) {
                    info.sizeDeviation = Short.parseShort(value);
                } else if (name.equals("ts")) {
                    info.typeOfService = Short.parseShort(value);
                } else if (name.equals("tl")) {
                    info.timeToLive = Short.parseShort(value);
                } else if (name.equals("hd")) {
                    info.hostDataExpansion = Float.parseFloat(value);
                } else if (name.equals("ihc")) {
                    info.innerHeaderChecksumValidation = true;
                } else if (name.equals("sz")) {
                    info.sizeInt = Integer.parseInt(value);
                } else if (name.equals("isy") && "0".equals(value)) {
                    info.incSyn = false;    //  exclude syn    parameters
                } else if (name.equals("isb") && "0".equals(value)) {
                    info.incSub = false;    //  exclude sub    parameters
                } else if (name.equals("gpt")) {
                    info.genPerTrans = true;
                } else if (name.equals("s0")) {
                    // Paste sizes are parsed as short, so values above 32767 fail the whole
                    // profile.
                    info.pasteSizes[0] = Short.parseShort(value);
                } else if (name.equals("s1")) {
                    info.pasteSizes[1] = Short.parseShort(value);
                } else if (name.equals("s2")) {
                    info.pasteSizes[2] = Short.parseShort(value);
                } else if (name.equals("s3")) {
                    info.pasteSizes[3] = Short.parseShort(value);
                } else if (name.equals("s4")) {
                    info.pasteSizes[4] = Short.parseShort(value);
                } else if (name.equals("s5")) {
                    info.pasteSizes[5] = Short.parseShort(value);
                } else if (name.equals("s6")) {
                    info.pasteSizes[6] = Short.parseShort(value);
                } else if (name.equals("s7")) {
                    info.pasteSizes[7] = Short.parseShort(value);
                } else if (name.equals("s8")) {
                    info.pasteSizes[8] = Short.parseShort(value);
                } else if (name.equals("s9")) {
                    info.pasteSizes[9] = Short.parseShort(value);
                } else if (name.equals("b0")) {
                    // Buffers and names are stored as given; XML entities have already been
                    // decoded by the DOM.
                    info.pasteBuffers[0] = value;
                } else if (name.equals("b1")) {
                    info.pasteBuffers[1] = value;
                } else if (name.equals("b2")) {
                    info.pasteBuffers[2] = value;
                } else if (name.equals("b3")) {
                    info.pasteBuffers[3] = value;
                } else if (name.equals("b4")) {
                    info.pasteBuffers[4] = value;
                } else if (name.equals("b5")) {
                    info.pasteBuffers[5] = value;
                } else if (name.equals("b6")) {
                    info.pasteBuffers[6] = value;
                } else if (name.equals("b7")) {
                    info.pasteBuffers[7] = value;
                } else if (name.equals("b8")) {
                    info.pasteBuffers[8] = value;
                } else if (name.equals("b9")) {
                    info.pasteBuffers[9] = value;
                } else if (name.equals("n0")) {
                    info.names[0] = value;
                } else if (name.equals("n1")) {
                    info.names[1] = value;
                } else if (name.equals("n2")) {
                    info.names[2] = value;
                } else if (name.equals("n3")) {
                    info.names[3] = value;
                } else if (name.equals("n4")) {
                    info.names[4] = value;
                } else if (name.equals("n5")) {
                    info.names[5] = value;
                } else if (name.equals("n6")) {
                    info.names[6] = value;
                } else if (name.equals("n7")) {
                    info.names[7] = value;
                } else if (name.equals("n8")) {
                    info.names[8] = value;
                } else if (name.equals("n9")) {
                    info.names[9] = value;
                } else if (name.equals("dfi")) {
                    // dfi and dfn may come in either order. Whichever comes first creates the pair
                    // with id 0 and an empty name, and the other fills in its part.
                    if (info.testDataFile == null)
                        info.testDataFile = new IdNamePair(0, "");
                    info.testDataFile.setId(Integer.parseInt(value));
                } else if (name.equals("dfn")) {
                    if (info.testDataFile == null)
                        info.testDataFile = new IdNamePair(0, "");
                    info.testDataFile.setName(value);
                } else if (name.equals("aka")) {
                    // aka and http are presence flags. When both are present, the formatter later
                    // writes only the AKA block.
                    info.incAka = true;
                } else if (name.equals("http")) {
                    info.incHttp = true;
                } else if (name.equals("aka_ver")) {
                    info.akaVersion = value;
                } else if (name.equals("alg")) {
                    info.algorithm = value;
                } else if (name.equals("sk")) {
                    info.secretKey = value;
                } else if (name.equals("opv")) {
                    info.opVar = value;
                } else if (name.equals("uaka")) {
                    info.useAkaForIpSec = true;
                } else if (name.equals("du")) {
                    info.digestUri = value;
                } else if (name.equals("cn")) {
                    info.cnonce = value;
                } else if (name.equals("noc")) {
                    info.nonceCount = value;
                } else if (name.equals("fr")) {
                    info.fixedRand = value;
                } else if (name.equals("conn_only")) {
                    info.connectOnly = true;
                } else if (name.equals("win_scaling")) {
                    // Unlike other numbers, a bad win_scaling value does not fail the parse; the
                    // catch leaves in place the 0 set just before.
                    info.windowScaling = 0;    // stays 0 if value is not an integer
                    try {
                        info.windowScaling = Integer.parseInt(value);
                    } catch (Exception e) {
                    }
                } else if (name.equals("dfaw")) {
                    info.disableFinAckWait = true;
                } else if (name.equals("disc")) {
                    info.disconnectType = value;
                } else if (name.equals("slow_start")) {
                    info.slowStart = true;
                } else if (name.equals("mss")) {
                    info.mss = Integer.parseInt(value);
                } else if (name.equals("dns6")) {
                    info.dnsIpv6 = value;
                } else if (name.equals("hn")) {
                    info.dnsHost = value;
                } else if (name.equals("dns4")) {
                    info.dnsIpv4 = value;
                } else if (name.equals("dpt")) {
                    info.dnsEachTransaction = true;
                } else if (name.equals("dias")) {
                    info.dnsIpv6AddrSynthesis = true;
                } else if (name.equals("das")) {
                    info.dnsAsyncMode = true;
                } else if (name.equals("dpco")) {
                    info.dnsInPco = true;
                } else if (name.equals("vtm")) {
                    info.vtagMask = value;
                } else if (name.equals("vtv")) {
                    info.vtagValue = value;
                } else if (name.equals("ppid")) {
                    info.ppid = Long.parseLong(value);
                } else if (name.equals("push")) {
                    if (value.startsWith("t")) {
                        info.push = true;
                    } else {
                        info.push = false;
                    }
                } else if (name.equals("wfsf")) {
                    if (value.startsWith("t")) {
                        info.waitForSubflows = true;
                    } else {
                        info.waitForSubflows = false;
                    }
                } else if (name.equals("th")) {
                    info.targetHost = Integer.parseInt(value);
                } else if (name.equals("hrd")) {
                    info.httpRedirectEn = true;
                } else if (name.equals("ru")) {
                    info.httpRewordUrl = true;
                } else if (name.equals("str")) {
                    // str is a presence flag; ttr carries the rate itself and is parsed as a
                    // float.
                    info.separateTgtRate = true;
                } else if (name.equals("ttr")) {
                    info.tgtTransRate = Float.parseFloat(value);
                }
            } catch (Exception e) {
                // The message names the attribute but not its value.
                setErrorMessage("Attribute " + name + " must be an integer/float");
                return false;
            }
        } // end foreach attr

        // Children are handled in document order. Whitespace text between them fails the
        // element-node check, and unknown element names are ignored.
        for (Node child = xmlElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            String nm = child.getNodeName();

            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (nm.equals("repository_item")) {
                    // The repository item is parsed by the shared helper, and its data is copied
                    // into the profile's own common info so the helper can be reused for the next
                    // profile.
                    if (repoElement.parseElement(child) == false) {
                        setErrorMessage(repoElement.getErrorMessage());
                        return (false);
                    }
                    info.getCommon().copyFrom(repoElement.getRepositoryItemInfo());
                } else if (nm.equals("tls")) {
                    // Each protocol parser stores its own message before returning false, so the
                    // failure ends here without adding another.
                    if (parseTlsElement(child) == false)
                        return (false);
                } else if (nm.equals("ulp")) {
                    if (parseUlpElement(child) == false)
                        return (false);
                } else if (nm.equals("lpp")) {
                    if (parseLppElement(child) == false)
                        return (false);
                } else if (nm.equals("lppe")) {
                    if (parseLppeElement(child) == false)
                        return (false);
                } else if (nm.equals("traceroute")) {
                    if (parseTracerouteElement(child) == false)
                        return (false);
                } else if (nm.equals("rtpmedia")) {
                    if (parseRtpMediaElement(child) == false)
                        return (false);
                } else if (nm.equals("rtpvoice")) {
                    if (parseRtpVoiceElement(child) == false)
                        return (false);
                } else if (nm.equals("rtpvideo")) {
                    if (parseRtpVideoElement(child) == false)
                        return (false);
                } else if (nm.equals("abrmedia")) {
                    if (parseAbrMediaElement(child) == false)
                        return (false);
                } else if (nm.equals("quic")) {
                    if (parseQuicElement(child) == false) {
                        return (false);
                    }
                } else if (nm.equals("pdns")) {
                    if (parseProtocolDnsElement(child) == false)
                        return (false);
                } else if (nm.equals("dns")) {
                    if (parseDnsElement(child) == false)
                        return (false);
                } else if (nm.equals("cmds")) {
                    // Commands are appended to info's command list in document order; the
                    // rewriting after this loop depends on them being present.
                    if (parseCommandsElement(child) == false)
                        return (false);
                } else if (nm.equals("sps")) {
                    // Sub-profiles replace the whole list, so a second sps element would discard
                    // the first.
                    if (parseSubFlowElements(child) == false)
                        return (false);
                } else if (nm.equals("sockets")) {
                    if (parseConnectionsElement(child) == false) {
                        return false;
                    }
                } else if (nm.equals("messages")) {
                    if (parseMessagesElement(child) == false) {
                        return false;
                    }
                }
            }
        } // end for children


        // Replace the sub-run and sub-stop settings with triggers and waits on the commands
        if (!info.isBasicData() && !"lite".equals(info.dataProtocol)) {
            // The rewriting applies only when a sub-run command exists: subRun must be 0 or more
            // and less than the number of commands, e.g. subRun 2 needs at least 3 commands.
            if (info.subRun >= 0 && info.commands.size() > info.subRun) {
                // a sub-run of 0 is treated as 1
                if (info.subRun == 0) {
                    info.subRun = 1;
                }
                // The index is taken after 0 has been bumped to 1. It points at the command
                // following the sub-run command, which is then made to wait for the sub-flows.
                short subRunIndex = info.subRun;
                // subRun counts from 1, so subRun 2 selects commands.get(1).
                Command command = info.commands.get(info.subRun - 1);
                // Existing triggers are kept as they are. Only a command with none gets the
                // generated run triggers, and only then is subRun cleared to -1.
                if (command.triggers.length == 0) {
                    // One group of three per sub-profile: command index 0, flow index i and event
                    // 1. E.g. two sub-profiles give [0,0,1, 0,1,1].
                    int[] triggers = new int[info.subProfiles.size() * 3];
                    for (int i = 0; i < info.subProfiles.size(); i++) {
                        triggers[i * 3] = 0;        // command index
                        triggers[i * 3 + 1] = i;    // instance flow index
                        triggers[i * 3 + 2] = 1;    // run event
                    }
                    command.triggers = triggers;
                    info.setSubRun((short) -1);        // replaced by this trigger
                }

                // The command after the sub-run command gets waits, if there is one. With subRun 0
                // and a single command, subRunIndex becomes 1, which is not below the size, so no
                // command gets waits.
                Command subFlowCommand = subRunIndex < info.commands.size() ? info.commands.get(subRunIndex) : null;
                // As with triggers, waits already present in the file are kept, and nothing is
                // generated.
                if (subFlowCommand != null && subFlowCommand.waits.length == 0) {
                    // Waits use the same three-value groups, with the transaction complete event
                    // in the last place, one group per sub-flow.
                    int[] waits = new int[info.subProfiles.size() * 3];
                    for (int i = 0; i < info.subProfiles.size(); i++) {
                        waits[i * 3] = 0;        // command index
                        waits[i * 3 + 1] = i;    // instance flow index
                        waits[i * 3 + 2] = Command.EVT_TRANS_COMPLETE.getId();        // transaction complete event
                    }
                    subFlowCommand.waits = waits;    // wait for all sub-flows
                }
            }

            // if subStop specified, and it is a positive #, append a trigger for each sub-flow
            if (info.subStop >= 0 && info.commands.size() > info.subStop) {
                // a sub-stop of 0 is treated as 1
                if (info.subStop == 0) {
                    info.subStop = 1;
                }
                // subStop counts from 1 like subRun, so subStop 1 selects commands.get(0).
                Command command = info.commands.get(info.subStop - 1);
                int numTriggers = info.subProfiles.size() * 3;
                int newSize = command.triggers.length + numTriggers;
                int[] triggers = new int[newSize];
                // The existing triggers are kept at the front and one stop group per sub-profile
                // is appended. E.g. triggers [a,b,c] with two sub-profiles become [a,b,c, 0,0,2,
                // 0,1,2].
                System.arraycopy(command.triggers, 0, triggers, 0, command.triggers.length);

                for (int i = command.triggers.length; i < newSize; i += 3) {
                    triggers[i] = 0;        // command index
                    // The flow index counts groups from the end of the old triggers. With three
                    // old values, position 3 gives 0 and position 6 gives 1.
                    triggers[i + 1] = (i - command.triggers.length) / 3;    // instance flow index
                    triggers[i + 2] = 2;    // stop event
                }
                command.triggers = triggers;
                // Cleared to -1, which the formatter then writes as subs. So parsing the written
                // profile again skips this step and does not append the stop triggers a second
                // time.
                info.setSubStop((short) -1);        // replaced by this trigger
            }

            // disconnectSide starts as Client, so it is empty only when ds was given empty; in
            // that case it follows the initiating side.
            if (info.getDisconnectSide().length() == 0)
                info.setDisconnectSide(info.getInitiatingSide());
        }
        return (true);
    }

    /**
     * Only cmd children count; any other node, text included, is skipped. Each cmd is appended to
     * info's commands in document order.
     */
    private boolean parseCommandsElement(Node xmlElement) {
        for (Node child = xmlElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            String nm = child.getNodeName();
            if (nm.equals("cmd")) {
                if (parseCommandElement(child) == false)
                    return (false);
            }
        }
        return (true);
    }

    /**
     * Builds one Command from a cmd element and appends it to info's commands. Attributes fill the
     * client and server Message parts. Children add message bodies, trigger and wait lists, event
     * data, auto-fills and the server TDF distribution. Signed-content attributes are gathered
     * first and turned into auto-fill rows only after all children, because the rows they extend
     * come from the caf2 and saf2 children.
     */
    private boolean parseCommandElement(Node lvl1_Node)
    {
        // Initializer list
        int clientEvents[] = {-1, -1, -1};
        // The event arrays hold the certificate offset, signed start offset and signed end offset
        // at indices 0, 1 and 2, each -1 until its attribute is seen. The flag records that at
        // least one of the three was given.
        int clientSignedFlag = 0;
        int serverEvents[] = {-1, -1, -1};
        int serverSignedFlag = 0;

        NamedNodeMap lvl1_Attribute_Map = lvl1_Node.getAttributes();
        Command cmd = new Command();
        int numAttr = lvl1_Attribute_Map.getLength();
        for (int i1 = 0; i1 < numAttr; i1++)
        {
            Node lvl2_Attribute_Node = lvl1_Attribute_Map.item(i1);
            String attributeName = lvl2_Attribute_Node.getNodeName();
            String attributeValue = lvl2_Attribute_Node.getNodeValue();
            if (attributeName.equals("cs"))
            {
                try
                {
                    // Boolean.valueOf accepts any text: only true, ignoring case, gives true, and
                    // everything else gives false.
                    cmd.clientSide = Boolean.valueOf(attributeValue).booleanValue();
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an boolean");
                    return false;
                }
            }
            else if (attributeName.equals("ss"))
            {
                try
                {
                    cmd.serverSide = Boolean.valueOf(attributeValue).booleanValue();
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an boolean");
                    return false;
                }
            }
            else if (attributeName.equals("ct"))
            {
                try
                {
                    // Message types are bytes, so values outside -128 to 127 fail the command with
                    // a message.
                    cmd.client.type = Byte.parseByte(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be a byte");
                    return false;
                }

            }
            else if (attributeName.equals("st"))
            {
                try
                {
                    cmd.server.type = Byte.parseByte(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be a byte");
                    return false;
                }
            }
            else if (attributeName.equals("cwr"))
            {
                try
                {
                    cmd.client.waitForResponse = Boolean.valueOf(attributeValue).booleanValue();
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an boolean");
                    return false;
                }
            }
            else if (attributeName.equals("swr"))
            {
                try
                {
                    cmd.server.waitForResponse = Boolean.valueOf(attributeValue).booleanValue();
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an boolean");
                    return false;
                }
            }
            else if (attributeName.equals("cre"))
            {
                try
                {
                    cmd.client.enableRegularExpressions = Boolean.valueOf(attributeValue).booleanValue();
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an boolean");
                    return false;
                }
            }
            else if (attributeName.equals("sre"))
            {
                try
                {
                    cmd.server.enableRegularExpressions = Boolean.valueOf(attributeValue).booleanValue();
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an boolean");
                    return false;
                }
            }
            else if (attributeName.equals("crb"))
            {
                try
                {
                    cmd.client.checkResponseBytes = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("srb"))
            {
                try
                {
                    cmd.server.checkResponseBytes = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cpc"))
            {
                try
                {
                    cmd.client.checkPositionStart = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("spc"))
            {
                try
                {
                    cmd.server.checkPositionStart = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cdscp"))
            {
                try
                {
                    cmd.client.dscp = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("sdscp"))
            {
                try
                {
                    cmd.server.dscp = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cds"))
            {
                try
                {
                    cmd.client.fillerDataSize = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("sds"))
            {
                try
                {
                    cmd.server.fillerDataSize = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cdp"))
            {
                try
                {
                    cmd.client.fillerDataPosition = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("sdp"))
            {
                try
                {
                    cmd.server.fillerDataPosition = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cfl"))
            {
                try
                {
                    // File ids and names come as separate attributes and are set on the Message's
                    // existing IdNamePair objects, so their order does not matter.
                    cmd.client.fillerFile.setId(Integer.parseInt(attributeValue));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("sfl"))
            {
                try
                {
                    cmd.server.fillerFile.setId(Integer.parseInt(attributeValue));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cfn"))
            {
                cmd.client.fillerFile.setName(attributeValue);
            }
            else if (attributeName.equals("sfn"))
            {
                cmd.server.fillerFile.setName(attributeValue);
            }
            else if (attributeName.equals("csd"))
            {
                try
                {
                    cmd.client.sendDelay = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("ssd"))
            {
                try
                {
                    cmd.server.sendDelay = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cih"))
            {
                try
                {
                    cmd.client.incPreFillDataAsHdr = Boolean.valueOf(attributeValue).booleanValue();
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an boolean");
                    return false;
                }
            }
            else if (attributeName.equals("sih"))
            {
                try
                {
                    cmd.server.incPreFillDataAsHdr = Boolean.valueOf(attributeValue).booleanValue();
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an boolean");
                    return false;
                }
            }
            else if (attributeName.equals("cene"))
            {
                // Number of certificate for component ssl certificate attributes
                try
                {
                    cmd.client.numCertEntries = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("ces"))
            {
                try
                {
                    // ces goes to slot 1 (signed start) and cee to slot 2 (signed end), while ceci
                    // goes to slot 0 (certificate offset). This matches the offsets
                    // signedContentUpgrade expects.
                    clientEvents[1] = Integer.parseInt(attributeValue);
                    clientSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cee"))
            {
                try
                {
                    clientEvents[2] = Integer.parseInt(attributeValue);
                    clientSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("ceci"))
            {
                try
                {
                    clientEvents[0] = Integer.parseInt(attributeValue);
                    clientSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("ccfl"))
            {
                // Component SSL Certificate file id
                try
                {
                    cmd.client.certFile.setId(Integer.parseInt(attributeValue));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cpfl"))
            {
                // Component SSL Private Key file id
                try
                {
                    cmd.client.privFile.setId(Integer.parseInt(attributeValue));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("ccfn"))
            {
                cmd.client.certFile.setName(attributeValue);
            }
            else if (attributeName.equals("cpfn"))
            {
                cmd.client.privFile.setName(attributeValue);
            }
            else if (attributeName.equals("sene"))
            {
                // Number of certificate for server's ssl certificate attributes
                try
                {
                    cmd.server.numCertEntries = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("ses"))
            {
                try
                {
                    serverEvents[1] = Integer.parseInt(attributeValue);
                    serverSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("see"))
            {
                try
                {
                    serverEvents[2] = Integer.parseInt(attributeValue);
                    serverSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("seci"))
            {
                try
                {
                    serverEvents[0] = Integer.parseInt(attributeValue);
                    serverSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("scfl"))
            {
                // Server SSL cert id
                try
                {
                    cmd.server.certFile.setId(Integer.parseInt(attributeValue));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("spfl"))
            {
                // Server SSL priv key id
                try
                {
                    cmd.server.privFile.setId(Integer.parseInt(attributeValue));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("scfn"))
            {
                cmd.server.certFile.setName(attributeValue);
            }
            else if (attributeName.equals("spfn"))
            {
                cmd.server.privFile.setName(attributeValue);
            }


        }
        // Child elements are read in document order. A tg must come before evds, because
        // parseEventDatas sizes the event data array from the triggers already set.
        Node lvl2_Element_Node = lvl1_Node.getFirstChild();
        while (lvl2_Element_Node != null)
        {
            if (lvl2_Element_Node.getNodeName().equals("cm"))
            {
                // Message bodies are taken as element text through GetElementText and are not
                // trimmed.
                cmd.client.message = XMLHandler.GetElementText(lvl2_Element_Node);
            }
            else if (lvl2_Element_Node.getNodeName().equals("sm"))
            {
                cmd.server.message = XMLHandler.GetElementText(lvl2_Element_Node);
            }
            else if (lvl2_Element_Node.getNodeName().equals("ev"))
            {
                // A null list means a missing or non-integer v attribute. The shared errorMessage
                // then gets the element's description in front, e.g. Wait For Events has Invalid
                // Value List.
                int waits[] = parseValueList(lvl2_Element_Node);
                if (waits == null)
                {
                    this.errorMessage = "Wait For Events has " + this.errorMessage; // tag our tag name for better reporting to user
                    return false;
                }
                cmd.waits = waits;
            }
            else if (lvl2_Element_Node.getNodeName().equals("tg"))
            {
                int triggers[] = parseValueList(lvl2_Element_Node);
                if (triggers == null)
                {
                    this.errorMessage = "Trigger Subs has " + this.errorMessage; // tag our tag name for better reporting to user
                    return false;
                }
                cmd.triggers = triggers;
            }
            else if (lvl2_Element_Node.getNodeName().equals("evds"))
            {
                if (!parseEventDatas(lvl2_Element_Node, cmd))
                {
                    this.errorMessage = "Event Data has " + this.errorMessage; // tag our tag name for better reporting to user
                    return false;
                }
            }
            else if (lvl2_Element_Node.getNodeName().equals("caf2"))
            {
                // caf2 rows have four fields, so the flat list is cut into groups of four. A count
                // that is not a multiple of four runs the last group past the array, and the
                // caught exception fails the command.
                Object afArray[] = parseAutoFillList(lvl2_Element_Node);
                if (afArray == null)
                {
                    this.errorMessage = "Client Auto Fill has " + this.errorMessage; // tag our tag name for better reporting to user
                    return false;
                }
                try
                {
                    // E.g. eight values make two rows, values 0 to 3 and values 4 to 7.
                    Object[][] autoFills = new Object[afArray.length / 4][];
                    for (int i = 0; i < afArray.length; i += 4)
                    {
                        autoFills[i / 4] = new Object[4];
                        System.arraycopy(afArray, i, autoFills[i / 4], 0, 4);
                    }
                    cmd.client.autoFills = autoFills;
                }
                catch (Exception ex)
                {
                    this.errorMessage = "Client Auto Fill invalid " + ex;
                    return false;
                }
            }
            else if (lvl2_Element_Node.getNodeName().equals("saf2"))
            {
                Object afArray[] = parseAutoFillList(lvl2_Element_Node);
                if (afArray == null)
                {
                    this.errorMessage = "Server Auto Fill has " + this.errorMessage; // tag our tag name for better reporting to user
                    return false;
                }
                try
                {
                    Object[][] autoFills = new Object[afArray.length / 4][];
                    for (int i = 0; i < afArray.length; i += 4)
                    {
                        autoFills[i / 4] = new Object[4];
                        System.arraycopy(afArray, i, autoFills[i / 4], 0, 4);
                    }
                    cmd.server.autoFills = autoFills;
                }
                catch (Exception ex)
                {
                    this.errorMessage = "Server Auto Fill invalid " + ex;
                    return false;
                }
            }
            // Older three-field auto fill format; the fourth field is left empty
            else if (lvl2_Element_Node.getNodeName().equals("caf"))
            {
                // The older caf form has three values per row. Each row is widened to four fields
                // with an empty string as the fourth, e.g. six values make two rows.
                Object afArray[] = parseAutoList(lvl2_Element_Node);
                if (afArray == null)
                {
                    this.errorMessage = "Client Auto Fill has " + this.errorMessage; // tag our tag name for better reporting to user
                    return false;
                }
                try
                {
                    Object[][] autoFills = new Object[afArray.length / 3][];
                    for (int i = 0; i < afArray.length; i += 3)
                    {
                        autoFills[i / 3] = new Object[4];
                        // The fourth field is set before the copy, which fills only the first
                        // three positions, so it survives.
                        autoFills[i / 3][3] = "";
                        System.arraycopy(afArray, i, autoFills[i / 3], 0, 3);
                    }
                    cmd.client.autoFills = autoFills;
                }
                catch (Exception ex)
                {
                    this.errorMessage = "Client Auto Fill invalid " + ex;
                    return false;
                }
            }
            // Older three-field auto fill format; the fourth field is left empty
            else if (lvl2_Element_Node.getNodeName().equals("saf"))
            {
                Object afArray[] = parseAutoList(lvl2_Element_Node);
                if (afArray == null)
                {
                    this.errorMessage = "Server Auto Fill has " + this.errorMessage; // tag our tag name for better reporting to user
                    return false;
                }
                try
                {
                    Object[][] autoFills = new Object[afArray.length / 3][];
                    for (int i = 0; i < afArray.length; i += 3)
                    {
                        autoFills[i / 3] = new Object[4];
                        autoFills[i / 3][3] = "";
                        System.arraycopy(afArray, i, autoFills[i / 3], 0, 3);
                    }
                    cmd.server.autoFills = autoFills;
                }
                catch (Exception ex)
                {
                    this.errorMessage = "Server Auto Fill invalid " + ex;
                    return false;
                }
            }
            else if (lvl2_Element_Node.getNodeName().equals("sdt"))
            {
                // The server TDF distribution adds to cmd.server's lists; on failure the helper's
                // message gets this prefix.
                if (!parseDistTdfs(lvl2_Element_Node, cmd))
                {
                    this.errorMessage = "Server Dist TDFs invalid, " + this.errorMessage;
                    return false;
                }

            }
            lvl2_Element_Node = lvl2_Element_Node.getNextSibling();
        }

        // Runs after all children so that the auto-fill rows from caf2 and saf2 are known before
        // signed-content rows are added.
        try
        {
            // Process fields at the end
            if (clientSignedFlag != 0)
            {
                // The whole client events array is passed, and signedContentUpgrade adds the
                // missing certificate and signed start and end rows at the offsets it holds.
                cmd.client.autoFills = signedContentUpgrade(cmd.client.autoFills, clientEvents);
            }
            if (serverSignedFlag != 0)
            {
                cmd.server.autoFills = signedContentUpgrade(cmd.server.autoFills, serverEvents);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            this.errorMessage = "Issue upgrading signed content fields";
            return false;
        }

        // Only a fully parsed command is added; a failure above leaves info's commands without
        // this cmd.
        info.getCommands().add(cmd);
        return true;
    }

    private boolean parseConnectionsElement(Node lvl1_Node)
    {

        Node lvl2_Node = lvl1_Node.getFirstChild();
        while (lvl2_Node != null)
        {
            if (lvl2_Node.getNodeName().equals("socket"))
            {
                // Each socket parses itself and returns null on success or its error text on
                // failure.
                Connection5Tuple cMap = new Connection5Tuple();
                String errorMessage = cMap.parseXmlElement(lvl2_Node);
                if (errorMessage == null)
                {
                    // The index is the socket's position in the list, which lite messages refer to
                    // through their c attribute.
                    cMap.index = info.liteConnections.size();
                    info.liteConnections.add(cMap);
                }
                else
                {
                    this.setErrorMessage(errorMessage);
                    return false;
                }
            }
            lvl2_Node = lvl2_Node.getNextSibling();
        }
        return true;
    }

    private boolean parseMessagesElement(Node lvl1_Node)
    {
        Node lvl2_Node = lvl1_Node.getFirstChild();
        while (lvl2_Node != null)
        {
            // Both m and the longer name message are accepted; other children are skipped.
            if (lvl2_Node.getNodeName().equals("m") ||
                    lvl2_Node.getNodeName().equals("message"))
            {
                if (!parseLiteMessageElement(lvl2_Node))
                {
                    return false;
                }
            }
            lvl2_Node = lvl2_Node.getNextSibling();
        }
        return true;
    }

    private boolean parseLiteMessageElement(Node lvl2_Node)
    {
        NamedNodeMap attributes = lvl2_Node.getAttributes();
        Message msg = new Message();
        final int numAttr = attributes.getLength();
        // The same signed-content slots as in cmd parsing, under the names eci, es and ee.
        int mesgEvents[] = {-1, -1, -1};
        int mesgSignedFlag = 0;
        for (int i1 = 0; i1 < numAttr; i1++)
        {
            Node node = attributes.item(i1);
            String an = node.getNodeName();
            String av = node.getNodeValue();
            if (an.equals("c"))
            {
                try
                {
                    msg.connectionIndex = Integer.parseInt(av);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("cts")) // Client to Server (or Server to Client)
            {
                // Any value other than client, ignoring case, makes the message server to client.
                if (av.equalsIgnoreCase("client"))
                    msg.sender = Message.CLIENT_TO_SERVER;
                else
                    msg.sender = Message.SERVER_TO_CLIENT;
            }
            else if (an.equals("crs")) // Check Start Position
            {
                try
                {
                    msg.checkPositionStart = Integer.parseInt(av);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("dscp"))
            {
                try
                {
                    msg.dscp = Integer.parseInt(av);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("crb")) // Check Response Bytes
            {
                try
                {
                    msg.checkResponseBytes = Integer.parseInt(av);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("fp")) // Filler Position
            {
                try
                {
                    msg.fillerDataPosition = Integer.parseInt(av);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("fs")) // Filler Size
            {
                try
                {
                    msg.fillerDataSize = Integer.parseInt(av);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("fl")) // Filler File Link
            {
                try
                {
                    msg.fillerFile.setId(Integer.parseInt(av));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("fn")) // Filler File Name
            {
                msg.fillerFile.setName(av);
            }
            else if (an.equals("re"))
            {
                try
                {
                    msg.enableRegularExpressions = Boolean.valueOf(av).booleanValue();
                }
                catch (Exception ex)
                {
                    this.setErrorMessage("Attribute " + an + " must be an boolean");
                    return false;
                }
            }
            else if (an.equals("d"))
            {
                try
                {
                    msg.sendDelay = Integer.parseInt(av);
                }
                catch (Exception ex)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("ih"))
            {
                try
                {
                    msg.incPreFillDataAsHdr = Boolean.valueOf(av).booleanValue();
                }
                catch (Exception ex)
                {
                    this.setErrorMessage("Attribute " + an + " must be an boolean");
                    return false;
                }
            }
            else if (an.equals("ene")) // Number of certificate entries for ssl certificate attributes
            {
                try
                {
                    msg.numCertEntries = Integer.parseInt(av);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("es"))
            {
                try
                {
                    mesgEvents[1] = Integer.parseInt(av);
                    mesgSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("ee"))
            {
                try
                {
                    mesgEvents[2] = Integer.parseInt(av);
                    mesgSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("eci"))
            {
                try
                {
                    mesgEvents[0] = Integer.parseInt(av);
                    mesgSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("cfl")) // Certificate File Id
            {
                try
                {
                    msg.certFile.setId(Integer.parseInt(av));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("pfl")) // Private Key File Id
            {
                try
                {
                    msg.privFile.setId(Integer.parseInt(av));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("cfn")) // Certificate File Name
            {
                msg.certFile.setName(av);
            }
            else if (an.equals("pfn")) // Private Key File Name
            {
                msg.privFile.setName(av);
            }

        } // End for attributes

        // The element's own text is taken first and trimmed; a null text becomes an empty string.
        msg.message = XMLHandler.GetElementText(lvl2_Node);

        // trim Whitespace
        if (msg.message != null)
        {
            msg.message = msg.message.trim();
        }
        else msg.message = "";

        // Check if we have any embedded elements
        lvl2_Node = lvl2_Node.getFirstChild();
        while (lvl2_Node != null)
        {
            if (lvl2_Node.getNodeName().equals("data"))
            {
                // A data child replaces the text read above and is not trimmed. The formatter
                // always writes the body this way.
                msg.message = XMLHandler.GetElementText(lvl2_Node);
            }
            else if (lvl2_Node.getNodeName().equals("afs"))
            {
                // afs values are cut into rows of four, the same way as caf2.
                Object afArray[] = parseAutoFillList(lvl2_Node);
                if (afArray == null)
                {
                    this.errorMessage = "Auto Fill has " + this.errorMessage; // tag our tag name for better reporting to user
                    return false;
                }
                try
                {
                    Object[][] autoFills = new Object[afArray.length / 4][];
                    for (int i = 0; i < afArray.length; i += 4)
                    {
                        autoFills[i / 4] = new Object[4];
                        System.arraycopy(afArray, i, autoFills[i / 4], 0, 4);
                    }
                    msg.autoFills = autoFills;
                }
                catch (Exception ex)
                {
                    this.errorMessage = "Auto Fill invalid " + ex;
                    return false;
                }
            }
            lvl2_Node = lvl2_Node.getNextSibling();
        }

        // Signed-content rows are added only after the auto-fills from afs are in place.
        if (mesgSignedFlag != 0)
        {
            msg.autoFills = signedContentUpgrade(msg.autoFills, mesgEvents);
        }

        // Messages are appended in document order, which is also the order the formatter writes
        // them.
        info.liteMessages.add(msg);
        return true;
    }
    /**
     * Parsers that read XML attributes of the TLS, traceroute, ULP, LPP, LPPe and
     * RTP media elements into the profile info.
     */


    private boolean parseTlsElement(Node nd) {
        // Builds a new TlsInfo and puts it on the profile only when every attribute has been read
        // without error, so a failed parse leaves the previous tlsInfo in place.
        NamedNodeMap attrs = nd.getAttributes();
        TlsInfo tls = new TlsInfo();
        Node n;
        String s;
        boolean sslv2 = false;
        int i, p, nAttrs = attrs.getLength();

        try {
            s = XMLHandler.GetStringAttribute(attrs, "srvnm", "");
            tls.serverName = s;

            tls.autoDwnlCert = XMLHandler.GetBooleanAttribute(attrs, "adc", Boolean.FALSE);

            // sslv2 is read only so that profiles with nothing newer enabled can be refused; it is
            // not stored.
            sslv2 = XMLHandler.GetBooleanAttribute(attrs, "sslv2", Boolean.FALSE);
            tls.sslv3 = XMLHandler.GetBooleanAttribute(attrs, "sslv3", Boolean.FALSE);
            tls.tlsv1 = XMLHandler.GetBooleanAttribute(attrs, "tlsv1", Boolean.FALSE);
            tls.tlsv1_1 = XMLHandler.GetBooleanAttribute(attrs, "tlsv1_1", Boolean.FALSE);
            tls.tlsv1_2 = XMLHandler.GetBooleanAttribute(attrs, "tlsv1_2", Boolean.FALSE);
            tls.tlsv1_3 = XMLHandler.GetBooleanAttribute(attrs, "tlsv1_3", Boolean.FALSE);

            tls.pseudoEncrypt = XMLHandler.GetBooleanAttribute(attrs, "pseu", Boolean.FALSE);
            tls.afterAllEst = XMLHandler.GetBooleanAttribute(attrs, "tlsaa", Boolean.FALSE);
            // The long value is narrowed to int.
            tls.connRate = (int) XMLHandler.GetLongAttribute(attrs, "tcr", 0L);

            tls.pskCiphersEn = XMLHandler.GetBooleanAttribute(attrs, "psk", Boolean.FALSE);
            if (tls.pskCiphersEn) {
                tls.preSharedKey = XMLHandler.GetStringAttribute(attrs, "pskk", "");
                tls.pskId = XMLHandler.GetStringAttribute(attrs, "pski", "");
                tls.pskIdHint = XMLHandler.GetStringAttribute(attrs, "pskh", "");
                // The hint counts as enabled when it is non-empty.
                tls.pskIdHintEn = tls.pskIdHint.length() > 0;
            } else {
                s = XMLHandler.GetStringAttribute(attrs, "xln", "");
                // Integer.MAX_VALUE stands for not present. When xkl is absent, the TlsInfo keeps
                // its own x509Tdf rather than getting a pair with that id.
                p = (int) XMLHandler.GetLongAttribute(attrs, "xkl", new Long(Integer.MAX_VALUE));
                if (p != Integer.MAX_VALUE) {
                    tls.x509Tdf = new IdNamePair(p, s);
                }

                s = XMLHandler.GetStringAttribute(attrs, "pkn", "");
                p = (int) XMLHandler.GetLongAttribute(attrs, "pkl", new Long(Integer.MAX_VALUE));
                if (p != Integer.MAX_VALUE) {
                    tls.privateKeyTdf = new IdNamePair(p, s);
                }
            }

            // Cipher choices are found by scanning every attribute for the c_ prefix, since their
            // number is not stored, e.g. c_3 sets ciphers[3]. A suffix that is not a number, or is
            // beyond the array, fails the TLS element with the exception's message.
            for (i = 0; i < nAttrs; i++) {
                n = attrs.item(i);
                s = n.getNodeName();
                n.getNodeValue();

                if (s.startsWith("c_")) {
                    p = Integer.parseInt(s.substring("c_".length()));
                    tls.ciphers[p] = true;
                }
            }

            // A profile with only SSLv2 enabled is refused. If any newer version is on, sslv2 is
            // dropped without notice.
            if (sslv2 && !tls.sslv3 && !tls.tlsv1 && !tls.tlsv1_1 && !tls.tlsv1_2 && !tls.tlsv1_3) {
                setErrorMessage("SSLv2 no longer supported");
                return false;
            }
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            return false;
        }

        info.tlsInfo = tls;

        return true;
    }

    private boolean parseTracerouteElement(Node nd) {
        NamedNodeMap attrs = nd.getAttributes();
        String s;
        int p;
        // Traceroute settings are written into the profile's existing TracerouteInfo rather than a
        // new one.
        TracerouteInfo ti = info.tracerouteInfo;

        try {
            // Defaults when missing are 30 for max TTL, 5 for wait time, 3 queries and ICMP as
            // protocol.
            p = (int) XMLHandler.GetLongAttribute(attrs, ti.maxTtl.abbr, 30L);
            ti.maxTtl.set(p);

            p = (int) XMLHandler.GetLongAttribute(attrs, ti.waitTime.abbr, 5L);
            ti.waitTime.set(p);

            p = (int) XMLHandler.GetLongAttribute(attrs, ti.nQueries.abbr, 3L);
            ti.nQueries.set(p);

            s = XMLHandler.GetStringAttribute(attrs, ti.protocal.abbr, "ICMP");
            ti.protocal.set(s);

            // The destination port is read only for UDP, matching the formatter, with 3 as the
            // default.
            if ("UDP".equals(s)) {
                p = (int) XMLHandler.GetLongAttribute(attrs, ti.destPort.abbr, 3L);
                ti.destPort.set(p);
            }
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            return false;
        }
        return true;
    }

    private boolean parseUlpElement(Node nd) {
        NamedNodeMap attrs = nd.getAttributes();
        int ncount;
        // ULP settings go into the profile's existing UlpInfo; any attribute not present takes the
        // default given in its call.
        UlpInfo ui = info.ulpInfo;

        try {
            ui.imsi = XMLHandler.GetStringAttribute(attrs, "ui", "440000000010102");
            ui.mcc = XMLHandler.GetStringAttribute(attrs, "umcc", "000");
            ui.mnc = XMLHandler.GetStringAttribute(attrs, "umnc", "00");
            ui.cellId = (int) XMLHandler.GetLongAttribute(attrs, "ucid", 0L);
            ui.physCellId = (int) XMLHandler.GetLongAttribute(attrs, "upci", 0L);
            ui.tac = XMLHandler.GetStringAttribute(attrs, "utc", "00000");
            ui.rsrpResult = (int) XMLHandler.GetLongAttribute(attrs, "urpr", -1L);
            ui.rsrqResult = (int) XMLHandler.GetLongAttribute(attrs, "urqr", -1L);

            ui.ta = (int) XMLHandler.GetLongAttribute(attrs, "uta", -1L);
            ui.setAssistedAGps = (int) XMLHandler.GetLongAttribute(attrs, "uptsaagps", 1L);
            ui.setBasedAGps = (int) XMLHandler.GetLongAttribute(attrs, "uptsbagps", 0L);
            ui.autoGps = (int) XMLHandler.GetLongAttribute(attrs, "uptechagps", 0L);
            ui.aflt = (int) XMLHandler.GetLongAttribute(attrs, "uptaflt", 0L);
            ui.ecid = (int) XMLHandler.GetLongAttribute(attrs, "uptecid", 1L);
            ui.eotd = (int) XMLHandler.GetLongAttribute(attrs, "upteotd", 0L);
            ui.otdoa = (int) XMLHandler.GetLongAttribute(attrs, "uptotdoa", 1L);

            // processNeighborCells receives the count from unnc. The loop then reads indexed
            // attributes for every entry neighborCells holds afterwards, e.g. uncpci_0 for the
            // first.
            ncount = (int) XMLHandler.GetLongAttribute(attrs, "unnc", 0L);
            ui.processNeighborCells(ncount);

            for (int i = 0; i < ui.neighborCells.size(); i++) {
                ui.neighborCells.get(i).physCellId = (int) XMLHandler.GetLongAttribute(attrs, "uncpci_" + i, 1L);
                ui.neighborCells.get(i).rsrpResult = (int) XMLHandler.GetLongAttribute(attrs, "unrpr_" + i, -1L);
                ui.neighborCells.get(i).rsrqResult = (int) XMLHandler.GetLongAttribute(attrs, "unrqr_" + i, -1L);
            }
            ui.qopEn = XMLHandler.GetBooleanAttribute(attrs, "uqe", false);
            if (ui.qopEn) {
                ui.qopHorAcc = (int) XMLHandler.GetLongAttribute(attrs, "uqha", 0L);
                ui.qopVerAcc = (int) XMLHandler.GetLongAttribute(attrs, "uqva", -1L);
                ui.qopMaxLocAge = (int) XMLHandler.GetLongAttribute(attrs, "uqmla", -1L);
                ui.qopDelay = (int) XMLHandler.GetLongAttribute(attrs, "uqd", -1L);
            }

            ui.ut1Time = (int) XMLHandler.GetLongAttribute(attrs, "u1t", 11L);
            ui.ut2Time = (int) XMLHandler.GetLongAttribute(attrs, "u2t", 11L);
            ui.ut3Time = (int) XMLHandler.GetLongAttribute(attrs, "u3t", 10L);
            ui.posPeriod = (int) XMLHandler.GetLongAttribute(attrs, "uposp", 0L);

            ui.clnCfgFileEn = XMLHandler.GetBooleanAttribute(attrs, "uccfe", false);
            if (ui.clnCfgFileEn) {
                ui.clnCfgFile.setId((int) XMLHandler.GetLongAttribute(attrs, "uccfl", -1L));
                ui.clnCfgFile.setName(XMLHandler.GetStringAttribute(attrs, "uccfn", ""));
            }

            // The server positioning method defaults to the first entry of UlpInfo.POS_METHODS.
            ui.srvPosMethod = XMLHandler.GetStringAttribute(attrs, "uspm", UlpInfo.POS_METHODS[0]);
            ui.srvCfgFileEn = XMLHandler.GetBooleanAttribute(attrs, "uscfe", false);
            if (ui.srvCfgFileEn) {
                ui.srvCfgFile.setId((int) XMLHandler.GetLongAttribute(attrs, "uscfl", -1L));
                ui.srvCfgFile.setName(XMLHandler.GetStringAttribute(attrs, "uscfn", ""));
            }

            // The version is kept as text. The formatter passes this object to
            // UlpInfo.IsUlpVersion3 to decide whether to write lppe.
            ui.ulpVersion = XMLHandler.GetStringAttribute(attrs, "uvers", "0");

            ui.initByNet = XMLHandler.GetBooleanAttribute(attrs, "uiinet", false);
            if (ui.initByNet) {
                ui.startTime = (int) XMLHandler.GetLongAttribute(attrs, "usttme", 5L);
                // startRate is a double, read with GetDoubleAttribute and defaulting to 1.0.
                ui.startRate = XMLHandler.GetDoubleAttribute(attrs, "usrtrte", 1.0);
                ui.startSetIpAddrEn = XMLHandler.GetBooleanAttribute(attrs, "uesipe", false);
                if (ui.startSetIpAddrEn) {
                    ui.startSetIpAddr = XMLHandler.GetStringAttribute(attrs, "uesipipaaaa", "");
                }
            }

            ui.eslpAddrEn = XMLHandler.GetBooleanAttribute(attrs, "ueaddren", false);
            if (ui.eslpAddrEn) {
                ui.eslpAddrType = (int) XMLHandler.GetLongAttribute(attrs, "ueaddrtp", 0L);
                ui.eslpAddr = XMLHandler.GetStringAttribute(attrs, "ueaddr", "e-slp.lte.911.example");
            }

            ui.st1Time = (int) XMLHandler.GetLongAttribute(attrs, "uest1", 10L);
            ui.st2Time = (int) XMLHandler.GetLongAttribute(attrs, "uest2", 10L);
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Fills the profile's existing LppeInfo. Each side's config files are read only when its
     * enable flag is set, with id -1 and an empty name when the attributes are absent.
     */
    private boolean parseLppeElement(Node nd) {
        NamedNodeMap attrs = nd.getAttributes();
        LppeInfo li = info.lppeInfo;

        try {
            li.lppeClnEn = XMLHandler.GetBooleanAttribute(attrs, "lppece", false);
            if (li.lppeClnEn) {
                li.lppClnLppeNodeCfgFile.setId((int) XMLHandler.GetLongAttribute(attrs, "lppecnfi", -1L));
                li.lppClnLppeNodeCfgFile.setName(XMLHandler.GetStringAttribute(attrs, "lppecnfn", ""));

                li.lppClnLppeSessionCfgFile.setId((int) XMLHandler.GetLongAttribute(attrs, "lppecsfi", -1L));
                li.lppClnLppeSessionCfgFile.setName(XMLHandler.GetStringAttribute(attrs, "lppecsfn", ""));
            }

            li.lppeSrvEn = XMLHandler.GetBooleanAttribute(attrs, "lppese", false);
            if (li.lppeSrvEn) {
                li.lppSrvLppeNodeCfgFile.setId((int) XMLHandler.GetLongAttribute(attrs, "lppesnfi", -1L));
                li.lppSrvLppeNodeCfgFile.setName(XMLHandler.GetStringAttribute(attrs, "lppesnfn", ""));

                li.lppSrvLppeSessionCfgFile.setId((int) XMLHandler.GetLongAttribute(attrs, "lppessfi", -1L));
                li.lppSrvLppeSessionCfgFile.setName(XMLHandler.GetStringAttribute(attrs, "lppessfn", ""));
            }
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Fills the profile's existing LppInfo. Unlike the formatter, it reads location and velocity
     * values whether or not their estimate flag is 1, each with its own default. So a profile can
     * come back holding values the formatter would not write.
     */
    private boolean parseLppElement(Node nd) {
        NamedNodeMap attrs = nd.getAttributes();
        LppInfo lppInfo = info.lppInfo;

        try {
            lppInfo.clnOriginHostCfgFileEn = XMLHandler.GetBooleanAttribute(attrs, "cfne", false);
            if (lppInfo.clnOriginHostCfgFileEn) {
                lppInfo.clnOriginHostCfgFile.setId((int) XMLHandler.GetLongAttribute(attrs, "cfl", -1L));
                lppInfo.clnOriginHostCfgFile.setName(XMLHandler.GetStringAttribute(attrs, "cfn", ""));
            }

            lppInfo.srvOriginHostCfgFileEn = XMLHandler.GetBooleanAttribute(attrs, "sfe", false);
            if (lppInfo.srvOriginHostCfgFileEn) {
                lppInfo.srvOriginHostCfgFile.setId((int) XMLHandler.GetLongAttribute(attrs, "sfl", -1L));
                lppInfo.srvOriginHostCfgFile.setName(XMLHandler.GetStringAttribute(attrs, "sfn", ""));
            }

            //location info
            lppInfo.locationEstimate = (int) XMLHandler.GetLongAttribute(attrs, "loces", 0L);
            lppInfo.coordinateType = (int) XMLHandler.GetLongAttribute(attrs, "coort", 1L);
            lppInfo.latitudeSign = (int) XMLHandler.GetLongAttribute(attrs, "latide", 0L);
            lppInfo.latitudeDegree = (int) XMLHandler.GetLongAttribute(attrs, "latituded", 0L);
            lppInfo.longitudeDegree = (int) XMLHandler.GetLongAttribute(attrs, "longtituded", 0L);
            lppInfo.altitudeDirection = (int) XMLHandler.GetLongAttribute(attrs, "altitud", 0L);
            lppInfo.altitude = (int) XMLHandler.GetLongAttribute(attrs, "alt", 0L);
            lppInfo.innerRadius = (int) XMLHandler.GetLongAttribute(attrs, "inneus", 0L);
            lppInfo.uncertainty = (int) XMLHandler.GetLongAttribute(attrs, "unrtinty", 0L);
            lppInfo.uncertaintySemiMajor = (int) XMLHandler.GetLongAttribute(attrs, "semimaj", 0L);
            lppInfo.uncertaintySemiMinor = (int) XMLHandler.GetLongAttribute(attrs, "semimin", 0L);
            lppInfo.uncertaintyAltitude = (int) XMLHandler.GetLongAttribute(attrs, "unali", 0L);
            lppInfo.uncertaintyRadius = (int) XMLHandler.GetLongAttribute(attrs, "unalra", 0L);
            lppInfo.orientationMajorAxis = (int) XMLHandler.GetLongAttribute(attrs, "orimax", 0L);
            lppInfo.offsetAngle = (int) XMLHandler.GetLongAttribute(attrs, "ofsa", 0L);
            lppInfo.includedAngle = (int) XMLHandler.GetLongAttribute(attrs, "incan", 0L);
            lppInfo.confidence = (int) XMLHandler.GetLongAttribute(attrs, "con", 0L);

            // The polygon count defaults to 3 when missing. Points are read only for coordinate
            // type 4, numbered from 1 and stored from polyPoints[0], e.g. llps_1 goes to
            // polyPoints[0].
            lppInfo.polgonCount = (int) XMLHandler.GetLongAttribute(attrs, "lnnpo", 3L);
            if (lppInfo.coordinateType == 4) {
                for (int i = 0; i < lppInfo.polgonCount; i++) {
                    int s = (int) XMLHandler.GetLongAttribute(attrs, "llps_" + (i + 1), 0L);
                    int a = (int) XMLHandler.GetLongAttribute(attrs, "llpatid_" + (i + 1), 0L);
                    int o = (int) XMLHandler.GetLongAttribute(attrs, "llpongd_" + (i + 1), 0L);
                    lppInfo.polyPoints[i] = new LppInfo.PolyPoint(s, a, o);
                }
            }

            //velocity info
            lppInfo.velocityEstimate = (int) XMLHandler.GetLongAttribute(attrs, "lcvest", 0L);
            lppInfo.velType = (int) XMLHandler.GetLongAttribute(attrs, "lcvt", 1L);
            lppInfo.bearing = (int) XMLHandler.GetLongAttribute(attrs, "lcvb", 0L);
            lppInfo.horizontalSpeed = (int) XMLHandler.GetLongAttribute(attrs, "lcvszs", 0L);
            lppInfo.verticalDirection = (int) XMLHandler.GetLongAttribute(attrs, "lcvevd", 0L);
            lppInfo.verticalSpeed = (int) XMLHandler.GetLongAttribute(attrs, "lcvecs", 0L);
            lppInfo.UncertaintySpeed = (int) XMLHandler.GetLongAttribute(attrs, "lctcfdsf", 0L);
            lppInfo.horizontalUncertaintySpeed = (int) XMLHandler.GetLongAttribute(attrs, "lpcasdas", 0L);
            lppInfo.verticalUncertaintySpeed = (int) XMLHandler.GetLongAttribute(attrs, "lppzxc", 0L);

            lppInfo.locationError = (int) XMLHandler.GetLongAttribute(attrs, "lpplce", 0L);
            lppInfo.failureCause = (int) XMLHandler.GetLongAttribute(attrs, "lppflcs", 0L);

            // Payload strings are read only when their enable flag is true, the same rule the
            // formatter uses.
            lppInfo.clnProvideCapPayloadEn = XMLHandler.GetBooleanAttribute(attrs, "clnprovidecappayloaden", Boolean.FALSE);
            lppInfo.clnReqAdPayloadEn = XMLHandler.GetBooleanAttribute(attrs, "clnreqpayloaden", Boolean.FALSE);
            lppInfo.clnProvideLocInfoPayloadEn = XMLHandler.GetBooleanAttribute(attrs, "clnlocinfoen", Boolean.FALSE);

            lppInfo.srvProvideCapPayloadEn = XMLHandler.GetBooleanAttribute(attrs, "srvprovidecappayloaden", Boolean.FALSE);
            lppInfo.srvReqAdPayloadEn = XMLHandler.GetBooleanAttribute(attrs, "srvreqpayloaden", Boolean.FALSE);
            lppInfo.srvProvideLocInfoPayloadEn = XMLHandler.GetBooleanAttribute(attrs, "srvlocinfoen", Boolean.FALSE);

            if (lppInfo.clnProvideCapPayloadEn) {
                lppInfo.clnProvideCapPayload = XMLHandler.GetStringAttribute(attrs, "clnprovidecappayload", "");
            }

            if (lppInfo.clnReqAdPayloadEn) {
                lppInfo.clnReqAdPayload = XMLHandler.GetStringAttribute(attrs, "clnreqpayload", "");
            }

            if (lppInfo.clnProvideLocInfoPayloadEn) {
                lppInfo.clnProvideLocInfoPayload = XMLHandler.GetStringAttribute(attrs, "clnlocinfo", "");
            }

            if (lppInfo.srvProvideCapPayloadEn) {
                lppInfo.srvProvideCapPayload = XMLHandler.GetStringAttribute(attrs, "srvprovidecappayload", "");
            }

            if (lppInfo.srvReqAdPayloadEn) {
                lppInfo.srvReqAdPayload = XMLHandler.GetStringAttribute(attrs, "srvreqpayload", "");
            }

            if (lppInfo.srvProvideLocInfoPayloadEn) {
                lppInfo.srvProvideLocInfoPayload = XMLHandler.GetStringAttribute(attrs, "srvlocinfo", "");
            }
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Fills the profile's existing RtpMediaInfo. Like the formatter, it skips the transmit half
     * for direction 2 and the receive half for direction 1.
     */
    private boolean parseRtpMediaElement(Node nd) {
        NamedNodeMap attrs = nd.getAttributes();
        RtpMediaInfo rtpi = info.rtpMediaInfo;
        String s;
        int p;

        try {
            rtpi.version = (int) XMLHandler.GetLongAttribute(attrs, "v", 0L);
            rtpi.payloadType = (int) XMLHandler.GetLongAttribute(attrs, "p", 0L);
            rtpi.direction = (int) XMLHandler.GetLongAttribute(attrs, "d", 0L);
            rtpi.sameInBothDirections = XMLHandler.GetBooleanAttribute(attrs, "s", Boolean.FALSE);

            if (rtpi.direction != 2) { //not rx only
                // Sizes default to 1024 and intervals to 20 when missing.
                rtpi.txSize = (int) XMLHandler.GetLongAttribute(attrs, "ts", 1024L);
                rtpi.txInterval = (int) XMLHandler.GetLongAttribute(attrs, "ti", 20L);

                s = XMLHandler.GetStringAttribute(attrs, "tmn", "");
                // A TDF pair is created only when tml is present, with Integer.MAX_VALUE standing
                // for not present.
                p = (int) XMLHandler.GetLongAttribute(attrs, "tml", new Long(Integer.MAX_VALUE));
                if (p != Integer.MAX_VALUE) {
                    rtpi.txTdf = new IdNamePair(p, s);
                }
            }

            if (rtpi.direction != 1) { //not tx only
                rtpi.rxSize = (int) XMLHandler.GetLongAttribute(attrs, "rs", 1024L);
                rtpi.rxInterval = (int) XMLHandler.GetLongAttribute(attrs, "ri", 20L);

                s = XMLHandler.GetStringAttribute(attrs, "rmn", "");
                p = (int) XMLHandler.GetLongAttribute(attrs, "rml", new Long(Integer.MAX_VALUE));
                if (p != Integer.MAX_VALUE) {
                    rtpi.rxTdf = new IdNamePair(p, s);
                }
            }
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            return false;
        }

        return true;
    }

	private boolean parseRtpVideoElement(Node elmNode) {
    	NamedNodeMap attr = elmNode.getAttributes();
    	
    	RtpVideoInfo v = info.rtpVideoInfo;
    	try {
    		v.maxNetworkDelay = (int) XMLHandler.GetLongAttribute(attr, "md", (long) 1500);		
			v.jitterSize = (int) XMLHandler.GetLongAttribute(attr, "j", (long) 200);		
			v.payloadType = (int) XMLHandler.GetLongAttribute(attr, "p", (long) 96);				
			v.direction = (int) XMLHandler.GetLongAttribute(attr, "d", (long) 0);	
			// The terminating direction defaults to the direction just read, so a profile without
			// td has matching directions.
			v.directionTerminating = (int) XMLHandler.GetLongAttribute(attr, "td", (long) v.direction);
			// The codec defaults to the first entry of RtpVideoInfo.CODECS.
			v.codec = XMLHandler.GetStringAttribute(attr, "c", RtpVideoInfo.CODECS[0]);
			v.sameInBothDirections = XMLHandler.GetBooleanAttribute(attr, "s", false);
			v.callHoldTime = (int) XMLHandler.GetLongAttribute(attr, "cht", (long) 20);
			v.callPendingTime = (int) XMLHandler.GetLongAttribute(attr, "cpt", (long) 10);

			if (v.direction != 2) {
				v.txSize = (int) XMLHandler.GetLongAttribute(attr, "ts", (long) 1024);
				String tdfName = XMLHandler.GetStringAttribute(attr, "tmn", "");
				int tdf = (int) XMLHandler.GetLongAttribute(attr, "tml", (long) Integer.MAX_VALUE);
				if (tdf != Integer.MAX_VALUE) {
					v.txTdf = new IdNamePair(tdf, tdfName);
				}
			}
			if (v.direction != 1) {
				v.rxSize = (int) XMLHandler.GetLongAttribute(attr, "rs", (long) 1024);						
				String tdfName = XMLHandler.GetStringAttribute(attr, "rmn", "");
				int tdf = (int) XMLHandler.GetLongAttribute(attr, "rml", (long) Integer.MAX_VALUE);
				if (tdf != Integer.MAX_VALUE) {
					v.rxTdf = new IdNamePair(tdf, tdfName);
				}
			}
    	} catch (Exception ee) {
    		setErrorMessage(ee.getMessage());
    		return false;
    	}        	
    	return true;
    }
    
	
	
	private boolean parseRtpVoiceElement(Node elmNode) {
    	NamedNodeMap attr = elmNode.getAttributes();
    	
    	RtpVoiceInfo r = info.rtpVoiceInfo;
    	try {
    		r.mode = (int) XMLHandler.GetLongAttribute(attr, "m", (long) 0);
    		// The terminating mode defaults to the mode just read.
    		r.modeTerm = (int) XMLHandler.GetLongAttribute(attr, "tm", (long) r.mode);
    		r.jitterBufferSize = (int) XMLHandler.GetLongAttribute(attr, "j", (long) 200);	
    		r.maxNetworkDelay = (int) XMLHandler.GetLongAttribute(attr, "md", (long) 1500);
    		// Codec, subtype, bit rate and max bit rate default to what the RtpVoiceInfo already
    		// holds, so missing attributes leave them unchanged.
    		r.codec = XMLHandler.GetStringAttribute(attr, "c", r.codec);
    		r.mediaSubtype = XMLHandler.GetStringAttribute(attr, "sc", r.mediaSubtype);
    		r.samplesPerRtpPacket = (int) XMLHandler.GetLongAttribute(attr, "spp", (long) 1);
        	r.codecBitRate = XMLHandler.GetStringAttribute(attr, "r", r.codecBitRate);
        	r.frameFormat = (int) XMLHandler.GetLongAttribute(attr, "ff", (long) 0);
        	r.payloadType = (int) XMLHandler.GetLongAttribute(attr, "p", (long) 0);            	
        	r.maxBitRate = XMLHandler.GetStringAttribute(attr, "mr", r.maxBitRate);
        	r.payloadFormat = (int) XMLHandler.GetLongAttribute(attr, "pf", (long) 1);
        	r.maxInterleave = (int) XMLHandler.GetLongAttribute(attr, "mi", (long) 5);
        	r.bandwidth = XMLHandler.GetStringAttribute(attr, "bw", "");
        	r.vadDtxEn = XMLHandler.GetBooleanAttribute(attr, "vad", false);
        	r.sampleInterval = (int) XMLHandler.GetLongAttribute(attr, "fi", (long) 20);
        	r.callHoldTime = (int) XMLHandler.GetLongAttribute(attr, "cht", (long) 20);
        	r.callPendingTime = (int) XMLHandler.GetLongAttribute(attr, "cpt", (long) 10);
        	r.pktGapEn = XMLHandler.GetBooleanAttribute(attr, "pge", false);

			// Gap sizes are read only when pge is true, matching the formatter.
			if (r.pktGapEn) {
        		r.pktGapShort = (int) XMLHandler.GetLongAttribute(attr, "pgs", (long) 300);
        		r.pktGapMiddle = (int) XMLHandler.GetLongAttribute(attr, "pgm", (long) 500);
        		r.pktGapLong = (int) XMLHandler.GetLongAttribute(attr, "pgl", (long) 1000);
        	}
        	String tdfName = XMLHandler.GetStringAttribute(attr, "rmn", "");
        	// The receive TDF is replaced only when rml is present.
        	int tdf = (int) XMLHandler.GetLongAttribute(attr, "rml", (long) Integer.MAX_VALUE);
        	if (tdf != Integer.MAX_VALUE) {
        		r.tdf = new IdNamePair(tdf, tdfName);
        	}
			
    	} catch (Exception ee) {
    		setErrorMessage(ee.getMessage());
    		return false;
    	}        	
    	return true;
    }

	/**
	 * Fills the profile's existing AbrMediaInfo. All server settings, including the three quality
	 * TDFs, are read only when sen is true.
	 */
	private boolean parseAbrMediaElement(Node elmNode) {
    	NamedNodeMap attr = elmNode.getAttributes();
    	
    	AbrMediaInfo a = info.abrMediaInfo;
    	try {
    		a.remoteFile = XMLHandler.GetStringAttribute(attr, "crf", "");
    		a.dwnloadQuality = XMLHandler.GetStringAttribute(attr, "cdq", "auto");
    		a.clientManifestCompressed = XMLHandler.GetBooleanAttribute(attr, "cmc", false);   

    		a.configServer = XMLHandler.GetBooleanAttribute(attr, "sen", false);   
			if (a.configServer) {
        		String tdfName = XMLHandler.GetStringAttribute(attr, "sltn", "");     
        		int tdf = (int) XMLHandler.GetLongAttribute(attr, "sltl", (long) Integer.MAX_VALUE);
        		if (tdf != Integer.MAX_VALUE) {
        			a.lowQualTdf = new IdNamePair(tdf, tdfName);
        		}
        		tdfName = XMLHandler.GetStringAttribute(attr, "smtn", "");     
        		tdf = (int) XMLHandler.GetLongAttribute(attr, "smtl", (long) Integer.MAX_VALUE);
        		if (tdf != Integer.MAX_VALUE) {
        			a.medQualTdf = new IdNamePair(tdf, tdfName);
        		}
        		tdfName = XMLHandler.GetStringAttribute(attr, "shtn", "");     
        		tdf = (int) XMLHandler.GetLongAttribute(attr, "shtl", (long) Integer.MAX_VALUE);
        		if (tdf != Integer.MAX_VALUE) {
        			a.hiQualTdf = new IdNamePair(tdf, tdfName);
        		}
        		a.segLen = (int) XMLHandler.GetLongAttribute(attr, "ssl", (long) 10);   
        		a.segType = XMLHandler.GetStringAttribute(attr, "sst", "3gp");
        		a.svrCompressManifest = XMLHandler.GetBooleanAttribute(attr, "scm", false);  
        		a.manifestType = XMLHandler.GetStringAttribute(attr, "smt", "");
        		// A missing or empty manifest type becomes dynamic and also turns on
        		// persistentConnection for the whole profile. Children are parsed after the tc_prf
        		// attributes, so this overrides a false p or persist value.
        		if (a.manifestType.length() == 0) {
        			// if manifest type not specified, then it's probably a dynamic manifest media profile
        			a.manifestType = "dynamic";
        			info.persistentConnection = true;
        		}
        		a.dwnlinkMbr = (int) XMLHandler.GetLongAttribute(attr, "smbr", (long) 1000);
        		a.shape = XMLHandler.GetStringAttribute(attr, "sdi", "Fixed");
    			if (!"Fixed".equals(a.shape)) {
            		a.dev = (int) XMLHandler.GetLongAttribute(attr, "sde", (long) 10);
    			}
			}
    	} catch (Exception ee) {
    		setErrorMessage(ee.getMessage());
    		return false;
    	}        	
    	return true;
    }
	
	
	
	/**
	 * Fills the profile's existing QuicInfo. It reads every attribute with its default whatever
	 * the version, while the formatter writes only the set that hasVersion50() selects.
	 */
	private boolean parseQuicElement(Node elmNode) {
    	NamedNodeMap attr = elmNode.getAttributes();
    	
    	QuicInfo q = info.quicInfo;
    	try {
    		String tdfName = XMLHandler.GetStringAttribute(attr, "xln", "");     
    		int tdf = (int) XMLHandler.GetLongAttribute(attr, "xkl", (long) Integer.MAX_VALUE);
    		if (tdf != Integer.MAX_VALUE) {
    			q.x509Tdf = new IdNamePair(tdf, tdfName);
    		}
    		tdfName = XMLHandler.GetStringAttribute(attr, "pkn", "");     
    		tdf = (int) XMLHandler.GetLongAttribute(attr, "pkl", (long) Integer.MAX_VALUE);
    		if (tdf != Integer.MAX_VALUE) {
    			q.privateKeyTdf = new IdNamePair(tdf, tdfName);
    		}
    		q.pseudoEncrypt = XMLHandler.GetBooleanAttribute(attr, "pe", false);
    		q.url = XMLHandler.GetStringAttribute(attr, "url", "");
    		q.requestSize = (int) XMLHandler.GetLongAttribute(attr, "req", (long) 64);
    		q.responseSize = (int) XMLHandler.GetLongAttribute(attr, "rsp", (long) 64);
    		// The version defaults to the text 50. Other defaults are 64 for request and response
    		// sizes, 1350 for packet size and 180 for port reuse time.
    		q.version = XMLHandler.GetStringAttribute(attr, "qv", "50");
    		q.clientRetries = (int) XMLHandler.GetLongAttribute(attr, "qcr", (long) 0);
    		q.clientRetryTimeout = (int) XMLHandler.GetLongAttribute(attr, "qcrt", (long) 500);
    		q.streamsPerConn = (int) XMLHandler.GetLongAttribute(attr, "qspc", (long) 1);
    		q.pktSize = (int) XMLHandler.GetLongAttribute(attr, "qps", (long) 1350);
    		q.clientPortReuseTime = (int) XMLHandler.GetLongAttribute(attr, "qcpruse", (long) 180);
    		
    	} catch (Exception ee) {
    		setErrorMessage(ee.getMessage());
    		return false;
    	}        	
    	return true;
    }	
	
	
	
	/**
	 * Fills the profile's existing DnsInfo. NAT values are read only when nen is true, and the
	 * query list is rebuilt from the dnsquery children.
	 */
	private boolean parseProtocolDnsElement(Node elmNode) {
    	NamedNodeMap attr = elmNode.getAttributes();
    	
    	DnsInfo d = info.dnsInfo;
    	try {
    		d.natEnable = XMLHandler.GetBooleanAttribute(attr, "nen", false);
    		if (d.natEnable) {
                d.natRatio = (int) XMLHandler.GetLongAttribute(attr, "nr", (long) 1000);		
                d.natIpAddr = XMLHandler.GetStringAttribute(attr, "nip", "");
                d.natPort = (int) XMLHandler.GetLongAttribute(attr, "nsp", (long) 1000);
                d.natPortChunkSize = (int) XMLHandler.GetLongAttribute(attr, "npcs", (long) 1);
    		}
    		d.autoIncr = XMLHandler.GetBooleanAttribute(attr, "dnsautoinc", false);
    		// Queries are cleared first so that a parsed profile holds only the queries in this
    		// element.
    		d.queries.clear();
    		for (Node n = elmNode.getFirstChild(); n != null; n = n.getNextSibling())
    		{
    			if (n.getNodeName().equals("dnsquery")) {
    				attr = n.getAttributes();
    				// Missing type and class fall back to fixed defaults and are kept as strings,
    				// and a missing name becomes empty.
    				String qt = XMLHandler.GetStringAttribute(attr, "qt", "0x01");
        			String qc = XMLHandler.GetStringAttribute(attr, "qc", "0x01");
        			String qn = XMLHandler.GetStringAttribute(attr, "qn", "");
        			d.queries.add(new DnsInfo.QueryInfo(qt, qc, qn));
    			}
    		}
    		
    	} catch (Exception ee) {
    		setErrorMessage(ee.getMessage());
    		return false;
    	}        	
    	return true;
    }
    
	/**
	 * Counts entry children in document order and stores each in the slot matching its position;
	 * other children are skipped.
	 */
	private boolean parseDnsElement(Node elmNode) {
        int e = 0;
    	for (Node n = elmNode.getFirstChild(); n != null; n = n.getNextSibling())
    	{
    		if (n.getNodeName().equals("entry")) {
        		if (!parseDnsElement(n, e++)) {
        			return false;
        		}    			
    		}
    	}  
    	return true;
    }
		
	private boolean parseDnsElement(Node elmNode, int entry) {        
		NamedNodeMap attr = elmNode.getAttributes();
    	try {
    		// A position beyond the arrays throws. The exception is caught and ends the parse with
    		// its message, which happens when there are more entries than slots.
    		info.httpDnsHostnames[entry] = XMLHandler.GetStringAttribute(attr, "h", "");
    		info.httpDnsIPs[entry] = XMLHandler.GetStringAttribute(attr, "i", "");        			
    	} catch (Exception ee) {
    		setErrorMessage(ee.getMessage());
    		return false;
    	}
    	return true;
	}
	
	/**
	 * Reads an int list from attributes named v0, v1 and so on, up to the attribute count, e.g.
	 * v0="0" v1="2" v2="1" gives [0, 2, 1]. Any other attribute name leaves some vN missing, which
	 * returns null with Invalid Value List in errorMessage.
	 */
	private int[] parseValueList(Node elmNode) {
    	NamedNodeMap attr = elmNode.getAttributes();        	
    	int cnt = attr.getLength();
    	int[] vals = new int[cnt];        	       	
    	for (int i = 0; i < cnt; ++i) {
    		Node valueName = attr.getNamedItem("v" + i);
    		if (valueName != null) {
    			String value = valueName.getNodeValue();
    			try {
    				vals[i] = Integer.parseInt(value);
    			} catch (Exception ee) {
    				vals = null;
    				errorMessage = "Invalid Value List";
    				break;
    			}
    		} else {
    			errorMessage = "Invalid Value List";
    			vals = null;
    			break;
    		}
    	}
    	return vals;
    }
	
    /**
     * @return true if ok, otherwise false with the error message set
     */
	public boolean parseDistTdfs(Node elmNode, Command cmd) {
    	// Every element child must be t. Text nodes are skipped, and any other element name fails
    	// the distribution.
    	for (Node n = elmNode.getFirstChild(); n != null; n = n.getNextSibling())
    	{
    		if (n.getNodeType() == Node.ELEMENT_NODE) {      		
    			String name = n.getNodeName();
    			if (name.equals("t")) {
            		// Each t appends one TDF and its percentage to the server's two parallel
            		// lists, so the lists keep the same length.
            		String errMsg = parseDistTdfList(n, cmd.server.distTdfs, cmd.server.distPcts);
            		if (errMsg != null) {
            			errorMessage = "Server has " + errMsg;
            			return false;            			
            		}  
    			} else {
    				setErrorMessage("Invalid element, expected t got " + name);
    				return false;
    			}
    		}
    	}      	    		
    	return true;
    }
	
	
	public boolean parseEventDatas(Node elmNode, Command cmd) {
    	// The event data array has one slot per trigger group, e.g. nine trigger values give three
    	// slots. It is sized from the triggers already parsed for this command, which is why tg
    	// has to come before evds.
    	cmd.evtDataInfo = new EventDataInfo[cmd.triggers.length / 3];
    	for (Node n = elmNode.getFirstChild(); n != null; n = n.getNextSibling())
    	{
    		if (n.getNodeType() == Node.ELEMENT_NODE) {      		
    			String name = n.getNodeName();
    			if (name.equals("evd")) {
            		if (!parseEventData(n, cmd)) {
            			return false;            			
            		}  
    			} else {
    				setErrorMessage("Invalid element, expected evd got " + name);
    				return false;
    			}
    		}
    	}      	    		
    	return true;
    }
	
	
	
	public boolean parseEventData(Node elmNode, Command cmd) {
    	NamedNodeMap attr = elmNode.getAttributes();
   	
    	try {
        	EventDataInfo data = new EventDataInfo();
	    	data.description = XMLHandler.GetStringAttribute(attr, "d", "");
	    	// ti is the slot index. A negative value fails with Invalid Trigger Index, and one at
	    	// or beyond the slot count throws and is reported with the exception's message.
	    	long ti = XMLHandler.GetLongAttribute(attr, "ti", null);
	    	for (Node n = elmNode.getFirstChild(); n != null; n = n.getNextSibling())
	    	{
	    		if (n.getNodeType() == Node.ELEMENT_NODE) {      		
	    			String name = n.getNodeName();
	    			if (name.equals("args")) {
	    				EventDataInfo.EventArgument arg = new EventDataInfo.EventArgument();
	    				NamedNodeMap argAttr = n.getAttributes();
	    				arg.name = XMLHandler.GetStringAttribute(argAttr, "n", "");
	    				// The argument type must be an integer; a missing or non-numeric t makes
	    				// parseInt throw and fails the event data.
	    				arg.type = Integer.parseInt(XMLHandler.GetStringAttribute(argAttr, "t", ""));
	    				arg.pattern = XMLHandler.GetStringAttribute(argAttr, "p", "");
	    				data.eventArgs.add(arg);
	    			} else {
	    				setErrorMessage("Invalid Element, expected argsgot " + name);
	    				return false;
	    			}
	    		}
	    	} 
	    	// Data is stored only after all args have parsed, so a failure leaves the slot empty.
	    	if (ti >= 0) {
	    		cmd.evtDataInfo[(int) ti] = data;
	    	} else {
	    		setErrorMessage("Invalid Trigger Index: " + ti);
	    		return false;
	    	}
    	} catch (Exception ex) {
    		setErrorMessage(ex.getMessage());
    		return false;
    	}
    	return true;
    }

	
	/**
	 * Reads the older caf and saf lists. Every vN value must be an integer and is kept as an
	 * Integer object, e.g. v0="3" v1="1" v2="40" gives [3, 1, 40]. The missing-name and bad-number
	 * rules are the same as in parseValueList.
	 */
	private Object[] parseAutoList(Node elmNode) {
    	NamedNodeMap attr = elmNode.getAttributes();        	
    	int cnt = attr.getLength();
    	Object[] vals = new Object[cnt];        	       	
    	for (int i = 0; i < cnt; ++i) {
    		Node valueName = attr.getNamedItem("v" + i);
    		if (valueName != null) {
    			String value = valueName.getNodeValue();
    			try {
    				vals[i] = new Integer(value);
    			} catch (Exception ee) {
    				vals = null;
    				errorMessage = "Invalid Value List";
    				break;
    			}
    		} else {
    			errorMessage = "Invalid Value List";
    			vals = null;
    			break;
    		}
    	}
    	return vals;        	
    }
	
	
	// Values come in groups of four: the first three are integers, the fourth stays a string
	private Object[] parseAutoFillList(Node elmNode) {
    	NamedNodeMap attr = elmNode.getAttributes();        	
    	int cnt = attr.getLength();
    	Object[] vals = new Object[cnt];        	
    	// idx tracks the position inside the current group of four: positions 0, 1 and 2 become
    	// Integer and position 3 stays the raw string. E.g. v0 to v7 = 5,1,10,abc,6,1,20,x give
    	// [5,1,10,"abc",6,1,20,"x"].
    	int idx = 0;
    	for (int i = 0; i < cnt; ++i) {
    		Node valueName = attr.getNamedItem("v" + i);
    		if (valueName != null) {
    			String value = valueName.getNodeValue();
    			try {
    				if (idx < 2) {
    					vals[i] = new Integer(value);
    				} else if (idx == 2) {
    					vals[i] = new Integer(value); 
    				} else {
    					vals[i] = value;
    				}
    				++idx;
    				// After the fourth value, the position wraps to 0 for the next row.
    				if (idx == 4) {
    					idx = 0;
    				}
    			} catch (Exception ee) {
    				vals = null;
    				errorMessage = "Invalid Value List";
    				break;
    			}
    		} else {
    			errorMessage = "Invalid Value List";
    			vals = null;
    			break;
    		}
    	}
    	return vals;        	
    }
	
	
	/**
	 * @return null if ok, otherwise error message
	 */
	private String parseDistTdfList(Node elmNode, ArrayList<IdNamePair> tdfs, ArrayList<Integer> pers) {    	
		// Reads one t element into the given lists: l as id (default -1), n as name and p as
		// percentage (default 0). A conversion failure returns its text instead of adding
		// anything.
		NamedNodeMap attr = elmNode.getAttributes();
    	long tdfId;
    	String tdfName;
    	Long pct;
    	try {		        				
			tdfId = XMLHandler.GetLongAttribute(attr, "l", -1L);
			tdfName = XMLHandler.GetStringAttribute(attr, "n", "");
			pct = XMLHandler.GetLongAttribute(attr, "p", 0L);			
    	} catch (ValidationException e) {
    		return "Dist TDF Invalid: " + e.getMessage();
    	}
    	
    	// Both lists get an entry together, keeping each TDF and its percentage at the same index.
    	tdfs.add(new IdNamePair((int) tdfId, tdfName));
    	pers.add((int) pct.longValue());
    	return null;        	
    }
	
	
	
	/**
	 * Rebuilds info.subProfiles from the idnp children in order. List position becomes each
	 * sub-flow's index in generated triggers and waits.
	 */
	private boolean parseSubFlowElements(Node elmNode) {    	
		IdNamePairElement idnpe = new IdNamePairElement();
		info.subProfiles.clear();
    	for (Node n = elmNode.getFirstChild(); n != null; n = n.getNextSibling())
    	{
    		if (n.getNodeType() == Node.ELEMENT_NODE) {      		
    			String name = n.getNodeName();
    			if (name.equals("idnp")) {
            		if (!idnpe.parseElement(n)) {
            			setErrorMessage(idnpe.getErrorMessage());
            			return false;            			
            		} else {
            			// A new IdNamePair copy is stored because the element helper is reused for
            			// the next child.
            			info.subProfiles.add(new IdNamePair(idnpe.getIdNamePair()));
            		}  
    			} else {
    				setErrorMessage("Invalid element, expected idnpgot " + name);
    				return false;
    			}
    		}
    	}      	    		
    	return true;
    }
	
	/**
	 * Add missing insert lines
	 * @param rows
	 * @param offsets [0] = cert offset, [1] = signed start offset, [2] = signed end offset
	 * @return
	 */
	private Object[][] signedContentUpgrade(Object[][] rows, int[] offsets) {
		// offsets holds the certificate, signed start and signed end positions. For each kind, the
		// scan ends with one of three values: -2 when a row of that kind already exists, the index
		// of the row to insert before, or -1 to append at the end. The certificate row is needed
		// only when offsets[0] is 0 or more. The two signed rows are always counted, and a
		// negative offset for either skips its scan, so it gets appended.
		int cifi = (offsets[0] >= 0 ? -1 : -2);
		int ssfi = -1;
		int sefi = -1; 	// -1 means missing with no later row found, so it goes at the end
		// needed starts as the number of rows that may have to be added and drops by one for each
		// kind already present; at 0 or below the rows are returned unchanged.
		int needed = offsets[0] >= 0 ? 3 : 2; // -2 means already present or handled
		for (int i = 0; i < rows.length; ++i) {
			// Until a row of the kind itself is found, every row whose third field is greater than
			// the target offset overwrites the chosen index, so without a match the last such row
			// is used. Finding the kind sets -2, which ends the scan for that kind.
			if (offsets[0] >= 0 && cifi >= -1) {
				if (((Integer) rows[i][0]) == Message.AutoFillType.Cert_Insert.tclValue) {
					cifi = -2;
					--needed;
				} else if (((Integer)rows[i][2])> offsets[0]) {
					cifi = i;
				}
			}
			if (offsets[1] >= 0 && ssfi >= -1) {
				if (((Integer) rows[i][0]) == Message.AutoFillType.Signed_Start.tclValue) {
					ssfi = -2;
					--needed;
				} else if (((Integer)rows[i][2])> offsets[1]) {
					ssfi = i;
				}
			}
			if (offsets[2] >= 0 && sefi >= -1) {
				if (((Integer) rows[i][0]) == Message.AutoFillType.Signed_End.tclValue) {
					sefi = -2;
					--needed;
				} else if (((Integer)rows[i][2])> offsets[2]) {
					sefi = i;
				}
			}
				
		}
		if (needed <= 0) {
			return rows;
		}
		// The new array has room for exactly the rows still needed.
		Object[][] newRows = new Object[rows.length+needed][];
		int j = 0;
		// Copies the old rows in order. Each missing row, built with count 1 and an empty last
		// field, is placed just before the row chosen for it. E.g. one row at position 15 with
		// offsets {-1, 10, 20} gets the signed start row before it.
		for (int i = 0; (i < rows.length && i < newRows.length); ++i) {
			// Insert each missing line before the row chosen for it
			if (cifi == i && offsets[0] >= 0) {
				newRows[j++] = new Object[]{new Integer(Message.AutoFillType.Cert_Insert.tclValue), 1, offsets[0], ""};
				cifi = -2;
			}
			if (ssfi == i) {
				newRows[j++] = new Object[]{new Integer(Message.AutoFillType.Signed_Start.tclValue), 1, offsets[1], ""};
				ssfi = -2;
			}
			if (sefi == i) {
				newRows[j++] = new Object[]{new Integer(Message.AutoFillType.Signed_End.tclValue), 1, offsets[2], ""};
				sefi = -2;
			}
			newRows[j++] = rows[i];
		}
		// Fall-Back: Place the missing lines at the end
		if (cifi >= -1) {
			// Kinds still at -1 had no later row and go at the end. With no rows at all and
			// offsets {-1, 10, 20}, the result is just [signed start at 10, signed end at 20].
			newRows[j++] = new Object[]{new Integer(Message.AutoFillType.Cert_Insert.tclValue), 1, offsets[0], ""};
		}
		if (ssfi >= -1) {
			newRows[j++] = new Object[]{new Integer(Message.AutoFillType.Signed_Start.tclValue), 1, offsets[1], ""};
		}
		if (sefi >= -1) {
			newRows[j++] = new Object[]{new Integer(Message.AutoFillType.Signed_End.tclValue), 1, offsets[2], ""};
		}
		// Returns the widened rows; the caller stores them back as the message's auto-fills.
		return newRows;
	}

	// </editor-fold>
}
