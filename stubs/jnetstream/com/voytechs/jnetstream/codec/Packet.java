/* Stand-in for the jnetstream packet decoder (not served by any registry): only the members the pcap import calls;
 * the pcap reading itself is handed on to io.pkts:pkts-core. */
package com.voytechs.jnetstream.codec;

import com.voytechs.jnetstream.primitive.Primitive;
import com.voytechs.jnetstream.primitive.TimePrimitive;
import io.pkts.buffer.Buffer;
import io.pkts.packet.IPPacket;
import io.pkts.packet.IPv4Packet;
import io.pkts.packet.IPv6Packet;
import io.pkts.packet.PCapPacket;
import io.pkts.packet.TransportPacket;
import io.pkts.protocol.Protocol;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One captured frame decoded into its headers (Ethernet, IPv4/IPv6, TCP/UDP, Data). */
public class Packet
{
	private final List<Header> headers = new ArrayList<>();
	private final Map<String, Primitive> properties = new HashMap<>();
	private final long end;
	private byte[] data;

	public Packet(final int index, final PCapPacket frame, final long end) throws IOException
	{
		this.end = end;
		properties.put("index", new Primitive(index));
		properties.put("timestamp", new TimePrimitive(new Timestamp(frame.getArrivalTime() / 1000)));
		if (frame.hasProtocol(Protocol.ETHERNET_II))
		{
			headers.add(new Header("Ethernet", 14));
		}
		IPPacket ip = null;
		if (frame.hasProtocol(Protocol.IPv4))
		{
			final IPv4Packet v4 = (IPv4Packet) frame.getPacket(Protocol.IPv4);
			headers.add(new Header("IPv4", v4.getHeaderLength(), "len", v4.getTotalIPLength(), "hlen", v4.getHeaderLength() / 4,
					"tos", (v4.getDSCP() << 2) | v4.getECN()));
			ip = v4;
		}
		else if (frame.hasProtocol(Protocol.IPv6))
		{
			final IPv6Packet v6 = (IPv6Packet) frame.getPacket(Protocol.IPv6);
			headers.add(new Header("IPv6", v6.getHeaderLength(), "length", v6.getTotalIPLength() - 40, "class", (int) v6.getTrafficClass()));
			ip = v6;
		}
		if (ip == null)
		{
			return;
		}
		properties.put("saddr", new Primitive(ip.getSourceIP()));
		properties.put("daddr", new Primitive(ip.getDestinationIP()));
		final Protocol transport = frame.hasProtocol(Protocol.TCP) ? Protocol.TCP : frame.hasProtocol(Protocol.UDP) ? Protocol.UDP : null;
		if (transport == null)
		{
			return;
		}
		final TransportPacket t = (TransportPacket) frame.getPacket(transport);
		headers.add(new Header(transport == Protocol.TCP ? "TCP" : "UDP", t.getHeaderLength(), "hlen", t.getHeaderLength() / 4,
				"sport", t.getSourcePort(), "dport", t.getDestinationPort()));
		final Buffer payload = t.getPayload();
		if (payload != null && payload.getReadableBytes() > 0)
		{
			data = payload.getArray();
			headers.add(new Header("Data", 0));
		}
	}

	public long getEnd()
	{
		return end;
	}

	public boolean hasHeader(final String name)
	{
		return getHeader(name) != null;
	}

	public Header getHeader(final String name)
	{
		for (final Header h : headers)
		{
			if (h.getName().equalsIgnoreCase(name))
			{
				return h;
			}
		}
		return null;
	}

	/** Throws IndexOutOfBoundsException past the last header. */
	public Header getHeader(final int i)
	{
		return headers.get(i);
	}

	public int getHeaderCount()
	{
		return headers.size();
	}

	public boolean hasDataHeader()
	{
		return data != null;
	}

	/** The payload after the transport header, or null when there is none. */
	public byte[] getDataValue()
	{
		return data;
	}

	public Primitive getProperty(final String name)
	{
		return properties.get(name);
	}
}
