package com.minobex.sp.comm.xml.system;

import java.util.List;

import org.w3c.dom.Node;

/**
 * A TAS reply that carries another XML document as its content (a ParamList, an item list...):
 * &lt;import_response&gt;escaped content&lt;/import_response&gt;.
 */
public final class ImportResponse extends SMSRspMessage
{
    private String content;

    public String getContent() { return content; }
    public String getPayload() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getError() { return getErrorMessage(); }

    public boolean parse(String xml)
    {
        return parseMessage(xml);
    }

    public boolean decode(String xml)
    {
        return parseMessage(xml);
    }

    /** The parameters of the content, when it is a ParamList. */
    public List<NameValue> getParams()
    {
        ParamList list = new ParamList();
        list.parse(content);
        return list.getParams();
    }

    public String toXml(boolean formatDocument)
    {
        return formatMessage(formatDocument);
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        return (formatDocument ? XML_HEADER : "") + "<import_response>" + (content == null ? "" : content.replace("&", "&amp;").replace("<", "&lt;")) + "</import_response>";
    }

    @Override
    public boolean parseMessage(String xml)
    {
        Node root = xml == null ? null : TextEncoder.getInstance().decode(xml);
        if (root == null || !"import_response".equals(root.getNodeName()))
        {
            setErrorMessage("Not an import response");
            return false;
        }
        content = root.getTextContent();
        return true;
    }
}
