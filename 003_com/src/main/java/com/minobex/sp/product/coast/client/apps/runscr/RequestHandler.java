package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.comm.xml.system.NameValuePairsElement;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.CommandSessionReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunscrRequestID;

import java.awt.Component;
import java.util.List;

/** Asks the TAS for the reported history of a measurement of the session's run (control type 14, load graph). */
public final class RequestHandler
{
    private final MasterSessionInfo session;

    public RequestHandler(MasterSessionInfo session)
    {
        this.session = session;
    }

    /**
     * Loads the time/value pairs reported for measurement id (in subtab, per interval or summary,
     * as deltas or values) into pairs; the response tells whether the TAS answered.
     */
    public ServerResponse fetchHistory(int id, String subtab, boolean perInterval, boolean delta, List<NameValue> pairs)
    {
        CommandSessionReqMessage rq = new CommandSessionReqMessage();
        rq.setRunId(session.getRunId());
        rq.setType(CommandSessionReqMessage.TYPE_LOAD_GRAPH);
        rq.setQuery(String.valueOf(id));
        rq.getArguments().add(new NameValuePair("subtab", subtab));
        rq.getArguments().add(new NameValuePair("perInterval", String.valueOf(perInterval)));
        rq.getArguments().add(new NameValuePair("delta", String.valueOf(delta)));
        ServerResponse sr = ServerConnection.getInstance().sendRequest(1, RunscrRequestID.CONTROL_SESSION_REQUEST, "runscr", rq.formatMessage(true), MasterSessionMenu.TIMEOUT);
        if (sr == null)
        {
            return new ServerResponse(0, ServerConnection.getInstance().getLastError(), null);
        }
        NameValuePairsElement e = new NameValuePairsElement();
        if (sr.getStatus() == 200 && sr.getBody() != null && e.parseElement(XMLHandler.instance().parse(sr.getBody())))
        {
            for (NameValuePair p : e.getNameValuePairs())
            {
                pairs.add(new NameValue(p.getName(), p.getValue()));
            }
        }
        return sr;
    }

    /** Shows why the TAS did not answer a request. */
    public static void reportError(Component parent, ServerResponse sr)
    {
        Dialogs.ShowErrorDialog(parent, sr.getMessage() != null && !sr.getMessage().isEmpty() ? sr.getMessage() : "Unable to Process Request");
    }
}
