package com.minobex.sp.comm.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads ProtocolMessages from a stream: a start line beginning with "HTTP/" is a response,
 * any other a request. readMessage returns null once the stream ends or fails;
 * getCloseReason then tells why.
 */
public final class MessageReader
{
    private final InputStream in;
    private String closeReason;

    public MessageReader(InputStream in)
    {
        this.in = in;
    }

    public String getCloseReason()
    {
        return closeReason;
    }

    public ProtocolMessage readMessage()
    {
        try
        {
            String start;
            do
            {
                start = readLine();
                if (start == null)
                {
                    closeReason = "Connection closed by the peer";
                    return null;
                }
            }
            while (start.isEmpty());
            String[] parts = start.split(" ", 3);
            ProtocolMessage msg;
            if (parts[0].startsWith("HTTP/"))
            {
                msg = new ResponseMessage(parts.length > 1 ? Integer.parseInt(parts[1]) : 0, parts.length > 2 ? parts[2] : "");
            }
            else
            {
                RequestMessage req = new RequestMessage();
                req.setMethod(parts[0]);
                req.setPath(parts.length > 1 ? parts[1] : "/");
                req.setProtocolVersion(parts.length > 2 ? parts[2] : "HTTP/1.1");
                msg = req;
            }
            int length = 0;
            for (String line = readLine(); line != null && !line.isEmpty(); line = readLine())
            {
                int colon = line.indexOf(':');
                if (colon > 0)
                {
                    msg.setHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            String cl = msg.getHeader("Content-Length");
            if (cl != null)
            {
                length = Integer.parseInt(cl);
            }
            byte[] body = in.readNBytes(length);
            if (body.length < length)
            {
                closeReason = "Connection closed in the middle of a message";
                return null;
            }
            msg.setContent(new String(body, StandardCharsets.UTF_8));
            return msg;
        }
        catch (IOException | RuntimeException e)
        {
            closeReason = e.toString();
            return null;
        }
    }

    private String readLine() throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n')
        {
            if (b < 0)
            {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            if (b != '\r')
            {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
