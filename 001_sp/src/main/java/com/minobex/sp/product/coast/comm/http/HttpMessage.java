package com.minobex.sp.product.coast.comm.http;

import com.minobex.sp.comm.xml.system.IdNamePair;

import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP default message (or body template) of the Defaults document: header and body text
 * with the filler insertion points found while parsing it.
 */
public class HttpMessage
{
    public int defaultId;
    public String name;

    // Header Info
    public String header = "";
    public List<HttpFiller> headerFillers = new ArrayList<>();

    // Body
    public String body = "";
    public List<HttpFiller> bodyFillers = new ArrayList<>();
    public List<IdNamePair> bodyTemplates = new ArrayList<>();

    public HttpMessage()
    {
    }

    /**
     * Builds a readable view of header with each filler shown as "<name>" at its offset.
     */
    public String displayHeader()
    {
        return display(header, headerFillers);
    }

    /**
     * Works the same way as displayHeader, but over body and bodyFillers.
     */
    public String displayBody()
    {
        return display(body, bodyFillers);
    }

    private static String display(String text, List<HttpFiller> fillers)
    {
        int offset = 0;
        StringBuilder sb = new StringBuilder();
        for (HttpFiller filler : fillers)
        {
            sb.append(text, offset, filler.offset);
            sb.append("<" + filler.name + ">");
            offset = filler.offset;
        }
        sb.append(text.substring(offset));
        return sb.toString();
    }
}
