/* Stand-in for the jnetstream packet decoder (not served by any registry): only the members the pcap import calls;
 * the pcap reading itself is handed on to io.pkts:pkts-core. */
package com.voytechs.jnetstream.io;

import com.voytechs.jnetstream.codec.Packet;
import io.pkts.Pcap;
import io.pkts.framer.FramingException;
import io.pkts.packet.PCapPacket;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Reads a libpcap capture file (global header 24 bytes, 16 bytes before each packet). */
public class RawformatInputStream extends PacketInputStream
{
	private final InputStream in;
	private List<Packet> packets;
	private int next;
	private long packetEnd;

	public RawformatInputStream(final InputStream in)
	{
		this.in = in;
	}

	@Override
	public Packet nextPacket() throws IOException, StreamFormatException
	{
		if (packets == null)
		{
			packets = readAll();
		}
		if (next >= packets.size())
		{
			return null;
		}
		final Packet p = packets.get(next++);
		packetEnd = p.getEnd();
		return p;
	}

	private List<Packet> readAll() throws IOException, StreamFormatException
	{
		final BufferedInputStream b = new BufferedInputStream(in);
		b.mark(4);
		final byte[] magic = b.readNBytes(4);
		b.reset();
		final int m = magic.length < 4 ? 0 : ((magic[0] & 0xff) << 24) | ((magic[1] & 0xff) << 16) | ((magic[2] & 0xff) << 8) | (magic[3] & 0xff);
		if (m != 0xa1b2c3d4 && m != 0xd4c3b2a1 && m != 0xa1b23c4d && m != 0x4d3cb2a1)
		{
			throw new StreamFormatException("Unknown capture format for stream: rawFileFormat");
		}
		final List<Packet> list = new ArrayList<>();
		final long[] offset = {24};
		try
		{
			Pcap.openStream(b).loop(frame ->
			{
				final PCapPacket f = (PCapPacket) frame;
				offset[0] += 16 + f.getCapturedLength();
				list.add(new Packet(list.size(), f, offset[0]));
				return true;
			});
		}
		catch (final FramingException e)
		{
			throw new StreamFormatException(e.toString());
		}
		return list;
	}

	@Override
	public long getPacketEnd()
	{
		return packetEnd;
	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}
}
