package com.minobex.sp.product.coast.client;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.jalririx.ls.oran.simnovator.info.OruLogsResponse;
import com.jalririx.ls.oran.simnovator.info.RuStatsResponse;
import com.jalririx.ls.oran.simnovator.info.StatsGlobalResponse;
import com.jalririx.ls.oran.simnovator.info.StatsLogsResponse;
import com.jalririx.ls.oran.simnovator.info.StatsMessagesResponse;
import com.jalririx.ls.oran.simnovator.info.StatsUeResponse;

/**
 * The KPI queries of a running DU nodal test (runscr request 24): the TAS answers each with the
 * JSON of the info class, which is read into the caller's response object. A failed send gives
 * status 0 with the connection's error.
 * Request: &lt;kpi_query kind= run_id= simnovator= index= start= count=/&gt;.
 */
public class KpiComm
{
    public static final int KPI_QUERY = 24;
    private static final long TIMEOUT = 15000;

    public ServerResponse sendRequest(int type, int id, String app, String xml, long timeout)
    {
        return ServerConnection.getInstance() == null ? null : ServerConnection.getInstance().send(type, id, app, xml, timeout);
    }

    /** The state of the TAS connection, for messages. */
    public String getConnectionInfo()
    {
        ServerConnection sc = ServerConnection.getInstance();
        return sc == null ? "not connected" : sc.getConnectionStatus() + " " + sc.getLastError();
    }

    private <T> ServerResponse query(String kind, int runId, int simIndex, int index, long start, int count, T storage)
    {
        String xml = "<kpi_query kind=\"" + kind + "\" run_id=\"" + runId + "\" simnovator=\"" + simIndex + "\" index=\"" + index
                + "\" start=\"" + start + "\" count=\"" + count + "\"/>";
        ServerResponse r = sendRequest(1, KPI_QUERY, "runscr", xml, TIMEOUT);
        if (r == null)
        {
            return new ServerResponse(0, getConnectionInfo());
        }
        if (r.getCode() == 200 && r.getBody() != null)
        {
            new GsonBuilder().registerTypeAdapter(storage.getClass(), (InstanceCreator<T>) t -> storage).create()
                    .fromJson(r.getBody(), storage.getClass());
        }
        return r;
    }

    public ServerResponse queryRuStats(int runId, int simIndex, int cellIndex, long start, int maxPoints, RuStatsResponse storage)
    {
        return query("ru", runId, simIndex, cellIndex, start, maxPoints, storage);
    }

    public ServerResponse queryUeStats(int runId, int simIndex, int ueId, long start, int windowSeconds, StatsUeResponse storage)
    {
        return query("ue", runId, simIndex, ueId, start, windowSeconds, storage);
    }

    public ServerResponse queryCellStats(int runId, int simIndex, int ueIndex, long start, int maxSamples, StatsGlobalResponse storage)
    {
        return query("cell", runId, simIndex, ueIndex, start, maxSamples, storage);
    }

    public ServerResponse queryLogs(int runId, int simIndex, long start, int maxLogs, StatsLogsResponse storage)
    {
        return query("logs", runId, simIndex, 0, start, maxLogs, storage);
    }

    public ServerResponse queryOruLogs(int runId, int simIndex, long start, int maxLogs, OruLogsResponse storage)
    {
        return query("oru_logs", runId, simIndex, 0, start, maxLogs, storage);
    }

    public ServerResponse queryMessageStats(int runId, int simIndex, long start, int windowSeconds, StatsMessagesResponse storage)
    {
        return query("messages", runId, simIndex, 0, start, windowSeconds, storage);
    }
}
