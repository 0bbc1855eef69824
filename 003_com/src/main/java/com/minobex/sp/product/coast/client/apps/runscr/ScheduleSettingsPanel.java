/*
 * Swing panel that edits the schedule held in the owner's automationConfig: the start time, the
 * stop and abort durations, the run count and the repeat interval. populateFields copies that
 * configuration into the widgets. validateAndApply reads the widgets into a fresh ScheduleInfo,
 * checks their rules, and copies the result back only when every check passes; it returns an error
 * text, or null on success. updateEnabledState enables controls from the owner's selected index
 * and the current radio and checkbox choices. A static quick-list model, shared by all instances
 * and persisted as XML, lets the user store the current schedule or load a saved one.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.DurationPicker;
import com.minobex.sp.client.widgets.QuickListDialog;
import com.minobex.sp.client.widgets.QuickListModel;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.TimePicker;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScheduleInfo;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.w3c.dom.Node;

public final class ScheduleSettingsPanel extends JPanel implements ActionListener
{
	
	private static String[] emptyRowLabel = new String[] { "Select Schedule" };
    /**
     * Static, so every panel shares one list of saved schedules; actionPerformed adds to it, saves
     * it and reads entries from it.
     */
    static final QuickListModel<ScheduleInfo> quickListTable = new QuickListModel<ScheduleInfo>(emptyRowLabel, "QLPFRTSchedule") 
	{
	 	@Override
	 	public final Object getValueAt(int row, int col) {
	 		// The column index is ignored, so every column shows the schedule's description.
	 		return items.get(row).getDescription();
	 	}
	 	
	 	@Override
	 	public final String toXml() 
	 	{
	 	    // All items are written inside a single qlschinfo element, each one by
	 	    // ScheduleInfo.formatTo.
	 	    StringBuilder b = new StringBuilder();
	 	    XMLHandler.OpenElement(b, "qlschinfo");
	 	    for (ScheduleInfo rts : items) {
	 	    	rts.formatTo(b);
	 	    }
	 	    XMLHandler.CloseElement(b, "qlschinfo");
	 	    return b.toString();
	 	}
	 	
	 	@Override
	 	@SuppressWarnings("unchecked")
        public final String fromXml(String xml) 
	 	{
	 		// Entries are parsed into newItems first, so a corrupt entry stops the loop and leaves
	 		// the current items unchanged; the method returns null on success or an error text.
	 		String resp = null;
	 		List<ScheduleInfo> newItems = new ArrayList<ScheduleInfo>();
	 		Node root = XMLHandler.instance().parse(xml);
	 		List<Node>[] children = XMLHandler.FindNamedChildren(root, ScheduleInfo.E_DOC);
	 		// When the lookup does not yield exactly one list, resp stays null, so the items are
	 		// cleared and nothing is added.
	 		if (children.length == 1) {
	 			for (Node qlinfo : children[0]) {
	 				ScheduleInfo rts = new ScheduleInfo();
	 				if (rts.parseFrom(qlinfo)) {
	 	 				newItems.add(rts);
	 				} else {
	 					resp = "Invalid or corrupt QuickList info XML";
	 					break;
	 				}
	 			}
	 		}
	 		if (resp == null) {
	 			items.clear();
	 			items.addAll(newItems);
	 			// Notifies table views that the whole list was replaced.
	 			fireTableDataChanged();
	 		}
	 		return resp;
	 	}
	};

	/**
	 * Supplies automationConfig, the ScheduleInfo being edited, along with the selected index read
	 * by updateEnabledState and the modified flag set after a quick-list load.
	 */
	private final RunScriptModel owner;
	private final TimeZone timeZone = AppContext.getTimeZone();

	/**
	 * Start mode group: Immediately or At Specific Time.
	 */
	private final ButtonGroup executeGroup = new ButtonGroup();
	/**
	 * Run count group: Once or Repeat.
	 */
	private final ButtonGroup countGroup = new ButtonGroup();
	private final BorderLayout borderLayout = new BorderLayout();
	/**
	 * Uses a null layout, so every child is placed with the setBounds calls in the constructor.
	 */
	private JPanel settingsPanel = new JPanel();
	private JRadioButton onceButton = new JRadioButton("Once");
	private JRadioButton repeatButton = new JRadioButton("Repeat");
	private JCheckBox stopAfterBox = new JCheckBox("Stop Test After");
	private JCheckBox abortAfterBox = new JCheckBox("Abort Test After");
	
	private LongTextField executionCountField = new LongTextField(4, false);
	
	private JLabel executeLabel = new JLabel("Execute");
	private JLabel startLabel = new JLabel("Start");
	private JRadioButton immediatelyButton = new JRadioButton("Immediately");
	private JRadioButton specificTimeButton = new JRadioButton("At Specific Time");
	private JLabel executionCountLabel = new JLabel("Number of Executions");
	private DurationPicker repeatIntervalField = new DurationPicker();
	
	private DurationPicker stopAfterField = new DurationPicker();
	private DurationPicker abortAfterField = new DurationPicker();
	private JLabel repeatEveryLabel = new JLabel("Repeat Every");
	private final JButton openQuickListButton = new JButton();
    private final JButton addToQuickListButton = new JButton();
	private final TimePicker startTimePicker;
	
	public ScheduleSettingsPanel(MasterSessionMenu parent, RunScriptModel owner)
	{
	    // Bounds are set here, but the field is only added to the panel after StyleUtil runs.
	    executionCountField.setBounds(152, 200, 75, 20);
        executionCountField.setColumns(10);
		
		
		this.owner = owner;
		startTimePicker = new TimePicker(timeZone);
		// The picker starts at the current time, which is also its reference date.
		Date now = Calendar.getInstance().getTime();
		startTimePicker.setReferenceDate(now);
		startTimePicker.setDate(now, true);
		// Any exception while building the layout is printed and swallowed, so construction still
		// goes on to populateFields; a missing icon resource is one such case.
		try
		{
			setLayout(borderLayout);
			add(settingsPanel, BorderLayout.CENTER);
			settingsPanel.setLayout(null);
			immediatelyButton.setBounds(50, 10, 120, 20);
			settingsPanel.add(immediatelyButton);
			executeGroup.add(immediatelyButton);
			immediatelyButton.setSelected(true);
			immediatelyButton.addActionListener(this);
	
			stopAfterBox.setBounds(5, 75, 120, 20);
			stopAfterBox.setToolTipText("Required");
			stopAfterBox.setSelected(true);
			settingsPanel.add(stopAfterBox);
	
			startLabel.setBounds(5, 10, 45, 20);
			settingsPanel.add(startLabel);
			
			executionCountLabel.setBounds(5, 200, 145, 20);
			
			abortAfterBox.setBounds(250, 75, 120, 20);
			settingsPanel.add(abortAfterBox);
			settingsPanel.add(stopAfterField);                                                                                       
			stopAfterField.setBounds(15, 105, 195, 50);
			settingsPanel.add(abortAfterField);
			abortAfterField.setBounds(265, 105, 195, 50);
			
			executeLabel.setBounds(5, 175, 60, 20);
			settingsPanel.add(executeLabel);
			onceButton.setBounds(73, 175, 75, 20);
			settingsPanel.add(onceButton);
			repeatButton.setBounds(152, 175, 94, 20);
			settingsPanel.add(repeatButton);
			settingsPanel.add(executionCountLabel);
			specificTimeButton.setBounds(174, 10, 141, 20);
			settingsPanel.add(specificTimeButton);
			executeGroup.add(specificTimeButton);
			
	        startTimePicker.setBounds(174, 35, 245, 20);
			settingsPanel.add(startTimePicker);
			specificTimeButton.addActionListener(this);
	
			settingsPanel.add(addToQuickListButton);
	        addToQuickListButton.setMargin(new Insets(1, 2, 1, 2));
	        addToQuickListButton.setIcon(new ImageIcon(getClass().getResource("/quicklistadd.gif")));
	        addToQuickListButton.addActionListener(this);
	        addToQuickListButton.setToolTipText("Add Schedule to QuickList (Alt-I)");
	        addToQuickListButton.setMnemonic(KeyEvent.VK_I);
			
	        settingsPanel.add(openQuickListButton);
	        openQuickListButton.setMargin(new Insets(1, 2, 1, 2));
	        openQuickListButton.setIcon(new ImageIcon(getClass().getResource("/quicklist.gif")));
	        openQuickListButton.setMnemonic(KeyEvent.VK_Q);
	        openQuickListButton.addActionListener(this);
	        openQuickListButton.setToolTipText("Open Schedule QuickList (Alt-Q)");
	        
			openQuickListButton.setBounds(400, 10, 25, 20);
			addToQuickListButton.setBounds(425, 10, 25, 20);
			countGroup.add(onceButton);
			countGroup.add(repeatButton);
			onceButton.setSelected(true);
			// Styles everything added so far; executionCountField is styled on its own because it
			// is added afterwards.
			StyleUtil.ApplyAll(settingsPanel);
			StyleUtil.Apply(executionCountField);
			settingsPanel.add(executionCountField);
			repeatEveryLabel.setBounds(5, 230, 135, 20);
			
			settingsPanel.add(repeatEveryLabel);
			repeatIntervalField.setBounds(145, 230, 195, 50);
			
			settingsPanel.add(repeatIntervalField);
			onceButton.addActionListener(this);
			repeatButton.addActionListener(this);
			abortAfterBox.addActionListener(this);
			stopAfterBox.addActionListener(this);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// populateFields sets the radio and checkbox selections that updateEnabledState then
		// reads, so this order matters.
		populateFields();
		updateEnabledState();
	}

	final void populateFields()
	{
		final ScheduleInfo ats = owner.automationConfig;
		// startAtMin counts minutes since the epoch, as validateAndApply stores it, and a value of
		// 0 or less means start immediately; for example, 30 becomes a Date of 1,800,000 ms.
		if (ats.startAtMin > 0)
		{
			Date t = new Date(ats.startAtMin * 60 * 1000);
			startTimePicker.setDate(t, true);
			specificTimeButton.setSelected(true);
		}
		else
		{
			immediatelyButton.setSelected(true);
		}
		// More than one run selects Repeat, but the count field receives numberOfRuns in either
		// case.
		if (ats.numberOfRuns > 1)
		{
			repeatButton.setSelected(true);
		}
		else
		{
			onceButton.setSelected(true);
		}
		executionCountField.setValue((long) ats.numberOfRuns);
		repeatIntervalField.setMinutes(ats.repeatPeriodMinutes);
		stopAfterField.setMinutes(ats.stopAfterMinutes);
		stopAfterBox.setSelected(true);
		// The abort field is only loaded when abort is positive; otherwise it keeps whatever value
		// it already held.
		if (ats.abortAfterMinutes > 0)
		{
			abortAfterBox.setSelected(true);
			abortAfterField.setMinutes(ats.abortAfterMinutes);
		} else {
			abortAfterBox.setSelected(false);
		}
		
	}

	final String validateAndApply()
	{
		// Checks fill a fresh object, so returning early leaves owner.automationConfig untouched.
		final ScheduleInfo ats = new ScheduleInfo();
		
		// Determine start time
		ats.startAtMin = 0;
		if (specificTimeButton.isSelected())
		{
			// Times are truncated to whole minutes, so a start in the current minute still passes.
			long timeTmp = startTimePicker.getTimeInMillis() / 1000 / 60;
			if (timeTmp < System.currentTimeMillis() / 1000 / 60) {
				startTimePicker.requestFocus(); 
				return "Start time must be after now";
			}
			ats.startAtMin = timeTmp;
		}		
		
		
		if (stopAfterBox.isSelected())
		{
			ats.stopAfterMinutes = stopAfterField.getMinutes();
			// A checked stop must be a positive number of minutes.
			if (ats.stopAfterMinutes <= 0) { stopAfterBox.requestFocus(); return "Stop after must be at least 1 minute"; }
		}

		// If checked, abort must be at least 1 minute after stop
		if (abortAfterBox.isSelected())
		{
			ats.abortAfterMinutes = abortAfterField.getMinutes();
			// With a stop set, abort needs stop + 1 or more: for stop 10, an abort of 10 is
			// rejected and 11 is accepted.
			if (ats.stopAfterMinutes > 0) // if stop set
			{
				if (ats.abortAfterMinutes < ats.stopAfterMinutes + 1)
				{
					abortAfterBox.requestFocus();
					return "Abort must occur at least 1 minute after the Stop";
				}
			}
			else if (ats.abortAfterMinutes <= 0)
			{
				abortAfterBox.requestFocus();
				return "Stop after must be at least 1 minute";
			}
		}

		if (onceButton.isSelected())
		{
			// Once fixes a single run and leaves repeatPeriodMinutes at the value new ScheduleInfo
			// gives it.
			ats.numberOfRuns = 1;
		}
		else
		{
			try
			{
				// commitEdit pushes the typed text into the field's value before the range check
				// with bounds 1 and 99999; a ValidationException's message is returned as is, and
				// any other failure gets a generic message.
				executionCountField.commitEdit();
				ats.numberOfRuns = executionCountField.getGTEandLTE("Number of Test Executions", 1L, 99999L).intValue();
			}
			catch (ValidationException e)
			{
				executionCountField.requestFocus();
				return e.getMessage();
			}
			catch (Exception e)
			{
				executionCountField.requestFocus();
				return "Invalid Number of Test Executions";
			}

			ats.repeatPeriodMinutes = repeatIntervalField.getMinutes();
		}

		// Validate stop prior to next interval
		if (ats.repeatPeriodMinutes > 0)
		{
			// The comparison is strict: with a repeat of 30, a stop of 45 is rejected and a stop
			// of 30 is accepted.
			if (ats.repeatPeriodMinutes < ats.stopAfterMinutes)
			{
				return "The Stop must occur before the next test execution!\nCurrently set to stop after "+ ats.stopAfterMinutes + "mins but expected to start next test run after "+ ats.repeatPeriodMinutes + "mins";
			}
			// Validate abort prior to next interval
			else if (ats.repeatPeriodMinutes < ats.abortAfterMinutes)
			{
				return "The Abort must occur before the next test execution!\nCurrently set to abort after "+ ats.abortAfterMinutes + "mins but expected to start next test run after "+ ats.repeatPeriodMinutes + "mins";
			}
		}

		// Copies into the existing owner object rather than replacing it, and only after every
		// check has passed.
		owner.automationConfig.copyFrom(ats);
		return null;
	}

	public final void updateEnabledState()
	{
	    // The stop box is forced on every time, so its field follows schEnabled alone.
	    stopAfterBox.setSelected(true);
		boolean schEnabled = owner.getSelectedIndex() == 1;
		// Enables or disables the whole panel first; the calls that follow override particular
		// children.
		SSEJFrame.EnableComps(settingsPanel, schEnabled);
		executionCountLabel.setEnabled(repeatButton.isSelected() && schEnabled);
		// Follows the label, so the label's state must be set first.
		executionCountField.setEnabled(executionCountLabel.isEnabled());
		SSEJFrame.EnableComps(repeatIntervalField, executionCountLabel.isEnabled());
		SSEJFrame.EnableComps(stopAfterField, stopAfterBox.isSelected() && schEnabled);
		SSEJFrame.EnableComps(abortAfterField, abortAfterBox.isSelected() && schEnabled);
		// The start picker follows only the At Specific Time choice, not schEnabled, and as the
		// last call it overrides the panel-wide setting.
		SSEJFrame.EnableComps(startTimePicker, specificTimeButton.isSelected());
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if (addToQuickListButton == e.getSource())
        {
		    ClientLog.log("SP.addToQuickList");
            // Validation also applies the schedule to the owner before it is stored, and a failure
            // stops the add.
            String error = validateAndApply();
            if (error != null) 
            {
                Dialogs.ShowErrorDialog(this, error);
                return;
            }
		    // A copy is stored so later edits to the owner's config do not change the saved entry.
		    final ScheduleInfo rts = new ScheduleInfo();
		    rts.copyFrom(owner.automationConfig);
		    quickListTable.addItem(rts);
		    quickListTable.save();
        }
        else if (openQuickListButton == e.getSource())
		{
			QuickListDialog.Options ops = new QuickListDialog.Options();
			ops.owner = MainMenu.getMainMenu();
			ops.parent = this;
			ops.selectable = true;
			ops.model = quickListTable;
			ops.title = "Remote Test Schedule QuickList";
			QuickListDialog.SelectHandler listener = new QuickListDialog.SelectHandler()
		    {
                @Override
                public final boolean onSelect(int[] rows) 
                {
                    if (rows != null && rows.length > 0)
                    {
                        ClientLog.log("SP.fromQuickList");
                        // Loads the first selected row into the owner's config, marks it modified,
                        // and refreshes the widgets and their enabled state.
                        owner.automationConfig.copyFrom(quickListTable.getItem(rows[0]));
                        owner.setModified(true);
                        populateFields();
                        updateEnabledState();
                    } 
                    return false;
                }
		    };
            // Row counts are compared before and after show returns, and the list is saved only
            // when the count changed.
            int count = quickListTable.getRowCount();
		    QuickListDialog.show(ops, listener);
		    if (count != quickListTable.getRowCount()) {
		        quickListTable.save();
		    }
		}
		// Runs after every action, including the radio button and checkbox clicks that register
		// this listener.
		updateEnabledState();
	}

}
