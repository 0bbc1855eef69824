/*
 * Gives the product name and its version strings to the rest of the program. The first call to
 * Instance() builds the single object. Its constructor reads build numbers from classpath text
 * files and product settings from a properties file, then fills the public static version strings.
 * The getters return those statics, so MAJOR_MINOR, COAST_VERSION and TAS_VERSION stay empty until
 * Instance() has run. main passes the numeric release parts to build scripts through the process
 * exit status.
 */
package com.minobex.sp.product;

import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.ssh.BuildInfo;
import com.minobex.sp.ssh.DebugLogger;
import com.minobex.sp.ssh.FileUtil;

import java.io.InputStream;
import java.util.Properties;

public final class ProductConstants {

    public static final int MAJOR_VER = 24;   //Major release
    public static final int MINOR_VER = 3;   //Minor release
    public static final int MAINTENANCE_VER = 0;   //Maintenance release

    /**
     * Empty until the constructor runs; it always sets the first four, while TS_VERSION changes
     * only when the properties file has ts.version.
     */
    public static String MAJOR_MINOR = "";
    public static String MAINTENANCE = "";
    public static String COAST_VERSION = "";
    public static String TAS_VERSION = "";
    public static String TS_VERSION = "";

    public static final String NAME = "COAST";
    public static final String TAS = "TAS";
    public static final String TS = "TS";
    /** Version tag in exported test suite file names: name.FILE_TAG.version.ste */
    public static final String FILE_TAG = MAJOR_VER + "." + MINOR_VER;

    /** The major.minor release the TAS license must cover */
    public final String c = MAJOR_VER + "." + MINOR_VER;

    /**
     * Set once from classpath text files; ProductVersion can later be replaced by product.version
     * from the properties file.
     */
    private static String BuildVersion = null;  // read from BuildVersion.txt
    private static String TsIncrementVersion = null;
    private static String ProductVersion = null;

    private static ProductConstants Instance = null;

    public static final String TS_USERNAME = "spcoast";
    public static final String TS_PASSWORD = "CHANGE_ME";
        
    private static String Name = null;
    
    private ProductConstants()
    {
        // Get the build version for the TAS
        if (BuildVersion == null)
        {            
            BuildVersion = com.minobex.sp.ssh.BuildInfo.readBuildVersion(getClass().getClassLoader(), "com/minobex/sp/product/BuildVersion.txt");
        }
        
        // Get the TS increment version for the TS
        if (TsIncrementVersion == null)
        {            
            TsIncrementVersion = com.minobex.sp.ssh.BuildInfo.readBuildVersion(getClass().getClassLoader(), "TsVersion.txt");
        }
        
        // Get the product version for the TS if present
        if (ProductVersion == null)
        {            
            ProductVersion = com.minobex.sp.ssh.BuildInfo.readBuildVersion(getClass().getClassLoader(), "ProductVersion.txt");
        }
        
        // If the properties resource is missing, getResourceAsStream returns null, load then
        // throws, and the catch falls back to NAME, so getName() never returns null after
        // construction.
        if (Name == null)
        {
            InputStream is = null;
            try
            {
                ClassLoader cl = getClass().getClassLoader();
                is = cl.getResourceAsStream("ProductConstants.properties");
                java.util.Properties props = new java.util.Properties();
                props.load(is);
                Name = props.getProperty("product.name");
                
                if (props.getProperty("product.version") != null)
                {
                    ProductVersion = props.getProperty("product.version");
                }
                if (props.getProperty("ts.version") != null)
                {
                    TS_VERSION = props.getProperty("ts.version");
                }
            }
            catch (Exception e)
            {
                DebugLogger.getInstance().warning("ProductConstants: Unable to load properties");
                Name = NAME;
            }
            finally
            {
                FileUtil.closeQuietly(is);
            }
        }
        MAJOR_MINOR = MAJOR_VER + "." + MINOR_VER;
        MAINTENANCE = MAINTENANCE_VER + "";
        //Label will assume its running from internal if the product version in not filled
        if ("??".equals(ProductVersion))
        {
            COAST_VERSION = MAJOR_MINOR + "." + MAINTENANCE + "." + TsIncrementVersion;
            COAST_VERSION += " (internal)";
        }
        else
        {
            COAST_VERSION = ProductVersion;
        }
        
        TAS_VERSION = MAJOR_MINOR + "." + MAINTENANCE + "." + BuildVersion;
    }
    
    /**
     * Lazily creates the one instance, so resources are read only on the first call; later calls
     * return the same object.
     */
    public static ProductConstants Instance()
    {
        if (Instance == null)
        {
            Instance = new ProductConstants();
        }
        return Instance;
    }
    
    /**
     * Always returns a new empty array, so callers get no component entries.
     */
    public final NameValuePair[] getComponentVersions()
    {
        return new NameValuePair[] {};
    }
    
    public final String getName()
    {
        return Name;
    }
    
    public final String getBuildVersion()
    {
        return BuildVersion;
    }
    
    public final String getFullVersion()
    {
        return COAST_VERSION;
    }
    
    public final String getServerName()
    {
        return TAS;
    }
    
    public final String getServerVersion()
    {
        return TAS_VERSION;
    }
    
    public final String getTsVersion()
    {
        return TS_VERSION;
    }
    
    public final String getIfVersion()
    {
        return MAJOR_MINOR;
    }
    
    /**
     * Exit codes carry the major, minor or maintenance number so a script can read them; "tas"
     * instead prints the server version and exits with 255, and a wrong argument count or unknown
     * word prints an error and exits with 0.
     */
    public static void main (String[] args)
    {

        if (args.length != 1)
        {
            System.out.println("ERROR:  Illegal number of arguments");
            System.exit(0);

        }
        if (args[0].equals("major"))
        {
            System.exit(MAJOR_VER);
        }
        if (args[0].equals("minor"))
        {
            System.exit(MINOR_VER);
        }
        if (args[0].equals("maint"))
        {
            System.exit(MAINTENANCE_VER);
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
