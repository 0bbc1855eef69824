package com.minobex.sp.product.coast.client;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import java.util.ArrayList;
import java.util.List;

/** TsUpgradeFrame's upgrade of all provisioned test servers, or only the READY ones, off the event thread. */
final class AllTsUpgrader implements Runnable
{
    private final TsUpgradeFrame frame;
    private final int action;
    private final String fileName;
    private final boolean readyOnly;
    private final boolean optimized;

    AllTsUpgrader(TsUpgradeFrame frame, int action, String fileName, boolean readyOnly, boolean optimized)
    {
        this.frame = frame;
        this.action = action;
        this.fileName = fileName;
        this.readyOnly = readyOnly;
        this.optimized = optimized;
    }

    @Override
    public void run()
    {
        StringBuilder errors = new StringBuilder();
        List<IdNamePair> servers = new ArrayList<IdNamePair>(ConfigInfoCache.getInstance().getIdNames());
        TsCommandSender sender = new TsCommandSender();
        for (int i = 0; i < servers.size() && !frame.isCanceled(); i++)
        {
            IdNamePair ts = servers.get(i);
            TsInfo[] info = new TsInfo[1];
            if (readyOnly && (sender.requestTsInfo(ts, false, null, info).getCode() != 200 || !info[0].getStatus().startsWith("READY")))
            {
                continue;
            }
            frame.update(100 * i / servers.size(), "Upgrading " + ts.getName());
            frame.sendUpgradeRequest(action, fileName, ts.getId(), optimized, errors);
        }
        SelectedTsUpgrader.finish(frame, errors);
    }
}
