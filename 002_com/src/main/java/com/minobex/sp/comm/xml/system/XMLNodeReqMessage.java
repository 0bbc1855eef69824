/*
 * Builds and parses the "xml_node_req" message, which wraps one XML fragment under a root carrying
 * a numeric id. formatMessage writes the optional declaration, the root with its id attribute,
 * then xmlNodeString as it is. parseMessage reads the root back, fills id through parseAttributes,
 * and keeps one child in node and xmlNodeString. Call setXmlNodeString before formatMessage, since
 * a null string is appended as the text "null".
 */
package com.minobex.sp.comm.xml.system;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLNodeReqMessage extends SMSReqMessage
{
	// Tag Names
	private static final String	ELEMENT_START		= "xml_node_req";
	private static final String	ATTRIBUTE_ID		= "id";

	// message fields
	private int		id;
	private Node	node				= null;
	private String xmlNodeString		= null;
	
	public final int getId()
	{
		return this.id;
	}
	
	public final void setId(int id)
	{
		this.id = id;
	}
	
	public final Node getNode()
	{
		return this.node;
	}
	
	public final void setXmlNodeString(String nodeXml)
	{
		this.xmlNodeString = nodeXml;
	}
	
	@Override
	public final String formatMessage(boolean includeHeader)
	{
		StringBuilder message = new StringBuilder();

		if (includeHeader)
		{
			message.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
		}
		
		message.append(
				"<" + ELEMENT_START +
				" " +
				ATTRIBUTE_ID + "='" + id + "' " + ">\n");

		// The fragment is inserted without escaping, so it must already be well-formed XML or the
		// message will not parse back.
		message.append(this.xmlNodeString);
		
		message.append("</" + ELEMENT_START + ">\n");
		
		return message.toString();
	}

	@Override
	public final boolean parseMessage(String strMessage)
	{
		final String		nodeName = ELEMENT_START;

		// Both fields are reset first so a failed or empty parse never keeps values from an
		// earlier message.
		node = null;
		xmlNodeString = null;
		Node root = null;

		// parse the message into XML and get a pointer to the root node
		root = getFirstRootElement(strMessage);
		if (root == null)
		{
			return false;
		}
		
		// check if this is XML node request message
		if (root.getNodeName().equals(nodeName))
		{
			if (!parseAttributes(root))
			{
				return false;
			}
		 	
			Node n = root.getFirstChild();
			while( n != null )
			{ 
				if( n.getNodeType() == Node.ELEMENT_NODE )
				{
					// Each later element overwrites the previous one, so with several child
					// elements the last one is kept.
					node = n;
					// The element is serialized back to its XML form.
					xmlNodeString = XMLHandler.NodeToXml(node);
					if (xmlNodeString == null)
					{
						setErrorMessage("Unable to serialize node: " + node.getNodeName());
						return false;
					}
				}
				else if( n.getNodeType() == Node.TEXT_NODE && node == null )
				{
					node = n;
					xmlNodeString = XMLHandler.GetMessageText(n);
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

	private final boolean parseAttributes(Node root)
	{
		boolean		rc = true;
		NamedNodeMap nnm = root.getAttributes();
		Node	n;
		String	attrName, attrValue;

		// id stays 0 when the root has no id attribute.
		id = 0;

		for (int i = 0, nnmLength = nnm.getLength(); i < nnmLength; i++)
		{
			n = nnm.item(i);
			attrName = n.getNodeName();
			attrValue = n.getNodeValue();

			if( attrName.equals( ATTRIBUTE_ID ) )
			{
				try
				{
					id = Integer.parseInt(attrValue);
				}
				catch(NumberFormatException e)
				{
					setErrorMessage("Attribute " + ATTRIBUTE_ID + " has non-numeric value " + attrValue);
					return false;
				}
			}
			else
			{
				// Any attribute other than id rejects the whole message.
				setErrorMessage("Attribute " + attrName + " is not recognized");
				return false;
			}
		}
		
		return rc;
		
	}
	
}
