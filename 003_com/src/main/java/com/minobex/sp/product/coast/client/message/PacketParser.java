/*
 * Turns a DOM tree of packet, proto and field elements into MessageData records on a shared
 * CommandSequence, and from those into a replay profile. parsePackets must run first: it fills
 * cs.messages and cs.nodes and gives each record its addresses, ports, TTL, timestamp and the
 * layers from its IP layer onward. buildFieldRanges then rebuilds each record's payload as a hex
 * string from the layers' pos, size and value attributes, two hex characters per byte. It fills
 * gaps with zeros and returns those zero runs as Span lists, which substituteMasked can overwrite.
 * buildProfile packs the messages from cs.getMessageList into a TcProfileInfo.
 */
package com.minobex.sp.product.coast.client.message;

import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.comm.tcprofile.Connection5Tuple;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class PacketParser
{
	/**
	 * Shared state: parsePackets resets and refills it, and the other methods read its skipCount,
	 * ports, transport, name, useDeltas and ttl.
	 */
	private CommandSequence cs;
	
	public PacketParser(CommandSequence cs)
	{
		this.cs = cs;
	}

	/**
	 * Returns true if the packets contained at least 1 ipv4 or ipv6 message
	 */
	public final boolean parsePackets(Node root)
	{
		if (cs.messages.length > 0)
			cs.reset();
		
		boolean good = false;
		ArrayList recs = new ArrayList();
		// Carries the newest geninfo time across packets, so a packet whose own time is missing or
		// zero inherits the one before it.
		long lastTimestamp = 0;

		for (Node packet = root.getFirstChild(); packet != null; packet = packet.getNextSibling())
		{
			MessageData md = new MessageData();
			// One-based and counted from kept records, so a packet that yields no record does not
			// use up an index; the messages built later quote it as Packet #n.
			md.index = recs.size() + 1;
			
			ArrayList<String> prot = new ArrayList<String>();
			ArrayList<Node> nodes = new ArrayList<Node>();
			// Every child of root is added here, whether or not it ends up as a record.
			cs.nodes.add(packet);

			String names = new String();
			int inspect = 0;
			// fieldIndex counts layers recorded since the first IP layer, so fieldOffset is the
			// position of the latest IP layer in md.nodes: 0 for plain traffic, higher when an IP
			// layer sits inside another.
			int fieldIndex = 0;
			for (Node node = packet.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if (node.getNodeType() == Node.ELEMENT_NODE)
			    {
			    	if ("proto".equals(node.getNodeName()))
			    	{			    		
			    		NamedNodeMap attrList = node.getAttributes();
			    		Node attr = attrList.getNamedItem("name");
			    		
			    		if (attr != null)
			    		{
	    					// An IP layer switches recording on and clears both port labels, which
	    					// lets the next non-IP layer supply the ports again even inside a
	    					// tunnel.
	    					if ("ip".equals(attr.getNodeValue()) || "ipv6".equals(attr.getNodeValue()))
			    			{
	    						md.fieldOffset = fieldIndex;
			    				inspect = 1;
			    				md.responseLabel = "";
			    				md.requestLabel = "";
			    				
	    						good = true;
			    				readAddresses(md, node);
			    			}
	    					else if ("geninfo".equals(attr.getNodeValue()))
		    				{
	    						readTimestamp(md, node);
		    					if (md.sequence > 0)
		    						lastTimestamp = md.sequence;
		    				}
	    					// Layers are recorded only from the first IP layer on; a geninfo layer
	    					// before it adds nothing to nodes, protocols or the note.
	    					if (inspect == 1)
	    					{
		    					fieldIndex++;
		    					nodes.add(node);
		    					prot.add(attr.getNodeValue());
		    					names = names.concat(attr.getNodeValue() + " \\ ");

		    					// readPorts always leaves requestLabel non-empty, so only the
		    					// first non-IP layer after each IP layer is searched for ports.
		    					if (md.requestLabel.length() == 0 && !("ip".equals(attr.getNodeValue()) || "ipv6".equals(attr.getNodeValue())))
		    					{
		    						readPorts(md, node);
		    					}
	    					}
			    		}
			    	}
			    }
			}
			
			// A packet without an IP layer has an empty name list and produces no record.
			if (names.length() > 0)
			{
				if (md.sequence == 0)
					md.sequence = lastTimestamp;
				md.nodes = nodes.toArray(new Node[]{});
				md.protocols = prot.toArray(new String[]{});
				// Drops the trailing separator: layers ip, udp, sip give the note ip \ udp \ sip.
				md.note = names.substring(0, names.lastIndexOf(" \\ "));
				recs.add(md);
			}
		}
		cs.messages = (MessageData[])recs.toArray(new MessageData[]{});
		return good;
	}
	
	/**
	 * Source address becomes the client label and destination the server label; the ip.ttl field
	 * goes into flags, and a TTL that will not parse as a short leaves flags as it was.
	 */
	private static void readAddresses(MessageData md, Node node)
	{
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && "field".equals(n.getNodeName()))
			{
	    		NamedNodeMap al = n.getAttributes();
	    		Node name = al.getNamedItem("name");
	    		Node show = al.getNamedItem("show");
	    		if (name != null && show != null)
	    		{
	    			String nameValue = name.getNodeValue();
	    			
		    		if (nameValue.equals("ip.src") || nameValue.equals("ipv6.src"))
		    			md.clientLabel = show.getNodeValue();
		    		if (nameValue.equals("ip.dst") || nameValue.equals("ipv6.dst"))
		    			md.serverLabel = show.getNodeValue();
		    		try
		    		{
		    			if (nameValue.equals("ip.ttl"))
		    				md.flags = Short.parseShort(show.getNodeValue());
		    		}
		    		catch(Exception e) {
					}
	    			
	    		}
			}
		}

	}
	
	/**
	 * Takes the value attribute of the first field named timestamp, stores it in sequence divided
	 * by 1000 and returns.
	 */
	private static void readTimestamp(MessageData md, Node node)
	{
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && "field".equals(n.getNodeName()))
			{
	    		NamedNodeMap al = n.getAttributes();
	    		Node name = al.getNamedItem("name");
	    		Node val = al.getNamedItem("value");
	    		if (name != null && val != null)
	    		{
		    		if (name.getNodeValue().equals("timestamp"))
		    		{
		    			String value = val.getNodeValue();
		    			
		    			int pos = value.indexOf(".");
		    			// When the dot sits after the fourth character it is removed first:
		    			// 1234567890.123456 becomes 1234567890123456 and then 1234567890123 in
		    			// sequence, so six fraction digits yield milliseconds.
		    			if (pos > 3)
		    			{
		    				value = value.replace(".", "");
		    				if (value.endsWith("000"))
		    					value = Strings.TrimEnd(value, 3);
		    				if (value.length() > 9)
		    					value.substring(value.length() - 9);
		    			}
		    			
		    			try
		    			{
		    				md.sequence = Long.parseLong(value) / 1000;
		    				return;
		    			}
		    			catch(NumberFormatException nfe)
		    			{
		    				// A value Long rejects goes through Double and is truncated before the
		    				// division, so 12.5 gives 0; one Double also rejects throws out to the
		    				// caller of parsePackets.
		    				md.sequence = (long)Double.parseDouble(value) / 1000;
		    				return;
		    			}
		    		}
	    		}
			}
		}

	}

	/**
	 * Looks at every child element, not only fields, and takes any name ending in .srcport or
	 * .dstport, so it serves whichever transport layer it is given; a later match overwrites an
	 * earlier one.
	 */
	private static void readPorts(MessageData md, Node node)
	{
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
	    		NamedNodeMap al = n.getAttributes();
	    		Node name = al.getNamedItem("name");
	    		Node show = al.getNamedItem("show");
	    		if (name != null && show != null)
	    		{
	    			String nameValue = name.getNodeValue();
	    			
		    		if (nameValue.endsWith(".srcport"))
		    			md.requestLabel = show.getNodeValue();
		    		else if (nameValue.endsWith(".dstport"))
		    			md.responseLabel = show.getNodeValue();
	    		}
			}
		}
		// The "0" fallback keeps requestLabel non-empty, which is what stops parsePackets calling
		// this again for the same IP layer.
		if (md.requestLabel == null || md.requestLabel.length() == 0)
			md.requestLabel = "0";
		if (md.responseLabel == null || md.responseLabel.length() == 0)
			md.responseLabel = "0";
	}
	
	/**
	 * Writes each record's hex string into md.hex and returns, per record, the Spans of hex
	 * positions that were zero-filled to cover gaps; problems go into messages one per line. It
	 * returns null both when skipCount is negative, in which case no md.hex is touched, and when
	 * no record got a Span. Positions and sizes are byte counts doubled to hex characters.
	 */
	public final ArrayList[] buildFieldRanges(ArrayList recs, StringBuilder messages)
	{
		ArrayList[] fieldRanges = new ArrayList[recs.size()];
		if (cs.skipCount < 0)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// end and lastSize are the hex position and size of the last placed field; they carry over
		// between records until a record's first included layer resets them.
		int lastSize = 0;
		int end = 0;
		
		boolean hasRanges = false;

		for (int index = 0; index < recs.size(); index++)
		{
			fieldRanges[index] = new ArrayList();
			MessageData md = (MessageData)recs.get(index);
			int start = -1;
			// Starts at the layer skipCount places after the latest IP layer: with layers ip, udp,
			// sip and skipCount 2, only sip is rebuilt.
			Node500: for (int index2 =0 ; index2 < md.nodes.length; index2++)
			{
				Node node = md.nodes[index2];
				NamedNodeMap al = node.getAttributes();
				Node attr = al.getNamedItem("name");
				if (attr != null && index2 >= (cs.skipCount + md.fieldOffset))
				{
					String layer = attr.getNodeValue();
					
					// The first included layer anchors the hex string at its own pos; any later
					// data-text-lines layer is skipped.
					if (start == -1)
					{
						start = 0;
						Node pos = al.getNamedItem("pos");
						if (pos != null)
							start = (Integer.parseInt(pos.getNodeValue()) << 1);
						end = start;
						lastSize = 0;
					}
					else if ("data-text-lines".equalsIgnoreCase(layer))
						continue;

					for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
					{
						if (n.getNodeType() == Node.ELEMENT_NODE && "field".equals(n.getNodeName()))
						{
							int size = -1;
							int curPos = -1;
							String value = "", name = "<notfound>", hidden = "";
							
				    		NamedNodeMap al2 = n.getAttributes();
				    		// unmaskedvalue wins over value whatever the attribute order, since
				    		// value is taken only while nothing has been stored yet.
				    		for (int index3 = 0, length = al2.getLength(); index3 < length; index3++)
				    		{			    			
				    			Node attr2 = al2.item(index3);
				    			String name2 = attr2.getNodeName(), value2 = attr2.getNodeValue();
				    			
				    			if (name2.equals("size"))
				    				size = (Integer.parseInt(value2) << 1);
				    			else if (name2.equals("pos"))
				    				curPos = (Integer.parseInt(value2) << 1);
				    			else if (name2.equals("unmaskedvalue"))
				    				value = value2;
				    			else if (name2.equals("value"))
				    			{				    				
				    				if (value == "")
				    					value = value2;
				    			}
				    			else if (name2.equals("name"))
				    				name = value2;
				    			else if (name2.equals("hide"))
				    				hidden = value2;
				    		}
				    		
			    			boolean isHidden = ("yes".equalsIgnoreCase(hidden) || "true".equalsIgnoreCase(hidden));
				    		
				    		if (isHidden)
				    			messages.append("Packet #" + md.index + " has a hidden field element named " + name + " in the embedded " + attr.getNodeValue() + " layer" + SEP);
				    		else
				    		{
				    		
								// A field lacking size takes its value's length, which is already
								// in hex characters; only fields not named data are reported.
								if (size == -1)
								{
									if (!"data".equals(name))
										messages.append("Packet #" + md.index + " has an improperly formatted field named " + name + " in the " + attr.getNodeValue() + " layer" + SEP);
									size = value.length();
								}
								else if (value.length() == 0 && n.hasChildNodes() && !name.endsWith("fragments"))
								{
					    			// With nothing written yet, start is cleared so the first
					    			// nested field sets the anchor.
					    			if (sb.length() == 0 && end == 0)
					    				start = -1;
					    			int[] values = new int[] { start, md.index, end, lastSize};
									appendFields(n, sb, messages, fieldRanges[index], values);
									start = values[0]; end = values[2]; lastSize = values[3];
									continue;
								}
								// Reassembled fragments replace the rest of the payload: their
								// joined hex is appended and the remaining layers of this record
								// are skipped.
								if (name.startsWith(layer) && name.endsWith(".fragments"))
								{
									String fragments = collectFragments(n);
									if (fragments == null || fragments.length() == 0)
										messages.append("Packet #" + md.index + " has an improperly formatted fragment element, " + name + " in the " + attr.getNodeValue() + " layer" + SEP);
									else
										sb.append(fragments);
									break Node500;
								}

								if (size != 0)
								{					
					    			// A size that disagrees with the value length is only printed;
					    			// placement below still uses size.
					    			if (size != value.length())
					    				System.out.println("Packet#" + md.index  + " size of data bad: "+ size+"!=" + value.length() +" for " + name);

					    			// Once an anchor exists, a field at pos 0 is ignored, as it
					    			// lies before the payload being rebuilt.
					    			if (start > 0 && curPos == 0)
					    				continue;
					    			
					    			// A field without pos is assumed to follow the last placed
					    			// field directly.
					    			if (curPos == -1)
					    			{
					    				curPos = end + lastSize;
					    			}
					    			
						    		if (start == -1) //first field
						    		{
						    			start = curPos;
						    			sb.append(value); //don't need to pad it with anything because nothing came before it now
						    			end = curPos;
						    			lastSize = size;
						    		}
						    		else if (curPos > end && (lastSize + end == curPos)) //curPos equal to end of last field
					    			{
					    				// zeroPadLength is the gap between what has been written
					    				// and this field's offset: start 0, 4 characters written
					    				// and curPos 6 give 2 zeros as Span(4,5); the value is
					    				// then padded on the right up to its declared size.
					    				int zeroPadLength = curPos - sb.length() - start;
					    				if (zeroPadLength != 0)
					    					System.out.println("Packet#" + md.index + " position bad: " + start + "+" + sb.length() + " != " + curPos + " for " + name);
					    				if (zeroPadLength > 0)
					    				{
					    					int valueStart = sb.length();
					    					appendPadding(sb, zeroPadLength, '0');
					    					int valueEnd = sb.length() - 1;
					    					sb.append(value);
					    					fieldRanges[index].add(new Span(valueStart, valueEnd));
					    				}
					    				else
					    					sb.append(value);
					    				//pad the rest with zeros
					    				appendPadding(sb, size - value.length(), '0');
						    			end = curPos;
						    			lastSize = size;
					    			}
						    		else if (sb.length() == 0 && value.length() > 0 && curPos >= start)
						    		{
						    			appendPadding(sb, curPos - start, '0');
						    			sb.append(value);
						    			lastSize = size;
						    			end = curPos;
						    		}
						    		else if (curPos > end && (lastSize + end < curPos)) //curPos greater than end of last field
					    			{				    				
					    				// A gap after the last field: end 10, lastSize 4 and
					    				// curPos 20 give 6 zeros, and their Span lets
					    				// substituteMasked fill them later.
					    				int zeroPadLength = (curPos - (lastSize + end));
					    				
						    			int valueStart = sb.length(); 
						    			for (int index4 = 0; index4 < zeroPadLength; index4++)
						    				sb.append("0");
						    			int valueEnd =  sb.length() - 1; 
						    			sb.append(value);
						    			fieldRanges[index].add(new Span(valueStart, valueEnd));
						    			
						    			lastSize = size;
						    			end = curPos;
						    		}
						    		else if (curPos < start)
						    		{
						    			// Reported in bytes, since curPos was doubled.
						    			messages.append("Packet #" + md.index + " has a field named " + name + " with an invalid position (pos=" + (curPos / 2) + ") in the " + attr.getNodeValue() + " layer" + SEP);
						    		}
						    		else if (curPos < end)
						    		{
						    			// overwrite the already written area and cut the span that covered it
						    			int curPos2 = curPos + size;
						    			// The overlap is rewritten in place, then the first Span
						    			// the cut splits returns its tail, which ends the search
						    			// and is added back: Span(2,9) cut by 4..7 keeps 2..3 and
						    			// yields 8..9.
						    			sb.replace(curPos-start, curPos2-start, value);
						    			Span s = null;
						    			for (Iterator rangeIter = fieldRanges[index].iterator(); s == null && rangeIter.hasNext();)
						    			{
						    				Span span = (Span)rangeIter.next();
						    				s = span.removeRange(curPos-start, curPos2-start-1);
						    				if (span.isEmpty())
						    					rangeIter.remove();
						    			}
						    			if (s != null)
						    				fieldRanges[index].add(s);
						    		}
								}
				    		}
						}
						else if (n.getNodeType() == Node.ELEMENT_NODE && "proto".equals(n.getNodeName()))
		    			{						
		    				// A proto nested inside a layer is walked like a container field.
		    				int[] values = new int[] { start, md.index, end, lastSize};
							appendFields(n, sb, messages, fieldRanges[index], values);
							start = values[0]; end = values[2]; lastSize = values[3];
		    			}
					}
				}
			}
			md.hex = sb.toString();
			// sb is replaced rather than cleared, so the next record starts empty without touching
			// the string now in md.hex.
			sb = new StringBuilder();
			if (fieldRanges[index].size() > 0)
				hasRanges = true;
		}
		
		if (hasRanges)
			return fieldRanges;
		
		return null;
	}
	
	/**
	 * Joins the value of each child field in order; any child field whose name does not end in
	 * .fragment makes the result null, and a container with no field children yields an empty
	 * string, both reported by the caller.
	 */
	private static String collectFragments(Node n2)
	{
		String result = "";
		for (Node n = n2.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && "field".equals(n.getNodeName()))
			{
				String value = "", name = "<notfound>";
				
	    		NamedNodeMap al2 = n.getAttributes();
	    		for (int index = 0, length = al2.getLength(); index < length; index++)
	    		{			    			
	    			Node attr2 = al2.item(index);
	    			try
	    			{
	    				String name2 = attr2.getNodeName(), value2 = attr2.getNodeValue();
	    				
	    				if (name2.equals("show"))
	    					Integer.parseInt(value2);
	    				else if (name2.equals("value"))
	    					value = value2;
	    				else if (name2.equals("name"))
	    					name = value2;
	    			}
	    			catch(NumberFormatException nfe) {}
	    		}

	    		if (name.endsWith(".fragment"))
	    			result += value;
	    		else
	    			return null;
			}
		}
		return result;
	}
	

	/**
	 * Places the fields of a container or nested proto like buildFieldRanges does. values holds
	 * start, packet number, end and lastSize; they are re-read for each field, so each field sees
	 * the previous one's placement, and written back so the caller continues from there. The
	 * container's own name attribute only labels messages.
	 */
	private final void appendFields(Node n2, StringBuilder sb, StringBuilder messages, ArrayList fieldRanges, int[] values)
	{
		NamedNodeMap al = n2.getAttributes();
		Node attr = al.getNamedItem("name");
		
		for (Node n = n2.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && "field".equals(n.getNodeName()))
			{
				int size = -1;
				int curPos = -1;
				String value = "", name = "<notfound>", hidden = "";
				
	    		NamedNodeMap al2 = n.getAttributes();
	    		for (int index3 = 0, length = al2.getLength(); index3 < length; index3++)
	    		{			    			
	    			Node attr2 = al2.item(index3);
	    			String name2 = attr2.getNodeName(), value2 = attr2.getNodeValue();
	    			
	    			if (name2.equals("size"))
	    				size = (Integer.parseInt(value2) << 1);
	    			else if (name2.equals("pos"))
	    				curPos = (Integer.parseInt(value2) << 1);
	    			else if (name2.equals("unmaskedvalue"))
	    				value = value2;
	    			else if (name2.equals("value"))
	    			{				    				
	    				if (value == "")
	    					value = value2;
	    			}
	    			else if (name2.equals("name"))
	    				name = value2;
	    			else if (name2.equals("hide"))
	    				hidden = value2;
	    		}
	    		boolean isHidden = ("yes".equalsIgnoreCase(hidden) || "true".equalsIgnoreCase(hidden));

	    		if (isHidden)
	    			messages.append("Packet #" + values[1] + " has a hidden field element named " + name + " in the embedded " + attr.getNodeValue() + " layer" + SEP);
	    		else
	    		{
	    		
	    			if (size == -1)
	    			{
	    				if (!"data".equals(name))
	    					messages.append("Packet #" + values[1] + " has an improperly formatted field named " + name + " in the embedded " + attr.getNodeValue() + " layer" + SEP);
	    				size = value.length();
	    			}
	    			// Zero-size fields are placed only when they have children to descend into.
	    			if (!(size == 0) || n.hasChildNodes())
	    			{
		    			int start = values[0];
		    			int packetNumber = values[1];
		    			int end = values[2];
		    			int lastSize = values[3];
		    			
		    			if (start != -1 && curPos == 0)
		    			{
		    				continue;
		    			}
		    			if (curPos == -1)
		    			{
		    				curPos = end + lastSize;
		    			}
		    			
		    			// Containers recurse with a fresh array whose results are copied back, so
		    			// nesting of any depth keeps one running position.
		    			if (value.length() == 0 && n.hasChildNodes() && !name.endsWith("fragments"))
		    			{
		    				int[] values2 = new int[] { start, values[1], end, lastSize};
		    				appendFields(n, sb, messages, fieldRanges, values2);
		    				values[0] = values2[0]; values[2] = values2[2]; values[3] = values2[3];
		    			}
		    			else
		    			{
				    		if (values[0] == -1) //first field
				    		{
					    		values[0] = curPos;
				    			sb.append(value);
				    			values[2] = curPos;
				    			values[3] = size;
				    		}
				    		else if (curPos > end && (lastSize + end == curPos)) //curPos equal to end of last field
			    			{
			    				// The mismatch is only printed; the value is appended and
			    				// zero-padded until the hex reaches curPos + size from start:
			    				// start 0, curPos 8, size 4 and 8 characters written with value ab
			    				// give 2 zeros.
			    				if (sb.length() + start != curPos)
			    					System.out.println("Packet#" + packetNumber + " position bad: " + start + "+" + sb.length() + " != " + curPos);
			    				sb.append(value);
			    				//pad the rest with zeros
			    				int zeroPadLength = curPos + size - sb.length() - start;

			    				for (int index4 = 0; index4 < zeroPadLength; index4++)
				    				sb.append("0");
				    			values[2] = curPos;
				    			values[3] = size;
			    			}
			    			else if (curPos == end && sb.length() == 0 && curPos != 0 && end != 0)
				    		{
				    			sb.append(value);
				    		}
				    		else if (curPos > end && (lastSize + end < curPos)) //curPos greater than end of last field
			    			{
				    			// Same gap handling as in buildFieldRanges: the zeros get a Span
				    			// and the value follows them.
				    			int zeroPadLength = (curPos - (lastSize + end));
			    				
				    			int valueStart = sb.length(); 
				    			for (int index4 = 0; index4 < zeroPadLength; index4++)
				    				sb.append("0");
				    			int valueEnd =  sb.length() - 1; 
				    			sb.append(value);
				    			fieldRanges.add(new Span(valueStart, valueEnd));
				    			
				    			values[2] = curPos;
				    			values[3] = size;
				    		}
				    		else if (curPos < start)
				    		{
				    			messages.append("Packet #" + values[1] + " has a field named " + name + " with an invalid position (pos=" + (curPos / 2) + ") in the embedded " + attr.getNodeValue() + " layer" + SEP);
				    		}
				    		else if (curPos < end)
				    		{
				    			// overwrite the already written area and cut the span that covered it
				    			int curPos2 = curPos + size;
				    			sb.replace(curPos-start, curPos2-start, value);
				    			Span s = null;
				    			for (Iterator rangeIter = fieldRanges.iterator(); s == null && rangeIter.hasNext();)
				    			{
				    				Span span = (Span)rangeIter.next();
				    				s = span.removeRange(curPos-start, curPos2-start-1);
				    				if (span.isEmpty())
				    					rangeIter.remove();
				    			}
				    			if (s != null)
				    				fieldRanges.add(s);
				    		}
		    			}
	    			}
				}
			}
		}
	}
	
	/**
	 * Appends '0' length times, and nothing for zero or negative lengths; Appendable.append
	 * declares IOException, hence the catch.
	 */
	private static void appendPadding(Appendable sb, int length, char item)
	{
		for (int index4 = 0; index4 < length; index4++)
			try{sb.append('0');}catch(Exception e) {}
	}

	/**
	 * Fills zero-gap Spans in each md.hex from list; recs and fieldRanges must line up by index as
	 * buildFieldRanges returns them, and no fieldRanges entry may be null. A Span of length L uses
	 * list[L/2 - 1] only when L/2 is at most 2, that entry has exactly L characters and the Span
	 * holds only zeros; otherwise the zeros stay.
	 */
	public final static void substituteMasked(ArrayList recs, ArrayList[] fieldRanges, String[] list)
	{
		for (int index = 0; index < fieldRanges.length; index++)
		{
			if (fieldRanges[index].size() > 0)
			{
				MessageData md = (MessageData)recs.get(index);
				StringBuilder sb = new StringBuilder(md.hex);
				for (int index2 = 0; index2 < fieldRanges[index].size(); index2++)
				{
					Span r = (Span)fieldRanges[index].get(index2);
					
					// Clips a Span that runs past the hex, changing the Span itself.
					if (sb.length() < (r.end + 1))
						r.end = sb.length() - 1;
					
					if (r.end > r.start)
					{
						int nextAfterIndex = r.end+1; //so if length = 1, end = 0 + 1 or 1 = nextAfterIndex
						int rangeLength = nextAfterIndex - r.start;
						int substituteIndex = rangeLength / 2;
						// Span(4,7): rangeLength 4 and substituteIndex 2, so list[1] must be 4
						// characters; a 3-character Span uses list[0], and list needs two entries
						// once a 4- or 5-character Span reaches this test.
						if (2 >= substituteIndex && (list[substituteIndex-1] != null) && (list[substituteIndex-1].length() == rangeLength) && (sb.substring(r.start, nextAfterIndex).matches("[0]*")))
						{
							sb.replace(r.start, nextAfterIndex, list[substituteIndex-1]);
						}
					}
				}
				md.hex = sb.toString();
			}
		}

	}

	/**
	 * Inclusive range of positions in a record's hex string; the constructor rejects start > end.
	 */
	public final static class Span
	{
		public int start;
		public int end;
		Span(int start, int end)
		{
			super();
			if (start > end)
				throw new RuntimeException("start > end");
			this.start = start;
			this.end = end;
		}
		/**
		 * A full removal sets both ends to 0, so this reports true and callers drop the Span from
		 * their list.
		 */
		final boolean isEmpty()
		{
			if (start == end)
				return true;
			return false;
		}
		/**
		 * Cuts the inclusive range s..e out of this Span in place. It returns null unless the cut
		 * falls strictly inside, when the tail comes back as a new Span: Span(2,9) cut by 0..4
		 * becomes Span(5,9), and cut by 7..12 becomes Span(2,6).
		 */
		final Span removeRange(int s, int e)
		{
			if (s > e ||
				s > end ||
				e < start )
				return null;
			
			//start of deletion comes before or at the same time as the start of the span
			//end of deletion comes after or at the same time as the end of the span
			//so the span becomes empty
			if (s <= start && e >= end)
			{
				start = 0;
				end = 0;
				return null;
			}
			//Shifts the start
			if (s <= start)
				start = e + 1;
			//Trims the end
			else if (e >= end)
			{
				end = s - 1;
			}
			else
			{
				// the deletion lies inside the span: keep the head here and return the tail
				int oldend = end;
				end = s - 1;
				return new Span(e + 1, oldend);
			}
			return null;
		}
		
	}

	/**
	 * Line separator for the messages buffer.
	 */
	private static final String SEP = "\n";
	

	/**
	 * The selected messages as a lite DMF: one connection between the selected ports, carrying
	 * the messages in capture order.
	 */
	public final TcProfileInfo buildProfile()
	{
		// Reads the current CommandSequence and writes back cs.ttl, so a TTL found on one call
		// stays for later ones.
		TcProfileInfo replayProperties = new TcProfileInfo();
		Connection5Tuple connection = new Connection5Tuple();
		// Any transport other than udp, including null, becomes tcp.
		connection.protocol = "udp".equals(cs.transport) ? "udp" : "tcp";
		replayProperties.liteConnections.add(connection);
		try
		{
			// -1 is stored as 0; a port that does not parse leaves clientPort as Connection5Tuple
			// set it, and the server port below works the same way.
			if (Integer.parseInt(cs.srcPort) == -1)
				connection.clientPort = 0;
			else
				connection.clientPort = Integer.parseInt(cs.srcPort);
		}
		catch(Exception e) {}
		try
		{
			if (Integer.parseInt(cs.dstPort) == -1)
				connection.serverPort = 0;
			else
				connection.serverPort = Integer.parseInt(cs.dstPort);
		}
		catch(Exception e) {}
		
		replayProperties.setDataProtocol("cust");

		ArrayList data = cs.getMessageList();
		MessageData[] recs = (MessageData[])data.toArray(new MessageData[]{});

		for (int index = 0; index < recs.length; index++)
		{
			MessageData md = (MessageData)data.get(index);
			// The layer two after the latest IP layer decides: for ip, udp, sip it is sip, and one
			// such message switches the profile from cust to sip.
			if (md.protocols.length > (md.fieldOffset + 2) && "sip".equalsIgnoreCase(md.protocols[md.fieldOffset + 2]))
			{
				replayProperties.setDataProtocol("sip");
				break;
			}
		}
		if (cs.name.length() > 0)
			replayProperties.getCommon().setName(cs.name);
		
		long timestamp = 0, initTimestamp = 0;
		
		for (int index = 0; index < recs.length; index++)
		{
			MessageData md = recs[index];
			String strHex = md.hex;
			// Records without hex are skipped when tdfOffset is non-zero, records with
			// commandNumber -1 always, and hex beyond 3000 characters is cut.
			if (strHex.length() == 0 && md.tdfOffset != 0)
				continue;			

			if (md.commandNumber == -1)
				continue;
			if (strHex.length() > 3000)
				strHex = strHex.substring(0, 3000);
				
			int sever_client = 1;
			if (md.messageType == "Response")
				sever_client = 2;
			
			// The first message with non-negative flags sets cs.ttl, and only while it is still
			// -1.
			if (cs.ttl == -1)
			{
				if (md.flags >= 0)
					cs.ttl = md.flags;
			}
			
			// timestamp and initTimestamp start at the first kept message's time; a time of 0
			// leaves them at 0 for the next message to set.
			if (timestamp == 0)
			{
				timestamp = md.sequence;
				initTimestamp = md.sequence;
			}
			Message messageProperties = new Message();
			// Counts messages already added, so indexes stay contiguous past skipped records.
			messageProperties.index = replayProperties.liteMessages.size();
			messageProperties.sender = md.role;
			// Each delay is the time since the last message that got one: times 1000, 1400 and
			// 3000 give delays 400 and 1600. timestamp moves only here, so with deltas off no rate
			// is set below.
			if (cs.useDeltas && md.sequence - timestamp > 0)
			{
				messageProperties.sendDelay = (int)(md.sequence - timestamp);
				timestamp = md.sequence;
			}
			messageProperties.type = (byte)sever_client;
			messageProperties.message = strHex;

			// Any non-negative tdfOffset attaches filler data at that offset of the message.
			if (md.tdfOffset >= 0)
			{
				messageProperties.fillerDataPosition = md.tdfOffset;
				messageProperties.fillerFile = md.tdf;
				messageProperties.fillerDataSize = -1;
			}
			replayProperties.liteMessages.add(messageProperties);
		}
		if (cs.ttl >= 0)
			replayProperties.setTimeToLive(cs.ttl);
			

		// The rate is 1000 divided by the span between first and last delayed time: 1000 to 3000
		// gives 0.5.
		if (timestamp > 0 && timestamp > initTimestamp)
			replayProperties.setTransRate(1000f / (timestamp - initTimestamp));

		return replayProperties;
	}			
	
}
