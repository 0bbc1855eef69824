/*
 * Receives the cleanup dialog's delete and download requests and starts CleanupThread or
 * DownloadThread for them. It also provides deleteEntry, the per-file delete step with progress,
 * error collection and a cancel check.
 */
package com.minobex.sp.client.admin;

import java.util.List;

import javax.swing.SwingUtilities;

import com.minobex.sp.ssh.MessageUtils;

final class FileActionListener extends CleanupDialog.CleanupHandler
{
    final TasConsole admin;

    FileActionListener(TasConsole admin)
    {
        this.admin = admin;
    }

    /**
     * Returns false only when the dialog has been hidden, telling the caller to stop. A failed
     * delete still returns true and is recorded in allErrors as "File: " plus the name.
     */
    final boolean deleteEntry(CleanupDialog dialog, String fn, TasRemoteAdmin.RemoteDir dir, int prog, List<String> allErrors)
    {
        SwingUtilities.invokeLater(admin.new ProgressUpdater(admin.progressDialog.progressBar, "Deleting "+fn, prog));
        if(!admin.manager.deleteFile(dir, fn))
        {
            allErrors.add("File: "+fn);
        }
        else
        {
            SwingUtilities.invokeLater(admin.new LogMessage("Deleted "+fn));
        }

        // For a .tsu file, the directory named by chopSuffix(fn, 4) in the same remote directory
        // is also removed. A failure there is only logged and is not added to allErrors.
        if(fn.endsWith(".tsu"))
        {
            if(!admin.manager.deleteDir(dir, MessageUtils.chopSuffix(fn, 4)))
            {
                admin.consoleLog.log("Sub-dir not deleted "+MessageUtils.chopSuffix(fn, 4));
            }
        }

        if (!dialog.isVisible())
        {
            SwingUtilities.invokeLater(admin.new LogMessage("Cancelled"));
            admin.consoleLog.log("Cancelled");
            return false;
        }

        return true;
    }

    @Override
    public final void onCleanup(CleanupDialog dialog)
    {
        // A declined confirmation leaves the dialog untouched and starts nothing.
        if (!dialog.confirmDelete())
        {
            return;
        }
        dialog.setBusy(true);
        admin.currentTask = new CleanupThread(this, dialog);
        admin.currentTask.start();
    }

    @Override
    public final void onDownload(CleanupDialog dialog, String destDir)
    {
        dialog.setBusy(true);
        admin.currentTask = new DownloadThread(this, dialog, destDir);
        admin.currentTask.start();
    }
}
