package com.minobex.sp.product.coast.client;

import com.minobex.sp.common.RegExTextField;

/**
 * Puts the focus in the name field of SutPoolAdminFrame's "Add New SUT Pool" dialog.
 */
final class SutPoolNameFocuser implements Runnable
{
    private final SutPoolAdminFrame frame;
    private final RegExTextField nameField;

    SutPoolNameFocuser(SutPoolAdminFrame frame, RegExTextField nameField)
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
