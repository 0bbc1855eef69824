/*
 * Swing internal frame that lists systems under test, filters them, and adds, edits or deletes
 * them through request messages to the server. The full, sorted list lives in entries, loaded from
 * ConfigInfoCache. applyFilter rebuilds sutListModel from it as a filtered view, and selecting one
 * row fills the General and Meta Data tabs through showSut. The mode is carried by widget state:
 * an enabled Cancel button means editing or adding, and a disabled list means adding. The Save
 * button and dispose use this to choose between saveExistingSut and commitNewSut. The addElement,
 * modifyElement and deleteElement notifications change entries from outside the frame's own
 * actions.
 */
package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.xml.system.CreateSutReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.DeleteSutReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.ModifySutReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Frame for managing SUTs
 */
@SuppressWarnings("unused")
public final class SutAdminFrame extends SSEJInternalFrame implements CoastSutChangeNotificationInterface, ActionListener {

    /** Selection option that adds a user group of 0, available to every test operator */
    private static final IdNamePair everyoneGroup = new IdNamePair(0, "Available to Everyone");

    /**
     * Index of the last single row selected in view mode. While Cancel is enabled, the list
     * selection listener puts the selection back to this index, so the user cannot switch SUTs in
     * the middle of an edit. It starts at -1, before any row has been chosen.
     */
    private int lastSelectedIndex;

    /** The name of a Sut to select after add. */
    private String selectName;

    /** Whether the user has the right to add, edit and delete SUTs. */
    private boolean hasPermission;

    /** The entries in the list */
    private final List<SutListEntry> entries;

    /**
     * Working copy that is sent to the server. showSut refills it from the shown SUT, and the add
     * dialog sets its name. commitNewSut or saveExistingSut then overwrite it with the field
     * values before the request. The Connect button also reads its management address, username
     * and port.
     */
    private final SutInfo editSut;
    /**
     * The SUT being shown. For a list selection it is the same SutInfo object held by the list
     * entry, so copying into it in saveExistingSut changes the cached entry in place. During an
     * add it is the new, unsaved object built in actionPerformed.
     */
    private SutInfo currentSut;
    private Border panelBorder;
    private static ImageIcon icon;

    /**
     * Set to this frame at the end of initialize and back to null in dispose. getInstance
     * therefore returns null before initialization finishes, after a failed construction, and
     * after the frame is closed.
     */
    private static SutAdminFrame instance;

    /**
     * Shared server connection used by sendRequest; its getLastError text is shown when a send
     * returns null.
     */
    private final ServerConnection client;

    /**
     * Returns the open frame or null, with no lazy creation, so callers must handle null.
     */
    public final static SutAdminFrame getInstance() {
        return instance;
    }

