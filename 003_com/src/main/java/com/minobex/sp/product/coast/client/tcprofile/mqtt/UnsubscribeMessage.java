package com.minobex.sp.product.coast.client.tcprofile.mqtt;

import java.util.ArrayList;

/**
 * Decoded UNSUBSCRIBE message: a packet ID followed by length-prefixed topics until the end of the
 * bytes.
 */
public final class UnsubscribeMessage extends MqttMessageInfo
{
    // The packet ID
    public int packetId = 0;
    public ArrayList<MqttCodec.EncodedTopic> topics = new ArrayList<>();
    /**
     * Default constructor.
     */
    public UnsubscribeMessage()
    {
        super(new byte[] { 0, 0});
    }

    /**
     * Decode the unsubscribe bytes into their field components
     *
     * @param encodedBytes The full message bytes
     */
    public UnsubscribeMessage(byte[] encodedBytes)
    {
        super(encodedBytes);

        // If parent didn't find an error, try to parse the specific composite message
        if (errorMessage == null)
        {
            try
            {
                packetId = MqttCodec.decodeUnsignedShort(encodedBytes, payloadOffset);

                MqttCodec.EncodedTopic encodedTopic;
                // Topics start right after the 2-byte packet ID.
                int offset = payloadOffset + 2;
                while (offset < encodedBytes.length)
                {
                    // A topic length running past the buffer throws, which is reported as
                    // errorMessage below, with the topics read so far kept.
                    encodedTopic = new MqttCodec.EncodedTopic(encodedBytes, offset);
                    topics.add(encodedTopic);
                    // Advancing by each topic's encoded length ends the loop exactly at the buffer
                    // end when the lengths are consistent.
                    offset += encodedTopic.length;
                }
            }
            catch (Exception e)
            {
                errorMessage = "Incomplete message or wrong encoded lengths for text fields, unable to fully parse";
                e.printStackTrace();
            }
        }
    }
}
