package com.minobex.sp.product.coast.client;

import com.minobex.sp.common.RegExTextField;

/**
 * Puts the focus in the name field of SutAdminFrame's add dialog once it is shown.
 */
final class SutNameFocuser implements Runnable
{
    private final SutAdminFrame frame;
    private final RegExTextField nameField;

    SutNameFocuser(SutAdminFrame frame, RegExTextField nameField)
    {
        this.frame = frame;
        this.nameField = nameField;
    }

    @Override
    public void run()
    {
        nameField.requestFocusInWindow();
        nameField.selectAll();
    }
}
