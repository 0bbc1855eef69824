/*
 * Runs on the event thread at the end of an upgrade and decides how the console restarts. It scans
 * the upgrade output for failure markers. If one is found, the user can review the log, go on, or
 * cancel and stop the upgrade. Otherwise, a restart notice offers a Copy Output button. Unless the
 * user cancels, the console relaunches with ts=yes or ts=no depending on whether the output says
 * there is no test server to install.
 */
package com.minobex.sp.client.admin;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.ssh.ComponentStyler;

final class UpgradeReviewRunnable implements Runnable {
    private String output;    
    final UpgradeFilesThread owner;
    
    UpgradeReviewRunnable(UpgradeFilesThread owner, String output) {
        this.owner = owner;
        this.output = output;
    }
    
    @Override
    public final void run() {
        // Cleared first, so the cancel path also leaves no current task behind.
        owner.console.currentTask = null;
        // The markers are tried in order and the first one found wins. For example, if "Failed "
        // sits at 120 and "nable to" at 40, idx is 120.
        int idx = output.indexOf("Failed ");
        if (-1 == idx) {
            idx = output.indexOf("nable to");            
        }        
        if (-1 == idx) {
            idx = output.indexOf("TAS not fully upgraded");
        }
        if (-1 != idx) {
            Boolean res = Dialogs.askYesNoCancel(owner.console.gui.asFrame(), 
                    "There may have been some errors/warnings during the upgrade!\n"
                    + "The TAS Manager will now restart to continue the upgrade.\n"
                    + "Would you like to review the upgrade log before restarting?", "View Upgrade Log");
            // TRUE opens the log viewer and then restarts, FALSE restarts without it, and null
            // stops the upgrade below.
            if (Boolean.TRUE == res) {
                JScrollPane sp = new JScrollPane();
                sp.setPreferredSize(new Dimension(300, 400));
                final JTextArea textArea = new JTextArea(output);
                textArea.setEditable(false);
                sp.getViewport().add(textArea);
                JOptionPane optionPane = new JOptionPane(sp, JOptionPane.PLAIN_MESSAGE);
                JDialog logDialog = optionPane.createDialog(owner.console.gui.asFrame(), "Upgrade Log Review");
                logDialog.setResizable(true);
                // The dialog is modal, so setVisible returns only after the log is closed, and the
                // relaunch waits for that.
                logDialog.setModal(true);

                final int caretPos = idx;
                // A marker at position 0 is skipped. For a later marker, the caret is moved when
                // the window opens so the view shows that spot.
                if (caretPos > 0) {
                    logDialog.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowOpened(WindowEvent e) {
                            textArea.setCaretPosition(caretPos);
                        }
                    });
                }

                logDialog.setVisible(true);            
            }
            if (null == res) {
                // Cancelled, stop the upgrade here
                SwingUtilities.invokeLater(owner.console.new MessageDialogTask("The upgrade has been stopped, you can complete the final steps manually"));
                SwingUtilities.invokeLater(owner.console.new LogMessage("Upgrade stopped/cancelled"));
                // The hourglass is cleared here because the cancel returns before the relaunch and
                // the final clear.
                owner.console.gui.setHourGlass(false);
                return;
            }            
        }
        else {
            JPanel p = new JPanel();
            p.add(new JLabel("The TAS Manager will now restart to continue the upgrade.  "));
            JButton b = new JButton("Copy Output");
            b.setFont(ComponentStyler.baseFont);
            b.setToolTipText("Copy the output from the console to the system clipboard before restarting for analysis");
            b.addActionListener(new CopyOutputListener(this));
            p.add(b);            
            Dialogs.showMessage(owner.console.gui.asFrame(), p, "Step 5 Restart TAS Manager Console");                            
        }
        
        // ts=no is passed only when the output contains "No TS to install". Every other output
        // relaunches with ts=yes.
        if (-1 == output.indexOf("No TS to install"))
            owner.console.gui.relaunch("auto=on", "ts=yes");
        else 
            owner.console.gui.relaunch("auto=on", "ts=no");
        owner.console.gui.setHourGlass(false);        
    }
}
