/*
 * Shows one P_TestNode's settings as rows of a two-column Swing table, lets the user edit them,
 * and checks and writes them back into a fresh P_TestNode. loadItem passes the node to
 * NodeParamTable.loadNode, which fills each editor component and copies its value into
 * ParamTableModel. saveItem calls validateAndApply, which reads the components and returns an
 * error message or null. Each editor component's name is set to the index of its table row, and
 * that shared numbering ties together the components, the model rows, error highlighting and the
 * per-row enabled flags. Every model change fires an update that recomputes which rows are
 * enabled, and both renderers read those flags.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.testcase.IpCheckWidget;
import com.minobex.sp.product.coast.testcase.P_TestNode;
import com.minobex.sp.product.coast.testcase.ParameterOrganizer;
import com.minobex.sp.product.coast.testcase.Phy;
import com.minobex.sp.product.coast.testcase.PhyComboBox;
import com.minobex.sp.product.coast.testcase.TestNodeAdvDiag;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public final class NodeEditorPanel extends ParamEditorPanel
{
	private NodeParamTable table = new NodeParamTable();
    
	/**
	 * Fills the two combo boxes before the layout is set. Index 0 of each is a placeholder:
	 * validateAndApply rejects interface index 0, and routing index 0 leaves forcedEthInterface
	 * unset. With no Phy list the choices are generated: eth0 to eth14, each with a v6 variant,
	 * plus lo and lov6. That gives 33 interface entries and 16 routing entries, placeholders
	 * included.
	 */
	NodeEditorPanel(ArrayList<Phy> phy)
	{
		super();
		table.interfaceBox.addItem("< Choose >");
    	table.routingBox.addItem("<Normal Routing>");
    	if (phy == null || phy.size() == 0)
    	{
    		for (int t = 0; t < 15; ++t)
    		{
    			table.interfaceBox.addItem("eth" + t);
    			table.interfaceBox.addItem("eth" + t + "v6");
    			table.routingBox.addItem("eth" + t);
    		}
    		table.interfaceBox.addItem("lo");
    		table.interfaceBox.addItem("lov6");
    	}
    	else
    	{
    		// Used only as a set of physical names already added, so each physical name appears
    		// once in the routing list even when several Phy entries share it; put returns null
    		// only the first time a key is stored.
    		final HashMap<String, String> eth = new HashMap<String, String>();
    		for (int t = 0; t < phy.size(); ++t)
    		{
    			final Phy pt = phy.get(t);
    			final String ph = P_TestNode.GetPhysicalName(pt.name);
    			table.interfaceBox.addPhy(pt);
    			// Entries whose name starts with "lo" can still be chosen as interfaces but never
    			// become routing ports.
    			if (!pt.name.startsWith("lo"))
    			{
	    			if (null == eth.put(ph, ""))
	    			{
	    				table.routingBox.addItem(ph);
	    			}
    			}
    		}
    	}
    	
		setLayout(new BorderLayout());
		add(table, BorderLayout.CENTER);
    }
    
    /**
     * The cast requires pValue to hold a P_TestNode; type 0 is passed through to loadNode.
     */
    @Override
    public final void loadItem(ParameterOrganizer.PItem item)
    {
    	table.loadNode(0, (P_TestNode)item.pValue);
    }
    
    /**
     * A fresh node is built on each call, so any field validateAndApply does not set keeps
     * P_TestNode's constructed value. The item changes only when validation returns null; on
     * failure it keeps its previous value and the message is returned.
     */
    @Override
	public final String saveItem(ParameterOrganizer.PItem item)
    {
    	P_TestNode param = new P_TestNode();
    	String validate = table.validateAndApply(param);
    	if (validate == null)
    	{
    		item.pValue = param;
    		item.pString = param.toString();
    	}
    	return validate;
    }

    final class NodeParamTable extends JTable implements ActionListener
    {
    	/**
    	 * Nonzero makes updateEnabledStates disable every row; loadNode resets it to 0.
    	 */
    	private int readOnly = 0;
    	private final ParamTableModel model;
    	private final CheckBoxRenderer checkRenderer = new CheckBoxRenderer();
    	private final EnabledCellRenderer defaultRenderer;
    	/**
    	 * Package-visible so the outer constructor can fill them with choices.
    	 */
    	final PhyComboBox interfaceBox = new PhyComboBox();
    	final JComboBox routingBox = new JComboBox();
    	private LongTextField nodeCountField = new LongTextField(6, false);
        private LongTextField linkMultiplierField = new LongTextField(7, false);
    	/**
    	 * Built with a character class of hex digits, colons and hyphens; validateAndApply checks
    	 * the full MAC format separately.
    	 */
    	private RegExTextField macField = new RegExTextField("[0-9a-fA-F:\\-]");
    	private RegExTextField ipField = new RegExTextField("[0-9a-fA-F:.]");
    	private RegExTextField gatewayField = new RegExTextField("[0-9a-fA-F:.]");
    	private JCheckBox macCheck = new JCheckBox();
    	private JCheckBox nextHopCheck = new JCheckBox();
    	final JCheckBox vlanCheck = new JCheckBox();
    	final LongTextField vlanIdField = new LongTextField(5, false);
    	private LongTextField priorityField = new LongTextField(2, false);
    	
    	private JCheckBox incrementVlanCheck = new JCheckBox();
    	private LongTextField vlanCountField = new LongTextField(6, false);
        private JCheckBox uniqueAddrCheck = new JCheckBox();	
    	final JCheckBox innerVlanCheck = new JCheckBox();
    	{
    		new JLabel();
    	}
    	
    	final LongTextField innerVlanIdField = new LongTextField(5, false);
    	private final LongTextField mtuField = new LongTextField(5, false);
    	private JComboBox vlanTagTypeBox = new JComboBox(TestNodeAdvDiag.VLAN_TAG_TYPES);
    	private JCheckBox vlanDynamicCheck = new JCheckBox();
    	private JCheckBox ethStatsCheck = new JCheckBox();
        private JCheckBox publicIpCheck = new JCheckBox();
        private RegExTextField publicIpField = new RegExTextField("[0-9a-fA-F:.]");
        
    	/**
    	 * Text rows reuse these prebuilt editors, while checkbox and combo rows get a new
    	 * DefaultCellEditor around the shared component on each getCellEditor call.
    	 */
    	private DefaultCellEditor	nodeCountEditor =  new TableUtil.TextCellEditor(nodeCountField);
        {
        	new TableUtil.TextCellEditor(linkMultiplierField);
        }
    	private DefaultCellEditor	macEditor =  new TableUtil.TextCellEditor(macField);
    	private DefaultCellEditor	ipEditor =  new TableUtil.TextCellEditor(ipField);
    	private DefaultCellEditor	gatewayEditor =  new TableUtil.TextCellEditor(gatewayField);
    	private DefaultCellEditor	vlanIdEditor =  new TableUtil.TextCellEditor(vlanIdField);
    	private DefaultCellEditor	priorityEditor =  new TableUtil.TextCellEditor(priorityField);
    	private DefaultCellEditor	innerVlanIdEditor =  new TableUtil.TextCellEditor(innerVlanIdField);
    	private DefaultCellEditor	vlanCountEditor =  new TableUtil.TextCellEditor(vlanCountField);
    	private DefaultCellEditor	mtuEditor =  new TableUtil.TextCellEditor(mtuField);
    	private DefaultCellEditor	publicIpEditor =  new TableUtil.TextCellEditor(publicIpField);
    	private NodeEditorPanel owner;
    	
    	NodeParamTable()
    	{
    		super();
    		owner = NodeEditorPanel.this;
    		// The model is created before setModel, so the field is non-null once this setModel
    		// call triggers tableChanged. defaultRenderer receives the model's rowEnabled list
    		// itself, so flag changes appear on the next paint without any copying.
    		model = new ParamTableModel();
    		setModel(model);
    		defaultRenderer = new EnabledCellRenderer(model.rowEnabled);
    		getColumnModel().getColumn(0).setHeaderValue("Parameter");
    		getColumnModel().getColumn(0).setPreferredWidth(120);
    		getColumnModel().getColumn(0).setMaxWidth(150);
    		getColumnModel().getColumn(0).setMinWidth(85);
    		getColumnModel().getColumn(1).setHeaderValue("Value");
    		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    		getTableHeader().setReorderingAllowed(false);

    		try
    		{
    			uniqueAddrCheck.setToolTipText("Increment address for every node regardless of VLAN assignment");
    			mtuField.setToolTipText("123 <= MTU <= maxmtu");
    			vlanIdField.setToolTipText("1 <= VLAN ID <= 4095");
    			priorityField.setToolTipText("0 <= User Priority <= 7");
    			innerVlanIdField.setToolTipText("1 <= Inner VLAN ID <= 4095");
    			publicIpCheck.setToolTipText("Set a Public IP Address for the node");
    			publicIpField.setToolTipText("Valid IP Address");
    			vlanCountField.setToolTipText("1 <= Value <= " + getValueAt(2, 1));
    			priorityField.setToolTipText("0 <= Value <= 7");
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    	}

    	/**
    	 * Recomputes the row enabled states whenever an action reaches this listener.
    	 */
    	@Override
		public final void actionPerformed(ActionEvent e)
    	{
    		updateEnabledStates();
        }    	
    	
    	/**
    	 * Copies the editor components' values into param, checking them in row order and stopping
    	 * at the first problem. Returns null when every check passes. Otherwise it returns a
    	 * message and selects the offending component's row, found through the component's name.
    	 * Values come from the components, not from the cell values stored in the model.
    	 */
    	public final String validateAndApply(P_TestNode param)
    	{
    		// Pushes each field's typed text into its value first; a ParseException is only
    		// printed, and checking continues with the values last committed.
    		try
    		{
    			mtuField.commitEdit();
    			vlanIdField.commitEdit();
    			innerVlanIdField.commitEdit();
    			nodeCountField.commitEdit();
    			macField.commitEdit();
    			ipField.commitEdit();
    			gatewayField.commitEdit();
    			publicIpField.commitEdit();
    		}
    		catch (ParseException pe)
    		{
    			pe.printStackTrace();
    		}
    		TableUtil.CompleteEdits(this);
    		// Index 0 is the "< Choose >" placeholder, so a missing choice and the placeholder
    		// both fail.
    		if (interfaceBox.getSelectedItem() == null || interfaceBox.getSelectedIndex() <= 0)
    		{
    			selectComponentRow(interfaceBox);
    			return "Invalid Interface";
    		}
    		Phy phyIp = null;
    		// A Phy-backed entry supplies its name; any other entry is stored as its displayed
    		// text.
    		if ( (phyIp = interfaceBox.getSelectedPhy()) != null )
    		{
    			param.nodeInterface = phyIp.name;
    		}
    		else
    		{
    			param.nodeInterface = interfaceBox.getSelectedItem().toString();
    		}
    		param.ip = ipField.getText();
    		String ipResult;
    		if ((ipResult = IpCheckWidget.Validate(param.ip)) != null)
    		{
    			selectComponentRow(ipField);
    			return "Invalid Starting IP Address, " + ipResult;
    		}
    		// Fails whenever "the name contains v6" has the same result as IsIPv4Address. For
    		// example, "eth0v6" with an address IsIPv4Address accepts gives true == true and
    		// fails, while "eth0" with the same address gives false != true and passes.
    		if (param.nodeInterface.contains("v6") == IpCheckWidget.IsIPv4Address(param.ip))
    		{
    			selectComponentRow(ipField);
    			return "Invalid Starting IP Address, IP version doesn't match selected interface/subnet";
    		}
    		final Long nodeCount = nodeCountField.getLong();
    		if (nodeCount == null)
    		{
    			selectComponentRow(nodeCountField);
    			return "Invalid Number of Nodes";
    		}
    		param.numLinksOrNodes = nodeCount.intValue();
    		param.linkMultiplier = linkMultiplierField.getLong().intValue();
    		// Only Phy-backed interfaces are range-checked, over nodes times multiplier addresses:
    		// 10 nodes with multiplier 2 asks ContainedIn about 20 addresses from the starting IP.
    		if (phyIp != null && !IpCheckWidget.ContainedIn(phyIp.base, phyIp.numIps, param.ip, param.numLinksOrNodes * param.linkMultiplier))
    		{
    			selectComponentRow(ipField);
    			return "Starting IP is outside the subnet's range";
    		}
    		// An unchecked next hop is stored as an empty string, which loadNode reads back as
    		// unchecked.
    		if (nextHopCheck.isSelected())
    		{
    			param.nextHop = gatewayField.getText();
    			if ((ipResult = IpCheckWidget.Validate(param.nextHop)) != null)
    			{
    				selectComponentRow(gatewayField);
    				return "Invalid Gateway IP Address, " + ipResult;
    			}
    		}
    		else
    		{
    			param.nextHop = "";
    		}
    		// When unchecked, mac keeps its constructed value. The pattern needs six hex pairs,
    		// each separator a colon or hyphen checked on its own, so 00:1A-2b:3C:4d:5E matches.
    		if (macCheck.isSelected())
    		{
    			param.mac = macField.getText();
    			if (!param.mac.matches("([0-9a-fA-F][0-9a-fA-F][:\\-]){5}([0-9a-fA-F][0-9a-fA-F])"))
    			{
    				selectComponentRow(macField);
    				return "Invalid MAC Address";
    			}
    		}
    		// Index 0 means normal routing and leaves forcedEthInterface unset.
    		if (routingBox.getSelectedIndex() > 0)
    		{
    			param.forcedEthInterface = routingBox.getSelectedItem().toString();
    		}
    		// Reset first so the dynamic and unchecked paths save a zero ID and priority.
    		param.vlanId = 0;
    		param.vlanDynamic = 0;
    		param.userPriority = 0;
    		// A dynamic VLAN skips the ID, priority, increment and inner VLAN checks entirely.
    		if (vlanCheck.isSelected() && vlanDynamicCheck.isSelected())
    		{
    			param.vlanDynamic = 1;
    		}
    		else if (vlanCheck.isSelected())
    		{
    			Long l;
    			if (((l = vlanIdField.getLong()) == null) || l.longValue() < 1 || l.longValue() > 4095)
    			{
    				selectComponentRow(vlanIdField);
    				return "Invalid VLAN ID (1-4095)";
    			}
    			param.vlanId = l.intValue();
    			
    			if (((l = priorityField.getLong()) == null) || l.longValue() < 0 || l.longValue() > 7)
    			{
    				selectComponentRow(priorityField);
    				return "Invalid VLAN User Priority (0 (off)-7)";
    			}
    			param.userPriority = l.intValue();
    			
    			// This branch also requires the checkbox to be enabled, which updateEnabledStates
    			// allows only with more than one node. The count must lie between 2 and the node
    			// count, keep ID plus count within 4095, and divide the nodes evenly. For example,
    			// ID 4000 with 100 VLANs gives 4100 and fails; 12 nodes with 5 VLANs leaves 12 % 5
    			// = 2 and fails, while 4 VLANs passes and sets numVlan to 4.
    			if (vlanCheck.isSelected() && incrementVlanCheck.isSelected() && incrementVlanCheck.isEnabled())
    			{
    				if (((l = vlanCountField.getLong()) == null) || l.longValue() < 1 || l.longValue() > param.numLinksOrNodes)
    				{
    					selectComponentRow(vlanCountField);
    					return "Invalid Number of VLANS (1-" + param.numLinksOrNodes + ")";
    				}
    				
    				if (l.longValue() == 1)
    				{
    					selectComponentRow(vlanCountField);
    					return "To Increment VLAN ID's, the Number of VLANS must be greater than 1";
    				}
    				
    				if (param.vlanId + l.longValue() > 4095)
    				{
    					selectComponentRow(vlanCountField);
    					return "Starting VLAN ID + Number of VLANS exceeds max VLAN ID value (4095)";
    				}
    				
    				if (param.numLinksOrNodes % l.longValue() > 0)
    				{
    					selectComponentRow(vlanCountField);
    					return "Number of Nodes must be evenly divisible by Number of VLANs";
    				}
    				param.numVlan = l.intValue();
    				param.uniqueVlanAddr = uniqueAddrCheck.isSelected() && l.longValue() > 1;
    			}
    			else
    			{
    				param.numVlan = 1;
    				param.uniqueVlanAddr = false;
    			}
    			
    			param.innerVlanId = 0;
    			if (innerVlanCheck.isEnabled() && innerVlanCheck.isSelected())
    			{
    				if (((l = innerVlanIdField.getLong()) == null) || l.longValue() < 1 || l.longValue() > 4095)
    				{
    					selectComponentRow(innerVlanIdField);
    					return "Invalid Inner VLAN ID (1-4095)";
    				}
    				
    				param.innerVlanId = l.intValue();
    				// Tag type index 0 and out-of-range indexes leave vlanTagType at its
    				// constructed value.
    				if (vlanTagTypeBox.getSelectedIndex() > 0 && vlanTagTypeBox.getSelectedIndex() < TestNodeAdvDiag.VLAN_TAG_TYPES.length)
    				{
    					param.vlanTagType = vlanTagTypeBox.getSelectedIndex();
    				}
    			}
    		}
    		try
    		{
    			// The ValidationException message from getGTEandLTE is returned as is, and no row
    			// is selected for this failure.
    			param.mtu = (int)mtuField.getGTEandLTE("MTU Size (bytes)", 123L, 65535L).intValue();	
    		}
    		catch (ValidationException ve)
    		{
    			return ve.getMessage();
    		}
    		param.ethStats = ethStatsCheck.isSelected();
    		
    		// Public IP
    		param.publicIpEn = false;
    		param.publicIp = "";
    		// The address needs at least 5 characters, all hex digits, dots, colons or slashes.
    		// The pattern alone would accept an empty string, but the length test rejects it;
    		// "1.2.3" passes both tests.
    		if (publicIpCheck.isSelected())
    		{
    			param.publicIpEn = true;
    			final String pIp = publicIpField.getString();
    			if (pIp == null || pIp.length() < 5 || !pIp.matches("[0-9a-fA-F.:/]*"))
    			{
    				selectComponentRow(publicIpField);
    				return "Invalid Starting Public IP";
    			}
    			param.publicIp = pIp;
    		}
    		return null;
    	}    	
    	
    	/**
    	 * For each row, sets the editor component's state, names the component with its row index,
    	 * and stores the displayed value in column 1 of the model. Each setValueAt fires an update
    	 * that runs updateEnabledStates on partly loaded state, and the final call at the end
    	 * settles the flags.
    	 */
    	public final void loadNode(int type, P_TestNode n)
    	{
    		readOnly = 0;
    		// Tries to match a Phy by name first; if none matches, the raw name is selected as a
    		// plain item.
    		interfaceBox.setSelectedPhy(n.nodeInterface);
    		if (interfaceBox.getSelectedPhy() == null)
    		{
    			interfaceBox.setSelectedItem(n.nodeInterface);
    		}
    		// Names are assigned here, not in the constructor, so before the first load
    		// selectComponentRow and setRowEnabled skip these components because their names are
    		// null.
    		interfaceBox.setName("0");
    		setValueAt(n.nodeInterface, 0, 1);
    		ipField.setText(n.ip);
    		ipField.setName("1");
    		setValueAt(n.ip, 1, 1);
    		nodeCountField.setValue((long)n.numLinksOrNodes);
    		nodeCountField.setName("2");
    		setValueAt((long)n.numLinksOrNodes, 2, 1);
    		linkMultiplierField.setValue((long)n.linkMultiplier);
    		
    		nextHopCheck.setSelected(n.nextHop != null && n.nextHop.length() > 0);
    		nextHopCheck.setName("3");
    		if (nextHopCheck.isSelected())
    		{
    			gatewayField.setText(n.nextHop);
    			setValueAt(Boolean.TRUE, 3, 1);
    		}
    		else
    		{
    			setValueAt(Boolean.FALSE, 3, 1);
    		}
    		gatewayField.setName("4");
    		setValueAt(n.nextHop, 4, 1);
    		// Falls back to normal routing when the saved port is empty or not in the list; the
    		// loop stops at the first equal entry.
    		routingBox.setSelectedIndex(0);
    		if (n.forcedEthInterface != null && n.forcedEthInterface.length() > 0)
    		{
    			for (int t = 0; t < routingBox.getItemCount(); ++t)
    			{
    				if (n.forcedEthInterface.equals(routingBox.getItemAt(t)))
    				{
    					routingBox.setSelectedIndex(t);
    					break;
    				}
    			}
    		}
    		routingBox.setName("5");
    		setValueAt(routingBox.getSelectedItem(), 5, 1);
    		macCheck.setName("6");
    		macCheck.setSelected(n.mac != null && n.mac.length() > 0);
    		if (macCheck.isSelected())
    		{
    			macField.setText(n.mac);
    			setValueAt(Boolean.TRUE, 6, 1);
    		}
    		else
    		{
    			setValueAt(Boolean.FALSE, 6, 1);
    		}
    		macField.setName("7");
    		setValueAt(n.mac, 7, 1);
    		// A zero ID shows as 1, so turning VLAN on starts from a valid ID; a dynamic VLAN
    		// alone also checks the box.
    		vlanCheck.setSelected(n.vlanId != 0 || n.vlanDynamic != 0);
    		if (n.vlanId != 0)
    		{
    			vlanIdField.setValue((long)n.vlanId);
    		}
    		else
    		{
    			vlanIdField.setValue((long)1);
    		}
    		vlanDynamicCheck.setSelected(n.vlanDynamic != 0);
    		innerVlanCheck.setSelected(n.innerVlanId != 0);
    		if (n.innerVlanId != 0)
    		{
    			innerVlanIdField.setValue((long)n.innerVlanId);
    			if ( n.vlanTagType > 0 && n.vlanTagType < TestNodeAdvDiag.VLAN_TAG_TYPES.length)
    			{
    				vlanTagTypeBox.setSelectedIndex(n.vlanTagType);
    			}
    		}
    		else
    		{
    			innerVlanIdField.setValue((long)1);
    		}
    		
    		mtuField.setValue((long)n.mtu);
    		
    		vlanCheck.setName("8");
    		// Writes 1 into row 10, the "-Vlan ID" row that matches vlanIdField's name, when VLAN
    		// is checked while the ID reads 0.
    		vlanCheck.addActionListener(new ActionListener()
    		{
    			private int rowIndex = 10;
    			@Override
				public final void actionPerformed(ActionEvent e)
    			{
    				if (vlanCheck.isSelected() && vlanIdField.getLong().longValue() == 0)
    				{
    					setValueAt(1L, rowIndex, 1);
    				}
    			}
    		});
    		setValueAt(vlanCheck.isSelected(), 8, 1);
    		
    		vlanDynamicCheck.setName("9");
    		setValueAt(vlanDynamicCheck.isSelected(), 9, 1);
    		
    		vlanIdField.setName("10");
    		setValueAt(vlanIdField.getLong(), 10, 1);
    	
    		priorityField.setName("11");
    		priorityField.setValue((long)n.userPriority);
    		setValueAt((long)n.userPriority, 11, 1);
    		
    		incrementVlanCheck.setName("12");
    		// Increment shows as checked only when more than one VLAN was saved; unique addressing
    		// also requires it to be checked.
    		incrementVlanCheck.setSelected(n.numVlan > 1);
    		setValueAt(incrementVlanCheck.isSelected(), 12, 1);
    		
    		vlanCountField.setName("13");
    		vlanCountField.setValue((long)n.numVlan);
    		setValueAt((long)n.numVlan, 13, 1);
    		
            uniqueAddrCheck.setName("14");
    		uniqueAddrCheck.setSelected(n.uniqueVlanAddr && incrementVlanCheck.isSelected());
    		setValueAt(uniqueAddrCheck.isSelected(), 14, 1);
    		
    		innerVlanCheck.setName("15");
    		innerVlanCheck.addActionListener(new ActionListener()
    		{
    			private int rowIndex = 16;
    			
    			@Override
				public final void actionPerformed(ActionEvent e)
    			{
    				if (innerVlanCheck.isSelected() && innerVlanIdField.getLong().longValue() == 0)
    				{
    					setValueAt(1L, rowIndex, 1);
    				}
    			}
    		});
    		// Row 16 shows 1 when no inner ID is saved, matching the field's default.
    		if (n.innerVlanId <= 0)
    		{
    			setValueAt(Boolean.FALSE, 15, 1);
    			setValueAt(1L, 16, 1);
    		}
    		else
    		{
    			setValueAt(Boolean.TRUE, 15, 1);
    			setValueAt((long)n.innerVlanId, 16, 1);
    		}
    		innerVlanIdField.setName("16");
    		
    		vlanTagTypeBox.setName("17");
    		// A tag type outside the array shows the first entry in the row, while
    		// vlanTagTypeBox's selection is changed above only for in-range types greater than 0.
    		if (n.vlanTagType < 0 || n.vlanTagType >= TestNodeAdvDiag.VLAN_TAG_TYPES.length)
    		{
    			setValueAt(TestNodeAdvDiag.VLAN_TAG_TYPES[0], 17, 1);
    		}
    		else
    		{
                setValueAt(TestNodeAdvDiag.VLAN_TAG_TYPES[n.vlanTagType], 17, 1);
    		}
    		
            mtuField.setName("18");
            setValueAt((long)n.mtu, 18, 1);
            
    		ethStatsCheck.setName("19");
    		ethStatsCheck.setSelected(n.ethStats);
    		setValueAt(ethStatsCheck.isSelected(), 19, 1);
    		
    		publicIpCheck.setName("20");
    		publicIpCheck.setSelected(n.publicIpEn);
    		setValueAt(n.publicIpEn, 20, 1);
    		publicIpField.setName("21");
    		publicIpField.setValue(n.publicIp);
    		setValueAt(n.publicIp, 21, 1);
            
    		// The final recompute makes the enabled flags reflect the fully loaded state.
    		updateEnabledStates();
    	}

    	/**
    	 * Sets each dependent component's enabled state from the checkboxes it depends on, then
    	 * copies it into the model's row flag with setRowEnabled. Keeping that order means
    	 * isCellEditable and the renderers follow the components. With readOnly nonzero, every row
    	 * flag becomes false, so no value cell can be edited.
    	 */
    	private void updateEnabledStates()
    	{
    		if (readOnly != 0)
    		{
    			for (int t = 0; t < model.rowEnabled.size(); ++t)
    			{
    				model.rowEnabled.set(t, Boolean.FALSE);
    			}
    			macCheck.setEnabled(false);
    			macField.setEnabled(false);
    			nextHopCheck.setEnabled(false);
    			gatewayField.setEnabled(false);
    			vlanCheck.setEnabled(false);
    			vlanDynamicCheck.setEnabled(false);
    			vlanIdField.setEnabled(false);
    			incrementVlanCheck.setEnabled(false);
    			vlanCountField.setEnabled(false);
    			priorityField.setEnabled(false);
    			uniqueAddrCheck.setEnabled(false);
    			mtuField.setEnabled(false);
    			ethStatsCheck.setEnabled(false);
    			publicIpCheck.setEnabled(false);
    			publicIpField.setEnabled(false);
    		}
    		else
    		{
	    		gatewayField.setEnabled(nextHopCheck.isSelected());
	    		model.setRowEnabled(gatewayField);
	    		macField.setEnabled(macCheck.isSelected());
	    		model.setRowEnabled(macField);
	    		// The VLAN ID, priority, increment and inner VLAN rows all need VLAN checked and
	    		// dynamic off.
	    		vlanIdField.setEnabled(vlanCheck.isSelected() && !vlanDynamicCheck.isSelected());
	    		model.setRowEnabled(vlanIdField);
	    		priorityField.setEnabled(vlanIdField.isEnabled());
	    		model.setRowEnabled(priorityField);
	    		// Incrementing needs more than one node; an empty node count leaves it disabled.
	    		incrementVlanCheck.setEnabled(vlanCheck.isSelected() && !vlanDynamicCheck.isSelected() && nodeCountField.getLong() != null && nodeCountField.getLong() > 1);
	    		model.setRowEnabled(incrementVlanCheck);
	    		vlanCountField.setEnabled(incrementVlanCheck.isEnabled() && incrementVlanCheck.isSelected());
	    		model.setRowEnabled(vlanCountField);
	    		// Starts at 1 so unique addressing stays off unless a usable count above 1 is
	    		// read. nodeCountField.getLong() is non-null in the range test because
	    		// vlanCountField can only be enabled through incrementVlanCheck, which requires a
	    		// node count above 1. Example: 8 nodes with count 4 enables unique addresses;
	    		// count 10 is out of range, becomes 1 and disables it.
	    		Long l = 1L;
	    		if (vlanCountField.isEnabled())
	    		{
		    		try
					{
						vlanCountField.commitEdit();
						l = vlanCountField.getLong();
						if (l == null || l < 1 || l > nodeCountField.getLong())
						{
							l = 1L;
						}
					}
					catch (ParseException e)
					{
						l = 1L;
					}
	    		}
	    		uniqueAddrCheck.setEnabled(incrementVlanCheck.isEnabled() && incrementVlanCheck.isSelected() && l > 1);
	    		model.setRowEnabled(uniqueAddrCheck);
	    		innerVlanCheck.setEnabled(vlanCheck.isSelected() && !vlanDynamicCheck.isSelected());
	    		model.setRowEnabled(innerVlanCheck);
	    		innerVlanIdField.setEnabled(innerVlanCheck.isSelected() && innerVlanCheck.isEnabled());
	    		model.setRowEnabled(innerVlanIdField);
	    		vlanTagTypeBox.setEnabled(innerVlanCheck.isEnabled() && innerVlanCheck.isSelected());
	    		model.setRowEnabled(vlanTagTypeBox);
	    		mtuField.setEnabled(true);
	    		model.setRowEnabled(mtuField);
	    		ethStatsCheck.setEnabled(true);
	    		model.setRowEnabled(ethStatsCheck);
	    		publicIpCheck.setEnabled(true);
	    		model.setRowEnabled(publicIpCheck);
	    		publicIpField.setEnabled(publicIpCheck.isSelected() && publicIpCheck.isEnabled());
	    		model.setRowEnabled(publicIpField);
    		}
    	}
    	
    	/**
    	 * Component names hold row indexes, so the name "13" selects the "# of Vlans" row; unnamed
    	 * components select nothing.
    	 */
    	private void selectComponentRow(Component c)
    	{
    		if (c.getName() != null)
    		{
    			final short v = Short.parseShort(c.getName());
    			setRowSelectionInterval(v, v);
    		}
    	}

		/**
		 * Every model setValueAt fires a full data change of type UPDATE, so any cell edit
		 * recomputes the enabled states. The null check covers calls made during JTable's own
		 * construction, before the model field is set.
		 */
		@Override
		public final void tableChanged(TableModelEvent e)
		{
			super.tableChanged(e);
            if (e.getType() == TableModelEvent.UPDATE && model != null)
            {
            	updateEnabledStates();
            }
		}
		
        /**
         * All Boolean cells share one checkbox renderer, whose enabled state is set from the row's
         * flag just before each use; every other cell gets EnabledCellRenderer.
         */
        public final TableCellRenderer getCellRenderer(int row, int column)
        {
        	Object value = getValueAt(row, column);
        	if (value instanceof Boolean) 
        	{
        	    this.checkRenderer.setEnabled(model.rowEnabled.get(row).booleanValue());
        	    return this.checkRenderer;
        	}
        	return this.defaultRenderer;
        }
        
   	    /**
   	     * Chooses the editor by the row's label in column 0, so renaming a row in ParamTableModel
   	     * needs the same string here, or that row falls through to the default editor. Returns
   	     * null for a null label.
   	     */
   	    public final TableCellEditor getCellEditor(int row, int column)
   	    {
   	    	if (column == 0) return super.getCellEditor(row, column);
   	    	String lookup = (String)getValueAt(row, 0);
   	    	if (lookup == null) return null;
   	    	
   	    	if ("Interface".equals(lookup))
   	    	{
   	    		return new DefaultCellEditor(interfaceBox);
   	    	}
   	    	if ("Starting IP Address".equals(lookup))
   	    	{
   	    		return ipEditor;
   	    	}
   	    	if ("Number of Nodes".equals(lookup))
   	    	{
   	    		return nodeCountEditor;
   	    	}
   	    	if ("Specify Next Hop".equals(lookup))
   	    	{
   	    		return new DefaultCellEditor(nextHopCheck);
   	    	}
   	    	if ("Gateway IP Address".equals(lookup))
   	    	{
   	    		return gatewayEditor;
   	    	}
   	    	if ("Outbound Traffic Port".equals(lookup))
   	    	{
   	    		return new DefaultCellEditor(routingBox);
   	    	}
   	    	if ("Specify MAC".equals(lookup))
   	    	{
   	    		return new DefaultCellEditor(macCheck);
   	    	}
   	    	if ("MAC Address".equals(lookup))
   	    	{
   	    		return macEditor;
   	    	}
   	    	if ("Vlan".equals(lookup))
   	    	{
   	    		return new DefaultCellEditor(vlanCheck);
   	    	}
   	    	if ("Vlan Dynamic".equals(lookup))
   	    	{
   	    		return new DefaultCellEditor(vlanDynamicCheck);
   	    	}
   	    	if ("-Vlan ID".equals(lookup))
   	    	{
   	    		return vlanIdEditor;
   	    	}
   	    	if ("-User Priority".equals(lookup))
   	    	{
   	    		return priorityEditor;
   	    	}
   	    	if ("Inner Vlan".equals(lookup))
   	    	{
   	    		return new DefaultCellEditor(innerVlanCheck);
   	    	}	
   	    	if ("-Inner Vlan ID".equals(lookup))
   	    	{
   	    		return innerVlanIdEditor;
   	    	}
   	    	if ("Vlan Tag Type".equals(lookup))
   	    	{
   	    		return new DefaultCellEditor(vlanTagTypeBox);
   	    	}
   	    	if ("Increment Vlan".equals(lookup))
   	    	{
   	    		return new DefaultCellEditor(incrementVlanCheck);
   	    	}	
   	    	if ("# of Vlans".equals(lookup))
   	    	{
   	    		return vlanCountEditor;
   	    	}
            if ("Unique Addresses".equals(lookup))
            {
            	return new DefaultCellEditor(uniqueAddrCheck);
            }
   	    	if ("MTU Size (bytes)".equals(lookup))
   	    	{
   	    		return mtuEditor;
   	    	}
   	    	if ("ETH Stats".equals(lookup))
   	    	{
   	    		return new DefaultCellEditor(ethStatsCheck);
   	    	}
           	if ("Use Public IP Address".equals(lookup))
           	{
           		return new DefaultCellEditor(publicIpCheck);
           	}
           	if ("-Starting Address".equals(lookup))
           	{
           		return publicIpEditor;
           	}
   	    	return super.getCellEditor(row, column);
   	    }
    }
    

    /**
     * Keeps three parallel lists indexed by row, and addRow appends to all three so they stay the
     * same length. The order of the addRow calls fixes the row indexes that the component names
     * and loadNode's setValueAt calls rely on.
     */
    final class ParamTableModel extends AbstractTableModel
    {
    	private ArrayList<String> rowNames = new ArrayList<String>();
    	private ArrayList<Object> rowValues = new ArrayList<Object>();
    	/**
    	 * Shared by reference with EnabledCellRenderer and written by setRowEnabled and by the
    	 * read-only branch of updateEnabledStates.
    	 */
    	final ArrayList<Boolean> rowEnabled =  new ArrayList<Boolean>();
    	
    	ParamTableModel()
    	{
    		super();
    		addRow("Interface");
    		addRow("Starting IP Address");
    		addRow("Number of Nodes");
    		addRow("Specify Next Hop");
    		addRow("Gateway IP Address");
    		addRow("Outbound Traffic Port");
    		addRow("Specify MAC");
    		addRow("MAC Address");
    		addRow("Vlan");
    		addRow("Vlan Dynamic");
    		addRow("-Vlan ID");
    		addRow("-User Priority");
    		addRow("Increment Vlan");
    		addRow("# of Vlans");
    		addRow("Unique Addresses");
    		addRow("Inner Vlan");
    		addRow("-Inner Vlan ID");
    		addRow("Vlan Tag Type");
    		addRow("MTU Size (bytes)");
    		addRow("ETH Stats");
    		addRow("Use Public IP Address");
    		addRow("-Starting Address");
    	}
    	
    	private final void addRow(String rowName)
    	{
    		rowNames.add(rowName);
    		rowValues.add("");
    		rowEnabled.add(Boolean.TRUE);
    	}
    	
    	/**
    	 * Does nothing for unnamed components; otherwise the name must parse as a row index within
    	 * the list.
    	 */
    	final void setRowEnabled(Component c) 
    	{
    		if (c.getName() != null)
    		{
    			rowEnabled.set(Short.parseShort(c.getName()), c.isEnabled());
    		}
    	}
    	
		@Override
		public final int getColumnCount()
		{
			return 2;
		}

		@Override
		public final int getRowCount()
		{
			return rowNames.size();
		}

		@Override
		public final Object getValueAt(int row, int col)
		{
			if (col == 0) return rowNames.get(row);
			else return rowValues.get(row);
		}
	    
	    @Override
		public final boolean isCellEditable(int row, int col) 
	    {
	        // Labels are never editable; value cells follow the row's enabled flag.
	        if (col == 0) return false;
			return rowEnabled.get(row).booleanValue();
	    }

	    @Override
		public final Class<?> getColumnClass(int col) 
	    {
	        // Takes the class of row 0's current value, which starts as an empty string.
	        return getValueAt(0, col).getClass();
	    }
	    
		@Override
		public final void setValueAt(Object value, int row, int col)
		{
			try
			{
				// Only column 1 is stored; the full data-changed event makes the table recompute
				// enabled states. Exceptions, such as one from an out-of-range row, are printed
				// and dropped.
				if (col == 1)
				{
					rowValues.set(row, value);
					fireTableDataChanged();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
	    @Override
		public final String getColumnName(int col) 
	    {
	    	// NodeParamTable's constructor sets its own header values on the column model, and the
	    	// header shows those instead.
	    	return (col == 0) ? "Field" : "Value";
	    }
    }
    
    /**
     * Shows as checked only for Boolean.TRUE. It takes the background the default renderer would
     * use, so checkbox cells get the same selection highlight as text cells.
     */
    final class CheckBoxRenderer extends JCheckBox implements TableCellRenderer
	{
		private DefaultTableCellRenderer baseRenderer = new DefaultTableCellRenderer();
		
		public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			setSelected(value != null && Boolean.TRUE.equals(value));
			setBackground(baseRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column).getBackground());
			return this;
		}
	}
    
    
	/**
	 * Holds the same list the model updates, so each paint uses the current flag, and rows whose
	 * flag is false are drawn disabled.
	 */
	final class EnabledCellRenderer extends DefaultTableCellRenderer
	{
		private ArrayList<Boolean> enabledFlags;
		
		EnabledCellRenderer(ArrayList<Boolean> arg)
		{
			super();
			enabledFlags = arg;
		}
		
		public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column).setEnabled(enabledFlags.get(row).booleanValue());
			return this;
		}
	}
}
