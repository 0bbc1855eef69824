/*
 * Converts between a map of run status records keyed by run id and the run_status XML section, in
 * both directions. formatElement appends one run element per map value. Each run holds a
 * self-closed run_info element with the scalar fields, followed by one empty ts and one empty sut
 * element per listed name. parseElement walks the run children of a parsed DOM node, builds each
 * record through parseRunElement and its three per-child helpers, and puts it into the caller's
 * map under its id. The helpers report failure by returning false or null after storing the reason
 * in errorMessage, which the caller reads through getErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.stat;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class RunStatusElement
{
    // Elements
    public static final String E_RUN_STATUS = "run_status";
    private static final String E_RUN = "run";
    private static final String E_RUN_INFO = "run_info";

    // Attributes
    private static final String A_ID = "id";
    /**
     * A_NAME, A_TS and A_SUT share the attribute name n; they do not clash because each is read
     * only on its own element.
     */
    private static final String A_NAME = "n";
    private static final String A_STATE  = "s";
    private static final String A_USER = "u";
    private static final String A_CLIENT = "c";
    private static final String A_CLIENT_ID = "cid";

    // TS and SUT
    private static final String E_RUN_TS = "ts";
    private static final String A_TS = "n";
    private static final String E_RUN_SUT = "sut";
    private static final String A_SUT = "n";

    /**
     * Holds the reason for the last parse failure; the parse methods never reset it, so it is
     * meaningful only after a parse call returned false or null.
     */
    private String errorMessage;

    /**
     * Runs are written in the HashMap's iteration order, not the order they were added. A null map
     * still yields an empty run_status element, because the open and close calls sit outside the
     * null check.
     */
    public void formatElement(StringBuilder message, HashMap<Integer, RunStatusInfo> statuses)
    {
        XMLHandler.OpenElement(message, E_RUN_STATUS);

        if(statuses != null)
        {
            for(RunStatusInfo runStatus : statuses.values())
                formatRunElement(message, runStatus);
        }

        XMLHandler.CloseElement(message, E_RUN_STATUS);
    }
    
    public String getErrorMessage(){ return errorMessage;}
    public void setErrorMessage(String errMessage){ errorMessage = errMessage;}

    /**
     * Only element children named run are parsed; text, comments and other element names are
     * skipped. Each run is put into the caller's map as soon as it is parsed. If a later run fails
     * and false is returned, the earlier runs stay in the map. A second run with the same id
     * replaces the first.
     */
    public boolean parseElement(Node element, HashMap<Integer, RunStatusInfo> statuses)
    {
        //Get the runstatus info for all runs, if null only sets the error message
        if(statuses != null)
        {
            //Parse run status info of each run and add to map
            for(Node elementIter = element.getFirstChild(); elementIter != null; elementIter = elementIter.getNextSibling())
            {
                if(elementIter.getNodeType() == Node.ELEMENT_NODE)
                {
                    if(elementIter.getNodeName().equals(E_RUN))
                    {
                        RunStatusInfo runStatus = parseRunElement(elementIter);
                        // parseRunElement has already stored the reason in errorMessage, so
                        // returning false is enough for StatusElement to copy it.
                        if (null == runStatus)
                            return false;

                        statuses.put(runStatus.getId(), runStatus);
                    }
                }
            }
        }
        else
        {
            setErrorMessage("Parse error, runStatusInfoMap is null");
        }
        return true;
    }

    private void formatRunElement(StringBuilder message, RunStatusInfo rsi)
    {
        XMLHandler.OpenElement(message, E_RUN);
        // run_info is always written first. ts and sut entries follow and are skipped only when
        // the list itself is null; an empty list writes nothing either way.
        formatInfoElement(message, rsi);

        if (rsi.getTsNames() != null)
            formatTsElement(message, rsi);

        if (rsi.getSutNames() != null)
            formatSutElement(message, rsi);

        XMLHandler.CloseElement(message, E_RUN);
    }
    
    private void formatInfoElement(StringBuilder message, RunStatusInfo rsi)
    {
        XMLHandler.StartElement(message, E_RUN_INFO);
        // Id and client id are numbers and are written as they are, while the four string fields
        // go through encodeXMLString before being placed in attributes.
        XMLHandler.FormatAttribute(message, A_ID, rsi.getId());
        XMLHandler.FormatAttribute(message, A_NAME, XMLHandler.encodeXMLString(rsi.getName()));
        XMLHandler.FormatAttribute(message, A_STATE, XMLHandler.encodeXMLString(rsi.getState()));
        XMLHandler.FormatAttribute(message, A_USER, XMLHandler.encodeXMLString(rsi.getUser()));
        XMLHandler.FormatAttribute(message, A_CLIENT, XMLHandler.encodeXMLString(rsi.getClient()));
        XMLHandler.FormatAttribute(message, A_CLIENT_ID, rsi.getClientId());
        // Attributes are appended after StartElement, and the appended " />" then ends the tag as
        // an empty element, so run_info has no children.
        message.append(" />\n");
    }

    /**
     * Each name becomes its own empty ts element carrying the name in attribute n, with no newline
     * between elements. The returned string is the whole builder so far, not just the ts part.
     */
    private String formatTsElement(StringBuilder message, RunStatusInfo rsi)
    {
        for(String ts : rsi.tsNames)
        {
            XMLHandler.StartElement(message, E_RUN_TS);
            XMLHandler.FormatAttribute(message, A_TS, XMLHandler.encodeXMLString(ts));
            message.append(" />");
        }
        return message.toString();
    }

    private void formatSutElement(StringBuilder message, RunStatusInfo rsi)
    {
        for(String sut : rsi.sutNames)
        {
            XMLHandler.StartElement(message, E_RUN_SUT);
            XMLHandler.FormatAttribute(message, A_SUT, XMLHandler.encodeXMLString(sut));
            message.append(" />");
        }
    }

    private RunStatusInfo parseRunElement(Node element)
    {
        // A fresh record starts with empty ts and sut lists, which the ts and sut helpers fill
        // through the getters.
        RunStatusInfo rsi = new RunStatusInfo();
        // Children may come in any order and may repeat: each ts or sut element adds to its list,
        // and a second run_info overwrites the fields the first one set. A run with no run_info is
        // returned with the id 0 set by the constructor, because the -1 check runs only inside
        // parseRunInfoElement.
        for(Node runElement = element.getFirstChild(); runElement != null; runElement = runElement.getNextSibling())
        {
            if(runElement.getNodeType() == Node.ELEMENT_NODE)
            {
                if (runElement.getNodeName().equals(E_RUN_INFO))
                {

                    if( ! parseRunInfoElement(runElement, rsi))
                        return null;
                }
                else if (runElement.getNodeName().equals(E_RUN_TS))
                {
                    if( ! parseRunTsElement(runElement, rsi.getTsNames()))
                        return null;
                }
                else if (runElement.getNodeName().equals(E_RUN_SUT))
                {
                    if( ! parseRunSutElement(runElement, rsi.getSutNames()))
                        return null;
                }
            }
        }
        return rsi;
    }

    private boolean parseRunInfoElement(Node element, RunStatusInfo rsi)
    {
        // -1 marks the id as not yet seen. If no id attribute replaces it, the check after the
        // loop fails the element, and an explicit id of -1 is treated the same way. Example: id 12
        // gives 12, while id x12 fails with "Attribute id has non-numeric value x12".
        rsi.setId(-1);
        NamedNodeMap attributes = element.getAttributes();

        // Attributes outside the six known names are ignored here, unlike in the ts and sut
        // helpers, which reject them.
        for(int i = 0, len = attributes.getLength(); i < len; i++)
        {
            Node attrib = attributes.item(i);
            String name = attrib.getNodeName();
            String value = attrib.getNodeValue();
            if (name.equals(A_NAME))
            {
                rsi.setName(value);
            }
            else if (name.equals(A_STATE))
            {
                rsi.setState(value);
            }
            else if (name.equals(A_USER))
            {
                rsi.setUser(value);
            }
            else if (name.equals(A_CLIENT))
            {
                rsi.setClient(value);
            }
            else if (name.equals(A_ID))
            {
                try {rsi.setId(Integer.parseInt(value)); }
                catch(NumberFormatException e)
                {
                    setErrorMessage("Attribute " + A_ID + " has non-numeric value " + value);
                    return false;
                }
            }
            else if(name.equals((A_CLIENT_ID)))
            {
                try { rsi.setClientId(Integer.parseInt(value)); }
                catch(NumberFormatException e)
                {
                    setErrorMessage("Attribute " + A_CLIENT_ID + " has non-numeric value " + value);
                    return false;
                }
            }

        }
        if(-1 == rsi.getId())
        {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }
        return true;
    }

    /**
     * Every attribute must be n, and the first other name fails the whole run with an error naming
     * that attribute. A ts element with no attributes adds nothing and still succeeds. One with n
     * adds the value as the DOM returns it.
     */
    private boolean parseRunTsElement(Node element, ArrayList namesList)
    {
        NamedNodeMap attributes = element.getAttributes();

        for(int i = 0, len = attributes.getLength(); i < len; i++)
        {
            Node attrib = attributes.item(i);
            String name = attrib.getNodeName();
            String value = attrib.getNodeValue();
            if (name.equals(A_TS))
            {
                namesList.add(value);
            }
            else
            {
                setErrorMessage( "Attribute " + name + " is not recognized");
                return false;
            }
        }

        return true;
    }

    /**
     * Follows the same rule as parseRunTsElement, applied to sut elements and the sut name list.
     */
    private boolean parseRunSutElement(Node element, ArrayList namesList)
    {
        NamedNodeMap attributes = element.getAttributes();

        for(int i = 0, len = attributes.getLength(); i < len; i++)
        {
            Node attrib = attributes.item(i);
            String name = attrib.getNodeName();
            String value = attrib.getNodeValue();
            if (name.equals(A_SUT))
            {
                namesList.add(value);
            }
            else
            {
                setErrorMessage( "Attribute " + name + " is not recognized");
                return false;
            }
        }

        return true;
    }
}
