package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.product.coast.comm.xml.system.ListTsUpgradesRspMessage;

import javax.swing.SwingUtilities;

/** TsUpgradeFrame's upload of a TSU file to the TAS's test server images, then the image list again. */
final class TsuUploadThread extends Thread
{
    private final TsUpgradeFrame.UploadTask task;

    TsuUploadThread(TsUpgradeFrame.UploadTask task)
    {
        super("TSU upload");
        this.task = task;
    }

    @Override
    public void run()
    {
        final TsUpgradeFrame frame = task.getFrame();
        frame.init("", "Image Upload Progress");
        final ServerResponse r = ServerConnection.getInstance().upload(task.tsuFile.getPath(),
                ListTsUpgradesRspMessage.TS_UPGRADE_PATH + "/" + task.tsuFile.getName(), 1200000, frame);
        SwingUtilities.invokeLater(() -> {
            frame.done();
            frame.cleanUpHourGlass();
            if (r == null || r.getStatus() != 200)
            {
                frame.showRequestError(r);
                return;
            }
            ClientLog.log("TSU.uploaded " + task.tsuFile.getName());
            frame.requestImageList(false);
        });
    }
}
