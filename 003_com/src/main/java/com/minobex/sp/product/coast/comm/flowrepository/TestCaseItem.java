package com.minobex.sp.product.coast.comm.flowrepository;

/**
 * A test case instance of a session as the criteria editors list it: its name and where it runs
 * (sourceId: the test server's place in the session, instanceId: the test case's place on it).
 */
public final class TestCaseItem
{
    public final String name;
    public final int sourceId;
    public final int instanceId;

    /** The blank entry. */
    public TestCaseItem()
    {
        this("", 0, 0);
    }

    public TestCaseItem(String name, int sourceId, int instanceId)
    {
        this.name = name;
        this.sourceId = sourceId;
        this.instanceId = instanceId;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
