/*
 * Shows a Swing editor for the options of one SIP flow step's action, where the user assigns
 * callers to roles and edits each property the action carries. The constructor takes the class id
 * from the step's action or from a provisional action, finds the first caller named B to learn its
 * subscribers per group, adds every option panel, and calls initFields. initFields builds the role
 * rows, loads each stored property into its editor, and shows a panel only when its property is
 * present, with extra rules for media and RTP. The static showEditDialog and showProvisionalDialog
 * pass the panel to Dialogs both as content and as validator, and call applyToAction only when the
 * dialog returns true. Panel visibility is the state everything shares: validateInputs checks only
 * visible panels, and saveProperties clears the property list and rewrites it from visible panels,
 * so hiding a panel drops its property.
 */
package com.minobex.sp.product.coast.client.sipflow;

import com.jalririx.ls.tcautoincrement.AutoIncrementWizardButton;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.DoubleTextField;
import com.minobex.sp.common.Hexadecimal;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.sip.DefaultSipFlowStore;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.P_SipFlow;
import com.minobex.sp.product.coast.testcase.SipFlowEditorPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Implements Dialogs.Validator so the dialog helper can ask validateInputs for an error before
 * accepting OK. It also implements ActionListener, so one actionPerformed serves the media button,
 * the four location boxes, the TMGI and MBMS combos, and the call ID and refer boxes.
 */
public final class ActionOptionsPanel extends JPanel implements Dialogs.Validator, ActionListener {

  /**
   * Shared by every dialog this class opens. Each OK stores the panel's final size here, so the
   * next dialog opens at the size the user left it. Cancel leaves it unchanged.
   */
  private static Dimension defaultSize = new Dimension(400, 285);

  /**
   * Protocol store for the id given to the constructor. It is used only to turn a role's partyId
   * into the caption of that role's row.
   */
  private final DefaultSipFlowStore protocol;
  private final P_SipFlow flow;
  private final P_SipFlow.Step step;
  private final P_SipFlow.Action action;

  /**
   * Set once in the constructor. It picks the row builder in initFields, the branch validateInputs
   * takes for role checks, and the kind of write-back applyToAction performs.
   */
  private final int actionClassId;
  /**
   * Subscribers per group of the first caller named B. It is 0 when there is no such caller or
   * when MAX_B_CALLERS is not positive. A value above 1 adds the All/One@/Range sub-index controls
   * to role rows, and it is the upper bound quoted in their tooltips.
   */
  private final int subsPerGroup;

  /**
   * One combo per built row, kept in parallel with partyLabels and rowPanels by index. The row
   * builders fill it from index 0 without gaps, so any slots after the last row stay null, and the
   * loops that read it skip null entries.
   */
  JComboBox<String>[] roleCombos;
  /**
   * These per-row mode buttons, and the list labels, sub-index fields and range fields below, are
   * created only by buildRoleRows. They share the row index used by roleCombos.
   */
  private JRadioButton[] allRadios;
  private JRadioButton[] oneRadios;
  private JRadioButton[] rangeRadios;
  private ButtonGroup[] radioGroups;
  private JLabel[] listLabels;

  /**
   * In ordinary role rows this holds the One@ sub-index of each row. For class 4 the array has one
   * entry, and that field holds the wait time in milliseconds instead.
   */
  private LongTextField[] subIndexFields;
  /**
   * Start-end text for each row when the action takes B sub-indexes as a range. validateInputs and
   * saveProperties both split it on '-' and expect exactly two numbers.
   */
  private RegExTextField[] rangeFields;

  /**
   * Row captions built from the protocol store. buildRoleRows also sets each label's component
   * name to the role's partyId, and validateInputs reads that name back as the party identity for
   * conflict checks.
   */
  private JLabel[] partyLabels;

  private JPanel[] rowPanels;
  /**
   * Uses a null layout, so rows are placed with setBounds at 25-pixel steps. The preferred height
   * is set by hand once the rows exist.
   */
  private final JPanel roleContainer = new JPanel(null);


  /**
   * Each option below follows the same pattern: a null-layout panel holding a label and an editor
   * placed with setBounds. The visibility that initFields gives the panel decides whether the
   * option is validated and saved.
   */
  private final JPanel mediaPanel = new JPanel(null);
  private final JLabel mediaLabel = new JLabel("Media ");
  private final JTextField mediaField = new JTextField();
  private final JButton mediaButton = new JButton("...");

  private final JPanel serviceCodePanel = new JPanel(null);
  private final JLabel serviceCodeLabel = new JLabel("Service Code");
  /**
   * Typing is limited to stars and digits. validateInputs is stricter: exactly one star followed
   * by 1 to 4 digits.
   */
  private final RegExTextField serviceCodeField = new RegExTextField("[*0-9]*");

  private final JLabel noteLabel = new JLabel("  NOTE: Requires RTP Voice DMF");
  private final JPanel tone1Panel = new JPanel(null);
  private final JLabel tone1Label = new JLabel("Tone1 (Hz)");
  private final LongTextField tone1Field = new LongTextField(4, false);

  private final JPanel tone2Panel = new JPanel(null);
  private final JLabel tone2Label = new JLabel("Tone2 (Hz)");
  private final LongTextField tone2Field = new LongTextField(4, false);

  private final JPanel waitPanel = new JPanel(null);
  private final JLabel waitLabel = new JLabel("Wait Time (s)");
  private final DoubleTextField waitField = new DoubleTextField();

  private final JPanel sendPanel = new JPanel(null);
  private final JLabel sendLabel = new JLabel("Send Time (s)");
  private final DoubleTextField sendField = new DoubleTextField();

  private final JPanel qualPanel = new JPanel(null);
  private final JLabel qualLabel = new JLabel("Qualification Time (s)");
  private final DoubleTextField qualField = new DoubleTextField();

  private final JPanel dtmfPanel = new JPanel(null);
  private final JLabel dtmfLabel = new JLabel("DTMF String");
  private final RegExTextField dtmfField = new RegExTextField("[*#0-9A-D]*");

  private JPanel topPanel = new JPanel();
  private JPanel infoPanel = new JPanel();

  private final JPanel httpPanel = new JPanel(null);
  private final JLabel httpLabel = new JLabel("HTTP-DMF");
  /**
   * The items are NVPair entries. saveProperties casts the selection back to NVPair and stores its
   * value, not its display name.
   */
  private final JComboBox httpCombo = new JComboBox(P_SipFlow.HTTP_DMF_CHOICES);

  private final JPanel fileServerPanel = new JPanel(null);
  private final JLabel fileServerLabel = new JLabel("File Server");
  private final JComboBox fileServerCombo = new JComboBox(P_SipFlow.FILE_SERVER_CHOICES);

  private final JPanel sourcePanel = new JPanel(null);
  private final JLabel sourceLabel = new JLabel("Source File");
  private final JComboBox sourceCombo = new JComboBox(P_SipFlow.SOURCE_FILE_CHOICES);

  private final JPanel messagePanel = new JPanel(null);
  private final JLabel messageLabel = new JLabel("Message");
  private final JScrollPane messageScroll = new SSEJScrollPane();
  private final JTextArea messageArea = new JTextArea();

  private final JPanel contentTypePanel = new JPanel(null);
  private final JLabel contentTypeLabel = new JLabel("Content-Type");
  /**
   * Accepts printable ASCII only. validateInputs also caps the text at 128 characters.
   */
  private final RegExTextField contentTypeField = new RegExTextField("[\\x20-\\x7E]", 128);

  private final JPanel autoIncPanel = new JPanel(null);
  private final JLabel autoIncLabel = new JLabel("DTMF String (Auto-Incrementable)");
  /**
   * Beyond plain DTMF characters it allows parentheses, N, slash and space for the pattern that
   * autoIncButton edits. SipFlowEditorPanel.IsValidDtmfAutoIncrement decides whether the text is
   * valid.
   */
  private final RegExTextField autoIncField = new RegExTextField("[*#\\(\\)N/ 0-9A-D]*");
  private final AutoIncrementWizardButton autoIncButton;

  private final JPanel dtmfTimesPanel = new JPanel(null);
  private final JLabel dtmfTimesLabel = new JLabel("DTMF Duration (ms)");
  /**
   * A comma list of durations, or a single value. It is checked together with the auto-increment
   * pattern, because that pattern's group count is passed on to the durations check.
   */
  private final RegExTextField dtmfTimesField = new RegExTextField("[0-9,]*");

  private final JPanel eventPanel = new JPanel(null);
  private final JLabel eventLabel = new JLabel("Event");
  private final RegExTextField eventField = new RegExTextField("[\\x20-\\x7E]", 128);

  private final JPanel subStatePanel = new JPanel(null);
  private final JLabel subStateLabel = new JLabel("Subscription State");
  private final RegExTextField subStateField = new RegExTextField("[\\x20-\\x7E]", 128);

  private final JPanel expiresPanel = new JPanel(null);
  private final JLabel expiresLabel = new JLabel("Expires (s)");
  private final LongTextField expiresField = new LongTextField(10, false);

  private final JPanel tmgiOpPanel = new JPanel(null);
  private final JLabel tmgiOpLabel = new JLabel("TMGI Operation");
  private final JComboBox tmgiOpCombo = new JComboBox(P_SipFlow.TMGI_OPERATIONS);

  private final JPanel mbmsPanel = new JPanel(null);
  private final JLabel mbmsLabel = new JLabel("MBMS Bearer Operation");
  private final JComboBox mbmsCombo = new JComboBox(P_SipFlow.MBMS_BEARER_OPERATIONS);

  private final JPanel resourcePanel = new JPanel(null);
  private final JLabel resourceLabel = new JLabel("Resource List");
  /**
   * Editable list of resources. saveProperties joins them with commas into RESOURCE_LIST, and
   * validateInputs rejects the joined text when it is longer than 2560 characters.
   */
  private final ResourceListPanel resourceList = new ResourceListPanel("Resource", "[\\x20-\\x7E]", 5);

  private final JPanel xmlPanel = new JPanel(null);
  private final JLabel xmlLabel = new JLabel("XML Body Type");
  private final JComboBox xmlCombo = new JComboBox(P_SipFlow.XML_BODY_TYPES);

  private final JPanel deviceIdPanel = new JPanel(null);
  private final JLabel deviceIdLabel = new JLabel("Device ID Type");
  private final JComboBox deviceIdCombo = new JComboBox(P_SipFlow.DEVICE_ID_TYPES);

  private final JPanel locationPanel = new JPanel(null);
  private final JLabel locationLabel = new JLabel("Location Type");
  /**
   * Any is exclusive of the other three boxes. actionPerformed clears the others when Any is
   * ticked, and clears Any when any other box is ticked.
   */
  private final JCheckBox anyCheck = new JCheckBox("Any");
  private final JCheckBox civicCheck = new JCheckBox("Civic");
  private final JCheckBox geodeticCheck = new JCheckBox("Geodetic");
  private final JCheckBox uriCheck = new JCheckBox("URI");

  private final JPanel allocPanel = new JPanel(null);
  private final JLabel allocLabel = new JLabel("Number of Allocations");
  private final LongTextField allocField = new LongTextField(1, false);

  private final JPanel tmgiIndexPanel = new JPanel(null);
  private final JLabel tmgiIndexLabel = new JLabel("TMGI Index(es)");
  private final RegExTextField tmgiIndexField = new RegExTextField("[0-9,]");

  private final JPanel callIdPanel = new JPanel(null);
  private final JCheckBox callIdCheck = new JCheckBox("Call ID Number");
  /**
   * Enabled only while callIdCheck is ticked. When the box is unticked, saveProperties writes
   * CALL_ID_NUM as 0 instead of the field's text.
   */
  private final LongTextField callIdField = new LongTextField(7, false);

  private final JPanel referPanel = new JPanel(null);
  private final JCheckBox referCheck = new JCheckBox("Refer Method");
  /**
   * Saved as a 1-based number: the selected index plus 1 when referCheck is ticked, and 0 when it
   * is not.
   */
  private final JComboBox referCombo = new JComboBox(P_SipFlow.REFER_METHODS);

  private final JPanel targetPanel = new JPanel(null);
  private final JLabel targetLabel = new JLabel("Target");
  private final JComboBox targetCombo = new JComboBox(P_SipFlow.GROUP_MGMT_TARGETS);

  private final JPanel actionPanel = new JPanel(null);
  private final JLabel actionLabel = new JLabel("Action");
  private final JComboBox actionCombo = new JComboBox(P_SipFlow.GROUP_MGMT_ACTIONS);

  private final JPanel dataPanel = new JPanel(null);
  private final JLabel dataLabel = new JLabel("Data");
  private final RegExTextField dataField = new RegExTextField("[\\x20-\\x7E]", 256);

  private final JPanel pointXPanel = new JPanel(null);
  private final JLabel pointXLabel = new JLabel("Point-X");
  private final DoubleTextField pointXField = new DoubleTextField();

  private final JPanel pointYPanel = new JPanel(null);
  private final JLabel pointYLabel = new JLabel("Point-Y");
  private final DoubleTextField pointYField = new DoubleTextField();

  private final JPanel radiusPanel = new JPanel(null);
  private final JLabel radiusLabel = new JLabel("Circle Radius");
  private final DoubleTextField radiusField = new DoubleTextField();

  private final JPanel rtpPanel = new JPanel(null);
  private final JLabel rtpLabel = new JLabel("RTP Voice DMF");
  private final JComboBox rtpCombo = new JComboBox(P_SipFlow.RTP_VOICE_CHOICES);


  /**
   * These sections share the voice analysis combo. IvrPromptSection, RepeatPlayCountSection and
   * SttAsrThresholdSection register listeners on it in their constructors, so voiceAnalysis must
   * be initialised before them, which the field order here ensures.
   */
  private final VoiceAnalysisSection voiceAnalysis = new VoiceAnalysisSection();
  private final IvrPromptSection ivrPrompt = new IvrPromptSection(voiceAnalysis.combo);
  private final PrefixStringSection prefixString = new PrefixStringSection();
  private final DestNumPrefSection destNumPref = new DestNumPrefSection();
  private final CallLegForkSection callLegFork = new CallLegForkSection();
  /**
   * Used only by the class 4 row, and shown only when the action carries ALL_SYNC. Unlike its
   * neighbours it is not private.
   */
  final JCheckBox syncCheck = new JCheckBox("Sync");
  private final RepeatPlayCountSection repeatPlay = new RepeatPlayCountSection(voiceAnalysis);
  private final SttAsrThresholdSection sttAsr = new SttAsrThresholdSection(voiceAnalysis);

  /**
   * Comma-separated value text written as MEDIA_CHOICE, and also as RTP_VOICE_DMF. initFields
   * seeds it from the step, the media dialog's OK replaces it (-1 for All, 0 for None), and
   * validateInputs overwrites it from the RTP combo. saveProperties then reads it.
   */
  private String mediaChoice = "";

  /**
   * Private, so callers go through showEditDialog, which passes a null action, or
   * showProvisionalDialog. Any exception during layout or initFields is printed and swallowed.
   * When that happens the dialog still opens, with the panels filled only up to the point of
   * failure.
   */
  private ActionOptionsPanel(final P_SipFlow flowParam, final P_SipFlow.Step stepParam, final P_SipFlow.Action actionParam, final int protId) {
    protocol = DefaultSipFlowStore.Instance(protId);
    this.flow = flowParam;
    this.step = stepParam;
    this.action = actionParam;

    // With no action, or a non-provisional one, the step's action supplies the class id and the
    // header labels. Only a provisional action overrides both.
    if (action == null || !action.isProvisional()) {
      actionClassId = step.action.classId;
      infoPanel.add(new JLabel("Action Name: " + step.action.name, SwingConstants.LEFT));
      infoPanel.add(new JLabel("Description:  " + step.action.notes, SwingConstants.LEFT));
    } else {
      actionClassId = action.classId;
      infoPanel.add(new JLabel("Action Name: " + action.name, SwingConstants.LEFT));
      infoPanel.add(new JLabel("Description:  " + action.notes, SwingConstants.LEFT));
    }

    // Bound to autoIncField, which the field initialisers have already created by the time the
    // constructor body runs.
    autoIncButton = new AutoIncrementWizardButton(SipFlowEditorPanel.DTMF_AUTO_INCR_ATTR, autoIncField);

    // Only the first B-Caller group is considered
    P_SipFlow.Caller match = null;
    // With MAX_B_CALLERS not positive the search is skipped, so subsPerGroup stays 0 and no row
    // gets sub-index controls.
    if (SipFlowEditorPanel.MAX_B_CALLERS.intValue() > 0) {
      for (P_SipFlow.Caller c : flow.callerObjs) {
        if ("B".equals(c.name)) {
          match = c;
          break;
        }
      }
    }
    subsPerGroup = match != null ? match.numSubsPerGroup : 0;

    try {

      setLayout(new BorderLayout());
      add(topPanel, BorderLayout.NORTH);
      topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));

