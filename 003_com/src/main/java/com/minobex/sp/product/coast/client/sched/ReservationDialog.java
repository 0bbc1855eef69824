/*
 * Shows a document-modal dialog for booking a time slot, with a date, a start hour, a duration in
 * whole hours and a dedicated flag. The constructor calls jbInit to build the widgets, then
 * populateFields to fill the combo boxes from a given Calendar. The boxes' selected indexes map
 * straight onto calendar fields: month index is Calendar.MONTH, day index plus 1 is the day, year
 * index plus 2004 is the year, and time index is HOUR_OF_DAY. The Add button, which is also the
 * default button, runs addReservation. That method validates the duration into durationHours,
 * rejects a start before the current hour, builds a ReservationInfo and hands it to
 * ReservationInterface.makeReservation. The month and year listeners rebuild the day list so its
 * length matches the chosen month and leap year.
 */
package com.minobex.sp.product.coast.client.sched;

import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.product.coast.comm.xml.sched.ReservationInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * The dialog closes only through Cancel or after makeReservation accepts the entry, so a rejected
 * reservation leaves the entries in place for another try.
 */
public final class ReservationDialog extends JDialog 
{

	/**
	 * Index order matches Calendar.MONTH, so monthBox indexes can be passed to Calendar.set
	 * without conversion.
	 */
	private static final String[] MONTH_NAMES = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
	/**
	 * February is listed with 28 days; each place that fills dayBox appends "29" separately when
	 * the year is a leap year.
	 */
	private static final int[] DAYS_IN_MONTH = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	/**
	 * Entry i is the label for hour i of a 24-hour day, so the startTimeBox index is used directly
	 * as HOUR_OF_DAY.
	 */
	private static final String[] TIME_LABELS = { "12:00 Midnight", "1:00 AM", "2:00 AM", "3:00 AM", "4:00 AM", "5:00 AM", "6:00 AM", "7:00 AM", "8:00 AM", "9:00 AM", "10:00 AM", "11:00 AM", "12:00 Noon", "1:00 PM", "2:00 PM", "3:00 PM",
			"4:00 PM", "5:00 PM", "6:00 PM", "7:00 PM", "8:00 PM", "9:00 PM", "10:00 PM", "11:00 PM" };
	/**
	 * Receives the finished ReservationInfo; a false return keeps the dialog open with its entries
	 * intact.
	 */
	private final ReservationInterface reservations;
	/**
	 * Reused for every submission; addReservation overwrites its date, hour, minute, second and
	 * millisecond fields before reading the time, so values from an earlier attempt do not leak
	 * into the next one.
	 */
	private final Calendar calendar;
	/**
	 * Written only by a successful validateDuration and read right after it in addReservation, so
	 * it always holds a value in the range 1 to 168 when submitted.
	 */
	private int durationHours;
	
    private final TimeZone timeZone; // time zone for time entries

	//Flag to indicate that a reservation is currently being submitted
	private boolean submitting = false;

	/**
	 * cal supplies the preselected date and hour, and location places the dialog; dedicated
	 * decides whether the dedicated checkbox can be changed.
	 */
	public ReservationDialog(ReservationInterface reservations, Point location, Calendar cal, int duration, boolean dedicated, TimeZone timeZone) {
		// Document-modal with the main menu as owner, so the main window is blocked while this
		// dialog is open.
		super(com.minobex.sp.client.gui.MainMenu.getInstance(), "Reservation", Dialog.ModalityType.DOCUMENT_MODAL);
		this.reservations = reservations;
		this.timeZone = timeZone;
		this.calendar = Calendar.getInstance(this.timeZone);

		try 
		{
			// jbInit must run first, because populateFields fills the combo boxes and checkbox
			// that jbInit configures.
			jbInit();
			setLocation(location);
			populateFields(cal, dedicated);
			// The duration field always starts at 1 hour, whatever the caller passed.
			durationField.setText(Integer.toString(1));
			// Pressing Enter anywhere in the dialog triggers the Add button and therefore
			// addReservation.
			getRootPane().setDefaultButton(addButton);
		} 
		catch (Exception ex) 
		{
			// Setup failures are printed and logged but not rethrown, so the caller still gets a
			// dialog object. An example is a cal year outside 2004 to 2100, where setSelectedIndex
			// receives an out-of-range index and throws IllegalArgumentException.
			ex.printStackTrace();
			AppLogger.getInstance().logError("Exception occurred in KeywordDialog: " + ex.toString());
		}
	}

