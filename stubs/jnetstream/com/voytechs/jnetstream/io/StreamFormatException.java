/* Stand-in for the jnetstream packet decoder (not served by any registry): only the members the pcap import calls;
 * the pcap reading itself is handed on to io.pkts:pkts-core. */
package com.voytechs.jnetstream.io;

public class StreamFormatException extends Exception
{
	public StreamFormatException(final String message)
	{
		super(message);
	}
}
