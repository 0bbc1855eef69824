package com.minobex.sp.product.coast.testcase;

/**
 * An IP interface of a test server as a test case sees it (TestCaseSystem.getPhys): its name, an
 * optional label from the server's meta data, and its subnet.
 */
public final class Phy
{
    public final String name;
    public final String label;
    public final String base;
    public final String mask;
    public final int numIps;

    public Phy(String name, String base, String mask, int numIps)
    {
        this(name, null, base, mask, numIps);
    }

    public Phy(String name, String label, String base, String mask, int numIps)
    {
        this.name = name;
        this.label = label;
        this.base = base;
        this.mask = mask;
        this.numIps = numIps;
    }

    @Override
    public String toString()
    {
        return (label == null || label.length() == 0) ? name : name + " (" + label + ")";
    }
}
