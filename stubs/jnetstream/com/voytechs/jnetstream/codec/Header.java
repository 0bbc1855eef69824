/* Stand-in for the jnetstream packet decoder (not served by any registry): only the members the pcap import calls;
 * the pcap reading itself is handed on to io.pkts:pkts-core. */
package com.voytechs.jnetstream.codec;

import com.voytechs.jnetstream.primitive.Primitive;
import java.util.HashMap;
import java.util.Map;

/** One protocol header of a packet, its fields by name. */
public class Header
{
	private final String name;
	private final int headerLength;
	private final Map<String, Primitive> fields = new HashMap<>();

	Header(final String name, final int headerLength, final Object... nameValues)
	{
		this.name = name;
		this.headerLength = headerLength;
		for (int i = 0; i < nameValues.length; i += 2)
		{
			fields.put((String) nameValues[i], new Primitive(nameValues[i + 1]));
		}
	}

	public String getName()
	{
		return name;
	}

	/** The field, or null when the header has none of that name. */
	public Primitive getField(final String field)
	{
		return fields.get(field);
	}

	/** Header length in bytes. */
	public int getHeaderLength()
	{
		return headerLength;
	}
}
