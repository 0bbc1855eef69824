package com.minobex.sp.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener of the TLS check box: the port can be set only for a TLS connection. */
final class TlsCheckBoxListener implements ActionListener
{
    private final SMSWebStart frame;

    TlsCheckBoxListener(SMSWebStart frame)
    {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        frame.portLabel.setEnabled(frame.tlsCheckBox.isEnabled() && frame.tlsCheckBox.isSelected());
        frame.portField.setEnabled(frame.portLabel.isEnabled());
    }
}
