package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import com.minobex.sp.comm.xml.system.Request;

/** Control a DU nodal run (runscr 26): 1 stop, 2 abort, 3 start, 4 reconnect, 5 disconnect. &lt;du_nodal_control run_id= type=/&gt;. */
public class ControlRequest extends Request
{
    private int runId;
    private int requestType;

    public void setRunId(int id) { runId = id; }
    public void setRequestType(int type) { requestType = type; }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<du_nodal_control");
        attr(sb, "run_id", runId);
        return attr(sb, "type", requestType).append("/>").toString();
    }
}
