/*
 * Collects a start time and either a resume time or a duration, checks them, and sends a paused
 * TestScheduleInfo to commands.skipSchedule. The constructor builds a fixed-position layout
 * through jbInit and seeds the pickers from either the existing entry or the supplied calendar. It
 * then picks a radio button and syncs which picker is enabled. actionPerformed routes each event
 * by its source: save checks the input and builds the schedule, cancel closes, re-enable sends the
 * existing entry with duration 0, and radio clicks re-run updateEnabledStates. The cancelled flag
 * starts true and becomes false only after a save that succeeds or changes nothing, or after
 * re-enable.
 */
package com.minobex.sp.product.coast.client.sched;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.TimePicker;
import com.minobex.sp.client.widgets.DurationPicker;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.xml.sched.TestScheduleInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

/**
 * Modal dialog that builds a disabled TestScheduleInfo, either for the current user or for all users,
 * and hands it to ScheduleCommands.saveSchedule. It can also re-enable an existing disable by
 * saving it with a duration of 0.
 */
public final class ScheduleDisableDialog extends JDialog implements ActionListener
{
	private final ScheduleCommands commands;
	private final boolean allUsers;
	private final TimeZone timeZone;
	/**
	 * Written only by a save in duration mode, because the local at the save branch shadows it;
	 * the built schedule then reads this field.
	 */
	private int duration;
	/**
	 * Package-visible result flag; it stays true when the window is closed or Cancel is pressed.
	 */
	boolean cancelled = true;
	private final JPanel mainPanel = new JPanel();
	private final JPanel buttonPanel = new JPanel();
	private Border buttonPanelBorder;
	private final JButton saveButton = new JButton();
	private final JButton cancelButton = new JButton();
	private final JRadioButton atSpecificTimeRadio = new JRadioButton();
	private final JRadioButton afterDurationRadio = new JRadioButton();
	private final ButtonGroup radioGroup = new ButtonGroup();
	private final JLabel startLabel = new JLabel();
	/**
	 * Seeds the duration picker and the resume offset; the constructor replaces 1 with 60, or with
	 * the entry's own duration when re-disabling.
	 */
	private int durationMinutes = 1;
    /**
     * The entry passed in, which may be null; the re-enable path changes its duration in place
     * before sending it.
     */
    private final TestScheduleInfo existingSchedule;
    /**
     * Snapshot filled through copyFrom, or left empty when there is no entry; save compares the
     * newly built schedule against it to skip sending an unchanged disable.
     */
    private final TestScheduleInfo originalSchedule;

    /**
     * Used for placement on screen and for clearing or restoring the schedule table selection
     * around a save.
     */
    private final ScheduleFrame parentView;

	/**
	 * When reDisable is true, scheduleEntry must be non-null, because its duration and start time
	 * are read; any exception thrown during setup is caught and logged below.
	 */
	public ScheduleDisableDialog(ScheduleFrame parent, ScheduleCommands c, Calendar startDialogTime, int defaultDuration, TimeZone tz, TestScheduleInfo scheduleEntry, boolean reDisable, boolean allUsers)
	{
		super(MainMenu.getInstance(), "Disable Scheduled Tests", Dialog.ModalityType.DOCUMENT_MODAL);
		// Opens 150 px right of and 100 px below the parent's screen position; getLocationOnScreen
		// requires the parent to be showing.
		this.setLocation(new Point(parent.getLocationOnScreen().x + 150, parent.getLocationOnScreen().y + 100));
        this.parentView=parent;
        this.commands = c;
        this.timeZone = tz;
        this.allUsers = allUsers;
		Calendar.getInstance(this.timeZone);
        this.durationMinutes = 1 * 60;
        this.existingSchedule = scheduleEntry;
        this.originalSchedule = new TestScheduleInfo();
        if(this.existingSchedule != null)  this.originalSchedule.copyFrom(this.existingSchedule);

		// The pickers must exist before jbInit runs, because jbInit positions them and adds them
		// to the input panel.
		startTimePicker = new TimePicker(this.timeZone);
        resumeTimePicker = new TimePicker(this.timeZone);

        // With no entry, the default title from the super call is kept.
        if(scheduleEntry != null)
		{
			if(this.allUsers)
			{
				this.setTitle("Disable Scheduled Tests for ALL USERS");
			}
			else
			{
				this.setTitle("Disable Scheduled Tests for user = " + scheduleEntry.getUserId());
			}
		}

		try
		{
			jbInit();

            if(reDisable)
            {
                // Existing disable, initialize from its start time and duration
                this.durationMinutes = existingSchedule.getDuration();
                initializeDates(existingSchedule);
            }
            else
            {
                // New disable, initialize to supplied start time
                this.reEnableButton.setVisible(false);
                initializeDates(startDialogTime);
            }

            // An existing entry restores its own stop mode. Without one, specific-time mode is
            // chosen and both pickers are reset to now, replacing the times set from
            // startDialogTime.
            if(this.existingSchedule != null) {
                atSpecificTimeRadio.setSelected(scheduleEntry.getSpecificStopTime());
                afterDurationRadio.setSelected(!scheduleEntry.getSpecificStopTime());
            }
            else {
                atSpecificTimeRadio.setSelected(true);
                Date now = new Date();
                startTimePicker.setDate(now);
                resumeTimePicker.setDate(now);
            }

            // Enter triggers Save.
            getRootPane().setDefaultButton(saveButton);

            AbstractAction action = new AbstractAction() {
                public void actionPerformed(ActionEvent actionEvent) {
                    MainMenu.openWebPage("help/start/scheduler/testsched.htm");
                }
            };

            // F1 anywhere in the window opens the scheduler help page through the openHelp action
            // key.
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
            getRootPane().getActionMap().put("openHelp", action);

            // Must run after the radio selection is made, so that only the matching picker starts
            // enabled.
            updateEnabledStates();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AppLogger.getInstance().error("Exception occurred in TestSchedulerSkipDialog: " + e.toString());
		}
	}

