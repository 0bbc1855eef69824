/*
 * Shows a list of VsaInfo entries in a JTable whose inner model keeps the full list in dataVector
 * and, while a VsaInfo.Message filter is set, a second list of the entries that match it. Popup
 * menu items, Alt+Up/Alt+Down bindings, mouse presses and double clicks, and selection changes are
 * either handled here or passed on to the SipFlowActionListener given at construction. Row moves
 * are handled here: they swap entries in the full list and then renumber them with reindex. Edit,
 * remove and save requests go to the listener. A new filter takes effect only when applyFilter
 * rebuilds the filtered list, which refreshButtons, addItem and removeRow each do, so setFilter is
 * normally followed by refreshButtons. When dragging is enabled, a drag gesture on the table
 * exports the selected rows under actionFlavor.
 */
package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Panel that lists VsaInfo entries of a SIP flow in a table, with a popup menu and key bindings for
 * edit, remove, save and reordering, and optional dragging of the selected rows. Row indices given
 * to or returned from its methods are view positions; they match the full list only while no
 * filter is set.
 */
final class SipFlowActionPanel extends javax.swing.JPanel implements DragGestureListener, DragSourceListener, ActionListener
{
    /**
     * Static and package-visible, so the Transferable built in dragGestureRecognized and any
     * package code that compares flavors use the same instance; its representation class is
     * P_SipFlow.Action.
     */
    static final DataFlavor actionFlavor = new DataFlavor(P_SipFlow.Action.class, "SIP-Flow-Action");

    private final SSEJScrollPane scrollPane = new SSEJScrollPane();
    /**
     * Uses the inner SipFlowTable, so every cell is drawn by the single cellRenderer and column 1
     * gets a tooltip.
     */
    private final SipFlowTable table = new SipFlowTable();
    private final StyledCellRenderer cellRenderer = new StyledCellRenderer();

    /**
     * Wired to the table only when showDragSource is true; it also starts each drag in
     * dragGestureRecognized.
     */
    private DragSource dragSource = new DragSource();

    private JMenuItem moveUpItem = new JMenuItem("Move Up",KeyEvent.VK_U);
    private JMenuItem moveDownItem = new JMenuItem("Move Down",KeyEvent.VK_D);
    private JMenuItem removeItem = new JMenuItem("Remove", KeyEvent.VK_R);
    private JMenuItem editItem = new JMenuItem("Edit", KeyEvent.VK_E);
    private JMenuItem saveItem = new JMenuItem("Save", KeyEvent.VK_S);
    private JMenuItem moveFirstItem = new JMenuItem("Move First", KeyEvent.VK_F);
    /**
     * Its enabled state is recomputed on every mouse press on the table.
     */
    final JMenuItem moveLastItem = new JMenuItem("Move Last", KeyEvent.VK_L);

    private final javax.swing.JTextField textField = new javax.swing.JTextField();
    /**
     * Installed on column 6 only, the one column that isCellEditable can report as editable.
     */
    private final TableUtil.TextCellEditor cellEditor = new TableUtil.TextCellEditor(textField);

    private final BorderLayout layout = new BorderLayout();
    /**
     * Built per panel from the AvpDatabase; that database decides whether the model has seven or
     * eight columns.
     */
    private final SipFlowTableModel tableModel;

    private final SipFlowActionListener listener;

    /**
     * The column numbers used throughout the panel and model (1 operator, 6 value, 7 flags) are
     * positions in these arrays; index 7 exists only in the full set.
     */
    private static String[] fullColumnNames = new String[] {"#", "X", "Vendor", "Type", "Type-Name", "Format", "Value", "Flags"};
    private static String[] shortColumnNames = new String[] {"#", "X", "Vendor", "Type", "Type-Name", "Format", "Value"};

    private final JPopupMenu popupMenu = new JPopupMenu();

    /**
     * Callbacks for the panel's owner: onSelectionChanged runs on each selection event with
     * whether any row is still selected, onEdit on the Edit item or a left double click outside
     * column 6, onRemove and onSave on their menu items, and onValueChanged after a column 6 value
     * is written. The panel removes nothing itself on onRemove; removeSelected is a separate call.
     */
    interface SipFlowActionListener 
    {
        void onSelectionChanged(boolean isSelected);
        void onEdit();
        void onRemove();
        void onSave();
        void onValueChanged();
    }

