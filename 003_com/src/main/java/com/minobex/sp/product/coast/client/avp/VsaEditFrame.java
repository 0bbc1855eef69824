/*
 * Provides a Swing internal frame that edits one VSA or AVP entry, or a match criterion for one,
 * and can save the entry as a named template. The constructor chooses the kind from the code
 * through VsaInfo.IsRadiusType, creates the format combo that suits it, and calls jbInit, which
 * places every control on a panel with absolute bounds. Callers then use load or populate to copy
 * a VsaInfo into the controls. Control events go through actionPerformed and refreshControls,
 * which keep the enabled and visible states consistent with the chosen format, hashing,
 * not-present flag and message selection. validateAndApply checks the inputs and writes them back
 * into a VsaInfo, while OK, Cancel and closing report to the EditListener, and Save Template sends
 * the validated entry through saveToServer.
 */
package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.Hexadecimal;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.LongHexTextField;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.product.coast.client.tcprofile.HexAsciiPane;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.vsa.VsaReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.testcase.VsaPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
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
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Internal frame used to edit a VSA or AVP (or a VSA/AVP criterion) and to save it as a template.
 */
public final class VsaEditFrame extends SSEJInternalFrame implements ActionListener {
    /**
     * Values of kind; the same value is stamped into VsaInfo.version by populate and
     * validateAndApply, and into a saved template's version.
     */
    public static final int VSA = 0, AVP = 1;
    /**
     * Shared by every instance of the frame: validateAndApply records the chosen vendor row here,
     * and populate reuses it when asked to, after checking it is still below the vendor count.
     */
    private static int lastVendorIndex = 0;
    private final EditListener listener;  // The listener to notify when cancel or ok is selected
    /**
     * Its flags decide the layout and rules: supportsCriteriaOperator turns the frame into a
     * criterion editor, supportsOverrides adds the append/override/remove choice, and
     * supportsInstances adds the instance filter row.
     */
    private final VsaPane.Attr attr;
    /**
     * Taken from attr when instances are supported and a list is given, otherwise
     * defaultInstances, so it is never null after the constructor.
     */
    private final int[] instanceMessages;   // Messages that the instance filter can apply to
    /**
     * Null when overrides are unsupported or no list is given; refreshControls then treats the
     * override choice as allowed for any message selection.
     */
    private final int[] overrideMessages;   // Messages that the override can apply to
    private final boolean editable; // True if can be edited
    private final int code;
    private final int kind;          // VSA or AVP
    final String kindLabel;     // "VSA" or "AVP"
    final AvpDatabase context;    // The cached vendor data
    /**
     * The scope combo built from this single entry is disabled in jbInit, so the template scope
     * cannot be changed.
     */
    private final String[] scopeNames = new String[]{"Global"};
    private final JPanel topPanel = new JPanel();
    private final BorderLayout topLayout = new BorderLayout();
    private final JPanel libraryPanel = new JPanel();
    private final JComboBox scopeCombo = new JComboBox(scopeNames);
    private final JPanel namePanel = new JPanel();
    /**
     * Sits in topPanel, which is shown only inside the Save Template dialog; it is prefilled there
     * with the entry's name.
     */
    final JTextField templateNameField = new JTextField();
    private final JLabel libraryLabel = new JLabel();
    private final JLabel nameHeaderLabel = new JLabel();
    private final JTextField valueField = new JTextField();
    private final LongTextField numberField = new LongTextField(8);
    private final JTextField nameField = new JTextField();
    private final JLabel valueLabel = new JLabel();
    private final JLabel vendorLabel = new JLabel();
    private final JLabel typeLabel = new JLabel();
    private final JLabel nameFieldLabel = new JLabel();
    private final JLabel autoIncrementLabel = new JLabel();
    private final JLabel formatLabel = new JLabel();
    private final JLabel instructionLabel = new JLabel();
    final JComboBox vendorCombo = new JComboBox();
    /**
     * Left null here because its item list depends on kind and on criteria support; the
     * constructor must create it before jbInit, which configures it.
     */
    private JComboBox criteriaCombo = null;
    private final JButton vendorsButton = new JButton();
    private final JButton cancelButton = new JButton();
    private final JButton okButton = new JButton();
    private final JCheckBox autoIncrementBox = new JCheckBox();
    private final JButton saveTemplateButton = new JButton();
    private final JCheckBox mFlagBox = new JCheckBox();
    private final JCheckBox pFlagBox = new JCheckBox();
    private final JLabel avpFlagsLabel = new JLabel();
    private final JPanel avpFlagsPanel = new JPanel();
    private JLabel hashingLabel = new JLabel();
    /**
     * A nonzero selected index counts as hashing being in use: it shades several message rows and
     * forces the general operator combo for criteria.
     */
    JComboBox hashingCombo = new JComboBox(VsaInfo.HASH_TYPES);
    private JButton hexEditorButton = new JButton();
    private JScrollPane tableScroll = new JScrollPane();
    MessageTable messageTable = new MessageTable();
    /**
     * Instance messages used when attr does not supply its own list.
     */
    private static int[] defaultInstances = {56, 57, 58};
    private JPanel buttonPanel = new JPanel();
    private JPanel contentPanel = new JPanel();
    private JCheckBox instanceFilterBox = new JCheckBox();
    /**
     * Built with a character pattern of digits, '-' and ',', which matches the range-list syntax
     * in the field's tool tip.
     */
    private RegExTextField instanceFilterField = new RegExTextField("[0-9\\-,]");
    private JRadioButton appendRadio = new JRadioButton();
    private JRadioButton overrideRadio = new JRadioButton();
    private JRadioButton removeRadio = new JRadioButton();
    /**
     * Holds the three action radios so only one is selected; they are added to it only when
     * overrides are supported outside criterion mode.
     */
    private ButtonGroup actionGroup = new ButtonGroup();
    private final JLabel matchCriteriaLabel = new JLabel();
    private final JCheckBox notPresentBox = new JCheckBox();
    private final JLabel operatorLabel = new JLabel();
    /**
     * Both operator combos share the same bounds; actionPerformed shows one and hides the other,
     * depending on format and hashing.
     */
    private final JComboBox matchOperatorCombo = new JComboBox(VsaInfo.INT_OPERATORS);
    private final JComboBox otherOperatorCombo = new JComboBox(VsaInfo.STR_OPERATORS);