      // topPanel is a vertical BoxLayout, so the order of these adds is the top-to-bottom order in
      // the dialog. Every panel is added here, and initFields later hides those the action does
      // not use.
      topPanel.add(infoPanel);
      topPanel.add(noteLabel);
      topPanel.add(mediaPanel);
      topPanel.add(voiceAnalysis.panel);
      topPanel.add(rtpPanel);
      topPanel.add(roleContainer);
      topPanel.add(fileServerPanel);
      topPanel.add(httpPanel);
      topPanel.add(sourcePanel);
      topPanel.add(serviceCodePanel);
      topPanel.add(waitPanel);
      topPanel.add(sendPanel);
      topPanel.add(qualPanel);
      topPanel.add(tone1Panel);
      topPanel.add(tone2Panel);
      topPanel.add(dtmfPanel);
      topPanel.add(autoIncPanel);
      topPanel.add(dtmfTimesPanel);
      topPanel.add(contentTypePanel);
      topPanel.add(messagePanel);
      topPanel.add(ivrPrompt.panel);
      topPanel.add(eventPanel);
      topPanel.add(subStatePanel);
      topPanel.add(expiresPanel);
      topPanel.add(mbmsPanel);
      topPanel.add(tmgiOpPanel);
      topPanel.add(resourcePanel);
      topPanel.add(xmlPanel);
      topPanel.add(deviceIdPanel);
      topPanel.add(locationPanel);
      topPanel.add(allocPanel);
      topPanel.add(tmgiIndexPanel);
      topPanel.add(callIdPanel);
      topPanel.add(referPanel);
      topPanel.add(targetPanel);
      topPanel.add(actionPanel);
      topPanel.add(dataPanel);
      topPanel.add(pointXPanel);
      topPanel.add(pointYPanel);
      topPanel.add(radiusPanel);
      topPanel.add(prefixString.panel);
      topPanel.add(destNumPref.panel);
      topPanel.add(callLegFork.panel);
      topPanel.add(repeatPlay.panel);
      topPanel.add(sttAsr.panel);

      // The FlowLayout adjustments apply to the panel's initial layout. The layout is then
      // replaced by a vertical BoxLayout, so the two header labels end up stacked.
      FlowLayout fl = (FlowLayout) infoPanel.getLayout();
      fl.setAlignment(FlowLayout.LEFT);
      fl.setVgap(2);
      fl.setHgap(2);
      infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
      infoPanel.setPreferredSize(new Dimension(150, 55));

      mediaPanel.add(mediaLabel);
      mediaPanel.add(mediaField);
      StyleUtil.Apply(mediaField);
      StyleUtil.Apply(mediaLabel);

      mediaField.setBounds(95, 5, 125, 20);
      // Read-only. Its text changes only through the media dialog behind mediaButton, which
      // updates mediaChoice at the same time.
      mediaField.setEditable(false);

      mediaPanel.add(mediaButton);
      StyleUtil.Apply(mediaButton);
      mediaButton.addActionListener(this);
      mediaButton.setBounds(220, 5, 30, 20);

      mediaLabel.setBounds(5, 5, 70, 20);
      mediaPanel.setPreferredSize(new Dimension(250, 25));

      rtpPanel.add(rtpLabel);
      rtpPanel.add(rtpCombo);
      StyleUtil.Apply(rtpCombo);
      StyleUtil.Apply(rtpLabel);

      rtpCombo.setBounds(140, 5, 90, 20);
      rtpCombo.setEditable(false);

      rtpLabel.setBounds(5, 5, 125, 20);
      rtpPanel.setPreferredSize(new Dimension(250, 25));


      serviceCodePanel.add(serviceCodeLabel);
      serviceCodePanel.add(serviceCodeField);
      StyleUtil.Apply(serviceCodeField);
      StyleUtil.Apply(serviceCodeLabel);

      serviceCodeField.setBounds(165, 5, 65, 20);
      serviceCodeLabel.setBounds(15, 5, 120, 20);
      serviceCodePanel.setPreferredSize(new Dimension(250, 25));

      fileServerPanel.add(fileServerLabel);
      fileServerPanel.add(fileServerCombo);
      httpPanel.add(httpLabel);
      httpPanel.add(httpCombo);
      StyleUtil.Apply(httpLabel);
      StyleUtil.Apply(httpCombo);
      StyleUtil.Apply(fileServerLabel);
      StyleUtil.Apply(fileServerCombo);

      fileServerCombo.setBounds(105, 5, 125, 20);
      fileServerLabel.setBounds(15, 5, 70, 20);
      httpCombo.setBounds(105, 5, 125, 20);
      httpLabel.setBounds(15, 5, 70, 20);
      httpPanel.setPreferredSize(new Dimension(250, 55));
      fileServerPanel.setPreferredSize(new Dimension(250, 55));

      sourcePanel.add(sourceLabel);
      sourcePanel.add(sourceCombo);
      StyleUtil.Apply(sourceLabel);
      StyleUtil.Apply(sourceCombo);

      sourceCombo.setBounds(105, 5, 125, 20);
      sourceLabel.setBounds(15, 5, 70, 20);
      sourcePanel.setPreferredSize(new Dimension(250, 25));

      StyleUtil.Apply(noteLabel);
      noteLabel.setPreferredSize(new Dimension(200, 20));

      tone1Panel.add(tone1Label);
      tone1Panel.add(tone1Field);
      StyleUtil.Apply(tone1Field);
      StyleUtil.Apply(tone1Label);

      tone1Field.setBounds(165, 5, 65, 20);
      tone1Label.setBounds(15, 5, 120, 20);
      tone1Panel.setPreferredSize(new Dimension(250, 25));

      tone2Panel.add(tone2Label);
      tone2Panel.add(tone2Field);
      StyleUtil.Apply(tone2Label);
      StyleUtil.Apply(tone2Field);

      tone2Field.setBounds(165, 5, 65, 20);
      tone2Label.setBounds(15, 5, 120, 20);
      tone2Panel.setPreferredSize(new Dimension(250, 25));

      waitPanel.add(waitLabel);
      waitPanel.add(waitField);
      StyleUtil.Apply(waitField);
      StyleUtil.Apply(waitLabel);

      waitField.setBounds(165, 5, 65, 20);
      waitLabel.setBounds(15, 5, 130, 20);
      waitPanel.setPreferredSize(new Dimension(250, 25));

      sendPanel.add(sendLabel);
      sendPanel.add(sendField);
      StyleUtil.Apply(sendField);
      StyleUtil.Apply(sendLabel);

      sendField.setBounds(165, 5, 65, 20);
      sendLabel.setBounds(15, 5, 130, 20);
      sendPanel.setPreferredSize(new Dimension(250, 25));

      qualPanel.add(qualLabel);
      qualPanel.add(qualField);
      StyleUtil.Apply(qualField);
      StyleUtil.Apply(qualLabel);

      qualField.setBounds(165, 5, 65, 20);
      qualLabel.setBounds(15, 5, 150, 20);
      qualPanel.setPreferredSize(new Dimension(250, 25));

      dtmfPanel.add(dtmfLabel);
      dtmfPanel.add(dtmfField);
      StyleUtil.Apply(dtmfField);
      StyleUtil.Apply(dtmfLabel);

      dtmfField.setBounds(25, 30, 250, 20);
      dtmfLabel.setBounds(15, 5, 175, 20);
      dtmfPanel.setPreferredSize(new Dimension(275, 50));

      autoIncPanel.add(autoIncLabel);
      autoIncPanel.add(autoIncField);
      autoIncPanel.add(autoIncButton);
      StyleUtil.Apply(autoIncField);
      StyleUtil.Apply(autoIncLabel);
      StyleUtil.Apply(autoIncButton);

      autoIncLabel.setBounds(15, 5, 250, 20);
      autoIncField.setBounds(25, 30, 250, 20);
      autoIncButton.setBounds(275, 30, 25, 20);
      autoIncPanel.setPreferredSize(new Dimension(275, 50));

      dtmfTimesPanel.add(dtmfTimesLabel);
      dtmfTimesPanel.add(dtmfTimesField);
      StyleUtil.Apply(dtmfTimesField);
      StyleUtil.Apply(dtmfTimesLabel);

      dtmfTimesField.setBounds(25, 30, 250, 20);
      dtmfTimesLabel.setBounds(15, 5, 175, 20);
      dtmfTimesPanel.setPreferredSize(new Dimension(275, 50));

      messagePanel.add(messageLabel);
      messagePanel.add(messageScroll);
      messageScroll.setViewportView(messageArea);
      StyleUtil.Apply(messageLabel);
      StyleUtil.Apply(messageArea);
      messageArea.setFont(StyleUtil.SMALL_FONT);

      messageScroll.setBounds(25, 30, 250, 90);
      messageLabel.setBounds(15, 5, 175, 20);
      messagePanel.setPreferredSize(new Dimension(275, 125));

      contentTypePanel.add(contentTypeLabel);
      contentTypePanel.add(contentTypeField);
      StyleUtil.Apply(contentTypeLabel);
      StyleUtil.Apply(contentTypeField);

      contentTypeField.setBounds(25, 30, 250, 20);
      contentTypeLabel.setBounds(15, 5, 175, 20);
      contentTypePanel.setPreferredSize(new Dimension(275, 50));

      // The tooltips state the same ranges that validateInputs enforces. For example, 0.0 to
      // 3600.0 seconds applies to the three time fields and 300 to 3400 Hz applies to the tones.
      serviceCodeField.setToolTipText("Service Code must be *0 to *9999, e.g. *72, *73, *210");
      waitField.setToolTipText(Strings.GTEandLTE("Wait Time (s)", "0.0", "3600.0"));
      sendField.setToolTipText(Strings.GTEandLTE("Send Time (s)", "0.0", "3600.0"));
      qualField.setToolTipText(Strings.GTEandLTE("Qualification Time (s)", "0.0", "3600.0"));
      tone1Field.setToolTipText(Strings.GTEandLTE("Tone 1 (Hz)", "300", "3400"));
      tone2Field.setToolTipText(Strings.GTEandLTE("Tone 2 (Hz)", "300", "3400") + " or 0/single-tone");
      dtmfField.setToolTipText("DTMF String must be 1 to 32 DTMF Characters (0-9ABCD*#)");
      autoIncField.setToolTipText("DTMF String must be 1 to 32 DTMF Characters (0-9ABCD*#)");
      dtmfTimesField.setToolTipText("DTMF Duration must be CSV list of each digit's durations in ms (e.g. 32,33,55), or a single value to apply to all");
      messageArea.setToolTipText("Message must be " + 0 + " to " + "128" + " characters");
      contentTypeField.setToolTipText("Content-Type must be " + 0 + " to " + "128" + " characters");

      eventPanel.add(eventLabel);
      eventPanel.add(eventField);
      StyleUtil.Apply(eventField);
      StyleUtil.Apply(eventLabel);

      eventField.setBounds(145, 5, 155, 20);
      eventLabel.setBounds(15, 5, 120, 20);
      eventPanel.setPreferredSize(new Dimension(250, 25));

      subStatePanel.add(subStateLabel);
      subStatePanel.add(subStateField);
      StyleUtil.Apply(subStateField);
      StyleUtil.Apply(subStateLabel);

      subStateField.setBounds(145, 5, 155, 20);
      subStateLabel.setBounds(15, 5, 120, 20);
      subStatePanel.setPreferredSize(new Dimension(250, 25));

      expiresPanel.add(expiresLabel);
      expiresPanel.add(expiresField);
      StyleUtil.Apply(expiresField);
      StyleUtil.Apply(expiresLabel);

      expiresField.setBounds(145, 5, 155, 20);
      expiresLabel.setBounds(15, 5, 120, 20);
      expiresPanel.setPreferredSize(new Dimension(250, 25));

      tmgiOpPanel.add(tmgiOpLabel);
      tmgiOpPanel.add(tmgiOpCombo);
      StyleUtil.Apply(tmgiOpLabel);
      StyleUtil.Apply(tmgiOpCombo);

      tmgiOpCombo.setBounds(165, 5, 105, 20);
      // Changing the TMGI operation shows or hides the allocation and index panels in
      // actionPerformed. Because saveProperties writes only visible panels, this choice also
      // decides which of TMGI_NUM_ALLOC and TMGI_INDEXES is saved.
      tmgiOpCombo.addActionListener(this);

      tmgiOpLabel.setBounds(15, 5, 150, 20);
      tmgiOpPanel.setPreferredSize(new Dimension(250, 25));

      mbmsPanel.add(mbmsLabel);
      mbmsPanel.add(mbmsCombo);
      StyleUtil.Apply(mbmsLabel);
      StyleUtil.Apply(mbmsCombo);

      mbmsCombo.setBounds(165, 5, 105, 20);
      mbmsCombo.addActionListener(this);

      mbmsLabel.setBounds(15, 5, 150, 20);
      mbmsPanel.setPreferredSize(new Dimension(250, 25));

      resourcePanel.add(resourceLabel);
      resourcePanel.add(resourceList);
      StyleUtil.Apply(resourceLabel);

      resourceList.setBounds(15, 30, 530, 120);
      resourceLabel.setBounds(15, 5, 120, 20);
      resourcePanel.setPreferredSize(new Dimension(550, 155));

      StyleUtil.Apply(xmlLabel);
      xmlLabel.setBounds(15, 5, 160, 20);
      xmlPanel.add(xmlLabel);
      StyleUtil.Apply(xmlCombo);
      xmlPanel.add(xmlCombo);
      xmlCombo.setBounds(150, 5, 225, 20);
      xmlPanel.setPreferredSize(new Dimension(250, 25));

      StyleUtil.Apply(deviceIdLabel);
      deviceIdLabel.setBounds(15, 5, 160, 20);
      deviceIdPanel.add(deviceIdLabel);
      StyleUtil.Apply(deviceIdCombo);
      deviceIdPanel.add(deviceIdCombo);
      deviceIdCombo.setBounds(175, 5, 100, 20);
      deviceIdPanel.setPreferredSize(new Dimension(275, 25));


      locationPanel.setPreferredSize(new Dimension(275, 50));
      StyleUtil.Apply(locationLabel);
      locationLabel.setBounds(15, 5, 160, 20);
      locationPanel.add(locationLabel);
      StyleUtil.Apply(anyCheck);
      anyCheck.setBounds(175, 5, 100, 20);
      // The location boxes share this panel's listener, which keeps Any exclusive of Civic,
      // Geodetic and URI.
      anyCheck.addActionListener(this);
      locationPanel.add(anyCheck);
      StyleUtil.Apply(civicCheck);
      civicCheck.setBounds(275, 5, 100, 20);
      civicCheck.addActionListener(this);
      locationPanel.add(civicCheck);
      StyleUtil.Apply(geodeticCheck);
      geodeticCheck.setBounds(175, 30, 100, 20);
      geodeticCheck.addActionListener(this);
      locationPanel.add(geodeticCheck);
      StyleUtil.Apply(uriCheck);
      uriCheck.setBounds(275, 30, 100, 20);
      uriCheck.addActionListener(this);
      locationPanel.add(uriCheck);

