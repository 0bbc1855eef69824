/*
 * Shows the messages of one stream in an editable table and lets the user insert, cut, copy,
 * paste, delete and move rows, then works out the stream's Tx/Rx bandwidth split. setStream loads
 * a TcProfileInfo into the table model and chooses between full editing and a read-only preview by
 * message count; after that, selection changes drive button enablement through valueChanged.
 * Buttons, context-menu items and keys all go through actionPerformed, which turns each action
 * into table-model calls and then restores a sensible selection. A clipboard held in static fields
 * is shared by every instance, so rows cut in one panel can be pasted into another, subject to a
 * stream-type check. calculateRates reads rate fields and can first open an advanced calculator
 * dialog. It then asks the server for TDF sizes, sums each message's byte count with segmentation,
 * and writes the percentages and total bit rate back to the given fields.
 */
package com.minobex.sp.product.coast.client.tcprofile.lite;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.client.widgets.ValueCellEditor;
import com.minobex.sp.client.widgets.ValueCellRenderer;
import com.minobex.sp.comm.xml.system.AdminMessageRequest;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.DoubleTextField;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.client.tcprofile.MessageEditorPanel;
import com.minobex.sp.product.coast.comm.tcprofile.Connection5Tuple;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemListXml;
import com.minobex.sp.product.coast.testcase.BaseDiagT;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel is its own listener for its buttons, menu items, table key presses and table selection
 * changes, so every user action ends up in actionPerformed, keyPressed or valueChanged.
 */
public final class LiteMessagePanel extends JPanel implements ActionListener, KeyListener, ListSelectionListener
{
    // Array list containing copied objects for table
    private static ArrayList clipboard = new ArrayList();
    /**
     * Holds the stream type of the panel that last filled the clipboard. Pasting is allowed when
     * the export feature is on, when this id is 1 or less, or when it equals the current stream's
     * type. Because the field is static, the check applies across all panels.
     */
    private static int clipboardSourceId = 0;
    /**
     * Checked by validateProfile before most edit actions, so an invalid message being edited
     * blocks table changes.
     */
    private final MessageEditorPanel profileEditor;

    // Table model
    protected final LiteTableModel tableModel;
    /**
     * The table is built with this panel and the model, so it shares this panel's state.
     */
    private final JTable messageTable;

    /**
     * Fixed at construction. Edits need both this and editMode, so a non-editable panel stays
     * read-only even after Reload.
     */
    private final boolean editable;
    /**
     * True only when the feat_export property equals "SSE". When set, it lifts the clipboard
     * source-type restriction on paste.
     */
    private final boolean exportFeatureEnabled = "SSE".equals(AppContext.getProperty("feat_export"));
    /**
     * Null until setStream runs. The paste-enable checks read its type, and setStream takes its
     * header values from it.
     */
    private TcProfileInfo stream = null;
    /**
     * -1 means no row is selected. Insert places the new message one row below this index.
     */
    private int lastSelectedRow = -1;
    /**
     * False while showing the read-only preview of a stream with more than 1024 messages. It
     * becomes true after setStream loads a smaller stream or after Reload.
     */
    private boolean editMode = false;
    /**
     * Holds the indexes 0 to rowCount-1 set by setRowCount, and feeds the combo box of
     * repeatCountEditor.
     */
    private final DefaultComboBoxModel rowIndexModel = new DefaultComboBoxModel();

    /**
     * Set from the stream in setStream and overwritten when the advanced calculator commits.
     * calculateRates adds headerSize per segment and per control packet.
     */
    int headerSize = 0;
    int txHeaderCount = 0;
    int rxHeaderCount = 0;

    private final JPopupMenu contextMenu = new JPopupMenu();

    private final JMenuItem insertMenuItem = new JMenuItem();
    private final JMenuItem cutMenuItem = new JMenuItem();
    private final JMenuItem copyMenuItem = new JMenuItem();
    private final JMenuItem pasteMenuItem = new JMenuItem();
    private final JMenuItem deleteMenuItem = new JMenuItem();
    private final JButton insertButton = new JButton();
    private final JButton cutButton = new JButton();
    private final JButton copyButton = new JButton();
    private final JButton pasteButton = new JButton();
    private final JButton deleteButton = new JButton();
    private final JButton moveDownButton = new JButton();
    private final JButton moveUpButton = new JButton();
    private final JButton reloadButton = new JButton();
    private final JLabel readOnlyLabel = new JLabel();

    /**
     * The combo box shares rowIndexModel, so its choices follow the latest setRowCount call.
     */
    final DefaultCellEditor repeatCountEditor = new DefaultCellEditor(new JComboBox(rowIndexModel));
    /**
     * One editor instance serves columns 3 and 4, each holding a LongTextField of width 7.
     */
    private final TableCellEditor longCellEditor = new TableUtil.TextCellEditor(new LongTextField(7, false));
    /**
     * Renders column 2, the message type column.
     */
    private ValueCellRenderer cellRenderer = new ValueCellRenderer();
    private final SSEJScrollPane tableScrollPane = new SSEJScrollPane();
    private final JPanel topPanel = new JPanel();
    private final JPanel headerPanel = new JPanel();
    private final JPanel bottomPanel = new JPanel();
    private final BorderLayout mainLayout = new BorderLayout();

    final ValueCellEditor valueEditor = new ValueCellEditor();
    final TableCellRenderer valueRenderer = new StyledCellRenderer();

