package com.minobex.sp.product.coast.client.tsconfig;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * The cfguser password of a test server. A password that logged in is kept for the session
 * (saveCredentials) and offered again for the same TS.
 */
final class PasswordPanel extends JPanel
{
    private static final Map<String, String> saved = new HashMap<String, String>();

    final JPasswordField passwordField = new JPasswordField(16);
    /** The window the panel is shown in, for messages. */
    Component owner;
    private final String tsName;

    PasswordPanel(String tsName)
    {
        super(new FlowLayout(FlowLayout.LEFT));
        this.tsName = tsName;
        add(new JLabel("cfguser Password "));
        add(passwordField);
        passwordField.setText(saved.getOrDefault(tsName, ""));
    }

    char[] getPassword()
    {
        return passwordField.getPassword();
    }

    /** A password is required. */
    boolean isValidPassword()
    {
        return passwordField.getPassword().length > 0;
    }

    void saveCredentials()
    {
        saved.put(tsName, new String(passwordField.getPassword()));
    }

    /** Puts the focus in the password field when the window it is in is shown. */
    ComponentListener getComponentListener()
    {
        return new ComponentAdapter()
        {
            @Override
            public void componentShown(ComponentEvent e)
            {
                SwingUtilities.invokeLater(passwordField::requestFocusInWindow);
            }
        };
    }
}
