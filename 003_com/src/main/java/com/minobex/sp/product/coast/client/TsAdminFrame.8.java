package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.xml.system.TsBufferInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsCpuInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsLicenseInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsNetworkProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsUeInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsWiFiInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsWwanInfo;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CaretListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Admin frame, displays and edits TS information.
 */
@SuppressWarnings("serial")
public final class TsAdminFrame extends SSEJInternalFrame implements ClientWindowInterface, CoastChangeNotificationInterface, UpgradeTsInterface, ActionListener, CaretListener 
{
    /**
     * Static, so the value is shared by every instance of this frame rather than kept per window.
     */
    private static Rectangle lastBounds = null;

    /**
     * Information about the TS.
     */
    TsInfo tsInfo = new TsInfo();
    
    private final ArrayList<TsNetworkProfileInfo> networkProfiles = new ArrayList<TsNetworkProfileInfo>();

    private boolean         loading = false;
    
    TestDataFileRef selectedProfile = null;

    int licenseId = 0;

    private final boolean allowIpDiscovery;
    private final boolean byLicense;
    private final boolean teamViewerForAll;

    private final PhysicalPortTableModel interfaceTableModel = new PhysicalPortTableModel();
    private final DefaultListModel listModel;
    public static final String[] interfaceColumnNames;
    private final LabelTableModel wifiTableModel = new LabelTableModel();
    public static final String[] columnNames;
    private final PortTableModel wwanModel = new PortTableModel();
    public static final String[] portColumnNames;
    private final StatusTableModel ueModel = new StatusTableModel();
    public static final String[] licenseOptions;
    final NetworkProfileModel   profileTableModel  = new NetworkProfileModel();

    private final StyledCellRenderer disabledRenderer = new StyledCellRenderer();
    private final StyledCellRenderer activeRenderer   = new StyledCellRenderer();

    private final JButton applyButton           = new JButton();
    private final JPanel contentPanel           = new JPanel();
    private final JLabel statusLabel2           = new JLabel();
    private boolean connected = false;
    private final JButton upgradeButton         = new JButton();
    private final JScrollPane generalScroll        = new JScrollPane();
    private final JScrollPane interfaceScrollPane  = new JScrollPane();
    private final JTable wifiTable         = new JTable();
    private final JScrollPane radioScrollPane      = new JScrollPane();
    private final JTable wwanTable       = new JTable();
    private final JPanel modemPanel = new JPanel();

    private final JScrollPane modemScrollPane      = new JScrollPane();
    private final JTable ueTable       = new JTable()
    {
    	// Column 7 of the UE table always uses the status cell editor. Every other column falls
    	// back to the default editor for its class.
    	@Override
		public final TableCellEditor getCellEditor(final int row, final int column)
		{
			if (column == 7)
			{
				return statusCellEditor;
			}
			else
				return super.getCellEditor(row, column);
		}
    };
	private final JPanel bodyPanel = new JPanel();

    private final JTabbedPane      tabbedPane;

    private JScrollPane 		  listScrollPane;
    private JList                    certList;
    protected JButton actionButton;

	private JScrollPane generalScrollPane;

	private final SystemInfoTableModel licenseController;

	private  JTable generalTable;
	
	JList<TestDataFileRef> serverList;

	final MetaDataTable dataContext;
	private final JLabel licenseLabel;
	private final JTextField licenseField;
	private final JCheckBox limitProcessesBox;
	private final JComboBox<Integer> forceProcessCombo;
	private final JPanel errorsPanel;
	private final DefaultTableModel errorTableModel;
	private final JButton browseButton2;
	private final JPopupMenu contextMenu;
	private final JButton forceStopButton;
	private final JLabel userGroupLabel;
	private final JComboBox<TestDataFileRef> userGroupCombo;
	private final JButton adbStatusButton;
	private final JButton disconnectButton;
	private final JButton teamViewerButton;
	private final JButton remoteSetupButton;
	private final JCheckBox sshAddressCheck;
	private final RegExTextField sshAddressField;
	private final JLabel sshPortLabel;
	private final LongTextField sshPortField;
	private final JCheckBox autoCheckBox;
	private final JCheckBox teamViewerBox;
	private final JTable profileTable;
	OwnerPanel connectionState;
	private final CpuBufferPanel cpuBuffersPanel;
    
