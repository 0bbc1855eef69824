/*
 * Holds the settings of one traffic connection: protocol, numbered destination host, server and
 * client ports, optional client port range, initiating side, segment size, type of service and DNS
 * server settings. It moves these between three forms: Tcl attribute reads and writes, a script of
 * ls::config commands, and a self-closing XML "socket" element. Each form carries the four DNS
 * fields only when an IPv4 DNS server is set, or comments them out in the script. Each form also
 * carries min and max client ports only when the range flag is on. XML parsing accepts both short
 * attribute names and a few longer alternates.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * A plain mutable value holder whose public fields are read and written directly, and also through
 * the Tcl attribute methods inherited from TclAccessBase.
 */
public class Connection5Tuple extends TclAccessBase
{
    /**
     * Reported to Tcl as the read-only "Index" attribute. setAttribute has no branch for it and
     * the XML form does not carry it, so only construction and copyFrom change it.
     */
    public int index;
    /**
     * The only values setAttribute accepts for Protocol. The first entry, "tcp", is the default
     * set by the no-argument constructor.
     */
    public static final String[] PROTOCOLS =
            {"tcp", "udp"};
    public String protocol;                 // "tcp" or "udp"
    public int clientPort;
    /**
     * When false, minClientPort and maxClientPort keep their values but are left out of the Tcl
     * dump, the attribute list, the XML element and the equality check.
     */
    public boolean clientPortRange;
    public int minClientPort;
    public int maxClientPort;
    public boolean clientInitiated;
    /**
     * A host number rather than an address. setAttribute limits it to 0..20, and XML parsing reads
     * it with Short.parseShort.
     */
    public int host;
    public int serverPort;
    public int tos;
    public int segmentSize;
    /**
     * An empty value means no DNS server is set. All four DNS fields are then omitted from the
     * attribute list and the XML, and written only as commented-out lines in the Tcl dump.
     */
    public String dnsIpv4;
    public String dnsIpv6;
    public String dnsHost;
    public boolean dnsEachTransaction;

    // Alternate attribute names accepted when parsing
    private static final String A_DST_HOST1 = "dst_host";
    /**
     * Each alternate name is matched alongside its short counterpart in parseXmlElement.
     * formatXmlElement never writes them.
     */
    private static final String A_DST_PORT1 = "dst_port";
    private static final String A_PROTOCOL1 = "protocol";
    private static final String A_SRC_PORT1 = "src_port";
    private static final String A_INITIATOR1 = "initiator";

    // XML element and attribute names
    static final String E_CONN = "socket";
    private static final String A_PROTOCOL = "p";
    private static final String A_DST_HOST = "dhost";
    private static final String A_DST_PORT = "dport";
    private static final String A_SRC_PORT = "sport";
    private static final String A_SRC_PORT_RANGE = "cpr";
    private static final String A_SEG_SIZE = "ss";
    private static final String A_INITIATOR = "init";
    private static final String A_MIN_CLIENT_PORT = "lcp";
    private static final String A_MAX_CLIENT_PORT = "ucp";
    private static final String A_TOS = "ts";
    private static final String A_DNS_V4 = "d4";
    private static final String A_DNS_V6 = "d6";
    private static final String A_DNS_HOST = "dh";
    private static final String A_DNS_REQUERY = "dr";

    /**
     * Defaults: client-initiated TCP to host 0 on server port 80, client port 0 with no range,
     * segment size 1000, type of service 0, and no DNS server.
     */
    public Connection5Tuple()
    {
        this.index = 0;
        this.clientPort = 0;
        this.clientPortRange = false;
        this.minClientPort = 0;
        this.maxClientPort = 0;
        this.clientInitiated = true;
        this.protocol = PROTOCOLS[0];
        this.host = 0;
        this.serverPort = 80;
        this.tos = 0;
        this.segmentSize = 1000;
        this.dnsIpv4 = "";
        this.dnsIpv6 = "";
        this.dnsHost = "";
        this.dnsEachTransaction = false;
    }

    /**
     * Builds a field-for-field copy. The String fields are shared with the source, which is
     * harmless because Java strings are immutable.
     */
    public Connection5Tuple(Connection5Tuple e)
    {
        copyFrom(e);
    }