    /**
     * Create instance using specified data
     * @param ctx      The cached vendor data (not null)
     * @param listener The listener to be notified of OK or Cancel
     * @param parent   The parent frame
     * @param enabled  True if the values can be edited
     * @param code     The code that decides whether a VSA or an AVP is edited
     * @param attr     The attributes of the VSA/AVP being edited
     */
    public VsaEditFrame(AvpDatabase ctx, EditListener listener, SSEJInternalFrame parent, boolean enabled, int code, VsaPane.Attr attr) {
        super(parent);
        this.context = ctx;
        this.listener = listener;
        this.editable = enabled;
        this.code = code;
        this.attr = attr;
        // A list from attr replaces the default only when both the support flag is set and the
        // list is non-null.
        this.instanceMessages = (this.attr.supportsInstances && this.attr.messageSupportsInstances != null ? this.attr.messageSupportsInstances : defaultInstances);
        this.overrideMessages = (this.attr.supportsOverrides && this.attr.messageSupportsOverrides != null ? this.attr.messageSupportsOverrides : null);
        // The kind is decided once from the code and fixes the title, the format list, the frame
        // size and the controls used for the life of the frame.
        if (VsaInfo.IsRadiusType(code)) {
            this.kind = VSA;
            this.kindLabel = "VSA";
        }
        else {
            this.kind = AVP;
            this.kindLabel = "AVP";
        }
        try {
            if (kind == VSA) {
                setTitle(attr.supportsCriteriaOperator ? "Edit VSA Criterion" : "Edit VSA");
                // Criterion editors get a different format list from plain editors, so the ids
                // read back by getSelectedValue depend on this choice.
                criteriaCombo = new JComboBox(attr.supportsCriteriaOperator ? VsaInfo.VSA_CRITERIA_FORMATS : VsaInfo.VSA_FORMATS);
                setSize(new Dimension(615, 420));
                // Hashing exists only for VSAs, so this listener is registered only in that
                // branch.
                hashingCombo.addActionListener(new ActionListener() {
                    @Override
                    public final void actionPerformed(ActionEvent event) {
                        refreshControls();
                        // Any hashing choice other than index 0 shades a fixed set of message rows
                        // in the table; a larger set is shaded outside criterion mode. Choosing
                        // index 0 again clears the shading.
                        boolean bln = (hashingCombo.getSelectedIndex() != 0);
                        if (attr.supportsCriteriaOperator) {
                            messageTable.setMessageDisabled(bln, 1);
                            messageTable.setMessageDisabled(bln, 2);
                            messageTable.setMessageDisabled(bln, 3);
                            messageTable.setMessageDisabled(bln, 5);
                        }
                        else {
                            messageTable.setMessageDisabled(bln, 1);
                            messageTable.setMessageDisabled(bln, 2);
                            messageTable.setMessageDisabled(bln, 3);
                            messageTable.setMessageDisabled(bln, 5);
                            messageTable.setMessageDisabled(bln, 9);
                            messageTable.setMessageDisabled(bln, 10);
                            messageTable.setMessageDisabled(bln, 8);
                            messageTable.setMessageDisabled(bln, 7);
                        }
                        // Repaint so the changed shading shows at once.
                        messageTable.repaint();
                    }
                });
                // VSA editors never offer Remove; refreshControls checks removeRadio.isVisible
                // before tying the flag and auto-increment controls to it.
                removeRadio.setVisible(false);
            }
            else {
                setTitle(attr.supportsCriteriaOperator ? "Edit AVP Criterion" : "Edit AVP");
                criteriaCombo = new JComboBox(attr.supportsCriteriaOperator ? VsaInfo.AVP_CRITERIA_FORMATS : VsaInfo.AVP_FORMATS);
                // AVP frames are taller to fit the AVP Flags panel.
                setSize(new Dimension(615, 500));
                hashingLabel.setVisible(false);
                hashingCombo.setVisible(false);
                // Only AVP radios get this frame as their listener, so on a VSA frame changing the
                // radio does not call refreshControls.
                appendRadio.addActionListener(this);
                overrideRadio.addActionListener(this);
                removeRadio.addActionListener(this);
            }
            // Must run after criteriaCombo is assigned above, since jbInit configures it.
            jbInit();
        }
        catch (Exception exception) {
            // A failure here is only printed, which leaves the frame partly built.
            exception.printStackTrace();
        }
    }

