/*
 * Converts a MasterSessionInfo to and from a master_session XML element. formatElement appends
 * attributes and then child sections, in a fixed order, to one StringBuilder. parseElement walks a
 * DOM node, fills a new MasterSessionInfo, and reports failure through a false result plus
 * getErrorMessage. Nested parts (repository item, port reservations, criteria, chart and table
 * measurement ids, scenarios) are handed to helper element objects held in final fields and reused
 * on every call. A session must be supplied with setSessionInfo, or produced by a parse, before
 * formatElement or formatTestSteps is called. The static FormatSessions and ParseSessions wrap a
 * list of sessions in a sessions element and reuse one instance for all entries.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.Base64EncDecUtil;
import com.minobex.sp.product.coast.comm.criteria.CriterionElement;
import com.minobex.sp.product.coast.comm.meas.MeasurementIdElement;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyReservationsElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Format and parse Master session elements
 */
public class MasterSessionInfoElement
{
	// The current in memory session
	private MasterSessionInfo itemInfo = null;

	// The Scenario element instance		
	private final ScenarioInfoElement ele = new ScenarioInfoElement();

	// The repository element instance		
	private final RepositoryItemInfoElement repoElement = new RepositoryItemInfoElement();

	// The port reservations element
    private final TsPhyReservationsElement resElement = new TsPhyReservationsElement();

	// The criteria check element
    private final CriterionElement criteriaElement = new CriterionElement();

	// The chart measurement id element
	private final MeasurementIdElement measIdElement = new MeasurementIdElement(); 

	// If not null, the error message from the last operation
	private String errorMessage;

	// XML parse/format constants

	/**
	 * The MasterSessionInfo element name
	 */
	public static final String ELEMENT_ITEM = "master_session";

	/**
	 * Wraps the scenario elements of a session; parseTsSessions accepts only scenario children
	 * inside it.
	 */
	private static final String E_TS_SESSIONS = "ts_sessions";

	/**
	 * The session Run ID attribute name
	 */
	public static final String A_RID                        = "rid";

    /**
     * Outer element written by FormatSessions and read by ParseSessions; every child element must
     * be master_session.
     */
    public static final String E_SESSIONS  = "sessions";
	
	/**
	 * The steps wrapper is always written, even with no steps; each step is one empty s element
	 * carrying only attributes.
	 */
	public static final String E_STEPS     = "steps";
	public static final String E_STEP      = "s";
	
	/**
	 * Step attributes; parseTestStep rejects any other attribute name, so a new step attribute
	 * must be added to both formatTestStep and parseTestStep.
	 */
	public static final String A_TC_TS_INDEX 	= "csi";
	public static final String A_TC_TC_INDEX 	= "cci";
	public static final String A_PRED_TS_INDEX 	= "psi";
	public static final String A_PRED_TC_INDEX 	= "pci";
	public static final String A_PRED_STATE 	= "ps";
	public static final String A_ACTIVITY   	= "a";
	public static final String A_DELAY      	= "d";
	public static final String A_DURATION       = "du";
	
	/**
	 * Short attribute names on master_session. Some letters are reused on other elements (t is
	 * also A_FILTER_TYPE, s is also A_SNMP_TRAP_SEVERITY and E_STEP), which works only because
	 * each is read on a different element.
	 */
	public static final String A_TYPE           = "t"; 
	public static final String A_LOOPS          = "l";
	public static final String A_ABORT_SECONDS  = "ab";
	public static final String A_AUTO_STOP      = "as";
	/**
	 * These two are accepted by parseItemAttributes and then ignored; formatElement never writes
	 * them.
	 */
	public static final String A_IND_RPT        = "i";
	public static final String A_PER_SESS_RPT   = "p";
    /**
     * These flags are turned on by the attribute's presence alone when parsing; the attribute
     * value is not read.
     */
    public static final String A_RES_PORTS      = "rport";
    public static final String A_RES_PROCS      = "rproc";
    public static final String A_ENF_PROCS      = "eproc";
    public static final String A_ABS_PROCS      = "uap";
    public static final String A_ETH_ISSUES_LOG = "eil";
    public static final String A_TEST_CAPTURES  = "tsc";
    public static final String A_RELIABLE_CTL  = "rc";
    /**
     * The three trap attributes are written together, and only when the trap type is positive.
     */
    public static final String A_SNMP_TRAP_TYPE = "tt";
    public static final String A_SNMP_TRAP_CATEGORY = "c";
    public static final String A_SNMP_TRAP_SEVERITY = "s";
    public static final String A_IPV6_ROUTE_SOLICITATION = "rs";
    public static final String A_GRATUITOUS_ARP = "ga"; 
    public static final String A_DO_NOT_DLT_TMP_FILES = "dlt"; 
    public static final String A_REMOTE_TEST = "r";
    public static final String A_REPEAT = "rp";
    public static final String A_TELEGRAF_URL = "t_url";
    public static final String A_TELEGRAF_TGT = "t_tgt";
    /**
     * Auto delete timeout in minutes; it is written only when it differs from 24 * 60.
     */
    public static final String A_DELETE_TIMEOUT = "dtm";
	
	
	/**
	 * Filters section holds one tab element per reportFilters entry and is omitted when the map is
	 * empty.
	 */
	public static final String E_FILTERS   		= "filters";   // Tab filters
	public static final String E_PROCESSES 		= "ts_processes";
	/**
	 * Each ts element holds one group's process indexes as space separated integers.
	 */
	public static final String E_TS_PROCESSES	= "ts";
	/**
	 * Holds the vw JSON text Base64 encoded, so the JSON needs no XML escaping.
	 */
	public static final String E_VW_JSON		= "vwjson";

