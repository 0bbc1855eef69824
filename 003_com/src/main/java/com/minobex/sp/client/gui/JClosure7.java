package com.minobex.sp.client.gui;

import com.minobex.sp.client.widgets.Dialogs;

/** Warns that the TAS build is old. */
final class JClosure7 implements Runnable
{
    private final String msg;

    JClosure7(LoginActions actions, String msg)
    {
        this.msg = msg;
    }

    @Override
    public void run()
    {
        Dialogs.ShowWarningDialog(MainMenu.getInstance(), msg);
    }
}
