package com.minobex.sp.product.coast.comm.xml.apps.str;

import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class represents a request message for a disconnected serial test query. 
 */
public class QueryDisconnectedSerialTestsReqMessage extends SMSReqMessage
{
    private boolean shortResponse = false;
    private String user = null;
    private String errorMessage;

    private static final String ELEMENT_DOC = "query_disc_id";
    private static final String ATTRIBUTE_SHORT_RESPONSE = "short";
    private static final String ATTRIBUTE_USER = "user";

    /**
     * Output is a self-closing element; each attribute appears only when it is set, and a null
     * user writes no user attribute.
     */
    public final String formatMessage(boolean incDecl) {
        StringBuffer sb = new StringBuffer(32);
        if (incDecl) sb.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
        sb.append("<" + ELEMENT_DOC + " ");            
            if (shortResponse)
                // Each attribute is a space followed by the attribute Name=Value
                sb.append(ATTRIBUTE_SHORT_RESPONSE + "=\"t\" ");
            if (user != null)
                sb.append(ATTRIBUTE_USER + "=\"" + user.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\" ");
        sb.append("/>\n");
        return sb.toString();
    }

    public final String getErrorMessage() { return errorMessage; }

    // getters
    
    public final boolean isShortResponse() {
        return shortResponse;
    }
    
    public final void setShortResponse(boolean shortResponse) {
        this.shortResponse = shortResponse;
    }
    
    public final String getUser() {
        return user;
    }

    public final void setUser(String user) {
        this.user = user;
    }

    // parser

    public final boolean parseMessage(String msg) {
        DocumentBuilder db = XMLHandler.instance().getDocBuilder();
        // Only printed; a null builder will still fail with a NullPointerException on the parse
        // call below.
        if (db == null) System.out.println("error obtaining an XML document builder");
        InputSource is = new InputSource(new StringReader(msg));
        Document dom = null;
        // Parse errors are printed and parsing reports failure.
        try { dom = db.parse(is); } 
        catch (SAXException se) { System.out.println("Error parsing document: " + se.getMessage()); return false; } 
        catch (IOException e) { System.out.println("IO error: " + e.getMessage()); return false; }

        if (dom.getNodeType() != Node.DOCUMENT_NODE) System.out.println("The root element is not of the type NODE");

        // Now, when we have the DOM (Document Object Model) tree we can
        // Extract all information of interest from there

        Node node = dom.getFirstChild();
        // Ignore the first Declaration node (and still possible other nodes of non-element type)
        // Get the first valid element node
        boolean gotValidNode = false;
        // Skips the declaration, comments and other non-element nodes to reach the first element.
        for (; node != null; node = node.getNextSibling())
        {
            int nt = node.getNodeType();
            if (nt != Node.ELEMENT_NODE) continue;
            gotValidNode = true;
            // An unknown attribute sets the error message and parsing reports failure.
            if (!parseAttributes(node)) return false;
            break;
        }
        if (!gotValidNode) { System.out.println("An element node was not found"); return false; }    
        // Cannot be true once gotValidNode is set, because the loop breaks on a non-null node.
        if (node == null) { System.out.println("Parse error: node is null "); return false; }
        
        // Make sure it is of the correct type
        if (node.getNodeName().equals(ELEMENT_DOC)) {
            return true;
        } else {
            System.out.println("Unrecognized node: " + node.getNodeName());
            return false;
        }
    }
    
    private final boolean parseAttributes(Node node)
    {
        NamedNodeMap attrList = node.getAttributes();
        int size = attrList.getLength();
        // Resetting first makes a missing short attribute mean a full response; only its presence
        // counts, not its value.
        shortResponse = false;
        for (int i = 0; i < size; i++) {
            Node attribute = attrList.item(i);
            String name = attribute.getNodeName();
            String value = attribute.getNodeValue();
            if (name.equals(ATTRIBUTE_SHORT_RESPONSE)) {
                shortResponse = true;
            } else if (name.equals(ATTRIBUTE_USER)) {
                // The user field is only set here, so without a user attribute it keeps the value
                // it already had.
                user = value;
            } else {
                setErrorMessage("Attribute " + name + " is not recognized");
                return false;
            }
        }
        return true;
    }

    public void setErrorMessage(String msg) {
        errorMessage = msg;
    }

}
