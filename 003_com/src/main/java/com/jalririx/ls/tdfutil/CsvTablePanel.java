package com.jalririx.ls.tdfutil;

import com.minobex.sp.common.TableUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The table of a TDF CSV file with its toolbar: rows can be added, cut, copied, pasted (through a
 * clipboard shared by every panel) and moved. A read-only panel shows the rows without editing.
 */
@SuppressWarnings("serial")
public final class CsvTablePanel extends JPanel
{
	static final List<String[]> clipboardRows = new ArrayList<String[]>();

	final CsvTableToolbarPanel toolbarPanel;
	final CsvTableModel tableModel = new CsvTableModel();
	final JTable table;
	private final JLabel fileLabel = new JLabel(" ");
	String tdfName;
	List<String> tdfColumnNames;

	/**
	 * @param openAction and saveAction, when given, get their own buttons on the toolbar
	 */
	public CsvTablePanel(CsvTableToolbarPanel toolbar, Action openAction, Action saveAction, final boolean readOnly)
	{
		super(new BorderLayout());
		this.toolbarPanel = toolbar;
		table = new JTable(tableModel)
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				return !readOnly;
			}
		};
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setCellSelectionEnabled(true);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.getSelectionModel().addListSelectionListener(e -> toolbarPanel.enableButtons());
		for (Action a : new Action[] {openAction, saveAction})
		{
			if (a != null)
			{
				toolbar.addButton(new JButton(a));
			}
		}
		toolbar.setVisible(!readOnly);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(fileLabel, BorderLayout.SOUTH);
	}

	final void setFilePath(String path)
	{
		fileLabel.setText(path);
	}

	final void addRow()
	{
		tableModel.rows.add(new String[tableModel.columnNames.size()]);
		tableModel.fireTableDataChanged();
		toolbarPanel.enableButtons();
	}

	final void copyRows()
	{
		TableUtil.CompleteEdits(table);
		clipboardRows.clear();
		for (int row : table.getSelectedRows())
		{
			String[] r = tableModel.rows.get(row);
			clipboardRows.add(Arrays.copyOf(r, r.length));
		}
		toolbarPanel.enableButtons();
	}

	final void cutRows()
	{
		copyRows();
		tableModel.removeRows(table.getSelectedRows());
		toolbarPanel.enableButtons();
	}

	/** Inserts the clipboard rows before the first selected row, or at the end. */
	final void pasteRows()
	{
		TableUtil.CompleteEdits(table);
		int at = table.getSelectedRow() < 0 ? tableModel.rows.size() : table.getSelectedRow();
		for (int i = 0; i < clipboardRows.size(); i++)
		{
			String[] r = clipboardRows.get(i);
			tableModel.rows.add(at + i, Arrays.copyOf(r, Math.max(r.length, tableModel.columnNames.size())));
		}
		tableModel.fireTableDataChanged();
		toolbarPanel.enableButtons();
	}

	final void moveRowsUp()
	{
		moveRows(-1);
	}

	final void moveRowsDown()
	{
		moveRows(1);
	}

	/** Moves the selected rows one place and keeps them selected. */
	private void moveRows(int step)
	{
		TableUtil.CompleteEdits(table);
		int[] sel = table.getSelectedRows();
		if (sel.length == 0 || sel[0] + step < 0 || sel[sel.length - 1] + step >= tableModel.rows.size())
		{
			return;
		}
		List<String[]> moved = new ArrayList<String[]>(tableModel.rows.subList(sel[0], sel[sel.length - 1] + 1));
		String[] other = tableModel.rows.remove(step < 0 ? sel[0] - 1 : sel[sel.length - 1] + 1);
		int first = sel[0] + step;
		tableModel.rows.add(step < 0 ? sel[sel.length - 1] : sel[0], other);
		tableModel.fireTableDataChanged();
		table.setRowSelectionInterval(first, first + moved.size() - 1);
		if (table.getColumnCount() > 0)
		{
			table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
		}
	}

	/**
	 * Columns whose name ends in "Encrypted" are filled by the Column Fill Wizard with encrypted
	 * values; an empty cell there is reported as a warning. Returns true when the save must stop.
	 */
	final boolean validateEncrypted(StringBuffer warnings)
	{
		for (int c = 0; c < tableModel.columnNames.size(); c++)
		{
			String name = tableModel.columnNames.get(c);
			if (name == null || !name.trim().endsWith("Encrypted"))
			{
				continue;
			}
			for (int r = 0; r < tableModel.rows.size(); r++)
			{
				Object v = tableModel.getValueAt(r, c);
				if (v == null || v.toString().isEmpty())
				{
					warnings.append("Column '" + name + "' has no value in row " + (r + 1) + "\n");
					break;
				}
			}
		}
		return false;
	}
}
