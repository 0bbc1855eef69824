/*
 * Writes SutInfo records as "sut" XML elements with short attribute names, and reads them back
 * from DOM nodes. The instance holds one current SutInfo: formatElement(SutInfo) replaces it
 * before writing, each parse builds a fresh one, and parseList adds each parsed record to the
 * caller's collection. A list is wrapped in a "suts" element. Metadata is written and read through
 * MetaDataElement as a nested child. Parse methods return false on failure and leave a message for
 * getErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.Collection;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SutInformationElement
{
    /**
     * The current record: replaced by formatElement(SutInfo) and by each parse, and read back
     * through getSutInfo.
     */
    private SutInfo sutInfo;
    /**
     * Set by failing parse calls and not cleared by a successful one, so it holds the latest
     * failure.
     */
    private String errorMessage;

    public static final String ELEMENT_DOCS = "suts";
    public static final String E_SUT = "sut";

    /**
     * Attribute names, several of them abbreviated; parseSutElement rejects any attribute outside
     * this set.
     */
    private static final String A_NAME = "name";
    private static final String A_ID = "id";
    private static final String A_IP = "ip";
    private static final String A_PASSWORD = "password";
    private static final String A_SAVE_LEVEL = "save_level";
    private static final String A_USER_GROUP = "ug";
    private static final String A_MGMT_IP = "mgmt_ip";
    private static final String A_TYPE = "type";
    private static final String A_UNAME = "u_n";
    private static final String A_DATA_IP = "di";
    private static final String A_SSH_PORT = "ssh_port";

    public SutInformationElement()
    {
        sutInfo = new SutInfo();
    }

    public final SutInfo getSutInfo()
    {
        return sutInfo;
    }

    public final void setSutInfo(SutInfo info)
    {
        if (null == info) throw new NullPointerException("info is null");
        sutInfo = info;
    }

    /**
     * Writes one sut element with every attribute present except ug, then an optional metadata
     * child, then the closing tag. String values pass through encodeXMLString; numbers are written
     * as they are.
     */
    public final String formatElement()
    {
        StringBuilder s = new StringBuilder();

        s.append("<").append(E_SUT).append(" ");
        XMLHandler.FormatAttribute(s, A_ID, sutInfo.getId());
        XMLHandler.FormatAttribute(s, A_NAME, XMLHandler.encodeXMLString(sutInfo.getName()));
        XMLHandler.FormatAttribute(s, A_SAVE_LEVEL, sutInfo.getSaveLevel());
        // Group 0 is left out; on reading, the SutInfo default of 0 then applies, so the value
        // survives a round trip.
        if (sutInfo.getPrivateUserGroup() > 0)
            XMLHandler.FormatAttribute(s, A_USER_GROUP, sutInfo.getPrivateUserGroup());
        XMLHandler.FormatAttribute(s, A_IP, XMLHandler.encodeXMLString(sutInfo.getIp()));
        XMLHandler.FormatAttribute(s, A_MGMT_IP, XMLHandler.encodeXMLString(sutInfo.getMgmtIp()));
        XMLHandler.FormatAttribute(s, A_TYPE, XMLHandler.encodeXMLString(sutInfo.getType()));
        XMLHandler.FormatAttribute(s, A_UNAME, XMLHandler.encodeXMLString(sutInfo.getUsername()));
        XMLHandler.FormatAttribute(s, A_DATA_IP, XMLHandler.encodeXMLString(sutInfo.getDataIp()));
        XMLHandler.FormatAttribute(s, A_SSH_PORT, sutInfo.getSshPort());
        XMLHandler.FormatAttribute(s, A_PASSWORD, XMLHandler.encodeXMLString(sutInfo.getPassword()));
        s.append(" >\n");

        // Empty metadata produces no child element, and parsing a sut without one leaves an empty
        // list.
        if (sutInfo.getMetaData().size() > 0)
        {
            MetaDataElement metaData = new MetaDataElement();
            metaData.setMetaData(sutInfo.getMetaData());
            s.append(metaData.formatElement());
        }

        XMLHandler.CloseElement(s, E_SUT);

        return s.toString();
    }

    public String formatElement(SutInfo ss)
    {
        // Overwrites the held record, so getSutInfo afterwards returns ss.
        sutInfo = ss;
        return formatElement();
    }

    /**
     * Wraps each record in a suts element; an empty collection yields only the open and close
     * tags. Afterwards the held record is the last one written.
     */
    public String formatList(Collection<SutInfo> list)
    {
        StringBuilder s = new StringBuilder(1024);
        XMLHandler.OpenElement(s, ELEMENT_DOCS);
        for (SutInfo info : list) s.append(formatElement(info));
        XMLHandler.CloseElement(s, ELEMENT_DOCS);
        return s.toString();
    }

    public final String getErrorMessage()
    {
        return this.errorMessage;
    }

    /**
     * Accepts only an element named sut. After a failed sut parse, the held record may be partly
     * filled.
     */
    public final boolean parseElement(final Node node)
    {
        if (node == null)
        {
            this.setErrorMessage("null TS Element node");
            return false;
        }

        if (node.getNodeName().equals(E_SUT))
            return parseSutElement(node);

        this.setErrorMessage("Do not recognize element: " + node.getNodeName());
        return false;

    }

    private boolean parseSutElement(final Node node)
    {
        final NamedNodeMap nmap = node.getAttributes();
        final int nodeCount = nmap.getLength();
        // A fresh record for each parse means the records parseList adds are distinct objects; the
        // id of -1 marks that no id attribute has been seen.
        sutInfo = new SutInfo();
        sutInfo.setId(-1);

        // Attributes are matched by exact, case-sensitive name; the first unknown or non-numeric
        // attribute ends the parse with false.
        for (int i=0; i<nodeCount; ++i)
        {
            final Node attrNode = nmap.item(i);
            final String name = attrNode.getNodeName();
            final String value = attrNode.getNodeValue();

            if (name.equals(A_NAME))
            {
                sutInfo.setName(value);
            }
            else if (name.equals(A_ID))
            {
                try
                {
                    sutInfo.setId(Integer.parseInt(value));
                }
                catch(NumberFormatException ex)
                {
                    // For example, id="abc" returns false with the message "Attribute id has
                    // non-numeric value abc".
                    this.setErrorMessage("Attribute " + name + " has non-numeric value " + value);
                    return false;
                }
            }
            else if (name.equals(A_SAVE_LEVEL))
            {
                try
                {
                    sutInfo.setSaveLevel(Integer.parseInt(value));
                }
                catch(NumberFormatException ex)
                {
                    this.setErrorMessage("Attribute " + name + " has non-numeric value " + value);
                    return false;
                }
            }
            else if (name.equals(A_USER_GROUP))
            {
                try
                {
                    sutInfo.setPrivateUserGroup(Integer.parseInt(value));
                }
                catch(NumberFormatException ex)
                {
                    this.setErrorMessage("Attribute " + name + " has non-numeric value " + value);
                    return false;
                }
            }
            else if (name.equals(A_IP))
            {
                sutInfo.setIp(value);
            }
            else if (name.equals(A_PASSWORD))
            {
                sutInfo.setPassword(value);
            }
            else if (name.equals(A_UNAME))
            {
                sutInfo.setUsername(value);
            }
            else if (name.equals(A_MGMT_IP))
            {
                sutInfo.setMgmtIp(value);
            }
            else if (name.equals(A_TYPE))
            {
                sutInfo.setType(value);
            }
            else if (name.equals(A_DATA_IP))
            {
                sutInfo.setDataIp(value);
            }
            else if (name.equals(A_SSH_PORT))
            {
                try
                {
                    sutInfo.setSshPort(Integer.parseInt(value));
                }
                catch(NumberFormatException ex)
                {
                    this.setErrorMessage("Attribute " + name + " has non-numeric value " + value);
                    return false;
                }
            }
            else
            {
                this.setErrorMessage("Attribute " + name + " is not recognized");
                return false;
            }
        }

        // Runs before any metadata is read; because the id starts at -1, a sut with no id
        // attribute, or with id -1, fails here.
        if ((sutInfo.getName() == null) || (sutInfo.getIp() == null) ||
                (-1 == sutInfo.getId()))
        {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }
        // Check for meta data
        for (Node child = node.getFirstChild(); null != child; child = child.getNextSibling())
        {
            // Only element children named metadata are read. If several appear, each one is parsed
            // and the last one's data replaces the earlier ones; any invalid one fails the whole
            // parse.
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("metadata"))
            {
                MetaDataElement metaData = new MetaDataElement();
                boolean parsed = metaData.parseElement(child);
                if (!parsed)
                {
                    setErrorMessage("Invalid Meta Data, " + metaData.getErrorMessage());
                    return false;
                }
                sutInfo.setMetaData(metaData.getData());
            }
        }
        return true;
    }

    /**
     * Parses every element child of a suts node into the caller's collection, skipping text and
     * comment nodes. It stops at the first bad child and returns false, but records already added
     * stay in the collection.
     */
    public boolean parseList(Node node, Collection<SutInfo> list)
    {
        if (node == null)
        {
            this.setErrorMessage("null SUT Element node");
            return false;
        }

        if (node.getNodeName().equals(ELEMENT_DOCS))
        {
            for (Node child = node.getFirstChild(); null != child; child = child.getNextSibling())
            {
                if (child.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (parseElement(child))
                    {
                        // parseElement has just replaced sutInfo with a new record, and that
                        // record is the one added here.
                        list.add(sutInfo);
                    }
                    else
                    {
                        return false;
                    }
                }
            }
            return true;
        }

        this.setErrorMessage("Do not recognize element: " + node.getNodeName());
        return false;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }
}
