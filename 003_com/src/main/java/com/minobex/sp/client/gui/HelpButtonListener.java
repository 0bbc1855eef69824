package com.minobex.sp.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener of the Help button: opens the login help. */
final class HelpButtonListener implements ActionListener
{
    private final SMSWebStart frame;

    HelpButtonListener(SMSWebStart frame)
    {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        SMSWebStart.showLoginHelp();
    }
}