	public static final String E_TAB_FILTER 	= "tab";
	public static final String A_FILTER_TAB_NAME= "n";
	public static final String A_FILTER_TYPE 	= "t";
	/**
	 * One m element per measurement name inside a tab filter.
	 */
	public static final String E_MEAS_FILTER   	= "m";	
	/**
	 * Tab filter type values; when parsing, any value other than h means show.
	 */
	public static final String VALUE_FILTER_TYPE_SHOW = "s";
	public static final String VALUE_FILTER_TYPE_HIDE = "h";
	
	/**
	 * Global metadata set id and name, written only when the set has a non-empty name.
	 */
	public static final String A_META_DATA_LIB = "ml";
	public static final String A_META_DATA_NAME = "mn";

	/**
	 * Favorite parameters wrapper, written only when the list is non-empty; each entry is a p
	 * element.
	 */
	public static final String E_FAVORITES = "fp";
	public static final String E_FAVORITE = "p";
	
	/**
	 * Chart elements take a 1-based suffix, e.g. charts[0] is written as chart1.
	 */
	public static final String E_CHART  = "chart";
	public static final String E_TABLE1  = "table1";
	public static final String E_TABLE2  = "table2";

	/**
	 * Handle recycled test sessions flag; like the other flags, presence alone sets it when
	 * parsing.
	 */
	public static final String A_HANDLE_RECYCLE = "hr";
	
	/**
	 * Get the Session information object.
	 * @return The Session Information object being formatted or parsed.
	 */
	public final MasterSessionInfo getSessionInfo()
	{
		// Null until setSessionInfo or a parse runs; after a failed parse it holds the partly
		// filled session.
		return this.itemInfo;
	}

	/**
	 * Set the Session information object.
	 * @param info The Session Information object to be formatted.
	 */
	public final void setSessionInfo(MasterSessionInfo info)
	{
		// Rejecting null here lets formatElement and the formatting helpers dereference itemInfo
		// without further checks.
		if (null == info) throw new NullPointerException("info is null");

		itemInfo = info;
	}

