package com.minobex.sp.product.coast.client.stat;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.client.FrameMenuInit;

/**
 * Tools menu entry and toolbar button "System Status": servers, sessions, users and licence status.
 */
public final class StatusInit extends FrameMenuInit
{
    public StatusInit()
    {
        super("System Status");
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return SystemStatusFrame.getInstance();
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        return new SystemStatusFrame();
    }
}
