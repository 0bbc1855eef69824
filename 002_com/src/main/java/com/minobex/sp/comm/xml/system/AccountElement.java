package com.minobex.sp.comm.xml.system;

/**
 * The user account that owns an item, such as the capture file a user started (TsCaptureFileInfo).
 */
public final class AccountElement
{
    private final String name;

    public AccountElement(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
