package com.minobex.sp.common;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

public class TableUtil
{
    /**
     * ExportToHtml uses the data_table, data_table_title and data_table_even classes. It writes
     * this block inside the head when a header is requested.
     */
    public static final String TABLE_HTML_STYLE = "<style>" +
            "/* Style of any table */" +
            "table" +
            "{" +
            "  color: #000000;" +
            "  background-color: #FFFFFF;" +
            "font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
            "  font-size: 12px;" +
            "}" +
            "" +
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
            "" +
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
            "" +
            "" +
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
            "" +
            "" +
            "/* Title shown above a graph */" +
            ".graph_title" +
            "{" +
            "  color: #000000;" +
            "  background-color: silver;" +
            "  font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
            "  font-size: 10px;" +
            "  text-decoration: none;" +
            "}" +
            "" +
            "" +
            "/* Style of the graph area */" +
            ".graph_body" +
            "{" +
            "  color: #FFFFFF;" +
            "  background-color: #FFFFFF;" +
            "  text-decoration: none;" +
            "}" +
            "" +
            "" +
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
            "" +
            "" +
            "/* Title shown on a data table */" +
            ".data_table_title" +
            "{" +
            "  color: #000000;" +
            "  background-color: silver;" +
            "  font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
            "  font-weight: bold;" +
            "  font-size: 10px;" +
            "}" +
            "" +
            "" +
            "/* Title shown on a data table */" +
            ".data_table_even" +
            "{" +
            "  color: #000000;" +
            "  background-color: lightgray;" +
            "  font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
            "  font-size: 10px;" +
            "}" + 
            "" +
            "</style>";
    
    /**
     * Closes the body and html tags opened by the header in ExportToHtml.
     */
    public static final String HTML_FOOTER = "</body></html>\n";
    
    /**
     * HTML character references for up- and down-pointing triangles.
     */
    public static final String UP = "&#x25B2;";
    public static final String DOWN = "&#x25BC;";
    
    /**
     * Get a string value from a specific row and column of a table. 
     * @param table The table to get the data from
     * @param row   The row to get the data from
     * @param col   The column to get the data from
     * @return The data as a string. The data at that location should be a string
     */
    public static final String GetStringAt(JTable table, int row, int col)
    {
        // A non-String cell throws ClassCastException here. A null cell is returned as null.
        return (String)table.getValueAt(row, col);
    }

    /**
     * Get a value from a specific row and column of a table. 
     * @param table The table to get the data from
     * @param row   The row to get the data from
     * @param col   The column to get the data from
     * @return The data cast to the requested type
     */
    public static final <T> T  GetValueAt(JTable table, int row, int col)
    {
        // The cast to T is unchecked and erased, so a wrong type only fails where the caller uses
        // the result.
        return (T)table.getValueAt(row, col);
    }

    /**
     * Get a string value from a specific row and column of a table. 
     * @param model The table model to get the data from
     * @param row   The row to get the data from
     * @param col   The column to get the data from
     * @return The data as a string. The data at that location should be a string
     */
    public static final String GetStringAt(TableModel model, int row, int col)
    {
        // A non-String cell throws ClassCastException here. A null cell is returned as null.
        return (String)model.getValueAt(row, col);
    }

    /**
     * Get a value from a specific row and column of a table. 
     * @param model The table model to get the data from
     * @param row   The row to get the data from
     * @param col   The column to get the data from
     * @return The data cast to the requested type
     */
    public static final <T> T  GetValueAt(TableModel model, int row, int col)
    {
        // The cast to T is unchecked and erased, like the JTable overload.
        return (T)model.getValueAt(row, col);
    }

    /**
     * Deletable row model
     */
    public static abstract class DeletableRowTableModel extends AbstractTableModel
    {
        /**
         * DeleteSelectedRow and DeleteSelectedRows pass model indexes, one row per call, from the
         * highest index to the lowest.
         */
        public abstract void removeRow(int row);
    }

    /**
     * Deletable rows model
     */
    public static abstract class DeletableRowsTableModel extends AbstractTableModel
    {
        /**
         * Receives all selected model indexes in a single call.
         */
        public abstract void removeRows(int[] rows);
    }

