/*
 * Shows a list of packets in a table, with a Hex/Ascii view and a Text view of the selected
 * packet's bytes, and edits that list through toolbar buttons, a right-click menu and the Delete,
 * Backspace and Insert keys. setPackets loads a list into PacketTableModel. When the list holds
 * more than packetLimit entries, the table is a read-only preview until Reload and Edit loads it
 * again as editable. Selecting a row decodes that packet's hex string into whichever view is
 * active, and each change in the text area is written back to the model for the row held in
 * lastSelectedRow. Switching tabs copies the bytes between the two views using ISO-8859-15, while
 * cut and copy fill a static clipboard that is shared by every panel instance and read back by
 * paste.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.client.widgets.TextAreaCaret;
import com.minobex.sp.common.Hexadecimal;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.comm.tcprofile.ProfileConstants;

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
import java.awt.event.MouseEvent;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel is its own listener for buttons, menu items, table keys, tab changes, text-area
 * document changes and table selection, so all event handling funnels through the methods of this
 * one object and the fields it keeps.
 */
public final class PacketStreamPanel extends JPanel implements ActionListener, KeyListener, ChangeListener, DocumentListener, ListSelectionListener {
    /**
     * Null until setPackets is first called. Reload and Edit loads this same list into the model
     * again.
     */
    private ArrayList<ProfileConstants> packets = null;

    /**
     * Model row whose bytes the views currently show, or -1 for none. The document listeners write
     * edits back to this row, and valueChanged reloads the views only when the selection moves to
     * a different row.
     */
    private int lastSelectedRow = -1;

    private final JTable table;
    /**
     * Tab index from the previous stateChanged call (0 is Hex/Ascii, 1 is Text). It lets
     * stateChanged tell when the user leaves the text tab, and it lets valueChanged choose which
     * view to fill.
     */
    private int activeTab = 0;
    /**
     * Fixed for the life of the panel. Editing needs both this flag and withinPacketLimit, so an
     * editable panel still shows a read-only preview for a list that is too long.
     */
    private final boolean editable;
    /**
     * Starts false, so nothing can be edited before setPackets runs. It is true once a list of at
     * most packetLimit entries is loaded, or after Reload and Edit is pressed.
     */
    private boolean withinPacketLimit = false;
    /**
     * setPackets compares the list size against this value. For example, 600 packets is more than
     * 512, so that list opens as a read-only preview.
     */
    private int packetLimit = 512;

    /**
     * Static, so cut or copy in any panel instance can be pasted into any other. It is null until
     * the first cut or copy, and it is replaced by a new list on each cut or copy.
     */
    private static ArrayList clipboard;
    
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final JMenuItem insertMenuItem = new JMenuItem();
    private final JMenuItem addLoopMenuItem = new JMenuItem();
    private final JMenuItem addTimerMenuItem = new JMenuItem();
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
    private final JButton addLoopButton = new JButton();
    private final JButton addTimerButton = new JButton();
    private final JButton reloadButton = new JButton();
    private final JLabel limitLabel = new JLabel();
    private final LongTextField numberField = new LongTextField(7);
    
    /**
     * The table's model, which holds the rows and performs every insert, delete, move, copy and
     * paste this panel asks for.
     */
    protected final PacketTableModel model;
    private PacketCellRenderer cellRenderer = new PacketCellRenderer();
    private final JSplitPane splitPane = new JSplitPane();
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final SSEJScrollPane tableScrollPane = new SSEJScrollPane();
    private final JPanel topPanel = new JPanel();
    private final JPanel headerPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final BorderLayout borderLayout = new BorderLayout();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel hexTab = new JPanel();
    private final JTextArea textArea = new JTextArea();
    private final JScrollPane textScrollPane = new JScrollPane(textArea);
    private final HexAsciiPane hexView = new HexAsciiPane("".getBytes(), 0xFFFF, new JLabel("Offset"), null);
    final PacketCellEditor cellEditor = new PacketCellEditor();
    final TableCellRenderer styledRenderer = new StyledCellRenderer();
    private final JPanel buttonRowPanel = new JPanel();
    private final JPanel toolbarPanel = new JPanel();
    private final JPanel extraPanel = new JPanel();

