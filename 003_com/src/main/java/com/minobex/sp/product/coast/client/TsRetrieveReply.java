package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.xml.system.RetrieveTsRspMessage;

/**
 * Reply to the retrieve request of TsAdminFrame: shows the retrieved TS when it is still the one
 * selected.
 */
final class TsRetrieveReply extends TsAdminReply
{
    private final IdNamePair ts;

    TsRetrieveReply(TsAdminFrame frame, IdNamePair ts)
    {
        super(frame, "Retrieve");
        this.ts = ts;
    }

    @Override
    void done(ServerResponse response)
    {
        RetrieveTsRspMessage rsp = new RetrieveTsRspMessage();
        if (!rsp.parseMessage(response.getBody()))
        {
            frame.showRequestError(new ServerResponse(-1, rsp.getErrorMessage()));
            return;
        }
        if (frame.serverList.getSelectedValue() == ts)
        {
            frame.selectedProfile = ts;
            frame.tsInfo = rsp.getTsInfo();
            frame.refreshDisplay();
            frame.checkForChanges();
        }
    }
}
