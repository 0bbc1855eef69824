/*
 * Builds a Swing editor for a media profile and moves values between its controls and an
 * AbrMediaInfo: loadProfile fills the controls, and saveProfile checks them and writes them back,
 * returning an error text or null. The client area holds the remote file, the download quality and
 * a manifest-compressed flag. The server area is enabled only while Configure Server Side is
 * ticked, and holds three quality media files plus segment, manifest and bitrate distribution
 * settings. init picks the file-selection mode from whether TasServicesFactory.Instance() is
 * non-null: embedded TestDataFilePane widgets, or read-only fields with Select buttons that ask
 * the ProfileContext. Every event that actionPerformed receives ends in updateEnabledStates.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.tcprofile.AbrMediaInfo;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This panel allows the user to construct a Media profile: the remote media file, the download quality
 * and the server side media settings.
 */
public final class MediaProfilePanel extends JPanel implements ActionListener
{
	/**
	 * One attribute set shared by all three quality panes, built once in the static block below,
	 * so every pane accepts the same kinds of file.
	 */
	private static final TestDataFilePane.Attr videoFileAttr;
	static
	{
		videoFileAttr = new TestDataFilePane.Attr();
		videoFileAttr.canBeBinary = true;
		videoFileAttr.canBeText = true;
		videoFileAttr.notCsv = true;
		videoFileAttr.allowNew = false;
		videoFileAttr.embedded = false;
		videoFileAttr.csvSpec = null;
		// Extensions are listed only in the case forms written out, so a name ending in ".Mp4" is
		// not among them; 3[Gg][Pp2] covers 3gp, 3g2 and their upper-case forms.
		videoFileAttr.filenameRegex = ".*[.](avi|AVI|mp4|MP4|mov|MOV|f4v|3[Gg][Pp2]|webm|WEBM)";
		videoFileAttr.filenameDescription = "Video file (*.avi,*.mp4,*.mov,*.f4v,*.3gp,*.3g2,*.webm)";
	}

	/**
	 * Supplies file selection and display names in field/button mode; it may be null (the
	 * no-argument constructor passes null), and then the Select buttons do nothing and stored
	 * names are shown as they are.
	 */
	private final ProfileContext resolver;

	/**
	 * When false, saving leaves the profile unchanged.
	 */
	private boolean editable = true;
	
	/**
	 * The selected media files for each quality.
	 */
	private IdNamePair lowQualityFile = new IdNamePair(-1, "");
	/**
	 * An empty name marks "no file chosen"; saveProfile rejects that in field/button mode, and
	 * loadProfile and actionPerformed replace these pairs rather than change them.
	 */
	private IdNamePair mediumQualityFile = new IdNamePair(-1, "");
	private IdNamePair highQualityFile = new IdNamePair(-1, "");

	/**
	 * The client part of the panel's UI.
	 */
	private final JPanel clientPanel = new JPanel();

	/**
	 * The server side part of the panel's UI.
	 */
	private final JPanel serverPanel = new JPanel();
	
	/**
	 * The remote file label.
	 */
	private final JLabel remoteFileLabel = new JLabel();
	
	/**
	 * An editor control representing
	 * the name of the URL for the media file.
	 */
	private final JTextField remoteFileField = new JTextField(255);

	/**
	 * Download Quality.
	 */
	private final JLabel downloadQualityLabel = new JLabel();

	/**
	 * The button group for the download quality.
	 */
	private final ButtonGroup qualityGroup = new ButtonGroup();

	/**
	 * Indicates the High quality media.
	 */
	private final JRadioButton highQualityRadio = new JRadioButton("High");

	/**
	 * Medium Quality.
	 */
	private final JRadioButton mediumQualityRadio = new JRadioButton("Medium");

	/**
	 * Media Auto Quality.
	 */
	private final JRadioButton autoQualityRadio = new JRadioButton("Auto");

	/**
	 * Low Quality.
	 */
	private final JRadioButton lowQualityRadio = new JRadioButton("Low");

	/**
	 * The configure on server side flag.
	 */
	private final JCheckBox configureServerSide = new JCheckBox("Configure Server Side");

	/**
	 * The server side panel.
	 */
	private final JPanel serverContentPanel = new JPanel();
	
	/**
	 * The low quality media file label. 
	 */
	private final JLabel lowQualityLabel = new JLabel();
	
	/**
	 * The low quality media file text field.
	 */
	private final JTextField lowQualityField = new JTextField();
	
	/**
	 * The low quality selection button.
	 */
	private final JButton lowQualitySelectButton = new JButton();
	
	/**
	 * The low quality media file pane.
	 */
	private TestDataFilePane lowQualityPane = new TestDataFilePane(videoFileAttr);

	/**
	 * The medium quality media file label. 
	 */
	private final JLabel mediumQualityLabel = new JLabel();
	
	/**
	 * The medium quality media file text field.
	 */
	private final JTextField mediumQualityField = new JTextField();

	/**
	 * The medium quality selection button.
	 */
	private final JButton mediumQualitySelectButton = new JButton();

	/**
	 * The medium quality media file pane.
	 */
	private TestDataFilePane mediumQualityPane = new TestDataFilePane(videoFileAttr);