    /**
     * Export the table data to a file.
     * @param file  The file to write to
     * @param table The table to export   
     * @return null if successful, otherwise the error message
     */
    public static final String ExportToCsv(File file, JTable table)
    {
        // A null file or table returns a message and nothing is created on disk.
        if (file == null || table == null)
        {
            return "Invalid file or table";
        }
        final int rows = table.getModel().getRowCount();
        FileWriter fwriter = null;
        try
        {
            // The writer is created inside the try, so a failing constructor is reported as the
            // returned message. The finally block closes it whether or not writing succeeded.
            return ExportToCsv(fwriter = new FileWriter(file), table);
        }
        catch (IOException e)
        {
            return e.getMessage();
        }
        finally
        {
            IoUtil.closeQuietly(fwriter);
        }
    }

    /**
     * Export the table data to a HTML file.
     * @param file  The file to write to
     * @param title The title of the page and of the table
     * @param table The table to export   
     * @return null if successful, otherwise the error message
     */
    public static final String ExportToHtml(File file, final String title, JTable table)
    {
        FileWriter fwriter = null;
        try
        {
            // Writes a complete page, using the same title for the page and the table heading.
            return ExportToHtml(fwriter = new FileWriter(file), true, title, true, title, table);
        }
        catch (Exception e)
        {
            return e.getMessage();
        }
        finally
        {
            IoUtil.closeQuietly(fwriter);
        }
    }

    /**
     * Export the table data to a CSV file.
     * @param fwriter The writer to write to
     * @param table The JTable to export   
     * @return null if successful, otherwise the error message
     */
    public static final String ExportToCsv(FileWriter fwriter, JTable table)
    {
        if (fwriter == null || table == null)
        {
            return "Invalid file or table";
        }

        // Reads the model, not the view, so sorting, filtering and column moves in the table are
        // not reflected in the file.
        final int rows = table.getModel().getRowCount();
        try
        {
            for (int col = 0; col < table.getModel().getColumnCount(); col++)
            {
                if (col > 0)
                {
                    fwriter.write(",");
                }
                // Fields are not quoted, so commas in names and values become semicolons to keep
                // the field count per line. Example: "1,5" is written as "1;5".
                fwriter.write(table.getModel().getColumnName(col).replace(',', ';'));
            }
            fwriter.write("\n");
            Object val;
            for (int row = 0; row < rows; row++) 
            {
                // A null cell gives an empty field, for example a row (a, null, c) is written as
                // "a,,c".
                if ((val = GetValueAt(table.getModel(), row, 0)) != null)
                {
                    fwriter.write(val.toString().replace(',', ';'));
                }
                for (int col = 1; col < table.getModel().getColumnCount(); col++)
                {
                    fwriter.write(",");
                    if ((val = GetValueAt(table.getModel(), row, col)) != null)
                    {
                        fwriter.write(val.toString().replace(',', ';'));
                    }
                }
                fwriter.write("\n");
            }
            // null means the export succeeded.
            return null;
        }
        catch (IOException e)
        {
            return e.getMessage();
        }
    }


    /**
     * Export the table data to a HTML file.
     * @param fwriter The writer to write to
     * @param table The JTable to export   
     * @return null if successful, otherwise the error message
     */
    public static final String ExportToHtml(FileWriter fwriter, boolean writeHeader, String title, boolean writeFooter, String summaryTitle, JTable table)
    {
        try
        {
            // writeHeader and writeFooter let several tables share one page: the first call writes
            // the head and the last writes the footer.
            if (writeHeader)
            {
                fwriter.write("<html><head>");
                fwriter.write(TABLE_HTML_STYLE);
                fwriter.write("\n<title>");
                fwriter.write(title);
                fwriter.write("</title>\n</head><body>\n");
            }
            fwriter.write("<h2>");
            fwriter.write(summaryTitle);
            fwriter.write("</h2>\n<table class=data_table border=1 width=100%>");

            fwriter.write("\n<tr class=data_table_title>");
            // Like the CSV export, this reads the model, not the view.
            final int rows = table.getModel().getRowCount();
            for (int col = 0; col < table.getModel().getColumnCount(); col++)
            {
                fwriter.write("<td>");
                fwriter.write(table.getModel().getColumnName(col));
                fwriter.write("</td>");
            }
            fwriter.write("</tr>");

            Object val;
            for (int r = 0; r < rows; r++)
            {
                fwriter.write("\n<tr");
                // Row 0, and every second row after it, gets the data_table_even class, so shading
                // starts on the first data row.
                if(r % 2 == 1) 
                {
                    fwriter.write("><td>");
                }
                else 
                {
                    fwriter.write(" class=data_table_even><td>");
                }
                if ((val = GetValueAt(table.getModel(), r, 0)) != null)
                {
                    fwriter.write(val.toString());
                }
                for (int c = 1; c < table.getModel().getColumnCount(); c++)
                {
                    fwriter.write("</td><td>");
                    if ((val = GetValueAt(table.getModel(), r, c)) != null)
                    {
                        fwriter.write(val.toString());
                    }
                }
                fwriter.write("</td></tr>");
            }

            fwriter.write("</table>\n");

            if (writeFooter)
            {
                fwriter.write(HTML_FOOTER);
            }
            return null;
        }
        catch (Exception e)
        {
            return e.getMessage();
        }
    }

