package com.minobex.sp.comm.xml.system;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;

/** Reads the XML text of a TAS reply into DOM nodes. */
public final class TextEncoder
{
    private static final TextEncoder INSTANCE = new TextEncoder();

    public static TextEncoder getInstance()
    {
        return INSTANCE;
    }

    /** The text with the XML/HTML special characters as entities (for tooltips and XML). */
    public static String encode(String text)
    {
        return XMLHandler.EncodeXMLString(text);
    }

    /** The root element of the XML text, null when the text is no XML. */
    public Node decode(String xml)
    {
        try
        {
            return newBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** The root element of the XML file, null when it can't be read or is no XML. */
    public Node parse(java.io.File file)
    {
        try
        {
            return newBuilder().parse(file).getDocumentElement();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** A parser that, as XMLHandler's, loads no external entities or external DTDs. */
    private static DocumentBuilder newBuilder() throws ParserConfigurationException
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return dbf.newDocumentBuilder();
    }
}
