/*
 * Shows and edits one message's AVP list in a table, with buttons to remove, cut, copy, paste and
 * move rows, and accepts drops of AVPs from a SipFlowActionPanel. The table model holds whatever
 * list setAvps last handed in, and every action changes that list in place and then fires a model
 * change. The editing flag, read once from the GenericAvpPane, gates the buttons that change rows,
 * while vsaAttr.maxAttributes caps the list size on paste, append and drop. valueChanged
 * recomputes every button's enabled state; the table's selection listener calls it, and so does
 * each button action at its end.
 */
package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.testcase.GenericAvpPane;
import com.minobex.sp.product.coast.testcase.P_VSA;
import com.minobex.sp.product.coast.testcase.VsaPane;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

final class AvpTablePane extends JPanel implements DropTargetListener, ActionListener, ListSelectionListener
{
    /**
     * The model's column count and headers come from this array, so its order must match the cases
     * in getValueAt.
     */
    public final String[] columnNames = {"#", "AVP-#", "Vendor-ID", "Attribute-Name", "Code", "Value"};
    /**
     * Holds references to the AVPs picked by copy or cut, never entries with a negative index;
     * each copy or cut empties it first.
     */
    private final List<P_VSA.VsaAvp> clipboard = new ArrayList<P_VSA.VsaAvp>();
    /**
     * Shown for null list entries; with index -2 its AVP-# column reads -1.
     */
    private static final VsaInfo placeholderAvp = new VsaInfo();
    private final AvpTableModel tableModel;
    private GenericAvpPane pane;
    final boolean editing;
    private VsaPane.Attr vsaAttr;
    /**
     * The pane's value list; drop treats the transferred ints as positions in this list.
     */
    private ArrayList values = new ArrayList();
    
    private final JScrollPane scrollPane  = new SSEJScrollPane();
    private final JTable table;
    private final JPanel headerPanel = new JPanel(),buttonPanel = new JPanel();
    private final JButton deleteButton = new JButton(), cutButton = new JButton(), copyButton = new JButton(),
                              pasteButton = new JButton(),  removeButton = new JButton(), moveDownButton = new JButton(), moveUpButton = new JButton();
    private final JLabel titleLabel = new JLabel("Message AVPs");

    static
    {
        placeholderAvp.typeName = "NOT IN AVP DATABASE";
        placeholderAvp.vendorId = 0;
        placeholderAvp.type = 0;
        placeholderAvp.value = "";
        placeholderAvp.index = -2;
        String[] headerTxt = { "Vendor ID", "Attribute-Name", "Code", "Format", "Value" };
    }

    final class AvpTableModel extends TableUtil.DeletableRowsTableModel
    {
        /**
         * Replaced wholesale by setAvps and may be null, in which case the table shows no rows.
         */
        List<P_VSA.VsaAvp> avps = new ArrayList<P_VSA.VsaAvp>();

        @Override
        public final int getRowCount()
        {
            if (avps == null) return 0;
            return avps.size();
        }

        @Override
        public final int getColumnCount()
        {
            return columnNames.length;
        }

        @Override
        public final String getColumnName(int col)
        {
            return columnNames[col];
        }

        @Override
        public final Class getColumnClass(int col)
        {
            if (editListener != null && col == 0) return String.class;
            return String.class;
        }

        @Override
        public final boolean isCellEditable(int row, int col)
        {
            if (editListener != null && col == 0) return true;
            return false;
        }

        @Override
        public final Object getValueAt(int row, int col)
        {
            // The cast reads a VsaAvp as an VsaInfo, so VsaAvp must be an VsaInfo subtype for this to
            // hold.
            final VsaInfo a = (VsaInfo) avps.get(row);
            final VsaInfo avp = a == null ? placeholderAvp : a;
            switch (col)
            {
                case 0:
                    // Column 0 is the row's 0-based position, not a stored field.
                    return String.valueOf(row);
                case 1:
                    // The stored index is 0-based and shown 1-based, e.g. index 4 displays as 5.
                    return avp.index + 1;
                case 2:
                    return avp.vendorId;
                case 3:
                    return avp.typeName;
                case 4:
                    return avp.type;
                case 5:
                    return avp.value;
                default:
                    return "";
            }
        }

