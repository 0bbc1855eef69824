package com.minobex.sp.product.coast.client.dataprofile;

import com.minobex.sp.product.coast.testcase.P_DMF;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/** The Mainflows tab: a row per mainflow DMF of the profile, with its protocol and whether it starts paused. */
final class MainflowTable extends JTable
{
	MainflowTable(final DmfListModel model, DataProfilePanel panel)
	{
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		AbstractTableModel tm = new AbstractTableModel()
		{
			public int getRowCount() { return model.mainflows.size(); }
			public int getColumnCount() { return 4; }
			public String getColumnName(int c) { return new String[] {"#", "DMF", "Protocol", "Status"}[c]; }
			public Object getValueAt(int r, int c)
			{
				switch (c)
				{
					case 0: return String.valueOf(r + 1);
					case 1: return model.enabled ? model.mainflows.get(r).toString() : model.mainflows.get(r).name;
					case 2: return model.mainflows.get(r).protocol;
					default:
						// the mainflow's own (first) instance, as the traffic mix edits it
						for (P_DMF.AData a : model.instances)
						{
							if (model.mainflows.get(r).equals(a.mainflow)) return a.startPaused != 0 ? "Paused" : "Active";
						}
						return "Active";
				}
			}
		};
		setModel(tm);
		model.tableModels.add(tm);
	}
}
