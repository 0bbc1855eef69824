package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.SSEJInternalFrame;

/**
 * Tests menu entry and toolbar button "vSIM Admin": the SIM array window.
 */
public final class SimArrayAdminInit extends FrameMenuInit
{
    public SimArrayAdminInit()
    {
        super("vSIM Admin", 'I', "control I");
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return SimAdminFrame.getInstance();
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        return new SimAdminFrame();
    }
}
