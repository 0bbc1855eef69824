/*
 * Converts a list of TsWwanInfo records to and from a "wwans" XML element that holds one
 * self-closing "wwan" child per record, with short attribute names. formatElement writes the
 * records held in the wwans field. parseElement rebuilds that field from a DOM node and calls
 * parseAttributes once for each child element. parseAttributes turns one child's attributes into a
 * TsWwanInfo and appends it to the shared list. When parsing returns false, getErrorMessage holds
 * the reason; the message is not cleared on success, so it only has meaning after a false result.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class TsWwanElement
{	
	public static final String E_START = "wwans";
	public static final String E_WWAN = "wwan";
	
	private static final String A_NAME = "n";
	private static final String A_PORT = "p";
	private static final String A_TECH = "t";
	private static final String A_DRIVER = "d";
	private static final String A_FIRMWARE = "fv";
	private static final String A_SIM_ADAPTER = "sa";
	private static final String A_LTE_OFFSET = "lo";
	private static final String A_CAPTURING = "pc";
	private static final String A_RESERVED = "r";
	private static final String A_DOWN = "dn";

	private String errorMessage;
	/**
	 * The list is shared with callers: setWwans stores the given list itself, and getWwans returns
	 * the live list, so changes made by the caller show up in the next formatElement call.
	 */
	private List<TsWwanInfo> wwans = new ArrayList<>();
	
	public void setWwans(List<TsWwanInfo> wwans)
	{
		this.wwans = wwans;
	}

	public final List<TsWwanInfo> getWwans()
	{
		return wwans;
	}
	
	public final String formatElement()
	{
        StringBuilder xml = new StringBuilder();
		return formatElement(xml);
	}
	
	/**
	 * The result is the whole builder as a string, so any text already in xml comes back ahead of
	 * the wwans element.
	 */
	public final String formatElement(StringBuilder xml)
	{
		XMLHandler.OpenElement(xml, E_START);
		for (TsWwanInfo wwan : wwans)
		{
			XMLHandler.StartElement(xml, E_WWAN);
			XMLHandler.FormatAttribute(xml, A_NAME, wwan.getName());
			XMLHandler.FormatAttribute(xml, A_PORT, wwan.getPort());
			XMLHandler.FormatAttribute(xml, A_TECH, wwan.getTechnology());
			XMLHandler.FormatAttribute(xml, A_DRIVER, wwan.getDriverVersion());
			XMLHandler.FormatAttribute(xml, A_FIRMWARE, wwan.getFirmwareVersion());
			XMLHandler.FormatAttribute(xml, A_SIM_ADAPTER, wwan.getSimAdapter());
			// A negative offset is left out of the XML. parseAttributes then restores it as -1,
			// the value it starts with when the attribute is absent.
			if(wwan.getLteOffset() >= 0)
				XMLHandler.FormatAttribute(xml, A_LTE_OFFSET, wwan.getLteOffset());
			XMLHandler.FormatAttribute(xml, A_DOWN, wwan.isDown());
			XMLHandler.FormatAttribute(xml, A_RESERVED, wwan.getReservedRid());
			// Each wwan is closed as an empty element, so a record never has child content.
			xml.append(" />\n");
		}
		XMLHandler.CloseElement(xml, E_START);
		return xml.toString();
	}
	
	public final String getErrorMessage()
	{
		return this.errorMessage;
	}	
	
	public final boolean parseElement(Node element)
	{
		boolean result = true;
		// The list is replaced at the start of every parse, so results from an earlier call are
		// dropped even when this call fails.
		wwans = new ArrayList<TsWwanInfo>();
		
		if (element == null)
		{
			this.setErrorMessage("null START Element node");
			result = false;
		}			
		else if (element.getNodeName().equals(E_START))
		{
			// The loop stops at the first failure, so the records parsed before that point stay in
			// wwans. Text and whitespace nodes between the children are skipped.
			for (Node node = element.getFirstChild(); result && node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeType() == Node.ELEMENT_NODE) 
				{
					// The assignment doubles as the success flag: any element child other than
					// "wwan" ends the loop with false.
					if(!(result = node.getNodeName().equals(E_WWAN)))
					{
						this.setErrorMessage("Not a Phy Element node");
					}
					else
					{
						result = this.parseAttributes(node);
					}
				}
			}			
		}
		else
		{
			this.setErrorMessage("Do not recognize element: " + element.getNodeName());
			result = false;
		}
		return result;
	}	

	private final boolean parseAttributes(Node element)
	{
		NamedNodeMap list = element.getAttributes();
		int len = list.getLength();
		boolean result = true;
		// The defaults cover absent attributes: an empty SIM adapter and firmware, port 0, and an
		// LTE offset of -1.
		String name = null, tech = null, driver = null, simA = "", fw="";
		short port = 0;
		int lo = -1;
		boolean capturing = false, down = false;
        short priority = 0;
		for (int i = 0; i < len; i++) {
			Node attr = list.item(i);
			String attrName = attr.getNodeName();
			String attrValue = attr.getNodeValue();
			if (attrName.equals(A_NAME))
			{
				name = attrValue;
			}
			else if (attrName.equals(A_TECH))
			{
				tech = attrValue;
			}
			else if (attrName.equals(A_DRIVER))
			{
				driver = attrValue;
			}
			else if (attrName.equals(A_FIRMWARE))
			{
				fw = attrValue;
			}
			else if (attrName.equals(A_SIM_ADAPTER))
			{
				simA = attrValue;
			}
			else if (attrName.equals(A_PORT))
			{
				try
				{
					// Short.parseShort limits the port to -32768..32767. A value such as "70000"
					// fails and rejects the whole element.
					port = Short.parseShort(attrValue);
				}
				catch(Exception excp)
				{
					this.setErrorMessage("Phy '" + name + "' has an invalid radio index: " + attrValue);
					return false;
				}
			}
			else if (attrName.equals(A_LTE_OFFSET))
			{
				try
				{
					lo = Short.parseShort(attrValue);
				}
				catch(Exception excp)
				{
					this.setErrorMessage("Phy '" + name + "' has an invalid radio index: " + attrValue);
					return false;
				}
			}
			else if (attrName.equals(A_CAPTURING))
			{
				capturing = true;
			}
			else if (attrName.equals(A_DOWN))
			{
				down = true;
			}
			else if (attrName.equals(A_RESERVED))
			{
				try
				{
					// A non-numeric reserved value is ignored, so the reserved id stays 0.
					priority = Short.parseShort(attrValue);
				}
				catch(NumberFormatException excp)
				{
				}				
			}
		}
		// A record needs a driver, plus either a name or a non-zero port. For example, n="a" with
		// p="0" and a driver is accepted, while p="3" with no name and no driver is rejected.
		if ((name == null && port == 0) || driver == null)
		{
			this.setErrorMessage("One or more mandatory fields are missing");
			result = false;
		}
		else
		{
			wwans.add(new TsWwanInfo(name, port, tech, driver, fw, simA, lo, down, capturing, priority));
		}	
		return result;
	}
	
	private final void setErrorMessage(String msg)
	{
		this.errorMessage = msg;
	}
}
