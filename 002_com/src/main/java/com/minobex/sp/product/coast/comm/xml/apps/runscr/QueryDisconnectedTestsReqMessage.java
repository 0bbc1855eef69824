package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Request asking for disconnected tests. Its only option is the "short" attribute, which asks for
 * a short response.
 */
public class QueryDisconnectedTestsReqMessage extends SMSReqMessage
{

    /**
     * Error message (if any) for parsing from XML
     */
    private String errorMessage;

    private boolean shortResponse = false;

    /**
     * XML elements and attributes used in messages.
     */
    private static final String ELEMENT_DOC = "query_disc_id"; //lint !e751
    private static final String ATTRIBUTE_SHORT_RESPONSE = "short"; //lint !e751

    /**
     * Creates a message object into an XML document.
     * @param includeDeclaration Flag whether to include the XML declaration.
     */
    public final String formatMessage(final boolean includeDeclaration)
    {
        // The declaration claims us-ascii. Only the fixed element and attribute names are written,
        // so the output stays ASCII.
        StringBuffer s = new StringBuffer(32);

        if (includeDeclaration)
        {
            s.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
        }

        if (shortResponse)
        {
	        s.append("<");
	        s.append(ELEMENT_DOC);
	        s.append(" ");
	        s.append(ATTRIBUTE_SHORT_RESPONSE);
	        // "t" is written, but parsing treats the mere presence of the attribute as true,
	        // whatever its value.
	        s.append("=\"t\" />\n");
        }
        else
        {
	        s.append("<");
	        s.append(ELEMENT_DOC);
	        s.append(" />\n");
        }

        return s.toString();
    }

    /**
     * Gets the error message (if any).  This message is for parsing from XML.
     * @return The error message (if any) for parsing from XML.
     */
    public final String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * @return the shortResponse
     */
    public final boolean isShortResponse()
    {
        return shortResponse;
    }

    /**
     * @param shortResponse the shortResponse to set
     */
    public final void setShortResponse(boolean shortResponse)
    {
        this.shortResponse = shortResponse;
    }

    /**
     * Parses the message object out of the XML document.
     * @param xml The XML document containing the message information.
     * @return <code>true</code> if successful, or <code>false</code> if unsuccessful.
     */
    public final boolean parseMessage(final String xml)
    {
        Node node = null;
        boolean foundElementNode = false;

        // IF there is an error with the builder THEN report it
        DocumentBuilder builder = XMLHandler.instance().getDocBuilder();
        if (builder == null)
        {
        	System.out.println("error obtaining an XML document builder");
        	return false;
        }
        
        // parse the XML document into a DOM Document object
        InputSource inputSource = new InputSource(new StringReader(xml));
        Document xmlDocument = null;
        
        try
        {
            xmlDocument = builder.parse(inputSource);              
        }
        catch (SAXException e) 
        { 
        	System.out.println("Error parsing document: " + e.getMessage()); 
        }
        catch (IOException e) 
        { 
        	System.out.println("IO error: " + e.getMessage()); 
        }

        if (xmlDocument == null)
        {
            return false;
        }

        //IF we parsed a document node (as opposed to a CDATA of plain text node)
        if (xmlDocument.getNodeType() != Node.DOCUMENT_NODE)
        {
            System.out.println("The root element is not of the type NODE");
        }

        // Skips leading non-element nodes such as comments or processing instructions to reach the
        // root element.
        node = xmlDocument.getFirstChild();
        
        // get the first element child and parse its attributes
    	while(node != null)
    	{
    		if (node.getNodeType() == Node.ELEMENT_NODE)
    		{
    			foundElementNode = true;
        		// Its false result for an unknown attribute is ignored, so parsing can still
        		// return true. Callers should check getErrorMessage.
        		parseAttributes(node);

    			break;
    		}
    		else
    		{
    			node = node.getNextSibling();
    		}
    	}

        if (!foundElementNode)
        {
        	System.out.println("An element node was not found");
        	return false;
        }

        // Unreachable in practice, because foundElementNode is set only after a non-null node was
        // found.
        if (node == null)
        {
            System.out.println("Parse error: node is null ");
            return false;
        }

        //IF this is a query disconnected tests request
        if (node.getNodeName().equals(ELEMENT_DOC))
        {
            return true;
        }
        else
        {
            System.out.println("Unrecognized node: " + node.getNodeName());
            return false;
        }
    }
    
    /**
     * @param node
     * @return true or false
     */
    private final boolean parseAttributes(final Node node)
    {
    	// get Response attributes
        NamedNodeMap attributes = node.getAttributes();
        int numAttributes = attributes.getLength();

		// Reset first, so a reused object does not keep the flag from an earlier parse.
		shortResponse = false;

        // FOR each attribute
		for (int i = 0; i < numAttributes; i++)
        {
        	// parse the attribute
            Node attribute = attributes.item(i);

            String name = attribute.getNodeName();
            attribute.getNodeValue();

            //IF this is the short response flag
            if (name.equals(ATTRIBUTE_SHORT_RESPONSE))
            {
                shortResponse = true;
            }
            //ELSEIF an unknown attribute
            else
            {
                setErrorMessage("Attribute " + name + " is not recognized");
                return(false);
            }
		}

        return(true);
    }
    
    public void setErrorMessage(final String message)
    {
        errorMessage = message;
    }
}