    /**
     * Complete any edits that are in progress
     */
    public static final void CompleteEdits(JTable table)
    {
        // Complete any in progress edits
        if (table.getEditorComponent() != null)
        {
            // getEditorComponent is non-null only while a cell is being edited. The editor's
            // return value is ignored, so an editor that refuses to stop stays active.
            table.getCellEditor(table.getEditingRow(), table.getEditingColumn()).stopCellEditing();
        }        
    }

    /**
     * Cancel any edits that are in progress
     */
    public static final void CancelEdits(JTable table)
    {
        // Cancel any in progress edits
        if (table.getEditorComponent() != null)
        {
            // Cancelling drops the value typed into the editor.
            table.getCellEditor(table.getEditingRow(), table.getEditingColumn()).cancelCellEditing();
        }        
    }

    /**
     * Add a double-click listener to a table
     */
    public static final void AddDoubleClickListener(JTable table, final ActionListener listener)
    {
        table.addMouseListener(new MouseAdapter() 
        {
            @Override
            public void mousePressed(MouseEvent evt) 
            {
                // Fires on the second press of the left button, not on release. The event id
                // carries the view row, -1 outside any row. The command carries the view column,
                // for example "double-click:3".
                if (evt.getClickCount() == 2 && evt.getButton() == MouseEvent.BUTTON1) 
                {
                    final int row = table.rowAtPoint(evt.getPoint());
                    final int col = table.columnAtPoint(evt.getPoint());
                    listener.actionPerformed(new ActionEvent(table, row, "double-click:" + col));
                }
            }
        });
    }

    /**
     * Add a click-on-cell listener to a table
     */
    public static final void AddClickCellSelectionListener(JTable table, final ActionListener listener)
    {
        table.addMouseListener(new MouseAdapter() 
        {
            @Override
            public void mouseClicked(MouseEvent evt) 
            {
                // mouseClicked reports every click, so a double click delivers two events, the
                // first with click count 1. The column follows "selection-click:" in the command.
                if (evt.getButton() == MouseEvent.BUTTON1)
                {
                    final int row = table.rowAtPoint(evt.getPoint());
                    final int col = table.columnAtPoint(evt.getPoint());
                    listener.actionPerformed(new ActionEvent(table, row, "selection-click:" + col));
                }
            }
        });
    }

    /**
     * Enable a button based on the number of rows selected in a table.
     */
    public static final void EnableFunctions(JTable table, JComponent onlyOneSelected, JComponent anyOneSelected, JComponent upBtn, JComponent downBtn)
    {
        boolean enabled;
        int[] rows;
        // getSelectedRows gives ascending indexes. enabled is false for an empty selection, and
        // every rows access below is guarded by it.
        if ((rows = table.getSelectedRows()) != null && rows.length > 0)
        {
            enabled = true;
        }
        else
        {
            enabled = false;
        }

        if (onlyOneSelected != null)
        {
            // Enabled only when exactly one row is selected.
            onlyOneSelected.setEnabled(enabled && rows.length == 1);
        }

        if (anyOneSelected != null)
        {
            anyOneSelected.setEnabled(enabled);
        }

        // Up and down are set only when both are given. Up needs the first selected row below the
        // top, and down needs the last selected row above the bottom.
        if (upBtn != null && downBtn != null)
        {
            upBtn.setEnabled(enabled && rows[0] > 0);
            downBtn.setEnabled(enabled && rows[rows.length - 1] < (table.getRowCount() - 1));
        }
    }

    /**
     * Move the selected rows up on the table display
     */
    public static final void MoveSelectedRowsUp(JTable table)
    {
        int[] rows;
        // Nothing happens with no selection or when the first selected row is already at the top.
        if ((rows = table.getSelectedRows()).length > 0 && rows[0] > 0)
        {
            CompleteEdits(table);
            TableModel tm = table.getModel();
            if (tm instanceof GenericTableModel)
            {
                MoveUp(rows, (GenericTableModel)tm);
            }
            else
            {
                // Any in-progress edit has already been committed when a model other than
                // GenericTableModel is rejected.
                throw new RuntimeException("Table must use a GenericTableModel");
            }
            // rows now holds the new positions, so the selection follows the moved rows.
            UpdateSelectedRows(rows, table.getSelectionModel());
            table.scrollRectToVisible(table.getCellRect(rows[0], 0, true));
        }
    }

