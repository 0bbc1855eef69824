package com.minobex.sp.comm.xml.system;

import org.w3c.dom.Element;

/** Asks for the next records of the last log search (system request 12): &lt;next_log_search_req count=/&gt;. */
public final class NextLogSearchRequest extends SMSReqMessage
{
    private int count;

    public void setCount(int count) { this.count = count; }
    public int getCount() { return count; }

    public String toXml(boolean formatDocument)
    {
        return formatMessage(formatDocument);
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        return (formatDocument ? XML_HEADER : "") + "<next_log_search_req count=\"" + count + "\"/>";
    }

    @Override
    public boolean parseMessage(String xml)
    {
        try
        {
            count = Integer.parseInt(((Element) getFirstRootElement(xml)).getAttribute("count"));
            return true;
        }
        catch (RuntimeException e)
        {
            setErrorMessage(String.valueOf(e.getMessage()));
            return false;
        }
    }
}
