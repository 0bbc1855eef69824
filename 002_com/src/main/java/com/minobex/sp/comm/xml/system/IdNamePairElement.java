/*
 * Converts one IdNamePair to and from an XML element named idnp with attributes id and n, and a
 * list of pairs to and from an idnps wrapper. A single held pair is the working object:
 * formatElement writes it, parseElement fills it in place, and formatList and parseList route
 * every list item through it. Failures are reported by a false return together with the text from
 * getErrorMessage.
 */
package com.minobex.sp.comm.xml.system;

import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class IdNamePairElement 
{
	/**
	 * Placeholder pair with id -1 and an empty name; parsing overwrites its fields rather than
	 * replacing the object.
	 */
	private IdNamePair idNamePair = new IdNamePair(-1, "");
	private String errorMessage;
    
	// --------------------
	// element names 
	// --------------------
	public static final String ELEMENT_IDNAMEPAIR = "idnp";
		
    public final IdNamePair getIdNamePair() { return idNamePair; }

    public final void setIdNamePair(IdNamePair in_value) 
    {
    	if (null == in_value) throw new NullPointerException("info is null");
    	idNamePair = in_value;
    }

    
    public final static String ELEMENT_DOC = "idnp";
    public final static String ELEMENT_DOCS = "idnps";
    
    /**
     * Writes the id and the escaped name as attributes, e.g. id 3 and name "a&b" give <idnp id="3"
     * n="a&amp;b" />.
     */
    public final String formatElement() 
    {
    	StringBuilder doc = new StringBuilder();
        doc.append('<').append(ELEMENT_IDNAMEPAIR).append(' ');
        doc.append(ATTRIBUTE_ID).append("=\"").append(idNamePair.getId()).append("\" ");
        doc.append(ATTRIBUTE_NAME).append("=\"").append(XMLHandler.encodeXMLString(idNamePair.getName())).append("\" ");
        doc.append("/>\n"); 
        return doc.toString();
    }
    
    public final String formatList(Collection<IdNamePair> list) 
    {
    	StringBuilder doc = new StringBuilder(512);
        doc.append("<").append(ELEMENT_DOCS).append(">\n");
        for (Iterator<IdNamePair> iter = list.iterator(); iter.hasNext(); ) 
        {
        	IdNamePair value = iter.next();
        	// Each item becomes the held pair in turn, so after the call getIdNamePair returns the
        	// last item of the list, or the earlier pair if the list is empty.
        	idNamePair = value;
            doc.append(formatElement());
        }
        doc.append("</").append(ELEMENT_DOCS).append(">\n");        
        return doc.toString();
    }    
    
    // ------------------------------------------------------------------------
    // XML parsing
    // ------------------------------------------------------------------------
    
    public final String getErrorMessage() { return errorMessage; }

    /**
     * Returns false for null or for any element other than idnp; the idnps wrapper is handled by
     * parseList, not here.
     */
    public final boolean parseElement(Node node) 
    {
        if (node == null) 
        {
            setErrorMessage("null IdNamePair Element node");
            return false;
        }
        else if (node.getNodeName().equals(ELEMENT_IDNAMEPAIR)) 
        {
            return (parseIdNamePairElement(node));
        } 
        else 
        {
            setErrorMessage("Do not recognize element: " + node.getNodeName());
            return false;
        }
    }    
    
    public final boolean parseList(Node node, Collection<IdNamePair> list) 
    {
        if (node == null) 
        {
            setErrorMessage("null IdNamePairs Element node");
            return false;
        }
        if (node.getNodeName().equals(ELEMENT_DOCS)) 
        {
            // Only element children are parsed; whitespace text and comments between them are
            // skipped.
            Node child = node.getFirstChild();
            while (child != null) 
            {
                if (child.getNodeType() == Node.ELEMENT_NODE) 
                {
                    if (parseElement(child) == false)
                    {
                    	return false;
                    }
                    
                    // A copy is added because the next element is parsed into the same held
                    // object.
                    list.add(new IdNamePair(idNamePair));
                }
                child = child.getNextSibling();
            }
            return true;
        } else 
        {
            setErrorMessage("Do not recognize element: " + node.getNodeName());
            return false;
        }
    }     
     
    private static final String ATTRIBUTE_NAME = "n";
    private static final String ATTRIBUTE_ID = "id";
    
    private final boolean parseIdNamePairElement(Node doc) 
    {
    	// Attributes are applied to the held pair in place, so an attribute left out keeps the
    	// value from the pair parsed before it. Any attribute other than id or n fails the whole
    	// element.
    	NamedNodeMap attribs = doc.getAttributes();
        int attribCount = attribs.getLength();
        for (int i = 0; i < attribCount; ++i) 
        {
            Node a = attribs.item(i);
            String name  = a.getNodeName();
            String value = a.getNodeValue();

            if (name.equals(ATTRIBUTE_NAME)) 
            {
                idNamePair.setName(value);
            } 
            else if (name.equals(ATTRIBUTE_ID)) 
            {
            	try 
                {
                    // A value such as "12a" or "" fails here, and the error message names both the
                    // attribute and its value.
                    idNamePair.setId(Integer.parseInt(value));
                }catch (NumberFormatException e) 
                {
                    setErrorMessage("Attribute " + name + " has non-numeric value " + value);
                    return false;
                }
            } 
            else 
            {
                setErrorMessage("Attribute " + name + " is not recognized");
                return false;
            }
        }

        // ensure required fields are present
        if (idNamePair.getName() == null) 
        {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }
        
        return true;
    }      
    
    private final void setErrorMessage(String message) { errorMessage = message; }    
}
