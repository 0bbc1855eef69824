package com.minobex.sp.comm.xml.system;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A request carrying a list of id/name entries (for example TS type ids with the offline
 * reservations asked for, system request 23): &lt;admin_message&gt;&lt;entry id= name=/&gt;...&lt;/admin_message&gt;.
 */
public class AdminMessageRequest extends Request
{
    private final ArrayList<IdNamePair> entries = new ArrayList<IdNamePair>();

    public ArrayList<IdNamePair> getEntries() { return entries; }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<admin_message>");
        for (IdNamePair e : entries)
        {
            attr(attr(sb.append("<entry"), "id", e.getId()), "name", e.getName()).append("/>");
        }
        return sb.append("</admin_message>").toString();
    }

    @Override
    public boolean parseMessage(String xml)
    {
        Element root = (Element) getFirstRootElement(xml);
        if (root == null || !"admin_message".equals(root.getTagName()))
        {
            return false;
        }
        NodeList list = root.getElementsByTagName("entry");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element e = (Element) list.item(i);
            entries.add(new IdNamePair(Integer.parseInt(e.getAttribute("id")), e.getAttribute("name")));
        }
        return true;
    }
}
