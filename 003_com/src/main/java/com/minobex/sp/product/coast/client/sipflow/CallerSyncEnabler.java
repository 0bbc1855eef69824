package com.minobex.sp.product.coast.client.sipflow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Caller combo of a class 4 action in ActionOptionsPanel: Sync applies only to "ALL" (index 0). */
final class CallerSyncEnabler implements ActionListener
{
    private final ActionOptionsPanel panel;

    CallerSyncEnabler(ActionOptionsPanel panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        panel.syncCheck.setEnabled(panel.roleCombos[0].getSelectedIndex() == 0);
    }
}
