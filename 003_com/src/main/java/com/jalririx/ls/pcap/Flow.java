/*
 * Holds one two-way TCP or UDP conversation between endpoint A (an address and port) and endpoint
 * B, together with its packet records. PcapLoader creates each Flow from the source and
 * destination of its first packet, then passes later packets in through addPacket.
 */
package com.jalririx.ls.pcap;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a TCP or UDP flow (stream) which consists of a set of PacketRecord objects belonging to a set of IP addresses and the
 * respective TCP/UDP port numbers
 */
public final class Flow
{
	public enum Protocol
	{
		UDP, TCP
	};

	public String addressA = "";
	public String addressB = "";
	public int portA, portB;
	public Protocol protocol = Protocol.TCP;
	public int tos;
	public final List<PacketRecord> packets = new ArrayList<PacketRecord>();

	/**
	 * Tags the record Client when it comes from endpoint A and Server when it is sent to A. A
	 * record that matches neither is still appended, with its direction left unchanged.
	 */
	public void addPacket(final PacketRecord pr)
	{
		if (pr.sourceIp.equals(addressA) && parsePort(pr.sourcePorts) == portA)
		{
			pr.direction = PacketRecord.Direction.Client;
			packets.add(pr);
		}
		else
		{
			if (pr.destIp.equals(addressA) && parsePort(pr.destPorts) == portA)
			{
				pr.direction = PacketRecord.Direction.Server;
			}
			packets.add(pr);
		}
	}

	@Override
	public boolean equals(final Object o)
	{
		if (!(o instanceof Flow))
		{
			return false;
		}
		final Flow flow = (Flow) o;
		if (protocol != flow.protocol || portA != flow.portA || portB != flow.portB
				|| !addressA.equals(flow.addressA) || !addressB.equals(flow.addressB)
				|| tos != flow.tos || !packets.equals(flow.packets))
		{
			return false;
		}
		return true;
	}

	/**
	 * Copies every field and rebuilds the packet list from the results of PacketRecord.copy(), so
	 * the new list does not hold this flow's record objects.
	 */
	private void copyFrom(final Flow flow)
	{
		protocol = flow.protocol;
		portA = flow.portA;
		portB = flow.portB;
		addressA = flow.addressA;
		addressB = flow.addressB;
		tos = flow.tos;
		packets.clear();
		for (final PacketRecord packet : flow.packets)
		{
			packets.add(packet.copy());
		}
	}

	public Flow copy()
	{
		final Flow flow = new Flow();
		flow.copyFrom(this);
		return flow;
	}

	@Override
	public String toString()
	{
		String str = "";
		str = "Stream : " + addressA + ":" + portA + "-" + addressB + ":" + portB + "-" + protocol + "  ";
		return str;
	}

	/**
	 * Parses the text after the first '=', trimmed, so "x = 80" gives 80. Text with no '=' is
	 * parsed whole, and any non-numeric remainder throws NumberFormatException.
	 */
	public static int parsePort(final String str)
	{
		return Integer.parseInt(str.substring(str.indexOf("=") + 1).trim());
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return copy();
	}
}
