/*
 * Holds the details a test server reports when it registers, and converts them to and from the
 * reg_details XML element. parseElement resets every field, reads the root attributes in
 * parseAttributes, then walks the named children in parseSubElements. The phys, wifis, wwans and
 * usb_phones children go to their own element classes; eths, warnings, files, ipsec, routes and
 * cfg are handled here. formatElement writes the current state back through XMLHandler and leaves
 * out most attributes and children that still hold their defaults. updateTsInfo copies parsed
 * values onto a TsInfo, and errorMessage keeps the reason for the last failed parse.
 */
package com.minobex.sp.product.coast.comm.xml.testserver;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhysElement;
import com.minobex.sp.product.coast.comm.xml.system.TsUeElement;
import com.minobex.sp.product.coast.comm.xml.system.TsUeInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsWiFiInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsWiFisElement;
import com.minobex.sp.product.coast.comm.xml.system.TsWwanElement;
import com.minobex.sp.product.coast.comm.xml.system.TsWwanInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One instance can be reused across parses, because parseElement discards all earlier state before
 * reading; formatElement only reads the fields and changes none of them.
 */
public final class TsRegistrationElement
{
    //	*** 	Attribute identifiers 		***  

    public static final String OS = "OS";
    public static final String USER = "USER";

    // Start Attributes
    public static final String ELEMENT_START				= "reg_details";
    /**
     * The only mandatory root attribute: parseAttributes fails with "One or more mandatory fields
     * are missing" when it is absent.
     */
    private static final String A_TIME						= "ts";
    private static final String A_DRIVER					= "eth_driver";
    private static final String A_ARCH						= "arch";
    private static final String A_MEMORY					= "mem";
    /**
     * Boolean attributes such as this one are read as true only when their value starts with a
     * lowercase "t", so "true" gives true while "TRUE" or "1" give false.
     */
    private static final String A_EXTREME					= "x";
    private static final String A_DEBUG						= "dbg";
    private static final String A_OS						= "os";
    private static final String A_HARDWARE					= "hw";

    private static final String A_TS_IP_MODE			    = "tsipmode";
    private static final String A_TAS_IP_MODE			    = "tasipmode";

    private static final String A_CORES						= "cores";
    private static final String A_HOSTNAME					= "hostname";
    /**
     * Written and parsed as the fingerprint field, but updateTsInfo does not pass it on.
     */
    private static final String A_FINGERPRINT				= "id";

    private static final String A_QOS						= "qos";
    private static final String A_DSP					    = "dsp";

    private static final String A_EXT_APPS					= "eac";
    private static final String A_THREAD_MODEL				= "mtVer";
    private static final String A_PERFORMANCE_GROUP			= "pg";
    private static final String A_MAX_GROUP_LEVEL			= "mgl";
    /**
     * Parsed into licenseId and written back only when non-empty.
     */
    private static final String A_KEY						= "license_id";
    private static final String A_UE_LEVEL					= "ue_info_level";

    private static final String A_PUB_IP                    = "pub_addr";
    private static final String A_EM2K                      = "em2k";

    // FS
    public static final String E_FILES						= "fs";	
    private static final String E_FILE						= "f";
    /**
     * Shared name attribute for file, eth and ipsec children.
     */
    private static final String A_NAME						= "n";

    // IPSEC
    private static final String E_IPSEC_DRV					= "ipsec";

    // WARNINGS
    public static final String E_WARNINGS					= "warns";
    private static final String E_WARNING					= "warn";

    // ETHS
    public static final String E_ETHS						= "eths";
    private static final String E_ETH						= "eth";
    private static final String A_HYBRID					= "h"; 
    private static final String A_PROMISC					= "p";
    private static final String A_VLAN						= "vl";
    /**
     * Child element whose text is kept whole in tsConfig.
     */
    private static final String E_CFG						= "cfg";

    /**
     * Fourth per-interface flag, stored in slot 3 of an eths entry and copied to a phy through
     * setDisableRteAdvert.
     */
    private static final String A_DRA						= "dra";

    // Other
    private static final String A_RMT						= "rmt";

    private static final String A_RELIABLE					= "crl_ver";
    private static final String A_PROXY_IP                  = "ts_proxy_ip";

    // Multi Ue
    private static final String A_MCC                       = "mcc";             // not set is same as 1
    private static final String A_CC                        = "cc";
    private static final String A_ADV_SEC                   = "sec";             // Advanced security enabled

    // Routes
    private static final String E_ROUTES					= "routes";
    /**
     * Each route child must carry a, m and g, which are stored as slots 0, 1 and 2 of a routes
     * entry.
     */
    private static final String E_ROUTE						= "r";
    private static final String A_ADDR						= "a";
    private static final String A_MASK						= "m";
    private static final String A_GATEWAY					= "g";

    // *** REGISTRATION DATA ***  

