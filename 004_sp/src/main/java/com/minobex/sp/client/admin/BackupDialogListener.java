/*
 * Handles the buttons of the backup dialog shown before an upgrade. Skip asks for confirmation and
 * moves on to the install step, Cancel ends the upgrade, and Backup checks the choices and starts
 * a BackupThread. The console reference is kept so that BackupThread and RefreshRunnable can reach
 * it.
 */
package com.minobex.sp.client.admin;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.minobex.sp.client.widgets.Dialogs;

final class BackupDialogListener extends BackupDialog.BackupDialogListener
{
    final long fallbackKb;
    final TasConsole admin;

    BackupDialogListener(TasConsole admin, long fallbackKb)
    {
        this.admin = admin;
        this.fallbackKb = fallbackKb;
    }

    @Override
    public final String getOkText()
    {
        return "Backup";
    }

    @Override
    public final String getSkipText()
    {
        return "Skip";
    }

    @Override
    public final void onSkip(BackupDialog dialog)
    {
        int ret = JOptionPane.showConfirmDialog(dialog, "You are highly recommended to backup the TAS before upgrading\nAre you sure you want skip this step?", "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // Any answer other than Yes, including closing the confirm box, leaves the backup dialog
        // open.
        if(ret == JOptionPane.YES_OPTION)
        {
            dialog.setVisible(false);
            SwingUtilities.invokeLater(admin.new LogMessage("Backup skipped"));
            // Queued after the log message, so the log line appears before the install step opens.
            SwingUtilities.invokeLater(new RefreshRunnable(this));
        }
    }

    @Override
    public final void onCancel(BackupDialog dialog)
    {
        Dialogs.showMessage(dialog, "Upgrade Cancelled", "Cancelled");
        SwingUtilities.invokeLater(admin.new LogMessage("Upgrade Cancelled"));
        super.onCancel(dialog);
    }

    @Override
    public final void onOk(BackupDialog dialog)
    {
        DialogResult result = dialog.getResult();
        if (result.saveLocal)
        {
            File f = new File(result.filePath);
            File d = f.getParentFile();
            // Only the parent directory is checked; getParentFile returns null for a bare file
            // name, which is reported as an invalid local file.
            if (d == null || !d.isDirectory())
            {
                Dialogs.showError(dialog, "Invalid Local File");
                return;
            }
        }
        // A typed backup of "info" is refused here, while an empty type goes to the default
        // createBackup path in BackupThread.
        if((result.backupType.length() > 0) && ("info".equals(result.backupType)))
        {
            Dialogs.showError(dialog, "INFO check does not count as a backup");
            return;
        }
        dialog.setVisible(false);
        // The dialog is already hidden at this point, so when the console is busy the request ends
        // with only a log line.
        if (admin.isBusy())
        {
            admin.gui.addToLog("Unable to start backup, another operation is in progress");
            return;
        }
        admin.gui.setHourGlass(true);
        admin.gui.addToLog("Backing up TAS (can take several minutes)...");
        // Stored as currentTask; RefreshAfterBackupRunnable clears it once the backup succeeds.
        admin.currentTask = new BackupThread(this, result);
        admin.currentTask.start();
    }
}