	// ******************************************** Private Methods ******************************************* //
	
	
	// validates the entries and submits the reservation
	private void addReservation() 
	{
		// Stops a second submission from starting while an earlier call is still on the stack, for
		// example during its modal message boxes. The finally block clears the flag on every exit
		// path.
		if (submitting)
		{
			return;
		}
		try 
		{
			submitting = true;
			// On failure validateDuration has already shown the reason, so the field is cleared
			// and refocused for a new entry.
			if (!validateDuration(durationField)) {
				durationField.setText("");
				durationField.requestFocus();
				return;
			}

			// The checks below compare year, then month, then day, then hour, in the dialog's time
			// zone. The first field that differs decides the result.
			boolean timeError = false;
			//get current time on client
			//time must start from present hour
			Calendar cal = Calendar.getInstance(this.timeZone);
			int currentMonth = cal.get(Calendar.MONTH);
			int currentDay = cal.get(Calendar.DAY_OF_MONTH);
			int currentYear = cal.get(Calendar.YEAR);
			int currentHour = cal.get(Calendar.HOUR_OF_DAY);

			// Example: at 2024-03-15 10:40, choosing March 15 with "9:00 AM" (index 9) fails
			// because 10 > 9. Choosing "10:00 AM" passes, so the hour already under way still
			// counts as present.
			if (currentYear > (yearBox.getSelectedIndex() + 2004)) {
				timeError = true;
			} else if (currentYear == (yearBox.getSelectedIndex() + 2004)) {
				if (currentMonth > monthBox.getSelectedIndex()) {
					timeError = true;
				} else if (currentMonth == monthBox.getSelectedIndex()) {
					if (currentDay > (dayBox.getSelectedIndex() + 1)) {
						timeError = true;
					} else if (currentDay == (dayBox.getSelectedIndex() + 1)) {
						if (currentHour > (startTimeBox.getSelectedIndex())) {
							timeError = true;
						}
					}
				}
			}
			if (timeError) {

				JOptionPane.showMessageDialog(this, "Time must start from present hour", "Invalid Time", JOptionPane.WARNING_MESSAGE);
			}
			// Focus goes back to the first date box so the user can correct the date or hour.
			if (timeError) {
				monthBox.requestFocus();
				return;
			}

			// Calendar recomputes only when getTimeInMillis is called, so all four date fields
			// take effect together whatever order they are set in.
			calendar.set(Calendar.MONTH, this.monthBox.getSelectedIndex());
			calendar.set(Calendar.DAY_OF_MONTH, this.dayBox.getSelectedIndex() + 1);
			calendar.set(Calendar.YEAR, this.yearBox.getSelectedIndex() + 2004);
			calendar.set(Calendar.HOUR_OF_DAY, this.startTimeBox.getSelectedIndex());
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			// The reservation is filed under the name of the user currently logged into the
			// client.
			ReservationInfo res = new ReservationInfo();
			res.setUserId(AppContext.getCurrentUser().getName());
			// The MILLISECOND field is cleared above, so this is the start of the chosen hour in
			// the dialog's time zone.
			res.setStartTime(calendar.getTimeInMillis());
			res.setDuration(durationHours);
			res.setDedicated(dedicatedBox.isSelected());
			
			// makeReservation is relied on to report its own failure; this method only returns,
			// and the finally block clears the submitting flag.
			if (!reservations.makeReservation(res)) {
				return;
			}

			JOptionPane.showMessageDialog(this, "Reservation successfully confirmed", "Reservation Status", JOptionPane.INFORMATION_MESSAGE);
			// Disposed only after the success message is closed.
			this.dispose();
		} 
		finally
		{
			submitting = false;
		}
	}

