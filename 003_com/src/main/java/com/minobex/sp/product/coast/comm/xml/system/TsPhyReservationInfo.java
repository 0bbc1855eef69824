/*
 * Holds one Ts entry's subnet reservations and static routes and exposes them as a node in a Tcl
 * configuration tree through TclAccess. Reservations are TsPhyInfo children. Routes are
 * three-string arrays of destination, mask and gateway, wrapped on demand in RouteEntry views that
 * edit the same stored array. validate checks port names, addresses, masks, subnet sizes and
 * cross-port overlap, then checks route completeness. dumpTclConfig emits ls::config and
 * ls::create script text that rebuilds the node, and the Tcl handlers read and write the scalar
 * fields and create, look up and delete children by index in the two shared lists.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.ConfigAttribute;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclConfigNode;
import com.minobex.sp.common.TclUtil;

import java.math.BigInteger;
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

public class TsPhyReservationInfo implements TclAccess
{
    private int           tsIndex;
    private int           tsId;
    private String        tsName;
    /**
     * Order matters: list position is the child index used by the Tcl handlers, by equals and by
     * validate's error prefix.
     */
    private final List<TsPhyInfo> reservations = new ArrayList<>();
    /**
     * Each entry is read as destination, mask and gateway at indexes 0, 1 and 2.
     */
    private final List<String[]>  routes       = new ArrayList<>();

    public void setTsInfo(int tsIndex, int id, String name)
    {
        this.tsIndex = tsIndex;
        tsId         = id;
        tsName       = name;
    }

    public String getTsName()
    {
        return tsName;
    }

    public int getTsId()
    {
        return tsId;
    }

    public int getTsIndex()
    {
        return tsIndex;
    }

    /**
     * Returns every reservation whose getPhysicalName is in usedPhys, in list order. Several
     * reservations sharing a physical name are all included.
     */
    public final List<TsPhyInfo> getUsedReservedPhys(Collection<String> usedPhys)
    {
        var phyInfos = new ArrayList<TsPhyInfo>();
        var cleanUsed = new HashSet<String>();
        // Collect the physical names of all reservations that are in use
        for (var reservation : reservations)
        {
            if (usedPhys.contains(reservation.getPhysicalName()))
            {
                cleanUsed.add(reservation.getPhysicalName());
            }
        }
        for (var name : reservations)
        {
            if (cleanUsed.contains(name.getPhysicalName()))
            {
                phyInfos.add(name);
            }
        }
        return phyInfos;
    }

    /**
     * Returns the suffix-stripped name of each reservation that matches no item by getName. Item
     * names must therefore be unsuffixed base names. If both eth1_1 and eth1_2 lack a match,
     * "eth1" appears twice in the result.
     */
    public final List<String> refresh(List<TsPhyInfo> items)
    {
        List<String> unabled = new ArrayList<>();
        outer_for:
        for (int i = 0; i < reservations.size(); )
        {
            // For example, a reservation named "eth1_2" is compared as "eth1".
            final String name = GetOrigPhyName(reservations.get(i).getName());
            for (TsPhyInfo item : items)
            {
                if (name.equals(item.getName()))
                {
                    i++;
                    continue outer_for;
                }
            }
            unabled.add(name);
            i++;

        }
        return unabled;
    }

    /**
     * Returns the internal list itself, so additions or removals by the caller change this object
     * directly.
     */
    public final List<TsPhyInfo> getReservations()
    {
        return reservations;
    }

    public final List<String[]> getRoutes()
    {
        return routes;
    }

    /**
     * Returns null when every reservation and route passes, otherwise the first error found.
     * Reservation errors are prefixed "PhySubnet(i), " with the index of the failing entry.
     */
    public String validate()
    {
        // A zero or negative id fails before any reservation is looked at.
        if (tsId <= 0) return "Invalid tsId";

        String err = null;
        int i      = 0;

        // If a port name is specified more than once or a port is addresses multiple times -- an error message is generated.
        Map<String, BigInteger[]> portAddresses = new HashMap<>();
        final Set<String>         portNames     = new HashSet<>();

        for (i = 0; i < reservations.size(); ++i)
        {
            final TsPhyInfo item       = reservations.get(i);
            final String    phyName    = item.getName();
            final String    startingIp = item.getBase();
            final String    mask       = item.getMask();

            // A port counts as IPv6 exactly when its name contains "v6", and its starting address
            // and dotted mask must then be IPv6 too.
            final boolean v4 = phyName.indexOf("v6") == -1;

            if (!portNames.add(phyName))
            {
                err = "Duplicate port name: " + phyName;
            }

            if ((err == null) && phyName.startsWith("lo"))
            {
                err = "LO interface not supported for reserved mode";
            }
            
            // Accepts "eth" plus one or two digits, then an optional "v6", then an optional suffix
            // _1 to _4. So eth3, eth12v6, eth3v6_2 and eth3_4 pass, while eth3_5, eth123 and
            // eth3_v6 fail.
            if ((err == null) && !phyName.matches("^(eth[0-9]{1,2})($|v6$|v6_[1-4]$|_[1-4]$)"))
            {
                err = "Invalid port name: " + phyName;
            }
            // Breaking here leaves i at the offending reservation for the prefix added after the
            // loop.
            if (err != null)
            {
                break;
            }

            // A non-null result signals a bad address; its text is replaced by a fixed message
            // naming the address.
            err = IpAddressUtil.IsValidAddress(startingIp, true);
            if (err != null)
            {
                err = "Invalid starting IP address: " + startingIp;
                break;
            }
            if (IpAddressUtil.IsIPv4Address(startingIp) != v4)
            {
                err = "Starting IP address doesn't match port version (V4 vs V6)";
                break;
            }

            // A prefix-length mask such as "/24" skips these checks. Only dotted masks are checked
            // for validity and IP version here.
            if (!mask.matches("/[0-9]{1,3}"))
            {
                if (!IpAddressUtil.IsValidMask(mask))
                {
                    err = "Invalid IP Mask: " + mask;
                    break;
                }
                if (IpAddressUtil.IsIPv4Address(mask) != v4)
                {
                    err = "Mask address doesn't match port version (V4 vs V6)";
                    break;
                }
            }

            // This buffer is only filled to confirm that the address converts; its contents are
            // not read afterwards.
            final int[] startIpParsed = new int[8];
            err = IpAddressUtil.IsValidSubnet(startingIp, mask, item.getNumIps());
            if (err != null)
            {
                break;
            }
            if (!IpAddressUtil.ConvertIP(startingIp, startIpParsed))
            {
                err = "Invalid Starting IP conversion";
                break;
            }
            BigInteger[] range = IpAddressUtil.GetIpRangeInteger(startingIp, item.getNumIps());
            // Compares the new range with each port accepted so far. The break below only leaves
            // this inner loop, so err is checked again afterwards.
            for (Map.Entry<String, BigInteger[]> entry : portAddresses.entrySet())
            {
                BigInteger[] portRange = entry.getValue();
                if (IpAddressUtil.Intersects(portRange, range))
                {
                    err = "Addresses in '" + phyName + "' overlap the address range defined by '" + entry.getKey() + "' subnet";
                    break;
                }
            }
            if (err != null)
            {
                break;
            }

            // Ranges are stored only after passing, so a port is never compared with itself and
            // later ports are checked against all earlier ones.
            portAddresses.put(phyName, range);
        }

        if (err != null)
        {
            return "PhySubnet(" + i + "), " + err;
        }

        // Every route needs non-null, non-empty destination, mask and gateway. A route freshly
        // made by create holds three empty strings and fails here until all three are set.
        for (i = 0; i < routes.size(); ++i)
        {
            final String[] route = routes.get(i);
            if (route.length < 2 || route[0] == null || route[1] == null || route[2] == null)
            {
                return "Route(" + i + ") is invalid";
            }
            if (route[0].length() == 0 || route[1].length() == 0 || route[2].length() == 0)
            {
                return "Route(" + i + ") is invalid";
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof TsPhyReservationInfo) && equals((TsPhyReservationInfo) obj);
    }

    /**
     * Compares field by field in list order, so the same reservations or routes in a different
     * order are unequal. Reservations are compared only on name, base, mask and IP count.
     */
    public final boolean equals(TsPhyReservationInfo other)
    {
        // Quick check
        if (other.reservations.size() != reservations.size() || other.routes.size() != routes.size() ||
            other.tsId != tsId || other.tsIndex != tsIndex || !other.tsName.equals(tsName))
        {
            return false;
        }

        // Check routes
        for (int i = 0; i < routes.size(); i++)
        {
            final String[] myRoute = routes.get(i);
            if (myRoute.length != other.routes.get(i).length || !Arrays.equals(myRoute, other.routes.get(i)))
            {
                return false;
            }
        }
        // Check phys
        for (int i = 0; i < reservations.size(); i++)
        {
            final TsPhyInfo myPhy    = reservations.get(i);
            final TsPhyInfo otherPhy = other.reservations.get(i);
            if (!myPhy.getName().equals(otherPhy.getName()) || !myPhy.getBase().equals(otherPhy.getBase()) ||
                !myPhy.getMask().equals(otherPhy.getMask()) || myPhy.getNumIps() != otherPhy.getNumIps())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Cuts the name at its first underscore, so "eth2v6_3" becomes "eth2v6". A name with no
     * underscore, or one starting with an underscore, is returned whole.
     */
    public static final String GetOrigPhyName(String reservedName)
    {
        final String portKey = "_";
        final int    index   = reservedName.indexOf(portKey);
        if (index > 0)
        { // strip a suffix such as _1
            reservedName = reservedName.substring(0, index);
        }
        return reservedName;
    }

    // This will write out a ls::config command for this object
    public void dumpTclConfig(String parentCon, StringBuilder w)
    {
        // The appended text is a script: a config line for the scalar fields, then a
        // create-then-config pair for each child in list order.
        String curCon = "\nls::config " + parentCon + " -";
        w.append(curCon + "TsIndex " + tsIndex + " -TsId " + tsId);
        w.append(" -TsName \"" + tsName + "\"");

        String curConUnder = "\nset physubnet_ [ls::create PhySubnet -under ";
        for (TsPhyInfo phy : reservations)
        {
            // Each child is created into a Tcl variable before its own config lines refer to that
            // variable, so the order of these appends matters.
            w.append(curConUnder + parentCon + "]");
            phy.dumpTclConfig("$physubnet_", w);
        }

        curConUnder = "\nset route_ [ls::create Route -under ";
        for (String[] route : routes)
        {
            w.append(curConUnder + parentCon + "]");
            new RouteEntry(route).dumpTclConfig2("$route_", w);
        }
        w.append("\n");
    }

    /**
     * Tcl view over one route array taken from routes. Writes go straight into that shared array,
     * so no copy back is needed.
     */
    public final class RouteEntry extends TclConfigNode
    {
        private String[] values;

        public RouteEntry(String[] values)
        {
            super("Route");
            this.values = values;
        }

        public final void dumpTclConfig2(String parentCon, StringBuilder w)
        {
            String curCon = "\nls::config " + parentCon;
            w.append(curCon + " -Destination \"" + values[0] + "\"");
            w.append(" -Mask \"" + values[1] + "\"");
            w.append(" -Gateway \"" + values[2] + "\"");
        }

        @Override
        public final void setAttribute(ConfigAttribute attribute, TclObject newval) throws TclException
        {
            final String aname = attribute.name.toLowerCase();
            try
            {
                // A view without an array ignores writes silently instead of failing.
                if (values == null)
                {
                    return;
                }
                if (aname.equals("destination"))
                {
                    values[0] = newval.toString();
                }
                else if (aname.equals("mask"))
                {
                    values[1] = newval.toString();
                }
                else if (aname.equals("gateway"))
                {
                    values[2] = newval.toString();
                }
                else
                {
                    throw TclUtil.UnknownWritableAttribute("Route", aname);
                }
            }
            catch (NumberFormatException ex)
            {
                throw TclUtil.NotAnInteger(newval);
            }
        }

        @Override
        public final TclObject getAllAttributes() throws TclException
        {
            final TclUtil l = new TclUtil();
            l.add("Destination", values[0]);
            l.add("Mask", values[1]);
            l.add("Gateway", values[2]);
            return l.getList();
        }

        @Override
        public final TclObject getAttribute(ConfigAttribute attribute) throws TclException
        {
            final String aname = attribute.name.toLowerCase();

            // A route has no children, so any children query gets an empty string.
            if (aname.equals("children") || aname.startsWith("children-"))
            {
                return TclString.newInstance("");
            }
            else if (aname.equals("destination"))
            {
                return TclUtil.CreatePair("Destination", values[0]);
            }
            else if (aname.equals("mask"))
            {
                return TclUtil.CreatePair("Mask", values[1]);
            }
            else if (aname.equals("gateway"))
            {
                return TclUtil.CreatePair("Gateway", values[2]);
            }
            else
            {
                throw TclUtil.UnknownAttribute("Route", aname);
            }
        }
    }

    /**
     * Child keys are numbered separately per kind, e.g. PhySubnet0, PhySubnet1, Route0, and nested
     * under a single "children" pair.
     */
    @Override
    public TclObject getAllAttributes() throws TclException
    {
        TclUtil l = new TclUtil();
        l.add("TsIndex", tsIndex);
        l.add("TsId", tsId);
        l.add("TsName", tsName);

        TclUtil p = new TclUtil();
        for (int i = 0; i < reservations.size(); i++)
        {
            TsPhyInfo phy = reservations.get(i);
            p.add("PhySubnet" + i, phy);
        }

        for (int i = 0; i < routes.size(); i++)
        {
            String[] route = routes.get(i);
            p.add("Route" + i, new RouteEntry(route));
        }

        l.add(TclUtil.CreatePair("children", p.getList()));
        return l.getList();
    }

    @Override
    public TclObject getAttribute(ConfigAttribute attribute) throws TclException
    {
        final String aname = attribute.name.toLowerCase();

        // Handles "children" alone and "children-<kind>". ParseChild yields the kind, and an empty
        // kind lists every reservation and route.
        if (aname.equals("children") || aname.startsWith("children-"))
        {
            int lname = attribute.index;
            final String child = TclUtil.ParseChild(aname);
            if (child.length() <= 0)
            {
                TclUtil l = new TclUtil();
                for (TsPhyInfo phy : reservations)
                {
                    l.add("PhySubnet", phy);
                }
                for (String[] route : routes)
                {
                    l.add("Route", new RouteEntry(route));
                }
                return l.getList();
            }
            else if (child.equals("physubnet"))
            {
                return TclUtil.GetChildren("PhySubnet", lname, reservations);
            }
            else if (child.equals("route"))
            {
                // A negative index lists all routes; an index at or past the end throws.
                if (lname < 0)
                {
                    final TclUtil l = new TclUtil();
                    for (String[] route : routes)
                    {
                        l.add("Route", new RouteEntry(route));
                    }
                    return l.getList();
                }
                else if (lname < routes.size())
                {
                    return TclUtil.CreatePair("Route", new RouteEntry(routes.get(lname)));
                }
                else
                {
                    throw TclUtil.NoChildAt("Route", lname);
                }
            }
            else
            {
                throw TclUtil.UnknownChild("Reservation", child);
            }
        }
        else if (aname.equals("tsindex"))
        {
            return TclUtil.CreatePair("TsIndex", tsIndex);
        }
        else if (aname.equals("tsid"))
        {
            return TclUtil.CreatePair("TsId", tsId);
        }
        else if (aname.equals("tsname"))
        {
            return TclUtil.CreatePair("TsName", tsName);
        }
        else
        {
            throw TclUtil.UnknownAttribute("Reservation", aname);
        }
    }

    @Override
    public void setAttribute(ConfigAttribute attribute, TclObject newval) throws TclException
    {
        // Only the three scalar fields are writable here; children change only through create and
        // deleteChild.
        final String aname = attribute.name.toLowerCase();
        if (aname.equals("tsindex"))
        {
            tsIndex = TclUtil.ParseInt(newval);
        }
        else if (aname.equals("tsid"))
        {
            tsId = TclUtil.ParseInt(newval);
        }
        else if (aname.equals("tsname"))
        {
            tsName = newval.toString();
        }
        else
        {
            throw TclUtil.UnknownWritableAttribute("Reservation", aname);
        }
    }

    @Override
    public TclAccess getChildHandle(final List<ConfigAttribute> attrs) throws TclException
    {
        // Only the first attribute in the path is used, and a zero or negative index selects the
        // first child.
        TclUtil.DisplayTrace(attrs);
        final ConfigAttribute attr = attrs.get(0);
        final String          cn   = attr.name.toLowerCase();
        int                   in   = attr.index <= 0 ? 0 : attr.index;

        if (cn.equals("route"))
        {
            if (in < routes.size())
            {
                return new RouteEntry(routes.get(in));
            }
            else
            {
                throw TclUtil.NoChildAt("Route", in);
            }
        }
        else if (cn.equals("physubnet"))
        {
            return TclUtil.GetChild("PhySubnet", in, reservations);
        }
        else
        {
            throw TclUtil.UnknownChild("Reservation", cn);
        }
    }

    @Override
    public void deleteChild(ConfigAttribute attr) throws TclException
    {
        // As in getChildHandle, a zero or negative index targets the first child.
        final int    in = attr.index <= 0 ? 0 : attr.index;
        final String cn = attr.name.toLowerCase();

        if ("route".equals(cn))
        {
            TclUtil.DeleteListItem(routes, in, "Route");
        }
        else if ("physubnet".equals(cn))
        {
            TclUtil.DeleteListItem(reservations, in, "PhySubnet");
        }
        else
        {
            throw TclUtil.UndeletableChild("Reservation", cn);
        }
    }

    @Override
    public TclAccess create(final String childName, final TclObject... tags) throws TclException
    {
        final String cn = childName.toLowerCase();

        if (cn.equals("route"))
        {
            // The route starts as three empty strings and is stored at once. The returned view
            // shares this array, so later setAttribute calls fill in the stored route.
            String[] route      = new String[] { "", "", "" };
            Object routeAccess = new RouteEntry(route);
            routes.add(route);
            return (TclAccess) routeAccess;
        }
        else if (cn.equals("physubnet"))
        {
            // A default TsPhyInfo is appended and returned for the caller to configure.
            TsPhyInfo phy = new TsPhyInfo();
            reservations.add(phy);
            return phy;
        }
        else
        {
            throw TclUtil.UnknownChild("Reservation", cn);
        }
    }
}
