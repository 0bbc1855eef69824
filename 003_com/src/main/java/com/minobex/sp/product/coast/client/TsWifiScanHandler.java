package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Scan of one WLAN interface of a test server (TsAdminFrame's Scan button): the scan runs in the
 * background and its CSV is shown when it comes back. One scan runs at a time; the busy flag is
 * shared with WifiAggregateScanFrame.
 */
public final class TsWifiScanHandler
{
    private static final int TIMEOUT_S = 30;
    private static boolean busy;

    private TsWifiScanHandler()
    {
    }

    /** Sets the busy flag; false when a scan is already running and busy was asked for. */
    public static synchronized boolean setBusy(boolean scanning)
    {
        if (scanning && busy)
        {
            return false;
        }
        busy = scanning;
        return true;
    }

    /** A scan asked for by a test case (TestCaseSystem.scanWlan); networkInfo holds the test case's networks. */
    public static void scan(Component parent, TsInfo ts, String wlan, TsCommandSender sender, String filter, String[][] networkInfo)
    {
        startScan(parent, ts, wlan, sender, filter);
    }

    public static void startScan(final Component parent, final TsInfo ts, final String wlan, final TsCommandSender sender, final String filter)
    {
        if (!setBusy(true))
        {
            Dialogs.ShowInfoDialog(parent, "A WLAN scan is already running", "WLAN Scan");
            return;
        }
        new Thread("WLAN scan " + wlan)
        {
            @Override
            public void run()
            {
                try
                {
                    final StringBuilder csv = new StringBuilder();
                    final ServerResponse response = sender.awaitResponse(
                            sender.sendWifiScan(ts.getId(), wlan + (filter == null ? "" : filter), TIMEOUT_S, null), csv);
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (response.getCode() != 200)
                            {
                                Dialogs.ShowErrorDialog(parent, "WLAN scan of " + wlan + " on " + ts.getName() + " failed: " + response.getStatusText());
                                return;
                            }
                            JTextArea text = new JTextArea(csv.toString());
                            text.setEditable(false);
                            text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
                            JScrollPane scroll = new JScrollPane(text);
                            scroll.setPreferredSize(new Dimension(600, 300));
                            JOptionPane.showMessageDialog(parent, scroll, "WLAN Scan of " + wlan + " on " + ts.getName(), JOptionPane.PLAIN_MESSAGE);
                        }
                    });
                }
                finally
                {
                    setBusy(false);
                }
            }
        }.start();
    }
}
