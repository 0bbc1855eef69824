/*
 * Builds the Swing form for editing one 5G subscriber (UE group) of a nodal context and moves its
 * values to and from a Subscriber object. The constructor lays out absolutely positioned widgets
 * in jbInit, then hooks listeners so that the UE count and SIM algorithm are pushed into the
 * shared DuNodalContext and the serving-cell list is rebuilt whenever the panel becomes visible.
 * updateDisplay copies a Subscriber into the widgets and validate copies them back, checking
 * ranges and returning an error message as a string instead of throwing. Whenever a controlling
 * combo box, radio button or checkbox fires, actionPerformed calls enableFields, which greys out
 * fields that do not apply to the current selections. validate and enableFields read the same
 * selection indices, so a field that is disabled is also not written to the Subscriber.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.SubPdnSnssai;
import com.jalririx.ls.oran.simnovator.info.Subscriber;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.DoubleTextField;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.util.DecimalMath;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * The panel is its own ActionListener for the controls whose choice changes which other fields
 * apply, and its own PropertyChangeListener so it can be told to rebuild the serving-cell list
 * from the current cell count.
 */
@SuppressWarnings("serial")
public class SubscriberDetailPanel extends JPanel implements ActionListener, PropertyChangeListener {
    /**
     * Shared context that this panel reads for the cell count and writes into at slot index of
     * subs.subscribers through storeDetail.
     */
    private DuNodalContext nodalContext;
    /**
     * Position of this panel's entry in nodalContext.subs.subscribers, fixed at construction.
     */
    private int index;
    final private TitledBorder nssaiBorder = StyleUtil.CreateTitledBorder("Default NSSAI");
    /**
     * Bordered sub-panel that holds the eight SST and eight SD fields as a small grid inside
     * mainPanel.
     */
    final private JPanel nssaiPanel = new JPanel();
    /**
     * Holds every widget at fixed pixel bounds (null layout), so its preferred size is what lets
     * the scroll pane scroll.
     */
    final private JPanel mainPanel = new JPanel();
    final private JPanel integrityPanel = new JPanel();
    final private JPanel cipherPanel = new JPanel();
    final private SSEJScrollPane scrollPane = new SSEJScrollPane();
    final private JTabbedPane tabbedPane = new JTabbedPane();

    final private JLabel ueCountLabel = new JLabel();
    /**
     * Any change to this field's value triggers storeDetail, so other views that listen on the
     * nodal context see the new UE count at once.
     */
    final private LongTextField ueCountField = new LongTextField(false);
    final private JLabel servingCellLabel = new JLabel();
    /**
     * Its initial items come from Subscriber.SERVING_CELL, but propertyChange replaces them with
     * one "Cell#n" entry per configured cell.
     */
    final private JComboBox servingCellBox = new JComboBox(Subscriber.SERVING_CELL);
    final private JLabel startingImsiLabel = new JLabel();
    final private RegExTextField startingImsiField = new RegExTextField("[0-9]", 15);
    final private JLabel nextImsiLabel = new JLabel();
    final private LongTextField nextImsiField = new LongTextField(false);
    final private JLabel startingSupiLabel = new JLabel();
    /**
     * Accepts digits only; the tooltip asks for a 15-digit SUPI, and validate stores the text as a
     * string, not a number.
     */
    final private RegExTextField startingSupiField = new RegExTextField("[0-9]", 15);
    final private JLabel nextSupiLabel = new JLabel();
    final private LongTextField nextSupiField = new LongTextField(false);
    final private JLabel mncDigitsLabel = new JLabel();
    final private LongTextField mncDigitsField = new LongTextField();
    final private JLabel algorithmLabel = new JLabel();
    /**
     * Selection index 0 is the only choice for which the OP/OPc controls are enabled and for which
     * validate stores op or opc.
     */
    final private JComboBox<NVPair> algorithmBox = new JComboBox<NVPair>(Subscriber.SIM_ALGOS);
    final private JLabel sharedKeyLabel = new JLabel();
    final private JTextField sharedKeyField = new JTextField();
    /**
     * opRadio and opcRadio share one ButtonGroup, so at most one is selected; before the first
     * selection neither is, and validate then leaves op and opc unchanged.
     */
    final private JRadioButton opRadio = new JRadioButton();
    final private JRadioButton opcRadio = new JRadioButton();
    /**
     * Single text field used for both keys: the selected radio button decides whether its text is
     * stored as op or as opc.
     */
    final private JTextField opField = new JTextField();
    final private ButtonGroup keyGroup = new ButtonGroup();
    final private JLabel sqnLabel = new JLabel();
    final private JTextField sqnField = new JTextField();
    final private JLabel resLenLabel = new JLabel();
    final private JComboBox resLenBox = new JComboBox(Subscriber.RES_LEN);
    final private JLabel securityContextLabel = new JLabel();
    final private JComboBox<NVPair> securityContextBox = new JComboBox<NVPair>(Subscriber.SECURITY_CONTEXTS);
    final private JLabel impiLabel = new JLabel();
    final private JLabel asReleaseLabel = new JLabel();
    final private JComboBox asReleaseBox = new JComboBox(Subscriber.AS_RELEASES_5G);
    final private JLabel ueCatTypeLabel = new JLabel();
    final private JComboBox<NVPair> ueCatTypeBox = new JComboBox<NVPair>(Subscriber.UE_CATEGORY_TYPE_5G);
    final private JLabel ueCategoryLabel = new JLabel();
    final private JComboBox<NVPair> ueCategoryBox = new JComboBox<NVPair>(Subscriber.UE_CATEGORY_5G);
    final private JLabel imeisvLabel = new JLabel();
    final private RegExTextField imeisvField = new RegExTextField("[0-9]", 16);
    /**
     * Gates the two power fields in enableFields, and validate reads those fields only while this
     * box is ticked.
     */
    final private JCheckBox powerControlBox = new JCheckBox();
    final private JLabel powerMaxLabel = new JLabel();
    final private DoubleTextField powerMaxField = new DoubleTextField(true);
    final private JLabel powerMinLabel = new JLabel();
    final private DoubleTextField powerMinField = new DoubleTextField(true);
    final private JLabel attachTypeLabel = new JLabel();
    final private JComboBox<NVPair> attachTypeBox = new JComboBox<NVPair>(Subscriber.ATTACH_TYPE_5G);
    final private JLabel pdnTypeLabel = new JLabel();
    final private JComboBox pdnTypeBox = new JComboBox(Subscriber.ATTACH_PDN_TYPE);
    final private JLabel defaultApnLabel = new JLabel();
    final private JTextField defaultApnField = new JTextField();
    final private JLabel networkSlicingLabel = new JLabel();
    /**
     * Index 1 of the ON_OFF list turns slicing on; only then are the NSSAI table and PDU S-NSSAI
     * fields enabled and validated.
     */
    final private JComboBox<NVPair> networkSlicingBox = new JComboBox<NVPair>(Subscriber.ON_OFF);
    final private JLabel sstLabel = new JLabel();
    /**
     * The eight SST fields are rows 1 to 8 of the default NSSAI; row n maps to element n-1 of
     * subscriber.nssaiObject in both validate and updateDisplay.
     */
    final private LongTextField sst1Field = new LongTextField(false);
    final private LongTextField sst2Field = new LongTextField(true);
    final private LongTextField sst3Field = new LongTextField(true);
    final private LongTextField sst4Field = new LongTextField(true);
    final private LongTextField sst5Field = new LongTextField(true);
    final private LongTextField sst6Field = new LongTextField(true);
    final private LongTextField sst7Field = new LongTextField(true);
    final private LongTextField sst8Field = new LongTextField(true);
    final private JLabel sdLabel = new JLabel();
    /**
     * SD fields pair with the SST field of the same number; an SD value is accepted only when its
     * SST is filled.
     */
    final private LongTextField sd1Field = new LongTextField(true);
    final private LongTextField sd2Field = new LongTextField(true);
    final private LongTextField sd3Field = new LongTextField(true);
    final private LongTextField sd4Field = new LongTextField(true);
    final private LongTextField sd5Field = new LongTextField(true);
    final private LongTextField sd6Field = new LongTextField(true);
    final private LongTextField sd7Field = new LongTextField(true);
    final private LongTextField sd8Field = new LongTextField(true);
    final private JLabel pduSstLabel = new JLabel();
    /**
     * SST of the S-NSSAI used for the default PDU session; validate always range-checks it (1 to
     * 255) when slicing is on.
     */
    final private LongTextField pduSstField = new LongTextField(false);
    final private JLabel pduSdLabel = new JLabel();
    final private LongTextField pduSdField = new LongTextField(true);
    final private JLabel protectionSchemeLabel = new JLabel();
    /**
     * Index 0 disables the public key widgets; actionPerformed treats an index above 1 as Profile
     * B when titling the key editor.
     */
    final private JComboBox<NVPair> protectionSchemeBox = new JComboBox<NVPair>(Subscriber.PROTECTION_SCHEME);
    final private JLabel publicKeyLabel = new JLabel();
    /**
     * Accepts hex digits; 66 matches the 33-byte, 66-character Profile B key named in the editor
     * dialog title.
     */
    final private RegExTextField publicKeyField = new RegExTextField("[a-fA-F0-9]", 66);
    /**
     * Opens a larger editor for the public key, since the inline field is only 170 pixels wide.
     */
    final private JButton publicKeyButton = new JButton("...");
    final private JLabel publicKeyIdLabel = new JLabel();
    final private LongTextField publicKeyIdField = new LongTextField(true);
    final private JLabel routingIndicatorLabel = new JLabel();
    final private JTextField routingIndicatorField = new JTextField();
    final private JLabel cipherAlgorithmLabel = new JLabel();
    /**
     * Each ticked box adds its lower-case name ("nea0" and so on) to subscriber.cipherAlgorithm in
     * validate.
     */
    final private JCheckBox nea0Box = new JCheckBox("NEA0");
    final private JCheckBox nea1Box = new JCheckBox("NEA1");
    final private JCheckBox nea2Box = new JCheckBox("NEA2");
    final private JLabel integrityAlgorithmLabel = new JLabel();
    /**
     * Each ticked box adds "nia0", "nia1" or "nia2" to subscriber.integrityAlgorithm in validate,
     * whatever its visible label says.
     */
    final private JCheckBox nia0Box = new JCheckBox("NIA0");
    final private JCheckBox nia1Box = new JCheckBox("NIA1");
    final private JCheckBox nia2Box = new JCheckBox("N1A2");
    final private JLabel cqiLabel = new JLabel();
    final private JComboBox cqiBox = new JComboBox(Subscriber.CQI);
    final private JLabel riLabel = new JLabel();
    final private JComboBox riBox = new JComboBox(Subscriber.RI);
    final private JLabel pmiLabel = new JLabel();
    final private JComboBox pmiBox = new JComboBox(Subscriber.PMI);
    final private JLabel preambleIndexLabel = new JLabel();
    /**
     * validate limits this value to 0..63 when it is filled and stores null when it is empty.
     */
    final private LongTextField preambleIndexField = new LongTextField(true);