    // Start Attributes
    private String time = "";
    private String ethDriver = "";
    private String platform = "";
    /**
     * "0" counts as unset: formatElement writes mtVer only when it is non-empty and not "0".
     */
    private String mtVer = "0";
    /**
     * Set from the cores attribute; a non-numeric value falls back to 0 instead of failing the
     * parse.
     */
    private int mtCores = 0;
    private String os = "";
    private String architecture = "";
    private String hostname = "";
    private String fingerprint = "";
    /**
     * Non-numeric mem values fall back to 0 rather than failing; memory is always written, so 0 is
     * emitted when unset.
     */
    private int memory;
    private boolean extreme;
    /**
     * Three states: null means the dbg attribute was absent, and formatElement then omits it;
     * setDebugMode can only set true or false, and only parseElement restores null.
     */
    private Boolean debug;
    private String licenseId = "";
    /**
     * Default "None" is non-empty, so the ipsec child is written unless this is set to an empty
     * string; a parse without an ipsec child leaves "None".
     */
    private String ipsecAccelerator = "None";
    private int performanceGroup = 0;
    /**
     * Defaults to 1, and any value above 0 is written, so mgl appears in output unless it is set
     * to 0 or below.
     */
    private int maxGroupLevel = 1;
    private boolean qosEnabled = false;
    private boolean dspEnabled = false;

    /**
     * Non-numeric eac values fall back to 0; written only when positive.
     */
    public int extAppCores = 0;
    /**
     * Defaults to 1 like maxGroupLevel, so ue_info_level is written unless it is set to 0 or
     * below.
     */
    private int ueInfoLevel = 1;
    private String pubAddr = "";
    private boolean em2k = false;

    // Sub Elements
    private List<TsPhyInfo> phys = new ArrayList<TsPhyInfo>();
    private List<TsWiFiInfo> wifis = new ArrayList<TsWiFiInfo>();
    private List<TsWwanInfo> wwans = new ArrayList<TsWwanInfo>();
    private List<TsUeInfo> usbUes = new ArrayList<TsUeInfo>();
    private List<String> files = new ArrayList<String>();
    private List<String> warnings = new ArrayList<String>();

    /**
     * Filled only by parseEth and cleared in place by parseElement, because the field is final;
     * formatEths writes it in HashMap key order, not insertion order.
     */
    private final HashMap<String, String[]> eths = new HashMap<String, String[]>(); // eths:name, [h, p, vl, dra]

    /**
     * Each entry is {address, mask, gateway}; parseRouteAttributes guarantees all three are
     * non-null, and formatElement reads them by index.
     */
    private List<String[]> routes = new ArrayList<String[]>();
    private String tsConfig="";

    private String tsIpMode = "";
    private String tasIpMode = "";

    private boolean remoteTest = false;
    private int crlVersion = 0;
    private String proxyAddr = "";

    /**
     * Zero and one are both left out of the output, since formatElement writes mcc only above 1.
     */
    private int mcc = 0;
    private int cc = 0;
    private boolean advSec = false;

    /**
     * Null after a successful parse of a reg_details node; otherwise holds the message from the
     * step that failed.
     */
    private String errorMessage;

    /**
     * Pushes the registration values onto the given TsInfo. The timestamp, fingerprint, extreme
     * flag, IP modes, warnings, routes and interface lists are not passed on here, so callers that
     * need them must read this object's getters.
     */
    public void updateTsInfo(final TsInfo tsInfo)
    {
        tsInfo.setEthDriver(ethDriver);
        tsInfo.setLicenseId(licenseId);
        tsInfo.setFiles(files);

        tsInfo.setOS(os);
        tsInfo.setArchitecture(architecture);
        tsInfo.setPlatform(platform);
        tsInfo.setMtVersion(mtVer);
        tsInfo.setMtCores(mtCores);
        tsInfo.setMemory(memory);
        tsInfo.setDebugMode(debug);
        tsInfo.setQosEnabled(qosEnabled);
        tsInfo.setDspEnabled(dspEnabled);
        tsInfo.setExtAppsCores(extAppCores);
        tsInfo.setIpSecAccelerator(ipsecAccelerator);
        tsInfo.setPerformanceGroup(performanceGroup);
        tsInfo.setMaxGroupLevel(maxGroupLevel);
        tsInfo.setUeInfoLevel(ueInfoLevel);

        tsInfo.setHostname(hostname);
        tsInfo.setTsConfig(tsConfig);

        tsInfo.setVpnPublicAddr(pubAddr);
        tsInfo.setEm2k(em2k);

        tsInfo.setRemoteTest(remoteTest);
        tsInfo.setSupportedCrlVersion(crlVersion);
        tsInfo.setProxyAddr(proxyAddr);
        tsInfo.setMaxControlCores(mcc);
        tsInfo.setControlCores(cc);
        tsInfo.setAdvancedSecurity(advSec);
    }

    // *** GETS ***  

    public String getTimestamp(){
        return time;
    }		

    public void setTimestamp(String time) {
        this.time = time;
    }

    public String getEthDriver(){
        return ethDriver;
    }	

    public void setEthDriver(String ethDriver) {
        this.ethDriver = ethDriver;
    }    

    public String getOS(){
        return os;
    }

    public void setOS(String os) {
        this.os = os;
    }

    public String getArchitecture(){
        return architecture;
    }

