package com.minobex.sp.product.coast.client;

import com.minobex.sp.product.coast.comm.xml.system.TsCpuInfo;

/**
 * Writes the CPU report of a test server into its CpuBufferPanel.
 */
final class CpuTableUpdater implements Runnable
{
    private final CpuBufferPanel panel;
    private final TsCpuInfo info;

    CpuTableUpdater(CpuBufferPanel panel, TsCpuInfo info)
    {
        this.panel = panel;
        this.info = info;
    }

    @Override
    public void run()
    {
        StringBuilder sb = new StringBuilder();
        info.formatCpus(sb, true);
        panel.cpuTable.setText(sb.toString());
    }
}
