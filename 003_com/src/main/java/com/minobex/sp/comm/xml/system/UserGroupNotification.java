package com.minobex.sp.comm.xml.system;

import org.w3c.dom.Element;

/**
 * A user group as the group requests (18 create, 19 modify, 20 delete) carry it and as the TAS
 * notifies its change: the UserGroupInfo's &lt;user_group/&gt; element.
 */
public final class UserGroupNotification extends SMSReqMessage
{
    private UserGroupInfo info = new UserGroupInfo();

    public UserGroupInfo getInfo() { return info; }
    public void setInfo(UserGroupInfo info) { this.info = info; }

    /** The group's element, without an XML header, to put inside a request. */
    public String getPayload()
    {
        return info.toXml();
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        return (formatDocument ? XML_HEADER : "") + getPayload();
    }

    @Override
    public boolean parseMessage(String xml)
    {
        try
        {
            return parse((Element) getFirstRootElement(xml));
        }
        catch (RuntimeException e)
        {
            setErrorMessage(String.valueOf(e.getMessage()));
            return false;
        }
    }

    /** Reads the group from its element, or from the first &lt;user_group/&gt; inside it (a request's body). */
    public boolean parse(Element e)
    {
        if (!"user_group".equals(e.getTagName()))
        {
            e = (Element) e.getElementsByTagName("user_group").item(0);
        }
        return e != null && info.parse(e);
    }
}
