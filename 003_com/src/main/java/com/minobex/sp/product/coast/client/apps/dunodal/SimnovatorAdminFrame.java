/*
 * Runs an internal window for listing, filtering, adding, editing and deleting Simnovator records,
 * each with a type, an address, a port, a license ID and an optional associated vertex. Records
 * come from ConfigInfoCache into simnovatorRows, and applyFilter copies the matching ones into
 * listModel, which simnovatorList displays. Selecting one row fills the detail form through
 * updateButtons and populateForm. Edit or Add switches the form into a mode, marked by
 * cancelButton being enabled, where Save sends a modify or add request through sendRequest. The
 * addElement, modifyElement and deleteElement callbacks keep simnovatorRows in step with
 * server-side changes, and the static instance holds the open window until dispose clears it.
 */
package com.minobex.sp.product.coast.client.apps.dunodal;

import com.jalririx.ls.oran.simnovator.client.FronthaulPtpPanel;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJComboBox;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.Request;
import com.minobex.sp.comm.xml.system.RequestBuilder;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.client.CoastSimnovatorChangeNotificationInterface;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.FilterField;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.AddSimnovatorRequest;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.DeleteSimnovatorRequest;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.ModifySimnovatorRequest;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SimnovatorInfo;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SystemCapabilities;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.VertexInfo;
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
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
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
 * One ActionListener, this class, serves all buttons, the type combo and the filter field, and
 * actionPerformed tells them apart by event source. The change-notification interface supplies the
 * callbacks that update the list rows.
 */
@SuppressWarnings("serial")
public final class SimnovatorAdminFrame extends SSEJInternalFrame implements CoastSimnovatorChangeNotificationInterface, ActionListener
{
	private SystemCapabilities licenseCheck = new SystemCapabilities();

    /**
     * The two sentinel vertex choices are kept at combo indices 0 and 1. A value of -1 means no
     * vertex and -2 means missing. refreshVertexChoices re-adds them first, so real vertices
     * always start at index 2, and populateForm relies on that offset.
     */
    static private final NVPair noneOption = new NVPair("<NONE>", -1);
    static private final NVPair missingOption = new NVPair("<MISSING>", -2);
    static private final NVPair[] vertexOptions = new NVPair[] {missingOption, noneOption};

    /**
     * Shared by all instances and loaded once per jbInit through loadIcon, which receives the
     * current value.
     */
    static private ImageIcon simIcon = null;

    /**
     * Index in listModel of the last single selection. The selection listener restores it if the
     * selection changes while an add or edit is in progress.
     */
    private int selectedRow = -1;
    /**
     * Name of a record just added by saveNew. When addElement later receives that record, it
     * selects and scrolls to it. A plain single-row selection clears it.
     */
    private String selectedName = null;

    private final ServerConnection session;

    /**
     * Working copy of the record being shown or edited. populateForm copies savedRecord into it,
     * and saveNew and saveChanges fill it from the form before sending it. The test and fronthaul
     * requests read its name and id.
     */
    private final SimnovatorInfo draftRecord = new SimnovatorInfo();
    /**
     * Record last loaded into the form. populateForm stores the passed object itself, so after a
     * list selection this is the list row's own SimnovatorInfo. dispose compares the current form
     * against it to detect unsaved changes.
     */
    private SimnovatorInfo savedRecord = new SimnovatorInfo();

    /**
     * Result of the permission check in jbInit. It gates whether the add, edit and delete buttons
     * can be enabled.
     */
    private boolean canEdit = false;
    /**
     * True only while an existing record is being modified. During an add it stays false, which is
     * how the Save branch of actionPerformed chooses saveChanges over saveNew.
     */
    private boolean editing = false;
    /**
     * Full, unfiltered set of rows. listModel holds only the subset that matches the filter.
     * addElement inserts into this list in case-insensitive display-string order.
     */
    private final List<SimnovatorListItem> simnovatorRows = new ArrayList<SimnovatorListItem>();
    /**
     * Copy of the cache's vertex list matching the combo entries from index 2 onward.
     * refreshVertexChoices compares against it to decide whether to rebuild.
     */
    private final Vector<VertexInfo> vertexList = new Vector<VertexInfo>();
    /**
     * Holds "<NONE>" followed by any license IDs the system reports. It backs licenseCombo, and
     * validateForm rejects any selection not found here.
     */
    private final Collection<String> licenseIds = new ArrayList<String>();

    private final JSplitPane splitPane = new JSplitPane();
    private final JPanel leftPanel = new JPanel();
    private final JPanel detailPanel = new JPanel();
    static private SimnovatorAdminFrame instance = null; // singleton

    private Border detailBorder;
    private final JButton cancelButton = new JButton();
    private final JLabel typeLabel = new JLabel();
    private final SSEJComboBox<String> typeCombo = new SSEJComboBox<String>();
    private final JLabel addressLabel = new JLabel();
    /**
     * Accepts input matching the character pattern: letters, digits, '-', ':', '.' and '/'.
     */
    private final JTextField addressField = new RegExTextField("[a-zA-Z0-9-:./]");
    private final JButton editButton = new JButton();
    private final JButton testLicenseButton = new JButton();
    private final JButton fronthaulButton = new JButton();
    private final LongTextField portField = new LongTextField(5, false);
    private final JLabel portLabel = new JLabel();
    /**
     * Not final because the constructor builds it only after licenseIds is filled, so that its
     * model holds those entries.
     */
    private SSEJComboBox<String> licenseCombo;
    private final JLabel licenseLabel = new JLabel();
    /**
     * Starts with just the two sentinel options. refreshVertexChoices appends the real vertices
     * later.
     */
    private final SSEJComboBox<NVPair> vertexCombo = new SSEJComboBox<NVPair>(vertexOptions);
    private final JLabel vertexLabel = new JLabel();
    private final JScrollPane listScroll = new JScrollPane();
    private final JPanel listButtonPanel = new JPanel();
    private final JButton addButton = new JButton();
    private final JButton deleteButton = new JButton();
    private final JList<SimnovatorListItem> simnovatorList = new JList<SimnovatorListItem>();

    /**
     * FilterField is constructed with this frame, and actionPerformed reapplies the filter when an
     * event comes from it. The paint override draws a grey hint only while the text is empty.
     */
    private final FilterField filterField = new FilterField(this) {
        @Override
        public final void paint(Graphics g) {
            super.paint(g);
            if (getText().length() == 0) {
                Color c = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                // The baseline is placed near the vertical centre. For example, a field 20 pixels
                // high with a font height of 15 gives 10 + (15 - 5) / 2 = 15.
                g.drawString("Filter by Name/Address", 5, this.getHeight() / 2 + (g.getFontMetrics().getHeight() - 5) / 2);
                g.setColor(c);
            }
        }
    };

