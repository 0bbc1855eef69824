package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.info.UeInfoCriteriaUtil;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsLicenseInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsNetworkProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyInfo;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.NVPair;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.event.CaretListener;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings({ "serial" })
public final class TsAdminFrame extends SSEJInternalFrame implements ClientWindowInterface, CoastChangeNotificationInterface, UpgradeTsInterface, ActionListener, CaretListener
{
	private static Rectangle lastBounds = null;
	
	TsInfo tsInfo = new TsInfo();
	private final ArrayList<TsNetworkProfileInfo> networkProfiles = new ArrayList<>();
	private ArrayList<UeInfoCriteriaUtil> items = new ArrayList<UeInfoCriteriaUtil>();
	TestDataFileRef selectedProfile = null;
	int licenseId = 0;
	
	private final boolean hasMaxTsDays;
	private final boolean altPermissions;
	private int temperatureThreshold;

	public static final String[] interfaceColumnNames;
	public static final String[] labelColumnNames;
	public static final String[] portColumnNames;
	public static final String[] licenseOptions;
	public static final String[] ENTRY_NAMES;
	
	private final DefaultListModel<TestDataFileRef> listModel2;
	private boolean connected = false;
	protected JButton actionButton;
	JList<TestDataFileRef> serverList;		
			
	final MetaDataTable dataContext;

	private final JLabel mtuLabel;
	OwnerPanel ownerPanel;
	
	@Override
	public final void deleteElement(TestDataFileRef item)
	{
		for (int i=0; i < listModel2.getSize(); i++)
		{
			// Entries are matched by id, not by name or identity. Only the first match is removed,
			// and the selection is cleared so no stale row stays selected.
			if (listModel2.getElementAt(i).getId() == item.getId())
			{
				listModel2.removeElementAt(i);
				serverList.setSelectedIndex(-1);// unselect current item
				break;
			}
		}
		refreshList();
	}
	
	public final void updateElement(TestDataFileRef item)
	{
		for (int i=0; i < listModel2.getSize(); i++)
		{
			if (listModel2.getElementAt(i).getId() == item.getId())
			{
				// Only the name is copied onto the entry already in the list. Other fields of the
				// passed item are not applied.
				listModel2.getElementAt(i).setName(item.getName());
				break;
			}
		}
		refreshList();
	}

	@Override
	public final void upgradeCancel()
	{
		cleanUpHourGlass();
		// The frame is made closable again only when it was locked, so a cancel with no upgrade in
		// progress logs nothing.
		if (!isClosable())
		{
			ClientLog.log("TSA.Upgrade cancelled");
			setClosable(true);
		}
	}
	
	@Override
	public final void upgradeComplete()
	{
		ClientLog.log("TSA.Upgrade Completed");
		cleanUpHourGlass();
		// The hourglass is cleared before status and list are refreshed, so the frame is usable
		// again even if a refresh fails.
		setClosable(true);
		updateStatusColor();
		refreshList();
	}
	
	private void showRequestError(ServerResponse response)
	{
		// A null response, or one without a reason, shows a generic message. The raw response is
		// still logged.
		if (response != null && response.getReason() != null)
		{
			ClientLog.log("TSA.failure: Reason: " + response.getReason());
			Dialogs.ShowErrorDialog(this, response.getReason());
		}
		else
		{
			ClientLog.log("TSA.failure: Response: " + response);
			Dialogs.ShowErrorDialog(this, "Unable to Process Request");
		}
	}
	
