package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;

/**
 * Validates the name typed in the "Add New System Under Test" dialog of SutAdminFrame.
 */
final class SutNameValidator implements Dialogs.Validator
{
    private final SutAdminFrame frame;
    private final RegExTextField nameField;

    SutNameValidator(SutAdminFrame frame, RegExTextField nameField)
    {
        this.frame = frame;
        this.nameField = nameField;
    }

    @Override
    public String validateInputs()
    {
        String name = nameField.getText();
        if (!SutInfo.ValidateName(name) || !name.equals(name.trim()))
        {
            return "Invalid SUT Name\nNo leading or trailing spaces\nMaximum length 64 characters";
        }
        if (frame.indexOfName(name) >= 0)
        {
            return "A SUT named " + name + " already exists";
        }
        return null;
    }
}
