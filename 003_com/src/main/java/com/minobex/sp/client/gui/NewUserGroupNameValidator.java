package com.minobex.sp.client.gui;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.comm.xml.system.UserGroupInfo;

import javax.swing.JTextField;

/** Checks the new user group's name (the user name rule) before its dialog closes with OK. */
final class NewUserGroupNameValidator implements Dialogs.Validator
{
    private final JTextField field;

    NewUserGroupNameValidator(UserGroupAdminFrame frame, JTextField field)
    {
        this.field = field;
    }

    @Override
    public String validateInputs()
    {
        UserGroupInfo info = new UserGroupInfo();
        info.setName(field.getText());
        return info.validate();
    }
}
