/*
 * Lists the remote upgrade, backup, license, TS upgrade and test suite files one after another on
 * a worker thread, moving the cleanup dialog's progress bar as it goes. It then passes all five
 * lists to the event thread through ApplyFoundItemsRunnable.
 */
package com.minobex.sp.client.admin;

import java.util.List;

import com.minobex.sp.listing.RemoteFile;

import javax.swing.SwingUtilities;

final class FindFilesThread extends Thread
{
    final CleanupDialog dialog;
    private TasConsole admin;

    FindFilesThread(TasConsole admin, CleanupDialog dialog)
    {
        this.admin = admin;
        this.dialog = dialog;
    }

    public final void run()
    {
        try
        {
            sleep(250L);
            admin.gui.setHourGlass(true);
            SwingUtilities.invokeLater(admin.new ProgressUpdater(dialog.progressBar, "Finding TAS Upgrades", 5));
            List<RemoteFile> upgrades = admin.manager.listFiles(TasRemoteAdmin.installFileType);
            SwingUtilities.invokeLater(admin.new ProgressUpdater(dialog.progressBar, "Finding TAS Backups", 25));
            List<RemoteFile> backups = admin.manager.listBackupFiles();
            SwingUtilities.invokeLater(admin.new ProgressUpdater(dialog.progressBar, "Finding TAS Licenses", 45));
            List<RemoteFile> licenses = admin.manager.listLicenseFiles();
            SwingUtilities.invokeLater(admin.new ProgressUpdater(dialog.progressBar, "Finding TS Upgrades", 65));
            List<RemoteFile> tsUpgrades = admin.manager.listFiles(TasRemoteAdmin.tsUpgradeFileType);
            SwingUtilities.invokeLater(admin.new ProgressUpdater(dialog.progressBar, "Finding Test Suites", 85));
            List<RemoteFile> suites = admin.manager.listFiles(TasRemoteAdmin.testSuiteFileType);

            SwingUtilities.invokeLater(admin.new ProgressUpdater(dialog.progressBar, "Refreshing", 95));
            // The lists are handed over only when all five calls succeed, so the tables never show
            // a partial result.
            SwingUtilities.invokeLater(new ApplyFoundItemsRunnable(this, upgrades, backups, licenses, tsUpgrades, suites));
        }
        catch (Exception e)
        {
            // On this path the dialog's busy state is not cleared, since only
            // ApplyFoundItemsRunnable does that.
            SwingUtilities.invokeLater(admin.new LogMessage("Exception while initializing cleanup: " + e));
        }
        finally
        {
            // Runs on the worker thread, possibly before the posted runnable has filled the
            // tables.
            admin.gui.setHourGlass(false);
        }
    }
}
