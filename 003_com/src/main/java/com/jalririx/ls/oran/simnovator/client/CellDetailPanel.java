/*
 * Swing panel that edits one cell's radio settings and copies them between its controls and a Cell
 * object. loadFromCell fills the controls from a Cell, and applyToCell validates the controls and
 * writes them back into that same Cell, returning an error message or null. The mobility, RU and
 * RAT-type setters and most control events all lead to updateEnablement, which decides which
 * controls are enabled or visible from those flags, the antenna selections and the duplex mode.
 * Changing duplex mode, band or SCS rebuilds the bandwidth choices from
 * CellBandwidth.BANDWIDTH_DATA and also overwrites the static Cell.BANDWIDTH. When fronthaul is
 * enabled, RU controls and a Fronthaul tab are added, and the source MAC button asks the server
 * for MAC addresses and lets the user pick one.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalririx.ls.oran.simnovator.info.Cell;
import com.jalririx.ls.oran.simnovator.info.CellBandwidth;
import com.jalririx.ls.oran.simnovator.info.CellMobility;
import com.jalririx.ls.oran.simnovator.info.CellOru;
import com.jalririx.ls.oran.simnovator.info.CellRu;
import com.jalririx.ls.oran.simnovator.info.OruInfoResponse;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.comm.xml.system.RequestBuilder;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.util.DecimalMath;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SystemCapabilities;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The panel is its own ActionListener for several combos, the timing advance checkbox and the
 * source MAC button, so every one of those events reaches actionPerformed.
 */
class CellDetailPanel extends JPanel implements ActionListener
{
	/**
	 * Passed as the timeout argument of sendRequest when the source MAC list is fetched; TYPE and
	 * APP fill the first and third arguments of that same request.
	 */
	public static final int TIMEOUT_SOURCEMAC_CMD = 15000;
	public static final int TYPE = 0;
	public static final String APP = "PRODUCT";

	/**
	 * When true, the antenna type, reference power, UL attenuation and position controls are
	 * enabled and applyToCell builds a CellMobility; when false, applyToCell sets cell.mobility to
	 * null.
	 */
	private boolean mobility = false;
	/**
	 * Switches between the RF card control (false) and the RU category, MAC and ORU controls
	 * (true); it also decides whether applyToCell requires MACs and collects ORU data.
	 */
	private boolean ru = false;
	/**
	 * Shown code only ever assigns "sa" here; that value enables the ARFCN and SCS fields and
	 * forces the cell type to "5G".
	 */
	private String ratType = "sa";
	private final TitledBorder positionBorder = StyleUtil.CreateTitledBorder("Position (X,Y) (meters)");
	/**
	 * Supplies the simnovatorId and the comm object used for the source MAC request.
	 */
	private DuNodalContext nodalContext;

	private final JPanel topPanel = new JPanel();
	private final JPanel cellPanel = new JPanel();
	private final JPanel txGainPanel = new JPanel();
	private final JPanel rxGainPanel = new JPanel();	
	private final JPanel positionPanel = new JPanel();
	/**
	 * Added to the screen only when fronthaul is enabled, yet setRu, setAntennas, updateDisplay
	 * and collectRu are called on it either way.
	 */
	private final CellRuPanel ruPanel = new CellRuPanel();
	private final JTabbedPane tabs = new JTabbedPane();
	
	private final SSEJScrollPane scrollPane = new SSEJScrollPane();
	
	private final JLabel bandFddLabel = new JLabel();
	/**
	 * Shares its screen slot with bandTddCombo; updateEnablement shows at most one of the two.
	 */
	private final JComboBox bandFddCombo = new JComboBox(Cell.BAND_5G_FDD);
	
	private final JLabel bandTddLabel = new JLabel();
	private final JComboBox bandTddCombo = new JComboBox(Cell.BAND_5G_TDD);
	
	private final JLabel dlArfcnLabel = new JLabel();
	private final LongTextField dlArfcnField = new LongTextField(false);
	
	private final JLabel ulArfcnLabel = new JLabel();
	private final LongTextField ulArfcnField = new LongTextField(false);
	
	private final JLabel ssbArfcnLabel = new JLabel();
	private final LongTextField ssbArfcnField = new LongTextField(false);
	
	private final JLabel scsLabel = new JLabel();
	private final JComboBox scsCombo = new JComboBox(Cell.SCS);
		
	private final JLabel ssbScsLabel = new JLabel();
	private final JComboBox ssbScsCombo = new JComboBox(Cell.SSB_SCS);
	
	private final JLabel bandwidthLabel = new JLabel();
	/**
	 * Starts empty; actionPerformed fills its model when the duplex mode, a band or the SCS
	 * changes.
	 */
	private final JComboBox bandwidthCombo = new JComboBox();
		
	private final JLabel prachLabel = new JLabel();
	private final LongTextField prachField = new LongTextField(true);
		
	private final JLabel dlAntennasLabel = new JLabel();
	private final JComboBox dlAntennasCombo = new JComboBox(Cell.ANTENNAS);
		
	private final JLabel ulAntennasLabel = new JLabel();
	private final JComboBox ulAntennasCombo = new JComboBox(Cell.ANTENNAS);
		
	private final JLabel txGainLabel = new JLabel();
	private final LongTextField txGain1Field = new LongTextField(false);
	private final LongTextField txGain2Field = new LongTextField(true);
	private final LongTextField txGain3Field = new LongTextField(true);
	private final LongTextField txGain4Field = new LongTextField(true);
	
	private final JLabel rxGainLabel = new JLabel();
	private final LongTextField rxGain1Field = new LongTextField(false);
	private final LongTextField rxGain2Field = new LongTextField(true);
	private final LongTextField rxGain3Field = new LongTextField(true);
	private final LongTextField rxGain4Field = new LongTextField(true);
	
	private final JLabel refPowerLabel = new JLabel();
	private final LongTextField refPowerField = new LongTextField(false);
	
	private final JLabel ulAttenuationLabel = new JLabel();
	private final LongTextField ulAttenuationField = new LongTextField(false);
	
	private final JCheckBox globalTimingAdvanceCheck = new JCheckBox();
	private final LongTextField globalTimingAdvanceField = new LongTextField(true);
	
	private final JLabel rxToTxLatencyLabel = new JLabel();
	private final LongTextField rxToTxLatencyField = new LongTextField(true);
	
	private final JLabel positionLabel = new JLabel();
	private final LongTextField positionXField = new LongTextField(false);
	private final LongTextField positionYField = new LongTextField(false);
	
	private final JLabel ruCategoryLabel = new JLabel();
	private final JComboBox ruCategoryCombo = new JComboBox(Cell.RU_CATEGORY_NV);
	
	private final JLabel sourceMacLabel = new JLabel();
	private final JTextField sourceMacField = new JTextField();;
	private final JButton sourceMacButton = new JButton();
	/**
	 * Replaced by a new combo every time the MAC list is fetched, and read only inside that
	 * selection dialog.
	 */
	private JComboBox<String> sourceMacCombo = new JComboBox<>();
	
	private final JLabel destinationMacLabel = new JLabel();
	private final JTextField destinationMacField = new JTextField();
	
	private final JLabel antennaTypeLabel = new JLabel();
	private final JComboBox<NVPair> antennaTypeCombo = new JComboBox<NVPair>(CellMobility.TYPES_NV);
	
