package com.minobex.sp.comm.xml.system;

/** A library id and item name (a DMF, a test data file, a licence count): 003's name for IdNamePair. */
public class DmfKey extends IdNamePair
{
    public DmfKey(int id, String name)
    {
        super(id, name);
    }
}
