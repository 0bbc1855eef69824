package com.minobex.sp.product.coast.client.metadata;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.RegExTextField;

/**
 * Validates the name typed in MetaDataAdmin's add dialog: not empty and not a file the library
 * already holds.
 */
final class MetaDataFileNameValidator implements Dialogs.Validator
{
    private final MetaDataAdmin admin;
    private final RegExTextField fileField;

    MetaDataFileNameValidator(MetaDataAdmin admin, RegExTextField fileField)
    {
        this.admin = admin;
        this.fileField = fileField;
    }

    @Override
    public String validateInputs()
    {
        String name = fileField.getText().trim();
        if (name.length() == 0)
        {
            return "Invalid Meta Data File Name";
        }
        if (admin.fileListModel.contains(name))
        {
            return "A Meta Data File named " + name + " already exists";
        }
        return null;
    }
}
