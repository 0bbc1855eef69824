/* Stand-in for the jnetstream packet decoder (not served by any registry): only the members the pcap import calls;
 * the pcap reading itself is handed on to io.pkts:pkts-core. */
package com.voytechs.jnetstream.primitive;

import java.sql.Timestamp;

/** Capture time of a packet; the value is a java.sql.Timestamp. */
public class TimePrimitive extends Primitive
{
	public TimePrimitive(final Timestamp value)
	{
		super(value);
	}
}
