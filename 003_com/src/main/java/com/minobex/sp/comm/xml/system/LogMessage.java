package com.minobex.sp.comm.xml.system;

import org.w3c.dom.Element;

/**
 * A log line of the TAS, pushed (system request 2) or found by a log search:
 * &lt;log level= source= time= user= user_id= verb=&gt;text&lt;/log&gt;. Levels and sources run
 * 0 fatal, 1 error, 2 warning, 3 informational.
 */
public final class LogMessage extends SMSReqMessage
{
    private int level = 3;
    private int source = 3;
    private long time;
    private String user = "";
    private int userId;
    private String verb = "";
    private String text = "";

    public LogMessage()
    {
    }

    public LogMessage(int level, String user, int userId, String verb, String text)
    {
        this.level = level;
        this.userId = userId;
        this.source = level;
        this.time = System.currentTimeMillis();
        this.user = user;
        this.verb = verb;
        this.text = text;
    }

    public int getLevel() { return level; }
    public int getSeverity() { return level; }
    public int getSource() { return source; }
    public int getUserId() { return userId; }
    public long getTime() { return time; }
    public String getUser() { return user; }
    public String getVerb() { return verb; }
    public String getText() { return text; }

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
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<log");
        SystemInfoMessage.attr(sb, "level", String.valueOf(level));
        SystemInfoMessage.attr(sb, "source", String.valueOf(source));
        SystemInfoMessage.attr(sb, "time", String.valueOf(time));
        SystemInfoMessage.attr(sb, "user", user);
        SystemInfoMessage.attr(sb, "user_id", String.valueOf(userId));
        SystemInfoMessage.attr(sb, "verb", verb);
        return sb.append('>').append(text.replace("&", "&amp;").replace("<", "&lt;")).append("</log>").toString();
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

    boolean parse(Element e)
    {
        level = Integer.parseInt(e.getAttribute("level"));
        source = Integer.parseInt(e.getAttribute("source"));
        time = Long.parseLong(e.getAttribute("time"));
        user = e.getAttribute("user");
        userId = e.getAttribute("user_id").isEmpty() ? 0 : Integer.parseInt(e.getAttribute("user_id"));
        verb = e.getAttribute("verb");
        text = e.getTextContent();
        return "log".equals(e.getTagName());
    }
}
