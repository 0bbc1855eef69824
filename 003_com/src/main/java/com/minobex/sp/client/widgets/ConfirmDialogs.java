package com.minobex.sp.client.widgets;

import com.minobex.sp.client.framework.ClientPreferences;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/** Messages the user may turn off ("Do not show this again", kept in the client preferences under a key) and yes/no confirmations. */
public final class ConfirmDialogs
{
    private ConfirmDialogs()
    {
    }

    /** Shows the message unless the user turned it off under key. */
    public static void showOnce(Component parent, String title, Object message, String key)
    {
        ClientPreferences prefs = ClientPreferences.getInstance();
        if ("true".equals(prefs.get("ConfirmDialogs." + key)))
        {
            return;
        }
        JCheckBox dontShow = new JCheckBox("Do not show this again");
        JOptionPane.showMessageDialog(parent, new Object[] {message, dontShow}, title, JOptionPane.INFORMATION_MESSAGE);
        if (dontShow.isSelected())
        {
            prefs.put("ConfirmDialogs." + key, "true");
            prefs.save();
        }
    }

    public static void showDismissableMessage(Component parent, String title, Object message, String key)
    {
        showOnce(parent, title, message, key);
    }

    /** True when the user answers Yes. */
    public static boolean confirm(Component parent, Object message, String title)
    {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }
}
