package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.SMSRspMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Response listing master sessions. A single shared element object formats and parses each entry
 * in turn.
 */
public class QueryDisconnectedTestsRspMessage extends SMSRspMessage
{
    /**
     * Vector of MasterSessionInfo objects
     */
    private Vector<MasterSessionInfo> masterSessionInfos = new Vector<MasterSessionInfo>();

    /**
     * Master Session Info element
     */
    private MasterSessionInfoElement masterSessionInfoElement = new MasterSessionInfoElement();

    /**
     * Error message (if any) for parsing from XML
     */
    private String errorMessage;

    /**
     * XML elements and attributes used in messages.
     */
    private static final String ELEMENT_DOC = "query_disc_rsp"; //lint !e751

    /**
     * Gets the vector of test session info data.
     * @return The vector of test session info data.
     */
    public final Vector<MasterSessionInfo> getMasterSessionInfos()
    {
        return masterSessionInfos;
    }

    /**
     * Sets the vector of test session info data.
     * @param newSessions The vector of test session info data to set.
     */
    public final void setMasterSessionInfos(final Vector<MasterSessionInfo> newSessions)
    {
    	// Stores the caller's vector itself, not a copy, so later changes to it show up in
    	// formatted output.
    	if (null == newSessions) throw new NullPointerException("sessions is null");

        masterSessionInfos = newSessions;
    }

    /**
     * Creates a message object into an XML document.
     * @param includeDeclaration Flag whether to include the XML declaration.
     */
    public final String formatMessage(final boolean includeDeclaration)
    {
        StringBuilder b = new StringBuilder();

        //IF we should include the XML declaration
        if (includeDeclaration)
        {
            b.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
        }

        b.append("<");
        b.append(ELEMENT_DOC);
        b.append(">\n");

        for (int i=0; i<masterSessionInfos.size(); i++)
        {
            // Reuses one element object, so formatting is not safe for concurrent use on the same
            // message.
            masterSessionInfoElement.setSessionInfo(masterSessionInfos.get(i));
            b.append(masterSessionInfoElement.formatElement());
        }

        b.append("</");
        b.append(ELEMENT_DOC);
        b.append(">\n");

        return b.toString();
    }

    /**
     * Gets the error message (if any).  This message is for parsing from XML.
     * @return The error message (if any) for parsing from XML.
     */
    public final String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Parses the message object out of the XML document.
     * @param xml The XML document containing the message information.
     * @return <code>true</code> if successful, or <code>false</code> if unsuccessful.
     */
    public final boolean parseMessage(final String xml)
    {
        Node node = XMLHandler.instance().parse(xml);
        if (node == null)
        {
            System.out.println("Parse error: node is null ");
            return false;
        }
        //IF this is a query disconnected tests response
        else if (node.getNodeName().equals(ELEMENT_DOC))
        {
            // Replaces any previously held sessions. An element with no children is treated as a
            // successful parse with zero sessions.
            return parseElement(node);
        }
        else
        {
            System.out.println("Unrecognized node: " + node.getNodeName());
            return false;
        }
    }

    private boolean parseElement(final Node node)
    {
        /*** parse the query disconnected test reply element ***/

        // IF node is null THEN report it, clean up, and return
        if (node == null)
        {
            setErrorMessage("null Scripts Element node");
            System.out.println("null Scripts Element node");
            return false;
        }
        // IF this is a reply node THEN parse it
        else if (node.getNodeName().equals(ELEMENT_DOC))
        {
            // create the container to hold the sessions
        	masterSessionInfos = new Vector<MasterSessionInfo>();

            // get the first child node
            final Node xmlNode = node.getFirstChild();

            // IF this has a child node THEN parse the session info elements
            if (null != xmlNode)
            {
                return parseMasterSessionInfoElement(xmlNode);
            }

            ///////////////////////////////////////////////////////////////////////////
            //IF there are no child element nodes THEN success = there are no sessions
            ///////////////////////////////////////////////////////////////////////////
			return true;
        }
        else
        {
            //report the error and clean up
            setErrorMessage("Not a Test Case Element node");

            return false;
        }
    }
    
    /**
     * parses the master session info elements starting at root and its siblings, adding each session info
     * @param root
     */
    public final boolean parseMasterSessionInfoElement(final Node root)
    {
        Node node = root;
        boolean success = true;

        // FOR each sibling
        while (node != null)
        {
            //IF this is an element node
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                //IF this is a master session info element node
                if (node.getNodeName().equals("master_session"))
                {
                	// parse the MasterSessionInfoElement
                    if (masterSessionInfoElement.parseElement(node) == false)
                    {
                        //report the error
                        setErrorMessage(masterSessionInfoElement.getErrorMessage());

                        return(false);
                    }

                    // Relies on parseElement producing a distinct info object per call. Otherwise
                    // every entry would refer to the same session.
                    MasterSessionInfo masterSessionInfo = masterSessionInfoElement.getSessionInfo();
                    masterSessionInfos.add(masterSessionInfo);

                    success = true;
                }
                else
                {
                    //report the error and cleanup
                    setErrorMessage("Not a Test Case Element node");

                    return false;
                }
            }

            // advance to the next sibling
            node = node.getNextSibling();
        }

        // return the default success result
		return(success);
    }

    public final void setErrorMessage(final String message)
    {
        errorMessage = message;
    }
}
