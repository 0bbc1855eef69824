/*
 * Parses, checks and does arithmetic on IPv4 and IPv6 addresses in two forms: a BigInteger holding
 * the address value (32 bits for IPv4, 128 for IPv6), and an eight-element int array of 16-bit
 * words. In the array form an IPv4 address is flagged by a marker in word 0 and stored in words 6
 * and 7. Text enters through ToInteger/V4ToInteger/V6ToInteger or ConvertIP, and the subnet, range
 * and containment methods work on those results; ToString and ConvertToString turn them back into
 * text. Many parsers return null on failure and record a message in the static LastError, which
 * all callers share, so it has to be read straight after the failing call, as IsValidAddress does.
 * Validation methods return null when the input is valid and a message string otherwise.
 */
package com.minobex.sp.common;

import java.math.BigInteger;
import java.net.InetAddress;
import java.util.StringTokenizer;

public class IpAddressUtil {

    /**
     * Single-character regex classes; the IPv6 class admits hex digits plus '.', ':' and '/', so
     * mixed and CIDR forms pass it.
     */
    public final static String IPV6 = "[0-9a-fA-F.:/]";
    public final static String INTEGER = "[0-9]";
    public final static String DOUBLE = "[0-9./]";
    /**
     * Largest value a 16-bit word of the int-array form may hold.
     */
    public final static int MAX_PER_INT = 0xFFFF;
    /**
     * Same value that ConvertIPv4 writes into word 0 and that ConvertToString and Range test to
     * recognise an IPv4 address.
     */
    public final static int IPV4_IND = 0x00FFFFFF;

    public final static BigInteger NO_BITS = new BigInteger("0");
    public final static BigInteger ONE_BIT = new BigInteger("1");
    public final static BigInteger TWO = new BigInteger("2");


    /**
     * Each mask selects one 16-bit word of a 128-bit value, with WORD7 the most significant.
     * V6_MASKS lists them high to low, so mask i pairs with a right shift of 16*(7-i) in ToString.
     */
    public static final BigInteger V6_WORD7 = new BigInteger("FFFF0000000000000000000000000000", 16);
    public static final BigInteger V6_WORD6 = new BigInteger("FFFF000000000000000000000000", 16);
    public static final BigInteger V6_WORD5 = new BigInteger("FFFF00000000000000000000", 16);
    public static final BigInteger V6_WORD4 = new BigInteger("FFFF0000000000000000", 16);
    public static final BigInteger V6_WORD3 = new BigInteger("FFFF000000000000", 16);
    public static final BigInteger V6_WORD2 = new BigInteger("FFFF00000000", 16);
    public static final BigInteger V6_WORD1 = new BigInteger("FFFF0000", 16);
    public static final BigInteger V6_WORD0 = new BigInteger("FFFF", 16);
    public static final BigInteger[] V6_MASKS = {V6_WORD7, V6_WORD6, V6_WORD5, V6_WORD4, V6_WORD3, V6_WORD2, V6_WORD1, V6_WORD0};
    /**
     * Equals 2^128-1 (the leading 0 digit does not change the value); CidrToInteger clears its low
     * bits to build IPv6 masks.
     */
    public static final BigInteger V6_ALL_SET = new BigInteger("0FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", 16);

    /**
     * V4_MASKS is ordered high byte first, so mask i pairs with a right shift of 8*(3-i).
     */
    public static final BigInteger V4_BYTE3 = new BigInteger("FF000000", 16);
    public static final BigInteger V4_BYTE2 = new BigInteger("FF0000", 16);
    public static final BigInteger V4_BYTE1 = new BigInteger("FF00", 16);
    public static final BigInteger V4_BYTE0 = new BigInteger("FF", 16);
    public static final BigInteger[] V4_MASKS = {V4_BYTE3, V4_BYTE2, V4_BYTE1, V4_BYTE0};
    /**
     * Equals 2^32-1, an IPv4 /32 mask, which IsValidSubnet treats as host-only.
     */
    public static final BigInteger V4_ALL_SET = new BigInteger("0FFFFFFFF", 16);

    /**
     * Message from the most recent failing parse, written by many static methods and shared by
     * every caller and thread.
     */
    public static String LastError;

    /**
     * Checks with mask range checking on and masks allowed.
     */
    public static final String Validate(String addr)
    {
        return Validate(addr, true);
    }

    public static final String Validate(String addr, boolean checkMask)
    {
        return Validate(addr, checkMask, true);
    }

    public static final String Validate(String addr, boolean checkMask, boolean allowMask)
    {
        String defaultErrorMsg = checkMask ? "Invalid IP/mask" : "Invalid IP address";
        String errorMessage = defaultErrorMsg;

        try {
            if (addr == null || addr.length() == 0) {
                throw new Exception("IP Address len=0");
            }

            int index;
            // The test is "> 0", so a '/' at index 0 is not split off and the whole string goes to
            // getByName.
            if ((index = addr.indexOf("/")) > 0) {
                if (!allowMask) {
                    return "Mask not allowed";
                }

                String mask = addr.substring(index + 1);
                addr = addr.substring(0, index);

                errorMessage = "Invalid Mask";
                int m = Integer.parseInt(mask);
                if (checkMask)
                {
                    if (m < 9) {
                        return Strings.GTE("CIDR /Mask", "9");
                    }

                    // The family is chosen by the absence of ':' in the part before the slash.
                    if (IsIPv4Address(addr)) {
                        if (m > 32) {
                            return Strings.GTEandLTE("IPv4 CIDR /Mask", "9", "32");
                        }
                    } else {
                        if (m > 128) {
                            return Strings.GTEandLTE("IPv6 CIDR /Mask", "9", "128");
                        }
                    }
                }
            }

            errorMessage = "Invalid IP Address";
            InetAddress.getByName(addr);
            return null;
        }
        catch (Exception e) {
            return errorMessage;
        }
    }

