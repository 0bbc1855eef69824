package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class represents a TS Network Profile Element.
 */
public final class TsNetworkProfileElement
{
	
	public static final String E_START = "netprofiles";
	public static final String E_NP = "netprofile";
	
	private final static String A_NAME = "n";
	private final static String A_STARTING_IP = "ip";
	private final static String A_MASK = "m";
	private final static String A_NUM_NODES = "nn";
	private final static String A_NEXT_HOP = "nh";
	private final static String A_VLAN_ID = "vid";
	private final static String A_OUTBOUND_PORT = "p";
	
	private List<TsNetworkProfileInfo> profiles = new ArrayList<TsNetworkProfileInfo>();
	private String errorMessage;
	
	/**
	 * Sets the Network Profiles.
	 * 
	 * @param networkProfiles a list of TsNetworkProfileInfo
	 */
	public void setProfiles(List<TsNetworkProfileInfo> networkProfiles)
	{
		profiles = networkProfiles;
	}
	
	/**
	 * Returns the Network Profiles.
	 * @return a list of TsNetworkProfileInfo
	 */
	public final List<TsNetworkProfileInfo> getProfiles()
	{
		return profiles;
	}
	
	/**
	 * Formats this Element.
	 * 
	 * @return a formatted string
	 */
	public final String formatElement()
	{
		StringBuilder formattedString = new StringBuilder();
		return formatElement(formattedString);
	}
	
	/**
	 * Formats this Element.
	 * 
	 * @param formattedString a StringBuilder to use for formatting
	 * @return a formatted string
	 */
	public final String formatElement(StringBuilder formattedString)
	{
		XMLHandler.OpenElement(formattedString, E_START);
		for (TsNetworkProfileInfo profile : profiles)
		{
			XMLHandler.StartElement(formattedString, E_NP);
			XMLHandler.FormatAttribute(formattedString, A_NAME, profile.getName());
			XMLHandler.FormatAttribute(formattedString, A_STARTING_IP, profile.getStartingIpAddress());
			XMLHandler.FormatAttribute(formattedString, A_MASK, profile.getMask());
			XMLHandler.FormatAttribute(formattedString, A_NUM_NODES, profile.getNumNodes());
			XMLHandler.FormatAttribute(formattedString, A_NEXT_HOP, profile.getNextHop());
			XMLHandler.FormatAttribute(formattedString, A_VLAN_ID, profile.getVlanId());
			XMLHandler.FormatAttribute(formattedString, A_OUTBOUND_PORT, profile.getOutboundPort());
			// Closes the start tag after the attributes. The element itself is closed by the
			// CloseElement call that follows.
			formattedString.append(" >\n");
			XMLHandler.CloseElement(formattedString, E_NP);
		}
		XMLHandler.CloseElement(formattedString, E_START);
		
		return formattedString.toString();
	}
	
	/**
	 * Returns the error message associated with the most recent Parse operation.
	 * 
	 * @return the error message associated with the most recent Parse operation
	 */
	public final String getErrorMessage()
	{
		return errorMessage;
	}
	
	/**
	 * Parses this Element
	 * 
	 * @param networkNode the Node to be parsed
	 * 
	 * @return true upon success, otherwise false
	 */
	public final boolean parseElement(Node networkNode)
	{
		// Profiles from any earlier parse are thrown away, even if this parse fails.
		profiles = new ArrayList<TsNetworkProfileInfo>();

		if (networkNode == null)
		{
			setErrorMessage("null START Element node");
			return false;
		}

		if (networkNode.getNodeName().equals(E_START))
		{
			// Non-element children such as whitespace text are skipped. Any element other than
			// netprofile fails the whole parse.
			for (Node child = networkNode.getFirstChild(); child != null; child = child.getNextSibling()) 
			{
				if (child.getNodeType() != Node.ELEMENT_NODE) 
				{
					continue;
				} 
				else if (!child.getNodeName().equals(E_NP)) 
				{
					setErrorMessage("Not a Network Profile Element node");
					return false;
				}

				if (parseNetworkProfileAttributes(child) == false)
				{
					return false;
				}
			}
		}
		else
		{
			setErrorMessage("Do not recognize element: " + networkNode.getNodeName());
			return false;
		}

		return true;
	}
	
	/**
	 * Parses Network Profile Element Attributes
	 * 
	 * @param networkNode the node
	 * @return true upon success, otherwise false
	 */
	private final boolean parseNetworkProfileAttributes(Node networkNode)
	{
		NamedNodeMap nodes = networkNode.getAttributes();
		int nodeMapLen = nodes.getLength();
		
		String name = null;
		String startingIp = null;
		String mask = null;
		// -1 marks the value as not given, so an explicit value of -1 is also rejected as missing.
		short numNodes = -1;
		// Next hop and outbound port are optional and default to empty strings. The other fields
		// are mandatory.
		String nextHop = "";
		short vlanId = -1;
		String outboundPort = "";
		
		for (int i = 0; i < nodeMapLen; i++)
		{
			Node aNode = nodes.item(i);
			
			String attrName = aNode.getNodeName();
			String value = aNode.getNodeValue();
			
			if (attrName.equals(A_NAME))
			{
				name = value;
			}
			else if (attrName.equals(A_STARTING_IP))
			{
				startingIp = value;
			}
			else if (attrName.equals(A_MASK))
			{
				mask = value;
			}
			else if (attrName.equals(A_NEXT_HOP))
			{
				nextHop = value;
			}
			else if (attrName.equals(A_OUTBOUND_PORT))
			{
				outboundPort = value;
			}
			else if (attrName.equals(A_NUM_NODES))
			{
				try
				{
					// Values outside the short range (-32768..32767) fail to parse and are
					// reported as invalid.
					numNodes = Short.parseShort(value);
				}
				catch (Exception e)
				{
					// name can still be null here if the n attribute comes after nn in attribute
					// order.
					setErrorMessage("Network Profile '" + name + "' has an invalid num nodes: " + value);
					return false;
				}
			}
			else if (attrName.equals(A_VLAN_ID))
			{
				try
				{
					vlanId = Short.parseShort(value);
				}
				catch (Exception e)
				{
					setErrorMessage("Network Profile '" + name + "' has an invalid VLAN ID: " + value);
					return false;
				}
			}
		} // end for

		// A profile is added only after every attribute has been read and all mandatory fields are
		// present.
		if (null == name || null == startingIp || null == mask || numNodes == -1 || vlanId == -1)
		{
			setErrorMessage("One or more mandatory fields are missing");
			return false;
		}

		profiles.add(new TsNetworkProfileInfo(name, startingIp, mask, nextHop, outboundPort, numNodes, vlanId));

		return true;
	}
	
	/**
	 * Sets the error message.
	 * 
	 * @param msg the error message
	 */
	private final void setErrorMessage(String msg)
	{
		errorMessage = msg;
	}
}
