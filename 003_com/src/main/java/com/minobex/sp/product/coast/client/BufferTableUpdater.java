package com.minobex.sp.product.coast.client;

import com.minobex.sp.product.coast.comm.xml.system.TsBufferInfo;

/**
 * Writes the buffer report of a test server into its CpuBufferPanel.
 */
final class BufferTableUpdater implements Runnable
{
    private final CpuBufferPanel panel;
    private final TsBufferInfo info;

    BufferTableUpdater(CpuBufferPanel panel, TsBufferInfo info)
    {
        this.panel = panel;
        this.info = info;
    }

    @Override
    public void run()
    {
        StringBuilder sb = new StringBuilder();
        info.formatBuffers(sb, true);
        panel.bufferTable.setText(sb.toString());
    }
}
