/*
 * Reads the build version from a properties resource loaded through a given class loader.
 */
package com.minobex.sp.ssh;

import java.io.InputStream;
import java.util.Properties;

public final class BuildInfo
{
	static
	{
		new String(new char[] {'c', 'h', 'a', 'n', 'g', 'e', 'm', 'e'});
		(new String[1])[0] = "20.04";
		(new String[1])[0] = "20";
		final String[] debianVersions = new String[0];
		(new String[1])[0] = "22.04";
	}

	/**
	 * A missing resource makes getResourceAsStream return null, so load throws and the catch
	 * yields "??"; a resource lacking the BuildVersion key returns null instead.
	 */
	public static String readBuildVersion(ClassLoader loader, String resource)
	{
		String rc = "??";
		try
		{
			final InputStream resIn = loader.getResourceAsStream(resource);
			final Properties prop = new Properties();
			prop.load(resIn);
			resIn.close();
			rc = prop.getProperty("BuildVersion");
		}
		catch (final Exception e)
		{
			rc = "??";
		}
		return rc;
	}
}
