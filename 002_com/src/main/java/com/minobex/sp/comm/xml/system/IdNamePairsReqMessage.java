/*
 * Request message carrying a list of IdNamePair values, written and read as an idnames_req root
 * holding a list element with idnp children. Single-value accessors treat the first list entry as
 * the pair: they create it when needed on set, and on get they return Integer.MIN_VALUE or null
 * when the list is empty. Each idnp element is formatted and parsed through an IdNamePairElement,
 * and errors are recorded through SMSMessage.
 */
package com.minobex.sp.comm.xml.system;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class IdNamePairsReqMessage extends SMSReqMessage 
{
	private static final String ELEMENT_START = "idnames_req";
	private static final String ELEMENT_LIST = "list";
    /**
     * Returned directly by getAsArrayList and replaced wholesale by setArrayList and by parsing,
     * so callers holding the old reference stop seeing updates after a parse.
     */
    private ArrayList<IdNamePair>  values;

    public IdNamePairsReqMessage() {
       values = new ArrayList<IdNamePair>();
    }

    public final ArrayList<IdNamePair> getAsArrayList() {
        return values;
    }
    
    public final IdNamePair getIdNamePairAt(int idx) {
        return values.get(idx);
    }

    /**
     * Integer.MIN_VALUE marks no value, both when the list is empty and when the first slot is
     * null.
     */
    public final int getId() {
        if (0 < values.size()) {
        	IdNamePair value = values.get(0);
            if (null != value) {
                return value.getId();
            }
        }
        return Integer.MIN_VALUE;
    }

    public final String getName() {
        if (0 < values.size()) {
        	IdNamePair value = values.get(0);
            if (null != value) {
                return value.getName();
            }
        }
        return null;
    }
    
    public final IdNamePair getIdNamePair() {
        if (0 < values.size()) {
        	IdNamePair value = values.get(0);
            if (null != value) {
                return value;
            }
        }
        return null;
    }    

    public void setArrayList(ArrayList<IdNamePair> in_value) {
        if (null == in_value)  throw new NullPointerException("in_value is null");
        values = in_value;
    }

    public final void setId(int in_value) {
        if (values.size() < 1) {
            // A new first pair gets an empty name; setName, by contrast, gives a new pair the id
            // Integer.MIN_VALUE.
            values.add(new IdNamePair(in_value, ""));
        } else {
        	IdNamePair value = values.get(0);
            if (null == value) {
                value = new IdNamePair(Integer.MIN_VALUE, "");
                values.set(0, value);
            }
            value.setId(in_value);
        }
    }

    public final void setName(String in_value) {
        if (values.size() < 1) {
            values.add(new IdNamePair(Integer.MIN_VALUE, in_value));
        } else {
        	IdNamePair value = values.get(0);
            if (null == value) {
                value = new IdNamePair(Integer.MIN_VALUE, "");
                values.set(0, value);
            }
            value.setName(in_value);
        }
    }  
    
    public final void setIdNamePair(IdNamePair item) 
    {
    	if (null == item) throw new NullPointerException("item is null");
    	// Replaces the first entry and so needs at least one entry; on an empty list ArrayList.set
    	// throws IndexOutOfBoundsException.
    	values.set(0, item);
    }

    /**
     * Generate XML for this message
     * @param formatDocument whether the output message should contain a header
     * @return the XML Document as a string containing US-ASCII encoded characters
     */
    public final String formatMessage(boolean formatDocument) 
    {
        // For one pair (3,"a") and formatDocument false, the result is <idnames_req>, <list>,
        // <idnp id="3" n="a" />, </list> and </idnames_req>, each on its own line with two- or
        // four-space indents.
        final StringBuilder xml = new StringBuilder();
        if (formatDocument) 
        {
            xml.append(XML_HEADER);
        }
        xml.append('<').append(ELEMENT_START).append(">\n");
        xml.append("  <").append(ELEMENT_LIST).append(">\n");
        
        formatElements(xml);
        
        xml.append("  </").append(ELEMENT_LIST).append(">\n");
        xml.append("</").append(ELEMENT_START).append(">\n");
        return xml.toString();
    }   
    
    public final void formatElements(StringBuilder xml) 
    {
        final int size = values.size();
        IdNamePairElement ce = new IdNamePairElement();
        for (int i = 0; i < size; ++i) 
        {
            // A copy is handed over, so formatting never touches the stored pair.
            ce.setIdNamePair(new IdNamePair(values.get(i)));
            xml.append("    ").append(ce.formatElement());
        }
    }

    /**
     * Populate the java object with the information from the Document represented in xml
     * @param xml the XML document as a string, typically in US-ASCII encoding
     * @return true if success, false if an error (see getErrorMessage)
     */
    public final boolean parseMessage(final String xml) 
    {
        Node doc = getFirstRootElement(xml);
        if (doc == null) 
        {
            return false;
        }
        if ((doc.getNodeName().equals(ELEMENT_START))) 
        {
            Node child = doc.getFirstChild();
            while (child != null) 
            {
                // Non-element children such as whitespace are skipped; any element other than list
                // stops parsing with an error.
                if ((child.getNodeType() == Node.ELEMENT_NODE) && !child.getNodeName().equals(ELEMENT_LIST)) 
                {
                   setErrorMessage("Do not recognize element: " + child.getNodeName());
                   return false;
                }
                else if ((child.getNodeType() == Node.ELEMENT_NODE) && child.getNodeName().equals(ELEMENT_LIST)) 
                {
                	// Each list element starts a fresh values list, so if several list elements
                	// appear, only the pairs of the last one remain.
                	if(!parseIdNamePairElements(child)) return false;
                }
                child = child.getNextSibling();
            }
            return true;
        } else 
        {
            setErrorMessage("Unrecognized node: " + doc.getNodeName());
            return false;
        }
    }
    
    private boolean parseIdNamePairElements(Node doc) 
    {
        IdNamePairElement ce = new IdNamePairElement();
        values = new ArrayList<IdNamePair>();
        Node child = doc.getFirstChild();
        while (child != null) 
        {
            if (child.getNodeType() == Node.ELEMENT_NODE) 
            {
                if (!child.getNodeName().equals(IdNamePairElement.ELEMENT_IDNAMEPAIR)) 
                {
                    setErrorMessage("Invalid element, expected " + IdNamePairElement.ELEMENT_IDNAMEPAIR + "got " +
                                            child.getNodeName());
                    return false;
                }
                if (ce.parseElement(child)) 
                {
                	values.add(new IdNamePair(ce.getIdNamePair()));
                } 
                else 
                {
                    // The element's own error text is copied up so getErrorMessage on this message
                    // explains the failure.
                    setErrorMessage(ce.getErrorMessage());
                    return false;
                }
            }
            child = child.getNextSibling();
        }
        return true;
    }

}