	private boolean isOwnedByUser()
	{
		// While connected, or when alternate permissions are off, the server is never treated as
		// the user's own.
		if (connected || !altPermissions)
			return false;
		// If owned by group then it's the user's if the user is in the group
		int ugi = tsInfo.getPrivateUserGroup();
		// A group id of 0 or less means the server has no private group, so ownership falls
		// through to the per-user entries below.
		if (ugi > 0 && AppContext.isInUserGroup(ugi))
			return true;
		for (UeInfoCriteriaUtil ueic : items)
		{
			UeInfoCriteriaUtil item = ueic;
			// A user owns the server if any entry matches both the server name and the current
			// user name. Both comparisons are exact and case-sensitive.
			if (item.getTsName().equals(tsInfo.getName()) && item.getUserName().equals(AppContext.getCurrentUser().getUserName()))
			{
				return true;
			}
		}
		return false;
	}
		
	// Out-of-range indices are ignored rather than passed on, because setRowSelectionInterval
	// rejects them.
	private static void selectRow(int rowIndex, JTable table)
	{
		if (rowIndex >= 0 && rowIndex < table.getRowCount())
			table.setRowSelectionInterval(rowIndex, rowIndex);
	}

	final class NetworkProfileModel extends TableUtil.DeletableRowsTableModel
	{
		public boolean editable = false;
		private String[] columnNames = ENTRY_NAMES;
		final ArrayList<TsNetworkProfileInfo> profiles = new ArrayList<>();
		
		public final void setProfiles(List<TsNetworkProfileInfo> items)
		{
			profiles.clear();
			if (items != null)
			{
				for (TsNetworkProfileInfo item : items)
				{
					// Each profile is copied, so edits in the table do not touch the caller's list
					// until they are read back out.
					profiles.add(new TsNetworkProfileInfo(item));
				}
			}
			fireTableDataChanged();
		}
		
		public final void removeRows(int[] selectedRows)
		{
			if (profiles.size() > 0)
			{
				// Rows are removed from the highest selected index down, so earlier removals do
				// not shift the indices still to be removed. This assumes selectedRows is in
				// ascending order.
				for (int i=selectedRows.length-1; i >= 0; --i)
				{
					// Indices past the end are skipped. The beep sounds only for a single-row
					// selection, so a multi-row selection that includes out-of-range rows removes
					// what it can without a sound.
					if (selectedRows[i] < profiles.size())
						profiles.remove(selectedRows[i]);
					else if (selectedRows.length == 1)
					{
						Toolkit.getDefaultToolkit().beep();
					}
				}
			}
			else if (selectedRows.length == 1)
			{
				Toolkit.getDefaultToolkit().beep();
			}
			fireTableDataChanged();
		}

		@Override
		public final int getColumnCount()
		{ return columnNames.length; }
		@Override
		public final int getRowCount()
		{ return profiles.size(); }
		@Override
		public final String getColumnName(int column)
		{ return columnNames[column]; }
		@Override
		public final Object getValueAt(int rowIndex, int colIndex)
		{ 
			TsNetworkProfileInfo item = profiles.get(rowIndex);
			switch (colIndex)
			{
				case 0:
					return item.getName();
				case 1:
					return item.getStartingIpAddress();
				case 2:
					return item.getMask();
				case 3:
					return item.getNumNodes();
				case 4:
					return item.getNextHop();
				case 5:
					return item.getVlanId();
				case 6:
					return item.getOutboundPort();
				case 7:
					return "";
				default:
					return null;
			}
		}
		@Override
		public final Class getColumnClass(int c)
		{ return getValueAt(0, c).getClass(); }
		@Override
		public final boolean isCellEditable(int row, int col)
		{ 
			// Only columns 0 through 6 can be edited, and only while editable is set. Column 7 is
			// never editable.
			if (col >= 0 && col < 7 && editable)
				return true; 
			return false; 
		}
		@Override
		public final void setValueAt(Object value, int row, int col)
		{ 
			TsNetworkProfileInfo item = profiles.get(row);
			switch (col)
			{
				case 0:
					item.setName((String) value);
					break;
				case 1:
					item.setStartingIpAddress((String) value);
					break;
				case 2:
					item.setMask((String) value);
					break;
				case 3:
					// Text that is not a number, or not a String, is dropped silently and leaves
					// the old node count in place. The VLAN id below behaves the same way.
					try { item.setNumNodes(Integer.valueOf((String) value)); } catch (Exception ignore) { }
					break;
				case 4:
					item.setNextHop((String) value);
					break;
				case 5:
					try { item.setVlanId(Integer.valueOf((String) value)); } catch (Exception ignore) { }
					break;
				case 6:
					item.setOutboundPort((String) value);
					break;
			}
			fireTableDataChanged();
		}
	}

