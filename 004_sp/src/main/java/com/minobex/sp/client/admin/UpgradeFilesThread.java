/*
 * Runs the upgrade with the console's upgrade file path on a background thread, logs the version
 * the manager reports, and then hands the upgrade output to UpgradeReviewRunnable, waiting until
 * it has run. A null output counts as an incomplete upgrade: an error is shown and nothing else
 * follows. The hourglass is cleared here only on that path and on exception. On success,
 * UpgradeReviewRunnable clears it.
 */
package com.minobex.sp.client.admin;

import javax.swing.SwingUtilities;

final class UpgradeFilesThread extends Thread {
    final TasConsole console;

    UpgradeFilesThread(TasConsole console) {
        this.console = console;
    }

    @Override
    public final void run() {
        try {
            console.gui.setHourGlass(true);
            String output = console.manager.runUpgrade(console.upgradeFilePath);
            if (output == null) {
                SwingUtilities.invokeAndWait(console.new ErrorMessage("Upgrade did not complete fully, read output"));
                console.gui.setHourGlass(false);
                return;
            }
            SwingUtilities.invokeAndWait(console.new LogMessage("Checking version..."));
            String version = console.manager.getVersion();
            String msg = "Product " + version
                    + "\nStep 5. Restart TAS Manager Console";
            SwingUtilities.invokeAndWait(console.new LogMessage(msg));
            // Logs a mismatch warning when the reported version string does not contain the
            // console's own version.
            if (!version.contains(console.getTasVersion()))
                SwingUtilities.invokeLater(console.new LogMessage("TAS Manager Console does not match TAS version!\n"));
            SwingUtilities.invokeLater(console.new LogMessage("\nYOU SHOULD RESTART YOUR BROWSER & TAS MANAGER"));
            SwingUtilities.invokeLater(console.new LogMessage("IMMEDIATELY AFTER FINISHING THIS UPGRADE!\n"));
            
            SwingUtilities.invokeAndWait(new UpgradeReviewRunnable(this, output));
        } catch (Exception ex) {
            SwingUtilities.invokeLater(console.new LogMessage("Exception during upgrade: " + ex));
            console.gui.setHourGlass(false);
            ex.printStackTrace();
        }
    }    
}
