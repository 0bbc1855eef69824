/*
 * Reads a PCAP file in two passes using the jnetstream decoder. readFlows turns each decoded
 * packet into a PacketRecord, groups the records that carry payload into Flow objects by
 * address/port pair, and reports unsupported protocol stacks. importFlows takes a chosen subset of
 * those flows and sorts their packets by capture index. It then decodes the same file again in
 * step with that list, reads each wanted payload from the file, and builds hex-encoded Message
 * objects in a TcProfileInfo. It relies on the file remembered by a previous readFlows run.
 */
package com.jalririx.ls.pcap;

import com.minobex.sp.client.widgets.ProgressControllerInterface;
import com.minobex.sp.common.Hexadecimal;
import com.minobex.sp.product.coast.comm.tcprofile.Connection5Tuple;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.voytechs.jnetstream.codec.Decoder;
import com.voytechs.jnetstream.codec.Header;
import com.voytechs.jnetstream.codec.Packet;
import com.voytechs.jnetstream.io.EOPacketStream;
import com.voytechs.jnetstream.io.PacketInputStream;
import com.voytechs.jnetstream.io.RawformatInputStream;
import com.voytechs.jnetstream.io.StreamFormatException;
import com.voytechs.jnetstream.npl.SyntaxError;
import com.voytechs.jnetstream.primitive.TimePrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Two-pass PCAP reader: readFlows groups payload-carrying TCP/UDP packets into flows, and
 * importFlows later re-reads the same file to pull each selected packet's bytes into a TcProfileInfo.
 */
public final class PcapLoader
{
	/**
	 * Maximum number of payload bytes shown in a packet's text preview.
	 */
	int dataLimit = 64;
	/**
	 * Collects every payload-carrying record that parsePacket builds, in both passes, because
	 * parsePacket appends to it.
	 */
	final List<PacketRecord> records = new ArrayList<PacketRecord>();
	List<String> unparsed = new ArrayList<String>();
	/**
	 * Payload records from readFlows, in file order and numbered from 0.
	 */
	List<PacketRecord> payloadPackets = new ArrayList<PacketRecord>();
	/**
	 * readFlows returns this list itself, so callers share it. It keeps growing across calls until
	 * clear() is called.
	 */
	List<Flow> flows = new ArrayList<Flow>();

	public final void clear()
	{
		records.clear();
		flows.clear();;
		unparsed.clear();
		payloadPackets.clear();
	}

	private Set<String> unsupportedStacks = new HashSet<String>();
	private File pcapFile;
	
	public final List<Flow> readFlows(final File file, final StringBuilder importErrors, final ProgressControllerInterface pci)
			throws EOPacketStream, StreamFormatException, SyntaxError, IOException
	{
		if (pci != null)
		{
			pci.init("Loading PCAP File", "Parsing packets");
		}
		report(pci, "Opening File");

		// Counts payload records only, so it also serves as each record's number. The progress
		// message repeats while non-payload packets leave the count unchanged.
		int i = 0;
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		final FileInputStream fis = new FileInputStream(file);
		final PacketInputStream jis = new RawformatInputStream(fis);
		final Decoder decoder = new Decoder(jis);
		Packet packet;
		
		try
		{
			unsupportedStacks.clear();
			while ((packet = decoder.nextPacket()) != null)
			{
				if (i % 10 == 0)
				{
					report(pci, "Reading packet " + i);
				}
				
				try
				{
					// Passes this packet's end offset in the stream so that parsePacket can find
					// the payload as the last size bytes before it in the file.
					PacketRecord pr = parsePacket(raf, packet, (int) jis.getPacketEnd());
					if (pr.size > 0)
					{
						findOrCreateFlow(pr);
						pr.number = i++;
						payloadPackets.add(pr);
					}
					else
					{
						unparsed.add(pr.toString());
					}
				}
				catch (final Exception ex)
				{
					// A failing packet is logged and adds one error line, and the loop carries on
					// with the next packet.
					ex.printStackTrace();
					importErrors.append("Improper packet\n");
				}
			}
			// Set only after the loop finishes, so that importFlows can re-read the same file.
			this.pcapFile = file;
			
			report(pci, "Done reading packets");
			if (unsupportedStacks.size() > 0)
			{
				importErrors.append("Packets with the following unsupported protocol stacks were skipped:\n\n");
				for (String s : unsupportedStacks)
					importErrors.append(s + "\n");
				importErrors.append("\nOnly IPv4-TCP-Data, IPv4-UDP-Data, IPv6-TCP-Data, and IPv6-UDP-Data are supported\n");
			}
		}
		finally
		{
			try
			{
				raf.close();
				jis.close();
				fis.close();
			}
			catch (final IOException ex)
			{
				System.out.println("Exception: " + ex);
			}
		}
		if (pci != null)
		{
			pci.done();
		}

		return flows;
	}

