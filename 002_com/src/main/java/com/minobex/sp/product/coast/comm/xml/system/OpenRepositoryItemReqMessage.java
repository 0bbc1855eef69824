/*
 * Builds and reads a request that names one repository item. The item is kept only inside the
 * RepositoryItemInfoElement helper, so the getter, the setter, formatting and parsing all go
 * through it. The root element name is fixed per instance by the constructor, which lets a
 * subclass reuse the same layout under another name.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSReqMessage;

import org.w3c.dom.Node;

public class OpenRepositoryItemReqMessage extends SMSReqMessage 
{
	private final RepositoryItemInfoElement ele = new RepositoryItemInfoElement();

    /**
     * This is set once per constructor. parseMessage accepts only a root with exactly this name.
     */
    private final String ELEMENT_MESSAGE;

	public OpenRepositoryItemReqMessage() 
	{
        this.ELEMENT_MESSAGE = "open_repository_item";
	}

    protected OpenRepositoryItemReqMessage(String elementName)
	{
        this.ELEMENT_MESSAGE = elementName;
	}
	
	/**
	 * The item info to request
	 */
	public RepositoryItemInfo getRepositoryItemInfo()
	{
		return ele.getRepositoryItemInfo();
	}
	
	public void setRepositoryItemInfo(final RepositoryItemInfo userInfo)
	{
		ele.setRepositoryItemInfo(userInfo);
	}
	
	/**
	 * Format the required message
	 */
	@Override
	public String formatMessage(final boolean includeDecl)
	{
		final StringBuilder buffer = new StringBuilder();
		if (includeDecl) {
			buffer.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
		}
		// The root tag is written with a space before the closing bracket. The item element's own
		// output goes between the tags.
		buffer.append('<' + ELEMENT_MESSAGE + " >\n" + ele.formatElement() + "</" + ELEMENT_MESSAGE + ">\n");
	    
		return buffer.toString();
	}

	/**
	 * Parse the requested message 
	 */
	@Override
	public boolean parseMessage(String messageData)
	{
		final Node root = getFirstRootElement(messageData);
		if (root == null) return false;
		
		if (root.getNodeName().equals(ELEMENT_MESSAGE)) 
		{
			Node child = root.getFirstChild();
			for (; child != null; child = child.getNextSibling()) 
			{
				// Only the first repository_item child counts. If the root matches but has no such
				// child, the method returns false without setting an error message.
				if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("repository_item"))
				{
					if (ele.parseElement(child))
						return true;
					setErrorMessage(ele.getErrorMessage());
					return false;
				}
			}
		}
		else
		{
			setErrorMessage("Unrecognized element: " + root.getNodeName());
		}
		return false;
	}
}
