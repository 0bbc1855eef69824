/*
 * Swing panel that shows license server status for this machine and lets the user edit per-type
 * offline reservations and send them to the server. The constructor reads application properties
 * and builds a fixed-position layout in jbInit; later callers push data in through
 * showLicenseStatus and showCatchAllUsage. showLicenseStatus picks one of three display modes from
 * the summary and, in per-type mode, keeps two views of the features: typesById holds the server's
 * latest map, while the table model holds its own LicenseFeature rows that the user edits.
 * hasPendingChanges compares those two to decide whether Apply is enabled, and actionPerformed
 * sends the edited values to the server.
 */
package com.minobex.sp.product.coast.client.stat;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.comm.xml.system.AdminMessageRequest;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.xml.stat.LicenseFeature;
import com.minobex.sp.product.coast.comm.xml.stat.LicenseServerStatusInfo;
import com.minobex.sp.product.coast.comm.xml.stat.UsageStatusInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Registers itself as the Apply button's listener in jbInit, so Apply clicks arrive in
 * actionPerformed; the panel uses a null layout, so every child panel is placed by explicit
 * bounds.
 */
@SuppressWarnings("serial")
public final class LicenseStatusPanel extends JPanel implements ActionListener
{
	/**
	 * Column positions here must match the index checks in the model: index 4 (requested) is the
	 * only editable column and is backed by free, and index 5 (granted) is backed by offline.
	 */
	private final String[] columnNames =
		{
			"TS-License", 
			"Maximum",
			"Reserved",
			"Remaining", 
			"Offline-Reservation-Requested", 
			"Offline-Reservation-Granted"
		};

	/**
	 * Set once in the constructor; it decides whether column 4 can be edited, whether Apply is
	 * visible, and whether a status update keeps or discards edits in progress.
	 */
	private boolean offlineEnabled = false;
	
	/**
	 * Used only in the maxDaysLabel tooltip; a missing property is concatenated into that text as
	 * "null".
	 */
	private String maxTsDays;
	/**
	 * Appended to every limitLabel text; for example, lic_id "7" and lic_name "Main" give " -
	 * L7-Main". It is empty if either property is missing.
	 */
	private String licenseSuffix;

