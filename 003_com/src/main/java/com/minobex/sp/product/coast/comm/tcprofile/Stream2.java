package com.minobex.sp.product.coast.comm.tcprofile;

/** A DMF's message stream; here only the protocols its editor can't edit properly (the non-regular DMFs). */
public final class Stream2
{
    public static final String[] unsupportedEditProtocols = TcProfileInfo.NON_REGULAR_DMFS;
}
