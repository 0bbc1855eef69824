package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.SSEJInternalFrame;

/**
 * Tests menu entry "Test Files": the test data files window.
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
        return TestFilesFrame.getInstance();
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        return new TestFilesFrame();
    }
}