    public void setArchitecture(String architecture) {
        this.architecture = architecture;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public int getMemory(){
        return memory;
    }	

    public void setMemory(int memory){
        this.memory = memory;
    }	

    /**
     * No setter exists; extreme changes only when parseAttributes reads x or parseElement resets
     * it.
     */
    public boolean supportsExtreme(){
        return extreme;
    }	

    public boolean qosEnabled() {
        return qosEnabled;
    }

    public boolean dspEnabled() {
        return dspEnabled;
    }

    /**
     * The boolean is boxed into debug, so after this call getDebugMode never returns null until
     * the next parseElement.
     */
    public void setDebugMode(boolean d) {
        debug = d;
    }

    public Boolean getDebugMode() {
        return debug;
    }

    public String getPlatform(){
        return platform;
    }

    public void setPlatform(String platform){
        this.platform = platform;
    }

    public int getMtCores() {
        return mtCores;
    }

    public void setMtCores(int mtCores) {
        this.mtCores = mtCores;
    }

    public void setPerformanceGroup(int grp) {
        this.performanceGroup = grp;
    }

    public int getPerformanceGroup(){
        return performanceGroup;
    }

    public void setMaxGroupLevel(int maxGroupLevel) {
        this.maxGroupLevel = maxGroupLevel;
    }

    public int getUeInfoLevel()
    {
        return ueInfoLevel;
    }

    public void setUeInfoLevel(int ueInfoLevel)
    {
        this.ueInfoLevel = ueInfoLevel;
    }

    public int getMaxGroupLevel() {
        return maxGroupLevel;
    }
    public String getMtVersion()
    {
        return mtVer;
    }


    public void setMtVersion(String mtVer)
    {
        this.mtVer = mtVer;
    }

    public String getLicenseId(){
        return licenseId;
    }

    public void setLicenseId(String licenseId){
        this.licenseId = licenseId;
    }

	public String getIpSecAccelerator() {
		return ipsecAccelerator;
	}

	public void setIpSecAccelerator(String ipsecAccelerator) {
		this.ipsecAccelerator = ipsecAccelerator;
	}	

	/**
	 * These list getters return the live lists, so a caller that adds or removes items changes
	 * what formatElement writes.
	 */
	public List<TsPhyInfo> getPhys(){
		return phys;
	}

	public List<TsWiFiInfo> getWiFis(){
		return wifis;
	}

    public List<TsWwanInfo> getWwans(){
        return wwans;
    }

    public List<TsUeInfo> getUes()
    {
        return usbUes;
    }

	public List<String> getWarnings(){
		return warnings;
	}

	public List<String> getFiles(){
		return files;
	}	

    public List<String[]> getRoutes(){
        return routes;
    }

	/**
	 * Rejects null with a NullPointerException, and stores the given list object itself, so later
	 * changes to it by the caller show up here.
	 */
	public void setPhys(List<TsPhyInfo> phys){
		if (null == phys){
			throw new NullPointerException("phys is null");
		}		
		this.phys= phys;
	}

	public void setWiFis(List<TsWiFiInfo> wifis){
		if (null == wifis){
			throw new NullPointerException("wifis is null");
		}
		this.wifis = wifis;
	}

    public void setWwans(List<TsWwanInfo> wwans){
        if (null == wwans){
            throw new NullPointerException("wwans is null");
        }
        this.wwans = wwans;
    }

    /**
     * Stored in usbUes, which is written out as the usb_phones child data through TsUeElement.
     */
    public void setUes(List<TsUeInfo> ues)
    {
        if (null == ues){
            throw new NullPointerException("ues is null");
        }
        usbUes = ues;
    }


    public void setWarnings(List<String> warnings){
		if (null == warnings){
			throw new NullPointerException("warnings is null");
		}
		this.warnings= warnings;
	}

	public void setFiles(List<String> files){
		if (null == files){
			throw new NullPointerException("files is null");
		}
		this.files = files;
	}

	public String getTsConfig() {
		return tsConfig;
	}

	public void setTsConfig(String tsConfig) {
		this.tsConfig = tsConfig;
	}

    public String getTsIpMode() {
        return tsIpMode;
    }

    public void setTsIpMode(String tsIpMode) {
        this.tsIpMode = tsIpMode;
    }

    public String getTasIpMode() {
        return tasIpMode;
    }

    public void setTasIpMode(String tasIpMode) {
        this.tasIpMode = tasIpMode;
    }

    public String getPubAddr(){
        return pubAddr;
    }

    public void setPubAddr(String pubAddr) {
        this.pubAddr = pubAddr;
    }

    public boolean isEm2k() {
        return em2k;
    }

    public void setEm2k(boolean em2k) {
        this.em2k = em2k;
    }

    public boolean supportsRemoteTest() { return remoteTest; }

    public void setRemoteTest(boolean remoteTest) { this.remoteTest = remoteTest; }

    public void setSupportedCrlVersion(int crlVersion)
    {
        this.crlVersion = crlVersion;
    }

    public void setMcc(int mcc) { this.mcc = mcc; }
    public void setCc(int cc) { this.cc = cc; }
    public void setAdvSec(boolean advSec) { this.advSec = advSec; }

    // *** FORMATTING ***  

    public String formatElement() 
    {
        // Builds the element as a string: the root attributes first, then " >", then the child
        // elements, then the closing tag.
        final StringBuilder sbl = new StringBuilder();

        XMLHandler.StartElement(sbl, ELEMENT_START);

        // ts, os, arch, mem, hostname, id, em2k, x and sec are always written, even when empty or
        // false; the other attributes below appear only when they differ from their defaults.
        XMLHandler.FormatAttribute(sbl, A_TIME, XMLHandler.encodeXMLString(time));
        if (ethDriver.length() > 0)
        {
            XMLHandler.FormatAttribute(sbl, A_DRIVER, XMLHandler.encodeXMLString(ethDriver));
        }
        XMLHandler.FormatAttribute(sbl, A_OS, XMLHandler.encodeXMLString(os));
        XMLHandler.FormatAttribute(sbl, A_ARCH, XMLHandler.encodeXMLString(architecture));
        // Numeric and boolean values go through FormatAttribute overloads directly, while
        // free-text values are first passed through encodeXMLString.
        XMLHandler.FormatAttribute(sbl, A_MEMORY, memory);
        XMLHandler.FormatAttribute(sbl, A_HOSTNAME, XMLHandler.encodeXMLString(hostname));
        XMLHandler.FormatAttribute(sbl, A_FINGERPRINT, XMLHandler.encodeXMLString(fingerprint));

        if (platform.length() > 0) {
            XMLHandler.FormatAttribute(sbl, A_HARDWARE, XMLHandler.encodeXMLString(platform));
        }

        if (performanceGroup > 0) {
            XMLHandler.FormatAttribute(sbl, A_PERFORMANCE_GROUP, performanceGroup);
        }

        if (maxGroupLevel > 0) {
            XMLHandler.FormatAttribute(sbl, A_MAX_GROUP_LEVEL, maxGroupLevel);
        }

        if (qosEnabled) {
            XMLHandler.FormatAttribute(sbl, A_QOS, qosEnabled);
        }

        if (dspEnabled) {
            XMLHandler.FormatAttribute(sbl, A_DSP, dspEnabled);
        }

        if (extAppCores > 0) {
            XMLHandler.FormatAttribute(sbl, A_EXT_APPS, extAppCores);
        }

        // With the default of 1 this is written on every call, so omitting it requires setting
        // ueInfoLevel to 0 or below.
        if (ueInfoLevel > 0) {
            XMLHandler.FormatAttribute(sbl, A_UE_LEVEL, ueInfoLevel);
        }

        if (pubAddr.length() > 0)
        {
            XMLHandler.FormatAttribute(sbl, A_PUB_IP, pubAddr);
        }

        XMLHandler.FormatAttribute(sbl, A_EM2K, em2k);

        // Example: mtVer "0" (the reset value) or "" is skipped; "2" is written as mtVer="2".
        if ((mtVer.length() > 0) && (!"0".equals(mtVer)))
        {
            XMLHandler.FormatAttribute(sbl, A_THREAD_MODEL, mtVer);
        }

        if (mtCores > 0){
            XMLHandler.FormatAttribute(sbl, A_CORES, mtCores);
        }
        
        XMLHandler.FormatAttribute(sbl, A_EXTREME, extreme);

        // Null debug is skipped; a stored true or false is written as a plain boolean.
        if (debug != null){
            XMLHandler.FormatAttribute(sbl, A_DEBUG, debug.booleanValue());
        }

        if (licenseId.length() > 0){
            XMLHandler.FormatAttribute(sbl, A_KEY, XMLHandler.encodeXMLString(licenseId));
        }

        if (tsIpMode.length() > 0) {
            XMLHandler.FormatAttribute(sbl, A_TS_IP_MODE, tsIpMode);
        }
        if (tasIpMode.length() > 0) {
            XMLHandler.FormatAttribute(sbl, A_TAS_IP_MODE, tasIpMode);
        }

        if (remoteTest)
        {
            XMLHandler.FormatAttribute(sbl, A_RMT, remoteTest);
        }

        if (crlVersion > 0)
        {
            XMLHandler.FormatAttribute(sbl, A_RELIABLE, crlVersion);
        }

        if (proxyAddr.length() > 0)
        {
            XMLHandler.FormatAttribute(sbl, A_PROXY_IP, proxyAddr);
        }

        // Example: mcc 0 or 1 writes nothing, and mcc 4 writes mcc=4.
        if (mcc > 1)
        {
            XMLHandler.FormatAttribute(sbl, A_MCC, mcc);
        }

        if (cc > 0)
        {
            XMLHandler.FormatAttribute(sbl, A_CC, cc);
        }

        XMLHandler.FormatAttribute(sbl, A_ADV_SEC, advSec);

        // Closes the start tag; the child elements below are written in a fixed order, though
        // parsing finds them by name and does not depend on that order.
        sbl.append(" >\n");

        // TsPhysElement returns its text, which is appended, while the wifi, wwan and ue element
        // classes below append straight into sbl.
        if (phys.size() > 0){
            TsPhysElement sub = new TsPhysElement();
            sub.setPhys(phys);
            sbl.append(sub.formatElement());
        }

        if (eths.size() > 0) {
            formatEths(sbl);
        }

        if (wifis.size() > 0){
            TsWiFisElement sub = new TsWiFisElement();
            sub.setWiFis(wifis);
            sub.formatElement(sbl);
        }

        if (wwans.size() > 0)
        {
            TsWwanElement sub = new TsWwanElement();
            sub.setWwans(wwans);
            sub.formatElement(sbl);
        }


        if (usbUes.size() > 0)
        {
            TsUeElement sub = new TsUeElement();
            sub.setUes(usbUes);
            sub.formatElement(sbl);
        }

        // Writes each route as r with a, m and g taken from slots 0, 1 and 2 of its array.
        if (routes.size() > 0){
            XMLHandler.OpenElement(sbl, E_ROUTES);
            for (String[] route : routes) {
                XMLHandler.StartElement(sbl, E_ROUTE);
                XMLHandler.FormatAttribute(sbl, A_ADDR, route[0]);
                XMLHandler.FormatAttribute(sbl, A_MASK, route[1]);
                XMLHandler.FormatAttribute(sbl, A_GATEWAY, route[2]);
                sbl.append("/>");
            }
            XMLHandler.CloseElement(sbl, E_ROUTES);
        }

        if (warnings.size() > 0){
            formatWarnings(sbl);
        }

        if (files.size() > 0){
            formatFiles(sbl);
        }

        // Because the default is "None", an ipsec element is written unless ipsecAccelerator was
        // set to an empty string.
        if (ipsecAccelerator.length() > 0){
            formatIpSec(sbl);
        }

        // The config text is passed to FormatElement with false as the last argument, unlike the
        // warning texts, which pass true.
        if (tsConfig.length() > 0){
            XMLHandler.FormatElement(sbl, E_CFG, tsConfig, false);
        }

        XMLHandler.CloseElement(sbl, ELEMENT_START);

        return sbl.toString();
    }

    /**
     * Writes one self-closing f element per entry, in list order, each with its name encoded in n.
     */
    private void formatFiles(StringBuilder sbl) 
    {
        XMLHandler.OpenElement(sbl, E_FILES);
        for (String name : files){
            XMLHandler.StartElement(sbl, E_FILE);
            XMLHandler.FormatAttribute(sbl, A_NAME, XMLHandler.encodeXMLString(name));
            sbl.append(" />\n");
        }
        XMLHandler.CloseElement(sbl, E_FILES);
    }	

    /**
     * Writes each warning as its own warn element holding the text, in list order.
     */
    private void formatWarnings(StringBuilder sbl) 
    {
        XMLHandler.OpenElement(sbl, E_WARNINGS);
        for (String warning : warnings){
            XMLHandler.FormatElement(sbl, E_WARNING, warning, true);
        }
        XMLHandler.CloseElement(sbl, E_WARNINGS);
    }
    /**
     * Writes one eth element per map entry; an empty slot leaves its attribute out, so a flag
     * parsed as "" is not written back.
     */
    private void formatEths(StringBuilder sbl) 
    {
        XMLHandler.OpenElement(sbl, E_ETHS);
        // HashMap key order is not insertion order, so interfaces may come out in a different
        // order from the one they were parsed in.
        for (String name : eths.keySet()){
            String[] eth = eths.get(name);// h, p, vl, dra
            XMLHandler.StartElement(sbl, E_ETH);
            XMLHandler.FormatAttribute(sbl, A_NAME, name);
            if (eth[0].length() > 0)
            {
                XMLHandler.FormatAttribute(sbl, A_HYBRID, eth[0]);
            }
            if (eth[1].length() > 0)
            {
                XMLHandler.FormatAttribute(sbl, A_PROMISC, eth[1]);
            }
            if (eth[2].length() > 0)
            {
                XMLHandler.FormatAttribute(sbl, A_VLAN, eth[2]);
            }

            if (eth[3].length() > 0)
            {
                XMLHandler.FormatAttribute(sbl, A_DRA, eth[3]);
            }

            sbl.append(" />\n");
        }
        XMLHandler.CloseElement(sbl, E_ETHS);
    }
    /**
     * Writes the accelerator name as the n attribute of a self-closing ipsec element.
     */
    private void formatIpSec(StringBuilder sbl) {
        XMLHandler.StartElement(sbl, E_IPSEC_DRV);
        XMLHandler.FormatAttribute(sbl, A_NAME, XMLHandler.encodeXMLString(ipsecAccelerator));
        sbl.append(" />\n");
    }	

    // *** PARSING ***  

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns true only when the node is a reg_details element whose attributes and children all
     * parse; on false, getErrorMessage explains why. A null node or a wrongly named one returns
     * false before any field is reset, so the earlier state survives.
     */
    public boolean parseElement(Node node) 
    {
        if (node == null) {
            setErrorMessage("null START Element node");
            return false;
        } 

        // Every field goes back to its declared default before reading, so attributes absent from
        // this node do not keep values from an earlier parse.
        if (node.getNodeName().equals(ELEMENT_START)) {

            // reset current values
            time = "";
            ethDriver = "";
            platform = "";
            mtVer = "0";
            mtCores = 0;
            os = "";
            architecture = "";
            hostname = "";
            fingerprint = "";
            memory = 0;
            extreme = false;
            debug = null;
            licenseId = "";
            ipsecAccelerator = "None";
            performanceGroup = 0;
            maxGroupLevel = 1;

            qosEnabled = false;
            dspEnabled = false;
            extAppCores = 0;
            ueInfoLevel = 1;

            pubAddr = "";
            em2k = false;

            // remove previous values
            tsConfig="";
            tsIpMode = "";
            tasIpMode = "";
            remoteTest = false;
            crlVersion = 0;
            proxyAddr = "";
            mcc = 0;
            cc = 0;
            advSec = false;

            errorMessage = null;
            // The lists are replaced with new objects rather than cleared, so a list handed out
            // earlier by a getter or stored by a setter keeps its old contents.
            phys = new ArrayList<TsPhyInfo>();
            // eths is final, so it is cleared in place instead.
            eths.clear();
            wifis = new ArrayList<TsWiFiInfo>();
            wwans = new ArrayList<TsWwanInfo>();
            usbUes = new ArrayList<TsUeInfo>();
            routes = new ArrayList<String[]>();
            files = new ArrayList<String>();
            warnings = new ArrayList<String>();

            // On failure the fields keep whatever was read before the bad attribute, with
            // errorMessage set by the failing step.
            if (!parseAttributes(node)) {
                return false;
            }

            // Attributes are parsed first, so a missing ts stops the parse before any child
            // element is read.
            if (!parseSubElements(node)) {
                return false;
            }

            return true;
        }
        else {
            setErrorMessage(
                    "Do not recognize element: " + node.getNodeName());
            return false;
        }
    }

    /**
     * Reads each root attribute by name and ignores names it does not know. Non-numeric cores, mem
     * and eac fall back to 0, while non-numeric pg, mgl, ue_info_level, crl_ver, mcc and cc stop
     * the parse with a message naming the field.
     */
    private boolean parseAttributes(Node node) 
    {
        final NamedNodeMap attrs = node.getAttributes();
        final int cntAttrs = attrs.getLength();
        // Held apart and copied into time only after the loop, so time stays at its reset value ""
        // when the attribute is missing.
        String a_time = null;

        for (int i = 0; i < cntAttrs; ++i) {
            final Node n = attrs.item(i);
            final String name = n.getNodeName();
            final String value = n.getNodeValue();

            if (name.equals(A_TIME)) {
                a_time = value;
            }
            else if (A_DRIVER.equals(name)){ 
                ethDriver = value; 
            }
            else if (A_THREAD_MODEL.equals(name)){ 
                mtVer = value; 
            }
            else if (A_CORES.equals(name)){
                // Example: cores="abc" sets mtCores to 0 and parsing carries on.
                try {
                    mtCores = Integer.parseInt(value);
                }
                catch(NumberFormatException ex){
                    mtCores = 0;
                }
            }
            else if (A_ARCH.equals(name)){ 
                architecture = value; 
            }
            else if (A_OS.equals(name)){ 
                os = value; 
            }
            else if (A_HARDWARE.equals(name)) { 
                platform = value;
            }
            else if (A_HOSTNAME.equals(name)){ 
                hostname = value;
            }
            else if (A_FINGERPRINT.equals(name)){
                fingerprint = value;
            }
            else if (A_MEMORY.equals(name)){ 
                try {
                    memory = Integer.parseInt(value);
                }
                catch(NumberFormatException ex){
                    memory = 0;
                }
            }
            else if (A_EXTREME.equals(name)){ 
                // Example: x="true" gives true, while x="yes" or x="True" gives false.
                extreme = value.startsWith("t");
            }
            else if (A_QOS.equals(name)){
                qosEnabled = value.startsWith("t");
            }
            else if (A_DSP.equals(name)){
                dspEnabled = value.startsWith("t");
            }
            else if (A_EXT_APPS.equals(name)){
                try {
                    extAppCores = Integer.parseInt(value);
                }
                catch(NumberFormatException ex){
                    extAppCores = 0;
                }
            }
            else if (A_DEBUG.equals(name)) {
                // Any dbg attribute, even an empty one, makes debug non-null, so it is written
                // back on format.
                debug = value.startsWith("t");
            }
            else if (A_KEY.equals(name)){
                licenseId = value;
            }
            else if (A_PERFORMANCE_GROUP.equals(name))
            {
                // Unlike cores or mem, a bad value here aborts the whole parse: pg="abc" returns
                // false with "Invalid Performance Group, not integer: abc".
                try {
                    performanceGroup = Integer.parseInt(value);
                }
                catch(NumberFormatException ex)
                {
                    setErrorMessage("Invalid Performance Group, not integer: " + value);
                    return false;
                }
            }
            else if (A_MAX_GROUP_LEVEL.equals(name))
            {
                try {
                    maxGroupLevel = Integer.parseInt(value);
                }
                catch(NumberFormatException ex)
                {
                    setErrorMessage("Invalid Max Group Level, not integer: " + value);
                    return false;
                }
            }
            else if (A_UE_LEVEL.equals(name))
            {
                try {
                    ueInfoLevel = Integer.parseInt(value);
                }
                catch(NumberFormatException ex)
                {
                    setErrorMessage("Invalid UE Info Level, not integer: " + value);
                    return false;
                }
            }
            else if (A_TS_IP_MODE.equals(name)){ 
                tsIpMode = value; 
            }
            else if (A_TAS_IP_MODE.equals(name)){
                tasIpMode = value;
            }
            else if (A_PUB_IP.equals(name))
            {
                pubAddr = value;
            }
            else if (A_EM2K.equals(name)) {
                em2k = value.startsWith("t");
            }
            else if (A_RMT.equals(name)){
                remoteTest = value.startsWith("t");
            }
            else if (A_RELIABLE.equals(name)){
                try {
                    crlVersion = Integer.parseInt(value);
                }
                catch(NumberFormatException ex)
                {
                    setErrorMessage("Invalid Correlation Version, not integer: " + value);
                    return false;
                }
            }
            else if (A_PROXY_IP.equals(name)){
                proxyAddr = value;
            }
            else if (A_MCC.equals(name))
            {
                try {
                    mcc = Integer.parseInt(value);
                }
                catch(NumberFormatException ex)
                {
                    setErrorMessage("Invalid MCC, not integer: " + value);
                    return false;
                }
            }
            else if (A_CC.equals(name))
            {
                try {
                    cc = Integer.parseInt(value);
                }
                catch(NumberFormatException ex)
                {
                    setErrorMessage("Invalid CC, not integer: " + value);
                    return false;
                }
            }
            else if (A_ADV_SEC.equals(name)){ 
                advSec = value.startsWith("t");
            }
        }

        // Checked after all the attributes, so an attribute order with ts last still passes.
        if (a_time == null) {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }

        time = a_time;
        return true;
    }

    // for file names from the Files Element
    private boolean parseFileAttributes(Node node)
    {
        // Takes the n attribute of one f element and appends it to files; other attributes are
        // ignored, and duplicate names are kept.
        final NamedNodeMap attrs = node.getAttributes();
        final int cntAttrs = attrs.getLength();
        String filename = null;

        for (int i = 0; i < cntAttrs; ++i) {
            final Node n = attrs.item(i);
            final String name = n.getNodeName();
            final String value = n.getNodeValue();

            if (name.equals(A_NAME)) {
                filename = value;
            }
        }

        // An f element without n fails the whole parse.
        if (filename == null) {
            setErrorMessage("One or more mandatory filenames are missing");
            return false;
        }

        // add filename
        files.add(filename);
        return true;
    }

    /**
     * Reads n with getNamedItem; if it is absent, ipsecAccelerator keeps its reset value "None"
     * and the call still succeeds.
     */
    private boolean parseIpSecAttributes(Node node) 
    {
        final NamedNodeMap attrs = node.getAttributes();
        attrs.getLength();
        Node name;

        name = attrs.getNamedItem(A_NAME);
        if (name != null) {
            ipsecAccelerator = name.getNodeValue();
        }

        if (ipsecAccelerator == null) {
            setErrorMessage("One or more mandatory filenames are missing");
            return false;
        }

        return true;
    }	

    /**
     * Handles the children of reg_details group by group, and returns false at the first group
     * that fails with errorMessage already set. The groups run in a fixed order, and phys must
     * come before eths, because the eths step merges interface flags into the phys list parsed
     * just before.
     */
    private boolean parseSubElements(Node node) 
    {
        int index = 0;

        Iterator<Node> nodeIt;
        TsPhysElement sub;
        TsWiFisElement sub2;
        TsWwanElement sub3;
        TsUeElement sub4;
        
        // Each sub-parser is created once and reused for every matching child of its kind.
        sub = new TsPhysElement();
        sub2 = new TsWiFisElement();
        sub3 = new TsWwanElement();
        sub4 = new TsUeElement();

        // The returned array is consumed by position with index++ in the loops below, so this name
        // list and the order of the loops must stay in step.
        final List<Node>[] nodes = XMLHandler.FindNamedChildren(node, new String[] 
                {
                        "phys",
                        E_ETHS,
                        "wifis", 
                        "wwans",
                        "usb_phones",
                        E_WARNINGS,
                        E_FILES,
                        E_IPSEC_DRV,
                        E_ROUTES,
                        E_CFG
                });

        nodeIt = nodes[index++].iterator();
        while (nodeIt.hasNext()) {
            Node n = nodeIt.next();

            // phys is reassigned from the sub-parser after each matching child, so the list held
            // after the last one is the result; a failure prefixes the sub-parser's message with
            // PHYS.
            if (sub.parseElement(n)) {
                phys = sub.getPhys();
            } else {
                setErrorMessage("PHYS: " + sub.getErrorMessage());
                return false;
            }
        }

        nodeIt = nodes[index++].iterator();
        while (nodeIt.hasNext()) {
            Node n = nodeIt.next();

            if (!parseEths(n)) {
                return false;
            }

            // Applies the flags of each eth whose name matches a phy's physical name. Example: eth
            // n="eth1" h="true" p="" gives the eth1 phy hybrid true and promisc false; phys with
            // no matching eth are left untouched.
            for (TsPhyInfo phy : phys){
                String[] eth = eths.get(phy.getPhysicalName());
                if (eth != null){
                    // A flag is true only when its text starts with "t", which matches how root
                    // boolean attributes are read.
                    phy.setHybrid(eth[0].length() > 0 && eth[0].startsWith("t"));
                    phy.setPromisc(eth[1].length() > 0 && eth[1].startsWith("t"));
                    phy.setVlanInfo(eth[2]);
                    phy.setDisableRteAdvert(eth[3].length() > 0 && eth[3].startsWith("t"));
                }
            }
        }

        nodeIt = nodes[index++].iterator();
        while (nodeIt.hasNext()) {
            Node n = nodeIt.next();

            if (sub2.parseElement(n)) {
                wifis = sub2.getWiFis();
            } else {
                setErrorMessage("WIFIS: " + sub2.getErrorMessage());
                return false;
            }
        }

        nodeIt = nodes[index++].iterator();
        while (nodeIt.hasNext()) {
            Node n = nodeIt.next();

            if (sub3.parseElement(n)) {
                wwans = sub3.getWwans();
            } else {
                setErrorMessage("WWANs: " + sub3.getErrorMessage());
                return false;
            }
        }

        nodeIt = nodes[index++].iterator();
        while (nodeIt.hasNext()) {
            Node n = nodeIt.next();

            if (sub4.parseElement(n)) {
                usbUes = sub4.getUes();
            } else {
                setErrorMessage("UEs: " + sub4.getErrorMessage());
                return false;
            }
        }

        nodeIt = nodes[index++].iterator();
        while (nodeIt.hasNext()) {
            Node n = nodeIt.next();

            if (!parseWarnings(n)) {
                return false;
            }
        }

        nodeIt = nodes[index++].iterator();
        while (nodeIt.hasNext()) {
            Node n = nodeIt.next();

            if (!parseFiles(n)) {
                return false;
            }
        }

        // If several ipsec children are present, the last one with an n attribute sets the
        // accelerator name.
        nodeIt = nodes[index++].iterator();
        while (nodeIt.hasNext()) {
            Node n = nodeIt.next();

            if (!parseIpSecAttributes(n)) {
                return false;
            }
        }

        nodeIt = nodes[index++].iterator();
        while (nodeIt.hasNext()) {
            Node n = nodeIt.next();

            if (!parseRoutes(n)) {
                return false;
            }
        }

        // Each cfg child overwrites tsConfig, so only the last one is kept.
        nodeIt = nodes[index++].iterator();
        while (nodeIt.hasNext()) {
            Node n = nodeIt.next();

            if (!parseTsConfig(n)) {
                return false;
            }
        }

        // Reached only when every group parsed, with all the lists filled for formatElement and
        // updateTsInfo.
        return true;
    }	

    /**
     * Scans the element children of a routes element; text nodes and children not named r are
     * skipped without error, unlike the files and warnings parsers.
     */
    private boolean parseRoutes(final Node node) 
    {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                if (n.getNodeName().equals(E_ROUTE)) {
                    if (!parseRouteAttributes(n)) return false; 
                }
            }
        }

