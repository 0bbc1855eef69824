/*
 * A modal Swing dialog for editing scheduled backup settings. loadConfig parses saved text through
 * BackupConfig.parseConfig into savedValues and copies it into the controls. refreshControls then
 * enables, shows and hides controls according to the Enabled box, the frequency, the push type and
 * the Delete Local choice. validateAndFill checks the controls and writes a map with the same
 * "Key=" strings, and the Test button compares that map with savedValues so a test runs only on a
 * saved configuration. Button work is handed to a BackupActions callback, and setBusy locks the
 * buttons and the window close while that work runs.
 */
package com.minobex.sp.client.admin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.ssh.ComponentStyler;
import com.minobex.sp.ssh.Icons;
import com.minobex.sp.ssh.MaskedTextField;

final class ScheduledBackupDialog extends JDialog implements ActionListener
{

    /**
     * Callbacks the owner supplies for the Save, View Log and Test buttons; each one receives this
     * dialog.
     */
    abstract static class BackupActions
    {
        public abstract void save(ScheduledBackupDialog dlg);
        public abstract void viewLog(ScheduledBackupDialog dlg);
        public abstract void test(ScheduledBackupDialog dlg);
    }

    /**
     * Values from the last loadConfig; the Test button and the tooltip check compare freshly
     * validated values against this map.
     */
    private final Map<String, String> savedValues = new HashMap<>();
    private final BackupActions actions;
    private final BackupConfig configCodec = new BackupConfig();
    /**
     * Set only by setBusy; while it is true, refreshControls keeps View Log, Save and Test
     * disabled.
     */
    private boolean busy = false;

    //Construct the dialog
    public ScheduledBackupDialog()
    {
        // Builds the form with the push list that has no SFTP entry, and with no parent and no
        // callbacks.
        pushTypeCombo = new JComboBox<>(BackupConfig.PUSH_TYPES);
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        actions = null;
    }

    //Construct the dialog
    public ScheduledBackupDialog(JFrame parent, boolean enableSftp, BackupActions actions)
    {
        // The combo must exist before jbInit, which positions it and registers the listener; its
        // item list depends on whether SFTP is offered.
        super(parent);
        if (enableSftp)
        {
            pushTypeCombo = new JComboBox<>(BackupConfig.PUSH_TYPES_WITH_SFTP);
        }
        else
        {
            pushTypeCombo = new JComboBox<>(BackupConfig.PUSH_TYPES);
        }
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        this.setLocationRelativeTo(parent);
        this.actions = actions;
    }

    /**
     * Locks or unlocks the buttons around a callback's work. Disabling Cancel also blocks the
     * window close, because the close listener checks whether Cancel is enabled.
     */
    public final void setBusy(boolean busy)
    {
        if (busy)
        {
            cancelButton.setEnabled(false);
            viewLogButton.setEnabled(false);
            saveButton.setEnabled(false);
            testButton.setEnabled(false);
            this.busy = true;
        }
        else
        {
            this.busy = false;
            cancelButton.setEnabled(true);
            // Busy is cleared first so that refreshControls restores View Log, Save and Test from
            // the current form instead of keeping them off.
            refreshControls();
        }
    }

    private final JPanel contentPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final JButton viewLogButton = new JButton();
    private final BorderLayout borderLayout = new BorderLayout();
    private Component leftGlue;
    private final JButton testButton = new JButton();
    private Component buttonStrut;
    private final JButton cancelButton = new JButton();
    private Component spacerBefore;
    private Component rightGlue;
    private final JButton saveButton = new JButton();
    private Component spacerAfter;
    private final JPanel northPanel = new JPanel();
    private JLabel startTimeLabel = new JLabel("Time of Day (24hr)");
    private JLabel frequencyLabel = new JLabel("Frequency");
    private JComboBox frequencyCombo = new JComboBox(BackupConfig.FREQUENCIES);
    private MaskedTextField startTimeField = new MaskedTextField("[0-9:]");
    private JLabel dayLabel = new JLabel("Day of Week");
    private JLabel pushTypeLabel = new JLabel("Push Type");
    private JLabel usernameLabel = new JLabel("Username");
    private JLabel passwordLabel = new JLabel("Password");
    private JLabel ipAddressLabel = new JLabel("IP Address");
    private JLabel remotePathLabel = new JLabel("Remote Path");
    private JComboBox hoursIntervalCombo = new JComboBox(BackupConfig.HOURS_INTERVALS);
    private JComboBox dayOfWeekCombo = new JComboBox(BackupConfig.DAYS_OF_WEEK);
    private JComboBox dayOfMonthCombo = new JComboBox(BackupConfig.DAYS_OF_MONTH);
    /**
     * Assigned in the constructors because the push type list depends on SFTP support.
     */
    private JComboBox pushTypeCombo;
    private MaskedTextField ipAddressField = new MaskedTextField("[0-9.]");
    private JTextField usernameField = new JTextField();
    private final JPasswordField passwordField = new JPasswordField();
    private final JButton showPasswordButton = new JButton(Icons.undockIcon);
    private JTextField remotePathField = new JTextField();
    private JCheckBox enabledCheckBox = new JCheckBox("Enabled");
    private JCheckBox deleteLocalCheckBox = new JCheckBox("Delete Local");
    private JLabel localPathLabel = new JLabel("Local Pathname");
    private JTextField localPathField = new JTextField();

