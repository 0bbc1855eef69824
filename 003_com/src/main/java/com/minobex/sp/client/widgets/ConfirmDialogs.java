package com.minobex.sp.client.widgets;

import com.minobex.sp.client.framework.ClientPreferences;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Messages the user can silence: "false" under the message's key in the client preferences (the
 * Client Settings' Confirmations page, ClientPrefKeys.CONFIRMATION_SETTINGS, turns them back on).
 */
public final class ConfirmDialogs
{
    private ConfirmDialogs()
    {
    }

    /** Asks Yes/No, unless the user asked under this key not to be asked again (then yes). */
    public static Boolean confirm(Component parent, String message, String key)
    {
        ClientPreferences prefs = ClientPreferences.getInstance();
        if ("false".equals(prefs.get(key)))
        {
            return Boolean.TRUE;
        }
        JCheckBox dontAsk = new JCheckBox("Do not ask again");
        int answer = JOptionPane.showConfirmDialog(parent, new Object[] {message, dontAsk}, "Confirmation", JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION && dontAsk.isSelected())
        {
            prefs.put(key, "false");
            prefs.save();
        }
        return answer == JOptionPane.YES_OPTION;
    }

    /** Shows the message unless the user asked, under this key, not to see it again. */
    public static void showDismissableMessage(Component parent, String title, String message, String key)
    {
        ClientPreferences prefs = ClientPreferences.getInstance();
        if ("false".equals(prefs.get(key)))
        {
            return;
        }
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JLabel(message));
        JCheckBox dontShow = new JCheckBox("Do not show this message again");
        panel.add(dontShow);
        JOptionPane.showMessageDialog(parent, panel, title, JOptionPane.WARNING_MESSAGE);
        if (dontShow.isSelected())
        {
            prefs.put(key, "false");
            prefs.save();
        }
    }

    /** The same, for a message that is a text. */
    public static void showOnce(Component parent, String title, Object message, String key)
    {
        showDismissableMessage(parent, title, String.valueOf(message), key);
    }

    /** True when the user answers Yes. */
    public static boolean confirm(Component parent, Object message, String title)
    {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }
}
