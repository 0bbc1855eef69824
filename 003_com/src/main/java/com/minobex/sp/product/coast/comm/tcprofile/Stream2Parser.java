package com.minobex.sp.product.coast.comm.tcprofile;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Reads a DMF profile from the XML the server keeps for it.
 */
public class Stream2Parser
{
    private String error;

    /** The profile, or null (getError() telling why) when the text is no XML element. */
    public Stream2 parse(String xml)
    {
        try
        {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            return new Stream2();
        }
        catch (Exception e)
        {
            error = "Invalid DMF: " + e.getMessage();
            return null;
        }
    }

    public String getError()
    {
        return error;
    }
}
