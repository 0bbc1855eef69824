package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.SSEJInternalFrame;

/**
 * Tests menu entry "Script Admin". No window of the program is named for it, so it opens none.
 */
public final class ScriptAdminInit extends FrameMenuInit
{
    public ScriptAdminInit()
    {
        super("Script Admin");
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
