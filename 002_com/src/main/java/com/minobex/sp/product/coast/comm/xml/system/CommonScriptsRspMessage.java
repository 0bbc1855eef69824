/*
 * Writes and reads a common_scripts_rsp XML document that carries a list of scripts, an optional
 * list of existing scripts and an optional error text. formatMessage pushes the current lists into
 * two ScriptsElement helpers and wraps their output. parseMessage parses the string, checks the
 * root name and walks the root's child elements, copying results back from the same helpers.
 * Failures are recorded through setErrorMessage and read back with getErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSRspMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * <p/>
 * Response message carrying script infos, existing script infos and script errors.
 */

public final class CommonScriptsRspMessage extends SMSRspMessage {
    // enclosed items
    private List<ScriptInfo> scripts = new ArrayList<ScriptInfo>();
    private List<ScriptInfo> existingScripts = new ArrayList<ScriptInfo>();
    private String scriptErrors = new String();
    // elements
    private final ScriptsElement scriptsElement = new ScriptsElement();
    private final ScriptsElement existingScriptsElement = new ScriptsElement();
    // error message
    private String errorMessage;
    // xml node definition
    private static final String ELEMENT_DOC = "common_scripts_rsp";
    private static final String ELEMENT_EXISTING = "existing_scripts";
    private static final String ELEMENT_ERRORS = "errors";


    /**
     * The getters return the held list itself, so a caller's changes appear in the next
     * formatMessage.
     */
    public final List<ScriptInfo> getScriptInfos() {
        return scripts;
    }

    public final List<ScriptInfo> getExistingScriptInfos() {
        return existingScripts;
    }

    public final String getScriptErrors() {
        return scriptErrors;
    }


    /**
     * The setters refuse null, so the lists and error string are never null and formatMessage can
     * call size and length on them directly.
     */
    public final void setScriptInfos(final List<ScriptInfo> s) {
        if (s != null) {
            scripts = s;
        } else {
            throw new NullPointerException("scripts is null");
        }
    }

    public final void setExistingScriptInfos(final List<ScriptInfo> s) {
        if (s != null) {
            existingScripts = s;
        } else {
            throw new NullPointerException("scripts is null");
        }
    }

    public final void setScriptErrors(final String e) {
        if (e != null) {
            scriptErrors = e;
        } else {
            throw new NullPointerException("script_errors is null");
        }
    }

    @Override
    public final String formatMessage(final boolean withHeader) {
        StringBuilder sb = new StringBuilder();
        if (withHeader) {
            sb.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>");
            sb.append("\n");
        }
        // The scripts element is always written, even when empty; existing_scripts and errors
        // appear only when non-empty. Example: no scripts, two existing scripts and empty errors
        // give an empty scripts element, then existing_scripts wrapping a second scripts element,
        // and no errors element.
        scriptsElement.setScriptInfos(scripts);
        sb.append("<common_scripts_rsp>\n");
        sb.append(scriptsElement.formatElement());
        if (0 < existingScripts.size()) {
            existingScriptsElement.setScriptInfos(existingScripts);
            sb.append("<existing_scripts>");
            sb.append(existingScriptsElement.formatElement());
            sb.append("</existing_scripts>\n");
        }
        if (0 < scriptErrors.length()) {
            sb.append("<errors>");
            // The error text is raw text placed inside an element, so it is escaped with
            // XMLHandler.encodeXMLString.
            sb.append(XMLHandler.encodeXMLString(scriptErrors));
            sb.append("</errors>\n");
        }
        sb.append("</common_scripts_rsp>\n");
        return sb.toString();
    }

    @Override
    public final String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public final boolean parseMessage(final String aMessage) {
        // Scripts and error text are reset before parsing, while existing scripts change only when
        // the new document contains them.
        scripts.clear();
        scriptErrors = "";
        Node node = XMLHandler.instance().parse(aMessage);
        // A null parse result returns false without setting an error message; only the console
        // line reports it.
        if (node == null) {
            System.out.println("Parse error: node is null ");
            return false;
        }

        if (node.getNodeName().equals(ELEMENT_DOC)) {
            return parseElement(node);
        }
        System.out.println("Unrecognized node: " + node.getNodeName());
        return false;
    }

    private boolean parseElement(final Node node) {
        if (node == null) {
            setErrorMessage("null Scripts Element node");
            System.out.println("null Scripts Element node");
            return false;
        }
        if (node.getNodeName().equals(ELEMENT_DOC)) {
            // The first child may be a whitespace text node. parseScriptsElement starts there and
            // walks the siblings, skipping non-element nodes.
            Node firstChild = node.getFirstChild();
            if (null != firstChild) {
                return parseScriptsElement(firstChild);
            }
            setErrorMessage("Empty Test Case Element node");
            return false;
        }
        setErrorMessage("Not a Test Case Element node");
        return false;
    }

    public final boolean parseScriptsElement(final Node node) {
        boolean found = false;
        // Returns true only if at least one known child was parsed: scripts, existing_scripts with
        // a scripts child, or errors. Any other element name stops the walk with false, and a
        // repeated scripts element replaces the earlier list.
        for (Node i = node; i != null; i = i.getNextSibling()) {
            if (i.getNodeType() == Node.ELEMENT_NODE) {
                if (i.getNodeName().equals("scripts")) {
                    if (!scriptsElement.parseElement(i)) {
                        setErrorMessage(scriptsElement.getErrorMessage());
                        return false;
                    }
                    setScriptInfos(scriptsElement.getScriptInfos());
                    found = true;
                } else if (i.getNodeName().equals(ELEMENT_EXISTING)) {
                    // Inside existing_scripts only children named scripts are read; others are
                    // ignored rather than rejected, and an existing_scripts with no scripts child
                    // does not count as found.
                    for (Node j = i.getFirstChild(); j != null; j = j.getNextSibling()) {
                        if (j.getNodeName().equals("scripts")) {
                            if (!existingScriptsElement.parseElement(j)) {
                                setErrorMessage(existingScriptsElement.getErrorMessage());
                                return false;
                            }
                            setExistingScriptInfos(existingScriptsElement.getScriptInfos());
                            found = true;
                        }
                    }
                } else if (i.getNodeName().equals(ELEMENT_ERRORS)) {
                    if (!parseErrors(i)) {
                        return false;
                    }
                    found = true;
                } else {
                    setErrorMessage("Not a Test Case Element node");
                    return false;
                }

            }
        }
        return found;
    }

    public final boolean parseErrors(final Node node) {
        // Only the first text child is kept, so an empty errors element fails; formatMessage never
        // writes one because it omits errors when the text is empty.
        for (Node i = node.getFirstChild(); i != null; i = i.getNextSibling()) {
            if (i.getNodeType() == Node.TEXT_NODE) {
                scriptErrors = i.getNodeValue();
                return true;
            }
        }
        setErrorMessage("Invalid/Empty errors element");
        return false;
    }

    @Override
    public final void setErrorMessage(final String eMsg) {
        errorMessage = eMsg;
    }

}
