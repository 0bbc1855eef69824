/*
 * Builds and reads the modify_ts request for one TS record, the same way as the SUT request. The
 * reused TsInformationElement is loaded before formatting. On parse, the first ts child is handed
 * to that element, and its TsInfo is kept only on success.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSReqMessage;

import org.w3c.dom.Node;

public class ModifyTsReqMessage extends SMSReqMessage 
{
	private final TsInformationElement tsElement = new TsInformationElement();
	/**
	 * The TS to modify
	 */
	private TsInfo tsInfo = null;

	private static final String ELEMENT_MESSAGE = "modify_ts";

	public ModifyTsReqMessage() { }

	public TsInfo getTsInfo() { return tsInfo; }
	public void setTsInfo(final TsInfo tsInfo) { this.tsInfo = tsInfo; }

	/**
	 * Format the required message
	 */
	@Override
	public String formatMessage(final boolean includeDecl)
	{
		final StringBuffer buffer = new StringBuffer();
		
		// The shared helper is loaded with the current TsInfo so the output matches this message,
		// not a previous call.
		tsElement.setTsInfo(tsInfo);
		if (includeDecl) {
			buffer.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
		}
		buffer.append("<" + ELEMENT_MESSAGE + ">\n");
		buffer.append(tsElement.formatElement());
		buffer.append("</" + ELEMENT_MESSAGE + ">\n");

		return buffer.toString();
	}

	/**
	 * Parse the required message 
	 */
	@Override
	public boolean parseMessage(final String messageData)
	{
		final Node root = getFirstRootElement(messageData);
		if (root == null) return false;
		
		if (root.getNodeName().equals(ELEMENT_MESSAGE)) 
		{
			Node child = root.getFirstChild();
			for (; child != null; child = child.getNextSibling()) 
			{
				// Whitespace text and other non-element nodes are skipped. The first ts element
				// decides the outcome.
				if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("ts"))
				{
					if (tsElement.parseElement(child))
					{						
						tsInfo = tsElement.getTsInfo();
						return true;
					}
					setErrorMessage(tsElement.getErrorMessage());
					return false;
				}
			}
			// This is reached when the root is modify_ts but has no ts element child.
			setErrorMessage("Mandatory element: ts missing");
			return false;
		}
		setErrorMessage("Unrecognized element: " + root.getNodeName());
		return false;
	}

}