        return true;
    }

    private boolean parseRouteAttributes(final Node node) 
    {
        final NamedNodeMap attrs = node.getAttributes();
        final int cntAttrs = attrs.getLength();
        // Slots follow the order a, m, g, which formatElement reads back by index.
        final String[] route = new String[3];

        for (int i = 0; i < cntAttrs; ++i) {
            final Node n = attrs.item(i);
            final String name = n.getNodeName();
            final String value = n.getNodeValue();

            if (name.equals(A_ADDR)) {
                route[0] = value;
            } else if (name.equals(A_MASK)) {
                route[1] = value;
            } else if (name.equals(A_GATEWAY)) {
                route[2] = value;
            }
        }

        // All three of address, mask and gateway are required; if any is missing, the route is
        // dropped and the whole parse fails.
        if (( null == route[0] ) || ( null == route[1] ) ||( null == route[2] ) ) {
            setErrorMessage("One or more mandatory route attributes are missing");
            return false;
        }

        // add route
        routes.add(route);
        return true;
    }

    /**
     * Each element child must be an f element; any other element name fails the parse, while text
     * and other non-element nodes are skipped.
     */
    private boolean parseFiles(Node node) 
    {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                if (n.getNodeName().equals(E_FILE)) {
                    if (!parseFileAttributes(n)) return false; 
                } else {
                    // Message shared by every non-f child, with no name of the offending element.
                    setErrorMessage("Not a File Element node");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Keeps the text of each warn child in document order; any other element name fails the parse.
     */
    private boolean parseWarnings(Node node) {

        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                if (n.getNodeName().equals(E_WARNING)) {
                    warnings.add(XMLHandler.GetElementText(n));
                } else {
                    setErrorMessage("Not a Warning Element node");
                    return false;
                }
            }
        }		

        return true;
    }	

    /**
     * Each element child must be an eth element, and each one is stored in the eths map by
     * parseEth.
     */
    private boolean parseEths(Node node) {

        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                if (n.getNodeName().equals(E_ETH)) {
                    if (!parseEth(n)) return false;
                } else {
                    setErrorMessage("Not a ETHS Element node");
                    return false;
                }
            }
        }

        return true;
    }	

    /**
     * Stores one interface's flags under its n attribute, with a missing flag read as "".
     */
    private boolean parseEth(Node node) {
        // Slots 0 to 3 take h, p, vl and dra, which formatEths and the merge in parseSubElements
        // read by index.
        String[] eth = new String[5];

        final NamedNodeMap attrs = node.getAttributes();
        try {
            // A missing n gives "", and such an eth is silently skipped rather than treated as an
            // error.
            final String name = XMLHandler.GetStringAttribute(attrs, A_NAME, "");
            eth[0] = XMLHandler.GetStringAttribute(attrs, A_HYBRID, "");
            eth[1] = XMLHandler.GetStringAttribute(attrs, A_PROMISC, "");
            eth[2] = XMLHandler.GetStringAttribute(attrs, A_VLAN, "");
            eth[3] = XMLHandler.GetStringAttribute(attrs, A_DRA, "");

            // A repeated name replaces the earlier entry, so the last eth with a given name wins.
            if (name.length() > 0) {
                eths.put(name, eth);
            }
        } catch (ValidationException ex) {
            // The bracketed number is how many entries were stored before this one, not the
            // position of the failing element among its siblings.
            setErrorMessage("Invalid ETH attribute[" + eths.size() + "]: " + ex.getMessage());
            return false;
        }

        return true;
    }	

    /**
     * Keeps the whole text of a cfg element; any exception while reading it fails the parse with a
     * fixed message.
     */
    private boolean parseTsConfig(Node node)
    {
        try {
            tsConfig = XMLHandler.GetElementText(node);
        } catch (Exception ex) {
            setErrorMessage("Not a Cfg Element node");
            return false;
        } 
        return true;
    } 
    
    /**
     * The only writer of errorMessage apart from the reset to null in parseElement.
     */
    private void setErrorMessage(String msg) {
        errorMessage = msg;
    }

}
