/*
 * Reads a script description from XML into fields and writes it back out as XML. parserScript
 * (from a file) and parseScript (from a string) both find the ssecoast_script root and pass it to
 * parseElement. parseElement resets every field, reads the root attributes, then walks the child
 * elements through parseScriptElements. That walk fills the name, description, Tcl file, state and
 * keyword lists. A failure returns false and leaves a message for getErrorMessage, and the lists
 * may already hold items added before the failure; formatElement writes the current fields in the
 * same element layout.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.ProductConstants;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** Parse the Script XML file
 *
 */
public class ScriptInformationFile 
{
	/**
	 * Holds the text of the name element; reset to empty at the start of each parse.
	 */
	private String		scriptName = "";
	/**
	 * The value 1.0.0 lasts only until parseElement runs, which resets it to
	 * ProductConstants.MAJOR_MINOR followed by ".0" before a ver attribute can override it.
	 */
	private String		scriptVersion = "1.0.0";		// Default version
	/**
	 * Set only from the classname attribute and null when that attribute is absent; formatElement
	 * does not write it.
	 */
	private String		scriptClassName = null;
	private String		scriptDescription = "";
	/**
	 * The keyword and state vectors are final and cleared on each parse, so references returned by
	 * getKeywords and getCustomStates see the results of later parses.
	 */
	private final Vector		scriptKeywords = new Vector();
	private final Vector		scriptStates = new Vector();
	private String		scriptFeatures = "";
	private String errorMessage = null;
	/**
	 * Not final: setTclFiles swaps in the caller's vector and getTclFiles hands out this same
	 * object, so changes made outside show up in formatElement.
	 */
	private Vector		tclFiles = new Vector();

	// XML definitions
	private final static String ELEMENT_DOC = "ssecoast_script";
	private final static String ATTRIBUTE_VERSION = "ver";
	private final static String ATTRIBUTE_CLASSNAME = "classname";
	private final static String ELEMENT_NAME = "name";
	private final static String ELEMENT_DESCRIPTION = "description";
	private final static String ELEMENT_TCL_FILES = "tcl_files";
	private final static String ELEMENT_TCL_FILE = "tcl_file";
	private final static String ELEMENT_KEYWORDS = "keywords";
	private final static String ELEMENT_KEYWORD = "keyword";
	private final static String ELEMENT_STATES = "custom_states";
	private final static String ELEMENT_STATE = "state";
	private final static String ATTRIBUTE_VALUE = "value";
	private final static String ATTRIBUTE_FEATURES = "features";

	public final String getName() { return scriptName; }
	public final String getDescription() { return scriptDescription; }
	public final Vector getTclFiles() { return tclFiles; }
	/**
	 * Vector.get throws ArrayIndexOutOfBoundsException for an idx outside 0 to getNumberKeywords()
	 * minus one.
	 */
	public final String getKeyword(int idx) { return scriptKeywords.get(idx).toString(); }
	public final int getNumberKeywords() { return scriptKeywords.size(); }
	public final Vector getKeywords() { return scriptKeywords; }
	public final String getVersion() { return scriptVersion; }
	public final String getClassName() { return scriptClassName; }
	public final String getFeatures() { return scriptFeatures; }
	public final Vector getCustomStates() { return scriptStates; }

	// ensure all values are encoded that might not be, like special characters
	public final String formatElement()
	{
		StringBuffer sb = new StringBuffer();	
		// The closing quote of the version attribute is written by whichever append follows, so
		// features, when non-empty, becomes a second attribute. Example: version 1.0.0 and
		// features "a" give <ssecoast_script ver="1.0.0" features="a" >.
		sb.append("<"+ELEMENT_DOC+" "+ATTRIBUTE_VERSION+"=\""+
				  XMLHandler.encodeXMLString(getVersion()));
		
		if (getFeatures().length() > 0)
			sb.append("\" "+ATTRIBUTE_FEATURES+"=\""+
					  XMLHandler.encodeXMLString(getFeatures()));
			
		sb.append("\" >\n");
		sb.append("	<"+ELEMENT_NAME+">"+
				   XMLHandler.encodeXMLString(getName())+ "</"+ELEMENT_NAME+">\n");
		sb.append("	<"+ELEMENT_DESCRIPTION+">"+
				   XMLHandler.encodeXMLString(getDescription())+"</"+
				   ELEMENT_DESCRIPTION+">\n");
		
		// setTclFiles can put null here, hence the null test; an empty list writes no tcl_files
		// element at all.
		if ((null != tclFiles) && 0 < tclFiles.size()) {
			sb.append("	<"+ELEMENT_TCL_FILES+">\n");
			for (int i = 0; i < tclFiles.size(); i++) {
				sb.append("		<"+ELEMENT_TCL_FILE+">");
				// Tcl file names are written as element text, which is the form parseTclFiles
				// reads back from the first child.
				sb.append(XMLHandler.encodeXMLString(tclFiles.get(i).toString()));
				sb.append("</"+ELEMENT_TCL_FILE+">\n");
			}
			sb.append("	</"+ELEMENT_TCL_FILES+">\n");
		}

		int tot = scriptStates.size();
		if (0 < tot) {
			sb.append("	<"+ELEMENT_STATES+">\n");
			for (int i = 0; i < tot; i++) {
				// States and keywords go out as a single value attribute, the one-attribute form
				// parseList demands when reading back.
				sb.append("		<"+ELEMENT_STATE+" "+ATTRIBUTE_VALUE+"=\""+
						  XMLHandler.encodeXMLString(scriptStates.get(i).toString())+
						  "\" />\n");
			}
			sb.append("	</"+ELEMENT_STATES+">\n");
		}

		tot = scriptKeywords.size();
		if (0 < tot) {
			sb.append("	<"+ELEMENT_KEYWORDS+">\n");
			for (int i = 0; i < tot; i++) {
				sb.append("		<"+ELEMENT_KEYWORD+" "+ATTRIBUTE_VALUE+"=\""+
						  XMLHandler.encodeXMLString(scriptKeywords.get(i).toString())+
						  "\" />\n");
			}
			sb.append("	</"+ELEMENT_KEYWORDS+">\n");
		}
	
		sb.append("</"+ELEMENT_DOC+">\n");
		return sb.toString();
	}
	public final String getErrorMessage() { return errorMessage; }

