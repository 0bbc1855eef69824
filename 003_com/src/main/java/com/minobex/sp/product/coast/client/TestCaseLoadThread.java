package com.minobex.sp.product.coast.client;

/** TestCaseManager.startBackgroundLoad: initializes and loads the test cases off the caller's thread. */
final class TestCaseLoadThread extends Thread
{
    private final TestCaseManager manager;

    TestCaseLoadThread(TestCaseManager manager)
    {
        super("TestCaseBackgroundLoad");
        this.manager = manager;
    }

    public void run()
    {
        manager.startAsyncInit();
    }
}
