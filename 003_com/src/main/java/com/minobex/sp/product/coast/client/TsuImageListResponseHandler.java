package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.product.coast.comm.xml.system.ListTsUpgradesRspMessage;

import java.util.Vector;

import javax.swing.SwingUtilities;

/** Reply to TsUpgradeFrame's image list request: shows the TSU files, then offers the official version when it is there. */
final class TsuImageListResponseHandler implements ResponseMessageInterface
{
    private final TsUpgradeFrame frame;
    private final boolean ref;

    TsuImageListResponseHandler(TsUpgradeFrame frame, boolean ref)
    {
        this.frame = frame;
        this.ref = ref;
    }

    @Override
    public void responseReceived(final ServerResponse response, int id)
    {
        SwingUtilities.invokeLater(() -> {
            ListTsUpgradesRspMessage rsp = new ListTsUpgradesRspMessage();
            if (response == null || response.getStatus() != 200 || !rsp.parseMessage(response.getBody()))
            {
                frame.showRequestError(response);
                return;
            }
            Vector<String> files = new Vector<String>();
            for (Object f : rsp.getFiles())
            {
                files.add(f.toString());
            }
            frame.refreshImageList(ref, files, "");
            frame.offerOfficialUpgrade();
        });
    }
}
