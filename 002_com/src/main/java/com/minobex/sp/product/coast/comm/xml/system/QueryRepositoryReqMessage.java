/*
 * Builds and reads the query_repository request, which describes a search over repository items.
 * The request has a type, an optional uid, name and description, a result limit, and a keyword
 * list. formatMessage writes the scalar fields as attributes and the keywords as a kws block of kw
 * elements, each with a v attribute. parseMessage first clears the keywords, then validates and
 * commits the attributes through parseItemAttributes. After that it reads the first kws child
 * through parseKeywords, whose result becomes the outcome of the parse.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * List all the items in the repository of the given type that match any of the search type descriptors
 */
public final class QueryRepositoryReqMessage extends SMSReqMessage 
{
	/**
	 * The type is always written on format and is required on parse.
	 */
	private int type;
	/**
	 * A null uid means the attribute is omitted from the output.
	 */
	private Integer uid;
	private String name;
	private String description;
	/**
	 * This is a raw Vector. Formatting uses each entry's toString, and parsing adds String values.
	 */
	private Vector keywords = new Vector();
	/**
	 * Zero means no limit: the l attribute is then neither written nor expected.
	 */
	private int limit = 0; 

	private static final String E_MESSAGE = "query_repository";
	private static final String A_TYPE = "type";
	private static final String A_UID = "uid";
	private static final String A_NAME = "n";
	private static final String A_DESC = "d";
	private static final String A_LIMIT = "l";
	private static final String E_KEYWORDS = "kws";
	private static final String E_KEYWORD = "kw";
	private static final String A_VALUE = "v";
	
	public QueryRepositoryReqMessage() { }
	
	/**
	 *  The repository item type
	 */
	public int getType() {
		return type;
	}

	/**
	 *  The repository item uid, or null if not to be checked
	 */
	public final Integer getUid() 
	{
		return uid;
	}
	
	/**
	 *  The repository item name, or null if not to be checked
	 */
	public final String getName() 
	{
		return name;
	}
	
	/**
	 *  The repository item description, or null if not to be checked
	 */
	public final String getDescription() 
	{
		return description;
	}
	
	/**
	 * The list of keywords
	 */
	public final Vector getKeywords() 
	{
		return keywords;
	}
	
	/**
	 * Maximum number of items to return (or 0 for all)
	 */
	public final Integer getLimit()
	{
		// The int field is boxed on return, so this never yields null.
		return limit;
	}
	
	/**
	 * The list of keywords, of type String
	 */
    public final void setKeywords(final Vector keyWordVec)
	{
		// A null list is rejected so formatting and parsing can rely on one being there. The given
		// Vector itself is stored, so later changes by the caller show up here.
		if (null == keyWordVec) {throw new NullPointerException("keywords is null");}
		keywords = keyWordVec;
	}

	public final void setType(int type) 
	{
		this.type = type;
	}
	/**
	 * The repository item uid
	 */
    public final void setUid(final Integer _uid)
	{
		uid = _uid;
	}
	
	/**
	 * The repository item name
	 */
    public final void setName(final String _name)
	{
		name = _name;
	}

	/**
	 * The repository item description
	 */
    public final void setDescription(final String _description)
	{
		description = _description;
	}

	/**
	 * The maximum number of items to search for, or 0 for all
	 */
    public final void setLimit(final Integer _limit)
	{
		// The Integer is unboxed on assignment, so passing null throws a NullPointerException.
		limit = _limit;
	}

	/**
	 * Format the required message
	 */
	@Override
	public final String formatMessage(final boolean includeDecl)
	{
		final StringBuilder buffer = new StringBuilder();

		if (includeDecl) 
		{
			buffer.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
		}

		buffer.append("<" + E_MESSAGE + " ");
		// Type is written even when it is 0, because it has no absent state.
		XMLHandler.FormatAttribute(buffer, A_TYPE, type);
		if (null != uid)
		{
			XMLHandler.FormatAttribute(buffer, A_UID, uid.intValue());
		}
		// An empty name is treated like null and left out, so parsing the output gives a null
		// name.
		if (null != name && name.length() > 0)
		{
			XMLHandler.FormatAttribute(buffer, A_NAME, XMLHandler.encodeXMLString(name));
		}
		if (null != description && description.length() > 0)
		{
			XMLHandler.FormatAttribute(buffer, A_DESC, XMLHandler.encodeXMLString(description));
		}
		// For example, limit 0 writes no l attribute, and parsing then restores 0.
		if (0 != limit)
		{
			XMLHandler.FormatAttribute(buffer, A_LIMIT, limit);
		}
		buffer.append(">\n");
		formatKeywords(buffer);
		
		XMLHandler.CloseElement(buffer, E_MESSAGE);

		return buffer.toString();
	}

