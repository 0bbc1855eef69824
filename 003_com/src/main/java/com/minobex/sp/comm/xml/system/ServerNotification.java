package com.minobex.sp.comm.xml.system;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A notification the TAS pushes: &lt;notification type= name=&gt;content&lt;/notification&gt;. */
public final class ServerNotification extends SMSReqMessage
{
    private int type;
    private String name = "";
    private Node content;
    private String text;

    public int getType() { return type; }
    public String getName() { return name; }
    public Node getContent() { return content; }
    /** The content as text (a status report CSV), null when there is none. */
    public String getText() { return content == null ? null : content.getTextContent(); }
    /** The text content to send. */
    public void setText(String text) { this.text = text; }

    public boolean parse(String xml)
    {
        return parseMessage(xml);
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<notification");
        SystemInfoMessage.attr(sb, "type", String.valueOf(type));
        SystemInfoMessage.attr(sb, "name", name);
        return (text == null ? sb.append("/>") : sb.append('>').append(XMLHandler.EncodeXMLString(text)).append("</notification>")).toString();
    }

    @Override
    public boolean parseMessage(String xml)
    {
        try
        {
            Element e = (Element) getFirstRootElement(xml);
            type = Integer.parseInt(e.getAttribute("type"));
            name = e.getAttribute("name");
            content = e.getFirstChild();
            return "notification".equals(e.getTagName());
        }
        catch (RuntimeException e)
        {
            setErrorMessage(String.valueOf(e.getMessage()));
            return false;
        }
    }
}
