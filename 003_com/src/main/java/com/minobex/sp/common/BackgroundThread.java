package com.minobex.sp.common;

/**
 * A named worker thread whose work is execute(), run under SSEThread's guard.
 */
public abstract class BackgroundThread extends SSEThread
{
    public BackgroundThread()
    {
        super();
    }

    public BackgroundThread(String name)
    {
        super(name);
    }

    @Override
    protected final void runSafe()
    {
        execute();
    }

    public abstract void execute();
}
