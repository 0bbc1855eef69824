package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.SMSRspMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Message whose root element is action_req and which wraps exactly one action element.
 */
public final class ActionReqMessage extends SMSRspMessage
{
	private ActionReqInfo info;
	private final ActionReqInfoElement infoElement = new ActionReqInfoElement();
	private String errorMessage;
	static private final String ELEMENT_DOC = "action_req";

	public ActionReqMessage()
	{
	}

	/**
	 * Gets action request information.
	 * @return info
	 */
	public ActionReqInfo getInfo()
	{
		return info;
	}

	/**
	 * Sets the action request information.
	 * @param aInfo the action request information
	 * @throws NullPointerException if the given info is null
	 */
	public void setInfo(ActionReqInfo aInfo)
	{
		if(null == aInfo)
		{
			throw new NullPointerException("info is null");
		}

		info = aInfo;
	}

	@Override
	public String formatMessage(boolean includeHeader)
	{
		StringBuilder sb = new StringBuilder();

		if (includeHeader)
		{
			sb.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
		}

		// The info is handed to the element before formatting; formatting before setInfo has been
		// called throws a NullPointerException here.
		infoElement.setActionReqInfo(info);
		sb.append("<" + ELEMENT_DOC + ">\n");
		sb.append(infoElement.formatElement());
		sb.append("</" + ELEMENT_DOC + ">\n");

		return sb.toString();
	}

	@Override
	public String getErrorMessage()
	{
		return errorMessage;
	}

	@Override
	public boolean parseMessage(String msg)
	{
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
			// After a parse exception d stays null, so false is returned.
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

		// convert n to an ActionReqInfo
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

	private boolean parseElement(Node infoNode) 
	{
		Node node;

		node = infoNode;

		if(node == null)
		{
			setErrorMessage("null ActionReqInfo Element node");
			System.out.println("null ActionReqInfo Element node");
			return (false);
		}
		else if(node.getNodeName().equals(ELEMENT_DOC))
		{
			// Passes the first child, which may be whitespace text; parseScriptsElement skips
			// ahead to the first element.
			node = node.getFirstChild();
			if(null != node)
			{
				return parseScriptsElement(node);
			}
			else
			{
				setErrorMessage("Empty Test Case Element node");
				return (false);
			}
		}
		else
		{
			setErrorMessage("Not a Test Case Element node");

			return (false);
		}
	}

	/**
	 * Only the first element child is looked at; it must be an action element, and any later
	 * siblings are ignored.
	 */
	public boolean parseScriptsElement(Node scriptsNode)
	{
		Node node;
		boolean success;

		node = scriptsNode;
		while(node != null) 
		{
			if(node.getNodeType() != Node.ELEMENT_NODE)
			{
				node = node.getNextSibling();
				continue;
			}

			// convert it to an ActionReqInfo object
			if(node.getNodeName().equals(ActionReqInfoElement.ELEMENT_ACTION))
			{
				success = infoElement.parseElement(node);
				if (success == false)
				{
					setErrorMessage(infoElement.getErrorMessage());
					return (false);
				}
				// Stores the shared element's info object itself, so a later parse through the
				// same message changes this info in place.
				setInfo(infoElement.getActionReqInfo());
				return (true);
			}
			else 
			{
				setErrorMessage("Not a Test Case Element node");
				return (false);
			}
		}

		// Reached when no element child exists, and no error message is set on this path.
		return false;
	}

	public void setErrorMessage(String msg)
	{
		errorMessage = msg;
	}

}
