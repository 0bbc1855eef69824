/*
 * Brackets IPv6 literal host strings so they can be joined with a scheme or port, and keeps
 * BigInteger masks that each select one 16-bit IPv6 group or one IPv4 octet.
 */
package com.minobex.sp.ssh;

import java.math.BigInteger;

public final class IpAddressUtil {

    private static BigInteger IPV6_MASK_1, IPV6_MASK_2, IPV6_MASK_3, IPV6_MASK_4, IPV6_MASK_5, IPV6_MASK_6, IPV6_MASK_7, IPV6_MASK_8;
    private static BigInteger IPV4_MASK_HIGH, IPV4_MASK_2, IPV4_MASK_3, IPV4_MASK_LOW;

    static {
        new BigInteger("0");
        new BigInteger("1");
        new BigInteger("2");
        // Each IPv6 mask moves the FFFF window down 16 bits, so MASK_1 covers bits 112-127 of a
        // 128-bit address and MASK_8 covers bits 0-15.
        IPV6_MASK_1 = new BigInteger("FFFF0000000000000000000000000000", 16);
        IPV6_MASK_2 = new BigInteger("FFFF000000000000000000000000", 16);
        IPV6_MASK_3 = new BigInteger("FFFF00000000000000000000", 16);
        IPV6_MASK_4 = new BigInteger("FFFF0000000000000000", 16);
        IPV6_MASK_5 = new BigInteger("FFFF000000000000", 16);
        IPV6_MASK_6 = new BigInteger("FFFF00000000", 16);
        IPV6_MASK_7 = new BigInteger("FFFF0000", 16);
        IPV6_MASK_8 = new BigInteger("FFFF", 16);

        BigInteger[] ipv6Masks = new BigInteger[]{IPV6_MASK_1, IPV6_MASK_2, IPV6_MASK_3, IPV6_MASK_4, IPV6_MASK_5, IPV6_MASK_6, IPV6_MASK_7, IPV6_MASK_8};

        new BigInteger("0FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", 16);

        // The IPv4 masks step down one octet at a time, from bits 24-31 in MASK_HIGH to bits 0-7
        // in MASK_LOW.
        IPV4_MASK_HIGH = new BigInteger("FF000000", 16);
        IPV4_MASK_2 = new BigInteger("FF0000", 16);
        IPV4_MASK_3 = new BigInteger("FF00", 16);
        IPV4_MASK_LOW = new BigInteger("FF", 16);
        BigInteger[] ipv4Masks = new BigInteger[]{IPV4_MASK_HIGH, IPV4_MASK_2, IPV4_MASK_3, IPV4_MASK_LOW};

        new BigInteger("0FFFFFFFF", 16);
    }

    public static final String wrapIpv6Literal(final String host) {
        String hostname = host;
        // Any colon marks the string as IPv6, so "fe80::1" becomes "[fe80::1]", while "[::1]",
        // names without a colon and null come back unchanged.
        if (host != null && host.contains(":") && !host.startsWith("[")) {
            hostname = "[" + host + "]";      // bracket unbracketed IPv6 literal addresses
        }
        return hostname;
    }
}
