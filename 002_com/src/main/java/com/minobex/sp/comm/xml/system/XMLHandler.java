package com.minobex.sp.comm.xml.system;

import com.minobex.sp.common.SPLogger;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.ValidationException;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Singleton holding one shared DocumentBuilderFactory; each parse gets a fresh DocumentBuilder
 * from it, so builders are not shared between calls.
 */
public final class XMLHandler
{
	private DocumentBuilderFactory dbf = null;
	
	private static XMLHandler Instance = null; // Singleton object
	
	private XMLHandler()
	{	
		dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(false);
		dbf.setIgnoringComments( true );				// ignore comments
		dbf.setIgnoringElementContentWhitespace( true );// remove extra whitespace
		dbf.setCoalescing( true );						// convert <!CDATA[[ ... ]]... text to normal text
		// do not resolve external entities or external DTDs
		try
		{
			// If a feature is unsupported the exception is only logged, and the remaining
			// setFeature calls in this block are skipped.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (ParserConfigurationException e)
		{
			SPLogger.Instance().logSS("parser configuration exception");
		}
		// Runs after the try block, so XInclude stays off even when one of the features above was
		// rejected.
		dbf.setXIncludeAware(false);
	}

	public static XMLHandler instance()
	{
		// Lazy creation is not synchronized, so two threads calling this at the same moment can
		// each build an instance; both are configured the same way.
		if (Instance == null)
			Instance = new XMLHandler();
		return Instance;
	}
	
	public final DocumentBuilder getDocBuilder()
	{
		// Returns null when the factory cannot build a parser; the parse methods turn that null
		// into a RuntimeException.
		DocumentBuilder db = null;
		
	    try
	    {
			db = dbf.newDocumentBuilder();
		}
	    catch (ParserConfigurationException e)
	    {
			SPLogger.Instance().logSS("parser configuration exception");
		}
		
		return db;
	}

	/**
	 * Returns the first element child of the document, which is the root element. Every failure is
	 * thrown as a RuntimeException; null is never returned.
	 */
	public final Node parse(File f)
	{
		DocumentBuilder db = getDocBuilder();
		Document doc = null;
		if (db != null)
		{
			try
			{
				doc = db.parse(f);
			}
			catch (SAXException e)
			{
				String os = System.getProperty("os.name");
				if (null != os && os.startsWith("Win"))
				{
					// Also print to the console on Windows
					System.out.println("File:" + f.getAbsolutePath());
				}
				SPLogger.Instance().logSS("XML parse: " + e);
				SPLogger.Instance().logSS("FILE: " + f.getAbsolutePath());
				// Only the message text is carried over; the original SAXException and its stack
				// trace are not attached.
				throw new RuntimeException("Error parsing document: " + e.getMessage());
			}
			catch (IOException e)
			{
				throw new RuntimeException("IO error: " + e.getMessage());
			}
		}
		else
			throw new RuntimeException("error obtaining an XML document builder");
	
		Node n = null;
		
		if (doc.getNodeType() != Node.DOCUMENT_NODE)
		{
			throw new RuntimeException("The root element is not of the type NODE");
		}
	  	
		boolean found = false;
	    
		// Leading processing instructions, comments or a doctype are skipped; only an element is
		// taken as the result.
		for (n = doc.getFirstChild(); n != null; n = n.getNextSibling())
	    {
		    if (n.getNodeType() == Node.ELEMENT_NODE)
		    {
		    	found = true;
		        break;
		    }
	    }

		if (!found)
		{
			throw new RuntimeException("An element node was not found");
		}
		
		// When found is true the loop stopped on a non-null node, so this check cannot fire after
		// the one above.
		if (n == null)
		{
			throw new RuntimeException("Parse error: node is null ");
		}
	
		return n;
	}
	
	/**
	 * Same steps as parse(File), but reads the XML from a string and logs a shortened preview of
	 * the text instead of a file path.
	 */
	public final Node parse(String doc)
	{
		DocumentBuilder db = getDocBuilder();
		Document xdoc = null;

		if (db != null)
		{
			// convert message string to XML
			final InputSource is = new InputSource(new StringReader(doc));
			try
			{
				xdoc = db.parse(is);
			}
			catch (SAXException e)
			{
				// The preview is kept to 500 characters so a large message does not flood the log.
				String txt = Strings.ShortenTo(doc, 500);
				String os = System.getProperty("os.name");
				if (null != os && os.startsWith("Win"))
				{
					// Also print to the console on Windows
					System.out.println("MESSAGE Preview:" + txt);
					System.out.println();
				}
				SPLogger.Instance().logSS("XML parse: " + e);
				SPLogger.Instance().logSS("MSG Preview: " + txt);
				throw new RuntimeException("Error parsing document: " + e.getMessage());
			}
			catch (IOException e)
			{
				throw new RuntimeException("IO error: " + e.getMessage());
			}
		}
		else
			throw new RuntimeException("error obtaining an XML document builder");
	
		Node n = null;
		
		if (xdoc.getNodeType() != Node.DOCUMENT_NODE)
		{
			throw new RuntimeException("The root element is not of the type NODE");
		}
	  	
		boolean found = false;
	    
		for (n = xdoc.getFirstChild(); n != null; n = n.getNextSibling())
	    {
		    if (n.getNodeType() == Node.ELEMENT_NODE)
		    {
		    	found = true;
		        break;
		    }
	    }

		if (!found)
		{
			throw new RuntimeException("An element node was not found");
		}
		
		if (n == null)
		{
			throw new RuntimeException("Parse error: node is null ");
		}
	
		return n;
	}
	
	/**
	 * Lower-case alias that delegates to EncodeXMLString, so both names produce the same output.
	 */
	public static String encodeXMLString(String toEncode)
	{
		return EncodeXMLString(toEncode);
	}
	
	// Encodes XML special characters as entities; characters below '\n' and
	// other non-printable characters are dropped.
	public static String EncodeXMLString(String str)
	{
		// A null input becomes the four-character text "null", not an empty string.
		if (str == null)
			return "null";
		StringBuilder encoded = new StringBuilder();
		
		char[] chars = str.toCharArray();

		for (int i=0; i<chars.length; i++)
		{
			// Characters below '\n' are dropped, tab included, even though the default branch
			// would keep '\t'.
			if (chars[i] >= '\n')
			{	
				switch (chars[i])
				{
				// double-quote, left quote, right quote
				case '"':  	
				// Curly double quotes are turned into the plain &quot; entity and are not kept as
				// their own characters.
				case '\u201c':
				case '\u201d':
						encoded.append("&quot;");
						break;
						
						//  special characters
				case '%':   encoded.append("&#37;");
						break;
				case '<':   encoded.append("&lt;");
							break;
				case '>':   encoded.append("&gt;");
							break;
				case '&':   encoded.append("&amp;");
							break;		
					
				default:
					// Anything outside printable ASCII (32..126) and not a tab, LF or CR is
					// silently dropped; for example "é" produces nothing.
					if ((chars[i] > 31 && chars[i] < 127)
						|| chars[i] == '\t' || chars[i] == '\n' || chars[i] == '\r')
						encoded.append(chars, i, 1);
					break;
				}
			}
		}
		return encoded.toString();
	}
	
	//  This method returns the given string escaped as a Tcl string.  This string can be put inside outer "" in a tcl command.
	public static final String EscapeForTcl(String str)
	{
		StringBuilder escaped = new StringBuilder();
		
		char[] chars = str.toCharArray();
		
		for (int i=0; i<chars.length; i++)
		{
			switch(chars[i])
			{
				default:
					// Only printable ASCII plus tab, LF and CR get through, so line breaks stay
					// literal in the output.
					if ((chars[i] > 31 && chars[i] < 127)
						|| chars[i] == '\t' || chars[i] == '\n' || chars[i] == '\r')
							escaped.append(chars, i, 1);
					break;
					
				case '"':
				case '\u201c':
				case '\u201d':
					// The escape is actually \" but in java we need to escape the backslash
					escaped.append("\\\"");
					break;
					
				case '\\':
					// The escape is actually \\ but in java we need to escape the backslash
					escaped.append("\\\\");
					break;
					
				case '{':
					// The escape is actually \{ but in java we need to escape the backslash
					escaped.append("\\{");
					break;
					
				case '}':
					// The escape is actually \} but in java we need to escape the backslash
					escaped.append("\\}");
					break;
					
				case '$':
					// The escape is actually \$ but in java we need to escape the backslash
					escaped.append("\\$");
					break;
					
				case '[':
					// The escape is actually \[ but in java we need to escape the backslash
					escaped.append("\\[");
					break;
			}
		}
		
		return escaped.toString();
	}
	
	//  This method returns the given string escaped as a single-line Tcl string.  This string can be put inside outer "" in a tcl command.
		public static final String EscapeForTclOneLine(String str)
		{
			StringBuilder escaped = new StringBuilder();
			
			char[] chars = str.toCharArray();
			
			for (int i=0; i<chars.length; i++)
			{
				switch(chars[i])
				{
					default:
						if ((chars[i] > 31 && chars[i] < 127)
							|| chars[i] == '\t' || chars[i] == '\n' || chars[i] == '\r')
								escaped.append(chars, i, 1);
						break;
						
					case '"':
					case '\u201c':
					case '\u201d':
						// The escape is actually \" but in java we need to escape the backslash
						escaped.append("\\\"");
						break;
						
					case '\\':
						// The escape is actually \\ but in java we need to escape the backslash
						escaped.append("\\\\");
						break;
						
					case '{':
						// The escape is actually \{ but in java we need to escape the backslash
						escaped.append("\\{");
						break;
						
					case '}':
						// The escape is actually \} but in java we need to escape the backslash
						escaped.append("\\}");
						break;
						
					case '$':
						// The escape is actually \$ but in java we need to escape the backslash
						escaped.append("\\$");
						break;
						
					case '[':
						// The escape is actually \[ but in java we need to escape the backslash
						escaped.append("\\[");
						break;

					// These explicit cases win over the default branch, which would otherwise copy
					// CR and LF through unchanged.
					case '\r':
						escaped.append("\\r");
						break;
						
					case '\n':
						escaped.append("\\n");
						break;
					}
				}
			
			return escaped.toString();
		}
	
	public static final String GetOnOff(boolean state)
	{
		return state? "on" : "off";
	}
	
	/**
	 * Leaves the tag open with a trailing space, so FormatAttribute calls can follow; the caller
	 * must add '>' or '/>' to finish it.
	 */
	public static final void StartElement(StringBuilder sb, String name)
	{
		// Start an element WITHOUT closing it
		sb.append('<');
		sb.append(name);
		sb.append(" ");
	}
	
	public static final void OpenElement(StringBuilder sb, String name)
	{
		// Completed an element AND move to the next line
		sb.append('<');
		sb.append(name);
		sb.append(">\n");
	}
	
	public static final void CloseElement(StringBuilder sb, String name)
	{
		// Closing an element AND moving to the next line
		sb.append("</");
		sb.append(name);
		sb.append(">\n");
	}
	
	public static final void FormatElement(StringBuilder sb, String label, long val)
	{
		FormatElement(sb, label, String.valueOf(val));
	}
	
	public static final void FormatElement(StringBuilder sb, String label, boolean on)
	{
		FormatElement(sb, label, GetOnOff(on));
	}
	
	/**
	 * A null or empty content gives a self-closing element such as <x/>. Content is not escaped,
	 * so callers must pass text that is already XML-safe.
	 */
	public static final void FormatElement(StringBuilder sb, String label, String content)
	{
		sb.append("<");
		sb.append(label);
		if (content == null || content.length() == 0)
		{
			// Closing an element AND moving to the next line
			sb.append("/>\n");
		}
		else
		{
			sb.append('>');
			sb.append(content);
			sb.append("</");
			sb.append(label);
			sb.append(">\n");
		}
	}

	/**
	 * Always writes an open and close tag with two spaces of indent, even for empty content.
	 * Without escaping, a null content is appended as the text "null".
	 */
	public static final void FormatElement(StringBuilder sb, String label, String content, boolean doEscape)
	{
		sb.append("  <");
		sb.append(label);
		sb.append('>');
		if (doEscape)
			sb.append(encodeXMLString(content));
		else
			sb.append(content);
		sb.append("</");
		sb.append(label);
		sb.append(">\n");
	}
	
	public static final void FormatAttribute(StringBuilder sb, String label, long val)
	{
		FormatAttribute(sb, label, String.valueOf(val));
	}
	
	/**
	 * A false value writes nothing at all, so readers must treat a missing attribute as false;
	 * true is written as "t".
	 */
	public static final void FormatAttribute(StringBuilder sb, String label, boolean on)
	{
		if (on)
			FormatAttribute(sb, label, "t");
	}
	
	/**
	 * The value is neither quoted-escaped nor encoded, so a '"' inside content would break the
	 * attribute.
	 */
	public static final void FormatAttribute(StringBuilder sb, String label, String content)
	{
		sb.append(' ');
		sb.append(label);
		sb.append("=\"");
		sb.append(content);
		sb.append("\" ");
	}
	 	
	/**
	 * Result slot n matches children[n]. Only direct element children are searched, and document
	 * order is kept within each list.
	 */
	public static final List<Node>[] FindNamedChildren(Node nodeX, String... children)
	{
		@SuppressWarnings("unchecked")
		List<Node>[] found = new List[children.length];
		
		for (int n = 0; n < children.length; n++)
		{
			found[n] = new ArrayList<Node>();
		}
		
		Node curNode = nodeX.getFirstChild();
		while (null != curNode)
		{
			if (curNode.getNodeType() == Node.ELEMENT_NODE)
			{
				for (int n = 0; n < children.length; n++)
				{
					if (curNode.getNodeName().equals(children[n]))
					{
						// XML Element such as <date>xxxxx</date>
						found[n].add(curNode);
					}
				}
			}
			curNode = curNode.getNextSibling();
		}
		
		return found;
	}
	
	//  Returns the interior Node value for a vanilla XML 
	//  e.g.,  <theName>  bleh </theName> will returns bleh
	public static final String GetElementText(Node node)
	{
		return GetMessageText(node);
	}
	
	/** Serializes the node back to its XML text, without an XML declaration; null if that fails. */
	public static final String NodeToXml(Node node)
	{
		try
		{
			StringWriter sw = new StringWriter();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(node), new StreamResult(sw));
			return sw.toString();
		}
		catch (TransformerException e)
		{
			return null;
		}
	}
	
