/*
 * Builds and reads the "retrieve_schedule" request, whose only content is an integer
 * week_indicator attribute. parseMessage checks the root name, then the attributes, and stores the
 * value in weekInd for getWeekInd.
 */
package com.minobex.sp.product.coast.comm.xml.sched;

import com.minobex.sp.comm.xml.system.SMSReqMessage;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RetrieveScheduleReqMessage extends SMSReqMessage {

	/**
	 * The week indicator of this message instance.
	 */
	private int weekInd = 0;
	private static final String ELEMENT_MESSAGE = "retrieve_schedule";
	private static final String ATTRIBUTE_WEEKIND = "week_indicator";

	public int getWeekInd() {
		return weekInd;
	}

	public void setWeekInd(int wInd) {
		weekInd = wInd;
	}

	public String formatMessage(boolean declaration) {
		StringBuffer buf = new StringBuffer();
		if (declaration) {
			buf.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
		}
		// With weekInd 2 this writes <retrieve_schedule week_indicator="2" ></retrieve_schedule>
		// followed by a newline.
		buf.append("<" + ELEMENT_MESSAGE + " " + ATTRIBUTE_WEEKIND + "=\"" + weekInd + "\" " + ">" + "</" + ELEMENT_MESSAGE + ">\n");
		return buf.toString();
	}

	public boolean parseMessage(String msg) {
		Node msgNode = null;
		String name = null;

		msgNode = getFirstRootElement(msg);
		if (msgNode == null) {
			return false;
		}

		name = msgNode.getNodeName();
		if (name.equals(ELEMENT_MESSAGE)) {
			return parseMessageElement(msgNode);
		} else {
			setErrorMessage("Unrecognized element: " + msgNode.getNodeName());
			return false;
		}
	}

	private boolean parseMessageElement(Node msgNode) {
		String aName = null;
		String aValue = null;
		// Setting -1 first marks the attribute as absent, so a message that gives
		// week_indicator="-1" is also rejected as unset.
		weekInd = -1;
		NamedNodeMap attrs = msgNode.getAttributes();
		int numAttributes = attrs.getLength();
		Node attrNode = null;

		for (int i = 0; i < numAttributes; i++) {
			attrNode = attrs.item(i);
			aName = attrNode.getNodeName();
			aValue = attrNode.getNodeValue();
			if (aName.equals(ATTRIBUTE_WEEKIND)) {
				// Integer.parseInt is not guarded here, so a non-numeric value throws
				// NumberFormatException out of parseMessage instead of returning false.
				weekInd = Integer.parseInt(aValue);
			} else {
				setErrorMessage("Attribute " + aName + " is not recognized");
				return false;
			}
		}
		if (weekInd == -1) {
			setErrorMessage("WeekInd was not set");
			return false;
		}
		return true;

	}
}
