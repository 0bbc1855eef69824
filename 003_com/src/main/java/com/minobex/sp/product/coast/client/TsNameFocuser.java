package com.minobex.sp.product.coast.client;

import javax.swing.JComponent;

/**
 * Puts the focus in the name field of TsAdminFrame's add dialog once it is shown.
 */
final class TsNameFocuser implements Runnable
{
    private final TsAdminFrame frame;
    private final JComponent field;

    TsNameFocuser(TsAdminFrame frame, JComponent field)
    {
        this.frame = frame;
        this.field = field;
    }

    @Override
    public void run()
    {
        field.requestFocusInWindow();
    }
}