    /**
     * Builds and lays out the controls of the frame.
     */
    private void jbInit() {
        // The north content panel uses no layout manager, so the absolute bounds set below decide
        // where every field sits.
        getContentPane().setLayout(new BorderLayout());
        setResizable(true);
        setMaximumSize(new Dimension(615, 800));
        setMinimumSize(new Dimension(615, 400));
        // VSA and AVP frames differ only in height; the width stays 615 in all cases.
        if (kind == VSA) {
            setPreferredSize(new Dimension(615, 450));
            setNormalBounds(new Rectangle(0, 0, 615, 450));
        }
        else {
            setPreferredSize(new Dimension(615, 520));
            setNormalBounds(new Rectangle(0, 0, 615, 520));
        }
        setMaximizable(true);
        setClosable(true);
        // With a null layout, each child must receive setBounds or it stays at zero size and is
        // not visible.
        contentPanel.setLayout(null);
        // Fixes the height of the north region at 230, so the message table in the center takes
        // the remaining space.
        contentPanel.setPreferredSize(new Dimension(800, 230));
        getContentPane().add(buttonPanel, "South");
        getContentPane().add(contentPanel, "North");
        getContentPane().add(tableScroll, "Center");
        valueField.setHorizontalAlignment(SwingConstants.LEFT);
        valueField.setVisible(true);
        StyleUtil.Apply(valueField);
        numberField.setHorizontalAlignment(SwingConstants.LEFT);
        StyleUtil.Apply(numberField);
        nameField.setAlignmentX(Component.RIGHT_ALIGNMENT);
        nameField.setHorizontalAlignment(SwingConstants.LEFT);
        StyleUtil.Apply(nameField);
        vendorCombo.setMinimumSize(new Dimension(120, 21));
        vendorCombo.setPreferredSize(new Dimension(520, 21));
        vendorCombo.setBackground(Color.white);
        vendorCombo.setFont(StyleUtil.MAIN_FONT);
        vendorCombo.setMaximumSize(new Dimension(120000, 21));
        criteriaCombo.setPreferredSize(new Dimension(125, 21));
        criteriaCombo.setBackground(Color.white);
        criteriaCombo.setFont(StyleUtil.MAIN_FONT);
        criteriaCombo.setMaximumSize(new Dimension(125, 21));
        criteriaCombo.setMinimumSize(new Dimension(125, 21));
        criteriaCombo.setMaximumRowCount(12);
        criteriaCombo.addActionListener(this);
        matchOperatorCombo.setBackground(Color.white);
        matchOperatorCombo.setFont(StyleUtil.MAIN_FONT);
        matchOperatorCombo.addActionListener(this);
        otherOperatorCombo.setBackground(Color.white);
        otherOperatorCombo.setFont(StyleUtil.MAIN_FONT);
        otherOperatorCombo.addActionListener(this);
        autoIncrementBox.setFont(StyleUtil.MAIN_FONT);
        autoIncrementBox.setAlignmentX(Component.CENTER_ALIGNMENT);
        autoIncrementBox.setHorizontalTextPosition(SwingConstants.LEFT);
        autoIncrementBox.setMargin(new Insets(0, 0, 0, 0));
        notPresentBox.setFont(StyleUtil.MAIN_FONT);
        notPresentBox.setAlignmentX(Component.CENTER_ALIGNMENT);
        notPresentBox.setMargin(new Insets(0, 0, 0, 0));
        notPresentBox.setText("Not Present");
        notPresentBox.addActionListener(this);
        valueLabel.setFont(StyleUtil.MAIN_FONT);
        valueLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        valueLabel.setHorizontalAlignment(SwingConstants.LEFT);
        valueLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        valueLabel.setText("Value  ");
        vendorLabel.setFont(StyleUtil.MAIN_FONT);
        vendorLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        vendorLabel.setHorizontalAlignment(SwingConstants.LEFT);
        vendorLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        vendorLabel.setText("Vendor");
        typeLabel.setFont(StyleUtil.MAIN_FONT);
        typeLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        typeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        typeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        if (kind == VSA) {
            typeLabel.setText("Type");
        }
        else {
            typeLabel.setText("Code");
        }
        nameFieldLabel.setFont(StyleUtil.MAIN_FONT);
        nameFieldLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
        nameFieldLabel.setHorizontalAlignment(SwingConstants.LEFT);
        nameFieldLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        nameFieldLabel.setText("Name");
        instructionLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        instructionLabel.setVerticalAlignment(SwingConstants.TOP);
        instructionLabel.setVerticalTextPosition(SwingConstants.TOP);
        instructionLabel.setFont(StyleUtil.MAIN_FONT);
        instructionLabel.setText("Select the messages to be added to (only the non-shaded ones apply):");
        autoIncrementLabel.setFont(StyleUtil.MAIN_FONT);
        autoIncrementLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        autoIncrementLabel.setHorizontalAlignment(SwingConstants.LEFT);
        autoIncrementLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        autoIncrementLabel.setText("Auto Increment");
        formatLabel.setFont(StyleUtil.MAIN_FONT);
        formatLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        formatLabel.setHorizontalAlignment(SwingConstants.LEFT);
        formatLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        formatLabel.setText("Format");
        matchCriteriaLabel.setFont(StyleUtil.MAIN_FONT);
        matchCriteriaLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        matchCriteriaLabel.setHorizontalAlignment(SwingConstants.LEFT);
        matchCriteriaLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        matchCriteriaLabel.setText("Match Criteria");
        operatorLabel.setFont(StyleUtil.MAIN_FONT);
        operatorLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        operatorLabel.setHorizontalAlignment(SwingConstants.LEFT);
        operatorLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        operatorLabel.setText("Operator");
        mFlagBox.setFont(StyleUtil.MAIN_FONT);
        mFlagBox.setHorizontalAlignment(SwingConstants.RIGHT);
        mFlagBox.setHorizontalTextPosition(SwingConstants.LEADING);
        mFlagBox.setMargin(new Insets(0, 0, 0, 0));
        mFlagBox.setText("M Flag");
        pFlagBox.setFont(StyleUtil.MAIN_FONT);
        pFlagBox.setHorizontalAlignment(SwingConstants.RIGHT);
        pFlagBox.setHorizontalTextPosition(SwingConstants.LEADING);
        pFlagBox.setMargin(new Insets(0, 0, 0, 0));
        pFlagBox.setText("P Flag");
        okButton.setFont(StyleUtil.MAIN_FONT);
        saveTemplateButton.setFont(StyleUtil.MAIN_FONT);
        cancelButton.setFont(StyleUtil.MAIN_FONT);
        vendorsButton.setFont(StyleUtil.MAIN_FONT);
        avpFlagsLabel.setFont(StyleUtil.BOLD_FONT);
        avpFlagsLabel.setText("AVP Flags");
        avpFlagsPanel.setLayout(null);
        avpFlagsPanel.setBorder(BorderFactory.createEtchedBorder());
        hashingLabel.setFont(StyleUtil.MAIN_FONT);
        hashingLabel.setText("Hashing");
        hashingCombo.setBackground(Color.white);
        hashingCombo.setFont(StyleUtil.MAIN_FONT);
        hexEditorButton.setFont(StyleUtil.MAIN_FONT);
        hexEditorButton.setMargin(new Insets(2, 5, 2, 5));
        hexEditorButton.setText("Hex/Ascii Editor...");
        hexEditorButton.addActionListener(this);
        contentPanel.add(typeLabel);
        contentPanel.setBounds(5, 55, 100, 20);
        // The action radios appear only in the plain editor when overrides are supported;
        // criterion editors never show them.
        if (attr.supportsOverrides && !attr.supportsCriteriaOperator) {
            StyleUtil.Apply(appendRadio);
            StyleUtil.Apply(overrideRadio);
            StyleUtil.Apply(removeRadio);
            appendRadio.setText("Append to message");
            overrideRadio.setText("Override built-in " + kindLabel);
            removeRadio.setText("Remove built-in " + kindLabel);
            contentPanel.add(appendRadio);
            appendRadio.setBounds(460, 105, 150, 20);
            contentPanel.add(overrideRadio);
            overrideRadio.setBounds(460, 125, 150, 20);
            contentPanel.add(removeRadio);
            removeRadio.setBounds(460, 145, 150, 20);
            // Append is the starting choice; populate may change it later.
            appendRadio.setSelected(true);
            actionGroup.add(appendRadio);
            actionGroup.add(overrideRadio);
            actionGroup.add(removeRadio);
            appendRadio.setToolTipText("Always append this " + kindLabel + " to message(s)");
            // The tool tips give the meaning of each action: override falls back to appending when
            // nothing built in matches, and remove acts only on a match.
            overrideRadio.setToolTipText("Override built-in " + kindLabel + ", if any, otherwise append this " + kindLabel
                    + " to message(s)");
            removeRadio.setToolTipText("Remove built-in " + kindLabel + ", if match found");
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
        saveTemplateButton.setMargin(new Insets(2, 2, 2, 2));
        saveTemplateButton.setMinimumSize(new Dimension(110, 25));
        saveTemplateButton.setMaximumSize(new Dimension(155, 25));
        saveTemplateButton.setMnemonic('S');
        vendorsButton.setMnemonic('V');
        vendorsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        vendorsButton.setMargin(new Insets(2, 2, 2, 2));
        vendorsButton.setText("Vendors...");
        vendorsButton.addActionListener(this);
        libraryLabel.setFont(StyleUtil.BOLD_FONT);
        libraryLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        libraryLabel.setMaximumSize(new Dimension(70, 17));
        libraryLabel.setMinimumSize(new Dimension(70, 17));
        libraryLabel.setPreferredSize(new Dimension(70, 17));
        libraryLabel.setHorizontalAlignment(SwingConstants.LEFT);
        libraryLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        libraryLabel.setText("Library");
        templateNameField.setMaximumSize(new Dimension(300, 21));
        templateNameField.setMinimumSize(new Dimension(300, 21));
        templateNameField.setPreferredSize(new Dimension(300, 21));
        nameHeaderLabel.setFont(StyleUtil.BOLD_FONT);
        nameHeaderLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        nameHeaderLabel.setMaximumSize(new Dimension(300, 17));
        nameHeaderLabel.setMinimumSize(new Dimension(300, 17));
        nameHeaderLabel.setPreferredSize(new Dimension(300, 17));
        nameHeaderLabel.setHorizontalAlignment(SwingConstants.LEFT);
        nameHeaderLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        nameHeaderLabel.setText("Name");
        scopeCombo.setEnabled(false);
        scopeCombo.setMaximumSize(new Dimension(70, 21));
        scopeCombo.setMinimumSize(new Dimension(70, 21));
        scopeCombo.setPreferredSize(new Dimension(70, 21));
        topPanel.setMaximumSize(new Dimension(400, 38));
        topPanel.setMinimumSize(new Dimension(400, 38));
        topPanel.setPreferredSize(new Dimension(400, 38));
        libraryPanel.setMaximumSize(new Dimension(80, 38));
        libraryPanel.setMinimumSize(new Dimension(80, 38));
        libraryPanel.setPreferredSize(new Dimension(80, 38));
        namePanel.setMaximumSize(new Dimension(300, 38));
        namePanel.setMinimumSize(new Dimension(300, 38));
        namePanel.setPreferredSize(new Dimension(300, 38));
        topPanel.setLayout(topLayout);
        libraryPanel.setLayout(new BoxLayout(libraryPanel, BoxLayout.Y_AXIS));
        namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.Y_AXIS));
        topPanel.add(libraryPanel, "West");
        libraryPanel.add(libraryLabel, null);
        libraryPanel.add(scopeCombo, null);
        topPanel.add(namePanel, "Center");
        namePanel.add(nameHeaderLabel, null);
        namePanel.add(templateNameField, null);
        contentPanel.add(valueLabel);
        contentPanel.add(formatLabel);
        contentPanel.add(vendorLabel);
        buttonPanel.add(saveTemplateButton);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        contentPanel.add(vendorsButton);
        // Criteria controls take the left column and shift the value controls to the right
        int offset = 0;
        if (attr.supportsCriteriaOperator) {
            // For example, valueLabel goes to x = 155 instead of 5, which leaves the left 150
            // pixels for the not-present box and the operator combos.
            offset = 150;
            contentPanel.add(matchCriteriaLabel);
            matchCriteriaLabel.setBounds(5, 105, 100, 20);
            contentPanel.add(notPresentBox);
            notPresentBox.setBounds(20, 130, 100, 20);
            contentPanel.add(operatorLabel);
            operatorLabel.setBounds(20, 155, 60, 20);
            contentPanel.add(matchOperatorCombo);
            // Both operator combos occupy exactly the same rectangle, so only one may be visible
            // at a time.
            matchOperatorCombo.setBounds(20, 180, 50, 20);
            contentPanel.add(otherOperatorCombo);
            otherOperatorCombo.setBounds(20, 180, 50, 20);
        }
        valueLabel.setBounds(offset + 5, 155, 75, 20);
        formatLabel.setBounds(offset + 5, 105, 100, 20);
        vendorLabel.setBounds(5, 5, 100, 20);
        saveTemplateButton.setBounds(232, 5, 225, 20);
        okButton.setBounds(175, 5, 65, 20);
        cancelButton.setBounds(359, 5, 100, 20);
        vendorsButton.setBounds(485, 30, 100, 20);
        contentPanel.add(instructionLabel);
        // When the instance filter row at y = 210 is present, the instruction label moves down
        // from 205 to 235 to sit below it.
        if (code != 203 && !attr.supportsInstances) {
            instructionLabel.setBounds(5, 205, 500, 20);
        }
        else {
            instructionLabel.setBounds(5, 235, 500, 20);
        }
        contentPanel.add(vendorCombo);
        contentPanel.add(valueField);
        // Auto-increment is never offered for criteria, although its bounds are still set below.
        if (!attr.supportsCriteriaOperator) {
            contentPanel.add(autoIncrementLabel);
            contentPanel.add(autoIncrementBox);
        }
        contentPanel.add(criteriaCombo);
        contentPanel.add(nameFieldLabel);
        contentPanel.add(numberField);
        contentPanel.add(nameField);
        contentPanel.add(hashingCombo);
        contentPanel.add(hashingLabel);
        contentPanel.add(hexEditorButton);
        vendorCombo.setBounds(5, 30, 475, 20);
        // The width shrinks by the same 150 as the offset, so the right edge stays fixed: 155 +
        // 443 = 598 and 5 + 593 = 598.
        valueField.setBounds(offset + 5, 180, attr.supportsCriteriaOperator ? 443 : 593, 20);
        autoIncrementLabel.setBounds(offset + 190, 105, 150, 20);
        autoIncrementBox.setBounds(offset + 190, 130, 25, 20);
        criteriaCombo.setBounds(offset + 5, 130, 175, 20);
        nameFieldLabel.setBounds(80, 55, 100, 20);
        typeLabel.setBounds(5, 55, 100, 20);
        numberField.setBounds(5, 80, 75, 20);
        nameField.setBounds(80, 80, 435, 20);
        hashingCombo.setBounds(520, 80, 75, 20);
        hashingLabel.setBounds(520, 55, 75, 20);
        hexEditorButton.setBounds(offset + 70, 155, 140, 20);
        tableScroll.getViewport().add(messageTable);
        // The M and P flag panel appears only for plain AVPs, not for VSAs or criteria.
        if (kind == AVP && !attr.supportsCriteriaOperator) {
            contentPanel.add(avpFlagsPanel);
            avpFlagsPanel.add(avpFlagsLabel);
            avpFlagsPanel.add(mFlagBox);
            avpFlagsPanel.add(pFlagBox);
            avpFlagsPanel.setBounds(290, 105, 165, 64);
            avpFlagsLabel.setBounds(5, 5, 160, 20);
            mFlagBox.setBounds(5, 30, 70, 18);
            pFlagBox.setBounds(80, 30, 70, 18);
        }
        // With instance filtering, any change to the message table calls refreshControls, so the
        // filter checkbox can be enabled or cleared to match the selected messages.
        if (code == 203 || attr.supportsInstances) {
            messageTable.getModel().addTableModelListener(new TableModelListener() {
                @Override
                public final void tableChanged(TableModelEvent event) {
                    refreshControls();
                }
            });
            instanceFilterBox.addActionListener(this);
            instanceFilterField.setToolTipText("Comma separated list of ascending instances or ranges e.g. 1,2,4-5,10-11,12-");
            StyleUtil.Apply(instanceFilterBox);
            StyleUtil.Apply(instanceFilterField);
            instanceFilterBox.setText("Only in these message instances (e.g. 1,3-4,8-): ");
            contentPanel.add(instanceFilterBox);
            contentPanel.add(instanceFilterField);
            instanceFilterBox.setBounds(5, 210, 350, 20);
            instanceFilterField.setBounds(355, 210, 220, 20);
        }
        // Links this frame to its help page.
        setHelpTopic("help/params/aaa/parmvsas.htm", MainMenu.getInstance());
    }

    @Override
    public final void defaultClose() {
        com.minobex.sp.client.framework.ClientLog.log("VE.close");
        listener.dismiss(this);
    }

    /**
     * Returns the id of the selected IdNamePair, or 0 when nothing is selected, which cannot be
     * told apart from an item whose id is 0.
     */
    private int getSelectedValue() {
        IdNamePair ref = null;
        if ((ref = (IdNamePair) criteriaCombo.getSelectedItem()) != null) {
            return ref.getId();
        }
        return 0;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        VsaEditFrame editor;
        Object source;
        if ((source = event.getSource()) == criteriaCombo) {
            editor = this;
            int format = editor.getSelectedValue();
            // The kind is read from the title suffix. The "View ..." titles that refreshControls
            // sets keep the same suffixes, so this still works on read-only frames; a title that
            // matches neither test is handled by the plain AVP branch.
            boolean vsa = editor.title.endsWith("VSA") || editor.title.endsWith("VSA Criterion");
            boolean avpCriterion = editor.title.endsWith("AVP Criterion");
            if (vsa) {
                // For VSAs, format id 8 takes no value: the value is cleared and disabled, and
                // auto-increment is switched off.
                if (format == 8) {
                    editor.valueLabel.setEnabled(false);
                    editor.valueField.setEnabled(false);
                    editor.typeLabel.setEnabled(true);
                    editor.numberField.setEnabled(true);
                    editor.valueField.setText("");
                    editor.autoIncrementBox.setSelected(false);
                    editor.autoIncrementBox.setEnabled(false);
                    editor.autoIncrementLabel.setEnabled(false);
                }
                else {
                    editor.valueLabel.setEnabled(true);
                    editor.valueField.setEnabled(true);
                    editor.typeLabel.setEnabled(true);
                    editor.numberField.setEnabled(true);
                    editor.autoIncrementBox.setEnabled(true);
                    editor.autoIncrementLabel.setEnabled(true);
                }
                if (editor.attr.supportsCriteriaOperator) {
                    // The integer match operators apply only to format ids 0 or 7 without hashing.
                    // For example, format 0 with hashing index 1 gives bln true and bln2 false, so
                    // the general operator combo is shown.
                    boolean bln = (format == 0 || format == 7);
                    boolean bln2 = (editor.hashingCombo.getSelectedIndex() == 0);
                    editor.matchOperatorCombo.setEnabled((bln && bln2));
                    editor.matchOperatorCombo.setVisible((bln && bln2));
                    editor.otherOperatorCombo.setEnabled((!bln || !bln2));
                    editor.otherOperatorCombo.setVisible((!bln || !bln2));
                }
            }
            else if (avpCriterion) {
                // For AVP criteria, format id 9 takes no value.
                if (format == 9) {
                    editor.valueLabel.setEnabled(false);
                    editor.valueField.setEnabled(false);
                    editor.typeLabel.setEnabled(true);
                    editor.numberField.setEnabled(true);
                    editor.valueField.setText("");
                    editor.autoIncrementBox.setSelected(false);
                    editor.autoIncrementBox.setEnabled(false);
                    editor.autoIncrementLabel.setEnabled(false);
                }
                else {
                    editor.valueLabel.setEnabled(true);
                    editor.valueField.setEnabled(true);
                    editor.typeLabel.setEnabled(true);
                    editor.numberField.setEnabled(true);
                    editor.autoIncrementBox.setEnabled(true);
                    editor.autoIncrementLabel.setEnabled(true);
                }
                // AVP criteria use the integer operators for format ids 0 and 6; the AVP hashing
                // combo is hidden, so hashing is not considered here.
                boolean bln = (format == 0 || format == 6);
                editor.matchOperatorCombo.setEnabled(bln);
                editor.matchOperatorCombo.setVisible(bln);
                editor.otherOperatorCombo.setEnabled(!bln);
                editor.otherOperatorCombo.setVisible(!bln);
            }
            else {
                // In the plain AVP editor, format ids 7 and 9 clear and disable the value only.
                if (format == 7 || format == 9) {
                    editor.valueLabel.setEnabled(false);
                    editor.valueField.setEnabled(false);
                    editor.typeLabel.setEnabled(true);
                    editor.numberField.setEnabled(true);
                    editor.valueField.setText("");
                    editor.autoIncrementBox.setSelected(false);
                    editor.autoIncrementBox.setEnabled(false);
                    editor.autoIncrementLabel.setEnabled(false);
                }
                else if (format == 8) {
                    editor.typeLabel.setEnabled(false);
                    editor.numberField.setEnabled(false);
                    editor.valueLabel.setEnabled(false);
                    editor.valueField.setEnabled(false);
                    editor.valueField.setText("");
                    editor.numberField.setValue((long) 0);
                    editor.autoIncrementBox.setSelected(false);
                    editor.autoIncrementBox.setEnabled(false);
                    editor.autoIncrementLabel.setEnabled(false);
                }
                else {
                    editor.valueLabel.setEnabled(true);
                    editor.valueField.setEnabled(true);
                    editor.typeLabel.setEnabled(true);
                    editor.numberField.setEnabled(true);
                    editor.autoIncrementBox.setEnabled(true);
                    editor.autoIncrementLabel.setEnabled(true);
                }
            }
            // The hex editor applies only to format id 2, the format that validateAndApply
            // requires to be hex.
            editor.hexEditorButton.setEnabled((format == 2));
        }
        else if (source == hexEditorButton) {
            editor = this;
            // The editor opens only when the field holds hex digits alone; an empty field passes
            // the check.
            if (valueField.getText().matches("[0-9a-fA-F]*")) {
                String value;
                if ((value = editor.valueField.getText()).length() == 0) {
                    // An empty value becomes "00", so the pane starts with a single zero byte.
                    value = "00";
                }
                try {
                    HexAsciiPane pane = new HexAsciiPane(Hexadecimal.Decode(value), 750, new JLabel("Offset"), null);
                    // Only on OK is the edited data written back as hex.
                    if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(editor, pane, "Hex/Ascii Editor", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)) {
                        try {
                            // Writes the edited bytes back into the field as hex text.
                            editor.valueField.setText(new String(Hexadecimal.Encode(pane.getData())));
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            else {
                JOptionPane.showMessageDialog(editor, "The current value must be valid hex to use the editor", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        else if (source == okButton) {
            editor = this;
            com.minobex.sp.client.framework.ClientLog.log("VE.ok");
            // On a read-only frame, OK behaves like Cancel and never reports confirm.
            if (editor.editable) {
                editor.listener.confirm(editor);
            }
            else {
                editor.listener.dismiss(editor);
            }
        }
        else if (source == cancelButton) {
            editor = this;
            com.minobex.sp.client.framework.ClientLog.log("VE.cancel");
            editor.listener.dismiss(editor);
        }
        else if (source == saveTemplateButton) {
            editor = this;
            com.minobex.sp.client.framework.ClientLog.log("VE.save");
            // Validates into a new VsaInfo, so a failed template save does not change the entry
            // that is being edited.
            VsaInfo msg = new VsaInfo();
            String err;
            if ((err = editor.validateAndApply(msg)) == null) {
                // Suggests the entry's name as the template name.
                editor.templateNameField.setText(msg.typeName);
                // Queued on the event thread, so it runs only after the modal dialog below is
                // showing and can give the name field focus.
                SwingUtilities.invokeLater(new VsaTemplateNameFocuser(editor));
                if (JOptionPane.showConfirmDialog(editor, editor.topPanel, "Save as " + editor.kindLabel + " Template", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    // Template names must be 1 to 64 characters; an empty or longer name shows a
                    // warning and nothing is sent.
                    if (editor.templateNameField.getText().length() <= 0 || editor.templateNameField.getText().length() > 64) {
                        JOptionPane.showMessageDialog(editor, "Template names must be between 1 and 64 characters", "Warning!", JOptionPane.ERROR_MESSAGE);
                    }
                    else {
                        // Marks the copy as a template of this frame's kind before it is sent
                        // without force.
                        msg.index = 0;
                        msg.version = editor.kind;
                        msg.setName(editor.templateNameField.getText());
                        editor.saveToServer(msg, false);
                    }
                    return;
                }
                // Both dialog outcomes return here, so the error dialog below is shown only when
                // validation fails.
                return;
            }
            JOptionPane.showMessageDialog(editor, err, "Error", JOptionPane.ERROR_MESSAGE);
        }
        else if (source == vendorsButton) {
            editor = this;
            // The current vendor goes to the refresher built with this frame, which VendorFrame
            // receives as its listener.
            TestDataFileRef r = (TestDataFileRef) editor.vendorCombo.getSelectedItem();
            VsaEditVendorRefresher listener = new VsaEditVendorRefresher(editor, r);
            VendorFrame vendorFrame = new VendorFrame(editor.context, listener);
            vendorFrame.load();
            MainMenu inst = MainMenu.getInstance();
            inst.addInternalFrame(vendorFrame, null);
            // While the vendor frame is open, this frame shows the hourglass cursor and cannot be
            // closed.
            editor.setUpHourGlass();
            editor.setClosable(false);
            com.minobex.sp.client.framework.ClientLog.log("VE.jBtnVendor Vendor Button");
        }
        else if (source == instanceFilterBox) {
            refreshControls();
        }
        else if (source == notPresentBox) {
            refreshControls();
        }
        else {
            // Only AVP radios are registered with this frame, so this branch handles the append,
            // override and remove choices.
            if (source instanceof JRadioButton) {
                refreshControls();
            }
        }
    }

    /**
     * Updates the enable/visible/disabled states of the controls for the GUI,
     * typically in response to a change in a control.  Also handles whether or not the append/override/remove
     * radio buttons may be enabled.
     */
    private void refreshControls() {
        // Read-only mode disables every input, hides Cancel and retitles the frame as a view, then
        // returns before any of the rules below can re-enable controls.
        if (!editable) {
            vendorCombo.setEnabled(false);
            vendorsButton.setEnabled(false);
            numberField.setEnabled(false);
            nameField.setEnabled(false);
            criteriaCombo.setEnabled(false);
            autoIncrementBox.setEnabled(false);
            valueField.setEnabled(false);
            cancelButton.setVisible(false);
            hashingCombo.setEnabled(false);
            mFlagBox.setEnabled(false);
            pFlagBox.setEnabled(false);
            instanceFilterBox.setEnabled(false);
            instanceFilterField.setEnabled(false);
            appendRadio.setEnabled(false);
            overrideRadio.setEnabled(false);
            removeRadio.setEnabled(false);
            messageTable.setEnabled(false);
            if (attr.supportsCriteriaOperator) {
                notPresentBox.setEnabled(false);
                matchOperatorCombo.setEnabled(false);
                otherOperatorCombo.setEnabled(false);
                setTitle("View " + kindLabel + " Criterion");
            }
            else {
                setTitle("View " + kindLabel);
            }
            return;
        }
        if (instanceFilterField.isVisible()) {
            // Is this supported for at least one of the instance messages?
            boolean bln = instanceMessages == null || messageTable.anySelected(instanceMessages);
            // The filter is enabled only while a message from instanceMessages is selected in the
            // table. Clearing the box when it is disabled stops validateAndApply from keeping a
            // stale filter.
            instanceFilterBox.setEnabled(bln);
            if (!bln) {
                instanceFilterBox.setSelected(false);
            }
            instanceFilterField.setEnabled(instanceFilterBox.isSelected());
        }
        if (attr.supportsOverrides) {
            // Override is allowed when overrideMessages is null or one of its messages is
            // selected. If Override is selected and no longer allowed, Append is selected before
            // Override is disabled, so a disabled radio is never left selected.
            boolean bln = overrideMessages == null || messageTable.anySelected(overrideMessages);
            appendRadio.setEnabled(true);
            removeRadio.setEnabled(true);
            if (!bln && overrideRadio.isSelected()) {
                appendRadio.setSelected(true);
            }
            overrideRadio.setEnabled(bln);
            // While Remove is selected, the M and P flags and auto-increment are disabled, since
            // these controls do not matter when an entry is removed.
            if (removeRadio.isVisible()) {
                mFlagBox.setEnabled(!removeRadio.isSelected());
                pFlagBox.setEnabled(!removeRadio.isSelected());
                autoIncrementBox.setEnabled(!removeRadio.isSelected());
                avpFlagsLabel.setEnabled(!removeRadio.isSelected());
                autoIncrementLabel.setEnabled(!removeRadio.isSelected());
            }
        }
        if (attr.supportsCriteriaOperator) {
            // A not-present criterion has no value to match, so the format, value, operator and
            // hashing controls are disabled.
            boolean bln = notPresentBox.isSelected();
            operatorLabel.setEnabled(!bln);
            matchOperatorCombo.setEnabled(!bln);
            otherOperatorCombo.setEnabled(!bln);
            formatLabel.setEnabled(!bln);
            criteriaCombo.setEnabled(!bln);
            valueLabel.setEnabled(!bln);
            valueField.setEnabled(!bln);
            hashingLabel.setEnabled(!bln);
            hashingCombo.setEnabled(!bln);
            if (bln) {
                hexEditorButton.setEnabled(false);
            }
            else {
                // Replays a criteria combo event so the per-format rules in actionPerformed
                // re-enable the right value controls and choose the operator combo. That branch
                // does not call back here, so the two methods cannot loop.
                actionPerformed(new ActionEvent(criteriaCombo, -1, ""));
            }
        }
    }

    /**
     * Initializes the frame from the given AVP/VSA.
     * @param avp The attributes of the AVP/VSA being configured.
     */
    public final void load(VsaInfo avp) {
        // Uses the vendor stored in the entry, not the last vendor chosen.
        populate(avp, false);
    }

    /**
     * When bln is true and lastVendorIndex is still in range, the vendor chosen in the last
     * validateAndApply is preselected instead of the entry's own vendor.
     */
    public final void populate(VsaInfo avp, boolean bln) {
        if (avp != null) {
            // The table's rows come from the messages that VsaInfo lists for this code and
            // criterion flag, and the entry supplies the ticks.
            messageTable.load(VsaInfo.GetMessagesForType(code, avp.isCriteria), avp, code);
        }
        // Besides loading the controls, this step stamps the frame's kind into avp.version.
        if (kind == VSA) {
            avp.version = VSA;
            hashingCombo.setSelectedIndex(avp.hashType);
        }
        else {
            mFlagBox.setSelected(avp.mFlag);
            pFlagBox.setSelected(avp.pFlag);
            avp.version = AVP;
        }
        // The vendor list is rebuilt from the cached data on every populate, so changes to the
        // vendor cache appear here.
        vendorCombo.setModel(new DefaultComboBoxModel(context.vendors.toArray()));
        if (bln && lastVendorIndex < context.vendors.size()) {
            vendorCombo.setSelectedIndex(lastVendorIndex);
        }
        else {
            // Matches vendors by id only. If no id matches, the combo keeps the model's default,
            // which is the first vendor.
            TestDataFileRef selected = new TestDataFileRef(avp.vendorId, context.getVendorName(avp.vendorId));
            for (TestDataFileRef vendor : context.vendors) {
                if (vendor.getId() == selected.getId()) {
                    vendorCombo.setSelectedItem(vendor);
                }
            }
        }
        numberField.setValue((long) avp.type);
        nameField.setText(avp.typeName);
        // Looks up the format by id; setting the index fires actionPerformed, which applies the
        // per-format enabling. If no id matches, the current selection stays.
        for (int i = 0; i < criteriaCombo.getItemCount(); i++) {
            int m = ((IdNamePair) criteriaCombo.getItemAt(i)).getId();
            if (m == avp.format) {
                criteriaCombo.setSelectedIndex(i);
                break;
            }
        }
        autoIncrementBox.setSelected(avp.autoIncrement);
        valueField.setText(avp.value);
        // A stored filter is restored only when this frame shows the filter row; otherwise the box
        // and field are cleared.
        if ((code == 203 || attr.supportsInstances) && avp.instanceFilter != null) {
            instanceFilterBox.setSelected(true);
            instanceFilterField.setText(avp.instanceFilter);
        }
        else {
            instanceFilterBox.setSelected(false);
            instanceFilterField.setText("");
        }
        // Remove is restored only for AVPs; without override support, Append is always selected.
        if (kind == AVP && avp.remove) {
            removeRadio.setSelected(true);
        }
        else if (attr.supportsOverrides) {
            if (avp.override) {
                overrideRadio.setSelected(true);
            }
            else {
                appendRadio.setSelected(true);
            }
        }
        else {
            appendRadio.setSelected(true);
        }

        if (attr.supportsCriteriaOperator) {
            int operator = avp.criteriaOperator;
            // Operator 0 is the not-present marker, so the not-present box is ticked and no
            // operator combo is chosen.
            notPresentBox.setSelected(operator == 0);
            if (operator != 0) {

                // Select the operator in the combos that works best for what will be matched and whether hashing is in use
                int code1 = getSelectedValue();
                // Uses the same rule as validateAndApply to decide which combo the stored operator
                // is read from, so saving the entry again returns the same operator. An operator
                // id missing from that combo leaves its selection as it was.
                boolean bln2 = code1 == 0 || code1 == 7 || code1 == 6 || code1 == 0;
                boolean bln3 = (hashingCombo.isEnabled() && hashingCombo.getSelectedIndex() != 0);
                if (!bln2 || bln3) {
                    for (int i = 0; i < otherOperatorCombo.getItemCount(); i++) {
                        int m = ((IdNamePair) otherOperatorCombo.getItemAt(i)).getId();
                        if (m == operator) {
                            otherOperatorCombo.setSelectedIndex(i);
                            break;
                        }
                    }
                }
                else {
                    for (int i = 0; i < matchOperatorCombo.getItemCount(); i++) {
                        int m = ((IdNamePair) matchOperatorCombo.getItemAt(i)).getId();
                        if (m == operator) {
                            matchOperatorCombo.setSelectedIndex(i);
                            break;
                        }
                    }
                }
            }
        }
        // Runs last so that the enabling reflects all the values loaded above.
        refreshControls();
    }

    /**
     * Validates the dialog inputs, and if they are acceptable, writes them into the avp.
     * @param avp The AVP to apply the inputs to.
     * @return An error message or null if successful.
     */
    final String validateAndApply(VsaInfo avp) {
        // A criterion marked not present skips the value format checks; the checks that follow
        // still apply.
        boolean doAll = (!attr.supportsCriteriaOperator || !notPresentBox.isSelected());

        int format = getSelectedValue();
        // A disabled value field counts as empty, so formats that clear the value, such as VSA
        // format 8, store "".
        String value = valueField.isEnabled() ? valueField.getText() : "";

        if (doAll) {
            switch (format) {
                // Format 0 needs a whole number from 0 to MAX_UINT32; for example "-1" fails the
                // range test and "abc" fails to parse.
                case 0: {
                    boolean valid = false;
                    long longValue = 0;
                    try {
                        longValue = Long.parseLong(value);
                        valid = (longValue >= 0 && longValue <= VsaInfo.MAX_UINT32);
                    }
                    catch (NumberFormatException ignore) {
                    }
                    if (!valid) {
                        valueField.requestFocus();
                        return "For " + VsaInfo.VSA_FORMATS[0] + " format, the value must be an unsigned 32-bit integer (0 - " + VsaInfo.MAX_UINT32 + ")";
                    }
                    break;
                }
                case 2: {
                    // Format 2 needs at least one hex digit and nothing else; an odd number of
                    // digits is still accepted here.
                    boolean bln = (value.length() != 0 && value.matches("[a-fA-F0-9]*"));
                    if (!bln) {
                        valueField.requestFocus();
                        return "For " + VsaInfo.VSA_FORMATS[2] + " formats, the value can only contain hex characters";
                    }
                    break;
                }
                // An IPv4 entry must pass both the address check, whose message is appended to the
                // error, and the IPv4 test.
                case 4: {
                    String err1;
                    if ((err1 = IpAddressUtil.IsValidAddress(value, true, true)) != null) {
                        valueField.requestFocus();
                        return "For " + VsaInfo.VSA_FORMATS[4] + " format, the value must be an IPv4 Address with optional mask, " + err1;
                    }

                    if (!IpAddressUtil.IsIPv4Address(value)) {
                        valueField.requestFocus();
                        return "For " + VsaInfo.VSA_FORMATS[4] + " format, the value must be an IPv4 Address";
                    }
                    break;
                }
                case 5: {
                    String err1;
                    if ((err1 = IpAddressUtil.IsValidAddress(value, false, true)) != null) {
                        valueField.requestFocus();
                        return "For " + VsaInfo.VSA_FORMATS[5] + " format, the value must be an IPv6 Address with optional mask, " + err1;
                    }

                    // An IPv6 entry must pass the address check and must not be accepted as IPv4.
                    if (IpAddressUtil.IsIPv4Address(value)) {
                        valueField.requestFocus();
                        return "For " + VsaInfo.VSA_FORMATS[5] + " format, the value must be an IPv6 Address";
                    }
                    break;
                }
                case 6: {
                    // Format 6 is range-checked only for AVPs; a VSA value with this id is
                    // accepted as it stands.
                    if (kind == AVP && !LongHexTextField.IsValidUINT64(value)) {
                        valueField.requestFocus();
                        return "For " + VsaInfo.AVP_FORMATS[6] + " format, the value must be an unsigned 64-bit integer (0 - 18,446,744,073,709,551,615)";
                    }
                    break;
                }
                case 7: {
                    boolean valid = false;
                    long longValue = 0;
                    try {
                        // Format 7 must be 0 to MAX_UINT16 for VSAs, found from the title suffix
                        // as in actionPerformed; AVP values with this id are always accepted.
                        if (title.endsWith("VSA") || title.endsWith("VSA Criterion")) {
                            longValue = Long.parseLong(value);
                            valid = (longValue >= 0 && longValue <= VsaInfo.MAX_UINT16);
                        }
                        else {
                            valid = true;
                        }
                    }
                    catch (NumberFormatException ignore) {
                    }
                    if (!valid) {
                        valueField.requestFocus();
                        return "For " + VsaInfo.VSA_FORMATS[7] + " format, the value must be an unsigned 16-bit integer (0 - " + VsaInfo.MAX_UINT16 + ")";
                    }
                    break;
                }
                case 10: {
                    // A MAC address is six hex pairs separated by ':' or '-', and each separator
                    // is matched on its own, so "00:1A-2B:3C:4D:5E" passes while "001A2B3C4D5E"
                    // fails.
                    boolean bln = value.matches("([0-9a-fA-F][0-9a-fA-F][:-]){5}([0-9a-fA-F][0-9a-fA-F])");
                    if (!bln) {
                        valueField.requestFocus();
                        return "For " + VsaInfo.AVP_FORMATS[10] + " formats, the value must be a MAC Address";
                    }
                    break;
                }
            }
        }

        // Runs even for a not-present criterion: format ids 3 and 8 are rejected in criterion
        // mode.
        if (attr.supportsCriteriaOperator && (format == 3 || format == 8)) {
            criteriaCombo.requestFocus();
            return "For VSA/AVP Criteria the format cannot be SSE_USERNAME or USE_PRECONFIGURED";
        }

        if (vendorCombo.getSelectedItem() == null) {
            return "You must select a Vendor";
        }
        int vendorCode = ((TestDataFileRef) vendorCombo.getSelectedItem()).getId();

        // Hex AVP values may have up to 1500 characters. Every other value may have 253, or 247
        // when the vendor id is nonzero; for example, 250 characters pass with vendor 0 but fail
        // with any other vendor.
        if (kind == AVP && format == 2) {
            if (value.length() > 1500) {
                valueField.requestFocus();
                return "The value must be between 0 and 1500 characters in length";
            }
        }
        else {
            if (vendorCode == 0 && value.length() > 253) {
                valueField.requestFocus();
                return "The value must be between 0 and 253 characters in length";
            }
            if (vendorCode != 0 && value.length() > 247) {
                valueField.requestFocus();
                return "The value must be between 0 and 247 characters in length";
            }
        }

        Long number = numberField.getLong();
        // VSA types must be 0 to 255 and AVP codes 0 to 67108863, both checked on the int value of
        // the number field.
        if (kind == VSA) {
            if (number.intValue() > 255 || number.intValue() < 0) {
                numberField.requestFocus();
                return "The type must be between 0 and 255";
            }
        }
        else {
            if (number.intValue() > 67108863L || number.intValue() < 0) {
                numberField.requestFocus();
                return "The code must be between 0 and 67108863";
            }
        }

        // Names may have 0 to 32 characters.
        if (nameField.getText().length() > 32) {
            nameField.requestFocus();
            return "The name must be between 0 and 32 characters in length";
        }

        // applyTo copies the table ticks into avp before reporting its result, so avp may already
        // hold message changes when this or a later check fails.
        if (!messageTable.applyTo(avp)) {
            messageTable.requestFocus();
            return "At least one message that applies to this test (non-shaded) must be selected";
        }

        // The filter text is parsed once, and only when the entry applies to at least one instance
        // message; a ParseInstanceFilter error becomes the returned message.
        if ((code == 203 || attr.supportsInstances) && instanceFilterBox.isSelected()) {
            for (int i : instanceMessages) {
                if (avp.getMessageInd(i)) {
                    try {
                        VsaInfo.ParseInstanceFilter(instanceFilterField.getText());
                        break;
                    } catch (ValidationException e) {
                        instanceFilterField.requestFocus();
                        return "Invalid CCA Instance Filter, " + e.getMessage();
                    }
                }
            }
        }

        // These fields are written only after every check above has passed.
        avp.vendorId = vendorCode;
        avp.type = number.intValue();
        avp.typeName = nameField.getText();
        avp.format = (byte) format;
        avp.autoIncrement = autoIncrementBox.isSelected();
        avp.remove = removeRadio.isSelected();
        avp.override = overrideRadio.isSelected();
        avp.value = value;
        avp.isCriteria = attr.supportsCriteriaOperator;

        if (attr.supportsCriteriaOperator) {
            int operator = 0;
            if (notPresentBox.isSelected()) {
                operator = 0;
            }
            else {
                int code1;
                // Picks the operator combo with the same rule that populate and actionPerformed
                // use: the integer combo for format ids 0, 6 or 7 without hashing, the general
                // combo otherwise.
                boolean bln2 = ((code1 = getSelectedValue()) == 0 || code1 == 7 || code1 == 6 || code1 == 0);
                boolean bln3 = (hashingCombo.isEnabled() && hashingCombo.getSelectedIndex() != 0);
                if (!bln2 || bln3) {
                    operator = ((IdNamePair) otherOperatorCombo.getSelectedItem()).getId();
                }
                else {
                    operator = ((IdNamePair) matchOperatorCombo.getSelectedItem()).getId();
                }
            }
            avp.criteriaOperator = operator;
        }

        // A filter is kept only when its box is both enabled and ticked; otherwise any earlier
        // filter is cleared to null.
        if (!instanceFilterBox.isEnabled() || !instanceFilterBox.isSelected()) {
            avp.instanceFilter = null;
        }
        else {
            avp.instanceFilter = instanceFilterField.getText();
        }

        // Records the vendor row for later populate calls; this happens before the final message
        // check, so it is stored even when that check fails.
        lastVendorIndex = vendorCombo.getSelectedIndex();

        if (kind == VSA) {
            // The hash type is copied only while the hashing combo is enabled; otherwise avp keeps
            // the value it had.
            if (hashingCombo.isEnabled()) {
                avp.hashType = hashingCombo.getSelectedIndex();
            }
            avp.version = VSA;
        }
        else {
            avp.mFlag = mFlagBox.isSelected();
            avp.pFlag = pFlagBox.isSelected();
            avp.version = AVP;
        }

        // A last check, made on the written entry, that it applies to at least one message.
        if (!avp.appliesToAtLeastOneMessage()) {
            return "At least one message must be selected";
        }

        return null;
    }

    /**
     * Wraps the entry in a VSA request with sub-request 4 and the given force flag, and sends it
     * as a product request. The reply goes to a VsaTemplateSaveResponseHandler that holds this
     * frame and the entry.
     */
    final void saveToServer(VsaInfo msg, boolean success) {
        VsaReqMessage req;
        (req = new VsaReqMessage()).setVsa(msg);
        req.setSubRequest((short) 4);
        req.setForce(success);
        VsaTemplateSaveResponseHandler callback = new VsaTemplateSaveResponseHandler(this, msg);
        com.minobex.sp.client.framework.ServerConnection.getInstance().send(0, CoastRequestID.VSA_REQUEST, "PRODUCT", req.formatMessage(true), callback, 10000L);
    }

    //----------------------------- Parent Interfaces -----------------------------

    /**
     * Interface used for an object to be notified that changes have been accepted or cancelled
     * when the editor is closed.
     */
    public interface EditListener {
        /**
         * Called when the user wants to discard changes and close the editor
         * @param e The editor frame.
         */
        void dismiss(VsaEditFrame e);

        /**
         * Called when the user wants to accept changes and close the editor
         * @param e The editor frame.
         */
        void confirm(VsaEditFrame e);
    }
}
