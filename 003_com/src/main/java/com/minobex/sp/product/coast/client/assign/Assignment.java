package com.minobex.sp.product.coast.client.assign;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;

import java.awt.Component;

/**
 * Test server assignment requests of a window (PRODUCT TS_ASSIGN_REQUEST with an operation code,
 * e.g. 0 and 1 to subscribe, 4 to unsubscribe); the assignments come back as notification 10.
 */
public final class Assignment
{
    private final Component owner;

    public Assignment(Component owner)
    {
        this.owner = owner;
    }

    public void sendRequest(int operation)
    {
        String xml = "<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n<ts_assign_req op=\"" + operation + "\"/>\n";
        ServerResponse response = ServerConnection.getInstance().send(0, CoastRequestID.TS_ASSIGN_REQUEST, "PRODUCT", xml, 15000L);
        if (response == null || response.getStatusCode() != 200)
        {
            ClientLog.log("TSASSIGN." + owner.getName() + " request " + operation + " failed: "
                    + (response == null ? ServerConnection.getInstance().getLastError() : response.getStatusText()));
        }
    }
}
