/*
 * Converts one test-server record between a TsInfo object and an XML "ts" element, in both
 * directions. formatElement writes the record's scalar values as attributes, leaving out many that
 * hold their default. It then appends nested children built by helper element classes, followed by
 * the license-count list. parseElement checks the node name and hands off to parseTsElement, which
 * resets TsInfo fields, reads attributes, checks mandatory values and then walks child elements,
 * passing each kind to a helper parser. The port and the license counts live in this object rather
 * than in TsInfo, and every path that returns false first stores text readable through
 * getErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.IdNamePairElement;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The Class TsInformationElement.
 */
public final class TsInformationElement {

    /** The tsInfo. */
    private TsInfo tsInfo;

    /** the port. */
    private int port;

    /** The license Counts. */
    private ArrayList<IdNamePair> licenseCounts;

    /** The error message. */
    private String errorMessage;

    /** Test Server element. */
    @SuppressWarnings("WeakerAccess")
    public static final String ELEMENT_TS = "ts";

    /** Test Server Attribute name. */
    private static final String A_NAME = "name";

    /** Test Server Attribute Id. */
    private static final String A_ID = "id";

    /** Test Server Attribute Port. */
    private static final String A_PORT = "port";

    /** Test Server Attribute Ip Address. */
    private static final String A_IP = "ip";

    /** Test Server Attribute SSH Port. */
    private static final String A_SSH_PORT = "ssh";

    /** Test Server Attribute SSH Address. */
    private static final String A_SSH_ADDR = "sa";

    /** Test Server Attribute Status. */
    private static final String A_STATUS = "status";

    /** The A save level. */
    private static final String a_SAVE_LEVEL = "save_level";

    /** The A user group. */
    private static final String a_USER_GROUP = "ug";

    /** The Test Server Attribute Version. */
    private static final String A_VERSION = "version";

    /** The Test Server Attribute OS. */
    private static final String A_OS = "os";

    /** The Test Server Attribute Platform. */
    private static final String A_PLATFORM = "hw";

    /** The Test Server Attribute multi-threaded version. */
    private static final String A_MT_VERSION = "mtVer";

    /** The Test Server Attribute multi-threaded cores. */
    private static final String A_MT_CORES = "mtCores";

    /** The Test Server Attribute multi-threaded cores in current use. */
    private static final String A_MT_CUR_CORES = "mtCCores";

    /** The Test Server Attribute Architecture. */
    private static final String A_ARCHITECTURE = "arch";

    /** The Test Server Attribute HostName. */
    private static final String A_HOSTNAME = "hn";

    /** The A temperature. */
    private static final String A_TEMPERATURE = "temp";

    /** The A memory. */
    private static final String A_MEMORY = "mem";

    /** The A remaining memory. */
    private static final String A_REM_MEMORY = "rmem";

    /** The A performance group. */
    private static final String A_PERFORMANCE_GROUP = "pg";

    /** The A maximum group level. */
    private static final String A_MAX_GROUP_LEVEL = "mgl";

    /** Using License. */
    private static final String A_USING_LICENSE = "ul";

    /** Requested License Level. */
    private static final String A_REQUESTED_LICENSE = "rl";

    /** Force number of processes. */
    private static final String A_FORCE_NUM_PROC = "fnp";

    /** The A request control accelerator. */
    private static final String A_REQ_CTRL_ACC = "rca";

    /** The A number ctrl cores . */
    private static final String A_NUM_CTRL_CORES = "ncc";

    /** The A max control cores. */
    private static final String A_MAX_CTRL_CORES = "mcc";

    /** The A debug. */
    private static final String A_DEBUG = "dbg";

    /** The A trace. */
    private static final String A_TRACE = "tlvl";

    /** The A trace mode. */
    private static final String A_TRACE_MODE = "tm";

    /** The A UE information level. */
    private static final String A_UE_INFO_LEVEL = "uil";

    /** The license Id. */
    private static final String A_LICENSE_ID = "lic";


    /** The Files element. */
    private static final String E_FILES = "fs";

    /** The File element. */
    private static final String E_FILE = "f";

    /** The Messages element. */
    private static final String E_MSGS = "ms";

    /** The Message element. */
    private static final String E_MSG = "m";

    /** Attribute DHCP. */
    private static final String A_DHCP = "di";
	
    /** Attribute Ethernet Driver. */
    private static final String A_ETH_DRIVER = "ed";

    /** The Test Server Attribute IpSec Accelerator. */
    private static final String A_IPSEC_ACCELERATOR = "ipsec";

    /** The Test Server Attribute Qos flag. */
    private static final String A_QOS_ENABLED = "qos";

    /** The Test Server Attribute DSP flag. */
    private static final String A_DSP_ENABLED = "dsp";

    /** The Test Server External Applications Cores. */
    private static final String A_EXT_APPS_CORES = "eac";

    /** The Test Server Vpn Public Address. */
    private static final String A_PUB_ADDR = "va";

    /** The Test Server EM2K flag. */
    private static final String A_EM2K = "e2k";

    /** The Test Server RemoteTest flag. */
    private static final String A_REMOTE_TEST = "rt";

    /** The Test Server Reserved License state flag. */
    private static final String A_RSRV_LIC_STATE = "rls";

    /** The Test Server Proxy Address. */
    private static final String A_PROXY_ADDR = "pa";

    /** The A Upgrade Progress. */
    private static final String A_UPGRADE = "u";

