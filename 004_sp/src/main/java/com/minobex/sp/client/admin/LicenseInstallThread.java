/*
 * Installs the chosen license file on a background thread for the license manager listener, and
 * keeps the hourglass on for the whole call. A false result shows an error, and success logs a
 * restart reminder. Exceptions are logged, and the finally block clears the hourglass on every
 * path, including the early return.
 */
package com.minobex.sp.client.admin;

import javax.swing.SwingUtilities;

final class LicenseInstallThread extends Thread {
    private DialogResult result;
    private ManageLicensesListener owner;

    LicenseInstallThread(ManageLicensesListener owner, DialogResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            owner.console.gui.setHourGlass(true);
            if (!owner.console.manager.installLicense(result.filePath)) {
                SwingUtilities.invokeAndWait(owner.console.new ErrorMessage("Install license failed"));
                return;
            }            

            SwingUtilities.invokeAndWait(owner.console.new LogMessage("Installed license successfully\n"
                    +"Restart TAS & browsers/clients to activate"));            
        } catch (Exception ex) {
            SwingUtilities.invokeLater(owner.console.new LogMessage("Exception while installing license: " + ex));
        } finally {
            owner.console.gui.setHourGlass(false);
        }
    }    
}
