/*
 * Edits one mobility profile in a form and copies it to and from a Mobility object. loadMobility
 * fills the widgets from a profile, and applyToMobility reads them back and checks them, returning
 * an error message instead of throwing. updateEnabledState greys out fields according to the trip
 * type and fading type selections, and actionPerformed reruns it whenever one of the wired combos
 * changes. propertyChange rebuilds the UE group choices from nodalContext.subs.numProfiles. It
 * runs whenever the panel becomes visible, before each load, and after each combo action, so the
 * group list follows the current subscriber profile count.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.Mobility;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.DoubleTextField;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.util.Util;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

class MobilityDetailPanel extends JPanel implements ActionListener, PropertyChangeListener {
	private DuNodalContext nodalContext;
	private final TitledBorder positionBorder = StyleUtil.CreateTitledBorder("Position (X,Y) (meters)");
	private final JPanel contentPanel = new JPanel();
	private final JPanel uePositionPanel = new JPanel();
	private final SSEJScrollPane scrollPane = new SSEJScrollPane();
	private final JLabel ueGroupLabel = new JLabel();
	/**
	 * Raw combo whose entries are rebuilt by propertyChange: index 0 is "Apply To All" and index n
	 * is "Range#n", which stands for subscriber group id n-1.
	 */
	private final JComboBox ueGroupCombo = new JComboBox<>(Mobility.UE_GROUP);
	private final JLabel loopProfileLabel = new JLabel();
	private final JComboBox<NVPair> loopProfileCombo = new JComboBox<>(Mobility.LOOP_PROFILE_NV);
	private final JLabel tripTypeLabel = new JLabel();
	private final JComboBox<NVPair> tripTypeCombo = new JComboBox<>(Mobility.TRIP_TYPE_NV);
	private final JLabel delayLabel = new JLabel();
	private final LongTextField delayField = new LongTextField(false);
	private final JLabel durationLabel = new JLabel();
	private final LongTextField durationField = new LongTextField(false);
	private final JLabel waitTimeLabel = new JLabel();
	private final LongTextField waitTimeField = new LongTextField(true);
	private final JLabel uePositionLabel = new JLabel();
	private final DoubleTextField uePositionXField = new DoubleTextField(false),uePositionYField = new DoubleTextField(false);
	private final JLabel speedLabel = new JLabel();
	private final DoubleTextField speedField = new DoubleTextField(false);
	private final JLabel directionLabel = new JLabel();
	private final DoubleTextField directionField = new DoubleTextField(false);
	private final JLabel distanceLabel = new JLabel();
	private final DoubleTextField distanceField = new DoubleTextField(false);
	private final JLabel fadingTypeLabel = new JLabel();
	private final JComboBox<NVPair> fadingTypeCombo = new JComboBox<>(Mobility.FADING_TYPE_5G_NV);
	private final JLabel mimoCorrelationLabel = new JLabel();
	private final JComboBox<NVPair> mimoCorrelationCombo = new JComboBox<>(Mobility.MIMO_CORRELATION_NV);
	private final JLabel frequencyDopplerLabel = new JLabel();
	private final LongTextField frequencyDopplerField = new LongTextField(false);
	private final JLabel noiseSpectralDensityLabel = new JLabel();
	private final LongTextField noiseSpectralDensityField = new LongTextField(true);
	
    /**
     * Uses an absolute layout, so every widget is placed by setBounds inside contentPanel. Four
     * combos are wired to actionPerformed, while ueGroupCombo is not, so propertyChange can clear
     * and refill it without re-entering this panel's handlers. Any exception during construction
     * is printed rather than thrown, which can leave a partly built panel.
     */
    MobilityDetailPanel(DuNodalContext nodalContext, int num) {
        this.nodalContext = nodalContext;
    	try {
			this.setPreferredSize(new Dimension(880, 800));
			this.setBorder(null);
			this.setLayout(new BorderLayout());
			
			contentPanel.setPreferredSize(new Dimension(650, 650));
			contentPanel.setBorder(null);
			// With a null layout, the pixel bounds given below are the only placement, and the
			// preferred size sets the area the scroll pane scrolls over.
			contentPanel.setLayout(null);
			
			StyleUtil.Apply(ueGroupLabel);
			ueGroupLabel.setText("Ue Group");
			ueGroupLabel.setBounds(30, 20, 140, 20);
			contentPanel.add(ueGroupLabel);
			
			StyleUtil.Apply(ueGroupCombo);
			ueGroupCombo.setBounds(190, 20, 130, 20);
			contentPanel.add(ueGroupCombo);
			ueGroupCombo.setToolTipText("Select the Range from Subscriber tab, for which the mentioned Mobility Profile will be applicable in order to create a Mixed Mobility Profile.");
			
		 	StyleUtil.Apply(loopProfileLabel);
			loopProfileLabel.setText("Loop Profile");
			loopProfileLabel.setBounds(30, 45, 140, 20);
			contentPanel.add(loopProfileLabel);
			
			StyleUtil.Apply(loopProfileCombo);
			loopProfileCombo.setBounds(190, 45, 130, 20);
			contentPanel.add(loopProfileCombo);
			loopProfileCombo.setToolTipText("Loops can be created in either time based or count based.");			
			loopProfileCombo.addActionListener(this);
			
			StyleUtil.Apply(tripTypeLabel);
			tripTypeLabel.setText("Trip Type");
			tripTypeLabel.setBounds(30, 70, 140, 20);
			contentPanel.add(tripTypeLabel);
			
			StyleUtil.Apply(tripTypeCombo);
			tripTypeCombo.setBounds(190, 70, 130, 20);
			contentPanel.add(tripTypeCombo);
			tripTypeCombo.setToolTipText("Tells about the UE movement. Bidirectional - UE can move from one cell to another and again comes back to its original position. Stationary- UE should remain at its starting position.");
			tripTypeCombo.addActionListener(this);
			
			StyleUtil.Apply(delayLabel);
			delayLabel.setText("Delay (s)");
			delayLabel.setBounds(30, 95, 140, 20);
			contentPanel.add(delayLabel);
			
			StyleUtil.Apply(delayField);
			delayField.setBounds(190, 95, 130, 20);
			contentPanel.add(delayField);
			delayField.setToolTipText("The time duration in seconds after the power on of the UE after which\nUE starts moving.");
			
			StyleUtil.Apply(durationLabel);
			durationLabel.setText("Duration (s)");
			durationLabel.setBounds(30, 120, 140, 20);
			contentPanel.add(durationLabel);
			
			StyleUtil.Apply(durationField);
			durationField.setBounds(190, 120, 130, 20);
			contentPanel.add(durationField);
			durationField.setToolTipText("The time duration in seconds for which the UE should move");
			
			StyleUtil.Apply(waitTimeLabel);
			waitTimeLabel.setText("Wait Time (s)");
			waitTimeLabel.setBounds(30, 145, 170, 20);
			contentPanel.add(waitTimeLabel);
			
			StyleUtil.Apply(waitTimeField);
			waitTimeField.setBounds(190, 145, 130, 20);
			contentPanel.add(waitTimeField);
			waitTimeField.setToolTipText("The time duration in seconds in a cell after which UE starts mobility. This is the wait time during which UE remains stationary.");
			
			contentPanel.add(uePositionPanel);
			uePositionPanel.setBounds(30, 180, 300, 50);
			uePositionPanel.setBorder(positionBorder);
			// Widgets added to uePositionPanel are placed by bounds relative to that bordered
			// sub-panel, not to contentPanel.
			uePositionPanel.setLayout(null);
			
			StyleUtil.Apply(uePositionLabel);
			uePositionLabel.setText("UE Position (X,Y)");
			uePositionLabel.setBounds(30, 215, 50, 20);
			uePositionPanel.add(uePositionLabel);
			
			StyleUtil.Apply(uePositionXField);
			uePositionXField.setBounds(30, 20, 50, 20);
			uePositionPanel.add(uePositionXField);
			uePositionXField.setToolTipText("Indicates the starting position of the UE.Default position for the ue should be(0 ,0)");
			
			StyleUtil.Apply(uePositionYField);
			uePositionYField.setBounds(135, 20, 50, 20);
			uePositionPanel.add(uePositionYField);
			uePositionYField.setToolTipText("Indicates the starting position of the UE.Default position for the ue should be(0 ,0)");
			
			StyleUtil.Apply(speedLabel);
			speedLabel.setText("Speed (km/hr)");
			speedLabel.setBounds(400, 20, 150, 20);
			contentPanel.add(speedLabel);
			
			StyleUtil.Apply(speedField);
			speedField.setBounds(600, 20, 130, 20);
			contentPanel.add(speedField);
			speedField.setToolTipText("The speed at which UE should move from one cell to another. Speed cannot be zero or negative.");
			
			StyleUtil.Apply(directionLabel);
			directionLabel.setText("Direction (degrees)");
			directionLabel.setBounds(400, 45, 170, 20);
			contentPanel.add(directionLabel);
			
			StyleUtil.Apply(directionField);
			directionField.setBounds(600, 45, 130, 20);
			contentPanel.add(directionField);
			directionField.setToolTipText("Indicates the degree at which UE should move. Direction should be between 0 to 360 degree");
			
			StyleUtil.Apply(distanceLabel);
			distanceLabel.setText("Distance (mtrs)");
			distanceLabel.setBounds(400, 70, 180, 20);
			contentPanel.add(distanceLabel);
			
			StyleUtil.Apply(distanceField);
			distanceField.setBounds(600, 70, 130, 20);
			contentPanel.add(distanceField);
			distanceField.setToolTipText("Indicates how much distance UE will travel.");
			
			StyleUtil.Apply(fadingTypeLabel);
			fadingTypeLabel.setText("Fading Type");
			fadingTypeLabel.setBounds(400, 95, 140, 20);
			contentPanel.add(fadingTypeLabel);
			
			StyleUtil.Apply(fadingTypeCombo);
			fadingTypeCombo.setBounds(600, 95, 130, 20);
			contentPanel.add(fadingTypeCombo);
			fadingTypeCombo.setToolTipText("Fading is the variation of the attenuation of a signal with various variables.");
			fadingTypeCombo.addActionListener(this);
			
			StyleUtil.Apply(mimoCorrelationLabel);
			mimoCorrelationLabel.setText("MIMO Correlation");
			mimoCorrelationLabel.setBounds(400, 120, 140, 20);
			contentPanel.add(mimoCorrelationLabel);
			
			StyleUtil.Apply(mimoCorrelationCombo);
			mimoCorrelationCombo.setBounds(600, 120, 130, 20);
			contentPanel.add(mimoCorrelationCombo);
			mimoCorrelationCombo.setToolTipText( "\"Set the MIMO correlation matrix for non AWGN channels."
    				+ "\nAllowed values:"
					+ "\nlow: Low correlation matrix from TS 36.101 (identity matrix)."
					+ "\nmedium: Medium correlation matrix from TS 36.101"
					+ "\nhigh: High correlation matrix from TS 36.101\"");
			mimoCorrelationCombo.addActionListener(this);
			
			StyleUtil.Apply(frequencyDopplerLabel);
			frequencyDopplerLabel.setText("Frequency Doppler (Hz)");
			frequencyDopplerLabel.setBounds(400, 145, 180, 20);
			contentPanel.add(frequencyDopplerLabel);
			
			StyleUtil.Apply(frequencyDopplerField);
			frequencyDopplerField.setBounds(600, 145, 130, 20);
			contentPanel.add(frequencyDopplerField);
			frequencyDopplerField.setToolTipText("Optional float. For non AWGN channels, sets the doppler frequency, in Hz. Note that is has no relation with the configured UE speed which is only used to update the UE position.");
			
			StyleUtil.Apply(noiseSpectralDensityLabel);
			noiseSpectralDensityLabel.setText("Noise Spectral Density (dBm/Hz)");
			noiseSpectralDensityLabel.setBounds(400, 170, 210, 20);
			contentPanel.add(noiseSpectralDensityLabel);
			
			StyleUtil.Apply(noiseSpectralDensityField);
			noiseSpectralDensityField.setBounds(600, 170, 130, 20);
			contentPanel.add(noiseSpectralDensityField);
			noiseSpectralDensityField.setToolTipText("Indicates the power spectral density per unit bandwidth.");
			
			// Only contentPanel is scrolled; the border layout lets the scroll pane fill the whole
			// panel.
			scrollPane.getViewport().add(contentPanel);
			add(scrollPane,BorderLayout.CENTER);
			
			// Refresh the UE group list whenever the panel becomes visible
			addHierarchyListener(event -> {
			   	// Acts only on the event where the panel turns visible, so hiding the panel or
			   	// other hierarchy changes do not rebuild the list.
			   	if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == HierarchyEvent.SHOWING_CHANGED && isShowing()) {
						// The rebuild is deferred to a later event-queue turn, so it runs after
						// the showing change has been handled, and with a null event.
						SwingUtilities.invokeLater(()->propertyChange(null));
			   	}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Starts by setting every child to the panel's own enabled state, then narrows three groups of
     * widgets by combo index. A disabled panel therefore keeps everything off whatever the
     * selections are.
     */
    final void updateEnabledState() {
		boolean enabled = isEnabled();
		SSEJFrame.EnableComps(this, enabled);
		
		// Fading type index 0 disables the MIMO correlation and Doppler widgets, which matches
		// applyToMobility reading them only when the fading value is not "awgn".
		boolean isEnable = (fadingTypeCombo.getSelectedIndex() != 0);
		mimoCorrelationLabel.setEnabled(isEnable && enabled);
		mimoCorrelationCombo.setEnabled(isEnable && enabled);
		frequencyDopplerLabel.setEnabled(isEnable && enabled);
		frequencyDopplerField.setEnabled(isEnable && enabled);
		
		// Loop profile and wait time are enabled only for trip type index 0.
		isEnable = (tripTypeCombo.getSelectedIndex() == 0);
		loopProfileLabel.setEnabled(isEnable && enabled);
		loopProfileCombo.setEnabled(isEnable && enabled);
		waitTimeLabel.setEnabled(isEnable && enabled);
		waitTimeField.setEnabled(isEnable && enabled);
		
		// Trip type index 1 disables all motion fields: delay, duration, speed, direction and
		// distance.
		isEnable = (tripTypeCombo.getSelectedIndex() != 1);
		delayLabel.setEnabled(isEnable && enabled);
		delayField.setEnabled(isEnable && enabled);
		durationLabel.setEnabled(isEnable && enabled);
		durationField.setEnabled(isEnable && enabled);
		speedLabel.setEnabled(isEnable && enabled);
		speedField.setEnabled(isEnable && enabled);
		directionLabel.setEnabled(isEnable && enabled);
		directionField.setEnabled(isEnable && enabled);
		distanceLabel.setEnabled(isEnable && enabled);
		distanceField.setEnabled(isEnable && enabled);
	}
    
    @Override
    public void actionPerformed(ActionEvent e) {
		// Recomputes enabled states first. For combo events it then refreshes the UE group list,
		// keeping the current group index when it is still in range.
		updateEnabledState();
		if(e.getSource() instanceof JComboBox) {
			propertyChange(null);
		}
	}
    
    /**
     * Copies the form into m and returns m.validate(); the caller treats any non-null result as an
     * error message. A ValidationException, or any other exception, becomes the returned message,
     * so nothing is thrown despite the declaration. Fields are written to m as they are read, so a
     * failure part way through leaves m partly updated.
     */
    final String applyToMobility(Mobility m) throws ValidationException {
    	 try {
	    		 // "Apply To All" expands to every group id: with numProfiles 4, the subscriber
	    		 // group becomes [0, 1, 2, 3].
	    		 if(ueGroupCombo.getSelectedIndex() ==  0) {
		    		 m.subscriberGroup.clear();
		    		 m.subscriberGroup.addAll(IntStream.range(0, nodalContext.subs.numProfiles).mapToObj(Long::valueOf).collect(Collectors.toList()));
		    	 } else if(ueGroupCombo.getSelectedIndex() >0) {
		    		 m.subscriberGroup.clear();
		    		 // Converts a combo index to a group id by subtracting one: "Range#3" at index
		    		 // 3 stores group 2.
		    		 Long val = (long)ueGroupCombo.getSelectedIndex()-1;
		    		 m.subscriberGroup.add(val);
		    	 } else if (m.subscriberGroup.size()<0 || m.subscriberGroup.size()>nodalContext.subs.numProfiles) {
					throw new ValidationException("Invalid Range#" + ueGroupCombo.getSelectedIndex());
		    	 }
	    		     		 
		    	 // The selected trip type NV value decides which of the later blocks run.
		    	 m.tripType =Mobility.TRIP_TYPE_NV[tripTypeCombo.getSelectedIndex()].value;
		    	 if(m.tripType.equals("roundTrip")) {
		    		 m.loopProfile =Mobility.LOOP_PROFILE_NV[loopProfileCombo.getSelectedIndex()].value;
		    		 // Wait time is optional and stays null when the field is empty. Loop profile
		    		 // and wait time are written only for "roundTrip", so other trip types keep
		    		 // m's earlier values.
		    		 m.waitTime = (waitTimeField.getLong() == null) ? null:waitTimeField.getLong();
		    	 }
				// Each motion field is required unless the trip is "static". The bounds are passed
				// to getGTEandLTE: direction 0 to 360, and delay, speed and distance 0 to
				// 2147483647.
				if(!m.tripType.equals("static")) {
	        		if (delayField.getLong() == null) {
	               		throw new ValidationException("Delay (s): This field is required.");
	               	}
	               	m.startDelay = delayField.getGTEandLTE("Start Delay", 0L, 2147483647L);
	               	if (durationField.getLong() == null) {
	               		throw new ValidationException("Duration (s): This field is required.");
	               	}
	               	// Duration is taken as entered, without the bounds call the neighbouring
	               	// fields get.
	               	m.duration = durationField.getLong();
	               	if (speedField.getDouble() == null) {
						throw new ValidationException("Speed (km/hr): This field is required.");
					}
					m.speed = speedField.getGTEandLTE("Speed", 0.0, 2147483647.0);
					if (directionField.getDouble() == null) {
						throw new ValidationException("Direction (degrees): This field is required.");
					}
					m.direction = directionField.getGTEandLTE("Direction", 0.0, 360.0);
					if (distanceField.getDouble() == null) {
						throw new ValidationException("Distance (mtrs): This field is required.");
					}
					m.distance = distanceField.getGTEandLTE("Distance", 0.0, 2147483647.0);
	        	}
				Double x = uePositionXField.getDouble();
				Double y = uePositionYField.getDouble();
				if(x == null || y ==null) {
					throw new ValidationException("position: This field is required.");
				}
					// The position list is replaced only after both coordinates are present, so a
					// missing coordinate leaves the old position in m.
					m.uePosition.clear();
					m.uePosition.add(x);
					m.uePosition.add(y);
				// The MIMO correlation and the required Doppler value are read only for non-"awgn"
				// fading, and the Doppler bounds span the full signed 32-bit range.
				m.fadingProfile.fadingType =Mobility.FADING_TYPE_5G_NV[fadingTypeCombo.getSelectedIndex()].value;
				if(!m.fadingProfile.fadingType.equals("awgn")) {
					m.fadingProfile.mimoCorrelation = Mobility.MIMO_CORRELATION_NV[mimoCorrelationCombo.getSelectedIndex()].value;
					if (frequencyDopplerField.getLong() == null) {
						throw new ValidationException("Frequency Doppler: This field is required.");
					}
					m.fadingProfile.frequencyDoppler = frequencyDopplerField.getGTEandLTE("Frequency Doppler", -2147483648L, 2147483647L);
				}			
				// Noise spectral density is optional; an empty field stores null, and otherwise
				// the value is bounded to the signed 32-bit range.
				m.noiseSpectralDensity =	(noiseSpectralDensityField.getLong() == null)?null:noiseSpectralDensityField.getGTEandLTE("Noise Spectral Density",-2147483648L, 2147483647L);
	        return m.validate();
    	 } catch (ValidationException e) {
 			return e.getMessage();
 		} catch (Exception e) {
 	        ClientLog.log("MDP.exception validating display " + e);
 	        e.printStackTrace();
 	        return e.getMessage() != null ? e.getMessage() : e.toString();
 	    }
     }
    
    /**
     * Fills the form from m and does nothing when m is null. Combos are selected by NV value
     * through Util.selectByValue, and number fields get their fallback when a value is null.
     * Optional sections are loaded only when their trip or fading type needs them. Enabled states
     * are refreshed last, so they follow the loaded selections, and errors are logged rather than
     * thrown.
     */
    final void loadMobility(Mobility m) {
	       try {
        		if(m != null) {
	        		// Rebuilds the group items first, so the "Range#n" entry picked just below
	        		// exists in the combo.
	        		propertyChange(null);
        			
        			// More than one group id is shown as "Apply To All". A single id n selects
        			// "Range#(n+1)": id 2 selects "Range#3". An empty group list leaves the combo
        			// untouched.
        			if(m.subscriberGroup.size() > 1)
        				ueGroupCombo.setSelectedIndex(0);
        			else if(m.subscriberGroup.size() == 1)
	        			ueGroupCombo.setSelectedItem("Range#"+((long)m.subscriberGroup.get(0)+1));
	        	
					// Each field gets its value, or the second entry when the value is null
					Util.selectByValue(tripTypeCombo, Mobility.TRIP_TYPE_NV, m.tripType);
					if(m.tripType.equals("roundTrip")) {
						Util.selectByValue(loopProfileCombo, Mobility.LOOP_PROFILE_NV, m.loopProfile);
						Util.setLongValue(waitTimeField, new Long[] {m.waitTime,  0L});
					}		
					if(!m.tripType.equals("static")) {
						Util.setLongValue(delayField, new Long[] {m.startDelay,  5L});
						Util.setLongValue(durationField, new Long[] {m.duration,  100L});	
						Util.setDoubleValue(speedField, new Double[] {m.speed,  10.0});
						Util.setDoubleValue(directionField, new Double[] {m.direction,  30.0});
						Util.setDoubleValue(distanceField, new Double[] {m.distance,  50.0});
					}
					// Reads indexes 0 and 1, so a non-empty position list needs both coordinates.
					if(m.uePosition != null && m.uePosition.size() != 0) {
						Util.setDoubleValue(uePositionXField, new Double[] {m.uePosition.get(0),  4.0});
						Util.setDoubleValue(uePositionYField, new Double[] {m.uePosition.get(1),  3.0});
					}
					Util.selectByValue(fadingTypeCombo, Mobility.FADING_TYPE_5G_NV, m.fadingProfile.fadingType);
					if(!m.fadingProfile.fadingType.equals("awgn")) {
						Util.selectByValue(mimoCorrelationCombo, Mobility.MIMO_CORRELATION_NV, m.fadingProfile.mimoCorrelation);
						Util.setLongValue(frequencyDopplerField, new Long[] {m.fadingProfile.frequencyDoppler,  70L});
					}		
					Util.setLongValue(noiseSpectralDensityField, new Long[] {m.noiseSpectralDensity,-174L});						
            		updateEnabledState();	           		
        		}
            } catch (Exception e) {
	            ClientLog.log("MDP.exception updating display " + e);
	            e.printStackTrace();
	        }
    }

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		 try {
			long val =  nodalContext.subs.numProfiles;
			int mobProIndex = ueGroupCombo.getSelectedIndex();
			// The index is saved before clearing, because removeAllItems drops the selection.
			ueGroupCombo.removeAllItems();
			ueGroupCombo.addItem("Apply To All");
			for(int i=0;i<val;i++) {	
				ueGroupCombo.addItem("Range#"+(i+1));	
			}
			// The count includes the extra "Apply To All" entry, so indexes 0 through numProfiles
			// are valid.
			if(mobProIndex>=0 && mobProIndex < val+1) {
				ueGroupCombo.setSelectedIndex(mobProIndex);
			}
		 } catch (Exception e) {
	            ClientLog.log("MDP.exception setting Subscriber Profile " + e);
	     }
	}

}