	/**
	 * Format the current session of information into XML.
	 * @return The XML string for the session information object.
	 */
	public final String formatElement()
	{
		// Precondition: a session must have been set or parsed first.
		if (null == itemInfo) throw new NullPointerException("info is null");

        // The 16 * 1024 = 16384 character capacity only sizes the buffer up front; it grows if the
        // XML is longer.
        StringBuilder xml = new StringBuilder(16 * 1024);
        Vector<ScenarioInfo> sss = itemInfo.getSessions();
        RepositoryItemInfo common = itemInfo.getCommon();

        // The start tag stays open while attributes are appended and is closed at the line writing
        // " >".
        xml.append("<").append(ELEMENT_ITEM);
        XMLHandler.FormatAttribute(xml, A_RID, itemInfo.getRunId());
        XMLHandler.FormatAttribute(xml, A_LOOPS, itemInfo.getLoops());
        XMLHandler.FormatAttribute(xml, A_DURATION, itemInfo.getDuration());
        // Omitted when zero or negative, so parsing then leaves the value the new
        // MasterSessionInfo starts with.
        if (itemInfo.getAbortSeconds() > 0)
            XMLHandler.FormatAttribute(xml, A_ABORT_SECONDS, itemInfo.getAbortSeconds());
        XMLHandler.FormatAttribute(xml, A_AUTO_STOP, itemInfo.isAutoStop());

        XMLHandler.FormatAttribute(xml, A_RES_PORTS, itemInfo.reservePorts);
        XMLHandler.FormatAttribute(xml, A_RES_PROCS, itemInfo.reserveProcesses);
        XMLHandler.FormatAttribute(xml, A_ENF_PROCS, itemInfo.enforceMinProcesses);
        XMLHandler.FormatAttribute(xml, A_ABS_PROCS, itemInfo.useAbsoluteProcesses);
        XMLHandler.FormatAttribute(xml, A_ETH_ISSUES_LOG, itemInfo.ethsIssuesAsLog);
        XMLHandler.FormatAttribute(xml, A_TEST_CAPTURES, itemInfo.testSessionCaptures);
        XMLHandler.FormatAttribute(xml, A_RELIABLE_CTL, itemInfo.reliableControl);

        // The parser reads the three trap attributes independently, so a hand-written element may
        // carry any subset of them.
        if (itemInfo.snmpTrapType > 0)
        {
        	XMLHandler.FormatAttribute(xml, A_SNMP_TRAP_TYPE, itemInfo.snmpTrapType);
            XMLHandler.FormatAttribute(xml, A_SNMP_TRAP_CATEGORY, itemInfo.snmpTrapCategory);
            XMLHandler.FormatAttribute(xml, A_SNMP_TRAP_SEVERITY, itemInfo.snmpTrapSeverity);
        }
        
        XMLHandler.FormatAttribute(xml, A_HANDLE_RECYCLE, itemInfo.handleRecyledTs);
        
        // Both id and name are written, keyed on the name being non-empty.
        if (itemInfo.globalMetaDataSet.getName().length() > 0)
        {
        	XMLHandler.FormatAttribute(xml, A_META_DATA_LIB, itemInfo.globalMetaDataSet.getId());
        	XMLHandler.FormatAttribute(xml, A_META_DATA_NAME, itemInfo.globalMetaDataSet.getName());
        }
        
        XMLHandler.FormatAttribute(xml, A_IPV6_ROUTE_SOLICITATION, itemInfo.useIpv6RouteSolicitation);
        XMLHandler.FormatAttribute(xml, A_GRATUITOUS_ARP, itemInfo.useGratuitousArp);       
        XMLHandler.FormatAttribute(xml, A_DO_NOT_DLT_TMP_FILES, itemInfo.doNotDeleteFiles);
        XMLHandler.FormatAttribute(xml, A_REMOTE_TEST, itemInfo.remoteTest);
        XMLHandler.FormatAttribute(xml, A_REPEAT, itemInfo.repeat);
        // 24 * 60 = 1440 minutes; an element without dtm leaves the parsed field at the value the
        // new MasterSessionInfo starts with.
        if (itemInfo.autoDeleteTimeoutMins != 24 * 60)
        	XMLHandler.FormatAttribute(xml, A_DELETE_TIMEOUT, itemInfo.autoDeleteTimeoutMins);
        xml.append(" >\n");

		// The repository item is optional; when parsing, it is created only if a repository_item
		// child exists.
		if (null != common)
		{
        	repoElement.setRepositoryItemInfo(common);
        	xml.append(repoElement.formatElement());
		}

		// A default report is not written at all, so parsing leaves reportInfo untouched.
		if (! itemInfo.reportInfo.isDefaultReport())
		{
			itemInfo.reportInfo.formatTo(xml);
			xml.append('\n');
		}
		
         // Reservations are written only when they exist and reservePorts is on; on parse, their
         // presence turns reservePorts on (see the check after the child loop).
         if (! itemInfo.phyReservations.isEmpty() && itemInfo.reservePorts) 
         {
        	resElement.setReservations(itemInfo.phyReservations);
        	xml.append(resElement.formatElement());
         }

         if (! itemInfo.criteria.isEmpty())
         {
        	 criteriaElement.format(xml, itemInfo.criteria);
         }

         // The array index c becomes suffix c + 1, e.g. charts[2] is written as chart3; empty
         // charts are skipped, and the parser maps the suffix back to index c.
         for (int c = 0; c < itemInfo.charts.length; c++)
         {
             if (! itemInfo.charts[c].isEmpty()) measIdElement.format(E_CHART + (c + 1), xml, itemInfo.charts[c]);
         }
         if (! itemInfo.table1.isEmpty()) measIdElement.format(E_TABLE1, xml, itemInfo.table1);
         if (! itemInfo.table2.isEmpty()) measIdElement.format(E_TABLE2, xml, itemInfo.table2);
		 
		 // Steps are always written; filters and process assignments are skipped inside their
		 // methods when empty.
		 formatTestSteps(xml);
		 
		 formatFilters(xml);

		 formatProcessAssignments(xml);

		 // The ts_sessions wrapper is always written, even with no scenarios.
		 xml.append("<").append(E_TS_SESSIONS).append(">\n");
		 
		 for (int s = 0; s < sss.size(); ++s)
	     {
	        ScenarioInfo tsi = sss.get(s);
	        // One ScenarioInfoElement is reused, so each scenario is set and formatted before
	        // moving to the next.
	        ele.setScenarioInfo(tsi);
	        xml.append(ele.formatElement());
	     }

		 xml.append("</").append(E_TS_SESSIONS).append(">\n");
		 
		 // Favorites are escaped by FormatElement's true flag.
		 if (itemInfo.favoriteParameters.size() > 0)
		 {
			XMLHandler.OpenElement(xml, E_FAVORITES);
			for (String f : itemInfo.favoriteParameters)
			{
				XMLHandler.FormatElement(xml, E_FAVORITE, f, true);
			}
			XMLHandler.CloseElement(xml, E_FAVORITES);
		 }
		 
		 // Port capture configs are written only when the list is non-empty.
		 if (itemInfo.portCapture.size() > 0)
		 {
			 EthCaptureConfigInfo.FormatList(xml, itemInfo.portCapture);
		 }

		 // Schedule info is written only for remote tests, but the parser accepts an sch child
		 // whatever remoteTest is.
		 if (itemInfo.remoteTest)
		 {
			 itemInfo.scheduleInfo.formatTo(xml);    
		 }

		 // HTTP post info is always handed to its own formatter.
		 itemInfo.httpPostInfo.formatTo(xml);

		 // Written only for non-null, non-empty text; the parser decodes it back with the same
		 // Base64 utility.
		 String vwJsonStr = itemInfo.getVwJson();
		 if (null != vwJsonStr && vwJsonStr.length() > 0)
		 {
			 XMLHandler.FormatElement(xml, E_VW_JSON, Base64EncDecUtil.encode(vwJsonStr));
		 }
		 
		 xml.append("</").append(ELEMENT_ITEM).append(">\n");
		 
	     return xml.toString();
	}

