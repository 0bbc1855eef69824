package com.minobex.sp.comm.xml.system;

/** A request whose XML the client builds and sends (toXml = formatMessage); the client never parses one. */
public abstract class Request extends SMSReqMessage
{
    public String toXml(boolean formatDocument)
    {
        return formatMessage(formatDocument);
    }

    @Override
    public boolean parseMessage(String xml)
    {
        return false;
    }

    /** Appends name="value" (escaped), nothing when the value is null. */
    protected static StringBuilder attr(StringBuilder sb, String name, Object value)
    {
        return SystemInfoMessage.attr(sb, name, value == null ? null : value.toString());
    }
}
