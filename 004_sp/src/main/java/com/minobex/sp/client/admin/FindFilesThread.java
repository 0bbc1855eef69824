package com.minobex.sp.client.admin;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Lists the remote files of each category off the event thread and then passes the results to
 * ApplyFoundItemsRunnable.
 */
final class FindFilesThread extends Thread
{
    final CleanupDialog dialog;
    private AdminWindow admin;

    FindFilesThread(AdminWindow admin, CleanupDialog dialog)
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
            SwingUtilities.invokeLater(admin.new ProgressRunnable(dialog.progressBar, "Finding TAS Upgrades", 5));
            List<String> upgrades = admin.manager.listFiles(TasRemoteAdmin.installFileType);
            SwingUtilities.invokeLater(admin.new ProgressRunnable(dialog.progressBar, "Finding TAS Backups", 25));
            List<String> backups = admin.manager.listBackupFiles();
            SwingUtilities.invokeLater(admin.new ProgressRunnable(dialog.progressBar, "Finding TAS Licenses", 45));
            List<String> licenses = admin.manager.listLicenseFiles();
            SwingUtilities.invokeLater(admin.new ProgressRunnable(dialog.progressBar, "Finding TS Upgrades", 65));
            List<String> tsUpgrades = admin.manager.listFiles(TasRemoteAdmin.tsUpgradeFileType);
            SwingUtilities.invokeLater(admin.new ProgressRunnable(dialog.progressBar, "Finding Test Suites", 85));
            List<String> suites = admin.manager.listFiles(TasRemoteAdmin.testSuiteFileType);

            SwingUtilities.invokeLater(admin.new ProgressRunnable(dialog.progressBar, "Refreshing", 95));
            // The lists are applied together in one event-thread task, so no tab is filled while
            // another still holds old data.
            SwingUtilities.invokeLater(new ApplyFoundItemsRunnable(this, upgrades, backups, licenses, tsUpgrades, suites));
        }
        catch (Exception e)
        {
            SwingUtilities.invokeLater(admin.new LogRunnable("Exception while initializing cleanup: " + e));
        }
        finally
        {
            // The hourglass is cleared here, possibly before the queued table update has run.
            admin.gui.setHourGlass(false);
        }
    }
}
