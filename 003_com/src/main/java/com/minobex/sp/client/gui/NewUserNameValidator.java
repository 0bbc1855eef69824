package com.minobex.sp.client.gui;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.Strings;

import javax.swing.JTextField;

/** Checks the new user's name before its dialog closes with OK. */
final class NewUserNameValidator implements Dialogs.Validator
{
    private final JTextField field;

    NewUserNameValidator(UserAdminFrame frame, JTextField field)
    {
        this.field = field;
    }

    @Override
    public String validateInputs()
    {
        String err = Strings.ValidateUserNameAllowSpecial(field.getText());
        return err == null || err.isEmpty() ? null : err;
    }
}
