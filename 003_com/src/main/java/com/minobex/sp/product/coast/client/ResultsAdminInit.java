package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.SSEJInternalFrame;

/**
 * Tests menu entry "Results Admin". No window of the program is named for it, so it opens none.
 */
public final class ResultsAdminInit extends FrameMenuInit
{
    public ResultsAdminInit()
    {
        super("Results Admin");
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return null;
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        return null;
    }
}