	/**
	 * Server snapshot from the last per-type status update, keyed by feature id; it is replaced
	 * whole in showLicenseStatus and is the baseline that hasPendingChanges compares the table
	 * rows against.
	 */
	private final HashMap<Integer, LicenseFeature> typesById = new HashMap<Integer, LicenseFeature>();
	/**
	 * Inner (non-static) class, so it reads the outer columnNames and offlineEnabled and enables
	 * the outer applyButton when a cell is set.
	 */
	public final class OfflineReservationTableModel extends AbstractTableModel
	{
		/**
		 * Table rows in the order the source map's values() yielded them when loadTypes ran;
		 * refreshCounts keeps this order and never adds or removes rows.
		 */
		private final ArrayList<LicenseFeature> types = new ArrayList<LicenseFeature>();

		
		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		@Override
		public int getRowCount()
		{
			return types.size();
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(final int columnIndex)
		{
			// columnIndex must be 0..5, or the array access throws.
			return columnNames[columnIndex];
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		@Override
		public int getColumnCount()
		{
			return columnNames.length;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		@Override
		public boolean isCellEditable(final int rowIndex, final int columnIndex)
		{
			// Only the requested-reservation column can be edited, and only when offline editing
			// was enabled at construction.
			if (columnIndex == 4)
			{
				return offlineEnabled;
			}
			return false;
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnClass(int)
		 */
		@Override
		public Class<?> getColumnClass(final int columnIndex)
		{
			// Every column except the label is reported as Integer, so JTable renders and edits
			// those cells as numbers.
			if (columnIndex == 0)
			{
				return String.class;
			}
			return Integer.class;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex)
		{
			// The null check only covers null entries; a rowIndex outside 0..size-1 throws from
			// the list.
			final LicenseFeature type = types.get(rowIndex);
			if (type != null)
			{
				if (columnIndex == 0)
				{
					// For example, id 3 with name "Std" shows as "3 Std".
					return type.id + " " + type.name;
				}
				else if (columnIndex == 1)
				{
					return type.max;
				}
				else if (columnIndex == 2)
				{
					// Shows whichever is larger: with running 2 and reservedOffline 5 the cell
					// shows 5.
					return Math.max(type.running, type.reservedOffline);
				}
				else if (columnIndex == 3)
				{
					return type.remaining;
				}
				else if (columnIndex == 4)
				{
					// The requested value is the locally edited free count; column 5 shows the
					// server's granted offline count.
					return type.free;
				}
				else if (columnIndex == 5)
				{
					return type.offline;
				}
				else
				{
					return null;
				}
			}
			return null;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
		 */
		@Override
		public void setValueAt(final Object value, final int rowIndex, final int columnIndex)
		{
			// The row must exist; a bad rowIndex throws before any column check.
			final LicenseFeature type = types.get(rowIndex);
			if (columnIndex == 4)
			{
				try
				{
					// The cell editor supplies text, so the value is cast to String; empty or
					// non-numeric text makes valueOf throw, the catch swallows it, and free keeps
					// its old value.
					type.free = Integer.valueOf((String) value);
				}
				catch (Exception ex)
				{		
				}		
			}
			// Apply is re-evaluated after every set, so reverting a cell to the server's value
			// disables it again.
			if (offlineEnabled)
			{
				applyButton.setEnabled(hasPendingChanges());
			}
			// Refreshes every row, not just the edited cell.
			fireTableDataChanged();
		}
		
		/**
		 * Rebuilds every row from the given map, so any requested values the user typed are
		 * discarded; it is used when there are no pending edits to keep.
		 */
		public void loadTypes(final HashMap<Integer, LicenseFeature> types)
		{
			this.types.clear();
			for (LicenseFeature type: types.values())
			{
				this.types.add(new LicenseFeature(type));
			}
			fireTableDataChanged();
		}
		
		/**
		 * Copies only max, running, remaining and offline from the new map by matching id, leaving
		 * free untouched so requested values being edited survive. Rows whose id is missing from
		 * the map keep their old counts, and ids new to the map are not added.
		 */
		public void refreshCounts(final HashMap<Integer, LicenseFeature> types)
		{
			for (int i = 0; i < this.types.size(); ++i)
			{
				final LicenseFeature type = this.types.get(i);
				final LicenseFeature newType = types.get(type.id);
				if (newType != null)
				{
					type.max = newType.max;
					type.running = newType.running;
					type.remaining = newType.remaining;
					type.offline = newType.offline;
				}
			}
			fireTableDataChanged();
		}
	}
	private final JPanel summaryPanel = new JPanel();

	/**
	 * The leading spaces in these label texts act as a left margin inside the fixed-width labels.
	 */
	private final JLabel serverStatusLabel = new JLabel(" License Server Status");
	private final JTextField serverStatusField = new JTextField();

	private final JLabel lastCheckoutLabel = new JLabel(" Last Checkout");
	private final JTextField lastCheckoutField = new JTextField();
	
	private final JLabel serverActiveLabel = new JLabel(" License Server Active");
	private final JTextField serverActiveField = new JTextField();

	private final JLabel limitLabel = new JLabel(" License Server - Limiting total TSs and TASs");

	private final JLabel maxTsLabel = new JLabel(" Maximum TSs Allowed");
	private final LongTextField maxTsField = new LongTextField();

	private final JLabel remainingTsLabel = new JLabel("   Remaining TSs Available");
	private final LongTextField remainingTsField = new LongTextField();

	private final JLabel activeReservedLabel = new JLabel(" Actively Reserved on this TAS");
	private final LongTextField activeReservedField = new LongTextField();

	private final JLabel offlineReservedLabel = new JLabel("   Offline Reserved on this TAS");
	private final LongTextField offlineReservedField = new LongTextField();

	private final JLabel overReservedLabel = new JLabel(" Over-Reserved TSs");
	private final LongTextField overReservedField = new LongTextField();

	private final JPanel processPanel = new JPanel();
	
	private final JLabel maxProcessesLabel = new JLabel(" Maximum TS Processes Allowed");
	private final LongTextField maxProcessesField = new LongTextField();

	private final JLabel remainingProcessesLabel = new JLabel("   Remaining TS Processes Available");
	private final LongTextField remainingProcessesField = new LongTextField();

	private final JLabel reservedProcessesLabel = new JLabel(" Actively Reserved on this TAS");
	private final LongTextField reservedProcessesField = new LongTextField();

	private final JLabel maxDaysLabel = new JLabel(" Max TS Days");
	private final LongTextField maxDaysField = new LongTextField();

	/**
	 * The 300-pixel-wide empty spacer labels, placed among the day and catch-all pairs, take up
	 * row width in the 600-pixel FlowLayout panel so the pairs that follow wrap onto further rows.
	 */
	private final JLabel maxDaysSpacerLabel = new JLabel("    ");
	
	private final JLabel remainingDaysLabel = new JLabel(" Remaining TS Days");
	private final LongTextField remainingDaysField = new LongTextField();

	private final JLabel usedDaysSpacerLabel = new JLabel("    ");

	private final JLabel usedDaysLabel = new JLabel(" Used TS Days");
	private final LongTextField usedDaysField = new LongTextField();

	private final JLabel catchAllSpacerLabel = new JLabel("    ");

	private final JLabel catchAllDaysLabel = new JLabel(" Catch All Days");
	private final LongTextField catchAllDaysField = new LongTextField();

	private final JLabel catchAllMinutesSpacerLabel = new JLabel("    ");

	private final JLabel catchAllMinutesLabel = new JLabel(" Catch All Minutes");
	private final JProgressBar catchAllProgressBar = new JProgressBar();
	
	private final JPanel tablePanel = new JPanel();
	
	/**
	 * A four-column, non-editable-flag LongTextField wrapped by a DefaultCellEditor; this code
	 * only creates the editor and does not install it itself.
	 */
	private final LongTextField cellEditorField = new LongTextField(4, false);
	final TableCellEditor cellEditor = new DefaultCellEditor(cellEditorField);
	
	/**
	 * Created before applyButton is initialized, but the model only touches applyButton inside
	 * setValueAt, which cannot run during construction.
	 */
	private final OfflineReservationTableModel tableModel = new OfflineReservationTableModel();
	/**
	 * The table is an OfflineReservationTable built from this panel and the model.
	 */
	private final JTable typesTable = new OfflineReservationTable(this, tableModel);
	private final JScrollPane tableScrollPane = new JScrollPane();
	
	private final JPanel buttonPanel = new JPanel();
	private final JLabel typeStatusLabel = new JLabel("TS Type Status");
	/**
	 * Starts disabled in jbInit, becomes enabled only while hasPendingChanges is true, and is
	 * disabled again after a successful send.
	 */
	private final JButton applyButton = new JButton("Apply");

	/**
	 * Properties are read before jbInit because jbInit builds tooltips from maxTsDays and sets the
	 * Apply button's visibility from offlineEnabled.
	 */
	public LicenseStatusPanel()
	{
		maxTsDays = AppContext.getProperty("max_ts_days");
		final String id = AppContext.getProperty("lic_id");
		final String name = AppContext.getProperty("lic_name");
		
		// Offline reservations can only be edited when this option is set
		offlineEnabled = AppContext.getSiteProfile().isEnabled(18);

		// The suffix needs both the id and the name; otherwise no suffix is shown at all.
		if (id != null && name != null)
		{
			licenseSuffix = " - L"+id + "-"+ name;
		}
		else
		{
			licenseSuffix = "";
		}
		
		// Exceptions from building the layout are printed and swallowed, so the panel can be left
		// partly built.
		try
		{
			jbInit();
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
    /**
     * Chooses the display mode from the summary. A days-based license shows the max, remaining and
     * used TS day counts. A summary with no TS limit shows only the status, active-server and
     * checkout fields. Otherwise the running-TS counts are shown, and a per-type limit also brings
     * up the editable table.
     */
    public void showLicenseStatus(LicenseServerStatusInfo summary, final HashMap<Integer, LicenseFeature> hashMap)
    {
		serverStatusField.setText(summary.licenseState);
		// The active-server row appears only when the summary reports one; its text is set either
		// way.
		serverActiveLabel.setVisible(summary.hasActiveServer);
		serverActiveField.setVisible(summary.hasActiveServer);
		serverActiveField.setText(summary.activeServer);
		// lastCheckout is treated as epoch milliseconds and shown in Date's default toString form
		// in the local time zone.
		lastCheckoutField.setText(new Date(summary.lastCheckout).toString());
		
		// Days mode needs a positive day limit and a non-negative remaining count: maxTsDays 30
		// with remainingTsDays 0 enters here and turns the remaining field red, while
		// remainingTsDays -1 falls through to the checks below.
		if (summary.remainingTsDays >= 0 && summary.maxTsDays > 0)
		{
			limitLabel.setText(" License limiting TS-Days used" + licenseSuffix);
			limitLabel.setToolTipText("License Server License, limiting the number of TS-Days of usage (across TASs) as well as the TASs for the license");

			maxTsField.setVisible(false);
			remainingTsField.setVisible(false);
			
			maxProcessesField.setVisible(false);
			remainingProcessesField.setVisible(false);
			reservedProcessesField.setVisible(false);
			
			activeReservedField.setVisible(false);
			offlineReservedField.setVisible(false);
			overReservedField.setVisible(false);
			
			maxTsLabel.setVisible(false);
			remainingTsLabel.setVisible(false);

			maxProcessesLabel.setVisible(false);
			remainingProcessesLabel.setVisible(false);
			reservedProcessesLabel.setVisible(false);

			activeReservedLabel.setVisible(false);
			offlineReservedLabel.setVisible(false);
			overReservedLabel.setVisible(false);

			maxDaysField.setValue((long) summary.maxTsDays);
			remainingDaysField.setValue((long) summary.remainingTsDays);
			usedDaysField.setValue((long) summary.usedTsDays);
			
			// Inside this branch remainingTsDays is at least 0, so red marks exactly zero days
			// left.
			if (summary.remainingTsDays <= 0)
			{
				remainingDaysField.setBackground(Color.RED);
			}
			else
			{
				remainingDaysField.setBackground(Color.WHITE);
			}
			buttonPanel.setVisible(false);
			tablePanel.setVisible(false);
		}
		else if (summary.maxTs <= 0)
		{
			// Reached when days mode does not apply and there is no TS limit; only the status,
			// active-server and last-checkout fields remain.
			limitLabel.setText(" License limiting total TASs" + licenseSuffix);
			limitLabel.setToolTipText("License Server License, limiting the number of TASs using the license");

			maxTsField.setVisible(false);
			remainingTsField.setVisible(false);
			
			maxProcessesField.setVisible(false);
			remainingProcessesField.setVisible(false);
			reservedProcessesField.setVisible(false);
			
			activeReservedField.setVisible(false);
			offlineReservedField.setVisible(false);
			overReservedField.setVisible(false);
			
			maxTsLabel.setVisible(false);
			remainingTsLabel.setVisible(false);

			maxProcessesLabel.setVisible(false);
			remainingProcessesLabel.setVisible(false);
			reservedProcessesLabel.setVisible(false);

			activeReservedLabel.setVisible(false);
			offlineReservedLabel.setVisible(false);
			overReservedLabel.setVisible(false);

			maxDaysLabel.setVisible(false);
			maxDaysField.setVisible(false);
			remainingDaysLabel.setVisible(false);
			remainingDaysField.setVisible(false);
			usedDaysLabel.setVisible(false);
			usedDaysField.setVisible(false);
			
			catchAllDaysLabel.setVisible(false);
			catchAllDaysField.setVisible(false);
			catchAllMinutesLabel.setVisible(false);
			catchAllProgressBar.setVisible(false);

			buttonPanel.setVisible(false);
			tablePanel.setVisible(false);
		}
		else
		{
			// Per-type limits: the server map becomes the new baseline first, so the table is
			// compared against the latest server values.
			if (summary.tsTypeLimit)
			{
				typesById.clear();
				typesById.putAll(hashMap);
				
				// With edits pending, only the server-side counts are merged in so typed requests
				// are kept; otherwise the table is rebuilt from the new map, which also discards
				// stale rows.
				if (offlineEnabled && applyButton.isEnabled())
				{
					// Preserve the offline values still being edited
					tableModel.refreshCounts(hashMap);
				}
				else
				{
					tableModel.loadTypes(hashMap);
				}
				// Recomputed against the new baseline, so an edit that now matches the server's
				// free value no longer counts as pending.
				applyButton.setEnabled(hasPendingChanges());
				
				limitLabel.setText(" License limiting running TSs by Type" + licenseSuffix);
				limitLabel.setToolTipText("License Server License, limiting the number of running TSs by Type (across TASs) as well as the TASs using the license");

				buttonPanel.setVisible(true);
				tablePanel.setVisible(true);
			}
			else
			{
				// A single running-TS limit has no process counts, so that row is hidden and no
				// table is shown.
				limitLabel.setText(" License limiting running TSs" + licenseSuffix);
				limitLabel.setToolTipText("License Server License, limiting the number of running TSs (across TASs) as well as the TASs using the license");

				maxProcessesLabel.setVisible(false);
				remainingProcessesLabel.setVisible(false);
				reservedProcessesLabel.setVisible(false);
				
				maxProcessesField.setVisible(false);
				remainingProcessesField.setVisible(false);
				reservedProcessesField.setVisible(false);
				
				buttonPanel.setVisible(false);
				tablePanel.setVisible(false);
			}
			
			// These values are written in both per-type and single-limit modes; the process values
			// are simply hidden in the single-limit case.
			maxTsField.setValue((long) summary.maxTs);
			remainingTsField.setValue((long) summary.remainingTs);

			maxProcessesField.setValue((long) summary.maxProcesses);
			remainingProcessesField.setValue((long) summary.remainingProcesses);
			reservedProcessesField.setValue((long) summary.reservedProcesses);
			
			activeReservedField.setValue((long) summary.localReservedTs);
			offlineReservedField.setValue((long) summary.fullyReservedTs);
			overReservedField.setValue((long) summary.overReservedTs);
			
			maxDaysLabel.setVisible(false);
			maxDaysField.setVisible(false);
			remainingDaysLabel.setVisible(false);
			remainingDaysField.setVisible(false);
			usedDaysLabel.setVisible(false);
			usedDaysField.setVisible(false);

			// Zero or negative remaining TSs or processes are flagged red, and a later update
			// resets the field to white.
			if (summary.remainingTs <= 0)
			{
				remainingTsField.setBackground(Color.RED);
			}
			else
			{
				remainingTsField.setBackground(Color.WHITE);
			}

			if (summary.remainingProcesses <= 0)
			{
				remainingProcessesField.setBackground(Color.RED);
			}
			else
			{
				remainingProcessesField.setBackground(Color.WHITE);
			}
			
			// Catch-all usage is hidden in this mode as well as in the no-limit mode.
			catchAllDaysLabel.setVisible(false);
			catchAllDaysField.setVisible(false);
			catchAllMinutesLabel.setVisible(false);
			catchAllProgressBar.setVisible(false);
		}
    }

    /**
     * Ignored when there is no usage info or while the panel is hidden, so the bar keeps its
     * previous values.
     */
    public void showCatchAllUsage(UsageStatusInfo usty)
    {
		if (usty != null && isVisible())
		{
			// The bar's maximum is the next threshold in minutes: catchAllDays 0 gives 480, and
			// catchAllDays 2 gives 24 hours, which is 1440.
			catchAllDaysField.setValue((long) usty.catchAllDays);
			// Each further Catch-All-Day starts after another 8 hours
			catchAllProgressBar.setMaximum(((usty.catchAllDays + 1) << 3) * 60);
			// Swing's default range model clamps a value above the maximum, while the string below
			// still shows the raw minute count.
			catchAllProgressBar.setValue(usty.catchAllMinutes);
			// For example, 300 minutes with 0 days gives "300 mins used, next Catch-All-Day at 8
			// hours (480 mins)".
			final String tip = usty.catchAllMinutes + " mins used, next Catch-All-Day at "+((usty.catchAllDays + 1) << 3)+" hours ("+catchAllProgressBar.getMaximum()+" mins)";
			catchAllProgressBar.setString(String.valueOf(usty.catchAllMinutes));
			catchAllProgressBar.setToolTipText(Strings.InHtml(tip + "<br/>Includes Current Catch-All-Minutes and Roll-Over Catch-All-Minutes"));
		}
    }
    
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent ev)
	{
		// Only the Apply button is handled; events from any other source are ignored.
		final Object source = ev.getSource();
		if (source == applyButton)
		{
			// Runs before the rows are read below, so the table's edit handling is done before the
			// request is built.
			TableUtil.CompleteEdits(typesTable);
			final AdminMessageRequest msg = new AdminMessageRequest();
			final ArrayList<IdNamePair> refs = msg.getEntries();
			// Every row is sent, not only the changed ones, as id paired with the requested count
			// in text form.
			for (LicenseFeature type: tableModel.types)
			{
				// A single row over its limit aborts the whole send before anything goes out: with
				// max 10 and free 12 an error is shown and Apply stays enabled.
				if (type.free > type.max)
				{
					Dialogs.ShowErrorDialog(this, "TS Type " + type.id +" "+type.name+" Offline can not exceed max limit ("+type.max+")");
					return;
				}
				refs.add(new IdNamePair(type.id, String.valueOf(type.free)));
			}
			// Request 23 modifies the offline reservations on the server
			final ServerResponse resp = ServerConnection.getInstance().send(0, 23, null, 
					msg.toXml(true), 10000L);
			// A null response means no answer was received; the last connection error is shown and
			// Apply stays enabled so the user can retry.
			if (resp == null)
			{
				Dialogs.ShowErrorDialog(this, "Error sending offline reservation modify to the server: " + ServerConnection.getInstance().getLastError());
				return;
			}
			// Any status other than 200 shows the server's message and leaves the edits pending.
			if (resp.getStatusCode() != 200)
			{
				Dialogs.ShowErrorDialog(this, resp.getMessage());
				return;
			}
			// typesById is not updated here; with Apply disabled, the next showLicenseStatus call
			// takes the loadTypes path and rebuilds the table from the server's values.
			applyButton.setEnabled(false);
		}
	}

	
    /**
     * Lays out fixed regions: summary at y 0–150, processes at 150–200, the title and Apply button
     * at 210, and the table at 235. All of them start hidden, and showLicenseStatus or the MAC
     * property check at the end reveals them.
     */
    private void jbInit()
    {
	    this.setLayout(null);
	    add(summaryPanel);
	    summaryPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	    summaryPanel.setBounds(0, 0, 600, 150);
	    summaryPanel.setVisible(false);
	    summaryPanel.add(limitLabel);
	    summaryPanel.add(serverStatusLabel);
	    summaryPanel.add(serverStatusField);
	    summaryPanel.add(serverActiveLabel);
	    summaryPanel.add(serverActiveField);
	    summaryPanel.add(lastCheckoutLabel);
	    summaryPanel.add(lastCheckoutField);
	    summaryPanel.add(maxTsLabel);
	    summaryPanel.add(maxTsField);
	    summaryPanel.add(remainingTsLabel);
	    summaryPanel.add(remainingTsField);
	    summaryPanel.add(activeReservedLabel);
	    summaryPanel.add(activeReservedField);
	    summaryPanel.add(offlineReservedLabel);
	    summaryPanel.add(offlineReservedField);
	    summaryPanel.add(overReservedLabel);
	    summaryPanel.add(overReservedField);
	    
	    summaryPanel.add(maxDaysLabel);
	    summaryPanel.add(maxDaysField);
	    summaryPanel.add(maxDaysSpacerLabel);
	    summaryPanel.add(remainingDaysLabel);
	    summaryPanel.add(remainingDaysField);
	    summaryPanel.add(usedDaysSpacerLabel);
	    summaryPanel.add(usedDaysLabel);
	    summaryPanel.add(usedDaysField);

	    summaryPanel.add(catchAllSpacerLabel);
	    summaryPanel.add(catchAllDaysLabel);
	    summaryPanel.add(catchAllDaysField);
	    summaryPanel.add(catchAllMinutesSpacerLabel);
	    summaryPanel.add(catchAllMinutesLabel);
	    summaryPanel.add(catchAllProgressBar);
	    
	    limitLabel.setPreferredSize(new Dimension(450, 20));
	    serverStatusLabel.setPreferredSize(new Dimension(200, 20));
	    serverActiveLabel.setPreferredSize(new Dimension(200, 20));
	    lastCheckoutLabel.setPreferredSize(new Dimension(200, 20));
	    maxTsLabel.setPreferredSize(new Dimension(200, 20));
	    remainingTsLabel.setPreferredSize(new Dimension(215, 20));
	    activeReservedLabel.setPreferredSize(new Dimension(200, 20));
	    offlineReservedLabel.setPreferredSize(new Dimension(215, 20));
	    overReservedLabel.setPreferredSize(new Dimension(200, 20));

	    serverStatusField.setPreferredSize(new Dimension(200, 20));
	    serverActiveField.setPreferredSize(new Dimension(200, 20));
	    lastCheckoutField.setPreferredSize(new Dimension(200, 20));

	    maxDaysLabel.setPreferredSize(new Dimension(200, 20));
	    remainingDaysLabel.setPreferredSize(new Dimension(200, 20));
	    usedDaysLabel.setPreferredSize(new Dimension(200, 20));
	    maxDaysField.setPreferredSize(new Dimension(200, 20));
	    remainingDaysField.setPreferredSize(new Dimension(200, 20));
	    usedDaysField.setPreferredSize(new Dimension(200, 20));

	    catchAllDaysLabel.setPreferredSize(new Dimension(200, 20));
	    catchAllDaysField.setPreferredSize(new Dimension(200, 20));
	    catchAllMinutesLabel.setPreferredSize(new Dimension(200, 20));
	    catchAllProgressBar.setPreferredSize(new Dimension(200, 20));
	    
	    maxDaysSpacerLabel.setPreferredSize(new Dimension(300,20));
	    usedDaysSpacerLabel.setPreferredSize(new Dimension(300,20));
	    catchAllSpacerLabel.setPreferredSize(new Dimension(300,20));
	    catchAllMinutesSpacerLabel.setPreferredSize(new Dimension(300,20));
	    
	    lastCheckoutLabel.setToolTipText("Time of the last successful checkout from License Server");
	    serverStatusLabel.setToolTipText("Status of the connection to the License Server");
	    maxTsLabel.setToolTipText(Strings.InHtml("Total number of TSs the license will allow across all TASs<br/>(Shows last known values when not communicating with License Server, i.e. not in Running state)"));
	    remainingTsLabel.setToolTipText(Strings.InHtml("Total number of TSs available to reserve across all TASs<br/>(Shows last known values when not communicating with License Server, i.e. not in Running state)"));
	    activeReservedLabel.setToolTipText("Total number of TSs reserved/running on this TAS");
	    offlineReservedLabel.setToolTipText("Total number or TSs not-running, but locally reserved on this TAS (offline)");
	    overReservedLabel.setToolTipText("Total number of TSs running, but should not be based on License Server");
	    maxDaysLabel.setToolTipText("Total TS Days being enforced (from License Server, this TAS's Max="+maxTsDays+")");
	    remainingDaysLabel.setToolTipText("Remaining TS Days available (from License Server)");
	    usedDaysLabel.setToolTipText("Total TS Days already used and counted (from License Server)");
	    catchAllDaysLabel.setToolTipText("Total Catch All Days that occurred today, including any that were converted to real TS-Days");
	    catchAllMinutesLabel.setToolTipText("Current Catch All Minutes, includings any roll-over from yesterday");
	    
	    lastCheckoutField.setToolTipText(lastCheckoutLabel.getToolTipText());
	    serverStatusField.setToolTipText(serverStatusLabel.getToolTipText());
	    maxTsField.setToolTipText(maxTsLabel.getToolTipText());
	    remainingTsField.setToolTipText(remainingTsLabel.getToolTipText());
	    activeReservedField.setToolTipText(activeReservedLabel.getToolTipText());
	    offlineReservedField.setToolTipText(offlineReservedLabel.getToolTipText());
	    overReservedField.setToolTipText(overReservedLabel.getToolTipText());

	    maxDaysField.setToolTipText(maxDaysLabel.getToolTipText());
	    remainingDaysField.setToolTipText(remainingDaysLabel.getToolTipText());
	    usedDaysField.setToolTipText(usedDaysLabel.getToolTipText());
	    catchAllDaysField.setToolTipText(catchAllDaysLabel.getToolTipText());

	    limitLabel.setFont(StyleUtil.BOLD_FONT);
	    serverStatusField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    serverStatusField.setBackground(Color.WHITE);
	    serverStatusField.setHorizontalAlignment(SwingConstants.CENTER);
	    serverStatusField.setEditable(false);

	    serverActiveField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    serverActiveField.setBackground(Color.WHITE);
	    serverActiveField.setHorizontalAlignment(SwingConstants.CENTER);
	    serverActiveField.setEditable(false);

	    lastCheckoutField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    lastCheckoutField.setBackground(Color.WHITE);
	    lastCheckoutField.setHorizontalAlignment(SwingConstants.CENTER);
	    lastCheckoutField.setEditable(false);

	    maxTsField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    maxTsField.setBackground(Color.WHITE);
	    maxTsField.setHorizontalAlignment(SwingConstants.CENTER);
	    maxTsField.setEditable(false);

	    remainingTsField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    remainingTsField.setBackground(Color.WHITE);
	    remainingTsField.setHorizontalAlignment(SwingConstants.CENTER);
	    remainingTsField.setEditable(false);

	    activeReservedField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    activeReservedField.setBackground(Color.WHITE);
	    activeReservedField.setHorizontalAlignment(SwingConstants.CENTER);
	    activeReservedField.setEditable(false);

	    offlineReservedField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    offlineReservedField.setBackground(Color.WHITE);
	    offlineReservedField.setHorizontalAlignment(SwingConstants.CENTER);
	    offlineReservedField.setEditable(false);

	    overReservedField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    overReservedField.setBackground(Color.WHITE);
	    overReservedField.setHorizontalAlignment(SwingConstants.CENTER);
	    overReservedField.setEditable(false);

	    maxDaysField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    maxDaysField.setBackground(Color.WHITE);
	    maxDaysField.setHorizontalAlignment(SwingConstants.CENTER);
	    maxDaysField.setEditable(false);

	    remainingDaysField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    remainingDaysField.setBackground(Color.WHITE);
	    remainingDaysField.setHorizontalAlignment(SwingConstants.CENTER);
	    remainingDaysField.setEditable(false);

	    usedDaysField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    usedDaysField.setBackground(Color.WHITE);
	    usedDaysField.setHorizontalAlignment(SwingConstants.CENTER);
	    usedDaysField.setEditable(false);

	    catchAllDaysField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    catchAllDaysField.setBackground(Color.WHITE);
	    catchAllDaysField.setHorizontalAlignment(SwingConstants.CENTER);
	    catchAllDaysField.setEditable(false);

	    // Count fields are four columns wide and day fields five, so the FlowLayout sizes them
	    // differently from the 200-pixel text fields.
	    maxTsField.setColumns(4);
	    remainingTsField.setColumns(4);
	    activeReservedField.setColumns(4);
	    offlineReservedField.setColumns(4);
	    overReservedField.setColumns(4);
	    
	    maxDaysField.setColumns(5);
	    remainingDaysField.setColumns(5);
	    usedDaysField.setColumns(5);
	    catchAllDaysField.setColumns(5);
	    
	    add(processPanel);
	    processPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	    processPanel.setBounds(0, 150, 600, 50);
	    processPanel.setVisible(false);
	    
	    maxProcessesLabel.setPreferredSize(new Dimension(200, 20));
	    remainingProcessesLabel.setPreferredSize(new Dimension(215, 20));
	    reservedProcessesLabel.setPreferredSize(new Dimension(200, 20));

	    maxProcessesField.setColumns(4);
	    remainingProcessesField.setColumns(4);
	    reservedProcessesField.setColumns(4);

	    processPanel.add(maxProcessesLabel);
	    processPanel.add(maxProcessesField);
	    processPanel.add(remainingProcessesLabel);
	    processPanel.add(remainingProcessesField);
	    processPanel.add(reservedProcessesLabel);
	    processPanel.add(reservedProcessesField);
	    
	    maxProcessesLabel.setToolTipText(Strings.InHtml("Total number of TS Processes the license will allow across all TASs<br/>If remaining TS Processes is greater than maximum, then the license server has an active TAS with higher maximum value with same license"));
	    maxProcessesField.setToolTipText(maxProcessesLabel.getToolTipText());
	    remainingProcessesLabel.setToolTipText(Strings.InHtml("Total number of TS Processes available to reserve across all TASs"));
	    remainingProcessesField.setToolTipText(remainingProcessesLabel.getToolTipText());
	    reservedProcessesLabel.setToolTipText("Total number of TS Processes reserved/running on this TAS");
	    reservedProcessesField.setToolTipText(reservedProcessesLabel.getToolTipText());

	    maxProcessesField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    maxProcessesField.setBackground(Color.WHITE);
	    maxProcessesField.setHorizontalAlignment(SwingConstants.CENTER);
	    maxProcessesField.setEditable(false);

	    remainingProcessesField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    remainingProcessesField.setBackground(Color.WHITE);
	    remainingProcessesField.setHorizontalAlignment(SwingConstants.CENTER);
	    remainingProcessesField.setEditable(false);

	    reservedProcessesField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    reservedProcessesField.setBackground(Color.WHITE);
	    reservedProcessesField.setHorizontalAlignment(SwingConstants.CENTER);
	    reservedProcessesField.setEditable(false);

	    // 480 minutes is the first threshold, matching what showCatchAllUsage computes for zero
	    // catch-all days.
	    catchAllProgressBar.setMaximum(480);
	    catchAllProgressBar.setStringPainted(true);
	    catchAllProgressBar.setString("? mins used, next threshold at 8 hours");
	    catchAllProgressBar.setToolTipText("? mins used, next threshold at 8 hours");
	    // This overwrites the placeholder set two lines above, so the bar reads "<not_reported>"
	    // until the first usage update; the tooltip keeps the placeholder text.
	    catchAllProgressBar.setString("<not_reported>");
	    
	    add(tablePanel);
	    tablePanel.setBounds(5, 235, 850, 200);
	    tablePanel.setLayout(new BorderLayout());
	    tablePanel.add(tableScrollPane, BorderLayout.CENTER);
	    tableScrollPane.getViewport().add(typesTable);
	    // Widens the label, requested and granted columns; the other columns keep JTable's default
	    // sizing.
	    typesTable.getColumnModel().getColumn(0).setMinWidth(200);
	    tablePanel.setVisible(false);
	    typesTable.getColumnModel().getColumn(4).setMinWidth(200);
	    typesTable.getColumnModel().getColumn(5).setMinWidth(200);
	    // Column dragging is disabled, so the columns always stay in columnNames order.
	    typesTable.getTableHeader().setReorderingAllowed(false);
	    
	    buttonPanel.setLayout(null);
	    buttonPanel.setBounds(0, 210, 500, 20);
	    add(buttonPanel);
	    applyButton.setMargin(StyleUtil.BUTTON_INSETS);
	    applyButton.setText("Apply");
	    applyButton.setIcon(Icons.SAVE_ICON_16);
	    applyButton.setToolTipText("Apply the changes to the Offline Reservations");
	    applyButton.addActionListener(this);
	    applyButton.setEnabled(false);
	    applyButton.setBounds(125, 0, 70, 20);
	    // Without offline editing the button is never shown, though showLicenseStatus still
	    // updates its enabled state.
	    applyButton.setVisible(offlineEnabled);
	    buttonPanel.add(applyButton);
	    typeStatusLabel.setBounds(10, 0, 120, 20);
	    buttonPanel.add(typeStatusLabel);
	    buttonPanel.setVisible(false);
	    
		final String mac = AppContext.getProperty("MAC");
		// The summary and process panels become visible only when the MAC property starts with
		// "ls"; otherwise they stay hidden whatever status arrives.
		if (mac != null && mac.startsWith("ls"))
		{
			summaryPanel.setVisible(mac != null && mac.startsWith("ls"));
			processPanel.setVisible(mac != null && mac.startsWith("ls"));
		}
    }

	/**
	 * Compares the edited table against the last values from the server: a different row count or
	 * any row whose free value differs from its entry in typesById counts as a pending change. A
	 * row whose id is missing from typesById also counts as a pending change.
	 */
	private boolean hasPendingChanges()
	{
		// With no rows and an empty baseline this returns false, and a row count that differs
		// after refreshCounts always counts as pending.
		if (tableModel.types.size() != typesById.size())
		{
			return true;
		}
		for (int i = 0; i < tableModel.types.size(); ++i)
		{
			final LicenseFeature newType = tableModel.types.get(i);
			final LicenseFeature type = typesById.get(newType.id);
			// For example, a row edited to free 3 against a server free of 5 is pending, while
			// equal values on every row return false.
			if (type == null || newType.free != type.free)
			{
				return true;
			}
		}
		return false;
	}

}
