package com.minobex.sp.comm.message;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP/1.1-style text message exchanged with the TAS over the client's socket: a start line,
 * "Name: value" header lines, an empty line, and a body of Content-Length bytes.
 */
public abstract class ProtocolMessage
{
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String content;

    /** The first line of the message, without its line end. */
    protected abstract String getStartLine();

    public final void setHeader(String name, String value)
    {
        headers.put(name, value);
    }

    public final String getHeader(String name)
    {
        for (Map.Entry<String, String> e : headers.entrySet())
        {
            if (e.getKey().equalsIgnoreCase(name))
            {
                return e.getValue();
            }
        }
        return null;
    }

    public final void setContent(String content)
    {
        this.content = content;
    }

    public final String getContent()
    {
        return content;
    }

    /** The message as it goes on the wire. */
    public final String getText()
    {
        StringBuilder sb = new StringBuilder(getStartLine()).append("\r\n");
        for (Map.Entry<String, String> e : headers.entrySet())
        {
            if (!e.getKey().equalsIgnoreCase("Content-Length"))
            {
                sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
        }
        String body = content == null ? "" : content;
        sb.append("Content-Length: ").append(body.getBytes(StandardCharsets.UTF_8).length).append("\r\n\r\n");
        return sb.append(body).toString();
    }
}
