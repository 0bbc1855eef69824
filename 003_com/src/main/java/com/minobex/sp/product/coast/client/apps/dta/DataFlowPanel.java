/*
 * Edits a list of UDP data flows in a Swing table, where each flow is held as one comma-separated
 * string in the model's rows list and the panel's toolbar adds, removes, cuts, copies, pastes and
 * reorders those strings. Button clicks reach actionPerformed, which hands the work to a
 * DataFlowTable row operation and then calls refreshEnabledState to reset which buttons are
 * enabled. The table model splits a row string when a cell is read and rejoins it when a cell is
 * written, offset by one because column 0 shows the 1-based row number. The FlowLimits object
 * given to the constructor is shared: it caps the flow count for paste, the add button and
 * validation, and supplies the ranges that validateRows checks and the editor tooltips display.
 */
package com.minobex.sp.product.coast.client.apps.dta;

import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.DoubleTextField;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * Acts as the single ActionListener for all seven toolbar buttons and tells them apart by identity
 * in actionPerformed.
 */
public final class DataFlowPanel extends JPanel implements ActionListener
{
    // A simple class to bundle the various limits, pass around by reference
    static final class FlowLimits
    {
        /**
         * Caps the row count: pasteRows stops taking lines at this total, the add button is
         * disabled once the table holds this many rows, and validateRows requires between 1 and
         * this many rows.
         */
        public int maxFlows = 10;
        /**
         * Inclusive upper bound for the Transaction Count field; the lower bound is fixed at 0 in
         * validateRows.
         */
        public int maxTransactionCount = Integer.MAX_VALUE;
        /**
         * Inclusive upper bound for Transaction Rate, compared as a double, so a value such as
         * 999.5 passes with the default 1000.0.
         */
        public double maxTransactionRate = 1000.0;
        /**
         * Inclusive packet size range checked against field 3 of each row.
         */
        public int minPacketSize = 42;
        public int maxPacketSize = 2000000;
        /**
         * Inclusive segment size range checked against field 4 of each row.
         */
        public int minSegmentSize = 64;
        public int maxSegmentSize = 65535;
    }

    /**
     * Read through owner.limits by the nested table on every paste and validation, so later
     * changes to this object take effect there; the tooltip texts are built once in the
     * constructor and do not follow such changes.
     */
    private final FlowLimits limits;
    
    private final TitledBorder dataFlowsBorder = StyleUtil.CreateTitledBorder("Data Flows");

    /**
     * Index 0 is the row-number column and indices 1 to 9 match fields 0 to 8 of a row string;
     * validateRows also puts these HTML names into its range messages.
     */
    private static final String[] htmlColumnNames = {"<html><center><br>#</center></html>", "<html><center>Data<br>Type</center></html>", "<html><center>Transaction<br>Count</center></html>",
        "<html><center>Transaction<br>Rate</center></html>", "<html><center>Packet<br>Size</center></html>", "<html><center>Segment<br>Size</center></html>",
        "<html><center>Host<br>Expansion Ratio</center></html>", "<html><center>Local<br>Port</center></html>", "<html><center>Remote<br>Port</center></html>",
        "<html><center>Remote<br>Host</center></html>"};
    /**
     * Plain-text header names in the same order as htmlColumnNames; only the numeric-parse failure
     * message in validateRows uses them.
     */
    private static final String[] columnNames       = {"#","Data Type","Transaction Count","Transaction Rate", "Packet Size", "Segment Size", "Host Expansion Ratio", "Local Port", "Remote Port", "Remote Host"};
    /**
     * The only choice offered by the Data Type combo editor, matching the exact "udp" check in
     * validateRows.
     */
    private static final String[] protocols         = {"udp"};

    /**
     * Only a true value has an effect in refreshEnabledState, where it turns on model editing and
     * the per-button checks; with false the panel's components are handed to EnableComps with
     * false and model.editable keeps its current value.
     */
    boolean editable = true;
    
