/*
 * Runs on the event thread after a successful backup: it clears the console's current task, then
 * opens the install step.
 */
package com.minobex.sp.client.admin;

final class RefreshAfterBackupRunnable implements Runnable
{
    private BackupThread owner;

    RefreshAfterBackupRunnable(BackupThread owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.listener.admin.currentTask = null;
        owner.listener.admin.installUpgradeFiles();
    }
}
