package com.minobex.sp.product.coast.client.tcprofile;

import com.jalririx.ls.tdfutil.TdfCsvAttr;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.HexTextField;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public final class LppProfilePanel extends JPanel implements ActionListener
{
    /**
     * One text field shared by every instance, since it is static; whatever is set on it is seen
     * by all panels.
     */
    private static final JTextField blankField = new JTextField();

    /**
     * These two are static and not final, so a value assigned to them is shared by every
     * LppProfilePanel in the process.
     */
    private static TdfCsvAttr csvAttr, alternateCsvAttr;

    private static final TestDataFilePane.Attr lppClientAttr;
    private static final TestDataFilePane.Attr lppServerAttr;

    private static final NVPair coordinateTypeDefault;

    private static final NVPair ellipsoidPointCircleOption;

    private static final NVPair altitudeDefault;

    private static final NVPair polygonOption;

    private static final NVPair ellipsoidPointAltitudeOption;

    private static final NVPair DataFileResolver;
    private static final NVPair capabilityNv;

    private static final NVPair[] coordinateTypes;

    private static final NVPair[] failureCauses;


    private static final NVPair[] velocityTypes;

    private static final NVPair[] verticalDirections;

    private static final NVPair[] latitudeSigns;

    private static final NVPair[] altitudeDirections;

    private static final Integer[] pointCounts;

    /**
     * Starts true, so a new panel is editable until this flag is cleared.
     */
    private boolean editable = true;

    /**
     * Set once per instance; the panel reads profile data through this context.
     */
    private final ProfileContext context;

    /**
     * Both file references start at -1 with an empty name rather than null, so code reading them
     * before a file is chosen gets an object, not null.
     */
    private TestDataFileRef clientConfig = new TestDataFileRef(-1, "");
    private TestDataFileRef lppServerFile = new TestDataFileRef(-1, "");


    private final JScrollPane mainScrollPane = new SSEJScrollPane();
    private final JPanel contentPanel        = new JPanel();

    private final BorderLayout borderLayout1 = new BorderLayout();

    private final JPanel clientPanel             = new JPanel();
    private final JCheckBox applyClientCheck     = new JCheckBox("Apply Test Data File to LPP Client");
    /**
     * The client and server file panes are built from the static attrs, so those attrs must be
     * assigned in static initialisation before any instance is created.
     */
    private final TestDataFilePane clientDataFilePane = new TestDataFilePane(LppProfilePanel.lppClientAttr);
    private final JTextField clientFileField     = new JTextField();
    private final JButton clientBrowseButton  = new JButton();

    private final JPanel serverPanel             = new JPanel();
    private final JCheckBox applyServerCheck     = new JCheckBox("Apply Test Data File to LPP Server");
    private final TestDataFilePane serverDataFilePane = new TestDataFilePane(LppProfilePanel.lppServerAttr);
    private final JTextField serverFileField     = new JTextField();
    private final JButton serverBrowseButton     = new JButton();

    private final JPanel locationPanel               = new JPanel();
    private final JCheckBox locationEstimateCheck    = new JCheckBox("Location Estimate");
    private final JLabel coordinateTypeLabel         = new JLabel("Coordinate Type");
    /**
     * These combos take their items from the static arrays, which must be filled before the first
     * panel is constructed or the list comes up empty.
     */
    private final JComboBox coordinateTypeCombo      = new JComboBox<>(LppProfilePanel.coordinateTypes);
    private final JLabel latitudeSignLabel           = new JLabel("Latitude Sign");
    private final JComboBox latitudeSignCombo        = new JComboBox<>(LppProfilePanel.latitudeSigns);
    private final JLabel latitudeDegreeLabel         = new JLabel("Latitude Degree");
    private final LongTextField latitudeDegreeField  = new LongTextField(7, false);
    private final JLabel longitudeDegreeLabel        = new JLabel("Longitude Degree");
    /**
     * Longitude is created with 8 and true where latitude uses 7 and false; keep this pairing when
     * adding fields for the same coordinate.
     */
    private final LongTextField longitudeDegreeField = new LongTextField(8, true);
    private final JLabel altitudeDirectionLabel      = new JLabel("Altitude Direction");
    private final JComboBox altitudeDirectionCombo   = new JComboBox<>(LppProfilePanel.altitudeDirections);
    private final JLabel altitudeLabel               = new JLabel("Altitude (m)");
    /**
     * The altitude, radius, angle, uncertainty and confidence fields pass different first
     * arguments (5, 4 or 3); each field's arguments are chosen separately, so change one without
     * assuming the others follow.
     */
    private final LongTextField altitudeField        = new LongTextField(5, false);
    private final JLabel innerRadiusLabel            = new JLabel("Inner Radius");
    private final LongTextField innerRadiusField     = new LongTextField(5, false);
    private final JLabel uncertaintyLabel            = new JLabel("Uncertainty");
    private final LongTextField uncertaintyField     = new LongTextField(3, false);

    private final JLabel uncertaintySemiMajorLabel   = new JLabel("Uncertainty Semi Major");
    private final LongTextField uncertaintySemiMajorField = new LongTextField(3, false);
    private final JLabel uncertaintySemiMinorLabel   = new JLabel("Uncertainty Semi Minor");
    private final LongTextField uncertaintySemiMinorField = new LongTextField(3, false);
    private final JLabel uncertaintyAltitudeLabel    = new JLabel("Uncertainty Altitude");
    private final LongTextField uncertaintyAltitudeField  = new LongTextField(3, false);
    private final JLabel uncertaintyRadiusLabel    = new JLabel("Uncertainty Radius");
    private final LongTextField uncertaintyRadiusField  = new LongTextField(3, false);

    private final JLabel orientationLabel            = new JLabel("Orientation Major Axis (\u00B0)");
    private final LongTextField orientationField     = new LongTextField(3, false);
    private final JLabel offsetAngleLabel            = new JLabel("Offset Angle");
    private final LongTextField offsetAngleField     = new LongTextField(3, false);
    private final JLabel includedAngleLabel          = new JLabel("Included Angle");
    private final LongTextField includedAngleField   = new LongTextField(3, false);
    private final JLabel confidenceLabel             = new JLabel("Confidence (%)");
    private final LongTextField confidenceField      = new LongTextField(3, false);

    private final JComboBox  latitudeSignEditorCombo = new JComboBox<>(LppProfilePanel.latitudeSigns);
    /**
     * The table's latitude and longitude editors take the same LongTextField arguments as
     * latitudeDegreeField and longitudeDegreeField, so a point cell accepts the same input as the
     * single location.
     */
    private final LongTextField latitudeEditorField   = new LongTextField(7, false);
    private final LongTextField longitudeEditorField  = new LongTextField(8, true);
    /**
     * The three cell editors wrap their own combo and fields, separate from the form's latitude
     * and longitude controls, so editing a point in the table never writes into the
     * single-location inputs.
     */
    private final DefaultCellEditor latitudeSignCellEditor = new DefaultCellEditor(latitudeSignEditorCombo);
    private final DefaultCellEditor latEditor = new DefaultCellEditor(latitudeEditorField);
    private final DefaultCellEditor lonEditor = new DefaultCellEditor(longitudeEditorField);

    /**
     * pointsModel and pointsTable are created as separate objects here; nothing in these
     * declarations binds the model to the table.
     */
    private final PointsModel pointsModel = new PointsModel();
    private final PointsTable pointsTable   = new PointsTable();
    private final JLabel pointsCountLabel   = new JLabel("# Of Points");
    /**
     * The point count choices come from the static pointCounts array, so the selectable range is
     * fixed for every panel and cannot vary per instance.
     */
    private final JComboBox pointCountCombo = new JComboBox<>(LppProfilePanel.pointCounts);
    private final JScrollPane pointsScrollPane = new JScrollPane();
    private final JPanel pointsPanel        = new JPanel();

    private final JCheckBox velocityEstimateCheck            = new JCheckBox("Velocity Estimate");
    private final JLabel velocityTypeLabel                   = new JLabel("Type");
    private final JComboBox velocityTypeCombo                = new JComboBox<>(LppProfilePanel.velocityTypes);
    private final JLabel bearingLabel                        = new JLabel("Bearing (\u00B0)");
    private final LongTextField bearingField                 = new LongTextField(3, false);
    private final JLabel horizontalSpeedLabel                = new JLabel("Horizontal Speed (km/h)");
    private final LongTextField horizontalSpeedField         = new LongTextField(4, false);
    private final JLabel verticalDirectionLabel              = new JLabel("Vertical Direction");
    private final JComboBox verticalDirectionCombo           = new JComboBox<>(LppProfilePanel.verticalDirections);
    private final JLabel verticalSpeedLabel                  = new JLabel("Vertical Speed (km/h)");
    private final LongTextField verticalSpeedField           = new LongTextField(3, false);
    private final JLabel speedUncertaintyLabel               = new JLabel("Uncertainty Speed (km/h)");
    private final LongTextField speedUncertaintyField        = new LongTextField(3, false);
    private final JLabel horizUncertSpeedLabel               = new JLabel("Horizontal Uncertainty Speed (km/h)");
    private final LongTextField horizontalSpeedUncertaintyField = new LongTextField(3, false);
    private final JLabel vertUncertSpeedLabel                = new JLabel("Vertical Uncertainty Speed (km/h)");
    private final LongTextField verticalSpeedUncertaintyField = new LongTextField(3, false);

    private final JPanel locationErrorPanel         = new JPanel();
    private final JCheckBox locationErrorCheck      = new JCheckBox("Location Error");
    private final JLabel failureCauseLabel          = new JLabel("Failure Cause");
    private final JComboBox failureCauseCombo       = new JComboBox<>(LppProfilePanel.failureCauses);

    private final JPanel clientPayloadPanel    = new JPanel();
    private final JPanel payloadsRightPanel    = new JPanel();

    // Capabilities
    private final JCheckBox  provideCapabilitiesCheck     = new JCheckBox("Provide Capabilities Payload");
    /**
     * Every payload field is built with the same arguments, true and 4096, so all six hex payloads
     * share one setting; change them together to keep them consistent.
     */
    private final HexTextField capabilitiesPayloadField   = new HexTextField(true, 4096);

    // Assistance
    private final JCheckBox  requestAssistanceCheck     = new JCheckBox("Request Assistance Data Payload");
    private final HexTextField assistancePayloadField   = new HexTextField(true, 4096);

    /**
     * This checkbox and field pair, like the other payload pairs, is declared here with no link
     * between the check and its field; any tie between them is made elsewhere.
     */
    private final JCheckBox  clientPayloadCheckA = new JCheckBox("Provide Location Info Payload");
    private final HexTextField clientPayloadField = new HexTextField(true, 4096);

    private final JCheckBox  capabilitiesRequestPayloadCheck = new JCheckBox("Request Capabilities Payload");
    private final HexTextField capabilitiesRequestPayloadField = new HexTextField(true, 4096);
    private final JCheckBox  assistanceDataPayloadCheck = new JCheckBox("Provide Assistance Data Payload");
    private final HexTextField assistanceDataPayloadField = new HexTextField(true, 4096);
    private final JCheckBox  locationInfoRequestPayloadCheck = new JCheckBox("Request Location Info Payload");
    private final HexTextField locationInfoRequestPayloadField = new HexTextField(true, 4096);

}
