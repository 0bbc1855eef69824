package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.IdNamePairElement;
import com.minobex.sp.comm.xml.system.SMSReqMessage;

import org.w3c.dom.Node;

/**
 * Request for a single SUT, identified by one idnp element under a retrieve_sut root.
 */
public class RetrieveSutReqMessage extends SMSReqMessage
{
    private final IdNamePairElement idNamePairElement = new IdNamePairElement();
    /**
     * Placeholder pair with id -1 until a caller sets one or a parse replaces it.
     */
    private IdNamePair idNamePair = new IdNamePair(-1, "");

    private static final String ELEMENT_MESSAGE = "retrieve_sut";
    /**
     * Gets the IdNamePair object associated with this request 
     * @return the IdNamePair
     */
    public IdNamePair getIdNamePair()
    {
        return idNamePair;
    }
    /**
     * Sets the IdNamePair object to be sent this request
     * @param idNamePair the IdNamePair
     */
    public void setIdNamePair(IdNamePair idNamePair)
    {
        this.idNamePair = idNamePair;
    }

    /**
     * @return A String containg an XML formatted message.
     * @param addHeader
     */
    @Override
    public String formatMessage(boolean addHeader)
    {
        StringBuilder xml = new StringBuilder();

        // The shared element is loaded from the current pair on every format, so a later
        // setIdNamePair is picked up.
        idNamePairElement.setIdNamePair(idNamePair);
        if(addHeader) { xml.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n"); }
        xml.append( "<" + ELEMENT_MESSAGE + ">\n" + idNamePairElement.formatElement() + "</" + ELEMENT_MESSAGE + ">\n");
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

        // A null root means the string could not be read as XML; no error message is set here.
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
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                String nodeName = node.getNodeName();
                // Only the first idnp child is used; the method returns as soon as it is parsed,
                // and later children are not examined.
                if (nodeName.equals("idnp"))
                {
                    if (idNamePairElement.parseElement(node))
                    {
                        idNamePair = idNamePairElement.getIdNamePair();
                        return true;
                    }
                    else
                    {
                        setErrorMessage(idNamePairElement.getErrorMessage());
                        return false;
                    }
                }
            }
            node = node.getNextSibling();
        } // while
        
        // Reached when the root has no idnp child at all, including an empty root.
        setErrorMessage("Mandatory element: idnp missing");
        return false;
    } // parseMessage
}
