package com.minobex.sp.product.coast.client;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/** Reads the state of every test server off the event thread, then shows TsUpgradeFrame's selection dialog (select, TS, status, version). */
final class TsSelectionQuerier implements Runnable
{
    private final TsUpgradeFrame frame;
    private final int action;
    private final String fileName;
    private final boolean optimized;

    TsSelectionQuerier(TsUpgradeFrame frame, int action, String fileName, boolean optimized)
    {
        this.frame = frame;
        this.action = action;
        this.fileName = fileName;
        this.optimized = optimized;
    }

    @Override
    public void run()
    {
        List<IdNamePair> servers = new ArrayList<IdNamePair>(ConfigInfoCache.getInstance().getIdNames());
        TsCommandSender sender = new TsCommandSender();
        final Object[][] rows = new Object[servers.size()][];
        for (int i = 0; i < rows.length; i++)
        {
            IdNamePair ts = servers.get(i);
            TsInfo[] info = new TsInfo[1];
            boolean known = sender.requestTsInfo(ts, false, null, info).getCode() == 200;
            Boolean selected = TsUpgradeFrame.tsSelections.get(ts.getId());
            rows[i] = new Object[] {selected != null && selected, ts, known ? info[0].getStatus() : "", known ? info[0].getVersion() : ""};
        }
        SwingUtilities.invokeLater(() -> frame.showTsSelection(rows, action, fileName, optimized));
    }
}
