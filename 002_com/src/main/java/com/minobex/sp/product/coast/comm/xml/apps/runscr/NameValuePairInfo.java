package com.minobex.sp.product.coast.comm.xml.apps.runscr;

/**
 * One name/value pair of a measurement block; both parts are plain strings.
 */
public class NameValuePairInfo
{
	private final String name;
	private final String value;

	public NameValuePairInfo(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
