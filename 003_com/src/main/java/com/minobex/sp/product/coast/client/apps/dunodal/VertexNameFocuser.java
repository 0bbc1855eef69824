package com.minobex.sp.product.coast.client.apps.dunodal;

import javax.swing.JTextField;

/** Puts the focus in the name field of VertexAdminFrame's Add dialog once it shows. */
final class VertexNameFocuser implements Runnable
{
    private final VertexAdminFrame frame;
    private final JTextField nameField;

    VertexNameFocuser(VertexAdminFrame frame, JTextField nameField)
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