    /** Constructor */
    SutAdminFrame() {
        // These defaults give view mode with nothing selected. The final fields are assigned here,
        // before the try block, so they exist even if widget setup below throws.
        lastSelectedIndex = -1;
        selectName = null;
        hasPermission = false;
        client = ServerConnection.getInstance();
        entries = new ArrayList<>();
        editSut = new SutInfo();
        currentSut = new SutInfo();
        try {
            // Cleared first and set again only by initialize, so a frame whose setup fails inside
            // this try block is never published through getInstance.
            instance = null;
            panelBorder = BorderFactory.createEmptyBorder(10,5,0,0);
            BorderFactory.createEmptyBorder(5,5,0,5);
            BorderFactory.createEmptyBorder(5,5,0,5);
            BorderFactory.createEmptyBorder(5,5,0,5);
            this.rightPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            this.rightPanel.setLayout(new BorderLayout());
            this.rightPanel.setBorder(this.panelBorder);
            this.rightPanel.setMinimumSize(new Dimension(400, 305));
            this.rightPanel.setPreferredSize(new Dimension(400, 305));
            this.rightPanel.setToolTipText("");
            this.setClosable(true);
            BorderLayout contentLayout;
            (contentLayout = new BorderLayout()).setVgap(2);
            this.getContentPane().setLayout(contentLayout);
            // The split pane fills the center of the content pane; bottomPanel is added to the
            // south further down.
            this.getContentPane().add(this.splitPane);
            // The horizontal split puts the list on the left and the details on the right.
            this.splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
            this.splitPane.setLeftComponent(this.listPanel);
            this.splitPane.setRightComponent(this.rightPanel);
            this.rightPanel.add(this.tabs, "Center");
            this.metaDataPanel.setLayout(new BorderLayout());
            this.metaDataPanel.add(this.metaDataScroll, "Center");
            this.metaDataPanel.add(this.metaDataNorthPanel, "North");
            this.metaDataNorthPanel.setLayout(new BorderLayout());
            this.metaDataNorthPanel.add(this.metaDataToolBar, "South");
            this.metaDataNorthPanel.add(this.metaDataHint, "North");
            // The hint is read-only and takes the toolbar's background, so it reads as a label
            // rather than an input.
            this.metaDataHint.setText("Click F5 in test case fields to select Meta Data");
            this.metaDataHint.setEnabled(true);
            this.metaDataHint.setEditable(false);
            this.metaDataHint.setBackground(this.metaDataToolBar.getBackground());
            FlowLayout toolBarLayout;
            (toolBarLayout = new FlowLayout()).setVgap(2);
            toolBarLayout.setHgap(1);
            toolBarLayout.setAlignment(FlowLayout.LEFT);
            this.metaDataToolBar.setLayout(toolBarLayout);
            this.metaDataToolBar.setFloatable(false);
            this.metaDataToolBar.add(this.addRowButton);
            this.addRowButton.setIcon(Icons.NEW_ICON_16);
            this.addRowButton.setPreferredSize(new Dimension(25, 20));
            this.metaDataToolBar.add(this.deleteRowButton);
            this.deleteRowButton.setIcon(Icons.REMOVE_ICON_16);
            this.deleteRowButton.setPreferredSize(new Dimension(25, 20));
            // Every toolbar, list, edit and bottom button registers this frame as its
            // ActionListener. All clicks therefore arrive in actionPerformed, which tells them
            // apart by comparing the event source by identity.
            this.addRowButton.addActionListener(this);
            this.deleteRowButton.addActionListener(this);
            this.metaDataToolBar.add(new JLabel(" "));
            this.metaDataToolBar.add(this.cutButton);
            this.cutButton.setIcon(Icons.CUT_ICON_16);
            this.cutButton.setPreferredSize(new Dimension(25, 20));
            this.metaDataToolBar.add(this.copyButton);
            this.copyButton.setIcon(Icons.COPY_ICON_16);
            this.copyButton.setPreferredSize(new Dimension(25, 20));
            this.metaDataToolBar.add(this.pasteButton);
            this.pasteButton.setIcon(Icons.PASTE_ICON_16);
            this.pasteButton.setPreferredSize(new Dimension(25, 20));
            this.metaDataToolBar.add(new JLabel(" "));
            this.metaDataToolBar.add(this.moveUpButton);
            this.moveUpButton.setIcon(Icons.UP_ICON_16);
            this.moveUpButton.setPreferredSize(new Dimension(25, 20));
            this.metaDataToolBar.add(this.moveDownButton);
            this.moveDownButton.setIcon(Icons.DOWN_ICON_16);
            this.moveDownButton.setPreferredSize(new Dimension(25, 20));
            this.cutButton.addActionListener(this);
            this.copyButton.addActionListener(this);
            this.pasteButton.addActionListener(this);
            this.moveUpButton.addActionListener(this);
            this.moveDownButton.addActionListener(this);
            StyleUtil.Apply(this.addRowButton);
            StyleUtil.Apply(this.deleteRowButton);
            StyleUtil.Apply(this.cutButton);
            StyleUtil.Apply(this.copyButton);
            StyleUtil.Apply(this.pasteButton);
            StyleUtil.Apply(this.moveUpButton);
            StyleUtil.Apply(this.moveDownButton);
            this.addRowButton.setMnemonic('A');
            this.cutButton.setMnemonic('u');
            this.copyButton.setMnemonic('C');
            this.pasteButton.setMnemonic('P');
            this.moveUpButton.setMnemonic('U');
            this.moveDownButton.setMnemonic('n');
            this.editButton.setMnemonic('E');
            this.deleteRowButton.setMnemonic('D');
            this.addRowButton.setToolTipText("Add a new row");
            this.cutButton.setToolTipText("Cut the selected rows to clipboard");
            this.copyButton.setToolTipText("Copy the selected rows to clipboard");
            this.pasteButton.setToolTipText("Paste the clipboard meta data");
            this.deleteRowButton.setToolTipText("Delete the selected rows");
            this.moveUpButton.setToolTipText("Move the selected rows up");
            this.moveDownButton.setToolTipText("Move the selected rows down");
            this.metaDataScroll.setViewportView(this.metaDataTable);
            this.tabs.addTab("General", null, this.generalPanel, null);
            this.tabs.addTab("Meta Data", null, this.metaDataPanel, null);
            // The General tab uses absolute positioning: each label sits at x=10 and its field at
            // x=130. Rows step down by roughly 23 to 31 pixels, so moving or adding a row means
            // adjusting the bounds of the rows below it by hand.
            this.generalPanel.setLayout(null);
            this.generalPanel.setPreferredSize(new Dimension(450, 200));
            this.ipLabel.setBounds(10, 10, 120, 20);
            this.generalPanel.add(this.ipLabel);
            this.ipLabel.setText("IP Address");
            this.ipField.setBounds(130, 10, 220, 20);
            this.generalPanel.add(this.ipField);
            this.typeLabel.setText("Type");
            this.typeLabel.setBounds(10, 36, 120, 20);
            this.generalPanel.add(this.typeLabel);
            this.typeField.setPreferredSize(new Dimension(300, 25));
            this.typeField.setBounds(130, 36, 220, 20);
            this.generalPanel.add(this.typeField);
            this.usernameField.setBounds(130, 65, 220, 20);
            this.generalPanel.add(this.usernameField);
            this.usernameLabel.setBounds(10, 65, 120, 20);
            this.generalPanel.add(this.usernameLabel);
            this.usernameLabel.setText("Username");
            this.passwordField.setBounds(130, 96, 220, 20);
            this.generalPanel.add(this.passwordField);
            this.passwordLabel.setBounds(10, 96, 120, 20);
            this.generalPanel.add(this.passwordLabel);
            this.passwordLabel.setText("Password");
            this.confirmPasswordField.setPreferredSize(new Dimension(140, 25));
            this.confirmPasswordField.setBounds(130, 123, 220, 20);
            this.generalPanel.add(this.confirmPasswordField);
            this.confirmLabel.setText("Confirm");
            this.confirmLabel.setBounds(10, 123, 120, 20);
            this.generalPanel.add(this.confirmLabel);
            // The management address field gets its own row beneath its label, indented to x=20,
            // so the Connect button fits beside it at x=252.
            this.mgmtIpField.setBounds(20, 171, 230, 20);
            this.generalPanel.add(this.mgmtIpField);
            this.mgmtIpLabel.setBounds(10, 148, 190, 20);
            this.generalPanel.add(this.mgmtIpLabel);
            this.mgmtIpLabel.setText("Management IP Address");
            // Connect starts disabled. The list selection listener enables it for a single
            // selected SUT, and edit and add modes disable it again.
            this.connectButton.setEnabled(false);
            this.connectButton.setBounds(252, 171, 100, 20);
            this.generalPanel.add(this.connectButton);
            this.connectButton.setMargin(new Insets(2, 0, 2, 0));
            this.connectButton.setText("Connect");
            this.connectButton.setIcon(Icons.TERMINAL_16);
            this.connectButton.addActionListener(this);
            this.connectButton.setToolTipText("Launch utility terminal/shell window to SUT");
            this.privateGroupLabel.setBounds(10, 230, 120, 20);
            this.generalPanel.add(this.privateGroupLabel);
            this.userGroupCombo.setBounds(130, 230, 220, 20);
            this.generalPanel.add(this.userGroupCombo);
            this.userGroupCombo.setToolTipText(Strings.InBoldHtml("Set to a user group to prevent Test Operators outside<br/>the user group from viewing/using this SUT"));
            this.sshPortLabel.setBounds(50, 200, 80, 20);
            this.generalPanel.add(this.sshPortLabel);
            this.sshPortField.setBounds(130, 200, 55, 20);
            this.generalPanel.add(this.sshPortField);
            this.rightPanel.add(this.editButtonPanel, "South");
            FlowLayout editButtonLayout;
            (editButtonLayout = new FlowLayout()).setVgap(1);
            editButtonLayout.setHgap(1);
            this.editButtonPanel.setLayout(editButtonLayout);
            // Edit starts disabled; the selection listener enables it only when exactly one SUT is
            // selected and the user has permission.
            this.editButton.setEnabled(false);
            this.editButtonPanel.add(this.editButton);
            this.editButton.setText("Edit");
            this.editButton.setIcon(Icons.EDIT_ICON_16);
            this.editButton.addActionListener(this);
            this.editButtonPanel.add(this.cancelButton);
            this.cancelButton.setText("Cancel");
            this.cancelButton.addActionListener(this);
            this.listPanel.setLayout(new BorderLayout());
            this.listPanel.add(this.listScroll);
            this.listScroll.setViewportView(this.sutList);
            this.sutList.setModel(this.sutListModel);
            // Multiple-interval selection, so several SUTs can be deleted at once.
            this.sutList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            this.listPanel.add(this.listButtonPanel, "South");
            FlowLayout listButtonLayout;
            (listButtonLayout = new FlowLayout()).setVgap(1);
            listButtonLayout.setHgap(1);
            this.listButtonPanel.setLayout(listButtonLayout);
            this.listButtonPanel.add(this.addButton);
            this.addButton.setText("Add");
            this.addButton.setIcon(Icons.NEW_ICON_16);
            this.addButton.addActionListener(this);
            this.listButtonPanel.add(this.deleteButton);
            this.deleteButton.setText("Delete");
            this.deleteButton.setIcon(Icons.REMOVE_ICON_16);
            this.deleteButton.addActionListener(this);
            // Delete stays disabled until a selection exists; setViewMode and the selection
            // listener also require hasPermission.
            this.deleteButton.setEnabled(false);
            this.listPanel.add(this.filterField, "North");
            this.filterField.setToolTipText("Filter SUTs by matching Name or IP Address or Type");

            this.setIconifiable(true);
            this.setMaximizable(true);
            this.setTitle("System Under Test Administration");
            this.setAlignmentX(Component.LEFT_ALIGNMENT);
            this.setClosable(true);
            this.setMinimumSize(new Dimension(550, 400));
            this.setPreferredSize(new Dimension(675,450));
            this.setSize(new Dimension(675,450));
            this.setResizable(true);
            this.getContentPane().add(this.bottomPanel, "South");
            this.bottomPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            // The bottom panel runs along the X axis: Help, then glue, Close, then glue.
            this.bottomPanel.setLayout(new BoxLayout(this.bottomPanel, BoxLayout.X_AXIS));
            this.bottomPanel.add(this.helpButton);
            this.helpButton.setText("Help");
            this.helpButton.setIcon(Icons.HELP_ICON_16);
            this.helpButton.addActionListener(this);
            this.bottomPanel.add(this.leftGlue);
            this.bottomPanel.add(this.closeButton);
            this.closeButton.setText("Close");
            this.closeButton.addActionListener(this);
            this.bottomPanel.add(this.rightGlue);

            // Set background to white for data entry TextFields
            this.ipField.setBackground(Color.white);
            this.mgmtIpField.setBackground(Color.white);
            this.sshPortField.setBackground(Color.white);
            this.typeField.setBackground(Color.white);
            this.passwordField.setBackground(Color.white);
            this.confirmPasswordField.setBackground(Color.white);
            this.usernameField.setBackground(Color.white);

            this.ipField.setToolTipText("The SUT's testing IP Address");
            this.mgmtIpField.setToolTipText("The SUT's management/admin IP Address");
            this.sshPortField.setToolTipText("The SUT's management/admin SSH port");
            this.typeField.setToolTipText("A string to define its role or actual device type");
            this.passwordField.setToolTipText("The SUT management account's password");
            this.confirmPasswordField.setToolTipText("Confirmation of the password");
            this.usernameField.setToolTipText("The username for accessing the management console of the SUT");
            this.addButton.setToolTipText("Add a SUT to the system");
            this.deleteButton.setToolTipText("Delete SUT(s) from the system");

            StyleUtil.ApplyAll(this.generalPanel);
            this.ipLabel.setFont(StyleUtil.BOLD_FONT);
            this.ipField.setFont(StyleUtil.MAIN_FONT);
            this.typeLabel.setFont(StyleUtil.BOLD_FONT);
            this.typeField.setFont(StyleUtil.MAIN_FONT);
            this.usernameLabel.setFont(StyleUtil.BOLD_FONT);
            this.passwordField.setFont(StyleUtil.MAIN_FONT);
            this.passwordLabel.setFont(StyleUtil.BOLD_FONT);
            this.confirmPasswordField.setFont(StyleUtil.MAIN_FONT);
            this.confirmLabel.setFont(StyleUtil.BOLD_FONT);
            this.mgmtIpField.setFont(StyleUtil.MAIN_FONT);
            this.mgmtIpLabel.setFont(StyleUtil.BOLD_FONT);
            this.sshPortField.setFont(StyleUtil.MAIN_FONT);
            this.sshPortLabel.setFont(StyleUtil.BOLD_FONT);
            this.connectButton.setFont(StyleUtil.BOLD_FONT);
            this.privateGroupLabel.setFont(StyleUtil.BOLD_FONT);

            // Initialize the frame
            this.initialize();

            setHelpTopic("help/mng/suts/sutover.htm", MainMenu.getInstance());
            setName("SUT Admin");
            setResizable(true);
            // The icon is stored in a static field, so every instance of the frame sees the same
            // value.
            icon = loadIcon(icon, "/sut_16x16.png");
        } catch (Exception ex) {
            // Any exception during setup is only printed, not rethrown. The frame object still
            // reaches the caller, possibly partly built, and instance stays null if initialize did
            // not reach its assignment.
            ex.printStackTrace();
        }
    }

