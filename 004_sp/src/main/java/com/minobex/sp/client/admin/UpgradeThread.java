/*
 * Carries out the stop step of an upgrade on a worker thread. If TAS is running, it asks TAS to
 * stop, offers a forced stop when needed, and polls until TAS is down. UpgradeDoneRunnable or
 * UpgradeSkipRunnable then moves on to the backup step on the event thread. Every failure path
 * only logs and returns, leaving currentTask set.
 */
package com.minobex.sp.client.admin;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class UpgradeThread extends Thread
{
    final UploadListener listener;

    UpgradeThread(UploadListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        try
        {
            SwingUtilities.invokeAndWait(listener.admin.new LogMessage("Performing Upgrade...\nStep 2. Stop"));
            int ret;
            if (listener.admin.manager.isTasRunning(false))
            {
                listener.admin.gui.setHourGlass(true);
                // stopTas(false) returns -1 on failure and 1 when TAS is active and needs forcing;
                // any other value goes straight to waiting for shutdown.
                ret = listener.admin.manager.stopTas(false);
                if(ret == -1)
                {
                    SwingUtilities.invokeAndWait(listener.admin.new ErrorMessage("Unable to stop TAS"));
                    SwingUtilities.invokeAndWait(listener.admin.new LogMessage("TAS Stop Failed"));
                    listener.admin.gui.setHourGlass(false);
                    return;
                }
                if(ret == 1)
                {
                    // The dialog is shown from this worker thread.
                    ret = JOptionPane.showConfirmDialog(listener.admin.gui.asFrame(), "The TAS is active, do you want to force the shutdown?", "Force Shutdown?", JOptionPane.YES_NO_OPTION);
                    if(ret == JOptionPane.YES_OPTION)
                    {
                        ret = listener.admin.manager.stopTas(true);
                        // After a forced stop, only 0 counts as success.
                        if(ret != 0)
                        {
                            SwingUtilities.invokeAndWait(listener.admin.new ErrorMessage("Unable to stop TAS"));
                            SwingUtilities.invokeAndWait(listener.admin.new LogMessage("TAS Stop Failed"));
                            listener.admin.gui.setHourGlass(false);
                            return;
                        }
                        // Else continue...
                    }
                    else
                    {
                        SwingUtilities.invokeAndWait(listener.admin.new LogMessage("TAS Stop and Upgrade Cancelled"));
                        listener.admin.gui.setHourGlass(false);
                        return;
                    }
                }
                SwingUtilities.invokeAndWait(listener.admin.new LogMessage("Shutdown initiated, waiting for completion"));
                TasRemoteAdmin.sleepSeconds(2);

                // After one 2-second pause there are up to 12 checks, with a 2-second pause after
                // each failed one, so the wait lasts about 26 seconds at most.
                int loops = 0;
                boolean notRunning = false;
                while(loops++ < 12)
                {
                    if (!listener.admin.manager.isTasRunning(false))
                    {
                        SwingUtilities.invokeAndWait(listener.admin.new LogMessage("TAS shutdown complete\nStep 3. Backup"));
                        notRunning = true;
                        break;
                    }
                    TasRemoteAdmin.sleepSeconds(2);
                    SwingUtilities.invokeAndWait(listener.admin.new LogMessage("checking..."));
                }
                // Only a confirmed stop updates the status, clears busy and starts the backup
                // step, each waiting on the event thread in that order.
                if(notRunning)
                {
                    SwingUtilities.invokeAndWait(listener.admin.new TasStatusUpdate(false));
                    SwingUtilities.invokeAndWait(listener.admin.new SetBusyRunnable(false));
                    SwingUtilities.invokeAndWait(new UpgradeDoneRunnable(this));
                    listener.admin.gui.setHourGlass(false);
                }
                else
                {
                    // After a timeout the upgrade stops here, with no backup step.
                    listener.admin.gui.setHourGlass(false);
                    SwingUtilities.invokeAndWait(listener.admin.new LogMessage("TAS Shutdown Incomplete"));
                }
            }
            else
            {
                // An already stopped TAS goes straight to the backup step, without changing the
                // status display or the busy flag.
                SwingUtilities.invokeAndWait(listener.admin.new LogMessage("TAS already stopped\nStep 3. Backup"));
                SwingUtilities.invokeAndWait(new UpgradeSkipRunnable(this));
            }
        }
        catch (Exception e)
        {
            // The hourglass is not reset on this path.
            SwingUtilities.invokeLater(listener.admin.new LogMessage("Exception during shutdown: " + e));
        }
    }
}
