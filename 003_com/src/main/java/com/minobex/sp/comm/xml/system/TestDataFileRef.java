package com.minobex.sp.comm.xml.system;

/**
 * An id and a name (a test data file's library and file name, a user, a group, a server...):
 * the client's name for the IdNamePair that the messages carry.
 */
public class TestDataFileRef extends IdNamePair
{
    public TestDataFileRef(int id, String name)
    {
        super(id, name);
    }

    public TestDataFileRef(String name, int id)
    {
        super(name, id);
    }

    public TestDataFileRef(IdNamePair in_value)
    {
        super(in_value);
    }

    /** The id, as the index of a row or slot it stands for. */
    public final int getIndex()
    {
        return getId();
    }
}
