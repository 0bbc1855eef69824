/*
 * Builds one profile per test-node parameter of a script and rewrites node addresses onto
 * configured physical subnets. EnumeratePhys collects profiles holding port, IP family, VLAN and
 * IP as an integer. A normalize step then sets normalizedIpValue, either as an offset from a
 * matched phy's base or from the lowest IP sharing family, VLAN and port. The Apply methods must
 * run after that step: they add the offset to a matched phy's base and overwrite the node's ip.
 * FindPhy is the lookup they share.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.testcase.P_SUT;
import com.minobex.sp.product.coast.testcase.P_TestNode;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TcPhyProfile implements Comparable<TcPhyProfile> {

	ScriptInfo testCase;
	int ts;
	int tc;
	String varname; // var in testcase
	/**
	 * node is held by reference, so the Apply methods' writes to ip, vlanId, nextHop and
	 * forcedEthInterface land on the same P_TestNode passed to the constructor.
	 */
	P_TestNode node;
	int port; //normalized port number 0..n
	boolean v6; // Note this is the raw IP type from the Node, it may not align with the IP address in P_TestNode
	/**
	 * vlanId and ipValue are snapshots taken at construction; later writes to node.ip or
	 * node.vlanId do not refresh them.
	 */
	int vlanId;
	BigInteger ipValue; // from IP of P_TestNode

	int normalizedPort;
	/**
	 * Stays null until a normalize method sets it; the Apply methods pass it to BigInteger.add,
	 * which throws on null.
	 */
	BigInteger normalizedIpValue;

	public TcPhyProfile(ScriptInfo script, int ts, int tc, String varname, P_TestNode node) {
		this.testCase = script;
		this.varname = varname;
		this.ts = ts;
		this.tc = tc;
		this.node = node;

			// A name starting with "lo", or one of three characters or fewer, gives port 0.
			// Otherwise the text after the first three characters of TsPhyInfo.GetPhysicalName is
			// parsed, and a non-integer tail throws NumberFormatException.
			if (this.node.nodeInterface.startsWith("lo")) port = 0;
			else {
				if (this.node.nodeInterface.length() > 3) {
					port = Integer.parseInt(TsPhyInfo.GetPhysicalName(this.node.nodeInterface).substring(3));
				}
				else {
					port = 0;
				}
			}

		// IPv6 when the interface name contains "v6", or when there is no interface name and
		// IsIPv4Address rejects the IP.
		v6 = node.nodeInterface.contains("v6") || (node.nodeInterface.length() == 0 && !IpAddressUtil.IsIPv4Address(node.ip));

		vlanId = node.vlanId;
		ipValue = IpAddressUtil.ToInteger(node.ip);
			
	}

	@Override
	public String toString() {
		return varname + " ts" + ts + "::" + tc + " eth=" + port + " VLANID=" + vlanId + " IP#:" + ipValue + " normalizedTo:" + normalizedIpValue + " from " + node.nodeInterface + "-" + node.ip;
	}
	/**
	 * Orders by IP family first, then by port, then by IP value within the same port and family.
	 * IPv6 profiles sort before IPv4 profiles.
	 */
	public int compareTo(TcPhyProfile o) {
		// Example: an IPv6 profile on port 3 sorts before an IPv4 profile on port 0, and two IPv4
		// profiles on port 1 with values 20 and 15 put 15 first.
		if (port == o.port && v6 == o.v6) {
			return ipValue.compareTo(o.ipValue);
		}
		else if (v6 != o.v6){
			return v6 ? -1 : 1;
		}
		else{
			return port - o.port;
		}
	}

	public static class LinkedRanges {
		TcPhyProfile info;
		TcPhyProfile prev;
		TcPhyProfile next;

	}

	public static ArrayList<TcPhyProfile> EnumeratePhys(int tsId, int tcId, ScriptInfo script) {
		ArrayList<TcPhyProfile> phyInfos = new ArrayList<>();
		
		// Only P_TestNode values become profiles, with the map key as varname; other parameter
		// types are skipped.
		for (Object obj : script.getP2Parameters().entrySet()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) obj;
			if (e.getValue() instanceof P_TestNode) {
				phyInfos.add(new TcPhyProfile(script, tsId, tcId, e.getKey().toString(), (P_TestNode)e.getValue()));
			}
		}

		return phyInfos;
	}

	/**
	 * normalizedIpValue becomes the IP minus the base of the phy FindPhy matches: IP value 110
	 * against base 100 gives 10. An IP below the base, or no matching phy, yields 0 and a "Not
	 * Found" line in both the client log and sbLog.
	 */
	public static void NormalizeToPhys(List<TcPhyProfile> tcUsed, List<TsPhyInfo> assignedPhysAdjusted, StringBuilder sbLog) {
		for (TcPhyProfile tcpi : tcUsed) {
			final TsPhyInfo fromPhy = FindPhy(tcpi, assignedPhysAdjusted);
			if (fromPhy != null) {
				BigInteger rawBase = IpAddressUtil.ToInteger(fromPhy.getBase());			

				tcpi.normalizedIpValue = tcpi.ipValue.subtract(rawBase);

				if (0 > tcpi.normalizedIpValue.compareTo(BigInteger.ZERO)) {
						tcpi.normalizedIpValue = BigInteger.ZERO;
						ClientLog.log("Not Found " + tcpi.node.nodeInterface + "-??" + " " + tcpi.ipValue +" @ " + tcpi.node.ip + "->" + tcpi.normalizedIpValue);
						sbLog.append("Not Found " + tcpi.node.nodeInterface + "-??" + " " + tcpi.ipValue +" @ " + tcpi.node.ip + "->" + tcpi.normalizedIpValue + "\n");
				}
			}
			else {
				tcpi.normalizedIpValue = BigInteger.ZERO;
				ClientLog.log("Not Found " + tcpi.node.nodeInterface + "-??" + " " + tcpi.ipValue +" @ " + tcpi.node.ip + "->" + tcpi.normalizedIpValue);
				sbLog.append("Not Found " + tcpi.node.nodeInterface + "-??" + " " + tcpi.ipValue +" @ " + tcpi.node.ip + "->" + tcpi.normalizedIpValue + "\n");
			}
		}
	}

	/**
	 * Two passes are needed because the minimum per family, VLAN and port must be known before
	 * subtracting, so each group's lowest address becomes 0. Example: IPv4 VLAN 5 port 1 with
	 * values 105 and 107 gives 0 and 2.
	 */
	@SuppressWarnings("boxing")
	public static void NormalizeToEachOther(List<TcPhyProfile> tcUsed, StringBuilder sbLog) {

		Map<Integer, BigInteger[]> v4FirstInfoByVlan = new HashMap<>();
		Map<Integer, BigInteger[]> v6FirstInfoByVlan = new HashMap<>();

		// Record the lowest IP per VLAN and interface port
		for (TcPhyProfile e : tcUsed) {

			BigInteger[] firstInfoArray = null;
			if (e.v6) {
				firstInfoArray = v6FirstInfoByVlan.get(e.vlanId);
				if (firstInfoArray == null) {
					// The array is indexed by port, so every port must lie in 0..23 or the index
					// throws.
					firstInfoArray = new BigInteger[24];
					v6FirstInfoByVlan.put(e.vlanId, firstInfoArray);
				}
			}
			else {
				firstInfoArray = v4FirstInfoByVlan.get(e.vlanId);
				if (firstInfoArray == null) {
					firstInfoArray = new BigInteger[24];
					v4FirstInfoByVlan.put(e.vlanId, firstInfoArray);
				}
			}

			if (firstInfoArray[e.port] == null) {
				firstInfoArray[e.port] = e.ipValue; // new interface
			}
			else if (firstInfoArray[e.port].compareTo(e.ipValue) > 0) {
				firstInfoArray[e.port] = e.ipValue; // lowest ip found
			}

		}

		for (TcPhyProfile e : tcUsed) {
			if (e.v6) {
				e.normalizedIpValue = e.ipValue.subtract(v6FirstInfoByVlan.get(e.vlanId)[e.port]);
			}
			else {
				e.normalizedIpValue = e.ipValue.subtract(v4FirstInfoByVlan.get(e.vlanId)[e.port]);
			}
		}
	}

	/**
	 * Returns false at the first node whose interface name equals a phy's name and whose IP and
	 * address count IpAddressUtil.ContainedIn rejects against that phy's base and IP count. Nodes
	 * with no phy of that name are not checked, and a script with no test nodes returns true.
	 */
	public static boolean HasRequiredPhySubnets(ScriptInfo si, List<TsPhyInfo> physCongif) {

		for (TcPhyProfile tcpi : EnumeratePhys(0,0,si)) {
			for (TsPhyInfo e : physCongif) {
				if (e.getName().equals(tcpi.node.nodeInterface)) {
					if (!IpAddressUtil.ContainedIn(e.getBase(), e.getNumIps(), tcpi.node.ip, tcpi.node.getNumberOfIpAddresses())) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public static void ApplyEnumeration(Collection<ScriptInfo> selectedResults, Collection<TsPhyInfo> phyConfig, boolean updateSUTs, boolean updateNetworkProfiles, StringBuilder sbErrors) {
		sbErrors.append("\nNo implemented yet\n");
	}
	
	public static void ApplyEnumeration(List<TcPhyProfile> tcUsed, Collection<TsPhyInfo> phyConfig, StringBuilder sbErrors) {
		// now apply, update the TS Script P2 parameters
		Collections.sort(tcUsed); // *** IMPORTANT ***

		for (TcPhyProfile tcpi : tcUsed) {
			TsPhyInfo findIt = FindPhy(tcpi, phyConfig);
			if (findIt != null) {
				// fully replace the ip address with a normalized address starting at the assigned subnet
				
				BigInteger rawBase = IpAddressUtil.ToInteger(findIt.getBase());
				// Example: base value 200 plus offset 2 gives 202, converted back with the second
				// argument true for non-IPv6 profiles.
				BigInteger ipNew = rawBase.add(tcpi.normalizedIpValue);

				String newIpAddress = tcpi.node.ip.isEmpty() ? "" : IpAddressUtil.ToString(ipNew, tcpi.v6 == false);

				String details = tcpi.node.ip.isEmpty() ? ("<No IP Address> ") : ("@" + tcpi.node.ip + " -> " + newIpAddress);

				ClientLog.log("Updated '" + tcpi.testCase + "'-'" + tcpi.varname + "' VLAN=" + tcpi.vlanId + " " + tcpi.node.nodeInterface + details);
				sbErrors.append("Updated '" + tcpi.testCase + "'-'" + tcpi.varname + "' VLAN=" + tcpi.vlanId + " " + tcpi.node.nodeInterface + details + "\n");

				// The profile's ipValue still holds the old address after this write.
				tcpi.node.ip = newIpAddress;
			}
			else {
				ClientLog.log("Not Found " + tcpi.node.nodeInterface + "-??" + " " + tcpi.ipValue +" @ " + tcpi.node.ip);
			}
		}
	}

	/**
	 * Does the same address rewrite as ApplyEnumeration. It then looks up a network profile under
	 * tsId followed by the interface name, e.g. tsId 3 and name "n1" give key "3n1". If one is
	 * found, its VLAN, next hop and outbound port are copied onto the node.
	 */
	public static void ApplyNetwork(int tsId, List<TcPhyProfile> tcUsed, Collection<TsPhyInfo> phyConfig, List<TsNetworkProfileInfo> netProfiles,  Map<String, String> tsNetRef, StringBuilder sbErrors) {
		// now apply, update the TS Script P2 parameters and network settings
		Collections.sort(tcUsed); // *** IMPORTANT ***

		for (TcPhyProfile tcpi : tcUsed) {
			TsPhyInfo findIt = FindPhy(tcpi, phyConfig);
			if (findIt != null) {
				// fully replace the ip address with a normalized address starting at the assigned subnet
				
				BigInteger rawBase = IpAddressUtil.ToInteger(findIt.getBase());
				BigInteger ipNew = rawBase.add(tcpi.normalizedIpValue);

				String newIpAddress = tcpi.node.ip.isEmpty() ? "" : IpAddressUtil.ToString(ipNew, tcpi.v6 == false);

				String details = tcpi.node.ip.isEmpty() ? ("<No IP Address> ") : ("@" + tcpi.node.ip + " -> " + newIpAddress);

				ClientLog.log("Updated '" + tcpi.testCase + "'-'" + tcpi.varname + "' VLAN=" + tcpi.vlanId + " " + tcpi.node.nodeInterface + details);
				sbErrors.append("Updated '" + tcpi.testCase + "'-'" + tcpi.varname + "' VLAN=" + tcpi.vlanId + " " + tcpi.node.nodeInterface + details);

				tcpi.node.ip = newIpAddress;

				TsNetworkProfileInfo prof = FindAssociatedNetworkProfile(tsId, tcpi.node.nodeInterface, tsNetRef, netProfiles);

				if (prof != null) {
					// Only the node changes; this profile's vlanId keeps the value read at
					// construction.
					tcpi.node.vlanId = prof.getVlanId();
					tcpi.node.nextHop = prof.getNextHop();
					tcpi.node.forcedEthInterface = prof.getOutboundPort();
					sbErrors.append(" -> VLAN=" + tcpi.node.vlanId + " NextHop=" + tcpi.node.nextHop + " OutboundPort=" + tcpi.node.forcedEthInterface);
				}

				sbErrors.append("\n");
			}
			else {
				ClientLog.log("Not Found " + tcpi.node.nodeInterface + "-??" + " " + tcpi.ipValue +" @ " + tcpi.node.ip);
			}
		}
	}

	/**
	 * Runs the whole pipeline for one script: enumerate its test nodes, offset each from the
	 * script's own lowest address per family, VLAN and port, then rebase onto the matched phy.
	 * Unmatched nodes are only logged and keep their IP.
	 */
	public static void NormalizeAndApplyEnumeration(ScriptInfo si, Collection<TsPhyInfo> phyConfig, StringBuilder sbErrors) {

		ArrayList<TcPhyProfile> tcUsed = EnumeratePhys(0, 0, si);
		
		Collections.sort(tcUsed); // *** IMPORTANT ***
		
		Map<Integer, BigInteger[]> v4FirstInfoByVlan = new HashMap<>();
		Map<Integer, BigInteger[]> v6FirstInfoByVlan = new HashMap<>();
		
		// Record the lowest IP per VLAN and interface port
		for (TcPhyProfile e : tcUsed) {
			
			BigInteger firstInfoArray[] = null;
			if (e.v6) {
				firstInfoArray = v6FirstInfoByVlan.get(e.vlanId);
				if (firstInfoArray == null) {
					firstInfoArray = new BigInteger[24];
					v6FirstInfoByVlan.put(e.vlanId, firstInfoArray);
				}
			}
			else {
				firstInfoArray = v4FirstInfoByVlan.get(e.vlanId);
				if (firstInfoArray == null) {
					firstInfoArray = new BigInteger[24];
					v4FirstInfoByVlan.put(e.vlanId, firstInfoArray);
				}
			}
			
			if (firstInfoArray[e.port] == null) {
				firstInfoArray[e.port] = e.ipValue; // new interface
			}
			else if (firstInfoArray[e.port].compareTo(e.ipValue) > 0) {
				firstInfoArray[e.port] = e.ipValue; // lowest ip found
			}
			
		}
		
		for (TcPhyProfile e : tcUsed) {
			if (e.v6) {
				e.normalizedIpValue = e.ipValue.subtract(v6FirstInfoByVlan.get(e.vlanId)[e.port]);
			}
			else {
				e.normalizedIpValue = e.ipValue.subtract(v4FirstInfoByVlan.get(e.vlanId)[e.port]);
			}
		}
		
		// now apply
		for (TcPhyProfile e : tcUsed) {
			TsPhyInfo findIt = FindPhy(e, phyConfig);
			if (findIt != null) {
				// fully replace the ip address
				BigInteger rawBase = IpAddressUtil.ToInteger(findIt.getBase());
				// As in ApplyEnumeration, a node with no IP keeps an empty address.
				String newIpAddress = e.node.ip.isEmpty() ? "" : IpAddressUtil.ToString(rawBase.add(e.normalizedIpValue), e.v6 == false);
				ClientLog.log("Updated '" + si + "'-'" + e.varname + "' VLAN=" + e.vlanId + " " + e.node.nodeInterface + "@" + e.node.ip + " -> " + findIt.getName() + "@" + newIpAddress);
				sbErrors.append("Updated " + si + ": " + e.varname + " VLAN=" + e.vlanId + " " + e.node.nodeInterface + "@" + e.node.ip + " -> " + findIt.getName() + "@" + newIpAddress + "\n");
				e.node.ip = newIpAddress;
			}
			else {
				ClientLog.log("Not Found " + e.node.nodeInterface + "-??" + " " + e.ipValue +" @ " + e.node.ip);
			}
		}
	}

	/**
	 * Each outer entry of selectedResults is a ts index whose scripts are indexed by tc. All
	 * scripts of one ts share a single profile list, so the lowest address is taken across the
	 * whole ts. outTcUsed and outSutUsed need at least selectedResults.size() slots.
	 * outSutUsed[ts][tc] receives {SUT name, IP} pairs, with "NOT FOUND" when the config cache has
	 * no SUT of that name.
	 */
	public static void EnumeratePhys(ArrayList<ArrayList<ScriptInfo>> selectedResults, ArrayList<TcPhyProfile>[] outTcUsed, ArrayList<Object[]>[][] outSutUsed) {


		@SuppressWarnings("unchecked")
		ArrayList<P_SUT>[][] suts = new ArrayList[selectedResults.size()][];
		
		for (int ts = 0; ts < selectedResults.size(); ts++) {

			ArrayList<TcPhyProfile> tcUsed = new ArrayList<>();

			ArrayList<ScriptInfo> tcScripts = selectedResults.get(ts);
			
			
			ArrayList<P_SUT>[] scriptSuts = new ArrayList[tcScripts.size()];
			ArrayList<Object[]>[] tcutil = new ArrayList[tcScripts.size()];
			for (int tc = 0; tc < tcScripts.size(); tc++) {
				ArrayList<P_SUT> sutUsed = new ArrayList<>();
				ArrayList<Object[]> arl = new ArrayList<>();
				ScriptInfo script = tcScripts.get(tc);
				for (Object obj : script.getP2Parameters().entrySet()) {
					Map.Entry<?, ?> e = (Map.Entry<?, ?>) obj;
					if (e.getValue() instanceof P_TestNode) {
						tcUsed.add(new TcPhyProfile(script, ts, tc, e.getKey().toString(), (P_TestNode)e.getValue()));
					}
					else if (e.getValue() instanceof P_SUT) {

						P_SUT s = (P_SUT) e.getValue();

						sutUsed.add(s);

						SutInfo inf = ConfigInfoCache.getInstance().getSutByName(s.name);
						if (inf != null) {
							Object[] parts = new Object[] {s.name, inf.getIp()};
							arl.add(parts);
						}
						else {
							arl.add(new Object[] {s.name, "NOT FOUND"});
						}
					}
				}

				scriptSuts[tc] = sutUsed;
				tcutil[tc] = arl;
			}
			suts[ts] = scriptSuts;
			outSutUsed[ts] = tcutil;

			// Rebuilt per ts so minima never mix between suites.
			Map<Integer, BigInteger[]> v4FirstInfoByVlan = new HashMap<>();
			Map<Integer, BigInteger[]> v6FirstInfoByVlan = new HashMap<>();

			// Record the lowest IP per VLAN and interface port
			for (TcPhyProfile e : tcUsed) {

				BigInteger firstInfoArray[] = null;
				if (e.v6) {
					firstInfoArray = v6FirstInfoByVlan.get(e.vlanId);
					if (firstInfoArray == null) {
						firstInfoArray = new BigInteger[24];
						v6FirstInfoByVlan.put(e.vlanId, firstInfoArray);
					}
				}
				else {
					firstInfoArray = v4FirstInfoByVlan.get(e.vlanId);
					if (firstInfoArray == null) {
						firstInfoArray = new BigInteger[24];
						v4FirstInfoByVlan.put(e.vlanId, firstInfoArray);
					}
				}

				if (firstInfoArray[e.port] == null) {
					firstInfoArray[e.port] = e.ipValue; // new interface
				}
				else if (firstInfoArray[e.port].compareTo(e.ipValue) > 0) {
					firstInfoArray[e.port] = e.ipValue; // lowest ip found
				}

			}

			for (TcPhyProfile e : tcUsed) {
				if (e.v6) {
					e.normalizedIpValue = e.ipValue.subtract(v6FirstInfoByVlan.get(e.vlanId)[e.port]);
				}
				else {
					e.normalizedIpValue = e.ipValue.subtract(v4FirstInfoByVlan.get(e.vlanId)[e.port]);
				}
			}


			outTcUsed[ts] = tcUsed;
			
		}
		
	}
	
	/**
	 * An empty list gives an empty string.
	 */
	public static String ToString(List<TcPhyProfile> result) {
		StringBuilder sbResWithErrors = new StringBuilder();
		for (TcPhyProfile tcpi : result) {
			sbResWithErrors.append(tcpi.toString() + "\n");
		}
		return sbResWithErrors.toString();
	}

	/**
	 * Returns null for a null profile, a negative port or an empty config. An exact match of phy
	 * name with interface name wins. Otherwise it returns the first phy whose physical name fits
	 * the port ("lo" for port 0, or the text after three characters equal to the port) and whose
	 * name contains "v6" exactly when the profile is IPv6.
	 */
	static TsPhyInfo FindPhy(TcPhyProfile tcPhy, Collection<TsPhyInfo> phyCfg) {
		if (tcPhy == null || tcPhy.port < 0 || (phyCfg == null || phyCfg.size() == 0)) {
			return null;
		}
		for (TsPhyInfo fromPhy : phyCfg) {
			if (fromPhy.getName().equals(tcPhy.node.nodeInterface)) {
				return fromPhy;
			}
		}

		for (TsPhyInfo fromPhy : phyCfg) {
			String phyIf = fromPhy.getPhysicalName();
			if ((tcPhy.port == 0 && phyIf.startsWith("lo")) || (phyIf.length() > 3 && phyIf.substring(3).equals(String.valueOf(tcPhy.port)))) {
				
				if (tcPhy.v6) {
					if (fromPhy.getName().contains("v6")) {
						return fromPhy;
					}
				}
				else {
					if (!fromPhy.getName().contains("v6")) {
						return fromPhy;
					}
				}

			}
		}
		return null;
	}

	/**
	 * A missing or empty name returns null silently, while a name matching no profile is logged
	 * before null; the first profile with that name wins.
	 */
	static TsNetworkProfileInfo FindAssociatedNetworkProfile(int tcId, String key, Map<String, String> networkNameRef, List<TsNetworkProfileInfo> netProfiles) {
		String netName = networkNameRef.get(tcId + key);

		if (netName != null && !netName.isEmpty()) {
			for (TsNetworkProfileInfo p : netProfiles) {
				if (p.getName().equals(netName)) {
					return p;
				}
			}
			ClientLog.log("Network Profile Not Found " + netName);
		}

		return null;
	}
	
}
