package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.testcase.P_WifiNode.WifiType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public final class WifiNodePane extends JPanel implements ModelWidgetInterface, ActionListener
{
  public static final String AVAILABILITY_CHANGED = "AVAILABILITY";
  public static final String CHANNEL_CHANGED = "CHANNEL";
  public static final String BAND_CHANGED = "BAND";
  public static final String QUERY_SSID_BSSID_APN_INFO = "QUERY_SSID_BSSIDS";

  public static final class Attr
  {
    public boolean isAp = false;
    public boolean isEditor = false;
  }
  private final Attr attr;

  /*****************
   * Instance Members
   *****************/
  private boolean widgetEnabled = true;
  private String mapKey = null;
  private HashSet<WifiPhy> physInTest = null;
  private TasInterface tasInterface;
  private String[][] ssidBssidApnInfo = new String[0][];

  private static final String[] columnNames = {"Interface", "Include", "Supported Protocols", "Type", "Band(s)", "BW", "Channel", "Power Level", "Ant 1", "Ant 2", "Ant 3", "Ant 4", "MCS Index", "Guard"};
  private final WifiNodeTableModel tableModel;

  // UI Controls
  public final JScrollPane scrollPane = new JScrollPane();
  public final WifiNodeTable table = new WifiNodeTable();

  private final JComboBox antennaModeCombo = new JComboBox(P_WifiNode.ANTENNA_MODES);
  private final TableCellEditor antennaModeEditor = new DefaultCellEditor(antennaModeCombo);

  private final JComboBox channelCombo = new JComboBox();
  private final TableCellEditor channelEditor = new DefaultCellEditor(channelCombo);
  
  private final JComboBox powerLevelCombo = new JComboBox(P_WifiNode.POWER_LEVELS);
  private final TableCellEditor powerLevelEditor = new DefaultCellEditor(powerLevelCombo);
  
  private ActionListener actionListener = null;

  private ArrayList<WifiPhy> phys = new ArrayList<WifiPhy>();
  private final ArrayList<WifiType[]> rowTypes = new ArrayList<WifiType[]>();
  
  private final JComboBox typeCombo = new JComboBox(P_WifiNode.WIFI_TC_TYPES);
  private final TableCellEditor typeEditor = new DefaultCellEditor(typeCombo);
  
  private final JComboBox bandCombo = new JComboBox();
  private final TableCellEditor bandEditor = new DefaultCellEditor(bandCombo);
  
  private final JComboBox bandwidthCombo = new JComboBox();
  private final TableCellEditor bandwidthEditor = new DefaultCellEditor(bandwidthCombo);
  
  private final JComboBox mcsCombo = new JComboBox(P_WifiNode.MCS_AUTO_TO_20);
  private final TableCellEditor mcsEditor = new DefaultCellEditor(mcsCombo);
  
  private final JComboBox guardCombo = new JComboBox(P_WifiNode.GUARD_AUTO);
  private final TableCellEditor guardEditor = new DefaultCellEditor(guardCombo);
  
  private final JButton scanButton = new JButton("<html>S<br/>c<br/>a<br/>n</html>");

  @Deprecated
  public WifiNodePane()
  {
    this(new Attr());
  }

  /**
   * Constructor
   */
  public WifiNodePane(Attr attr)
  {
    this.attr = attr;
    
    tableModel = new WifiNodeTableModel(columnNames);
    table.setModel(tableModel);

    table.setModel(tableModel);
    table.getTableHeader().setReorderingAllowed(false);
    table.getTableHeader().setResizingAllowed(false);
    table.setRowHeight(18);

    // Interface
    TableColumn column = table.getColumnModel().getColumn(0);
    column.setPreferredWidth(55);

    // Include
    column = table.getColumnModel().getColumn(1);
    if (this.attr.isEditor) {
        column.setMinWidth(0);
        column.setMaxWidth(0);
        column.setPreferredWidth(0);    	
    }
    else {
    	column.setPreferredWidth(50);
    }
    column.setCellRenderer(new AlternatingRenderer());

    // Supported Types
    column = table.getColumnModel().getColumn(2);
    column.setMinWidth(0);
    column.setMaxWidth(0);
    column.setPreferredWidth(0);

    // Type
    column = table.getColumnModel().getColumn(3);
    column.setPreferredWidth(65);

    // Band
    column = table.getColumnModel().getColumn(4);
    column.setPreferredWidth(55);

    // BW
    column = table.getColumnModel().getColumn(5);
    if (this.attr.isAp || this.attr.isEditor) {
    	column.setPreferredWidth(55);
    }
    else {
        column.setMinWidth(0);
        column.setMaxWidth(0);
        column.setPreferredWidth(0);
    }

    // Channel
    column = table.getColumnModel().getColumn(6);
    if (this.attr.isAp || this.attr.isEditor) {
    	column.setPreferredWidth(65);
    }
    else {
        column.setMinWidth(0);
        column.setMaxWidth(0);
        column.setPreferredWidth(0);
    }

    // Power Level
    column = table.getColumnModel().getColumn(7);
    column.setPreferredWidth(80);

    // Antenna 1 Mode
    column = table.getColumnModel().getColumn(8);
    column.setPreferredWidth(40);

    // Antenna 2 Mode
    column = table.getColumnModel().getColumn(9);
    column.setPreferredWidth(40);

    // Antenna 3 Mode
    column = table.getColumnModel().getColumn(10);
    column.setPreferredWidth(40);

    // Antenna 4 Mode
    column = table.getColumnModel().getColumn(11);
    column.setPreferredWidth(40);

    // MCS
    column = table.getColumnModel().getColumn(12);
    column.setPreferredWidth(80);

    // Guard Interval
    column = table.getColumnModel().getColumn(13);
    column.setPreferredWidth(60);

    // Cell renderer for most columns
    for(int i=0; i < table.getColumnCount(); i++)
    {
      column = table.getColumnModel().getColumn(i);
      column.setCellRenderer(new AlternatingRenderer());
    }

    try
    {
      final WifiNodePane pane = this;
      setLayout(null);
      pane.setPreferredSize(new Dimension(780, 110));

      StyleUtil.Apply(scrollPane);
      scrollPane.setBounds(25, 5, 760, 100);
      pane.add(scrollPane);
      scrollPane.setViewportView(table);

      table.setFont(StyleUtil.MAIN_FONT);
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent event)
        {
          scanButton.setEnabled(table.getSelectedRowCount() == 1);
        }
      });
      
      pane.add(scanButton);
      scanButton.setBounds(0, 5, 25, 100);
      scanButton.addActionListener(pane);
      scanButton.setEnabled(false);

      StyleUtil.Apply(scanButton);
      StyleUtil.Apply(guardCombo);
      StyleUtil.Apply(mcsCombo);
      StyleUtil.Apply(antennaModeCombo);
      StyleUtil.Apply(channelCombo);
      StyleUtil.Apply(powerLevelCombo);
      StyleUtil.Apply(typeCombo);
      StyleUtil.Apply(bandCombo);
      StyleUtil.Apply(bandwidthCombo);
    }
    catch(Throwable e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Handles an object changing size (rows of info)
   * 
   * @param aMapKey MapKey for this instance
   * @param allPhys List of all physical interfaces which are currently active on the system
   */
  @Deprecated 
  public void setWidgetInfo(String aMapKey, ArrayList<WifiPhy> allPhys)
  {
    mapKey = aMapKey;
    phys = allPhys;

    // No TAS interface here, so scanning is not available
    scanButton.setVisible(false);

    // Setup the rows
    rebuildRows();
  }
  
  /**
   * Handles an object changing size (rows of info)
   * 
   * @param aMapKey MapKey for this instance
   * @param allPhys List of all physical interfaces which are currently active on the system
   * @param tas TAS Interface, if null then scanning is not supported
   */
  public void setWidgetInfo(String aMapKey, ArrayList<WifiPhy> allPhys, TasInterface tas)
  {
    mapKey = aMapKey;
    phys = allPhys;
    tasInterface = tas;

    // Scanning is available only when a TAS interface is supplied
    scanButton.setVisible(tasInterface != null);

    // Setup the rows
    rebuildRows();
  }
  
  /**
   * Register an action listener
   * @param listener Listener to register
   */
  public void addActionListener(ActionListener listener)
  {
    this.actionListener = listener;
  }
  
  /**
   * Sets the SSID/BSSID/AP Name info
   * 
   * @param data 2D Array of data
   */
  public void updateSsidBssidApnInfo(String[][] data)
  {
    this.ssidBssidApnInfo = data;
  }

  /**
   * Sets the widget's availability and whether or not it is editable
   * 
   * @param enabled Set to true if enabled
   * @param editable Set to true if editable
   */
  public void setWidgetEnabled(boolean enabled, boolean editable)
  {
    widgetEnabled = enabled && editable;
    super.setEnabled(widgetEnabled);
  }

  /**
   * Sets the PHYs that are included in the test
   * 
   * @param pInTest PHYs considered to be active in the test
   */
  public void setPhysInTest(HashSet<WifiPhy> pInTest)
  {
    physInTest = pInTest;
  }

  public void updateDisplay(Map data)
  {
	this.set(data);
  }
  
  /**
   * Sets the value in the form
   * 
   * @param node Node whose settings are displayed
   */
  public void set(P_WifiNode node)
  {
	applyNode(node, true);
  }
  
  private void applyNode(P_WifiNode node, boolean fromNode)
  {
	    for(int n = 0; n < node.list.size(); n++)
	    {
	        
	    	if (tasInterface != null) {
	    		scrollPane.setBounds(25, 5, 760, scrollPane.getBounds().height);
	    		scanButton.setBounds(0, 5, 25, scrollPane.getBounds().height);
	    	}
	    	
	      for(int i = 0; i < phys.size(); i++)
	      {
	        WifiPhy phy = phys.get(i);
	        if (phy.id.equals(node.list.get(n).id))
	        {
	          WifiType type = P_WifiNode.GetType(node.list.get(n).type, phy.cardType);
	          if (type == null)
	          {
	            // If type in test case does not exist in the list of this card's types then choose the first type of the card
	            type = rowTypes.get(i)[0];
	          }

	          // If the saved Type exists within the list of supported types, then enable and set the current values otherwise reset them
	          if (ValueInList(type.name, phy.protocols))
	          {
	            // Enable the row
	            tableModel.setValueAt(Boolean.TRUE, i, 1);

	            // Set the TYPE
	            tableModel.setValueAt(type, i, 3);

	            // For APs loaded from a saved map, only apply the BAND, BW and CHANNEL values supported by the type
	            if (!fromNode && attr.isAp)
	            {
	            	String[] supportedBands = type.getBandNames(true);
	            	if (ValueInList(node.list.get(n).band, supportedBands)) {
	            		// BAND
	            		tableModel.setValueAt(node.list.get(n).band, i, 4);

	            		// BW	
	            		String[] supportedBws = type.getBwOptions(node.list.get(n).band);
	            		if (ValueInList(node.list.get(n).bw, supportedBws)) {
	            			tableModel.setValueAt(node.list.get(n).bw, i, 5);

	            			// Channel
	            			String[] supportedChannels = type.getChannelList(node.list.get(n).band, node.list.get(n).bw);
	            			if (ValueInList(node.list.get(n).channel, supportedChannels)) {
	            				tableModel.setValueAt(node.list.get(n).channel, i, 6);
	            			}
	            		}
	            	}
	            }
	            else
	            {
	              // Otherwise apply the saved BAND, BW and CHANNEL directly
	              tableModel.setValueAt(node.list.get(n).band, i, 4);
	              tableModel.setValueAt(node.list.get(n).bw, i, 5);
	              tableModel.setValueAt(node.list.get(n).channel, i, 6);
	            }
	          }
	          else
	          {
	            // Uncheck the row
	            tableModel.setValueAt(Boolean.FALSE, i, 1);

	            // Set the BAND, BW and CHANNEL to empty since this information isn't needed at this point
	            tableModel.setValueAt(null, i, 3);
	            tableModel.setValueAt("", i, 4);
	            tableModel.setValueAt("", i, 5);
	          }

	          // Setup the POWER LEVEL
	          NVPair val = Find(P_WifiNode.POWER_LEVELS, node.list.get(n).pwrLvl);
	          if (val == null)
	          {
	            val = P_WifiNode.PWR_LVL_MAX;
	          }
	          tableModel.setValueAt(val, i, 7);

	          // ANT 1 MODE
	          tableModel.setValueAt(node.list.get(n).ant1Mode, i, 8);

	          // ANT 2 MODE
	          String state = "Off";
	          if (phy.numAntenna > 1) {
	        	  state = node.list.get(n).ant2Mode;
	          } 
	          tableModel.setValueAt(state, i, 9);
	          
	          // ANT 3 MODE
	          state = "Off";
	          if (phy.numAntenna > 2) {
	        	 state = node.list.get(n).ant3Mode;
	          }
	          tableModel.setValueAt(state, i, 10);

	          // ANT 4 MODE
	          state = "Off";
	          if (phy.numAntenna > 3) {
	        	  state = node.list.get(n).ant4Mode;
	          }
	          tableModel.setValueAt(state, i, 11);

	          // MCS
	          int ants = table.getAntennaCountForRow(i, phy.numAntenna);
	          NVPair[] mcsList = P_WifiNode.GetMcsSet(type.name, phy.cardType, ants);

	          val = Find(mcsList, node.list.get(n).mcsIndex);
	          if (val == null) {
	        	  // A saved MCS that is not in the current set falls back to the first entry,
	        	  // which assumes the set is never empty.
	        	  val = mcsList[0];
	          } 
	          tableModel.setValueAt(val, i, 12);

	          // GUARD INTERVAL
	          NVPair[] giList = P_WifiNode.GetGuardIntervalSet(type.name, phy.cardType);
	          val = Find(giList, node.list.get(n).gi);
          	  	
	          if (val == null) {
	        	  val = giList[0];
	          }
	          tableModel.setValueAt(val, i, 13);

	          break;
	        }
	      }
	    }
	    
	    // Tell everyone about the possible antenna change
	    fireAvailabilityChanged();
  }

  /**
   * Sets the value in the form
   * 
   * @param mapKeyOwner Map that holds the values for this widget
   */
  public void set(Map mapKeyOwner)
  {
    setEnabled(widgetEnabled);
    P_WifiNode node = DataUtil.GetP_WifiNode(mapKeyOwner.get(mapKey));
    if (node != null)
    {
      applyNode(node, false);
    }
  }

  /**
   * Validates the form
   * 
   * @param data This map that holds input values
   * @return An error String or null
   */
  public String validate(Map data)
  {
    return validate(data, physInTest);
  }

  public String validate(Map data, HashSet<WifiPhy> activeInTest)
  {
    // Any open cell edit is committed first, so validation and buildNode see the value the user
    // typed in.
    TableUtil.CompleteEdits(table);

    for(int i = 0; i < tableModel.getRowCount(); i++)
    {
      Object chked = tableModel.getValueAt(i, 1);
      if (Boolean.TRUE.equals(chked))
      {
        WifiPhy phy = phys.get(i);

        WifiType type = table.getTypeForRow(i);
        if ((type == null) || (!ValueInList(type.name, phy.protocols)))
        {
          table.setRowSelectionInterval(i, i);
          return phy.getName() + " - Invalid Type";
        }

        // BAND
        String band = TableUtil.GetStringAt(tableModel, i, 4);
        String[] validBands = type.getBandNames(attr.isAp);
        if (!ValueInList(band, validBands))
        {
          table.setRowSelectionInterval(i, i);
          return phy.getName() + " - Invalid Band";
        }
        
        if( attr.isAp )
        {
        
        	// BW
        	String bw = TableUtil.GetStringAt(tableModel, i, 5);
        	String[] validBws = type.getBwOptions(band);
        	if (!ValueInList(bw, validBws))
        	{
        		table.setRowSelectionInterval(i, i);
        		return phy.getName() + " - Invalid Bandwidth";
        	}

        	// CHANNEL
        	String channel = TableUtil.GetStringAt(tableModel, i, 6);
        	String[] validChannels = type.getChannelList(band, bw);
        	if (!ValueInList(channel, validChannels))
        	{
        		table.setRowSelectionInterval(i, i);
        		return phy.getName() + " - Invalid Channel";
        	}
        }

        // Power level
        Object pwrLvl = tableModel.getValueAt(i, 7);
        if (pwrLvl == null || !(pwrLvl instanceof NVPair) )
        {
          table.setRowSelectionInterval(i, i);
          return phy.getName() + " - Invalid Power Level";
        }
        if( !ValueInList(((NVPair)pwrLvl).value, P_WifiNode.POWER_LEVELS))
        {
            table.setRowSelectionInterval(i, i);
            return phy.getName() + " - Invalid Power Level";
        }

        // Antenna 1
        int possibleAntennas = 0;
        int enabledAntennas = 0;

        String antState = TableUtil.GetStringAt(tableModel, i, 8);
        if (!ValueInList(antState, P_WifiNode.ANTENNA_MODES))
        {
          table.setRowSelectionInterval(i, i);
          return phy.getName() + " - Invalid Antenna 1 Mode";
        }
        boolean isOn = "On".equals(antState);
        possibleAntennas += isOn ? 1 : 0;
        enabledAntennas += isOn ? 1 : 0;

        // Antenna 2
        antState = TableUtil.GetStringAt(tableModel, i, 9);
        if (!ValueInList(antState, P_WifiNode.ANTENNA_MODES))
        {
          table.setRowSelectionInterval(i, i);
          return phy.getName() + " - Invalid Antenna 2 Mode";
        }
        isOn = "On".equals(antState);
        possibleAntennas += isOn ? 1 : 0;
        // Antenna 2 adds bit value 2 to the mask while possibleAntennas still counts it as one
        // antenna; the mask checks the order and the count picks the MCS set.
        enabledAntennas += isOn ? 2 : 0;
        
        // Antenna 3
        antState = TableUtil.GetStringAt(tableModel, i, 10);
        if (!ValueInList(antState, P_WifiNode.ANTENNA_MODES))
        {
          table.setRowSelectionInterval(i, i);
          return phy.getName() + " - Invalid Antenna 3 Mode";
        }
        isOn = "On".equals(antState);
        possibleAntennas += isOn ? 1 : 0;
        enabledAntennas += isOn ? 4 : 0;
        
        // Antenna 4
        if (phy.numAntenna > 3)
        {
        	antState = TableUtil.GetStringAt(tableModel, i, 11);
        	if (!ValueInList(antState, P_WifiNode.ANTENNA_MODES))
        	{
        		table.setRowSelectionInterval(i, i);
        		return phy.getName() + " - Invalid Antenna 4 Mode";
        	}
        	isOn = "On".equals(antState);
        	possibleAntennas += isOn ? 1 : 0;
        	enabledAntennas += isOn ? 8 : 0;
        }
        
        // Card types 0, 1 and 2 require the antennas to be enabled in order
        if ((phy.cardType == 0) || (phy.cardType == 1) || (phy.cardType == 2))
        {
          // Each antenna adds its own bit (1, 2, 4, 8), so only 0x01, 0x03, 0x07 and 0x0F mean
          // antennas 1..n are on with no gaps; for example, antennas 1 and 3 on gives 0x05 and is
          // rejected.
          if ((enabledAntennas != 0x01) && (enabledAntennas != 0x03 ) && (enabledAntennas != 0x07 )  && (enabledAntennas != 0x0F ))
          {
            return phy.getName() + " - Invalid Antenna combination, antennas must be enabled in order: 1, 2, 3, 4";
          }
        }

        // MCS and GI can be checked only for known card types; an unknown card stops validation of
        // this row with an error.
        if (phy.cardTypeIsValid())
        {
          // MCS Index
          NVPair[] mcsList = P_WifiNode.GetMcsSet(type.name, phy.cardType, possibleAntennas);
          Object mcs = tableModel.getValueAt(i, 12);
          if ((mcs == null) || (!(mcs instanceof NVPair)))
          {
            table.setRowSelectionInterval(i, i);
            return phy.getName() + " - Invalid MCS Index";
          }
          else if (!ValueInList(((NVPair)mcs).value, mcsList))
          {
            table.setRowSelectionInterval(i, i);
            return phy.getName() + " - Invalid MCS Index for Type " + WifiPhy.CARD_TYPES[phy.cardType] + " card, " + type.toString() + " with " + possibleAntennas + " Antennas";
          }

          // Guard Interval
          NVPair[] giList = P_WifiNode.GetGuardIntervalSet(type.name, phy.cardType);
          Object gi = tableModel.getValueAt(i, 13);
          // Unlike MCS, a missing or non-NVPair GI is not rejected here; buildNode then falls back
          // to GI_AUTO.
          if ((gi != null) && (gi instanceof NVPair) && (!ValueInList(((NVPair)gi).value, giList)))
          {
            table.setRowSelectionInterval(i, i);
            return phy.getName() + " - Invalid Guard Interval";
          }
        }
        else
        {
          return phy.getName() + " - Unknown WLAN card type, not able to validate all of the settings";
        }

      }
    }

    // The node is written into the map only after every checked row has passed; any error returns
    // early and leaves the map unchanged.
    data.put(mapKey, buildNode(activeInTest));

    return null;
  }

  /**
   * Enables and disables UI components based on state
   */
  public void enableFields()
  {
    table.setEnabled(this.isEnabled());
    scrollPane.setEnabled(this.isEnabled());
    scanButton.setEnabled(this.isEnabled() && (table.getSelectedRowCount() == 1));
  }

  /**
   * ActionListener for this object
   * 
   * @param event Action event to process
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == scanButton)
    {
      // Signal the listener to query for SSIDs and BSSIDs
      if (actionListener != null) {
        actionListener.actionPerformed(new ActionEvent(this, 0, WifiNodePane.QUERY_SSID_BSSID_APN_INFO));
      }
      
      int row = table.getSelectedRow();
      // The query event above fires even when the scan cannot run, so the listener can refresh
      // ssidBssidApnInfo before it is passed to scanWlan.
      if( (tasInterface != null) && (row >= 0) )
      {
      	WifiPhy phy = (WifiPhy)TableUtil.GetValueAt(table, row, 0);
    	tasInterface.scanWlan(this, phy.getName(), ssidBssidApnInfo);
      }
      else
      {
    	  JOptionPane.showMessageDialog(this, "No action");
      }
    }
  }

  /**
   * Validates structured data
   * 
   * @param data This map that holds input values
   * @param phys List of available physical interfaces
   * @param key This key that holds our data
   * @param tag Prefix for error messages
   * @param val StringBuffer into which errors are reported
   * @param attr Attributes of the pane (AP / editor)
   * @return True if there is an error otherwise false is returned
   */
  static public boolean Validate(Map data, ArrayList<WifiPhy> phys, String key, String tag, StringBuffer val, Attr attr)
  {
    boolean error = false;
    boolean dataHasChanged = false;

    P_WifiNode node = DataUtil.GetP_WifiNode(data.get(key));
    if (node != null)
    {
      for(int n = 0; n < node.list.size(); n++)
      {
        WifiPhy phy = null;
        P_WifiNode.WifiConfig cfg = node.list.get(n);
        for(int i = 0; i < phys.size(); i++)
        {
          if (phys.get(i).id.equals(node.list.get(n).id))
          {
            phy = phys.get(i);
            break;
          }
        }

        if (phy != null)
        {
          // Validate the protocol
          if (ValueInList(cfg.type, phy.protocols) == false)
          {
            val.append(tag + "[" + key + "/" + phy.getName() + "] the WLAN resources do not match those of the saved test session");
            error = true;
          }

          // Validate the TYPE
          WifiType type = P_WifiNode.GetType(cfg.type, phy.cardType);
          if (type == null)
          {
            val.append(tag + "[" + key + "/" + phy.getName() + "] Invalid Type");
            error = true;
          }
          else
          {
            // Validate the BAND for the specified Type
            if (ValueInList(cfg.band, type.getBandNames(attr.isAp)) == false)
            {
              val.append(tag + "[" + key + "/" + phy.getName() + "] Invalid Band for Type");
              error = true;
            }

            // Validate the BW and CHANNEL for the supplied 
            if( attr.isAp )
            {
            	// Validate the BW for the specified Band
                if (ValueInList(cfg.bw, type.getBwOptions(cfg.band)) == false)
                {
                  val.append(tag + "[" + key + "/" + phy.getName() + "] Invalid Bandwidth for Type");
                  error = true;
                }

            	// Validate that the channel is supported by the band
                String[] channels = type.getChannelList(cfg.band, cfg.bw);
                if (ValueInList(cfg.channel, channels) == false)
                {
                  val.append(tag + "[" + key + "/" + phy.getName() + "] Invalid Channel for Band");
                  error = true;
                }
            }

            // Validate the Power Level
            if (ValueInList(cfg.pwrLvl, P_WifiNode.POWER_LEVELS) == false)
            {
              val.append(tag + "[" + key + "/" + phy.getName() + "] Invalid Power Level");
              error = true;
            }

            int possibleAntennas = 0;
            int enabledAntennas = 0;

            // Antenna 1
            if (ValueInList(cfg.ant1Mode, P_WifiNode.ANTENNA_MODES) == false)
            {
              val.append(tag + "[" + key + "/" + phy.getName() + "] Invalid Antenna 1 Mode");
              error = true;
            }
            boolean isOn = "On".equals(cfg.ant1Mode);
            possibleAntennas += isOn ? 1 : 0;
            enabledAntennas += isOn ? 1 : 0;

            // Antenna 2?
            if (ValueInList(cfg.ant2Mode, P_WifiNode.ANTENNA_MODES) == false)
            {
              val.append(tag + "[" + key + "/" + phy.getName() + "] Invalid Antenna 2 Mode");
              error = true;
            }
            isOn = "On".equals(cfg.ant2Mode);
            possibleAntennas += isOn ? 1 : 0;
            enabledAntennas += isOn ? 2 : 0;
            
            // Antenna 3?
            if (ValueInList(cfg.ant3Mode, P_WifiNode.ANTENNA_MODES) == false)
            {
              val.append(tag + "[" + key + "/" + phy.getName() + "] Invalid Antenna 3 Mode");
              error = true;
            }
            isOn = "On".equals(cfg.ant3Mode);
            possibleAntennas += isOn ? 1 : 0;
            enabledAntennas += isOn ? 4 : 0;

            // Antenna 4?
            if (phy.numAntenna > 3)
            {
            	if (ValueInList(cfg.ant4Mode, P_WifiNode.ANTENNA_MODES) == false)
            	{
            		val.append(tag + "[" + key + "/" + phy.getName() + "] Invalid Antenna 4 Mode");
            		error = true;
            	}
            	isOn = "On".equals(cfg.ant4Mode);
            	possibleAntennas += isOn ? 1 : 0;
            	enabledAntennas += isOn ? 8 : 0;
            }
            
            // Card types 0, 1 and 2 require the antennas to be enabled in order
            if ((phy.cardType == 0) || (phy.cardType == 1) || (phy.cardType == 2))
            {
              // This is the same ordering rule as in validate(Map, HashSet), applied to saved
              // data: a mask of 0x03 (antennas 1 and 2) passes, and 0x06 (antennas 2 and 3) fails.
              if ((enabledAntennas != 0x01) && (enabledAntennas != 0x03 ) && (enabledAntennas != 0x07 )  && (enabledAntennas != 0x0F ))
              {
                val.append(tag + "[" + key + "/" + phy.getName() + "] Invalid Antenna combination, antennas must be enabled in order: 1, 2, 3, 4");
                error = true;
              }
            }

            if (phy.cardTypeIsValid())
            {
              // Validate the MCS Index for the Port, Type and number of Antennas
              NVPair[] mcsList = P_WifiNode.GetMcsSet(type.name, phy.cardType, possibleAntennas);
              if (ValueInList(cfg.mcsIndex, mcsList) == false)
              {
                val.append(tag + "[" + key + "/" + phy.getName() + "] Invalid MCS Index for Type " + WifiPhy.CARD_TYPES[phy.cardType] + " card, " + type.toString() + " with " + possibleAntennas + " Antennas");
                error = true;
              }

              // Validate the Guard Interval for the Type
              NVPair[] giList = P_WifiNode.GetGuardIntervalSet(type.name, phy.cardType);
              // A missing or empty guard interval is not an error here; it is filled in with the
              // first GI for the type and card, and the map is updated only if nothing else
              // failed.
              if ((cfg.gi == null) || (cfg.gi.length() == 0))
              {
                cfg.gi = giList[0].value; // Default value is the first GI in the list
                val.append(tag + "[" + key + "/" + phy.getName() + "] Guard Interval set to default");
                dataHasChanged = true;
              } 
              else if (ValueInList(cfg.gi, giList) == false)
              {
                val.append(tag + "[" + key + "/" + phy.getName() + "] Invalid Guard Interval");
                error = true;
              }
            }
            else
            {
              // Unknown card type, can't do much here
              val.append(tag + "[" + key + "/" + phy.getName() + "] Unknown WLAN card type, not able to validate all of the settings");
              error = true;
            }
          }
        }
        else
        {
          val.append(tag + "[" + key + "] Invalid WLAN ID (" + cfg.id + ")");
          error = true;
        }
      }
    }
    else
    {
      val.append(tag + "[" + key + "] Invalid Or Missing");
      error = true;
    }

    // Updates the map if the data has been modified during the validation (.e.g. GI was set to default)
    if (dataHasChanged && (!error))
    {
      data.put(key, node);
    }

    return error;
  }

  /**
   * Generates a readable report
   * 
   * @param data This map that holds input values
   * @param report ArrayList which contains NVPairs of values to be displayed
   * @param key This key that holds our data
   * @param attr Attributes of the pane (AP / editor)
   */
  static public void GenerateReport(Map data, ArrayList<NVPair> report, String key, Attr attr)
  {
    P_WifiNode node = DataUtil.GetP_WifiNode(data.get(key));
    if( node != null)
    {
      report.add(new NVPair("Wifi Interface Settings [" + key + "]", ""));
      
      for(int i = 0; i < node.list.size(); i++)
      {
        P_WifiNode.WifiConfig cfg = node.list.get(i);
        String parentKey = key + cfg.id;
        String parentTag = "WLAN" + cfg.id + " - ";
        
        NVPair div = new NVPair(parentTag + "(WLAN " + i + " Settings) [" + parentKey + "]", "");
        report.add(div);
        
        NVPair nvp = null;
        
        // ID
        nvp = new NVPair(parentTag + "ID", String.valueOf(cfg.id));
        report.add(nvp);
        
        // Name
        nvp = new NVPair(parentTag + "Name", String.valueOf(cfg.name));
        report.add(nvp);
        
        // Power Level
        nvp = Find(P_WifiNode.POWER_LEVELS, cfg.pwrLvl);
        if (nvp != null)
        {
          nvp = new NVPair(parentTag + "Power Level", nvp.name);
          report.add(nvp);
        }
        
        // Ant 1 Mode
        nvp = new NVPair(parentTag + "Antenna 1 Mode", cfg.ant1Mode);
        report.add(nvp);
        
        // Ant 2 Mode
        nvp = new NVPair(parentTag + "Antenna 2 Mode", cfg.ant2Mode);
        report.add(nvp);
        
        // Ant 3 Mode
        nvp = new NVPair(parentTag + "Antenna 3 Mode", cfg.ant3Mode);
        report.add(nvp);
        
        // Type
        nvp = new NVPair(parentTag + "Type", String.valueOf(cfg.type));
        report.add(nvp);
        
        // Band
        nvp = new NVPair(parentTag + "Band", String.valueOf(cfg.band));
        report.add(nvp);
        
        if( attr.isAp )
        {
        	// Channel
        	nvp = new NVPair(parentTag + "Channel", String.valueOf(cfg.channel));
        	report.add(nvp);
        	
        	// BW
        	nvp = new NVPair(parentTag + "Bandwidth", String.valueOf(cfg.bw));
        	report.add(nvp);
        }
        
        // MCS Index
        nvp = new NVPair(parentTag + "MCS Index", cfg.mcsIndex);
        report.add(nvp);
        
        // GI
        nvp = new NVPair(parentTag + "Guard Interval", cfg.gi);
        report.add(nvp);
      }
    }
  }

  /**
   * Constructs the rows for this object, one row per interface, to be called on initialization and also on subsequent calls to set
   */
  private void rebuildRows()
  {
    // Pending edits are committed before rows are removed, so an editor is not left pointing at a
    // row that no longer exists.
    TableUtil.CompleteEdits(table);

    // Remove all rows
    while (tableModel.getRowCount() > 0)
    {
      tableModel.removeRow(0);
    }
    // rowTypes must be rebuilt along with the rows, because it is read by row index.
    rowTypes.clear();

    // Build the grid data based on list of Phys
    for(int i = 0; i < phys.size(); i++)
    {
      Object[] rowData = new Object[columnNames.length];

      // Build the types array for this port and add it to the rows list (needed for editing combo on the TYPE column)
      WifiPhy phy = phys.get(i);
      WifiType[] arr = new WifiType[phy.protocols.length];
      for(int n = 0; n < phy.protocols.length; n++)
      {
        arr[n] = P_WifiNode.GetType(phy.protocols[n], phy.cardType);
      }
      rowTypes.add(arr);

      // Build the row information
      String protocols = "";
      for(int n = 0; n < phy.protocols.length; n++)
      {
        if (n > 0) protocols += "/";
        protocols += phy.protocols[n];
      }

      // Use the last protocol for this port
      WifiType type = arr[arr.length - 1];
      String band = type.getBandNames(attr.isAp)[0];
      String[] bwOptions = type.getBwOptions(band);
      String bw = bwOptions[bwOptions.length - 1]; // last option
      String[] channelList = type.getChannelList(band, bw);
      String channel = channelList[0]; // first channel

      rowData[0] = phy; // The NIC
      rowData[1] = Boolean.FALSE; // in test
      rowData[2] = protocols;
      rowData[3] = type;
      rowData[4] = band;
      rowData[5] = bw;
      rowData[6] = channel;
      rowData[7] = P_WifiNode.PWR_LVL_MAX;
      rowData[8] = "On";
      rowData[9] = phy.numAntenna > 1 ? "On" : "Off";
      rowData[10] = phy.numAntenna > 2 ? "On" : "Off";
      rowData[11] = phy.numAntenna > 3 ? "On" : "Off";
      // The starting MCS is taken from the set for three antennas, whatever the card's real
      // antenna count.
      rowData[12] = P_WifiNode.GetMcsSet(type.name, phy.cardType, 3)[0];
      rowData[13] = P_WifiNode.GetGuardIntervalSet(type.name, phy.cardType)[0];
      tableModel.addRow(rowData);
    }
  }

  private void fireAvailabilityChanged()
  {
    if (actionListener != null) {
      actionListener.actionPerformed(new ActionEvent(this, 0, WifiNodePane.AVAILABILITY_CHANGED));
    }
  }
  
  private void fireChannelChanged(int id)
  {
    if (actionListener != null) {
      actionListener.actionPerformed(new ActionEvent(this, id, WifiNodePane.CHANNEL_CHANGED));
    }
  }
  
  private void onBandChanged(int id, int row)
  {
	WifiType type = table.getTypeForRow(row);
	// BW and channel are repaired only where those columns are shown (AP or editor); for other
	// panes they stay hidden and are left as they are.
	if( (attr.isAp || attr.isEditor) && (type != null) )
	{	
		// This can happen when editing the row directly or when loading a session (which programmatically changes the row values) - need to update BW and Channel lists	
		String band = TableUtil.GetStringAt(tableModel, row, 4);

		String bw = TableUtil.GetStringAt(tableModel, row, 5);
		String[] validBandwidths = type.getBwOptions(band);
		if (!ValueInList(bw, validBandwidths)) {
			// An invalid bandwidth falls back to the last option, and the channel is then checked
			// against the new band/BW pair.
			bw = validBandwidths[validBandwidths.length-1];
			tableModel.setValueAt(bw, row, 5);
		}

		String channel = TableUtil.GetStringAt(tableModel, row, 6);
		String[] validChannels = type.getChannelList(band, bw);
		if (!ValueInList(channel, validChannels)) {
			tableModel.setValueAt(validChannels[0], row, 6);
		}
	}

	if( actionListener != null )
	{  
		actionListener.actionPerformed(new ActionEvent(this, id, WifiNodePane.BAND_CHANGED));
	}
  }
  
  /**
   * Runs from the model's setValueAt whenever column 3 gets a WifiType, so band, BW and channel
   * are made valid for the new type in that order, each based on the value just fixed.
   */
  private void onTypeChanged(int row, WifiType type)
  {
	// BAND
	String band = TableUtil.GetStringAt(tableModel, row, 4);
	if (!ValueInList(band, type.getBandNames(attr.isAp))) {
		band = type.getBandNames(attr.isAp)[0];
		tableModel.setValueAt(band, row, 4);
	}
	
	// BW
	String bw = TableUtil.GetStringAt(tableModel, row, 5);
	String[] validBandwidths = type.getBwOptions(band);
	if (!ValueInList(bw, validBandwidths)) {
		bw = validBandwidths[validBandwidths.length-1];
		tableModel.setValueAt(bw, row, 5);
	}
	
	// Channel
	String channel = TableUtil.GetStringAt(tableModel, row, 6);
	String[] validChannels = type.getChannelList(band, bw);
	if (!ValueInList(channel, validChannels)) {
		tableModel.setValueAt(validChannels[0], row, 6);
	}

	boolean is11a = P_WifiNode.WIFI_802_11A.name.equals(type.name);
    boolean is11g = P_WifiNode.WIFI_802_11G.name.equals(type.name);
	
    // Default chains for 11a and 11g
    if (is11a || is11g)
    {
      tableModel.setValueAt("On", row, 8);
      tableModel.setValueAt("On", row, 9);
      tableModel.setValueAt("On", row, 10);
      tableModel.setValueAt(P_WifiNode.MCS_AUTO, row, 12);
      tableModel.setValueAt(P_WifiNode.GI_AUTO, row, 13);
    }
    
    // Get the new list of MCS values based on type and card
    WifiPhy phy = table.getPhyForRow(row);
    if (phy != null)
    {
      // ANT 4 MODE
      String state = "Off";
      if (phy.numAntenna > 3) {
    	  state = "On";
      }
      tableModel.setValueAt(state, row, 11);

      // The MCS set is chosen from the antenna state after column 11 was set just above.
      int antCount = table.getAntennaCountForRow(row, phy.numAntenna);
      NVPair[] mcsList = P_WifiNode.GetMcsSet(type.name, phy.cardType, antCount);

      // Validate the MCS setting
      Object mcs = tableModel.getValueAt(row, 12);
      if ((mcs != null) && (mcs instanceof NVPair))
      {
        if (!ValueInList(((NVPair) mcs).value, mcsList))
        {
          tableModel.setValueAt(mcsList[0], row, 12); // Reset to the first value in the list
        }
      }

      // GUARD INTERVAL
      NVPair[] giList = P_WifiNode.GetGuardIntervalSet(type.name, phy.cardType);

      // Validate the GI setting
      Object gi = tableModel.getValueAt(row, 13);
      if ((gi != null) && (gi instanceof NVPair))
      {
        if (!ValueInList(((NVPair) gi).value, giList))
        {
          tableModel.setValueAt(giList[0], row, 13); // Reset to the first value in the list
        }
      }
    }

    // A full data-changed event repaints the whole table so the enabled look of each cell follows
    // the new type.
    tableModel.fireTableDataChanged();
  }

  /**
   * Gets the information displayed by this widget
   */
  public P_WifiNode getWifiNode()
  {
    return buildNode(null);
  }

  /**
   * Builds a node after taking UI controls into account
   * @param activePhys The PHYs that are in the active test so that we can mark if each is active in test or not
   * @return The Node
   */
  private P_WifiNode buildNode(HashSet<WifiPhy> activePhys)
  {
    ArrayList<P_WifiNode.WifiConfig> list = new ArrayList<P_WifiNode.WifiConfig>();

    for(int i = 0; i < tableModel.getRowCount(); i++)
    {
      Object chked = tableModel.getValueAt(i, 1);
      if (Boolean.TRUE.equals(chked))
      {
        // Create a copy so we can build the list
        P_WifiNode.WifiConfig cfg = new P_WifiNode.WifiConfig(phys.get(i));
        cfg.channel = TableUtil.GetStringAt(tableModel, i, 6);

        // Type
        WifiType type = table.getTypeForRow(i);
        if (type == null)
        {
          // If type cannot be matched because it is no longer supported then select the default type
          type = rowTypes.get(i)[0]; // Set to the first type of the card
        }
        cfg.type = type.name;

        // Band
        cfg.band = TableUtil.GetStringAt(tableModel, i, 4);
        
        // BW
        cfg.bw = TableUtil.GetStringAt(tableModel, i, 5);

        // Power Level
        Object pwrObj = tableModel.getValueAt(i, 7);
        if ((pwrObj != null) && (pwrObj instanceof NVPair))
        {
          cfg.pwrLvl = ((NVPair) pwrObj).value;
        } 
        else
        {
          cfg.pwrLvl = P_WifiNode.PWR_LVL_MAX.value;
        }

        // ANT 1 MODE
        cfg.ant1Mode = TableUtil.GetStringAt(tableModel, i, 8);

        // ANT 2 MODE
        cfg.ant2Mode = TableUtil.GetStringAt(tableModel, i, 9);
        
        // ANT 3 MODE
        cfg.ant3Mode = TableUtil.GetStringAt(tableModel, i, 10);       

        // ANT 4 MODE
        cfg.ant4Mode = TableUtil.GetStringAt(tableModel, i, 11);
        
        // MCS Index
        Object mcsObj = tableModel.getValueAt(i, 12);
        if ((mcsObj != null) && (mcsObj instanceof NVPair))
        {
          cfg.mcsIndex = ((NVPair) mcsObj).value;
        }
        else
        {
          cfg.mcsIndex = P_WifiNode.MCS_AUTO.value;
        }

        // GUARD INTERVAL
        Object gpObj = tableModel.getValueAt(i, 13);
        if ((gpObj != null) && (gpObj instanceof NVPair))
        {
          cfg.gi = ((NVPair) gpObj).value;
        } 
        else
         {
          cfg.gi = P_WifiNode.GI_AUTO.value;
        }

        // Indicate if this NIC is being used in the test or not
        if (activePhys != null){
        	cfg.activeInTest = activePhys.contains(phys.get(i));
            cfg.numUes = phys.get(i).numUes;
        }

        list.add(cfg);
      }
    }

    return new P_WifiNode(list);
  }

  private class WifiNodeTable extends JTable
  {
    private WifiNodePane owner = WifiNodePane.this;

    public TableCellEditor getCellEditor(int row, int col)
    {
      // This check uses <= while the row getters use <; a row equal to the row count still gives a
      // null type and falls through to the default editor.
      if (row >= 0 && row <= owner.tableModel.getRowCount())
      {
        WifiType type = getTypeForRow(row);
        if (type != null)
        {
          switch(col)
          {
            case 3: // TYPE
              // The shared combo boxes are reloaded with this row's choices every time an editor
              // is requested, since each row can offer different values.
              owner.typeCombo.setModel(new DefaultComboBoxModel(owner.rowTypes.get(row)));
              return owner.typeEditor;
            case 4: // BAND
              owner.bandCombo.setModel(new DefaultComboBoxModel(type.getBandNames(owner.attr.isAp)));
              return owner.bandEditor;
            case 5: // BW
              String band = String.valueOf(owner.tableModel.getValueAt(row, 4));
              owner.bandwidthCombo.setModel(new DefaultComboBoxModel(type.getBwOptions(band)));
              return owner.bandwidthEditor;
            case 6: // CHANNEL
              band =  String.valueOf(owner.tableModel.getValueAt(row, 4));
              String bw = String.valueOf(owner.tableModel.getValueAt(row, 5));
              String[] channelList = type.getChannelList(band, bw);
              owner.channelCombo.setModel(new DefaultComboBoxModel(channelList));
              return owner.channelEditor;
            case 7: // Power
            	return owner.powerLevelEditor;
            case 8: // ANT 1 MODE
              return owner.antennaModeEditor;
            case 9: // ANT 2 MODE
              return owner.antennaModeEditor;
            case 10: // ANT 3 MODE
              return owner.antennaModeEditor;
            case 11: // ANT 4 MODE
              return owner.antennaModeEditor;
            case 12: // MCS
              WifiType wType = getTypeForRow(row);
              WifiPhy phy = getPhyForRow(row);
              if (wType != null && phy != null)
              {
                int antCount = getAntennaCountForRow(row, phy.numAntenna);
                NVPair[] mcsList = P_WifiNode.GetMcsSet(wType.name, phy.cardType, antCount);
                owner.mcsCombo.setModel(new DefaultComboBoxModel(mcsList));
              }
              return owner.mcsEditor;
            case 13: // GI
              wType = getTypeForRow(row);
              phy = getPhyForRow(row);
              if (wType != null && phy != null)
              {
                NVPair[] mcsList = P_WifiNode.GetGuardIntervalSet(wType.name, phy.cardType);
                owner.guardCombo.setModel(new DefaultComboBoxModel(mcsList));
              }
              return owner.guardEditor;
          }
        }
      }
      return super.getCellEditor(row, col);
    }

    public WifiType getTypeForRow(int row)
    {
      if (row >= 0 && row < owner.tableModel.getRowCount())
      {
        Object typeObj = owner.tableModel.getValueAt(row, 3);
        if ((typeObj != null) && (typeObj instanceof WifiType))
        {
          return (WifiType) typeObj;
        }
      }
      return null;
    }

    public WifiPhy getPhyForRow(int row)
    {
      if (row >= 0 && row < owner.tableModel.getRowCount())
      {
        Object phyObj = owner.tableModel.getValueAt(row, 0);
        if ((phyObj != null) && (phyObj instanceof WifiPhy))
        {
          return (WifiPhy) phyObj;
        }
      }
      return null;
    }

    /**
     * Counts the antenna columns set to "On"; column 11 counts only when the port has more than
     * three antennas, so the result ranges from 0 to 4.
     */
    public int getAntennaCountForRow(int row, int numPortAnts)
    {
      int ants = 0;
      if (row >= 0 && row < owner.tableModel.getRowCount())
      {
        boolean isOn = "On".equals(String.valueOf(owner.tableModel.getValueAt(row, 8)));
        ants += isOn ? 1 : 0;
        isOn = "On".equals(String.valueOf(owner.tableModel.getValueAt(row, 9)));
        ants += isOn ? 1 : 0;
        isOn = "On".equals(String.valueOf(owner.tableModel.getValueAt(row, 10)));
        ants += isOn ? 1 : 0;
        
        if( numPortAnts > 3 )
        {
        	isOn = "On".equals(String.valueOf(owner.tableModel.getValueAt(row, 11)));
        	ants += isOn ? 1 : 0;
        }
      }
      return ants;
    }

    /**
     * The enabled rules here must match isCellEditable, or a cell would look editable but refuse
     * edits, or the reverse.
     */
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
      Component c = super.prepareRenderer(renderer, row, column);

      // Default to enable and let the switch below change the state based on certain conditions
      boolean enabled = true;

      // Disable ant modes, MCS and Guard Interval for 11a and 11g
      WifiType type = table.getTypeForRow(row);
      boolean is11a = false;
      boolean is11g = false;
      if (type != null)
      {
        is11a = P_WifiNode.WIFI_802_11A.name.equals(type.name);
        is11g = P_WifiNode.WIFI_802_11G.name.equals(type.name);
      }

      // Based on card type enable/disable 4th antenna
      WifiPhy phy = table.getPhyForRow(row);
      boolean has4Ants = false;
      boolean isBlanco = false;
      if (phy != null) {
    	  has4Ants = phy.numAntenna > 3;
          // Card type 3 disables the first three antenna modes plus MCS and GI, but not antenna 4,
          // which depends only on the antenna count.
          isBlanco = phy.cardType == 3;
      }

      switch(column)
      {
        case 8: // ANT 1 MODE
        case 9: // ANT 2 MODE
          enabled = !is11a && !is11g && !isBlanco;
          break;
        case 10: // ANT 3 MODE
{
        	enabled = !is11a && !is11g && !isBlanco;
        	break;
}
        case 11: // ANT 4 MODE
        	enabled = !is11a && !is11g && has4Ants;
        	break;
        case 12: // MCS
        case 13: // GI
          enabled = !is11a && !is11g && !isBlanco;
          break;
      }

      c.setEnabled(enabled);

      return c;
    }
    
  } // end WifiNodeTable class

  /*******************************************************************
   *
   * The table model that holds state for each row
   *
   *******************************************************************/

  private class WifiNodeTableModel extends DefaultTableModel
  {
    private WifiNodePane owner = WifiNodePane.this;

    public WifiNodeTableModel(String[] colNames)
    {
      super(colNames, 0);
    }

    /**
     * Column 1 is locked in editor mode, where it is also hidden; columns 0 and 2 are never
     * editable.
     */
    public boolean isCellEditable(int row, int column)
    {
      // Disable ant modes, MCS and Guard Interval for 11a and 11g
      WifiType type = table.getTypeForRow(row);
      boolean is11a = false;
      boolean is11g = false;
      if (type != null)
      {
        is11a = P_WifiNode.WIFI_802_11A.name.equals(type.name);
        is11g = P_WifiNode.WIFI_802_11G.name.equals(type.name);
      }

      // Based on card type enable/disable 4th antenna
      WifiPhy phy = table.getPhyForRow(row);
      boolean has4Ants = false;
      boolean isBlanco = false;
      if (phy != null) {
    	  has4Ants = phy.numAntenna > 3;
          isBlanco = phy.cardType == 3;
      }
      
      switch(column)
      {
        case 0: // Interface
        case 2: // Supported Types
          return false;
        case 1: // Selected
          return !owner.attr.isEditor;
        case 8: // ANT 1 MODE
        case 9: // ANT 2 MODE
          return !is11a && !is11g && !isBlanco;
        case 10: // ANT 3 MODE
        	return !is11a && !is11g && !isBlanco;
        case 11: // ANT 4 MODE
        	return !is11a && !is11g && has4Ants;
        case 12: // MCS
        case 13: // GI
          return !is11a && !is11g && !isBlanco;
        default:
          return true;
      }
    }
    
    @Override
    public void setValueAt(Object aValue, int row, int column)
    {
      // The value is stored before the events below fire, so handlers that read the model see the
      // new value.
      super.setValueAt(aValue, row, column);

      // Only one branch runs for each write. A type change cascades into band, BW and channel
      // writes through this same method, which fires their own events.
      if( (column == 1) && (actionListener != null) )
      {
        // Fire event when the availability of the card changes as to update the test case information
        fireAvailabilityChanged();
      }
      else if( (column == 6) && (actionListener != null) )
      {
        // Fire event when the channel changes
    	Object val = owner.tableModel.getValueAt(row, 0);
        if (val instanceof WifiPhy)
        {
          fireChannelChanged(((WifiPhy) val).id.intValue());
        }
      }
      else if( (column == 3) && (aValue instanceof WifiType) )
      {
        // Fire event when the type changes (add appropriate values for the type)
        onTypeChanged(row, (WifiType) aValue);
      }
      else if( (column == 4) && (actionListener != null) )
      {
          // Fire event when the band changes
        	Object val = owner.tableModel.getValueAt(row, 0);
          if (val instanceof WifiPhy)
          {
        	onBandChanged(((WifiPhy) val).id.intValue(), row);
          }
      }
	  
    }

    public Class<?> getColumnClass(int column)
    {
      if (column == 1)
        return Boolean.class;
      else
        return super.getColumnClass(column);
    }
  }

  /**
   * Ensures that the value is in the list
   * @param value Value to check
   * @param list List of values
   * @return True if the value is in list, false otherwise
   */
  public final static boolean ValueInList(String value, String[] list)
  {
    if (value == null)
    {
      return false; // Guard against null
    }
    for(int i = 0; i < list.length; i++)
    {
      if (value.equals(list[i]))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Ensures that the value is in the list
   * @param value Value to check
   * @param list List of values
   * @return True if the value is in list, false otherwise
   */
  public final static boolean ValueInList(String value, NVPair[] list)
  {
    if (value == null)
    {
      return false; // Guard against null
    }
    for(int i = 0; i < list.length; i++)
    {
      // The comparison is called on each entry's value, so a null entry value would throw.
      if (list[i].value.equals(value))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Looks in the list and tries to find the NVPair that matches the value
   * @param list List of values to search
   * @param value Value to check
   * @return The matching NVPair, or null if the value is not in the list
   */
  public final static NVPair Find(NVPair[] list, String value)
  {
    if (value == null)
    {
      return null;  // Guard against null
    }
    for(int i = 0; i < list.length; i++)
    {
      if (list[i].value.equals(value))
      {
        return list[i];
      }
    }
    return null;
  }

	public class AlternatingRenderer extends DefaultTableCellRenderer
	{
		private java.awt.Color baseBackground = null;
		private java.awt.Color altBackground = null;
		
		private java.awt.Font cellFont = null;
		
		public int[] selectedRows;


		public java.awt.Component getTableCellRendererComponent(javax.swing.JTable aTable, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			boolean markSelected = false;
			
			// Find out if this row is a selected row
			if ((selectedRows != null))
			{
				for (int i = 0; i < selectedRows.length; i++)
				{
					if (selectedRows[i] == row)
					{
						markSelected = true;
						break;
					}
				}
			}
	
			if (markSelected)
			{
				isSelected = true;
			}
	
			//Alternate row color
	
			if (baseBackground == null)
			{
				// We call the base class to get default background color
				Component defaultComp = super.getTableCellRendererComponent(aTable, value, false, false, row, col);
	
				baseBackground = defaultComp.getBackground();
				// Pure white is replaced by Color.white so alternate rows darken from an exact
				// white base.
				if ((baseBackground.getGreen() == 255) && (baseBackground.getBlue() == 255) && (baseBackground.getRed() == 255))
				{
					baseBackground = Color.white;
				}
	
				// Default font
				cellFont = defaultComp.getFont();
	
				float[] comps = new float[3];
				baseBackground.getRGBColorComponents(comps);
	
				// Alternate rows are 0.05 darker in each channel; for white, this gives about
				// (0.95, 0.95, 0.95), roughly RGB 242. A channel below 0.05 is held at zero, since
				// the Color constructor rejects negative values.
				altBackground = new Color(Math.max(0f, comps[0] - 0.05f), Math.max(0f, comps[1] - 0.05f), Math.max(0f, comps[2] - 0.05f));
	
				Font marker;
	
				if (cellFont.isBold())
				{
					marker = new Font(cellFont.getFontName(), Font.ITALIC, cellFont.getSize());
				}
				else
				{
					marker = new Font(cellFont.getFontName(), Font.BOLD, cellFont.getSize());
				}
			}
	
			Component result = null;
	
			// Some rows may place a checkbox in a column
			if ((value != null) && (value instanceof Boolean))
			{
				if (checkBoxRenderer == null)
				{
					checkBoxRenderer = new CheckBoxRenderer();
					checkBoxRenderer.setOpaque(true);
				}
				result = checkBoxRenderer.getTableCellRendererComponent(aTable, value, isSelected, hasFocus, row, col);
			}
			else
			{
				// Use default if we don't have a CheckBox
				result = super.getTableCellRendererComponent(aTable, value, isSelected, hasFocus, row, col);
			}
	
			// Selected or focused cells keep the selection colours; only the others get the
			// alternating background.
			if (!isSelected && !hasFocus)
			{
				if (row % 2 == 1)
				{
					result.setBackground(altBackground);
				}
				else
				{
					result.setBackground(baseBackground);
				}
			}
	
			// Use same font regardless of focus of selected status
			result.setFont(cellFont);
			return result;
		}
		
		private CheckBoxRenderer checkBoxRenderer = null;
		public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer 
		{
			CheckBoxRenderer() {
				setHorizontalAlignment(JLabel.CENTER);
			}

			@Override
			public Component getTableCellRendererComponent(JTable table, Object val, boolean isSelected, boolean hasFocus, int row, int column)
			{
				// Update the selection and focus colors
				if (isSelected) {
					setForeground(table.getSelectionForeground());
					setBackground(table.getSelectionBackground());
				}
				// A null value shows as unchecked.
				setSelected( (val != null) && ((Boolean)val) );
				return this;
			}
		}		
	}

	
}
