/*
 * Loads and refreshes logs for a LogsPanel, using the query and timestamp machinery of
 * BaseKpiQueryPanel. loadHistory clears the panel and then pulls log batches until the history is
 * used up, ten calls are made, or the activation changes. refresh appends one more batch.
 * applyResponse only ever moves currentTimestamp forward. All panel updates are posted to the
 * Swing event thread. Each update first checks that its activation id is still current, and during
 * history loading also that the simulation has not changed.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.PreviousLogs;
import com.jalririx.ls.oran.simnovator.info.StatsLogsResponse;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;

import java.util.Date;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

public class UeLogsQueryHandler extends BaseKpiQueryPanel<Object> implements QueriedPanelInterface {
    public static final int REFRESH_SECONDS = 2;
    
    LogsPanel logsPanel;

    public UeLogsQueryHandler(LogsPanel logsPanel, Supplier<Integer> idSupplier) {
        super(idSupplier);
        this.logsPanel = logsPanel;
    }
    
    @Override
    public int loadHistory(int id) {
        ClientLog.log("UE-Logs LoadHistory: " + id);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (id == idSupplier.get()) {
                    logsPanel.reset();
                }
            }
        });

        // History loading only runs when the panel allows at least 1000 logs; with a limit of 500
        // no query is made and only the reset is queued.
        int remainingMax = logsPanel.getMaxLogs();
        long lastTimeStamp = currentTimestamp;
        boolean resetGraphs = true;
        int numCalls = 0;
        while (remainingMax >= 1000 && numCalls++ < 10 && activeId == idSupplier.get()) {
            StatsLogsResponse response = new StatsLogsResponse();
            // The simulation index is captured before the query, so a batch is dropped if the user
            // switches simulation while it is in flight.
            int simId = logsPanel.getSimIndex();
            String errors = super.query(logsPanel.getRunId(), simId, 0, response);
            if (errors != null) {
                ClientLog.log("UE-Logs Query Failed: " + errors);
            } else {
                final boolean resetNow = resetGraphs;
                resetGraphs = false;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (id == idSupplier.get() && simId == logsPanel.getSimIndex()) {
                            // Only the first successful batch clears the log panel again before it
                            // is shown; later batches are appended.
                            if (resetNow) {
                                logsPanel.reset();
                            }
                            logsPanel.logsUpdate(response);
                        } else {
                            ClientLog.log("UE-Logs Activation ID conflict, skipping refresh update: " + id);
                        }
                    }
                });

                // History counts as fully loaded when a batch has no logs and the timestamp moved
                // by at most 1 ms past the last mark.
                if (currentTimestamp <= lastTimeStamp && response.previousLogs.isEmpty()) {
                    ClientLog.log("UE-Logs Loaded all History");
                    return REFRESH_SECONDS;
                }
                // The mark moves one past the current time, so only a further advance keeps the
                // loop going.
                lastTimeStamp = currentTimestamp + 1;
            }
        }
        if (numCalls >= 10) {
            ClientLog.log("UE-Logs Activation ID maxed out requests: " + id);
        }
        return REFRESH_SECONDS;
    }
    
    @Override
    public void deactivate() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                logsPanel.reset();
            }
        });

    }

    @Override
    public void refresh(int id) {
        ClientLog.log("UE-Logs Refresh: " + id);
        // Refreshes for an outdated activation id do nothing.
        if (id != idSupplier.get()) {
            return;
        }
        
        StatsLogsResponse response = new StatsLogsResponse();
        String errors = super.query(logsPanel.getRunId(), logsPanel.getSimIndex(), 0, response);
        if (errors != null) {
            ClientLog.log("UE-Logs Query Failed: " + errors);
            return;
        }
        
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (id == idSupplier.get()) {
                    logsPanel.logsUpdate(response);
                } else {
                    ClientLog.log("UE-Logs Activation ID conflict, skipping refresh update: " + id);
                }
            }
        });
    }

    public String queryStats(int runId, int simId, int index, long startTimestamp, int maxSamples, StatsLogsResponse response) {
        // The request limit comes from the panel's max logs, not from maxSamples, and the index
        // argument is not sent.
        ServerResponse rsp = comm.queryLogs(runId, simId, startTimestamp, logsPanel.getMaxLogs(), response);
        if (rsp.getCode() != 200) {
            return "Error querying data: " + rsp.getCode() + ":" + rsp.getMessage();
        } else {
            return null; // success
        }
    }
    
    @Override
    protected final int getResetValue() {
        // The reset value for logs is always 0.
        return 0;
    }

    @Override
    protected final int applyResponse(Object r) {
        StatsLogsResponse response = (StatsLogsResponse)r;
        
        PreviousLogs newTimestamp = GetLastItem(response.previousLogs);
        // The timestamp only advances; an older last entry leaves currentTimestamp as it was.
        if (newTimestamp != null && newTimestamp.timestamp > currentTimestamp) {
            ClientLog.log("UE-UEs updateTimestamp: " + response.previousLogs.size() + "," + new Date(newTimestamp.timestamp));
            currentTimestamp = newTimestamp.timestamp;
        }
        // The number of log entries in the batch.
        return response.previousLogs.size();
    }

    @Override
    public String queryStats(int runId, int simId, int index, long startTimestamp, int maxSamples, Object responseObj) {
        return queryStats(runId, simId, index, startTimestamp, maxSamples, (StatsLogsResponse)responseObj);
    }

}
