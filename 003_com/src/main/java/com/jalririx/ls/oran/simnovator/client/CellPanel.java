/*
 * Edits the cell part of a configuration. A strip of shared controls sits above tabs that each
 * hold one CellDetailPanel. All MAX_CELLS detail panels are built at once, and only as many as the
 * cell count are shown as tabs, so hidden panels keep their contents. loadFromConfig fills the
 * controls and panels from a CellConfigData, and applyToConfig writes them back, returning an
 * error message or null. refreshControls pushes the shared settings into every detail panel. The
 * cell count and RU choice are also copied into the shared DuNodalContext.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.Cell;
import com.jalririx.ls.oran.simnovator.info.CellConfig;
import com.jalririx.ls.oran.simnovator.info.CellConfigData;
import com.jalririx.ls.oran.simnovator.info.CellMaster;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.DoubleTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.util.DecimalMath;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SystemCapabilities;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class CellPanel extends JPanel implements ActionListener
{
	private SystemCapabilities settings = new SystemCapabilities();
	private DuNodalContext context;
	private final JPanel controlPanel = new JPanel();

	private final ArrayList<CellDetailPanel> cellPanels = new ArrayList<CellDetailPanel>();
	private final JTabbedPane tabs = new JTabbedPane();
	private final JLabel ratLabel = new JLabel();
	private final JComboBox<NVPair> ratCombo = new JComboBox<NVPair>(CellMaster.RAT_TYPE);
	private final JCheckBox carrierAggCheck = new JCheckBox();
	private final JCheckBox mobilityCheck = new JCheckBox();
	private final JLabel numCellsLabel = new JLabel();
	private final JComboBox numCellsCombo = new JComboBox(CellConfig.NUM_CELLS);
	private final JCheckBox pdcchCheck = new JCheckBox();
	private final DoubleTextField pdcchThreshold = new DoubleTextField(false);
    private final JCheckBox ruCheck = new JCheckBox();

	CellPanel(DuNodalContext context)
	{
		this.context = context;
		// Any exception while building is only printed, which leaves the panel partly built.
		try
		{
			initComponents();
			
			numCellsCombo.addActionListener( e -> {
				// Combo index 0 means one cell, so index + 1 is the count kept in the context.
				this.context.cells.numCells = numCellsCombo.getSelectedIndex() + 1;
			});
			
			ruCheck.addActionListener( e -> {
				this.context.cells.ru = ruCheck.isSelected();
			});
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}
	
	private void initComponents() throws Exception
	{
		setPreferredSize(new Dimension(880, 800));
		setBorder(null);
		setLayout(new BorderLayout());
		
		add(controlPanel, BorderLayout.NORTH);
		
		controlPanel.setPreferredSize(new Dimension(50, 100));
		controlPanel.setBorder(null);
		// With no layout manager, each control is placed only by the setBounds values below.
		controlPanel.setLayout(null);
						
		StyleUtil.Apply(numCellsLabel);
		numCellsLabel.setText("Number of Cells");
		numCellsLabel.setBounds(30, 20, 150, 20);
		controlPanel.add(numCellsLabel);

		StyleUtil.Apply(numCellsCombo);
		numCellsCombo.setBounds(140, 20, 50, 20);
		controlPanel.add(numCellsCombo);
		numCellsCombo.setToolTipText("Add Cells");
		numCellsCombo.addActionListener(this);

		StyleUtil.Apply(ratLabel);
		ratLabel.setText("RAT Type");
		ratLabel.setBounds(30, 45, 140, 20);
		controlPanel.add(ratLabel);

		StyleUtil.Apply(ratCombo);
		ratCombo.setBounds(140, 45, 120, 20);
		controlPanel.add(ratCombo);
		ratCombo.setToolTipText("Select this option to test a 5G Stand Alone Base Station (gNB).");
		ratCombo.addActionListener(this);

		StyleUtil.Apply(pdcchCheck);
		pdcchCheck.setToolTipText("It is an optional field. Data type is Boolean (Default value = false). If set to true, pdcch_decode_opt_threshold will be used.");
		pdcchCheck.setText("Enable PDCCH Decode Opt Threshold");
		pdcchCheck.setBounds(30, 70, 250, 20);
		controlPanel.add(pdcchCheck);
		pdcchCheck.addActionListener(this);
		
		StyleUtil.Apply(pdcchThreshold);
		pdcchThreshold.setBounds(280, 70, 100, 20);
		controlPanel.add(pdcchThreshold);
		pdcchThreshold.setToolTipText("It is an optional field. Data type is Number. PDCCH Decode opt must be set to true. This option defines a power threshold for PDCCH detection to save the CPU. Use it only with high SNR (Ex: using cables) as it may prevent decoding low power PDCCH.");
		
		StyleUtil.Apply(carrierAggCheck);
		carrierAggCheck.setToolTipText("Select this option to enable Carrier Aggregation");
		carrierAggCheck.setText("Enable Carrier Aggregation");
		carrierAggCheck.setBounds(400, 20, 190, 20);
		controlPanel.add(carrierAggCheck);
		
		StyleUtil.Apply(mobilityCheck);
		mobilityCheck.setToolTipText("Select this option to enable inbuilt channel simulation capability");
		mobilityCheck.setText("Enable Mobility");
		mobilityCheck.setBounds(400, 45, 190, 20);
		controlPanel.add(mobilityCheck);
		mobilityCheck.addActionListener(this);
		
		// The RU checkbox is shown only with an O-RU SIM licence; without one it stays unselected,
		// and applyToConfig then writes ru false and a null product.
		if (SystemCapabilities.isOruSimLicensed()) {
		    StyleUtil.Apply(ruCheck);        
	        ruCheck.setToolTipText("Enable RU");
	        ruCheck.setText("Enable RU");
	        ruCheck.setBounds(400, 70, 130, 20);
	        controlPanel.add(ruCheck);
	        ruCheck.addActionListener(this);
		}

		// Every detail panel exists from the start, so reducing and then raising the cell count
		// shows the earlier panels again with their previous contents.
		for (int i = 0; i < CellConfig.MAX_CELLS; i++)
		{
			cellPanels.add(new CellDetailPanel(i, context));
		}
		
		tabs.add("Cell#" + 1, cellPanels.get(0));
		
		add(tabs, BorderLayout.CENTER);
	}
	
	public void addMobilityUpdateListener(ItemListener l)
	{
		mobilityCheck.addItemListener(l);
	}
	
	final void refreshControls()
	{
		final boolean en = this.isEnabled();
		SSEJFrame.EnableComps(this, en);
		
		// The threshold field is editable only while its checkbox is ticked and the whole panel is
		// enabled.
		final boolean ue = pdcchCheck.isSelected() && en;
		pdcchThreshold.setEnabled(ue);
		
		ruCheck.setEnabled(SystemCapabilities.isUeSimLicensed() && en);
		
		// rebroadcast to cell panels
		for (int i = 0; i < CellConfig.MAX_CELLS; i++)
		{
			// Hidden panels get the shared settings too, so a panel added later by raising the
			// cell count already matches them.
			cellPanels.get(i).setMobility(mobilityCheck.isSelected());
			cellPanels.get(i).setCarrAgg(carrierAggCheck.isSelected());
			cellPanels.get(i).setRatType(ratCombo.getItemAt(ratCombo.getSelectedIndex()).value);
			cellPanels.get(i).setRu(ruCheck.isSelected());
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		refreshControls();

		// The selected tab is remembered before the tabs are rebuilt and restored only if it still
		// exists. For example, tab index 2 is kept when the count grows to 4 but is not restored
		// when it drops to 2.
		int idx = tabs.getSelectedIndex();
		if (e.getSource() == numCellsCombo)
		{
			tabs.removeAll();
			for (int i = 0; i < numCellsCombo.getSelectedIndex() + 1 && i < CellConfig.MAX_CELLS; i++)
			{
				tabs.add("Cell#" + (i + 1), cellPanels.get(i));
				cellPanels.get(i).updateEnablement();
			}
			if (idx < tabs.getTabCount() && idx >= 0)
				tabs.setSelectedIndex(idx);
			// Listeners are told about the new count only after the tabs have been rebuilt.
			context.notifyListeners();
		}	
	}	
	
	final String applyToConfig(CellConfigData config)
	{
		try
		{
			config.cellConfig.master.ratType = ratCombo.getItemAt(ratCombo.getSelectedIndex()).value;
			config.cellConfig.master.carrierAggregation = carrierAggCheck.isSelected();
			config.cellConfig.master.channelSim = mobilityCheck.isSelected();

			if (ruCheck.isSelected()) {
	            config.cellConfig.master.ru = true;
	            config.cellConfig.master.product = "ORU-SIM";
			} else {
			    config.cellConfig.master.ru = false;
			    config.cellConfig.master.product = null;
			}
			
			config.cellConfig.master.pdcchDecodeOpt = pdcchCheck.isSelected();
			// The threshold must lie between 0 and Integer.MAX_VALUE; a ValidationException from
			// this or any later step comes back as its message.
			config.cellConfig.master.pdcchDecodeOptThreshold = pdcchThreshold.getGTEandLTE("PDCCH Decode Opt Threshold", 0.0, Integer.MAX_VALUE);
			int num = numCellsCombo.getSelectedIndex() + 1;

			// Grows the config's cell list one entry per pass or trims any surplus so it matches
			// num, then applies panel i to cell i.
			for (int i = 0; i < num; i++)
			{
				// For example, with 1 stored cell and num 3, passes 0 and 1 each add a cell, so
				// get(i) always finds an entry. With 4 stored cells and num 2, pass 0 trims the
				// list to 2.
				if (num > config.cellConfig.cells.size())
				{
					config.cellConfig.cells.add(new Cell());
				}
				else if (num < config.cellConfig.cells.size())
				{
					config.cellConfig.cells.subList(num, config.cellConfig.cells.size()).clear();
				}
				String err = cellPanels.get(i).applyToCell(config.cellConfig.cells.get(i) );
				// The first panel that reports an error has its tab selected and its message
				// returned; later cells are not applied and the whole config is not validated.
				if (err != null)
				{
					tabs.setSelectedIndex(i);
					return err;
				}
			}
			String err = config.cellConfig.validate();
			if (err != null)
			{ 
				return err;
			}
			return null;
		}
		catch (ValidationException ve)
		{
			return ve.getMessage();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// An exception without a message is reported by its toString text, so the caller
			// always gets a non-null error.
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
	}
	
	final void loadFromConfig(CellConfigData config)
	{
		try
		{
			// A null config loads nothing, but the controls are still refreshed below.
			if (config != null)
			{
				DecimalMath.selectByValue(ratCombo, CellMaster.RAT_TYPE, config.cellConfig.master.ratType);
				DecimalMath.setChecked(carrierAggCheck, config.cellConfig.master.carrierAggregation);
				DecimalMath.setChecked(mobilityCheck, config.cellConfig.master.channelSim);
				
				// Without an O-RU licence the RU box is cleared. With an O-RU licence but no UE
				// licence it is ticked and disabled. With both licences it takes the stored value.
				if(!SystemCapabilities.isOruSimLicensed()) {
				    DecimalMath.setChecked(ruCheck, false);
				    ruCheck.setToolTipText("UE SIM only license, forcing O-RU disabled for all tests");
				} else if (!SystemCapabilities.isUeSimLicensed()) {
				    DecimalMath.setChecked(ruCheck, SystemCapabilities.isOruSimLicensed());
				    ruCheck.setEnabled(false);
				    if (SystemCapabilities.isOruSimLicensed()) {
				        ruCheck.setToolTipText("O-RU SIM only license, forcing O-RU enabled for all tests");
		            }
				} else {
				    DecimalMath.setChecked(ruCheck, config.cellConfig.master.ru);
				}
				DecimalMath.setChecked(pdcchCheck, config.cellConfig.master.pdcchDecodeOpt);
				DecimalMath.setValue(pdcchCheck == null ? null : pdcchThreshold, new Double[] { config.cellConfig.master.pdcchDecodeOptThreshold, 0.01 });
				// An empty cell list gives index -1, which leaves the combo with no selection.
				numCellsCombo.setSelectedIndex(config.cellConfig.cells.size() - 1);
				tabs.removeAll();
				// One default Cell is shared by all panels beyond the configured cells.
				Cell c = new Cell();
				for (int i = 0; i < CellConfig.MAX_CELLS; i++)
				{
					// panels beyond the configured cells are loaded with defaults
					Cell cellToLoad = c;
					if (i < config.cellConfig.cells.size())
					{
						cellToLoad = config.cellConfig.cells.get(i);
						tabs.add("Cell#" + (i + 1) , cellPanels.get(i));
					}
					// Mobility and RU are pushed into each panel before its cell is loaded.
					cellPanels.get(i).setMobility(mobilityCheck.isSelected());
					cellPanels.get(i).setRu(ruCheck.isSelected());
					cellPanels.get(i).loadFromCell(cellToLoad);
				}
			}
			refreshControls();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
