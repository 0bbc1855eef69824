/*
 * Carries the get_available_scripts request, whose only payload is a path string. formatMessage
 * writes that path as XML-escaped text inside the element, with an optional XML declaration.
 * parseMessage reads it back from the element's text.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.Node;

/**
 * Class encapsulating the get_available_scripts request message
 */
public class AvailableScriptsReqMessage extends SMSReqMessage 
{
	private String path = new String ();
	
    private final static String ELEMENT_MESSAGE  = "get_available_scripts";
	
	public String getPath ()
	{
		return path;
	}
	
	public void setPath (String path)
	{
		// A null path is refused here, so formatMessage always has a string to encode.
		if (null == path) throw new NullPointerException ("path is null");
		
		this.path = path;
	}
	
	public String formatMessage(boolean includeHeader) 
	{
		StringBuilder builder = new StringBuilder ();
		
		// If the header is needed
		if (true == includeHeader)
			builder.append ("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n" );
		
		builder.append ("<" + ELEMENT_MESSAGE + ">" + 
						XMLHandler.encodeXMLString (path) + 
						"</" + ELEMENT_MESSAGE + ">\n" );
		
		return builder.toString ();
	}

	public boolean parseMessage(String xmlMsg) 
	{
		Node node = getFirstRootElement (xmlMsg);
		
		// The path is reset before parsing, so a failed parse leaves it empty. When the element
		// has several text children, the last one wins.
		path = "";
		
		// Ensure something was returned
		if (node == null) 
		{
			return false;
		}
		else if (node.getNodeName().equals (ELEMENT_MESSAGE )) 
		{
			for (Node child = node.getFirstChild (); child !=null; child = child.getNextSibling())
	        {
	            if (child.getNodeType() == Node.TEXT_NODE)
	            {
	                path = child.getNodeValue ();
	            }
	        }
			return true;
		}
		else 
     	{
			setErrorMessage("Unrecognized element: " + node.getNodeName());
		}
		
		return false; 
	}
}
