package com.minobex.sp.product.coast.client.sipflow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/** Close button of SipFlowPanel2's undocked editor dialog: ends the modal dialog, the panel then docks the editor again. */
final class SipFlowDialogCloser implements ActionListener
{
    private final SipFlowPanel2 panel;
    private final JDialog dialog;

    SipFlowDialogCloser(SipFlowPanel2 panel, JDialog dialog)
    {
        this.panel = panel;
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.setVisible(false);
    }
}