    /**
     * Applies the filter text in the list filter field to the list.
     */
    final void applyFilter() {
        final int size = entries.size();
        SutListEntry entry;
        String filter = filterField.getText().toLowerCase();
        // The selection is read before the model is cleared, because clearing the model drops the
        // list selection and fires the selection listener.
        SutListEntry oldSelected = sutList.getSelectedValue();
        sutListModel.clear();
        for (int i=0; i < size; i++) {
            entry = entries.get(i);
            if ((filter == null) || (filter.length() == 0) ||
                entry.sut.getName().toLowerCase().contains(filter) ||
                entry.sut.getIp().toLowerCase().contains(filter) ||
                entry.sut.getType().toLowerCase().contains(filter))
            {
                sutListModel.addElement(entry);
            }
        }
        // Reselects the same entry object when it survived the filter, which refills the fields
        // through the selection listener. An entry that was filtered out is not found, and the
        // list is left without a selection.
        if (oldSelected != null) {
            sutList.setSelectedValue(oldSelected, true);
        }
    }

    /** Add, Edit, Delete, Close, Show SUT */
    @Override
    @SuppressWarnings({"ConstantConditions"})
    public final void actionPerformed(ActionEvent ae) {
        // Single dispatcher for all buttons and the filter field; each branch compares the event
        // source by identity with one widget.
        final Object oSource = ae.getSource();
        SutInfo info;

        if (this.closeButton == oSource) {
            ClientLog.log("SUT.close");
            dispose();
        } else if (this.cancelButton == oSource) {
            ClientLog.log("SUT.canceled edit");
            setViewMode();
        } else if (this.filterField == oSource) {
            applyFilter();
        } else if (this.editButton == oSource) {
            // Edit doubles as Save. An enabled Cancel means the frame is already editing or
            // adding. Because the list is disabled only in add mode, an enabled list leads to
            // saveExistingSut and a disabled one to commitNewSut. Otherwise the click enters edit
            // mode.
            if (this.cancelButton.isEnabled()) {
                if (this.sutList.isEnabled()) {
                    saveExistingSut();
                } else {
                    commitNewSut();
                }
            } else {
                this.setEditMode();
            }
        } else if (this.deleteButton == oSource) {
            ClientLog.log("SUT.delete");
            // One confirmation covers every selected row; each selected SUT is then deleted with
            // its own request.
            final int[] selectedIndexes = this.sutList.getSelectedIndices();
            if ((selectedIndexes == null) || (selectedIndexes.length <= 0)) {
                this.showErrorAndFocus("A SUT is not selected", false, this.sutList);
            } else {
                int userJoptionChoice;
                if ((userJoptionChoice = JOptionPane.showConfirmDialog(this,
                        "Delete these SUT(s) and all of their associated data. \nContinue?",
                        "Delete SUT", JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE)) == JOptionPane.YES_OPTION) {
                    // Nothing in this loop changes sutListModel, so the selected indexes stay
                    // valid on every pass. The first failed request returns at once: earlier
                    // deletions stay done and later ones are not attempted.
                    for (final int index : selectedIndexes) {
                        ClientLog.log("SUT.deleting " + this.sutListModel.get(index).sut.getName());
                        final DeleteSutReqMessage req = new DeleteSutReqMessage();
                        info = this.sutListModel.get(index).sut;
                        req.setIdNamePair(new IdNamePair(info.getId(), info.getName()));
                        final ServerResponse resp;
                        // Request id 8 is used for the delete here. sendRequest returns null when
                        // the message could not be sent, and the connection's last error is then
                        // shown.
                        if ((resp = this.sendRequest(8, req)) == null) {
                            this.showErrorAndFocus("Error sending delete SUT request to the server: " + this.client.getLastError(), false, null);
                            return;
                        }
                        if (resp.getStatusCode() != 200) {
                            this.showResponseError(resp);
                            return;
                        }

                        // After each successful delete the frame returns to view mode and the
                        // detail fields are emptied.
                        this.resetAfterSave(true);
                        clearFields();

                        ClientLog.log("SUT.delete OK");
                    }
                }
            }
        } else if (this.addButton == oSource) {
            // Add starts from an empty SutInfo, or from a copy of the shown fields when a row is
            // selected, so a new SUT can be made as a duplicate of an existing one.
            info = new SutInfo();
            // Setup the new info object with anything the previous selection,
            // if any, had - in case this is just a duplicate SUT
            if (this.sutList.getSelectedIndex() >= 0) {
                // copyFieldsTo takes the name and id from currentSut and everything else from the
                // widgets; the name is replaced later by the one typed in the dialog.
                copyFieldsTo(info);
            }
            // The order matters. The copy above is taken first because clearing the selection
            // fires the listener, which empties the fields; showSut then refills them from the
            // copy.
            this.sutList.clearSelection();
            final SutInfo si = info;

            ClientLog.log("SUT.add");
            this.showSut(si);

            final JPanel jp = new JPanel();
            final JLabel lbl = new JLabel("Name");
            // The name field is limited to characters from space through tilde, with 64 passed as
            // the second argument, the same limit that commitNewSut's invalid-name message states.
            final RegExTextField nameField = new RegExTextField("[\\x20-\\x7E]", 64);

            StyleUtil.Apply(nameField);
            StyleUtil.Apply(lbl);

            Component[] components;
            (components = new Component[]{lbl, nameField})[0].setBounds(5, 0, 100, 20);
            components[1].setBounds(105, 0, 275, 20);
            jp.setLayout(null);
            nameField.setText(si.getName());
            jp.add(lbl);
            jp.add(nameField);
            jp.setPreferredSize(new Dimension(430, 50));

            // The focuser is queued with invokeLater, so it runs on a later pass of the event
            // queue rather than before ShowOkCancelInput is called below.
            final SutNameValidator val = new SutNameValidator(this, nameField);
            SwingUtilities.invokeLater(new SutNameFocuser(this, nameField));

            Object answer = Dialogs.ShowOkCancelInput(this, jp, "Add New System Under Test", val);
            // Only an explicit Boolean.TRUE counts as OK. Any other answer, including null, clears
            // the fields and leaves the frame in view mode with no SUT selected.
            if (Boolean.TRUE != answer) {
                this.clearFields();
                return;
            }
            String txt;
            ClientLog.log("SUT.adding " + (txt = nameField.getText().trim()));
            // showSut already copied si into editSut, so editSut now holds the duplicated values
            // with the new name. currentSut keeps the old name until the save.
            this.editSut.setName(txt);
            // An empty IP is taken to mean a fresh SUT rather than a duplicate, so only then is
            // the type preset to GENERIC.
            if (si.getIp().length() == 0) {
                this.typeField.setText("GENERIC");
            }
            // Add mode disables the list. actionPerformed and dispose read that as the signal to
            // send a create rather than a modify request.
            this.setAddMode();
        } else if (this.helpButton == oSource) {
            ClientLog.log("SUT.Help");
            try {
                // Runs the root pane's "openHelp" action with this event. If that action is not
                // registered, the lookup yields null, and the resulting exception is caught and
                // only logged.
                this.getRootPane().getActionMap().get("openHelp").actionPerformed(ae);
            } catch (Exception ex) {
                ClientLog.log("SUT.Help failed to load: " + ex);
            }
        } else if (this.cutButton == oSource) {
            // The table buttons delegate straight to metaDataTable. Their enabled state is driven
            // by the table selection listener registered in initialize.
            this.metaDataTable.cutRows();
        } else if (this.copyButton == oSource) {
            this.metaDataTable.copyRows();
        } else if (this.pasteButton == oSource) {
            this.metaDataTable.pasteRows();
        } else if (this.moveUpButton == oSource) {
            this.metaDataTable.moveRowsUp();
        } else if (this.moveDownButton == oSource) {
            this.metaDataTable.moveRowsDown();
        } else if (this.addRowButton == oSource) {
            this.metaDataTable.addRow();
        } else if (this.deleteRowButton == oSource) {
            this.metaDataTable.deleteRows();
        } else if (this.connectButton == oSource) {
            // Connect passes the management address, username and SSH port from editSut, the copy
            // showSut last filled. Connect is enabled only in view mode, where those match the
            // fields.
            SshConnectDiag.ShowDialog(this, "help/mng/suts/connect_to_a_sut.htm",
                    "Connect to System Under Test Virtual Terminal", this.editSut.getMgmtIp(),
                    this.editSut.getUsername(), this.editSut.getSshPort());
        }
    }

