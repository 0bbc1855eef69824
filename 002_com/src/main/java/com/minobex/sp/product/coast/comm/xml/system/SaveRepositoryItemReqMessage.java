package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Request to save one repository item, given as the first child element, with flags carried as
 * root attributes.
 */
public class SaveRepositoryItemReqMessage extends SMSReqMessage
{
    private String itemElement = "";
    private Node   itemNode = null;
    private boolean forced = false;
    /**
     * Sentinels: type -1, copyType 0 and oldLib -2 mean the value is unset; formatMessage leaves
     * out the attribute, and parsing resets to these values.
     */
    private int type = -1;
    private int copyType  = 0;
    private int oldLib = -2;       

    private static final String E_MESSAGE = "save_repository_item";
    private static final String A_TYPE = "type";
    private static final String A_FORCE = "forced";
    private static final String A_COPY_TYPE = "copy";    
    private static final String A_PREV_LIBRARY = "old_lib";    
    
    /**
     * @return Node containg the XML representation of this item
     */
    public Node getEnclosedItem()
    {
        return itemNode;
    }

    /**
     * @return true if the 'forced' attribute is set
     */
    public boolean isForced()
    {
        return forced;
    }

    /**
     * @return the type of copy to perform
     */
    public int getCopyType()
    {
        return copyType;
    }

    /**
     * @return the index of the previous library the item was saved to
     */
    public int getPreviousLibrary()
    {
        return oldLib;
    }
    
    /**
     * @return the type of repository item
     */
    public int getType()
    {
        return type;
    }

    /**
     * Sets the item element to enclose within this message
     * @param elem An xml element serialized as a string
     */
    public void setEnclosedItem(String elem)
    {
        itemElement = elem;
        // The node is cleared because it would no longer match the new string; a node exists only
        // after parsing.
        itemNode = null;
    }

    /**
     * Sets the force save flag
     * @param forced true if force save mode is enabled
     */
    public void setForced(boolean forced)
    {
        this.forced = forced;
    }

    /**
     * Sets the type of copy to perform when saving this item
     * @param copyType the copy type
     */
    public void setCopyType(int copyType)
    {
        this.copyType = copyType;
    }

    /**
     * Sets the original library that this item was saved to
     * @param lib the library index
     */
    public void setPreviousLibrary(int lib)
    {
        this.oldLib = lib;
    }

    /**
     * Sets the type of this save repository item request
     * @param type the type
     */
    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * @return A String containing an XML formatted message.
     * @param addHeader
     */
    @Override
    public final String formatMessage(boolean addHeader)
    {
        StringBuilder xml = new StringBuilder();

        if(addHeader) { xml.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n"); }
        xml.append( "<" + E_MESSAGE + " ");
        
        // Send the attributes
        XMLHandler.FormatAttribute(xml, A_FORCE, forced);
        
        if(type > -1)
        {
            XMLHandler.FormatAttribute(xml, A_TYPE, type);
        }

        if(copyType > 0)
        {
            XMLHandler.FormatAttribute(xml, A_COPY_TYPE, copyType);
        }

        // -2 is the only value left out, so oldLib -1 is still sent.
        if(oldLib != -2)
        {
            XMLHandler.FormatAttribute(xml, A_PREV_LIBRARY, oldLib);
        }

        // itemElement is inserted as given, without escaping, so it must already be well-formed
        // XML.
        xml.append( " >\n" + itemElement + "</" + E_MESSAGE + ">\n");
        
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
        
        // Attributes are read before the children so that a bad attribute rejects the whole
        // message.
        boolean retValue = parseItemAttributes(rootNode);
        if(retValue == false)
        {
            // set with error message in the attributes method
            return false;
        }
        
        // Parse all the elements
        node = rootNode.getFirstChild();
        while (node != null)
        {
            // Only the first child element is kept as the item; later siblings are ignored. With
            // no child element the previous item values remain and parsing still succeeds.
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                // Found an element, we'll assume it's our enclosed element item and stop looking
                itemElement = node.toString();
                itemNode = node;
                break;
            }
            node = node.getNextSibling();
        } // while
        
        return true;
    } // parseMessage

    /**
     * Parses the attributes associated with the provided node
     * @param node the node to parse
     * @return true if successful, false if an error occurred. See getErrorMessage()
     */
    private boolean parseItemAttributes(Node node)
    {
        NamedNodeMap attrNodes = node.getAttributes();
        int max = attrNodes.getLength();
        Node attr;
        String name, val;
        // Defaults are reset first so that values from an earlier parse do not carry over to
        // attributes left out here.
        forced = false; // defaults
        copyType = 0;
        oldLib = -2;
        type = -1;
        
        for(int idx = 0; idx < max; idx++)
        {
            attr = attrNodes.item(idx);
            name = attr.getNodeName();
            val  = attr.getNodeValue();
            
            if(name.equals(A_FORCE)) 
            {
                // Any forced attribute, even forced="false", sets the flag, because only the name
                // is checked.
                forced = true;
            }
            else if(name.equals(A_TYPE))
            {
                try 
                {
                    // A non-integer value fails the whole parse; fields parsed earlier in this
                    // loop keep their new values.
                    type = Integer.parseInt(val);
                }
                catch (Exception er)
                {
                    setErrorMessage("Attribute " + name + " is not a valid integer");
                    return false;
                }
            }
            else if(name.equals(A_COPY_TYPE))
            {
                try 
                {
                    copyType = Integer.parseInt(val);
                }
                catch (Exception er)
                {
                    setErrorMessage("Attribute " + name + " is not a valid integer");
                    return false;
                }
            }
            else if(name.equals(A_PREV_LIBRARY))
            {
                try 
                {
                    oldLib = Integer.parseInt(val);
                }
                catch (Exception er)
                {
                    setErrorMessage("Attribute " + name + " is not a valid integer");
                    return false;
                }
            }
            else
            {
                // Unknown attributes are rejected, so any new attribute has to be added here and
                // in formatMessage.
                setErrorMessage("Attribute " + name + " is not recognized");
                return false;
            }
        }
        return true;
    }

}
