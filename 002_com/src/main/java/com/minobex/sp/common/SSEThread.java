package com.minobex.sp.common;

public abstract class SSEThread extends Thread
{
    protected static Runnable OutOfMemoryHandler;
    /**
     * Fixed once when the class loads, as one percent of the heap size at that moment. For
     * example, 512 MB gives about 5 MB.
     */
    private static final long MIN_MEMORY = Runtime.getRuntime().totalMemory() / 100L;

    public SSEThread()
    {
    }

    public SSEThread(String name)
    {
        super(name);
    }

    public SSEThread(ThreadGroup g, String name)
    {
        super(g, name);
    }

    public static void SetOutOfMemoryHandler(Runnable rt)
    {
        OutOfMemoryHandler = rt;
    }
    
    // Make sure the run method is final to force subclasses to implement
    // runSafe instead. This additional layer of runSafe and run helps us
    // ensure all threads in the system survive any OutOfMemoryErrors.
    @Override
    public final void run() 
    {
        // Only an OutOfMemoryError can restart runSafe, and only if enough memory is free
        // afterwards. Any other Throwable is logged and ends the thread.
        boolean runAgain = false;
        do
        {
            runAgain = false;
            try
            {
                runSafe();
            }
            catch (OutOfMemoryError e)
            {
                runAgain = outOfMemory("SSEThread: ", e);
            }
            catch (Throwable end)
            {
                SPLogger.Instance().logSS("SSEThread(" + getName() + "): " + SPLogger.convertStackTrace(end));
            }
        }
        while (runAgain);
        
        // If we exit then the thread is terminating, cleanup thread
        cleanup();
    }

    /**
     * The handler runs before the forced GC so that it can release memory first. The return value
     * decides whether runSafe starts again from the top.
     */
    protected boolean outOfMemory(String src, Throwable e)
    {
        if (OutOfMemoryHandler != null)
        {
            // We hit an out of memory error
            OutOfMemoryHandler.run();
            // Force full gc to try and reclaim memory
            System.gc();
            // Log memory status
            SPLogger.Instance().logMemory("SSEThread(" + getName() + "), OutOfMemory issue, ");
        }
        // Log the error 
        SPLogger.Instance().logSS(src + SPLogger.convertStackTrace(e));
        return safeToRun(src);
    }

    protected boolean safeToRun(String src)
    {
        // Strictly greater, so free memory exactly equal to MIN_MEMORY still shuts the thread
        // down.
        boolean memoryCanDoMore = Runtime.getRuntime().freeMemory() > MIN_MEMORY;
        if (memoryCanDoMore)
        {
            // Run again
            SPLogger.Instance().logSI(src + " Should attempt restart");
        }
        else
        {
            SPLogger.Instance().logSI(src + " Should shut down");
        }
        return memoryCanDoMore;
    }

    // Subclasses will be overriding this
    protected abstract void runSafe();

    /**
     * Runs once when run finally exits, not after each restart.
     */
    protected void cleanup()
    {
    }
}
