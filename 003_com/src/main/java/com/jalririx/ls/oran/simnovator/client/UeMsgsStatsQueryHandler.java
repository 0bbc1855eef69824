/*
 * Polls message-counter statistics for the selected simulator run and index, and hands each result
 * to the sim panel on the Swing event thread. loadHistory clears the panel's views, then repeats
 * the inherited query up to ten times while the base class's active id still matches the supplier;
 * refresh makes a single query. A posted update is dropped if the activation id or the selected
 * sim index changed while its query ran, so results for an earlier selection are never shown.
 * queryStats and prepare override base-class methods: the first fetches from the server and the
 * second moves currentTimestamp forward.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.StatsMessagesResponse;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;

import java.util.Map;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

public class UeMsgsStatsQueryHandler extends BaseKpiQueryPanel<Object> implements QueriedPanelInterface
{
    /**
     * loadHistory returns this value on its only return.
     */
    public static final int REFRESH_SECONDS = 5;
    final StatsUeSimPanel simPanel;

    public UeMsgsStatsQueryHandler(final StatsUeSimPanel simPanel, Supplier<Integer> idSupplier)
    {
        super(idSupplier);
        this.simPanel = simPanel;
    }

    @Override
    public int loadHistory(int activationId)
    {
        ClientLog.log("UE--Msg-Counters LoadHistory: " + activationId);

        // The reset is posted before any query, so on the event thread it is queued ahead of the
        // updates. It is skipped if the activation has already changed.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (activationId == idSupplier.get())
                {
                    simPanel.statsReset();
                    simPanel.msgsReset();
                    simPanel.uesReset();
                }
            }
        });

        int count = 0;
        // load all stats here
        while (count++  < 10 && activeId == idSupplier.get())
        {
            // Captured before the query so the posted update can tell whether the user has
            // switched simulators in the meantime.
            final int simIndex = simPanel.getSimIndex();
            final StatsMessagesResponse msgsCounters = new StatsMessagesResponse();
            String result;
            // Passes the panel's cell index as the third argument, whereas refresh passes 0.
            if ((result = super.query(simPanel.getRunId(), simPanel.getSimIndex(), simPanel.getCellIndex(),
                    msgsCounters)) != null)
            {
                ClientLog.log("UE--Msg-Counters Query Failed: " + result);
                continue;
            }
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    if (activationId == idSupplier.get() && simIndex == simPanel.getSimIndex())
                    {
                        simPanel.msgsUpdate(msgsCounters);
                    }
                    else
                    {
                        ClientLog.log("UE--Msg-Counters Activation ID conflict, skipping refresh update: " + activationId);
                    }
                }
            });
        }
        if (count >= 10)
        {
            ClientLog.log("UE--Msg-Counters Activation ID maxed out requests: " + activationId);
        }
        return REFRESH_SECONDS;
    }

    @Override
    public void deactivate()
    {
        // Clears all three panel views without checking the activation id.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                simPanel.statsReset();
                simPanel.msgsReset();
                simPanel.uesReset();
            }
        });
    }

    @Override
    public void refresh(int activationId)
    {
        ClientLog.log("UE--Msg-Counters Refresh: " + activationId);
        // A refresh for an activation that is no longer current does nothing.
        if (activationId != idSupplier.get())
        {
            return;
        }

        final int simIndex = simPanel.getSimIndex();

        final StatsMessagesResponse msgsPanel = new StatsMessagesResponse();
        String result;
        if ((result = super.query(simPanel.getRunId(), simPanel.getSimIndex(), 0,
                msgsPanel)) != null)
        {
            ClientLog.log("UE-Msg-Counters Query Failed: " + result);
            return;
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (activationId == idSupplier.get() && simIndex == simPanel.getSimIndex())
                {
                    simPanel.msgsUpdate(msgsPanel);
                }
                else
                {
                    ClientLog.log("UE-Msg-Counters Activation ID conflict, skipping refresh update: " + activationId);
                }
            }
        });
    }

    /**
     * Returns null on HTTP 200 and an error string on any other status, e.g. "Error querying data:
     * 404:Not Found".
     */
    public String queryStats(final int runId, final int simIndex, final int ueId,
            long fromTimeStampMs, int windowSeconds, final StatsMessagesResponse resp)
    {
        ServerResponse r = comm.queryMessageStats(runId, simIndex, fromTimeStampMs, windowSeconds, resp);
        if (r.getStatusCode() == 200)
        {
            return null;
        }
        else
        {
            return "Error querying data: " + r.getStatusCode() + ":" + r.getStatusText();
        }
    }

    @Override
    protected final int getResetValue()
    {
        // Returns 0 when the chart window is "all" and -5 otherwise.
        if ("all".equals(simPanel.getChartWindow()))
        {
            return 0;
        }
        return -5;
    }

    @Override
    protected final int prepare(final Object response)
    {
        final StatsMessagesResponse mResp = ((StatsMessagesResponse) response);
        final Map<String, Object> lastData;
        // Reads the last data element as a map and moves currentTimestamp only forward. For
        // example, a current value of 1000 with a last timeStamp of 1500 becomes 1500, while a
        // last timeStamp of 900 leaves it at 1000. Returns the number of entries.
        if ((lastData = (Map<String, Object>) (Map) GetLastItem(mResp.data)) != null)
        {
            final Long timeStamp = (Long)lastData.get("timeStamp");
            if  (timeStamp != null && timeStamp > currentTimestamp)
                currentTimestamp = timeStamp;
        }

        return mResp.data.size();
    }

    @Override
    public String queryStats(final int runId, final int simIndex, final int cellIndex,
            long fromTimeStampMs, int windowSeconds, final Object resp)
    {
        // Casts the response, so passing any other type throws ClassCastException.
        return queryStats(runId, simIndex, cellIndex, fromTimeStampMs, windowSeconds, (StatsMessagesResponse)resp);
    }
}
