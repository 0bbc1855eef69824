/*
 * Holds one TS instance's reserved physical subnets and routes, along with its index, id and name,
 * and checks them for consistency. The XML element class fills it, and the Tcl `ls::` layer reads
 * and edits it. Tcl scripts reach fields and children through the `TclAccess` methods. Routes are
 * stored as three-string arrays in the order destination, mask, gateway. Each `Route` wrapper
 * holds the same array that sits in `routes`, so edits made through a wrapper change the stored
 * route in place. `validate` must pass before the contents are relied on, because the parsers and
 * setters store values without checking them.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Container for physical Reservation info.
 * Stores all information needed for a TS instance, including the routes, physical subnets, TS name,
 * TS index and TS id.
 */

public class TsPhyReservationInfo implements TclAccess 
{
	int tsIndex;
	int tsId;
	String tsName;
	
	private final List<TsPhyInfo> reservations; // physical interfaces assigned to this tsId
	private final List <String[]> routes; // routes associated with these physical interfaces in this tsId

	public TsPhyReservationInfo() {
		reservations = new ArrayList<TsPhyInfo>();
		routes = new ArrayList <String[]>();
	}

	/*
	 * Sets the TS index, id and assigned name
	 */
	public void setTsInfo(int tsIdx, int tsId, String tsName) {
		this.tsIndex = tsIdx;
		this.tsId = tsId;
		this.tsName = tsName;
	}
	
	//
	// Assigned TS name as specified in the XML
	//
	public String getTsName()
	{
		return this.tsName;
	}
	
	//
	// TS ID as specified in the XML
	//
	public int getTsId()
	{
		return this.tsId;
	}
	
	//
	// TS index as specified in the XML
	//
	public int getTsIndex() {
		return this.tsIndex;
	}
	
	/**
	 * Returns, in list order, every reservation whose physical name appears in `phys`. For
	 * example, with reservations on eth1, eth1 and eth2 and `phys` holding only eth1, both eth1
	 * entries are returned.
	 */
	public final List<TsPhyInfo> getUsedReservedPhys(Collection<String> phys) {
		List<TsPhyInfo> usedRes = new ArrayList<TsPhyInfo>();
		Set<String> usedPhys = new HashSet<String>();
		// make a list of which Phys are used for this TS
		for (TsPhyInfo res : reservations) {
			if (phys.contains(res.getPhysicalName())) {
				usedPhys.add(res.getPhysicalName());
			}
		}
		// Go through reservations, pick out ones used
		for (TsPhyInfo res : reservations) {
			if (usedPhys.contains(res.getPhysicalName())) {
				usedRes.add(res);
			}
		}
		return usedRes;
	}
	
	/**
	 * Reports which reservations no longer match a phy name in `tsPhyList`. It does not change
	 * `reservations`. Each name is first cut back with `GetOrigPhyName`, so "eth1_2" is looked up
	 * as "eth1". If two missing reservations share a base name, that name appears twice in the
	 * result.
	 */
	public final List<String> refresh(List<TsPhyInfo> tsPhyList) {
		List<String> removedList = new ArrayList<String>();
		//
		// collect reserved phys that no longer exist
		//
		for (int i = 0; i < reservations.size(); ++i)
		{
			boolean found = false;
			String phyName = GetOrigPhyName(reservations.get(i).getName());			

			for (int j = 0; j < tsPhyList.size(); ++j) {
				if (phyName.equals(tsPhyList.get(j).getName())) {
					found = true;
					break;
				}
			}
			if (!found) {
				removedList.add(phyName);
			}
		}
		
		return removedList;
	}
	
	/*
	 * Reservations impact - list of physical interfaces touched by this set of reservations
	 */
	public final List<TsPhyInfo> getReservations() { return reservations; }
	
	/*
	 * Routes associated with these reservations
	 */
	public final List <String[]> getRoutes() { return routes; }
	
