package com.minobex.sp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The subnet check behind the node ranges of reservations, pre-resolved ARP and TS pools. */
public class IpAddressUtilTest
{
    @Test
    public void anIpv4HostOnlyMaskTakesOneNode()
    {
        assertNull(IpAddressUtil.IsValidSubnet("10.0.0.5", "/32", 1));
        assertNull(IpAddressUtil.IsValidSubnet("10.0.0.5", "255.255.255.255", 1));
        assertEquals("Too many nodes for a HOST-ONLY subnet mask, max-nodes=1", IpAddressUtil.IsValidSubnet("10.0.0.5", "/32", 2));
    }
}
