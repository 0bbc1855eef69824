/*
 * Builds and shows a read-only, non-modal window holding the admin log text that AdminLogThread
 * fetched. It runs on the Swing event thread after that thread hands it over with invokeLater, and
 * it centers itself over the console's main frame.
 */
package com.minobex.sp.client.admin;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

final class AdminLogRunnable implements Runnable {
    private String text;    
    private AdminLogThread owner;
    
    AdminLogRunnable(AdminLogThread owner, String text) {
        this.owner = owner;
        this.text = text;        
    }
    
    @Override
    public final void run() {
        JFrame f = new JFrame("admin.log");
        final JScrollPane sp = new JScrollPane();

        final JTextArea textArea = new JTextArea();
        textArea.setText(text);
        textArea.setEditable(false);

        sp.getViewport().add(textArea);
        // Disposing on close frees the window, because only the local variable refers to it.
        f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        f.getContentPane().add(sp);
        sp.setPreferredSize(new Dimension(600, 300));
        f.pack();
        f.setLocationRelativeTo(owner.console.gui.asFrame());
        f.setVisible(true);
        f.requestFocus();
        f.toFront();        
    }
}
