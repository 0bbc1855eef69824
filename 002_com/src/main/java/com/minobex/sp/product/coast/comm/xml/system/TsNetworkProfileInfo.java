/*
 * Holds one network profile (name, starting IP, mask, next hop, outbound port, node count and
 * VLAN) and exposes it to Tcl scripts through the TclAccessBase attribute methods. validate checks
 * the fields in a fixed order and returns the first failure message, or null when all pass.
 * getPhyInfo turns the profile's address block into a TsPhyInfo.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class TsNetworkProfileInfo extends TclAccessBase {
    private String name;
    private String startingIp;
    private String mask;
    private String nextHop;
    private int nodes;
    private int vlan;
    private String outboundPort;

    public TsNetworkProfileInfo(String name1, String startIp, String mask1, String NH, String outPort, int num, int vlan1) {
        super("TsNetworkProfileEthInfo");
        this.name = name1;
        this.startingIp = startIp;
        this.mask = mask1;
        this.nextHop = NH;
        this.outboundPort = outPort;
        this.nodes = num;
        this.vlan = vlan1;
    }

    /**
     * Copies every field through the source's getters, so the two objects stay independent
     * afterwards.
     */
    public TsNetworkProfileInfo(TsNetworkProfileInfo src) {
        super("TsNetworkProfileEthInfo");
        this.copyFrom(src);
    }

    /**
     * Defaults leave nodes at 1 so the node-count check passes, but the empty name still makes
     * validate fail until a name is set.
     */
    public TsNetworkProfileInfo() {
        super("TsNetworkProfileEthInfo");
        this.name = "";
        this.startingIp = "";
        this.mask = "";
        this.nextHop = "";
        this.outboundPort = "";
        this.nodes = 1;
        this.vlan = 0;
    }

    public void copyFrom(TsNetworkProfileInfo src) {
        this.name = src.getName();
        this.startingIp = src.getStartingIpAddress();
        this.mask = src.getMask();
        this.nextHop = src.getNextHop();
        this.outboundPort = src.getOutboundPort();
        this.nodes = src.getNumNodes();
        this.vlan = src.getVlanId();
    }

    /**
     * Compares every field, with nodes and vlan by value. A null string field in either object
     * makes the string comparisons throw instead of returning false.
     */
    public boolean equals(Object obj) {
        if (obj instanceof TsNetworkProfileInfo) {
            TsNetworkProfileInfo rhs = (TsNetworkProfileInfo)obj;
            if (rhs.name.equals(this.name) && rhs.startingIp.equals(this.startingIp) && rhs.name.equals(this.name) &&
                    rhs.mask.equals(this.mask) && rhs.nextHop.equals(this.nextHop) && rhs.outboundPort.equals(this.outboundPort) &&
                    rhs.nodes == this.nodes && rhs.vlan == this.vlan) {
                return true;
            }
        }
        return false;
    }

    /**
     * The profile's node count becomes the phy's number of IPs. Next hop, VLAN and outbound port
     * are not carried over.
     */
    public TsPhyInfo getPhyInfo(final String PhyName) {
        return new TsPhyInfo(PhyName, startingIp, mask, nodes);
    }

    public String getName() {
        return this.name;
    }
    public final void setName(String name) {
        if (null == name) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getNextHop() {
        return this.nextHop;
    }

    public void setNextHop(String NH) {
        this.nextHop = NH;
    }

    public int getNumNodes() {
        return this.nodes;
    }

    public void setNumNodes(int num) {
        this.nodes = num;
    }

    public String getOutboundPort() {
        return outboundPort;
    }

    public void setOutboundPort(String p) {
        this.outboundPort = p;
    }

    public String getStartingIpAddress() {
        return startingIp;
    }

    public void setStartingIpAddress(String startIp) {
        this.startingIp = startIp;
    }

    public int getVlanId() {
        return vlan;
    }

    public void setVlanId(int vlan1) {
        this.vlan = vlan1;
    }

    public String toString() {
        return this.getName();
    }

    /**
     * Returns null when valid, otherwise the message for the first failing check.
     */
    public String validate() {
        int length = name.length();
        // The name must be 1 to 64 characters of printable ASCII (0x20 to 0x7E) with no leading or
        // trailing whitespace. For example, " eth1" fails because trimming shortens it from 5 to
        // 4.
        if (length > 64 || length == 0 || !(length == name.trim().length() && name.matches("[\\x20-\\x7E]*"))) {
            return "Invalid Network Profile Name";
        }

        // A non-null result from IsValidAddress is treated as a failure.
        if (IpAddressUtil.IsValidAddress(startingIp, true) != null) {
            return "Invalid Starting IP Address";
        }
        // Either prefix notation such as "/24" (a slash and 1 to 3 digits, with no range check on
        // the number) or a form accepted by IsValidMask passes.
        if (!(mask.matches("/[0-9]{1,3}")) && !IpAddressUtil.IsValidMask(mask)) {
            return "Invalid IP Mask";
        }
        // The next hop is optional: an empty string skips the check.
        if (!nextHop.isEmpty() && IpAddressUtil.Validate(nextHop, true) != null) {
            return "Invalid Next Hop";
        }
        if (nodes < 1) {
            return "Invalid Number of Nodes";
        }
        // VLAN 0 is allowed and, per the message, means no VLAN tag.
        if (vlan < 0 || vlan > 4095) {
            return "Invalid VLAN ID (0 - ignore, 1-4095)";
        }

        // Unlike the name, an empty outbound port is accepted. It follows the same length,
        // whitespace and printable ASCII rules otherwise.
        length = outboundPort.length();
        if (length > 64 || !(length == outboundPort.trim().length() && outboundPort.matches("[\\x20-\\x7E]*"))) {
            return "Invalid Outbound Port";
        }

        return null;
    }

    public TclObject getAllAttributes() throws TclException {
        TclUtil x = new TclUtil();
        x.add("Name", name);
        x.add("NetMask", mask);
        x.add("NextHop", nextHop);
        x.add("NumNodes", nodes);
        x.add("OutboundPort", outboundPort);
        x.add("StartingIpAddress", startingIp);
        x.add("VlanId", vlan);
        return x.getList();
    }

    /**
     * Attribute names are matched case-insensitively. The object has no children, so "children"
     * queries get an empty string.
     */
    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
        final String at = ref.name.toLowerCase();
        if (at.equals("children") || at.startsWith("children-")) {
            return TclString.newInstance("");
        }

        if (at.equals("netmask")) {
            return TclUtil.CreatePair("NetMask", mask);
        } else if (at.equals("name")) {
            return TclUtil.CreatePair("Name", name);
        } else if (at.equals("nexthop")) {
            return TclUtil.CreatePair("NextHop", nextHop);
        } else if (at.equals("numnodes")) {
            return TclUtil.CreatePair("NumNodes", nodes);
        } else if (at.equals("outboundport")) {
            return TclUtil.CreatePair("OutboundPort", outboundPort);
        } else if (at.equals("startingipaddress")) {
            return TclUtil.CreatePair("StartingIpAddress", startingIp);
        } else if (at.equals("vlanid")) {
            return TclUtil.CreatePair("VlanId", vlan);
        }

        throw TclUtil.UnknownAttribute("TsNetworkProfileEthInfo", at);
    }
}
