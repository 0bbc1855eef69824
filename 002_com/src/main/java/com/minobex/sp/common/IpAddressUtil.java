package com.minobex.sp.common;

import java.math.BigInteger;
import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 *
 * IP address manipulation utility methods.
 */
public class IpAddressUtil
{
    public static final String IPV6 = "[0-9a-fA-F.:/]";
    public static final String INTEGER  = "[0-9]";
    public static final String DOUBLE   = "[0-9./]";

    // V4 to Integer helpers
    public static final int MAX_PER_INT = 0x0ffff; // largest value of one 16 bit word
    /**
     * Stored in word 0 of an 8-word array to mark an IPv4 address.
     */
    public static final int IPV4_IND    = 0x00ffffff; // indicate this is an V4 address, not V6
    
    // ------------------------ CONSTANTS ------------------------

    public static final BigInteger NO_BITS = new BigInteger("0");

    public static final BigInteger ONE_BIT = new BigInteger("1");

    public static final BigInteger TWO     = new BigInteger("2");

    public static final BigInteger V6_WORD7    = new BigInteger("ffff0000000000000000000000000000", 16);
    public static final BigInteger V6_WORD6    = new BigInteger("ffff000000000000000000000000", 16);
    public static final BigInteger V6_WORD5    = new BigInteger("ffff00000000000000000000", 16);
    public static final BigInteger V6_WORD4    = new BigInteger("ffff0000000000000000", 16);
    public static final BigInteger V6_WORD3    = new BigInteger("ffff000000000000", 16);
    public static final BigInteger V6_WORD2    = new BigInteger("ffff00000000", 16);
    public static final BigInteger V6_WORD1    = new BigInteger("ffff0000", 16);
    public static final BigInteger V6_WORD0    = new BigInteger("ffff", 16);

    public static final BigInteger[] V6_MASKS =
    {
        V6_WORD7, V6_WORD6, V6_WORD5, V6_WORD4, V6_WORD3, V6_WORD2, V6_WORD1, V6_WORD0
    };

    /**
     * 128 one bits; the leading 0 in the hex string does not change the value.
     */
    public static final BigInteger V6_ALL_SET  = new BigInteger("0ffffffffffffffffffffffffffffffff", 16);

    public static final BigInteger V4_BYTE3    = new BigInteger("ff000000", 16);
    public static final BigInteger V4_BYTE2    = new BigInteger("ff0000", 16);
    public static final BigInteger V4_BYTE1    = new BigInteger("ff00", 16);
    public static final BigInteger V4_BYTE0    = new BigInteger("ff", 16);

    public static final BigInteger[] V4_MASKS =
    {
        V4_BYTE3, V4_BYTE2, V4_BYTE1, V4_BYTE0
    };

    public static final BigInteger V4_ALL_SET  = new BigInteger("0ffffffff", 16);
    
    /**
     * Shared static state that the conversions set on failure; it is not cleared on success.
     */
    public static String LastError;    // if the Integer conversion methods return null, check this for errors.
    
    /**
     * Wraps IPv6 literals in brackets, as URLs and host:port text need. IPv4 text, null, and text
     * already in brackets pass through unchanged.
     */
    public static final String FormatForIPv6(String s)
    {
        if (s != null && s.contains(":") && !s.startsWith("[")) {
            s = "[" + s + "]";
        }
        return s;
    }

    /**
     * Validate an ip address.
     * @param ip An IP address in ipv4 or ipv6 format.
     * @return null or an error message if ip is invalid.
     */
    public static final String Validate(String ip)
    {
        return Validate(ip, true);
    }

    /**
     *  Validate an ip address and optional mask.
     * @param ip An IP address in ipv4 or ipv6 format.
     * @param AllowMask If true, range-check a decimal formatted mask, seperated from the ip with a '/'.
     * @return Return null ip if is valid or an error message if it is not.
     */
    public static final String Validate(String ip, boolean AllowMask)
    {
        return Validate(ip, AllowMask, true);
    }