	private final JLabel cellTypeLabel = new JLabel();
	private final JComboBox cellTypeCombo = new JComboBox(Cell.CELL_5G_TYPE);
	
	private final JLabel bsIdLabel = new JLabel();
	private final JComboBox bsIdCombo = new JComboBox(Cell.BS_ID);
	
	private final JLabel duplexModeLabel = new JLabel();
	private final JComboBox duplexModeCombo = new JComboBox(Cell.DUPLEX_MODE);
	
	private final JLabel rfCardLabel = new JLabel();
	private final JComboBox rfCardCombo = new JComboBox(Cell.RF_CARD);
	
	/**
	 * Controls are placed by absolute bounds: left column labels at x=30 with fields at x=190,
	 * right column at x=400 and x=590, rows 25 pixels apart starting at y=20. Any exception is
	 * printed and the panel stays as far as it got.
	 */
	CellDetailPanel(final int type, DuNodalContext nodalContext)
	{
		new OruInfoResponse();
		this.nodalContext = nodalContext;
		try
		{
			this.setPreferredSize(new Dimension(880, 800));
			setBorder(null);
			setLayout(new BorderLayout());
			this.add(topPanel);
			topPanel.setBorder(null);
			topPanel.setLayout(new BorderLayout());
			topPanel.add(cellPanel, BorderLayout.NORTH);
			cellPanel.setPreferredSize(new Dimension(500, 380));
			cellPanel.setBorder(null);
			// With a null layout, each child needs its own setBounds; a new control added without
			// bounds will not show.
			cellPanel.setLayout(null);

			
			//
			// cellTypeLabel
			//
			StyleUtil.Apply(cellTypeLabel);
			cellTypeLabel.setText("Cell Type");
			cellTypeLabel.setBounds(30, 20, 140, 20);
			cellPanel.add(cellTypeLabel);
			
			//
			// cellTypeCombo
			//
			StyleUtil.Apply(cellTypeCombo);
			cellTypeCombo.setBounds(190, 20, 130, 20);
			cellPanel.add(cellTypeCombo);
			cellTypeCombo.setToolTipText("Cell Type is 5G by default for 5G SA");
			cellTypeCombo.addActionListener(this);
			
			//
			// bsIdLabel
			//
			StyleUtil.Apply(bsIdLabel);
			bsIdLabel.setText("BS ID");
			bsIdLabel.setBounds(30, 45, 140, 20);
			cellPanel.add(bsIdLabel);
			
			//
			// bsIdCombo
			//
			StyleUtil.Apply(bsIdCombo);
			bsIdCombo.setBounds(190, 45, 130, 20);
			cellPanel.add(bsIdCombo);
			bsIdCombo.setToolTipText("Base Station ID. Default value = 1.");
					
			//
			// duplexModeLabel
			//
			StyleUtil.Apply(duplexModeLabel);
			duplexModeLabel.setText("Duplex Mode");
			duplexModeLabel.setBounds(30, 70, 140, 20);
			cellPanel.add(duplexModeLabel);
			
			//
			// duplexModeCombo
			//
			StyleUtil.Apply(duplexModeCombo);
			duplexModeCombo.setBounds(190, 70, 130, 20);
			cellPanel.add(duplexModeCombo);
			duplexModeCombo.setToolTipText("Select TDD or FDD. Default is TDD.");
			duplexModeCombo.addActionListener(this);
			
			//
			// bandFddLabel
			//
			StyleUtil.Apply(bandFddLabel);
			bandFddLabel.setText("Band");
			bandFddLabel.setBounds(30, 95, 140, 20);
			cellPanel.add(bandFddLabel);
			
			//
			// bandFddCombo
			//
			StyleUtil.Apply(bandFddCombo);
			bandFddCombo.setBounds(190, 95, 130, 20);
			cellPanel.add(bandFddCombo);
			bandFddCombo.setToolTipText("Choose an appropriate band depending on the band at which gNB under test is configured");
		
			
			bandFddCombo.addActionListener(this);
			
			//
			// bandTddLabel
			//
			StyleUtil.Apply(bandTddLabel);
			bandTddLabel.setText("Band");
			bandTddLabel.setBounds(30, 95, 140, 20);
			cellPanel.add(bandTddLabel);
			
			//
			// bandTddCombo
			//
			StyleUtil.Apply(bandTddCombo);
			// Same bounds as bandFddCombo; updateEnablement shows this one only when the duplex
			// index is 1, and the FDD one otherwise.
			bandTddCombo.setBounds(190, 95, 130, 20);
			cellPanel.add(bandTddCombo);
			bandTddCombo.setToolTipText("Choose an appropriate band depending on the band at which gNB under test is configured");
			
			
			bandTddCombo.addActionListener(this);
			
			//
			// dlArfcnLabel
			//
			StyleUtil.Apply(dlArfcnLabel);
			dlArfcnLabel.setText("DL-NR-ARFCN");
			dlArfcnLabel.setBounds(30, 120, 170, 20);
			cellPanel.add(dlArfcnLabel);
			
			//
			// dlArfcnField
			//
			StyleUtil.Apply(dlArfcnField);
			dlArfcnField.setBounds(190, 120, 130, 20);
			cellPanel.add(dlArfcnField);
			dlArfcnField.setToolTipText("Choose the ARFCN based on the 3GPP TS 38.104 Table 5.4.2.3-1");
				
			//
			// ulArfcnLabel
			//
			StyleUtil.Apply(ulArfcnLabel);
			ulArfcnLabel.setText("UL-NR-ARFCN");
			ulArfcnLabel.setBounds(30, 145, 170, 20);
			cellPanel.add(ulArfcnLabel);
			
			//
			// ulArfcnField
			//
			StyleUtil.Apply(ulArfcnField);
			ulArfcnField.setBounds(190, 145, 130, 20);
			cellPanel.add(ulArfcnField);
			ulArfcnField.setToolTipText("Choose the ARFCN based on the 3GPP TS 38.104 Table 5.4.2.3-1");
				
			//
			// ssbArfcnLabel
			//
			StyleUtil.Apply(ssbArfcnLabel);
			ssbArfcnLabel.setText("SSB NR-ARFCN");
			ssbArfcnLabel.setBounds(30, 170, 170, 20);
			cellPanel.add(ssbArfcnLabel);
			
			//
			// ssbArfcnField
			//
			StyleUtil.Apply(ssbArfcnField);
			ssbArfcnField.setBounds(190, 170, 130, 20);
			cellPanel.add(ssbArfcnField);
			ssbArfcnField.setToolTipText("Choose the ARFCN based on the 3GPP TS 38.104 Table 5.4.2.3-1");
				
			//
			// scsLabel
			//
			StyleUtil.Apply(scsLabel);
			scsLabel.setText("SCS (KHz)");
			scsLabel.setBounds(30, 195, 170, 20);
			cellPanel.add(scsLabel);
			
			//
			// scsCombo
			//
			StyleUtil.Apply(scsCombo);
			scsCombo.setBounds(190, 195, 130, 20);
			cellPanel.add(scsCombo);
			scsCombo.setToolTipText("Configure the Sub Carrier Spacing of the cell");
				
			scsCombo.addActionListener(this);
			
			//
			// bandwidthLabel
			//
			StyleUtil.Apply(bandwidthLabel);
			bandwidthLabel.setText("Bandwidth (MHz)");
			bandwidthLabel.setBounds(30, 220, 150, 20);
			cellPanel.add(bandwidthLabel);
			
			//
			// bandwidthCombo
			//
			StyleUtil.Apply(bandwidthCombo);
			bandwidthCombo.setBounds(190, 220, 130, 20);
			cellPanel.add(bandwidthCombo);
			bandwidthCombo.setToolTipText("Choose the bandwidth as configured at the base station.");
			
			bandwidthCombo.addActionListener(this);
			
			//
			// ssbScsLabel
			//
			StyleUtil.Apply(ssbScsLabel);
			ssbScsLabel.setText("SSB SCS (KHz)");
			ssbScsLabel.setBounds(30, 245, 170, 20);
			cellPanel.add(ssbScsLabel);
			
			//
			// ssbScsCombo
			//
			StyleUtil.Apply(ssbScsCombo);
			ssbScsCombo.setBounds(190, 245, 130, 20);
			cellPanel.add(ssbScsCombo);
			ssbScsCombo.setToolTipText("Configure if a different sub-carrier spacing is used for SSB as per 3GPP TS 38.104 Table 5.4.3.3-1. Only available when the Duplex Mode is FDD");
						
			//
			// prachLabel
			//
			StyleUtil.Apply(prachLabel);
			prachLabel.setText("PRACH");
			prachLabel.setBounds(30, 270, 170, 20);
			cellPanel.add(prachLabel);
			
			//
			// prachField
			//
			StyleUtil.Apply(prachField);
			prachField.setBounds(190, 270, 130, 20);
			cellPanel.add(prachField);
			prachField.setToolTipText("To simulate an arbitrary PRACH timing advance, add a delay relative to the other uplink signals in TA units.");
		
			//
			// dlAntennasLabel
			//
			StyleUtil.Apply(dlAntennasLabel);
			dlAntennasLabel.setText("DL Antennas");
			dlAntennasLabel.setBounds(30, 295, 180, 20);
			cellPanel.add(dlAntennasLabel);
			
			//
			// dlAntennasCombo
			//
			StyleUtil.Apply(dlAntennasCombo);
			dlAntennasCombo.setBounds(190, 295, 130, 20);
			cellPanel.add(dlAntennasCombo);
			dlAntennasCombo.setToolTipText("Provide the number of downlink antennas. Set it to 1 for SISO, 2 for 2x2 MIMO, and 4 for 4x4 MIMO");
			
			
			dlAntennasCombo.addActionListener(this);
			
			//
			// ulAntennasLabel
			//
			StyleUtil.Apply(ulAntennasLabel);
			ulAntennasLabel.setText("UL Antennas");
			ulAntennasLabel.setBounds(30, 320, 180, 20);
			cellPanel.add(ulAntennasLabel);
			
			//
			// ulAntennasCombo
			//
			StyleUtil.Apply(ulAntennasCombo);
			ulAntennasCombo.setBounds(190, 320, 130, 20);
			cellPanel.add(ulAntennasCombo);
			ulAntennasCombo.setToolTipText("Provide the number of downlink antennas. Set it to 1 for SISO, 2 for 2x2 MIMO");
			
			ulAntennasCombo.addActionListener(this);
			
			//
			// rfCardLabel
			//
			StyleUtil.Apply(rfCardLabel);
			rfCardLabel.setText("RF Card");
			rfCardLabel.setBounds(30, 345, 180, 20);
			cellPanel.add(rfCardLabel);
			
			//
			// rfCardCombo
			//
			StyleUtil.Apply(rfCardCombo);
			rfCardCombo.setBounds(190, 345, 130, 20);
			cellPanel.add(rfCardCombo);
			rfCardCombo.setToolTipText("Choose the card based on its actual physical connection with the radio head of the base station.");
						
			//
			// txGainPanel
			//
			cellPanel.add(txGainPanel);
			// The label sits at y=20 inside this 50-pixel panel, so the Tx row appears at y=20 of
			// cellPanel and the Rx row, in a panel placed at y=30, at y=50. Each row has one field
			// per antenna port, at x=150, 200, 250 and 300.
			txGainPanel.setBounds(400, 0, 400, 50);
			txGainPanel.setBorder(null);
			txGainPanel.setLayout(null);
			
			//
			// txGainLabel
			//
			StyleUtil.Apply(txGainLabel);
			txGainLabel.setText("Tx Gain (dB)");
			txGainLabel.setBounds(0, 20, 130, 20);
			txGainPanel.add(txGainLabel);
								
			//
			// txGain1Field
			//
			StyleUtil.Apply(txGain1Field);
			txGain1Field.setBounds(150, 20, 40, 20);
			txGainPanel.add(txGain1Field);
			txGain1Field.setToolTipText("Provide the transmitter gain of the card in dB. The range is between -11 and 77 dB (the exact limits depend on the RX frequency).");
			
			//
			// txGain2Field
			//
			StyleUtil.Apply(txGain2Field);
			txGain2Field.setBounds(200, 20, 40, 20);
			txGainPanel.add(txGain2Field);
			txGain2Field.setToolTipText("Provide the transmitter gain of the card in dB. The range is between -11 and 77 dB (the exact limits depend on the RX frequency).");
			
			//
			// txGain3Field
			//
			StyleUtil.Apply(txGain3Field);
			txGain3Field.setBounds(250, 20, 40, 20);
			txGainPanel.add(txGain3Field);
			txGain3Field.setToolTipText("Provide the transmitter gain of the card in dB. The range is between -11 and 77 dB (the exact limits depend on the RX frequency).");
			
			//
			// txGain4Field
			//
			StyleUtil.Apply(txGain4Field);
			txGain4Field.setBounds(300, 20, 40, 20);
			txGainPanel.add(txGain4Field);
			txGain4Field.setToolTipText("Provide the transmitter gain of the card in dB. The range is between -11 and 77 dB (the exact limits depend on the RX frequency).");
		
			//
			// rxGainPanel
			//
			cellPanel.add(rxGainPanel);
			rxGainPanel.setBounds(400, 30, 400, 50);
			rxGainPanel.setBorder(null);
			rxGainPanel.setLayout(null);
			
			//
			// rxGainLabel
			//
			StyleUtil.Apply(rxGainLabel);
			rxGainLabel.setText("Rx Gain (dB)");
			rxGainLabel.setBounds(0, 20, 130, 20);
			rxGainPanel.add(rxGainLabel);
								
			//
			// rxGain1Field
			//
			StyleUtil.Apply(rxGain1Field);
			rxGain1Field.setBounds(150, 20, 40, 20);
			rxGainPanel.add(rxGain1Field);
			rxGain1Field.setToolTipText("Provide the receiver gain of the card in dB. The range is between 0 and 89.75 dB.");
			
			//
			// rxGain2Field
			//
			StyleUtil.Apply(rxGain2Field);
			rxGain2Field.setBounds(200, 20, 40, 20);
			rxGainPanel.add(rxGain2Field);
			rxGain2Field.setToolTipText("Provide the receiver gain of the card in dB. The range is between 0 and 89.75 dB.");
			
			//
			// rxGain3Field
			//
			StyleUtil.Apply(rxGain3Field);
			rxGain3Field.setBounds(250, 20, 40, 20);
			rxGainPanel.add(rxGain3Field);
			rxGain3Field.setToolTipText("Provide the receiver gain of the card in dB. The range is between 0 and 89.75 dB.");
			
			//
			// rxGain4Field
			//
			StyleUtil.Apply(rxGain4Field);
			rxGain4Field.setBounds(300, 20, 40, 20);
			rxGainPanel.add(rxGain4Field);
			rxGain4Field.setToolTipText("Provide the receiver gain of the card in dB. The range is between 0 and 89.75 dB.");
			
			//
			// rxToTxLatencyLabel
			//
			StyleUtil.Apply(rxToTxLatencyLabel);
			rxToTxLatencyLabel.setText("Rx To Tx Latency");
			rxToTxLatencyLabel.setBounds(400, 80, 140, 20);
			cellPanel.add(rxToTxLatencyLabel);
			
			//
			// rxToTxLatencyField
			//
			StyleUtil.Apply(rxToTxLatencyField);
			rxToTxLatencyField.setBounds(590, 80, 130, 20);
			cellPanel.add(rxToTxLatencyField);
			rxToTxLatencyField.setToolTipText("This defines the latency in slots between Rx and Tx. Increase it to improve performance.");
			
			//
			// antennaTypeLabel
			//
			StyleUtil.Apply(antennaTypeLabel);
			antennaTypeLabel.setText("Antenna Type");
			antennaTypeLabel.setBounds(400, 105, 140, 20);
			cellPanel.add(antennaTypeLabel);
			
			//
			// antennaTypeCombo
			//
			StyleUtil.Apply(antennaTypeCombo);
			antennaTypeCombo.setBounds(590, 105, 130, 20);
			cellPanel.add(antennaTypeCombo);
			antennaTypeCombo.setToolTipText("Antenna Type is Isotropic");
		
			//
			// refPowerLabel
			//
			StyleUtil.Apply(refPowerLabel);
			refPowerLabel.setText("Reference Power (dB)");
			refPowerLabel.setBounds(400, 130, 180, 20);
			cellPanel.add(refPowerLabel);
			
			//
			// refPowerField
			//
			StyleUtil.Apply(refPowerField);
			refPowerField.setBounds(590, 130, 110, 20);
			cellPanel.add(refPowerField);
			refPowerField.setToolTipText("It is a mandatory field. Data type is Float (Default value = -25). Unit is dB.");
			
			//
			// ulAttenuationLabel
			//
			StyleUtil.Apply(ulAttenuationLabel);
			ulAttenuationLabel.setText("UL Attenuation (dB)");
			ulAttenuationLabel.setBounds(400, 155, 170, 20);
			cellPanel.add(ulAttenuationLabel);
			
			//
			// ulAttenuationField
			//
			StyleUtil.Apply(ulAttenuationField);
			ulAttenuationField.setBounds(590, 155, 110, 20);
			cellPanel.add(ulAttenuationField);
			ulAttenuationField.setToolTipText("It is a mandatory field. Data type is Float (Default value = 60). Unit is dB.");
		
			
			//
			// positionPanel
			//
			cellPanel.add(positionPanel);
			// The titled border labels the X field (x=30) and the Y field (x=135) inside this
			// panel.
			positionPanel.setBounds(400, 180, 300, 50);
			positionPanel.setBorder(positionBorder);
			positionPanel.setLayout(null);
						
			//
			// positionXField
			//
			StyleUtil.Apply(positionXField);
			positionXField.setBounds(30, 20, 50, 20);
			positionPanel.add(positionXField);
			positionXField.setToolTipText("It is a mandatory field. Data type is Float (Default value: X = 4, Y = 3). Unit is meters.");
			
			//
			// positionYField
			//
			StyleUtil.Apply(positionYField);
			positionYField.setBounds(135, 20, 50, 20);
			positionPanel.add(positionYField);
			positionYField.setToolTipText("It is a mandatory field. Data type is Float (Default value: X = 4, Y = 3). Unit is meters.");
			
			
			//
			// globalTimingAdvanceCheck
			//
			StyleUtil.Apply(globalTimingAdvanceCheck);
			globalTimingAdvanceCheck.setText("Global Timing Advance");
			globalTimingAdvanceCheck.setBounds(400, 240, 180, 20);
		
			// Toggling the box runs updateEnablement, which enables the timing advance field only
			// while the box is checked.
			globalTimingAdvanceCheck.addActionListener(this);
			cellPanel.add(globalTimingAdvanceCheck);
			
			//
			// globalTimingAdvanceField
			//
			StyleUtil.Apply(globalTimingAdvanceField);
			globalTimingAdvanceField.setBounds(590, 240, 130, 20);
			cellPanel.add(globalTimingAdvanceField);
			globalTimingAdvanceField.setToolTipText("This specifies the timing advance of the uplink relative to the downlink.");
								
			new SystemCapabilities();
			// The RU, MAC and Fronthaul controls are added only in this branch, but they remain
			// fields, so updateEnablement, applyToCell and loadFromCell touch them either way.
			if (SystemCapabilities.isFronthaulEnabled())
			{
			
				//
				// ruCategoryLabel
				//
				StyleUtil.Apply(ruCategoryLabel);
				ruCategoryLabel.setText("RU Category");
				ruCategoryLabel.setBounds(400, 270, 140, 20);
				cellPanel.add(ruCategoryLabel);
				
				//
				// ruCategoryCombo
				//
				StyleUtil.Apply(ruCategoryCombo);
				ruCategoryCombo.setBounds(590, 270, 130, 20);
				cellPanel.add(ruCategoryCombo);
				ruCategoryCombo.setToolTipText("RU Category");
				
				//
				// sourceMacLabel
				//
				StyleUtil.Apply(sourceMacLabel);
				sourceMacLabel.setText("Source MAC");
				sourceMacLabel.setBounds(400, 295, 180, 20);
				cellPanel.add(sourceMacLabel);
				
				//
				// sourceMacField
				//
				StyleUtil.Apply(sourceMacField);
				sourceMacField.setBounds(590, 295, 130, 20);
				cellPanel.add(sourceMacField);
				sourceMacField.setToolTipText("Source MAC");
				
				//
				// sourceMacButton
				//
				StyleUtil.Apply(sourceMacButton);
				sourceMacButton.setText("...");
				sourceMacButton.setBounds(720, 295, 25, 20);
				cellPanel.add(sourceMacButton);
				sourceMacButton.addActionListener(this);
				
				//
				// destinationMacLabel
				//
				StyleUtil.Apply(destinationMacLabel);
				destinationMacLabel.setText("Destination MAC");
				destinationMacLabel.setBounds(400, 320, 180, 20);
				cellPanel.add(destinationMacLabel);
				
				//
				// destinationMacField
				//
				StyleUtil.Apply(destinationMacField);
				destinationMacField.setBounds(590, 320, 130, 20);
				cellPanel.add(destinationMacField);
				destinationMacField.setToolTipText("Destination MAC");
				
				tabs.add("Fronthaul", ruPanel);
				
				// The tabs go below cellPanel, which holds the NORTH slot of topPanel.
				topPanel.add(tabs, BorderLayout.SOUTH);
			}

			// A Swing component has only one parent, so adding topPanel to the viewport moves it
			// out of this panel. The final tree is this panel, then scrollPane in the centre, then
			// topPanel.
			scrollPane.getViewport().add(topPanel);
			this.add(scrollPane, BorderLayout.CENTER);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Recomputes enabled and visible states from isEnabled, the mobility and ru flags, ratType,
	 * the antenna and duplex selections and the timing advance checkbox. It has no other side
	 * effects except forcing the cell type to "5G" in SA mode, so it can be called after any
	 * change.
	 */
	final void updateEnablement()
	{
		final boolean gEnabled = isEnabled();
		// The blanket call comes first, so the narrower settings below override it for their
		// controls.
		SSEJFrame.EnableComps(this, gEnabled);
		
		final boolean _mobilityEnable = mobility && gEnabled;
			
		antennaTypeLabel.setEnabled(_mobilityEnable);
		antennaTypeCombo.setEnabled(_mobilityEnable);
		refPowerLabel.setEnabled(_mobilityEnable);
		refPowerField.setEnabled(_mobilityEnable);
		ulAttenuationLabel.setEnabled(_mobilityEnable);
		ulAttenuationField.setEnabled(_mobilityEnable);
		
		positionPanel.setEnabled(_mobilityEnable);
		positionLabel.setEnabled(_mobilityEnable);
		positionXField.setEnabled(_mobilityEnable);
		positionYField.setEnabled(_mobilityEnable);				
			
		// Gains are enabled by combo index, not value: UL index 0 enables Tx gain 1 only, index 1
		// enables gains 1 and 2, and index 2 or more enables all four. Rx gains follow the DL
		// index the same way. applyToCell instead decides how many gains to read from the selected
		// antenna values.
		final int ul = ulAntennasCombo.getSelectedIndex();
		
		txGain1Field.setEnabled(gEnabled);
		txGain2Field.setEnabled(ul > 0 && gEnabled);
		txGain3Field.setEnabled(ul > 1 && gEnabled);
		txGain4Field.setEnabled(ul > 1 && gEnabled);
		
		final int dl = dlAntennasCombo.getSelectedIndex();
		
		rxGain1Field.setEnabled(gEnabled);
		rxGain2Field.setEnabled(dl > 0 && gEnabled);
		rxGain3Field.setEnabled(dl > 1 && gEnabled);
		rxGain4Field.setEnabled(dl > 1 && gEnabled);

		final boolean f = "sa".equals(ratType);
		
		if(f)
		{
			cellTypeCombo.setSelectedItem("5G");
			cellTypeLabel.setVisible(true);
			cellTypeCombo.setVisible(true);
		}
		else if("4G Smartphone".equals(ratType))
		{
			cellTypeLabel.setVisible(false);
			cellTypeCombo.setVisible(false);
		}
		
		dlArfcnLabel.setEnabled(f && gEnabled);
		dlArfcnField.setEnabled(f && gEnabled);
		
		ulArfcnLabel.setEnabled(f && gEnabled);
		ulArfcnField.setEnabled(f && gEnabled);
		
		ssbArfcnLabel.setEnabled(f && gEnabled);
		ssbArfcnField.setEnabled(f && gEnabled);
		
		scsLabel.setEnabled(f && gEnabled);
		scsCombo.setEnabled(f && gEnabled);
		
		// Throughout the panel, duplex index 1 is treated as TDD and index 0 as FDD.
		final boolean _tddSelected = duplexModeCombo.getSelectedIndex() == 1;
		
		// Both visibilities include gEnabled, so a disabled panel hides both band combos.
		bandTddCombo.setVisible(f && _tddSelected && gEnabled);
		bandFddCombo.setVisible(f && !_tddSelected && gEnabled);	
		
		// SSB SCS can be edited only for FDD, which matches applyToCell writing ssbScs only in its
		// FDD branch.
		ssbScsLabel.setEnabled(f && !_tddSelected && gEnabled);
		ssbScsCombo.setEnabled(f && !_tddSelected && gEnabled);
		
		boolean r = ru;
		
		// The RF card and the RU controls are mutually exclusive, chosen by the ru flag.
		rfCardLabel.setEnabled(!r && gEnabled);
		rfCardCombo.setEnabled(!r && gEnabled);
		ruCategoryLabel.setEnabled(r && gEnabled);
		ruCategoryCombo.setEnabled(r && gEnabled);
		
		sourceMacLabel.setEnabled(r && gEnabled);
		sourceMacField.setEnabled(r && gEnabled);
		sourceMacButton.setEnabled(r && gEnabled);
		
		destinationMacLabel.setEnabled(r && gEnabled);
		destinationMacField.setEnabled(r && gEnabled);
		
		ruPanel.setRu(r && gEnabled);
		
		boolean _globalTaEnabled = globalTimingAdvanceCheck.isSelected();
		globalTimingAdvanceField.setEnabled(_globalTaEnabled && gEnabled);
	}

	/**
	 * Every event first refreshes enablement, then branches on its source; a source that matches
	 * none of the checks below gets only the refresh.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		updateEnablement();
		
		if(sourceMacButton == e.getSource()) {
			  RequestBuilder req = new RequestBuilder();
			  req.setSimnovatorId(this.nodalContext.simnovatorId);
			  ServerResponse serverResponse;
			  // The request carries the simnovatorId and waits up to TIMEOUT_SOURCEMAC_CMD. Only a
			  // non-null response with status 200 is parsed; anything else falls to the outer
			  // else.
			  if((serverResponse = this.nodalContext.comm.sendRequest(TYPE, 89, APP, req.build(true), TIMEOUT_SOURCEMAC_CMD)) != null && serverResponse.getStatusCode() == 200) {
				  if(serverResponse.getStatusCode() == 200) {
					  String output = serverResponse.getBody();
					  List<String> macList;
					  // A null or empty MAC list produces an error dialog. Because a JButton is
					  // passed, showInputError only logs the message and shows the dialog, with no
					  // focus handling.
					  if((macList = parseMacList(output)) == null || macList.isEmpty()) {
						  showInputError("Error extracting MAC values from Server.", sourceMacButton);  
					  } else {
						  // let the user pick one of the MACs reported by the server
						  sourceMacCombo = new JComboBox<>(macList.toArray(new String[0]));
						  JPanel p = new JPanel();
						  p.add(sourceMacCombo);
						  int option = JOptionPane.showConfirmDialog(null, p, "Select Source MAC",JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
				            if (option == JOptionPane.OK_OPTION) {
				                // Get the selected MAC address without any parenthesized suffix
				                String selectedMAC = (String) sourceMacCombo.getSelectedItem();
				                // Each parenthesised part is removed non-greedily and the rest is
				                // trimmed, so "00:11:22:33:44:55 (eth1)" becomes
				                // "00:11:22:33:44:55". Cancel leaves the field unchanged.
				                String selectedMAC_trimmed = selectedMAC.replaceAll("\\(.*?\\)", "");
				                sourceMacField.setText(selectedMAC_trimmed.trim());
				            }
					  }
				  } else {
					  if(serverResponse != null && serverResponse.getErrorMessage() != null) {
						  ClientLog.log("SourceMac.error: " + serverResponse.getErrorMessage());
						  Dialogs.ShowErrorDialog(this.getParent(), serverResponse.getErrorMessage());
					  }else {
						  ClientLog.log("SourceMac.error: Unable to process request");
						  Dialogs.ShowErrorDialog(this.getParent(), "Unable to Process Request");
					  }
				  }
				  
			  } else {
				  // Reached when sendRequest returns null or a status other than 200; the message
				  // includes the connection info.
				  this.showInputError("Please select valid Simnovator for fetching Source MAC: " + this.nodalContext.comm.getConnectionInfo(), null);  
			  }		
			
		}
		
		
		if (ulAntennasCombo == e.getSource() || dlAntennasCombo == e.getSource())
		{
			// ruPanel receives the selected indices, not the antenna values.
			ruPanel.setAntennas(ulAntennasCombo.getSelectedIndex(), dlAntennasCombo.getSelectedIndex());
		}
		
		// Rebuilds the bandwidth list for the current band and SCS, and reads the band from
		// whichever combo the duplex mode makes active.
		if (duplexModeCombo == e.getSource() || bandFddCombo == e.getSource() || bandTddCombo == e.getSource() || scsCombo == e.getSource())
		{
			String selectedBand = "";
			
			if(duplexModeCombo.getSelectedIndex() == 1)
			{
				selectedBand = bandTddCombo.getSelectedItem().toString();
			}
			else
			{
				selectedBand = bandFddCombo.getSelectedItem().toString();	
			}
			
			Long selectedScs = (Long)scsCombo.getSelectedItem();
			
			CellBandwidth bw = null;
			
			// The first entry whose band string and SCS value both match wins; later entries with
			// the same pair are ignored.
			for(CellBandwidth bwc : CellBandwidth.BANDWIDTH_DATA)
			{
				if(bwc.getBand().equals(selectedBand) && bwc.getScs().equals(selectedScs))
				{
					bw = bwc;
					break;
				}
			}
			
			// Null bandwidth values are skipped. If no entry matches, the list stays empty, the
			// combo ends up with no items and applyToCell then stores a null bandwidth.
			List<Long> bwList = new ArrayList<Long>();
			if(null != bw)
			{
				if(null != bw.getBandwidth())
				{
					for(Long bwv : bw.getBandwidth())
					{
						if(null != bwv)
						{
							bwList.add(bwv);
						}
					}
				}
			}	
			
			// Cell.BANDWIDTH is static, so it holds the list from whichever panel changed last;
			// loadFromCell selects the bandwidth from it.
			Cell.BANDWIDTH =bwList.toArray(new Long[0]);
			bandwidthCombo.setModel(new DefaultComboBoxModel(bwList.toArray()));
			
			
		}
	}
	
	/**
	 * Stores the flag and refreshes enablement; applyToCell reads the same flag to decide whether
	 * to build mobility data.
	 */
	public void setMobility(boolean mobility)
	{
		this.mobility = mobility;
		updateEnablement();
	}
	
	/**
	 * Only "5G SA" changes ratType, setting it to "sa"; any other value keeps the previous one.
	 * Enablement is refreshed in both cases.
	 */
	public void setRatType(String ratType)
	{
		if(ratType.toString().equals("5G SA"))
		{
			this.ratType = "sa";
		}
		
		updateEnablement();
	}
	
	/**
	 * Stores the flag that switches between the RF card and the RU/fronthaul controls, then
	 * refreshes enablement.
	 */
	public void setRu(boolean ru)
	{
		this.ru = ru;
		updateEnablement();
	}
	
	/**
	 * Only refreshes enablement; the argument is not stored.
	 */
	public void setCarrAgg(boolean carrierAggrEnabled)
	{
		updateEnablement();
	}
	
	/**
	 * A greedy match finds the span from the first '{' to the last '}'. Because '.' does not cross
	 * a line break here, both braces must be on the same line. For example, 'OK {"mac":["a","b"]}'
	 * gives [a, b]. The method returns null when there is no brace block, and also when parsing
	 * fails, including a missing "mac" member (Gson returns null and the loop throws) or a
	 * non-string element.
	 */
	private static List<String> parseMacList(String json) {
		// Regular expression to match the JSON block
		
		List<String> macAddrList = null;
		
		try {
			Pattern pattern = Pattern.compile("\\{.*\\}");
			Matcher matcher = pattern.matcher(json);

			// Check if the pattern matches
			if (matcher.find()) {
				// Greedy matching keeps nested objects whole: 'x {"mac":["a"],"o":{}} y' yields
				// the full outer object.
				String jsonBlock = matcher.group(0); // Extract the matched JSON block

				// Parse the extracted JSON
				JsonObject jsonObject = JsonParser.parseString(jsonBlock).getAsJsonObject();

				// Get the MAC array as a JsonArray
				JsonArray macArray = jsonObject.getAsJsonArray("mac");

				macAddrList = new ArrayList<>();
				// Get the MAC array as a list of strings
				for (JsonElement mac : macArray) {
					macAddrList.add(mac.getAsString());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return macAddrList;
	}
	
	/**
	 * Logs the message, shows an error dialog over this panel, then moves the user to the
	 * offending control if one is given. A JTextField gets focus with all its text selected; a
	 * JComboBox gets its editor text selected.
	 */
	private void showInputError(String message, JComponent f)
	{
		ClientLog.log("Simnovator.error " + message);
		Dialogs.ShowErrorDialog(this, message);
		
		if(f != null)
		{
			if(f instanceof JTextField)
			{
				f.requestFocus();
				((JTextField)f).select(0, ((JTextField)f).getText().length());
			}
			else if(f instanceof JComboBox)
			{
				((JComboBox)f).getEditor().selectAll();
			}
		}
	}
	
	/**
	 * Writes the controls into the given Cell in place and returns null on success, or a message
	 * on failure. Fields written before a failing check keep their new values. A
	 * ValidationException yields its message; any other exception yields its message, or its
	 * toString when the message is null.
	 */
	final String applyToCell(final Cell cell)
	{
		try
		{
			try
			{
				final Cell c = cell;
				
				
				if (ratType.equals("sa"))
				{
					// The cell type is set to "5g" only for the first cell type entry; otherwise
					// c.cellType is left as it was.
					if(cellTypeCombo.getSelectedIndex() == 0)
					{
						c.cellType = "5g";
					}
					
					// FDD (index 0) takes the FDD band and the SSB SCS; TDD takes the TDD band and
					// leaves c.ssbScs unchanged.
					if(duplexModeCombo.getSelectedIndex() == 0)
					{
						c.band = bandFddCombo.getSelectedItem().toString();
						c.ssbScs = (Long)ssbScsCombo.getSelectedItem();
					}
					else
					{
						c.band = bandTddCombo.getSelectedItem().toString();
					}
					
					// An empty field (getLong null) is rejected as required; otherwise the value
					// is read through getGTEandLTE with the label used in its messages and the
					// bounds 123400 and 875000. The UL and SSB ARFCNs below follow the same
					// pattern.
					if(dlArfcnField.getLong() == null)
					{
						throw new ValidationException("DL-NR-ARFCN: This field is required.");
					}
					else
					{
						c.NRARFCN.dl = dlArfcnField.getGTEandLTE("DL-NR-ARFCN", 123400, 875000);
					}
					
					if(ulArfcnField.getLong() == null)
					{
						throw new ValidationException("UL-NR-ARFCN: This field is required.");
					}
					else
					{
						c.NRARFCN.ul = ulArfcnField.getGTEandLTE("UL-NR-ARFCN", 123400, 875000);
					}
					
					if(ssbArfcnField.getLong() == null)
					{
						throw new ValidationException("SSB-NR-ARFCN: This field is required.");
					}
					else
					{
						c.NRARFCN.ssb = ssbArfcnField.getGTEandLTE("SSB-NR-ARFCN", 123400, 875000);
					}
					
					
					
					c.scs = (Long)scsCombo.getSelectedItem();
					
					

				}
				else if ("4G Smartphone".equals(ratType))
				{
					  if(duplexModeCombo.getSelectedIndex() == 0) {
						  
					  }
					  else {
						 
					  }						
					
				}
				
				// These fields are written for any RAT type. The bandwidth is null when the
				// bandwidth combo is empty.
				c.duplexMode = duplexModeCombo.getSelectedItem().toString();
				c.bandwidth =  (Long) bandwidthCombo.getSelectedItem();
				c.antennas.dl = (Long) dlAntennasCombo.getSelectedItem();
				c.antennas.ul = (Long) ulAntennasCombo.getSelectedItem();
				// The RF card combo value becomes zero-based: 1→0, 2→1, 3→2 and anything else→3.
				// loadFromCell maps the stored value back by index. With RU on, rfCard is null.
				if (!ru)
				{
					long cardNumber = ((Long) rfCardCombo.getSelectedItem()).longValue();
					if (cardNumber == 1)
					{
						c.rfCard = 0l;
					}
					else if (cardNumber == 2)
					{
						c.rfCard = 1l;
					}
					else if (cardNumber == 3)
					{
						c.rfCard = 2l;
					}
					else
					{
						c.rfCard = 3l;
					}
				}
				else
				{
					c.rfCard = null;
				}
				
				// PRACH is optional: an empty field stores null, otherwise the value is bounded by
				// 0 and 1920.
				if(prachField.getLong() == null)
				{
					c.prach = null;
				}
				else
				{
					c.prach = prachField.getGTEandLTE("PRACH Delay", 0, 1920);
				}
				
				// Gain lists are rebuilt from scratch, sized by the antenna values: ul=1 gives one
				// Tx gain, ul=2 gives two, ul=4 gives four, and a value of 3 would give two. A
				// null antenna value fails on unboxing and is reported through the outer catch.
				c.txGain.clear();
				c.txGain.add(txGain1Field.getGTEandLTE("Tx Gain 1 (dB)", -100, 100));
				if(c.antennas.ul >= 2)
				{
					c.txGain.add(txGain2Field.getGTEandLTE("Tx Gain 2 (dB)", -100, 100));
				}
				if(c.antennas.ul >= 4)
				{
					c.txGain.add(txGain3Field.getGTEandLTE("Tx Gain 3 (dB)", -100, 100));
					c.txGain.add(txGain4Field.getGTEandLTE("Tx Gain 4 (dB)", -100, 100));
				}
				
				c.rxGain.clear();
				c.rxGain.add(rxGain1Field.getGTEandLTE("Rx Gain 1 (dB)", -100, 100));
				if(c.antennas.dl >= 2)
				{
					c.rxGain.add(rxGain2Field.getGTEandLTE("Rx Gain 2 (dB)", -100, 100));
				}
				if(c.antennas.dl >= 4)
				{
					c.rxGain.add(rxGain3Field.getGTEandLTE("Rx Gain 3 (dB)", -100, 100));
					c.rxGain.add(rxGain4Field.getGTEandLTE("Rx Gain 4 (dB)", -100, 100));
				}				
				
				// The global timing advance is stored only while the checkbox is checked; checked
				// with an empty field also stores null. Bounds are -1 and 1292.
				if(globalTimingAdvanceCheck.isSelected())
				{
					if(globalTimingAdvanceField.getLong() == null)
					{
						c.globalTimingAdvance = null;
					}
					else
					{
						c.globalTimingAdvance = globalTimingAdvanceField.getGTEandLTE("Global Timing Advance", -1, 1292);
					}
				}
				else
				{
					c.globalTimingAdvance = null;
				}
				
				// Optional: an empty field stores null, otherwise the value is bounded by 2 and
				// 32.
				if(rxToTxLatencyField.getLong() == null)
				{
					c.rxToTxLatency = null;
				}
				else
				{
					c.rxToTxLatency = rxToTxLatencyField.getGTEandLTE("RX To TX Latency", 2, 32);
				}
					
				if(mobility)
				{
					// A fresh CellMobility is built on each call so no earlier values carry over.
					// The antenna type is looked up by index in TYPES_NV, the same array that
					// fills antennaTypeCombo, so the indices line up.
					c.mobility = new CellMobility();
						
					c.mobility.antennaType = CellMobility.TYPES_NV[antennaTypeCombo.getSelectedIndex()].value;

					// Reference power and UL attenuation are required but stored exactly as read,
					// with no bounds.
					if(refPowerField.getLong() == null)
					{
						throw new ValidationException("Reference Power (dB): This field is required.");
					}
					else
					{
						c.mobility.referencePower = refPowerField.getLong();
					}
					
					if(ulAttenuationField.getLong() == null)
					{
						throw new ValidationException("UL Attenuation (dB): This field is required.");
					}
					else
					{
						c.mobility.ulAttenuation = ulAttenuationField.getLong();
					}
				
					// Both coordinates are required and stored as [x, y]; loadFromCell reads them
					// back at index 0 and index 1.
					Long posX = positionXField.getLong(), posY = positionYField.getLong();
							
					if(posX == null || posY == null)
					{
						throw new ValidationException("position: This field is required.");
					}
					else
					{
						c.mobility.position.clear();
						c.mobility.position.add(posX);
						c.mobility.position.add(posY);
					}
				}
				else
				{
					c.mobility = null;
				}				
				
				// Without RU, the RU fields are cleared and the method returns at once, so ruPanel
				// is never consulted.
				if(!ru)
				{
					c.ruCategory = null;
					c.sourceMac = null;
					c.destinationMac = null;
					c.oru = null;
					return null;
				}
				else
				{
					// The category is taken by index from RU_CATEGORY_NV, the same array that
					// fills ruCategoryCombo.
					c.ruCategory = Cell.RU_CATEGORY_NV[ruCategoryCombo.getSelectedIndex()].value;
					// Both MACs must be non-empty; their format is not checked here.
					if(sourceMacField.getText().toString().isEmpty())
					{
						throw new ValidationException("Source MAC: This field is required.");
					}
					else
					{
						c.sourceMac = (sourceMacField.getText() == null) ? null : sourceMacField.getText().toString();
					}
					
					if(destinationMacField.getText().toString().isEmpty())
					{
						throw new ValidationException("Destination MAC: This field is required.");
					}
					else
					{
						c.destinationMac = (destinationMacField.getText() == null) ? null : destinationMacField.getText().toString();
					}
					// Syncs ruPanel with the current antenna selection before collecting, so the
					// collected RU data matches these counts.
					ruPanel.setAntennas(ulAntennasCombo.getSelectedIndex(), dlAntennasCombo.getSelectedIndex());
					
					// An ORU with one default CellRu is created only when missing; any existing
					// entries are handed to collectRu unchanged.
					if (c.oru == null)
					{
						c.oru = new CellOru();
					}
					if (c.oru.ru == null)
					{
						c.oru.ru = new ArrayList<CellRu>();
						c.oru.ru.add(new CellRu());
					}
					
					String error;
					// collectRu returns an error text or null; any text is returned as this
					// method's result.
					if ((error = ruPanel.collectRu(c.oru)) != null)
					{
						return error;
					}
				}
			}
			catch(ValidationException e)
			{
				return e.getMessage();
			}
		}
		catch(Exception e)
		{
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}

		return null;
	}
	
	/**
	 * Fills the controls from a Cell and finishes with updateEnablement, because programmatic
	 * changes such as checkbox setSelected fire no ActionEvent. A null cell does nothing. Any
	 * exception is printed, and controls not yet reached keep their earlier values.
	 */
	final void loadFromCell(final Cell cell)
	{
		try
		{
			if(cell != null)
			{
				final Cell c = cell;	
				
				// c.cellType must be non-null; a null here throws, and nothing below is loaded.
				if (c.cellType.equals("5g"))
				{										
					cellTypeCombo.setSelectedItem("5G");
				}
				
				// The last argument of each DecimalMath.setLong call matches the defaults quoted
				// in the tooltips, for example -25 for reference power, 60 for UL attenuation and
				// 4 and 3 for the position.
				DecimalMath.setLong(dlArfcnField, c.NRARFCN.dl, 632628l);
				DecimalMath.setLong(ssbArfcnField, c.NRARFCN.ssb, 631584l);	
				DecimalMath.select(scsCombo, Cell.SCS, c.scs);
				DecimalMath.select(ssbScsCombo, Cell.SSB_SCS, c.ssbScs);	
				// The same band is selected in both band combos; the duplex mode decides which one
				// is shown.
				DecimalMath.select(bandFddCombo, Cell.BAND_5G_FDD, c.band);
				DecimalMath.setLong(ulArfcnField, c.NRARFCN.ul, 632628l);				
				DecimalMath.select(bandTddCombo, Cell.BAND_5G_TDD, c.band);
					
				if(c.cellType.equals("4g"))
				{				
					
				}

				// Duplex mode, band and SCS are set before the bandwidth, whose candidates are the
				// values actionPerformed last wrote to Cell.BANDWIDTH.
				DecimalMath.select(duplexModeCombo, Cell.DUPLEX_MODE, c.duplexMode);
				DecimalMath.select(bandwidthCombo, bandwidthCombo == null ? null : Cell.BANDWIDTH, c.bandwidth);
				DecimalMath.setLong(prachField, c.prach, null);
					
				DecimalMath.select(dlAntennasCombo, Cell.ANTENNAS, c.antennas.dl);
				DecimalMath.select(ulAntennasCombo, Cell.ANTENNAS, c.antennas.ul);
				// Stored values 0, 1 and 2 select indices 0, 1 and 2, and any other non-null value
				// selects index 3, reversing applyToCell's mapping. A null rfCard leaves the combo
				// unchanged.
				if (c.rfCard != null)
				{
					long cardNumber = c.rfCard.longValue();
					if (cardNumber == 0)
					{
						rfCardCombo.setSelectedIndex(0);
					}
					else if (cardNumber == 1)
					{
						rfCardCombo.setSelectedIndex(1);
					}
					else if (cardNumber == 2)
					{
						rfCardCombo.setSelectedIndex(2);
					}
					else
					{
						rfCardCombo.setSelectedIndex(3);
					}
				}
				
				// All four fields are reset to 60 first, so ports beyond the stored list don't
				// keep a previous cell's values: a list of [10, 20] gives 10, 20, 60, 60.
				txGain1Field.setValue(60l);
				txGain2Field.setValue(60l);
				txGain3Field.setValue(60l);
				txGain4Field.setValue(60l);
				if(!c.txGain.isEmpty())
				{
					for(int i = 0; i < c.txGain.size(); i++)
					{				
						// Entries past the fourth are ignored by the switch; a null entry would
						// fail on unboxing.
						final long val = c.txGain.get(i);
						switch(i)
						{
						case 0:
							DecimalMath.setLong(txGain1Field, val, 60l);
							break;
						case 1:
							DecimalMath.setLong(txGain2Field, val, 60l);
							break;
						case 2:
							DecimalMath.setLong(txGain3Field, val, 60l);
							break;
						case 3:
							DecimalMath.setLong(txGain4Field, val, 60l);
							break;
							default:break;
						}
					}
				}
				
				// Same reset as for Tx, but the Rx fields default to 0.
				rxGain1Field.setValue(0l);
				rxGain2Field.setValue(0l);
				rxGain3Field.setValue(0l);
				rxGain4Field.setValue(0l);
				if(!c.rxGain.isEmpty())
				{
					final int dl = c.rxGain.size();
					for(int i = 0; i < dl; i++)
					{				
						final long val = c.rxGain.get(i);
						switch(i)
						{
						case 0:
							DecimalMath.setLong(rxGain1Field, val, 0l);
							break;
						case 1:
							DecimalMath.setLong(rxGain2Field, val, 0l);
							break;
						case 2:
							DecimalMath.setLong(rxGain3Field, val, 0l);
							break;
						case 3:
							DecimalMath.setLong(rxGain4Field, val, 0l);
							break;
							default:break;
						}
					}
				}
				DecimalMath.setLong(rxToTxLatencyField, c.rxToTxLatency, 4l);
				
				// The checkbox mirrors whether a global timing advance is stored; the closing
				// updateEnablement then enables or disables its field.
				if(c.globalTimingAdvance != null)
				{
					globalTimingAdvanceCheck.setSelected(true);
					DecimalMath.setLong(globalTimingAdvanceField, c.globalTimingAdvance, -1l);				
				}
				else
				{
					globalTimingAdvanceCheck.setSelected(false);
				}
				
				// If the cell has no mobility data, these controls keep whatever they showed
				// before.
				if(c.mobility != null)
				{
					DecimalMath.select(antennaTypeCombo, CellMobility.TYPES_NV, c.mobility.antennaType);
					DecimalMath.setLong(refPowerField, c.mobility.referencePower, -25l);
					DecimalMath.setLong(ulAttenuationField, c.mobility.ulAttenuation, 60l);
				
					// Expects x at index 0 and y at index 1, as applyToCell writes them; a
					// one-element list throws and stops the load here.
					if(!c.mobility.position.isEmpty())
					{
						DecimalMath.setLong(positionXField, c.mobility.position.get(0), 4l);
						DecimalMath.setLong(positionYField, c.mobility.position.get(1), 3l);
					}			
				}
				
				// The RU fields and ruPanel are loaded whatever the ru flag is; only
				// updateEnablement decides whether they can be edited.
				DecimalMath.select(ruCategoryCombo, Cell.RU_CATEGORY_NV, c.ruCategory);
				DecimalMath.setText(sourceMacField, c.sourceMac, "");
				DecimalMath.setText(destinationMacField, c.destinationMac, "");
				ruPanel.updateDisplay(cell.oru);
				
				updateEnablement();				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
