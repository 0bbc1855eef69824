package com.minobex.sp.comm.xml.system;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Log records found by a search: &lt;log_search_rsp total=&gt;&lt;log .../&gt;...&lt;/log_search_rsp&gt;;
 * total counts all matches, the records are the first page.
 */
public class LogSearchResponse extends SMSRspMessage
{
    public int totalCount;
    private final List<LogMessage> messages = new ArrayList<LogMessage>();

    public int getCount() { return messages.size(); }
    public LogMessage getMessage(int i) { return messages.get(i); }
    public void addMessage(LogMessage m) { messages.add(m); }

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
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<log_search_rsp total=\"").append(totalCount).append("\">");
        for (LogMessage m : messages)
        {
            sb.append(m.toXml(false));
        }
        return sb.append("</log_search_rsp>").toString();
    }

    @Override
    public boolean parseMessage(String xml)
    {
        try
        {
            Element root = (Element) getFirstRootElement(xml);
            totalCount = root.hasAttribute("total") ? Integer.parseInt(root.getAttribute("total")) : 0;
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
            {
                LogMessage m = new LogMessage();
                if (n instanceof Element && m.parse((Element) n))
                {
                    messages.add(m);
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