      allocPanel.setPreferredSize(new Dimension(250, 25));
      StyleUtil.Apply(allocLabel);
      allocLabel.setBounds(15, 5, 150, 20);
      allocPanel.add(allocLabel);
      StyleUtil.Apply(allocField);
      allocField.setBounds(165, 5, 65, 20);
      allocField.setToolTipText(Strings.GTEandLTE("TMGI Allocations", "1", "5"));
      allocPanel.add(allocField);

      tmgiIndexPanel.setPreferredSize(new Dimension(250, 25));
      StyleUtil.Apply(tmgiIndexLabel);
      tmgiIndexLabel.setBounds(15, 5, 150, 20);
      tmgiIndexPanel.add(tmgiIndexLabel);
      StyleUtil.Apply(tmgiIndexField);
      tmgiIndexField.setBounds(165, 5, 150, 20);
      tmgiIndexField.setToolTipText("A comma separated list of integers");
      tmgiIndexPanel.add(tmgiIndexField);


      callIdPanel.setPreferredSize(new Dimension(250, 25));
      StyleUtil.Apply(callIdCheck);
      callIdCheck.setBounds(15, 5, 150, 20);
      callIdPanel.add(callIdCheck);
      callIdCheck.addActionListener(this);
      StyleUtil.Apply(callIdField);
      callIdField.setBounds(165, 5, 55, 20);
      callIdField.setToolTipText("Unique ID for the Call, 1-9999999. 0=unchecked");
      callIdPanel.add(callIdField);

      referPanel.setPreferredSize(new Dimension(250, 25));
      StyleUtil.Apply(referCheck);
      referCheck.setBounds(15, 5, 150, 20);
      referPanel.add(referCheck);
      referCheck.addActionListener(this);
      StyleUtil.Apply(referCombo);
      referCombo.setBounds(165, 5, 150, 20);
      referCombo.setToolTipText("NONE/0, INVITE/1, REFER/2, BYE/3");
      referPanel.add(referCombo);

      targetPanel.setPreferredSize(new Dimension(250, 25));
      StyleUtil.Apply(targetLabel);
      targetLabel.setBounds(15, 5, 150, 20);
      targetPanel.add(targetLabel);
      callIdCheck.addActionListener(this);
      StyleUtil.Apply(targetCombo);
      targetCombo.setBounds(165, 5, 120, 20);
      targetPanel.add(targetCombo);

      actionPanel.setPreferredSize(new Dimension(250, 25));
      StyleUtil.Apply(actionLabel);
      actionLabel.setBounds(15, 5, 150, 20);
      actionPanel.add(actionLabel);
      StyleUtil.Apply(actionCombo);
      actionCombo.setBounds(165, 5, 120, 20);
      actionPanel.add(actionCombo);

      dataPanel.setPreferredSize(new Dimension(275, 25));
      StyleUtil.Apply(dataLabel);
      dataLabel.setBounds(15, 5, 75, 20);
      dataPanel.add(dataLabel);
      StyleUtil.Apply(dataField);
      dataField.setBounds(85, 5, 250, 20);
      dataField.setToolTipText("Data to apply to action, up to 256 ASCII characters");
      dataPanel.add(dataField);

      pointXPanel.setPreferredSize(new Dimension(275, 25));
      StyleUtil.Apply(pointXLabel);
      pointXLabel.setBounds(15, 5, 120, 20);
      pointXPanel.add(pointXLabel);
      StyleUtil.Apply(pointXField);
      pointXField.setBounds(165, 5, 65, 20);
      pointXField.setToolTipText("An X coordinate");
      pointXPanel.add(pointXField);

      pointYPanel.setPreferredSize(new Dimension(275, 25));
      StyleUtil.Apply(pointYLabel);
      pointYLabel.setBounds(15, 5, 120, 20);
      pointYPanel.add(pointYLabel);
      StyleUtil.Apply(pointYField);
      pointYField.setBounds(165, 5, 65, 20);
      pointYField.setToolTipText("A Y coordinate");
      pointYPanel.add(pointYField);

      radiusPanel.setPreferredSize(new Dimension(275, 25));
      StyleUtil.Apply(radiusLabel);
      radiusLabel.setBounds(15, 5, 120, 20);
      radiusPanel.add(radiusLabel);
      StyleUtil.Apply(radiusField);
      radiusField.setBounds(165, 5, 65, 20);
      radiusField.setToolTipText(Strings.GTE("Radius", "0.0"));
      radiusPanel.add(radiusField);

      // Must run after every panel has been built and added. It fills the editors and sets the
      // visibility that validateInputs and saveProperties later rely on.
      initFields();

      // F1 and Ctrl+F1 open the SIP action editor help page. They are bound in the
      // WHEN_IN_FOCUSED_WINDOW input map, so they work from any field in the dialog.
      AbstractAction openHelp = new AbstractAction() {
        @Override
        public final void actionPerformed(final ActionEvent ae) {
          MainMenu.getInstance().loadWebPage("help/params/ims/sip_control.htm#SIP_Action_Editor", "_blank");
        }
      };
      getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
      getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
      getActionMap().put("openHelp", openHelp);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Dispatches on the event source. Besides user events, initFields calls it directly with
   * anyCheck as the source to apply the Any rule after loading, and programmatic selections on the
   * TMGI and MBMS combos can also reach it.
   */
  @Override
  public final void actionPerformed(final ActionEvent ae) {
    Object w = ae.getSource();
    // The media selector only reads the MEDIA_CHOICE entry and records the choice in
    // mediaChoice when OK is pressed. saveProperties later rebuilds it from mediaChoice.
    if (w == mediaButton) {
      JPanel panel = mediaPanel;
      JTextField tf = mediaField;
      String propName = "MEDIA_CHOICE";
      // The dialog reads the properties of the step's own action, even when the panel was opened
      // for a provisional action.
      List<String[]> properties = step.action.properties;
      panel.setVisible(true);
      String[] choices = null;
      String[] property = null;
      // The loop does not stop at the first match, so if MEDIA_CHOICE appears more than once, the
      // last entry wins.
      for (String[] p : properties) {
        if (propName.equals(p[0])) {
          property = p;
          choices = p[1].split(",");
        }
      }
      // A missing MEDIA_CHOICE entry stands in as "-1" (all); the step's properties are not
      // changed here.
      if (property == null) {
        property = new String[]{propName, String.valueOf(-1)};
      }
      if (choices == null) {
        // Without a stored entry the dialog opens with All ticked, because the choice list then
        // holds only MEDIA_ALL.value.
        choices = new String[]{P_SipFlow.MEDIA_ALL.value};
      }
      ClientLog.log("SAEP.MediaSelector " + property);
      JPanel mainPanel = new JPanel(new BorderLayout());

      JPanel radios = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

      JRadioButton rbAll = new JRadioButton("All");
      JRadioButton rbNone = new JRadioButton("None");
      JRadioButton rbSelected = new JRadioButton("Selected");
      ButtonGroup bg = new ButtonGroup();
      radios.add(rbAll);
      radios.add(rbNone);
      radios.add(rbSelected);
      mainPanel.add(radios, BorderLayout.NORTH);
      bg.add(rbAll);
      bg.add(rbNone);
      bg.add(rbSelected);
      // The first All or None value found sets its radio and stops the loop. A list of specific
      // values leaves both radios clear until the item loop below ticks Selected.
      for (String s : choices) {
        if (P_SipFlow.MEDIA_ALL.value.equals(s)) {
          rbAll.setSelected(true);
          break;
        } else if (P_SipFlow.MEDIA_NONE.value.equals(s)) {
          rbNone.setSelected(true);
          break;
        }
      }
      DefaultListModel<MediaItem> model = new DefaultListModel<MediaItem>();
      // The first two entries of MEDIA_CHOICES are not offered as list items; only the entries
      // from index 2 onward are.
      for (int i = 2; i < P_SipFlow.MEDIA_CHOICES.length; ++i) {
        MediaItem item = new MediaItem(P_SipFlow.MEDIA_CHOICES[i]);
        // An item is checked when its value is among the stored choices, and that also ticks
        // Selected, which clears All through the button group. While All is ticked every item is
        // checked. Example: stored text 3,5 ticks Selected and checks the items whose values are 3
        // and 5.
        for (String s : choices) {
          if (item.option.value.equals(s)) {
            item.checked = true;
            rbSelected.setSelected(true);
          } else if (rbAll.isSelected()) {
            item.checked = true;
          }
        }
        model.addElement(item);
      }
      JList<MediaItem> list = new JList<MediaItem>(model);
      list.setCellRenderer(new MediaCellRenderer());
      list.addMouseListener(new MediaItemToggler(this, list, model));

      JScrollPane sp = new JScrollPane();
      sp.setViewportView(list);
      sp.setPreferredSize(new Dimension(50, 125));
      mainPanel.add(sp, BorderLayout.CENTER);

      rbAll.addActionListener(new MediaAllListener(this, list, model));

      rbNone.addActionListener(new MediaNoneListener(this, list, model));

      rbSelected.addActionListener(new MediaSelectedListener(this, list));

      // The item list can be edited only in Selected mode. The radio listeners, which are given
      // the list, change this when the user switches modes.
      list.setEnabled(rbSelected.isSelected());
      int r = JOptionPane.showConfirmDialog(panel, mainPanel, "Select Media for this Action",
              JOptionPane.OK_CANCEL_OPTION,
              JOptionPane.PLAIN_MESSAGE);

      // Builds a display string and a value string in parallel. Example: checking items named X
      // and Y with values 3 and 5 gives the text X,Y and the value 3,5. All gives -1 and None
      // gives 0.
      if (r == JOptionPane.OK_OPTION) {
        String choiceText = "";
        String choiceValue = "";
        if (rbAll.isSelected()) {
          choiceValue = "-1";
          choiceText = P_SipFlow.MEDIA_ALL.name;
        } else if (rbNone.isSelected()) {
          choiceValue = "0";
          choiceText = P_SipFlow.MEDIA_NONE.name;
        } else {
          for (int i = 0; i < model.size(); ++i) {
            MediaItem item = model.elementAt(i);
            if (item.checked) {
              if (choiceValue.length() > 0) {
                choiceText += ",";
                choiceValue += ",";
              }
              choiceText += item.option.name;
              choiceValue += item.option.value;
            }
          }
        }
        // Selected mode with nothing checked yields an empty value. It is stored as None rather
        // than as an empty MEDIA_CHOICE.
        if (choiceValue.length() == 0) {
          choiceText = P_SipFlow.MEDIA_NONE.name;
          choiceValue = P_SipFlow.MEDIA_NONE.value;
        }
        // Only mediaChoice and the read-only field change here. The step changes only if the main
        // dialog later ends with OK and saveProperties runs, so cancelling the main dialog
        // discards this choice.
        mediaChoice = choiceValue;
        tf.setText(choiceText);
        ClientLog.log("SAEP.MediaSelector OK " + choiceValue);
      } else {
        ClientLog.log("SAEP.MediaSelector Cancelled");
      }
    } else if (w == anyCheck || w == civicCheck || w == geodeticCheck || w == uriCheck) {
      // Ticking Any clears the other three boxes, and ticking any other box clears Any. Unticking
      // a box changes nothing else, so all four boxes can end up clear, and validateInputs rejects
      // that while the panel is shown.
      if (w == anyCheck) {
        if (anyCheck.isSelected()) {
          civicCheck.setSelected(false);
          geodeticCheck.setSelected(false);
          uriCheck.setSelected(false);
        }
      } else if (((JCheckBox) w).isSelected()) {
        anyCheck.setSelected(false);
      }
    } else if (w == tmgiOpCombo) {
      // Both visibilities are recomputed on every change. Allocation shows only the count,
      // Deallocation shows only the index list, and any other operation hides both.
      allocPanel.setVisible("Allocation".equals(tmgiOpCombo.getSelectedItem()));
      tmgiIndexPanel.setVisible("Deallocation".equals(tmgiOpCombo.getSelectedItem()));
    } else if (w == mbmsCombo) {
      // For MBMS, the index list shows only for Activate or Deactivate. The allocation panel is
      // left as it was.
      tmgiIndexPanel.setVisible("Activate".equals(mbmsCombo.getSelectedItem()) || "Deactivate".equals(mbmsCombo.getSelectedItem()));
    } else if (w == callIdCheck) {
      // The field is enabled only when the box is both enabled and ticked.
      callIdField.setEnabled(callIdCheck.isEnabled() && callIdCheck.isSelected());
    } else if (w == referCheck) {
      referCombo.setEnabled(referCheck.isEnabled() && referCheck.isSelected());
    }
  }

