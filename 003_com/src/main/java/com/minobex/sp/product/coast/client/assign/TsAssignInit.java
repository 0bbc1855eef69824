package com.minobex.sp.product.coast.client.assign;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.client.FrameMenuInit;

/**
 * Tools menu entry "TS Assignments" (when test_server_manager is not ON): test server to user
 * assignments.
 */
public final class TsAssignInit extends FrameMenuInit
{
    public TsAssignInit()
    {
        super("TS Assignments");
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return AssignmentManager.getInstance() == null ? null : AssignmentManager.getInstance().getFrame();
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        return AssignmentManager.open();
    }
}
