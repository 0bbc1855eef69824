package com.minobex.sp.product.coast.client.metadata;

import com.minobex.sp.common.RegExTextField;

/**
 * Puts the focus in the name field of MetaDataAdmin's add dialog once it is shown.
 */
final class MetaDataNameFocuser implements Runnable
{
    private final MetaDataAdmin admin;
    private final RegExTextField fileField;

    MetaDataNameFocuser(MetaDataAdmin admin, RegExTextField fileField)
    {
        this.admin = admin;
        this.fileField = fileField;
    }

    @Override
    public void run()
    {
        fileField.requestFocusInWindow();
    }
}