    /**
     * Wraps a colon-containing host in brackets for host:port use, e.g. "::1" becomes "[::1]";
     * bracketed, IPv4 and null input come back unchanged.
     */
    public static final String FormatForIPv6(String s)
    {
        if (s != null && s.contains(":") && !s.startsWith("[")) {
            s = "[" + s + "]";
        }
        return s;
    }

    /**
     * Both masks are address counts, not prefix lengths: CalculateEnd sets end = start + count - 1
     * in word-array form. The result is true only when the parent's start and end both lie inside
     * the child's range, so it tests whether the parent range sits within the child range. Any
     * exception during conversion gives false.
     */
    public static final boolean ContainedIn(String childIp, int childMask, String parentIp, long parentMask)
    {
        int[] parentRangeStart = new int[8];
        int[] parentRangeEnd   = new int[8];
        int[] childRangeStart  = new int[8];
        int[] childRangeEnd    = new int[8];

        try {
            ConvertIP(parentIp, parentRangeStart);

            ConvertIP(childIp, childRangeStart);

            CalculateEnd(parentRangeStart, parentRangeEnd, parentMask);
            CalculateEnd(childRangeStart, childRangeEnd, childMask);

            if (!InRange(parentRangeStart, childRangeStart, childRangeEnd)) {
                return false;
            }

            if (InRange(parentRangeEnd, childRangeStart, childRangeEnd)) {
                return true;
            }

            return false;
        }
        catch (Exception e) {
            return false;
        }
    }


    public static String[] SplitIpAndPort(String value)
    {
        if (value != null) {
            String[] ret = new String[2];

            value = value.trim();

            String tmp;
            if (value.startsWith("[")) {
                int cb;
                tmp = value.substring(1);
                if ((cb = tmp.indexOf(']')) > 0)
                {
                    ret[0] = tmp.substring(0, cb);
                    if (tmp.length() > (cb + 1)) {
                        if (tmp.charAt(cb + 1) == ':') {
                            ret[1] = tmp.substring(cb + 2);
                        } else {
                            ret[1] = "ERROR";
                        }
                    }
                }
            } else {
                ret[0] = value;
                String[] h4 = value.split(":");
                if (h4.length == 2) {
                    tmp = h4[1];
                    // A non-numeric suffix such as "host:abc" keeps the whole value as the host.
                    if (tmp.matches("[0-9]*")) {
                        ret[0] = h4[0];
                        ret[1] = tmp;
                    }
                }
            }
            return ret;
        }
        return new String[0];
    }

    public static String[] SplitIpAndCidr(String value)
    {
        if (value != null) {
            return value.split("/");
        }
        return new String[0];
    }

    public static BigInteger GetNetworkAddressInteger(BigInteger ip, BigInteger subnetMask)
    {
        return ip.and(subnetMask);
    }

    public static BigInteger GetBroadcastAddressInteger(BigInteger ip, BigInteger subnetMask)
    {
        BigInteger b = BigInteger.ZERO;
        int i = 0;
        for (; i < 128; i++) {
            if (!subnetMask.testBit(i)) {
                b = b.setBit(i);
            } else {
                break;
            }
        }
        return b.or(ip);
    }

    /**
     * Takes the host bits inside 32 bits and subtracts one. For /24, b = 255 and the result is
     * 254. For /32, b = 0 and the result is 1. For /31, b = 1 and the result is 0, as it is for
     * any mask wider than 32 bits.
     */
    public static BigInteger GetHostsPerSubnetV4Integer(BigInteger subnetMask)
    {
        BigInteger b = V4_ALL_SET.and(subnetMask.not());

        if (subnetMask.bitLength() <= 32 && !b.equals(ONE_BIT)) {
            return b.equals(NO_BITS) ? ONE_BIT : b.subtract(ONE_BIT);
        }
        return NO_BITS;
    }

