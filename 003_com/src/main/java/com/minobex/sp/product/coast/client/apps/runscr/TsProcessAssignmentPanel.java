/*
 * Lets the user map each test-case group to a TS process index on every test server, with one tab
 * per server. The constructor builds a row of options, then buildTabs reads the initial state from
 * the RunScriptModel and creates one ServerAssignmentPanel per server, each with a target-count
 * combo and a table with one row per group. Option events go through updateEnabledState, which
 * syncs enablement and makes each server panel rebuild its process choices and fix its table
 * values. validateAssignments writes the option flags back to the session and collects the
 * per-server assignments and target indexes.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsLicenseInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyReservationInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public final class TsProcessAssignmentPanel extends JPanel implements ActionListener {

	/**
	 * Column 0 holds the process index, 1 the group number, 2 the group's test cases and 3 the
	 * keys of that group's daemonGroups map; the column 0 title is swapped by getColumnName.
	 */
	private static final String[] columnNames = new String[] { "Process  ", "Group", "TCs", "Phys" };


	/**
	 * Starts with no rows. Only column 0 can be edited, and only while custom assignments are on,
	 * so turning that box off makes the table read-only without changing its data.
	 */
	final class ProcessTableModel extends DefaultTableModel {
		private TsProcessAssignmentPanel outer = TsProcessAssignmentPanel.this;

		ProcessTableModel() {
			super(columnNames, 0);
		}

		public final boolean isCellEditable(int r, int c) {
			if ((c <= 0) && outer.customAssignmentsBox.isSelected()) {
				return (true);
			} else {
				return (false);
			}
		}

		/**
		 * A new title shows only once the header is rebuilt, which is why the exact-process
		 * handler calls setColumnIdentifiers.
		 */
		@Override
		public final String getColumnName(int column) {
			if (outer.exactProcessBox.isSelected() && column == 0) {
				return ("TS-Process");
			} else {
				return (super.getColumnName(column));
			}
		}

	}

	/**
	 * Not a component itself: mainPanel holds the controls and table, and this object listens to
	 * its own targetCombo.
	 */
	final class ServerAssignmentPanel implements ActionListener {
		final JPanel mainPanel;
		private JPanel controlsPanel = new JPanel();
		private JLabel targetLabel = new JLabel("Target # of Processes");
		/**
		 * Index 0 is "Max"; index n means n processes, so the selected index itself is stored as
		 * the requested count.
		 */
		final JComboBox targetCombo = new JComboBox();

		private JScrollPane scrollPane = new JScrollPane();
		final DefaultTableModel tableModel;
		final JTable table;
		/**
		 * Shared editor for column 0. actionPerformed rebuilds its items, which limits the indexes
		 * a user can pick.
		 */
		final JComboBox processCombo = new JComboBox();
		
		private ScenarioInfo info;
		
		private TsProcessAssignmentPanel outer = TsProcessAssignmentPanel.this;

		/**
		 * targetGroups holds the saved process index for each row and may be null or shorter than
		 * the number of groups.
		 */
		ServerAssignmentPanel(ScenarioInfo info, int serverId, List<Integer> targetGroups) {
			mainPanel = new JPanel();
			tableModel = outer.new ProcessTableModel();
			table = new JTable(tableModel);
			StyleUtil.Apply(targetLabel);
			targetLabel.setToolTipText(Strings.InBoldHtml("Requested # of TS processes you want to use on this test server.<br/>" + "Keep in mind that the maximum process index you will be able to choose in the table will<br/>" + "always be less than the number of TC-Groups in the test session.  Process selections<br/>" + "are relative to the test session and do not determine which TS process you will run on.<br/>" + "Also remember how many processes your TS supports."));
			StyleUtil.Apply(targetCombo);
			targetCombo.setToolTipText(targetLabel.getToolTipText());
			controlsPanel.add(targetLabel);
			controlsPanel.add(targetCombo);
			this.info = info;
			// Runs before daemonGroups is read, because numGroups and the table rows both come
			// from it.
			info.determineDaemonGroups();
			List<Map<String, List<Integer>>> tcsByGroup = info.daemonGroups;
			int numGroups = info.daemonGroups.size();
			List<Integer> allowedProcesses = new ArrayList<Integer>();
			// Allowed indexes run from 0 to min(group count, licence maximum) minus 1; for
			// example, 3 groups and a licence maximum of 8 give [0, 1, 2].
			for (int i = 0; i < numGroups && i < TsLicenseInfo.GetMaxTsProcessesSupported(); i++ )
			{
				allowedProcesses.add(i);
			}
			info.prepareDaemonGroups(allowedProcesses);
			// Same bound as above, so 3 groups give the items Max, 1, 2, 3.
			targetCombo.addItem("Max");
			for (int i = 0; i < numGroups && i < TsLicenseInfo.GetMaxTsProcessesSupported(); i++ )
			{
				targetCombo.addItem(i + 1);
			}
			targetCombo.addActionListener(this);

			// A saved count is clamped to the last combo index, and 0 or less means Max; for
			// example, a saved 5 with items Max,1,2,3 selects index 3.
			int si = 0;
			if (info.requestedProcesses > 0)
			{
				si = Math.min(info.requestedProcesses, targetCombo.getItemCount() - 1);
			}
			targetCombo.setSelectedIndex(si);

			// fill the table with groups and their tcs
			int gi = 0;
			// daemonGroupTCs is used through an unchecked raw cast, and row gi also reads
			// tcsByGroup.get(gi), so both lists are expected to be in the same group order.
			for (List<Integer> grp : (List<List<Integer>>) (List) info.daemonGroupTCs)
			{

				Object[] row = new Object[4];
				// Placeholder only: the actionPerformed call at the end replaces it with row %
				// numProcesses, or clamps it in custom mode. A saved value is kept only if it is
				// below the licence maximum.
				row[0] = gi % 4; // default
				if (targetGroups != null && targetGroups.size() > gi) {
					if (targetGroups.get(gi) < TsLicenseInfo.GetMaxTsProcessesSupported()) {
						row[0] = targetGroups.get(gi);
					}
				}
				row[1] = String.valueOf(gi);
				String tcs = "";
				for (Integer tc : grp)
				{
					tcs += "tc" + tc + " ";
				}
				row[2] = tcs;

				Map<String, List<Integer>> tcMap = tcsByGroup.get(gi);
				Set<String> ipAddrs = tcMap.keySet();
				String ips = "";
				
				for (String ipAddr : ipAddrs)
				{
					ips += ipAddr + " ";
				}
				row[3] = ips;
				tableModel.addRow(row);
				gi++;
			}

			TableColumnModel model = table.getColumnModel();
			// Edits in column 0 go through processCombo, so only its current items can be chosen.
			model.getColumn(0).setCellEditor(new DefaultCellEditor(this.processCombo));
			model.getColumn(0).setMaxWidth(100);
			model.getColumn(0).setPreferredWidth(75);
			model.getColumn(1).setMaxWidth(80);
			model.getColumn(1).setPreferredWidth(55);

			scrollPane.getViewport().setBackground(Color.white);
			scrollPane.getViewport().add(table);
			mainPanel.setLayout(new BorderLayout());
			mainPanel.add(scrollPane, BorderLayout.CENTER);
			mainPanel.add(controlsPanel, BorderLayout.NORTH);

			table.getTableHeader().setReorderingAllowed(false);

			table.updateUI();

			// Runs only once the rows exist, so that processCombo is filled and column 0 is
			// normalised; the event argument is never read.
			actionPerformed(null);
		}

		/**
		 * Editability comes from ProcessTableModel.isCellEditable; this only sets the look. When
		 * turned off it first commits any open edit and clears the selection. Exact mode forces
		 * the target back to Max (index 0) and disables it, and the label follows the combo.
		 */
		final void setCustomMode(boolean enabled) {
			if (enabled) {
				table.setForeground(Color.black);
				this.processCombo.setEnabled(true);
			} else {
				TableUtil.CompleteEdits(table);
				table.getSelectionModel().clearSelection();
				table.setForeground(Color.gray);
			}
			targetCombo.setEnabled(!this.outer.exactProcessBox.isSelected());
			if (this.outer.exactProcessBox.isSelected())
			{
				this.targetCombo.setSelectedIndex(0);
			}
			targetLabel.setEnabled(targetCombo.isEnabled());
		}

		/**
		 * Stores the target index into info.requestedProcesses, then refills assignment with
		 * column 0 of each row in row order and marks each index in used. The first non-Integer
		 * cell selects that row, opens its editor and stops the scan.
		 */
		final String validateAssignment(List<Integer> assignment) {
			String error = null;
			TableUtil.CompleteEdits(table);

			info.requestedProcesses = this.targetCombo.getSelectedIndex();

			assignment.clear();

			final Vector rows = (Vector) this.tableModel.getDataVector();
			boolean[] used = new boolean[TsLicenseInfo.GetMaxTsProcessesSupported()];
			for (int index = 0; index < rows.size(); index++) {
				if (rows.get(index) instanceof Vector) {
					Vector rowData = (Vector) rows.get(index);
					if (rowData.get(0) instanceof Integer) {
						Integer index2 = (Integer) rowData.get(0);
						assignment.add(index2);
						used[index2] = true;
					} else {
						error = "Invalid Process Assignment";
					}
				} else {
					error = "Invalid Process Assignment";
				}
				if (error != null) {
					table.getSelectionModel().setSelectionInterval(index, index);
					table.editCellAt(index, 0);
					this.processCombo.requestFocus();
					break;
				}
			}
			
			// Exact mode limits the number of distinct indexes rather than their order; for
			// example, target 2 with indexes {0, 3, 5} reaches count 3 at index 5 and fails.
			// Target 0 (Max) is not checked.
			if ((outer.exactProcessBox.isEnabled()) && (outer.exactProcessBox.isSelected()))
			{
				int target = this.targetCombo.getSelectedIndex();
				if (target > 0)
				{
					int count = 0;
					for (int i = 0; i < used.length; i++) {
						if (used[i])
						{
							count += 1;
						}
						if (count > target)
						{
							return "You have used more processes than your Target";
						}
					}
				}
			}
			else
			{
			// Otherwise the used indexes must be 0..k without gaps: index 0 must be used, and
			// after the first unused index no later one may be used. {0, 1, 3} fails at 3, {1, 2}
			// fails at 0, and an empty table fails at 0.
			boolean UsedZero = true;
			boolean None = false;
			for (int index = 0; index < used.length; index++) {
				if (UsedZero) {
					if (used[index]) {
						UsedZero = false;
					} else {
						error = "You must use consecutive process indexes starting with 0";
						break;
					}
				} else {
					if (None == false && used[index] == false) {
						None = true;
					} else if (None && used[index]) {
						error = "You must use consecutive process indexes starting with 0";
						break;
					}
				}
			}
			}

			ClientLog.log("ProcessAssignD.validate error=" + error);

			return (error);
		}

		/**
		 * In exact mode the combo offers every licensed index; otherwise it offers the target
		 * count, or Max, capped by the group count. For example, licence maximum 8 and 3 groups
		 * with Max selected give 3, and target 2 gives 2.
		 */
		public final void actionPerformed(ActionEvent e) {
			TableUtil.CompleteEdits(table);
			// index 0 is "Max"; any other selected index equals the chosen count
			int numProcesses = TsLicenseInfo.GetMaxTsProcessesSupported();
			if (!this.outer.exactProcessBox.isSelected())
			{
				int select = targetCombo.getSelectedIndex();
				if (select > 0) {
					numProcesses = select;
				}
				int max = info.daemonGroups.size();
	            if (max < numProcesses)
	            {
	            	numProcesses = max;
	            }
			}
			// reset the list to current size
			this.processCombo.removeAllItems();
			for (int i = 0; i < numProcesses; i++) {
				this.processCombo.addItem(i);
			}

			// Custom mode keeps the user's choices and only pulls values that are too high down to
			// the top index. Default mode overwrites every row round-robin, so 5 rows on 2
			// processes get 0, 1, 0, 1, 0.
			if (outer.customAssignmentsBox.isSelected()) {
				// move any bad selections into range
				for (int row = 0; row < table.getRowCount(); row++) {
					Integer val = (Integer) TableUtil.GetValueAt(table, row, 0);
					if (val >= numProcesses) {
						table.setValueAt(numProcesses - 1, row, 0);
					}
				}
			} else {
				// go to default
				for (int row = 0; row < table.getRowCount(); row++) {
					table.setValueAt(row % numProcesses, row, 0);
				}
			}
			// Tells the table to repaint with the rewritten values.
			tableModel.fireTableDataChanged();
		}
	}

	static Dimension defaultSize = new Dimension(600, 400);
	/**
	 * serverIds, serverPanels and the tabs share the same index i for each server, and
	 * validateAssignments relies on that match.
	 */
	private final List<Integer> serverIds = new ArrayList<Integer>();
	private final List<ServerAssignmentPanel> serverPanels = new ArrayList<ServerAssignmentPanel>();

	private final RunScriptModel session;

	private BorderLayout layout = new BorderLayout();
	private JPanel optionsPanel = new JPanel();
	private JTabbedPane tabs = new JTabbedPane();
	/**
	 * Package-visible because the inner classes read its state to decide editability and value
	 * ranges.
	 */
	final JCheckBox customAssignmentsBox = new JCheckBox();
	private JButton allOnOneButton = new JButton();
	private JCheckBox preventFewerBox = new JCheckBox("Prevent test from running with fewer processes            ");
	final JCheckBox exactProcessBox = new JCheckBox("Use exact TS Processes            ");

	/**
	 * Options come first, then buildTabs. Any exception is logged, and the panel stays as far as
	 * it was built.
	 */
	public TsProcessAssignmentPanel(RunScriptModel session2) {
		super();

		this.session = session2;
		try {
			layout.setHgap(5);
			layout.setVgap(5);
			this.setLayout(layout);
			this.setAlignmentX(Component.LEFT_ALIGNMENT);
			this.setSize(defaultSize);
			this.setPreferredSize(defaultSize);

			optionsPanel.setPreferredSize(new Dimension(400, 65));
			StyleUtil.Apply(preventFewerBox);
			preventFewerBox.setToolTipText(Strings.InBoldHtml("Leave unchecked if you want to let the test run with fewer than the requested # of processes" + "<br>Check if you want to prevent the test from running when not enough processes are available"));
			optionsPanel.add(preventFewerBox);
			preventFewerBox.addActionListener(this);
			StyleUtil.Apply(customAssignmentsBox);
			customAssignmentsBox.setText("Enable Custom Assignments");
			customAssignmentsBox.addActionListener(this);
			customAssignmentsBox.setToolTipText(Strings.InBoldHtml("Leave unchecked if you want to let the TAS assign TC-Groups on round-robin basis" + "<br>Check if you want to assign TC-Groups to processes by your own custom groupings"));
			optionsPanel.add(customAssignmentsBox);
			StyleUtil.Apply(allOnOneButton);
			allOnOneButton.setText("Put all test cases on one process");
			allOnOneButton.setToolTipText(Strings.InBoldHtml("Put all test cases on a single process on all test servers"));
			allOnOneButton.addActionListener(this);
			optionsPanel.add(allOnOneButton);
			StyleUtil.Apply(exactProcessBox);
			exactProcessBox.setToolTipText(Strings.InBoldHtml("Leave unchecked if you want to let the TAS assign first available TS Processes" + "<br>Check if you want to force the TAS to assign the exact TS-Process by absolute index selected"));
			optionsPanel.add(exactProcessBox);
			exactProcessBox.addActionListener(this);

			this.add(optionsPanel, BorderLayout.NORTH);
			this.add(tabs, BorderLayout.CENTER);

			buildTabs();

		} catch (Exception ex) {
			ex.printStackTrace();
			AppLogger.getInstance().logError("Exception occurred in TsProcessAssignmentDialog: " + ex.toString());
		}
	}

	private void buildTabs() {

		// The check boxes are set before the server panels are built, because each panel's
		// constructor reads customAssignmentsBox and exactProcessBox while filling its table. The
		// session's showStats and showLogs fields hold the prevent-fewer and exact flags.
		customAssignmentsBox.setSelected(session.favoriteGroups.size() > 0);
		preventFewerBox.setSelected(session.showStats);
		exactProcessBox.setSelected(session.showLogs);
		
		for (int i = 0; i < session.getServers().size(); i++) {
			TestDataFileRef server = session.getServers().get(i);
			ScenarioInfo at = new ScenarioInfo();
			at.setTestCases((List) session.getLoopGroups().get(i));
			at.setTsId(server.getId());
			// A missing favoriteIndexes entry means 0, which selects Max.
			Integer sample = 0;
			
			if (session.favoriteIndexes.size() > i)
			{
				sample = session.favoriteIndexes.get(i);
			}
			at.requestedProcesses = sample;
			
			JPanel serverPanel = new JPanel();
			serverPanel.setLayout(new BorderLayout());

			tabs.addTab(server.getName() + " ts" + i, serverPanel);

			serverIds.add(server.getId());
			
			List<Integer> faves = null;
			if (session.favoriteGroups.size() > i)
			{
				faves = session.favoriteGroups.get(i);
			}
			ServerAssignmentPanel pap = new ServerAssignmentPanel(at, server.getId(), faves);
			serverPanels.add(pap);

			serverPanel.add(pap.mainPanel, BorderLayout.CENTER);
		}

		// Any session index other than 1 turns the whole panel into a read-only view.
		if (1 != session.getSelectedIndex()) {
			SSEJFrame.EnableComps(tabs, false);
			customAssignmentsBox.setEnabled(false);
			preventFewerBox.setEnabled(false);
			exactProcessBox.setEnabled(false);
			allOnOneButton.setEnabled(false);
		} else {
			exactProcessBox.setEnabled(customAssignmentsBox.isEnabled() && customAssignmentsBox.isSelected());
			allOnOneButton.setEnabled(customAssignmentsBox.isEnabled() && customAssignmentsBox.isSelected());
			for (int i = 0; i < serverPanels.size(); i++) {
				serverPanels.get(i).setCustomMode(customAssignmentsBox.isSelected());
			}
		}
	}

	final String validateAssignments(List<List<Integer>> prcInf, List<Integer> targets) {
		String result = null;
		// Exact mode is saved only together with prevent-fewer, which matches updateEnabledState
		// forcing prevent-fewer on whenever exact is selected.
		session.showStats = preventFewerBox.isSelected();
		session.showLogs = session.showStats && exactProcessBox.isSelected();
		
		// Panels are checked in tab order. The first error selects its tab and stops, so prcInf
		// holds only the earlier servers' assignments, while targets also holds the failing
		// server's index. In default mode only targets is filled.
		if (customAssignmentsBox.isSelected()) {
			// validate and return custom assignment
			for (int i = 0; i < serverPanels.size(); i++) {
				List<Integer> assignment = new ArrayList<Integer>();
				TsPhyReservationInfo info = new TsPhyReservationInfo();
				info.setTsInfo(0, serverIds.get(i), tabs.getTitleAt(i));

				if (result == null) {
					result = serverPanels.get(i).validateAssignment(assignment);
					targets.add(serverPanels.get(i).targetCombo.getSelectedIndex());
				}
				if (result == null) {
					prcInf.add(assignment);
				} else {
					tabs.setSelectedIndex(i);
					break;
				}
			}
		} else {
			// return default assignment
			for (int i = 0; i < serverPanels.size(); i++) {
				targets.add(serverPanels.get(i).targetCombo.getSelectedIndex());
			}
		}
		return result;
	}

	/**
	 * Exact mode depends on custom mode and forces prevent-fewer on and disables it. Exact is
	 * cleared before prevent-fewer's enablement is worked out, so turning custom off enables
	 * prevent-fewer again. Each panel then rebuilds its combo and table values.
	 */
	private void updateEnabledState() {
		allOnOneButton.setEnabled(customAssignmentsBox.isEnabled() && customAssignmentsBox.isSelected());
		exactProcessBox.setEnabled(customAssignmentsBox.isEnabled() && customAssignmentsBox.isSelected());
		if (!customAssignmentsBox.isSelected() && exactProcessBox.isSelected())
		{
			exactProcessBox.setSelected(false);
		}
		preventFewerBox.setEnabled(customAssignmentsBox.isEnabled() && !exactProcessBox.isSelected());
		if (!preventFewerBox.isSelected() && exactProcessBox.isSelected())
		{
			preventFewerBox.setSelected(true);
		}
		for (ServerAssignmentPanel pap : serverPanels) {
			pap.setCustomMode(customAssignmentsBox.isSelected());
			pap.actionPerformed(null);
		}
	}

	public final void actionPerformed(ActionEvent e) {
		// The custom and prevent-fewer boxes do nothing here except fall through to
		// updateEnabledState.
		if (e.getSource() == customAssignmentsBox) {

		} else if (e.getSource() == allOnOneButton) {
			// Sets column 0 of every row on every server to 0 and returns without refreshing the
			// enablement state.
			for (ServerAssignmentPanel pap : serverPanels) {
				TableUtil.CompleteEdits(pap.table);
				int max = pap.tableModel.getRowCount();
				for (int i = 0; i < max; i++) {
					pap.table.setValueAt(0, i, 0);
				}
			}
			return;
		} else if (e.getSource() == preventFewerBox)
		{

		}
		else {
			if (e.getSource() == exactProcessBox)
			{
				for (ServerAssignmentPanel pap : serverPanels) {
					pap.setCustomMode(customAssignmentsBox.isSelected());
					pap.actionPerformed(null);
					final TableColumnModel model = pap.table.getColumnModel();
	                final int leftWidth = model.getColumn(0).getWidth();
	                final int rightWidth = model.getColumn(1).getWidth();
					// Re-setting the identifiers makes the table re-read its column titles, but it
					// also rebuilds the table columns, which drops the column 0 editor and the
					// widths saved above. The queued Runnable puts them back on the new columns.
					pap.tableModel.setColumnIdentifiers(columnNames);
					
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							model.getColumn(0).setCellEditor(new DefaultCellEditor(pap.processCombo));
							model.getColumn(0).setMaxWidth(100);
							model.getColumn(1).setMaxWidth(80);
							model.getColumn(0).setPreferredWidth(leftWidth);
							model.getColumn(1).setPreferredWidth(rightWidth);
							model.getColumn(0).setWidth(leftWidth);
							model.getColumn(1).setWidth(rightWidth);
						}
					});
				}
			}
			else
			{
				return;
			}
		}
		updateEnabledState();
	}
}
