/*
 * Loads a table from a CSV resource at class load that maps each protocol to its set of versions.
 * It answers which versions a group of protocols has in common: with no protocol it gives the
 * default versions, and in the safe variant it gives the union when the common set is empty. It
 * also lists every known version in numeric order.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.common.CsvReader;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final public class IevVersionDesc
{
	public static final String[] DEFAULT_SBI_VERSIONS = new String[]{"15.2.0", "15.4.0"};
	/**
	 * Removes the dots and compares the digits as integers, so "15.2.0" becomes 1520 and "15.4.0"
	 * becomes 1540, and 15.2.0 sorts first; any other character throws NumberFormatException.
	 */
	public static final Comparator<String> SAME_LEN_STR_COMPARATOR = (s1, s2) -> (Integer.parseInt(s1.replaceAll("\\.", "")) - Integer.parseInt(s2.replaceAll("\\.", "")));

	public static final Map<String, Set<String>> PROTOCOL_VERSION_LIST_MAP = new HashMap<>();
	static
	{
		CsvReader.Read("/sbiVersion.csv", line -> {
			String[] tokens = line.split(",");
			if(tokens.length != 2)
			{
				return;
			}

			String prot = tokens[0].trim();
			List<String> version = Arrays.asList(tokens[1].trim().split(";")).
					stream().map(s -> s.trim()).filter(s -> ! s.equals("")).collect(Collectors.toList());
			// Versions are separated by semicolons and blanks are dropped; a later row for the
			// same protocol replaces the earlier set.
			PROTOCOL_VERSION_LIST_MAP.put(prot, new HashSet<>(version));
		});
	}

	private static final Set<String> RetainMutation(final Set<String> a, final Set<String> b)
	{
		// A null side, meaning an unknown protocol, is ignored and the other set is returned as it
		// is; otherwise copies are intersected, so the map's own sets stay unchanged.
		if(a == null && b != null)
		{
			return b;
		}
		if(a != null && b == null)
		{
			return a;
		}
		if(a == null && b == null)
		{
			return null;
		}

		Set<String> aClone = a.stream().collect(Collectors.toSet());
		Set<String> bClone = b.stream().collect(Collectors.toSet());

		if(aClone.size() > bClone.size())
		{
			aClone.retainAll(bClone);
			return aClone;
		}
		else
		{
			bClone.retainAll(aClone);
			return bClone;
		}
	}

	private static final Set<String> ProcessVersions(final boolean safely, final String... prots)
	{
		List<Set<String>> versionSetList = new LinkedList<>();
		for(String prot: prots)
		{
			versionSetList.add(PROTOCOL_VERSION_LIST_MAP.get(prot));
		}

		if(versionSetList.size() == 0)
		{
			return new HashSet<>(Arrays.asList(DEFAULT_SBI_VERSIONS));
		}
		if(versionSetList.size() == 1)
		{
			// With one protocol, the map's own set, or null if the protocol is unknown, is
			// returned without a copy.
			return versionSetList.get(0);
		}

		Set<String> ret = versionSetList.stream().reduce(versionSetList.get(0), IevVersionDesc::RetainMutation);

		// For example, A={15.2.0} and B={15.4.0} intersect to an empty set, so the safe call
		// returns {15.2.0, 15.4.0}.
		if (ret != null && ret.size() == 0 && safely)
		{
			for(String prot: prots)
			{
				ret.addAll(PROTOCOL_VERSION_LIST_MAP.getOrDefault(prot, new HashSet<>()));
			}
		}

		return ret;
	}

	public static final Set<String> GetVersionsOf(final String... prots)
	{
		return ProcessVersions(false, prots);
	}

	public static final Set<String> GetVersionsSafelyOf(final String... prots)
	{
		return ProcessVersions(true, prots);
	}

	private static final Set<String> GetAllVersion()
	{
		Set<String> ret = new HashSet<>();
		for(Set<String> versions: PROTOCOL_VERSION_LIST_MAP.values())
		{
			ret.addAll(versions);
		}
		return ret;
	}

	public static final String[] GetSortedListAllVersion()
	{
		Set<String> allVersionsSet = GetAllVersion();
		String[] allVersionsArr = allVersionsSet.toArray(new String[allVersionsSet.size()]);
		Arrays.sort(allVersionsArr, SAME_LEN_STR_COMPARATOR);
		return allVersionsArr;
	}
}