	/**
	 * The high quality media file label. 
	 */
	private final JLabel highQualityLabel = new JLabel();
	
	/**
	 * The high quality media file text field.
	 */
	private final JTextField highQualityField = new JTextField();

	/**
	 * The high quality selection button.
	 */
	private final JButton highQualitySelectButton = new JButton();
	
	/**
	 * The high quality media file pane.
	 */
	private TestDataFilePane highQualityPane = new TestDataFilePane(videoFileAttr);

	/**
	 * The segment length label.
	 */
	private final JLabel segmentLengthLabel = new JLabel("Segment Length (s)");

	/**
	 * The segment length field.
	 */
	private final LongTextField segmentLengthField = new LongTextField(2, false);
	
	/**
	 * The segment type label.
	 */
	private final JLabel segmentTypeLabel = new JLabel();

	/**
	 * Grouping of radio buttons so that they are mutually exclusive.
	 */
	private final ButtonGroup segmentTypeGroup = new ButtonGroup();

	/**
	 * 3gp file format.
	 */
	private final JRadioButton format3gpRadio = new JRadioButton("3gp");

	/**
	 * mp4 file format.
	 */
	private final JRadioButton formatMp4Radio = new JRadioButton("mp4");

	/**
	 * flv file format.
	 */
	private final JRadioButton formatFlvRadio = new JRadioButton("flv");

	/**
	 * ts file format.
	 */
	private final JRadioButton formatTsRadio = new JRadioButton("ts");

	/**
	 * Lets loadProfile match the stored segment type against action commands, and lets
	 * updateEnabledStates switch the whole row at once.
	 */
	private final JRadioButton[] segmentTypeRadios = { format3gpRadio, formatMp4Radio, formatFlvRadio, formatTsRadio };

	/**
	 * Maximum Downlink Bitrate.
	 */
	private final JLabel maxBitrateLabel = new JLabel("Max Downlink Bitrate (kbps)");
	
	/**
	 * Maximum Downlink Bitrate.
	 */
	private final LongTextField maxBitrateField = new LongTextField(5, false);
	
	/**
	 * Panel to hold bitrate distribution.
	 */
	private final JPanel bitrateDistributionPanel = new JPanel();
	
	/**
	 * Fixed bitrate distribution.
	 */
	private final JRadioButton fixedRadio = new JRadioButton();
	
	/**
	 * Uniform bitrate distribution.
	 */
	private final JRadioButton uniformRadio = new JRadioButton();
	
	/**
	 * Normal bitrate distribution.
	 */
	private final JRadioButton normalRadio = new JRadioButton();
	
	/**
	 * The distribution group.
	 */
	private final ButtonGroup distributionGroup = new ButtonGroup();
	
	/**
	 * Maximum Deviation From Mean.
	 */
	private final JLabel maxDeviationLabel = new JLabel();
	
	/**
	 * Maximum Deviation From Mean.
	 */
	private final LongTextField maxDeviationField = new LongTextField(2, false);
	
	/**
	 * Standard deviation label.
	 */
	private final JLabel stdDeviationLabel = new JLabel();
	
	/**
	 * Standard deviation.
	 */
	private final LongTextField stdDeviationField = new LongTextField(3, false);
	
	/**
	 * The manifest type label.
	 */
	private final JLabel manifestTypeLabel = new JLabel("Manifest Type");
	
	/**
	 * Grouping of radio buttons so that they are mutually exclusive.
	 */
	private final ButtonGroup manifestTypeGroup = new ButtonGroup();

	/**
	 * Dynamic manifest type.
	 */
	private final JRadioButton dynamicRadio = new JRadioButton("Dynamic");

	/**
	 * Static manifest type.
	 */
	private final JRadioButton staticRadio = new JRadioButton("Static");

	/**
	 * Used the same way as segmentTypeRadios, for the manifest type.
	 */
	private final JRadioButton[] manifestTypeRadios = { dynamicRadio, staticRadio };

	/**
	 * Compress manifest check box.
	 */
	private final JCheckBox compressManifestCheck = new JCheckBox("Compress Manifest");
	
	/**
	 * Manifest is compressed check box.
	 */
	private final JCheckBox manifestCompressedCheck = new JCheckBox("Manifest is Compressed");

	/**
	 * Convenience constructor.
	 */
	public MediaProfilePanel()
	{
		// With no resolver, the Select buttons cannot pick files, and editing stays on.
		this(null, true);
	}
	
