package com.minobex.sp.comm.xml.system;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The TAS's answer to a RequestBuilder request (copy/move, suite import...):
 * &lt;response&gt;content&lt;/response&gt;, the content being the XML the request asked for.
 */
public class ImportResponse
{
    private static final Pattern RESPONSE = Pattern.compile("(?s)<response(?:\\s[^>]*)?(?:/>|>(.*)</response>)\\s*$");
    private String content;
    private String error;

    /** False, with getError() set, when the text is no response. */
    public boolean parse(String xml)
    {
        Matcher m = RESPONSE.matcher(xml == null ? "" : xml);
        if (!m.find())
        {
            error = "Invalid response from the server";
            return false;
        }
        content = m.group(1) == null ? "" : m.group(1);
        return true;
    }

    public String getContent()
    {
        return content;
    }

    public String getError()
    {
        return error;
    }
}