	final class PhysicalPortTableModel extends AbstractTableModel
	{
	    private String[] columnNames = interfaceColumnNames;
	    final ArrayList<Object[]> rows = new ArrayList<>();
	    private TsAdminFrame frame;
	    PhysicalPortTableModel() { frame = TsAdminFrame.this; }
	    
	    @Override
		public final int getColumnCount()
	    { return columnNames.length; }
	    @Override
		public final int getRowCount()
	    { return rows.size(); }
	    @Override
		public final String getColumnName(int column)
	    { return columnNames[column]; }
	    @Override
		public final Object getValueAt(int rowIndex, int colIndex)
	    { 
	    	if (colIndex == 0)
	    	{
	    		// The first column holds a raw port name. Its physical name plus ".label" is
	    		// looked up in the metadata pairs. On a match the cell reads "name (label)";
	    		// otherwise the raw value is shown.
	    		String id = TsPhyInfo.GetPhysicalName((String) rows.get(rowIndex)[colIndex]) + ".label";
	    		for (NVPair nv : frame.dataContext.metaData.pairs)
	    		{
	    			if (nv.name.equals(id))
	    				return rows.get(rowIndex)[colIndex] + " (" +nv.value+")";  
	    		}
	    	}
	    	return rows.get(rowIndex)[colIndex];
	    	
	    }
	    @Override
		public final Class getColumnClass(int c)
	    { return getValueAt(0, c).getClass(); }
	    @Override
		public final boolean isCellEditable(int row, int col)
	    { return false; }
	    @Override
		public final void setValueAt(Object value, int row, int col)
	    { }
	}
	
	final class LabelTableModel extends AbstractTableModel
	{
	    private String[] columnNames = labelColumnNames;
	    final ArrayList<Object[]> rows = new ArrayList<>();
	    private TsAdminFrame frame;
	    LabelTableModel() { frame = TsAdminFrame.this; }
	    
	    @Override
		public final int getColumnCount()
	    { return columnNames.length; }
	    @Override
		public final int getRowCount()
	    { return rows.size(); }
	    @Override
		public final String getColumnName(int column)
	    { return columnNames[column]; }
	    @Override
		public final Object getValueAt(int rowIndex, int colIndex)
	    { 
	    	if (colIndex == 0)
	    	{
	    		// The raw cell value plus ".label" is the metadata key. The first matching pair
	    		// wins.
	    		String id = rows.get(rowIndex)[colIndex] + ".label";
	    		for (NVPair nv : frame.dataContext.metaData.pairs)
	    		{
	    			if (nv.name.equals(id))
	    				return rows.get(rowIndex)[colIndex] + " (" +nv.value+")";  
	    		}
	    	}
	    	return String.valueOf(rows.get(rowIndex)[colIndex]);
	    }
	    @Override
		public final Class getColumnClass(int c)
	    { return getValueAt(0, c).getClass(); }
	    @Override
		public final boolean isCellEditable(int row, int col)
	    { return false; }
	    @Override
		public final void setValueAt(Object value, int row, int col)
	    { }
	}
	
	final class PortTableModel extends AbstractTableModel
	{
	    private String[] columnNames = portColumnNames;
	    final ArrayList<Object[]> rows = new ArrayList<>();
	    private TsAdminFrame frame;
	    PortTableModel() { frame = TsAdminFrame.this; }
	    
