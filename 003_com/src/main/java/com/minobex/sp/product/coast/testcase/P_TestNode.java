/*
 * Holds the settings of one test node (interface, addresses, VLAN tagging, MTU, public IP) and
 * translates them between a Tcl attribute interface and JSON. On the Tcl side, getAllAttributes,
 * getAttribute and setAttribute match attribute names without regard to case and raise Tcl errors.
 * On the JSON side, updateParam and updateVw2 read settings in, and asJson and asVwJson write them
 * out. getNumberOfIpAddresses and getNumberOfNodes derive counts from numLinksOrNodes,
 * linkMultiplier and portIncrementedMode. All of these methods read and write the same public
 * fields directly, and the code here only ever sets type to eth.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.ConfigAttribute;
import com.minobex.sp.common.JsonFormat;
import com.minobex.sp.common.JsonFormat.AttributeSetter;
import com.minobex.sp.common.JsonFormat.AttributeSetter.ValueType;
import com.minobex.sp.common.TclConfigNode;
import com.minobex.sp.common.TclUtil;

import java.util.Set;

import org.json.simple.JSONObject;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class P_TestNode extends TclConfigNode
{
    /**
     * The only type value the class recognises; isEth, typeAsString and setAttribute compare
     * against it, and both constructors start from it.
     */
    public static final String TYPE_ETH = "eth";

    /**
     * Default for mtu in the no-argument constructor; toString prints MTU only when mtu differs
     * from this value.
     */
    public static final int DEFAULT_MTU = 1500;
    /**
     * Inclusive upper bound handed to the range check for vlanId and innerVlanId in setAttribute,
     * the largest 12-bit IEEE 802.1Q VLAN identifier.
     */
    public static final int MAX_VLAN_ID = 4095;
    /**
     * Inclusive upper bound handed to the range check for userPriority in setAttribute, the
     * largest value of the 3-bit 802.1Q priority field.
     */
    public static final int MAX_USER_PRIORITY = 7;

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Instance Data
    //////////////////////////////////////////////////////////////////////////////////////////////
    public String type = TYPE_ETH;
    /**
     * Exposed as "Phy"/"phy"; setAttribute lowercases and trims it, while updateParam and
     * updateVw2 store the value as given.
     */
    public String nodeInterface;
    /**
     * Read by toString, equals and both count methods, but setAttribute only logs when asked to
     * change it, and no JSON path sets it, so it keeps 1 unless the clone constructor copies
     * another value.
     */
    public int linkMultiplier;
    public int numLinksOrNodes;
    /**
     * Chooses the formula in getNumberOfIpAddresses; getAttribute reports it, but none of
     * setAttribute, updateParam or updateVw2 writes it.
     */
    public boolean portIncrementedMode;
    public String ip;
    public String mac;
    public String nextHop;
    public int vlanId;
    public int userPriority;
    public int numVlan;
    public boolean uniqueVlanAddr;
    public String forcedEthInterface;
    public int mtu;
    public int innerVlanId;
    public int vlanTagType;
    /**
     * When above zero, toString prints it in place of the whole static VLAN block.
     */
    public int vlanDynamic;
    public boolean ethStats;
    /**
     * Set through setAttribute and reported by the Tcl getters; toString prints publicIp only when
     * this flag is on and the address is non-empty.
     */
    public boolean publicIpEn = false;
    public String publicIp = "";

    /**
     * Starts every String field as empty rather than null, so the length checks in toString and
     * the String comparisons in equals begin from non-null values; ethStats, publicIpEn and
     * publicIp keep their field initialisers.
     */
    public P_TestNode()
    {
        super("TestNode");
        this.type = TYPE_ETH;
        this.nodeInterface = "";
        this.linkMultiplier = 1;
        this.portIncrementedMode = false;
        this.numLinksOrNodes = 1;
        this.ip = "";
        this.nextHop = "";
        this.vlanId = 0;
        this.userPriority = 0;
        this.numVlan = 1;
        this.forcedEthInterface = "";
        this.mac = "";
        this.uniqueVlanAddr = false;
        this.mtu = DEFAULT_MTU;
        this.innerVlanId = 0;
        this.vlanTagType = 0;
        this.vlanDynamic = 0;
    }

    // Clone Constructor
    public P_TestNode(P_TestNode other)
    {
        // Copies each field one by one; String fields share the same immutable instances, so later
        // changes to either node never show in the other.
        super("TestNode");
        this.type = other.type;
        this.nodeInterface = other.nodeInterface;
        this.linkMultiplier = other.linkMultiplier;
        this.portIncrementedMode = other.portIncrementedMode;
        this.numLinksOrNodes = other.numLinksOrNodes;
        this.ip = other.ip;
        this.nextHop = other.nextHop;
        this.vlanId = other.vlanId;
        this.userPriority = other.userPriority;
        this.numVlan = other.numVlan;
        this.uniqueVlanAddr = other.uniqueVlanAddr;
        this.forcedEthInterface = other.forcedEthInterface;
        this.mac = other.mac;
        this.mtu = other.mtu;
        this.innerVlanId = other.innerVlanId;
        this.vlanTagType = other.vlanTagType;
        this.vlanDynamic = other.vlanDynamic;
        this.ethStats = other.ethStats;
        // Public IP
        this.publicIpEn = other.publicIpEn;
        this.publicIp = other.publicIp;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Canned Methods
    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("NODE: P=").append(this.nodeInterface).append(" IP=").append(ip);
        sb.append("#").append(this.numLinksOrNodes);
        // The multiplier is shown only above 1, so "#4x3" means four links times three.
        if (this.linkMultiplier > 1)
        {
            sb.append("x").append(linkMultiplier);
        }
        if (this.portIncrementedMode)
        {
            sb.append(" incrP");
        }
        if (this.nextHop != null && this.nextHop.length() > 0)
        {
            sb.append(" NH=").append(this.nextHop);
        }
        if (this.mac != null && this.mac.length() > 0)
        {
            sb.append(" M=").append(this.mac);
        }
        // vlanDynamic takes precedence: when it is above zero, VID, priority, VLAN count, uniqueIP
        // and inner VLAN are not printed, even if vlanId is set.
        if (vlanDynamic > 0)
        {
            sb.append(" VDYN=").append(vlanDynamic);
        }
        else if (this.vlanId > 0)
        {
            sb.append(" VID=").append(this.vlanId);
            if (userPriority > 0)
                sb.append(" Pri=" + userPriority);
            // Sits inside the static VLAN branch, so the VLAN count appears only when vlanId is
            // above zero and vlanDynamic is not.
            if (this.numVlan > 0)
            {
                sb.append(" #V=").append(this.numVlan);
            }
            if (this.uniqueVlanAddr)
            {
                sb.append(" uniqueIP");
            }
            // The tag type is printed only together with an inner VLAN ID above zero.
            if (this.innerVlanId > 0)
            {
                sb.append(" inVID=").append(innerVlanId).append(" VTT=").append(vlanTagType);
            }
        }
        if (forcedEthInterface != null && forcedEthInterface.length() > 0)
        {
            sb.append(" forced=").append(forcedEthInterface);
        }
        if (mtu != DEFAULT_MTU)
        {
            sb.append(" MTU=").append(mtu);
        }
        if (publicIpEn && publicIp != null && publicIp.length() > 0)
        {
            sb.append(" publicIP=").append(publicIp);
        }
        return sb.toString();
    }

    @Override
    public final boolean equals(Object o)
    {
        // A null argument fails instanceof, so equals(null) returns false rather than throwing.
        if (!(o instanceof P_TestNode))
        {
            return false;
        }
        P_TestNode pn = ((P_TestNode) o);
        // Compares every field, including ethStats and the public IP settings. Each String
        // comparison calls equals on one object's field, so it relies on those fields being
        // non-null, as the constructors leave them.
        return pn.type.equals(type) &&
                pn.nodeInterface.equals(this.nodeInterface) &&
                pn.ip.equals(ip) &&
                this.linkMultiplier == pn.linkMultiplier &&
                pn.portIncrementedMode == this.portIncrementedMode &&
                this.numLinksOrNodes == pn.numLinksOrNodes &&
                pn.nextHop.equals(this.nextHop) &&
                this.vlanId == pn.vlanId &&
                this.userPriority == pn.userPriority &&
                this.numVlan == pn.numVlan &&
                uniqueVlanAddr == pn.uniqueVlanAddr &&
                pn.forcedEthInterface.equals(forcedEthInterface) &&
                pn.mac.equals(mac) &&
                mtu == pn.mtu &&
                innerVlanId == pn.innerVlanId &&
                vlanTagType == pn.vlanTagType &&
                vlanDynamic == pn.vlanDynamic &&
                ethStats == pn.ethStats &&
                publicIpEn == pn.publicIpEn &&
                publicIp.equals(pn.publicIp)
                ;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Public Methods
    //////////////////////////////////////////////////////////////////////////////////////////////
    public final boolean isEth()
    {
        // Same test as typeAsString, returned as a boolean.
        return TYPE_ETH.equals(this.type);
    }

    @Deprecated
    public final boolean isAtm()
    {
        // Always returns false.
        return false;
    }

    /**
     * Any stored type other than "eth" yields "invalid".
     */
    public final String typeAsString()
    {
        if (TYPE_ETH.equals(this.type))
        {
            return "eth";
        }
        else
        {
            return "invalid";
        }
    }

    /**
     * Example with numLinksOrNodes 4 and linkMultiplier 3: incremented mode gives 4 + 1 = 5 and
     * normal mode gives 4 * 3 = 12. With a multiplier of 1 or less, incremented mode gives 1 and
     * normal mode gives 4.
     */
    public final int getNumberOfIpAddresses()
    {
        if (portIncrementedMode)
        {
            if (linkMultiplier > 1)
            {
                return numLinksOrNodes + 1;
            }
            else
            {
                return 1;
            }
        }
        else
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
    }

    /**
     * Unlike getNumberOfIpAddresses, ignores portIncrementedMode; for example, 4 nodes with
     * multiplier 3 give 12, and a multiplier of 1 or less gives numLinksOrNodes unchanged.
     */
    public final int getNumberOfNodes()
    {
        if (this.linkMultiplier > 1)
        {
            return numLinksOrNodes * linkMultiplier;
        }
        return numLinksOrNodes;
    }

    @Override
    public final TclObject getAllAttributes() throws TclException
    {
        // Builds a flat name/value list in fixed order under the capitalised names, starting with
        // Class; Type, LinkMultiplier and PortIncrementedModeOn are not in it, though getAttribute
        // answers them.
        TclUtil list = new TclUtil();
        list.add("Class", "TestNode");
        list.add("EthStatsEnabled", this.ethStats);
        list.add("ForcedEthInterface", this.forcedEthInterface);
        list.add("InnerVlanId", this.innerVlanId);
        list.add("Ip", this.ip);
        list.add("Mac", this.mac);
        list.add("Mtu", this.mtu);
        list.add("NextHop", this.nextHop);
        list.add("NumLinksOrNodes", this.numLinksOrNodes);
        list.add("NumVlan", this.numVlan);
        list.add("Phy", this.nodeInterface);
        list.add("PublicIpEnabled", this.publicIpEn);
        list.add("PublicIp", this.publicIp);
        list.add("UniqueVlanAddr", this.uniqueVlanAddr);
        list.add("VlanDynamic", this.vlanDynamic);
        list.add("VlanId", this.vlanId);
        list.add("VlanTagType", this.vlanTagType);
        list.add("VlanUserPriority", this.userPriority);
        return list.getList();
    }

    @Override
    public final TclObject getAttribute(ConfigAttribute attribute) throws TclException
    {
        // Lowercasing makes lookup case-insensitive, while each reply uses the capitalised name,
        // so asking for "VLANID" yields the pair VlanId and its value.
        String attrName = attribute.name.toLowerCase();
        // Both a plain children query and any "children-" form raise the no-children error, since
        // a node has no child objects.
        if (attrName.equals("children") || attrName.startsWith("children-"))
        {
            throw TclUtil.NoChildrenMsg(className);
        }

        if (attrName.equals("type"))
        {
            return TclUtil.CreatePair("Type", this.type);
        }
        else if (attrName.equals("phy"))
        {
            return TclUtil.CreatePair("Phy", this.nodeInterface);
        }
        else if (attrName.equals("ip"))
        {
            return TclUtil.CreatePair("Ip", this.ip);
        }
        else if (attrName.equals("linkmultiplier"))
        {
            // The value is concatenated with a note, so the caller receives a string such as
            // "1/Deprecated, no longer used" rather than an integer.
            return TclUtil.CreatePair("LinkMultiplier", this.linkMultiplier + "/Deprecated, no longer used");
        }
        else if (attrName.equals("portincrementedmodeon"))
        {
            return TclUtil.CreatePair("PortIncrementedModeOn", this.portIncrementedMode);
        }
        else if (attrName.equals("numlinksornodes"))
        {
            return TclUtil.CreatePair("NumLinksOrNodes", this.numLinksOrNodes);
        }
        else if (attrName.equals("mac"))
        {
            return TclUtil.CreatePair("Mac", this.mac);
        }
        else if (attrName.equals("mtu"))
        {
            return TclUtil.CreatePair("Mtu", this.mtu);
        }
        else if (attrName.equals("nexthop"))
        {
            return TclUtil.CreatePair("NextHop", this.nextHop);
        }
        else if (attrName.equals("vlanid"))
        {
            return TclUtil.CreatePair("VlanId", this.vlanId);
        }
        else if (attrName.equals("vlanuserpriority"))
        {
            return TclUtil.CreatePair("VlanUserPriority", this.userPriority);
        }
        else if (attrName.equals("numvlan"))
        {
            return TclUtil.CreatePair("NumVlan", this.numVlan);
        }
        else if (attrName.equals("uniquevlanaddr"))
        {
            return TclUtil.CreatePair("UniqueVlanAddr", this.uniqueVlanAddr);
        }
        else if (attrName.equals("innervlanid"))
        {
            return TclUtil.CreatePair("InnerVlanId", this.innerVlanId);
        }
        else if (attrName.equals("vlantagtype"))
        {
            return TclUtil.CreatePair("VlanTagType", this.vlanTagType);
        }
        else if (attrName.equals("vlandynamic"))
        {
            return TclUtil.CreatePair("VlanDynamic", this.vlanDynamic);
        }
        else if (attrName.equals("forcedethinterface"))
        {
            return TclUtil.CreatePair("ForcedEthInterface", this.forcedEthInterface);
        }
        else if (attrName.equals("ethstatsenabled"))
        {
            return TclUtil.CreatePair("EthStatsEnabled", this.ethStats);
        }
        else if (attrName.equals("publicipenabled"))
        {
            return TclUtil.CreatePair("PublicIpEnabled", this.publicIpEn);
        }
        else if (attrName.equals("publicip"))
        {
            return TclUtil.CreatePair("PublicIp", this.publicIp);
        }
        else if (attrName.equals("class"))
        {
            return TclUtil.CreatePair("Class", "TestNode");
        }
        else
        {
            // Reached for any name not matched above; the error carries the class name and the
            // lowercased attribute.
            throw TclUtil.UnknownAttribute(className, attrName);
        }
    }

    @Override
    public final void setAttribute(ConfigAttribute attribute, TclObject val) throws TclException
    {
        // Matched case-insensitively like getAttribute, but the writable set differs: vpi and
        // startingvci are accepted only here, while class and portincrementedmodeon reach the
        // unknown-attribute error.
        String attr = attribute.name.toLowerCase();
        if (attr.equals("type"))
        {
            // ATM is no longer supported, so the type always stays eth
            this.type = TYPE_ETH;

            // Because type was already reset to eth, a rejected value still leaves the node as
            // eth; "eth" in any case returns quietly, and "atm" gets its own message.
            if (TYPE_ETH.equalsIgnoreCase(val.toString()))
            {
                return;
            }
            else if ("atm".equalsIgnoreCase(val.toString()))
            {
                throw TclUtil.GenericException("Invalid TestNode.type, must be eth, atm no longer used");
            }
            else
            {
                throw TclUtil.GenericException("Invalid TestNode.type, must be eth");
            }
        }
        else if (attr.equals("phy"))
        {
            // " ETH1 " is stored as "eth1"; ip, mac, nexthop and publicip below are only trimmed,
            // keeping their case.
            this.nodeInterface = val.toString().toLowerCase().trim();
            return;
        }
        else if (attr.equals("ip"))
        {
            this.ip = val.toString().trim();
            return;
        }
        else if (attr.equals("vpi"))
        {
            // These legacy names are accepted without throwing; each logs an error-level message
            // and changes no field.
            TclUtil.Log(TclUtil.LOG_ERROR, "TestNode.vpi deprecated, ATM no longer used");
            return;
        }
        else if (attr.equals("startingvci"))
        {
            TclUtil.Log(TclUtil.LOG_ERROR, "TestNode.startingvci deprecated, ATM no longer used");
            return;
        }
        else if (attr.equals("linkmultiplier"))
        {
            TclUtil.Log(TclUtil.LOG_ERROR, "TestNode.linkMultiplier deprecated, ATM no longer used");
            return;
        }
        else if (attr.equals("numlinksornodes"))
        {
            // No range check here; numLinksOrNodes, mtu, vlanTagType, vlanDynamic and numVlan take
            // whatever integer ParseInt returns.
            this.numLinksOrNodes = TclUtil.ParseInt(val);
            return;
        }
        else if (attr.equals("mac"))
        {
            this.mac = val.toString().trim();
            return;
        }
        else if (attr.equals("mtu"))
        {
            this.mtu = TclUtil.ParseInt(val);
            return;
        }
        else if (attr.equals("nexthop"))
        {
            this.nextHop = val.toString().trim();
            return;
        }
        else if (attr.equals("vlanid"))
        {
            // The value is parsed once for CheckRange with bounds 0 and MAX_VLAN_ID and again for
            // the assignment that follows.
            TclUtil.CheckRange("VlanId", TclUtil.ParseInt(val), Long.valueOf(0L), Long.valueOf(MAX_VLAN_ID));
            this.vlanId = TclUtil.ParseInt(val);
            return;
        }
        else if (attr.equals("vlanuserpriority"))
        {
            // Same pattern, with bounds 0 and MAX_USER_PRIORITY.
            TclUtil.CheckRange("VlanUserPriority", TclUtil.ParseInt(val), Long.valueOf(0L), Long.valueOf(MAX_USER_PRIORITY));
            this.userPriority = TclUtil.ParseInt(val);
            return;
        }
        else if (attr.equals("innervlanid"))
        {
            TclUtil.CheckRange("InnerVlanId", TclUtil.ParseInt(val), Long.valueOf(0L), Long.valueOf(MAX_VLAN_ID));
            this.innerVlanId = TclUtil.ParseInt(val);
            return;
        }
        else if (attr.equals("vlantagtype"))
        {
            this.vlanTagType = TclUtil.ParseInt(val);
            return;
        }
        else if (attr.equals("vlandynamic"))
        {
            this.vlanDynamic = TclUtil.ParseInt(val);
            return;
        }
        else if (attr.equals("numvlan"))
        {
            this.numVlan = TclUtil.ParseInt(val);
            return;
        }
        else if (attr.equals("uniquevlanaddr"))
        {
            this.uniqueVlanAddr = TclUtil.ParseBoolean(val);
            return;
        }
        else if (attr.equals("forcedethinterface"))
        {
            this.forcedEthInterface = val.toString().toLowerCase().trim();
            return;
        }
        else if (attr.equals("ethstatsenabled"))
        {
            this.ethStats = TclUtil.ParseBoolean(val);
            return;
        }
        else if (attr.equals("publicipenabled"))
        {
            this.publicIpEn = TclUtil.ParseBoolean(val);
            return;
        }
        else if (attr.equals("publicip"))
        {
            this.publicIp = val.toString().trim();
            return;
        }

        // Reached only when no branch matched, since every branch above returns or throws.
        throw TclUtil.UnknownWritableAttribute(className, attr);
    }

    /**
     * Trims a port name to its physical part. For example, "eth1v6_2" is cut at "v6" (index 4) to
     * "eth1", and "eth1_3" is cut at "_" to "eth1".
     */
    public static final String GetPhysicalName(String phyName)
    {
        // Cut the name at "v6" and then at "_" to get the physical port name
        String retName = phyName;
        try
        {
            int inNdx;
            // Only a match past index 0 cuts, so a name that begins with "v6" or "_" keeps that
            // prefix.
            if ((inNdx = retName.indexOf("v6")) > 0)
            {
                retName = retName.substring(0, inNdx);
            }
            inNdx = retName.indexOf("_");
            if (inNdx > 0)
            {
                retName = retName.substring(0, inNdx);
            }
        }
        catch (Exception ex)
        {
            // A null phyName makes indexOf throw; this catch prints the message, and null is
            // returned unchanged.
            System.out.println("Invalid PHY Name: " + phyName);
        }
        return retName;
    }
    
    /**
     * Applies JSON keys case-insensitively and returns null on success or an error message for the
     * first bad key. Fields changed before the failing key stay changed. Strings are stored as
     * given, without the trimming or lowercasing that setAttribute applies.
     */
    public final String updateParam(JSONObject json)
    {
        // json-simple's JSONObject is a HashMap, so key order is unspecified; with several bad
        // keys, which message comes back depends on that order.
        for (String name : (Set<String>) json.keySet())
        {
            if (name == null)
            {
                return "NULL json name";
            }
            // A key whose value JsonFormat.getString reports as null stops the update with a
            // message naming the key.
            String value = JsonFormat.getString(json, name);
            if (value == null)
            {
                return "NULL value for '" + name + "'";
            }

            if (name.equalsIgnoreCase("forcedEthInterface"))
            {
                forcedEthInterface = value;
            }
            else if (name.equalsIgnoreCase("innerVlanId"))
            {
                try
                {
                    innerVlanId = Integer.parseInt(value);
                }
                catch (NumberFormatException ex)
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
                catch (NumberFormatException ex)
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
                catch (NumberFormatException ex)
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
                catch (NumberFormatException ex)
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
                // True only when value equals DataUtil.TRUE exactly; any other string sets false.
                uniqueVlanAddr = DataUtil.TRUE.equals(value);
            }
            else if (name.equalsIgnoreCase("vlanDynamic"))
            {
                try
                {
                    vlanDynamic = Integer.parseInt(value);
                }
                catch (NumberFormatException ex)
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
                catch (NumberFormatException ex)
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
                catch (NumberFormatException ex)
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
                catch (NumberFormatException ex)
                {
                    return "Invalid TestNode.vlanId value";
                }
            }
            else if (name.equalsIgnoreCase("ethStatsEnabled"))
            {
                // Boolean.parseBoolean returns true only for "true" in any case, so values such as
                // "1" or "yes" set false.
                ethStats = Boolean.parseBoolean(value);
            }
            else if (name.equalsIgnoreCase("class"))
            {
                // The class key is accepted only when it names TestNode in any case, and it
                // changes nothing.
                if (!"testnode".equalsIgnoreCase(value))
                {
                    return "class attribute cannot be changed";
                }
            }
            else
            {
                // Keys with no branch here, including type and the public IP keys, end the update
                // with this message.
                return "Unknown writeable TestNode attribute '" + name + "'";
            }
        }
        return null;
    }
    
    /**
     * Writes "name":value pairs with no enclosing braces; the first field gets an empty separator
     * and the rest a comma, so the caller supplies the braces. Only mac goes through
     * JsonFormat.escape here.
     */
    public final void asJson(StringBuilder sb)
    {
        JsonFormat.appendField(sb, "", "class", "TestNode");
        JsonFormat.appendField(sb, ",", "ethStatsEnabled", ethStats);
        JsonFormat.appendField(sb, ",", "forcedEthInterface", forcedEthInterface);
        JsonFormat.appendField(sb, ",", "innerVlanId", innerVlanId);
        JsonFormat.appendField(sb, ",", "ip", ip);
        JsonFormat.appendField(sb, ",", "mac", JsonFormat.escape(mac));
        JsonFormat.appendField(sb, ",", "mtu", mtu);
        JsonFormat.appendField(sb, ",", "nextHop", nextHop);
        JsonFormat.appendField(sb, ",", "numLinksOrNodes", numLinksOrNodes);
        JsonFormat.appendField(sb, ",", "numVlan", numVlan);
        JsonFormat.appendField(sb, ",", "phy", nodeInterface);
        JsonFormat.appendField(sb, ",", "uniqueVlanAddr", uniqueVlanAddr);
        JsonFormat.appendField(sb, ",", "vlanDynamic", vlanDynamic);
        JsonFormat.appendField(sb, ",", "vlanId", vlanId);
        JsonFormat.appendField(sb, ",", "vlanUserPriority", userPriority);
        JsonFormat.appendField(sb, ",", "vlanTagType", vlanTagType);
    }
    
    /**
     * Writes class and type "object", then a defaultValue array of name/label/value objects, one
     * per field in the same order as asJson; the caller supplies the outer braces.
     */
    public final void asVwJson(StringBuilder sb)
    {
        JsonFormat.appendField(sb, "", "class", "TestNode");
        JsonFormat.appendField(sb, ",", "type", "object");
        
        // Opens the array and its first object; each "},{" closes one entry and opens the next,
        // and the final "}]" closes the last entry and the array, so a new field needs its own
        // "},{" plus three appendField calls.
        sb.append(",\"defaultValue\":[{");
        JsonFormat.appendField(sb, "", "name", "ethStatsEnabled");
        JsonFormat.appendField(sb, ",", "label", "Enable eth Stats");
        JsonFormat.appendField(sb, ",", "value", ethStats);
        sb.append("},{");
        JsonFormat.appendField(sb, "", "name", "forcedEthInterface");
        JsonFormat.appendField(sb, ",", "label", "Force traffic out port");
        JsonFormat.appendField(sb, ",", "value", forcedEthInterface);
        sb.append("},{");
        JsonFormat.appendField(sb, "", "name", "innerVlanId");
        JsonFormat.appendField(sb, ",", "label", "Inner VLAN ID");
        JsonFormat.appendField(sb, ",", "value", innerVlanId);
        sb.append("},{");
        JsonFormat.appendField(sb, "", "name", "ip");
        JsonFormat.appendField(sb, ",", "label", "IP Address");
        JsonFormat.appendField(sb, ",", "value", ip);
        sb.append("},{");
        JsonFormat.appendField(sb, "", "name", "mac");
        JsonFormat.appendField(sb, ",", "label", "MAC Address");
        JsonFormat.appendField(sb, ",", "value", JsonFormat.escape(mac));
        sb.append("},{");
        JsonFormat.appendField(sb, "", "name", "mtu");
        JsonFormat.appendField(sb, ",", "label", "Maximum Transmission Unit (MTU)");
        JsonFormat.appendField(sb, ",", "value", mtu);
        sb.append("},{");
        JsonFormat.appendField(sb, "", "name", "nextHop");
        JsonFormat.appendField(sb, ",", "label", "Next Hop");
        JsonFormat.appendField(sb, ",", "value", nextHop);
        sb.append("},{");
        JsonFormat.appendField(sb, "", "name", "numLinksOrNodes");
        JsonFormat.appendField(sb, ",", "label", "Number of Links Or Nodes");
        JsonFormat.appendField(sb, ",", "value", numLinksOrNodes);
        sb.append("},{");
        JsonFormat.appendField(sb, "", "name", "numVlan");
        JsonFormat.appendField(sb, ",", "label", "Number of VLAN");
        JsonFormat.appendField(sb, ",", "value", numVlan);
        sb.append("},{");
        JsonFormat.appendField(sb, "", "name", "phy");
        JsonFormat.appendField(sb, ",", "label", "Physical Interface");
        JsonFormat.appendField(sb, ",", "value", nodeInterface);
        sb.append("},{");
        JsonFormat.appendField(sb, "", "name", "uniqueVlanAddr");
        JsonFormat.appendField(sb, ",", "label", "Unique VLAN Address");
        JsonFormat.appendField(sb, ",", "value", uniqueVlanAddr);
        sb.append("},{");
        JsonFormat.appendField(sb, "", "name", "vlanDynamic");
        JsonFormat.appendField(sb, ",", "label", "VLAN Dynamic");
        JsonFormat.appendField(sb, ",", "value", vlanDynamic);
        sb.append("},{");
        JsonFormat.appendField(sb, "", "name", "vlanId");
        JsonFormat.appendField(sb, ",", "label", "VLAN ID (0 = VLAN Disable");
        JsonFormat.appendField(sb, ",", "value", vlanId);
        sb.append("},{");
        JsonFormat.appendField(sb, "", "name", "vlanUserPriority");
        JsonFormat.appendField(sb, ",", "label", "VLAN User Priority");
        JsonFormat.appendField(sb, ",", "value", userPriority);
        sb.append("},{");
        JsonFormat.appendField(sb, "", "name", "vlanTagType");
        JsonFormat.appendField(sb, ",", "label", "VLAN Tag Type");
        JsonFormat.appendField(sb, ",", "value", vlanTagType);
        sb.append("}]");
    }
    
    /**
     * Static table shared by all instances. Each entry pairs a JSON key and value type with the
     * field it assigns, and updateVw2 applies the entries in array order. The keys match those
     * asJson writes, apart from class.
     */
    private static final AttributeSetter[] attributeSetters = new AttributeSetter[] {
        new AttributeSetter<P_TestNode>("ethStatsEnabled", ValueType.BOOLEAN) {@Override public final void update(P_TestNode target, Boolean value) { target.ethStats = value; }},
        new AttributeSetter<P_TestNode>("forcedEthInterface", ValueType.STRING) {@Override public final void update(P_TestNode target, String value) { target.forcedEthInterface = value; }},
        new AttributeSetter<P_TestNode>("innerVlanId", ValueType.INT) {@Override public final void update(P_TestNode target, int value) { target.innerVlanId = value; }},
        new AttributeSetter<P_TestNode>("ip", ValueType.STRING) {@Override public final void update(P_TestNode target, String value) { target.ip = value; }},
        new AttributeSetter<P_TestNode>("mac", ValueType.STRING) {@Override public final void update(P_TestNode target, String value) { target.mac = value; }},
        new AttributeSetter<P_TestNode>("mtu", ValueType.INT) {@Override public final void update(P_TestNode target, int value) { target.mtu = value; }},
        new AttributeSetter<P_TestNode>("nextHop", ValueType.STRING) {@Override public final void update(P_TestNode target, String value) { target.nextHop = value; }},
        new AttributeSetter<P_TestNode>("numLinksOrNodes", ValueType.INT) {@Override public final void update(P_TestNode target, int value) { target.numLinksOrNodes = value; }},
        new AttributeSetter<P_TestNode>("numVlan", ValueType.INT) {@Override public final void update(P_TestNode target, int value) { target.numVlan = value; }},
        new AttributeSetter<P_TestNode>("phy", ValueType.STRING) {@Override public final void update(P_TestNode target, String value) { target.nodeInterface = value; }},
        new AttributeSetter<P_TestNode>("uniqueVlanAddr", ValueType.BOOLEAN) {@Override public final void update(P_TestNode target, Boolean value) { target.uniqueVlanAddr = value; }},
        new AttributeSetter<P_TestNode>("vlanDynamic", ValueType.INT) {@Override public final void update(P_TestNode target, int value) { target.vlanDynamic = value; }},
        new AttributeSetter<P_TestNode>("vlanId", ValueType.INT) {@Override public final void update(P_TestNode target, int value) { target.vlanId = value; }},
        new AttributeSetter<P_TestNode>("vlanUserPriority", ValueType.INT) {@Override public final void update(P_TestNode target, int value) { target.userPriority = value; }},
        new AttributeSetter<P_TestNode>("vlanTagType", ValueType.INT) {@Override public final void update(P_TestNode target, int value) { target.vlanTagType = value; }}
        };
    
    /**
     * Hands this node and the whole JSON object to each setter in table order and returns the
     * first non-null message, leaving fields set by earlier setters changed; null means every
     * setter returned null.
     */
    public final String updateVw2(JSONObject json)
    {
        for (AttributeSetter attributeSetter : P_TestNode.attributeSetters)
        {
            String errorMsg = attributeSetter.update(this, json);
            if (errorMsg != null)
            {
                return errorMsg;
            }
        }
        return null;
    }
}
