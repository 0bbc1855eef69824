/*
 * Handles the license dialog during an upgrade, where the license step may be skipped. Upload,
 * delete and license lookup work as they do in the license manager listener. Installing hands off
 * to LicenseUpgradeInstallThread. Skipping runs the same ending that thread runs after an install:
 * an optional reminder, a reboot prompt, then a reboot or a RebootThread. The showReminder flag,
 * set at construction, both shows the reminder and forces the reboot prompt.
 */
package com.minobex.sp.client.admin;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.minobex.sp.client.widgets.Dialogs;

/**
 * Listener for license install during an upgrade
 */
final class UpgradeLicenseListener extends LicenseDialog.LicenseListener {
    final boolean showReminder;
    final TasConsole console;

    UpgradeLicenseListener(TasConsole console, boolean showReminder) {
        this.console = console;
        this.showReminder = showReminder;
    }

    @Override
    public final  String getSkipLabel() { return "Skip"; }
    
    @Override
    public final void onUpload(LicenseDialog gui) {
        File f = new File(gui.getFilePath());
        // Only an existing regular file is uploaded. Any other path gives an error in the dialog
        // and starts no task.
        if (f.isFile()) {
            console.currentTask = console.new UploadThread(TasRemoteAdmin.licenseFileType, gui, f);
            console.currentTask.start();
        } else 
            Dialogs.showError(gui, "File was not found, cannot upload");
    }

    @Override
    public final void onDelete(LicenseDialog gui, String[] deleteList) {
        // Upload has no busy check, but delete refuses to start while another console task is
        // running.
        if (console.isBusy()) {
            console.gui.addToLog("Unable to delete, another operation is in progress");
            return;
        }

        // Marks the dialog busy until the DeleteFilesThread finishes.
        gui.setBusy(true);

        console.currentTask = console.new DeleteFilesThread(TasRemoteAdmin.licenseFileType, gui, deleteList);
        console.currentTask.start();
    }
    
    @Override
    public final void onSkip(LicenseDialog gui) {
        SwingUtilities.invokeLater(console.new LogMessage("Skipping license install\nStep 7. Reboot or Start"));
        
        // If further steps needed, prompt them to do those
        String msg = "To fully complete the upgrade, the test server(s) should be upgraded to the\n"
            + "default version.  See the online help, Managing Your System->Test Servers,\n"
            + "for details on how to upgrade test servers.";
        // Dialogs.showMessage runs in this handler, so the reminder appears before the reboot
        // prompt below.
        if (showReminder)
            Dialogs.showMessage(console.gui.asFrame(), msg, "Reminder");

        // The prompt appears only if showReminder is set, the manager reports an installed test
        // server, or checkLastUpgrade returns true. Otherwise ok stays NO_OPTION and the
        // RebootThread branch is taken.
        int ok = JOptionPane.NO_OPTION;

        if(showReminder || console.manager.isTestServerInstalled() || console.manager.checkLastUpgrade())
        ok = JOptionPane.showConfirmDialog(gui, "Either a combo system or a .upg file upgrade, the Landslide\n"
            + "Test Manager should be rebooted to complete the upgrade.\n\n"
            + "(Click cancel to skip reboot, only if you did not upgrade using a .upg)",
            "Reboot", JOptionPane.OK_CANCEL_OPTION);

        // super.onSkip runs on both branches: before rebootSystem on OK, and after the
        // RebootThread starts otherwise. currentTask is cleared only for the immediate reboot.
        if (ok == JOptionPane.OK_OPTION) {
            super.onSkip(gui);
            console.currentTask = null;
            console.rebootSystem();
        } else {
            console.currentTask = console.new RebootThread();
            console.currentTask.start();
            super.onSkip(gui);
        }
    }

    @Override
    public final String resolveLicense(String fileName, boolean network) {
        // Trims the file name before the manager lookup, as the license manager listener does.
        return console.manager.readLicense(fileName.trim(), network);
    }    

    @Override
    public final void onInstall(LicenseDialog dialog) {
        DialogResult result = dialog.getSelection();

        // Paths under four characters are rejected. Unlike the license manager listener, there is
        // no test-server limit check before installing.
        if (result.filePath == null || result.filePath.length() < 4) {
            Dialogs.showError(dialog, "Invalid license selection");
            return;
        }

        // Hidden before the busy check, so a refused install leaves the dialog closed and the
        // upgrade waiting, with only a log line.
        dialog.setVisible(false);

        if (console.isBusy()) {
            console.gui.addToLog("Unable to install license, another operation is in progress");
            return;
        }
        
        console.gui.addToLog("Installing license '"+result.filePath+"' ...");
        console.currentTask = new LicenseUpgradeInstallThread(this, result);            
        console.currentTask.start();
    }
}