    /**
     * Has a null layout, so the toolbar inside it is placed with setBounds in the constructor and
     * the strip height comes from its preferred size.
     */
    private JPanel toolbarPanel = new JPanel(null);
    private JScrollPane scrollPane = new JScrollPane();
    protected final DataFlowTable table = new DataFlowTable();
    private final JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 2));
    
  	private final JButton addButton = new JButton();
	private final JButton removeButton = new JButton();
	private final JButton cutButton = new JButton();
	private final JButton copyButton = new JButton();
	private final JButton pasteButton = new JButton();
	private final JButton moveUpButton = new JButton();
	private final JButton moveDownButton = new JButton();

	/**
	 * Editors for table columns 1 to 9 in order; each is wrapped in a DefaultCellEditor in the
	 * constructor, so every edited value reaches setValueAt as a String.
	 */
	private final JComboBox protocolCombo = new JComboBox(protocols);
	private final LongTextField transactionCountField = new LongTextField(10, false);
	private final DoubleTextField transactionRateField = new DoubleTextField();
	private final LongTextField packetSizeField = new LongTextField(7, false);
	private final LongTextField segmentSizeField = new LongTextField(5, false);
	private final LongTextField hostExpansionRatioField = new LongTextField(3, false);
	private final LongTextField localPortField = new LongTextField(5, false);
	private final LongTextField remotePortField = new LongTextField(5, false);
	/**
	 * The pattern admits only hex digits, dots, colons and slashes; full address checking happens
	 * later in isValidAddress.
	 */
	private final RegExTextField remoteHostField = new RegExTextField("[0-9a-fA-F.:/]");
	
    /**
     * An inner class, so owner is the enclosing panel and gives the table access to the shared
     * limits.
     */
    final class DataFlowTable extends JTable
    {
        public final FlowTableModel model = new FlowTableModel();
        private DataFlowPanel owner = DataFlowPanel.this;
        
        // Each row is a comma delimited string of the following columns:
        // Data Type,Transaction Count,Transaction Rate,Packet Size,Segment Size,Host Expansion Ratio,Local Port,Remote Port,Remote Host
        public final class FlowTableModel extends TableUtil.DeletableRowsTableModel
        {
            /**
             * Starts false, so no cell can be edited until refreshEnabledState sets it, which
             * happens on the first selection change or button action rather than in the
             * constructor.
             */
            public boolean editable = false;
            
            /**
             * The single store of flow data, also returned by getFlows; addRow fires a model event
             * after changing it, while changes made straight to the list, as in addFlow and
             * clearFlows, reach the view only when some later event fires.
             */
            public final ArrayList<String> rows = new ArrayList<String>();

            @Override
            public final int getColumnCount()
            {
                return htmlColumnNames.length;
            }

            @Override
            public final String getColumnName(int column)
            {
                return htmlColumnNames[column];
            }
            
            @Override
            public final boolean isCellEditable(int rowIndex, int columnIndex)
            {
                // Column 0 holds the computed row number, so it is never editable whatever the
                // flag says.
                return (columnIndex > 0 && editable);
            }

            @Override
            public final int getRowCount()
            {
                return rows.size();
            }

            @Override
            public final Class getColumnClass(int columnIndex)
            {
                // Columns 1 and 9 are text; the rest report Number.class so JTable picks its
                // right-aligned number renderer, though the stored values remain Strings.
                switch (columnIndex)
                {
                    case 1:
                    case 9:
                      return String.class;
                    default:
                      return Number.class;
                }
            }

            @Override
            public final Object getValueAt(int rowIndex, int columnIndex)
            {
                // Out-of-range rows and columns past the last header give null instead of
                // throwing.
                if (rowIndex >= 0 && rowIndex < rows.size())
                {
                    if (columnIndex <= 0)
                    {
                        // Row numbers are computed from the index, not stored, so they renumber by
                        // themselves after moves and deletes.
                        return rowIndex+1;
                    }
                    else if (columnIndex < htmlColumnNames.length)
                    {
                        // Split without a limit drops trailing empty fields; the default row
                        // "udp,...,2003," yields 8 fields, so column 9 fails the length check
                        // below and shows "".
                        final String columns[] = rows.get(rowIndex).split(",");
                        return (columnIndex <= columns.length) ? columns[columnIndex-1] : "";
                    }
                }
                return null;
            }

            @Override
            public final void setValueAt(Object value, int rowIndex, int columnIndex)
            {
                // A null value from an editor is ignored and no change event fires.
                if (value == null) return;
                if (rowIndex >= 0 && rowIndex < rows.size() && columnIndex > 0)
                {
                    // Columns beyond 9 write nothing, but the change event below still fires.
                    if (columnIndex <= 9)
                    {
                        String[]  cols = rows.get(rowIndex).split(",", -1);
                        // Empty fields are kept by split, so only a row lacking the remote host
                        // field entirely yields 8 fields; writing column 9 then appends the host
                        // instead of indexing past the array end.
                        if (cols.length != 9 && columnIndex == 9)
                        {
                            if (columnIndex == 9) rows.set(rowIndex, String.join(",", cols) + "," + (String)value);
                        }
                        else {
                            // Table column c writes field c-1; for example an edit of column 4,
                            // Packet Size, replaces field 3 and the fields are joined back with
                            // commas.
                            cols[columnIndex-1] = (String)value;
                            rows.set(rowIndex, String.join(",", cols));
                        }
                    }
                    // A full data-changed event makes JTable clear its selection, which is why the
                    // move methods select the rows again afterwards.
                    fireTableDataChanged();
                }
            }
            
            /**
             * Walks the indices from last to first so each removal leaves the earlier indices
             * pointing at the same rows; for indices [1,3] in five rows, row 3 goes first and then
             * row 1. Indices past the end are skipped, with a beep only when exactly one row was
             * asked for.
             */
            public final void removeRows(int[] rowsToRemove)
            {
                if (rows.size() > 0)
                {
                    for (int i = rowsToRemove.length-1; i >= 0 ; --i)
                    {
                        if (rowsToRemove[i] < rows.size())
                        {
                            rows.remove(rowsToRemove[i]);
                        }
                        else
                        {
                            if (rowsToRemove.length == 1)
                                Toolkit.getDefaultToolkit().beep();
                        }
                    }
                }
                else if (rowsToRemove.length == 1)
                {
                    // An empty list with a single requested index also beeps; the change event
                    // below fires in every case.
                    Toolkit.getDefaultToolkit().beep();                    
                }
                fireTableDataChanged();
            }
        }

        /**
         * Column reordering is turned off because cell access maps a column index straight to a
         * field position in the row string.
         */
        public DataFlowTable()
        {
            setModel(model);
            getTableHeader().setReorderingAllowed(false);
        }

        public final void addDefaultRow()
        {
        	// Fields in order: udp, count 0, rate 1, packet 64, segment 1000, expansion 1, local
        	// port 2002, remote port 2003 and an empty remote host, so this row fails validateRows
        	// until a host is entered.
        	String flow = new String("udp,0,1,64,1000,1,2002,2003,");
            addRow(flow);
        }

        /**
         * Adds the string as given, with no field check and no maxFlows check; only the add
         * button's enabled state limits additions from the UI.
         */
        public final void addRow(String dataFlow)
        {
            model.rows.add(dataFlow);
            model.fireTableDataChanged();
        }

        /**
         * Takes one flow per clipboard line and either replaces the selected row with the pasted
         * lines at its position or appends them when nothing is selected. The lines are stored
         * unchecked and are only checked later by validateRows.
         */
        public final void pasteRows()
        {
            final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            try
            {
                // When the clipboard has no text, getData throws UnsupportedFlavorException, which
                // is caught below and only printed.
                final String text = (String) clipboard.getData(DataFlavor.stringFlavor);
                if (text != null && text.length() > 0)
                {
                    // one data flow per line, the fields of a flow are comma separated
                    final String[] lines = text.replace("\r", "").split("\n");
                    if (lines != null && lines.length > 0)
                    {
                        TableUtil.CompleteEdits(this);
                        final int[] selectedRows = getSelectedRows();
                        final int numRows = getRowCount();
                        // The selected rows are about to be replaced, so only the others count
                        // toward the cap.
                        final int numNonSelRows = numRows-selectedRows.length;
                        final ArrayList<String> rowsToAdd = new ArrayList<String>();
                        for (final String line : lines)
                        {
                            // Stops once kept rows plus pasted lines reach maxFlows; with maxFlows
                            // 10, eight rows and one selected, seven rows are kept and at most
                            // three lines are taken.
                            if (rowsToAdd.size()+numNonSelRows >= owner.limits.maxFlows) break;
                            rowsToAdd.add(new String(line));
                        }
                        if (selectedRows.length > 0)
                        {
                            model.removeRows(selectedRows);
                            // Selection is single-row, so selectedRows[0] is the replaced row's
                            // index; after that row is removed the index is still at most the list
                            // size, which addAll accepts.
                            model.rows.addAll(selectedRows[0], rowsToAdd);
                            model.fireTableDataChanged();
                        }
                        else
                        {
                            model.rows.addAll(rowsToAdd);
                            model.fireTableDataChanged();
                        }
                    }
                }
            }
            catch (final UnsupportedFlavorException ex)
            {
                ex.printStackTrace();
            }
            catch (final IOException ex)
            {
                ex.printStackTrace();
            }
        }

        /**
         * Writes the selected rows to the clipboard joined by newlines, the same format pasteRows
         * reads, so a cut followed by a paste restores the rows; the rows are then removed through
         * the model.
         */
        public final void cutRows()
        {
            final int[] selectedRows = getSelectedRows();
            if (selectedRows.length > 0)
            {
                final StringBuilder builder = new StringBuilder();
                TableUtil.CompleteEdits(this);
                for (final int selectedRowIndex : selectedRows)
                {
                    // Skips any selection index past the end of the list rather than throwing.
                    if (selectedRowIndex < model.rows.size())
                    {
                        if (builder.length() > 0) { builder.append("\n"); }
                        builder.append(model.rows.get(selectedRowIndex));
                    }
                }
                // put in the clipboard
                final StringSelection selection = new StringSelection(builder.toString());
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
                // now remove the rows
                model.removeRows(selectedRows);
            }
        }

        /**
         * Same clipboard text as cutRows, but the rows stay in the table.
         */
        public final void copyRows()
        {
            final int[] selectedRows = getSelectedRows();
            if (selectedRows.length > 0)
            {
                final StringBuilder builder = new StringBuilder();
                TableUtil.CompleteEdits(this);
                for (final int selectedRowIndex : selectedRows)
                {
                    if (selectedRowIndex < model.rows.size())
                    {
                        if (builder.length() > 0) { builder.append("\n"); }
                        builder.append(model.rows.get(selectedRowIndex));
                    }
                }
                // put in the clipboard
                final StringSelection selection = new StringSelection(builder.toString());
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
            }
        }
           
        /**
         * Does nothing when there is no selection or the first selected row is already at the top.
         */
        public final void moveRowsUp()
        {
            final int[] iSel = getSelectedRows();
            if (iSel.length > 0 && iSel[0] > 0)
            {
                TableUtil.CompleteEdits(this);
                // TableUtil.MoveUp is applied first to the row list and then, with the flags it
                // returns, to the selection indices, so iSel holds the new positions used to
                // select and scroll below.
                boolean[] bSel = TableUtil.MoveUp(iSel, model.rows);
                TableUtil.MoveUp(bSel, iSel);
                // This event clears the selection, so it must come before UpdateSelectedRows, not
                // after.
                model.fireTableDataChanged();
                // Update selections
                TableUtil.UpdateSelectedRows(iSel, getSelectionModel());
                scrollRectToVisible(getCellRect(iSel[0], 0, true));
            }
        }

        public final void moveRowsDown()
        {
            final int[] iSel = getSelectedRows();
            // Does nothing when there is no selection or the last selected row is already at the
            // bottom.
            if (iSel.length > 0 && iSel[iSel.length - 1] < model.rows.size() - 1)
            {
                TableUtil.CompleteEdits(this);
                boolean[] bSel = TableUtil.MoveDown(iSel, model.rows);
                TableUtil.MoveDown(bSel, iSel);
                model.fireTableDataChanged();
                // Update selections
                TableUtil.UpdateSelectedRows(iSel, getSelectionModel());
                scrollRectToVisible(getCellRect(iSel[iSel.length - 1], 0, true));
            }
        }

        /**
         * Returns null when the table is disabled or every row passes, otherwise a message for the
         * first failure, after selecting that row and pointing the editing row and column at the
         * failing cell. Within a row the checks run in field order and stop at the first failure.
         */
        public final String validateRows()
        {
            if (!isEnabled() ) { return null; }
            
            boolean valid = true;
            String msg = "";
            
            try 
            {
                TableUtil.CompleteEdits(this);
                
                // An empty table fails here too, since at least one flow is required.
                if (getRowCount() <= 0 || getRowCount() > owner.limits.maxFlows) 
                {
                    return Strings.GTEandLTE("Number of Data Flows", "1", String.valueOf(owner.limits.maxFlows));
                }
                for (int row=0; row < this.getRowCount(); ++row)
                {
                    final String columns[] = model.rows.get(row).split(",");
                    // Tracks the table column of the field being checked: it starts at 1 for Data
                    // Type and each check increments it before reading its field, so a failure or
                    // exception leaves it on the right column.
                    int selCol = 1;
                    // The comparison is exact and case-sensitive, so "UDP" fails.
                    if (!"udp".equals(columns[0])) {valid=false;msg="Data Type must be udp";}
                    try
                    {
                        if (valid) {selCol++; int val; if ((val= Integer.valueOf(columns[1])) < 0 || val > owner.limits.maxTransactionCount) {valid=false;msg = Strings.GTEandLTE(htmlColumnNames[2], "0", String.valueOf(owner.limits.maxTransactionCount));}}
                        if (valid) {selCol++; double val; if ((val= Double.valueOf(columns[2])) < 0 || val > owner.limits.maxTransactionRate) {valid=false;msg = Strings.GTEandLTE(htmlColumnNames[selCol], "0", String.valueOf(owner.limits.maxTransactionRate));}}
                        // For example packet size "30" with minPacketSize 42 fails here with
                        // selCol 4, and row and column 4 are selected for editing.
                        if (valid) {selCol++; int val; if ((val= Integer.valueOf(columns[3])) < owner.limits.minPacketSize || val > owner.limits.maxPacketSize) {valid=false;msg = Strings.GTEandLTE(htmlColumnNames[selCol], String.valueOf(owner.limits.minPacketSize), String.valueOf(owner.limits.maxPacketSize));}}
                        if (valid) {selCol++; int val; if ((val= Integer.valueOf(columns[4])) < owner.limits.minSegmentSize || val > owner.limits.maxSegmentSize) {valid=false;msg = Strings.GTEandLTE(htmlColumnNames[selCol], String.valueOf(owner.limits.minSegmentSize), String.valueOf(owner.limits.maxSegmentSize));}}
                        // The host expansion ratio range of 0 to 100 is fixed here rather than
                        // taken from FlowLimits, as are the port ranges below.
                        if (valid) {selCol++; int val; if ((val= Integer.valueOf(columns[5])) < 0 || val > 100) {valid=false;msg = Strings.GTEandLTE(htmlColumnNames[selCol], "0", "100");}}
                        if (valid) {selCol++; int val; if ((val= Integer.valueOf(columns[6])) < 0 || val > 65535) {valid=false;msg = Strings.GTEandLTE(htmlColumnNames[selCol], "0", "65535");}}
                        if (valid) {selCol++; int val; if ((val= Integer.valueOf(columns[7])) < 0 || val > 65535) {valid=false;msg = Strings.GTEandLTE(htmlColumnNames[selCol], "0", "65535");}}
                        // With an empty host the split drops the trailing field, so columns[8]
                        // throws and the catch below reports column 9 through columnNames.
                        if (valid) {selCol++; if (!DataFlowPanel.isValidAddress(columns[8])) {valid=false;msg = htmlColumnNames[selCol] + " invalid ip address"; }}
                        
                    }
                    catch (Throwable ex)
                    {
                        // Missing or non-numeric column value
                        valid = false;
                        // For example packet size "abc" makes Integer.valueOf throw with selCol 4,
                        // giving "Packet Size invalid numerical value".
                        msg = columnNames[selCol] + " invalid numerical value";
                    }
                    if (!valid) 
                    {
                        setRowSelectionInterval(row,row); 
                        setEditingRow(row); 
                        setEditingColumn(selCol);
                        return msg;
                    }
                }
                return null;
            }
            catch (Exception ex)
            {
                // Exceptions raised outside the per-row checks come back as message text instead
                // of propagating.
                return ex.getMessage();
            }
        }
    }
    
    private static boolean isValidAddress(final String host)
    {
        // The address must contain a dot or colon, so a bare name without either is rejected
        // before IpAddressUtil is asked; a null result from Validate means the address is
        // accepted.
        return (host != null && host.length() != 0 && (host.contains(".") || host.contains(":")) && null ==IpAddressUtil.Validate(host));
    }

    /**
     * Runs on every selection change and after every button action; add is enabled only below
     * maxFlows, and copy and cut only while a row is selected, with cut always following copy.
     */
    public final void refreshEnabledState()
    {
        SSEJFrame.EnableComps(this, editable);
        if (editable)
        {
            table.model.editable = true;
            TableUtil.EnableFunctions(table, null, removeButton, moveUpButton, moveDownButton);
            addButton.setEnabled(table.getRowCount() < limits.maxFlows);
            copyButton.setEnabled(table.getSelectedRowCount() > 0);
            cutButton.setEnabled(copyButton.isEnabled());
        }
    }

    
    /**
     * Builds the toolbar and table, installs one editor per column and adds one default row; any
     * exception during setup is only printed, so the panel is still returned.
     */
    public DataFlowPanel(FlowLimits limits)
    {
        this.limits = limits;
        try
        {
            this.setBorder(dataFlowsBorder);
            StyleUtil.Apply(new JLabel());
            this.setLayout(new BorderLayout());
            this.add(toolbarPanel, BorderLayout.NORTH);
            this.add(scrollPane, BorderLayout.CENTER);
            this.scrollPane.getViewport().add(table);
            StyleUtil.Apply(this.scrollPane);
            StyleUtil.Apply(table);
            this.toolbarPanel.add(toolbar);
            // With the null layout the toolbar is placed by hand at 200 by 25 pixels and the strip
            // asks for 25 pixels of height.
            toolbarPanel.setPreferredSize(new Dimension(500, 25));
            this.toolbar.setBounds(0, 0, 200, 25);

            this.toolbar.add(this.addButton);
        	this.addButton.setIcon(Icons.NEW_ICON_16);
            this.addButton.setPreferredSize(new Dimension(25, 20));
            this.toolbar.add(this.removeButton);
	    	this.removeButton.setIcon(Icons.REMOVE_ICON_16);
            this.removeButton.setPreferredSize(new Dimension(25, 20));
            this.addButton.addActionListener(this);
            this.removeButton.addActionListener(this);
            this.toolbar.add(new JLabel(" "));
            this.toolbar.add(this.cutButton);
	    	this.cutButton.setIcon(Icons.CUT_ICON_16);
            this.cutButton.setPreferredSize(new Dimension(25, 20));
            this.toolbar.add(this.copyButton);
	    	this.copyButton.setIcon(Icons.COPY_ICON_16);
            this.copyButton.setPreferredSize(new Dimension(25, 20));
            this.toolbar.add(this.pasteButton);
	    	this.pasteButton.setIcon(Icons.PASTE_ICON_16);
            this.pasteButton.setPreferredSize(new Dimension(25, 20));
            this.toolbar.add(new JLabel(" "));
            this.toolbar.add(this.moveUpButton);
	    	this.moveUpButton.setIcon(Icons.UP_ICON_16);
            this.moveUpButton.setPreferredSize(new Dimension(25, 20));
            this.toolbar.add(this.moveDownButton);
	    	this.moveDownButton.setIcon(Icons.DOWN_ICON_16);
            this.moveDownButton.setPreferredSize(new Dimension(25, 20));
            this.cutButton.addActionListener(this);
            this.copyButton.addActionListener(this);
            this.pasteButton.addActionListener(this);
            this.moveUpButton.addActionListener(this);
            this.moveDownButton.addActionListener(this);
            
            StyleUtil.Apply(addButton);
            StyleUtil.Apply(removeButton);
            StyleUtil.Apply(cutButton);
            StyleUtil.Apply(copyButton);
            StyleUtil.Apply(pasteButton);
            StyleUtil.Apply(moveUpButton);
            StyleUtil.Apply(moveDownButton);
            
            addButton.setMnemonic('A');
            cutButton.setMnemonic('u');
            copyButton.setMnemonic('C');
            pasteButton.setMnemonic('P');
            moveUpButton.setMnemonic('U');
            moveDownButton.setMnemonic('n');
            removeButton.setMnemonic('D');
            
            addButton.setToolTipText("Add a new row (up to " + limits.maxFlows + ", Alt-A)");
            cutButton.setToolTipText("Cut the selected rows to clipboard (Alt-u)");
            copyButton.setToolTipText("Copy the selected rows to clipboard (Alt-C)");
            pasteButton.setToolTipText("Paste the clipboard data flows (Alt-P)");
            removeButton.setToolTipText("Delete the selected rows (Alt-D)");
            moveUpButton.setToolTipText("Move the selected rows up (Alt-U)");
            moveDownButton.setToolTipText("Move the selected rows down (Alt-n)");

            {
                this.table.getTableHeader().setReorderingAllowed(false);
                this.table.getTableHeader().setResizingAllowed(true);
                this.table.setRowHeight(18);

                this.table.setFont(StyleUtil.MAIN_FONT);
                
                // The row-number column is pinned at 32 pixels.
                TableColumn tc = this.table.getColumnModel().getColumn(0);
                tc.setPreferredWidth(32); tc.setMaxWidth(32);
                TableColumn tc1 = this.table.getColumnModel().getColumn(1);
                // A combo editor returns its selected item, here always the String "udp", which
                // matches the String cast in setValueAt.
                tc1.setCellEditor(new DefaultCellEditor(protocolCombo));
                tc1.setPreferredWidth(55);
                TableColumn tc2 = this.table.getColumnModel().getColumn(2);
                tc2.setCellEditor(new DefaultCellEditor(transactionCountField));
                tc2.setPreferredWidth(90);
                TableColumn tc3 = this.table.getColumnModel().getColumn(3);
                tc3.setCellEditor(new DefaultCellEditor(transactionRateField));
                tc3.setPreferredWidth(90);
                TableColumn tc4 = this.table.getColumnModel().getColumn(4);
                tc4.setCellEditor(new DefaultCellEditor(packetSizeField));
                tc4.setPreferredWidth(75);
                TableColumn tc5 = this.table.getColumnModel().getColumn(5);
                tc5.setCellEditor(new DefaultCellEditor(segmentSizeField));
                tc5.setPreferredWidth(80);
                TableColumn tc6 = this.table.getColumnModel().getColumn(6);
                tc6.setCellEditor(new DefaultCellEditor(hostExpansionRatioField));
                tc6.setPreferredWidth(110);
                TableColumn tc7 = this.table.getColumnModel().getColumn(7);
                tc7.setCellEditor(new DefaultCellEditor(localPortField));
                tc7.setPreferredWidth(70);
                TableColumn tc8 = this.table.getColumnModel().getColumn(8);
                tc8.setCellEditor(new DefaultCellEditor(remotePortField));
                tc8.setPreferredWidth(70);
                TableColumn tc9 = this.table.getColumnModel().getColumn(9);
                tc9.setCellEditor(new DefaultCellEditor(remoteHostField));
                tc9.setPreferredWidth(200);
                
                // The ranges shown here come from limits at construction time and match the checks
                // in validateRows.
                transactionCountField.setToolTipText(Strings.InBoldHtml("0 &lt= VALUE &lt= " + limits.maxTransactionCount));
                transactionRateField.setToolTipText(Strings.InBoldHtml("0.0 &lt= VALUE &lt= " + limits.maxTransactionRate));
                packetSizeField.setToolTipText(Strings.InBoldHtml(limits.minPacketSize + " &lt= VALUE &lt= " + limits.maxPacketSize));
                segmentSizeField.setToolTipText(Strings.InBoldHtml(limits.minSegmentSize + " &lt= VALUE &lt= " + limits.maxSegmentSize));
                hostExpansionRatioField.setToolTipText(Strings.InBoldHtml("0 &lt= VALUE &lt= 100"));
                localPortField.setToolTipText(Strings.InBoldHtml("0 &lt= VALUE &lt= 65535"));
                remotePortField.setToolTipText(Strings.InBoldHtml("0 &lt= VALUE &lt= 65535"));
                remoteHostField.setToolTipText(Strings.InBoldHtml("Valid IPv4 or IPv6 address"));

                // Single selection means paste replaces at most one row and move or cut acts on
                // one row at a time; the listener keeps the buttons in step with the selection.
                table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {@Override public final void valueChanged(final ListSelectionEvent e) { refreshEnabledState(); }});
            }
            table.addDefaultRow(); // add one template flow to the table
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // Compares by identity with each button field; a source that matches none still reaches
        // refreshEnabledState.
        final Object source = e.getSource();
        if (cutButton == source)
        {
            table.cutRows();
        }
        else if (copyButton == source)
        {
            table.copyRows();
        }
        else if (pasteButton == source)
        {
            table.pasteRows();
        }
        else if (moveUpButton == source)
        {
            table.moveRowsUp();
        }
        else if (moveDownButton == source)
        {
            table.moveRowsDown();
        }
        else if (addButton == source)
        {
            // The index of each template picks the row string below, so adding a template needs a
            // matching branch for its index.
            final String[] templates = {"Default", "4K Video", "DTLS Control"};
            JComboBox template;
            StyleUtil.Apply(template = new JComboBox(templates));
            // Cancel or closing the dialog adds nothing; the template's row is added only on OK.
            if (JOptionPane.showOptionDialog(scrollPane, template, "Select a Flow Template to Add", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null) == JOptionPane.OK_OPTION)
            {
                if (template.getSelectedIndex() == 0)
                {
                    table.addDefaultRow();
                }
                else if (template.getSelectedIndex() == 1)
                {
                    // Rate 1000 sits exactly on the default maxTransactionRate, which is
                    // inclusive, so it passes with the default limits; the remote host is left
                    // empty as in the default row.
                    String flow = new String("udp,0,1000,64,1000,1,2002,2003,");
                    table.addRow(flow);
                }
                else if (template.getSelectedIndex() == 2)
                {
                    // Like the other templates this leaves the remote host empty, so the new row
                    // fails validation until a host is filled in.
                    String flow = new String("udp,0,142,120,1000,1,2004,2005,");
                    table.addRow(flow);
                }
            }
        }
        else if (removeButton == source)
        {
            final DataFlowTable table = this.table;
            TableUtil.DeleteSelectedRows(table, table.model);
            // When the selection remains on the last row of a table with more than two rows, it
            // moves up one; with four rows and row 3 selected, row 2 becomes selected.
            if (table.getSelectedRowCount() == 1 && table.getSelectedRow() == table.getRowCount()-1 && table.getRowCount() > 2)
            {
                table.setRowSelectionInterval(table.getRowCount()-2, table.getRowCount()-2);
            }
        }

        // Runs after every action, so button states follow row-count and selection changes.
        refreshEnabledState();
    }
    
    public final int getFlowCount() 
    { 
        // Counts the stored strings, whether or not they are valid.
        return table.model.rows.size(); 
    }
    
    public final ArrayList<String> getFlows()
    {
        // Returns the model's own list, not a copy, so changes made by the caller alter the
        // table's data directly.
        return table.model.rows;
    }
    
    public final void clearFlows()
    {
        // Fires no model event, and leaves the table empty, which validateRows rejects until a row
        // is added.
        table.model.rows.clear();
    }
    
    public final void addFlow(String flow)
    {
        // Adds the string unchecked, without the maxFlows cap or a model event.
        table.model.rows.add(flow);
    }
    
    public final void addDefaultFlow()
    {
        // Goes through addRow, so unlike addFlow it fires a model event.
        table.addDefaultRow();
    }
    
}
