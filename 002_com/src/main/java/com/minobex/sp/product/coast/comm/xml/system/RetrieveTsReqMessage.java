package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.IdNamePairElement;
import com.minobex.sp.comm.xml.system.SMSReqMessage;

import org.w3c.dom.Node;

/**
 * Request for a TS by idnp, with an optional empty reg element that sets the register flag.
 */
public class RetrieveTsReqMessage extends SMSReqMessage
{
    private IdNamePairElement idNamePairElement = new IdNamePairElement();
    private IdNamePair idNamePair = new IdNamePair(-1, "");
    private boolean register = false;

    private static final String ELEMENT_MESSAGE = "retrieve_ts";
    private static final String ELEMENT_REG = "reg";

    /**
     * Gets the IdNamePair object associated with this request 
     * @return the IdNamePair
     */
    public final IdNamePair getIdNamePair()
    {
        return idNamePair;
    }

    /**
     * Sets the IdNamePair object to be sent this request
     * @param idNamePair the IdNamePair
     */
    public final void setIdNamePair(IdNamePair idNamePair)
    {
        this.idNamePair = idNamePair;
    }

    /**
     * @return true if the register flag is set
     */
    public final boolean isRegister()
    {
        return register;
    }

    /**
     * Sets the register flag
     * @param register true to send the register element
     */
    public final void setRegister(boolean register)
    {
        this.register = register;
    }

    /**
     * @return A String containg an XML formatted message.
     * @param addHeader
     */
    @Override
    public final String formatMessage(boolean addHeader)
    {
        StringBuilder xml = new StringBuilder();

        idNamePairElement.setIdNamePair(idNamePair);
        // The reg element, when present, is written before idnp; the parser accepts either order.
        if(addHeader) { xml.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n"); }
        xml.append("<");
        xml.append(ELEMENT_MESSAGE);
        xml.append(">\n");
        if (register)
        {
            xml.append("<");
            xml.append(ELEMENT_REG);
            xml.append("/>\n");
        }
        xml.append(idNamePairElement.formatElement());
        xml.append("</");
        xml.append(ELEMENT_MESSAGE);
        xml.append(">\n");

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

        // The id is reset to -1 so the missing-idnp check below cannot pass on a pair left over
        // from an earlier call.
        idNamePair.setId(-1);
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
        
        // Unlike the SUT request, the whole child list is walked so both idnp and reg can be
        // found; a repeated idnp overwrites the earlier one.
        while (node != null)
        {
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                if (node.getNodeName().equals("idnp"))
                {
                    if (idNamePairElement.parseElement(node))
                    {
                        idNamePair = idNamePairElement.getIdNamePair();
                    }
                    else
                    {
                        setErrorMessage(idNamePairElement.getErrorMessage());
                        return false;
                    }
                }
                else if (node.getNodeName().equals(ELEMENT_REG))
                {
                    // Only presence matters; reg is never cleared by parsing, so a flag set before
                    // a parse stays true.
                    register = true;
                }
            }
            node = node.getNextSibling();
        } // while
        
        // An idnp that parses with id -1 is treated the same as a missing one.
        if (idNamePair.getId() == -1)
        {
            setErrorMessage("Mandatory element: idnp missing");
            return false;
        }
        return true;
    } // parseMessage
}
