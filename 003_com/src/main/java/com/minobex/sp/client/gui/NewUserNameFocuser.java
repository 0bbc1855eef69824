package com.minobex.sp.client.gui;

import javax.swing.JTextField;

/** Puts the focus in the new user's name field once its dialog shows. */
final class NewUserNameFocuser implements Runnable
{
    private final JTextField field;

    NewUserNameFocuser(UserAdminFrame frame, JTextField field)
    {
        this.field = field;
    }

    @Override
    public void run()
    {
        field.requestFocusInWindow();
    }
}
