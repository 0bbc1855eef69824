/*
 * Builds and reads the reply to a disconnected serial test query: a query_disc_rsp root holding
 * one serial_test_session element per SerialTestRunnerInfo in strInfos. Formatting and parsing
 * both go through the single strInfoElement, which is loaded with one info at a time to write it
 * and, when reading, parses each child and hands back the resulting info. parseMessage checks the
 * root name, parseElement resets the list, and parseSerialTestRunnerInfoElement walks the children
 * and appends to it.
 */
package com.minobex.sp.product.coast.comm.xml.apps.str;

import com.minobex.sp.comm.xml.system.SMSRspMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * This class wraps a response for a disconnected serial test query message. 
 */
public class QueryDisconnectedSerialTestsRspMessage extends SMSRspMessage
{
    /**
     * Replaced by a fresh Vector at the start of each parseElement call, so a parse does not
     * append to an earlier list.
     */
    private Vector<SerialTestRunnerInfo> strInfos = new Vector<SerialTestRunnerInfo>();
    private final SerialTestRunnerInfoElement strInfoElement = new SerialTestRunnerInfoElement();
    private String errorMessage;
    
    private static final String ELEMENT_DOC = "query_disc_rsp";
    
    // getters

    public final Vector<SerialTestRunnerInfo> getStrInfos() {
        return strInfos;
    }
    
    public final void setSerialTestRunnerInfos(Vector<SerialTestRunnerInfo> sti) {
        if (null == sti){
            throw new NullPointerException("str is null");
        }
        // The given Vector is kept by reference, not copied, so later changes made by the caller
        // show up in the formatted output.
        strInfos = sti;
    }

    // formatters

    @Override
    public final String formatMessage(boolean incDecl) {
        StringBuilder sb = new StringBuilder();
        if (incDecl) sb.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
        sb.append("<" + ELEMENT_DOC + ">\n");
        // Each entry is loaded into the shared element in turn before it is written; an empty list
        // yields only the opening and closing root tags.
        for (int i = 0; i < strInfos.size(); i++)
        {
            strInfoElement.setSessionInfo(strInfos.get(i));
            sb.append(strInfoElement.formatElement());
        }
        sb.append("</" + ELEMENT_DOC + ">\n");
        return sb.toString();
    }

    @Override
    public final String getErrorMessage() {
        return errorMessage;
    }

    // parsers

    public final boolean parseMessage(String msg) {
        Node node = XMLHandler.instance().parse(msg);
        if (node == null) {
            System.out.println("Parse error: node is null ");
            return false;
        } else if (node.getNodeName().equals(ELEMENT_DOC)) {
            return parseElement(node);
        } else {
            System.out.println("Unrecognized node: " + node.getNodeName());
            return false;
        }
    }
        
    private boolean parseElement(Node node) {
        if (node == null) {
            setErrorMessage("null Scripts Element node");
            System.out.println("null Scripts Element node");
            return false;
        }
        if (node.getNodeName().equals(ELEMENT_DOC)) {
            // get test instances
            strInfos = new Vector<SerialTestRunnerInfo>();
            Node firstVarNode = node.getFirstChild();
            // No child nodes means an empty list
            if (null != firstVarNode)
                if (!parseSerialTestRunnerInfoElement(firstVarNode))
                    return false;
        } else {
            setErrorMessage("Not a Test Case Element node");
            return false;
        }
        return true;
    }

    public final boolean parseSerialTestRunnerInfoElement(Node node)
    {
		for (; node != null; node = node.getNextSibling())
		{
			// Whitespace text and other non-element children are skipped, while any element not
			// named serial_test_session fails the whole parse and leaves the entries read before
			// it in strInfos.
			if (node.getNodeType() != Node.ELEMENT_NODE) continue;
			if (node.getNodeName().equals("serial_test_session"))
			{
				if (!strInfoElement.parseElement(node))
				{
					// The child parser's own error text is copied up, so getErrorMessage reports
					// why that session was rejected.
					setErrorMessage(strInfoElement.getErrorMessage());
					return false;
				}
				strInfos.add(strInfoElement.getSessionInfo());
			}
			else
			{
				setErrorMessage("Not a Test Case Element node");
				return false;
			}
		} // end scan of sibling nodes
		return true;
    }
	
	@Override
	public final void setErrorMessage(String msg) {
		errorMessage = msg;
	}
}
