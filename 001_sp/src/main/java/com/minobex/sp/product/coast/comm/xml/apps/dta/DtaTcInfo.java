/*
 * Holds one DTA test case: its type name in testCase, a map of named string parameters, and
 * repository metadata in common. format writes these as a DtaTc element whose tc attribute carries
 * the type, followed by the element RepositoryItemInfoElement writes for common and a params
 * element of p entries with n and v attributes; parse reads that layout back and returns an error
 * string, or null on success. getCommon, setCommon and copyFrom each set common's meta1 to the
 * current testCase, so the two agree whenever common is handed out or replaced.
 */
package com.minobex.sp.product.coast.comm.xml.apps.dta;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Represents a DTA TC object.
 */
@SuppressWarnings("StringBufferReplaceableByAppend")
public final class DtaTcInfo
{
    /**
     * parse sets this to null before reading, so after a parse with no tc attribute it stays null.
     */
    public String testCase = DtaSystemInfo.TYPE_MOBILE_INFO; ///< The default TC type for a new TC


    public static final String F_TIMEOUT         = "Timeout";
    public static final String F_VID_URL         = "VidUrl";
    public static final String F_VID_TIME        = "VidTime";

    public static final String  F_DNS_HOSTNAME = "DnsHostname";

    public static final String F_ST_SPONSER    = "StServerSponsor";
    public static final String F_ST_SERVER_ID    = "StServerId";

    public static final String F_TR_SERVER     = "TrServer";
    public static final String F_TR_HOPS       = "TrMaxHops";
    public static final String F_TR_PING_CFG   = "TrPingConfig";
    public static final String F_TR_DNS        = "TrDns";
    public static final String F_TR_TRACE_TYPE = "TrTraceType";

    public static final String F_HOST_CNT         = "HostCnt";
    public static final String F_HOST             = "Host";
    public static final String F_METHOD           = "HostMethod";
    public static final String F_HTTP_VERSION     = "Version";

    public static final String F_PING_INTERVAL = "PingIntrvl";
    public static final String F_PING_COUNT = "PingCnt";
    public static final String F_PING_IP_VERSION = "PingIpVersion";



    public static final String F_VOICE_NUM  = "VoiceNum";
    public static final String F_VOICE_TOPIC = "VoiceTopic";
    public static final String F_VOICE_AUTO = "VoiceAuto";
    public static final String F_VOICE_ROLE = "VoiceRole";
    public static final String F_VOICE_DURATION = "VoiceDuration";
    public static final String F_VOICE_DELAY = "VoiceDelay";



    public static final String F_IPERF_SERVER       = "BwServer";
    public static final String F_IPERF_PORT         = "BwPort";
    public static final String F_IPERF_PORT_END     = "BwPortEnd";
    public static final String F_IPERF_PROTO        = "BwProto";
    public static final String F_IPERF_TRANS_TIME   = "BwTransTime";
    public static final String F_IPERF_BITRATE      = "BwBitrate";
    public static final String F_IPERF_DIR          = "BwDir";
    public static final String F_IPERF_BYTES        = "BwLen";
    public static final String F_IPERF_WIN_SIZE     = "BwWinSize";
    public static final String F_IPERF_SEG_SIZE     = "BwSegSize";
    public static final String F_IPERF_OMIT         = "Omit";
    public static final String F_IPERF_STREAMS      = "Streams";
    public static final String F_IPERF_MAX_THRUPUT  = "MaxThruput";

    public static final String F_BASIC_DATA_EST_STATS_EN    = "FlowEstStatsEn";
    public static final String F_BASIC_DATA_SMPL_RATE        = "FlowSampleRate";
    public static final String F_BASIC_DATA_EST_CLK_SKEW    = "FlowEstClockSkew";
    public static final String F_BASIC_DATA_FLOW            = "Flow";
    public static final String F_BASIC_DATA_FLOW_CNT        = "FlowCnt";

    /**
     * format and parse share these names, so renaming one changes the XML layout and stops earlier
     * saved text from parsing.
     */
    static final String E_INFO    = "DtaTc";
    static final String A_TC      = "tc";
    static final String E_PARAMS  = "params";
    static final String E_PARAM   = "p";
    static final String A_NAME    = "n";
    static final String A_VALUE   = "v";

    protected int autoIncrementedIPerf;

    /**
     * Parameter name to string value; equals compares it as a whole and format writes each entry.
     */
    protected Map<String, String> parameters = new HashMap<>();   ///< TC parameters

    private RepositoryItemInfo common = new RepositoryItemInfo(12);

