/*
 * Carries a requested repository item as raw XML text. It formats that text inside an
 * open_repository_item_rsp element and, on parse, exposes the first child element as a DOM node.
 * The string and the node are kept side by side: setEnclosedItem sets only the string, while
 * parseMessage sets both.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSRspMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.Node;

/**
 * The requested repository item for the specified arguments
 */
public final class OpenRepositoryItemRspMessage extends SMSRspMessage 
{
	private String itemElement = "";
	private Node itemNode = null;

	private final String E_MSG = "open_repository_item_rsp";
	
	public OpenRepositoryItemRspMessage() {
	}
	
	/**
	 * The item requested or null if none was parsed
	 */
	public Node getEnclosedItem()
	{
		return itemNode;
	}
	
	public String getEnclosedItemString()
	{
		return itemElement;
	}
	
	/**
	 * The node is cleared so that getEnclosedItem cannot return a node left over from an earlier
	 * parse that no longer matches the new string.
	 */
	public void setEnclosedItem(final String element)
	{
		itemElement = element;
		itemNode = null;
	}
	
	/**
	 * Format the response message 
	 */
	@Override
	public String formatMessage(final boolean includeDecl)
	{
		final StringBuilder buffer = new StringBuilder();
		if (includeDecl) {
			buffer.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
		}
		XMLHandler.FormatElement(buffer, E_MSG, itemElement);
		return buffer.toString();
	}
	
	/**
	 * Parse the response message
	 */
	@Override
	public boolean parseMessage(final String messageData)
	{
		// The whole incoming message is stored, including the wrapper element, and this happens
		// before validation, so a failed parse still replaces the string.
		itemElement = messageData;
		
		final Node root = getFirstRootElement(messageData);
		if (root == null) return false;
		
		if (root.getNodeName().equals(E_MSG)) 
		{
			Node child = root.getFirstChild();
			for (; child != null; child = child.getNextSibling())
			{
				if (child.getNodeType() == Node.ELEMENT_NODE)
				{
					itemNode = child;
					return true;
				}
			}			
			// Without a child element this still succeeds, and itemNode keeps whatever value it
			// had before this call.
			return true;
		}
		setErrorMessage("Unrecognized element: " + root.getNodeName());
		return false;
	}
}
