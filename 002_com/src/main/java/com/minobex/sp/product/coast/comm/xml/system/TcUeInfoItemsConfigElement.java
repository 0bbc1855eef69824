/*
 * Reads and writes a TcUeInfoItemsInfo as integer attributes of a single self-closing XML element
 * named by E_START. parseElement checks the element name, then fills the held info attribute by
 * attribute. formatElement and the static FormatElement write the same attributes, leaving out
 * those whose governing counts are not positive. Text from a failed parse is kept for
 * getErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.testcase.TcUeInfoItemsInfo;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class TcUeInfoItemsConfigElement 
{	
	public static final String E_START="uic";
	
	//Attribute Parameters
	private static final String A_NUM_SUBS="ns";
	private static final String A_MAX_MON="mm";
	private static final String A_MAX_REPORT="mr";
	private static final String A_START_MON="sm";
	private static final String A_NUM_MON="nm";
	private static final String A_START_REPORT="sr";
	private static final String A_NUM_REPORT="nr";
	private static final String A_UPDATE_INTERVAL="ui";
	
	private TcUeInfoItemsInfo info = new TcUeInfoItemsInfo();
	private String errorMessage;
	
	public TcUeInfoItemsInfo getTcUeInfoItemsInfo()
	{
		return info;
	}

	public void setTcUeInfoItemsInfo(TcUeInfoItemsInfo i)
	{
		if ( null == info )
			throw new NullPointerException("info is null");
		info = i;		
	}
	
	public String formatElement()
	{
		StringBuilder sb = new StringBuilder();
		FormatElement(info,sb);
		return sb.toString();
	}

	public void formatElement(StringBuilder sb)
	{
		FormatElement(info,sb);		
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * The name must equal E_START exactly; null or any other name sets the error message and
	 * returns false.
	 */
	public boolean parseElement (Node node) 
	{
		//Ensure we have a Node
		if (node==null) 
		{
			setErrorMessage("null UeInfoItems Element node");
			return false;
		}
		
		if (node.getNodeName().equals(E_START)) 
		{
			return parseAttributes(node);
		}
		else
		{
			setErrorMessage("Do not recognize element: "+node.getNodeName());
			return false;
		}
	}
	
	/**
	 * Attributes apply in document order, and parsing stops at the first non-integer value or
	 * unknown name, so fields set before that point stay changed. Fields with no attribute keep
	 * whatever info held before, since nothing resets it.
	 */
	private boolean parseAttributes(Node node)
	{
		NamedNodeMap attributes = node.getAttributes();
		int max = attributes.getLength();
		for (int i=0; i < max; i++)
		{
			Node attr = attributes.item(i);
			String name = attr.getNodeName();
			String value = attr.getNodeValue();
			
			//Convert the value from string to int...
			int ivalue=0;
			try
			{
				ivalue = Integer.parseInt(value);
			}
			catch (NumberFormatException nfe)
			{
				setErrorMessage("Attribute "+name+" has non-numeric value "+value);
				return false;
			}
			
			if (name.equals(A_NUM_SUBS)) info.maxUes = ivalue;
			else if (name.equals(A_MAX_MON)) info.maxMonitoredUes = ivalue;
			else if (name.equals(A_MAX_REPORT)) info.maxReportedUes = ivalue;
			else if (name.equals(A_START_MON)) info.firstMonitoredUe = ivalue;
			else if (name.equals(A_NUM_MON)) info.totalMonitoredUes = ivalue;
			else if (name.equals(A_START_REPORT)) info.firstReportedUe = ivalue;
			else if (name.equals(A_NUM_REPORT)) info.totalReportedUes = ivalue;
			else if (name.equals(A_UPDATE_INTERVAL)) info.updateInterval = ivalue;
			else 
			{
				setErrorMessage("Attribute "+name+" is not recognized");
				return false;
			}
			
		}
		
		
		return true;
	}
	
	void setErrorMessage(String s)
	{
		errorMessage = s;					
	}
	
	/**
	 * Only ns is always written. mm needs maxUes above 0. mr, sm and nm also need maxMonitoredUes
	 * and totalMonitoredUes above 0. sr, nr and ui further need maxReportedUes and
	 * totalReportedUes above 0 and updateInterval at least 0. Example: maxUes 4 with
	 * maxMonitoredUes 0 writes only ns and mm.
	 */
	public static void FormatElement(TcUeInfoItemsInfo info, StringBuilder sb)
	{
		XMLHandler.StartElement(sb, E_START);
		XMLHandler.FormatAttribute(sb, A_NUM_SUBS, info.maxUes);
		if (info.maxUes > 0){
			XMLHandler.FormatAttribute(sb, A_MAX_MON, info.maxMonitoredUes);
			if (info.maxMonitoredUes > 0){
				if (info.totalMonitoredUes > 0){
					XMLHandler.FormatAttribute(sb, A_MAX_REPORT, info.maxReportedUes);	
					XMLHandler.FormatAttribute(sb, A_START_MON, info.firstMonitoredUe);	
					XMLHandler.FormatAttribute(sb, A_NUM_MON, info.totalMonitoredUes);
					if (info.maxReportedUes > 0 && info.totalReportedUes > 0 && info.updateInterval >= 0){
						XMLHandler.FormatAttribute(sb, A_START_REPORT, info.firstReportedUe);	
						XMLHandler.FormatAttribute(sb, A_NUM_REPORT, info.totalReportedUes);
						XMLHandler.FormatAttribute(sb, A_UPDATE_INTERVAL, info.updateInterval);						
					}
				}
			}
		}
		sb.append(" />\n");
	}
}
