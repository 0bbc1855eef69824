/*
 * Holds a type with total and used amounts. MemoryStatusElement reads and sets these
 * package-private fields directly.
 */
package com.minobex.sp.product.coast.comm.xml.stat;

public class MemoryStatusInfo
{
	public static final String TAS_MEMORY = "memory";
	public static final String TAS_DISK = "disk";

	String type = TAS_MEMORY;
	int totalMemory;
	int usedMemory;

	public MemoryStatusInfo()
	{

	}

	public MemoryStatusInfo(String type, int totalMemory, int usedMemory)
	{
		this.type = type;
		this.totalMemory = totalMemory;
		this.usedMemory = usedMemory;
	}

	public String getType()
	{
		return type;
	}

	public int getTotalMemory()
	{
		return totalMemory;
	}

	public int getUsedMemory()
	{
		return usedMemory;
	}

	/**
	 * May be negative when used exceeds total; for example, a total of 100 with 120 used gives
	 * -20.
	 */
	public int getRemainingMemory()
	{
		return (totalMemory - usedMemory);
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setTotalMemory(int totalMemory)
	{
		this.totalMemory = totalMemory;
	}

	public void setUsedMemory(int usedMemory)
	{
		this.usedMemory = usedMemory;
	}

	/**
	 * True for a new default instance, and after parsing a mem_info where t and u are both missing
	 * or both 0.
	 */
	public boolean isDefault()
	{
		return ((totalMemory == 0) && (usedMemory == 0));
	}
}
