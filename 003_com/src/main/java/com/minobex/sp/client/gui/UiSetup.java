package com.minobex.sp.client.gui;

import javax.swing.ToolTipManager;

/** Client-wide Swing settings applied once the look and feel is set. */
final class UiSetup
{
    private UiSetup()
    {
    }

    /** Tool tips stay up for a minute, long enough to read the longer ones. */
    static void apply()
    {
        ToolTipManager.sharedInstance().setDismissDelay(60000);
    }
}