    /**
     * All layout and wiring run inside a single try. An exception is only printed, so any steps
     * after the failing one are skipped and the panel is still returned.
     */
    public LiteMessagePanel(boolean editable, MessageEditorPanel profileEditor)
    {
        // Unused panel instance
        new JPanel();
        this.editable = editable;
        this.profileEditor = profileEditor;
        // Starts editable by the constructor flag alone; setStream later narrows this to editable
        // && editMode.
        tableModel = new LiteTableModel();
        tableModel.setEditable(editable);

        messageTable = new LiteMessageTable(this, tableModel);

        try
        {
            setLayout(mainLayout);
            add(topPanel, BorderLayout.NORTH);
            add(tableScrollPane, BorderLayout.CENTER);
            topPanel.setLayout(new BorderLayout());
            topPanel.add(headerPanel, BorderLayout.NORTH);
            topPanel.add(bottomPanel, BorderLayout.SOUTH);
            messageTable.setDragEnabled(false);
            messageTable.getTableHeader().setReorderingAllowed(false);
            // Registered so valueChanged can update the buttons. setStream and Reload detach it
            // briefly while the model reloads.
            messageTable.getSelectionModel().addListSelectionListener(this);
            // Auto-resize is off, so the component listener below grows or shrinks column 5 by
            // hand to fill the viewport.
            messageTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            messageTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            tableScrollPane.setViewportView(messageTable);

            messageTable.addKeyListener(this);
            // Makes column 5 take up spare viewport width, or give width back when the columns
            // overflow. Example: viewport 800 and columns 600, so 780 > 600 and w = 800-600-5 =
            // 195, less 5 with a vertical scrollbar gives 190. Viewport 500 and columns 600 gives
            // w = 105, or 110 with a scrollbar, taken off column 5. Between the two cases there is
            // a 20-pixel band where nothing changes.
            tableScrollPane.addComponentListener(new ComponentAdapter()
            {
               public void componentResized(ComponentEvent e)
                {
                    try
                    {
                        TableColumnModel colModel = messageTable.getColumnModel();
                        JViewport v = tableScrollPane.getViewport();
                        int totalWidth = colModel.getTotalColumnWidth();
                        // Column index 5 is the column that absorbs the width changes. Any
                        // exception, for example too few columns, is swallowed by the empty catch.
                        TableColumn tc = messageTable.getColumnModel().getColumn(5);

                        if ((v.getWidth() - 20) > totalWidth)
                        {
                            int w = v.getWidth() - totalWidth  - 5;
                            if (tableScrollPane.getVerticalScrollBar().isVisible())
                            {
                                w= w - 5;
                            }
                            tc.setPreferredWidth(tc.getWidth() + w);
                        }
                        else if (v.getWidth()  < totalWidth)
                        {
                            int w = totalWidth- v.getWidth() + 5;
                            if (tableScrollPane.getVerticalScrollBar().isVisible())
                            {
                                w= w + 5;
                            }
                            tc.setPreferredWidth(tc.getWidth() - w);
                            messageTable.validate();
                        }
                    }
                    catch (Exception e1)
                    {
                    }
                }
            });
            // Tool buttons get only icons; the mnemonics give Alt-key shortcuts.
            insertButton.setIcon(Icons.NEW_ICON_16);
            insertButton.setMnemonic('N');
            cutButton.setIcon(Icons.CUT_ICON_16);
            cutButton.setMnemonic('u');
            copyButton.setIcon(Icons.COPY_ICON_16);
            copyButton.setMnemonic('C');
            pasteButton.setIcon(Icons.PASTE_ICON_16);
            pasteButton.setMnemonic('P');
            deleteButton.setIcon(Icons.REMOVE_ICON_16);
            deleteButton.setMnemonic('D');
            moveDownButton.setIcon(Icons.DOWN_ICON_16);
            moveDownButton.setMnemonic('o');
            moveUpButton.setIcon(Icons.UP_ICON_16);
            moveUpButton.setMnemonic('U');
            reloadButton.setText("Reload and Edit");
            reloadButton.setMnemonic('E');

            // Shown only in the read-only preview, next to the Reload and Edit button.
            readOnlyLabel.setText("Stream read-only preview due to msg count limit   ");
            // Every button routes to actionPerformed, which tells them apart by event source.
            insertButton.addActionListener(this);
            cutButton.addActionListener(this);
            copyButton.addActionListener(this);
            pasteButton.addActionListener(this);
            deleteButton.addActionListener(this);
            moveDownButton.addActionListener(this);
            moveUpButton.addActionListener(this);
            reloadButton.addActionListener(this);

            StyleUtil.Apply(insertButton);
            StyleUtil.Apply(cutButton);
            StyleUtil.Apply(copyButton);
            StyleUtil.Apply(pasteButton);
            StyleUtil.Apply(deleteButton);
            StyleUtil.Apply(moveDownButton);
            StyleUtil.Apply(moveUpButton);
            StyleUtil.Apply(readOnlyLabel);
            StyleUtil.Apply(reloadButton);

            insertButton.setToolTipText("Add a new message after selected row (Insert)");
            cutButton.setToolTipText("Cut the selected messages and whole loops to clipboard, no timers");
            copyButton.setToolTipText("Copy the selected messages and whole loops to clipboard, no timers");
            pasteButton.setToolTipText("Paste the messages and loops to the stream");
            deleteButton.setToolTipText("Delete the selected message/loop/timer (Delete)");
            moveUpButton.setToolTipText("Move the selected rows up");
            moveDownButton.setToolTipText("Move the selected rows down");
            reloadButton.setToolTipText("Reloads all messages and allow editing");
            // The tooltip's limit matches the 1024-message threshold tested in setStream.
            readOnlyLabel.setToolTipText("There are more than 1024 messages");

            // The maximum size stops the X-axis BoxLayout from stretching the buttons.
            final Dimension buttonSize = new Dimension(100, 20);
            insertButton.setMaximumSize(buttonSize);
            cutButton.setMaximumSize(buttonSize);
            copyButton.setMaximumSize(buttonSize);
            pasteButton.setMaximumSize(buttonSize);
            deleteButton.setMaximumSize(buttonSize);
            moveDownButton.setMaximumSize(buttonSize);
            moveUpButton.setMaximumSize(buttonSize);
            reloadButton.setMaximumSize(buttonSize);

            // Edit buttons start disabled until a stream is loaded and rows are selected. The
            // reload button and preview label stay hidden until setStream picks the preview mode.
            cutButton.setEnabled(false);
            copyButton.setEnabled(false);
            pasteButton.setEnabled(false);
            deleteButton.setEnabled(false);
            moveDownButton.setEnabled(false);
            moveUpButton.setEnabled(false);
            reloadButton.setVisible(false);
            readOnlyLabel.setVisible(false);

            // editButtonPanel, buttonRowPanel and headerFieldPanel are declared further down.
            // Field initializers run before the constructor body, so they already exist here.
            editButtonPanel.setLayout(new BoxLayout(editButtonPanel, BoxLayout.X_AXIS));
            editButtonPanel.add(readOnlyLabel);
            editButtonPanel.add(reloadButton);
            editButtonPanel.add(insertButton);
            editButtonPanel.add(deleteButton);
            // Struts split the buttons into groups: insert/delete, clipboard, move, with 4 pixels
            // between groups.
            editButtonPanel.add(Box.createHorizontalStrut(4));
            editButtonPanel.add(cutButton);
            editButtonPanel.add(copyButton);
            editButtonPanel.add(pasteButton);
            editButtonPanel.add(Box.createHorizontalStrut(4));
            editButtonPanel.add(moveUpButton);
            editButtonPanel.add(moveDownButton);
            editButtonPanel.add(Box.createHorizontalStrut(4));

            FlowLayout buttonRowPanelLayout = new FlowLayout(FlowLayout.LEFT);
            buttonRowPanelLayout.setVgap(0);
            buttonRowPanel.setLayout(buttonRowPanelLayout);
            buttonRowPanel.add(editButtonPanel, null);

            // The glue is added after the panel has gone into buttonRowPanel and takes any extra
            // horizontal space.
            editButtonPanel.add(Box.createHorizontalGlue());

            // The context menu offers insert, clipboard and delete actions only; moving rows is
            // available only from the buttons.
            insertMenuItem.setText("Insert Connection");
            insertMenuItem.setMnemonic('N');
            insertMenuItem.setIcon(Icons.NEW_ICON_16);
            cutMenuItem.setText("Cut");
            cutMenuItem.setMnemonic('u');
            cutMenuItem.setIcon(Icons.CUT_ICON_16);
            copyMenuItem.setText("Copy");
            copyMenuItem.setMnemonic('C');
            copyMenuItem.setIcon(Icons.COPY_ICON_16);
            pasteMenuItem.setText("Paste");
            pasteMenuItem.setMnemonic('P');
            pasteMenuItem.setIcon(Icons.PASTE_ICON_16);
            deleteMenuItem.setText("Delete");
            deleteMenuItem.setMnemonic('D');
            deleteMenuItem.setIcon(Icons.REMOVE_ICON_16);

            // Menu items share actionPerformed with their matching buttons, so each action has one
            // code path.
            insertMenuItem.addActionListener(this);
            cutMenuItem.addActionListener(this);
            copyMenuItem.addActionListener(this);
            pasteMenuItem.addActionListener(this);
            deleteMenuItem.addActionListener(this);

            insertMenuItem.setToolTipText("Add a new message after selected row (Insert)");
            cutMenuItem.setToolTipText("Cut the selected messages and whole loops to clipboard, no timers");
            copyMenuItem.setToolTipText("Copy the selected messages and whole loops to clipboard, no timers");
            pasteMenuItem.setToolTipText("Paste the messages and loops to the stream");
            deleteMenuItem.setToolTipText("Delete the selected messages and whole loops/timers (Delete)");

            contextMenu.add(insertMenuItem);
            contextMenu.add(new JSeparator());
            contextMenu.add(cutMenuItem);
            contextMenu.add(copyMenuItem);
            contextMenu.add(pasteMenuItem);
            contextMenu.add(deleteMenuItem);

            // The bottom panel holds the button row and the header panel holds headerFieldPanel;
            // both use left-aligned flow layouts.
            bottomPanel.add(buttonRowPanel);

            FlowLayout bottomPanelLayout = new FlowLayout(FlowLayout.LEFT);
            bottomPanelLayout.setVgap(0);
            bottomPanel.setLayout(bottomPanelLayout);

            FlowLayout headerFieldPanelLayout = new FlowLayout(FlowLayout.LEFT);
            headerFieldPanelLayout.setVgap(0);
            headerFieldPanel.setLayout(headerFieldPanelLayout);

            FlowLayout headerPanelLayout = new FlowLayout(FlowLayout.LEFT);
            headerPanelLayout.setVgap(1);
            headerPanel.setLayout(headerPanelLayout);
            headerPanel.add(headerFieldPanel);

            // Column widths, renderers and editors
            TableColumn messageTypeTableColumn = messageTable.getColumnModel().getColumn(2);
            // Column 2 gets its own new ValueCellEditor. The same variable is then reused to set
            // widths for columns 0, 1, 3 and 4.
            messageTypeTableColumn.setCellRenderer(cellRenderer);
            messageTypeTableColumn.setCellEditor(new ValueCellEditor());
            messageTypeTableColumn.setPreferredWidth(65);
            messageTypeTableColumn.setMaxWidth(85);
            messageTypeTableColumn = messageTable.getColumnModel().getColumn(0);
            messageTypeTableColumn.setPreferredWidth(50);
            messageTypeTableColumn.setMaxWidth(65);
            messageTypeTableColumn = messageTable.getColumnModel().getColumn(1);
            messageTypeTableColumn.setPreferredWidth(75);
            messageTypeTableColumn.setMaxWidth(105);
            messageTypeTableColumn = messageTable.getColumnModel().getColumn(3);
            messageTypeTableColumn.setPreferredWidth(75);
            messageTypeTableColumn.setMaxWidth(95);
            // Columns 3 and 4 accept long values through the shared longCellEditor.
            messageTypeTableColumn.setCellEditor(longCellEditor);
            messageTypeTableColumn = messageTable.getColumnModel().getColumn(4);
            messageTypeTableColumn.setPreferredWidth(75);
            messageTypeTableColumn.setMaxWidth(95);
            messageTypeTableColumn.setCellEditor(longCellEditor);

            // Editing with the combo box starts only on a double click.
            repeatCountEditor.setClickCountToStart(2); // Double click starts editing
            // Opens the context menu on a right-button press, and only when the panel is editable
            // and in edit mode. Item enablement is recomputed each time from the current selection
            // and clipboard.
            messageTable.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    if (!editable)
                    {
                        return;
                    }

                    if (!editMode)
                    {
                        return;
                    }

                    if (e.getButton() != MouseEvent.BUTTON3)
                    {
                        // Right click only
                        return;
                    }

                    boolean hasSelection = messageTable.getSelectedRowCount() > 0;
                    copyMenuItem.setEnabled(hasSelection);
                    cutMenuItem.setEnabled(hasSelection);
                    // Same paste rule as the button: the clipboard must be non-empty and either
                    // the export feature is on or the source type is compatible with this stream.
                    pasteMenuItem.setEnabled(clipboard.size() > 0 && 
                                             (exportFeatureEnabled || clipboardSourceId <= 1 || clipboardSourceId == stream.type));
                    deleteMenuItem.setEnabled(hasSelection);
                    contextMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            });
            // No row is treated as selected when construction finishes.
            lastSelectedRow = -1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Specify rows count to show in row index drop down in Rpt column combo
     *
     * @param rowCount The rows count
     */
    public final void setRowCount(int rowCount)
    {
        // Rebuilds the choices from scratch. For example, rowCount 3 yields 0, 1, 2, and 0 leaves
        // the list empty. Firing a data change makes the table repaint with the new choices.
        rowIndexModel.removeAllElements();
        for (int i = 0; i < rowCount; i++)
        {
            rowIndexModel.addElement(i);
        }
        tableModel.fireTableDataChanged();
    }

