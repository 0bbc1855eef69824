/*
 * A modal dialog where the user gives each test case a test server and gets the choices back as an
 * array, or null. assignTestServers builds and sizes the dialog, then blocks in setVisible until
 * OK, Cancel or a double click disposes it, and returns result. Column 0 of the table holds either
 * a IdNamePair or the string "N/A". Selecting rows enables the server list, and picking a server
 * writes it into those rows; in drag mode servers are dropped onto rows instead. Each change goes
 * through updateOkEnabled, and commitAssignments turns the table into result.
 */
package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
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
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Assign test servers to test cases
 */
public final class AssignTestServerDialog extends JDialog implements 
		DragGestureListener, DragSourceListener, DropTargetListener, 
                ActionListener, ListSelectionListener {
    /**
     * Static, so it is shared by every dialog instance: the next call to assignTestServers reopens
     * the dialog at the size and position it had when it last closed.
     */
    private static Rectangle savedBounds = null;
    private static final String[] COLUMN_NAMES = { "Test Server", "Test Case"};
    /**
     * Cleared while valueChanged syncs the list to the table selection, so that those programmatic
     * list changes do not write servers back into the table rows.
     */
    private boolean listEditEnabled = true;
    /** Original test server assignments for the test cases being edited  */
    private final IdNamePair[] originalAssignments;
    /** The new test server assignments for the test cases being edited. The index 
     * of the array should match the index of the test case in the table. */
    private IdNamePair[] result = null;

    private final BorderLayout borderLayout = new BorderLayout();
    private final JPanel buttonPanel = new JPanel();
    private Component glue;
    private final JButton okButton = new JButton();
    private Component strut;
    private final JButton cancelButton = new JButton();
    private final JScrollPane listScrollPane = new JScrollPane();
    private final JList serverList = new JList();
    private final JSplitPane splitPane = new JSplitPane();
    private final JScrollPane tableScrollPane = new JScrollPane();
    /**
     * Column 0 holds the server (a IdNamePair or "N/A"), and column 1 holds the test case name.
     */
    private final JTable caseTable = new JTable() {
        @Override
        public final boolean isCellEditable(int row, int column) {
            // Column 0 can be edited through the combo box only while drag mode is off; checking
            // the drag box turns on the table's drag flag, which makes every cell read-only.
            if (column == 0 && !getDragEnabled()) {
                return true;
            }
            else {
                return false;
            }
        }
        
        @Override
        public final void setValueAt(Object value, int row, int column) {
            super.setValueAt(value, row, column);
            // The reference check skips re-selecting the value the list already shows, such as
            // when the write came from a list selection in the first place.
            if (column == 0) {
                // If the table value changed, change the list selection
               if (value != AssignTestServerDialog.this.serverList.getSelectedValue()) {
                  AssignTestServerDialog.this.serverList.setSelectedValue(value, true);
               }
            }
            
            // Rows that share the edited row's original assignment by reference get the same new
            // value. For example, originals [A, A, B] with row 0 set to C give [C, C, B]. Rows
            // whose original was null also move together, since null == null. super.setValueAt is
            // used so these extra writes neither repeat the propagation nor touch the list.
            if (AssignTestServerDialog.this.maintainCheck.isSelected()) {
               // Update all test cases originally assigned to the same test server as this test case
            	IdNamePair testServerRef = originalAssignments[row];
                int r;
                for (r = 0; r < originalAssignments.length; r++) {
                   if (r != row) {
                       if (testServerRef == originalAssignments[r]) {
                       super.setValueAt(value, r, column);
                       }
                   }
                }
            }
        }
    };

    /** Transferable interface object implemented by the list */ 
    private final Transferable transferable = new Transferable() {
        @Override
        public final boolean isDataFlavorSupported(DataFlavor flavor) {
            if (flavor.equals(serverFlavor)) {
                return true;
            }
            else {
               return false;
            }
        }

        @Override
        public final DataFlavor[] getTransferDataFlavors()
        {
            return new DataFlavor[] { serverFlavor };
        }

        @Override
        public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
        {
        	// Any flavor other than serverFlavor yields null instead of throwing.
        	if (flavor.equals(serverFlavor)) {
                return serverList.getSelectedValue();
            }
            return null;
        }
    };

    /**
     * Only canImport is overridden; drop() calls it to reject transfers that carry no
     * serverFlavor.
     */
    private final TransferHandler transferHandler = new TransferHandler()
    {
        @Override
        public final boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
            for (DataFlavor flavor : transferFlavors) {
                if (flavor.equals(serverFlavor)) {
                    return true;
                }
            }
            return false;
        }
    };

    private final JPanel leftPanel = new JPanel();
    private final JPanel rightPanel = new JPanel();
    private final JLabel caseLabel = new JLabel();
    private final JLabel serverLabel = new JLabel();
    private final JComboBox serverCombo = new JComboBox();
    private final DragSource dragSource = new DragSource();
    private final DataFlavor serverFlavor = new DataFlavor(IdNamePair.class, "Test Server Assignment");
    private final JPanel optionsPanel = new JPanel();
    private final JCheckBox dragDropCheck = new JCheckBox("Use Drag and Drop Assignment");
    private final JCheckBox maintainCheck = new JCheckBox("Maintain Test Cases on same Test Server");

    /**
     * Builds the bare layout with an empty originals array and no data or parent; any exception
     * from buildUi is printed, not thrown.
     */
    public AssignTestServerDialog() throws HeadlessException {
        // Registers this dialog as the table's drop listener so that drop() receives drops on
        // rows.
        new DropTarget(caseTable, this);
        originalAssignments = new IdNamePair[] { };
        try {
            buildUi();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only through assignTestServers. When originalAssignments is not null, it is indexed
     * by row and so needs at least testCases.length entries.
     */
    private AssignTestServerDialog(Window parent, Vector testServers, IdNamePair[] originalAssignments, RepositoryItemInfo[] testCases)
            throws HeadlessException {
        // DOCUMENT_MODAL makes setVisible(true) in assignTestServers block until the dialog is
        // disposed.
        super(parent, "Assign Test Cases to Test Servers", Dialog.ModalityType.DOCUMENT_MODAL);
        new DropTarget(caseTable, this);

        MainMenu.bindHelpKeyStatic("help/start/howto/mngtc/addtc.htm#existingtc", getRootPane());
        this.originalAssignments = originalAssignments;

        try {
            serverList.setListData(testServers);
            // One row per test case; the cells are filled through the overridden setValueAt, and
            // maintainCheck is still unselected here, so nothing propagates.
            caseTable.setModel(new DefaultTableModel(COLUMN_NAMES, testCases.length));
            for (int r = 0; r < testCases.length; r++) {
            	
            	// A null array or a null entry shows as the "N/A" string, which every later check
            	// treats as unassigned because it is not a IdNamePair.
            	if (originalAssignments == null || originalAssignments[r] == null) {
                    caseTable.setValueAt("N/A", r, 0);
                }
                else {
                    caseTable.setValueAt(originalAssignments[r], r, 0);
                }
            	
                caseTable.setValueAt(testCases[r].getName(), r, 1);
            }

            caseTable.getColumnModel().getColumn(0).setPreferredWidth(150);
            caseTable.getColumnModel().getColumn(0).setMaxWidth(250);
            caseTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

            // The combo gets its own copy of the servers plus a leading "N/A", so the cell editor
            // can also clear an assignment.
            Vector serverComboData = new Vector(testServers);
            DefaultComboBoxModel serverComboModel = new DefaultComboBoxModel(serverComboData);
            serverComboModel.insertElementAt("N/A", 0);
            serverCombo.setModel(serverComboModel);
            serverCombo.setMaximumRowCount(20);
            StyleUtil.Apply(serverCombo);

            TableColumn serverTableColumn = caseTable.getColumnModel().getColumn(0);
            // The combo becomes the column 0 editor, which is used only when isCellEditable allows
            // it.
            serverTableColumn.setCellEditor(new DefaultCellEditor(serverCombo));
            buildUi();
           
            // For drag and drop support
            dragSource.createDefaultDragGestureRecognizer(serverList, DnDConstants.ACTION_MOVE, this);
            // Only canImport matters here, because drop() asks this handler whether the dragged
            // flavors are acceptable.
            serverList.setTransferHandler(transferHandler);

            // With no originals there is nothing to group by, so the option is hidden and kept
            // off; otherwise it starts on.
            if (originalAssignments == null) {
                maintainCheck.setVisible(false);
                maintainCheck.setSelected(false);
            }
            else {
                maintainCheck.setSelected(true);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /** Prompts the user for test server assignments and returns an array of assignments. */
    public static IdNamePair[] assignTestServers(Component parent, Vector testServers, IdNamePair[] originalAssignments, RepositoryItemInfo[] testCases) {
        
        // Find parent frame
        Window root = SSEJInternalFrame.GetWindowForComponent(parent);
        AssignTestServerDialog dlg = new AssignTestServerDialog(root, testServers, originalAssignments, testCases);

        // The saved bounds take priority over the computed size, so a user's resize carries over
        // to the next call.
        if (savedBounds != null) {
            dlg.setBounds(savedBounds);
        }
        else {
            // Height grows 20 per row from a base of 85, using the larger of the server and case
            // counts. For example, 5 items give 185, 20 give 485 and are capped at 400, and 1
            // gives 105, which is below 150 and so jumps to 200.
            int NO_SCROLL_HEIGHT = 85;
            int ROW_HEIGHT = 20;
            int h = NO_SCROLL_HEIGHT + (ROW_HEIGHT * Math.max(testServers.size(), testCases.length));
            if (h > 400) {
               h = 400;
            }
            if (h < 150) {
                h = 200;
            }
            dlg.setSize(new Dimension(600, h));
            // Despite the name, this is the parent window's top-left corner; the dialog is placed
            // 100 pixels right and 200 pixels below it.
            Point center = root.getLocation();
            dlg.setLocation((int)center.getX() + 100, (int)center.getY() + 200);
        }

        dlg.setVisible(true);
        // Saved on every close, Cancel included.
        savedBounds = dlg.getBounds(); // Remember bounds for next time
        // Null after Cancel or a window close, or when any row was left without a server.
        return dlg.result;
    }

    /** Sets up the user interface. */
    private void buildUi() throws Exception {
        glue = Box.createGlue();
        strut = Box.createHorizontalStrut(5);

        getContentPane().setLayout(borderLayout);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        okButton.setMaximumSize(new Dimension(85, 25));
        okButton.setMinimumSize(new Dimension(85, 25));
        okButton.setPreferredSize(new Dimension(85, 25));
        okButton.setText("Ok");
        // OK starts disabled and only updateOkEnabled turns it on.
        okButton.setEnabled(false);
        okButton.addActionListener(this);

        cancelButton.setMaximumSize(new Dimension(85, 25));
        cancelButton.setMinimumSize(new Dimension(85, 25));
        cancelButton.setPreferredSize(new Dimension(85, 25));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(this);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(glue, null);
        buttonPanel.add(okButton, null);
        buttonPanel.add(strut, null);
        buttonPanel.add(cancelButton, null);

        getContentPane().add(splitPane);
        splitPane.setDividerSize(5);
        splitPane.setDividerLocation(150);
        splitPane.setResizeWeight(0.2);
        splitPane.setLeftComponent(leftPanel);

        leftPanel.setLayout(new BorderLayout());
        
        // A double click on a server commits, but only if OK is enabled or a server is selected,
        // as checked in commitAssignments.
        serverList.addMouseListener(new MouseAdapter() {
        	@Override
            public final void mouseClicked(MouseEvent e) {
        		if (e.getClickCount() == 2) { commitAssignments();}
        	}
        });
        listScrollPane.setViewportView(serverList);
        leftPanel.add(listScrollPane);
        serverList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listScrollPane.getViewport().add(serverList, null);
        serverList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The list stays disabled until a table row is selected or drag mode is turned on.
        serverList.setEnabled(false);
        serverList.setFont(StyleUtil.MAIN_FONT);
        // Both the list and the table selection report to valueChanged, which tells them apart by
        // event source.
        serverList.addListSelectionListener(this);
       
        leftPanel.add(serverLabel, BorderLayout.NORTH);
        serverLabel.setText("  Assign Test Server");
        StyleUtil.Apply(serverLabel);
        
        splitPane.setRightComponent(rightPanel);
        rightPanel.setLayout(new BorderLayout());
        rightPanel.add(tableScrollPane);
        tableScrollPane.setViewportView(caseTable);
        caseTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        caseTable.getSelectionModel().addListSelectionListener(this);
        
        rightPanel.add(caseLabel, BorderLayout.NORTH);
        caseLabel.setText("  Select Test Case(s)");
        StyleUtil.Apply(caseLabel);

        StyleUtil.Apply(dragDropCheck);
        dragDropCheck.addActionListener(this);
        optionsPanel.add(dragDropCheck);
        dragDropCheck.setToolTipText("Check to enable drag and drop mode, drag test servers from list to test case row");
        
        StyleUtil.Apply(maintainCheck);
        optionsPanel.add(maintainCheck);
        maintainCheck.setToolTipText("When assigning test servers, automatically update test servers for all test cases on same original test server");
        
        getContentPane().add(optionsPanel, BorderLayout.NORTH);
    }

    /** Handles button clicks. */
    @Override
    public final void actionPerformed(ActionEvent e) {

        // OK and a double click share commitAssignments; Cancel disposes the dialog without
        // setting result.
        if (e.getSource() == okButton) {
        	commitAssignments();
        }
        else if (e.getSource() == cancelButton) {
            dispose();
        }
        else if (e.getSource() == dragDropCheck) {
            // Drag mode enables the list even with no table selection so that servers can be
            // dragged from it. Turning on the table's drag flag also makes column 0 non-editable.
            if (dragDropCheck.isSelected()) {
                serverList.setDragEnabled(true);
                caseTable.setDragEnabled(true);
                serverList.setEnabled(true);
                dragDropCheck.setToolTipText("Uncheck to enable normal select mode, select test case(s),then select test server from list");
            }
            else {
                dragDropCheck.setToolTipText("Check to enable drag and drop mode, drag test servers from list to test case row");
                serverList.setDragEnabled(false);
                caseTable.setDragEnabled(false);
                // Reselect table row so it will be highlighted
                int singleSelectedRow = caseTable.getSelectedRow();
                if (singleSelectedRow >= 0) {
                    caseTable.clearSelection();
                    caseTable.setRowSelectionInterval(singleSelectedRow, singleSelectedRow);
                }
                // Back in click mode, the list is usable only while a row is selected.
                serverList.setEnabled(singleSelectedRow >= 0);
            }
        }
    }
 
    /** Handles list and table selection changes */
    @Override
    public final void valueChanged(ListSelectionEvent e) {
        // In drag mode, selection changes never write servers; only drops do, so this branch just
        // re-checks OK.
        if (serverList.getDragEnabled()) {
        	updateOkEnabled();
        }
        else if (e.getSource() == serverList) {
            // Assign the selected test server to each of the selected test cases.
            if (listEditEnabled && caseTable.getSelectedRowCount() > 0) {
                int[] selectedCases = caseTable.getSelectedRows();
                if (selectedCases.length == 1) {
                    TableUtil.CompleteEdits(caseTable);
                }
                // Clearing the list selection yields null here, which writes "N/A" into the
                // selected rows and marks them unassigned.
                IdNamePair selectedServer = (IdNamePair)serverList.getSelectedValue();
                if (selectedServer != null) {
                    for (int t = 0; t < selectedCases.length; t++) {
                        caseTable.setValueAt(selectedServer, selectedCases[t], 0);
                    }
                }
                else {
                    for (int t = 0; t < selectedCases.length; t++) {
                        caseTable.setValueAt("N/A", selectedCases[t], 0);
                    }
                }
            }
            updateOkEnabled();
        }
        else {
            // Enable the list when at least one test case is selected
            listEditEnabled = false;
            // Finishes any open combo edit before the list selection is changed below.
            TableUtil.CompleteEdits(caseTable);
            serverList.setEnabled(caseTable.getSelectedRowCount() > 0);
            if (serverList.isEnabled()) {
                // Get the test server assigned to the current selected test case
                Object parentDir = caseTable.getValueAt(caseTable.getSelectedRow(), 0);
                if (parentDir instanceof IdNamePair) {
                    // Preselect IdNamePair in list to reflect current assignment
                    boolean allAssignmentsEqual = true;
                    // With several rows selected, the list shows a server only if every selected
                    // row holds an equal one. For example, rows A, A, B clear the list selection
                    // instead.
                    if (caseTable.getSelectedRowCount() > 1) {
                        // Determine if all assignments are the same
                        int[] selectedCases = caseTable.getSelectedRows();
                        for (int t = 0; t < selectedCases.length; t++) {
                            Object v = caseTable.getValueAt(selectedCases[t], 0);
                            if (!(v instanceof IdNamePair) || !parentDir.equals(v)) {
                                allAssignmentsEqual = false;
                                serverList.clearSelection();
                                break;
                            }
                        }
                    }
                    if (allAssignmentsEqual) {
                        serverList.setSelectedValue(parentDir, true);
                    }
                }
                else {
                    // "N/A" is assigned to this test case.
                    serverList.clearSelection();
                }
            }
            else {
                serverList.clearSelection();
            }
            // Restored only after all programmatic list changes above, so they never wrote back to
            // the table.
            listEditEnabled = true;

            updateOkEnabled();
        }
    }
    
    private void commitAssignments() {
        // Both OK and a double click land here, and nothing happens unless OK is enabled or a
        // server is selected in the list. If any row still shows "N/A" the result stays null, so
        // the caller gets the same null as on Cancel.
        if (okButton.isEnabled() || serverList.getSelectedValue() != null) {
            result = new IdNamePair[caseTable.getRowCount()];
            for (int r = 0; r < caseTable.getRowCount(); r++) {
                Object entry = caseTable.getValueAt(r, 0);
                if (!(entry instanceof IdNamePair)) {
                    // Not all entries are assigned, reset results, no user changes to perform
                    result = null;
                    break;
                }
                else {
                    // Get the IdNamePair selected in this table row
                    result[r] = (IdNamePair)entry;
                }
            }
            
            // Disposing ends the modal wait in assignTestServers, which then reads result.
            dispose();
        }
    }

    private void updateOkEnabled() {
        // Without original assignments every row must hold a IdNamePair. With them, every row
        // must be assigned and at least one row must differ by
        // reference from its original.
        if (originalAssignments == null) {
            // All test cases must be assigned
            boolean modified = true;
            for (int r = 0; r < caseTable.getRowCount(); r++) {
                Object server = caseTable.getValueAt(r, 0);
                if (!(server instanceof IdNamePair)) {
                    // Not all test servers are assigned, not enabled
                    modified = false;
                    break;
                }
            }
            okButton.setEnabled(modified);
        }
        else {
            // At least one assignment must be *changed*
            boolean modified = false;
            // For example, originals [A, B] with rows [A, C] enable OK. Rows [A, "N/A"] keep it
            // disabled even though row 1 changed. Rows [A, B] with the same references also keep
            // it disabled.
            for (int r = 0; r < caseTable.getRowCount(); r++) {
                Object server = caseTable.getValueAt(r, 0);
                if (!(server instanceof IdNamePair)) {
                    // Not all test servers are assigned, not enabled
                    modified = false;
                    break;
                }
                else if (caseTable.getValueAt(r, 0) != originalAssignments[r]) {
                    // Assignment changed, enable OK button
                    modified = true;
                }
            }
            okButton.setEnabled(modified);
        }
    }

    /** This method will initiate a drag */
    @Override
    public final void dragGestureRecognized(DragGestureEvent e) {
        // The gesture recognizer is always installed on the list, so this check is what limits
        // dragging to drag mode. Passing this as the source listener routes the end of the drag to
        // dragDropEnd.
        if (dragDropCheck.isSelected()) {
            dragSource.startDrag(e, DragSource.DefaultLinkDrop, transferable, this);
        }
    }

    /**
     * Drag-source callbacks that the interface requires; none of them act.
     */
    @Override
    public final void dragEnter(DragSourceDragEvent e)       { }
    @Override
    public final void dragOver(DragSourceDragEvent e)        {}
    @Override
    public final void dropActionChanged(DragSourceDragEvent e) {}
    @Override
    public final void dragExit(DragSourceEvent e)            {}

    /**
     * Drop-target callbacks that the interface requires; none of them act, and only drop does
     * work.
     */
    @Override
    public final void dragEnter(DropTargetDragEvent e)       {}
    @Override
    public final void dragOver(DropTargetDragEvent e)        {}
    @Override
    public final void dropActionChanged(DropTargetDragEvent e) {}
    @Override
    public final void dragExit(DropTargetEvent e)            {}

    /** Drag complete, refresh panels */
    @Override
    public final void dragDropEnd(DragSourceDropEvent dsde) {
        // Repaints both views so that the dropped assignment and selection show at once.
        serverList.repaint();
        caseTable.repaint();
    }

    /** Drop event, assign test server to test case  */
    @Override
    public final void drop(DropTargetDropEvent e) {
        try {
            Point where = e.getLocation();
            Transferable dragObj = e.getTransferable();
            DataFlavor[] flavors = dragObj.getTransferDataFlavors();
            // Drops without serverFlavor are ignored; the finally block still completes them.
            if (!transferHandler.canImport(caseTable, flavors)) {
                return;
            }

            // Get item at drop location
            int row = caseTable.rowAtPoint(where);
            // rowAtPoint returns -1 outside any row. The value is written through the table's
            // overridden setValueAt, so the list sync and the maintain-group propagation apply to
            // drops too.
            if (row >= 0 && row <= caseTable.getRowCount()) {
                try {
                    // Get the dragged test server
                    IdNamePair parent = (IdNamePair)dragObj.getTransferData(serverFlavor);
                    // Assign test server
                    caseTable.setValueAt(parent, row, 0);
                    // Select the modified test case
                    caseTable.setRowSelectionInterval(row, row);
                    // Selecting the dropped row also fires the table branch of valueChanged, but
                    // in drag mode that branch only re-checks OK.
                    caseTable.setColumnSelectionInterval(0, 0);
                    caseTable.requestFocus();
                    updateOkEnabled();
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
                this.repaint();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Runs on every path, including the early return for an unsupported flavor.
            e.dropComplete(true);
        }
    }
}
