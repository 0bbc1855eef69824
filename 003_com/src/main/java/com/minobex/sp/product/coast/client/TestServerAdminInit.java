package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.SSEJInternalFrame;

/**
 * Tests menu entry and toolbar button "TS Admin": the test server administration window.
 */
public final class TestServerAdminInit extends FrameMenuInit
{
    public TestServerAdminInit()
    {
        super("TS Admin", 'T', "control T");
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return TsAdminFrame.getInstance();
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        return new TsAdminFrame(null);
    }
}
