package com.minobex.sp.product.coast.client;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The scan filter of WifiAggregateScanFrame: text sent after the WLAN interface name in the scan
 * request (e.g. an SSID to scan for); empty scans everything. The last filter set is kept.
 */
final class ScanFilterDialog
{
    private static String filter = "";

    private ScanFilterDialog()
    {
    }

    /** Asks for the filter; Cancel keeps the current one. */
    static String edit(Component parent, Component anchor)
    {
        Object answer = JOptionPane.showInputDialog(parent, "Scan filter (empty for all)", "Scan Filter", JOptionPane.PLAIN_MESSAGE, null, null, filter);
        if (answer != null)
        {
            filter = answer.toString().trim();
        }
        return filter;
    }
}
