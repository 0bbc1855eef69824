/*
 * Converts a list of TS reservations to and from the `port_res` XML form. `formatElement` writes
 * one `res` element per reservation, holding its name, index and id, the phys text produced by a
 * shared `TsPhysElement`, and an `rtes` block of `rte` route elements. `parseElement` walks a DOM
 * tree down through `parseAttributes`, `parseSubElements`, `parseRouteElements` and
 * `parseRouteAttributes`. Each step returns false on the first problem and records a message read
 * back through `getErrorMessage`. Parsing replaces the stored list, and values are not validated
 * here.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Phys stored under a port_res element, include list routes, to TS mapping info, 
 * and phys.
 * 
 */
public final class TsPhyReservationsElement
{
	public static final String ELEMENT_START = "port_res";
	public static final String ELEMENT_ELE = "res";
	public static final String ELEMENT_ROUTES = "rtes";
	public static final String ELEMENT_ROUTE = "rte";
	private static final String ATTRIBUTE_NAME = "n";
	private static final String ATTRIBUTE_INDEX = "x";
	private static final String ATTRIBUTE_ID = "i";
	private static final String ATTRIBUTE_ADDR = "a";
	private static final String ATTRIBUTE_MASK = "m";
	private static final String ATTRIBUTE_GATEWAY = "g";

	/**
	 * The result of the last parse, or the list handed to `setReservations`. When a parse fails,
	 * it keeps the reservations completed before the failure.
	 */
	private List<TsPhyReservationInfo> reservations = new ArrayList<TsPhyReservationInfo>();
	/**
	 * Holds only the most recent failure message. A later successful parse does not clear it.
	 */
	private String errorMessage;
	/**
	 * One phys formatter/parser reused for every reservation, so each call overwrites what the
	 * previous one left in it.
	 */
	private final TsPhysElement ele = new TsPhysElement();

	public TsPhyReservationsElement() { }
	public final void setReservations(List<TsPhyReservationInfo> resList) { 
		reservations = resList;
	}
	public final List<TsPhyReservationInfo> getReservations() { return reservations; }

