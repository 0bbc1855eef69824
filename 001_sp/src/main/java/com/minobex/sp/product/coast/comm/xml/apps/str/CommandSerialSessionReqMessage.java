/*
 * Carries a start, stop or abort command for one serial test session, named by its run id.
 * formatMessage writes the run id and command type as two attributes of an empty serial_cmd_sess
 * element. parseMessage reads them back through parseAttributes, which fills the fields only when
 * both attributes parse. Each parse failure returns false and leaves its reason for
 * getErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.apps.str;

import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Used to send a start/stop/abort command for a serial test session.
 */
public class CommandSerialSessionReqMessage extends SMSReqMessage
{
    // the run_id of the test session
    private int runId;
    // the type of command
    private int type;
    /**
     * Holds the reason for the latest failed parse; a successful parse does not clear it.
     */
    private String errorMessage;

    private static final String ELEMENT_DOC = "serial_cmd_sess";
    private static final String ATTRIBUTE_RID = "r";
    private static final String ATTRIBUTE_TYPE = "t";
    
    /**
     * Command codes expected in the t attribute: 0 starts, 1 stops and 2 aborts the session.
     */
    public static final int TYPE_START = 0;
    public static final int TYPE_STOP = 1;
    public static final int TYPE_ABORT = 2;
    
    public int getRunId() {
        return runId;
    }

    public void setRunId(int runId) {
        this.runId = runId;
    }
    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    @Override
    public String formatMessage(boolean incDecl) {
        final StringBuilder sb = new StringBuilder();
        if (incDecl) sb.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
        sb.append("<" + ELEMENT_DOC);
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_RID, runId);
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_TYPE, type);        
        sb.append("></" + ELEMENT_DOC + ">\n");
        return sb.toString();
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean parseMessage(String msg) {
        // Any exception from the parse or from parseAttributes is caught here, and its message,
        // which may be null, becomes the error message.
        try {
            Node cmdNode = XMLHandler.instance().parse(msg);
            if (cmdNode != null)
            {
                if (!parseAttributes(cmdNode)) return false; // get runId and type
            }
            else
            {
                setErrorMessage("Failed to parse XML");
                return false;
            }
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            return false;
        }
        return true;
    }
        
    public boolean parseAttributes(Node cmdNode) {
        // Both the run id and type attributes are mandatory
        NamedNodeMap attrList = cmdNode.getAttributes();
        int size = attrList.getLength();
        // Boxed locals stay null until their attribute is seen, which tells a missing attribute
        // apart from a real value of 0.
        Integer iRunId = null;
        Integer iType = null;
        // Attributes other than r and t are skipped without error; for r="7" t="1" the loop ends
        // with iRunId 7 and iType 1, which is TYPE_STOP.
        for (int i = 0; i < size; i++) {
            Node attribute = attrList.item(i);
            String name = attribute.getNodeName();
            String value = attribute.getNodeValue();
            if (name.equals(ATTRIBUTE_RID)) {
                int tmp;
                try {
                    tmp = Integer.parseInt(value);
                } catch (NumberFormatException ne) {
                    // A value such as r="x" stops parsing at once with the message "Attribute r
                    // has non-numeric value x".
                    setErrorMessage("Attribute " + ATTRIBUTE_RID + " has non-numeric value " + value);
                    return false;
                }
                iRunId = tmp;
            } else if (name.equals(ATTRIBUTE_TYPE)) {
                int tmp;
                try {
                    tmp = Integer.parseInt(value);
                } catch (NumberFormatException ne) {
                    setErrorMessage("Attribute " + ATTRIBUTE_TYPE + " has non-numeric value " + value);
                    return false;
                }
                iType = tmp;
            }
        }
        
        if (iRunId == null || iType == null) {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }
        
        // The fields are written only after both attributes are found, so a failed parse leaves
        // the earlier runId and type unchanged.
        runId = iRunId;
        type = iType;

        return true;
    }

    @Override
    public void setErrorMessage(String msg) {
        errorMessage = msg;
    }
}