    /**
     * Move the selected rows up on the table display
     */
    public static final void MoveSelectedRowsUp(JTable table, AbstractTableModel model, List list)
    {
        MoveSelectedRowsUp(table, model, list, new List[0]);
    }

    /**
     * Move the selected rows up on the table display
     */
    public static final void MoveSelectedRowsUp(JTable table, AbstractTableModel model, List list, List ... other)
    {
        int[] rows;
        if ((rows = table.getSelectedRows()).length > 0 && rows[0] > 0)
        {
            CompleteEdits(table);
            // Only the first list's flags adjust the indexes. The other lists must match it in
            // length and order so their rows stay aligned.
            boolean[] moved = MoveUp(rows, list);
            for (List ls: other)
            {
                MoveUp(rows, ls);
            }
            // Fired before the selection is restored. A full data-changed event makes JTable clear
            // its selection, so reselecting first would be lost.
            model.fireTableDataChanged();
            MoveUp(moved, rows);
            UpdateSelectedRows(rows, table.getSelectionModel());
            table.scrollRectToVisible(table.getCellRect(rows[0], 0, true));
        }
    }

    /**
     * Move a set of indexes in a list up by 1
     */
    public static final boolean[] MoveUp(int[] indexes, List list)
    {
        // Indexes must be ascending. Each entry swaps with the one above it, so a block of entries
        // moves up as one. Example: list [a,b,c,d] with indexes {1,2} becomes [b,a,c,d], then
        // [b,c,a,d]. Index 0 stays in place and is marked false.
        boolean[] moved = new boolean[indexes.length];
        int i = 0;
        for (int index: indexes)
        {
            moved[i++] = MoveUp(index, list);
        }
        return moved;
    }

    /**
     * Move the given index in a list up by 1
     */
    public static final boolean MoveUp(int index, List list)
    {
        // Index 0 has nothing above it. false means the entry was not swapped.
        if (index > 0)
        {
            Object val = list.get(index);
            list.set(index, list.get(index - 1));
            list.set(index - 1, val);
            return true;
        }
        return false;
    }

    /**
     * Update a set of indexes by subtracting 1 for all indexes that have moved
     */
    public static final void MoveUp(boolean[] moved, int[] indexes)
    {
        // Only swapped entries get a new index, so a selection built from these indexes follows
        // the rows. moved and indexes must have the same length, as returned by MoveUp(int[],
        // List).
        for (int i = 0; i < indexes.length; ++i)
        {
            if (moved[i])
            {
                --indexes[i];
            }
        }
    }

    public static final void MoveUp(int[] rows, DefaultTableModel model)
    {
        // getDataVector returns the model's live vector, so the swaps change the model directly
        // and the event is fired by hand.
        boolean[] up = MoveUp(rows, model.getDataVector());
        model.fireTableDataChanged();
        MoveUp(up, rows);        
    }

    public static final void MoveUp(int[] rows, GenericTableModel model)
    {
        boolean[] up = MoveUp(rows, model.getDataVector());
        model.fireTableDataChanged();
        MoveUp(up, rows);        
    }

    /**
     * Move the selected rows dowm on the table display
     */
    public static final void MoveSelectedRowsDown(JTable table)
    {
        int[] rows;
        // Nothing happens with no selection or when the last selected row is already at the
        // bottom.
        if ((rows = table.getSelectedRows()).length > 0 && (rows[rows.length - 1] + 1) < table.getRowCount())
        {
            CompleteEdits(table);
            TableModel tm = table.getModel();
            if (tm instanceof GenericTableModel)
            {
                MoveDown(rows, (GenericTableModel)tm);
            }
            else
            {
                throw new RuntimeException("Table must use a GenericTableModel");
            }            
            UpdateSelectedRows(rows, table.getSelectionModel());
            table.scrollRectToVisible(table.getCellRect(rows[rows.length - 1], 0, true));
        }
    }    

    /**
     * Move the selected rows dowm on the table display
     */
    public static final void MoveSelectedRowsDown(JTable table, AbstractTableModel model, List list)
    {
        MoveSelectedRowsDown(table, model, list, new List[0]);
    }

