package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.SSEJInternalFrame;

/**
 * Tests menu entry and toolbar button "SUT Admin": the SUT administration window.
 */
public final class SystemUnderTestAdminInit extends FrameMenuInit
{
    public SystemUnderTestAdminInit()
    {
        super("SUT Admin", 'S', "control S");
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return SutAdminFrame.getInstance();
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        return new SutAdminFrame();
    }
}
