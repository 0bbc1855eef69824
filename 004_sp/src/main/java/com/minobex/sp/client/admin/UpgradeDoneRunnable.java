/*
 * Clears the current task once TAS has stopped, then starts the backup step with fallbackKb times
 * 1024, so 4096 gives 4194304.
 */
package com.minobex.sp.client.admin;

final class UpgradeDoneRunnable implements Runnable
{
    private UpgradeThread owner;

    UpgradeDoneRunnable(UpgradeThread owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.listener.admin.currentTask = null;
        owner.listener.admin.startBackupStep(owner.listener.fallbackKb << 10);
    }
}
