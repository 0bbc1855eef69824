/*
 * Swing panel that keeps a set of repository sessions and the settings of a recurring schedule: a
 * start time, optional stop and abort durations, and a repeat interval. The sessions map, keyed by
 * library and item name, holds the data, and the table is rebuilt from it by refreshTable, which
 * also sends "TABLE_CHANGED" to the owner's listener. The add buttons fill the map through
 * RepositoryItemDialog, and the remove button deletes the selected rows from both map and table.
 * serialize writes the settings and sessions as one comma-separated line, which loadSettings reads
 * back. getValidationError checks that stop, abort and repeat come in increasing order.
 */
package com.minobex.sp.product.coast.client.sched;

import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.TimePicker;
import com.minobex.sp.client.widgets.DurationPicker;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.RepositoryItemDialog;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public final class SchedulerPanel extends JPanel implements ActionListener, ListSelectionListener 
{
	/**
	 * Column 2 holds the RepositoryItemInfo object itself; SessionTableModel shows only its name.
	 */
	private static String[] columnNames = {"Type","Library","Test"};
	private final JScrollPane tableScroll = new JScrollPane();
	
	// buttons and controls
	private final JPanel buttonPanel = new JPanel();
	private final JButton addSessionButton = new JButton();
	private final JButton addDtaSessionButton = new JButton();
	private final JButton addStrButton = new JButton();
	private final JButton removeButton = new JButton();

	// setup panels and controls
	private final JPanel recurringPanel = new JPanel();	
	private final JPanel setupPanel = new JPanel();
	private final JLabel startTimeLabel = new JLabel();
	private final TimePicker startTimeField;
	private final JPanel stopPanel = new JPanel();
	private final JCheckBox stopCheckBox = new JCheckBox();
	private final DurationPicker stopDurationField = new DurationPicker();
	private final JPanel abortPanel = new JPanel();
	private final JCheckBox abortCheckBox = new JCheckBox();
	private final DurationPicker abortDurationField = new DurationPicker();
	private final JPanel repeatPanel = new JPanel();
	private final JLabel repeatLabel = new JLabel();
	private final DurationPicker repeatIntervalField = new DurationPicker();

	private final Calendar calendar;
	private final SessionTableModel tableModel = new SessionTableModel(columnNames, 0);
	private final JTable sessionTable = new JTable(tableModel);

	// sessions info
	private final Map<String,RepositoryItemInfo> sessions = new HashMap<>(); // keyed by library + "/" + item name
	/**
	 * Decides whether the DTA add button is shown, and with it the spacing of the button row.
	 */
	private final boolean dtaMode;
	
	/**
	 * Receives a "TABLE_CHANGED" event each time the session table is rebuilt or rows are removed.
	 */
	private final ActionListener listener;

	// ================================================================================================
	// Utilities
	// ================================================================================================	

    public final boolean hasSessions() { return sessions.size() > 0 ? true : false; }

    /**
     * Returns -1 when the stop box is unchecked; serialize writes this value and loadSettings
     * reads -1 as "unchecked".
     */
    public final int getStopDuration()
    {
    	return stopCheckBox.isSelected() ? stopDurationField.getMinutes() : -1;
    }
    
    public final int getAbortDuration()
    {
    	return abortCheckBox.isSelected() ? abortDurationField.getMinutes() : -1;
    }
    
    /**
     * No checkbox here, so the picker's minutes are returned whether or not a repeat is wanted.
     */
    public final int getRepeatInterval()
    {
    	return repeatIntervalField.getMinutes();
    }
    
    public final long getStartTime() {
    	return startTimeField.getTime();
    }
    
    /**
     * Writes start ms, stop, abort, repeat, session count, then one id/uid/name/TYPE entry per
     * session, e.g. "1000,-1,45,60,2,7/3/alpha/TEST,9/3/beta/STR". Entries follow HashMap order.
     * With no sessions the line ends in "0,", and split drops that trailing empty field, so
     * loadSettings still sees exactly 5 fields.
     */
    public final String serialize()
    {
    	String s = "";
    	s += startTimeField.getTime() + ",";
    	s += getStopDuration() + ",";
    	s += getAbortDuration() + ",";
    	s += repeatIntervalField.getMinutes() + ",";
    	ArrayList<RepositoryItemInfo> sess = getSessions();
    	s += sess.size() + ",";
    	for (int i = 0; i < sess.size(); i++)
    	{
    		if (i > 0) s += ",";
    		s += sess.get(i).getId() + "/" + sess.get(i).getUid() + "/" + sess.get(i).getName() + "/" + getTypeName(sess.get(i).getType());
    	}
    	return s;
    }

    /**
     * Returns null on success, otherwise a message that starts with fileName; "what" names the
     * field being parsed so the error can say which one failed.
     */
    public final String loadSettings(String fileName, String line, Date startTime)
    {
    	String[] fields = line.split(",");
    	if (fields.length < 5) return fileName + ": Invalid list, not enough fields in line from file.";
    	int fpos = 0;
    	int iVal = 0;
    	String what = "";
    	try
    	{
	    	what = "Window Start";
	    	long val = Long.parseLong(fields[fpos]);
	    	// A first value of 288 or less marks the old format, where times are indexes counted
	    	// in 5-minute steps (288 steps make 1440 minutes); anything larger is taken as a start
	    	// time in milliseconds.
	    	if (val <= 288L)
	    	{
	    		// Old format trace: for "12,x,23,10,..." the start becomes startTime +
	    		// 12*5*60*1000 = 3,600,000 ms later, the stop becomes (23+1)*5 = 120 min, the
	    		// abort 121 min and the repeat (10+2)*5 = 60 min; fields[1] is skipped.
	    		fpos++;
	    		// old style, convert from 5 minute interval index to millisecond start time
	    		int ms = Integer.parseInt(fields[0]) * 5 * 60 * 1000;
	    		startTimeField.setTime(startTime.getTime() + ms, true);
	    		fpos++;
	    		what = "Window End";
	    		fpos++;
	    		// old end index, converted to a stop duration
	    		iVal = Integer.parseInt(fields[2]);
	    		stopCheckBox.setSelected(true);
	    		stopDurationField.setMinutes((iVal + 1) * 5);
	    		abortCheckBox.setSelected(false);
	    		abortDurationField.setMinutes((iVal + 1) * 5 + 1);
	    		what = "Repeat Interval";
	    		fpos++;
	    		iVal = Integer.parseInt(fields[3]);
	    		repeatIntervalField.setMinutes((iVal + 2) * 5);
	    		// Leaves fpos at 11, so in the old format the session count is read from
	    		// fields[11].
	    		fpos += 7;
	    	}
	    	else
	    	{
	    		// New format: fields 0 to 3 are start, stop, abort and repeat, which leaves fpos
	    		// at 4 for the session count.
	    		startTimeField.setTime(val, true);
	    		fpos++;
	    		what = "Stop Duration";
	    		iVal = Integer.parseInt(fields[fpos++]);
	    		// A stored -1 unchecks the box and zeroes the picker; any other value checks it
	    		// and sets the minutes.
	    		stopCheckBox.setSelected(iVal != -1);
	    		stopDurationField.setMinutes(stopCheckBox.isSelected() ? iVal : 0);
	    		what = "Abort Duration";
	    		iVal = Integer.parseInt(fields[fpos++]);
	    		abortCheckBox.setSelected(iVal != -1);
	    		abortDurationField.setMinutes(abortCheckBox.isSelected() ? iVal : 0);
	    		what = "Repeat Interval";
	    		iVal = Integer.parseInt(fields[fpos++]);
	    		repeatIntervalField.setMinutes(iVal);
	    	}
    	}
    	catch (NumberFormatException e) { return fileName + ": Invalid " + what + " index"; }
    	// Syncs the duration pickers' enabled state with the checkboxes just set, before the
    	// sessions are parsed.
    	updateButtons();
    	// next field is # of sessions
    	int nSess = 0;
    	try { nSess = Integer.parseInt(fields[fpos++]); } catch (NumberFormatException e) { return fileName + ": Number format exception for # of sessions"; }
    	// A load replaces the current sessions; it does not merge with them.
    	sessions.clear();
    	String item;
    	int ss;
    	for (ss = 0; ss < nSess; ss++)
    	{
    		// Stops early if the line runs out of entries; the count check after the loop then
    		// reports the shortfall.
    		if (fpos >= fields.length) break;
    		item = fields[fpos++];
    		String[] sfields = item.split("/");
    		int itemType = 0;
    		// Three-part entries carry no type and stay at 0 (test); a fourth part may be TRUE/DTA
    		// (13), FALSE/TEST (0) or STR (14), in any case.
    		if (sfields.length == 3 || sfields.length == 4)
    		{
    			int itemId;
    			int uid;
    			try
    			{
    				what = "Session ID";
    				itemId = Integer.parseInt(sfields[0]);
    				what = "Session UID";
    				uid = Integer.parseInt(sfields[1]);
    				if (sfields.length == 4)
    				{
    					what = "Session Test Type";
    					String typeText = sfields[3].toUpperCase();
    					if ("TRUE".equals(typeText) || "DTA".equals(typeText))
    						itemType = 13;
    					else if ("FALSE".equals(typeText) || "TEST".equals(typeText))
    						itemType = 0;
    					else if ("STR".equals(typeText))
    						itemType = 14;
    					else
    					{ refreshTable(); return fileName + " has an invalid " + what + " at entry index " + ss; }
    				}
    			}
    			catch (Exception e) { refreshTable(); return fileName + " has an invalid " + what + " at entry index " + ss; }
    			// The key is built the same way as in addSessionsFromDialog. A duplicate key keeps
    			// the first entry, which leaves sessions.size() below nSess.
    			RepositoryItemInfo ti = new RepositoryItemInfo(itemId, itemType, uid, sfields[2], "");
    			String key = ConfigInfoCache.getInstance().getLibrary(ti.getUid()).toString() + "/" + ti.getName();
    			if (sessions.get(key) == null)
    				sessions.put(key, ti);
    		}
    		else { refreshTable(); return fileName + " has an invalid session entry at entry index " + ss; }
    	}
		// The table is refreshed before the count check, so it shows what was loaded even when the
		// load reports an error.
		refreshTable();
		// Succeeds only when every counted entry was read and none collapsed into a duplicate key.
		if (ss == nSess && ss == sessions.size())
		{
			updateButtons();
		}
		else return fileName + ": Did not retrieve correct number of sessions";
		
		return null;
    }

    /**
     * Builds a new list from the map values, in HashMap iteration order.
     */
    public final ArrayList<RepositoryItemInfo> getSessions() 
    { 
    	ArrayList<RepositoryItemInfo> ltis = new ArrayList<RepositoryItemInfo>();
    	for (Map.Entry<String, RepositoryItemInfo> es : sessions.entrySet())
    	{
    		ltis.add(es.getValue());
    	}
    	return ltis;
    }
	
    // ================================================================================================
    // Constructors
    // ================================================================================================

    public SchedulerPanel(ActionListener listener, TimeZone tz, boolean dtaMode)
    {
    	new ButtonGroup();
    	this.listener = listener;
    	this.dtaMode = dtaMode;
    	// The calendar uses the given zone, and the start picker opens at the current time.
    	calendar = Calendar.getInstance(tz);
    	this.startTimeField = new TimePicker(tz);
    	this.startTimeField.setTime(calendar.getTimeInMillis(), false);
        try
        {
        	this.setLayout(new BorderLayout());
        	this.setPreferredSize(new Dimension(650, 510));
        	
        	// panel contents
	        	  //sessions table
        	tableScroll.setPreferredSize(new Dimension(650, 310));
        	tableScroll.setViewportView(sessionTable);
        	this.add(tableScroll, BorderLayout.NORTH);
	        	  // buttons and controls
	        buttonPanel.setLayout(null);
	        buttonPanel.setPreferredSize(new Dimension(650, 30));
	        this.add(buttonPanel, BorderLayout.CENTER);

	        // With dtaMode, four 145-wide buttons start at x = 15, 170, 325 and 480. Without it,
	        // three 150-wide buttons start at x = 75, 250 and 425.
	        int x = dtaMode ? 15 : 75, w = dtaMode ? 145 : 150, sp = dtaMode ? 155 : 175;
            StyleUtil.Apply(addSessionButton);
	        addSessionButton.setBounds(x, 5, w, 20);
	        addSessionButton.setText("Add Session...");
	        addSessionButton.addActionListener(this);
	        buttonPanel.add(addSessionButton);
	        x += sp;
            StyleUtil.Apply(addStrButton);
	        addStrButton.setBounds(x, 5, w, 20);
	        addStrButton.setText("Add STR...");
	        addStrButton.addActionListener(this);
	        buttonPanel.add(addStrButton);
	        x += sp;
	        if (dtaMode)
	        {
	            StyleUtil.Apply(addDtaSessionButton);
		        addDtaSessionButton.setBounds(x, 5, w, 20);
		        addDtaSessionButton.setText("Add DTA Session...");
		        addDtaSessionButton.addActionListener(this);
		        buttonPanel.add(addDtaSessionButton);
		        x += sp;
	        }
	        StyleUtil.Apply(removeButton);
	        removeButton.setText("Remove Selected");
	        removeButton.setBounds(x, 5, w, 20);
	        removeButton.addActionListener(this);
	        buttonPanel.add(removeButton);
	        
	        	// recurrence controls
	        recurringPanel.setPreferredSize(new Dimension(650, 147));
	        recurringPanel.setBorder(StyleUtil.CreateTitledBorder("Recurring Test Setup"));
	        recurringPanel.setLayout(new FlowLayout());
	        this.add(recurringPanel, BorderLayout.SOUTH);

	        setupPanel.setPreferredSize(new Dimension(630, 120));
	        setupPanel.setLayout(null);
	        recurringPanel.add(setupPanel);

	        	//  start time
            StyleUtil.Apply(startTimeLabel);
            startTimeLabel.setText("Start Time");
            startTimeLabel.setBounds(0, 0, 150, 20);
            setupPanel.add(startTimeLabel);

            StyleUtil.Apply(startTimeField);
            startTimeField.setBounds(140, 0, 245, 20);
            setupPanel.add(startTimeField);
            
	        	// stop controls
            stopPanel.setLayout(null);
            stopPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
            // The stop, abort and repeat boxes are each 208 wide and sit side by side at x = 2,
            // 212 and 422 inside the 630-wide setup panel.
            stopPanel.setBounds(2, 25, 208, 85);
            setupPanel.add(stopPanel);

	        	// abort controls
            abortPanel.setLayout(null);
            abortPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
            abortPanel.setBounds(212, 25, 208, 85);
            setupPanel.add(abortPanel);

            	// repeat controls
            repeatPanel.setLayout(null);
            repeatPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
            repeatPanel.setBounds(422, 25, 208, 85);
            setupPanel.add(repeatPanel);
            
            StyleUtil.Apply(stopCheckBox);
            stopCheckBox.setText("Stop After Duration");
            stopCheckBox.setBounds(5, 5, 150, 20);
            stopPanel.add(stopCheckBox);
            // Toggling the box goes through actionPerformed, whose updateButtons call enables or
            // disables the stop picker.
            stopCheckBox.addActionListener(this);
            
            StyleUtil.Apply(stopDurationField);
            stopDurationField.setBounds(5, 30, 200, 50);
            stopPanel.add(stopDurationField);
            
            StyleUtil.Apply(abortCheckBox);
            abortCheckBox.setText("Abort After Duration");
            abortCheckBox.setBounds(5, 5, 150, 20);
            abortPanel.add(abortCheckBox);
            abortCheckBox.addActionListener(this);
            
            StyleUtil.Apply(abortDurationField);
            abortDurationField.setBounds(5, 30, 200, 50);
            abortPanel.add(abortDurationField);
            
            StyleUtil.Apply(repeatLabel);
            repeatLabel.setText("Cycle Repeats Every");
            repeatLabel.setBounds(5, 5, 150, 20);
            repeatPanel.add(repeatLabel);
            
            StyleUtil.Apply(repeatIntervalField);
            repeatIntervalField.setBounds(5, 30, 200, 50);
            repeatPanel.add(repeatIntervalField);
            
  	        sessionTable.getTableHeader().setReorderingAllowed(false);
  	        sessionTable.getTableHeader().setResizingAllowed(true);
  	        sessionTable.setRowSelectionAllowed(true);
	        // Each selection change goes to valueChanged, which re-evaluates the remove button.
	        sessionTable.getSelectionModel().addListSelectionListener(this);
  	        sessionTable.setRowHeight(18);
  	        
  	        TableColumn column = sessionTable.getColumnModel().getColumn(0); // keep the type column narrow
  	        column.setPreferredWidth(120);
  	        column.setMaxWidth(200);
  	        
  	        updateButtons();
  	        // The table starts empty, so removing is not possible yet.
  	        removeButton.setEnabled(false);
        }
        catch (Exception ex)
        {
	        ex.printStackTrace();
            AppLogger.getInstance().error("Exception occurred in SchedulerDialog: " + ex.toString());
        }
    }
    
    // ================================================================================================
    // Helper methods
    // ================================================================================================
    
    private void addSessionsFromDialog(int testType, String title) 
    {
		// The library list is passed to the dialog as its selection scope.
		List scopeEntries = ConfigInfoCache.getInstance().getLibraries(false, true);
		
		RepositoryItemInfo [] rii = RepositoryItemDialog.selectItems(
				SwingUtilities.getWindowAncestor(this), title, testType, true, null, null, scopeEntries);
		// A null result means nothing was chosen, and the map is left unchanged.
		if (rii == null) return;

		for (int i = 0; i < rii.length; i++) {
			// The key matches the one loadSettings builds, so an item already present is not added
			// twice; the table is rebuilt and the listener notified once per selected item.
			String key = ConfigInfoCache.getInstance().getLibrary(rii[i].getUid()).toString() + "/" + rii[i].getName();
			if (sessions.get(key) == null) sessions.put(key, rii[i]);
			refreshTable();
			updateButtons();
		}
    }
  
    /**
     * Maps 13 to DTA, 14 to STR and any other type to TEST; loadSettings parses these names back.
     */
    private static String getTypeName(int t)
    {
    	String s = "TEST";
		if (t == 13)
			s = "DTA";
		else if (t == 14)
			s = "STR";
		return s;
    }
    
    /**
     * Empties the model, then adds one row per map entry, so the row order follows map iteration,
     * not insertion order.
     */
    private void refreshTable()
    {
		while (tableModel.getRowCount() > 0) tableModel.removeRow(0);
		for (Map.Entry<String, RepositoryItemInfo> es : sessions.entrySet())
		{
			Object o = es.getValue();
			if (o instanceof RepositoryItemInfo)
			{
				String lib = ConfigInfoCache.getInstance().getLibrary(((RepositoryItemInfo)o).getUid()).toString();
				String typeName = getTypeName(((RepositoryItemInfo)o).getType());
				tableModel.addRow(new Object[]{typeName, lib, es.getValue()});
			}
		}
		listener.actionPerformed(new ActionEvent(this, 0, "TABLE_CHANGED"));
    }

    // ================================================================================================
    // ActionListener, Swing event handling
    // ================================================================================================
    
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		if (source == removeButton)
		{
	         // Reads the selection again after each removal, because removing a row shifts the
	         // indices; the loop ends once no row is selected.
	         while (sessionTable.getSelectedRow() != -1)
	         {
	        	 int row = sessionTable.getSelectedRow();
	        	 // describeRow rebuilds the library/name key from the row, so the matching map
	        	 // entry is removed as well.
	        	 String key = tableModel.describeRow(row);
	        	 sessions.remove(key);
	        	 tableModel.removeRow(row);
	         }
			listener.actionPerformed(new ActionEvent(this, 0, "TABLE_CHANGED"));
		}
		else if (source == addSessionButton)
		{ addSessionsFromDialog(0, "Select Test Session"); }
		else if (source == addDtaSessionButton)
		{ addSessionsFromDialog(13, "Select DTA Test Session"); }
		else if (source == addStrButton)
		{ addSessionsFromDialog(14, "Select Serial Test Runner"); }
        // Runs after every action, checkbox toggles included, so the duration pickers follow their
        // checkboxes.
        updateButtons();
	}
	
	
    private void updateButtons() 
    { 
    	// Enabled only when the table has rows and the selected index lies inside them.
    	removeButton.setEnabled(
    			tableModel.getRowCount() > 0 && 
    			sessionTable.getSelectedRow() >= 0 && 
    			sessionTable.getSelectedRow() < sessionTable.getRowCount());
    	SSEJFrame.EnableComps(stopDurationField, stopCheckBox.isSelected());
    	SSEJFrame.EnableComps(abortDurationField, abortCheckBox.isSelected());
    }

	@Override
    public final void valueChanged(ListSelectionEvent event) { updateButtons(); }
	
	
	/**
	 * Returns null when valid. Example: stop 30 and abort 45 with repeat 40 gives "Repeat interval
	 * must be greater than Abort duration 45 minutes".
	 */
	public final String getValidationError()
	{
		int stopMinutes = 0;
		if (stopCheckBox.isSelected())
		{
			stopMinutes = stopDurationField.getMinutes();
			if (stopMinutes == 0)
			{
				return "Stop duration must be greater than 0";
			}
		}
		if (abortCheckBox.isSelected())
		{
			int abortMinutes = abortDurationField.getMinutes();
			// With stop unchecked, stopMinutes is still 0 here, so the abort only has to be above
			// 0.
			if (abortMinutes <= stopMinutes)
			{
				if (stopCheckBox.isSelected())
				{ return "Abort duration must be greater than Stop duration " + stopMinutes + " minutes"; }
				else
				{ return "Abort duration must be greater than 0"; }
			}
			// stopMinutes now carries the largest enabled limit, and the repeat interval must
			// exceed it.
			stopMinutes = abortMinutes;
		}
		int repeatMinutes = repeatIntervalField.getMinutes();
		// With neither box checked the limit is 0, so a repeat of 0 is rejected.
		if (repeatMinutes <= stopMinutes)
		{
			if (abortCheckBox.isSelected())
			{ return "Repeat interval must be greater than Abort duration " + stopMinutes + " minutes"; }
			else if (stopCheckBox.isSelected())
			{ return "Repeat interval must be greater than Stop duration " + stopMinutes + " minutes"; }
			else
			{ return "Repeat interval must be greater than 0"; }
		}
		
		return null;
	}
	
	/**
	 * Rows cannot be edited. Column 2 stores the RepositoryItemInfo object but is read back as its
	 * name.
	 */
	final class SessionTableModel extends DefaultTableModel
	{
		/**
		 * numrows is ignored; the model always starts with zero rows.
		 */
		public SessionTableModel(String[] colnames, int numrows) { super(colnames, 0); }
		
        @Override
        public final boolean isCellEditable(int row, int column) { return false; }
        
		// builds the same library/name key used for the sessions map
		public final String describeRow(int row)
		{
			String name = "unknown";
			// Uses super.getValueAt to get the stored object, because the overridden getValueAt
			// returns only the name.
			Object o2 = super.getValueAt(row, 2);
			String library = String.valueOf(super.getValueAt(row, 1));
			if (o2 instanceof RepositoryItemInfo)
				name = ((RepositoryItemInfo)o2).getName();
			return library + "/" + name;
		}
        
        @Override
        public final Object getValueAt(int row, int col)
        {
			// For column 2 the item's name is returned instead of the object, so the table shows
			// the name.
			Object o = super.getValueAt(row, col);
			if (col == 2&& o instanceof RepositoryItemInfo)
			{ return ((RepositoryItemInfo)o).getName(); }
			else return o;
        }
	}

}
