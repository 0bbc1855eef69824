/*
 * Shows the vertices held in ConfigInfoCache in a filterable list and lets the user view, add,
 * edit, delete and connection-test them through ServerConnection requests. The constructor builds
 * the Swing layout, reads the permission flag, fills vertexEntries from the cache and starts in
 * idle mode. filterList then copies the matching entries into listModel, and the selection
 * listener loads the chosen vertex into the address and port form. An enabled cancelButton marks
 * add or edit mode, and inEditMode tells edit from add. The notification methods addElement,
 * modifyElement and deleteElement keep vertexEntries in step with server-side changes.
 */
package com.minobex.sp.product.coast.client.apps.dunodal;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.Request;
import com.minobex.sp.comm.xml.system.RequestBuilder;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.client.CoastVertexChangeNotificationInterface;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.FilterField;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.AddVertexRequest;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.DeleteVertexRequest;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.ModifyVertexRequest;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.VertexInfo;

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
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Internal frame that keeps one reachable instance in a static field. Every button and the filter
 * field report to the single actionPerformed handler, which dispatches on the event source.
 */
public final class VertexAdminFrame
	extends SSEJInternalFrame
	implements CoastVertexChangeNotificationInterface, ActionListener {

	/**
	 * Shared by all instances; each construction reassigns it from loadIcon, passing in the
	 * current value.
	 */
	private static ImageIcon vertexIcon = null;

	/**
	 * List index of the last single selection, starting at -1; the selection listener forces the
	 * list back to it while add or edit mode is active.
	 */
	private int selectedIndex = -1;
	/**
	 * Name to select once addElement sees that vertex arrive; addVertex sets it after a successful
	 * add, and a new single selection clears it.
	 */
	private String selectedName = null;
	private final ServerConnection serverConnection;
	/**
	 * Working copy for the form; loadVertex fills it from originalVertex, and addVertex and
	 * saveVertex put form values into it before sending it.
	 */
	private final VertexInfo editVertex = new VertexInfo();
    /**
     * The vertex shown in the form; for a list selection it is the list item's own VertexInfo
     * object, so saveVertex's copyFrom updates that item directly, and dispose compares the form
     * against it.
     */
    private VertexInfo originalVertex = new VertexInfo();
    

    /**
     * Read once in the constructor; it gates the Add, Edit and Delete buttons in every mode
     * method.
     */
    private boolean permitted = false;
    /**
     * True only while an existing vertex is being edited; add mode leaves it false, but the cancel
     * button is still enabled.
     */
    private boolean inEditMode = false;

    /**
     * Every known vertex, whatever the filter; listModel holds only the subset that filterList
     * lets through, so list indices and indices into this list can differ.
     */
    private final List<VertexListItem> vertexEntries = new ArrayList<>();

    private final JSplitPane splitPane = new JSplitPane();
	private final JPanel listPanel = new JPanel();
	private final JPanel detailPanel = new JPanel();

	/**
	 * Set near the end of a successful construction and cleared by dispose, so getInstance returns
	 * null when no frame is open.
	 */
	private static VertexAdminFrame instance = null;

	private Border panelBorder;

	// Bottom Panel
	private final JButton cancelButton = new JButton();
	// Form Panel
	private final JLabel addressLabel = new JLabel();
	/**
	 * The pattern admits letters, digits, hyphen, colon, dot and slash; full address checking
	 * happens later in validateInput.
	 */
	private final JTextField addressField = new RegExTextField("[a-zA-Z0-9-:./]");
	private final JButton editButton = new JButton();
	private final JButton testConnectButton = new JButton();
	/**
	 * validateInput later bounds this value to 1 through 65535.
	 */
	private final LongTextField portField = new LongTextField(5, false);
	private final JLabel portLabel = new JLabel();
	private final JScrollPane listScrollPane = new JScrollPane();
	private final JPanel listButtonPanel = new JPanel();
	private final JButton addButton = new JButton();
	private final JButton deleteButton = new JButton();
	private final JList<VertexListItem> vertexList = new JList<>();
    /**
     * Passes this frame as the listener, so filter events reach actionPerformed and call
     * filterList.
     */
    private final FilterField filterField =
        new FilterField(this){
            // Draws a light gray hint over the empty field after normal painting and restores the
            // graphics color so other painting is unaffected.
            public final void paint(final Graphics g) {
                super.paint(g);
                if (this.getText().length() == 0) {
                    final Color saved = g.getColor();
                    g.setColor(Color.LIGHT_GRAY);
                    // The baseline centers the text vertically, e.g. a field 20 high with font
                    // height 15 gives y = 10 + 5 = 15.
                    g.drawString("Filter by Name/Address", 5, this.getHeight()/2 + (g.getFontMetrics().getHeight()-5)/2);
                    g.setColor(saved);
                }
            }
        };
	private final JPanel bottomPanel = new JPanel();
	private final JButton helpButton = new JButton();
	private final JButton closeButton = new JButton();
	private final Component leftGlue = Box.createHorizontalGlue();
	private final Component rightGlue = Box.createHorizontalGlue();
	private final JPanel formPanel = new JPanel();
	/**
	 * Model behind vertexList, rebuilt by filterList from vertexEntries on every filter or list
	 * change.
	 */
	private final DefaultListModel<VertexListItem> listModel = new DefaultListModel<>();
	private final JPanel buttonPanel = new JPanel();

    /**
     * Builds the UI, checks permission, loads the list and enters idle mode, in that order. The
     * selection listener is attached only after the initial load and idle mode. Any exception is
     * printed and swallowed, so a failure part way leaves instance null.
     */
    VertexAdminFrame() {
        serverConnection = ServerConnection.getInstance();

        try {
        	instance = null;
        	
        	final VertexAdminFrame self = this;
            final int gap = 5;
            // Top inset 10 and left inset 5 for the detail panel, from a gap of 5.
            panelBorder = BorderFactory.createEmptyBorder(gap*2, gap, 0, 0);
            BorderFactory.createEmptyBorder(gap, gap, 0, gap);
            BorderFactory.createEmptyBorder(gap, gap, 0, gap);
            BorderFactory.createEmptyBorder(gap, gap, 0, gap);

            detailPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            detailPanel.setLayout(new BorderLayout());

            detailPanel.setBorder(panelBorder);
            detailPanel.setMinimumSize(new Dimension(430,305));
            detailPanel.setPreferredSize(new Dimension(430,305));

            setClosable(true);
            BorderLayout x = new BorderLayout();
            x.setVgap(2);
            getContentPane().setLayout(x);
            getContentPane().add(splitPane);
            splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);


            splitPane.setLeftComponent(listPanel);
            splitPane.setRightComponent(detailPanel);


            detailPanel.add(formPanel, BorderLayout.CENTER);
            FlowLayout flowLayout1 = new FlowLayout();
            flowLayout1.setVgap(2);
            flowLayout1.setHgap(1);
            flowLayout1.setAlignment(FlowLayout.LEFT);
            editButton.setMnemonic('E');
            // With no layout manager the form relies on fixed bounds: labels at x 10, fields at x
            // 130, rows at y 10 and 36.
            formPanel.setLayout(null);
            formPanel.setPreferredSize(new Dimension(550, 200));
            addressLabel.setBounds(10, 10, 120, 20);
            formPanel.add(addressLabel);
            addressLabel.setText("Address");
            addressField.setBounds(130, 10, 220, 20);
            formPanel.add(addressField);
            portLabel.setText("Port");
            portLabel.setBounds(10, 36, 120, 20);
            formPanel.add(portLabel);
            portField.setPreferredSize(new Dimension(300, 25));
            portField.setBounds(130, 36, 220, 20);
            formPanel.add(portField);
            testConnectButton.setEnabled(false);
            testConnectButton.setBounds(142, 171, 140, 20);
            formPanel.add(testConnectButton);
            testConnectButton.setMargin(new Insets(2, 0, 2, 0));
            testConnectButton.setText("Test Connect");
            testConnectButton.setIcon(Icons.TERMINAL_16);
            testConnectButton.addActionListener(self);
            testConnectButton.setToolTipText("Launch utility terminal/shell window to Vertex");
            detailPanel.add(buttonPanel, BorderLayout.SOUTH);
            FlowLayout flowLayout2 = new FlowLayout();
            flowLayout2.setVgap(1);
            flowLayout2.setHgap(1);
            buttonPanel.setLayout(flowLayout2);
            editButton.setEnabled(false);
            buttonPanel.add(editButton);
            editButton.setText("Edit");
            editButton.setIcon(Icons.EDIT_ICON_16);
            editButton.addActionListener(self);
            buttonPanel.add(cancelButton);
            cancelButton.setText("Cancel");
            cancelButton.addActionListener(self);
            listPanel.setLayout(new BorderLayout());
            listPanel.add(listScrollPane);
            listScrollPane.setViewportView(vertexList);
            vertexList.setModel(listModel);
            // Multiple selection supports bulk delete; the listener enables Edit and Test Connect
            // only for exactly one selected item.
            vertexList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            listPanel.add(listButtonPanel, BorderLayout.SOUTH);
            FlowLayout flowLayout3 = new FlowLayout();
            flowLayout3.setVgap(1);
            flowLayout3.setHgap(1);
            listButtonPanel.setLayout(flowLayout3);
            listButtonPanel.add(addButton);
            addButton.setText("Add");
            addButton.setIcon(Icons.NEW_ICON_16);
            addButton.addActionListener(self);
            listButtonPanel.add(deleteButton);
            deleteButton.setText("Delete");
            deleteButton.setIcon(Icons.REMOVE_ICON_16);
            deleteButton.addActionListener(self);
            deleteButton.setEnabled(false);
            listPanel.add(filterField, BorderLayout.NORTH);
            filterField.setToolTipText("Filter Vertexes by matching Name or Address");

            this.setIconifiable(true);
            this.setMaximizable(true);
            this.setTitle("Vertex Administration");
            this.setAlignmentX(Component.LEFT_ALIGNMENT);
            this.setClosable(true);
            this.setMinimumSize(new Dimension(550, 400));
            this.setPreferredSize(new Dimension(675, 450));
            this.setSize(new Dimension(675, 450));
            this.setResizable(true);
            this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
            bottomPanel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
            bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
            bottomPanel.add(helpButton, null);
            helpButton.setText("Help");
            helpButton.setIcon(Icons.HELP_ICON_16);
            helpButton.addActionListener(self);
            bottomPanel.add(leftGlue, null);
            bottomPanel.add(closeButton, null);
            closeButton.setText("Close");
            closeButton.addActionListener(self);
            bottomPanel.add(rightGlue, null);

            addressField.setBackground(Color.white);
            portField.setBackground(Color.white);
            addressField.setToolTipText("The Vertex's IP Address");
            portField.setToolTipText("The port of the Vertext");
            addButton.setToolTipText("Add a Vertex to the system");
            deleteButton.setToolTipText("Delete Vertex(es) from the system");
            // Fonts are set right after ApplyAll, so these are the last font settings made on
            // these components.
            StyleUtil.ApplyAll(formPanel);
            addressLabel.setFont(StyleUtil.BOLD_FONT);
            addressField.setFont(StyleUtil.MAIN_FONT);
            portLabel.setFont(StyleUtil.BOLD_FONT);
            portField.setFont(StyleUtil.MAIN_FONT);
            testConnectButton.setFont(StyleUtil.BOLD_FONT);

            final VertexAdminFrame frame = this;
            // Checked once here, so a change in permission is not seen until a new frame is built.
            permitted = AppContext.getInstance().hasPermission(17);
            instance = frame;

            // Fills the list before idle mode runs, so idle mode computes button states against an
            // already populated but unselected list.
            frame.populateFromServer();
            frame.setIdleMode();


            vertexList.addListSelectionListener(
                new ListSelectionListener() {
                    public final void valueChanged(ListSelectionEvent e) {
                        filterField.validate();

                        // Can only select multiple items if not in edit or add mode
                        if (cancelButton.isEnabled()) {
                            // In add or edit mode the selection is pinned to the stored index;
                            // setting it fires this listener again, and that call returns through
                            // this same branch.
                            vertexList.setSelectedIndex(frame.selectedIndex);
                            return;
                        }

                        final int[] selected = vertexList.getSelectedIndices();
                        final int first = vertexList.getSelectedIndex();

                        // A single valid selection clears selectedName, loads the vertex into the
                        // form, stores its index and enables the actions the permission allows.
                        if (selected.length == 1 && first != -1) {
                            frame.selectedName = null;
                            frame.updateSelectedVertex();
                            frame.selectedIndex = first;
                            frame.editButton.setEnabled(permitted);
                            frame.testConnectButton.setEnabled(true);
                            frame.deleteButton.setEnabled(permitted);
                            frame.setViewMode();
                        } else if (selected.length > 1) {
                            // Several selected items clear the form and leave only Delete enabled,
                            // subject to permission.
                            frame.clearFields();
                            frame.testConnectButton.setEnabled(false);
                            frame.editButton.setEnabled(false);
                            frame.deleteButton.setEnabled(permitted);
                            frame.setIdleMode();
                        } else if (first == -1) {
                            // With no selection all item actions are disabled and the form is
                            // emptied.
                            frame.clearFields();
                            frame.testConnectButton.setEnabled(false);
                            frame.editButton.setEnabled(false);
                            frame.deleteButton.setEnabled(false);
                            frame.setIdleMode();
                        }
                    }
                });

            setHelpTopic("help/mng/dunodal/vertexover.htm", MainMenu.getInstance());
            setName("Vertex Admin");
            setResizable(true);
            
            vertexIcon = loadIcon(vertexIcon, "/vertex_16x16.png");            
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }
    
    /**
     * Returns null before a construction finishes or after dispose has run.
     */
    public static VertexAdminFrame getInstance() {
        return instance;
    }


    /**
     * Routes each source to its action. Edit doubles as Save, and the enabled state of the cancel
     * button decides which one a click means.
     */
    public final void actionPerformed(final ActionEvent e) {
        final Object source = e.getSource();
        final VertexAdminFrame self = this;

        if (closeButton == source) {
            ClientLog.log("Vertex.close");
            dispose();
        } else if (cancelButton == source) {
            ClientLog.log("Vertex.canceled edit");
            // setViewMode reloads the selected vertex through updateSelectedVertex, discarding
            // form edits; after an add there is no selection, so the form is cleared instead.
            setViewMode();
        } else if (filterField == source) {
            filterList();
        } else if (editButton == source) {
            // Cancel enabled means add or edit mode is active, so the click saves; inEditMode
            // picks modify over add.
            if (cancelButton.isEnabled()) {
                if (inEditMode) {
                    saveVertex();
                } else {
                    addVertex();
                }
            } else {
                // Enters edit mode: the detail panel is enabled, the list and the other list
                // actions are locked, and the button becomes Save.
                SSEJFrame.EnableComps(self.detailPanel, true);
                self.inEditMode = true;
                self.addButton.setEnabled(false);
                self.deleteButton.setEnabled(false);
                self.filterField.setEditable(false);
                self.editButton.setText("Save");
                self.editButton.setIcon(Icons.SAVE_ICON_16);
                self.cancelButton.setEnabled(true);
                self.editButton.setToolTipText("Save the Vertex changes");
                self.cancelButton.setToolTipText("Cancel edit mode, discard changes");
                self.addressField.setEditable(true);
                self.portField.setEditable(true);
                self.testConnectButton.setEnabled(false);
                self.vertexList.setEnabled(false);
                self.setTitle("Vertex Administration - " + self.originalVertex.getName() + " <EDITING>");
            }
        } else if (deleteButton == source) {
            ClientLog.log("Vertex.delete");
            // Deletes the selected items one request at a time; the first failed send or non-200
            // status stops the loop, and items deleted before it stay deleted.
            final int[] modelIndexes = self.vertexList.getSelectedIndices();
            if (modelIndexes != null && modelIndexes.length > 0) {
                int option;
            	if ((option = JOptionPane.showConfirmDialog(self, "Delete these Vertex(es) and all of their associated data. \nContinue?", "Delete Vertex", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) == JOptionPane.YES_OPTION) {

                    for (int modelIndex : modelIndexes) {
                        // Items are not removed here; listModel changes only when deleteElement
                        // runs, so the indices read above still match the model during the loop.
                        final VertexInfo vertex = listModel.get(modelIndex).vertex;
                        ClientLog.log("Vertex.deleting " + vertex.getName());

                        final DeleteVertexRequest deleteRequest = new DeleteVertexRequest();
                        deleteRequest.setVertex(vertex);

                        ServerResponse response;
                        // A null response means the send failed, so the connection's last error is
                        // shown; only status 200 counts as success.
                        if ((response = self.sendRequest(86, deleteRequest)) == null) {
                            self.showErrorAndFocus("Error sending delete Vertex request to the server: " + serverConnection.getLastError(), false, null);
                            return;
                        }
                        if (response.getStatus() != 200) {
                            self.showServerError(response);
                            return;
                        }

                        self.finishSave(true);
                        self.clearFields();
                        ClientLog.log("Vertex.delete OK");
                    }

                }
            } else {
                self.showErrorAndFocus("A Vertex is not selected", false, vertexList);
            }
        } else if (addButton == source) {
        	// If an item is selected, the new vertex gets that item's id and name plus the current
        	// address and port, e.g. selecting "alpha" prefills the name dialog with "alpha".
        	final VertexInfo newVertex = new VertexInfo();
        	if (vertexList.getSelectedIndex() >= 0) {
                copyFormToVertex(newVertex);
            }
            // Clearing the selection fires the listener, which empties the form; loadVertex runs
            // after it so the new values are not wiped.
            vertexList.clearSelection();

            ClientLog.log("Vertex.add");
            self.loadVertex(newVertex);

            final JPanel getNamePanel = new JPanel();
            final JLabel nameLabel = new JLabel("Name");
            // Name is limited to printable ASCII and at most 64 characters. VertexNameValidator validates
            // the name when the dialog is confirmed.
            final RegExTextField nameField = new RegExTextField("[\\x20-\\x7E]", 64);
            // The field's character pattern admits only codes 0x20 through 0x7E, and its second
            // argument is 64.
            StyleUtil.Apply(nameField);
            StyleUtil.Apply(nameLabel);
            nameLabel.setBounds(5, 0, 100, 20);
            nameField.setBounds(105, 0, 275, 20);
            getNamePanel.setLayout(null);
            nameField.setText(newVertex.getName());
            getNamePanel.add(nameLabel);
            getNamePanel.add(nameField);
            getNamePanel.setPreferredSize(new Dimension(430, 50));
            // The validator checks the name when the dialog is confirmed; the focuser is queued on
            // the event thread so it runs once this handler has opened the dialog.
            final VertexNameValidator vertexValidator = new VertexNameValidator(self, nameField);
            SwingUtilities.invokeLater(new VertexNameFocuser(self, nameField));

            // Anything other than Boolean.TRUE, including null, counts as cancel and empties the
            // form.
            if (Boolean.TRUE != Dialogs.ShowOkCancelInput(self, getNamePanel, "Add New Vertex", vertexValidator)) {
                self.clearFields();
                return;
            }

            final String newName = nameField.getText().trim();
            ClientLog.log("Vertex.adding " + newName);

            // Only editVertex gets the entered name; originalVertex keeps the prefilled one, which
            // is why dispose takes the name from editVertex in add mode.
            self.editVertex.setName(newName);

            // Enters add mode: inEditMode stays false, so a later Save or dispose calls addVertex
            // rather than saveVertex.
            SSEJFrame.EnableComps(self.detailPanel, true);
            self.inEditMode = false;
            self.addButton.setEnabled(false);
            self.deleteButton.setEnabled(false);
            self.filterField.setEditable(false);
            self.editButton.setText("Save");
            self.editButton.setIcon(Icons.SAVE_ICON_16);
            self.editButton.setEnabled(permitted);
            self.cancelButton.setEnabled(true);
            self.editButton.setToolTipText("Save the new Vertex");
            self.cancelButton.setToolTipText("Cancel add mode, discard new Vertex");
            self.addressField.setEditable(true);
            self.portField.setEditable(true);
            self.testConnectButton.setEnabled(false);
            // A disabled list marks add or edit mode. addVertex tests vertexList.isEnabled(), and
            // dispose tests inEditMode to tell add mode from edit mode.
            self.vertexList.setEnabled(false);
            self.setTitle("Vertex Administration - " + self.editVertex.getName() + " <ADDING>");
        } else if(helpButton == source) {

                    ClientLog.log("Vertex.Help");
                    try {
                        this.getRootPane().getActionMap().get("openHelp").actionPerformed(e);
                    } catch (Exception ex) {
                        ClientLog.log("Vertex.Help failed to load: " + ex);
                    }
                } else if (testConnectButton == source) {
                    // Uses the id and name that loadVertex copied from the selected vertex; the
                    // button is enabled only with exactly one selection outside add or edit mode.
                    final RequestBuilder request = new RequestBuilder();
                    request.setName(self.editVertex.getName());
                    request.setId(self.editVertex.getId());
                    ServerResponse response;

                    if ((response = self.sendRequest(87, request)) == null) {
                        self.showErrorAndFocus("Error sending Test Vertex Connection data request to the server: " + serverConnection.getLastError(), false, null);
                        return;
                    }
                    // Status 200 reports success in an info dialog; any other status goes to
                    // showServerError.
                    if (response.getStatus() == 200) {
                        Dialogs.ShowInfoDialog(self, "Vertex Test Connection OK", "Vertex Test Connection");
                        ClientLog.log("Vertex.Test Connection OK");
                    } else {
                        self.showServerError(response);
                    }
                }
        }

        /**
         * Loads the selected item only when its text matches a model entry by case-insensitive
         * comparison; Test Connect is enabled only outside add or edit mode with exactly one
         * selection.
         */
        final void updateSelectedVertex() {
        final int index;
        if (null != vertexList.getSelectedValue()
                && (index = findModelIndex(vertexList.getSelectedValue().toString())) >= 0) {
                loadVertex(vertexList.getSelectedValue().vertex);
                final int[] selected = vertexList.getSelectedIndices();
                testConnectButton.setEnabled(!cancelButton.isEnabled() && selected.length == 1);
            }
        }



        final void filterList() {
        final int sz = vertexEntries.size();
        final String fs = filterField.getText().toLowerCase();
        final Object selected = vertexList.getSelectedValue();
        listModel.clear();
        for (int ii = 0; ii < sz; ++ii) {
            final VertexListItem vli = vertexEntries.get(ii);
            if (fs == null || fs.length() == 0
                    || vli.vertex.getName().toLowerCase().contains(fs) || vli.vertex.getAddress().toLowerCase().contains(fs)) {
            	listModel.addElement(vli);
            }
        }
        if (selected != null) {
            vertexList.setSelectedValue(selected, true);
        }
    }

    /** Manage the interface for view mode */
    public final void setViewMode()
    {
    	// View mode enables the detail panel but keeps the fields read-only. Edit requires Delete
    	// to be enabled and exactly one selection, so it follows the permission flag too.
    	// updateSelectedVertex runs last so the form shows the selection after any clearing above.
    	SSEJFrame.EnableComps(detailPanel, true);
        inEditMode = false;
        final int[] selected = vertexList.getSelectedIndices();
        addButton.setEnabled(permitted);
        deleteButton.setEnabled(permitted && vertexList.getSelectedIndex() >= 0);
        editButton.setEnabled(deleteButton.isEnabled() && selected.length == 1);
        if (!editButton.isEnabled()) { clearFields(); }
        filterField.setEditable(true);
        editButton.setText("Edit");
        editButton.setIcon(Icons.EDIT_ICON_16);
        cancelButton.setEnabled(false);
        editButton.setToolTipText("Edit the Vertex");
        cancelButton.setToolTipText("Cancel edit mode");
        addressField.setEnabled(true);
        addressField.setEditable(false);
        portField.setEditable(false);
        portField.setEnabled(true);
        testConnectButton.setEnabled(selected.length == 1);
        vertexList.setEnabled(true);
        setTitle("Vertex Administration");
        updateSelectedVertex();

    }

    public final void setIdleMode() {
        // Idle mode disables the form. Edit always ends disabled here; the earlier check still
        // decides whether clearFields runs, i.e. when nothing is selected or the user lacks
        // permission.
        SSEJFrame.EnableComps(detailPanel, false);
        inEditMode = false;
        addButton.setEnabled(permitted);
        deleteButton.setEnabled(permitted && vertexList.getSelectedIndex() >= 0);
        editButton.setEnabled(deleteButton.isEnabled());
        if (!editButton.isEnabled()) { clearFields(); }
        filterField.setEditable(true);
        editButton.setText("Edit");
        editButton.setIcon(Icons.EDIT_ICON_16);
        editButton.setEnabled(false);
        cancelButton.setEnabled(false);
        editButton.setToolTipText("Edit the Vertex");
        cancelButton.setToolTipText("Cancel edit mode");
        addressField.setEnabled(false);
        addressField.setEditable(false);
        portField.setEditable(false);
        portField.setEnabled(false);
        vertexList.setEnabled(true);
        setTitle("Vertex Administration");
    
    }

    /**
     * Resets the form to an empty address and port 3000 and disables the detail panel, so callers
     * that need editing must enable it again afterwards.
     */
    public final void clearFields() {
        addressField.setText("");
        portField.setValue(3000L);
        setTitle("Vertex Administration");
        SSEJFrame.EnableComps(detailPanel, false);
    }

     /** Search the internal list model for a name. If the name is found, return the index of the matching 
	* item in the model. If the name is not found, return -1.
	* 
	* @param name the name to search for
	* @return the index in the internal model that matched the name
      */
    private int findModelIndex(final String name)
    {
        // Returns the first model entry whose text equals the name ignoring case, so "Alpha"
        // matches a stored "alpha"; entries hidden by the filter are not searched.
        if (name == null) { return -1; }
        final int sz = listModel.size();
        for (int n = 0; n < sz; n++)
        {
            if (name.equalsIgnoreCase(listModel.get(n).toString()))
            {
                return n;
            }
        }
        return -1;
    }

        /** Search all Vertex entries for an entry with the given name. 
	* 
	* @param name the name to search for
	* @return the index in the Vertex entries or -1
      */
    public final int indexOfVertex(final String name)
    {
        // Searches the full vertexEntries list, so an entry the filter hides is still found; the
        // index is not valid for listModel.
        if (name == null) { return -1; }
        final int sz = vertexEntries.size();
        for (int n = 0; n < sz; n++)
        {
            if (name.equalsIgnoreCase(vertexEntries.get(n).toString()))
            {
                return n;
            }
        }
        return -1;
    }


    /**
     * Closes the frame unless there are unsaved changes the user wants kept. The form is copied
     * into a temporary vertex and compared with originalVertex. In add mode the name comes from
     * editVertex, because originalVertex still holds the prefilled name.
     */
    public final void dispose() {
        boolean ok = true;
        VertexInfo temp = new VertexInfo();
        String name = editVertex.getName();
        copyFormToVertex(temp);
        if (!inEditMode) {
            // In add mode the name comes from the Vertex being added
            temp.setName(name);
        }
        // A dialog answer of null keeps the frame open, TRUE saves first, and FALSE closes without
        // saving; a failed save also keeps it open.
        if (cancelButton.isEnabled() && !temp.equals(originalVertex)) {
            Boolean rc;
            if ((rc = Dialogs.ShowYesNoCancel(this, "You have unsaved changes, would you like to save before exiting?", "Unsaved Changes")) == null) { 
                return;
            } else if (rc == Boolean.TRUE) {
                if (inEditMode) {
                    ok = saveVertex();
                } else {
                    ok = addVertex();
                }
            }
        }
        // Clearing instance before super.dispose makes getInstance return null for the closed
        // frame.
        if (ok) {
            this.setVisible(false);
            instance = null;
            super.dispose();
        }
    }

    /** Copy the specified vertex to the display */
    private void loadVertex(final VertexInfo v) {
        // originalVertex refers to the passed object itself rather than a copy, so for a list
        // item, later changes to originalVertex reach that item.
        originalVertex = v;
        editVertex.copyFrom(originalVertex);
        addressField.setText(originalVertex.getAddress());
        portField.setValue((long) originalVertex.getPort());
        setTitle("Vertex Administration - " + originalVertex.getName());
    }

    /**
     * Sends the new vertex with id 0 and the form's address and port. It works only in add or edit
     * mode, when the list is disabled. On success selectedName is set so addElement selects the
     * vertex when its notification arrives, and the selection is refreshed now and once more later
     * on the event thread. Returns true only on status 200.
     */
    private boolean addVertex() {
        if (!vertexList.isEnabled()) {
            if (!validateInput()) {
                return false;
            }
            final AddVertexRequest addRequest = new AddVertexRequest();
            editVertex.setId(0);
            editVertex.setAddress(addressField.getText());
            editVertex.setPort(portField.getLong().intValue());
            addRequest.setVertex(editVertex);
            ServerResponse response;
            if ((response = sendRequest(84, addRequest)) == null)
            {
                showErrorAndFocus("Error sending add Vertex data request to the server: " + serverConnection.getLastError(), false, null);
                return false;
            }
            if (response.getStatus() == 200)
            {
                finishSave(true);
                selectedName = editVertex.getName();
                updateSelectedVertex();
                ClientLog.log("Vertex.add OK");
                SwingUtilities.invokeLater(new Runnable() {
                                            public final void run() {
                                                updateSelectedVertex();
                                            }
                                        });
                return true;
            }
            else
            {
                showServerError(response);
            }
        }
        else
        {

            showErrorAndFocus(new StringBuilder().append("Invalid Vertex Name\nNo leading or trailing spaces\nMaximum length 64 characters").toString(), false, vertexList);
        }
        return false;
    }

    /** Save the vertex to the server */
    private boolean saveVertex() {
        // The selection stays fixed during edit mode because the list is disabled, so this index
        // still names the vertex being edited.
        ClientLog.log("Vertex.saving " + vertexList.getSelectedValue());
        final int modelIndex;
        if ((modelIndex = vertexList.getSelectedIndex()) < 0) {
            showErrorAndFocus("Vertex does not exist", false, vertexList);
        } else {
            if (!validateInput()) {
                return false;
            }

            final ModifyVertexRequest modRequest = new ModifyVertexRequest();
            // Id and name come from originalVertex, so an edit changes only address and port.
            copyFormToVertex(editVertex);
            modRequest.setVertex(editVertex);
            // The list entry is updated only after the server accepts the change.


            ServerResponse response;
            if ((response = sendRequest(85, modRequest)) == null) {
                showErrorAndFocus(new StringBuilder().append("Error sending modify Vertex data request to the server: ").append(serverConnection.getLastError()).toString(), false, null);
                return false;
            }
            if (response.getStatus() == 200) {
                // Copying into originalVertex updates the list item's own object, so the list
                // shows the change without waiting for a notification.
                originalVertex.copyFrom(editVertex);
                finishSave(true);
                ClientLog.log("Vertex.saved OK");
                setViewMode();
                return true;
            }
           showServerError(response);
        }
        return false;
    }


        /** Parse a server error response and inform the user */
    private final void showServerError(final ServerResponse r) {
        // A null response or one without a message gets a generic dialog; the frame's parent owns
        // the dialog.
        if (r == null || r.getErrorMessage() == null) {
            ClientLog.log("Vertex.error: Unable to process request");
            Dialogs.ShowErrorDialog(this.getParent(), "Unable to Process Request");
        } else {
            ClientLog.log("Vertex.error: " + r.getErrorMessage());
            Dialogs.ShowErrorDialog(this.getParent(), r.getErrorMessage());
        }
    }

   

     /** Finish the save by enabling/disabling components and setting the interface for view mode */
    private void finishSave(final boolean ok)
    {
        // Clears the default button before returning to view mode so Enter no longer triggers the
        // last default action.
        getRootPane().setDefaultButton(null);
        setViewMode();
    }

    /** Bring up an error dialog and make the specified component focused (if it is not null). If the component is
	a JTextField, the contents will be highlighted, if it is a combobox, the currently selected item is highlighted.

	@param err the error message
	@param mustClose not used
	@param focus the text field to give focus to, ignored if null
     */
    private void showErrorAndFocus(final String err, final boolean mustClose, final JComponent focus)
    {
        // The dialog is shown before focusing, so the highlighted field is ready when the user
        // returns to the form.
        ClientLog.log("Vertex.error " + err);
        Dialogs.ShowErrorDialog(this, err);
        if (focus != null)
        {
            if (focus instanceof JTextField)
            {
                // A text field gets focus and has its whole content selected for retyping; a combo
                // box only gets its editor content selected.
                focus.requestFocus();
                ((JTextField)focus).select(0, ((JTextField)focus).getText().length());
            }
            else if (focus instanceof JComboBox)
            {
                ((JComboBox<?>)focus).getEditor().selectAll();
            }
        }
    }

    /**
     * Address is checked only when the field is visible, using VertexInfo.isValidAddress. Port
     * must lie in 1 through 65535 inclusive, so 0 or 70000 fails with the exception's message
     * shown.
     */
    private final boolean validateInput() {
        if (addressField.isVisible() && !VertexInfo.isValidAddress(addressField.getText())) {
            showErrorAndFocus("Invalid Vertex IP Address", false, addressField);
            return false;
        }
        try {
            portField.getGTEandLTE("Port", 1L, 65535L);
        } catch (ValidationException ex) {
            showErrorAndFocus(ex.getMessage(), false, portField);
            return false;
        }
        return true;

    }

    /**
     * Keeps identity from originalVertex and takes only address and port from the form; the long
     * port is narrowed to int.
     */
    private final void copyFormToVertex(VertexInfo v)
    {
        v.setId(originalVertex.getId());
        v.setName(originalVertex.getName());
        v.setAddress(addressField.getText());
        v.setPort(portField.getLong().intValue());
    }
        /** Convenience method to send a Client-Server request.

	@param id the type of the request
	@param request the request to be sent
	@return the server response, or null
      */
    private ServerResponse sendRequest(int id, final Request request)
    {
        // Send the data request to the server.
        ServerResponse response = null;
        // Sends the request as XML with the given type id; callers treat a null result as a failed
        // send and read getLastError.
        response = serverConnection.send(0, id, "PRODUCT", request.toXml(true), 15000L);
        return response;
    }

    /**
     * Inserts the vertex before the first non-empty entry whose text compares greater ignoring
     * case, keeping vertexEntries ordered. Example: with "alpha" and "delta", adding "Charlie"
     * compares greater than "alpha" and less than "delta", so it goes to index 1. A duplicate name
     * is only logged and still inserted.
     */
    public final void addElement(final VertexInfo v) {
        int ii;
        boolean done = false;
        final int sz = vertexEntries.size();

        ClientLog.log("Vertex.add: " + v.toString());

        for (ii = 0; ii < sz && !done; ii++) {
            final VertexListItem vli = vertexEntries.get(ii);
            if (vli.toString().length() > 0) {
                if (vli.toString().equalsIgnoreCase(v.toString())) {
                    ClientLog.log("Vertex.duplicate found at " + ii + " found: " + vli.toString());
                }
                if (v.toString().compareToIgnoreCase(vli.toString()) < 0) {
                    done = true;
                    ClientLog.log("Vertex.insert at " + ii + " found: " + vli.toString());
                    vertexEntries.add(ii, new VertexListItem(v));
                }
            }
        }
        // No greater entry was found, so the vertex goes at the end.
        if (!done) {
            ClientLog.log("Vertex.added it");
            vertexEntries.add(new VertexListItem(v));
        }
        filterList();

        // Selects and scrolls to the vertex that addVertex just added, once filterList has placed
        // it in the model.
        if (v.getName().equals(selectedName) && (ii = findModelIndex(selectedName)) >= 0) {
            ClientLog.log("Vertex.selecting " + selectedName);
            vertexList.setSelectedIndex(ii);
            final Rectangle visibleRect = vertexList.getCellBounds(ii, ii);
            vertexList.scrollRectToVisible(visibleRect);
            vertexList.validate();
        }
    }

    /**
     * Finds the first entry with the same id and updates its address and port in place. The name
     * is kept, and filterList is not called, so the visible order and filter match stay as they
     * were until the next rebuild.
     */
    public final void modifyElement(final VertexInfo vertex) {
        ClientLog.log("Vertex.modify: " + vertex.toString() + ":" + vertex.getName());
        int index = -1;
        final int vertexId = vertex.getId();

        final VertexAdminFrame self = this;
        final int sz = self.vertexEntries.size();
        for (int mm = 0; mm < sz; mm++) {
            VertexListItem vli = self.vertexEntries.get(mm);
            if (vertexId == vli.vertex.getId()) {
                index = mm;
                break;
            }
        }
        if (index != -1) {
            ClientLog.log("Vertex.found it: " + index);
            final VertexInfo v = vertexEntries.get(index).vertex;
            v.setId(vertex.getId());
            v.setAddress(vertex.getAddress());
            v.setPort(vertex.getPort());
        }
    }

    /**
     * Runs later on the event thread; removes only the first entry with a matching id, then
     * rebuilds the visible list, and does nothing if no id matches.
     */
    public final void deleteElement(final VertexInfo v) {
        SwingUtilities.invokeLater(new Runnable() {
                                    public final void run() {
                                        for (int i = 0; i < vertexEntries.size(); i++) {
                                            final VertexListItem entry = vertexEntries.get(i);
                                            if (v.getId() == entry.vertex.getId()) {

                                                vertexEntries.remove(i);
                                                filterList();
                                                break;
                                            }
                                        }
                                    }
                            });
    }


    private void populateFromServer() {
    	// Appends the cache's vertices in cache order without going through addElement's ordering;
    	// the count is read again on every pass.
    	for (int i = 0; i < ConfigInfoCache.getInstance().getVertexCount().intValue(); i++) {
    		vertexEntries.add(new VertexListItem(ConfigInfoCache.getInstance().getVertex(i)));
    	}
    	filterList();
	}


}
