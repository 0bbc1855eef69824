package com.minobex.sp.product.coast.client.dataprofile;

import com.minobex.sp.product.coast.testcase.P_DMF;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The Assignments tab: a row per DMF instance and per subflow of it (the model's row entries),
 * with the node, context (bearer) and role each is assigned to.
 */
final class AssignmentTable extends JTable
{
	private static final String[] ROLES = {"Client", "Either", "Server"};
	private final DmfListModel model;
	private boolean editable = true;

	AssignmentTable(final DmfListModel model)
	{
		this.model = model;
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		AbstractTableModel tm = new AbstractTableModel()
		{
			public int getRowCount() { return model.rowEntries.size(); }
			public int getColumnCount() { return 5; }
			public String getColumnName(int c)
			{
				return new String[] {"#", model.enabled ? "DMF (Library/Name)" : "DMF", "Node", "Context", "Role"}[c];
			}
			public Object getValueAt(int r, int c)
			{
				InstanceRow ir = model.rowEntries.get(r);
				switch (c)
				{
					case 0: return ir.pair.library == -9999 ? "" : String.valueOf(model.instances.indexOf(ir.instance) + 1);
					case 1: return model.enabled || ir.pair.library == -9999 ? ir.pair.toString() : ir.pair.name;
					case 2: return ir.row.node;
					case 3: return ir.row.context < model.rowLabels.size() ? model.rowLabels.get(ir.row.context) : String.valueOf(ir.row.context);
					default: return ir.row.role >= 0 && ir.row.role < ROLES.length ? ROLES[ir.row.role] : String.valueOf(ir.row.role);
				}
			}
			public boolean isCellEditable(int r, int c) { return editable && c == 2; }
			public Class<?> getColumnClass(int c) { return c == 2 ? Integer.class : String.class; }
			public void setValueAt(Object v, int r, int c)
			{
				P_DMF.Row row = model.rowEntries.get(r).row;
				int node = ((Integer) v).intValue();
				if (node >= 0 && node < Math.max(1, model.attr.numNodes))
					row.node = node;
			}
		};
		setModel(tm);
		model.tableModels.add(tm);
	}

	void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	/** Redraws the rows after the nodes, contexts or instances changed. */
	void recalcInstances()
	{
		((AbstractTableModel) getModel()).fireTableDataChanged();
	}
}