    /** Set the User Interface to edit the selected SUT */
    private void setEditMode() {
        // Edit mode keeps the list enabled, unlike add mode, and leaves the Edit/Save button
        // enabled as it was; the selection listener then holds the selection on lastSelectedIndex.
        // The text fields become editable, but their enabled state was already set from
        // hasPermission in initialize. Table editing, the row buttons and the group combo follow
        // hasPermission directly.
        this.addButton.setEnabled(false);
        this.deleteButton.setEnabled(false);
        this.filterField.setEditable(false);
        this.editButton.setText("Save");
        this.editButton.setIcon(Icons.SAVE_ICON_16);
        this.cancelButton.setEnabled(true);
        this.editButton.setToolTipText("Save the SUT changes");
        this.cancelButton.setToolTipText("Cancel edit mode, discard changes");
        this.ipField.setEditable(true);
        this.mgmtIpField.setEditable(true);
        this.sshPortField.setEditable(true);
        this.typeField.setEditable(true);
        this.passwordField.setEditable(true);
        this.confirmPasswordField.setEditable(true);
        this.usernameField.setEditable(true);
        this.addRowButton.setEnabled(this.hasPermission);
        this.deleteRowButton.setEnabled(this.hasPermission);
        this.metaDataTable.setEditingEnabled(this.hasPermission);
        this.userGroupCombo.setEnabled(this.hasPermission);
        // Connect is off while editing; showSelectedSut also ties it to a disabled Cancel button.
        this.connectButton.setEnabled(false);
        this.setTitle("System Under Test Administration - " + this.currentSut.getName() + " <EDITING>");
    }

    /** Set the User Interface to enter a new SUT */
    private void setAddMode() {
        // Same widget states as edit mode with two differences: Save is enabled only with
        // permission, and the list is disabled so a selection change cannot interrupt the new SUT.
        this.addButton.setEnabled(false);
        this.deleteButton.setEnabled(false);
        this.filterField.setEditable(false);
        this.editButton.setText("Save");
        this.editButton.setIcon(Icons.SAVE_ICON_16);
        this.editButton.setEnabled(this.hasPermission);
        this.cancelButton.setEnabled(true);
        this.editButton.setToolTipText("Save the new SUT");
        this.cancelButton.setToolTipText("Cancel add mode, discard new SUT");
        this.ipField.setEditable(true);
        this.mgmtIpField.setEditable(true);
        this.sshPortField.setEditable(true);
        this.typeField.setEditable(true);
        this.passwordField.setEditable(true);
        this.confirmPasswordField.setEditable(true);
        this.usernameField.setEditable(true);
        this.addRowButton.setEnabled(this.hasPermission);
        this.deleteRowButton.setEnabled(this.hasPermission);
        this.metaDataTable.setEditingEnabled(this.hasPermission);
        this.connectButton.setEnabled(false);
        // This disabled list is the add-mode marker read by actionPerformed, dispose and
        // commitNewSut.
        this.sutList.setEnabled(false);
        this.userGroupCombo.setEnabled(this.hasPermission);
        this.setTitle("System Under Test Administration - " + this.editSut.getName() + " <ADDING>");
    }

