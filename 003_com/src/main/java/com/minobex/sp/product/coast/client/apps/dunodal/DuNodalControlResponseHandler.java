package com.minobex.sp.product.coast.client.apps.dunodal;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerResponse;

import javax.swing.SwingUtilities;

/** Reply to a control request of DuNodalTestPanel (runscr 26: 1 stop, 2 abort, 3 start, 4 reconnect, 5 disconnect). */
final class DuNodalControlResponseHandler implements ResponseMessageInterface
{
    private final DuNodalTestPanel panel;
    private final int requestType;

    DuNodalControlResponseHandler(DuNodalTestPanel panel, int requestType)
    {
        this.panel = panel;
        this.requestType = requestType;
    }

    @Override
    public void responseReceived(final ServerResponse resp, int correlationId)
    {
        ClientLog.log("DNM.control " + requestType + ": " + resp);
        SwingUtilities.invokeLater(() -> panel.handleStatusResponse(ServerResponse.validate(resp)));
    }
}
