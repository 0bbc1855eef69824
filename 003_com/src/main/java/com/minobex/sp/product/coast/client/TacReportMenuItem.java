package com.minobex.sp.product.coast.client;

import com.minobex.sp.common.Icons;
import com.minobex.sp.product.coast.client.apps.runscr.TacReportAction;

import javax.swing.JMenuItem;

/** Tools menu entry "Generate TAC Report": the TAC report of the current test session into a zip file (TacReportAction). */
public final class TacReportMenuItem extends JMenuItem
{
    public TacReportMenuItem()
    {
        super("Generate TAC Report", Icons.LOGS_16);
        addActionListener(new TacReportAction());
    }
}
