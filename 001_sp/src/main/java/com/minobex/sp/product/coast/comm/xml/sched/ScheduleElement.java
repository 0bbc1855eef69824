/*
 * Writes and reads a "schedule" XML element made of "reservation" children, each carrying device
 * name, start, duration, dedicated flag and user as attributes. The caller supplies the list with
 * setScheduleArray before calling formatElement or parseElement. Formatting reads each
 * ReservationInfo from that list, and parsing appends new ReservationInfo objects to it. Parsing
 * takes two steps: parseReservationElement fills the private name, start, duration, userId and
 * dedicated fields from one child, then parseElement copies them into a fresh ReservationInfo.
 */
package com.minobex.sp.product.coast.comm.xml.sched;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class ScheduleElement
{
    public static final String ELEMENT_SCHEDULE = "schedule";
    public static final String ELEMENT_RESERVATION = "reservation";

    // Attributes
    private static final String ATTRIBUTE_NAME = "name";
    private static final String ATTRIBUTE_START = "start";
    private static final String ATTRIBUTE_DURATION = "duration";
    private static final String ATTRIBUTE_USER = "user";
    private static final String ATTRIBUTE_DEDICATED = "dedicated";

    private ReservationInfo reservationInfo = new ReservationInfo();
    private String errorMessage;

    /**
     * These fields carry one reservation from parseReservationElement to parseElement. They are
     * reset for each child, so their initial values here matter only before the first parse.
     */
    private String name = "";
    private long start = 0;
    private int duration = 0;
    private String userId = "";
    private boolean dedicated = true;
    /**
     * Held by reference, so reservations parsed here show up in the caller's list with no copy
     * back.
     */
    private Vector scheduleArray;

    public final void setScheduleArray(Vector sArray) {
	scheduleArray = sArray;
    }

    public final Vector getScheduleArray() {
	return scheduleArray;
    }


    public final String formatElement()
    {
	StringBuffer buf = new StringBuffer();
	buf.append("<" + ELEMENT_SCHEDULE + " >\n");

	for (int i=0; i < scheduleArray.size(); i++)
	{
	    buf.append(formatReservationElement((ReservationInfo)scheduleArray.get(i) ));
	}
	buf.append("</" + ELEMENT_SCHEDULE + " >\n");
	return buf.toString();
    }


    public final String getErrorMessage()
    {
	return errorMessage;
    }

    public final void setErrorMessage(String msg)
    {
	errorMessage = msg;
    }

    public final boolean parseElement( Node schedNode)
    {
	Node childNode = null;
	int numResv = 0;

	// Non-element children and elements with any other name are skipped. The first reservation
	// that fails to parse stops the loop, but reservations added before it stay in scheduleArray.
	for (childNode = schedNode.getFirstChild(); childNode != null; childNode = childNode.getNextSibling())
	{
	    if (childNode.getNodeType() == Node.ELEMENT_NODE)
	    {
		if (childNode.getNodeName().equals(ELEMENT_RESERVATION))
		{
		    if ( ! parseReservationElement(childNode))
		    {
			return false;
		    }
		    {
			// fields were filled in by parseReservationElement
			ReservationInfo info = new ReservationInfo();
			info.setDeviceName(name);
			info.setStartTime(start);
			info.setDuration(duration);
			info.setUserId(userId);
			info.setDedicated( dedicated );
			scheduleArray.add(info);
			numResv++;
		    }
		}
	    }
	}
	return true;
    }

    private final String formatReservationElement(ReservationInfo rinfo)
    {
	StringBuffer buf = new StringBuffer();

	String dedstr = "false";
	if( rinfo.getDedicated() ) {
	    dedstr = "true";
	}
	// The dedicated flag is written as the literal text "true" or "false", so the parser's exact
	// equals check reads it back unchanged.
	buf.append("<" + ELEMENT_RESERVATION + 
	    " " + ATTRIBUTE_NAME + "=\"" + XMLHandler.encodeXMLString(rinfo.getDeviceName()) + "\" " + 
	    ATTRIBUTE_START + "=\"" + rinfo.getStartTime() + "\" " + 
	    ATTRIBUTE_DURATION + "=\"" + rinfo.getDuration() + "\" " + 
	    ATTRIBUTE_DEDICATED + "=\"" + XMLHandler.encodeXMLString(dedstr) + "\" " + 
	    ATTRIBUTE_USER + "=\"" + XMLHandler.encodeXMLString(rinfo.getUserId()) + "\" >\n");

	buf.append("</" + ELEMENT_RESERVATION + ">\n");
	return buf.toString();
    }


    private boolean parseReservationElement(Node resNode)
    {
	String aName = null;
	String aValue = null;

	NamedNodeMap attrs = resNode.getAttributes();
	int numAttributes = attrs.getLength();
	Node attrNode = null;
	// Resetting every field keeps a previous reservation's values from leaking in when an
	// attribute is missing; -1 marks start and duration as not given.
	name = "";
	userId = "";
	start = -1;
	duration = -1;
	dedicated = false;

	for (int i = 0; i < numAttributes; i++)
	{
	    attrNode = attrs.item(i);
	    aName = attrNode.getNodeName();
	    aValue = attrNode.getNodeValue();

	    if (aName.equals(ATTRIBUTE_NAME))
	    {
		name = aValue;
	    }
	    else if (aName.equals(ATTRIBUTE_USER))
	    {
		userId = aValue;
	    }
	    else if (aName.equals(ATTRIBUTE_DEDICATED))
	    {
		// Only the exact lowercase "true" sets the flag; "TRUE" or a missing attribute leaves it
		// false.
		if( aValue.equals("true") ) {
		    dedicated = true;
		}
	    }
	    else if (aName.equals(ATTRIBUTE_DURATION))
	    {
		try
		{
		    duration = Integer.parseInt(aValue);
		}
		catch (java.lang.NumberFormatException nan)
		{
		    setErrorMessage("Attribute " + ATTRIBUTE_DURATION + " has non-numeric value " + aValue);
		    return false;
		}
	    }
	    else if (aName.equals(ATTRIBUTE_START))
	    {
		try
		{
		    start = Long.parseLong(aValue);
		}
		catch (java.lang.NumberFormatException nan)
		{
		    setErrorMessage("Attribute " + ATTRIBUTE_START + " has non-numeric value " + aValue);
		    return false;
		}
	    }
	    else
	    {
		setErrorMessage("Attribute " + aName + " is not recognized");
		return false;
	    }
	}
	// Start and duration must be present and name and user non-empty, while a start of 0 or a
	// duration of 0 passes.
	if (-1 == duration || start == -1 || name.length() == 0
		|| userId.length() == 0)

	{
	    setErrorMessage("One or more mandatory fields are missing");
	    return false;
	}
	return true;
    }
}
