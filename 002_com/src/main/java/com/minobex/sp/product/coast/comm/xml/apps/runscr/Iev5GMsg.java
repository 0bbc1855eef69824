/*
 * Reads a six-column CSV resource once, when the class loads, and indexes each row's path (message
 * type, TN, from, to) two ways: by service in SERVICE_PATH_MAP and by interface in
 * INTERFACE_MSG_MAP. INTERFACE_SERVICE_MAP records the services of each interface.
 * GetSupportedMsgs crosses both indexes for the chosen interfaces and one service. RECORD_SET is
 * scratch space for de-duplication, shared by the loader and GetSupportedMsgs and cleared around
 * each use.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.common.CsvReader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Iev5GMsg
{
	public static final Map<String, Set<String>> INTERFACE_SERVICE_MAP = new HashMap<>();
	public static final Map<String, List<String[]>> SERVICE_PATH_MAP = new HashMap<>();
	public static final Map<String, List<String[]>> INTERFACE_MSG_MAP = new HashMap<>();

	private static final Set<String> RECORD_SET = new HashSet<>();

	static
	{
		CsvReader.Read("/sbiValidation.csv", line -> {
			String[] tokens = line.split(",");
			if(tokens.length != 6)
			{
				return;
			}

			String interface_ = tokens[0].trim();
			String service = tokens[1].trim();
			String msgType = tokens[2].trim();
			String TN = tokens[3].trim();
			String fromP = tokens[4].trim();
			String toP = tokens[5].trim();
			// A value of "-1" in the last column means there is no to-value, so it is stored as an
			// empty string.
			if("-1".equals(toP))
			{
				toP = "";
			}

			Set<String> serviceSet = INTERFACE_SERVICE_MAP.get(interface_);
			if(null == serviceSet)
			{
				serviceSet = new HashSet<>();
				INTERFACE_SERVICE_MAP.put(interface_, serviceSet);
			}
			serviceSet.add(service);

			List<String[]> pathList = SERVICE_PATH_MAP.get(service);
			if(null == pathList)
			{
				pathList = new LinkedList<>();
				SERVICE_PATH_MAP.put(service, pathList);
			}

			String[] pathData = new String[]{msgType, TN, fromP, toP};

			// Rows whose six fields join to the same string are stored once, but the service is
			// still added to the interface's set.
			String tokenRepr = interface_ + service + msgType + TN + fromP + toP;
			if (!RECORD_SET.contains(tokenRepr))
			{
				if (!INTERFACE_MSG_MAP.containsKey(interface_))
				{
					INTERFACE_MSG_MAP.put(interface_, new LinkedList<>());
				}
				INTERFACE_MSG_MAP.get(interface_).add(pathData);
				// The same array object goes into both maps, and GetSupportedMsgs depends on that
				// because List.contains compares arrays by identity.
				pathList.add(pathData);
				RECORD_SET.add(tokenRepr);
			}
		});
		RECORD_SET.clear();
	}

	public static final boolean Is5GProtocol(final String protocol)
	{
		for(String p: INTERFACE_SERVICE_MAP.keySet())
		{
			if(p.equals(protocol))
			{
				return true;
			}
		}
		return false;
	}

	public static final List<String[]> GetSupportedMsgs(final List<String> sbiVersions, final String protocol)
	{
		List<String[]> ret = new LinkedList<>();
		RECORD_SET.clear();

		for(String version: sbiVersions)
		{
			List<String[]> rawMsgList = INTERFACE_MSG_MAP.get(version);
			if(null == rawMsgList)
			{
				continue;
			}

			List<String[]> pathList = SERVICE_PATH_MAP.get(protocol);
			if(null == pathList)
			{
				continue;
			}
			for(String[] path: pathList)
			{
				String tokens = path[0] + path[1] + path[2] + path[3];
				// A path counts only if it was loaded under this interface; the four-field key
				// keeps a path shared by several requested interfaces from appearing twice.
				if(rawMsgList.contains(path) && !RECORD_SET.contains(tokens))
				{
					ret.add(path);
					RECORD_SET.add(tokens);
				}
			}
		}

		RECORD_SET.clear();
		return ret;
	}
}
