package com.minobex.sp.product.coast.testcase;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A settings dialog's panel. The dialog edits a copy of the settings (DiagInfo); OK asks the
 * panel to validate and read its fields into the copy, and only a valid copy is copied back
 * into the original, after which committedChanges is told.
 */
public abstract class BaseDiagT extends JPanel
{
    /** The settings a dialog edits. */
    public abstract static class DiagInfo
    {
        public abstract void copyFrom(DiagInfo other);
    }

    /** Reads the fields into info; the reason when they are not valid, else null. */
    protected abstract String validate(DiagInfo info);

    /** F1 in the dialog opens this help page of the TAS web server. */
    protected void setHelp(final String page)
    {
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(javax.swing.KeyStroke.getKeyStroke("F1"), "openHelp");
        getActionMap().put("openHelp", new javax.swing.AbstractAction()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                com.minobex.sp.client.gui.MainMenu.openWebPage(page);
            }
        });
    }

    /** Called after OK once original holds the accepted settings. */
    public void committedChanges(DiagInfo original, DiagInfo current)
    {
    }

    public static void ShowDialog(BaseDiagT diag, DiagInfo original, int mode, DiagInfo working, String title, Component parent)
    {
        ShowDialog(diag, original, mode, working, title, parent, false);
    }

    /**
     * Shows the panel in a modal OK/Cancel dialog until it is cancelled or OK finds it valid. Mode
     * is the panel's own display mode (set by its updateDisplay); resizable lets the dialog grow.
     */
    public static void ShowDialog(BaseDiagT diag, DiagInfo original, int mode, DiagInfo working, String title, Component parent, boolean resizable)
    {
        JOptionPane pane = new JOptionPane(diag, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = pane.createDialog(parent, title);
        dialog.setResizable(resizable);
        while (true)
        {
            pane.setValue(null);
            dialog.setVisible(true);
            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue()))
            {
                break;
            }
            String error = diag.validate(working);
            if (error == null)
            {
                original.copyFrom(working);
                diag.committedChanges(original, working);
                break;
            }
            JOptionPane.showMessageDialog(dialog, error, "Error!", JOptionPane.ERROR_MESSAGE);
        }
        dialog.dispose();
    }
}
