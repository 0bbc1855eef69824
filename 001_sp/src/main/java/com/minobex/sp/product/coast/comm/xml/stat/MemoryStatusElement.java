/*
 * Writes and reads a single mem_info record inside a wrapper element whose name the caller
 * chooses, such as mem_status or disk_status. formatElement emits the wrapper and one self-closing
 * mem_info holding the type, total and used values. parseElement scans the wrapper's children and
 * copies each mem_info's attributes into a MemoryStatusInfo that the caller supplies. A failed
 * parse returns false and leaves the reason in errorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.stat;

import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MemoryStatusElement
{
	// Root element.
	static final String E_TAS_MEM_STATUS			= "mem_status";
	static final String E_TAS_DISK_STATUS			= "disk_status";

	// Subelements.
	private static final String E_MEM_INFO                = "mem_info";

	// General attributes.
	private static final String A_TYPE                = "p";
	private static final String A_TOTAL				= "t";
	private static final String A_USED				= "u";

	private String errorMessage;

	/**
	 * Returns the whole builder text, not only what this call appended. A null info gives an empty
	 * wrapper.
	 */
	public String formatElement(StringBuilder sb, String root, MemoryStatusInfo memStatusInfo)
	{
		XMLHandler.OpenElement(sb, root);

		if(memStatusInfo != null)
		{
			formatInfoElement(sb, memStatusInfo);
		}

		XMLHandler.CloseElement(sb, root);

		return sb.toString();
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	/**
	 * Each mem_info child overwrites all three fields, so when there are several children the last
	 * valid one wins. A bad child stops the scan with false and keeps the values set by earlier
	 * children.
	 */
	public boolean parseElement(Node parentNode, MemoryStatusInfo memStatusInfo)
	{
		boolean success = true;

		Node childNode = parentNode.getFirstChild();

		while(childNode != null)
		{
			if(childNode.getNodeType() == Node.ELEMENT_NODE)
			{
				if(childNode.getNodeName().equals(E_MEM_INFO))
				{
					success = parseInfoElement(childNode, memStatusInfo);

					if(!success)
					{
						break;
					}
				}
			}
			childNode = childNode.getNextSibling();
		}

		return success;
	}

	// Private methods.
	private void formatInfoElement(StringBuilder sb, MemoryStatusInfo memStatusInfo)
	{
		XMLHandler.StartElement(sb, E_MEM_INFO);

		// Parsing stores the raw p text as the type, so the type is written as it stands.
		XMLHandler.FormatAttribute(sb, A_TYPE, memStatusInfo.type);
		XMLHandler.FormatAttribute(sb, A_TOTAL, String.valueOf(memStatusInfo.totalMemory));
		XMLHandler.FormatAttribute(sb, A_USED, String.valueOf(memStatusInfo.usedMemory));
		sb.append("/>\n");
	}

	private boolean parseInfoElement(Node childNode, MemoryStatusInfo memStatusInfo)
	{
		// Process the attributes.
		int total = 0;
		int used = 0;
		// When p is absent, the type becomes "olqa", the same text as EcsStatusInfo.POLQA, not
		// MemoryStatusInfo's own default.
		String type = "olqa";

		NamedNodeMap attributes = childNode.getAttributes();
		int count = attributes.getLength();

		for(int i = 0; i < count; i++)
		{
			Node attributeNode = attributes.item(i);
			final String attributeName = attributeNode.getNodeName();
			final String attributeValue = attributeNode.getNodeValue();

			if(attributeName.equals(A_TOTAL))
			{
				try
				{
					total = Integer.parseInt(attributeValue);
				}
				catch(NumberFormatException e)
				{
					setErrorMessage("Attribute t has non-numeric value " + attributeValue);
					return false;
				}
			}

			else if(attributeName.equals(A_USED))
			{
				try
				{
					used = Integer.parseInt(attributeValue);
				}
				catch(NumberFormatException e)
				{
					setErrorMessage("Attribute u has non-numeric value " + attributeValue);
					return false;
				}
			}

			else if(attributeName.equals(A_TYPE))
			{
				type = attributeValue;
			}
		}

		// The fields are assigned only after every attribute has parsed, so an element that fails
		// leaves the info as it was.
		memStatusInfo.totalMemory = total;
		memStatusInfo.usedMemory = used;
		memStatusInfo.type = type;

		return true;
	}
}
