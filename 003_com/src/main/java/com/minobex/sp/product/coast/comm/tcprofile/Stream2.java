package com.minobex.sp.product.coast.comm.tcprofile;

/**
 * A DMF (data message flow) profile. Only what the suite export needs is here; the DMF editors
 * own the rest of this class.
 */
public class Stream2
{
    public Stream2()
    {
    }
}
