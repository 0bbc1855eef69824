package com.minobex.sp.client.gui;

import com.minobex.sp.client.widgets.Dialogs;

/** Warns that the TAS build is old. */
final class OldTasBuildWarning implements Runnable
{
    private final String msg;

    OldTasBuildWarning(LoginActions actions, String msg)
    {
        this.msg = msg;
    }

    @Override
    public void run()
    {
        Dialogs.ShowWarningDialog(MainMenu.getInstance(), msg);
    }
}