	/**
	 * Fills each combo box once, at construction, and selects the entries that match cal; every
	 * index is computed exactly as addReservation reads it back.
	 */
	private void populateFields(Calendar cal, boolean dedicated) {
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int year = cal.get(Calendar.YEAR);
		int hour = cal.get(Calendar.HOUR_OF_DAY);

		for (int index = 0; index <= 11; index++) {
			this.monthBox.addItem(MONTH_NAMES[index]);
		}
		this.monthBox.setSelectedIndex(month);

		// The day list is rebuilt here from the passed year instead of relying on the month
		// listener, so February gets a 29th day exactly when cal's year is a leap year.
		int currentMonth = this.monthBox.getSelectedIndex();
		this.dayBox.removeAllItems();
		for (int index = 1; index <= DAYS_IN_MONTH[currentMonth]; index++) {
			this.dayBox.addItem(String.valueOf(index));
		}
		if (currentMonth == 1) {
			// Gregorian leap rule: 2024 gets "29" (divisible by 4, not by 100), 2000 would
			// (divisible by 400), 2100 does not (divisible by 100, not by 400).
			if ((year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0))) {
				this.dayBox.addItem("29");
			}
		}
		// Day d sits at index d - 1, because the list starts at "1".
		this.dayBox.setSelectedIndex(day - 1);

		// Years run from 2004 to 2100 inclusive, so index = year - 2004. For example, 2024 is
		// index 20.
		for (int index = 2004; index <= 2100; index++) {
			this.yearBox.addItem(String.valueOf(index));
		}
		this.yearBox.setSelectedIndex(year - 2004);

		for (int index = 0; index < 24; index++) {
			this.startTimeBox.addItem(TIME_LABELS[index]);
		}
		this.startTimeBox.setSelectedIndex(hour);

