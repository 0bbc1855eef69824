/*
 * Builds a Swing form for editing one video streaming profile (RtpVideoInfo): the originating and
 * terminating direction, jitter buffer, network delay, codec, subtype, payload type, per-direction
 * packet size and media test data file, plus call timers. loadProfile pushes a profile into the
 * widgets and then replays synthetic ActionEvents so the direction tabs, enabled state and subtype
 * list match the loaded values. saveProfile reads and range-checks the widgets back into a profile
 * and returns an error message instead of throwing. computeRates reuses saveProfile to derive byte
 * rates per direction. Each constructor picks one of two file-selection modes, and both load and
 * save branch on that choice.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.tcprofile.RtpVideoInfo;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Form panel that listens to its own radio buttons, checkbox, codec combo and select buttons, so
 * that actionPerformed is the single place where tabs and enabled state are rebuilt.
 */
@SuppressWarnings({"FieldCanBeLocal", "ResultOfMethodCallIgnored"})
public final class TcProfilePanel extends JPanel implements ActionListener
{
    // File-chooser settings shared by the Tx and Rx file panes. The static block fills them in
    // during class initialization, which finishes before any instance field initializer reads
    // them, so both panes see the configured values.
    private static final TestDataFilePane.Attr defaultAttr;
    // Supplies file selection and display names. It is null for the no-argument constructor, and
    // then the Select buttons do nothing and raw file names are shown.
    private final ProfileContext selector;
    // When false, saveProfile returns null without reading anything and updateEnabledState
    // disables every component.
    private boolean editable = true;

    // File chosen in button mode. It starts with id -1 and an empty name, so saveProfile reports
    // an invalid Tx selection until a file is picked or loaded.
    private IdNamePair txFile = new IdNamePair(-1, "");
    private IdNamePair rxFile = new IdNamePair(-1, "");

    private final ButtonGroup terminatingGroup = new ButtonGroup(); 
    private final JLabel terminatingLabel = new JLabel();
    private JRadioButton terminatingTxButton = new JRadioButton("Tx Only");
    private JRadioButton terminatingRxButton = new JRadioButton("Rx Only");
    private JRadioButton terminatingBiButton = new JRadioButton("Bi-Directional");
    