    /**
     * The context and slot index are stored before jbInit because the listeners added below call
     * storeDetail and propertyChange, which both dereference nodalContext.
     */
    public SubscriberDetailPanel(DuNodalContext dc, int i) {
        this.nodalContext = dc;
        this.index = i;

        try {
            // Builds and places every widget; the listeners are added only after it succeeds,
            // because an exception here skips them.
            jbInit();

            // Fires on the field's "value" property, so every committed UE-count edit rewrites
            // this panel's entry in the shared context.
            ueCountField.addPropertyChangeListener("value", e -> {
                storeDetail();
            });

            // SHOWING_CHANGED fires both when the panel appears and when it is hidden; the
            // isShowing test keeps the rebuild to the appearing case.
            addHierarchyListener(e -> {
                if ((HierarchyEvent.SHOWING_CHANGED & e.getChangeFlags()) == HierarchyEvent.SHOWING_CHANGED) {
                    if (isShowing()) {
                        // Deferred to the event queue so the rebuild runs after the current
                        // hierarchy change has finished; passing null is fine because
                        // propertyChange never reads its event.
                        SwingUtilities.invokeLater(() -> {
                            propertyChange(null);
                        });
                    }
                }
            });

        } catch (Exception ex) {
            // A failure during construction is only printed, so the caller still gets a panel,
            // possibly with missing widgets or listeners.
            ex.printStackTrace();
        }
    }

