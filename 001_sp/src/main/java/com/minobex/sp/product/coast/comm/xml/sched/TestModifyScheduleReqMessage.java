/*
 * Builds and reads the same "modify_schedule" request shape as the Vector-based message. It keeps
 * its reservations in an ArrayList of TestScheduleInfo and delegates the schedule body to one
 * reused TestScheduleElement. Before formatting or parsing, the current list is handed to that
 * element, and after a successful parse the list is read back from it and stored as modifiedArray.
 */
package com.minobex.sp.product.coast.comm.xml.sched;

import com.minobex.sp.comm.xml.system.SMSReqMessage;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class TestModifyScheduleReqMessage extends SMSReqMessage
{

    private static final String ELEMENT_MESSAGE = "modify_schedule";
    private final TestScheduleElement schedElement = new TestScheduleElement();
    /**
     * Starts as an empty list, not null, so there is always a list to hand to schedElement before
     * any has been set.
     */
    private ArrayList<TestScheduleInfo> modifiedArray = new ArrayList<TestScheduleInfo>();

    public TestModifyScheduleReqMessage()
    {
    }

    public ArrayList<TestScheduleInfo> getScheduleArray()
    {
        return modifiedArray;
    }

    public void setScheduleArray(ArrayList<TestScheduleInfo> sArray)
    {
        modifiedArray = sArray;
    }

    public String formatMessage(boolean declaration)
    {
        StringBuilder buf = new StringBuilder();
        schedElement.setScheduleArray(modifiedArray);
        if (declaration)
        {
            buf.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
        }
        buf.append("<" + ELEMENT_MESSAGE + ">\n" + schedElement.formatElement() + "</" + ELEMENT_MESSAGE + ">\n");
        return buf.toString();
    }

    public boolean parseMessage(String msg)
    {
        Node msgNode = null;
        Node childNode = null;
        String name = null;
        boolean Ok = false;

        // A null root is reported on standard output and returns false without setting a new error
        // message here.
        msgNode = getFirstRootElement(msg);
        if (msgNode == null)
        {
            System.out.println("Parse error, null node: " + getErrorMessage());
            return false;
        }

        name = msgNode.getNodeName();
        if (name.equals(ELEMENT_MESSAGE))
        {
            // Non-element children are ignored. The first element with a name other than
            // "schedule" ends parsing with false, and a root with no schedule child returns the
            // initial false.
            for (childNode = msgNode.getFirstChild(); childNode != null; childNode = childNode.getNextSibling())
            {
                if (childNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    name = childNode.getNodeName();
                    if (name.equals("schedule"))
                    {
                        schedElement.setScheduleArray(modifiedArray);
                        Ok = schedElement.parseElement(childNode);
                        if (Ok)
                        {
                            // Returning right away means only the first schedule that parses is
                            // used, and later children, including unknown elements, are never
                            // looked at.
                            modifiedArray = schedElement.getScheduleArray();
                            return true;
                        }
                        else
                        {
                            // keep scanning; a later schedule element may still parse
                            setErrorMessage("Error parsing schedule" + schedElement.getErrorMessage());
                            Ok = false;
                        }
                    }
                    else
                    {
                        setErrorMessage("Do not recognize element: " + name);
                        return false;
                    }
                }
            }
            return Ok;
        }
        else
        {
            setErrorMessage("Unrecognized node: " + msgNode.getNodeName());
            return false;
        }
    }
}
