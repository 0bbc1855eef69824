package com.minobex.sp.product.coast.client;

/** Shows TestCaseManager's load progress dialog on the event thread. */
final class AfCClosure3 implements Runnable
{
    private final TestCaseManager.LoadProgressDialog dialog;

    AfCClosure3(TestCaseManager.LoadProgressDialog dialog)
    {
        this.dialog = dialog;
    }

    public void run()
    {
        dialog.dialog.setVisible(true);
    }
}
