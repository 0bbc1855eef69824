/*
 * Writes and reads the lic_status element, which carries license server state as attributes.
 * formatElement emits a self-closing element from a LicenseServerStatusInfo, writing either the
 * day-based or the count-based set of limits. parseElement accepts only a lic_status node and has
 * parseInfoElement build the result in two passes: the fixed attributes go through the
 * constructor, then the active server, process counts and lic_type children are set on the new
 * object. On failure the parse methods return null and leave a description in errorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.stat;

import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LicenseServerStatusElement
{
	// Root element and general attributes.
	static final String E_DOC = "lic_status";

	private static final String A_STATUS						= "s";
	private static final String A_CHECKOUT_TIME				= "t";
	private static final String A_MAX_TS					= "m";
	private static final String A_REMAIN_TS					= "r";
	private static final String A_FULL_RESERVED_TS			= "f";
	private static final String A_LOCAL_RESERVED_TS			= "l";
	private static final String A_OVER_RESERVED_TS			= "o";

	private static final String A_MAX_TS_DAYS					= "md";
	private static final String A_REMAIN_TS_DAYS				= "rd";
	private static final String A_USED_TS_DAYS				= "ud";

	private static final String A_TS_TYPE_LIMIT				= "ttl";

	private String errorMessage;

	public LicenseServerStatusElement()
	{
	}

	/**
	 * Returns the text of the whole builder, including anything the caller had appended before.
	 * The active server, process counts and per-type licences are not written here, so they do not
	 * survive a format and parse round trip. A null info gives a bare lic_status element.
	 */
	public String formatElement(StringBuilder sb, LicenseServerStatusInfo licenseServerStatusInfo)
	{
		XMLHandler.StartElement(sb, E_DOC);

		if(licenseServerStatusInfo != null)
		{
			XMLHandler.FormatAttribute(sb, A_STATUS, licenseServerStatusInfo.licenseState);
			XMLHandler.FormatAttribute(sb, A_CHECKOUT_TIME, licenseServerStatusInfo.lastCheckout);

			// Day-based limits take precedence. With maxTsDays 30 and maxTs 5, only md, rd and ud
			// are written and the count fields are dropped. When both limits are 0 or less,
			// neither group is written, and parsing restores those fields as 0.
			if (licenseServerStatusInfo.maxTsDays > 0)
			{
				XMLHandler.FormatAttribute(sb, A_MAX_TS_DAYS, licenseServerStatusInfo.maxTsDays);
				XMLHandler.FormatAttribute(sb, A_REMAIN_TS_DAYS, licenseServerStatusInfo.remainingTsDays);
				XMLHandler.FormatAttribute(sb, A_USED_TS_DAYS, licenseServerStatusInfo.usedTsDays);
			}
			else if(licenseServerStatusInfo.maxTs > 0)
			{
				XMLHandler.FormatAttribute(sb, A_MAX_TS, licenseServerStatusInfo.maxTs);
				XMLHandler.FormatAttribute(sb, A_REMAIN_TS, licenseServerStatusInfo.remainingTs);
				XMLHandler.FormatAttribute(sb, A_FULL_RESERVED_TS, licenseServerStatusInfo.fullyReservedTs);
				XMLHandler.FormatAttribute(sb, A_LOCAL_RESERVED_TS, licenseServerStatusInfo.localReservedTs);
				XMLHandler.FormatAttribute(sb, A_OVER_RESERVED_TS, licenseServerStatusInfo.overReservedTs);
				XMLHandler.FormatAttribute(sb, A_TS_TYPE_LIMIT, licenseServerStatusInfo.tsTypeLimit);
			}
		}

		sb.append("/>\n");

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
	 * Checks the name of the node itself, not of its children. Any other name yields null and
	 * leaves errorMessage unchanged.
	 */
	public LicenseServerStatusInfo parseElement(Node parentNode)
	{
		LicenseServerStatusInfo licenseServerStatusInfo = null;

		if(parentNode.getNodeName().equals(E_DOC))
		{
			licenseServerStatusInfo = parseInfoElement(parentNode);
		}

		return licenseServerStatusInfo;
	}

	// Private methods.
	private LicenseServerStatusInfo parseInfoElement(Node childNode)
	{
		// Process the attributes.
		String licenseState = "";
		// Every field defaults to zero, empty or false, so an attribute that is left out parses
		// the same as one written as 0.
		long lastCheckout = 0;
		int maxTs = 0;
		int remainingTs = 0;
		int fullyReservedTs = 0;
		int localReservedTs = 0;
		int overReservedTs  = 0;

		int maxTsDays = 0;
		int remainingTsDays = 0;
		int usedTsDays = 0;

		boolean tsTypeLimit = false;

		NamedNodeMap attributes = childNode.getAttributes();
		int count = attributes.getLength();

		// Each attribute is matched by its exact name, and unknown names are skipped. The first
		// non-numeric value returns null at once; for example, m="abc" sets "Attribute m has
		// non-numeric value abc".
		for(int i = 0; i < count; i++)
		{
			Node attributeNode = attributes.item(i);
			final String attributeName = attributeNode.getNodeName();
			final String attributeValue = attributeNode.getNodeValue();

			if(attributeName.equals(A_MAX_TS))
			{
				try
				{
					maxTs = Integer.parseInt(attributeValue);
				}
				catch(NumberFormatException e)
				{
					setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
					return null;
				}
			}

			else if(attributeName.equals(A_REMAIN_TS))
			{
				try
				{
					remainingTs = Integer.parseInt(attributeValue);
				}
				catch(NumberFormatException e)
				{
					setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
					return null;
				}
			}

			else if(attributeName.equals(A_FULL_RESERVED_TS))
			{
				try
				{
					fullyReservedTs = Integer.parseInt(attributeValue);
				}
				catch(NumberFormatException e)
				{
					setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
					return null;
				}
			}

			else if(attributeName.equals(A_LOCAL_RESERVED_TS))
			{
				try
				{
					localReservedTs = Integer.parseInt(attributeValue);
				}
				catch(NumberFormatException e)
				{
					setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
					return null;
				}
			}

			else if(attributeName.equals(A_OVER_RESERVED_TS))
			{
				try
				{
					overReservedTs = Integer.parseInt(attributeValue);
				}
				catch(NumberFormatException e)
				{
					setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
					return null;
				}
			}

			else if(attributeName.equals(A_CHECKOUT_TIME))
			{
				try
				{
					lastCheckout = Long.parseLong(attributeValue);
				}
				catch(NumberFormatException e)
				{
					setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
					return null;
				}
			}

			else if(attributeName.equals(A_STATUS))
			{
				licenseState = attributeValue;
			}

			else if(attributeName.equals(A_MAX_TS_DAYS))
			{
				try
				{
					maxTsDays = Integer.parseInt(attributeValue);
				}
				catch(NumberFormatException e)
				{
					setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
					return null;
				}
			}

			else if(attributeName.equals(A_REMAIN_TS_DAYS))
			{
				try
				{
					remainingTsDays = Integer.parseInt(attributeValue);
				}
				catch(NumberFormatException e)
				{
					setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
					return null;
				}
			}

			else if(attributeName.equals(A_USED_TS_DAYS))
			{
				try
				{
					usedTsDays = Integer.parseInt(attributeValue);
				}
				catch(NumberFormatException e)
				{
					setErrorMessage("Attribute " + attributeName + " has non-numeric value " + attributeValue);
					return null;
				}
			}

			else if(attributeName.equals(A_TS_TYPE_LIMIT))
			{
				// Only presence counts here: ttl with any value sets the flag to true.
				tsTypeLimit = true;
			}
		}

		// The constructor takes the fixed attributes. The remaining fields are set afterwards on
		// the same object, so they cannot be final.
		LicenseServerStatusInfo info = new LicenseServerStatusInfo(licenseState, lastCheckout, maxTs, remainingTs, fullyReservedTs, localReservedTs, overReservedTs, maxTsDays, remainingTsDays, usedTsDays, tsTypeLimit);
		// The active server (as), the process counts (mp, rp, pp) and one lic_type child per TS type
		// (id, n, m, u running, r, o offline granted, ro offline reserved).
		try
		{
			// DOM getAttribute returns an empty string for a missing attribute, so hasActiveServer
			// is false when as is absent or empty.
			Element e = (Element) childNode;
			info.activeServer = e.getAttribute("as");
			info.hasActiveServer = info.activeServer.length() > 0;
			info.maxProcesses = intAttribute(e, "mp");
			info.remainingProcesses = intAttribute(e, "rp");
			info.reservedProcesses = intAttribute(e, "pp");
			// getElementsByTagName returns all descendants in document order, not only direct
			// children. A later lic_type with the same id replaces an earlier one in features.
			NodeList types = e.getElementsByTagName("lic_type");
			for (int i = 0; i < types.getLength(); i++)
			{
				Element t = (Element) types.item(i);
				LicenseFeature f = new LicenseFeature(intAttribute(t, "id"), t.getAttribute("n"));
				f.max = intAttribute(t, "m");
				f.running = intAttribute(t, "u");
				f.remaining = intAttribute(t, "r");
				f.offline = intAttribute(t, "o");
				f.reservedOffline = intAttribute(t, "ro");
				f.free = f.offline;
				info.features.put(f.id, f);
			}
		}
		catch (NumberFormatException e)
		{
			setErrorMessage("lic_status has a non-numeric value: " + e.getMessage());
			return null;
		}
		return info;
	}

	/**
	 * Reads an optional integer attribute. A missing or empty attribute gives 0, while text such
	 * as "x" throws NumberFormatException for the caller to catch.
	 */
	private static int intAttribute(Element e, String name)
	{
		return e.getAttribute(name).isEmpty() ? 0 : Integer.parseInt(e.getAttribute(name));
	}
}
