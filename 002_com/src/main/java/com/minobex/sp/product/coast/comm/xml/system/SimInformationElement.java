/*
 * Converts a SimInfo to and from a flat XML sim element with attributes for id, name, IP, port,
 * save level and an action code, plus optional slot child elements. formatElement writes only the
 * sim attributes, while its boolean overload also writes one slot element per SimSlotInfo.
 * parseElement checks the node name and hands off to parseSimElement, which fills the held SimInfo
 * from attributes and then calls parseSimSlotElement for each slot child. Parse methods return
 * false on failure and leave a message for getErrorMessage; nothing clears that message after a
 * later success.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * SimInformationElement generates and parses XML for AC <-->srv.
 *
 *  &lt;sim name="sim1" ip="127.0.0.1" action="1" /&gt;
 *  or
 *  &lt;sim id="100" name="sim1" ip="127.0.0.1" action="2" /&gt; (for delete include the ID)
 */
public class SimInformationElement
{
    /**
     * The name for the element
     */
    public static final String E_SIM = "sim";
    //attribute names
    private static final String A_NAME = "name";
    private static final String A_ID = "id";
    private static final String A_IP = "ip";
    private static final String A_PORT = "port";
    private static final String A_SAVE_LEVEL = "save_level";
    private static final String A_ACTION = "action";

    private static final String E_SLOT = "slot";
    private static final String A_POS = "p";
    private static final String A_ICCID = "iccid";
    private static final String A_IMSI = "imsi";
    private static final String A_MCC = "mcc";
    private static final String A_MNC = "mnc";
    private static final String A_RID = "rid";
    private static final String A_HAS_SUPI = "has_supi";


    /**
     * The SimInfoClass, used to store sim information with the XML object.
     */
    private SimInfo simInfo = new SimInfo();

    /**
     * Stays -1 when a parsed element carries no action attribute and setAction has not been
     * called.
     */
    private int action = -1;

    /**
     * @return the simInfo
     */
    public final SimInfo getSimInfo()
    {
        return simInfo;
    }

    /**
     * @param info the simInfo to set
     */
    public final void setSimInfo(SimInfo info)
    {
        // Rejects null so the format and parse methods can dereference the held SimInfo without
        // checks.
        if (info == null)
        {
            throw new NullPointerException("info is null");
        }
        this.simInfo = info;
    }

    /**
     * @return the action
     */
    public final int getAction()
    {
        return action;
    }

    /**
     * @param action the action to set
     */
    public final void setAction(int action)
    {
        this.action = action;
    }

    /**
     * Formats to as string to be sent to AC.
     * Support small sim information subset.
     *
     * @return the formatted element
     */
    public final String formatElement()
    {
        // The name and IP are passed through encodeXMLString, while the numeric id, port, save
        // level and action are written as they are.
        StringBuilder xml = new StringBuilder();
        xml.append("<" + E_SIM + " ");

        //parameter
        XMLHandler.FormatAttribute(xml, A_ID, simInfo.getId());
        XMLHandler.FormatAttribute(xml, A_NAME, XMLHandler.encodeXMLString(simInfo.getName()));
        XMLHandler.FormatAttribute(xml, A_IP, XMLHandler.encodeXMLString(simInfo.getIp()));
        XMLHandler.FormatAttribute(xml, A_PORT, simInfo.getPort());
        XMLHandler.FormatAttribute(xml, A_SAVE_LEVEL, simInfo.getSaveLevel());
        XMLHandler.FormatAttribute(xml, A_ACTION, action);
        // The start tag is closed with a plain ">" rather than "/>", so CloseElement must follow
        // to write the matching end tag.
        xml.append(" >\n");

        //end the element
        XMLHandler.CloseElement(xml, E_SIM);

        return xml.toString();
    }

    /**
     * Writes the same sim attributes as the no-argument version, then one self-closing slot
     * element per slot, in list order, before the closing tag.
     */
    public final String formatElement(boolean msg)
    {
        StringBuilder xml = new StringBuilder();
        xml.append("<" + E_SIM + " ");

        //parameter
        XMLHandler.FormatAttribute(xml, A_ID, simInfo.getId());
        XMLHandler.FormatAttribute(xml, A_NAME, XMLHandler.encodeXMLString(simInfo.getName()));
        XMLHandler.FormatAttribute(xml, A_IP, XMLHandler.encodeXMLString(simInfo.getIp()));
        XMLHandler.FormatAttribute(xml, A_PORT, simInfo.getPort());
        XMLHandler.FormatAttribute(xml, A_SAVE_LEVEL, simInfo.getSaveLevel());
        XMLHandler.FormatAttribute(xml, A_ACTION, action);
        xml.append(" >\n");

        // Slot string fields are passed to FormatAttribute as they are, without the
        // encodeXMLString step used for name and IP above.
        for (SimSlotInfo ssi : simInfo.getSimSlotInfo())
        {
            XMLHandler.StartElement(xml, E_SLOT);
            XMLHandler.FormatAttribute(xml, A_POS, ssi.pos);
            XMLHandler.FormatAttribute(xml, A_ICCID, ssi.iccid);
            XMLHandler.FormatAttribute(xml, A_IMSI, ssi.imsi);
            XMLHandler.FormatAttribute(xml, A_MCC, ssi.mcc);
            XMLHandler.FormatAttribute(xml, A_MNC, ssi.mnc);
            XMLHandler.FormatAttribute(xml, A_RID, ssi.rid);
            XMLHandler.FormatAttribute(xml, A_HAS_SUPI, ssi.hasSupi);
            xml.append(" />\n");
        }

        //end the element
        XMLHandler.CloseElement(xml, E_SIM);

        return xml.toString();
    }

    /**
     * Holds the reason for the last failed parse.
     */
    private String errorMessage;

