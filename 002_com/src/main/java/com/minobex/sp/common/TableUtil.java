package com.minobex.sp.common;

import com.minobex.sp.client.widgets.Dialogs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.event.TableModelEvent;
import javax.swing.text.JTextComponent;

/**
 * 
 * A collection of common JTable Management functions
 *
 */
public class TableUtil 
{
	/**
	 * A view over an object that provides access to its fields
	 */
	public interface FieldProvider
	{
		/**
		 * Get the set of fields
		 * @return the set of fields identifying (and names, if applicable) fields
		 */
		public String[] getFields();
		/**
		 * Get a field's name
		 * @param fieldIndex the index of the field in the array
		 * @return the field's name
		 */
		public String getFieldName(int fieldIndex);
		/**
		 * Get a field's index
		 * @param fieldName the name of the field
		 * @return the field's index in the array of fields, -1 if not found
		 */
		public int getFieldIndex(String fieldName);
		/**
		 * Get a field
		 * @param fieldIndex the index of the field in the array
		 * @return the field's value
		 */
		public Object getValue(int fieldIndex);
		/**
		 * Set a field to a value
		 * @param fieldIndex the index of the field in the array
		 * @param newValue the new value the field is being set to
		 */
		public void setValue(int fieldIndex, Object newValue);
	}
	/** A TableModel that allows deleting rows by index */
	public static abstract class DeletableRowsTableModel extends AbstractTableModel
	{
		abstract public void removeRows(int[] rows);
	}
	/** A TableModel that allows deleting a row at an index */
	public static abstract class DeletableRowTableModel extends AbstractTableModel
	{
		abstract public void removeRow(int row);
	}
	
    public static final String TABLE_HTML_STYLE = 
		"<style>" +
		
		"/* Style of any table */" +
		"table" +
		"{" +
		"  color: #000000;" + 
		"  background-color: #FFFFFF;" + 
		"font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
		"  font-size: 12px;" +
    	"}" +
		
		"/* Title shown for each test result */" +
    	".test_title" +
    	"{" +
	    "  color: #1A1C96;" + 
	    "  background-color: #75C4ED;" +
	    "font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
	    "  font-size: 18px;" +
	    "  font-weight: bold;" +
    	"text-align: right;" +
	    "  border-top: 2px #1A1C96 solid;" +
	    "  border-bottom: 2px #1A1C96 solid;" +
	    "  margin: 0em;" +
    	"padding: 0.5em;" +
	    "  width: 100%;" + 
	    "  page-break-before: auto;" +
    	"}" +
    	
		"/* Title shown for each test result */" +
    	".top_level_summary_title" +
    	"{" +
	    "  color: #1A1C96;" + 
	    "  background-color: #75C4ED;" +
	    "font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
	    "  font-size: 14px;" +
	    "  font-weight: bold;" +
    	"text-align: left;" +
	    "  border-top: 1px #1A1C96 solid;" +
	    "  border-bottom: 1px #1A1C96 solid;" +
	    "  margin: 0em;" +
    	"padding: 0.5em;" +
	    "  width: 100%;" + 
	    "  page-break-before: auto;" +
    	"}" +
        
		"/* Graph table - A table that encapsulates a graph with a title above it */" +
        ".graph_table" +
        "{" +
		"color: #000000;" + 
		"  background-color: #FFFFFF;" +
		  "  font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
        "font-size: 10px;" +
        "  border-collapse: collapse;" +
        "/*  border: 1px solid #B0B0B0; */" +
        "}" +

        "/* Title shown above a graph */" +
        ".graph_title" +
        "{" +
		"  color: #000000;" + 
		  "  background-color: silver;" +
		  "  font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
        "  font-size: 10px;" +
        "  text-decoration: none;" +
        "}" +

        "/* Style of the graph area */" +
        ".graph_body" +
        "{" +
		"  color: #FFFFFF;" + 
		"  background-color: #FFFFFF;" + 
		"  text-decoration: none;" +
		"}" +
		
		"/* Data table */" +
        ".data_table" +
        "{" +
		"  color: #000000;" + 
		"  background-color: #F8F8F8;" +
		  "  font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
        "  font-size: 10px;" +
        "  border-collapse: collapse;" +
        "/*  border: 1px solid #B0B0B0; */" +
        "}" +

        "/* Title shown on a data table */" +
        ".data_table_title" +
        "{" +
		"  color: #000000;" + 
		  "  background-color: silver;" +
		  "  font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
        "  font-weight: bold;" +
        "  font-size: 10px;" +
        "}" +

        "/* Title shown on a data table */" +
        ".data_table_even" +
        "{" +
		"  color: #000000;" + 
		"  background-color: lightgray;" +
		  "  font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" + 
        "  font-size: 10px;" +
        "}" +
        "</style>";
    
    public static final String HTML_FOOTER = "</body></html>\n";
    
    // Characters used to indicate table sort
	public static final String UP = "&#x25B2;";
	public static final String DOWN = "&#x25BC;";


	/**
	 * Get the String in a JTable at the specified location
	 * @param tbl the JTable to operate on
	 * @param row the row of the String
	 * @param col the column of the String
	 * @return the String at that location or null
	 */
	public static final String GetStringAt(JTable tbl, int row, int col)
	{
		return (String)tbl.getValueAt(row, col);
	}

	/**
	 * Get the object in a JTable at the specified location
	 * @param tbl the JTable to operate on
	 * @param row the row of the object
	 * @param col the column of the object
	 * @param <T> T the type of object to return
	 * @return An object at that location or null
	 */
	@SuppressWarnings("unchecked")
	public static final <T> T GetValueAt(JTable tbl, int row, int col)
	{
		return (T)tbl.getValueAt(row, col);
	}

	/**
	 * Get the String in a JTable at the specified location
	 * @param model the TableModel to operate on
	 * @param row the row of the String
	 * @param col the column of the String
	 * @return the String at that location or null
	 */
	public static final String GetStringAt(TableModel model, int row, int col)
	{
		return (String)model.getValueAt(row, col);
	}