    /**
     * Places each widget at absolute coordinates: the left column uses labels at x=30 and inputs
     * at x=190, the right column labels at x=470 and inputs at x=630, and rows advance 25 pixels,
     * so the row at y=145 is the sixth row.
     */
    private void jbInit()  throws Exception {
        // The outer panel is larger than mainPanel so that mainPanel, wrapped in the scroll pane,
        // fills the visible area without scrolling at the default size.
        this.setPreferredSize(new Dimension(880, 800));
        this.setBorder(null);
        this.setLayout(new BorderLayout());

        mainPanel.setPreferredSize(new Dimension(650, 650));
        mainPanel.setBorder(null);
        // With a null layout the bounds set on each child below are the only positioning, so a new
        // widget needs explicit setBounds or it will not appear.
        mainPanel.setLayout(null);

        StyleUtil.Apply(ueCountLabel);
        ueCountLabel.setText("# of UEs");
        ueCountLabel.setBounds(30, 20, 270, 20);
        mainPanel.add(ueCountLabel);

        StyleUtil.Apply(ueCountField);
        ueCountField.setBounds(190, 20, 170, 20);
        mainPanel.add(ueCountField);
        ueCountField.setToolTipText("Default = 1. 1 to <Licensed-Limit>, Create n user entries by incrementing the IMSI and K. All other properties would stay the same for the UEs.");

        StyleUtil.Apply(servingCellLabel);
        servingCellLabel.setText("Serving Cell");
        servingCellLabel.setBounds(30, 45, 270, 20);
        mainPanel.add(servingCellLabel);

        StyleUtil.Apply(servingCellBox);
        servingCellBox.setBounds(190, 45, 170, 20);
        mainPanel.add(servingCellBox);
        servingCellBox.setToolTipText("Based on the number of cells provided, select the serving cell to be attached to the UE at the beginning. Select the cell number from the list of cells displayed.");

        StyleUtil.Apply(startingSupiLabel);
        startingSupiLabel.setText("Starting SUPI");
        startingSupiLabel.setBounds(30, 70, 270, 20);
        mainPanel.add(startingSupiLabel);

        StyleUtil.Apply(startingSupiField);
        startingSupiField.setBounds(190, 70, 170, 20);
        mainPanel.add(startingSupiField);
        startingSupiField.setToolTipText("15-digit number. Starting SUPI of the range.");

        StyleUtil.Apply(nextSupiLabel);
        nextSupiLabel.setText("Next SUPI");
        nextSupiLabel.setBounds(30, 95, 270, 20);
        mainPanel.add(nextSupiLabel);

        StyleUtil.Apply(nextSupiField);
        nextSupiField.setBounds(190, 95, 170, 20);
        mainPanel.add(nextSupiField);
        nextSupiField.setToolTipText("For multiple UEs, provide the increment value for subsequent SUPI");

        StyleUtil.Apply(mncDigitsLabel);
        mncDigitsLabel.setText("MNC Digits");
        mncDigitsLabel.setBounds(30, 120, 270, 20);
        mainPanel.add(mncDigitsLabel);

        StyleUtil.Apply(mncDigitsField);
        mncDigitsField.setBounds(190, 120, 170, 20);
        mainPanel.add(mncDigitsField);
        mncDigitsField.setToolTipText("Specify the MNC digits. MNC can consist of either 2 or 3 digits");

        StyleUtil.Apply(algorithmLabel);
        algorithmLabel.setText("Algorithm");
        algorithmLabel.setBounds(30, 145, 270, 20);
        mainPanel.add(algorithmLabel);

        StyleUtil.Apply(algorithmBox);
        algorithmBox.setBounds(190, 145, 170, 20);
        mainPanel.add(algorithmBox);
        algorithmBox.setToolTipText("xor, milenage or tuak (default = xor). Set the USIM authentication algorithm");
        // Changing the algorithm must re-run enableFields, because the OP/OPc controls apply only
        // to the algorithm at index 0.
        algorithmBox.addActionListener(this);

        StyleUtil.Apply(sharedKeyLabel);
        sharedKeyLabel.setText("Shared Key (K)");
        // Narrower than the other labels because the key field beside it is widened to 265 pixels
        // to fit a 32-character hex key.
        sharedKeyLabel.setBounds(30, 170, 130, 20);
        mainPanel.add(sharedKeyLabel);

        StyleUtil.Apply(sharedKeyField);
        sharedKeyField.setBounds(190, 170, 265, 20);
        mainPanel.add(sharedKeyField);
        sharedKeyField.setToolTipText("Set the user secret key (as a 16 bytes hexadecimal string, or eventually 32 bytes hexadecimal string for TUAK)");

        StyleUtil.Apply(opRadio);
        opRadio.setText("Op");
        opRadio.setBounds(30, 195, 60, 20);
        mainPanel.add(opRadio);
        // Both radio buttons route through actionPerformed, so switching between OP and OPc
        // refreshes enablement.
        opRadio.addActionListener(this);

        StyleUtil.Apply(opcRadio);
        opcRadio.setText("Opc");
        opcRadio.setBounds(90, 195, 60, 20);
        mainPanel.add(opcRadio);
        opcRadio.addActionListener(this);

        StyleUtil.Apply(opField);
        opField.setBounds(190, 195, 265, 20);
        mainPanel.add(opField);
        opField.setToolTipText("Available for Milenage & TUAK algorithms. Disabled for XOR alg. Operator key (OP) or Operator key preprocessed(OPC) (as a 16 byte hexadecimal string)");

        // The group makes OP and OPc mutually exclusive; validate relies on this to write exactly
        // one of op and opc when one is selected.
        keyGroup.add(opRadio);
        keyGroup.add(opcRadio);


        StyleUtil.Apply(sqnLabel);
        sqnLabel.setText("SQN");
        sqnLabel.setBounds(30, 220, 270, 20);
        mainPanel.add(sqnLabel);

        StyleUtil.Apply(sqnField);
        sqnField.setBounds(190, 220 , 170, 20);
        mainPanel.add(sqnField);
        sqnField.setToolTipText("Set the initial sequence number for the Milenage or TUAK algorithm. Default = '000000000000', 6 byte hexadecimal string.");

        StyleUtil.Apply(resLenLabel);
        resLenLabel.setText("Res Len");
        resLenLabel.setBounds(30, 245, 270, 20);
        mainPanel.add(resLenLabel);

        StyleUtil.Apply(resLenBox);
        resLenBox.setBounds(190, 245, 170, 20);
        mainPanel.add(resLenBox);
        resLenBox.setToolTipText("The RES length configured on the UE and network side must match, and the value must be 4, 8, or 16 bytes long for authentication.");

        StyleUtil.Apply(securityContextLabel);
        securityContextLabel.setText("Security Context");
        securityContextLabel.setBounds(30, 270, 270, 20);
        mainPanel.add(securityContextLabel);

        StyleUtil.Apply(securityContextBox);
        securityContextBox.setBounds(190, 270, 170, 20);
        mainPanel.add(securityContextBox);
        securityContextBox.setToolTipText("If dropped, the UE will never use its previous security context for the attach request/registration request.");
        // Listed for enablement refresh, although enableFields does not read this box's selection.
        securityContextBox.addActionListener(this);

        StyleUtil.Apply(asReleaseLabel);
        asReleaseLabel.setText("AS Release");
        asReleaseLabel.setBounds(30, 295, 270, 20);
        mainPanel.add(asReleaseLabel);

        StyleUtil.Apply(asReleaseBox);
        asReleaseBox.setBounds(190, 295, 170, 20);
        mainPanel.add(asReleaseBox);
        asReleaseBox.setToolTipText("Specify the Access Stratum Release version. AS Release versions available are 15, 16, and 17");

        StyleUtil.Apply(ueCatTypeLabel);
        ueCatTypeLabel.setText("UE Cat Type");
        ueCatTypeLabel.setBounds(30, 320, 270, 20);
        mainPanel.add(ueCatTypeLabel);

        StyleUtil.Apply(ueCatTypeBox);
        ueCatTypeBox.setBounds(190, 320, 170, 20);
        mainPanel.add(ueCatTypeBox);
        ueCatTypeBox.setToolTipText("UE Category Type is 'Combined' for 5G NR");
        // UE Category applies only for the first category type, so a change here must re-run
        // enableFields.
        ueCatTypeBox.addActionListener(this);

        StyleUtil.Apply(ueCategoryLabel);
        ueCategoryLabel.setText("UE Category");
        ueCategoryLabel.setBounds(30, 345, 270, 20);
        mainPanel.add(ueCategoryLabel);

        StyleUtil.Apply(ueCategoryBox);
        ueCategoryBox.setBounds(190, 345, 170, 20);
        mainPanel.add(ueCategoryBox);
        ueCategoryBox.setToolTipText("UE Category is NR for 5G");

        StyleUtil.Apply(imeisvLabel);
        imeisvLabel.setText("IMEISV");
        imeisvLabel.setBounds(30, 370, 270, 20);
        mainPanel.add(imeisvLabel);

        StyleUtil.Apply(imeisvField);
        imeisvField.setBounds(190, 370, 170, 20);
        mainPanel.add(imeisvField);
        imeisvField.setToolTipText("Set the International Mobile Station Equipment Identity and Software Version Number. This field is for base station type Smartphone, NSA and SA.");

        StyleUtil.Apply(powerControlBox);
        powerControlBox.setToolTipText("If enabled, the uplink messages are transmitted with the power specified by the standard. If disabled, the uplink messages are transmitted with a constant output power density set by tx_gain.");
        powerControlBox.setText("Enable Power Control");
        powerControlBox.setBounds(30, 395, 270, 20);
        mainPanel.add(powerControlBox);
        // Ticking or clearing power control toggles the min and max power fields through
        // enableFields.
        powerControlBox.addActionListener(this);

        StyleUtil.Apply(powerMaxLabel);
        powerMaxLabel.setText("Power Max (dBm)");
        powerMaxLabel.setBounds(30, 420, 270, 20);
        mainPanel.add(powerMaxLabel);

        StyleUtil.Apply(powerMaxField);
        powerMaxField.setBounds(190, 420, 170, 20);
        mainPanel.add(powerMaxField);
        powerMaxField.setToolTipText("Set the minimum UE Transmit Power in dBm. Only meaningful when Power Control is enabled. (Default = -40 dBm)");

        StyleUtil.Apply(powerMinLabel);
        powerMinLabel.setText("Power Min (dBm)");
        powerMinLabel.setBounds(30, 445, 270, 20);
        mainPanel.add(powerMinLabel);

        StyleUtil.Apply(powerMinField);
        powerMinField.setBounds(190, 445, 170, 20);
        mainPanel.add(powerMinField);
        powerMinField.setToolTipText("Set the maximum UE Transmit Power in dBm. Only meaningful when Power Control is enabled. (Default = 23 dBm)");

        StyleUtil.Apply(attachTypeLabel);
        attachTypeLabel.setText("Attach Type");
        attachTypeLabel.setBounds(30, 470, 270, 20);
        mainPanel.add(attachTypeLabel);

        StyleUtil.Apply(attachTypeBox);
        attachTypeBox.setBounds(190, 470, 170, 20);
        mainPanel.add(attachTypeBox);
        attachTypeBox.setToolTipText("By default, the attach will be normal. The other available options are Without PDN, Combined, Emergency Attach SUCI/PEI based for 5G SA");
        // Attach type decides whether the PDN type and default APN apply, so its changes must
        // refresh enablement.
        attachTypeBox.addActionListener(this);

        StyleUtil.Apply(pdnTypeLabel);
        pdnTypeLabel.setText("PDN Type");
        pdnTypeLabel.setBounds(30, 495, 270, 20);
        mainPanel.add(pdnTypeLabel);

        StyleUtil.Apply(pdnTypeBox);
        pdnTypeBox.setBounds(190, 495, 170, 20);
        mainPanel.add(pdnTypeBox);
        pdnTypeBox.setToolTipText("Select the IP Version (IPv4, IPv6, IPv4v6)");

        StyleUtil.Apply(defaultApnLabel);
        defaultApnLabel.setText("Default APN");
        defaultApnLabel.setBounds(470, 20, 170, 20);
        mainPanel.add(defaultApnLabel);

        StyleUtil.Apply(defaultApnField);
        defaultApnField.setBounds(630, 20, 130, 20);
        mainPanel.add(defaultApnField);
        defaultApnField.setToolTipText("Access Point Name. Identifier used for connectivity requests. This is a kind of Gateway (or Anchoring point) to which your UE (Mobile Phone) gets attached to get access to the core network for most of the data service.");

        StyleUtil.Apply(networkSlicingLabel);
        networkSlicingLabel.setText("Network Slicing");
        networkSlicingLabel.setBounds(470, 45, 170, 20);
        mainPanel.add(networkSlicingLabel);

        StyleUtil.Apply(networkSlicingBox);
        networkSlicingBox.setBounds(630, 45, 130, 20);
        mainPanel.add(networkSlicingBox);
        networkSlicingBox.setToolTipText("Network slicing is a method of creating multiple unique logical and virtualized networks over a common multi-domain infrastructure.");
        // Turning slicing on or off enables or disables the whole NSSAI group and the PDU S-NSSAI
        // fields.
        networkSlicingBox.addActionListener(this);

        // nssai table
        mainPanel.add(nssaiPanel);
        // Positioned in the right column below Network Slicing; its height of 140 holds two SST
        // rows and two SD rows.
        nssaiPanel.setBounds(470, 70, 300, 140);
        nssaiPanel.setBorder(nssaiBorder);
        // Children of the NSSAI panel are positioned relative to this panel, not mainPanel, so
        // their small x and y values are offsets inside the border.
        nssaiPanel.setLayout(null);
        nssaiPanel.setToolTipText("Each entry in default configured Network Slice Selection Assistance Information will set a S-NSSAI value. NSSAI is used to uniquely identify a Network Slice");

        StyleUtil.Apply(sstLabel);
        sstLabel.setText("Sst");
        sstLabel.setBounds(30, 20, 40, 20);
        nssaiPanel.add(sstLabel);

        StyleUtil.Apply(sst1Field);
        // SST fields 1-4 form the first row (y=20) and fields 5-8 the second (y=45), each 40
        // pixels wide at x=70, 125, 175 and 225.
        sst1Field.setBounds(70, 20, 40, 20);
        nssaiPanel.add(sst1Field);

        StyleUtil.Apply(sst2Field);
        sst2Field.setBounds(125, 20, 40, 20);
        nssaiPanel.add(sst2Field);

        StyleUtil.Apply(sst3Field);
        sst3Field.setBounds(175, 20, 40, 20);
        nssaiPanel.add(sst3Field);

        StyleUtil.Apply(sst4Field);
        sst4Field.setBounds(225, 20, 40, 20);
        nssaiPanel.add(sst4Field);

        StyleUtil.Apply(sst5Field);
        sst5Field.setBounds(70, 45, 40, 20);
        nssaiPanel.add(sst5Field);

        StyleUtil.Apply(sst6Field);
        sst6Field.setBounds(125, 45, 40, 20);
        nssaiPanel.add(sst6Field);

        StyleUtil.Apply(sst7Field);
        sst7Field.setBounds(175, 45, 40, 20);
        nssaiPanel.add(sst7Field);

        StyleUtil.Apply(sst8Field);
        sst8Field.setBounds(225, 45, 40, 20);
        nssaiPanel.add(sst8Field);

        StyleUtil.Apply(sdLabel);
        sdLabel.setText("Sd");
        sdLabel.setBounds(30, 80, 40, 20);
        nssaiPanel.add(sdLabel);

        // SD fields repeat the SST grid at y=80 and y=105, so each SD sits directly below the SST
        // it belongs to.
        StyleUtil.Apply(sd1Field);
        sd1Field.setBounds(70, 80, 40, 20);
        nssaiPanel.add(sd1Field);

        StyleUtil.Apply(sd2Field);
        sd2Field.setBounds(125, 80, 40, 20);
        nssaiPanel.add(sd2Field);

        StyleUtil.Apply(sd3Field);
        sd3Field.setBounds(175, 80, 40, 20);
        nssaiPanel.add(sd3Field);

        StyleUtil.Apply(sd4Field);
        sd4Field.setBounds(225, 80, 40, 20);
        nssaiPanel.add(sd4Field);

        StyleUtil.Apply(sd5Field);
        sd5Field.setBounds(70, 105, 40, 20);
        nssaiPanel.add(sd5Field);

        StyleUtil.Apply(sd6Field);
        sd6Field.setBounds(125, 105, 40, 20);
        nssaiPanel.add(sd6Field);

        StyleUtil.Apply(sd7Field);
        sd7Field.setBounds(175, 105, 40, 20);
        nssaiPanel.add(sd7Field);

        StyleUtil.Apply(sd8Field);
        sd8Field.setBounds(225, 105, 40, 20);
        nssaiPanel.add(sd8Field);

        // default PDU session S-NSSAI
        StyleUtil.Apply(pduSstLabel);
        pduSstLabel.setText("PDU-SNSSAI (SST)");
        pduSstLabel.setBounds(470, 220, 170, 20);
        mainPanel.add(pduSstLabel);

        StyleUtil.Apply(pduSstField);
        pduSstField.setBounds(630, 220, 130, 20);
        mainPanel.add(pduSstField);
        pduSstField.setToolTipText("S-NSSAI provided by the UE during the establishment of the default PDU session. SST is Slice Service Type");

        StyleUtil.Apply(pduSdLabel);
        pduSdLabel.setText("PDU-SNSSAI (SD)");
        pduSdLabel.setBounds(470, 245, 170, 20);
        mainPanel.add(pduSdLabel);

        StyleUtil.Apply(pduSdField);
        pduSdField.setBounds(630, 245, 130, 20);
        mainPanel.add(pduSdField);
        pduSdField.setToolTipText("SD indicates a kind of slice ID within the SST which is an option item,This is used to indicates a specific slices in case where there are one or more slices are supported in the same SST");

        StyleUtil.Apply(protectionSchemeLabel);
        protectionSchemeLabel.setText("Protection Scheme");
        protectionSchemeLabel.setBounds(470, 270, 170, 20);
        mainPanel.add(protectionSchemeLabel);

        StyleUtil.Apply(protectionSchemeBox);
        protectionSchemeBox.setBounds(630, 270, 130, 20);
        mainPanel.add(protectionSchemeBox);
        protectionSchemeBox.setToolTipText("Option to select profile A and B for the SUPI protection and de-concealment of the SUCI in ECC network configuration");
        protectionSchemeBox.addActionListener(this);

        StyleUtil.Apply(publicKeyLabel);
        publicKeyLabel.setText("Public Key");
        publicKeyLabel.setBounds(470, 295, 100, 20);
        mainPanel.add(publicKeyLabel);

        StyleUtil.Apply(publicKeyField);
        publicKeyField.setBounds(570, 295, 170, 20);
        mainPanel.add(publicKeyField);
        // Only editable when a protection scheme other than index 0 is chosen; the button next to
        // it opens a wider editor.
        publicKeyField.setToolTipText("It is an optional field. Data type is String. It is a 32-byte hexadecimal string for Profile A and 33-byte hexadecimal string for Profile B.");

        StyleUtil.Apply(publicKeyButton);
        publicKeyButton.setBounds(740, 295, 20, 20);
        mainPanel.add(publicKeyButton);
        publicKeyButton.setToolTipText("View/Edit Public Key");
        // The button's click is told apart from the other action sources by identity in
        // actionPerformed.
        publicKeyButton.addActionListener(this);

        StyleUtil.Apply(publicKeyIdLabel);
        publicKeyIdLabel.setText("Public Key ID");
        publicKeyIdLabel.setBounds(470, 320, 170, 20);
        mainPanel.add(publicKeyIdLabel);

        StyleUtil.Apply(publicKeyIdField);
        publicKeyIdField.setBounds(630, 320, 130, 20);
        mainPanel.add(publicKeyIdField);
        publicKeyIdField.setToolTipText("It is an optional field. Data type is +ve Integer (Default value = 0). The range is from 0 to 255. This field is for base station type SA.");

        StyleUtil.Apply(routingIndicatorLabel);
        routingIndicatorLabel.setText("Routing Indicator");
        routingIndicatorLabel.setBounds(470, 345, 170, 20);
        mainPanel.add(routingIndicatorLabel);

        StyleUtil.Apply(routingIndicatorField);
        routingIndicatorField.setBounds(630, 345, 130, 20);
        mainPanel.add(routingIndicatorField);
        routingIndicatorField.setToolTipText("To set the home network routing indicator");

        StyleUtil.Apply(integrityAlgorithmLabel);
        integrityAlgorithmLabel.setText("Integrity Algorithm");
        integrityAlgorithmLabel.setBounds(470, 370, 270, 20);
        mainPanel.add(integrityAlgorithmLabel);

        // A 1x3 grid lets the three checkboxes share the 180-pixel slot evenly without their own
        // bounds.
        integrityPanel.setLayout(new GridLayout(1,3));
        integrityPanel.setBounds(630, 370, 180, 20);
        integrityPanel.add(nia0Box);
        integrityPanel.add(nia1Box);
        integrityPanel.add(nia2Box);
        StyleUtil.Apply(nia0Box);
        StyleUtil.Apply(nia1Box);
        StyleUtil.Apply(nia2Box);
        mainPanel.add(integrityPanel);
        integrityPanel.setToolTipText("Integrity Algorithms supported");

        StyleUtil.Apply(cipherAlgorithmLabel);
        cipherAlgorithmLabel.setText("Cipher Algorithm");
        cipherAlgorithmLabel.setBounds(470, 395, 270, 20);
        mainPanel.add(cipherAlgorithmLabel);

        cipherPanel.setLayout(new GridLayout(1,3));
        cipherPanel.setBounds(630, 395, 180, 20);
        cipherPanel.add(nea0Box);
        cipherPanel.add(nea1Box);
        cipherPanel.add(nea2Box);
        StyleUtil.Apply(nea0Box);
        StyleUtil.Apply(nea1Box);
        StyleUtil.Apply(nea2Box);
        mainPanel.add(cipherPanel);
        cipherPanel.setToolTipText("Ciphering Algorithms supported");

        StyleUtil.Apply(cqiLabel);
        cqiLabel.setText("CQI");
        cqiLabel.setBounds(470, 420, 170, 20);
        mainPanel.add(cqiLabel);

        StyleUtil.Apply(cqiBox);
        cqiBox.setBounds(630, 420, 130, 20);
        mainPanel.add(cqiBox);
        cqiBox.setToolTipText("Forces the CQI returned by the UE to the base station. If set to Auto, UE will estimate it.");

        StyleUtil.Apply(riLabel);
        riLabel.setText("RI");
        riLabel.setBounds(470, 445, 170, 20);
        mainPanel.add(riLabel);

        StyleUtil.Apply(riBox);
        riBox.setBounds(630, 445, 130, 20);
        mainPanel.add(riBox);
        riBox.setToolTipText("Forces the RI returned by the UE to the base station. If set to Auto, UE will estimate it.");

        StyleUtil.Apply(pmiLabel);
        pmiLabel.setText("PMI");
        pmiLabel.setBounds(470, 470, 220, 20);
        mainPanel.add(pmiLabel);

        StyleUtil.Apply(pmiBox);
        pmiBox.setBounds(630, 470, 130, 20);
        mainPanel.add(pmiBox);
        pmiBox.setToolTipText("Forces the PMI returned by UE to the base station. If set to Auto, UE will estimate it.");

        StyleUtil.Apply(preambleIndexLabel);
        preambleIndexLabel.setText("Preamble Index");
        preambleIndexLabel.setBounds(470, 495, 220, 20);
        mainPanel.add(preambleIndexLabel);

        StyleUtil.Apply(preambleIndexField);
        preambleIndexField.setBounds(630, 495, 130, 20);
        mainPanel.add(preambleIndexField);
        preambleIndexField.setToolTipText("UE initiates PRACH preamble with the value defined. This field is for base station type Smartphone, NSA and SA. Data type is +ve integer");

        // mainPanel goes into the viewport and the scroll pane fills the centre, so the form
        // scrolls when the window is smaller than 650x650.
        scrollPane.getViewport().add(mainPanel);
        add(scrollPane, BorderLayout.CENTER);
    }


