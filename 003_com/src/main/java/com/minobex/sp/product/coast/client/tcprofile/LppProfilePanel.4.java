package com.minobex.sp.product.coast.client.tcprofile;

import com.jalririx.ls.tdfutil.TdfCsvAttr;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.HexTextField;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.product.coast.comm.tcprofile.LocationProfile;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Stream;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public final class LppProfilePanel extends JPanel implements ActionListener
{
    private static final JTextField templateTextField = new JTextField();
    private static TdfCsvAttr csvAttr;
    private static final TestDataFilePane.Attr lppClientAttr;
    private static final TestDataFilePane.Attr lppServerAttr;
    private static final NVPair upwardPair;
    private static final NVPair downwardPair;
    private static final NVPair northPair;
    private static final NVPair southPair;
    private static final NVPair heightPair;
    private static final NVPair depthPair;
    private static final NVPair[] coordinateTypes;
    private static final NVPair[] failureCauses;
    private static final NVPair[] velocityTypes;
    private static final NVPair[] verticalDirections;
    private static final NVPair[] latitudeSigns;
    private static final NVPair[] altitudeDirections;
    private static final Integer[] pointCounts;

    private boolean editable = true;
    
    private final ProfileContext context;
    
    private TestDataFileRef clientConfig = new TestDataFileRef(-1, "");
    private TestDataFileRef lppServerFile = new TestDataFileRef(-1, "");

    private final JScrollPane mainScrollPane = new SSEJScrollPane();
    private final BorderLayout borderLayout = new BorderLayout();
    
    private final JPanel clientPanel = new JPanel();
    private final JCheckBox applyClientCheck = new JCheckBox("Apply Test Data File to LPP Client");
    private final TestDataFilePane clientDataFilePane = new TestDataFilePane(lppClientAttr);
    private final JTextField clientFileField = new JTextField();
    private final JButton clientBrowseButton = new JButton();

    private final JPanel serverPanel = new JPanel();
    private final JCheckBox applyServerCheck = new JCheckBox("Apply Test Data File to LPP Server");
    private final TestDataFilePane serverDataFilePane = new TestDataFilePane(lppServerAttr);
    private final JTextField serverFileField = new JTextField();
    private final JButton serverBrowseButton = new JButton();
    
    private final JPanel locationPanel            = new JPanel();
    private final JCheckBox locationEstimateCheck = new JCheckBox("Location Estimate");
    private final JLabel coordinateTypeLabel      = new JLabel("Coordinate Type");
    private final JComboBox coordinateTypeCombo   = new JComboBox(coordinateTypes);
    private final JLabel latitudeSignLabel        = new JLabel("Latitude Sign");
    private final JComboBox latitudeSignCombo     = new JComboBox(latitudeSigns);
    private final JLabel latitudeDegreeLabel      = new JLabel("Latitude Degree");
    private final LongTextField latitudeDegreeField     = new LongTextField(7, false);
    private final JLabel longitudeDegreeLabel     = new JLabel("Longitude Degree");
    private final LongTextField longitudeDegreeField    = new LongTextField(8, true);
    private final JLabel altitudeDirectionLabel   = new JLabel("Altitude Direction");
    private final JComboBox altitudeDirectionCombo = new JComboBox(altitudeDirections);
    private final LongTextField altitudeField      = new LongTextField(5, false);
    private final LongTextField innerRadiusField  = new LongTextField(5, false);
    private final LongTextField uncertaintyField  = new LongTextField(3, false);
    private final LongTextField uncertaintySemiMajorField   = new LongTextField(3, false);
    private final LongTextField uncertaintySemiMinorField   = new LongTextField(3, false);
    private final LongTextField uncertaintyAltitudeField    = new LongTextField(3, false);
    private final LongTextField uncertaintyRadiusField  = new LongTextField(3, false);
    private final JLabel orientationLabel         = new JLabel("Orientation Major Axis (\u00B0)");
    private final LongTextField orientationField        = new LongTextField(3, false);
    private final LongTextField offsetAngleField        = new LongTextField(3, false);
    private final LongTextField includedAngleField      = new LongTextField(3, false);
    private final LongTextField confidenceField         = new LongTextField(3, false);
    
    private final PointsModel pointsModel = new PointsModel();
    private final PointsTable pointsTable = new PointsTable(); 
    private final JComboBox pointCountCombo = new JComboBox(pointCounts);
    
    private final JCheckBox velocityEstimateCheck = new JCheckBox("Velocity Estimate");
    private final JComboBox velocityTypeCombo = new JComboBox(velocityTypes);
    private final LongTextField bearingField = new LongTextField(3, false);
    private final LongTextField horizontalSpeedField = new LongTextField(4, false);
    private final JComboBox verticalDirectionCombo = new JComboBox(verticalDirections);
    private final LongTextField verticalSpeedField = new LongTextField(3, false);
    private final LongTextField speedUncertaintyField = new LongTextField(3, false);
    private final LongTextField horizontalSpeedUncertaintyField = new LongTextField(3, false);
    private final LongTextField verticalSpeedUncertaintyField = new LongTextField(3, false);

    private final JCheckBox locationErrorCheck = new JCheckBox("Location Error");
    private final JLabel failureCauseLabel = new JLabel("Failure Cause");
    private final JComboBox failureCauseCombo = new JComboBox(failureCauses);
    
    private final JCheckBox provideCapabilitiesCheck = new JCheckBox("Provide Capabilities Payload");
    private final HexTextField capabilitiesPayloadField  = new HexTextField(true, 4096);
    private final JCheckBox requestAssistanceCheck = new JCheckBox("Request Assistance Data Payload");
    private final HexTextField assistancePayloadField  = new HexTextField(true, 4096);
    private final JCheckBox clientPayloadCheckA = new JCheckBox("Provide Location Info Payload");
    private final HexTextField clientPayloadField  = new HexTextField(true, 4096);
    
    private final JCheckBox capabilitiesRequestPayloadCheck = new JCheckBox("Request Capabilities Payload");
    private final HexTextField capabilitiesRequestPayloadField  = new HexTextField(true, 4096);
    private final JCheckBox assistanceDataPayloadCheck = new JCheckBox("Provide Assistance Data Payload");
    private final HexTextField assistanceDataPayloadField  = new HexTextField(true, 4096);
    private final JCheckBox locationInfoRequestPayloadCheck = new JCheckBox("Request Location Info Payload");
    private final HexTextField locationInfoRequestPayloadField  = new HexTextField(true, 4096);

    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        
        // Browsing replaces the stored reference only when a file with a non-empty name is chosen;
        // cancelling keeps the previous choice.
        if (source == clientBrowseButton)
        {
            TestDataFileRef newFile;
            if (context != null && (newFile = context.chooseTestDataFile(clientConfig)) != null && newFile.getFilename().length() > 0)
            {
                clientConfig = newFile;
                clientFileField.setText(context.getDisplayName(newFile));
            }
        }
        else if (source == serverBrowseButton)
        {
            TestDataFileRef newFile;
            // Unlike the client branch, this does not test context for null before using it.
            if ((newFile = context.chooseTestDataFile(lppServerFile)) != null && newFile.getFilename().length() > 0)
            {
                lppServerFile = newFile;
                serverFileField.setText(context.getDisplayName(newFile));
            }
        }
        else if(source == pointCountCombo)
        {
            // Changing the point count resizes the polygon table to the chosen number of rows.
            if(pointCountCombo.getSelectedIndex() != -1 && pointCountCombo.getSelectedItem() != null)
                pointsModel.setRowCount((Integer)pointCountCombo.getSelectedItem());
        }

        // Every handled event ends by recomputing which widgets are enabled from the check boxes.
        refreshEnabledStates();
    }
    
    /**
     * Enables each group of widgets from its controlling check box. A non-editable panel disables
     * every component and skips the per-field rules.
     */
    public void refreshEnabledStates()
    {
        if (!editable)
        {
            SSEJFrame.EnableComps(this, false);
            return;
        }
        
        clientFileField.setEnabled(applyClientCheck.isSelected());
        clientBrowseButton.setEnabled(applyClientCheck.isSelected());
        clientDataFilePane.setWidgetEnabled(applyClientCheck.isSelected());

        serverFileField.setEnabled(applyServerCheck.isSelected());
        serverBrowseButton.setEnabled(applyServerCheck.isSelected());
        serverDataFilePane.setWidgetEnabled(applyServerCheck.isSelected());

        setCoordinateFieldsEnabled(locationEstimateCheck.isSelected());
        setTypeFieldsEnabled(velocityEstimateCheck.isSelected());

        failureCauseCombo.setEnabled(locationErrorCheck.isSelected());
        failureCauseLabel.setEnabled(locationErrorCheck.isSelected());
        
        capabilitiesPayloadField.setEnabled(provideCapabilitiesCheck.isSelected());
        clientPayloadField.setEnabled(clientPayloadCheckA.isSelected());
        assistancePayloadField.setEnabled(requestAssistanceCheck.isSelected());
        
        capabilitiesRequestPayloadField.setEnabled(capabilitiesRequestPayloadCheck.isSelected());
        locationInfoRequestPayloadField.setEnabled(locationInfoRequestPayloadCheck.isSelected());
        assistanceDataPayloadField.setEnabled(assistanceDataPayloadCheck.isSelected());
        
        boolean pointCountEnabled = pointCountCombo.isEnabled();
        // The points table follows the enabled state of the point count combo, so it must run
        // after setCoordinateFieldsEnabled has set that combo.
        pointsTable.setEnabled(pointCountEnabled);
    }

    /**
     * Loads the profile into the widgets. Test data files are only loaded when their box is
     * checked, so an unchecked profile leaves the old file in the panel.
     */
    public void populate(LocationProfile profile)
    {
        applyClientCheck.setSelected(profile.clientTdfEnabled);
        if (applyClientCheck.isSelected())
        {
            if (clientBrowseButton.isVisible())
            {
                clientConfig = profile.clientTdf;
                clientFileField.setText(clientConfig.getFilename());
                // The raw filename is shown first and replaced by the display name only when a
                // context exists and the name is not empty.
                if (context != null && clientConfig.getFilename().length() > 0)
                {

                    clientFileField.setText(context.getDisplayName(clientConfig));
                }
            }
            else
            {
                clientDataFilePane.set(new P_TestDataFile(profile.clientTdf.getLibrary(), profile.clientTdf.getFilename()));
            }
        }

        applyServerCheck.setSelected(profile.serverTdfEnabled);
        if (applyServerCheck.isSelected())
        {
            if (serverBrowseButton.isVisible())
            {
                lppServerFile = profile.serverTdf;
                serverFileField.setText(lppServerFile.getFilename());
                if (context != null && lppServerFile.getFilename().length() > 0)
                {
                    serverFileField.setText(context.getDisplayName(lppServerFile));
                }
            }
            else
            {
                serverDataFilePane.set(new P_TestDataFile(profile.serverTdf.getLibrary(), profile.serverTdf.getFilename()));
            }
        }
        
        locationEstimateCheck.setSelected(profile.locationEstimate == 1 );
        // Stored types start at 1 and combo indices at 0, so type 1 selects index 0.
        coordinateTypeCombo.setSelectedIndex(profile.coordinateType - 1);
        latitudeSignCombo.setSelectedIndex(profile.latitudeSign);
        latitudeDegreeField.setValue((long) profile.latitudeDegree);
        longitudeDegreeField.setValue((long) profile.longitudeDegree);
        altitudeDirectionCombo.setSelectedIndex(profile.altitudeDirection);
        altitudeField.setValue((long) profile.altitude);
        innerRadiusField.setValue((long) profile.innerRadius);
        uncertaintyField.setValue((long) profile.uncertainty);
        uncertaintySemiMajorField.setValue((long) profile.uncertaintySemiMajor);
        uncertaintySemiMinorField.setValue((long) profile.uncertaintySemiMinor);
        uncertaintyAltitudeField.setValue((long) profile.uncertaintyAltitude);
        confidenceField.setValue((long) profile.confidence);
        orientationField.setValue((long) profile.orientationMajorAxis);
        uncertaintyRadiusField.setValue((long) profile.uncertaintyRadius);
        offsetAngleField.setValue((long) profile.offsetAngle);
        includedAngleField.setValue((long) profile.includedAngle);
        // The point count combo starts at 3 points
        int count = profile.polygonPointCount - 3; 
        pointCountCombo.setSelectedIndex(count);
        // Rows are filled only for a polygon with at least 3 points; columns 1 to 3 hold latitude
        // sign, latitude and longitude.
        if(profile.coordinateType == 4 && count >= 0)
        {  
            pointsModel.setRowCount(profile.polygonPointCount);
            for(int i = 0; i < profile.polygonPointCount; i++)
            {
                pointsModel.setValueAt(profile.polygonPoints[i].latitudeSign, i, 1);
                pointsModel.setValueAt(profile.polygonPoints[i].latitude, i, 2);
                pointsModel.setValueAt(profile.polygonPoints[i].longitude, i, 3);
            }
        }
        velocityEstimateCheck.setSelected(profile.velocityEstimate == 1 );
        // A velocity type of 0 or less would give a negative index, so it falls back to the first
        // entry.
        velocityTypeCombo.setSelectedIndex(profile.velocityType - 1 >= 0 ? profile.velocityType - 1 : 0);
        bearingField.setValue((long) profile.bearing); 
        horizontalSpeedField.setValue((long) profile.horizontalSpeed);
        verticalDirectionCombo.setSelectedIndex(profile.verticalDirection);
        verticalSpeedField.setValue((long) profile.verticalSpeed);
        speedUncertaintyField.setValue((long) profile.uncertaintySpeed);
        horizontalSpeedUncertaintyField.setValue((long) profile.horizontalUncertaintySpeed);
        verticalSpeedUncertaintyField.setValue((long) profile.verticalUncertaintySpeed);
        
        locationErrorCheck.setSelected(profile.locationError == 1);
        failureCauseCombo.setSelectedIndex(profile.failureCause);
        
        provideCapabilitiesCheck.setSelected(profile.provideCapabilitiesEnabled);
        clientPayloadCheckA.setSelected(profile.provideLocationInfoEnabled);
        requestAssistanceCheck.setSelected(profile.requestAssistanceDataEnabled);
        
        capabilitiesRequestPayloadCheck.setSelected(profile.requestCapabilitiesEnabled);
        locationInfoRequestPayloadCheck.setSelected(profile.requestLocationInfoEnabled);
        assistanceDataPayloadCheck.setSelected(profile.provideAssistanceDataEnabled);
        
        capabilitiesPayloadField.setText(profile.provideCapabilitiesPayload);
        assistancePayloadField.setText(profile.requestAssistanceDataPayload);
        clientPayloadField.setText(profile.provideLocationInfoPayload);
        
        capabilitiesRequestPayloadField.setText(profile.requestCapabilitiesPayload);
        assistanceDataPayloadField.setText(profile.provideAssistanceDataPayload);
        locationInfoRequestPayloadField.setText(profile.requestLocationInfoPayload);
    }

    /**
     * Copies the widget values into the profile and returns an error message, or null on success.
     * When the panel is not editable the profile is left untouched and null is returned.
     */
    public String save(LocationProfile profile)
    {
        String error = null;
        
        // A read-only panel never changes the profile, so nothing is committed or validated.
        if (!editable)
        {
            return error;
        }

        try 
        {
            {
                Consumer<JFormattedTextField> consumer = f ->
                {
                    // A field whose text does not parse is only logged here, so save continues
                    // with that field's last committed value rather than the typed text.
                    try
                    {
                        f.commitEdit();
                    }
                    catch (ParseException ex)
                    {
                        ex.printStackTrace();
                    }
                };
                Stream<JFormattedTextField> formattedTextFields = Stream.of(latitudeDegreeField, longitudeDegreeField, altitudeField,
                        innerRadiusField, uncertaintyField, uncertaintySemiMajorField,
                        uncertaintySemiMinorField, uncertaintyAltitudeField, uncertaintyRadiusField,
                        orientationField, offsetAngleField, includedAngleField, confidenceField,
                        bearingField, horizontalSpeedField, verticalSpeedField, speedUncertaintyField,
                        horizontalSpeedUncertaintyField, verticalSpeedUncertaintyField,
                        capabilitiesPayloadField, assistancePayloadField, clientPayloadField,
                        capabilitiesRequestPayloadField, assistanceDataPayloadField, locationInfoRequestPayloadField);
                // Only enabled fields are committed, so a field disabled for the current
                // coordinate or velocity type keeps its previous value and is not validated.
                formattedTextFields.filter(f -> f.isEnabled()).forEach(consumer);
                // Cell editors in the points table are finished first so a point still being typed
                // is included in the rows read below.
                TableUtil.CompleteEdits(pointsTable);
            }
            profile.clientTdfEnabled = applyClientCheck.isSelected();
            if(profile.clientTdfEnabled)
            {
                // A visible browse button selects the file-reference mode; otherwise the embedded
                // TestDataFilePane holds the choice.
                if (clientBrowseButton.isVisible())
                {
                    // An empty filename counts as no file chosen, so a checked box without a file
                    // fails the save.
                    if (clientConfig == null || clientConfig.getFilename().length() == 0)
                    {
                        clientBrowseButton.requestFocus();
                        error = "Invalid LPP Client Test Data File";
                        return error;
                    }
                    profile.clientTdf = clientConfig;
                }
                else
                {
                    P_TestDataFile tdf = clientDataFilePane.validateInfo();
                    if (tdf == null)
                    {
                        clientDataFilePane.requestFocus();
                        error = "Invalid LPP Client Test Data File";
                        return error;
                    }
                    profile.clientTdf = new TestDataFileRef(tdf.library, tdf.filename);
                }
            }
            
            profile.serverTdfEnabled = applyServerCheck.isSelected();
            if(profile.serverTdfEnabled)
            {
                if (serverBrowseButton.isVisible())
                {
                    if (lppServerFile == null || lppServerFile.getFilename().length() == 0)
                    {
                        serverBrowseButton.requestFocus();
                        error = "Invalid LPP Server Test Data File";
                        return error;
                    }
                    profile.serverTdf = lppServerFile;
                }
                else
                {
                    P_TestDataFile tdf = serverDataFilePane.validateInfo();
                    if (tdf == null)
                    {
                        serverDataFilePane.requestFocus();
                        error = "Invalid LPP Server Test Data File";
                        return error;
                    }
                    profile.serverTdf = new TestDataFileRef(tdf.library, tdf.filename);
                }
            }
            
            profile.locationEstimate = locationEstimateCheck.isSelected() ? 1 : 0;
            if(locationEstimateCheck.isSelected())
            {
                // The combo index is 0-based while the stored coordinate type starts at 1, so
                // index 0 is saved as type 1.
                profile.coordinateType = coordinateTypeCombo.getSelectedIndex()+1;

                if(profile.coordinateType ==  1)
                {
                    profile.latitudeSign = latitudeSignCombo.getSelectedIndex();
                    // Latitude is held as an unsigned magnitude from 0 to 8388607 with the
                    // hemisphere kept separately in latitudeSign; longitude is signed from
                    // -8388608 to 8388607.
                    profile.latitudeDegree = latitudeDegreeField.getGTEandLTE("Latitude Degree", 0, 8388607l).intValue();
                    profile.longitudeDegree = longitudeDegreeField.getGTEandLTE("Longitude Degree", -8388608l ,8388607l).intValue();
                    // Each coordinate branch clears the error, so a polygon message cannot survive
                    // into later branches.
                    error = null; 
                }
                if(profile.coordinateType == 2)
                {
                    profile.latitudeSign = latitudeSignCombo.getSelectedIndex();
                    profile.latitudeDegree = latitudeDegreeField.getGTEandLTE("Latitude Degree", 0, 8388607l).intValue();
                    profile.longitudeDegree = longitudeDegreeField.getGTEandLTE("Longitude Degree", -8388608l ,8388607l).intValue();
                    profile.uncertainty = uncertaintyField.getGTEandLTE("Uncertainty", 0, 127l).intValue();
                    error = null; 
                }
                if(profile.coordinateType == 3)
                {
                    profile.latitudeSign = latitudeSignCombo.getSelectedIndex();
                    profile.latitudeDegree = latitudeDegreeField.getGTEandLTE("Latitude Degree", 0, 8388607l).intValue();
                    profile.longitudeDegree = longitudeDegreeField.getGTEandLTE("Longitude Degree", -8388608l ,8388607l).intValue();
                    profile.uncertaintySemiMajor = uncertaintySemiMajorField.getGTEandLTE("Uncertainty SemiMajor", 0, 127l).intValue();
                    profile.uncertaintySemiMinor = uncertaintySemiMinorField.getGTEandLTE("Uncertainty SemiMinor", 0, 127l).intValue();
                    profile.orientationMajorAxis = orientationField.getGTEandLTE(orientationLabel.getText(), 0, 179l).intValue();
                    profile.confidence = confidenceField.getGTEandLTE("Confidence", 0, 100l).intValue();
                    error = null;
                }
                if(profile.coordinateType == 4)
                {
                    // A polygon error is kept and the remaining settings are still stored
                    if(pointCountCombo.getSelectedIndex() == -1 && pointCountCombo.getSelectedItem() == null)
                    {
                        pointCountCombo.requestFocus();
                        error = "# of Polygon points can only be great or equal to 3 or less than or equal to 15";
                    }
                    else
                    {
                        Integer pointNum = (Integer)pointCountCombo.getSelectedItem();
                        // The combo only offers fixed counts, yet the range 3 to 15 is checked
                        // again before the count is stored.
                        if(pointNum < 3 || pointNum > 15)
                        {
                            pointCountCombo.requestFocus();
                            error = "# of Polygon points can only be great or equal to 3 or less than or equal to 15";
                        }
                        else
                        {
                            profile.polygonPointCount = pointNum;
                            
                            // Validate all the points; the first failure is reported
                            List<Integer[]> pts = pointsModel.getRows();
                            BiFunction<LocationProfile, Integer[], String> validate = (p, pt) -> validatePolygonPoint(p, pt);
                            // Clearing the error here drops the earlier polygon message; only a
                            // failing point can set it again.
                            error = null;
                            // validatePolygonPoint takes the profile and one row; the loop stops
                            // at the first row that returns a message.
                            for (Integer[] pt2v: pts)
                            {
                                String emsg = validate.apply(profile, pt2v);
                                if (emsg != null)
                                {
                                    error = emsg;
                                    break;
                                }
                            }
                        }
                    }
                }
                if(profile.coordinateType == 5)
                {
                    profile.latitudeSign = latitudeSignCombo.getSelectedIndex();
                    profile.latitudeDegree = latitudeDegreeField.getGTEandLTE("Latitude Degree", 0, 8388607l).intValue();
                    profile.longitudeDegree = longitudeDegreeField.getGTEandLTE("Longitude Degree", -8388608l ,8388607l).intValue();
                    profile.altitudeDirection = altitudeDirectionCombo.getSelectedIndex();
                    profile.altitude = altitudeField.getGTEandLTE("Altitude", 0, 32767l).intValue();
                    error = null;
                }
                if(profile.coordinateType == 6)
                {
                    profile.latitudeSign = latitudeSignCombo.getSelectedIndex();
                    profile.latitudeDegree = latitudeDegreeField.getGTEandLTE("Latitude Degree", 0, 8388607l).intValue();
                    profile.longitudeDegree = longitudeDegreeField.getGTEandLTE("Longitude Degree", -8388608l ,8388607l).intValue();
                    profile.altitudeDirection = altitudeDirectionCombo.getSelectedIndex();
                    profile.altitude = altitudeField.getGTEandLTE("Altitude", 0, 32767l).intValue();
                    profile.uncertaintySemiMajor = uncertaintySemiMajorField.getGTEandLTE("Uncertainty SemiMajor", 0, 127l).intValue();
                    profile.uncertaintySemiMinor = uncertaintySemiMinorField.getGTEandLTE("Uncertainty SemiMinor", 0, 127l).intValue();
                    profile.uncertaintyAltitude = uncertaintyAltitudeField.getGTEandLTE("Uncertainty Altitude", 0, 127l).intValue();
                    profile.orientationMajorAxis = orientationField.getGTEandLTE(orientationLabel.getText(), 0, 179l).intValue();
                    profile.confidence = confidenceField.getGTEandLTE("Confidence", 0, 100l).intValue();
                    error = null;
                }
                if(profile.coordinateType == 7)
                {
                    profile.latitudeSign = latitudeSignCombo.getSelectedIndex();
                    profile.latitudeDegree = latitudeDegreeField.getGTEandLTE("Latitude Degree", 0, 8388607l).intValue();
                    profile.longitudeDegree = longitudeDegreeField.getGTEandLTE("Longitude Degree", -8388608l ,8388607l).intValue();
                    profile.innerRadius = innerRadiusField.getGTEandLTE("Inner Radius", 0, 65535l).intValue();
                    profile.uncertaintyRadius = uncertaintyRadiusField.getGTEandLTE("Uncertainty Radius", 0, 127l).intValue();
                    profile.offsetAngle = offsetAngleField.getGTEandLTE("Offset Angle", 0, 179l).intValue();
                    profile.includedAngle = includedAngleField.getGTEandLTE("Included Angle", 0, 179l).intValue();
                    profile.confidence = confidenceField.getGTEandLTE("Confidence", 0, 100l).intValue();
                    error = null;
                }
            }
            profile.velocityEstimate = velocityEstimateCheck.isSelected()  ? 1 : 0;
            if(profile.velocityEstimate == 1)
            {
                // Like the coordinate type, the velocity type is the combo index plus 1.
                profile.velocityType = velocityTypeCombo.getSelectedIndex() + 1;
                profile.bearing = bearingField.getGTEandLTE("bearing", 0, 359l).intValue();
                profile.horizontalSpeed = horizontalSpeedField.getGTEandLTE("Horizontal Speed", 0, 2047l).intValue();
                // Types 2 and 4 carry vertical direction and speed; type 4 also carries separate
                // horizontal and vertical uncertainty.
                if(profile.velocityType == 2 || profile.velocityType ==  4)
                {
                    profile.verticalDirection = verticalDirectionCombo.getSelectedIndex();
                    profile.verticalSpeed = verticalSpeedField.getGTEandLTE("verticalSpeed", 0, 255l).intValue();
                }
                if(profile.velocityType == 3)
                {
                    profile.uncertaintySpeed = speedUncertaintyField.getGTEandLTE("UncertaintySpeed", 0, 255l).intValue();
                }
                if(profile.velocityType == 4)
                {
                    profile.horizontalUncertaintySpeed = horizontalSpeedUncertaintyField.getGTEandLTE("horizontalUncertaintySpeed", 0, 255l).intValue();
                    profile.verticalUncertaintySpeed = verticalSpeedUncertaintyField.getGTEandLTE("verticalUncertaintySpeed", 0, 255l).intValue();
                }
            }
            
            profile.locationError = locationErrorCheck.isSelected() ? 1 : 0;
            // The failure cause index is stored even when Location Error is unchecked.
            profile.failureCause = failureCauseCombo.getSelectedIndex();
            
            profile.provideCapabilitiesEnabled = provideCapabilitiesCheck.isSelected();
            // A payload is validated and stored only when its box is checked; an unchecked box
            // leaves the earlier payload text in the profile.
            if(provideCapabilitiesCheck.isSelected())
            {
                if(!LocationProfile.HEX_PATTERN.matcher(capabilitiesPayloadField.getText()).matches())
                {
                    capabilitiesPayloadField.requestFocus();
                    error = provideCapabilitiesCheck.getText() + " must be HEX value starting with prefix 0x";
                    return error;
                }
                profile.provideCapabilitiesPayload = capabilitiesPayloadField.getText();
            }
            
            profile.requestAssistanceDataEnabled = requestAssistanceCheck.isSelected();
            if(requestAssistanceCheck.isSelected())
            {
                if(!LocationProfile.HEX_PATTERN.matcher(assistancePayloadField.getText()).matches())
                {
                    assistancePayloadField.requestFocus();
                    error = requestAssistanceCheck.getText() + " must be HEX value starting with prefix 0x";
                    return error;
                }
                profile.requestAssistanceDataPayload = assistancePayloadField.getText();
            }
            
            profile.provideLocationInfoEnabled = clientPayloadCheckA.isSelected();
            if(clientPayloadCheckA.isSelected())
            {
                if(!LocationProfile.HEX_PATTERN.matcher(clientPayloadField.getText()).matches())
                {
                    clientPayloadField.requestFocus();
                    error = clientPayloadCheckA.getText() + " must be HEX value starting with prefix 0x";
                    return error;
                }
                profile.provideLocationInfoPayload = clientPayloadField.getText();
            }
            
            profile.requestCapabilitiesEnabled = capabilitiesRequestPayloadCheck.isSelected();
            if(capabilitiesRequestPayloadCheck.isSelected())
            {
                if(!LocationProfile.HEX_PATTERN.matcher(capabilitiesRequestPayloadField.getText()).matches())
                {
                    capabilitiesRequestPayloadField.requestFocus();
                    error = capabilitiesRequestPayloadCheck.getText() + " must be HEX value starting with prefix 0x";
                    return error;
                }
                profile.requestCapabilitiesPayload = capabilitiesRequestPayloadField.getText();
            }
            
            profile.provideAssistanceDataEnabled = assistanceDataPayloadCheck.isSelected();
            if(assistanceDataPayloadCheck.isSelected())
            {
                if(!LocationProfile.HEX_PATTERN.matcher(assistanceDataPayloadField.getText()).matches())
                {
                    assistanceDataPayloadField.requestFocus();
                    error = assistanceDataPayloadCheck.getText() + " must be HEX value starting with prefix 0x";
                    return error;
                }
                profile.provideAssistanceDataPayload = assistanceDataPayloadField.getText();
            }
            
            profile.requestLocationInfoEnabled = locationInfoRequestPayloadCheck.isSelected();
            if(locationInfoRequestPayloadCheck.isSelected())
            {
                if(!LocationProfile.HEX_PATTERN.matcher(locationInfoRequestPayloadField.getText()).matches())
                {
                    locationInfoRequestPayloadField.requestFocus();
                    error = locationInfoRequestPayloadCheck.getText() + " must be HEX value starting with prefix 0x";
                    return error;
                }
                profile.requestLocationInfoPayload = locationInfoRequestPayloadField.getText();
            }
            
            // This check comes last and does not return early, so every other setting is already
            // stored in the profile when both flags are reported as conflicting.
            if(profile.locationEstimate == 1 && profile.locationError == 1)
            {
                locationEstimateCheck.requestFocus();
                error = locationEstimateCheck.getText() + " And " + locationErrorCheck.getText() + " can not be selected at same time";
            }
        } 
        catch (Exception e)
        {
            error = e.getMessage();
        }

        // Null means the profile was saved without error; a non-null value is the message to show
        // the user.
        return error;
    }

}
