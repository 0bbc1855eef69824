/*
 * Fetches the license key and the last installed license file on a worker thread and logs them. It
 * then opens LicenseDialogRunnable with that license's text.
 */
package com.minobex.sp.client.admin;

import javax.swing.SwingUtilities;

final class ShowLicenseThread extends Thread
{
    final TasConsole admin;

    ShowLicenseThread(TasConsole admin)
    {
        this.admin = admin;
    }

    public final void run()
    {
        try
        {
            admin.gui.setHourGlass(true);
            SwingUtilities.invokeLater(admin.new LogMessage(admin.manager.getLicenseKey()));
            String last = admin.manager.getLastLicenseFile();
            // Both null and the literal "<unknown>" mean no license file is known, so no window
            // opens.
            if ((last != null) && !last.equals("<unknown>"))
            {
                SwingUtilities.invokeLater(admin.new LogMessage("Last License Installed: " + last.trim()));
                String licenseText = admin.manager.readLicense(last.trim(), true);
                SwingUtilities.invokeLater(new LicenseDialogRunnable(this, last, licenseText));
                // Queued after the window runnable, so "See popup" is logged after the window is
                // built; the thread waits for it.
                SwingUtilities.invokeAndWait(admin.new LogMessage("See popup\n"));
            }
            else
            {
                SwingUtilities.invokeLater(admin.new LogMessage("Last License Installed: <unknown>"));
            }
        }
        catch (Exception e)
        {
            SwingUtilities.invokeLater(admin.new LogMessage("Exception while showing license: " + e));
        }
        finally
        {
            admin.gui.setHourGlass(false);
        }
    }
}
