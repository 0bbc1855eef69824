package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.RegExTextField;

/**
 * Validates the name typed in SutPoolAdminFrame's "Add New SUT Pool" dialog: not empty and not
 * the name of another pool.
 */
final class SutPoolNameValidator implements Dialogs.Validator
{
    private final SutPoolAdminFrame frame;
    private final RegExTextField nameField;

    SutPoolNameValidator(SutPoolAdminFrame frame, RegExTextField nameField)
    {
        this.frame = frame;
        this.nameField = nameField;
    }

    @Override
    public String validateInputs()
    {
        String name = nameField.getText().trim();
        if (name.length() == 0)
        {
            return "Invalid SUT Pool Name";
        }
        if (frame.findPoolIndex(name) >= 0)
        {
            return "A SUT Pool named " + name + " already exists";
        }
        return null;
    }
}
