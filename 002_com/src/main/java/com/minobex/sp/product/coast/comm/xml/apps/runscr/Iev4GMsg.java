/*
 * Reads a CSV resource once, when the class loads. Each row holds a protocol, a message and an IE
 * name, and the rows build a map from protocol to message to a list of IE names in file order.
 * Is4GProtocol answers whether a protocol is a key of that map.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.common.CsvReader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class Iev4GMsg
{
	public static final Map<String, Map<String, List<String>>> PROTOCOL_MESSAGE_IE_MAP = new HashMap<>();

	static
	{
		CsvReader.Read("/ieValidation.csv", line -> {
			String[] tokens = line.split(",");
			// Rows that do not split into exactly three comma-separated fields are skipped without
			// notice.
			if(tokens.length != 3)
			{
				return;
			}

			String protocol = tokens[0].trim();
			String msg = tokens[1].trim();
			String ieName = tokens[2].trim();

			Map<String, List<String>> msgToIeMap = PROTOCOL_MESSAGE_IE_MAP.get(protocol);
			if(null == msgToIeMap)
			{
				msgToIeMap = new HashMap<>();
				PROTOCOL_MESSAGE_IE_MAP.put(protocol, msgToIeMap);
			}

			List<String> ieList = msgToIeMap.get(msg);
			if(null == ieList)
			{
				ieList = new LinkedList<>();
				msgToIeMap.put(msg, ieList);
			}
			// A repeated row adds the same IE name again, because the list keeps duplicates.
			ieList.add(ieName);
		});
	}

	public static final boolean Is4GProtocol(final String protocol)
	{
		// This gives the same answer as containsKey; a null protocol yields false.
		for(String p: PROTOCOL_MESSAGE_IE_MAP.keySet())
		{
			if(p.equals(protocol))
			{
				return true;
			}
		}
		return false;
	}
}
