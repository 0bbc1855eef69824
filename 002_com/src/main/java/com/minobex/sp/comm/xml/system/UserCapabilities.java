package com.minobex.sp.comm.xml.system;

/**
 * The capabilities of the product's user levels; a product registers its one definition through
 * setInstance.
 */
public abstract class UserCapabilities
{
    private static UserCapabilities Instance = null;

    /**
     * Registers the instance unless one is registered already; returns the registered one.
     */
    public static synchronized UserCapabilities setInstance(UserCapabilities instance)
    {
        if (null == Instance)
        {
            Instance = instance;
        }
        return Instance;
    }

    /**
     * The display name of the capability bit; null when this class does not name it.
     */
    public String getCapabilityString(int capability)
    {
        return null;
    }
}
