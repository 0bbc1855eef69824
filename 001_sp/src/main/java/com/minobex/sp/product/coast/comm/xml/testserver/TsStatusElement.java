/*
 * Converts between a "ts_status" XML element and an in-memory status record for a test server. The
 * record holds scalar attributes (version, state, CPU count, memory, trace settings, license id
 * and similar), per-session entries, lists of down and capturing interfaces, UE and WWAN info, and
 * warnings. formatElement builds the XML string from the current fields and omits several
 * attributes when they hold their default. parseElement clears the collections, stages the
 * attributes in locals and commits them only when both version and state are present, then walks
 * the child elements and hands each section to its own parser. Parsing stops at the first error
 * and stores a message for getErrorMessage; anything already filled stays filled, and getters
 * return the live lists and maps, so caller changes show up in formatElement's output.
 */
package com.minobex.sp.product.coast.comm.xml.testserver;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.xml.system.TsUeElement;
import com.minobex.sp.product.coast.comm.xml.system.TsUeInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsWwanElement;
import com.minobex.sp.product.coast.comm.xml.system.TsWwanInfo;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class TsStatusElement
{
	public static final String ELEMENT_START 	= "ts_status";
	
	// Attribute Names
	private static final String A_VERSION 		= "version";
	private static final String A_STATE 		= "state";
	private static final String A_MT_VER 		= "mtVer";
	private static final String A_CPU 			= "CPUcount";
	private static final String A_MEMORY 		= "memory";
	private static final String A_ACCERERATOR 	= "xlr";
	private static final String A_CUR_CORES		= "curcores";
	private static final String A_LIC_ID  	    = "l";
	// Element Names
	private static final String E_SESSIONS 		= "sessions";
	private static final String E_SESSION 		= "session";
	private static final String A_NAMESPACE 	= "namespace";
	private static final String A_SOURCE 		= "source";
	private static final String A_REMOTE_ITER 	= "ri";
	private static final String E_CAPTURING 	= "capturing";
	private static final String E_DOWN 			= "down";
	private static final String E_ETH 			= "eth";
	private static final String E_WLAN 			= "wlan";
	private static final String E_WWAN  		= "wwan";
	/**
	 * Interface-name attribute, read from the children of the down and capturing sections.
	 */
	private static final String A_NAME 			= "n";
	/**
	 * Session namespace on a capturing entry; it routes the entry into the per-session maps
	 * instead of the plain lists.
	 */
	private static final String A_NS 			= "ns";
	private static final String A_LEVEL 		= "trace_level";
	private static final String A_TRACE 		= "trace_mode";
	private static final String A_SAM 			= "sam";
	private static final String A_CBM 			= "cbm";
	private static final String A_TP 		    = "tp";

	public static final String E_WARNINGS = "warns";
	private static final String E_WARNING = "warn";


	private String version = "";
	private String state = "";
	private int cpuCount = 0;
	private int memory = 0;
	private String accelerator = "";
	private int mtCurCores = 0;
	private String mtVer = "";
	
	private int licenseId = 0;
	
	/**
	 * The same default is used when parsing a status with no trace_level, and formatElement omits
	 * the attribute at this value, so the default survives a round trip.
	 */
	private int traceLevel = 4; // default
	private String traceMode = "";
	
	/**
	 * -1 marks sam as absent; parsing clamps negative numbers to 0, so -1 only ever comes from a
	 * missing attribute.
	 */
	private int sam = -1;
	/**
	 * parseStatusAttributes resets this to 1 when the attribute is absent, so 0 here only holds
	 * before the first parse.
	 */
	private int cbm = 0;
	/**
	 * Written only when positive, so both the -1 default and the 0 set on an unparsable value are
	 * left out of the XML.
	 */
	private float tp = -1.0f;
	
	/**
	 * sessions, sessionStates and sessionsRemote are parallel by index; each parsed session
	 * appends one entry to all three.
	 */
	private List<String> sessions = new ArrayList<String>();
	private List<String> sessionStates = new ArrayList<String>();
	private final List<Integer> sessionsRemote = new ArrayList<Integer>();
	private List<String> eths = new ArrayList<String>();
	private List<String> wwans = new ArrayList<String>();
	private List<String> wlans = new ArrayList<String>();
	/**
	 * Keyed by session namespace; each value collects the names of capturing eth entries whose ns
	 * attribute names that session.
	 */
	private final Map<String, HashSet<String>> testEths = new HashMap<String, HashSet<String>>();
	private final Map<String, HashSet<String>> testWwans = new HashMap<String, HashSet<String>>();
	private final Map<String, HashSet<String>> testWlans = new HashMap<String, HashSet<String>>();
	private List<String> ethsDown = new ArrayList<String>();
	private List<String> wwansDown = new ArrayList<String>();
	private List<String> wlansDown = new ArrayList<String>();
	private List<TsUeInfo> ues = new ArrayList<>();
	private List<TsWwanInfo> wwanInfos = new ArrayList<>();
	private final List<String> warnings = new ArrayList<String>();
	
	public TsStatusElement()
	{
	}

    public int getCpuCount() {
        return cpuCount;
    }

    public void setCpuCount(int cpuCount) {
        this.cpuCount = cpuCount;
    }

    public int getMemory() {
        return memory;
    }

    public void setMemory(int memory) {
        this.memory = memory;
    }

    public int getTraceLevel()
    {
        return traceLevel;
    }

    public void setTraceLevel(int i)
    {
        traceLevel = i;
    }

    public String getTraceMode()
    {
        return traceMode;
    }

    public void setTraceMode(String i)
    {
        traceMode = i;
    }
    
    public String getAccelerator()
    {
    	return accelerator;
    }
    
    public void setAccelerator( String s)
    {
    	accelerator = s;
    }
    
    public int getMtCurCores()
    {
    	return mtCurCores;
    }
    
    public void setMtCurCores(int i )
    {
    	mtCurCores = i;
    }
    
    public String getMtVer()
    {
    	return mtVer;
    }
    
    public void setMtVer( String s)
    {
    	mtVer = s;
    }
    
    public int getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(int licenseId) {
		this.licenseId = licenseId;
	}
    
    public int getSam()
    {
    	return sam;
    }
    
    public void setSam(int i)
    {
    	sam = i;
    }
    
    public float getTemperature()
    {
    	return tp;
    }
    
    public void setTemperature(float p)
    {
    	tp = p;
    }
    
    public int getCbm()
    {
    	return cbm;
    }
    
    public void setCbm(int i)
    {
    	cbm = i;
    }
    
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<String> getSessions() {
        return sessions;
    }

    /**
     * The caller's Vector is stored, not copied, so a later parseElement clears and refills that
     * same Vector.
     */
    public void setSessions(Vector sessionNamespaces) {
        this.sessions = sessionNamespaces;
    }

	public List<String> getSessionStates() {
		return sessionStates;
	}

    public void setSessionStates(Vector sessionStates) {
        this.sessionStates = sessionStates;
    }

	/**
	 * There is no setter; callers add to the returned list, and formatElement pairs it with
	 * sessions by index.
	 */
	public List<Integer> getSessionsRemote()
	{
		return sessionsRemote;
	}

    public List<String> getEths() {
        return eths;
    }
    public Map<String, HashSet<String>> getTestEths() {
    	return testEths;
    }
    
    public void setEths(List<String> eths) {
		this.eths = eths;
	}

    public List<String> getWwans()
    {
    	return wwans;
    }

	public Map<String, HashSet<String>> getTestWwans()
	{
		return testWwans;
	}

    public void setWwans(List<String> wwans)
    {
    	this.wwans = wwans;
    }

    public List<String> getWlans()
    {
    	return wlans;
    }
    
    public Map<String, HashSet<String>> getTestWlans() {
    	return testWlans;
    }
    
    public void setWlans(List<String> wlans)
    {
    	this.wlans = wlans;
    }
    
    public void setEthsDown(List<String> ethsDown) {
        this.ethsDown = ethsDown;
    }

	public List<String> getEthsDown() {
        return ethsDown;
    }

    public void setWlansDown(List<String> wlansDown) {
        this.wlansDown = wlansDown;
    }
    
    public List<String> getWlansDown() {
        return wlansDown;
    }
    
	public void setWwansDown(List<String> wwansDown) {
        this.wwansDown = wwansDown;
    }
    
    public List<String> getWwansDown() {
        return wwansDown;
    }
    
	public List<TsUeInfo> getUes() {
		return ues;
	}

	public List<TsWwanInfo> getWwansInfo() {
		return wwanInfos;
	}

	public List<String> getWarnings() {
		return warnings;
	}

	/**
	 * Writes the root attributes first, then the sections in a fixed order: sessions, down, UEs,
	 * WWAN info, capturing and warnings. Each section is written only when its lists are
	 * non-empty.
	 */
	public String formatElement()
    {
        StringBuilder xml = new StringBuilder();

        xml.append('<').append(ELEMENT_START).append(' ');
        XMLHandler.FormatAttribute(xml, A_VERSION, XMLHandler.encodeXMLString(getVersion()));
        XMLHandler.FormatAttribute(xml, A_STATE, XMLHandler.encodeXMLString(getState()));
        XMLHandler.FormatAttribute(xml, A_MT_VER, XMLHandler.encodeXMLString(mtVer));
        // Example: a trace level of 4 writes nothing, while 5 writes trace_level with value 5.
        if(traceLevel != 4)
            XMLHandler.FormatAttribute(xml, A_LEVEL, traceLevel);
        if(traceMode.length() > 0)
            XMLHandler.FormatAttribute(xml, A_TRACE, traceMode);
        XMLHandler.FormatAttribute(xml, A_CPU, cpuCount);
        XMLHandler.FormatAttribute(xml, A_MEMORY, memory);
        XMLHandler.FormatAttribute(xml, A_SAM, sam); 
        XMLHandler.FormatAttribute(xml, A_CBM, cbm); 
        if (tp > 0) {
        	XMLHandler.FormatAttribute(xml, A_TP, String.valueOf(tp)); 
        }
         // accelerator starts as "" and parsing sets it to "" when absent, so the xlr attribute is
         // written, possibly empty, unless a caller sets null.
         if (accelerator != null) 
        	XMLHandler.FormatAttribute(xml, A_ACCERERATOR, accelerator);
         if (mtCurCores > 0)
        	 XMLHandler.FormatAttribute(xml, A_CUR_CORES, mtCurCores);
        if (licenseId > 0) {
        	XMLHandler.FormatAttribute(xml, A_LIC_ID, licenseId);
        }
        xml.append(" >\n");
        
        // Each session's source attribute is derived from its namespace; for example, namespace
        // "s1" gives source "s1/MasterScript.tcl".
        if (0 < sessions.size()) {
            xml.append("<").append(E_SESSIONS).append(">");
            for (int i = 0; i < sessions.size(); i++)
            {
                xml.append("<").append(E_SESSION).append(" ");
                xml.append(A_NAMESPACE).append("='").append(sessions.get(i)).append("' ");
                xml.append(A_SOURCE).append(" ").append("='").append(sessions.get(i) + "/MasterScript.tcl").append("' ");
                // The bounds check lets sessionsRemote be shorter than sessions. Parsed sessions
                // always have an entry here, -1 when ri was absent, so that -1 is written back.
                if(i < sessionsRemote.size() && null != sessionsRemote.get(i))
                	XMLHandler.FormatAttribute(xml, A_REMOTE_ITER, sessionsRemote.get(i).intValue());
                // The state attribute also closes the tag, so both branches end the session
                // element as self-closing.
                if (i < sessionStates.size() && null != sessionStates.get(i))
                	xml.append(A_STATE).append("='").append(sessionStates.get(i)).append("' />");
                else
                    xml.append("/>");
            }
            xml.append("</").append(E_SESSIONS).append(">\n");
        }

        // One down element holds all three kinds, always in eth, wlan, wwan order, whichever lists
        // are filled.
        if (ethsDown.size() > 0 || wlansDown.size() > 0 || wwansDown.size() > 0)
        {
            xml.append("<").append(E_DOWN).append(">\n");
            for (String ethName : ethsDown)
            { 
               xml.append("<").append(E_ETH).append(" n=\"").append(ethName).append("\" />");
            }
            for (String wlanName : wlansDown)
            {
            	xml.append("  <").append(E_WLAN).append(" n=\"").append(wlanName).append("\" />");
            }
            for (String wwanName : wwansDown)
            {
            	xml.append("  <").append(E_WWAN).append(" n=\"").append(wwanName).append("\" />");
            }
            xml.append("\n</").append(E_DOWN).append(">\n");
        }
        // TsUeElement appends its output directly into this same builder, so its position in the
        // output follows this call order.
        if (ues.size() > 0) {
        	TsUeElement ueElement = new TsUeElement();
        	ueElement.setUes(ues);
        	ueElement.formatElement(xml);
        }
        if (wwanInfos.size() > 0)
        {
        	TsWwanElement el = new TsWwanElement();
        	el.setWwans(wwanInfos);
        	el.formatElement(xml);
        }
        // Only the plain capture lists are written; the per-session test maps filled by parsing
        // are not emitted.
        if (eths.size() > 0 || wwans.size() > 0 || wlans.size()>0 )
        {
            xml.append("<").append(E_CAPTURING).append(">\n");
            for (String ethName : eths)
            { 
               xml.append("<").append(E_ETH).append(" n=\"").append(ethName).append("\" />");
            }
            for (String wwanName : wwans)
            {
            	xml.append("<").append(E_WWAN).append(" n=\"").append(wwanName).append("\" />");
            }

            for (String wlanName : wlans)
            { 
            	xml.append("  <").append(E_WLAN).append(" n=\"").append(wlanName).append("\" />");
            }
            xml.append("\n</").append(E_CAPTURING).append(">\n");
        }
        
        // If there are warnings, create <warns> element and add each warning inside it
        if (warnings.size() > 0) {
        	XMLHandler.OpenElement(xml, E_WARNINGS);
        	for (String warn : warnings) {
        		XMLHandler.FormatElement(xml, E_WARNING, warn, true);
        	}
        	XMLHandler.CloseElement(xml, E_WARNINGS);
        }
       
        xml.append("</").append(ELEMENT_START).append(">\n");
        return xml.toString();
    }

    /**
     * Holds the last failure message; it is never cleared, so after a successful parse it may
     * still show an earlier error.
     */
    private String errorMessage;
	public String getErrorMessage() {	return errorMessage;	}

	/**
	 * Returns false on a null node or a wrong element name before anything is cleared, so the
	 * previous content stays intact in those two cases.
	 */
	public boolean parseElement(Node node)
	{
		if(node == null)
        {
            setErrorMessage("null START Element node");
            return false;
        }
		
		if(!node.getNodeName().equals(ELEMENT_START) )
        {
            setErrorMessage("Do not recognize element: " + node.getNodeName() );
            return false;
        }
		
		// Every collection is emptied before parsing, so a failure later on leaves a partly filled
		// record.
		sessions.clear();
		sessionStates.clear();
		sessionsRemote.clear();
		eths.clear();
		wwans.clear();
		wlans.clear();
		testEths.clear();
		testWwans.clear();
		testWlans.clear();
		ethsDown.clear();
		wwansDown.clear();
		wlansDown.clear();
		ues.clear();
		wwanInfos.clear();
		warnings.clear();
		
		// Attributes are parsed before children; if they fail, no child section is read.
		if(!parseStatusAttributes(node))
			return false;
		
		if(!parseStatusElement(node))
			return false;
		
		return true;
	}
	
	/**
	 * Most values are staged in locals and committed only after the mandatory check. sam, cbm, tp,
	 * mtCurCores and mtVer are written to the fields straight away.
	 */
	private boolean parseStatusAttributes(Node node)
	{
		NamedNodeMap nnm = node.getAttributes();
		int length = nnm.getLength();
		
		int tcpu = 0;
		int tmemory = 0;
		String tversion = null;
		String tstate = null;
		String taccelerator = "";
		int ttrace_level = 4;
		String ttrace_mode = "";
		String s,v;
		Node n;
        int ttempLicenseId = 0;	

		// These three are reset so that values from an earlier parse do not carry over when
		// absent; mtCurCores and mtVer get no such reset.
		sam = -1; // unknown
		cbm = 1;  // default true
		tp = -1.0f;

        for(int i = 0; i < length; i++)
        {
                n = nnm.item(i);
                s = n.getNodeName();
                v = n.getNodeValue();
                if(s.equals(A_STATE))
                	tstate = v;
                else if(s.equals(A_VERSION))
                	tversion = v;
                else if(s.equals(A_ACCERERATOR))
                    taccelerator = v;
                    else if( s.equals(A_LIC_ID)){
                        // Unlike the other numeric attributes, a non-numeric l value is not caught
                        // here, so the NumberFormatException reaches the caller of parseElement.
                        ttempLicenseId  = Integer.parseInt(v);
                }
                else if(s.equals(A_SAM))
                {     
                    try {
                        sam = Integer.parseInt(v);
						// Example: "-3" is stored as 0, which keeps -1 reserved for a missing
						// attribute.
						if (sam < 0) {
                        	sam = 0;
                        }
                        
                    }catch(NumberFormatException ex)
                    {
                        setErrorMessage("Attribute " + s + " has non-numeric value " + v);
                        return false;
                    }
                }
                else if(s.equals(A_CBM))
                {   try {
                    cbm = Integer.parseInt(v);
                }catch(NumberFormatException ex)
                {
                    setErrorMessage("Attribute " + s + " has non-numeric value " + v);
                    return false;
                }
                }
                else if(s.equals(A_CPU))
                {
                	try {
            			tcpu = Integer.parseInt(v);
            		}catch(NumberFormatException ex)
                    {
            			setErrorMessage("Attribute " + s + " has non-numeric value " + v);
            			return false;
            		}
                }
                else if(s.equals(A_LEVEL)) {
                	
                    try {
                    	ttrace_level = Integer.parseInt(v);
                    } catch (NumberFormatException e) {
                        setErrorMessage("Attribute " + s + " has non-numeric value " + v);
                        return false;
                    }
                }
                else if(s.equals(A_TRACE)) {
                    // A value equal to this exact string, ignoring case and including the trailing
                    // space, is dropped. The mode then stays "" and formatElement omits
                    // trace_mode.
                    if(!v.equalsIgnoreCase("Assert Critical Major Minor Warning ")) {
                        ttrace_mode = v;
                    }
                }
                else if(s.equals(A_MEMORY)) {
                	try {
                		tmemory = Integer.parseInt(v);
                	} catch(NumberFormatException ex)
                    {
                        setErrorMessage("Attribute " + s + " has non-numeric value " + v);
                        return false;
                    }
                }
                else if (A_CUR_CORES.equals(s)) {
                	try {
                		mtCurCores = Integer.parseInt(v);
                	}catch(NumberFormatException ex ){
                		// A bad curcores value does not fail the parse; it becomes 0, which
                		// formatElement then omits.
                		mtCurCores = 0;
                	}
                }
                else if ( A_MT_VER.equals(s))
                	mtVer = v;
                else if ( A_TP.equals(s))
                {
                	try
                	{
                		tp = Float.parseFloat(v);
                	}
                	catch (NumberFormatException ex)
                	{
                		// A bad tp value does not fail the parse; 0.0 is stored and formatElement
                		// skips it because it is not positive.
                		tp = 0.0f;
                	}
                }
        }

        // Do nothing without a state and version
        if(null == tversion || null == tstate)
        {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }

        // Reached only when both version and state were present, so these fields are never partly
        // updated from staged values.
        version = tversion;
        state = tstate;
        memory = tmemory;
        cpuCount = tcpu;
        accelerator = taccelerator;
        traceLevel = ttrace_level;
        traceMode = ttrace_mode;
        licenseId = ttempLicenseId;
		return true;
	}
	
	/**
	 * Walks the direct children, handling only element nodes (type 1); unknown element names are
	 * skipped. The first section parser that fails stops the walk.
	 */
	private boolean parseStatusElement(Node node)
	{
		Node child = node.getFirstChild(); 
		while (child != null)
		{
           	if( child.getNodeType() == 1 )
           	{
           		if(child.getNodeName().equals(E_SESSIONS))
           		{
           			if(!parseSessionsElement(child))
           				return false;
           		}
           		else if(child.getNodeName().equals(E_DOWN))
           		{
           			if(!parseDownElement(child))
           				return false;
           		}
           		else if(child.getNodeName().equals(E_CAPTURING))
           		{
           			if(!parseCapturingElement(child))
           			{
           				return false;
           			}
           		} 
           		else if (child.getNodeName().equals("usb_phones")) {
           			TsUeElement ueElement = new TsUeElement();
           			if (!ueElement.parseElement(child)) {
           				setErrorMessage("UEs: " + ueElement.getErrorMessage());
           				return false;
           			}
           			// The list is replaced by the one TsUeElement built rather than copied into
           			// the existing list.
           			ues = ueElement.getUes();

           		} 
           		else if (child.getNodeName().equals("wwans")) {
           			TsWwanElement el = new TsWwanElement();
           			if (!el.parseElement(child)) {
           				setErrorMessage("UEs: " + el.getErrorMessage());
           				return false;
           			}
           			wwanInfos = el.getWwans();

           		} 
           		else if (child.getNodeName().equals(E_WARNINGS)) {
           			if (!parseWarnings(child)) {
           				return false;
           			}
           		} 

           	}
           	child = child.getNextSibling();
		}
		     
        return true;
	}
	
	/**
	 * Only session children are handled; any other element inside sessions is ignored.
	 */
	private boolean parseSessionsElement(Node node)
	{
		Node child = node.getFirstChild(); 
		while (child != null)
		{
           	if( child.getNodeType() == 1 )
           	{
           		if(child.getNodeName().equals(E_SESSION))
           		{
           			if(!parseSessionElement(child))
           				return false;
           		}
           	}
           	child = child.getNextSibling();
		}
		return true;
	}
	
	/**
	 * Each eth, wwan or wlan child is passed to parseCaptureAttributes with its matching plain
	 * list and per-session map; other elements are ignored.
	 */
	private boolean parseCapturingElement(Node node)
	{
		Node child = node.getFirstChild(); 
		while (child != null)
		{
           	if(child.getNodeType() == 1)
           	{
           		if(child.getNodeName().equals(E_ETH)) 
           		{
           			if(!parseCaptureAttributes(eths, testEths, child))
           				return false;
           		}
           		if(child.getNodeName().equals(E_WWAN)) 
           		{
           			if(!parseCaptureAttributes(wwans, testWwans, child))
           				return false;
           		}
           		else if(child.getNodeName().equals(E_WLAN)) 
           		{
           			if(!parseCaptureAttributes(wlans, testWlans, child))
           				return false;
           		}
           	}
           	child = child.getNextSibling();
		}
		return true;
	}
	/**
	 * Collects the n attribute of each eth, wwan and wlan child into the matching down list.
	 */
	private boolean parseDownElement(Node node)
    {
        Node child = node.getFirstChild();
        while (child != null)
        {
           	if( child.getNodeType() == 1 )
           	{
           		if(child.getNodeName().equals(E_ETH) )
           		{
           			if(!parseNameAttribute(ethsDown, child))
           				return false;
           		}
           		else if(child.getNodeName().equals(E_WWAN))
           		{
           			if(!parseNameAttribute(wwansDown, child))
           				return false;
           		}
           		else if(child.getNodeName().equals(E_WLAN))
           		{
           			if(!parseNameAttribute(wlansDown, child))
           				return false;
           		}
           	}
           	child = child.getNextSibling();
        }
        return true;
    }
	
	/**
	 * Reads the namespace, source, state and ri attributes. A namespace creates fresh empty sets
	 * in all three test maps, even if the session is then rejected. A repeated namespace replaces
	 * its sets with new empty ones.
	 */
	private boolean parseSessionElement(Node node) 
	{
		NamedNodeMap nnm = node.getAttributes();
		int length = nnm.getLength();
		String tsessNamespace = null;
		String tsessSource = null;
		String tsessionState = null;
		// Stays -1 when ri is absent, and that -1 is still appended to sessionsRemote.
		int tremote = -1;
		
        for(int i = 0; i < length; i++)
        {
            Node n = nnm.item(i);
            String s = n.getNodeName();
            String v = n.getNodeValue();
            if(s.equals(A_NAMESPACE))
            {
                tsessNamespace = v; 
                testEths.put(tsessNamespace, new HashSet<String>());
                testWlans.put(tsessNamespace, new HashSet<String>());
                testWwans.put(tsessNamespace, new HashSet<String>());
            }
            else if(s.equals(A_SOURCE))
            	tsessSource = v;
            else if (s.equals(A_STATE))
            	tsessionState = v;
            else if(s.equals(A_REMOTE_ITER))
            {
            	try
            	{
            		tremote = Integer.parseInt(v);
            	}
            	catch(NumberFormatException ex)
            	{
            		setErrorMessage("Attribute " +s+" has non-numeric value "+v);
            		return false;
            	}
            }
        }

        // Do nothing without a source and namespace
        if(null == tsessSource || null == tsessNamespace)
        {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }
        // All three lists are appended together so indexes stay aligned; the state may be null.
        sessionStates.add(tsessionState);
        sessions.add(tsessNamespace);
        sessionsRemote.add(tremote);
		return true;
	}
	
    /**
     * An element without an n attribute adds nothing. The method has no failure path and returns
     * true.
     */
    private boolean parseNameAttribute(List<String> list, Node node)
    {
        NamedNodeMap nnm = node.getAttributes();
        int length = nnm.getLength();
        for(int i = 0; i < length; i++)
        {
            Node n = nnm.item(i);
            String s = n.getNodeName();
            String v = n.getNodeValue();
            if(s.equals(A_NAME))
                list.add(v);
        }
        return true;
    }
    
    /**
     * Example: <eth n="eth0" ns="s1"/> adds "eth0" to the s1 set only if session s1 already
     * created it; otherwise the entry is dropped. <eth n="eth0"/> adds "eth0" to the plain list.
     */
    private boolean parseCaptureAttributes(List<String> list, Map<String, HashSet<String>> testMap, Node node)
    {
        NamedNodeMap nnm = node.getAttributes();
        NVPair nvp = new NVPair("", "");
        int length = nnm.getLength();
        for (int i=0; i <length; i++) {
            Node n = nnm.item(i);
            String s = n.getNodeName();
            String v = n.getNodeValue();
            if(s.equals(A_NAME)) {
            	nvp.name = v;
            } else if (s.equals(A_NS)) {
            	nvp.value = v;
            }
        }
        // Without an n attribute the name stays "", so an empty string is what gets added.
        if (nvp.value.length() > 0) {
        	HashSet<String> set = testMap.get(nvp.value);
        	if (set != null) {
        		set.add(nvp.name);
        	}
        } else {
        	list.add(nvp.name);
        }
        return true;
    }

    /**
     * Any element child other than warn fails the whole parse; text and other non-element children
     * are skipped.
     */
    private boolean parseWarnings(Node node) {
    	for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    	{
    		if (child.getNodeType() == Node.ELEMENT_NODE) {
    			if (! child.getNodeName().equals(E_WARNING)) {
            		setErrorMessage("Not a Warning Element node");
    				return false;
    			} else {
    				String txt = XMLHandler.GetElementText(child);
    				warnings.add(txt);
    			}
    		}
    	}
    	return true;
	}

	private void setErrorMessage(String m)
	{
		errorMessage = m;
	}

}
