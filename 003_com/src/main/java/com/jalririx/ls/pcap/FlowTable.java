/*
 * Swing table that lists flows as rows of address, port and transport. In selectable mode the
 * model adds a leading editable Boolean column, and its ticks are kept in a selection array that
 * runs parallel to the flow list. Otherwise the table's own row selection is used. Flows must be
 * replaced through setFlows so that the array is resized with the list, and getSelectedFlows reads
 * whichever selection the current mode uses.
 */
package com.jalririx.ls.pcap;

import com.minobex.sp.client.widgets.StyledCellRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Table allowing selection of the flow or flows imported from a PCAP file
 */
public final class FlowTable extends JTable
{
	public final String[] headers = new String[]
	{ "SRC IP Address", "Port", "DST IP Address", "Port", "Transport" };
	public final String[] selectHeaders = new String[]
	{ "Selected", "IP Address", "Port", "IP Address", "Port", "Transport" };

	private final FlowTableModel model = new FlowTableModel();
	/**
	 * Fixed at construction. It decides the column count, names, classes and editability, and
	 * which selection getSelectedFlows reads.
	 */
	private final boolean selectable;

	FlowTable(final boolean selectable)
	{
		this.selectable = selectable;
		setModel(model);
		setDefaultRenderer(String.class, new StyledCellRenderer());
	}

	final void setFlows(final List<Flow> list)
	{
		model.flows = list;
		// Creates a new array of the list's length with every entry FALSE, which keeps the
		// selection indices aligned with the flows. Any earlier ticks are dropped.
		model.selection = new Boolean[model.flows.size()];
		Arrays.fill(model.selection, 0, model.selection.length, Boolean.FALSE);
		model.fireTableDataChanged();
	}

	final List<Flow> getSelectedFlows()
	{
		final List<Flow> list = new ArrayList<Flow>();
		if (selectable)
		{
			for (int i = 0; i < model.selection.length; i++)
			{
				if (model.selection[i])
				{
					list.add(model.flows.get(i));
				}
			}
		}
		else
		{
			// Row indices from the JTable are used directly as indexes into the model's flow list.
			final int[] rows = getSelectedRows();
			for (int i = 0; i < rows.length; i++)
			{
				list.add(model.flows.get(rows[i]));
			}
		}
		return list;
	}

	final class FlowTableModel extends AbstractTableModel
	{
		/**
		 * Replaced by setFlows. The selection array must always have the same length, so that
		 * getValueAt(row, 0) stays in range.
		 */
		List<Flow> flows = new ArrayList<Flow>();
		Boolean[] selection = new Boolean[0];

		@Override
		public int getRowCount()
		{
			return flows.size();
		}

		@Override
		public int getColumnCount()
		{
			return selectable ? selectHeaders.length : headers.length;
		}

		@Override
		public String getColumnName(final int column)
		{
			return selectable ? selectHeaders[column] : headers[column];
		}

		@Override
		public Class getColumnClass(final int columnIndex)
		{
			return (selectable && columnIndex == 0) ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(final int rowIndex, final int columnIndex)
		{
			return (selectable && columnIndex == 0);
		}

		@Override
		public Object getValueAt(final int row, final int column)
		{
			final Flow flow = flows.get(row);
			if (selectable)
			{
				switch (column)
				{
				case 0:
					return selection[row];
				case 1:
					return flow.addressA;
				case 2:
					return flow.portA;
				case 3:
					return flow.addressB;
				case 4:
					return flow.portB;
				case 5:
					return flow.protocol;
				}
			}
			else
			{
				switch (column)
				{
				case 0:
					return flow.addressA;
				case 1:
					return flow.portA;
				case 2:
					return flow.addressB;
				case 3:
					return flow.portB;
				case 4:
					return flow.protocol;
				}
			}
			// Reached only for a column index outside the current mode's range.
			return "";
		}

		@Override
		public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex)
		{
			// Only the checkbox column is stored; edits to any other column are ignored.
			if (selectable && columnIndex == 0)
			{
				selection[rowIndex] = (Boolean) aValue;
				fireTableCellUpdated(rowIndex, columnIndex);
			}
		}
	}
}
