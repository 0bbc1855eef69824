package com.minobex.sp.product.coast.client.apps.dunodal;

import com.minobex.sp.client.widgets.Dialogs;

import javax.swing.JTextField;

/** VertexAdminFrame's check of a new Vertex name when the Add dialog is confirmed: 1 to 64 characters, no leading or trailing spaces. */
final class VertexNameValidator implements Dialogs.Validator
{
    private final VertexAdminFrame frame;
    private final JTextField nameField;

    VertexNameValidator(VertexAdminFrame frame, JTextField nameField)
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
            return "Invalid Vertex Name\nNo leading or trailing spaces\nMaximum length 64 characters";
        }
        return null;
    }
}