    /** The Test Server minutes. */
    private static final String A_TS_MINS = "m";

    /** The Test Server tsMinutes day flag. */
    private static final String A_TS_DAY = "d";

    /** The Test Server advanced security flag. */
    private static final String A_ADV_SEC = "s";

    /** The Test Server SPC. */
    private static final String A_SPC = "v";

    /** The Test Server has any caution. */
    private static final String A_CAUTION = "c";

    /** The test server license has any team viewer. */
    private static final String A_TEAM_VIEWER = "tv";

    /** The TS TLS fingerprint. */
    private static final String A_FINGERPRINT = "fp";



    /**
     * Instantiates a new test server information element.
     */
    public TsInformationElement() {
        // The TsInfo starts empty and the port starts at -1, which the class treats as "not set":
        // setTsInfo replaces -1 with its fallback, and parseTsElement rejects a record whose port
        // is still -1.
        tsInfo = new TsInfo();
        port = -1;
        // The license-count list starts empty rather than null, so parseLicenseInfo always has a
        // target list unless setLicenseCounts later stores null.
        licenseCounts = new ArrayList<>();
    }

    /**
     * Gets the tsInfo.
     *
     * @return the tsInfo
     */
    public TsInfo getTsInfo() {
        // Returns the field itself, so parseElement's writes into this TsInfo are visible through
        // a reference obtained earlier, until setTsInfo swaps in another object.
        return tsInfo;
    }

    /**
     * Gets the port.
     *
     * @return the port
     */
    public int getPort() {
        // A value of -1 means no port has been set or parsed yet.
        return port;
    }

    /**
     * Sets the tsInfo.
     *
     * @param info the info
     */
    public void setTsInfo(TsInfo info) {
        // A null TsInfo is rejected at once, because formatElement and the parse methods call
        // methods on tsInfo without any null checks.
        if (null == info)
            throw new NullPointerException("info is null");
        tsInfo = info;
        // The port falls back to 12 only while it still holds the -1 sentinel. A port set earlier
        // through setPort survives, so for any value other than -1, calling setPort before or
        // after this method gives the same final port.
        if (port == -1)
            this.setPort(12);
    }

    /**
     * Sets the port.
     *
     * @param p the new port
     */
    public void setPort(int p) {
        // No range check is made. Storing -1 returns the object to the unset state, and the next
        // setTsInfo call will then apply its fallback again.
        port = p;
    }

    /**
     * Sets the License Counts.
     *
     * @param counts the new License Counts
     */
    public void setLicenseCounts(ArrayList<IdNamePair> counts) {
        // Stores the caller's list by reference. A null list is allowed here and simply suppresses
        // output in formatLicenseCounts, and a later parse hands whatever list is held here to
        // parseList as its target.
        licenseCounts = counts;
    }

    /**
     * Gets the License Counts.
     *
     * @return the License Counts
     */
    public ArrayList<IdNamePair> getLicenseCounts() {
        // Returns the held list itself, so changes the caller makes to it appear in the next
        // formatElement output.
        return licenseCounts;
    }

