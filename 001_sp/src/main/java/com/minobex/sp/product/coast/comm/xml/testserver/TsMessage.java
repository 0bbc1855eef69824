package com.minobex.sp.product.coast.comm.xml.testserver;

import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Wrapper for inter-process messages of the test server.
 */
public class TsMessage
{
// @formatter:off
	// XML target format for all inter-process messages
	//
	// <ssecoast_msg id="1" ns="destination" details="details" crl_id="crl" > msg text </ssecoast_msg>
	public static final String	ELEMENT_TOP		= "ssecoast_msg";

	/**
	 * Attribute names of the top element; only id is required when parsing, the rest default to
	 * empty.
	 */
	private static final String	A_ID			= "id";
	private static final String	A_NS			= "ns";
	private static final String	A_DETAILS		= "details";
	private static final String	A_CRL_ID		= "crl_id";
	// @formatter:on

	private boolean waitForResponse = false;
	/**
	 * reliable, waitForResponse and the timeout are local settings only: formatMessage never
	 * writes them and parsing never sets them.
	 */
	private boolean reliable = false;
	private int reliableRspTimeoutMs = 1000;
	/**
	 * Copies every field except 'to' and reliableRspTimeoutMs, which keep this object's own
	 * values.
	 */
	public void copyFrom(TsMessage m)
	{
		this.reliable = m.reliable;
		this.crlId = m.crlId;
		this.waitForResponse = m.waitForResponse;
		this.details = m.details;
		this.messageText = m.messageText;

		this.xmlnsDesc = m.xmlnsDesc;
		this.notificationObject = m.notificationObject;
		this.id = m.id;
        this.error = m.error;
        this.daemon = m.daemon;
	}
	/**
	 * Return the error message.
	 * @return String
	 */
	public final String getErrorMessage()	{ return this.error; }

	/**
	 * Return the details String.
	 * @return String
	 */
	public final String getDetails()		{ return this.details; }

	/**
	 * Return the CRL ID that was sent with this message, if any.
	 * @return String
	 */
	public final String getCrlId()			{ return this.crlId; }


	/**
	 * Return the 'to' field.
	 * @return String
	 */
	public final String getTo() 			{ return to; }

	/**
	 * Return the 'reliable' field.
	 * @return true for 'reliable message', false otherwise
	 */
	public final boolean isReliable()       	{return reliable; }

    /**
     * @return true if the sender waits for a response, false otherwise
     */
	public final boolean waitForResponse()	{ return waitForResponse; }
	public final int getReliableRspTimeout() { return reliableRspTimeoutMs; }

	public final int getId()				{ return this.id; }
	public final String getMessageText()	{ return messageText; }
	public final Node getEnclosedNode()     {return notificationObject;}
	public final boolean isSuccessfulResponse()
	{
		// A response counts as successful only when details begins with the exact, case-sensitive
		// text "OK"; null or empty details give false.
		if (null != details && details.startsWith("OK"))
		{
			return true;
		}
		return false;
	}

	/** Set the Details string. This is sent to remote station along with the message text */
	public final void setDetails(String d)	{ details = d; }
	/** Set the CRL ID. This is sent to remote station along with the message text */
	public final void setCrlId(String i)	{ crlId = i; }
	public final void setReliable(boolean r, boolean w) 
	{
		reliable = r;
		waitForResponse = w;
	}
    public final void setReliableRspTimeout(int t)  { reliableRspTimeoutMs = t; }
    /** Set the destination field. This is sent to remote station along with the message text */
    public final void setTo(String t)       { to = t; }
	/** Set an Error message for the message. */
	public final void setErrorMessage(String m) { error = m; }
	
	private int daemon = -1;
	
	public final void setDaemon(int d) { daemon = d; }
	public final int getDaemon() { return daemon; }
    public final void setId(int i)          { id = i; }
    public final void setMessageText(final String m)
    {
        messageText = m;
        // Plain text is XML-escaped here so formatMessage can insert xmlnsDesc into the body
        // unchanged.
        xmlnsDesc = XMLHandler.encodeXMLString(messageText);
        notificationObject = null;
    }
    public void setEnclosedMessage(final String m)
    {
        // The enclosed string is inserted without escaping, so it has to be well-formed XML
        // already; messageText gets the same value, leading newline included.
        xmlnsDesc = "\n" + m;
        messageText = xmlnsDesc;
        notificationObject = null;
    }
    /**
     * Body exactly as formatMessage writes it; an empty value makes the element self-closing.
     */
    private String xmlnsDesc = "";
    private Node notificationObject = null;
    private int id;
    private String crlId = "";
    private String to = "";						// Target FQ NAME of message destination
    private String details = "";
    private String error = "";
	private String messageText = "";
	
	/**
	 * Create a new empty TsMessage object
	 */
	public TsMessage()
	{
	}

