/*
 * Converts one reservation to and from a "res" XML element whose attributes carry device name,
 * start time, user, duration in hours and a dedicated flag. Parsing writes straight into the held
 * ReservationInfo. Attributes missing from the element therefore keep whatever that object held
 * before, starting with the defaults of its no-argument constructor. After a false return, callers
 * read the reason through getErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.sched;

import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ReservationInformationElement {

	private ReservationInfo reservationInfo = new ReservationInfo();
	private String errorMessage;

	public static final String ELEMENT_RESERVATION = "res";

	// Attributes
	private static final String ATTRIBUTE_TYPE = "type";
	private static final String ATTRIBUTE_NAME = "name";
	private static final String ATTRIBUTE_START = "start";
	private static final String ATTRIBUTE_USER = "user";
	private static final String ATTRIBUTE_DURATION = "duration";
	private static final String ATTRIBUTE_DEDICATED = "dedicated";

	public ReservationInfo getReservationInfo() {
		return reservationInfo;
	}

	public void setReservationInfo(ReservationInfo info) {
		if (null == info) {
			throw new NullPointerException("info is null");
		}
		reservationInfo = info;
	}

	public String formatElement() {
		StringBuffer buf = new StringBuffer();

		// Name and user go through XMLHandler.encodeXMLString, while numbers and the boolean are
		// written as Java prints them. For example, device "d1", start 1000, user "u", duration 2
		// and dedicated true give <res name="d1" start="1000" user="u" duration="2"
		// dedicated="true" ></res>.
		buf.append("<" + ELEMENT_RESERVATION +  
		    " " + ATTRIBUTE_NAME + "=\"" + XMLHandler.encodeXMLString(reservationInfo.getDeviceName()) + "\" " + 
		    ATTRIBUTE_START + "=\"" + reservationInfo.getStartTime() + "\" " + 
		    ATTRIBUTE_USER + "=\"" + XMLHandler.encodeXMLString(reservationInfo.getUserId()) + "\" " + 
		    ATTRIBUTE_DURATION + "=\"" + reservationInfo.getDuration() + "\" " + 
		    ATTRIBUTE_DEDICATED + "=\"" + reservationInfo.getDedicated() + "\" " + ">");

		buf.append("</" + ELEMENT_RESERVATION + ">\n");
		return buf.toString();
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean parseElement(Node elementNode) {

		boolean Ok = true;
		String name = null;

		// Preconditions
		if (elementNode == null) {
			setErrorMessage("null TS Element node");
			return false;
		}

		name = elementNode.getNodeName();
		if (name.equals(ELEMENT_RESERVATION)) {
			Ok = parseReservationElement(elementNode);
		} else {
			setErrorMessage("Do not recognize element: " + name);
			Ok = false;
		}
		return Ok;
	}

	private boolean parseReservationElement(Node resNode) {
		String aName = null;
		String aValue = null;

		NamedNodeMap attrs = resNode.getAttributes();
		int numAttributes = attrs.getLength();
		Node attrNode = null;

		// Parsing stops at the first unknown attribute or bad number, and fields already set in
		// reservationInfo stay changed.
		for (int i = 0; i < numAttributes; i++) {
			attrNode = attrs.item(i);
			aName = attrNode.getNodeName();
			aValue = attrNode.getNodeValue();

			if (aName.equals(ATTRIBUTE_NAME)) {
				reservationInfo.setDeviceName(aValue);
			} else if (aName.equals(ATTRIBUTE_START)) {
				try {
				    reservationInfo.setStartTime(Long.parseLong(aValue));
				} catch ( java.lang.NumberFormatException nan ) {
					setErrorMessage("Attribute " + ATTRIBUTE_START + " has non-numeric value " + aValue);
					return false;
				}
			} else if (aName.equals(ATTRIBUTE_USER)) {
				reservationInfo.setUserId(aValue);
			} else if (aName.equals(ATTRIBUTE_DURATION)) {
				try {
				    reservationInfo.setDuration(Integer.parseInt(aValue));
				} catch ( java.lang.NumberFormatException nan ) {
					setErrorMessage("Attribute " + ATTRIBUTE_DURATION + " has non-numeric value " + aValue);
					return false;
				}
			} else if (aName.equals(ATTRIBUTE_DEDICATED)) {
				// Boolean.parseBoolean yields true only for "true" in any letter case; any other
				// text, including "yes", becomes false.
				reservationInfo.setDedicated(Boolean.parseBoolean(aValue));
			} else {
				setErrorMessage("Attribute " + aName + " is not recognized");
				return false;
			}
		}
		// A start of 0, the constructor default, counts as missing, so an element with start="0"
		// is rejected.
		if (reservationInfo.getDeviceName() == null || 0 == reservationInfo.getStartTime())

		{
			setErrorMessage("One or more mandatory fields are missing");
			return false;
		}
		return true;
	}

	public void setErrorMessage(String msg) {
		errorMessage = msg;
	}

}
