/*
 * Edits a Boolean direction cell through a combo box whose items "0" and "1" are drawn by Arrow as
 * right and left arrows. true maps to index 0 (right) and false to index 1 (left), in both
 * directions. Picking an item fires actionPerformed, which stops editing at once, and the table
 * then reads the new Boolean from getCellEditorValue.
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

// Custom CellEditor for displaying arrows in a Direction column.
class DirectionCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor
{
	private JComboBox combo = new JComboBox();
	/**
	 * By default a double click is needed to start editing with the mouse.
	 */
	private int clickCountToStart = 2;
	
	public DirectionCellEditor()
	{
		combo.addItem("0");
		combo.addItem("1");
		combo.setRenderer( new Arrow() );
		combo.setEditable( false );
		combo.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
		combo.addActionListener( this );
	}
	
	public Component getComponent()
	{
		return combo;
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
		if (combo.getSelectedIndex() == 0)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
	
	public boolean isCellEditable(EventObject anEvent)
	{
		if (anEvent instanceof MouseEvent)
		{ 
			if ( ((MouseEvent)anEvent).getClickCount() >= clickCountToStart ) 
				return true;
			else
				return false;
		}
		// Events that are not mouse events, such as key presses, start editing straight away.
		return true;
	}
	
	public boolean shouldSelectCell(EventObject anEvent)
	{
		if (anEvent instanceof MouseEvent)
		{ 
			MouseEvent e = (MouseEvent)anEvent;
			// A drag does not change the table's selected cell.
			return e.getID() != MouseEvent.MOUSE_DRAGGED;
		}
		return true;
	}
	
	public boolean stopCellEditing()
	{
		if (combo.isEditable())
		{
			combo.actionPerformed(new ActionEvent(this, 0, ""));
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
		// A value that is not a Boolean leaves the combo on whatever it showed for the previous
		// cell.
		if (value instanceof Boolean)
		{
			Boolean b = (Boolean)value;
			if (b.booleanValue())
				combo.setSelectedIndex(0);
			else
				combo.setSelectedIndex(1);
		}
		return combo;
	}

}
