/*
 * Builds and reads the delete_ts request, an XML message whose root element holds one mandatory
 * idnp id/name pair. Formatting pushes the held pair into a reused IdNamePairElement and wraps its
 * output in the root tags. Parsing looks for the first idnp child of a delete_ts root, takes the
 * pair from the same helper, and records an error message on any failure. Until it is set or
 * parsed, the pair is (-1, "").
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.IdNamePairElement;
import com.minobex.sp.comm.xml.system.SMSReqMessage;

import org.w3c.dom.Node;

public class DeleteTsReqMessage extends SMSReqMessage
{
    /**
     * This single helper serves both directions, so each format or parse call replaces the pair it
     * holds.
     */
    private final IdNamePairElement idnpe = new IdNamePairElement();
    private IdNamePair idNamePair = new IdNamePair (-1, "");

    private static final String ELEMENT_MESSAGE = "delete_ts";

    /** Creates a new instance of DeleteTsReqMessage */
    public DeleteTsReqMessage()
    {
    }

    public IdNamePair getIdNamePair() 
    {
            return idNamePair;
    }

    public void setIdNamePair(IdNamePair newValue) 
    {
            idNamePair = newValue;
    }

    public String formatMessage(boolean tag)
    {
        final StringBuilder sb = new StringBuilder ();

        // The pair is loaded into the helper on every call so the output reflects the current
        // value and not the helper's previous state.
        idnpe.setIdNamePair (idNamePair);

        if (tag)
        {
            // The declaration is written only when tag is true.
            sb.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
        }
        sb.append("<" + ELEMENT_MESSAGE + ">\n" +
                  idnpe.formatElement() +
                  "</" + ELEMENT_MESSAGE + ">\n"
        );
        return sb.toString();
    }

    public boolean parseMessage(String string)
    {
        boolean valid = false;
        Node node;

        // A null root gives false with no error message set.
        node = getFirstRootElement(string);
        if (node != null) 
        {
            valid = false;

            //  Is it the right element?
            if ( node.getNodeName().equals(ELEMENT_MESSAGE) == true )
            {   
                // Found correct root element
                node = node.getFirstChild();

                while (node != null) 
                {
                    if (node.getNodeType() == Node.ELEMENT_NODE) 
                    {
                        if ( node.getNodeName().equals("idnp") )
                        {   // process the IdNamePair
                            if ( idnpe.parseElement(node) == true )
                            {
                                idNamePair = idnpe.getIdNamePair();
                                valid = true;
                            }
                            else
                            {   // Failed to parse
                                setErrorMessage (idnpe.getErrorMessage());
                                valid = false;
                            }
                            // Stopping here keeps node non-null, so a failed idnp parse keeps its
                            // own error and is not reported as missing.
                            break;
                        }
                    }
                    // Real mandatory element not found yet, go to next sibling
                    node = node.getNextSibling();
                }

                // This is reached with node null only when no idnp element was found among the
                // root's children.
                if ( node == null )
                {   // Mandatory id/name pair not found
                    setErrorMessage ("Mandatory element: " + "idnp" + " missing");
                    valid = false;
                }
            }
            else
            {   // Unrecognized element
                setErrorMessage ("Unrecognized element: " + node.getNodeName());
                valid = false;
            }
        }
        return valid;
    }
}
