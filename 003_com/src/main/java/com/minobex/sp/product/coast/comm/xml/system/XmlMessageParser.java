package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.TextEncoder;

import org.w3c.dom.Node;

/**
 * Reads an XML text kept in a file (such as a cached repository item): setXml, then format gives
 * the text to apply and applyFormat reads it into the root element that getContent returns.
 */
public final class XmlMessageParser
{
    private String xml;
    private Node content;
    private String errors;

    public void setXml(String xml)
    {
        this.xml = xml;
    }

    /** The text, trimmed; with the XML declaration first when includeHeader and it has none. */
    public String format(boolean includeHeader)
    {
        String text = xml == null ? "" : xml.trim();
        return includeHeader && !text.startsWith("<?xml") ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + text : text;
    }

    /** Reads the text; false (see getErrors) when it is no XML. */
    public boolean applyFormat(String text)
    {
        content = TextEncoder.getInstance().decode(text);
        errors = content == null ? "not an XML document" : null;
        return content != null;
    }

    public Node getContent()
    {
        return content;
    }

    public String getErrors()
    {
        return errors;
    }
}
