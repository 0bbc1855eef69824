/*
 * Builds a Swing editor for one codec profile: originator and terminator call direction, jitter
 * buffer and network delay limits, codec-specific rate, framing and payload settings, a .wav media
 * test data file, call timing and a nested media options panel. loadProfile copies a profile into
 * the widgets; saveProfile validates them and writes them back, returning null or the first error
 * message. The codec field decides, through refreshCodecOptions, what the combos list and, through
 * updateControlStates, which widgets show or can be edited; actionPerformed routes widget events
 * into both. Several widgets share one screen slot, with visibility choosing among them.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.testcase.NVPair;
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
import javax.swing.JTextField;

/**
 * Listens to its own radio buttons, its select button and most of its combos, so all their events
 * are handled in actionPerformed; the max rate, evs rate and frame format combos have no listener
 * and are only read when saving.
 */
@SuppressWarnings("CanBeFinal")
public final class CodecConfigPanel extends JPanel implements ActionListener {

  private final ProfileContext fileResolver;         // resolves and selects test data files
  /**
   * When false the panel is read-only: saveProfile returns null without touching the profile, and
   * updateControlStates disables the components while still switching which ones are visible.
   */
  private boolean enabled = true; // UI update control

  /**
   * Holds the chosen file only in select-button mode; its empty name makes saveProfile report an
   * invalid selection until the user picks a file or loadProfile supplies one.
   */
  private IdNamePair testDataFile =  new IdNamePair(-1, ""); // current TDF being used

  /**
   * Current codec, always taken as Codec.ALL at codecCombo's selected index, so ALL must stay in
   * the same order as Codec.NAMES, which fills the combo; it drives every show, enable and range
   * decision.
   */
  private com.minobex.sp.product.coast.comm.tcprofile.Codec codec = com.minobex.sp.product.coast.comm.tcprofile.Codec.ALL[0];

  private final ButtonGroup terminatorGroup = new ButtonGroup();
  private final JLabel terminatorModeLabel = new javax.swing.JLabel();
  private JRadioButton terminatorTxRadio = new JRadioButton("Tx Only");
  private JRadioButton terminatorRxRadio = new JRadioButton("Rx Only");
  private JRadioButton terminatorBiRadio = new JRadioButton("Bi-Directional");
  private JRadioButton terminatorPttRadio = new JRadioButton("Push-To-Talk");
  private final ButtonGroup originatorGroup = new ButtonGroup();
  private final JPanel mainPanel = new JPanel();
  private final JLabel jitterBufferLabel = new JLabel();
  private final JLabel originatorModeLabel = new JLabel();
  /**
   * Jitter buffer and max network delay are checked together on save: the delay must exceed the
   * buffer by at least 20 ms.
   */
  private LongTextField jitterBufferField = new LongTextField(5);
  private LongTextField maxNetworkDelayField = new LongTextField(5);
  private JLabel maxNetworkDelayLabel = new JLabel();
  private JRadioButton originatorTxRadio = new JRadioButton("Tx Only");
  private JRadioButton originatorRxRadio = new JRadioButton("Rx Only");
  private JRadioButton originatorBiRadio = new JRadioButton("Bi-Directional");
  private JRadioButton originatorPttRadio = new JRadioButton("Push-To-Talk");

  private javax.swing.JLabel frameIntervalLabel = new JLabel("Frame Interval (ms)");
  private javax.swing.JLabel framesPerPacketLabel = new JLabel("Frames per RTP Packet");
  private LongTextField framesPerPacketField = new LongTextField(3, false);
  private LongTextField frameIntervalField = new LongTextField(3, false);
  /**
   * Shares its screen position with frameIntervalField; updateControlStates shows the combo when
   * the codec has a fixed list of frame intervals and the field otherwise.
   */
  private JComboBox<IdNamePair> frameIntervalCombo = new JComboBox<>();

  private LongTextField payloadTypeField = new LongTextField(3, false);
  private javax.swing.JLabel payloadTypeLabel = new JLabel("Payload Type");
  private javax.swing.JLabel rateLabel = new JLabel("Rate (kbps)");

  private javax.swing.JLabel mediaTdfLabel = new javax.swing.JLabel();
  private javax.swing.JTextField mediaTdfText = new javax.swing.JTextField();
  private TestDataFilePane testDataFilePane = new TestDataFilePane(fileAttr);
  /**
   * Shared by the pane built above; instance fields are set up only after class initialisation has
   * run the static block, so the pane receives already configured attributes.
   */
  private static final TestDataFilePane.Attr fileAttr = new TestDataFilePane.Attr();
  private javax.swing.JButton selectButton = new javax.swing.JButton();
  private JPanel codecPanel = new JPanel();
  private JLabel codecLabel = new JLabel("Codec");
  private JComboBox codecCombo = new JComboBox<>(com.minobex.sp.product.coast.comm.tcprofile.Codec.NAMES);
  private javax.swing.JLabel frameFormatLabel = new JLabel("Frame Format");
  private javax.swing.JComboBox frameFormatCombo = new JComboBox<>(com.minobex.sp.product.coast.comm.tcprofile.CodecProfile.FRAME_FORMATS);
  /**
   * Single-rate combo; it, evsBitRateCombo and minBitRateCombo sit at the same spot and
   * updateControlStates makes exactly one visible: the min combo for a rate range, the evs combo
   * for media subtype index 2 of SUBTYPE_RATE_RANGE, this one otherwise.
   */
  private JComboBox bitRateCombo = new JComboBox<>();
  private JLabel mediaSubtypeLabel = new JLabel("Media Subtype");
  private JComboBox mediaSubtypeCombo = new JComboBox<>();
  private JLabel minRateLabel = new JLabel("Min Rate (kbps)");
  private JLabel maxRateLabel = new JLabel("Max Rate (kbps)");
  private JComboBox evsBitRateCombo = new JComboBox<>(com.minobex.sp.product.coast.comm.tcprofile.Codec.FIXED_RATES);
  private JComboBox minBitRateCombo = new JComboBox<>();
  private JComboBox maxRateCombo = new JComboBox<>();
  private JLabel rtpPayloadFormatLabel = new JLabel("RTP Packet Payload Format");
  /**
   * Occupies the same position as frameFormatCombo, with rtpPayloadFormatLabel over
   * frameFormatLabel; while the panel is editable, updateControlStates shows the payload format
   * pair only alongside the min/max rate combos and the frame format pair otherwise.
   */
  private JComboBox rtpPayloadFormatCombo = new JComboBox<>(com.minobex.sp.product.coast.comm.tcprofile.Codec.PAYLOAD_FORMATS);
  private javax.swing.JLabel maxInterleaveLabel = new JLabel("Max Interleave");
  private LongTextField maxInterleaveField = new LongTextField(1, false);
  private javax.swing.JLabel audioBandwidthLabel = new JLabel("Audio Bandwidth");
  private JComboBox audioBandwidthCombo = new JComboBox();
  private JCheckBox vadDtxCheckBox = new JCheckBox("VAD/DTX");
  private JCheckBox dynamicPayloadCheckBox = new JCheckBox("Dynamic Payload");
  private final JPanel callConfigPanel = new JPanel();
  private final JLabel callHoldLabel = new javax.swing.JLabel();
  private final LongTextField callHoldField = new LongTextField(5, false);
  private final JLabel callPendingLabel = new JLabel();
  private final LongTextField callPendingField = new LongTextField(5, false);
  private final MediaOptionsPanel optionsPanel;

  /**
   * Restricts the media test data file to binary files whose names end in .wav, with no new-file
   * creation and no CSV layout.
   */
  static
  {
    TestDataFilePane.Attr attr = CodecConfigPanel.fileAttr;
    attr.canBeBinary = true;
    attr.canBeText = false;
    attr.notCsv = true;
    attr.allowNew = false;
    attr.embedded = false;
    attr.csvSpec = null;
    attr.filenameRegex = ".*[.]wav";
    attr.filenameDescription = "Audio file (*.wav)";
  }

