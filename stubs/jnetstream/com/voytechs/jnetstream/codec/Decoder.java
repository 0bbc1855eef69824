/* Stand-in for the jnetstream packet decoder (not served by any registry): only the members the pcap import calls;
 * the pcap reading itself is handed on to io.pkts:pkts-core. */
package com.voytechs.jnetstream.codec;

import com.voytechs.jnetstream.io.PacketInputStream;
import com.voytechs.jnetstream.io.StreamFormatException;
import java.io.IOException;

public class Decoder
{
	private final PacketInputStream in;

	public Decoder(final PacketInputStream in)
	{
		this.in = in;
	}

	/** The next decoded packet, or null at the end of the capture. */
	public Packet nextPacket() throws IOException, StreamFormatException
	{
		return in.nextPacket();
	}
}
