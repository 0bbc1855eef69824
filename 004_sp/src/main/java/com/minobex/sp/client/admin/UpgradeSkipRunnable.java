/*
 * Used when TAS was already stopped; like UpgradeDoneRunnable, it clears the current task and
 * starts the backup step with fallbackKb times 1024.
 */
package com.minobex.sp.client.admin;

final class UpgradeSkipRunnable implements Runnable
{
    private UpgradeThread owner;

    UpgradeSkipRunnable(UpgradeThread owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.listener.admin.currentTask = null;
        owner.listener.admin.startBackupStep(owner.listener.fallbackKb << 10);
    }
}