    /**
     * @return the errorMessage
     */
    public final String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * parses element and sets internal values
     *
     * @param recipeNode
     * @return true if the element was parsed
     */
    public final boolean parseElement(Node recipeNode)
    {
        // A null node is reported as a failure with a message, not as an exception.
        if (recipeNode == null)
        {
            setErrorMessage("null TS Element node");
            return false;
        }
        // Only an element named "sim" is parsed; any other name fails with a message carrying that
        // name.
        if (recipeNode.getNodeName().equals(E_SIM))
        {
            return parseSimElement(recipeNode);
        }
        else
        {
            setErrorMessage("Do not recognize element: " + recipeNode.getNodeName());
        }
        return false;
    }

    private boolean parseSimElement(Node simNode)
    {
        final NamedNodeMap attributes = simNode.getAttributes();
        //get the number of nodes in this map
        final int numAttrs = attributes.getLength();
        // -1 acts as a not-found marker, so an element with no id attribute, or with id="-1",
        // fails the mandatory check after the loop.
        simInfo.setId(-1);
        for (int i = 0; i < numAttrs; i++)
        {
            Node attr = attributes.item(i);
            String attrName = attr.getNodeName();
            String attrValue = attr.getNodeValue();

            // Attribute names must match exactly, and unknown attributes are skipped without
            // error.
            if (attrName.equals(A_NAME))
            {
                simInfo.setName(attrValue);
            }
            else if (attrName.equals(A_ID))
            {
                // A non-numeric id, save level, port or action stops parsing at once; fields set
                // from earlier attributes in the loop stay changed in the held SimInfo.
                try
                {
                    simInfo.setId(Integer.parseInt(attrValue));
                }
                catch (NumberFormatException e)
                {
                    setErrorMessage("Attribute " + attrName + " has non-numeric value " + attrValue);
                    return false;
                }
            }
            else if (attrName.equals(A_SAVE_LEVEL))
            {
                try
                {
                    simInfo.setSaveLevel(Integer.parseInt(attrValue));
                }
                catch (NumberFormatException e)
                {
                    setErrorMessage("Attribute " + attrName + " has non-numeric value " + attrValue);
                    return false;
                }
            }
            else if (attrName.equals(A_IP))
            {
                simInfo.setIp(attrValue);
            }
            else if (attrName.equals(A_PORT))
            {
                try
                {
                    simInfo.setPort(Integer.parseInt(attrValue));
                }
                catch (NumberFormatException e)
                {
                    setErrorMessage("Attribute " + attrName + " has non-numeric value " + attrValue);
                    return false;
                }
            }
            else if (attrName.equals(A_ACTION))
            {
                try
                {
                    action = Integer.parseInt(attrValue);
                }
                catch (NumberFormatException e)
                {
                    setErrorMessage("Attribute " + attrName + " has non-numeric value " + attrValue);
                    return false;
                }

            }
        }//end of for loop on attributes

        // setName and setIp throw on null and the held SimInfo starts with empty strings, so the
        // id marker is what this check relies on to catch a missing mandatory attribute.
        if ((simInfo.getName()) == null || (simInfo.getIp()) == null || -1 == simInfo.getId())
        {
            //the name, ip or id attribute was not found
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }
        else
        {
            // Get slot info

            List slotNodes[] = XMLHandler.FindNamedChildren(simNode, new String[]
            {
                E_SLOT
            });

            // FindNamedChildren returns one list per requested name, so index 0 holds the slot
            // elements; a null entry means the sim element is taken to have no slots.
            if (slotNodes[0] != null)
            {
                // Slots are appended to whatever the held SimInfo's list already contains, and the
                // first bad slot aborts the parse, leaving any slots added before it in place.
                for (Object n : slotNodes[0])
                {
                    if (!parseSimSlotElement((Node) n, simInfo))
                    {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    private boolean parseSimSlotElement(Node slotNode, SimInfo simInfo)
    {
        final NamedNodeMap attributes = slotNode.getAttributes();

        String pos = null;
        String iccid = null;
        String imsi = null;
        String mcc = null;
        String mnc = null;
        Integer rid = null;
        // false is also passed as the default for has_supi, so a slot element without that
        // attribute parses as having no SUPI.
        Boolean hasSupi = false;

        // Any exception raised while reading these attributes becomes a false return with the
        // exception's message, instead of propagating to the caller.
        try
        {
            pos = XMLHandler.GetStringAttribute(attributes, A_POS, null);
            iccid = XMLHandler.GetStringAttribute(attributes, A_ICCID, null);
            imsi = XMLHandler.GetStringAttribute(attributes, A_IMSI, null);
            mcc = XMLHandler.GetStringAttribute(attributes, A_MCC, null);
            mnc = XMLHandler.GetStringAttribute(attributes, A_MNC, null);
            // rid is read as a long and narrowed to int, keeping only its low 32 bits.
            rid = (int) XMLHandler.GetLongAttribute(attributes, A_RID, null);
            hasSupi = XMLHandler.GetBooleanAttribute(attributes, A_HAS_SUPI, false);
        }
        catch (Exception e)
        {
            setErrorMessage("Failed to parse attributes: " + e.getMessage());
            return false;
        }

        // pos, iccid, imsi, mcc, mnc and rid are mandatory; when any is missing, no slot is added.
        if ((pos == null) || (iccid == null) || (imsi == null) || (mcc == null) || (mnc == null) || (rid == null))
        {
            //a mandatory slot attribute was not found
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }
        simInfo.addSimSlotInfo(new SimSlotInfo(pos, iccid, imsi, mcc, mnc, rid, hasSupi));

        return true;
    }

    /**
     * @param errorMessage the errorMessage to set
     */
    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

}