	    @Override
		public final int getColumnCount()
	    { return columnNames.length; }
	    @Override
		public final int getRowCount()
	    { return rows.size(); }
	    @Override
		public final String getColumnName(int column)
	    { return columnNames[column]; }
	    @Override
		public final Object getValueAt(int rowIndex, int colIndex)
	    { 
        	if (colIndex == 0)
        	{
        		String id = rows.get(rowIndex)[colIndex] + ".label";
        		for (NVPair nv : frame.dataContext.metaData.pairs)
        		{
        			if (nv.name.equals(id))
        				return rows.get(rowIndex)[colIndex] + " (" +nv.value+")";  
        		}
        	}
	    	return String.valueOf(rows.get(rowIndex)[colIndex]);
	    }
	    @Override
		public final Class getColumnClass(int c)
	    { return getValueAt(0, c).getClass(); }
	    @Override
		public final boolean isCellEditable(int row, int col)
	    { return false; }
	    @Override
		public final void setValueAt(Object value, int row, int col)
	    { }
	}
	
	final class StatusTableModel extends AbstractTableModel
	{
	    private String[] columnNames = licenseOptions;
	    final ArrayList<Object[]> rows = new ArrayList<>();
	    
	    @Override
		public final int getColumnCount()
	    { return columnNames.length; }
	    @Override
		public final int getRowCount()
	    { return rows.size(); }
	    @Override
		public final String getColumnName(int column)
	    { return columnNames[column]; }
	    @Override
		public final Object getValueAt(int rowIndex, int colIndex)
	    { 
	    	// Column 2 holds the state. "offline" is shown in bold red and "unauthorized" in bold
	    	// orange. Any other state is shown as plain text.
	    	if (colIndex == 2)
	    	{
	    		String state = String.valueOf(rows.get(rowIndex)[2]);
		    	if ("offline".equals(state))
		    		return String.valueOf(Strings.InBoldHtml("<font color=RED>" + state + "</font>"));
		    	else if ("unauthorized".equals(state))
		    		return String.valueOf(Strings.InBoldHtml("<font color=ORANGE>" + state + "</font>"));
	    	}
	    	return String.valueOf(rows.get(rowIndex)[colIndex]);
	    }
	    @Override
		public final Class getColumnClass(int c)
	    { return getValueAt(0, c).getClass(); }
	    @Override
		public final boolean isCellEditable(int row, int col)
	    { 
	    	// Column 7 reports as editable, but setValueAt ignores the value, so edits are not
	    	// stored.
	    	if (col == 7)
	    		return true;
	    	return false;
	    }
	    @Override
		public final void setValueAt(Object value, int row, int col)
	    { }
	}
	
	final class SystemInfoTableModel extends AbstractTableModel
	{
	    private String[] columnNames = {"Item", "Value"};
	    final ArrayList<String> items = new ArrayList<>();
	    private TsAdminFrame frame;
	    
	    SystemInfoTableModel() { frame = TsAdminFrame.this; }
	    