    /**
     * Copied from db.hasFlags(), the same test the model uses to pick its column names, so column
     * 7 exists exactly when this is true.
     */
    private final boolean flagsShown;
    /**
     * Only chooses which tooltip text column 1 shows.
     */
    private final boolean criterionMode;

    /**
     * Set on every mouse press from rowAtPoint, so it is -1 when the press lands below the last
     * row; pressedColumn is set only on a left double click release.
     */
    int pressedRow = 0;
    int pressedColumn = 0;

    /**
     * Same as the four-argument constructor with criterion mode off.
     */
    public SipFlowActionPanel(SipFlowActionListener listener, AvpDatabase db, boolean showDragSource)
    {
        this(listener, db, showDragSource, false);
    }
    
    /**
     * Sets up, in order, the model, menu items, layout, table listeners, the model on the table,
     * column widths and key bindings. Any exception inside the try block ends setup at that step
     * with no report. The column widths must come after setModel, because the table builds its
     * columns from the model.
     */
    public SipFlowActionPanel(SipFlowActionListener listener, AvpDatabase db, boolean showDragSource, boolean isCriterion)
    {
        this.tableModel = new SipFlowTableModel(db);
        
        this.listener = listener;
        this.flagsShown = db.hasFlags();
        this.criterionMode = isCriterion; 
        if (showDragSource)
        {
            // Registers the panel as gesture listener with ACTION_MOVE, so dragGestureRecognized
            // runs when the user drags on the table.
            dragSource.createDefaultDragGestureRecognizer(table, DnDConstants.ACTION_MOVE, this);
        }
        try
        {
            editItem.setIcon(Icons.EDIT_ICON_16);
            editItem.addActionListener(this);
            popupMenu.add(editItem);

            removeItem.setIcon(Icons.DELETE_ICON_16);
            removeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            removeItem.addActionListener(this);
            popupMenu.add(removeItem);

            saveItem.setIcon(Icons.SAVE_AS_ICON_16);
            saveItem.addActionListener(this);
            popupMenu.add(saveItem);
            popupMenu.addSeparator();

            moveFirstItem.addActionListener(this);
            
            moveUpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK));
            moveUpItem.setIcon(Icons.UP_ICON_16);
            moveUpItem.addActionListener(this);
            popupMenu.add(moveUpItem);

            moveDownItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK));
            moveDownItem.setIcon(Icons.DOWN_ICON_16);
            moveDownItem.addActionListener(this);
            popupMenu.add(moveDownItem);

            moveLastItem.addActionListener(this);
            
            this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            this.setLayout(layout);
            this.add(scrollPane, BorderLayout.CENTER);
            
            // Configure the table header and scrollpane
            scrollPane.setViewportView(table);
            // Fixed column order keeps view column numbers equal to model column numbers, which
            // the checks against 1, 6 and 7 in this class depend on.
            table.getTableHeader().setReorderingAllowed(false);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // Setup listeners
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent lse)
                {
                    // Runs for every selection event, including those fired while a selection is
                    // still being adjusted, so the listener can receive the same value several
                    // times in a row.
                    if (table.getSelectionModel().isSelectionEmpty())
                    {
                        listener.onSelectionChanged(false);
                    }
                    else
                    {
                        listener.onSelectionChanged(true);
                    }
                }
            });

            // Configure listeners
            table.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent me)
                {
                    // Remember the pressed row and show the popup menu on a right click
                    pressedRow = -1;
                    // A right click records the row under the pointer and opens the popup wherever
                    // the click was, even when no row is there.
                    if (me.getButton() == MouseEvent.BUTTON3)
                    {
                        pressedRow = table.rowAtPoint(me.getPoint());
                        popupMenu.show(me.getComponent(), me.getX(), me.getY());
                    }
                    else
                    {
                        pressedRow = table.rowAtPoint(me.getPoint());
                    }

                    // Disable Move Last when the pressed row equals the row count
                    if (pressedRow == table.getRowCount())
                    {
                        moveLastItem.setEnabled(false);
                    }
                    else
                    {
                        moveLastItem.setEnabled(true);
                    }
                }

                public void mouseReleased(MouseEvent me)
                {
                    // Only a left-button release with a click count of 2 counts; a single click
                    // does nothing here.
                    if (me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() == 2)
                    {
                        pressedColumn = table.columnAtPoint(me.getPoint());

                        // A double click outside the value column opens the editor
                        if (pressedColumn != 6)
                        {
                            listener.onEdit();
                        }
                    }
                }
            });
            
            // Setup the table
            table.setModel(tableModel);
            // Replaces the SINGLE_SELECTION mode set earlier, so several rows, adjacent or not,
            // can be selected; the move and remove methods all work from the ascending array that
            // getSelectedRows returns.
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            
            // Set preferred column widths
            table.getColumnModel().getColumn(0).setPreferredWidth(30);   // #
            // Columns 4 (Type-Name) and 6 (Value) get no width limits, so they take up the
            // remaining space.
            table.getColumnModel().getColumn(0).setMaxWidth(45);
            table.getColumnModel().getColumn(1).setPreferredWidth(25);   // Operator
            table.getColumnModel().getColumn(1).setMaxWidth(45);
            table.getColumnModel().getColumn(2).setPreferredWidth(75);   // Vendor
            table.getColumnModel().getColumn(2).setMaxWidth(150);
            table.getColumnModel().getColumn(5).setPreferredWidth(85);   // Format
            table.getColumnModel().getColumn(5).setMaxWidth(185);
            table.getColumnModel().getColumn(3).setPreferredWidth(45);   // Type
            table.getColumnModel().getColumn(3).setMaxWidth(75);
            
            // Column 7 exists only in the eight-name set; without this guard getColumn(7) would
            // throw and end the constructor's setup early.
            if (flagsShown)
            {
                table.getColumnModel().getColumn(7).setPreferredWidth(40);  // Flags
                table.getColumnModel().getColumn(7).setMaxWidth(50);
            }

            Action move_up = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (!isNothingSelected() && tableModel.filter == null) moveSelectedUp();
                }
            };

            // The bindings are registered WHEN_IN_FOCUSED_WINDOW, so Alt+Up and Alt+Down move rows
            // even when the table does not have focus. The guard skips the move when nothing is
            // selected or a filter is active.
            getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK), "move_up");
            // The action map key must match the name put in the input map just above for the
            // binding to fire.
            getActionMap().put("move_up", move_up);

            Action move_down = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (!isNothingSelected() && tableModel.filter == null) moveSelectedDown();
                }
            };

            getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK), "move_down");
            getActionMap().put("move_down", move_down);

            // Setup cell renderers and editors
            table.getColumnModel().getColumn(6).setCellEditor(cellEditor);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Finds the menu item that fired by identity. Edit, Remove and Save only notify the listener,
     * while the move items reorder rows here without checking for a filter; refreshButtons
     * disables Move Up and Move Down while a filter is set.
     */
    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        Object src = ae.getSource();
        if (src == removeItem)
        {
            listener.onRemove();
        }
        else if (src == editItem)
        {
            listener.onEdit();
        }
        else if (src == saveItem)
        {
            listener.onSave();
        }
        else if (src == moveUpItem)
        {
            moveSelectedUp();
        }
        else if (src == moveDownItem)
        {
            moveSelectedDown();
        }
        else if (src == moveLastItem)
        {
            moveSelectedLast();
        }
        else if (src == moveFirstItem)
        {
            moveSelectedFirst();
        }
    }
    
  
    /**
     * @param filter the filter to set
     */
    public void setFilter(VsaInfo.Message filter) 
    {
        // Only stores the filter. The filtered list stays as it was until applyFilter runs, and
        // until then getRowCount already reports that list's size. For example, a filter set on a
        // panel that has not yet been filtered shows zero rows until refreshButtons is called.
        this.tableModel.filter = filter;
    }
    
    public void refreshButtons()
    {
        // Rebuilds the filtered list and repaints the table. Move Up, Move Down and Remove are
        // then disabled while filtered, since they index dataVector with view row numbers.
        tableModel.applyFilter();
        moveUpItem.setEnabled(tableModel.filter == null);
        moveDownItem.setEnabled(tableModel.filter == null);
        removeItem.setEnabled(tableModel.filter == null);
    }
    
    /**
     * Removes the selected rows from highest index to lowest, so each removal leaves the positions
     * of the rows still to be removed unchanged. For example, with rows [1, 3] selected, row 3 is
     * removed first and row 1 is then still at index 1.
     */
    public void removeSelected()
    {
    	if (isNothingSelected()) return;
    	
    	int[] rows = table.getSelectedRows();
    	for(int i = rows.length - 1; i >= 0; i--)
    	{
    		// removeRow refilters and fires a table change after each removal; the fire after the
    		// loop repeats this once more for the whole batch.
    		this.tableModel.removeRow(rows[i]);
    	}
    	this.tableModel.fireTableDataChanged();
    	
    	// rows[0] is the lowest index that was removed, taken from the array captured before any
    	// removal.
    	TableUtil.UpdateSelectedRow(rows[0], table);
    }

    public boolean isNothingSelected()
    {
        return table.getSelectionModel().isSelectionEmpty();
    }
    
    public int getSelectedRow()
    {
        return table.getSelectedRow();
    }

    public int[] getSelectedRows()
    {
        return table.getSelectedRows();
    }
    
    public void selectRow(int row)
    {
        // Accepts any row up to and including the row count on a non-empty table.
        // setRowSelectionInterval throws for a row equal to the count or below 0, and the catch
        // then selects the last row instead. For example, with 5 rows, selectRow(5) selects row 4.
        if (table.getRowCount() >= row && table.getRowCount() != 0)
        {
            try
            {
                table.setRowSelectionInterval(row, row);
            }
            catch (Exception e)
            {
                table.setRowSelectionInterval(table.getRowCount()-1, table.getRowCount()-1);
            }
            int rh = table.getRowHeight();
            // Assumes every row has the same height, and uses getSelectedRow, the lowest selected
            // index, to find the rectangle to scroll into view.
            Rectangle r = new Rectangle(0, rh* table.getSelectedRow(), table.getBounds().width, rh);
            table.scrollRectToVisible(r);
        }
    }
   
    public void completeEdits()
    {
        TableUtil.CompleteEdits(this.table);
    }

    public VsaInfo getItem(int index)
    {
        return this.tableModel.getItem(index);
    }

    public Collection<VsaInfo> getItems()
    {
        // Returns the model's full list even while a filter is set, unlike getItemCount and
        // getItem.
        return this.tableModel.getDataVector();
    }

    public int getItemCount()
    {
        // Counts only the filtered rows while a filter is set, so it can be smaller than
        // getItems().size().
        return this.tableModel.getRowCount();
    }

    public void addItem(VsaInfo item)
    {
        // The item is appended at the end of the full list and appears in a filtered view only if
        // it matches the filter; the model's addItem already fires a table change.
        this.tableModel.addItem(item);
        tableModel.fireTableDataChanged();
    }

    /**
     * The table model
     */
    public final class SipFlowTableModel extends TableUtil.GenericTableModel
    {
        /**
         * Holds the same VsaInfo objects as dataVector, so an edit made through either list
         * changes the same entry.
         */
        private Vector<VsaInfo> items = new Vector<VsaInfo>();
        /**
         * Package-visible so the panel can read it to guard moves and disable menu items.
         */
        VsaInfo.Message filter = null;
        private AvpDatabase config;
        
        public SipFlowTableModel(AvpDatabase db)
        {
            // Starts with zero rows and seven or eight columns, depending on whether the database
            // has flags.
            super(db.hasFlags() ? fullColumnNames : shortColumnNames, 0);
            this.config = db;
        }

        public void reindex()
        {
            int i = 0;
            // Each VsaInfo's index is set to its position in the full dataVector list, 0-based. This must
            // run after any reordering so the stored indices match the new order.
            for(Object a: this.dataVector)
            {
                ((VsaInfo) a).index = i;
                i++;
            }
        }
        
        public void applyFilter()
        {
            items.clear();
            // With no filter the filtered list is left empty, and getRowCount and getItem use
            // dataVector instead.
            if (filter != null)
            {
                for(Object o: this.dataVector)
                {
                    VsaInfo a = (VsaInfo) o;
                    // Keeps the entries whose message indicator for the filter's id is set, in
                    // full-list order.
                    if (a.getMessageInd(filter.id)) 
                    {
                        items.add(a);
                    }
                }
            }
            fireTableDataChanged();
        }
                
        public void addItem(VsaInfo item) 
        {   
            dataVector.add(item);
            applyFilter();
        }

        @Override
        public void removeRow(int rowIndex) 
        {
            // The index is the full-list position. Setting index to -1 on the removed entry marks
            // it as no longer in the list.
            VsaInfo item = (VsaInfo) dataVector.remove(rowIndex);
            if(item != null)
            {
                item.index = -1;
            }
            applyFilter();
        }

        public VsaInfo getItem(int rowIndex)
        {
            // With a filter set, rows come from the filtered list, so the same index can name a
            // different VsaInfo than it does in dataVector.
            return (filter != null) ? items.get(rowIndex) : (VsaInfo) dataVector.get(rowIndex);
        }

        @Override
        public Object getValueAt(int rowIndex, int colIndex)
        {
            // dataVector.get runs before the filter check, so rowIndex must also be a valid index
            // into the full list even when the filtered list is shown.
            VsaInfo p = (VsaInfo) dataVector.get(rowIndex);
            // Under a filter the entry read from dataVector above is replaced by the one at the
            // same position in the filtered list.
            if (filter != null) p = items.get(rowIndex);
            
            switch (colIndex)
            {
                case 0: // #
                {
                    // Rendering the # column also writes the view row into the VsaInfo's index. While
                    // a filter is active, this stores the filtered position instead of the
                    // full-list position.
                    p.index = rowIndex;
                    // The # column is 1-based for display, so view row 0 shows 1.
                    return rowIndex + 1;
                }
                case 1: // Operator
                {
                    if (p.isCriteria)
                    {
                        return VsaInfo.GetOperatorDisplay(p.criteriaOperator);
                    }
                    // Remove wins over override, and an entry with neither flag shows A; these
                    // letters match the column 1 tooltip.
                    return (p.remove ? "R" : (p.override ? "O" : "A"));
                }
                case 2: // Vendor
                {
                    // String.valueOf turns a null vendor name into the text "null" rather than a
                    // null cell.
                    return String.valueOf(this.config.getVendorName(p.vendorId));
                }
                case 3: // Type
                {
                    return String.valueOf(p.type);
                }
                case 4: // Type Name
                {
                    return p.typeName;
                }
                case 5: // Format
                {
                    // Version 0 entries look up their format by number, except criteria with
                    // operator 0, whose format is left blank like their value.
                    if (p.version == 0)
                    {
                        if (p.isCriteria && (p.criteriaOperator == 0))
                        {
                            return "";
                        }
                        return VsaInfo.FindVsaFormat(p.format).getName();
                    }
                    
                    // Version 1 entries index AVP_FORMATS directly when the format is within its
                    // length; any other version, or a format at or past the end, shows Unknown.
                    if (p.version == 1 && p.format < VsaInfo.AVP_FORMATS.length)
                    {
                        return VsaInfo.AVP_FORMATS[p.format].getName();
                    }
                    
                    return "Unknown";
                }
                case 6: // Value
                {
                    // Criteria with operator 0 show no value, matching the blank format cell.
                    if (p.isCriteria && (p.criteriaOperator == 0)) return "";
                    return p.value;
                }
                case 7: // Flags
                {
                    // Flags are shown only for version 1 entries; with both flags set the cell
                    // reads MP.
                    if (p.version == 1)
                    {
                        if (p.mFlag && p.pFlag) return "MP";
                        if (p.mFlag) return "M";
                        if (p.pFlag) return "P";
                    }
                    return "";
                }
            }
            // Reached only for a column number outside 0 to 7.
            return null;
        }

        @Override
        public int getRowCount()
        {
            return filter != null ? items.size() : dataVector.size();
        }

        @Override
        public boolean isCellEditable(int rowIndex, int colIndex)
        {
            if (colIndex == 6)
            {
                VsaInfo p = getItem(rowIndex);
                // Version 1 entries with format 7 or 8 are read only; every other entry's value
                // cell can be edited.
                if ((p.version == 1) && (p.format == 7 || p.format == 8))
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int colIndex)
        {
            try
            {
                switch (colIndex)
                {
                    case 6: // Value
                        // getItem picks from the filtered list while a filter is set, so the entry
                        // shown in that row is the one changed. A value that is not a String fails
                        // the cast, and the catch prints it and skips onValueChanged.
                        VsaInfo p = getItem(rowIndex);
                        p.value = (String) value;
                        fireTableRowsUpdated(rowIndex, rowIndex);
                        listener.onValueChanged();
                        break;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        public Class getColumnClass(int columnIndex)
        {
            // Every column reports String, so the table treats all cells the same way when
            // rendering and editing.
            return String.class;
        }
    }

    /**
     * The drag source callbacks do nothing here; the panel reorders no rows at the end of a drag.
     */
    public void dragEnter(DragSourceDragEvent dsde) {}
    public void dragOver(DragSourceDragEvent dsde) {}
    public void dropActionChanged(DragSourceDragEvent dsde) {}
    public void dragExit(DragSourceEvent dse) {}
    public void dragDropEnd(DragSourceDropEvent dsde) {}

    public void dragGestureRecognized(DragGestureEvent dge) 
    {
        Transferable transferable = new Transferable()
        {
            public boolean isDataFlavorSupported(DataFlavor df)
            {
                if (df.equals(actionFlavor))
                {
                    return true;
                }
                return false;
            }

            public DataFlavor[] getTransferDataFlavors()
            {
                return new DataFlavor[] { actionFlavor };
            }

            public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException
            {
                if (df.equals(actionFlavor))
                {
                    // The drag carries the selected view row indices as an int array, not the VsaInfo
                    // objects.
                    return getSelectedRows();
                }
                return null;
            }
        };

        // Starts the drag with the default link-drop cursor, and this panel receives the drag
        // source events.
        dragSource.startDrag(dge, DragSource.DefaultLinkDrop, transferable, this);
    }


    /**
     * Table extension that allows us to set tooltips per table cell
     */
    @SuppressWarnings("serial")
    final class SipFlowTable extends JTable
    {
        private SipFlowActionPanel owner = SipFlowActionPanel.this;

        @Override
        public TableCellRenderer getCellRenderer(int row, int col)
        {
            // The one shared renderer draws every cell, whatever its row or column.
            return owner.cellRenderer;
        }

        @Override
        public String getToolTipText(MouseEvent me)
        {
            String tip = null;
            Point p = me.getPoint();
            rowAtPoint(p);
            int col = columnAtPoint(p);

            // Only column 1 has a tooltip; for all other columns this returns null, so no tooltip
            // is shown.
            if (col == 1)
            {
                if (owner.criterionMode)
                {
                    tip = "Criterion Operator: N=Not Present";
                }
                else
                {
                    tip = "Criterion Action: A=Append, R=Remove, O=Override";
                }
            }
            return tip;
        }
    }

    /**
     * The top row has nowhere to go, so the call does nothing.
     */
    private void moveRowUp(int rowIndex) 
    {
        if (rowIndex == 0)
        {
            return;
        }
        swapRows(rowIndex - 1, rowIndex);
    }

    private void moveRowDown(int rowIndex) 
    {
        // Compares with getRowCount, which is the filtered count while a filter is set, but
        // swapRows still indexes the full list.
        if (rowIndex == tableModel.getRowCount() - 1)
        {
            return;
        }
        swapRows(rowIndex, rowIndex + 1);
    }

    /**
     * Swaps two entries directly in dataVector, without touching the filtered list or renumbering;
     * callers run reindex after their moves.
     */
    private final void swapRows(int rowA, int rowB) 
    {
        Object a = tableModel.getDataVector().get(rowA);
        Object b = tableModel.getDataVector().get(rowB);
        tableModel.getDataVector().setElementAt(a, rowB);
        tableModel.getDataVector().setElementAt(b, rowA);
        tableModel.fireTableDataChanged();
    }

    /**
     * method to move the selected rows up
     */
    final void moveSelectedUp() 
    {
        // The rows are moved in ascending order, so each row steps into the slot just freed by the
        // one above it. For example, [2, 3] becomes [1, 2]: swapping 1 and 2 moves row 2 up, then
        // swapping 2 and 3 moves row 3 up. The guard on the first index keeps the whole selection
        // moving together, or not at all.
        int[] moveDownRows = table.getSelectedRows();

        // Move each selected row up by one when the first one is not already at the top
        if (moveDownRows.length > 0 && 0 < moveDownRows[0]) 
        {
            for (int i = 0; i < moveDownRows.length; i++) 
            {
                moveRowUp(moveDownRows[i]);
                moveDownRows[i]--;
            }
            table.getSelectionModel().clearSelection();
            tableModel.reindex();
            for (int i = 0; i < moveDownRows.length; i++) 
            {
                table.getSelectionModel().addSelectionInterval(moveDownRows[i], moveDownRows[i]);
            }
            // Scrolls toward the row just above the new first selected row, so the next row up
            // stays in view.
            table.scrollRectToVisible(table.getCellRect(moveDownRows[0]-1, 0, true));
        }
    } 

    /**
     * method to move the selected rows to the top
     */
    private void moveSelectedFirst() {
        // Repeats the one-step upward move once for each row above the first selected row, so gaps
        // between the selected rows are kept. For example, [3, 5] becomes [0, 2] after three
        // rounds. Unlike moveSelectedUp, the selection is not restored afterwards.
        int[] moveDownRows = table.getSelectedRows();

        // Move all selected rows up once for every row above the first selected row
        if (moveDownRows.length > 0 && -1 != moveDownRows[0]) 
        {
            int row = moveDownRows[0];

            for(int j = 0; j < row; j++) 
            {
                for (int i = 0; i < moveDownRows.length; i++) 
                {
                    moveRowUp(moveDownRows[i]);
                    moveDownRows[i]--;
                }
            }
            
            tableModel.reindex();
            table.scrollRectToVisible(table.getCellRect(moveDownRows[0]-1, 0, true));
        }
    }
    
    /**
     * method to move the selected rows to the bottom
     */
    private void moveSelectedLast() {
        int[] moveDownRows = table.getSelectedRows();

        if (moveDownRows.length > 0 && -1 != moveDownRows[0]) 
        {
            // The number of steps needed to bring the last selected row to the bottom. For
            // example, with 6 rows and [1, 3] selected, steps is 2 and the result is [3, 5].
            int steps = tableModel.getRowCount() - 1 - moveDownRows[moveDownRows.length-1];
            for (int j = 0; j < steps; j++) 
            {
                // Moving from the last selected row backwards lets each row step into a slot
                // already vacated by the one below it.
                for (int i = (moveDownRows.length - 1); i >= 0; i--) 
                {
                    moveRowDown(moveDownRows[i]);
                    moveDownRows[i]++;
                }
            }
            tableModel.reindex();
            // Scrolls so the new last selected row is in view.
            table.scrollRectToVisible(table.getCellRect(moveDownRows[moveDownRows.length-1], 0, true));
        }
    }

    final void moveSelectedDown() 
    {
        // The guard refuses the move when the last selected row is already at the bottom, so the
        // selection always moves as a block. For example, with 6 rows, [2, 4] becomes [3, 5], with
        // row 4 moved before row 2. The selection is then restored at the new positions before
        // reindexing.
        int [] moveDownRows = table.getSelectedRows();
        if (moveDownRows.length > 0 && -1 != moveDownRows[0] && 
            moveDownRows[moveDownRows.length-1] < table.getRowCount()-1) 
        {
            int lastRow = moveDownRows[moveDownRows.length-1];
            // Move each selected row down by one, starting with the last
            for (int i = (moveDownRows.length - 1); i >= 0; i--) 
            {
                moveRowDown(moveDownRows[i]);
                moveDownRows[i]++;
            }
            table.getSelectionModel().clearSelection();
            for (int i = 0; i < moveDownRows.length; i++) 
            {
                table.getSelectionModel().addSelectionInterval(moveDownRows[i], moveDownRows[i]);
            }
            tableModel.reindex();
            // Scrolls one row past the new last selected row, so the next row down stays in view.
            table.scrollRectToVisible(table.getCellRect(lastRow+1, 0, true));
        }
    }
}
