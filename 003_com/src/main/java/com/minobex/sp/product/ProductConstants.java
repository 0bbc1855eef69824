/*
 * Builds the product name and version strings once and exposes them through static fields and
 * getters, and offers a command-line entry point that reports version parts as exit codes.
 * Instance() lazily creates the single object, whose constructor fills the static fields; before
 * that first call, serverVersion, ifVersion and fullVersion are empty strings. The constructor
 * combines values returned by m.a for three text resources with ProductConstants.properties, where
 * properties entries override.
 */
package com.minobex.sp.product;

import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.common.S;
import com.minobex.sp.common.d;
import com.minobex.sp.common.m;

import java.io.Closeable;
import java.io.InputStream;
import java.util.Properties;

public final class ProductConstants
{
    /**
     * Public and mutable; set by the constructor.
     */
    public static String serverVersion = "";
    public static String ifVersion = "";
    public static String fullVersion = "";

    /**
     * Stays empty unless ProductConstants.properties supplies ts.version.
     */
    private static String tsVersion = "";
    private static String buildVersion = null;
    private static String tsVersionFile = null;
    private static String productVersion = null;
    private static ProductConstants instance = null;
    private static String name = null;
    
    private ProductConstants()
    {
        // Each null check means a value is fetched only while still unset.
        if (buildVersion == null)
        {
            buildVersion = m.a(getClass().getClassLoader(), "com/minobex/sp/product/BuildVersion.txt");
        }

        if (tsVersionFile == null)
        {
            tsVersionFile = m.a(getClass().getClassLoader(), "TsVersion.txt");
        }
        if (productVersion == null)
        {
            productVersion = m.a(getClass().getClassLoader(), "ProductVersion.txt");
        }
        if (name == null)
        {
            // If the properties resource is absent, in is null and Properties.load throws
            // NullPointerException, so the catch branch sets the fallback name.
            InputStream in = null;
            try
            {
                ClassLoader loader = getClass().getClassLoader();
                in = loader.getResourceAsStream("ProductConstants.properties");

                // prep Properties
                Properties p = new Properties();

				// load
                p.load(in);

				// Process
                name = p.getProperty("product.name");

                // Only a present key overrides; otherwise the ProductVersion.txt value stays.
                if (p.getProperty("product.version") != null)
                    productVersion = p.getProperty("product.version");

                if (p.getProperty("ts.version") != null)
                    tsVersion = p.getProperty("ts.version");

            }
            catch (Exception ex)
            {
                // Any failure during loading leaves productVersion and tsVersion as they were, but
                // replaces name with "COAST".
                S.a().b("ProductConstants: Unable to load properties");
                name = "COAST";
            }
            finally
            {
                d.a(new Closeable[]{in});
            }

        }       

        // Both branches below and serverVersion build on this fixed value.
        ifVersion = "24.3";
        if ("??".equals(productVersion))
        {
            fullVersion = ifVersion + ".0." + tsVersionFile;
            // Add in internal suffix
            fullVersion = fullVersion + " (internal)";
        }
        else
        {
            fullVersion = productVersion;
        }

        // With buildVersion "1234" this gives "24.3.0.1234"; a null buildVersion yields
        // "24.3.0.null".
        serverVersion = ifVersion + ".0." + buildVersion;
    }

    /**
     * Returns the singleton instance of this class.
     */
    public static ProductConstants Instance()
    {
        // Not synchronized, so creation relies on callers not racing the first call.
        if (instance == null)
        {
            instance = new ProductConstants();
        }

        return instance;
    }

    /**
     * Returns an array of component version objects.
     */  
    public final NameValuePair[] getComponentVersions() 
    {
    	// A new empty array is returned on each call.
    	NameValuePair[] compVer = new NameValuePair[0];  
    
    	return compVer;
    }
    	
    /**
     * @return the product name
     */
    public final String getName()
    {
        return name;
    }

    /**
     * @return the BuildVersion.txt contents
     */
    public final String getBuildVersion()
    {
        return buildVersion;
    }

    /**
     * Returns the full product version.
     */
    public final String getFullVersion()
    {
        return fullVersion;
    }

    /**
     * @return the server name
     */
    public final String getServerName()
    {
        return "TAS";
    }

    /**
     * @return the server version
     */
    public final String getServerVersion()
    {
        return serverVersion;
    }

    /**
     * TS Version
     */
    public final String getTsVersion()
    {
        return tsVersion;
    }

    /**
     * @return the IfVersion
     */
    public final String getIfVersion()
    {
        return ifVersion;
    }

    /**
     * Maps one argument to an exit code: major 24, minor 3, maint 0, matching the "24.3.0" prefix;
     * "tas" prints the server version and exits 255.
     */
    public static void main(String[] args)
    {
        // Wrong argument counts and unknown words print an error and exit 0, the same code as
        // "maint".
        if (args.length != 1)
        {
            System.out.println("ERROR:  Illegal number of arguments");
            System.exit(0);
        }

        if (args[0].equals("major"))
        {
            System.exit(24);
        }

        if (args[0].equals("minor"))
        {
            System.exit(3);
        }

        if (args[0].equals("maint"))
        {
            System.exit(0);
        }

        if (args[0].equals("tas"))
        {
            System.out.println(ProductConstants.Instance().getServerVersion());
            System.exit(255);
        }
        System.out.println("ERROR:  Invalid argument: " + args[0]);
        System.exit(0);

    }    
   
}