	/**
	 * Returns "" when there are no children and null when the first child is not text. Only the
	 * first text node is read, and leading or trailing spaces are kept.
	 */
	public static final String GetMessageText(Node node)
	{
		String txt = "";
		
		if (node.getFirstChild() != null)
		{
			if (node.getFirstChild().getNodeType() == Node.TEXT_NODE)
				txt = node.getFirstChild().getNodeValue();
			else
				txt = null; // first child is not a text node
		}
		
		return txt;
	}
	
	/**
	 * A null dflt marks the attribute as required. A present attribute always wins, even when its
	 * value is empty.
	 */
	public static final String GetStringAttribute(NamedNodeMap attrs, String attr_name, String dflt) throws ValidationException
	{
		String val = null;
		Node tmp = null;

		tmp = attrs.getNamedItem(attr_name);
		if (tmp != null)
			val = tmp.getNodeValue();
		else
		if (dflt != null)
			val = dflt;
		else
			throw new ValidationException("Required XML attribute " + attr_name + " not found");
		
		return val;
	}
	
	/**
	 * A present but non-numeric value is an error and does not fall back to dflt.
	 */
	public static final long GetLongAttribute(NamedNodeMap attrs, String attr_name, Long dflt) throws ValidationException
	{
		long val = 0;
		Node tmp = null;

		tmp = attrs.getNamedItem(attr_name);
		if (tmp != null)
		{
			try
			{
				val = Long.parseLong(tmp.getNodeValue());
			}
			catch(NumberFormatException ex)
			{
				throw new ValidationException("XML attribute " + attr_name + " not a long");
			}
		}
		else
		if (dflt != null)
			val = dflt;
		else
			throw new ValidationException("Required XML attribute " + attr_name + " not found");

		return val;
	}
	
