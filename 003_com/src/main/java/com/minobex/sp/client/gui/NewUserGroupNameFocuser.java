package com.minobex.sp.client.gui;

import javax.swing.JTextField;

/** Puts the focus in the new user group's name field once its dialog shows. */
final class NewUserGroupNameFocuser implements Runnable
{
    private final JTextField field;

    NewUserGroupNameFocuser(UserGroupAdminFrame frame, JTextField field)
    {
        this.field = field;
    }

    @Override
    public void run()
    {
        field.requestFocusInWindow();
    }
}