    /**
     * Shows the selected entry only when indexOfListEntry finds its text in the visible model; an
     * entry with empty or unmatched text leaves the fields as they are. With several rows
     * selected, getSelectedValue gives the lowest selected row. Connect is enabled only outside
     * edit and add modes.
     */
    final void showSelectedSut() {
        SutListEntry cl;
        if (null == (cl = this.sutList.getSelectedValue())) {
            return;
        }
        int index;
        if ((index = this.indexOfListEntry(cl.toString())) < 0) {
            return;
        }
        this.showSut((cl = this.sutList.getSelectedValue()).sut);
        this.connectButton.setEnabled(!this.cancelButton.isEnabled());
    }

    /** Set the view state of the User Interface to view widget states */
    private void setViewMode() {
        // Returns to view mode. Add follows permission, while Delete and Edit also need a selected
        // row, and the fields are cleared when Edit cannot be used. All inputs become read-only
        // and every table button is disabled.
        this.addButton.setEnabled(this.hasPermission);
        this.deleteButton.setEnabled((this.hasPermission) && (this.sutList.getSelectedIndex() >= 0));
        this.editButton.setEnabled(this.deleteButton.isEnabled());
        if (!this.editButton.isEnabled()) {
            this.clearFields();
        }
        this.filterField.setEditable(true);
        this.editButton.setText("Edit");
        this.editButton.setIcon(Icons.EDIT_ICON_16);
        this.cancelButton.setEnabled(false);
        this.editButton.setToolTipText("Edit the SUT");
        this.cancelButton.setToolTipText("Cancel edit mode");
        this.ipField.setEditable(false);
        this.mgmtIpField.setEditable(false);
        this.sshPortField.setEditable(false);
        this.typeField.setEditable(false);
        this.passwordField.setEditable(false);
        this.confirmPasswordField.setEditable(false);
        this.usernameField.setEditable(false);
        this.addRowButton.setEnabled(false);
        this.deleteRowButton.setEnabled(false);
        this.cutButton.setEnabled(false);
        this.copyButton.setEnabled(false);
        this.pasteButton.setEnabled(false);
        this.moveUpButton.setEnabled(false);
        this.moveDownButton.setEnabled(false);
        this.metaDataTable.setEditingEnabled(false);
        this.userGroupCombo.setEnabled(false);
        this.sutList.setEnabled(true);
        this.setTitle("System Under Test Administration");
        // Reloading the selected SUT is what discards unsaved edits on Cancel, because showSut
        // refills every field from the stored SutInfo. After a cancelled add there is no
        // selection, so the fields were already cleared above.
        this.showSelectedSut();
    }

    /** Clear the SUT information from display and edit fields */
    public final void clearFields() {
        // Empties the display; the SSH port goes back to 22 rather than becoming blank.
        this.ipField.setText("");
        this.mgmtIpField.setText("");
        this.sshPortField.setValue(22L);
        this.typeField.setText("");
        this.passwordField.setText("");
        this.confirmPasswordField.setText("");
        this.usernameField.setText("");
        this.metaDataTable.clearRows();
        this.setTitle("System Under Test Administration");
    }