    /**
     * Refreshes all views of this frame from the current TS information.
     */
	 final void refreshDisplay()
	    {
	        // Stays true for the whole refresh and is cleared only at the last line, so anything
	        // that checks it can tell refresh-driven changes from user edits.
	        loading = true;
	        // The OTA and UE tabs are inserted or removed further down, so the selected index is
	        // saved now and restored at the end if it still exists.
	        int selTabIdx = tabbedPane.getSelectedIndex();

	        tsInfo.setIpDiscovery(allowIpDiscovery);
	        hostField.setEnabled(connected);
	        tsTable.setEnabled(true);
	        ueTable.setEnabled(true);
	        // Falls back to the first entry, so the combo needs at least one item. It stays on
	        // that entry when no item's id matches the private user group, or when the group is
	        // zero or negative.
	        userGroupCombo.setSelectedIndex(0);

	        int privateUserGroup = tsInfo.getPrivateUserGroup();
    		if(privateUserGroup > 0){ 
    			for (int i = 0; i < userGroupCombo.getItemCount(); ++i)
    	    	{
    	    	    if (userGroupCombo.getItemAt(i).getId() == privateUserGroup)
    	    	    {
    	    	    	userGroupCombo.setSelectedIndex(i);
    	    	    	break;
    	    	    }
    	    	}
    		} 
	        
	        // Editable fields are reloaded from the TS information only while Apply is disabled,
	        // so pending user edits are not overwritten by a refresh.
	        if (!applyButton.isEnabled())
	        {
	            hostField.setText(tsInfo.getIp());
	            
	            if (tsInfo.getSshAddr().length() > 0)
	    		{
	    			sshAddressCheck.setSelected(true);
	    			sshAddressField.setText(tsInfo.getSshAddr());
	    		}
	            else
	    		{
	    			sshAddressCheck.setSelected(false);
	    			sshAddressField.setEnabled(false);
	    			sshAddressField.setText("");
	    		}

	            licenseId = tsInfo.getRequestedLicense();

	            limitProcessesBox.setSelected(tsInfo.getForceNumProcesses() > 0);
            
	            // Only 1 and 4 map to combo entries (index 0 and 1). Any other positive value is
	            // logged and leaves the combo selection unchanged, while the checkbox above still
	            // shows as selected.
	            if (tsInfo.getForceNumProcesses() == 1) { forceProcessCombo.setSelectedIndex(0); }
	            else if (tsInfo.getForceNumProcesses() == 4) { forceProcessCombo.setSelectedIndex(1); }
	            else if (tsInfo.getForceNumProcesses() > 0) { ClientLog.log("TA.invalid forcenumprocesses: " + tsInfo.getForceNumProcesses()); }
            
	            autoCheckBox.setSelected(tsInfo.requestCtrlAccelerator());
	            teamViewerBox.setSelected(tsInfo.isAnyTeamViewer());
	                
	            boolean supported = false;
	            TsLicenseInfo lic;
	            String desc;
	            
	            if ((lic = TsLicenseInfo.GetLicense(licenseId)) != null)
	            {
	            	// Process limiting is offered only when connected, a real license (id above 0)
	            	// is requested, and that license allows more than one TS process.
	            	this.limitProcessesBox.setEnabled(connected && lic.numTsProcesses > 1 && licenseId > 0);
	            	this.forceProcessCombo.setEnabled(this.limitProcessesBox.isEnabled() && this.limitProcessesBox.isSelected());
	            	// Acceleration is offered only when the license allows more than one control
	            	// core. The tooltip below also checks whether the TS itself reports more than
	            	// one.
	            	this.autoCheckBox.setEnabled(connected && lic.maxCtlCores > 1 && licenseId > 0);
	            	if(this.autoCheckBox.isEnabled() && tsInfo.getMaxControlCores() <= 1)
	            	{
	            		this.autoCheckBox.setToolTipText(Strings.InHtml("Selecting CPA will not work, the selected license supports CPA, but the TS does not.<br/>" +
	            			"Check your TS configuration, read TS install documentation, and/or contact support to resolve"));
	            	}
	            	else if(this.autoCheckBox.isEnabled())
	            	{
	            		this.autoCheckBox.setToolTipText(Strings.InHtml("Select to enable Control Plane Accelerator (CPA) feature.<br/>" +
	            			"The selected license and the TS currently support the feature"));
	            	} else
	            	{
	            		this.autoCheckBox.setToolTipText(Strings.InHtml("Enables the Control Plane Accelerator (CPA) feature.<br/>" +
	            			"Requires a TS-License with CPA included and a TS with the supported configuration"));
	            	}
	                
	                desc = lic.prefix + "-" + lic.name;
	                
	                // Show licenses available
	                if (lic.maxCount < serverList.getModel().getSize() && !byLicense)
	                {
	                    desc += " (Remaining: " + lic.remaining + ")";
	                }

	                // The license is supported only if it matches the TS performance group and level
	                if (tsInfo.getPerformanceGroup() == lic.group && tsInfo.getPerformanceGroup() > 0
	                        && tsInfo.getRequestedLicense() == lic.prefix && tsInfo.getMaxGroupLevel() >= lic.level)
	                {
	                    supported = true;
	                }
	            }
	            else if (tsInfo.getRequestedLicense() == 0)
	            {
	                desc = "0-No License";
	            	this.limitProcessesBox.setEnabled(false);
	            	this.forceProcessCombo.setEnabled(false);
	            	this.autoCheckBox.setEnabled(false);
	            }
	            else
	            {
	                desc = "UNKNOWN LICENSE id=" + (tsInfo.getRequestedLicense());
	            	this.limitProcessesBox.setEnabled(false);
	            	this.forceProcessCombo.setEnabled(false);
	            	this.autoCheckBox.setEnabled(false);
	            }

	                if (supported)
	                {
	                    licenseField.setBackground(Color.WHITE);
	                    licenseField.setText(desc);
	                }
	                else
	                {
	                    licenseField.setBackground(Color.orange);
	                    // The NOT SUPPORTED prefix is used only for a known license with a
	                    // non-zero prefix. The "No License" and unknown-id cases keep their plain
	                    // text on the orange background.
	                    if (lic != null && lic.prefix != 0)
	                    {
	                    	licenseField.setText("<NOT SUPPORTED> "+desc);
	                    } else
	                    {
	                        licenseField.setText(desc);
	                    }
	                }
	                licenseField.setToolTipText(licenseField.getText());
	                // Puts the caret at 0 so the start of a long license description is what stays
	                // visible in the field.
	                licenseField.setCaretPosition(0);

	            // Rebuild the license selection menu
	            contextMenu.removeAll();
	            // "No License" (id 0) is always the first menu entry, whatever the TS group.
	            TestDataFileRef noLicense = new TestDataFileRef(0, "0-No License");
	            JMenuItem item = new JMenuItem(noLicense.getName());
	            item.setActionCommand(String.valueOf(noLicense.getId()));
	            item.addActionListener(this);
	            item.setBackground(Color.white);
	            item.setFont(StyleUtil.MAIN_FONT);
	            contextMenu.add(item);
	            // An unassigned TS (group 0) that is not yet ready is offered licenses from every
	            // group. Otherwise only its own group is offered, capped at its max group level.
	            if (tsInfo.getPerformanceGroup() == 0 && tsInfo.getStatus().startsWith("NOT_READY"))
	            {
	                for (TsLicenseInfo groupLic : TsLicenseInfo.GetAllGroups(new boolean[] { true }))
	                {
	                    TestDataFileRef option = null;
	                    // Group-0 entries use their level as the menu id and are skipped when the
	                    // level is 0. Entries from other groups use their prefix as the id.
	                    if (groupLic.group == 0)
	                    {
	                        if (groupLic.level != 0)
	                        {
	                            String label = groupLic.prefix + "-" + groupLic.name;
	                            if (!byLicense)
	                            {
	                                if (groupLic.maxCount < serverList.getModel().getSize())
	                                {
	                                    // A negative remaining count is shown as "None of <max>".
	                                    // A cap of zero or less that is not below the server count
	                                    // is shown as "(None)".
	                                    if (groupLic.remaining < 0) { label += " (Remaining: None of " + groupLic.maxCount + ")"; }
	                                    else { label += " (Remaining: " + groupLic.remaining + " of " + groupLic.maxCount + ")"; }
	                                }
	                                else if (groupLic.maxCount <= 0) { label += " (None)"; }
	                            }
	                            // The action command is the level for group-0 entries, so the
	                            // listener receives a level rather than a prefix for these items.
	                            option = new TestDataFileRef(groupLic.level, label);
	                        }
	                    }
	                    else
	                    {
	                        String label = groupLic.prefix + "-" + groupLic.name;
	                        if (!byLicense)
	                        {
	                            if (groupLic.maxCount < serverList.getModel().getSize())
	                            {
	                                if (groupLic.remaining < 0) { label += " (Remaining: None of " + groupLic.maxCount + ")"; }
	                                else { label += " (Remaining: " + groupLic.remaining + " of " + groupLic.maxCount + ")"; }
	                            }
	                            else if (groupLic.maxCount <= 0) { label += " (None)"; }
	                        }
	                        option = new TestDataFileRef(groupLic.prefix, label);
	                    }
	                    if (option != null)
	                    {
	                        JMenuItem optionItem = new JMenuItem(option.getName());
	                        optionItem.setActionCommand(String.valueOf(option.getId()));
	                        optionItem.addActionListener(this);
	                        optionItem.setBackground(Color.white);
	                        optionItem.setFont(StyleUtil.MAIN_FONT);
	                        contextMenu.add(optionItem);
	                    }
	                }
	            }
	            else
	            {
	                // Unlike the branch above, non-zero groups here are filtered so that levels
	                // above the TS max group level are never offered.
	                for (TsLicenseInfo groupLic : TsLicenseInfo.GetGroup(tsInfo.getPerformanceGroup(), new boolean[] { true }))
	                {
	                    TestDataFileRef option = null;
	                    if (groupLic.group == 0)
	                    {
	                        if (groupLic.level != 0)
	                        {
	                            String label = groupLic.prefix + "-" + groupLic.name;
	                            if (!byLicense)
	                            {
	                                if (groupLic.maxCount < serverList.getModel().getSize())
	                                {
	                                    if (groupLic.remaining < 0) { label += " (Remaining: None of " + groupLic.maxCount + ")"; }
	                                    else { label += " (Remaining: " + groupLic.remaining + " of " + groupLic.maxCount + ")"; }
	                                }
	                                else if (groupLic.maxCount <= 0) { label += " (None)"; }
	                            }
	                            option = new TestDataFileRef(groupLic.level, label);
	                        }
	                    }
	                    else if (groupLic.level <= tsInfo.getMaxGroupLevel())
	                    {
	                        String label = groupLic.prefix + "-" + groupLic.name;
	                        if (!byLicense)
	                        {
	                            if (groupLic.maxCount < serverList.getModel().getSize())
	                            {
	                                if (groupLic.remaining < 0) { label += " (Remaining: None of " + groupLic.maxCount + ")"; }
	                                else { label += " (Remaining: " + groupLic.remaining + " of " + groupLic.maxCount + ")"; }
	                            }
	                            else if (groupLic.maxCount <= 0) { label += " (None)"; }
	                        }
	                        option = new TestDataFileRef(groupLic.prefix, label);
	                    }
	                    if (option != null)
	                    {
	                        JMenuItem optionItem = new JMenuItem(option.getName());
	                        optionItem.setActionCommand(String.valueOf(option.getId()));
	                        optionItem.addActionListener(this);
	                        optionItem.setBackground(Color.white);
	                        optionItem.setFont(StyleUtil.MAIN_FONT);
	                        contextMenu.add(optionItem);
	                    }
	                }
	            }
	            
	            // Any cell edit in progress is completed before the model data is replaced, so the
	            // edit is not applied to the new rows.
	            TableUtil.CompleteEdits(dataContext);
	            dataContext.model.setMetaData(tsInfo.getMetaData());
	            TableUtil.CompleteEdits(profileTable);
	            profileTableModel.setProfiles(tsInfo.getNetworkProfiles());
	            // The network profile list is copied here so it can later be compared with or
	            // restored from what the TS reported.
	            networkProfiles.clear();
	            networkProfiles.addAll(tsInfo.getNetworkProfiles());
	        }
	        
	        licenseLabel.setEnabled(connected);
	        browseButton2.setEnabled(connected);
	        licenseField.setEnabled(connected);
	        userGroupLabel.setEnabled(connected);
	        userGroupCombo.setEnabled(connected);
	        sshPortLabel.setEnabled(connected);
	        sshPortField.setEnabled(sshPortLabel.isEnabled());
	        sshPortField.setValue((long) tsInfo.getSshPort());
	        
	        statusLabel2.setText(tsInfo.getStatus());
	        // Upgrade needs a target address and a selected server. The target is either an
	        // enabled host field with text or an enabled SSH address field with text.
	        upgradeButton.setEnabled((hostField.getText().length() > 0 && hostField.isEnabled() || (sshAddressField.isEnabled() && sshAddressField.getText().length() > 0)) && serverList.getSelectedIndex() >= 0);
	        actionButton.setEnabled(upgradeButton.isEnabled());
	        updateStatusColor();

	        // Row selections are captured before the models are cleared and are restored after
	        // rebuilding, at the matching index.
	        int  selectedGenRow = generalTable.getSelectedRow();
	        int  selectedInterfaceRow = tsTable.getSelectedRow();
	        int  selectedModemRow = wwanTable.getSelectedRow();
	        int  selectedUeRow = ueTable.getSelectedRow();
	        int  selectedWifiRow = wifiTable.getSelectedRow();
	        
	        // All four models are rebuilt from scratch on every refresh, so rows never accumulate
	        // across calls.
	        interfaceTableModel.rows.clear();
	        wifiTableModel.rows.clear();
	        wwanModel.rows.clear();
	        ueModel.rows.clear();

	        licenseController.refresh();
	        errorTableModel.setRowCount(0);
	        boolean hasErrors = false;
	        // The tab title is "Errors" if any message contains "ERROR: " and "Warnings"
	        // otherwise. With no messages it is "Info", with a single "NONE" row.
	        Iterator<String> messages = tsInfo.getMessages().iterator();
	        if (messages.hasNext())
	        {
	            while (messages.hasNext())
	            {
	            	String err = messages.next();
	            	if (err.contains("ERROR: ")) { hasErrors = true; }
	                errorTableModel.addRow(new Object[] { err });
	            }
	            if (hasErrors) { tabbedPane.setTitleAt(tabbedPane.indexOfComponent(errorsPanel), "Errors"); }
	            else { tabbedPane.setTitleAt(tabbedPane.indexOfComponent(errorsPanel), "Warnings"); }
	        }
	        else
	        {
	            tabbedPane.setTitleAt(tabbedPane.indexOfComponent(errorsPanel), "Info");
	            errorTableModel.addRow(new Object[] { "NONE" });
	        }

	        boolean capturing = false;
	        for (Iterator<TsPhyInfo> itr = tsInfo.getNodeIps().iterator(); itr.hasNext(); )
	        {
	        	TsPhyInfo node = itr.next();
	        	// Rows are sized from the column-name array. Indexes up to 11 are filled, so that
	        	// array must have at least 12 entries.
	        	Object[] row = new Object[interfaceColumnNames.length];
	            String name = node.getName();
	            // Reserved nodes are wrapped as R[name], here and in the Wi-Fi, WWAN and UE
	            // tables.
	            if (node.isReserved()) { name = "R[" + name + "]"; }
	            if (node.isUp())             
	            {
	            	row[0] = name; 
	            } 
	            else 
	            {
	            	// A down node is shown as a red down arrow followed by the bold name, using
	            	// HTML rendering in the cell.
	            	row[0] = "<html><font color='red'>\u2193<b>" + name + "</b></font color='red'></html>"; 
	            }
	            row[1] = node.getBase();
	            row[2] = node.getMask();
	            row[3] = node.getNumIps();
	            row[4] = node.getDriver();
	            row[5] = node.getSpeed();
	            row[6] = node.isHybrid() ?  "X" : "";
	            row[7] = node.isPromisc() ?  "X" : "";
	            row[8] = node.getVlanInfo();
	            row[9] = node.isDisableRteAdvert() ?  "X" : "";
	            row[10] = node.getTestsString();
	            row[11] = "";
	            
	            // Capturing on any interface, Wi-Fi or WWAN node enables the force-stop button
	            // below.
	            if (node.isCapturing()) { capturing = true; }
	            interfaceTableModel.rows.add(row);
	        }
	        tsTable.updateUI();
	        
	        for (Iterator<TsWiFiInfo> itr = tsInfo.getWifiNodes().iterator(); itr.hasNext(); )
	        {
	        	TsWiFiInfo node = itr.next();
	        	Object[] row = new Object[columnNames.length];
	            String name = node.getName();
	            if (node.isReserved()) { name = "R[" + name + "]"; }
	            row[0] = name;
	           
	            row[1] = node.getPsylockeIndex();
	            // A radio index of 0 or less is shown as "N/A".
	            row[2] = (node.getRadioIndex() > 0) ? node.getRadioIndex() : "N/A";
	            row[3] = node.get80211Version();
	            row[4] = node.getCardVersion();
	            row[5] = node.getMimo();
	            row[6] = node.getTestsString();
	            row[7] = "";
	            
	            if (node.isCapturing()) { capturing = true; }
	            wifiTableModel.rows.add(row);
	        }
	        wifiTable.updateUI();
	        
	        for (Iterator<TsWwanInfo> itr = tsInfo.getWwans().iterator(); itr.hasNext(); )
	        {
	        	TsWwanInfo node = itr.next();
	            Object[] row = new Object[portColumnNames.length];
	            String name = node.getName();
	            if (node.isReserved()) { name = "R[" + name + "]"; }
	            if (node.isUp()) { row[0] = name; } else { row[0] = "<html><font color='red'>\u2193<b>" + name + "</b></font color='red'></html>"; }
	            row[1] = (node.getPort() > 0) ? node.getPort() : "N/A";
	            row[2] = node.getTechnology();
	            row[3] = node.getDriverVersion();
	            row[4] = node.getFirmwareVersion();
	            row[5] = node.getSimAdapter();
	            // An LTE offset of 0 is a real value and is shown. Only negative offsets become
	            // "N/A".
	            row[6] = (node.getLteOffset() >= 0) ? node.getLteOffset() : "N/A";
	            row[7] = (node.getReservedRid() > 0) ? String.valueOf(node.getReservedRid()) : "";
	            row[8] = "";

	            if (node.isCapturing()) { capturing = true; }
	            wwanModel.rows.add(row);
	        }
	        // The modem tab counts as present only at an index above 2. It is inserted at index 4,
	        // which requires at least four tabs to exist already.
	        boolean exists = tabbedPane.indexOfComponent(modemPanel) > 2;
	        boolean hasRadios = wwanModel.rows.size() > 0;
	        if (hasRadios && !exists)   { tabbedPane.insertTab("OTA", null, modemPanel, "USB LTE Radios", 4);  tabbedPane.updateUI();   }
	        else if (exists && !hasRadios) { tabbedPane.remove(modemPanel);  tabbedPane.updateUI();  }
	        wwanTable.updateUI();

	        for (Iterator<TsUeInfo> itr = tsInfo.getUes().iterator(); itr.hasNext(); )
	        {
	        	TsUeInfo node = itr.next();
	            // UE rows are sized from licenseOptions but filled up to index 15, so that array
	            // needs at least 16 entries. Column 7 holds the setup bitmask summary that the
	            // custom editor of ueTable handles.
	            Object[] row = new Object[licenseOptions.length];
	            String name = node.getSerialNum();
	            if (node.isReserved()) { name = "R[" + name + "]"; }
	            row[0] = name; 
	            row[1] = node.getMeid();
	            row[3] = node.getUsbSlotId();
	            row[4] = node.getManufacturer();
	            row[5] = node.getProduct() + "/" + node.getDevice();
	            row[6] = node.getAppVersion();
	            row[7] = node.getSetupBitmaskSummary();
	            row[2] = node.getState();
	            row[8] = node.getReservedRid() > 0 ? String.valueOf(node.getReservedRid()) : "";
	            row[9] = node.getWatchdogVersion();
	            row[10] = node.getMdn();
	            row[11] = node.getBattery();
	            row[12] = node.getTemperature();
	            row[13] = node.getSysAvailMemory();
	            row[14] = node.getDiskFree();
	            row[15] = "";
	            ueModel.rows.add(row);
	        }
	        ueTable.updateUI();

	        // The same present-above-index-2 test and insert-at-4 rule are used for the UE tab.
	        // hasRadios is reused here to mean "has UEs".
	        exists = tabbedPane.indexOfComponent(bodyPanel) > 2;
	        hasRadios = ueModel.rows.size() > 0;
	        if (hasRadios && !exists)   {tabbedPane.insertTab("UE", null, bodyPanel, "USB UEs", 4);  tabbedPane.updateUI();   }
	        else if (exists && !hasRadios) { tabbedPane.remove(bodyPanel);  tabbedPane.updateUI();  }
	        // Force stop is shown only when connected, something is capturing, and the status
	        // starts with READY.
	        forceStopButton.setVisible(connected && capturing && tsInfo.getStatus().startsWith("READY"));
	        // TeamViewer stays visible even when disconnected if it is enabled for everyone or the
	        // TS reports one.
	        teamViewerButton.setVisible(teamViewerForAll || connected || tsInfo.isAnyTeamViewer());
	        remoteSetupButton.setVisible(connected);
	        adbStatusButton.setVisible(connected);
	        disconnectButton.setVisible(connected);
	        listModel.clear();
	        for (Object fileName : tsInfo.getFiles()) { listModel.addElement(fileName); }

	        selectRow(selectedGenRow, generalTable);
	        selectRow(selectedInterfaceRow, tsTable);
	        selectRow(selectedModemRow, wwanTable);
	        selectRow(selectedWifiRow, wifiTable);
	        selectRow(selectedUeRow, ueTable);

	        // An empty status counts as not ready, the same as any status starting with NOT_READY,
	        // and greys out all tables.
	        boolean enabled = (tsInfo.getStatus().length() != 0 && !tsInfo.getStatus().startsWith("NOT_READY"));

	        if (!enabled)
	        {
	            tsTable.setBackground(Color.lightGray);
	            wifiTable.setBackground(Color.lightGray);
	            certList.setBackground(Color.lightGray);
	            generalTable.setBackground(Color.lightGray);
	            generalTable.setEnabled(false);
	            generalTable.setDefaultRenderer(String.class, disabledRenderer);
	            tsTable.setDefaultRenderer(String.class, disabledRenderer);
	            tsTable.setDefaultRenderer(Integer.class, disabledRenderer);
	            wifiTable.setDefaultRenderer(String.class, disabledRenderer);
	            wifiTable.setDefaultRenderer(Integer.class, disabledRenderer);
	            generalScroll.getViewport().setBackground(Color.lightGray);
	            interfaceScrollPane.getViewport().setBackground(Color.lightGray);
	            radioScrollPane.getViewport().setBackground(Color.lightGray);
	            
	            listScrollPane.getViewport().setBackground(Color.lightGray);
	            generalScrollPane.getViewport().setBackground(Color.lightGray);
	           
	            ueTable.setBackground(Color.lightGray);
	            ueTable.setDefaultRenderer(String.class, disabledRenderer);
	            ueTable.setDefaultRenderer(Integer.class, disabledRenderer);
	            modemScrollPane.getViewport().setBackground(Color.lightGray);
	            wwanTable.setBackground(Color.lightGray);
	            wwanTable.setDefaultRenderer(String.class, disabledRenderer);
	            wwanTable.setDefaultRenderer(Integer.class, disabledRenderer);
	            radioScrollPane.getViewport().setBackground(Color.lightGray);
	            // Clears the UE detail panel whenever the TS is not ready, whatever row was
	            // selected.
	            connectionState.setUeInfo(null);
	        }
	        else
	        {

	            tsTable.setBackground(Color.white);
	            wifiTable.setBackground(Color.white);
	            
	            certList.setBackground(Color.white);
	            generalTable.setBackground(Color.white);
	            generalTable.setEnabled(true);
	            generalTable.setBackground(Color.white);
	            generalTable.setDefaultRenderer(String.class, new StyledCellRenderer());
	            
	            // This replaces the renderer set just above, so generalTable ends up with the
	            // shared active renderer.
	            generalTable.setDefaultRenderer(String.class, activeRenderer);
	            tsTable.setDefaultRenderer(String.class, activeRenderer);
	            tsTable.setDefaultRenderer(Integer.class, activeRenderer);
	            wifiTable.setDefaultRenderer(String.class, activeRenderer);
	            wifiTable.setDefaultRenderer(Integer.class, activeRenderer);
	            wwanTable.setDefaultRenderer(String.class, activeRenderer);
	            wwanTable.setDefaultRenderer(Integer.class, activeRenderer);
	            ueTable.setDefaultRenderer(String.class, activeRenderer);
	            ueTable.setDefaultRenderer(Integer.class, activeRenderer);
	            generalScroll.getViewport().setBackground(Color.white);
	            interfaceScrollPane.getViewport().setBackground(Color.white);
	            radioScrollPane.getViewport().setBackground(Color.white);
	            
	            listScrollPane.getViewport().setBackground(Color.white);
	            generalScrollPane.getViewport().setBackground(Color.white);
	         
	            // The selected row index is bounds-checked against the UE list, because the list
	            // may have shrunk since the selection was made.
	            if(selectedUeRow >= 0 && selectedUeRow < tsInfo.getUes().size()) {
	            	connectionState.setUeInfo(tsInfo.getUes().get(selectedUeRow));
	            }
	            ueTable.setBackground(Color.white);
	            ueTable.setDefaultRenderer(String.class, activeRenderer);
	            ueTable.setDefaultRenderer(Integer.class, activeRenderer);
	            modemScrollPane.getViewport().setBackground(Color.white);
	            wwanTable.setBackground(Color.white);
	            wwanTable.setDefaultRenderer(String.class, activeRenderer);
	            wwanTable.setDefaultRenderer(Integer.class, activeRenderer);
	            radioScrollPane.getViewport().setBackground(Color.white);
	        }
	        
	        refreshSubviews();
	        
	        // Restores the previous tab only if that index still exists after tabs were added or
	        // removed. Otherwise it falls back to the first tab.
	        if (tabbedPane.getTabCount() > selTabIdx) { tabbedPane.setSelectedIndex(selTabIdx); }
	        else { tabbedPane.setSelectedIndex(0); }
	        
	        // Push the latest CPU and buffer statistics to their panel
	        CpuBufferPanel cpuPanel = this.cpuBuffersPanel;
	        TsCpuInfo cpuInfo = tsInfo.getCpuInfo();
	        TsBufferInfo bufferInfo = tsInfo.getBufferInfo();
	        // Each table receives an update object bound to the panel and the latest statistics.
	        // The CPU and buffer info are passed exactly as the TS information returns them.
	        AlClosure bufferUpdate = new AlClosure(cpuPanel, bufferInfo);
	        AlClosure2 cpuUpdate = new AlClosure2(cpuPanel, cpuInfo);
	        cpuPanel.cpuTable.update(cpuUpdate);
	        cpuPanel.bufferTable.update(bufferUpdate);
	
	        loading = false;
	    }
	
}
