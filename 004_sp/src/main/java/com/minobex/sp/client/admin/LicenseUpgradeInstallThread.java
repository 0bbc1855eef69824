/*
 * Installs a license as one step of an upgrade on a background thread, then carries out the end of
 * the upgrade: an optional test-server reminder, a reboot prompt, and either an immediate reboot
 * or a RebootThread. Unlike LicenseInstallThread, it never changes the hourglass. A failed install
 * stops after the error and leaves currentTask untouched.
 */
package com.minobex.sp.client.admin;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class LicenseUpgradeInstallThread extends Thread {
    private DialogResult result;
    private UpgradeLicenseListener owner;

    LicenseUpgradeInstallThread(UpgradeLicenseListener owner, DialogResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            if (!owner.console.manager.installLicense(result.filePath)) {
                SwingUtilities.invokeAndWait(owner.console.new ErrorMessage("Install license failed"));
                return;
            }            

            // If further steps needed, prompt them to do those, or finish
            SwingUtilities.invokeAndWait(owner.console.new LogMessage("Installed license successfully\n"
                    +"Step 7. Reboot or Start"));            
            
            // showReminder is fixed when the listener is constructed. invokeAndWait makes sure the
            // reminder has run before the reboot prompt can appear.
            if (owner.showReminder) {
                String msg = "To fully complete the upgrade, the test server(s) should be upgraded to the\n"
                    + "default version.  See the online help, Managing Your System->Test Servers,\n"
                    + "for details on how to upgrade test servers.";
                SwingUtilities.invokeAndWait(owner.console.new MessageDialogTask(msg, "Reminder", JOptionPane.INFORMATION_MESSAGE));                
            }
            // Stays NO_OPTION when none of the three conditions holds, so the prompt is skipped
            // and a RebootThread is started.
            int ok = JOptionPane.NO_OPTION;
            if (owner.showReminder || owner.console.manager.isTestServerInstalled() || owner.console.manager.checkLastUpgrade())
                ok = JOptionPane.showConfirmDialog(owner.console.gui.asFrame(), "Either a combo system or a .upg file upgrade, the Landslide\n"
                    + "Test Manager should be rebooted to complete the upgrade.\n\n"
                    + "(Click cancel to skip reboot, only if you did not upgrade using a .upg)",
                    "Reboot", JOptionPane.OK_CANCEL_OPTION);
            // Only OK reboots at once; currentTask is cleared first. Cancel, closing the prompt,
            // or a skipped prompt all fall through to the RebootThread below.
            if (ok == JOptionPane.OK_OPTION) {
                owner.console.currentTask = null;
                owner.console.rebootSystem();
                return;
            }
            owner.console.currentTask = owner.console.new RebootThread();
            owner.console.currentTask.start();
        } catch (Exception ex) {
            SwingUtilities.invokeLater(owner.console.new LogMessage("Exception while installing license: " + ex));
        }
    }    
}
