/*
 * Edits a JTable cell in a modal TextEditor dialog opened for the cell's value, while the cell
 * itself shows an "Editing..." label. Mouse editing starts only at the set click count, two by
 * default. The dialog's text is returned as the new value, and stopping or cancelling tells the
 * table's listeners through the AbstractCellEditor events.
 */
package com.minobex.sp.common;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/** 
 *  Implements basic JTable editor that opens a popup dialog
 *  to edit the cell text.
 *
 */

public class TextAreaTableCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{ 
	/**
	 * Component shown in the cell while editing.
	 */
	public final JLabel editorComponent;

	/**
	 * Common dialog to edit text area.
	 */
	public TextEditor editorDiag;

    /**
     * Dialog Title.
     */
    public String dialogTitle;
	
    /**
     * Number of mouse clicks before cell is editable.
     */
	protected int clickCountToStart;

    /**
     * Constructor.
     * 
     * Creates the cell editor.
     */
    public TextAreaTableCellEditor(String colName)
    {
        clickCountToStart = 2;
        editorComponent = new JLabel();
        StyleUtil.Apply( editorComponent );
        editorComponent.setText("Editing...");
        editorComponent.putClientProperty("JLabel.isTableCellEditor", Boolean.TRUE);
        dialogTitle = colName;
    }

    public Component getComponent()
    {
        return editorComponent;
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
	    // Returns null when no dialog was opened, which happens when the cell value was null.
	    if( editorDiag != null )
	    {
            return editorDiag.text.getText();
	    }
	    else
	        return null;
	}

	public boolean isCellEditable(EventObject e)
	{
		// Mouse events need the set number of clicks; keyboard and other triggers start editing at
		// once.
		if(e instanceof MouseEvent)
			return ((MouseEvent)e).getClickCount() >= clickCountToStart;
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent)
	{
        if( anEvent instanceof MouseEvent )
		{
            // A drag does not select the cell.
            return ( ((MouseEvent)anEvent).getID() != MouseEvent.MOUSE_DRAGGED );
        } 
        else
        {
            return true;
        }
	}
    
	public boolean stopCellEditing()
	{
		// Only notifies listeners; the dialog is not disposed here, unlike in cancelCellEditing.
		fireEditingStopped();
        return true;
	}

	public void cancelCellEditing()
	{
		fireEditingCanceled();
        
        if( editorDiag != null )
        {
            editorDiag.dispose();
        }
	}
	
	public void actionPerformed(ActionEvent e)
	{
		stopCellEditing();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
        // Clears the old dialog first, so a null value leaves none and getCellEditorValue returns
        // null.
        editorDiag = null;
        if( value != null )
	    {
	        editorDiag = new TextEditor(table, this, value);
	        editorDiag.setModal(true);
	        editorDiag.setTitle(dialogTitle);
	        
	        // setVisible on a modal dialog blocks until it closes, so opening it later lets this
	        // method return and the table install the label first.
	        SwingUtilities.invokeLater(new Runnable()
	        {
        
	            public void run()
	            {
	                editorDiag.setLocationRelativeTo(editorComponent);
	                editorDiag.setVisible(true);                
	            }
	        });
	    }

	    return editorComponent;
	}
    
}
