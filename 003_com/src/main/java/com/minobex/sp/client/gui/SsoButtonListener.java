package com.minobex.sp.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener of the SSO button: logs in by single sign-on. */
final class SsoButtonListener implements ActionListener
{
    private final SMSWebStart frame;

    SsoButtonListener(SMSWebStart frame)
    {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        frame.sso();
    }
}
