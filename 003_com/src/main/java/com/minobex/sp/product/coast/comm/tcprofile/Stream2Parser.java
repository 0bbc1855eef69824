package com.minobex.sp.product.coast.comm.tcprofile;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Reads a DMF from the XML the server keeps for it (a tc_prf element, as TcProfileElement reads it).
 */
public class Stream2Parser
{
    private String error;

    /** The DMF, or null (getError() telling why) when the text is not a valid DMF element. */
    public TcProfileInfo parse(String xml)
    {
        TcProfileElement element = new TcProfileElement();
        try
        {
            if (element.parseElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement()))
            {
                return element.getInfo();
            }
            error = "Invalid DMF: " + element.getErrorMessage();
        }
        catch (Exception e)
        {
            error = "Invalid DMF: " + e.getMessage();
        }
        return null;
    }

    public String getError()
    {
        return error;
    }
}
