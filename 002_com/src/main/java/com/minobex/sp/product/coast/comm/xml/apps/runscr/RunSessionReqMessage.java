/*
 * Wraps a single master session element under a run_session root that carries a run_id attribute,
 * as a request message built on SMSReqMessage. formatMessage writes the optional XML declaration,
 * the root with its run id, and the inner element's own formatted text. parseMessage passes the
 * text to the shared XMLHandler; parseElement then reads the run id through parseRunId and the
 * first element child through parseScriptsElement, which delegates to the inner element. The
 * session info accessors pass straight through to that inner element.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class RunSessionReqMessage extends SMSReqMessage {

    // The single master session element carried by this message
    private final MasterSessionInfoElement ele = new MasterSessionInfoElement();
    /**
     * Set only by setRunId or by parseRunId after a valid run_id has been read.
     */
    private int runId;

    private String errorMessage;

    private static final String ELEMENT_DOC = "run_session";

    private static final String ATTRIBUTE_RID = "run_id";


    public RunSessionReqMessage() {

    }

    // GETTERS

    public final MasterSessionInfo getSessionInfo() {
        return ele.getSessionInfo();
    }

    public final int getRunId() {
        return this.runId;
    }


    // SETTERS

    public final void setRunId(int id) {
        this.runId = id;
    }

    public final void setSessionInfo(MasterSessionInfo sInfo) {
        ele.setSessionInfo(sInfo);
    }


    // =================================================================================================================
    // Overrides
    // =================================================================================================================

    @Override
    public final String formatMessage(boolean addHeader) {

        StringBuffer b = new StringBuffer(1024);

        if (addHeader) {
            // The optional declaration names us-ascii as the encoding.
            b.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
        }

        // Open the collection.
        b.append("<" + ELEMENT_DOC + " ");
        // run id attribute
        b.append(ATTRIBUTE_RID + "=" + "'" + runId + "' " + ">\n");

        b.append(ele.formatElement());

        b.append("</" + ELEMENT_DOC + ">\n");

        return b.toString();
    }

    // =================================================================================================================

    @Override
    public final String getErrorMessage() {
        return this.errorMessage;
    }

    // =================================================================================================================

    // Parser Supporting Methods

    @Override
    public final boolean parseMessage(String xmlMsg) {

        boolean ok = true;
        Node rootNode;
        final XMLHandler xml = XMLHandler.instance();

        // Parse the incoming msg into its parent Node.

        rootNode = xml.parse(xmlMsg);

        // A null root is reported on standard output only, without setting errorMessage.
        if (null == rootNode) {
            System.out.println("Parse error: node is null ");
            return false;
        }

        if (rootNode.getNodeName().equals(ELEMENT_DOC)) {
            ok = this.parseElement(rootNode);
        } else {
            System.out.println("Unrecognized node: " + rootNode.getNodeName());
            ok = false;
        }

        return ok;
    }

    private boolean parseElement(Node e) {

        if (null == e) {
            this.setErrorMessage("null Scripts Element node");
            System.out.println("null Scripts Element node");
            return false;
        }

        Node inode;

        if (e.getNodeName().equals(ELEMENT_DOC)) {
            // parse the run id attribute

            if (!this.parseRunId(e)) {
                return false;
            }

            // this should be only child - the single master session item
            inode = e.getFirstChild();
            if (null != inode) {
                return this.parseScriptsElement(inode);
            } else {
                this.setErrorMessage("Empty Test Case Element node");
                return false;
            }
        } else {
            this.setErrorMessage("Not a Test Case Element node");
            return false;
        }
    }


    public final boolean parseRunId(Node e) {
        NamedNodeMap attributes = e.getAttributes();
        int size = attributes.getLength();
        int rid = -1;
        boolean ok = true;
        for (int i = 0; i < size; i++) {
            Node attr = attributes.item(i);
            String name = attr.getNodeName();
            String value = attr.getNodeValue();
            // run_id is the only accepted attribute; any other name fails.
            if (name.equals(ATTRIBUTE_RID)) {
                try {
                    rid = Integer.parseInt(value);
                } catch (NumberFormatException ex) {
                    ok = false;
                    this.setErrorMessage("Attribute " + ATTRIBUTE_RID + " has non-numeric value " + value);
                    break;
                }
            } else {
                ok = false;
                this.setErrorMessage("Attribute " + name + " is not recognized");
                break;
            }
        }

        // check mandatory fields
        if (ok) {
            // As elsewhere, run_id='-1' is treated as missing.
            if (rid == -1) {
                ok = false;
                this.setErrorMessage("One or more mandatory fields are missing");
            }
        }

        if (ok) {
            // runId changes only when the whole attribute set is valid.
            runId = rid;
        }

        return ok;
    }


    // ==========================================================================================


    // Parses the first element node; fails if there is none
    public final boolean parseScriptsElement(Node scriptsElement) {

        boolean ok = false;

        // Starts at the given node and walks its siblings, skipping non-element nodes. The break
        // after the first element means no later element is examined, and a first element named
        // other than master_session fails.
        for (Node inode = scriptsElement; inode != null; inode = inode.getNextSibling()) {
            if (Node.ELEMENT_NODE != inode.getNodeType()) {
                continue;
            }

            String inodeName = inode.getNodeName();

            if (inodeName.equals("master_session")) {
                if (!ele.parseElement(inode)) {
                    // Copies the inner element's message so callers read it through this message's
                    // getErrorMessage.
                    this.setErrorMessage(ele.getErrorMessage());
                } else {
                    ok = true;
                }
            } else {
                this.setErrorMessage("Not a Test Case Element node");
            }
            break;
        }
        return ok;
    }


    // =================================================================================================================

    @Override
    public final void setErrorMessage(String err) {
        this.errorMessage = err;
    }

}
