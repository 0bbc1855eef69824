package com.minobex.sp.comm.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The framing the client and the TAS share. */
public class MessageReaderTest
{
    @Test
    public void messagesSurviveTheWireAndTheEndIsReported()
    {
        RequestMessage req = new RequestMessage();
        req.setTarget(7, "runscr");
        req.setHeader("Correlation-Id", "3");
        req.setContent("<q name=\"\u00e9t\u00e9\"/>");   // Content-Length counts bytes, not characters
        ResponseMessage rsp = new ResponseMessage();
        rsp.setResult(200, "Europe/Paris", 1, null);
        rsp.setContent("");
        MessageReader reader = new MessageReader(new ByteArrayInputStream((req.getText() + rsp.getText()).getBytes(StandardCharsets.UTF_8)));

        RequestMessage r1 = (RequestMessage) reader.readMessage();
        assertEquals("APPLICATION", r1.getHeader("Request-Type"));
        assertEquals("7", r1.getHeader("request-id"));
        assertEquals(req.getContent(), r1.getContent());
        ResponseMessage r2 = (ResponseMessage) reader.readMessage();
        assertEquals(200, r2.getStatusCode());
        assertEquals("Europe/Paris", r2.getStatusText());
        assertEquals("SYSTEM", r2.getHeader("Request-Type"));
        assertNull(reader.readMessage());
        assertTrue(reader.getCloseReason().length() > 0);
    }
}