    /**
     * Format element.
     *
     * @return the string
     */
    public String formatElement() {
        // Builds the whole element in one buffer. The attribute section is closed with " >" before
        // any child element is appended, so every attribute must be written before that point.
        StringBuilder response = new StringBuilder();
        response.append('<').append(ELEMENT_TS).append(' ');
        // Id, name, port and save level are always written. The name passes through
        // encodeXMLString, while the numeric values go straight to FormatAttribute.
        XMLHandler.FormatAttribute(response, A_ID, tsInfo.getId());
        XMLHandler.FormatAttribute(response, A_NAME, XMLHandler.encodeXMLString(tsInfo.getName()));
        XMLHandler.FormatAttribute(response, A_PORT, getPort());
        XMLHandler.FormatAttribute(response, a_SAVE_LEVEL, tsInfo.getSaveLevel());
        // The private user group is written only when positive, so zero or negative values produce
        // no "ug" attribute.
        if (tsInfo.getPrivateUserGroup() > 0) {
            XMLHandler.FormatAttribute(response, a_USER_GROUP, tsInfo.getPrivateUserGroup());
        }
        XMLHandler.FormatAttribute(response, A_IP, XMLHandler.encodeXMLString(tsInfo.getIp()));
        // Port 22 is omitted because parseTsElement resets the SSH port to 22 before reading
        // attributes, so a round trip keeps the value. Any other port, including 0, is written.
        if (tsInfo.getSshPort() != 22) {
            XMLHandler.FormatAttribute(response, A_SSH_PORT, tsInfo.getSshPort());
        }
        // Empty strings are skipped here and in the other length checks below. The getters used
        // with length() must return non-null strings, since the result is dereferenced directly.
        if (tsInfo.getSshAddr().length() > 0) {
            XMLHandler.FormatAttribute(response, A_SSH_ADDR, XMLHandler.encodeXMLString(tsInfo.getSshAddr()));
        }
        // Status, version, Ethernet driver and OS are always written with encoding. Platform,
        // architecture and hostname are always written but are passed without encodeXMLString.
        XMLHandler.FormatAttribute(response, A_STATUS, XMLHandler.encodeXMLString(tsInfo.getStatus()));
        XMLHandler.FormatAttribute(response, A_VERSION, XMLHandler.encodeXMLString(tsInfo.getVersion()));
        XMLHandler.FormatAttribute(response, A_ETH_DRIVER, XMLHandler.encodeXMLString(tsInfo.getEthDriver()));
        XMLHandler.FormatAttribute(response, A_OS, XMLHandler.encodeXMLString(tsInfo.getOS()));
        XMLHandler.FormatAttribute(response, A_PLATFORM, tsInfo.getPlatform());
        XMLHandler.FormatAttribute(response, A_MT_VERSION, tsInfo.getMtVersionList());
        // Core counts of 0 or less are left out. parseTsElement does not reset these two fields,
        // so when the attribute is absent the TsInfo keeps whatever count it already held.
        if (tsInfo.getMtCores() > 0) {
            XMLHandler.FormatAttribute(response, A_MT_CORES, tsInfo.getMtCores());
        }
        if (tsInfo.getMtCurCores() > 0) {
            XMLHandler.FormatAttribute(response, A_MT_CUR_CORES, tsInfo.getMtCurCores());
        }
        XMLHandler.FormatAttribute(response, A_ARCHITECTURE, tsInfo.getArchitecture());
        XMLHandler.FormatAttribute(response, A_HOSTNAME, tsInfo.getHostname());
        // Temperature is a float formatted with String.valueOf, so 41.5 becomes "41.5". Zero,
        // which is the parser's reset value, and negative readings are omitted.
        if (tsInfo.getTemperature() > 0) {
            XMLHandler.FormatAttribute(response, A_TEMPERATURE, String.valueOf(tsInfo.getTemperature()));
        }
        XMLHandler.FormatAttribute(response, A_MEMORY, tsInfo.getMemory());
        // Remaining memory uses -1 as its reset value. Zero is still written, which is why the
        // test is >= 0 rather than > 0; total memory is always written.
        if (tsInfo.getRemainingMemory() >= 0) {
            XMLHandler.FormatAttribute(response, A_REM_MEMORY, tsInfo.getRemainingMemory());
        }
        // The accelerator is omitted when it is empty or equal to "None", the text the parser
        // resets it to.
        if (tsInfo.getIpSecAccelerator().length() > 0 && !"None".equals(tsInfo.getIpSecAccelerator())) {
            XMLHandler.FormatAttribute(response, A_IPSEC_ACCELERATOR, tsInfo.getIpSecAccelerator());
        }
        // A requested license of 0 is omitted, while negative values are still written.
        if (tsInfo.getRequestedLicense() != 0) {
            XMLHandler.FormatAttribute(response, A_REQUESTED_LICENSE, tsInfo.getRequestedLicense());
        }
        XMLHandler.FormatAttribute(response, A_FORCE_NUM_PROC, tsInfo.getForceNumProcesses());
        // The control-accelerator flag is always written, yet parseTsElement sets it to true
        // whenever an "rca" attribute is present, whatever its value. The same presence rule
        // applies on parsing to qos, dsp, e2k, rt, di, d, s, c and tv.
        XMLHandler.FormatAttribute(response, A_REQ_CTRL_ACC, tsInfo.requestCtrlAccelerator());
        // Both control-core counts are written only when above 1, because 1 is the value
        // parseTsElement resets them to.
        if (tsInfo.getNumControlCores() > 1) {
            XMLHandler.FormatAttribute(response, A_NUM_CTRL_CORES, tsInfo.getNumControlCores());
        }
        if (tsInfo.getMaxControlCores() > 1) {
            XMLHandler.FormatAttribute(response, A_MAX_CTRL_CORES, tsInfo.getMaxControlCores());
        }
        // "No License" is treated like an empty value and is not written.
        if (tsInfo.getUsingLicense().length() > 0 && !"No License".equals(tsInfo.getUsingLicense())) {
            XMLHandler.FormatAttribute(response, A_USING_LICENSE, tsInfo.getUsingLicense());
        }
        // The performance group is written only when positive, and the maximum group level only
        // when above 1.
        if (tsInfo.getPerformanceGroup() > 0) {
            XMLHandler.FormatAttribute(response, A_PERFORMANCE_GROUP, tsInfo.getPerformanceGroup());
        }
        if (tsInfo.getMaxGroupLevel() > 1) {
            XMLHandler.FormatAttribute(response, A_MAX_GROUP_LEVEL, tsInfo.getMaxGroupLevel());
        }
        XMLHandler.FormatAttribute(response, A_QOS_ENABLED, tsInfo.qosEnabled());
        XMLHandler.FormatAttribute(response, A_DSP_ENABLED, tsInfo.dspEnabled());
        if (tsInfo.getExtAppsCores() > 0) {
            XMLHandler.FormatAttribute(response, A_EXT_APPS_CORES, tsInfo.getExtAppsCores());
        }
        if (tsInfo.getVpnPublicAddr().length() > 0) {
            XMLHandler.FormatAttribute(response, A_PUB_ADDR, tsInfo.getVpnPublicAddr());
        }
        XMLHandler.FormatAttribute(response, A_EM2K, tsInfo.isEm2k());
        XMLHandler.FormatAttribute(response, A_REMOTE_TEST, tsInfo.supportsRemoteTest());
        if (tsInfo.getReservedLicenseState().length() > 0) {
            XMLHandler.FormatAttribute(response, A_RSRV_LIC_STATE, tsInfo.getReservedLicenseState());
        }
        // Debug mode is a three-state Boolean. Null omits the attribute, while true and false are
        // written through String.valueOf as "true" or "false". The parser maps these back by
        // testing for a leading "t".
        if (tsInfo.getDebugMode() != null) {
            XMLHandler.FormatAttribute(response, A_DEBUG, String.valueOf(tsInfo.getDebugMode()));
        }
        // A trace level of 4 and a UE information level of 1 are the values left out. The parser
        // does not reset either field, so a parsed record without them keeps the TsInfo's earlier
        // values.
        if (tsInfo.getTraceLevel() != 4) {
            XMLHandler.FormatAttribute(response, A_TRACE, tsInfo.getTraceLevel());
        }
        if (tsInfo.getTraceMode().length() > 0) {
            XMLHandler.FormatAttribute(response, A_TRACE_MODE, tsInfo.getTraceMode());
        }
        if (tsInfo.getUeInfoLevel() != 1) {
            XMLHandler.FormatAttribute(response, A_UE_INFO_LEVEL, tsInfo.getUeInfoLevel());
        }
        // License id, proxy address, upgrade progress and SPC are encoded before writing, and any
        // that are empty are skipped.
        if (tsInfo.getLicenseId().length() > 0) {
            XMLHandler.FormatAttribute(response, A_LICENSE_ID, XMLHandler.encodeXMLString(tsInfo.getLicenseId()));
        }
        XMLHandler.FormatAttribute(response, A_DHCP, tsInfo.isIpDiscoveryEnabled());
        if (tsInfo.getProxyAddr().length() > 0) {
            XMLHandler.FormatAttribute(response, A_PROXY_ADDR, XMLHandler.encodeXMLString(tsInfo.getProxyAddr()));
        }
        if (tsInfo.getUpgradeProgress().length() > 0) {
            XMLHandler.FormatAttribute(response, A_UPGRADE, XMLHandler.encodeXMLString(tsInfo.getUpgradeProgress()));
        }
        // Minutes of -1 mean unset. The day flag is written only together with the minutes, so
        // both appear or neither does. "m" is also the message element name, but here it is an
        // attribute of ts, so the two do not collide.
        if (tsInfo.getTsMinutes() != -1) {
            XMLHandler.FormatAttribute(response, A_TS_MINS, tsInfo.getTsMinutes());
            XMLHandler.FormatAttribute(response, A_TS_DAY, tsInfo.isTsDay());
        }
        XMLHandler.FormatAttribute(response, A_ADV_SEC, tsInfo.hasAdvancedSecurity());
        if (tsInfo.getSpc().length() > 0) {
            XMLHandler.FormatAttribute(response, A_SPC, XMLHandler.encodeXMLString(tsInfo.getSpc()));
        }
        XMLHandler.FormatAttribute(response, A_CAUTION, tsInfo.hasCaution());
        XMLHandler.FormatAttribute(response, A_TEAM_VIEWER, tsInfo.isAnyTeamViewer());
        // The fingerprint is written without encoding and only when it is non-empty.
        if (tsInfo.getFingerprint().length() > 0) {
            XMLHandler.FormatAttribute(response, A_FINGERPRINT, tsInfo.getFingerprint());
        }
        // Closes the start tag. Everything appended after this is child content until the closing
        // tag.
        response.append(" >\n");
        // The physical-address child is always emitted, even when the node IP list is empty, while
        // the remaining children appear only when their collections are non-empty. Children follow
        // a fixed order: phys, files, Wi-Fi, WWAN, UEs, messages, metadata, network profiles and
        // license counts. parseTsElement accepts them in any order.
        response.append(formatSourceIPs());
        if (tsInfo.getFiles().size() > 0) {
            formatFiles(response);
        }
        if (tsInfo.getWifiNodes().size() > 0) {
            formatWifis(response);
        }
        if (tsInfo.getWwans().size() > 0) {
            formatWwans(response);
        }
        if (tsInfo.getUes().size() > 0) {
            formatUes(response);
        }
        if (!tsInfo.getMessages().isEmpty()) {
            formatMessages(response);
        }
        if (tsInfo.getMetaData().size() > 0) {
            // A fresh helper is built on each call, and its formatElement returns a string that is
            // appended here. The Wi-Fi, WWAN and UE helpers instead write straight into the
            // buffer.
            MetaDataElement mde = new MetaDataElement();
            mde.setMetaData(tsInfo.getMetaData());
            response.append(mde.formatElement());
        }
        if (tsInfo.getNetworkProfiles().size() > 0) {
            TsNetworkProfileElement tse = new TsNetworkProfileElement();
            tse.setProfiles(tsInfo.getNetworkProfiles());
            response.append(tse.formatElement());
        }
        // License counts come last, just before the closing tag. formatLicenseCounts itself
        // handles a null or empty list.
        formatLicenseCounts(response);
        response.append("</" + ELEMENT_TS + ">\n");
        return response.toString();
    }

