package com.minobex.sp.client.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

/** A Yes/No question with a Help button opening a page of the TAS web server. */
final class HelpConfirmDialog
{
    private HelpConfirmDialog()
    {
    }

    /** Asks the question until Yes or No is chosen; Help opens helpPath and asks again. */
    static boolean confirm(Component owner, String html, String title, String helpPath, String host)
    {
        Object[] options = {"Yes", "No", "Help"};
        for (;;)
        {
            int answer = JOptionPane.showOptionDialog(owner, html, title, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
            if (answer != 2)
            {
                return answer == 0;
            }
            MainMenu.openWebPage(helpPath.startsWith("/") ? helpPath.substring(1) : helpPath);
        }
    }
}