    /**
     * Recomputes which inputs are editable from the current selections; it is called after every
     * listened action and at the end of updateDisplay.
     */
    public void enableFields() {
        // The panel's own enabled flag is captured first and combined into every rule below, so a
        // disabled panel never re-enables a child.
        boolean oldEnable =  this.isEnabled();
        SSEJFrame.EnableComps(this, oldEnable);

        boolean enabled = false;

        // power control
        enabled = powerControlBox.isSelected() && oldEnable;
        powerMinLabel.setEnabled(enabled);
        powerMinField.setEnabled(enabled);
        powerMaxLabel.setEnabled(enabled);
        powerMaxField.setEnabled(enabled);

        // ue category
        enabled = ueCatTypeBox.getSelectedIndex() == 0 ? true: false;
        ueCategoryLabel.setEnabled(enabled && oldEnable);
        ueCategoryBox.setEnabled(enabled && oldEnable);

        // algorithm
        enabled = algorithmBox.getSelectedIndex() == 0 && oldEnable;
        opRadio.setEnabled(enabled);
        opcRadio.setEnabled(enabled);
        opField.setEnabled(enabled);

        // pdn
        enabled = (attachTypeBox.getSelectedIndex() == 0 || attachTypeBox.getSelectedIndex() == 1)? true: false;
        pdnTypeLabel.setEnabled(enabled && oldEnable);
        pdnTypeBox.setEnabled(enabled && oldEnable);
        defaultApnLabel.setEnabled(enabled && oldEnable);
        defaultApnField.setEnabled(enabled && oldEnable);

        // NSSAI
        enabled = networkSlicingBox.getSelectedIndex() == 1 ? true: false;
        nssaiPanel.setEnabled(enabled && oldEnable);
        sstLabel.setEnabled(enabled  && oldEnable);
        sst1Field.setEnabled(sstLabel.isEnabled());
        sst2Field.setEnabled(sstLabel.isEnabled());
        sst3Field.setEnabled(sstLabel.isEnabled());
        sst4Field.setEnabled(sstLabel.isEnabled());
        sst5Field.setEnabled(sstLabel.isEnabled());
        sst6Field.setEnabled(sstLabel.isEnabled());
        sst7Field.setEnabled(sstLabel.isEnabled());
        sst8Field.setEnabled(sstLabel.isEnabled());
        sdLabel.setEnabled(sstLabel.isEnabled());
        sd1Field.setEnabled(sstLabel.isEnabled());
        sd2Field.setEnabled(sstLabel.isEnabled());
        sd3Field.setEnabled(sstLabel.isEnabled());
        sd4Field.setEnabled(sstLabel.isEnabled());
        sd5Field.setEnabled(sstLabel.isEnabled());
        sd6Field.setEnabled(sstLabel.isEnabled());
        sd7Field.setEnabled(sstLabel.isEnabled());
        sd8Field.setEnabled(sstLabel.isEnabled());
        pduSstLabel.setEnabled(sstLabel.isEnabled());
        pduSstField.setEnabled(sstLabel.isEnabled());
        pduSdLabel.setEnabled(sstLabel.isEnabled());
        pduSdField.setEnabled(sstLabel.isEnabled());

        // protection scheme
        publicKeyField.setEnabled(protectionSchemeBox.getSelectedIndex() > 0 && oldEnable);
        publicKeyLabel.setEnabled(publicKeyField.isEnabled());
        publicKeyButton.setEnabled(publicKeyField.isEnabled());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the public-key button opens a dialog; every other source just falls through to the
        // enablement refresh.
        if (publicKeyButton == e.getSource()) {
            String title = "Edit Profile A Public Key (32 bytes / 64 hex characters)";
            // Indices above 1 get the Profile B title, so index 1 is treated as Profile A.
            if(protectionSchemeBox.getSelectedIndex() > 1) {
                title = "Edit Profile B Public Key (33 bytes / 66 hex characters)";
            }
            final RegExTextField field;
            (field = new RegExTextField("[a-fA-F0-9]", 66)).setColumns(68);
            field.setValue(publicKeyField.getText());
            // The dialog is expected to block until closed; the edited text is then copied back to
            // the inline field unconditionally.
            Dialogs.ShowInfoDialog(publicKeyButton, field, title);
            publicKeyField.setValue(field.getString());
        }
        // Runs for every action, including the button, so any listened change brings the
        // enablement up to date.
        enableFields();
    }