	/**
	 * editable false turns saveProfile into a no-op that reports success.
	 */
	public MediaProfilePanel(ProfileContext resolver, boolean editable)
	{
		super();
		this.resolver = resolver;
		this.editable = editable;
		try
		{
			// Any failure while building the controls is only printed, so the panel can come up
			// with part of its layout missing, and the caller is not told.
			init();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Apply styles and properties to the controls in the layout.
	 */
	private void init() throws Exception
	{
		// MediaProfilePanel
		this.setLayout(new BorderLayout());

		// Client settings sit in a fixed-height strip at the top, and the server panel fills the
		// rest of the BorderLayout.
		this.add(clientPanel, BorderLayout.NORTH);
		// Null layouts are used throughout, so every child needs an explicit setBounds or it gets
		// no size and is not shown.
		clientPanel.setLayout(null);
		clientPanel.setPreferredSize(new Dimension(400, 105));
		clientPanel.setBorder(StyleUtil.CreateTitledBorder("Client"));

		serverPanel.setLayout(null);
		serverPanel.setPreferredSize(new Dimension(400, 280));
		this.add(serverPanel, BorderLayout.CENTER);

		serverPanel.setBorder(StyleUtil.CreateTitledBorder("Server"));
		
		// remoteFileLabel
		StyleUtil.Apply(remoteFileLabel);
		// Client rows are 25 pixels apart: the remote file at y 25, the download quality at y 50,
		// and the manifest flag at y 75.
		remoteFileLabel.setBounds(new Rectangle(10, 25, 80, 20));
		clientPanel.add(remoteFileLabel);
		remoteFileLabel.setText("Remote File");

		// remoteFileField
		StyleUtil.Apply(remoteFileField);
		remoteFileField.setBounds(new Rectangle(90, 25, 508, 20));
		clientPanel.add(remoteFileField);
		remoteFileField.setToolTipText("Max 255 characters");
		
		// segmentLengthField
		segmentLengthField.setToolTipText(Strings.GTEandLTE("Segment Length (s)", "1", "60"));
		
		// maxBitrateField
		maxBitrateField.setToolTipText(Strings.GTEandLTE("Max Downlink Bitrate (kbps)", "1", "10000"));
		
		// maxDeviationField
		maxDeviationField.setToolTipText(Strings.GTEandLTE("Maximum Deviation From Mean (% of mean)", "1", "99"));
		
		// stdDeviationField
		stdDeviationField.setToolTipText(Strings.GTEandLTE("Standard Deviation (% of mean)", "0","100"));

		//Download Quality Label
		StyleUtil.Apply(downloadQualityLabel);
		downloadQualityLabel.setBounds(new Rectangle(10, 50, 130, 20));
		clientPanel.add(downloadQualityLabel);
		downloadQualityLabel.setText("Download Quality");
		
		//Media Auto Quality
		StyleUtil.Apply(autoQualityRadio);
		autoQualityRadio.setBounds(new Rectangle(140, 50, 75, 20));
		qualityGroup.add(autoQualityRadio);
		// Auto is the default, and it is also the fallback in loadProfile when the stored quality
		// matches no other button.
		autoQualityRadio.setSelected(true);
		// The quality radios report to actionPerformed only so that updateEnabledStates runs,
		// because they fall through every Select-button branch.
		autoQualityRadio.addActionListener(this);
		clientPanel.add(autoQualityRadio);

		//High Quality Download
		StyleUtil.Apply(highQualityRadio);
		highQualityRadio.setBounds(new Rectangle(220, 50, 75, 20));
		qualityGroup.add(highQualityRadio);
		highQualityRadio.addActionListener(this);
		clientPanel.add(highQualityRadio);

		//Medium Quality Download
		StyleUtil.Apply(mediumQualityRadio);
		mediumQualityRadio.setBounds(new Rectangle(300, 50, 75, 20));
		qualityGroup.add(mediumQualityRadio);
		mediumQualityRadio.addActionListener(this);
		clientPanel.add(mediumQualityRadio);

		//Low Quality Download
		StyleUtil.Apply(lowQualityRadio);
		lowQualityRadio.setBounds(new Rectangle(380, 50, 75, 20));
		qualityGroup.add(lowQualityRadio);
		lowQualityRadio.addActionListener(this);
		clientPanel.add(lowQualityRadio);

		//Compressed Manifest CheckBox
		StyleUtil.Apply(manifestCompressedCheck);
		manifestCompressedCheck.setBounds(new Rectangle(10, 75, 205, 20));
		clientPanel.add(manifestCompressedCheck);

		//configureServerSide check box
		StyleUtil.Apply(configureServerSide);
		// The checkbox reuses y 25 because it belongs to the separate server panel. Its events
		// lead to updateEnabledStates, which enables or disables the whole server block.
		configureServerSide.setBounds(new Rectangle(10, 25, 236, 20));
		configureServerSide.addActionListener(this);
		serverPanel.add(configureServerSide);

		// Server rows inside this panel are 25 pixels apart from y 0: low file, medium file, high
		// file, segment length (75), segment type (100), manifest (125), max bitrate (150), then
		// the distribution box at 175.
		serverContentPanel.setBounds(new Rectangle(20, 50, 559, 337));
		serverContentPanel.setLayout(null);

		serverPanel.add(serverContentPanel);
		
		//lowQualityLabel
		StyleUtil.Apply(lowQualityLabel);
		lowQualityLabel.setText("Low Quality Media File");
		lowQualityLabel.setBounds(new Rectangle(0, 0, 150, 20));
		serverContentPanel.add(lowQualityLabel);

		//lowQualityField
		lowQualityField.setEditable(false);
		lowQualityField.setBackground(Color.WHITE);
		// Field (x 168, width 285) and Select button (x 464, width 85) together span x 168 to 549.
		// The pane added below spans x 168 to 538, so the two modes take the same space and init
		// removes one of them.
		lowQualityField.setBounds(new Rectangle(168, 0, 285, 20));
		serverContentPanel.add(lowQualityField);
		
		// lowQualitySelectButton 
		StyleUtil.Apply(lowQualitySelectButton);
		lowQualitySelectButton.setText("Select...");
		lowQualitySelectButton.setBounds(new Rectangle(464, 0, 85, 20));
		lowQualitySelectButton.addActionListener(this);
		serverContentPanel.add(lowQualitySelectButton);

		//lowQualityPane
		serverContentPanel.add(lowQualityPane);
		// The pane is added in both modes, and init removes it at the end unless
		// TasServicesFactory.Instance() is non-null.
		lowQualityPane.setBounds(new Rectangle(168, 0, 370, 20));
		
		//segmentLengthLabel
		StyleUtil.Apply(segmentLengthLabel);
		segmentLengthLabel.setBounds(new Rectangle(0, 75, 150, 20));
		serverContentPanel.add(segmentLengthLabel);

		//segmentLengthField
		StyleUtil.Apply(segmentLengthField);
		segmentLengthField.setColumns(2);
		segmentLengthField.setBounds(new Rectangle(168, 75, 86, 20));
		serverContentPanel.add(segmentLengthField);
		
		//mediumQualityLabel
		StyleUtil.Apply(mediumQualityLabel);
		mediumQualityLabel.setText("Medium Quality Media File");
		mediumQualityLabel.setBounds(new Rectangle(0, 25, 155, 20));
		serverContentPanel.add(mediumQualityLabel);

		//mediumQualityField
		mediumQualityField.setEditable(false);
		mediumQualityField.setBackground(Color.WHITE);
		mediumQualityField.setBounds(new Rectangle(168, 25, 285, 20));
		serverContentPanel.add(mediumQualityField);
		
		// mediumQualitySelectButton 
		StyleUtil.Apply(mediumQualitySelectButton);
		mediumQualitySelectButton.setText("Select...");
		mediumQualitySelectButton.setBounds(new Rectangle(464, 25, 85, 20));
		mediumQualitySelectButton.addActionListener(this);
		serverContentPanel.add(mediumQualitySelectButton);

		//mediumQualityPane
		serverContentPanel.add(mediumQualityPane);
		mediumQualityPane.setBounds(new Rectangle(168, 25, 370, 20));
		
		//highQualityLabel
		StyleUtil.Apply(highQualityLabel);
		highQualityLabel.setText("High Quality Media File");
		highQualityLabel.setBounds(new Rectangle(0, 50, 150, 20));
		serverContentPanel.add(highQualityLabel);

		//highQualityField
		highQualityField.setEditable(false);
		highQualityField.setBackground(Color.WHITE);
		highQualityField.setBounds(new Rectangle(168, 50, 285, 20));
		serverContentPanel.add(highQualityField);
		
		// highQualitySelectButton 
		StyleUtil.Apply(highQualitySelectButton);
		highQualitySelectButton.setText("Select...");
		highQualitySelectButton.setBounds(new Rectangle(464, 50, 85, 20));
		highQualitySelectButton.addActionListener(this);
		serverContentPanel.add(highQualitySelectButton);

		//highQualityPane
		serverContentPanel.add(highQualityPane);
		highQualityPane.setBounds(new Rectangle(168, 50, 370, 20));
		
		//segmentTypeLabel
		StyleUtil.Apply(segmentTypeLabel);
		segmentTypeLabel.setText("Segment Type");
		segmentTypeLabel.setBounds(new Rectangle(0, 100, 150, 20));
		serverContentPanel.add(segmentTypeLabel);

		// format_3gp
		StyleUtil.Apply(format3gpRadio);
		format3gpRadio.setBounds(new Rectangle(168, 100, 75, 20));
		segmentTypeGroup.add(format3gpRadio);
		serverContentPanel.add(format3gpRadio);

		// formatMp4
		StyleUtil.Apply(formatMp4Radio);
		formatMp4Radio.setBounds(new Rectangle(248, 100, 75, 20));
		segmentTypeGroup.add(formatMp4Radio);
		serverContentPanel.add(formatMp4Radio);

		// formatFlv
		StyleUtil.Apply(formatFlvRadio);
		formatFlvRadio.setBounds(new Rectangle(328, 100, 75, 20));
		segmentTypeGroup.add(formatFlvRadio);
		serverContentPanel.add(formatFlvRadio);

		// formatTs
		StyleUtil.Apply(formatTsRadio);
		formatTsRadio.setBounds(new Rectangle(408, 100, 75, 20));
		segmentTypeGroup.add(formatTsRadio);
		serverContentPanel.add(formatTsRadio);

		// saveProfile stores the selected model's action command as segType, and loadProfile
		// matches segType against these same strings, so the two must stay equal.
		format3gpRadio.setActionCommand("3gp");
		formatMp4Radio.setActionCommand("mp4");
		formatFlvRadio.setActionCommand("flv");
		formatTsRadio.setActionCommand("ts");

		//manifestTypeLabel
		StyleUtil.Apply(manifestTypeLabel);
		manifestTypeLabel.setBounds(new Rectangle(0, 125, 150, 20));
		serverContentPanel.add(manifestTypeLabel);

		// dynamic
		StyleUtil.Apply(dynamicRadio);
		dynamicRadio.setBounds(new Rectangle(168, 125, 75, 20));
		manifestTypeGroup.add(dynamicRadio);
		serverContentPanel.add(dynamicRadio);
		// The strings "dynamic" and "static" are what manifestType is saved as and matched against
		// on load.
		dynamicRadio.setActionCommand("dynamic");

		// static
		StyleUtil.Apply(staticRadio);
		staticRadio.setBounds(new Rectangle(248, 125, 75, 20));
		manifestTypeGroup.add(staticRadio);
		serverContentPanel.add(staticRadio);
		staticRadio.setActionCommand("static");

		//maxBitrateLabel
		StyleUtil.Apply(maxBitrateLabel);
		// The bitrate field comes after a wider label (168) and starts at x 168, right after it.
		maxBitrateLabel.setBounds(new Rectangle(0, 150, 168, 20));
		serverContentPanel.add(maxBitrateLabel);

		//maxBitrateField
		StyleUtil.Apply(maxBitrateField);
		maxBitrateField.setColumns(10);
		maxBitrateField.setBounds(new Rectangle(168, 150, 86, 20));
		serverContentPanel.add(maxBitrateField);

		//bitrateDistributionPanel
		bitrateDistributionPanel.setBounds(new Rectangle(0, 175, 369, 150));
		bitrateDistributionPanel.setLayout(null);
		bitrateDistributionPanel.setBorder(StyleUtil.CreateTitledBorder("Max Downlink Bitrate Distribution"));
		serverContentPanel.add(bitrateDistributionPanel);
		
		//fixedRadio
		StyleUtil.Apply(fixedRadio);
		fixedRadio.setText("Fixed");
		// Fixed has no value field. Uniform at y 45 is followed by its deviation row at y 70, and
		// Normal at y 95 by its row at y 120, so each value sits under its own choice.
		fixedRadio.setBounds(new Rectangle(10, 20, 83, 20));
		fixedRadio.addActionListener(this);
		bitrateDistributionPanel.add(fixedRadio);
		
		//uniformRadio
		StyleUtil.Apply(uniformRadio);
		uniformRadio.setText("Uniform");
		uniformRadio.setBounds(new Rectangle(10, 45, 82, 20));
		bitrateDistributionPanel.add(uniformRadio);
		uniformRadio.addActionListener(this);
		
		//normalRadio
		StyleUtil.Apply(normalRadio);
		normalRadio.setText("Normal");
		normalRadio.setBounds(new Rectangle(10, 95, 87, 20));
		normalRadio.addActionListener(this);
		bitrateDistributionPanel.add(normalRadio);

		// No distribution radio is selected here, so one is selected only once loadProfile finds a
		// shape that matches.
		distributionGroup.add(fixedRadio);
		distributionGroup.add(uniformRadio);
		distributionGroup.add(normalRadio);
		
		// maxDeviationLabel
		StyleUtil.Apply(maxDeviationLabel);
		maxDeviationLabel.setText("Maximum Deviation From Mean (% of mean)");
		// The label is indented to x 34 so that it lines up beneath the Uniform radio text.
		maxDeviationLabel.setBounds(new Rectangle(34, 70, 285, 20));
		bitrateDistributionPanel.add(maxDeviationLabel);
		
		// maxDeviationField
		StyleUtil.Apply(maxDeviationField);
		maxDeviationField.setBounds(new Rectangle(326, 70, 33, 20));
		bitrateDistributionPanel.add(maxDeviationField);

		// stdDeviationLabel
		StyleUtil.Apply(stdDeviationLabel);
		stdDeviationLabel.setText("Standard Deviation (% of mean)");
		stdDeviationLabel.setBounds(new Rectangle(34, 120, 235, 20));
		bitrateDistributionPanel.add(stdDeviationLabel);

		// stdDeviationField
		StyleUtil.Apply(stdDeviationField);
		stdDeviationField.setBounds(new Rectangle(326, 120, 33, 20));
		bitrateDistributionPanel.add(stdDeviationField);
		
		// compressManifestCheck
		StyleUtil.Apply(compressManifestCheck);
		// Placed on the manifest row at x 328, beside the Dynamic and Static radios.
		compressManifestCheck.setBounds(new Rectangle(328, 125, 168, 20));
		serverContentPanel.add(compressManifestCheck);
		// Mode choice: with a service instance, the panes stay, and the fields and Select buttons
		// are removed and hidden. Hidden buttons are what loadProfile and saveProfile test to
		// learn the mode.
		if (TasServicesFactory.Instance() != null)
		{
			serverContentPanel.remove(lowQualitySelectButton);
			serverContentPanel.remove(lowQualityField);
			serverContentPanel.remove(mediumQualitySelectButton);
			serverContentPanel.remove(mediumQualityField);
			serverContentPanel.remove(highQualitySelectButton);
			serverContentPanel.remove(highQualityField);
			lowQualitySelectButton.setVisible(false);
			mediumQualitySelectButton.setVisible(false);
			highQualitySelectButton.setVisible(false);
		}
		else
		{
			// Without a service instance the panes go, and the buttons keep their default
			// visibility, which signals field/button mode.
			serverContentPanel.remove(mediumQualityPane);
			serverContentPanel.remove(lowQualityPane);
			serverContentPanel.remove(highQualityPane);
		}
	}

	/**
	 * Load the given media profile configuration into the panel's GUI controls.
	 * @param mediaProfile the Media profile to load into the panel's controls.
	 */
	public final void loadProfile(AbrMediaInfo mediaProfile)
	{
		// mediaProfile must not be null, and neither must its segType, manifestType and shape
		// strings or the three file pairs, because they are dereferenced below.
		this.remoteFileField.setText(mediaProfile.remoteFile);
		// The quality action commands are assigned only here, and saveProfile reads dwnloadQuality
		// from the selected model's command, so the panel needs a loadProfile before a saveProfile
		// can store a quality.
		autoQualityRadio.setActionCommand("auto");
		highQualityRadio.setActionCommand("high");
		mediumQualityRadio.setActionCommand("med");
		lowQualityRadio.setActionCommand("low");
		// Stored values map "high", "med" and "low" to their radios. Anything else, null included,
		// selects Auto, so a profile saved as "auto" round-trips.
		if ("high".equals(mediaProfile.dwnloadQuality))
		{
			highQualityRadio.setSelected(true);
		}
		else if ("med".equals(mediaProfile.dwnloadQuality))
		{
			mediumQualityRadio.setSelected(true);
		}
		else if ("low".equals(mediaProfile.dwnloadQuality))
		{
			lowQualityRadio.setSelected(true);
		}
		else
		{
			autoQualityRadio.setSelected(true);
		}
		this.configureServerSide.setSelected(mediaProfile.configServer);
		// A visible Select button means field/button mode: files are held in the three
		// IdNamePair members. Otherwise the panes hold them and are filled directly from the
		// profile.
		if (mediumQualitySelectButton.isVisible())
		{
			// The profile's pairs are taken as they are; Select later swaps in new pairs and does
			// not change these.
			lowQualityFile = mediaProfile.lowQualTdf;
			lowQualityField.setText(lowQualityFile.getName());
			mediumQualityFile = mediaProfile.medQualTdf;
			mediumQualityField.setText(mediumQualityFile.getName());
			highQualityFile = mediaProfile.hiQualTdf;
			highQualityField.setText(highQualityFile.getName());
			// Without a resolver the raw stored name set just above is shown. With one, each
			// non-empty name is replaced by the resolver's display name, and an empty name stays
			// blank without asking the resolver.
			if (resolver != null)
			{
				if (lowQualityFile.getName().length() > 0)
				{
					lowQualityField.setText(resolver.getDisplayName(lowQualityFile));
				}
				if (mediumQualityFile.getName().length() > 0)
				{
					mediumQualityField.setText(resolver.getDisplayName(mediumQualityFile));
				}
				if (highQualityFile.getName().length() > 0)
				{
					highQualityField.setText(resolver.getDisplayName(highQualityFile));
				}
			}
		}
		else
		{
			// Each pane gets a new P_TestDataFile built from the stored id and name, so the panes
			// never hold the profile's own pairs.
			lowQualityPane.set(new P_TestDataFile(mediaProfile.lowQualTdf.getId(), mediaProfile.lowQualTdf.getName()));
			mediumQualityPane.set(new P_TestDataFile(mediaProfile.medQualTdf.getId(), mediaProfile.medQualTdf.getName()));
			highQualityPane.set(new P_TestDataFile(mediaProfile.hiQualTdf.getId(), mediaProfile.hiQualTdf.getName()));
		}
		this.segmentLengthField.setValue((long) mediaProfile.segLen);
		// 3gp is selected first as a fallback; if segType matches one of the commands, that radio
		// takes the selection instead.
		format3gpRadio.setSelected(true);
		for (JRadioButton b : segmentTypeRadios)
		{
			if (mediaProfile.segType.equals(b.getActionCommand()))
			{
				b.setSelected(true);
				break;
			}
		}
		// Same pattern for the manifest: Dynamic unless manifestType equals "static".
		dynamicRadio.setSelected(true);
		for (JRadioButton b : manifestTypeRadios)
		{
			if (mediaProfile.manifestType.equals(b.getActionCommand()))
			{
				b.setSelected(true);
			}
		}
		// The two int settings are widened to long because the LongTextField setValue call is
		// given long values.
		this.maxBitrateField.setValue((long) mediaProfile.dwnlinkMbr);
		
		// Distribution commands are also assigned only during a load, and saveProfile stores the
		// selected one as shape.
		fixedRadio.setActionCommand("Fixed");
		normalRadio.setActionCommand("Normal");
		uniformRadio.setActionCommand("Uniform");
		
		// Only the radio whose command equals shape is turned on. An unknown shape, for example
		// "Exponential", turns none on through these calls.
		fixedRadio.setSelected(mediaProfile.shape.equals("Fixed"));
		normalRadio.setSelected(mediaProfile.shape.equals("Normal"));
		uniformRadio.setSelected(mediaProfile.shape.equals("Uniform"));
		
		// Both deviation fields are filled from the single dev value; saveProfile later reads back
		// only the field that matches the chosen shape.
		maxDeviationField.setValue((long) mediaProfile.dev);
		stdDeviationField.setValue((long) mediaProfile.dev);
		
		compressManifestCheck.setSelected(mediaProfile.svrCompressManifest);
		this.manifestCompressedCheck.setSelected(mediaProfile.clientManifestCompressed);
		
		// Run last, so enabled states reflect the loaded checkbox and distribution choice, for
		// example leaving stdDeviationField disabled unless Normal was selected.
		updateEnabledStates();
	}

	/**
	 * Store the panel's current state into the given profile configuration.
	 * @param mediaProfile the Media profile to update.
	 * @return an error message, or null on success.
	 */
	public final String saveProfile(AbrMediaInfo mediaProfile)
	{
		// A read-only panel never touches mediaProfile.
		if (!editable)
		{
			return null;	// Success
		}
		// Every failure inside this block, whether from commitEdit, a range check or a missing
		// selection, ends in the catch and returns the exception's message as the error text.
		try
		{
			// Pending typed text is committed before any value is read, so the range checks below
			// see what the user typed rather than the last committed value.
			maxBitrateField.commitEdit();
			segmentLengthField.commitEdit();
			maxDeviationField.commitEdit();
			stdDeviationField.commitEdit();
			
			String s = remoteFileField.getText();
			if (s == null || s.length() == 0)
			{
				return "Invalid Remote File";
			}
			// Fields are written as each check passes, so when a later check fails the caller's
			// profile is left partly updated.
			mediaProfile.remoteFile = s;
			mediaProfile.dwnloadQuality = qualityGroup.getSelection().getActionCommand();
			mediaProfile.configServer = this.configureServerSide.isSelected();
			mediaProfile.clientManifestCompressed = this.manifestCompressedCheck.isSelected();
			// Reset first, so that with server configuration off the stored compress flag is
			// always false. The other server settings then keep whatever values they already had.
			mediaProfile.svrCompressManifest = false;
			if (mediaProfile.configServer)
			{
				mediaProfile.svrCompressManifest = this.compressManifestCheck.isSelected();

				// Checks run high, medium, then low. The first missing file returns its message
				// and moves focus to that row's control, so the user is sent to the first problem.
				if (highQualitySelectButton.isVisible())
				{
					// The null test also covers a pair replaced with null from a loaded profile;
					// an empty name is the initial "nothing chosen" state.
					if (highQualityFile == null || highQualityFile.getName().length() == 0)
					{
						highQualitySelectButton.requestFocus();
						return "Invalid High Quality Media File selection";
					}
					mediaProfile.hiQualTdf = highQualityFile;
				}
				else
				{
					// In pane mode the pane validates its own selection and returns null when it
					// is unusable. The result is copied into a new IdNamePair.
					P_TestDataFile tv = highQualityPane.validateInfo();
					if (tv == null)
					{
						highQualityPane.requestFocus();
						return "Invalid High Quality Media File selection";
					}
					// The pane's library and filename become the id and name of the stored pair.
					mediaProfile.hiQualTdf = new IdNamePair(tv.library, tv.filename);
				}
				
				// Same check as for the high file, applied to the medium row.
				if (mediumQualitySelectButton.isVisible())
				{
					if (mediumQualityFile == null || mediumQualityFile.getName().length() == 0)
					{
						mediumQualitySelectButton.requestFocus();
						return "Invalid Medium Quality Media File selection";
					}
					mediaProfile.medQualTdf = mediumQualityFile;
				}
				else
				{
					P_TestDataFile tv = mediumQualityPane.validateInfo();
					if (tv == null)
					{
						mediumQualityPane.requestFocus();
						return "Invalid Medium Quality Media File selection";
					}
					mediaProfile.medQualTdf = new IdNamePair(tv.library, tv.filename);
				}

				// Same check again for the low row, the last of the three.
				if (lowQualitySelectButton.isVisible())
				{
					if (lowQualityFile == null || lowQualityFile.getName().length() == 0)
					{
						lowQualitySelectButton.requestFocus();
						return "Invalid Low Quality Media File selection";
					}
					mediaProfile.lowQualTdf = lowQualityFile;
				}
				else
				{
					P_TestDataFile tv = lowQualityPane.validateInfo();
					if (tv == null)
					{
						lowQualityPane.requestFocus();
						return "Invalid Low Quality Media File selection";
					}
					mediaProfile.lowQualTdf = new IdNamePair(tv.library, tv.filename);
				}

				// Bounds match the tooltip set in init: for example 0 or 61 fails, and with
				// Segment Length 10 the profile stores segLen 10.
				mediaProfile.segLen = segmentLengthField.getGTEandLTE("Segment Length (s)", 1L, 60L).intValue();
				mediaProfile.segType = segmentTypeGroup.getSelection().getActionCommand();
				mediaProfile.manifestType = manifestTypeGroup.getSelection().getActionCommand();
				// The allowed range is 1 to 10000 kbps, matching the tooltip; a value such as
				// 20000 fails with the message from getGTEandLTE.
				mediaProfile.dwnlinkMbr = maxBitrateField.getGTEandLTE("Max Downlink Bitrate (kbps)", 1L, 10000L).intValue();
				// Needs a selected distribution radio. None is selected until loadProfile matches
				// a shape or the user clicks one.
				mediaProfile.shape = distributionGroup.getSelection().getActionCommand();
				// Only Uniform and Normal set dev. With Fixed, dev keeps its previous value.
				if ("Uniform".equals(mediaProfile.shape))
				{
					mediaProfile.dev = maxDeviationField.getGTEandLTE("Maximum Deviation", 1L, 99L).intValue();
				}
				else if ("Normal".equals(mediaProfile.shape))
				{
					// Normal allows 0 to 100 percent of the mean, while Uniform above requires 1
					// to 99.
					mediaProfile.dev = stdDeviationField.getGTEandLTE("Standard Deviation", 0L, 100L).intValue();
				}
			}
		}
		catch (Exception e)
		{
			// The message becomes the caller's error text; an exception with no message would give
			// null, which reads as success.
			return e.getMessage();
		}
		return null;	// Success!
	}
	
	/**
	 * Update the UI state.
	 */
	public final void updateEnabledStates()
	{
		// Every server-side control follows this one checkbox; the client controls are never
		// touched here.
		final boolean b = configureServerSide.isSelected();
		lowQualityLabel.setEnabled(b);
		mediumQualityLabel.setEnabled(b);
		highQualityLabel.setEnabled(b);
		// Uses the same test as init to pick which widget set to switch, so it must agree with the
		// mode chosen there.
		if (TasServicesFactory.Instance() != null)
		{
			lowQualityPane.setWidgetEnabled(b);
			mediumQualityPane.setWidgetEnabled(b);
			highQualityPane.setWidgetEnabled(b);
		}
		else
		{
			lowQualitySelectButton.setEnabled(b);
			lowQualityField.setEnabled(b);
			mediumQualitySelectButton.setEnabled(b);
			mediumQualityField.setEnabled(b);
			highQualitySelectButton.setEnabled(b);
			highQualityField.setEnabled(b);
		}
		segmentLengthLabel.setEnabled(b);
		segmentLengthField.setEnabled(b);
		segmentTypeLabel.setEnabled(b);
		for (JRadioButton jrb : segmentTypeRadios)
		{
			jrb.setEnabled(b);
		}
		manifestTypeLabel.setEnabled(b);
		for (JRadioButton c : manifestTypeRadios)
		{
			c.setEnabled(b);
		}
		maxBitrateLabel.setEnabled(b);
		maxBitrateField.setEnabled(b);
		fixedRadio.setEnabled(b);
		uniformRadio.setEnabled(b);
		normalRadio.setEnabled(b);
		// Deviation inputs also depend on the distribution choice. For example, with the box
		// ticked and Uniform selected, the max-deviation row is enabled and the standard-deviation
		// row is disabled, and with Fixed both are disabled.
		maxDeviationField.setEnabled(b && uniformRadio.isSelected());
		maxDeviationLabel.setEnabled(maxDeviationField.isEnabled());
		stdDeviationField.setEnabled(b && normalRadio.isSelected());
		stdDeviationLabel.setEnabled(b && normalRadio.isSelected());
		compressManifestCheck.setEnabled(b);
	}
	
	

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		// Holds the resolver's result; a null or empty-named result leaves the current file
		// unchanged, so cancelling a selection keeps the old choice.
		IdNamePair selected;
		Object source = ae.getSource();
		// Only the three Select buttons are handled by identity. The quality, distribution and
		// configure-server events fall through to the final refresh.
		if (source == lowQualitySelectButton)
		{
			// The current pair is passed to the resolver, and only a non-null result with a
			// non-empty name replaces lowQualityFile and its shown display name.
			if (resolver != null && ((selected=resolver.selectTestDataFile(lowQualityFile)) != null))
			{
				if (selected.getName().length() > 0)
				{
					lowQualityFile = selected;
					lowQualityField.setText(resolver.getDisplayName(selected));
				}
			}
		}
		else if (source == mediumQualitySelectButton)
		{
			if (resolver != null && ((selected=resolver.selectTestDataFile(mediumQualityFile)) != null))
			{
				if (selected.getName().length() > 0)
				{
					mediumQualityFile = selected;
					mediumQualityField.setText(resolver.getDisplayName(selected));
				}
			}
		}
		else if (source == highQualitySelectButton)
		{
			if (resolver != null && ((selected=resolver.selectTestDataFile(highQualityFile)) != null))
			{
				if (selected.getName().length() > 0)
				{
					highQualityFile = selected;
					highQualityField.setText(resolver.getDisplayName(selected));
				}
			}
		}
		// Runs for every event, which is how ticking Configure Server Side or switching between
		// Uniform and Normal immediately updates which inputs can be edited.
		updateEnabledStates();
	}
}