    /**
     * Builds the layout, buttons, popup menu and listeners, then leaves both byte views empty and
     * disabled. Any exception during setup is printed and swallowed, so a failure partway through
     * leaves the panel partly built rather than failing the caller.
     */
    public PacketStreamPanel(boolean editable) {
        this.editable = editable;
        this.packetLimit = 512;

        this.model = new PacketTableModel();
        // The table is built from this panel and the model, so the model stays the single source
        // of row data for every action below.
        this.table = new OClosure(this, this.model);
        try {
            this.setLayout(this.borderLayout);
            this.add(this.topPanel, "North");
            this.add(this.bottomPanel, "South");
            this.add(this.splitPane, "Center");
            this.topPanel.setLayout(new BorderLayout());
            this.topPanel.add(this.headerPanel, "North");
            this.topPanel.add(this.buttonPanel, "South");
            this.splitPane.setDividerSize(5);
            this.splitPane.setDividerLocation(0.5);
            this.splitPane.setResizeWeight(0.5);
            // Orientation 0 is VERTICAL_SPLIT, so the table sits above the tabs. The resize weight
            // of 0.5 shares any extra height evenly between the two.
            this.splitPane.setOrientation(0);
            this.table.setDragEnabled(false);
            this.table.getTableHeader().setReorderingAllowed(false);
            this.table.getSelectionModel().addListSelectionListener(this);
            // Mode 0 turns off column auto-resize, so each column keeps its set width. The resize
            // listener below makes column 4 take up or give back the horizontal slack instead.
            this.table.setAutoResizeMode(0);
            // Mode 2 allows several separate ranges to be selected. Cut, copy, move and delete all
            // work on getSelectedRows, which may not be contiguous.
            this.table.setSelectionMode(2);
            this.splitPane.setLeftComponent(this.tableScrollPane);
            this.tableScrollPane.setViewportView(this.table);
            this.table.getColumnModel().getColumn(2);
            this.table.addKeyListener(this);

            this.textArea.setEditable(true);
            this.textArea.setLineWrap(true);
            this.textArea.setWrapStyleWord(true);
            this.textArea.setCaretPosition(0);
            this.textArea.setCaret(new TextAreaCaret());

            this.splitPane.setRightComponent(this.tabbedPane);
            this.tabbedPane.addTab("Hex/Ascii", this.hexTab);
            this.tabbedPane.addTab("Text", this.textScrollPane);
            this.tabbedPane.addChangeListener(this);

            this.hexTab.setLayout(new BorderLayout());
            this.hexTab.add(this.hexView, "West");
            this.hexView.setMaximumSize(new java.awt.Dimension(250, 200));
            // Keeps the table about as wide as its viewport by resizing only column 4 when the
            // scroll pane changes size. Any exception, for example from a table with fewer than
            // five columns, is swallowed.
            this.tableScrollPane.addComponentListener(new ComponentAdapter() {
                public final void componentResized(ComponentEvent e) {
                    try {
                        TableColumnModel cm = table.getColumnModel();
                        JViewport vp = tableScrollPane.getViewport();
                        TableColumn last = table.getColumnModel().getColumn(4);
                        // The table grows only when the viewport is more than 20 pixels wider than
                        // all columns together. For a viewport of 800 and a total of 600, extra is
                        // 800-600-5=195, or 190 when a vertical scroll bar takes room.
                        if (vp.getWidth() - 20 > cm.getTotalColumnWidth()) {
                            int extra = vp.getWidth() - cm.getTotalColumnWidth() - 5;
                            if (tableScrollPane.getVerticalScrollBar().isVisible()) {
                                extra = extra - 5;
                            }
                            last.setPreferredWidth(last.getWidth() + extra);
                        } else if (vp.getWidth() < cm.getTotalColumnWidth()) {
                            int extra = cm.getTotalColumnWidth() - vp.getWidth() + 5;
                            if (tableScrollPane.getVerticalScrollBar().isVisible()) {
                                extra = extra + 5;
                            }
                            last.setPreferredWidth(last.getWidth() - extra);
                            table.validate();
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            this.insertButton.setText("Insert");
            this.insertButton.setMnemonic(KeyEvent.VK_N);
            this.cutButton.setText("Cut");
            this.cutButton.setMnemonic(KeyEvent.VK_U);
            this.copyButton.setText("Copy");
            this.copyButton.setMnemonic(KeyEvent.VK_C);
            this.pasteButton.setText("Paste");
            this.pasteButton.setMnemonic(KeyEvent.VK_P);
            this.deleteButton.setText("Delete");
            this.deleteButton.setMnemonic(KeyEvent.VK_D);
            this.moveDownButton.setText("Down");
            this.moveDownButton.setMnemonic(KeyEvent.VK_O);
            this.moveUpButton.setText("Up");
            this.moveUpButton.setMnemonic(KeyEvent.VK_U);
            this.addLoopButton.setText("Add Loop...");
            this.addLoopButton.setMnemonic(KeyEvent.VK_L);
            this.addTimerButton.setText("Add Timer...");
            this.addTimerButton.setMnemonic(KeyEvent.VK_T);
            this.reloadButton.setText("Reload and Edit");
            this.reloadButton.setMnemonic(KeyEvent.VK_E);
            this.limitLabel.setText("Stream read-only preview due to packet count limit   ");

            this.insertButton.addActionListener(this);
            this.cutButton.addActionListener(this);
            this.copyButton.addActionListener(this);
            this.pasteButton.addActionListener(this);
            this.deleteButton.addActionListener(this);
            this.moveDownButton.addActionListener(this);
            this.moveUpButton.addActionListener(this);
            this.addLoopButton.addActionListener(this);
            this.addTimerButton.addActionListener(this);
            this.reloadButton.addActionListener(this);

            StyleUtil.Apply(this.insertButton);
            StyleUtil.Apply(this.cutButton);
            StyleUtil.Apply(this.copyButton);
            StyleUtil.Apply(this.pasteButton);
            StyleUtil.Apply(this.deleteButton);
            StyleUtil.Apply(this.moveDownButton);
            StyleUtil.Apply(this.moveUpButton);
            StyleUtil.Apply(this.addLoopButton);
            StyleUtil.Apply(this.addTimerButton);
            StyleUtil.Apply(this.limitLabel);
            StyleUtil.Apply(this.reloadButton);

            this.insertButton.setToolTipText("Add a new packet after selected row (Insert)");
            this.cutButton.setToolTipText("Cut the selected packets and whole loops to clipboard, no timers");
            this.copyButton.setToolTipText("Copy the selected packets and whole loops to clipboard, no timers");
            this.pasteButton.setToolTipText("Paste the packets and loops to the stream");
            this.deleteButton.setToolTipText("Delete the selected packet/loop/timer (Delete)");
            this.moveUpButton.setToolTipText("Move the selected rows up");
            this.moveDownButton.setToolTipText("Move the selected rows down");
            this.addLoopButton.setToolTipText("Add a loop");
            this.addTimerButton.setToolTipText("Add a timer");
            this.reloadButton.setToolTipText("Reloads all packets and allow editing");
            this.limitLabel.setToolTipText("Set the packet limit in Client Settings");

            final Dimension ButtonSize = new Dimension(100, 20);
            this.insertButton.setMaximumSize(ButtonSize);
            this.cutButton.setMaximumSize(ButtonSize);
            this.copyButton.setMaximumSize(ButtonSize);
            this.pasteButton.setMaximumSize(ButtonSize);
            this.deleteButton.setMaximumSize(ButtonSize);
            this.moveDownButton.setMaximumSize(ButtonSize);
            this.moveUpButton.setMaximumSize(ButtonSize);
            this.addLoopButton.setMaximumSize(ButtonSize);
            this.addTimerButton.setMaximumSize(ButtonSize);
            this.reloadButton.setMaximumSize(ButtonSize);

            // Actions that need a selection stay disabled until valueChanged runs. The reload
            // button and limit label stay hidden until setPackets finds a list that is too long.
            this.cutButton.setEnabled(false);
            this.copyButton.setEnabled(false);
            this.pasteButton.setEnabled(false);
            this.deleteButton.setEnabled(false);
            this.moveDownButton.setEnabled(false);
            this.moveUpButton.setEnabled(false);
            this.addLoopButton.setEnabled(false);
            this.addTimerButton.setEnabled(false);
            this.reloadButton.setVisible(false);
            this.limitLabel.setVisible(false);

            this.toolbarPanel.setLayout(new BoxLayout(this.toolbarPanel, BoxLayout.X_AXIS));
            this.toolbarPanel.add(this.limitLabel);
            this.toolbarPanel.add(this.reloadButton);
            this.toolbarPanel.add(this.insertButton);
            this.toolbarPanel.add(Box.createHorizontalStrut(4));
            this.toolbarPanel.add(this.cutButton);
            this.toolbarPanel.add(Box.createHorizontalStrut(4));
            this.toolbarPanel.add(this.copyButton);
            this.toolbarPanel.add(Box.createHorizontalStrut(4));
            this.toolbarPanel.add(this.pasteButton);
            this.toolbarPanel.add(Box.createHorizontalStrut(4));
            this.toolbarPanel.add(this.moveUpButton);
            this.toolbarPanel.add(Box.createHorizontalStrut(4));
            this.toolbarPanel.add(this.moveDownButton);
            this.toolbarPanel.add(Box.createHorizontalStrut(4));
            this.toolbarPanel.add(this.deleteButton);
            this.toolbarPanel.add(Box.createHorizontalStrut(4));
            this.toolbarPanel.add(this.addLoopButton);
            this.toolbarPanel.add(Box.createHorizontalStrut(4));
            this.toolbarPanel.add(this.addTimerButton);

            final FlowLayout buttonRowLayout = new FlowLayout(FlowLayout.LEFT);
            buttonRowLayout.setVgap(0);
            this.buttonRowPanel.setLayout(buttonRowLayout);
            this.buttonRowPanel.add(this.toolbarPanel, null);
            this.toolbarPanel.add(Box.createHorizontalGlue());

            this.insertMenuItem.setText("Insert Packet");
            this.insertMenuItem.setMnemonic(KeyEvent.VK_N);
            this.cutMenuItem.setText("Cut");
            this.cutMenuItem.setMnemonic(KeyEvent.VK_U);
            this.copyMenuItem.setText("Copy");
            this.copyMenuItem.setMnemonic(KeyEvent.VK_C);
            this.pasteMenuItem.setText("Paste");
            this.pasteMenuItem.setMnemonic(KeyEvent.VK_P);
            this.deleteMenuItem.setText("Delete");
            this.deleteMenuItem.setMnemonic(KeyEvent.VK_D);
            this.addLoopMenuItem.setText("Add Loop...");
            this.addLoopMenuItem.setMnemonic(KeyEvent.VK_L);
            this.addTimerMenuItem.setText("Add Timer...");
            this.addTimerMenuItem.setMnemonic(KeyEvent.VK_T);

            this.insertMenuItem.addActionListener(this);
            this.cutMenuItem.addActionListener(this);
            this.copyMenuItem.addActionListener(this);
            this.pasteMenuItem.addActionListener(this);
            this.deleteMenuItem.addActionListener(this);
            this.addLoopMenuItem.addActionListener(this);
            this.addTimerMenuItem.addActionListener(this);
            
            this.insertMenuItem.setToolTipText("Add a new packet after selected row (Insert)");
            this.cutMenuItem.setToolTipText("Cut the selected packets and whole loops to clipboard, no timers");
            this.copyMenuItem.setToolTipText("Copy the selected packets and whole loops to clipboard, no timers");
            this.pasteMenuItem.setToolTipText("Paste the packets and loops to the stream");
            this.deleteMenuItem.setToolTipText("Delete the selected packets and whole loops/timers (Delete)");
            this.addLoopMenuItem.setToolTipText("Add a loop");
            this.addTimerMenuItem.setToolTipText("Add a timer");
            
            this.popupMenu.add(this.insertMenuItem);
            this.popupMenu.add(this.addLoopMenuItem);
            this.popupMenu.add(this.addTimerMenuItem);
            this.popupMenu.add(new JSeparator());
            this.popupMenu.add(this.cutMenuItem);
            this.popupMenu.add(this.copyMenuItem);
            this.popupMenu.add(this.pasteMenuItem);
            this.popupMenu.add(this.deleteMenuItem);
            
            this.buttonPanel.add(this.buttonRowPanel);
            final FlowLayout mainButtonLayout = new FlowLayout(FlowLayout.LEFT);
            mainButtonLayout.setVgap(0);
            this.buttonPanel.setLayout(mainButtonLayout);

            final FlowLayout extraLayout = new FlowLayout(FlowLayout.LEFT);
            extraLayout.setVgap(0);

            this.extraPanel.setLayout(extraLayout);
            final FlowLayout headerLayout = new FlowLayout(FlowLayout.LEFT);
            headerLayout.setVgap(1);
            this.headerPanel.setLayout(headerLayout);

            this.headerPanel.add(this.extraPanel);

            hexView.setListener(this);

            // Every insert, remove or change in the text area's document calls saveEditedPacket,
            // so each keystroke in the Text tab updates the model immediately.
            this.textArea.getDocument().addDocumentListener(this);
            // Column 1 gets its own renderer and a new PacketCellEditor instance of its own.
            TableColumn comp = this.table.getColumnModel().getColumn(1);
            comp.setCellRenderer(this.cellRenderer);
            comp.setCellEditor(new PacketCellEditor());
            comp.setPreferredWidth(75);

            TableColumn origin = this.table.getColumnModel().getColumn(0);
            origin.setPreferredWidth(50);

            TableColumn hex = this.table.getColumnModel().getColumn(2);
            hex.setPreferredWidth(75);
            // Columns 2 and 3 each have a DefaultCellEditor, but both editors wrap the same
            // numberField instance.
            hex.setCellEditor(new DefaultCellEditor(this.numberField));

            TableColumn timer = this.table.getColumnModel().getColumn(3);
            timer.setPreferredWidth(75);
            timer.setCellEditor(new DefaultCellEditor(this.numberField));

            // The popup opens only on a right-button press, and only while the panel is editable
            // and within the packet limit. Its Paste item checks only that the clipboard exists,
            // while the Paste button also needs it to be non-empty.
            this.table.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    if (editable && withinPacketLimit && e.getButton() == MouseEvent.BUTTON3) { //right click
                        boolean rowsSelected = table.getSelectedRowCount() > 0;
                        copyMenuItem.setEnabled(rowsSelected);
                        cutMenuItem.setEnabled(rowsSelected);
                        pasteMenuItem.setEnabled(clipboard != null);
                        deleteMenuItem.setEnabled(rowsSelected);
                        popupMenu.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });

            // lastSelectedRow is set to -1 before the text is cleared, so the document events
            // raised by setText("") skip saveEditedPacket and write nothing to the model.
            lastSelectedRow = -1;
            hexView.setData(new byte[0]);
            hexView.setEnabled(false);
            hexView.editable = false;
            textArea.setText("");
            textArea.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a new packet list into the table and resets the views and buttons. The list must not
     * be null, since its size is read at once. Both branches load the same list and differ only in
     * withinPacketLimit, which decides whether the model is editable and which controls are shown.
     */
    public final void setPackets(ArrayList<ProfileConstants> pro) {
        this.packets = pro;
        // The check is strictly greater than, so a list of exactly packetLimit (512) packets is
        // still editable.
        if (this.packets.size() > this.packetLimit) {
            this.withinPacketLimit = false;
            this.model.setEditable(withinPacketLimit && editable);
            this.model.clear(); //Clear stored list
            // The selection listener is detached while the model is cleared and refilled, so
            // valueChanged does not run for rows that are being replaced. It is attached again
            // afterwards.
            this.table.getSelectionModel().removeListSelectionListener(this);
            this.model.setProfile(this.packets);//Set stored list to displayed list
            this.model.fireTableDataChanged();//Show List
            this.table.getSelectionModel().addListSelectionListener(this);
        } else {
            this.withinPacketLimit = true;
            this.model.setEditable(withinPacketLimit && editable);
            this.model.clear(); //Clear stored list
            this.table.getSelectionModel().removeListSelectionListener(this);
            this.model.setProfile(pro);//Set stored list to displayed list
            this.model.fireTableDataChanged();//Show List
            this.table.getSelectionModel().addListSelectionListener(this);
        }
        // In preview mode every editing button is hidden, and only the limit label and Reload and
        // Edit are shown.
        this.insertButton.setVisible(withinPacketLimit);
        this.cutButton.setVisible(withinPacketLimit);
        this.copyButton.setVisible(withinPacketLimit);
        this.pasteButton.setVisible(withinPacketLimit);
        this.deleteButton.setVisible(withinPacketLimit);
        this.moveDownButton.setVisible(withinPacketLimit);
        this.moveUpButton.setVisible(withinPacketLimit);
        this.addLoopButton.setVisible(withinPacketLimit);
        this.addTimerButton.setVisible(withinPacketLimit);
        this.reloadButton.setVisible(!withinPacketLimit);
        limitLabel.setVisible(!withinPacketLimit);
        // The reset comes before textArea.setText(""), so the document events from clearing the
        // text do not write to any row.
        lastSelectedRow = -1;
        hexView.setData(new byte[0]);
        hexView.setEnabled(false);
        hexView.editable = false;
        textArea.setText("");
        textArea.setEnabled(false);

        this.cutButton.setEnabled(false);
        this.copyButton.setEnabled(false);
        // Paste is enabled whenever the panel is editable and the clipboard exists, so content cut
        // from another instance can be pasted without first selecting a row.
        this.pasteButton.setEnabled(editable && clipboard != null);
        this.deleteButton.setEnabled(false);
        this.moveDownButton.setEnabled(false);
        this.moveUpButton.setEnabled(false);
        this.insertButton.setEnabled(editable && withinPacketLimit);
        this.addLoopButton.setEnabled(editable && withinPacketLimit);
        this.addTimerButton.setEnabled(editable && withinPacketLimit);
    }

    /**
     * Ends any cell edit in progress so the typed value reaches the model before rows are moved or
     * deleted. It is called before those operations for that reason, and it always returns null.
     */
    final String commitEdit() {
        if (this.table.getEditorComponent() != null) {
            final int row = this.table.getEditingRow();
            final int col = this.table.getEditingColumn();
            this.table.getCellEditor(row, col).stopCellEditing();
        }
        return null;
    }

    /**
     * Recomputes which buttons are enabled on every selection event. The byte views are reloaded
     * only when the first selected row differs from lastSelectedRow, and they are cleared when
     * nothing is selected.
     */
    public final void valueChanged(ListSelectionEvent e) {
        final int nRows = this.table.getSelectedRowCount();
        final boolean hasSelection = nRows > 0;
        final boolean isEditable = editable && withinPacketLimit;
        
        this.insertButton.setEnabled(isEditable);
        this.cutButton.setEnabled(hasSelection && isEditable);
        this.copyButton.setEnabled(hasSelection && isEditable);
        this.deleteButton.setEnabled(hasSelection && isEditable);
        this.moveDownButton.setEnabled(hasSelection && isEditable);
        this.moveUpButton.setEnabled(hasSelection && isEditable);
        this.pasteButton.setEnabled(isEditable && clipboard != null && clipboard.size() > 0);
        this.addLoopButton.setEnabled(isEditable);
        this.addTimerButton.setEnabled(isEditable);
        final int row = this.table.getSelectedRow();
        // getSelectedRow returns the lowest selected index. For example, after selecting row 4 and
        // then shift-clicking row 6, the lowest row is still 4, so the views are not reloaded.
        if (hasSelection && row != this.lastSelectedRow) {
            // The log shows a 1-based row number, so row index 0 is logged as packet 1.
            ClientLog.log("SSP.packet " + (row + 1) + " selected");
            // lastSelectedRow is updated before the views are filled, so the document events
            // raised by textArea.setText below call saveEditedPacket for the newly selected row.
            this.lastSelectedRow = row;
            final Message pkt = this.model.getPacket(row);
            final String cipherText = pkt != null ? pkt.hexData : null;

            // A packet with no hex string leaves both views empty and disabled, and it still
            // counts as the last selected row.
            if (cipherText == null) {
                this.hexView.setData(new byte[0]);
                this.hexView.setEnabled(false);
                this.hexView.editable = false;
                this.textArea.setText("");
                this.textArea.setEnabled(false);
                this.lastSelectedRow = row;
                return;
            }
            // Only the active view is filled. The other view gets the bytes when stateChanged
            // copies them across on a tab switch.
            if (this.activeTab == 1) {
                try {
                    // The hex string is decoded to bytes and read as ISO-8859-15, a single-byte
                    // charset, so each byte becomes one character. saveEditedPacket and
                    // stateChanged use the same charset when turning the text back into bytes.
                    this.textArea.setText(new String(Hexadecimal.Decode(cipherText), "ISO-8859-15"));
                    this.textArea.setCaretPosition(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    this.hexView.setData(Hexadecimal.Decode(cipherText));
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
            // The hex view is enabled for viewing even in preview mode, but both views accept
            // edits only when isEditable is true.
            this.hexView.setEnabled(true);
            this.hexView.editable = isEditable;
            this.textArea.setEnabled(isEditable);
        } else if (row < 0) {
            this.lastSelectedRow = -1;
            this.hexView.setData(new byte[0]);
            this.hexView.setEnabled(false);
            this.hexView.editable = false;
            this.textArea.setText("");
            this.textArea.setEnabled(false);
        }
    }

    /**
     * Tells the action apart by its source. Insert, cut, copy, paste and delete come from either a
     * button or a menu item, while move up, move down and reload come only from buttons.
     */
    public final void actionPerformed(ActionEvent ae) { // button listener
        if (ae.getSource() == this.insertButton || ae.getSource() == this.insertMenuItem) {
            // With a remembered row, the new packet goes directly after it. For example,
            // lastSelectedRow 3 gives insertPos 4. With no remembered row, insertPos stays -1.
            int insertPos = -1;
            if (this.lastSelectedRow >= 0) {
                insertPos = this.lastSelectedRow + 1;
            }
            this.model.insertPacket(insertPos, new Message());
            // For insertPos -1 the table's last row is selected. Otherwise the new row at
            // insertPos is selected if it exists, or else the row just before it.
            if (insertPos <= 0) { // at end of list
                final int itemToSelect = this.model.getRowCount() - 1;
                table.setRowSelectionInterval(itemToSelect, itemToSelect);
            } else if (insertPos <= this.model.getRowCount() - 1) {
                table.setRowSelectionInterval(insertPos, insertPos);
            } else {
                if (this.model.getRowCount() > 0) {
                    table.setRowSelectionInterval(insertPos - 1, insertPos - 1);
                }
            }
            table.requestFocus();
        } else if (ae.getSource() == this.cutButton || ae.getSource() == this.cutMenuItem) {
            // Cut copies the expanded selection into a fresh clipboard and then deletes those same
            // rows from the model.
            int[] rows = this.table.getSelectedRows();
            if (rows.length > 0) {
                clipboard = new ArrayList();
                // expandSelection turns the selected row indexes into the set of rows to act on,
                // as the tooltip's "whole loops, no timers" describes. All later steps use this
                // set rather than the raw selection.
                Collection<Integer> rowlist = this.model.expandSelection(rows);
                this.table.getSelectionModel().clearSelection();
                final int[] deleteRows = new int[rowlist.size()];
                int i = 0;
                this.model.copyRows(rowlist, clipboard);
                // Each expanded row is copied into deleteRows in the collection's iteration order
                // and also added to the selection, so the selection matches the rows that
                // deleteRows removes.
                for (Integer row : rowlist) {
                    deleteRows[i++] = row;
                    if (!this.table.getSelectionModel().isSelectedIndex(row)) {
                        this.table.getSelectionModel().addSelectionInterval(row, row);
                    }
                }
                this.model.deleteRows(deleteRows);
                ClientLog.log("SSP.cut " + rowlist.size() + " packets/rows from stream");
            }
        } else if (ae.getSource() == this.copyButton || ae.getSource() == this.copyMenuItem) {

            // Copy fills a fresh clipboard and then widens the table selection to the expanded
            // rows, which shows exactly what was copied.
            int[] rows = this.table.getSelectedRows();
            if (rows.length > 0) {
                clipboard = new ArrayList();

                Collection<Integer> rowlist = this.model.expandSelection(rows);

                this.model.copyRows(rowlist, clipboard);
                this.table.getSelectionModel().clearSelection();
                for (Integer row : rowlist) {
                    if (!this.table.getSelectionModel().isSelectedIndex(row)) {
                        this.table.getSelectionModel().addSelectionInterval(row, row);
                    }
                }
                ClientLog.log("SSP.copied " + rowlist.size() + " packets/rows from stream");
            }
        } else if (ae.getSource() == this.pasteButton || ae.getSource() == this.pasteMenuItem) {
            if (clipboard != null && clipboard.size() > 0) {
                int[] rows = this.table.getSelectedRows();
                // The paste goes directly after the first selected row. With no selection,
                // getSelectedRow is -1, which makes row 0, so it goes to the end instead. For
                // example, with 10 rows and row 2 selected, the clipboard is inserted at 3.
                int row = this.table.getSelectedRow()+1;
                final int lastRow = model.getRowCount();
                if (row <= 0 || row > lastRow) {
                    row = lastRow;
                }
                this.table.getSelectionModel().clearSelection();
                // When insertItems refuses the paste, the earlier selection is restored and an
                // error dialog is shown without changing the stream.
                if (!this.model.insertItems(row, clipboard)) {
                    for (int ro : rows) {
                        this.table.getSelectionModel().addSelectionInterval(ro, ro);
                    }
                    String error = "Loops cannot be nested";
                    ClientLog.log("SPP.error " + error);
                    Dialogs.ShowErrorDialog(table, error);
                    return;
                }
                // The pasted block is selected and scrolled into view. For example, pasting 2
                // items at row 3 selects rows 3 to 4.
                this.table.getSelectionModel().addSelectionInterval(row, row + clipboard.size() - 1);
                this.table.scrollRectToVisible(this.table.getCellRect(row, 0, true));
                ClientLog.log("SSP.pasted " + clipboard.size() + " packets/rows to stream");
            }
        } else if (ae.getSource() == this.moveUpButton) {
            final int rows[] = this.table.getSelectedRows();
            // Nothing happens if the top selected row is already row 0. Otherwise every selected
            // row must pass canMoveUp, and if any row fails, the whole move is refused with a
            // beep.
            if (rows.length > 0 && rows[0] > 0) {
                for (int i = 0; i < rows.length; i++) {
                    if (!this.model.canMoveUp(rows[i])) {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                }
                commitEdit();
                // Rows are moved in ascending order and each index is reduced by one. For example,
                // selected rows {2,3} become {1,2}, and the block keeps its order because the
                // upper row moves before the lower one takes its place.
                for (int i = 0; i < rows.length; i++) {
                    this.model.moveRowUp(rows[i]);
                    rows[i]--;
                }
                // The selection is rebuilt from the shifted indexes, and the first moved row is
                // scrolled into view.
                this.table.clearSelection();
                for (int i = 0; i < rows.length; i++) {
                    this.table.getSelectionModel().addSelectionInterval(rows[i], rows[i]);
                }
                this.table.scrollRectToVisible(this.table.getCellRect(rows[0], 0, true));
            }
        } else if (ae.getSource() == this.moveDownButton) {
            final int rows[] = this.table.getSelectedRows();
            // Nothing happens if the bottom selected row is already the last row. Otherwise each
            // selected row must pass canMoveDown before anything moves.
            if (rows.length > 0 && rows[rows.length - 1] < (this.model.getRowCount() - 1)) {
                for (int i = 0; i < rows.length; i++) {
                    if (!this.model.canMoveDown(rows[i])) {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                }
                commitEdit();
                // Rows are moved from the bottom up so the block keeps its order. For example,
                // {5,6} moves row 6 to 7 first and then row 5 to 6, which gives {6,7}.
                for (int i = rows.length - 1; i >= 0; i--) {
                    this.model.moveRowDown(rows[i]);
                    rows[i]++;
                }
                this.table.clearSelection();
                for (int i = 0; i < rows.length; i++) {
                    this.table.getSelectionModel().addSelectionInterval(rows[i], rows[i]);
                }
                this.table.scrollRectToVisible(this.table.getCellRect(rows[rows.length - 1], 0, true));
            }
        } else if (ae.getSource() == this.deleteButton || ae.getSource() == this.deleteMenuItem) {
            // Deletes the rows exactly as selected, without expanding them, and then selects the
            // row that now holds the first deleted index.
            int rows[] = this.table.getSelectedRows();
            if (rows.length > 0) {
                //force accepting any changes in progress
                commitEdit();
                this.model.deleteRows(rows);
                // If the deleted rows were at the end, the new last row is selected instead. For
                // example, deleting rows 8 and 9 of 10 leaves 8 rows, so row 7 is selected.
                if (rows[0] <= (this.model.getRowCount() - 1)) {
                    this.table.setRowSelectionInterval(rows[0], rows[0]);
                } else {
                    if (this.model.getRowCount() > 0) {
                        this.table.setRowSelectionInterval(this.model.getRowCount() - 1, this.model.getRowCount() - 1);
                    }
                }
            }
            
        } else if (ae.getSource() == this.reloadButton) {
            // Loads the stored list again with editing allowed, whatever its size, and shows the
            // editing buttons in place of the limit label.
            withinPacketLimit = true;
            this.model.setEditable(editable && withinPacketLimit);
            this.model.clear(); //Clear stored list
            this.table.getSelectionModel().removeListSelectionListener(this);
            this.model.setProfile(this.packets);//Set stored list to displayed list
            this.model.fireTableDataChanged();//Show List
            this.table.getSelectionModel().addListSelectionListener(this);
            this.insertButton.setVisible(withinPacketLimit);
            this.insertButton.setEnabled(editable && withinPacketLimit);
            this.cutButton.setVisible(withinPacketLimit);
            this.copyButton.setVisible(withinPacketLimit);
            this.pasteButton.setVisible(withinPacketLimit);
            this.deleteButton.setVisible(withinPacketLimit);
            this.moveDownButton.setVisible(withinPacketLimit);
            this.moveUpButton.setVisible(withinPacketLimit);
            this.addLoopButton.setVisible(withinPacketLimit);
            this.addLoopButton.setEnabled(editable && withinPacketLimit);
            this.addTimerButton.setVisible(withinPacketLimit);
            this.addTimerButton.setEnabled(editable && withinPacketLimit);
            this.reloadButton.setVisible(!withinPacketLimit);
            this.limitLabel.setVisible(!withinPacketLimit);

            // The toolbar is validated again after its buttons' visibility changes, so the layout
            // updates.
            toolbarPanel.validate();
        }        
    }

    /**
     * Writes the active view's bytes into the model for the given row. The source is the
     * tabbedPane's current tab: the text area, turned into ISO-8859-15 bytes, on the Text tab, and
     * the hex view's data otherwise.
     */
    private void saveEditedPacket(int index) {
        if (this.tabbedPane.getSelectedIndex() == 1) { // text tab
            try {
                this.model.setPacketData(index, this.textArea.getText().getBytes("ISO-8859-15"));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        } else { // hex tab
            this.model.setPacketData(index, this.hexView.getData());
        }
    }
    
    /**
     * Any change to the text area's document rewrites the whole packet for lastSelectedRow.
     * Nothing is written when no row is held.
     */
    public final void changedUpdate(DocumentEvent e) {
        if (this.lastSelectedRow >= 0) {
            saveEditedPacket(this.lastSelectedRow);
        }
    }

    /**
     * Handles inserted text the same way as changedUpdate.
     */
    public final void insertUpdate(DocumentEvent e) {
        if (this.lastSelectedRow >= 0) {
            saveEditedPacket(this.lastSelectedRow);
        }
    }

    /**
     * Handles removed text the same way as changedUpdate.
     */
    public final void removeUpdate(DocumentEvent e) {
        if (this.lastSelectedRow >= 0) {
            saveEditedPacket(this.lastSelectedRow);
        }
    }

    /**
     * Invoked when the target of the listener has changed its state.
     */
    public final void stateChanged(ChangeEvent e) {
        // The selected index is already the new tab here, while activeTab still holds the previous
        // one.
        int index = this.tabbedPane.getSelectedIndex();
        // When the user leaves the Text tab, the text is turned into ISO-8859-15 bytes and loaded
        // into the hex view, so the Hex/Ascii tab shows any text edits.
        if (this.activeTab == 1 && index != 1) { // leaving text tab
            byte[] data;
            try {
                data = this.textArea.getText().getBytes("ISO-8859-15");
                if (data.length > 0) {
                    this.hexView.setData(data);
                } else {
                    this.hexView.setData(new byte[0]);
                }
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
        // When the user enters the Text tab, the hex view's bytes become the text. The document
        // events from setText then save those bytes to lastSelectedRow.
        if (index == 1) { // text tab
            try {
                this.textArea.setText(new String(this.hexView.getData(), "ISO-8859-15"));
                this.textArea.setCaretPosition(0);
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
        // Updated last so that the next call can compare the new tab against the one being left.
        this.activeTab = index;
    }
    
    /**
     * Delete and Backspace are not action keys, while Insert is, which is why they are checked in
     * separate branches. Each key reuses its button's click handler.
     */
    public final void keyPressed(KeyEvent e) {
        if (!e.isActionKey()) {
            // This is skipped while a cell is being edited, so Delete and Backspace still edit the
            // cell's text. It also needs the delete button to be enabled, which requires a
            // selection and an editable panel.
            if ((e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) && !this.table.isEditing() && this.deleteButton.isEnabled()) {
                this.deleteButton.doClick();
                e.consume();
            }
        } else {
            if (e.getKeyCode() == KeyEvent.VK_INSERT) {
                this.insertButton.doClick();
                e.consume();
            }
        }

    }
    /**
     * Only keyPressed handles keys; key release and key typed events are ignored.
     */
    public final void keyReleased(KeyEvent e) {
    }

    @Override
    public final void keyTyped(KeyEvent e) {
    }

}
