package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

import java.util.Iterator;

import javax.swing.SwingUtilities;

/** After one template is deleted, deletes the next; at the end (or on an error) shows the list again. */
final class TemplateDeleteResponseHandler implements ResponseMessageInterface
{
    private final VsaTemplateFrame frame;
    private final Iterator<VsaInfo> rest;

    TemplateDeleteResponseHandler(VsaTemplateFrame frame, Iterator<VsaInfo> rest)
    {
        this.frame = frame;
        this.rest = rest;
    }

    @Override
    public void responseReceived(ServerResponse response, int correlationId)
    {
        SwingUtilities.invokeLater(() -> {
            frame.cleanUpHourGlass();
            frame.setClosable(true);
            if (response == null || response.getCode() != 200)
            {
                frame.showError("Error deleting the template: " + (response == null ? "no response" : response.getMessage()));
            }
            else if (rest.hasNext())
            {
                frame.deleteAvps(rest);
                return;
            }
            frame.refresh();
        });
    }
}
