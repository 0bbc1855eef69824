package com.minobex.sp.product.coast.client.tcprofile;

import com.jalririx.ls.tdfutil.TdfCsvAttr;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.HexTextField;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * One panel edits both the LPP client and LPP server settings of a profile. This class is the
 * ActionListener for every checkbox, combo box and Select button that buildUi registers.
 */
@SuppressWarnings("serial")
public final class LppProfilePanel
        extends JPanel
        implements ActionListener {
    private static TdfCsvAttr csvAttr;
    private static TdfCsvAttr alternateCsvAttr;
    private static final TestDataFilePane.Attr lppClientAttr;
    private static final TestDataFilePane.Attr lppServerAttr;
    private static final NVPair DataFileResolver;
    private boolean editable;
    private final ProfileContext context;
    private final JScrollPane mainScrollPane;
    private final JPanel contentPanel;
    private final BorderLayout borderLayout;
    private final JPanel clientPanel;
    private final JCheckBox applyClientCheck;
    private final TestDataFilePane clientDataFilePane;
    private final JTextField clientFileField;
    private final JButton clientBrowseButton;
    private final JPanel serverPanel;
    private final JCheckBox applyServerCheck;
    private final TestDataFilePane serverDataFilePane;
    private final JTextField serverFileField;
    private final JButton serverBrowseButton;
    private final JPanel locationPanel;
    private final JCheckBox locationEstimateCheck;
    private final JLabel coordinateTypeLabel;
    private final JComboBox coordinateTypeCombo;
    private final JLabel latitudeSignLabel;
    private final JComboBox latitudeSignCombo;
    private final JLabel latitudeDegreeLabel;
    private final LongTextField latitudeDegreeField;
    private final JLabel longitudeDegreeLabel;
    private final LongTextField longitudeDegreeField;
    private final JLabel altitudeDirectionLabel;
    private final JComboBox altitudeDirectionCombo;
    private final JLabel altitudeLabel;
    private final LongTextField altitudeField;
    private final JLabel innerRadiusLabel;
    private final LongTextField innerRadiusField;
    private final JLabel uncertaintyLabel;
    private final LongTextField uncertaintyField;
    private final JLabel uncertaintySemiMajorLabel;
    private final LongTextField uncertaintySemiMajorField;
    private final JLabel uncertaintySemiMinorLabel;
    private final LongTextField uncertaintySemiMinorField;
    private final JLabel uncertaintyAltitudeLabel;
    private final LongTextField uncertaintyAltitudeField;
    private final JLabel uncertaintyRadiusLabel;
    private final LongTextField uncertaintyRadiusField;
    private final JLabel orientationLabel;
    private final LongTextField orientationField;
    private final JLabel offsetAngleLabel;
    private final LongTextField offsetAngleField;
    private final JLabel includedAngleLabel;
    private final LongTextField includedAngleField;
    private final JLabel confidenceLabel;
    private final LongTextField confidenceField;
    private final PointsTable pointsTable;
    private final JLabel pointsCountLabel;
    private final JComboBox pointCountCombo;
    private final JScrollPane pointsScrollPane;
    private final JPanel pointsPanel;
    private final JCheckBox velocityEstimateCheck;
    private final JLabel velocityTypeLabel;
    private final JComboBox velocityTypeCombo;
    private final JLabel bearingLabel;
    private final LongTextField bearingField;
    private final JLabel horizontalSpeedLabel;
    private final LongTextField horizontalSpeedField;
    private final JLabel verticalDirectionLabel;
    private final JComboBox verticalDirectionCombo;
    private final JLabel verticalSpeedLabel;
    private final LongTextField verticalSpeedField;
    private final JLabel speedUncertaintyLabel;
    private final LongTextField speedUncertaintyField;
    private final JLabel horizUncertSpeedLabel;
    private final LongTextField horizontalSpeedUncertaintyField;
    private final JLabel vertUncertSpeedLabel;
    private final LongTextField verticalSpeedUncertaintyField;
    private final JPanel locationErrorPanel;
    private final JCheckBox locationErrorCheck;
    private final JLabel failureCauseLabel;
    private final JComboBox failureCauseCombo;
    private final JPanel clientPayloadPanel;
    private final JPanel payloadsRightPanel;
    private final JCheckBox provideCapabilitiesCheck;
    private final HexTextField capabilitiesPayloadField;
    private final JCheckBox requestAssistanceCheck;

    /**
     * This constructor has no ProfileContext, so context stays null and the panel is editable.
     * configureTable runs before buildUi, so the points table is set up before it goes into its
     * scroll pane.
     */
    public LppProfilePanel() {
        this.editable = true;
        this.mainScrollPane = new SSEJScrollPane();
        this.contentPanel = new JPanel();
        this.borderLayout = new BorderLayout();
        this.clientPanel = new JPanel();
        this.applyClientCheck = new JCheckBox("Apply Test Data File to LPP Client");
        this.clientDataFilePane = new TestDataFilePane(LppProfilePanel.lppClientAttr);
        this.clientFileField = new JTextField();
        this.clientBrowseButton = new JButton();
        this.serverPanel = new JPanel();
        this.applyServerCheck = new JCheckBox("Apply Test Data File to LPP Server");
        this.serverDataFilePane = new TestDataFilePane(LppProfilePanel.lppServerAttr);
        this.serverFileField = new JTextField();
        this.serverBrowseButton = new JButton();
        this.locationPanel = new JPanel();
        this.locationEstimateCheck = new JCheckBox("Location Estimate");
        this.coordinateTypeLabel = new JLabel("Coordinate Type");
        this.coordinateTypeCombo = new JComboBox(LppProfilePanel.coordinateTypes);
        this.latitudeSignLabel = new JLabel("Latitude Sign");
        this.latitudeSignCombo = new JComboBox(LppProfilePanel.latitudeSigns);
        this.latitudeDegreeLabel = new JLabel("Latitude Degree");
        this.latitudeDegreeField = new LongTextField(7, false);
        this.longitudeDegreeLabel = new JLabel("Longitude Degree");
        this.longitudeDegreeField = new LongTextField(8, true);
        this.altitudeDirectionLabel = new JLabel("Altitude Direction");
        this.altitudeDirectionCombo = new JComboBox(LppProfilePanel.altitudeDirections);
        this.altitudeLabel = new JLabel("Altitude (m)");
        this.altitudeField = new LongTextField(5, false);
        this.innerRadiusLabel = new JLabel("Inner Radius");
        this.innerRadiusField = new LongTextField(5, false);
        this.uncertaintyLabel = new JLabel("Uncertainty");
        this.uncertaintyField = new LongTextField(3, false);
        this.uncertaintySemiMajorLabel = new JLabel("Uncertainty Semi Major");
        this.uncertaintySemiMajorField = new LongTextField(3, false);
        this.uncertaintySemiMinorLabel = new JLabel("Uncertainty Semi Minor");
        this.uncertaintySemiMinorField = new LongTextField(3, false);
        this.uncertaintyAltitudeLabel = new JLabel("Uncertainty Altitude");
        this.uncertaintyAltitudeField = new LongTextField(3, false);
        this.uncertaintyRadiusLabel = new JLabel("Uncertainty Radius");
        this.uncertaintyRadiusField = new LongTextField(3, false);
        this.orientationLabel = new JLabel("Orientation Major Axis (\u00b0)");
        this.orientationField = new LongTextField(3, false);
        this.offsetAngleLabel = new JLabel("Offset Angle");
        this.offsetAngleField = new LongTextField(3, false);
        this.includedAngleLabel = new JLabel("Included Angle");
        this.includedAngleField = new LongTextField(3, false);
        this.confidenceLabel = new JLabel("Confidence (%)");
        this.confidenceField = new LongTextField(3, false);
        this.pointsTable = new PointsTable();
        this.pointsCountLabel = new JLabel("# Of Points");
        this.pointCountCombo = new JComboBox(LppProfilePanel.pointCounts);
        this.pointsScrollPane = new JScrollPane();
        this.pointsPanel = new JPanel();
        this.velocityEstimateCheck = new JCheckBox("Velocity Estimate");
        this.velocityTypeLabel = new JLabel("Type");
        this.velocityTypeCombo = new JComboBox(LppProfilePanel.velocityTypes);
        this.bearingLabel = new JLabel("Bearing (\u00b0)");
        this.bearingField = new LongTextField(3, false);
        this.horizontalSpeedLabel = new JLabel("Horizontal Speed (km/h)");
        this.horizontalSpeedField = new LongTextField(4, false);
        this.verticalDirectionLabel = new JLabel("Vertical Direction");
        this.verticalDirectionCombo = new JComboBox(LppProfilePanel.verticalDirections);
        this.verticalSpeedLabel = new JLabel("Vertical Speed (km/h)");
        this.verticalSpeedField = new LongTextField(3, false);
        this.speedUncertaintyLabel = new JLabel("Uncertainty Speed (km/h)");
        this.speedUncertaintyField = new LongTextField(3, false);
        this.horizUncertSpeedLabel = new JLabel("Horizontal Uncertainty Speed (km/h)");
        this.horizontalSpeedUncertaintyField = new LongTextField(3, false);
        this.vertUncertSpeedLabel = new JLabel("Vertical Uncertainty Speed (km/h)");
        this.verticalSpeedUncertaintyField = new LongTextField(3, false);
        this.locationErrorPanel = new JPanel();
        this.locationErrorCheck = new JCheckBox("Location Error");
        this.failureCauseLabel = new JLabel("Failure Cause");
        this.failureCauseCombo = new JComboBox(LppProfilePanel.failureCauses);
        this.clientPayloadPanel = new JPanel();
        this.payloadsRightPanel = new JPanel();
        this.provideCapabilitiesCheck = new JCheckBox("Provide Capabilities Payload");
        this.capabilitiesPayloadField = new HexTextField(true, 4096);
        this.requestAssistanceCheck = new JCheckBox("Request Assistance Data Payload");
        // editable was already set to true at the top of this constructor. Setting it again
        // changes nothing.
        this.editable = true;
        this.context = null;
        this.configureTable();
        // If buildUi or configureTestDataPanes throws, the trace is printed and the constructor
        // still returns. The panel may then be only partly laid out, and both file choosers may
        // still be present.
        try {
            this.buildUi();
            this.configureTestDataPanes();
        } catch (Exception ex) {
            final Exception exception = ex;
            exception.printStackTrace();
        }
    }

    /**
     * Builds the same components as the no-argument constructor, but takes editable and context
     * from the caller.
     */
    public LppProfilePanel(final ProfileContext context, final boolean editable) {
        this.mainScrollPane = new SSEJScrollPane();
        this.contentPanel = new JPanel();
        this.borderLayout = new BorderLayout();
        this.clientPanel = new JPanel();
        this.applyClientCheck = new JCheckBox("Apply Test Data File to LPP Client");
        this.clientDataFilePane = new TestDataFilePane(LppProfilePanel.lppClientAttr);
        this.clientFileField = new JTextField();
        this.clientBrowseButton = new JButton();
        this.serverPanel = new JPanel();
        this.applyServerCheck = new JCheckBox("Apply Test Data File to LPP Server");
        this.serverDataFilePane = new TestDataFilePane(LppProfilePanel.lppServerAttr);
        this.serverFileField = new JTextField();
        this.serverBrowseButton = new JButton();
        this.locationPanel = new JPanel();
        this.locationEstimateCheck = new JCheckBox("Location Estimate");
        this.coordinateTypeLabel = new JLabel("Coordinate Type");
        this.coordinateTypeCombo = new JComboBox(LppProfilePanel.coordinateTypes);
        this.latitudeSignLabel = new JLabel("Latitude Sign");
        this.latitudeSignCombo = new JComboBox(LppProfilePanel.latitudeSigns);
        this.latitudeDegreeLabel = new JLabel("Latitude Degree");
        this.latitudeDegreeField = new LongTextField(7, false);
        this.longitudeDegreeLabel = new JLabel("Longitude Degree");
        this.longitudeDegreeField = new LongTextField(8, true);
        this.altitudeDirectionLabel = new JLabel("Altitude Direction");
        this.altitudeDirectionCombo = new JComboBox(LppProfilePanel.altitudeDirections);
        this.altitudeLabel = new JLabel("Altitude (m)");
        this.altitudeField = new LongTextField(5, false);
        this.innerRadiusLabel = new JLabel("Inner Radius");
        this.innerRadiusField = new LongTextField(5, false);
        this.uncertaintyLabel = new JLabel("Uncertainty");
        this.uncertaintyField = new LongTextField(3, false);
        this.uncertaintySemiMajorLabel = new JLabel("Uncertainty Semi Major");
        this.uncertaintySemiMajorField = new LongTextField(3, false);
        this.uncertaintySemiMinorLabel = new JLabel("Uncertainty Semi Minor");
        this.uncertaintySemiMinorField = new LongTextField(3, false);
        this.uncertaintyAltitudeLabel = new JLabel("Uncertainty Altitude");
        this.uncertaintyAltitudeField = new LongTextField(3, false);
        this.uncertaintyRadiusLabel = new JLabel("Uncertainty Radius");
        this.uncertaintyRadiusField = new LongTextField(3, false);
        this.orientationLabel = new JLabel("Orientation Major Axis (\u00b0)");
        this.orientationField = new LongTextField(3, false);
        this.offsetAngleLabel = new JLabel("Offset Angle");
        this.offsetAngleField = new LongTextField(3, false);
        this.includedAngleLabel = new JLabel("Included Angle");
        this.includedAngleField = new LongTextField(3, false);
        this.confidenceLabel = new JLabel("Confidence (%)");
        this.confidenceField = new LongTextField(3, false);
        this.pointsTable = new PointsTable();
        this.pointsCountLabel = new JLabel("# Of Points");
        this.pointCountCombo = new JComboBox(LppProfilePanel.pointCounts);
        this.pointsScrollPane = new JScrollPane();
        this.pointsPanel = new JPanel();
        this.velocityEstimateCheck = new JCheckBox("Velocity Estimate");
        this.velocityTypeLabel = new JLabel("Type");
        this.velocityTypeCombo = new JComboBox(LppProfilePanel.velocityTypes);
        this.bearingLabel = new JLabel("Bearing (\u00b0)");
        this.bearingField = new LongTextField(3, false);
        this.horizontalSpeedLabel = new JLabel("Horizontal Speed (km/h)");
        this.horizontalSpeedField = new LongTextField(4, false);
        this.verticalDirectionLabel = new JLabel("Vertical Direction");
        this.verticalDirectionCombo = new JComboBox(LppProfilePanel.verticalDirections);
        this.verticalSpeedLabel = new JLabel("Vertical Speed (km/h)");
        this.verticalSpeedField = new LongTextField(3, false);
        this.speedUncertaintyLabel = new JLabel("Uncertainty Speed (km/h)");
        this.speedUncertaintyField = new LongTextField(3, false);
        this.horizUncertSpeedLabel = new JLabel("Horizontal Uncertainty Speed (km/h)");
        this.horizontalSpeedUncertaintyField = new LongTextField(3, false);
        this.vertUncertSpeedLabel = new JLabel("Vertical Uncertainty Speed (km/h)");
        this.verticalSpeedUncertaintyField = new LongTextField(3, false);
        this.locationErrorPanel = new JPanel();
        this.locationErrorCheck = new JCheckBox("Location Error");
        this.failureCauseLabel = new JLabel("Failure Cause");
        this.failureCauseCombo = new JComboBox(LppProfilePanel.failureCauses);
        this.clientPayloadPanel = new JPanel();
        this.payloadsRightPanel = new JPanel();
        this.provideCapabilitiesCheck = new JCheckBox("Provide Capabilities Payload");
        this.capabilitiesPayloadField = new HexTextField(true, 4096);
        this.requestAssistanceCheck = new JCheckBox("Request Assistance Data Payload");
        this.editable = editable;
        this.context = context;
        // The table is configured before buildUi puts it in pointsScrollPane, the same order as in
        // the other constructor.
        this.configureTable();
        // A failure during layout is printed, not thrown, so the caller always gets an instance
        // back.
        try {
            this.buildUi();
            this.configureTestDataPanes();
        } catch (Exception ex) {
            final Exception exception = ex;
            exception.printStackTrace();
        }
    }

    // With TAS services the data file panes are used; otherwise the plain file fields and Select buttons.
    private final void configureTestDataPanes() {
        // Only the presence of the TasServicesFactory instance decides which file chooser stays.
        // The check is made once, when the panel is built.
        if (TasServicesFactory.Instance() != null) {
            this.clientPanel.remove(this.clientFileField);
            this.clientPanel.remove(this.clientBrowseButton);
            // The button is hidden as well as removed from the panel.
            this.clientBrowseButton.setVisible(false);
            this.serverPanel.remove(this.serverFileField);
            this.serverPanel.remove(this.serverBrowseButton);
            this.serverBrowseButton.setVisible(false);
        } else {
            this.clientPanel.remove(this.clientDataFilePane);
            this.serverPanel.remove(this.serverDataFilePane);
        }
    }

    /**
     * Lays out every panel with absolute bounds. Under a null layout a container gives its parent
     * no size of its own, so each top-level section sets a preferred size. That size lets the
     * vertical BoxLayout and the scroll pane reserve room for it.
     */
    private void buildUi() throws Exception {
        this.setLayout(this.borderLayout);
        this.add(this.mainScrollPane);
        // 31 is ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER. Content wider than the viewport is
        // clipped, not scrolled.
        this.mainScrollPane.setHorizontalScrollBarPolicy(31);
        this.mainScrollPane.setViewportView(this.contentPanel);
        // Axis 3 is BoxLayout.PAGE_AXIS, so the client and server sections stack top to bottom.
        this.contentPanel.setLayout(new BoxLayout(this.contentPanel, 3));
        this.contentPanel.setMinimumSize(new Dimension(720, 800));
        this.contentPanel.add(this.clientPanel);
        this.clientPanel.setBorder(StyleUtil.CreateTitledBorder("Client"));
        // The client section uses a null layout, so every child needs explicit bounds.
        this.clientPanel.setLayout(null);
        // The height 815 covers the lowest child: the apply row at y 785 plus height 20 reaches
        // 805, which leaves a 10-pixel margin. Raise this value if rows are added below y 785.
        this.clientPanel.setPreferredSize(new Dimension(720, 815));
        this.clientPanel.add(this.applyClientCheck);
        StyleUtil.Apply(this.applyClientCheck);
        this.applyClientCheck.setBounds(10, 785, 220, 20);
        this.applyClientCheck.addActionListener(this);
        this.clientPanel.add(this.clientFileField);
        // The field (x 243, width 405) and the Select button (x 648) share row 785 with
        // clientDataFilePane (x 236 to 728). configureTestDataPanes removes one of the two sets.
        this.clientFileField.setBounds(243, 785, 405, 20);
        this.clientPanel.add(this.clientBrowseButton);
        this.clientBrowseButton.setText("Select..");
        this.clientBrowseButton.setBounds(648, 785, 80, 20);
        this.clientBrowseButton.addActionListener(this);
        this.clientPanel.add(this.clientDataFilePane);
        this.clientDataFilePane.setBounds(236, 785, 492, 20);
        this.clientPanel.add(this.locationPanel);
        // The client sub-panels stack vertically without gaps. Location runs from 20 to 470,
        // velocity from 470 to 650, location error from 650 to 700, the payloads from 700 to 780,
        // and the apply row sits at 785. Moving one section means shifting the ones below it.
        this.locationPanel.setBounds(10, 20, 718, 450);
        this.locationPanel.setBorder(StyleUtil.CreateTitledBorder("Location Estimate"));
        this.locationPanel.setLayout(null);
        this.locationPanel.add(this.locationEstimateCheck);
        StyleUtil.Apply(this.locationEstimateCheck);
        this.locationEstimateCheck.setBounds(10, 20, 141, 20);
        this.locationEstimateCheck.addActionListener(this);
        this.locationPanel.add(this.coordinateTypeLabel);
        StyleUtil.Apply(this.coordinateTypeLabel);
        this.coordinateTypeLabel.setBounds(15, 45, 120, 20);
        this.locationPanel.add(this.coordinateTypeCombo);
        StyleUtil.Apply(this.coordinateTypeCombo);
        this.coordinateTypeCombo.setBounds(180, 45, 320, 20);
        this.coordinateTypeCombo.addActionListener(this);
        this.locationPanel.add(this.latitudeSignLabel);
        StyleUtil.Apply(this.latitudeSignLabel);
        this.latitudeSignLabel.setBounds(15, 70, 120, 20);
        this.locationPanel.add(this.latitudeSignCombo);
        StyleUtil.Apply(this.latitudeSignCombo);
        this.latitudeSignCombo.setBounds(180, 70, 150, 20);
        this.locationPanel.add(this.latitudeDegreeLabel);
        StyleUtil.Apply(this.latitudeDegreeLabel);
        this.latitudeDegreeLabel.setBounds(15, 95, 120, 20);
        this.locationPanel.add(this.latitudeDegreeField);
        StyleUtil.Apply(this.latitudeDegreeField);
        this.latitudeDegreeField.setBounds(180, 95, 150, 20);
        this.locationPanel.add(this.longitudeDegreeLabel);
        StyleUtil.Apply(this.longitudeDegreeLabel);
        this.longitudeDegreeLabel.setBounds(15, 120, 120, 20);
        this.locationPanel.add(this.longitudeDegreeField);
        StyleUtil.Apply(this.longitudeDegreeField);
        this.longitudeDegreeField.setBounds(180, 120, 150, 20);
        this.locationPanel.add(this.altitudeDirectionLabel);
        StyleUtil.Apply(this.altitudeDirectionLabel);
        this.altitudeDirectionLabel.setBounds(15, 145, 120, 20);
        this.locationPanel.add(this.altitudeDirectionCombo);
        StyleUtil.Apply(this.altitudeDirectionCombo);
        this.altitudeDirectionCombo.setBounds(180, 145, 150, 20);
        this.locationPanel.add(this.altitudeLabel);
        StyleUtil.Apply(this.altitudeLabel);
        this.altitudeLabel.setBounds(15, 170, 120, 20);
        this.locationPanel.add(this.altitudeField);
        StyleUtil.Apply(this.altitudeField);
        this.altitudeField.setBounds(180, 170, 150, 20);
        this.locationPanel.add(this.innerRadiusLabel);
        StyleUtil.Apply(this.innerRadiusLabel);
        this.innerRadiusLabel.setBounds(15, 195, 120, 20);
        this.locationPanel.add(this.innerRadiusField);
        StyleUtil.Apply(this.innerRadiusField);
        this.innerRadiusField.setBounds(180, 195, 150, 20);
        this.locationPanel.add(this.uncertaintyLabel);
        StyleUtil.Apply(this.uncertaintyLabel);
        this.uncertaintyLabel.setBounds(15, 220, 120, 20);
        this.locationPanel.add(this.uncertaintyField);
        StyleUtil.Apply(this.uncertaintyField);
        this.uncertaintyField.setBounds(180, 220, 150, 20);
        this.locationPanel.add(this.uncertaintySemiMajorLabel);
        StyleUtil.Apply(this.uncertaintySemiMajorLabel);
        // The labels at 245, 270 and 345 are 155 pixels wide instead of 120 so their longer text
        // fits. The fields start at x 180, which leaves 10 pixels between label and field.
        this.uncertaintySemiMajorLabel.setBounds(15, 245, 155, 20);
        this.locationPanel.add(this.uncertaintySemiMajorField);
        StyleUtil.Apply(this.uncertaintySemiMajorField);
        this.uncertaintySemiMajorField.setBounds(180, 245, 150, 20);
        this.locationPanel.add(this.uncertaintySemiMinorLabel);
        StyleUtil.Apply(this.uncertaintySemiMinorLabel);
        this.uncertaintySemiMinorLabel.setBounds(15, 270, 155, 20);
        this.locationPanel.add(this.uncertaintySemiMinorField);
        StyleUtil.Apply(this.uncertaintySemiMinorField);
        this.uncertaintySemiMinorField.setBounds(180, 270, 150, 20);
        this.locationPanel.add(this.uncertaintyAltitudeLabel);
        StyleUtil.Apply(this.uncertaintyAltitudeLabel);
        this.uncertaintyAltitudeLabel.setBounds(15, 295, 120, 20);
        this.locationPanel.add(this.uncertaintyAltitudeField);
        StyleUtil.Apply(this.uncertaintyAltitudeField);
        this.uncertaintyAltitudeField.setBounds(180, 295, 150, 20);
        this.locationPanel.add(this.uncertaintyRadiusLabel);
        StyleUtil.Apply(this.uncertaintyRadiusLabel);
        this.uncertaintyRadiusLabel.setBounds(15, 320, 120, 20);
        this.locationPanel.add(this.uncertaintyRadiusField);
        StyleUtil.Apply(this.uncertaintyRadiusField);
        this.uncertaintyRadiusField.setBounds(180, 320, 150, 20);
        this.locationPanel.add(this.orientationLabel);
        StyleUtil.Apply(this.orientationLabel);
        this.orientationLabel.setBounds(15, 345, 155, 20);
        this.locationPanel.add(this.orientationField);
        StyleUtil.Apply(this.orientationField);
        this.orientationField.setBounds(180, 345, 150, 20);
        this.locationPanel.add(this.offsetAngleLabel);
        StyleUtil.Apply(this.offsetAngleLabel);
        this.offsetAngleLabel.setBounds(15, 370, 120, 20);
        this.locationPanel.add(this.offsetAngleField);
        StyleUtil.Apply(this.offsetAngleField);
        this.offsetAngleField.setBounds(180, 370, 150, 20);
        this.locationPanel.add(this.includedAngleLabel);
        StyleUtil.Apply(this.includedAngleLabel);
        this.includedAngleLabel.setBounds(15, 395, 120, 20);
        this.locationPanel.add(this.includedAngleField);
        StyleUtil.Apply(this.includedAngleField);
        this.includedAngleField.setBounds(180, 395, 150, 20);
        this.locationPanel.add(this.confidenceLabel);
        StyleUtil.Apply(this.confidenceLabel);
        this.confidenceLabel.setBounds(15, 420, 120, 20);
        this.locationPanel.add(this.confidenceField);
        StyleUtil.Apply(this.confidenceField);
        this.confidenceField.setBounds(180, 420, 150, 20);
        this.locationPanel.add(this.pointsCountLabel);
        StyleUtil.Apply(this.pointsCountLabel);
        // The point count selector and the points table fill the right column of the location
        // panel, from x 355. The table runs from y 95 to 440, inside the panel height of 450.
        this.pointsCountLabel.setBounds(360, 70, 100, 20);
        this.locationPanel.add(this.pointCountCombo);
        StyleUtil.Apply(this.pointCountCombo);
        this.pointCountCombo.setBounds(535, 70, 168, 20);
        this.pointCountCombo.addActionListener(this);
        this.locationPanel.add(this.pointsScrollPane);
        StyleUtil.Apply(this.pointsScrollPane);
        this.pointsScrollPane.setBounds(355, 95, 350, 345);
        // The table is the viewport view of its scroll pane and is never added to the panel
        // directly.
        this.pointsScrollPane.setViewportView(this.pointsTable);
        // The field is named pointsPanel but holds the Velocity Estimate section.
        StyleUtil.Apply(this.pointsPanel);
        this.pointsPanel.setLayout(null);
        this.pointsPanel.setBounds(10, 470, 718, 180);
        this.pointsPanel.setBorder(StyleUtil.CreateTitledBorder("Velocity Estimate"));
        this.clientPanel.add(this.pointsPanel);
        // In this section size and location are set separately. The setPreferredSize calls that
        // follow have no effect on placement under the null layout.
        this.velocityEstimateCheck.setSize(120, 20);
        this.velocityEstimateCheck.setLocation(10, 20);
        this.pointsPanel.add(this.velocityEstimateCheck);
        StyleUtil.Apply(this.velocityEstimateCheck);
        this.velocityEstimateCheck.setPreferredSize(new Dimension(250, 20));
        this.velocityEstimateCheck.addActionListener(this);
        this.velocityTypeLabel.setSize(80, 20);
        this.velocityTypeLabel.setLocation(15, 45);
        this.pointsPanel.add(this.velocityTypeLabel);
        StyleUtil.Apply(this.velocityTypeLabel);
        this.velocityTypeLabel.setPreferredSize(new Dimension(120, 20));
        this.velocityTypeCombo.setSize(330, 20);
        this.velocityTypeCombo.setLocation(165, 45);
        this.pointsPanel.add(this.velocityTypeCombo);
        StyleUtil.Apply(this.velocityTypeCombo);
        this.velocityTypeCombo.setPreferredSize(new Dimension(120, 20));
        this.velocityTypeCombo.addActionListener(this);
        this.bearingLabel.setSize(140, 20);
        this.bearingLabel.setLocation(15, 70);
        this.pointsPanel.add(this.bearingLabel);
        StyleUtil.Apply(this.bearingLabel);
        this.bearingLabel.setPreferredSize(new Dimension(120, 20));
        this.bearingField.setSize(185, 20);
        this.bearingField.setLocation(165, 70);
        this.pointsPanel.add(this.bearingField);
        StyleUtil.Apply(this.bearingField);
        this.bearingField.setPreferredSize(new Dimension(120, 20));
        this.horizontalSpeedLabel.setSize(140, 20);
        this.horizontalSpeedLabel.setLocation(15, 95);
        this.pointsPanel.add(this.horizontalSpeedLabel);
        StyleUtil.Apply(this.horizontalSpeedLabel);
        this.horizontalSpeedLabel.setPreferredSize(new Dimension(120, 20));
        this.horizontalSpeedField.setSize(185, 20);
        this.horizontalSpeedField.setLocation(165, 95);
        this.pointsPanel.add(this.horizontalSpeedField);
        StyleUtil.Apply(this.horizontalSpeedField);
        this.horizontalSpeedField.setPreferredSize(new Dimension(120, 20));
        this.verticalDirectionLabel.setSize(140, 20);
        this.verticalDirectionLabel.setLocation(15, 120);
        this.pointsPanel.add(this.verticalDirectionLabel);
        StyleUtil.Apply(this.verticalDirectionLabel);
        this.verticalDirectionLabel.setPreferredSize(new Dimension(120, 20));
        this.verticalDirectionCombo.setSize(185, 20);
        this.verticalDirectionCombo.setLocation(165, 120);
        this.pointsPanel.add(this.verticalDirectionCombo);
        StyleUtil.Apply(this.verticalDirectionCombo);
        this.verticalDirectionCombo.setPreferredSize(new Dimension(120, 20));
        this.verticalSpeedLabel.setSize(140, 20);
        this.verticalSpeedLabel.setLocation(15, 145);
        this.pointsPanel.add(this.verticalSpeedLabel);
        StyleUtil.Apply(this.verticalSpeedLabel);
        this.verticalSpeedLabel.setPreferredSize(new Dimension(120, 20));
        this.verticalSpeedField.setSize(185, 20);
        this.verticalSpeedField.setLocation(165, 145);
        this.pointsPanel.add(this.verticalSpeedField);
        StyleUtil.Apply(this.verticalSpeedField);
        this.verticalSpeedField.setPreferredSize(new Dimension(120, 20));
        this.speedUncertaintyLabel.setSize(190, 20);
        this.speedUncertaintyLabel.setLocation(365, 70);
        this.pointsPanel.add(this.speedUncertaintyLabel);
        StyleUtil.Apply(this.speedUncertaintyLabel);
        this.speedUncertaintyLabel.setPreferredSize(new Dimension(120, 20));
        this.speedUncertaintyField.setSize(120, 20);
        this.speedUncertaintyField.setLocation(575, 70);
        this.pointsPanel.add(this.speedUncertaintyField);
        StyleUtil.Apply(this.speedUncertaintyField);
        this.speedUncertaintyField.setPreferredSize(new Dimension(120, 20));
        this.horizUncertSpeedLabel.setSize(200, 20);
        this.horizUncertSpeedLabel.setLocation(365, 95);
        this.pointsPanel.add(this.horizUncertSpeedLabel);
        StyleUtil.Apply(this.horizUncertSpeedLabel);
        this.horizUncertSpeedLabel.setPreferredSize(new Dimension(120, 20));
        this.horizontalSpeedUncertaintyField.setSize(120, 20);
        this.horizontalSpeedUncertaintyField.setLocation(575, 95);
        this.pointsPanel.add(this.horizontalSpeedUncertaintyField);
        StyleUtil.Apply(this.horizontalSpeedUncertaintyField);
        this.horizontalSpeedUncertaintyField.setPreferredSize(new Dimension(120, 20));
        this.vertUncertSpeedLabel.setSize(200, 20);
        this.vertUncertSpeedLabel.setLocation(365, 120);
        this.pointsPanel.add(this.vertUncertSpeedLabel);
        StyleUtil.Apply(this.vertUncertSpeedLabel);
        this.vertUncertSpeedLabel.setPreferredSize(new Dimension(120, 20));
        this.verticalSpeedUncertaintyField.setSize(120, 20);
        this.verticalSpeedUncertaintyField.setLocation(575, 120);
        this.pointsPanel.add(this.verticalSpeedUncertaintyField);
        StyleUtil.Apply(this.verticalSpeedUncertaintyField);
        this.verticalSpeedUncertaintyField.setPreferredSize(new Dimension(120, 20));
        // The Location Error row is 50 pixels high, so its check, label and combo box all sit on y
        // 20.
        this.clientPanel.add(this.locationErrorPanel);
        this.locationErrorPanel.setLayout(null);
        this.locationErrorPanel.setBounds(10, 650, 718, 50);
        this.locationErrorPanel.setBorder(StyleUtil.CreateTitledBorder("Location Error"));
        StyleUtil.Apply(this.locationErrorPanel);
        this.locationErrorCheck.setSize(100, 20);
        this.locationErrorCheck.setLocation(10, 20);
        this.locationErrorPanel.add(this.locationErrorCheck);
        StyleUtil.Apply(this.locationErrorCheck);
        this.locationErrorCheck.addActionListener(this);
        this.failureCauseLabel.setSize(80, 20);
        this.failureCauseLabel.setLocation(116, 20);
        this.locationErrorPanel.add(this.failureCauseLabel);
        StyleUtil.Apply(this.failureCauseLabel);
        this.failureCauseCombo.setSize(380, 20);
        this.failureCauseCombo.setLocation(206, 20);
        this.locationErrorPanel.add(this.failureCauseCombo);
        StyleUtil.Apply(this.failureCauseCombo);
        this.failureCauseCombo.addActionListener(this);
        this.contentPanel.add(this.serverPanel);
        this.serverPanel.setBorder(StyleUtil.CreateTitledBorder("Server"));
        this.serverPanel.setLayout(null);
        // Only the height matters to the vertical BoxLayout. The apply row at y 105 plus height 20
        // reaches 125, which leaves a 10-pixel margin in the 135.
        this.serverPanel.setPreferredSize(new Dimension(240, 135));
        this.serverPanel.add(this.applyServerCheck);
        StyleUtil.Apply(this.applyServerCheck);
        this.applyServerCheck.setBounds(10, 105, 220, 20);
        this.applyServerCheck.addActionListener(this);
        this.serverPanel.add(this.serverFileField);
        // As in the client section, the field and Select button overlap serverDataFilePane (x 230
        // to 726) on row 105, and configureTestDataPanes keeps only one of them.
        this.serverFileField.setBounds(236, 105, 410, 20);
        this.serverPanel.add(this.serverBrowseButton);
        this.serverBrowseButton.setText("Select..");
        this.serverBrowseButton.setBounds(646, 105, 80, 20);
        this.serverBrowseButton.addActionListener(this);
        this.serverPanel.add(this.serverDataFilePane);
        this.serverDataFilePane.setBounds(230, 105, 496, 20);
        // The cast assumes a new JPanel's default FlowLayout. It would fail if a different layout
        // were set on this panel before this point.
        final FlowLayout layout2 = (FlowLayout) this.clientPayloadPanel.getLayout();
        // Alignment 0 is FlowLayout.LEFT, so each checkbox and its hex field wrap in pairs from
        // the left.
        layout2.setAlignment(0);
        this.clientPayloadPanel.setBorder(StyleUtil.CreateTitledBorder("Message Payload"));
        this.clientPayloadPanel.add(this.provideCapabilitiesCheck);
        StyleUtil.Apply(this.provideCapabilitiesCheck);
        // Each checkbox at width 210 plus a hex field at 120 is one pair. The 718-pixel-wide panel
        // wraps these pairs inside its 80-pixel height.
        this.provideCapabilitiesCheck.setPreferredSize(new Dimension(210, 20));
        this.provideCapabilitiesCheck.addActionListener(this);
        this.clientPayloadPanel.add(this.capabilitiesPayloadField);
        StyleUtil.Apply(this.capabilitiesPayloadField);
        this.capabilitiesPayloadField.setPreferredSize(new Dimension(120, 20));
        this.clientPayloadPanel.add(this.requestAssistanceCheck);
        StyleUtil.Apply(this.requestAssistanceCheck);
        this.requestAssistanceCheck.setPreferredSize(new Dimension(210, 20));
        this.requestAssistanceCheck.addActionListener(this);
        this.clientPayloadPanel.add(this.assistancePayloadField);
        StyleUtil.Apply(this.assistancePayloadField);
        this.assistancePayloadField.setPreferredSize(new Dimension(120, 20));
        this.clientPayloadPanel.add(this.clientPayloadCheck);
        StyleUtil.Apply(this.clientPayloadCheck);
        this.clientPayloadCheck.setPreferredSize(new Dimension(210, 20));
        this.clientPayloadCheck.addActionListener(this);
        this.clientPayloadPanel.add(this.clientPayloadField);
        StyleUtil.Apply(this.clientPayloadField);
        this.clientPayloadField.setPreferredSize(new Dimension(120, 20));
        final FlowLayout layout3 = (FlowLayout) this.payloadsRightPanel.getLayout();
        layout3.setAlignment(0);
        this.payloadsRightPanel.add(this.capabilitiesRequestPayloadCheck);
        StyleUtil.Apply(this.capabilitiesRequestPayloadCheck);
        this.capabilitiesRequestPayloadCheck.setPreferredSize(new Dimension(210, 20));
        this.capabilitiesRequestPayloadCheck.addActionListener(this);
        this.payloadsRightPanel.add(this.capabilitiesRequestPayloadField);
        StyleUtil.Apply(this.capabilitiesRequestPayloadField);
        this.capabilitiesRequestPayloadField.setPreferredSize(new Dimension(120, 20));
        this.payloadsRightPanel.add(this.assistanceDataPayloadCheck);
        StyleUtil.Apply(this.assistanceDataPayloadCheck);
        this.assistanceDataPayloadCheck.setPreferredSize(new Dimension(210, 20));
        this.assistanceDataPayloadCheck.addActionListener(this);
        this.payloadsRightPanel.add(this.assistanceDataPayloadField);
        StyleUtil.Apply(this.assistanceDataPayloadField);
        this.assistanceDataPayloadField.setPreferredSize(new Dimension(120, 20));
        this.payloadsRightPanel.add(this.locationInfoRequestPayloadCheck);
        StyleUtil.Apply(this.locationInfoRequestPayloadCheck);
        this.locationInfoRequestPayloadCheck.setPreferredSize(new Dimension(210, 20));
        this.locationInfoRequestPayloadCheck.addActionListener(this);
        this.payloadsRightPanel.add(this.locationInfoRequestPayloadField);
        StyleUtil.Apply(this.locationInfoRequestPayloadField);
        this.locationInfoRequestPayloadField.setPreferredSize(new Dimension(120, 20));
        this.clientPanel.add(this.clientPayloadPanel);
        // The payload panel is placed after its children are added. It sits between the location
        // error panel, which ends at 700, and the apply row at 785.
        this.clientPayloadPanel.setBounds(10, 700, 718, 80);
        StyleUtil.Apply(this.clientPayloadPanel);
        this.serverPanel.add(this.payloadsRightPanel);
        // In the server section the payload panel takes the top rows, from 20 to 100, above the
        // apply row at 105.
        this.payloadsRightPanel.setBounds(10, 20, 718, 80);
        this.payloadsRightPanel.setBorder(StyleUtil.CreateTitledBorder("Message Payload"));
        StyleUtil.Apply(this.payloadsRightPanel);
        // Tooltips are set last because they read the label texts and need every field to exist.
        this.applyToolTips();
    }

    /**
     * Each tooltip states the inclusive range for its field, named by the label text. The upper
     * bounds are powers of two minus one: 8388607 = 2^23 - 1, 32767 = 2^15 - 1, 65535 = 2^16 - 1,
     * 2047 = 2^11 - 1, 255 = 2^8 - 1 and 127 = 2^7 - 1.
     */
    private void applyToolTips() {
        // Latitude ranges from 0 to 2^23 - 1, with no sign. The hemisphere comes from
        // latitudeSignCombo, so this field is built with false and a length of 7, the digit count
        // of 8388607.
        this.latitudeDegreeField.setToolTipText(Strings.GTEandLTE(this.latitudeDegreeLabel.getText(), "0", "8388607"));
        this.latitudeEditorField.setToolTipText(Strings.GTEandLTE(this.latitudeDegreeLabel.getText(), "0", "8388607"));
        // Longitude is signed, from -2^23 (-8388608) to 2^23 - 1. It is the only field built with
        // true and a length of 8, which is the character count of -8388608 including its minus
        // sign.
        this.longitudeDegreeField.setToolTipText(Strings.GTEandLTE(this.longitudeDegreeLabel.getText(), "-8388608", "8388607"));
        this.longitudeEditorField.setToolTipText(Strings.GTEandLTE(this.longitudeDegreeLabel.getText(), "-8388608", "8388607"));
        // The altitude tooltip allows no negative value. The direction comes from
        // altitudeDirectionCombo.
        this.altitudeField.setToolTipText(Strings.GTEandLTE(this.altitudeLabel.getText(), "0", "32767"));
        this.innerRadiusField.setToolTipText(Strings.GTEandLTE(this.innerRadiusLabel.getText(), "0", "65535"));
        this.uncertaintyField.setToolTipText(Strings.GTEandLTE(this.uncertaintyLabel.getText(), "0", "127"));
        this.uncertaintySemiMajorField.setToolTipText(Strings.GTEandLTE(this.uncertaintySemiMajorLabel.getText(), "0", "127"));
        this.uncertaintySemiMinorField.setToolTipText(Strings.GTEandLTE(this.uncertaintySemiMinorLabel.getText(), "0", "127"));
        this.uncertaintyAltitudeField.setToolTipText(Strings.GTEandLTE(this.uncertaintyAltitudeLabel.getText(), "0", "127"));
        this.uncertaintyRadiusField.setToolTipText(Strings.GTEandLTE(this.uncertaintyRadiusLabel.getText(), "0", "127"));
        // The angle fields allow 0 to 179. Bearing, below, allows 0 to 359.
        this.orientationField.setToolTipText(Strings.GTEandLTE(this.orientationLabel.getText(), "0", "179"));
        this.offsetAngleField.setToolTipText(Strings.GTEandLTE(this.offsetAngleLabel.getText(), "0", "179"));
        this.includedAngleField.setToolTipText(Strings.GTEandLTE(this.includedAngleLabel.getText(), "0", "179"));
        this.confidenceField.setToolTipText(Strings.GTEandLTE(this.confidenceLabel.getText(), "0", "100"));
        this.bearingField.setToolTipText(Strings.GTEandLTE(this.bearingLabel.getText(), "0", "359"));
        // Horizontal speed allows up to 2047, four digits, which matches the only velocity field
        // built with a length of 4.
        this.horizontalSpeedField.setToolTipText(Strings.GTEandLTE(this.horizontalSpeedLabel.getText(), "0", "2047"));
        this.verticalSpeedField.setToolTipText(Strings.GTEandLTE(this.verticalSpeedLabel.getText(), "0", "255"));
        this.speedUncertaintyField.setToolTipText(Strings.GTEandLTE(this.speedUncertaintyLabel.getText(), "0", "255"));
        this.horizontalSpeedUncertaintyField.setToolTipText(Strings.GTEandLTE(this.horizUncertSpeedLabel.getText(), "0", "255"));
        this.verticalSpeedUncertaintyField.setToolTipText(Strings.GTEandLTE(this.vertUncertSpeedLabel.getText(), "0", "255"));
        // The 4096 in this text matches the limit passed to HexTextField(true, 4096). Change the
        // two together.
        this.capabilitiesPayloadField.setToolTipText(Strings.InHtml("Hex starting with 0x. Maximum length: 4096(including the prefix 0x)"));
        this.assistancePayloadField.setToolTipText(Strings.InHtml("Hex starting with 0x. Maximum length: 4096(including the prefix 0x)"));
        this.clientPayloadField.setToolTipText(Strings.InHtml("Hex starting with 0x. Maximum length: 4096(including the prefix 0x)"));
        this.capabilitiesRequestPayloadField.setToolTipText(Strings.InHtml("Hex starting with 0x. Maximum length: 4096(including the prefix 0x)"));
        this.assistanceDataPayloadField.setToolTipText(Strings.InHtml("Hex starting with 0x. Maximum length: 4096(including the prefix 0x)"));
        this.locationInfoRequestPayloadField.setToolTipText(Strings.InHtml("Hex starting with 0x. Maximum length: 4096(including the prefix 0x)"));
    }
}
