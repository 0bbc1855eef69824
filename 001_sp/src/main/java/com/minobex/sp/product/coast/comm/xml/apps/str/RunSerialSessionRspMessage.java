/*
 * Replies to a serial session run request with the run id given to the session, as a
 * run_serial_rsp element whose only attribute is run_id. formatMessage builds it with the
 * XMLHandler element helpers. parseMessage takes the first root element from the inherited
 * getFirstRootElement, checks its name and passes it to parseElement, which delegates to
 * parseRunId. Failures return false and either record a reason in errorMessage or print one.
 */
package com.minobex.sp.product.coast.comm.xml.apps.str;

import com.minobex.sp.comm.xml.system.SMSRspMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Response to a serial session run request, carrying the run id of the session.
 */
public class RunSerialSessionRspMessage extends SMSRspMessage
{
    private int runId;
    
    private String errorMessage;
    
    private static final String ELEMENT_DOC = "run_serial_rsp";
    private static final String A_RID = "run_id"; 
    
    // G/S
    
    public int getRunId()
    {
        return runId;
    }
    
    public void setRunId(int v)
    {
        runId = v;
    }

    // Formatter        
    @Override
    public String formatMessage(boolean incDecl)
    {
        StringBuilder sb = new StringBuilder();
        if (incDecl) sb.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
        XMLHandler.StartElement(sb, ELEMENT_DOC);
        XMLHandler.FormatAttribute(sb, A_RID, runId);
        // The start tag is closed here, after the run_id attribute and before CloseElement is
        // called.
        sb.append(" >\n");
        XMLHandler.CloseElement(sb, ELEMENT_DOC);
        return sb.toString();
    }

    @Override
    public String getErrorMessage()
    {
        return errorMessage;
    }

    // Message parser

    @Override
    public boolean parseMessage(String msg)
    {
        Node node = getFirstRootElement(msg);
        if (node == null)
        {
            // On a null root this prints whatever error message is currently stored, which may be
            // null.
            System.out.println("Parse error: " + getErrorMessage());
            return false;
        }
        if (node.getNodeName().equals(ELEMENT_DOC))
        {
            return parseElement(node);
        }
        else
        {
            System.out.println("Unrecognized node: " + node.getNodeName());
            return false;
        }
    }
        
    private boolean parseElement(Node node)
    {
        if (node == null)
        {
            setErrorMessage("null Scripts Element node");
            System.out.println("null Scripts Element node");
            return false;
        }
        if (node.getNodeName().equals(ELEMENT_DOC))
        {
            // Only the root's attributes are read; any child content of the element is ignored.
            if (!parseRunId(node))
            {
                return false;
            }
        }
        else
        {
            setErrorMessage("Not a Serial Test node");
            return false;
        }
        return true;
    }

    public boolean parseRunId(Node node)
    {
        NamedNodeMap attrList = node.getAttributes();
        int size = attrList.getLength();
        // -1 stands for an absent run_id, so the missing-field message results both when the
        // attribute is absent and when its value is -1; for run_id="12" runId becomes 12.
        int tmp = -1;
        for (int i = 0; i < size; i++)
        {
            Node attribute = attrList.item(i);
            String name = attribute.getNodeName();
            String value = attribute.getNodeValue();
            if (name.equals(A_RID))
            {
                try {tmp = Integer.parseInt(value);}
                catch (NumberFormatException ne)
                {
                    setErrorMessage("Attribute " + A_RID + " has non-numeric value " + value);
                    return false;
                }
            }
            else
            {
                // Any attribute besides run_id fails the parse, so the element must carry exactly
                // that one attribute.
                setErrorMessage("Attribute " + name + " is not recognized");
                return false;
            }
        }
        if (tmp == -1)
        {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }
        // runId changes only on success, so a failed parse keeps the earlier value.
        runId = tmp;
        return true;
    }

    @Override
    public void setErrorMessage(String msg) {errorMessage = msg;}

}