        public final void removeRows(final int[] rows)
        {
            TableUtil.DeleteRows(rows, avps);
            fireTableDataChanged();
        }
    }

    private final ActionListener editListener = null;

    AvpTablePane(final SSEJInternalFrame owner, final GenericAvpPane pane)
    {
        this.pane = pane;
        editing = this.pane.isEditing();
        vsaAttr = this.pane.attr;
        values = this.pane.getValue();
        tableModel = new AvpTableModel();
        table = new JTable(tableModel);
        // The drop target is the scroll pane rather than the table, so drops on empty space below
        // the last row also reach drop().
        new DropTarget(scrollPane, this);

        try
        {
            final AvpTablePane self = this;

            self.setLayout(new BorderLayout());
            self.add(scrollPane, BorderLayout.CENTER);
            self.scrollPane.setViewportView(table);
            self.add(headerPanel, BorderLayout.NORTH);

            StyleUtil.ApplyIconBtn(new JButton[]{cutButton, copyButton, pasteButton, removeButton, moveDownButton, moveUpButton});

            deleteButton.setIcon(Icons.DELETE_ICON_16);
            cutButton.setIcon(Icons.CUT_ICON_16);
            copyButton.setIcon(Icons.COPY_ICON_16);
            pasteButton.setIcon(Icons.PASTE_ICON_16);
            removeButton.setIcon(Icons.REMOVE_ICON_16);
            moveDownButton.setIcon(Icons.DOWN_ICON_16);
            moveUpButton.setIcon(Icons.UP_ICON_16);

            cutButton.setMnemonic('u');
            copyButton.setMnemonic('C');
            pasteButton.setMnemonic('P');
            removeButton.setMnemonic('D');
            moveDownButton.setMnemonic('o');
            moveUpButton.setMnemonic('U');

            deleteButton.addActionListener(this);
            cutButton.addActionListener(this);
            copyButton.addActionListener(this);
            pasteButton.addActionListener(this);
            removeButton.addActionListener(this);
            moveDownButton.addActionListener(this);
            moveUpButton.addActionListener(this);

            cutButton.setToolTipText("Cut the selected AVPs to editor clipboard");
            copyButton.setToolTipText("Copy the selected AVPs to editor clipboard");
            pasteButton.setToolTipText("Paste the AVPs to the flow");
            removeButton.setToolTipText("Remove the selected AVPs (Alt-D or Delete)");
            moveUpButton.setToolTipText("Move the selected AVPs up (Alt-U)");
            moveDownButton.setToolTipText("Move the selected AVPs down");

            // Every button starts disabled until valueChanged runs on the first selection change.
            cutButton.setEnabled(false);
            copyButton.setEnabled(false);
            pasteButton.setEnabled(false);
            removeButton.setEnabled(false);
            moveDownButton.setEnabled(false);
            moveUpButton.setEnabled(false);


            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.add(Box.createHorizontalStrut(3), null);
            buttonPanel.add(removeButton);
            buttonPanel.add(Box.createHorizontalStrut(3), null);
            buttonPanel.add(cutButton);
            buttonPanel.add(copyButton);
            buttonPanel.add(pasteButton);
            buttonPanel.add(Box.createHorizontalStrut(3), null);
            buttonPanel.add(moveUpButton);
            buttonPanel.add(moveDownButton);
            buttonPanel.add(Box.createHorizontalStrut(3), null);

            headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
            headerPanel.add(titleLabel);
            headerPanel.add(buttonPanel);
            
            table.setDefaultRenderer(String.class, new StyledCellRenderer());
            table.getSelectionModel().addListSelectionListener(this);
            table.getTableHeader().setReorderingAllowed(false);
            
            {
                TableColumn c = table.getColumnModel().getColumn(0);
                c.setPreferredWidth(35);
                c.setMaxWidth(55);
            }
            {
                TableColumn c = table.getColumnModel().getColumn(1);
                c.setPreferredWidth(35);
                c.setMaxWidth(55);
            }
            {
                TableColumn c = table.getColumnModel().getColumn(2);
                c.setPreferredWidth(45);
                c.setMaxWidth(75);
            }
            {
                TableColumn c = table.getColumnModel().getColumn(3);
                c.setPreferredWidth(85);
            }
            {
                TableColumn c = table.getColumnModel().getColumn(4);
                c.setPreferredWidth(35);
                c.setMaxWidth(55);    
            }
            {
                TableColumn c = table.getColumnModel().getColumn(5);
                c.setPreferredWidth(85);
            }
            
            AbstractAction delete = new AbstractAction()
            {
                @Override
                public final void actionPerformed(ActionEvent e)
                {
                    if (deleteButton.isEnabled())
                        deleteButton.doClick();
                }
            };
            // Bound with WHEN_IN_FOCUSED_WINDOW, so Delete fires while any component in the window
            // has focus; the action clicks deleteButton only when that button is enabled.
            self.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_avp");
            self.getActionMap().put("delete_avp", delete);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void actionPerformed(final ActionEvent ae)
    {
        Object obj = ae.getSource();
        if (obj == removeButton)
        {
            TableUtil.DeleteSelectedRows(table, tableModel);
            return;
        }

        final int[] selRows = table.getSelectedRows();
        if (obj == moveUpButton)
        {

            // Move up needs a selection whose topmost row is not row 0. JTable returns selected
            // rows in ascending order, so the block moves as a unit: with rows a,b,c,d and c,d
            // selected, c swaps with b and then d swaps with b, giving a,c,d,b with the selection
            // now on rows 1 and 2.
            if (selRows.length > 0)
                if (selRows[0] > 0)
                {
                    TableUtil.CompleteEdits(table);
                    for (int i = 0; i < selRows.length; i++)
                    {
                        // swap the row with the one above it
                        final int row = selRows[i];
                        if (editing && row > 0)
                        {
                            final P_VSA.VsaAvp avp = tableModel.avps.get(row);
                            tableModel.avps.set(row, tableModel.avps.get(row - 1));
                            tableModel.avps.set(row - 1, avp);
                            tableModel.fireTableRowsDeleted(row - 1, row);
                        }
                        selRows[i]--;
                    }
                    tableModel.fireTableDataChanged();
                    TableUtil.UpdateSelectedRows(selRows, table.getSelectionModel());
                    final Rectangle rowRect = table.getCellRect(selRows[0], 0, true);
                    table.scrollRectToVisible(rowRect);
                }
            valueChanged(null);
        }
        else if (obj == moveDownButton)
        {
            if (selRows.length > 0)
                if (selRows[selRows.length-1] < tableModel.getRowCount()-1)
                {
                    TableUtil.CompleteEdits(table);
                    // Walks from the last selected row to the first so a lower row moves out
                    // before the one above it: with a,b,c,d and b,c selected, c swaps with d and
                    // then b swaps with d, giving a,d,b,c with the selection on rows 2 and 3.
                    for(int i = selRows.length-1; i >= 0; i--)
                    {
                        // swap the row with the one below it
                        final int row = selRows[i];
                        if (editing && row >= 0 && row < tableModel.avps.size() - 1)
                        {
                            final P_VSA.VsaAvp avp = tableModel.avps.get(row);
                            tableModel.avps.set(row, tableModel.avps.get(row + 1));
                            tableModel.avps.set(row + 1, avp);
                            tableModel.fireTableRowsDeleted(row, row + 1);
                        }
                        selRows[i]++;
                    }
                    tableModel.fireTableDataChanged();
                    TableUtil.UpdateSelectedRows(selRows, table.getSelectionModel());
                    final Rectangle rowRect = table.getCellRect(selRows[selRows.length-1], 0, true);
                    table.scrollRectToVisible(rowRect);
                }
            valueChanged(null);
        }
        else 
        if (obj == copyButton)
        {
            if (selRows.length > 0)
            {
                // The clipboard is replaced, not added to.
                clipboard.clear();
                // The entry is skipped if its index is negative (unresolved). Copying adds no
                // rows, so maxAttributes is left to paste.
                for(int i = 0; i < selRows.length; i++)
                    if (tableModel.avps.get(selRows[i]).index >= 0)
                        clipboard.add(tableModel.avps.get(selRows[i]));
            }
            valueChanged(null);
        }
        else
        if (obj == cutButton)
        {
            if (selRows.length > 0)
            {
                // Only resolved entries are copied, but every selected row, unresolved ones too,
                // is then deleted.
                clipboard.clear();
                for(int i = 0; i < selRows.length; i++)
                    if (tableModel.avps.get(selRows[i]).index >= 0)
                        clipboard.add(tableModel.avps.get(selRows[i]));
                TableUtil.DeleteSelectedRows(table);
            }
            valueChanged(null);
        }
        else
        if (obj == pasteButton)
        {
            if (clipboard.size() > 0)
            {
                // With no selection, paste targets the last row's position, so with 3 rows the
                // items go in at position 2, before the last row; an empty table gives -1 and
                // falls to the append branch.
                int row = table.getRowCount() -1;

                if (table.getSelectedRowCount() > 0)
                {
                    String[] options = { "Replace", "Before", "After", "Cancel" };
                    int result = JOptionPane.showOptionDialog(this, "How would you like to paste the clipboard relative to selected row(s)", "Paste Choices",
                                JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
                    if (result == 0)
                    {
                        TableUtil.DeleteSelectedRows(table);
                        // Replace: for a contiguous block the first deleted position is last minus
                        // count plus 1, e.g. rows 3,4,5 give 5 - 3 + 1 = 3.
                        row = selRows[selRows.length - 1] - selRows.length + 1;
                    }
                    else
                    if (result == 1)
                    {
                         row = selRows[0];
                    }
                    else
                    if (result == 2)
                    {
                        // After: one past the last selected row; if that row is the table's last,
                        // the target equals the row count and the append branch is used.
                        row = selRows[selRows.length - 1] + 1;
                    }
                    else // cancel or dialog closed
                    {
                        valueChanged(null);
                        return;
                    }
                }

                // Items go in at increasing positions starting at row, so the clipboard order is
                // kept; once the list reaches maxAttributes the remaining items are dropped
                // without notice.
                if (row  < table.getRowCount() && row >= 0)
                {
                    int xrow = row;
                    for (final P_VSA.VsaAvp a : clipboard)
                        if (a.index >= 0)
                            if (tableModel.avps.size() < vsaAttr.maxAttributes)
                                tableModel.avps.add(xrow++, a);
                    tableModel.fireTableDataChanged();
                }
                else
                {
                    // The target becomes the old row count, so the selection below starts at the
                    // first appended item.
                    row = table.getRowCount();
                    int start = tableModel.getRowCount();
                    for (final P_VSA.VsaAvp a : clipboard)
                        if (a.index >= 0)
                            if (tableModel.avps.size() < vsaAttr.maxAttributes)
                                tableModel.avps.add(a);
                    tableModel.fireTableDataChanged();
                }
                
                table.clearSelection();
                // Selects as many rows as the clipboard holds, starting at the insert position,
                // even if the cap skipped some of them.
                for (int i = 0; i < clipboard.size(); i++)
                    table.getSelectionModel().addSelectionInterval(i + row, i + row);
            }
            valueChanged(null);
        }
    }

   public final void valueChanged(final ListSelectionEvent ev)
   {
       // Remove, cut and both moves need editing mode and a selection, copy needs only a
       // selection, and paste needs only a non-empty clipboard.
       final boolean editStarted = editing && table.getSelectedRowCount() > 0;

        // change mode buttons enabled state
        final int[] selRows = table.getSelectedRows();
        removeButton.setEnabled(editStarted && selRows.length > 0);
        copyButton.setEnabled(selRows.length > 0);
        cutButton.setEnabled(removeButton.isEnabled());
        pasteButton.setEnabled(clipboard.size()>0);
        moveUpButton.setEnabled(removeButton.isEnabled() && table.getSelectedRow() > 0);
        // removeButton is enabled only when selRows is non-empty, so the && stops selRows[length -
        // 1] from being read on an empty selection.
        moveDownButton.setEnabled(removeButton.isEnabled() && selRows[selRows.length - 1] + 1 <  table.getRowCount());
    }

   /**
    * A negative index marks an unresolved entry. Removal happens in place on the shown list, which
    * is the same object AvpSetPane keeps for the selected command.
    */
   final void removeUnresolvedAvps()
    {
        for (Iterator<P_VSA.VsaAvp> a = tableModel.avps.iterator();  a.hasNext();)
        {
            final P_VSA.VsaAvp next = a.next();
            if (next.index < 0)
                a.remove();
        }
        tableModel.fireTableDataChanged();
    }

    /**
     * Stores the caller's list reference, null included, without copying, so later edits here
     * change the caller's list.
     */
    final void setAvps(List <P_VSA.VsaAvp> avps)
    {
        TableUtil.CompleteEdits(table);
        tableModel.avps = avps;
        tableModel.fireTableDataChanged();
    }

    /**
     * Appends in order until the list reaches maxAttributes; any further entries are dropped.
     */
    final void appendAvps(P_VSA.VsaAvp[] avps)
    {
        for (final P_VSA.VsaAvp a : avps)
            if (tableModel.avps.size() < vsaAttr.maxAttributes)
                tableModel.avps.add(a); 
        tableModel.fireTableDataChanged();
    }

    /**
     * The drag callbacks do nothing, so acceptance and the drag cursor are left to the default
     * DropTarget behaviour.
     */
    public final void dragEnter(DropTargetDragEvent dropTargetDragEvent)
    {
    }

    public final void dragOver(DropTargetDragEvent dropTargetDragEvent)
    {
    }

    public final void dropActionChanged(DropTargetDragEvent dropTargetDragEvent)
    {
    }

    public final void dragExit(DropTargetEvent dropTargetEvent)
    {
    }

    public final void drop(DropTargetDropEvent dropTargetDropEvent)
    {
        try
        {
            final Point tp = dropTargetDropEvent.getLocation();
            final Point p = new Point(tp.x, tp.y - table.getY() - 15);
            // rowAtPoint returns -1 when the point falls outside every row, which sends the drop
            // to appendAvps.
            final int dropRow = table.rowAtPoint(p);

            final Transferable tr = dropTargetDropEvent.getTransferable();
            final DataFlavor[] flavors = tr.getTransferDataFlavors();
            for (final DataFlavor f : flavors)
                if (f.equals(SipFlowActionPanel.actionFlavor))
                {
                    try
                    {
                        // The transfer data is an array of positions in the pane's value list, not
                        // AVP objects.
                        final int[] selRows = (int[]) tr.getTransferData(SipFlowActionPanel.actionFlavor);
                        final VsaInfo[] selAvps = new VsaInfo[selRows.length];
                        for (int r = 0; r < selRows.length; r++)
                            selAvps[r] = (VsaInfo) values.get(selRows[r]);
                        if(dropRow >= 0 && dropRow < tableModel.avps.size())
                        {
                            // Inserting in reverse at the same position keeps the dragged order:
                            // A,B dropped on row 2 puts B at 2 and then A at 2, giving A,B.
                            for (int r = selAvps.length-1; r >= 0; r--)
                                if (tableModel.avps.size() < vsaAttr.maxAttributes)
                                    tableModel.avps.add(dropRow, selAvps[r]);
                            tableModel.fireTableDataChanged();
                        }
                        else
                            appendAvps(selAvps);
                        // After the drop, entries with a negative index are stripped from the
                        // list.
                        removeUnresolvedAvps();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Placed in finally, so the drop is reported as completed even when no flavor matched
            // or an exception was caught.
            dropTargetDropEvent.dropComplete(true);
        }
    }
}
