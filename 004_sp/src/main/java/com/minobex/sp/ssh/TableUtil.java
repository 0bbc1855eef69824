/*
 * Helps build Swing tables. It offers a typed cell getter, a model that keeps rows as Vectors each
 * padded to the column count, and a text cell editor. The editor selects its whole value when
 * editing starts and again whenever the field gains focus.
 */
package com.minobex.sp.ssh;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

public final class TableUtil
{

	// Strongly typed method to get a table cell
	@SuppressWarnings("unchecked")
	public static final <T> T getCellValue(TableModel model, int row, int col)
	{
		// The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses
		// the result, not here.
		return (T)model.getValueAt(row, col);
	}

	/**
	 * A common model implementation.
	 */
	public static abstract class VectorTableModel extends AbstractTableModel implements Serializable
	{
		/**
		 * Each element is one row Vector; getRows returns this same object, and changes made
		 * through it fire no model events.
		 */
		protected Vector rows;
		private Vector columnNames;

		@SuppressWarnings("unchecked")
		private VectorTableModel(Vector colNames, int rowCount)
		{
			// For example, two column names and rowCount 3 give three rows of [null, null]. A null
			// name array gives zero columns, and a negative rowCount throws from the Vector
			// constructor.
			final Vector data = new Vector(rowCount);
			data.setSize(rowCount);
			this.rows = nonNullVector(data);
			this.columnNames = nonNullVector(colNames);
			padRows(0, getRowCount());
			fireTableStructureChanged();
		}

		// The model starts with the given number of empty rows
		@SuppressWarnings("unchecked")
		public VectorTableModel(Object[] colNames, int rowCount)
		{
			this(arrayToVector(colNames), rowCount);
		}

		public final Vector getRows()
		{
			return rows;
		}

		@SuppressWarnings("unchecked")
		private static Vector nonNullVector(Vector vector)
		{
			if (vector != null)
			{
				return vector;
			}
			return new Vector();
		}

		@SuppressWarnings("unchecked")
		private void padRows(int start, int end)
		{
			rows.setSize(getRowCount());
			for (int i = 0; i < end; i++)
			{
				if (rows.elementAt(i) == null)
				{
					rows.setElementAt(new Vector(), i);
				}
				((Vector)rows.elementAt(i)).setSize(getColumnCount());
			}
		}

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
			Object result = null;
			// Out-of-range columns and null names fall back to AbstractTableModel's letter names,
			// e.g. column 2 becomes "C".
			if (column < columnNames.size() && column >= 0)
			{
				result = columnNames.elementAt(column);
			}
			if (result == null)
			{
				return super.getColumnName(column);
			}
			return result.toString();
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return true;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object getValueAt(int row, int column)
		{
			// Indices outside the rows or the padded columns throw ArrayIndexOutOfBoundsException
			// from Vector.
			final Vector v = (Vector)rows.elementAt(row);
			return v.elementAt(column);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void setValueAt(Object value, int row, int column)
		{
			final Vector v = (Vector)rows.elementAt(row);
			v.setElementAt(value, column);
			// Notifying listeners lets the JTable repaint just this cell.
			fireTableCellUpdated(row, column);
		}

		@SuppressWarnings("unchecked")
		private static Vector arrayToVector(Object[] data)
		{
			// A null array returns null, which the constructor's nonNullVector turns into an empty
			// column list.
			if (data == null)
			{
				return null;
			}
			final Vector v = new Vector(data.length);
			for (Object obj : data)
			{
				v.addElement(obj);
			}
			return v;
		}
	}

	/**
	 * A cell editor which selects the whole value when focused.
	 */
	public static final class TextCellEditor extends DefaultCellEditor implements FocusListener
	{
		private final JTextField textField;

		public TextCellEditor(JTextField tf)
		{
			super(tf);
			this.textField = tf;
			textField.addFocusListener(this);
			// Zero insets and no border let the field fill the cell exactly.
			textField.setMargin(ComponentStyler.checkBoxMargin);
			textField.setBorder(BorderFactory.createEmptyBorder());
		}

		@Override
		public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			final Component rc = super.getTableCellEditorComponent(table, value, isSelected, row, column);
			// Selecting all when editing starts makes typed input replace the old value;
			// focusGained repeats this when focus reaches the field later.
			if (rc instanceof JTextComponent)
			{
				((JTextComponent)rc).selectAll();
			}
			return rc;
		}

		@Override
		public final void focusGained(FocusEvent e)
		{
			textField.selectAll();
		}

		@Override
		public final void focusLost(FocusEvent e)
		{
		}
	}

}
