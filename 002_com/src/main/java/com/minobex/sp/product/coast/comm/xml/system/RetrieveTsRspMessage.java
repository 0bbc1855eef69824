package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSRspMessage;

import org.w3c.dom.Node;

/**
 * Response carrying one TS information block inside a retrieved_ts root, along with the license
 * counts.
 */
public class RetrieveTsRspMessage extends SMSRspMessage
{
    private final TsInformationElement tsElement = new TsInformationElement();
    private TsInfo tsInfo = new TsInfo();

    private static final String ELEMENT_MESSAGE = "retrieved_ts";
    
    /**
     * Gets the object that contains requested TS information 
     * @return the TS information object
     */
    public TsInfo getTsInfo()
    {
        return tsInfo;
    }
    
    /**
     * Sets the object that contains TS information to send to the client
     * @param tsInfo the TS information object
     */
    public void setTsInfo(TsInfo tsInfo)
    {
        this.tsInfo = tsInfo;
    }

    /**
     * @return A String containing an XML formatted message.
     * @param addHeader
     */
    @Override
    public final String formatMessage(boolean addHeader)
    {
        StringBuilder xml = new StringBuilder();

        tsElement.setTsInfo(tsInfo);
        // License counts come from the static TsLicenseInfo store, not from tsInfo, so they are
        // sent with every response.
        tsElement.setLicenseCounts( TsLicenseInfo.GetLicenseCounts() );
        if(addHeader) { xml.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n"); }
        // Send the ts element
        xml.append( "<" + ELEMENT_MESSAGE + ">\n" + tsElement.formatElement() + "</" + ELEMENT_MESSAGE + ">\n");
        return xml.toString();
    }

    /** 
     * Parses a String containing an xml formatted representation of this message
     * as an java object.
     * @return true if successful
     * @param xml
     */
    @Override
    public boolean parseMessage(String xml)
    {
        Node node;
        Node rootNode;

        rootNode = getFirstRootElement(xml);
        if (rootNode == null)
        {
            return false;
        }
        
        // Parse the message
        if (!rootNode.getNodeName().equals(ELEMENT_MESSAGE))
        {
            setErrorMessage("Unrecognized element: " + rootNode.getNodeName());
            return false;
        }
        
        // Parse all the elements
        node = rootNode.getFirstChild();
        while (node != null)
        {
            if (node.getNodeType() != Node.ELEMENT_NODE)
            {
                node = node.getNextSibling();
                continue;
            }

            if (node.getNodeName().equals("ts"))
            {
                // Only the first ts element is parsed; anything after it is ignored
                if (tsElement.parseElement(node))
                {
                    tsInfo = tsElement.getTsInfo();
                    // Parsing writes the received counts back into the static store, so it changes
                    // state shared beyond this message.
                    TsLicenseInfo.SetLicenseCounts( tsElement.getLicenseCounts() );
                    return true;
                }
                else
                {
                    setErrorMessage(tsElement.getErrorMessage());
                    return false;
                }
            }
            node = node.getNextSibling();
        } // while
        
        // Reached when there is no ts child; the static license counts stay unchanged.
        setErrorMessage("Mandatory element: ts missing");
        return false;
    } // parseMessage

}
