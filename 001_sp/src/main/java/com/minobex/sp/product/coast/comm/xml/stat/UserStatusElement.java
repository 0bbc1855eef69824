/*
 * Converts between a map of UserStatusInfo entries and a user_status XML element that holds one
 * user child per entry. Formatting writes each entry's id, client name, user name and status as
 * attributes and escapes the three strings. Parsing walks the children, rebuilds the entries and
 * puts them into a caller's map keyed by id. Errors are reported by a false return plus a message
 * kept in errorMessage, which callers read through getErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.stat;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Represents an <u>&lt;user_status></u> XML tag that can be parsed or formatted
 */
public final class UserStatusElement
{
    /**
     * The root element document name used to format this element
     */
    final static String E_USER_STATUS = "user_status";
    /**
     * The inner user info element
     */
    private final static String E_USER_INFO = "user";

    private final static String A_ID = "id";
    private final static String A_NAME = "n";
    private final static String A_CLIENT = "c";
    private final static String A_STATUS = "s";

    private String errorMessage;

    /**
     * Children appear in the HashMap's iteration order, which need not follow the ids; the
     * returned string is the full builder content, not just this element.
     */
    public String formatElement(StringBuilder sb, HashMap<Integer, UserStatusInfo> users)
    {
        XMLHandler.OpenElement(sb, E_USER_STATUS);

        if(users != null)
        {
            for (UserStatusInfo user : users.values())
            {
                formatInfoElement(sb, user);
            }
        }
        XMLHandler.CloseElement(sb, E_USER_STATUS);
        return sb.toString();
    }

    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String msg) { errorMessage = msg; }

    // Element Parsing, 1 parse method is provided for each tag type
    /**
     * Parses a &lt;user_status> XML element
     * @param docNode The dom tree element
     * @param into The map into which the results are entered
     * @return True if parsed without error, otherwise false
     */
    public boolean parseElement(org.w3c.dom.Node docNode, Map into)
    {
        // Only element children named user are read; text nodes, comments and other tags are
        // skipped. Parsing stops at the first bad user, and entries already put into the map stay
        // there.
        for (org.w3c.dom.Node eDocNode = docNode.getFirstChild(); eDocNode != null; eDocNode = eDocNode.getNextSibling())
        {
            if (eDocNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
            {
                String eName = eDocNode.getNodeName();
                if (eName.equals(E_USER_INFO))
                {
                    if (parseUserInfoElement(eDocNode, into) == false)
                    {
                        return false;
                    }                    
                }
            }
        }
        return true;
    }
    
    private void formatInfoElement(StringBuilder sb, UserStatusInfo user)
    {
        XMLHandler.StartElement(sb, E_USER_INFO);
        XMLHandler.FormatAttribute(sb, A_ID, user.clientId);
        XMLHandler.FormatAttribute(sb, A_CLIENT, XMLHandler.encodeXMLString(user.clientName));
        XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(user.userName));
        XMLHandler.FormatAttribute(sb, A_STATUS, XMLHandler.encodeXMLString(user.status));
        // The start tag is closed with > and followed by a separate close tag, so each user is
        // written as an empty element pair rather than a self-closing tag.
        sb.append(">\n");
        XMLHandler.CloseElement(sb, E_USER_INFO);
    }
    
    private boolean parseUserInfoElement(org.w3c.dom.Node eDocNode, Map<Integer, UserStatusInfo> into)
    {
        // -1 marks the id as absent, so an explicit id of -1 is also treated as missing; the
        // string fields stay empty when their attributes are absent.
        int clientId = -1;
        String userName = "";
        String clientName = "";
        String status = "";
    
        NamedNodeMap attributes = eDocNode.getAttributes();
        int max = attributes.getLength();
        // Attributes may arrive in any order, and names other than the four known ones are
        // ignored.
        for (int a = 0; a < max; a++)
        {
            Node attr = attributes.item(a);
            String name = attr.getNodeName();
            String value = attr.getNodeValue();

            if (name.equals(A_NAME))
            {
                userName = value;
            }
            else if (name.equals(A_CLIENT))
            {
                clientName = value;
            }
            else if (name.equals(A_STATUS))
            {
                status = value;
            }
            else if (name.equals(A_ID))
            {
                try
                {
                    clientId = Integer.parseInt(value);
                }
                catch (NumberFormatException e)
                {
                    setErrorMessage("Attribute "+A_ID+" has non-numeric value "+value);
                    return false;
                }
            }
        }
        if (-1 != clientId)
        {
            // A later user with the same id replaces the earlier entry in the map.
            into.put(clientId, new UserStatusInfo(clientId, clientName, userName, status));
            return true;
        }
        setErrorMessage("One or more mandatory fields are missing");
        return false;
    }
}
