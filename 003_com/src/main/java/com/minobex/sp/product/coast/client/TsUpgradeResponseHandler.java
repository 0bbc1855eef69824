package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;

import javax.swing.SwingUtilities;

/** Reply to the upgrade request of one test server (TsUpgradeFrame): reports it and closes the frame on success. */
final class TsUpgradeResponseHandler implements ResponseMessageInterface
{
    private final TsUpgradeFrame frame;
    private final int action;

    TsUpgradeResponseHandler(TsUpgradeFrame frame, int action)
    {
        this.frame = frame;
        this.action = action;
    }

    @Override
    public void responseReceived(final ServerResponse response, int id)
    {
        SwingUtilities.invokeLater(() -> {
            frame.done();
            frame.cleanUpHourGlass();
            frame.setClosable(true);
            if (response == null || response.getStatus() != 200)
            {
                frame.showRequestError(response);
                return;
            }
            ClientLog.log("TSU.upgrade OK action=" + action);
            Dialogs.ShowInfoDialog(frame, action == 1 ? "TSU file uploaded to the test server" : "Test server upgrade initiated", "Test Server Upgrade");
            if (frame.upgradeCallback != null)
            {
                frame.upgradeCallback.upgradeComplete();
            }
            frame.dispose();
        });
    }
}