	/**
	 * Requires a prior readFlows run and at least one packet across importFlows, because the first
	 * remove(0) fails on an empty list. messageDependencies maps a packet's capture index to the
	 * earlier index whose message it continues.
	 */
	final TcProfileInfo importFlows(final List<Flow> importFlows, final HashMap<Integer, Integer> messageDependencies, final boolean mirror,
			final ProgressControllerInterface pci) throws Exception
	{		
		if (pci != null)
		{
			pci.init("Importing PCAP File", "Retrieving Packet Contents");
		}

		final TcProfileInfo s2 = new TcProfileInfo();
		final List<PacketRecord> packets = new ArrayList<PacketRecord>();
		final List<String> addresses = new ArrayList<String>();
		final HashMap<Integer, Message> look = new HashMap<Integer, Message>();
		int j = 0;

		for (final Flow flow : importFlows)
		{
			final Connection5Tuple con = new Connection5Tuple();
			con.clientPort = flow.portA;
			con.serverPort = flow.portB;
			con.index = j;
			con.protocol = flow.protocol.name().toLowerCase();
			con.tos = flow.tos;
			// Hosts are indexes into a list of distinct B addresses, so flows to servers S1, S2,
			// S1 get hosts 0, 1, 0.
			con.host = addresses.indexOf(flow.addressB);
			if (con.host == -1)
			{
				con.host = addresses.size();
				addresses.add(flow.addressB);
			}
			s2.liteConnections.add(con);
			for (final PacketRecord packet : flow.packets)
			{
				// Replaces the readFlows numbering with the flow's position j in importFlows. That
				// position later becomes the message's connection index and is used to look the
				// flow up again.
				packet.number = j;
				packets.add(packet);
			}
			j++;
		}

		// Sorting by capture index lets a single forward pass through the file meet the wanted
		// packets in order.
		Collections.sort(packets, new Comparator<PacketRecord>()
		{
			@Override
			public int compare(final PacketRecord o1, final PacketRecord o2)
			{
				return o1.index - o2.index;
			}
		});

		{
			RandomAccessFile raf = null;
			FileInputStream fis = null;
			PacketInputStream jis = null;
			try
			{
				report(pci, "Re-Opening File");
				raf = new RandomAccessFile(pcapFile, "r");
				fis = new FileInputStream(pcapFile);
				jis = new RawformatInputStream(fis);
				final Decoder decoder = new Decoder(jis);
				Packet packet;
				int index = 0;
				final int packetCount = packets.size();
				// last is the next wanted record. The decoded stream is walked until a packet with
				// its capture index appears.
				PacketRecord last = packets.remove(0);
				long lastTs = -1;
				long start = -1;
				while (last != null && ((packet = decoder.nextPacket()) != null))
				{
					// Progress is shown whenever the remaining count is a multiple of 10. For
					// example, 40 wanted with 30 remaining gives index 10 and 25 percent.
					if (packets.size() % 10 == 0)
					{
						index = packetCount - packets.size();
						report(pci, "Getting packet data for #" + last.index, (int) (100.0 * index / packetCount));
					}
					
					final TimePrimitive firstPrim = (TimePrimitive) packet.getProperty("timestamp");
					final Timestamp ts = (Timestamp) firstPrim.getValue();					
					if (start == -1)
					{
						start = ts.getTime();
					}
					
					// Parsing with a null file handle skips the preview, but the record is still
					// appended to records.
					final PacketRecord pr = parsePacket(null, packet, 0);
					if (pr.index == last.index && pr.size > 0)
					{
						Message major = null;
						Integer ref = messageDependencies.get(last.index);
						// Follow the dependency chain to the message this packet continues
						while (ref != null)
						{
							// Each link must point to an index smaller than the current packet's,
							// otherwise the import stops. The loop ends at the root of the chain:
							// with 12→7 and 7→3, packet 12 ends with major = look.get(3), the
							// message that packet 3 created.
							if (ref >= last.index)
							{
								throw new RuntimeException("Message reassembly failed, " + ref + " >= " + last.index);
							}
							major = look.get(ref);
							ref = messageDependencies.get(ref);
						}
						
						// The payload is taken as the last size bytes before this packet's end
						// offset in the file, and it is added as hex text.
						final String payload = Hexadecimal.Encode(readBytes(raf, (int) jis.getPacketEnd() - pr.size, pr.size));
						if (major != null)
						{
							major.message += payload;
						}
						else
						{
							final Message sm = new Message();
							sm.message = payload;
							sm.index = s2.liteMessages.size();
							sm.connectionIndex = last.number;
							final Flow curFlow = importFlows.get(last.number);
							int rank = curFlow.packets.indexOf(last);
							// If the record is not found in its flow, type and sender keep the
							// Message defaults.
							if (rank >= 0)
							{
								if (curFlow.addressA.equals(last.sourceIp))
								{
									sm.type = Message.REQUEST;
									sm.sender = Message.CLIENT_TO_SERVER;
								}
								else
								{
									sm.type = Message.RESPONSE;
									sm.sender = Message.SERVER_TO_CLIENT;
								}
							}
							else
							{
								System.out.println("NOT FOUND?");
							}
							if (mirror)
							{
								// With mirror set, each new message's delay is the number of
								// milliseconds since the previous new message; continuation
								// packets do not move lastTs. Timestamps 1000 and 1250 give delays
								// 0 and 250.
								if (lastTs == -1)
								{
									lastTs = ts.getTime();
								}
								sm.sendDelay = (int) (ts.getTime() - lastTs);
								lastTs = ts.getTime();
							}
							s2.liteMessages.add(sm);
							// Keyed by capture index so that later continuation packets can find
							// this message.
							look.put(last.index, sm);
						}
						// Stops after the last wanted packet without reading the rest of the file.
						if (packets.size() == 0)
						{
							break;
						}
						last = packets.remove(0);
					}
					else
					{
						// When the pending record is the final one, the order check is skipped and
						// the scan simply runs until that record or the end of the file.
						if (packets.size() <= 0)
						{
							continue;
						}
						// Passing the pending index without a match means the wanted packet was
						// not seen with payload in this pass, so the import aborts.
						if (pr.index >= last.index)
						{
							throw new RuntimeException("Invalid packet ordering? " + pr.index + ">=" + last.index);
						}
					}
				}
			}
			finally
			{
				try
				{
					if (raf != null)
						raf.close();
					if (jis != null)
						jis.close();
					if (fis != null)
						fis.close();
				}
				catch (final IOException ex)
				{
					System.out.println("Exception: " + ex);
				}
				if (pci != null)
				{
					pci.done();
				}
			}
		}
		return s2;
	}