    /**
     * Format source ips.
     *
     * @return the string
     */
    public String formatSourceIPs() {
        // Returns the phys fragment as a string instead of appending it, which is why
        // formatElement appends the result itself. Because the method is public, callers can also
        // obtain this fragment on its own.
        TsPhysElement pe = new TsPhysElement();
        pe.setPhys(tsInfo.getNodeIps());
        return pe.formatElement();
    }

    /**
     * Format wifis.
     *
     * @param response the response
     */
    public void formatWifis(StringBuilder response) {
        // Uses a fresh helper on each call and writes directly into the caller's buffer.
        // formatElement calls this only for a non-empty Wi-Fi list, but a direct call has no such
        // guard.
        TsWiFisElement wes = new TsWiFisElement();
        wes.setWiFis(tsInfo.getWifiNodes());
        wes.formatElement(response);
    }

    /**
     * Format wwans.
     *
     * @param response the response
     */
    public void formatWwans(StringBuilder response) {
        // Same pattern as the Wi-Fi method: the WWAN list is handed to a new helper that appends
        // into the given buffer.
        TsWwanElement wes = new TsWwanElement();
        wes.setWwans(tsInfo.getWwans());
        wes.formatElement(response);
    }

    /**
     * Format UEs.
     *
     * @param response the response
     */
    public void formatUes(StringBuilder response) {
        // Same pattern for the UE list, which parseTsElement reads back from a "usb_phones" child.
        TsUeElement ues = new TsUeElement();
        ues.setUes(tsInfo.getUes());
        ues.formatElement(response);
    }

