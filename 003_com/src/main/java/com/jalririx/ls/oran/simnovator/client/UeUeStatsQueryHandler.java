/*
 * Polls per-UE statistics for the selected run, simulator and UE, and hands results to the sim
 * panel on the Swing event thread. loadHistory pages forward from currentTimestamp; the first
 * successful batch also clears the UE table, so the loaded history replaces old rows. Paging stops
 * when a batch brings no stats and no timestamp progress, or after ten attempts. refresh makes one
 * query. A posted update is dropped when the activation id, the sim index or the UE index changed
 * after the query started. prepare moves currentTimestamp to the newest entry's timestamp.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.StatsUe;
import com.jalririx.ls.oran.simnovator.info.StatsUeResponse;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;

import java.util.Date;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

public class UeUeStatsQueryHandler extends BaseKpiQueryPanel<Object> implements QueriedPanelInterface
{
    public final static int REFRESH_SECONDS = 2;
    StatsUeSimPanel simPanel;

    public UeUeStatsQueryHandler(final StatsUeSimPanel simPanel, Supplier<Integer> idSupplier)
    {
        super(idSupplier);
        this.simPanel = simPanel;
    }

    @Override
    public int loadHistory(int activationId)
    {
        ClientLog.log("UE-UE-Stats LoadHistory: " + activationId);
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
        // Stays true until the first successful query, so only the first posted update carries the
        // reset.
        boolean uesWasEmpty = true;
        // The baseline used to decide whether a pass made timestamp progress.
        long previousTimeStamp = currentTimestamp;

        // load all stats starting from timestamp
        while(count++ < 10 && activeId == idSupplier.get())
        {
            final StatsUeResponse ues = new StatsUeResponse();
            final int simIndex = simPanel.getSimIndex();
            final int ueIndex = simPanel.getUeIndex();
            String result;
            if ((result = super.query(simPanel.getRunId(), simIndex, ueIndex, ues)) != null)
            {
                ClientLog.log("UE-UE-Stats Query Failed: " + result);
                continue;
            }
            // Copied to a final local so the Runnable sees the value for this pass, not a later
            // one.
            final boolean resetUes = uesWasEmpty;
            uesWasEmpty = false;
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    if (activationId == idSupplier.get() && simIndex == simPanel.getSimIndex()
                            && ueIndex == simPanel.getUeIndex())
                    {
                        if (resetUes)
                            simPanel.uesReset();
                        simPanel.ueUpdate(ues);
                    }
                    else
                    {
                        ClientLog.log("UE-UE-Stats Activation ID conflict, skipping refresh update: " + activationId);
                    }
                }
            });
            // Compares currentTimestamp as it stands after the query. For example, with previous
            // 1000, an empty batch that leaves currentTimestamp at 1000 ends paging. A non-empty
            // batch always continues.
            if (currentTimestamp <= previousTimeStamp && ues.stats.isEmpty())
            {
                ClientLog.log("UE-UE-Stats Loaded all History");
                return REFRESH_SECONDS;
            }
            // Adding 1 means the next pass counts as progress only if currentTimestamp rises by at
            // least 2 ms. For example, 5000 gives a baseline of 5001, so an empty batch at 5000 or
            // 5001 stops the loop.
            previousTimeStamp = currentTimestamp + 1;
        }
        // A loop that ran out of passes leaves count at 11. A return from the loop never reaches
        // this check.
        if (count >= 10)
        {
            ClientLog.log("UE-UE-Stats Activation ID maxed out requests: " + activationId);
        }
        return REFRESH_SECONDS;
    }

    @Override
    public void deactivate()
    {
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
        ClientLog.log("UE-UE-Stats Refresh: " + activationId);
        // A refresh for an activation that is no longer current does nothing.
        if (activationId != idSupplier.get()) return;

        final int simIndex = simPanel.getSimIndex();
        final int ueIndex = simPanel.getUeIndex();
        final StatsUeResponse ues = new StatsUeResponse();
        String result;
        if ((result = super.query(simPanel.getRunId(), simIndex, ueIndex, ues)) != null)
        {
            ClientLog.log("UE-UE-Stats Query Failed: " + result);
            return;
        }

        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (activationId == idSupplier.get() && simIndex == simPanel.getSimIndex()
                        && ueIndex == simPanel.getUeIndex())
                {
                    simPanel.ueUpdate(ues);
                }
                else
                {
                    ClientLog.log("UE-UE-Stats Activation ID conflict, skipping refresh update: " + activationId);
                }
            }
        });
    }

    /**
     * Passes the UE id to the server. Returns null on HTTP 200 and otherwise an error string with
     * the status code and text.
     */
    public String queryStats(final int runId, final int simIndex, final int ueId,
            long fromTimeStampMs, int windowSeconds, final StatsUeResponse resp)
    {
        ServerResponse r = comm.queryUeStats(runId, simIndex, ueId, fromTimeStampMs, windowSeconds, resp);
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
        if ("all".equals(simPanel.getChartWindow()))
        {
            return 0;
        }
        return -5;
    }

    @Override
    protected final int prepare(final Object response)
    {
        // Moves currentTimestamp only forward, to the last entry's timestamp, and logs each
        // advance. Returns the number of entries.
        final StatsUeResponse uesResponse = (StatsUeResponse) response;
        final StatsUe last;
        if ((last = GetLastItem(uesResponse.stats)) != null && last.timeStamp > currentTimestamp)
        {
            ClientLog.log("UE-UEs updateTimestamp: " + uesResponse.stats.size() + "," + new Date(last.timeStamp));
            currentTimestamp = last.timeStamp;
        }

        return uesResponse.stats.size();
    }

    @Override
    public String queryStats(final int runId, final int simIndex, final int cellIndex,
            long fromTimeStampMs, int windowSeconds, final Object resp)
    {
        // The parameter named cellIndex is forwarded as the UE id; loadHistory and refresh pass
        // the UE index here.
        return queryStats(runId, simIndex, cellIndex, fromTimeStampMs, windowSeconds, (StatsUeResponse)resp);
    }
}
