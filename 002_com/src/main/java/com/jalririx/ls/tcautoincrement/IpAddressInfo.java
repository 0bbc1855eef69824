package com.jalririx.ls.tcautoincrement;

/**
 * Details of an IP address incrementer #(I[ADDRESS]/[PREFIX] [REPEATS]/[INCREMENT]): addresses
 * from start within the prefix (cidr), each repeated, then stepped by increment.
 */
class IpAddressInfo
{
    String start;
    int cidr;
    int duplicate;
    int increment = 1;
}
