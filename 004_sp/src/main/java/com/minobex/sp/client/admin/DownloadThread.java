/*
 * Downloads the files selected in the cleanup dialog's five tables from their TAS directories into
 * destDir, on a worker thread. The categories run in a fixed order: upgrades, backups, licenses,
 * TS upgrades, then test suites. Each one moves the progress bar through its own band. Hiding the
 * dialog cancels between files, and on every outcome the finally block posts
 * DownloadFinishRunnable.
 */
package com.minobex.sp.client.admin;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

final class DownloadThread extends Thread
{
    /**
     * Read from the worker thread for its tables, progress bar and visibility.
     */
    final CleanupDialog dialog;
    final FileActionListener listener;
    /**
     * Local directory that each file is written to, as destDir + "/" + name.
     */
    private String destDir;

    DownloadThread(FileActionListener listener, CleanupDialog dialog, String destDir)
    {
        this.listener = listener;
        this.dialog = dialog;
        this.destDir = destDir;
    }

    public final void run()
    {
        try
        {
            sleep(250L);
            // The hourglass is set here but not cleared in this method.
            listener.admin.gui.setHourGlass(true);

            // The upgrades header shows at 6; offset is then reused as the position within the
            // band, so files show from 7 upward.
            int offset = 6;
            SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Downloading TAS Upgrades", offset));
            // Only the names selected in each table are downloaded; an empty selection skips the
            // loop, but the header still shows.
            String[] installFiles = dialog.upgradesTable.getSelectedNames();
            // Dividing 20 by the count plus one spreads the files over a 20-point band. With 3
            // files the step is 5 and the bar shows 7, 12 and 17. With 25 files integer division
            // gives 0 and every file shows 7.
            int step = 20 / (installFiles.length + 1);
            offset = 0;
            for(int i=0; i < installFiles.length; i++)
            {
                String fn = installFiles[i];
                SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Downloading " + fn, offset + 7));
                SwingUtilities.invokeLater(listener.admin.new LogMessage("Downloading " + fn));
                // A non-null return is an error message; the failure is logged and the loop goes
                // on to the next file.
                String msg = listener.admin.manager.downloadFile(TasRemoteAdmin.upgradesDir.toString() + "/" + fn, destDir + "/" + fn, null);
                if(msg != null)
                {
                    // invokeAndWait makes the error line appear before the next file starts, while
                    // progress and plain log lines use invokeLater and may lag behind.
                    SwingUtilities.invokeAndWait(listener.admin.new LogMessage("Transfer error, Shift-Alt-L for more details"));
                }
                // Progress advances even for a file that failed.
                offset += step;
                // Cancellation is seen only after a file finishes. A hidden dialog stops the
                // thread before the next download and skips every later category.
                if (!dialog.isVisible())
                {
                    SwingUtilities.invokeLater(listener.admin.new LogMessage("Cancelled"));
                    // Also written to the console log directly from this thread.
                    listener.admin.consoleLog.log("Cancelled");
                    return;
                }
            }

            // Backups use the band from 26, with the same step rule.
            SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Downloading TAS Backups", 26));
            installFiles = dialog.backupsTable.getSelectedNames();
            step = 20 / (installFiles.length + 1);
            offset = 0;
            for(int i=0; i < installFiles.length; i++)
            {
                String fn = installFiles[i];
                SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Downloading " + fn, offset + 26));
                SwingUtilities.invokeLater(listener.admin.new LogMessage("Downloading " + fn));
                String msg = listener.admin.manager.downloadFile(TasRemoteAdmin.backupsDir.toString() + "/" + fn, destDir + "/" + fn, null);
                if(msg != null)
                {
                    SwingUtilities.invokeAndWait(listener.admin.new LogMessage("Transfer error, Shift-Alt-L for more details"));
                }
                offset += step;
                if (!dialog.isVisible())
                {
                    SwingUtilities.invokeLater(listener.admin.new LogMessage("Cancelled"));
                    listener.admin.consoleLog.log("Cancelled");
                    return;
                }
            }

            // Licenses use the band from 46.
            SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Downloading TAS Licenses", 46));
            installFiles = dialog.licensesTable.getSelectedNames();
            step = 20 / (installFiles.length + 1);
            offset = 0;
            for(int i=0; i < installFiles.length; i++)
            {
                String fn = installFiles[i];
                SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Downloading " + fn, offset + 46));
                SwingUtilities.invokeLater(listener.admin.new LogMessage("Downloading " + fn));
                String msg = listener.admin.manager.downloadFile(TasRemoteAdmin.licensesDir.toString() + "/" + fn, destDir + "/" + fn, null);
                if(msg != null)
                {
                    SwingUtilities.invokeAndWait(listener.admin.new LogMessage("Transfer error, Shift-Alt-L for more details"));
                }
                offset += step;
                if (!dialog.isVisible())
                {
                    SwingUtilities.invokeLater(listener.admin.new LogMessage("Cancelled"));
                    listener.admin.consoleLog.log("Cancelled");
                    return;
                }
            }

            // TS upgrades use the band from 66.
            SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Downloading TS Upgrades", 66));
            installFiles = dialog.tsUpgradesTable.getSelectedNames();
            step = 20 / (installFiles.length + 1);
            offset = 0;
            for(int i=0; i < installFiles.length; i++)
            {
                String fn = installFiles[i];
                SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Downloading " + fn, offset + 66));
                SwingUtilities.invokeLater(listener.admin.new LogMessage("Downloading " + fn));
                String msg = listener.admin.manager.downloadFile(TasRemoteAdmin.tsUpgradesDir.toString() + "/" + fn, destDir + "/" + fn, null);
                if(msg != null)
                {
                    SwingUtilities.invokeAndWait(listener.admin.new LogMessage("Transfer error, Shift-Alt-L for more details"));
                }
                offset += step;
                if (!dialog.isVisible())
                {
                    SwingUtilities.invokeLater(listener.admin.new LogMessage("Cancelled"));
                    listener.admin.consoleLog.log("Cancelled");
                    return;
                }
            }

            // Test suites also use base 66.
            SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Downloading Test Suites", 66));
            installFiles = dialog.suitesTable.getSelectedNames();
            step = 20 / (installFiles.length + 1);
            offset = 0;
            for(int i=0; i < installFiles.length; i++)
            {
                String fn = installFiles[i];
                SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Downloading " + fn, offset + 66));
                SwingUtilities.invokeLater(listener.admin.new LogMessage("Downloading " + fn));
                String msg = listener.admin.manager.downloadFile(TasRemoteAdmin.testSuitesDir.toString() + "/" + fn, destDir + "/" + fn, null);
                if(msg != null)
                {
                    SwingUtilities.invokeAndWait(listener.admin.new LogMessage("Transfer error, Shift-Alt-L for more details"));
                }
                offset += step;
                if (!dialog.isVisible())
                {
                    SwingUtilities.invokeLater(listener.admin.new LogMessage("Cancelled"));
                    listener.admin.consoleLog.log("Cancelled");
                    return;
                }
            }

            // Reached only when no category was cancelled.
            SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Done", 100));
        }
        catch(Exception e)
        {
            // An exception, such as one from an interrupted sleep or invokeAndWait, ends all
            // remaining downloads.
            SwingUtilities.invokeLater(listener.admin.new LogMessage("Exception while running cleanup: " + e));
        }
        finally
        {
            // Posted on every path, including cancellation and exceptions.
            SwingUtilities.invokeLater(new DownloadFinishRunnable(this));
        }
    }

}