	/**
	 * Nothing is written for an empty list. For example, keywords ["x", "y"] produce a kws element
	 * holding two kw elements whose v values are x and y.
	 */
	private final void formatKeywords(final StringBuilder buffer)
	{
		final int size = keywords.size();
		if (0 < size)
		{
			XMLHandler.OpenElement(buffer, E_KEYWORDS);
			for (int i = 0; i < size; i++) 
			{
				buffer.append("\t\t<" + E_KEYWORD + " ");
				XMLHandler.FormatAttribute(buffer, A_VALUE, XMLHandler.encodeXMLString(keywords.get(i).toString()));
				buffer.append(" />\n");
			}
			buffer.append("\t</" + E_KEYWORDS + ">\n");
		}
	}
	
	/**
	 * Parse the required message 
	 */
	@Override
	public final boolean parseMessage(String messageData)
	{
		final Node root = getFirstRootElement(messageData);

		// Keywords are cleared before the null check, so any failed parse leaves the list empty.
		keywords.clear();

		if (root == null) return false;
		
		if (root.getNodeName().equals(E_MESSAGE)) 
		{
			if (!parseItemAttributes(root))
			{
				return false;
			}
			Node child = root.getFirstChild();
			for (; child != null; child = child.getNextSibling())
			{
				if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(E_KEYWORDS))
				{
					// Only the first kws element is read, and its result decides the whole parse.
					return parseKeywords(child);
				}
			}
			return true;
		}
		setErrorMessage("Unrecognized element: " + root.getNodeName());
		return false;
	}

	/**
	 * Values go into locals and reach the fields only once the mandatory set is present, so a
	 * rejected message leaves the earlier fields unchanged. A type plus either a uid or a name is
	 * required. For example, type="3" n="abc" passes, while type="3" d="abc" fails. Unknown
	 * attributes are ignored, and a missing l resets the limit to 0.
	 */
	private boolean parseItemAttributes(final Node root)
	{
		final NamedNodeMap connAttrs = root.getAttributes();

		final int nAttrs = connAttrs.getLength();
		Integer _type = null;
		Integer _uid = null;
		String _name = null;
		String _description = null;
		int _limit = 0;
		for (int i = 0; i < nAttrs; i++) 
		{
			final Node curAttr = connAttrs.item(i);
			final String attrName = curAttr.getNodeName();
			final String attrValue = curAttr.getNodeValue();
			if (attrName.equals(A_TYPE))
			{
				try
				{
					// A non-numeric value stops the parse at once with an error naming the
					// attribute.
					_type = Integer.parseInt(attrValue);
				}
				catch(NumberFormatException nfe)
				{
					setErrorMessage("Attribute " + A_TYPE + " has non-numeric value " + attrValue);
					return false;
				}
			}
			else if (attrName.equals(A_UID))
			{
				try
				{
					_uid = Integer.parseInt(attrValue);
				}
				catch(NumberFormatException nfe)
				{
					setErrorMessage("Attribute " + A_UID + " has non-numeric value " + attrValue);
					return false;
				}
			}
			else if (attrName.equals(A_NAME))
			{
				_name = attrValue;
			}
			else if (attrName.equals(A_DESC))
			{
				_description = attrValue;
			}
			else if (attrName.equals(A_LIMIT))
			{
				try
				{
					_limit = Integer.parseInt(attrValue);
				}
				catch(NumberFormatException nfe)
				{
					setErrorMessage("Attribute " + A_LIMIT + " has non-numeric value " + attrValue);
					return false;
				}
			}
		}
		if (_type != null && (_uid != null || _name != null))
		{
			type = _type;
			uid = _uid;
			name = _name;
			description = _description;
			limit = _limit;
			parseKeywords(root);
			return true;
		}
		setErrorMessage("One or more mandatory fields are missing");
		return false;
	}
	
	/**
	 * Each element child must be a kw element with exactly one attribute, and that attribute must
	 * be v. Whitespace text is skipped. For example, a kw element with both v and another
	 * attribute fails the count check. Keywords added before a failure remain in the list.
	 */
	private boolean parseKeywords(Node data)
	{
		if (Node.ELEMENT_NODE != data.getNodeType())
		{
			setErrorMessage("Do not recognize element: " + data);
			return false;
		}
		
		Node node = data.getFirstChild();
		for (; null != node; node = node.getNextSibling()) 
		{
			if (Node.ELEMENT_NODE == node.getNodeType())
			{
				if (!node.getNodeName().equals(E_KEYWORD))
				{
					setErrorMessage("Keyword element is invalid");
					return false;
				}
				NamedNodeMap attrs = node.getAttributes();
				if (1 != attrs.getLength())
				{
					setErrorMessage("Incorrect number of attributes for " + attrs);
					return false;
				}
				for (int i = 0; i < attrs.getLength(); i++) 
				{
					Node cur = attrs.item(i);
					String v = cur.getNodeName();
					String value = cur.getNodeValue();
					if (v.equals(A_VALUE))
					{
						keywords.add(value);
					}
					else
					{
						setErrorMessage("Do not recognize element's attributes: " + v);
						return false;
					}
				}
			}
		}
		return true;
	}

	
}
