/*
 * Builds a Swing internal frame whose form collects log search filters, sends them to the server
 * as a LogSearchRequest, and shows the parsed LogSearchResponse in a LogSearchResultFrame. The
 * constructor lays out every widget by absolute bounds, then calls populateFilters, which fills
 * the user list and asks the server for the verb list before resetFields puts every control back
 * to its defaults. The two day sliders report to stateChanged, which shows the chosen date, and
 * search combines each slider with its time spinner through toTimeMillis. A static instance field
 * tracks the open frame: it is set during construction and cleared by dispose.
 */
package com.minobex.sp.client.gui;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.HistoryComboBox;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.comm.xml.system.ListAccountsResponse;
import com.minobex.sp.comm.xml.system.LogSearchRequest;
import com.minobex.sp.comm.xml.system.LogSearchResponse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyVetoException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Single search form that also listens to its own two day sliders; the result window it opens is
 * reused while it exists.
 */
public final class LogSearchFrame extends SSEJInternalFrame implements ChangeListener {

    /**
     * Page sizes offered to the user; the max-pages label divides 500 by the chosen size.
     */
    private static final Integer[] RESULTS_PER_PAGE_OPTIONS = new Integer[]{25, 50, 100, 250, 500};

    /**
     * Despite its name, this border goes on logLevelPanel, the panel holding the Informational,
     * Warning, Error and Fatal Error boxes.
     */
    private final TitledBorder severityBorder = StyleUtil.CreateTitledBorder("Severity (Check or uncheck all to see all)");
    /**
     * Despite its name, this border goes on severityPanel, the panel holding the Operations, Sys.
     * Admin. and System boxes.
     */
    private final TitledBorder logLevelBorder = StyleUtil.CreateTitledBorder("Log Level (Check or uncheck all to see all)");
    private final TitledBorder startTimeBorder = StyleUtil.CreateTitledBorder("Start Date/Time");
    private final TitledBorder endTimeBorder = StyleUtil.CreateTitledBorder("End Date/Time");
    private final ServerConnection sessionManager = ServerConnection.getInstance();
    private final JPanel startTimePanel = new JPanel();
    private final JPanel endTimePanel = new JPanel();
    private final JLabel startTimeLabel = new JLabel();
    private final JLabel endTimeLabel = new JLabel();
    private final JPanel startDatePanel = new JPanel();
    private final JPanel endDatePanel = new JPanel();
    /**
     * Both sliders count whole days relative to today, from three weeks back (-21) up to today
     * (0).
     */
    private final JSlider startSlider = new JSlider(-21, 0);
    private final JSlider endSlider = new JSlider(-21, 0);
    private final JTextField startDateField = new JTextField();
    private final JTextField endDateField = new JTextField();
    private final JButton searchButton = new JButton();
    private final JButton resetButton = new JButton();
    private final JButton closeButton = new JButton();
    private final JLabel userLabel = new JLabel();
    private final JLabel textLabel = new JLabel();
    private final JLabel verbLabel = new JLabel();
    private final JCheckBox operationsCheck = new JCheckBox(); // Operations, Sys. Admin., System
    private final JCheckBox sysAdminCheck = new JCheckBox();
    private final JCheckBox systemCheck = new JCheckBox();
    private final JCheckBox informationalCheck = new JCheckBox(); // Informational, Warning, Error, Fatal Error
    private final JCheckBox warningCheck = new JCheckBox();
    private final JCheckBox errorCheck = new JCheckBox();
    private final JCheckBox fatalErrorCheck = new JCheckBox();
    private final JComboBox<String> verbCombo = new JComboBox<>();
    private final JTextField textField = new JTextField();
    /**
     * Editable combo filled with every user name in populateFilters; search maps the typed name
     * back to a user id.
     */
    private final HistoryComboBox userField = new HistoryComboBox();
    private final JPanel severityPanel = new JPanel();
    private final JPanel logLevelPanel = new JPanel();
    private final JCheckBox noEndCheck = new JCheckBox();
    private final JLabel startDaysBackLabel = new JLabel();
    private final JLabel endDaysBackLabel = new JLabel();
    private final JLabel resultsPerPageLabel = new JLabel();
    /**
     * Holds Integer items, which search and the max-pages listener cast back to Integer.
     */
    private final JComboBox resultsPerPageCombo = new JComboBox(RESULTS_PER_PAGE_OPTIONS);
    private final JLabel maxPagesLabel = new JLabel();
    private final JSpinner startSpinner = new JSpinner();
    private final JSpinner endSpinner = new JSpinner();
    private final JLabel commonQueriesLabel = new JLabel("Common Queries");
    /**
     * Entry order must match the case numbers in the commonQueriesCombo listener; index 0 is the
     * placeholder and matches no case.
     */
    private static String[] COMMON_QUERIES = new String[]{
        "<Select>",
        "Test Server Issues",
        "Test Session Issues",
        "System Services Issues",
        "User Logins/Logouts",
        "My Actions (by username)",
        "My Actions (by client session)",
        "Scheduler Actions",
        "Scheduler Issues",
        "Modifications",
        "Deletions",
        "Creations",
        "Test Server Discovery"};
    private final JComboBox commonQueriesCombo = new JComboBox(COMMON_QUERIES);
    /**
     * Points at the open frame from late in construction until dispose; getInstance returns it and
     * the deferred error dialog in populateFilters uses it as parent.
     */
    private static LogSearchFrame instance;
    /**
     * Shared by all frames; the current value is passed to loadIcon and its result is stored back.
     */
    private static ImageIcon icon = null;

