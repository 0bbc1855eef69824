package com.minobex.sp.product.coast.client.tcprofile.mqtt;

/**
 * An MQTT control packet read from its bytes: the fixed header (type, flags, remaining length).
 * A packet whose header or length does not hold keeps its bytes in rawData, with the reason in
 * errorMessage, so the panels show it as raw bytes.
 */
public class MqttMessageInfo
{
    public final byte[] encodedBytes;
    public byte packetType;
    public byte flags;
    public int remainingLength;
    /** Where the variable header starts (after the fixed header). */
    public int payloadOffset;
    public String errorMessage;
    public byte[] rawData;

    public MqttMessageInfo(byte[] encodedBytes)
    {
        this.encodedBytes = encodedBytes;
        if (encodedBytes == null || encodedBytes.length < 2)
        {
            fail("The message is shorter than an MQTT fixed header");
            return;
        }
        packetType = MqttCodec.packetTypeOf(encodedBytes);
        flags = (byte) (encodedBytes[0] & 0x0f);
        int multiplier = 1;
        int i = 1;
        int digit;
        do
        {
            if (i >= encodedBytes.length || i > 4)
            {
                fail("Bad remaining length in the fixed header");
                return;
            }
            digit = encodedBytes[i++] & 0xff;
            remainingLength += (digit & 0x7f) * multiplier;
            multiplier *= 128;
        }
        while ((digit & 0x80) != 0);
        payloadOffset = i;
        if (payloadOffset + remainingLength != encodedBytes.length)
        {
            fail("The remaining length " + remainingLength + " does not match the " + (encodedBytes.length - payloadOffset) + " bytes after the fixed header");
        }
    }

    /** Marks the packet as not readable: shown raw with the reason. */
    protected final void fail(String reason)
    {
        errorMessage = reason;
        rawData = encodedBytes == null ? new byte[0] : encodedBytes;
    }
}