    /**
     * Move the selected rows dowm on the table display
     */
    public static final void MoveSelectedRowsDown(JTable table, AbstractTableModel model, List list, List ... other)
    {
        int[] rows;
        if ((rows = table.getSelectedRows()).length > 0 && (rows[rows.length - 1] + 1) < model.getRowCount())
        {
            CompleteEdits(table);
            boolean[] moved = MoveDown(rows, list);
            for (List ls: other)
            {
                MoveDown(rows, ls);
            }
            // Same order as the up move: notify first, then restore the selection.
            model.fireTableDataChanged();
            MoveDown(moved, rows);
            UpdateSelectedRows(rows, table.getSelectionModel());
            table.scrollRectToVisible(table.getCellRect(rows[rows.length - 1], 0, true));
        }
    }

    /**
     * Move a set of indexes in a list down by 1
     */
    public static final boolean[] MoveDown(int[] indexes, List list)
    {
        boolean[] moved = new boolean[indexes.length];
        // Walks from the last index so a block moves down as one. Example: [a,b,c,d] with {1,2}
        // becomes [a,b,d,c], then [a,d,b,c].
        for (int i = indexes.length - 1; i >= 0; --i)
        {
            moved[i] = MoveDown(indexes[i], list);
        }
        return moved;
    }    

    /**
     * Move an index in a list down by 1
     */
    public static final boolean MoveDown(int index, List list)
    {
        // An entry moves only if it has an entry below it. The last position and negative indexes
        // return false.
        if (index >= 0 && index < (list.size() - 1))
        {
            Object val = list.get(index);
            list.set(index, list.get(index + 1));
            list.set(index + 1, val);
            return true;
        }
        return false;
    }

    public static final void MoveDown(int[] rows, DefaultTableModel model)
    {
        boolean[] moved = MoveDown(rows, model.getDataVector());
        model.fireTableDataChanged();
        MoveDown(moved, rows);
    }

    public static final void MoveDown(int[] rows, GenericTableModel model)
    {
        boolean[] moved = MoveDown(rows, model.getDataVector());
        model.fireTableDataChanged();
        MoveDown(moved, rows);
    }

    /**
     * Update a set of indexes by adding 1 to all indexes that have moved
     */
    public static final void MoveDown(boolean[] moved, int[] indexes)
    {
        // Only swapped entries are shifted, matching the flags from MoveDown(int[], List). Both
        // arrays must have the same length.
        for (int i = 0; i < indexes.length; ++i)
        {
            if (moved[i])
            {
                ++indexes[i];
            }
        }
    }

    /**
     * Unselect all rows and select the specified row, or the last row if it is past the end.
     */
    public static final void UpdateSelectedRow(int row, JTable table)
    {
        table.clearSelection();
        // A row past the end selects the last row, and an empty table is left with nothing
        // selected. Example: after deleting row 4 of 5, calling with 4 selects row 3.
        if (row <= (table.getRowCount() - 1))
        {
            table.setRowSelectionInterval(row, row);
        }
        else if (table.getRowCount() > 0)
        {
            table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
        }
    }

    /**
     * Unselect all rows and select the specified group of rows
     */
    public static final void UpdateSelectedRows(int[] rows, ListSelectionModel tsm)
    {
        tsm.clearSelection();
        for (int i = 0; i < rows.length; ++i)
        {
            // Duplicate indexes in rows are added only once.
            if (!tsm.isSelectedIndex(rows[i]))
            {
                tsm.addSelectionInterval(rows[i], rows[i]);
            }
        }        
    }

    /**
     * Delete the selected row from the table model assuming the model is a DefaultTableModel.
     * Check if it is OK to delete the row before calling this function.
     * @param table The table that has the row to delete
     */
    public static final void DeleteSelectedRow(JTable table, DefaultTableModel dtm)
    {
        int srow;
        if ((srow = GetModelRow(table)) >= 0 && table.getRowCount() > 0)
        {
            // removeRow gets the model index of the single selected row.
            dtm.removeRow(srow);
            // Selecting the same index moves the selection to the row that followed, or to the new
            // last row.
            UpdateSelectedRow(srow, table);
        }
    }

    /**
     * Delete the selected row from the table model assuming the model is a GenericTableModel.
     * Check if it is OK to delete the row before calling this function.
     * @param table The table that has the row to delete
     */
    public static final void DeleteSelectedRow(JTable table, GenericTableModel gtm)
    {
        int srow;
        if ((srow = GetModelRow(table)) >= 0 && table.getRowCount() > 0)
        {
            gtm.removeRow(srow);
            UpdateSelectedRow(srow, table);
        }
    }