    /**
     * Format License Counts.
     *
     * @param response the response
     */
    public void formatLicenseCounts(StringBuilder response) {
        // A null or empty list emits nothing. Otherwise IdNamePairElement.formatList renders the
        // whole list as a single fragment, and parseLicenseInfo reads it back from an "idnps"
        // child.
        if (licenseCounts != null && licenseCounts.size() > 0) {
            response.append((new IdNamePairElement()).formatList(licenseCounts));
        }
    }

    /**
     * Format files.
     *
     * @param response the response
     */
    private void formatFiles(StringBuilder response) {
        // Files are written as an "fs" wrapper with one self-closing "f" element per entry, each
        // name encoded and wrapped in single quotes. For example, a list holding a.cfg yields
        // <fs>, then <f name='a.cfg' />, then </fs>, each on its own line.
        response.append("<" + E_FILES + ">\n");

        // Entries are written through toString, so any element type works here, although
        // parseFiles fills the list with strings.
        for (Object file : tsInfo.getFiles()) {
            response.append("<" + E_FILE + " " + A_NAME + "='"
                    + XMLHandler.encodeXMLString(file.toString()) + "' />\n");
        }

        response.append("</" + E_FILES + ">\n");
    }

    /**
     * Format messages.
     *
     * @param response the response
     */
    private void formatMessages(StringBuilder response) {
        // Each message becomes one "m" element with encoded text content inside an "ms" wrapper.
        // parseMessages reads them back with GetElementText.
        XMLHandler.OpenElement(response, E_MSGS);
        for (Object msg : tsInfo.getMessages()) {
            XMLHandler.OpenElement(response, E_MSG);
            response.append(XMLHandler.encodeXMLString(msg.toString()));
            XMLHandler.CloseElement(response, E_MSG);
        }
        XMLHandler.CloseElement(response, E_MSGS);
    }

    /**
     * Gets the error message.
     *
     * @return the error message
     */
    public String getErrorMessage() {
        // Holds the text from the most recent failure. It is not cleared on success, so it is
        // meaningful only right after a parse method has returned false.
        return errorMessage;
    }

    /**
     * Parses the element.
     *
     * @param node the node
     * @return true, if successful
     */
    public boolean parseElement(Node node) {
        // A null node fails without touching tsInfo.
        if (node == null) {
            setErrorMessage("null TS Element node");
            return false;
        }
        // Only an element named exactly "ts" is accepted; the comparison is case-sensitive.
        if (node.getNodeName().equals(ELEMENT_TS)) {
            return parseTsElement(node);
        }
        setErrorMessage("Do not recognize element: " + node.getNodeName());
        return false;
    }