	public static final long GetLongAttribute(NamedNodeMap attrs, String attr_name, long dflt) throws ValidationException
	{
		return GetLongAttribute(attrs, attr_name, Long.valueOf(dflt));
	}
	
	public static final double GetDoubleAttribute(NamedNodeMap attrs, String attr_name, Double dflt) throws ValidationException
	{
		double val = 0;
		Node tmp = null;

		tmp = attrs.getNamedItem(attr_name);
		if (tmp != null)
		{
			try
			{
				val = Double.parseDouble(tmp.getNodeValue());
			}
			catch(NumberFormatException ex)
			{
				throw new ValidationException("XML attribute " + attr_name + " not a long");
			}
		}
		else
		if (dflt != null)
			val = dflt;
		else
			throw new ValidationException("Required XML attribute " + attr_name + " not found or not a double");

		return val;
	}
	
	public static final double GetDoubleAttribute(NamedNodeMap attrs, String attr_name, double dflt) throws ValidationException
	{
		return GetDoubleAttribute(attrs, attr_name, Double.valueOf(dflt));
	}
	
	public static final boolean GetBooleanAttribute(NamedNodeMap attrs, String attr_name, Boolean dflt) throws ValidationException
	{
		boolean val = false;
		Node tmp = null;
		
		tmp = attrs.getNamedItem(attr_name);
		if (tmp != null)
		{
			final String strValue = tmp.getNodeValue();
			// Case-insensitive; any other present value, an empty one included, gives false and
			// never falls back to dflt.
			val = ("ON".equalsIgnoreCase(strValue) || "TRUE".equalsIgnoreCase(strValue) || "t".equalsIgnoreCase(strValue)) ? true : false;
		}
		else if (dflt != null)
			val = dflt;
		else
			throw new ValidationException("Required XML attribute " + attr_name + " not found");
		
		return val;
	}
	
	public static final <T extends Enum<T>> T GetEnumAttribute(NamedNodeMap attrs, String attr_name, Class<T> enumType, T dflt)
			throws ValidationException
	{
		T val = null;
		Node tmp = null;
		
		tmp = attrs.getNamedItem(attr_name);
		if (tmp != null)
		{
			try
			{
				// Matching is exact and case-sensitive against the constant names.
				val = Enum.valueOf(enumType, tmp.getNodeValue());
			}
			catch(Exception ex)
			{
				StringBuilder sb = new StringBuilder();
				T[] enums = enumType.getEnumConstants();
				// Assumes the enum has at least one constant; with none, this line would throw
				// before the ValidationException is built.
				sb.append(enums[0].name());
				for (int i = 1; i < enums.length; i++)
				{
					sb.append(",");
					sb.append(enums[i].name());
				}
				throw new ValidationException("Invalid value: " + tmp.getNodeValue() + " not in ( " + sb + " ) ");
			}
		}
		else if (dflt != null)
		{
			val = dflt;
		}
		else
			throw new ValidationException("Required XML attribute " + attr_name + " not found");
		
		return val;
	}
}