    /**
     * Ranges are inclusive [start, end] pairs, and both must have start <= end. Touching ends
     * count, so [1,5] and [5,9] intersect.
     */
    public static boolean Intersects(BigInteger[] range1, BigInteger[] range2)
    {
        if (range1 != null && range2 != null && range1.length == 2 && range2.length == 2) {
            if (range1[0].compareTo(range1[1]) <= 0 && range2[0].compareTo(range2[1]) <= 0) {
                if (range1[1].compareTo(range2[0]) >= 0 && range2[1].compareTo(range1[0]) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when range2 lies inside range1 inclusively, e.g. [1,9] contains [3,9]. Malformed pairs
     * give false.
     */
    public static boolean ContainedIn(BigInteger[] range1, BigInteger[] range2)
    {
        if (range1 != null && range2 != null && range1.length == 2 && range2.length == 2) {
            if (range1[0].compareTo(range1[1]) <= 0 && range2[0].compareTo(range2[1]) <= 0) {
                if (range1[0].compareTo(range2[0]) <= 0 && range2[1].compareTo(range1[1]) <= 0) {
                    return true;
                }
            }
        }
        return false;
    }


    public static BigInteger[] GetIpRangeInteger(String ipOrRange, int rangeEntries)
    {
        String[] sa = SplitIpAndCidr(ipOrRange);
        try {
            BigInteger startIp;
            BigInteger endIp;

            boolean isV4 = IsIPv4Address(ipOrRange);
            if (sa.length == 1 || !isV4 ) {
                startIp = ToInteger(sa[0]);

                endIp = startIp.add(new BigInteger(String.valueOf(rangeEntries - 1)));
            } else if (sa.length == 2)
                  {
                startIp = ToInteger(sa[0]);

                endIp = GetEndingV4Ip(startIp, CidrToInteger(sa[1], isV4), rangeEntries);
            } else {
                return null;
            }
            return new BigInteger[]{startIp, endIp};
        }
        catch (RuntimeException e) {
            LastError = e.toString();
            return null;
        }
    }

    public static BigInteger GetEndingV4Ip(BigInteger startIp, BigInteger mask, long rangeEntries)
    {
        BigInteger endIp;
        BigInteger rangeEntriesBI = new BigInteger(String.valueOf(rangeEntries));

        BigInteger hostsPerSubnet;
        if ((hostsPerSubnet = GetHostsPerSubnetV4Integer(mask)).compareTo(BigInteger.ONE) >= 0) {
            BigInteger subnetBroadcast = GetBroadcastAddressInteger(startIp, mask);
            BigInteger subnetNetwork = GetNetworkAddressInteger(startIp, mask);

            // Hosts that fit between the start address and the end of its first subnet
            BigInteger nodesUsed;

            // Starting on a broadcast address moves the start to the next network address, and no
            // hosts are used yet.
            if (startIp.equals(subnetBroadcast)) {
                nodesUsed = BigInteger.ZERO;
                startIp = startIp.add(BigInteger.ONE);
            } else if (startIp.equals(subnetNetwork)) {
                // Starting on the network address makes the whole subnet's hosts available, and
                // startIp stays put because the first host is startIp + 1.
                nodesUsed = hostsPerSubnet;
            } else {
                // Mid-subnet, e.g. .250 in /24: hosts .250..254 give nodesUsed = 5. The start
                // drops to .249 so that adding a count lands on the last host, e.g. 3 entries end
                // at .252.
                nodesUsed = subnetBroadcast.subtract(startIp);
                startIp = startIp.subtract(BigInteger.ONE);
            }

            // Zero or negative means the range ends inside the first subnet.
            if ((rangeEntriesBI = rangeEntriesBI.subtract(nodesUsed)).compareTo(BigInteger.ZERO) <= 0) {
                startIp = startIp.add(new BigInteger(String.valueOf(rangeEntries)));
            } else {
                // Each further full subnet also spends its network and broadcast address
                BigInteger regularStartIpsLeft = rangeEntriesBI.divide(hostsPerSubnet);
                BigInteger hostsLeft = rangeEntriesBI.mod(hostsPerSubnet).equals(BigInteger.ZERO) ? BigInteger.ZERO : rangeEntriesBI.mod(hostsPerSubnet);

                if (hostsLeft.equals(BigInteger.ZERO)) {
                    if (nodesUsed.equals(BigInteger.ZERO)) {
                        startIp = startIp.add((regularStartIpsLeft.multiply(hostsPerSubnet.add(TWO))).subtract(TWO));
                    } else {
                        startIp = startIp.add((regularStartIpsLeft.multiply(hostsPerSubnet.add(TWO))).add(nodesUsed));
                    }
                } else {
                    // The +2 skips the broadcast and network addresses between the first partial
                    // subnet and the rest. From .250 with 10 entries: .249 + 5 + 5 + 2 = 10.0.1.5.
                    startIp = startIp.add(regularStartIpsLeft.multiply(hostsPerSubnet.add(TWO)).add(nodesUsed).add(hostsLeft)
                            .add((nodesUsed.compareTo(BigInteger.ZERO) > 0 && hostsLeft.compareTo(BigInteger.ZERO) > 0) ? TWO
                                    : BigInteger.ZERO));
                }
            }
            endIp = startIp;
        } else {
            endIp = startIp.add(new BigInteger(String.valueOf(rangeEntries)));
        }
        return endIp;
    }

    /**
     * IPv6 ranges are contiguous, and the mask plays no part: 4 entries from ::10 end at ::13.
     */
    public static BigInteger[] GetEndingV6Ip(BigInteger startIp, BigInteger mask, long rangeEntries)
    {
        BigInteger endIp = startIp.add(new BigInteger(String.valueOf(rangeEntries - 1)));
        return new BigInteger[]{startIp, endIp};
    }

    /**
     * Steps to the next usable host address under the mask. With /24, .253 gives .254, but .254
     * gives .255, which is the broadcast address, so +2 lands on the next subnet's .1. A network
     * address is passed over by one.
     */
    public static BigInteger GetNextAddress(BigInteger current, BigInteger mask)
    {
        BigInteger next = current.add(ONE_BIT);
        if (next.equals(GetBroadcastAddressInteger(next, mask))) {
            next = next.add(TWO);
        } else if (next.equals(GetNetworkAddressInteger(next, mask))) {
            next = next.add(ONE_BIT);
        }
        return next;
    }

    /**
     * IPv6 values are written as eight plain hex words.
     */
    public static String ToString(BigInteger value, boolean isV4)
    {
        return ToString(value, isV4, false);
    }

    public static String ToString(BigInteger value, boolean isV4, boolean ipv4Style)
    {
        StringBuilder sb = new StringBuilder();
        if (isV4) {
            for (int i = 0; i < 3; i++) {
                sb.append(V4_MASKS[i].and(value).shiftRight(8 * (3 - i)).toString());
                sb.append(".");
            }
            sb.append(V4_MASKS[3].and(value).toString());
        } else {
            if (ipv4Style) {
                for (int i = 0; i < 6; i++) {
                    sb.append(V6_MASKS[i].and(value).shiftRight(16 * (7 - i)).toString(16));
                    sb.append(":");
                }
                for (int i = 0; i < 3; i++) {
                    sb.append(V4_MASKS[i].and(value).shiftRight(8 * (3 - i)).toString());
                    sb.append(".");
                }
                sb.append(V4_MASKS[3].and(value).toString());
            } else {
                for (int i = 0; i < 7; i++) {
                    sb.append(V6_MASKS[i].and(value).shiftRight(16 * (7 - i)).toString(16));
                    sb.append(":");
                }
                sb.append(V6_MASKS[7].and(value).toString(16));
            }
        }
        return sb.toString();
    }

    public static final String IsValidAddress(String dottedDecimal, boolean isV4, boolean allowSubnetMask)
    {
        String error = "Invalid IP Address";
        try {
            if (dottedDecimal == null || dottedDecimal.length() == 0) {
                return "IP Address is empty";
            }

            String[] sa = SplitIpAndCidr(dottedDecimal.trim());

            if (sa[0] == null || sa[0].length() == 0) {
                return "IP Address is empty";
            }

            BigInteger BigIntIp;
            if (isV4) {
                error = "Invalid IPv4 Address";
                BigIntIp = V4ToInteger(sa[0]);
            } else {
                error = "Invalid IPv6 Address";
                BigIntIp = V6ToInteger(sa[0]);
            }
            if (BigIntIp == null) {
                return LastError;
            }

            if (sa.length <= 1) {
                return null;
            }
            if (!allowSubnetMask) {
                return "CIDR /Mask not allowed";
            }

            error = "Invalid CIDR /Mask, must be integer";
            int m;
            if ((m = Integer.parseInt(sa[1])) < 9) {
                return Strings.GTE("CIDR /Mask", "9");
            }

            if (isV4) {
                if (m > 32) {
                    return Strings.GTEandLTE("IPv4 CIDR /Mask", "9", "32");
                }
            } else {
                if (m > 128) {
                    return Strings.GTEandLTE("IPv6 CIDR /Mask", "9", "128");
                }
            }
            return null;
        }
        catch (Exception ignore) {
            return error;
        }
    }

    public static String IsValidAddress(String dottedDecimal, boolean allowCIDRMask)
    {
        String error = "Invalid IP Address";
        try {
            if (dottedDecimal == null || dottedDecimal.length() == 0) {
                return "IP Address is empty";
            }

            String[] sa = SplitIpAndCidr(dottedDecimal.trim());

            if (sa[0] == null || sa[0].length() == 0) {
                return "IP Address is empty";
            }

            BigInteger BITip;
            boolean isV4 = sa[0].matches("[0-9]*[.][0-9]*[.][0-9]*[.][0-9]*");
            if (isV4) {
                error = "Invalid IPv4 Address";
                BITip = V4ToInteger(sa[0]);
            } else {
                error = "Invalid IPv6 Address";
                BITip = V6ToInteger(sa[0]);
            }
            if (BITip == null) {
                return LastError;
            }

            if (sa.length <= 1) {
                return null;
            }

            if (!allowCIDRMask) {
                return "CIDR /Mask not allowed";
            }

            error = "Invalid CIDR /Mask, must be integer";

            int m;
            if ((m = Integer.parseInt(sa[1])) <= 0) {
                return Strings.GTE("CIDR /Mask", "1");
            }

            // IsIPv4Address tests only for ':', so an address that is neither dotted-quad nor
            // colon-bearing has already failed in V6ToInteger.
            if (IsIPv4Address(sa[0])) {
                if (m > 32) {
                    return Strings.GTEandLTE("IPv4 CIDR /Mask", "1", "32");
                }
                return null;
            }
            if (m <= 128) {
                return null;
            }

            return Strings.GTEandLTE("IPv6 CIDR /Mask", "1", "128");
        }
        catch (Exception e) {
            return error;
        }
    }

    /**
     * Routes four dot-separated digit runs to V4ToInteger and everything else to V6ToInteger,
     * after trimming.
     */
    public static BigInteger ToInteger(String value)
    {
        if ((value = value.trim()) == null) {
            return null;
        }

        if (value.matches("[0-9]*[.][0-9]*[.][0-9]*[.][0-9]*")) {
            return V4ToInteger(value);
        } else {
            return V6ToInteger(value);
        }
    }

    public static BigInteger V4MaskToInteger(String value)
    {
        if (value == null) {
            LastError = "mask_or_cidr is null";
            return null;
        }

        if (value.startsWith("/")) {
            return CidrToInteger(value, true);
        }

        return V4ToInteger(value);
    }

    public static BigInteger V4ToInteger(String sV4)
    {
        if (sV4 == null) {
            return null;
        }
        if (sV4.matches("[0-9]*[.][0-9]*[.][0-9]*[.][0-9]*")) {
            String[] h4 = sV4.split("[.]");
            // split drops trailing empty strings, so "1.2.3." yields three parts and reaches the
            // else branch.
            if (h4.length == 4) {
                long ret = 0;
                for (int i = 0; i < h4.length; i++) {
                    try {
                        long octet;
                        if ((octet = Short.parseShort(h4[i])) >= 0 && octet <= 255) {
                            ret += (octet << (8 * (3 - i)));
                        } else {
                            throw new NumberFormatException("Value is not 0-255");
                        }
                    }
                    catch (NumberFormatException nfe) {
                        LastError = "IPv4 field" + (i) + ": " + nfe;
                        return null;
                    }
                }
                return new BigInteger(String.valueOf(ret));
            } else {
                LastError = "Invalid V4 Format, too many dots";
            }
        } else {
            LastError = "Invalid V4 Format";
        }
        return null;
    }

    /**
     * The address is split on ':'. Words before an empty part (the "::") are placed from the top,
     * word i shifted by 16*(7-i). Words after it are placed from the bottom upward, and a trailing
     * dotted part fills the low 32 bits. "2001:db8::1" gives parts ["2001","db8","","1"]: words 0
     * and 1 come from the first loop, and "1" goes into word 7. Each failure sets LastError and
     * returns null.
     */
    public static BigInteger V6ToInteger(String sV6)
    {
        if (sV6 == null) {
            return null;
        }

        if (!sV6.contains(":")) {
            LastError = "Invalid V6 Format";
            return null;
        }

        if (sV6.startsWith(":") && !sV6.startsWith("::")) {
            LastError = "Cannot start with : unless ::";
            return null;
        }

        // split drops trailing empty strings, so "1::" parses as word 0 = 1 with the rest zero.
        String parts[] = sV6.split(":");
        if (parts.length > 8) {
            LastError = "Too many (words):";
            return null;
        }

        int compressedIndex = -1;
        boolean hasMixedPart = false;
        BigInteger ret = new BigInteger("0");

        // Words before any "::" compression, counted from the high end
        int i = 0;
        while (i < parts.length) {
            if (parts[i] == null || parts[i].length() == 0) {
                compressedIndex = i;
                break;
            }

            if (i == parts.length - 1 && parts[i].matches("[0-9]*[.][0-9]*[.][0-9]*[.][0-9]*")) {
                hasMixedPart = true;
                if (!sV6.contains(":")) {
                    LastError = "Not a V6 Address, only V4 without ::Compression";
                    return null;
                }
                break;
            }

            try {
                long value;
                // Integer.decode with "0x" rejects non-hex text, and the range test rejects more
                // than four hex digits, e.g. "12345".
                if ((value = Integer.decode("0x" + parts[i]).intValue()) >= 0 && value <= 0xFFFF) {
                    ret = ret.add(new BigInteger(parts[i], 16).shiftLeft(16 * (7 - i)));
                } else {
                    throw new NumberFormatException("Value is not 0-ffff");
                }
            }
            catch (NumberFormatException nfe) {
                LastError = "IPv6 field " + i + ": " + nfe;
                return null;
            }
            i++;
        }

        // Words after the "::" compression, counted from the low end
        if (compressedIndex >= 0) {
            // index counts word slots down from 8. A leading "::" gives two empty parts, so end =
            // 1 keeps the second from being parsed: "::1" parses only parts[2], into word 7.
            int index = 8;
            int pc = parts.length - 1;
            int end = compressedIndex;
            if (compressedIndex == 0) {
                end = 1;
            }
            for (i = pc; i > end; i--) {
                if (--index < end) {
                    LastError = "Too many bytes";
                    return null;
                }

                if (i == parts.length - 1 && parts[i].matches("[0-9]*[.][0-9]*[.][0-9]*[.][0-9]*")) {
                    hasMixedPart = true;
                    index--;
                    continue;
                }

                try {
                    long value;
                    if ((value = Integer.decode("0x" + parts[i]).intValue()) >= 0 && value <= 0xFFFF) {
                        ret = ret.add(new BigInteger(parts[i], 16).shiftLeft(16 * (7 - index)));
                    } else {
                        throw new NumberFormatException("Value is not 0-ffff");
                    }
                }
                catch (NumberFormatException nfe) {
                    LastError = "IPv6 p field " + i + ": " + nfe;
                    return null;
                }
            }
        }

        // Trailing dotted IPv4 part fills the lowest 32 bits
        if (hasMixedPart)
        {
            // Each decimal byte i is shifted by 8*(3-i) into the low 32 bits.
            parts = parts[parts.length - 1].split("[.]");
            for (i = 0; i < parts.length; i++) {
                try {
                    long value;
                    if ((value = Short.parseShort(parts[i])) >= 0 && value <= 255) {
                        ret = ret.add(new BigInteger(parts[i], 10).shiftLeft(8 * (3 - i)));
                    } else {
                        throw new NumberFormatException("Value is not 0-ffff");
                    }
                }
                catch (NumberFormatException nfe) {
                    LastError = "IPv4 field " + i + ": " + nfe;
                    return null;
                }
            }
        }
        return ret;
    }

    /**
     * "/N" is a prefix for the given family; anything else is parsed as an address-style mask.
     */
    public static BigInteger MaskToInteger(String value, boolean isV4)
    {
        if (value.startsWith("/")) {
            return CidrToInteger(value, isV4);
        }

        return ToInteger(value);
    }

    /**
     * Clears the low (width - prefix) bits of the all-ones value: IPv4 "/24" gives n = 8 and
     * 0xFFFFFF00. Prefix 0 (n equal to the width) and prefixes above the width give null with
     * LastError, so valid prefixes are 1..32 and 1..128. A non-numeric prefix throws
     * NumberFormatException to the caller.
     */
    public static BigInteger CidrToInteger(String cidr, boolean isIPv4)
    {
        if (cidr == null) {
            LastError = "cidr is null";
            return null;
        }
        if (cidr.startsWith("/")) {
            cidr = cidr.substring(1);
        }
        BigInteger ret = null;
        if (isIPv4) {
            int n;
            if ((n = 32 - Integer.parseInt(cidr)) >= 0 && n < 32) {
                ret = V4_ALL_SET;
                for (int bit = 0; bit < n; bit++) {
                    ret = ret.clearBit(bit);
                }
            } else {
                LastError = "Invalid V4 CIDR";
            }
        } else {
            int n;
            if ((n = 128 - Integer.parseInt(cidr)) >= 0 && n < 128) {
                ret = V6_ALL_SET;
                for (int bit = 0; bit < n; bit++) {
                    ret = ret.clearBit(bit);
                }
            } else {
                LastError = "Invalid V6 CIDR";
            }
        }
        return ret;
    }

    /**
     * Wraps CidrToInteger and turns its exception on non-numeric input into false.
     */
    public static boolean IsValidCidrMask(String value, boolean isV4)
    {
        try {
            return (null != CidrToInteger(value, isV4));
        }
        catch (Exception e) {
            return false;
        }
    }

    public static boolean IsValidMask(String hostOrAddress)
    {
        BigInteger big;
        if ((big = ToInteger(hostOrAddress)) != null) {
            if (IsValidMask(big)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans upward from bit 0: once a one-bit appears, every higher bit up to bitLength must be
     * one. 0xFFFFFF00 passes; 0xFF00FF00 fails at bit 16. The check is relative to bitLength, so
     * 0xFF00 also passes. Zero and 1 fail.
     */
    public static boolean IsValidMask(BigInteger big)
    {
        boolean foundOneBit = false;
        for (int i = 0; i < big.bitLength(); i++) {
            if (foundOneBit) {
                if (!big.testBit(i))
                {
                    return false;
                }
            } else {
                if (big.testBit(i)) {
                    foundOneBit = true;
                }
            }
        }

        return (foundOneBit && big.bitLength() > 1);
    }

    /**
     * Fills the eight-word array anIP from text and returns whether it succeeded. It counts '.',
     * single ':' and '::' first, then dispatches by shape: three dots only means IPv4, colons only
     * means IPv6, and both means mixed. "fe80::1" counts as zero single colons and one double.
     * anIP must hold at least 8 words, since IPv4 writes words 6 and 7.
     */
    public static boolean ConvertIP(String aIp, int[] anIP)
    {
        boolean error = false;
        int i, colonCount = 0, dblColonCount = 0, periodCount = 0;
        char chars[] = aIp.toCharArray();
        final int len = chars.length;

        // Cleared first because ConvertIPv6 leaves words under a "::" gap untouched and
        // ConvertIPv4 writes only words 0, 6 and 7.
        for (i = 0; i < anIP.length; i++) {
            anIP[i] = 0;
        }

        for (i = 0; i < len; i++) {
            if (chars[i] == '.') {
                periodCount++;
            } else
            {
                if (chars[i] == ':') {
                    if (chars[i + 1] == ':') {
                        dblColonCount++;
                        i++;
                    } else {
                        colonCount++;
                    }
                }
            }
        }

        // Rejects a trailing separator such as "1.2.3." or "1:2::3:", but keeps "1::".
        if ((chars[len - 1] == '.' || chars[len - 1] == ':') && (!aIp.equals("::") && !aIp.endsWith("::"))) {
            return false;
        }

        if (colonCount == 0 && dblColonCount == 0)
        {
            error = periodCount == 3 ? !ConvertIPv4(aIp, anIP) : true;
        } else if (periodCount == 0)
        {
            // Full form needs exactly seven single colons; a compressed form needs one '::' and
            // fewer than seven single colons.
            error = (colonCount == 7 && dblColonCount == 0) || (colonCount < 7 && dblColonCount == 1) ? !ConvertIPv6(aIp, anIP, 7) : true;
        } else if ((colonCount == 6 && periodCount == 3 && dblColonCount == 0) ||
                   (colonCount < 6 && periodCount == 3 && dblColonCount == 1))
        {
            // Mixed form: IPv6 words followed by a dotted IPv4 part
            try {
                if (colonCount > 0 || aIp.charAt(0) != ':') {
                    String sV6 = aIp.substring(0, aIp.lastIndexOf(':'));
                    if (dblColonCount == 1) {
                        if (sV6.endsWith(":")) {
                            sV6 = sV6.concat(":0");
                        }
                    }
                    // Window 5 puts the IPv6 words in 0..5 and leaves 6 and 7 for the dotted part.
                    error = !ConvertIPv6(sV6, anIP, 5);
                }

                if (!error) {
                    String sV4 = aIp.substring(aIp.lastIndexOf(':') + 1);
                    // ConvertIPv4 puts the IPv4 marker into word 0, so the first IPv6 word is
                    // put back after it.
                    final int word0 = anIP[0];
                    error = !ConvertIPv4(sV4, anIP);
                    anIP[0] = word0;
                }
            }
            catch (ArrayIndexOutOfBoundsException aioby) {
                error = true;
            }
        } else {
            error = true;
        }

        return !error;
    }

    public static boolean ConvertIPv4(String ip, int[] anIP)
    {
        long dottedDecimalForm = 0;
        StringTokenizer st = new StringTokenizer(ip, ".");
        int shift;
        for (shift = 3; st.hasMoreTokens(); shift--) {
            long value;
            try {
                value = Short.parseShort(st.nextToken());
                if (value >= 0x100) {
                    return false;
                }
            } catch (NumberFormatException nfe) {
                return false;
            }
            dottedDecimalForm += (value << (8 * shift));
        }

        if (shift != -1) {
            return false;
        }

        // First word marks the array as holding an IPv4 address in its last two words
        anIP[0] = 0x00FFFFFF;
        anIP[6] = (int)((dottedDecimalForm & 0xFFFF0000) >> 16);
        anIP[7] = (int)dottedDecimalForm & 0x0000FFFF;

        return true;
    }

    /**
     * Parses hex words into anIP[0..window]. Words fill from index 0 upward until a "::" is met.
     * The rest are then taken from the end of the string and fill from window downward, leaving
     * the gap as it was. "fe80::1" with window 7 puts fe80 in word 0 and 1 in word 7.
     */
    public static boolean ConvertIPv6(String ip, int[] anIP, int window)
    {
        // Appending "0" gives a trailing "::" a last word for the backward pass.
        if (ip.endsWith("::")) {
            ip = ip + "0";
        }

        boolean error = false, done = false;
        int windowIndex = 0;
        String temp;

        // A leading "::" is cut to ":" so that the first indexOf finds ':' at 0 and starts the
        // backward pass; "::" alone leaves the array as the caller cleared it.
        if (ip.indexOf("::") == 0) {
            if (!ip.equals("::")) {
                ip = ip.substring(1);
            } else
            {
                return true;
            }
        }

        for (int colonIndex = 0; !done && !error; ) {
            colonIndex = ip.indexOf(':');
            if (colonIndex == 0) {
                // Remaining words follow a "::" and are filled in from the last index backwards
                windowIndex = window;

                do {
                    int lastcolon = ip.lastIndexOf(':');
                    String value = ip.substring(lastcolon + 1);
                    try {
                        Integer num;
                        if ((num = Integer.decode("0x" + value)).longValue() > 0xFFFF) {
                            error = true;
                        } else {
                            anIP[windowIndex] = num;
                        }
                    }
                    catch (NumberFormatException nfe) {
                        error = true;
                    }

                    if (lastcolon == 0) {
                        done = true;
                    } else {
                        windowIndex--;
                        ip = ip.substring(0, lastcolon);
                    }
                }
                while (!done && !error);
            } else
            {
                // At the last slot the whole remainder is the final word: after seven words of
                // "1:2:3:4:5:6:7:8" only "8" is left.
                if (windowIndex == window) {
                    temp = ip.substring(0);
                } else {
                    temp = ip.substring(0, colonIndex);
                }

                try {
                    Integer num;
                    if ((num = Integer.decode("0x" + temp)).longValue() > 0xFFFF) {
                        error = true;
                    } else {
                        anIP[windowIndex] = num;
                    }
                }
                catch (NumberFormatException nfe) {
                    error = true;
                }

                if (windowIndex < window) {
                    windowIndex++;
                    ip = ip.substring(colonIndex + 1);
                } else {
                    done = true;
                }
            }

        }

        return !error;
    }


    /**
     * v4OrV6 is the address width, 32 or 128. IPv4 removes the network and broadcast addresses:
     * "/24" gives 256 - 2 = 254. An invalid prefix gives -1, so -3 for IPv4.
     */
    public static long GetMaxNodes(String ip, int v4OrV6)
    {
        long ret = -1;
        if ((ret = GetNumHostsFromCIDR(ip, v4OrV6)) >= -2)
        {
            if (v4OrV6 <= 32) {
                return ret - 2;
            } else
            {
                return ret;
            }
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Returns 2^(width - prefix) as a long. IPv4 prefixes 4..32 and IPv6 prefixes 64..128 are
     * computed. IPv6 /64 is answered directly because 2^64 would become 0 in longValue, and 2^63
     * (prefix 65) turns negative, so both give Long.MAX_VALUE. Other prefixes give -1, and only
     * non-numeric input sets LastError.
     */
    public static long GetNumHostsFromCIDR(String cidr, int v4OrV6)
    {
        if (cidr == null) {
            return -1;
        }

        if (cidr.startsWith("/")) {
            cidr = cidr.substring(1);
        }
        short cidrValue;
        try {
            cidrValue = Short.parseShort(cidr);

            if (v4OrV6 == 128 && cidrValue == 64) {
                return Long.MAX_VALUE;
            }

            if ((v4OrV6 == 32 && cidrValue > 3) || (v4OrV6 == 128 && cidrValue > 63)) {
                BigInteger x;
                if ((x = BigInteger.ZERO.setBit(v4OrV6 - cidrValue)).longValue() < 0) {
                    return Long.MAX_VALUE;
                } else {
                    return x.longValue();
                }
            } else if (cidrValue == v4OrV6) {
                return 3;
            }
        }
        catch (Exception e) {
            LastError = "Invalid CIDR";
            return -1;
        }

        return -1;
    }

    /**
     * BigInteger form of GetMaxNodes: IPv4 subtracts 2. An invalid prefix yields -1 from the
     * count, so -3 for IPv4 and -1 for IPv6.
     */
    public static BigInteger GetBigMaxNodes(String cidr, int v4OrV6)
    {
        BigInteger ret;
        if ((ret = GetBigNumHostsFromCIDR(cidr, v4OrV6)).compareTo(BigInteger.valueOf(-2)) >= 0)
        {
            if (v4OrV6 <= 32) {
                return ret.subtract(BigInteger.valueOf(2));
            } else
            {
                return ret;
            }
        } else {
            if (v4OrV6 == 128) {
                return BigInteger.valueOf(Long.MAX_VALUE);
            } else {
                return BigInteger.valueOf(Integer.MAX_VALUE);
            }
        }
    }


    /**
     * Accepts IPv4 prefixes 4..32 and IPv6 prefixes 24..128 and returns exact powers, e.g. IPv6
     * /64 gives 2^64. Other values set LastError and return -1.
     */
    public static BigInteger GetBigNumHostsFromCIDR(String cidr, int v4OrV6)
    {
        if (cidr == null) {
            return BigInteger.valueOf(-1);
        }

        if (cidr.startsWith("/")) {
            cidr = cidr.substring(1);
        }
        try {
            short cidrValue = Short.parseShort(cidr);
            if ((v4OrV6 == 32 && cidrValue > 3) || (v4OrV6 == 128 && cidrValue > 23)) {
                return BigInteger.ZERO.setBit(v4OrV6 - cidrValue);
            } else if (cidrValue == v4OrV6) {
                return BigInteger.valueOf(3);
            }
            if (v4OrV6 == 32) {
                LastError = "V4 CIDR out of range /3 to /32)";
            } else {
                LastError = "V6 CIDR out of range /24 to /128)";
            }
        }
        catch (Exception e) {
            LastError = "Invalid CIDR";
        }
        return BigInteger.valueOf(-1);
    }


    /**
     * A mask under 33 bits long counts as IPv4 and loses network and broadcast: 0xFFFFFF00 gives
     * 256 - 2 = 254.
     */
    public static BigInteger GetMaxNodes(BigInteger subnetMask)
    {
        BigInteger n;
        if (subnetMask.bitLength() < 33) {
            n = IpAddressUtil.GetNumHostsFromMask(subnetMask).subtract(IpAddressUtil.TWO);
        } else {
            n = IpAddressUtil.GetNumHostsFromMask(subnetMask);
        }
        return n;
    }

    /**
     * 2^(index of the lowest one-bit) is the block size the mask defines: 0xFFFFFF00 gives 256. A
     * zero mask gives 0.
     */
    public static BigInteger GetNumHostsFromMask(BigInteger subnetMask)
    {
        for (int i = 0; i < subnetMask.bitLength(); i++) {
            if (subnetMask.testBit(i)) {
                return BigInteger.ZERO.setBit(i);
            }
        }

        return BigInteger.ZERO;
    }

    public static BigInteger GetMaxNodes(BigInteger ip, BigInteger subnetMask)
    {
        BigInteger result;
        BigInteger startIpRemainder = new BigInteger("0");
        try {
            if (subnetMask.bitCount() < 33) {
                ip = ip.subtract(ONE_BIT);
            }
            // A zero mask makes mod throw ArithmeticException, which is ignored, so the remainder
            // stays 0.
            startIpRemainder = ip.mod(GetNumHostsFromMask(subnetMask));
        }
        catch (Exception ignore) {
        }

        if ((result = GetMaxNodes(subnetMask).subtract(startIpRemainder)).signum() > 0) {
            return result;
        }

        return null;
    }

    /**
     * Returns null when nodeCount addresses fit from startingIp within one subnet of startingMask,
     * or a message otherwise. A subnet size of 1, from an IPv4 /32 mask or a result of 1 from
     * GetMaxNodes, marks a host-only mask, which accepts exactly one node.
     */
    public static String IsValidSubnet(String startingIp, String startingMask, int nodeCount)
    {
        BigInteger nodes = BigInteger.valueOf(nodeCount);

        BigInteger currentIp;
        if ((currentIp = IpAddressUtil.ToInteger(startingIp)) == null) {
            return "Invalid starting IP address " + startingIp;
        }

        BigInteger currentMask;
        // The mask's family follows the starting address, so a CIDR prefix is checked against the
        // right width.
        if ((currentMask = IpAddressUtil.MaskToInteger(startingMask, IsIPv4Address(startingIp))) == null) {
            return "Invalid subnet mask: " + startingMask;
        }

        BigInteger subnetSize;
        // A /32 mask is forced to 1 because GetMaxNodes would give 1 - 2 = -1. A /30 mask gives 4
        // - 2 = 2.
        if ((subnetSize = currentMask.equals(V4_ALL_SET) ? IpAddressUtil.ONE_BIT : IpAddressUtil.GetMaxNodes(currentMask)) == null || subnetSize.signum() <= 0) {
            return "Subnet mask does not support any number of nodes";
        }

        if (subnetSize.equals(IpAddressUtil.ONE_BIT)) {
            if (nodeCount != 1) {
                return "Too many nodes for a HOST-ONLY subnet mask, max-nodes=" + subnetSize;
            }
        } else {
            if (subnetSize.compareTo(nodes) < 0) {
                return "Too many nodes for subnet mask " + startingMask + ", max-nodes=" + subnetSize;
            }

            BigInteger limit;
            if ((limit = IpAddressUtil.GetMaxNodes(currentIp, currentMask)) == null || limit.signum() <= 0) {
                return "Starting IP address and subnet mask are not compatible (broadcast/network address?)";
            }

            if (limit.compareTo(nodes) < 0) {
                return "Too many nodes for starting address, " + startingIp + ", within subnet, max-nodes=" + limit;
            }
        }
        return null;
    }

    /**
     * Inclusive test, comparing words as digits of one number.
     */
    public static boolean InRange(int[] value, int[] min, int[] max)
    {
        return ((Compare(value, min) >= 0) && (Compare(value, max) <= 0));
    }

    /**
     * Compares word by word from index 0, the most significant word, and returns the sign of value
     * minus min. It iterates over value's length, so both arrays must be at least that long.
     */
    public static int Compare(int[] value, int[] min)
    {
        for (int i = 0; i < value.length; i++) {
            if (min[i] > value[i])
            {
                return -1;
            } else if (min[i] < value[i])
            {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Writes start + offset - 1 into anotherIP, so offset is a count of addresses and 1 gives end
     * equal to start. With word 7 = 0xFFF0 and offset 32: 65520 + 31 = 65551, so word 7 becomes 15
     * and 1 carries into word 6. The loop stops before word 0, so the IPv4 marker is never
     * changed.
     */
    public static void CalculateEnd(int[] anIP, int[] anotherIP, long offset)
    {
        long offsetCopy = offset - 1;

        System.arraycopy(anIP, 0, anotherIP, 0, anIP.length);

        // Add the offset word by word from the lowest word, carrying into higher words
        for (int i = anIP.length - 1; i > 0; i--) {
            long sum;
            if ((sum = anIP[i] + offsetCopy) <= 0xFFFF)
            {
                anotherIP[i] = (int)sum;
                break;
            } else {
                anotherIP[i] = (int)(sum % 0x10000);
                offsetCopy = sum / 0x10000;
            }
        }
    }

    /**
     * Any string without ':' counts, including host names.
     */
    public static boolean IsIPv4Address(String ip)
    {
        return (ip.indexOf(":") == -1);
    }

    /**
     * The IPv4 marker gives dotted decimal from words 6 and 7. Otherwise eight hex words are
     * written without compression, e.g. "fe80:0:0:0:0:0:0:1".
     */
    public static String ConvertToString(int[] ip)
    {
        StringBuilder s = new StringBuilder();
        if (ip.length < 8) {
            return "Invalid IP";
        }

        if (ip[0] == 0x00FFFFFF) {
            s.append((ip[6] >> 8) + "." + (ip[6] & 0x00FF) + ".");
            s.append((ip[7] >> 8) + "." + (ip[7] & 0x00FF));
        } else {
            for (int i = 0; i < ip.length; i++) {
                if (i > 0) {
                    s.append(":");
                }
                s.append(Integer.toHexString(ip[i]));
            }
        }
        return s.toString();
    }

    /**
     * An inclusive address span in word-array form: the end is computed once from the start and an
     * address count. The start array is held as passed in, not copied, so later changes to it move
     * the start but not the end.
     */
    public static class Range {
        private int[] startAddress;
        private int[] endAddress = new int[8];

        public Range(int[] start, long size)
        {
            startAddress = start;

            CalculateEnd(startAddress, endAddress, size);
        }

        /**
         * True when either range has its start or end inside the other, using contains from both
         * sides.
         */
        public boolean intersects(Range otherRange)
        {
            if (contains(otherRange)) {
                return true;
            }
            if (otherRange.contains(this)) {
                return true;
            }
            return false;
        }

        /**
         * Returns true when either this range's start or its end lies within the other range, the
         * words compared as one number. For IPv4 only words 6 and 7 are compared.
         */
        public final boolean contains(Range range)
        {
            int i = 0;
            // Only this range's start decides whether the IPv4 comparison from word 6 applies.
            if (startAddress[0] == 0x00FFFFFF) {
                i = 6;
            }

            boolean s = compare(range.startAddress, startAddress, i) >= 0 && compare(range.startAddress, endAddress, i) <= 0;
            boolean e = compare(range.endAddress, startAddress, i) >= 0 && compare(range.endAddress, endAddress, i) <= 0;
            if (!(s || e)) {
                return false;
            }

            return true;
        }

        /**
         * Sign of a minus b, comparing from word `from` toward the least significant word.
         */
        private static int compare(int[] a, int[] b, int from)
        {
            for (int i = from; i < a.length; i++) {
                if (a[i] != b[i]) {
                    return a[i] < b[i] ? -1 : 1;
                }
            }
            return 0;
        }

        @Override
        public String toString()
        {
            return "Range(" + ConvertToString(startAddress) + "->" + ConvertToString(endAddress) + ')';
        }
    }
}
