package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.SSEJInternalFrame;

/**
 * Tests menu entry "Custom Library Admin": the custom library window.
 */
public final class CustomLibraryAdminInit extends FrameMenuInit
{
    public CustomLibraryAdminInit()
    {
        super("Custom Library Admin");
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return LibraryAdminFrame.getInstance();
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        return new LibraryAdminFrame();
    }
}