	/**
	 * Payload size is derived from the IP and transport header lengths. Exceptions in the size and
	 * field steps are printed and the record is returned as filled so far, so callers must check
	 * size.
	 */
	@SuppressWarnings("unchecked")
	private PacketRecord parsePacket(final RandomAccessFile raf, final Packet packet, final int dataEndOffset)
	{
		final PacketRecord pr = new PacketRecord();
		Header header = null;
		// A TCP or UDP header counts only when it directly follows IPv4 or IPv6. Any other stack
		// is named by joining its header names with '-' and collected for the error report, and
		// header is left as the last header.
		if (packet.hasHeader("TCP") && hasHeaderAfter(packet, "TCP"))
		{
			header = packet.getHeader("TCP");
			pr.protocol = "TCP";
		}
		else if (packet.hasHeader("UDP") && hasHeaderAfter(packet, "UDP"))
		{
			header = packet.getHeader("UDP");
			pr.protocol = "UDP";
		}
		else
		{
			pr.protocol = "UNKNOWN";
			String stack = "";
			for (int i = 0; i < packet.getHeaderCount(); i++)
			{
				if (stack.length() > 0)
					stack += "-";
				stack += packet.getHeader(i).getName();
				header = packet.getHeader(i);
			}
			if (stack.length() > 0)
			{
				pr.protocol = stack;
			}
			unsupportedStacks.add(pr.protocol);
		}
		try
		{
			// Finds size of packet data, typical of application layer packet
			int dataSize = 0;
			int packetSize = 0;
			if (packet.hasHeader("IPv4"))
			{
				final int length = Integer.parseInt(packet.getHeader("IPv4").getField("len").getValue().toString());
				final int headerLength = Integer.parseInt(packet.getHeader("IPv4").getField("hlen").getValue().toString());
				// IPv4 hlen is counted in 32-bit words, so len 100 with hlen 5 leaves 80 bytes
				// after the IP header.
				packetSize = length - (headerLength << 2);
			}
			else if (packet.hasHeader("IPv6"))
			{
				final int length = Integer.parseInt(packet.getHeader("IPv6").getField("length").getValue().toString());
				packetSize = length;
			}
			if (packet.hasDataHeader() || packetSize > 0)
			{
				if (packet.hasHeader("TCP"))
				{
					final int headerLength = Integer.parseInt(packet.getHeader("TCP").getField("hlen").getValue().toString());
					// TCP hlen is also counted in words, so 80 bytes with hlen 8 leaves 48 data
					// bytes.
					dataSize = packetSize - (headerLength << 2);
				}
				else if (packet.hasHeader("UDP"))
				{
					final Header udp = packet.getHeader("UDP");
					// Uses the decoder's UDP header length, or 8 bytes when it reports none.
					dataSize = (udp.getHeaderLength() > 0) ? packetSize - udp.getHeaderLength() : packetSize - 8;
				}
			}
			pr.size = dataSize;
			if (pr.size > 0)
			{
				pr.index = Integer.parseInt(packet.getProperty("index").getValue().toString());
				final String protocol = header.getName().toString();
				final String sourcePorts = header.getField("sport").toString();
				final String destPorts = header.getField("dport").toString();
				final String sourceIp = packet.getProperty("saddr").toString();
				final String destIp = packet.getProperty("daddr").toString();
				pr.protocol = protocol;
				pr.sourcePorts = sourcePorts;
				pr.destPorts = destPorts;
				pr.destIp = destIp;
				pr.sourceIp = sourceIp;
				if (raf != null && dataEndOffset > 0)
				{
					pr.preview = readPacketText(raf, packet, dataEndOffset, pr.size);
				}
				// Stores the IPv4 tos or IPv6 class value, or 0 if neither header is present.
				// findOrCreateFlow uses the first packet's value as the flow's tos.
				pr.reassemblyCount = packet.hasHeader("IPv4") ? Integer.parseInt(packet.getHeader("IPv4").getField("tos").getValue().toString())
						: (packet.hasHeader("IPv6") ? Integer.parseInt(packet.getHeader("IPv6").getField("class").getValue().toString()) : 0);
				// Drops the first 11 characters of the timestamp text.
				pr.time = packet.getProperty("timestamp").toString().substring(11);
				records.add(pr);
			}
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
		return pr;
	}

	/**
	 * Returns at most dataLimit payload bytes as text. It uses the decoder's data bytes when
	 * present, and otherwise reads from the file just before dataEndOffset. Bytes are decoded as
	 * ISO-8859-15 with non-visible characters replaced by '.', and any exception yields a fixed
	 * placeholder.
	 */
	private String readPacketText(final RandomAccessFile f, final Packet packet, final int dataEndOffset, final int size)
	{
		try
		{
			int read = dataLimit;
			byte[] buffer = packet.getDataValue();
			if (buffer != null)
			{
				if (buffer.length < dataLimit)
				{
					read = buffer.length;
				}
			}
			else
			{
				if (size < dataLimit)
				{
					read = size;
				}
				buffer = readBytes(f, dataEndOffset - size, read);
				if (buffer.length != read)
				{
					System.out.println("Packet data length mismatch: " + buffer.length + " != " + size);
				}
			}
			final String str = new String(buffer, 0, read, "ISO-8859-15");
			final Matcher m = Hexadecimal.NON_VIS_ASCII.matcher(str);
			final String buf = m.replaceAll(".");
			return buf;
		}
		catch (final Exception ex)
		{
			return "<INVALID PACKET DATA>";
		}
	}

	/**
	 * Returns true when some IPv4 or IPv6 header (case ignored) is immediately followed by the
	 * named header. An exception is printed and gives false.
	 */
	@SuppressWarnings("unchecked")
	private static boolean hasHeaderAfter(final Packet p, final String header)
	{
		boolean val = false;
		final int h = p.getHeaderCount();
		try
		{
			for (int j = 0; j < h; j++)
			{
				if (p.getHeader(j).getName().equalsIgnoreCase("Ipv4") || p.getHeader(j).getName().equalsIgnoreCase("Ipv6"))
				{
					if (p.getHeader(j + 1).getName().equalsIgnoreCase(header))
					{
						val = true;
						break;
					}
				}
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Searches the flows one by one, matching the record in either direction against each flow's A
	 * and B endpoints; protocol is not compared. With no match, a new flow takes the record's
	 * source as A. So X:5000→Y:80 creates A=X:5000, and a reply Y:80→X:5000 then matches the
	 * reverse case.
	 */
	private Flow findOrCreateFlow(final PacketRecord rec)
	{
		for (final Flow flow : flows)
		{
			boolean match = false;
			if (rec.sourceIp.equals(flow.addressA) && Flow.parsePort(rec.sourcePorts) == flow.portA && rec.destIp.equals(flow.addressB)
					&& Flow.parsePort(rec.destPorts) == flow.portB)
			{
				match = true;
			}
			else if (rec.sourceIp.equals(flow.addressB) && Flow.parsePort(rec.destPorts) == flow.portA && rec.destIp.equals(flow.addressA)
					&& Flow.parsePort(rec.sourcePorts) == flow.portB)
			{
				match = true;
			}
			if (match)
			{
				flow.addPacket(rec);
				return flow;
			}
		}
		final Flow flow = new Flow();
		flow.portA = Integer.parseInt(rec.sourcePorts.substring(rec.sourcePorts.indexOf("=") + 1).trim());
		flow.portB = Integer.parseInt(rec.destPorts.substring(rec.destPorts.indexOf("=") + 1).trim());
		try
		{
			// Protocol names other than TCP or UDP make valueOf throw, and the flow falls back to
			// UDP.
			flow.protocol = Flow.Protocol.valueOf(rec.protocol);
		}
		catch (final Exception ex)
		{
			flow.protocol = Flow.Protocol.UDP;
		}
		flow.addressA = rec.sourceIp;
		flow.addressB = rec.destIp;
		flow.tos = rec.reassemblyCount;
		flow.addPacket(rec);
		flows.add(flow);
		return flow;
	}

	private static void report(final ProgressControllerInterface pci, final String message)
	{
		if (pci != null)
		{
			pci.update(message);
		}
	}

	private static void report(final ProgressControllerInterface pci, final String message, final int percentCompleted)
	{
		if (pci != null)
		{
			pci.update(percentCompleted, message);
		}
	}

	/**
	 * Does one seek and one read, and bytes not read stay zero. An IOException is printed and the
	 * buffer is still returned.
	 */
	private static byte[] readBytes(final RandomAccessFile f, final int offset, final int count)
	{
		final byte[] buffer = new byte[count];
		try
		{
			f.seek(offset);
			f.read(buffer, 0, count);
		}
		catch (final IOException ex)
		{
			System.out.println("Failed to read packet " + count + "bytes at offset " + offset);
			ex.printStackTrace();
		}
		return buffer;
	}
}
