package com.minobex.sp.product.coast.client.sched;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.client.FrameMenuInit;

/**
 * Tools menu entry "Test Scheduler": scheduled test sessions.
 */
public final class TestSchedulerInit extends FrameMenuInit
{
    public TestSchedulerInit()
    {
        super("Test Scheduler");
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return ScheduleFrame.getInstance();
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        return new ScheduleFrame();
    }
}
