package com.minobex.sp.product.coast.client.apps.dunodal;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerResponse;

import javax.swing.SwingUtilities;

/** Reply to DuNodalTestPanel's run request (runscr 25), handled on the event thread. */
final class DuNodalRunResponseHandler implements ResponseMessageInterface
{
    private final DuNodalTestPanel panel;

    DuNodalRunResponseHandler(DuNodalTestPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void responseReceived(final ServerResponse resp, int correlationId)
    {
        SwingUtilities.invokeLater(() -> panel.handleStartResponse(ServerResponse.validate(resp)));
    }
}
