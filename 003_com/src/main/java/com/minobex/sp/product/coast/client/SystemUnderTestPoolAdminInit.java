package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.SSEJInternalFrame;

/**
 * Tests menu entry "SUT Pool Admin": the SUT pool administration window.
 */
public final class SystemUnderTestPoolAdminInit extends FrameMenuInit
{
    public SystemUnderTestPoolAdminInit()
    {
        super("SUT Pool Admin");
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return SutPoolAdminFrame.getInstance();
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        return new SutPoolAdminFrame();
    }
}
