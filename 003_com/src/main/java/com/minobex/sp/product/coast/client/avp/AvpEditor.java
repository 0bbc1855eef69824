/*
 * Provides a Swing internal frame for adding, editing or viewing one generic AVP held as a
 * VsaInfo, laid out on a panel with fixed pixel positions. A caller builds the editor with a
 * vendor table, variables, an EditorListener and attribute flags, then calls loadAvp to copy a
 * VsaInfo into the controls. actionPerformed switches which fields are enabled by the selected
 * format, opens hex, vendor and variable editors, and reports OK or Cancel to the listener.
 * validateInput checks the form and writes it back into a VsaInfo. The Save Template path
 * validates, asks for a template name and sends the AVP to the server through submitAvp. The
 * static lastVendorIndex is shared by every editor and remembers the vendor from the last
 * successful validation.
 */
package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.Hexadecimal;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.LongHexTextField;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.client.tcprofile.HexAsciiPane;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.vsa.VsaReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.testcase.P_VSA;
import com.minobex.sp.product.coast.testcase.VsaPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Add/edit/view Generic AVPs.
 */
public final class AvpEditor extends SSEJInternalFrame implements ActionListener
{
    /**
     * Callback for the frame's outcome: OK on an editable editor calls onAccept, while Cancel,
     * closing the frame, or OK on a read-only editor call onCancel.
     */
    public interface EditorListener
    {
        /**
         * Called when OK is pressed on an editable editor; the editor is passed so the listener
         * can read or validate the form.
         */
        void onAccept(AvpEditor editor);

        /**
         * Called on Cancel, on frame close, and on OK when the editor is read-only.
         */
        void onCancel(AvpEditor editor);
    }

    /**
     * Source of the vendor list used to fill the vendor combo in loadAvp, and handed to
     * VendorFrame when Vendors... is pressed; the no-argument constructor leaves it null.
     */
    final AvpDatabase vendorTable;
    /**
     * Handed unchanged to AvpVariablesDialog when the variable edit button is pressed.
     */
    private final P_VSA.Variable[] variables;
    /**
     * Receives the accept and cancel callbacks.
     */
    private final EditorListener listener;
    /**
     * When false, updateEnabledState disables every input, hides Cancel and retitles the frame,
     * and OK acts like cancel.
     */
    private final boolean editable;
    /**
     * Read for supportsOverrides, which decides whether the override radio is enabled and whether
     * a loaded override flag selects it.
     */
    private final VsaPane.Attr vsaAttr;

    // The default vendor selected for newly added AVPs
    private static int lastVendorIndex = 0;

    /**
     * Single scope choice shown in the Save Template dialog; its combo is disabled, so the user
     * can't change it.
     */
    private final String[] scopeNames = new String[]{"Global"};

    /**
     * Top header panels
     */
    private final JPanel headerPanel = new JPanel();

    /**
     * Layout of the header panel
     */
    private final BorderLayout borderLayout = new BorderLayout();

    /**
     * Left panel to hold library label and combo
     */
    private final JPanel westPanel = new JPanel();

    /**
     * Scope combo list box
     */
    private final JComboBox scopeCombo = new JComboBox(scopeNames);

    /**
     * Middle panel to hold name label and name field
     */
    private final JPanel centerPanel = new JPanel();

    /**
     * Template name field
     */
    final JTextField libraryField = new JTextField();

    /**
     * Library name label
     */
    private final JLabel libraryLabel = new JLabel();

    /**
     * Template name label
     */
    private final JLabel nameLabel = new JLabel();

    // AVP attribute fields
    private final JTextField valueField = new JTextField();
    /**
     * Holds the AVP code; validateInput accepts 0 to 67108863 and loadAvp fills it from the
     * VsaInfo type.
     */
    private final LongTextField codeField = new LongTextField(8);
    private final JTextField nameField = new JTextField();
    private final JLabel valueLabel = new JLabel();
    private final JLabel vendorLabel = new JLabel();                   // left floating label
    private final JLabel codeLabel = new JLabel();                     // left floating label
    private final JLabel nameFieldLabel = new JLabel();                // left floating label
    private final JLabel formatLabel = new JLabel();                   // left floating label
    private final JLabel variableLabel = new JLabel("Variable");
    /**
     * Filled by loadAvp with the vendor table's TestDataFileRef entries; validateInput stores the
     * selected entry's id as the vendor.
     */
    final JComboBox vendorCombo = new JComboBox();
    /**
     * Stays null until initComponents creates it, so selectedFormat must not run before that.
     */
    private JComboBox formatCombo = null;
    /**
     * Index 0 of this combo counts as no variable: the edit button and loadAvp only act on indexes
     * above 0.
     */
    private final JComboBox variableCombo = new JComboBox(VsaInfo.VARIABLES);

    private final JButton vendorsButton = new JButton();
    private final JButton cancelButton = new JButton();
    private final JButton okButton = new JButton();
    private final JButton saveTemplateButton = new JButton();

    private final JCheckBox autoIncrementBox = new JCheckBox();
    private final JCheckBox mFlagBox = new JCheckBox();
    private final JCheckBox pFlagBox = new JCheckBox();