    /**
     * Parses the ts element.
     *
     * @param node the node
     * @return true, if successful
     */
    private boolean parseTsElement(Node node) {
        // Attributes are read by index from the DOM map. Each name is matched on its own, so their
        // order in the element does not matter.
        NamedNodeMap attributes = node.getAttributes();
        int numAttributes = attributes.getLength();

        // Initialize values
        setPort(-1);
        // The reset prevents values from a record parsed earlier into the same TsInfo from
        // lingering when the new element omits them. The reset values match what formatElement
        // leaves out, such as SSH port 22, remaining memory -1 and accelerator "None". Fields
        // missing from this list, for example hostname, Ethernet driver, core counts, trace
        // settings and the DSP, EM2K and remote-test flags, keep their earlier values.
        tsInfo.setName("");
        tsInfo.setIp("");
        tsInfo.setStatus("");
        tsInfo.setVersion("");
		tsInfo.setId(0);
		tsInfo.setSaveLevel(0);
        tsInfo.setIpDiscovery(false);
        tsInfo.setLicenseId("");
        tsInfo.setPerformanceGroup(0);
        tsInfo.setMaxGroupLevel(0);
        tsInfo.setOS("Unknown");
        tsInfo.setPlatform("Unknown");
        tsInfo.setArchitecture("Unknown");
        tsInfo.setMemory(0);
        tsInfo.setTemperature(0);
        tsInfo.setRemainingMemory(-1);
        tsInfo.setQosEnabled(false);
        tsInfo.setDebugMode(null);
        tsInfo.setIpSecAccelerator("None");
        // Messages are cleared here and again inside parseMessages, so a record without an "ms"
        // child ends up with no messages.
        tsInfo.getMessages().clear();
        tsInfo.setProxyAddr("");
        tsInfo.setSshPort(22);
        tsInfo.setSshAddr("");
        tsInfo.setMaxControlCores(1);
        tsInfo.setNumControlCores(1);
        tsInfo.setRequestCtrlAccelerator(false);
        tsInfo.setTsDay(false);
        tsInfo.setTsMinutes(-1);
        tsInfo.setHasCaution(false);
        tsInfo.setAnyTeamViewer(false);

        // Unrecognised attribute names are ignored. A numeric attribute that fails to parse stops
        // the whole parse at once and leaves the TsInfo holding the reset values plus whatever
        // attributes were read before it.
        for (int k = 0; k < numAttributes; k++) {
            Node attribute = attributes.item(k);
            String attributeName = attribute.getNodeName();
            String attributeValue = attribute.getNodeValue();

            if (attributeName.equals(A_NAME)) {
                tsInfo.setName(attributeValue);
            } else if (attributeName.equals(A_PORT)) {
                try {
                    // For example, port='abc' throws NumberFormatException, and the stored error
                    // message becomes "Attribute port has non-numeric value abc".
                    setPort(Integer.parseInt(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
			} else if (attributeName.equals(a_SAVE_LEVEL)) {
				try {
					tsInfo.setSaveLevel(Integer.parseInt(attributeValue));
				} catch (NumberFormatException nfe) {
					setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
					return false;
				}
            } else if (attributeName.equals(a_USER_GROUP)) {
                try {
                    tsInfo.setPrivateUserGroup(Integer.parseInt(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
			} else if (attributeName.equals(A_ID)) {
                try {
                    tsInfo.setId(Integer.parseInt(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
            } else if (attributeName.equals(A_IP)) {
                tsInfo.setIp(attributeValue);
            } else if (attributeName.equals(A_LICENSE_ID)) {
                tsInfo.setLicenseId(attributeValue);
            } else if (attributeName.equals(A_DHCP)) {
                // Presence alone enables IP discovery; the attribute's value is never read.
                tsInfo.setIpDiscovery(true);
            } else if (attributeName.equals(A_STATUS)) {
                tsInfo.setStatus(attributeValue);
            } else if (attributeName.equals(A_VERSION)) {
                tsInfo.setVersion(attributeValue);
			} else if (attributeName.equals(A_ETH_DRIVER)) {
				tsInfo.setEthDriver(attributeValue);
			} else if (attributeName.equals(A_OS)) {
				tsInfo.setOS(attributeValue);
            } else if (attributeName.equals(A_PLATFORM)) {
                tsInfo.setPlatform(attributeValue);
            } else if (attributeName.equals(A_MT_VERSION)) {
                // The multi-threaded version is a comma-separated list. A piece starting with "p"
                // supplies a number at its second character and a value from its fourth character
                // on, so "p2:7.1" yields 2 and "7.1", with the third character skipped. The first
                // piece without the leading "p" causes the whole raw attribute to be stored as one
                // string and ends the loop. Pieces before it have already been stored
                // individually.
                String[] mtVers = attributeValue.split(",");
                for (String mtVer : mtVers) {
                    if (!mtVer.startsWith("p")) {
                        tsInfo.setMtVersion(attributeValue);
                        break;
                    }
                    try {
                        tsInfo.setMtVersion(Short.parseShort(mtVer.substring(1, 2)), mtVer.substring(3));
                    } catch (NumberFormatException nfe) {
                        // A bad number in one piece is only printed, and the remaining pieces are
                        // still processed, so it does not fail the parse.
                        nfe.printStackTrace();
                    }
                }
            } else if (attributeName.equals(A_MT_CORES)) {
                try {
                    tsInfo.setMtCores(Integer.parseInt(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
            } else if (attributeName.equals(A_MT_CUR_CORES)) {
                try {
                    tsInfo.setMtCurCores(Integer.parseInt(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
            } else if (attributeName.equals(A_ARCHITECTURE)) {
                tsInfo.setArchitecture(attributeValue);
            } else if (attributeName.equals(A_HOSTNAME)) {
                tsInfo.setHostname(attributeValue);
            } else if (attributeName.equals(A_DEBUG)) {
                // Any value starting with lowercase "t", such as "true", gives true. Everything
                // else, including "True", gives false.
                tsInfo.setDebugMode(attributeValue.startsWith("t"));
            } else if (attributeName.equals(A_QOS_ENABLED)) {
                // Like the other flag attributes, this one only ever sets the flag to true. Only
                // some flags are reset to false beforehand, so absent flags without a reset keep
                // their earlier state.
                tsInfo.setQosEnabled(true);
            } else if (attributeName.equals(A_DSP_ENABLED)) {
                tsInfo.setDspEnabled(true);
            } else if (attributeName.equals(A_EXT_APPS_CORES)) {
                try {
                    tsInfo.setExtAppsCores(Integer.parseInt(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
            } else if (attributeName.equals(A_PUB_ADDR)) {
                tsInfo.setVpnPublicAddr(attributeValue);
            } else if (attributeName.equals(A_EM2K)) {
                tsInfo.setEm2k(true);
            } else if (attributeName.equals(A_REMOTE_TEST)) {
                tsInfo.setRemoteTest(true);
            } else if (attributeName.equals(A_RSRV_LIC_STATE)) {
                tsInfo.setReservedLicenseState(attributeValue);
            } else if (attributeName.equals(A_PERFORMANCE_GROUP)) {
                try {
                    tsInfo.setPerformanceGroup(Integer.parseInt(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
            } else if (attributeName.equals(A_MAX_GROUP_LEVEL)) {
                try {
                    tsInfo.setMaxGroupLevel(Integer.parseInt(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
            } else if (attributeName.equals(A_USING_LICENSE)) {
                tsInfo.setUsingLicense(attributeValue);
            } else if (attributeName.equals(A_REQUESTED_LICENSE)) {
                try {
                    tsInfo.setRequestedLicense(Integer.parseInt(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
            } else if (attributeName.equals(A_FORCE_NUM_PROC)) {
                try {
                    tsInfo.setForceNumProcesses(Integer.parseInt(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
            } else if (attributeName.equals(A_NUM_CTRL_CORES)) {
                try {
                    tsInfo.setNumControlCores(Integer.parseInt(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
            } else if (attributeName.equals(A_MAX_CTRL_CORES)) {
                try {
                    tsInfo.setMaxControlCores(Integer.parseInt(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
            } else if (attributeName.equals(A_REQ_CTRL_ACC)) {
                tsInfo.setRequestCtrlAccelerator(true);
            } else if (attributeName.equals(A_TRACE)) {
                try {
                    tsInfo.setTraceLevel(Integer.parseInt(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
            } else if (attributeName.equals(A_TRACE_MODE)) {
                tsInfo.setTraceMode(attributeValue);
            } else if (attributeName.equals(A_UE_INFO_LEVEL)) {
                try {
                    // The UE information level parses as a short, so a value outside -32768 to
                    // 32767 fails in the same way as non-numeric text.
                    tsInfo.setUeInfoLevel(Short.parseShort(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
			} else if (attributeName.equals(A_TEMPERATURE)) {
				try {
					// Temperature accepts decimal text such as "41.5". formatElement writes it
					// back only when it is positive.
					tsInfo.setTemperature(Float.parseFloat(attributeValue));
				} catch (NumberFormatException nfe) {
					setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
					return false;
				}
            } else if (attributeName.equals(A_MEMORY)) {
                try {
                    // Memory parses as a short, so a value of 40000 throws NumberFormatException
                    // and fails the parse with the non-numeric message. Remaining memory, by
                    // contrast, is parsed as an int.
                    tsInfo.setMemory(Short.parseShort(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
            } else if (attributeName.equals(A_REM_MEMORY)) {
                try {
                    tsInfo.setRemainingMemory(Integer.parseInt(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
            } else if (attributeName.equals(A_IPSEC_ACCELERATOR)) {
                tsInfo.setIpSecAccelerator(attributeValue);
            } else if (attributeName.equals(A_SSH_PORT)) {
                try {
                    tsInfo.setSshPort(Integer.parseInt(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
            } else if (attributeName.equals(A_SSH_ADDR)) {
                tsInfo.setSshAddr(attributeValue);
            } else if (attributeName.equals(A_PROXY_ADDR)) {
                tsInfo.setProxyAddr(attributeValue);
            } else if (attributeName.equals(A_UPGRADE)) {
                tsInfo.setUpgradeProgress(attributeValue);
            } else if (attributeName.equals(A_TS_MINS)) {
                try {
                    // A minutes value of -1 here makes formatElement omit both the minutes and the
                    // day flag.
                    tsInfo.setTsMinutes(Integer.parseInt(attributeValue));
                } catch (NumberFormatException nfe) {
                    setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
                    return false;
                }
            } else if (attributeName.equals(A_TS_DAY)) {
                tsInfo.setTsDay(true);
            } else if (attributeName.equals(A_ADV_SEC)) {
                tsInfo.setAdvancedSecurity(true);
            } else if (attributeName.equals(A_SPC)) {
                tsInfo.setSpc(attributeValue);
            } else if (attributeName.equals(A_CAUTION)) {
                tsInfo.setHasCaution(true);
            } else if (attributeName.equals(A_TEAM_VIEWER)) {
                tsInfo.setAnyTeamViewer(true);
            } else if (attributeName.equals(A_FINGERPRINT)) {
                tsInfo.setFingerprint(attributeValue);
            }
        }

        // A missing port attribute leaves the -1 from the reset and fails here, and so does an
        // explicit id='-1'. Because the id was reset to 0, a record with no id attribute passes
        // this test.
        if (tsInfo.getName() == null || port == -1 ||
                tsInfo.getIp() == null || -1 == tsInfo.getId()) {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }

        // Now check for sub-elements
        Node child = node.getFirstChild();

        // Children are visited in document order. Text and other non-element nodes, such as
        // whitespace between tags, are skipped, and element names with no matching branch are
        // ignored.
        while (child != null) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                final String childName = child.getNodeName();

                // A phys element that fails to parse is skipped without an error, leaving the
                // previous node IPs in place. It is the only child whose failure does not abort
                // the whole parse.
                if (childName.equals("phys")) {
                    TsPhysElement pe = new TsPhysElement();
                    if (pe.parseElement(child)) {
                        tsInfo.setNodeIps(pe.getPhys());
                    }
                } else if (childName.equals(E_FILES)) {
                    if (!parseFiles(child))
                        return false;
                } else if (childName.equals(E_MSGS)) {
                    if (!parseMessages(child))
                        return false;
                } else if (childName.equals("idnps")) {
                    // The "idnps" child carries the license counts, which go into this object's
                    // own list rather than into TsInfo.
                    if (!parseLicenseInfo(child))
                        return false;
                } else if (childName.equals("wifis")) {
                    // For the Wi-Fi, WWAN, metadata, network-profile and UE children, the helper's
                    // own error text is prefixed and stored as this object's error message before
                    // returning false. On success, the parsed collection replaces the one in
                    // TsInfo.
                    TsWiFisElement pe = new TsWiFisElement();
                    if (!pe.parseElement(child)) {
                        setErrorMessage("WLans invalid: " + pe.getErrorMessage());
                        return false;
                    }
                    tsInfo.setWifiNodes(pe.getWiFis());
                } else if (childName.equals("wwans")) {
                    TsWwanElement pe = new TsWwanElement();
                    if (!pe.parseElement(child)) {
                        setErrorMessage("WLans invalid: " + pe.getErrorMessage());
                        return false;
                    }
                    tsInfo.setWwans(pe.getWwans());
                } else if (childName.equals("metadata")) {
                    MetaDataElement mde = new MetaDataElement();
                    if (!mde.parseElement(child)) {
                        setErrorMessage("Invalid Meta Data, " + mde.getErrorMessage());
                        return false;
                    }
                    tsInfo.setMetaData(mde.getData());
                } else if (childName.equals("netprofiles")) {
                    TsNetworkProfileElement pe = new TsNetworkProfileElement();
                    if (!pe.parseElement(child)) {
                        setErrorMessage("Invalid Network Profiles, " + pe.getErrorMessage());
                        return false;
                    }
                    tsInfo.setNetworkProfiles(pe.getProfiles());
                } else if (childName.equals("usb_phones")) {
                    TsUeElement pe = new TsUeElement();
                    if (!pe.parseElement(child)) {
                        setErrorMessage("UEs invalid: " + pe.getErrorMessage());
                        return false;
                    }
                    tsInfo.setUes(pe.getUes());
                }
            }
            // Moves on to the next sibling, so nested descendants are left to the helper parsers.
            child = child.getNextSibling();
        }

        return true;
    }

    /**
     * Parses the files.
     *
     * @param node the node
     * @return true, if successful
     */
    private boolean parseFiles(Node node) {
        Node child;
        // A new list replaces the previous file list, so only the files in this element remain.
        // parseFileAttributes then appends to it one entry at a time.
        tsInfo.setFiles(new ArrayList<String>());

        child = node.getFirstChild();
        while (child != null) {
            // Non-element children are skipped, but any element other than "f" fails the whole
            // record.
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = child.getNodeName();
                if (nodeName.equals(E_FILE)) {
                    if (!parseFileAttributes(child)) {
                        return false;
                    }
                } else {
                    setErrorMessage("Not a File Element node");
                    return false;

                }
            }
            child = child.getNextSibling();
        }
        return true;
    }

    /**
     * Parses the Messages.
     *
     * @param node the node
     * @return true, if successful
     */
    private boolean parseMessages(Node node) {
        Node child;
        // Clearing first means a second "ms" element replaces the earlier messages rather than
        // adding to them.
        tsInfo.getMessages().clear();

        child = node.getFirstChild();
        while (child != null) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = child.getNodeName();
                if (nodeName.equals(E_MSG)) {
                    // Each message's text is taken with GetElementText and added in document
                    // order.
                    tsInfo.addMessage(XMLHandler.GetElementText(child));
                } else {
                    setErrorMessage("Not a Message Element node");
                    return false;

                }
            }
            child = child.getNextSibling();
        }
        return true;
    }

    /**
     * Parses the License Info.
     *
     * @param node the node
     * @return true, if successful
     */
    private boolean parseLicenseInfo(Node node) {
        // Now try to parse the License Count Elements
        IdNamePairElement pe = new IdNamePairElement();
        // parseList receives the existing licenseCounts list as its target. parseTsElement does
        // not clear that list beforehand.
        if (pe.parseList(node, licenseCounts)) {
            return true;
        }
        setErrorMessage("Invalid License Counts IdNamePair list element: " + pe.getErrorMessage());
        return false;
    }

    /**
     * Parses the file attributes.
     *
     * @param node the node
     * @return true, if successful
     */
    private boolean parseFileAttributes(Node node) {
        NamedNodeMap attributes = node.getAttributes();
        int numAttributes = attributes.getLength();

        // Null marks "no name seen yet". An empty name attribute sets this to "" and therefore
        // passes the check below.
        String filename = null;

        for (int k = 0; k < numAttributes; k++) {
            Node attribute = attributes.item(k);
            String attributeName = attribute.getNodeName();
            String attributeValue = attribute.getNodeValue();

            // Only "name" is allowed on a file element. Any other attribute rejects the element
            // and, through parseFiles, the whole record; files already added stay in the list.
            if (attributeName.equals(A_NAME)) {
                filename = attributeValue;
            } else {
                setErrorMessage("Attribute " + attributeName + " is not recognized");
                return false;
            }
        }
        if (null == filename) {
            setErrorMessage("One or more mandatory filenames are missing");
            return false;
        }
        // Appends to the list that parseFiles has just created for this element.
        tsInfo.getFiles().add(filename);
        return true;
    }

    /**
     * Sets the error message.
     *
     * @param message the new error message
     */
    public void setErrorMessage(String message) {
        // Overwrites any earlier message rather than appending to it. The method is public, so
        // code outside the parse methods can also set it.
        errorMessage = message;
    }
}
