/*
 * Opens the install step after a skipped backup and leaves the console's current task unchanged.
 */
package com.minobex.sp.client.admin;

final class RefreshRunnable implements Runnable
{
    private BackupDialogListener owner;

    RefreshRunnable(BackupDialogListener owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.admin.installUpgradeFiles();
    }
}
