/*
 * Builds and reads a get_run_id_rsp XML reply that carries one integer run id attribute.
 * formatMessage writes the element from the current runId, with an optional XML declaration in
 * front. parseMessage parses a string with the shared document builder and finds the document's
 * first element child. It then passes that element through parseElement to parseRunId, which
 * stores the id only when every attribute is valid. Failures return false, and attribute problems
 * also leave a reason in errorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.SMSRspMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GetRunIdRspMessage extends SMSRspMessage
{
	private int runId;
	private static final String ELEMENT_DOC = "get_run_id_rsp";
	private static final String A_RID = "run_id";
	private String errorMessage;
	
	public GetRunIdRspMessage()
	{
		super();
	}
	
	public int getRunId() 
	{
		return runId;
	}

	public void setRunId(int rid)
	{
		this.runId = rid;
	}
	
	public String formatMessage(boolean writeHeader)
	{
		StringBuilder buff = new StringBuilder();
		if (writeHeader)
			buff.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
		buff.append("<" + ELEMENT_DOC + " ");
		// Single quotes delimit the value, so runId 7 produces the body <get_run_id_rsp run_id='7'
		// />.
		buff.append( A_RID + "=" + "'" + runId + "'" + " />\n");		
		return buff.toString();
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	public boolean parseMessage(String s)
	{
		DocumentBuilder docBuilder = XMLHandler.instance().getDocBuilder();
		
		if (docBuilder == null)
		{
			System.out.println("error obtaining an XML document builder");
		}

		InputSource is = new InputSource(new StringReader(s));
		Document doc = null;
		
		try
		{	
			doc = docBuilder.parse(is);
		}
		catch(SAXException e)
		{
			System.out.println("Error parsing document: " + e.getMessage());
		}
		catch (IOException e)
		{
			System.out.println("IO error: " + e.getMessage());
		}

		if (doc == null)
		{
			return false;
		}

		if (doc.getNodeType() != Node.DOCUMENT_NODE)
		{
			System.out.println("The root element is not of the type NODE");
		}

		boolean foundElem = false;
		Node node;
		// Skips top-level children that are not elements, such as comments, so only the first
		// element is tested as the root.
		for (node = doc.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				foundElem = true;
				break;
			}
		}

		if (!foundElem)
		{
			System.out.println("An element node was not found");
			return false;
		}

		if (node == null)
		{
			System.out.println("Parse error: node is null ");
			return false;
		}
		
		// Any other root name is rejected here without setting errorMessage.
		if (node.getNodeName().equals(ELEMENT_DOC))
		{
			return parseElement(node);
		}	
		else
		{
			System.out.println("Unrecognized node: "+node.getNodeName());
			return false;
		}
	}

	/**
	 * Checks the element name again, so the method stays correct if it is called with a node other
	 * than the one parseMessage selected.
	 */
	private boolean parseElement(Node getRunId)
	{
		if (getRunId == null)
		{
			setErrorMessage("null Scripts Element node");
			System.out.println("null Scripts Element node");
			return false;
		}

		if (getRunId.getNodeName().equals(ELEMENT_DOC))
		{
			if(!parseRunId(getRunId))
				return false;
			
			return true;
		}
		else
		{
			setErrorMessage("Not a Test Case Element node");
			return false;
		}		
	}
	
	public boolean parseRunId(Node getRunId)
	{
		String attribName;
		String tagValue;
		NamedNodeMap runIdAttributes = getRunId.getAttributes();
		int numRunIdAttributes = runIdAttributes.getLength();
		int RunIdint = -1;
		// Each attribute must be run_id, and the first attribute with any other name fails the
		// whole parse.
		for (int j = 0; j < numRunIdAttributes ; j++) 
		{
			Node attrib = runIdAttributes.item(j);
  			attribName = attrib.getNodeName();
  			tagValue = attrib.getNodeValue();
  			if (attribName.equals(A_RID)) 
			{
				try
				{
					// An attribute value of 12 yields 12, while a value such as 1x stops the loop
					// with the non-numeric message.
					RunIdint = Integer.parseInt(tagValue);
				}
				catch (NumberFormatException nfe)
				{
					setErrorMessage("Attribute " + A_RID + " has non-numeric value " + tagValue);
					return false;
				}
			}
  			else
  			{
				setErrorMessage("Attribute "+attribName+" is not recognized");
				return false;
  			}
		}
		// -1 marks a missing run id
		if (RunIdint == -1)
		{
			setErrorMessage("One or more mandatory fields are missing");
			return false;
		}
		
		// runId changes only on success, so a failed parse keeps the previously stored value.
		this.runId = RunIdint;
		return true;
	}
	
	public void setErrorMessage(String s)
	{
		errorMessage = s;
	}
}