    /**
     *  Is this a valid V4, V6 or mixed ipv6 IP or IP/CIDR string ?
     * @param IpOrIpCidr An IP address, possibly with an IP/CIDR mask.
     * @param AllowCidr If true, range-check a decimal CIDR mask, seperated from the IP with an '/'.
     * @param RequireCidr If false, a mask is rejected.
     * @return null or an error message if invalid.
     */
    public static final String Validate(String IpOrIpCidr, boolean AllowCidr, boolean RequireCidr)
    {
        String msg = "Invalid IP address";

        if (AllowCidr)
        {
            msg = "Invalid IP/mask";
        }
        
        try
        {
            // A null input throws NullPointerException, which is caught and returns msg.
            if (IpOrIpCidr.length() == 0)
            {
                throw new Exception("IP Address len=0");
            }
            
            final int idx = IpOrIpCidr.indexOf("/");
            // a slash preceded by the ip address introduces a mask
            if (idx > 0)
            {
                if (!RequireCidr)
                {
                    return "Mask not allowed";
                }
                final String maskStr = IpOrIpCidr.substring(idx + 1);
                IpOrIpCidr = IpOrIpCidr.substring(0, idx);
                msg = "Invalid Mask";
                int mask = Integer.parseInt(maskStr);
                if (AllowCidr)
                {
                    // A mask is range-checked only when AllowCidr is true; otherwise any integer
                    // is accepted.
                    if (mask < 9)
                    {
                        return Strings.GTE("CIDR /Mask", "9");
                    }
                    if (IsIPv4Address(IpOrIpCidr))
                    {
                       if (mask > 32)
                       {
                           return Strings.GTEandLTE("IPv4 CIDR /Mask", "9", "32");
                       }
                    }
                    else if (mask > 128)
                    {
                        return Strings.GTEandLTE("IPv6 CIDR /Mask", "9", "128");
                    }
                }
            }
            msg = "Invalid IP Address";
            // getByName may do a name lookup for a non-literal string, so a resolvable hostname
            // also passes.
            InetAddress.getByName(IpOrIpCidr);
            return null;
        }
        catch (Exception e)
        {
            // irrelevant
        }
        return msg;
    }
    /**
     * Test whether the range ip02 + ip02sz lies within the range ip01 + ip01sz.
     * @param ip01 Start of the enclosing range
     * @param ip01sz Size of the enclosing range
     * @param ip02 Start of the range to test
     * @param ip02sz Size of the range to test
     * @return True if the range is contained within the enclosing range, else false.
     */
    public final static boolean ContainedIn(String ip01, int ip01sz, String ip02, long ip02sz)
    {
        final int[] baseStart   = new int[8];
        final int[] baseEnd     = new int[8];
        final int[] currStart   = new int[8];
        final int[] currEnd     = new int[8];

        try
        {
            // Note the swapped roles: ip02 is the inner range and ip01 the enclosing one; the
            // return values of ConvertIP are ignored, so parse errors surface only as exceptions.
            ConvertIP(ip02, baseStart);
            ConvertIP(ip01, currStart);
            CalculateEnd(baseStart, baseEnd, ip02sz);
            CalculateEnd(currStart, currEnd, ip01sz);

            // Containment needs both the start and the end of the inner range to lie within the
            // outer range.
            if(!InRange(baseStart, currStart, currEnd))
            {
                return false;
            }

            if(InRange(baseEnd, currStart, currEnd))
            {
                return true;
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return false;
    }

    /**
     * 
     * Helper method to split a string in the format "adddress:port" or "[address]:port" into just the address and the port as seperate columns in an array.<br>
     * If the value is null, the array returned will be of length 0.<br> 
     * The array will be of lenth 2. The address will be returned in index 0. The port will be left null if not present, or in index 1 if present.<br>
     * Element 1 is "ERROR" if the closing ']' is not followed by ':'.
     * @param value an IPv4 or IPv6 address with optional port, in either format "x.x.x.x" or x:x:x::x", or "[address]:port", or "address:port"
     * @return String array of elements as described above. If the input was null, array of length 0 will be returned, else array fo length 2.
     */

    public static String[] SplitIpAndPort(String value)
    {
        if (value != null)
        {
            final String[] ret = new String[2];
            value = value.trim();
            if (value.startsWith("["))
            {
                // in format [address]:port
                final String temp = value.substring(1);
                final int idx = temp.indexOf(']');
                // idx > 0 requires a non-empty address between the brackets; otherwise both
                // elements stay null.
                if (idx > 0)
                {
                    ret[0] = temp.substring(0, idx);
                    if (temp.length() > idx + 1) 
                    {
                        if (temp.charAt(idx + 1) == ':')
                        {
                            // it's either [address]: or [address]:port
                            ret[1] = temp.substring(idx + 2);
                        }
                        else
                        {
                            ret[1] = "ERROR";
                        }
                    }
                }
            }
            else
            {
                // in format ipv4 or ipv6
                ret[0] = value;
                // in format ip address:port
                final String[] vals = value.split(":");
                // "host:port" splits into exactly two parts; an IPv6 address has more colons and
                // stays whole in ret[0].
                if (vals.length == 2 && vals[1].matches(INTEGER+"*"))
                {
                    // this is an ipv6 or ipv4 address and a valid integer port
                    ret[0] = vals[0];
                    ret[1] = vals[1];
                }
            }
            return ret;
        }
        return new String[0];
    }
    
    /**
     * Helper method to split a string in the format address/#. If the value is null, the array returned will be of length 0.
     * @param value an IPv4 or IPv6 address and CIDR in either format "x.x.x.x/24" or x:x:x::x/0", or a string with no slash
     * @return String array of the parts separated by '/'.
     */
    public static String[] SplitIpAndCidr(String value)
    {
        if (value != null)
        {
            return value.split("/");
        }
        return new String[0];
    }
    
    /**
     * Calculate the network address an ipv4 or ipv6 address.
     * 
     * @param address IPv4 or IPv6 address on its own - nothing else, no mask
     * @param mask IPv4 or IPv6 mask
     * @return The network address
     */
    public static BigInteger GetNetworkAddressInteger(BigInteger address, BigInteger mask)
    {
        return address.and(mask);
    }

    /**
     * Calculate the broadcast address of this network.
     */
    public static BigInteger GetBroadcastAddressInteger(BigInteger address, BigInteger mask)
    {
        BigInteger broadcastAddress = BigInteger.ZERO;
        for (int ii = 0; ii < 128 && !mask.testBit(ii); ii++)
        {
            broadcastAddress = broadcastAddress.setBit(ii);
        }

        // OR with the address keeps the network bits, so the result is the last address of the
        // block.
        return broadcastAddress.or(address);
    }
        
    /**
     * Gets the number of hosts with the specified V4 mask.
     * 
     * @param mask an ipv4 mask as an integer
     * @return the number of hosts
     */
    public static BigInteger GetHostsPerSubnetV4Integer(BigInteger mask)
    {
        // Host bits are the inverse of the mask, limited to 32 bits; for example /24 gives 255, so
        // 254 usable hosts.
        BigInteger val = mask.not();
        val = V4_ALL_SET.and(val);

        // A mask wider than 32 bits, or /31 with one host bit, yields 0 hosts; /32 yields 1, the
        // host-only case.
        if (mask.bitLength() > 32 || val.equals(ONE_BIT))
        {
            return NO_BITS;
        }
        else if (val.equals(NO_BITS))
        {
            return ONE_BIT;
        }
        else
        {
            return val.subtract(ONE_BIT);
        }
    }
    
     /**
     * 
     * @param range01 IP range in format {start, end}, where start and end are integers
     * @param range02 IP range in format {start, end}, where start and end are integers
     * @return true if the two IP ranges intersect with each other, else false
     */
    public static boolean Intersects(final BigInteger[] range01, final BigInteger[] range02)
    {
        if (range01 == null || range02 == null || range01.length != 2 || range02.length != 2)
        {
            return false;
        }
        // both start and end must be in correct order
        if (range01[0].compareTo(range01[1]) > 0 || range02[0].compareTo(range02[1]) > 0)
        {
            return false;
        }

        // have to have some amount of overlap, either the start is inside the other, or the end is inside the other (inclusive of the endpoints)
        return range01[1].compareTo(range02[0]) >= 0 && range02[1].compareTo(range01[0]) >= 0;
    }
    /**
     *
     * @param range01 IP range in format {start, end}, where start and end are integers 
     * @param range02 IP range in format {start, end}, where start and end are integers
     * @return true if range02 is contained in range01 (inclusive of end points), else false
     */
    public static boolean ContainedIn(final BigInteger[] range01, final BigInteger[] range02)
    {
        if (range01 == null || range02 == null || range01.length != 2 || range02.length != 2)
        {
            return false;
        }
        // both start and end must be in correct order
        if (range01[0].compareTo(range01[1]) > 0 || range02[0].compareTo(range02[1]) > 0)
        {
            return false;
        }
        // if the start of range02 is less than start of range01, false. if the end of range01 is less than end of range02, false.
        return range01[0].compareTo(range02[0]) <= 0 && range02[1].compareTo(range01[1]) <= 0;
    }
    /**
     * 
     * @param ipRangeOrCidr IPv4 or IPv6 address in format of "ip_address" or "ip_address/cidr"
     * @param numIps number of IPs
     * @return IP range in format {start, end}, where start and end are integers
     */
    public static BigInteger[] GetIpRangeInteger(String ipRangeOrCidr, int numIps)
    {
        String[] arr = SplitIpAndCidr(ipRangeOrCidr);
        try
        {
            // Uses the whole input including any "/n", which is safe because the test only looks
            // for ':'.
            boolean ipv4 = IsIPv4Address(ipRangeOrCidr);
            // arr[0] can throw if the input is null; that is caught as a RuntimeException and the
            // method returns null with LastError set.
            if (arr.length == 1 || !ipv4)
            {
                BigInteger start = ToInteger(arr[0]);
                // With no CIDR, or for IPv6, the range is contiguous: numIps 0 gives end = start -
                // 1, and a negative result is not checked.
                BigInteger end = start.add(new BigInteger(String.valueOf(numIps - 1))); // subtract one because the quantity should include first one
                return new BigInteger[]
                {
                    start, end
                };
            }
            else if (arr.length == 2)
            {
                BigInteger start = ToInteger(arr[0]);
                BigInteger mask = CidrToInteger(arr[1], ipv4);
                BigInteger end = GetEndingV4Ip(start, mask, numIps);
                return new BigInteger[]
                {
                    start, end
                };
            }
            else
            {
                //length must be either 1 or 2
                return null;
            }
        }
        catch (RuntimeException ex)
        {
            LastError = ex.toString();
            return null;
        }
    }

    /**
     * Gets the ending ip for this subnet.
     */
    public static BigInteger GetEndingV4Ip(BigInteger startAddr, BigInteger mask, long numNodes)
    {
        BigInteger totalNumNodes = new BigInteger(String.valueOf(numNodes));
        BigInteger hostsPerSubnet = GetHostsPerSubnetV4Integer(mask);
        BigInteger endAddr;

        // With at least one usable host the network and broadcast addresses are skipped; otherwise
        // the count is simply added below.
        if (hostsPerSubnet.compareTo(BigInteger.ONE) >= 0)
        {
            //Get the subnet boundaries and priv address for this starting address.
            BigInteger networkAddr = GetNetworkAddressInteger(startAddr, mask);
            BigInteger broadcastAddr = GetBroadcastAddressInteger(startAddr, mask);

            BigInteger hostsInCurrentSubnet;

            //Is this priv addr the last address in the subnet (the broadcast address).
            if (startAddr.equals(broadcastAddr))
            {
                hostsInCurrentSubnet = BigInteger.ZERO;
                // Starting on the broadcast address moves past it into the next subnet's network
                // address.
                startAddr = startAddr.add(BigInteger.ONE);
            }
            else //Priv start address is somewhere in the middle of the subnet.
            {
                //If we were not at the network address, will subtracting one keep us in the subnet?
                // (i.e. will we end up at the network address over overflow into the prev subnet if we subtract one)
                if (!startAddr.equals(networkAddr))
                {
                    hostsInCurrentSubnet = broadcastAddr.subtract(startAddr);
                    // Stepping back one lets the later additions of the count land on the last
                    // node rather than one past it.
                    startAddr = startAddr.subtract(BigInteger.ONE);
                }
                else
                {
                    hostsInCurrentSubnet = hostsPerSubnet;
                }
            }

            //The total number of nodes in the current subnet may not be exactly the same as hosts per subnet.
            BigInteger remainingNodes = totalNumNodes.subtract(hostsInCurrentSubnet);

            if (remainingNodes.compareTo(BigInteger.ZERO) <= 0)
            {
                //All nodes fit in the current subnet.
                endAddr = startAddr.add(totalNumNodes);
            }
            else
            {
                //Divide the total number of nodes and skip addresses by the hoste per subnet.
                BigInteger remainder = remainingNodes.divide(hostsPerSubnet);
                BigInteger modulus = remainingNodes.mod(hostsPerSubnet);

                //Add the remainder to the start address.
                if (modulus.equals(BigInteger.ZERO))
                {
                    //If the modulus is zero, then there will be no extra nodes,
                    //just add the remainder.
                    if (hostsInCurrentSubnet.equals(BigInteger.ZERO))
                    {
                        //If the hosts in the current subnet is zero,
                        //then subtract 2 to skip the priv start network address
                        //and the broadcast address in the subnet that already passed.
                        endAddr = startAddr.add(remainder.multiply(hostsPerSubnet.add(TWO)).subtract(TWO));
                    }
                    else
                    {
                        //The hosts in the current subnet refer to where we are in the subnet.
                        remainder = remainder.multiply(hostsPerSubnet.add(TWO));
                        endAddr = startAddr.add(remainder.add(hostsInCurrentSubnet));
                    }
                }
                else
                { // There will be some extra nodes, if hosts in currnet subnet is not zero.
                    //Then subtract 2 addresses and add the modulus.
                    remainder = remainder.multiply(hostsPerSubnet.add(TWO));
                    remainder = remainder.add(hostsInCurrentSubnet);
                    remainder = remainder.add(modulus);
                    if (hostsInCurrentSubnet.compareTo(BigInteger.ZERO) > 0
                            && modulus.compareTo(BigInteger.ZERO) > 0)
                    {
                        // A partial trailing subnet adds its network and broadcast addresses as
                        // well.
                        remainder = remainder.add(TWO);
                    }
                    endAddr = startAddr.add(remainder);
                }
            }
        }
        else
        {
            //Subnet is a host only subnet.
            //In that case, just add the total to the starting addr.
            endAddr = startAddr.add(new BigInteger(String.valueOf(numNodes)));
        }

        return endAddr;
    }

    /**
     * Get the ending v6 ip.
     * @return the range in format {start, end}
     */
    public static BigInteger[] GetEndingV6Ip(BigInteger startAddr, BigInteger mask, long range)
    {
        // The mask is not used here; the range is start through start + range - 1.
        BigInteger endIp = startAddr.add(new BigInteger(String.valueOf(range - 1))); // subtract one because the quantity should include first one
        BigInteger array[] = new BigInteger[]
        {
            startAddr, endIp
        };
        return array;
    }

    /**
     * Gets the next address, skipping broadcast and network addresses, as needed.
     */
    public static BigInteger GetNextAddress(BigInteger prevAddress, BigInteger mask)
    {
        BigInteger address = prevAddress.add(ONE_BIT);

        // Checks the broadcast address first, jumping two addresses so that both it and the next
        // network address are skipped.
        if (address.equals(GetBroadcastAddressInteger(address, mask)))
        {
            address = address.add(TWO); // In case of broadcast address, skip to next's network address.
        }
        else
        {
            if (address.equals(GetNetworkAddressInteger(address, mask)))
            {
                address = address.add(ONE_BIT); // In case of network address, skip to next address.
            }
        }

        return address;
    }

    /**
     * Converts the integer to a valid IP address in either v4 or v6 format.
     */
    public static String ToString(BigInteger addr, boolean isv4)
    {
        return ToString(addr, isv4, false);
    }

    /**
     * Converts an integer to an IP address in either v4 or v6 format.
     * @param isv4 if true, return the integer as an ipv4 address. if false, return it as a pure ipv6 address.
     * @param useV4inV6format if isv4 is false, and this is true, then return it as a mixed ipv6 address like XX:XX:XX:XX:XX:XX:222.222.222.222 instead of XXXX:XXXX:XXXX:XXXX:XXXX:XXXX:XXXX:XXXX
     */
    public static String ToString(BigInteger addr, boolean isv4, boolean useV4inV6format)
    {
        StringBuilder ip = new StringBuilder();
        if (isv4)
        {
            // Emits the top three bytes with a trailing '.', then the low byte, in decimal.
            for (int i = 0; i < 3; i++)
            {
                BigInteger newAddress = V4_MASKS[i].and(addr);
                int shift = 8 * (3 - i);
                newAddress = newAddress.shiftRight(shift);

                ip.append(newAddress.toString());
                ip.append(".");
            }
            ip.append(V4_MASKS[3].and(addr).toString());
        }
        else
        {
            if (useV4inV6format)
            {
                // The six high words are printed in hex without leading zeros and without "::"
                // compression.
                for (int i = 0; i < 6; i++)
                {
                    BigInteger newAddress = V6_MASKS[i].and(addr);
                    int shift = 16 * (7 - i);
                    newAddress = newAddress.shiftRight(shift);
                    ip.append(newAddress.toString(16));
                    ip.append(":");
                }
                // add in the last 4 as ipv4 segments
                for (int i = 0; i < 3; i++)
                {
                    BigInteger newAddress = V4_MASKS[i].and(addr);
                    int shift = 8 * (3 - i);
                    newAddress = newAddress.shiftRight(shift);
                    ip.append(newAddress.toString());
                    ip.append(".");
                }
                ip.append(V4_MASKS[3].and(addr).toString());
            }
            else
            {
                for (int i = 0; i < 7; i++)
                {
                    BigInteger newAddress = V6_MASKS[i].and(addr);
                    int shift = 16 * (7 - i);
                    newAddress = newAddress.shiftRight(shift);
                    ip.append(newAddress.toString(16));
                    ip.append(":");
                }
                ip.append(V6_MASKS[7].and(addr).toString(16));
            }
        }
        return ip.toString();
    }
    
    /**
     *  Is this a valid V4 or v6 IP or IP/CIDR string ?
     * @param IpOrIpCidr An IP address, possibly with an IP/CIDR mask.
     * @param isv4 true to validate as IPv4, false to validate as IPv6
     * @param AllowCidr If false, a CIDR mask is rejected
     * @return null if valid, otherwise an error message
     */
    public static final String IsValidAddress(final String IpOrIpCidr, final boolean isv4, final boolean AllowCidr)
    {
        String msg = "Invalid IP Address";
        try
        {
            if (IpOrIpCidr == null || IpOrIpCidr.length() == 0)
            {
                return "IP Address is empty";
            }
            final String[] ipCidr = SplitIpAndCidr(IpOrIpCidr.trim());
            // Strings such as "/24" split into an empty first field, which is reported as empty.
            if (ipCidr[0] == null || ipCidr[0].length() == 0)
            {
                return "IP Address is empty";
            }
            BigInteger ipInt;
            if (isv4)
            {
                msg = "Invalid IPv4 Address";
                ipInt = V4ToInteger(ipCidr[0]);
            }
            else
            {
                msg = "Invalid IPv6 Address";
                ipInt = V6ToInteger(ipCidr[0]);
            }
            
            if (ipInt == null)
            {
                // LastError is a shared static field, so concurrent callers can see each other's
                // message.
                return LastError;
            }
            if (ipCidr.length > 1) // Validate mask if supplied
            {
                if (!AllowCidr)
                {
                    return "CIDR /Mask not allowed";
                }

                final String IpString = ipCidr[0];
                msg = "Invalid CIDR /Mask, must be integer";
                // A non-integer mask throws here, and the catch returns msg, which is set to the
                // mask error just before.
                final int mask = Integer.parseInt(ipCidr[1]);

                int cidr = mask;
                // This overload requires at least /9, while the two-argument overload accepts /1.
                if (cidr < 9)
                {
                    return Strings.GTE("CIDR /Mask", "9");
                }
                else
                {
                    if (isv4)
                    {
                        if (cidr > 32)
                        {
                            return Strings.GTEandLTE("IPv4 CIDR /Mask", "9" , "32");
                        }
                    }
                    else if (cidr > 128)
                    {
                        return Strings.GTEandLTE("IPv6 CIDR /Mask", "9", "128");
                    }
                }
            }
            return null;
        }
        catch (Exception e)
        {
        }

        return msg;
    }
    /**
     *  Is this a valid V4 or v6 or mixed ipv6 IP or IP/CIDR string ?
     * @param IpOrIpCidr An IP address, possibly with an IP/CIDR mask.
     * @param RequireCidr If false, a CIDR mask is rejected
     * @return null if valid, otherwise an error message
     */
    public static String IsValidAddress(String IpOrIpCidr, boolean RequireCidr)
    {
        String msg = "Invalid IP Address";
        try
        {
            if (IpOrIpCidr == null || IpOrIpCidr.length() == 0)
            {
                return "IP Address is empty";
            }
            final String[] ipCidr = SplitIpAndCidr(IpOrIpCidr.trim());
            BigInteger ipv6Int = null;
            if (ipCidr[0] == null || ipCidr[0].length() == 0)
            {
                return "IP Address is empty";
            }
            else if (ipCidr[0].matches("[0-9]*[.][0-9]*[.][0-9]*[.][0-9]*"))
            {
                // this must be an ipv4 address
                msg = "Invalid IPv4 Address";
                ipv6Int = V4ToInteger(ipCidr[0]);
            }
            else
            {
                msg = "Invalid IPv6 Address";
                ipv6Int = V6ToInteger(ipCidr[0]);
            }
            
            if (ipv6Int == null)
            {
                return LastError;
            }
            if (ipCidr.length > 1) // Validate mask if supplied
            {
                if (!RequireCidr)
                {
                    return "CIDR /Mask not allowed";
                }

                final String IpString = ipCidr[0];
                msg = "Invalid CIDR /Mask, must be integer";
                final int mask = Integer.parseInt(ipCidr[1]);

                int cidr = mask;
                if (cidr < 1)
                {
                    return Strings.GTE("CIDR /Mask", "1");
                }
                else
                {
                    if (IsIPv4Address(ipCidr[0]))
                    {
                        if (cidr > 32)
                        {
                            return Strings.GTEandLTE("IPv4 CIDR /Mask", "1", "32");
                        }
                    }
                    else if (cidr > 128)
                    {
                        return Strings.GTEandLTE("IPv6 CIDR /Mask", "1", "128");
                    }
                }
            }
            return null;
        }
        catch (Exception e)
        {
        }

        return msg;
    }
    /**
     * Convert an IPv4 or IPv6 address to an integer.
     * @param ipv4OrIpv6 A valid IPv4 or V6 address
     * @return the integer representation, or null if the ip wasn't valid
     */
    public static BigInteger ToInteger(String ipv4OrIpv6)
    {
        if (ipv4OrIpv6 == null)
        {
            return null;
        }
        ipv4OrIpv6 = ipv4OrIpv6.trim();
        if (ipv4OrIpv6.matches("[0-9]*[.][0-9]*[.][0-9]*[.][0-9]*"))
        {
            // this must be an ipv4 address
            return V4ToInteger(ipv4OrIpv6);
        }
        else 
        {
            return V6ToInteger(ipv4OrIpv6);
        }
    }
    
    /**
     * Convert an ipv4 mask or /ipv4 cidr to an integer mask.
     * @param ipv4maskOrCidr An IPv4 mask or V4CIDR 
     * @return the integer representation, or null if the ip wasn't valid
     */
    public static BigInteger V4MaskToInteger(String ipv4maskOrCidr)
    {
        if (ipv4maskOrCidr == null)
        {
            LastError ="mask_or_cidr is null";
            return null;
        }
        if (ipv4maskOrCidr.startsWith("/"))
        {
            return CidrToInteger(ipv4maskOrCidr, true);
        }
        else
        {
            return V4ToInteger(ipv4maskOrCidr);
        }
    }
    
    /**
     * Convert an IPv4 address to an integer.
     * @param ip an IPv4 address (no ipv6, no mask)
     * @return the integer representation, or null if the ip wasn't valid
     */
    public static BigInteger V4ToInteger(String ip)
    {
        if (ip == null)
        {
            return null;
        }
        else if (!ip.matches("[0-9]*[.][0-9]*[.][0-9]*[.][0-9]*"))
        {
            LastError = "Invalid V4 Format";
            return null;
        }
        
        long total = 0;
        long tmp;

        final String[] sip = ip.split("[.]");
        if (sip.length == 4)
        {
            for (int i = 0; i < sip.length; i++)
            {
                try
                {
                    // Short.parseShort rejects an empty field such as "1..2.3", so an empty octet
                    // fails here even though the regex allows it.
                    tmp = Short.parseShort(sip[i]);
                    if (tmp < 0 || tmp > 255)
                    {
                        throw new NumberFormatException("Value is not 0-255");
                    }
                    total = total + (tmp << (8 * (3 - i)));
                }
                catch (NumberFormatException e)
                {
                    LastError = "IPv4 field" + i + ": " + e;
                    return null;
                }
            }
            return new BigInteger(String.valueOf(total));
        }
        else
        {
            LastError = "Invalid V4 Format, too many dots";
            return null;
        }
    }

    /**
     * Converts an IPv6 address to an integer.
     *
     * @param ipv6 A valid IPV6 (treats ipv4-mapped-in-ipv6 as V6)
     * @return the integer representation, or null if the ip wasn't valid
     */
    public static BigInteger V6ToInteger(String ipv6)
    {
        if (ipv6 == null)
        {
            return null;
        }
        if (!ipv6.contains(":"))
        {
            LastError = "Invalid V6 Format";
            return null;
        }
        if (ipv6.startsWith(":") && !ipv6.startsWith("::"))
        {
            LastError = "Cannot start with : unless ::";
            return null;
        }

        BigInteger ipv6Int = new BigInteger("0");
        final String[] ips = ipv6.split(":");
        if (ips.length > 8)
        {
            LastError = "Too many (words):";
            return null;
        }
        int nullIdx = -1;
        long tmp = 0L;
        boolean v4inV6 = false;
        for (int i = 0; i < ips.length; i++)
        {
            if (ips[i] == null || ips[i].length() == 0)
            {
                nullIdx = i;
                break;
            }
            else if (i == ips.length-1 && ips[i].matches("[0-9]*[.][0-9]*[.][0-9]*[.][0-9]*"))
            {
                // the last word is ipv4 like XXXX:XXX:XXXX::222:1:1:1, switch to ipv4 mode
                v4inV6 = true;
                // ipv6 always contains ':' at this point because of the earlier check, so this
                // branch cannot return.
                if (nullIdx < 0 && !ipv6.contains(":"))
                {
                    LastError = "Not a V6 Address, only V4 without ::Compression";
                    return null;
                }
                break;
            }
            try
            {
                tmp = Integer.decode("0x" + ips[i]);
                if (tmp < 0 || tmp > 0xffff)
                {
                    throw new NumberFormatException("Value is not 0-ffff");
                }
                // Word i of eight occupies bits 16*(7-i); for example word 0 = 0x2001 is shifted
                // left by 112 bits.
                ipv6Int = ipv6Int.add(new BigInteger(ips[i], 16).shiftLeft(16 * (7 - i)));
            }
            catch (NumberFormatException e)
            {
                LastError = "IPv6 field " + i + ": " + e;
                return null;
            }
        }
        if (nullIdx >= 0)
        {
            // after the :: compression, fill the words from the end backwards
            int shiftslots = 8;
            int start = ips.length - 1;
            int pos = nullIdx;
            // For a leading "::", split yields two empty fields, so pos is moved to 1 to skip
            // both.
            if (pos == 0 )
            {
                 pos = 1;
            }
            for (int i = start; i > pos; i--)
            {
                shiftslots--;
                // If the words after "::" would meet those already placed before it, there are
                // more than eight words in total.
                if (shiftslots < pos)
                {
                    LastError = "Too many bytes";
                    return null;
                }
                else if (i == ips.length-1 && ips[i].matches("[0-9]*[.][0-9]*[.][0-9]*[.][0-9]*"))
                {
                    v4inV6 = true;
                    shiftslots--;
                }
                else try
                {
                    tmp = Integer.decode("0x" + ips[i]);
                    if (tmp < 0 || tmp > 0xffff)
                    {
                        throw new NumberFormatException("Value is not 0-ffff");
                    }
                    ipv6Int = ipv6Int.add(new BigInteger(ips[i], 16).shiftLeft(16 * (7 - shiftslots)));
                }
                catch (NumberFormatException e)
                {
                    LastError = "IPv6 p field " + i + ": " + e;
                    return null;
                }
            }
        }
        if (v4inV6)
        {
            // last bit of ipv6 was actually ipv4 - so fix it
            String[] sip = ips[ips.length-1].split("[.]");
            for (int i = 0; i < sip.length; i++)
            {
                try
                {
                    tmp = Short.parseShort(sip[i]);
                    if (tmp < 0 || tmp > 255)
                    {
                        throw new NumberFormatException("Value is not 0-ffff");
                    }
                    ipv6Int = ipv6Int.add(new BigInteger(sip[i], 10).shiftLeft(8 * (3 - i)));
                }
                catch (NumberFormatException e)
                {
                    LastError = "IPv4 field " + i + ": " + e;
                    return null;
                }
            }
        }
        return ipv6Int;
    }
    
    /**
     * The mask passed in may either be a cidr ("/24") or dotted notation,
     * depending on the IP type..
     */
    public static BigInteger MaskToInteger(String mask, boolean isV4)
    {
        if (mask.startsWith("/"))
        {
            return CidrToInteger(mask, isV4);
        }
        else
        {
            return ToInteger(mask);
        }
    }
    /**
     * Convert an IPv4 or IPv6 /cidr number to an integer.
     * @param cidr an IPv4 or IPv6 /CIDR (i.e. "/24" or "24")
     * @param isv4 true for an IPv4 cidr, false for an IPv6 cidr
     * @return the integer representation, or null if the cidr wasn't valid
     */
    public static BigInteger CidrToInteger(String cidr, boolean isv4)
    {
        if (cidr == null)
        {
            LastError = "cidr is null";
            return null;
        }
        if (cidr.startsWith("/"))
        {
            cidr = cidr.substring(1);
        }

        BigInteger ret = null;

        if (isv4)
        {
            // A CIDR of 0 gives count 32 and is rejected, so valid IPv4 prefixes are 1 through 32;
            // a non-numeric CIDR throws NumberFormatException.
            int count = 32 - Integer.parseInt(cidr);
            if (count < 0 || count >= 32)
            {
                LastError = "Invalid V4 CIDR";
            }
            else
            {
                // Clears the low count bits of the all-ones value; for example /24 gives
                // 0xFFFFFF00.
                ret = V4_ALL_SET;
                for (int idx = 0; idx < count; ++idx)
                {
                    ret = ret.clearBit(idx);
                }
            }
        }
        else
        {
            int count = 128 - Integer.parseInt(cidr);
            // Valid IPv6 prefixes are 1 through 128, so the result always has at least one high
            // bit set.
            if (count < 0 || count >= 128)
            {
                LastError = "Invalid V6 CIDR";
            }
            else
            {
                ret = V6_ALL_SET;
                for (int idx = 0; idx < count; ++idx)
                {
                    ret = ret.clearBit(idx);
                }
            }
        }

        return ret;
    }
    
    /**
     * Determines if a string representing a V4 or V6 cidr is correct.
     */
    public static boolean IsValidCidrMask(String cidr, boolean isv4)
    {
        try
        {
            // This catch also turns a NumberFormatException from the parse into false.
            return null != CidrToInteger(cidr, isv4);
        }
        catch (Exception e)
        {
            return false;
        }
    }
    /**
     * This method will take the supplied string mask and determine if the mask bits
     * are contiguous binary 1's.
     *
     * @param mask Must be in a valid ipv4 or ipv6 string format.
     * @return Returns true if the mask was in a valid string format and the mask
     * contained contiguous binary 1's, else false.
     */
    public static boolean IsValidMask(String mask)
    {
        BigInteger maskBits = ToInteger(mask);
        return maskBits != null && IsValidMask(maskBits);
    }
     /**
     * This method will take the supplied mask and determine if the mask bits
     * are contiguous binary 1's.
     *
     * @param maskBits must be a BigInteger mask
     * @return Returns true if the mask contained contiguous binary 1's, else false.
     */
    public static boolean IsValidMask(BigInteger maskBits)
    {
        boolean isSet = false;
        // The scan goes from the low bit upward, so once a 1 is seen every higher bit must also be
        // 1; for example 0xFFFFFF00 passes and 0xFF00FF00 fails.
        for (int idx = 0; idx < maskBits.bitLength(); ++idx)
        {
            if (isSet)
            {
                if (!maskBits.testBit(idx))
                {
                    return false;
                }
            }
            else if (maskBits.testBit(idx))
            {
                isSet = true;
            }
        }
        // Zero and a single set bit, such as the value 1, are rejected.
        return isSet && maskBits.bitLength() > 1;
    }
   /**
     * 
     * @param value string representing an IP address
     * @param retarg array of 8 integers that receives the ip address words
     * @return true if valid, else false
     */
    public static boolean ConvertIP(String value, int[] retarg)
    {
        int  colonCount = 0;
        int  dcolonCount = 0;
        int  dotCount = 0;
        int  len = 0;
        int  i = 0;
        boolean badIp = false;
        // Indexes chars[i + 1] after any ':' and chars[len - 1] below, so a null or empty value
        // throws, and a single trailing ':' reads past the end and throws
        // ArrayIndexOutOfBoundsException rather than returning false.
        char  chars [] = value.toCharArray();

        len = chars.length;

        for( i = 0; i < retarg.length; i++ )
        {
            retarg[i] = 0;
        }

        for( i = 0; i < len; i++ )
        {
            if(chars[i] == '.')
            {
                dotCount++;
            }
            else if(chars[i] == ':')
            {
                // A "::" counts once as a double colon and the loop skips its second character, so
                // "1::2" gives colonCount 0 and dcolonCount 1.
                if(chars[i + 1] == ':')
                {
                    dcolonCount++;
                    i++;
                }
                else
                {
                    colonCount++;
                }
            }
        }

        // Reject a trailing '.' or ':' unless the address is "::".
        if(       (chars[len - 1] == '.')
                || (chars[len - 1] == ':')
                && !value.equals("::"))
        {
            return false;
        }

        // Checks for an IPv4 address
        else if(   (colonCount == 0)
                && (dcolonCount == 0))
        {
            if(dotCount == 3)
            {
                badIp = !ConvertIPv4(value, retarg);
            }
            else
            {
                badIp = true;
            }
        }
        else
        {
            // Checks for IPv6
            if(   dotCount == 0
               && (   (   colonCount == 7
                       && (dcolonCount == 0))
                   || (   (colonCount < 7)
                       && (dcolonCount == 1))))
            {
                badIp = !ConvertIPv6(value, retarg, 7);
            }
            // Checks for a mixed mode IP
            else if(   (   (colonCount == 6)
                        && (dotCount == 3)
                        && (dcolonCount == 0))
                    || (   (colonCount < 6)
                        && (dotCount == 3)
                        && (dcolonCount == 1)))
            {
                try
                {
                    String sub;
                    // With no single colons and a leading ':', the address is "::a.b.c.d", so the
                    // IPv6 words stay zero and only the IPv4 tail is converted.
                    if ((colonCount > 0) || (value.charAt(0) != ':'))
                    {

                        // Drops the dotted tail so that only the hex words before the last ':' go
                        // to ConvertIPv6, filling words 0 through 5.
                        sub = value.substring(0, value.lastIndexOf(':'));
                        if ((dcolonCount == 1) && sub.endsWith(":"))
                        {
                            sub = sub.concat(":0");
                        }
                        badIp = !ConvertIPv6(sub, retarg, 5);
                    }

                    if (!badIp)
                    {
                        // Convert the IPv4 part of the address.
                        sub = value.substring(value.lastIndexOf(':') + 1);
                        final int word0 = retarg[0];
                        badIp = !ConvertIPv4(sub, retarg);
                        retarg[0] = word0;
                    }
                }
                catch(ArrayIndexOutOfBoundsException ex)
                {
                    badIp = true;
                }
            }
            else
            {
               badIp = true;
            }
        }

        return !badIp;
    }

    /**
     * Converts a IPv4 string into an 8 integer Internal representation.
     *
     * @param ipAddr ipv4 string to convert.
     * @param retarg ipv4 address stored in an 8 integer array.
     * @return True of the conversion was successful, false otherwise.
     */
    public static boolean ConvertIPv4(String ipAddr, int[] retarg)
    {
        int        cur = 3;
        long       total   = 0;
        long       tmp;
        StringTokenizer tok = new StringTokenizer(ipAddr, ".");

        while(tok.hasMoreTokens())
        {
            try
            {
                tmp = Short.parseShort(tok.nextToken());

                if(tmp < 256)
                {
                    total = total + (tmp << (8 * cur--));
                }
                else
                {
                    return false;
                }
            }
            catch(NumberFormatException e)
            {
                return false;
            }
        }

        // cur ends at -1 only after exactly four tokens, so "1.2.3" or "1.2.3.4.5" is rejected
        // here or by the shift running past byte 0.
        if(cur != -1)
        {
            return false;
        }

        // Word 0 is tagged with IPV4_IND so that Compare sorts every IPv4 array above any IPv6
        // array whose first word is at most 0xffff, and ConvertToString prints it dotted.
        retarg[0] = IPV4_IND;
        retarg[6] = (int)((total & ~0xffffL) >> 16);
        retarg[7] = (int)total & 0xffff;

        return true;
    }

    /**
     * Converts the IPv6 portion of an IPv6 string into the integer
     * representation.
     *
     * @param addr IPv6 address to convert.
     * @param retarg Integer[] to store the integer representation in.
     * @param lastIdx Index of the last word to fill in the out parameter.
     * @return True if the conversion was successful, false otherwise.
     */
    public static boolean ConvertIPv6(String addr, int[] retarg, int lastIdx)
    {
        // This function inserts the parsed IP
        // into the  array.
        String    sub;
        boolean   done    = false;
        boolean   badIp   = false;
        int       firstIdx;
        int       count   = 0;
        Integer   ipPart  = 0;

        // a leading "::" loses one colon, so the rest is parsed backwards from the end
        if (addr.indexOf("::") == 0)
        {
            if (addr.equals("::"))
            {
                return true;
            }
            addr = addr.substring(1);
        }
        while(done == false && badIp == false)
        {
            firstIdx = addr.indexOf(':');

            // At a "::" the remaining words are placed right-aligned, from lastIdx down; the words
            // in between keep the zeros that ConvertIP wrote.
            if(firstIdx == 0)
            {
                count = lastIdx;
                done = false;

                while(done == false && badIp == false)
                {
                    firstIdx = addr.lastIndexOf(':');
                    sub   = addr.substring(firstIdx + 1);

                    try
                    {
                        ipPart  = Integer.decode("0x" + sub);

                        // MAX_PER_INT is 0xffff, so each word must fit in 16 bits.
                        if(ipPart > MAX_PER_INT)
                        {
                            badIp = true;
                        }
                        else
                        {
                            retarg[count]  = ipPart.intValue();
                        }
                    }
                    catch(NumberFormatException e)
                    {
                        badIp = true;
                    }

                    if(firstIdx == 0)
                    {
                        done = true;
                    }
                    else
                    {
                        count--;
                        addr = addr.substring(0, firstIdx);
                    }
                }
            }
            else
            {
                // count equals lastIdx only when the final word is reached, and then the whole
                // remaining string is that word.
                if (count == lastIdx)
                {
                    sub = addr.substring(0);
                }
                else
                {
                    sub = addr.substring(0, firstIdx);
                }

                try
                {
                    ipPart  = Integer.decode("0x" + sub);

                    if(ipPart > MAX_PER_INT)
                    {
                        badIp = true;
                    }
                    else
                    {
                        retarg[count]  = ipPart.intValue();
                    }
                }
                catch (NumberFormatException e)
                {
                    badIp = true;
                }

                // Parsing stops once lastIdx is filled, so any words beyond it are never checked.
                if(count >= lastIdx)
                {
                    done = true;
                }
                else
                {
                   count++;
                   addr = addr.substring(firstIdx + 1);
                }
            }
        }

        return !badIp;
    }
    /**
     *
     * @param cidr cidr to consider
     * @param isv4 bit length of the address, 32 or 128
     * @return The max number of nodes that could be addressed by a node with this mask.
     */
    public static long GetMaxNodes(String cidr, int isv4)
    {
        long ipsize = GetNumHostsFromCIDR(cidr, isv4);
        // Failures return -1, which is not below -2, so an invalid cidr still goes through the
        // subtraction.
        if (ipsize < -2)
        {
            // invalid cidr
            return Integer.MAX_VALUE;
        }
        // IPv4 subtracts the network and broadcast addresses; for example /24 gives 256 - 2 = 254.
        return  isv4 <= 32 ? (ipsize  - 2) : ipsize;
    }

    /**
     * Determines the number of hosts in a subnet for the given cidr. Note: if
     * the return value is -1, then the input was bad.
     *
     * @param cidr The ipv4 or ipv6 subnet mask
     * @param bitlen number of bits of the address, so 32 or 128. 
     * @return 2^(number of bits in host part), capped at Long.MAX_VALUE
     */
    public static long GetNumHostsFromCIDR(String cidr, int bitlen)
    {
        if (cidr == null)
        {
            return -1;
        }
        if (cidr.startsWith("/"))
        {
            cidr = cidr.substring(1);
        }
        try
        {
            short cidr2 = Short.parseShort(cidr);
            
            // /64 is special-cased because 2^64 does not fit in a long.
            if (bitlen == 128 && cidr2 == 64)
            {
                return Long.MAX_VALUE;
            }
            else if (bitlen == 32 &&cidr2 > 3
                    || (bitlen == 128 && cidr2 > 63))
            {
                BigInteger cnt = BigInteger.ZERO.setBit(bitlen - cidr2);

                if (cnt.longValue() < 0)
                {
                    return Long.MAX_VALUE;
                }
                else
                {
                    return cnt.longValue();
                }
                
            }
            else if (cidr2 == bitlen) // mask only?
            {
                return 3; // special case for /cidr that end with 0 bits
            }
            return -1;
        }
        catch (Exception ex)
        {
            LastError="Invalid CIDR";
            return -1;
        }
    }

    /**
     * Big Integer variant.
     * @param isv4 bit length of the address, 32 or 128
     */
    public static BigInteger GetBigMaxNodes(String cidr, int isv4)
    {
        BigInteger bigipsize = GetBigNumHostsFromCIDR(cidr, isv4);
        if (bigipsize.compareTo(BigInteger.valueOf(-2)) < 0)
        {
            if (isv4 == 128)
            {
                return BigInteger.valueOf(Long.MAX_VALUE);
            }
            else
                return BigInteger.valueOf(Integer.MAX_VALUE);
        }
        
        // Mirrors GetMaxNodes(String, int); -1 for an invalid IPv4 cidr becomes -3 here.
        return  isv4 <= 32 ? (bigipsize.subtract(BigInteger.valueOf(2))) : bigipsize;
        
    }

    /**
     * This method is used for calculating the number of hosts a subnet can
     * support. It takes an IPv4 or IPv6 CIDR and returns the number in BigInt
     * format.
     *
     * @param cidr A CIDR representing the number of hosts you want.
     * @param isv4 bit length of the address, 32 or 128
     * @return A BigInteger object containing 2^number(bits not in CIDR), or -1 if invalid
     */
    public static BigInteger GetBigNumHostsFromCIDR(String cidr, int isv4)
    {
        if (cidr == null)
        {
            return BigInteger.valueOf(-1);
        }
        if (cidr.startsWith("/"))
        {
            cidr = cidr.substring(1);
        }
        try
        {
            short cidr2 = Short.parseShort(cidr);

            if (isv4 == 32 && cidr2 > 3
                    || isv4 == 128 && cidr2 > 63)
            {
                return BigInteger.ZERO.setBit(isv4 - cidr2);
            }
            else if (cidr2 == isv4) // mask only?
            {
                return BigInteger.valueOf(3); // special case for /cidr that end with 0 bits
            }
        }
        catch (Exception ex)
        {
            LastError="Invalid CIDR";
        }
        return BigInteger.valueOf(-1);
    }

    /**
     * Get the max nodes supported by the given subnet mask.
     *
     * @param ipv6Mask The mask representing the subnet.
     * @return BigInteger containing number of nodes supported by the subnet.
     */
    public static BigInteger GetMaxNodes(BigInteger ipv6Mask)
    {
        // A mask of 32 bits or fewer is treated as IPv4, so the network and broadcast addresses
        // are removed.
        if (ipv6Mask.bitLength() < 33)
        {
            return GetNumHostsFromMask(ipv6Mask).subtract(TWO);
        }

        return GetNumHostsFromMask(ipv6Mask);
    }

    /**
     * Obtains the number of hosts from a given mask.
     *
     * @return The number of hosts that can be contained in provided mask.
     */
    public static BigInteger GetNumHostsFromMask(BigInteger mask)
    {
        for (int i = 0; i < mask.bitLength(); i++)
        {
            if (mask.testBit(i))
            {
                // The lowest set bit i gives a block size of 2^i; for example 0xFFFFFF00 gives
                // 256.
                return BigInteger.ZERO.setBit(i);
            }
        }

        return BigInteger.ZERO;
    }

    /**
     * Get the max nodes to the end of the subnet given the start address and
     * its corresponding subnet mask.
     *
     * @param ipv6StartAddr BigInteger representation of the address.
     * @param ipv6Mask The mask representing the subnet.
     * @return BigInteger containing number of nodes supported by the subnet, or null if none.
     */
    public static BigInteger GetMaxNodes(BigInteger ipv6StartAddr, BigInteger ipv6Mask)
    {
        BigInteger lastThree = new BigInteger("0");

        try
        {
            // bitCount, not bitLength, is used here; an IPv4 start is stepped back one so that
            // offset 1 in the block counts as the first host.
            if (ipv6Mask.bitCount() < 33)
            {
                ipv6StartAddr = ipv6StartAddr.subtract(ONE_BIT);
            }

            // A zero mask gives a divisor of zero, and mod throws; the catch leaves lastThree at
            // 0.
            lastThree = ipv6StartAddr.mod(GetNumHostsFromMask(ipv6Mask));
        }
        catch (Exception e)
        {
        }

        BigInteger GetMaxNodes = GetMaxNodes(ipv6Mask);
        GetMaxNodes = GetMaxNodes.subtract(lastThree);

        // null means no nodes are left from this start address to the end of the subnet.
        if (GetMaxNodes.signum() > 0)
        {
            return GetMaxNodes;
        }

        return null;
    }
    /**
     * 
     * @return null if succeeded, otherwise the error message.
     */
    public static String IsValidSubnet(String ip, String mask, int numnodes)
    {
        BigInteger bignumnodes = BigInteger.valueOf(numnodes);
        BigInteger v6startint = ToInteger(ip);
        BigInteger maxnodes = null;
        if (v6startint != null)
        {
            BigInteger maskint = MaskToInteger(mask, IsIPv4Address(ip));

            if (maskint == null)
            {
                return "Invalid subnet mask: " + mask;
            }

            // An IPv4 /32 is the host-only mask: one node, though GetMaxNodes gives -1 for it.
            maxnodes = maskint.equals(V4_ALL_SET) ? ONE_BIT : GetMaxNodes(maskint);

            if (maxnodes != null && maxnodes.signum() > 0)
            {
                // Check if it's the HOST IP only subnet mask and then check for 1 host.

                if (maxnodes.equals(ONE_BIT))
                {
                    if (numnodes != 1)
                    {
                        return "Too many nodes for a HOST-ONLY subnet mask, max-nodes="+maxnodes;
                    }
                }
                else
                {
                    if (maxnodes.compareTo(bignumnodes) < 0)
                    {
                        return "Too many nodes for subnet mask " + mask + ", max-nodes="+maxnodes;
                    }
                    // Checks room from the start address to the end of its subnet, not just the
                    // subnet size.
                    maxnodes = GetMaxNodes(v6startint, maskint);
                    if (maxnodes != null && maxnodes.signum() > 0)
                    {
                        // Subnet is valid - validate the start address to the end of the subnet as well.

                        if (maxnodes.compareTo(bignumnodes) < 0)
                        {
                            return "Too many nodes for starting address, "+ip+", within subnet, max-nodes="+maxnodes;
                        }
                    }
                    else
                    {
                        return "Starting IP address and subnet mask are not compatible (broadcast/network address?)";
                    }
                }
                return null; // valid
            }
            else
            {
                return "Subnet mask does not support any number of nodes";
            }
        }
        else
        {
            return "Invalid starting IP address "+ip;
        }
    }

    /**
     * Tests whether an address lies between start and end, inclusive.
     *
     * @param test The test address to determine if its in the range.
     * @param start  The starting point of the range.
     * @param end The end point of the range.
     * @return True if the test address is within the range.  False
     * otherwise.
     */
    public static boolean InRange(int[] test, int[] start, int[] end)
    {
        if(   0 <= Compare(test, start)
           && 0 >= Compare(test, end))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Compares two address arrays word by word.
     *
     * @param arrOne Array to compare.
     * @param arrTwo Array to compare.
     * @return 0 if the arrays are equal, -1 if arrTwo is greater than arrOne, 1
     * if arrOne is greater than arrTwo.
     */
    public static int Compare(int[] arrOne, int[] arrTwo)
    {
        return Compare(arrOne, arrTwo, 0);
    }

    /**
     * Compares two address arrays word by word, starting at word from; earlier words are ignored.
     */
    private static int Compare(int[] arrOne, int[] arrTwo, int from)
    {
        int ip01;
        int ip02;

        // Word by word with signed ints; arrays come from ConvertIP, so both should have length 8.
        for(int index = from; index < arrOne.length; index++)
        {
            ip01 = arrOne[index];
            ip02 = arrTwo[index];

            if(ip02 > ip01)
            {
                return -1;
            }
            else if(ip02 < ip01)
            {
                return 1;
            }

        }

        return 0;
    }

    /**
     * Calculates the ending address in a range.
     *
     * @param start The starting address.
     * @param fin The array to store the ending IP in an integer array format.
     * @param range The size of the range.
     */
    public static void CalculateEnd(int[] start, int[] fin, long range)
    {
        long tmp = range - 1;

        System.arraycopy(start, 0, fin, 0, start.length);

        // Adds range - 1 as a base-65536 carry from word 7 upward, never touching word 0, so the
        // IPV4_IND tag is kept.
        for(int index = (start.length - 1); index > 0; index--)
        {
            long newValue = (start[index] + tmp);

            if(newValue <= 65535)
            {
                fin[index] = (int)newValue;
                break;
            }
            else
            {
                // The carry propagates; for example word 7 = 0xffff plus 1 gives 0 with a carry of
                // 1 into word 6.
                fin[index] = (int)(newValue % 65536);

                tmp = newValue / 65536;
            }
        }
    }

    /**
     *
     * @param ipv4orIpv6 valid V4 or V6 address, no mask
     * @return true if this is a V4 address, or false if an ipv6
     */
    public static boolean IsIPv4Address(String ipv4orIpv6)
    {
        // Only the presence of ':' is checked, so any string without a colon counts as IPv4.
        return ipv4orIpv6.indexOf(":") == -1;
    }

    /**
     * Converts an integer representation of an IP address into a string
     * format.
     *
     * @param addr Integer[] representing the IP address.
     * @return A String representation of the IP address.
     */
    public static String ConvertToString(int[] addr)
    {
        StringBuilder ret = new StringBuilder();

        if(addr.length < 8)
        {
            return "Invalid IP";
        }

        if(addr[0] == IPV4_IND)
        {
            // The two low words are printed as four decimal octets.
            ret.append((addr[6] >> 8) + "." + (addr[6] & 0x00ff) + ".");
            ret.append((addr[7] >> 8) + "." + (addr[7] & 0x00ff));
        }
        else
        {
            for(int index = 0; index < addr.length; index++)
            {
                if(index > 0)
                {
                   ret.append(":");
                }

                ret.append(Integer.toHexString(addr[index]));
            }
        }

        return ret.toString();
    }
    
    public static class Range
    {
        final int[] start;
        final int[] end = new int[8];
        public Range(int[] start, long size)
        {
            // The caller's array is kept, not copied, so later changes to it alter this range's
            // start.
            this.start = start;
            CalculateEnd(this.start, end, size);
        }

        public boolean intersects(Range range2)
        {
            if (contains(range2))
            {
                return true;
            }
            else if (range2.contains(this))
            {
                return true;
            }
            return false;
        }
        public final boolean contains(Range range2)
        {
            // For IPv4, comparison skips to words 6 and 7, so the tag and the zero words are
            // ignored.
            final int step = (start[0] == IPV4_IND) ? 6 : 0;
            // Compares the words from step onward as a whole number.
            boolean allContained = Compare(range2.start, start, step) >= 0 && Compare(range2.start, end, step) <= 0;
            boolean allContainedEnd = Compare(range2.end, start, step) >= 0 && Compare(range2.end, end, step) <= 0; // in case they have the same start but different end.
            // Passes if either the other range's start or its end lies within this range, so
            // intersects reports partial overlaps too.
            return allContained || allContainedEnd;
        }

        @Override
        public String toString()
        {
            return "Range("+ConvertToString(start)+"->"+ConvertToString(end)+")";
        }
    }
}