    private final JPanel bottomPanel = new JPanel();
    private final JButton helpButton = new JButton();
    private final JButton closeButton = new JButton();
    private final Component leftGlue = Box.createHorizontalGlue();
    private final Component rightGlue = Box.createHorizontalGlue();
	private final JPanel detailContent = new JPanel();
    private final DefaultListModel<SimnovatorListItem> listModel = new DefaultListModel<SimnovatorListItem>();
    private final JPanel southPanel = new JPanel();


    /**
     * Returns the open window, or null before jbInit finishes or after dispose.
     */
    public static SimnovatorAdminFrame getInstance()
    {
        return instance;
    }


    /**
     * Builds licenseIds before creating licenseCombo, because the combo's model is copied from
     * that list. Any exception during setup is only printed, so a failure can leave the window
     * partly built.
     */
    SimnovatorAdminFrame() {
    	
         session = ServerConnection.getInstance();

        try {
            // Stays null until jbInit publishes the fully wired window.
            instance = null;
            // "<NONE>" goes first so that index 0 of the license combo means no license. clearForm
            // and populateForm's fallback both select index 0.
            licenseIds.add("<NONE>");
            Collection<String> l = SystemCapabilities.getLicenseIds();
            if (l != null) {
            	licenseIds.addAll(l);
            }
            DefaultComboBoxModel<String> licModel =  new DefaultComboBoxModel<String>();
            licModel.addAll(licenseIds);
            licenseCombo = new SSEJComboBox<String>(licModel);
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lays out the list pane, the detail form and the bottom buttons, and wires the listeners. It
     * then loads the records, sets up vertex choices according to capability, and ends in the
     * read-only state because nothing is selected yet.
     */
    private void jbInit() {

        detailBorder = BorderFactory.createEmptyBorder(10,5,0,0);
        Border layoutBorder = BorderFactory.createEmptyBorder(5,5,0,5);
        Border layoutLabelBorder = BorderFactory.createEmptyBorder(5,5,0,5);
        Border layoutTextBorder = BorderFactory.createEmptyBorder(5,5,0,5);

        detailPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        detailPanel.setLayout(new BorderLayout());
        detailPanel.setBorder(detailBorder);
        detailPanel.setMinimumSize(new Dimension(430, 305));
        detailPanel.setPreferredSize(new Dimension(430, 305));
        BorderLayout borderLayout1 = new BorderLayout();
        borderLayout1.setVgap(2);
        getContentPane().setLayout(borderLayout1);
        getContentPane().add(splitPane);
        splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(leftPanel);
        splitPane.setRightComponent(detailPanel);
        detailPanel.add(detailContent, BorderLayout.CENTER);
        FlowLayout flowLayout1 = new FlowLayout();
        flowLayout1.setVgap(2);
        flowLayout1.setHgap(1);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        editButton.setMnemonic('E');

        // The detail form uses absolute positions. The field rows sit at y = 10, 36, 62, 88 and
        // 114, each 26 pixels apart.
        detailContent.setLayout(null);
        detailContent.setPreferredSize(new Dimension(450, 300));
        typeLabel.setBounds(new Rectangle(10, 10, 120, 20));
        detailContent.add(typeLabel, null);
        typeLabel.setText("Type");

        // UESIM
        // RUSIM
        // <NOT_LICENSED>
        if (SystemCapabilities.isRUSimLicensed() && SystemCapabilities.isUESimLicensed()) {
        	// The type choices depend on which simulators are licensed. "<NOT_LICENSED>" is
        	// offered whenever both are not licensed, so a stored type that is no longer licensed
        	// can still be shown. validateForm rejects it. populateForm builds the same list and
        	// must stay in step with this one.
        	typeCombo.addItem("UESim");
        	typeCombo.addItem("RUSim");
        } else if (SystemCapabilities.isUESimLicensed()) {
        	typeCombo.addItem("UESim");
            typeCombo.addItem("<NOT_LICENSED>");
        } else if (SystemCapabilities.isRUSimLicensed()) {
        	typeCombo.addItem("RUSim");
            typeCombo.addItem("<NOT_LICENSED>");
        } else {
            typeCombo.addItem("<NOT_LICENSED>");
        }

        typeCombo.setBounds(new Rectangle(130, 10, 220, 20));
        // The type combo reports to actionPerformed, which reacts only while editing is true.
        typeCombo.addActionListener(this);
        detailContent.add(typeCombo, null);

        addressLabel.setBounds(new Rectangle(10, 36, 120, 20));
        detailContent.add(addressLabel, null);
        addressLabel.setText("Address");
        addressField.setBounds(new Rectangle(130, 36, 220, 20));
        detailContent.add(addressField);
        
        
        portLabel.setText("Port");
        portLabel.setBounds(new Rectangle(10, 62, 120, 20));
        detailContent.add(portLabel, null);

        portField.setPreferredSize(new Dimension(300, 25));
        portField.setBounds(new Rectangle(130, 62, 220, 20));
        detailContent.add(portField);

        licenseLabel.setText("License ID");
        licenseLabel.setBounds(new Rectangle(10, 88, 120, 20));
        detailContent.add(licenseLabel, null);
        licenseCombo.setPreferredSize(new Dimension(300, 25));
        licenseCombo.setBounds(new Rectangle(130, 88, 220, 20));
        detailContent.add(licenseCombo);
        
        vertexLabel.setText("Associated Vertex");
        vertexLabel.setBounds(new Rectangle(10, 114, 120, 20));
        detailContent.add(vertexLabel, null);
        vertexCombo.setPreferredSize(new Dimension(300, 25));
        vertexCombo.setBounds(new Rectangle(130, 114, 220, 20));
        // The form starts on "<MISSING>" (index 0). clearForm later switches it to "<NONE>" (index
        // 1).
        vertexCombo.setSelectedIndex(0);
        detailContent.add(vertexCombo);
        
        // Test and Fronthaul stay disabled until exactly one row is selected.
        testLicenseButton.setEnabled(false);
        testLicenseButton.setBounds(new Rectangle(20, 171, 140, 20));
        detailContent.add(testLicenseButton);
        testLicenseButton.setMargin(new Insets(2, 0, 2, 0));
        testLicenseButton.setText("Test License");
        testLicenseButton.setIcon(Icons.SIMNOVATOR_16);
        testLicenseButton.addActionListener(this);
        testLicenseButton.setToolTipText("Test connectivity and the License ID, if set");

        fronthaulButton.setEnabled(false);
        fronthaulButton.setBounds(new Rectangle(200, 171, 140, 20));
        detailContent.add(fronthaulButton);
        fronthaulButton.setMargin(new Insets(2, 0, 2, 0));
        fronthaulButton.setText("Fronthaul/PTP");
        fronthaulButton.setIcon(Icons.SIMNOVATOR_DARK_16);
        fronthaulButton.addActionListener(this);
        fronthaulButton.setToolTipText("View/Edit the Fronthaul/PTP Settings on RU-SIM Simnovator");

        detailPanel.add(southPanel, BorderLayout.SOUTH);
        FlowLayout flowLayout2 = new FlowLayout();
        flowLayout2.setVgap(1);
        flowLayout2.setHgap(1);
        southPanel.setLayout(flowLayout2);

        editButton.setEnabled(false);
        southPanel.add(editButton);
        editButton.setText("Edit");
        editButton.setIcon(Icons.EDIT_ICON_16);
        editButton.addActionListener(this);
        southPanel.add(cancelButton);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(this);

        leftPanel.setLayout(new BorderLayout());
        leftPanel.add(listScroll);
        listScroll.setViewportView(simnovatorList);
        simnovatorList.setModel(listModel);
        // Multiple selection is allowed so that several rows can be deleted at once. Edit and Test
        // require exactly one selected row.
        simnovatorList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        leftPanel.add(listButtonPanel, BorderLayout.SOUTH);
        FlowLayout flowLayout3 = new FlowLayout();
        flowLayout3.setVgap(1);
        flowLayout3.setHgap(1);
        listButtonPanel.setLayout(flowLayout3);
        listButtonPanel.add(addButton);
        addButton.setText("Add");
        addButton.setIcon(Icons.NEW_ICON_16);
        addButton.addActionListener(this);
        listButtonPanel.add(deleteButton);
        deleteButton.setText("Delete");
        deleteButton.setIcon(Icons.REMOVE_ICON_16);
        deleteButton.addActionListener(this);
        deleteButton.setEnabled(false);
        leftPanel.add(filterField, BorderLayout.NORTH);
        filterField.setToolTipText("Filter Simnovators by matching Name or Address");

        this.setIconifiable(true);
        this.setMaximizable(true);
        this.setTitle("Simnovator Administration");
        this.setAlignmentX(Component.LEFT_ALIGNMENT);
        this.setClosable(true);
        this.setMinimumSize(new Dimension(550, 400));
        this.setPreferredSize(new Dimension(675, 450));
        this.setSize(new Dimension(675, 450));
        this.setResizable(true);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);

        bottomPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        bottomPanel.add(helpButton);
        helpButton.setText("Help");
        helpButton.setIcon(Icons.HELP_ICON_16);
        helpButton.addActionListener(this);
        bottomPanel.add(leftGlue);
        bottomPanel.add(closeButton);
        closeButton.setText("Close");
        closeButton.addActionListener(this);
        bottomPanel.add(rightGlue);

        typeCombo.setBackground(Color.white);
        typeCombo.setToolTipText("The Simnovator's Type");
        typeCombo.setFont(StyleUtil.MAIN_FONT);
        addressField.setBackground(Color.white);
        portField.setBackground(Color.white);
        licenseCombo.setBackground(Color.white);
        vertexCombo.setBackground(Color.white);
        addressField.setToolTipText("The Simnovator's IP Address");
        portField.setToolTipText("The port of the Simnovator");
        licenseCombo.setToolTipText("The license ID");
        vertexCombo.setToolTipText("The associated Vertex ID");
        addButton.setToolTipText("Add a Simnovator to the system");
        deleteButton.setToolTipText("Delete Simnovator(s) from the system");
        // The shared styling is applied first, and the font calls that follow override it for
        // individual labels and fields.
        StyleUtil.ApplyAll(detailContent);
        typeLabel.setFont(StyleUtil.BOLD_FONT);
        addressLabel.setFont(StyleUtil.BOLD_FONT);
        addressField.setFont(StyleUtil.MAIN_FONT);
        portLabel.setFont(StyleUtil.BOLD_FONT);
        portField.setFont(StyleUtil.MAIN_FONT);
        licenseLabel.setFont(StyleUtil.BOLD_FONT);
        licenseCombo.setFont(StyleUtil.MAIN_FONT);
        vertexLabel.setFont(StyleUtil.BOLD_FONT);
        vertexCombo.setFont(StyleUtil.MAIN_FONT);
        testLicenseButton.setFont(StyleUtil.BOLD_FONT);
        fronthaulButton.setFont(StyleUtil.BOLD_FONT);

        final SimnovatorAdminFrame self = this;
        // The permission number is passed straight to AppContext, and the resulting flag is read
        // by the enable logic below.
        canEdit = AppContext.getInstance().hasPermission(17);

        // The instance is published only after every widget exists, just before the data is loaded
        // into them.
        instance = self;
        self.loadSimnovators();
        // When vertex association is unsupported, the combo is hidden rather than removed.
        // populateForm still refreshes it and fillRecord still reads its selection.
        if (SystemCapabilities.isVertexAssociationSupported())
        {
            self.refreshVertexChoices();
            self.vertexCombo.setEnabled(canEdit);
            self.vertexLabel.setEnabled(canEdit);
        }
        else
        {
            self.vertexLabel.setVisible(false);
            self.vertexCombo.setVisible(false);
        }
        self.typeCombo.setEnabled(canEdit);
        self.addressField.setEnabled(canEdit);
        self.portField.setEnabled(canEdit);
        self.licenseCombo.setEnabled(canEdit);
        self.cancelButton.setEnabled(false);
        self.editButton.setEnabled(false);
        
        // Nothing is selected yet, so the form starts disabled and cleared.
        setReadOnly();

        simnovatorList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events from a drag are ignored. Only the settled selection is
                // handled.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                filterField.validate();

                // An enabled Cancel button means an add or edit is in progress. Any selection
                // change is undone by reselecting selectedRow, so the form keeps the record being
                // edited.
                if (cancelButton.isEnabled()) {
                    // Revert to the previous selection
                    simnovatorList.setSelectedIndex(selectedRow);
                    return;

                }

                int[] selections = simnovatorList.getSelectedIndices();
                int index = simnovatorList.getSelectedIndex();

                // For one selected row, updateButtons fills the form from that row, and then
                // resetToView sets view mode and calls updateButtons again.
                if (selections.length == 1 && index != -1) {
                    selectedName = null;
                    updateButtons();
                    selectedRow = index;
                    editButton.setEnabled(canEdit);
                    testLicenseButton.setEnabled(true);
                    deleteButton.setEnabled(canEdit);
                    resetToView();
                }
                else if (selections.length > 1)
                {
                    // With several rows selected, the form is cleared and disabled, and only
                    // Delete (given permission) stays available.
                    clearForm();
                    testLicenseButton.setEnabled(false);
                    editButton.setEnabled(false);
                    deleteButton.setEnabled(canEdit);
                    setReadOnly();
                }
                else {
                    // With no selection, everything except Add is disabled and the form is
                    // cleared.
                    if (index == -1)
                    {
                        clearForm();
                        testLicenseButton.setEnabled(false);
                        editButton.setEnabled(false);
                        deleteButton.setEnabled(false);
                        setReadOnly();
                    }
                }
            }
        });

        setHelpTopic("help/mng/dunodal/simnovatorover.htm", MainMenu.getInstance());
        setName("Simnovator Admin");
        setResizable(true);
        // Stores the result back into the static field, so a later frame passes the already loaded
        // icon.
        simIcon = loadIcon(simIcon, "/simnovator_16x16.png");
    }

    /**
     * Dispatches on the event source. The branches are exclusive, and the type-combo branch also
     * requires editing to be true.
     */
    @Override
    public final void actionPerformed(ActionEvent a)
    {
        final Object source = a.getSource();

        if (closeButton == source) {
            ClientLog.log("Simnovator.close");
            // The overridden dispose may ask about unsaved changes and can leave the window open.
            dispose();
        }
        else if (cancelButton == source) {
            ClientLog.log("Simnovator.canceled edit");
            // resetToView ends with updateButtons, which repopulates the form from the selected
            // row and so discards unsaved edits. After a cancelled add there is no selection, so
            // the form is simply cleared.
            resetToView();
        }
        else if (filterField == source) {
            applyFilter();
        }
        else if (editButton == source) {
            // The Edit button doubles as Save. An enabled Cancel button means an add or edit is in
            // progress, and the editing flag then chooses between modifying and adding.
            if (cancelButton.isEnabled()) {
                if (editing) {
                    saveChanges();
                }
                else {
                    saveNew();
                }
            }
            else {
                // Enable editing
                SSEJFrame.EnableComps(detailPanel, true);

                // Setting editing to true routes the next Save to saveChanges. The list is
                // disabled so the selection cannot change under the form, and Test and Fronthaul
                // stay off until the edit ends.
                editing = true;
                addButton.setEnabled(false);
                deleteButton.setEnabled(false);
                filterField.setEditable(false);
                editButton.setText("Save");
                editButton.setIcon(Icons.SAVE_ICON_16);
                cancelButton.setEnabled(true);
                editButton.setToolTipText("Save the Simnovator changes");
                cancelButton.setToolTipText("Cancel edit mode, discard changes");
                typeCombo.setEnabled(true);
                typeCombo.setSelectable(true);
                addressField.setEditable(true);
                portField.setEditable(true);
                licenseCombo.setEnabled(true);
                licenseCombo.setSelectable(true);
                // The vertex combo is usable only for the UESim type.
                boolean showIt = "UESim".equals(typeCombo.getSelectedItem());
                vertexCombo.setEnabled(showIt);
                vertexLabel.setEnabled(showIt);
                vertexCombo.setSelectable(showIt);
                simnovatorList.setEnabled(false);
                testLicenseButton.setEnabled(false);
                fronthaulButton.setEnabled(false);
                setTitle("Simnovator Administration - " + savedRecord.getName() + " <EDITING>");
            }
        }
        else if (deleteButton == source)
        {
            ClientLog.log("Simnovator.delete");

            // Delete the selected item
            int[] selections = simnovatorList.getSelectedIndices();
            // Indices are captured once, before any request is sent.
            if (selections == null || selections.length <= 0)
            {
                showValidationError("A Simnovator is not selected", false, simnovatorList);
            }
            else
            {
                // Confirm
                int answer = JOptionPane.showConfirmDialog(this,
                        "Delete these Simnovator(es) and all of their associated data. \nContinue?",
                        "Delete Simnovator", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                // Closing the dialog or answering No both abort the delete.
                if (answer != JOptionPane.YES_OPTION) {
                    return; // not selected or canceled
                }

                // Sends one delete request per selected row and stops at the first failure,
                // leaving the later rows untouched. deleteElement removes rows through
                // invokeLater, so the captured indices keep pointing at the same rows throughout
                // this loop.
                for (int i : selections) {
    	            final SimnovatorListItem row = listModel.get(i);
    	            
    	            ClientLog.log("Simnovator.deleting " + row.simnovator.getName());

                    // Send request
        	        DeleteSimnovatorRequest request = new DeleteSimnovatorRequest();
        	        request.setSimnovator(row.simnovator);
        	        // A null response means the send itself failed, and session.getLastError
        	        // supplies the reason.
        	        ServerResponse r = sendRequest(81, request);

                    if (r == null) {
                        showValidationError("Error sending delete Simnovator request to the server: " + session.getLastError(), false, null);
                        return;
                    }

                    // Only status 200 counts as success. Any other status is shown using the
                    // server's message.
                    if (r.getStatus() != 200) {
                        showResponseError(r);
                        return;
                    }

                    finishSave(true);
                    clearForm();
                    ClientLog.log("Simnovator.delete OK");
                }
            }
        }
        else if (addButton == source)
        {
            // If a row is selected, the new record starts as a copy of it. fillRecord takes the
            // form values plus savedRecord's id and name. This must happen before clearSelection,
            // because the listener clears the form.
            SimnovatorInfo prefillData = new SimnovatorInfo();

            if (simnovatorList.getSelectedIndex() >= 0)
            {
                fillRecord(prefillData);
            }
            // Clearing the selection fires the listener, which clears the form and makes it
            // read-only. populateForm then refills it from the prefill copy.
            simnovatorList.clearSelection();
            ClientLog.log("Simnovator.add");
            populateForm(prefillData);

            JPanel namePanel = new JPanel();
            JLabel nameLabel = new JLabel("Name");
            // Accepts printable ASCII characters, with a maximum length of 64.
            final RegExTextField nameEdit = new RegExTextField("[\\x20-\\x7E]", 64);
            StyleUtil.Apply(nameEdit);
            StyleUtil.Apply(nameLabel);
            nameLabel.setBounds(5, 0, 100, 20);
            nameEdit.setBounds(105, 0, 275, 20);
            namePanel.setLayout(null);
            nameEdit.setText(prefillData.getName());
            namePanel.add(nameLabel);
            namePanel.add(nameEdit);
            namePanel.setPreferredSize(new Dimension(430, 50));
            SimnovatorNameValidator authValidate = new SimnovatorNameValidator(this, nameEdit);
            // Focus is requested through invokeLater so that it lands on the name field once the
            // dialog is showing.
            SwingUtilities.invokeLater(new SimnovatorNameFocuser(this, nameEdit));
            Object results = Dialogs.ShowOkCancelInput(this, namePanel, "Add New Simnovator", authValidate);
            // Only Boolean.TRUE counts as OK. Cancelling or closing the dialog abandons the add
            // and clears the form.
            if (Boolean.TRUE != results) {
                clearForm();
                return; // canceled
            }
            String simName = nameEdit.getText().trim();
            ClientLog.log("Simnovator.adding " + simName);

            // Add it
            draftRecord.setName(simName);
            // The draft takes the trimmed name, while savedRecord stays as the prefill. Setting
            // editing to false makes Save call saveNew. The disabled list is what saveNew and
            // dispose check to recognise add mode.
            SSEJFrame.EnableComps(detailPanel, true);
            editing = false;
            addButton.setEnabled(false);
            deleteButton.setEnabled(false);
            filterField.setEditable(false);
            editButton.setText("Save");
            editButton.setIcon(Icons.SAVE_ICON_16);
            editButton.setEnabled(canEdit);
            cancelButton.setEnabled(true);
            editButton.setToolTipText("Save the new Simnovator");
            cancelButton.setToolTipText("Cancel add mode, discard new Simnovator");
            typeCombo.setEnabled(true);
            typeCombo.setSelectable(true);
            addressField.setEditable(true);
            portField.setEditable(true);
            licenseCombo.setEnabled(true);
            licenseCombo.setSelectable(true);
            testLicenseButton.setEnabled(false);
            fronthaulButton.setEnabled(false);
            simnovatorList.setEnabled(false);
            boolean showIt = "UESim".equals(typeCombo.getSelectedItem());
            vertexLabel.setEnabled(showIt);
            vertexCombo.setEnabled(showIt);
            vertexLabel.setEnabled(showIt);
            vertexCombo.setSelectable(showIt);

            setTitle("Simnovator Administration - " + draftRecord.getName() + " <ADDING>");
        }
        else if (helpButton == source)
        {
            ClientLog.log("Simnovator.Help");
            try
            {
                // Help is opened through the root pane's "openHelp" action. If that action is
                // absent, the resulting exception is caught and only logged.
                Action helpAction = this.getRootPane().getActionMap().get("openHelp");
                helpAction.actionPerformed(a);
            }
            catch (Exception ex)
            {
                ClientLog.log("Simnovator.Help failed to load: " + ex);
            }
        }
        else if (testLicenseButton == source)
        {
            // The request carries the draft's name and id. populateForm copied them there from the
            // selected row.
            RequestBuilder request = new RequestBuilder();
            request.setValue(draftRecord.getName());
            request.setId(draftRecord.getId());
            ServerResponse r = sendRequest(82, request);

            if (r == null) {
                showValidationError("Error sending Test License Simnovator data request to the server: " + session.getLastError(), false, null);
                return;
            }

            if (r.getStatus() != 200) {
                showResponseError(r);
                return;
            }
            Dialogs.ShowInfoDialog(this, "Simnovator Test License OK", "Simnovator Test License");
            ClientLog.log("Simnovator.Test License OK");
        }
        else if (fronthaulButton == source)
        {
            // The server's reply data is handed to FronthaulPtpPanel inside a StringBuilder. If
            // the builder is still non-empty after the dialog, its text is sent back in a second
            // request.
            RequestBuilder request = new RequestBuilder();
            request.setValue(draftRecord.getName());
            request.setId(draftRecord.getId());
            ServerResponse r = sendRequest(83, request);

            if (r == null) {
                showValidationError("Error sending Test Fronthal/PTP data request to the server: " + session.getLastError(), false, null);
            }
            else if (r.getStatus() != 200) {
                showResponseError(r);
            }
            else {
            	
                // A reply with no data needs no dialog, so the handler stops here.
                if (r.getData() == null) {
                	return;  // test did it all
                }
                ClientLog.log("Simnovator.Fronthal/PTP OK");
                StringBuilder fap = new StringBuilder();
                fap.append(r.getData());
                FronthaulPtpPanel.ShowDialog(this, fap);
                if (fap.length() != 0) {
               		// The same request object is reused, with its value replaced by the edited
               		// text.
               		request.setValue(fap.toString());
                    request.setId(draftRecord.getId());
                	ServerResponse r2 = sendRequest(88, request);
                    if (r2 == null) {
                        showValidationError("Error sending Test Fronthal/PTP data request to the server: " + session.getLastError(), false, null);
                    }
                    else if (r2.getStatus() != 200) {
                        showResponseError(r2);
                    }
                    else {
                    	Dialogs.ShowInfoDialog(this, "Fronthal/PTP updated OK", "Simnovator Fronthal/PTP");
                    }
                }
            }
            return;

        }
        else if (typeCombo == source && editing)
        {
            // This branch runs only in modify mode, where editing is true. In add mode the vertex
            // combo's state is set once, when the add starts.
            boolean showIt = "UESim".equals(typeCombo.getSelectedItem());
            vertexCombo.setEnabled(showIt);
            vertexLabel.setEnabled(showIt);
            vertexCombo.setSelectable(showIt);
            fronthaulButton.setEnabled(false);
        }
    }

    /**
     * Fills the form from the selected row and sets Test and Fronthaul. It returns early when
     * nothing is selected, or when the selected value's text is not found in listModel (a
     * case-insensitive match through findListIndex).
     */
    final void updateButtons() {

        if (null == simnovatorList.getSelectedValue())
        {
            return;
        }
        final String itemName = simnovatorList.getSelectedValue().toString();

        int index = findListIndex(itemName);
        if (index < 0)
        {
            return;
        }
        final SimnovatorListItem item = simnovatorList.getSelectedValue();
        final SimnovatorInfo row = item.simnovator;
        // Passes the row's own SimnovatorInfo, so savedRecord becomes that very object.
        populateForm(row);
        final int[] selections = simnovatorList.getSelectedIndices();
        // Test is enabled only outside add or edit mode and only for a single selection.
        testLicenseButton.setEnabled(cancelButton.isEnabled() == false && selections.length == 1);
        if ("RUSim".equals(typeCombo.getSelectedItem()))
        {
            // Fronthaul applies only to RUSim records, and only for a single selection while not
            // editing.
            fronthaulButton.setEnabled(selections.length == 1 && editing == false);
        }
        else
        {
            fronthaulButton.setEnabled(false);
        }
    }

    /**
     * Applies the current filter and then refreshes the displayed data
     */
    final void applyFilter() {
        // Rebuilds listModel from simnovatorRows in the same order. It keeps rows whose name or
        // address contains the filter text, ignoring case, and an empty filter keeps all rows. For
        // example, "lab" matches the name "Lab-1". The first previously selected value is
        // reselected and scrolled to if it is still shown.
        int max = simnovatorRows.size();
        String filter = filterField.getText().toLowerCase();
        Object slItem = simnovatorList.getSelectedValue();

        // Clearing the model drops the selection, which the selection listener handles before the
        // reselect below.
        listModel.clear();

        for (int i = 0; i < max; ++i) {
            SimnovatorListItem entry = simnovatorRows.get(i);
            if (filter == null || filter.length() == 0 || entry.simnovator.getName().toLowerCase().contains(filter) || entry.simnovator.getAddress().toLowerCase().contains(filter)) {
                listModel.addElement(entry);
            }
        }
        if (slItem != null)
        {
            simnovatorList.setSelectedValue(slItem, true);
        }
    }

    /**
     * Puts the form into view mode for the current selection. Edit is enabled only with permission
     * and exactly one selected row, and otherwise the form is cleared. The combos stay enabled but
     * not selectable. The closing updateButtons call reloads the selected record.
     */
    public final void resetToView()
    {
        SSEJFrame.EnableComps(detailPanel, true);
        editing = false;
        int[] selections = simnovatorList.getSelectedIndices();
        addButton.setEnabled(canEdit);
        // For example, with permission and two rows selected, Delete is enabled, Edit is disabled,
        // and the form is cleared.
        deleteButton.setEnabled(canEdit && simnovatorList.getSelectedIndex() >= 0);
        editButton.setEnabled(deleteButton.isEnabled() && selections.length == 1);
        if (!editButton.isEnabled()) {
            clearForm();
        }
        filterField.setEditable(true);
        editButton.setText("Edit");
        editButton.setIcon(Icons.EDIT_ICON_16);
        cancelButton.setEnabled(false);
        editButton.setToolTipText("Edit the Simnovator");
        cancelButton.setToolTipText("Cancel edit mode");
        addressField.setEditable(false);
        portField.setEditable(false);
        licenseCombo.setEnabled(true);
        licenseCombo.setSelectable(false);

        typeCombo.setSelectable(false);
        typeCombo.setEnabled(true);
        boolean showIt = "UESim".equals(typeCombo.getSelectedItem());
        vertexCombo.setSelectable(false);
        vertexCombo.setEnabled(showIt);
        vertexLabel.setEnabled(showIt);
        simnovatorList.setEnabled(true);
        testLicenseButton.setEnabled(selections.length == 1);
        fronthaulButton.setEnabled(false);
        if ("RUSim".equals(typeCombo.getSelectedItem()))
        {
            fronthaulButton.setEnabled(selections.length == 1);
        }
        setTitle("Simnovator Administration");
        updateButtons();
    }

    /**
     * Like resetToView, but it disables the whole detail panel and the combos. It is used when
     * zero or several rows are selected.
     */
    public final void setReadOnly()
    {
        SSEJFrame.EnableComps(detailPanel, false);
        editing = false;
        addButton.setEnabled(canEdit);
        deleteButton.setEnabled(canEdit && simnovatorList.getSelectedIndex() >= 0);
        editButton.setEnabled(deleteButton.isEnabled());
        // The decision to clear uses the enable state set just above, before Edit is forced off a
        // few lines below.
        if (!editButton.isEnabled()) {
            clearForm();
        }
        filterField.setEditable(true);
        editButton.setText("Edit");
        editButton.setIcon(Icons.EDIT_ICON_16);
        editButton.setEnabled(false);
        cancelButton.setEnabled(false);
        editButton.setToolTipText("Edit the Simnovator");
        cancelButton.setToolTipText("Cancel edit mode");
        addressField.setEditable(false);
        portField.setEditable(false);
        licenseCombo.setEnabled(false);
        licenseCombo.setSelectable(false);

        typeCombo.setSelectable(false);
        typeCombo.setEnabled(false);
        vertexCombo.setSelectable(false);
        vertexCombo.setEnabled(false);
        vertexLabel.setEnabled(false);
        simnovatorList.setEnabled(true);
        testLicenseButton.setEnabled(false);
        fronthaulButton.setEnabled(false);
        // Fronthaul follows whatever type the combo shows at this point.
        if ("RUSim".equals(typeCombo.getSelectedItem()))
        {
            fronthaulButton.setEnabled(true);
        }
        setTitle("Simnovator Administration");
    }

    /**
     * Clear the form
     */
    public final void clearForm() {
        // Resets the fields to their defaults: the first type, an empty address, port 3002,
        // license "<NONE>" and vertex "<NONE>". draftRecord and savedRecord are left unchanged.
        typeCombo.setSelectedIndex(0);
        addressField.setText("");
        portField.setValue(3002L);
        licenseCombo.setSelectedIndex(0);
        vertexCombo.setSelectedIndex(1);
        setTitle("Simnovator Administration");
    }

    /**
     * Searches the filtered listModel, not simnovatorRows, by display string, ignoring case. It
     * returns -1 for null or no match.
     */
    private int findListIndex(String p) {
        if (p == null)
        {
            return -1;
        }
        int max = listModel.size();
        for (int i = 0; i < max; ++i) {
            String l = listModel.get(i).toString();
            if (p.equalsIgnoreCase(l)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same match rule as findListIndex, but it searches the full simnovatorRows list. It returns
     * -1 for null, empty or not found.
     */
    public final int indexOfName(String name)
    {
        if (name == null || name.length() == 0)
        {
            return -1;
        }
        int max = simnovatorRows.size();
        for (int i = 0; i < max; ++i)
        {
            if (name.equalsIgnoreCase(simnovatorRows.get(i).toString()))
            {
                return i;
            }
        }
        return -1;

    }

    /**
     * Asks about unsaved changes only while an add or edit is in progress. No (false) closes
     * without saving, and Cancel (null) keeps the window open. Yes saves through saveChanges in
     * edit mode, or saveNew in add mode, and the window closes only if that save succeeds.
     */
    @Override
    public final void dispose() {

        boolean canClose = true;

        SimnovatorInfo currentForm = new SimnovatorInfo();
        // fillRecord takes the name from savedRecord, which during an add is the prefill. The
        // draft holds the name typed in the dialog, so it is put back in add mode to let the
        // comparison see it.
        String nameHack = draftRecord.getName();
        fillRecord(currentForm);
        if (simnovatorList.isEnabled() == false)
        {
            currentForm.setName(nameHack);
        }

        // Relies on SimnovatorInfo.equals to compare every stored field with what the form now
        // holds.
        if (cancelButton.isEnabled() && !currentForm.equals(savedRecord)) {
            Boolean result = Dialogs.ShowYesNoCancel(this, "You have unsaved changes, would you like to save before exiting?", "Unsaved Changes");
            if (result == null) {
                return; // cancel
            }
            else if (result == Boolean.TRUE) {
                if (simnovatorList.isEnabled() == true) {
                    canClose = saveChanges();
                }
                else {
                    canClose = saveNew();
                }
            }
        }
        if (canClose) {
            setVisible(false);
            instance = null; // singleton
            super.dispose(); // destroy
        }
    }

    /**
     * @param prefillData values used to fill in the form
     */
    private void populateForm(final SimnovatorInfo prefillData) {
        // reload as needed
        refreshVertexChoices();

        // Keeps a reference to the passed record rather than a copy. draftRecord gets a copy, so
        // form edits written into the draft do not touch savedRecord until saveChanges copies them
        // back.
        savedRecord = prefillData;
        draftRecord.copyFrom(savedRecord);
        ArrayList<String> l = new ArrayList<String>();
        // A stored type outside the licensed choices is shown as "<NOT_LICENSED>", which
        // validateForm rejects until a licensed type is picked. For example, when only UESim is
        // licensed, a record of type RUSim shows "<NOT_LICENSED>".
        if (SystemCapabilities.isRUSimLicensed() && SystemCapabilities.isUESimLicensed()) {
        	l.add("UESim");
        	l.add("RUSim");
        } else if (SystemCapabilities.isUESimLicensed()) {
            l.add("UESim");
            l.add("<NOT_LICENSED>");
        } else if (SystemCapabilities.isRUSimLicensed()) {
            l.add("RUSim");
            l.add("<NOT_LICENSED>");
        } else {
            l.add("<NOT_LICENSED>");
        }
        
        if (Strings.Contains(l, prefillData.getType())) {
        	typeCombo.setSelectedItem(prefillData.getType());
        } else {
            typeCombo.setSelectedItem("<NOT_LICENSED>");
        }
        	
        addressField.setText(savedRecord.getAddress());
        portField.setValue((long) savedRecord.getPort());
        
        // If selecting the stored license ID throws, the combo falls back to index 0, which is
        // "<NONE>".
        try {
        	licenseCombo.setSelectedItem(savedRecord.getLicenseId());
        } catch (Exception e) {
        	licenseCombo.setSelectedIndex(0);
        }
        
        // A negative vertex ID shows "<NONE>". A non-negative one first shows "<MISSING>", then
        // the matching vertex at index i1 + 2. For example, a vertex at position 2 in vertexList
        // lands at combo index 4. An ID not found stays "<MISSING>", which validateForm rejects
        // for UESim.
        int sourceVertexId = savedRecord.getVertexId();
        vertexCombo.setSelectedIndex(1); // <NONE>
        if (sourceVertexId >= 0) {    // assigned
            vertexCombo.setSelectedIndex(0);
            for (int i1=0; i1 < vertexList.size(); i1++) {
                if (sourceVertexId == vertexList.get(i1).getId()) {
                	vertexCombo.setSelectedIndex(i1+2);  break;
                }
            }
        }
        setTitle("Simnovator Administration - " + savedRecord.getName());
    }

    /**
     * Works only in add mode, which is recognised by the disabled list. It validates the form,
     * fills draftRecord from it and sends the add request. It returns true only when the server
     * answers 200, and otherwise shows an error and returns false so the form stays in add mode.
     */
    private boolean saveNew() {

        boolean success = true;
        if (simnovatorList.isEnabled() == false) {
            // form may already be filled in with the draft data
            if (!validateForm()) {
                return false;
            }

            // Send the draft to the server for adding
            AddSimnovatorRequest request = new AddSimnovatorRequest();
            // A new record is sent with id 0.
            draftRecord.setId(0);
            draftRecord.setType((String) typeCombo.getSelectedItem());
            draftRecord.setAddress(addressField.getText());
            draftRecord.setPort(portField.getLong().intValue());
            draftRecord.setLicenseId((String) licenseCombo.getSelectedItem());
            // Unlike fillRecord, this sends the vertex choice whatever the type.
            NVPair p = (NVPair) vertexCombo.getSelectedItem();
            draftRecord.setVertexId(Integer.valueOf(p.value));
            request.setSimnovator(draftRecord);
            ServerResponse r = sendRequest(79, request);

            if (r == null) {
                showValidationError("Error sending add Simnovator data request to the server: " + session.getLastError(), false, null);
                success = false;
            }
            else if (r.getStatus() != 200) {
                showResponseError(r);
                success = false;
            }
            else {
                // Success
                finishSave(true);
                // Remembers the new name so that addElement selects the row when the record
                // arrives.
                this.selectedName = draftRecord.getName();
                updateButtons();
                ClientLog.log("Simnovator.add OK");
                // Runs updateButtons again after the events already queued have been handled, such
                // as a selection made by addElement.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run()
                    {
                        updateButtons();
                    }
                });
                return true; // we are done here

            }
        }
        else {
            showValidationError("Invalid Simnovator Name\nNo leading or trailing spaces\nMaximum length 64 characters", false, simnovatorList);
            success = false;
        }
        return success;
    }

    /**
     * Requires a selected row, which stays fixed during an edit because the list is disabled. It
     * validates, fills draftRecord (keeping savedRecord's id and name, so the name is not editable
     * here) and sends the modify request. On any failure it returns false and the edit mode
     * remains.
     */
    private boolean saveChanges()
    {
        ClientLog.log("Simnovator.saving " + simnovatorList.getSelectedValue());
        int selected = simnovatorList.getSelectedIndex();
        if (selected >= 0)
        {
            boolean success = true;

            if (!validateForm()) {
                return false;
            }

            // Send the data to the server for update
            ModifySimnovatorRequest request = new ModifySimnovatorRequest();
            fillRecord(draftRecord);
            request.setSimnovator(draftRecord);
            // savedRecord is updated only after the server accepts the change, so a rejected edit
            // still counts as unsaved.
            ServerResponse r = sendRequest(80, request);

            if (r == null) {
                showValidationError("Error sending modify Simnovator data request to the server: " + session.getLastError(), false, null);
                success = false;
            }
            else if (r.getStatus() != 200) {
                showResponseError(r);
                success = false;
            }
            else {
                // Success
                savedRecord.copyFrom(draftRecord);
                finishSave(true);
                ClientLog.log("Simnovator.saved OK");
                resetToView();
                return true;
            }
        }
        else {
            showValidationError("Simnovator does not exist", false, simnovatorList);
            return false;
        }
        return false;

    }

    /**
     * Shows the server's message, or a generic text when there is none. The dialog is parented to
     * the frame's container.
     */
    private final void showResponseError(ServerResponse r) {
        if (r == null || r.getMessage() == null) {
            ClientLog.log("Simnovator.error: Unable to process request");
            Dialogs.ShowErrorDialog(this.getParent(), "Unable to Process Request");
        }
        else {
            ClientLog.log("Simnovator.error: " + r.getMessage());
            Dialogs.ShowErrorDialog(this.getParent(), r.getMessage());
        }
    }

    /**
     * Clears the default button and returns the form to view mode for the current selection.
     */
    private void finishSave(boolean success) {
        getRootPane().setDefaultButton(null);
        resetToView();
    }

    /**
     * Logs and shows the message, then points the user at the given field. A text field gets focus
     * with all its text selected, and a combo's editor gets select-all. A null component only
     * shows the dialog.
     */
    private void showValidationError(String msg, boolean textError, JComponent component) {
        ClientLog.log("Simnovator.error " + msg);
        Dialogs.ShowErrorDialog(this, msg);

        if (component != null) {
            if (component instanceof JTextField) {
                component.requestFocus();
                ((JTextField)component).select(0, ((JTextField)component).getText().length());
            }
            else if (component instanceof JComboBox) {
                ((JComboBox<?>) component).getEditor().selectAll();
            }
        }
    }

    /**
     * Checks run in order, and the first failure shows its message and returns false. The type
     * must be licensed. The address is checked only while its field is visible. The port must be
     * between 1 and 65535. The license must be one of licenseIds. For UESim, "<MISSING>" is
     * rejected, "<NONE>" is accepted, and any other vertex name must still exist among the cache's
     * current vertices.
     */
    private final boolean validateForm() {

        if ("<NOT_LICENSED>".equals(typeCombo.getSelectedItem()))
        {
            showValidationError("Invalid Simnovator Type", false, typeCombo);
            return false;
        }
        
        // check address
        if (addressField.isVisible() && !SimnovatorInfo.isValidAddress(addressField.getText())) {  
            showValidationError("Invalid Simnovator IP Address", false, addressField);
            return false;
        }

        try {
            // getGTEandLTE throws ValidationException for values outside the range, and its
            // message becomes the error shown.
            portField.getGTEandLTE("Port", 1, 0xffff); // uint16
        }
        catch (ValidationException e) {
            showValidationError(e.getMessage(), false, portField);
            return false;
        }

        // license check
        if (!licenseIds.contains(licenseCombo.getSelectedItem())) {
            showValidationError("Invalid License", false, licenseCombo);
            return false;
        }
        
        if ("UESim".equals(typeCombo.getSelectedItem())) {
            NVPair p = (NVPair) vertexCombo.getSelectedItem();
            if (missingOption.name.equals(p.name)) {
                showValidationError("Invalid Associated Vertex", false, vertexCombo);
                return false;
            }
            if (!p.name.equals(noneOption.name)) {
                Vector<VertexInfo> l = ConfigInfoCache.getInstance().getVertices();
                HashSet<String> names = new HashSet<String>();
                for (VertexInfo vertex : l) {
                    names.add(vertex.getName());
                }
                if (!names.contains(p.name)) {
                    showValidationError("Associated Vertex Not Found", false, licenseCombo);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Copies the form into info. The id and name come from savedRecord, not from the form. For
     * UESim the vertex ID is the selected option's value: -1 for none, -2 for missing, or a real
     * vertex ID. Other types, and a combo with no selection, get -2.
     */
    private void fillRecord(SimnovatorInfo info) {
        info.setId(savedRecord.getId());
        info.setName(savedRecord.getName());
        info.setType((String) typeCombo.getSelectedItem());
        info.setAddress(addressField.getText());
        info.setPort(portField.getLong().intValue());
        info.setLicenseId((String) licenseCombo.getSelectedItem());
        if ("UESim".equals(typeCombo.getSelectedItem())) {
            NVPair p = vertexCombo.getItemAt(vertexCombo.getSelectedIndex());
            if (p == null) {
                info.setVertexId(-2);
            }
            else {
                info.setVertexId(Integer.valueOf(p.value));
            }
        }
        else
        {
            info.setVertexId(-2);
        }
    }

    /**
     * Serialises the request to XML and sends it with the given code and fixed remaining
     * arguments. Callers treat a null result as a failed send.
     */
    private ServerResponse sendRequest(int request, Request xml) {
        return session.send(0, request, "PRODUCT", xml.toXml(true), 15000);
    }

    /**
     * Inserts the record before the first row whose display string sorts after it, ignoring case,
     * and appends it if none does. For example, with rows Alpha and Delta, "charlie" goes in at
     * index 1. Rows with an empty display string are skipped in the comparison. A duplicate is
     * only logged and still inserted.
     */
    @Override
    public final void addElement(SimnovatorInfo addInfo)
    {
        int max = simnovatorRows.size();

        ClientLog.log("Simnovator.add: " + addInfo.toString());
        // Sorted insert it

        boolean inserted = false;
        for (int i = 0; i < max; ++i)
        {
            SimnovatorListItem row = simnovatorRows.get(i);
            if (row.toString().length() > 0)
            {
                if (row.toString().equalsIgnoreCase(addInfo.toString()))
                {
                    ClientLog.log("Simnovator.duplicate found at " + i + " found: " + row.toString());
                }
                if (addInfo.toString().compareToIgnoreCase(row.toString()) < 0)
                {
                    // It goes in front of i
                    inserted = true;
                    ClientLog.log("Simnovator.insert at " + i + " found: " + row.toString());
                    simnovatorRows.add(i, new SimnovatorListItem(addInfo));
                    break;
                }
            }
        }
        if (!inserted)
        {
            ClientLog.log("Simnovator.added it");
            simnovatorRows.add(new SimnovatorListItem(addInfo));
        }

        // Refreshes the visible list so that the new row appears if it matches the filter.
        applyFilter();

        // Exact, case-sensitive comparison with the name remembered by saveNew.
        if (addInfo.getName().equals(selectedName))
        {
            int index = findListIndex(selectedName);
            if (index >= 0)
            {
                ClientLog.log("Simnovator.selecting " + selectedName);
                simnovatorList.setSelectedIndex(index);
                Rectangle cellbounds = simnovatorList.getCellBounds(index, index);
                simnovatorList.scrollRectToVisible(cellbounds);
                simnovatorList.validate();
            }
        }
    }

    /**
     * Updates the matching row when an element has been modified
     */
    @Override
    public final void modifyElement(SimnovatorInfo modInfo)
    {
        // Finds the row with the same id and overwrites its fields in place, except the name. If
        // no row has that id, nothing changes, and listModel is not rebuilt.
        ClientLog.log("Simnovator.modify: " + modInfo.toString() + ":" + modInfo.getName());
        // Look for the id in the list
        int max = simnovatorRows.size();
        int modId = modInfo.getId();
        int index = -1;
        for (int i = 0; i < max; ++i)
        {
            SimnovatorListItem F = simnovatorRows.get(i);
            if (modId == F.simnovator.getId())
            {
                index = i;
                break;
            }
        }
        if (index != -1)
        {
            ClientLog.log("Simnovator.found it: " + index);
            // Found
			SimnovatorInfo X = simnovatorRows.get(index).simnovator;
            X.setId(modInfo.getId());
            X.setType(modInfo.getType());
            X.setAddress(modInfo.getAddress());
            X.setPort(modInfo.getPort());
            X.setLicenseId(modInfo.getLicenseId());
            X.setVertexId(modInfo.getVertexId());
        }
    }

    /**
     * Removes the matching row when an element has been deleted
     */
    @Override
    public final void deleteElement(final SimnovatorInfo info)
    {
        // Deferred to the event thread. It removes the first row with the same id and reapplies
        // the filter. An unknown id leaves the list unchanged.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                for (int i = 0; i < simnovatorRows.size(); ++i)
                {
                    SimnovatorListItem row = simnovatorRows.get(i);
                    if (info.getId() == row.simnovator.getId())
                    {
                        simnovatorRows.remove(i);
                        applyFilter();
                        return;
                    }
                }
            }
        });
    }

    /**
     * Loads simnovatorRows from the config cache
     */
    private void loadSimnovators() {
      // Now load existing Simnovators
        for (int i = 0; i < ConfigInfoCache.getInstance().getSimnovatorCount(); ++i) {
            // Loads rows in the cache's order, wrapping each record in a list item, then shows
            // them through applyFilter.
            simnovatorRows.add(new SimnovatorListItem(ConfigInfoCache.getInstance().getSimnovator(i)));
        }
        applyFilter();
    }

    /**
     * Rebuilds the combo only when the cache's vertex list differs from the stored copy, compared
     * element by element. The two sentinels go back at indices 0 and 1 ahead of one entry per
     * vertex. Emptying the combo drops its selection, so populateForm sets the selection after
     * calling this.
     */
    private void refreshVertexChoices()
    {
        Vector<VertexInfo> l = ConfigInfoCache.getInstance().getVertices();
        if (!vertexList.equals(l))
        {
            vertexList.clear();
            vertexList.addAll(l);
            vertexCombo.removeAllItems();
            vertexCombo.addItem(missingOption);
            vertexCombo.addItem(noneOption);
            for (VertexInfo info : vertexList)
            {
                vertexCombo.addItem(new NVPair(info.getName(), info.getId()));
            }
        }
    }


} // end SimnovatorAdminFrame
