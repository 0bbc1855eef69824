package com.minobex.sp.client.gui;

import com.minobex.sp.client.widgets.Dialogs;

import javax.swing.JPasswordField;

/** Checks the TAS startup code entered against the one the TAS asks for. */
final class JClosure6 implements Dialogs.Validator
{
    private final JPasswordField field;
    private final String code;

    JClosure6(LoginActions actions, JPasswordField field, String code)
    {
        this.field = field;
        this.code = code;
    }

    @Override
    public String validateInputs()
    {
        return code.equals(new String(field.getPassword())) ? null : "Invalid startup code";
    }
}
