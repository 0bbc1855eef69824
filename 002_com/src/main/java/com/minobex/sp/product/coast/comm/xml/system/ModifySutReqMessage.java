/*
 * Builds and reads the XML request that carries one SUT record for modification. formatMessage
 * loads the held SutInfo into the reused SutInformationElement and wraps that element's output in
 * a modify_sut element. parseMessage reads the message back by handing the first sut child to the
 * same element helper and keeping the SutInfo it produces. Failures are reported as false, with
 * the reason stored through setErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.Node;

/**
 * Request to modify an existing SUT
 */
public class ModifySutReqMessage extends SMSReqMessage
{
	/**
	 * One helper instance serves both formatting and parsing, so its state always reflects the
	 * most recent call.
	 */
	private final SutInformationElement sutElement = new SutInformationElement();
	/**
	 * The SUT to modify
	 */
	private SutInfo sutInfo = null;

    private static final String E_MESSAGE = "modify_sut";

    public ModifySutReqMessage() {
	}

    public final SutInfo getSutInfo()
	{
		return sutInfo;
	}

    public final void setSutInfo(final SutInfo sutInfo)
	{
		this.sutInfo = sutInfo;
	}

	/**
	 * Format the required message
	 */
	@Override
    public final String formatMessage(final boolean includeDecl)
	{
		final StringBuilder buffer = new StringBuilder();

		// The helper must be refreshed before formatting, or it would emit whatever SUT it held
		// from an earlier format or parse.
		sutElement.setSutInfo(sutInfo);
		if (includeDecl) 
		{
			buffer.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
		}

		XMLHandler.OpenElement(buffer, E_MESSAGE);
		buffer.append(sutElement.formatElement());
		XMLHandler.CloseElement(buffer, E_MESSAGE);

		return buffer.toString();
	}

	/**
	 * Parse the required message
	 */
	@Override
    public final boolean parseMessage(String messageData)
	{
		final Node root = getFirstRootElement(messageData);
		// A missing root returns false without this class setting its own error text.
		if (root == null) return false;

		if (root.getNodeName().equals(E_MESSAGE))
		{
			Node child = root.getFirstChild();
			for (; child != null; child = child.getNextSibling())
			{
				if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("sut"))
				{
					// Only the first sut child is used: a failure there ends the parse, and later
					// sut siblings are never looked at.
					if (sutElement.parseElement(child))
					{						
						sutInfo = sutElement.getSutInfo();
						return true;
					}
					setErrorMessage(sutElement.getErrorMessage());
					return false;
				}
			}
            setErrorMessage("Mandatory element: sut missing");
			return false;
		}
		setErrorMessage("Unrecognized element: " + root.getNodeName());
		return false;
	}
}
