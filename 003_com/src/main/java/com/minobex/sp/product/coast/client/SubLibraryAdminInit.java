package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.SSEJInternalFrame;

/**
 * Tests menu entry "Sub-Library Admin": the sub-library window.
 */
public final class SubLibraryAdminInit extends FrameMenuInit
{
    public SubLibraryAdminInit()
    {
        super("Sub-Library Admin");
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return SubLibraryAdminFrame.getInstance();
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        return new SubLibraryAdminFrame();
    }
}
