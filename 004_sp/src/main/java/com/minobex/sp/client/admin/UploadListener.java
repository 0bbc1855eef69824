/*
 * Handles the upload dialog of the upgrade flow. Choosing a file checks remote disk space and then
 * starts an UploadThread, Delete starts a DeleteFilesThread, and Upgrade records the chosen file
 * and starts UpgradeThread. fallbackKb supplies the space figure when the TAS reports none, and is
 * later passed on to the backup step.
 */
package com.minobex.sp.client.admin;

import java.io.File;

import javax.swing.SwingUtilities;

import com.minobex.sp.client.widgets.Dialogs;

final class UploadListener extends UploadFileDialog.UploadListener
{
    final long fallbackKb;
    final TasConsole admin;

    UploadListener(TasConsole admin, long fallbackKb)
    {
        this.admin = admin;
        this.fallbackKb = fallbackKb;
    }

    @Override
    public final void onFileChosen(UploadFileDialog dialog)
    {
        File file = new File(dialog.getSelectedPath());
        if (file.isFile())
        {
            admin.gui.addToLog("Checking disk space...");
            // Both values are shifted left by 10, which multiplies them by 1024 to compare with
            // the file length in bytes; a reported value below 0 keeps the fallback.
            long hd = fallbackKb << 10L;
            long rhd = admin.manager.getFreeDiskSpace();
            if(rhd > -1)
            {
                hd = rhd << 10L;
            }
            // The file plus a 1,000,000-byte margin must fit. With 2000 reported, hd is 2,048,000,
            // so a 1,500,000-byte file needs 2,500,000 and is refused. A negative hd skips the
            // check.
            if ((hd >= 0) && ((file.length() + 1000000L) > hd))
            {
                admin.gui.addToLog("There is not enough disk space left on the TAS:\nHD=" + hd + " vs FILE=" + file.length());
                Dialogs.showError(dialog, "There is not enough disk space left on the TAS to upload this file");
            }
            else
            {
                admin.currentTask = admin.new UploadThread(TasRemoteAdmin.installFileType, dialog, file);
                admin.currentTask.start();
            }
        }
        else
        {
            Dialogs.showError(dialog, "File was not found, cannot upload");
        }
    }

    @Override
    public final void onCancel(UploadFileDialog dialog)
    {
        SwingUtilities.invokeLater(admin.new LogMessage("Upgrade cancelled"));
        super.onCancel(dialog);
    }

    @Override
    public final void onDelete(UploadFileDialog dialog, String[] files)
    {
        // Deletion is refused while another task runs, before the dialog is marked busy.
        if (admin.isBusy())
        {
            admin.gui.addToLog("Unable to delete, another operation is in progress");
            return;
        }
        dialog.setBusy(true);
        admin.currentTask = admin.new DeleteFilesThread(TasRemoteAdmin.installFileType, dialog, files);
        admin.currentTask.start();
    }

    @Override
    public final void onUpgrade(UploadFileDialog dialog)
    {
        DialogResult result = dialog.getTarget();
        // A null or empty fileFlags means no file was picked, and the dialog then stays open.
        if ((result.fileFlags != null) && (result.fileFlags.length() != 0))
        {
            admin.upgradeFilePath = result.fileFlags;
            dialog.setVisible(false);
            admin.currentTask = new UpgradeThread(this);
            admin.currentTask.start();
        }
        else
        {
            Dialogs.showError(admin.gui.asFrame(), "Upgrade file not selected");
            admin.gui.addToLog("Upgrade file not selected");
            admin.gui.setHourGlass(false);
        }
    }
}
