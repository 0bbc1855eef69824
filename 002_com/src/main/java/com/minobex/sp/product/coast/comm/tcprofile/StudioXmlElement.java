/*
 * Converts scenario profiles (TcProfileInfo) to XML text and back, using the info field as the
 * state shared by both directions. The format methods set info and then append a scenario element
 * holding name, paste size, paste buffer and name attributes, a description and keywords, a
 * sockets block written by each Connection5Tuple, and a messages block. The parse methods replace
 * info with a fresh TcProfileInfo for each scenario element and fill it from its attributes and
 * from its sockets, messages, description and keywords children. A parse failure returns false
 * with errorMessage set, and callers read results through getInfo or from the collection that
 * parseList fills.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class StudioXmlElement
{
	public static final String E_SCENARIOS = "scenarios";
	public static final String E_SCENARIO = "scenario";

    private static final String E_SOCKETS = "sockets";
    private static final String E_MESSAGES = "messages";
    private static final String E_MESSAGE = "message";
    private static final String E_DATA = "data";
    private static final String E_AUTO_FILLS = "afs";

    private static final String E_KEYWORDS = "keywords";
    private static final String E_KEYWORD = "keyword";

    private static final String A_INITIATOR = "initiator";
    private static final String A_SOCKET_ID = "sid";
    private static final String A_BEGIN_CHECK = "begin_check";
    private static final String A_END_CHECK = "end_check";
    private static final String A_SENDER = "cts";
    private static final String A_CONNECTION_INDEX = "c";
    private static final String A_CHECK_START = "crs";
    private static final String A_CHECK_BYTES = "crb";
    private static final String A_NAME = "name";
    private static final String E_DESCRIPTION = "description";

    /**
     * The formatter rebuilds each of these names as the prefix (the name minus its last character)
     * plus the slot index, so the name for slot i must stay the one-letter prefix followed by the
     * digit i.
     */
    private static final String A_PASTE_SIZE_0 = "s0";
    private static final String A_PASTE_SIZE_1 = "s1";
    private static final String A_PASTE_SIZE_2 = "s2";
    private static final String A_PASTE_SIZE_3 = "s3";
    private static final String A_PASTE_SIZE_4 = "s4";
    private static final String A_PASTE_SIZE_5 = "s5";
    private static final String A_PASTE_SIZE_6 = "s6";
    private static final String A_PASTE_SIZE_7 = "s7";
    private static final String A_PASTE_SIZE_8 = "s8";
    private static final String A_PASTE_SIZE_9 = "s9";

    private static final String A_PASTE_BUFFER_0 = "b0";
    private static final String A_PASTE_BUFFER_1 = "b1";
    private static final String A_PASTE_BUFFER_2 = "b2";
    private static final String A_PASTE_BUFFER_3 = "b3";
    private static final String A_PASTE_BUFFER_4 = "b4";
    private static final String A_PASTE_BUFFER_5 = "b5";
    private static final String A_PASTE_BUFFER_6 = "b6";
    private static final String A_PASTE_BUFFER_7 = "b7";
    private static final String A_PASTE_BUFFER_8 = "b8";
    private static final String A_PASTE_BUFFER_9 = "b9";

    private static final String A_NAME_0 = "n0";
    private static final String A_NAME_1 = "n1";
    private static final String A_NAME_2 = "n2";
    private static final String A_NAME_3 = "n3";
    private static final String A_NAME_4 = "n4";
    private static final String A_NAME_5 = "n5";
    private static final String A_NAME_6 = "n6";
    private static final String A_NAME_7 = "n7";
    private static final String A_NAME_8 = "n8";
    private static final String A_NAME_9 = "n9";

    private static final String A_TYPE_OF_SERVICE = "ts";
    /**
     * Auto-fill attributes are named with this prefix plus a running index, v0, v1 and so on.
     */
    private static final String A_VALUE_PREFIX = "v";

    /**
     * formatElement(TcProfileInfo) overwrites this field and parseElement replaces it with a new
     * object, so after any call it holds the last scenario handled.
     */
    TcProfileInfo info = new TcProfileInfo();
    /**
     * Set only on failure and never cleared here, so it is meaningful only after a parse method
     * has returned false.
     */
    private String errorMessage;

    public final TcProfileInfo getInfo()
	{
		return info;
	}

	public final void setInfo(TcProfileInfo info)
	{
		this.info = info;
	}

	public final String getErrorMessage()
	{
		return errorMessage;
	}

	public final void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	/**
	 * An empty collection yields just the opening and closing scenarios tags. Because each item
	 * goes through formatElement(TcProfileInfo), info is left pointing at the last item.
	 */
	public final String formatElement(Collection<TcProfileInfo> lstInfo)
	{
		StringBuilder sb = new StringBuilder(512);
		sb.append("<scenarios>\n");
		for (TcProfileInfo tcPi : lstInfo)
		{
			sb.append(formatElement(tcPi));
		}
		sb.append("</scenarios>\n");
		return sb.toString();
	}

    public final String formatElement(TcProfileInfo pInfo)
    {
		info = pInfo;
		return formatElement();
	}

	/**
	 * Throws NullPointerException when info is null, while the parse methods report problems by
	 * returning false.
	 */
	public final String formatElement()
	{
		if (null == info)
		{
			throw new NullPointerException("info is null");
		}

		StringBuilder sb = new StringBuilder();

        sb.append("<" + E_SCENARIO + " ");
        XMLHandler.FormatAttribute(sb, A_NAME, info.repoInfo.getName());

        for (int i = 0; i < 10; i++)
        {
            // Negative sizes are left out and zero is written. Parsing resets every size to zero
            // first, so a parsed profile writes s0 to s9 unless a negative value was read.
            if (info.pasteSizes[i] >= 0)
            {
                // The substring drops the trailing digit of "s0" to leave the prefix, so slot 3
                // with size 40 is written as s3="40".
                sb.append(A_PASTE_SIZE_0.substring(0, A_PASTE_SIZE_0.length() - 1) + i + "=\"" + info.pasteSizes[i] + "\" ");
            }
        }
        for (int i = 0; i < 10; i++)
        {
            // Null and empty buffers produce no attribute.
            if (info.pasteBuffers[i] != null && info.pasteBuffers[i].length() > 0)
            {
                XMLHandler.FormatAttribute(sb, A_PASTE_BUFFER_0.substring(0, A_PASTE_BUFFER_0.length() - 1) + i, XMLHandler.EncodeXMLString(info.pasteBuffers[i]));
            }
        }
        for (int i = 0; i < 10; i++)
        {
            if (info.names[i] != null && info.names[i].length() > 0)
            {
                // Names are XML encoded like paste buffers before being written as attributes.
                XMLHandler.FormatAttribute(sb, A_NAME_0.substring(0, A_NAME_0.length() - 1) + i, XMLHandler.EncodeXMLString(info.names[i]));
            }
        }
        sb.append(" >\n");

		// Description and keywords are read through getCommon(), while parsing stores them through
		// repoInfo.
		if (null != info.getCommon())
		{
            XMLHandler.FormatElement(sb, E_DESCRIPTION, info.getCommon().getDescription(), true);

            if (info.getCommon().getKeywords().size() > 0)
            {
                List keywords = info.getCommon().getKeywords();
                int size = keywords.size();
                if (0 < size)
                {
                    XMLHandler.OpenElement(sb, E_KEYWORDS);
                    for (int i = 0; i < size; i++)
                    {
                        XMLHandler.FormatElement(sb, E_KEYWORD, (String) keywords.get(i));
                    }
                    XMLHandler.CloseElement(sb, E_KEYWORDS);
                }
            }
        }
		// Sockets are written before messages; the parser accepts either order.
		formatConnectionsElements(sb);
        formatMessagesElement(sb);

		XMLHandler.CloseElement(sb, E_SCENARIO);
		return sb.toString();
	}

	/**
	 * Messages are written in list order, which is the order in which parsing appended them.
	 */
	private final void formatMessagesElement(StringBuilder sb)
	{
		sb.append("\t<");
		sb.append(E_MESSAGES);
		sb.append(">\n");

		int size = info.liteMessages.size();
		for (int i = 0; i < size; i++)
		{
			formatMessageElement(sb, info.liteMessages.get(i));
		}

		sb.append("\t</");
		sb.append(E_MESSAGES);
		sb.append(">\n");
	}

	private final void formatMessageElement(StringBuilder sb, Message message)
	{
		sb.append("\t<");
		sb.append(E_MESSAGE);
		sb.append(" ");

        XMLHandler.FormatAttribute(sb, A_CONNECTION_INDEX, message.connectionIndex);
        XMLHandler.FormatAttribute(sb, A_SENDER, message.sender);

        // The check range is written only when a positive byte count is set, so crs is never
        // written without crb.
        if (message.checkResponseBytes > 0)
        {
            XMLHandler.FormatAttribute(sb, A_CHECK_START, message.checkPositionStart);
            XMLHandler.FormatAttribute(sb, A_CHECK_BYTES, message.checkResponseBytes);
        }
		sb.append(">");
		// The body is the XML-encoded message text, placed directly after the opening tag.
		sb.append(XMLHandler.encodeXMLString(message.message));
        sb.append("\t\t</");
		sb.append(E_MESSAGE);
		sb.append(">\n" + XMLHandler.encodeXMLString(""));
	}

	/**
	 * Each Connection5Tuple writes its own socket element, which parseConnectionsElement reads
	 * back through Connection5Tuple.parseXmlElement.
	 */
	private final void formatConnectionsElements(StringBuilder sb)
	{
		sb.append("\t<").append(E_SOCKETS).append(">\n");
        for (Connection5Tuple c : info.liteConnections)
        {
            c.formatXmlElement(sb);
		}
		sb.append("\t</").append(E_SOCKETS).append(">\n");
	}

	/**
	 * Accepts only a scenarios element and parses each element child as a scenario. On the first
	 * failure it returns false, and the scenarios added before that stay in the container. Text
	 * and comment nodes between children are skipped.
	 */
	public final boolean parseList(Node node, Collection container)
	{
        if (node == null)
        {
            setErrorMessage("null DMF Element node");
            return false;
        }

        if (node.getNodeName().equals(E_SCENARIOS))
        {
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
            {
                if (child.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (!parseElement(child))
                    {
                        return false;
                    }
                    // info is the fresh object that parseElement just built, so each add puts a
                    // distinct profile in the container.
                    container.add(info);
                }
            }
            return true;
        }
        else
        {
            setErrorMessage("Do not recognize element: " + node.getNodeName());
            return false;
        }
	}

	/**
	 * Each scenario starts from a new TcProfileInfo with the lite protocol and group 1, so nothing
	 * from a previous parse carries over.
	 */
	public final boolean parseElement(Node node)
	{
		if (node == null)
		{
			setErrorMessage("null Scenario XML Element node");
			return false;
		}

        if (node.getNodeName().equals(E_SCENARIO))
		{
			info = new TcProfileInfo();
            info.dataProtocol = "lite";
            info.scenarioGroup = 1;
            return parseProfileElement(node);
		}
		else
		{
			setErrorMessage("Do not recognize element: " + node.getNodeName());
			return false;
		}
	}

	private final boolean parseProfileElement(Node node)
	{
			// Resetting to zero means a size missing from the XML reads as 0, not as the
			// constructor's value.
			info.testDataFile = null;
			Arrays.fill(info.getPasteSizes(), 0);

		NamedNodeMap attrsMap = node.getAttributes();
		int numAttrs = attrsMap.getLength();
        for (int i = 0; i < numAttrs; i++)
		{
			Node attr = attrsMap.item(i);
			String nodeName = attr.getNodeName();
			String nodeValue = attr.getNodeValue();

			// Any failure, such as s2="70000" overflowing a short or ts="x", ends this scenario
			// with the integer/float message. Unrecognised attributes are ignored.
			try
			{
                if (nodeName.equals(A_NAME))
				{
					info.repoInfo.setName(nodeValue);
				}
                else if (nodeName.equals(A_TYPE_OF_SERVICE))
				{
					info.typeOfService = Short.parseShort(nodeValue);
				}
                else if (nodeName.equals(A_PASTE_SIZE_0))
                {
                    info.pasteSizes[0] = Short.parseShort(nodeValue);
                }
                else if (nodeName.equals(A_PASTE_SIZE_1))
                {
                    info.pasteSizes[1] = Short.parseShort(nodeValue);
                }
                else if (nodeName.equals(A_PASTE_SIZE_2))
                {
                    info.pasteSizes[2] = Short.parseShort(nodeValue);
                }
                else if (nodeName.equals(A_PASTE_SIZE_3))
                {
                    info.pasteSizes[3] = Short.parseShort(nodeValue);
                }
                else if (nodeName.equals(A_PASTE_SIZE_4))
                {
                    info.pasteSizes[4] = Short.parseShort(nodeValue);
                }
                else if (nodeName.equals(A_PASTE_SIZE_5))
                {
                    info.pasteSizes[5] = Short.parseShort(nodeValue);
                }
                else if (nodeName.equals(A_PASTE_SIZE_6))
                {
                    info.pasteSizes[6] = Short.parseShort(nodeValue);
                }
                else if (nodeName.equals(A_PASTE_SIZE_7))
                {
                    info.pasteSizes[7] = Short.parseShort(nodeValue);
                }
                else if (nodeName.equals(A_PASTE_SIZE_8))
                {
                    info.pasteSizes[8] = Short.parseShort(nodeValue);
                }
                else if (nodeName.equals(A_PASTE_SIZE_9))
                {
                    info.pasteSizes[9] = Short.parseShort(nodeValue);
                }
                else if (nodeName.equals(A_PASTE_BUFFER_0))
                {
                    info.pasteBuffers[0] = nodeValue;
                }
                else if (nodeName.equals(A_PASTE_BUFFER_1))
                {
                    info.pasteBuffers[1] = nodeValue;
                }
                else if (nodeName.equals(A_PASTE_BUFFER_2))
                {
                    info.pasteBuffers[2] = nodeValue;
                }
                else if (nodeName.equals(A_PASTE_BUFFER_3))
                {
                    info.pasteBuffers[3] = nodeValue;
                }
                else if (nodeName.equals(A_PASTE_BUFFER_4))
                {
                    info.pasteBuffers[4] = nodeValue;
                }
                else if (nodeName.equals(A_PASTE_BUFFER_5))
                {
                    info.pasteBuffers[5] = nodeValue;
                }
                else if (nodeName.equals(A_PASTE_BUFFER_6))
                {
                    info.pasteBuffers[6] = nodeValue;
                }
                else if (nodeName.equals(A_PASTE_BUFFER_7))
                {
                    info.pasteBuffers[7] = nodeValue;
                }
                else if (nodeName.equals(A_PASTE_BUFFER_8))
                {
                    info.pasteBuffers[8] = nodeValue;
                }
                else if (nodeName.equals(A_PASTE_BUFFER_9))
                {
                    info.pasteBuffers[9] = nodeValue;
                }
                else if (nodeName.equals(A_NAME_0))
                {
                    info.names[0] = nodeValue;
                }
                else if (nodeName.equals(A_NAME_1))
                {
                    info.names[1] = nodeValue;
                }
                else if (nodeName.equals(A_NAME_2))
                {
                    info.names[2] = nodeValue;
                }
                else if (nodeName.equals(A_NAME_3))
                {
                    info.names[3] = nodeValue;
                }
                else if (nodeName.equals(A_NAME_4))
                {
                    info.names[4] = nodeValue;
                }
                else if (nodeName.equals(A_NAME_5))
                {
                    info.names[5] = nodeValue;
                }
                else if (nodeName.equals(A_NAME_6))
                {
                    info.names[6] = nodeValue;
                }
                else if (nodeName.equals(A_NAME_7))
                {
                    info.names[7] = nodeValue;
                }
                else if (nodeName.equals(A_NAME_8))
                {
                    info.names[8] = nodeValue;
                }
                else if (nodeName.equals(A_NAME_9))
                {
                    info.names[9] = nodeValue;
                }

            }
			catch (Exception e)
			{
				setErrorMessage("Attribute " + nodeName + " must be an integer/float");
				return false;
			}
		}
		// Children are matched by name and other element names are ignored. Sockets or messages
		// may appear more than once, and each occurrence adds to the same lists.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
                if (child.getNodeName().equals(E_SOCKETS))
				{
					if (!parseConnectionsElement(child))
					{
						return false;
					}
				}
                else if (child.getNodeName().equals(E_MESSAGES))
				{
					if (!parseMessagesElement(child))
					{
						return false;
					}
                }
                else if (child.getNodeName().equals(E_DESCRIPTION))
                {
                    String prmText = XMLHandler.GetMessageText(child);
                    info.repoInfo.setDescription(prmText);
                }
                else if (child.getNodeName().equals(E_KEYWORDS))
                {
                    if (!parseKeywords(child))
                    {
                        return false;
                    }
                }
            }
		}
		return true;
	}

	/**
	 * Only children named socket are parsed. The first error string returned by Connection5Tuple
	 * stops the parse before any host renumbering takes place.
	 */
	private final boolean parseConnectionsElement(Node node)
	{
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
            if (child.getNodeName().equals("socket"))
			{
                Connection5Tuple c = new Connection5Tuple();
                String error = c.parseXmlElement(child);

                if (error != null)
                {
                    setErrorMessage(error);
                    return false;
                }
                else
                {
                    info.liteConnections.add(c);
                }
            }
		}
		// The host indexes in use become 0, 1, 2... in their order, e.g. hosts 2 and 5 become 0 and 1.
		java.util.TreeSet<Integer> hosts = new java.util.TreeSet<Integer>();
		for (Connection5Tuple c : info.liteConnections)
			hosts.add(c.host);
		for (Connection5Tuple c : info.liteConnections)
		{
			// headSet(h).size() counts the distinct hosts smaller than h, which is the rank of h.
			// Connections with the same host keep sharing one index. The renumbering covers every
			// connection in info, including those from an earlier sockets element.
			int compacted = hosts.headSet(c.host).size();
			// The flag is OR-ed, so it becomes true once any host changes and never goes back to
			// false. Hosts already numbered 0, 1, 2 leave it unchanged.
			info.hostIndexesCompacted |= compacted != c.host;
			c.host = compacted;
		}
		return true;
	}

	/**
	 * Messages are parsed in document order, and the first failing one stops the rest.
	 */
	private final boolean parseMessagesElement(Node node)
	{
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeName().equals(E_MESSAGE))
			{
				if (!parseMessageElement(child))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Builds one Message from the attributes, the text and the auto-fill list, and appends it to
	 * liteMessages only if every part parses.
	 */
	private final boolean parseMessageElement(Node node)
	{
		NamedNodeMap attrsMap = node.getAttributes();
		Message message = new Message();

		int numAttrs = attrsMap.getLength();
		for (int i = 0; i < numAttrs; i++)
		{
			Node attr = attrsMap.item(i);
			String nodeName = attr.getNodeName();
			String nodeValue = attr.getNodeValue();
			try
			{
                // Each setting has two accepted spellings: c or sid, crs or begin_check, and crb
                // or end_check. If both spellings appear, the one visited later in the attribute
                // map wins.
                if (nodeName.equals(A_CONNECTION_INDEX) || nodeName.equals(A_SOCKET_ID))
				{
					message.connectionIndex = Integer.parseInt(nodeValue);
				}
                else if (nodeName.equals(A_SENDER))
				{
					// Only the presence of cts matters: its value is ignored and the sender always
					// becomes client-to-server.
					message.sender = Message.CLIENT_TO_SERVER;
				}
                else if (nodeName.equals(A_INITIATOR))
                {
                    // Any casing of "client" gives client-to-server; every other value gives
                    // server-to-client.
                    if (nodeValue.equalsIgnoreCase("client"))
                    {
                        message.sender = Message.CLIENT_TO_SERVER;
                    }
                    else
                    {
                        message.sender = Message.SERVER_TO_CLIENT;
                    }
                }

                else if (nodeName.equals(A_CHECK_START) || nodeName.equals(A_BEGIN_CHECK))
				{
					message.checkPositionStart = Integer.parseInt(nodeValue);
				}
                else if (nodeName.equals(A_CHECK_BYTES) || nodeName.equals(A_END_CHECK))
				{
					message.checkResponseBytes = Integer.parseInt(nodeValue);
				}
			}
			catch (Exception e)
			{
				setErrorMessage("Attribute " + nodeName + " must be an integer");
				return false;
			}
		}

		// The text is read from the message element itself. A data child repeats the same call on
		// the same node, so it does not change the result.
		message.message = XMLHandler.GetElementText(node);

		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeName().equals(E_DATA))
			{
				message.message = XMLHandler.GetElementText(node);
			}
            else if (child.getNodeName().equals(E_AUTO_FILLS))
			{
				Object[] values = parseAutoFillList(child);
				if (values == null)
				{
					// The message set by parseAutoFillList gets this prefix, giving "Auto Fill has
					// Invalid Value List".
					errorMessage = "Auto Fill has " + errorMessage;
					return false;
				}
				try
				{
					// Convert the flat array into a series of 4-element arrays
					Object[][] afs = new Object[values.length / 4][];
					// With 8 values there are 2 rows, holding values 0-3 and 4-7. With 6 values
					// there is only 1 row, so the copy for i = 4 indexes a missing row 1 and
					// throws, which is reported as an invalid auto fill.
					for (int i = 0; i < values.length; i += 4)
					{
						afs[i / 4] = new Object[4];
						System.arraycopy(values, i, afs[i / 4], 0, 4);
					}
					message.autoFills = afs;
				}
				catch (Exception e)
				{
					errorMessage = "Auto Fill invalid " + e;
					return false;
				}
			}
		}

		// The text is upper-cased, so "ab" becomes "AB". A missing text becomes the empty string,
		// so message is never null after this point.
		if (message.message != null)
		{
			message.message = message.message.toUpperCase();
		}
		else
		{
			message.message = "";
		}

        info.liteMessages.add(message);

        return true;
	}

    /**
     * Every element child must be a keyword element, or the whole scenario fails. Each keyword's
     * text is appended to the repoInfo keywords in order, and non-element children are skipped.
     */
    private boolean parseKeywords(Node node)
    {
        if (Node.ELEMENT_NODE != node.getNodeType())
        {
            setErrorMessage("Do not recognize element: " + node);
            return false;
        }

        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (Node.ELEMENT_NODE == child.getNodeType())
            {
                if (!child.getNodeName().equals(E_KEYWORD))
                {
                    setErrorMessage("Keyword element is invalid");
                    return false;
                }

                String kwv = XMLHandler.GetMessageText(child);
                info.repoInfo.getKeywords().add(kwv);
            }
        }

        return true;
    }


	/**
	 * The attributes must be exactly v0 to v(n-1), where n is the attribute count. A gap, or an
	 * extra attribute under another name, makes a lookup miss, which sets errorMessage and returns
	 * null.
	 */
	private final Object[] parseAutoFillList(Node node)
	{
		NamedNodeMap attrsMap = node.getAttributes();
		Object[] values = new Object[attrsMap.getLength()];
		int count = 0;
		int i = 0;
		for (; i < values.length; i++)
		{
			Node option = attrsMap.getNamedItem(A_VALUE_PREFIX + i);
			if (option != null)
			{
				String strValue = option.getNodeValue();
				try
				{
					// Since every index must be present, count always equals i modulo 4. Slots 0
					// to 2 of each group become Integer and slot 3 stays a String, so v0=1 v1=2
					// v2=3 v3=abc gives [1, 2, 3, "abc"].
					if (count < 2)
					{
						values[i] = new Integer(strValue);
					}
					else if (count == 2)
					{
						values[i] = new Integer(strValue);
					}
					else
					{
						values[i] = strValue;
					}
					count++;
					if (count == 4)
					{
						count = 0;
					}
				}
				catch (Exception e)
				{
					// A non-numeric value in one of the Integer slots ends up here.
					errorMessage = "Invalid Value List";
					return null;
				}
			}
			else
			{
				errorMessage = "Invalid Value List";
				return null;
			}
		}
		return values;
	}
}