    /**
     * The resume time is the start plus durationMinutes converted to milliseconds; for example, 60
     * minutes gives start + 3,600,000 ms. today is always 0, so it adds nothing.
     */
    private void initializeDates(Calendar startDialogTime)
    {
        startTimePicker.setTimeInMillis(startDialogTime.getTimeInMillis(), true);
        long today = 0;
        long resumeTime = today + (durationMinutes * 60000);
        resumeTimePicker.setTimeInMillis(startDialogTime.getTimeInMillis() + resumeTime, true);
        durationPicker.setMinutes(durationMinutes);
    }

    /**
     * Same calculation as the Calendar version, but anchored on the entry's stored start time.
     */
    private void initializeDates(TestScheduleInfo e)
    {
        startTimePicker.setTimeInMillis(e.getStartTime(), true);
        long today = 0;
        long resumeTime = today + (durationMinutes * 60000);
        resumeTimePicker.setTimeInMillis(e.getStartTime() + resumeTime, true);
        durationPicker.setMinutes(durationMinutes);
    }

    private final JPanel inputPanel = new JPanel();
	private final TimePicker startTimePicker;
    private final TimePicker resumeTimePicker;
	private final JLabel resumeLabel = new JLabel();
	private final DurationPicker durationPicker = new DurationPicker();
	private final JButton reEnableButton = new JButton();