    public final ListSelectionModel getSelectionModel()
    {
        return messageTable.getSelectionModel();
    }

    /**
     * Returns the selected row number. Returns -1 if there are no rows selected
     *
     * @return the selected row number. Returns -1 if there are no rows selected
     */
    public final int getSelectedRow()
    {
        // JTable returns the lowest selected index when several rows are selected.
        return messageTable.getSelectedRow();
    }

    /**
     * Returns selected message or null
     *
     * @return Selected message or null
     */
    public final Message getSelectedMessage()
    {
        // With several rows selected this returns the message at the lowest selected index.
        return messageTable.getSelectedRowCount() > 0 ? tableModel.getMessage(messageTable.getSelectedRow()) : null;
    }

    /**
     * Indicates if this table contains specified message object
     *
     * @param m The message object.
     * @return True if contains, otherwise false.
     */
    public final boolean containsMessage(Message m)
    {
        // Compares by reference, so a different Message with equal contents does not count as
        // contained.
        for (Message mi : tableModel.getMessages())
        {
            if (mi == m)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the messages of the specified stream into this table.
     *
     * @param newStream Stream with which this table view will be used to display messages
     */
    public final void setStream(TcProfileInfo newStream)
    {
        // newStream must not be null. The combo choices are sized by the stream's liteConnections,
        // so they list connection indexes.
        stream = newStream;
        setRowCount(stream.liteConnections.size());

        // Above 1024 messages the table is loaded read-only; otherwise edit mode is on. Both
        // branches detach the selection listener around reset and reload, so valueChanged does not
        // react to the transient selection they cause.
        if (stream.liteMessages.size() > 1024)
        {
            // Too many messages to edit, read-only preview
            editMode = false;
            tableModel.setEditable(editMode && editable);
            tableModel.reset();
            messageTable.getSelectionModel().removeListSelectionListener(this);
            tableModel.setStream(stream);
            tableModel.fireTableDataChanged();
            messageTable.getSelectionModel().addListSelectionListener(this);
        }
        else
        {
            // Edit mode
            editMode = true;
            tableModel.setEditable(editMode && editable);
            tableModel.reset();
            messageTable.getSelectionModel().removeListSelectionListener(this);
            tableModel.setStream(stream);
            tableModel.fireTableDataChanged();
            messageTable.getSelectionModel().addListSelectionListener(this);
        }

        // Copies the header figures that calculateRates uses until the calculator dialog
        // overwrites them.
        headerSize = stream.getIpHeaderSize();
        txHeaderCount = stream.getNumTxCtlPkts();
        rxHeaderCount = stream.getNumRxCtlPkts();

        // Edit buttons are shown only in edit mode; the reload button and preview label only in
        // preview mode.
        insertButton.setVisible(editMode);
        cutButton.setVisible(editMode);
        copyButton.setVisible(editMode);
        pasteButton.setVisible(editMode);
        deleteButton.setVisible(editMode);
        moveDownButton.setVisible(editMode);
        moveUpButton.setVisible(editMode);
        reloadButton.setVisible(!editMode);
        readOnlyLabel.setVisible(!editMode);

        // Selection is reset, so only paste and insert can be enabled right after loading.
        lastSelectedRow = -1;
        cutButton.setEnabled(false);
        copyButton.setEnabled(false);
        // Paste also needs the panel to be editable; the source-type rule matches the context
        // menu's.
        pasteButton.setEnabled(editable && clipboard.size() > 0 && (exportFeatureEnabled || clipboardSourceId <= 1 || clipboardSourceId == stream.type));
        deleteButton.setEnabled(false);
        moveDownButton.setEnabled(false);
        moveUpButton.setEnabled(false);
        insertButton.setEnabled(editable && editMode);
    }

    /**
     * Stops the active cell editing session, if there is one.
     *
     * @return always <code>null</code>
     */
    final String commitPendingEdit()
    {
        // A null editor component means no cell is being edited.
        if (messageTable.getEditorComponent() == null)
        {
            return null;
        }
        else
        {
            // Get row and column of editor
            int row = messageTable.getEditingRow();
            int col = messageTable.getEditingColumn();

            // Stop the editor, committing its value
            messageTable.getCellEditor(row, col).stopCellEditing();
            return null;
        }
    }

    /**
     * Called whenever the value of the selection changes.
     *
     * @param event the event that characterizes the change.
     */
    public final void valueChanged(ListSelectionEvent event)
    {
        // Skips events sent while the selection is still being dragged, so buttons and the model
        // update once per gesture.
        if (event.getValueIsAdjusting())
        {
            return;
        }

        boolean selected = messageTable.getSelectedRowCount() > 0;
        // Every edit action needs editable && editMode; cut, copy, delete and the moves also need
        // a selection.
        boolean enEdits = editable && editMode;
        insertButton.setEnabled(enEdits);
        cutButton.setEnabled(selected && enEdits);
        copyButton.setEnabled(selected && enEdits);
        deleteButton.setEnabled(selected && enEdits);
        moveDownButton.setEnabled(selected && enEdits);
        moveUpButton.setEnabled(selected && enEdits);
        pasteButton.setEnabled(editable && clipboard.size() > 0 && (exportFeatureEnabled || clipboardSourceId <= 1 || clipboardSourceId == stream.type));

        // The model is told only when the first selected row changes. The log uses a 1-based
        // number, so row 4 is logged as message 5.
        int i = messageTable.getSelectedRow();
        if (selected && (i != lastSelectedRow))
        {
            ClientLog.log("SSP.message " + (i + 1) + " selected");
            // Notify table model of the selected row change
            lastSelectedRow = i;
            tableModel.setSelectedRow(i);
        }
        else if (i < 0)
        {
            // Clearing the selection resets lastSelectedRow, so the next insert appends instead of
            // placing after a stale row.
            lastSelectedRow = -1;
        }
    }

    /**
     * Invoked when an action occurs.
     *
     * @param event the event to be processed
     */
    public final void actionPerformed(ActionEvent event)
    {
        // Each branch is picked by comparing the event source with a button or menu item. The
        // Insert key and Delete key reach here through doClick.
        if (event.getSource() == insertButton || event.getSource() == insertMenuItem)
        {
            // Insert, cut, copy, paste and the moves all refuse to run while the selected message
            // fails validation. Delete and Reload skip this check.
            if (!validateProfile())
            {
                return;
            }
            // row stays -1 with nothing selected, otherwise it is one below the last selected row.
            // For example, lastSelectedRow 2 gives 3.
            int row = -1;
            if (lastSelectedRow >= 0)
            {
                row = lastSelectedRow + 1;
            }
            // The new message goes client to server and starts with a single-space message string.
            Message msg = new Message(Message.CLIENT_TO_SERVER);
            msg.message = " ";
            if (tableModel.insertMessage(row, msg))
            {
                // row is only -1 or at least 1 here. The -1 case selects the table's last row;
                // otherwise the inserted row is selected, or the row above it if the index is past
                // the end.
                if (row <= 0)
                {
                    row = tableModel.getRowCount() - 1;
                    messageTable.setRowSelectionInterval(row, row);
                }
                else
                {
                    // Select newly inserted row
                    if (row <= tableModel.getRowCount() - 1)
                    {
                        messageTable.setRowSelectionInterval(row, row);
                    }
                    else if (tableModel.getRowCount() > 0)
                    {
                        row--;
                        messageTable.setRowSelectionInterval(row, row);
                    }
                }
            }
            // Focus goes back to the table so the Insert and Delete keys keep working.
            messageTable.requestFocus();
        }
        else if (event.getSource() == cutButton || event.getSource() == cutMenuItem)
        {
            if (!validateProfile())
            {
                return;
            }
            int[] rows = messageTable.getSelectedRows();
            if (rows.length > 0)
            {
                // The clipboard is replaced by a fresh list, dropping what was copied before, and
                // the source stream type is recorded for the paste check.
                clipboardSourceId = stream.type;
                clipboard = new ArrayList();
                rows = messageTable.getSelectedRows();
                // The selection is cleared and then rebuilt row by row from the cut indexes.
                // removeRows then receives a copy of those same indexes, taken after copyRows has
                // filled the clipboard.
                messageTable.getSelectionModel().clearSelection();
                int[] removed = new int[rows.length];
                int i = 0;
                tableModel.copyRows(rows, clipboard);
                for (Integer row : rows)
                {
                    removed[i++] = row;
                    if (!messageTable.getSelectionModel().isSelectedIndex(row))
                    {
                        messageTable.getSelectionModel().addSelectionInterval(row, row);
                    }
                }
                tableModel.removeRows(removed);
                ClientLog.log("SSP.cut " + rows.length + " messages/rows from stream");
            }
        }
        else if (event.getSource() == copyButton || event.getSource() == copyMenuItem)
        {
            if (!validateProfile())
            {
                return;
            }
            // Copy fills a new clipboard the same way, then clears and re-adds the same rows so
            // the selection looks unchanged.
            int[] rows = messageTable.getSelectedRows();
            if (rows.length > 0)
            {
                clipboardSourceId = stream.type;
                clipboard = new ArrayList();
                rows = messageTable.getSelectedRows();
                tableModel.copyRows(rows, clipboard);
                messageTable.getSelectionModel().clearSelection();
                for (Integer row : rows)
                {
                    if (!messageTable.getSelectionModel().isSelectedIndex(row))
                    {
                        messageTable.getSelectionModel().addSelectionInterval(row, row);
                    }
                }

                ClientLog.log("SSP.copied " + rows.length + " messages/rows from stream");
            }
        }
        else if (event.getSource() == pasteButton || event.getSource() == pasteMenuItem)
        {
            if (!validateProfile())
            {
                return;
            }
            // Pastes below the first selected row. For example, row 4 selected in 10 rows inserts
            // at 5; with nothing selected row becomes 0 and the paste appends at 10.
            if (clipboard.size() > 0)
            {
                int[] rows = messageTable.getSelectedRows();
                // Currently selected as insert
                int row = messageTable.getSelectedRow() + 1;
                int lastRow = tableModel.getRowCount();
                // Append
                if (row <= 0 || row > lastRow)
                {
                    row = lastRow;
                }

                // The selection is cleared before inserting. If insertRows refuses, the earlier
                // selection is restored and the loop-nesting error is shown.
                messageTable.getSelectionModel().clearSelection();
                if (!tableModel.insertRows(row, clipboard))
                {
                    for (int i : rows)
                    {
                        messageTable.getSelectionModel().addSelectionInterval(i, i);
                    }
                    String res = "Loops cannot be nested";
                    ClientLog.log("SPP.error " + res);
                    Dialogs.ShowErrorDialog(messageTable, res);
                }
                else
                {
                    // Select new rows
                    messageTable.getSelectionModel().addSelectionInterval(row, row + clipboard.size() - 1);
                    messageTable.scrollRectToVisible(messageTable.getCellRect(row, 0, true));

                    ClientLog.log("SSP.pasted " + clipboard.size() + " messages/rows to stream");
                }
            }
        }
        else if (event.getSource() == moveUpButton)
        {
            if (!validateProfile())
            {
                return;
            }
            // The first selected row must be above row 0. Every selected row is checked with
            // canMoveUp before any moves, so a single refusal beeps and leaves the table
            // untouched.
            int[] rows = messageTable.getSelectedRows();
            if (rows.length > 0 && rows[0] > 0)
            {
                // Validate each row can be move up
                for (int i = 0; i < rows.length; i++)
                {
                    if (!tableModel.canMoveUp(rows[i]))
                    {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                }

                // Any pending cell edit is committed before rows shift.
                commitPendingEdit();
                // Moving in ascending order keeps a selected block together. With rows 3 and 4,
                // row 3 goes to 2 first, then row 4 goes to 3; moving 4 first would swap it with
                // 3. The indexes are then decreased so the moved rows can be reselected.
                for (int i = 0; i < rows.length; i++)
                {
                    tableModel.moveUp(rows[i]);
                    rows[i] = rows[i] - 1;
                }
                messageTable.clearSelection();
                for (int i = 0; i < rows.length; i++)
                {
                    messageTable.getSelectionModel().addSelectionInterval(rows[i], rows[i]);
                }
                // Scroll table for first selected row visible
                messageTable.scrollRectToVisible(messageTable.getCellRect(rows[0], 0, true));
            }
        }
        else if (event.getSource() == moveDownButton)
        {
            if (!validateProfile())
            {
                return;
            }
            // The last selected row must be above the table's last row, and every row must pass
            // canMoveDown before anything moves.
            int[] rows = messageTable.getSelectedRows();
            if (rows.length > 0 && rows[rows.length - 1] < tableModel.getRowCount() - 1)
            {
                // Validate each row can be move down
                for (int i = 0; i < rows.length; i++)
                {
                    if (!tableModel.canMoveDown(rows[i]))
                    {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                }
                commitPendingEdit();
                // Descending order keeps the block together. With rows 5 and 6, row 6 moves to 7
                // before row 5 moves to 6; otherwise row 5 would swap with row 6.
                for (int i = rows.length - 1; i >= 0; i--)
                {
                    tableModel.moveDown(rows[i]);
                    rows[i] = rows[i] + 1;
                }
                messageTable.clearSelection();
                for (int i = 0; i < rows.length; i++)
                {
                    messageTable.getSelectionModel().addSelectionInterval(rows[i], rows[i]);
                }
                // Scroll table for last selected row visible
                messageTable.scrollRectToVisible(messageTable.getCellRect(rows[rows.length - 1], 0, true));
            }
        }
        else if (event.getSource() == deleteButton || event.getSource() == deleteMenuItem)
        {
            // After removal, the row at the first deleted index is selected if it still exists,
            // else the new last row. For example, deleting rows 8 and 9 of 10 leaves 8 rows, so
            // row 7 is selected. An emptied table ends with no selection.
            int[] rows = messageTable.getSelectedRows();
            if (rows.length > 0)
            {
                commitPendingEdit();
                tableModel.removeRows(rows);
                if (rows[0] <= tableModel.getRowCount() - 1)
                {
                    messageTable.setRowSelectionInterval(rows[0], rows[0]);
                }
                else
                {
                    if (tableModel.getRowCount() > 0)
                    {
                        messageTable.setRowSelectionInterval(tableModel.getRowCount() - 1, tableModel.getRowCount() - 1);
                    }
                }
            }
        }
        else if (event.getSource() == reloadButton)
        {
            // Reload switches to edit mode and refreshes the table with the selection listener
            // detached. The clipboard and move buttons become usable at the next selection change
            // through valueChanged.
            editMode = true;
            tableModel.setEditable(editable && editMode);
            messageTable.getSelectionModel().removeListSelectionListener(this);
            tableModel.fireTableDataChanged();
            messageTable.getSelectionModel().addListSelectionListener(this);
            insertButton.setVisible(editMode);
            insertButton.setEnabled(editable && editMode);
            cutButton.setVisible(editMode);
            copyButton.setVisible(editMode);
            pasteButton.setVisible(editMode);
            deleteButton.setVisible(editMode);
            moveDownButton.setVisible(editMode);
            moveUpButton.setVisible(editMode);
            reloadButton.setVisible(!editMode);
            readOnlyLabel.setVisible(!editMode);

            // Update move group panel
            editButtonPanel.validate();
        }
    }

    /**
     * Invoked when a key has been pressed. See the class description for {@link java.awt.event.KeyEvent} for a definition of a key
     * pressed event.
     *
     * @param event the event to be processed
     */
    public final void keyPressed(KeyEvent event)
    {
        // Insert counts as an action key and triggers the Insert button. Delete and Backspace
        // delete rows only when no cell is being edited and the Delete button is enabled, so
        // Backspace still edits text inside a cell.
        final int keyValue = event.getKeyCode();
        if (event.isActionKey())
        {
            if (keyValue == KeyEvent.VK_INSERT)
            {
                insertButton.doClick();
                event.consume();
            }
        }
        else if (event.getKeyCode() == KeyEvent.VK_DELETE || event.getKeyCode() == KeyEvent.VK_BACK_SPACE)
        {
            if (!messageTable.isEditing() && deleteButton.isEnabled())
            {
                deleteButton.doClick();
                event.consume();
            }
        }
    }

    /**
     * Invoked when a key has been released. <p> See the class description for {@link java.awt.event.KeyEvent} for a definition of
     * a key released event.
     *
     * @param event the event to be processed
     */
    public final void keyReleased(KeyEvent event)
    {
    }

    /**
     * Invoked when a key has been typed. This event occurs when a key press is followed by a key release.
     *
     * @param event the event to be processed
     */
    public final void keyTyped(KeyEvent event)
    {
    }

    /**
     * Forwards directly to the table model with the given row index and bytes.
     */
    public final void setMessageData(int row, byte[] data)
    {
        tableModel.setMessageData(row, data);
    }

    /**
     * These three panels are set up in the constructor, which can use them because field
     * initializers run before its body.
     */
    private final JPanel buttonRowPanel = new JPanel();
    private final JPanel editButtonPanel = new JPanel();
    private final JPanel headerFieldPanel = new JPanel();

    /**
     * Calls calculateRates with a null checkbox and false for the multi-Tx flag, so the advanced
     * calculator dialog is not opened from here.
     */
    public final void calculateRatesWithDialog(DoubleTextField cpsField, DoubleTextField durationField, JTextField resultLabel, DoubleTextField mbpsField, boolean multiTxEnabled, List<Connection5Tuple> timers)
    {
        calculateRates(cpsField, durationField, resultLabel, mbpsField, null, false, timers);
    }

    
    /**
     * Calculates the Tx/Rx percentages and the total bit rate of the messages, optionally opening the advanced calculator first.
     */
    public final void calculateRates(final DoubleTextField cpsField, final DoubleTextField durationField, JTextField resultLabel, DoubleTextField mbpsField, final JCheckBox multiTxCheckBox, boolean multiTxEnabled, final List<Connection5Tuple> timers)
    {
        // durationValue stays -1 unless the duration field is enabled and non-empty. An empty cps
        // or mbps field stays 0. Any value that does not parse shows "Illegal value." and ends the
        // calculation.
        double cpsValue = 0, mbpsValue = 0, durationValue = -1;
        List<Message> msgs = tableModel.getMessages();
        try
        {
            if (cpsField.getText().length() > 0)
            {
                cpsValue = Double.parseDouble(cpsField.getText());
            }
            if (mbpsField.getText().length() > 0)
            {
                mbpsValue = Double.parseDouble(mbpsField.getText());
            }
            if (durationField.isEnabled() && durationField.getText().length() > 0)
            {
                durationValue = Double.parseDouble(durationField.getText());
            }
        }
        catch (Exception ex)
        {
            Dialogs.ShowErrorDialog(this, "Illegal value.");
            return;
        }

        // Activate advanced calculator
        if (multiTxEnabled)
        {
            // The calculator starts from the panel's header figures and the parsed field values.
            // The dialog also gets a second CalcInfo built from this one.
            LiteDataCalculateDiag.CalcInfo initialDataInfo = new LiteDataCalculateDiag.CalcInfo();
            initialDataInfo.headerSize = headerSize;
            initialDataInfo.txHeaderCount = txHeaderCount;
            initialDataInfo.rxHeaderCount = rxHeaderCount;
            initialDataInfo.cps = cpsValue;
            initialDataInfo.mbps = mbpsValue;
            initialDataInfo.duration = durationValue;
            // When the dialog commits, the anonymous subclass writes cps back to its field. A
            // positive duration selects the multi-Tx checkbox and fills the duration field, a
            // negative one clears the checkbox, and exactly 0 changes neither.
            BaseDiagT.ShowDialog(new LiteDataCalculateDiag(msgs, timers, initialDataInfo)
                                 {
                                     public final void committedChanges(BaseDiagT.DiagInfo committed, BaseDiagT.DiagInfo current)
                                     {
                                         LiteDataCalculateDiag.CalcInfo data = (LiteDataCalculateDiag.CalcInfo)current;
                                         cpsField.setValue(data.cps);
                                         if (data.duration > 0)
                                         {
                                             // Set multi Tx value
                                             if (multiTxCheckBox != null)
                                             {
                                                 multiTxCheckBox.setSelected(true);
                                             }
                                             durationField.setValue(data.duration);
                                         }
                                         else if (data.duration < 0)
                                         {
                                             // Set disabled
                                             if (multiTxCheckBox != null)
                                             {
                                                 multiTxCheckBox.setSelected(false);
                                             }
                                         }

                                         // The committed header values are kept on the panel and
                                         // used by later rate calculations.
                                         LiteMessagePanel.this.headerSize = data.headerSize;
                                         LiteMessagePanel.this.txHeaderCount = data.txHeaderCount;
                                         LiteMessagePanel.this.rxHeaderCount = data.rxHeaderCount;
                                     }
                                 },
                                 initialDataInfo, 0, new LiteDataCalculateDiag.CalcInfo(initialDataInfo),
                                 "Lite Advanced Data Calculator", mbpsField.getParent());
        }
        String msg = "";
        int txBytes = 0;
        int rxBytes = 0;
        // Collects the filler files whose repository sizes are needed. repoInfo maps "id_name"
        // keys to the returned items.
        final List<IdNamePair> opsList = new ArrayList<IdNamePair>();
        final HashMap<String, RepositoryItemInfo> repoInfo = new HashMap<String, RepositoryItemInfo>();
        for (Message prof : msgs)
        {
            // A message's own byte length is its auto-fill increase plus half its message string
            // length. For example, a 10-character string with increase 4 gives 9.
            int len = prof.calculateAutoFillIncrease() + prof.message.length() / 2;
            // TDF sizes are only needed where the response length is not used
            if (prof.fillerDataSize > 0 && prof.fillerDataSize > len || prof.fillerFile.getName().length() <= 0)
            {
                // && binds tighter than ||. A message is skipped when its filler data size is
                // positive and larger than len, since that size is used instead, or when it has no
                // filler file name.
                continue;
            }
            opsList.add(prof.fillerFile);
        }

        // queryRepositoryItems returns null on any server or parse failure, after showing an
        // error dialog, and the calculation stops in that case.
        Vector<RepositoryItemInfo> repositoryItemInfos = queryRepositoryItems(opsList);
        if (repositoryItemInfos == null)
        {
            return;
        }
        for (RepositoryItemInfo info : repositoryItemInfos)
        {
            // The key joins id and name with "_", matching the lookup in the second pass.
            repoInfo.put(info.getId() + "_" + info.getName(), info);
        }

        for (Message prof : msgs)
        {
            // size is the segment size of the timer entry at the message's connection index, so
            // timers must hold an entry for every index used.
            int len = prof.calculateAutoFillIncrease() + prof.message.length() / 2;
            int size = timers.get(prof.connectionIndex).segmentSize;

            // When the filler data size exceeds the message's own length, it is counted instead.
            // For example, fillerDataSize 2000 against len 9 passes 2000 to limitToSegments.
            if (prof.fillerDataSize > 0 && prof.fillerDataSize > len)
            {
                // Response length greater than command data length
                int resp = prof.fillerDataSize;
                // Client-to-server messages add to the Tx total; every other sender adds to Rx.
                if (Message.CLIENT_TO_SERVER.equals(prof.sender))
                {
                    txBytes += limitToSegments(resp, headerSize, size);
                }
                else
                {
                    rxBytes += limitToSegments(resp, headerSize, size);
                }
            }
            else
            {
                // Response length is ignored, add the TDF size
                if (prof.fillerFile.getName().length() > 0)
                {
                    // The repository item's uid is added as the TDF size. The entry exists because
                    // the first pass requested exactly these files.
                    len += repoInfo.get(prof.fillerFile.getId() + "_" + prof.fillerFile.getName()).getUid();
                }
                if (Message.CLIENT_TO_SERVER.equals(prof.sender))
                {
                    txBytes += limitToSegments(len, headerSize, size);
                }
                else
                {
                    rxBytes += limitToSegments(len, headerSize, size);
                }
            }
        }

        if (msg.length() > 0)
        {
            ClientLog.log("DE.aDMF calculate errors: " + msg);
            Dialogs.ShowErrorDialog(this, msg);
        }
        try
        {
            // cps is parsed again from the field text. An empty or bad value throws and ends in
            // the catch, which shows N/A.
            float cps = Float.parseFloat(cpsField.getText());
            // Bits per second equal cps times (payload bytes plus one header per control packet)
            // times 8. For example, cps 10, txBytes 1000, headerSize 40 and 3 Tx control packets
            // give 10 * 1120 * 8 = 89600.
            double txBits = cps * (txBytes + headerSize * txHeaderCount) * 8.0F;
            double rxBits = cps * (rxBytes + headerSize * rxHeaderCount) * 8.0F;
            // Tx share in per mille. For example, Tx 89600 and Rx 10400 give 896, shown as
            // "89.600% Tx / 10.400% Rx". When both totals are zero the division gives NaN rather
            // than an exception.
            double txPerMille = txBits * 1000.0 / (txBits + rxBits);
            resultLabel.setText(String.format("%3.3f", txPerMille / 10.0) + "% Tx / " + String.format("%3.3f", 100.0 - txPerMille / 10.0) + "% Rx");
            resultLabel.setToolTipText(txBits + " (bits/s)" + " client vs " + rxBits + " (bits/s)" + " server");
            // Round result to 1 decimal digit after dot
            mbpsField.setValue(Math.round((txBits + rxBits) * 10.0) / 10.0);
            // The caret goes back to the start so the beginning of the value stays visible.
            mbpsField.setCaretPosition(0);
        }
        catch (Exception ex)
        {
            // Field value is empty or illegal
            mbpsField.setText("");
            // Any failure above leaves the bit-rate field empty and the label at N/A.
            resultLabel.setText("N/A");
        }
    }

    /**
     * Converts a byte count to the byte count sent in segments, each segment carrying the client advanced packet header.
     *
     * @param psize  The count to be send or received.
     * @param bsize  Client advanced packet header.
     * @param tpsize Transport packet size.
     * @return Byte count including the headers of all segments
     */
    private static int limitToSegments(final int psize, final int bsize, final int tpsize)
    {
        // When the header is 0, or payload plus header fits in one segment, the result is simply
        // psize + bsize.
        if (bsize == 0 || bsize + psize <= tpsize)
        {
            // Do not need take to account any segmentations
            return psize + bsize;
        }

        // Each full segment carries tpsize - bsize payload bytes and counts as tpsize bytes, and
        // any remainder adds one more partial segment with its own header. For example, psize
        // 3000, bsize 40 and tpsize 1500 give 2 full segments plus 80 bytes, so 2*1500 + 120 =
        // 3120.
        int ulimited = psize / (tpsize - bsize);
        int seg = psize % (tpsize - bsize) > 0 ? 1 : 0;
        return ulimited * tpsize + seg * ((psize % (tpsize - bsize)) + bsize);
    }

    /**
     * Queries repository for TDF sizes.
     *
     * @param tdefs List of TDF defs to query.
     * @return Repository items of the TDFs, or null on error.
     */
    private static Vector<RepositoryItemInfo> queryRepositoryItems(List<IdNamePair> tdefs)
    {
        // Sends all requested entries in one SIZE_TDF_REQUEST to "PRODUCT" with a 30000 ms
        // timeout, even when the list is empty.
        ClientLog.log("DC.GetTdfSizes");
        AdminMessageRequest ari = new AdminMessageRequest();
        RepositoryItemListXml sp = new RepositoryItemListXml();
        Vector<RepositoryItemInfo> items = new Vector<RepositoryItemInfo>();
        ari.getEntries().addAll(tdefs);

        ServerResponse r = ServerConnection.getInstance().sendRequest(0, CoastRequestID.SIZE_TDF_REQUEST, "PRODUCT", ari.toXml(true), 30000L);
        // Items are returned only when the status code is 200, the body parses and the status text
        // is "OK". Every other path shows an error dialog with the connection, parser or status
        // text and returns null.
        if (r == null)
        {
            Dialogs.ShowErrorDialog(null, "Error sending Query Repository request to the server: " + ServerConnection.getInstance().getLastError());
        }
        else if (r.getStatusCode() == 200)
        {
            if (!sp.parse(r.getBody(), items))
            {
                Dialogs.ShowErrorDialog(null, sp.getErrorMessage());
            }
            else if (r.getStatusText().equals("OK"))
            {
                return items;
            }
            else
            {
                Dialogs.ShowErrorDialog(null, r.getStatusText());
            }
        }
        else
        {
            Dialogs.ShowErrorDialog(null, r.getStatusText());
        }
        return null;
    }

    /**
     * Validates the selected message in the profile editor. If it is not valid shows error dialog.
     *
     * @return true if validation has passed, otherwise false.
     */
    private boolean validateProfile()
    {
        // Validation runs only when a message is selected. A non-null result from validateInputs2
        // is the error text shown to the user; with no selection the check always passes.
        String res;
        if (getSelectedMessage() != null && (res = profileEditor.validateInputs2()) != null)
        {
            Dialogs.ShowErrorDialog(profileEditor, res);
            return false;
        }
        return true;
    }
}
