package com.minobex.sp.comm.xml.system;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A list of names from the TAS (the log verbs of system request 13): &lt;list&gt;&lt;item name=/&gt;...&lt;/list&gt;. */
public final class ListAccountsResponse extends SMSRspMessage
{
    private final List<String> items = new ArrayList<String>();

    public Integer getCount() { return items.size(); }
    public String getItem(int i) { return items.get(i); }
    public void addItem(String name) { items.add(name); }

    public boolean parse(String xml)
    {
        return parseMessage(xml);
    }

    public String toXml(boolean formatDocument)
    {
        return formatMessage(formatDocument);
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<list>");
        for (String s : items)
        {
            SystemInfoMessage.attr(sb.append("<item"), "name", s).append("/>");
        }
        return sb.append("</list>").toString();
    }

    @Override
    public boolean parseMessage(String xml)
    {
        try
        {
            for (Node n = getFirstRootElement(xml).getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n instanceof Element)
                {
                    items.add(((Element) n).getAttribute("name"));
                }
            }
            return true;
        }
        catch (RuntimeException e)
        {
            setErrorMessage(String.valueOf(e.getMessage()));
            return false;
        }
    }
}