    private final JLabel hashingLabel = new JLabel();
    /**
     * Laid out and styled, but neither loadAvp nor validateInput reads or writes it.
     */
    private final JComboBox hashingCombo = new JComboBox(VsaInfo.HASH_TYPES);

    private final JButton hexEditorButton = new JButton();
    /**
     * The three radios form one group, so exactly one of append, override or remove is selected;
     * validateInput copies remove and override from them.
     */
    private final JRadioButton appendRadio = new JRadioButton();
    private final JRadioButton overrideRadio = new JRadioButton();
    private final JRadioButton removeRadio = new JRadioButton();

    /**
     * Keeps the three radios mutually exclusive.
     */
    private final ButtonGroup radioGroup = new ButtonGroup();

    /**
     * Holds Save Template, OK and Cancel under the main panel.
     */
    private final JPanel southPanel = new JPanel();

    private final JPanel mainPanel = new JPanel();

    /**
     * Opens AvpVariablesDialog for the selected variable; enabled only while a variable above
     * index 0 is selected.
     */
    private final JButton variableEditButton = new JButton();

    /**
     * When ticked, the text in instanceFilterField must parse with VsaInfo.ParseInstanceFilter and
     * is stored as the AVP's instance filter.
     */
    private final JCheckBox instanceFilterBox = new JCheckBox();
    /**
     * Free text list of instances or ranges, for example 1,3-4,8-, used only while the filter box
     * is enabled and ticked.
     */
    private final RegExTextField instanceFilterField = new RegExTextField("[0-9\\-,]");

