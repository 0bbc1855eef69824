/*
 * Holds one test support configuration entry and converts it to and from a ts_cfg XML element.
 * formatElement builds the element's text through XMLHandler: an opening tag with attributes, the
 * escaped data as text, and a closing tag. parseElement checks a DOM node's name, then
 * parseCfgElement copies the node's attributes and first child's text into the fields. A failed
 * parse leaves the fields as they were and records the reason in errorMessage; a later successful
 * parse does not clear it.
 */
package com.minobex.sp.product.coast.comm.tsconfig;

import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Test Support Configuration message element. Element format: <ts_cfg n="NAME" t="NUM" f="FLAG" p="PASSWORD">DATA</ts_cfg>
 * Spaces in the name are replaced by underscores when formatted.
 */
public final class TsConfigElement
{
    public static final String APPLY_CONFIRM = "confirm";
    public static final String APPLY_LOCKED = "locked";
    public static final String ELEMENT_DOC = "ts_cfg";

    /**
     * XML attribute names used both when formatting and when parsing: n for name, p for password,
     * t for the numeric id, f for flag.
     */
    private static final String A_NAME = "n";
    private static final String A_PASSWORD = "p";
    private static final String A_TS = "t";
    private static final String A_FLAG = "f";

    private String mName = "";
    private String mPassword = "";
    private int mTsId = 0;
    private String mFlag = "";
    /**
     * Starts as a single space, but a successful parse resets it to an empty string first, so a
     * parsed element with no text holds "".
     */
    private String mData = " ";
    /**
     * Stays null until a parse fails or setErrorMessage is called.
     */
    private String errorMessage;

    public String getName()
    {
        return mName;
    }

    public String getPassword()
    {
        return mPassword;
    }

    public int getTsId()
    {
        return mTsId;
    }

    public String getFlag()
    {
        return mFlag;
    }

    public String getData()
    {
        return mData;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public void setPassword(String password)
    {
        this.mPassword = password;
    }

    public void setTsId(int tsId)
    {
        this.mTsId = tsId;
    }

    public void setFlag(String flag)
    {
        this.mFlag = flag;
    }

    public void setData(String data)
    {
        this.mData = data;
    }

    public String formatElement()
    {
        StringBuilder tsCfg = new StringBuilder();
        XMLHandler.StartElement(tsCfg, ELEMENT_DOC);
        // The name attribute is left out when null or empty. Spaces become underscores, so "Site
        // A" is written as Site_A and parses back as "Site_A", not as the original.
        if (null != mName && mName.length() > 0)
        {
            XMLHandler.FormatAttribute(tsCfg, A_NAME,
                    XMLHandler.encodeXMLString(mName.replace(" ", "_")));
        }
        // t, f and p are always written, so a formatted element carries both attributes that
        // parseCfgElement requires. A tsId of -1 would still be rejected on parse, because -1 is
        // its missing-id marker.
        XMLHandler.FormatAttribute(tsCfg, A_TS, mTsId);
        XMLHandler.FormatAttribute(tsCfg, A_FLAG, XMLHandler.encodeXMLString(mFlag));
        XMLHandler.FormatAttribute(tsCfg, A_PASSWORD, XMLHandler.encodeXMLString(mPassword));
        // Closes the opening tag after the attributes, before the text content.
        tsCfg.append(" >");
        tsCfg.append(XMLHandler.encodeXMLString(this.mData));
        XMLHandler.CloseElement(tsCfg, ELEMENT_DOC);
        return tsCfg.toString();
    }

    /**
     * Parse element configuration data and attributes into class.
     *
     * @param element ts_cfg element
     * @return true for success, false for error. Error message text is set if false.
     */
    public boolean parseElement(Node element)
    {
        if (element == null)
        {
            this.setErrorMessage("null Ts Cfg Element node");
            return false;
        }
        // Only an exact, case-sensitive match of ts_cfg is accepted.
        if (element.getNodeName().equals(ELEMENT_DOC))
        {
            return parseCfgElement(element);
        }
        else
        {
            this.setErrorMessage("Do not recognize element: " + element.getNodeName());
            return false;
        }
    }

    // Reads the ts_cfg attributes and text content; returns false and sets the error message on failure.
    private boolean parseCfgElement(Node element)
    {
        // Get the attributes
        NamedNodeMap attributeNodes = element.getAttributes();
        int numAttributes = attributeNodes.getLength();
        String name = "";
        // Null marks p as absent, so p="" counts as present and passes the mandatory check.
        String password = null;
        String flag = "";
        // -1 marks t as absent, so an element that literally has t="-1" is reported as missing a
        // mandatory field.
        int id = -1;
        for (int ndx = 0; ndx < numAttributes; ++ndx)
        {
            Node attributeNode = attributeNodes.item(ndx);
            String nodeName = attributeNode.getNodeName();
            String nodeValue = attributeNode.getNodeValue();

            if (nodeName.equals(A_PASSWORD))
            {
                password = nodeValue;
            }
            else if (nodeName.equals(A_FLAG))
            {
                flag = nodeValue;
            }
            else if (nodeName.equals(A_NAME))
            {
                name = nodeValue;
            }
            else if (nodeName.equals(A_TS))
            {
                try
                {
                    // A non-integer such as t="abc" fails the whole parse. Because the fields are
                    // only assigned after the loop, nothing is changed on failure.
                    id = Integer.parseInt(nodeValue);
                }
                catch (Exception e)
                {
                    this.setErrorMessage("Attribute " + nodeName + " must be an integer");
                    return false;
                }
            }
            else
            {
                // Any attribute other than n, p, t or f rejects the whole element.
                this.setErrorMessage("Attribute " + nodeName + " is not recognized");
                return false;
            }
        }
        // Check for mandatory attributes
        if (password == null || id == -1)
        {
            this.setErrorMessage("One or more mandatory fields are missing");
            return false;
        }
        // Fields are written only after every check has passed, so a parse either updates all of
        // them or none.
        this.mName = name;
        this.mPassword = password;
        this.mTsId = id;
        this.mData = "";
        this.mFlag = flag;
        // Only the first child is read. If that child is an element rather than text, its DOM node
        // value is null and mData stays "".
        Node temp = element.getFirstChild();
        if (null == temp)
        {
            return true;
        }
        String data = temp.getNodeValue();
        if (null != data)
        {
            this.mData = data;
        }
        return true;
    }
}
