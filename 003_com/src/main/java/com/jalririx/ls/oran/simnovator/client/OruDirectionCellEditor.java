/*
 * Edits a Boolean table cell through a non-editable combo box holding "0" and "1". Index 0 maps to
 * true and index 1 to false, both when loading the cell and when returning the edited value. Every
 * pick in the combo box fires this editor's action listener, which stops editing at once, so a
 * single selection commits the value. With a mouse, editing starts only after clickCountToStart
 * clicks, 2 by default.
 */
package com.jalririx.ls.oran.simnovator.client;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

class OruDirectionCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor
{
	private JComboBox comboBox = new JComboBox();
	private int clickCountToStart = 2;

	public OruDirectionCellEditor()
	{
		comboBox.addItem("0");
		comboBox.addItem("1");
		comboBox.setRenderer(new Arrow());
		comboBox.setEditable(false);
		comboBox.putClientProperty("JComboBox.isTableCellEditor",Boolean.TRUE);
		// The listener is added after the items, so selecting the first item while filling the
		// list does not trigger stopCellEditing.
		comboBox.addActionListener(this);
	}

	public Component getComponent()
	{
		return comboBox;
	}

	public void setClickCountToStart(int count)
	{
		clickCountToStart = count;
	}

	public int getClickCountToStart()
	{
		return clickCountToStart;
	}

	public Object getCellEditorValue()
	{
		// Index 0 gives true, and any other index, including -1 for no selection, gives false.
		return comboBox.getSelectedIndex() == 0 ? true : false;
	}

	public boolean isCellEditable(EventObject e)
	{
		if (e instanceof MouseEvent)
		{
			// With the default of 2, a single click does not start editing. Events that are not
			// mouse events always do.
			if (((MouseEvent) e).getClickCount() >= clickCountToStart)
				return true;
			else
				return false;
		}

		return true;
	}

	public boolean shouldSelectCell(EventObject eo)
	{
		if (eo instanceof MouseEvent)
		{
			MouseEvent me = (MouseEvent)eo;

			// A drag does not move the table's selection to this cell.
			if (me.getID() == MouseEvent.MOUSE_DRAGGED)
				return false;
			else
				return true;
		}

		return true;
	}

	public boolean stopCellEditing()
	{
		if (comboBox.isEditable())
		{
			// Notify the combo box that editing has stopped
			comboBox.actionPerformed(new ActionEvent(this, 0, ""));
		}
		fireEditingStopped();
		return true;
	}

	public void cancelCellEditing()
	{
		fireEditingCanceled();
	}

	public void actionPerformed(ActionEvent e)
	{
		stopCellEditing();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// A non-Boolean value, null included, keeps the combo box's previous selection.
		if (value instanceof Boolean)
		{
			if ((Boolean)value)
			{
				comboBox.setSelectedIndex(0);
			}
			else
			{
				comboBox.setSelectedIndex(1);
			}
		}
		return comboBox;
	}
}
