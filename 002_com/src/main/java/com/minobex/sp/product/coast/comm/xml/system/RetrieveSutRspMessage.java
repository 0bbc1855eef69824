package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSRspMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.Node;

/**
 * Response carrying one SUT information block inside a retrieved_sut root.
 */
public class RetrieveSutRspMessage extends SMSRspMessage
{
    private final SutInformationElement sutElement      = new SutInformationElement();
    private SutInfo sutInfo = new SutInfo();

    private static final String E_MESSAGE = "retrieved_sut";

    /**
     * Gets the object that contains requested SUT information 
     * @return the SUT information object
     */
    public final SutInfo getSutInfo()
    {
        return sutInfo;
    }

    /**
     * Sets the object that contains SUT information to send to the client
     * @param sutInfo the SUT information object
     */
    public final void setSutInfo(SutInfo sutInfo)
    {
        this.sutInfo = sutInfo;
    }

    /**
     * @return A String containing an XML formatted message.
     * @param addHeader
     */
    @Override
    public final String formatMessage(boolean addHeader)
    {
        StringBuilder xml = new StringBuilder();

        // The element is refreshed from the current SutInfo each time, so setSutInfo after
        // construction still takes effect.
        sutElement.setSutInfo(sutInfo);
        if(addHeader) { xml.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n"); }
        // Send the the sut element
        XMLHandler.OpenElement(xml, E_MESSAGE);
        xml.append(sutElement.formatElement());
        XMLHandler.CloseElement(xml, E_MESSAGE);
        return xml.toString();
    }

    /** 
     * Parses a String containing an xml formatted representation of this message
     * as an java object.
     * @return true if successful
     * @param xml
     */
    @Override
    public final boolean parseMessage(String xml)
    {
        Node node;
        Node rootNode;

        rootNode = getFirstRootElement(xml);
        if (rootNode == null)
        {
            return false;
        }
        
        // Parse the message
        if (!rootNode.getNodeName().equals(E_MESSAGE))
        {
            setErrorMessage("Unrecognized element: " + rootNode.getNodeName());
            return false;
        }
        
        // Parse all the elements
        node = rootNode.getFirstChild();
        while (node != null)
        {
            // Text and comment nodes between elements are skipped so that whitespace does not stop
            // the search.
            if (node.getNodeType() != Node.ELEMENT_NODE)
            {
                node = node.getNextSibling();
                continue;
            }

            if (node.getNodeName().equals("sut"))
            {
                // Only the first sut element is parsed; anything after it is ignored
                if (sutElement.parseElement(node))
                {
                    // On success the parsed object replaces the held one; on failure the previous
                    // SutInfo stays in place.
                    sutInfo = sutElement.getSutInfo();
                    return true;
                }
                else
                {
                    setErrorMessage(sutElement.getErrorMessage());
                    return false;
                }
            }
            node = node.getNextSibling();
        } // while
        
        // Reached when no sut child exists; unknown element names are passed over silently.
        setErrorMessage("Mandatory element: sut missing");
        return false;
    } // parseMessage
}
