/*
 * Shows one row per graph series in a Swing table: a remove button, a colour swatch, the
 * measurement name, a point value, a Left/Right Y-axis choice, a marker checkbox and a hidden
 * series index. Edits made in the table are reported to the ActionListener given to the
 * constructor as ActionEvents whose commands are "Remove :", "ColorChanged :", "EditYAxis :" or
 * "Markers :" followed by the row. The hidden index column maps each row back to the caller's
 * series, and Remove events carry that index as their event ID. Popup menus on the Remove, Y-Axis
 * and Markers columns apply one change to every row.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.common.StyleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class GraphSeriesTable extends JTable implements ActionListener
{
    final DefaultTableModel tableModel;
     // Color ///////////////////////////////////////////////////////////////////////////////////////////////////

     private ColorRenderer colorRenderer = new ColorRenderer();

     // Popup menu //////////////////////////////////////////////////////////////////////////////////////////////

     JPopupMenu markersMenu = new JPopupMenu();
                /**
                 * Each popup menu is opened by PopupMouseAdapter when the press lands in its
                 * column: Y-Axis is view column 4, Remove is view column 0.
                 */
                JPopupMenu yAxisMenu =   new JPopupMenu();

     JPopupMenu removeMenu =  new JPopupMenu();

    /**
     * The Y-axis and markers columns are kept here so setYAxisAndMarkersVisible can put them back
     * after removing them from the column model.
     */
    private TableColumn yAxisColumn;

    private TableColumn markersColumn;

    final ActionListener listener;

    /**
     * The model always holds all seven columns. Column code in this class uses the same numbers,
     * so it depends on view and model columns lining up for columns 0 to 5.
     */
    final private static String[] columnNames = new String[] {"Remove", "Color", "Measurement", "Point Value", "Y-Axis", "Markers", "Index"};

    public GraphSeriesTable(ActionListener alistener)
    {
        listener = alistener;

        tableModel = new DefaultTableModel(columnNames, 0);

        setModel(tableModel);

        setFont(StyleUtil.MAIN_FONT);

        // Drops the last view column (Index) so the series index stays in the model for getIndex
        // and findRowByIndex but is never drawn.
        getColumnModel().removeColumn(getColumnModel().getColumn(getColumnCount() - 1));

        getColumnModel().getColumn(0).setMaxWidth(100);
        getColumnModel().getColumn(0).setPreferredWidth(40);

        getColumnModel().getColumn(3).setMaxWidth(160);
        getColumnModel().getColumn(3).setPreferredWidth(85);

        getColumnModel().getColumn(4).setMaxWidth(80);
        getColumnModel().getColumn(4).setPreferredWidth(75);

        getColumnModel().getColumn(1).setMaxWidth(50);
        getColumnModel().getColumn(1).setPreferredWidth(40);

        getColumnModel().getColumn(5).setMaxWidth(75);
        getColumnModel().getColumn(5).setPreferredWidth(60);

        getTableHeader().setReorderingAllowed(false);

        yAxisColumn = getColumnModel().getColumn(4);

        markersColumn = getColumnModel().getColumn(5);

        // Only cell updates in column 4 or 5 reach the caller. addRow and removeRow fire events
        // for all columns (column -1), so inserts and removals pass through silently. The event
        // source is this anonymous listener, not the table.
        tableModel.addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e)
            {
                int fr;

                // For example, picking "Right" in the combo for row 2 stores "Right" in the model,
                // which fires an update for column 4 and sends "EditYAxis :2" with ID 2.
                if (e.getColumn() == 4)
                {
                    fr = e.getFirstRow();

                    if (fr >= 0)
                    {
                        listener.actionPerformed(new ActionEvent(this, fr, "EditYAxis :" + fr));
                    }
                }
                else
                {
                    if (e.getColumn() == 5)
                    {
                        fr = e.getFirstRow();

                        if (fr >= 0)
                        {
                            listener.actionPerformed(new ActionEvent(this, fr, "Markers :" + fr));
                        }
                    }
                }
            }
        });

        // The editor's constructor puts itself on view column 0 as both renderer and editor. It
        // also sets the button's action command to the row being edited, which is what the
        // listener below parses.
        final RemoveButtonEditor removeEditor = new RemoveButtonEditor(this, 0);

        ActionListener removeListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                try
                {
                    // Close any active cell editor

                    if (getEditorComponent() != null)
                    {
                        int rowIdx = getEditingRow();

                        int colIdx = getEditingColumn();

                        TableCellEditor e = getCellEditor(rowIdx, colIdx);

                        e.stopCellEditing();
                    }

                    // The action command is the row number that getTableCellEditorComponent
                    // stored, such as "3".
                    int fr = Integer.parseInt(event.getActionCommand());

                    // Get the series index of the row to remove

                    int inIdx = getIndex(fr);

                    // The series index has to be read before removeRow, because the row's data is
                    // gone afterwards.
                    tableModel.removeRow(fr);

                    // For example, if row 3 held series index 7, the caller receives ID 7 and
                    // command "Remove :3".
                    listener.actionPerformed(new ActionEvent(this, inIdx, "Remove :" + fr));
                }
                catch(Exception e)
                {
                    System.out.println("DST.remove graph exception " + e);

                    System.out.println("DST.remove graph action: " + event);
                }
            }
        };

        removeEditor.editButton.addActionListener(removeListener);

        // The colour editor registers itself on view column 1. Drawing of that column is still
        // done by colorRenderer, because getCellRenderer returns it before the column's own
        // renderer is consulted.
        final ColorCellEditor colorEditor = new ColorCellEditor(this, 1);

        ActionListener colorListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                try
                {
                    if (getEditorComponent() != null)
                    {
                        int rowIdx = getEditingRow();

                        int colIdx = getEditingColumn();

                        TableCellEditor e = getCellEditor(rowIdx, colIdx);

                        Color color = (Color) getValueAt(rowIdx, colIdx);

                        // The chooser starts from the cell's current colour and returns null if
                        // the dialog is cancelled.
                        color = JColorChooser.showDialog(getParent(), "Choose Color", color);

                        // On cancel, colorEditor.color keeps the value loaded when editing began,
                        // so stopCellEditing writes the old colour back. The event that follows
                        // then ends in ":null".
                        if (color != null)
                        {
                            colorEditor.color = color;
                        }

                        // stopCellEditing stores getCellEditorValue(), the chosen colour, into the
                        // model before the caller is told.
                        e.stopCellEditing();

                        // rowIdx is a view row. No sorter is installed, so it is also the model
                        // row.
                        listener.actionPerformed(new ActionEvent(this, rowIdx, "ColorChanged :" + rowIdx + ":" + color));
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();

                    System.out.println("DST.color graph exception " + e);

                    System.out.println("DST.color graph action: " + event);
                }
            }
        };

        colorEditor.editButton.addActionListener(colorListener);

        String items[] = {"Left", "Right"};

        JComboBox combo = new JComboBox(items);

        TableColumnModel columnModel = getColumnModel();

        // A value picked in the combo is written to the model as "Left" or "Right", which is
        // exactly the text isRightAxis compares against.
        columnModel.getColumn(4).setCellEditor(new DefaultCellEditor(combo));

        JMenuItem item = null;

        item = new JMenuItem("Check All");
        item.setActionCommand("CM");
        item.addActionListener(this);
        item.setBackground(Color.white);
        item.setFont(StyleUtil.MAIN_FONT);
        markersMenu.add(item);

        item = new JMenuItem("Uncheck All");
        item.setActionCommand("UM");
        item.addActionListener(this);
        item.setBackground(Color.white);
        item.setFont(StyleUtil.MAIN_FONT);
        markersMenu.add(item);

        item = new JMenuItem("Set All To Right-Axis");
        item.setActionCommand("RY");
        item.addActionListener(this);
        item.setBackground(Color.white);
        item.setFont(StyleUtil.MAIN_FONT);
        yAxisMenu.add(item);

        item = new JMenuItem("Set All To Left-Axis");
        item.setActionCommand("LY");
        item.addActionListener(this);
        item.setBackground(Color.white);
        item.setFont(StyleUtil.MAIN_FONT);
        yAxisMenu.add(item);

        item = new JMenuItem("Remove All");
        item.setActionCommand("RA");
        item.addActionListener(this);
        item.setBackground(Color.white);
        item.setFont(StyleUtil.MAIN_FONT);
        removeMenu.add(item);

        // The same adapter class is added to both the body and the header, so menus open from
        // either one.
        addMouseListener(new PopupMouseAdapter());

        getTableHeader().addMouseListener(new PopupMouseAdapter());
    }
     /**
      * Handles the popup menu items. Events from other sources are ignored.
      */
     public void actionPerformed(ActionEvent e)
     {
         if (e.getSource() instanceof JMenuItem)
         {
             if ("CM".equals(e.getActionCommand()))
             {
                 com.minobex.sp.client.framework.ClientLog.log("GP.Check all Markers");

                 // Each setValueAt here also fires the model listener above. The caller therefore
                 // gets a "Markers :" event for row i from that listener as well as from this
                 // loop.
                 for (int i = 0; i < tableModel.getRowCount(); i++)
                 {
                     tableModel.setValueAt(Boolean.TRUE, i, 5);

                     listener.actionPerformed(new ActionEvent(this, i, "Markers :" + i));
                 }
             }
             else
             if ("UM".equals(e.getActionCommand()))
             {
                 com.minobex.sp.client.framework.ClientLog.log("GP.Uncheck all Markers");

                 for (int i = 0; i < tableModel.getRowCount(); i++)
                 {
                     tableModel.setValueAt(Boolean.FALSE, i, 5);

                     listener.actionPerformed(new ActionEvent(this, i, "Markers :" + i));
                 }
             }
             else
             if ("LY".equals(e.getActionCommand()))
             {
                 com.minobex.sp.client.framework.ClientLog.log("GP.AllLeftYAxis");

                 for (int i = 0; i < tableModel.getRowCount(); i++)
                 {
                     // Like the markers loops, each write reaches the caller both from the model
                     // listener and from the explicit event below.
                     tableModel.setValueAt("Left", i, 4);

                     listener.actionPerformed(new ActionEvent(this, i, "EditYAxis :" + i));
                 }
             }
             else
             if ("RY".equals(e.getActionCommand()))
             {
                 com.minobex.sp.client.framework.ClientLog.log("GP.AllRightYAxis");

                 for (int i = 0; i < tableModel.getRowCount(); i++)
                 {
                     tableModel.setValueAt("Right", i, 4);

                     listener.actionPerformed(new ActionEvent(this, i, "EditYAxis :" + i));
                 }
             }
             else
             if ("RA".equals(e.getActionCommand()))
             {
                 com.minobex.sp.client.framework.ClientLog.log("GP.RemoveAll");

                 // Row 0 is removed again and again until the table is empty, and each row's index
                 // is read before it goes. With three rows holding indexes 4, 5 and 6, the caller
                 // receives IDs 4, 5 and 6, each with command "Remove :0".
                 while (tableModel.getRowCount() > 0)
                 {
                     int inIdx = getIndex(0);

                     tableModel.removeRow(0);

                     listener.actionPerformed(new ActionEvent(this, inIdx, "Remove :" + 0));
                 }
             }
         }
     }

    /**
     * addColumn appends at the end of the column model. The original order (Y-Axis, then Markers)
     * comes back only because both are added after the four other visible columns. The popup
     * adapter and the view-column checks rely on these two columns being at view positions 4 and
     * 5.
     */
    public void setYAxisAndMarkersVisible(boolean enabled)
    {
        if (enabled)
        {
            getColumnModel().addColumn(yAxisColumn);
            getColumnModel().addColumn(markersColumn);
        }
        else
        {
            getColumnModel().removeColumn(yAxisColumn);
            getColumnModel().removeColumn(markersColumn);
        }
    }

    /** Lets the user select rows (which highlights their graphs), or clears and stops selection. */
    public void setSelectionEnabled(boolean enabled)
    {
        // Clearing first means rows selected before selection was turned off do not stay
        // highlighted.
        clearSelection();
        setRowSelectionAllowed(enabled);
    }

    /**
     * The three getters below read model columns by row index, so rowIdx must be a model row
     * within range.
     */
    final Color getColor(int rowIdx)
    {
        return (Color)(tableModel.getValueAt(rowIdx, 1));
    }
    final boolean isRightAxis(int rowIdx)
    {
         return "Right".equals(tableModel.getValueAt(rowIdx, 4));
    }
    final boolean isMarked(int rowIdx)
    {
        return (Boolean)(tableModel.getValueAt(rowIdx, 5));
    }

    /**
     * Returns the caller's series index stored in the hidden column 6.
     */
    final int getIndex(int rowIdx) { return ((Integer)tableModel.getValueAt(rowIdx, 6)).intValue(); }

    /**
     * Scans the rows in order and returns the first row whose stored index equals inIdx, or -1 if
     * no row matches or the table is empty.
     */
    final int findRowByIndex(int inIdx)
    {
    	for (int i = 0; i < tableModel.getRowCount(); i++)
    	{
    		if (inIdx == ((Integer)tableModel.getValueAt(i, 6)).intValue())
    		{
    			return i;
    		}
    	}
    	return -1;
    }

    final void addRow(String fieldName, boolean isRightAxis, boolean isMarked, Color color, int index)
    {
        // The remove column shows the text "X", and the point value starts empty, so column 3 uses
        // the plain renderer until a value is set.
        tableModel.addRow(new Object[]{"X", color, fieldName, "", (isRightAxis ? "Right" : "Left"), Boolean.valueOf(isMarked), Integer.valueOf(index)});
    }

    public final TableCellRenderer getCellRenderer(int row, int column)
    {
        if (column == 1)
        {
            return colorRenderer;
        }
    	// An empty or null point value is drawn with column 2's renderer instead.
    	if (column == 3 && (null == getValueAt(row, column) || getValueAt(row, column).toString().length() == 0))
    	{
    		// There is no value for this row, so use a plain renderer
    		return super.getCellRenderer(row, 2);
    	}

        return super.getCellRenderer(row, column);
    }

     /**
      * Column classes come from row 0's values, so a column holding Boolean (Markers) gets
      * JTable's default checkbox renderer and editor. With no rows, or for column 3, the
      * superclass answer is used.
      */
     public final Class getColumnClass(int column)
     {
         if (column == 3 || tableModel.getRowCount() == 0)
         {
             return super.getColumnClass(column);
         }
         else
         {
            return getValueAt(0, column).getClass();
         }
    }

    /**
     * The measurement and point-value columns are read-only. All other columns, including the
     * remove button and the colour swatch, start an editor when clicked.
     */
    public final boolean isCellEditable(int row, int column)
    {
        switch (column)
        {
            case 2:
            case 3:
                return false;
            default:
                return true;
        }
    }

    /**
     * The label is opaque so its background colour fills the cell. A single instance is shared by
     * every cell it draws.
     */
    final class ColorRenderer extends JLabel implements TableCellRenderer
    {
        public ColorRenderer()
        {
            setOpaque(true);
            setFont(new Font("Dialog", Font.PLAIN, 12));
        }

        public Component getTableCellRendererComponent
               (JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column)
        {
            // A value that is not a Color leaves the background set by the previously drawn cell.
            if (value instanceof Color)
            {
                Color newColor = (Color) value;

                setBackground(newColor);
            }
            return this;
        }
    }

    /**
     * One button draws every remove cell, and a second button acts as the live editor. The
     * editor's action command carries the row number to the remove listener.
     */
    final class RemoveButtonEditor extends AbstractCellEditor implements ActionListener, TableCellEditor, TableCellRenderer
    {
        private JButton renderButton;

        JButton editButton;

        private String editValue;

    	public RemoveButtonEditor(JTable table, int columnNumber)
    	{
            renderButton = new JButton();

            renderButton.setMargin(new Insets(2, 5, 2, 5));

            editButton = new JButton();

            editButton.setFocusPainted(false);

            editButton.setMargin(new Insets(2, 5, 2, 5));

            editButton.addActionListener(this);

            TableColumnModel columnModel = table.getColumnModel();

            columnModel.getColumn(0).setCellRenderer(this);
            columnModel.getColumn(0).setCellEditor(this);
    	}

        public final Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column)
        {
            // Unselected or focused cells use the normal button colours. Selected cells without
            // focus take the table's selection colours so the row highlight reads as continuous.
            if (hasFocus || !isSelected)
            {
                renderButton.setForeground(table.getForeground());

                renderButton.setBackground(UIManager.getColor("Button.background"));
            }
            else
            {
                renderButton.setForeground(table.getSelectionForeground());

                renderButton.setBackground(table.getSelectionBackground());
            }
            renderButton.setText((value == null) ? "" : value.toString());

            return renderButton;
        }

        public final Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected,
                                                     int row, int column)
        {
            editValue = (value == null) ? "" : value.toString();

            editButton.setText(editValue);

            // This is the row that the remove listener parses back with Integer.parseInt.
            editButton.setActionCommand(String.valueOf(row));

            return editButton;
        }

        public final Object getCellEditorValue()
        {
            return editValue;
        }

        /**
         * Clicking the edit button ends editing, so the table drops the editor and draws the cell
         * with the render button again.
         */
        public final void actionPerformed(ActionEvent e)
        {
            fireEditingStopped();
        }
    }

    /**
     * The value from getTableCellEditorComponent is kept in color. The colour listener in the
     * table constructor may replace it before editing stops, and getCellEditorValue then returns
     * the replaced value.
     */
    final class ColorCellEditor  extends AbstractCellEditor implements ActionListener, TableCellEditor, TableCellRenderer
    {
        private ColorRenderer renderer;

        JButton editButton;

        Color color;

        private GraphSeriesTable owner;

        public ColorCellEditor(JTable table, int columnNumber)
        {
            owner = GraphSeriesTable.this;

            renderer = owner.new ColorRenderer();

            editButton = new JButton();

            editButton.setFocusPainted(false);

            editButton.setMargin(new Insets(2, 5, 2, 5));

            editButton.addActionListener(this);

            TableColumnModel columnModel = table.getColumnModel();

            columnModel.getColumn(1).setCellRenderer(this);
            columnModel.getColumn(1).setCellEditor(this);
        }

        public final Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column)
        {
            return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

        public final Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected,
                                                     int row, int column)
        {
            // The cell's current colour becomes the default edit value, and it is also shown as
            // the button's background.
            color = (Color) value;

            editButton.setBackground(color);

            editButton.setText("...");

            editButton.setActionCommand(String.valueOf(row));

            return editButton;
        }

        public final Object getCellEditorValue()
        {
            return color;
        }

        public final void actionPerformed(ActionEvent e)
        {
            fireEditingStopped();
        }
    }

    /**
     * Opens the column's popup menu when the mouse is pressed rather than released.
     */
    final class PopupMouseAdapter extends MouseAdapter
    {
        private GraphSeriesTable table;

        PopupMouseAdapter()  {table = GraphSeriesTable.this;}

        public final void mousePressed(MouseEvent e)
        {
            // A left click in the table body is left for normal editing and selection. A left
            // click on the header, or a press with any other button anywhere, can open a menu.
            if (e.getButton() == MouseEvent.BUTTON1 && !(e.getSource() instanceof JTableHeader))
            {
                return;
            }

            // Header points can be passed to the table here because columnAtPoint uses only x, and
            // the header and table share one column model. When the Y-axis and markers columns are
            // hidden, only their menus become unreachable.
            int colIdx = table.columnAtPoint(e.getPoint());

            if (colIdx == 5)
            {
                // Markers Column

                table.markersMenu.show(e.getComponent(), e.getPoint().x + 2, e.getPoint().y);
            }
            else
            if (colIdx == 4)
            {
                // Y-Axis Column

                table.yAxisMenu.show(e.getComponent(), e.getPoint().x + 2, e.getPoint().y);
            }
            else
            if (colIdx == 0)
            {
                // Remove Column

                table.removeMenu.show(e.getComponent(), e.getPoint().x + 2, e.getPoint().y);
            }
         }

         public final void mouseReleased(MouseEvent e)
         {

         }
    }
}
