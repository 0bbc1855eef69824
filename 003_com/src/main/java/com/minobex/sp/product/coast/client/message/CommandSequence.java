package com.minobex.sp.product.coast.client.message;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * What the PDML wizard has read and chosen so far: the packets of the file, the conversation
 * (client and server address), its ports and the layer the message data starts at.
 */
final class CommandSequence
{
	/** Every packet with an IP layer, in file order. */
	MessageData[] messages = new MessageData[0];
	final ArrayList<Node> nodes = new ArrayList<Node>();

	String name = "";
	String clientAddress = "";
	String serverAddress = "";
	/** Client and server port; "-1" takes any port. */
	String srcPort = "-1";
	String dstPort = "-1";
	/** "tcp", "udp" or "raw", guessed from the layer below the chosen one. */
	String transport = "";
	/** The chosen layer, counted from the IP layer (ip 0, udp 1, sip 2...), and its name. */
	int layerIndex = -1;
	String layerName = "";
	int skipCount = -1;
	int protocolBase = -1;
	short ttl = -1;
	boolean useDeltas;

	final void reset()
	{
		messages = new MessageData[0];
		nodes.clear();
		ttl = -1;
		transport = "";
	}

	final void clear()
	{
		reset();
		clientAddress = serverAddress = "";
		srcPort = dstPort = "-1";
		layerIndex = skipCount = protocolBase = -1;
		layerName = "";
	}

	/** The packets between the chosen addresses (any when none is chosen) and ports. */
	final ArrayList<MessageData> getMessageList()
	{
		ArrayList<MessageData> list = new ArrayList<MessageData>();
		for (MessageData md : messages)
		{
			if (clientAddress.length() > 0 && !(between(md.clientLabel, md.serverLabel, clientAddress, serverAddress)))
				continue;
			if (!"-1".equals(srcPort) && !between(md.requestLabel, md.responseLabel, srcPort, dstPort))
				continue;
			list.add(md);
		}
		return list;
	}

	private static boolean between(String from, String to, String a, String b)
	{
		return (from.equals(a) && to.equals(b)) || (from.equals(b) && to.equals(a));
	}
}
