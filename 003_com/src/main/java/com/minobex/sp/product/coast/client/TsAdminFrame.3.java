package com.minobex.sp.product.coast.client;
import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

/**
 * Internal frame for administering Test Servers.
 */
public final class TsAdminFrame extends SSEJInternalFrame implements ClientWindowInterface,
        CoastChangeNotificationInterface, UpgradeTsInterface, ActionListener, CaretListener
{
    /**
     * Index of the tab last shown in tabbedPane, shared by every instance of this frame. A value
     * of -1 means no tab is recorded, so the frame opens on the first tab. initLayout only applies
     * it when it lies within the current tab count.
     */
    private static int selectedIndex = -1;

    /**
     * When true, hostField's tooltip tells the user that a blank management IP Address is allowed
     * and will be found through TS Registration. When false, the tooltip asks for the address to
     * be entered.
     */
    private final boolean allowIpDiscovery;

    public static final String[] columnNames;

    public static final String[] licenseOptions;

    /**
     * Backs the Network Profiles table. initLayout listens to this model, so every row edit,
     * insert or delete calls fieldChanged.
     */
    final DeletableRowsModel profileTableModel = new DeletableRowsModel();

    /**
     * The y offset of the rows in bottomPanel, which has no layout manager. limitProcessesBox,
     * forceProcessCombo and autoCheckBox sit at this offset. The license row sits at maxRows + 30
     * and the user group row at maxRows + 55; with 100 these land at y = 100, 130 and 155. If this
     * value changes, bottomPanel's preferred height of 160 may no longer show the last row in
     * full.
     */
    private int maxRows = 100;
    private final JPanel mainPanel = new JPanel();
    private final JPanel bottomPanel = new JPanel();

    private final JLabel ipLabel = new JLabel();
    private final JPanel bottomPanel2 = new JPanel();
    private final BoxLayout bottomLayout = new BoxLayout(bottomPanel2, BoxLayout.Y_AXIS);
    private final JButton addButton = new JButton();
    private final JButton editButton = new JButton();
    private final JButton applyButton = new JButton();
    private final JButton copyButton = new JButton();
    private final JButton closeButton = new JButton();
    private Border emptyBorder;

    private final JPanel buttonPanel = new JPanel();
    private final BoxLayout buttonLayout = new BoxLayout(buttonPanel, BoxLayout.X_AXIS);

    private final JTabbedPane mainTabs = new JTabbedPane();
    private final JPanel ethernetPanel = new JPanel();
    private final JPanel networkTab = new JPanel();

    private Component focusComponent;

    private final JPanel buttonPanel2 = new JPanel();
    private final BoxLayout pageLayout = new BoxLayout(buttonPanel2, BoxLayout.X_AXIS);

    private final JPanel footerPanel = new JPanel();
    private final BoxLayout contentLayout = new BoxLayout(footerPanel, BoxLayout.X_AXIS);
    private final JButton applyButton2 = new JButton();
    private final JLabel statusLabel = new JLabel();
    private final JButton helpButton = new JButton(Icons.HELP_ICON_16);
    private final JLabel statusLabel2 = new JLabel();
    private final JPanel actionPanel = new JPanel();
    private final JButton upgradeButton = new JButton();
    private final JScrollPane generalScroll = new JScrollPane();
    private final JScrollPane interfaceScrollPane = new JScrollPane();
    private final JTable wifiTable = new JTable();
    private final JPanel interfacePanel = new JPanel();
    private final BoxLayout interfaceLayout = new BoxLayout(interfacePanel, BoxLayout.Y_AXIS);
    private final JScrollPane modemScrollPane = new JScrollPane();
    private final JTable wwanTable = new JTable();
    private final JPanel modemPanel = new JPanel();
    private final BoxLayout modemLayout = new BoxLayout(modemPanel, BoxLayout.Y_AXIS);
    private final JScrollPane ueScrollPane = new JScrollPane();
    /**
     * Column 7 of the UE table gets statusCellEditor and every other column gets the table's
     * normal editor. Moving or inserting columns before the status column means this index must
     * change too.
     */
    private final JTable ueTable = new JTable()
    {
        // The status column uses its own cell editor
        @Override
        public final TableCellEditor getCellEditor(int row, int col)
        {
            // Column 7 is the status column.
            if (col == 7)
            {
                // This is read on each call rather than kept, so statusCellEditor may be set after
                // the table is built. If it is still null at this point, JTable treats the cell as
                // having no editor.
                return TsAdminFrame.this.statusCellEditor;
            }
            return super.getCellEditor(row, col);
        }
    };
    private final JPanel bodyPanel = new JPanel();
    private final JButton addButton2;
    private final JTabbedPane tabbedPane;
    private final JPanel certPanel;
    private BorderLayout borderLayout;
    private JScrollPane listScrollPane;
    private JPanel listPanel;
    private JLabel listLabel;
    private JList certList;
    protected JButton actionButton;
    private JPanel generalPanel;
    private BoxLayout generalLayout;
    private JScrollPane generalScrollPane;
    private JTable generalTable;
    private JPanel splitPanel;
    private JSplitPane mainSplit;
    private BorderLayout splitLayout;
    JList<TestDataFileRef> serverList;
    private JPanel errorPanel2;
    private BorderLayout errorLayout;
    private JLabel errorLabel;
    private JScrollPane errorScrollPane2;
    private JPanel gridPanel;
    private JPanel buttonPanel3;
    private BorderLayout mainLayout;
    private JButton helpButton2;
    private BoxLayout buttonLayout2;
    private Component glueLeft;
    private Component glueRight;
    private Component horizontalStrut;
    private Border emptyBorder2;
    private JButton startButton;
    private JButton debugButton;
    private JButton restartButton;
    private JButton closeButton2;
    private final JPanel actionBarPanel;
    private final Component horizontalGlue;
    private final JPanel limitPanel;
    private final JScrollPane limitScrollPane;
    private final JPanel eastPanel;
    private final JTextPane infoPane;
    private final JToolBar metaToolBar;
    final MetaDataTable dataContext;
    private final JButton addLicenseButton;
    private final JButton metaAddButton;
    private final JButton editLicenseButton;
    private final JButton metaCopyButton;
    private final JButton metaPasteButton;
    private final JButton browseButton;
    private final JButton metaDownButton;

    private final JLabel licenseLabel;
    private final JTextField licenseField;
    private final JCheckBox limitProcessesBox;
    private final JComboBox<Integer> forceProcessCombo;

    private final JPanel errorsPanel1;
    private final JScrollPane errorScrollPane;
    private final JPanel errorPanel1;
    private final JButton errorsHelpButton;
    private final JButton clearErrorsButton;
    private final JTable errorTable;
    private final JButton browseButton2;

    private final JPanel captureButtonsPanel;
    private final JButton forceStopButton;
    private final JLabel mtuLabel;
    private final JCheckBox autoResizeCheck;

    private final JPanel scanPanel;
    private final JButton reloadButton;
    private final JButton aggregateScanButton;
    private final JLabel userGroupLabel;
    private final JComboBox<TestDataFileRef> userGroupCombo;
    private final JPanel remotePanel;
    private final JButton adbStatusButton;
    private final JButton disconnectButton;
    private final JButton teamViewerButton;
    private final JButton remoteSetupButton;
    private final JPanel sshPanel;
    private final JButton wwanUpgradeButton;
    private final JButton abortButton;
    private final JCheckBox sshAddressCheck;
    private final RegExTextField sshAddressField;
    private final JLabel sshPortLabel;
    private final LongTextField sshPortField;
    private final JCheckBox autoCheckBox;
    private final JCheckBox teamViewerBox;
    private final JPanel accessPanel;
    private final JToolBar accessToolBar;
    private final JButton accessButton1;
    private final JButton accessButton2;
    private final JButton accessButton3;
    private final JButton accessButton4;
    private final JButton accessButton5;
    private final JScrollPane accessScrollPane;
    private final RegExTextField nameEditor;
    private final RegExTextField addressEditor;
    private final RegExTextField ipEditorField;
    private final LongTextField portEditorField;
    private final LongTextField portEditor;
    private final JTable profileTable;
    private JSplitPane mainSplitPane;
    UeStatusPanel connectionState;
    private final TsCpuBuffersPanel cpuBuffersPanel;

    /* Initialize all of the GUI components used. */
    private void initLayout() throws Exception
    {
        // Every component below goes into the frame's own content pane, which is then given
        // splitLayout. The cast assumes the content pane is a JPanel.
        splitPanel = (JPanel) this.getContentPane();
        emptyBorder = BorderFactory.createEmptyBorder(5, 5, 0, 5);

        // This 5 pixel strut is the first child of buttonPanel, so the tab pane starts 5 pixels
        // from the left edge.
        focusComponent = Box.createHorizontalStrut(5);
        mainPanel.setAlignmentX(0.0F);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        mainPanel.setSize(new Dimension(425, 380));
        mainPanel.setToolTipText("");
        // These bounds only matter when mainPanel sits in a container with no layout manager.
        // Under a layout manager they are replaced by the computed size.
        mainPanel.setBounds(new Rectangle(-2, 0, 508, 500));
        mainPanel.setLayout(mainLayout);
        this.setClosable(true);
        this.setIconifiable(true);
        this.setTitle("Test Server Administration");
        // The minimum size of 550 by 400 keeps the fixed-position rows in bottomPanel and
        // actionBarPanel from being clipped past recovery.
        this.setMinimumSize(new Dimension(550, 400));
        this.setPreferredSize(new Dimension(675, 450));
        this.setSize(new Dimension(675, 450));
        this.setResizable(true);

        final FlowLayout gridLayout = new FlowLayout();
        gridLayout.setVgap(1);
        gridLayout.setHgap(1);

        final FlowLayout accessToolBarLayout = new FlowLayout();
        accessToolBarLayout.setVgap(2);
        accessToolBarLayout.setHgap(1);
        accessToolBarLayout.setAlignment(FlowLayout.LEFT);
        // A left-aligned FlowLayout keeps the toolbar buttons packed together instead of spread
        // across the toolbar. Floating is turned off so the toolbar cannot be dragged out of the
        // tab.
        accessToolBar.setLayout(accessToolBarLayout);
        accessToolBar.setFloatable(false);

        accessButton1.setIcon(Icons.NEW_ICON_16);
        accessButton1.setPreferredSize(new Dimension(25, 20));
        accessButton1.addActionListener(this);
        accessButton1.setToolTipText("Add a new row");
        accessButton2.setIcon(Icons.REMOVE_ICON_16);
        accessButton2.setPreferredSize(new Dimension(25, 20));
        accessButton2.addActionListener(this);
        accessButton2.setToolTipText("Delete the selected rows");

        accessButton4.setIcon(Icons.CUT_ICON_16);
        accessButton4.setPreferredSize(new Dimension(25, 20));
        accessButton4.addActionListener(this);
        accessButton4.setToolTipText("Cut the selected rows to clipboard");
        accessButton3.setIcon(Icons.COPY_ICON_16);
        accessButton3.setPreferredSize(new Dimension(25, 20));
        accessButton3.addActionListener(this);
        accessButton3.setToolTipText("Copy the selected rows to clipboard");
        accessButton5.setIcon(Icons.PASTE_ICON_16);
        accessButton5.setPreferredSize(new Dimension(25, 20));
        accessButton5.addActionListener(this);
        accessButton5.setToolTipText("Paste the clipboard network profile data");

        accessToolBar.add(accessButton1);
        accessToolBar.add(accessButton2);
        // This blank label is a spacer between the add/delete group and the clipboard group.
        accessToolBar.add(new JLabel(" "));
        accessToolBar.add(accessButton4);
        accessToolBar.add(accessButton3);
        accessToolBar.add(accessButton5);

        accessPanel.setLayout(new BorderLayout());
        accessPanel.add(accessToolBar, BorderLayout.NORTH);
        accessPanel.add(accessScrollPane, BorderLayout.CENTER);
        accessScrollPane.getViewport().add(profileTable);
        // Any change to the profile table marks the frame as edited through fieldChanged, which
        // lets the pending edits be applied.
        profileTableModel.addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent event)
            {
                TsAdminFrame.this.fieldChanged();
            }
        });

        StyleUtil.Apply(nameEditor);
        StyleUtil.Apply(addressEditor);
        StyleUtil.Apply(ipEditorField);
        StyleUtil.Apply(portEditorField);
        StyleUtil.Apply(portEditor);
        // For this editor, 0 is a legal value that means N/A. Real values run from 1 to 4095, so 0
        // must never be rejected as out of range.
        portEditor.setToolTipText("Valid Range 1-4095, 0 indicates N/A");

        mainTabs.add(networkTab, "Default Port-Subnets");
        mainTabs.add(accessPanel, "Network Profiles");

        ethernetPanel.setLayout(new BorderLayout());
        ethernetPanel.add(mainTabs, BorderLayout.CENTER);

        bottomPanel.setAlignmentX(0.0F);
        bottomPanel.setMaximumSize(new Dimension(3200, 110));
        bottomPanel.setMinimumSize(new Dimension(300, 90));
        bottomPanel.setPreferredSize(new Dimension(355, 160));
        // bottomPanel has no layout manager. Every child must get explicit bounds, or it stays at
        // zero size and is not shown.
        bottomPanel.setLayout(null);
        ipLabel.setFont(StyleUtil.BOLD_FONT);
        ipLabel.setText("Management IP Address");

        StyleUtil.Apply(hostField);
        bottomPanel2.setLayout(bottomLayout);
        bottomPanel2.setAlignmentX(0.0F);
        bottomPanel2.setAlignmentY(0.5F);
        bottomPanel2.setBorder(emptyBorder);
        // The add, rename, delete, apply and manage buttons start disabled. They are enabled
        // elsewhere once a selection or edit makes them usable.
        addButton.setEnabled(false);

        StyleUtil.Apply(addButton);
        addButton.setIcon(Icons.NEW_ICON_16);
        addButton.setToolTipText("Add a new Test Server");
        addButton.addActionListener(this);
        editButton.setEnabled(false);
        editButton.setText("Rename");
        StyleUtil.Apply(editButton);
        editButton.setIcon(Icons.EDIT_ICON_16);
        editButton.setToolTipText("Rename the selected Test Server");
        editButton.addActionListener(this);
        applyButton.setEnabled(false);
        applyButton.setMargin(StyleUtil.BUTTON_INSETS);
        applyButton.setText("Apply");
        applyButton.setIcon(Icons.SAVE_ICON_16);
        applyButton.setToolTipText("Apply the changes to the Test Server");
        applyButton.addActionListener(this);
        copyButton.setEnabled(false);
        StyleUtil.Apply(copyButton);
        copyButton.setMargin(StyleUtil.BUTTON_INSETS);
        // copyButton removes the selected Test Server. Its tooltip and the REMOVE icon say so,
        // whatever the field's name suggests.
        copyButton.setToolTipText("Delete the selected Test Server");
        copyButton.addActionListener(this);
        copyButton.setIcon(Icons.REMOVE_ICON_16);
        closeButton.setText("Close");
        closeButton.addActionListener(this);

        // Button panel to lay out
        buttonPanel.setAlignmentX(0.0F);
        buttonPanel.setAlignmentY(0.5F);
        buttonPanel.setToolTipText("");
        buttonPanel.setLayout(buttonLayout);

        networkTab.setLayout(new BorderLayout());
        networkTab.setBorder(BorderFactory.createRaisedBevelBorder());
        generalPanel.setLayout(generalLayout);
        generalPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        buttonPanel2.setLayout(pageLayout);

        footerPanel.setLayout(contentLayout);
        footerPanel.setPreferredSize(new Dimension(370, 20));
        footerPanel.setAlignmentX(0.0F);
        footerPanel.setAlignmentY(0.5F);
        footerPanel.setMaximumSize(new Dimension(370, 20));
        footerPanel.setMinimumSize(new Dimension(370, 20));
        statusLabel.setFont(StyleUtil.BOLD_FONT);
        statusLabel.setMaximumSize(new Dimension(80, 20));
        // The later call with a width of 65 replaces this preferred width of 80, so the label asks
        // for 65 but may grow to its maximum of 80.
        statusLabel.setPreferredSize(new Dimension(80, 0));
        statusLabel.setMinimumSize(new Dimension(80, 0));
        statusLabel.setPreferredSize(new Dimension(65, 0));
        statusLabel.setText("  Status: ");
        statusLabel.setToolTipText("If an error status is reported, search the help for it");
        helpButton.addActionListener(this);
        helpButton.setToolTipText("Click to get information about the TS Statuses");
        StyleUtil.Apply(helpButton);
        helpButton.setPreferredSize(new Dimension(25, 18));
        buttonPanel2.setAlignmentX(0.0F);
        buttonPanel2.setAlignmentY(0.5F);
        buttonPanel2.setBorder(BorderFactory.createRaisedBevelBorder());
        buttonPanel2.setMaximumSize(new Dimension(3204, 100));
        buttonPanel2.setMinimumSize(new Dimension(50, 85));
        buttonPanel2.setPreferredSize(new Dimension(330, 90));
        statusLabel2.setFont(StyleUtil.MAIN_FONT);
        statusLabel2.setPreferredSize(new Dimension(265, 0));
        // This monospaced font replaces MAIN_FONT set two lines above. The fixed width of 265 was
        // sized for this font.
        statusLabel2.setFont(new Font("Monospaced", Font.PLAIN, 12));
        statusLabel2.setMaximumSize(new Dimension(265, 18));
        statusLabel2.setMinimumSize(new Dimension(265, 18));
        // setBackground only shows when the label is opaque, which the next call makes it.
        statusLabel2.setBackground(Color.white);
        statusLabel2.setOpaque(true);
        statusLabel2.setToolTipText("If an error status is reported, search the help for it");

        actionButton.setEnabled(false);
        generalScroll.getViewport().setBackground(Color.white);

        generalScroll.setAlignmentX(0.0F);
        certPanel.setLayout(borderLayout);
        listLabel.setText("Available (IPSec) Certificate/Key files");
        actionButton.setText("Manage...");
        actionButton.setIcon(Icons.SETTINGS_16);
        actionButton.addActionListener(this);

        splitPanel.setLayout(splitLayout);

        errorPanel2.setLayout(errorLayout);
        gridPanel.setLayout(gridLayout);

        actionPanel.setMaximumSize(new Dimension(430, 140));
        actionPanel.setBorder(new EmptyBorder(1, 1, 4, 0));  // Set outside Empty Border
        actionPanel.setPreferredSize(new Dimension(430, 135));
        actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.Y_AXIS));

        helpButton2.setText("Help");
        helpButton2.setIcon(Icons.HELP_ICON_16);
        helpButton2.addActionListener(this);
        helpButton2.setToolTipText("Click to get help with Test Server Admnistration");
        StyleUtil.Apply(helpButton2);

        buttonPanel3.setLayout(buttonLayout2);
        buttonPanel3.setBorder(emptyBorder2);
        certPanel.setBorder(BorderFactory.createRaisedBevelBorder());

        // A null constraint is used because buttonPanel uses a BoxLayout, which ignores
        // constraints.
        buttonPanel.add(focusComponent, null);
        buttonPanel.add(tabbedPane, null);
        // The order of these tabs fixes the index that selectedIndex refers to. Reordering them
        // makes a stored index point at a different tab.
        tabbedPane.add(generalPanel, "General");
        tabbedPane.add(ethernetPanel, "Ethernet");
        tabbedPane.add(interfacePanel, "Wi-Fi");
        tabbedPane.add(certPanel, "Certificate Files");
        tabbedPane.add(limitPanel, "Meta Data");
        tabbedPane.add(errorsPanel1, "Info");
        tabbedPane.add(cpuBuffersPanel, "CPUs/Buffers");
        certPanel.add(listScrollPane, "Center");
        certPanel.add(listPanel, "South");

        // This sits in bottomPanel, which has no layout manager, so its placement is absolute. x =
        // 2 lines up with ipLabel above it, and its width of 310 ends just before the SSH port
        // column at x = 315.
        hostField.setBounds(2, 25, 310, 20);

        StyleUtil.Apply(sshAddressField);
        sshAddressField.setBounds(155, 50, 310, 20);
        sshAddressField.setToolTipText("Enter the SSH IP Address of the TS");
        // Edits are picked up through property change events rather than a document listener. The
        // frame therefore learns of a change when the field commits a value, not on each
        // keystroke.
        sshAddressField.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent event)
            {
                TsAdminFrame.this.fieldChanged();
            }
        });

        StyleUtil.Apply(sshAddressCheck);
        sshAddressCheck.setToolTipText(Strings.InHtml("Set the IP Address to use accessing the TS via SSH.<br/>" +
                "Only needs to be set when different from the Management IP Address or Proxied Real Address"));
        sshAddressCheck.setFont(StyleUtil.BOLD_FONT);
        // The check box ends at x = 102 and sshAddressField starts at x = 155, which leaves room
        // for the bold label text.
        sshAddressCheck.setBounds(2, 50, 100, 20);
        sshAddressCheck.addActionListener(this);

        // applyButton sits on the same row as hostField (y = 25), just to the right of the SSH
        // port field.
        applyButton.setBounds(375, 25, 90, 20);

        bottomPanel.add(sshAddressCheck);
        bottomPanel.add(sshAddressField);
        bottomPanel.add(hostField);
        bottomPanel.add(applyButton);

        errorPanel2.add(errorLabel, BorderLayout.NORTH);
        errorPanel2.add(gridPanel, BorderLayout.SOUTH);
        gridPanel.add(addButton);
        gridPanel.add(copyButton);
        gridPanel.add(editButton);
        splitPanel.add(buttonPanel3, BorderLayout.SOUTH);
        buttonPanel3.add(horizontalStrut);
        buttonPanel3.add(helpButton2);
        buttonPanel3.add(glueLeft);
        buttonPanel3.add(closeButton);
        buttonPanel3.add(glueRight);
        buttonPanel3.add(Box.createHorizontalStrut(5));
        ipLabel.setBounds(2, 5, 296, 20);
        bottomPanel.add(ipLabel);
        mainPanel.add(buttonPanel, BorderLayout.CENTER);
        mainPanel.add(bottomPanel2, BorderLayout.SOUTH);
        // The server list is on the left of the split and the details are on the right. A divider
        // at 180 pixels is the initial width of the list.
        mainSplit.add(errorPanel2, "left");
        mainSplit.add(mainPanel, "right");
        errorScrollPane2.getViewport().add(serverList);
        errorPanel2.add(errorScrollPane2, BorderLayout.CENTER);
        splitPanel.add(mainSplit, BorderLayout.CENTER);
        // The divider location is set after both sides are added, so the split pane uses this
        // value instead of the preferred sizes of its children.
        mainSplit.setDividerLocation(180);

        listPanel.add(actionButton);
        networkTab.add(generalScroll, BorderLayout.CENTER);
        networkTab.add(captureButtonsPanel, BorderLayout.NORTH);
        captureButtonsPanel.add(autoResizeCheck);
        StyleUtil.Apply(autoResizeCheck);
        autoResizeCheck.addActionListener(this);
        autoResizeCheck.setToolTipText("Uncheck to let columns expand with a horizontal scrollbar");
        captureButtonsPanel.add(mtuLabel);
        mtuLabel.setVisible(false);
        captureButtonsPanel.add(forceStopButton);
        forceStopButton.addActionListener(this);
        forceStopButton.setVisible(false);
        generalScroll.getViewport().add(tsTable, null);
        interfacePanel.setLayout(interfaceLayout);
        interfacePanel.setBorder(BorderFactory.createRaisedBevelBorder());
        interfacePanel.add(scanPanel, null);
        interfacePanel.add(interfaceScrollPane, null);
        interfaceScrollPane.getViewport().add(wifiTable, null);
        scanPanel.add(reloadButton);
        reloadButton.addActionListener(this);
        reloadButton.setToolTipText("Scan WLAN for SSIDs");
        scanPanel.add(aggregateScanButton);
        aggregateScanButton.addActionListener(this);
        aggregateScanButton.setToolTipText("Scan multiple WLANs for SSIDs");

        modemPanel.setLayout(modemLayout);
        modemPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        modemPanel.add(sshPanel);
        modemPanel.add(modemScrollPane, null);
        modemScrollPane.getViewport().add(wwanTable, null);
        remotePanel.add(teamViewerBox);
        teamViewerBox.addActionListener(this);
        remotePanel.add(adbStatusButton);
        adbStatusButton.addActionListener(this);
        adbStatusButton.setToolTipText("Scan UE for ADB Status");
        remotePanel.add(disconnectButton);
        disconnectButton.addActionListener(this);
        disconnectButton.setToolTipText("Upgrade UE Application");
        remotePanel.add(remoteSetupButton);
        remoteSetupButton.addActionListener(this);
        remoteSetupButton.setToolTipText(Strings.InHtml("Run handset_setup.py on selected phones"));
        remotePanel.add(teamViewerButton);
        teamViewerButton.addActionListener(this);
        teamViewerButton.setEnabled(false);
        teamViewerButton.setToolTipText(Strings.InHtml(
                "Get TeamViewer ID from Phone then either directly launch<br/>" +
                        "TeamViewer Client or just provide the TeamViewer ID<br/>" +
                        "See Help Documentation for all the details and requirements"));
        sshPanel.add(wwanUpgradeButton);
        wwanUpgradeButton.addActionListener(this);
        wwanUpgradeButton.setToolTipText("Upgrade WWAN Modem");
        bodyPanel.setLayout(new BorderLayout());
        bodyPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        bodyPanel.add(remotePanel, BorderLayout.NORTH);
        bodyPanel.add(mainSplitPane, BorderLayout.CENTER);

        mainSplitPane.setLeftComponent(ueScrollPane);
        mainSplitPane.setRightComponent(connectionState);
        // 85 pixels is the starting height or width of the UE table within the split. The
        // connection state panel gets the rest.
        mainSplitPane.setDividerLocation(85);
        ueScrollPane.getViewport().add(ueTable, null);
        generalPanel.add(generalScrollPane, null);
        generalScrollPane.getViewport().add(generalTable, null);

        // This needs the table's column model to hold at least one column already; if it has none,
        // getColumn(0) throws.
        generalTable.getColumnModel().getColumn(0).setMinWidth(50);
        bottomPanel2.add(buttonPanel2, null);
        footerPanel.add(statusLabel, null);
        footerPanel.add(helpButton, null);
        footerPanel.add(statusLabel2, null);
        footerPanel.add(abortButton, null);
        actionPanel.add(footerPanel);
        buttonPanel2.add(actionPanel, null);
        // The return value is unused. The call only dereferences actionBarPanel, so a null panel
        // fails here instead of deeper in the layout code.
        actionBarPanel.hashCode();

        actionBarPanel.setBorder(new EmptyBorder(2, 0, 2, 0));
        actionBarPanel.setPreferredSize(new Dimension(930, 80));
        actionBarPanel.setMaximumSize(new Dimension(730, 80));
        // actionBarPanel also has no layout manager. Its buttons are placed on a grid of two rows
        // at y = 5 and y = 32, with columns at x = 5, 95, 185 and 295. The preferred width of 930
        // is larger than the maximum of 730, and the BoxLayout parent limits it to the maximum.
        actionBarPanel.setLayout(null);
        actionPanel.add(actionBarPanel);

        applyButton2.setBounds(5, 5, 90, 25);
        applyButton2.setText("Recycle");
        applyButton2.setIcon(Icons.RECYCLE_16);
        applyButton2.setToolTipText("Recycle the selected Test Server");

        applyButton2.addActionListener(this);
        applyButton2.setMargin(StyleUtil.CHECKBOX_INSETS);
        actionBarPanel.add(applyButton2);
        upgradeButton.setEnabled(false);
        upgradeButton.setBounds(95, 5, 90, 25);
        upgradeButton.setText("Upgrade");
        upgradeButton.setToolTipText("Upgrade the selected Test Server");

        upgradeButton.addActionListener(this);
        upgradeButton.setIcon(Icons.UPGRADE_16);
        upgradeButton.setMargin(StyleUtil.CHECKBOX_INSETS);
        actionBarPanel.add(upgradeButton);
        addButton2.setEnabled(false);
        addButton2.setBounds(185, 5, 110, 25);
        addButton2.setText("Configure");
        addButton2.setToolTipText("Configure the selected Test Server");

        addButton2.addActionListener(this);
        addButton2.setMargin(StyleUtil.CHECKBOX_INSETS);
        addButton2.setIcon(Icons.SETTINGS_16);
        actionBarPanel.add(addButton2);

        startButton.setMargin(StyleUtil.BUTTON_INSETS);
        startButton.setText("Connect");
        startButton.addActionListener(this);
        startButton.setBounds(5, 32, 90, 25);
        startButton.setToolTipText("Launch utility terminal/shell window to TS");
        startButton.setIcon(Icons.TERMINAL_16);
        actionBarPanel.add(startButton);

        restartButton.setText("Logs");
        restartButton.addActionListener(this);
        restartButton.setBounds(95, 32, 90, 25);
        restartButton.setToolTipText("Retrieve Test Server Log files");
        restartButton.setIcon(Icons.LOGS_16);
        actionBarPanel.add(restartButton);
        debugButton.setMargin(StyleUtil.CHECKBOX_INSETS);
        debugButton.setText("Debug/Trace");
        debugButton.addActionListener(this);
        debugButton.setBounds(185, 32, 110, 25);
        debugButton.setToolTipText("Set Debug Mode and/or Trace Level on Test Server");
        debugButton.setIcon(Icons.DEBUG_16);
        actionBarPanel.add(debugButton);

        closeButton2.setMargin(StyleUtil.CHECKBOX_INSETS);
        closeButton2.setText("VW2.0");
        closeButton2.addActionListener(this);
        closeButton2.setBounds(295, 32, 60, 25);
        closeButton2.setToolTipText("VW2.0 Test Information");
        actionBarPanel.add(closeButton2);

        abortButton.setMargin(StyleUtil.CHECKBOX_INSETS);
        abortButton.addActionListener(this);
        // abortButton's bounds mean nothing here because it is added to footerPanel, whose
        // BoxLayout sizes it from the preferred size instead.
        abortButton.setBounds(325, 32, 25, 20);
        abortButton.setPreferredSize(new Dimension(25, 20));
        abortButton.setToolTipText("Abort all tests running on this TS");

        buttonPanel2.add(horizontalGlue);
        mainPanel.add(bottomPanel, BorderLayout.NORTH);

        bottomPanel.add(limitProcessesBox);
        StyleUtil.Apply(limitProcessesBox);
        limitProcessesBox.setFont(StyleUtil.BOLD_FONT);
        // Each row in the absolute layout below is positioned from maxRows, so all of them move
        // together if the base offset changes.
        limitProcessesBox.setBounds(2, maxRows, 160, 20);
        limitProcessesBox.addActionListener(this);
        limitProcessesBox.setToolTipText(Strings.InHtml(
                "Limits the # of TS-Processes on the TS when TS-License supports more than one.<br/>" +
                        "Requires a license and a TS in the correct configuration"));

        bottomPanel.add(forceProcessCombo);
        StyleUtil.Apply(forceProcessCombo);
        forceProcessCombo.setBounds(165, maxRows, 55, 20);
        forceProcessCombo.addActionListener(this);
        forceProcessCombo.setToolTipText(Strings.InHtml(
                "Limits the # of TS-Processes on the TS when TS-License supports more than one.<br/>" +
                        "Requires a license and a TS in the correct configuration"));

        bottomPanel.add(autoCheckBox);
        StyleUtil.Apply(autoCheckBox);
        autoCheckBox.setFont(StyleUtil.BOLD_FONT);
        autoCheckBox.setBounds(245, maxRows, 180, 20);
        autoCheckBox.addActionListener(this);
        autoCheckBox.setToolTipText(Strings.InHtml(
                "Enable multiple control cores on the TS.<br/>" +
                        "Requires a license and a TS in the correct configuration"));

        bottomPanel.add(sshPortLabel);
        StyleUtil.Apply(sshPortLabel);
        sshPortLabel.setFont(StyleUtil.BOLD_FONT);
        sshPortLabel.setBounds(315, 5, 60, 20);

        bottomPanel.add(sshPortField);
        StyleUtil.Apply(sshPortField);
        // 22 is the default SSH port. The tooltip limits entries to 1 through 65535.
        sshPortField.setValue(22L);
        sshPortField.setBounds(315, 25, 55, 20);
        sshPortField.setToolTipText(Strings.InHtml(
                "Set the port used for SSH communication to the TS from TAS and Client.<br/>" +
                        "Default value is 22 and should not be changed unless using Proxy, NAT, or other special routing.<br/>" +
                        "Range allowed is 1 to 65535.<br/>" +
                        "The TAS will determine the IP address to use for SSH in this precedence order:<br/>" +
                        "User defined SSH Address, Proxied Real Address, or Management IP Address"));
        sshPortField.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent event)
            {
                TsAdminFrame.this.fieldChanged();
            }
        });

        bottomPanel.add(licenseField);
        StyleUtil.Apply(licenseField);
        // The license field only displays a value. Any change comes through browseButton2 beside
        // it, not by typing.
        licenseField.setEditable(false);
        licenseField.setBounds(130, maxRows + 30, 275, 20);

        bottomPanel.add(licenseLabel);
        StyleUtil.Apply(licenseLabel);
        licenseLabel.setFont(StyleUtil.BOLD_FONT);
        licenseLabel.setBounds(2, maxRows + 30, 125, 20);
        bottomPanel.add(browseButton2);
        StyleUtil.Apply(browseButton2);
        browseButton2.setFont(StyleUtil.BOLD_FONT);
        browseButton2.setBounds(405, maxRows + 30, 25, 20);
        browseButton2.addActionListener(this);
        bottomPanel.add(userGroupLabel);
        StyleUtil.Apply(userGroupLabel);
        userGroupLabel.setBounds(2, maxRows + 55, 125, 20);
        userGroupLabel.setFont(StyleUtil.BOLD_FONT);
        bottomPanel.add(userGroupCombo);
        StyleUtil.Apply(userGroupCombo);
        userGroupCombo.setBounds(130, maxRows + 55, 275, 20);
        userGroupCombo.addActionListener(this);
        userGroupCombo.setToolTipText(Strings.InHtml("Set to a user group to prevent Test Operators outside<br/>" +
                                                             "the user group from viewing/using this Test Server"));
        listScrollPane.getViewport().add(certList);
        certList.setFont(StyleUtil.MAIN_FONT);

        limitPanel.setLayout(new BorderLayout());
        limitPanel.add(limitScrollPane, BorderLayout.CENTER);

        errorsPanel1.setLayout(new BorderLayout());
        errorsPanel1.add(errorScrollPane, BorderLayout.CENTER);
        errorScrollPane.getViewport().add(errorTable, null);

        errorTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        errorPanel1.add(errorsHelpButton);
        errorPanel1.add(clearErrorsButton);
        errorsPanel1.add(errorPanel1, BorderLayout.SOUTH);
        clearErrorsButton.addActionListener(this);
        clearErrorsButton.setIcon(Icons.DELETE_ICON_16);
        clearErrorsButton.setToolTipText(Strings.InHtml("Delete the recent errors and warnings for the TS"));
        errorsHelpButton.setToolTipText("Click to get information about the TS Info/Errors/Warnings tab");
        StyleUtil.Apply(helpButton);
        errorsHelpButton.addActionListener(this);
        limitPanel.add(eastPanel, BorderLayout.NORTH);
        eastPanel.setLayout(new BorderLayout());
        eastPanel.add(metaToolBar, BorderLayout.SOUTH);
        eastPanel.add(infoPane, BorderLayout.NORTH);

        // This is guidance text only. Turning off editing keeps it fixed, and matching the toolbar
        // background makes it look like a label.
        infoPane.setText("Click F5 in test case fields to select Meta Data");
        infoPane.setEnabled(true);
        infoPane.setEditable(false);
        // The background is copied from metaToolBar, so the info text blends into the area above
        // the toolbar.
        infoPane.setBackground(metaToolBar.getBackground());

        final FlowLayout librarianToolBarLayout = new FlowLayout();
        librarianToolBarLayout.setVgap(2);
        librarianToolBarLayout.setHgap(1);
        librarianToolBarLayout.setAlignment(FlowLayout.LEFT);
        metaToolBar.setLayout(librarianToolBarLayout);
        metaToolBar.setFloatable(false);
        metaToolBar.add(metaAddButton);
        metaAddButton.setIcon(Icons.NEW_ICON_16);
        metaAddButton.setPreferredSize(new Dimension(25, 20));
        metaToolBar.add(addLicenseButton);
        addLicenseButton.setIcon(Icons.REMOVE_ICON_16);
        addLicenseButton.setPreferredSize(new Dimension(25, 20));
        metaAddButton.addActionListener(this);
        addLicenseButton.addActionListener(this);
        metaToolBar.add(new JLabel(" "));
        metaToolBar.add(editLicenseButton);
        editLicenseButton.setIcon(Icons.CUT_ICON_16);
        editLicenseButton.setPreferredSize(new Dimension(25, 20));
        metaToolBar.add(metaCopyButton);
        metaCopyButton.setIcon(Icons.COPY_ICON_16);
        metaCopyButton.setPreferredSize(new Dimension(25, 20));
        metaToolBar.add(metaPasteButton);
        metaPasteButton.setIcon(Icons.PASTE_ICON_16);
        metaPasteButton.setPreferredSize(new Dimension(25, 20));

        metaToolBar.add(new JLabel(" "));

        metaToolBar.add(browseButton);

        browseButton.setIcon(Icons.UP_ICON_16);
        browseButton.setPreferredSize(new Dimension(25, 20));
        metaToolBar.add(metaDownButton);
        metaDownButton.setIcon(Icons.DOWN_ICON_16);
        metaDownButton.setPreferredSize(new Dimension(25, 20));

        editLicenseButton.addActionListener(this);
        metaCopyButton.addActionListener(this);
        metaPasteButton.addActionListener(this);
        browseButton.addActionListener(this);
        metaDownButton.addActionListener(this);

        StyleUtil.Apply(metaAddButton);
        StyleUtil.Apply(addLicenseButton);
        StyleUtil.Apply(editLicenseButton);
        StyleUtil.Apply(metaCopyButton);
        StyleUtil.Apply(metaPasteButton);
        StyleUtil.Apply(browseButton);
        StyleUtil.Apply(metaDownButton);
        // Each mnemonic is a distinct letter, so the keyboard shortcuts do not clash. A lowercase
        // letter still maps to the same key as its uppercase form, so 'u' and 'U' share a key.
        metaAddButton.setMnemonic('A');
        editLicenseButton.setMnemonic('u');
        metaCopyButton.setMnemonic('C');
        metaPasteButton.setMnemonic('P');
        browseButton.setMnemonic('U');
        metaDownButton.setMnemonic('n');
        // applyButton's mnemonic is set here with the meta data buttons, but it belongs to the
        // Apply button in the general area.
        applyButton.setMnemonic('E');
        addLicenseButton.setMnemonic('D');
        metaAddButton.setToolTipText("Add a new row");
        editLicenseButton.setToolTipText("Cut the selected rows to clipboard");
        metaCopyButton.setToolTipText("Copy the selected rows to clipboard");
        metaPasteButton.setToolTipText("Paste the clipboard meta data");
        addLicenseButton.setToolTipText("Delete the selected rows");
        browseButton.setToolTipText("Move the selected rows up");
        metaDownButton.setToolTipText("Move the selected rows down");

        limitScrollPane.setViewportView(dataContext);
        // Edits to the meta data table mark the frame as changed in the same way as edits to the
        // profile table.
        dataContext.tableModel.addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(final TableModelEvent event)
            {
                TsAdminFrame.this.fieldChanged();
            }
        });

        // Restore the previously selected tab
        if (selectedIndex >= 0 && selectedIndex < tabbedPane.getTabCount())
        {
            tabbedPane.setSelectedIndex(selectedIndex);
        }

        // Only one of the two hostField tooltips is applied. The return below skips the plain one
        // when IP discovery is allowed.
        if (allowIpDiscovery)
        {
            hostField.setToolTipText(Strings.InHtml(
                    "Leave blank to let TAS discover TS management IP Address via TS Registration.<br/>" +
                            "If you already know the correct address, enter it, however it might be replaced.<br/>" +
                            "When the TAS receives registration message, it will match the reported hostname<br/>" +
                            "to a provisioned TS name and associate the sender's IP Address with the matching TS.<br/>" +
                            "Make sure all TSs are provisioned with names that match their configured hostnames."));
            // This return must be the last step of this branch; any setup added after the if block
            // would be skipped when discovery is allowed.
            return;
        }
        hostField.setToolTipText("Enter the Management IP Address of the TS");
    }
}