	/**
	 * Static method to format a sessions element.
	 * @param sLst The list to format
	 * @return The XML string.
	 */
	public static String FormatSessions(List<MasterSessionInfo> sLst)
	{
    	// A single instance is reused, and each formatElement call reads only the session just
    	// set; a null list entry throws through setSessionInfo.
    	StringBuilder xml = new StringBuilder();
    	MasterSessionInfoElement ele = new MasterSessionInfoElement();

    	xml.append("<").append(E_SESSIONS).append(">\n");
    	
 	    for (MasterSessionInfo session : sLst)
 	    {
	    	ele.setSessionInfo(session);
	    	xml.append(ele.formatElement());
 	    }

	    xml.append("</").append(E_SESSIONS).append(">\n");
	    
		return xml.toString();
	}
	
	public void formatTestSteps(StringBuilder xml)
	{
		// Public, so callers may use it on its own, but it needs itemInfo set like formatElement
		// does.
		xml.append("<").append(E_STEPS).append(">\n");
		
		for (TestStep step : itemInfo.getSteps())
		{
			formatTestStep(xml, step);
		}
		
		xml.append("</").append(E_STEPS).append(">\n");
	}
	
	private void formatTestStep(StringBuilder xml, TestStep step)
	{
		// All seven attributes are written, which satisfies parseTestStep's minimum of six.
		xml.append("<").append(E_STEP);
		XMLHandler.FormatAttribute(xml, A_TC_TS_INDEX, step.getTestCaseInstanceTsIndex());
		XMLHandler.FormatAttribute(xml, A_TC_TC_INDEX, step.getTestCaseInstanceTcIndex());
		XMLHandler.FormatAttribute(xml, A_PRED_TS_INDEX, step.getPredecessorTsIndex());
		XMLHandler.FormatAttribute(xml, A_PRED_TC_INDEX, step.getPredecessorTcIndex());
		XMLHandler.FormatAttribute(xml, A_PRED_STATE, step.getPredecessorState());
		XMLHandler.FormatAttribute(xml, A_ACTIVITY, step.getActivity());
		XMLHandler.FormatAttribute(xml, A_DELAY, step.getDelaySec());
		xml.append("/>\n");
	}
	
	private void formatFilters(StringBuilder xml)
	{
		// Returns before writing anything when there are no tab filters, so no empty filters
		// element appears.
		Set<Map.Entry<String, MTabFilter>> tabFilters = itemInfo.reportFilters.entrySet();

		if (tabFilters.size() == 0) return;
		
		xml.append("<").append(E_FILTERS).append(">\n");

		for (Map.Entry<String, MTabFilter> tabFilter : tabFilters)
		{
			xml.append("  <");
			xml.append(E_TAB_FILTER);
			// Tab names and measurement names are XML escaped here; a DOM parser returns them
			// unescaped, so round trips keep the original text.
			XMLHandler.FormatAttribute(xml, A_FILTER_TAB_NAME, XMLHandler.encodeXMLString(tabFilter.getKey()));
			// The type attribute is appended by hand: s when showThese is true, otherwise h.
			xml.append(A_FILTER_TYPE);
			if (tabFilter.getValue().showThese)
			{
				xml.append("=\"").append(VALUE_FILTER_TYPE_SHOW);
			}
			else
			{
				xml.append("=\"").append(VALUE_FILTER_TYPE_HIDE);
			}
			xml.append("\" >\n");
			xml.append("    ");
			
			// All measurements of a tab go on one line with no separator between the m elements.
			for (String measure : tabFilter.getValue().filters)
			{
				xml.append("<").append(E_MEAS_FILTER).append(">");
				xml.append(XMLHandler.encodeXMLString(measure));
				xml.append("</").append(E_MEAS_FILTER).append(">");
			}
			
			xml.append("\n  </" + E_TAB_FILTER + ">\n");
			
		}
		xml.append("</").append(E_FILTERS).append(">\n");
	}

	private void formatProcessAssignments(StringBuilder xml)
	{
		// No ts_processes element is written when there are no groups.
		if (itemInfo.groupProcessIndexes.size() == 0) return;
		
		xml.append("<").append(E_PROCESSES).append(">\n");

		for (List<Integer> group : itemInfo.groupProcessIndexes)
		{
			// Each index is followed by a space, e.g. group [0, 1, 2] becomes "0 1 2 ", and the
			// parser's split drops the trailing empty piece.
			String txt = "";
			for (Integer proc : group)
			{
				txt = txt + String.valueOf(proc) + " ";
			}
			XMLHandler.FormatElement(xml, E_TS_PROCESSES, txt);
		}
		
		xml.append("</").append(E_PROCESSES).append(">\n");
	}
		