    /**
     * Every step runs inside one try block, so an exception at any point is only printed and
     * leaves the frame partly built and possibly without filters or defaults.
     */
    public LogSearchFrame() {
        try {
            this.searchButton.setText("Search");
            this.searchButton.setMaximumSize(new Dimension(85, 25));
            this.searchButton.setPreferredSize(new Dimension(85, 25));
            this.searchButton.setFont(StyleUtil.MENU_FONT);
            // Bounds matter here because the content pane uses a null layout; the three buttons
            // share y=430 and are spaced 168 pixels apart.
            this.searchButton.setBounds(new Rectangle(40, 430, 85, 25));
            this.searchButton.setMinimumSize(new Dimension(85, 25));
            this.searchButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    search();
                }
            });
            this.resetButton.setText("Reset");
            this.resetButton.setMaximumSize(new Dimension(85, 25));
            this.resetButton.setPreferredSize(new Dimension(85, 25));
            this.resetButton.setFont(StyleUtil.MENU_FONT);
            this.resetButton.setBounds(new Rectangle(208, 430, 85, 25));
            this.resetButton.setMinimumSize(new Dimension(85, 25));
            this.resetButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    resetFields();
                }
            });

            this.closeButton.setText("Close");
            this.closeButton.setMaximumSize(new Dimension(85, 25));
            this.closeButton.setPreferredSize(new Dimension(85, 25));
            this.closeButton.setFont(StyleUtil.MENU_FONT);
            this.closeButton.setBounds(new Rectangle(376, 430, 85, 25));
            this.closeButton.setMinimumSize(new Dimension(85, 25));
            this.closeButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });

            StyleUtil.Apply(this.verbCombo);
            this.verbCombo.setBounds(new Rectangle(80, 115, 193, 23));
            this.verbCombo.setMaximumRowCount(12);
            this.userLabel.setFont(StyleUtil.MENU_FONT);
            this.userLabel.setText("User");
            this.userLabel.setBounds(new Rectangle(19, 145, 55, 23));
            this.textLabel.setFont(StyleUtil.MENU_FONT);
            this.textLabel.setText("Text");
            this.textLabel.setBounds(new Rectangle(21, 175, 55, 20));
            this.verbLabel.setFont(StyleUtil.MENU_FONT);
            this.verbLabel.setText("Verb");
            this.verbLabel.setBounds(new Rectangle(21, 115, 55, 23));

            // resetFields, called at the end of construction, selects this and every other check
            // box again, so this value is overwritten.
            this.operationsCheck.setSelected(true);
            StyleUtil.Apply(this.operationsCheck);
            this.operationsCheck.setText("Operations");
            this.operationsCheck.setBounds(new Rectangle(15, 25, 120, 20));

            StyleUtil.Apply(this.sysAdminCheck);
            this.sysAdminCheck.setText("Sys. Admin.");
            this.sysAdminCheck.setBounds(new Rectangle(141, 25, 120, 20));

            StyleUtil.Apply(this.systemCheck);
            this.systemCheck.setText("System");
            this.systemCheck.setBounds(new Rectangle(265, 25, 120, 20));

            this.informationalCheck.setMaximumSize(new Dimension(110, 24));
            this.informationalCheck.setMinimumSize(new Dimension(110, 24));
            this.informationalCheck.setPreferredSize(new Dimension(110, 24));
            this.informationalCheck.setSelected(true);
            StyleUtil.Apply(this.informationalCheck);
            this.informationalCheck.setText("Informational");
            this.informationalCheck.setBounds(new Rectangle(12, 25, 120, 20));

            StyleUtil.Apply(this.warningCheck);
            this.warningCheck.setText("Warning");
            this.warningCheck.setBounds(new Rectangle(138, 25, 100, 20));

            StyleUtil.Apply(this.errorCheck);
            this.errorCheck.setText("Error");
            this.errorCheck.setBounds(new Rectangle(244, 25, 95, 20));

            StyleUtil.Apply(this.fatalErrorCheck);
            this.fatalErrorCheck.setText("Fatal Error");
            this.fatalErrorCheck.setBounds(new Rectangle(347, 25, 97, 20));

            StyleUtil.Apply(this.textField);
            this.textField.setAlignmentX(Component.LEFT_ALIGNMENT);
            this.textField.setBounds(new Rectangle(80, 174, 415, 22));
            this.textField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));

            StyleUtil.Apply(this.userField);
            this.userField.setBounds(new Rectangle(100, 133, 350, 23));
            this.userField.setEditable(true);
            // The second setBounds call is the one that takes effect.
            this.userField.setBounds(new Rectangle(80, 145, 415, 23));
            this.userField.setMaximumRowCount(15);

            // With snapping on and a minor spacing of 1, the slider always rests on a whole number
            // of days; labels appear every 7 days (-21, -14, -7, 0).
            this.startSlider.setMajorTickSpacing(7);
            this.startSlider.setMinorTickSpacing(1);
            this.startSlider.setPaintTicks(true);
            this.startSlider.setPaintTrack(true);
            this.startSlider.setPaintLabels(true);
            this.startSlider.setSnapToTicks(true);
            // The listener is attached before setValue so the date field gets filled: a new
            // JSlider(-21, 0) starts at -10, so setting 0 is a change and fires stateChanged.
            this.startSlider.addChangeListener(this);
            this.startSlider.setBounds(new Rectangle(5, 80, 200, 58));
            this.startSlider.setValue(0);

            StyleUtil.Apply(this.startDateField);
            this.startDateField.setEditable(false);
            this.startDateField.setBackground(Color.white);
            this.startDateField.setBounds(new Rectangle(5, 55, 195, 20));

            this.endSlider.setMajorTickSpacing(7);
            this.endSlider.setMinorTickSpacing(1);
            this.endSlider.setPaintTicks(true);
            this.endSlider.setPaintTrack(true);
            this.endSlider.setPaintLabels(true);
            this.endSlider.setSnapToTicks(true);
            this.endSlider.addChangeListener(this);
            this.endSlider.setBounds(new Rectangle(5, 80, 200, 58));
            this.endSlider.setValue(0);

            StyleUtil.Apply(this.endDateField);
            this.endDateField.setEditable(false);
            this.endDateField.setBackground(Color.white);
            this.endDateField.setBounds(new Rectangle(5, 55, 195, 20));

            this.startTimePanel.setBounds(new Rectangle(5, 20, 200, 30));
            this.endTimePanel.setBounds(new Rectangle(5, 20, 200, 30));

            this.startDatePanel.setBorder(this.startTimeBorder);
            this.endDatePanel.setBorder(this.endTimeBorder);

            this.startDatePanel.setBounds(new Rectangle(25, 220, 210, 165));
            this.endDatePanel.setBounds(new Rectangle(280, 220, 210, 165));

            // With null layouts the BorderLayout constraints passed to add below have no effect;
            // each child is placed only by its own bounds.
            this.startDatePanel.setLayout(null);
            this.endDatePanel.setLayout(null);

            this.startDatePanel.add(this.startSlider, BorderLayout.CENTER);
            this.endDatePanel.add(this.endSlider, BorderLayout.CENTER);

            this.startTimePanel.add(this.startTimeLabel);
            this.endTimePanel.add(this.endTimeLabel);

            this.startDatePanel.add(this.startTimePanel, BorderLayout.NORTH);
            this.endDatePanel.add(this.endTimePanel, BorderLayout.NORTH);
            this.startDatePanel.add(this.startDateField);
            this.endDatePanel.add(this.endDateField);

            StyleUtil.Apply(this.startTimeLabel);
            StyleUtil.Apply(this.endTimeLabel);

            this.startTimeLabel.setText("Time");
            this.startTimeLabel.setFont(StyleUtil.MENU_FONT);
            this.startTimePanel.add(this.startSpinner);
            Date d = new Date();

            // Both spinners start from the same Date and step by hour; only their hour and minute
            // are read later, in toTimeMillis.
            SpinnerDateModel model = new SpinnerDateModel(d, null, null, Calendar.HOUR_OF_DAY);
            this.startSpinner.setModel(model);

            // The editor shows only hours, minutes and AM/PM, so the day part of the spinner value
            // is never visible to the user.
            JSpinner.DateEditor de = new JSpinner.DateEditor(this.startSpinner, "hh:mm aa");
            this.startSpinner.setEditor(de);

            this.endTimePanel.add(this.endSpinner);
            SpinnerDateModel model1 = new SpinnerDateModel(d, null, null, Calendar.HOUR_OF_DAY);
            this.endSpinner.setModel(model1);

            JSpinner.DateEditor de1 = new JSpinner.DateEditor(this.endSpinner, "hh:mm aa");
            this.endSpinner.setEditor(de1);

            this.endTimeLabel.setText("Time");
            this.endTimeLabel.setFont(StyleUtil.MENU_FONT);

            this.logLevelPanel.setBorder(this.severityBorder);
            this.logLevelPanel.setLayout(null);
            this.logLevelPanel.setBounds(new Rectangle(19, 60, 481, 50));
            this.noEndCheck.setFont(StyleUtil.MENU_FONT);
            this.noEndCheck.setMaximumSize(new Dimension(124, 16));
            this.noEndCheck.setMinimumSize(new Dimension(124, 16));
            this.noEndCheck.setPreferredSize(new Dimension(124, 16));
            this.noEndCheck.setSelected(false);
            this.noEndCheck.setText("No End Date/Time");
            this.noEndCheck.setBounds(new Rectangle(280, 200, 209, 20));
            // When No End is checked, every end-date control is disabled and search sends 0 as the
            // end time.
            this.noEndCheck.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    boolean flag = noEndCheck.isSelected();
                    endSlider.setEnabled(!flag);
                    endDateField.setEnabled(!flag);
                    endTimeLabel.setEnabled(!flag);
                    endDaysBackLabel.setEnabled(!flag);
                    endSpinner.setEnabled(!flag);
                }
            });
            // The listener is already attached, so this change from false to true fires it and the
            // end controls start disabled.
            this.noEndCheck.setSelected(true);

            this.logLevelPanel.add(this.informationalCheck);
            this.logLevelPanel.add(this.warningCheck);
            this.logLevelPanel.add(this.errorCheck);
            this.logLevelPanel.add(this.fatalErrorCheck);
            this.getContentPane().add(this.noEndCheck, null);

            this.severityPanel.setBorder(this.logLevelBorder);
            this.severityPanel.setLayout(null);
            this.severityPanel.setBounds(new Rectangle(19, 5, 481, 50));

            this.severityPanel.add(this.operationsCheck);
            this.severityPanel.add(this.sysAdminCheck);
            this.severityPanel.add(this.systemCheck);

            StyleUtil.Apply(this.commonQueriesLabel);
            this.commonQueriesLabel.setFont(StyleUtil.MENU_FONT);
            StyleUtil.Apply(this.commonQueriesCombo);
            // Each preset first restores all defaults through resetFields, then changes only the
            // filters that preset needs, so presets never stack. Selecting the <Select> entry
            // matches no case and only resets the fields.
            this.commonQueriesCombo.addActionListener((ActionEvent ae) -> {
                resetFields();
                final int i = this.commonQueriesCombo.getSelectedIndex();
                ClientLog.log("LSM.commonQuery: " + this.commonQueriesCombo.getSelectedItem());
                switch (i) {
                    case 1: { // Test Server Issues
                        this.informationalCheck.setSelected(false);
                        // Selecting index 0 only when the list is non-empty avoids an exception if
                        // the verb list could not be loaded.
                        if (this.verbCombo.getItemCount() > 0) {
                            this.verbCombo.setSelectedIndex(0);
                        }
                        // Presets only prefill the free-text filter; the user still has to press
                        // Search.
                        this.textField.setText("TS(");
                        break;
                    }
                    case 2: { // Test Session Issues
                        this.informationalCheck.setSelected(false);
                        // If the verb is missing from the list, selectVerb shows a warning, but
                        // the preset's other settings are still applied.
                        this.selectVerb("Run");
                        this.textField.setText("Id(");
                        break;
                    }
                    case 3: { // System Services Issues
                        // Leaves only the Sys. Admin. and System classes selected and drops
                        // Informational entries.
                        this.operationsCheck.setSelected(false);
                        this.informationalCheck.setSelected(false);
                        break;
                    }
                    case 4: { // User Logins/Logouts
                        this.selectVerb("Login");
                        break;
                    }
                    case 5: { // My Actions (By Username)
                        this.userField.setEditorText(AppContext.getCurrentUser().getUsername());
                        break;
                    }
                    case 6: { // My Actions (By Client Session)
                        this.userField.setEditorText(AppContext.getCurrentUser().getUsername());
                        // Combines the current user with a text filter made of this client's
                        // session id followed by "@".
                        this.textField.setText(ServerConnection.getInstance().getClientSessionId() + "@");
                        break;
                    }
                    case 7: { // Scheduler Actions
                        this.selectVerb("Schedule");
                        break;
                    }
                    case 8: { // Scheduler Issues
                        this.informationalCheck.setSelected(false);
                        this.selectVerb("Schedule");
                        break;
                    }
                    case 9: { // Modifications
                        this.selectVerb("Modify");
                        break;
                    }
                    case 10: { // Deletions
                        this.selectVerb("Delete");
                        break;
                    }
                    case 11: { // Creations
                        this.selectVerb("Create");
                        break;
                    }
                    case 12: { // Test Server Discovery
                        this.selectVerb("Discover");
                        break;
                    }
                }
                // Sets the combo back to the placeholder so the same preset can be picked again
                // and fire a new action.
                this.commonQueriesCombo.setSelectedIndex(0);
            });
            this.commonQueriesLabel.setBounds(new Rectangle(19, 465, 125, 23));
            this.commonQueriesCombo.setBounds(new Rectangle(145, 465, 200, 23));
            this.getContentPane().add(this.commonQueriesLabel);
            this.getContentPane().add(this.commonQueriesCombo);

            // A null layout here is why every component above has explicit bounds.
            this.getContentPane().setLayout(null);
            this.getContentPane().add(this.userLabel);
            this.getContentPane().add(this.userField);
            this.getContentPane().add(this.textLabel);
            this.getContentPane().add(this.textField);
            this.getContentPane().add(this.searchButton);
            this.getContentPane().add(this.resetButton);
            this.getContentPane().add(this.closeButton);
            this.getContentPane().add(this.verbLabel);
            this.getContentPane().add(this.verbCombo);
            this.getContentPane().add(this.severityPanel);
            this.getContentPane().add(logLevelPanel);
            this.getContentPane().add(startDatePanel);
            this.startDatePanel.add(startDaysBackLabel);
            this.startDaysBackLabel.setHorizontalAlignment(SwingConstants.CENTER);
            this.startDaysBackLabel.setText("Days back");
            this.startDaysBackLabel.setBounds(new Rectangle(10, 140, 190, 18));
            this.startDaysBackLabel.setFont(StyleUtil.MENU_FONT);
            this.getContentPane().add(this.endDatePanel);
            this.endDatePanel.add(endDaysBackLabel);
            this.endDaysBackLabel.setHorizontalAlignment(SwingConstants.CENTER);
            this.endDaysBackLabel.setText("Days back");
            this.endDaysBackLabel.setFont(StyleUtil.MENU_FONT);
            this.endDaysBackLabel.setBounds(new Rectangle(10, 140, 190, 18));
            // Kept null until construction reaches the point where the frame is usable.
            LogSearchFrame.instance = null;
            this.setName("Real-Time Logs Search");
            // Closing is left to defaultClose, which routes the close box through dispose so
            // instance is cleared.
            this.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
            this.setClosable(true);
            this.setSize(550, 530);
            this.setTitle("Log Search");
            this.getContentPane().setLayout(null);
            this.getContentPane().add(this.resultsPerPageLabel);
            this.resultsPerPageLabel.setFont(StyleUtil.MENU_FONT);
            this.resultsPerPageLabel.setText("Results Per Page");
            this.resultsPerPageLabel.setBounds(new Rectangle(19, 395, 125, 20));
            this.getContentPane().add(this.resultsPerPageCombo);
            StyleUtil.Apply(this.resultsPerPageCombo);
            this.resultsPerPageCombo.setBounds(new Rectangle(150, 394, 100, 23));
            this.resultsPerPageCombo.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    // Integer division of 500 by the page size: 25 gives 20, 50 gives 10, 100
                    // gives 5, 250 gives 2, 500 gives 1.
                    maxPagesLabel.setText("Max pages " + 500 / ((Integer) resultsPerPageCombo.getSelectedItem()).intValue());
                }
            });

            this.getContentPane().add(this.maxPagesLabel);
            // This starting text is replaced as soon as resetFields selects 100 per page, which
            // fires the listener above and shows "Max pages 5".
            this.maxPagesLabel.setText("Max Pages 20");
            this.maxPagesLabel.setBounds(new Rectangle(256, 397, 233, 20));

            // Set before populateFilters because its deferred error dialog reads instance as its
            // parent.
            LogSearchFrame.instance = this;
            // The verb list must be filled before resetFields runs, since resetFields selects the
            // first verb only when the list is non-empty.
            this.populateFilters();
            this.resetFields();
            this.setHelpTopic("help/start/sysstat/logs/sys/logsearch.htm", MainMenu.getInstance());
            icon = loadIcon(icon, "/searchlogs_16x16.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clearing instance before the superclass dispose makes getInstance return null for this frame
     * from then on.
     */
    @Override
    public void dispose() {
        this.setVisible(false);
        LogSearchFrame.instance = null;
        super.dispose();
    }

    /** The close box (X) closes as the Close button does. */
    @Override
    public void defaultClose() {
        dispose();
    }

    /**
     * Returns null before a frame has finished construction and after the open one has been
     * disposed.
     */
    public static LogSearchFrame getInstance() {
        return LogSearchFrame.instance;
    }

    /**
     * Fills the user history from local account data, sets the default start day and times, then
     * loads the verb list from the server and enables the level check boxes allowed by the current
     * user's service classes. Any failure shows a dialog and returns early, leaving the verb list
     * empty and the three level boxes in their default enabled state.
     */
    private void populateFilters() {
        String users[] = AppContext.getUserAccounts().getUserNames();

        for (int j = 0; j < users.length; j++) {
            this.userField.addHistoryItem(users[j], false);
        }
        // Items are added with refresh deferred, then refreshed once after the loop.
        this.userField.refreshItems();

        // -1 makes the default start yesterday; the date field updates through stateChanged.
        this.startSlider.setValue(-1);
        Calendar cal = Calendar.getInstance();
        cal.get(Calendar.HOUR_OF_DAY);
        // Both spinners show the current time, so the default range starts at this time yesterday.
        this.startSpinner.setValue(cal.getTime());
        this.endSpinner.setValue(cal.getTime());

        final ServerResponse response;

        // A null response means the request could not be sent; the text of the connection's last
        // error is shown.
        if ((response = sessionManager.sendRequest(0, 13, null, null, 15000L)) == null) {
            Dialogs.ShowErrorDialog(this, "Error sending list account response to client: " + sessionManager.getLastError());
            return;
        }

        if (response.getStatusCode() != 200) {
            // request failed
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Dialogs.ShowErrorDialog(LogSearchFrame.instance, response.getMessage());
                }
            });
            return;
        }

        final ListAccountsResponse listResponse = new ListAccountsResponse();

        if (listResponse.parse(response.getBody()) == false) {
            Dialogs.ShowErrorDialog(this, listResponse.getErrorMessage());
            return;
        } else {
            // Each parsed item becomes one verb entry, in the order the server sent them.
            final int size = listResponse.getCount().intValue();

            for (int j = 0; j < size; j++) {
                this.verbCombo.addItem(listResponse.getItem(j));
            }

            this.verbCombo.getEditor().setItem("");
            // All three level boxes start disabled and are re-enabled by service class: class 0
            // and class 1 together enable Operations, class 1 enables Sys. Admin., and class 2
            // enables System. Disabled boxes keep their selected state, and search reads only
            // isSelected, so their levels are still sent.
            this.operationsCheck.setEnabled(false);
            this.sysAdminCheck.setEnabled(false);
            this.systemCheck.setEnabled(false);

            if (AppContext.getCurrentUser().hasServiceClass(0)) {
                this.operationsCheck.setEnabled(true);
            }

            if (AppContext.getCurrentUser().hasServiceClass(1)) {
                this.sysAdminCheck.setEnabled(true);
            } else {
                // Without the Sys. Admin. class the Operations check box stays disabled
                this.operationsCheck.setEnabled(false);
            }

            if (AppContext.getCurrentUser().hasServiceClass(2)) {
                this.systemCheck.setEnabled(true);
            }
        }
    }

    /**
     * Takes the hour and minute from d and the day from today shifted by offsetDays; seconds and
     * milliseconds stay as they are now. Example: at 09:15:42 today, a spinner showing 2:30 PM
     * with offset -1 gives yesterday at 14:30:42. Any date part stored in d is ignored.
     */
    private static long toTimeMillis(Date d, int offsetDays) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        Calendar dayCal = Calendar.getInstance();
        dayCal.add(Calendar.DAY_OF_YEAR, offsetDays);
        dayCal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        dayCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));

        return dayCal.getTimeInMillis();
    }

    /**
     * Selects the first entry equal to verb and returns its index; otherwise it warns the user and
     * returns -1, leaving the current selection in place. Matching is exact and case-sensitive.
     */
    private int selectVerb(String verb) {
        for (int i = 0; i < this.verbCombo.getItemCount(); i++) {
            final Object obj = this.verbCombo.getModel().getElementAt(i);

            if (verb.equals(obj)) {
                this.verbCombo.setSelectedIndex(i);
                return i;
            }
        }

        Dialogs.ShowWarningDialog(this, "The Verb " + verb + " is not found in the TAS, this query will not work.\n"
                + "Verbs only exist when they have been reported at least once.");
        return -1;
    }

    /**
     * Runs on every slider change, including while dragging, and shows today plus the slider
     * offset in the locale's full date format; for example, -7 shows the date one week back.
     * Events from other sources are ignored.
     */
    public void stateChanged(ChangeEvent evt) {
        DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
        Calendar cal = Calendar.getInstance();
        if (evt.getSource() == this.startSlider) {
            cal.add(Calendar.DAY_OF_YEAR, this.startSlider.getValue());
            this.startDateField.setText(df.format(cal.getTime()));
        } else if (evt.getSource() == this.endSlider) {
            cal.add(Calendar.DAY_OF_YEAR, this.endSlider.getValue());
            this.endDateField.setText(df.format(cal.getTime()));
        }
    }

    /**
     * Restores the defaults: all classes and severities selected, no user, text or end date, the
     * first verb, 100 per page, and a start at the current time yesterday.
     */
    public void resetFields() {
        this.operationsCheck.setSelected(true);
        this.sysAdminCheck.setSelected(true);
        this.systemCheck.setSelected(true);
        this.informationalCheck.setSelected(true);
        this.warningCheck.setSelected(true);
        this.errorCheck.setSelected(true);
        this.fatalErrorCheck.setSelected(true);
        // If No End was unchecked, this change fires its listener and disables the end controls
        // again.
        this.noEndCheck.setSelected(true);
        this.userField.setEditorText("");
        if (this.verbCombo.getItemCount() > 0) {
            this.verbCombo.setSelectedIndex(0);
        }
        this.textField.setText("");
        // Index 2 in RESULTS_PER_PAGE_OPTIONS is 100; selecting it fires the listener that updates
        // the max-pages label.
        this.resultsPerPageCombo.setSelectedIndex(2); // 100
        this.startSlider.setValue(-1);
        Calendar cal = Calendar.getInstance();
        cal.get(Calendar.HOUR_OF_DAY);
        this.startSpinner.setValue(cal.getTime());
        this.endSpinner.setValue(cal.getTime());
    }

    /**
     * Reads the form into a LogSearchRequest, checks it, sends it and waits for the reply, then
     * passes the results to the result frame or shows the server's message. Checks that fail
     * (unknown user, end before start, text over 255 characters) show a warning and send nothing.
     * Every path after the glass pane is shown hides it again and restores the cursor.
     */
    public void search() {
        final LogSearchRequest req = new LogSearchRequest();

        req.setResultsPerPage(((Integer) this.resultsPerPageCombo.getSelectedItem()).intValue());

        if (this.operationsCheck.isSelected()) {
            req.addLogLevel(0);
        }

        if (this.sysAdminCheck.isSelected()) {
            req.addLogLevel(1);
        }

        if (this.systemCheck.isSelected()) {
            req.addLogLevel(2);
        }

        // The editor item is cast to String; an empty string means no user filter.
        final String userEntered = (String) this.userField.getEditor().getItem();

        if (userEntered.length() > 0) {
            // A null id means the typed name matches no known account, so the search stops with a
            // warning.
            final Integer userId = AppContext.getUserAccounts().getUserId(userEntered);

            if (userId == null) {
                JOptionPane.showMessageDialog(this.getParent(), "Undefined user", "Invalid Entry", JOptionPane.WARNING_MESSAGE);
                return;
            } else {
                req.setUserId(userId);
            }
        }

        // Severity codes run opposite to the check box order: Informational is 3, Warning 2, Error
        // 1 and Fatal Error 0.
        if (this.informationalCheck.isSelected()) {
            req.addSeverity(3);
        }

        if (this.warningCheck.isSelected()) {
            req.addSeverity(2);
        }

        if (this.errorCheck.isSelected()) {
            req.addSeverity(1);
        }

        if (this.fatalErrorCheck.isSelected()) {
            req.addSeverity(0);
        }

        final long sDate = toTimeMillis((Date) this.startSpinner.getValue(), this.startSlider.getValue());
        // 0 stands for an open end, chosen when No End is checked; toTimeMillis is skipped in that
        // case.
        final long eDate = (this.noEndCheck.isSelected()) ? 0 : toTimeMillis((Date) this.endSpinner.getValue(), this.endSlider.getValue());

        // The range check applies only when an end time is set. Example: start on day 0 at 10:00
        // and end on day 0 at 09:00 is rejected, while start on day -1 at 10:00 and end on day 0
        // at 09:00 passes.
        if (eDate != 0 && eDate < sDate) {
            JOptionPane.showMessageDialog(this.getParent(), "End Date & Time must be later than or equal to Start Date & Time", "Invalid Time Range", JOptionPane.WARNING_MESSAGE);
            return;
        }

        req.setStartTime(sDate);
        req.setEndTime(eDate);
        // getSelectedItem is null when the verb list is empty; both null and empty leave the verb
        // filter unset.
        final String item = (String) this.verbCombo.getSelectedItem();

        if ((item != null) && (item.length() > 0)) {
            req.setVerb(item);
        }

        final String txt = this.textField.getText();

        if (txt.length() > 0) {
            // Text longer than 255 characters is rejected instead of being cut short.
            if (txt.length() > 255) {
                JOptionPane.showMessageDialog(this.getParent(), "Search text length exceeded - maximum length 255.", "Invalid Search Text", JOptionPane.WARNING_MESSAGE);
                return;
            }
            req.setSearchText(txt);
        }

        ClientLog.log("LSM.Query: " + req.toXml(false));
        // The glass pane covers the frame while the blocking request runs: the empty listeners
        // consume mouse and key input, and the wait cursor shows the request is still running.
        final Component glassPane = this.getGlassPane();
        glassPane.setVisible(true);
        glassPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        glassPane.addMouseListener(new MouseAdapter() {
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        glassPane.addKeyListener(new KeyAdapter() {
        });

        final ServerResponse response;

        // The call blocks the calling thread until a reply arrives or the given timeout passes;
        // null again means it could not be sent.
        if ((response = sessionManager.sendRequest(0, 11, null, req.toXml(true), 120000L)) == null) {
            glassPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            glassPane.setVisible(false);
            Dialogs.ShowErrorDialog(this, "Error sending search log request to the server: " + sessionManager.getLastError());
            return;
        }
        if (response.getStatusCode() == 200) {
            // Request was successful
            final LogSearchResponse lsr = new LogSearchResponse();

            if (lsr.parse(response.getBody()) == false) {
                Dialogs.ShowErrorDialog(this, lsr.getErrorMessage());
                glassPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                glassPane.setVisible(false);
                return;
            }

            LogSearchResultFrame logSearchResultFrame;

            // An existing result frame is reused and restored from its icon; otherwise a new one
            // is created with this frame as owner and added to the main desktop.
            if ((logSearchResultFrame = LogSearchResultFrame.getInstance()) == null) {
                logSearchResultFrame = new LogSearchResultFrame(this);
                MainMenu.getMainMenu().addInternalFrame(logSearchResultFrame, null);
            } else {
                try {
                    logSearchResultFrame.setIcon(false);
                } catch (PropertyVetoException e) {
                    // Ignore
                }
            }

            glassPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            glassPane.setVisible(false);

            try {
                // The result frame is selected before it receives the results; a vetoed selection
                // is ignored and the results are still shown.
                logSearchResultFrame.setSelected(true);
            } catch (PropertyVetoException ex) {
                // Ignore
            }
            // The page size sent in the request is passed along so the result frame pages by the
            // same count.
            logSearchResultFrame.setResults(lsr, req.getResultsPerPage());
        } else {
            // Request failed
            glassPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            glassPane.setVisible(false);

            final ServerResponse response1 = response;

            // Shows the server's message when there is one, otherwise a fixed fallback text.
            if (response1 != null && response1.getMessage() != null) {
                Dialogs.ShowWarningDialog(this, response1.getMessage());
            } else {
                Dialogs.ShowWarningDialog(this, "Unable to Process Request");
            }
        }
    }
}
