/*
 * Converts a list of NameValuePair objects to and from XML as an nvps wrapper holding one nvp
 * element per pair, each with attributes n and v. formatElement writes the current list;
 * parseElement replaces it with the pairs read from a node and reports failure through
 * getErrorMessage. getNameValuePair and setNameValuePair treat the list as holding a single pair.
 */
package com.minobex.sp.comm.xml.system;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NameValuePairsElement 
{
    public final static String ELEMENT_START = "nvps";
    public static final String ELEMENT_NVP = "nvp";
    
    //------------
    // XML attributes
    //------------
    private final static String ATTRIBUTE_NAME = "n";
    private final static String ATTRIBUTE_VALUE = "v";

    private String errorMessage;
    private List<NameValuePair> values;
    
    public NameValuePairsElement() 
    {
        values = new ArrayList<NameValuePair>();
    }
    
    /**
     * Returns null both when the list is empty and when its first entry is null.
     */
    public final NameValuePair getNameValuePair() {

        if (0 < values.size()) {
            NameValuePair value = values.get(0);
            if (null != value) {
                return value;
            }
        }
        return null;
    }

    /**
     * Clears the list first, so afterwards it holds exactly this one pair.
     */
    public final void setNameValuePair(NameValuePair item) 
    {
    	if (null == item) throw new NullPointerException("item is null");
    	values.clear();
    	values.add(item);
    }
    
    public final List<NameValuePair> getNameValuePairs() { return values; }

    /**
     * The list is kept by reference, so later format calls reflect changes the caller makes to it.
     */
    public final void setNameValuePairs(List<NameValuePair> list) 
    {
    	if (null == list) throw new NullPointerException("nvps is null");
        values = list;
    }
    
    public final String formatElement() 
    {
    	StringBuilder doc = new StringBuilder();
        formatElement(doc);
        return doc.toString();
    }

    /**
     * Writes <nvps>, then one nvp line per pair with its escaped n and v attributes, then </nvps>;
     * an empty list gives just the opening and closing tags.
     */
    public final void formatElement(StringBuilder doc) 
    {
        NameValuePair nvp;
        doc.append('<').append(ELEMENT_START).append(">\n");
        for (int i = 0; i < values.size(); i++) 
        {
            nvp = values.get(i);
            doc.append('<').append(ELEMENT_NVP);
            XMLHandler.FormatAttribute(doc, ATTRIBUTE_NAME, XMLHandler.encodeXMLString(nvp.getName()));
            XMLHandler.FormatAttribute(doc, ATTRIBUTE_VALUE, XMLHandler.encodeXMLString(nvp.getValueStr()));
            doc.append(" />\n");
        }
        doc.append("</").append(ELEMENT_START).append(">\n");
    }

    // ------------------------------------------------------------------------
    // XML parsing
    // ------------------------------------------------------------------------
    public final String getErrorMessage() { return errorMessage; }

    public final boolean parseElement(Node node) {
        if (node == null) {
            setErrorMessage("null nvp node");
            return false;
        }

        if (node.getNodeName().equals(ELEMENT_START)) 
        {
            // A new list is started before reading, so the pairs held before are dropped even when
            // parsing then fails part way, leaving only those read before the failure.
            values = new Vector<NameValuePair>();
            return parseNameValuePairsElement(node);
        } 
        else 
        {
            setErrorMessage("Do not recognize element: " + node.getNodeName());
            return false;
        }
    }


    private final boolean parseNameValuePairsElement(Node doc) 
    {
        Node child = doc.getFirstChild();
        while (child != null) 
        {
            if (child.getNodeType() == Node.ELEMENT_NODE) 
            {
                if (!child.getNodeName().equals(ELEMENT_NVP)) 
                {
                    setErrorMessage("Invalid element, expected " + ELEMENT_NVP + "got " + child.getNodeName());
                    return false;
                }
                if (!parseNameValuePairElement(child)) 
                {
                    return false;
                }
            }
            child = child.getNextSibling();
        }
        return true;
    }

    /**
     * Both n and v must be present, and an empty string counts as present. Attributes other than
     * these two are ignored.
     */
    private final boolean parseNameValuePairElement(Node doc) 
    {
        NamedNodeMap attribs = doc.getAttributes();
        int attribCount = attribs.getLength();

        String name = null;
        String value = null;

        for (int i = 0; i < attribCount; ++i) 
        {
            Node a = attribs.item(i);
            String attribName = a.getNodeName();
            String attribValue = a.getNodeValue();

            if (attribName.equals(ATTRIBUTE_NAME)) {
                name = attribValue;
            } else if (attribName.equals(ATTRIBUTE_VALUE)) {
                value = attribValue;
            }
        }

        // ensure required fields are present
        if ((name == null) || (value == null)) {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }

        // add in a name value object
        values.add(new NameValuePair(name, value));

        return true;
    }


    private final void setErrorMessage(String message) {
        errorMessage = message;
    }
}