	/**
	 * Parses with the shared builder from XMLHandler. Any failure before parseElement returns
	 * false with a message and leaves the fields as they were.
	 */
	public final boolean parserScript(File scriptFile)
	{
		DocumentBuilder docBuilder = XMLHandler.instance().getDocBuilder();
		if (docBuilder == null) {
			setErrorMessage("error obtaining an XML document builder");
			return false;
		}
		
		Document document = null;		
		
		try {
			document = docBuilder.parse(scriptFile);
		} catch (SAXException e) {
			setErrorMessage("Error parsing document: " + e.getMessage());
			return false;
		} catch (IOException e) {
			setErrorMessage("IO error: " + e.getMessage());
			return false;
		} 
						
		if (document.getNodeType() != Node.DOCUMENT_NODE) {
			setErrorMessage("The root element is not of the type NODE");
			return false;
		}
		
		// Comments, processing instructions or a doctype before the root are skipped until the
		// first element node.
		boolean foundElement = false;		
		Node child = document.getFirstChild();
		
		/* Only one node allowed at the top (the element node, therefore break
		 * immediately and disregard any other node we may find.
		 */		
		while (child != null) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				foundElement = true;
				break;
			}
			
			child = child.getNextSibling();
		}
		
		if (!foundElement) {
			setErrorMessage("An element node was not found");
			return false;
		}
		
		if (child == null) {
			setErrorMessage("Parse error: node is null ");
			return false;
		}
		
		// Only a root named ssecoast_script is accepted; any other root name fails without
		// touching the fields.
		if (child.getNodeName().equals(ELEMENT_DOC))
			return parseElement(child);
		
		setErrorMessage("Unrecognized node: " + child.getNodeName());
		return false;
	}

	/**
	 * Takes the node XMLHandler.parse returns for the string and requires its name to be
	 * ssecoast_script; a null result counts as a parse error.
	 */
	public final boolean parseScript(String scriptStr)
	{		
		Node child = XMLHandler.instance().parse(scriptStr);
				
		if (child == null) {
			setErrorMessage("Parse error: node is null ");
			return false;
		}
		
		if (child.getNodeName().equals(ELEMENT_DOC))
			return parseElement(child);
		
		setErrorMessage("Unrecognized node: " + child.getNodeName());
		return false;
	}

	private final boolean parseElement(Node node)
	{
		// Everything is reset before validation, so a parse that then fails leaves the fields
		// cleared rather than holding the previous script.
		tclFiles.clear();
		scriptDescription = "";
		scriptName = "";
		scriptKeywords.clear();
		scriptStates.clear();
		scriptVersion = ProductConstants.MAJOR_MINOR+".0";
		scriptFeatures = "";
		scriptClassName = null;

		if (node == null) {
			setErrorMessage("null Test Case Element node");
			return false;
		}
		
		if (node.getNodeName().equals(ELEMENT_DOC)) {
			NamedNodeMap nodeMap = node.getAttributes();
			int nodeLen = nodeMap.getLength();
			// At most two attributes pass. A root carrying ver, features and classname together is
			// rejected even though each name is known, and an unknown name fails in the loop
			// below.
			if (2 < nodeLen){
				setErrorMessage("Incorrect number of attributes for " + nodeMap);
				return false;
			}
			
			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node attrNode = nodeMap.item(i);
				String key = attrNode.getNodeName(); 
				String val = attrNode.getNodeValue();
				
				if (key.equals(ATTRIBUTE_VERSION)) {
					scriptVersion = val;
					
				} else if (key.equals(ATTRIBUTE_FEATURES)) {
					scriptFeatures = val;
				} else if (key.equals(ATTRIBUTE_CLASSNAME)) {
					scriptClassName = val;

				} else {
					setErrorMessage("Do not recognize element's attributes: " + key);
					return false;
				}
			}

			// A root with no children at all, such as an empty self-closing element, is an error;
			// whitespace text as first child is fine because parseScriptElements skips non-element
			// nodes.
			node = node.getFirstChild();
			if (null != node) {
				return parseScriptElements(node);
			} else {
				setErrorMessage("Empty Test Case Element node");
				return false;
			}
		}
		
		setErrorMessage("Not a Test Case Element node");
		return false;
	}
			
	private final boolean parseScriptElements(Node node)
	{
		// Children are matched by name and unknown elements are ignored. A repeated name or
		// description overwrites the earlier one, while repeated lists append.
		while (node != null) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				node = node.getNextSibling();
				continue;
			}
			
			if (node.getNodeName().equals(ELEMENT_NAME)) {
				Node child = node.getFirstChild();
				// Only a text first child is read, so an empty element or one starting with a
				// comment keeps the empty value set by parseElement.
				if ((null != child) && (Node.TEXT_NODE == child.getNodeType()))
					setName(child.getNodeValue());
				
			} else if (node.getNodeName().equals(ELEMENT_DESCRIPTION)) {
				Node child = node.getFirstChild();
				if ((null != child) && (Node.TEXT_NODE == child.getNodeType()))
					setDescription(child.getNodeValue());
			
			} else if (node.getNodeName().equals(ELEMENT_TCL_FILES)) {
				if (false == parseTclFiles(node))
					return false;

			} else if (node.getNodeName().equals(ELEMENT_STATES)) {
				if (false == parseList(node, ELEMENT_STATE, scriptStates))
					return false;

			} else if (node.getNodeName().equals(ELEMENT_KEYWORDS)) {
				if (false == parseList(node, ELEMENT_KEYWORD, scriptKeywords))
					return false;
			}
				
			node = node.getNextSibling();
		}
		
		return true;
	}

	/**
	 * Always returns true: other children and tcl_file elements with no content are skipped, and
	 * each remaining entry adds the value of its first child.
	 */
	private final boolean parseTclFiles(Node node)
	{
		// Loop through and collect each tcl file name
		Node child = node.getFirstChild();
		
		while (child != null) {
			if ((child.getNodeType() == Node.ELEMENT_NODE) && 
					(child.getNodeName().equals(ELEMENT_TCL_FILE)) &&
					(null != child.getFirstChild())) {
				tclFiles.add(child.getFirstChild().getNodeValue());
			}
			child = child.getNextSibling();
		}		
		return true;		
	}

	/**
	 * s1 is the required item element name and v1 the vector that receives each value attribute.
	 */
	private final boolean parseList(Node node, String s1, Vector v1)
	{	
		if (Node.ELEMENT_NODE != node.getNodeType()) {
			setErrorMessage("Do not recognize element: " + node);
			return false;
		}

		// Loop through and parse each item
		node = node.getFirstChild();		
		while (node != null) {
			if (Node.ELEMENT_NODE != node.getNodeType()) {
				node = node.getNextSibling();
				continue;
			}
			
			// Unlike parseScriptElements, any other element name inside the list is an error
			// rather than skipped.
			if (!node.getNodeName().equals(s1)) {
				setErrorMessage(s1 + " element is invalid");
				return false;
			}

			NamedNodeMap nodeMap = node.getAttributes();
			// Each item needs exactly one attribute, named value. Example: <keyword value="a"/>
			// then <keyword value="b" x="1"/> adds a, then fails on the second with a already in
			// v1.
			if (1 != nodeMap.getLength()) {
				setErrorMessage("Incorrect number of attributes for " + nodeMap);
				return false;
			}
			
			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node attrNode = nodeMap.item(i);
				String key = attrNode.getNodeName(); 
				String val = attrNode.getNodeValue();
				
				if (key.equals(ATTRIBUTE_VALUE)) {
					v1.add(val);
				} else {
					setErrorMessage("Do not recognize element's attributes: " + key);
					return false;
				}
			}
						
			node = node.getNextSibling();
		}
		
		return true;
	}

	/**
	 * The message is only ever set, never cleared, so after a successful parse getErrorMessage can
	 * still return the text of an earlier failure.
	 */
	public final void setErrorMessage(String msg) { this.errorMessage = msg;}
	public final void setName(String name) { this.scriptName = name; }
	public final void setDescription(String desc) { this.scriptDescription = desc; }
	public final void setTclFiles(Vector tcl_files) { this.tclFiles = tcl_files; }
	public final void addKeyword(String keyword) { this.scriptKeywords.add(keyword); }
	
}
