/*
 * Fetches RU statistics for the simulation and cell chosen in an OruStatsPanel and hands each
 * response to the panel on the Swing event thread. loadHistory makes up to 10 query attempts while
 * the activation id stays current, and the first successful response clears the view. It stops
 * early once a response is empty and currentTimestamp has not advanced since the call began.
 * refresh makes a single query. Every queued update is dropped if the id, sim index or cell index
 * changed while the query ran, and processResponse moves currentTimestamp forward to the newest
 * stat.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.RuStats;
import com.jalririx.ls.oran.simnovator.info.RuStatsResponse;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;

import java.util.function.Supplier;

import javax.swing.SwingUtilities;

public class OruCellStatsQueryHandler extends BaseKpiQueryPanel<Object> implements QueriedPanelInterface
{
	public static final int REFRESH_SECONDS = 2;
	
	OruStatsPanel statsPanel;
	
	public OruCellStatsQueryHandler(OruStatsPanel panel, Supplier<Integer> currentIdSupplier)
	{
		super(currentIdSupplier);
		statsPanel = panel;
	}
	
	@Override
	public int loadHistory(int id)
	{
		ClientLog.log("ORU-Cell-Stats LoadHistory: " + id);
		// The reset is queued and only applied if the id is still current when it runs on the
		// event thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (id == idSupplier.get())
				{
					statsPanel.reset();
				}
			}
		});
		int simIndex = statsPanel.getSimIndex();
		int cellIndex = statsPanel.getCellIndex();
		int timestampsSet = 0;
		boolean firstResponse = true;
		final long initialTimestamp = currentTimestamp;
		// Failed queries also use up one of the 10 attempts through continue. The loop also ends
		// as soon as activeId no longer matches the supplier.
		while (timestampsSet++ < 10 && activeId == idSupplier.get())
		{ 
			RuStatsResponse r = new RuStatsResponse();
			final String err;
			if ((err = query(statsPanel.getRunId(), simIndex, cellIndex, r)) != null)
			{
				ClientLog.log("ORU-Cell-Stats Query Failed: " + err);
				continue;
			}
			// only the first successful response clears the view
			final boolean resetView = firstResponse;
			firstResponse = false;
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// Compares against the values captured before the query, so a response for a
					// cell the user has since left is not shown.
					if (id != idSupplier.get() || simIndex != statsPanel.getSimIndex() || cellIndex != statsPanel.getCellIndex())
					{
						ClientLog.log("ORU-Cell-Stats Activation ID conflict, skipping refresh update: " + id);
					}
					else
					{
						if (resetView)
						{
							statsPanel.reset();
						}
						statsPanel.oruStatsUpdate(r);
					}
				}
			});
			// The history is treated as complete when the response is empty and currentTimestamp
			// has not moved past its value at the start of this call.
			if (currentTimestamp <= initialTimestamp && r.stats.isEmpty())
			{
				ClientLog.log("ORU-Cell-Stats Loaded all History");
				return REFRESH_SECONDS;
			}
		}
		// The post-increment in the loop test leaves the counter at 11 when all ten attempts ran.
		if (timestampsSet >= 10)
		{
			ClientLog.log("ORU-Cell-Stats Activation ID maxed out requests: " + id);
		}
		return REFRESH_SECONDS;
	}

	@Override
	public void deactivate()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				statsPanel.reset();
			}
		});
	}

	@Override
	public  void refresh(int id)
	{
		ClientLog.log("ORU-Cell-Stats Refresh: " + id);
		// A stale id returns before any query is made.
		if (id != idSupplier.get())
		{
			return;
		}
		int simIndex = statsPanel.getSimIndex();
		int cellIndex = statsPanel.getCellIndex();
		
		RuStatsResponse r = new RuStatsResponse();
		final String err;
		if ((err = query(statsPanel.getRunId(), simIndex, cellIndex, r)) != null)
		{
			ClientLog.log("ORU-Cell-Stats Query Failed: " + err);
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					if (id != idSupplier.get() || simIndex != statsPanel.getSimIndex() || cellIndex != statsPanel.getCellIndex())
					{
						ClientLog.log("ORU-Cell-Stats Activation ID conflict, skipping refresh update: " + id);
					}
					else
					{
						statsPanel.oruStatsUpdate(r);
					}
				}
			});
		}
	}

	@Override
	public String queryStats(int runId, int simIndex, int cellIndex, long minStart, int maxPoints, Object responseStorage)
	{
		return queryStats(runId, simIndex, cellIndex, minStart, maxPoints, (RuStatsResponse)responseStorage);
	}
	
	public String queryStats(int runId, int simIndex, int cellIndex, long minStart, int maxPoints, RuStatsResponse responseStorage)
	{
		ServerResponse r;
		// Any code other than 200 becomes a message holding the code and the server message; null
		// signals success.
		if ((r = comm.queryRuStats(runId, simIndex, cellIndex, minStart, maxPoints, responseStorage)).getCode() != 200)
		{
			return "Error querying data: " + r.getCode() + ":" + r.getMessage();
		}
		return null;
	}

	@Override
	protected final int getResetValue()
	{
		// The "all" window gives 0, and any other window gives -(2+3) = -5.
		return "all".equals(statsPanel.getChartWindow()) ? 0 : - (REFRESH_SECONDS+3);
	}
	
	@Override
	protected final int processResponse(Object responseObject)
	{
		RuStatsResponse r = (RuStatsResponse)responseObject;
		RuStats lastUpstats;
		// currentTimestamp only moves forward, so an older last stat leaves it unchanged. The
		// return value is the number of stats, which is 0 for an empty response.
		if ((lastUpstats = GetLastItem(r.stats)) != null)
		{
			if (lastUpstats.timeStamp > currentTimestamp)
			{
				currentTimestamp = lastUpstats.timeStamp;
			}
		}
		return r.stats.size();
	}

}
