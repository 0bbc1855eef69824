package com.minobex.sp.product.coast.client.tcprofile.mqtt;

import java.util.ArrayList;

/** A SUBSCRIBE packet: a packet ID followed by topic filters, each with its requested QoS byte. */
public final class SubscribeMessage extends MqttMessageInfo
{
    public int packetId = 0;
    public ArrayList<MqttCodec.TopicQos> topicQosList = new ArrayList<>();

    public SubscribeMessage(byte[] encodedBytes)
    {
        super(encodedBytes);
        if (errorMessage == null)
        {
            try
            {
                packetId = MqttCodec.decodeUnsignedShort(encodedBytes, payloadOffset);
                int offset = payloadOffset + 2;
                while (offset < encodedBytes.length)
                {
                    MqttCodec.EncodedTopic t = new MqttCodec.EncodedTopic(encodedBytes, offset);
                    offset += t.length;
                    topicQosList.add(new MqttCodec.TopicQos(t.topic, encodedBytes[offset++] & 0xff));
                }
            }
            catch (RuntimeException e)
            {
                errorMessage = "Incomplete message or wrong encoded lengths for text fields, unable to fully parse";
            }
        }
    }
}
