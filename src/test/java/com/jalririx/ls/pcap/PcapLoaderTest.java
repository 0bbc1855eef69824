package com.jalririx.ls.pcap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.minobex.sp.product.coast.comm.tcprofile.Connection5Tuple;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.voytechs.jnetstream.io.StreamFormatException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PCAP import: a capture made here is read into flows and the selected flow becomes a lite DMF. */
public class PcapLoaderTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A libpcap file of Ethernet/IPv4/TCP frames from 10.0.0.1:1234 (client) and 10.0.0.2:80 (server). */
    private File capture(String... payloads) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(0xa1b2c3d4).putShort((short) 2).putShort((short) 4)
                .putInt(0).putInt(0).putInt(65535).putInt(1).array());
        for (int i = 0; i < payloads.length; i++)
        {
            byte[] data = payloads[i].getBytes("US-ASCII");
            boolean fromClient = i % 2 == 0;
            ByteBuffer f = ByteBuffer.allocate(14 + 40 + data.length);
            f.put(new byte[12]).putShort((short) 0x0800);
            f.put((byte) 0x45).put((byte) 0).putShort((short) (40 + data.length)).putInt(0).put((byte) 64).put((byte) 6).putShort((short) 0)
                    .put(new byte[] {10, 0, 0, (byte) (fromClient ? 1 : 2)}).put(new byte[] {10, 0, 0, (byte) (fromClient ? 2 : 1)});
            f.putShort((short) (fromClient ? 1234 : 80)).putShort((short) (fromClient ? 80 : 1234)).putInt(i).putInt(0)
                    .put((byte) 0x50).put((byte) 0x18).putShort((short) 1000).putInt(0).put(data);
            out.write(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(1700000000).putInt(1000 * i)
                    .putInt(f.capacity()).putInt(f.capacity()).array());
            out.write(f.array());
        }
        File file = tmp.newFile();
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    @Test
    public void importsAFlowAsLiteDmfMessages() throws Exception
    {
        PcapLoader loader = new PcapLoader();
        StringBuilder errors = new StringBuilder();
        List<Flow> flows = loader.readFlows(capture("GET / HTTP/1.1\r\n\r\n", "HTTP/1.1 200 OK\r\n\r\n"), errors, null);
        assertEquals("", errors.toString());
        assertEquals(1, flows.size());
        assertEquals("10.0.0.1:1234 10.0.0.2:80 2", flows.get(0).addressA + ":" + flows.get(0).portA + " " + flows.get(0).addressB + ":"
                + flows.get(0).portB + " " + flows.get(0).packets.size());

        TcProfileInfo dmf = loader.importFlows(flows, new HashMap<Integer, Integer>(), false, null);
        Connection5Tuple con = dmf.liteConnections.get(0);
        assertEquals("tcp 1234 80", con.protocol + " " + con.clientPort + " " + con.serverPort);
        assertEquals(2, dmf.liteMessages.size());
        Message request = dmf.liteMessages.get(0);
        Message response = dmf.liteMessages.get(1);
        assertEquals("474554202F20485454502F312E310D0A0D0A", request.message.toUpperCase());
        assertEquals(Message.CLIENT_TO_SERVER, request.sender);
        assertEquals(Message.SERVER_TO_CLIENT, response.sender);
        assertTrue(response.message.toUpperCase().startsWith("48545450"));
    }

    @Test
    public void refusesAFileThatIsNoCapture() throws Exception
    {
        File notPcap = tmp.newFile("notes.pcap");
        Files.write(notPcap.toPath(), "just text".getBytes("US-ASCII"));
        try
        {
            new PcapLoader().readFlows(notPcap, new StringBuilder(), null);
            fail("a text file was read as a capture");
        }
        catch (StreamFormatException e)
        {
            // ParseThread keeps the wizard on its first page for this message
            assertTrue(e.getMessage().contains("capture format for stream: rawFileFormat"));
        }
    }
}
