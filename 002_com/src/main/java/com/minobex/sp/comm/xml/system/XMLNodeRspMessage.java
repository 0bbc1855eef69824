/*
 * Builds and parses the "xml_node_rsp" message, which carries one child of its root as a string.
 * formatMessage wraps xmlNodeString in the root element without escaping. parseMessage keeps the
 * last child whose type matches the search type, element by default or text when isText is true,
 * and stores that child's node value.
 */
package com.minobex.sp.comm.xml.system;

import org.w3c.dom.Node;

public class XMLNodeRspMessage extends SMSRspMessage
{
	public static final String ELEMENT_START = "xml_node_rsp";

	// message fields
	private Node	node				= null;
	private String xmlNodeString		= null;
	
	public final Node getNode()
	{
		return this.node;
	}
	
	public final void setXmlNodeString(String xmlNodeString)
	{
		this.xmlNodeString = xmlNodeString;
	}
	
	public final String getXmlNodeString()
	{
		return this.xmlNodeString;
	}
	
	@Override
	public final String formatMessage(boolean includeHeader)
	{
		StringBuffer message = new StringBuffer();
		if (includeHeader)
		{
			message.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
		}
		
		message.append("<" + ELEMENT_START + ">\n");
		message.append(this.xmlNodeString);
		message.append("</" + ELEMENT_START + ">\n");
		
		return message.toString();
	}
	
	@Override
	public final boolean parseMessage(String strMessage)
	{
		// The one-argument form searches for element children.
		return parseMessage(strMessage, false);
	}
	
	public final boolean parseMessage(String strMessage, boolean isText)
	{
		final String	nodeName = ELEMENT_START;
		Node root = null;
		int searchNodeType = Node.ELEMENT_NODE;
		
		if (isText)
		{
			searchNodeType = Node.TEXT_NODE; 
		}
		// parse the message into XML and get a pointer to the root node
		root = getFirstRootElement(strMessage);
		if (root == null)
		{
			return false;
		}
		
		// check if this is a XML node message
		if (root.getNodeName().equals(nodeName))
		{
		 	Node n = root.getFirstChild();
			while( n != null )
			{ 
			    // Later matches overwrite earlier ones, and the fields are not cleared beforehand,
			    // so a root with no matching child leaves the values from before the call.
			    if( n.getNodeType() == searchNodeType )
			    {
			    	node = n;
			    	xmlNodeString  = node.getNodeValue();
			    }
			    n = n.getNextSibling();
			}
		}
		else
		{
			setErrorMessage("Unrecognized node: " + root.getNodeName());
			return false;
		}
		
		return true;
	}
	
}
