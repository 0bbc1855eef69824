/*
 * Builds a Swing form for one user-plane traffic profile and moves values between its fields and a
 * UserPlane object in both directions. The constructor places every label and input at fixed
 * coordinates in a layout-free panel inside a scroll pane. It also registers the panel as action
 * listener on six combo boxes. enableFields switches inputs on and off from the current
 * selections; validate copies the form into a UserPlane and returns an error text; updateDisplay
 * loads a UserPlane back into the form. propertyChange refreshes enabled states and rebuilds the
 * subscriber range list from the shared DuNodalContext, and it runs when the panel becomes
 * visible, when a listened combo box fires, and before a plane is loaded.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.Subscriber;
import com.jalririx.ls.oran.simnovator.info.UserPlane;
import com.jalririx.ls.oran.simnovator.info.UserPlaneBandwidth;
import com.jalririx.ls.oran.simnovator.info.UserPlaneBitrate;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.HexTextField;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.util.DecimalMath;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The panel is its own ActionListener and PropertyChangeListener. propertyChange is also called
 * directly with a null event from several places, so its body never reads the event argument.
 */
public class UserPlaneDetailPanel extends JPanel implements ActionListener, PropertyChangeListener {

	/**
	 * Shared context that this panel only reads. subs.numProfiles sizes the subscriber range list
	 * and the "Apply To All" group, and subs.subscribers supplies the SIM algorithm checked before
	 * the AMF field is enabled or required.
	 */
	private DuNodalContext nodalContext;
	
	/**
	 * Has a null layout, so each child is placed only by its setBounds call. The scroll pane sizes
	 * its view from the preferred size set in the constructor, not from the children's bounds.
	 */
	private final JPanel contentPanel = new JPanel();

	private final SSEJScrollPane scrollPane = new SSEJScrollPane();
	
	private final JLabel dataTypeLabel = new JLabel();
	/**
	 * The box holds the NVPair objects of UserPlane.DATA_TYPE_5G themselves. That is what lets
	 * enableFields and validate compare the selected item to the UserPlane type constants with ==.
	 */
	private final JComboBox<NVPair> dataTypeBox = new JComboBox<>(UserPlane.DATA_TYPE_5G);
	
	private final JLabel startingPortLabel = new JLabel();
	private final LongTextField startingPort = new LongTextField(true);

	private final JLabel apnNameLabel = new JLabel();
	private final JTextField apnName = new JTextField();
	
	private final JLabel dataDirectionLabel = new JLabel();
	/**
	 * Raw combo box. enableFields reads its selection by index, while validate and updateDisplay
	 * use the item text.
	 */
	private final JComboBox dataDirectionBox = new JComboBox(UserPlane.DATA_DIRECTION);
		
	private final JLabel dlBitrateLabel = new JLabel();
	private final LongTextField dlBitrate = new LongTextField();
	private final JTextField dlBitrateUnit = new JTextField();
	private final JLabel ulBitrateLabel = new JLabel();
	private final LongTextField ulBitrate = new LongTextField();
	private final JTextField ulBitrateUnit = new JTextField();
	private final JLabel durationLabel = new JLabel();
	private final LongTextField duration = new LongTextField();
	private final JLabel dataLoopLabel = new JLabel();
	private final JComboBox dataLoopBox = new JComboBox(UserPlane.DATA_LOOP);
	private final JLabel mtuSizeLabel = new JLabel();
	private final LongTextField mtuSize = new LongTextField(true);
	private final JLabel advancedOptionsLabel = new JLabel();
	/**
	 * Input is limited by the printable-ASCII pattern given here. validate reads this text only
	 * for iperf with the "TCP" transport item.
	 */
	private final RegExTextField advancedOptions = new RegExTextField("[\\x20-\\x7E]", 512);
	private final JButton helpButton = new JButton("?");
	private final JLabel payloadLengthLabel = new JLabel();
	private final LongTextField payloadLength = new LongTextField(true);
	
	private final JLabel serverIpLabel = new JLabel();
	private final JTextField serverIp= new JTextField();
	
	private final JLabel startDelayLabel = new JLabel();
	private final LongTextField startDelay = new LongTextField(true);
	
	private final JLabel subscriberRangeLabel = new JLabel();
	private final JComboBox subscriberRangeBox = new JComboBox(UserPlane.SUB_RANGE);
	
	private final JLabel transportProtocolLabel = new JLabel();
	private final JComboBox transportProtocolBox = new JComboBox(UserPlane.TRANSPORT_PROTOCOL);
	
	private final JLabel pdnTypeLabel = new JLabel();
	private final JComboBox<NVPair> pdnTypeBox = new JComboBox<>(UserPlane.PDN_TYPES);
	
	private final JLabel loopCountLabel = new JLabel();
	private final LongTextField loopCount = new LongTextField(true);
	
	private final JLabel interLoopIntervalLabel = new JLabel();
	private final LongTextField interLoopInterval = new LongTextField(true);
	
	private final JLabel pcscfIpLabel = new JLabel();
	private final JTextField pcscfIp = new JTextField();
	
	private final JLabel realmLabel = new JLabel();
	private final JTextField realm = new JTextField();
	
	private final JLabel callDelayLabel = new JLabel();
	private final LongTextField callDelay = new LongTextField(true);
	
	private final JLabel callDurationLabel = new JLabel();
	private final LongTextField callDuration = new LongTextField(true);
	
	private final JCheckBox optionCheckBox1 = new JCheckBox();
	private final JCheckBox optionCheckBox2 = new JCheckBox();
	
	private final JLabel telNumberLabel = new JLabel();
	private final JTextField countryCodeField = new JTextField();
	/**
	 * Only digits and a plus sign match this field's pattern.
	 */
	private final RegExTextField telephoneNumber = new RegExTextField("[+0-9]*", 20);
	
	private final JLabel codecLabel = new JLabel();
	private final JComboBox codecBox = new JComboBox(UserPlane.CODEC);
	
	private final JLabel authenticationLabel = new JLabel();
	private final JComboBox authenticationBox = new JComboBox(UserPlane.AUTHENTICATION);

	private final JLabel passwordLabel = new JLabel();
	private final JTextField password = new JTextField();
	
	private final JLabel registrationExpiryLabel = new JLabel();
	private final LongTextField registrationExpiry = new LongTextField(true);
	
	private final JLabel spareLabel = new JLabel();
	private final JTextField spareField = new JTextField();
	
	private final JLabel preconditionLabel = new JLabel();
	private final JComboBox preconditionBox = new JComboBox(UserPlane.PRECONDITION);
	
	private final JLabel intervalLabel = new JLabel();
	private final LongTextField interval = new LongTextField(true);
	