	/**
	 * Returns null when the contents are valid, or else a message for the first problem found. The
	 * tsId must be positive. Reservation checks stop at the first failing subnet and report its
	 * position. Route checks run only when every subnet passes.
	 */
	public String validate()
	{
		if (tsId <= 0) {
			return "Invalid tsId";
		}
		// Validate the PhySubnets by going through all phys.  Verify:
		// * there are no dup subnet names
		// * names are valid
		// * addresses are valid
		// * Address sizes match port types (V4/V6)
		// * No overlaps of address ranges for any one phy
		//
		// Note, 'lo' ports are rejected;

		String invalidMsg = null;
		// Address ranges already accepted, grouped by physical name, so overlaps are only checked
		// between subnets on the same phy.
		Map<String, List<IpAddressUtil.Range>> phyAddrs = new HashMap<String, List<IpAddressUtil.Range>>();
		int index = 0;
		Set<String> names = new HashSet<String>();
		for (index = 0;index < reservations.size(); ++index) {
			TsPhyInfo subnet = reservations.get(index);
			List<IpAddressUtil.Range> rangeList = phyAddrs.get(subnet.getPhysicalName());
			if (rangeList == null) {
				rangeList = new ArrayList<IpAddressUtil.Range> ();
				phyAddrs.put(subnet.getPhysicalName(), rangeList);
			}
			String name = subnet.getName();
			String addr = subnet.getBase();
			String mask = subnet.getMask();
			// The IP version comes from the port name: any name containing "v6" expects IPv6
			// addresses and masks, and every other name expects IPv4.
			boolean addrIsV4 = (name.indexOf("v6") == -1);

			// A duplicate name sets the message but falls through, so the following checks are
			// skipped and the break below reports it.
			if (!names.add(name)) {
				invalidMsg = "Duplicate port name: " + name;
			}
			if (invalidMsg == null)
			{
				if (name.startsWith("lo"))
				{
					invalidMsg = "LO interface not supported for reserved mode";
				}
			}
			if (invalidMsg == null)
			{
				// Accepts eth plus one or two digits, optionally followed by v6, v6_1 to v6_4, or
				// _1 to _4. For example, "eth12v6_3" passes, while "eth123" and "eth1_5" fail.
				if (!name.matches("^(eth[0-9]{1,2})($|v6$|v6_[1-4]$|_[1-4]$)"))
				{
					invalidMsg = "Invalid port name: " + name;
				}
			}
			if (invalidMsg != null) {
				break; 
			}
			if (IpAddressUtil.IsValidAddress(addr, true) != null) {
				invalidMsg = "Invalid starting IP address: "  + addr;
				break;
			}
			if (IpAddressUtil.IsIPv4Address(addr) != addrIsV4) {
				invalidMsg = "Starting IP address doesn't match port version (V4 vs V6)";
				break;
			}
			// A CIDR suffix such as "/24" is accepted on its format alone, with no V4/V6 check. A
			// dotted or colon mask must also match the port's IP version.
			if (mask.matches("/[0-9]{1,3}")) {
				// ok CIDR
			} else if (IpAddressUtil.IsValidMask(mask)) {
				if (IpAddressUtil.IsIPv4Address(mask) != addrIsV4) {
					invalidMsg = "Mask address doesn't match port version (V4 vs V6)";
					break;
				}
			} else {
				invalidMsg = "Invalid IP Mask: "  + mask;
				break;
			}
			// `ConvertIP` fills this array, and it then seeds the range used for the overlap test.
			int [] addr1Bits = new int[8];
			invalidMsg = IpAddressUtil.IsValidSubnet(addr, mask, subnet.getNumIps());
			if (invalidMsg != null) {
				break;
			}
			if (!IpAddressUtil.ConvertIP(addr, addr1Bits)) {
				// should not happen!
				invalidMsg = "Invalid Starting IP conversion";
				break;
			}
			// Verify this IP is clear on this PHY
			IpAddressUtil.Range addrRange1 = new IpAddressUtil.Range(addr1Bits, subnet.getNumIps());
			for (IpAddressUtil.Range addrRange2 : rangeList) {
				if (addrRange2.intersects(addrRange1)) {
					invalidMsg = "Addresses in '" + name + "' overlap other addresses on the PHY";
					break;
				}
			}
			if (invalidMsg != null) {
				break;
			}
			// The range is recorded only after it passes, so later subnets on this phy are tested
			// against it.
			rangeList.add(addrRange1);
		}

		if (invalidMsg != null) {
			// `index` still holds the position of the failing subnet, because every failure leaves
			// the loop with break.
			return "PhySubnet(" + index + "), " + invalidMsg;
		}

		// Validate the route entries
		int cnt = 0;
		for (String[] route : routes) {
			// Each route needs a non-null, non-empty destination, mask and gateway. A route
			// created through `create` starts as three empty strings, so it fails here until all
			// three are set.
			if ((route.length < 2) || (route[0] == null) || (route[1] == null) || (route[2] == null)) {
				return "Route(" + cnt + ") is invalid";
			}
			if ((route[0].length() == 0) || (route[1].length() == 0) || (route[2].length() == 0)) {
				return "Route(" + cnt + ") is invalid";
			}
			++cnt;
		}
		return null;
	}
	@Override
	public boolean equals(Object p) {
		if (p instanceof TsPhyReservationInfo) {
			return equals((TsPhyReservationInfo)p);
		}
		return false;
	}
	
