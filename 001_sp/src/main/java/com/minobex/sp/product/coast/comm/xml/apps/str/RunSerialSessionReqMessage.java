/*
 * Asks a test runner to run one serial test session, carrying a run id and the session settings.
 * formatMessage writes a run_serial element with a run_id attribute around the XML produced by the
 * shared SerialTestRunnerInfoElement. Parsing runs in a fixed order: parseMessage checks the root
 * name, and parseElement calls parseRunId on the root's attributes and then parseScriptsElement on
 * its children. parseScriptsElement hands the first serial_test_session element to that same
 * shared element. getSessionInfo and setSessionInfo delegate to the element, so this class keeps
 * no separate copy of the session.
 */
package com.minobex.sp.product.coast.comm.xml.apps.str;

import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class represents a request message for a Test Runner to 
 * run a serial test session. 
 */
public class RunSerialSessionReqMessage extends SMSReqMessage
{
    private final SerialTestRunnerInfoElement ele = new SerialTestRunnerInfoElement();
    private int runId;
    private String errorMessage;
    
    private static final String ELEMENT_DOC = "run_serial";
    private static final String ATTRIBUTE_RID = "run_id";

    // getters/setters
    
    public final SerialTestRunnerInfo getSessionInfo() { return ele.getSessionInfo(); }
    
    public final int getRunId() { return runId; }
    
    public final void setRunId(int rid) { runId = rid; }
    
    public final void setSessionInfo(SerialTestRunnerInfo sptri) { ele.setSessionInfo(sptri); }

    // formatters

    public final String formatMessage(boolean incDecl) {
        StringBuffer sb = new StringBuffer(1024);
        if (incDecl) sb.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
        sb.append("<" + ELEMENT_DOC + " ");
        // The run id is written in single quotes, for example run_id='42', and the start tag is
        // closed so the session element can be nested inside.
        sb.append(ATTRIBUTE_RID + "='" + runId + "' >\n");
        sb.append(ele.formatElement());
        sb.append("</" + ELEMENT_DOC + ">\n");
        return sb.toString();
    }

    @Override
    public final String getErrorMessage() {
        return errorMessage;
    }

    // Message parser

    public final boolean parseMessage(String msg)
    {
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
        
    private final boolean parseElement(Node node)
    {
        if (node == null) {
            setErrorMessage("null Scripts Element node");
            System.out.println("null Scripts Element node");
            return false;
        }
        if (node.getNodeName().equals(ELEMENT_DOC)) {
            // get the run_id and the serial session
			if (!parseRunId(node))
			{
				// The run id is parsed and stored before the session, so runId is already updated
				// even if the session element later fails.
				return false;
			}
            Node firstDataNode = node.getFirstChild();
            if (null != firstDataNode) {
                return parseScriptsElement(firstDataNode);
            } else {
                // A run_serial element with no children at all is rejected, because a session
                // element is required.
                setErrorMessage("Empty Test Case Element node");
                return false;
            }
        } else {
            setErrorMessage("Not a Test Case Element node");
            return false;
        }
    }

    public final boolean parseRunId(Node node)
    {
        NamedNodeMap attrList = node.getAttributes();
        int size = attrList.getLength();
        // -1 marks that run_id was not seen, so a run_id attribute whose value is -1 is also
        // reported as missing.
        int tmp = -1;
        for (int i = 0; i < size; i++) {
            Node attribute = attrList.item(i);
            String name = attribute.getNodeName();
            String value = attribute.getNodeValue();
            if (name.equals(ATTRIBUTE_RID)) {
                try {
                    tmp = Integer.parseInt(value);
                } catch (NumberFormatException ne) {
                    setErrorMessage("Attribute " + ATTRIBUTE_RID + " has non-numeric value " + value);
                    return false;
                }
            } else {
                // Any attribute other than run_id fails the parse; for example run_id='3' x='1'
                // gives "Attribute x is not recognized".
                setErrorMessage("Attribute " + name + " is not recognized");
                return false;
            }
        }
        if (tmp == -1) {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        } else {
            runId = tmp;
            return true;
        }
    }

    public final boolean parseScriptsElement(Node node)
    {
		// Non-element siblings such as whitespace are skipped, and only the first element child is
		// examined: it must be serial_test_session, and siblings after it are not read.
		while (node != null)
		{
			// Ignore anything that is not an Element Node
			if (node.getNodeType() != Node.ELEMENT_NODE)
			{
				// ignore this node and get the next
				node = node.getNextSibling();
			}
			else if (node.getNodeName().equals("serial_test_session"))
			{
				if (!ele.parseElement(node))
				{
					setErrorMessage(ele.getErrorMessage());
					return false;
				}
				return true;
			}
			else
			{
				setErrorMessage("Not a Test Case Element node");
				return false;
			}
		} // end of while scan of sibling nodes
		// Reached when the root has no element child at all, for example only whitespace text, and
		// the parse fails.
		return false;
    }
	
	@Override
	public final void setErrorMessage(String msg) {
		errorMessage = msg;
	}
}
