package com.minobex.sp.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener of the Login button: logs in. */
final class LoginButtonListener implements ActionListener
{
    private final SMSWebStart frame;

    LoginButtonListener(SMSWebStart frame)
    {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        frame.login();
    }
}
