package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSRspMessage;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Response to a save repository item request; contains the item node as an xml
 * serialized string and an optional list of repository items
 */

public final class SaveRepositoryItemRspMessage extends SMSRspMessage
{
    /**
     * Public code value; nothing in this class uses it.
     */
    public static final int EXISTS = 350;

    private String itemElement = "";
    /**
     * Stays null unless set or parsed; callers of getRepoList must handle null.
     */
    private List<RepositoryItemInfo> repoList = null;
    private Node   itemNode = null;

    final private String E_MSG = "save_repository_item_rsp";
    final private String E_ITEM = "item";

    /**
     * @return Node containg the XML representation of this item
     */
    public Node getEnclosedItem()
    {
        return itemNode;
    }

    /**
     * @return the list of repository items
     */
    public List<RepositoryItemInfo> getRepoList()
    {
        return repoList;
    }

    /**
     * Sets the item element to enclose within this message
     * @param elem An xml element serialized as a string
     */
    public void setEnclosedItem(String elem)
    {
        itemElement = elem;
        itemNode = null;
    }

    /**
     * @param items list of repository items
     */
    public void setRepoList(List<RepositoryItemInfo> items)
    {
        repoList = items;
    }

    /**
     * @return A String containg an XML formatted message.
     */
    @Override
    public String formatMessage(boolean addHeader)
    {
        StringBuilder xml = new StringBuilder();

        if(addHeader) { xml.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n"); }

        xml.append( "<" + E_MSG + "  >\n");
        xml.append( "  <" + E_ITEM + ">\n");
        // itemElement is inserted unescaped between the item tags and must itself be well-formed
        // XML.
        xml.append( itemElement);
        xml.append( "  </" + E_ITEM + ">\n");

        // Append a repository item info element
        if(repoList != null && repoList.size() > 0)
        {
            RepositoryItemInfoElement infoElement = new RepositoryItemInfoElement();
            infoElement.formatList(xml, repoList);
        }

        xml.append( "</" + E_MSG + ">\n");

        return xml.toString();
    }

    /**
     * Parses a String containing an xml formatted representation of this message
     * as an java object.
     * @param str
     * @return true if successful
     */
    @Override
    public boolean parseMessage(String str)
    {
        Node rootNode = getFirstRootElement(str);
        if (rootNode == null)
        {
            return false;
        }
        
        // Parse the message
        if (!rootNode.getNodeName().equals(E_MSG))
        {
            setErrorMessage("Unrecognized element: " + rootNode.getNodeName());
            return false;
        }

        Node node = rootNode.getFirstChild();

        while (node != null)
        {
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                if(node.getNodeName().equals(E_ITEM))
                {
                    if(parseItem(node) == false)
                    {
                        // parseItem sets no error message, so getErrorMessage may not explain this
                        // failure.
                        return false;
                    }
                }
                else if(node.getNodeName().equals("repo_items"))
                {
                    RepositoryItemInfoElement infoElement = new RepositoryItemInfoElement();
                    // A fresh list is made for each repo_items element, so only the last one is
                    // kept.
                    repoList = new ArrayList<>();
                    if(infoElement.parseList(node, repoList) == false)
                    {
                        return false;
                    }
                }
            }
            node = node.getNextSibling();
        } // while

        return true;

    } // parseMessage

    /**
     * @param rootNode the  item info element node
     * @return boolean true if parsable
     */
    protected final boolean parseItem(Node rootNode)
    {
        Node node = rootNode.getFirstChild();

        while (node != null)
        {
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                itemElement = node.toString();
                itemNode = node;
                return true;
            }
            node = node.getNextSibling();
        } // while

        return false;
    }
}