    private final ButtonGroup originatingGroup = new ButtonGroup(); 
    private final JPanel mainPanel = new JPanel();
    private final JLabel jitterLabel = new JLabel();
    private final JLabel originatingLabel = new JLabel();
    private LongTextField jitterField = new LongTextField(5, false);
    private LongTextField maxDelayField = new LongTextField(5, false);
    private JLabel maxDelayLabel = new JLabel();
    private JRadioButton originatingTxButton = new JRadioButton("Tx Only");
    private JRadioButton originatingRxButton = new JRadioButton("Rx Only");
    private JRadioButton originatingBiButton = new JRadioButton("Bi-Directional");
    // Only meaningful for bi-directional originating streaming. When checked, the Tx tab is shown
    // alone under the title "Both" and the Rx fields are not read on save.
    private JCheckBox sameSettingsCheckBox = new JCheckBox("Use same settings in both directions");
    // Holds one or two of txTab and rxTab. saveProfile uses its tab count to decide whether the Rx
    // fields are read, so it must reflect the current direction choice.
    private JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);
    private JPanel txTab = new JPanel();
    private JPanel rxTab = new JPanel();
    private JLabel txMediaLabel = new JLabel();
    private JTextField txFileField = new JTextField();
    private JButton txSelectButton = new JButton();
    // The file pane and the txFileField/txSelectButton pair occupy the same position. The
    // constructor removes one of them, depending on which mode is in use.
    private TestDataFilePane txFilePane = new TestDataFilePane(defaultAttr);
    private JLabel txPacketSizeLabel = new JLabel("Packet Size (bytes)");
    private LongTextField txPacketSizeField = new LongTextField(7, false);
    private LongTextField rxPacketSizeField = new LongTextField(7, false);
    private JLabel rxPacketSizeLabel = new JLabel("Packet Size (bytes)");
    private JLabel rxMediaLabel = new JLabel();
    private JTextField rxFileField = new JTextField();
    private JButton rxSelectButton = new JButton();
    private TestDataFilePane rxFilePane = new TestDataFilePane(defaultAttr);
    private JPanel codecPanel = new JPanel();
    private JLabel codecLabel = new JLabel();
    // Its entries come from RtpVideoInfo.CODECS, and the index of the selected entry picks the
    // matching row of RtpVideoInfo.SUBTYPES in actionPerformed.
    private JComboBox codecCombo = new JComboBox(RtpVideoInfo.CODECS);
    private JLabel mediaSubtypeLabel = new JLabel();
    private JComboBox mediaSubtypeCombo = new JComboBox();
    private JLabel payloadTypeLabel = new JLabel();
    private LongTextField payloadTypeField = new LongTextField(3, false);

    private final JPanel callPanel = new JPanel();
    private final JLabel callHoldLabel = new JLabel();
    private final LongTextField callHoldField = new LongTextField(5, false);
    private final JLabel callPendingLabel = new JLabel();
    private final LongTextField callPendingField = new LongTextField(5, false);

    // Configures the file chooser for binary or text non-CSV files that must already exist. The
    // regex limits selection to the video extensions listed in the description string.
    static
    {
        defaultAttr = new TestDataFilePane.Attr();
        defaultAttr.canBeBinary = true;
        defaultAttr.canBeText = true;
        defaultAttr.notCsv = true;
        defaultAttr.allowNew = false;
        defaultAttr.embedded = false;
        defaultAttr.csvSpec = null;
        defaultAttr.filenameRegex = ".*[.](avi|AVI|mp4|MP4|mov|MOV|f4v|3[Gg][Pp2]|webm|WEBM)";
        defaultAttr.filenameDescription = "Video file (*.avi,*.mp4,*.mov,*.f4v,*.3gp,*.3g2,*.webm)";
    }

    // Editable panel with no selector. It uses the same mode selection as the two-argument
    // constructor.
    public TcProfilePanel()
    {
        this.selector = null;
        this.editable = true;
        try
        {
            initComponents();
            // A non-null factory instance selects the embedded TestDataFilePane mode, and the
            // hidden Select buttons act as the mode flag that loadProfile and saveProfile test
            // with isVisible. Otherwise the panes are removed and the read-only text field plus
            // Select button remain.
            if (TasServicesFactory.Instance() != null)
            {
                rxTab.remove(rxSelectButton);
                rxTab.remove(rxFileField);
                txTab.remove(txSelectButton);
                txTab.remove(txFileField);
                rxSelectButton.setVisible(false);
                txSelectButton.setVisible(false);
            }
            else
            {
                // Removal happens after initComponents, because initComponents adds both
                // alternatives to each tab.
                rxTab.remove(rxFilePane);
                txTab.remove(txFilePane);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    // Same layout and mode choice as the no-argument constructor, but with a selector for file
    // dialogs and display names, and a caller-chosen editable flag. Any failure during setup is
    // printed and the panel stays as far as it was built.
    public TcProfilePanel(ProfileContext t, boolean editable)
    {
        this.selector = t;
        this.editable = editable;
        try
        {
            initComponents();
            if (TasServicesFactory.Instance() != null) 
            {
                rxTab.remove(rxSelectButton);
                rxTab.remove(rxFileField);
                txTab.remove(txSelectButton);
                txTab.remove(txFileField);
                rxSelectButton.setVisible(false);
                txSelectButton.setVisible(false);
            }
            else
            {
                rxTab.remove(rxFilePane);
                txTab.remove(txFilePane);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    
    // Lays out every widget with absolute bounds. From top to bottom the order is direction rows,
    // the same-settings checkbox, jitter and delay, the codec box, the call box and then the Tx/Rx
    // tabs. Nothing else sets bounds, so moving or resizing a widget means editing the coordinates
    // here.
    private void initComponents() throws Exception
    {
        setLayout(new java.awt.BorderLayout());
        add(mainPanel,BorderLayout.NORTH);
        // A null layout means the preferred size set on the next line decides how much room
        // BorderLayout.NORTH gives the form.
        mainPanel.setLayout(null);
        mainPanel.setPreferredSize(new Dimension(400, 500));

        StyleUtil.Apply(sameSettingsCheckBox);
        sameSettingsCheckBox.setBounds(105, 60, 236, 20);
        sameSettingsCheckBox.addActionListener(this);
        mainPanel.add(sameSettingsCheckBox);

        StyleUtil.Apply(originatingBiButton);
        StyleUtil.Apply(originatingTxButton);
        StyleUtil.Apply(originatingRxButton);
        StyleUtil.Apply(txMediaLabel);
        StyleUtil.Apply(txPacketSizeLabel);
        StyleUtil.Apply(txPacketSizeField);
        StyleUtil.Apply(rxMediaLabel);
        StyleUtil.Apply(rxPacketSizeLabel);
        StyleUtil.Apply(rxPacketSizeField);

        // These tooltip ranges match the limits that saveProfile enforces: 100 to 1470 bytes for
        // packet size.
        txPacketSizeField.setToolTipText(Strings.GTEandLTE("Tx (or both) Packet Size", "100","1470"));
        rxPacketSizeField.setToolTipText(Strings.GTEandLTE("Rx Packet Size", "100","1470"));

        originatingBiButton.setToolTipText("Suggest Bi-Directional for Terminating Streaming");
        originatingTxButton.setToolTipText("Suggest Rx for Terminating Streaming");
        originatingRxButton.setToolTipText("Suggest Tx for Terminating Streaming");

        StyleUtil.Apply(originatingLabel);
        originatingLabel.setBounds(10, 10, 145, 20);
        mainPanel.add(originatingLabel);
        originatingLabel.setText("Originating Streaming");
        originatingBiButton.setBounds(170, 10, 110, 20);
        originatingGroup.add(originatingBiButton); 
        originatingBiButton.setSelected(true);
        originatingBiButton.addActionListener(this);
        mainPanel.add(originatingBiButton);
        originatingTxButton.setBounds(285,10,75,20);
        originatingGroup.add(originatingTxButton); 
        originatingTxButton.addActionListener(this);
        mainPanel.add(originatingTxButton);
        originatingRxButton.setBounds(370,10,75,20);
        originatingGroup.add(originatingRxButton); 
        originatingRxButton.addActionListener(this);

        StyleUtil.Apply(terminatingLabel);
        StyleUtil.Apply(terminatingBiButton);
        StyleUtil.Apply(terminatingTxButton);
        StyleUtil.Apply(terminatingRxButton);
        mainPanel.add(terminatingLabel);
        mainPanel.add(terminatingBiButton);
        mainPanel.add(terminatingTxButton);
        mainPanel.add(terminatingRxButton);
        terminatingLabel.setText("Terminating Streaming");
        terminatingLabel.setBounds(10, 35, 145, 20);
        terminatingBiButton.setBounds(170, 35, 110, 20);
        terminatingTxButton.setBounds(285, 35, 75, 20);
        terminatingRxButton.setBounds(370, 35, 75, 20);
        terminatingGroup.add(terminatingBiButton); 
        terminatingGroup.add(terminatingTxButton); 
        terminatingGroup.add(terminatingRxButton); 
        terminatingBiButton.setSelected(true);
        terminatingBiButton.addActionListener(this);
        terminatingTxButton.addActionListener(this);
        terminatingRxButton.addActionListener(this);
        
        // These bounds are relative to codecPanel, which payloadTypeField joins further down, and
        // not to mainPanel. The 96 to 127 range in the tooltip matches the check in saveProfile.
        payloadTypeField.setBounds(460, 45, 100, 22);
        payloadTypeField.setToolTipText(Strings.InBoldHtml(Strings.GTEandLTE("Payload Type", "96","127") + "<br/>Only applicable to H263+ and newer; H.263 v1 will use the assigned value 34"));
        
        mainPanel.add(originatingRxButton);
        StyleUtil.Apply(jitterLabel);
        jitterLabel.setBounds(10,95,135,20);
        mainPanel.add(jitterLabel);
        jitterLabel.setText("Jitter Buffer Size (ms)");
        jitterField.setBounds(150, 95, 86, 20);
        StyleUtil.Apply(jitterField);
        mainPanel.add(jitterField);
        jitterField.setToolTipText(Strings.GTEandLTE("Jitter Buffer Size", "0", "65535"));
        
        maxDelayLabel.setText("Max Nextwork Delay (ms)");
        maxDelayLabel.setBounds(320,95,166,20);
        mainPanel.add(maxDelayLabel);
        StyleUtil.Apply(maxDelayLabel);
        maxDelayField.setBounds(487, 95, 86, 20);
        StyleUtil.Apply(maxDelayField);
        maxDelayField.setToolTipText(Strings.GTEandLTE("Max Network Delay","80", "65535"));
        mainPanel.add(maxDelayField);
        
        codecPanel.setBounds(10,120,595,90);
        codecPanel.setBorder(StyleUtil.CreateTitledBorder("Codec Configuration"));
        mainPanel.add(codecPanel);
        codecPanel.setLayout(null);
        codecLabel.setText("Codec");
        codecLabel.setBounds(10,20,75,20);        
        StyleUtil.Apply(codecCombo);
        StyleUtil.Apply(codecLabel);
        codecPanel.add(codecLabel);
        codecCombo.setBounds(96,20,100,22);
        codecPanel.add(codecCombo);
        codecCombo.addActionListener(this);
        
        StyleUtil.Apply(mediaSubtypeLabel);
        mediaSubtypeLabel.setText("Media Subtype");
        mediaSubtypeLabel.setBounds(335,20,117,20);
        codecPanel.add(mediaSubtypeLabel);
        mediaSubtypeCombo.setBounds(460,20,100,22);
        codecPanel.add(mediaSubtypeCombo);

        payloadTypeLabel.setText("Payload Type");
        payloadTypeLabel.setBounds(335,45,117,20);
        StyleUtil.Apply(payloadTypeLabel);
        codecPanel.add(payloadTypeLabel);
        
        StyleUtil.Apply(payloadTypeField);
        codecPanel.add(payloadTypeField);
        
        // Both tabs are added here, so the tab count is 2 until the first direction event rebuilds
        // the tab set.
        tabs.setBounds(10, 320, 595, 160);
        mainPanel.add(tabs);
        tabs.addTab("Tx", null, txTab, null);
        txTab.setLayout(null);
        txMediaLabel.setText("Media TDF");
        txMediaLabel.setBounds(10, 11, 180, 20);
        txTab.add(txMediaLabel);
        txFileField.setEditable(false);
        txFileField.setBackground(Color.WHITE);
        txFileField.setBounds(10, 36, 285, 20);
        txTab.add(txFileField);
        txSelectButton.setText("Select...");
        txSelectButton.setBounds(306, 36, 85, 20);
        txSelectButton.addActionListener(this);
        // Placed at the same spot as txFileField. Only one of them survives the constructor's
        // removal step.
        txTab.add(txFilePane);
        txFilePane.setBounds(10, 36, 370, 20);
        txTab.add(txSelectButton);
        txPacketSizeLabel.setBounds(10, 61, 125, 20);
        txTab.add(txPacketSizeLabel);
        txPacketSizeField.setColumns(10);
        txPacketSizeField.setBounds(139, 61, 86, 20);
        txTab.add(txPacketSizeField);
        tabs.addTab("Rx", null, rxTab, null);
        rxTab.setLayout(null);
        rxMediaLabel.setText("Media TDF");
        rxMediaLabel.setBounds(10, 11, 180, 20);
        rxTab.add(rxMediaLabel);
        rxFileField.setEditable(false);
        rxFileField.setBackground(Color.WHITE);
        rxFileField.setBounds(10, 36, 285, 20);
        rxTab.add(rxFileField);
        rxSelectButton.setText("Select...");
        rxSelectButton.setBounds(306, 36, 85, 20);
        rxSelectButton.addActionListener(this);
        rxTab.add(rxFilePane);
        rxFilePane.setBounds(10,36,370,20);
        rxTab.add(rxSelectButton);
        rxPacketSizeLabel.setBounds(10, 61, 125, 20);
        rxTab.add(rxPacketSizeLabel);
        rxPacketSizeField.setColumns(10);
        rxPacketSizeField.setBounds(139, 61, 86, 20);
        rxTab.add(rxPacketSizeField);

        //----- call settings ------------------
        callPanel.setBounds(10, 220, 595, 90);
        callPanel.setBorder(StyleUtil.CreateTitledBorder("Call Configuration (Only applies to L4-7 Data Traffic uses)"));
        mainPanel.add(callPanel);
        callPanel.setLayout(null);

        callPanel.add(callHoldLabel);
        StyleUtil.Apply(callHoldLabel);
        callHoldLabel.setText("Call Hold Time (s)");
        callHoldLabel.setBounds(10, 25, 190, 20);
        callPanel.add(callHoldField);
        StyleUtil.Apply(callHoldField);
        callHoldField.setBounds(200, 25, 100, 20);
        callHoldField.setToolTipText(Strings.GTEandLTE("Call Hold Time", "0", "65535"));

        callPanel.add(callPendingLabel);
        StyleUtil.Apply(callPendingLabel);
        callPendingLabel.setText("Call Pending Time (s)");
        callPendingLabel.setBounds(10, 50, 190, 20);
        callPanel.add(callPendingField);
        StyleUtil.Apply(callPendingField);
        callPendingField.setBounds(200, 50, 100, 20);
        callPendingField.setToolTipText(Strings.GTEandLTE("Call Pending Time", "0", "65535"));
    }

    // Copies a profile into the widgets. The media files go either into the text fields (button
    // mode) or into the file panes (pane mode). Then synthetic events are fired, because
    // setSelected on a radio button fires no ActionEvent, and the tabs and enabled state would
    // otherwise keep their old layout.
    public final void loadProfile(RtpVideoInfo settings)
    {
        codecCombo.setSelectedItem(settings.codec);
        // A visible Select button means button mode, where the IdNamePair itself is kept for
        // saveProfile to return unchanged.
        if (rxSelectButton.isVisible())
        {
            txFile = settings.txTdf;
            txFileField.setText(txFile.getName());
            rxFile = settings.rxTdf;
            rxFileField.setText(rxFile.getName());
            // With a selector, the display name replaces the raw name for non-empty files only. An
            // empty name is left blank.
            if (selector != null)
            {
                if (txFile.getName().length() > 0)
                {
                    txFileField.setText(selector.getDisplayName(txFile));
                }
                if (rxFile.getName().length() > 0)
                {
                    rxFileField.setText(selector.getDisplayName(rxFile));
                }
            }
        }
        else
        {
            // Pane mode wraps the stored id and name in a P_TestDataFile for the pane to show.
            txFilePane.set(new P_TestDataFile(settings.txTdf.getId(), settings.txTdf.getName()));
            rxFilePane.set(new P_TestDataFile(settings.rxTdf.getId(), settings.rxTdf.getName()));
        }

        // Every profile field is set before any event is fired, so the tab rebuild below reads the
        // loaded checkbox state and not the previous one.
        jitterField.setValue((long) settings.jitterSize);
        maxDelayField.setValue((long) settings.maxNetworkDelay);
        payloadTypeField.setValue((long) settings.payloadType);
        txPacketSizeField.setValue((long) settings.txSize);
        rxPacketSizeField.setValue((long) settings.rxSize);
        sameSettingsCheckBox.setSelected(settings.sameInBothDirections);
        callHoldField.setValue((long) settings.callHoldTime);
        callPendingField.setValue((long) settings.callPendingTime);
        // Modes: 3 = bi-directional, 1 = Tx only, otherwise Rx only
        if (settings.direction == 3)
        {
            this.originatingBiButton.setSelected(true);
            this.actionPerformed(new ActionEvent(originatingBiButton, 0, ""));
        }
        else if (settings.direction == 1)
        {
            this.originatingTxButton.setSelected(true);
            this.actionPerformed(new ActionEvent(originatingTxButton, 0, ""));
        }
        else
        {
            this.originatingRxButton.setSelected(true);
            this.actionPerformed(new ActionEvent(originatingRxButton, 0, ""));
        }
        // Unlike the originating case, these events only refresh the enabled state, because the
        // terminating direction changes no layout.
        if (settings.directionTerminating == 3)
        {
            this.terminatingBiButton.setSelected(true);
            actionPerformed(new ActionEvent(terminatingBiButton, 0, ""));
        }
        else if (settings.directionTerminating == 1)
        {
            this.terminatingTxButton.setSelected(true);
            actionPerformed(new ActionEvent(terminatingTxButton, 0, ""));
        }
        else
        {
            this.terminatingRxButton.setSelected(true);
            actionPerformed(new ActionEvent(terminatingRxButton, 0, ""));
        }

        // Fired with this panel as its source, so it reaches the final else branch of
        // actionPerformed and sets the enabled state of everything in mainPanel from the editable
        // flag.
        actionPerformed(new ActionEvent(this, 0, ""));
        // Fired last so that the subtype list is rebuilt for the loaded codec and the subtype
        // controls are shown or hidden for it.
        actionPerformed(new ActionEvent(codecCombo, 0, "")); 
    }
    
    // Returns {txRate, rxRate}, each computed as packetSize × 1000 / interval. An unused
    // direction, or any validation failure, leaves the value 0. Example: with txSize 1470,
    // defaultRx 1000 and txInterval 20, the size is capped to 1000 and the Tx rate is 1000 × 1000
    // / 20 = 50000.
    final int[] computeRates(int defaultRx)
    {
        int[] rates = new int[2];
        final RtpVideoInfo profile = new RtpVideoInfo();
        // saveProfile leaves the profile unfilled on a read-only panel, so the panel counts as
        // editable for this one call and the rates come from the shown settings.
        final boolean wasEditable = editable;
        // The flag is restored right after the call, so the panel's state is unchanged afterwards.
        // saveProfile may still have moved focus on a file-selection error.
        editable = true;
        final String message = saveProfile(profile);
        editable = wasEditable;
        // A non-null message means a field failed its range or file check, and both rates remain
        // 0.
        if (message == null)
        {
            // Cap both packet sizes at the given limit
            if (profile.rxSize > defaultRx)
            {
                profile.rxSize = defaultRx;
            }
            if (profile.txSize > defaultRx)
            {
                profile.txSize = defaultRx;
            }
            // Compute the rates
            if (profile.direction == 2)
            {
                // Direction 2 is Rx only, 1 is Tx only, and anything else (3) is bi-directional. A
                // zero interval makes the double division yield Infinity, which the int cast turns
                // into Integer.MAX_VALUE.
                rates[1] = (int) (profile.rxSize * 1000.0 / profile.rxInterval);
            }
            else if (profile.direction == 1)
            {
                rates[0] = (int) (profile.txSize * 1000.0 / profile.txInterval);
            }
            else
            {
                // With the same settings in both directions, only the Tx size and interval are
                // used, because the Rx fields are not read on save in that case.
                if (profile.sameInBothDirections)
                {
                    rates[0] = (int) (profile.txSize * 1000.0 / profile.txInterval);
                    rates[1] = rates[0];
                }
                else
                {
                    rates[0] = (int) (profile.txSize * 1000.0 / profile.txInterval);
                    rates[1] = (int) (profile.rxSize * 1000.0 / profile.rxInterval);
                }
            }
        }
        return rates;
    }

    /**
     * Validates the fields and stores them into the given profile settings.
     * Returns an error message, or null when valid or when the panel is not editable.
     */
    @SuppressWarnings("ConstantConditions")
    public final String saveProfile(RtpVideoInfo settings)
    {
        // A read-only panel leaves settings untouched and still reports success. This is why
        // computeRates briefly forces the flag on.
        if (!editable)
        {
            return null;
        }
        try
        {
            // Each commitEdit turns the typed text into the field's value before it is read. A
            // parse failure throws and is returned as its message by the catch below.
            maxDelayField.commitEdit();
            jitterField.commitEdit();
            rxPacketSizeField.commitEdit();
            txPacketSizeField.commitEdit();
            callHoldField.commitEdit();
            callPendingField.commitEdit();
            
            // Fields are written into settings one at a time. An early error return can therefore
            // leave settings partly updated, so callers should discard it when a message comes
            // back.
            settings.codec = codecCombo.getSelectedItem().toString();
            settings.jitterSize = jitterField.getGTEandLTE("Jitter Buffer Size (ms)",0L,65535L).intValue();
            settings.maxNetworkDelay = maxDelayField.getGTEandLTE("Max Network Delay (ms)",80L,65535L).intValue();
            // Example: a jitter of 100 with a delay of 150 gives 50, which is below 80 and is
            // rejected. A delay of 180 passes.
            if (settings.maxNetworkDelay - settings.jitterSize < 80)
            {
                throw new ValidationException("Max Network Delay must be at least 80ms greater than Jitter Buffer Size");
            }
            settings.payloadType = payloadTypeField.getGTEandLTE("Payload Type",96L,127L).intValue();
            
            settings.sameInBothDirections = this.sameSettingsCheckBox.isSelected();
            // These codes match the ones loadProfile decodes: 3 bi, 1 Tx, 2 Rx.
            if (this.originatingBiButton.isSelected())
            {
                settings.direction = 3;
            }
            else if (this.originatingTxButton.isSelected())
            {
                settings.direction = 1;
            }
            else 
            {
                settings.direction = 2;
            }
             
            if (terminatingBiButton.isSelected())
            {
                settings.directionTerminating = 3;
            }
            else if (terminatingTxButton.isSelected())
            {
                settings.directionTerminating = 1;
            }
            else
            {
                settings.directionTerminating = 2;
            }

            // Tx size and file are read for bi-directional and Tx-only streaming. For Rx only they
            // keep whatever values settings already held.
            if (settings.direction != 2)
            {
                settings.txSize = txPacketSizeField.getGTEandLTE("Tx (or both) Packet Size",100L,1470L).intValue();
                // In button mode, the chosen IdNamePair is stored as it is. In pane mode, the pane
                // validates its own input, and null means no usable file.
                if (txSelectButton.isVisible())
                {
                    if (txFile == null || txFile.getName().length() == 0)
                    {
                        txSelectButton.requestFocus();
                        return "Invalid Tx Media Test Data File selection";
                    }
                    settings.txTdf = txFile;
                }
                else
                {
                    P_TestDataFile pdf = txFilePane.validateInfo();
                    if (pdf == null)
                    {
                        txFilePane.requestFocus();
                        return "Invalid Tx Media Test Data File selection";
                    }
                    settings.txTdf = new IdNamePair(pdf.library, pdf.filename);
                }
            }
            
            // Rx is read for Rx only, or when two tabs are shown, which happens only for
            // bi-directional with separate settings. With "Both", the single tab is the Tx tab.
            if (settings.direction == 2 || tabs.getTabCount() > 1)
            {
                settings.rxSize = rxPacketSizeField.getGTEandLTE("Rx Packet Size",100L,1470L).intValue();
                if (rxSelectButton.isVisible())
                {
                    if (rxFile == null || rxFile.getName().length() == 0)
                    {
                        rxSelectButton.requestFocus();
                        return "Invalid Rx Media Test Data File selection";
                    }
                    settings.rxTdf = rxFile;
                }
                else
                {
                    P_TestDataFile pdf = rxFilePane.validateInfo();
                    if (pdf == null)
                    {
                        rxFilePane.requestFocus();
                        return "Invalid Rx Media Test Data File selection";
                    }
                    settings.rxTdf = new IdNamePair(pdf.library, pdf.filename);
                }
            }
            
            // The call timers are read last. A Tx or Rx file error therefore returns before they
            // are stored.
            settings.callHoldTime = callHoldField.getGTEandLTE("Call Hold Time (s)",0L,65535L).intValue();
            settings.callPendingTime = callPendingField.getGTEandLTE("Call Pending Time (s)",0L,65535L).intValue();
            return null;
        }
        catch (Exception ve)
        {
            // Any exception in the block, including range failures and commitEdit parse errors,
            // becomes the returned message rather than propagating.
            return ve.getMessage();
        }
    }

    // Enables everything first and then narrows it: the same-settings box is enabled only while
    // bi-directional is chosen, and the subtype controls are shown only for some codecs.
    public final void updateEnabledState()
    {
        if (!editable)
        {
            SSEJFrame.EnableComps(this, false);
            return;
        }

        SSEJFrame.EnableComps(this, true);

        // Checked after EnableComps has run, so isEnabled reflects the state just set, and the box
        // is enabled only while bi-directional is selected.
        sameSettingsCheckBox.setEnabled(originatingBiButton.isEnabled() && originatingBiButton.isSelected());

        // Follows the enabled state of the bi-directional button, which EnableComps has just set.
        payloadTypeField.setEnabled(originatingBiButton.isEnabled());
        payloadTypeLabel.setEnabled(payloadTypeField.isEnabled());
 
        // Subtypes are shown only for codecs past the third entry in RtpVideoInfo.CODECS.
        mediaSubtypeCombo.setVisible(codecCombo.getSelectedIndex() > 2);
        mediaSubtypeLabel.setVisible(mediaSubtypeCombo.isVisible());
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // Events come from real user actions and from the synthetic events fired by loadProfile.
        // Source identity alone picks the branch.
        Object src = e.getSource();
        if (src == this.originatingBiButton || src == this.originatingRxButton || src == this.originatingTxButton || src == sameSettingsCheckBox)
        {
            // Rebuilding from scratch keeps the tab count at 1 or 2, a count that saveProfile
            // relies on. Example: Rx only gives a single "Rx" tab, so saveProfile reads only the
            // Rx fields.
            tabs.removeAll();
            if (originatingBiButton.isSelected())
            {
                // With the same settings, the Tx tab is relabelled "Both" and its packet size and
                // file serve both directions.
                if (this.sameSettingsCheckBox.isSelected())
                {
                    tabs.addTab("Both", txTab);
                }
                else
                {
                    tabs.addTab("Tx", txTab);
                    tabs.addTab("Rx", rxTab);
                }
            }
            else if (originatingRxButton.isSelected())
            {
                tabs.addTab("Rx", rxTab);
            }
            else
            {
                tabs.addTab("Tx", txTab);
            }
            updateEnabledState();
        }
        else if (src == terminatingBiButton || src == terminatingRxButton || src == terminatingTxButton)
        {
            // The terminating direction only changes the saved code, so nothing is rebuilt here.
            updateEnabledState();
        }
        else if (src == codecCombo)
        {
            final String selectedCodec = codecCombo.getSelectedItem().toString();
            // The codec's position in CODECS picks the row of allowed subtypes. The combo's items
            // come from CODECS, so its selection is expected to be found there.
            final String[] values = RtpVideoInfo.SUBTYPES[java.util.Arrays.asList(RtpVideoInfo.CODECS).indexOf(selectedCodec)];
            String defstr = null;
            Object selected = mediaSubtypeCombo.getSelectedItem();
            mediaSubtypeCombo.setModel(new DefaultComboBoxModel(values));
            // Selects the first subtype by default, then switches to any subtype that is the same
            // object as the previous selection. Changing codec therefore usually falls back to the
            // first entry.
            for (String val : values)
            {
                if (defstr == null)
                {
                    defstr = val;
                    mediaSubtypeCombo.setSelectedItem(val);
                }
                if (val == selected)
                {
                    mediaSubtypeCombo.setSelectedItem(val);
                    defstr = val;
                }
            }
            updateEnabledState();
        }
        else if (src == txSelectButton)
        {
            // Without a selector there is no file dialog, and the button does nothing. A null or
            // empty result leaves the previous file and its text in place.
            if (selector != null)
            {
                IdNamePair ref = selector.selectTestDataFile(txFile);
                if(ref != null && ref.getName().length()>0)
                {
                    txFile = ref;
                    txFileField.setText(selector.getDisplayName(ref));                    
                }                
            }
        }
        else if (src == rxSelectButton)
        {
            if (selector != null)
            {
                IdNamePair ref = selector.selectTestDataFile(rxFile);
                if(ref != null && ref.getName().length()>0)
                {
                    rxFile = ref;
                    rxFileField.setText(selector.getDisplayName(ref));                    
                }  
            }
        }
        else
        {
            // Reached by the event that loadProfile fires with this panel as its source, and by
            // any other unrecognized source. It enables or disables the whole form according to
            // the editable flag.
            SSEJFrame.EnableComps(mainPanel, editable);
        }
    }
}
