/*
 * Runs a TAS backup on a worker thread using the choices passed on by BackupDialogListener. It can
 * then download a local copy and delete the remote copy, and on success it hands back to the event
 * thread through RefreshAfterBackupRunnable. Log and error messages go through invokeAndWait, so
 * each one is shown before the thread goes on.
 */
package com.minobex.sp.client.admin;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

final class BackupThread extends Thread
{
    final BackupDialogListener listener;
    private DialogResult result;

    BackupThread(BackupDialogListener listener, DialogResult result)
    {
        this.listener = listener;
        this.result = result;
    }

    public final void run()
    {
        try
        {
            listener.admin.gui.setHourGlass(true);

            // Default remote path, kept when the backup type is empty and createBackup is used.
            String localdest = "/usr/sms/TAS.bck";
            if(result.backupType.length() > 0)
            {
                if("info".equals(result.backupType))
                {
                    SwingUtilities.invokeAndWait(listener.admin.new LogMessage("\nOnly checking backup estimates"));
                }
                // Each "?" in the version becomes "0", so a version of 7.?.1 gives a name like
                // TAS_7.0.1_yyyy-MM-dd_HH.mm.ss.tar.gz in the backups directory.
                String r = listener.admin.getTasVersion().replace("?", "0");
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
                Date now = new Date();
                String fn = "TAS_" + r + "_" + df.format(now) + ".tar.gz";
                localdest = "/usr/sms/data/backups/" + fn;
                // On either failure the thread returns before RefreshAfterBackupRunnable, so
                // currentTask is not cleared and the install step does not reopen.
                if(!listener.admin.manager.runBackup(result.backupType, result.options, localdest))
                {
                    SwingUtilities.invokeAndWait(listener.admin.new ErrorMessage("Backup failed"));
                    listener.admin.gui.setHourGlass(false);
                    return;
                }
            }
            else
            {
                if(!listener.admin.manager.createBackup(result.keepRemoteCopy))
                {
                    SwingUtilities.invokeAndWait(listener.admin.new ErrorMessage("Backup failed"));
                    listener.admin.gui.setHourGlass(false);
                    return;
                }
            }
            // Set only when a requested download reports an error, which keeps the remote file
            // from being deleted below.
            boolean localCopyFailed = false;
            if(result.saveLocal)
            {
                SwingUtilities.invokeAndWait(listener.admin.new LogMessage("Downloading local copy of backup"));
                // The download reads the file the backup wrote: TAS.bck, or localdest for a typed backup.
                String msg = listener.admin.manager.downloadFile(localdest, result.filePath, null);
                if(msg != null)
                {
                    localCopyFailed = true;
                    SwingUtilities.invokeAndWait(listener.admin.new LogMessage("Transfer error, Shift-Alt-L for more details"));
                }
            }
            // When no copy is to be kept on TAS and no local download failed, only a timestamped
            // file under backups is removed; the default TAS.bck is not.
            if(!result.keepRemoteCopy && !localCopyFailed)
            {
                if(localdest.contains("/backups/"))
                {
                    File localFile = new File(localdest);
                    listener.admin.manager.deleteFile(TasRemoteAdmin.backupsDir, localFile.getName());
                }
            }

            SwingUtilities.invokeAndWait(listener.admin.new LogMessage("Backup Complete"));
            // invokeAndWait makes the refresh run before the thread ends; the hourglass is not
            // reset on this path.
            SwingUtilities.invokeAndWait(new RefreshAfterBackupRunnable(this));
        }
        catch (Exception e)
        {
            // Covers interrupted invokeAndWait calls and exceptions from the manager; the install
            // step is not reopened.
            SwingUtilities.invokeLater(listener.admin.new LogMessage("Exception during backup: " + e));
            listener.admin.gui.setHourGlass(false);
        }
    }
}