    public DtaTcInfo()
    {

    }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof DtaTcInfo)
        {
            DtaTcInfo o = (DtaTcInfo) other;
            // Only type and parameters count; common is ignored, and hashCode is not overridden.
            return o.parameters.equals(parameters) && testCase.equals(o.testCase);
        }
        else
        {
            return false;
        }
    }

    public void copyFrom(DtaTcInfo other)
    {
        // A new RepositoryItemInfo is built from the source's common, so this object does not hold
        // the source's instance.
        common = new RepositoryItemInfo(other.common);
        common.setMeta1(other.testCase);
        testCase = other.testCase;
        parameters.clear();
        parameters.putAll(other.parameters);
    }

    public RepositoryItemInfo getCommon()
    {
        // meta1 is refreshed on each read so that a testCase changed after the last setCommon is
        // still reflected.
        common.setMeta1(testCase);
        return common;
    }
    public void setCommon(RepositoryItemInfo v)
    {
        // The argument's values go into the held instance and the argument reference is not kept,
        // so meta1 is then set to this TC's type.
        common.copyFrom(v);
        common.setMeta1(testCase);
    }

    public Map<String, String> getParameters()  {return parameters;}

    @Override
    public String toString()
    {
        return common.toString() + " [" + testCase + "]";
    }

    /**
     * Generate the XML for this TC
     * @return the XML text
     */
    public String format()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("<" + E_INFO);
        XMLHandler.FormatAttribute(sb, A_TC, testCase);
        sb.append(" >\n");

        RepositoryItemInfoElement e = new RepositoryItemInfoElement();
        e.setRepositoryItemInfo(common);
        e.formatElement(sb);

        XMLHandler.OpenElement(sb, E_PARAMS);
        // HashMap iteration order is unspecified, so the p elements may come out in a different
        // order from run to run.
        for (Map.Entry<String, String> dsEntry : parameters.entrySet())
        {
            XMLHandler.StartElement(sb, E_PARAM);
            XMLHandler.FormatAttribute(sb, A_NAME, dsEntry.getKey());
            // Only the value passes through EncodeXMLString here, so text with markup characters
            // stays readable when parsed back.
            XMLHandler.FormatAttribute(sb, A_VALUE, XMLHandler.EncodeXMLString(dsEntry.getValue()));
            sb.append(" />");
        }
        XMLHandler.CloseElement(sb, E_PARAMS);

        XMLHandler.CloseElement(sb, E_INFO);
        return sb.toString();
    }

    public String parse(org.w3c.dom.Node node)
    {
        // Resetting first means a failed parse never leaves values from an earlier parse mixed in.
        testCase = null;
        parameters.clear();
        String res = null;

        Node attr = node.getAttributes().getNamedItem(A_TC);
        if (attr != null)
        {
            testCase = attr.getNodeValue();

            // Children are handled in document order; elements with other names are ignored.
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() != Node.ELEMENT_NODE) {
                    // Skip non-elements (like the "\n" between each element)
                }
                else if ("repository_item".equals(child.getNodeName()))
                {
                    RepositoryItemInfoElement e = new RepositoryItemInfoElement();
                    boolean ok = e.parseElement(child);
                    // Returns at once with the error, so parameters read before this point stay in
                    // the map.
                    if (!ok)
                        return "Failed to parse common: " + e.getErrorMessage();
                    setCommon(e.getRepositoryItemInfo());
                }
                else if (E_PARAMS.equals(child.getNodeName()))
                {
                    // Index 0 is the list for the single name asked for, E_PARAM.
                    List params = XMLHandler.FindNamedChildren(child, new String[]{E_PARAM})[0];
                    if (params != null)
                    {
                        for (Iterator iterator = params.iterator(); iterator.hasNext(); ) {
                            Node p = (Node)iterator.next();
                            NamedNodeMap attrs = p.getAttributes();
                            try
                            {
                                String n = XMLHandler.GetStringAttribute(attrs, A_NAME, null);
                                String v = XMLHandler.GetStringAttribute(attrs, A_VALUE, "");
                                // A p element with no n attribute is dropped; one with no v
                                // attribute is stored with "" as its value, so <p n="PingCnt"
                                // v="10"/> gives PingCnt -> "10".
                                if (n != null)
                                    parameters.put(n, v);
                            }
                            catch (ValidationException e1)
                            {
                                // Only the stack trace is printed; that parameter is skipped and
                                // parsing goes on.
                                e1.printStackTrace();
                            }

                        }
                    }
                }
            }
            if (testCase == null)
                res = "Missing mandatory element testcase";
        }
        else
        {
            res = "Missing mandatory parameter attributes - testcase ";
        }

        // null means success; otherwise this is the message for the first problem met.
        return res;
    }


}