	/**
	 * Get the object in a JTable at the specified location
	 * @param model the TableModel to operate on
	 * @param row the row of the object
	 * @param col the column of the object
	 * @param <T> T the type of object to return
	 * @return An object at that location or null
	 */
	@SuppressWarnings("unchecked")
	public static final <T> T GetValueAt(TableModel model, int row, int col)
	{
		return (T)model.getValueAt(row, col);
	}
    /**
     * Write the specified JTable to a file as a CSV file
     * @param file the file to write
     * @param table the JTable with the data
     * @return null if successful, else the failure reason
     */
    public static final String ExportToCsv(File file, JTable table)
    {
    	if (file == null || table == null)
    		return "Invalid file or table";
   
    	// The row count result is not used.
    	table.getModel().getRowCount();
		FileWriter out = null;

		try
    	{
			out = new FileWriter(file);
			// The writer is closed in finally whether the export succeeds or fails.
			return ExportToCsv(out, table);
		}
		catch (IOException e1)
    	{
			return e1.getMessage();
		}
    	finally
		{
			FileUtil.Close(out);
		}
    }
    /**
     * Write the specified JTable to a file as HTML
     * @param file the file to write
     * @param docTitle the HTML document title
     * @param table the JTable with the data
     * @return null if successful, else the failure reason
     */
    public static final String ExportToHtml(File file, String docTitle, JTable table)
    {
		FileWriter out = null;

		try
    	{
			out = new FileWriter(file);
			return ExportToHtml(out, true, docTitle, true, docTitle, table);
		}
		catch (Exception e1)
    	{
			return e1.getMessage();
		}
    	finally
		{
			FileUtil.Close(out);
		}
    }
    /**
     * Write the specified JTable to a file as a CSV file
     * @param out the writer to write
     * @param table the JTable with the data
     * @return null if successful, else the failure reason
     */
    public static final String ExportToCsv(FileWriter out, JTable table)
    {
    	if (out == null || table == null)
    		return "Invalid file or table";
   
    	int numRows = table.getModel().getRowCount();

		try
    	{
	    	for (int col = 0; col < table.getModel().getColumnCount(); col++)
	    	{
	    		if (col > 0)
	    		{
	    			out.write(",");
	    		}
	    		// Commas inside names and values become semicolons, since fields are not quoted; a
	    		// header row is always written, even for an empty table.
	    		out.write(table.getModel().getColumnName(col).replace(',', ';'));
	    	}
	    	out.write("\n");
	    	
	    	for (int row = 0; row < numRows; row++)
	    	{
	    		// Cells are read from the model, so column order and any row sorting in the view
	    		// are ignored.
	    		Object val0 = GetValueAt(table.getModel(), row, 0);
	    		
    			if (val0 != null)
    			{
    				out.write(val0.toString().replace(',', ';'));
    			}
	    		
	    		for (int col = 1; col < table.getModel().getColumnCount(); col++)
	    		{
	        		out.write(",");
	    			Object val = GetValueAt(table.getModel(), row, col);
	    			
	    			if (val != null)
	    			{
	    				out.write(val.toString().replace(',', ';'));
	    			}
	    		}
	    		
	    		out.write("\n");
	    	}
	    	
	    	return null;
		}
		catch (IOException e1)
    	{
			return e1.getMessage();
		}
    }
    /**
     * Convert a JTable to HTML; write the HTML to the specified writer
     * @param out the output writer for the HTML
     * @param includeHtmlHeader if true write a HTML document header
     * @param docTitle the HTML document title if includeHtmlHeader is true
     * @param includeHtmlFooter if true write a HTML document footer
     * @param heading the heading written above the table
     * @param table to convert to html
     * @return null if successful, else failure reason
     */
    public static final String ExportToHtml(FileWriter out, boolean includeHtmlHeader, String docTitle, boolean includeHtmlFooter, String heading, JTable table)
    {
		try
    	{
			if (includeHtmlHeader)
			{
				out.write("<html><head>");
		    	out.write(TABLE_HTML_STYLE);
		    	out.write("\n<title>");
		    	out.write(docTitle);
		    	out.write("</title>\n</head><body>\n");
			}
			
			out.write("<h2>");
			out.write(heading);
			out.write("</h2>\n<table class=data_table border=1 width=100%>");

			out.write("\n<tr class=data_table_title>");
			
	    	int numRows = table.getModel().getRowCount();

			for (int col = 0; col < table.getModel().getColumnCount(); col++)
	    	{
				out.write("<td>");
				out.write(table.getModel().getColumnName(col));
				out.write("</td>");
	    	}

			out.write("</tr>");

			for (int row = 0; row < numRows; row++)
	    	{
				out.write("\n<tr");
				
				// Rows 0, 2, 4 and so on get the data_table_even class; odd rows use the table's
				// default style.
				if (row % 2 == 1)
				{
					out.write("><td>");
				}
				else
				{
					out.write(" class=data_table_even><td>");
				}

				Object val0 = GetValueAt(table.getModel(), row, 0);
				
				if (val0 != null)
				{
					// Values are written as-is with no HTML escaping.
					out.write(val0.toString());
				}
				
				for (int col = 1; col < table.getModel().getColumnCount(); col++)
				{
		    		out.write("</td><td>");
		    		
		    		Object val = GetValueAt(table.getModel(), row, col);
		    		
		    		if (val != null)
		    		{
		    			out.write(val.toString());
		    		}
				}
				
		    	out.write("</td></tr>");
	    	}

	    	out.write("</table>\n");
	    	
			if (includeHtmlFooter)
			{
		    	out.write(HTML_FOOTER);
			}
			
	    	return null;
		}
		catch (Exception e1)
    	{
			return e1.getMessage();
		}
    }
    /**
     * Complete any cell edits for the specified JTable
     * @param tbl the JTable
     */
	public static final void CompleteEdits(JTable tbl)
	{
	    // A non-null editor component means a cell is being edited, so the editing row and column
	    // are valid.
	    if (null != tbl.getEditorComponent())
		{
	    	tbl.getCellEditor(tbl.getEditingRow(),tbl.getEditingColumn()).stopCellEditing();
		}
	}
	/**
     * Cancel any cell edits for the specified JTable
     * @param tbl the JTable
     */
	public static final void CancelEdits(JTable tbl)
	{
	    if (null != tbl.getEditorComponent())
		{
	    	tbl.getCellEditor(tbl.getEditingRow(),tbl.getEditingColumn()).cancelCellEditing();
		}
	}
	/**
     * Call an ActionListener for a double click event in a JTable
     * @param tbl the JTable
     * @param r the ActionListener to be called with the details of the double click event
     */
	public static final void AddDoubleClickListener(final JTable tbl, final ActionListener r)
	{
		tbl.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // Checked on mousePressed rather than mouseClicked, so the listener runs on the
                // second press itself.
                if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1)
                {
                    int row = tbl.rowAtPoint(e.getPoint());
                    int col = tbl.columnAtPoint(e.getPoint());
                    // The row goes in the event's id field and the column in the command text,
                    // e.g. "double-click:3"; rowAtPoint gives -1 outside any row.
                    ActionEvent event = new ActionEvent(tbl, row, "double-click:" + col);
                    r.actionPerformed(event);
                }
            }
        });
	}
	/**
     * Call an ActionListener for a left mouse click in a JTable
     * @param tbl the JTable
     * @param r the ActionListener to be called with the details of the click event
     */
	public static final void AddClickCellSelectionListener(final JTable tbl, final ActionListener r)
	{
		tbl.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getButton() == MouseEvent.BUTTON1)
                {
                    int row = tbl.rowAtPoint(e.getPoint());
                    int col = tbl.columnAtPoint(e.getPoint());
                    // Fires on any left click, including each click of a double click, with the
                    // command "selection-click:" followed by the column.
                    ActionEvent event = new ActionEvent(tbl, row, "selection-click:" + col);
                    r.actionPerformed(event);
                }
            }
        });
	}
    /**
     * Utility function - enable or disable View/Edit, Delete, Move Up, and Move Down functions
     * @param tbl the JTable to use
     * @param single the component for View/Edit - enabled only if a single row is selected
     * @param any the component for Delete - enabled if at least one row is selected
     * @param up if not null (and down not null) - the Move Up component - enabled only if the selection does not start at the top of the table
     * @param down if not null (and up not null) - the Move Down component - enabled only if the selection does not end at the bottom of the table
     */
	public static final void EnableFunctions(JTable tbl, JComponent single, JComponent any, JComponent up, JComponent down)
	{
		int[] rows = tbl.getSelectedRows();
		boolean anySelected = (rows != null && rows.length > 0);
		if (single != null)
		{
			single.setEnabled(anySelected && rows.length == 1);
		}
		if (any != null)
		{
			any.setEnabled(anySelected);
		}
		// up and down are only updated when both are given.
		if (up != null && down != null)
		{
			// Enable up if the first selected row is not the top of the list;
			// enable down if the last selected row is not the last row of the list
			up.setEnabled(anySelected && rows[0] > 0);
			// Row indices are view indices, compared with the view row count.
			down.setEnabled(anySelected && rows[rows.length-1] < tbl.getRowCount()-1);
		}
	}
    /**
     * Move the selected rows in a JTable up relative to the other rows
     * @param tbl the JTable to use
     */
	public static final void MoveSelectedRowsUp(JTable tbl)
	{
		int[] rows = tbl.getSelectedRows();
		// Nothing happens when the selection includes row 0, so the block of rows always keeps its
		// shape.
		if (rows.length > 0 && rows[0] > 0)
		{
			CompleteEdits(tbl);
			// Moving rows directly needs DefaultTableModel's data vector; other models must use
			// the List overloads.
			if (!(tbl.getModel() instanceof DefaultTableModel))
				throw new RuntimeException("Table must use a DefaultTableModel");
			MoveUp(rows, (DefaultTableModel)tbl.getModel());
			UpdateSelectedRows(rows, tbl.getSelectionModel());
			// Scrolls to the new first row so the moved block stays in view.
			tbl.scrollRectToVisible(tbl.getCellRect(rows[0], 0, true));
		}
	}
    /**
     * Move the selected rows in a JTable up relative to the other rows
     * @param tbl the JTable to use
     * @param model the table's model
     * @param cols the rows to be moved
     */
	public static final void MoveSelectedRowsUp(JTable tbl, AbstractTableModel model, List cols)
	{
		MoveSelectedRowsUp(tbl , model, cols, new List[0]);
	}
    /**
     * Move the selected rows in a JTable up relative to the other rows
     * @param tbl the JTable to use
     * @param model the table's model
     * @param cols the rows to be moved
     * @param others rows for each column that should be moved as well
     */
	@SuppressWarnings("unchecked")
	public static final void MoveSelectedRowsUp(JTable tbl, AbstractTableModel model, List cols, List...others)
	{
		int[] rows = tbl.getSelectedRows();
		if (rows.length > 0 && rows[0] > 0)
		{
			CompleteEdits(tbl);
			// The first list's result array decides which selection indices shift; the other lists
			// are moved with the same rows and are expected to be the same size.
			boolean[] coords = MoveUp(rows, cols);
			for (List other : others)
			{
				MoveUp(rows, other);
			}
			// Fired once after every list is rearranged, then the saved selection is moved to
			// follow the rows.
			model.fireTableDataChanged();
			MoveUp(coords, rows);
			UpdateSelectedRows(rows, tbl.getSelectionModel());
			tbl.scrollRectToVisible(tbl.getCellRect(rows[0], 0, true));
		}
	}
    /**
     * Utility function - move a list of indices in the other list up one each
     * @param skips the list of integer indices of the items in item to be moved up
     * @param all the list whose objects are to be moved
     * @return the coordinates array to undo the moves
     */
	@SuppressWarnings("unchecked")
	public static final boolean[] MoveUp(int[] skips, List all)
	{
		boolean[] coords = new boolean[skips.length];
		int c = 0;
		for (int row : skips)
		{
			coords[c++] = MoveUp(row, all);
		}
		return coords;
	}
    /**
     * move an object in the list up one position
     * @param at object's current index
     * @param cols the list to move the object in
     */
	@SuppressWarnings("unchecked")
	public static final boolean MoveUp(int at, List cols)
	{
		// Row 0 cannot move up; returning false tells the caller to leave that index unchanged.
		if (at > 0)
		{
			Object o = cols.get(at); cols.set(at, cols.get(at-1)); cols.set(at-1, o);
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Applies the move to the selection indices: each row that actually moved goes up by one, so
	 * rows {2,3} become {1,2}.
	 */
	public static final void MoveUp(boolean[] undos, int[] skips)
	{
		for (int c = 0; c < skips.length; c++)
		{
			if (undos[c])
				skips[c]--;
		}
	}
    /**
     * move rows in a table model up one position
     * @param skips the rows to move up
     * @param model the table's model
     */
	public static final void MoveUp(int[] skips, DefaultTableModel model)
	{
		// getDataVector is changed in place, so an event must be fired before the view reflects
		// the swap.
		boolean[] coords = MoveUp(skips, model.getDataVector());
		model.fireTableDataChanged();
		MoveUp(coords, skips);
	}
    /**
     * Move the selected rows in a JTable down relative to the other rows
     * @param tbl the JTable to use
     */
	public static final void MoveSelectedRowsDown(JTable tbl)
	{
		int[] rows = tbl.getSelectedRows();
		if (rows.length > 0 && rows[rows.length-1]+1 < tbl.getRowCount())
		{
			CompleteEdits(tbl);
			if (!(tbl.getModel() instanceof DefaultTableModel))
				throw new RuntimeException("Table must use a DefaultTableModel");
			MoveDown(rows, (DefaultTableModel)tbl.getModel());
			UpdateSelectedRows(rows, tbl.getSelectionModel());
			tbl.scrollRectToVisible(tbl.getCellRect(rows[rows.length-1], 0, true));
		}
	}
    /**
     * Move the selected rows in a JTable down relative to the other rows
     * @param tbl the JTable to use
     * @param model the table's model
     * @param cols the rows to be moved
     */
	public static final void MoveSelectedRowsDown(JTable tbl, AbstractTableModel model, List cols)
	{
		MoveSelectedRowsDown(tbl, model, cols, new List[0]);
	}
    /**
     * Move the selected rows in a JTable down relative to the other rows
     * @param tbl the JTable to use
     * @param model the table's model
     * @param cols the rows to be moved
     * @param others rows for each column that should be moved as well
     */
	@SuppressWarnings("unchecked")
	public static final void MoveSelectedRowsDown(JTable tbl, AbstractTableModel model, List cols, List...others)
	{
		int[] rows = tbl.getSelectedRows();
		
		// The caller guarantees the last selected row is not the final row, so every selected row
		// can move down.
		if (rows.length > 0 && rows[rows.length-1]+1 < model.getRowCount())
		{
			CompleteEdits(tbl);
			boolean[] coords = MoveDown(rows, cols);
			for (List other : others)
			{
				MoveDown(rows, other);
			}
			model.fireTableDataChanged();
			MoveDown(coords, rows);
			UpdateSelectedRows(rows, tbl.getSelectionModel());
			tbl.scrollRectToVisible(tbl.getCellRect(rows[rows.length-1], 0, true));
		}
	}
 
    /**
     * Utility function - move a list of indices in the other list down one each
     * @param skips the list of rows to be moved
     * @param all the list whose objects are to be moved
     * @return the coord array needed to undo the move
     */
	@SuppressWarnings("unchecked")
	public static final boolean[] MoveDown(int[] skips, List all)
	{
		boolean[] coords = new boolean[skips.length];
		// Walks the rows from last to first, mirroring MoveUp, so a run of rows moves down as a
		// block: rows {1,2} in [a,b,c,d] give [a,d,b,c].
		for (int c = skips.length-1; c >= 0; c--)
		{
			coords[c] = MoveDown(skips[c], all);
		}
		return coords;
	}
    /**
     * move an object in the list down one position
     * @param at object's current index
     * @param cols the list to move the object in
     */
	@SuppressWarnings("unchecked")
	public static final boolean MoveDown(int at, List cols)
	{
		// The last element, and any negative index, cannot move down; the result is false and the
		// list is unchanged.
		if (at > -1 && at < cols.size()-1)
		{
			Object o = cols.get(at); cols.set(at, cols.get(at+1)); cols.set(at+1, o);
			return true;
		}
		else
		{
			return false;
		}
	}
	public static final void MoveDown(int[] skips, DefaultTableModel model)
	{
		boolean[] coords = MoveDown(skips, model.getDataVector());
		model.fireTableDataChanged();
		MoveDown(coords, skips);
	}
	/**
	 * Counterpart of the index update for moving up: each row that moved goes up by one index, so
	 * {1,2} becomes {2,3}.
	 */
	public static final void MoveDown(boolean[] undos, int[] skips)
	{
		for (int c = 0; c < skips.length; c++)
		{
			if (undos[c])
				skips[c]++;
		}
	}
    /**
     * Utility function - update the selected row in the table after a delete
     * @param row the last row deleted
     * @param tbl the JTable on which the row was deleted from
     */
	public static final void UpdateSelectedRow(int row, JTable tbl)
	{
		// Set the selected row to match the previous one		
		tbl.clearSelection();
		// If the deleted row was the last one, the selection moves to the new last row; an empty
		// table is left with no selection.
		if (row <= tbl.getRowCount()-1)
		{
			tbl.setRowSelectionInterval(row,row);
		}
		else
		{
			if (tbl.getRowCount() > 0)
			{
				tbl.setRowSelectionInterval(tbl.getRowCount()-1,tbl.getRowCount()-1);
			}
		}
	}
    /**
     * Utility function - update the selected rows in the table after a move, delete, etc
     * @param selectedRows the rows to select
     * @param tdt the table's selection model
     */
	public static final void UpdateSelectedRows(int[] selectedRows, ListSelectionModel tdt)
	{
		// Set the selected rows to match the previous ones		
		tdt.clearSelection();
		for (int pos = 0; pos < selectedRows.length; pos++)
		{
			if (!tdt.isSelectedIndex(selectedRows[pos]))
				tdt.addSelectionInterval(selectedRows[pos], selectedRows[pos]);
		}
	}
    /**
     * Utility function - delete the selected row in a JTable and update the selected row
     * @param tbl the JTable
     * @param dtm the model of the JTable
     */
	public static final void DeleteSelectedRow(JTable tbl, DefaultTableModel dtm)
	{
		int i = GetModelRow(tbl);
		if (0 <= i && tbl.getRowCount() > 0) 
		{			
			dtm.removeRow(i);
			UpdateSelectedRow(i, tbl);
		}
	}
	/**
     * Utility function - delete the selected row in a JTable and update the selected row
     * @param tbl the JTable
     * @param dtm the model of the JTable
     */
	public static final void DeleteSelectedRow(JTable tbl, DeletableRowTableModel dtm)
	{
		int i = GetModelRow(tbl);
		if (0 <= i && tbl.getRowCount() > 0) 
		{			
			dtm.removeRow(i);
			UpdateSelectedRow(i, tbl);
		}
	}
    /**
     * Utility function - return the first row selected in a JTable (converts the view row to a model row)
     * @param tbl the JTable
     * @return the table's model row
     */
	public static final int GetModelRow(JTable tbl)
	{
		// If nothing is selected getSelectedRow returns -1, and the callers test for a negative
		// result before deleting.
		int i = tbl.convertRowIndexToModel(tbl.getSelectedRow());
		// Any open edit is committed after the row index is taken but before the caller changes
		// the model.
		CompleteEdits(tbl);
		return i;
	}
    /**
     * Utility function - delete the selected rows in a JTable and set the selected row to the first one
     * @param tbl the JTable
     * @param dtm the model of the JTable
     */
	public static final void DeleteSelectedRows(JTable tbl, DefaultTableModel dtm)
	{
		int[] rows = GetModelRows(tbl);
		if (rows.length > 0)
		{
			// Rows come sorted and are removed from last to first so earlier removals don't shift
			// the indices still waiting.
			for (int row = rows.length-1; row >= 0; row--)
			{			
				dtm.removeRow(rows[row]);
			}
			UpdateSelectedRow(rows[0], tbl);
		}
	}
    /**
     * Utility function - delete the selected rows in a JTable and set the selected row to the first one
     * @param tbl the JTable
     * @param dtm the model of the JTable
     */
	public static final void DeleteSelectedRows(JTable tbl, DeletableRowsTableModel dtm)
	{
		int[] rows = GetModelRows(tbl);
		if (rows.length > 0)
		{
			dtm.removeRows(rows);
			UpdateSelectedRow(rows[0], tbl);
		}
	}
	/**
     * Utility function - return all selected rows in a JTable (converts all rows view rows to model rows)
     * @param tbl the JTable
     * @return the table's model rows, in ascending order (a sorted view's selection maps out of order)
     */
	public static final int[] GetModelRows(JTable tbl)
	{
		int[] rows = tbl.getSelectedRows();
		int[] modrows = new int[rows.length];
		for (int row = 0; row < rows.length; row++)
		{			
			modrows[row] = tbl.convertRowIndexToModel(rows[row]);
		}
		Arrays.sort(modrows);
		CompleteEdits(tbl);
		return modrows;
	}
    /**
     * Utility function - delete the selected rows in the table and update the selected row 
     * @param tbl the JTable to use
     */
	public static final void DeleteSelectedRows(JTable tbl)
	{
		// GetModelRows converts the indices to model rows before CompleteEdits, while the current
		// view still maps them.
		int[] modrows = GetModelRows(tbl);
		
		if (modrows.length > 0)
		{
			TableModel rowsModel = tbl.getModel();
			if (rowsModel instanceof DefaultTableModel)
			{
			    // Removes from highest index down for the same reason: deleting a low index first
			    // would shift the higher ones.
			    for (int row = modrows.length-1; row >= 0; row--)
				{			
					((DefaultTableModel)rowsModel).removeRow(modrows[row]);
				}
			}
			else if (rowsModel instanceof DeletableRowsTableModel) 
			{
				((DeletableRowsTableModel)rowsModel).removeRows(modrows);
			}
			else if (rowsModel instanceof DeletableRowTableModel)
			{
			    for (int row = modrows.length-1; row >= 0; row--)
				{			
					((DeletableRowTableModel)rowsModel).removeRow(modrows[row]);
				}
			}
			else
			{
				// Only DefaultTableModel, DeletableRowsTableModel and DeletableRowTableModel are
				// supported here.
				throw new IllegalArgumentException("JTable does not have support TableModel");
			}

			// Selects the row that now sits where the first deleted row was, or the last row if
			// that position is past the end.
			UpdateSelectedRow(modrows[0], tbl);
		}
	}
    /**
     * Utility function - delete rows from a List
     * @param rows the rows to delete
     * @param all the List of objects
     */
	@SuppressWarnings("unchecked")
	public static final void DeleteRows(int[] rows, List all)
	{
		if (rows.length > 0)
		{
			// Deleting from the end keeps the indices still to be deleted valid; rows must be in
			// ascending order for this to hold.
			for (int row = rows.length-1; row >= 0; row--)
			{			
				// The index is an int, so List.remove(int) removes by position, not by value.
				all.remove(rows[row]);
			}
		}
	}
	
	/**
	 * JPanel Cell Editor
	 * A class to allow using a JPanel as an editor in a cell
	 * When editing starts, a modal dialog is popped up
	 * If the user cancels, the dialog is closed and the original table's value remains.
	 * If the user selects OK and the validation fails, the failure is shown and the dialog is shown again.
	 * If the user selects OK and the validation succeeds; the originals values are updated from the
	 * entries and the dialog is closed
	 *
	 * @param <T> the type of objects for the specific table model
	 */
	@SuppressWarnings("serial")
	public static class JPanelCellEditor<T> extends AbstractCellEditor implements TableCellEditor, ActionListener
	{
		
		/**
		 * A JLabel reading "Editing..." fills the cell while the real editing happens in the popup
		 * dialog.
		 */
		public final JLabel editorComponent; 					// The single component for all editors as one will be active at a time
		public final String editorTitle;						// The title of the popup
    	public JDialog editorDiag; 								// The editor dialog as a modal
    	public final JPanelEditor<T> editorPanel;				// The editor panel to use as the editor dialog
    	protected int clickCountToStart = 2;					// Double click enables editing
    	public final Action editorHelp;							// The help action - associated to F1 and Ctrl+F1 if not null
    	
		public JPanelCellEditor(JPanelEditor<T> editorPanel, String editorTitle) {
			this(editorPanel, editorTitle, null);
		}
		
		public JPanelCellEditor(JPanelEditor<T> editorPanel, String editorTitle, Action help) {
			editorComponent = new JLabel();
			this.editorTitle = editorTitle;
			this.editorPanel = editorPanel;
			editorHelp = help;
			StyleUtil.Apply(editorComponent);
			editorComponent.setText("Editing...");
			// This client property is set so the label takes the default table-editor look.
			editorComponent.putClientProperty("JLabel.isTableCellEditor", true); // trick to get default editor look and feel
		}
		
		public Component getComponent()						// Returns the component which should be rendered by the cell e.g. in a panel
		{
			return editorComponent;
		}
		
		public void setClickCountToStart(int count) {
		    clickCountToStart = count;
		}
		
		public int getClickCountToStart() {
		    return clickCountToStart;
		}
		
		/**
		 * A failed validation yields origInfo, so the cell keeps the value the panel holds as its
		 * original instead of taking invalid input.
		 */
		public Object getCellEditorValue() {
		    String failure = editorPanel.validateDisplay();
			if (null == failure) {
				return editorPanel.getInfo();
			} else {
				return editorPanel.origInfo;
			}
		}
	
		public boolean isCellEditable(EventObject anEvent) {
    		if (anEvent instanceof MouseEvent) {
    			// With the default of 2, a single click selects the cell without opening the
    			// dialog; events other than mouse events always start editing.
    			return ((MouseEvent)anEvent).getClickCount() >= clickCountToStart;
    		} else {
		        return true;
		    }
		}
	
		public boolean shouldSelectCell(EventObject anEvent) {
			if (anEvent instanceof MouseEvent) {
				// Returns false for a drag, so a drag never selects the cell.
				return ((MouseEvent)anEvent).getID() != MouseEvent.MOUSE_DRAGGED;
			} else {
			    return true;
			}
		}
	
		/**
		 * Always succeeds: validation happens in the dialog loop and in getCellEditorValue, not
		 * here.
		 */
		public boolean stopCellEditing() {
			fireEditingStopped();
		    return true;
		}
		
		/**
		 * Disposing the dialog here also closes it when the table cancels the edit from outside.
		 */
		public void cancelCellEditing() {
		    fireEditingCanceled();
			if(editorDiag != null)
			{
				editorDiag.dispose();
			}
		}
	
		public void actionPerformed(ActionEvent e)
		{
			// Any action event commits the edit without calling validateDisplay;
			// getCellEditorValue still falls back to the original value if validation fails.
			stopCellEditing();
		}
		
		@SuppressWarnings("unchecked")
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			// Only one dialog exists per editor; a dialog left from an earlier edit is disposed
			// before a new one is built.
			if(editorDiag != null)
			{
				editorDiag.dispose();
				editorDiag = null;
			}
			
			final JOptionPane optionPane = new JOptionPane(editorPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    		editorDiag = new JDialog(SwingUtilities.getWindowAncestor(table), editorTitle);
    		editorDiag.setContentPane(optionPane);
    		// The panel is filled before pack so the dialog is sized for the current value.
    		editorPanel.updateDisplay((T)value);
			editorDiag.pack();
			// setOptionPane runs after pack, just before display, as JPanelEditor documents.
			editorPanel.setOptionPane(optionPane);
    		if (editorHelp != null)
    		{
    	    	editorDiag.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
    	    	editorDiag.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
        		editorDiag.getRootPane().getActionMap().put("openHelp", editorHelp);
    		}
    		
    		// The dialog loop runs after this method returns, so the table has already installed
    		// the label as the editor before the modal dialog blocks; the loop repeats while
    		// validation fails, and only a valid OK stops editing, anything else cancels.
    		SwingUtilities.invokeLater(new Runnable()
    		{
				public void run()
				{
		    		editorDiag.setLocationRelativeTo(editorComponent);
					editorDiag.setModal(true);

					optionPane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() 
					{
				        public void propertyChange(PropertyChangeEvent e)
				        {
				            String prop = e.getPropertyName();
				            if (editorDiag.isVisible() && (e.getSource() == optionPane) && prop.equals(JOptionPane.VALUE_PROPERTY))
				            {
				                // The listener validates before hiding, so an invalid OK keeps the
				                // dialog up; the loop below validates again after the dialog
				                // returns.
				                if (e.getNewValue().equals(JOptionPane.OK_OPTION))
				                {
				    				String failure = editorPanel.validateDisplay();
				    				if(failure != null)
				    				{
				    					// Resetting the value to UNINITIALIZED_VALUE keeps the
				    					// dialog open after a failed OK, and the check below skips
				    					// hiding it for that reset value.
				    					optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
				    			    	try 
									    {
				    						Dialogs.ShowErrorDialog(editorDiag, failure);
									    } catch (Throwable t) {
									    	JOptionPane.showMessageDialog(editorDiag, failure, "Error", JOptionPane.ERROR_MESSAGE);
									    }
				    					return;
				    				}
				                }
				                
				                //Hide the option pane.
				                if(!e.getNewValue().equals(JOptionPane.UNINITIALIZED_VALUE))
				                {
				                	editorDiag.setVisible(false);
				                }
				            }
				        }
				    });
					// Starts non-null so the loop body runs at least once; each pass resets it to
					// null, so only a failed validation shows the dialog again.
					String failure = "";
					while(failure != null)
					{
				    	failure = null;
						editorDiag.setVisible(true);

						Object val = optionPane.getValue();
				    	// Closing the window or choosing Cancel leaves a non-OK value, which is
				    	// treated as a cancel.
				    	if(val instanceof Integer && JOptionPane.OK_OPTION == (Integer)val)
				    	{
				    		failure = editorPanel.validateDisplay();
				    		if(failure != null)
				    		{
				    	    	try 
							    {
				    				Dialogs.ShowErrorDialog(editorDiag, failure);
							    } catch (Throwable t) {
							    	JOptionPane.showMessageDialog(editorDiag, failure, "Error", JOptionPane.ERROR_MESSAGE);
							    }
				    		} 
				    		else 
				    		{
				    			stopCellEditing();
				    		}
				    	}
				    	else
				    	{
				    		cancelCellEditing();
				    	}
				    }
				}    			
    		});
    		
	    	return editorComponent;            
		}
	}
	
	/**
	 * 
	 * An editor panel for use with a JPanelCellEditor
	 * 
	 * @param <T> the types of objects for which the specific editor wraps
	 */
	public static abstract class JPanelEditor<T> extends JPanel
	{
		protected T origInfo;
		/** Called prior to display to allow the editor to get a handle of its optionpane */
		public void setOptionPane(JOptionPane optionPane) {}
		
		/** Update the panel's display based on the specified T */
		public abstract void updateDisplay(T info);
		
		/** Validate the display; if invalid return the failure reason; else null */
		public abstract String validateDisplay();
		
		/** Get the T's info from the display */
		public abstract T getInfo();
	}

	/**
	 * 
	 * A FormattedTextCellEditor for use in JTables
	 *
	 * @param <T> the type of the wrapped JFormattedTextField
	 */
	@SuppressWarnings("serial")
	public static class FormattedTextCellEditor<T extends JFormattedTextField> extends DefaultCellEditor implements FocusListener
	{
	    private final T editorComponent;

	    public FormattedTextCellEditor(T component)
		{
			super(component);
			editorComponent = component;
	        editorComponent.addFocusListener(this);
			editorComponent.setMargin(StyleUtil.CHECKBOX_INSETS);
			editorComponent.setBorder(BorderFactory.createEmptyBorder());
		}

	    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
	        Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
	        if (c instanceof JFormattedTextField) {
	            ((JFormattedTextField)editorComponent).setValue(value);
	            editorComponent.selectAll();
	        }
	        return c;
	    }

	    public Object getCellEditorValue()
	    {
	        // The model gets the formatted field's typed value, not its plain text.
	        try {
	            editorComponent.commitEdit();
	        } catch (ParseException e) {
	            // Text that does not parse keeps the last valid value.
	        }
	        return editorComponent.getValue();
	    }

	    public void focusGained(FocusEvent e)
	    {
	    	// Selecting all on focus lets new typing replace the old value.
	    	editorComponent.selectAll();
	    }

	    public void focusLost(FocusEvent e)
	    {
	    }
	}

	/**
	 * 
	 * A TextCellEditor for use in JTables
	 *
	 */
	@SuppressWarnings("serial")
	public static class TextCellEditor extends DefaultCellEditor implements FocusListener
	{
	    private final JTextField editorComponent;

	    public TextCellEditor(JTextField component)
		{
			super(component);
			editorComponent = component;
	        editorComponent.addFocusListener(this);
			editorComponent.setMargin(StyleUtil.CHECKBOX_INSETS);
			editorComponent.setBorder(BorderFactory.createEmptyBorder());
		}

	    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
	        Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
	        if (c instanceof JTextComponent) {
	            ((JTextComponent)c).selectAll();
	        }
	        return c;
	    }

	    public void focusGained(FocusEvent e)
	    {
	    	editorComponent.selectAll();
	    }

	    public void focusLost(FocusEvent e)
	    {
	    }
	}

    /**
     * The <code>GenericTableModel</code> class is an implementation of the
     * <code>TableModel</code> interface that uses a <code>Vector</code> of
     * <code>Vector</code>s of <code>Object</code>s to store the cell
     * values of the data.
     * <p>
     * Note:
     * Will not work correctly if rows are added or removed from the dataVector directly.
     * Reason: If rows are removed from the dataVector directly, then table isn't notified.
     * Now if a row is added with addRow(), the size of the dataVector is adjusted, but it may not be the correct size.
     */
    public static abstract class GenericTableModel extends AbstractTableModel implements Serializable
    {
        /**
         * The <code>Vector</code> of <code>Vectors</code> that contains the
         * table's data values.  The vectors contained in <code>dataVector</code>
         * contain only <code>Object</code>s. The default constructor passes zero
         * it sets the size of <code>dataVector</code> to 0.
         * @see #newDataAvailable
         * @see #newRowsAdded
         * @see #setValueAt
         */
        protected Vector dataVector;
        /**
         * The <code>Vector</code> of column identifiers.
         * @see #setColumnIdentifiers(Vector)
         */
        private Vector columnIdentifiers;

        /**
         * Constructs a GenericTableModel with zero rows and zero columns.
         */
        public GenericTableModel()
        {
            this(0, 0);
        }

        private static Vector createVector(int size)
        {
            // setSize fills the vector with nulls so it really holds size entries, not only that
            // capacity.
            Vector v = new Vector(size);
            v.setSize(size);
            return v;
        }

        /**
         * Constructs a GenericTableModel with <code>rowCount</code> and
         * <code>columnCount</code> of <code>null</code> object values.
         *
         * @param rowCount           the number of rows the table holds
         * @param columnCount        the number of columns the table holds
         * @see #setValueAt
         */
        public GenericTableModel(int rowCount, int columnCount)
        {
            // All column identifiers start as null, so column names fall back to the
            // AbstractTableModel defaults (A, B, ...).
            this(createVector(columnCount), rowCount);
        }

        /**
         * Constructs a GenericTableModel with as many columns as there are elements
         * in <code>columnNames</code> and <code>rowCount</code> of <code>null</code>
         * object values.  Each column's name will be taken from the
         * <code>columnNames</code> vector.
         *
         * @param columnNames           <code>vector</code> containing the names
         *                              of the new columns; if this is
         *                              <code>null</code> then the model has no columns
         * @param rowCount          the number of rows the table holds
         * @see #setDataVector
         * @see #setValueAt
         */
        public GenericTableModel(Vector columnNames, int rowCount)
        {
            // Rows start as null entries and become empty rows of column length in justifyRows.
            this.setDataVector(createVector(rowCount), columnNames);
        }

        /**
         * Constructs a GenericTableModel with as many columns as there are elements
         * in <code>columnNames</code> and <code>rowCount</code> of <code>null</code>
         * object values.  Each column's name will be taken from the
         * <code>columnNames</code> vector.
         *
         * @param columnNames           <code>array</code> containing the names
         *                              of the new columns; if this is
         *                              <code>null</code> then the model has no columns
         * @param rowCount          the number of rows the table holds
         * @see #setDataVector
         * @see #setValueAt
         */
        public GenericTableModel(Object[] columnNames, int rowCount)
        {
            this(toVector(columnNames), rowCount);
        }

        /**
         * Constructs a GenericTableModel and initializes the table by passing
         * <code>data</code> and <code>columnNames</code>
         * to the <code>setDataVector</code> method.
         *
         * @param data               the data of the table, a <code>Vector</code>
         *                                  of <code>Vector</code>s of <code>Object</code>s
         * @param columnNames           <code>vector</code> containing the names
         *                              of the new columns
         * @see #getDataVector
         * @see #setDataVector
         */
        public GenericTableModel(Vector data, Vector columnNames)
        {
            this.setDataVector(data, columnNames);
        }

        /**
         * Constructs a GenericTableModel and initializes the table by passing
         * <code>data</code> and <code>columnNames</code>
         * to the <code>setDataVector</code> method. The first index in thhe <code>element
         * data</code> array is the row index and the second is the column index.
         *
         * @param data               the data of the table
         * @param columnNames           the names of the columns
         * @see #getDataVector
         * @see #setDataVector
         */
        public GenericTableModel(Object[][] data, Object[] columnNames)
        {
            setDataVector(data, columnNames);
        }

        /**
         * Returns the <code>Vector</code> of <code>Vectors</code> that contains
         * the table's data values.  The vectors contained in the outer vector are
         * each a single row of values.  In other words, to get to the cell at row 1,
         * column 5: <p>
         * <code>((Vector)getDataVector().elementAt(1)).elementAt(5);</code><p>
         *
         * @return  the vector of vectors containing the tables data values
         *
         * @see #newDataAvailable
         * @see #newRowsAdded
         * @see #setDataVector
         */
        public Vector getDataVector()
        {
            return dataVector;
        }

        private static Vector nonNullVector(Vector v)
        {
            return (v != null) ? v : new Vector();
        }

        /**
         * Replaces the current <code>dataVector</code> instance variable
         * with the new <code>Vector</code> of rows, <code>dataVector</code>.
         * Each row is represented in <code>dataVector</code> as a <code>Vector</code>
         * of <code>Object</code> values.
         * <code>columnIdentifiers</code> are the names of the new
         * columns.  The first name in <code>columnIdentifiers</code> is
         * mapped to column 0 in <code>dataVector</code>. Each row in
         * <code>dataVector</code> is adjusted to match the number of
         * columns in <code>columnIdentifiers</code>
         * either by truncating the <code>Vector</code> if it is too long,
         * or adding <code>null</code> values if it is too short.
         * <p>
         * A <code>null</code> value for either argument is replaced by an empty vector.
         *
         * @param   dataVector      the new data vector
         * @param   columnIdentifiers       the names of the columns
         * @see     #getDataVector
         */
        public void setDataVector(Vector dataVector, Vector columnIdentifiers)
        {
            // The given vectors are stored, not copied, so later changes made through them send no
            // notification. A null argument becomes an empty vector.
            this.dataVector = nonNullVector(dataVector);
            this.columnIdentifiers = nonNullVector(columnIdentifiers);
            justifyRows(0, getRowCount());
            // A structure change tells the table to rebuild its columns as well as its rows.
            fireTableStructureChanged();
        }

        /**
         * Replaces the value in the <code>dataVector</code> instance
         * variable with the values in the array <code>dataVector</code>.
         * The first index in the <code>Object[][]</code> array is
         * the row index and the second is the column index.
         * <code>columnIdentifiers</code> are the names of the new columns.
         *
         * @param   dataVector      the new data vector
         * @param   columnIdentifiers       the names of the columns
         * @see     #setDataVector(Vector, Vector)
         */
        public void setDataVector(Object[][] dataVector, Object[] columnIdentifiers)
        {
            Vector dataVec = null;
            if (dataVector != null)
            {
                dataVec = new Vector(dataVector.length);
                for (Object[] rowData: dataVector)
                {
                    // A null row array becomes a null row, which justifyRows then replaces with an
                    // empty row.
                    dataVec.addElement(toVector(rowData));
                }
            }
            setDataVector(dataVec, toVector(columnIdentifiers));
        }

        /**
         * Sends a <code>tableChanged</code> notification message
         * to all the listeners.
         *
         * @param   e       this <code>TableModelEvent</code> describes
         *                  where the data was inserted.
         */
        public void newDataAvailable(TableModelEvent e)
        {
            // Forwards the event without resizing any rows. newRowsAdded also sizes the new rows.
            fireTableChanged(e);
        }

        /**
         * Makes rows from..to-1 non-null and exactly getColumnCount long, padding with nulls or
         * truncating. The upper bound is exclusive.
         */
        private void justifyRows(int from, int to)
        {
            // Set the number of rows for the case when getRowCount
            // is overridden.
            dataVector.setSize(getRowCount());

            for (int i = from; i < to; i++)
            {
                // Null rows come from setSize, from a null rowData in insertRow, or from a null
                // row array.
                if (dataVector.elementAt(i) == null)
                {
                    dataVector.setElementAt(new Vector(), i);
                }
                ((Vector) dataVector.elementAt(i)).setSize(getColumnCount());
            }
        }

        /**
         * Ensures that the new rows have the correct number of columns.
         * This is accomplished by using the <code>justifyRows</code> method.
         * This method also sends out a <code>tableChanged</code> notification
         * message to all the listeners.
         *
         * @param   e       this <code>TableModelEvent</code> describes
         *                  where the data was inserted
         * @see #justifyRows
         */
        public void newRowsAdded(TableModelEvent e)
        {
            // getLastRow is inclusive while justifyRows takes an exclusive bound, hence the +1.
            justifyRows(e.getFirstRow(), e.getLastRow() + 1);
            fireTableChanged(e);
        }

        /**
         * Forwards the event to all the listeners.
         */
        public void rowsRemoved(TableModelEvent event)
        {
            // Only forwards the event. The rows must already be gone from dataVector.
            fireTableChanged(event);
        }

        /**
         * Sets the number of rows in the model.  If the new size is greater
         * than the current size, new rows are added to the end of the model.
         * If the new size is less than the current size, all
         * rows at index <code>rowCount</code> and greater are discarded.
         *
         * @see #setColumnCount
         */
        public void setNumRows(int newNumRows)
        {
            int old = getRowCount();
            if (old == newNumRows)
            {
                return;
            }
            // Shrinking drops rows at the end, and growing adds null rows that justifyRows fills.
            // Example: 5 rows set to 3 fires deleted 3..4; 2 rows set to 4 fires inserted 2..3.
            dataVector.setSize(newNumRows);
            if (newNumRows <= old)
            {
                fireTableRowsDeleted(newNumRows, old - 1);
            }
            else
            {
                justifyRows(old, newNumRows);
                fireTableRowsInserted(old, newNumRows - 1);
            }
        }

        /**
         * Same as <code>setNumRows(int)</code>.
         */
        public void setRowCount(int rowCount)
        {
            setNumRows(rowCount);
        }

        /**
         * Adds a row to the end of the model.  The new row will contain
         * <code>null</code> values unless <code>rowData</code> is specified.
         * Notification of the row being added will be generated.
         *
         * @param   rowData         optional data of the row being added
         */
        public void addRow(Vector rowData)
        {
            insertRow(getRowCount(), rowData);
        }

        /**
         * Adds a row to the end of the model.  The new row will contain
         * <code>null</code> values unless <code>rowData</code> is specified.
         * Notification of the row being added will be generated.
         *
         * @param rowData            optional data of the row being added
         */
        public void addRow(Object[] rowData)
        {
            addRow(toVector(rowData));
        }

        /**
         * Inserts a row at <code>row</code> in the model.  The new row
         * will contain <code>null</code> values unless <code>rowData</code>
         * is specified.  Notification of the row being added will be generated.
         *
         * @param row               the row index of the row to be inserted
         * @param rowData           optional data of the row being added
         * @exception ArrayIndexOutOfBoundsException        if the row was invalid
         */
        public void insertRow(int row, Vector rowData)
        {
            // row may equal getRowCount to append, and a larger value throws. A null rowData
            // becomes an empty row of column length.
            dataVector.insertElementAt(rowData, row);
            justifyRows(row, row + 1);
            fireTableRowsInserted(row, row);
        }

        /**
         * Inserts a row at <code>row</code> in the model.  The new row
         * will contain <code>null</code> values unless <code>rowData</code>
         * is specified.  Notification of the row being added will be generated.
         *
         * @param row               the row index of the row to be inserted
         * @param rowData           optional data of the row being added
         * @exception ArrayIndexOutOfBoundsException        if the row was invalid
         */
        public void insertRow(int row, Object[] rowData)
        {
            insertRow(row, toVector(rowData));
        }

        private static int gcd(int i, int j)
        {
            // Euclid's algorithm, for example gcd(5, 2) = 1 and gcd(4, 6) = 2.
            return (j == 0) ? i : gcd(j, i % j);
        }

        /**
         * Moves one or more rows from <code>startIndex</code> to
         * <code>endIndex</code> to <code>toIndex</code>.
         * <p>
         * RowsRemoved and rowsInserted events are not fired.
         * Instead, a single rowsUpdated event is fired to describe the move.
         *
         * @param startIndex        the starting row to be moved
         * @param endIndex          the ending row to be moved
         * @param toIndex           the destination of the row(s) to be moved
         * @throws ArrayIndexOutOfBoundsException if any of the indices are
         *              outside the model's range
         */
        public void moveRow(int startIndex, int endIndex, int toIndex)
        {
            // Treats the move as a rotation of one block: the moved rows plus the rows they pass
            // over. Example with 6 rows: moveRow(1, 2, 4) gives shift 3 and block 1..5. Rows 1-2
            // end up at 4-5 and rows 3-5 at 1-3. moveRow(3, 4, 1) gives shift -2 and block 1..4,
            // and rows 3-4 end up at 1-2.
            int shift = toIndex - startIndex; // The shift
            int first, last; // First and last row of the block that is rotated
            if (shift < 0)
            {
                first = toIndex;
                last = endIndex;
            }
            else
            {
                first = startIndex;
                last = toIndex + endIndex - startIndex;
            }
            // Rotate the block [first, last] by the shift
            Vector v = dataVector;
            int size = last + 1 - first;
            // r is how far ahead, inside the block, each position reads its new element from. With
            // a negative shift r is larger than size (block 1..4 with shift -2 gives r = 6), and
            // the modulo below brings it back into range.
            int r = size - shift;
            // The rotation splits into gcd(size, r) separate cycles, each walked once with a
            // single saved element, so every row moves exactly once. Example: size 4 with r 6
            // gives 2 cycles, positions (0,2) and (1,3). A shift of 0 gives r = size, every inner
            // loop is empty, and nothing changes.
            int g = gcd(size, r);
            for (int i = 0; i < g; i++)
            {
                int to = i;
                Object saved = v.elementAt(first + to);
                for (int from = (to + r) % size; from != i; from = (from + r) % size)
                {
                    v.setElementAt(v.elementAt(first + from), first + to);
                    to = from;
                }
                v.setElementAt(saved, first + to);
            }
            // Listeners get one update event covering [first, last] instead of removals and
            // insertions, so they see those rows as changed in place.
            fireTableRowsUpdated(first, last);
        }

        /**
         * Removes the row at <code>row</code> from the model.  Notification
         * of the row being removed will be sent to all the listeners.
         *
         * @param row               the row index of the row to be removed
         * @exception ArrayIndexOutOfBoundsException         if the row was invalid
         */
        public void removeRow(int row)
        {
            // Throws for an invalid row, before any event is fired.
            dataVector.removeElementAt(row);
            fireTableRowsDeleted(row, row);
        }

        /**
         * Replaces the column identifiers in the model.  If the number of
         * <code>newIdentifier</code>s is greater than the current number
         * of columns, new columns are added to the end of each row in the model.
         * If the number of <code>newIdentifier</code>s is less than the current
         * number of columns, all the extra columns at the end of a row are
         * discarded.
         *
         *
         * @param   columnIdentifiers       vector of column identifiers. If
         *                                  <code>null</code> then just remove the
         *                                  columns
         * @see     #setNumRows
         */
        public void setColumnIdentifiers(Vector columnIdentifiers)
        {
            // Keeps the current rows, resizes each one to the new column count, and fires a
            // structure change.
            setDataVector(dataVector, columnIdentifiers);
        }

        /**
         * Equivalent to <code>setColumnIdentifiers(Vector)</code>.
         */
        public void setColumnIdentifiers(Object[] newIdentifiers)
        {
            setColumnIdentifiers(toVector(newIdentifiers));
        }

        /**
         * Sets the number of columns in the model.  If the new size is greater
         * than the current size, new columns are added to the end of the model
         * with <code>null</code> cell values.  If the new size is less than
         * the current size, all columns at index <code>columnCount</code> and
         * greater are discarded.
         *
         *
         * @see #setNumRows
         */
        public void setColumnCount(int columnCount)
        {
            // Shrinking discards trailing cells. New columns have null identifiers, so their names
            // fall back to the defaults.
            columnIdentifiers.setSize(columnCount);
            justifyRows(0, getRowCount());
            fireTableStructureChanged();
        }

        /**
         * Adds a column to the model.  The new column will have the
         * identifier <code>columnName</code> and <code>null</code> entries.
         *
         * @param   columnName              identifier of the column being added
         */
        public void addColumn(Object columnName)
        {
            addColumn(columnName, (Vector) null);
        }

        /**
         * Adds a column to the model.  The new column will have the
         * identifier <code>columnName</code>.  <code>columnData</code> is an
         * optional <code>vector</code> of values for the new column.  If it is
         * specified then it must be large enough to have
         * a value for every row in the model.  If it is not specified then the
         * the entries for the new column will be <code>null</code>.
         *
         * @param   columnName              identifier of the column being added
         * @param   columnData              optional vector of values for the new column
         */
        public void addColumn(Object columnName, Vector columnData)
        {
            columnIdentifiers.addElement(columnName);
            if (columnData != null)
            {
                int columnSize = columnData.size();
                // Column data longer than the model adds rows, and shorter data leaves the
                // remaining cells null. Example: 3 rows and 5 values give 5 rows, and rows 3-4 are
                // null except in the new column.
                if (columnSize > getRowCount())
                {
                    dataVector.setSize(columnSize);
                }
                justifyRows(0, getRowCount());
                // The identifier was appended above, so the new column is the last one.
                int newColumn = getColumnCount() - 1;
                for (int i = 0; i < columnSize; i++)
                {
                    Vector row = (Vector) dataVector.elementAt(i);
                    row.setElementAt(columnData.elementAt(i), newColumn);
                }
            }
            else
            {
                justifyRows(0, getRowCount());
            }
            fireTableStructureChanged();
        }

        /**
         * Adds a column to the model.  The new column will have the
         * identifier <code>columnName</code>.  <code>columnData</code> is an
         * optional array of values for the new column.  If it is specified
         * then it must be large enough to have a value for every row in the
         * model.  If it is not specified then the entries for the new column
         * will be <code>null</code>.
         *
         * @param columnName                identifier of the column being added
         * @param columnData                optional array of values for the new column
         */
        public void addColumn(Object columnName, Object[] columnData)
        {
            addColumn(columnName, toVector(columnData));
        }

        /**
         * Returns the number of rows in this data table.
         *
         * @return  the number of rows in the model
         * @see #getColumnCount
         */
        @Override
        public int getRowCount()
        {
            return dataVector.size();
        }

        /**
         * Returns the number of columns in this data table.
         *
         * @return the number of columns in the model
         * @see #getRowCount
         */
        @Override
        public int getColumnCount()
        {
            return columnIdentifiers.size();
        }

        /**
         * Returns the column name.
         *
         * @param   column  The column being queried
         * @return a string containing the default name of <code>column</code>
         */
        @Override
        public String getColumnName(int column)
        {
            Object id = null;
            // An index out of range, or a null identifier, falls back to the AbstractTableModel
            // letter names.
            if (column < (columnIdentifiers.size()) && (column >= 0))
            {
                id = (columnIdentifiers.elementAt(column));
            }
            return (id == null) ? super.getColumnName(column) : id.toString();
        }

        /**
         * Returns <code>true</code> regardless of parameter values.
         *
         * @param   row             the row whose value is to be queried
         * @param   column          the column whose value is to be queried
         * @return  true
         * @see #setValueAt
         */
        @Override
        public boolean isCellEditable(int row, int column)
        {
            // Every cell is editable, whatever the row or column.
            return true;
        }

        //
        // Manipulating data methods
        //
        /**
         * Returns an attribute value for the cell at <I>row</I>
         * and <I>column</I>.
         *
         * @param   row             the row whose value is to be queried
         * @param   column          the column whose value is to be queried
         * @return  the value Object at the specified cell
         * @exception  ArrayIndexOutOfBoundsException  if an invalid row or
         *               column was given
         */
        @Override
        public Object getValueAt(int row, int column)
        {
            Vector rowVector = (Vector) dataVector.elementAt(row);
            return (rowVector.elementAt(column));
        }

        /**
         * Sets the object value for the cell at <code>column</code> and
         * <code>row</code>.  <code>aValue</code> is the new value.  This method
         * Will generate a <code>tableChanged</code> notification.
         *
         * @param   aValue          the new value; this can be null
         * @param   row             the row whose value is to be changed
         * @param   column          the column whose value is to be changed
         * @exception  ArrayIndexOutOfBoundsException  if an invalid row or
         *               column was given
         * @see #getValueAt
         * @see #isCellEditable
         */
        @Override
        public void setValueAt(Object aValue, int row, int column)
        {
            Vector rowVector = (Vector) dataVector.elementAt(row);
            rowVector.setElementAt(aValue, column);
            // Fires an update for that single cell only.
            fireTableCellUpdated(row, column);
        }

        /**
         * Returns a vector that contains the same objects as the array.
         * @param anArray  the array to be converted
         * @return  the new vector; if <code>anArray</code> is <code>null</code>,
         *                  returns <code>null</code>
         */
        private static Vector toVector(Object[] anArray)
        {
            // Returns null for a null array, which setDataVector and nonNullVector turn into an
            // empty vector.
            if (anArray == null)
            {
                return null;
            }
            Vector v = new Vector(anArray.length);
            for (Object o: anArray)
            {
                v.addElement(o);
            }
            return v;
        }
    }
}