    /**
     * Delete the selected row from the table model assuming the model is a DeletableRowTableModel.
     * Check if it is OK to delete the row before calling this function.
     * @param table The table that has the row to delete
     */
    public static final void DeleteSelectedRow(JTable table, DeletableRowTableModel drtm)
    {
        int srow;
        if ((srow = GetModelRow(table)) >= 0 && table.getRowCount() > 0)
        {
            drtm.removeRow(srow);
            UpdateSelectedRow(srow, table);
        }
    }

    public static final int GetModelRow(JTable table)
    {
        // getSelectedRow gives -1 when nothing is selected. Without a row sorter it passes through
        // unchanged, and callers reject it with their >= 0 check.
        int modelIndex = table.convertRowIndexToModel(table.getSelectedRow());        
        // The edit is committed before the caller removes the row.
        CompleteEdits(table);
        return modelIndex;
    }

    /**
     * Delete the selected rows from the table model assuming the model is a DefaultTableModel.
     * Check if it is OK to delete the rows before calling this function.
     * @param table The table that has the row to delete
     */
    public static final void DeleteSelectedRows(JTable table, DefaultTableModel dtm)
    {
        int[] rows;
        if ((rows = GetModelRows(table)).length > 0)
        {
            // Removal runs from the end of the array. With ascending indexes each removal leaves
            // the indexes still to be removed unchanged. Example: removing {1,3} removes 3 first,
            // so row 1 is still row 1.
            Arrays.sort(rows);
            for (int i = rows.length - 1; i >= 0; --i)
            {
                dtm.removeRow(rows[i]);
            }
            // The row that followed the first removed row now has its index and is selected. If
            // that index is past the end, the last row is selected.
            UpdateSelectedRow(rows[0], table);
        }
    }

    /**
     * Delete the selected rows from the table model assuming the model is a GenericTableModel.
     * Check if it is OK to delete the rows before calling this function.
     * @param table The table that has the row to delete
     */
    public static final void DeleteSelectedRows(JTable table, GenericTableModel gtm)
    {
        int[] rows;
        if ((rows = GetModelRows(table)).length > 0)
        {
            Arrays.sort(rows);
            for (int i = rows.length - 1; i >= 0; --i)
            {
                gtm.removeRow(rows[i]);
            }
            UpdateSelectedRow(rows[0], table);
        }
    }

    /**
     * Delete the selected rows from the table model assuming the model is a DeletableRowsTableModel.
     * Check if it is OK to delete the rows before calling this function.
     * @param table The table that has the row to delete
     */
    public static final void DeleteSelectedRows(JTable table, DeletableRowsTableModel drtm)
    {
        int[] rows;
        if ((rows = GetModelRows(table)).length > 0)
        {
            // All model indexes go to the model in one call, and the model decides the removal
            // order.
            drtm.removeRows(rows);
            UpdateSelectedRow(rows[0], table);
        }
    }

    public static final int[] GetModelRows(JTable table)
    {
        // Each selected view row is mapped to its model row, in the view's selection order.
        int[] rows = table.getSelectedRows();
        int[] mrows = new int[rows.length];
        for (int i = 0; i < rows.length; ++i)
        {
            mrows[i] = table.convertRowIndexToModel(rows[i]);
        }
        CompleteEdits(table);
        return mrows;
    }

    /**
     * Delete the selected rows from the table model.
     * Check if it is OK to delete the rows before calling this function.
     * @param table The table that has the row to delete
     */
    public static final void DeleteSelectedRows(JTable table)
    {
        int[] rows = table.getSelectedRows();
        int[] mrows = new int[rows.length];
        for (int i = 0; i < rows.length; ++i)
        {
            mrows[i] = table.convertRowIndexToModel(rows[i]);
        }
        Arrays.sort(mrows);
        // Model indexes are taken before the edit is committed, and the rows are removed after it.
        CompleteEdits(table);
        if (rows.length > 0)
        {
            TableModel model = table.getModel();
            if (model instanceof GenericTableModel)
            {
                // Removal runs from the last index for the same reason as in DeleteSelectedRows
                // above.
                for (int i = rows.length - 1; i >= 0; --i)
                {
                    ((GenericTableModel)model).removeRow(mrows[i]);
                }
            }
            else if (model instanceof DeletableRowsTableModel)
            {
                ((DeletableRowsTableModel)model).removeRows(mrows);
            }
            else if (model instanceof DeletableRowTableModel)
            {
                for (int i = rows.length - 1; i >= 0; --i)
                {
                    ((DeletableRowTableModel)model).removeRow(mrows[i]);
                }
            }
            else
            {
                // Models other than these three are rejected after the edit has been committed.
                throw new IllegalArgumentException("JTable does not have support TableModel");
            }
            UpdateSelectedRow(mrows[0], table);
        }
    }

