/*
 * Edits three kinds of network settings for a test run: per-test-server port subnets,
 * per-test-server static routes, and per-port-group pre-resolved ARP address ranges. The
 * constructor takes its data from a RunScriptModel. loadState builds one port table and one route
 * table for each saved reservation. It also builds one ARP table for each port group. Selecting an
 * entry in the server list or the port list swaps the matching inner panel into view. The server
 * lists tsIds, tsInfos, tsPanels, routePanels and serverListModel stay index-aligned, one slot per
 * server, through addTsEntry and removeTs. collectReservations validates every table and fills the
 * caller's output lists, returning the first error message or null, while Populate and Optimize
 * reconcile the port tables against the ports the test's loop groups use.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.CheckListRenderer;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.NetworkProfileSelectionDiag;
import com.minobex.sp.product.coast.client.TsCommandSender;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.PreResolvedArpInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsNetworkProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyReservationInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public final class PhyReservationPanel extends JPanel implements ActionListener, ListSelectionListener
{
	/**
	 * Index 0 means the default subnets are used; actionPerformed and collectReservations compare
	 * getSelectedIndex() with 0, so the order of these two strings matters.
	 */
	private static final String[] OVERRIDE_MODES = {"Use Default Subnets and Routes", "Override Default Subnets and Routes"};
	private static final String[] ROUTE_COLUMNS = {"Destination","Mask","Gateway"};
	/**
	 * validateRanges reads model columns 0 to 3 as name, base address, mask and node count; a
	 * click in the blank-headed column 4 opens the network profile picker.
	 */
	private static final String[] PORT_COLUMNS = {"PHY","Starting IP Address", "Mask", "# Nodes", ""};
	/**
	 * validateArp reads these columns by position: 0 address, 1 node count, 2 outer VLAN, 3 PHY
	 * name.
	 */
	private static final String[] ARP_COLUMNS = {"Starting IP Address", "# Nodes","Outer VLAN ID (0=no-vlan)","PHY"};
	
    /**
     * Orders table rows, which are Vectors, by the String in column 0, the port name; the
     * comparison is plain lexicographic, so "eth10" sorts before "eth2".
     */
    final class RowComparator implements Comparator
    {
    	public final int compare(Object o1, Object o2)
    	{
    		Vector r1 = (Vector) o1;
    		Vector r2 = (Vector) o2;
    		return ((String) r1.get(0)).compareTo((String) r2.get(0));
    	}
    };

	/**
	 * Returns a cell value that is itself a Component as the rendered component; every other value
	 * goes to the wrapped renderer.
	 */
	final class DelegatingCellRenderer implements TableCellRenderer
	{
		private final TableCellRenderer delegate;
 
		public DelegatingCellRenderer(TableCellRenderer delegate)
		{
			this.delegate = delegate;
 		}
 
		public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
				boolean hasFocus, int row, int column)
		{
			if (value instanceof Component)
			{
				return (Component) value;
			}
			return delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    }
	}

	/**
	 * Holds one test server's port-subnet table, its add-port combo and remove button, and that
	 * server's network profiles split by address family.
	 */
	final class TsReservationPanel
	{
		final JPanel panel = new JPanel();
		final JPanel buttonPanel = new JPanel();
		final JComboBox portCombo = new JComboBox();
		private JButton removeButton = new JButton();
		private JScrollPane scroll = new JScrollPane();
		final DefaultTableModel tableModel = new PortSubnetTableModel(this, PORT_COLUMNS, 0);
		final JTable table = new JTable(tableModel);
		/**
		 * Selects which TsInfo in the outer tsInfos list supplies the port names and profiles for
		 * this table.
		 */
		final int tsId;
		/**
		 * The character classes limit what can be typed: names use e, t, h, l, o, digits, v, V and
		 * underscore, and addresses and masks use hex digits, colons, dots and, for the mask, a
		 * slash.
		 */
		private RegExTextField nameField = new RegExTextField("[ethlo0-9vV_]");
		private RegExTextField baseField = new RegExTextField("[0-9a-fA-F:.]");
		private RegExTextField maskField = new RegExTextField("[0-9a-fA-F:./]");
		private LongTextField numNodesField = new LongTextField(9, false);
		
		/**
		 * Profiles whose starting address contains "." go to rangeProfiles and all others go to
		 * subnetProfiles; each list holds new objects built from the server's profiles.
		 */
		final ArrayList<TsNetworkProfileInfo> rangeProfiles = new ArrayList<TsNetworkProfileInfo>();
		final ArrayList<TsNetworkProfileInfo> subnetProfiles = new ArrayList<TsNetworkProfileInfo>();
		
		/**
		 * Tries portName first and then portName_1 through portName_4, returning the first one not
		 * already present in column 0, or null when all five are taken; with rows eth1 and eth1_1
		 * present, it returns eth1_2.
		 */
		final String nextFreePortName(String portName)
		{
			String name = null;
			Vector rows = tableModel.getDataVector();
			for (int i = 0; i < 5; i++)
			{
				name = portName;
				if (i > 0)
				{
					name = name + "_" + i;
				}
				boolean found = false;
				for (int ii = 0; ii < rows.size(); ii++)
				{
					Vector row = (Vector) rows.get(ii);
					String pname = (String) row.get(0);
					if (pname.equals(name))
					{
						found = true;
						break;
					}
				}
				if (!found)
				{
					break;
				}
				// Reset so that, if all five tries are taken, the loop ends with null.
				name = null;
			}
			return name;
		}
		
		/**
		 * Called by populate for one required port; the search starts at combo index 1 to skip the
		 * "--Add Port--" placeholder and returns true whenever the server has the port, even if no
		 * row was added.
		 */
		private boolean addPort(String name)
		{
			boolean rc = false;
			for (int i = 1; i < portCombo.getItemCount(); i++)
			{
				String s = (String) portCombo.getItemAt(i);
				if (s.equals(name))
				{
					String pname = nextFreePortName(name);
					// A row is added only when the name returned has no underscore, which for an
					// underscore-free port means the bare name is still free; this prevents
					// populate from adding eth1_1 beside an existing eth1.
					if (pname != null && pname.contains("_") == false)
					{
						// Get every ip value except name
						TsInfo ts = getTsInfo(tsId);
						TsPhyInfo ip = null;
						for (TsPhyInfo _ip : (List<TsPhyInfo>) (List) ts.getNodeIps())
						{
							if (_ip.getName().equals(name))
							{
								ip = _ip;
								break;
							}
						}
						// New rows copy the server's own base, mask and node count for that PHY,
						// or start blank with one node when it is absent.
						if (ip != null)
						{
							tableModel.addRow(new Object[] {pname,ip.getBase(),ip.getMask(),ip.getNumIps()});
						}
						else
						{
							tableModel.addRow(new Object[] {pname,"","",1});
						}
						sortRows();
					}
					// The combo's own listener ignores index 0, so this reset does not add a
					// second row.
					portCombo.setSelectedIndex(0);
					rc = true;
					break;
				}
			}
			return rc;
		}
		
		/**
		 * Sorts the model's backing Vector in place, then fires a data-change event so the JTable
		 * repaints in the new order.
		 */
		private void sortRows()
		{
			Vector rows = tableModel.getDataVector();
			Collections.sort(rows, new RowComparator());	
			tableModel.fireTableDataChanged();
		}
		
		/**
		 * Callers add the server's entry to tsInfos before constructing this panel; if that entry
		 * is null because the fetch failed, the combo holds only the placeholder and both profile
		 * lists stay empty.
		 */
		TsReservationPanel(List<TsPhyInfo> ipRanges, int tsId)
		{
			this.tsId = tsId;
			for (TsPhyInfo ip : ipRanges)
			{
				tableModel.addRow(new Object[] {ip.getName(), ip.getBase(), ip.getMask(), ip.getNumIps()});
			}
			TableColumnModel tcm = table.getColumnModel();
			tcm.getColumn(0).setCellEditor(new TableUtil.TextCellEditor(nameField));
			tcm.getColumn(1).setCellEditor(new TableUtil.TextCellEditor(baseField));
			tcm.getColumn(2).setCellEditor(new TableUtil.TextCellEditor(maskField));
			tcm.getColumn(3).setCellEditor(new TableUtil.TextCellEditor(numNodesField));
			tcm.getColumn(0).setMaxWidth(100);
			tcm.getColumn(3).setMaxWidth(75);
			tcm.getColumn(4).setMaxWidth(125);
			
			// Component values in the table are rendered as themselves
			TableCellRenderer buttonRenderer = table.getDefaultRenderer(JButton.class);
			table.setDefaultRenderer(JButton.class, new DelegatingCellRenderer(buttonRenderer));
			
			scroll.getViewport().setBackground(Color.white);
			scroll.getViewport().add(table);
			panel.setLayout(new BorderLayout());
			panel.add(scroll, BorderLayout.CENTER);
			panel.add(buttonPanel, BorderLayout.SOUTH);
			
			buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			buttonPanel.add(portCombo);
			buttonPanel.add(removeButton);
			
			portCombo.setBackground(Color.white);
			portCombo.setMaximumSize(new Dimension(250,18));
			portCombo.setMaximumRowCount(15);
			// The placeholder sits at index 0, and addPort and the combo listener both skip that
			// index.
			portCombo.addItem("--Add Port--");
			removeButton.setToolTipText(Strings.InBoldHtml("Remove selected Port-Subnet(s)"));
			
			for (TsInfo ts : tsInfos)
			{
				if (ts != null && ts.getId() == tsId)
				{
					for (TsPhyInfo ip : (List<TsPhyInfo>) (List) ts.getNodeIps())
					{
						// Loopback ports are not offered, because validateRanges rejects any name
						// starting with "lo".
						if (ip.getName().startsWith("lo") == false)
						{
							portCombo.addItem(ip.getName());
						}
					}
					for (TsNetworkProfileInfo prof : (List<TsNetworkProfileInfo>) (List) ts.getNetworkProfiles())
					{
						if (prof.getStartingIpAddress().contains(".")) rangeProfiles.add(new TsNetworkProfileInfo(prof));
						else subnetProfiles.add(new TsNetworkProfileInfo(prof));
					}
					// Only the first entry with this server id is used.
					break;
				}
			}
			StyleUtil.Apply(portCombo);
			
			// Choosing a real port adds a row with the next free name, which can be suffixed, for
			// example eth1, then eth1_1. It then sorts the table and resets the combo; unlike
			// addPort, suffixed names are allowed here.
			portCombo.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (portCombo.getSelectedIndex() > 0)
					{
						TableUtil.CompleteEdits(table);
						String name = (String) portCombo.getSelectedItem();
						ClientLog.log("PhyResD.addPhyRange " + name);
						String pname = nextFreePortName(name);
						if (pname != null)
						{
							// Get every ip value except name
							TsInfo ts = getTsInfo(tsId);
							TsPhyInfo ip = null;
							for (TsPhyInfo _ip : (List<TsPhyInfo>) (List) ts.getNodeIps())
							{
								if (_ip.getName().equals(name))
								{
									ip = _ip;
									break;
								}
							}
							if (ip != null)
							{
								tableModel.addRow(new Object[] {pname,ip.getBase(),ip.getMask(),ip.getNumIps()});
							}
							else
							{
								tableModel.addRow(new Object[] {pname,"","",1});
							}
							sortRows();
						}
						portCombo.setSelectedIndex(0);
					}
				}
				
			});
			removeButton.setIcon(Icons.REMOVE_ICON_16);
			removeButton.setText("Remove");
			// With no row selected, or an empty table, the button instead offers to remove the
			// whole test server through removeSelectedTs.
			removeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					TableUtil.CompleteEdits(table);
					int visibleRow = table.getSelectedRow();
					if (table.getRowCount() == 0 || visibleRow == -1)
					{
						removeSelectedTs();
					}
					else
					{
						ClientLog.log("PhyResD.removePhyRange(s)");
						// The selected row is read again on each pass because removing a row
						// shifts those below it up; the last removed index is kept so a nearby row
						// can be reselected.
						while (table.getSelectedRow() >= 0)
						{
							visibleRow = table.getSelectedRow();
							tableModel.removeRow(table.getSelectedRow());
						}
						if (visibleRow >= 0)
						{
							// try to keep the same on
							if (visibleRow < tableModel.getRowCount())
							{
								table.getSelectionModel().setSelectionInterval(visibleRow, visibleRow);
							}
							else
							{
								visibleRow--;
								if (visibleRow < tableModel.getRowCount())
								{
									table.getSelectionModel().setSelectionInterval(visibleRow, visibleRow);
								}
							}
						}
					}
				}
			});
			
			// Reordering is off so view column 4 stays model column 4, which the click handler and
			// validateRanges rely on.
			table.getTableHeader().setReorderingAllowed(false);
			table.updateUI();
			table.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					int row = table.rowAtPoint(e.getPoint());
					int col = table.columnAtPoint(e.getPoint());
			        if (row >= 0 && col == 4)
			        {
			        	String ip = TableUtil.GetStringAt(table, row, 1);
			        	boolean doRanges = ip.contains(".");
			        	ArrayList<TsNetworkProfileInfo> profileList = doRanges ? rangeProfiles : subnetProfiles;
			        	if (profileList.size() > 0)
			        	{
				        	// Show a selection dialog with our profileList
				        	TsNetworkProfileInfo prof = NetworkProfileSelectionDiag.ShowDialog(e.getLocationOnScreen(), profileList, false);
				        	// A null result leaves the row unchanged; a chosen profile overwrites
				        	// the base, mask and node count, and the count is stored as a String.
				        	if (prof != null)
				        	{
				        		tableModel.setValueAt(prof.getStartingIpAddress(), row, 1);
				        		tableModel.setValueAt(prof.getMask(), row, 2);
				        		tableModel.setValueAt(String.valueOf(prof.getNumNodes()), row, 3);
				        	}
			        	}
			        }
				}
			});
		}

		/**
		 * Checks rows in order and stops at the first failure, selecting that row and opening the
		 * editor on the column at fault. It returns the message, or null on success. Rows are
		 * gathered in _out, and out receives them only when the whole table passes.
		 */
		final String validateRanges(List<TsPhyInfo> out)
		{
			String res = null;
			TableUtil.CompleteEdits(table);
			List<TsPhyInfo> _out = new ArrayList<TsPhyInfo>();
			Set<String> portSet = new HashSet<String>();
			Vector rows = tableModel.getDataVector();
			// Map address ranges to subnet names so we look for overlapping
			Map<String, BigInteger[]> subnetSet = new HashMap<String, BigInteger[]>();
			for (int row = 0; row < rows.size(); row++)
			{
				Vector v = (Vector) rows.get(row);
				String name = (String) v.get(0);
				String base = (String) v.get(1);
				String mask = (String) v.get(2);
				// Port names without "v6" are IPv4 ports
				boolean verifyPhy = name.indexOf("v6") == -1;
				// A repeated name fails here, and every later name check is skipped because res is
				// no longer null.
				if (!portSet.add(name))
				{
					res = "Duplicate port name: " + name; 
				}
				if (res == null)
				{
					if (name.startsWith("lo"))
					{
						res = "LO interface not supported for reserved mode";
					}
				}
				if (res == null)
				{
					// Accepts eth with one or two digits, then optionally v6, then optionally _1
					// to _4; for example eth1, eth12v6, eth3_2 and eth3v6_4 pass, while eth1_5 and
					// eth123 fail.
					if (!name.matches("^(eth[0-9]{1,2})($|v6$|v6_[1-4]$|_[1-4]$)"))
					{
						res = "Invalid port name: " + name;
					}
				}
				if (res == null)
				{
					boolean found = false;
					// The error is set in advance and cleared only if this server's node IPs
					// contain the name GetOrigPhyName gives for this row. tsInfos is read directly
					// rather than through getTsInfo, so a null entry is not fetched and counts as
					// not found.
					res = "Port " + name + " not found on TS";
					for (TsInfo ts : PhyReservationPanel.this.tsInfos)
					{
						if (ts != null && ts.getId() == tsId)
						{
							String phyName = TsPhyReservationInfo.GetOrigPhyName(name);
							for (TsPhyInfo ip : (List<TsPhyInfo>) (List) ts.getNodeIps())
							{
								if (ip.getName().equals(phyName))
								{
									res = null;
									found = true;
									break;
								}
							}
							break;
						}
						if (found) break;
					}
				}
				// All the name checks share this exit, which focuses the name editor.
				if (res != null)
				{
					table.getSelectionModel().setSelectionInterval(row, row);
					table.editCellAt(row, 0);
					nameField.requestFocus();
					break;
				}
				// IsValidAddress returns null for a valid address, and any message from it is
				// replaced with a uniform one.
				res = IpAddressUtil.IsValidAddress(base, true);
				if (res != null)
				{
					res = "Invalid starting IP address: " + base;
					table.getSelectionModel().setSelectionInterval(row, row);
					table.editCellAt(row, 1);
					baseField.requestFocus();
					break;
				}
				// Ports whose names contain "v6" need an IPv6 starting address, and all other
				// ports need IPv4.
				if (IpAddressUtil.IsIPv4Address(base) != verifyPhy)
				{
					res = "Starting IP address doesn't match port version (V4 vs V6)";
					table.getSelectionModel().setSelectionInterval(row, row);
					table.editCellAt(row, 1);
					baseField.requestFocus();
					break;
				}
				// A CIDR (/nn) is taken as is, otherwise it must be a mask
				if (mask.matches("/[0-9]{1,3}") == false)
				{
					if (IpAddressUtil.IsValidMask(mask) == false)
					{
						res = "Invalid IP Mask: " + mask;
						table.getSelectionModel().setSelectionInterval(row, row);
						table.editCellAt(row, 2);
						maskField.requestFocus();
						break;
					}
					// Only dotted or colon masks are checked for family; a "/nn" prefix skipped
					// both checks above.
					if (IpAddressUtil.IsIPv4Address(mask) != verifyPhy)
					{
						res = "Mask address doesn't match port version (V4 vs V6)";
						table.getSelectionModel().setSelectionInterval(row, row);
						table.editCellAt(row, 2);
						maskField.requestFocus();
						break;
					}
				}
				// Only digits are allowed, so blank, negative and non-numeric counts all fail
				// before parsing.
				if (v.get(3).toString().matches("[0-9][0-9]*") == false)
				{
					res = "Invalid Number of Nodes";
					table.setEditingColumn(3);
					table.setEditingRow(row);
					table.getSelectionModel().setSelectionInterval(row, row);
					table.editCellAt(row, 3);
					numNodesField.requestFocus();
					break;
				}
				else
				{
					int numNodes = Integer.parseInt(v.get(3).toString());
					int[] out2 = new int[8];
					// IsValidSubnet returns null when the base, mask and count agree; a message
					// containing "max-nodes" sends focus to the count column, and any other
					// message sends it to the mask.
					res = IpAddressUtil.IsValidSubnet(base, mask, numNodes);
					if (res != null)
					{
						table.setEditingColumn(3);
						table.setEditingRow(row);
						table.getSelectionModel().setSelectionInterval(row, row);
						if (res.indexOf("max-nodes") > 0)
						{
							table.editCellAt(row, 3);
							numNodesField.requestFocus();
						}
						else
						{
							table.editCellAt(row, 2);
							maskField.requestFocus();
						}
						break;
					}
					if (IpAddressUtil.ConvertIP(base, out2) == false)
					{
						res = "Invalid Starting IP conversion";
						break;
					}
					// Check to make sure subnet ranges don't intersect
					BigInteger[] r2 = IpAddressUtil.GetIpRangeInteger(base, numNodes);
					for (Map.Entry<String, BigInteger[]> r1Entry : subnetSet.entrySet())
					{
						if (IpAddressUtil.Intersects(r1Entry.getValue(), r2))
						{
							res = "Addresses in '" + name + "' overlap the address range defined by '" + r1Entry.getKey() + "' subnet";
							table.getSelectionModel().setSelectionInterval(row, row);
							table.editCellAt(row, 1);					
							baseField.requestFocus();
							break;
						}
					}
					// Recorded under the port name so later rows test against it and the overlap
					// message can name it.
					subnetSet.put(name, r2); 
					_out.add(new TsPhyInfo((String) v.get(0), base, mask, numNodes));
				}
			}
			// out is left untouched on any failure.
			if (res == null)
			{
				out.addAll(_out);
			}
			if (res != null)
			{
				ClientLog.log("PhyResD.validateRanges error=" + res);
			}
			return res;
		}
	}

	/**
	 * Holds one test server's static routes as rows of three Strings: destination, mask and
	 * gateway.
	 */
	final class StaticRoutePanel
	{
		final JPanel panel = new JPanel();
		final JPanel buttonPanel = new JPanel();
		private JButton addButton = new JButton();
		private JButton fillButton = new JButton();
		private JButton removeButton = new JButton();
		private JScrollPane scroll = new JScrollPane();
		final DefaultTableModel tableModel = new DefaultTableModel(ROUTE_COLUMNS, 0); 
		final JTable table = new JTable(tableModel);

		/**
		 * Only the first three elements of each saved route are copied.
		 */
		StaticRoutePanel(List<String[]> routes)
		{
			for (String[] r : routes)
			{
				tableModel.addRow(new String[] {r[0], r[1], r[2]});
			}
			scroll.getViewport().setBackground(Color.white);
			scroll.getViewport().add(table);
			panel.setLayout(new BorderLayout());
			panel.add(scroll, BorderLayout.CENTER);
			panel.add(buttonPanel, BorderLayout.SOUTH);
			
			buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			buttonPanel.add(addButton);
			buttonPanel.add(removeButton);
			
			
			table.getTableHeader().setReorderingAllowed(false);
			// Single-interval selection means the remove loop deletes one contiguous block of
			// rows.
			table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			addButton.setIcon(Icons.NEW_ICON_16);
			addButton.setToolTipText(Strings.InBoldHtml("Add a Static Route"));
			
			StyleUtil.ApplyIconBtn(addButton, removeButton);
			
			addButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ClientLog.log("PhyResD.addStaticRoute");
					// A new row is blank, and validateRoutes rejects it until all three cells are
					// filled.
					tableModel.addRow(new String[] {"","",""});
				}
			});
			fillButton.setText("Fill");
			fillButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ClientLog.log("PhyResD.fillStaticRoute");
				}
			});
			removeButton.setIcon(Icons.REMOVE_ICON_16);
			removeButton.setToolTipText(Strings.InBoldHtml("Remove selected Static Route(s)"));
			// Works like the port table's remove button, including falling back to removing the
			// whole server when no row is selected.
			removeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int visibleRow = table.getSelectedRow();
					if (table.getRowCount() == 0 || visibleRow == -1)
					{
						removeSelectedTs();
					}
					else
					{
						ClientLog.log("PhyResD.removeStaticRoute");
						while (table.getSelectedRow() >= 0)
						{
							visibleRow = table.getSelectedRow();
							tableModel.removeRow(table.getSelectedRow());
						}
						if (visibleRow >= 0)
						{
							// try to keep the same on
							if (visibleRow < table.getRowCount())
							{
								table.getSelectionModel().setSelectionInterval(visibleRow, visibleRow);
							}
							else
							{
								visibleRow--;
								if (visibleRow < table.getRowCount())
								{
									table.getSelectionModel().setSelectionInterval(visibleRow, visibleRow);
								}
							}
						}
					}
				}
			});
		}

		/**
		 * Requires every one of the three cells in each row to be non-empty. Rows are appended to
		 * out as they pass, so on an error out already holds the rows before the failing one; for
		 * example, with row 0 valid and row 1 blank, out has row 0.
		 */
		final String validateRoutes(List<String[]> out)
		{
			String res = null;
			TableUtil.CompleteEdits(table);
			Vector rows = tableModel.getDataVector();
			for (int row = 0; row < rows.size(); row++)
			{
				Vector v = (Vector) rows.get(row);
				for (int i = 0; i < 3; i++)
				{
				    String s = (String) v.get(i);
					if (s == null || s.length() == 0)
					{
						res = "Invalid Static Route field value: " + (String) v.get(i);
						table.getSelectionModel().setSelectionInterval(row, row);
						table.editCellAt(row, i);
						// The editor component exists only after editCellAt succeeds, so focus is
						// requested after it.
						table.getEditorComponent().requestFocus();
						break;
					}
				}
				if (res != null)
				{
					break;
				}
				// The row Vector becomes a String[] of its three cells.
				out.add(((String[]) v.toArray(new String[0])));
			}
			if (res != null)
			{
				ClientLog.log("PhyResD.validateRoutes error=" + res);
			}
			return res;
		}
	}

	/**
	 * Holds the pre-resolved ARP ranges for one port group.
	 */
	final class PreResolvedArpPanel
	{
		final JPanel panel = new JPanel();
		private JPanel buttonPanel = new JPanel();
		private JButton addButton = new JButton();
		private JButton fillButton = new JButton();
		private JButton removeButton = new JButton();
		private JScrollPane scroll = new JScrollPane();
		final DefaultTableModel tableModel = new DefaultTableModel(ARP_COLUMNS, 0); 
		final JTable table = new JTable(tableModel);
		
		private RegExTextField addressField = new RegExTextField("[0-9a-fA-F:./]");
		private LongTextField nodesField = new LongTextField(3, false);
		private LongTextField vlanField = new LongTextField(5, false);
		/**
		 * The PHY choices come from loadState: an empty entry first, then eth1 to eth15.
		 */
		private JComboBox<String> phyCombo;

		PreResolvedArpPanel(String[] phyList, List<PreResolvedArpInfo> phyRangeList)
		{
			phyCombo = new JComboBox<String>(phyList);
			phyCombo.setMaximumRowCount(12);
			phyCombo.setToolTipText(Strings.InHtml("Optionally select ETH port to associate the address range with<br/>"
			       + "the Test Cases using that port, empty to apply to all Test Cases"));
			for (PreResolvedArpInfo pr : phyRangeList)
			{
				// Node and VLAN cells are stored as Long values so they display as numbers.
				tableModel.addRow(new Object[] {pr.startingAddress, (long)pr.numNodes, (long)pr.outerVlanId, pr.phy});
			}
			// These tooltip ranges match the bounds that validateArp enforces.
			final String VLAN_RANGE = "0 <= VALUE <= 4094";
			final String NODES_RANGE = "1 <= VALUE <= 999";
			vlanField.setToolTipText(VLAN_RANGE);
			nodesField.setToolTipText(NODES_RANGE);
			TableColumnModel tcm = table.getColumnModel();
			tcm.getColumn(0).setCellEditor(new TableUtil.TextCellEditor(addressField));
			tcm.getColumn(1).setCellEditor(new TableUtil.TextCellEditor(nodesField));
			tcm.getColumn(2).setCellEditor(new TableUtil.TextCellEditor(vlanField));
			tcm.getColumn(3).setCellEditor(new DefaultCellEditor(phyCombo));
			tcm.getColumn(1).setMaxWidth(75);
			tcm.getColumn(2).setPreferredWidth(105);
			scroll.getViewport().setBackground(Color.white);
			scroll.getViewport().add(table);
			panel.setLayout(new BorderLayout());
			panel.add(scroll, BorderLayout.CENTER);
			panel.add(buttonPanel, BorderLayout.SOUTH);
			
			buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			buttonPanel.add(addButton);
			buttonPanel.add(removeButton);
			
			
			table.getTableHeader().setReorderingAllowed(false);
			table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			addButton.setIcon(Icons.NEW_ICON_16);
			addButton.setToolTipText(Strings.InBoldHtml("Add a Pre-Resolved ARP Address Range"));
			
			StyleUtil.ApplyIconBtn(addButton, removeButton);
			
			addButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ClientLog.log("PhyResD.addPreResolveArp");
					// A new row defaults to one node, VLAN 0 (no VLAN) and an empty PHY meaning
					// all test cases; its blank address fails validation until it is filled.
					tableModel.addRow(new Object[] {"",Long.valueOf(1), Long.valueOf(0), ""});
				}
			});
			fillButton.setText("Fill");
			fillButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ClientLog.log("PhyResD.fillPreResolveArp");
				}
			});
			removeButton.setIcon(Icons.REMOVE_ICON_16);
			removeButton.setToolTipText(Strings.InBoldHtml("Remove selected Pre-Resolved ARP Address Range"));
			removeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int visibleRow = table.getSelectedRow();
					if (table.getRowCount() == 0 || visibleRow == -1)
					{
						removeSelectedTs();
					}
					else
					{
						ClientLog.log("PhyResD.removePreResolveArp");
						while (table.getSelectedRow() >= 0)
						{
							visibleRow = table.getSelectedRow();
							tableModel.removeRow(table.getSelectedRow());
						}
						if (visibleRow >= 0)
						{
							// try to keep the same on
							if (visibleRow < table.getRowCount())
							{
								table.getSelectionModel().setSelectionInterval(visibleRow, visibleRow);
							}
							else
							{
								visibleRow--;
								if (visibleRow < table.getRowCount())
								{
									table.getSelectionModel().setSelectionInterval(visibleRow, visibleRow);
								}
							}
						}
					}
				}
			});
		}

		/**
		 * Validates each row's address and optional prefix, node count, VLAN, PHY, subnet fit and
		 * overlap in that order, stopping at the first error and focusing its cell. Rows are
		 * appended to out as they pass.
		 */
		final String validateArp(List<PreResolvedArpInfo> out)
		{
			// Both maps are keyed by VLAN ID, so the same addresses on different VLANs do not
			// conflict; each row is tested for overlap once as a BigInteger span and once as a
			// Range built from the converted address.
			Map<Integer, List<IpAddressUtil.Range>> r4VlanSubnets = new HashMap<Integer, List<IpAddressUtil.Range>>();
			Map<Integer, List<BigInteger[]>> r6VlanSubnets = new HashMap<Integer, List<BigInteger[]>>();
			String res = null;
			TableUtil.CompleteEdits(table);
			Vector rows = tableModel.getDataVector();
			for (int row = 0; row < rows.size(); row++)
			{
				Vector v = (Vector) rows.get(row);
				// IP value can be a CIDR (10.0.0.1/8)
				String ipAddr = v.get(0).toString();
				res = IpAddressUtil.IsValidAddress(ipAddr, true);
				if (res != null)
				{
					res = "Invalid starting IP address: " + ipAddr;
					table.getSelectionModel().setSelectionInterval(row, row);
					table.editCellAt(row, 0);
					addressField.requestFocus();
					break;
				}
				// When the address carries a prefix, element 1 holds it, and it must be one to
				// three digits.
				String[] base_cidr = IpAddressUtil.SplitIpAndCidr(ipAddr);
				if (base_cidr.length > 1)
				{
					if (base_cidr[1].matches("[0-9]{1,3}") == false)
					{
						res = "Invalid IP CIDR /Mask: " + base_cidr[1];
						table.getSelectionModel().setSelectionInterval(row, row);
						table.editCellAt(row, 0);
						addressField.requestFocus();
						break;
					}
				}
				int numNodes = -1;
				// A value that fails to parse leaves -1, which then fails the 1 to 999 range
				// check; the VLAN below works the same way against 0 to 4094.
				try { numNodes = Integer.parseInt(v.get(1).toString()); } catch (Exception e) {}
				if (numNodes <= 0 || numNodes > 999)
				{
					res = Strings.GTEandLTE("# of Nodes", "1", "999");
					table.setEditingColumn(1);
					table.setEditingRow(row);
					table.getSelectionModel().setSelectionInterval(row, row);
					table.editCellAt(row, 1);
					nodesField.requestFocus();
					break;
				}
				int vlanId = -1;
				try { vlanId = Integer.parseInt(v.get(2).toString()); } catch (Exception e) {}
				if (vlanId < 0 || vlanId > 4094)
				{
					res = Strings.GTEandLTE("Outer VLAN ID", "0", "4094");
					table.setEditingColumn(2);
					table.setEditingRow(row);
					table.getSelectionModel().setSelectionInterval(row, row);
					table.editCellAt(row, 2);
					vlanField.requestFocus();
					break;
				}
				String phy = v.get(3).toString();
				// The PHY may be empty, or up to eight letters, digits or underscores.
				if (phy == null || phy.length() > 8 || ((phy.length() > 0) && (!phy.matches("[a-zA-Z0-9_]*"))))
				{
					res = "PHY (Eth Port) must be 0 to 8 characters of just letters, numbers and underscores";
					table.setEditingColumn(3);
					table.setEditingRow(row);
					table.getSelectionModel().setSelectionInterval(row, row);
					table.editCellAt(row, 3);
					phyCombo.requestFocus();
					break;
				}
				String cidr = "/1"; // If user not entering the optional /
				if (base_cidr.length > 1) cidr = "/" + base_cidr[1];
				int[] out2 = new int[8];
				res = IpAddressUtil.IsValidSubnet(base_cidr[0], cidr, numNodes);
				if (res != null)
				{
					table.setEditingColumn(1);
					table.setEditingRow(row);
					table.getSelectionModel().setSelectionInterval(row, row);
					// As in validateRanges, a "max-nodes" message points at the count column and
					// anything else points at the address.
					if (res.indexOf("max-nodes") > 0)
					{
						table.editCellAt(row, 1);
						nodesField.requestFocus();
					}
					else
					{
						table.editCellAt(row, 0);
						addressField.requestFocus();
					}
					break;
				}
				if (IpAddressUtil.ConvertIP(ipAddr, out2) == false)
				{
					res = "Invalid Starting IP conversion";
					break;
				}
				// Check for intersecting subnets, keep map of subnets for each vlan for intersecting
				
				List<BigInteger[]> r6 = r6VlanSubnets.get(vlanId);
				if (r6 == null)
				{
					r6 = new ArrayList<BigInteger[]>();
					r6VlanSubnets.put(vlanId, r6);
				}
				// The span is computed from the full entered value, prefix included.
				BigInteger[] r = IpAddressUtil.GetIpRangeInteger(ipAddr, numNodes);
				boolean intersects = false; 
				for (BigInteger[] r2 : r6)
				{
					if (IpAddressUtil.Intersects(r2, r))
					{
						intersects = true;
						break;
					}
				}
				if (intersects)
				{
					res = "Addresses in range starting with '" + ipAddr + "' overlap other addresses defined for vlan=" + vlanId;
					table.getSelectionModel().setSelectionInterval(row, row);
					table.editCellAt(row, 0);
					addressField.requestFocus();
					break;
				}
				// Recorded only after passing, so a rejected row never blocks later rows.
				r6.add(r);
				
				List<IpAddressUtil.Range> r4 = r4VlanSubnets.get(vlanId);
				if (r4 == null)
				{
					r4 = new ArrayList<IpAddressUtil.Range>();
					r4VlanSubnets.put(vlanId, r4);
				}
				// out2 was filled by ConvertIP above; this second check compares ranges built from
				// those converted parts.
				IpAddressUtil.Range r5 = new IpAddressUtil.Range(out2, numNodes);
				for (IpAddressUtil.Range existing : r4)
				{
					if (existing.intersects(r5))
					{
						intersects = true;
						break;
					}
				}
				if (intersects)
				{
					res = "Addresses in range starting with '" + ipAddr + "' overlap other addresses defined";
					table.getSelectionModel().setSelectionInterval(row, row);
					table.editCellAt(row, 0);
					addressField.requestFocus();
					break;
				}
				r4.add(r5);
				
				// Only rows that passed every check become output entries.
				PreResolvedArpInfo phyRange = new PreResolvedArpInfo();
				phyRange.startingAddress = ipAddr;
				phyRange.numNodes = numNodes;
				phyRange.outerVlanId = vlanId;
				phyRange.phy = phy;
				out.add(phyRange);
			}
			if (res != null)
			{
				ClientLog.log("PhyResD.validatePreResolvedArp error=" + res);
			}
			return res;
		}
	}

	/**
	 * The very list from the context; loadState reads it, and collectReservations fills the
	 * caller's own list.
	 */
	private final List<TsPhyReservationInfo> reservations;
	/**
	 * Index i in tsIds, tsInfos, tsPanels, routePanels and serverListModel always refers to the
	 * same server.
	 */
	final List<Integer> tsIds = new ArrayList<Integer>();
	private final List<TsReservationPanel> tsPanels = new ArrayList<TsReservationPanel>();
	private final List<StaticRoutePanel> routePanels = new ArrayList<StaticRoutePanel>();
	private final List<PreResolvedArpPanel> arpPanels = new ArrayList<PreResolvedArpPanel>();
	//
	// Parallel to tsIds; a null entry is fetched when it is needed
	//
	private final List<TsInfo> tsInfos = new ArrayList<TsInfo>();
	/**
	 * Servers from the config cache that are not yet in tsIds; it is rebuilt by the add dialog and
	 * by populate, and addTs searches it.
	 */
	final List<TestDataFileRef> availableTs = new ArrayList<TestDataFileRef>();
	private final TsCommandSender fetcher = new TsCommandSender();
	private final DefaultListModel serverListModel = new DefaultListModel();
	/**
	 * One name per server in the test; the selected index is used directly as an index into
	 * arpPanels.
	 */
	private final DefaultListModel portListModel = new DefaultListModel();
	/**
	 * Fixed at construction, and true only when the context's selected index is 1.
	 */
	private final boolean editable;
	// UI stuff here
	private JTabbedPane tabs = new JTabbedPane();
	private JPanel overridesPanel = new JPanel(new BorderLayout());
	private final BorderLayout layout = new BorderLayout();
	private final JPanel routesPanel = new JPanel(new BorderLayout());
	private final JPanel portsPanel = new JPanel(new BorderLayout());
	private JPanel toolbarPanel = new JPanel();
	private JButton optimizeButton = new JButton();
	private JButton populateButton = new JButton();
	private JTabbedPane detailTabs = new JTabbedPane();
	private JComboBox overrideModeCombo = new JComboBox(OVERRIDE_MODES);
	private JSplitPane serverSplitPane = new JSplitPane();
	private JLabel includedLabel = new JLabel(" Included Test Servers");
	private JPanel leftPanel = new JPanel(new BorderLayout());
	private JPanel serverButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JButton addServerButton = new JButton();
	private JButton removeServerButton = new JButton();
	private JScrollPane serverScroll = new JScrollPane();
	//
	// Left list -- a list of test servers in the test
	//
	private JList serverList = new JList(serverListModel);
	private JList nodeList = new JList(portListModel);
	private JScrollPane nodeScroll = new JScrollPane();
	private JPanel arpPanel = new JPanel(new BorderLayout());
	private JSplitPane arpSplitPane = new JSplitPane();
	private JPanel arpLeftPanel;
	private JPanel arpRightPanel;
	private JPanel arpTopPanel;
	final JCheckBox routerSolicitCheckBox;

	private final RunScriptModel context;
    /**
     * Fields are initialised first, then jbInit builds the layout and loadState fills in the data.
     * Any exception is logged and leaves the panel only partly built.
     */
    public PhyReservationPanel(RunScriptModel context)
    {
        super();
        new JLabel("Test Servers in Test");
        this.arpLeftPanel = new JPanel(new BorderLayout());
        this.arpRightPanel = new JPanel(new BorderLayout());
        this.arpTopPanel = new JPanel();
        this.routerSolicitCheckBox = new JCheckBox();
		this.reservations = context.reservedPorts;
		if (reservations.size() == 0)
		{
			// No listener is attached to the combo yet, so this only sets its value; loadState
			// sets it again once listeners exist.
			this.overrideModeCombo.setSelectedIndex(1);
		}
		this.context = context;
		this.editable = 1 == context.getSelectedIndex();
		this.routerSolicitCheckBox.setSelected(context.iterationsFixed);
        try
        {
            jbInit();
            loadState();
            removeServerButton.addActionListener(this);
        } 
        catch(Exception e)
        {
            e.printStackTrace();
            AppLogger.getInstance().error("Exception occurred in TsPhyReservationDialog: " + e.toString());
        }
    }

    /**
     * detailTabs index 0 is Ports-Subnets and index 1 is Static Routes, and outer tab index 1 is
     * the ARP tab; collectReservations selects tabs by these indexes.
     */
    private void jbInit() throws Exception
    {
		this.layout.setHgap(5);
		this.layout.setVgap(5);
		this.setLayout(this.layout);
		this.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.setSize(new Dimension(600, 300));
		this.setPreferredSize(new Dimension(600, 300));
		this.setMinimumSize(new Dimension(200, 200));
		
		overrideModeCombo.setBackground(Color.white);
		overrideModeCombo.addActionListener(this);
		optimizeButton.setText("Optimize");
		optimizeButton.setToolTipText("Remove TSs/ports/subnets that are not used in the test session");
		optimizeButton.addActionListener(this);
		populateButton.setText("Populate");
		populateButton.setToolTipText("Add TSs/ports/subnets based on what is used in the test session");
		populateButton.addActionListener(this);
		
		StyleUtil.ApplyIconBtn(addServerButton, removeServerButton);
		removeServerButton.setIcon(Icons.REMOVE_ICON_16);
		addServerButton.setIcon(Icons.NEW_ICON_16);
		addServerButton.addActionListener(this);
		addServerButton.setToolTipText(Strings.InBoldHtml("Add test server(s)"));
		removeServerButton.setToolTipText(Strings.InBoldHtml("Remove selected test server"));
		
		serverList.addListSelectionListener(this);
		serverList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		serverScroll.getViewport().add(serverList);
		
		toolbarPanel.add(this.overrideModeCombo);
		toolbarPanel.add(this.populateButton);
		toolbarPanel.add(this.optimizeButton);
		
		serverButtonPanel.add(addServerButton);
		serverButtonPanel.add(removeServerButton);
		leftPanel.add(serverButtonPanel, BorderLayout.SOUTH);
		leftPanel.add(includedLabel, BorderLayout.NORTH);
		leftPanel.add(serverScroll, BorderLayout.CENTER);
		
		this.serverSplitPane.setLeftComponent(leftPanel);
		this.serverSplitPane.setRightComponent(detailTabs);
		this.serverSplitPane.setResizeWeight(0.2);
		this.serverSplitPane.setDividerSize(7);
		
		detailTabs.addTab("Ports-Subnets", this.portsPanel);
		detailTabs.addTab("Static Routes", this.routesPanel);
		detailTabs.setPreferredSize(new Dimension(400, 300));
		
		overridesPanel.add(toolbarPanel, BorderLayout.NORTH);
		overridesPanel.add(this.serverSplitPane, BorderLayout.CENTER);

		tabs.addTab("Overrides", overridesPanel);
		tabs.addTab("Pre-Resolved ARP", arpPanel);
		
		arpSplitPane.setLeftComponent(arpLeftPanel);
		arpSplitPane.setRightComponent(arpRightPanel);
		arpSplitPane.setResizeWeight(0.2);
		arpSplitPane.setDividerSize(7);
		arpPanel.add(arpSplitPane, BorderLayout.CENTER);
		arpPanel.add(arpTopPanel, BorderLayout.NORTH);
		arpTopPanel.add(routerSolicitCheckBox);
		StyleUtil.Apply(routerSolicitCheckBox);
		routerSolicitCheckBox.setText("Use Router Solicitation for IPv6 Network");
		routerSolicitCheckBox.setToolTipText(Strings.InHtml("Use Router Solicitation/Advertisement for IPv6 Networks"));
		
		nodeList.addListSelectionListener(this);
		nodeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		nodeScroll.getViewport().add(nodeList);
		
		arpLeftPanel.add(nodeScroll, BorderLayout.CENTER);
		add(tabs, BorderLayout.CENTER);
    }

    // Load from persisted configuration into table
	private void loadState()
	{
		// Each saved server's TsInfo is fetched when the panel loads. If the fetch fails, the list
		// shows "name id=N" and a null entry is stored, which getTsInfo retries later.
		for (TsPhyReservationInfo ts : reservations)
		{
			TsInfo tsInfo = fetchTsInfo(ts.getTsId());
			if (tsInfo == null)
			{
				tsIds.add(ts.getTsId());
				tsInfos.add(null);
				serverListModel.addElement(ts.getTsName() + " id=" + ts.getTsId());
			}
			else
			{
				tsIds.add(ts.getTsId());
				tsInfos.add(tsInfo);
				serverListModel.addElement(tsInfo.getName());
			}
			// Built after the tsInfos entry is added, so the new panel finds this server's ports
			// and profiles.
			tsPanels.add(new TsReservationPanel(ts.getReservations(), ts.getTsId()));
			routePanels.add(new StaticRoutePanel(ts.getRoutes()));
		}
		// One ARP panel per port group, each offering the same 16 PHY choices: an empty entry,
		// then eth1 to eth15.
		for (List ports : context.portGroups)
		{
			ArrayList<String> portList = new ArrayList<String>();
			portList.add(""); // empty entry applies the range to all Test Cases
			for (int i = 1; i < 16; i++)
			{
				portList.add("eth" + i);
			}
			arpPanels.add(new PreResolvedArpPanel(portList.toArray(new String[] {}), ports));
		}
		for (TestDataFileRef ts : context.getServers())
		{
			portListModel.addElement(ts.getName());
		}
		// The combo listener exists now, so this runs actionPerformed, which enables or disables
		// the override controls to match the mode.
		if (reservations.size() > 0) overrideModeCombo.setSelectedIndex(1);
		else overrideModeCombo.setSelectedIndex(0);
		// Selecting index 0 runs valueChanged, which shows the first server's tables.
		if (serverListModel.size() > 0) serverList.setSelectedIndex(0);
		if (portListModel.size() > 0) nodeList.setSelectedIndex(0);
		if (!editable)
		{
			overrideModeCombo.setEnabled(false);
			addServerButton.setEnabled(false);
			removeServerButton.setEnabled(false);
			optimizeButton.setEnabled(false);
			populateButton.setEnabled(false);
			SSEJFrame.EnableComps(detailTabs, false);
			for (int i = 0; i < routePanels.size(); i++)
			{
				SSEJFrame.EnableComps(routePanels.get(i).buttonPanel, false);
				SSEJFrame.EnableComps(routePanels.get(i).table, false);
				routePanels.get(i).table.setEnabled(false);
			}
			for (TsReservationPanel panel : tsPanels)
			{
				SSEJFrame.EnableComps(panel.buttonPanel, false);
				SSEJFrame.EnableComps(panel.table, false);
				panel.table.setEnabled(false);
			}
		}
	}
	
	/**
	 * All ARP panels are validated first, and a failure switches to the ARP tab. In default mode,
	 * rsvList is cleared and null is returned with the ARP ranges already added. Otherwise each
	 * server's routes and then its ranges are validated into a new TsPhyReservationInfo, and any
	 * failure selects that server and the tab that failed.
	 */
	final String collectReservations(List<TsPhyReservationInfo> rsvList, List<List<PreResolvedArpInfo>> arpRanges)
	{
		String res = null;
		for (int i = 0; i < arpPanels.size(); i++)
		{
			ArrayList<PreResolvedArpInfo> phyRanges = new ArrayList<PreResolvedArpInfo>();
			if ((res = arpPanels.get(i).validateArp(phyRanges)) != null)
			{
				tabs.setSelectedIndex(1);
				return res;
			}
			arpRanges.add(phyRanges);
		}
		// Guards the one-list-per-port-group match that callers expect.
		if (arpRanges.size() != context.portGroups.size())
		{
			return "ARP Ranges don't match";
		}
		if (overrideModeCombo.getSelectedIndex() == 0)
		{
			rsvList.clear();
			return null;
		}
		// Starts on the Static Routes tab and switches to Ports-Subnets only once the routes pass,
		// so an error shows the tab that failed.
		int panelIndex = 1;
		for (int i = 0; i < routePanels.size(); i++)
		{
			// For each TS, store subnets and routes
			TsPhyReservationInfo phy = new TsPhyReservationInfo();
    		// The position in context.getServers() of the server with this id; the last match
    		// wins, and the value is 0 when the server is not in the test.
    		int port_group_num = 0;
			for (int pg = 0; pg < context.getServers().size(); pg++)
			{
				TestDataFileRef r = context.getServers().get(pg);
				if (tsIds.get(i).intValue() == r.getId())
				{
					port_group_num = pg;
				}
			}
			// The stored name is the list label, which for an unreachable server is "name id=N".
			phy.setTsInfo(port_group_num, tsIds.get(i).intValue(), serverListModel.elementAt(i).toString());
			if ((res = routePanels.get(i).validateRoutes(phy.getRoutes())) == null)
			{
				panelIndex = 0;
				res = tsPanels.get(i).validateRanges(phy.getReservations());
			}
			if (res != null)
			{
				serverList.setSelectedIndex(i);
				detailTabs.setSelectedIndex(panelIndex);
				break;
			}
			// A server whose tables fail is never added, because the loop breaks first.
			rsvList.add(phy);
		}
		if (rsvList.size() == 0 && res == null)
		{
			res = "You must add at least one test server and subnet";
		}
		return res;
	}
	
    // 
    // ActionListener methods
    //
	public final void actionPerformed(ActionEvent evt)
	{
		Object src = evt.getSource();
		if (src == this.overrideModeCombo)
		{
			// Index 0 disables the controls; clearing the selection runs valueChanged, which
			// empties the detail panels.
			boolean enabled = overrideModeCombo.getSelectedIndex() > 0;
			if (!enabled) serverList.clearSelection();
			addServerButton.setEnabled(enabled);
			removeServerButton.setEnabled(enabled);
			includedLabel.setEnabled(enabled);
			optimizeButton.setEnabled(enabled);
			populateButton.setEnabled(enabled);
			detailTabs.setEnabled(enabled);
			serverList.setEnabled(enabled);
			SSEJFrame.EnableComps(detailTabs, enabled);
			for (int i = 0; i < routePanels.size(); i++)
			{
				SSEJFrame.EnableComps(routePanels.get(i).panel, enabled);
			}
		}
		else if (src == addServerButton)
		{
			// Candidates are every cached server whose id is not yet in tsIds; names, availableTs
			// and the check items are appended together so their indexes match.
			DefaultListModel check = new DefaultListModel();
			List<Integer> tsList = new ArrayList<Integer>();
			for (TestDataFileRef r : context.getServers())
			{
				tsList.add(r.getId());
			}
			// Add test servers
			final List<String> names = new ArrayList<String>();
			availableTs.clear();
			int maxWidth = 150;
			for (Object o : ConfigInfoCache.getInstance().getIdNames())
			{
				TestDataFileRef ref = (TestDataFileRef) o;
				if (!tsIds.contains(ref.getId()))
				{
					names.add(ref.getName());
					availableTs.add(ref);
					check.addElement(new CheckListRenderer.CheckItem(ref.getName()));
					if (maxWidth < (ref.getName().length() << 3))
					{
						maxWidth = (ref.getName().length() << 3);
					}
				}
			}
			final JCheckBox checkBox = new JCheckBox("Only TS in Test");
			checkBox.setToolTipText(Strings.InHtml("Select to only show test servers in the test that are not already overridden<br/>"
					+ "Note: The Populate button automatically fills out the overrides based on current TS/TC configuration"));
			checkBox.addActionListener(new OnlyTsInTestListener(this, names, check, checkBox, tsList));
			final JList list = new JList(check);
			list.setCellRenderer(new CheckListRenderer());
			list.addMouseListener(new TsCheckToggler(this, list, check));
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.getViewport().add(list);
			JPanel addTsPanel = new JPanel(new BorderLayout());
			addTsPanel.add(scrollPane, BorderLayout.CENTER);
			addTsPanel.add(checkBox, BorderLayout.NORTH);
			Boolean select = Dialogs.ShowOkCancelInput(this, addTsPanel, "Select Test Server(s) to Add", null);
			// Needs OK plus a selected list row; each checked item's text is mapped back through
			// names.indexOf, so a repeated name resolves to its first candidate.
			if (Boolean.TRUE == select && (list.getSelectedIndex() >= 0))
			{
				List<Boolean> addList = new ArrayList<Boolean>();
				for (int i = 0; i < check.getSize(); i++)
				{
					CheckListRenderer.CheckItem item = (CheckListRenderer.CheckItem) check.getElementAt(i);
					if (item.isSelected())
					{
						ClientLog.log("PhyResD.Adding "  + item.getText());
						this.addTsEntry(availableTs.get(names.indexOf(item.getText())));
					}
				}
			}
			else
			{
				ClientLog.log("PhyResD.AddTS Cancelled");
			}
		}
		else if (src == optimizeButton)
		{
			ClientLog.log("PhyResD.optimize");
			// Returns null when a table fails validation, "" when there is nothing to report, or
			// warning text otherwise.
			String res = optimizeReservations();
			if (res != null)
			{
				if (res.length() > 0)
				{
					JOptionPane.showMessageDialog(this, res, "Warning", JOptionPane.WARNING_MESSAGE);
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Invalid Reservations", "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		else if (src == populateButton)
		{
			ClientLog.log("PhyResD.populate");
			populateFromTestSession();
		}
		else if (src == removeServerButton)
		{
			removeSelectedTs();
		}
	}
	
	// 
    // ListSelectionListener methods
    //
	public void valueChanged(ListSelectionEvent e)
	{
		if (e.getSource() == serverList)
		{
			// The index selects from tsPanels and routePanels directly, which relies on the
			// parallel lists staying aligned.
			int serverIndex = serverList.getSelectedIndex();
			portsPanel.removeAll();
			routesPanel.removeAll();
			if (serverIndex >= 0)
			{
				portsPanel.add(tsPanels.get(serverIndex).panel, BorderLayout.CENTER);
				routesPanel.add(routePanels.get(serverIndex).panel, BorderLayout.CENTER);
				tsInfos.get(serverIndex);
			}
			portsPanel.validate();
			routesPanel.validate();
			detailTabs.validate();
			detailTabs.repaint();
			// Remove is enabled only when the panel is editable and a server is selected.
			removeServerButton.setEnabled(editable && serverIndex >= 0);
		}
		else if (e.getSource() == nodeList)
		{
			int phyIndex = nodeList.getSelectedIndex();
			arpRightPanel.removeAll();
			if (phyIndex >= 0)
			{
				// Only the selected port group's ARP table is shown.
				arpRightPanel.add(arpPanels.get(phyIndex).panel, BorderLayout.CENTER);
			}
			arpRightPanel.validate();
		}
	}
	
	// Add the test servers and ports that the test session uses
	private void populateFromTestSession()
	{
		// For each server in the test, where index i also selects its loop group, this finds or
		// adds the server's panel, validates its table, and adds each required port not yet
		// reserved. A table that fails validation stops the whole pass with an error dialog; ports
		// and servers that cannot be added are listed in a warning.
		List<String> removePorts = new ArrayList<String>();
		List<TestDataFileRef> tsList = context.getServers();
		boolean[] found = new boolean[tsList.size()];
		ArrayList portGroups = context.getLoopGroups();
		// Rebuilt so addTs can only add cached servers that are not already reserved.
		availableTs.clear();
		for (Object o : ConfigInfoCache.getInstance().getIdNames())
		{
			TestDataFileRef ref = (TestDataFileRef) o;
			if (!tsIds.contains(ref.getId()))
			{
				availableTs.add(ref);
			}
		}
		// So iterate over each test server and verify we have the ports, add/remove them
		for (int i = 0; i < tsList.size(); i++)
		{
			TestDataFileRef ts = tsList.get(i);
			TsReservationPanel panel = null;
			for (int ii = 0; ii < tsPanels.size(); ii++)
			{
				TsReservationPanel p = tsPanels.get(ii);
				if (p.tsId == ts.getId())
				{
					panel = p;
					found[i] = true; 
					break;
				}
			}
			// Add TS if not found
			if (panel == null)
			{
				panel = addTs(ts);
			}
			// addTs returns null when the server is not in the cache or is already present.
			if (panel == null)
			{
				removePorts.add("TS-" + ts.getName());
			}
			else
			{
				// Two sets come from the same loop group, one with the flag false and one with it
				// true; the second is compared against names from TsPhyInfo.GetPhysicalName.
				Set<String> requiredPorts = ScenarioInfo.GetUsedEths((List) portGroups.get(i), false);
				Set<String> requiredPhysicalPorts = ScenarioInfo.GetUsedEths((List) portGroups.get(i), true);
				List<TsPhyInfo> res = new ArrayList<TsPhyInfo>();
				String err;
				if ((err = panel.validateRanges(res)) != null)
				{
					JOptionPane.showMessageDialog(PhyReservationPanel.this, "Invalid Reservations", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Drop the ports that are already reserved from the required sets
				for (int ii = res.size(); ii > 0; ii--)
				{
					requiredPorts.remove(res.get(ii - 1).getName());
					requiredPhysicalPorts.remove(TsPhyInfo.GetPhysicalName(res.get(ii - 1).getName()));
				}
				StringBuilder sb = new StringBuilder();
				for (String port : requiredPorts)
				{
					// A loopback port is never in the combo, so addPort also fails for it and the
					// port is listed twice: here and among the unavailable ports.
					if (port.startsWith("lo")) removePorts.add("TS " + ts.getName() + " LO interfaces not supported:" + port);
					if (!panel.addPort(port))
					{
						sb.append(" " + port + " ");
					}
					// If we added v4 need to add v6 as well (and vice versa)
					if (requiredPhysicalPorts.contains(TsPhyInfo.GetPhysicalName(port)))
					{
						if (port.endsWith("v6"))
						{
							panel.addPort(Strings.TrimEnd(port, 2));
						}
						else
						{
							panel.addPort(port + "v6");
						}
					}
				}
				if (sb.length() > 0)
				{
					removePorts.add("TS " + ts.getName() + " Ports:" + sb);
				}
			}
		}
		detailTabs.validate();
		// If ports found, display warning!
		if (removePorts.size() > 0)
		{
			StringBuilder msg = new StringBuilder();
			msg.append("The following are used by test cases in the test\n");
			msg.append("but are not available on the system:\n");
			for (String port : removePorts)
			{
				msg.append(port + "\n");
			}
			JOptionPane.showMessageDialog(PhyReservationPanel.this, msg, "Warning", JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Adds the server only if it is in availableTs, returning the panel addTsEntry just appended,
	 * or null.
	 */
	private TsReservationPanel addTs(TestDataFileRef newRef)
	{
		TsReservationPanel panel = null;
		for (int i = 0; i < availableTs.size(); i++)
		{
			// Add
			TestDataFileRef ref = availableTs.get(i);
			if (ref.getId() == newRef.getId())
			{
				addTsEntry(ref);
				panel = tsPanels.get(tsPanels.size() - 1);
				break;
			}
		}
		return panel;
	}
	
	/**
	 * For each test server that has a panel, this validates its table and removes rows whose name,
	 * and whose physical name, is not required. Required ports left unreserved are reported.
	 * Panels that no test server matched are then removed.
	 */
	private String optimizeReservations()
	{
		List<TestDataFileRef> tsList = context.getServers();
		List<String> removePorts = new ArrayList<String>();
		// Indexed by panel position, not by test-server position.
		boolean[] found = new boolean[tsPanels.size()];
		ArrayList portGroups = context.getLoopGroups();
		// So iterate over each test server and verify we have the ports, add/remove them
		for (int i = 0; i < tsList.size(); i++)
		{
			TestDataFileRef ts = tsList.get(i);
			TsReservationPanel panel = null;
			for (int ii = 0; ii < tsPanels.size(); ii++)
			{
				TsReservationPanel p = tsPanels.get(ii);
				if (p.tsId == ts.getId())
				{
					panel = p;
					found[ii] = true; 
					break;
				}
			}
			if (panel == null)
			{
				removePorts.add("TS-" + ts.getName());
			}
			else
			{
				Set<String> requiredPorts = ScenarioInfo.GetUsedEths((List) portGroups.get(i), false);
				Set<String> requiredPhysicalPorts = ScenarioInfo.GetUsedEths((List) portGroups.get(i), true);
				Set<String> fullProvisionedList = new TreeSet<String>();
				List<TsPhyInfo> res = new ArrayList<TsPhyInfo>();
				String err;
				if ((err = panel.validateRanges(res)) != null)
				{
					return null;
				}
				List<String> removePorts1 = new ArrayList<String>();
				// Walks backwards because res lists rows in table order, so removing row ii-1 does
				// not shift the rows still to be visited.
				for (int ii = res.size(); ii > 0; ii--)
				{
					String port1 = res.get(ii - 1).getName();
					if (!(requiredPorts.contains(port1) || requiredPhysicalPorts.contains(TsPhyInfo.GetPhysicalName(port1))))
					{
						removePorts1.add(port1);
						panel.tableModel.removeRow(ii - 1);
					}
					requiredPorts.remove(res.get(ii - 1).getName());
				}
				StringBuilder sb = new StringBuilder();
				for (String port : requiredPorts)
				{
					// Required ports that no row supplied are reported as not provisioned.
					sb.append(" " + port + " ");
				}
				if (sb.length() > 0)
				{
					removePorts.add("TS " + ts.getName() + " PHYS:" + sb);
				}
			}
		}
		// Remove the test servers that the test does not use
		for(int i = found.length; i > 0; i--)
		{
			if (!found[i - 1]) removeTs(i - 1);
		}
		detailTabs.validate();
		StringBuilder msg = new StringBuilder();
		// If ports found, display warning!
		if (removePorts.size() > 0)
		{
			msg.append("The following are used by test cases in\n");
			msg.append("the test but are not provisioned:\n");
			for (String port : removePorts)
			{
				msg.append(port + "\n");
			}
		}
		// An empty string here means nothing to warn about, and actionPerformed shows no dialog in
		// that case.
		return msg.toString();
	}

	/**
	 * Appends to every parallel list in one step, fetching TsInfo before the port panel is built
	 * so its combo and profiles fill. It then selects the new name, which runs valueChanged and
	 * shows the empty tables.
	 */
	private final void addTsEntry(TestDataFileRef ref)
	{
		tsIds.add(ref.getId());
		tsInfos.add(fetchTsInfo(ref.getId()));
		serverListModel.addElement(ref.getName());
		tsPanels.add(new TsReservationPanel(new ArrayList<TsPhyInfo>(), ref.getId()));
		routePanels.add(new StaticRoutePanel(new ArrayList<String[]>()));
		detailTabs.validate();
		serverList.setSelectedValue(ref.getName(), true);
	}
	
	/**
	 * Does nothing when no server is selected, and removes only after the user confirms with Yes.
	 */
	final void removeSelectedTs()
	{
		if (serverList.getSelectedIndex() >= 0)
		{
			String name = serverList.getSelectedValue().toString();
			Boolean rc = Dialogs.ShowYesNo(PhyReservationPanel.this, "Do you want to remove TS " + name + "?", "Remove TS");
			if (Boolean.TRUE == rc)
			{
				ClientLog.log("PhyResD.removeTs " + name);
				removeTs(serverList.getSelectedIndex());
			}
		}
	}

	private void removeTs(int tsIndex)
	{
		try
		{
			// All the lists are shrunk, so even a lookup failure keeps them aligned. Removal is
			// by position, so the entry at tsIndex goes even when its shown name differs from the
			// cached one.
			Integer id = tsIds.remove(tsIndex);
			tsInfos.remove(tsIndex);
			tsPanels.remove(tsIndex);
			routePanels.remove(tsIndex);
			serverListModel.removeElementAt(tsIndex);
			// The selection is moved on only when the cache still knows the server.
			if (id != null && ConfigInfoCache.getInstance().getNameById(id) != null)
			{
				if (serverListModel.getSize() > tsIndex)
				{
					serverList.setSelectedIndex(tsIndex);
				}
				else if (serverListModel.getSize() > 0)
				{
					serverList.setSelectedIndex(serverListModel.getSize() - 1);
				}
			}
		}
		catch(Exception e)
		{
			return;
		}
	}
	
	/**
	 * Sends a TsInfo request and waits on it with TsCommandSender.awaitResponse; the result is
	 * taken from ti[0] only on status 200, and any other status gives null.
	 */
	private TsInfo fetchTsInfo(int id)
	{
		TsInfo ts = null;
		TsInfo[] ti = new TsInfo[1];
		ServerResponse sr = fetcher.requestTsInfo(new TestDataFileRef(id, ""), false, null, ti);
		if (TsCommandSender.awaitResponse(sr).getStatusCode() == 200)
		{
			ts = ti[0];
		}
		return ts;
	}
	
	/**
	 * Fills a null cache entry on demand. A failed fetch stores null again, so the next call
	 * retries; an id not in tsIds gives null.
	 */
	private TsInfo getTsInfo(int id)
	{
		for (int i = 0; i < tsIds.size(); i++)
		{
			// The Integer from tsIds is unboxed here because id is an int, so values are compared,
			// not references.
			if (tsIds.get(i) == id)
			{
				TsInfo ts = tsInfos.get(i);
				if (ts == null)
				{
					ts = fetchTsInfo(id);
					tsInfos.set(i, ts);
				}
				return ts;
			}
		}
		return null;
	}
}
