/* Stand-in for the jnetstream packet decoder (not served by any registry): only the members the pcap import calls;
 * the pcap reading itself is handed on to io.pkts:pkts-core. */
package com.voytechs.jnetstream.io;

import com.voytechs.jnetstream.codec.Packet;
import java.io.IOException;

/** A stream of captured packets that knows the file offset where the current packet ends. */
public abstract class PacketInputStream
{
	/** The next packet, or null at the end of the capture. */
	public abstract Packet nextPacket() throws IOException, StreamFormatException;

	/** File offset just past the last packet returned by nextPacket. */
	public abstract long getPacketEnd();

	public abstract void close() throws IOException;
}
