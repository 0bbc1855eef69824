/*
 * Holds fixed limits used by validation and server code, a lazily created single instance, and a
 * helper that reads the build version from a properties resource on the class path.
 */
package com.minobex.sp.common;

import java.io.InputStream;
import java.util.Properties;

public class SystemConstants
{	
	// Server Parameters
	public static final int SERVER_PORT_NUMBER = 8080;

	public static final int MAX_USER_NAME_LENGTH = 20;
			
	public static final int MIN_PASSWORD_CHAR = 6;
	public static final int MAX_PASSWORD_CHAR = 10;
	
	public static final int MAX_VERB_LENGTH = 8;
	
	public static final String KEY1 = new String(new char[] { 'c', 'h', 'a', 'n', 'g', 'e', '-', 'm', 'e', '!' });
	
	private static SystemConstants Instance;
	
    private SystemConstants() 
    {                
    }
	   
    public static SystemConstants Instance()
    {
        if (null == Instance)
        	Instance = new SystemConstants();
        return Instance;
    }

	public static String getBuildVersion(ClassLoader loader, String path) 
	{
		// "??" stays only if a step throws, for example when a missing resource gives load a null
		// stream; if the file loads but has no BuildVersion key, the result is null.
		String buildVersion = "??";
		try
		{
			InputStream in = loader.getResourceAsStream(path);
			Properties props = new Properties();
			props.load(in);
			in.close();			
			buildVersion = props.getProperty("BuildVersion");	
		}
		catch (Exception e)
		{
		}
		return buildVersion;
	}
}
