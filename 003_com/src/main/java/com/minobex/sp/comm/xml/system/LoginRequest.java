package com.minobex.sp.comm.xml.system;

import org.w3c.dom.Element;

/** The body of the login request (system request 1): what the reply should carry. */
public final class LoginRequest extends SMSReqMessage
{
    private boolean includeSystemInfo;
    private boolean includeTimeZone;

    public void setIncludeSystemInfo(boolean b) { includeSystemInfo = b; }
    public void setIncludeTimeZone(boolean b) { includeTimeZone = b; }
    public boolean isIncludeSystemInfo() { return includeSystemInfo; }
    public boolean isIncludeTimeZone() { return includeTimeZone; }

    public String toXml(boolean formatDocument)
    {
        return formatMessage(formatDocument);
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        return (formatDocument ? XML_HEADER : "") + "<login_req" + (includeSystemInfo ? " system_info=\"t\"" : "")
            + (includeTimeZone ? " time_zone=\"t\"" : "") + "/>";
    }

    @Override
    public boolean parseMessage(String xml)
    {
        try
        {
            Element e = (Element) getFirstRootElement(xml);
            includeSystemInfo = "t".equals(e.getAttribute("system_info"));
            includeTimeZone = "t".equals(e.getAttribute("time_zone"));
            return "login_req".equals(e.getTagName());
        }
        catch (RuntimeException e)
        {
            setErrorMessage(e.getMessage());
            return false;
        }
    }
}
