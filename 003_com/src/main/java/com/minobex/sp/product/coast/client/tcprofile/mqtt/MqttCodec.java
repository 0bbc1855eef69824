package com.minobex.sp.product.coast.client.tcprofile.mqtt;

import com.minobex.sp.comm.xml.system.TestDataFileRef;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Encoding and decoding of the fields of MQTT 3.1.1 control packets for the MQTT helper panels. */
public final class MqttCodec
{
    public static final TestDataFileRef[] QOS_LEVELS = {
        new TestDataFileRef("0 - At most once", 0),
        new TestDataFileRef("1 - At least once", 1),
        new TestDataFileRef("2 - Exactly once", 2)
    };

    public static final TestDataFileRef[] protocolLevels = { new TestDataFileRef("4 (MQTT 3.1.1)", 4) };

    private MqttCodec()
    {
    }

    /** A length-prefixed UTF-8 string read from a packet; length counts the 2 length bytes. */
    public static final class EncodedTopic
    {
        public final String topic;
        public final int length;

        public EncodedTopic(byte[] bytes, int offset)
        {
            int n = decodeUnsignedShort(bytes, offset);
            if (offset + 2 + n > bytes.length)
            {
                throw new IllegalArgumentException("String length " + n + " at " + offset + " runs past the packet end");
            }
            topic = new String(bytes, offset + 2, n, StandardCharsets.UTF_8);
            length = n + 2;
        }
    }

    /** A topic filter of a SUBSCRIBE with its requested QoS. */
    public static final class TopicQos
    {
        public final String topic;
        public final int qos;

        public TopicQos(String topic, int qos)
        {
            this.topic = topic;
            this.qos = qos;
        }
    }

    /** The control packet type, the high 4 bits of the first byte. */
    public static byte packetTypeOf(byte[] bytes)
    {
        return (byte) ((bytes[0] >> 4) & 0x0f);
    }

    /** Type and flags byte followed by the remaining length (1 to 4 bytes, 7 bits each, low first). */
    public static byte[] buildFixedHeader(byte packetType, byte flags, int remainingLength)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((packetType << 4) | (flags & 0x0f));
        do
        {
            int digit = remainingLength % 128;
            remainingLength /= 128;
            out.write(remainingLength > 0 ? digit | 0x80 : digit);
        }
        while (remainingLength > 0);
        return out.toByteArray();
    }

    public static byte[] concat(List<byte[]> parts)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
        {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    public static byte[] encodeString(String s)
    {
        byte[] text = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[text.length + 2];
        out[0] = (byte) (text.length >> 8);
        out[1] = (byte) text.length;
        System.arraycopy(text, 0, out, 2, text.length);
        return out;
    }

    /** Big-endian 16 bits; an empty value is 0. */
    public static byte[] encodeUnsignedShort(Long value)
    {
        long v = value == null ? 0 : value;
        return new byte[] { (byte) (v >> 8), (byte) v };
    }

    public static int decodeUnsignedShort(byte[] bytes, int offset)
    {
        return ((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff);
    }

    /** The level of the list with that QoS value, the first level when none has it. */
    public static TestDataFileRef findTopicQos(TestDataFileRef[] levels, int qos)
    {
        for (TestDataFileRef l : levels)
        {
            if (l.getId() == qos)
            {
                return l;
            }
        }
        return levels[0];
    }
}