    /**
     * Delete the specified rows from the data vector.
     * @param rows      The rows to delete
     * @param datavect  The data vector
     */
    public static final void DeleteRows(int[] rows, List datavect)
    {
        if (rows.length > 0)
        {
            for (int row = rows.length - 1; row >= 0; --row)
            {
                // rows[row] is an int, so List.remove(int) removes by position, not by value.
                datavect.remove(rows[row]);
            }
        }
    }

    /**
     * validateDisplay returns null for valid input, otherwise a message shown to the user.
     * updateDisplay fills the panel from a cell value, and getInfo builds the value from the
     * panel.
     */
    public static abstract class JPanelEditor<T> extends JPanel
    {
        protected T value;

        public abstract String validateDisplay();

        public abstract T getInfo();

        public abstract void updateDisplay(T info);

        /**
         * Does nothing by default. It is called with the option pane that holds the panel, after
         * the dialog is packed.
         */
        public void setOptionPane(JOptionPane p)
        {

        }
    }

    public static class JPanelCellEditor<T> extends AbstractCellEditor implements ActionListener, TableCellEditor
    {
        public final JLabel editorComponent;
        public JDialog editorDiag;
        public final JPanelEditor<T> editorPanel;
        public final String editorTitle;
        public final Action editorHelp;
        private int clickCountToStart = 2;

        public JPanelCellEditor(JPanelEditor<T> pane, String title)
        {
            this(pane, title, null);
        }

        public JPanelCellEditor(JPanelEditor<T> pane, String title, Action doHelp)
        {
            this.editorComponent = new JLabel();
            this.editorTitle = title;
            this.editorPanel = pane;
            this.editorHelp = doHelp;
            StyleUtil.Apply(editorComponent);
            // The label only fills the cell while the dialog holds the real editor panel.
            editorComponent.setText("Editing...");
            editorComponent.putClientProperty("JLabel.isTableCellEditor", Boolean.TRUE);
        }

        public Component getComponent()
        {
            return editorComponent;
        }

        public void setClickCountToStart(int c)
        {
            clickCountToStart = c;
        }

        public int getClickCountToStart()
        {
            return clickCountToStart;
        }

        @Override
        public Object getCellEditorValue()
        {
            // validateDisplay returns null for valid input. Otherwise the panel's value field is
            // returned instead of the edited data.
            if (null == editorPanel.validateDisplay())
            {
                return editorPanel.getInfo();
            }
            else
            {
                return editorPanel.value;
            }
        }

        @Override
        public boolean isCellEditable(EventObject e)
        {
            if (e instanceof MouseEvent)
            {
                MouseEvent mev = (MouseEvent) e;
                // A mouse start needs clickCountToStart clicks, 2 by default. Keyboard and
                // programmatic starts always begin editing.
                if (mev.getClickCount() >= clickCountToStart)
                {
                    return true;
                }
                return false;
            }
            return true;
        }

        @Override
        public boolean shouldSelectCell(EventObject e)
        {
            if (e instanceof MouseEvent)
            {
                MouseEvent mev = (MouseEvent) e;
                // Drag events never change the cell selection.
                if (mev.getID() != MouseEvent.MOUSE_DRAGGED)
                {
                    return true;
                }
                return false;
            }
            return true;
        }

        @Override
        public boolean stopCellEditing()
        {
            // Always accepts. The dialog is disposed by the OK handler after it calls this, not
            // here.
            fireEditingStopped();
            return true;
        }

        @Override
        public void cancelCellEditing()
        {
            // Cancelling also closes the dialog, whichever path triggered it.
            fireEditingCanceled();            
            if (editorDiag != null)
            {
                editorDiag.dispose();
            }
        }

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            stopCellEditing();
        }

