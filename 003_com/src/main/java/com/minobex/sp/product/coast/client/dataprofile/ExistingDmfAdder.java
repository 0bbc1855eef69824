package com.minobex.sp.product.coast.client.dataprofile;

import com.minobex.sp.product.coast.testcase.P_DMF;

import java.awt.Cursor;

/** Adds existing DMFs picked from the library as mainflows of the profile, up to its limit. */
final class ExistingDmfAdder implements Runnable
{
	private final DataProfilePanel panel;

	ExistingDmfAdder(DataProfilePanel panel)
	{
		this.panel = panel;
	}

	public void run()
	{
		try
		{
			P_DMF.Pair[] picked = panel.model.tasInterface.selectDmfs(Boolean.TRUE, panel.protocolFilter);
			for (int i = 0; picked != null && i < picked.length && panel.model.mainflows.size() < panel.maxMainflows; i++)
			{
				String msg = panel.model.addMainflow(picked[i]);
				if (msg != null)
					panel.showError(msg);
			}
			panel.trafficMixer.refreshAll();
			panel.trafficMixer.resetUndo();
			panel.enableFields();
		}
		finally
		{
			panel.setCursor(Cursor.getDefaultCursor());
		}
	}
}
