/*
 * Holds the settings of one Ethernet test node (interface, IP, next hop, MAC, MTU, VLAN tagging
 * and link or node counts) as public fields and lets several front ends read and write them. Tcl
 * scripts go through getAttribute and setAttribute, which match attribute names
 * case-insensitively, and getAllAttributes returns a whole name/value list. JSON input reaches the
 * same fields through updateParam, which walks the keys of a JSONObject, or through updateVw2,
 * which walks the static JSON_SETTER table. asJson and asVwJson write the fields back out as JSON
 * text. toString, equals and the two counting methods derive their results from those same fields,
 * so a new field has to be added in each of these places to be seen by all of them.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.JsonUtil;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.Set;

import org.json.simple.JSONObject;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class P_TestNode extends TclAccessBase
{
    /**
     * The only type value setAttribute accepts; isEth and typeAsString compare the type field
     * against it.
     */
    public static final String TYPE_ETH = "eth";
    /**
     * Starting mtu of a new node; toString prints the MTU only when it differs from this value.
     */
    public static final int DEFAULT_MTU = 1500;
    /**
     * Upper bound handed to TclUtil.CheckRange by setAttribute for both VlanId and InnerVlanId,
     * with 0 as the lower bound.
     */
    public static final int MAX_VLAN_ID = 4095;
    /**
     * Upper bound handed to TclUtil.CheckRange for VlanUserPriority, with 0 as the lower bound.
     */
    public static final int MAX_USER_PRIORITY = 7;

    /**
     * Every String field starts as an empty string, not null, which equals relies on because it
     * calls equals on them directly; publicIpEn and publicIp take their values from their field
     * initializers, and ethStats starts false.
     */
    public P_TestNode()
    {
        super("TestNode");
        type = TYPE_ETH;
        nodeInterface = "";
        linkMultiplier = 1;
        portIncrementedMode = false;
        numLinksOrNodes = 1;
        ip = "";
        nextHop = "";
        vlanId = 0;
        userPriority = 0;
        numVlan = 1;
        forcedEthInterface = "";
        mac = "";
        uniqueVlanAddr = false;
        mtu = DEFAULT_MTU;
        innerVlanId = 0;
        vlanTagType = 0;
        vlanDynamic = 0;
    }

    /**
     * Copies every field, including ethStats, publicIpEn and publicIp. Strings are immutable in
     * Java, so sharing their references means a later change to one node never shows up in the
     * other.
     */
    public P_TestNode(P_TestNode from)
    {
        super("TestNode");
        type = from.type;
        nodeInterface = from.nodeInterface;
        linkMultiplier = from.linkMultiplier;
        portIncrementedMode = from.portIncrementedMode;
        numLinksOrNodes = from.numLinksOrNodes;
        ip = from.ip;
        nextHop = from.nextHop;
        vlanId = from.vlanId;
        userPriority = from.userPriority;
        numVlan = from.numVlan;
        uniqueVlanAddr = from.uniqueVlanAddr;
        forcedEthInterface = from.forcedEthInterface;
        mac = from.mac;
        mtu = from.mtu;
        innerVlanId = from.innerVlanId;
        vlanTagType = from.vlanTagType;
        vlanDynamic = from.vlanDynamic;
        ethStats = from.ethStats;
        publicIpEn = from.publicIpEn;
        publicIp = from.publicIp;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("NODE: P=");
        sb.append(nodeInterface);
        sb.append(" IP=");
        sb.append(ip);
        sb.append("#");
        sb.append(numLinksOrNodes);
        if (linkMultiplier > 1)
        {
            sb.append("x");
            sb.append(linkMultiplier);
        }
        if (portIncrementedMode)
        {
            sb.append(" incrP");
        }
        if (nextHop != null && nextHop.length() > 0)
        {
            sb.append(" NH=");
            sb.append(nextHop);
        }
        if (mac != null && mac.length() > 0)
        {
            sb.append(" M=");
            sb.append(mac);
        }
        // A positive vlanDynamic takes precedence, so none of the static VLAN details (VID,
        // priority, count, uniqueIP, inner VLAN) are printed even when vlanId is set.
        if (vlanDynamic > 0)
        {
            sb.append(" VDYN=");
            sb.append(vlanDynamic);
        }
        else if (vlanId > 0)  // Only display if > 0
        {
            sb.append(" VID=");
            sb.append(vlanId);
            if (userPriority > 0)
            {
                sb.append(" Pri=" + userPriority);
            }
            if (numVlan > 0)
            {
                sb.append(" #V=");
                sb.append(numVlan);
            }
            if (uniqueVlanAddr)
            {
                sb.append(" uniqueIP");
            }
            // Inner VLAN ID and tag type are printed together, and only when an inner VLAN ID is
            // set.
            if (innerVlanId > 0)
            {
                sb.append(" inVID=");
                sb.append(innerVlanId);
                sb.append(" VTT=");
                sb.append(vlanTagType);
            }
        }
        if (forcedEthInterface != null && forcedEthInterface.length() > 0)
        {
            sb.append(" forced=");
            sb.append(forcedEthInterface);
        }
        if(mtu != DEFAULT_MTU)
        {
            sb.append(" MTU=");
            sb.append(mtu);
        }
        // The public IP is printed only when it is both enabled and non-empty.
        if(publicIpEn && publicIp!=null && publicIp.length()>0)
        {
            sb.append(" publicIP=");
            sb.append(publicIp);
        }
        return sb.toString();
    }

    /**
     * Two nodes are equal only when the other object is a P_TestNode and the type and every field
     * in the list match, Strings by content and the rest by value. Both nodes' String fields must
     * be non-null here, which the constructors arrange by starting them as empty strings.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof P_TestNode)
        {
            P_TestNode node = (P_TestNode)obj;
            // Type is compared first so nodes of different types are rejected before the long
            // field comparison.
            if (!node.type.equals(type))
            {
                return false;
            }

            // Check generic aspects of the node
            if (node.nodeInterface.equals(nodeInterface) &&
                node.ip.equals(ip) &&
                node.linkMultiplier == linkMultiplier &&
                node.portIncrementedMode == portIncrementedMode &&
                node.numLinksOrNodes == numLinksOrNodes &&
                node.nextHop.equals(nextHop) &&
                node.vlanId == vlanId &&
                node.userPriority == userPriority &&
                node.numVlan == numVlan &&
                node.uniqueVlanAddr == uniqueVlanAddr &&
                node.forcedEthInterface.equals(forcedEthInterface) &&
                node.mac.equals(mac) &&
                node.mtu == mtu &&
                node.innerVlanId == innerVlanId &&
                vlanTagType == node.vlanTagType &&
                vlanDynamic == node.vlanDynamic &&
                ethStats == node.ethStats &&
                publicIpEn == node.publicIpEn &&
                publicIp.equals(node.publicIp))
            {
                return true;
            }
        }
        return false;
    }

    public final boolean isEth()
    {
        return TYPE_ETH.equals(type);
    }

    /**
     * Always false; setAttribute rejects "atm" and always leaves the type as "eth".
     */
    @Deprecated
    public final boolean isAtm()
    {
        return false;
    }

    /**
     * Returns "eth" for the eth type and "invalid" for anything else, including a null type,
     * because TYPE_ETH.equals(null) is false.
     */
    public final String typeAsString()
    {
        if (TYPE_ETH.equals(type))
        {
            return TYPE_ETH;
        }
        else
        {
            return "invalid";
        }
    }

    /**
     * Counts the IP addresses the node needs. Examples with numLinksOrNodes 4: port-incremented
     * with linkMultiplier 3 gives 1 + 4 = 5; port-incremented with linkMultiplier 1 gives 1; not
     * port-incremented with linkMultiplier 3 gives 4 * 3 = 12; otherwise 4.
     */
    public int getNumberOfIpAddresses()
    {
        if (portIncrementedMode)
        {
            if (linkMultiplier > 1)
            {
                // Link multiplier exists along with port-based incrementing. The current design is that we will allocate one IP address per port.
                return 1 + numLinksOrNodes;
            }
            else
            {
                // Normal, no link multiplier.  Use only one IP address for all instances.
                return 1;
            }
        }
        // Outside port-incremented mode each node instance gets its own address, so the count
        // matches getNumberOfNodes.
        if (linkMultiplier > 1)
        {
            return numLinksOrNodes * linkMultiplier;
        }
        return numLinksOrNodes;
    }

    /**
     * Port-incremented mode has no effect here: numLinksOrNodes 4 with linkMultiplier 3 gives 12
     * nodes in either mode, and a multiplier of 1 or less leaves the count at numLinksOrNodes.
     */
    public int getNumberOfNodes()
    {
        if (linkMultiplier > 1)
        {
            return numLinksOrNodes * linkMultiplier;
        }
        else
        {
            return numLinksOrNodes;
        }
    }

    /**
     * Builds one flat Tcl list of name/value entries whose names are the capitalised forms
     * getAttribute returns. Type, LinkMultiplier and PortIncrementedModeOn are not included,
     * although getAttribute answers them one at a time.
     */
    public TclObject getAllAttributes() throws TclException
    {
        TclUtil util = new TclUtil();
        util.add("Class", "TestNode");
        util.add("EthStatsEnabled", this.ethStats);
        util.add("ForcedEthInterface", forcedEthInterface);
        util.add("InnerVlanId", innerVlanId);
        util.add("Ip", ip);
        util.add("Mac", mac);
        util.add("Mtu", mtu);
        util.add("NextHop", nextHop);
        util.add("NumLinksOrNodes", numLinksOrNodes);
        util.add("NumVlan", numVlan);
        util.add("Phy", nodeInterface);
        util.add("PublicIpEnabled",publicIpEn);
        util.add("PublicIp", publicIp);
        util.add("UniqueVlanAddr", uniqueVlanAddr);
        util.add("VlanDynamic", vlanDynamic);
        util.add("VlanId", vlanId);
        util.add("VlanTagType", vlanTagType);
        util.add("VlanUserPriority", userPriority);
        return util.getList();
    }

    public TclObject getAttribute(TclJavaObjectRef javaRef) throws TclException
    {
        // Lower-casing makes the lookup case-insensitive: "VlanId", "VLANID" and "vlanid" all
        // reach the same branch, and the reply uses the capitalised name. LinkMultiplier is
        // returned as text with a suffix, e.g. 1 becomes "1/Deprecated, no longer used", and any
        // name not listed throws UnknownAttribute.
        String name = javaRef.name.toLowerCase();
        if (name.equals("children") || name.startsWith("children-"))
        {
            // A test node has no children, so "children" and every "children-..." name raise an
            // error instead of a value.
            throw TclUtil.NoChildrenMsg(tclName);
        }

        else if (name.equals("type"))               return TclUtil.CreatePair("Type", type);
        else if (name.equals("phy"))                return TclUtil.CreatePair("Phy", nodeInterface);
        else if (name.equals("ip"))                 return TclUtil.CreatePair("Ip", ip);

        // Link multiplier is deprecated
        else if (name.equals("linkmultiplier"))		return TclUtil.CreatePair("LinkMultiplier", linkMultiplier + "/Deprecated, no longer used");

        else if (name.equals("portincrementedmodeon"))  return TclUtil.CreatePair("PortIncrementedModeOn", portIncrementedMode);
        else if (name.equals("numlinksornodes"))        return TclUtil.CreatePair("NumLinksOrNodes", numLinksOrNodes);
        
        else if (name.equals("mac"))                return TclUtil.CreatePair("Mac", mac);
        else if (name.equals("mtu"))                return TclUtil.CreatePair("Mtu", mtu);
        else if (name.equals("nexthop"))            return TclUtil.CreatePair("NextHop", nextHop);

        else if (name.equals("vlanid"))             return TclUtil.CreatePair("VlanId", vlanId);
        else if (name.equals("vlanuserpriority"))   return TclUtil.CreatePair("VlanUserPriority", userPriority);
        else if (name.equals("numvlan"))            return TclUtil.CreatePair("NumVlan", numVlan);
        else if (name.equals("uniquevlanaddr"))     return TclUtil.CreatePair("UniqueVlanAddr", uniqueVlanAddr);
        else if (name.equals("innervlanid"))        return TclUtil.CreatePair("InnerVlanId", innerVlanId);
        else if (name.equals("vlantagtype"))        return TclUtil.CreatePair("VlanTagType", vlanTagType);
        else if (name.equals("vlandynamic"))        return TclUtil.CreatePair("VlanDynamic", vlanDynamic);

        else if (name.equals("forcedethinterface")) return TclUtil.CreatePair("ForcedEthInterface", forcedEthInterface);
        else if (name.equals("ethstatsenabled"))    return TclUtil.CreatePair("EthStatsEnabled", ethStats);
        else if (name.equals("publicipenabled"))    return TclUtil.CreatePair("PublicIpEnabled", publicIpEn);
        else if (name.equals("publicip"))           return TclUtil.CreatePair("PublicIp", publicIp);

        // These parameters cannot be modified
        else if (name.equals("class"))              return TclUtil.CreatePair("Class", "TestNode");

        else throw TclUtil.UnknownAttribute(tclName, name);
    }

    /**
     * Names are matched lower-cased; string values are trimmed, and phy and forcedethinterface are
     * also lower-cased, while numbers go through TclUtil.ParseInt and flags through
     * TclUtil.ParseBoolean. vpi, startingvci and linkmultiplier are accepted but only logged,
     * leaving every field unchanged. Any other unlisted name, "class" included, throws
     * UnknownWritableAttribute.
     */
    public void setAttribute(TclJavaObjectRef javaRef, TclObject value) throws TclException
    {
        String name = javaRef.name.toLowerCase();
        if (name.equals("type"))
        {
            // The type is written as "eth" before the value is checked, so it ends up "eth"
            // whichever branch runs. The match ignores case, so "ETH" is accepted.
            type = TYPE_ETH;
            if (TYPE_ETH.equalsIgnoreCase(value.toString()))
            {
                // Valid type
            }
            else if ("atm".equalsIgnoreCase(value.toString()))
            {
                // "atm" gets its own message so a script still using it learns that it is no
                // longer accepted.
                throw TclUtil.GenericException("Invalid TestNode.type, must be " + TYPE_ETH + ", atm no longer used");
            }
            else
            {
                throw TclUtil.GenericException("Invalid TestNode.type, must be " + TYPE_ETH);
            }
        }
        else if (name.equals("phy"))
            nodeInterface = value.toString().toLowerCase().trim();
        else if (name.equals("ip"))
            ip = value.toString().trim();
        else if (name.equals("vpi"))
        {
            // No longer supported
            TclUtil.Log(TclUtil.LOG_ERROR, "TestNode.vpi deprecated, ATM no longer used");
        }
        else if (name.equals("startingvci"))
        {
            // No longer supported
            TclUtil.Log(TclUtil.LOG_ERROR, "TestNode.startingvci deprecated, ATM no longer used");
        }
        else if (name.equals("linkmultiplier"))
        {
            // No longer supported
            TclUtil.Log(TclUtil.LOG_ERROR, "TestNode.linkMultiplier deprecated, ATM no longer used");
        }
        else if (name.equals("numlinksornodes"))
            numLinksOrNodes = TclUtil.ParseInt(value);
        else if (name.equals("mac"))
            mac = value.toString().trim();
        else if (name.equals("mtu"))
            mtu = TclUtil.ParseInt(value);
        else if (name.equals("nexthop"))
            nextHop = value.toString().trim();
        else if (name.equals("vlanid"))
        {
            // CheckRange runs before the field is written, so if it throws for a value such as
            // 5000 (above 4095), vlanId keeps its old value.
            TclUtil.CheckRange("VlanId", TclUtil.ParseInt(value), Long.valueOf(0), new Long(MAX_VLAN_ID));
            vlanId = TclUtil.ParseInt(value);
        }
        else if (name.equals("vlanuserpriority"))
        {
            // Same check-then-store order, with a range of 0 to 7.
            TclUtil.CheckRange("VlanUserPriority", TclUtil.ParseInt(value), Long.valueOf(0), new Long(MAX_USER_PRIORITY));
            userPriority = TclUtil.ParseInt(value);
        }
        else if (name.equals("innervlanid"))
        {
            // The inner VLAN ID uses the same 0 to 4095 bound as the outer one.
            TclUtil.CheckRange("InnerVlanId", TclUtil.ParseInt(value), Long.valueOf(0), new Long(P_TestNode.MAX_VLAN_ID));
            innerVlanId = TclUtil.ParseInt(value);
        }
        else if (name.equals("vlantagtype"))
        {
            // TODO - validate
            vlanTagType = TclUtil.ParseInt(value);
        }
        else if (name.equals("vlandynamic"))
        {
            // Only VlanId, VlanUserPriority and InnerVlanId go through CheckRange; vlanDynamic,
            // numVlan, numLinksOrNodes and mtu are stored as parsed.
            vlanDynamic = TclUtil.ParseInt(value);
        }
        else if (name.equals("numvlan"))
        {
            numVlan = TclUtil.ParseInt(value);
        }
        else if (name.equals("uniquevlanaddr"))
            uniqueVlanAddr = TclUtil.ParseBoolean(value);
        else if (name.equals("forcedethinterface"))
            forcedEthInterface = value.toString().toLowerCase().trim();
        else if (name.equals("ethstatsenabled"))
            ethStats = TclUtil.ParseBoolean(value);
        else if (name.equals("publicipenabled"))
        {
            // publicIpEn and publicIp are written only here; updateParam and JSON_SETTER have no
            // entries for them.
            publicIpEn = TclUtil.ParseBoolean(value);
        }
        else if (name.equals("publicip"))
        {
            publicIp = value.toString().trim();
        }
        else
        {
            throw TclUtil.UnknownWritableAttribute(tclName, name);
        }
    }

    /**
     * Strips suffixes from a port name to get the physical port. "eth1v6_a" cuts at "v6" (index 4)
     * to "eth1"; "eth2_custom" cuts at "_" to "eth2". A match at index 0 is not cut, so "_x" comes
     * back unchanged.
     */
    public static final String GetPhysicalName(String portName)
    {
        // Guard against invalid port names
        String result = portName;
        try
        {
            // First check if custom port name, if so, get physical port name that it uses
            int v6pos = result.indexOf("v6");
            // The check is for a position above 0, so a name that begins with "v6" is left whole.
            if (v6pos > 0)
            {
                result = result.substring(0, v6pos);
            }
            int usepos = result.indexOf("_");
            if (usepos > 0)
            {
                result = result.substring(0, usepos);
            }
        }
        catch (Exception e)
        {
            // A null portName makes indexOf throw; the exception is caught, a message goes to
            // standard output, and the null input is returned.
            System.out.println("Invalid PHY Name: " + portName);
        }
        return result;
    }

    // note - name, and type are not allowed to be updated
    public String updateParam(JSONObject o)
    {
        // Applies each key of the JSON object to the field it names, matching keys
        // case-insensitively. It returns the first error as a string and stops there, leaving keys
        // already handled applied; null means every key was applied. json-simple's JSONObject is a
        // HashMap, so the key order, and which bad key is reported first, is not fixed. String
        // values are stored as given, without the trimming and lower-casing setAttribute does, and
        // numbers are not range-checked. A "name" or "type" key falls to the unknown-attribute
        // error.
        for (String name : (Set<String>) o.keySet())
        {
            // A null key stops the whole update with an error, before any value lookup.
            if (name == null) return "NULL json name";

            String value = JsonUtil.RetrieveJsonPathValue(o, name);
            // Values are read as strings through JsonUtil.RetrieveJsonPathValue, and a missing
            // value is reported rather than stored.
            if (value == null) return "NULL value for '" + name + "'";

            //name      - do not update name
            //type      - do not update type
            if (name.equalsIgnoreCase("forcedEthInterface"))
            {
                forcedEthInterface = value;
            }
            else if (name.equalsIgnoreCase("innerVlanId"))
            {
                try 
                {
                	// Integer.parseInt accepts only plain integer text: "100" works, while "100.0"
                	// or "" returns the error message.
                	innerVlanId = Integer.parseInt(value);
                }
                catch(NumberFormatException ex)
                {
                    return "Invalid TestNode.innerVlanId value";
                }
            }
            else if (name.equalsIgnoreCase("Ip"))
            {
                ip = value;
            }
            else if (name.equalsIgnoreCase("Mac"))
            {
                mac = value;
            }
            else if (name.equalsIgnoreCase("mtu"))
            {
                try
                {
                    mtu = Integer.parseInt(value);
                }
                catch(NumberFormatException ex)
                {
                    return "Invalid TestNode.mtu value";
                }
            }
            else if (name.equalsIgnoreCase("nextHop"))
            {
                nextHop = value;
            }
            else if (name.equalsIgnoreCase("numLinksOrNodes"))
            {
                try
                {
                    numLinksOrNodes = Integer.parseInt(value);
                }
                catch(NumberFormatException ex)
                {
                    return "Invalid TestNode.numLinksOrNodes value";
                }
            }
            else if (name.equalsIgnoreCase("numVlan") || name.equalsIgnoreCase("numVlans"))
            {
                try
                {
                    numVlan = Integer.parseInt(value);
                }
                catch(NumberFormatException ex)
                {
                    return "Invalid TestNode.numVlan value";
                }
            }
            else if (name.equalsIgnoreCase("phy"))
            {
                nodeInterface = value;
            }
            else if (name.equalsIgnoreCase("uniqueVlanAddr"))
            {
                // Set true only when the text equals DataUtil.TRUE exactly; any other text sets it
                // false.
                uniqueVlanAddr = DataUtil.TRUE.equals(value);
            }
            else if (name.equalsIgnoreCase("vlanDynamic"))
            {
                try
                {
                	vlanDynamic = Integer.parseInt(value);
                }
                catch(NumberFormatException ex)
                {
                    return "Invalid TestNode.vlanDynamic value";
                }
            }
            else if (name.equalsIgnoreCase("vlanId"))
            {
                try
                {
                    vlanId = Integer.parseInt(value);
                }
                catch(NumberFormatException ex)
                {
                    return "Invalid TestNode.vlanId value";
                }
            }
            else if (name.equalsIgnoreCase("vlanTagType"))
            {
                try
                {
                    vlanTagType = Integer.parseInt(value);
                }
                catch(NumberFormatException ex)
                {
                    return "Invalid TestNode.vlanTagType value";
                }
            }
            else if (name.equalsIgnoreCase("vlanUserPriority"))
            {
                try
                {
                    userPriority = Integer.parseInt(value);
                }
                catch(NumberFormatException ex)
                {
                    return "Invalid TestNode.vlanId value";
                }
            }
            else if (name.equalsIgnoreCase("ethStatsEnabled"))
            {
            	// Boolean.parseBoolean gives true only for "true", ignoring case; every other
            	// text, including "1" or "yes", gives false.
            	ethStats = Boolean.parseBoolean(value);
            }
            else if (name.equalsIgnoreCase("class"))
            {
            	// "class" changes nothing; it only passes when its value is "testnode" in any
            	// case, and any other value ends the update with an error.
            	if(! "testnode".equalsIgnoreCase(value)) return "class attribute cannot be changed";
            }
            else
            {
                // Unknown name
                return "Unknown writeable TestNode attribute '" + name + "'";
            }
        }
        return null;
    }

    /**
     * Appends the writable fields as comma-separated "name": value lines at the given indent,
     * starting and ending with a newline but without surrounding braces, so the caller supplies
     * the enclosing object. Apart from "class", the key names match those in JSON_SETTER, so
     * output read by updateVw2 maps back to the same fields. publicIpEn and publicIp are not
     * written.
     */
    public void asJson(final StringBuilder json, final String indent)
    {
        json.append("\n");
        JsonUtil.Print(json, indent, "class", "TestNode");
        json.append(",\n");
        JsonUtil.Print(json, indent, "ethStatsEnabled", this.ethStats);
        json.append(",\n");
        JsonUtil.Print(json, indent, "forcedEthInterface", forcedEthInterface);
        json.append(",\n");
        JsonUtil.Print(json, indent, "innerVlanId", innerVlanId);
        json.append(",\n");
        JsonUtil.Print(json, indent, "ip", ip);
        json.append(",\n");
        // mac is the only value passed through JsonUtil.Escape before printing.
        JsonUtil.Print(json, indent, "mac", JsonUtil.Escape(mac));
        json.append(",\n");
        JsonUtil.Print(json, indent, "mtu", mtu);
        json.append(",\n");
        JsonUtil.Print(json, indent, "nextHop", nextHop);
        json.append(",\n");
        JsonUtil.Print(json, indent, "numLinksOrNodes", numLinksOrNodes);
        json.append(",\n");
        JsonUtil.Print(json, indent, "numVlan", numVlan);
        json.append(",\n");
        JsonUtil.Print(json, indent, "phy", nodeInterface);
        json.append(",\n");
        JsonUtil.Print(json, indent, "uniqueVlanAddr", uniqueVlanAddr);
        json.append(",\n");
        JsonUtil.Print(json, indent, "vlanDynamic", vlanDynamic);
        json.append(",\n");
        JsonUtil.Print(json, indent, "vlanId", vlanId);
        json.append(",\n");
        JsonUtil.Print(json, indent, "vlanUserPriority", userPriority);
        json.append(",\n");
        JsonUtil.Print(json, indent, "vlanTagType", vlanTagType);
        json.append("\n");
    }

    /**
     * Writes "class" and "type" at a fixed indent of eleven spaces, then a "defaultValue" array
     * with one object per field, each holding a name, a label and the current value. The indent
     * argument applies only to the entries inside those objects. It covers the same fields as
     * asJson, and the caller must close the enclosing object.
     */
    public void asVwJson(final StringBuilder json, final String indent)
    {
        JsonUtil.Print(json, "           ", "class", "TestNode");
        json.append(",\n");
        JsonUtil.Print(json, "           ", "type", "object");
        json.append(",\n");
        json.append("           \"defaultValue\": [\n");
        json.append("           {\n");
        JsonUtil.Print(json, indent, "name", "ethStatsEnabled");
        json.append(",\n");
        JsonUtil.Print(json, indent, "label", "Enable eth Stats");
        json.append(",\n");
        JsonUtil.Print(json, indent, "value", this.ethStats);
        json.append("\n           },\n");
        json.append("           {\n");
        JsonUtil.Print(json, indent, "name", "forcedEthInterface");
        json.append(",\n");
        JsonUtil.Print(json, indent, "label", "Force traffic out port");
        json.append(",\n");
        JsonUtil.Print(json, indent, "value", forcedEthInterface);
        json.append("\n           },\n");
        json.append("           {\n");
        JsonUtil.Print(json, indent, "name", "innerVlanId");
        json.append(",\n");
        JsonUtil.Print(json, indent, "label", "Inner VLAN ID");
        json.append(",\n");
        JsonUtil.Print(json, indent, "value", innerVlanId);
        json.append("\n           },\n");
        json.append("           {\n");
        JsonUtil.Print(json, indent, "name", "ip");
        json.append(",\n");
        JsonUtil.Print(json, indent, "label", "IP Address");
        json.append(",\n");
        JsonUtil.Print(json, indent, "value", ip);
        json.append("\n           },\n");
        json.append("           {\n");
        JsonUtil.Print(json, indent, "name", "mac");
        json.append(",\n");
        JsonUtil.Print(json, indent, "label", "MAC Address");
        json.append(",\n");
        JsonUtil.Print(json, indent, "value", JsonUtil.Escape(mac));
        json.append("\n           },\n");
        json.append("           {\n");
        JsonUtil.Print(json, indent, "name", "mtu");
        json.append(",\n");
        JsonUtil.Print(json, indent, "label", "Maximum Transmission Unit (MTU)");
        json.append(",\n");
        JsonUtil.Print(json, indent, "value", mtu);
        json.append("\n           },\n");
        json.append("           {\n");
        JsonUtil.Print(json, indent, "name", "nextHop");
        json.append(",\n");
        JsonUtil.Print(json, indent, "lable", "Next Hop");
        json.append(",\n");
        JsonUtil.Print(json, indent, "value", nextHop);
        json.append("\n           },\n");
        json.append("           {\n");
        JsonUtil.Print(json, indent, "name", "numLinksOrNodes");
        json.append(",\n");
        JsonUtil.Print(json, indent, "lable", "Number of Links Or Nodes");
        json.append(",\n");
        JsonUtil.Print(json, indent, "value", numLinksOrNodes);
        json.append("\n           },\n");
        json.append("           {\n");
        JsonUtil.Print(json, indent, "name", "numVlan");
        json.append(",\n");
        JsonUtil.Print(json, indent, "label", "Number of VLAN");
        json.append(",\n");
        JsonUtil.Print(json, indent, "value", numVlan);
        json.append("\n           },\n");
        json.append("           {\n");
        JsonUtil.Print(json, indent, "name", "phy");
        json.append(",\n");
        JsonUtil.Print(json, indent, "label", "Physical Interface");
        json.append(",\n");
        JsonUtil.Print(json, indent, "value", nodeInterface);
        json.append("\n           },\n");
        json.append("           {\n");
        JsonUtil.Print(json, indent, "name", "uniqueVlanAddr");
        json.append(",\n");
        JsonUtil.Print(json, indent, "label", "Unique VLAN Address");
        json.append(",\n");
        JsonUtil.Print(json, indent, "value", uniqueVlanAddr);
        json.append("\n           },\n");
        json.append("           {\n");
        JsonUtil.Print(json, indent, "name", "vlanDynamic");
        json.append(",\n");
        JsonUtil.Print(json, indent, "label", "VLAN Dynamic");
        json.append(",\n");
        JsonUtil.Print(json, indent, "value", vlanDynamic);
        json.append("\n           },\n");
        json.append("           {\n");
        JsonUtil.Print(json, indent, "name", "vlanId");
        json.append(",\n");
        JsonUtil.Print(json, indent, "label", "VLAN ID (0 = VLAN Disable");
        json.append(",\n");
        JsonUtil.Print(json, indent, "value", vlanId);
        json.append("\n           },\n");
        json.append("           {\n");
        JsonUtil.Print(json, indent, "name", "vlanUserPriority");
        json.append(",\n");
        JsonUtil.Print(json, indent, "lable", "VLAN User Priority");
        json.append(",\n");
        JsonUtil.Print(json, indent, "value", userPriority);
        json.append("\n           },\n");
        json.append("           {\n");
        JsonUtil.Print(json, indent, "name", "vlanTagType");
        json.append(",\n");
        JsonUtil.Print(json, indent, "label", "VLAN Tag Type");
        json.append(",\n");
        JsonUtil.Print(json, indent, "value", vlanTagType);
        // The last array element is closed without a trailing comma, then the array itself is
        // closed.
        json.append("\n           }\n");
        json.append("          ]\n");
    }

    // allowed to be updated
    public boolean ethStats;

    //  force traffic for this link to the specified physical interface regardless of of the dest mac, etc
    public String forcedEthInterface;

    // VLAN
    public int innerVlanId;

    // allowed to be updated
    public String ip;

    // allowed to be updated
    public String mac; // ASCII char rep of mac addr binary value

    // allowed to be updated
    public int mtu;

    // allowed to be updated
    public String nextHop;

    // allowed to be updated
    public int numLinksOrNodes;

    // allowed to be updated
    public int numVlan;

    // allowed to be updated
    public String nodeInterface;

    // not part of RaptorP baseline/updates yet
    public boolean publicIpEn = false;
    /**
     * Starts as an empty string so equals can call publicIp.equals; only setAttribute changes this
     * field and publicIpEn afterwards.
     */
    public String publicIp = "";

    // allowed to be updated
    public boolean uniqueVlanAddr;

    // allowed to be updated
    public int vlanDynamic;

    // allowed to be updated
    public int vlanId;

    // allowed to be updated
    public int vlanTagType;

    //not allowed to be updated
    public String type;

    /**
     * Multiplies numLinksOrNodes in getNumberOfNodes and getNumberOfIpAddresses when above 1.
     * Within this class only the constructors assign it, because setAttribute only logs for
     * linkmultiplier, and getAttribute reports it with a deprecation suffix.
     */
    public int linkMultiplier;

    /**
     * When true, getNumberOfIpAddresses counts one shared address, or one per link plus one when
     * linkMultiplier is above 1. Within this class only the constructors assign it.
     */
    public boolean portIncrementedMode;

    // VLAN
    public int userPriority;

    /**
     * Setter table used by updateVw2, one entry per JSON key. Each entry pairs a key with a value
     * kind (BOOLEAN, STRING or INT) and overrides the matching typed update method to store the
     * value into one field of the node passed as to. The keys are the same names asJson writes.
     */
    private static final JsonUtil.JsonSetter[] JSON_SETTER = new JsonUtil.JsonSetter[]
    {
        new JsonUtil.JsonSetter<P_TestNode>("ethStatsEnabled", JsonUtil.JsonSetter.Type.BOOLEAN)
        {
            @Override
            public void update(final P_TestNode to, final Boolean value)
            {
                // The Boolean value is unboxed into the primitive ethStats field.
                to.ethStats = value;
            }
        },
        new JsonUtil.JsonSetter<P_TestNode>("forcedEthInterface", JsonUtil.JsonSetter.Type.STRING)
        {
            @Override
            public void update(final P_TestNode to, final String value)
            {
                to.forcedEthInterface = value;
            }
        },
        new JsonUtil.JsonSetter<P_TestNode>("innerVlanId", JsonUtil.JsonSetter.Type.INT)
        {
            @Override
            public void update(final P_TestNode to, final int value)
            {
                to.innerVlanId = value;
            }
        },
        new JsonUtil.JsonSetter<P_TestNode>("ip", JsonUtil.JsonSetter.Type.STRING)
        {
            @Override
            public void update(final P_TestNode to, final String value)
            {
                to.ip = value;
            }
        },
        new JsonUtil.JsonSetter<P_TestNode>("mac", JsonUtil.JsonSetter.Type.STRING)
        {
            @Override
            public void update(final P_TestNode to, final String value)
            {
                to.mac = value;
            }
        },
        new JsonUtil.JsonSetter<P_TestNode>("mtu", JsonUtil.JsonSetter.Type.INT)
        {
            @Override
            public void update(final P_TestNode to, final int value)
            {
                to.mtu = value;
            }
        },
        new JsonUtil.JsonSetter<P_TestNode>("nextHop", JsonUtil.JsonSetter.Type.STRING)
        {
            @Override
            public void update(final P_TestNode to, final String value)
            {
                to.nextHop = value;
            }
        },
        new JsonUtil.JsonSetter<P_TestNode>("numLinksOrNodes", JsonUtil.JsonSetter.Type.INT)
        {
            @Override
            public void update(final P_TestNode to, final int value)
            {
                to.numLinksOrNodes = value;
            }
        },
        new JsonUtil.JsonSetter<P_TestNode>("numVlan", JsonUtil.JsonSetter.Type.INT)
        {
            @Override
            public void update(final P_TestNode to, final int value)
            {
                to.numVlan = value;
            }
        },
        new JsonUtil.JsonSetter<P_TestNode>("phy", JsonUtil.JsonSetter.Type.STRING)
        {
            @Override
            public void update(final P_TestNode to, final String value)
            {
                // The "phy" key writes nodeInterface, the same mapping setAttribute and
                // updateParam use.
                to.nodeInterface = value;
            }
        },
        new JsonUtil.JsonSetter<P_TestNode>("uniqueVlanAddr", JsonUtil.JsonSetter.Type.BOOLEAN)
        {
            @Override
            public void update(final P_TestNode to, final Boolean value)
            {
                // The Boolean value is unboxed into the primitive uniqueVlanAddr field.
                to.uniqueVlanAddr = value;
            }
        },
        new JsonUtil.JsonSetter<P_TestNode>("vlanDynamic", JsonUtil.JsonSetter.Type.INT)
        {
            @Override
            public void update(final P_TestNode to, final int value)
            {
                to.vlanDynamic = value;
            }
        },
        new JsonUtil.JsonSetter<P_TestNode>("vlanId", JsonUtil.JsonSetter.Type.INT)
        {
            @Override
            public void update(final P_TestNode to, final int value)
            {
                to.vlanId = value;
            }
        },
        new JsonUtil.JsonSetter<P_TestNode>("vlanUserPriority", JsonUtil.JsonSetter.Type.INT)
        {
            @Override
            public void update(final P_TestNode to, final int value)
            {
                // The "vlanUserPriority" key writes the userPriority field, as in the other input
                // paths.
                to.userPriority = value;
            }
        },
        new JsonUtil.JsonSetter<P_TestNode>("vlanTagType", JsonUtil.JsonSetter.Type.INT)
        {
            @Override
            public void update(final P_TestNode to, final int value)
            {
                to.vlanTagType = value;
            }
        },
    };

    /**
     * Runs every setter in JSON_SETTER in array order against the object, each handling its own
     * key. The first non-null error stops the loop and is returned, leaving setters earlier in the
     * table already applied; null means all setters ran. Keys in the object that have no entry in
     * the table are not looked at here.
     */
    public String updateVw2(final JSONObject o)
    {
        for (final JsonUtil.JsonSetter<P_TestNode> setter : P_TestNode.JSON_SETTER)
        {
            final String err = setter.update(this, o);
            // Returning at the first error means later entries in the table are not run for this
            // object.
            if (err != null) return err;
        }
        return null;
    }
}
