/*
 * Base for panels that fetch KPI statistics through subclass hooks, while this class keeps the
 * timestamp each query starts from. activate first checks the id against the supplier, then resets
 * the timestamp and calls loadHistory. query calls queryStats with the stored timestamp and then
 * passes the filter through prepare, processResponse and applyResponse; any of these can be
 * overridden, and the default chain returns 0.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.product.coast.client.KpiComm;

import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

public abstract class BaseKpiQueryPanel<T> implements QueriedPanelInterface
{
	public long currentTimestamp = 0;
	int activeId;
	Supplier<Integer> idSupplier;
	public KpiComm comm = new KpiComm();

	public BaseKpiQueryPanel(Supplier<Integer> idSupplier)
	{
		this.idSupplier = idSupplier;
	}
	
	public void reset(String timeframe)
	{
		// "all" resets the timestamp to 0; any other timeframe, including null, resets it to -5.
		reset("all".equals(timeframe) ? 0 : -5);
	}
	
	public void reset(int id)
	{
		currentTimestamp = id;
		ClientLog.log("BKQP.currentTimestamp=" + currentTimestamp);
	}
	
	public String query(int queryId, int pageSize, int statsInterval, T filter)
	{
		ClientLog.log("BKQP.query(" + filter.getClass() + "," + pageSize + "," + statsInterval + "," + new Date(currentTimestamp));
		long startTime = System.currentTimeMillis();
		// The change-only argument is always -1 here, and the stored timestamp is passed as it is;
		// subclasses may update it while answering.
		String resp = queryStats(queryId, pageSize, statsInterval, currentTimestamp, -1, filter);	
		prepare(filter);
		ClientLog.log("BKQP.currentTimestamp=" + currentTimestamp);
		long endTime = System.currentTimeMillis();
		ClientLog.log("BKQP.response time " + (endTime - startTime) + "(ms)," + resp);
		return resp;
	}
	
	protected abstract String queryStats(int queryId, int pageSize, int statsInterval, long currentTimestamp2, int chgsOnly, T stats);
	
	/** Takes in a query's answer; handlers write this step as prepare, processResponse or applyResponse. */
	protected int prepare(T stats)
	{
		return processResponse(stats);
	}

	protected int processResponse(T stats)
	{
		return applyResponse(stats);
	}

	protected int applyResponse(T stats)
	{
		return 0;
	}
	
	public int activate(int id) 
	{
		// If the supplier's current id no longer matches, the call logs the mismatch and returns 0
		// without resetting or loading anything.
		if (id != idSupplier.get())
		{
			ClientLog.log("BKQP.activate out of sync " + id + " vs " + idSupplier.get());
			return 0;
		}
		this.reset(this.getResetValue());
		activeId = id;
		ClientLog.log("BKQP.loadingHistory(" + idSupplier.getClass() + "," + id);
		int numEntries = loadHistory(id);
		return numEntries;
	}
	
	protected int getResetValue()
	{
		return 0;
	}
	
	protected abstract int loadHistory(int id);
	public abstract void deactivate();
	
	public abstract void  refresh(int id);
	
	/**
	 * Returns null for a null or empty list; otherwise it returns the last element, which may
	 * itself be null.
	 */
	public static final<T> T GetLastItem(List<T> lst)
	{
		if ((lst == null) || lst.isEmpty())
			return null;
		
		return lst.get(lst.size() - 1);
	}

}
