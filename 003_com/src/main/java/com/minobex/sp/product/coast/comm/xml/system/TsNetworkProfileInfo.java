package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.ConfigAttribute;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.TclConfigNode;
import com.minobex.sp.common.TclUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * A named TS network profile: starting IP address, mask, next hop, outbound port, node count and VLAN id.
 */
public class TsNetworkProfileInfo extends TclConfigNode {
    /**
     * the name of the network profile
     */
    private String profileName;

    /**
     * The starting address for the Profiles IP addressing
     */
    private String startingIpAddress;

    /**
     * The net mask for the IP address
     */
    private String netMask;

    /**
     * The next hop is used to send non-local (based on the net mask) traffic to a gateway
     */
    private String nextHop;

    /**
     * The number of nodes in this node list
     */
    private int numNodes;

    /**
     * The VLAN id for this profile
     */
    private int vlanId;

    /**
     * The outbound port for egress traffic
     */
    private String outboundPort;

    /**
     * Create a new profile with the specified information
     */
    public TsNetworkProfileInfo(String profileName, String startingIpAddress, String netMask, String nextHop, String outboundPort, int numNodes, int vlanId) {
        super("TsNetworkProfileEthInfo");
        this.profileName = profileName;
        this.startingIpAddress = startingIpAddress;
        this.netMask = netMask;
        this.nextHop = nextHop;
        this.outboundPort = outboundPort;
        this.numNodes = numNodes;
        this.vlanId = vlanId;
    }

    /**
     * Create a new profile which is a copy of the passed in profile
     */
    public TsNetworkProfileInfo(TsNetworkProfileInfo other) {
        super("TsNetworkProfileEthInfo");
        copyFrom(other);
    }

    /**
     * Create a new default TS network profile
     */
    public TsNetworkProfileInfo() {
        super("TsNetworkProfileEthInfo");
        profileName = "";
        startingIpAddress = "";
        netMask = "";
        nextHop = "";
        outboundPort = "";
        numNodes = 1;
        vlanId = 0;
    }

    /**
     * Sets our values to other's value
     */
    public void copyFrom(TsNetworkProfileInfo other) {
        profileName = other.getName();
        startingIpAddress = other.getStartingIpAddress();
        netMask = other.getMask();
        nextHop = other.getNextHop();
        outboundPort = other.getOutboundPort();
        numNodes = other.getNumNodes();
        vlanId = other.getVlanId();
    }

    /**
     * Is this TSNetworkProfileInfo equal to the passed in object?
     */
    public boolean equals(Object obj) {
        if (obj instanceof TsNetworkProfileInfo) {
            TsNetworkProfileInfo prof = (TsNetworkProfileInfo) obj;

            // Compares every field (profileName is checked twice). Null fields throw. hashCode is
            // not overridden to match.
            if (prof.profileName.equals(this.profileName) &&
                prof.startingIpAddress.equals(this.startingIpAddress) &&
                prof.profileName.equals(this.profileName) &&
                prof.netMask.equals(this.netMask) &&
                prof.nextHop.equals(this.nextHop) &&
                prof.outboundPort.equals(this.outboundPort) &&
                prof.numNodes == this.numNodes &&
                prof.vlanId == this.vlanId) {
                return true;
            }
        }
        return false;
    }

    /*
     * Return the physical interface object for this profile
     */
    public TsPhyInfo getPhyInfo(String portId) {
        return new TsPhyInfo(portId, this.startingIpAddress, this.netMask, this.numNodes);
    }

    public String getName() {
        return profileName;
    }

    public final void setName(String name) {
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        profileName = name;
    }

    public String getMask() {
        return netMask;
    }

    public void setMask(String mask) {
        this.netMask = mask;
    }

    public String getNextHop() {
        return this.nextHop;
    }

    public void setNextHop(String nextHop) {
        this.nextHop = nextHop;
    }

    public int getNumNodes() {
        return numNodes;
    }

    public void setNumNodes(int numNodes) {
        this.numNodes = numNodes;
    }

