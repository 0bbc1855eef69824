package com.minobex.sp.comm.xml.system;

/**
 * One regular file of a remote "ls" listing (NORMAL_LS output, e.g.
 * "-rw-r--r-- 1 46 2023-01-20 14:43 ruby.csv"); any other line is refused with a RuntimeException.
 */
public class FileInfo
{
	/** ls prefix; the caller appends the file pattern. Dates come as yyyy-MM-dd HH:mm. */
	public static final String NORMAL_LS = "ls --color=never --time-style=long-iso -gol ";

	public enum LsType { NORMAL }

	private final String name;
	private final long size;

	/**
	 * Fields: 0 mode, 1 link count, 2 size, 3 date, 4 time, 5 the rest is the name (inner spaces kept).
	 */
	public FileInfo(String lsLine, LsType type)
	{
		String line = lsLine.endsWith("\r") ? lsLine.substring(0, lsLine.length() - 1) : lsLine;
		String[] f = line.trim().split(" +", 6);
		if (!line.startsWith("-") || f.length < 6 || f[5].trim().isEmpty())
		{
			throw new RuntimeException("Not a file in ls response: " + lsLine);
		}
		try
		{
			size = Long.parseLong(f[2]);
		}
		catch (NumberFormatException e)
		{
			throw new RuntimeException("Invalid size in ls response: " + lsLine);
		}
		name = f[5];
	}

	public String getName()
	{
		return name;
	}

	public long getSize()
	{
		return size;
	}

	/**
	 * Readable size: a unit is used only above ten of it, e.g. 20480 gives "20K", 10240 stays "10240".
	 */
	public static String GetSizeString(long size)
	{
		if (size > 10L * 1024 * 1024 * 1024)
		{
			return (size / (1024L * 1024 * 1024)) + "G";
		}
		if (size > 10L * 1024 * 1024)
		{
			return (size / (1024L * 1024)) + "M";
		}
		if (size > 10L * 1024)
		{
			return (size / 1024) + "K";
		}
		return String.valueOf(size);
	}

	public String toString()
	{
		return name;
	}
}
