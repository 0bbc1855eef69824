/*
 * Builds and reads the available_scripts_rsp message, which carries a list of ScriptInfo objects
 * and an optional block of error text. formatMessage wraps the ScriptsElement output and an
 * escaped errors element in the root tag. parseMessage parses the text into a DOM, finds the first
 * element node, and passes control through parseElement to parseScriptsElement. That method hands
 * the scripts element to the shared ScriptsElement and the errors element to parseErrors. Failure
 * reasons from these steps are kept through setErrorMessage and read with getErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSRspMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AvailableScriptsRspMessage extends SMSRspMessage
{
	/**
	 * The same ScriptsElement instance is used both to format and to parse, so its list is
	 * refreshed from scripts before each format.
	 */
	private List<ScriptInfo> scripts = new ArrayList<ScriptInfo> ();
	
	private String scriptErrors = new String ();
	
	private final ScriptsElement scriptsElement = new ScriptsElement ();
	
	private String errorMessage;
	
    private final static String ELEMENT_DOC    = "available_scripts_rsp";
    private final static String ELEMENT_ERRORS = "errors";
	
	public List<ScriptInfo> getScriptInfos()
	{
		return scripts;
	}
	
	public String getScriptErrors ()
	{
		return scriptErrors;
	}
	
	public void setScriptInfos (List<ScriptInfo> scripts)
	{
		if (null == scripts) throw new NullPointerException ("scripts is null");
		
		this.scripts = scripts;
	}

	public void setScriptErrors (String scriptErrors)
	{
		if (null == scriptErrors) throw new NullPointerException ("script_errors is null");
		
		this.scriptErrors = scriptErrors;
	}

	/**
	 * Forms an XML message
	 * @param withHeader - Whether an xml header will be included in the result
	 * @return the XML message
	 */
	public final String formatMessage(boolean withHeader)
    {
        StringBuilder out = new StringBuilder ();

        // Optionally add an xml header 
        if (withHeader)
        	out.append ("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n" );

        scriptsElement.setScriptInfos (scripts);
        
        out.append ("<" + ELEMENT_DOC + ">\n" );
        
        out.append (scriptsElement.formatElement ());
        
        // The errors element is written only when there is error text; the text is XML escaped.
        if (0 < scriptErrors.length ())
        {
	        out.append ("<" + ELEMENT_ERRORS + ">");
	        out.append (XMLHandler.encodeXMLString (scriptErrors));
	        out.append ("</" + ELEMENT_ERRORS + ">" + "\n");
        }

        out.append ("</" + ELEMENT_DOC + ">" + "\n");

        return out.toString ();
    }

	public String getErrorMessage() 
	{
		return errorMessage;
	}
    
	public boolean parseMessage(String xmlMsg) 
	{
		DocumentBuilder docBuilder = XMLHandler.instance ().getDocBuilder ();
		Document doc;
	    Node node; 
		
		// The list is emptied in place, so a list earlier passed to setScriptInfos is cleared as
		// well.
		scripts.clear();
		doc = null;  
		
		if (docBuilder == null)
		{
			System.out.println("error obtaining an XML document builder");
		}    
		
		InputSource is = new InputSource (new StringReader (xmlMsg));

		try
		{
			// Parse errors are printed and leave doc null, which ends the method with false.
			doc = docBuilder.parse(is);
		} 
		catch (SAXException se)
		{
			System.out.println("Error parsing document: " + se.getMessage());	
		}
		catch (IOException ioe)
		{
			System.out.println("IO error: " + ioe.getMessage());
		}
		
		if (doc == null)
		{
			return false;
		}
		
		if (doc.getNodeType() != Node.DOCUMENT_NODE)
		{
			System.out.println("The root element is not of the type NODE");
		}
		else
		{
		    boolean isElement = false; 
		    // Comments or processing instructions ahead of the root are skipped by looking for the
		    // first element node.
		    node = doc.getFirstChild();
		    while (node != null) 
		    {
			    
		        if (node.getNodeType() == Node.ELEMENT_NODE)
		        {
		            // Handle each element node
		            isElement = true; 
		        	break;
		        }
		        node = node.getNextSibling(); 
		    }
		    if (!isElement)
		    {
		    	// An element node was not found. 
		    	System.out.println("An element node was not found");
		    }
		    else if (node == null) 
		    {
		        System.out.println("Parse error: node is null ");
		    } 
		    else if (node.getNodeName().equals(ELEMENT_DOC))
		    {
				// Only a root named available_scripts_rsp is parsed. Other roots only print a
				// message and return false.
				return parseElement(node); 
	    	}
		    else 
	     	{
		    	System.out.println("Unrecognized node: " + node.getNodeName());
	     	}
		}
		return false;
	}

	private boolean parseElement(Node node) 
	{
		if (node == null) 
		{
			setErrorMessage ("null Scripts Element node");
			System.out.println("null Scripts Element node");
		}
		else if (node.getNodeName().equals(ELEMENT_DOC)) 
		{
			// Parsing starts from the root's first child, which may be whitespace text that the
			// sibling loop then skips.
			node = node.getFirstChild();
			
			if (null != node)
			{
				return parseScriptsElement (node);
			}
			setErrorMessage ("Empty Test Case Element node");
        }
		else 
     	{
			setErrorMessage ("Not a Test Case Element node");
     	}
		return false;
	}

	/**
	 * Parses the scripts and errors elements starting at the given node and its siblings
	 */
	public boolean parseScriptsElement (Node node)
	{
		boolean errorsNodeFound, scriptsNodeFound;
		
		errorsNodeFound = scriptsNodeFound = false;
		
		// The scripts and errors elements may appear in either order. Any other element name fails
		// the whole parse, even if valid elements came before it.
		for (; node != null; node = node.getNextSibling())
		{
			// If the node is not a element node, skip it
			if (node.getNodeType() != Node.ELEMENT_NODE) 
				continue;
			
			if (node.getNodeName().equals("scripts") == true) 
			{
				if (false == scriptsElement.parseElement (node))
				{
					setErrorMessage (scriptsElement.getErrorMessage ()); 
					return false;
				}
				
				setScriptInfos (scriptsElement.getScriptInfos ());
				
				scriptsNodeFound = true;
			}
	    	else if (node.getNodeName().equals(ELEMENT_ERRORS)) 
			{
	    		if (false == parseErrors (node))
	    			return false;
	    		
	    		errorsNodeFound = true;
			}
			else
			{
				setErrorMessage ("Not a Test Case Element node");
				return false;
			}
		}
		
		// The parse succeeds when at least one of the two elements was found. A root with only
		// whitespace children returns false without setting an error message.
		return errorsNodeFound || scriptsNodeFound;
	}
	
	public boolean parseErrors (Node node)
	{
		Node child = node.getFirstChild ();
 		String value;

        while (child != null) 
        {
        	// Only the first text child is taken as the error text, and it replaces any earlier
        	// value.
        	if (child.getNodeType() == Node.TEXT_NODE) 
          	{
        		value = child.getNodeValue();
                scriptErrors = value;
                return true;
            }
            child = child.getNextSibling();
        }
        
        setErrorMessage ("Invalid/Empty errors element");
        
        return false;
	}

	public void setErrorMessage (String errorMessage)
	{
		this.errorMessage = errorMessage;
	}
}
