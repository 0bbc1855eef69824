/*
 * Holds one assignment of a test system (device) name to a user name. Constructors and setters
 * reject null, and the default constructor uses empty strings, so neither getter returns null.
 */
package com.minobex.sp.product.coast.comm.xml.assign;

/**
 * Assignment of a test system to a user
 */
public final class TsUserAssignInfo
{
	private String	deviceName;
	private String	userName;

	/**
	 * default constructor
	 */
	public TsUserAssignInfo()
	{
		this.deviceName = "";
		this.userName = "";
	}

	public TsUserAssignInfo(final String name, String userName)
	{
		if (null == name) throw new NullPointerException("secret word is null");
		if (null == userName) throw new NullPointerException("user name is null");
		this.deviceName = name;
		this.userName = userName;
	}

	public final String getDeviceName() { return deviceName; }
	public final String getUserName() { return userName; }


	public final void setDeviceName(final String userName)
	{
		if (null == userName) throw new NullPointerException("TS is null");
		this.deviceName = userName;
	}
	public final void setUserName(final String userName)
	{
		if (null == userName) throw new NullPointerException("User name is null");
		this.userName = userName;
	}

	/**
	 * Throws NullPointerException if o is null. It copies both names without repeating the null
	 * checks.
	 */
	public final void copyFrom(final TsUserAssignInfo o)
	{
		this.deviceName = o.getDeviceName();
		this.userName = o.getUserName();
	}

	/**
	 * This overload takes the concrete type and is true only when both names match exactly, case
	 * included. A null argument throws NullPointerException.
	 */
	public final boolean equals(final TsUserAssignInfo obj) 
	{

		if(this.getDeviceName().equals(obj.getDeviceName()) && this.getUserName().equals(obj.getUserName()))
			return true;
		else
			return false;
	}
}
