package com.minobex.sp.product.coast.client.sched;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.client.FrameMenuInit;

/**
 * Tools menu entry "TS Scheduler" (when test_server_manager is ON): test server reservations.
 */
public final class SchedulerInit extends FrameMenuInit
{
    public SchedulerInit()
    {
        super("TS Scheduler");
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return ReservationScheduler.getInstance();
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        return new ReservationScheduler();
    }
}
