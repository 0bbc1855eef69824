/*
 * Represents a run_update message reporting the status of one run, with optional result text and
 * name/value event data, and converts it to XML and to a JSON fragment. formatElement writes the
 * c, r, ts, tc, s and v attributes, an rslt child when a result is set, and one p child per event
 * pair. parseElement accepts only a run_update node and hands it to parseChgElement for
 * attributes, then to parseResultElement for children, which calls parsePAttributes for each p
 * element. The parse methods report failure by returning false and leaving text that
 * getErrorMessage returns.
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
     * parseChgElement uses -1 as its marker for an r or c attribute not yet seen, so a message
     * carrying r="-1" fails as missing a mandatory field.
     */
    private int runId = -1;
    private int tsIndex = -1;
    private int tcIndex = -1;
    /**
     * These strings start empty and their setters reject null, which formatElement depends on when
     * it calls result.length() and encodes the values.
     */
    private String val = new String();
    private String mStatus = new String();
    private String result = new String();
    
    /**
     * setEventData stores the caller's list itself, and parseResultElement clears whichever list
     * is installed before refilling it.
     */
    private ArrayList<NameValuePair> eventData = new ArrayList<>();
    public ArrayList<ReportInfoElement.Item> measurements;
    private String errorMessage;

    public RunNotificationElement() {
    }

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
        return this.tsIndex;
    }

    public int getTcIndex() {
        return this.tcIndex;
    }

    public String getValue() {
        return this.val;
    }
    
    public ArrayList<NameValuePair> getEventData() {
        return eventData;
    }

    public void setRunId(int run_id) {
        runId = run_id;
    }

    public void setCID(int cid) {
        mCID = cid;
    }

    public void setStatus(String status) {

        if (null == status) {
            throw new NullPointerException("status is null");
        }

        mStatus = status;
    }

    public void setResult(String rlt) {
        if (null == rlt) {
            throw new NullPointerException("result is null");
        }
        result = rlt;
    }

    public void setTsIndex(int index) {
        this.tsIndex = index;
    }

    public void setTcIndex(int index) {
        this.tcIndex = index;
    }

    public void setValue(String v) {
        if (null == v) {
            throw new NullPointerException("value is null");
        }

        this.val = v;
    }
    
    public void setEventData(ArrayList<NameValuePair> data) {
        this.eventData = data;
    }

    /**
     * Builds comma-separated key/value pairs with no surrounding braces, for the caller to embed
     * in a larger object; every value is quoted, so tsIndex 2 becomes "tsIndex": "2", and status
     * and event data are not included.
     */
    public String formatJson() {
        return " \"tsIndex\": \"" + tsIndex + "\", \"tcIndex\": \"" + tcIndex + "\", \"rid\": \"" + runId + "\", \"value\": \"" + JsonUtil.Escape(val) 
                + "\", \"result\": \"" + JsonUtil.Escape(result) + "\"";
    }

    public String formatElement() {

        final StringBuilder builder = new StringBuilder();

        XMLHandler.StartElement(builder, ELEMENT_START);
        XMLHandler.FormatAttribute(builder, A_CID, mCID);
        XMLHandler.FormatAttribute(builder, A_RID, runId);
        XMLHandler.FormatAttribute(builder, A_TSID, tsIndex);
        XMLHandler.FormatAttribute(builder, A_TCID, tcIndex);
        XMLHandler.FormatAttribute(builder, A_STATUS, XMLHandler.encodeXMLString(mStatus));
        XMLHandler.FormatAttribute(builder, A_VALUE, XMLHandler.encodeXMLString(val));

        builder.append(" >\n");

        // Add a result element as a child. 
        if (0 < result.length()) {
            // An empty result writes no rslt child, and parseResultElement then leaves result
            // unchanged, so an empty result comes back empty only on a fresh object.
            builder.append("<" + E_RUN_RESULT + ">");
            builder.append(XMLHandler.encodeXMLString(result));
            builder.append("</" + E_RUN_RESULT + ">\n");
        }
        
        // Each pair becomes a self-closing p element with n and v attributes, the shape
        // parsePAttributes reads back.
        for (NameValuePair p : eventData) {
            XMLHandler.StartElement(builder, E_P);
            XMLHandler.FormatAttribute(builder, A_NAME, XMLHandler.encodeXMLString(p.getName()));
            XMLHandler.FormatAttribute(builder, A_VALUE, XMLHandler.encodeXMLString(p.getValueStr()));
            // end the event
            builder.append("/>\n");
        }
      
        XMLHandler.CloseElement(builder, ELEMENT_START);

        return builder.toString();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns false with a message on a null node or any element name other than run_update; a
     * successful parse does not clear errorMessage, so it may still hold text from an earlier
     * failure.
     */
    public boolean parseElement(Node node) {
        
        if (node == null) {
            setErrorMessage("null START Element node");
            return false;
        }
        if (node.getNodeName().equals(ELEMENT_START) == true) {
            return parseChgElement(node);
        } else {
            setErrorMessage("Do not recognize element: " + node.getNodeName());
            return false;
        }
    }

    /**
     * Unknown attributes fail the parse. r, c and s are held in locals and stored only once all
     * three are found, but ts, tc and v go straight into the fields as they are read, so they can
     * change even when the parse later fails.
     */
    private boolean parseChgElement(final Node rcvdNode) {
        Node currNode;
        String aName;
        String aVal;
        int rid = -1;
        int cid = -1;
        String stat = null;

        final NamedNodeMap attribs = rcvdNode.getAttributes();
        final int numAttr = attribs.getLength();

        for (int i = 0; i < numAttr; i++) {

            currNode = attribs.item(i);
            aName = currNode.getNodeName();
            aVal = currNode.getNodeValue();

            if (aName.equals(A_RID) == true) {

                try {
                    // A non-numeric value such as r="abc" stops the parse at once with a message
                    // naming the attribute.
                    rid = Integer.parseInt(aVal);
                } catch (NumberFormatException e) {
                    setErrorMessage("Attribute " + A_RID + " has non-numeric value " + aVal);
                    return false;
                }

            } else if (aName.equals(A_CID) == true) {

                try {
                    cid = Integer.parseInt(aVal);
                } catch (NumberFormatException e) {
                    setErrorMessage("Attribute " + A_CID + " has non-numeric value " + aVal);
                    return false;
                }          
            } else if (aName.equals(A_TSID) == true) {

                try {
                    tsIndex = Integer.parseInt(aVal);
                } catch (NumberFormatException e) {
                    setErrorMessage("Attribute " + A_TSID + " has non-numeric value " + aVal);
                    return false;
                }
            }  else if (aName.equals(A_TCID) == true) {

                try {
                    tcIndex = Integer.parseInt(aVal);
                } catch (NumberFormatException e) {
                    setErrorMessage("Attribute " + A_TCID + " has non-numeric value " + aVal);
                    return false;
                }
            } else if (aName.equals(A_VALUE) == true) {
                val = aVal;
            } else if (aName.equals(A_STATUS)) {
                stat = aVal;  // Handle the status last   
            } else {
                setErrorMessage("Attribute " + aName + " is not recognized");
                return false;
            }
        }

        // Make sure there are all the mandatory fields
        if (rid == -1 || cid == -1 || null == stat) {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }

        // Committed only once all mandatory values are present; children are parsed afterwards, so
        // a bad child still leaves these updated.
        mStatus = stat;
        runId = rid;
        mCID = cid;
        
        return parseResultElement(rcvdNode);
    }

    /**
     * Clears eventData, then walks the element children: rslt sets result from its first text
     * node, each p adds one pair, and any other element name fails; non-element nodes such as
     * whitespace are skipped.
     */
    private boolean parseResultElement(final Node rcvdNode) {
        Node node1;

        eventData.clear();

        for (Node node0 = rcvdNode.getFirstChild(); node0 != null; node0 = node0.getNextSibling()) {

            if (node0.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            if (node0.getNodeName().equals(E_RUN_RESULT)) {

                node1 = node0.getFirstChild();

                // An empty or non-text rslt records a message but does not fail the parse, and
                // result keeps its previous value.
                if ((null != node1) && (Node.TEXT_NODE == node1.getNodeType())) {

                    result = node1.getNodeValue();

                } else {
                    setErrorMessage("Invalid/Empty Result Element node");
                }

            } else if (node0.getNodeName().equals(E_P)) {

                if (!parsePAttributes(node0)) {
                    return false;
                }
            } else {
                setErrorMessage("Not a Result Element node");
                return false;
            }
        }
        return true;
    }



    /**
     * Reads n and v from one p element and ignores any other attributes; a p missing either fails
     * the whole parse, while pairs added for earlier p elements stay in eventData.
     */
    private final boolean parsePAttributes(final Node rcvdNode) {

        String aName;
        String aVal;
        Node currNode;

        String name = null;
        String value = null;

        final NamedNodeMap attribs = rcvdNode.getAttributes();
        final int numAttr = attribs.getLength();

        for (int i = 0; i < numAttr; i++) {

            currNode = attribs.item(i);

            aName = currNode.getNodeName();
            aVal = currNode.getNodeValue();

            if (aName.equals(A_NAME) == true) {
                name = aVal;
            } else if (aName.equals(A_VALUE) == true) {
                value =  aVal;
            } 
        }

        // Make sure there are all the mandatory fields
        if ((null == name) || (null == value)) {
            setErrorMessage("*** One or more mandatory fields are missing");
            return false;
        }
        eventData.add(new NameValuePair(name, value));
        return true;
    }

    private void setErrorMessage(String msg) {
        errorMessage = msg;
    }
}
