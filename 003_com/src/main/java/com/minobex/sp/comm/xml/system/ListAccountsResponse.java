package com.minobex.sp.comm.xml.system;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A list of names from the TAS, the accounts of system request 8 (with their ids) or the log
 * verbs of system request 13: &lt;list&gt;&lt;item name= id=/&gt;...&lt;/list&gt;.
 */
public final class ListAccountsResponse extends SMSRspMessage
{
    private final List<AccountListEntry> items = new ArrayList<AccountListEntry>();

    public Integer getCount() { return items.size(); }
    public String getItem(int i) { return items.get(i).getUserName(); }
    public AccountListEntry getEntry(int i) { return items.get(i); }
    public void addItem(String name) { items.add(new AccountListEntry(0, name)); }
    public void addEntry(int id, String name) { items.add(new AccountListEntry(id, name)); }
    public String getError() { return getErrorMessage(); }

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
        for (AccountListEntry e : items)
        {
            SystemInfoMessage.attr(SystemInfoMessage.attr(sb.append("<item"), "name", e.getUserName()), "id", String.valueOf(e.getId())).append("/>");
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
                    String id = ((Element) n).getAttribute("id");
                    items.add(new AccountListEntry(id.isEmpty() ? 0 : Integer.parseInt(id), ((Element) n).getAttribute("name")));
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
