/*
 * Builds and reads a vsa_rsp XML message that carries two lists, one handled by a VsaElement and
 * one by an IdNamePairElement. formatMessage writes the root element and has each helper format
 * its list inside it. parseMessage parses the text into a DOM, finds the first top-level element
 * and passes it to parseElement, which clears both lists and refills them from the vsas and idnps
 * children. Both directions share the list fields, so a parse overwrites whatever was set or
 * formatted before.
 */
package com.minobex.sp.product.coast.comm.vsa;

import com.minobex.sp.comm.xml.system.IdNamePairElement;
import com.minobex.sp.comm.xml.system.SMSRspMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VsaRspMessage
    extends SMSRspMessage
{
    /**
     * The getters return these list objects directly. A list given to setVsas or setIdNamePairs is
     * the same object that a later parseElement clears and refills.
     */
    private ArrayList vsas = new ArrayList();
    private ArrayList idnps = new ArrayList();
    /**
     * Both helpers are created once and reused for every format and parse call on this message.
     */
    private final VsaElement vsaElement = new VsaElement();
    private final IdNamePairElement idnpElement = new IdNamePairElement();
    static private final String ELEMENT_DOC = "vsa_rsp";

    public VsaRspMessage()
    {
    }

    public final ArrayList getIdNamePairs()
    {
        return idnps;
    }

    public final void setIdNamePairs(ArrayList aIdnps)
    {
        idnps = aIdnps;
    }

    public final ArrayList getVsas()
    {
        return vsas;
    }

    public final void setVsas(ArrayList aVsas)
    {
        vsas = aVsas;
    }

    public final String formatMessage(boolean includeHeader)
    {
        StringBuffer sbMessage = new StringBuffer();

        if (includeHeader)
        {
            sbMessage.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
        }

        // Writes the opening tag with a trailing space, as "<vsa_rsp >". The VSA list is written
        // before the id-name pairs.
        sbMessage.append("<").append(ELEMENT_DOC).append(" ").append(">");

        sbMessage.append(vsaElement.formatList(vsas));
        sbMessage.append(idnpElement.formatList(idnps));

        sbMessage.append("</" + ELEMENT_DOC + ">\n");

        return sbMessage.toString();
    }

    public final boolean parseMessage(String msg)
    {
        // Failures in this method are reported only on standard output and by a false result.
        // setErrorMessage is not used until parseElement runs.
        DocumentBuilder db = XMLHandler.instance().getDocBuilder();

        Node n = null;
        Document d = null;

        if (db == null)
        {
            System.out.println("error obtaining an XML document builder");
        }

        InputSource src = new InputSource(new StringReader(msg));

        try
        {
            // If parsing throws, the error is printed and the method returns false.
            d = db.parse(src);
        }
        catch (SAXException e)
        {
            // parse error encountered
            System.out.println("Error parsing document: " + e.getMessage());
            return (false);
        }
        catch (IOException e)
        {
            System.out.println("IO error: " + e.getMessage());
            return (false);
        }

        // got the document; get the root node - should be of type NODE
        if (d.getNodeType() != Node.DOCUMENT_NODE)
        {
            System.out.println("The root element is not of the type NODE");
        }

        // now, get to the first level element node below root
        boolean haveValue = false;
        // Walks the document's top-level children and stops at the first element, so leading
        // comments or processing instructions are passed over. For "<!-- c
        // --><vsa_rsp>...</vsa_rsp>" the loop skips the comment and stops on vsa_rsp.
        n = d.getFirstChild();
        while (n != null)
        {
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
                // got the element node we were looking for
                haveValue = true;
                break;
            }
            n = n.getNextSibling();
        }

        if (haveValue == false)
        {
            System.out.println("An element node was not found");
            return (false);
        }

        if (n == null)
        {
            // Should never have this
            System.out.println("Parse error: node is null ");
            return (false);
        }

        // convert n to a VsaRspElement
        if (n.getNodeName().equals(ELEMENT_DOC))
        {
            return parseElement(n);
        }
        else
        {
            System.out.println("Unrecognized node: " + n.getNodeName());
            return false;
        }
    }

    private final boolean parseElement(Node rootNode)
    {
        // Both lists are emptied first, so a successful parse leaves only this message's items.
        // Because the same list objects are reused, references obtained earlier from the getters
        // see the new contents.
        vsas.clear();
        idnps.clear();

        Node node = rootNode;
        if (node == null)
        {
            setErrorMessage("null VSA Rsp Message node");
            System.out.println("null VSA Rsp Message node");
            return false;
        }
        if (node.getNodeName().equals(ELEMENT_DOC))
        {
            Node child = node.getFirstChild();
            while (child != null)
            {
                // Whitespace text between child elements is skipped, and elements other than vsas
                // and idnps are ignored without error.
                if (child.getNodeType() != Node.ELEMENT_NODE)
                {
                    // Skip non-elements
                    child = child.getNextSibling();
                    continue;
                }
                if ("vsas".equals(child.getNodeName()))
                {
                    // If several vsas elements appear, each one's items go into the same list in
                    // document order. The first list that fails stops the parse and stores the
                    // helper's message with a prefix.
                    if (vsaElement.parseList(child, vsas) == false)
                    {
                        setErrorMessage("Invalid VSAs: " + vsaElement.getErrorMessage());
                        return false;
                    }
                }
                else if ("idnps".equals(child.getNodeName()))
                {
                    if (idnpElement.parseList(child, idnps) == false)
                    {
                        setErrorMessage("Invalid IdNamePair: " + idnpElement.getErrorMessage());
                        return false;
                    }
                }
                child = child.getNextSibling();
            }
            return true;
        }
        setErrorMessage("Not a VSA Rsp Msg node");
        return false;
    }
}
