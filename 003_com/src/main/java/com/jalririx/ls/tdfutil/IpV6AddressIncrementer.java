package com.jalririx.ls.tdfutil;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;

/** IPv6 address column values: start, start + increment, ... optionally kept inside the start's subnet. */
public final class IpV6AddressIncrementer
{
	private static final BigInteger ALL = BigInteger.ONE.shiftLeft(128);

	private IpV6AddressIncrementer()
	{
	}

	/**
	 * @param prefixBits the subnet prefix length; with stayInSubnet the host part wraps to the
	 *        subnet's first address instead of leaving the subnet
	 * @param repeats how many more rows each address is repeated on
	 */
	public static String[] GetValues(String start, int prefixBits, boolean stayInSubnet, int repeats, int increment, int count)
	{
		BigInteger first = parse(start);
		if (prefixBits < 0 || prefixBits > 128)
		{
			throw new IllegalArgumentException("Prefix bits must be 0 to 128");
		}
		BigInteger hostSize = BigInteger.ONE.shiftLeft(128 - prefixBits);
		BigInteger network = first.subtract(first.mod(hostSize));
		String[] values = new String[count];
		for (int i = 0; i < count; i++)
		{
			BigInteger v = first.add(BigInteger.valueOf((long) increment * (i / (repeats + 1))));
			v = stayInSubnet ? network.add(v.subtract(network).mod(hostSize)) : v.mod(ALL);
			values[i] = format(v);
		}
		return values;
	}

	/** prefix/prefixBits, then the next prefixes of that length, each on repeats more rows. */
	public static String[] GetSubnets(String prefix, int prefixBits, int repeats, int count)
	{
		BigInteger size = BigInteger.ONE.shiftLeft(128 - prefixBits);
		BigInteger network = parse(prefix);
		network = network.subtract(network.mod(size));
		String[] values = new String[count];
		for (int i = 0; i < count; i++)
		{
			values[i] = format(network.add(size.multiply(BigInteger.valueOf(i / (repeats + 1)))).mod(ALL)) + "/" + prefixBits;
		}
		return values;
	}

	private static BigInteger parse(String s)
	{
		if (s == null || s.indexOf(':') < 0)
		{
			throw new IllegalArgumentException("Invalid IPv6 address: " + s);
		}
		try
		{
			byte[] b = InetAddress.getByName(s.trim()).getAddress();
			if (b.length != 16)
			{
				throw new IllegalArgumentException("Invalid IPv6 address: " + s);
			}
			return new BigInteger(1, b);
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException("Invalid IPv6 address: " + s);
		}
	}

	private static String format(BigInteger v)
	{
		byte[] raw = v.toByteArray();
		byte[] b = new byte[16];
		int n = Math.min(raw.length, 16);
		System.arraycopy(raw, raw.length - n, b, 16 - n, n);
		try
		{
			return InetAddress.getByAddress(b).getHostAddress();
		}
		catch (UnknownHostException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
