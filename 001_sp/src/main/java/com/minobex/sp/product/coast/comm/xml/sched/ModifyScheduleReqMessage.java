/*
 * Builds and reads the "modify_schedule" XML request, which carries a list of reservations. The
 * message holds the list and lends it to one reused ScheduleElement. That element writes each
 * reservation out in formatMessage and, in parseMessage, adds parsed reservations to the same
 * list, so it must be given the list before either call.
 */
package com.minobex.sp.product.coast.comm.xml.sched;

import com.minobex.sp.comm.xml.system.SMSReqMessage;

import java.util.Vector;

import org.w3c.dom.Node;

public class ModifyScheduleReqMessage extends SMSReqMessage {

	private static final String ELEMENT_MESSAGE = "modify_schedule";
	private final ScheduleElement schedElement = new ScheduleElement();
	private Vector modifiedArray = new Vector();

	public Vector getScheduleArray() {
		return modifiedArray;
	}

	public void setScheduleArray(Vector sArray) {
		modifiedArray = sArray;
	}

	public String formatMessage(boolean declaration) {
		StringBuffer buf = new StringBuffer();
		// Rebinding here makes the output match whatever list was last set, including one replaced
		// through setScheduleArray.
		schedElement.setScheduleArray(modifiedArray);
		if (declaration) {
			buf.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
		}
		buf.append("<" + ELEMENT_MESSAGE + ">\n" + schedElement.formatElement() + "</" + ELEMENT_MESSAGE + ">\n");
		return buf.toString();
	}

	public boolean parseMessage(String msg) {
		Node msgNode = null;
		Node node = null;
		Node childNode = null;
		String name = null;
		boolean Ok = false;

		msgNode = getFirstRootElement(msg);
		if (msgNode == null) {
			System.out.println("Parse error, null node: " + getErrorMessage());
			return false;
		}

		name = msgNode.getNodeName();
		if (name.equals(ELEMENT_MESSAGE)) {
			// Non-element children such as whitespace text are skipped. If there is no schedule
			// child at all, Ok stays false, so an empty modify_schedule returns false.
			for (childNode = msgNode.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					name = childNode.getNodeName();
					if (name.equals(ScheduleElement.ELEMENT_SCHEDULE)) {
						schedElement.setScheduleArray(modifiedArray);
						Ok = schedElement.parseElement(childNode);
						if (Ok) {
							modifiedArray = schedElement.getScheduleArray();
							return true;
						} else {
							// keep scanning; a later schedule element may still parse
							setErrorMessage("Error parsing schedule" + schedElement.getErrorMessage());
							Ok = false;
						}
					} else {
						setErrorMessage("Do not recognize element: " + name);
						return false;
					}
				}
			}
			return Ok;
		} else {
			setErrorMessage("Unrecognized node: " + msgNode.getNodeName());
			return false;
		}
	}
}