  /**
   * Perform any Validation of the stored values.
   * 
   * @return null if valid, otherwise return an error message to present to the
   *         user
   */
  @Override
  public final String validateInputs() {
    // Role checks come first, and their form depends on the action. Class 4 validates only its
    // wait time, from 0 to LongTextField.MAX_UINT32, and returns at once, so no option panel or
    // section is checked for it. getGTEandLTE signals failure by throwing, and the exception's
    // message becomes the error.
    if (actionClassId == 4) {
      try {
        subIndexFields[0].commitEdit();
        subIndexFields[0].getGTEandLTE("Wait Time (ms)", 0L, LongTextField.MAX_UINT32);
        return null;
      } catch (Exception ex) {
        return ex.getMessage();
      }
    } else if (step.action.isProvisional() || (action != null && action.isProvisional())) {
      // Provisional actions need a selection in each built combo, and no two combos may share an
      // index, because add returns false on a repeat. Example: two rows both on index 0 fail. On
      // success this branch returns null straight away, skipping the option panels.
      Set<Integer> providedSet = new HashSet<Integer>();
      for (int i = 0; i < roleCombos.length; ++i) {
        JComboBox<String> cb = roleCombos[i];
        if (cb != null) {
          if (cb.getSelectedIndex() < 0 || !providedSet.add(cb.getSelectedIndex())) {
            return "Invalid assignments, cannot assign same Caller to multiple Roles";
          }
        }
      }
      return null;
    } else {
      // Ordinary rows. Non-B callers go through assignments, where put returns the party that
      // already held that caller. When a B group has more than one subscriber, B rows are tracked
      // instead by allBCaller, the party using All, and indivSubs, the party holding each 1-based
      // sub-index. A clash becomes an error only if checkCallerConflict returns text for the pair.
      Map<String, String> assignments = new HashMap<String, String>();
      List<String> list = new ArrayList<String>();
      List<Long> startBSubIndexes = new ArrayList<Long>();
      List<Long> endBSubIndexes = new ArrayList<Long>();

      String allBCaller = null;
      String[] indivSubs = null;

      for (int i = 0; i < roleCombos.length; ++i) {
        JComboBox<String> cb = roleCombos[i];
        String callerName;
        if (cb != null) {
          // The party id comes from the label's component name, which buildRoleRows set to
          // role.partyId.
          String partyId = partyLabels[i].getName();
          callerName = cb.getItemAt(cb.getSelectedIndex());
          list.add(callerName);
          if (subsPerGroup > 1 && "B".equals(callerName)) {
            // A list-mode action always counts as All, whatever radio state the row has.
            if (step.action.bAsList || allRadios[i].isSelected()) {
              startBSubIndexes.add(0L);
              endBSubIndexes.add(0L);
              // A second All row is refused only if checkCallerConflict returns an error. An All
              // row after any individual sub-index has been claimed is always refused.
              if (allBCaller != null) {
                String errStr = checkCallerConflict(allBCaller, partyId, "Invalid assignments, cannot assign All B-Subscribers to multiple Roles");
                if (errStr != null) {
                  return errStr;
                }
              } else if (indivSubs != null) {
                return "Invalid assignments, cannot assign All and Individual B-Subscribers to multiple Roles";
              }
              allBCaller = partyId;
            } else {
              // subsPerGroup above 1 was derived from the first caller named B in this same list,
              // so the loop finds that caller, and c.numSubsPerGroup equals subsPerGroup.
              P_SipFlow.Caller c = new P_SipFlow.Caller();
              for (P_SipFlow.Caller cc : flow.callerObjs) {
                if ("B".equals(cc.name)) {
                  c = cc;
                  break;
                }
              }
              // Range mode. The text must split into exactly two numbers with start <= end, and
              // every index in between must lie from 1 to numSubsPerGroup; each one claims its
              // slot in indivSubs. Example with 5 subs: 2-4 claims slots 1 to 3, and a later row
              // with 4-5 collides at slot 3.
              if (step.action.bAsRange) {
                try {
                  rangeFields[i].commitEdit();
                } catch (ParseException pe) {
                  return "Invalid range: " + rangeFields[i].getText();
                }
                String[] parts = rangeFields[i].getString().split("-");
                if (parts.length != 2) {
                  return "Invalid range, should be start-end (e.g. 2-5)";
                }
                Long range1 = DataUtil.GetLong(parts[0]);
                Long range2 = DataUtil.GetLong(parts[1]);
                // A start of 0 gets past these checks but fails in the loop below, because index 0
                // is outside 1 to numSubsPerGroup. A start of 1 or more cannot follow an earlier
                // All row.
                if (range1 == null || range2 == null || range1 > range2) {
                  return "Invalid range, should be start-end (e.g. 2-5), min index is 1, start <= end, end < B-Caller Subs";
                } else if (range1 >= 1 && allBCaller != null) {
                  return "Invalid assignments, cannot assign All and Individual B-Subscribers to multiple Roles";
                }
                // Only the first and last index of the range are recorded as start and end. The
                // indexes in between are only claimed in indivSubs.
                for (Long r = range1; r <= range2; ++r) {
                  if (indivSubs == null) {
                    indivSubs = new String[c.numSubsPerGroup];
                  }
                  if (r >= 1 && r <= c.numSubsPerGroup) {
                    if (indivSubs[r.intValue() - 1] != null) {
                      String errStr = checkCallerConflict(indivSubs[r.intValue() - 1], partyId, "Invalid assignments, cannot assign same Caller (or B-Subscriber) to multiple Roles");
                      if (errStr != null) {
                        return errStr;
                      }
                    }
                    indivSubs[r.intValue() - 1] = partyId;
                    if (r == range1) {
                      startBSubIndexes.add(r);
                    }
                    if (r == range2) {
                      endBSubIndexes.add(r);
                    }
                  } else {
                    return "Must select a B-Caller Subscriber Index 1 to " + c.numSubsPerGroup + " (Max Subs for B-List)";
                  }
                }
              } else {
                // One@ mode claims a single slot. Example: index 3 with 5 subs per group claims
                // slot 2 and records 0 as its end.
                Long indiv = subIndexFields[i].getLong();
                if (indivSubs == null) {
                  indivSubs = new String[c.numSubsPerGroup];
                }
                // An empty field yields null, which is reported as an index error rather than
                // unboxed.
                if (indiv != null && indiv >= 1 && indiv <= c.numSubsPerGroup) {
                  if (indivSubs[indiv.intValue() - 1] != null) {
                    String errStr = checkCallerConflict(indivSubs[indiv.intValue() - 1], partyId, "Invalid assignments, cannot assign same Caller (or B-Subscriber) to multiple Roles");
                    if (errStr != null) {
                      return errStr;
                    }
                  }
                  indivSubs[indiv.intValue() - 1] = partyId;
                  startBSubIndexes.add(indiv);
                  endBSubIndexes.add(0L);
                } else {
                  return "Must select a B-Caller Subscriber Index 1 to " + c.numSubsPerGroup + " (Max Subs for B-List)";
                }
              }
              // Any individual B row that comes after an All row is also passed to
              // checkCallerConflict.
              if (allBCaller != null) {
                String errStr = checkCallerConflict(allBCaller, partyId, "Invalid assignments, cannot assign any B-Subscribers to multiple Roles");
                if (errStr != null) {
                  return errStr;
                }
              }
            }
          } else {
            // Keeps the latest party for each caller name. The party it replaces is checked for a
            // conflict with the current one.
            String otherRoleParty = assignments.put(callerName, partyId);
            if (otherRoleParty != null) {
              String errStr;
              if ((errStr = checkCallerConflict(otherRoleParty, partyId, "Invalid assignments, cannot assign same caller to multiple Roles")) != null) {
                return errStr;
              }
            }
          }
        }
      }
      // Any role other than NET, Any or ALL needs at least one row to have been read. With no rows
      // at all the assignments are rejected.
      for (P_SipFlow.Role role : step.roleObjs) {
        String party = role.name;
        if (!"NET".equalsIgnoreCase(party) && !"Any".equalsIgnoreCase(party) && !"ALL".equalsIgnoreCase(party)) {
          if (list.isEmpty()) {
            return "Invalid Assignments";
          }
        }
      }
    }

    // From here on, each option is checked only while its panel is visible, matching what
    // saveProperties writes. commitField first pushes the typed text into the field's value; on a
    // parse error the field keeps its last valid value, so the range check sees that value.
    if (serviceCodePanel.isVisible()) {
      commitField(serviceCodeField);
      String servCode = serviceCodeField.getText();
      // Example: *72 and *0 pass, while 72 and *12345 fail.
      if (servCode == null || !servCode.matches("[*][0-9]{1,4}")) {
        return "Invalid Service Code, must be *0 to *9999, e.g. *72, *73, *210";
      }
    }

    if (waitPanel.isVisible()) {
      commitField(waitField);
      Double waitVal = waitField.getDouble();
      if (waitVal == null || waitVal < 0.0d || waitVal > 3600.0d) {
        return Strings.GTEandLTE("Wait Time (s)", "0.0", "3600.0");
      }
    }

    if (sendPanel.isVisible()) {
      commitField(sendField);
      Double sendVal = sendField.getDouble();
      if (sendVal == null || sendVal < 0.0d || sendVal > 3600.0d) {
        return Strings.GTEandLTE("Send Time (s)", "0.0", "3600.0");
      }
    }

    if (qualPanel.isVisible()) {
      commitField(qualField);
      Double qualVal = qualField.getDouble();
      if (qualVal == null || qualVal < 0.0d || qualVal > 3600.0d) {
        return Strings.GTEandLTE("Qual Time (s)", "0.0", "3600.0");
      }
    }

    if (tone1Panel.isVisible()) {
      commitField(tone1Field);
      Long tone1Hz = tone1Field.getLong();
      if (tone1Hz == null || tone1Hz < 300L || tone1Hz > 3400L) {
        return Strings.GTEandLTE("Tone 1 (Hz)", "300", "3400");
      }
    }

    if (tone2Panel.isVisible()) {
      commitField(tone2Field);
      Long tone2Hz = tone2Field.getLong();
      // 0 is allowed as well as 300 to 3400. Example: 0 and 350 pass, 200 and 3500 fail.
      if (tone2Hz == null || (tone2Hz.longValue() != 0L && tone2Hz < 300L) || tone2Hz > 3400L) {
        return Strings.GTEandLTE("Tone 2 (Hz)", "300", "3400") + " or 0";
      }
    }

    if (dtmfPanel.isVisible()) {
      commitField(dtmfField);
      String dtmfStr = dtmfField.getText();
      if (dtmfStr == null || !dtmfStr.matches("[*#0-9A-D]{1,32}")) {
        return "Invalid DTMF String, must be 1-32 DTMF digits";
      }
    }

    // The pattern and the durations come from separate properties, so the action must carry both
    // or neither. IsValidDtmfAutoIncrement fills grps[0], which is passed with the trimmed
    // durations text to IsValidDtmfTimes.
    if (autoIncPanel.isVisible() != dtmfTimesPanel.isVisible()) {
      return "Invalid Action Definition, DTMF_AUTO_INCREMENT and DTMF_TIMES must be defined together";
    } else if (autoIncPanel.isVisible()) {
      int[] grps = new int[1];
      commitField(autoIncField);
      commitField(dtmfTimesField);
      String error = SipFlowEditorPanel.IsValidDtmfAutoIncrement(autoIncField.getText(), grps);
      if (error != null) {
        return error;
      }
      error = SipFlowEditorPanel.IsValidDtmfTimes(dtmfTimesField.getText().trim(), grps[0]);
      if (error != null) {
        return error;
      }
    }

    // The message area is a plain text area, so nothing is committed; only its length is limited,
    // to 128 characters.
    if (messagePanel.isVisible()) {
      String msg = messageArea.getText();
      if (msg == null || msg.length() > 128) {
        return "Invalid Message";
      }
    }

    if (contentTypePanel.isVisible()) {
      commitField(contentTypeField);
      String type = contentTypeField.getText();
      if (type == null || type.length() > 128) {
        return "Invalid Content-Type";
      }
    }

    if (eventPanel.isVisible()) {
      commitField(eventField);
      String event = eventField.getText();
      if (event == null || event.length() > 128) {
        return "Invalid Event";
      }
    }

    if (subStatePanel.isVisible()) {
      commitField(subStateField);
      String subState = subStateField.getText();
      if (subState == null || subState.length() > 128) {
        return "Invalid State";
      }
    }

    if (expiresPanel.isVisible()) {
      commitField(expiresField);
      Long expires = expiresField.getLong();
      if (expires == null || expires < 0L || expires > LongTextField.MAX_UINT32) {
        return Strings.GTEandLTE("Expires (s)", "0", String.valueOf(LongTextField.MAX_UINT32));
      }
    }

    if (tmgiOpPanel.isVisible()) {

    }

    if (mbmsPanel.isVisible()) {

    }

    // The joined form is the text saveProperties stores: resources separated by commas. Example: a
    // and bc join to a,bc, which has length 4.
    if (resourcePanel.isVisible()) {
      String errStr = resourceList.validateResources();
      if (errStr != null) {
        return "Invalid Resource List, " + errStr;
      }
      StringBuilder sb = new StringBuilder();
      for (String r : resourceList.getResources()) {
        if (sb.length() > 0) {
          sb.append(",");
        }
        sb.append(r);
      }
      if (sb.length() > 2560) {
        return "Invalid Resource List, too long, total length of all resources must be < 2560";
      }
    }

    if (xmlPanel.isVisible()) {

    }

    if (deviceIdPanel.isVisible()) {

    }

    // At least one location type is needed. Any counts on its own.
    if (locationPanel.isVisible()) {
      if (!anyCheck.isSelected() && !civicCheck.isSelected() && !geodeticCheck.isSelected() && !uriCheck.isSelected()) {
        return "Location Type required";
      }
    }

    if (allocPanel.isVisible()) {
      commitField(allocField);
      Long numAlloc = allocField.getLong();
      if (numAlloc == null || numAlloc < 1L || numAlloc > 5L) {
        return Strings.GTEandLTE("Number of Allocations", "1", "5");
      }
    }

    // Needs a comma list of integers from 1 to 5. Example: 1,3 passes, and ,1 fails the leading
    // comma check. 1,,3 fails because the empty middle part makes parseInt throw.
    if (tmgiIndexPanel.isVisible()) {
      commitField(tmgiIndexField);
      String indexes = tmgiIndexField.getText();
      if (indexes == null || indexes.length() == 0) {
        return "TMGI Index(es) is required";
      }
      if (indexes.startsWith(",") || indexes.endsWith(",")) {
        return "TMGI Index(es) cannot begin or end with a comma";
      }
      String[] values = indexes.split(",");
      for (int i = 0; i < values.length; i++) {
        try {
          int v = Integer.parseInt(values[i]);
          if (v <= 0 || v > 5) {
            return "TMGI Index(es) can contain values between 1 and 5, separated by commas";
          }
        } catch (Exception e) {
          return "TMGI Index(es) contains an invalid number format: " + values[i];
        }
      }
    }

    // The number is checked only while the box is ticked; an unticked box is saved as 0.
    if (callIdPanel.isVisible() && callIdCheck.isSelected()) {
      commitField(callIdField);
      Long callId = callIdField.getLong();
      if (callId == null || callId < 1L || callId > 9999999L) {
        return Strings.GTEandLTE("Call ID Number", "1", "9999999");
      }
    }

    if (referPanel.isVisible()) {

    }

    if (targetPanel.isVisible()) {

    }

    if (actionPanel.isVisible()) {

    }

    // Data is only committed; no further check is made here.
    if (dataPanel.isVisible()) {
      commitField(dataField);
    }

    if (pointXPanel.isVisible()) {
      commitField(pointXField);
      Double value = pointXField.getDouble();
      if (value == null) {
        return "Point-X is required";
      }
    }

    if (pointYPanel.isVisible()) {
      commitField(pointYField);
      Double value = pointYField.getDouble();
      if (value == null) {
        return "Point-Y is required";
      }
    }

    if (radiusPanel.isVisible()) {
      commitField(radiusField);
      Double value = radiusField.getDouble();
      if (value == null || value < 0.0d) {
        return Strings.GTE("Circle Radius", "0.0");
      }
    }

    // This has a side effect: the RTP selection becomes mediaChoice as index minus 1, and
    // saveProperties writes that as RTP_VOICE_DMF. Example: index 0 gives -1, and index 2 gives 1.
    if (rtpPanel.isVisible()) {
      mediaChoice = String.valueOf(rtpCombo.getSelectedIndex() - 1);
    }

    // The sections are asked in a fixed order and the first error stops the chain. A hidden
    // section returns null from getError.
    String err = voiceAnalysis.getError();
    if (err == null)
      err = ivrPrompt.getError();
    if (err == null)
      err = prefixString.getError();
    if (err == null)
      err = destNumPref.getError();
    if (err == null)
      err = callLegFork.getError();
    if (err == null)
      err = repeatPlay.getError();
    if (err == null)
      err = sttAsr.getError();

    return err;
  }

  /**
   * Passes this panel's class id with the two parties to
   * SipFlowEditorPanel.CheckDestAndConference. validateInputs treats a null result as permission
   * and any text as the error to show.
   */
  private String checkCallerConflict(String otherRoleParty, String partyId, String errStr) {
    return SipFlowEditorPanel.CheckDestAndConference(actionClassId, otherRoleParty, partyId, errStr);
  }