    /**
     * Returns the list entry for the specified SUT name
     * @param n The SUT name to search for
     * @return The list entry number corresponding to the SUT name or -1 of not found
     */
    private int indexOfListEntry(String n) {
        // Searches the visible, filtered model, so the returned index is a row of sutList. The
        // match is case-insensitive on each entry's text; empty-text entries never match, and null
        // or no match gives -1.
        if (n == null) return -1;
        final int size = this.sutListModel.size();
        for (int i=0; i < size; i++) {
            final SutListEntry list = this.sutListModel.get(i);
            if (list.toString().length() > 0 && (n.equalsIgnoreCase(list.toString()))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the specified SUT name in the SUT entry list.
     *
     * @param name SUT name to search for.
     * @return Returns index of the specified SUT name and -1 if not found.
     */
    public final int indexOfName(String name) {
        // Unlike indexOfListEntry, this searches entries, the full unfiltered list, so the index
        // is valid for entries and not for sutList. Null or empty names return -1, and the first
        // case-insensitive match wins.
        if ((name == null) || (name.length() == 0)) {
            return -1;
        }
        final int size = this.entries.size();
        SutListEntry sle;
        for (int i=0; i < size; i++) {
            sle = this.entries.get(i);
            if (sle.toString().length() > 0
                    && (name.equalsIgnoreCase(sle.toString()))) {
                return i;
            }
        }
        return -1;
    }

    /*------------------------------------------------------*
     * Overriden methods
     *------------------------------------------------------*/

    /** User pressed close button, save current or edits as appropriate. */
    @Override
    public final void dispose() {
        // Checks for unsaved work before closing. The field values are gathered into a new
        // SutInfo. In add mode the name comes from editSut, because currentSut still carries the
        // copied or empty name.
        final SutInfo info = new SutInfo();
        final String name = this.editSut.getName();
        boolean proceedWithDispose = true;
        this.copyFieldsTo(info);
        if (!this.sutList.isEnabled()) {
            info.setName(name);
        }
        // A prompt appears only while editing or adding, and only when the gathered values differ
        // from currentSut according to SutInfo.equals.
        if (this.cancelButton.isEnabled() && !(info.equals(this.currentSut))) {
            Boolean saveAnswer;
            // A null answer means Cancel: the method returns and the frame stays open in its
            // current mode.
            if ((saveAnswer = Dialogs.ShowYesNoCancel(this, "You have unsaved changes, would you like to save before exiting?", "Unsaved Changes")) == null) {
                return;
            }
            // Yes saves through the same path as the Save button; if validation or the request
            // fails, the save returns false and the frame stays open. No skips saving and closes,
            // discarding the changes.
            if (saveAnswer == Boolean.TRUE) {
                if (this.sutList.isEnabled()) {
                    proceedWithDispose = this.saveExistingSut();
                } else {
                    proceedWithDispose = this.commitNewSut();
                }
            }
        }
        if (proceedWithDispose) {
            this.setVisible(false);
            this.setVisible(false);
            // Clearing the static reference lets getInstance report that no frame is open.
            instance = null;
            super.dispose();
        }
    }

    /*------------------------------------------------------*
     * Initialization methods
     *------------------------------------------------------*/

    private void initialize() {
        // Runs last in the constructor, once every widget has been laid out. The permission check
        // with id 17 sets hasPermission, which gates add, edit and delete.
        hasPermission = AppContext.getInstance().hasPermission(17);
        instance = this;

        List<IdNamePair> privateGroups = AppContext.getUserGroups();
        // The everyone entry, id 0, is always at index 0. showSut falls back to it when a SUT's
        // group id is 0 or is not among this user's groups.
        userGroupCombo.addItem(everyoneGroup);
        for (final IdNamePair userGroup : privateGroups) {
            userGroupCombo.addItem(userGroup);
        }

        // Load up the cached list of SUTs
        SutAdminFrame frame = this;
        // Copies every SUT from ConfigInfoCache into entries in the cache's order; addElement
        // keeps later additions sorted as they are inserted.
        for (int i=0; i < ConfigInfoCache.getInstance().getSutCount(); i++) {
            frame.entries.add(new SutListEntry(ConfigInfoCache.getInstance().getSut(i)));
        }

        // The first fill happens before the selection listener below is registered, so it does not
        // trigger that listener.
        frame.applyFilter();

        //need to add this at the end of the initialization inorder to prevent any unecessary updates on list selection change
        this.sutList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public final void valueChanged(ListSelectionEvent e) {
                filterField.validate();
                // While editing or adding, any selection change is undone by going back to
                // lastSelectedIndex, so the shown SUT cannot change under the edit fields.
                if (cancelButton.isEnabled()) {
                    sutList.setSelectedIndex(lastSelectedIndex);
                    return;
                }

                final int[] selectedRows = sutList.getSelectedIndices();
                final int selectedRow = sutList.getSelectedIndex();

                // Exactly one row is selected: show it, remember its index for the edit guard, and
                // clear selectName. Edit and Delete follow permission, and Connect is enabled.
                if ((selectedRows.length == 1) && (selectedRow != -1)) {
                    selectName = null;
                    showSelectedSut();
                    lastSelectedIndex = selectedRow;
                    editButton.setEnabled(hasPermission);
                    connectButton.setEnabled(true);
                    deleteButton.setEnabled(hasPermission);
                } else if (selectedRows.length > 1) {
                    clearFields();
                    connectButton.setEnabled(false);
                    editButton.setEnabled(false);
                    deleteButton.setEnabled(hasPermission);
                } else if (selectedRow == -1) {
                    clearFields();
                    connectButton.setEnabled(false);
                    editButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                }
            }
        });

        // The table buttons follow two inputs: addRowButton, which is enabled only in edit or add
        // mode with permission, and whether a row is selected. For example, in view mode every
        // table button stays disabled even with a row selected. In edit mode with no row selected,
        // paste stays enabled while cut, copy, delete and the move buttons do not.
        metaDataTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                int r = metaDataTable.getSelectedRow();
                deleteRowButton.setEnabled(addRowButton.isEnabled() && r >= 0);
                cutButton.setEnabled(deleteRowButton.isEnabled());
                copyButton.setEnabled(deleteRowButton.isEnabled());
                pasteButton.setEnabled(addRowButton.isEnabled());
                moveUpButton.setEnabled(deleteRowButton.isEnabled());
                moveDownButton.setEnabled(deleteRowButton.isEnabled());
            }
        });

        // Inputs are enabled only with permission; without it the fields stay disabled even when
        // the edit modes make them editable.
        frame.ipField.setEnabled(hasPermission);
        frame.typeField.setEnabled(hasPermission);
        frame.mgmtIpField.setEnabled(hasPermission);
        frame.sshPortField.setEnabled(hasPermission);
        frame.confirmPasswordField.setEnabled(hasPermission);
        passwordField.setEnabled(hasPermission);
        frame.usernameField.setEnabled(hasPermission);
        frame.cancelButton.setEnabled(false);
        frame.editButton.setEnabled(false);
        // Edit and Cancel are disabled before setViewMode, so the frame begins in view mode.
        frame.setViewMode();
    }

    /**
     * Displays a SUT and makes it the current one. currentSut becomes the argument itself, not a
     * copy, and editSut is refilled from it with copyFrom.
     */
    private void showSut(SutInfo sut) {
        currentSut = sut;
        editSut.copyFrom(currentSut);
        ipField.setText(currentSut.getIp());
        passwordField.setText(currentSut.getPassword());
        confirmPasswordField.setText(currentSut.getPassword());
        mgmtIpField.setText(currentSut.getMgmtIp());
        sshPortField.setValue((long) currentSut.getSshPort());
        usernameField.setText(currentSut.getUsername());
        typeField.setText(currentSut.getType());
        metaDataTable.model.setRows(currentSut.getMetaData());
        // The combo first falls back to the everyone entry, then looks for the group with the
        // SUT's id. For example, an id of 12 that is not among this user's groups leaves
        // "Available to Everyone" selected, and a later save stores 0.
        userGroupCombo.setSelectedIndex(0); // everyone
        int ugid = currentSut.getPrivateUserGroup();
        if (ugid > 0) {
            for (int i = 0; i < userGroupCombo.getItemCount(); i++) {
                IdNamePair ug = userGroupCombo.getItemAt(i);
                if (ug.getId() == ugid) {
                    userGroupCombo.setSelectedIndex(i);
                    break;
                }
            }
        }
        setTitle("System Under Test Administration - " + currentSut.getName());
    }

    /**
     * Creates the SUT being added. It proceeds only in add mode, marked by the disabled list;
     * otherwise it reports an invalid name.
     */
    private boolean commitNewSut() {
        int selectedIndex = this.sutList.getSelectedIndex();

        if (!this.sutList.isEnabled()) {
            if (!validateFields()) {
                return false;
            }

            final CreateSutReqMessage req = new CreateSutReqMessage();
            final ServerResponse resp;

            // Id 0 is sent for the new SUT. The name set from the add dialog is kept, and every
            // other value is taken from the fields.
            this.editSut.setId(0);
            this.editSut.setIp(this.ipField.getText());
            this.editSut.setPassword(new String(this.passwordField.getPassword()));
            this.editSut.setUsername(this.usernameField.getText());
            this.editSut.setMgmtIp(this.mgmtIpField.getText());
            this.editSut.setSshPort(this.sshPortField.getLong().intValue());
            this.editSut.setType(this.typeField.getText());
            // The data IP is always sent empty, here and in copyFieldsTo.
            this.editSut.setDataIp("");
            int ugidx = this.userGroupCombo.getSelectedIndex();
            this.editSut.setPrivateUserGroup(this.userGroupCombo.getItemAt(ugidx).getId());
            this.editSut.getMetaData().clear();
            this.editSut.getMetaData().addAll(this.metaDataTable.model.rows);

            req.setSutInfo(this.editSut);

            // Request id 5 creates the SUT. A null response means it was not sent, and any status
            // other than 200 shows the server's message; in both cases the frame stays in add
            // mode.
            if ((resp = this.sendRequest(5, req)) == null) {
                this.showErrorAndFocus("Error sending add SUT data request to the server: " + this.client.getLastError(), false, null);
                return false;
            } else if (resp.getStatusCode() != 200) {
                this.showResponseError(resp);
                return false;
            }

            // On success, view mode re-enables the list. selectName is set so that addElement
            // selects the new entry when it is called with a SUT of that name.
            this.resetAfterSave(true);
            this.selectName = this.editSut.getName();
            showSelectedSut();

            ClientLog.log("SUT.add OK");

            // Select the newly added SUT again once the pending events have run
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Runs after the events already queued, so a selection made in the meantime is
                    // shown.
                    showSelectedSut();
                }
            });

            return true;
        } else {
            // Reached when the list is enabled, that is, when commitNewSut is called outside add
            // mode.
            this.showErrorAndFocus("Invalid SUT Name\nNo leading or trailing spaces\nMaximum length 64 characters", false, this.sutList);
        }
        return false;
    }

    private boolean saveExistingSut() {
        //request for changing SUT data
        ClientLog.log("SUT.saving " + this.sutList.getSelectedValue());
        int selectedIndex;

        // Modify needs a selected row; without one, the user is told the SUT does not exist.
        if ((selectedIndex = this.sutList.getSelectedIndex()) >= 0) {
            if (!validateFields()) {
                return false;
            }

            final ModifySutReqMessage req = new ModifySutReqMessage();
            final ServerResponse resp;

            // Name and id come from currentSut, so an edit never renames a SUT; all other values
            // are taken from the fields.
            copyFieldsTo(editSut);

            req.setSutInfo(editSut);

            // Updates the shown SUT only once the server accepts the change. If the request
            // fails, the local copy keeps the stored values and the frame stays in edit mode.

            if ((resp = this.sendRequest(7, req)) == null) {
                this.showErrorAndFocus("Error sending modify SUT data request to the server: " + this.client.getLastError(), false, null);
            } else if (resp.getStatusCode() != 200) {
                this.showResponseError(resp);
            } else {
                // currentSut is the object held by the list entry, so this copy updates the cached
                // entry directly rather than waiting for modifyElement.
                this.currentSut.copyFrom(editSut);
                this.resetAfterSave(true);
                ClientLog.log("SUT.saved OK");
                this.setViewMode();
                return true;
            }
        } else {
            this.showErrorAndFocus("SUT does not exist", false, this.sutList);
        }
        return false;
    }

    /**
     * Shows the error message of a failed response to the user
     */
    private void showResponseError(ServerResponse resp) {
        // Falls back to a fixed text when the response or its message is null. The dialog's parent
        // is the frame's container, not the frame itself.
        if ((resp == null) || (resp.getMessage() == null)) {
            ClientLog.log("SUT.error: Unable to process request");
            Dialogs.ShowErrorDialog(this.getParent(), "Unable to Process Request");
        } else {
            ClientLog.log("SUT.error: " + resp.getMessage());
            Dialogs.ShowErrorDialog(this.getParent(), resp.getMessage());
        }
    }

    /**
     * Reset the SUT state after update
     *
     * @param success Flag to indicate whether update was successful or not.
     */
    private void resetAfterSave(boolean success) {
        //disable the edit and cancel buttons.
        getRootPane().setDefaultButton(null);
        // Clears any default button of the root pane before returning to view mode.
        setViewMode();
    }


    /**
     * Logs and shows the message. A text field is then focused with all of its text selected so it
     * can be retyped; for a combo box only the editor text is selected, and other widgets such as
     * the list or a panel get no focus change.
     */
    private void showErrorAndFocus(String message, boolean wasAdd, JComponent comp) {
        ClientLog.log("SUT.error " + message);
        Dialogs.ShowErrorDialog(this, message);
        if (comp != null) {
            if (comp instanceof JTextField) {
                comp.requestFocus();
                ((JTextField) comp).select(0, ((JTextField) comp).getText().length());
            } else if (comp instanceof JComboBox) {
                ((JComboBox)comp).getEditor().selectAll();
            }
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure, which is shown and focused:
     * IP, management IP, SSH port, username, password, password match, then meta data names.
     */
    private final boolean validateFields() {
        // Pending cell edits are committed first, so the meta data check below sees what the user
        // typed in a cell still being edited.
        TableUtil.CompleteEdits(this.metaDataTable);
        // The testing IP is checked only while its field is visible; the management IP is always
        // checked.
        if (ipField.isVisible() && !SutInfo.ValidateIpAddress(this.ipField.getText())) {
            this.showErrorAndFocus("Invalid SUT IP Address", false, this.ipField);
            return false;
        }
        if (!SutInfo.ValidateIpAddress(this.mgmtIpField.getText())) {
            this.showErrorAndFocus("Invalid Management IP Address", false, this.mgmtIpField);
            return false;
        }
        try {
            // The port must lie between 1 and 65535 inclusive; for example, 0 or 70000 is refused
            // and the ValidationException's message is shown.
            this.sshPortField.getGTEandLTE("Management SSH Port", 1L, 65535L);
        } catch (ValidationException ve) {
            this.showErrorAndFocus(ve.getMessage(), false, this.sshPortField);
            return false;
        }
        boolean validUser = SutInfo.ValidateUserName(this.usernameField.getText());
        if (!validUser) {
            this.showErrorAndFocus("Invalid Username - Maximum length is 30 characters.", false, this.usernameField);
            return false;
        }
        // Both passwords are trimmed before comparing, so "secret " and "secret" count as a match.
        // The value saved afterwards is the untrimmed field text.
        String pw = new String(this.passwordField.getPassword()).trim();
        String confirmPw = new String(this.confirmPasswordField.getPassword()).trim();
        boolean validPassword = SutInfo.ValidatePassword(pw);
        if (!validPassword) {
            this.showErrorAndFocus("Invalid Password - Maximum length is 16 characters.", false, this.passwordField);
            return false;
        }
        if (!pw.equals(confirmPw)) {
            this.showErrorAndFocus("Passwords Do Not Match - Data Entry Error.", false, this.confirmPasswordField);
            return false;
        }
        List<NVPair> metaDatas = metaDataTable.model.rows;
        for (int i = 0; i < metaDatas.size(); i++) {
            NVPair nvp = metaDatas.get(i);
            // Every row needs a non-blank name. The message uses 1-based row numbers, so the row
            // at index 0 is reported as "Row 1". The meta data panel is passed as the focus target
            // but, being a panel, gets no focus.
            if (nvp.name == null || nvp.name.trim().length() == 0) {
                this.showErrorAndFocus("Invalid Meta Data on Row " + (i+1), false, this.metaDataPanel);
                return false;
            }
        }

        return true;
    }

    /**
     * Fills dst from the on-screen values, except that name and id come from currentSut. dst's
     * meta data list is emptied and then refilled with the table's rows.
     */
    private void copyFieldsTo(SutInfo dst) {
        dst.setName(currentSut.getName());
        dst.setId(currentSut.getId());
        dst.setIp(this.ipField.getText());
        dst.setPassword(new String(this.passwordField.getPassword()));
        dst.setUsername(this.usernameField.getText());
        dst.setMgmtIp(this.mgmtIpField.getText());
        dst.setSshPort(this.sshPortField.getLong().intValue());
        dst.setType(this.typeField.getText());
        dst.setDataIp("");
        int ugidx = this.userGroupCombo.getSelectedIndex();
        // The group id comes from the selected combo item; the everyone entry gives 0.
        dst.setPrivateUserGroup(this.userGroupCombo.getItemAt(ugidx).getId());
        dst.getMetaData().clear();
        dst.getMetaData().addAll(this.metaDataTable.model.rows);
    }

    /**
     * Serializes the request with formatMessage(true) and sends it under "PRODUCT" with the given
     * request id. Callers treat a null result as a failed send and a status other than 200 as a
     * refusal.
     */
    private final ServerResponse sendRequest(int reqId, SMSReqMessage req) {
        String msg;
        msg = req.formatMessage(true);
        return this.client.send(0, reqId, "PRODUCT", msg, 15000L);
    }

    /** Upadte the list when a new SUT is added */
    @Override
    public final void addElement(SutInfo info) {
        // Inserts a SUT in case-insensitive order of entry text, ahead of the first entry that
        // sorts after it. For example, with entries Alpha and Gamma, beta compares greater than
        // Alpha and less than Gamma, so it goes in at index 1.
        int size = this.entries.size();
        ClientLog.log("SUT.add: " + info.toString());
        int i;
        for (i=0; i < size; i++) {
            SutListEntry sle = this.entries.get(i);
            // Entries with empty text are skipped, both for the duplicate check and as insertion
            // points.
            if (sle.toString().length() > 0) {
                // A duplicate is only logged; the SUT is still inserted, so the list can hold two
                // entries with the same text.
                if (sle.toString().equalsIgnoreCase(info.toString())) {
                    ClientLog.log("SUT.duplicate found at " + i + " found: " + sle.toString());
                }
                if (info.toString().compareToIgnoreCase(sle.toString()) < 0) {
                    ClientLog.log("SUT.insert at " + i + " found: " + sle.toString());
                    this.entries.add(i, new SutListEntry(info));
                    break;
                }
            }
        }
        // i reaches size only when the loop ran to the end without inserting, meaning the SUT
        // sorts last and is appended.
        if (i >= size) {
            ClientLog.log("SUT.added it");
            this.entries.add(new SutListEntry(info));
        }
        applyFilter();
        // After refiltering, the row is selected and scrolled into view only when its name equals
        // selectName and the row is visible. i is reused here as the row in the filtered list.
        if ((!info.getName().equals(selectName)) || (-1 == (i = this.indexOfListEntry(selectName)))) {
            return;
        }
        ClientLog.log("SUT.selecting " + selectName);
        this.sutList.setSelectedIndex(i);
        final Rectangle cellRect = this.sutList.getCellBounds(i, i);
        this.sutList.scrollRectToVisible(cellRect);
        this.sutList.validate();
    }

    /** Update the SUT list when a SUT is modified */
    @Override
    public final void modifyElement(SutInfo info) {
        // Finds the entry by name in the full list and overwrites each field of its SutInfo in
        // place. The list model holds the same entry objects, so nothing is rebuilt or refiltered.
        // A SUT whose name is not found is ignored.
        ClientLog.log("SUT.modify: " + info.toString() + ":" + info.getName());
        // Matches by name. A rename by another client would not be found here.
        int modifiedIndex = this.indexOfName(info.getName());
        if (modifiedIndex != -1) {
            ClientLog.log("SUT.found it: " + modifiedIndex);
            final SutListEntry sle = this.entries.get(modifiedIndex);
            final SutInfo target = sle.sut;
            target.setId(info.getId());
            target.setIp(info.getIp());
            target.setDataIp(info.getDataIp());
            target.setMgmtIp(info.getMgmtIp());
            target.setSshPort(info.getSshPort());
            target.setName(info.getName());
            target.setPassword(info.getPassword());
            target.setUsername(info.getUsername());
            target.setSaveLevel(info.getSaveLevel());
            target.setType(info.getType());
            target.setPrivateUserGroup(info.getPrivateUserGroup());
            // The incoming meta data is copied into a new list before target's list is cleared, so
            // the values survive even when info and target share one list.
            final List<NVPair> metaData = new ArrayList<>(info.getMetaData());
            target.getMetaData().clear();
            target.getMetaData().addAll(metaData);
        }
    }

    /**
     * Remove the SUT from the list when a SUT is deleted
     */
    @Override
    @SuppressWarnings("unused")
	public final void deleteElement(SutInfo info) {
        // Removal is queued with invokeLater, so it runs on the event thread after the events
        // already waiting. The SUT is matched by id, only the first match is removed, and the
        // visible list is then rebuilt.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < entries.size(); i++) {
                    int find = info.getId();
                    SutListEntry entry = entries.get(i);
                    if (find == entry.sut.getId()) {
                        entries.remove(i);
                        applyFilter();
                        break;
                    }
                }
            }
        });
    }

    /*------------------------------------------------------*
     * Swing frame attributes...
     *------------------------------------------------------*/
    private final JSplitPane splitPane = new JSplitPane();
    private final JPanel listPanel = new JPanel();
    private final JPanel rightPanel = new JPanel();
    private final JButton cancelButton = new JButton();
    private final JLabel ipLabel = new JLabel();
    /**
     * Both IP fields filter input character by character to letters, digits, hyphen, colon, dot
     * and slash; the address itself is checked in validateFields.
     */
    private final JTextField ipField = new RegExTextField("[a-zA-Z0-9-:./]");
    private final JButton editButton = new JButton();
    private final JPasswordField confirmPasswordField = new JPasswordField();
    private final JLabel confirmLabel = new JLabel();
    private final JLabel mgmtIpLabel = new JLabel();
    private final JTextField mgmtIpField = new RegExTextField("[a-zA-Z0-9-:./]");
    private final JButton connectButton = new JButton();
    private final JLabel usernameLabel = new JLabel();
    private final JTextField usernameField = new JTextField();
    private final JPasswordField passwordField = new JPasswordField();
    private final JLabel passwordLabel = new JLabel();
    /**
     * Type accepts letters, digits and underscore, with 30 passed as the second argument.
     */
    private final JTextField typeField = new RegExTextField("[a-zA-Z0-9_]", 30);
    private final JLabel typeLabel = new JLabel();
    private final JScrollPane listScroll = new JScrollPane();
    private final JPanel listButtonPanel = new JPanel();
    private final JButton addButton = new JButton();
    private final JButton deleteButton = new JButton();
    /**
     * Displays sutListModel, the filtered view of entries.
     */
    private final JList<SutListEntry> sutList = new JList<>();
    /**
     * Paints a grey placeholder while the filter field is empty and restores the previous graphics
     * color afterwards.
     */
    private final FilterField filterField = new FilterField(this) {
        @Override
        public final void paint(Graphics g) {
            super.paint(g);
            if (getText().length() == 0) {
                final Color ocol = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                // The baseline is half the height plus half of the font height minus 5; for a
                // 20-pixel field and a 15-pixel font that gives 10 + 5 = 15.
                g.drawString("Filter by Name/IP/Type", 5, getHeight() / 2 +  (g.getFontMetrics().getHeight() - 5) / 2);
                g.setColor(ocol);
            }
        }
    };
    private final JPanel bottomPanel = new JPanel();
    private final JButton helpButton = new JButton();
    private final JButton closeButton = new JButton();
    private final Component leftGlue = Box.createHorizontalGlue();
    private final Component rightGlue = Box.createHorizontalGlue();
    private final JPanel generalPanel = new JPanel();
    /**
     * Holds only the entries that pass the filter; applyFilter rebuilds it from entries.
     */
    private final DefaultListModel<SutListEntry> sutListModel = new DefaultListModel<>();
    private final JTabbedPane tabs = new JTabbedPane();
    private final JPanel editButtonPanel = new JPanel();
    private final JPanel metaDataPanel = new JPanel();
    private final JScrollPane metaDataScroll = new JScrollPane();
    private final JPanel metaDataNorthPanel = new JPanel();
    private final JTextPane metaDataHint = new JTextPane();
    private final JToolBar metaDataToolBar = new JToolBar();
    /**
     * Its model's rows list is read directly by validateFields, copyFieldsTo and commitNewSut.
     */
    private final MetaDataTable metaDataTable = new MetaDataTable();
    private final JButton addRowButton = new JButton();
    private final JButton deleteRowButton = new JButton();
    private final JButton cutButton = new JButton();
    private final JButton copyButton = new JButton();
    private final JButton pasteButton = new JButton();
    private final JButton moveUpButton = new JButton();
    private final JButton moveDownButton = new JButton();

    private final JLabel privateGroupLabel = new JLabel("Private User Group");
    /**
     * Holds IdNamePair groups with the everyone entry first; showSut selects by id and
     * copyFieldsTo reads the selected id.
     */
    private final JComboBox<IdNamePair> userGroupCombo = new JComboBox<>();

    private final JLabel sshPortLabel = new JLabel("SSH Port");
    private final LongTextField sshPortField = new LongTextField(5, false);
}
