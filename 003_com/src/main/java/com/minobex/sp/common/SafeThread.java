package com.minobex.sp.common;

/** A daemon worker thread whose body (runSafe) is logged rather than lost when it throws. */
public abstract class SafeThread extends Thread
{
    protected SafeThread(String name)
    {
        super(name);
        setDaemon(true);
    }

    protected abstract void runSafe();

    @Override
    public final void run()
    {
        try
        {
            runSafe();
        }
        catch (Throwable t)
        {
            AppLogger.getInstance().error(getName() + " stopped: " + t);
        }
    }
}
