package com.minobex.sp.product.coast.client.tcprofile;

import java.awt.Dimension;

/** The DMF editor frames' common size. */
public final class DmfFrame
{
    public static final Dimension defaultSize = new Dimension(605, 568);

    private DmfFrame()
    {
    }
}
