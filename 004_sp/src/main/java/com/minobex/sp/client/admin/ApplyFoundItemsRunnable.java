/*
 * Runs on the event thread after FindFilesThread has listed the remote files. It gives the five
 * lists to the cleanup dialog's tables and ends the dialog's busy state.
 */
package com.minobex.sp.client.admin;

import java.util.List;

final class ApplyFoundItemsRunnable implements Runnable
{
    private List upgrades;
    private List backups;
    private List licenses;
    private List tsUpgrades;
    private List suites;
    private FindFilesThread owner;

    ApplyFoundItemsRunnable(FindFilesThread owner, List upgrades, List backups, List licenses, List tsUpgrades, List suites)
    {
        this.owner = owner;
        this.upgrades = upgrades;
        this.backups = backups;
        this.licenses = licenses;
        this.tsUpgrades = tsUpgrades;
        this.suites = suites;
    }

    public final void run()
    {
        // The owner thread posts this runnable with invokeLater, so the tables are filled on the
        // event thread.
        owner.dialog.upgradesTable.setEntries(upgrades);
        owner.dialog.backupsTable.setEntries(backups);
        owner.dialog.licensesTable.setEntries(licenses);
        owner.dialog.tsUpgradesTable.setEntries(tsUpgrades);
        owner.dialog.suitesTable.setEntries(suites);
        // Runs after every table has its entries, since the selection works on the rows just
        // loaded.
        owner.dialog.selectOldFiles();
        owner.dialog.progressBar.setString("Selected/Highlighted Items On All Tabs Will Be Deleted (or Downloaded)");
        // Resets the bar from the 95 the search reached, then lets the dialog accept input again.
        owner.dialog.progressBar.setValue(0);
        owner.dialog.setBusy(false);
    }
}