	private final JLabel packetSizeLabel = new JLabel();
	private final LongTextField packetSize = new LongTextField(true);
	
	private final JLabel numberOfPacketsLabel = new JLabel();
	private final LongTextField numberOfPackets = new LongTextField(true);
	
	private final JLabel amfLabel = new JLabel();
	private final HexTextField amf = new HexTextField(true, 12);
	
	/**
	 * Any exception during construction is printed and swallowed, which leaves the panel built
	 * only up to the failing step.
	 */
	public UserPlaneDetailPanel(DuNodalContext nodalContext, int index) {
		this.nodalContext = nodalContext;
		try {
			// The outer panel is larger than the 650 by 650 content, so the scroll pane can show
			// the whole form without scrolling at this size.
			this.setPreferredSize(new Dimension(880, 800));
			this.setBorder(null);
			this.setLayout(new BorderLayout());

			contentPanel.setPreferredSize(new Dimension(650, 650));
			contentPanel.setBorder(null);
			contentPanel.setLayout(null);
			
			/** User Plane for Data Type - Left Side **/
			StyleUtil.Apply(subscriberRangeLabel);
			// Left column: labels sit at x=30 and inputs at x=190, with one row every 25 pixels
			// starting at y=20. The Interval row, for example, is row 13 at 20+13*25=345. Adding a
			// row here means shifting every later y by 25.
			subscriberRangeLabel.setText("Subscriber Range");
			subscriberRangeLabel.setBounds(30, 20, 140, 20);
			contentPanel.add(subscriberRangeLabel);

			StyleUtil.Apply(subscriberRangeBox);
			subscriberRangeBox.setBounds(190, 20, 130, 20);
			contentPanel.add(subscriberRangeBox);
			subscriberRangeBox.setToolTipText("Select the Range from previous (Subscriber) tab, for which the mentioned "
					+ "Data Type will be applicable in order to create a Mixed Traffic Profile.");

			StyleUtil.Apply(dataTypeLabel);
			dataTypeLabel.setText("Data Type");
			dataTypeLabel.setBounds(30, 45, 140, 20);
			contentPanel.add(dataTypeLabel);	
			
			StyleUtil.Apply(dataTypeBox);
			dataTypeBox.setBounds(190, 45, 130, 20);
			contentPanel.add(dataTypeBox);
			dataTypeBox.setToolTipText("Select a data type from the available options (No data, iperf, VoNR, Ping, External)");
			// Selecting a data type goes through actionPerformed, so enableFields runs and the
			// range list is rebuilt.
			dataTypeBox.addActionListener(this);

			StyleUtil.Apply(transportProtocolLabel);
			transportProtocolLabel.setText("Transport Protocol");
			transportProtocolLabel.setBounds(30, 70, 140, 20);
			contentPanel.add(transportProtocolLabel);	
			
			StyleUtil.Apply(transportProtocolBox);
			transportProtocolBox.setBounds(190, 70, 130, 20);
			contentPanel.add(transportProtocolBox);
			transportProtocolBox.setToolTipText("Options are UDP and TCP. Only available for iperf data type");
			// Changing the transport changes whether advanced options or MTU size are editable, so
			// this box needs a listener as well.
			transportProtocolBox.addActionListener(this);

			StyleUtil.Apply(serverIpLabel);
			serverIpLabel.setText("Server's IP Address");
			serverIpLabel.setBounds(30, 95, 140, 20);
			contentPanel.add(serverIpLabel);
			
			StyleUtil.Apply(serverIp);
			serverIp.setBounds(190, 95, 130, 20);
			contentPanel.add(serverIp);
			serverIp.setToolTipText("Provide IP Address of destination ApplicationServer.");

			StyleUtil.Apply(startingPortLabel);
			startingPortLabel.setText("Starting Port");
			startingPortLabel.setBounds(30, 120, 140, 20);
			contentPanel.add(startingPortLabel);
			
			StyleUtil.Apply(startingPort);
			startingPort.setBounds(190, 120, 130, 20);
			contentPanel.add(startingPort);
			startingPort.setToolTipText("Starting Auto-incremented Port");

			StyleUtil.Apply(pdnTypeLabel);
			pdnTypeLabel.setText("PDN Type");
			pdnTypeLabel.setBounds(30, 145, 170, 20);
			contentPanel.add(pdnTypeLabel);
			
			StyleUtil.Apply(pdnTypeBox);
			pdnTypeBox.setBounds(190, 145, 130, 20);
			contentPanel.add(pdnTypeBox);
			pdnTypeBox.setToolTipText("Provide PDN type for data transmission. IPv4 or IPv6");
			pdnTypeBox.addActionListener(this);

			StyleUtil.Apply(apnNameLabel);
			apnNameLabel.setText("APN Name");
			apnNameLabel.setBounds(30, 170, 150, 20);
			contentPanel.add(apnNameLabel);
			
			StyleUtil.Apply(apnName);
			apnName.setBounds(190, 170, 130, 20);
			contentPanel.add(apnName);
			apnName.setToolTipText("Provide APN Name for data transmission. Access Point Name. Identifier used for connectivity requests. ");

			StyleUtil.Apply(realmLabel);
			realmLabel.setText("Realm");
			realmLabel.setBounds(30, 195, 180, 20);
			contentPanel.add(realmLabel);
			
			StyleUtil.Apply(realm);
			realm.setBounds(190, 195, 130, 20);
			contentPanel.add(realm);
			realm.setToolTipText("Provide the domain name as configured in the network database");

			StyleUtil.Apply(startDelayLabel);
			startDelayLabel.setText("Start Delay (s)");
			startDelayLabel.setBounds(30, 220, 180, 20);
			contentPanel.add(startDelayLabel);
			
			StyleUtil.Apply(startDelay);
			startDelay.setBounds(190, 220, 130, 20);
			contentPanel.add(startDelay);
			startDelay.setToolTipText("The time duration in seconds after the power on of the UE after which "
					+ "simulation of traffic takes place. In case of multiple UE, the time indicated is for each UE.");

			StyleUtil.Apply(durationLabel);
			durationLabel.setText("Duration (s)");
			durationLabel.setBounds(30, 245, 200, 20);
			contentPanel.add(durationLabel);
			
			StyleUtil.Apply(duration);
			duration.setBounds(190, 245, 130, 20);
			contentPanel.add(duration);
			duration.setToolTipText("The time duration in seconds for which the traffic is to be sent or received.");

			StyleUtil.Apply(dataLoopLabel);
			dataLoopLabel.setText("Data Loop");
			dataLoopLabel.setBounds(30, 270, 200, 20);
			contentPanel.add(dataLoopLabel);
			
			StyleUtil.Apply(dataLoopBox);
			dataLoopBox.setBounds(190, 270, 130, 20);
			contentPanel.add(dataLoopBox);
			dataLoopBox.setToolTipText("Enable to create data on and off. Loops can be created timeBased.");
			// Toggling the loop choice enables or disables the loop count and inter-loop interval
			// inputs through enableFields.
			dataLoopBox.addActionListener(this);

			StyleUtil.Apply(loopCountLabel);
			loopCountLabel.setText("Number of Loops");
			loopCountLabel.setBounds(30, 295, 200, 20);
			contentPanel.add(loopCountLabel);
			
			StyleUtil.Apply(loopCount);
			loopCount.setBounds(190, 295, 130, 20);
			contentPanel.add(loopCount);
			loopCount.setToolTipText("It indicates the number of times data should be on or off");

			StyleUtil.Apply(interLoopIntervalLabel);
			interLoopIntervalLabel.setText("Inter-loop Interval (s)");
			interLoopIntervalLabel.setBounds(30, 320, 200, 20);
			contentPanel.add(interLoopIntervalLabel);
			
			StyleUtil.Apply(interLoopInterval);
			interLoopInterval.setBounds(190, 320, 130, 20);
			contentPanel.add(interLoopInterval);
			interLoopInterval.setToolTipText("It indicates the interval between the two loops.");
			
			StyleUtil.Apply(intervalLabel);
			intervalLabel.setText("Interval (s)");
			intervalLabel.setBounds(30, 345, 200, 20);
			contentPanel.add(intervalLabel);
			
			StyleUtil.Apply(interval);
			interval.setBounds(190, 345, 130, 20);
			contentPanel.add(interval);
			interval.setToolTipText("Length of time the system waits between ping packets. Range is 0.2-5 sec");

			StyleUtil.Apply(callDelayLabel);
			callDelayLabel.setText("Call Delay (s)");
			callDelayLabel.setBounds(30, 370, 140, 20);
			contentPanel.add(callDelayLabel);
			
			StyleUtil.Apply(callDelay);
			callDelay.setBounds(190, 370, 130, 20);
			contentPanel.add(callDelay);
			callDelay.setToolTipText("The invite message will be sent after the configured delay.");

			StyleUtil.Apply(callDurationLabel);
			callDurationLabel.setText("Call Duration (s)");
			callDurationLabel.setBounds(30, 395, 180, 20);
			contentPanel.add(callDurationLabel);
			
			StyleUtil.Apply(callDuration);
			callDuration.setBounds(190, 395, 110, 20);
			contentPanel.add(callDuration);
			callDuration.setToolTipText("The call will be for the duration provided here.");

			StyleUtil.Apply(pcscfIpLabel);
			pcscfIpLabel.setText("P-CSCF IP");
			pcscfIpLabel.setBounds(30, 420, 180, 20);
			contentPanel.add(pcscfIpLabel);
			
			StyleUtil.Apply(pcscfIp);
			pcscfIp.setBounds(190, 420, 110, 20);
			contentPanel.add(pcscfIp);
			pcscfIp.setToolTipText("Provide the Proxy Call Session Control Function IP address. P-CSCF acts as the initial point of contact "
					+ "from any SIP User Agent. It handles all requests from the UE.");
			
			/** User Plane for Data Type - Right Side **/
			StyleUtil.Apply(telNumberLabel);
			// Right column: labels sit at x=400 and inputs at x=590, on the same 25-pixel rows.
			// The country code (40 wide at x=590) and the number (120 wide at x=640) share the
			// first row.
			telNumberLabel.setText("Starting Tel Number");
			telNumberLabel.setBounds(400, 20, 170, 20);
			contentPanel.add(telNumberLabel);
			
			StyleUtil.Apply(countryCodeField);
			countryCodeField.setBounds(590, 20, 40, 20);
			contentPanel.add(countryCodeField);
			countryCodeField.setToolTipText("Optional. Data type is String. The user will have the option to choose SUPI or tel number.");

			StyleUtil.Apply(telephoneNumber);
			telephoneNumber.setBounds(640, 20, 120, 20);
			contentPanel.add(telephoneNumber);
			telephoneNumber.setToolTipText("Optional. Data type is String. The user will have the option to choose SUPI or tel number.");

			StyleUtil.Apply(codecLabel);
			codecLabel.setText("Codec");
			codecLabel.setBounds(400, 45, 170, 20);
			contentPanel.add(codecLabel);
			
			StyleUtil.Apply(codecBox);
			codecBox.setBounds(590, 45, 110, 20);
			contentPanel.add(codecBox);
			codecBox.setToolTipText("Supported codecs are Adaptive Multi-Rate (AMR) and Adaptive\nMulti-Rate Wideband (AMR-WB)");

			StyleUtil.Apply(authenticationLabel);
			authenticationLabel.setText("Authentication");
			authenticationLabel.setBounds(400, 70, 170, 20);
			contentPanel.add(authenticationLabel);
			
			StyleUtil.Apply(authenticationBox);
			authenticationBox.setBounds(590, 70, 110, 20);
			contentPanel.add(authenticationBox);
			authenticationBox.setToolTipText("Supported Authentication Algorithms are AKA Digest and HTTP Digest");
			// The authentication choice is one of the conditions for the AMF field, so it must
			// re-run enableFields.
			authenticationBox.addActionListener(this);

			StyleUtil.Apply(amfLabel);
			amfLabel.setText("AMF");
			amfLabel.setBounds(400, 95, 170, 20);
			contentPanel.add(amfLabel);
			
			StyleUtil.Apply(amf);
			amf.setBounds(590, 95, 110, 20);
			contentPanel.add(amf);
			amf.setToolTipText("AMF ID for Authentication. AMF can be set in the credential to specify AKA Authentication Management "
					+ "Field information.(only for AKAv1-MD5)");

			StyleUtil.Apply(passwordLabel);
			passwordLabel.setText("Password");
			passwordLabel.setBounds(400, 120, 170, 20);
			contentPanel.add(passwordLabel);
			
			StyleUtil.Apply(password);
			password.setBounds(590, 120, 110, 20);
			contentPanel.add(password);
			password.setToolTipText("Provide the password as configured in the network database");

			StyleUtil.Apply(registrationExpiryLabel);
			registrationExpiryLabel.setText("Registration Expires (s)");
			registrationExpiryLabel.setBounds(400, 145, 170, 20);
			contentPanel.add(registrationExpiryLabel);
			
			StyleUtil.Apply(registrationExpiry);
			registrationExpiry.setBounds(590, 145, 110, 20);
			contentPanel.add(registrationExpiry);
			registrationExpiry.setToolTipText("If the session continues after that time, SIP reregistration is required.");

			StyleUtil.Apply(preconditionLabel);
			preconditionLabel.setText("Precondition");
			preconditionLabel.setBounds(400, 170, 170, 20);
			contentPanel.add(preconditionLabel);
			
			StyleUtil.Apply(preconditionBox);
			preconditionBox.setBounds(590, 170, 110, 20);
			contentPanel.add(preconditionBox);
			preconditionBox.setToolTipText("SIP Precondition. If set to 'ON', session establishment "
					+ "process occurs only when the preconditions are met");

			StyleUtil.Apply(packetSizeLabel);
			packetSizeLabel.setText("Packet Size (bytes)");
			packetSizeLabel.setBounds(400, 195, 170, 20);
			contentPanel.add(packetSizeLabel);
			
			StyleUtil.Apply(packetSize);
			packetSize.setBounds(590, 195, 110, 20);
			contentPanel.add(packetSize);
			packetSize.setToolTipText("This is the size of the ICMP packet data. Range will be 1-1492");

			StyleUtil.Apply(numberOfPacketsLabel);
			numberOfPacketsLabel.setText("Number Of Packets");
			numberOfPacketsLabel.setBounds(400, 220, 170, 20);
			contentPanel.add(numberOfPacketsLabel);
			
			StyleUtil.Apply(numberOfPackets);
			numberOfPackets.setBounds(590, 220, 110, 20);
			contentPanel.add(numberOfPackets);
			numberOfPackets.setToolTipText("Number of ICMP Echo Request packets sent per interval");

			StyleUtil.Apply(dataDirectionLabel);
			dataDirectionLabel.setText("Data Direction");
			dataDirectionLabel.setBounds(400, 245, 140, 20);
			contentPanel.add(dataDirectionLabel);
			
			StyleUtil.Apply(dataDirectionBox);
			dataDirectionBox.setBounds(590, 245, 110, 20);
			contentPanel.add(dataDirectionBox);
			dataDirectionBox.setToolTipText("Select the direction of the to be transmitted in Uplink direction only, "
					+ "Downlink direction only, or both directions.");
			// The direction index decides which of the DL and UL bitrate inputs enableFields turns
			// on.
			dataDirectionBox.addActionListener(this);

			StyleUtil.Apply(dlBitrateLabel);
			dlBitrateLabel.setText("DL Bitrate (Mbps)");
			dlBitrateLabel.setBounds(400, 270, 180, 20);
			contentPanel.add(dlBitrateLabel);
			
			StyleUtil.Apply(dlBitrate);
			dlBitrate.setBounds(590, 270, 110, 20);
			contentPanel.add(dlBitrate);
			dlBitrate.setToolTipText("Provide the downlink bitrate.");

			StyleUtil.Apply(ulBitrateLabel);
			ulBitrateLabel.setText("UL Bitrate (Mbps)");
			ulBitrateLabel.setBounds(400, 295, 170, 20);
			contentPanel.add(ulBitrateLabel);
			
			StyleUtil.Apply(ulBitrate);
			ulBitrate.setBounds(590, 295, 110, 20);
			contentPanel.add(ulBitrate);
			ulBitrate.setToolTipText("Provide the uplink bitrate.");

			StyleUtil.Apply(payloadLengthLabel);
			payloadLengthLabel.setText("Payload Length (bytes)");
			payloadLengthLabel.setBounds(400, 320, 170, 20);
			contentPanel.add(payloadLengthLabel);
			
			StyleUtil.Apply(payloadLength);
			payloadLength.setBounds(590, 320, 110, 20);
			contentPanel.add(payloadLength);
			payloadLength.setToolTipText("Provide the length of the data in bytes which is to be sent in each packet.");

			StyleUtil.Apply(mtuSizeLabel);
			mtuSizeLabel.setText("MTU Size (bytes)");
			mtuSizeLabel.setBounds(400, 345, 170, 20);
			contentPanel.add(mtuSizeLabel);
			
			StyleUtil.Apply(mtuSize);
			mtuSize.setBounds(590, 345, 110, 20);
			contentPanel.add(mtuSize);
			mtuSize.setToolTipText("Set the Maximum Transmission Unit size (in bytes)");

			StyleUtil.Apply(advancedOptionsLabel);
			advancedOptionsLabel.setText("Advanced Options (iperf3 arguments)");
			advancedOptionsLabel.setBounds(400, 370, 220, 20);
			contentPanel.add(advancedOptionsLabel);
			
			StyleUtil.Apply(advancedOptions);
			// The input gets its own row under its wide label. It is 250 wide starting at x=425,
			// so it ends at x=675, exactly where the help button begins.
			advancedOptions.setBounds(425, 395, 250, 20);
			contentPanel.add(advancedOptions);
			advancedOptions.setToolTipText(Strings.InHtml(
					"Arguments should be passed in the manner it is provided to the iperf3 command.<br/>" + 
					"For example, '-C bbr' to set the congestion control algorithm to BBR."));

			StyleUtil.Apply(helpButton);
			helpButton.setBounds(675, 395, 25, 20);
			contentPanel.add(helpButton);
			helpButton.setToolTipText("Go to https://iperf.fr/iperf-doc.php#3doc");
			// Opens the iperf3 documentation page through Dialogs.ShowWebPage. Any Throwable,
			// including a malformed URL or a failure to show the page, is printed, logged and
			// reported in an error dialog over the main menu.
			helpButton.addActionListener(ev -> {
				try {
					final URL targetURL = new URL("https://iperf.fr/iperf-doc.php#3doc");
					Dialogs.ShowWebPage(this, targetURL);
				} catch (Throwable e1) {
					e1.printStackTrace();
					AppLogger.getInstance().error("Unexpected: " + AppLogger.describe(e1));
					Dialogs.ShowErrorDialog(MainMenu.getMainMenu(), "Unexpected exception " + e1);
				}
			});
			
			// The content panel becomes the scroll pane's view, and the scroll pane fills the
			// centre of this BorderLayout panel.
			scrollPane.getViewport().add(contentPanel);
			this.add(scrollPane, BorderLayout.CENTER);
			
			// SHOWING_CHANGED fires both on show and on hide, so the isShowing test keeps only the
			// show case. invokeLater defers the rebuild until the current event has been handled,
			// so a profile count changed while the panel was hidden appears once it is shown.
			this.addHierarchyListener(e -> {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == HierarchyEvent.SHOWING_CHANGED){
                    if (this.isShowing()){
                    	SwingUtilities.invokeLater(() -> propertyChange(null));
                    }
                }
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts by passing the panel's own enabled state to SSEJFrame.EnableComps, then sets
	 * individual inputs. Because the per-field calls come later, their values win. Each data-type
	 * flag already includes the panel's enabled state, so a disabled panel turns every
	 * type-dependent input off. The method reads nodalContext.subs.subscribers and expects at
	 * least one subscriber.
	 */
	public void enableFields() {
		boolean isEnabled = isEnabled();
		SSEJFrame.EnableComps(this, isEnabled);
		int index;

		// Loop inputs follow any data-loop choice past the first entry, whatever its text.
		boolean isLoopEnabled = dataLoopBox.getSelectedIndex() > 0;
		// These type flags compare object identity with the UserPlane constants, not NVPair
		// values.
		boolean isExternal = (dataTypeBox.getItemAt(dataTypeBox.getSelectedIndex()) == UserPlane.TYPE_EXTERNAL) && isEnabled;
		boolean isVonr = (dataTypeBox.getItemAt(dataTypeBox.getSelectedIndex()) == UserPlane.TYPE_VONR) && isEnabled;
		boolean isIperf = (dataTypeBox.getItemAt(dataTypeBox.getSelectedIndex()) == UserPlane.TYPE_IPERF) && isEnabled;
		boolean isIperfOrFtp = ((dataTypeBox.getItemAt(dataTypeBox.getSelectedIndex()) == UserPlane.TYPE_IPERF) || (dataTypeBox.getItemAt(dataTypeBox.getSelectedIndex()) == UserPlane.TYPE_FTP)) && isEnabled;
		// Iperf together with transport index 1. Advanced options and the help button depend on
		// this flag, and the MTU inputs depend on its negation further down.
		boolean isIperfWithUdp = isIperf && transportProtocolBox.getSelectedIndex() == 1 ;
		boolean isPing = (dataTypeBox.getItemAt(dataTypeBox.getSelectedIndex()) == UserPlane.TYPE_PING) && isEnabled;
		boolean isNotFTP = (dataTypeBox.getItemAt(dataTypeBox.getSelectedIndex()) != UserPlane.TYPE_FTP) && isEnabled;
		boolean isNoData = (dataTypeBox.getItemAt(dataTypeBox.getSelectedIndex()) == UserPlane.TYPE_NO_DATA) && isEnabled;
		
		loopCountLabel.setEnabled(isLoopEnabled && isEnabled);
		loopCount.setEnabled(isLoopEnabled && isEnabled);
		interLoopIntervalLabel.setEnabled(isLoopEnabled && isEnabled);
		interLoopInterval.setEnabled(isLoopEnabled && isEnabled);
		
		transportProtocolLabel.setEnabled(isIperf && isEnabled);
		transportProtocolBox.setEnabled(isIperf && isEnabled);
		
		startingPortLabel.setEnabled(isIperf && isEnabled);
		startingPort.setEnabled(isIperf && isEnabled);

		advancedOptionsLabel.setEnabled(isIperfWithUdp && isEnabled);
		advancedOptions.setEnabled(isIperfWithUdp && isEnabled);
		helpButton.setEnabled(isIperfWithUdp);

		payloadLengthLabel.setEnabled((isIperfOrFtp || isPing) && isEnabled);
		// The input copies its label's state so the pair never disagrees. The same chaining is
		// used for the server IP and start delay groups below.
		payloadLength.setEnabled(payloadLengthLabel.isEnabled());
		
		dataDirectionLabel.setEnabled(isIperfOrFtp && isEnabled);
		dataDirectionBox.setEnabled(isIperfOrFtp && isEnabled);
		if(dataDirectionBox.getSelectedItem().toString()!=null) {
			// Index 0 enables both bitrates, index 1 only UL and index 2 only DL. For example,
			// index 2 gives dlBitrateEnable true and ulBitrateEnable false. The bitrate inputs
			// also need iperf or FTP.
			boolean dlBitrateEnable = dataDirectionBox.getSelectedIndex()==0 || dataDirectionBox.getSelectedIndex()==2;
			boolean ulBitrateEnable = dataDirectionBox.getSelectedIndex()==0 || dataDirectionBox.getSelectedIndex()==1;

			dlBitrateLabel.setEnabled(isIperfOrFtp && dlBitrateEnable && isEnabled);
			dlBitrate.setEnabled(isIperfOrFtp && dlBitrateEnable && isEnabled);
			ulBitrateLabel.setEnabled(isIperfOrFtp && ulBitrateEnable && isEnabled);
			ulBitrate.setEnabled(isIperfOrFtp && ulBitrateEnable && isEnabled);
		}
		
		// This whole group depends only on the VoNR type. The VoLTE type, which validate also
		// treats as voice, does not enable these inputs here.
		pcscfIpLabel.setEnabled(isVonr);
		pcscfIp.setEnabled(isVonr);
		
		realmLabel.setEnabled(isVonr);
		realm.setEnabled(isVonr);
		
		callDelayLabel.setEnabled(isVonr);
		callDelay.setEnabled(isVonr);	
		
		callDurationLabel.setEnabled(isVonr);
		callDuration.setEnabled(isVonr);
		
		optionCheckBox1.setEnabled(isVonr);
		optionCheckBox2.setEnabled(isVonr);
		
		telNumberLabel.setEnabled(isVonr);
		countryCodeField.setEnabled(isVonr);
		telephoneNumber.setEnabled(isVonr);
		
		codecLabel.setEnabled(isVonr);
		codecBox.setEnabled(isVonr);
		
		authenticationLabel.setEnabled(isVonr);
		authenticationBox.setEnabled(isVonr);
		
		passwordLabel.setEnabled(isVonr);
		password.setEnabled(isVonr);
		
		registrationExpiryLabel.setEnabled(isVonr);
		registrationExpiry.setEnabled(isVonr);
		
		spareLabel.setEnabled(isVonr);
		spareField.setEnabled(isVonr);
		
		preconditionLabel.setEnabled(isVonr);
		preconditionBox.setEnabled(isVonr);
		
		// PDN type stays editable for every type except FTP, including no data.
		pdnTypeLabel.setEnabled(isNotFTP);
		pdnTypeBox.setEnabled(isNotFTP);
		
		intervalLabel.setEnabled(isPing);
		interval.setEnabled(isPing);
		numberOfPacketsLabel.setEnabled(isPing);
		numberOfPackets.setEnabled(isPing);
		packetSizeLabel.setEnabled(isPing);
		packetSize.setEnabled(isPing);
		
		// Server IP is editable for every type except no data, VoNR and external.
		serverIpLabel.setEnabled(!isNoData && !isVonr && !isExternal && isEnabled);
		serverIp.setEnabled(serverIpLabel.isEnabled());
		
		// The start delay label's state, meaning any type but no data, is reused for duration,
		// data loop and MTU size. MTU size is additionally off for iperf with UDP.
		startDelayLabel.setEnabled(!isNoData && isEnabled);
		startDelay.setEnabled(startDelayLabel.isEnabled());

		durationLabel.setEnabled(startDelayLabel.isEnabled());
		duration.setEnabled(startDelayLabel.isEnabled());
		dataLoopLabel.setEnabled(startDelayLabel.isEnabled());
		dataLoopBox.setEnabled(startDelayLabel.isEnabled());

		mtuSizeLabel.setEnabled(startDelayLabel.isEnabled() && !isIperfWithUdp);
		mtuSize.setEnabled(startDelayLabel.isEnabled() && !isIperfWithUdp);
		
		{
			// Uses the range box index directly as the subscribers list index, and falls back to 0
			// when the index is below 2 or not below the list size. With three subscribers, for
			// example, index 2 reads subscriber 2 and index 3 falls back to subscriber 0.
			index = subscriberRangeBox.getSelectedIndex();
			if(index < 2 || nodalContext.subs.subscribers.size() <= index ) { index = 0; }
			
			// AMF is editable only when authentication index 1 is chosen and that subscriber's
			// simAlgorithm equals SIM_ALGOS[0].value. Because equals is called on the constant, a
			// null simAlgorithm gives false rather than an exception.
			amf.setEnabled(authenticationBox.getSelectedIndex() == 1
					       && Subscriber.SIM_ALGOS[0].value.equals(nodalContext.subs.subscribers.get(index).simAlgorithm) 
					       && isEnabled);
			amfLabel.setEnabled(amf.isEnabled());
		}
	}

	/**
	 * Every box registered in the constructor is a JComboBox, so a selection change runs
	 * enableFields twice: once here and once inside propertyChange, which also rebuilds the range
	 * list.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		enableFields();
		if (evt.getSource() instanceof JComboBox) {
			propertyChange(null);
		}
	}

	/**
	 * Writes the form into the plane step by step and stops at the first error. A
	 * ValidationException yields its message, any other exception yields its message or text, and
	 * otherwise the result of plane.validate() is returned. Since fields are written as it goes, a
	 * failure leaves the plane partly updated. Fields that a type does not read keep their earlier
	 * values unless the closing block clears them.
	 */
	public String validate(UserPlane plane) {
		try {
			int maxVuserCount = nodalContext.subs.numProfiles;
			
			// Validate subscriber range, if applicable.
			if(subscriberRangeBox.getSelectedIndex() == 0) {
				// "Apply To All" puts every profile index into the group; numProfiles 3 gives [0,
				// 1, 2].
				plane.subscriberGroup.clear();
				plane.subscriberGroup.addAll(IntStream.range(0, maxVuserCount).mapToObj(Long::valueOf).collect(Collectors.toList()));
			} else if(subscriberRangeBox.getSelectedIndex() > 0) {
				plane.subscriberGroup.clear();
				// Box index k holds "Range#k" and maps to group entry k-1, so "Range#2" at index 2
				// stores 1.
				long selectedRange = subscriberRangeBox.getSelectedIndex() - 1;
				plane.subscriberGroup.add(selectedRange);
			} else if(plane.subscriberGroup.size() < 0
					|| plane.subscriberGroup.size() > maxVuserCount) {
				// Reached only when nothing is selected (index -1) and the group that was kept
				// holds more entries than numProfiles.
				throw new ValidationException("Invalid Range#" + subscriberRangeBox.getSelectedIndex());
			}
			
			NVPair dataType = dataTypeBox.getItemAt(dataTypeBox.getSelectedIndex());
			plane.dataType = dataType.value;
			
			plane.apnName = apnName.getText().isEmpty() ? null : apnName.getText().toString();
			
			plane.serverIpAddress = serverIp.getText().isEmpty() ? null : serverIp.getText().toString();
			
			// transport protocol and portRange
			if(UserPlane.TYPE_IPERF == dataType) {
				if(transportProtocolBox.getSelectedItem().toString().equals("UDP")) {
					plane.transportProtocol = "udp";
				} else {
					plane.transportProtocol = "tcp";
				}
				// getGTEandLTE reads the input within the given inclusive bounds, here the 0 to
				// 65535 port range. Anything it throws comes back through the catch blocks as the
				// returned text.
				plane.portRange = startingPort.getGTEandLTE("Starting Port", 0L, 65535L);
			} else {
				plane.transportProtocol = null;
				plane.portRange = null;
			}
			
			// Skipped for no data; the closing block nulls these same fields for that type anyway.
			if(UserPlane.TYPE_NO_DATA != dataType) {
				plane.startDelay = startDelay.getGTEandLTE("Start Delay (s)", 0, Integer.MAX_VALUE);
				plane.sessionDuration = duration.getGTEandLTE("Duration (s)", 0, Integer.MAX_VALUE);
				plane.mtuSize = mtuSize.getGTEandLTE("MTU Size (bytes)", 0, Integer.MAX_VALUE);
			}
			
			//dataLoop
			if(dataLoopBox.getSelectedItem().toString().equals("true")) {
				plane.dataLoop = true;
			} else {
				plane.dataLoop = false;
			}
			
			// Loop count and gap are read only while looping; otherwise the plane keeps whatever
			// it held before.
			if(dataLoopBox.getSelectedItem().toString().equals("true")) {
				plane.loopCount = loopCount.getGTEandLTE("Number of Loops", 0, Integer.MAX_VALUE);
				plane.interSessionGap = interLoopInterval.getGTEandLTE("Inter-Loop Interval (s)", 0, Integer.MAX_VALUE);
			}
			
			// advancedOptions
			if(UserPlane.TYPE_IPERF == dataType && "TCP".equals(transportProtocolBox.getSelectedItem())) {
				advancedOptions.commitEdit();
	            plane.advancedOptions = advancedOptions.getString();
			}
			
			if(UserPlane.TYPE_IPERF == dataType 
					|| UserPlane.TYPE_FTP == dataType) {
				plane.payloadLength = payloadLength.getGTEandLTE("Payload Length (byte)", 0, Integer.MAX_VALUE);
			
				// Maps the item text to lower case. Text that matches none of the three leaves the
				// plane's previous direction in place.
				if(dataDirectionBox.getSelectedItem().toString().equals("Both")) {
					plane.dataDirection = "both";
				} else if(dataDirectionBox.getSelectedItem().toString().equals("Uplink")) {
					plane.dataDirection = "uplink";
				} else if(dataDirectionBox.getSelectedItem().toString().equals("Downlink")) {
					plane.dataDirection = "downlink";
				}
				
				// The bitrate holder and its dl and ul entries are created only when absent.
				// Existing objects are reused, so their other fields stay as they were.
				if(plane.bitrate == null) {
					plane.bitrate = new UserPlaneBitrate();
				}
				
				// DL & UL bitrate
				if(plane.dataDirection.equals("both") || plane.dataDirection.equals("downlink")) {
					if(plane.bitrate.dl == null) {
						plane.bitrate.dl = new UserPlaneBandwidth();
					}
					plane.bitrate.dl.value = dlBitrate.getGTEandLTE("DL Bitrate (Mbps)", 0, Integer.MAX_VALUE);
					plane.bitrate.dl.unit = "mbps";
					
					if(plane.dataDirection.equals("downlink")) {
						// For downlink only, the uplink rate is zeroed instead of removed, so the
						// saved plane still carries an ul entry, created here if absent.
						if(plane.bitrate.ul == null) {
							plane.bitrate.ul = new UserPlaneBandwidth();
						}
						plane.bitrate.ul.value = 0L;
					}
				}
				
				if(plane.dataDirection.equals("both") || plane.dataDirection.equals("uplink")) {
					if(plane.bitrate.ul == null) {
						plane.bitrate.ul = new UserPlaneBandwidth();
					}
					plane.bitrate.ul.value = ulBitrate.getGTEandLTE("UL Bitrate (Mbps)", 0, Integer.MAX_VALUE);
					plane.bitrate.ul.unit = "mbps";
					
					if(plane.dataDirection.equals("uplink")) {
						// For uplink only, the downlink rate is zeroed in the same way, and
						// created here if absent.
						if(plane.bitrate.dl == null) {
							plane.bitrate.dl = new UserPlaneBandwidth();
						}
						plane.bitrate.dl.value = 0L;
					}
				}	
			}
			
			//PDN Type
			if(UserPlane.TYPE_FTP != dataType) {
				if(pdnTypeBox.getSelectedItem().toString().equals("v4")) {
					plane.pdnType = "ipv4";
				} else if(pdnTypeBox.getSelectedItem().toString().equals("v6")) {
					plane.pdnType = "ipv6";
				}	
			}
			
			// Voice block for VoNR and VoLTE. The P-CSCF address is checked before the realm, so
			// when both are empty only the P-CSCF message is returned.
			if(UserPlane.TYPE_VONR == dataType
			   || UserPlane.TYPE_VOLTE == dataType) {
				if(pcscfIp.getText().isEmpty()) {
					throw new ValidationException("P-CSCF IP: This field is required.");
				} else {
					plane.pcscfIpAddress = pcscfIp.getText().toString();
				}
				
				if(realm.getText().isEmpty()) {
					throw new ValidationException("Realm: This field is required.");
				} else {
					plane.realm = realm.getText().toString();
				}

				plane.callSetupDelay = callDelay.getGTEandLTE("Call Delay (s)", 0, Integer.MAX_VALUE);
				plane.callDuration = callDuration.getGTEandLTE("Call Duration (s)", 0, Integer.MAX_VALUE);
				
				plane.telephoneNumber = telephoneNumber.getText().isEmpty() ? null : telephoneNumber.getText().toString();
				plane.countryCode = countryCodeField.getText().isEmpty() ? null : countryCodeField.getText().toString();
				
				plane.codec = codecBox.getSelectedItem().toString();
				
				plane.authentication = authenticationBox.getSelectedItem().toString();
				
				plane.password = password.getText().isEmpty() ? null :password.getText().toString(); 
				
				// AMF is required under the same authentication and algorithm condition as in
				// enableFields, but this check always reads subscriber 0, whatever range is
				// selected.
				if(authenticationBox.getSelectedIndex() == 1
				   && Subscriber.SIM_ALGOS[0].value.equals(nodalContext.subs.subscribers.get(0).simAlgorithm)) {
					if(amf.getText().isEmpty()) {
						throw new ValidationException("AMF: This field is required.");
					} else {
						plane.AMF = amf.getText().toString();
					}
				}
				
				plane.registrationExpiry = registrationExpiry.getGTEandLTE("Registration Expires (s)", 0, Integer.MAX_VALUE);
				
				plane.precondition = preconditionBox.getSelectedItem().toString();
				
				// Voice profiles carry no server address or payload length, so both are cleared
				// even if set earlier in this call.
				plane.serverIpAddress = null;
				
				plane.payloadLength = null;
			}
			
			// Ping reads four values. The interval is bounded to 0 to 65535, and payload length is
			// read again here because the iperf/FTP block above skipped it.
			if(UserPlane.TYPE_PING == dataType) {
				plane.interval = interval.getGTEandLTE("Interval (s)", 0, 65535);
				plane.packetSize = packetSize.getGTEandLTE("Packet Size (bytes)", 0, Integer.MAX_VALUE);
				plane.numberOfPackets = numberOfPackets.getGTEandLTE("Number of Packets", 0, Integer.MAX_VALUE);
				plane.payloadLength = payloadLength.getGTEandLTE("Payload Length (byte)", 0, Integer.MAX_VALUE);
			}
			
			// Closing pass for external and no data. It runs last, so it overrides anything
			// written earlier in this call.
			if(UserPlane.TYPE_EXTERNAL == dataType) {
				plane.serverIpAddress = null;
				plane.bitrate = null;
				plane.dataDirection = null;
				plane.payloadLength = null;
			} else if(UserPlane.TYPE_NO_DATA == dataType) {
				plane.bitrate = null;
				plane.dataDirection = null;
				plane.mtuSize = null;
				plane.payloadLength = null;
				plane.serverIpAddress = null;
				plane.sessionDuration = null;
				plane.startDelay = null;
			}
			
			// Field-level checks passed, so the plane's own validate result is returned unchanged.
			return plane.validate();
		} catch(ValidationException ex) {
			return ex.getMessage();
		} catch(Exception ex) {
			// Unexpected exceptions are logged and printed. Falling back to toString means this
			// path returns text even when the exception has no message.
			ClientLog.log("UPDP.exception validating display " + ex);
			ex.printStackTrace();
			return ex.getMessage() != null ? ex.getMessage() : ex.toString();
		}
	}

	/**
	 * Does nothing for a null plane. Otherwise it calls propertyChange first, so the range list
	 * already matches numProfiles before a "Range#" item is selected.
	 */
	public void updateDisplay(UserPlane plane) {
		
		if(plane != null) {
			propertyChange(null);
			
			// A group with more than one entry selects "Apply To All". Exactly one entry selects
			// the text "Range#" plus entry+1, so group [1] selects "Range#2". An empty group
			// leaves the selection as it is.
			if(plane.subscriberGroup.size() > 1) {
				subscriberRangeBox.setSelectedIndex(0);
			} else if(plane.subscriberGroup.size() == 1) {
				subscriberRangeBox.setSelectedItem("Range#" + (plane.subscriberGroup.get(0) + 1));
			}
	
			DecimalMath.selectValue(dataTypeBox, UserPlane.DATA_TYPE_5G, plane.dataType);
			
			// The transport box is set only for iperf, mirroring validate, which stores a protocol
			// only for that type.
			if(plane.dataType.equals("iperf")) {
				if(plane.transportProtocol.equals("udp")) {
					transportProtocolBox.setSelectedItem("UDP");
				} else {
					transportProtocolBox.setSelectedItem("TCP");
				}
			}
			
			// Each setLongOrDefault or setTextOrDefault call gets the plane's value followed by a
			// fallback literal. Here that is the port range and 5000.
			DecimalMath.setLongOrDefault(startingPort, new Long[] {plane.portRange, 5000l});
			DecimalMath.setTextOrDefault(apnName, new String[] {plane.apnName, ""});

			// Inverse of the direction mapping in validate; a null direction leaves the box
			// untouched.
			if(plane.dataDirection != null) {
				if(plane.dataDirection.equals("both")) {
					dataDirectionBox.setSelectedItem("Both");
				} else if(plane.dataDirection.equals("uplink")) {
					dataDirectionBox.setSelectedItem("Uplink");
				} else if(plane.dataDirection.equals("downlink")) {
					dataDirectionBox.setSelectedItem("Downlink");
				}
			}
			
			// DL and UL are restored separately, each only when present, together with their unit
			// text.
			if(plane.bitrate != null) {
				if(plane.bitrate.dl != null) {
					DecimalMath.setLongOrDefault(dlBitrate, new Long[] {plane.bitrate.dl.value, 1000l});
					DecimalMath.setTextOrDefault(dlBitrateUnit, new String[] {plane.bitrate.dl.unit, "mbps"});
				}
				if(plane.bitrate.ul != null) {
					DecimalMath.setLongOrDefault(ulBitrate, new Long[] {plane.bitrate.ul.value, 500l});
					DecimalMath.setTextOrDefault(ulBitrateUnit, new String[] {plane.bitrate.ul.unit, "mbps"});
				}
			}
			
			DecimalMath.setLongOrDefault(duration, new Long[] {plane.sessionDuration, 60l});
			
			// Selects the "true" or "false" item text that validate compares against.
			if(!plane.dataLoop) {
				dataLoopBox.setSelectedItem("false");
			} else {
				dataLoopBox.setSelectedItem("true");
			}
			
			DecimalMath.setLongOrDefault(mtuSize, new Long[] {plane.mtuSize, 1400l});
			DecimalMath.setTextOrDefault(advancedOptions, new String[] {plane.advancedOptions, ""});
			DecimalMath.setLongOrDefault(payloadLength, new Long[] {plane.payloadLength, 1000l});
			DecimalMath.setLongOrDefault(startDelay, new Long[] {plane.startDelay, 5l});
			DecimalMath.setTextOrDefault(serverIp, new String[] {plane.serverIpAddress, "10.212.1.150"});
			DecimalMath.selectValue(pdnTypeBox, UserPlane.PDN_TYPES, plane.pdnType);
			DecimalMath.setLongOrDefault(loopCount, new Long[] {plane.loopCount, 5l});
			DecimalMath.setLongOrDefault(interLoopInterval, new Long[] {plane.interSessionGap, 20l});
			DecimalMath.setTextOrDefault(pcscfIp, new String[] {plane.pcscfIpAddress, "10.212.1.150"});
			DecimalMath.setTextOrDefault(realm, new String[] {plane.realm, "undefined.mnc001.mcc001.3gppnetwork.org"});
			DecimalMath.setLongOrDefault(callDelay, new Long[] {plane.callSetupDelay, 5l});
			DecimalMath.setLongOrDefault(callDuration, new Long[] {plane.callDuration, 20l});
			DecimalMath.setTextOrDefault(telephoneNumber, new String[] {plane.telephoneNumber, ""});
			DecimalMath.setTextOrDefault(countryCodeField, new String[] {plane.countryCode, ""});
			DecimalMath.selectValue(codecBox, UserPlane.CODEC, plane.codec);
			DecimalMath.selectValue(authenticationBox, UserPlane.AUTHENTICATION, plane.authentication);
			DecimalMath.setTextOrDefault(password, new String[] {plane.password, "test123"});
			DecimalMath.setLongOrDefault(registrationExpiry, new Long[] {plane.registrationExpiry, 3600l});
			DecimalMath.selectValue(preconditionBox, UserPlane.PRECONDITION, plane.precondition);
			DecimalMath.setLongOrDefault(interval, new Long[] {plane.interval, 1l});
			DecimalMath.setLongOrDefault(packetSize, new Long[] {plane.packetSize, 56l});
			DecimalMath.setLongOrDefault(numberOfPackets, new Long[] {plane.numberOfPackets, 20l});
			DecimalMath.setTextOrDefault(amf, new String[] {plane.AMF, "0x8101"});
			
			// Selecting items on listened boxes above already triggered listener passes while the
			// form was only partly loaded. This final call sets every enabled state from the fully
			// loaded values.
			enableFields();
		}
	}

	/**
	 * The event is ignored. First enabled states are refreshed, then the subscriber range items
	 * are rebuilt from the current profile count.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		enableFields();
		
		// Update the Sub. Group
		try {
			// Any exception during the rebuild, for example an unset subs, is swallowed, which
			// leaves the box as far as the rebuild got.
			long maxVuserCount = nodalContext.subs.numProfiles;
			int old = subscriberRangeBox.getSelectedIndex();
			subscriberRangeBox.removeAllItems();
			
			// Item 0 is "Apply To All" and item i+1 is "Range#(i+1)". validate relies on this
			// order when it maps index k to group entry k-1.
			subscriberRangeBox.addItem("Apply To All");
			for (int i=0; i < maxVuserCount; i++) {
				subscriberRangeBox.addItem("Range#" + (i+1));
			}
			// The old index is restored only when it still exists. With numProfiles 2 there are
			// three items, so old index 2 is kept, while old index 3 or -1 falls back to the first
			// added item, "Apply To All", which the box selects on its first addItem.
			if (old >= 0 && old <   maxVuserCount+1) { subscriberRangeBox.setSelectedIndex(old); }


		} catch (Exception e) {
		}
	}
		
}