    /**
     * Copies every input into subscriber and returns an error message string, or whatever
     * subscriber.validate() returns once all fields are copied; a failing check stops the copy,
     * leaving earlier fields already written.
     */
    public String validate(Subscriber subscriber) throws ValidationException {
        try {
            // UE count
            if(ueCountField.getLong() == null) {
                throw new ValidationException("# of UEs: This field is required.");
            }
            subscriber.ueCount = ueCountField.getLong();
            storeDetail();

            // serving cell
            subscriber.servingCell = Long.valueOf(servingCellBox.getSelectedIndex());
            if(subscriber.servingCell < 0 || subscriber.servingCell > nodalContext.cells.numCells) {
                throw new ValidationException("Invalid Serving Cell");
            }

            // starting / next SUPI
            if(startingSupiField.getText().isEmpty()) {
                throw new ValidationException("Starting SUPI: This field is required.");
            }
            subscriber.startingSUPI = startingSupiField.getText().toString();
            if (nextSupiField.getLong() == null) {
                throw new ValidationException("Next SUPI: This field is required.");
            }
            subscriber.nextSUPI = nextSupiField.getLong() == null ? null : nextSupiField.getLong();

            // MNC digits
            subscriber.mncDigits = mncDigitsField.getLong() == null ? null : mncDigitsField.getLong();

            // algorithm
            subscriber.algorithm = algorithmBox.getItemAt(algorithmBox.getSelectedIndex()).value;
            if(subscriber.algorithm.equals(Subscriber.SIM_ALGOS[0].value)) {
                // op or opc
                if(opRadio.isSelected()) {
                    opRadio.setSelected(true);
                    subscriber.op = opField.getText().isEmpty() ? null : opField.getText().toString();
                    subscriber.opc = null;
                } else if(opcRadio.isSelected()) {
                    opcRadio.setSelected(true);
                    subscriber.opc = opField.getText().isEmpty() ? null : opField.getText().toString();
                    subscriber.op = null;
                }
            }

            // sequence numer
            subscriber.sqn = sqnField.getText().isEmpty() ? null : sqnField.getText().toString();

            // shared key
            if(sharedKeyField.getText().isEmpty()) {
                throw new ValidationException("Shared Key (k): This field is required.");
            }
            subscriber.sharedKey = sharedKeyField.getText().isEmpty() ? null : sharedKeyField.getText().toString();

            // RES length
            subscriber.resLength = Long.parseLong(resLenBox.getSelectedItem().toString());

            // security context
            subscriber.securityContext = securityContextBox.getItemAt(securityContextBox.getSelectedIndex()).value;

            // as release
            subscriber.asRelease = Long.parseLong(asReleaseBox.getSelectedItem().toString());

            // ue category type
            subscriber.ueCategoryType = ueCatTypeBox.getItemAt(ueCatTypeBox.getSelectedIndex()).value;

            // ue category
            subscriber.ueCategory = ueCategoryBox.getItemAt(ueCategoryBox.getSelectedIndex()).value;

            // imeisv
            subscriber.imeisv = imeisvField.getText().isEmpty() ? null : imeisvField.getText().toString();

            // power control
            subscriber.powerControl = powerControlBox.isSelected() ? true : false;
            // Both limits must lie in -40..23 dBm; powerCurrent is taken from the Max field, and
            // with power control off the old values are left in place.
            if(powerControlBox.isSelected()) {
                subscriber.powerCurrent = powerMaxField.getDouble() == null ? null : powerMaxField.getGTEandLTE("Power Max (dBm)", -40.0, 23.0);
                subscriber.powerMin = powerMinField.getDouble() == null ? null : powerMinField.getGTEandLTE("Power Min (dBm)", -40.0, 23.0);
            }

            //network slicing
            subscriber.networkSlicing = networkSlicingBox.getItemAt(networkSlicingBox.getSelectedIndex()).value;
            // The list is rebuilt only while slicing is on; the else branch clears all slice data
            // so a later display shows no stale slices.
            if (networkSlicingBox.getSelectedIndex() == 1) {
                try {
                    // A new list is started so that validating twice does not leave stale or
                    // duplicate entries, and a list cleared by slicing off is rebuilt.
                    subscriber.nssaiObject = new ArrayList<SubPdnSnssai>();
                    if (sst1Field.getLong() == null) {
                        throw new ValidationException("Sst: This field is required.");
                    }
                    // Row 1 is mandatory and always becomes element 0; its SST range check runs
                    // first, so an out-of-range value aborts before anything is added.
                    SubPdnSnssai snssai1 = new SubPdnSnssai();
                    sst1Field.getGTEandLTE("SST 1", 1, 255);
                    snssai1.sst = sst1Field.getLong();
                    snssai1.sd = sd1Field.getLong() == null ? null : sd1Field.getGTEandLTE("SD 1", 1, 255);
                    subscriber.nssaiObject.add(0, snssai1);
                    // Each later row is inserted at its fixed position with add(index, ...), so
                    // rows must be filled without gaps: with SST 1 = 1, SST 2 empty and SST 3 = 2
                    // the list has size 1 and add(2, ...) throws IndexOutOfBoundsException, which
                    // the catch below turns into a message.
                    if (sst2Field.getLong() != null) {
                        SubPdnSnssai snssai2 = new SubPdnSnssai();
                        sst2Field.getGTEandLTE("SST 2", 1, 255);
                        snssai2.sst = sst2Field.getLong();
                        snssai2.sd = sd2Field.getLong() == null ? null : sd2Field.getGTEandLTE("SD 2", 1, 255);
                        subscriber.nssaiObject.add(1, snssai2);
                    } else if (sd2Field.getLong() != null) {
                        throw new ValidationException("Sst 2: This field is required to fill in Sd 2.");
                    }
                    if (sst3Field.getLong() != null) {
                        SubPdnSnssai snssai3 = new SubPdnSnssai();
                        sst3Field.getGTEandLTE("SST 3", 1, 255);
                        snssai3.sst = sst3Field.getLong();
                        snssai3.sd = sd3Field.getLong() == null ? null : sd3Field.getGTEandLTE("SD 3", 1, 255);
                        subscriber.nssaiObject.add(2, snssai3);
                    } else if (sd3Field.getLong() != null) {
                        throw new ValidationException("Sst 3: This field is required to fill in Sd 3.");
                    }
                    if (sst4Field.getLong() != null) {
                        SubPdnSnssai snssai4 = new SubPdnSnssai();
                        sst4Field.getGTEandLTE("SST 4", 1, 255);
                        snssai4.sst = sst4Field.getLong();
                        snssai4.sd = sd4Field.getLong() == null ? null : sd4Field.getGTEandLTE("SD 4", 1, 255);
                        subscriber.nssaiObject.add(3, snssai4);
                    } else if (sd4Field.getLong() != null) {
                        throw new ValidationException("Sst 4: This field is required to fill in Sd 4.");
                    }
                    if (sst5Field.getLong() != null) {
                        SubPdnSnssai snssai5 = new SubPdnSnssai();
                        sst5Field.getGTEandLTE("SST 5", 1, 255);
                        snssai5.sst = sst5Field.getLong();
                        snssai5.sd = sd5Field.getLong() == null ? null : sd5Field.getGTEandLTE("SD 5", 1, 255);
                        subscriber.nssaiObject.add(4, snssai5);
                    } else if (sd5Field.getLong() != null) {
                        throw new ValidationException("Sst 5: This field is required to fill in Sd 5.");
                    }
                    if (sst6Field.getLong() != null) {
                        SubPdnSnssai snssai6 = new SubPdnSnssai();
                        sst6Field.getGTEandLTE("SST 6", 1, 255);
                        snssai6.sst = sst6Field.getLong();
                        snssai6.sd = sd6Field.getLong() == null ? null : sd6Field.getGTEandLTE("SD 6", 1, 255);
                        subscriber.nssaiObject.add(5, snssai6);
                    } else if (sd6Field.getLong() != null) {
                        throw new ValidationException("Sst 6: This field is required to fill in Sd 6.");
                    }
                    if (sst7Field.getLong() != null) {
                        SubPdnSnssai snssai7 = new SubPdnSnssai();
                        sst7Field.getGTEandLTE("SST 7", 1, 255);
                        snssai7.sst = sst7Field.getLong();
                        snssai7.sd = sd7Field.getLong() == null ? null : sd7Field.getGTEandLTE("SD 7", 1, 255);
                        subscriber.nssaiObject.add(6, snssai7);
                    } else if (sd7Field.getLong() != null) {
                        throw new ValidationException("Sst 7: This field is required to fill in Sd 7.");
                    }
                    if (sst8Field.getLong() != null) {
                        SubPdnSnssai snssai8 = new SubPdnSnssai();
                        sst8Field.getGTEandLTE("SST 8", 1, 255);
                        snssai8.sst = sst8Field.getLong();
                        snssai8.sd = sd8Field.getLong() == null ? null : sd8Field.getGTEandLTE("SD 8", 1, 255);
                        subscriber.nssaiObject.add(7, snssai8);
                    } else if (sd8Field.getLong() != null) {
                        throw new ValidationException("Sst 8: This field is required to fill in Sd 8.");
                    }

                    // The PDU SST is range-checked whenever slicing is on, while its SD may be
                    // left empty and is then stored as null.
                    subscriber.pduSNSSAISst = pduSstField.getGTEandLTE("PDU-SNSSAI (SST)", 1, 255);
                    subscriber.pduSNSSAISd = pduSdField.getLong() == null ? null : pduSdField.getGTEandLTE("PDU-SNSSAI (SD)", 1, 255);

                } catch (IndexOutOfBoundsException ex) {
                    return "Invalid input sequence for NSSAI table Sst values. Please enter values in order.";
                }
            } else {
                // With slicing off, all NSSAI data is cleared so it does not survive in the
                // Subscriber.
                subscriber.nssaiObject = null;
                subscriber.pduSNSSAISd = null;
                subscriber.pduSNSSAISst = null;
            }

            // attach type
            subscriber.attachType = attachTypeBox.getItemAt(attachTypeBox.getSelectedIndex()).value;
            // PDN type and APN are kept only for the first two attach types; for the others they
            // are nulled, matching the disabled widgets.
            if(subscriber.attachType.equals(Subscriber.ATTACH_TYPE_5G[0].value) || subscriber.attachType.equals(Subscriber.ATTACH_TYPE_5G[1].value)) {
                subscriber.pdnType = pdnTypeBox.getSelectedItem().toString();
                subscriber.defaultApn = defaultApnField.getText().isEmpty() ? null : defaultApnField.getText().toString();
            } else {
                subscriber.pdnType = null;
                subscriber.defaultApn = null;
            }

            // integrity algorithm
            if (nia0Box.isSelected()) {
                subscriber.integrityAlgorithm.remove("nia0");
                subscriber.integrityAlgorithm.add("nia0");
            } else {
                subscriber.integrityAlgorithm.remove("nia0");
            }
            if (nia1Box.isSelected()) {
                subscriber.integrityAlgorithm.remove("nia1");
                subscriber.integrityAlgorithm.add("nia1");
            } else {
                subscriber.integrityAlgorithm.remove("nia1");
            }
            if (nia2Box.isSelected()) {
                subscriber.integrityAlgorithm.remove("nia2");
                subscriber.integrityAlgorithm.add("nia2");
            } else {
                subscriber.integrityAlgorithm.remove("nia2");
            }
            // cipher algorithm
            if (nea0Box.isSelected()) {
                subscriber.cipherAlgorithm.remove("nea0");
                subscriber.cipherAlgorithm.add("nea0");
            } else {
                subscriber.cipherAlgorithm.remove("nea0");
            }
            if (nea1Box.isSelected()) {
                subscriber.cipherAlgorithm.remove("nea1");
                subscriber.cipherAlgorithm.add("nea1");
            } else {
                subscriber.cipherAlgorithm.remove("nea1");
            }
            if (nea2Box.isSelected()) {
                subscriber.cipherAlgorithm.remove("nea2");
                subscriber.cipherAlgorithm.add("nea2");
            } else {
                subscriber.cipherAlgorithm.remove("nea2");
            }

            // cqi
            subscriber.cqi = cqiBox.getSelectedItem().toString();

            // ri
            subscriber.ri = riBox.getSelectedItem().toString();

            // pmi
            subscriber.pmi = pmiBox.getSelectedItem().toString();

            // preamble index
            subscriber.preambleIndex = preambleIndexField.getLong() == null ? null : preambleIndexField.getGTEandLTE("Preamble Index", 0, 63);

            // routing indicator
            subscriber.routingIndicator = routingIndicatorField.getText().isEmpty() ? "" : routingIndicatorField.getText().toString();

            // public key
            if(protectionSchemeBox.getSelectedIndex() > 0) {
                subscriber.publicKey = publicKeyField.getText();
            }

            // public key id
            subscriber.publicKeyId = publicKeyIdField.getLong() == null ? null : publicKeyIdField.getLong();

            // protection scheme
            subscriber.protectionScheme = protectionSchemeBox.getItemAt(protectionSchemeBox.getSelectedIndex()).value;

            // The final cross-field check is delegated to the Subscriber itself, and its result is
            // returned to the caller unchanged.
            return subscriber.validate();
        } catch (ValidationException ex) {
            return ex.getMessage();
        } catch (Exception ex) {
            // Any other failure is printed and its message, or its string form when it has none,
            // returned.
            ex.printStackTrace();
            return ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
    }

    /**
     * Loads subscriber into the widgets; a null subscriber leaves the form as it is, and any
     * exception is printed rather than passed on.
     */
    public void updateDisplay(Subscriber subscriber) {
        try {
            if (subscriber != null) {
                // The serving-cell list is rebuilt first so it has one entry per current cell
                // before the stored selection is applied.
                this.propertyChange(null);
                // UE count
                DecimalMath.setFieldValue(ueCountField, subscriber.ueCount);
                // The stored zero-based index n selects "Cell#(n+1)"; only values from 1 up to the
                // item count minus 1 change the selection, so a stored 0 keeps the selection the
                // rebuild left.
                if(subscriber.servingCell != null) {
                    if(subscriber.servingCell > 0 && subscriber.servingCell < servingCellBox.getItemCount()) {
                        servingCellBox.setSelectedItem("Cell#" + (subscriber.servingCell + 1));
                    }
                }
                DecimalMath.setFieldValue(startingImsiField, subscriber.starting_imsi, "001010123456001");
                DecimalMath.setFieldValue(nextImsiField, subscriber.next_imsi, (long) 1);
                DecimalMath.setFieldValue(startingSupiField, subscriber.startingSUPI, "001010123456001");
                DecimalMath.setFieldValue(nextSupiField, subscriber.nextSUPI, (long) 1);
                DecimalMath.setFieldValue(mncDigitsField, subscriber.mncDigits, (long) 2);
                // algorithm
                DecimalMath.setFieldValue(algorithmBox, Subscriber.SIM_ALGOS, subscriber.algorithm);
                // The radio matching whichever key is stored is selected and that key shown; op
                // wins when both are set, and when neither is set the radio and text are left as
                // they were.
                if(subscriber.op != null) {
                    opRadio.setSelected(true);
                    DecimalMath.setFieldValue(opField, subscriber.op, "000102030405060708090A0B0C0D0E0F");
                } else if(subscriber.opc != null) {
                    opcRadio.setSelected(true);
                    DecimalMath.setFieldValue(opField, subscriber.opc, "000102030405060708090A0B0C0D0E0F");
                }
                DecimalMath.setFieldValue(sqnField, subscriber.sqn, "");
                DecimalMath.setFieldValue(sharedKeyField, subscriber.sharedKey, "000102030405060708090A0B0C0D0E0F");
                DecimalMath.setFieldValue(resLenBox, Subscriber.RES_LEN, subscriber.resLength);
                DecimalMath.setFieldValue(securityContextBox, Subscriber.SECURITY_CONTEXTS, subscriber.securityContext);
                DecimalMath.setFieldValue(asReleaseBox, Subscriber.AS_RELEASES_5G, subscriber.asRelease);
                DecimalMath.setFieldValue(ueCatTypeBox, Subscriber.UE_CATEGORY_TYPE_5G, subscriber.ueCategoryType);
                DecimalMath.setFieldValue(ueCategoryBox, Subscriber.UE_CATEGORY_5G, subscriber.ueCategory);
                DecimalMath.setFieldValue(imeisvField, subscriber.imeisv, "");
                // powerControl is unboxed here, so it must be set on the Subscriber before
                // display.
                powerControlBox.setSelected(subscriber.powerControl);
                DecimalMath.setFieldValue(powerMaxField, subscriber.powerCurrent, Double.valueOf(23));
                DecimalMath.setFieldValue(powerMinField, subscriber.powerMin, Double.valueOf(-40));
                // Network slicing is set before the table is filled, but the table's enablement is
                // only refreshed by enableFields at the end.
                DecimalMath.setFieldValue(networkSlicingBox, Subscriber.ON_OFF, subscriber.networkSlicing);

                // With no stored slices the NSSAI rows are left as they were.
                if (subscriber.nssaiObject == null || subscriber.nssaiObject.isEmpty() || subscriber.nssaiObject.size() <= 0) {
                    // empty nssai
                } else if (subscriber.nssaiObject.size() > 0) {
                    for (int i = 0; i < subscriber.nssaiObject.size(); i++) {
                        // A missing SST in a stored entry is shown as 1, while a missing SD leaves
                        // that SD field empty.
                        Long sst = 1L;
                        Long sd = null;

                        if(subscriber.nssaiObject.get(i).sst != null) { sst = subscriber.nssaiObject.get(i).sst; }
                        if(subscriber.nssaiObject.get(i).sd != null) { sd = subscriber.nssaiObject.get(i).sd; }

                        // Element i goes to row i+1; entries past the eighth have no case and are
                        // ignored, and rows beyond the list's size keep their previous text.
                        switch (i) {
                            case 0:
                                DecimalMath.setFieldValue(sst1Field, sst, (long) 1);
                                DecimalMath.setFieldValue(sd1Field, sd, null);
                                break;
                            case 1:
                                DecimalMath.setFieldValue(sst2Field, sst);
                                DecimalMath.setFieldValue(sd2Field, sd, null);
                                break;
                            case 2:
                                DecimalMath.setFieldValue(sst3Field, sst);
                                DecimalMath.setFieldValue(sd3Field, sd, null);
                                break;
                            case 3:
                                DecimalMath.setFieldValue(sst4Field, sst);
                                DecimalMath.setFieldValue(sd4Field, sd, null);
                                break;
                            case 4:
                                DecimalMath.setFieldValue(sst5Field, sst);
                                DecimalMath.setFieldValue(sd5Field, sd, null);
                                break;
                            case 5:
                                DecimalMath.setFieldValue(sst6Field, sst);
                                DecimalMath.setFieldValue(sd6Field, sd, null);
                                break;
                            case 6:
                                DecimalMath.setFieldValue(sst7Field, sst);
                                DecimalMath.setFieldValue(sd7Field, sd, null);
                                break;
                            case 7:
                                DecimalMath.setFieldValue(sst8Field, sst);
                                DecimalMath.setFieldValue(sd8Field, sd, null);
                                break;
                        }
                    }
                }
                // The PDU S-NSSAI is filled whether or not slicing is on.
                DecimalMath.setFieldValue(pduSstField, subscriber.pduSNSSAISst, (long) 1);
                DecimalMath.setFieldValue(pduSdField, subscriber.pduSNSSAISd, null);

                // pdn
                DecimalMath.setFieldValue(attachTypeBox, Subscriber.ATTACH_TYPE_5G, subscriber.attachType);
                DecimalMath.setFieldValue(pdnTypeBox, Subscriber.ATTACH_PDN_TYPE, subscriber.pdnType);
                DecimalMath.setFieldValue(cqiBox, Subscriber.CQI, subscriber.cqi);
                DecimalMath.setFieldValue(riBox, Subscriber.RI, subscriber.ri);
                DecimalMath.setFieldValue(pmiBox, Subscriber.PMI, subscriber.pmi);
                DecimalMath.setFieldValue(defaultApnField, subscriber.defaultApn, "");
                DecimalMath.setFieldValue(routingIndicatorField, subscriber.routingIndicator, "1111");
                // protection scheme
                DecimalMath.setFieldValue(protectionSchemeBox, Subscriber.PROTECTION_SCHEME, subscriber.protectionScheme);
                DecimalMath.setFieldValue(publicKeyField, subscriber.publicKey, null);
                DecimalMath.setFieldValue(publicKeyIdField, subscriber.publicKeyId, (long) 0);
                // integrity algo
                if (subscriber.integrityAlgorithm.contains("nia0")) {
                    nia0Box.setSelected(true);
                }
                if (subscriber.integrityAlgorithm.contains("nia1")) {
                    nia1Box.setSelected(true);
                }
                if (subscriber.integrityAlgorithm.contains("nia2")) {
                    nia2Box.setSelected(true);
                }
                // cipher algo
                if (subscriber.cipherAlgorithm.contains("nea0")) {
                    nea0Box.setSelected(true);
                }
                if (subscriber.cipherAlgorithm.contains("nea1")) {
                    nea1Box.setSelected(true);
                }
                if (subscriber.cipherAlgorithm.contains("nea2")) {
                    nea2Box.setSelected(true);
                }
                DecimalMath.setFieldValue(preambleIndexField, subscriber.preambleIndex, null);
                // Run last so the enablement matches all the selections just loaded.
                enableFields();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors the UE count and SIM algorithm into the shared context entry for this panel, then
     * notifies the context's listeners.
     */
    private void storeDetail() {
        DuNodalContext.SubsDetail detail;
        // The existing entry at index is updated in place when the list is long enough; otherwise
        // a new entry is built and appended at the list's end.
        if(nodalContext.subs.subscribers.size() > index) {
            detail = nodalContext.subs.subscribers.get(index);
        } else {
            detail = new DuNodalContext.SubsDetail();
        }
        // An empty count field stores null as numUes.
        detail.numUes = ueCountField.getLong();
        detail.simAlgorithm = algorithmBox.getItemAt(algorithmBox.getSelectedIndex()).value;
        // Only the newly built entry is appended; an existing entry is already in the list and
        // would be duplicated.
        if(nodalContext.subs.subscribers.size() <= index) {
            nodalContext.subs.subscribers.add(detail);
        }
        // Listeners are notified on every call, including the first call that creates the entry.
        nodalContext.notifyListeners();
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        try {
            long numCells = nodalContext.cells.numCells;
            // The index is read before the items are removed, because removing them resets the
            // selection.
            int currentCell = servingCellBox.getSelectedIndex();
            servingCellBox.removeAllItems();
            for(int i = 0; i < numCells; i++) {
                servingCellBox.addItem("Cell#" + (i + 1));
            }
            // With 4 cells and "Cell#3" chosen, index 2 is restored; if the count drops to 2 the
            // old index is out of range, so the box keeps the selection it fell to while the items
            // were re-added.
            if(currentCell >= 0 && currentCell < numCells) {
                servingCellBox.setSelectedIndex(currentCell);
            }
        } catch (Exception ex) {}
    }
}
