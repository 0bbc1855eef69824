package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsUeInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * UeSetupFrame's refresh: retrieves this TS (or all of them) and fills the table with one row per
 * UE, keeping the check of UEs that were checked; errors are collected in msgs, TS states in statuses.
 */
final class UeSetupRefreshThread extends Thread
{
    private final UeSetupFrame frame;
    private final ProgressDialog progress;
    private final List<String> statuses;
    private final List<String> msgs;

    UeSetupRefreshThread(UeSetupFrame frame, String name, ProgressDialog progress, List statuses, List msgs)
    {
        super(name);
        this.frame = frame;
        this.progress = progress;
        this.statuses = statuses;
        this.msgs = msgs;
    }

    @Override
    public void run()
    {
        final List<Boolean> selected = new ArrayList<Boolean>();
        final List<TsInfo> tsInfos = new ArrayList<TsInfo>();
        final List<TsUeInfo> ueInfos = new ArrayList<TsUeInfo>();
        List<IdNamePair> servers = new ArrayList<IdNamePair>();
        for (int i = 0; i < frame.serverModel.size(); i++)
        {
            if (frame.allTsButton.isSelected() || frame.serverModel.get(i).getId() == frame.server.getId()) servers.add(frame.serverModel.get(i));
        }
        for (int i = 0; i < servers.size() && !isInterrupted() && !progress.isCanceled(); i++)
        {
            progress.update(100 * i / servers.size(), servers.get(i).getName());
            TsInfo[] ts = new TsInfo[1];
            ServerResponse r = frame.sender.requestTsInfo(servers.get(i), false, null, ts);
            if (r.getCode() != 200)
            {
                msgs.add(servers.get(i).getName() + ": " + r.getStatusText());
                continue;
            }
            statuses.add(ts[0].getStatus());
            for (TsUeInfo ue : ts[0].getUes())
            {
                selected.add(wasSelected(ue));
                tsInfos.add(ts[0]);
                ueInfos.add(ue);
            }
        }
        SwingUtilities.invokeLater(() -> {
            progress.dispose();
            frame.tsModel.selected = selected;
            frame.tsModel.tsInfos = tsInfos;
            frame.tsModel.ueInfos = ueInfos;
            frame.tsModel.fireTableDataChanged();
            frame.worker = null;
            frame.cleanUpHourGlass();
            frame.refreshButton.setEnabled(true);
            frame.allTsButton.setEnabled(true);
            frame.thisTsButton.setEnabled(true);
            frame.applyButton.setEnabled(!frame.autoRefreshButton.isSelected() && selected.contains(true));
            if (!msgs.isEmpty())
            {
                ClientLog.log("USF.refresh errors " + msgs);
                frame.showError(String.join("\n", msgs));
            }
        });
    }

    private boolean wasSelected(TsUeInfo ue)
    {
        for (int i = 0; i < frame.tsModel.ueInfos.size(); i++)
        {
            if (frame.tsModel.ueInfos.get(i).getSerialNum().equals(ue.getSerialNum())) return frame.tsModel.selected.get(i);
        }
        return false;
    }
}