    public String getOutboundPort() {
        return outboundPort;
    }

    public void setOutboundPort(String outboundPort) {
        this.outboundPort = outboundPort;
    }

    public String getStartingIpAddress() {
        return startingIpAddress;
    }

    public void setStartingIpAddress(String startingIpAddress) {
        this.startingIpAddress = startingIpAddress;
    }

    public int getVlanId() {
        return vlanId;
    }

    public void setVlanId(int vlanId) {
        this.vlanId = vlanId;
    }

    /**
     * The string representation of this object
     */
    public String toString() {
        return getName();
    }


    /**
     * Validate the settings of this profile
     */
    public String validate() {
        // make sure the network profile name is valid
        int length = profileName.length();
        // Names must be 1-64 characters of printable ASCII without leading or trailing spaces.
        if (length > 64 || length == 0 ||
            (length != profileName.trim().length() || !profileName.matches("[\\x20-\\x7E]*"))) {
            return "Invalid Network Profile Name";
        }

        // IsValidAddress returns an error object, or null when valid.
        if (IpAddressUtil.IsValidAddress(startingIpAddress, true) != null) {
            return "Invalid Starting IP Address";
        }

        // Accepts either a "/n" prefix length of up to three digits or a dotted mask.
        if (!netMask.matches("/[0-9]{1,3}") && !IpAddressUtil.IsValidMask(netMask)) {
            return "Invalid IP Mask";
        }

        // An empty next hop means none, and is allowed.
        if (!nextHop.isEmpty()) {
            if (IpAddressUtil.Validate(nextHop, true) != null) {
                return "Invalid Next Hop";
            }
        }

        if (numNodes <= 0) {
            return "Invalid Number of Nodes";
        }

        // VLAN 0 means no tag; valid tags are 1-4095.
        if (vlanId < 0 || vlanId > 4095) {
            return "Invalid VLAN ID (0 - ignore, 1-4095)";
        }

        length = outboundPort.length();
        // Unlike the name, an empty outbound port is allowed.
        if (length > 64 || (length != outboundPort.trim().length() || !outboundPort.matches("[\\x20-\\x7E]*"))) {
            return "Invalid Outbound Port";
        }

        // null means every check passed; otherwise the first failure message is returned.
        return null;
    }

    @Override
    public TclObject getAllAttributes() throws TclException {
        TclUtil util = new TclUtil();

        util.add("Name", profileName);
        util.add("NetMask", netMask);
        util.add("NextHop", nextHop);
        util.add("NumNodes", numNodes);
        util.add("OutboundPort", outboundPort);
        util.add("StartingIpAddress", startingIpAddress);
        util.add("VlanId", vlanId);

        return util.getList();
    }

    @Override
    public TclObject getAttribute(ConfigAttribute attr) throws TclException {
        // Attribute names match without regard to case. Child queries return an empty string
        // because this node has no children.
        String attrL = attr.name.toLowerCase();
        if (attrL.equals("children") || attrL.startsWith("children-")) {
            return TclString.newInstance("");
        } else if (attrL.equals("netmask")) {
            return TclUtil.CreatePair("NetMask", netMask);
        } else if (attrL.equals("name")) {
            return TclUtil.CreatePair("Name", profileName);
        } else if (attrL.equals("nexthop")) {
            return TclUtil.CreatePair("NextHop", nextHop);
        } else if (attrL.equals("numnodes")) {
            return TclUtil.CreatePair("NumNodes", numNodes);
        } else if (attrL.equals("outboundport")) {
            return TclUtil.CreatePair("OutboundPort", outboundPort);
        } else if (attrL.equals("startingipaddress")) {
            return TclUtil.CreatePair("StartingIpAddress", startingIpAddress);
        } else if (attrL.equals("vlanid")) {
            return TclUtil.CreatePair("VlanId", vlanId);
        } else  {
            throw TclUtil.UnknownAttribute("TsNetworkProfileEthInfo", attrL);
        }
    }
}
