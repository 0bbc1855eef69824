package com.minobex.sp.product.coast.client.sipflow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Caller combo of a class 4 action in ActionOptionsPanel: Sync applies only to "ALL" (index 0). */
final class FClosure3 implements ActionListener
{
    private final ActionOptionsPanel panel;

    FClosure3(ActionOptionsPanel panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        panel.syncCheck.setEnabled(panel.roleCombos[0].getSelectedIndex() == 0);
    }
}
