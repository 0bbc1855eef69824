package com.jalririx.ls.tdfutil;

import com.minobex.sp.common.TableUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of a TDF CSV file, each a String[] with one cell a column; the first line of the file
 * gives the column names. A column named "~" holds the auto-incrementing groups.
 */
@SuppressWarnings("serial")
public final class CsvTableModel extends TableUtil.DeletableRowsTableModel
{
	static final String TILDE = "~";

	public final List<String> columnNames = new ArrayList<String>();
	public final List<String[]> rows = new ArrayList<String[]>();

	@Override
	public int getRowCount()
	{
		return rows.size();
	}

	@Override
	public int getColumnCount()
	{
		return columnNames.size();
	}

	@Override
	public String getColumnName(int column)
	{
		return columnNames.get(column);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return true;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		String[] r = rows.get(row);
		return column < r.length ? r[column] : null;
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		String[] r = rows.get(row);
		if (column >= r.length)
		{
			rows.set(row, r = Arrays.copyOf(r, columnNames.size()));
		}
		r[column] = value == null ? null : value.toString();
		fireTableCellUpdated(row, column);
	}

	public void clear()
	{
		columnNames.clear();
		rows.clear();
		fireTableStructureChanged();
	}

	public void setColumnNames(List<String> names)
	{
		columnNames.clear();
		columnNames.addAll(names);
		fireTableStructureChanged();
	}

	/** Rows shorter than the column names are padded with empty cells. */
	public void setRows(List<String[]> newRows)
	{
		rows.clear();
		for (String[] r : newRows)
		{
			rows.add(r.length < columnNames.size() ? Arrays.copyOf(r, columnNames.size()) : r);
		}
		fireTableDataChanged();
	}

	@Override
	public void removeRows(int[] toRemove)
	{
		TableUtil.DeleteRows(toRemove, rows);
		fireTableDataChanged();
	}

	public void removeColumn(int column)
	{
		columnNames.remove(column);
		for (int i = 0; i < rows.size(); i++)
		{
			String[] r = rows.get(i);
			if (column < r.length)
			{
				String[] n = new String[r.length - 1];
				System.arraycopy(r, 0, n, 0, column);
				System.arraycopy(r, column + 1, n, column, n.length - column);
				rows.set(i, n);
			}
		}
	}

	public boolean hasTildeColumn()
	{
		return columnNames.size() > 0 && TILDE.equals(columnNames.get(0));
	}

	/** Inserts the "~" column in front of the others. */
	public void addTildeColumn()
	{
		if (hasTildeColumn())
		{
			return;
		}
		columnNames.add(0, TILDE);
		for (int i = 0; i < rows.size(); i++)
		{
			String[] r = rows.get(i);
			String[] n = new String[r.length + 1];
			System.arraycopy(r, 0, n, 1, r.length);
			rows.set(i, n);
		}
		fireTableStructureChanged();
	}

	public void removeTildeColumn()
	{
		if (hasTildeColumn())
		{
			removeColumn(0);
			fireTableStructureChanged();
		}
	}

	/**
	 * The file is written without quoting, so a name or value holding a comma, a quote or a line
	 * break would shift the columns. Returns what is wrong, or null when the table can be written.
	 */
	public String validateFormat()
	{
		Set<String> seen = new HashSet<String>();
		for (int c = 0; c < columnNames.size(); c++)
		{
			String name = columnNames.get(c);
			if (name == null || name.trim().isEmpty())
			{
				return "Column " + (c + 1) + " has no name";
			}
			if (!seen.add(name))
			{
				return "Column name '" + name + "' is used more than once";
			}
			if (!isPlain(name))
			{
				return "Column name '" + name + "' may not hold a comma, a quote or a line break";
			}
		}
		for (int r = 0; r < rows.size(); r++)
		{
			String[] row = rows.get(r);
			for (int c = 0; c < row.length; c++)
			{
				if (row[c] != null && !isPlain(row[c]))
				{
					return "Row " + (r + 1) + ", column '" + (c < columnNames.size() ? columnNames.get(c) : String.valueOf(c + 1))
							+ "' may not hold a comma, a quote or a line break";
				}
			}
		}
		return null;
	}

	private static boolean isPlain(String s)
	{
		return s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0;
	}
}
