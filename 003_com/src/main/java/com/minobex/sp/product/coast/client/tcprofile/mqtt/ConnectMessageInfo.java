package com.minobex.sp.product.coast.client.tcprofile.mqtt;

/** A CONNECT packet read into its flags, keep alive and payload strings. */
public final class ConnectMessageInfo extends MqttMessageInfo
{
    public boolean userNameFlag;
    public boolean passwordFlag;
    public boolean willRetain;
    public int willQos;
    public boolean willFlag;
    public boolean cleanSession;
    public int keepAlive;
    public String clientId = "";
    public String willTopic = "";
    public String willMessage = "";
    public String userName = "";
    public String password = "";

    public ConnectMessageInfo(byte[] encodedBytes)
    {
        super(encodedBytes);
        if (errorMessage != null)
        {
            return;
        }
        try
        {
            MqttCodec.EncodedTopic protocol = new MqttCodec.EncodedTopic(encodedBytes, payloadOffset);
            int offset = payloadOffset + protocol.length + 1;    // protocol level byte
            int flags = encodedBytes[offset++] & 0xff;
            userNameFlag = (flags & 0x80) != 0;
            passwordFlag = (flags & 0x40) != 0;
            willRetain = (flags & 0x20) != 0;
            willQos = (flags >> 3) & 0x03;
            willFlag = (flags & 0x04) != 0;
            cleanSession = (flags & 0x02) != 0;
            keepAlive = MqttCodec.decodeUnsignedShort(encodedBytes, offset);
            offset += 2;
            MqttCodec.EncodedTopic s = new MqttCodec.EncodedTopic(encodedBytes, offset);
            clientId = s.topic;
            offset += s.length;
            if (willFlag)
            {
                s = new MqttCodec.EncodedTopic(encodedBytes, offset);
                willTopic = s.topic;
                offset += s.length;
                s = new MqttCodec.EncodedTopic(encodedBytes, offset);
                willMessage = s.topic;
                offset += s.length;
            }
            if (userNameFlag)
            {
                s = new MqttCodec.EncodedTopic(encodedBytes, offset);
                userName = s.topic;
                offset += s.length;
            }
            if (passwordFlag)
            {
                s = new MqttCodec.EncodedTopic(encodedBytes, offset);
                password = s.topic;
                offset += s.length;
            }
            if (willQos > 2 || offset != encodedBytes.length)
            {
                fail("The CONNECT fields do not match the message length");
            }
        }
        catch (RuntimeException e)
        {
            fail("Incomplete message or wrong encoded lengths for text fields, unable to fully parse");
        }
    }
}
