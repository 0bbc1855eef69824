package com.minobex.sp.product.coast.client.apps.dunodal;

import com.minobex.sp.client.widgets.Dialogs;

import javax.swing.JTextField;

/** SimnovatorAdminFrame's check of a new Simnovator name when the Add dialog is confirmed: 1 to 64 characters, no leading or trailing spaces. */
final class SimnovatorNameValidator implements Dialogs.Validator
{
    private final SimnovatorAdminFrame frame;
    private final JTextField nameField;

    SimnovatorNameValidator(SimnovatorAdminFrame frame, JTextField nameField)
    {
        this.frame = frame;
        this.nameField = nameField;
    }

    @Override
    public String validateInputs()
    {
        String name = nameField.getText();
        if (name.isEmpty() || !name.equals(name.trim()) || name.length() > 64)
        {
            nameField.requestFocusInWindow();
            return "Invalid Simnovator Name\nNo leading or trailing spaces\nMaximum length 64 characters";
        }
        return null;
    }
}
