/*
 * Loads and refreshes cell-level stats for a StatsUeSimPanel, using the query and timestamp
 * machinery of BaseKpiQueryPanel. loadHistory pulls batches one after another until the history is
 * used up, ten calls are made, or the activation changes. refresh pulls one more batch.
 * applyResponse moves the shared currentTimestamp to the last sample's time. Each query runs on
 * the caller's thread, and every UI change is posted to the Swing event thread. On that thread it
 * is checked against idSupplier, so results from an activation that has since been replaced are
 * dropped.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.StatsGlobal;
import com.jalririx.ls.oran.simnovator.info.StatsGlobalResponse;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;

import java.util.Date;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

public class UeCellStatsQueryHandler extends BaseKpiQueryPanel<Object> implements QueriedPanelInterface {
    /**
     * Returned by loadHistory as the number of seconds before the next refresh.
     */
    public static final int REFRESH_SECONDS = 2;
    
    StatsUeSimPanel statsPanel;

    public UeCellStatsQueryHandler(StatsUeSimPanel statsPanel, Supplier<Integer> idSupplier) {
        super(idSupplier);
        this.statsPanel = statsPanel;
    }
    
    @Override
    public int loadHistory(int id) {
        ClientLog.log("UE-Cell-Stats LoadHistory: " + id);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The reset is queued and checked again on the event thread, so a newer
                // activation's panels are not cleared.
                if (id == idSupplier.get()) {
                    statsPanel.statsReset();
                    statsPanel.msgsReset();
                    statsPanel.uesReset();
                }
            }
        });

        // Tracks the timestamp seen before each batch so that a stalled history can be detected.
        long lastTimeStamp = currentTimestamp;
        boolean resetGraphs = true;
        int numCalls = 0;
        // Allows at most ten queries, and stops as soon as the activation is replaced.
        while (numCalls++ < 10 && activeId == idSupplier.get()) {
            StatsGlobalResponse response = new StatsGlobalResponse();
            String errors = super.query(statsPanel.getRunId(), statsPanel.getSimIndex(), statsPanel.getCellIndex(), response);
            if (errors != null) {
                ClientLog.log("UE-Cell-Stats Query Failed: " + errors);
            } else {
                // Only the first successful batch clears the stats chart again before drawing, so
                // the loaded history starts clean and later batches are appended.
                final boolean resetNow = resetGraphs;
                resetGraphs = false;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (id == idSupplier.get()) {
                            if (resetNow) {
                                statsPanel.statsReset();
                            }
                            statsPanel.cellUpdate(response);
                        } else {
                            ClientLog.log("UE-Cell-Stats Activation ID conflict, skipping refresh update: " + id);
                        }
                    }
                });

                // History counts as fully loaded when a batch comes back empty and the timestamp
                // moved by at most 1 ms past the last mark.
                if (currentTimestamp <= lastTimeStamp && response.stats.isEmpty()) {
                    ClientLog.log("UE-Cell-Stats Loaded all History");
                    return REFRESH_SECONDS;
                }
                // Sets the mark one past the current time, so the next check only passes if the
                // timestamp does not move further.
                lastTimeStamp = currentTimestamp + 1;
            }
        }
        // Logs when the ten-call budget was used up before the history was finished.
        if (numCalls >= 10) {
            ClientLog.log("UE-Cell-Stats Activation ID maxed out requests: " + id);
        }
        return REFRESH_SECONDS;
    }
    
    @Override
    public void deactivate() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                statsPanel.statsReset();
                statsPanel.msgsReset();
                statsPanel.uesReset();
            }
        });

    }

    @Override
    public void refresh(int id) {
        ClientLog.log("UE-Cell-Stats Refresh: " + id);
        // Ignores refresh calls for an activation that is no longer current.
        if (id != idSupplier.get()) {
            return;
        }
        
        StatsGlobalResponse response = new StatsGlobalResponse();
        String errors = super.query(statsPanel.getRunId(), statsPanel.getSimIndex(), statsPanel.getCellIndex(), response);
        if (errors != null) {
            ClientLog.log("UE-Cell-Stats Query Failed: " + errors);
            return;
        }
        
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (id == idSupplier.get()) {
                    statsPanel.cellUpdate(response);
                } else {
                    ClientLog.log("UE-Cell-Stats Activation ID conflict, skipping refresh update: " + id);
                }
            }
        });
    }

    /**
     * Turns the server reply into the error text convention: null on HTTP 200, otherwise "Error
     * querying data: code:message".
     */
    public String queryStats(int runId, int simId, int ueIndex, long startTimestamp, int maxSamples, StatsGlobalResponse response) {
        ServerResponse rsp = comm.queryCellStats(runId, simId, ueIndex, startTimestamp, maxSamples, response);
        if (rsp.getCode() != 200) {
            return "Error querying data: " + rsp.getCode() + ":" + rsp.getMessage();
        } else {
            return null; // success
        }
    }

    @Override
    protected final int getResetValue() {
        // The reset value depends on the panel's chart window setting: 0 for "all", otherwise -5.
        return ("all".equals(statsPanel.getChartWindow())) ? 0 : -5;
    }

    @Override
    protected final int applyResponse(Object r) {
        StatsGlobalResponse response = (StatsGlobalResponse)r;
        
        // Unlike the logs handler, this overwrites currentTimestamp with whatever the last sample
        // carries, even if that time is earlier.
        StatsGlobal newTimestamp = GetLastItem(response.stats);
        if (newTimestamp != null && newTimestamp.timeStamp != null) {
            ClientLog.log("UE-Cells updateTimestamp: " + response.stats.size() + "," + new Date(newTimestamp.timeStamp));
            currentTimestamp = newTimestamp.timeStamp;
        }
        // The number of samples in the batch.
        return response.stats.size();
    }

    @Override
    public String queryStats(int runId, int simId, int ueIndex, long startTimestamp, int maxSamples, Object responseObj) {
        // Bridges the base class's untyped signature to the typed overload above.
        return queryStats(runId, simId, ueIndex, startTimestamp, maxSamples, (StatsGlobalResponse)responseObj);
    }

}
