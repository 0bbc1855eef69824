/*
 * Handles the license dialog's actions for the console's license management. Uploads and deletes
 * run as console background tasks, license text is read through the manager, and installs go to
 * LicenseInstallThread. Delete and install refuse to start while another console task is busy. An
 * install whose check reports fewer test servers than are provisioned needs an explicit yes first.
 */
package com.minobex.sp.client.admin;

import java.io.File;

import com.minobex.sp.client.widgets.Dialogs;

/**
 * Listener for managing licenses from TAS Manager console
 */
final class ManageLicensesListener extends LicenseDialog.LicenseListener {
    final TasConsole console;

    ManageLicensesListener(TasConsole console) {
        this.console = console;
    }

    @Override
    public final void onUpload(LicenseDialog gui) {
        File f = new File(gui.getFilePath());
        // Only an existing regular file is uploaded. A directory or a missing path gives an error
        // in the dialog instead.
        if (f.isFile()) {
            console.currentTask = console.new UploadThread(TasRemoteAdmin.licenseFileType, gui, f);
            console.currentTask.start();
        } else 
            Dialogs.showError(gui, "File was not found, cannot upload");
    }    
    
    @Override
    public final void onDelete(LicenseDialog gui, String[] deleteList) {
        if (console.isBusy()) {
            console.gui.addToLog("Unable to delete, another operation is in progress");
            return;
        }
        
        gui.setBusy(true);

        console.currentTask = console.new DeleteFilesThread(TasRemoteAdmin.licenseFileType, gui, deleteList);
        console.currentTask.start();
    }

    @Override
    public final String resolveLicense(String fileName, boolean network) {
        // Spaces around the name are trimmed before the lookup, so a name padded with spaces still
        // resolves.
        return console.manager.readLicense(fileName.trim(), network);
    }    
    
    @Override
    public final void onInstall(LicenseDialog dialog) {
        DialogResult result = dialog.getSelection();

        // A path shorter than four characters counts as no selection, for example an empty string
        // or "a.b".
        if (result.filePath == null || result.filePath.length() < 4) {
            Dialogs.showError(dialog, "Invalid license selection");
            return;
        }

        // The dialog is hidden before the busy check, so a refused install leaves it closed with
        // only a log line.
        dialog.setVisible(false);

        if (console.isBusy()) {
            console.gui.addToLog("Unable to install license, another operation is in progress");
            return;
        }

        try {
            if (console.manager.checkMaxTsLimit(result.filePath)) {
                String msg = "The selected license supports fewer test servers than are provisioned.\n"
                        + "If you install this license you will have to delete test servers.\n"
                        + "Would you still like to install this license?"; 
                
                Boolean decision = Dialogs.askYesNoIn(console.gui.asFrame(), msg, "License Warning");
                
                // Anything other than Boolean.TRUE cancels the install and clears the hourglass.
                if (decision != Boolean.TRUE) {
                    console.gui.addToLog("License install canceled");
                    console.gui.setHourGlass(false);
                    return;
                }
            }
        } catch (Exception e) {
        }

        // Also reached when the limit check or the prompt throws, because that exception is
        // dropped and the install goes ahead.
        console.gui.addToLog("Installing license '" + result.filePath + "' ...");
        console.currentTask = new LicenseInstallThread(this, result);
        console.currentTask.start();
    }
}
