/* Stand-in for the jnetstream packet decoder (not served by any registry): only the members the pcap import calls;
 * the pcap reading itself is handed on to io.pkts:pkts-core. */
package com.voytechs.jnetstream.primitive;

/** One decoded field or packet property. */
public class Primitive
{
	private final Object value;

	public Primitive(final Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