	/**
	 * Both panels use null layouts, so every child relies on the absolute bounds set here. The
	 * input panel takes y 0–175 and the button panel y 175–230 inside the 450-wide main panel.
	 */
	private void jbInit() throws Exception
	{
		this.mainPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        this.mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5));
		this.mainPanel.setPreferredSize(new Dimension(450, 255));
		this.mainPanel.setSize(new Dimension(450, 255));
		this.mainPanel.setToolTipText("");
		this.mainPanel.setBounds(new Rectangle(0, 0, 450, 255));
		this.mainPanel.setLayout(null);
		inputPanel.setLayout(null);
		inputPanel.setBorder(BorderFactory.createEtchedBorder());


 		startLabel.setFont(StyleUtil.BOLD_FONT);
		startLabel.setText("Disable Tests Starting At");
		startLabel.setBounds(new Rectangle(10, 15, 219, 16));
		startTimePicker.setBounds(new Rectangle(200, 15, 245, 20));

		resumeLabel.setFont(StyleUtil.BOLD_FONT);
		resumeLabel.setText("Resume Test Schedule");
        resumeLabel.setBounds(new Rectangle(10, 55, 230, 16));

		atSpecificTimeRadio.setFont(StyleUtil.MAIN_FONT);
		atSpecificTimeRadio.setMargin(new Insets(0, 0, 0, 0));
		atSpecificTimeRadio.setText("At Specific Time");
        atSpecificTimeRadio.setBounds(new Rectangle(20, 80, 155, 20));
        // Radio clicks fall to the final else in actionPerformed, which updates which picker is
        // enabled.
        atSpecificTimeRadio.addActionListener(this);
        afterDurationRadio.setFont(StyleUtil.MAIN_FONT);
        afterDurationRadio.setMargin(new Insets(0, 0, 0, 0));
        afterDurationRadio.setText("After Duration");
        afterDurationRadio.setBounds(new Rectangle(20, 105, 120, 20));
        afterDurationRadio.addActionListener(this);

        // Grouping makes the two stop modes mutually exclusive.
        radioGroup.add(atSpecificTimeRadio);
		radioGroup.add(afterDurationRadio);

        resumeTimePicker.setBounds(new Rectangle(200, 80, 245, 20));
        durationPicker.setBounds(new Rectangle(200, 105, 235, 50));

		inputPanel.add(startLabel);
        inputPanel.add(startTimePicker);
        inputPanel.add(resumeLabel);
        inputPanel.add(atSpecificTimeRadio);
        inputPanel.add(afterDurationRadio);
        inputPanel.add(resumeTimePicker);
        inputPanel.add(durationPicker);
        StyleUtil.ApplyAll(inputPanel);

		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		buttonPanelBorder = BorderFactory.createEmptyBorder(5, 5, 0, 5);
        buttonPanel.setBorder(buttonPanelBorder);
		buttonPanel.setMaximumSize(new Dimension(450, 25));
		buttonPanel.setMinimumSize(new Dimension(450, 25));
        buttonPanel.setPreferredSize(new Dimension(450, 25));
		buttonPanel.setSize(new Dimension(400, 25));
		buttonPanel.setToolTipText("");
		saveButton.setFont(new Font("Dialog", Font.BOLD, 12));
		saveButton.setMargin(StyleUtil.BUTTON_INSETS);
		saveButton.setPreferredSize(new Dimension(75, 25));
		saveButton.setText("Save");
		saveButton.addActionListener(this);
		cancelButton.setFont(new Font("Dialog", Font.BOLD, 12));
		cancelButton.setMargin(StyleUtil.BUTTON_INSETS);
		cancelButton.setPreferredSize(new Dimension(75, 25));
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(this);
        buttonPanel.add(saveButton, null);
		buttonPanel.add(cancelButton, null);
        // Placed after Save and Cancel in the button row; it remains visible only when
        // re-disabling.
        buttonPanel.add(reEnableButton, null);
        reEnableButton.addActionListener(this);
        reEnableButton.setMargin(StyleUtil.BUTTON_INSETS);
        reEnableButton.setPreferredSize(new Dimension(125, 25));
        reEnableButton.setFont(new Font("Dialog", Font.BOLD, 12));
        reEnableButton.setText("Re-enable Now");
        StyleUtil.ApplyAll(buttonPanel);
		this.setResizable(false);
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		this.setSize(new Dimension(450, 265));
		this.setPreferredSize(new Dimension(450, 265));

		inputPanel.setBounds(0, 0, 450, 175);
		buttonPanel.setBounds(0, 175, 450, 55);
		this.mainPanel.add(inputPanel);
		this.mainPanel.add(buttonPanel);

		// pack resizes the dialog from the preferred sizes, overriding the setSize call above.
		this.pack();
	}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == saveButton)
		{
			long end = 0;
			// Specific-time mode. A resume time equal to the start is also rejected, and end
			// becomes the resume picker's millisecond value.
			if(this.atSpecificTimeRadio.isSelected())
			{
				boolean ok = true;

				// Make sure the start time is set before the resume time
				Calendar selectedStart = Calendar.getInstance(this.timeZone);
				selectedStart.setTime(startTimePicker.getDate());
				Calendar selectedEnd = Calendar.getInstance(this.timeZone);
				selectedEnd.setTime(resumeTimePicker.getDate());
                if(selectedEnd.getTimeInMillis() <= selectedStart.getTimeInMillis())
				{
					ok = false;
					Dialogs.ShowWarningDialog(this, "The Resume Time must be after the Start Time.");
				}

                if(!ok)
				{
					return;
				}
				end = resumeTimePicker.getTimeInMillis();
			}
			else if(this.afterDurationRadio.isSelected())
			{
				int duration = durationPicker.getMinutes();

                // 7 × 24 × 60 = 10,080 minutes is the upper limit, and the allowed range is 1 to
                // 10,080.
                if (duration > 7 * 24 * 60)
                {
                    Dialogs.ShowWarningDialog(this, "The Duration cannot exceed one week (168 hours)");
                    durationPicker.requestFocus();
                    return;
                }
				else if (duration <= 0)
				{
					Dialogs.ShowWarningDialog(this, "The Duration must be greater than 0");
					durationPicker.requestFocus();
					return;
				}
                this.duration = duration;
                // The long cast keeps the multiplication in long arithmetic. For example, 90
                // minutes after 10:00 gives end = start + 5,400,000 ms.
                end = startTimePicker.getTimeInMillis() + (long)duration*60000;
			}

            // Now and the chosen start are compared field by field down to the minute, so seconds
            // are ignored. For example, a start of 10:15 still passes at 10:15:40, but a start of
            // 10:14 fails.
            Calendar now = Calendar.getInstance(this.timeZone);
            int nowMonth = now.get(Calendar.MONTH);
            int nowDay = now.get(Calendar.DAY_OF_MONTH);
            int nowYear = now.get(Calendar.YEAR);
            int nowHour = now.get(Calendar.HOUR_OF_DAY);
            int nowMin = now.get(Calendar.MINUTE);

            Calendar selectedStart = Calendar.getInstance(this.timeZone);
            selectedStart.setTime(startTimePicker.getDate());
            int startMonth = selectedStart.get(Calendar.MONTH);
            int startDay = selectedStart.get(Calendar.DAY_OF_MONTH);
            int startYear = selectedStart.get(Calendar.YEAR);
            int startHour = selectedStart.get(Calendar.HOUR_OF_DAY);
            int startMinute = selectedStart.get(Calendar.MINUTE);

            boolean ok = true;
            if(nowYear > startYear)
			{
                ok=false;
			}
            else if(nowYear == startYear && nowMonth > startMonth)
            {
                ok=false;
            }
            else if(nowYear == startYear && nowMonth == startMonth && nowDay > startDay)
            {
                ok=false;
            }
            else if(nowYear == startYear && nowMonth == startMonth && nowDay == startDay && nowHour > startHour)
            {
                ok=false;
            }
            else if(nowYear == startYear && nowMonth == startMonth && nowDay == startDay && nowHour == startHour && nowMin > startMinute)
            {
                ok=false;
            }

            if(!ok)
            {
                Dialogs.ShowWarningDialog(this, "The Start Time must begin from the present time or more.");
            }

            if(!ok)
            {
                startTimePicker.requestFocus();
                return;
            }
            else
            {

                // The disable is always saved as paused. The all-users case stores the
                // DISABLE_ALL_USERS marker in place of a real user name.
                TestScheduleInfo schedule = new TestScheduleInfo();
                schedule.setPaused(true);
                if (this.allUsers)
                    schedule.setUserId("DISABLE_ALL_USERS");
                else
                    schedule.setUserId(AppContext.getInstance().getUserName());

                long start = startTimePicker.getTimeInMillis();
                schedule.setStartTime(start);
                // 604,800,000 ms is one week. This check mainly limits specific-time mode, since
                // duration mode was already capped above.
                if (end - start > 7 * 24 * 60 * 60000) {
                    Dialogs.ShowWarningDialog(this, "The Duration cannot exceed one week (168 hours)");
                    return;
                } else {
                    schedule.setSpecificStopTime(atSpecificTimeRadio.isSelected());
                    if (atSpecificTimeRadio.isSelected()) {
                        // Duration from start time to resume time
                        schedule.setDuration((int)(end - start)/60000);
                    } else {
                        schedule.setDuration(duration);  // Duration specified, do not use stop time to calculate duration
                    }

                    if (schedule.getDuration() < 0) {
                        Dialogs.ShowWarningDialog(this, "The Duration cannot be less than 0 (Stop time is before Start Time)");
                        return;
                    }
                }

                // Save the selected item in the table, so we can re-select it (if it exists)
                parentView.scheduleTable.setSelectedEntry((TestScheduleInfo) null);
                TestScheduleInfo beforeModifiedEntry = parentView.getSelectedSchedule();

                // An unchanged disable is not sent, but it still counts as not cancelled.
                if (originalSchedule.equals(schedule))
                {
                    cancelled = false;
                    dispose();
                    return;
                }

                // On success the dialog closes. On failure it stays open so the user can adjust
                // the values, and the earlier table selection is restored.
                if (commands.skipSchedule(schedule)) {
                    cancelled = false;
                    this.dispose();
                } else {
                    if (beforeModifiedEntry != null) {
                        parentView.scheduleTable.reselectEntry(beforeModifiedEntry);
                    }
                }
            }
		}
		else if(e.getSource() == cancelButton)
		{
			// Setting the flag again keeps the result explicit even though it starts true.
			this.cancelled = true;
			this.dispose();
		}
        else if(e.getSource() == reEnableButton)
        {
            // A duration of 0 re-enables the existing entry. The dialog closes without checking
            // the skipSchedule result. This button is shown only when re-disabling, where an entry
            // exists.
            this.existingSchedule.setDuration(0);
            commands.skipSchedule(this.existingSchedule);
            parentView.scheduleTable.setSelectedEntry((TestScheduleInfo) null);
            this.cancelled = false;
            this.dispose();
        }
        else
        {
            // Any other source is one of the two radio buttons.
            updateEnabledStates();
        }
	}

    /**
     * Both radios always stay enabled. EnableComps turns on the resume picker in specific-time
     * mode or the duration picker in duration mode, and turns the other off.
     */
    private void updateEnabledStates()
    {
        this.atSpecificTimeRadio.setEnabled(true);
        this.afterDurationRadio.setEnabled(true);

        SSEJFrame.EnableComps(resumeTimePicker, atSpecificTimeRadio.isSelected());
        SSEJFrame.EnableComps(durationPicker, afterDurationRadio.isSelected());
    }
}
