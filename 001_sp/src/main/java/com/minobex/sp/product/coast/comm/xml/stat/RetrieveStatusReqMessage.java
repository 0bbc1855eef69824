package com.minobex.sp.product.coast.comm.xml.stat;

import com.minobex.sp.comm.xml.system.SMSReqMessage;

import org.w3c.dom.Node;

/**
 * Empty-bodied retrieve_status request; the element carries no attributes or children.
 */
public class RetrieveStatusReqMessage extends SMSReqMessage
{
	/*
	* Request for status information.
	*/
    private final static String ELEMENT_MESSAGE = "retrieve_status";

	public RetrieveStatusReqMessage()
	{
		super();
	}

    @Override
    public String formatMessage(boolean prependXmlDeclaration)
	{
		// The declared us-ascii encoding holds because only fixed ASCII text is written.
		StringBuffer sb = new StringBuffer();

		if(prependXmlDeclaration == true)
			sb.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");

		sb.append("<" + ELEMENT_MESSAGE + ">\n");
		sb.append("</" + ELEMENT_MESSAGE + ">\n");

		return sb.toString();
	}

	@Override
	public boolean parseMessage(String xml)
	{
		/*
		* This method takes an XML fragment representing a RETRIEVE_STATUS message and
		* parses it. If there is an error in the XML, a message describing the error is
		* put into errorMessage and false is returned. If there are no errors processing
		* the message, parseMessage returns true.
		*/
		Node rootNode = getFirstRootElement(xml);

		if(rootNode == null)
			return false;

		// Only the root name is checked; any children are ignored.
		if(rootNode.getNodeName().equals(ELEMENT_MESSAGE) == true)
			return true;

		setErrorMessage("Unrecognized element: " + rootNode.getNodeName());

		return false;
	}
}
