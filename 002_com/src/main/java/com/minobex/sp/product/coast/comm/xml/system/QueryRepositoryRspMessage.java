/*
 * Holds the list of repository items returned by a repository query and converts it to and from a
 * query_repository_rsp element. Formatting loads each item in turn into one shared
 * RepositoryItemInfoElement. Parsing builds its own DOM with XMLHandler's document builder, finds
 * the root element, and passes the root's children to parseItemElement, which appends each parsed
 * item. The class keeps its own error message field, returned through its overrides of
 * getErrorMessage and setErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSRspMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Contains a list of repository items
 */
public final class QueryRepositoryRspMessage extends SMSRspMessage 
{
	/**
	 * Entries are cast to RepositoryItemInfo when formatting, so any other type there causes a
	 * ClassCastException.
	 */
	private Vector items = new Vector();
	/**
	 * One instance serves every item, in both directions. It is reloaded before each format and
	 * re-parsed for each repository_item element.
	 */
	private final RepositoryItemInfoElement itemElement = new RepositoryItemInfoElement();

    private String errorMessage;

    private static final String ELEMENT_DOC = "query_repository_rsp";

    /**
	 * The list of items found
	 */
	public Vector getItems()
	{
		return items;
	}

	public void setItems(final Vector items)
	{
		if (null == items) {throw new NullPointerException("items is null");}
		this.items = items;
	}

	/**
	 * Format the response message as a string
	 */
	@Override
	public String formatMessage(final boolean includeDecl)
	{
		final StringBuilder buffer = new StringBuilder();

		if (includeDecl) 
		{
			buffer.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
		}

		// An empty list is written as a self-closing element, which is the only empty form
		// parseElement accepts as success.
		if (0 == items.size())
		{
			buffer.append("<" + ELEMENT_DOC + "/>\n");
		}
		else
		{			
			buffer.append("<" + ELEMENT_DOC + ">\n");
			for (int i = 0; i < items.size(); i++) 
			{
				itemElement.setRepositoryItemInfo((RepositoryItemInfo)items.get(i));
				buffer.append(itemElement.formatElement());
			}
			buffer.append("</" + ELEMENT_DOC + ">\n");
		}
		return buffer.toString();
    }


    /**
     * Return the error message most recently set.
     *
     * @return The most recent error message.
     */
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }


	/**
	 * Parse the response message 
	 */
    @Override
	public boolean parseMessage(final String messageData)
	{
		final DocumentBuilder db = XMLHandler.instance().getDocBuilder();

        // The list is cleared before any check, so a failed parse leaves it empty or only partly
        // filled.
        items.clear();
		if (db == null) {
			// The failures in this method are only printed to standard output and do not change
			// errorMessage.
			System.out.println("error obtaining an XML document builder");
			return false;
		}

		final StringReader reader = new StringReader(messageData);
		final InputSource inputSource = new InputSource(reader);
		Document doc = null;

		try {
			doc = db.parse(inputSource);
		} catch (SAXException se) {
			System.out.println("Error parsing document: " + se.getMessage());
			return false;
		} catch (IOException ioe) {
			System.out.println("IO error: " + ioe.getMessage());
			return false;
		}

		// This only prints a message and does not stop the parse.
		if(doc.getNodeType() != Node.DOCUMENT_NODE) {
			System.out.println("The root element is not of the type NODE");
		}

		// Comments and processing instructions before the root are skipped until the first element
		// node is found.
		Node curNode = doc.getFirstChild();
		boolean found = false;

		while (curNode != null) {
			if (curNode.getNodeType() == Node.ELEMENT_NODE) {
				found = true;
				break;
			}
			curNode = curNode.getNextSibling();
		}
		if (found == false) {
			System.out.println("An element node was not found");
			return false;
		}

		if (curNode == null) {
			System.out.println("Parse error: node is null ");
			return false;
		}

		if (curNode.getNodeName().equals(ELEMENT_DOC))
		{
			return parseElement(curNode);
		}
		System.out.println("Unrecognized node: " + curNode.getNodeName());
		return false;
	}

	private boolean parseElement(final Node thisNode) 
	{
		if (null == thisNode)
		{
            setErrorMessage("null Scripts Element node");
            System.out.println("null Scripts Element node");
            return false;
		}
		
		if (thisNode.getNodeName().equals(ELEMENT_DOC )) 
		{
			final Node node = thisNode.getFirstChild();
			if (null != node)
			{
				return parseItemElement(node);				
			}
			// A root with no children at all, such as the self-closing form, succeeds with an
			// empty list.
			return true;
		}
        setErrorMessage("Not a Test Case Element node");
        return false;
	}

	/**
	 * The scan starts at the given node and walks its siblings. Every element must be
	 * repository_item, and true is returned only if at least one was found. For example, an empty
	 * root written with a newline between its tags holds only a text node and returns false,
	 * without setting an error message.
	 */
	public boolean parseItemElement(Node root) 
	{		
		boolean parsedSuccessfully = false;

		while (null != root)
		{
			if (root.getNodeType() == Node.ELEMENT_NODE)
			{
				if (root.getNodeName().equals("repository_item"))
				{					
					parsedSuccessfully = true;
				}
				else
				{
					setErrorMessage("Not a Test Case Element node");
					return false;
				}
				if (!itemElement.parseElement(root))
				{
                    setErrorMessage(itemElement.getErrorMessage());
					return false;
				}
				// Items are appended in document order. Those parsed before a failing sibling stay
				// in the list.
				items.add(itemElement.getRepositoryItemInfo());
			}
			root = root.getNextSibling();
		}
		return parsedSuccessfully;
	}

    /**
	 * Set the error message that describes why parseMessage(...) failed
	 */
    @Override
    public void setErrorMessage(final String s) {
        errorMessage = s;
    }

}
