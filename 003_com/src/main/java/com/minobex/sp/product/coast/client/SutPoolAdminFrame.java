/*
 * Swing internal frame for administering SUT pools: a name-filtered, sorted pool list on the left
 * and, on the right, a name/type form with two sorted lists (the pool's SUTs and the available
 * SUTs). The user moves entries between those lists with buttons, double-clicks, drag and drop, or
 * a modal dialog with a filterable table. The frame runs in idle, view, edit and add modes, held
 * in control state: an enabled Cancel button means editing or adding, and a disabled pool list
 * means adding. savedPool holds the pool as loaded and editPool the form contents; saves go
 * through SutPoolService, data is read from ConfigInfoCache, and the poolAdded, poolModified and
 * poolDeleted callbacks keep poolList current.
 */
package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutPoolInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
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
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * SUT pool admin page
 *
 */


public final class SutPoolAdminFrame extends SSEJInternalFrame implements DragGestureListener, DragSourceListener, DropTargetListener,
        ActionListener, KeyListener, ListSelectionListener {

    /**
     * Set to the frame near the end of the constructor's try block and cleared at its start and in
     * dispose. So getInstance returns null before construction gets that far, after a construction
     * that threw before that point, and after the frame is closed.
     */
    private static SutPoolAdminFrame instance = null;
    /**
     * Static, so it is shared by every frame of this class; it is passed to loadIcon during
     * construction and replaced by the result.
     */
    private static javax.swing.ImageIcon icon = null;
    /**
     * Only read for getLastError when a SutPoolService call returns null, to put the connection's
     * error into the message shown.
     */
    private final ServerConnection clientFramework;
    /**
     * Read once from AppContext in the constructor; the enabling of Add, Delete, Edit/Save and the
     * SUT transfer controls is ANDed with it.
     */
    private boolean hasPermission = false;

    // Maintain a copy of the oldInfo so we can cancel edits
    private final SutPoolInfo savedPool;
    /**
     * Working copy of the pool being edited or added: copyFormTo overwrites it from the form
     * before each save and in dispose, and the save methods send it to the server. In add mode it
     * also carries the name typed in the Add dialog.
     */
    private final SutPoolInfo editPool;
    /**
     * Sends the create, modify and delete requests; a null reply is treated as a request that
     * could not be sent, any status other than 200 as a server-side refusal.
     */
    private final SutPoolService poolService;
    /**
     * Unfiltered id/name pairs for all pools. reloadPools rebuilds it from ConfigInfoCache and the
     * three pool callbacks edit it in place; its order does not affect the display because
     * applyFilter sorts while copying into filteredPoolModel.
     */
    private final ArrayList<IdNamePair> poolList = new ArrayList<>();
    /**
     * Set true when the editing branch of valueChanged pushes the selection back, and set false
     * only at the end of a pool-list event handled outside that branch; the switching warning is
     * shown only while it is already true.
     */
    private boolean switching;
    /**
     * The pool-list entry last shown in view mode. While editing, valueChanged re-selects it
     * whenever the user picks another pool, keeping the list on the pool being edited.
     */
    private IdNamePair selectedPool;
    /**
     * Name of a pool just created by saveNewPool; poolAdded selects and scrolls to the pool when a
     * notification arrives with exactly this name. Cleared when the user selects a single pool.
     */
    private String pendingSelectName;
    /**
     * The only flavor offered by createTransferable's Transferables and the only one transferItems
     * accepts; its representation class is IdNamePair, so getTransferData hands over the list
     * entry object itself.
     */
    static final DataFlavor sutDataFlavor = new DataFlavor(IdNamePair.class, "Sut-Idnamepair");

    /**
     * One drag source per SUT list; dragGestureRecognized compares the gesture's drag source with
     * these to know which list and model the drag comes from.
     */
    private DragSource availableDragSource;
    private DragSource poolDragSource;
    /**
     * Both drop targets use this frame as listener, so drop compares the event source with them: a
     * drop on the available list moves the entry out of poolModel, a drop on the pool list moves
     * it out of availableModel.
     */
    private final DropTarget availableDropTarget;
    private final DropTarget poolDropTarget;

    private final JSplitPane splitPane;
    private final JPanel leftPanel;
    private final JTextField filterField;
    private final JPanel rightPanel;
    private final JScrollPane leftScroll;
    /**
     * The filtered, name-sorted view of poolList that poolListView shows. Indexes taken from
     * poolListView refer to this model, not to poolList, and findPoolIndex searches it.
     */
    private final DefaultListModel<IdNamePair> filteredPoolModel;
    private final JList<IdNamePair> poolListView;
    private final JPanel buttonBar;
    private final JButton helpButton;
    private final JButton closeButton;
    private final JPanel editButtonPanel;
    private final JButton editButton;
    private final JButton cancelButton;
    private final JPanel poolButtonPanel;
    private final JButton addPoolButton;
    private final JButton deletePoolButton;
    private final JPanel formPanel;
    private JPanel nameRow;
    private javax.swing.JLabel nameLabel;
    private RegExTextField nameField;
    private JPanel typeRow;
    private javax.swing.JLabel typeLabel;
    private RegExTextField typeField;
    private final JPanel listsPanel;
    private final JPanel poolSutsPanel;
    private final JPanel transferButtonPanel;
    private javax.swing.JButton addToPoolButton;
    private javax.swing.JButton removeFromPoolButton;
    private final JPanel availablePanel;
    private javax.swing.JScrollPane poolSutsScroll;
    private javax.swing.JScrollPane availableScroll;
    private javax.swing.JLabel poolSutsLabel;
    private final JPanel availableHeader;
    private javax.swing.JLabel availableLabel;
    private final JButton filterAddButton;
    /**
     * availableModel and poolModel back the two SUT lists and are kept in case-insensitive name
     * order by insertSorted, except that resetForm fills availableModel in cache order. Each move
     * in this class removes the entry from one model before inserting it into the other.
     */
    private final DefaultListModel<IdNamePair> availableModel;
    protected final JList<IdNamePair> availableSutsList;
    private final DefaultListModel<IdNamePair> poolModel;
    protected final JList<IdNamePair> poolSutsList;
    // Add SUTs Dialog
    private int filteredRowCount;
    /**
     * For each index i of sutInfos, the table row that SUT occupies after filtering, or -1 when
     * filtered out; SutTableModel.getValueAt scans it to map a table row back to a sutInfos index.
     */
    private int[] rowMap;
    /**
     * Rows of the Add SUTs dialog table: populateForm fills it with the cached SUTs that were not
     * in the pool it displayed.
     */
    private final ArrayList<SutInfo> sutInfos;
    /**
     * Modal and hidden rather than disposed on close, so the same dialog, table and filter text
     * are reused each time showAddSutsDialog opens it.
     */
    private final JDialog filterDialog;
    private final JPanel dialogPanel;
    private final JScrollPane dialogScroll;
    /**
     * Inner-class model that reads this frame's filteredRowCount, rowMap and sutInfos directly;
     * applyTableFilter refreshes it with fireTableDataChanged.
     */
    private final SutTableModel tableModel;
    private final JTable sutTable;
    private final JPanel filterPanel;
    private final JLabel filterNameLabel;
    private final JLabel filterIpLabel;
    private final JLabel filterTypeLabel;
    private final RegExTextField filterNameField;
    private final RegExTextField filterIpField;
    private final RegExTextField filterTypeField;
    private final JPanel dialogButtons;
    private final JButton dialogCloseButton;
    private final JButton addSelectedButton;
    private final JButton clearFilterButton;


    /**
     * Creates every component before the try block, then lays them out, wires listeners and
     * reaches the idle state. Inside the try, hasPermission is read before reloadPools and the
     * mode setters, which use it to enable Add and Delete, and the list selection listeners are
     * attached only after reloadPools has filled the pool list. Any exception is printed and
     * swallowed, leaving a partly built frame.
     */
    SutPoolAdminFrame() {
        this.clientFramework = ServerConnection.getInstance();

        savedPool = new SutPoolInfo();
        editPool = new SutPoolInfo();

        poolService = new SutPoolService();

        this.availableDragSource = new DragSource();
        this.poolDragSource = new DragSource();
        this.splitPane = new javax.swing.JSplitPane();
        this.leftPanel = new javax.swing.JPanel();
        // Text field that draws a light-gray hint while empty; painting after super.paint puts the
        // hint over the background, and the previous color is restored so later painting is
        // unaffected.
        this.filterField = new JTextField() {

            @Override
            public final void paint(java.awt.Graphics g) {
                super.paint(g);
                if (getText().length() == 0) {
                    java.awt.Color c = g.getColor();
                    g.setColor(java.awt.Color.LIGHT_GRAY);
                    // The baseline is the field's vertical middle plus half of (font height minus
                    // 5); e.g. a 20-pixel-high field with a 15-pixel font puts the hint's baseline
                    // at 10 + 5 = 15, 5 pixels in from the left.
                    g.drawString("Filter by Name", 5, (getHeight() / 2) + ((g.getFontMetrics().getHeight() - 5) / 2));
                    g.setColor(c);
                }
            }
        };
        this.rightPanel = new javax.swing.JPanel();
        this.leftScroll = new javax.swing.JScrollPane();
        this.filteredPoolModel = new DefaultListModel<>();
        this.poolListView = new javax.swing.JList<>(filteredPoolModel);
        this.buttonBar = new javax.swing.JPanel();
        this.helpButton = new javax.swing.JButton();
        this.closeButton = new javax.swing.JButton();
        this.editButtonPanel = new javax.swing.JPanel();
        this.editButton = new javax.swing.JButton();
        this.cancelButton = new javax.swing.JButton();
        this.poolButtonPanel = new javax.swing.JPanel();
        this.addPoolButton = new javax.swing.JButton();
        this.deletePoolButton = new javax.swing.JButton();
        this.formPanel = new javax.swing.JPanel();
        this.nameRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
        this.nameLabel = new javax.swing.JLabel("SUT Pool Name:");
        this.nameField = new RegExTextField("[a-zA-Z0-9]", 20);
        this.typeRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
        this.typeLabel = new javax.swing.JLabel("Type:");
        this.typeField = new RegExTextField("[a-zA-Z0-9]", 20);
        this.listsPanel = new javax.swing.JPanel();
        this.poolSutsPanel = new javax.swing.JPanel();
        this.transferButtonPanel = new javax.swing.JPanel();
        this.addToPoolButton = new javax.swing.JButton();
        this.removeFromPoolButton = new javax.swing.JButton();
        this.availablePanel = new javax.swing.JPanel();
        this.poolSutsScroll = new javax.swing.JScrollPane();
        this.availableScroll = new javax.swing.JScrollPane();
        this.poolSutsLabel = new javax.swing.JLabel("SUTs in Pool");
        this.availableHeader = new javax.swing.JPanel();
        this.availableLabel = new javax.swing.JLabel("Available SUTs");
        this.filterAddButton = new javax.swing.JButton("...");
        this.availableModel = new DefaultListModel<>();
        this.availableSutsList = new javax.swing.JList<>(availableModel);
        this.poolModel = new DefaultListModel<>();
        this.poolSutsList = new javax.swing.JList<>(poolModel);

        // Add SUTs Dialog
        this.sutInfos = new ArrayList<>();
        this.filterDialog = new javax.swing.JDialog();
        this.dialogPanel = new JPanel();
        this.dialogScroll = new JScrollPane();
        this.tableModel = new SutTableModel();
        this.sutTable = new JTable();
        this.filterPanel = new JPanel();
        this.filterNameLabel = new javax.swing.JLabel();
        this.filterIpLabel = new javax.swing.JLabel();
        this.filterTypeLabel = new javax.swing.JLabel();
        this.filterNameField = new RegExTextField("[\\x20-\\x7E]", 64); // a printable char in the ASCII [space]-[~]
        this.filterIpField = new RegExTextField("[\\x20-\\x7E]"); // a printable char in the ASCII [space]-[~]
        this.filterTypeField = new RegExTextField("[\\x20-\\x7E]", 64); // a printable char in the ASCII [space]-[~]
        this.dialogButtons = new JPanel();
        this.dialogCloseButton = new javax.swing.JButton();
        this.addSelectedButton = new javax.swing.JButton();
        this.clearFilterButton = new javax.swing.JButton();

        // The frame is the listener of both drop targets, so drop must tell them apart by event
        // source.
        availableDropTarget = new DropTarget(availableSutsList, this);
        poolDropTarget = new DropTarget(poolSutsList, this);

        // rowMap is sized from the SUT count when the frame is built. applyTableFilter writes one
        // entry per sutInfos element and enlarges rowMap when sutInfos grows past this size.
        rowMap = new int[ConfigInfoCache.getInstance().getSutCount()];

        try {
            // Cleared first so that a construction failing before instance is assigned leaves
            // getInstance returning null rather than an earlier frame.
            instance = null;
            java.awt.BorderLayout mainLayout;

            setClosable(true);
            setIconifiable(true);
            setMaximizable(true);
            setTitle("SUT Pool Administration");
            setAlignmentX(Component.LEFT_ALIGNMENT);
            setSize(new java.awt.Dimension(949, 499));
            setMinimumSize(new java.awt.Dimension(475, 360));
            setPreferredSize(new java.awt.Dimension(655, 450));

            // ===== Layout Managers ====================
            mainLayout = new java.awt.BorderLayout();
            mainLayout.setVgap(2);
            this.getContentPane().setLayout(mainLayout);

            // ===== Controls and sub-Layout Managers ===
            this.getContentPane().add(this.splitPane);
            // The split pane added just above goes to BorderLayout's center by default, so the
            // button bar takes the south edge and the split pane all remaining space.
            this.getContentPane().add(this.buttonBar, java.awt.BorderLayout.SOUTH);

            this.splitPane.setOrientation(javax.swing.JSplitPane.HORIZONTAL_SPLIT);
            this.splitPane.setLeftComponent(this.leftPanel);
            this.splitPane.setRightComponent(this.rightPanel);
            this.leftPanel.setLayout(new java.awt.BorderLayout());

            this.leftPanel.add(this.leftScroll);
            this.leftScroll.setViewportView(this.poolListView);

            this.leftPanel.add(this.filterField, java.awt.BorderLayout.NORTH);
            this.filterField.setToolTipText("Filter SUT Pools by matching Name");
            // Typing in the pool filter reaches keyReleased, which reruns applyFilter on every
            // released key.
            this.filterField.addKeyListener(this);

            this.leftPanel.add(this.poolButtonPanel, java.awt.BorderLayout.SOUTH);
            // This layout is also installed on editButtonPanel further down; a FlowLayout keeps
            // only alignment and gaps, no per-container state, so one instance can serve both
            // panels.
            java.awt.FlowLayout flowLayout1 = new java.awt.FlowLayout();
            flowLayout1.setVgap(1);
            flowLayout1.setHgap(1);
            this.poolButtonPanel.setLayout(flowLayout1);

            this.poolButtonPanel.add(this.addPoolButton);
            this.addPoolButton.setIcon(Icons.NEW_ICON_16);
            this.addPoolButton.addActionListener(this);
            this.addPoolButton.setToolTipText("Add a SUT pool to the system");

            this.poolButtonPanel.add(this.deletePoolButton);
            this.deletePoolButton.setIcon(Icons.REMOVE_ICON_16);
            this.deletePoolButton.addActionListener(this);
            // Delete starts disabled; the mode setters and valueChanged enable it only with
            // hasPermission and a pool selected.
            this.deletePoolButton.setEnabled(false);
            this.deletePoolButton.setToolTipText("Delete SUT pool(s) from the system");

            this.rightPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            this.rightPanel.setLayout(new java.awt.BorderLayout());
            this.rightPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 0));
            this.rightPanel.setMinimumSize(new java.awt.Dimension(430, 305));
            this.rightPanel.setPreferredSize(new java.awt.Dimension(430, 305));

            StyleUtil.Apply(this.nameLabel);
            this.nameLabel.setFont(StyleUtil.BOLD_FONT);
            this.nameLabel.setPreferredSize(new java.awt.Dimension(130, 20));
            this.nameRow.add(this.nameLabel);

            StyleUtil.Apply(this.nameField);
            this.nameField.setBackground(java.awt.Color.white);
            this.nameField.setPreferredSize(new java.awt.Dimension(300, 20));
            this.nameRow.add(this.nameField);

            StyleUtil.Apply(this.typeLabel);
            this.typeLabel.setFont(StyleUtil.BOLD_FONT);
            this.typeLabel.setPreferredSize(new java.awt.Dimension(130, 20));
            this.typeRow.add(this.typeLabel);
            StyleUtil.Apply(this.typeField);
            this.typeField.setBackground(java.awt.Color.white);
            this.typeField.setPreferredSize(new java.awt.Dimension(150, 20));
            this.typeRow.add(this.typeField);
            this.typeField.setToolTipText("Only set this field if you want the SUT Pool to be specific to one type of SUT.   Any SUTs added to the Pool will be validated to be of the same type");

            // Null layout: the two rows are placed by setBounds at y 0 and 25, each 25 pixels
            // high, so the 60-pixel preferred height fits both.
            this.formPanel.setLayout(null);
            this.formPanel.setPreferredSize(new java.awt.Dimension(430, 60));

            this.nameRow.setBounds(0, 0, 500, 25);
            this.formPanel.add(this.nameRow);

            this.typeRow.setBounds(0, 25, 500, 25);
            this.formPanel.add(this.typeRow);

            this.rightPanel.add(this.formPanel, java.awt.BorderLayout.NORTH);
            this.rightPanel.add(this.listsPanel, java.awt.BorderLayout.CENTER);

            // Left to right: the pool's SUTs, the transfer buttons, then the available SUTs, which
            // is why adding to the pool uses the left arrow and removing uses the right arrow.
            this.listsPanel.setLayout(new javax.swing.BoxLayout(this.listsPanel, javax.swing.BoxLayout.X_AXIS));
            this.listsPanel.add(this.poolSutsPanel);

            this.poolSutsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            this.poolSutsPanel.setPreferredSize(new java.awt.Dimension(200, 200));
            this.poolSutsPanel.setMaximumSize(new java.awt.Dimension(250, 2000));
            this.poolSutsPanel.setMinimumSize(new java.awt.Dimension(100, 20));
            this.poolSutsPanel.setLayout(new java.awt.BorderLayout(0, 0));

            this.poolSutsPanel.add(this.poolSutsScroll, java.awt.BorderLayout.CENTER);
            this.poolSutsLabel.setFont(StyleUtil.BOLD_FONT);
            this.poolSutsScroll.setColumnHeaderView(poolSutsLabel);
            this.poolSutsScroll.setViewportView(poolSutsList);
            poolSutsList.addMouseListener(new java.awt.event.MouseAdapter() {
                @Override
                public final void mousePressed(java.awt.event.MouseEvent evt) {
                    // A left-button double-click moves the clicked entry back to the available
                    // list, but only while availableSutsList is enabled, which is in edit mode
                    // with hasPermission and in add mode.
                    if ((evt.getClickCount() == 2) && ((evt.getButton() == java.awt.event.MouseEvent.BUTTON1))) {
                        if (!availableSutsList.isEnabled()) {
                            return;
                        }
                        // locationToIndex returns the nearest cell, not only one under the
                        // pointer, so a double-click below the last row moves the last entry; it
                        // returns -1 only when the list is empty.
                        int index = poolSutsList.locationToIndex(evt.getPoint());

                        if (index >= 0) {
                            IdNamePair obj = poolModel.remove(index);
                            if (obj != null) {
                                // The removed entry object itself is moved, and insertSorted keeps
                                // the target list in name order.
                                SutPoolAdminFrame.insertSorted(obj, availableModel);
                            }
                        }
                    }
                }
            });

            this.listsPanel.add(this.transferButtonPanel);
            this.transferButtonPanel.setPreferredSize(new java.awt.Dimension(35, 10));
            this.transferButtonPanel.setLayout(new javax.swing.BoxLayout(this.transferButtonPanel, javax.swing.BoxLayout.Y_AXIS));

            this.addToPoolButton.setAlignmentX(Component.CENTER_ALIGNMENT);
            this.addToPoolButton.setPreferredSize(new java.awt.Dimension(95, 20));
            this.addToPoolButton.setIcon(Icons.LEFT_ICON_16);
            this.transferButtonPanel.add(this.addToPoolButton);
            this.addToPoolButton.addActionListener(this);
            this.addToPoolButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
            this.addToPoolButton.setToolTipText("Add selected SUTs to the pool (also double-click or drag and drop)");

            this.removeFromPoolButton.setAlignmentX(Component.CENTER_ALIGNMENT);
            this.removeFromPoolButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
            this.removeFromPoolButton.setPreferredSize(new java.awt.Dimension(95, 20));
            this.removeFromPoolButton.setIcon(Icons.RIGHT_ICON_16);
            this.removeFromPoolButton.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
            this.transferButtonPanel.add(this.removeFromPoolButton);
            this.removeFromPoolButton.addActionListener(this);
            this.removeFromPoolButton.setToolTipText("Remove selected SUTs from the pool (also double-click or drag and drop)");

            this.listsPanel.add(this.availablePanel);
            this.availablePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            this.availablePanel.setPreferredSize(new java.awt.Dimension(200, 200));
            this.availablePanel.setMaximumSize(new java.awt.Dimension(250, 2000));
            this.availablePanel.setMinimumSize(new java.awt.Dimension(100, 20));
            this.availablePanel.setLayout(new java.awt.BorderLayout(0, 0));

            this.availableScroll.setAlignmentX(Component.RIGHT_ALIGNMENT);
            this.availableScroll.setMinimumSize(new java.awt.Dimension(100, 20));
            this.availableScroll.setPreferredSize(new java.awt.Dimension(200, 2000));
            this.availableScroll.setMaximumSize(new java.awt.Dimension(250, 2000));
            this.availablePanel.add(availableScroll);
            this.availableScroll.setViewportView(availableSutsList);

            this.availableHeader.setLayout(new java.awt.BorderLayout());

            this.availableLabel.setFont(StyleUtil.BOLD_FONT);
            this.availableHeader.add(this.availableLabel, java.awt.BorderLayout.CENTER);

            StyleUtil.Apply(this.filterAddButton);
            this.filterAddButton.setToolTipText("SUTs Filter Add");
            this.filterAddButton.addActionListener(this);
            // The "..." button opens the Add SUTs dialog through actionPerformed; it is enabled
            // only in the edit and add branches of actionPerformed and disabled by every other
            // mode change.
            this.availableHeader.add(this.filterAddButton, java.awt.BorderLayout.EAST);

            this.availableScroll.setColumnHeaderView(availableHeader);
            availableSutsList.addMouseListener(new java.awt.event.MouseAdapter() {
                @Override
                public final void mousePressed(java.awt.event.MouseEvent evt) {
                    // Same nearest-cell behaviour as the pool list: double-clicking below the last
                    // row moves the last available entry into the pool.
                    if ((evt.getClickCount() == 2) && (evt.getButton() == java.awt.event.MouseEvent.BUTTON1)) {
                        int index = availableSutsList.locationToIndex(evt.getPoint());
                        if (index >= 0) {
                            IdNamePair obj = availableModel.remove(index);
                            if (obj != null) {
                                SutPoolAdminFrame.insertSorted(obj, poolModel);
                            }
                        }
                    }
                }
            });

            this.rightPanel.add(this.editButtonPanel, java.awt.BorderLayout.SOUTH);
            editButtonPanel.setLayout(flowLayout1);

            this.editButton.setText("Edit");
            this.editButton.setIcon(Icons.EDIT_ICON_16);
            this.editButton.addActionListener(this);
            this.editButtonPanel.add(editButton);

            this.cancelButton.setText("Cancel");
            this.cancelButton.addActionListener(this);
            this.editButtonPanel.add(cancelButton);

            // Help stays at the left; the two glues share the spare width, placing Close midway
            // between Help and the right edge.
            buttonBar.setBorder(new EmptyBorder(5, 5, 5, 5));
            buttonBar.setLayout(new BoxLayout(buttonBar, BoxLayout.X_AXIS));
            helpButton.setText("Help");
            helpButton.setIcon(Icons.HELP_ICON_16);
            helpButton.addActionListener(this);
            closeButton.setText("Close");
            closeButton.addActionListener(this);
            buttonBar.add(helpButton);
            buttonBar.add(Box.createHorizontalGlue());
            buttonBar.add(closeButton);
            buttonBar.add(Box.createHorizontalGlue());

            // Add SUTs Dialog
            dialogPanel.setLayout(new BorderLayout());
            dialogPanel.add(dialogScroll, BorderLayout.CENTER);
            dialogScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            // Table selection changes reach valueChanged, which enables the add-selected button
            // only while at least one row is selected.
            sutTable.setModel(tableModel);
            sutTable.getTableHeader().setReorderingAllowed(false);
            sutTable.getSelectionModel().addListSelectionListener(this);
            sutTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            dialogScroll.setViewportView(sutTable);
            filterPanel.setPreferredSize(new Dimension(300, 80));
            // Null layout: labels at x 10 and fields at x 106 on rows y 5, 30 and 55, each 20
            // high, which fits the 80-pixel preferred height; Clear sits to the right of the type
            // field on the last row.
            filterPanel.setLayout(null);
            dialogPanel.add(filterPanel, BorderLayout.NORTH);
            StyleUtil.Apply(filterNameLabel);
            filterPanel.add(filterNameLabel);
            filterNameLabel.setText("Filter Name:");
            filterNameLabel.setBounds(10, 5, 90, 20);
            StyleUtil.Apply(filterIpLabel);
            filterPanel.add(filterIpLabel);
            filterIpLabel.setText("Filter IP:");
            filterIpLabel.setBounds(10, 30, 90, 20);
            StyleUtil.Apply(filterTypeLabel);
            filterPanel.add(filterTypeLabel);
            filterTypeLabel.setText("Filter Type:");
            filterTypeLabel.setBounds(10, 55, 90, 20);
            StyleUtil.Apply(filterNameField);
            filterPanel.add(filterNameField);
            filterNameField.setBounds(106, 5, 143, 20);
            filterNameField.addKeyListener(this);
            StyleUtil.Apply(filterIpField);
            filterPanel.add(filterIpField);
            filterIpField.setBounds(106, 30, 143, 20);
            filterIpField.addKeyListener(this);
            StyleUtil.Apply(filterTypeField);
            filterPanel.add(filterTypeField);
            filterTypeField.setBounds(106, 55, 143, 20);
            filterTypeField.addKeyListener(this);
            StyleUtil.Apply(clearFilterButton);
            filterPanel.add(clearFilterButton);
            clearFilterButton.setText("Clear");
            clearFilterButton.setToolTipText("Clear all the filter fields");
            clearFilterButton.setBounds(250, 55, 100, 20);
            clearFilterButton.addActionListener(this);

            java.awt.FlowLayout flowLayout2 = new java.awt.FlowLayout();
            flowLayout2.setAlignment(java.awt.FlowLayout.RIGHT);
            dialogButtons.setLayout(flowLayout2);
            dialogPanel.add(dialogButtons, BorderLayout.SOUTH);
            StyleUtil.Apply(addSelectedButton);
            addSelectedButton.setText("Add Selected SUT(s) to Pool");
            addSelectedButton.addActionListener(this);
            dialogButtons.add(addSelectedButton);
            StyleUtil.Apply(dialogCloseButton);
            dialogCloseButton.setText("Close");
            dialogCloseButton.addActionListener(this);
            dialogButtons.add(dialogCloseButton);

            filterDialog.setTitle("Add Available SUTs to SUT Pool");
            // Modal: showAddSutsDialog's setVisible(true) blocks until Close or the window's close
            // box hides the dialog.
            filterDialog.setModal(true);
            filterDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            filterDialog.setSize(400, 500);

            filterDialog.setContentPane(dialogPanel);

            // == Initialize fields and controls =========
            hasPermission = AppContext.getInstance().hasPermission(17);
            instance = this;

            // Fills poolList and filteredPoolModel from the cache; the selection listeners are
            // attached after this, so any selection change during the initial fill reaches none of
            // them.
            reloadPools();

            poolListView.addListSelectionListener(this);
            availableSutsList.addListSelectionListener(this);
            poolSutsList.addListSelectionListener(this);

            availableSutsList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            poolSutsList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            poolListView.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            cancelButton.setEnabled(false);
            editButton.setEnabled(false);

            filterAddButton.setEnabled(false);

            // Together these three calls leave the frame idle: empty form fields, all cached SUTs
            // in availableModel, both SUT lists disabled and the plain title.
            setViewMode();
            resetForm();
            setIdleMode();

            setHelpTopic("help/mng/suts/about_systems_under_test_pools.htm", MainMenu.getInstance());
            this.setName("SUT Pool Admin");
            this.setResizable(true);
            icon = loadIcon(icon, "/sut_16x16.png");

            // Move gestures on either SUT list go to dragGestureRecognized, which starts the drag
            // with a Transferable for that list.
            poolDragSource.createDefaultDragGestureRecognizer(poolSutsList, java.awt.dnd.DnDConstants.ACTION_MOVE, this);
            availableDragSource.createDefaultDragGestureRecognizer(availableSutsList, java.awt.dnd.DnDConstants.ACTION_MOVE, this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the open frame, or null before one has been fully built and after dispose.
     */
    public static SutPoolAdminFrame getInstance() {
        return instance;
    }

    /**
     * Closing first syncs editPool from the form; in edit or add mode (Cancel enabled) a
     * difference from savedPool raises a Yes/No/Cancel prompt. Cancel (null) keeps the frame open;
     * Yes saves with saveEditedPool when the pool list is enabled or saveNewPool when it is
     * disabled, and a failed save also keeps the frame open; No closes and drops the changes. On
     * close, instance is cleared so getInstance returns null.
     */
    @Override
    public final void dispose() {

        boolean done = true;
        copyFormTo(editPool);

        if (cancelButton.isEnabled() && (!editPool.equals(savedPool))) {
            Boolean ret;
            ret = Dialogs.ShowYesNoCancel(this, "You have unsaved changes, would you like to save before exiting?", "Unsaved Changes");
            if (ret == null) {
                return;
            }

            if (ret == Boolean.TRUE) {
                if (poolListView.isEnabled()) {
                    done = saveEditedPool();
                } else {
                    done = saveNewPool();
                }
            }
        }
        if (done) {
            this.setVisible(false);
            this.setVisible(false);
            instance = null;
            super.dispose();
        }
    }

    /**
     * Clears the form first, rebuilds poolList from the cache in cache order with fresh id/name
     * pairs, then applyFilter filters and sorts them into filteredPoolModel.
     */
    private void reloadPools() {
        resetForm();
        // Reloads from config info cache
        poolList.clear();
        for (int i = 0; i < ConfigInfoCache.getInstance().getSutPoolCount(); i++) {
            SutPoolInfo p = ConfigInfoCache.getInstance().getSutPool(i);
            poolList.add(i, new IdNamePair(p.getId(), p.getName()));
        }
        applyFilter();
    }

    /**
     * Creates the pool being added. It requires add mode, with the pool list disabled and nothing
     * selected; otherwise it only logs and returns false. Checks run in order: name already listed
     * (ignoring case, via findPoolIndex), validateForm, then editPool.validate() after copying the
     * form in; the first failure shows an error and returns false. Returns true only when the
     * server answers 200, which dispose uses to decide whether to close.
     */
    private boolean saveNewPool() {
        boolean ok = true;
        String errStr;
        if ((poolListView.isEnabled()) || (poolListView.getSelectedIndex() >= 0)) {
            ClientLog.log("SUTP.saveNewSutPool invalid state");
            ok = false;
        } else {

            if (findPoolIndex(nameField.getText()) != -1) {
                showError("SUT Pool Name already in use", false, nameField);
                ok = false;
            } else {
                ClientLog.log("SUTP.saveNewSutPool " + nameField.getText());
                if (validateForm()) {

                    copyFormTo(editPool);
                    ClientLog.log(String.format("SUTP.saveNewSutPool Name:%s SUTs%s", editPool.getName(), editPool.getSutsCsv()));
                    errStr = editPool.validate();
                    if (errStr != null) {
                        showError(errStr, false, nameField);
                        ok = false;
                    } else {
                        // Create the new SUT pool
                        ServerResponse reply = poolService.createPool(editPool, null);
                        if (reply == null) {
                            showError("Error sending create SUT Pool to the server: " + clientFramework.getLastError(), false, null);
                            ok = false;
                        } else if (reply.getStatusCode() != 200) {
                            Dialogs.ShowErrorDialog(this, reply.getMessage());
                            ok = false;
                        } else {
                            // Remembered so that poolAdded, on a notification with this name,
                            // selects the new pool.
                            pendingSelectName = editPool.getName();
                            setViewMode();
                            // The filter is cleared so it cannot hide the new pool, then the list
                            // is rebuilt from the cache; if the cache already holds the pool it is
                            // selected by name, which fires valueChanged and shows it in view
                            // mode.
                            filterField.setText("");
                            reloadPools();
                            int idx = findPoolIndex(editPool.getName());
                            if (idx >= 0) {
                                poolListView.setSelectedIndex(idx);
                            } else {
                                poolListView.clearSelection();
                            }
                        }
                    }
                } else {
                    ok = false;
                }
            }
        }
        return ok;
    }

    /**
     * Saves the pool being edited. It requires exactly one selected pool whose id matches
     * editPool; any mismatch shows an error and resets the form through showError's reset flag.
     * Then validateForm, copyFormTo and editPool.validate() run in that order, each failure
     * returning false. On status 200 savedPool takes editPool's contents, so later Cancel and
     * dispose compare against the saved state. Returns true only on that success path.
     */
    private boolean saveEditedPool() {

        boolean ok = true;
        String errStr;
        IdNamePair id = poolListView.getSelectedValue();
        if (id == null) {
            showError("SUTPA.saveSutPool invalid state", true, null);
            return false;
        } else if (poolListView.getSelectedIndices().length > 1) {
            showError("SUTPA.saveSutPool invalid state", true, null);
            return false;
        } else if (id.getId() != editPool.getId()) {
            showError("SUTPA.saveSutPool invalid state", true, null);
            return false;
        } else {

            ClientLog.log("SUTPA.saveSutPool " + nameField.getText());
            if (validateForm()) {
                copyFormTo(editPool);
                ClientLog.log(String.format("SUTPA.saveSutPool Id:%d Name:%s SUTs%s", id.getId(), editPool.getName(), editPool.getSutsCsv()));
                errStr = editPool.validate();
                if (errStr != null) {
                    showError(errStr, false, nameField);
                    ok = false;
                } else {
                    // Send the modified SUT pool
                    ServerResponse reply = poolService.modifyPool(editPool, null);
                    if (reply == null) {
                        showError("Error sending modify SUT Pool to the server: " + clientFramework.getLastError(), false, null);
                        ok = false;
                    } else if (reply.getStatusCode() != 200) {
                        Dialogs.ShowErrorDialog(this, reply.getMessage());
                        ok = false;
                    } else {
                        savedPool.copyFrom(editPool);
                        editButton.setEnabled(false);
                        filterAddButton.setEnabled(false);
                        Dialogs.ShowInfoDialog(this, "SUT Pool \"" + editPool.getName() + "\" successfully modified.", "Confirmation");
                        ClientLog.log("SUTPA.save OK");
                        // populateForm rebuilds both lists and sutInfos from the cache for the
                        // saved SUT ids; setViewMode then returns to read-only and re-derives Edit
                        // and Delete from permission and selection.
                        populateForm(editPool);
                        setViewMode();
                    }
                }
            } else {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Walks the selected indices from last to first because getSelectedIndices is ascending and
     * each removal shifts later entries. E.g. selection {1, 3}: removing 3 and then 1 takes the
     * right entries, whereas removing 1 first would make index 3 refer to the entry formerly at 4.
     */
    private void addSelectedToPool() {
        int[] selected = availableSutsList.getSelectedIndices();
        if (selected.length > 0) {
            for (int i = selected.length - 1; i >= 0; i--) {
                IdNamePair obj = availableModel.remove(selected[i]);
                if (obj != null) {
                    SutPoolAdminFrame.insertSorted(obj, poolModel);
                }
            }
        }
    }


    /**
     * Same last-to-first order as addSelectedToPool, moving the pool's selected entries back to
     * the available list.
     */
    private void removeSelectedFromPool() {
        int[] selected = poolSutsList.getSelectedIndices();
        if (selected.length > 0) {
            for (int i = selected.length - 1; i >= 0; i--) {
                IdNamePair poolEntry = poolModel.remove(selected[i]);
                if (poolEntry != null) {
                    SutPoolAdminFrame.insertSorted(poolEntry, availableModel);
                }
            }
        }
    }

    /**
     * Read-only display of the selected pool: form fields not editable, the pool's SUT list
     * enabled, the available list and transfer buttons disabled, the pool list selectable. Add is
     * enabled with permission while the filtered list has fewer than 32 entries; Delete and Edit
     * need permission and a selection. The title shows savedPool's name.
     */
    private void setViewMode() {
        // Form is read-only, the pool's SUTs are shown
        nameField.setEditable(false);
        typeField.setEditable(false);
        poolSutsLabel.setEnabled(true);
        availableLabel.setEnabled(false);
        availableScroll.setEnabled(false);
        poolSutsScroll.setEnabled(true);

        availableSutsList.setEnabled(false);
        poolSutsList.setEnabled(true);


        addPoolButton.setEnabled(hasPermission && (filteredPoolModel.size() < 32));
        deletePoolButton.setEnabled(hasPermission && (poolListView.getSelectedIndex() >= 0));
        editButton.setEnabled(deletePoolButton.isEnabled());
        filterField.setEditable(true);

        // The Edit/Save label is also state: valueChanged enables the transfer buttons only when
        // this text starts with "S", so it must read "Edit" outside the edit and add modes.
        editButton.setText("Edit");
        editButton.setIcon(Icons.EDIT_ICON_16);
        cancelButton.setEnabled(false);
        filterAddButton.setEnabled(false);
        editButton.setToolTipText("Edit the SUT pool");
        cancelButton.setToolTipText("Cancel edit mode");

        addToPoolButton.setEnabled(false);
        removeFromPoolButton.setEnabled(false);

        poolListView.setEnabled(true);

        this.setTitle("SUT Pool Administration - " + savedPool.getName() + " <VIEWING>");
    }


    /**
     * Same control state as setViewMode except that both SUT lists are disabled and the title
     * carries no pool name; used when no single pool is selected.
     */
    private void setIdleMode() {
        // Everything disabled except the top-level controls
        nameField.setEditable(false);
        typeField.setEditable(false);
        poolSutsLabel.setEnabled(false);
        availableLabel.setEnabled(false);
        availableScroll.setEnabled(false);
        poolSutsScroll.setEnabled(false);

        availableSutsList.setEnabled(false);
        poolSutsList.setEnabled(false);


        addPoolButton.setEnabled(hasPermission && (filteredPoolModel.size() < 32));
        deletePoolButton.setEnabled(hasPermission && (poolListView.getSelectedIndex() >= 0));
        editButton.setEnabled(deletePoolButton.isEnabled());
        filterField.setEditable(true);

        editButton.setText("Edit");
        editButton.setIcon(Icons.EDIT_ICON_16);
        cancelButton.setEnabled(false);
        filterAddButton.setEnabled(false);
        editButton.setToolTipText("Edit the SUT pool");
        cancelButton.setToolTipText("Cancel edit mode");

        addToPoolButton.setEnabled(false);
        removeFromPoolButton.setEnabled(false);

        poolListView.setEnabled(true);

        this.setTitle("SUT Pool Administration");
    }

    /**
     * Empties both SUT lists and the name and type fields, then lists every cached SUT as
     * available, in cache order. It leaves savedPool, editPool, sutInfos and the pool list
     * untouched.
     */
    private void resetForm() {

        this.setTitle("SUT Pool Administration");

        poolModel.clear();
        availableModel.clear();

        nameField.setText("");
        typeField.setText("");

        for (int i = 0; i < ConfigInfoCache.getInstance().getSutCount(); i++) {
            SutInfo s = ConfigInfoCache.getInstance().getSut(i);
            availableModel.add(i, new IdNamePair(s.getId(), s.getName()));
        }
    }

    /**
     * Returns the index in filteredPoolModel, which is also the poolListView index, of the first
     * pool whose name equals the given one ignoring case; -1 for null, empty or no match.
     */
    final int findPoolIndex(String name) {
        if (name == null || name.isEmpty()) {
            return -1;
        }
        // Searches only the filtered list
        for (int i = 0; i < filteredPoolModel.size(); i++) {
            if (name.equalsIgnoreCase(filteredPoolModel.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds filteredPoolModel from poolList, keeping names that contain the lowercased filter
     * text (all names when the field is empty) in ascending case-insensitive order. E.g. poolList
     * [b, A, c]: b goes in, A goes before b, c is appended, giving [A, b, c]. Clearing the model
     * drops the list selection; afterwards only the first previously selected entry is re-selected
     * and scrolled to, and the selection stays empty if no equal entry remains.
     */
    final void applyFilter() {
        int count = poolList.size();
        // copy filter onto into the table and apply filter during the copy

        String filter = filterField.getText().toLowerCase();

        IdNamePair selected = poolListView.getSelectedValue();

        filteredPoolModel.clear();
        for (int i = 0; i < count; i++) {
            // if the name matches the filter
            IdNamePair idname = poolList.get(i);

            String name = idname.getName().toLowerCase();
            if ((filter == null) || (filter.length() == 0) || name.toLowerCase().contains(filter)) {
                // Sort by name
                boolean inserted = false;
                for (int x = 0; x < filteredPoolModel.size(); x++) {
                    String otherName = filteredPoolModel.get(x).getName().toLowerCase();
                    // Both names are lowercased, so "A" and "a" tie, and a tie inserts the new
                    // name ahead of the existing one.
                    if (0 >= name.compareTo(otherName)) {
                        filteredPoolModel.add(x, idname);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    filteredPoolModel.addElement(idname);
                }
            }
        }
        if (selected != null) {
            poolListView.setSelectedValue(selected, true);
        }


    }

    /**
     * Marks which sutInfos rows the dialog table shows: a row passes when its name, IP and type
     * each contain the matching lowercased filter text, empty text matching everything, and
     * passing rows are numbered in order. E.g. names [web1, db1, web2] with name filter "web" give
     * rowMap {0, -1, 1} and filteredRowCount 2. fireTableDataChanged makes the table re-read its
     * row count and cells.
     */
    private void applyTableFilter() {
        String nameFilter = filterNameField.getText().toLowerCase();
        String ipFilter = filterIpField.getText().toLowerCase();
        String typeFilter = filterTypeField.getText().toLowerCase();

        SutInfo si;
        int filteredRow = -1;
        if (rowMap.length < sutInfos.size()) {
            rowMap = new int[sutInfos.size()];
        }
        for (int i = 0; i < sutInfos.size(); i++) {
            si = sutInfos.get(i);
            if (si.getName().toLowerCase().contains(nameFilter)
                    && si.getIp().toLowerCase().contains(ipFilter)
                    && si.getType().toLowerCase().contains(typeFilter)) {

                rowMap[i] = ++filteredRow;
            } else {  // else discard
                rowMap[i] = -1;
            }
        }
        filteredRowCount = filteredRow + 1;
        tableModel.fireTableDataChanged();
    }

    /**
     * Copies the pool's type into the type filter so a typed pool opens with only SUTs whose type
     * contains it, refilters, then shows the modal dialog centred on the Close button; the call
     * returns only after the dialog is hidden.
     */
    private void showAddSutsDialog() {
        filterTypeField.setText(typeField.getText());
        applyTableFilter();
        filterDialog.setLocationRelativeTo(closeButton);
        filterDialog.setVisible(true);
    }

    /**
     * Checks, in order, the name and type formats via SutPoolInfo, that the pool holds at least
     * one SUT, and, when the type is not blank, that every pooled SUT's cached type equals it
     * ignoring case. The first failure shows a message and returns false. E.g. pool type "linux"
     * with a SUT typed "Linux" passes, but "LinuxVM" fails, since equality is required here rather
     * than the substring match of the dialog filter.
     */
    private boolean validateForm() {
        if (!SutPoolInfo.ValidateName(nameField.getText())) {
            showError("Invalid SUT Pool Name\nASCII only with no leading or trailing spaces\nMaximum length 64 characters",
                    false, nameField);
            return false;
        }
        if (!SutPoolInfo.ValidateType(typeField.getText())) {
            showError("Invalid SUT Pool Type\nASCII only with no leading or trailing spaces\nMaximum length 30 characters",
                    false, typeField);
            return false;
        }
        if (poolModel.size() == 0) {
            showError("Invalid SUT Pool, at least one SUT is required", false, null);
            return false;
        }

        String pt = typeField.getText().toLowerCase();
        if (!pt.isBlank()) {
            for (int i = 0; i < poolModel.size(); i++) {
                SutInfo s = ConfigInfoCache.getInstance().getSutById(poolModel.get(i).getId());
                String st = s.getType().toLowerCase();
                if (!pt.equals(st)) {
                    showError("SUT Pool Type (" + typeField.getText() + ") mismatch with SUT Type (" + s.getType() + ")", false, null);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Replaces the pool's SUT list with the entries of poolModel, in their displayed name order
     * and as the same IdNamePair objects, then copies the name and type text. Both save methods
     * and dispose call it before comparing or sending.
     */
    private void copyFormTo(SutPoolInfo pool) {
        pool.getSuts().clear();
        for (int i = 0; i < poolModel.size(); i++) {
            pool.getSuts().add(poolModel.get(i));
        }

        pool.setName(nameField.getText());
        pool.setType(typeField.getText());
    }


    /**
     * Rebuilds both SUT lists from the cache: each cached SUT whose id occurs in the pool's SUT
     * list goes to poolModel, the rest go to availableModel and also to sutInfos for the dialog
     * table. Fresh IdNamePair objects are created, so names come from the cache, and a pool SUT id
     * with no cached SUT is not shown.
     */
    private void populateForm(SutPoolInfo pool) {
        poolModel.removeAllElements();
        availableModel.removeAllElements();

        sutInfos.clear();
        java.util.List<IdNamePair> ids = pool.getSuts();

        IdNamePair some;
        for (int i = 0; i < ConfigInfoCache.getInstance().getSutCount(); i++) {
            SutInfo s = ConfigInfoCache.getInstance().getSut(i);
            some = new IdNamePair(s.getId(), s.getName());

            for (IdNamePair element : ids) {
                if (s.getId() == element.getId()) {
                    SutPoolAdminFrame.insertSorted(some, poolModel);
                    // Nulling marks the SUT as placed, so the check below does not also add it to
                    // the available side.
                    some = null;
                }
            }
            if (some != null) {
                SutPoolAdminFrame.insertSorted(some, availableModel);
                sutInfos.add(s);
            }
        }

        nameField.setText(pool.getName());
        typeField.setText(pool.getType());

    }

    /**
     * Inserts before the first entry whose lowercased name is not less than the new one, appending
     * when none is, so a sorted list stays sorted. E.g. [alpha, gamma] plus "Beta": "beta" sorts
     * after "alpha" and before "gamma", so it lands at index 1.
     */
    private static void insertSorted(IdNamePair some, DefaultListModel<IdNamePair> list) {
        String name = some.getName().toLowerCase();
        boolean inserted = false;
        for (int x = 0; x < list.size(); x++) {
            String otherName = list.get(x).getName().toLowerCase();
            if (0 >= name.compareTo(otherName)) {
                list.add(x, some);
                inserted = true;
                break;
            }
        }
        if (!inserted) {
            list.addElement(some);
        }
    }

    /**
     * Records a newly created pool. The pair is inserted into poolList before the first name that
     * sorts lower ignoring case, e.g. [a, c] plus "b" gives [b, a, c]; the display is unaffected
     * because applyFilter re-sorts. When the name equals pendingSelectName exactly, the new pool
     * is selected and scrolled into view.
     */
    public final void poolAdded(SutPoolInfo poolInfo) {
        ClientLog.log("SUTP.add: " + poolInfo.toString());

        boolean inserted = false;
        int count = poolList.size();
        IdNamePair toadd = new IdNamePair(poolInfo.getId(), poolInfo.getName());
        for (int i = 0; i < count; i++) {
            if (poolList.get(i).getName().compareToIgnoreCase(poolInfo.getName()) < 0) {
                poolList.add(i, toadd);
                inserted = true;
                break;
            }
        }
        if (!inserted) {
            poolList.add(toadd);
        }
        applyFilter();

        // if just created a pool, select it in the list
        if (poolInfo.getName().equals(pendingSelectName)) {
            int idx;
            idx = findPoolIndex(pendingSelectName);
            if (idx >= 0) {
                ClientLog.log("SUTP.selecting " + pendingSelectName);
                poolListView.setSelectedIndex(idx);

                Rectangle cellBounds = poolListView.getCellBounds(idx, idx);
                poolListView.scrollRectToVisible(cellBounds);
                poolListView.validate();
            }
        }
    }

    /**
     * poolList keeps only ids and names, so only the name of the entry with the same id is updated
     * in place before re-filtering; the form is not refreshed from poolInfo.
     */
    public final void poolModified(SutPoolInfo poolInfo) {
        ClientLog.log("SUTP.modify: " + poolInfo.toString());
        // Find and update in pool list
        int count = poolList.size();
        for (int i = 0; i < count; i++) {
            if (poolList.get(i).getId() == poolInfo.getId()) {
                poolList.get(i).setName(poolInfo.getName());
                break;
            }
        }
        applyFilter();
    }

    /**
     * Unlike poolAdded and poolModified, the removal is deferred to the Swing event thread with
     * invokeLater. The first entry with the pool's id is removed and the filter reapplied; an id
     * not in poolList changes nothing.
     */
    public final void poolDeleted(SutPoolInfo poolInfo) {

        javax.swing.SwingUtilities.invokeLater(new Runnable() {

            @Override
            public final void run() {
                // Find and delete in pool list
                for (int i = 0; i < poolList.size(); i++) {
                    if (poolInfo.getId() == poolList.get(i).getId()) {
                        poolList.remove(i);
                        applyFilter();
                        return;
                    }
                }
            }
        });
    }


    /**
     * Offers only sutDataFlavor. The data is read from the source list when getTransferData is
     * called, not when the drag starts, and is the entry at getSelectedIndex, the lowest selected
     * index, so dragging several selected SUTs moves only the first. With no selection the data is
     * null.
     */
    private java.awt.datatransfer.Transferable createTransferable(final javax.swing.JList<IdNamePair> sourceList, final DefaultListModel<IdNamePair> sourceModel) {
        return new java.awt.datatransfer.Transferable() {

            public final boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor sutFlavor) {
                return sutFlavor.equals(sutDataFlavor);
            }

            public final java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
                return new java.awt.datatransfer.DataFlavor[]{sutDataFlavor};
            }

            public final Object getTransferData(java.awt.datatransfer.DataFlavor flavor) throws java.awt.datatransfer.UnsupportedFlavorException, java.io.IOException {
                Object returnObject = null;
                if (flavor.equals(sutDataFlavor)) {
                    if (sourceList.getSelectedIndex() >= 0) {
                        returnObject = sourceModel.get(sourceList.getSelectedIndex());
                    }
                }
                return returnObject;
            }
        };
    }

    // == DragSourceListener interface ========================================
    @Override
    public final void dragGestureRecognized(DragGestureEvent dragGestureEvent) {
        if (dragGestureEvent.getDragSource() == poolDragSource) {
            java.awt.datatransfer.Transferable transferable = createTransferable(poolSutsList, poolModel);
            poolDragSource.startDrag(dragGestureEvent, java.awt.dnd.DragSource.DefaultLinkDrop, transferable, this);
        } else if (dragGestureEvent.getDragSource() == availableDragSource) {
            java.awt.datatransfer.Transferable transferable = createTransferable(availableSutsList, availableModel);
            availableDragSource.startDrag(dragGestureEvent, java.awt.dnd.DragSource.DefaultLinkDrop, transferable, this);
        }
    }

    /**
     * The drag-source callbacks have nothing to do: the whole move is carried out in drop.
     */
    public final void dragEnter(DragSourceDragEvent dragSourceDragEvent) {
    }

    public final void dragOver(DragSourceDragEvent dragSourceDragEvent) {
    }

    public final void dropActionChanged(DragSourceDragEvent dragSourceDragEvent) {
    }

    public final void dragExit(DragSourceEvent dragSourceEvent) {
    }

    public final void dragDropEnd(DragSourceDropEvent dragSourceDropEvent) {
    }

    // == DropTargetListener interface ====================================
    public final void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
    }

    /**
     * The drop-target callbacks other than drop leave the drag as it is.
     */
    public final void dragOver(DropTargetDragEvent dropTargetDagEvent) {
    }

    public final void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
    }

    public final void dragExit(DropTargetEvent dropTargetEvent) {
    }

    /**
     * The event's source is the DropTarget, which gives the direction of the move.
     * dropComplete(true) runs in finally, so the drag source is told the drop finished even when
     * nothing moved or an exception was printed.
     */
    public final void drop(DropTargetDropEvent dropTargetDropEvent) {
        try {
            if (dropTargetDropEvent.getSource() == availableDropTarget) {
                java.awt.Point point = dropTargetDropEvent.getLocation();
                poolSutsList.locationToIndex(point);
                java.awt.datatransfer.Transferable transferable = dropTargetDropEvent.getTransferable();
                java.awt.datatransfer.DataFlavor[] flavors = transferable.getTransferDataFlavors();

                transferItems(transferable, flavors, poolModel, availableModel);
            } else if (dropTargetDropEvent.getSource() == poolDropTarget) {
                java.awt.Point point = dropTargetDropEvent.getLocation();
                availableSutsList.locationToIndex(point);
                java.awt.datatransfer.Transferable transferable = dropTargetDropEvent.getTransferable();
                java.awt.datatransfer.DataFlavor[] flavors = transferable.getTransferDataFlavors();

                transferItems(transferable, flavors, availableModel, poolModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dropTargetDropEvent.dropComplete(true);
        }
    }

    /**
     * For each offered flavor equal to sutDataFlavor, takes the dragged entry, finds it in the
     * source model with indexOf and, if present, moves it sorted into the target. An entry not in
     * the source model, or null data from an empty selection, gives -1 and nothing moves; an
     * exception for one flavor is printed and the loop goes on.
     */
    private void transferItems(java.awt.datatransfer.Transferable transferable, java.awt.datatransfer.DataFlavor[] flavors, DefaultListModel<IdNamePair> sourceModel, DefaultListModel<IdNamePair> targetModel) {
        for (DataFlavor flavor : flavors) {
            if (flavor.equals(SutPoolAdminFrame.sutDataFlavor)) {
                try {
                    int index = sourceModel.indexOf((IdNamePair) transferable.getTransferData(sutDataFlavor));
                    if (index >= 0) {
                        IdNamePair tf = sourceModel.remove(index);
                        if (tf != null) {
                            insertSorted(tf, targetModel);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // == ActionListener interface ============================================
    public final void actionPerformed(ActionEvent actionEvent) {
        // Dispatches by comparing the event source with each control in turn.
        Object source = actionEvent.getSource();
        if (closeButton == source) {
            ClientLog.log("SUTPA.close");
            // dispose may prompt about unsaved changes and keep the frame open.
            this.dispose();
        } else if (cancelButton == source) {
            // Behavior depends on whether 'Add' or 'Edit' was last selected
            if ((poolListView.isEnabled()) && (poolListView.getSelectedIndex() != -1)) {
                ClientLog.log("SUTPA.canceled edit");
                populateForm(savedPool);
                setViewMode();
            } else {
                ClientLog.log("SUTPA.canceled add");
                resetForm();
                setIdleMode();
                poolListView.clearSelection();
            }
        } else if (filterField == source) {
            applyFilter();
        } else if (editButton == source) {
            // Note that button text changes from Edit and Save, so check what is visible
            if (cancelButton.isEnabled()) {
                if (poolListView.isEnabled()) {
                    saveEditedPool();
                } else {
                    saveNewPool();
                }
            } else {
                // Entering edit mode: form and both lists editable, Add, Delete and the pool
                // filter locked, and pool switching undone by valueChanged. The available list is
                // enabled here and then narrowed to hasPermission, and each transfer button starts
                // enabled only if its list already has a selection.
                nameField.setEditable(true);
                typeField.setEditable(true);
                poolSutsLabel.setEnabled(true);
                availableLabel.setEnabled(true);
                availableScroll.setEnabled(true);
                poolSutsScroll.setEnabled(true);

                availableSutsList.setEnabled(true);
                poolSutsList.setEnabled(true);

                addPoolButton.setEnabled(false);
                deletePoolButton.setEnabled(false);
                filterField.setEditable(false);
                editButton.setText("Save");
                editButton.setIcon(Icons.SAVE_ICON_16);
                cancelButton.setEnabled(true);
                filterAddButton.setEnabled(true);
                editButton.setToolTipText("Save the SUT pool's changes");
                cancelButton.setToolTipText("Cancel edit mode, discard changes");

                availableSutsList.setEnabled(hasPermission);
                addToPoolButton.setEnabled(hasPermission && (availableSutsList.getSelectedIndex() >= 0));
                removeFromPoolButton.setEnabled(hasPermission && (poolSutsList.getSelectedIndex() >= 0));

                // The pool list stays enabled in edit mode; saveNewPool, Cancel and dispose test
                // that to tell editing from adding.
                this.setTitle("SUT Pool Administration - " + savedPool.getName() + " <EDITING>");
            }
        } else if (deletePoolButton == source) {
            ClientLog.log("SUTPA.delete");

            Boolean ret;
            int[] selectedItems;
            // Deletes every selected pool after one confirmation, from the last selected index to
            // the first, with one server request each. After each success the form is reset and
            // the pool list reloaded from the cache; a null reply or any non-200 status shows an
            // error and stops the remaining deletions.
            if ((selectedItems = poolListView.getSelectedIndices()) != null && selectedItems.length > 0) {
                String question = "Delete these SUT Pool(s) and all of their associated data. \nContinue?";

                ret = Dialogs.ShowYesNo(question, "Delete SUT Pool(s)");
                if (!Boolean.TRUE.equals(ret)) {
                    return;
                }
                for (int i = selectedItems.length - 1; i >= 0; i--) {
                    int selection = selectedItems[i];
                    IdNamePair pool = poolListView.getModel().getElementAt(selection);
                    ClientLog.log("SUTPA.deleting " + pool.getId() + ":" + pool.getName());
                    SutPoolInfo poolInfo = new SutPoolInfo();
                    poolInfo.setId(pool.getId());
                    poolInfo.setName(pool.getName());
                    ServerResponse reply = poolService.deletePool(poolInfo, null);
                    if (reply == null) {
                        showError("Error sending delete SUT Pool to the server: " + clientFramework.getLastError(), false, null);
                        break;
                    } else if (reply.getStatusCode() == 200) {
                        this.getRootPane().setDefaultButton(null);
                        setViewMode();
                        resetForm();
                        ClientLog.log("SUTPA.delete OK");
                        reloadPools();
                    } else {
                        if (reply != null) {
                            if (reply.getMessage() != null) {
                                ClientLog.log("SUTPA.error: " + reply.getMessage());
                                Dialogs.ShowErrorDialog(this.getParent(), reply.getMessage());
                            } else {
                                ClientLog.log("SUTPA.error: Unable to process request");
                                Dialogs.ShowErrorDialog(this.getParent(), "Unable to Process Request");
                            }
                        }
                        break;
                    }
                }
            } else {
                showError("A SUT pool is not selected", false, poolListView);
            }
        } else if (addPoolButton == source) {
            ClientLog.log("SUTPA.add");

            // The new pool starts from savedPool's id, name and type and from the SUTs currently
            // in poolModel, so adding while a pool is shown copies its SUTs; the name is offered
            // only when a pool is selected.
            SutPoolInfo poolInfo = new SutPoolInfo();
            poolInfo.setId(savedPool.getId());
            poolInfo.setName(savedPool.getName());
            poolInfo.setType(savedPool.getType());
            poolInfo.getSuts().clear();
            for (int i = 0; i < poolModel.size(); i++) {
                poolInfo.getSuts().add(poolModel.get(i));
            }

            if (poolListView.getSelectedIndex() >= 0) {
                poolInfo.setName(savedPool.getName());
            } else {
                poolInfo.setName("");
            }
            // When a pool was selected, clearing the selection fires valueChanged outside edit
            // mode, which resets the form and goes idle; poolInfo has already captured the SUTs,
            // so they carry over into the new pool.
            poolListView.clearSelection();
            JPanel panel = new JPanel();
            panel.setLayout(null);
            RegExTextField r;
            r = new RegExTextField("[a-zA-Z0-9]", 20);
            StyleUtil.Apply(r);
            r.setText(poolInfo.getName());
            javax.swing.JLabel j;
            j = new javax.swing.JLabel("SUT Pool Name");
            StyleUtil.Apply(j);
            j.setBounds(5, 0, 185, 20);
            r.setBounds(5, 20, 185, 20);
            panel.add(j);
            panel.add(r);
            panel.setPreferredSize(new Dimension(150, 60));
            // SutPoolNameFocuser is queued to run after the input dialog is shown.
            javax.swing.SwingUtilities.invokeLater(new SutPoolNameFocuser(this, r));
            // Anything but TRUE only logs; the frame stays as the cleared selection left it.
            Boolean ret = Dialogs.ShowOkCancelInput(this, panel, "Add New SUT Pool", new SutPoolNameValidator(this, r));
            if (ret != null && ret) {
                // Put the system in a SUT Pool ADDING mode
                poolInfo.setId(0);
                poolInfo.setName(r.getText());
                editPool.copyFrom(poolInfo);

                populateForm(editPool);

                nameField.setEditable(true);
                typeField.setEditable(true);
                poolSutsLabel.setEnabled(true);
                availableLabel.setEnabled(true);
                availableScroll.setEnabled(true);
                poolSutsScroll.setEnabled(true);

                availableSutsList.setEnabled(true);
                poolSutsList.setEnabled(true);

                addPoolButton.setEnabled(false);
                deletePoolButton.setEnabled(false);
                filterField.setEditable(false);
                editButton.setText("Save");
                editButton.setIcon(Icons.SAVE_ICON_16);
                editButton.setEnabled(hasPermission);
                cancelButton.setEnabled(true);
                filterAddButton.setEnabled(true);
                editButton.setToolTipText("Save the new SUT pool");
                cancelButton.setToolTipText("Cancel add mode, discard new SUT pool");
                // Disabling the pool list marks add mode: saveNewPool requires it, and Cancel and
                // dispose use it to tell adding from editing.
                poolListView.setEnabled(false);

                addToPoolButton.setEnabled(hasPermission && (availableSutsList.getSelectedIndex() >= 0));
                removeFromPoolButton.setEnabled(hasPermission && (poolSutsList.getSelectedIndex() >= 0));

                // savedPool's name is cleared while adding; the title shows the new name from
                // editPool instead.
                savedPool.setName("");
                this.setTitle("SUT Pool Administration - " + editPool.getName() + " <ADDING>");
            } else {
                ClientLog.log("SUTP.canceled");
            }
        } else if (addToPoolButton == source) {
            addSelectedToPool();
        } else if (removeFromPoolButton == source) {
            removeSelectedFromPool();
        } else if (helpButton == source) {
            ClientLog.log("SUTPA.Help");
            try {
                // Help opens through the root pane's "openHelp" action; if the lookup returns
                // nothing, the resulting exception is caught and only logged.
                javax.swing.Action helpAction = this.getRootPane().getActionMap().get("openHelp");
                helpAction.actionPerformed(actionEvent);
            } catch (Exception e) {
                ClientLog.log("SUTPA.Help failed to load: " + e);
            }
        } else if (filterAddButton == source) {
            showAddSutsDialog();
        } else if (clearFilterButton == source) {
            // setText fires no key events, so the table filter is re-run explicitly after clearing
            // the fields.
            filterIpField.setText("");
            filterNameField.setText("");
            filterTypeField.setText("");
            applyTableFilter();
        } else if (addSelectedButton == source) {
            // Each selected row's name from column 0 is compared exactly, case included, with
            // availableModel, and each available entry with that name is moved into the pool;
            // matching is by name, not id.
            int[] selectedRows = sutTable.getSelectedRows();
            for (int row : selectedRows) {
                String node = (String) tableModel.getValueAt(row, 0);
                for (int i = 0; i < availableModel.size(); i++) {
                    IdNamePair s = availableModel.get(i);
                    if (s != null && s.getName().equals(node)) {
                        availableModel.remove(i);
                        insertSorted(s, poolModel);
                    }
                }
            }
        } else if (dialogCloseButton == source) {
            // Hiding the dialog ends the modal setVisible call in showAddSutsDialog.
            filterDialog.setVisible(false);
        }
    }

    // == KeyListener interface ===========================================

    public final void keyPressed(java.awt.event.KeyEvent keyEvent) {
    }

    /**
     * Filters on key release, when the typed character is already in the field's text, so each
     * filter sees the current contents.
     */
    public final void keyReleased(java.awt.event.KeyEvent keyEvent) {
        if (keyEvent.getSource() == filterField) {
            applyFilter();
        } else if ((keyEvent.getSource() == filterNameField) || (keyEvent.getSource() == filterIpField) || (keyEvent.getSource() == filterTypeField)) {
            applyTableFilter();
        }
    }

    public final void keyTyped(java.awt.event.KeyEvent keyEvent) {
    }

    // == ListSelectionListener interface
    public final void valueChanged(javax.swing.event.ListSelectionEvent listSelectionEvent) {
        // Intermediate events during a drag-selection are ignored; only the settled selection is
        // handled.
        if (listSelectionEvent.getValueIsAdjusting()) {
            return;
        }
        if (listSelectionEvent.getSource() == this.availableSutsList) {
            // Each transfer button needs permission, a selection in its list and the Edit/Save
            // button reading "Save", which holds only in edit and add mode.
            addToPoolButton.setEnabled(hasPermission && (availableSutsList.getSelectedIndex() >= 0) && editButton.getText().startsWith("S"));
        } else if (listSelectionEvent.getSource() == this.poolSutsList) {
            removeFromPoolButton.setEnabled(hasPermission && (poolSutsList.getSelectedIndex() >= 0) && editButton.getText().startsWith("S"));
        } else if (listSelectionEvent.getSource() == this.sutTable.getSelectionModel()) {
            addSelectedButton.setEnabled(sutTable.getSelectedRowCount() > 0);
        } else // Got the event because something was selected by the pool id list
        {
            filterField.validate();
            if (this.cancelButton.isEnabled())   // block changes when editing a pool
            {
                // While editing, any new pick is undone by re-selecting selectedPool; that
                // re-selection fires a nested event which reaches this branch with the original
                // entry selected, so it shows no warning.
                final int selectedIdx = poolListView.getSelectedIndex();
                if (switching && (selectedIdx >= 0) && (this.selectedPool != this.filteredPoolModel.get(selectedIdx))) {
                    Dialogs.ShowWarningDialog(this.rightPanel, "Finish editing the current SUT pool before switching");
                }
                switching = true;
                poolListView.setSelectedIndex(filteredPoolModel.indexOf(this.selectedPool));
                return;
            } else {
                // Outside editing the selection decides the mode: one pool is shown in view mode,
                // several allow only Delete in idle mode, none disables both Edit and Delete.
                int[] selectedItems = poolListView.getSelectedIndices();
                int selectedIndex = poolListView.getSelectedIndex();
                if ((selectedItems.length == 1) && (selectedIndex != -1)) {
                    this.pendingSelectName = null;

                    // Display the SUT pool data
                    do {
                        IdNamePair element;
                        if ((element = poolListView.getSelectedValue()) == null) {
                            break;
                        } else if (poolListView.getSelectedIndices().length > 1) {
                            break;
                        }
                        String name = element.getName();
                        if (name.length() == 0) {
                            break;
                        }
                        SutPoolInfo poolInfo = null;
                        // The pool is looked up in the cache by the id of the selected entry.
                        for (int i = 0; i < ConfigInfoCache.getInstance().getSutPoolCount(); i++) {
                            if (ConfigInfoCache.getInstance().getSutPool(i).getId() == element.getId()) {
                                poolInfo = ConfigInfoCache.getInstance().getSutPool(i);
                                break;
                            }
                        }
                        // Both copies come from the cache entry: savedPool as the reference for
                        // Cancel and dispose, editPool as the working copy shown in the form.
                        if (poolInfo != null) {
                            savedPool.copyFrom(poolInfo);
                            editPool.copyFrom(this.savedPool);
                            populateForm(editPool);
                            this.setViewMode();
                        }
                    } while (false);
                    // Remembered so the editing branch above can pin the selection to this entry.
                    selectedPool = filteredPoolModel.get(selectedIndex);
                    editButton.setEnabled(hasPermission);
                    deletePoolButton.setEnabled(editButton.isEnabled());
                } else if (selectedItems.length > 1) {
                    resetForm();
                    setIdleMode();
                    editButton.setEnabled(false);
                    // Several pools can be deleted together, but not edited.
                    deletePoolButton.setEnabled(hasPermission);
                } else if (selectedIndex == -1) {
                    resetForm();
                    setIdleMode();
                    editButton.setEnabled(false);
                    deletePoolButton.setEnabled(false);
                }
            }
            switching = false;
        }
    }

    /**
     * Logs and shows the message; with reset it also clears the form through resetForm. A
     * JTextField target gets focus with its whole text selected so the user can retype at once; a
     * combo box target gets its editor text selected.
     */
    private void showError(String err, boolean reset, JComponent focus) {
        ClientLog.log("SUTPA.error " + err);
        Dialogs.ShowErrorDialog(this, err);
        if (reset) {
            resetForm();
        }
        if (focus != null) {
            if (focus instanceof JTextField) {
                focus.requestFocus();
                ((JTextField) focus).select(0, ((JTextField) focus).getText().length());
            } else if (focus instanceof javax.swing.JComboBox) {
                ((javax.swing.JComboBox) focus).getEditor().selectAll();
            }
        }
    }

    /**
     * Read-only, three-column view of the filtered sutInfos rows for the Add SUTs dialog; its row
     * count and cell lookup rely on applyTableFilter having run since sutInfos last changed.
     */
    public final class SutTableModel extends AbstractTableModel {

        private String[] columnNames = {"Name", "IP Address", "Type "};

        /**
         * The enclosing frame, whose private filteredRowCount, rowMap and sutInfos are read
         * directly.
         */
        private SutPoolAdminFrame owner;

        public SutTableModel() {
            owner = SutPoolAdminFrame.this;
        }

        // ======= Implement TableModel
        public final boolean isCellEditable(int rowIndex, int columnIndex) {
            // No cell is editable, so double-clicking a row selects it rather than starting an
            // editor.
            return false;
        }

        public final int getColumnCount() {
            return columnNames.length;
        }

        public final int getRowCount() {
            return owner.filteredRowCount;
        }

        public final String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        /**
         * Maps a table row back to its sutInfos index by scanning rowMap from index row onward
         * until an entry is not below row; starting at row works because a kept SUT's row number
         * never exceeds its index. E.g. rowMap {0, -1, 1}: row 1 skips index 1 (-1) and stops at
         * index 2, so the cells come from sutInfos[2]. Columns 0 to 2 give name, IP and type; any
         * other column gives an empty string.
         */
        public final Object getValueAt(int row, int col) {
            int i = row;
            while (i < owner.rowMap.length && owner.rowMap[i] < row) {
                if (i < owner.rowMap.length) {
                    ++i;
                }
            }
            switch (col) {
                case 0:
                    return owner.sutInfos.get(i).getName();
                case 1:
                    return owner.sutInfos.get(i).getIp();
                case 2:
                    return owner.sutInfos.get(i).getType();
            }
            return "";
        }

    }

}
