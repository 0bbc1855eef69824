/*
 * Converts a list of ScriptInfo records to and from XML: formatting writes a scripts root holding
 * one ssecoast_script element per record, and parsing turns DOM nodes back into new ScriptInfo
 * objects. formatElement calls formatScript for each entry, which writes attributes and fixed
 * child elements itself and hands p2s parameters, dynamic variables, UE info settings, criteria
 * and VW tags to their own element classes. On the parse side, parseElement checks the root,
 * parseScriptsElement walks sibling nodes, and parseScriptElements reads one script before
 * appending it to the shared scripts list. Parse methods report failure by returning false or
 * null, leaving the reason in errorMessage, which keeps only the last text set.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.comm.xml.system.NameValuePairsElement;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.ueinfocriteria.UeInfoCriterionElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ScriptsElement
//======================
{

	/**
	 * Shared by both directions: formatting reads it, and each parse replaces it with a fresh list
	 * before appending, so a list handed in through setScriptInfos is left untouched by later
	 * parses.
	 */
	private List<ScriptInfo> scripts = new ArrayList<>();
        /**
         * Holds only the latest message; a successful p2s or criteria parse assigns null here, so
         * text left by an earlier step can be cleared.
         */
        private String errorMessage;
        /**
         * One instance serves every script: formatting writes each script's p2s map through it,
         * and parsing fills a fresh TreeMap per script through it.
         */
        private final TcParametersElement param2Element = new TcParametersElement();
        
	public final List<ScriptInfo> getScriptInfos()
	{
		// Returns the live field, so changes the caller makes show up in later formatting.
		return scripts;
	}

	/**
	 * Rejecting null keeps the size and get calls in formatElement from failing; the caller's list
	 * itself is stored, not copied.
	 */
	public final void setScriptInfos(List<ScriptInfo> scripts)
	{
		if (null == scripts)
		{
			throw new NullPointerException("scripts is null");
		}
		this.scripts = scripts;
	}

        /**
         * Root tag written by formatElement and required by parseElement.
         */
        public static final String ELEMENT_DOC = "scripts";

        /**
         * Both measurement tags are accepted as script children by parseScriptElements and
         * skipped, so a parsed ScriptInfo always gets an empty measurement list.
         */
        static final String ELEMENT_MEASUREMENTS = "measurements";
        static final String ELEMENT_MEASUREMENTS_2 = "ms";
        
        
	private static final String A_ID = "id";
	/**
	 * Used both as a script attribute the parser reads and as the tag of each entry inside the
	 * filenames list.
	 */
	private static final String A_FILENAME = "filename";
	private static final String A_SAVE_LEVEL = "save_level";
	private static final String A_REPOSITORY = "repository";
	private static final String A_ROOT_REPOSITORY = "root_repository";
	private static final String A_ROOT_NAME = "root_name";

	private static final String E_NAME = "name";
	private static final String E_DESCRIPTION = "description";
	private static final String E_FILENAMES = "filenames";
	private static final String E_KEYWORDS = "keywords";
    private static final String E_KEYWORD = "keyword";

	private static final String E_DIAGRAM = "diagram";
        

        /**
         * Tag of one script; parseScriptsElement rejects any other element among the nodes it
         * walks.
         */
        private static final String E_SCRIPT = "ssecoast_script";
        /**
         * Attribute carrying the text of each filename, s and keyword entry.
         */
        private static final String A_VALUE = "value";

        private static final String A_CODE = "code";
        private static final String A_VERSION = "ver";
	private static final String A_CLASSNAME = "cn";

        private static final String A_FEATURES = "features";
        private static final String E_STATES = "states";
        /**
         * Custom states are written and read as a states list of entries with the short tag s.
         */
        private static final String E_STATE = "s";
        /**
         * Joins the formatScript output of each entry in list order between the root open and
         * close tags; an empty list gives just the two tags.
         */
        public final String formatElement()
	{
		StringBuilder retbuf = new StringBuilder(10 * 512);
		retbuf.append("<" + ELEMENT_DOC + ">\n");
		int count = scripts.size();
		for (int i = 0; i < count; i++)
		{
			retbuf.append(formatScript(scripts.get(i)));
		}
		retbuf.append("</" + ELEMENT_DOC + ">" + "\n");

		return retbuf.toString();
	}

        /**
         * md, cn, ep and iot are written only when set, and lk carries no value because the parser
         * only checks that it is present.
         */
        private static final String A_MD = "md";
        private static final String A_LINKED = "lk";
        private static final String A_EXTRA_PHYS = "ep";
        private static final String A_INTENT_OF_TEST = "iot";
	/**
	 * Writes one script: attributes first, then name and description, then optional blocks that
	 * are each skipped when empty. The parser matches children by tag name, so it does not rely on
	 * this order.
	 */
	public final String formatScript(ScriptInfo script)
	{
		StringBuilder retbuf = new StringBuilder(2 * 512);
		retbuf.append("\t<" + E_SCRIPT);
                XMLHandler.FormatAttribute(retbuf, A_ID, script.getId());
                // Version and root name are XML-encoded; id, code, save level and repository
                // values are passed straight from their getters.
                XMLHandler.FormatAttribute(retbuf, A_VERSION, XMLHandler.encodeXMLString(script.getVersion()));
                XMLHandler.FormatAttribute(retbuf, A_CODE, script.getCode());
                XMLHandler.FormatAttribute(retbuf, A_SAVE_LEVEL, script.getSaveLevel());
		XMLHandler.FormatAttribute(retbuf, A_REPOSITORY, script.getRepository());
		XMLHandler.FormatAttribute(retbuf, A_ROOT_REPOSITORY, script.getRootRepository());
		XMLHandler.FormatAttribute(retbuf, A_ROOT_NAME, XMLHandler.encodeXMLString(script.getRootName()));
                // md is written only when non-null, so a script parsed without md is formatted
                // without it.
                if (script.getMd() != null) {
                	XMLHandler.FormatAttribute(retbuf, A_MD, XMLHandler.encodeXMLString(script.getMd()));
                }
                // features is written only when longer than one character, so "ab" is emitted but
                // a one-character value such as "x" is not.
                if (script.getFeatures().length() > 1) {
                    XMLHandler.FormatAttribute(retbuf, A_FEATURES, XMLHandler.encodeXMLString(script.getFeatures()));
                }
                if (null != script.getClassName()) {
                	XMLHandler.FormatAttribute(retbuf, A_CLASSNAME, XMLHandler.encodeXMLString(script.getClassName()));
                }
                // Written with an empty value; parseScriptElements sets linked to true whenever
                // the attribute is present, whatever it holds.
                if (script.isLinked()) {
                	XMLHandler.FormatAttribute(retbuf, A_LINKED, "");
                }
                // Like the other text attributes, ep and iot are passed through encodeXMLString.
                if (script.associatedPhys.length() > 0) {
                    XMLHandler.FormatAttribute(retbuf, A_EXTRA_PHYS, XMLHandler.encodeXMLString(script.associatedPhys));
                }
                if (script.intentOfTest.length() > 0) {
                    XMLHandler.FormatAttribute(retbuf, A_INTENT_OF_TEST, XMLHandler.encodeXMLString(script.intentOfTest));
                }
		// Closes the start tag; the tab indentation places name and description one level inside
		// the script.
		retbuf.append(">\n\t\t");

		XMLHandler.FormatElement(retbuf, E_NAME, XMLHandler.encodeXMLString(script.getName()));

		retbuf.append("\t\t");
		XMLHandler.FormatElement(retbuf, E_DESCRIPTION, XMLHandler.encodeXMLString(script.getDescription()));

		int count;
		Vector filenames = script.getFilenames(); // Get list of
                                                                    // filenames
		count = filenames.size();
		// The filenames wrapper is left out entirely when the vector is empty; each entry becomes
		// an empty filename element holding the name in its value attribute.
		if (0 < count)
		{
			retbuf.append("\t\t<"+E_FILENAMES+">\n");
			for (int i = 0; i < filenames.size(); i++)
			{
				retbuf.append("\t\t\t<"+A_FILENAME+" ");
				retbuf.append(A_VALUE + "=\"" + XMLHandler.encodeXMLString(filenames.get(i).toString()) + "\"");
				retbuf.append("/>\n");
			}
			retbuf.append("\t\t</"+E_FILENAMES+">\n");
		}

		if (script.encodedDiagram != null && script.encodedDiagram.length() > 0)
		{
			retbuf.append(">\n\t\t");
			XMLHandler.FormatElement(retbuf, E_DIAGRAM, XMLHandler.EscapeForTcl(script.encodedDiagram));
		}
                // The map is copied into NameValuePair objects so NameValuePairsElement can write
                // them; keys and values are cast to String, and the output order follows HashMap
                // iteration, not the order the pairs were read in.
                HashMap nvps = script.getDynamicVars();
                if (nvps != null && nvps.size() > 0) {
                    Vector nvList = new Vector();
                    Iterator i = nvps.entrySet().iterator();
                    while (i.hasNext()) {
                        Map.Entry e = (Map.Entry)i.next();
                        nvList.add(new NameValuePair((String)e.getKey(), (String)e.getValue()));
                    }
                    NameValuePairsElement nvpE = new NameValuePairsElement();
                    nvpE.setNameValuePairs(nvList);
                    retbuf.append(nvpE.formatElement());
                }
                // The states block is written only when at least one state exists, each as an s
                // element with a value attribute.
                Vector states = script.getCustomStates();
                if (0 < (count = states.size()))
                {
                        retbuf.append("\t<"+E_STATES+">\n");
                        for (int i = 0; i < count; i++)
                        {
                                retbuf.append("\t\t<"+E_STATE+" ");
                                retbuf.append(A_VALUE + "=\"" + XMLHandler.encodeXMLString(states.get(i).toString()) + "\"");
                                retbuf.append(" />\n");
                        }
                        retbuf.append("\t</"+E_STATES+">\n");
                }
                // Called for every script; what appears for an empty parameter map is decided by
                // TcParametersElement.format.
                retbuf.append(param2Element.format(script.getP2Parameters()));

		Vector keywords = script.getKeywords();
		// Keyword values go through FormatAttribute, unlike the hand-built value attributes of
		// filenames and states.
		if (0 < (count = keywords.size()))
		{
			retbuf.append("\t<"+E_KEYWORDS+">\n");
			for (int i = 0; i < count; i++)
			{
				retbuf.append("\t\t<"+E_KEYWORD);
				XMLHandler.FormatAttribute(retbuf, A_VALUE, XMLHandler.encodeXMLString(keywords.get(i).toString()));
				retbuf.append(" />\n");
			}
			retbuf.append("\t</"+E_KEYWORDS+">\n");
		}
                
                // A maxUes of zero or less means no UE info items block is written.
                if (script.ueInfoItemsConfig.maxUes > 0) {
                    TcUeInfoItemsConfigElement.FormatElement(script.ueInfoItemsConfig, retbuf);
                }
                
                // Criteria are written only when the list holds at least one entry.
                if (script.getCriteria().size() > 0) {
                    UeInfoCriterionElement.Format(retbuf, script.getCriteria());
                }

                // VW tags are written for every script; VwTagsInfo decides what that output
                // contains.
                script.vwTags.formatTo(retbuf);
                
		retbuf.append("\t</" + E_SCRIPT + ">\n");

		return retbuf.toString();
	}
        
        /**
         * Read after a false or null return to learn why; it can be null after a successful p2s or
         * criteria step.
         */
        public final String getErrorMessage() {
            return errorMessage;
        }

        /**
         * Entry point for a whole document: the node must be named scripts and have at least one
         * child, and that first child plus all its following siblings go to parseScriptsElement. A
         * null node is also printed to standard output. A root whose only child is whitespace text
         * passes and yields an empty list, because non-element nodes are skipped.
         */
        public final boolean parseElement(Node element)
        //-----------------------------
	{
            boolean retval;
            if (null == element) {
                setErrorMessage("null Scripts Element node");
                System.out.println("null Scripts Element node");
                retval = false;
            } else {
                if (element.getNodeName().equals(ELEMENT_DOC)) {
                    Node child = element.getFirstChild();
                    if (null != child) {
                        retval = parseScriptsElement(child);
                    } else {
                        setErrorMessage("Empty Test Case Element node");
                        retval = false;
                    }
                } else {
                    setErrorMessage("Not a Test Case Element node");
                    retval = false;
                }
            }
            return retval;
        }
        
        /**
         * Walks the given node and every following sibling; non-element nodes such as whitespace
         * are skipped, and each element must be an ssecoast_script. It stops at the first wrong
         * element or failing script and returns false, keeping the scripts parsed so far in the
         * list; with no elements at all it returns true with an empty list.
         */
        public final boolean parseScriptsElement(Node scripts)
        //------------------------------------
	{
                // The list is replaced, not cleared, so a list the caller passed to setScriptInfos
                // keeps its contents.
                this.scripts = new Vector();
		while (scripts != null) {
                    if (scripts.getNodeType() == Node.ELEMENT_NODE) {
                        if (scripts.getNodeName().equals(E_SCRIPT)) {
                            if (!parseScriptElements(scripts)) {
                                return false;
                            }
                        } else {
                            setErrorMessage("Not a Test Case Element node");
                            return false;
                        }
                    }
                    scripts = scripts.getNextSibling();
		}
                return true;
        }

        
        /**
         * Parses one script node and returns its ScriptInfo, or null with errorMessage set.
         * parseScriptsElement also walks the siblings that follow scriptNode, so any later sibling
         * element must be an ssecoast_script too or the call returns null; the script from
         * scriptNode is added first, so get(0) returns it.
         */
        public final ScriptInfo parseScript(Node scriptNode)
        //-----------------------------
	{
            ScriptInfo ret = null;
            if (null == scriptNode) {
                setErrorMessage("Null node");
            } else {
                 if (scriptNode.getNodeName().equals(E_SCRIPT)) {
                    // This list is replaced again at the start of parseScriptsElement.
                    this.scripts = new ArrayList();
                    if (parseScriptsElement(scriptNode)) {
                        ret = this.scripts.get(0);
                    }
                 } else {
                     setErrorMessage("Unrecognized element: " + scriptNode.getNodeName());
                 }
            }
            return ret;
        }
        
	/**
	 * Reads one ssecoast_script into locals seeded with defaults, builds a ScriptInfo from them
	 * and appends it to scripts only if every step succeeds; any failure returns false with
	 * nothing added. Attributes are read before children, and unknown attributes and child tags
	 * are ignored.
	 */
	private boolean parseScriptElements(Node testScript)
	{
		// Defaults apply when an attribute is absent: a script with no root_repository gets -4,
		// one with no id gets -1, and one with no ver gets "1.0".
		int id = -1;
		String name = "";
		Vector filenames = new Vector(); // of Strings
		String description = "";
		String diagram = "";
		int code = 0;
                int saveLevel = 0;
                int repository = -1;
                int rootRepository = -4;
                String rootName = "";
		
		// Stays empty, since both measurement child tags are skipped.
		Vector<ScriptMeasurement> measurements = new Vector<>(); // of ScriptMeasurement
		Vector<String> keywords = new Vector<>(); // of String
                Vector<String> states = new Vector<>(); 
                // Filled by param2Element.parse when a p2s child is present.
                TreeMap p2s = new TreeMap();
                List criteria = new ArrayList();
                String ver = "1.0";
                String mdisoPtr = null;
                String features = "";
                HashMap nvp = null;
                String className = null;
                boolean linked = false;
                String associatedPhysicals = "";
                String intentOfTest = "";
                // These helpers parse uic and vwtags into their own state, which is later copied
                // into the new ScriptInfo.
                TcUeInfoItemsConfigElement uiicConfigElement = new TcUeInfoItemsConfigElement();
                VwTagsInfo vwTags = new VwTagsInfo();

		NamedNodeMap attributes = testScript.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Node attr = attributes.item(i);
			String attrName = attr.getNodeName();
			String attrValue = attr.getNodeValue();

			// Numeric attributes go through Integer.parseInt; a value such as "3a", or one outside
			// the int range, fails with a message naming the attribute, and the script is dropped.
			if (attrName.equals(A_ID))
			{
				try {
					id = Integer.parseInt(attrValue);
				} catch (NumberFormatException e) {
					setErrorMessage("Attribute id has non-numeric value " + attrValue);
					return false;
				}
			}
			else if (attrName.equals(A_CODE))
			{
				try {
					code = Integer.parseInt(attrValue);
				} catch (NumberFormatException e) {
					setErrorMessage("Attribute code has non-numeric value " + attrValue);
					return false;
				}
			}
			else if (attrName.equals(A_VERSION))
			{
				ver = attrValue;
			}
			else if (attrName.equals(A_CLASSNAME))
			{
				className = attrValue;
			}
			else if (attrName.equals(A_LINKED))
			{
				// Presence alone sets linked, so lk="false" still gives true.
				linked = true;
			}
			else if (attrName.equals(A_EXTRA_PHYS))
			{
				associatedPhysicals = attrValue;
			}
			else if (attrName.equals(A_FILENAME))
			{
				// A filename given as a script attribute is added before any entries from a
				// filenames child, because attributes are read first; formatScript writes
				// filenames only as child elements.
				filenames.add(attrValue);
			}
			else if (attrName.equals(A_SAVE_LEVEL))
			{
				try {
					saveLevel = Integer.parseInt(attrValue);
				} catch (NumberFormatException e) {
					setErrorMessage("Attribute save_level has non-numeric value " + attrValue);
					return false;
				}
			}
			else if (attrName.equals(A_REPOSITORY))
			{
				try {
					repository = Integer.parseInt(attrValue);
				} catch (NumberFormatException e) {
					setErrorMessage("Attribute repository has non-numeric value " + attrValue);
					return false;
				}
			}
			else if (attrName.equals(A_ROOT_REPOSITORY))
			{
				try {
					rootRepository = Integer.parseInt(attrValue);
				} catch (NumberFormatException e) {
					setErrorMessage("Attribute root_repository has non-numeric value " + attrValue);
					return false;
				}
			}
			else if (attrName.equals(A_ROOT_NAME))
			{
				rootName = attrValue;
			}
			else if (attrName.equals(A_FEATURES))
			{
				features = attrValue;
			}
			else if (attrName.equals(A_MD))
			{
				mdisoPtr = attrValue;
			}
			else if (attrName.equals(A_INTENT_OF_TEST))
			{
				intentOfTest = attrValue;
			}
		}
                
		// Children are matched by tag name. A repeated name, description or diagram overwrites the
		// earlier value, while a second keywords or states block appends to the same vector.
		for (Node child = testScript.getFirstChild(); child != null; child = child.getNextSibling())
		{ 
                    if (child.getNodeType() == Node.ELEMENT_NODE)
                    {
			if (child.getNodeName().equals(E_NAME))
			{
				name = XMLHandler.GetMessageText(child);
			}
			else if (child.getNodeName().equals(E_DESCRIPTION))
			{
				description = XMLHandler.GetMessageText(child);
                        }
			else if (child.getNodeName().equals(E_DIAGRAM))
			{
				diagram = XMLHandler.GetMessageText(child);
			}
			else if (child.getNodeName().equals(E_FILENAMES))
			{
                                // parseFilenames appends to the same vector that holds any
                                // filename attribute.
                                if (!parseFilenames(child, filenames)) {
                                    return false;
                                }
			}
			else if (child.getNodeName().equals(ELEMENT_MEASUREMENTS_2))
			{
                                // Ignored 
			}
			else if (child.getNodeName().equals(E_KEYWORDS))
			{
                                if (!parseList(child, E_KEYWORD, keywords)) {
                                    return false;
                                }
			}
			else if (child.getNodeName().equals(E_STATES))
                        {
                                if (!parseList(child, E_STATE, states)) {
                                    return false;
                                }
                        }
                        else if (child.getNodeName().equals("uic")) {
                            if (!uiicConfigElement.parseElement(child)) {
                                // The helper's own message is kept after a fixed prefix.
                                errorMessage = "Invalid UeInfoItemsConfig: " + uiicConfigElement.getErrorMessage();
                                return false;
                            }
                        } else if (child.getNodeName().equals("p2s")) {
                            // parse returns an error string or null, and the result is stored in
                            // errorMessage either way, so success leaves the field null.
                            if (null != (errorMessage = param2Element.parse(child, p2s))) {
                                return false;
                            }
                        } else if (child.getNodeName().equals("ueinfocrits")) {
                            // Same null-or-message contract as p2s, with "UECriteria: " put in
                            // front of any error.
                            if (null != (errorMessage = UeInfoCriterionElement.Parse(child, criteria))) {
                                errorMessage = "UECriteria: " + errorMessage;
                                return false;
                            }
                        } else if (child.getNodeName().equals(ELEMENT_MEASUREMENTS)) {
                            // Ignored 
                        } else if (child.getNodeName().equals("nvps")) {
                            // A failed or empty nvps block gives null; a failure sets errorMessage
                            // but does not stop this script from being added.
                            nvp = parseDynamicVars(child);
                        } else if (child.getNodeName().equals("vwtags")) {
                            if (!vwTags.parseFrom(child)) {
                                setErrorMessage("Invalid VW TAGs");
                                return false;
                            }
                        }
		    }
		} // END: for (Node child = testScript.getFirstChild(); child != null; child = child.getNextSibling())

		// filenames starts non-null and is never reassigned, so only a null text from
		// GetMessageText for name or description can trigger this.
		if (false
				|| (null == name)
				|| (null == filenames)
				|| (null == description))
		{
			setErrorMessage("Required fields not set");
			return false;
		}

                // Built only after every step has passed, so a failure never leaves a partial
                // ScriptInfo in the list.
                ScriptInfo ts = new ScriptInfo(id, name, "", description);
		
		ts.setEncodedDiagram(diagram);
		ts.setKeywords(keywords); // Set all keywords
		ts.setMeasurements(measurements); // Set all Measurements / Variables

		ts.setSaveLevel(saveLevel);
                ts.setCode(code);
		ts.setFilenames(filenames); // Set all filenames
		ts.setRepository(repository);
		ts.setRootName(rootName);
		ts.setRootRepository(rootRepository);
                ts.setVersion(ver);
                ts.setFeatures(features);
                ts.setCustomStates(states);
                ts.setMd(mdisoPtr);
                ts.setDynamicVars(nvp);
                ts.setClassName(className);
                ts.setP2Parameters(p2s);
                ts.setLinked(linked);
                ts.setAssociatedPhys(associatedPhysicals);
                ts.setIntentOfTest(intentOfTest);
                // UE info, VW tags and criteria are passed to copyFrom and addAll on fields the
                // new ScriptInfo already holds, rather than assigned to it.
                ts.ueInfoItemsConfig.copyFrom(uiicConfigElement.getTcUeInfoItemsInfo());
                ts.vwTags.copyFrom(vwTags);
                ts.criteria.addAll(criteria);
                
                // Appends to whichever list the current parse created.
                scripts.add(ts); // Add test script to the list

		return true;
	} 

    /**
     * Turns an nvps node into a name-to-value map; a later pair with the same name replaces an
     * earlier one in list order. Returns null both when the node parses to no pairs and when
     * parsing fails, and only the failure sets errorMessage.
     */
    private HashMap parseDynamicVars(Node nvpChild) {
        HashMap ret = null;
        NameValuePairsElement nvpE = new NameValuePairsElement();
        if (nvpE.parseElement(nvpChild)) {
            List nvps = nvpE.getNameValuePairs();
            if (nvps.size() > 0) {
                ret = new HashMap();
                for (Object nvp : nvps) {
                    NameValuePair p = (NameValuePair)nvp;
                    ret.put(p.getName(), p.getValue());
                }
            }
        } else {
            setErrorMessage("Failed to parse dynamic vars: " + nvpE.getErrorMessage());
        }
        return ret;
    }
        
        /*
        <ssecoast_script id='3' code='0'
                         ver='1.0'
                         cn='qwiptest'
                         save_level='255'
                         repository='2'
                         root_name=''
                         root_repository='-4'>
            <name>3</name>
            <description>3</description>
            <filenames>
              <filename value=’paths/subtree1.UMContextScript’/>
              <filename value=’paths/subtree2.UMContextScript’/>
              <filename value=’paths/root.UMContextScript’/>
            </filenames>
            <ms>
              <m value='$x'/>
            </ms>
            <keywords>
              <keyword value=’keyword1’/>
              <keyword value=’keyword2’/>
            </keywords>
            <p2s>
              <p name='enb_enb_gtp_ip_addr' unit='IP' notes='GTP IP address for eNB'>
                <instance desc="this is eNodeB1 gtp instance">10.1.1.111</instance>
                <instance desc="this is eNodeB2 gtp instance">10.2.2.222</instance>
              </p>
              <p name='dlCommonMCS' min='5' max='20' unit='MCS' notes='All supported Modulation Coding Scheme for eNodeB'>
              </p>
              <p name='l3filtering' min='0' max='1' unit='bool' notes='Enable default layer 3 filtering'>
              </p>
              <p name='chbw' unit='Mhz' notes='Channel bandwidth for each carrier is 5 MHz'>
              </p>
              <instance desc="this is custom1 instance">blah</instance>
              <instance desc="this is custom2 instance">blah2</instance>
            </p2s>
            <uic mu='20000'>
              <QCI>
                <uics set='QCI1' />
                <qci u='1' />
              </QCI>
             </uic>
            <ms>
              <m value='$A' />
              <m value='$B' />
             </ms>
            <ueinfocrits>
              <criterion signal='a' relation='=' scope='ANY' value='12' />
              <criterion signal='b' relation='&lt;' scope='ALL' value='13' />
            </ueinfocrits>
            <nvps>
              <nvp name="a" value="b" />
              <nvp name="c" value="d" />
              <nvp name="e" value="f" />
            </nvps> 
          </ssecoast_script> 
       */

        private boolean parseFilenames(Node child, Vector filenames) 
        {
	// Reads filename entries into the given vector. Every element child must be a filename element
	// with exactly one attribute, named value: <filename value='a' x='b'/> fails on the count and
	// <filename name='a'/> on the name. Non-element children such as whitespace are skipped.
	if (Node.ELEMENT_NODE == child.getNodeType())
	{
		// The parameter is reused as the loop cursor, so from here on child refers to the entries,
		// not to the filenames node.
		for (child = child.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (Node.ELEMENT_NODE == child.getNodeType())
			{
			    if (! child.getNodeName().equals(A_FILENAME))
			    {
				setErrorMessage("Filename element is invalid");
                                return false;
			    }

			    NamedNodeMap attributes = child.getAttributes();
			    if (1 != attributes.getLength())
			    {
				setErrorMessage("Incorrect number of attributes for " + attributes);
                                return false;
			    }
			    for (int i = 0; i < attributes.getLength(); i++)
			    {
				Node attr = attributes.item(i);
				String name = attr.getNodeName();
				String value = attr.getNodeValue();

				if (name.equals(A_VALUE))
				{
				    filenames.add(value);
				}
				else
				{
				    setErrorMessage("Do not recognize element's attributes: " + name);
                                    return false;
				}
			    }
			}
		}
            }
            else 
            {
		setErrorMessage("Do not recognize element: " + child);
		return false;
            }
            
            return true;
        }
        
        /**
         * Same rules as parseFilenames with the entry tag passed in: keywords expects keyword
         * entries and states expects s entries, each carrying one value attribute whose text is
         * appended to result.
         */
        private boolean parseList(Node child, String listName, Vector result)
        {
            if (Node.ELEMENT_NODE == child.getNodeType())
            {
                    for (child = child.getFirstChild(); child != null; child = child.getNextSibling())
                    {
                            if (Node.ELEMENT_NODE == child.getNodeType())
                            {
                                if (! child.getNodeName().equals(listName))
                                {
                                    setErrorMessage(listName + " element is invalid");
                                    return false;
                                }

                                NamedNodeMap attributes = child.getAttributes();
                                // A second attribute is rejected even when one of the two is
                                // value, so an entry like keyword value='a' x='b' stops the whole
                                // script.
                                if (1 != attributes.getLength())
                                {
                                    setErrorMessage("Incorrect number of attributes for " + attributes);
                                    return false;
                                }
                                for (int i = 0; i < attributes.getLength(); i++)
                                {
                                    Node attr = attributes.item(i);
                                    String name = attr.getNodeName();
                                    String value = attr.getNodeValue();

                                    if (name.equals(A_VALUE))
                                    {
                                        result.add(value);
                                    }
                                    else
                                    {
                                        setErrorMessage("Do not recognize element's attributes: " + name);
                                        return false;
                                    }
                                }
                            }
                    }
            }
            else 
            {
                setErrorMessage("Do not recognize element: " + child);
                return false;
            }
            return true;
        }
        /**
         * Public, so callers can set or clear the message; failing steps write through here or
         * assign errorMessage directly, overwriting any earlier text.
         */
        public final void setErrorMessage(String msg)
        {
            errorMessage = msg;
        }

}
