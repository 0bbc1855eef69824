package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Request message that has no content, only an empty get_run_id root element.
 */
public class GetRunIdReqMessage
    extends SMSReqMessage
{

	static private final String ELEMENT_DOC = "get_run_id";
	private String errorMessage;

	@Override
	public String formatMessage(boolean includeHeader)
	{
		StringBuilder sb = new StringBuilder();

		if (includeHeader)
		{
			sb.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
		}

		sb.append("<" + ELEMENT_DOC + " />\n");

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
			// If parsing throws, false is returned.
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
			// Whitespace, comment and processing-instruction nodes before the root are skipped.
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

		// the request carries no data; only the element name is checked
		if (n.getNodeName().equals(ELEMENT_DOC))
		{
			return true;
		}
		else
		{
			System.out.println("Unrecognized node: " + n.getNodeName());
			return false;
		}
	}

	@Override
	public void setErrorMessage(String msg)
	{
		errorMessage = msg;
	}

}