  /**
   * Builds an editable panel with no file resolver, so in select-button mode the Select button
   * does nothing and file names are shown exactly as stored in the profile.
   */
  @SuppressWarnings({"RedundantNoArgConstructor", "CallToThreadDumpStack"})
  public CodecConfigPanel() {
    super();
    fileResolver = null;
    enabled = true;
    optionsPanel = new MediaOptionsPanel();
    try {
      initComponents();
      // TasServicesFactory.Instance() decides the file-selection mode: when it returns an object,
      // testDataFilePane is used and the select button is hidden; otherwise the pane is dropped
      // and the text field with Select button stays. Later code tells the modes apart by
      // selectButton.isVisible(), which removal alone would not change, so the setVisible call is
      // required.
      if (TasServicesFactory.Instance() != null)
      {
        mainPanel.remove(selectButton);
        mainPanel.remove(mediaTdfText);
        this.selectButton.setVisible(false);
      }
      else
      {
        mainPanel.remove(testDataFilePane);
      }
    } catch (Throwable e) {
      // Any failure while building is only printed; the panel is then left with whatever
      // components were added before the failure.
      e.printStackTrace();
    }
  }

  /**
   * Same setup as the no-argument constructor, but with a resolver for choosing and naming test
   * data files, and with the editable state passed on to the nested options panel too.
   */
  public CodecConfigPanel(ProfileContext fileResolver, boolean enabled) {
    super();
    this.fileResolver = fileResolver;
    this.enabled = enabled;
    optionsPanel = new MediaOptionsPanel(enabled);
    try {
      initComponents();
      if (TasServicesFactory.Instance() != null)
      {
        mainPanel.remove(selectButton);
        mainPanel.remove(mediaTdfText);
        this.selectButton.setVisible(false);
      }
      else
      {
        mainPanel.remove(testDataFilePane);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Places every widget at fixed pixel positions inside mainPanel and its two titled sub-panels,
   * wires listeners and sets starting values; it runs once from a constructor, before the unused
   * file-selection widgets are removed.
   */
  private void initComponents() throws Exception {

    this.setLayout(new BorderLayout());

    add(mainPanel, BorderLayout.NORTH);

    // Null layout: every child needs explicit bounds, and overlapping bounds let alternative
    // widgets occupy one slot, with visibility choosing between them.
    mainPanel.setLayout(null);
    mainPanel.setPreferredSize(new Dimension(400, 550));
    jitterBufferLabel.setText("Jitter Buffer Size (ms)");
    StyleUtil.Apply(jitterBufferLabel);
    jitterBufferLabel.setBounds(10, 60, 120, 20);
    mainPanel.add(jitterBufferLabel);

    jitterBufferField.setBounds(140, 60, 85, 20);
    // Tooltip bounds match the limits saveProfile enforces, 20 to 65515 ms.
    jitterBufferField.setToolTipText(Strings.GTEandLTE("Jitter Buffer Size", "20", "65515"));
    mainPanel.add(jitterBufferField);

    StyleUtil.Apply(originatorModeLabel);
    StyleUtil.Apply(originatorBiRadio);
    StyleUtil.Apply(originatorTxRadio);
    StyleUtil.Apply(originatorRxRadio);
    StyleUtil.Apply(originatorPttRadio);
    originatorModeLabel.setBounds(10, 10, 115, 20);
    originatorBiRadio.setBounds(125, 10, 110, 20);
    originatorTxRadio.setBounds(240, 10, 75, 20);
    originatorRxRadio.setBounds(320, 10, 75, 20);
    originatorPttRadio.setBounds(395, 10, 109, 20);
    mainPanel.add(originatorModeLabel);
    mainPanel.add(originatorBiRadio);
    mainPanel.add(originatorTxRadio);
    mainPanel.add(originatorRxRadio);
    mainPanel.add(originatorPttRadio);

    originatorBiRadio.setToolTipText("Suggest Bi-Directional for Terminator Mode");
    originatorTxRadio.setToolTipText("Suggest Rx for Terminator Mode");
    originatorRxRadio.setToolTipText("Suggest Tx for Terminator Mode");
    originatorPttRadio.setToolTipText("Suggest Push-To-Talk for Terminator Mode");
    originatorModeLabel.setText("Originator Mode");
    originatorGroup.add(originatorBiRadio);
    originatorGroup.add(originatorTxRadio);
    originatorGroup.add(originatorRxRadio);
    originatorGroup.add(originatorPttRadio);
    // Both directions start as Bi-Directional, the state loadProfile selects for mode 3.
    originatorBiRadio.setSelected(true);
    originatorBiRadio.addActionListener(this);
    originatorTxRadio.addActionListener(this);
    originatorRxRadio.addActionListener(this);
    originatorPttRadio.addActionListener(this);

    StyleUtil.Apply(terminatorModeLabel);
    StyleUtil.Apply(terminatorBiRadio);
    StyleUtil.Apply(terminatorTxRadio);
    StyleUtil.Apply(terminatorRxRadio);
    StyleUtil.Apply(terminatorPttRadio);
    terminatorModeLabel.setBounds(10, 35, 115, 20);
    terminatorBiRadio.setBounds(125, 35, 110, 20);
    terminatorTxRadio.setBounds(240, 35, 75, 20);
    terminatorRxRadio.setBounds(320, 35, 75, 20);
    terminatorPttRadio.setBounds(395, 35, 109, 20);
    mainPanel.add(terminatorModeLabel);
    mainPanel.add(terminatorBiRadio);
    mainPanel.add(terminatorTxRadio);
    mainPanel.add(terminatorRxRadio);
    mainPanel.add(terminatorPttRadio);

    terminatorModeLabel.setText("Terminator Mode");
    terminatorGroup.add(terminatorBiRadio);
    terminatorGroup.add(terminatorTxRadio);
    terminatorGroup.add(terminatorRxRadio);
    terminatorGroup.add(terminatorPttRadio);
    terminatorBiRadio.setSelected(true);
    terminatorBiRadio.addActionListener(this);
    terminatorTxRadio.addActionListener(this);
    terminatorRxRadio.addActionListener(this);
    terminatorPttRadio.addActionListener(this);

    maxNetworkDelayField.setBounds(415, 60, 85, 20);
    StyleUtil.Apply(maxNetworkDelayField);
    maxNetworkDelayField.setToolTipText(Strings.GTEandLTE("Max Network Delay", "Jitter Buffer Size + 20", "65535"));
    mainPanel.add(maxNetworkDelayField);

    maxNetworkDelayLabel.setText("Max Network Delay (ms)");
    maxNetworkDelayLabel.setBounds(265, 60, 145, 20);
    mainPanel.add(maxNetworkDelayLabel);
    StyleUtil.Apply(maxNetworkDelayLabel);

    StyleUtil.Apply(codecCombo);
    StyleUtil.Apply(codecLabel);
    StyleUtil.Apply(mediaSubtypeLabel);

    codecPanel.setBounds(10, 85, 600, 181);
    codecPanel.setBorder(StyleUtil.CreateTitledBorder("Codec Configuration"));
    mainPanel.add(codecPanel);
    // The codec sub-panel also uses absolute positions, measured from its own top-left corner.
    codecPanel.setLayout(null);
    codecLabel.setBounds(10, 20, 55, 20);
    codecPanel.add(codecLabel);
    codecCombo.setBounds(65, 20, 125, 20);
    codecCombo.addActionListener(this);
    codecPanel.add(codecCombo);

    mediaSubtypeLabel.setBounds(310, 20, 120, 20);
    codecPanel.add(mediaSubtypeLabel);
    codecPanel.add(mediaSubtypeCombo);
    mediaSubtypeCombo.setBounds(449, 20, 130, 20);
    mediaSubtypeCombo.addActionListener(this);

    frameIntervalLabel.setBounds(20, 45, 150, 20);
    codecPanel.add(frameIntervalLabel);
    StyleUtil.Apply(frameIntervalLabel);

    StyleUtil.Apply(frameIntervalField);
    frameIntervalField.setBounds(175, 45, 86, 20);
    codecPanel.add(frameIntervalField);
    // Placeholder tooltip; updateControlStates replaces it with the current codec's min and max
    // frame interval whenever the field is shown.
    frameIntervalField.setToolTipText(Strings.GTEandLTE("Frame Interval", "20", "20"));
    frameIntervalField.setColumns(10);

    StyleUtil.Apply(frameIntervalCombo);
    frameIntervalCombo.addActionListener(this);
    // Same bounds as frameIntervalField above.
    frameIntervalCombo.setBounds(175, 45, 86, 20);
    codecPanel.add(frameIntervalCombo);

    payloadTypeLabel.setBounds(310, 45, 165, 20);
    codecPanel.add(payloadTypeLabel);
    StyleUtil.Apply(payloadTypeLabel);

    StyleUtil.Apply(payloadTypeField);
    payloadTypeField.setBounds(449, 45, 86, 20);
    codecPanel.add(payloadTypeField);
    payloadTypeField.setToolTipText(Strings.GTEandLTE("Payload Type", "97", "127"));
    payloadTypeField.setColumns(10);

    audioBandwidthLabel.setBounds(310, 70, 165, 20);
    codecPanel.add(audioBandwidthLabel);
    StyleUtil.Apply(audioBandwidthLabel);

    StyleUtil.Apply(audioBandwidthCombo);
    audioBandwidthCombo.setBounds(449, 70, 130, 20);
    codecPanel.add(audioBandwidthCombo);
    audioBandwidthCombo.addActionListener(this);

    vadDtxCheckBox.setBounds(310, 120, 165, 20);
    codecPanel.add(vadDtxCheckBox);
    StyleUtil.Apply(vadDtxCheckBox);

    dynamicPayloadCheckBox.setBounds(310, 145, 185, 20);
    codecPanel.add(dynamicPayloadCheckBox);
    StyleUtil.Apply(dynamicPayloadCheckBox);


    framesPerPacketLabel.setBounds(20, 70, 150, 20);
    codecPanel.add(framesPerPacketLabel);
    StyleUtil.Apply(framesPerPacketLabel);

    StyleUtil.Apply(frameFormatLabel);
    frameFormatLabel.setBounds(20, 120, 185, 20);
    codecPanel.add(frameFormatLabel);
    codecPanel.add(rtpPayloadFormatLabel);
    // Same bounds as frameFormatLabel; updateControlStates decides which of the two labels shows.
    rtpPayloadFormatLabel.setBounds(20, 120, 185, 20);


    StyleUtil.Apply(framesPerPacketField);
    // Starts at one frame per packet; the codec's own limits are applied on save.
    framesPerPacketField.setValue(1L);
    framesPerPacketField.setBounds(175, 70, 86, 20);
    codecPanel.add(framesPerPacketField);
    framesPerPacketField.setToolTipText(Strings.GTEandLTE("Frames per RTP Packet", "1", "3"));
    framesPerPacketField.setColumns(10);


    StyleUtil.Apply(bitRateCombo);
    bitRateCombo.addActionListener(this);
    bitRateCombo.setBounds(175, 95, 85, 20);
    StyleUtil.Apply(evsBitRateCombo);
    codecPanel.add(bitRateCombo);
    codecPanel.add(minBitRateCombo);
    codecPanel.add(evsBitRateCombo);
    evsBitRateCombo.setBounds(175, 95, 85, 20);
    minBitRateCombo.setBounds(175, 95, 85, 20);
    minBitRateCombo.setMaximumRowCount(15);
    minBitRateCombo.addActionListener(this);
    codecPanel.add(maxRateLabel);
    codecPanel.add(minRateLabel);
    minRateLabel.setBounds(20, 95, 150, 20);
    // rateLabel and minRateLabel share this position; updateControlStates shows exactly one of
    // them.
    rateLabel.setBounds(20, 95, 150, 20);
    codecPanel.add(rateLabel);
    StyleUtil.Apply(rateLabel);

    codecPanel.add(maxRateCombo);
    maxRateLabel.setBounds(310, 95, 150, 20);
    maxRateCombo.setBounds(449, 95, 85, 20);
    maxRateCombo.setMaximumRowCount(15);
    codecPanel.add(rtpPayloadFormatCombo);
    rtpPayloadFormatCombo.setBounds(50, 145, 210, 20);
    rtpPayloadFormatCombo.addActionListener(this);

    StyleUtil.Apply(frameFormatCombo);
    // Same bounds as rtpPayloadFormatCombo.
    frameFormatCombo.setBounds(50, 145, 210, 20);
    codecPanel.add(frameFormatCombo);
    codecPanel.add(maxInterleaveLabel);
    maxInterleaveLabel.setBounds(310, 145, 150, 20);
    codecPanel.add(maxInterleaveField);
    maxInterleaveField.setBounds(494, 145, 85, 20);
    // Tooltip range 0 to 7 equals the check saveProfile makes when the interleaved payload format
    // is chosen.
    maxInterleaveField.setToolTipText(Strings.GTEandLTE("Max Interleave", "0", "7"));

    // Media Test Data File Selection

    StyleUtil.Apply(mediaTdfLabel);
    // Test data file row: the label always stays, followed by either the read-only text field with
    // Select button or testDataFilePane laid over them; the constructor removes whichever set the
    // mode does not use.
    mediaTdfLabel.setBounds(10, 480, 180, 20);
    mainPanel.add(mediaTdfLabel);
    mediaTdfLabel.setText("Media TDF (.wav)");

    mediaTdfText.setBounds(190, 480, 285, 20);
    mainPanel.add(mediaTdfText);
    // Read-only; its text changes only through the Select button or loadProfile.
    mediaTdfText.setEditable(false);
    mediaTdfText.setBackground(Color.WHITE);

    mainPanel.add(testDataFilePane);
    testDataFilePane.setBounds(190, 480, 370, 20);

    selectButton.setBounds(485,480,85,20);
    mainPanel.add(selectButton);
    selectButton.setText("Select...");
    selectButton.addActionListener(this);
    // Styles the whole codec sub-panel once all its children are added.
    StyleUtil.ApplyAll(codecPanel);


    // Additional size/layout tweaking
    bitRateCombo.setMaximumRowCount(15);

    // Call timing sub-panel; both values are saved as seconds in 0 to 65535.
    callConfigPanel.setBounds(10, 270, 600, 90);
    callConfigPanel.setBorder(StyleUtil.CreateTitledBorder("Call Configuration (Only applies to L4-7 Data Traffic uses)"));
    mainPanel.add(callConfigPanel);
    callConfigPanel.setLayout(null);
    callConfigPanel.add(callHoldLabel);
    StyleUtil.Apply(callHoldLabel);
    callHoldLabel.setText("Call Hold Time (s)");
    callHoldLabel.setBounds(10,25,190,20);
    callHoldField.setToolTipText(Strings.GTEandLTE("Call Hold Time", "0", "65535"));
    callConfigPanel.add(callHoldField);
    StyleUtil.Apply(callHoldField);
    callHoldField.setBounds(200,25,100,20);

    callConfigPanel.add(callPendingLabel);
    StyleUtil.Apply(callPendingLabel);
    callPendingLabel.setText("Call Pending Time (s)");
    callPendingLabel.setBounds(10,50,190,20);
    callConfigPanel.add(callPendingField);
    StyleUtil.Apply(callPendingField);
    callPendingField.setToolTipText(Strings.GTEandLTE("Call Pending Time", "0", "65535"));
    callPendingField.setBounds(200,50,100,20);
    mainPanel.add(optionsPanel);
    int xSize = 600;
    int ySize = 105;
    int xStart = 10;
    int yTop = 365;
    // The nested options panel fills the band between the call configuration box and the test data
    // file row.
    optionsPanel.setBounds(xStart, yTop, xSize, ySize);

  }

  /**
   * Copies a saved profile into the widgets. Order matters: the codec is selected and
   * refreshCodecOptions run first, because the subtype, frame interval, bandwidth and rate combos
   * hold the codec's lists only after that, and the bandwidth is restored before
   * BANDWIDTH_RATE_RANGE rates since their lists depend on it. p, p.audioBandwidth and
   * p.testDataFile are dereferenced without checks.
   */
  @SuppressWarnings("UnusedAssignment")
  public final void loadProfile(com.minobex.sp.product.coast.comm.tcprofile.CodecProfile p)
  {
    // Mode codes: 1 Tx only, 2 Rx only, 3 both directions; any other value, including the 4 that
    // saveProfile writes, selects Push-To-Talk.
    if (p.originatorMode == 3)
    {
      originatorBiRadio.setSelected(true);
    }
    else if (p.originatorMode == 1)
    {
      originatorTxRadio.setSelected(true);
    }
    else if (p.originatorMode == 2)
    {
      originatorRxRadio.setSelected(true);
    }
    else
    {
      originatorPttRadio.setSelected(true);
    }
    if (p.terminatorMode == 3)
    {
      terminatorBiRadio.setSelected(true);
    }
    else if (p.terminatorMode == 1)
    {
      terminatorTxRadio.setSelected(true);
    }
    else if (p.terminatorMode == 2)
    {
      this.terminatorRxRadio.setSelected(true);
    }
    else
    {
      terminatorPttRadio.setSelected(true);
    }
    jitterBufferField.setValue((long) p.jitterBufferSize);
    maxNetworkDelayField.setValue((long) p.maxNetworkDelay);
    // If p.codec is not one of the listed names, the non-editable combo keeps its current choice
    // and the codec below follows that choice.
    codecCombo.setSelectedItem(p.codec);
    this.codec = com.minobex.sp.product.coast.comm.tcprofile.Codec.ALL[codecCombo.getSelectedIndex()];
    // Must run before subtype, rates and frame interval are restored, since it replaces those
    // combos' contents for the new codec.
    refreshCodecOptions();
    if (mediaSubtypeCombo.getItemCount() > 0)
    {
      mediaSubtypeCombo.setSelectedItem(p.mediaSubtype);
    }
    framesPerPacketField.setValue((long) p.framesPerPacket);
    frameIntervalField.setValue((long) p.frameInterval);
    // For codecs with a fixed interval list, rebuild it and pick the entry whose id equals
    // p.frameInterval; its index is the item count just before it is added. Example: ids 10, 20,
    // 30 with a saved 20 give index 1. No match selects the first entry.
    IdNamePair [] cifList;
    if ((cifList = this.codec.frameIntervals()) != null) {
      int selectedIndex = 0;
      frameIntervalCombo.removeAllItems();
      for (IdNamePair cif : cifList) {
        if (cif.getId() == p.frameInterval) {
          selectedIndex = frameIntervalCombo.getItemCount();
        }
        frameIntervalCombo.addItem(cif);
      }
      frameIntervalCombo.setSelectedIndex(selectedIndex);
    }
    // An empty saved bandwidth keeps the selection refreshCodecOptions made; otherwise the entry
    // whose NVPair value matches is chosen, and no match also keeps it.
    if (p.audioBandwidth.length() > 0)
    {
      for (int i = 0; i < audioBandwidthCombo.getItemCount(); ++i)
      {
        if (((NVPair)audioBandwidthCombo.getItemAt(i)).value.equals(p.audioBandwidth))
        {
          audioBandwidthCombo.setSelectedIndex(i);
          break;
        }
      }
    }
    // Min and evs combos both draw from RATE_RANGE, so the same pair object can be selected in
    // either; there is no break, so a later duplicate value would win.
    if (this.codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.SUBTYPE_RATE_RANGE)
    {
      for (NVPair pair : com.minobex.sp.product.coast.comm.tcprofile.Codec.RATE_RANGE)
      {
        if (pair.value.equals(p.bitRate))
        {
          minBitRateCombo.setSelectedItem(pair);
          evsBitRateCombo.setSelectedItem(pair);
        }
        if (pair.value.equals(p.maxBitRate))
        {
          maxRateCombo.setSelectedItem(pair);
        }
      }
    }
    else if (this.codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.BANDWIDTH_RATE_RANGE)
    {
      // Min rates for this codec are plain strings; the loop stops at the first equal one.
      for (int i = 0; i < minBitRateCombo.getItemCount(); ++i)
      {
        if (((String)minBitRateCombo.getItemAt(i)).equals(p.bitRate))
        {
          minBitRateCombo.setSelectedIndex(i);
          break;
        }
      }
      // Recomputes the max rate list for the chosen bandwidth and saved min rate and selects the
      // saved max by its position in that array, which presumes maxRateCombo currently holds the
      // same array in the same order.
      final String[] rates = com.minobex.sp.product.coast.comm.tcprofile.Codec.maxRatesFor(audioBandwidthCombo.getSelectedIndex(), p.bitRate);
      for (int i = 0; i < rates.length; ++i)
      {
        if (rates[i].equals(p.maxBitRate))
        {
          maxRateCombo.setSelectedIndex(i);
        }
      }
    }
    else if (bitRateCombo.getItemCount() > 0)
    {
      // Other codecs with a rate list select the saved rate string; an unknown string leaves the
      // current rate.
      bitRateCombo.setSelectedItem(p.bitRate);
    }
    // frameFormat is used directly as an index; a value outside FRAME_FORMATS makes JComboBox
    // throw IllegalArgumentException.
    frameFormatCombo.setSelectedIndex(p.frameFormat);

    // Payload format is matched by IdNamePair id, not by position; no match leaves the current
    // selection.
    for (int i = 0; i < rtpPayloadFormatCombo.getItemCount(); ++i)
    {
      if (((IdNamePair)rtpPayloadFormatCombo.getItemAt(i)).getId() == p.payloadFormat)
      {
        rtpPayloadFormatCombo.setSelectedIndex(i);
        break;
      }
    }
    maxInterleaveField.setValue((long) p.maxInterleave);
    payloadTypeField.setValue((long) p.payloadType);

    vadDtxCheckBox.setSelected(p.vadDtx);
    dynamicPayloadCheckBox.setSelected(p.dynamicPayload);

    // Select-button mode keeps the IdNamePair as is and shows the resolver's display name when a
    // resolver exists and the name is non-empty; pane mode hands the pane an equivalent
    // P_TestDataFile.
    if (selectButton.isVisible())
    {
      this.testDataFile = p.testDataFile;
      mediaTdfText.setText(testDataFile.getName());

      if (fileResolver != null && testDataFile.getName().length() > 0)
      {
        mediaTdfText.setText(fileResolver.getDisplayName(testDataFile));
      }
    }
    else
    {
      @SuppressWarnings("deprecation") final IdNamePair fr = p.testDataFile;
      testDataFilePane.set(new P_TestDataFile(fr.getId(), fr.getName()));
    }

    this.callHoldField.setValue((long)p.callHoldTime);
    this.callPendingField.setValue((long)p.callPendingTime);
    // Nested options are loaded before the refresh below, so its updateControlStates call also
    // covers them.
    optionsPanel.loadProfile(p);
    // An event whose source is this panel matches no widget, so it falls to the last branch and
    // only calls updateControlStates.
    actionPerformed(new ActionEvent(this, 0, ""));
  }

  /**
   * Returns bit rates in bits per second: index 0 for the transmit direction and index 1 for
   * receive, chosen by the originator mode. Example: bitRate "64" with Bi-Directional gives
   * {64000, 64000}; with Push-To-Talk each direction gets 32000. Both stay 0 when saveProfile
   * returns a message.
   */
  final int[] getPacketDelays()
  {
    int[] delays = new int[2];
    // Reads the widgets into a scratch profile, so validation runs exactly as on save and nothing
    // outside this method is changed.
    com.minobex.sp.product.coast.comm.tcprofile.CodecProfile p = new com.minobex.sp.product.coast.comm.tcprofile.CodecProfile();
    if (null == this.saveProfile(p))
    {


      // bitRate holds kbps as a decimal string; multiplying by 1000 and truncating gives bits per
      // second, and codecs saved with bitRate "0" give zero in both directions.
      final int bitsPerSec = (int)(Float.parseFloat(p.bitRate) * 1000);

      if (p.originatorMode == 2)
      {
        delays[1] = bitsPerSec;
      }
      else if (p.originatorMode == 1)
      {
        delays[0] = bitsPerSec;
      }
      else if (p.originatorMode == 3)
      {
        delays[0] = bitsPerSec;
        delays[1] = delays[0];
      }
      else
      {
        delays[0] = bitsPerSec/2; // Push-To-Talk: half the rate in each direction
        delays[1] = delays[0];
      }
    }
    return delays;
  }

  /**
   * Validates the widgets and writes them into p, returning null on success or a message for the
   * first failure. Failures thrown as exceptions, such as commitEdit parse errors or getGTEandLTE
   * range errors, end in the catch below; other checks return a message directly, often after
   * focusing the widget concerned. On failure p may already be partly written, and fields the
   * current codec does not use, such as maxInterleave or audioBandwidth, keep their previous
   * values.
   */
  public final String saveProfile(com.minobex.sp.product.coast.comm.tcprofile.CodecProfile p)
  {
    // A read-only panel reports success without changing p.
    if (!this.enabled)
    {
      return null;
    }
    // Each commitEdit turns pending typed text into the field's value before it is read, so an
    // unconfirmed edit is still saved; unparsable text throws and its message is returned.
    try
    {
      // Commit any pending text field edits
      maxNetworkDelayField.commitEdit();
      jitterBufferField.commitEdit();
      payloadTypeField.commitEdit();
      framesPerPacketField.commitEdit();
      frameIntervalField.commitEdit();
      maxInterleaveField.commitEdit();
      callHoldField.commitEdit();
      callPendingField.commitEdit();


      // Inverse of loadProfile's mapping; the Push-To-Talk radio, or no selection, stores 4.
      if (originatorBiRadio.isSelected())
      {
        p.originatorMode = 3;
      }
      else if (originatorTxRadio.isSelected())
      {
        p.originatorMode = 1;
      }
      else if (originatorRxRadio.isSelected())
      {
        p.originatorMode = 2;
      }
      else
      {
        p.originatorMode = 4;
      }
      if (terminatorBiRadio.isSelected()) { p.terminatorMode = 3; }
      else if (terminatorTxRadio.isSelected()) { p.terminatorMode = 1; }
      else if (terminatorRxRadio.isSelected()) { p.terminatorMode = 2; }
      else { p.terminatorMode = 4; }

      // The limits fit the 20 ms gap check: a jitter maximum of 65515 plus 20 equals the 65535
      // delay ceiling, and a jitter minimum of 20 plus 20 equals the 40 delay floor.
      p.jitterBufferSize = jitterBufferField.getGTEandLTE("Jitter Buffer Size", 20L, 65515L).intValue();
      p.maxNetworkDelay = maxNetworkDelayField.getGTEandLTE("Max Network Delay", 40L, 65535L).intValue();

      // Example: jitter 60 with delay 75 leaves a gap of 15 and fails; delay 80 passes.
      if (p.maxNetworkDelay - p.jitterBufferSize < 20)
      {
        throw new ValidationException("Max Network Delay must be at least 20ms greater than Jitter Buffer Size");
      }


      // Stores the codec by display name, which loadProfile matches back against codecCombo.
      p.codec = codecCombo.getSelectedItem().toString();
      p.mediaSubtype = (String)mediaSubtypeCombo.getSelectedItem();
      p.dynamicPayload = dynamicPayloadCheckBox.isSelected();

      if (codec.frameIntervals() != null) {
        // If there are CIFs then require a CIF to be selected from the list.
        final int selectedIndex = frameIntervalCombo.getSelectedIndex();
        if (selectedIndex < 0) {
          frameIntervalCombo.requestFocus();
          return "Invalid Frame Interval";
        }
        p.frameInterval = frameIntervalCombo.getItemAt(selectedIndex).getId();
      } else {
        // Else an arbitrary value between the min and max is ok
        p.frameInterval = frameIntervalField.getGTEandLTE("Frame Interval (s)", codec.minFrameInterval(), codec.maxFrameInterval()).intValue();
      }

      // Only validate for codecs with more than one value
      if (codec.maxFramesPerPacket() > 1)
      {
        // When the codec allows at most one frame per packet, p.framesPerPacket is not written
        // here.
        int max = codec.maxFramesPerPacket();
        int min = codec.minFramesPerPacket();
        p.framesPerPacket = framesPerPacketField.getGTEandLTE("Frames per RTP Packet", min, max).intValue();
      }

      // Codecs without payload formats always store format 1.
      p.payloadFormat = 1;
      if (codec.payloadFormats().length > 0)
      {
        p.payloadFormat = ((IdNamePair)rtpPayloadFormatCombo.getSelectedItem()).getId();
      }

      if (codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.SUBTYPE_RATE_RANGE)
      {
        // Media subtype index 2 uses the single evsBitRateCombo and stores its value as both min
        // and max rate.
        if (mediaSubtypeCombo.getSelectedIndex() == 2)
        {
          final Object selItem = evsBitRateCombo.getSelectedItem();
          if (selItem == null)
          {
            return "Bit Rate must be selected";
          }
          p.bitRate = ((NVPair)selItem).value;
          p.maxBitRate = p.bitRate;
        }
        else
        {
          Object selItem = minBitRateCombo.getSelectedItem();
          if (selItem == null)
          {
            return "Min Bit Rate must be selected";
          }
          p.bitRate = ((NVPair)selItem).value;
          // Compares positions, which works because refreshCodecOptions fills both combos from
          // RATE_RANGE in the same order. Example: min at index 3 with max at index 1 is rejected.
          if (minBitRateCombo.getSelectedIndex() > maxRateCombo.getSelectedIndex())
          {
            maxRateCombo.requestFocus();
            return "Max Rate must be greater than or equal to Min Rate";
          }
          p.maxBitRate = ((NVPair)maxRateCombo.getSelectedItem()).value;
        }
        if (p.payloadFormat == 0) // Interleaved
        {
          p.maxInterleave = maxInterleaveField.getGTEandLTE("Max Interleave", 0L, 7L).intValue();
        }
      }
      else if (codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.BANDWIDTH_RATE_RANGE)
      {
        // This codec stores the bandwidth's NVPair value but the rate combos' toString text.
        final Object selItem = audioBandwidthCombo.getSelectedItem();
        if (selItem == null)
        {
          return "Audio Bandwidth must be selected";
        }
        p.audioBandwidth = ((NVPair)selItem).value;

        final Object minSelItem = minBitRateCombo.getSelectedItem();
        if (minSelItem == null)
        {
          return "Min Bit Rate must be selected";
        }

        p.bitRate = minSelItem.toString();

        final Object maxRateSel = maxRateCombo.getSelectedItem();
        if (maxRateSel == null)
        {
          return "Min Bit Rate must be selected";
        }

        p.maxBitRate = maxRateCombo.getSelectedItem().toString();
        p.vadDtx = vadDtxCheckBox.isSelected();
        // Choosing FALLBACK_RATES[0] as max rate requires VAD/DTX to be ticked; the match uses
        // equals against the combo's selected item.
        if (!p.vadDtx && com.minobex.sp.product.coast.comm.tcprofile.Codec.FALLBACK_RATES[0].equals(maxRateSel))
        {
          return "VAD/DTX  must have selected with EVS Codec and VBR/5.9 rate";
        }
      }
      else if (codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.VAD_BIT_RATE || codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.VAD_BIT_RATE_ALT)
      {
        final Object selItem = bitRateCombo.getSelectedItem();
        if (selItem == null)
        {
          return "Bit Rate Invalid";
        }
        p.bitRate = selItem.toString();
        p.vadDtx = vadDtxCheckBox.isSelected();
      }
      else if (codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.BANDWIDTH_ONLY)
      {
        final Object selItem = audioBandwidthCombo.getSelectedItem();
        if (selItem == null)
        {
          return "Audio Bandwidth must be selected";
        }
        p.audioBandwidth = ((NVPair)selItem).value;
        // Bandwidth-only codecs record no rate, stored as the string "0".
        p.bitRate = "0";
      }
      else
      {
        // Remaining codecs hold plain strings in bitRateCombo, as the cast requires.
        final Object selItem = bitRateCombo.getSelectedItem();
        if (selItem == null)
        {
          return "Bit Rate Invalid";
        }
        p.bitRate = (String)selItem;
      }

      // Same rule actionPerformed enforces interactively: for INTERVAL_EXCLUSIVE_RATE the frame
      // interval and bit rate may not sit at the same list position, so both at index 0 is
      // rejected.
      if (codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.INTERVAL_EXCLUSIVE_RATE &&
        frameIntervalCombo.getSelectedIndex() == bitRateCombo.getSelectedIndex()) {
        final IdNamePair cif = (IdNamePair) frameIntervalCombo.getSelectedItem();
        final String bitRate = (String) bitRateCombo.getSelectedItem();
        return "Bit Rate (" + bitRate + ") invalid with Frame Interval (" + cif.getName() + ")";
      }

      // The payload type range comes from the codec; a codec with equal min and max accepts only
      // that one value.
      p.payloadType = payloadTypeField.getGTEandLTE("RTP Payload Type", codec.minPayloadType(), codec.maxPayloadType()).intValue();

      p.frameFormat = frameFormatCombo.getSelectedIndex();

      // Select-button mode needs a chosen file with a non-empty name; pane mode asks the pane to
      // validate and builds the IdNamePair from its library and filename.
      if (selectButton.isVisible())
      {
        if (testDataFile == null || testDataFile.getName().length() == 0)
        {
          selectButton.requestFocus();
          return "Invalid Test Data File selection";
        }
        p.testDataFile = testDataFile;
      }
      else
      {
        final P_TestDataFile f = testDataFilePane.validateInfo();
        if (f == null)
        {
          testDataFilePane.requestFocus();
          return "Invalid Test Data File selection";
        }
        p.testDataFile = new IdNamePair(f.library, f.filename);
      }

      p.callHoldTime = callHoldField.getGTEandLTE("Call Hold Time (s)", 0L, 65535L).intValue();
      p.callPendingTime = callPendingField.getGTEandLTE("Call Pending Time (s)", 0L, 65535L).intValue();

      // The nested options panel is checked last; its null or message becomes this method's
      // result.
      return optionsPanel.saveProfile(p);
    }
    catch (Exception e)
    {
      // Any exception's message is returned as the error text.
      return e.getMessage();
    }
  }

  /**
   * Sets visibility and enabled state of every codec-dependent widget from codec, the media
   * subtype and the chosen rate and payload format. Enable rules apply only to an editable panel;
   * visibility rules run in both states. It can also change values: frames per packet may be reset
   * and VAD/DTX forced on.
   */
  public final void updateControlStates()
  {
    // Min/Max rate combos are used instead of a single bit rate
    final boolean isDynamic = (codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.BANDWIDTH_RATE_RANGE || (codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.SUBTYPE_RATE_RANGE && mediaSubtypeCombo.getSelectedIndex() != 2));

    // A read-only panel has its components disabled through SSEJFrame.EnableComps, and none of the
    // enable rules below apply.
    if (!this.enabled)
    {
      SSEJFrame.EnableComps(this, false);
    }
    else
    {
      frameIntervalLabel.setEnabled(codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.FRAME_INTERVAL_CODEC || codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.FRAME_INTERVAL_CODEC_ALT);

      // if codec has a list of CIFs then show combo
      if (codec.frameIntervals() != null) {
        // Swapping between combo and field calls validate so the container lays out again; the
        // call is skipped when nothing changed.
        frameIntervalCombo.setVisible(true);
        if (frameIntervalField.isVisible()) {
          frameIntervalField.setVisible(false);
          this.validate();
        }
      } else {
        // Otherwise show the field.
        frameIntervalField.setVisible(true);
        if (frameIntervalCombo.isVisible()) {
          frameIntervalCombo.setVisible(false);
          this.validate();
        }
        frameIntervalField.setToolTipText(Strings.GTEandLTE("Frame Interval", String.valueOf(codec.minFrameInterval()), String.valueOf(codec.maxFrameInterval())));
        // A fixed interval, where min equals max, is shown but read-only.
        frameIntervalField.setEnabled(codec.minFrameInterval() != codec.maxFrameInterval());
      }
      // The label is enabled whenever either frame-interval control can be used.
      frameIntervalLabel.setEnabled(frameIntervalField.isEnabled() || frameIntervalCombo.isVisible());

      // A subtype list with a single entry is shown but not editable.
      mediaSubtypeCombo.setEnabled(mediaSubtypeCombo.getItemCount() > 1);
      mediaSubtypeLabel.setEnabled(mediaSubtypeCombo.getItemCount() > 1);

      // Payload type is editable only when the codec allows a range.
      payloadTypeField.setEnabled(codec.minPayloadType() != codec.maxPayloadType());
      com.minobex.sp.common.Strings.SetToolTipRange(payloadTypeField, codec.minPayloadType(), codec.maxPayloadType());
      payloadTypeLabel.setEnabled(payloadTypeField.isEnabled());

      evsBitRateCombo.setEnabled(codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.SUBTYPE_RATE_RANGE && mediaSubtypeCombo.getSelectedIndex() == 2);

      // The single-rate combo is editable only for codecs without a min/max range, outside the evs
      // subtype case, and with more than one rate to choose from.
      bitRateCombo.setEnabled(!isDynamic && !evsBitRateCombo.isEnabled() && bitRateCombo.getItemCount() > 1);
      rateLabel.setEnabled(!isDynamic && (bitRateCombo.isEnabled() || evsBitRateCombo.isEnabled()));
      minRateLabel.setEnabled(isDynamic);
      maxRateLabel.setEnabled(minRateLabel.isEnabled());
      minBitRateCombo.setEnabled(minRateLabel.isEnabled());
      maxRateCombo.setEnabled(minRateLabel.isEnabled());

      rtpPayloadFormatLabel.setEnabled(rtpPayloadFormatCombo.getItemCount() > 1);
      rtpPayloadFormatCombo.setEnabled(rtpPayloadFormatLabel.isEnabled());
      audioBandwidthLabel.setEnabled(audioBandwidthCombo.getItemCount() > 0);
      audioBandwidthCombo.setEnabled(audioBandwidthLabel.isEnabled());

      // Max interleave only applies to the interleaved RTP Packet Payload Format
      maxInterleaveLabel.setEnabled(codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.SUBTYPE_RATE_RANGE && ((IdNamePair)rtpPayloadFormatCombo.getSelectedItem()).getId() == 0);
      maxInterleaveField.setEnabled(maxInterleaveLabel.isEnabled());


      // Frames per RTP Packet is enabled only when the codec allows a range of values

      {
        // Frames per packet is locked when the codec fixes it, when BANDWIDTH_RATE_RANGE uses
        // payload format index 1 (the value is then forced to 1), or when SUBTYPE_RATE_RANGE uses
        // media subtype index 1.
        boolean en = true;
        if (codec.minFramesPerPacket() == codec.maxFramesPerPacket())
        {
          en = false;
        }
        else if (codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.BANDWIDTH_RATE_RANGE && rtpPayloadFormatCombo.getSelectedIndex() == 1)
        {
          en = false;
          framesPerPacketField.setValue(1L);
        }
        else if (codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.SUBTYPE_RATE_RANGE && mediaSubtypeCombo.getSelectedIndex() == 1)
        {
          en = false;
        }
        framesPerPacketLabel.setEnabled(en);
        framesPerPacketField.setEnabled(framesPerPacketLabel.isEnabled());
      }
      // After a codec change a value above the codec's maximum, for example 4 where the maximum is
      // 3, is replaced by the codec's default; getLong is null for empty text, which is left
      // alone.
      if (framesPerPacketField.getLong() != null && framesPerPacketField.getLong() > this.codec.maxFramesPerPacket())
      {
        framesPerPacketField.setValue((long) this.codec.defaultFramesPerPacket());
      }
    }

    // Visibility is decided from here on for both editable and read-only panels.
    rateLabel.setVisible(!isDynamic);
    evsBitRateCombo.setVisible(codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.SUBTYPE_RATE_RANGE && mediaSubtypeCombo.getSelectedIndex() == 2);
    bitRateCombo.setVisible(!isDynamic && !evsBitRateCombo.isVisible());

    minRateLabel.setVisible(!rateLabel.isVisible());
    minBitRateCombo.setVisible(isDynamic);
    // Reads minBitRateCombo's enabled state set above rather than its visibility, so it also
    // follows the panel's editable state.
    maxRateCombo.setVisible(minBitRateCombo.isEnabled() && !evsBitRateCombo.isVisible());
    maxRateLabel.setVisible(maxRateCombo.isVisible());

    rtpPayloadFormatLabel.setVisible(minBitRateCombo.isVisible());
    rtpPayloadFormatCombo.setVisible(minBitRateCombo.isVisible());
    maxInterleaveLabel.setVisible(codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.SUBTYPE_RATE_RANGE);
    maxInterleaveField.setVisible(codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.SUBTYPE_RATE_RANGE);
    audioBandwidthLabel.setVisible(audioBandwidthCombo.getItemCount() > 0);
    audioBandwidthCombo.setVisible(audioBandwidthLabel.isVisible());

    // VAD/DTX shows only for codecs that support it; for BANDWIDTH_RATE_RANGE with the first min
    // rate chosen it is forced on and locked, otherwise its value is left as is and it is enabled.
    vadDtxCheckBox.setVisible(codec.supportsVad());
    if (codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.BANDWIDTH_RATE_RANGE && minBitRateCombo.getSelectedIndex() == 0)
    {
      vadDtxCheckBox.setSelected(true);
      vadDtxCheckBox.setEnabled(false);
    }
    else
    {
      vadDtxCheckBox.setEnabled(true);
    }

    // Frame format uses the slot the max rate controls leave free and is editable only for
    // FRAME_FORMAT_CODEC and B_TRUNC.
    frameFormatLabel.setVisible(!maxRateLabel.isVisible()); // The combo box is only enabled when supported
    frameFormatLabel.setEnabled(frameFormatLabel.isVisible() && (codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.FRAME_FORMAT_CODEC || codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.B_TRUNC));
    frameFormatCombo.setVisible(frameFormatLabel.isVisible());
    frameFormatCombo.setEnabled(frameFormatLabel.isEnabled());

    // Lets the nested options panel refresh its own controls every time.
    this.optionsPanel.updateControlStates();

    // Replaces the payload type tooltip set above with a fixed 97 to 127 range, plus a note about
    // type 98 for B_TRUNC.
    if (codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.B_TRUNC)
    {
      final String tip = Strings.GTEandLTE("Payload Type", "97", "127") + "<br/>(Warning: Payload Type 98 is not supported for B-TrunC audio call)";
      payloadTypeField.setToolTipText(Strings.InHtml(tip));

    }
    else
    {
      payloadTypeField.setToolTipText(Strings.GTEandLTE("Payload Type", "97", "127"));
    }
  }

  /**
   * Central event handler: each branch updates the combos that depend on its source and, except
   * for the select button, ends in updateControlStates; sources not listed, such as the
   * Push-To-Talk radios, rtpPayloadFormatCombo and this panel itself, reach the last branch.
   */
  @Override
  public final void actionPerformed(ActionEvent e) {
    Object obj = e.getSource();

    if (obj == this.originatorBiRadio || obj == originatorRxRadio || obj == originatorTxRadio || obj == terminatorBiRadio ||
      obj == this.terminatorRxRadio || obj == terminatorTxRadio) {
      updateControlStates();
    } else if (obj == selectButton) {
      // Without a resolver nothing happens. A null result or an empty name keeps the previous
      // file; a name not ending in .wav only triggers a warning and is still accepted.
      if (fileResolver != null) {
        final IdNamePair tdf = fileResolver.selectTestDataFile(testDataFile);
        if (tdf != null) {
          if (tdf.getName().length() > 0) {
            if (!tdf.getName().endsWith(".wav")) {
              Dialogs.ShowWarningDialog(this, "Test Data File must be a valid wav file");
            }
            testDataFile = tdf;
            mediaTdfText.setText(fileResolver.getDisplayName(tdf));
          }
        }
      }
    } else if (codecCombo == obj) {
      // Payload type first drops to the new codec's minimum when the codec really changed; after
      // the lists are rebuilt it is set to the codec's default in every case.
      if (this.codec != com.minobex.sp.product.coast.comm.tcprofile.Codec.ALL[codecCombo.getSelectedIndex()]) {
        this.codec = com.minobex.sp.product.coast.comm.tcprofile.Codec.ALL[codecCombo.getSelectedIndex()];
        payloadTypeField.setValue((long) codec.minPayloadType());
      }

      refreshCodecOptions();
      payloadTypeField.setValue((long) codec.defaultPayloadType());
      updateControlStates();
    } else if (mediaSubtypeCombo == obj) {
      // Re-reads codec from the combo, then applies presets per SUBTYPE_RATE_RANGE subtype.
      // Subtypes are compared by reference to the codec's mediaSubtypes array, so the combo must
      // hold those same objects, as populateCombo puts them there.
      this.codec = com.minobex.sp.product.coast.comm.tcprofile.Codec.ALL[codecCombo.getSelectedIndex()];
      final com.minobex.sp.product.coast.comm.tcprofile.Codec c = this.codec;
      if (c == com.minobex.sp.product.coast.comm.tcprofile.Codec.SUBTYPE_RATE_RANGE) {
        final String[] subs = com.minobex.sp.product.coast.comm.tcprofile.Codec.SUBTYPE_RATE_RANGE.mediaSubtypes();
        final Object sub =    mediaSubtypeCombo.getSelectedItem();
        // First subtype: payload format index 0, four frames per packet, max interleave 5, min
        // rate at the first entry and max rate at the fourth.
        if (sub == subs[0]) {
          rtpPayloadFormatCombo.setSelectedIndex(0);
          framesPerPacketField.setValue(4L);
          maxInterleaveField.setValue(5L);
          minBitRateCombo.setSelectedIndex(0);
          maxRateCombo.setSelectedIndex(3);
        } else if (sub == subs[1]) {
          rtpPayloadFormatCombo.setSelectedIndex(1);
          framesPerPacketField.setValue(1L);
          minBitRateCombo.setSelectedIndex(0);
          maxRateCombo.setSelectedIndex(3);
        } else if (sub == subs[2]) {
          // Third subtype switches to payload format index 2 and resets the single evs rate combo
          // to its first entry.
          rtpPayloadFormatCombo.setSelectedIndex(2);
          framesPerPacketField.setValue(4L);
          this.evsBitRateCombo.setSelectedIndex(0);
        }
      } else if (c == com.minobex.sp.product.coast.comm.tcprofile.Codec.BANDWIDTH_RATE_RANGE) {
        // Nothing to change
      }
      updateControlStates();
    } else if (audioBandwidthCombo == obj) {
      // A new bandwidth rebuilds the min list for that bandwidth and the max list for the chosen
      // min; any failure, such as no bandwidth selected giving index -1, puts FALLBACK_RATES in
      // both combos.
      this.codec = com.minobex.sp.product.coast.comm.tcprofile.Codec.ALL[codecCombo.getSelectedIndex()];
      try
      {
        final int authBandwidthIndex = audioBandwidthCombo.getSelectedIndex();
        minBitRateCombo.getSelectedItem();
        populateCombo(minBitRateCombo, com.minobex.sp.product.coast.comm.tcprofile.Codec.BANDWIDTH_RATES[authBandwidthIndex]);
        populateCombo(maxRateCombo, com.minobex.sp.product.coast.comm.tcprofile.Codec.maxRatesFor(authBandwidthIndex, minBitRateCombo.getSelectedItem().toString()));
      }
      catch (Exception ex)
      {
        populateCombo(minBitRateCombo, com.minobex.sp.product.coast.comm.tcprofile.Codec.FALLBACK_RATES);
        populateCombo(maxRateCombo, com.minobex.sp.product.coast.comm.tcprofile.Codec.FALLBACK_RATES);
      }
      updateControlStates();
    } else if (minBitRateCombo == obj) {
      // Only BANDWIDTH_RATE_RANGE ties max rates to the chosen min; reloading the min list from
      // the same array lets populateCombo keep the user's choice.
      if (this.codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.BANDWIDTH_RATE_RANGE) {
        try {
          // populate the " <audioBandwidth> -> Min Rate" combo
          final int authBandwidthIndex = audioBandwidthCombo.getSelectedIndex();
          populateCombo(minBitRateCombo, com.minobex.sp.product.coast.comm.tcprofile.Codec.BANDWIDTH_RATES[authBandwidthIndex]);
          // populate the " <audioBandwidth> -> Min Rate -> Max Rate" combo

          populateCombo(maxRateCombo, com.minobex.sp.product.coast.comm.tcprofile.Codec.maxRatesFor(authBandwidthIndex, minBitRateCombo.getSelectedItem().toString()));
        } catch (Exception ex) {
          populateCombo(minBitRateCombo, com.minobex.sp.product.coast.comm.tcprofile.Codec.FALLBACK_RATES);
          populateCombo(maxRateCombo, com.minobex.sp.product.coast.comm.tcprofile.Codec.FALLBACK_RATES);
        }
      }
      updateControlStates();
    } else if (frameIntervalCombo == obj || bitRateCombo == obj) {
      // Example: with INTERVAL_EXCLUSIVE_RATE, choosing frame interval index 1 while the rate is
      // at index 1 moves the rate to index 0, and a clash at index 0 moves the other combo to
      // index 1. Errors, such as a combo with no second entry, are ignored.
      if (this.codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.INTERVAL_EXCLUSIVE_RATE) {

        // Don't allow the frame interval to equal the bit rate.
        // If they equate, then toggle the non-user alterable combo.

        try {
          int selectedIndex1 = frameIntervalCombo.getSelectedIndex();
          int selectedIndex2 = bitRateCombo.getSelectedIndex();

          if (selectedIndex1 >= 0 && selectedIndex2 >= 0 && selectedIndex1 == selectedIndex2) {
            if (frameIntervalCombo == obj) {
              bitRateCombo.setSelectedIndex(selectedIndex1 == 0 ? 1 : 0);
            } else {
              frameIntervalCombo.setSelectedIndex(selectedIndex2 == 0 ? 1 : 0);
            }
          }
        }
        catch (Exception ignore) { }
      }
      updateControlStates();
    } else {

      updateControlStates();
    }
  }

  /**
   * Rebuilds every codec-dependent list for the current codec, keeping earlier choices where the
   * id match or populateCombo allow. Bandwidths are loaded before BANDWIDTH_RATE_RANGE rates
   * because those rates are looked up by the selected bandwidth index.
   */
  private void refreshCodecOptions()
  {
    IdNamePair [] cifList;

    // Populate the codec dropdowns

    if ((cifList = this.codec.frameIntervals()) != null) {
      // Remembers the chosen interval so the entry with the same id is re-selected if the new
      // codec offers it; otherwise the first added entry stays selected.
      IdNamePair selected = null;
      int selectedIndex = frameIntervalCombo.getSelectedIndex();
      if (selectedIndex >= 0) {
        selected = frameIntervalCombo.getItemAt(selectedIndex);
      }
      selectedIndex = -1;
      frameIntervalCombo.removeAllItems();
      for (IdNamePair cif : cifList) {
        if (selected != null && cif.getId() == selected.getId()) {
          selectedIndex = frameIntervalCombo.getItemCount();
        }
        frameIntervalCombo.addItem(cif);
      }
      if (selectedIndex >= 0) {
        frameIntervalCombo.setSelectedIndex(selectedIndex);
      }
    } else if (codec.minFrameInterval() == codec.maxFrameInterval()) {
      // single allowed value
      frameIntervalField.setValue((long) this.codec.minFrameInterval());
    } else {
      // need to validate the field...
      try {
        // Keeps a value already in range; a value failing the range check is reset to 20.
        frameIntervalField.getGTEandLTE("Frame Interval (s)", codec.minFrameInterval(), codec.maxFrameInterval());
      }
      catch (ValidationException e) {
        frameIntervalField.setValue(20L); // default value
      }
    }

    populateCombo(rtpPayloadFormatCombo, codec.payloadFormats());

    // Ensures at least one payload format entry, which updateControlStates relies on when it casts
    // the selected item.
    if (rtpPayloadFormatCombo.getItemCount() == 0)
    {
      rtpPayloadFormatCombo.addItem(com.minobex.sp.product.coast.comm.tcprofile.Codec.PAYLOAD_FORMATS[0]);
    }

    populateCombo(audioBandwidthCombo, codec.audioBandwidths());

    if (codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.SUBTYPE_RATE_RANGE)
    {
      populateCombo(minBitRateCombo, com.minobex.sp.product.coast.comm.tcprofile.Codec.RATE_RANGE);
      populateCombo(maxRateCombo, com.minobex.sp.product.coast.comm.tcprofile.Codec.RATE_RANGE);
    }
    else if (codec == com.minobex.sp.product.coast.comm.tcprofile.Codec.BANDWIDTH_RATE_RANGE)
    {
      try
      {
        final int authBandwidthIndex = audioBandwidthCombo.getSelectedIndex();
        populateCombo(minBitRateCombo, com.minobex.sp.product.coast.comm.tcprofile.Codec.BANDWIDTH_RATES[authBandwidthIndex]);
        populateCombo(maxRateCombo, com.minobex.sp.product.coast.comm.tcprofile.Codec.maxRatesFor(authBandwidthIndex, minBitRateCombo.getSelectedItem().toString()));
      }
      catch (Exception ex)
      {
        populateCombo(minBitRateCombo, com.minobex.sp.product.coast.comm.tcprofile.Codec.FALLBACK_RATES);
        populateCombo(maxRateCombo, com.minobex.sp.product.coast.comm.tcprofile.Codec.FALLBACK_RATES);
      }
    }

    populateCombo(bitRateCombo, codec.bitRates());

    // The codec's default rate is applied only when there is a real choice.
    if (bitRateCombo.getItemCount() > 1)
    {
      bitRateCombo.setSelectedIndex(codec.defaultBitRateIndex());
    }

    populateCombo(mediaSubtypeCombo, codec.mediaSubtypes());

    if (mediaSubtypeCombo.getItemCount() > 1)
    {
      mediaSubtypeCombo.setSelectedItem(codec.defaultMediaSubtype());
    }

    // The tooltip's lower bound is always 1, while saveProfile checks the codec's own minimum.
    framesPerPacketField.setToolTipText(Strings.GTEandLTE("Frames per RTP Packet", "1", String.valueOf(codec.maxFramesPerPacket())));

    // A fixed payload type is forced; otherwise only a value below the new minimum is reset to the
    // default, and values above the maximum are left for saveProfile to reject.
    if (codec.minPayloadType() == codec.maxPayloadType())
    {
      // Set as a fixed value
      payloadTypeField.setValue((long) codec.minPayloadType());
    }
    else if (payloadTypeField.getLong() != null)
    {
      if (payloadTypeField.getLong() < codec.minPayloadType())
      {
        payloadTypeField.setValue((long) this.codec.defaultPayloadType());
      }
    }
  }

  /**
   * Replaces the combo's model with items, selects the first item, then re-selects the previous
   * selection if that very object (==, not equals) is among the items. Returns the item left
   * selected, or null for an empty array. Example: reloading from the same array keeps the user's
   * choice, while an equal but distinct string falls back to the first item.
   */
  private static Object populateCombo(JComboBox combo, Object[] items)
  {
    Object firstItem = null;
    // Captured before setModel, which discards the old selection.
    Object selItem = combo.getSelectedItem();
    combo.setModel(new DefaultComboBoxModel<>(items));

    for (Object item : items)
    {
      if (firstItem == null)
      {
        firstItem = item;
        combo.setSelectedItem(item);
      }

      if (item == selItem)
      {
        combo.setSelectedItem(item);
        firstItem = item;  // restore the previous selection
      }
    }
    return firstItem;
  }

  /**
   * Passes the message on to Codec.log.
   */
  static void logMessage(String msg)
  {
    com.minobex.sp.product.coast.comm.tcprofile.Codec.log(msg);
  }

}
