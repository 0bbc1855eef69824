/*
 * Carries one run status update and converts it to and from a run_update XML element or a JSON
 * fragment. The update holds run and source ids, test-step and test-case indexes, a status, a
 * value, an optional result text and a list of name/value pairs. formatElement writes the
 * attributes, an optional rslt child and one p child per pair. parseElement checks the element
 * name; parseChgElement then reads the attributes and parseResultElement reads the children, using
 * parsePAttributes for each p. Failures return false and record a message available through
 * getErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.JsonUtil;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RunNotificationElement {
    public static final String ELEMENT_START = "run_update";
    private static final String A_CID = "c";
    private static final String A_RID = "r";
    private static final String A_VALUE = "v";
    private static final String A_STATUS = "s";
    private static final String A_TSID = "ts";
    private static final String A_TCID = "tc";

    private static final String E_RUN_RESULT = "rslt";

    public static final String E_P = "p";
    public static final String A_NAME = "n";

    private int mCID = 0;
    /**
     * -1 in the run id and the two indexes means the value was not given.
     */
    private int runId = -1;
    private int tsIndex = -1;
    private int tcIndex = -1;
    /**
     * These empty-string defaults, together with the null-rejecting setters, keep val, mStatus and
     * result non-null for formatElement and formatJson.
     */
    private String val = new String();
    private String mStatus = new String();
    private String result = new String();
    private ArrayList<NameValuePair> eventData = new ArrayList<NameValuePair>();
    public ArrayList<ReportInfoElement.Item> measurements;

    private String errorMessage;

    // =================================================================================================================
    // Getters
    // =================================================================================================================

    public int getRunId() {
        return runId;
    }

    public int getCID() {
        return mCID;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getResult() {
        return result;
    }

    public int getTsIndex() {
        return tsIndex;
    }

    public int getTcIndex() {
        return tcIndex;
    }

    public String getValue() {
        return val;
    }

    public ArrayList<NameValuePair> getEventData() {
        return eventData;
    }

    // =================================================================================================================
    // Setters
    // =================================================================================================================

    public void setRunId(int runId) {
        this.runId = runId;
    }

    public void setCID(int srcID) {
        this.mCID = srcID;
    }

    public void setStatus(String status) {
        if (null == status) {
            throw new NullPointerException("status is null");
        }
        this.mStatus = status;
    }

    public void setResult(String result) {
        if (null == result) {
            throw new NullPointerException("result is null");
        }
        this.result = result;
    }

    public void setTsIndex(int tsid) {
        this.tsIndex = tsid;
    }

    public void setTcIndex(int tcid) {
        this.tcIndex = tcid;
    }

    public void setValue(String value) {
        if (null == value) {
            throw new NullPointerException("value is null");
        }
        this.val = value;
    }

    public void setEventData(ArrayList<NameValuePair> eventData) {
        this.eventData = eventData;
    }

    // =================================================================================================================
    // Formatters
    // =================================================================================================================

    public String formatJson() {
        // Builds a comma-separated set of members with no enclosing braces, quoting every number.
        // For example, tsIndex 2, tcIndex 5, runId 7, value ok and an empty result give
        // "tsIndex": "2", "tcIndex": "5", "rid": "7", "value": "ok", "result": "". Status and the
        // source id are not included.
        return " \"tsIndex\": \"" + this.tsIndex + "\", " +
                "\"tcIndex\": \"" + this.tcIndex + "\", " +
                "\"rid\": \"" + this.runId + "\", " +
                "\"value\": \"" + JsonUtil.Escape(this.val) + "\", " +
                "\"result\": \"" + JsonUtil.Escape(result) + "\"";
    }

    public String formatElement() {
        StringBuilder b = new StringBuilder();
        XMLHandler.StartElement(b, ELEMENT_START);
        XMLHandler.FormatAttribute(b, A_CID, mCID);
        XMLHandler.FormatAttribute(b, A_RID, runId);
        XMLHandler.FormatAttribute(b, A_TSID, tsIndex);
        XMLHandler.FormatAttribute(b, A_TCID, tcIndex);
        // Status and value are XML-encoded because they are free text; the numeric attributes need
        // no encoding.
        XMLHandler.FormatAttribute(b, A_STATUS, XMLHandler.encodeXMLString(mStatus));
        XMLHandler.FormatAttribute(b, A_VALUE, XMLHandler.encodeXMLString(val));
        b.append(" >\n");

        // The rslt child is written only for a non-empty result.
        if (0 < result.length()) {
            b.append("<" + E_RUN_RESULT + ">");
            b.append(XMLHandler.encodeXMLString(result));
            b.append("</" + E_RUN_RESULT + ">\n");
        }

        /*
         The P items
        */
        for (NameValuePair nvp : eventData) {
            // Each pair becomes a self-closing p element with n and v attributes.
            XMLHandler.StartElement(b, E_P);
            XMLHandler.FormatAttribute(b, A_NAME, XMLHandler.encodeXMLString(nvp.getName()));
            // The name and value of each pair are XML encoded, like status and value above.
            XMLHandler.FormatAttribute(b, A_VALUE, XMLHandler.encodeXMLString(nvp.getValueStr()));
            b.append("/>\n");
        }


        XMLHandler.CloseElement(b, ELEMENT_START);
        return b.toString();
    }

    // =================================================================================================================

    public String getErrorMessage() {
        return errorMessage;
    }

    // =================================================================================================================
    // Parsers
    // =================================================================================================================

    public boolean parseElement(Node e) {
        if (null == e) {
            setErrorMessage("null START Element node");
            return false;
        }

        if (e.getNodeName().equals(ELEMENT_START)) {
            return this.parseChgElement(e);
        } else {
            setErrorMessage("Do not recognize element: " + e.getNodeName());
            return false;
        }
    }

    private boolean parseChgElement(Node e) {

        NamedNodeMap attributes = e.getAttributes();
        int size = attributes.getLength();
        String status = null;
        // rid and cid use -1 and status uses null as "not seen", so the mandatory check can detect
        // missing attributes.
        int cid = -1;
        int rid = -1;
        boolean ok = true;
        for (int i = 0; i < size; i++) {
            Node attr = attributes.item(i);
            String name = attr.getNodeName();
            String value = attr.getNodeValue();
            if (name.equals(A_RID)) {
                try {
                    rid = Integer.parseInt(value);
                } catch (NumberFormatException ex) {
                    ok = false;
                    setErrorMessage("Attribute " + A_RID + " has non-numeric value " + value);
                    break;
                }
            } else if (name.equals(A_CID)) {
                try {
                    cid = Integer.parseInt(value);
                } catch (NumberFormatException ex) {
                    ok = false;
                    setErrorMessage("Attribute " + A_CID + " has non-numeric value " + value);
                    break;
                }
            } else if (name.equals(A_TSID)) {
                try {
                    // tsIndex, tcIndex and val are stored in the fields as soon as they are read,
                    // whereas rid, cid and status are committed only after all checks pass. A
                    // failed parse can therefore change the indexes while keeping the old run id.
                    tsIndex = Integer.parseInt(value);
                } catch (NumberFormatException ex) {
                    ok = false;
                    setErrorMessage("Attribute " + A_TSID + " has non-numeric value " + value);
                    break;
                }
            } else if (name.equals(A_TCID)) {
                try {
                    tcIndex = Integer.parseInt(value);
                } catch (NumberFormatException ex) {
                    ok = false;
                    setErrorMessage("Attribute " + A_TCID + " has non-numeric value " + value);
                    break;
                }
            } else if (name.equals(A_VALUE)) {
                val = value;
            } else if (name.equals(A_STATUS)) {
                status = value;
            } else {
                ok = false;
                setErrorMessage("Attribute " + name + " is not recognized");
                break;
            }
        }

        if (ok) {
            // The r, c and s attributes are all required; ts, tc and v are optional.
            if ((-1 == rid) || (-1 == cid) || (null == status)) {
                ok = false;
                setErrorMessage("One or more mandatory fields are missing");
            }
        }

        if (ok) {
            mStatus = status;
            runId = rid;
            this.mCID = cid;

            // Children are read only after the attributes have been accepted, and their result
            // decides the return value.
            ok = this.parseResultElement(e);
        }

        return ok;
    }

    private boolean parseResultElement(Node e) {

        boolean ok = true;
        // The pairs are cleared before the children are read, so a reparse replaces them. If no
        // rslt element is present, result keeps its previous value.
        this.eventData.clear();

        for (Node inode = e.getFirstChild(); inode != null; inode = inode.getNextSibling()) {
            if (Node.ELEMENT_NODE == inode.getNodeType()) {

                if (inode.getNodeName().equals(E_RUN_RESULT)) {
                    // Only the first child is checked. A missing child or a non-text node, such as
                    // a CDATA section, records a message but does not fail the parse.
                    Node text = inode.getFirstChild();
                    // An empty result is reported but does not fail the parse
                    if ((null == text) || (Node.TEXT_NODE != text.getNodeType())) {
                        setErrorMessage("Invalid/Empty Result Element node");
                    } else {
                        this.result = text.getNodeValue();
                    }

                } else if (inode.getNodeName().equals(E_P)) {
                    // A bad p returns false at once, keeping the message set by parsePAttributes.
                    if (!this.parsePAttributes(inode)) {  // the name/value elements - if any
                        return false;
                    }
                } else {
                    // Any child element other than rslt or p fails the parse.
                    setErrorMessage("Not a Result Element node");
                    ok = false;
                    break;
                }
            }
        }

        return ok;
    }

    private final boolean parsePAttributes(Node e) {
        NamedNodeMap attributes = e.getAttributes();
        int size = attributes.getLength();
        boolean ok = true;
        String name = null;
        String value = null;
        for (int i = 0; i < size; i++) {
            Node attr = attributes.item(i);
            String tname = attr.getNodeName();
            String str = attr.getNodeValue();

            // Unlike the other parsers here, this loop ignores unknown attribute names.
            if (tname.equals(A_NAME)) {
                name = str;
            } else if (tname.equals(A_VALUE)) {
                value = str;
            }
        }

        if (ok) {
            // Both n and v are required, e.g. <p n="x"/> fails and adds no pair.
            if ((null == name) || (null == value)) {
                ok = false;
                setErrorMessage("*** One or more mandatory fields are missing");
            }
        }

        if (ok) {
            eventData.add(new NameValuePair(name, value));
        }

        return ok;
    }


    private void setErrorMessage(String mstr) {
        this.errorMessage = mstr;
    }

}
