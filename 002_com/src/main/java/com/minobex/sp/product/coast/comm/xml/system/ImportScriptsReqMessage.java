/*
 * Carries an import-scripts request made of a script list plus the forced and noTcl flags.
 * formatMessage writes the flags as attributes of the root element, followed by one scripts block.
 * parseMessage clears the current scripts, checks the root name, and reads the flags through
 * parseFlags. It then reads the first element child, which must be scripts, through the shared
 * scriptsElement.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ImportScriptsReqMessage extends SMSReqMessage {

	private List<ScriptInfo> scripts = new ArrayList<ScriptInfo>();
	private final ScriptsElement scriptsElement = new ScriptsElement();
	private String errorMessage;

	// Initialize forced to false since its presence of true in the request/resp message is used to indicate 'forced'
	private boolean forced = false;
	
	private boolean noTcl = false;

	public ImportScriptsReqMessage() {
		super();
	}

	public List<ScriptInfo> getScriptInfos() {
		return this.scripts;
	}

	public boolean isForced() {
		return forced;
	}

	public boolean noTcl() {
		return noTcl;
	}

	/**
	 * A null list is rejected at once so that later formatting and parsing can use the list
	 * without checks.
	 */
	public void setScriptInfos(List<ScriptInfo> scriptInfos) {
		if (null == scriptInfos) {
			throw new NullPointerException("scripts is null");
		}
		this.scripts = scriptInfos;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	/**
	 * No setter clears this flag, because parsing treats its attribute's presence as true.
	 */
	public void setNoTcl() {
		this.noTcl = true;
	}

	@Override
	public String formatMessage(boolean includeDeclaration) {
		StringBuilder sb = new StringBuilder();

		if (includeDeclaration) {
			sb.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
		}

		// The list is loaded into the shared element before formatElement is called below.
		scriptsElement.setScriptInfos(this.scripts);

		sb.append("<" + E_DOC);
		XMLHandler.FormatAttribute(sb, A_FORCED, this.forced);
		XMLHandler.FormatAttribute(sb, A_NO_TCL, this.noTcl);
		sb.append(">\n");

		sb.append(scriptsElement.formatElement());

		sb.append("</" + E_DOC + ">\n");

		return sb.toString();
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * The clear runs before parsing, so a failed parse leaves the script list empty. The null and
	 * wrong-root cases print to standard output and do not set the error message.
	 */
	public boolean parseMessage(String messageData) {
		this.scripts.clear();
		Node node = XMLHandler.instance().parse(messageData);
		if (node == null) {
			System.out.println("Parse error: node is null ");
		} else {
			if (node.getNodeName().equals(E_DOC)) {
				return parseElement(node);
			} else {
				System.out.println("Unrecognized node: " + node.getNodeName());
			}
		}

		return false;
	}

	private static final String E_DOC = "import_scripts";
	private static final String A_FORCED = "forced";
	private static final String A_NO_TCL = "noTcl";

	private boolean parseElement(Node node) {
		if (node == null) {
			setErrorMessage("null Scripts Element node");

			System.out.println("null Scripts Element node");

			return false;
		} else if (!node.getNodeName().equals(E_DOC)) {
			setErrorMessage("Not a Test Case Element node");
		} else if (null == node.getFirstChild()) {
			setErrorMessage("Empty Test Case Element node");
		} else if (parseFlags(node)) {
			return parseScriptsElement(node.getFirstChild());
		}

		return false;
	}
	
	/**
	 * Only the first element sibling is checked, and non-element nodes before it are skipped. It
	 * must be named scripts and parse successfully, and otherwise the error is recorded and false
	 * returned.
	 */
	public boolean parseScriptsElement(Node node) {
		while (node != null) {
			if(node.getNodeType() != Node.ELEMENT_NODE) {
				node = node.getNextSibling();
				continue;
			} 
			else if (!node.getNodeName().equals("scripts")) {
				setErrorMessage("Not a Test Case Element node");
			} 
			else if (!scriptsElement.parseElement(node)) {
				setErrorMessage(scriptsElement.getErrorMessage());
			} 
			else {
				// Stores the list returned by scriptsElement, passing it through setScriptInfos
				// and its null check.
				setScriptInfos(scriptsElement.getScriptInfos());

				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Attribute values are never inspected, so for example noTcl="false" still sets noTcl. Names
	 * that are not recognised are ignored, and the method always returns true.
	 */
	public final boolean parseFlags(Node node) 
	{
		NamedNodeMap attrs = node.getAttributes();

		for (int index = 0, len = attrs.getLength(); index < len; index++) {
			Node attr = attrs.item(index);

			String attrName = attr.getNodeName();
			String attrValue = attr.getNodeValue();

			if (attrName.equals(A_FORCED)) {
				this.forced = true;
			} else if (attrName.equals(A_NO_TCL)) {
				this.noTcl = true;
			}
		}

		return true;
	}

	public void setErrorMessage(String errorMsg) {
		this.errorMessage = errorMsg;
	}
}
