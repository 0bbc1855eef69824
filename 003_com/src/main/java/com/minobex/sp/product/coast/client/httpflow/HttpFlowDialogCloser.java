package com.minobex.sp.product.coast.client.httpflow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/** Close button of HttpFlowPanel's undocked editor dialog: ends the modal dialog, the panel then docks the editor again. */
final class HttpFlowDialogCloser implements ActionListener
{
    private final HttpFlowPanel panel;
    private final JDialog dialog;

    HttpFlowDialogCloser(HttpFlowPanel panel, JDialog dialog)
    {
        this.panel = panel;
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.setVisible(false);
    }
}