	// Determine if two objects have same contents
	final public boolean equals(TsPhyReservationInfo tspri) {
		if ((tspri.reservations.size() != reservations.size()) || (tspri.routes.size() != routes.size()) 
				|| tspri.tsId != tsId || tspri.tsIndex != tsIndex || !tspri.tsName.equals(tsName))
		{
			return false;
		}
		for (int i = 0; i < routes.size(); ++i) {
			String[]rte1 = routes.get(i);
			if (rte1.length != tspri.routes.get(i).length) { return false; }
			if (!Arrays.equals(rte1, tspri.routes.get(i))) {
				return false;
			}
		}

		for (int i = 0; i < reservations.size(); ++i) {
			TsPhyInfo subnet1 = reservations.get(i);
			TsPhyInfo subnet2 = tspri.reservations.get(i);
			if (!subnet1.getName().equals(subnet2.getName()) || !subnet1.getBase().equals(subnet2.getBase()) 
					|| !subnet1.getMask().equals(subnet2.getMask()) || (subnet1.getNumIps() != subnet2.getNumIps())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Strips everything from the first underscore, so "eth1_3" becomes "eth1" and "eth2v6_1"
	 * becomes "eth2v6". A name with no underscore, or one starting with "_", is returned
	 * unchanged.
	 */
	public static final String GetOrigPhyName(String phyName)
	{
		int ix = phyName.indexOf("_");
		if (ix > 0)
		{
			phyName = phyName.substring(0, ix);
		}
		return phyName;

	}
	
	/**
	 * Appends Tcl commands that rebuild this object under `aRef`. Each subnet and route is created
	 * into the reused `physubnet_` or `route_` variable, and that variable is configured before
	 * the next create overwrites it.
	 */
	public void dumpTclConfig(String aRef, StringBuilder sb)
	{
		String header = "\nls::config " + aRef + " -";
		sb.append(header + "TsIndex " + tsIndex + " -TsId " + tsId);
		sb.append(" -TsName \"" + tsName + "\"");
		// phys
		for (TsPhyInfo phy : reservations) {
			sb.append("\nset physubnet_ [ls::create PhySubnet -under " + aRef + "]");
			phy.dumpTclConfig("$physubnet_", sb);
		}
		// routes
		for (String[] route : routes) {
			sb.append("\nset route_ [ls::create Route -under " + aRef + "]");
			new Route(route).dumpTclConfig("$route_", sb);
		}
		sb.append("\n");
	}

	
	@Override
	public TclObject getAllAttributes() throws TclException
	{
		TclUtil resAttrs = new TclUtil();
		resAttrs.add("TsIndex", tsIndex);
		resAttrs.add("TsId", tsId);
		resAttrs.add("TsName", tsName);
		
		TclUtil children = new TclUtil();
		// Child keys carry their list position, for example PhySubnet0 and Route1, so each can be
		// addressed by index.
		for (int i = 0; i < reservations.size(); ++i)
		{
			TsPhyInfo phy = reservations.get(i);
			children.add("PhySubnet" + i, phy);
		}
		for (int i = 0; i < routes.size(); ++i)
		{
			String[] route = routes.get(i);
			children.add("Route" + i, new Route(route));
		}
		resAttrs.add(TclUtil.CreatePair("children", children.getList()));
		TclObject retObj = resAttrs.getList(); 
		return retObj;
	}

	@Override
	public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
	{
	    // Attribute names are matched case-insensitively. "children" or "children-<type>" returns
	    // child lists, and any other name must be one of the three TS fields.
	    final String lcAttr = ref.name.toLowerCase();
		if (lcAttr.equals("children") || lcAttr.startsWith("children-"))
		{
		    int ix = ref.index;
		    final String childName = TclUtil.ParseChild(lcAttr);
		    TclObject retObj = null;
		    // With no child type given, every subnet and then every route is returned under
		    // unnumbered keys.
		    if (childName.length() <= 0) {
		    	// all children
		    	TclUtil children = new TclUtil();
		    	for (TsPhyInfo phy : reservations) {
		    		children.add("PhySubnet", phy);
		    	}
		    	for (String[] route : routes) {
		    		children.add("Route", new Route(route));
		    	}
		    	retObj = children.getList();
		    } else if (childName.equals("physubnet")) {
		    	retObj = TclUtil.GetChildren("PhySubnet", ix, reservations);
		    } else if (childName.equals("route")) {
		    	// A negative index means all routes. Otherwise the index must be within `routes`,
		    	// or a no-child error is thrown.
		    	if (ix < 0) {
			    	TclUtil children = new TclUtil();
			    	for (String[] route : routes) {
			    		children.add("Route", new Route(route));
			    	}
			    	retObj = children.getList();

		    	} else if (ix < routes.size())
		    	{
		    		retObj = TclUtil.CreatePair("Route", new Route(routes.get(ix)));
		    	} else {
		    		throw TclUtil.NoChildAt("Route", ix);
	    		}
		    } else {
		    	throw TclUtil.UnknownChild("Reservation", childName);
		    }
		    return retObj;
		}
		if (lcAttr.equals("tsindex"))
		{
			return TclUtil.CreatePair("TsIndex", tsIndex); 
		} else if (lcAttr.equals("tsid"))
		{
			return TclUtil.CreatePair("TsId", tsId);
		} else if (lcAttr.equals("tsname"))
		{
			return TclUtil.CreatePair("TsName", tsName);
		}
		throw TclUtil.UnknownAttribute("Reservation", lcAttr);
	}
	@Override
	public void setAttribute(TclJavaObjectRef ref, TclObject value)
	throws TclException
	{
		// Only the TS index, id and name are writable here. Children are changed through `create`,
		// `deleteChild` or their own handles.
		final String lcAttr = ref.name.toLowerCase();
		if (lcAttr.equals("tsindex"))
		{
			tsIndex = TclUtil.ParseInt(value);
		} else if (lcAttr.equals("tsid"))
		{
			tsId = TclUtil.ParseInt(value);
		} else if (lcAttr.equals("tsname"))
		{
			tsName = value.toString();
		} else {
			throw TclUtil.UnknownWritableAttribute("Reservation", lcAttr);
		}
		return;
	}
	@Override
	public TclAccess getChildHandle(List<TclJavaObjectRef> refList)
	throws TclException
	{
		TclUtil.DisplayTrace(refList);
		TclAccess retChild = null;
		final TclJavaObjectRef ref = refList.get(0);
		String childName = ref.name.toLowerCase();
		int index = ref.index;
		// Any index of zero or below selects the first child.
		if (index <= 0) index = 0;
		if (childName.equals("route"))
		{
			if (index < routes.size())
			{
				// The handle wraps the stored array itself, so attribute sets on it update this
				// reservation's route.
				Route rte = new Route(routes.get(index));
				retChild = rte;
			} else
			{
				throw TclUtil.NoChildAt("Route", index);
			}
		} else if (childName.equals("physubnet"))
		{
			retChild = TclUtil.GetChild("PhySubnet", index, reservations);
		} else {
			throw TclUtil.UnknownChild("Reservation", childName);
		}
		return retChild;
	}
	@Override
	public void deleteChild(TclJavaObjectRef ref) throws TclException
	{
		int index = ref.index;
		// As in `getChildHandle`, a non-positive index targets the first child.
		if (index <= 0) index = 0;
    	String childName = ref.name.toLowerCase();
		if ("route".equals(childName)) {
			TclUtil.DeleteListItem(routes, index, "Route");
		} else if ("physubnet".equals(childName)) {
			TclUtil.DeleteListItem(reservations, index, "PhySubnet");
		} else {
			throw TclUtil.UndeletableChild("Reservation", childName);
		}
	}
	@Override
	public TclAccess create(String childType, TclObject ... arguments)
	throws TclException
	{
		String childName = childType.toLowerCase();
		if (childName.equals("route")) {
			// The same array is both wrapped and appended, so the caller fills in the new route
			// through the returned handle.
			final String []rte = {"","",""};
			TclAccess newChild = new Route(rte);
			routes.add(rte);
			return newChild; 
		} 
		if (childName.equals("physubnet")) {
			TsPhyInfo newChild = new TsPhyInfo();
			reservations.add(newChild);
			return newChild;
		}
		throw TclUtil.UnknownChild("Reservation", childName);
	}
	
	/**
	 * Tcl view of one route array: element 0 is the destination, 1 is the mask and 2 is the
	 * gateway. It is an inner class, so each instance is tied to an enclosing reservation object.
	 */
	public class Route extends TclAccessBase
	{
		final String[] route;
		
		public Route(final String[] route)
		{
			super("Route");
			this.route = route;
		}
		
		public void dumpTclConfig(String aRef, StringBuilder sb)
		{
			String header = "\nls::config " + aRef;
			sb.append(header + " -Destination \"" + route[0] + "\"");
			sb.append(" -Mask \"" + route[1] + "\"");
			sb.append(" -Gateway \"" + route[2] + "\"");
		}

		@Override
		public void setAttribute(TclJavaObjectRef ref, TclObject obj) throws TclException
		{
			final String lcAttr = ref.name.toLowerCase();
			try {
				// Writes go straight into the shared array, so the enclosing reservation sees them
				// immediately.
				if (route != null)
				{
					if (lcAttr.equals("destination"))
					{
						route[0] = obj.toString();
					} else if (lcAttr.equals("mask"))
					{
						route[1] = obj.toString();
					} else if (lcAttr.equals("gateway"))
					{
						route[2] = obj.toString();
					} else {
						throw TclUtil.UnknownWritableAttribute("Route", lcAttr);
					}
				}
			} catch (NumberFormatException e)
			{
				throw TclUtil.NotAnInteger(obj);
			}
		}
		
		@Override
		public TclObject getAllAttributes() throws TclException
		{
			TclUtil child = new TclUtil();
			child.add("Destination", route[0]);
			child.add("Mask", route[1]);
			child.add("Gateway", route[2]);

			TclObject retList = child.getList();
			return retList;
		}
		@Override
		public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
		{
			String lcAttr = ref.name.toLowerCase();
			if (lcAttr.equals("children") || lcAttr.startsWith("children-"))
			{
				// A route has no children, so a children query yields an empty string.
				return TclString.newInstance("");
			}
			if (lcAttr.equals("destination"))
			{
				return TclUtil.CreatePair("Destination", route[0]);
			} else if (lcAttr.equals("mask"))
			{
				return TclUtil.CreatePair("Mask", route[1]);
			} else if (lcAttr.equals("gateway"))
			{
				return TclUtil.CreatePair("Gateway", route[2]);
			}
			throw TclUtil.UnknownAttribute("Route", lcAttr);
		}
	}
}