	    /**
	     * Rebuilds the row labels from the current tsInfo, so row order here is display order.
	     * Each label added here must match a literal in getValueAt, or that row shows "N/A".
	     */
	    public final void refresh()
	    {
	    	// The MTU label is shown only for servers flagged for the 2K ETH MTU limit, and it is
	    	// updated on every refresh.
	    	frame.mtuLabel.setVisible(frame.tsInfo.isEm2k());
	    	items.clear();
	    	if (frame.tsInfo.hasCaution())
	    		items.add("CAUTION");
	    	if (frame.tsInfo.getUpgradeProgress().length() > 0)
	    		items.add("Upgrade Progress");
	    	items.add("Version");
	    	items.add("Using License"); 
	    	if (frame.tsInfo.getHostname().length() > 0)
	    		items.add("Hostname");
	    	if (frame.tsInfo.getVpnPublicAddr().length() > 0)
	    		items.add("Non-VPN Public Address");	
	    	if (frame.tsInfo.getProxyAddr().length() > 0)
	    		items.add("Real Address (Proxied)");
	    	if (frame.tsInfo.getMemory() > 0)
		    	{
		    		items.add("Platform/OS"); 
		    		items.add("Memory"); 
		    	}
	    	if (frame.tsInfo.getRemainingMemory() >= 0)
	    		items.add("Remaining Memory");
	    	if (frame.tsInfo.getRemainingDisk() >= 0)
	    		items.add("Remaining Disk");
	    	if (frame.tsInfo.getTemperature() > 0)
	    	{
	    		if (frame.temperatureThreshold > 0)
			    	items.add("Temperature (Threshold " + frame.temperatureThreshold + "F)");
	    		else
	    			items.add("Temperature");
	    	}
			items.add("Performance Group");
		    items.add("IPSec Accelerator"); 
		    if (frame.tsInfo.getTimeSyncType().length() > 0)
		    	items.add("Time Sync Protocol"); 
		    
		    items.add("Data Gen Performance");
		    
		    items.add("# Licensed Processes");
		    TsLicenseInfo lic = TsLicenseInfo.GetLicense(frame.licenseId);
		    // The fireball row is added only when a license exists, its fireball limit is positive
		    // and below its process count, and its "ts_fb" value parses to a positive number.
		    // getValueAt reads the limit again from the same licenseId.
		    if (lic != null && lic.maxFireballProcesses > 0 && (lic.maxFireballProcesses < lic.numTsProcesses))
		    {
			    Long fbLimit = DataUtil.GetLong(lic.getLicenseValue("ts_fb"));
			    if (fbLimit != null && fbLimit > 0)
			    	items.add("Max Fireball Processes");
		    }
		    
		    if (frame.tsInfo.getMtCores() > 0)
		    {
		    	items.add("vTS Max Cores"); 
		    	items.add("vTS Enabled Cores");
		    }
		    // Control-core rows appear only when the license layer supports the accelerator and
		    // this server either has more than one control core or requested the accelerator.
		    if ((frame.tsInfo.getMaxControlCores() > 1 || frame.tsInfo.getNumControlCores() > 1 || frame.tsInfo.requestCtrlAccelerator()) && TsLicenseInfo.SupportsControlPlaneAccelerator())			    
		    {
		    	items.add("Requested/Licensed Control Cores Per Process"); 
		    	items.add("Maximum Control Cores Per Process"); 
		    	items.add("Current Control Cores Per Process"); 
		    }
		    if (frame.tsInfo.getDCores() > 0)
		    	items.add("Data Regular Cores Per Process");
	    	if (frame.tsInfo.getFbCores() > 0)
	    		items.add("Data Fireball Cores Per Process");
	    	if (frame.tsInfo.supportsMmDmf())
	    		items.add("Supports TC Mixed Mode DMFs");	
	    	if (frame.tsInfo.qosEnabled())
	    		items.add("Reserving POLQA/VMAF/IVR Resources");	
	    	if (frame.tsInfo.dspEnabled())
	    		items.add("Reserving DSP Resources");
	    	if (frame.tsInfo.getExtAppsCores() > 0)
	    		items.add("Reserving External Apps Cores");
	    	if (frame.tsInfo.isEm2k())
	    		items.add("Limit ETH MTU to 2K");
    		if (frame.tsInfo.supportsRemoteTest())
    			items.add("Supports Remote Test");
	    	if (frame.tsInfo.getReservedLicenseState().length() > 0)
	    		items.add("License Server State");	
	    	if (frame.tsInfo.canCapture())
	    		items.add("ETH Driver");
	    	if (frame.tsInfo.getDebugMode() != null && frame.tsInfo.getDebugMode())
	    		items.add("Debug Mode");
	    	// A trace level of 31 hides the trace row even when a trace mode is set.
	    	if (frame.tsInfo.getTraceMode().length() > 0 && frame.tsInfo.getTraceLevel() != 31)
	    		items.add("Trace Mode");
	    	if (frame.tsInfo.getSnapshotMask() > 0)
	    		items.add("Snapshot Mask");
	    	if (frame.tsInfo.getUeInfoLevel() != 1)
	    		items.add("UE Info Level");
	    	// -1 minutes means no usage data, so both daily usage rows are hidden.
	    	if (frame.tsInfo.getTsMinutes() != -1)
	    	{
	    		items.add("Today's TS Process Minutes");
	    		if (frame.hasMaxTsDays)
	    			items.add("Today's TS Day Used");
	    	}
	    	if (frame.tsInfo.hasAdvancedSecurity())
	    	{
	    		items.add("Advanced Security");
	    	}
	    	fireTableDataChanged();
	    }
	    