    /**
     * Overwrites every field, including index and the initiator flag, with the values from e.
     */
    public void copyFrom(Connection5Tuple e)
    {
        this.index = e.index;
        this.clientPort = e.clientPort;
        this.clientPortRange = e.clientPortRange;
        this.minClientPort = e.minClientPort;
        this.maxClientPort = e.maxClientPort;
        this.clientInitiated = e.clientInitiated;
        this.protocol = e.protocol;
        this.host = e.host;
        this.serverPort = e.serverPort;
        this.tos = e.tos;
        this.segmentSize = e.segmentSize;
        this.dnsIpv4 = e.dnsIpv4;
        this.dnsIpv6 = e.dnsIpv6;
        this.dnsHost = e.dnsHost;
        this.dnsEachTransaction = e.dnsEachTransaction;
    }

    /**
     * Maps the boolean flag to the two side names used in the Tcl dump and the Tcl attributes.
     */
    public String getInitiator()
    {
        return clientInitiated ? "Client" : "Server";
    }

    public void setInitiator(String s)
    {
        // Any value other than "Server" (case ignored) means client-initiated. For example
        // "server" gives false, while "Client", "x" or null give true.
        clientInitiated = !"Server".equalsIgnoreCase(s);
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof Connection5Tuple) {
            return _equals((Connection5Tuple) obj);
        }
        return false;
    }

    /**
     * Checks the port, range flag and host first. Min and max ports are compared only when the
     * range flag is on; by that point both objects have the same flag, so both use ranges. The DNS
     * strings are compared by content.
     */
    private final boolean _equals(Connection5Tuple e)
    {
        if (this.clientPort != e.clientPort || this.clientPortRange != e.clientPortRange) {
            return false;
        }

        if (this.clientPortRange) {
            if (this.maxClientPort != e.maxClientPort || this.minClientPort != e.minClientPort) {
                return false;
            }
        }
        if (this.host != e.host || !this.protocol.equals(e.protocol)) {
            return false;
        }
        if (this.segmentSize != e.segmentSize || this.serverPort != e.serverPort) {
            return false;
        }
        if (this.tos != e.tos
                || !dnsIpv4.equals(e.dnsIpv4)
                || !dnsIpv6.equals(e.dnsIpv6)
                || !dnsHost.equals(e.dnsHost)
                || dnsEachTransaction != e.dnsEachTransaction) {
            return false;
        }
        return true;
    }

    /**
     * Appends ls::config commands for the object named tclName, each starting on a new line.
     * Paired options share one command. For the defaults with tclName "$c" the first line is
     * "ls::config $c -ClientPort 0 -IsClientPortRange false".
     */
    public void dumpTclConfig(String tclName, StringBuilder sb)
    {
        String cfg = "\nls::config " + tclName;
        // The same command prefix behind "# ", so the lines built with it become Tcl comments that
        // show the values without applying them.
        String cfgC = "\n# ls::config " + tclName;

        sb.append(cfg + " -ClientPort " + this.clientPort);
        sb.append(" -IsClientPortRange " + this.clientPortRange);
        if (this.clientPortRange) {
            sb.append(cfg + " -MaxClientPort " + this.maxClientPort);
            sb.append(" -MinClientPort " + this.minClientPort);
        }
        if (this.dnsIpv4.length() == 0) {
            // No DNS server set: emit the DNS settings commented out
            sb.append(cfgC + " -DnsServerIpv4Address \"" + this.dnsIpv4 + "\" -DnsServerIpv6Address \"" + this.dnsIpv6 + "\"");
            sb.append(cfgC + " -DnsDomainName \"" + this.dnsHost + "\" -DnsUpdateEachTransaction " + this.dnsEachTransaction);
        } else {
            sb.append(cfg + " -DnsServerIpv4Address \"" + this.dnsIpv4 + "\" -DnsServerIpv6Address \"" + this.dnsIpv6 + "\"");
            sb.append(cfg + " -DnsDomainName \"" + this.dnsHost + "\" -DnsUpdateEachTransaction " + this.dnsEachTransaction);
        }
        // String options are wrapped in double quotes, and numeric and boolean options are not.
        // The values themselves are inserted without escaping.
        sb.append(cfg + " -Protocol \"" + this.protocol + "\"");
        sb.append(cfg + " -InitiatingSide \"" + this.getInitiator() + "\"");
        sb.append(cfg + " -Host " + this.host);
        sb.append(" -ServerPort " + this.serverPort);
        sb.append(cfg + " -SegmentSize " + this.segmentSize);
        sb.append(" -TypeOfService " + this.tos);

        // Ends the final command line so the next appended text starts on its own line.
        sb.append("\n");
    }

    /**
     * Builds a flat name/value list with names in alphabetical order. The DNS names appear only
     * when dnsIpv4 is non-empty, and MaxClientPort and MinClientPort only when the range flag is
     * on.
     */
    public TclObject getAllAttributes() throws TclException
    {
        TclUtil u = new TclUtil();
        u.add("ClientPort", clientPort);
        if (dnsIpv4.length() > 0) {
            u.add("DnsDomainName", dnsHost);
            u.add("DnsServerIpv4Address", dnsIpv4);
            u.add("DnsServerIpv6Address", dnsIpv6);
            u.add("DnsUpdateEachTransaction", dnsEachTransaction);
        }
        u.add("Host", host);
        u.add("Index", index);
        u.add("InitiatingSide", getInitiator());
        u.add("IsClientPortRange", clientPortRange);
        if (this.clientPortRange) {
            u.add("MaxClientPort", maxClientPort);
            u.add("MinClientPort", minClientPort);
        }
        u.add("Protocol", protocol);
        u.add("SegmentSize", segmentSize);
        u.add("ServerPort", serverPort);
        u.add("TypeOfService", tos);
        return u.getList();
    }

    /**
     * Matches the requested name case-insensitively, because it is lowercased first. Returns a
     * single name/value pair using the canonical mixed-case name. Unlike getAllAttributes, it
     * returns DNS and min/max port values whatever the DNS and range settings are.
     */
    public TclObject getAttribute(TclJavaObjectRef AttrRef) throws TclException
    {
        String attr = AttrRef.name.toLowerCase();
        if (attr.equals("children") || attr.equals("children-autofill")) {
            throw TclUtil.NoChildrenMsg("Connection5Tuple");
        } else if (attr.equals("clientport")) {
            return TclUtil.CreatePair("ClientPort", clientPort);
        } else if (attr.equals("host")) {
            return TclUtil.CreatePair("Host", host);
        } else if (attr.equals("index")) {
            return TclUtil.CreatePair("Index", index);
        } else if (attr.equals("initiatingside")) {
            return TclUtil.CreatePair("InitiatingSide", getInitiator());
        } else if (attr.equals("isclientportrange")) {
            return TclUtil.CreatePair("IsClientPortRange", clientPortRange);
        } else if (attr.equals("maxclientport")) {
            return TclUtil.CreatePair("MaxClientPort", maxClientPort);
        } else if (attr.equals("minclientport")) {
            return TclUtil.CreatePair("MinClientPort", minClientPort);
        } else if (attr.equals("protocol")) {
            return TclUtil.CreatePair("Protocol", protocol);
        } else if (attr.equals("segmentsize")) {
            return TclUtil.CreatePair("SegmentSize", segmentSize);
        } else if (attr.equals("serverport")) {
            return TclUtil.CreatePair("ServerPort", serverPort);
        } else if (attr.equals("typeofservice")) {
            return TclUtil.CreatePair("TypeOfService", tos);
        } else if (attr.equals("dnsdomainname")) {
            return TclUtil.CreatePair("DnsDomainName", dnsHost);
        } else if (attr.equals("dnsupdateeachtransaction")) {
            return TclUtil.CreatePair("DnsUpdateEachTransaction", dnsEachTransaction);
        } else if (attr.equals("dnsserveripv6address")) {
            return TclUtil.CreatePair("DnsServerIpv6Address", dnsIpv6);
        } else if (attr.equals("dnsserveripv4address")) {
            return TclUtil.CreatePair("DnsServerIpv4Address", dnsIpv4);
        }
        throw TclUtil.UnknownAttribute("Connection5Tuple", attr);
    }

    /**
     * Matches names case-insensitively. Each numeric value is parsed and range-checked before its
     * field is assigned. Index and any unknown name fall through to the unknown-writable-attribute
     * error.
     */
    public void setAttribute(TclJavaObjectRef AttrRef, TclObject value) throws TclException
    {
        int i;
        String attr = AttrRef.name.toLowerCase();
        if (attr.equals("children") || attr.equals("children-autofill")) {
            // Child attributes are never writable, so the exception is thrown after ParseChild
            // whatever that call does with the name.
            TclUtil.ParseChild(attr);
            throw TclUtil.GenericException("No Writeable children");
        } else if (attr.equals("clientport")) {
            i = TclUtil.ParseInt(value);
            TclUtil.CheckRange("ClientPort", i, 0L, 65535L);
            this.clientPort = i;
        } else if (attr.equals("host")) {
            i = TclUtil.ParseInt(value);
            // Host is bounded to 0..20, unlike the 0..65535 range used for the port and size
            // values.
            TclUtil.CheckRange("Host", i, 0L, new Long(20));
            this.host = i;
        } else if (attr.equals("initiatingside")) {
            // The value is checked against TcProfileInfo.SIDES, and the string CheckRange returns
            // is passed to setInitiator.
            String s = TclUtil.CheckRange("InitiatingSide", value.toString(), TcProfileInfo.SIDES);
            this.setInitiator(s);
        } else if (attr.equals("maxclientport")) {
            i = TclUtil.ParseInt(value);
            TclUtil.CheckRange("MaxClientPort", i, 0L, 65535L);
            this.maxClientPort = i;
        } else if (attr.equals("minclientport")) {
            i = TclUtil.ParseInt(value);
            TclUtil.CheckRange("MinClientPort", i, 0L, 65535L);
            this.minClientPort = i;
        } else if (attr.equals("segmentsize")) {
            i = TclUtil.ParseInt(value);
            TclUtil.CheckRange("SegmentSize", i, 0L, 65535L);
            this.segmentSize = i;
        } else if (attr.equals("serverport")) {
            i = TclUtil.ParseInt(value);
            TclUtil.CheckRange("ServerPort", i, 0L, 65535L);
            this.serverPort = i;
        } else if (attr.equals("protocol")) {
            String s = value.toString();
            TclUtil.CheckRange("Protocol", s, PROTOCOLS);
            this.protocol = s;
        } else if (attr.equals("isclientportrange")) {
            // Changing the range flag does not reset minClientPort or maxClientPort.
            this.clientPortRange = TclUtil.ParseBoolean(value);
        } else if (attr.equals("typeofservice")) {
            i = TclUtil.ParseInt(value);
            TclUtil.CheckRange("TypeOfService", i, 0L, 65535L);
            this.tos = i;
        } else if (attr.equals("dnsdomainname")) {
            this.dnsHost = value.toString();
        } else if (attr.equals("dnsupdateeachtransaction")) {
            this.dnsEachTransaction = TclUtil.ParseBoolean(value);
        } else if (attr.equals("dnsserveripv6address")) {
            TclUtil.CheckString("DNS Server IPv6 Address", value, "[0-9a-fA-F:.]*", "valid IPv6 address");
            String s = value.toString().trim();
            String err = IpAddressUtil.Validate(s, false);
            if (err != null) {
                throw TclUtil.InvalidArguments("DNS IPv6 Address must be valid IPv6 address " + err);
            } else if (IpAddressUtil.IsIPv4Address(s)) {
                throw TclUtil.InvalidArguments("DNS IPv6 Address must be valid IPv6 address");
            }
            dnsIpv6 = s;
        } else if (attr.equals("dnsserveripv4address")) {
            // The raw text may contain only digits and dots, and the trimmed text must then
            // validate and be an IPv4 address. A non-empty stored value turns on DNS output in the
            // dump, the attribute list and the XML.
            TclUtil.CheckString("DNS Server IPv4 Address", value, "[0-9.]*", "valid IPv4 address");
            String s = value.toString().trim();
            String err = IpAddressUtil.Validate(s, false);
            if (err != null) {
                throw TclUtil.InvalidArguments("DNS IPv4 Address must be valid IPv4 address " + err);
            } else if (!IpAddressUtil.IsIPv4Address(s)) {
                throw TclUtil.InvalidArguments("DNS IPv4 Address must be valid IPv4 address");
            }
            dnsIpv4 = s;
        } else {
            throw TclUtil.UnknownWritableAttribute("Connection5Tuple", attr);
        }
    }

    // ===============================================================
    // XML methods
    // ===============================================================
    final void formatXmlElement(StringBuilder sb)
    {
        // Writes a single tab-indented, self-closing element on its own line. Attribute names are
        // the short forms, and the attributes are formatted by XMLHandler.FormatAttribute.
        sb.append("\t<" + E_CONN + " ");
        {
            XMLHandler.FormatAttribute(sb, A_PROTOCOL, this.protocol);
            XMLHandler.FormatAttribute(sb, A_DST_HOST, this.host);
            XMLHandler.FormatAttribute(sb, A_DST_PORT, this.serverPort);
            XMLHandler.FormatAttribute(sb, A_SRC_PORT, this.clientPort);
            XMLHandler.FormatAttribute(sb, A_SRC_PORT_RANGE, this.clientPortRange);
            if (this.clientPortRange) {
                XMLHandler.FormatAttribute(sb, A_MIN_CLIENT_PORT, this.minClientPort);
                XMLHandler.FormatAttribute(sb, A_MAX_CLIENT_PORT, this.maxClientPort);
            }
            XMLHandler.FormatAttribute(sb, A_INITIATOR, this.clientInitiated);
            XMLHandler.FormatAttribute(sb, A_SEG_SIZE, this.segmentSize);
            XMLHandler.FormatAttribute(sb, A_TOS, this.tos);
            // Presence is keyed on the IPv4 server alone. If only dnsIpv6 or dnsHost is set, none
            // of the DNS attributes are written.
            if (dnsIpv4.length() > 0) {
                XMLHandler.FormatAttribute(sb, A_DNS_V4, this.dnsIpv4);
                XMLHandler.FormatAttribute(sb, A_DNS_V6, this.dnsIpv6);
                XMLHandler.FormatAttribute(sb, A_DNS_HOST, this.dnsHost);
                XMLHandler.FormatAttribute(sb, A_DNS_REQUERY, this.dnsEachTransaction);
            }
        }
        sb.append("/>\n");
    }

    /**
     * Fills fields from the node's attributes in document order and returns null on success. Any
     * other return value is the message for the first numeric value that fails to parse.
     * Attributes handled before that failure stay applied. Unrecognized names are ignored, and
     * fields with no attribute keep their current values, except the initiator flag.
     */
    final String parseXmlElement(Node n)
    {

        // Nothing assigns this variable afterwards, so reaching the end of the loop yields null.
        String err = null;

        // Initiator defaults to server unless the XML says otherwise
        this.clientInitiated = false;

        NamedNodeMap attrs = n.getAttributes();
        int alen = attrs.getLength();
        for (int i = 0; i < alen; i++) {
            Node a = attrs.item(i);
            String an = a.getNodeName();
            String av = a.getNodeValue();
            if (an.equals(A_DST_HOST) || an.equals(A_DST_HOST1)) {
                try {
                    // Parsed as a short, so a value outside the short range is reported with the
                    // same "must be an integer" message as non-numeric text.
                    this.host = Short.parseShort(av);
                } catch (Exception ex) {
                    return "Attribute " + an + " must be an integer";
                }
            } else if (an.equals(A_DST_PORT) || an.equals(A_DST_PORT1)) {
                try {
                    this.serverPort = Integer.parseInt(av);
                } catch (Exception ex) {
                    return "Attribute " + an + " must be an integer";
                }
            } else if (an.equals(A_SRC_PORT) || an.equals(A_SRC_PORT1)) {
                try {
                    this.clientPort = Integer.parseInt(av);
                } catch (Exception ex) {
                    return "Attribute " + an + " must be an integer";
                }
            } else if (an.equals(A_PROTOCOL) || an.equals(A_PROTOCOL1)) {
                try {
                    this.protocol = av;
                } catch (Exception ex) {
                    return "Attribute " + an + " must be an integer";
                }
            } else if (an.equals(A_SEG_SIZE)) {
                try {
                    this.segmentSize = Integer.parseInt(av);
                } catch (Exception ex) {
                    return "Attribute " + an + " must be an integer";
                }
            } else if (an.equals(A_TOS)) {
                try {
                    this.tos = Integer.parseInt(av);
                } catch (Exception ex) {
                    return "Attribute " + an + " must be an integer";
                }
            } else if (an.equals(A_DNS_V4)) {
                this.dnsIpv4 = av;
            } else if (an.equals(A_DNS_V6)) {
                this.dnsIpv6 = av;
            } else if (an.equals(A_DNS_HOST)) {
                this.dnsHost = av;
            } else if (an.equals(A_DNS_REQUERY)) {
                this.dnsEachTransaction = true;
            } else if (an.equals(A_INITIATOR)) {
                try {
                    this.clientInitiated = true;
                } catch (Exception ex) {
                    return "Attribute " + an + " must be an boolean";
                }
            } else if (an.equals(A_INITIATOR1)) {
                // The alternate name carries a side name, so "Client" in any case gives true and
                // any other text gives false.
                this.clientInitiated = av.equalsIgnoreCase("Client");
            } else if (an.equals(A_SRC_PORT_RANGE)) {
                this.clientPortRange = true;
            } else if (an.equals(A_MAX_CLIENT_PORT)) {
                try {
                    this.maxClientPort = Integer.parseInt(av);
                } catch (Exception ex) {
                    return "Attribute " + an + " must be an integer";
                }
            } else if (an.equals(A_MIN_CLIENT_PORT)) {
                try {
                    this.minClientPort = Integer.parseInt(av);
                } catch (Exception ex) {
                    return "Attribute " + an + " must be an integer";
                }
            }
        }
        // Reached only when every recognized numeric attribute parsed, so callers can treat null
        // as success.
        return err;
    }
}
