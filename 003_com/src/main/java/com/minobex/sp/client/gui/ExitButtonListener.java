package com.minobex.sp.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener of the Exit button: ends the client. */
final class ExitButtonListener implements ActionListener
{
    private final SMSWebStart frame;

    ExitButtonListener(SMSWebStart frame)
    {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        SMSWebStart.exitApp();
    }
}