	/**
	 * Get the Error Message from the last operation.
	 * @return The Error Message string from the last failure or null
	 */
	public final String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * Static method to parse the element (node) of Sessions and add them to list
	 * @param node The node containing the aggregates contents to parse (child nodes)
	 * @param list The list to add to
	 */
    public static String ParseSessions(Node node, List list)
    {
    	// One instance is reused, but each parseElement call creates a new MasterSessionInfo, so
    	// every list entry is a distinct object.
    	MasterSessionInfoElement ele = new MasterSessionInfoElement();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			// Non-element nodes such as whitespace text between sessions are skipped.
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (child.getNodeName().equals(MasterSessionInfoElement.ELEMENT_ITEM))
				{
					// Parsing stops at the first bad session; sessions parsed before it stay in
					// the list.
					if (! ele.parseElement(child))
					{
						return ele.getErrorMessage();
					}
					else
					{
						list.add(ele.getSessionInfo());
					}
				}
				else
				{
					// Any element other than master_session aborts the whole list.
					return "Not a Session Element node";
				}
			}
		}
		
		// Null signals success; any other return value is an error message.
		return null;
    }    

    /**
     * Parse the session element
     * @param node The node of data
     * @return true if successfully parsed
     */
	public final boolean parseElement(Node node)
	{
		// A null node is reported as an error rather than thrown.
		if (node == null)
		{
			setErrorMessage("null Element node");
			return false;
		}
		else
		{
			// The node name must match exactly; any other element is rejected without being read.
			if (node.getNodeName().equals(ELEMENT_ITEM))
			{
				return parseItemElement(node);
			}
			else
			{
				setErrorMessage("Do not recognize element: " + node.getNodeName());
				return false;		
			}
		}
	}
	
	/**
	 * Parse the item element (sessions)
	 * @param node The node of data
	 * @return true if successfully parsed
	 */
	private boolean parseItemElement(Node node)
	{
		// A new session for each parse keeps an object returned by an earlier getSessionInfo from
		// being changed.
		itemInfo = new MasterSessionInfo();
		// Forced to false so that test session captures are on only when the tsc attribute is
		// present.
		itemInfo.testSessionCaptures = false;
		// Attributes are parsed before children; a bad attribute stops parsing before any child is
		// read.
		if (! parseItemAttributes(node))
		{
			return false;
		}
		
		// Children are matched by name in any order, and names matched by no branch are ignored.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (child.getNodeName().equals("repository_item"))
				{
					if (repoElement.parseElement(child))
					{
						// createRepositoryInfo must run first so getCommon() returns an object to
						// copy into.
						itemInfo.createRepositoryInfo();
						itemInfo.getCommon().copyFrom(repoElement.getRepositoryItemInfo());
					}
					else
					{
						setErrorMessage(repoElement.getErrorMessage());
						return false;
					}
				}
				else if (child.getNodeName().equals("ri"))
		        {
		            // Report, schedule and HTTP post info parse into objects the session already
		            // holds.
		            if (! itemInfo.reportInfo.parseFrom(child))
		            {
		            	setErrorMessage("Invalid report info");
		            	return false;
		            }
		        }
				else if (child.getNodeName().equals(MasterSessionInfoElement.E_STEPS))
		        {
		            if (! parseTestSteps(child))
		            {
		            	return false;
		            }
		        }
				else if (child.getNodeName().equals(MasterSessionInfoElement.E_FILTERS))
		        {
		            if (! parseFilters(child))
		            {
		            	return false;
		            }
		        }
				else if (child.getNodeName().startsWith(MasterSessionInfoElement.E_CHART))
				{
					// Only the character right after the five-letter chart prefix is read, e.g.
					// chart3 gives c = 3 and fills charts[2].
					int c = Integer.parseInt(String.valueOf(child.getNodeName().charAt(5)));
					String err = measIdElement.parse(child, itemInfo.charts[c - 1]);
					if (err != null)
					{
						setErrorMessage("Failed to parse Chart" + c + ": " + err);
						return false;
					}
				}
				else if (child.getNodeName().equals(MasterSessionInfoElement.E_TABLE1))
				{
					String err = measIdElement.parse(child, itemInfo.table1);
					if (err != null)
					{
						setErrorMessage("Failed to parse Table1 " + err);
						return false;
					}
				}
				else if (child.getNodeName().equals(MasterSessionInfoElement.E_TABLE2))
				{
					String err = measIdElement.parse(child, itemInfo.table2);
					if (err != null)
					{
						setErrorMessage("Failed to parse Table2 " + err);
						return false;
					}
				}
				else if (child.getNodeName().equals(MasterSessionInfoElement.E_PROCESSES))
		        {
		            if (! parseProcessAssignments(child))
		            {
		            	return false;
		            }
		        }
                else if (child.getNodeName().equals("port_res"))
                {
                	// The reservations helper reports no message of its own here, so a fixed
                	// message is set.
                	if (! resElement.parseElement(child))
                	{
                		setErrorMessage("Invalid port reservations");
                		return false;
                	}
                	// Added to any reservations already collected, so several port_res elements
                	// accumulate.
                	itemInfo.phyReservations.addAll(resElement.getReservations());
                }
                else if (child.getNodeName().equals("criteria"))
                {
                	String err = criteriaElement.parse(child, itemInfo.criteria);
                	if (err != null)
                	{
                		this.setErrorMessage("Invalid Criteria Element: " + err);
                		return false;
                	}
                }
            	else if (child.getNodeName().equals(MasterSessionInfoElement.E_TS_SESSIONS))
            	{
                    if (! parseTsSessions(child))
                    {
                    	return false;
                    }
            	}
                else if (child.getNodeName().equals(MasterSessionInfoElement.E_VW_JSON))
                {
                	// An empty vwjson element has no first child and is skipped, leaving the vw
                	// JSON unset.
                	if (null != child.getFirstChild())
                	{
                		String vwJsonStr = child.getFirstChild().getTextContent();
                		itemInfo.setVwJson(Base64EncDecUtil.decode(vwJsonStr));
                	}
                }
                else if (child.getNodeName().equals(MasterSessionInfoElement.E_FAVORITES))
                {
                	if (! parseFavoriteParameters(child))
                	{
                		return false;
                	}
                }
		        else if (child.getNodeName().equals("sch"))
		        {
		            if (! itemInfo.scheduleInfo.parseFrom(child))
		            {
		            	setErrorMessage("Invalid schedule info");
		            	return false;
		            }
		        }
             	else if (child.getNodeName().equals("eccis"))
            	{	
            		// The capture list parser returns null on success or an error message, which
            		// is passed through unchanged.
            		String err = EthCaptureConfigInfo.ParseList(child, itemInfo.portCapture);
            		if (err != null)
            		{
            			this.setErrorMessage(err);
            			return false;
            		}
            	}
                else if (child.getNodeName().equals("hpi"))
                {
                	if (! itemInfo.httpPostInfo.parseFrom(child))
                	{
                		setErrorMessage("Invalid http post info");
                		return false;
                	}
                }
			}
		}

		// This runs after the child loop so it sees reservations from every port_res element.
		if (! itemInfo.reservePorts && ! itemInfo.phyReservations.isEmpty()) 
		{
			// Port reservations are present but the rport flag was not set, so enable port and process reservation
			itemInfo.reservePorts = true;
			itemInfo.reserveProcesses = true;
		}
		
		return true;
	}
	
	/**
	 * Parse the session attributes from the node
	 * @param node The node containing the attributes
	 * @return true if successful
	 */
	private boolean parseItemAttributes(Node node)
	{
		// Attributes are matched by name in any order, and unknown names are ignored.
		NamedNodeMap attrs = node.getAttributes();
		
		for (int i = 0, l = attrs.getLength(); i < l; ++i)
		{
			Node attr = attrs.item(i);
			String an = attr.getNodeName();
			String av = attr.getNodeValue();

			if (an.equals(A_RID))
			{
				try
				{
					// Each numeric attribute that fails Integer.parseInt stops the parse with a
					// message naming the attribute and its value.
					itemInfo.setRunId(Integer.parseInt(av));
				}
				catch (NumberFormatException ex)
				{
					setErrorMessage("Attribute " + A_RID + " has non-numeric value " + av);
					return false;
				}
			}
			else if (an.equals(A_DURATION))
			{
				try
				{
					itemInfo.setDuration(Integer.parseInt(av));
				}
				catch (NumberFormatException ex)
				{
					setErrorMessage("Attribute " + A_DURATION + " has non-numeric value " + av);
					return false;
				}
			}
			else if (an.equals(A_ABORT_SECONDS))
			{
				try
				{
					itemInfo.setAbortSeconds(Integer.parseInt(av));
				}
				catch (NumberFormatException ex)
				{
					setErrorMessage("Attribute " + A_ABORT_SECONDS + " has non-numeric value " + av);
					return false;
				}
			}
			else if (an.equals(A_AUTO_STOP))
			{
				// Presence alone turns auto stop on, so a written false value, if any, would still
				// read back as true.
				itemInfo.setAutoStop(true);
			}
			else if (an.equals(A_LOOPS))
			{
				try
				{
					itemInfo.setLoops(Integer.parseInt(av));
				}
				catch (NumberFormatException ex)
				{
					setErrorMessage("Attribute " + A_LOOPS + " has non-numeric value " + av);
					return false;
				}
			}
	        else if (an.equals(A_IND_RPT))
	        {
	            // Ignored
	        }
	        else if (an.equals(A_PER_SESS_RPT))
	        {
	            // Ignored
	        }
            else if (an.equals(A_RES_PORTS))
            {
                // Presence sets the flag; defaults for absent flags come from the new
                // MasterSessionInfo, except testSessionCaptures, which was forced false.
                itemInfo.reservePorts = true;
            }
            else if (an.equals(A_RES_PROCS))
            {
                itemInfo.reserveProcesses = true;
            }
            else if (an.equals(A_ENF_PROCS))
            {
                itemInfo.enforceMinProcesses = true;
            }
            else if (an.equals(A_ABS_PROCS))
            {
                itemInfo.useAbsoluteProcesses = true;
            }
            else if (an.equals(A_ETH_ISSUES_LOG))
            {
                itemInfo.ethsIssuesAsLog = true;
            }
            else if (an.equals(A_TEST_CAPTURES))
            {
                itemInfo.testSessionCaptures = true;
            }
            else if (an.equals(A_RELIABLE_CTL))
            {
                itemInfo.reliableControl = true;
            }
            else if (an.equals(A_SNMP_TRAP_TYPE))
            {
            	try
            	{
            		itemInfo.snmpTrapType = Integer.parseInt(av);
            	}
            	catch (NumberFormatException ex)
            	{
            		setErrorMessage("Attribute " + A_SNMP_TRAP_TYPE + " has non-numeric value " + av);
            		return false;
            	}
            }
            else if (an.equals(A_SNMP_TRAP_CATEGORY))
            {
           		// The trap category is kept as raw text, unlike the numeric type and severity.
           		itemInfo.snmpTrapCategory = av;
            }
            else if (an.equals(A_SNMP_TRAP_SEVERITY))
            {
            	try
            	{
            		itemInfo.snmpTrapSeverity = Integer.parseInt(av);
            	}
            	catch (NumberFormatException ex)
            	{
            		setErrorMessage("Attribute " + A_SNMP_TRAP_SEVERITY + " has non-numeric value " + av);
            		return false;
            	}
            }
            else if (an.equals(A_HANDLE_RECYCLE))
            {
                itemInfo.handleRecyledTs = true;
            }           
            else if (an.equals(A_IPV6_ROUTE_SOLICITATION))
            {
            	itemInfo.useIpv6RouteSolicitation = true;
            }
            else if(an.equals(A_GRATUITOUS_ARP))
            {
            	itemInfo.useGratuitousArp = true;
            }
			else if(an.equals(A_DO_NOT_DLT_TMP_FILES))
            {
				itemInfo.doNotDeleteFiles = true;
            }
            else if(an.equals(A_REMOTE_TEST))
            {
            	itemInfo.remoteTest = true;
            }
			else if (an.equals(A_REPEAT))
        	{
        		itemInfo.repeat = true;
        	}
			else if (an.equals(A_META_DATA_LIB))
	        {
	        	try
	        	{
	        		// The metadata id must be an integer; the name at mn is taken as raw text.
	        		itemInfo.globalMetaDataSet.setId(Integer.parseInt(av));
	        	}
	        	catch (NumberFormatException ex)
	        	{
	        		setErrorMessage("Attribute " + A_META_DATA_LIB + " has non-numeric value " + av);
	        		return false;
	        	}
	        }
			else if (an.equals(A_META_DATA_NAME))
	        {
	        	itemInfo.globalMetaDataSet.setName(av);
	        }
			else if (an.equals(A_DELETE_TIMEOUT))
            {
	        	try
            	{
					// A non-numeric timeout fails like the other numeric attributes.
					itemInfo.autoDeleteTimeoutMins = Integer.parseInt(av);
            	}
	        	catch (NumberFormatException ex)
            	{
            		setErrorMessage("Attribute " + an + " has non-numeric value " + av);
            		return false;
            	}
            }
		}
		
		// Reached only when every attribute parsed or was ignored.
		return true;
	}

	/**
	 * Parse step(s)
	 * @param node The node containing the steps
	 * @return true if successful
	 */
	public boolean parseTestSteps(Node node)
	{
		// Steps are appended to the session's existing list, and any child element other than s
		// fails the parse.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (child.getNodeName().equals(MasterSessionInfoElement.E_STEP))
				{
					if (! parseTestStep(child, itemInfo.getSteps()))
					{
						return false;
					}
				}
				else
				{
					// The message uses the node's toString form, not its name.
					this.setErrorMessage("Do not recognize element: " + child);
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Parse a step
	 * @param node The node containing the step attributes
	 * @return true if successful
	 */
	private boolean parseTestStep(Node node, List<TestStep> steps)
	{
		// Defaults used for any of the seven attributes that is absent.
		int tsIdx = 0;
		int tcIdx = 0;
		int ptsIdx = 0;
		int ptcIdx = 0;
		String pstate = "";
		String act = "";
		int delay = 0;
		
		// Loop thru top-level attributes
		NamedNodeMap attrs = node.getAttributes();
		
		int l = attrs.getLength();
		// At least six attributes are required, so any one of the seven may be missing and keep
		// its default.
		if (l < 6)
		{
			errorMessage = "Invalid # of attributes for step";
			return false;
		}
		for (int i = 0; i < l; ++i)
		{
			Node attr = attrs.item(i);
			String an = attr.getNodeName();
			String av = attr.getNodeValue();
			try
			{
				// NumberFormatException is a RuntimeException, so it must be caught first; the
				// bare RuntimeException thrown for an unknown name reaches the second handler.
				if (an.equals(A_TC_TS_INDEX))
				{
					tsIdx = Integer.parseInt(av);
				}
				else if (an.equals(A_TC_TC_INDEX))
				{
					tcIdx = Integer.parseInt(av);
				}
				else if (an.equals(A_PRED_TS_INDEX))
				{
					ptsIdx = Integer.parseInt(av);
				}
				else if (an.equals(A_PRED_TC_INDEX))
				{
					ptcIdx = Integer.parseInt(av);
				}
				else if (an.equals(A_PRED_STATE))
				{
					pstate = av;
				}
				else if (an.equals(A_ACTIVITY))
				{
					act = av;
				}
				else if (an.equals(A_DELAY))
				{
					delay = Integer.parseInt(av);
				}
				else
				{
					// Marks an unrecognised attribute name, which the second catch turns into an
					// error.
					throw new RuntimeException();
				}
			}
			catch (NumberFormatException ex)
			{
				setErrorMessage("Attribute " + an + " has non-numeric value " + av);
				return false;
			}
			catch (RuntimeException ex)
			{
				setErrorMessage("Attribute " + an + " is not recognized");
				return false;
			}
		}
		
		// Append the parsed step
		steps.add(new TestStep(tsIdx, tcIdx, ptsIdx, ptcIdx, pstate, act, delay));

		return true;
	}

	private boolean parseTsSessions(Node node)
	{
		// Only scenario children are allowed; each is parsed by the reused ScenarioInfoElement and
		// appended to the session's list.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (child.getNodeName().equals("scenario"))
				{
					if (! ele.parseElement(child))
					{
						// The scenario parser's own message is copied so getErrorMessage reports
						// it.
						setErrorMessage(ele.getErrorMessage());
						return false;
					}
					else
					{
						itemInfo.getSessions().add(ele.getScenarioInfo());
					}
				}
				else
				{
					this.setErrorMessage("Do not recognize element: " + child);
					return false;
				}
			}
		}
		return true;
	}

	private boolean parseFavoriteParameters(Node node)
	{
		// A p element with no text is skipped; any other element name fails the parse.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (child.getNodeName().equals(MasterSessionInfoElement.E_FAVORITE))
				{
					String txt = XMLHandler.GetElementText(child);
					if (null != txt)
					{
						itemInfo.favoriteParameters.add(txt);
					}
				}
				else
				{
					this.setErrorMessage("Null Favorite parameter");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Parse filters
	 * @param node The node containing the filters
	 * @return true if successful
	 */
	private boolean parseFilters(Node node)
	{
		// Replace any existing filters; an empty element leaves no filters
		itemInfo.reportFilters.clear();
		
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (child.getNodeName().equals(MasterSessionInfoElement.E_TAB_FILTER))
				{
					if (! parseTabFilter(child))
					{
						return false;
					}
				}
				else
				{
					this.setErrorMessage("Do not recognize element: " + child);
					return false;
				}
			}
		}
		return true;
	}
	
	
	private boolean parseProcessAssignments(Node node)
	{
		// Existing groups are cleared, so a second ts_processes element replaces rather than
		// extends them.
		itemInfo.groupProcessIndexes.clear();
		
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (child.getNodeName().equals(MasterSessionInfoElement.E_TS_PROCESSES))
				{
					// Text such as "0 1 2 " splits into 0, 1 and 2 because String.split drops
					// trailing empty strings; a doubled space yields an empty piece that fails
					// parseInt.
					List<Integer> grouping = new ArrayList<Integer>();
					
					// 0 1 2 3 4 5
					String groups[] = XMLHandler.GetElementText(child).split(" ");
					for (int g = 0; g < groups.length; g++)
					{
						try
						{
							grouping.add(Integer.parseInt(groups[g]));
						}
						catch (Exception e)
						{
							this.setErrorMessage("Invalid group-process assignment: " + child);
							return false;
						}
					}
					// Groups keep document order, so list position matches the order they were
					// written.
					itemInfo.groupProcessIndexes.add(grouping);
				}
				else
				{
					this.setErrorMessage("Do not recognize element: " + child);
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Parse filter for a tab, add to reportFilters map
	 * @param node Report filter Node
	 * @return true if successfully parsed.
	 */
	private boolean parseTabFilter(Node node)
	{		
		// Defaults: an empty tab name, and show mode unless the type is h.
		String tabName = "";
		boolean toShowThese = true;
		
		// Loop thru top-level attributes
		NamedNodeMap attrs = node.getAttributes();
		
		int attrCount = attrs.getLength();
		// Exactly two attributes are required, though unknown names among them are then ignored.
		if (attrCount != 2)
		{
			errorMessage = "Invalid # of attributes for report filter tab";
			return false;
		}
		for (int i = 0; i < attrCount; ++i)
		{
			Node attr = attrs.item(i);
			String an = attr.getNodeName();
			String av = attr.getNodeValue();
			if (an.equals(A_FILTER_TAB_NAME))
			{
				tabName = av;
			}
			else if (an.equals(A_FILTER_TYPE))
			{
				// Only the exact value h hides; any other value, including unknown ones, leaves
				// show mode.
				if (VALUE_FILTER_TYPE_HIDE.equals(av))
				{
					toShowThese = false;
				}
			}
		}
		
		
		// Get filters (1 for each measurement)
		Set<String> filters = new HashSet<String>();
		// Measurements go into a set, so duplicates collapse; only an m element whose first child
		// is a text node contributes.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (child.getNodeName().equals(E_MEAS_FILTER))
				{
					Node textNode = child.getFirstChild();
					if (null != textNode && Node.TEXT_NODE == textNode.getNodeType())
					{
						filters.add(textNode.getNodeValue()); 
					}
				}
			}
		}
		
		// A second tab with the same name replaces the earlier entry in the map.
		itemInfo.reportFilters.put(tabName, new MTabFilter(toShowThese, filters));
		
		return true;
	}	


	/**
	 * Set the errorMessage
	 * @param msg The message to set
	 */
	public final void setErrorMessage(String msg)
	{
		// Public, so callers can set or clear the message; the parse methods never reset it on
		// success.
		errorMessage = msg;
	}
	
}