		// The checkbox starts selected in jbInit. When disabled it keeps that state, so the
		// submitted dedicated flag is then true.
		if (dedicated)
			dedicatedBox.setEnabled(true);
		else
			dedicatedBox.setEnabled(false);

	}

	/**
	 * Shows a specific warning for each failure and stores the parsed value in durationHours only
	 * on success. Integer.decode also accepts signed, hexadecimal and octal forms, so "0x10" gives
	 * 16 hours and "010" gives 8.
	 */
	private boolean validateDuration(JTextField field) 
	{
		boolean fieldLengthGreaterThanZero = field.getText().length() > 0;
		if (fieldLengthGreaterThanZero) {
			try {
				Integer hours = Integer.decode(this.durationField.getText());
				// Accepted range is 1 to 168 inclusive: 168 passes, 169 is refused, and 0 or any
				// negative value is refused by the next branch.
				if (hours.intValue() > 168) {
					JOptionPane.showMessageDialog(this, "The Duration cannot exceed one week (168 hours)", "Invalid Duration", JOptionPane.WARNING_MESSAGE);
					return false;
				} else if (hours.intValue() <= 0) {
					JOptionPane.showMessageDialog(this, "The Duration must be greater than 0", "Invalid Duration", JOptionPane.WARNING_MESSAGE);
					return false;
				} else {
					this.durationHours = hours;
					return true;
				}
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "The Duration must be between 1 and 168 hours", "Invalid Duration", JOptionPane.WARNING_MESSAGE);
				return false;
			}
		} else {
			JOptionPane.showMessageDialog(this, "The Duration must be entered", "Missing Duration", JOptionPane.WARNING_MESSAGE);
			return false;
		}

	}

	// ********************************************* GUI Variables ********************************************* //

	
	private final JPanel formPanel = new JPanel();
	private final JPanel datePanel = new JPanel();
	private final JPanel monthPanel = new JPanel();
	private final JLabel monthLabel = new JLabel();
	/**
	 * Selected index equals Calendar.MONTH (0 to 11).
	 */
	private final JComboBox monthBox = new JComboBox();
	private final JPanel dayPanel = new JPanel();
	private final JLabel dayLabel = new JLabel();
	/**
	 * Selected index is the day of month minus 1; its length changes whenever the month or a
	 * February year changes.
	 */
	private final JComboBox dayBox = new JComboBox();
	private final JPanel yearPanel = new JPanel();
	private final JLabel yearLabel = new JLabel();
	/**
	 * Selected index plus 2004 is the year.
	 */
	private final JComboBox yearBox = new JComboBox();
	private final JPanel timePanel = new JPanel();
	private final JPanel startTimePanel = new JPanel();
	private final JLabel startTimeLabel = new JLabel();
	/**
	 * Selected index is the start hour, 0 to 23.
	 */
	private final JComboBox startTimeBox = new JComboBox();
	private final JPanel durationPanel = new JPanel();
	private final JLabel durationLabel = new JLabel();
	/**
	 * Its selected state is what addReservation submits as the dedicated flag.
	 */
	private final JCheckBox dedicatedBox = new JCheckBox();
	private final JPanel dedicatedPanel = new JPanel();
	private final JPanel buttonPanel = new JPanel();
	private Border buttonPanelBorder;
	private final JButton addButton = new JButton();
	private Component buttonSpacer;
	private final JButton cancelButton = new JButton();
	private final JLabel dedicatedLabel = new JLabel();
	private Component dedicatedStrut;
	private Component timeStrut;
	private Component dateStrut;
	private final JPanel durationFieldPanel = new JPanel();
	/**
	 * Holds the duration in hours as free text; validateDuration parses it only when Add is
	 * pressed.
	 */
	private final JTextField durationField = new JTextField();
	private final JLabel hoursLabel = new JLabel();
	private Component durationStrut;
	private Component buttonStrut;

	/**
	 * Builds and lays out every widget with fixed sizes and attaches the listeners; populateFields
	 * fills in the values afterwards.
	 */
	void jbInit() throws Exception {
		this.dedicatedStrut = Box.createHorizontalStrut(8);
		this.timeStrut = Box.createHorizontalStrut(8);
		this.dateStrut = Box.createHorizontalStrut(8);
		this.durationStrut = Box.createHorizontalStrut(8);
		this.buttonStrut = Box.createHorizontalStrut(5);
		formPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		formPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5));
		formPanel.setMaximumSize(new Dimension(450, 210));
		formPanel.setMinimumSize(new Dimension(450, 210));
		formPanel.setPreferredSize(new Dimension(450, 210));
		formPanel.setSize(new Dimension(450, 210));
		formPanel.setToolTipText("");
		formPanel.setBounds(new Rectangle(0, 0, 400, 300));
		datePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		datePanel.setAlignmentY(Component.CENTER_ALIGNMENT);
		datePanel.setBorder(BorderFactory.createEtchedBorder());
		datePanel.setMaximumSize(new Dimension(400, 50));
		datePanel.setMinimumSize(new Dimension(400, 50));
		datePanel.setPreferredSize(new Dimension(400, 50));
		datePanel.setSize(new Dimension(400, 50));
		datePanel.setToolTipText("");
		datePanel.setBounds(new Rectangle(0, 0, 400, 50));
		monthPanel.setMaximumSize(new Dimension(120, 80));
		monthPanel.setMinimumSize(new Dimension(120, 80));
		monthPanel.setPreferredSize(new Dimension(120, 80));
		monthPanel.setSize(new Dimension(120, 80));
		monthPanel.setToolTipText("");
		monthPanel.setBounds(new Rectangle(0, 0, 150, 80));
		monthBox.setMaximumSize(new Dimension(100, 25));
		monthBox.setMinimumSize(new Dimension(100, 25));
		monthBox.setPreferredSize(new Dimension(100, 25));
		monthBox.setFont(new java.awt.Font("Dialog", 0, 12));
		monthBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		monthBox.setBorder(BorderFactory.createLineBorder(Color.black));
		monthBox.setEditable(false);
		// Rebuilds the day list for the newly chosen month, using the year currently selected in
		// yearBox.
		monthBox.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(ActionEvent e) {
				//synchronize days after changing months

				int prevDay = dayBox.getSelectedIndex();
				int currentMonth = monthBox.getSelectedIndex();
				int currentYear = yearBox.getSelectedIndex() + 2004;
				dayBox.removeAllItems();
				for (int index = 1; index <= DAYS_IN_MONTH[currentMonth]; index++) {
					dayBox.addItem(String.valueOf(index));

				}
				if (currentMonth == 1) {
					if ((currentYear % 400 == 0) || ((currentYear % 4 == 0) && (currentYear % 100 != 0))) {
						dayBox.addItem("29");
					}
				}
				// The earlier day is kept only if its index is below the month's base length. From
				// Jan 31 (index 30) to April (30 days), 30 > 30 is false, so the day is not kept
				// and the first item, "1", stays selected after the rebuild.
				if (DAYS_IN_MONTH[currentMonth] > prevDay)
					dayBox.setSelectedIndex(prevDay);
			}
		});
		monthLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		monthLabel.setText("Month");
		dedicatedPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// The dedicated row starts hidden and no code here shows it, so the checkbox value set in
		// jbInit and populateFields is what gets submitted.
		dedicatedPanel.setVisible(false);
		dedicatedBox.setVerticalAlignment(SwingConstants.TOP);
		dedicatedLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		dedicatedLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		dedicatedLabel.setText("Dedicated");
		yearBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		durationField.setFont(new java.awt.Font("Dialog", 0, 12));
		durationField.setAlignmentX(Component.LEFT_ALIGNMENT);
		durationField.setAlignmentY(Component.TOP_ALIGNMENT);
		durationField.setMaximumSize(new Dimension(50, 25));
		durationField.setMinimumSize(new Dimension(50, 25));
		durationField.setPreferredSize(new Dimension(50, 25));
		hoursLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		hoursLabel.setAlignmentY(Component.TOP_ALIGNMENT);
		hoursLabel.setText("Hour(s)");
		durationLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		durationFieldPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
		this.monthPanel.setLayout(new BoxLayout(monthPanel, BoxLayout.Y_AXIS));
		this.monthPanel.add(monthLabel);
		this.monthPanel.add(monthBox);
		dayPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		dayPanel.setMaximumSize(new Dimension(70, 80));
		dayPanel.setMinimumSize(new Dimension(70, 80));
		dayPanel.setPreferredSize(new Dimension(70, 80));
		dayPanel.setSize(new Dimension(60, 80));
		dayPanel.setToolTipText("");
		dayPanel.setBounds(new Rectangle(0, 0, 60, 80));
		dayBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		dayBox.setMaximumSize(new Dimension(50, 25));
		dayBox.setMinimumSize(new Dimension(50, 25));
		dayBox.setPreferredSize(new Dimension(50, 25));
		dayBox.setFont(new java.awt.Font("Dialog", 0, 12));
		dayBox.setBorder(BorderFactory.createLineBorder(Color.black));
		dayBox.setEditable(false);
		this.dayPanel.setLayout(new BoxLayout(dayPanel, BoxLayout.Y_AXIS));
		dayLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		dayLabel.setText("Day");
		this.dayPanel.add(dayLabel);
		this.dayPanel.add(dayBox);
		yearPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		yearPanel.setMaximumSize(new Dimension(100, 80));
		yearPanel.setMinimumSize(new Dimension(100, 80));
		yearPanel.setPreferredSize(new Dimension(100, 80));
		yearPanel.setSize(new Dimension(120, 50));
		yearPanel.setToolTipText("");
		yearPanel.setBounds(new Rectangle(0, 0, 120, 50));
		yearBox.setMaximumSize(new Dimension(120, 25));
		yearBox.setMinimumSize(new Dimension(120, 25));
		yearBox.setPreferredSize(new Dimension(120, 25));
		yearBox.setFont(new java.awt.Font("Dialog", 0, 12));
		yearBox.setBorder(BorderFactory.createLineBorder(Color.black));
		yearBox.setEditable(false);
		// Only February depends on the year. Example: switching Feb 2024 to Feb 2025 rebuilds the
		// list without "29", and other months leave the day list untouched.
		yearBox.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(ActionEvent e) {
				//synchronize February's days after changing years

				int prevDay = dayBox.getSelectedIndex();
				int currentMonth = monthBox.getSelectedIndex();
				int currentYear = yearBox.getSelectedIndex() + 2004;
				if (currentMonth == 1) {
					dayBox.removeAllItems();
					for (int index = 1; index <= DAYS_IN_MONTH[currentMonth]; index++) {
						dayBox.addItem(String.valueOf(index));

					}
					if ((currentYear % 400 == 0) || ((currentYear % 4 == 0) && (currentYear % 100 != 0))) {
						dayBox.addItem("29");
					}
					// Same rule as the month listener: the earlier day is kept only if its index
					// is below 28. A previous 29th (index 28) therefore falls back to the first
					// day.
					if (DAYS_IN_MONTH[currentMonth] > prevDay)
						dayBox.setSelectedIndex(prevDay);
				}
			}
		});
		this.yearPanel.setLayout(new BoxLayout(yearPanel, BoxLayout.Y_AXIS));
		yearLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		yearLabel.setText("Year");
		this.yearPanel.add(yearLabel);
		this.yearPanel.add(yearBox);
		timePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		timePanel.setAlignmentY(Component.TOP_ALIGNMENT);
		timePanel.setBorder(BorderFactory.createEtchedBorder());
		timePanel.setMaximumSize(new Dimension(400, 55));
		timePanel.setMinimumSize(new Dimension(400, 55));
		timePanel.setPreferredSize(new Dimension(400, 55));
		timePanel.setSize(new Dimension(380, 50));
		timePanel.setToolTipText("");
		timePanel.setBounds(new Rectangle(0, 0, 380, 50));
		startTimePanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		startTimePanel.setAlignmentY(1.5F);
		startTimePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		startTimePanel.setMaximumSize(new Dimension(125, 55));
		startTimePanel.setMinimumSize(new Dimension(125, 55));
		startTimePanel.setPreferredSize(new Dimension(125, 55));
		startTimePanel.setSize(new Dimension(120, 50));
		startTimePanel.setToolTipText("");
		startTimePanel.setBounds(new Rectangle(0, 0, 150, 50));
		startTimeBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		startTimeBox.setMaximumSize(new Dimension(115, 25));
		startTimeBox.setMinimumSize(new Dimension(115, 25));
		startTimeBox.setPreferredSize(new Dimension(115, 25));
		startTimeBox.setFont(new java.awt.Font("Dialog", 0, 12));
		startTimeBox.setBorder(BorderFactory.createLineBorder(Color.black));
		startTimeBox.setEditable(false);
		this.startTimePanel.setLayout(new BoxLayout(startTimePanel, BoxLayout.Y_AXIS));
		startTimeLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		startTimeLabel.setText("Start Time");
		this.startTimePanel.add(startTimeLabel);
		this.startTimePanel.add(startTimeBox);
		durationPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		durationPanel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		durationPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		durationPanel.setMaximumSize(new Dimension(150, 50));
		durationPanel.setMinimumSize(new Dimension(150, 50));
		durationPanel.setPreferredSize(new Dimension(150, 50));
		durationPanel.setSize(new Dimension(200, 50));
		durationPanel.setToolTipText("");
		durationPanel.setBounds(new Rectangle(0, 0, 200, 50));
		this.durationPanel.setLayout(new BoxLayout(durationPanel, BoxLayout.Y_AXIS));
		durationLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		durationLabel.setText("Duration");
		this.durationPanel.add(durationLabel);
		this.durationPanel.add(durationFieldPanel);
		this.durationFieldPanel.setLayout(new BoxLayout(durationFieldPanel, BoxLayout.X_AXIS));
		this.durationFieldPanel.add(durationField);
		this.durationFieldPanel.add(durationStrut);
		this.durationFieldPanel.add(hoursLabel);
		dedicatedPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 0));
		dedicatedPanel.setMaximumSize(new Dimension(400, 30));
		dedicatedPanel.setMinimumSize(new Dimension(400, 30));
		dedicatedPanel.setPreferredSize(new Dimension(400, 30));
		dedicatedPanel.setSize(new Dimension(380, 50));
		dedicatedPanel.setToolTipText("");
		dedicatedPanel.setBounds(new Rectangle(0, 0, 380, 50));
		// Selected by default, so the dedicated flag is true unless the user clears an enabled
		// checkbox.
		dedicatedBox.setSelected(true);
		dedicatedBox.setFont(new java.awt.Font("Dialog", 1, 12));
		this.dedicatedPanel.setLayout(new BoxLayout(dedicatedPanel, BoxLayout.X_AXIS));
		this.dedicatedPanel.add(dedicatedLabel);
		this.dedicatedPanel.add(dedicatedStrut);
		this.dedicatedPanel.add(dedicatedBox);
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		buttonPanelBorder = BorderFactory.createEmptyBorder(5, 5, 0, 5);
		buttonPanel.setBorder(buttonPanelBorder);
		buttonPanel.setMaximumSize(new Dimension(400, 25));
		buttonPanel.setMinimumSize(new Dimension(400, 25));
		buttonPanel.setPreferredSize(new Dimension(400, 25));
		buttonPanel.setSize(new Dimension(400, 25));
		buttonPanel.setToolTipText("");
		buttonPanel.setBounds(new Rectangle(0, 0, 400, 25));
		addButton.setFont(new java.awt.Font("Dialog", 1, 12));
		addButton.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		addButton.setMaximumSize(new Dimension(75, 25));
		addButton.setMinimumSize(new Dimension(75, 25));
		addButton.setPreferredSize(new Dimension(75, 25));
		addButton.setText("Add");
		// The same path the default button uses, so a click and Enter are both guarded by the
		// submitting flag.
		addButton.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(ActionEvent e) {
				addReservation();
			}
		});
		buttonSpacer = Box.createHorizontalStrut(25);
		cancelButton.setFont(new java.awt.Font("Dialog", 1, 12));
		cancelButton.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		cancelButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		cancelButton.setMaximumSize(new Dimension(75, 25));
		cancelButton.setMinimumSize(new Dimension(75, 25));
		cancelButton.setPreferredSize(new Dimension(75, 25));
		cancelButton.setText("Cancel");
		// Closes without submitting anything.
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(buttonStrut);
		buttonPanel.add(addButton);
		buttonPanel.add(buttonSpacer);
		buttonPanel.add(cancelButton);
		// The form stacks its rows top to bottom: dedicated, date, time with duration, then the
		// buttons.
		formPanel.setLayout(new BoxLayout(formPanel, BoxLayout.Y_AXIS));
		formPanel.add(dedicatedPanel);
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));
		datePanel.add(dateStrut);
		datePanel.add(monthPanel);
		datePanel.add(dayPanel);
		datePanel.add(yearPanel);
		timePanel.setLayout(new BoxLayout(timePanel, BoxLayout.X_AXIS));
		timePanel.add(timeStrut);
		timePanel.add(startTimePanel);
		timePanel.add(durationPanel);
		formPanel.add(datePanel);
		formPanel.add(timePanel);
		formPanel.add(buttonPanel);
		getContentPane().add(formPanel, BorderLayout.CENTER);
		// The dialog has a fixed, non-resizable size, so the fixed sizes of the panels inside it
		// are not relaid out by the user.
		setResizable(false);
		setSize(new Dimension(322, 179));
	}
}
