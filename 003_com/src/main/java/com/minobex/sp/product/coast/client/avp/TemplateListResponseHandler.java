package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.vsa.VsaRspMessage;

import javax.swing.SwingUtilities;

/** Fills the template window with the VSAs/AVPs the server lists. */
final class TemplateListResponseHandler implements ResponseMessageInterface
{
    private final VsaTemplateFrame frame;

    TemplateListResponseHandler(VsaTemplateFrame frame)
    {
        this.frame = frame;
    }

    @Override
    public void responseReceived(ServerResponse response, int correlationId)
    {
        SwingUtilities.invokeLater(() -> {
            if (response == null || response.getCode() != 200)
            {
                frame.showError("Error reading the templates: " + (response == null ? "no response" : response.getMessage()));
                return;
            }
            VsaRspMessage rsp = new VsaRspMessage();
            if (!rsp.parseMessage(response.getBody()))
            {
                frame.showError("Invalid template list: " + rsp.getErrorMessage());
                return;
            }
            frame.avps.clear();
            for (Object o : rsp.getVsas()) frame.avps.add((VsaInfo) o);
            frame.applyFilter();
        });
    }
}