    // Component initialization
    private void jbInit() throws Exception
    {
        // Glue on both ends and 4-pixel struts between buttons center the button row.
        leftGlue = Box.createGlue();
        spacerBefore = Box.createHorizontalStrut(4);
        buttonStrut = Box.createHorizontalStrut(4);
        rightGlue = Box.createGlue();
        new TitledBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5), "");
        spacerAfter = Box.createHorizontalStrut(4);

        viewLogButton.setText("View Log");
        viewLogButton.setMnemonic(KeyEvent.VK_V);
        viewLogButton.setToolTipText("View the scheduled backup log file");
        viewLogButton.addActionListener(this);
        viewLogButton.setVisible(true);

        // The listener below handles closing instead, so the window stays open while busy.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
                          {
                            @Override
                            public void windowClosing(WindowEvent evt)
                            {
                              // Hide only if not busy saving
                              if (cancelButton.isEnabled())
                              {
                                  ScheduledBackupDialog.this.setVisible(false);
                              }
                            }
                          }
        );
        setModal(true);
        setResizable(true);
        setTitle("Scheduled Backup Settings");
        getContentPane().setLayout(borderLayout);

        contentPanel.setMaximumSize(new Dimension(655, 655));
        contentPanel.setMinimumSize(new Dimension(262, 220));
        contentPanel.setPreferredSize(new Dimension(392, 250));

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        cancelButton.setText("Cancel");
        cancelButton.setMnemonic(KeyEvent.VK_C);
        cancelButton.addActionListener(this);
        testButton.setText("Test");
        testButton.setMnemonic(KeyEvent.VK_P);
        testButton.setToolTipText("Check the disk space available, estimate backup size and test push settings");
        testButton.addActionListener(this);
        saveButton.setText("Save");
        saveButton.setMnemonic(KeyEvent.VK_S);
        saveButton.setToolTipText("Save the scheduled backup configuration");
        saveButton.addActionListener(this);

        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));

        buttonPanel.add(leftGlue, null);
        this.getContentPane().add(contentPanel, BorderLayout.CENTER);
        // Absolute layout: every control is placed with setBounds in pixel coordinates.
        contentPanel.setLayout(null);

        startTimeLabel.setBounds(new Rectangle(10, 25, 113, 20));
        contentPanel.add(startTimeLabel);

        frequencyLabel.setBounds(new Rectangle(10, 50, 113, 20));
        contentPanel.add(frequencyLabel);

        frequencyCombo.setBounds(new Rectangle(133, 50, 150, 20));
        frequencyCombo.addActionListener(this);
        frequencyCombo.setToolTipText("The frequency of the backup");
        contentPanel.add(frequencyCombo);

        startTimeField.setBounds(new Rectangle(133, 25, 150, 20));
        startTimeField.setToolTipText("The time of day the backup will execute, in 24-hour format (00:00-23:59)");
        contentPanel.add(startTimeField);

        dayLabel.setBounds(new Rectangle(10, 75, 113, 20));
        contentPanel.add(dayLabel);

        pushTypeLabel.setBounds(new Rectangle(10, 100, 113, 20));
        contentPanel.add(pushTypeLabel);

        usernameLabel.setBounds(new Rectangle(10, 150, 113, 20));
        contentPanel.add(usernameLabel);

        passwordLabel.setBounds(new Rectangle(10, 175, 113, 20));
        contentPanel.add(passwordLabel);

        ipAddressLabel.setBounds(new Rectangle(10, 125, 113, 20));
        contentPanel.add(ipAddressLabel);

        remotePathLabel.setBounds(new Rectangle(10, 200, 113, 20));
        contentPanel.add(remotePathLabel);

        // Weekly
        dayOfWeekCombo.setBounds(new Rectangle(133, 75, 150, 20));
        // The hours-interval and day-of-month combos below use this same rectangle;
        // refreshControls makes at most one of them visible for the chosen frequency.
        dayOfWeekCombo.addActionListener(this);
        contentPanel.add(dayOfWeekCombo);

        // Hourly
        hoursIntervalCombo.setBounds(new Rectangle(133, 75, 150, 20));
        hoursIntervalCombo.addActionListener(this);
        hoursIntervalCombo.setToolTipText("Set the number of hours between the backups");
        contentPanel.add(hoursIntervalCombo);

        // Monthly
        dayOfMonthCombo.setBounds(133, 75, 150, 20);
        // Shows the 28 days in two screens of 14 rows.
        dayOfMonthCombo.setMaximumRowCount(14);
        dayOfMonthCombo.addActionListener(this);
        contentPanel.add(dayOfMonthCombo);

        pushTypeCombo.setBounds(new Rectangle(133, 100, 150, 20));
        pushTypeCombo.addActionListener(this);
        pushTypeCombo.setToolTipText("The type of protocol to use to send backup file to a remote host");
        contentPanel.add(pushTypeCombo);

        ipAddressField.setBounds(new Rectangle(133, 125, 150, 20));
        ipAddressField.setToolTipText("The IP Address of the remost host to send backup file to");
        contentPanel.add(ipAddressField);

        usernameField.setBounds(new Rectangle(133, 150, 150, 20));
        usernameField.setToolTipText("The username to use on login to the remost host");
        contentPanel.add(usernameField);

        passwordField.setBounds(new Rectangle(133, 175, 150, 20));
        passwordField.setToolTipText("The password to use on login to the remost host");
        contentPanel.add(passwordField);
        // Keeps the show-password button enabled only while the field holds at least one
        // character.
        passwordField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { syncShowPasswordButton(); }
            public void removeUpdate(DocumentEvent e) { syncShowPasswordButton(); }
            public void changedUpdate(DocumentEvent e) { syncShowPasswordButton(); }
            private void syncShowPasswordButton() {
                showPasswordButton.setEnabled(passwordField.getPassword().length > 0);
            }
        });
        showPasswordButton.setBounds(new Rectangle(285, 175, 20, 20));
        showPasswordButton.setToolTipText("Hold down to show the password");
        contentPanel.add(showPasswordButton);
        // While the button is held down, echo char 0 displays the password as typed; on release a
        // masking character is restored.
        showPasswordButton.getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (showPasswordButton.getModel().isPressed())
                {
                    passwordField.setEchoChar((char)0);
                }
                else
                {
                    passwordField.setEchoChar((char)0x2022);
                }
            }
        });

        remotePathField.setBounds(133, 200, 250, 20);
        remotePathField.setToolTipText("The path on the remote host to upload the backup file to,\n" +
                "must be set to valid path with permissions");
        contentPanel.add(remotePathField);

        deleteLocalCheckBox.setBounds(new Rectangle(10, 225, 150, 23));
        deleteLocalCheckBox.addActionListener(this);
        deleteLocalCheckBox.setToolTipText("Delete or not the local backup");
        contentPanel.add(deleteLocalCheckBox);

        localPathLabel.setBounds(new Rectangle(10, 250, 113, 20));
        contentPanel.add(localPathLabel);

        localPathField.setBounds(133, 250, 250, 20);
        localPathField.setToolTipText("The path on the local driver to move the backup file to,\n" +
                "must be set to valid path with permissions");
        localPathField.setText("/home/cfguser/TasBackup.bck");
        contentPanel.add(localPathField);

        enabledCheckBox.setBounds(new Rectangle(8, 2, 97, 23));
        enabledCheckBox.addActionListener(this);
        enabledCheckBox.setToolTipText("Enables or disables the scheduled backup");
        contentPanel.add(enabledCheckBox);

        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        buttonPanel.add(viewLogButton, null);
        buttonPanel.add(spacerBefore, null);
        buttonPanel.add(saveButton, null);
        buttonPanel.add(spacerAfter, null);
        buttonPanel.add(testButton, null);
        buttonPanel.add(buttonStrut, null);
        buttonPanel.add(cancelButton, null);
        buttonPanel.add(rightGlue, null);
        this.getContentPane().add(northPanel, BorderLayout.NORTH);

        this.setPreferredSize(new Dimension(400, 375));
        // Recenters on the parent every time the dialog is shown, not only at construction.
        this.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentShown(ComponentEvent e)
            {
                ScheduledBackupDialog.this.setLocationRelativeTo(ScheduledBackupDialog.this.getParent());
            }
        });

        ComponentStyler.styleContainer(contentPanel);
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // Each branch falls through to refreshControls below, so combo and check box changes,
        // which also send action events here, update the form immediately.
        Object o = ae.getSource();
        if (o == viewLogButton)
        {
            actions.viewLog(this);
        }
        else if (o == cancelButton)
        {
            this.setVisible(false);
        }
        else if (o == testButton)
        {
            // The test runs against the saved configuration only
            Map<String, String> parsedValues = new HashMap<>();
            // Validates into a fresh map without moving focus; on a validation error the message
            // is shown and the test does not run.
            String errorText = validateAndFill(parsedValues, false);
            if (errorText == null)
            {
                // Map equality also needs the same key set, so saved values with extra or missing
                // keys, such as those saved under another frequency, force a new save.
                if (!parsedValues.equals(savedValues))
                {
                    Dialogs.showError(this, "You must first save the configuration");
                    // Returns before refreshControls, since nothing in the form changed.
                    return;
                }
                else
                {
                    int ret = JOptionPane.showConfirmDialog(this, "Do you want to check disk space and/or perform push test?",
                            "Confirmation", JOptionPane.YES_NO_OPTION);
                    if (ret == JOptionPane.YES_OPTION)
                    {
                        actions.test(this);
                    }
                }
            }
            else
            {
                Dialogs.showError(this, errorText);
            }
        }
        else if (o == saveButton)
        {
            // Only the error result is used here; the filled map is dropped before the save
            // callback runs.
            String errorText = validateAndFill(new HashMap<>(), false);
            if (errorText == null)
            {
                actions.save(this);
            }
            else
            {
                Dialogs.showError(this, errorText);
            }
        }

        refreshControls();
    }

    private void refreshControls()
    {
        boolean enable = enabledCheckBox.isSelected();

        // While busy, the three action buttons stay off even when a combo or check box event
        // arrives.
        if (busy)
        {
            viewLogButton.setEnabled(false);
            saveButton.setEnabled(false);
            testButton.setEnabled(false);
            return;
        }

        startTimeLabel.setEnabled(enable);
        startTimeField.setEnabled(enable);
        frequencyLabel.setEnabled(enable);
        frequencyCombo.setEnabled(enable);
        pushTypeLabel.setEnabled(enable);
        pushTypeCombo.setEnabled(enable);
        // Index 0 is "none" in both push lists, so any later index means a remote push.
        boolean isFtpEnabled = (pushTypeCombo.getSelectedIndex() > 0);
        ipAddressLabel.setEnabled(enable && isFtpEnabled);
        usernameLabel.setEnabled(enable && isFtpEnabled);
        passwordLabel.setEnabled(enable && isFtpEnabled);
        remotePathLabel.setEnabled(enable && isFtpEnabled);
        ipAddressField.setEnabled(enable && isFtpEnabled);
        usernameField.setEnabled(enable && isFtpEnabled);
        passwordField.setEnabled(enable && isFtpEnabled);
        showPasswordButton.setEnabled(enable && isFtpEnabled);
        remotePathField.setEnabled(enable && isFtpEnabled);
        // Delete Local is offered only when a push is configured.
        deleteLocalCheckBox.setEnabled(enable && isFtpEnabled);
        // The local path is editable only while Delete Local is unchecked, which matches
        // validateAndFill, where the path is checked only in that case.
        boolean isLocalPathAdjustable = deleteLocalCheckBox.isSelected();
        localPathLabel.setEnabled(
                enable &&
                        !isLocalPathAdjustable);
        localPathField.setEnabled(
                enable &&
                        !isLocalPathAdjustable);
        // Remembers the visibility so that the panel is laid out again only when the day combo was
        // shown or hidden.
        boolean wasHidden = !dayOfWeekCombo.isVisible();
        int freq = frequencyCombo.getSelectedIndex();
        // The indexes follow FREQUENCIES: 0 hourly, 1 daily, 2 weekly, 3 monthly.
        if (freq == 0)
        {
            // Hourly
            startTimeLabel.setText("Start Time (24hr)");
            startTimeField.setToolTipText("The initial time of day the backup will execute, in 24-hour format (00:00-23:59) Establishes the minute within the hour and if odd/even hours etc..");
            dayLabel.setText("Hour(s) Interval");
            dayLabel.setEnabled(enable);
            hoursIntervalCombo.setVisible(true);
            hoursIntervalCombo.setEnabled(enable);
            dayOfWeekCombo.setVisible(false);
            dayOfWeekCombo.setEnabled(false);
            dayOfMonthCombo.setEnabled(false);
        }
        else if (freq == 1)
        {
            // Daily
            startTimeLabel.setText("Time of Day (24hr)");
            startTimeField.setToolTipText("The time of day the backup will execute, in 24-hour format (00:00-23:59)");
            dayLabel.setText("Day of Week");
            hoursIntervalCombo.setVisible(false);
            hoursIntervalCombo.setEnabled(false);
            // In daily mode the day-of-week combo may be visible but is always disabled, so
            // validateAndFill writes no day key.
            dayOfWeekCombo.setVisible(enable);
            dayLabel.setEnabled(false);
            dayOfWeekCombo.setEnabled(false);
            dayOfMonthCombo.setEnabled(false);
        }
        else
        {
            // weekly or Monthly
            startTimeLabel.setText("Time of Day (24hr)");
            startTimeField.setToolTipText("The time of day the backup will execute, in 24-hour format (00:00-23:59)");
            hoursIntervalCombo.setVisible(false);
            hoursIntervalCombo.setEnabled(false);
            dayLabel.setEnabled(enable);
            if (freq == 2)
            {
                dayLabel.setText("Day of Week");
                dayOfWeekCombo.setVisible(enable);
                dayOfMonthCombo.setVisible(false);
                dayOfWeekCombo.setEnabled(enable);
                dayOfMonthCombo.setEnabled(false);
            }
            else
            {
                dayLabel.setText("Day of Month");
                dayOfWeekCombo.setVisible(false);
                dayOfMonthCombo.setVisible(enable);
                dayOfWeekCombo.setEnabled(false);
                dayOfMonthCombo.setEnabled(enable);
            }
        }
        // The panel is revalidated only when the day-of-week combo's visibility changed.
        if (wasHidden != (!dayOfWeekCombo.isVisible()))
        {
            contentPanel.validate();
        }

        viewLogButton.setEnabled(enable);
        saveButton.setEnabled(true);
        // Test and View Log follow the Enabled box, while Save stays enabled whatever the box
        // says.
        testButton.setEnabled(enable);

        // Update the Test button tooltip when the values match the saved configuration
        Map<String, String> parsedValues = new HashMap<>();
        String errorText;
        // This validation depends on the enabled states set above, because validateAndFill picks
        // schedule keys by which combos are enabled. The tooltip changes only when the form
        // validates and equals the saved values; otherwise it keeps its current text.
        if (((errorText = validateAndFill(parsedValues, false)) == null) && !differsFromSaved(parsedValues))
        {
            if (testButton.isEnabled())
            {
                testButton.setToolTipText("Check the disk space available, estimate backup size and test push settings. Configuration must be saved first.");
            }
            else
            {
                testButton.setToolTipText("Push not configured");
            }
        }
    }

    final void loadConfig(String configFileText)
    {
        StringBuilder errorText = new StringBuilder();
        // Cleared first so that no key from an earlier load survives; null text leaves the map
        // empty, and the controls fall back to the defaults below.
        savedValues.clear();
        if (configFileText != null)
        {
            savedValues.putAll(BackupConfig.parseConfig(configFileText, errorText));
        }

        String prop;
        if ((prop = savedValues.get("Frequency=")) != null)
        {
            for (int i = 0; i < BackupConfig.FREQUENCIES.length; i++)
            {
                if (BackupConfig.FREQUENCIES[i].equals(prop))
                {
                    // A frequency that is not in FREQUENCIES leaves the combo on its previous
                    // selection.
                    frequencyCombo.setSelectedIndex(i);
                    break;
                }
            }
        }
        else
        {
            // With no Frequency key the form defaults to daily.
            frequencyCombo.setSelectedIndex(1);
        }

        // The text "null" is what buildConfigText writes for a missing value. "HoursInterval=2"
        // selects index 1, and an absent value selects index 3, the "4" entry. A non-numeric value
        // throws NumberFormatException out of this method.
        if ((prop = savedValues.get("HoursInterval=")) != null && !"null".equals(prop) && prop.length() > 0)
        {
            hoursIntervalCombo.setSelectedIndex(Integer.parseInt(prop) - 1);
        }
        else
        {
            hoursIntervalCombo.setSelectedIndex(3);
        }

        // Only one day key is applied: when DayOfMonth is present, DayOfWeek is ignored.
        // "DayOfMonth=15" selects index 14; a value outside 1 to 28, or a non-numeric one, throws.
        if ((prop = savedValues.get("DayOfMonth=")) != null)
        {
            dayOfMonthCombo.setSelectedIndex(Integer.parseInt(prop) - 1);
        }
        else if ((prop = savedValues.get("DayOfWeek=")) != null)
        {
            dayOfWeekCombo.setSelectedItem(prop);
        }

        if ((prop = savedValues.get("PushType=")) != null)
        {
            for (int i = 0; i < pushTypeCombo.getItemCount(); i++)
            {
                if (pushTypeCombo.getItemAt(i).equals(prop))
                {
                    pushTypeCombo.setSelectedIndex(i);
                    break;
                }
            }
        }
        else
        {
            pushTypeCombo.setSelectedIndex(0);
        }
        // Each text field is set only when its key is present; otherwise it keeps whatever it held
        // before.
        if ((prop = savedValues.get("PushUsername=")) != null)
        {
            usernameField.setText(prop);
        }
        if ((prop = savedValues.get("PushPassword=")) != null)
        {
            passwordField.setText(prop);
        }
        if ((prop = savedValues.get("PushPath=")) != null)
        {
            remotePathField.setText(prop);
        }
        if ((prop = savedValues.get("PushIp=")) != null)
        {
            ipAddressField.setValue(prop);
        }

        if ((prop = savedValues.get("StartTime=")) != null)
        {
            startTimeField.setValue(prop);
        }

        // Only the exact text "yes" checks a box; an absent key or any other value leaves it
        // unchecked.
        enabledCheckBox.setSelected("yes".equals(savedValues.get("Enabled=")));
        deleteLocalCheckBox.setSelected("yes".equals(savedValues.get("DeleteLocal=")));
        if ((prop = savedValues.get("LocalPath=")) != null)
        {
            localPathField.setText(prop);
        }

        // Applies the enable and visibility rules now that every control holds its loaded value.
        refreshControls();
    }

    /**
     * Used for the Test tooltip: returns true when the key counts differ or when any key's value
     * differs from the saved one.
     */
    private boolean differsFromSaved(Map<String, String> parsedValues)
    {
        if (parsedValues.size() != savedValues.size())
        {
            return true;
        }
        for (String key : parsedValues.keySet())
        {
            if (!parsedValues.get(key).equals(savedValues.get(key)))
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns null when every check passes, otherwise the first error message, and moves focus to
     * the control at fault when focusControl is set. toFill is written as checks pass, so after an
     * error it may hold only some of the keys.
     */
    final String validateAndFill(Map<String, String> toFill, boolean focusControl)
    {
        try
        {
            // commitEdit moves the typed text into the field's value; a parse failure is ignored
            // here because the text itself is checked below.
            ipAddressField.commitEdit();
            startTimeField.commitEdit();
        }
        catch (ParseException ignored)
        {
        }

        if (startTimeField.getText().length() == 0)
        {
            if (focusControl)
            {
                startTimeField.requestFocus();
            }
            return "Start time is not set!";
        }
        // The pattern allows hours 00 to 29, so "24:30" passes it; the hour is range-checked next.
        if (!startTimeField.getText().matches("[0-2][0-9]" + "[:]" + "[0-5][0-9]"))
        {
            if (focusControl)
            {
                startTimeField.requestFocus();
            }
            return "Start time is invalid, must be in 24-hour format, 00:00 - 23:59";
        }
        int hour = 0;
        try
        {
            hour = Integer.parseInt(startTimeField.getText().substring(0, 2));
        }
        catch (Exception ignored)
        {
        }
        if (hour > 23)
        {
            if (focusControl)
            {
                startTimeField.requestFocus();
                startTimeField.selectAll();
            }
            return "Start time is invalid, must be in 24-hour format, 00:00 - 23:59";
        }
        try
        {
            // A further format check with SimpleDateFormat; its exception text is appended to the
            // error message.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            sdf.parse(startTimeField.getText());
        }
        catch (ParseException e)
        {
            if (focusControl)
            {
                startTimeField.requestFocus();
                startTimeField.selectAll();
            }
            return "Start time is invalid, must be in 24-hour format, 00:00 - 23:59, " + e;
        }
        toFill.put("StartTime=", startTimeField.getText());
        toFill.put("Frequency=", frequencyCombo.getSelectedItem().toString());
        // The schedule key written follows the enabled states set by refreshControls. With Enabled
        // checked, hourly writes HoursInterval, weekly writes DayOfWeek, monthly writes DayOfMonth
        // and daily writes none of them, which matches buildConfigText. With Enabled unchecked,
        // none of the three is written.
        if (dayOfWeekCombo.isEnabled())
        {
            toFill.put("DayOfWeek=", dayOfWeekCombo.getSelectedItem().toString());
        }
        if (dayOfMonthCombo.isEnabled())
        {
            toFill.put("DayOfMonth=", dayOfMonthCombo.getSelectedItem().toString());
        }
        if (hoursIntervalCombo.isEnabled())
        {
            toFill.put("HoursInterval=", hoursIntervalCombo.getSelectedItem().toString());
        }
        toFill.put("PushType=", pushTypeCombo.getSelectedItem().toString());
        // The username field is enabled only when the schedule is enabled and a push type other
        // than "none" is chosen, so the remote fields are required only in that case.
        if (usernameField.isEnabled())
        {
            if (ipAddressField.getText().length() == 0)
            {
                if (focusControl)
                {
                    ipAddressField.requestFocus();
                }
                return "IP Address is not set!";
            }
            if (!ipAddressField.getText().matches("([0-9]{1,3}[.]){3,3}[0-9]{1,3}"))
            {
                if (focusControl)
                {
                    ipAddressField.requestFocus();
                }
                return "IP Address is invalid, use A.B.C.D!";
            }
            if (usernameField.getText().length() == 0)
            {
                if (focusControl)
                {
                    usernameField.requestFocus();
                }
                return "Username is not set!";
            }
            if (passwordField.getPassword().length == 0)
            {
                if (focusControl)
                {
                    passwordField.requestFocus();
                }
                return "Password is not set!";
            }
            if (remotePathField.getText().length() == 0)
            {
                if (focusControl)
                {
                    remotePathField.requestFocus();
                }
                return "Path is not set!";
            }
        }
        // Remote fields are stored even when push is off, so their values stay part of the
        // compared and saved map.
        toFill.put("PushUsername=", usernameField.getText());
        toFill.put("PushPassword=", new String(passwordField.getPassword()));
        toFill.put("PushIp=", ipAddressField.getText());
        toFill.put("PushPath=", remotePathField.getText());
        if (enabledCheckBox.isSelected())
        {
            toFill.put("Enabled=", "yes");
        }
        else
        {
            toFill.put("Enabled=", "no");
        }

        if (deleteLocalCheckBox.isSelected())
        {
            toFill.put("DeleteLocal=", "yes");
        }
        else
        {
            toFill.put("DeleteLocal=", "no");
            // When the local copy is kept, its path must be non-empty and end in ".bck":
            // "/data/site.bck" passes and "/data/site.tar" fails.
            if (localPathField.getText().length() == 0 || !localPathField.getText().endsWith(".bck"))
            {
                if (focusControl)
                {
                    localPathField.requestFocus();
                }
                return "Local Pathname is not set or not ending with .bck";
            }
        }
        // Written in both cases, including when Delete Local is checked.
        toFill.put("LocalPath=", localPathField.getText());
        return null;
    }
}
