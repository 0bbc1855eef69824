package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.SSEJInternalFrame;

/**
 * Tests menu entry "Test Files". No window of the program is named for it, so it opens none.
 */
public final class TestFileInit extends FrameMenuInit
{
    public TestFileInit()
    {
        super("Test Files");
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