	/**
	 * Format a message from structure internal data.
	 * @return String containing XML structure defining the message
	 */
	public final String formatMessage()
	{
		//Compose header line
		StringBuilder message = new StringBuilder();	// Will hold message formatted into XML syntax.
		// The trailing space keeps the first attribute separate from the element name.
		message.append("<" + ELEMENT_TOP + " ");
		XMLHandler.FormatAttribute(message, A_ID, id);
		// ns and crl_id are left out when empty, while details is always written, even when empty.
		if (to.length() > 0)
		{
			XMLHandler.FormatAttribute(message, A_NS, to);
		}
		// details is escaped here and not on parse, so a parsed message holds the unescaped value.
		XMLHandler.FormatAttribute(message, A_DETAILS, XMLHandler.encodeXMLString(details));
		if (crlId.length() > 0)
		{
			XMLHandler.FormatAttribute(message, A_CRL_ID, crlId);
		}

		// An empty body gives a self-closing element, e.g. <ssecoast_msg id="5" details="" />.
		if (null != this.xmlnsDesc && 0 < this.xmlnsDesc.length())
		{
            // End the header element and append the message
			message.append(" >");
			// Append XML representation of the message text and add ending tag
			message.append(xmlnsDesc +	"</" + ELEMENT_TOP+ ">\n");
		}
		else
		{
			// No message text to append. Just finish the header element as an end element.
			message.append(" />");
		}
		return message.toString();
	}

	/**
	 * Parse string argument, extracting and decoding message elements (attributes and sub-elements). If parse
	 * is successful, this message object is initialized with those values. If parse fails, the error
	 * member has supporting information.
	 * @param buffer String containing XML structure defining the message
	 * @return boolean Indicates whether the input string was successfully parsed 
	 */
	public final boolean parseMessage(String buffer)
	{
		// A null result covers any input the XML handler could not parse.
		Node node = XMLHandler.instance().parse(buffer);
		if (node == null)
		{
			System.out.println("Parse error");
			setErrorMessage("Invalid XML");
			return false;
		}
		if (node.getNodeName().equals(ELEMENT_TOP))
		{
			return parseElement(node);
		}
		else
		{
			setErrorMessage("Unrecognized node: " + node.getNodeName());
			return false;
		}
	}

	/**
	 * Parse the attributes and the body of the top message element.
	 * @param node the top message element
	 * @return boolean Indicates whether the attributes were successfully parsed
	 */
	private boolean parseElement(Node node)
	{
		if (!parseAttributes(node))
		{
			return false;
		}

		// The body is either a single text child or the first element child.
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
		{
			// A text body is taken only when it is the element's single child; mixed or
			// whitespace-padded content falls through to the first element child.
			if (1 == node.getChildNodes().getLength() && c.getNodeType() == Node.TEXT_NODE && c.getNodeValue() != null)
			{
                setMessageText(c.getNodeValue());
                // Repeats the escaping already done by setMessageText, so a text body round-trips
                // escaped exactly once.
                xmlnsDesc = XMLHandler.encodeXMLString( getMessageText());
                notificationObject = null;
                // result is a simple (single) message
				return true;
			}
			else if (c.getNodeType() == Node.ELEMENT_NODE)
			{
                // The element child's serialized XML is used as the message text, and the node itself
                // is kept for getEnclosedNode.
                setMessageText(java.util.Objects.toString(XMLHandler.NodeToXml(c), ""));  // compute and cache body here
                // Unlike setEnclosedMessage, a parsed element body gets both a leading and a
                // trailing newline.
                xmlnsDesc = "\n" + getMessageText() + "\n";
                notificationObject = c;
				return true;
			}
		}
		// Also reached when the body holds only non-element children alongside other nodes.
		return true;	// message with no body
	}

	private final boolean parseAttributes(Node e)
	{
		// Local id holds the raw attribute text; this.id is the parsed integer value.
		String id = "";
		// details, id and crlId are reset before parsing, but 'to' is not, so a message without ns
		// keeps its earlier destination.
		details = "";
        this.id = 0;
		crlId = "";

		boolean msgIdFound = false;

		NamedNodeMap attributes = e.getAttributes();
		int l = attributes.getLength();
		for (int i = 0; i < l; ++i)
		{
			Node a = attributes.item(i);
			String n = a.getNodeName();
			if (n.equals(A_DETAILS))
			{
				setDetails(a.getNodeValue());
			}
			else if (n.equals(A_NS)) 
			{
				setTo(a.getNodeValue());
			}
			else if (n.equals(A_ID))
			{
                try {
                    id = a.getNodeValue();
                    // A non-numeric id fails at once, leaving this.id as whatever earlier
                    // attributes set; the reset above makes that 0.
                    setId(Integer.parseInt(id));
                    msgIdFound = true;
                } catch (NumberFormatException ee)
                {
                    setErrorMessage("Attribute " + A_ID+ " has non-numeric value " + a.getNodeValue());
                    return false;
                }
			}
			else if (n.equals(A_CRL_ID))
			{
				crlId = a.getNodeValue();
			}
		}
		
		// id is the only mandatory attribute.
		if (!msgIdFound)
		{
			setErrorMessage("One or more mandatory fields are missing");
			return false;
		}
		return true;
	}
}