	public final String formatElement()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("<port_res>\n");                                                    
		for (TsPhyReservationInfo res : reservations)
		{
			buf.append("  <").append(ELEMENT_ELE).append(" ");
			XMLHandler.FormatAttribute(buf, ATTRIBUTE_NAME, res.getTsName());
			XMLHandler.FormatAttribute(buf, ATTRIBUTE_INDEX, res.getTsIndex());
			XMLHandler.FormatAttribute(buf, ATTRIBUTE_ID, res.getTsId());
			buf.append(" >\n");
			// Loads this reservation's subnets into the shared element before formatting them.
			ele.setPhys(res.getReservations());
			buf.append(ele.formatElement());
			buf.append("<").append(ELEMENT_ROUTES).append(">");
			for (String[] route : res.getRoutes())
			{
				buf.append("<").append(ELEMENT_ROUTE).append(" ");
				XMLHandler.FormatAttribute(buf, ATTRIBUTE_ADDR, route[0]);
				XMLHandler.FormatAttribute(buf, ATTRIBUTE_MASK, route[1]);
				XMLHandler.FormatAttribute(buf, ATTRIBUTE_GATEWAY, route[2]);
				buf.append(" />");
			}
			buf.append("</").append(ELEMENT_ROUTES).append(">");
			buf.append("</").append(ELEMENT_ELE).append(">\n");
		}
		buf.append("</").append(ELEMENT_START).append(">\n");
		return buf.toString();
	}

	public final String getErrorMessage() { return errorMessage; }

	public final boolean parseElement(Node xmlElement)
	{
		// Starts a fresh list even if the parse later fails, so the previous contents are always
		// discarded.
		reservations = new ArrayList<TsPhyReservationInfo>();
		boolean foundStart = false;

		if (xmlElement == null)
		{
			setErrorMessage("null START Element node");
			return false;
		}
		
		if (xmlElement.getNodeName().equals(ELEMENT_START))
		{
			foundStart = true;
		} else {
			setErrorMessage("Do not recognize element: " + xmlElement.getNodeName());
			return false;
		}
		// 
		// Parse
		// 
		Node phyNode = xmlElement.getFirstChild();
		if (foundStart)
		{
			while (phyNode != null)
			{
				// Non-element nodes, such as whitespace text between tags, are skipped. Any
				// element other than `res` aborts the parse.
				if (phyNode.getNodeType() == Node.ELEMENT_NODE)
				{
					if (!phyNode.getNodeName().equals(ELEMENT_ELE))
					{
						setErrorMessage("Not a Phy Element node");
						return false;
					}
					TsPhyReservationInfo phyRes = new TsPhyReservationInfo();
					if (!parseAttributes(phyNode, phyRes)) return false;
					if (!parseSubElements(phyNode, phyRes)) return false;
					reservations.add(phyRes);
				}
				phyNode = phyNode.getNextSibling();
			}
		}
		return (foundStart);
	}

	private final boolean parseAttributes(Node phyNode,
			TsPhyReservationInfo phyRes)
	{
		NamedNodeMap attrs = phyNode.getAttributes();
		int numAttrs = attrs.getLength();
		String tsName = null;
		// -1 marks a field as missing, so an index or id written as -1 in the XML is rejected as
		// absent. Unrecognised attributes are ignored.
		int tsIndex = -1;
		int tsId = -1;

		for (int j = 0; j < numAttrs; j++)
		{
			Node attr = attrs.item(j);
			String attrName = attr.getNodeName();
			String attrVal = attr.getNodeValue();

			if (attrName.equals(ATTRIBUTE_NAME))
			{
				tsName = attrVal;
			} else if (attrName.equals(ATTRIBUTE_INDEX))
			{
				try
				{
					tsIndex = Integer.parseInt(attrVal);
				} catch (NumberFormatException e) {
					setErrorMessage("Attribute " + attrName + " is not an integer: " + attrVal);
					return false;
				}
			} else if (attrName.equals(ATTRIBUTE_ID))
			{
				try
				{
					tsId = Integer.parseInt(attrVal);
				} catch (NumberFormatException e) {
					setErrorMessage("Attribute " + attrName + " is not an integer: " + attrVal);
					return false;
				}
			}
		}
		// Name, index and id are all required before the TS info is set. For example, `<res n="a"
		// x="0">` fails because `i` is absent.
		if (null == tsName || -1 == tsId || -1 == tsIndex) {
			setErrorMessage("One or more mandatory fields are missing");
			return false;
		}
		phyRes.setTsInfo(tsIndex, tsId, tsName);
		return true;
	}

	public final boolean parseSubElements(Node phyInfoNode, TsPhyReservationInfo phyRes)
	{
		boolean foundStart = false;

		if (phyInfoNode == null)
		{
			setErrorMessage("null Element node");
			return false;
		}

		if (phyInfoNode.getNodeName().equals(ELEMENT_ELE))
		{
			foundStart = true;
		} else {
			setErrorMessage("Do not recognize element: " + phyInfoNode.getNodeName());
			return false;
		}
		// 
		// Parse
		// 
		Node phyNode = phyInfoNode.getFirstChild();
		if (foundStart)
		{
			while (phyNode != null)
			{
				if (phyNode.getNodeType() == Node.ELEMENT_NODE)
				{
					if (phyNode.getNodeName().equals(ELEMENT_ROUTES))
					{
						if (!parseRouteElements(phyNode, phyRes)) {
							return false;
						}
					} else {
						// Any child element of `res` other than `rtes` must be `phys`. Several of
						// either kind may appear, and their contents accumulate.
						if (!phyNode.getNodeName().equals("phys")) {
							setErrorMessage("Not a Phy Element node");
							return false;
						}
						if (!ele.parseElement(phyNode)) {
							return false;
						}
						// Copies the subnets just parsed into this reservation's list before the
						// shared element is reused.
						phyRes.getReservations().addAll(ele.getPhys());
					}
				}
				phyNode = phyNode.getNextSibling();
			}
		}
		return (foundStart);
	}

	public final boolean parseRouteElements(Node routeElements, TsPhyReservationInfo info)
	{
		boolean foundStart = false;

		if (routeElements == null)
		{
			setErrorMessage("null Element node");
			return false;
		}

		if (routeElements.getNodeName().equals(ELEMENT_ROUTES))
		{
			foundStart = true;
		} else {
			setErrorMessage("Do not recognize element: " + routeElements.getNodeName());
			return false;
		}
		// 
		// Parse
		// 
		Node phyNode = routeElements.getFirstChild();
		if (foundStart)
		{
			while (phyNode != null)
			{
				if (phyNode.getNodeType() == Node.ELEMENT_NODE)
				{
					if (!phyNode.getNodeName().equals(ELEMENT_ROUTE))
					{
						setErrorMessage("Not a Phy Element node");
						return false;
					}
					if (!parseRouteAttributes(phyNode, info)) return false;
				}
				phyNode = phyNode.getNextSibling();
			}
		}
		return (foundStart);
	}

	private final boolean parseRouteAttributes(Node outerNode, TsPhyReservationInfo subnet)
	{
		NamedNodeMap attrs = outerNode.getAttributes();
		int numAttrs = attrs.getLength();

		String addr = null;
		String mask = null;
		String gateway = null;

		// Attributes may come in any order. They are stored as [address, mask, gateway], which
		// matches the index layout `Route` expects.
		for (int j = 0; j < numAttrs; j++)
		{
			Node attr = attrs.item(j);
			String attrName = attr.getNodeName();
			String attrVal = attr.getNodeValue();

			if (attrName.equals(ATTRIBUTE_ADDR))
			{
				addr = attrVal;
			} else if (attrName.equals(ATTRIBUTE_MASK))
			{
				mask = attrVal;
			} else if (attrName.equals(ATTRIBUTE_GATEWAY))
			{
				gateway = attrVal;
			}
		}
		if (null == addr || null == mask || null == gateway) {
			setErrorMessage("One or more mandatory fields are missing");
			return false;
		}

		String[] route = {addr, mask, gateway};
		subnet.getRoutes().add(route);
		return true;
	}

	private final void setErrorMessage(String errMsg)
	{
		errorMessage = errMsg;
	}
}
