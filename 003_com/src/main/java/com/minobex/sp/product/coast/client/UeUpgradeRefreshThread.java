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
 * UeUpgradeFrame's refresh: retrieves this TS (or all of them) into tsIds/tsInfos and fills the
 * table with one row per UE, keeping the check of UEs that were checked.
 */
final class UeUpgradeRefreshThread extends Thread
{
    private final UeUpgradeFrame frame;
    private final ProgressDialog progress;
    private final List<Integer> tsIds;
    private final List<TsInfo> tsInfos;

    UeUpgradeRefreshThread(UeUpgradeFrame frame, String name, ProgressDialog progress, List<Integer> tsIds, List<TsInfo> tsInfos)
    {
        super(name);
        this.frame = frame;
        this.progress = progress;
        this.tsIds = tsIds;
        this.tsInfos = tsInfos;
    }

    @Override
    public void run()
    {
        final StringBuilder errors = new StringBuilder();
        final List<Boolean> selections = new ArrayList<Boolean>();
        final List<TsInfo> rowTs = new ArrayList<TsInfo>();
        final List<TsUeInfo> ueInfos = new ArrayList<TsUeInfo>();
        for (int i = 0; i < frame.tsInfoModel.size() && !isInterrupted() && !progress.isCanceled(); i++)
        {
            IdNamePair ts = frame.tsInfoModel.get(i);
            if (!frame.allTsButton.isSelected() && ts.getId() != frame.sysInfo.getId()) continue;
            progress.update(100 * i / frame.tsInfoModel.size(), ts.getName());
            TsInfo[] info = new TsInfo[1];
            ServerResponse r = frame.requestSender.requestTsInfo(ts, false, null, info);
            if (r.getCode() != 200)
            {
                errors.append(ts.getName()).append(": ").append(r.getStatusText()).append('\n');
                continue;
            }
            tsIds.add(ts.getId());
            tsInfos.add(info[0]);
            for (TsUeInfo ue : info[0].getUes())
            {
                selections.add(wasSelected(ue));
                rowTs.add(info[0]);
                ueInfos.add(ue);
            }
        }
        SwingUtilities.invokeLater(() -> {
            progress.dispose();
            frame.tableModel.selections = selections;
            frame.tableModel.tsInfos = rowTs;
            frame.tableModel.ueInfos = ueInfos;
            frame.tableModel.fireTableDataChanged();
            frame.upgradeThread = null;
            frame.cleanUpHourGlass();
            frame.refreshButton.setEnabled(true);
            frame.allTsButton.setEnabled(true);
            frame.thisTsButton.setEnabled(true);
            frame.upgradeButton.setEnabled(!frame.autoRefreshButton.isSelected() && selections.contains(true)
                    && (frame.defaultRadio.isSelected() || frame.fileList.getSelectedIndices().length == 1));
            if (errors.length() > 0)
            {
                ClientLog.log("UUF.refresh errors " + errors);
                frame.showError(errors.toString());
            }
        });
    }

    private boolean wasSelected(TsUeInfo ue)
    {
        for (int i = 0; i < frame.tableModel.ueInfos.size(); i++)
        {
            if (frame.tableModel.ueInfos.get(i).getSerialNum().equals(ue.getSerialNum())) return frame.tableModel.selections.get(i);
        }
        return false;
    }
}