  /**
   * Works in three phases. It builds the role rows for the class, loads each property of
   * step.action into its editor and shows that panel only if the property is present, then lets
   * each section load. Several stored numbers are parsed with parseDouble or parseLong without a
   * guard, so a malformed value throws out to the constructor's catch and leaves the later panels
   * unloaded.
   */
  private void initFields() {
    switch (actionClassId) {
      // Classes 3 and 8 use the provisional row builder.
      case 3:
      case 8:
        buildProvisionalRows();
        break;

      // Class 4 gets one row: a caller combo with ALL first, followed by every caller except NET,
      // and a field for the wait in milliseconds. TIME_MS, CALLER and ALL_SYNC fill it. An
      // unparsable TIME_MS becomes 0 and is reported.
      case 4:
        // A mismatched id is only reported; the row is still built.
        if (step.action.id != 102) {
          Dialogs.ShowErrorDialog(this, "Unexpected Action ID, expected 102 for wait, got " + step.action.id);
        }

        subIndexFields = new LongTextField[1];
        roleCombos = new JComboBox[1];
        partyLabels = new JLabel[2];
        rowPanels = new JPanel[1];
        rowPanels[0] = new JPanel();
        roleCombos[0] = new JComboBox<String>();
        roleCombos[0].addItem("ALL");
        for (P_SipFlow.Caller caller : flow.callerObjs) {
          if (!"NET".equalsIgnoreCase(caller.name)) {
            roleCombos[0].addItem(caller.name);
          }
        }
        // A stored CALLER overrides this default. If the name is not in the list, the non-editable
        // combo keeps ALL.
        roleCombos[0].setSelectedIndex(0);

        subIndexFields[0] = new LongTextField();
        // The sync box stays hidden unless the action carries ALL_SYNC. applyToAction writes
        // ALL_SYNC only while the box is visible, so an action without it never gains it.
        syncCheck.setSelected(false);
        syncCheck.setVisible(false);
        for (String[] prop : step.action.properties) {
          if ("TIME_MS".equals(prop[0])) {
            try {
              Long value = Long.valueOf(prop[1]);
              subIndexFields[0].setValue(value);
            } catch (Exception ex) {
              subIndexFields[0].setValue(0L);
              Dialogs.ShowErrorDialog(this, "Unexpected TIME_MS, expected an integer wait time, got " + prop[1]);
            }
          } else if ("CALLER".equals(prop[0])) {
            roleCombos[0].setSelectedItem(prop[1]);
          } else if ("ALL_SYNC".equals(prop[0])) {
            syncCheck.setSelected(Boolean.valueOf(prop[1]));
            syncCheck.setVisible(true);
          }
        }

        // Sync applies only when "ALL" (index 0) is selected. CallerSyncEnabler is attached to the same
        // combo below.
        syncCheck.setEnabled(roleCombos[0].getSelectedIndex() == 0);

        partyLabels[0] = new JLabel("Caller");
        partyLabels[1] = new JLabel("Wait Time (ms)");

        subIndexFields[0].setPreferredSize(new Dimension(105, 20));
        roleCombos[0].setPreferredSize(new Dimension(100, 20));
        partyLabels[0].setPreferredSize(new Dimension(55, 20));
        partyLabels[1].setPreferredSize(new Dimension(105, 20));
        syncCheck.setPreferredSize(new Dimension(55, 20));
        syncCheck.setToolTipText("When callers set to ALL, indicates to sync callers.");

        roleCombos[0].addActionListener(new CallerSyncEnabler(this));

        rowPanels[0].add(partyLabels[0]);
        rowPanels[0].add(roleCombos[0]);
        // A hidden sync box is not added to the row at all.
        if (syncCheck.isVisible()) {
          rowPanels[0].add(syncCheck);
        }
        StyleUtil.Apply(partyLabels[0]);
        StyleUtil.Apply(partyLabels[1]);
        StyleUtil.Apply(roleCombos[0]);
        StyleUtil.Apply(syncCheck);

        rowPanels[0].add(partyLabels[1]);
        rowPanels[0].add(subIndexFields[0]);
        StyleUtil.Apply(subIndexFields[0]);

        rowPanels[0].setBounds(0, 30, 250, 70);
        roleContainer.add(rowPanels[0]);
        roleContainer.setPreferredSize(new Dimension(250, 90));
        break;

      default:
        buildRoleRows();
        break;
    }

    // The media selector shows if the action has MEDIA_CHOICE, or its class is 2, or, for classes
    // other than 3 and 8, its name starts with Call_ and contains none of _Disconnect, _Subscribe,
    // _Unsubscribe or _Notify. && binds tighter than ||, so the name tests belong only to the
    // third alternative.
    mediaPanel.setVisible(false);
    if ((step.action.findProperty("MEDIA_CHOICE") != null)
            || step.action.classId == 2
            || actionClassId != 3 && actionClassId != 8
            && step.action.name.startsWith("Call_")
            && !step.action.name.contains("_Disconnect")
            && !step.action.name.contains("_Subscribe")
            && !step.action.name.contains("_Unsubscribe")
            && !step.action.name.contains("_Notify")
    ) {
      String disp = "";
      String[] choices = null;
      mediaPanel.setVisible(true);
      // Every stored MEDIA_CHOICE entry is read, and the last one found supplies both mediaChoice
      // and the choices to display.
      for (String[] prop : step.action.properties) {
        if ("MEDIA_CHOICE".equals(prop[0])) {
          choices = prop[1].split(",");
          mediaChoice = prop[1];
        }
      }
      // Each stored value is shown by its MEDIA_CHOICES name. Example: stored 3,5 whose entries
      // are named X and Y displays X,Y.
      if (choices != null) {
        for (String s : choices) {
          if (disp.length() > 0) {
            disp += ",";
          }
          for (NVPair tv : P_SipFlow.MEDIA_CHOICES) {
            if (tv.value.equals(s)) {
              disp += tv.name;
              break;
            }
          }
        }
      } else {
        // Without MEDIA_CHOICE the selector defaults to All. saveProperties will then add
        // MEDIA_CHOICE with MEDIA_ALL.value.
        disp = P_SipFlow.MEDIA_ALL.name;
        mediaChoice = P_SipFlow.MEDIA_ALL.value;
      }
      mediaField.setText(disp);
    }
    // The note label shows only for class 6.
    noteLabel.setVisible(actionClassId == 6);
    rtpPanel.setVisible(false);

    // This applies to class 2, or to any class other than 3 and 8, and only when RTP_VOICE_DMF is
    // present. It then overrides any media value loaded above, since both share mediaChoice.
    if (step.action.classId == 2
            || actionClassId != 3 && actionClassId != 8) {
      boolean showIt = false;
      String mc = null;
      for (String[] prop : step.action.properties) {
        if ("RTP_VOICE_DMF".equals(prop[0])) {
          mc = prop[1];
          mediaChoice = prop[1];
          showIt = true;
          break;
        }
      }
      if (showIt) {
        rtpPanel.setVisible(true);
        NVPair dsp = P_SipFlow.MEDIA_ALL;
        NVPair or;
        // A stored value with no match in RTP_VOICE_CHOICES falls back to MEDIA_ALL.
        // validateInputs later turns the combo's final selection back into mediaChoice.
        if (mc != null && (or = NVPair.FindByValue(P_SipFlow.RTP_VOICE_CHOICES, mc)) != null) {
          dsp = or;
        }
        mediaChoice = dsp.value;
        rtpCombo.setSelectedItem(dsp);
      }
    }

    // The combo is matched by NVPair value. An unmatched value still shows the panel with the
    // combo's default selection, and that selection is what gets saved.
    String httpDmfVal = step.action.findProperty("HTTP_DMF");
    boolean httpVisible = false;
    if (httpDmfVal != null) {
      httpVisible = true;
      for (int i = 0; i < P_SipFlow.HTTP_DMF_CHOICES.length; i++) {
        if (P_SipFlow.HTTP_DMF_CHOICES[i].value.equals(httpDmfVal)) {
          httpCombo.setSelectedIndex(i);
          break;
        }
      }
    }
    httpPanel.setVisible(httpVisible);

    String fileServerVal = step.action.findProperty("FILE_SERVER");
    boolean fileServerVisible = false;
    if (fileServerVal != null) {
      fileServerVisible = true;
      for (int i = 0; i < P_SipFlow.FILE_SERVER_CHOICES.length; i++) {
        if (P_SipFlow.FILE_SERVER_CHOICES[i].value.equals(fileServerVal)) {
          fileServerCombo.setSelectedIndex(i);
          break;
        }
      }
    }
    fileServerPanel.setVisible(fileServerVisible);

    String fileVal = step.action.findProperty("FILE");
    boolean fileVisible = false;
    waitPanel.setVisible(fileVal != null);
    if (fileVal != null) {
      fileVisible = true;
      for (int i = 0; i < P_SipFlow.SOURCE_FILE_CHOICES.length; i++) {
        if (P_SipFlow.SOURCE_FILE_CHOICES[i].value.equals(fileVal)) {
          sourceCombo.setSelectedIndex(i);
          break;
        }
      }
    }
    sourcePanel.setVisible(fileVisible);
    // Each section loads its own property and sets its own panel's visibility.
    voiceAnalysis.loadFrom(step);
    ivrPrompt.loadFrom(step);
    prefixString.loadFrom(step);
    destNumPref.loadFrom(step);
    callLegFork.loadFrom(step);
    repeatPlay.loadFrom(step);
    sttAsr.loadFrom(step);

    // Shown only when either action is class 5 and the step's action carries SERVICE_CODE.
    serviceCodePanel.setVisible(false);
    String svcCode;
    if ((actionClassId == 5 || step.action.classId == 5)
            && (svcCode = step.action.findProperty("SERVICE_CODE")) != null) {
      serviceCodePanel.setVisible(true);
      serviceCodeField.setValue(svcCode);
    }

    String waitTime = step.action.findProperty("WAIT_TIME_SEC");
    waitPanel.setVisible(waitTime != null);
    if (waitTime != null) {
      waitField.setValue(Double.parseDouble(waitTime));
    }

    String sendTime = step.action.findProperty("SEND_TIME_SEC");
    sendPanel.setVisible(sendTime != null);
    if (sendTime != null) {
      sendField.setValue(Double.parseDouble(sendTime));
    }

    String qualTime;
    if ((qualTime = step.action.findProperty("QUAL_TIME_SEC")) != null) {
      qualField.setValue(Double.parseDouble(qualTime));
    }
    qualPanel.setVisible(qualTime != null);

    String tone1 = step.action.findProperty("TONE1_HZ");
    if (tone1 != null) {
      tone1Field.setValue(Long.parseLong(tone1));
    }
    tone1Panel.setVisible(tone1 != null);

    String tone2 = step.action.findProperty("TONE2_HZ");
    if (tone2 != null) {
      tone2Field.setValue(Long.parseLong(tone2));
    }
    tone2Panel.setVisible(tone2 != null);

    String dtmf = step.action.findProperty("DTMF_STRING");
    if (dtmf != null) {
      dtmfField.setValue(dtmf);
    }
    dtmfPanel.setVisible(dtmf != null);

    String dtmfGrps = step.action.findProperty("DTMF_AUTO_INCREMENT");
    if (dtmfGrps != null) {
      autoIncField.setValue(dtmfGrps);
    }
    autoIncPanel.setVisible(dtmfGrps != null);

    String dtmfTimes = step.action.findProperty("DTMF_TIMES");
    if (dtmfTimes != null) {
      // Spaces are removed from stored durations before display, so the text saved back has none.
      dtmfTimesField.setValue(dtmfTimes.replace(" ", ""));
    }
    dtmfTimesPanel.setVisible(dtmfTimes != null);

    // MESSAGE is stored as hex of the ISO-8859-15 bytes, and saveProperties encodes it the same
    // way. A hex parse failure is printed, and the area keeps whatever text it already held.
    String msgSring = step.action.findProperty("MESSAGE");
    if (msgSring != null) {
      try {
        String message = new String(Hexadecimal.Decode(msgSring), "ISO-8859-15");
        messageArea.setText(message);
      } catch (UnsupportedEncodingException e) {
        messageArea.setText("--BOGUS--");
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    messagePanel.setVisible(msgSring != null);

    String typeSring = step.action.findProperty("CONTENT_TYPE");
    if (typeSring != null) {
      contentTypeField.setValue(typeSring);
    }
    contentTypePanel.setVisible(typeSring != null);

    String eventString = step.action.findProperty("EVENT");
    if (eventString != null) {
      eventField.setValue(eventString);
    }
    eventPanel.setVisible(eventString != null);

    String subStateString = step.action.findProperty("SUBSCRIPTION_STATE");
    if (subStateString != null) {
      subStateField.setValue(subStateString);
    }
    subStatePanel.setVisible(subStateString != null);

    // An unparsable EXPIRES loads as 0, but the panel is still shown.
    String expiresString = step.action.findProperty("EXPIRES");
    if (expiresString != null) {
      Long expires = DataUtil.GetLong(expiresString);
      if (expires == null) {
        expires = 0L;
      }
      expiresField.setValue(expires);
    }
    expiresPanel.setVisible(expiresString != null);

    // Unlike the XML and device ID loops, this one does not stop at a match. setSelectedIndex can
    // fire this panel's actionPerformed and toggle the allocation and index panels, but the
    // TMGI_NUM_ALLOC and TMGI_INDEXES checks below set their final visibility.
    String tmgiOpString = step.action.findProperty("TMGI_OPERATION");
    if (tmgiOpString != null) {
      for (int i = 0; i < P_SipFlow.TMGI_OPERATIONS.length; i++) {
        if (P_SipFlow.TMGI_OPERATIONS[i].equals(tmgiOpString)) {
          tmgiOpCombo.setSelectedIndex(i);
        }
      }
    }
    tmgiOpPanel.setVisible(tmgiOpString != null);

    String mbmsOpString = step.action.findProperty("MBMS_BEARER_OPERATION");
    if (mbmsOpString != null) {
      for (int i = 0; i < P_SipFlow.MBMS_BEARER_OPERATIONS.length; i++) {
        if (P_SipFlow.MBMS_BEARER_OPERATIONS[i].equals(mbmsOpString)) {
          mbmsCombo.setSelectedIndex(i);
        }
      }
    }
    mbmsPanel.setVisible(mbmsOpString != null);

    String resourceListString = step.action.findProperty("RESOURCE_LIST");
    if (resourceListString != null && resourceListString.length() > 0) {
      String[] values = resourceListString.split(",");
      resourceList.setResources(values);
    }
    resourcePanel.setVisible(resourceListString != null);

    String xmlString = step.action.findProperty("XML_BODY_TYPE");
    if (xmlString != null) {
      for (int i = 0; i < P_SipFlow.XML_BODY_TYPES.length; i++) {
        if (P_SipFlow.XML_BODY_TYPES[i].equals(xmlString)) {
          xmlCombo.setSelectedIndex(i);
          break;
        }
      }
    }
    xmlPanel.setVisible(xmlString != null);

    String deviceIdString = step.action.findProperty("DEVICE_ID_TYPE");
    if (deviceIdString != null) {
      for (int i = 0; i < P_SipFlow.DEVICE_ID_TYPES.length; i++) {
        if (P_SipFlow.DEVICE_ID_TYPES[i].equals(deviceIdString)) {
          deviceIdCombo.setSelectedIndex(i);
          break;
        }
      }
    }
    deviceIdPanel.setVisible(deviceIdString != null);

    // A missing LOCATION_TYPE ticks Any but hides the panel. Stored types are space-separated
    // words, and unknown words are ignored. The direct actionPerformed call then clears the other
    // boxes if Any was ticked. Example: any civic leaves only Any ticked.
    String locationString = step.action.findProperty("LOCATION_TYPE");
    if (locationString == null) {
      anyCheck.setSelected(true);
    } else {
      locationString = locationString.trim();
      String[] locTypes = locationString.split(" ");
      for (int i = 0; i < locTypes.length; i++) {
        String locType = locTypes[i];
        if (locType.equals("any")) {
          anyCheck.setSelected(true);
        } else if (locType.equals("civic")) {
          civicCheck.setSelected(true);
        } else if (locType.equals("geodetic")) {
          geodeticCheck.setSelected(true);
        } else if (locType.equals("locationURI")) {
          uriCheck.setSelected(true);
        }
      }
      this.actionPerformed(new ActionEvent(anyCheck, -1, ""));
    }
    locationPanel.setVisible(locationString != null);

    // Defaults are loaded even while the panel stays hidden. A later TMGI or MBMS change that
    // reveals the panel therefore starts from 1 allocation, or from index 1.
    String numAllocString = step.action.findProperty("TMGI_NUM_ALLOC");
    if (numAllocString != null) {
      allocField.setValue(Long.parseLong(numAllocString));
    } else {
      allocField.setValue(1L);
    }
    allocPanel.setVisible(numAllocString != null);

    String tmgiIndexesString = step.action.findProperty("TMGI_INDEXES");
    if (tmgiIndexesString != null) {
      tmgiIndexField.setValue(tmgiIndexesString);
    } else {
      tmgiIndexField.setValue("1");
    }
    tmgiIndexPanel.setVisible(tmgiIndexesString != null);

    // A stored 0 or an unparsable value leaves the box unticked, with 1 in a disabled field. A
    // positive value ticks the box and loads the number.
    String callIdNumString = step.action.findProperty("CALL_ID_NUM");
    if (callIdNumString != null) {
      Long callNum = DataUtil.GetLong(callIdNumString);
      if (callNum == null) {
        callNum = 0L;
      }
      callIdCheck.setSelected(callNum > 0L);
      if (callIdCheck.isSelected()) {
        callIdField.setValue(callNum);
      } else {
        callIdField.setValue(1L);
        callIdField.setEnabled(false);
      }
    } else {
      callIdCheck.setSelected(false);
      callIdField.setValue(1L);
      callIdField.setEnabled(false);
    }
    callIdPanel.setVisible(callIdNumString != null);

    // REFER_METHOD is 1-based: a stored n from 1 to the number of methods selects combo index n-1.
    // Example: stored 2 selects index 1, and saveProperties writes index+1, giving 2 back. A
    // stored 0 leaves the box unticked and the combo disabled on index 0.
    String referMethodString = step.action.findProperty("REFER_METHOD");
    if (referMethodString != null) {
      Long referNum = DataUtil.GetLong(referMethodString);
      if (referNum == null) {
        referNum = 0L;
      }
      referCombo.setEnabled(false);
      referCombo.setSelectedIndex(0);
      referCheck.setSelected(referNum > 0L);
      if (referCheck.isSelected()) {
        if (referNum > 0L && referNum <= P_SipFlow.REFER_METHODS.length) {
          referCombo.setSelectedIndex(referNum.intValue() - 1);
        }
        referCombo.setEnabled(referCheck.isEnabled());
      }
    } else {
      referCombo.setSelectedIndex(0);
    }
    referPanel.setVisible(referMethodString != null);

    // A stored value selects the matching entry, and a missing one selects the first. The action
    // combo below follows the same rule.
    String targetString = step.action.findProperty("GROUP_DATA_MANAGEMENT_TARGET");
    if (targetString != null) {
      for (String t : P_SipFlow.GROUP_MGMT_TARGETS) {
        if (targetString.equals(t)) {
          targetCombo.setSelectedItem(t);
        }
      }
    } else {
      targetCombo.setSelectedIndex(0);
    }
    targetPanel.setVisible(targetString != null);

    String actionString = step.action.findProperty("GROUP_DATA_MANAGEMENT_ACTION");
    if (actionString != null) {
      for (String a : P_SipFlow.GROUP_MGMT_ACTIONS) {
        if (actionString.equals(a)) {
          actionCombo.setSelectedItem(a);
        }
      }
    } else {
      actionCombo.setSelectedIndex(0);
    }
    actionPanel.setVisible(actionString != null);

    String dataString = step.action.findProperty("DATA");
    if (dataString != null) {
      dataField.setValue(dataString);
    } else {
      dataField.setValue("");
    }
    dataPanel.setVisible(dataString != null);

    String xString = step.action.findProperty("POINT_X");
    if (xString != null) {
      pointXField.setValue(Double.parseDouble(xString));
    }
    pointXPanel.setVisible(xString != null);

    String yString = step.action.findProperty("POINT_Y");
    if (yString != null) {
      pointYField.setValue(Double.parseDouble(yString));
    }
    pointYPanel.setVisible(yString != null);

    String radiusString = step.action.findProperty("CIRCLE_RADIUS");
    if (radiusString != null) {
      radiusField.setValue(Double.parseDouble(radiusString));
    }
    radiusPanel.setVisible(radiusString != null);
  }

  /**
   * Builds one row per role: party label, caller combo from P_SipFlow.CALLERS and, when
   * subsPerGroup is above 1, an All radio plus Range, list text or One@ controls, chosen by the
   * action's bAsRange and bAsList flags. Rows fill the arrays from index 0. Each row's listeners
   * switch controls by caller and mode.
   */
  private void buildRoleRows() {
    // We need all callers in the flow
    List<String> allCallers = new ArrayList<String>();
    int numProvided = step.roleObjs.size();
    roleCombos = new JComboBox[numProvided];
    allRadios = new JRadioButton[numProvided];
    oneRadios = new JRadioButton[numProvided];
    rangeRadios = new JRadioButton[numProvided];
    radioGroups = new ButtonGroup[numProvided];
    listLabels = new JLabel[numProvided];
    subIndexFields = new LongTextField[numProvided];
    rangeFields = new RegExTextField[numProvided];

    partyLabels = new JLabel[numProvided];
    rowPanels = new JPanel[numProvided];
    for (P_SipFlow.Caller caller : flow.callerObjs) {
      if (!"NET".equalsIgnoreCase(caller.name)) {
        allCallers.add(caller.name);
      }
    }

    for (P_SipFlow.Role role : step.roleObjs) {
      String p = role.name;
      if (!"NET".equalsIgnoreCase(p) && !"ANY".equalsIgnoreCase(p)) {
        if (!allCallers.contains(p)) {
          allCallers.add(p);
        }
      }
    }

    int idx = 0;
    for (P_SipFlow.Role role : step.roleObjs) {
      // A separate copy of idx for the listeners below, so that each listener addresses its own
      // row.
      int i = idx;
      String assignedCaller = role.name;
      // Party 254 and the ANY role get no row. saveProperties skips them in the same way, and the
      // two sets must match for order-based pairing to hold.
      if (!"254".equalsIgnoreCase(role.partyId)) {
        if (!"ANY".equalsIgnoreCase(assignedCaller)) {
          if (!allCallers.contains(assignedCaller)) {
            allCallers.add(assignedCaller);
          }

          rowPanels[idx] = new JPanel(new FlowLayout(FlowLayout.LEFT));
          roleCombos[idx] = new JComboBox<String>(P_SipFlow.CALLERS);
          StyleUtil.Apply(roleCombos[idx]);
          // Selects the role's name first. The role's assigned caller is selected later and wins
          // whenever it is in the list.
          roleCombos[idx].setSelectedItem(assignedCaller);

          allRadios[idx] = new JRadioButton("All");
          oneRadios[idx] = new JRadioButton("One@");
          rangeRadios[idx] = new JRadioButton("Range");
          radioGroups[idx] = new ButtonGroup();
          listLabels[idx] = new JLabel("");
          radioGroups[idx].add(allRadios[idx]);
          radioGroups[idx].add(oneRadios[idx]);
          radioGroups[idx].add(rangeRadios[idx]);

          allRadios[idx].setPreferredSize(new Dimension(40, 20));
          oneRadios[idx].setPreferredSize(new Dimension(70, 20));
          rangeRadios[idx].setPreferredSize(new Dimension(70, 20));
          listLabels[idx].setPreferredSize(new Dimension(160, 20));

          StyleUtil.Apply(allRadios[idx]);
          StyleUtil.Apply(oneRadios[idx]);
          StyleUtil.Apply(rangeRadios[idx]);

          subIndexFields[idx] = new LongTextField(3, false);
          StyleUtil.Apply(subIndexFields[idx]);
          rangeFields[idx] = new RegExTextField("[\\x20-\\x7E]", 8);
          StyleUtil.Apply(rangeFields[idx]);

          allRadios[idx].setToolTipText("Send messages to all Subscriber's in the B-Caller's Sub-List");
          oneRadios[idx].setToolTipText("Send messages to specific Subscriber in the B-Caller's Sub-List");
          rangeRadios[idx].setToolTipText("Send messages to specific Subscribers in the B-Caller's Sub-List");
          subIndexFields[idx].setToolTipText("Set the Sub-Index within the B-Caller's Sub-List 1 to " + subsPerGroup);
          rangeFields[idx].setToolTipText("Set the Sub-Index Range (<start>-<end>, e.g. 3-10) within the B-Caller's Sub-List 1 to " + subsPerGroup);

          partyLabels[idx] = new JLabel(protocol.getRoleFromPartyId(role.partyId));
          partyLabels[idx].setName(role.partyId);
          StyleUtil.Apply(partyLabels[idx]);

          roleCombos[idx].setPreferredSize(new Dimension(55, 20));
          subIndexFields[idx].setPreferredSize(new Dimension(50, 20));
          rangeFields[idx].setPreferredSize(new Dimension(50, 20));
          partyLabels[idx].setPreferredSize(new Dimension(155, 20));

          // Rows stack 25 pixels apart. After the loop the container height is set to 10 plus 25
          // per row; for example, 3 rows give 85.
          rowPanels[idx].setBounds(0, idx * 25, 500, 25);
          roleContainer.add(rowPanels[idx]);

          roleCombos[idx].setSelectedItem(role.assignedCaller);

          rowPanels[idx].add(partyLabels[i]);
          rowPanels[idx].add(roleCombos[idx]);
          // The sub-index controls are added only when subsPerGroup is above 1. With 0 or 1 the
          // row holds just the label and the combo.
          if (subsPerGroup > 1) {
            if (step.action.bAsRange) {
              rowPanels[idx].add(allRadios[idx]);
              rowPanels[idx].add(rangeRadios[idx]);
              rowPanels[idx].add(rangeFields[idx]);
            } else if (step.action.bAsList) {
              rowPanels[idx].add(allRadios[idx]);
              rowPanels[idx].add(listLabels[idx]);
            } else {
              rowPanels[idx].add(allRadios[idx]);
              rowPanels[idx].add(oneRadios[idx]);
              rowPanels[idx].add(subIndexFields[idx]);
            }
            // A subIndex of 0 or less means All. In range mode the field defaults to
            // 1-subsPerGroup, and an end not above the start collapses to start-start. Example
            // with 8 subs: subIndex 0 shows 1-8 with All ticked, 3 and 6 show 3-6, and 3 and 2
            // show 3-3.
            Long subIndex = (long) role.subIndex;
            if (step.action.bAsRange) {
              String range = "1-" + subsPerGroup;
              if (subIndex >= 1) {
                if (role.endSubIndex > 0 && role.endSubIndex > role.subIndex) {
                  range = subIndex + "-" + role.endSubIndex;
                } else {
                  range = subIndex + "-" + subIndex;
                }
              }
              allRadios[idx].setSelected(subIndex <= 0L);
              rangeRadios[idx].setSelected(subIndex > 0);
              rangeFields[idx].setValue(range);
              rangeFields[i].setEnabled(rangeRadios[idx].isSelected());
            } else if (step.action.bAsList && (subIndex == null || subIndex == 0L)) {
              allRadios[idx].setSelected(true);
              subIndexFields[idx].setValue(1L);
              subIndexFields[i].setEnabled(false);
            } else {
              allRadios[idx].setSelected(subIndex <= 0);
              oneRadios[idx].setSelected(subIndex > 0);
              subIndexFields[idx].setValue(subIndex > 0 ? subIndex : 1L);
              subIndexFields[i].setEnabled(oneRadios[idx].isSelected());
            }
            // only works for the current "B" caller group
            if (subsPerGroup > 1 && "B".equals(role.assignedCaller)) {
              rangeFields[idx].setVisible(true);
              subIndexFields[idx].setVisible(true);
              allRadios[idx].setVisible(true);
              rangeRadios[idx].setVisible(true);
              oneRadios[idx].setVisible(true);
              listLabels[idx].setVisible(false);
            } else {
              rangeFields[idx].setVisible(false);
              subIndexFields[idx].setVisible(false);
              allRadios[idx].setVisible(false);
              rangeRadios[idx].setVisible(false);
              oneRadios[idx].setVisible(false);
              listLabels[idx].setVisible(true);
            }

            // Switching a row to B reveals its sub-index controls and resets the mode to All; any
            // other caller hides them and shows the list label. Both range and One@ controls are
            // toggled, and those never added to the row have no visible effect.
            roleCombos[idx].addActionListener(new ActionListener() {
              @Override
              public final void actionPerformed(ActionEvent ae) {
                if ("B".equals(roleCombos[i].getSelectedItem())) {
                  rangeFields[i].setVisible(true);
                  subIndexFields[i].setVisible(true);
                  allRadios[i].setVisible(true);
                  rangeRadios[i].setVisible(true);
                  oneRadios[i].setVisible(true);
                  listLabels[i].setVisible(false);
                  allRadios[i].setSelected(true);
                } else {
                  rangeFields[i].setVisible(false);
                  subIndexFields[i].setVisible(false);
                  allRadios[i].setVisible(false);
                  rangeRadios[i].setVisible(false);
                  oneRadios[i].setVisible(false);
                  listLabels[i].setVisible(true);
                }
                rowPanels[i].validate();
              }
            });

            // Each radio recomputes the enabled state of the fields it governs. Choosing All
            // disables both the One@ field and the range field.
            allRadios[idx].addActionListener(new ActionListener() {
              @Override
              public final void actionPerformed(ActionEvent ae) {
                subIndexFields[i].setEnabled(oneRadios[i].isSelected());
                rangeFields[i].setEnabled(rangeRadios[i].isSelected());
              }
            });

            oneRadios[idx].addActionListener(new ActionListener() {
              @Override
              public final void actionPerformed(ActionEvent ae) {
                subIndexFields[i].setEnabled(oneRadios[i].isSelected());
              }
            });

            rangeRadios[idx].addActionListener(new ActionListener() {
              @Override
              public final void actionPerformed(ActionEvent ae) {
                rangeFields[i].setEnabled(rangeRadios[i].isSelected());
              }
            });
          }
          idx += 1;
        }
      }
    }
    // The height counts only the rows actually built, so skipped roles take no space.
    roleContainer.setPreferredSize(new Dimension(250, 10 + idx * 25));
  }

  /**
   * For provisional actions. Builds the choice list from the step's roles, renaming the party 1
   * and 2 callers to source and destination names, then adds one row per non-NET role of the
   * provisional action. It ends by hiding the media, RTP, HTTP, file server and service code
   * panels, though the later property checks in initFields set their final visibility.
   */
  private void buildProvisionalRows() {
    String[] pulledCallerList = new String[step.roleObjs.size()];
    String sourceName = "";
    String destName = "";
    int i = 0;
    for (P_SipFlow.Role role : step.roleObjs) {
      String caller = role.assignedCaller;
      String pRole = role.partyId;
      if ("1".equals(pRole)) {
        sourceName = caller;
        if (subsPerGroup > 1 && "B".equals(caller)) {
          // With more than one sub per group, a B caller becomes B-n. Example: subIndex 3 gives
          // B-3, while subIndex 0 or 1 gives B-All.
          sourceName = caller + "-" + (role.subIndex > 1 ? role.subIndex : "All");
        }
        caller = sourceName;
      } else if ("2".equals(pRole)) {
        destName = caller;
        if (subsPerGroup > 1 && "B".equals(caller)) {
          destName = caller + "-" + (role.subIndex > 1 ? role.subIndex : "All");
        }
        caller = destName;
      }
      pulledCallerList[i++] = caller;
    }

    roleCombos = new JComboBox[step.roleObjs.size()];
    partyLabels = new JLabel[roleCombos.length];
    rowPanels = new JPanel[roleCombos.length];

    int idx = 0;
    for (P_SipFlow.Role role : action.roleObjs) {
      String currentCaller = role.name;
      if (!"NET".equalsIgnoreCase(currentCaller)) {
        rowPanels[idx] = new JPanel();
        roleCombos[idx] = new JComboBox<String>(pulledCallerList);
        StyleUtil.Apply(roleCombos[idx]);
        roleCombos[idx].setSelectedItem(currentCaller);

        partyLabels[idx] = new JLabel(protocol.getRoleFromPartyId(role.partyId));
        StyleUtil.Apply(partyLabels[idx]);

        roleCombos[idx].setPreferredSize(new Dimension(55, 20));
        partyLabels[idx].setPreferredSize(new Dimension(105, 20));

        rowPanels[idx].add(partyLabels[idx]);
        rowPanels[idx].add(roleCombos[idx]);

        rowPanels[idx].setBounds(0, idx * 25, 250, 25);
        roleContainer.add(rowPanels[idx]);


        // Class 8 preselects the step's source for the Source row and the destination for the
        // other rows. Other classes swap the two.
        if (action.classId == 8) {
          if ("Source".equals(partyLabels[idx].getText())) {
            roleCombos[idx].setSelectedItem(sourceName);
          } else {
            roleCombos[idx].setSelectedItem(destName);
          }
        } else {
          if ("Source".equals(partyLabels[idx].getText())) {
            roleCombos[idx].setSelectedItem(destName);
          } else {
            roleCombos[idx].setSelectedItem(sourceName);
          }
        }
        idx += 1;
      }
    }
    roleContainer.setPreferredSize(new Dimension(250, 10 + idx * 25));

    mediaPanel.setVisible(false);
    rtpPanel.setVisible(false);
    httpPanel.setVisible(false);
    fileServerPanel.setVisible(false);
    serviceCodePanel.setVisible(false);
  }

  /**
   * Runs only after OK. Class 4 rewrites the properties as TIME_MS, CALLER and, when the sync box
   * shows, ALL_SYNC. Classes 3 and 8 link each non-NET provisional role to a step party, and every
   * other class goes through saveProperties.
   */
  private void applyToAction() {
    switch (actionClassId) {

      case 4:
        // All existing properties are dropped first, so a class 4 action keeps only the entries
        // added here.
        step.action.properties.clear();
        String[] timeProp = null;
        String[] callerProp = null;
        if (timeProp == null) {
          timeProp = new String[2];
          step.action.properties.add(timeProp);
        }
        timeProp[0] = "TIME_MS";
        timeProp[1] = subIndexFields[0].getText();
        if (callerProp == null) {
          callerProp = new String[2];
        }
        callerProp[0] = "CALLER";
        callerProp[1] = "ALL";
        // Index 0 is ALL; any later index stores the caller's name.
        if (roleCombos[0].getSelectedIndex() > 0) {
          callerProp[1] = roleCombos[0].getItemAt(roleCombos[0].getSelectedIndex());
        }
        step.action.properties.add(callerProp);
        if (syncCheck.isVisible()) {
          String[] syncProp = new String[2];
          syncProp[0] = "ALL_SYNC";
          // Sync is stored as true only when the box is ticked and the caller is ALL.
          syncProp[1] = String.valueOf(syncCheck.isSelected() && "ALL".equals(callerProp[1]));
          step.action.properties.add(syncProp);
        }
        break;

      // Selections are consumed in order, one per non-NET provisional role, matching the rows
      // buildProvisionalRows made. findAssignmentByCaller maps the selected name to a step role.
      // When it finds none, the provisional party is linked to itself.
      case 3:
      case 8: {
        List<String> callerList = new ArrayList<String>();
        for (JComboBox<String> cb : roleCombos) {
          if (cb != null) {
            callerList.add((String) cb.getSelectedItem());
          }
        }
        for (P_SipFlow.Role r : action.roleObjs) {
          if (callerList.isEmpty()) {
            ClientLog.log("SAEP.Invalid assignements");
            return;
          }
          if (!"NET".equalsIgnoreCase(r.name)) {
            String caller = callerList.remove(0);
            String pRole = r.partyId;
            P_SipFlow.Role rr = step.findAssignmentByCaller(caller);
            if (rr != null) {
              String baseRole = rr.partyId;
              ClientLog.log("SAEP.Setting Prov-" + pRole + " to " + baseRole);
              action.setParentParty(pRole, baseRole);
            } else {
              action.setParentParty(pRole, pRole);
            }
          }
        }
      }
      break;

      default:
        saveProperties();
        break;
    }
  }

  /**
   * Works in two passes. The first reads every row into callerList and, for B rows when
   * subsPerGroup is above 1, into start and end offsets; the second assigns them to the step's
   * roles in order. Then the property list is cleared and rebuilt from visible panels and
   * sections, so a hidden panel's property is dropped.
   */
  private void saveProperties() {
    List<String> callerList = new ArrayList<String>();
    List<Long> offsets = new ArrayList<Long>();
    List<Long> endOffsets = new ArrayList<Long>();
    for (int i = 0; i < roleCombos.length; ++i) {
      JComboBox<String> cb = roleCombos[i];
      if (cb != null) {
        String caller = cb.getItemAt(cb.getSelectedIndex());
        callerList.add(caller);
        // One@ mode adds only to offsets. endOffsets is read only when bAsRange is set, and in
        // that mode every B row adds to both lists, so the two stay in step.
        if ("B".equals(caller) && subsPerGroup > 1) {
          if (step.action.bAsList) {
            offsets.add(0L);
            endOffsets.add(0L);
          } else if (allRadios[i].isSelected()) {
            offsets.add(0L);
            endOffsets.add(0L);
          } else {
            if (step.action.bAsRange) {
              // Text that does not parse is saved as 0, which reloads as All; validateInputs has
              // already refused such ranges before OK. Example: 2-5 saves subIndex 2 and
              // endSubIndex 5.
              String[] parts = rangeFields[i].getString().split("-");
              if (parts.length == 2) {
                Long start = DataUtil.GetLong(parts[0]);
                Long end = DataUtil.GetLong(parts[1]);
                if (start != null && end != null && start <= end && start > 0) {
                  offsets.add(start);
                  endOffsets.add(end);
                } else {
                  offsets.add(0L);
                  endOffsets.add(0L);
                }
              } else {
                offsets.add(0L);
                endOffsets.add(0L);
              }
            } else {
              offsets.add(subIndexFields[i].getLong());
            }
          }
        }
      }
    }
    // Roles are matched to combo rows purely by order. Roles on party 254, and Any roles, take no
    // caller and must be skipped here exactly as buildRoleRows skipped them when building rows.
    for (P_SipFlow.Role role : step.roleObjs) {
      String name = role.name;
      if ("254".equals(role.partyId) || "Any".equalsIgnoreCase(name)) {

      } else {
        if (callerList.isEmpty()) {
          ClientLog.log("SAEP.Invalid assignements");
          break;
        }
        role.assignedCaller = callerList.remove(0);
        // subIndex is reset to 0 for every caller. A B caller then takes its offset when
        // subsPerGroup is above 1, 1 when it is exactly 1, and 0 when there is no B group.
        role.subIndex = 0;
        if ("B".equalsIgnoreCase(role.assignedCaller)) {
          if (subsPerGroup > 1) {
            role.subIndex = offsets.remove(0).intValue();
            if (step.action.bAsRange) {
              role.endSubIndex = endOffsets.remove(0).intValue();
            }
          } else if (subsPerGroup == 1) {
            role.subIndex = 1;
          } else {
            role.subIndex = 0;
          }
        }
      }
    }
    step.action.properties.clear();
    // Properties are added back in this fixed order, which becomes their order in the list.
    if (mediaPanel.isVisible()) {
      setProperty("MEDIA_CHOICE", mediaChoice);
    }
    if (rtpPanel.isVisible()) {
      setProperty("RTP_VOICE_DMF", mediaChoice);
    }
    if (fileServerPanel.isVisible()) {
      NVPair pair = (NVPair) fileServerCombo.getSelectedItem();
      setProperty("FILE_SERVER", pair.value);
    }
    if (httpPanel.isVisible()) {
      NVPair pair = (NVPair) httpCombo.getSelectedItem();
      setProperty("HTTP_DMF", pair.value);
    }
    if (sourcePanel.isVisible()) {
      NVPair pair = (NVPair) sourceCombo.getSelectedItem();
      setProperty("FILE", pair.value);
    }
    if (serviceCodePanel.isVisible()) {
      commitField(serviceCodeField);
      setProperty("SERVICE_CODE", serviceCodeField.getText());
    }
    if (waitPanel.isVisible()) {
      commitField(waitField);
      setProperty("WAIT_TIME_SEC", waitField.getText());
    }
    if (sendPanel.isVisible()) {
      commitField(sendField);
      setProperty("SEND_TIME_SEC", sendField.getText());
    }
    if (qualPanel.isVisible()) {
      commitField(qualField);
      setProperty("QUAL_TIME_SEC", qualField.getText());
    }
    if (tone1Panel.isVisible()) {
      commitField(tone1Field);
      setProperty("TONE1_HZ", tone1Field.getText());
    }
    if (tone2Panel.isVisible()) {
      commitField(tone2Field);
      setProperty("TONE2_HZ", tone2Field.getText());
    }
    if (dtmfPanel.isVisible()) {
      commitField(dtmfField);
      setProperty("DTMF_STRING", dtmfField.getText());
    }
    if (autoIncPanel.isVisible()) {
      commitField(autoIncField);
      setProperty("DTMF_AUTO_INCREMENT", autoIncField.getText());
    }
    if (dtmfTimesPanel.isVisible()) {
      commitField(dtmfTimesField);
      setProperty("DTMF_TIMES", dtmfTimesField.getText());
    }
    if (messagePanel.isVisible()) {
      try {
        // Hex of the ISO-8859-15 bytes, the same encoding that initFields decodes.
        String encoded = Hexadecimal.Encode(messageArea.getText().getBytes("ISO-8859-15"));
        setProperty("MESSAGE", encoded);
      } catch (UnsupportedEncodingException e) {
        setProperty("MESSAGE", "Bad MESSAGE text: " + e);
      }
    }
    if (contentTypePanel.isVisible()) {
      commitField(contentTypeField);
      setProperty("CONTENT_TYPE", contentTypeField.getText());
    }
    if (eventPanel.isVisible()) {
      commitField(eventField);
      setProperty("EVENT", eventField.getText());
    }
    if (subStatePanel.isVisible()) {
      commitField(subStateField);
      setProperty("SUBSCRIPTION_STATE", subStateField.getText());
    }
    if (expiresPanel.isVisible()) {
      commitField(expiresField);
      setProperty("EXPIRES", expiresField.getText());
    }
    if (tmgiOpPanel.isVisible()) {
      // The TMGI, MBMS, XML and device ID combos hold plain strings, and their selected item is
      // saved as text.
      setProperty("TMGI_OPERATION", tmgiOpCombo.getSelectedItem().toString());
    }
    if (mbmsPanel.isVisible()) {
      setProperty("MBMS_BEARER_OPERATION", mbmsCombo.getSelectedItem().toString());
    }
    if (resourcePanel.isVisible()) {
      String values[] = resourceList.getResources();
      StringBuilder sb = new StringBuilder();
      for (String r : values) {
        if (sb.length() > 0) {
          sb.append(",");
        }
        sb.append(r);
      }
      setProperty("RESOURCE_LIST", sb.toString());
    }
    if (xmlPanel.isVisible()) {
      setProperty("XML_BODY_TYPE", xmlCombo.getSelectedItem().toString());
    }
    if (deviceIdPanel.isVisible()) {
      setProperty("DEVICE_ID_TYPE", deviceIdCombo.getSelectedItem().toString());
    }
    // Any wins over the other types. Otherwise the ticked types join with single spaces, the
    // format initFields splits; for example, Civic and URI give civic locationURI.
    if (locationPanel.isVisible()) {
      if (anyCheck.isSelected()) {
        setProperty("LOCATION_TYPE", "any");
      } else {
        String locations = "";
        if (civicCheck.isSelected()) {
          locations += "civic";
        }
        if (geodeticCheck.isSelected()) {
          if (locations.length() > 0) {
            locations += " ";
          }
          locations += "geodetic";
        }
        if (uriCheck.isSelected()) {
          if (locations.length() > 0) {
            locations += " ";
          }
          locations += "locationURI";
        }
        setProperty("LOCATION_TYPE", locations);
      }
    }
    if (allocPanel.isVisible()) {
      commitField(allocField);
      setProperty("TMGI_NUM_ALLOC", allocField.getText());
    }
    if (tmgiIndexPanel.isVisible()) {
      commitField(tmgiIndexField);
      setProperty("TMGI_INDEXES", tmgiIndexField.getText());
    }
    // Unticked boxes still write a property, 0, while their panels are shown. The refer branch
    // below does the same.
    if (callIdPanel.isVisible()) {
      if (callIdCheck.isSelected()) {
        commitField(callIdField);
        setProperty("CALL_ID_NUM", callIdField.getText());
      } else {
        setProperty("CALL_ID_NUM", "0");
      }
    }
    if (referPanel.isVisible()) {
      if (referCheck.isSelected()) {
        setProperty("REFER_METHOD", String.valueOf(referCombo.getSelectedIndex() + 1));
      } else {
        setProperty("REFER_METHOD", "0");
      }
    }
    // If nothing is selected, the first target is saved. The action combo below uses the same
    // fallback.
    if (targetPanel.isVisible()) {
      if (targetCombo.getSelectedIndex() >= 0) {
        setProperty("GROUP_DATA_MANAGEMENT_TARGET", targetCombo.getSelectedItem().toString());
      } else {
        setProperty("GROUP_DATA_MANAGEMENT_TARGET", P_SipFlow.GROUP_MGMT_TARGETS[0]);
      }
    }
    if (actionPanel.isVisible()) {
      if (actionCombo.getSelectedIndex() >= 0) {
        setProperty("GROUP_DATA_MANAGEMENT_ACTION", actionCombo.getSelectedItem().toString());
      } else {
        setProperty("GROUP_DATA_MANAGEMENT_ACTION", P_SipFlow.GROUP_MGMT_ACTIONS[0]);
      }
    }
    if (dataPanel.isVisible()) {
      setProperty("DATA", dataField.getText());
    }
    if (pointXPanel.isVisible()) {
      commitField(pointXField);
      setProperty("POINT_X", pointXField.getText());
    }
    if (pointYPanel.isVisible()) {
      commitField(pointYField);
      setProperty("POINT_Y", pointYField.getText());
    }
    if (radiusPanel.isVisible()) {
      commitField(radiusField);
      setProperty("CIRCLE_RADIUS", radiusField.getText());
    }

    // Each section writes its property only when its panel is visible, after the list was cleared
    // above.
    ivrPrompt.applyIfVisible();
    voiceAnalysis.applyIfVisible();
    prefixString.applyIfVisible();
    destNumPref.applyIfVisible();
    callLegFork.applyIfVisible();
    repeatPlay.applyIfVisible();
    sttAsr.applyIfVisible();
  }

  /**
   * Updates the first entry named name, or appends a new one. Because saveProperties clears the
   * list first and sets each name once, every call there appends.
   */
  private void setProperty(final String name, final String value) {
    String[] property = null;
    for (String[] p : step.action.properties) {
      if (name.equals(p[0])) {
        property = p;
        break;
      }
    }
    if (property == null) {
      property = new String[2];
      step.action.properties.add(property);
    }
    property[0] = name;
    property[1] = value;
  }

  /**
   * Pushes the typed text into the field's value. A ParseException is swallowed and the field
   * keeps its last valid value, so callers must still check what they read.
   */
  static void commitField(JFormattedTextField field) {
    try {
      field.commitEdit();
    } catch (ParseException e) {
      // Don't care
    }
  }

  /**
   * Works like setProperty but is static and takes the step, so the static section classes can
   * write properties.
   */
  static void setStepProperty(final P_SipFlow.Step step, final String name, final String value) {
    String[] property = null;
    for (String[] p : step.action.properties) {
      if (name.equals(p[0])) {
        property = p;
        break;
      }
    }
    if (property == null) {
      property = new String[2];
      step.action.properties.add(property);
    }
    property[0] = name;
    property[1] = value;
  }

  /**
   * One row of the media list: an option plus the checked flag that the OK handler reads to build
   * the value string. toString supplies the option name, which the renderer shows as the box text.
   */
  final class MediaItem {
    final private NVPair option;
    boolean checked;

    public MediaItem(final NVPair opt) {
      option = opt;
      checked = false;
    }

    public final boolean isChecked() {
      return checked;
    }

    public final void setChecked(final boolean val) {
      checked = val;
    }

    @Override
    public final String toString() {
      return option.name;
    }

  }

  /**
   * Renders each MediaItem with this one reused check box. It copies the list's enabled state,
   * font and colours, and ticks the box when the item is checked, so the items grey out whenever
   * the list is disabled outside Selected mode.
   */
  final class MediaCellRenderer extends JCheckBox implements ListCellRenderer {
    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      setEnabled(list.isEnabled());
      setSelected(((MediaItem) value).isChecked());

      setFont(list.getFont());
      setBackground(list.getBackground());
      setForeground(list.getForeground());
      setText(value.toString());

      return this;
    }
  }

  /**
   * Opens the editor for the step's own action. It returns true only on OK, after the edits have
   * been written into the step and the panel size kept. Cancel, or any non-true result, returns
   * false and leaves the step untouched.
   */
  public static boolean showEditDialog(final Component comp, final P_SipFlow flow, final P_SipFlow.Step step, final int protId) {
    final ActionOptionsPanel p = new ActionOptionsPanel(flow, step, null, protId);
    p.setPreferredSize(defaultSize);
    p.setSize(defaultSize);
    final Boolean r = Dialogs.ShowOkCancelInput(comp, p, "Edit Action Options", p);
    if (Boolean.TRUE.equals(r)) {
      p.applyToAction();
      defaultSize = p.getSize();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Same flow as showEditDialog, but with a provisional action; a provisional one supplies the
   * class id and header, and its roles drive the rows.
   */
  public static boolean showProvisionalDialog(final Component comp, final P_SipFlow flow, final P_SipFlow.Step step, final P_SipFlow.Action action, final int protId) {
    final ActionOptionsPanel p = new ActionOptionsPanel(flow, step, action, protId);
    p.setPreferredSize(defaultSize);
    p.setSize(defaultSize);
    final Boolean r = Dialogs.ShowOkCancelInput(comp, p, "Add Provisional", p);
    if (Boolean.TRUE.equals(r)) {
      p.applyToAction();
      defaultSize = p.getSize();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Base for self-contained option groups. Each subclass owns a null-layout panel, loads from the
   * step and sets its own visibility in loadFrom, and is validated and saved only while visible.
   * Subclasses keep the step given to loadFrom, so loadFrom must run before saveToStep. The
   * private constructor limits subclasses to classes nested here.
   */
  static abstract class OptionSection {
    /**
     * The panel to display this section of options
     */
    protected final JPanel panel = new JPanel(null);

    private OptionSection() {
    }

    /**
     * Initialize this panel with the current property values saved in the step
     * @param step the step to load values from
     * @return true if any values were loaded
     */
    abstract boolean loadFrom(P_SipFlow.Step step);

    /**
     * Apply and commit any field UI value changes into the current step
     */
    abstract void saveToStep();

    /**
     * Validates the field values
     * @return error message or null if there is no error
     */
    abstract String validateFields();

    /**
     * Validates the fields only when the panel is visible
     * @return The error message or null if no error occured
     */
    final String getError() {
      // A hidden section never reports an error, whatever its fields hold.
      return panel.isVisible() ? validateFields() : null;
    }

    /**
     * Save contents into the step if the contents are visible
     */
    final void applyIfVisible() {
      if (panel.isVisible())
        saveToStep();
    }
  }

  /**
   * Edits VOICE_ANALYSIS. Its combo is shared: the IVR prompt enables at index 2 or more, the
   * repeat count only at index 0, and the STT/ASR threshold only at index 2.
   */
  static final class VoiceAnalysisSection extends OptionSection {
    private JLabel label = new JLabel("Voice Analysis");
    final JComboBox<NVPair> combo = new JComboBox<>(P_SipFlow.VOICE_ANALYSIS_TYPES);
    private P_SipFlow.Step step;

    public VoiceAnalysisSection() {
      super();
      panel.add(label);
      panel.add(combo);
      StyleUtil.Apply(combo);
      StyleUtil.Apply(label);
      combo.setBounds(140, 5, 90, 20);
      label.setBounds(5, 5, 130, 20);
      panel.setPreferredSize(new Dimension(250, 25));
      combo.setToolTipText("Select the requested Voice Analysis to use, must match an enabled Analysis Mode to work properly");
    }

    @Override
    final boolean loadFrom(P_SipFlow.Step step) {
      this.step = step;
      String va = step.action.findProperty("VOICE_ANALYSIS");
      int i;
      if ((i = NVPair.FindIndexByValue(P_SipFlow.VOICE_ANALYSIS_TYPES, va)) >= 0) {
        combo.setSelectedIndex(i);
      } else {
        // An absent or unknown value selects index 1.
        combo.setSelectedIndex(1);
      }
      panel.setVisible(va != null);
      return va != null;
    }

    @Override
    final String validateFields() {
      return null;
    }

    @Override
    final void saveToStep() {
      setStepProperty(step, "VOICE_ANALYSIS", combo.getItemAt(combo.getSelectedIndex()).value);
    }
  }

  /**
   * Edits IVR_PROMPT. The prompt is editable only while the analysis index is 2 or more, and only
   * then required. The browse button opens a wider editor in a dialog and copies its text back.
   */
  static final class IvrPromptSection extends OptionSection implements ActionListener {
    private JLabel label = new JLabel("IVR Prompt");
    private RegExTextField promptField = new RegExTextField("[\\x20-\\x7E]", 256);
    private JButton browseButton = new JButton("...");
    private JComboBox<String> combo;
    private P_SipFlow.Step step;

    public IvrPromptSection(JComboBox analysisCombo) {
      super();
      combo = analysisCombo;
      combo.addActionListener(this);

      panel.add(label);
      panel.add(promptField);
      panel.add(browseButton);
      StyleUtil.Apply(promptField);
      StyleUtil.Apply(label);
      promptField.setBounds(105, 5, 155, 20);
      promptField.setValue("");
      label.setBounds(15, 5, 90, 20);
      browseButton.setBounds(260, 5, 25, 20);
      browseButton.addActionListener(this);
      browseButton.setToolTipText("Popup wide editor");
      panel.setPreferredSize(new Dimension(250, 25));
    }

    @Override
    final boolean loadFrom(P_SipFlow.Step step) {
      this.step = step;
      String prompt = step.action.findProperty("IVR_PROMPT");
      panel.setVisible(prompt != null);
      if (prompt != null) {
        promptField.setValue(prompt);
      }
      return prompt != null;
    }

    @Override
    final String validateFields() {
      // A prompt of 1 to 256 characters is required only when the analysis index is above 1.
      if (combo.getSelectedIndex() > 1) {
        commitField(promptField);
        String prompt = promptField.getString();
        if (prompt == null || prompt.length() == 0 || prompt.length() > 256) {
          return "IVR Prompt must be filled out with IVR Analysis, 1 to 256 ASCII characters";
        }
      }
      return null;
    }

    @Override
    final void saveToStep() {
      commitField(promptField);
      String prompt = promptField.getString();
      // An empty or over-long prompt is saved as the text Invalid. Validation allows this when the
      // analysis index is below 2.
      if (prompt == null || prompt.length() == 0 || prompt.length() > 256) {
        prompt = "Invalid";
      }
      setStepProperty(step, "IVR_PROMPT", prompt);
    }

    /**
     * Handles both combo changes and the browse button. The enabled state is refreshed first in
     * either case.
     */
    @Override
    public final void actionPerformed(ActionEvent ae) {
      label.setEnabled(combo.getSelectedIndex() >= 2);
      promptField.setEnabled(label.isEnabled());
      browseButton.setEnabled(label.isEnabled());
      if (ae.getSource() == browseButton) {
        RegExTextField wideEditor = new RegExTextField("[\\x20-\\x7E]", 256);
        wideEditor.setColumns(128);
        wideEditor.setValue(promptField.getString());
        Dialogs.ShowInfoDialog(browseButton, wideEditor, "Edit IVR Prompt");
        promptField.setValue(wideEditor.getString());
      }
    }
  }

  /**
   * Edits PREFIX_STRING. An empty stored value loads as an unticked box, and an unticked box saves
   * empty text.
   */
  static final class PrefixStringSection extends OptionSection implements ActionListener {
    private JCheckBox prefixCheck = new JCheckBox("Prefix String");
    private RegExTextField prefixField = new RegExTextField("[\\x20-\\x7E]", 64);
    private P_SipFlow.Step step;

    public PrefixStringSection() {
      super();
      panel.add(prefixCheck);
      panel.add(prefixField);
      StyleUtil.Apply(prefixField);
      StyleUtil.Apply(prefixCheck);
      prefixField.setValue("+1");
      prefixField.setBounds(115, 5, 185, 20);
      prefixField.setToolTipText("1 to 32 characters, except [:,@]");
      prefixCheck.setBounds(15, 5, 100, 20);
      prefixCheck.addActionListener(this);
      panel.setPreferredSize(new Dimension(300, 25));
    }

    @Override
    final boolean loadFrom(P_SipFlow.Step step) {
      this.step = step;
      String pre = step.action.findProperty("PREFIX_STRING");
      panel.setVisible(pre != null);
      // When the box is unticked, the field keeps its default of +1 and is disabled.
      prefixCheck.setSelected(pre != null && pre.length() > 0);
      prefixField.setEnabled(prefixCheck.isSelected());
      if (prefixCheck.isSelected()) {
        prefixField.setValue(pre);
      }
      return pre != null;
    }

    @Override
    final String validateFields() {
      if (prefixCheck.isSelected()) {
        commitField(prefixField);
        String prefix = prefixField.getString();
        // Rejects empty text, text longer than 64 characters, and any of the characters [ ] : , @.
        // Example: +1 passes and a@b fails.
        if (prefix == null || prefix.length() == 0 || prefix.length() > 64 || prefix.matches(".*[\\[:,@\\]].*")) {
          return "Prefix String must be 1 to 32 characters, except [ : , @ ]";
        }
      }
      return null;
    }

    @Override
    final void saveToStep() {
      commitField(prefixField);
      if (prefixCheck.isSelected()) {
        setStepProperty(step, "PREFIX_STRING", prefixField.getString());
      } else {
        setStepProperty(step, "PREFIX_STRING", "");
      }
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
      prefixField.setEnabled(prefixCheck.isSelected());
    }
  }

  /**
   * Edits DEST_NUM_PREFERENCE by NVPair value. An unknown stored value leaves the combo on its
   * first entry, and that entry's value is saved. CallLegForkSection below follows the same rule
   * for CALL_LEG_FORKED.
   */
  static final class DestNumPrefSection extends OptionSection {
    private JLabel label = new JLabel("Destination Number Preference");
    private JComboBox<NVPair> combo = new JComboBox<>(P_SipFlow.DEST_NUM_PREF_CHOICES);
    private P_SipFlow.Step step;

    public DestNumPrefSection() {
      super();
      panel.add(label);
      panel.add(combo);
      StyleUtil.Apply(combo);
      StyleUtil.Apply(label);
      combo.setBounds(25, 30, 295, 20);
      label.setBounds(15, 5, 285, 20);
      panel.setPreferredSize(new Dimension(320, 55));
    }

    @Override
    final boolean loadFrom(P_SipFlow.Step step) {
      this.step = step;
      String pre = step.action.findProperty("DEST_NUM_PREFERENCE");
      panel.setVisible(pre != null);
      int i;
      if ((i = NVPair.FindIndexByValue(P_SipFlow.DEST_NUM_PREF_CHOICES, pre)) >= 0) {
        combo.setSelectedIndex(i);
      }
      return pre != null;
    }

    @Override
    final String validateFields() {
      return null;
    }

    @Override
    final void saveToStep() {
      setStepProperty(step, "DEST_NUM_PREFERENCE", combo.getItemAt(combo.getSelectedIndex()).value);
    }
  }

  static final class CallLegForkSection extends OptionSection {
    private JLabel label = new JLabel("Call Leg Forked");
    private JComboBox<NVPair> combo = new JComboBox<>(P_SipFlow.CALL_LEG_FORK_CHOICES);
    private P_SipFlow.Step step;

    public CallLegForkSection() {
      super();
      panel.add(label);
      panel.add(combo);
      StyleUtil.Apply(combo);
      StyleUtil.Apply(label);
      combo.setBounds(25, 30, 205, 20);
      label.setBounds(15, 5, 205, 20);
      panel.setPreferredSize(new Dimension(320, 55));
    }

    @Override
    final boolean loadFrom(P_SipFlow.Step step) {
      this.step = step;
      String pre = step.action.findProperty("CALL_LEG_FORKED");
      panel.setVisible(pre != null);
      int i;
      if ((i = NVPair.FindIndexByValue(P_SipFlow.CALL_LEG_FORK_CHOICES, pre)) >= 0) {
        combo.setSelectedIndex(i);
      }
      return pre != null;
    }

    @Override
    final String validateFields() {
      return null;
    }

    @Override
    final void saveToStep() {
      setStepProperty(step, "CALL_LEG_FORKED", combo.getItemAt(combo.getSelectedIndex()).value);
    }
  }

  /**
   * Edits REPEAT_PLAY_COUNT, 0 to 65535. It is editable only while the analysis index is 0, and
   * any other analysis saves 1.
   */
  static final class RepeatPlayCountSection extends OptionSection {
    private JLabel label = new JLabel("Repeat Play Count");
    private LongTextField countField = new LongTextField(5, false);
    private VoiceAnalysisSection voiceAnalysis;
    private P_SipFlow.Step step;

    public RepeatPlayCountSection(final VoiceAnalysisSection va) {
      super();
      voiceAnalysis = va;
      voiceAnalysis.combo.addActionListener(e -> updateEnabled());
      panel.add(label);
      panel.add(countField);
      StyleUtil.Apply(countField);
      StyleUtil.Apply(label);
      countField.setBounds(140, 5, 90, 20);
      label.setBounds(5, 5, 130, 20);
      panel.setPreferredSize(new Dimension(250, 25));
      countField.setToolTipText(Strings.InHtml("Set the number of times to play the call (0-65535, 0 indicates repeat until wait time).<br/>Only valid when Voice Analysis is None (disabled), otherwise set to 1"));
    }

    /**
     * Runs on load and on every change of the analysis combo, so the field follows the current
     * analysis.
     */
    private void updateEnabled() {
      label.setEnabled(voiceAnalysis.combo.getSelectedIndex() == 0);
      countField.setEnabled(label.isEnabled());
    }

    /**
     * A value GetLong cannot read, or one outside 0 to 65535, loads as 1. The panel shows whenever
     * GetLong returns a number, even one out of range.
     */
    @Override
    final boolean loadFrom(P_SipFlow.Step step) {
      this.step = step;
      Long repeat = DataUtil.GetLong(step.action.findProperty("REPEAT_PLAY_COUNT"));
      if (repeat == null || repeat < 0 || repeat > 65535) {
        countField.setValue(1L);
      } else {
        countField.setValue(repeat);
      }
      panel.setVisible(repeat != null);
      updateEnabled();
      return repeat != null;
    }

    /**
     * A disabled field is not checked, because saveToStep writes 1 in that case anyway.
     */
    @Override
    final String validateFields() {
      try {
        if (countField.isEnabled()) {
          countField.getGTEandLTE("Repeat Play Count", 0L, 65535L);
        }
        return null;
      } catch (ValidationException e) {
        return e.getMessage();
      }
    }

    @Override
    final void saveToStep() {
      if (voiceAnalysis.combo.getSelectedIndex() == 0) {
        setStepProperty(step, "REPEAT_PLAY_COUNT", String.valueOf(countField.getLong()));
      } else {
        setStepProperty(step, "REPEAT_PLAY_COUNT", "1");
      }
    }
  }

  /**
   * Edits STT_ASR_THRESHOLD_PCT. It is enabled only while the analysis index is exactly 2, and
   * validateFields returns null for any value.
   */
  static final class SttAsrThresholdSection extends OptionSection {
    private VoiceAnalysisSection voiceAnalysis;
    private JLabel label = new JLabel("STT/ASR Threshold (%)");
    private LongTextField thresholdField = new LongTextField(3);
    private P_SipFlow.Step step;

    public SttAsrThresholdSection(final VoiceAnalysisSection va) {
      super();
      voiceAnalysis = va;
      voiceAnalysis.combo.addActionListener(e -> {
        label.setEnabled(voiceAnalysis.combo.getSelectedIndex() == 2);
        thresholdField.setEnabled(label.isEnabled());
      });
      panel.add(label);
      panel.add(thresholdField);
      StyleUtil.Apply(thresholdField);
      StyleUtil.Apply(label);
      thresholdField.setBounds(165, 5, 55, 20);
      label.setBounds(5, 5, 150, 20);
      panel.setPreferredSize(new Dimension(250, 25));
      thresholdField.setToolTipText("Sets the STT/ASR Threshold percentage for SST/ASR Voice Analysis");
    }

    /**
     * An unreadable value loads as 65. The panel still shows whenever the property is present.
     */
    @Override
    final boolean loadFrom(P_SipFlow.Step step) {
      this.step = step;
      String threshold = step.action.findProperty("STT_ASR_THRESHOLD_PCT");
      Long x;
      if ((x = DataUtil.GetLong(threshold)) == null) {
        thresholdField.setValue(65L);
      } else {
        thresholdField.setValue(x);
      }
      panel.setVisible(threshold != null);
      return threshold != null;
    }

    @Override
    final String validateFields() {
      return null;
    }

    @Override
    final void saveToStep() {
      setStepProperty(step, "STT_ASR_THRESHOLD_PCT", String.valueOf(thresholdField.getLong()));
    }
  }
}
