/*
 * Fetches log batches from the server for an OruLogsPanel and applies them on the Swing event
 * thread. Each call carries an activation id, and queued updates are dropped when idSupplier no
 * longer returns that id, so a superseded load cannot overwrite a newer one. loadHistory clears
 * the panel and then runs up to ten queries, while refresh runs a single query and appends its
 * result. processResponse moves currentTimestamp to the newest log received, and loadHistory
 * compares that value to tell when nothing new arrived.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.OruLogsResponse;
import com.jalririx.ls.oran.simnovator.info.OruPreviousLogs;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;

import java.util.Date;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

public class OruLogsQueryHandler extends BaseKpiQueryPanel<Object> implements QueriedPanelInterface
{
    /**
     * Returned from every exit of loadHistory.
     */
    public static final int REFRESH_SECONDS = 5;
    OruLogsPanel panel;
    
    public OruLogsQueryHandler(OruLogsPanel panel, Supplier<Integer> idSupplier)
    {
        super(idSupplier);
        this.panel = panel;
    }

    @Override
    public int loadHistory(final int activeId)
    {
        ClientLog.log("UE-Logs LoadHistory: " + activeId);
        SwingUtilities.invokeLater(new Runnable()
        { 
            public void run()
            {
                if (activeId == idSupplier.get()) // Make sure we only reset the panel if we have not yet been replaced by another thread
                {
                    panel.reset();
                }
            }
        });
        int count = 0;
        long startingTs = this.currentTimestamp;
        boolean reset = true;
        // At most ten queries per load, and a failed query still uses up one attempt; after ten
        // full passes count is 11.
        while (count++ < 10 && activeId == idSupplier.get())
        {
            OruLogsResponse data = new OruLogsResponse();
            final int simIndex = panel.getSimIndex();
            String err = super.query(panel.getRunId(), simIndex, 0, data);
            if (err != null)
            {
                ClientLog.log("UE-Logs Query Failed: " + err);
                continue;
            }
            else
            {
                // Only the first successful batch carries clearFirst, so the panel is emptied
                // again just before the first data arrives and later batches append. The simIndex
                // check drops a batch if the panel switched to another simulation in the meantime.
                final boolean clearFirst = reset;
                reset = false;
                SwingUtilities.invokeLater(new Runnable()
                { 
                    public void run()
                    {
                        // Make sure we only update the panel if we have not yet been replaced by another thread
                        if ((activeId == idSupplier.get()) && (simIndex == panel.getSimIndex()))
                        {
                            if (clearFirst)
                            {
                                panel.reset();
                            }
                            panel.oruLogsUpdate(data);
                        }
                        else
                        {
                            ClientLog.log("UE-Logs Activation ID conflict, skipping refresh update: " + activeId);
                        }
                    }
                });
            }
            // Stops when currentTimestamp has not moved past startingTs and the batch is empty;
            // for example, startingTs 1001 with currentTimestamp still at 1000 and no logs ends
            // the load.
            if (currentTimestamp <= startingTs && data.previousLogs.isEmpty())
            {
                ClientLog.log("UE-Logs Loaded all History");
                return REFRESH_SECONDS;
            }
            startingTs = currentTimestamp + 1; // Avoid duplicates if possible
        }
        if (count >= 10)
        {
            ClientLog.log("UE-Logs Activation ID maxed out requests: " + activeId);
        }
        return REFRESH_SECONDS;
    }

    @Override
    public void deactivate()
    {
        // Clears the panel on the event thread without checking any activation id.
        SwingUtilities.invokeLater(new Runnable()
        { 
            public void run()
            {
                panel.reset();
            }
        });
    }

    @Override
    public void refresh(final int activeId)
    {
        ClientLog.log("UE-Logs Refresh: " + activeId);
        if (activeId != idSupplier.get())
        {
            return;
        }
        OruLogsResponse data = new OruLogsResponse();
        String err;
        if ((err = super.query(panel.getRunId(), panel.getSimIndex(), 0, data)) != null)
        {
            ClientLog.log("UE-Logs Query Failed: " + err);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            { 
                public void run()
                {
                    // Make sure we only update the panel if we have not yet been replaced by another thread
                    if (activeId == idSupplier.get())
                    {
                        panel.oruLogsUpdate(data);
                    }
                    else
                    {
                        ClientLog.log("UE-Logs Activation ID conflict, skipping refresh update: " + activeId);
                    }
                }
            });
        }
    }

    public String queryStats(int runId, int simIndex, int ueIndex, long timestamp, int maxLogs, OruLogsResponse data)
    {
        // The request uses the panel's current max-logs setting rather than the maxLogs argument;
        // status 200 returns null, and any other status becomes an error string with its code and
        // message.
        ServerResponse resp = comm.queryOruLogs(runId, simIndex, timestamp, panel.getMaxLogs(), data);
        if (resp.getCode() == 200)
        {
            return null;
        }
        return "Error querying data: " + resp.getCode() + ":" + resp.getMessage();
    }

    @Override
    protected final int getResetValue()
    {
        return 0;
    }

    @Override
    protected final int processResponse(Object data_)
    {
        OruLogsResponse data = (OruLogsResponse)data_;
        // currentTimestamp only moves forward: a last log at 5000 while it is 4000 sets it to
        // 5000, while 3000 leaves it unchanged. The batch size is returned either way.
        OruPreviousLogs oruLog = GetLastItem(data.previousLogs);
        if (oruLog != null && oruLog.timestamp > currentTimestamp)
        {
            ClientLog.log("UE-UEs updateTimestamp: " + data.previousLogs.size() + "," + new Date(oruLog.timestamp));
            currentTimestamp = oruLog.timestamp;
        }
        return data.previousLogs.size();
    }

    @Override
    public String queryStats(int runId, int simIndex, int ueIndex, long timestamp, int maxLogs, Object data_)
    {
        // Casts to OruLogsResponse, so any other argument type throws ClassCastException.
        return queryStats(runId, simIndex, ueIndex, timestamp, maxLogs, ((OruLogsResponse)data_));
    }
}
