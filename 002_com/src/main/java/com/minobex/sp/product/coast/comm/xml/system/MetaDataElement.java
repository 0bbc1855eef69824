/*
 * Holds an ordered list of name/value pairs, an optional integer type and a filename, and converts
 * them to and from a metadata element with one md child per pair. formatElement writes the type
 * and filename attributes only when a type is set. parseElement clears the pairs, reads type and
 * filename from the root, then adds one pair per md child, stopping with errorMessage set at the
 * first problem.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The MetaDataElement class provides a generic name value pair mechanism to store the data and 
 * supply the functions to handle parsing and formatting of elements.
 */
public final class MetaDataElement
{
    /**
     * Negative type codes. formatElement writes whatever value is set as t, and parsing accepts
     * any integer.
     */
    public static final int TYPE_SUT = -2;
	public static final int TYPE_TS  = -3;
	public static final int TYPE_USER = -4;
	
	/**
	 * Provides the name of the document element 
	 */
	public final static String E_DOC = "metadata";
	public static final String E_META_DATA = "md";
	private static final String A_TYPE = "t";
	private static final String A_FILENAME = "f";
	private static final String A_NAME = "n";
	private static final String A_VALUE = "v";
		
	// Instance Data
	private List<NVPair> metaData;
	/**
	 * Null means no type: formatElement then omits both t and f, and getType throws
	 * NullPointerException when it unboxes null.
	 */
	private Integer type;
	private String filename;
	private String errorMessage;
	
	public MetaDataElement()
	{
		metaData = new ArrayList<NVPair>();
		this.type = null;
	}
	
	public void setMetaData(List<NVPair> in_metaData)
	{
		metaData = in_metaData;
	}
	
	public final List<NVPair> getData()
	{
		return this.metaData;
	}
	
	public final int getType()
	{
		return this.type;
	}
	
	public final String getFilename()
	{
		return this.filename;
	}
	
	public final void setType(int in_type)
	{
		this.type = in_type;
	}
	
	public final void setFilename(String in_filename)
	{
		this.filename = in_filename;
	}
	
	public final void setData(List<NVPair> in_metaData)
	{				
		this.metaData = in_metaData;
	}
	

	public final String formatElement()
	{
		StringBuilder sb = new StringBuilder();
		
		// Without a type the root opens with no attributes, so the filename is dropped even when
		// one is set.
		if (null == this.type)
		{
			XMLHandler.OpenElement(sb, E_DOC);
		}
		else
		{
			XMLHandler.StartElement(sb, E_DOC);
			XMLHandler.FormatAttribute(sb, A_TYPE, this.type.intValue());
			XMLHandler.FormatAttribute(sb, A_FILENAME, this.filename);
			sb.append(">\n");
		}
			
		for (NVPair nvp : this.metaData)
		{
			sb.append("  <" + E_META_DATA + " ");
			// Names and values are encoded before FormatAttribute, and the output follows the list
			// order.
			XMLHandler.FormatAttribute(sb,A_NAME,XMLHandler.encodeXMLString(nvp.name));
			XMLHandler.FormatAttribute(sb,A_VALUE,XMLHandler.encodeXMLString(nvp.value));
			sb.append(" />\n");
		}		
		XMLHandler.CloseElement(sb, E_DOC);
		return sb.toString();
	}
	
	public final String getErrorMessage()
	{
		return this.errorMessage;
	}
	
	public final boolean parseElement(Node startElem)
	{
		// The list is cleared before the null and name checks, so a failed parse leaves it empty
		// or partly refilled. setData and setMetaData store the given list itself, so this clears
		// the caller's list too.
		this.metaData.clear();
		if (startElem == null) 
		{ 
			setErrorMessage("null START Element node");
			return false;
		}
		
		if ( startElem.getNodeName().equals(E_DOC))
		{
			// The result is ignored; this step never fails, and a non-numeric t just leaves type
			// null.
			parseMetaDataOptions(startElem);  // retrieve top level attributes
			
			Node child = startElem.getFirstChild();
			while (child != null)
			{
				if (child.getNodeType () == Node.ELEMENT_NODE)
		        {
					String elementName = child.getNodeName();
					if ( elementName.equals(E_META_DATA))
					{
						// Any md lacking n or v, or any other child element, ends the parse with
						// false, and pairs read before it stay in the list.
						if (false == parseAttributes(child))
						{						
							return false;
						}
					}
					else
					{
						setErrorMessage("Not a Phy Element node");
						return false;
					}
		        }
				child = child.getNextSibling();
			}
		}
		else
		{
			setErrorMessage("Do not recognize element: " + startElem.getNodeName());
			return false;
		}
		return true;
	}
	
	private final boolean parseAttributes(Node child)
	{
		String attribute;
		String value;
		boolean fields = false;  // by default not all attributes were parsed
		String name = null;
		String value2 = null;
		
		NamedNodeMap attributes = child.getAttributes();
		int numAttrs = attributes.getLength();
   	
		for (int i = 0; i < numAttrs; i++)  // get the attributes
		{
			Node node_attr = attributes.item(i);
			attribute = node_attr.getNodeName();
			value = node_attr.getNodeValue();
   		
			if (attribute.equals(A_NAME)) // mandatory
			{
				name = value;
			}
			else if (attribute.equals(A_VALUE)) // mandatory
			{
				value2 = value;
			}
		}
		if ((null != name) && (null != value2))
		{
			NVPair nvpair = new NVPair(name,  value2);
			this.metaData.add(nvpair);
			fields = true;
		}
		else
		{
			setErrorMessage("One or more mandatory fields are missing");
		}
		return fields;
	}
	
	
	private final boolean parseMetaDataOptions(Node startElem)
	{
		String attribute;
		String value;
		
		NamedNodeMap attributes = startElem.getAttributes();
		int numAttrs = attributes.getLength();
   	
		// Type and filename are reset first, so attributes missing from this element do not keep
		// values from an earlier parse.
		this.type = null;
		this.filename = "";
		
		for (int i = 0; i < numAttrs; i++)  // get the attributes
		{
			Node node_attr = attributes.item(i);
			attribute = node_attr.getNodeName();
			value = node_attr.getNodeValue();
   		
			if (attribute.equals(A_TYPE)) 
			{
				try
				{
					this.type = Integer.parseInt(value);
				}
				catch (NumberFormatException e)
				{
					this.type = null; 
				}
				
			}
			else if (attribute.equals(A_FILENAME)) 
			{
				this.filename = value;
			}
		}
		return true;
	}
	
	private final void setErrorMessage(String in_msg)
	{
		this.errorMessage = in_msg;
	}
}