	    @Override
		public final int getColumnCount()
	    { return columnNames.length; }
	    @Override
		public final int getRowCount()
	    { return items.size(); }
	    @Override
		public final String getColumnName(int column)
	    { return columnNames[column]; }
	    @Override
		public final Object getValueAt(int rowIndex, int colIndex)
	    { 
	    	if (colIndex == 0)
	    		return items.get(rowIndex);
	    	if (colIndex == 1)
	    	{
	    		final String item = items.get(rowIndex); 
	    		// Labels are compared with ==, not equals. A row matches only when its string is
	    		// the same interned literal that refresh() added. Any label built at runtime falls
	    		// through to "N/A". That is why the temperature row, whose label is built by
	    		// concatenation, is matched with startsWith below.
	    		if (item == "Version")
	    			return frame.tsInfo.getVersion();
	    		if (item == "Using License")
	    			return frame.tsInfo.getUsingLicense();    				
	    		if (item == "Platform/OS") 
		    		return frame.tsInfo.getPlatform() + "/" + frame.tsInfo.getOS();
	    		if (item == "Data Gen Performance")
	    			return frame.tsInfo.getAllDataGenPerformance();
	    		if (item == "vTS Max Cores") 
		    		return frame.tsInfo.getMtCores();
	    		if (item == "vTS Enabled Cores") 
		    		return frame.tsInfo.getMtCurCores();
	    		if (item == "Requested/Licensed Control Cores Per Process") 
		    		return frame.tsInfo.getNumControlCores();
	    		if (item == "Maximum Control Cores Per Process") 
		    		return frame.tsInfo.getMaxControlCores();
	    		if (item == "Current Control Cores Per Process") 
		    		return frame.tsInfo.getControlCores();
	    		if (item == "IPSec Accelerator")
	    			return frame.tsInfo.getIpSecAccelerator();
	    		if (item == "Time Sync Protocol")
	    			return frame.tsInfo.getTimeSyncType();	    		
	    		if (item == "Debug Mode")
	    			return frame.tsInfo.getDebugMode() == null ? "Unknown" : frame.tsInfo.getDebugMode().toString();
	    		if (item == "Trace Mode")
	    			return frame.tsInfo.getTraceMode();
	    		if (item == "Snapshot Mask")
	    			return String.valueOf(frame.tsInfo.getSnapshotMask());
	    		if (item == "UE Info Level")
	    			return frame.tsInfo.getUeInfoLevel();
	    		if (item.startsWith("Temperature"))
	    			return frame.tsInfo.getTemperature() + "F";
	    		if (item == "Memory")
	    			return frame.tsInfo.getMemory() + "G"; 
	    		if (item == "Remaining Memory")
	    		{
	    			// Remaining memory is in megabytes. Above 9999 it is shown in whole gigabytes
	    			// using integer division by 1000, so 15360 shows "15G". Anything at or below
	    			// 9999 shows as, for example, "8000M".
	    			if (frame.tsInfo.getRemainingMemory() > 9999)
	    				return (frame.tsInfo.getRemainingMemory()/1000) + "G";
	    			return frame.tsInfo.getRemainingMemory() + "M"; 
	    		}
	    		if (item == "Remaining Disk")
	    		{
	    			// Remaining disk is in gigabytes here and is scaled to megabytes for the
	    			// threshold test. For example, 0.5 becomes 500 and shows "500M". 12.3 becomes
	    			// 12300, which is over 9999, so it shows "12.3G".
	    			int num = Math.round(frame.tsInfo.getRemainingDisk()*1000);
	    			if (num > 9999)
	    				return frame.tsInfo.getRemainingDisk() + "G";
	    			return num + "M";
	    		}
	    		if (item == "Hostname")
	    			return frame.tsInfo.getHostname();
	    		if (item == "Non-VPN Public Address")
	    			return frame.tsInfo.getVpnPublicAddr();
	    		if (item == "Real Address (Proxied)")
	    			return String.valueOf(frame.tsInfo.getProxyAddr());
	    		if (item == "Limit ETH MTU to 2K")
	    			return String.valueOf(frame.tsInfo.isEm2k());
	    		if (item == "Supports Remote Test")
	    			return String.valueOf(frame.tsInfo.supportsRemoteTest());
	    		if (item == "License Server State")
	    			return String.valueOf(frame.tsInfo.getReservedLicenseState());
	    		if (item == "Performance Group")
	    			return TsLicenseInfo.GetPerformanceGroupName(frame.tsInfo.getPerformanceGroup());
	    		if (item == "Reserving POLQA/VMAF/IVR Resources")
	    			return String.valueOf(frame.tsInfo.qosEnabled());
	    		if (item == "Reserving DSP Resources")
	    			return String.valueOf(frame.tsInfo.dspEnabled());
	    		if (item == "Reserving External Apps Cores")
	    			return String.valueOf(frame.tsInfo.getExtAppsCores());
	    		if (item == "ETH Driver") 
	    			return "Kernel Mode (no vlan, overriding port-subnets, or individual port capture)";
	    		
	    		if (item == "Maximum License Level")
	    			return frame.tsInfo.getMaxGroupLevel();
	    		if (item == "# Licensed Processes")
	    		{
	    			TsLicenseInfo lic = TsLicenseInfo.GetLicense(frame.licenseId);
	    			// When no license is found, the count falls back to the string "1" rather than
	    			// an int, so this column can hold mixed value types.
	    			return lic != null ? lic.numTsProcesses : "1";
	    		}
	    		if (item == "Max Fireball Processes")
	    		{
	    			TsLicenseInfo lic = TsLicenseInfo.GetLicense(frame.licenseId);
	    			return lic != null ? lic.maxFireballProcesses : "";
	    		}
	    		if (item == "Upgrade Progress")
	    			return frame.tsInfo.getUpgradeProgress();
	    		if (item == "Today's TS Process Minutes")
	    			return frame.tsInfo.getTsMinutes();
	    		if (item == "Today's TS Day Used")
	    			return (frame.tsInfo.isTsDay() ? "Used" : (frame.tsInfo.getTsMinutes() > 60 ? "Overlimit" : "Unused"));
	    		if (item == "Advanced Security")
	    			return (frame.tsInfo.hasAdvancedSecurity() ? "ON" : "OFF");
	    		if (item == "CAUTION") 
	    			return "Configuration issues were reported, see Warnings/Errors tab and/or Real-Time Logs";
	    		if (item == "Data Regular Cores Per Process") 
		    		return frame.tsInfo.getDCores();
	    		if (item == "Data Fireball Cores Per Process") 
		    		return frame.tsInfo.getFbCores();
	    		if (item == "Supports TC Mixed Mode DMFs") 
		    		return String.valueOf(frame.tsInfo.supportsMmDmf());
	    		return "N/A";
	    	}
	    	return "";
	    }
	    @Override
		public final Class getColumnClass(int c)
	    { return getValueAt(0, c).getClass(); }
	    @Override
		public final boolean isCellEditable(int row, int col)
	    { return false; }
	    @Override
		public final void setValueAt(Object value, int row, int col)
	    { }
	}

}
