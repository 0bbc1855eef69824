package com.minobex.sp.product.coast.client.tcprofile.mqtt;

import static org.junit.Assert.assertArrayEquals;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The MQTT helper of the message editor reads a packet into its type's fields and builds it back. */
public class ControlPacketPanelTest
{
    private static byte[] shownAndRebuilt(byte[] packet) throws Exception
    {
        byte[][] out = new byte[1][];
        SwingUtilities.invokeAndWait(() -> {
            ControlPacketPanel panel = new ControlPacketPanel();
            panel.showMessageBytes(packet);
            out[0] = panel.getCurrentMsgBytes();
        });
        return out[0];
    }

    @Test
    public void rebuildsConnectAndSubscribeFromTheirFields() throws Exception
    {
        // CONNECT, clean session, user name "u", keep alive 60, client id "c"
        byte[] connect = {0x10, 18, 0, 4, 'M', 'Q', 'T', 'T', 4, (byte) 0x82, 0, 60, 0, 1, 'c', 0, 1, 'u', 0, 0};
        connect[1] = (byte) (connect.length - 2);
        assertArrayEquals(connect, shownAndRebuilt(connect));
        // SUBSCRIBE, packet id 7, topic "a/b" at QoS 1
        byte[] subscribe = {(byte) 0x82, 8, 0, 7, 0, 3, 'a', '/', 'b', 1};
        assertArrayEquals(subscribe, shownAndRebuilt(subscribe));
    }

    @Test
    public void rebuildsSubscribeAndUnsubscribeWithMoreTopicsThanTheCountList() throws Exception
    {
        // 21 topics "t", one more than the count list offers
        byte[] subscribe = new byte[2 + 2 + 21 * 4];
        byte[] unsubscribe = new byte[2 + 2 + 21 * 3];
        subscribe[0] = (byte) 0x82;
        subscribe[1] = (byte) (subscribe.length - 2);
        unsubscribe[0] = (byte) 0xA2;
        unsubscribe[1] = (byte) (unsubscribe.length - 2);
        for (int i = 0; i < 21; i++)
        {
            subscribe[4 + i * 4 + 1] = 1;
            subscribe[4 + i * 4 + 2] = 't';
            unsubscribe[4 + i * 3 + 1] = 1;
            unsubscribe[4 + i * 3 + 2] = 't';
        }
        assertArrayEquals(subscribe, shownAndRebuilt(subscribe));
        assertArrayEquals(unsubscribe, shownAndRebuilt(unsubscribe));
    }

    @Test
    public void keepsTheBytesOfAPacketWhoseLengthIsWrong() throws Exception
    {
        byte[] connect = {0x10, 99, 0, 4, 'M', 'Q', 'T', 'T'};
        assertArrayEquals(connect, shownAndRebuilt(connect));
    }
}