        @Override
        public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, final int row, final int column)
        {
            // A dialog left from an earlier edit is closed first, so each cell editor has at most
            // one editor dialog.
            if (editorDiag != null)
            {
                editorDiag.dispose();
                editorDiag = null;
            }
            final JOptionPane optionPane = new JOptionPane(editorPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            // Each edit gets a new option pane and dialog, while the same editor panel is reused
            // and placed into the new pane. This dialog constructor builds a modeless dialog, so
            // setVisible does not block and the edit is finished from the value listener.
            editorDiag = new JDialog(SwingUtilities.getWindowAncestor(table), editorTitle);
            editorDiag.setContentPane(optionPane);
            // Closing the dialog from its window cancels the edit, as the Cancel button does.
            editorDiag.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent we)
                {
                    cancelCellEditing();
                }
            });
            // The panel is filled with the cell value before pack, so the dialog is sized for that
            // content. The cast to T is not checked here.
            editorPanel.updateDisplay((T)value);
            editorDiag.pack();
            // The hook gets the option pane only after the dialog has been packed.
            editorPanel.setOptionPane(optionPane);
            if (editorHelp != null)
            {
                // F1 and Ctrl+F1 both run the help action while any component in the dialog has
                // focus.
                editorDiag.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
                editorDiag.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
                editorDiag.getRootPane().getActionMap().put("openHelp", this.editorHelp);
            }
            // The dialog is shown only after this method has returned the label to the table,
            // through the event queue. The value listener is attached in the same step.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Finish or cancel the edit when a button of the option pane is pressed
                    optionPane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener()
                    {
                        public void propertyChange(PropertyChangeEvent evt)
                        {
                            Object selectedValue = optionPane.getValue();
                            // Resetting the value below fires this listener again with
                            // UNINITIALIZED_VALUE, which is ignored here. Nothing happens either
                            // once editorDiag has been cleared.
                            if (selectedValue == JOptionPane.UNINITIALIZED_VALUE || editorDiag == null)
                            {
                                return;
                            }
                            // A null value, or any Integer option other than OK, cancels the edit.
                            // Any other value goes through validation.
                            if ((selectedValue == null) || ((selectedValue instanceof Integer) && (((Integer) selectedValue).intValue() != JOptionPane.OK_OPTION)))
                            {
                                cancelCellEditing();
                            }
                            else
                            {
                                String errMsg = editorPanel.validateDisplay();
                                // Valid input commits the edit and closes the dialog. Otherwise
                                // the option pane value is reset first, because JOptionPane only
                                // reports a value that differs from the current one, and a later
                                // OK press must fire this listener again.
                                if (errMsg == null)
                                {
                                    stopCellEditing();
                                    editorDiag.dispose();
                                }
                                else
                                {
                                    // Keep the dialog open until the input is valid
                                    optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                                    // The message is shown over the editor dialog. The dialog
                                    // stays open and the edit stays active.
                                    JOptionPane.showMessageDialog(editorDiag, errMsg);
                                }
                            }
                        }
                    });
                    editorDiag.setLocationRelativeTo(editorDiag.getOwner());
                    editorDiag.setVisible(true);
                }
            });
            return editorComponent;
        }
    }

    public static class TextCellEditor extends DefaultCellEditor implements FocusListener
    {
        private final JTextField textField;

        public TextCellEditor(JTextField textField)
        {
            super(textField);
            this.textField = textField;
            this.textField.addFocusListener(this);
            this.textField.setMargin(StyleUtil.CHECKBOX_INSETS);
            this.textField.setBorder(BorderFactory.createEmptyBorder());
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            // Selecting all the text lets the first typed key replace the old value.
            Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            if (c instanceof JTextComponent)
            {
                ((JTextComponent)c).selectAll();
            }
            return c;
        }

        @Override
        public void focusGained(FocusEvent fe)
        {
            // Also selects all when focus returns to the field.
            textField.selectAll();
        }

        @Override
        public void focusLost(FocusEvent e)
        {

        }
    }

    public static class FormattedTextCellEditor<T extends JFormattedTextField> extends DefaultCellEditor implements FocusListener
    {
        private final T textField;

        public FormattedTextCellEditor(T textField)
        {
            super(textField);
            this.textField = textField;
            this.textField.addFocusListener(this);
            this.textField.setMargin(StyleUtil.CHECKBOX_INSETS);
            this.textField.setBorder(BorderFactory.createEmptyBorder());
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            if (c instanceof JFormattedTextField)
            {
                // The value is set on the formatted field itself so its formatter shows it. The
                // inherited editor only sets plain text.
                textField.setValue(value);
                textField.selectAll();
            }
            return c;
        }

        @Override
        public Object getCellEditorValue()
        {
            // The model gets the formatted field's typed value, not its plain text.
            try
            {
                textField.commitEdit();
            }
            catch (ParseException e)
            {
                // Text that does not parse keeps the last valid value.
            }
            return textField.getValue();
        }

        @Override
        public void focusGained(FocusEvent fe)
        {
            textField.selectAll();
        }

        @Override
        public void focusLost(FocusEvent e)
        {

        }
    }

    public interface FieldProvider
    {
        String[] getFields();
        String getFieldName(int i);
        int getFieldIndex(String s);
        Object getValue(int i);
        void setValue(int i, Object o);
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
