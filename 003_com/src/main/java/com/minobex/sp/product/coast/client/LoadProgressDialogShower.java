package com.minobex.sp.product.coast.client;

/** Shows TestCaseManager's load progress dialog on the event thread. */
final class LoadProgressDialogShower implements Runnable
{
    private final TestCaseManager.LoadProgressDialog dialog;

    LoadProgressDialogShower(TestCaseManager.LoadProgressDialog dialog)
    {
        this.dialog = dialog;
    }

    public void run()
    {
        dialog.dialog.setVisible(true);
    }
}
