package com.minobex.sp.product.coast.client.apps.dunodal;

import javax.swing.JTextField;

/** Puts the focus in the name field of SimnovatorAdminFrame's Add dialog once it shows. */
final class SimnovatorNameFocuser implements Runnable
{
    private final SimnovatorAdminFrame frame;
    private final JTextField nameField;

    SimnovatorNameFocuser(SimnovatorAdminFrame frame, JTextField nameField)
    {
        this.frame = frame;
        this.nameField = nameField;
    }

    @Override
    public void run()
    {
        nameField.requestFocusInWindow();
    }
}
