/*
 * Holds one pre-resolved ARP address range: a starting address, a node count, an outer VLAN and a
 * port. It moves that range between compact XML attributes, the Tcl attribute interface of
 * TclAccessBase, and Tcl config script text. ParseList reads a container element into a list by
 * calling parseElement on each child element, and FormatTo writes a list back through formatTo and
 * formatElement. Validate first runs validate on each item, then rejects any range that overlaps
 * an earlier range on the same outer VLAN.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class PreResolvedArpInfo extends TclAccessBase
{
    /**
     * E_ITEMS names the container element for a list, and E_ITEM names each child element in it.
     */
    public static final String E_ITEMS = "idnps";
    public static final String E_ITEM  = "idnp";

    /**
     * These limits bound both validate and the Tcl setters.
     */
    public static final int MAX_VLAN_ID = 4094;
    public static final int MAX_NODES   = 999;

    /**
     * These defaults match the fallbacks in parseElement and the values formatElement leaves out,
     * so an item at defaults round-trips as a bare element.
     */
    public int numNodes = 1;
    public String startingAddress = "";
    public int outerVlanId = 0;
    /** The port the range is for; empty for all the test cases. */
    public String phy = "";

    public PreResolvedArpInfo()
    {
        super("PreResolvedArpAddress");
    }

    public static void FormatTo(final List<PreResolvedArpInfo> items, final StringBuilder b)
    {
        // An empty list writes nothing, not even an empty container element.
        if (items.size() > 0)
        {
            XMLHandler.OpenElement(b, E_ITEMS);

            for (final PreResolvedArpInfo item : items)
            {
                item.formatTo(b);
            }

            XMLHandler.CloseElement(b, E_ITEMS);
        }
    }

    public void formatTo(final StringBuilder b)
    {
        // The element is self-closed by appending " />", so formatElement must only add
        // attributes.
        XMLHandler.StartElement(b, E_ITEM);
        formatElement(b);
        b.append(" />");
    }

    public void formatElement(final StringBuilder b)
    {
        if (startingAddress.length() > 0)
        {
            XMLHandler.FormatAttribute(b, "n", startingAddress);
        }
        // Attributes at their defaults are omitted. For example, numNodes 1 with outerVlanId 0
        // writes neither "id" nor "o", and parseElement restores 1 and 0 when they are absent.
        if (numNodes > 1) XMLHandler.FormatAttribute(b, "id", numNodes);
        if (outerVlanId > 0) XMLHandler.FormatAttribute(b, "o", outerVlanId);
        if (phy.length() > 0) XMLHandler.FormatAttribute(b, "p", phy);
    }

    /**
     * Returns null on success, otherwise the first error. Text and comment children are skipped,
     * and items parsed before a failing child stay in the caller's list, which is appended to
     * rather than cleared.
     */
    static String ParseList(final Node n, final List<PreResolvedArpInfo> items)
    {
        if (n == null) return "null IdNamePairs Element node";

        String err = null;

        if (n.getNodeName().equals(E_ITEMS))
        {
            for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
            {
                if (c.getNodeType() == Node.ELEMENT_NODE)
                {
                    final PreResolvedArpInfo e = new PreResolvedArpInfo();
                    // The break comes before the add, so the item that failed is never put in the
                    // list.
                    err = e.parseElement(c); if (err != null) break;
                    items.add(e);
                }
            }
        }
        else
        {
            err = "Do not recognize element: " + n.getNodeName();
        }

        return err;
    }

    /**
     * @param items A list of items to check the parameters of.
     * @return Null if no fields are found to be invalid, or an error string describing the problem otherwise.
     */
    public static String Validate(final List<PreResolvedArpInfo> items)
    {
        //Maps VLAN to the ranges of addresses for that VLAN inorder to determine if overlaps are allowed
        final Map<Integer, List<IpAddressUtil.Range>> ALL_RANGES_BY_VLAN = new HashMap<>();
        // Both maps are keyed by outer VLAN, so equal addresses on different VLANs pass.
        // RANGES_BY_VLAN holds BigInteger bounds from GetIpRangeInteger, while ALL_RANGES_BY_VLAN
        // holds Range objects built from the converted address. Each item is checked against both.
        final Map<Integer, List<BigInteger[]>> RANGES_BY_VLAN = new HashMap<>();
        String error = null;

        //We have to create some temporary data structures so we can determine if the addresses assigned to a vlan overlap.

        for (int i = 0; i < items.size(); ++i)
        {
            final String fieldPfx = "PreResolvedArpAddress(" + i + "): ";
            final PreResolvedArpInfo item = items.get(i);
            // Per-item checks run first, and failures carry the list index, e.g.
            // "PreResolvedArpAddress(2): Invalid StartingAddress".
            error = item.validate();
            if (error != null)
            {
                error = fieldPfx + error;
                break;
            }

            final String startingAddress = item.startingAddress;
            final int numNodes = item.numNodes;
            final int[] convertedStartingAddress = new int[8];
            if (!IpAddressUtil.ConvertIP(startingAddress, convertedStartingAddress))
            {
                error = fieldPfx + "Invalid Starting IP conversion";
                break;
            }

            // Check the address range against the ranges already defined for this vlan
            List<BigInteger[]> all;
            // The first item on a VLAN gets an empty list here, so it can never conflict.
            all = RANGES_BY_VLAN.computeIfAbsent(item.outerVlanId, k -> new ArrayList<>());

            BigInteger[] newNew = IpAddressUtil.GetIpRangeInteger(startingAddress, numNodes);

            for (BigInteger[] s : all)
            {
                if (IpAddressUtil.Intersects(s, newNew))
                {
                    error = fieldPfx + "Addresses in range starting with '" + startingAddress + "' overlap other addresses defined for vlan=" + item.outerVlanId;
                    break;
                }
            }
            // On overlap the method returns at once, and the clashing range is not recorded.
            if (error != null)
            {
                return error;
            }
            // Only ranges that passed are recorded, so every later item is compared with all
            // earlier accepted ones.
            all.add(newNew);

            // Check for overlapping ranges
            List<IpAddressUtil.Range> existing;
            existing = ALL_RANGES_BY_VLAN.computeIfAbsent(item.outerVlanId, k -> new ArrayList<>());

            IpAddressUtil.Range newRange = new IpAddressUtil.Range(convertedStartingAddress, numNodes);

            for (IpAddressUtil.Range s : existing)
            {
                if (s.intersects(newRange))
                {
                    error = fieldPfx + "Addresses in range starting with '" + startingAddress + "' overlap other addresses defined";
                    break;
                }
            }
            existing.add(newRange);

            if (error != null)
            {
                return error;
            }
        }
        // Reaching here, error is either null or was set by validate or by a failed conversion.
        return error;
    }

    String parseElement(final Node n)
    {
        // Rejects a non-element node or an element not named E_ITEM before any field is touched.
        if (n.getNodeType() != Node.ELEMENT_NODE || !n.getNodeName().equals(E_ITEM)) return "Invalid Pre-Resolved ARP element";

        final NamedNodeMap attributes = n.getAttributes();
        String err = null;
        
        try
        {
            attributes.getNamedItem("r");

            // Missing attributes fall back to defaults, and the long values are narrowed to int.
            // Fields are assigned in order, so if a helper throws part-way, the fields set before
            // it keep their new values while the exception text becomes the returned error.
            numNodes = (int)XMLHandler.GetLongAttribute(attributes, "id", 1);
            startingAddress = XMLHandler.GetStringAttribute(attributes, "n", "");
            outerVlanId = (int)XMLHandler.GetLongAttribute(attributes, "o", 0);
            phy = XMLHandler.GetStringAttribute(attributes, "p", "");
        }
        catch (Exception e)
        {
        	err = "Pre-Resolved ARP element, " + e.getMessage();
        }

        return err;
    }

    /**
     * @return Null if no fields are found to be invalid, or an error string describing the problem otherwise.
     */
    public String validate()
    {
        // Checks run in order, and the first failure wins: presence, address syntax, suffix
        // digits, node count, subnet fit, then VLAN.
        if (startingAddress == null || startingAddress.length() == 0)
        {
            return "Invalid StartingAddress";
        }

        String err = IpAddressUtil.IsValidAddress(startingAddress, true);
        if (err != null)
        {
            return "Invalid StartingAddress, " + err;
        }

        String[] ipSplit = IpAddressUtil.SplitIpAndCidr(startingAddress);

        // A suffix split off the address must be one to three digits, so "24" passes and "abc" or
        // "1234" is rejected.
        if (ipSplit.length > 1 && !ipSplit[1].matches("[0-9]{1,3}"))
        {
            return "Invalid IP CIDR /Mask: " + ipSplit[1];
        }

        // With no suffix, "/1" is passed to IsValidSubnet.
        String cidr = "/1";
        if (ipSplit.length > 1)
        {
            cidr = "/" + ipSplit[1];
        }

        // The count is checked before IsValidSubnet, which takes numNodes as input.
        if (numNodes < 1 || numNodes > MAX_NODES) return Strings.GTEandLTE("NumNodes", "1", String.valueOf(MAX_NODES));

        // The subnet result is computed and reported
        err = IpAddressUtil.IsValidSubnet(ipSplit[0], cidr, numNodes);
        if (err != null)
        {
            return "Invalid Subnet, " + err;
        }

        if (outerVlanId < 0 || outerVlanId > MAX_VLAN_ID) return Strings.GTEandLTE("OuterVlanId", "0", String.valueOf(MAX_VLAN_ID));

        return null;
    }

    /**
     * Takes a PreResolvedArpInfo, so it overloads rather than overrides Object.equals, and
     * collections calling equals(Object) won't use it. phy is not compared.
     */
    public boolean equals(final PreResolvedArpInfo other)
    {
        boolean result =
            (startingAddress.equals(other.startingAddress) &&
             numNodes == other.numNodes && outerVlanId == other.outerVlanId); 
            
        return result;
    }

    /**
     * Unlike equals, this copies phy as well.
     */
    public void copyFrom(final PreResolvedArpInfo other)
    {
        startingAddress = other.startingAddress;
        numNodes = other.numNodes;
        outerVlanId = other.outerVlanId;
        phy = other.phy;
    }

    @Override
    public void setAttribute(TclJavaObjectRef objRef, TclObject value) throws TclException
    {
        // Attribute names match case-insensitively by lowercasing. Any name starting with
        // "children" is refused because this object has no children.
        final String ucRefName = objRef.name.toLowerCase();

        if (ucRefName.startsWith("children"))
        {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        else if (ucRefName.equals("startingaddress"))
        {
            startingAddress = value.toString();
        }
        else if (ucRefName.equals("outervlanid"))
        {
            final int svalue = TclUtil.ParseInt(value);
            TclUtil.CheckRange("OuterVlanId", svalue, Long.valueOf(0L), Long.valueOf(MAX_VLAN_ID));
            outerVlanId = svalue;
        }
        else if (ucRefName.equals("numnodes"))
        {
            final int svalue = TclUtil.ParseInt(value);
            // This setter accepts 0, but validate later rejects any numNodes below 1.
            TclUtil.CheckRange("NumNodes", svalue, Long.valueOf(0L), Long.valueOf(MAX_NODES));
            numNodes = svalue;
        }
        else
        {
            throw TclUtil.UnknownAttribute(tclName, ucRefName);
        }
    }

    public void dumpTclConfig(final String tableName, final StringBuilder tclData)
    {
        // A value that is zero or empty is written as a commented-out line, e.g. "\n## ls::config
        // T -OuterVlanId 0". phy is never written.
        String enabledPrefix = "\nls::config " + tableName + " -";
        String disabledPrefix = "\n## ls::config " + tableName + " -";

        if (numNodes > 0)
        {
            tclData.append(enabledPrefix + "NumNodes " + numNodes);
        }
        else
        {
            tclData.append(disabledPrefix + "NumNodes " + numNodes);
        }
        if (startingAddress.length() > 0)
        {
            // The address is Tcl-escaped and quoted, whereas the commented-out form writes it raw.
            tclData.append(enabledPrefix + "StartingAddress \"" + TclUtil.EscapeForTcl(startingAddress) + "\"  ");
        }
        else
        {
            tclData.append(disabledPrefix + "StartingAddress " + startingAddress);
        }
        if (outerVlanId > 0)
        {
            tclData.append(enabledPrefix + "OuterVlanId " + outerVlanId);
        }
        else
        {
            tclData.append(disabledPrefix + "OuterVlanId " + outerVlanId);
        }
    }


    @Override
    public TclObject getAllAttributes() throws TclException
    {
        final TclUtil tclData = new TclUtil();

        // The result is a list of name/value pairs, which leaves phy out, as getAttribute does.
        tclData.add("NumNodes", numNodes);
        tclData.add("OuterVlanId", outerVlanId);
        tclData.add("StartingAddress", startingAddress);

        return tclData.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
    {
        final String ucRefName = objRef.name.toLowerCase();

        if (ucRefName.startsWith("children"))
        {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        else if (ucRefName.equals("numnodes"))
        {
            return TclUtil.CreatePair("NumNodes", numNodes);
        }
        else if (ucRefName.equals("startingaddress"))
        {
            return TclUtil.CreatePair("StartingAddress", startingAddress);
        }
        else if (ucRefName.equals("outervlanid"))
        {
            return TclUtil.CreatePair("OuterVlanId", outerVlanId);
        }
        else
        {
            throw TclUtil.UnknownAttribute(tclName, ucRefName);
        }
    }
}