    /**
     * Builds a stand-alone editor with no vendor table, variables or listener and a fresh
     * VsaPane.Attr; setup errors are only printed, leaving a partly built frame.
     */
    public AvpEditor()
    {
        this.vendorTable = null;
        this.variables = null;
        this.listener = null;
        this.editable = true;
        this.vsaAttr = new VsaPane.Attr();
        try {
            setTitle("Edit Generic AVP");
            initComponents();
            this.setHelpTopic("help/params/aaa/parmvsas.htm", MainMenu.getInstance());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main constructor: stores the collaborators, forces override support on, builds the controls
     * and sets the help topic; any setup exception is printed rather than thrown.
     */
    public AvpEditor(final AvpDatabase vendorTable, final P_VSA.Variable[] variables, final EditorListener listener, final SSEJInternalFrame anchor, boolean editable, final VsaPane.Attr vsaAttr)
    {
        super(anchor);
        this.vendorTable = vendorTable;
        this.variables = variables;
        this.listener = listener;
        this.editable = editable;
        this.vsaAttr = vsaAttr;
        // Sets supportsOverrides to true on the caller's Attr object itself, so initComponents and
        // updateEnabledState always see true for editors built here.
        if (!vsaAttr.supportsOverrides) {
            this.vsaAttr.supportsOverrides = true;
        }

        try {
            setTitle("Edit Generic AVP");
            formatCombo = new JComboBox(VsaInfo.AVP_FORMATS);
            initComponents();
            this.setHelpTopic("help/params/aaa/parmvsas.htm", MainMenu.getInstance());
        } catch(Exception e) {
            e.printStackTrace();
        }
    } 

    /**
     * Builds the header panel used by the Save Template dialog, the absolutely positioned main
     * panel and the south button row, and registers this frame as the listener of every button,
     * combo, radio and the instance filter box. It selects append by default.
     */
    private void initComponents() throws Exception
    {
        getContentPane().setLayout(new BorderLayout());
        setResizable(true);
        setMaximumSize(new Dimension(615, 600));
        setMinimumSize(new Dimension(615, 200));
        setPreferredSize(new Dimension(615, 320));
        setNormalBounds(new Rectangle(0, 0, 615, 320));
        setMaximizable(true);
        setClosable(true);
        // A null layout means every main panel control is placed by its setBounds call; moving or
        // adding a control means giving it explicit bounds.
        this.mainPanel.setLayout(null);
        this.getContentPane().add(this.mainPanel, BorderLayout.CENTER);
        this.getContentPane().add(this.southPanel, BorderLayout.SOUTH);
        this.setSize(new Dimension(817, 375));
        codeField.setHorizontalAlignment(SwingConstants.LEFT);
        StyleUtil.Apply(codeField);
        nameField.setAlignmentX(Component.RIGHT_ALIGNMENT);
        nameField.setHorizontalAlignment(SwingConstants.LEFT);
        StyleUtil.Apply(nameField);
        vendorCombo.setMinimumSize(new Dimension(120, 21));
        vendorCombo.setPreferredSize(new Dimension(520, 21));
        vendorCombo.setBackground(Color.white);
        vendorCombo.setFont(StyleUtil.MAIN_FONT);
        vendorCombo.setMaximumSize(new Dimension(120000, 21));
        vendorLabel.setFont(StyleUtil.MAIN_FONT);
        vendorLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        vendorLabel.setHorizontalAlignment(SwingConstants.LEFT);
        vendorLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        vendorLabel.setText("Vendor");
        codeLabel.setFont(StyleUtil.MAIN_FONT);
        codeLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        codeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        codeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        codeLabel.setText("Code");
        nameFieldLabel.setFont(StyleUtil.MAIN_FONT);
        nameFieldLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
        nameFieldLabel.setHorizontalAlignment(SwingConstants.LEFT);
        nameFieldLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        nameFieldLabel.setText("Name");
        StyleUtil.Apply(okButton);
        StyleUtil.Apply(saveTemplateButton);
        StyleUtil.Apply(cancelButton);
        StyleUtil.Apply(hashingLabel);
        hashingLabel.setText("Hashing");
        hashingCombo.setBackground(Color.white);
        StyleUtil.Apply(hashingCombo);

        if (!vsaAttr.supportsOverrides) {
            this.mainPanel.remove(overrideRadio);
        }

        okButton.setMnemonic('O');
        okButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        okButton.setMaximumSize(new Dimension(55, 25));
        okButton.setMinimumSize(new Dimension(55, 25));
        okButton.setPreferredSize(new Dimension(55, 25));
        okButton.setHorizontalTextPosition(SwingConstants.CENTER);
        okButton.setText("OK");
        okButton.addActionListener(this);
        cancelButton.setMnemonic('C');
        cancelButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        cancelButton.setMaximumSize(new Dimension(75, 25));
        cancelButton.setMinimumSize(new Dimension(75, 25));
        cancelButton.setPreferredSize(new Dimension(75, 25));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(this);
        saveTemplateButton.addActionListener(this);
        saveTemplateButton.setText("Save Template");
        saveTemplateButton.setPreferredSize(new Dimension(125, 25));
        saveTemplateButton.setMinimumSize(new Dimension(110, 25));
        saveTemplateButton.setMaximumSize(new Dimension(155, 25));
        saveTemplateButton.setMnemonic('S');
        this.libraryLabel.setFont(StyleUtil.BOLD_FONT);
        this.libraryLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        this.libraryLabel.setMaximumSize(new Dimension(70, 17));
        this.libraryLabel.setMinimumSize(new Dimension(70, 17));
        this.libraryLabel.setPreferredSize(new Dimension(70, 17));
        this.libraryLabel.setHorizontalAlignment(SwingConstants.LEFT);
        this.libraryLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        this.libraryLabel.setText("Library");
        this.libraryField.setMaximumSize(new Dimension(300, 21));
        this.libraryField.setMinimumSize(new Dimension(300, 21));
        this.libraryField.setPreferredSize(new Dimension(300, 21));
        this.nameLabel.setFont(StyleUtil.BOLD_FONT);
        this.nameLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        this.nameLabel.setMaximumSize(new Dimension(300, 17));
        this.nameLabel.setMinimumSize(new Dimension(300, 17));
        this.nameLabel.setPreferredSize(new Dimension(300, 17));
        this.nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
        this.nameLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        this.nameLabel.setText("Name");
        this.scopeCombo.setEnabled(false);
        this.scopeCombo.setMaximumSize(new Dimension(70, 21));
        this.scopeCombo.setMinimumSize(new Dimension(70, 21));
        this.scopeCombo.setPreferredSize(new Dimension(70, 21));
        this.headerPanel.setMaximumSize(new Dimension(400, 38));
        this.headerPanel.setMinimumSize(new Dimension(400, 38));
        this.headerPanel.setPreferredSize(new Dimension(400, 38));
        this.westPanel.setMaximumSize(new Dimension(80, 38));
        this.westPanel.setMinimumSize(new Dimension(80, 38));
        this.westPanel.setPreferredSize(new Dimension(80, 38));
        this.centerPanel.setMaximumSize(new Dimension(300, 38));
        this.centerPanel.setMinimumSize(new Dimension(300, 38));
        this.centerPanel.setPreferredSize(new Dimension(300, 38));
        this.headerPanel.setLayout(borderLayout);
        this.westPanel.setLayout(new BoxLayout(this.westPanel, BoxLayout.Y_AXIS));
        this.centerPanel.setLayout(new BoxLayout(this.centerPanel, BoxLayout.Y_AXIS));
        // The header panel is not added to the frame; actionPerformed shows it inside the Save
        // Template confirm dialog so the user can type a template name in libraryField.
        this.headerPanel.add(this.westPanel,  BorderLayout.WEST);
        this.westPanel.add(this.libraryLabel, null);
        this.westPanel.add(this.scopeCombo, null);

        this.headerPanel.add(this.centerPanel,  BorderLayout.CENTER);

        this.centerPanel.add(nameLabel, null);
        this.centerPanel.add(libraryField, null);
        this.mainPanel.add(vendorLabel);
        this.southPanel.add(saveTemplateButton);
        this.southPanel.add(okButton);
        this.southPanel.add(cancelButton);
        this.mainPanel.add(vendorCombo);
        this.mainPanel.add(nameFieldLabel);
        this.mainPanel.add(codeField);
        this.mainPanel.add(nameField);
        this.mainPanel.add(hashingCombo);
        this.mainPanel.add(hashingLabel);
        StyleUtil.Apply(vendorsButton);
        vendorsButton.setMnemonic('V');
        vendorsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        vendorsButton.setText("Vendors...");
        vendorsButton.addActionListener(this);
        this.mainPanel.add(vendorsButton);
        vendorsButton.setBounds(485, 30, 100, 20);
        this.mainPanel.add(codeLabel);
        codeLabel.setBounds(5, 55, 55, 20);
        vendorLabel.setBounds(5, 5, 55, 20);
        saveTemplateButton.setBounds(232, 5, 55, 20);
        okButton.setBounds(175, 5, 55, 20);
        cancelButton.setBounds(359, 5, 55, 20);
        vendorCombo.setBounds(5, 30, 475, 20);
        nameFieldLabel.setBounds(80, 55, 55, 20);
        codeField.setBounds(5, 80, 75, 20);
        nameField.setBounds(80, 80, 435, 20);
        hashingCombo.setBounds(520, 80, 65, 20);
        hashingLabel.setBounds(520, 55, 65, 20);

        // This combo's action events drive the format-dependent enabling in actionPerformed.
        formatCombo = new JComboBox(VsaInfo.AVP_FORMATS);
        formatCombo.setPreferredSize(new Dimension(125, 20));
        formatCombo.setBackground(Color.white);
        formatCombo.setFont(StyleUtil.MAIN_FONT);
        formatCombo.setMaximumSize(new Dimension(125, 20));
        formatCombo.setMinimumSize(new Dimension(125, 20));
        formatCombo.setMaximumRowCount(12);
        formatCombo.addActionListener(this);

        this.mainPanel.add(formatCombo);
        formatCombo.setBounds(80, 155, 175, 20);
        StyleUtil.Apply(valueLabel);
        valueLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        valueLabel.setHorizontalAlignment(SwingConstants.LEFT);
        valueLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        valueLabel.setText("Value  ");
        this.mainPanel.add(valueLabel);
        valueLabel.setBounds(5, 180, 55, 20);
        pFlagBox.setBounds(15, 105, 85, 20);
        this.mainPanel.add(pFlagBox);
        StyleUtil.Apply(pFlagBox);
        pFlagBox.setText("P Flag");
        StyleUtil.Apply(appendRadio);
        appendRadio.setText("Append to message");
        this.mainPanel.add(appendRadio);
        appendRadio.setBounds(400, 105, 165, 20);
        // Append is the initial choice; loadAvp later picks remove, override or append from the
        // VsaInfo.
        appendRadio.setSelected(true);
        radioGroup.add(appendRadio);
        appendRadio.setToolTipText("Always append this AVP to message(s)");
        StyleUtil.Apply(overrideRadio);
        StyleUtil.Apply(removeRadio);
        overrideRadio.setText("Override built-in AVP");
        removeRadio.setText("Remove built-in AVP");
        this.mainPanel.add(overrideRadio);
        this.mainPanel.add(removeRadio);
        overrideRadio.setBounds(400, 125, 165, 20);
        removeRadio.setBounds(400, 145, 165, 20);
        radioGroup.add(overrideRadio);
        radioGroup.add(removeRadio);
        appendRadio.addActionListener(this);
        overrideRadio.addActionListener(this);
        removeRadio.addActionListener(this);
        overrideRadio.setToolTipText("Override built-in AVP, if any, otherwise append this AVP to message(s)");
        removeRadio.setToolTipText("Remove built-in AVP, if match found");
        mFlagBox.setBounds(15, 125, 85, 20);
        this.mainPanel.add(mFlagBox);
        StyleUtil.Apply(mFlagBox);
        mFlagBox.setText("M Flag");
        formatLabel.setFont(StyleUtil.MAIN_FONT);
        StyleUtil.Apply(formatLabel);
        formatLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        formatLabel.setHorizontalAlignment(SwingConstants.LEFT);
        formatLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        formatLabel.setText("Format");
        this.mainPanel.add(formatLabel);
        formatLabel.setBounds(5, 155, 75, 20);
        StyleUtil.Apply(hexEditorButton);
        hexEditorButton.setText("Hex/Ascii Editor...");
        hexEditorButton.addActionListener(this);
        this.mainPanel.add(hexEditorButton);
        hexEditorButton.setBounds(80, 180, 135, 20);
        valueField.setHorizontalAlignment(SwingConstants.LEFT);
        StyleUtil.Apply(valueField);
        this.mainPanel.add(valueField);
        valueField.setBounds(5, 205, 590, 20);
        StyleUtil.Apply(variableLabel);
        StyleUtil.Apply(variableCombo);
        variableCombo.setMaximumRowCount(12);
        variableCombo.addActionListener(this);
        variableLabel.setHorizontalAlignment(SwingConstants.LEFT);
        this.mainPanel.add(variableLabel);
        variableLabel.setBounds(5, 230, 75, 20);
        this.mainPanel.add(variableCombo);
        variableCombo.setBounds(80, 230, 110, 20);
        autoIncrementBox.setText("Auto Increment");
        StyleUtil.Apply(autoIncrementBox);
        autoIncrementBox.setAlignmentX(Component.CENTER_ALIGNMENT);
        autoIncrementBox.setHorizontalTextPosition(SwingConstants.RIGHT);
        this.mainPanel.add(autoIncrementBox);
        autoIncrementBox.setBounds(228, 180, 165, 20);
        variableEditButton.setIcon(Icons.EDIT_ICON_16);
        StyleUtil.ApplyIconBtn(variableEditButton);
        variableEditButton.setBounds(195, 230, 25, 20);
        this.mainPanel.add(variableEditButton);
        variableEditButton.addActionListener(this);
        StyleUtil.Apply(instanceFilterBox);
        instanceFilterBox.setBounds(5, 255, 330, 20);
        this.mainPanel.add(instanceFilterBox);
        instanceFilterBox.addActionListener(this);
        StyleUtil.Apply(instanceFilterField);
        instanceFilterField.setBounds(335, 255, 260, 20);
        this.mainPanel.add(instanceFilterField);
        instanceFilterField.setToolTipText("Comma separated list of ascending instances or ranges e.g. 1,2,4-5,10-11,12-");
        instanceFilterBox.setText("Only in these message instances (e.g. 1,3-4,8-): ");
    }

    /**
     * Treats closing the frame as cancel, so the listener always hears the outcome.
     */
    @Override
    public final void defaultClose()
    {
        ClientLog.log("GAE.close");
        listener.onCancel(this);
    }

    /**
     * Dispatches every control event by source. Format and variable changes reset which fields
     * apply, the hex button opens a byte editor, OK and Cancel go to the listener, Save Template
     * validates and sends a template, Vendors opens the vendor manager, and the filter box and
     * radios recompute enabled states.
     */
    @Override
    public final void actionPerformed(final ActionEvent event)
    {
        // Format 7 or 9 disables and clears the value and disables auto increment and variables
        // while keeping the code. Format 8 disables both, clears the value and forces the code to
        // 0. Any other format enables all of them. In every case the edit button is only enabled
        // for variable indexes above 0.
        if ((event.getSource() == formatCombo) || (event.getSource() == variableCombo)) {
            final int format = selectedFormat();
            if ((format == 7) || (format == 9)) {
                valueLabel.setEnabled(false);
                valueField.setEnabled(false);
                codeLabel.setEnabled(true);
                codeField.setEnabled(true);
                valueField.setText("");
                autoIncrementBox.setSelected(false);
                autoIncrementBox.setEnabled(false);
                variableCombo.setEnabled(false);
                variableEditButton.setEnabled(false);
            }
            else if (format == 8) {
                codeLabel.setEnabled(false);
                codeField.setEnabled(false);
                valueLabel.setEnabled(false);
                valueField.setEnabled(false);
                valueField.setText("");
                codeField.setText("0");
                autoIncrementBox.setSelected(false);
                autoIncrementBox.setEnabled(false);
                variableCombo.setEnabled(false);
                variableEditButton.setEnabled(variableCombo.getSelectedIndex() > 0);
            }
            else {
                valueLabel.setEnabled(true);
                valueField.setEnabled(true);
                codeLabel.setEnabled(true);
                codeField.setEnabled(true);
                autoIncrementBox.setEnabled(true);
                variableCombo.setEnabled(true);
                variableEditButton.setEnabled(variableCombo.getSelectedIndex() > 0);
            }
            // Only format 2 gets the hex editor, matching the hex-only check that validateInput
            // applies to that format.
            hexEditorButton.setEnabled(format == 2);            
        }
        else if (event.getSource() == hexEditorButton) {
            // The pattern also accepts an empty value, which is opened as the one byte "00"; a
            // value such as "0a1B" opens directly, while "0g" shows the error dialog instead.
            if (valueField.getText().matches("[0-9a-fA-F]*")) {
                String hex = valueField.getText();
                if (hex.length() == 0) {
                    hex = "00";
                }
                try {
                    final HexAsciiPane dataPane =
                        new HexAsciiPane(Hexadecimal.Decode(hex), 750, new JLabel("Offset"), null);
                    if (JOptionPane.OK_OPTION ==
                            JOptionPane.showConfirmDialog(this, dataPane, "Hex/Ascii Editor", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)) {
                        try {
                            // The edited bytes are hex encoded back into the value field only on
                            // OK; an encoding failure is printed and leaves the old value in
                            // place.
                            valueField.setText(new String(Hexadecimal.Encode(dataPane.getData())));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                Dialogs.ShowErrorDialog(this, "The current value must be valid hex to use the editor");
            }
        }
        else if (event.getSource() == okButton) {
            ClientLog.log("GAE.ok");
            // A read-only editor reports cancel even on OK, so nothing shown in view mode is ever
            // accepted.
            if (!editable) {
                listener.onCancel(this);
            }
            else {
                listener.onAccept(this);
            }
        }
        else if (event.getSource() == cancelButton) {
            ClientLog.log("GAE.cancel");
            listener.onCancel(this);
        }
        else if (event.getSource() == saveTemplateButton) {
            ClientLog.log("GAE.save");
            // A fresh VsaInfo is filled by validateInput, so the template is built from the form
            // and not from the AVP that was loaded.
            final VsaInfo avp = new VsaInfo();
            final String avpValidationError = validateInput(avp);
            if (avpValidationError != null) {
                Dialogs.ShowErrorDialog(this, avpValidationError);
                return;
            }
            // Reuse header panel as we want similar library/scope/name edit boxes
            libraryField.setText(avp.typeName);
            // Queued before the blocking confirm dialog, so the focus request runs once the dialog
            // is on screen.
            SwingUtilities.invokeLater(new AvpTemplateNameFocuser(this));
            if (JOptionPane.showConfirmDialog(this, headerPanel, "Save as AVP Template", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            {
                return;
            }
            // Example: an empty name or a 65-character name is rejected, while 1 to 64 characters
            // go through.
            if (libraryField.getText().length() <= 0 || libraryField.getText().length() > 64) {
                Dialogs.ShowErrorDialog(this, "Template names must be between 1 and 64 characters");
                return;
            }
            // A template never keeps the override or remove choice, and its name comes from the
            // dialog, not from the AVP name field.
            avp.override = avp.remove = false;
            avp.version = 1;
            avp.setName(libraryField.getText());
            submitAvp(avp, false);
        }
        else if (event.getSource() == vendorsButton) {
            // The vendor chosen now is given to the refresher so it can be reselected after the
            // vendor list changes; a null selection is passed as is.
            final TestDataFileRef selVendor = (TestDataFileRef) vendorCombo.getSelectedItem();
            final AvpEditorVendorRefresher vendorListener = new AvpEditorVendorRefresher(this, selVendor);
            final VendorFrame vendorFrame = new VendorFrame(vendorTable, vendorListener);
            vendorFrame.load();
            MainMenu.getInstance().addInternalFrame(vendorFrame, null);
            // Shows the busy cursor and blocks closing while the vendor frame is open. The
            // AvpEditorVendorRefresher is given the vendor selected now.
            setUpHourGlass();
            this.setClosable(false);
            ClientLog.log("GAE.jBtnVendor Vendor Button");
        }
        else if (event.getSource() == variableEditButton) {
            // Passes the combo index minus one; the button is only enabled above index 0, so index
            // 1 is passed as 0.
            AvpVariablesDialog.show(this, variableCombo.getSelectedIndex() - 1, variables);
        }
        else if (event.getSource() == instanceFilterBox) {
            // Ticking or clearing the filter box turns the filter text field on or off.
            updateEnabledState();
        }
        else if (event.getSource() instanceof JRadioButton) {
            // Choosing remove disables the M and P flags and auto increment; append or override
            // turns them back on.
            updateEnabledState();
        }
    }

    /**
     * Returns the id of the chosen format entry, or 0 when nothing is selected, which
     * validateInput then checks as the unsigned 32-bit case.
     */
    private int selectedFormat()
    {
        IdNamePair selItem = (IdNamePair)formatCombo.getSelectedItem();
        return selItem != null ? selItem.getId() : 0;
    }

    /**
     * In view mode it disables every input, hides Cancel and retitles the frame. In edit mode it
     * only sets the radios, the filter field, the flags and auto increment; the value, code and
     * variable states are left to the format handler in actionPerformed.
     */
    private void updateEnabledState()
    {
        if (!editable)
        {
            vendorCombo.setEnabled(false);
            vendorsButton.setEnabled(false);
            codeField.setEnabled(false);
            nameField.setEnabled(false);
            formatCombo.setEnabled(false);
            autoIncrementBox.setEnabled(false);
            valueField.setEnabled(false);
            cancelButton.setVisible(false);
            hashingCombo.setEnabled(false);
            mFlagBox.setEnabled(false);
            pFlagBox.setEnabled(false);
            appendRadio.setEnabled(false);
            overrideRadio.setEnabled(false);
            removeRadio.setEnabled(false);
            variableCombo.setEnabled(false);
            instanceFilterBox.setEnabled(false);
            instanceFilterField.setEnabled(false);
            setTitle("View AVP");

        }
        else {
            appendRadio.setEnabled(true);
            overrideRadio.setEnabled(vsaAttr.supportsOverrides);
            removeRadio.setEnabled(true);
            // The filter text is editable only while its box is both enabled and ticked, the same
            // test validateInput uses before storing it.
            instanceFilterField.setEnabled(instanceFilterBox.isEnabled() && instanceFilterBox.isSelected());
            mFlagBox.setEnabled(!removeRadio.isSelected());
            pFlagBox.setEnabled(!removeRadio.isSelected());
            autoIncrementBox.setEnabled(!removeRadio.isSelected());
        }
    }

    /**
     * Loads an existing AVP for editing, so the vendor comes from the AVP rather than the
     * remembered one.
     */
    public final void loadAvp(final VsaInfo avp)
    {
        loadAvp(avp, false);
    }

    /**
     * Copies every field of the VsaInfo into the controls and then refreshes enabled states. With
     * isAdd the vendor comes from lastVendorIndex when that index still exists; otherwise it is
     * matched by vendor id. This needs an editor built with a vendor table.
     */
    public final void loadAvp(final VsaInfo avp, final boolean isAdd)
    {
        mFlagBox.setSelected(avp.mFlag);
        pFlagBox.setSelected(avp.pFlag);
        // Changes the caller's VsaInfo, not just the form.
        avp.version = 1;
        // Setup the vendor combo and select
        vendorCombo.setModel(new DefaultComboBoxModel(vendorTable.vendors.toArray()));
        // Example: if the last validation picked index 3 and the table now holds 5 vendors, index
        // 3 is selected; with only 2 vendors it falls back to matching the AVP's vendor id.
        if (isAdd && (lastVendorIndex < vendorTable.vendors.size()))
        {
            vendorCombo.setSelectedIndex(lastVendorIndex);
        }
        else
        {
            // The loop has no break, so when several entries share the id the last one stays
            // selected; with no match the combo keeps the selection its new model starts with.
            TestDataFileRef selVendor = new TestDataFileRef(avp.vendorId, vendorTable.getVendorName(avp.vendorId));
            for (TestDataFileRef vendor : vendorTable.vendors)
            {
                if (vendor.getId() == selVendor.getId())
                    vendorCombo.setSelectedItem(vendor);
            }
        }
        codeField.setValue((long) avp.type);
        nameField.setText(avp.typeName);
        // Selects the first format entry whose id equals avp.format; if none matches, the combo's
        // current selection is left unchanged.
        for (int i = 0; i < formatCombo.getItemCount(); i++) {
            IdNamePair item = (IdNamePair) formatCombo.getItemAt(i);
            if (item.getId() == avp.format) {
                formatCombo.setSelectedIndex(i);
                break;
            }
        }
        autoIncrementBox.setSelected(avp.autoIncrement);
        valueField.setText(avp.value);
        // Remove wins over override, and override is honoured only when supportsOverrides is on;
        // anything else falls back to append.
        if (avp.remove) {
            removeRadio.setSelected(true);
        }
        else if (vsaAttr.supportsOverrides && avp.override) {
            overrideRadio.setSelected(true);
        }
        else {
            appendRadio.setSelected(true);
        }
        // A variable of 0 or below leaves the variable combo at whatever it showed before, rather
        // than resetting it.
        if (avp.variable > 0) {
            variableCombo.setSelectedIndex(avp.variable);
        }
        // A non-null filter ticks the box and shows the text; null clears both, so validateInput
        // later stores null.
        if (avp.instanceFilter != null) {
            instanceFilterBox.setSelected(true);
            instanceFilterField.setText(avp.instanceFilter);
        }
        else {
            instanceFilterBox.setSelected(false);
            instanceFilterField.setText("");
        }

        // Applies view-mode locking and the radio-dependent enabling to the values just loaded.
        updateEnabledState();
    }

    /**
     * Checks the form in a fixed order: value by format, vendor, value length, code, name length,
     * then instance filter. The first failure focuses its field where one applies and returns a
     * message. Only when every check passes does it fill the given VsaInfo, remember the vendor
     * index for later adds and return null, so a failed call leaves the VsaInfo unchanged.
     */
    final String validateInput(VsaInfo avp)
    {
        int format = selectedFormat();
        String value = valueField.getText();

        switch(format)
        {
            // Format 0 requires a decimal whole number from 0 to VsaInfo.MAX_UINT32; "-1" and
            // "abc" both fail through the NumberFormatException path.
            case 0:
                try
                {
                    long lvalue = Long.parseLong(value);
                    if (lvalue < 0 || lvalue > VsaInfo.MAX_UINT32)
                    {
                        throw new NumberFormatException();
                    }
                }
                catch (NumberFormatException ne)
                {
                    valueField.requestFocus();
                    return "For " + VsaInfo.AVP_FORMATS[0] + " format, the value must be an unsigned 32-bit integer (0 - " + VsaInfo.MAX_UINT32 + ")";
                }
                break;

            // Format 6 accepts only values that LongHexTextField.IsValidUINT64 approves as
            // unsigned 64-bit.
            case 6:
                if (!LongHexTextField.IsValidUINT64(value))
                {
                    valueField.requestFocus();
                    return "For " + VsaInfo.AVP_FORMATS[6] + " format, the value must be an unsigned 64-bit integer (0 - 18,446,744,073,709,551,615)";
                }
                break;

            case 7:
                try
                {
                    // The 16-bit range check runs only when the frame title ends with "VSA";
                    // otherwise format 7 accepts any value here.
                    if (this.title.endsWith("VSA"))
                    {
                        long lvalue = Long.parseLong(value);
                        if (lvalue < 0 || lvalue > VsaInfo.MAX_UINT16)
                        {
                            throw new NumberFormatException();
                        }
                    }
                }
                catch (NumberFormatException ne)
                {
                    valueField.requestFocus();
                    return "For " + VsaInfo.AVP_FORMATS[7] + " format, the value must be an unsigned 16-bit integer (0 - " + VsaInfo.MAX_UINT16 + ")";
                }
                break;

            // Format 4 must first pass IsValidAddress, whose non-null result is appended to the
            // message, and must then also be an IPv4 address.
            case 4:
                String result = IpAddressUtil.IsValidAddress(value, true, true);
                if (result != null)
                {
                    valueField.requestFocus();
                    return "For " + VsaInfo.AVP_FORMATS[4] + " format, the value must be an IPv4 Address with optional mask, " + result;
                }
                if (!IpAddressUtil.IsIPv4Address(value))
                {
                    valueField.requestFocus();
                    return "For " + VsaInfo.AVP_FORMATS[4] + " format, the value must be an IPv4 Address";
                }
                break;

            // Format 5 uses the same address check with the first flag false, then rejects any
            // value that is an IPv4 address.
            case 5:
                result = IpAddressUtil.IsValidAddress(value, false, true);
                if (result != null)
                {
                    valueField.requestFocus();
                    return "For " + VsaInfo.AVP_FORMATS[5] + " format, the value must be an IPv6 Address with optional mask, " + result;
                }
                if (IpAddressUtil.IsIPv4Address(value))
                {
                    valueField.requestFocus();
                    return "For " + VsaInfo.AVP_FORMATS[5] + " format, the value must be an IPv6 Address";
                }
                break;

            // Format 2 must be non-empty and contain only hex digits; its length limit is checked
            // further down.
            case 2:
                if ((value.length() == 0) || !value.matches("[a-fA-F0-9]*"))
                {
                    valueField.requestFocus();
                    return "For " + VsaInfo.AVP_FORMATS[2] + " formats, the value can only contain hex characters";
                }
                break;

            // Format 10 needs six two-digit hex pairs split by ':' or '-'; each separator is
            // matched on its own, so "00:1A:2b-3C:4d:5E" passes while "001A2B3C4D5E" fails.
            case 10:
                if (!value.matches("([0-9a-fA-F][0-9a-fA-F][:-]){5}([0-9a-fA-F][0-9a-fA-F])"))
                {
                    valueField.requestFocus();
                    return "For " + VsaInfo.AVP_FORMATS[10] + " formats, the value must be a MAC Address";
                }
                break;
        }
        // An empty vendor list leaves nothing selected, and this check stops before the id is
        // read.
        if (vendorCombo.getSelectedItem() == null)
        {
            return "You must select a Vendor";
        }
        int vendorId = ((TestDataFileRef) vendorCombo.getSelectedItem()).getId();
        // Length limits depend on format and vendor: format 2 allows up to 1500 characters, other
        // formats 253 with vendor id 0 and 247 otherwise. For example, a 250-character value
        // passes with vendor 0 but fails with any other vendor.
        if (format == 2)
        {
            if (value.length() > 1500)
            {
                valueField.requestFocus();
                return "The value must be between 0 and 1500 characters in length";
            }
        }
        else
        {
            if (vendorId == 0 && value.length() > 253)
            {
                valueField.requestFocus();
                return "The value must be between 0 and 253 characters in length";
            }
            else if (vendorId != 0 && value.length() > 247)
            {
                valueField.requestFocus();
                return "The value must be between 0 and 247 characters in length";
            }
        }
        int code;
        Long longCode = codeField.getLong();
        // Codes above 67108863 or below 0 are rejected before anything is written to the VsaInfo.
        if ((longCode.intValue() > 67108863L) || (longCode.intValue() < 0))
        {
            codeField.requestFocus();
            return "The code must be between 0 and 67108863";
        }
        if (nameField.getText().length() > 32)
        {
            nameField.requestFocus();
            return "The name must be between 0 and 32 characters in length";
        }
        // The filter is only parsed here to catch errors; the stored filter is the raw text.
        if (instanceFilterBox.isSelected()) {
            try {
                VsaInfo.ParseInstanceFilter(instanceFilterField.getText());
            }
            catch (ValidationException e) {
                instanceFilterField.requestFocus();
                return "Invalid CCA Instance Filter, " + e.getMessage();
            }
        }
        // From here on all checks have passed, so the VsaInfo is overwritten field by field.
        code = longCode.intValue();
        avp.vendorId = vendorId;
        avp.type = code;
        avp.typeName = nameField.getText();
        avp.format = (byte) format;
        avp.autoIncrement = autoIncrementBox.isSelected();
        avp.remove = removeRadio.isSelected();
        avp.override = overrideRadio.isSelected();
        avp.value = value;
        // Static, so the next editor opened for an add starts on this vendor.
        lastVendorIndex = vendorCombo.getSelectedIndex();
        avp.mFlag = mFlagBox.isSelected();
        avp.pFlag = pFlagBox.isSelected();
        avp.version = 1;
        // A variable combo disabled by the format handler stores 0, so formats 7, 8 and 9 never
        // carry a variable.
        if (variableCombo.isEnabled()) {
            avp.variable = variableCombo.getSelectedIndex();
        }
        else {
            avp.variable = 0;
        }
        // Same enabled-and-ticked test as updateEnabledState; otherwise null clears any earlier
        // filter on this VsaInfo.
        if (instanceFilterBox.isEnabled() && instanceFilterBox.isSelected()) {
            avp.instanceFilter = instanceFilterField.getText();
        }
        else {
            avp.instanceFilter = null;
        }

        // No errors
        return null;
    }

    /**
     * Sends action 4 as a VSA request under the "PRODUCT" config. The reply, or a timeout after
     * 10000 ms, goes to AvpTemplateSaveResponseHandler with this avp.
     */
    final void submitAvp(VsaInfo avp, boolean isTemplate)
    {
        final VsaReqMessage req = new VsaReqMessage();
        req.setVsa(avp);
        // Sub-request 4 is the only one this editor sends.
        req.setSubRequest((short) 4);
        // The save-template path passes false here, so templates are sent without the force flag.
        req.setForce(isTemplate);
        final int reqId = 0;
        final int msgId = CoastRequestID.VSA_REQUEST;
        final String configId = "PRODUCT";

        // The handler is given both this editor and the AVP sent, so it can act on either when the
        // reply or the timeout arrives.
        AvpTemplateSaveResponseHandler listener = new AvpTemplateSaveResponseHandler(this, avp);
        ServerConnection.getInstance().sendRequest(reqId, msgId, configId, req.formatMessage(true), listener, 10000L); // time out after 10 seconds
    }
}
