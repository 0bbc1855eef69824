/*
 * Builds and shows, on the event thread, a read-only window holding a license's text. The window
 * is titled with the trimmed license name and centred on the console frame.
 */
package com.minobex.sp.client.admin;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class LicenseDialogRunnable implements Runnable
{
    private final String licenseName;
    private final String licenseText;
    private final ShowLicenseThread owner;

    LicenseDialogRunnable(ShowLicenseThread owner, String licenseName, String licenseText)
    {
        this.owner = owner;
        this.licenseName = licenseName;
        this.licenseText = licenseText;
    }

    public final void run()
    {
        JFrame f = new JFrame(licenseName.trim());
        JScrollPane sp = new JScrollPane();
        JTextArea ta = new JTextArea();
        ta.setText(licenseText);
        ta.setEditable(false);
        sp.getViewport().add(ta);
        // Closing the window disposes it; no reference to it is kept.
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.getContentPane().add(sp);
        sp.setPreferredSize(new Dimension(600, 300));
        sp.getVerticalScrollBar().setValue(0);
        // The caret and scroll settings keep the view at the top of the text instead of where
        // setText left the caret.
        ta.setCaretPosition(0);
        sp.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
        f.pack();
        f.setLocationRelativeTo(owner.admin.gui.asFrame());
        f.setVisible(true);
        f.requestFocus();
        f.toFront();
    }
}
