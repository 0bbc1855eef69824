/*
 * Runs a single Swing window for setting up UEs on test servers. An upper table has one checkable
 * row per UE, and a lower table lists numbered setup steps whose checked entries form the decimal
 * bitmask sent to the servers. One worker field lets only one background job run at a time:
 * startRefresh launches a UeSetupRefreshThread, on demand or every five seconds from a timer, and
 * Apply validates the retries and reboot inputs, then runs run, which groups checked rows by
 * server and sends each ready server one setup command. Checkbox edits pass through valueChanged
 * and updateBitmask, which keep Apply, the bitmask text and the reboot field consistent.
 */
package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsUeInfo;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Calendar;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

/**
 * Singleton frame whose constructor is private, so showFrame is the only way to get one. It
 * listens to all of its own controls and to the timer, serves as the Runnable for the setup
 * thread, and listens to UE table selection.
 */
public final class UeSetupFrame extends SSEJFrame implements ActionListener, Runnable, ListSelectionListener
{
	/**
	 * Upper bound for a bitmask typed into the edit dialog, 2 to the power 65; the validator
	 * rejects values below zero or above it.
	 */
	static final BigInteger MAX_BITMASK = BigInteger.valueOf(2).pow(65);
	/**
	 * The one frame in use; showFrame creates it on demand, and dispose and close reset it to null
	 * so that the next showFrame builds a fresh frame.
	 */
	private static UeSetupFrame instance = null;
	/**
	 * The single background thread, holding either a refresh or a setup; null means idle.
	 * startRefresh, the Apply button and both table models' setValueAt check it, so only one job
	 * runs at a time and checkbox edits are ignored while one does.
	 */
	Thread worker;
	final DefaultListModel<IdNamePair> serverModel;
	final IdNamePair server;
	/**
	 * Starts with no listener and a zero delay; the auto-refresh toggle sets the timings and
	 * registers this frame as its listener.
	 */
	private Timer refreshTimer = new Timer(0, null);
    private final StyledCellRenderer cellRenderer = new StyledCellRenderer();
	final TsCommandSender sender;
	final TsTableModel tsModel = new TsTableModel();
	final StatusCellEditor statusEditor = new StatusCellEditor();
	/**
	 * Built with this frame and the row model; the width and renderer setup in the constructor
	 * assumes its columns follow tsColumnNames order.
	 */
	private final JTable tsTable = new UeSetupTable(this, tsModel);
	private JScrollPane optionsScroll = new JScrollPane();
	private final OptionTableModel optionModel = new OptionTableModel();
	private JTable optionTable = new JTable(optionModel);
	private JPanel leftPanel = new JPanel(new BorderLayout());
	private JPanel rightPanel = new JPanel(new BorderLayout());
	private JPanel refreshPanel = new JPanel();
	final JRadioButton thisTsButton = new JRadioButton("This TS");
	final JRadioButton allTsButton = new JRadioButton("ALL TS");
	private ButtonGroup tsScopeGroup = new ButtonGroup();  

	private JCheckBox selectAllBox = new JCheckBox();
	/**
	 * While selected, refresh, scope, select-all, the UE table and Apply are disabled, and
	 * refreshTimer triggers startRefresh.
	 */
	final JToggleButton autoRefreshButton = new JToggleButton("Auto-Refresh");
	private JLabel titleLabel = new JLabel(" Select Test Server UEs to setup");
	private JScrollPane tsScroll = new JScrollPane();
	private JPanel topPanel = new JPanel();
	final JButton refreshButton = new JButton(Icons.RECYCLE_16);
	final JButton applyButton = new JButton("Apply");
	private JPanel bottomPanel = new JPanel();
	private JLabel statusLabel = new JLabel();
	private JSplitPane splitPane = new JSplitPane();
	private JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING,0,0));
	private JCheckBox toggleOptionsBox = new JCheckBox();
	private JLabel optionsLabel = new JLabel("Select options for handset_setup.py script    Bitmask: ");
	/**
	 * Shows the decimal bitmask sent to the test servers. It is read-only here and set only by
	 * updateBitmask and the edit dialog; typed input is limited to digits.
	 */
	final RegExTextField bitmaskField = new RegExTextField("[0-9]", 22);
	private JButton editBitmaskButton = new JButton("...");
	
	private JLabel retriesLabel = new JLabel("Retries  ");
	/**
	 * Number of setup retries; Apply rejects values outside 0 to 5 before a setup starts.
	 */
	private LongTextField retriesField = new LongTextField(2, false);
	private JLabel rebootLabel = new JLabel("Reboot Time  ");
	/**
	 * Reboot time as H:MM or HH:MM, with typed input limited to digits and colons; it is enabled
	 * only while step 31 is checked, see updateBitmask.
	 */
	private RegExTextField rebootField = new RegExTextField("[0-9:]", 5);


	/**
	 * Runs once when the class is initialised, so the main menu's close-windows action closes this
	 * frame through close().
	 */
	static 
	{
	    MainMenu.getMainMenu().setCloseWindowsListener(
	            new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
	                    UeSetupFrame.close();
	            }});
	}
	

	/**
	 * The order here fixes the column numbers used by TsTableModel.getValueAt and by the width and
	 * renderer setup in the constructor.
	 */
	static String[] tsColumnNames = {"Include", "TS", "TS Version", "App Version", "Setup-Status", "SN#", "MEID", "USB Slot#", "Manufacturer", "Product/Device", "MDN", "State"};
	/**
	 * OptionTableModel shows these two names twice side by side, giving four columns.
	 */
	static String[] optionColumnNames = {"X", "Option"};
                                                             
	/**
	 * Indexed by bit number: entry t names the step for bit t of the setup bitmask and gives its
	 * severity, Error, Warning or empty, which EditDiag uses to group failed steps. Null slots are
	 * bit numbers with no step, such as 0, 11, 30 and 35 to 61.
	 */
	static final NVPair[] setupSteps = new NVPair[65];
	static
	{        
    	setupSteps[ 1]= new NVPair("Change lock method",                     "Error");
    	setupSteps[ 2]= new NVPair("Disable always on display",              "Error");
    	setupSteps[ 3]= new NVPair("Enable location services with battery saving",   "Warning");
        setupSteps[ 4]= new NVPair("Disable Bluetooth services",             "Warning");
        setupSteps[ 5]= new NVPair("Disable Wi-Fi services",                 "Error");
        setupSteps[ 6]= new NVPair("Change auto rotate to portrait mode",    "Error");
        setupSteps[ 7]= new NVPair("Disable sound mode",       				 "Warning");
        setupSteps[ 8]= new NVPair("Disable ringtone and media volume",      "Warning");
        setupSteps[ 9]= new NVPair("Disable vibration",                      "Warning");
        setupSteps[10]= new NVPair("Disable battery optimization and app power monitor", "Error");
        // 11 is unused
        setupSteps[12]= new NVPair("Disable navigation bar hide feature",  	 "Error");
        setupSteps[13]= new NVPair("Set screen timeout to 10 minutes",       "Error");
        setupSteps[14]= new NVPair("Set in-call volume",                     "Warning");
        setupSteps[15]= new NVPair("Disable auto-answering",                 "Error");
        setupSteps[16]= new NVPair("Turn on VoLTE",                          "Warning");
        setupSteps[17]= new NVPair("Set brightness to 10%",                  "Warning");
        setupSteps[18]= new NVPair("Disable NFC/android beam",               "Warning");
        setupSteps[19]= new NVPair("Disable print service",                  "Warning");
        setupSteps[20]= new NVPair("Close all running apps",                 "");
        setupSteps[21]= new NVPair("Update profile",                         "");
        setupSteps[22]= new NVPair("Allow less secure apps to access gmail", "");
        setupSteps[23]= new NVPair("Turn on VoWiFi",                         "");
        setupSteps[24]= new NVPair("Disable OTA updates",                    "Warning");
        setupSteps[25]= new NVPair("Disable ADB authorization",            	 "Error");
        setupSteps[26]= new NVPair("Disable accidental touch protection",    "Error");
        setupSteps[27]= new NVPair("Enable accessibility services for DTA",  "");
        setupSteps[28]= new NVPair("Battery charging limit 85%",             "Warning");
        setupSteps[29]= new NVPair("Disable auto-download system updates over Wi-Fi",   "Warning");
        setupSteps[31]= new NVPair("Schedule a Reboot ",                     "Warning");
        setupSteps[32]= new NVPair("Disable Battery Charging Limit 85%",     "Warning");
        setupSteps[33]= new NVPair("Enable Premium Test Message Services",     "Warning");
        setupSteps[34]= new NVPair("Grab SIM Cards Info",     "Warning");
        setupSteps[62]= new NVPair("Disable keep Wi-Fi on during sleep",     "");
        setupSteps[63]= new NVPair("Replace Google account",                 "");
        setupSteps[64]= new NVPair("Handset initial setup (customized firmware only)",                 "");
	}
	/**
	 * Filled by the next static block, which must come after the table above because Java runs
	 * static initialisers in source order.
	 */
	static private int setupStepCount = 0;
    /**
     * Maps option position to bit number in ascending order. With the steps above it holds 35
     * entries, bits 1 to 10, 12 to 29, 31 to 34 and 62 to 64, so position 10 is bit 12 and
     * position 28 is bit 31.
     */
    static final int[] setupStepIndexes;
	static 
	{
    	// The first pass counts the defined steps so the array can be sized exactly; the second
    	// pass records each defined bit number in order.
    	for (NVPair s : setupSteps)
    	{
    	    if (s != null)
    	    {
    	        setupStepCount++;
    	    }
    	}
    	setupStepIndexes = new int[setupStepCount];
    	int cnt = 0;
    	for (int i = 0; i < setupSteps.length; i++)
    	{
    	    if (setupSteps[i] != null)
    	    {
    	        setupStepIndexes[cnt++] = i;
    	    }
    	}
	}

	/**
	 * Progress options shared by the refresh and setup dialogs; both hooks return true
	 * unconditionally.
	 */
	private static ProgressDialog.ProgressDialogOptions progressHook = new ProgressDialog.ProgressDialogOptions() 
    {
        @Override
        public boolean showProgress() 
        {
            return true;
        }
    
        @Override
        public boolean isDebugEnabled() {
            return true;
        }
    };
    

	/**
	 * Builds the layout, selects the default steps, wires the listeners and ends by starting the
	 * first refresh; only showFrame calls it.
	 */
	private UeSetupFrame(DefaultListModel<IdNamePair> modelIn, IdNamePair serverIn, TsCommandSender send)
	{
		super("Setup UE Applications");
		sender = send;
		serverModel = modelIn;
		server = serverIn;

		// The Boolean array starts as nulls; filling it with FALSE first keeps getValueAt and
		// updateBitmask, which unboxes each entry, from meeting null.
		Arrays.fill(optionModel.selectedSteps, Boolean.FALSE);  // initialize
		// Positions 0 to 18 cover bits 1 to 10 and 12 to 20, the steps from Change lock method
		// through Close all running apps.
		for (int i=0; i < 19; i++)
		    optionModel.selectedSteps[i] = true;
        // Option positions differ from bit numbers here: positions 22 to 27 are bits 24 to 29, and
        // position 25, bit 27, stays unchecked.
        optionModel.selectedSteps[22] = true;  // Disable OTA updates
        optionModel.selectedSteps[23] = true;  // Disable ADB authorization
        optionModel.selectedSteps[24] = true;  // Disable accidental touch protection
        optionModel.selectedSteps[26] = true;  // Battery charging limit 85%
        optionModel.selectedSteps[27] = true;  // Disable auto-download system updates over Wi-Fi
		// Must follow the default selections so that the bitmask text and the reboot field's
		// enabled state match them before the window shows.
		updateBitmask();
		
        JTextField tf = new JTextField();
        tf.setEditable(false);

		tsTable.getTableHeader().setReorderingAllowed(false);
		// Sorting reorders only the view; run and the models keep using model row numbers, so run
		// groups rows by server in model order.
		tsTable.setAutoCreateRowSorter(true);
		

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(topPanel,  BorderLayout.NORTH);
		this.add(splitPane,   BorderLayout.CENTER);
		this.getContentPane().add(bottomPanel,  BorderLayout.SOUTH);
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		topPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		topPanel.add(autoRefreshButton); 
        topPanel.add(Box.createHorizontalStrut(10));
        topPanel.add(allTsButton); 
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(thisTsButton); 
        topPanel.add(Box.createHorizontalStrut(25));
		topPanel.add(applyButton);
		topPanel.add(Box.createHorizontalStrut(5));
		topPanel.add( Box.createGlue());
		bottomPanel.add(statusLabel);
        
		StyleUtil.Apply(applyButton);
		StyleUtil.Apply(statusLabel);
		StyleUtil.ApplyIconBtn(new JButton[]{refreshButton});
		StyleUtil.Apply(autoRefreshButton);
		refreshButton.addActionListener(this);
		applyButton.addActionListener(this);
		autoRefreshButton.addActionListener(this);
		
        refreshButton.setToolTipText(Strings.InBoldHtml("Refresh test server information"));
        applyButton.setToolTipText(Strings.InBoldHtml("Setup all selected UEs, executes handset_setup.py on all UEs"));
        autoRefreshButton.setToolTipText(Strings.InBoldHtml("Lock other functions and automatically refresh test server information every 5 seconds"));

        // The button group makes the two scope buttons exclusive, with This TS starting selected.
        tsScopeGroup.add(allTsButton); 
        tsScopeGroup.add(thisTsButton); 
        
        StyleUtil.Apply(allTsButton);
        StyleUtil.Apply(thisTsButton);
        thisTsButton.setSelected(true);
        
        allTsButton.addActionListener(this);
        thisTsButton.addActionListener(this);

        thisTsButton.setToolTipText(Strings.InBoldHtml("Show only UEs on this TS"));
        allTsButton.setToolTipText(Strings.InBoldHtml("Show UEs on all TSs"));

		StyleUtil.Apply(selectAllBox);
        selectAllBox.setToolTipText(Strings.InBoldHtml("Toggle all selections"));
        
		tsScroll.getViewport().add(tsTable);
		
		// Vertical split with the UE table on top and the options below; the top part takes 46% of
		// any extra space on resize.
		splitPane.setLeftComponent(leftPanel);
		splitPane.setRightComponent(rightPanel);
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setDividerSize(10);
		splitPane.setResizeWeight(.46d);
		splitPane.setOneTouchExpandable(true);
        StyleUtil.Apply(titleLabel);
        titleLabel.setFont(StyleUtil.BOLD_FONT);
        titleLabel.setForeground(StyleUtil.TITLE_COLOR);
        titleLabel.setBackground(Color.LIGHT_GRAY);
        leftPanel.setBackground(Color.LIGHT_GRAY);
        refreshPanel.setBackground(Color.LIGHT_GRAY);
	    leftPanel.add(tsScroll, BorderLayout.CENTER);
        leftPanel.add(refreshPanel, BorderLayout.NORTH);
        refreshPanel.setLayout(new BoxLayout(refreshPanel, BoxLayout.X_AXIS));
	    refreshPanel.add(refreshButton);
        refreshPanel.add(Box.createHorizontalStrut(5));
        refreshPanel.add(selectAllBox);
        refreshPanel.add(titleLabel);
        selectAllBox.addActionListener(this);


		rightPanel.add(optionsPanel,  BorderLayout.NORTH);
		rightPanel.add(optionsScroll, BorderLayout.CENTER);
    	optionsScroll.getViewport().add(optionTable);
        optionsPanel.add(toggleOptionsBox);
        StyleUtil.Apply(toggleOptionsBox);
        toggleOptionsBox.setToolTipText(Strings.InBoldHtml("Toggle all options"));
        toggleOptionsBox.addActionListener(this);
        optionsPanel.add(optionsLabel);
        StyleUtil.Apply(optionsLabel);
        optionsLabel.setFont(StyleUtil.BOLD_FONT);
        optionsLabel.setForeground(StyleUtil.TITLE_COLOR);
        optionsLabel.setBackground(Color.LIGHT_GRAY);
	    optionsPanel.add(bitmaskField);
        StyleUtil.Apply(bitmaskField);
        bitmaskField.setFont(StyleUtil.BOLD_FONT);
        bitmaskField.setForeground(StyleUtil.TITLE_COLOR);
        bitmaskField.setBackground(Color.LIGHT_GRAY);
        bitmaskField.setPreferredSize(new Dimension(150, 20));
        bitmaskField.setEditable(false);
        bitmaskField.setToolTipText(Strings.InBoldHtml("Bitmask sent to TS, click button to edit directly"));
        optionsPanel.add(editBitmaskButton);
        StyleUtil.Apply(editBitmaskButton);
        editBitmaskButton.setFont(StyleUtil.BOLD_FONT);
        editBitmaskButton.setForeground(StyleUtil.TITLE_COLOR);
        editBitmaskButton.setBackground(Color.LIGHT_GRAY);
        editBitmaskButton.addActionListener(this);
        editBitmaskButton.setToolTipText(Strings.InBoldHtml("Edit the bitmask directly, value can be approx 0-13835058055290551295"));
        editBitmaskButton.setPreferredSize(new Dimension(25, 20));
        
        optionsPanel.add(retriesLabel);
        optionsPanel.add(retriesField);
        StyleUtil.Apply(retriesLabel);
        StyleUtil.Apply(retriesField);
        retriesLabel.setFont(StyleUtil.BOLD_FONT);
        retriesLabel.setForeground(StyleUtil.TITLE_COLOR);
        retriesLabel.setBackground(Color.LIGHT_GRAY);
        retriesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        retriesLabel.setToolTipText(Strings.InBoldHtml("Set the number of setup retries, 0 to 5"));
        retriesLabel.setPreferredSize(new Dimension(70, 20));
        retriesField.setToolTipText(retriesLabel.getToolTipText());
        retriesField.setPreferredSize(new Dimension(35, 20));
        // Defaults are no retries and a reboot time of 04:00, which is used only while the reboot
        // step is checked.
        retriesField.setValue(0L);
        
        optionsPanel.add(rebootLabel);
        optionsPanel.add(rebootField);
        StyleUtil.Apply(rebootLabel);
        StyleUtil.Apply(rebootField);
        rebootLabel.setFont(StyleUtil.BOLD_FONT);
        rebootLabel.setForeground(StyleUtil.TITLE_COLOR);
        rebootLabel.setBackground(Color.LIGHT_GRAY);
        rebootLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        rebootLabel.setToolTipText(Strings.InBoldHtml("Set the time of day to reboot the phone, 24hr time, 0:00 to 23:59"));
        rebootLabel.setPreferredSize(new Dimension(120, 20));
        rebootField.setToolTipText(rebootLabel.getToolTipText());
        rebootField.setPreferredSize(new Dimension(65, 20));
        rebootField.setValue("04:00");
        
		optionsPanel.setBackground(Color.LIGHT_GRAY);

		//
		// Set TS column widths and renderers
        //
		TableColumnModel tcm = tsTable.getColumnModel();

        // Columns 10 and 11, MDN and State, get no explicit width or renderer here.
        tcm.getColumn(0).setMinWidth(45);
        tcm.getColumn(0).setMaxWidth(65);
        tcm.getColumn(2).setMaxWidth(110);
        tcm.getColumn(3).setMaxWidth(110);
        tcm.getColumn(4).setMaxWidth(250);
        tcm.getColumn(5).setMaxWidth(225);
        tcm.getColumn(6).setMaxWidth(75);
        tcm.getColumn(7).setMaxWidth(110);
        tcm.getColumn(8).setMaxWidth(110);

        tcm.getColumn(0).setPreferredWidth(65);
        tcm.getColumn(1).setPreferredWidth(200);
        tcm.getColumn(2).setPreferredWidth(200);
        tcm.getColumn(3).setPreferredWidth(110);
        tcm.getColumn(4).setPreferredWidth(225);
        tcm.getColumn(5).setPreferredWidth(200);
        tcm.getColumn(6).setPreferredWidth(75);
        tcm.getColumn(7).setPreferredWidth(110);
        tcm.getColumn(8).setPreferredWidth(110);
		
        tcm.getColumn(0).setCellRenderer(cellRenderer);  // Checkbox
        tcm.getColumn(1).setCellRenderer(cellRenderer);
        tcm.getColumn(2).setCellRenderer(cellRenderer);
        tcm.getColumn(3).setCellRenderer(cellRenderer);
        tcm.getColumn(4).setCellRenderer(cellRenderer);
        tcm.getColumn(5).setCellRenderer(cellRenderer);
        tcm.getColumn(6).setCellRenderer(cellRenderer);
        tcm.getColumn(7).setCellRenderer(cellRenderer);
        tcm.getColumn(8).setCellRenderer(cellRenderer);
        tcm.getColumn(9).setCellRenderer(cellRenderer);

		optionTable.getTableHeader().setReorderingAllowed(false);
		
		//
		// Set option column renderers and widths
        //
		TableColumnModel otcm = optionTable.getColumnModel();
        // The option table has four columns, X and Option twice, so columns 0 to 3 all exist.
        otcm.getColumn(0).setCellRenderer(cellRenderer);
        otcm.getColumn(1).setCellRenderer(cellRenderer);
        otcm.getColumn(2).setCellRenderer(cellRenderer);
        otcm.getColumn(3).setCellRenderer(cellRenderer);
        // Redraws the option rows with the default selections set earlier in the constructor.
        optionModel.fireTableDataChanged();
        // Only the two checkbox columns are kept narrow; the two name columns share the remaining
        // width.
        otcm.getColumn(0).setMinWidth(15);
        otcm.getColumn(0).setMaxWidth(65);
        otcm.getColumn(2).setMinWidth(15);
        otcm.getColumn(2).setMaxWidth(65);
        otcm.getColumn(0).setPreferredWidth(25); 
        otcm.getColumn(2).setPreferredWidth(25); 
		
        //
        // setup listener for when the user makes a selection
        //
		tsTable.getSelectionModel().addListSelectionListener(this);
        
		// Starts loading server data at once; if this refresh is still running when showFrame
		// calls startRefresh, that second call returns immediately.
		startRefresh();
	} // UeSetupFrame()
    
	/**
	 * Starts a UeSetupRefreshThread unless some worker is already running, so clicks or timer
	 * ticks during a refresh or setup are dropped. It disables refresh and the scope buttons, and
	 * leaves Apply enabled only when auto-refresh is off and some row is checked. The msgs and
	 * statuses lists are handed to the thread.
	 */
	private void startRefresh()
	{
        if (worker != null) 
        {
            return;
        }
        ClientLog.log("USF.initialize");
	    ArrayList msgs = new ArrayList();
	    ArrayList statuses = new ArrayList();
        ProgressDialog pd = new ProgressDialog(tsTable, "Refresh", "Refresh Test Server Information", progressHook); 
        pd.init("Refresh Test Server Information", "Test Servers");
        if (refreshTimer.isRunning())
        {
            pd.setVisible(false);  // don't bother showing status if the refreshTimer is running
        }
	    worker = new UeSetupRefreshThread(this, "TS-UE Refresh", pd, statuses, msgs);
        refreshButton.setEnabled(false);
        allTsButton.setEnabled(false);
        thisTsButton.setEnabled(false);
        applyButton.setEnabled(!autoRefreshButton.isSelected() && tsModel.selected.contains(true));
        worker.start();
        setUpHourGlass();	 
        // Resets the divider so that the UE table gets 30% of the height each time a refresh
        // starts.
        splitPane.setDividerLocation(0.30);
	} // startRefresh()
    
    /**
     * Interrupts any running worker, detaches the timer, then clears the singleton so that
     * showFrame builds a new frame next time.
     */
    public void dispose()
    {
        if (worker != null)
        {
            worker.interrupt();
        }
        try 
        {
            refreshTimer.stop();
            refreshTimer.removeActionListener(this);
        } 
        catch (Exception e) {e.printStackTrace();}
        super.dispose();
        UeSetupFrame.instance = null;
    } // dispose()
    
	@Override
    public void actionPerformed(ActionEvent e) 
	{
		if (e.getSource() == applyButton)
		{
		    ClientLog.log("USF.startSetup");
			// A setup starts only when no worker exists; otherwise the same button offers to
			// interrupt the current worker.
			if (worker == null)
			{
			    try
			    {
			        // Throws ValidationException when retries is outside 0 to 5, which shows the
			        // message and aborts the Apply.
			        this.retriesField.getGTEandLTE("Retries", 0L, 5L);
			    }
			    catch (ValidationException ve)
			    {
	                Dialogs.ShowErrorDialog(this, ve.getMessage());
	                return;
			    }
                // The reboot time is checked only while step 31 keeps the field enabled.
                if (this.rebootField.isEnabled())
                {
                    final String t = this.rebootField.getText();
                    // Accepts one or two hour digits from 0 to 23 and exactly two minute digits:
                    // 4:00 and 23:59 pass, while 24:00 and 4:5 fail.
                    if (!t.matches("([01]?[0-9]|2[0-3])[:][0-5][0-9]"))
                    {
                        Dialogs.ShowErrorDialog(this, "Reboot time must be 24-hour HH:MM");
                        return;
                    }
                    
                    // A second check through SimpleDateFormat. The parsed hour and minute are only
                    // logged here, padded to two digits; run repeats the parse to build the value
                    // it sends.
                    final SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
                    try {
                        stf.parse(t);
                        final Calendar calendar = stf.getCalendar();
                        ClientLog.log("USF.RebootTime  H:M: " + Strings.PadDigits(calendar.get(Calendar.HOUR_OF_DAY), 2) + ":" + Strings.PadDigits(calendar.get(Calendar.MINUTE), 2));
                    } 
                    catch (final ParseException ex) {
                        ClientLog.log("USF.RebootTime Invalid : " + t + ":" + ex);
                        Dialogs.ShowErrorDialog(this, "Reboot time must be 24-hour HH:MM, " + ex);
                        return;
                    }
                }

			    // Disabling these first keeps a second Apply, refresh or scope change from
			    // starting while the setup thread is alive; run's finally block turns them back
			    // on.
			    refreshButton.setEnabled(false);
                applyButton.setEnabled(false);
                allTsButton.setEnabled(false);
                thisTsButton.setEnabled(false);
				worker = new Thread(this, "UE Setup");
				worker.start();
				setUpHourGlass();
			}			    
			else
			{
	            ClientLog.log("USF.Setup already running");
				// worker is non-null during a refresh as well as during a setup, so answering Yes
				// interrupts whichever thread is running; a setup notices the interrupt at its
				// Thread.sleep calls.
				final Boolean answer = Dialogs.ShowYesNo(this, "Would you like to stop the setups?", "Cancel Further Setups");
				if (Boolean.TRUE == answer)
				{
					worker.interrupt();
				}
			}				
		}
		else if (e.getSource() == refreshButton || e.getSource() == allTsButton || e.getSource() == thisTsButton)
        {
		    ClientLog.log("USF.refreshing");
			if (worker == null)
			{
	            startRefresh();	 
	            return;
			}
		}
		else if (e.getSource() == selectAllBox)
		{
		    ClientLog.log("USF.toggleAllTs");
            // Sets every row's checkbox to the box's state, then recomputes whether Apply is
            // enabled.
            for (int i = 0; i < tsModel.selected.size(); i++)
            {
                tsModel.selected.set(i, selectAllBox.isSelected());
            }
            tsModel.fireTableDataChanged();
		    applyButton.setEnabled(!autoRefreshButton.isSelected() && tsModel.selected.contains(true));
		}
		else if (e.getSource() == this.toggleOptionsBox)
		{
            ClientLog.log("USF.toggleAllOptions");
            // Checks or clears every step position; updateBitmask then rebuilds the bitmask text,
            // which is 0 when all are cleared.
            for (int i = 0; i < optionModel.selectedSteps.length; i++)
            {
                optionModel.selectedSteps[i] = toggleOptionsBox.isSelected();
            }
            optionModel.fireTableDataChanged();
		    updateBitmask();
		    
		}
		else if (e.getSource() == this.autoRefreshButton)
		{
		    // Entering auto-refresh disables the controls that would start other work and starts
		    // the timer; leaving it re-enables them and stops the timer.
		    ClientLog.log("USF.autoRefresh: " + autoRefreshButton.isSelected());
            allTsButton.setEnabled(!autoRefreshButton.isSelected());
            thisTsButton.setEnabled(!autoRefreshButton.isSelected());
            applyButton.setEnabled(!autoRefreshButton.isSelected() && tsModel.selected.contains(true));
            refreshButton.setEnabled(!autoRefreshButton.isSelected());
            selectAllBox.setEnabled(!autoRefreshButton.isSelected());
    		tsTable.setEnabled(!autoRefreshButton.isSelected());
		    if (autoRefreshButton.isSelected())
		    {
	            autoRefreshButton.setFont(StyleUtil.BOLD_FONT);
	            // Removing the listener before adding it keeps this frame registered only once, so
	            // each tick calls startRefresh exactly once.
	            refreshTimer.stop();
	            refreshTimer.removeActionListener(this);
	            refreshTimer.setDelay(5000);
	            // The first refresh comes after 50 ms, then one every 5000 ms.
	            refreshTimer.setInitialDelay(50);
	            refreshTimer.addActionListener(this);
	            refreshTimer.start();
		    }
		    else
		    {
	            autoRefreshButton.setFont(StyleUtil.MAIN_FONT);
	            refreshTimer.stop();
	            refreshTimer.removeActionListener(this);
		    }
		}
        else if (e.getSource() == refreshTimer)
        {
            // Timer ticks land here; startRefresh drops a tick if the previous refresh is still
            // running.
            startRefresh();
        }
		else if (e.getSource() == editBitmaskButton)
		{
            // Opens an OK/Cancel dialog on a copy of the bitmask text; the validator applies the
            // value only when it parses and lies within 0 to MAX_BITMASK.
            ClientLog.log("USF.setBitmask");
			
			final RegExTextField bitmask = new RegExTextField("[0-9]", 22);
			bitmask.setText(this.bitmaskField.getText());
			
            Dialogs.ShowOkCancelInput(this, bitmask, "Edit Bitmask Directly", new Dialogs.Validator()
            {
                @Override
                public String validateInputs()
                {
                    try
                    {
                        ClientLog.log("USF.setTo: " + bitmask.getText());                            
                        // An empty entry makes this throw NumberFormatException, which is caught
                        // below and returned as the dialog's message.
                        final BigInteger b = new BigInteger(bitmask.getText());
                        if (b.compareTo(BigInteger.ZERO) < 0 || b.compareTo(MAX_BITMASK) > 0)
                        {
                            return Strings.GTEandLTE("Bitmask", "0", MAX_BITMASK.toString());
                        }
                        
                        bitmaskField.setText(bitmask.getText());
                        // Checks each step whose bit is set. Bits that match no step are dropped
                        // when updateBitmask rebuilds the text: 2050 sets bits 1 and 11, only bit
                        // 1 has a step, so the field ends up as 2.
                        for (int i=0; i < optionModel.selectedSteps.length; i++)
                        {
                            optionModel.selectedSteps[i] = b.testBit(setupStepIndexes[i]);
                        }
                        optionModel.fireTableDataChanged();
                        updateBitmask();
                        ClientLog.log("USF.set: " + bitmaskField.getText());
                        return null;
                    }
                    catch (Exception e)
                    {
                        ClientLog.log("USF.bad: " + e);
                        return "Unknown issue with the validation of the bitmask value: " + e;
                    }
                }
            });
		}
		else
        {
		    applyButton.setEnabled(!autoRefreshButton.isSelected() && tsModel.selected.contains(true));
		}
	} // actionPerformed()

    /**
     * Shared hook for UE row selection events, for TsTableModel checkbox edits (called with null)
     * and for option checkbox edits (called with an event whose source is optionModel). Every call
     * recomputes whether Apply is enabled; only option edits rebuild the bitmask.
     */
    @Override
	public void valueChanged(ListSelectionEvent e)
	{
	    applyButton.setEnabled(!autoRefreshButton.isSelected() && tsModel.selected.contains(true));
	    if (e == null || e.getSource() != optionModel)
	    {
	        return;
	    }
	    updateBitmask();
	}
    
    /**
     * Rebuilds the decimal bitmask from the checked options: each checked position sets the bit
     * named by stepIndexes, so checking only bit 12 gives 4096. While scanning, it enables the
     * reboot label and field only when step 31 is checked and the retries field is enabled.
     */
    void updateBitmask()
    {
        final BitSet b = new BitSet();
        for (int i=0; i < optionModel.selectedSteps.length; i++)
        {
            if (optionModel.selectedSteps[i])
            {
                b.set(optionModel.stepIndexes[i]);
            }
            if (optionModel.stepIndexes[i] == 31)
            {
                rebootLabel.setEnabled(optionModel.selectedSteps[i] && retriesField.isEnabled());
                rebootField.setEnabled(rebootLabel.isEnabled());
            }
        }
        // An empty BitSet yields an empty array, which BigInteger with signum 1 reads as zero, so
        // no checked steps shows 0.
        final byte[] bytes = b.toByteArray();

        // BitSet bytes are little-endian, BigInteger expects big-endian
        for (int i=0; i < bytes.length/2; i++) 
        {
            byte temp = bytes[i];
            bytes[i] = bytes[bytes.length - i - 1];
            bytes[bytes.length - i - 1] = temp;
        }        
        // Signum 1 reads the bytes as unsigned, so a high bit never turns the value negative. For
        // example, bit 12 alone is bytes 00 10 in little-endian order, reversed to 10 00, which is
        // 4096.
        final BigInteger i = new BigInteger(1, bytes);
        bitmaskField.setText(i.toString());
    }
	

	/**
	 * Initiates the setup on each selected TS and collects the error messages returned.
	 */
    public void run()
    {
	    // Runs on the worker thread. The first pass over the UE rows fills progress 0 to 25 and
	    // groups the checked rows by server; the second pass fills 25 to 100 and sends each ready
	    // server one setup command. Once the try block is entered, the finally block hands cleanup
	    // and the result dialog back to the event thread.
	    final StringBuilder errors = new StringBuilder();
	    final ProgressDialog pDialog = new ProgressDialog(this, "Setup", "Report Setup Initiation Progress", progressHook); 
	    pDialog.init("Setup Initiation Progress", "Setup UEs");
	    boolean success = false;

        // This BitSet is used only for the log line; the bitmask actually sent is bitmaskField's
        // text, which updateBitmask and the edit dialog keep matched to the selections.
        final BitSet b = new BitSet();
        for (int i=0; i < optionModel.selectedSteps.length; i++)
        {
            if (optionModel.selectedSteps[i])
            {
                b.set(optionModel.stepIndexes[i]);
            }
        }
        final BigInteger bit, b3 = new BigInteger(bitmaskField.getText());
        bit = b3;
	    ClientLog.log("USF.setup with setup bitmask=" + bit.toString() + ": known bits " + b.toString());
	    final int retries = this.retriesField.getLong().intValue();
	    // A disabled reboot field leaves reboot null, which string concatenation sends as the word
	    // null.
	    String reboot = rebootField.isEnabled() ? this.rebootField.getText() : null;
	    if (reboot != null)
	    {
	        SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
	        try
	        {
	            stf.parse(reboot);
	            Calendar calendar = stf.getCalendar();
	            // Normalises the time to a two-digit hour and minute, so 4:00 is sent as 04:00.
	            reboot = Strings.PadDigits(calendar.get(Calendar.HOUR_OF_DAY), 2) + ":" + Strings.PadDigits(calendar.get(Calendar.MINUTE), 2);
	        }
	        catch (ParseException ex) 
	        {
	            Dialogs.ShowErrorDialog(this, "Reboot time ("+ reboot + ") must be 24-hour HH:MM, " + ex);
	            return;
	        }
	    }
	    
		try
		{
            // lastId starts at 0 and changes whenever a row's server id differs from the previous
            // row's, which closes the previous server's group.
            int i = 0, lastId = 0;
            final ArrayList<TsInfo> tsIds = new ArrayList<TsInfo>();
            final ArrayList<String> slotIds = new ArrayList<String>();
            TsInfo theTs = null;
            String slots = null;
            boolean deselect = false;
         	// Groups consecutive rows by TS id. For each TS the slot list is ";" followed by
         	// comma-separated USB slots, and it is kept only when some row of that TS was
         	// unchecked; otherwise "" stands for all UEs.
         	for (int r=0; r < tsModel.getRowCount(); r++)
        	{
             	// The short sleeps are where an interrupt from the cancel prompt surfaces, as an
             	// InterruptedException caught by the outer handler.
             	Thread.sleep(25);
             	if (pDialog.isCanceled())
             	{
             	    showError("Setup Initiation canceled");
             	    break;
             	}
             	// Progress for this pass runs from 0 to 25: row 2 of 8 gives round(50 / 8) = 6.
             	int progress = (int)Math.round(((double)r / 1 * 25) / tsModel.getRowCount());
                pDialog.update(progress);
               	int id = tsModel.tsInfos.get(r).getId();
               	if (id != lastId)
               	{
               	    // A server is added only if at least one of its rows was checked, since theTs
               	    // and slots are set only by a checked row; a server with every row unchecked
               	    // is left out entirely.
               	    if (slots != null && theTs != null)
               	    {
               	        tsIds.add(theTs);
               	        if (deselect)
               	        {
                            slotIds.add(slots);
               	        }
               	        else
               	        {
                            // A fully selected TS gets "" here, the same as after the loop, so
                            // the sent detail string means all UEs.
                            slotIds.add("");
               	        }
               	    }
               	    slots = null;
               	    lastId = id;
               	    theTs = null;
               	    deselect = false;
               	}
               	if (!tsModel.selected.get(r))
               	{
               	    // Marks the group as partial, so that its explicit slot list is sent instead
               	    // of all UEs.
               	    deselect = true;
               	    continue;  // deselected record
               	}
            	try
            	{
                    // The first checked row of a group fixes theTs and starts the slot list.
                    if (theTs == null)
                    {
                        theTs = tsModel.tsInfos.get(r);
                        if (theTs == null)
                        {
                            ClientLog.log("USF.setup failed to retrieve TS: " + lastId);
                            errors.append("\nFailed to retrieve TS info for #" + r + ":" + lastId);
                            continue;  // desired Test Server has gone away
                        }
                        slots = ";";  // start of slots
                    }
                    final String tsSlot = tsModel.ueInfos.get(r).getUsbSlotId();
                    final String setupUe = theTs.getName() + "-" + tsSlot;
                    pDialog.update(progress, setupUe);
                    // Adds a comma before every slot after the first, so checked slots 1 and 3
                    // give ;1,3.
                    if (lastId == theTs.getId())
                    {
                        if (slots.length() > 1) 
                        {
                            slots += ",";
                        }
                        slots += tsSlot;
                        ClientLog.log("USF.setup " + setupUe);
                    }
                    else
                    {
                        ClientLog.log("USF.setup failed to match TS: " + lastId);
                        errors.append("\nFailed to match TS info for #" + r + ":" + lastId + " vs " + theTs.getId());
                    }
                    // This only logs; the second pass is what actually skips servers that are not
                    // ready or have no UEs.
                    if (!theTs.getStatus().startsWith("READ") || theTs.getUes().size() == 0)
                	{
                	    ClientLog.log("USF.setup " + setupUe + " will be skipped not READY or no UEs");
                	}
            	}
            	catch (Throwable ex2)
            	{
            	    ClientLog.log("USF.setup failed: " + ex2);
            	    errors.append("\nFailed to setup row " + r + ": " + ex2);
            	    continue;
            	}
        	}
         	
         	// Closes the last group, since no change of id follows it.
         	if (slots != null && theTs != null)
         	{
         	    tsIds.add(theTs);
         	    if (deselect)
         	    {
	                slotIds.add(slots);
         	    }
         	    else
         	    {
	                slotIds.add("");
         	    }
         	}
         	
         	boolean setupInitiated = false;
        	for (i=0; i < tsIds.size(); i++)
            {
        	    Thread.sleep(50);  
        	    if (pDialog.isCanceled())
        	    {
        	        showError("Setup Initiation canceled");
        	        break;
        	    }
        	    // Progress for this pass runs from 25 to 100: server 1 of 4 gives 25 + round(75 /
        	    // 4) = 44.
        	    final int progress = 25 + (int)Math.round(((double)i / 1 * 75) / tsIds.size());
        	    pDialog.update(progress);
        	    try
        	    {
            	    final TsInfo ts = tsIds.get(i);
            	    slots = slotIds.get(i);
                	// Label for the dialog and the messages: the server name followed by the slots
                	// without the leading semicolon, or All UEs when the slot string is empty.
                	final String setupTs = ts.getName() + " - " + (slots.length() == 0 ? "All UEs" : slots.replace(";",""));
                    pDialog.update(progress, setupTs);
                    // The status must begin with READ; any other server is reported in the errors
                    // and skipped.
                    if (!ts.getStatus().startsWith("READ"))
                    {
                        ClientLog.log("USF.setup " + setupTs + " skipped not READY");
                        errors.append("\nSkipped TS '" + ts.getName() + "'  State != READY");
                        continue;  // don't initiate
                    }
                    if (ts.getUes().size() == 0)
                    {
                        ClientLog.log("USF.setup " + setupTs + " skipped no UEs");
                        errors.append("\nSkipped TS '" + ts.getName() + "'  No UEs");
                        continue;  // don't initiate
                    }
                    // Set before sending, so even a failed send counts as initiated and suppresses
                    // the No UEs message.
                    setupInitiated = true;
                    ClientLog.log("USF.setup " + setupTs + " bitmask=" + bit.toString() + ", details=" + slots + ", retries=" + retries + ", reboot@" + reboot);
                    // Command body: bitmask, then slots (";" plus slot list, or ""), then
                    // ";retries;reboot". Example: "2048;1,3;2;04:00", or "2048;2;null" for all UEs
                    // with no reboot time.
                    ServerResponse sr  = sender.sendSetup(ts.getId(), bit.toString() + slots + ";" + retries+ ";" + reboot,null);
                    sr = TsCommandSender.awaitResponse(sr);
                    if ("OK".equals(sr.getMessage()))
                    {
                        ClientLog.log("USF.setup received OK");
                        success = true;
                    }
                    else
                    {
                        // Keeps only the text before for TS when that phrase appears after the
                        // start, so Busy for TS 3 is reported as Busy.
                        final String failure = (sr.getMessage().indexOf("for TS") > 0 ? sr.getMessage().substring(0, sr.getMessage().indexOf("for TS")) : sr.getMessage());
                        ClientLog.log("USF.setup failed: " + failure);
                        errors.append("\nFailed to setup " + setupTs + ": " + failure); 
                    }
        	    }
                catch (Throwable ex2)
                {
                    ClientLog.log("USF.setup failed: " + ex2);
                    errors.append("\nFailed to setup row " + i + ": " + ex2);
                }
            }
        	if (setupInitiated)
        	{
        	    ClientLog.log("USF.setup complete");
        	    // Returning here still runs the finally block, which shows either the initiated
        	    // message or the collected errors.
        	    return;
        	}
        	// Reached when no server passed the checks, or when the run was canceled before any
        	// server was sent a command.
        	errors.append("\nNo UEs were initiated to setup");
		}
        catch (Throwable ex)
        {
            ClientLog.log("USF.setup failed: " + ex);
            showError("Failed to setup ue: " + ex);
    	}
        finally 
		{
			// success is reassigned above, so it is copied into a final local that the
			// event-thread runnable can capture.
			final boolean success2 = success;
    		SwingUtilities.invokeLater(new Runnable()
    		{
    			@Override
                public void run()
    			{
    				pDialog.dispose();

    				// Clearing worker on the event thread lets refresh, Apply and table edits,
    				// which all check it, work again.
    				worker = null;
    				cleanUpHourGlass();
    				
    				// Errors alongside at least one OK response ask the user to check the status;
    				// errors with no OK response show just the list; no errors shows the initiated
    				// dialog.
    				if (errors.length() > 0)
    				{
    				    if (success2)
    				    {
    				        showError("Refresh and check Setup Status for completion.\nBut there were errors:\n" + errors.toString());
    				    }
    				    else
    				    {
                            showError("There were errors:\n" + errors.toString());
    				    }
    				}
    				else
    				{
                        Dialogs.ShowInfoDialog(UeSetupFrame.this, "Refresh and check Setup Status for completion", "Setup(s) Initiated");
    				}
    		        refreshButton.setEnabled(true);
    		        allTsButton.setEnabled(true);
    		        thisTsButton.setEnabled(true);
    		        applyButton.setEnabled(!autoRefreshButton.isSelected() && tsModel.selected.contains(true));    			}
    		});
		}
    } // run()
    
    /**
     * Posts the error dialog to the event thread, so run can call this from the worker thread.
     */
    void showError(final String message)
    {
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
            public void run()
			{
                Dialogs.ShowErrorDialog(UeSetupFrame.this, message);
			}
		});    	
    }

    /**
     * Creates the frame on first use, 900 by 600 and centred on parent. A hidden frame is shown
     * and refreshed, while a visible one is only brought to the front.
     */
    public static void showFrame(Component parent, DefaultListModel model, IdNamePair serverIn, TsCommandSender send)
    {
        if (instance == null)
        {
            UeSetupFrame frame = new UeSetupFrame(model, serverIn, send);
            frame.setSize(900, 600);
            frame.setLocationRelativeTo(parent);
            instance = frame;
        }
        if (!instance.isVisible())
        {
            instance.setVisible(true);
            instance.startRefresh();
            return;
        }
        instance.toFront();
        instance.requestFocus();
    }

    /**
     * Hides and disposes the current frame if there is one; with none open it only clears the
     * field.
     */
    public static void close()
    {
        if (instance != null)
        {
            instance.setVisible(false);
            instance.dispose();
        }
        instance = null;
    }

	// ---------------------------------------------------------------------
	final class TsTableModel extends AbstractTableModel
	{
		List<Boolean> selected = new ArrayList<Boolean>();
		List<TsInfo> tsInfos = new ArrayList<TsInfo>();
		List<TsUeInfo> ueInfos = new ArrayList<TsUeInfo>();

        @Override
        public int getRowCount()
        {
            return ueInfos.size();  // per UE rows
        }
		
    	// Important so checkboxes work properly
        @Override
        public Class<?> getColumnClass(int column)
        {
        	if (column == 0)
        	{
        		return Boolean.class;
        	}
            return super.getColumnClass(column);
        }
		@Override
		public int getColumnCount()
        {
			return tsColumnNames.length;
		}
	    @Override
        public String getColumnName(int column) { return tsColumnNames[column]; }

	    @Override
        public boolean isCellEditable(int row, int column) 
        {
	    	// Column 4, Setup-Status, is editable only so that its status editor can open;
	    	// setValueAt stores nothing for it.
	    	if (column == 0 || column == 4)
	    	{
	    		return true;
	    	}
	    	return false;
	    }

	    @Override
        public void setValueAt(Object value, int row, int column) 
        {
	    	// Edits are ignored while a refresh or setup runs, so the lists do not change while
	    	// the worker is using them.
	    	if (worker == null)
	    	{
    			if (column == 0)
    	    	{
    				selected.set(row, (Boolean) value);
    				// null marks a row checkbox edit, so valueChanged recomputes Apply but leaves
    				// the bitmask alone.
    				valueChanged(null);
    	    	}
	    	}
	    }
	    

		//-----------------------------------------------------
	    @Override
	    public Object getValueAt(int row, int column)
	    {
	    	// Rows out of range give an empty string instead of throwing.
	    	if (row < 0 || row >= selected.size())
	    	{
	    		return "";
	    	}
	    	
			switch (column)
			{
			case 0:
			    return selected.get(row);
			case 1:
			    // Returns the TsInfo object itself rather than a string.
			    return tsInfos.get(row);
			case 2:
	    		return tsInfos.get(row).getVersion();
			case 3:
			    return ueInfos.get(row).getAppVersion();
			case 4:
		        return ueInfos.get(row).getSetupBitmaskSummary();
			case 5:
		        return ueInfos.get(row).getSerialNum();
			case 6:
		        return ueInfos.get(row).getMeid();
			case 7:
		        return ueInfos.get(row).getUsbSlotId();
			case 8:
		        return ueInfos.get(row).getManufacturer();
			case 9:
		        return ueInfos.get(row).getProduct();
			case 10:
		        return ueInfos.get(row).getMdn();
			case 11:
		        return ueInfos.get(row).getState();
			default:
				return "";
			}
	    }



	} // end class UeSetupFrame.TsTableModel



	// ---------------------------------------------------------------------
	final class OptionTableModel extends AbstractTableModel
	{
        int[] stepIndexes = setupStepIndexes;
		String[] stepNames = new String[stepIndexes.length];
        /**
         * Indexed by option position, not by bit number; stepIndexes converts one to the other.
         */
        Boolean[] selectedSteps = new Boolean[stepIndexes.length];  // checkbox

        @Override
        public int getRowCount()
        {
            // Rounds up, so 35 steps give 17 + 1 = 18 rows.
            return (stepIndexes.length / 2) + (stepIndexes.length % 2);
        }
		
    	// Important so checkboxes work properly
        @Override
        public Class<?> getColumnClass(int column)
        {
        	// The even columns, 0 and 2, are the checkbox columns.
        	if (column % 2 == 0)
        	{
        		return Boolean.class;
        	}
            return super.getColumnClass(column);
        }
		@Override
		public int getColumnCount()
        {
			return optionColumnNames.length << 1;
		}
	    @Override
        public String getColumnName(int column) { return optionColumnNames[column % 2]; }

	    @Override
        public boolean isCellEditable(int row, int column) 
        {
	    	// With an odd step count the checkbox in the last row's right half has no step behind
	    	// it, so it is not editable.
	    	if (column % 2 == 0 && optionIndex(row, column) < stepIndexes.length)
	    	{
	    		return true;
	    	}
	    	return false;
	    }

	    /**
	     * Row 3 gives position 6 in columns 0 and 1 and position 7 in columns 2 and 3.
	     */
	    private static int optionIndex(int row, int column)
	    {
            int i = row << 1;
            if (column > 1)
            {
                i++;
            }
	        return i;
	    }
	    
	    @Override
        public void setValueAt(Object value, int row, int column) 
        {
	        // Ignored while a worker runs. The event it creates has this model as its source,
	        // which tells valueChanged to rebuild the bitmask.
	        if (worker == null && column % 2 == 0)
            {
                selectedSteps[optionIndex(row, column)] = (Boolean)value;
                valueChanged(new ListSelectionEvent(this, 0,0,false));
            }
	    }
	    

		//-----------------------------------------------------
	    @Override
	    public Object getValueAt(int row, int column)
	    {
	        int i;
	    	// Also covers the empty half of the last row, which shows as blank text.
	    	if (row < 0 || row >= getRowCount() || (i=optionIndex(row, column)) >= stepIndexes.length)
	    	{
	    		return "";
	    	}

	    	
	    	switch (column % 2)
			{
			case 0:
			    return selectedSteps[i];
			case 1:
			    // Looks the name up by bit number, so position 10 shows the step at bit 12.
			    return setupSteps[stepIndexes[i]].name;
	    	default:
				if (column % 2 == 0)
			    {
			        return Boolean.FALSE;
			    }
				return "";
			}
	    }
    } // end class UeSetupFrame.OptionTableModel


	// ---------------------------------------------------------------------------------------------
	static final class StatusCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor 
	{
	    String value;
	    final JLabel label = new JLabel();
	    EditDiag editDialog;
	    private int clickThreshold = 2;

		public StatusCellEditor()
		{
			super();
	    	StyleUtil.Apply(label);
		    label.setText("Editing...");
		    label.putClientProperty("JLabel.isTableCellEditor", Boolean.TRUE);
		}
		
        @Override
        public Object getCellEditorValue()
        {
           // Reports the dialog's value, or null when no dialog has been built yet.
           if (editDialog != null)
           {
              return editDialog.getValue();
           }
           return null;
        }

        @Override
        public boolean isCellEditable(EventObject eo)
        {
		    if (eo instanceof MouseEvent)
		    {
		    	return ((MouseEvent)eo).getClickCount() >= clickThreshold;
		    }
		    else
		    {
		    	return true;
		    }
        }

        @Override
        public boolean shouldSelectCell(EventObject anEvent)
	 	{
		    if (anEvent instanceof MouseEvent)
		    {
	            MouseEvent e = (MouseEvent)anEvent;
	            // Drag events do not move the selection when editing starts.
	            return e.getID() != MouseEvent.MOUSE_DRAGGED;
		    }
			return true;
	    }


	    //----------------------------------------------------------------------------------

        @Override
        public boolean stopCellEditing()
        {
        	// Always accepts the stop; nothing is validated or written back to the model here.
        	fireEditingStopped();
			return true;
        }

        @Override
        public void cancelCellEditing()
        {
        	// Also disposes the dialog, whose dispose in turn calls stopCellEditing, so listeners
        	// receive a cancel followed by a stop.
        	fireEditingCanceled();
        	
        	if (editDialog != null)
        	{
        		editDialog.dispose();
        	}
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
        	stopCellEditing();
	    }

        @Override
        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column)
        {
        	// Any String value counts, the empty one included; values of other types get only the
        	// label and no dialog.
        	boolean isLastStatus = value == null || value == "" || value instanceof String;
        	if (isLastStatus)
        	{
            	if (editDialog != null)
            	{
            		editDialog = null;
            	}
        		// A new dialog is built on each edit, replacing the previous reference.
        		editDialog = new EditDiag(table, row, (String)value);
        		
            	editDialog.setModal(true);
            	// Showing the modal dialog later lets this method return the label first, since
            	// setVisible on a modal dialog blocks until the dialog closes.
            	SwingUtilities.invokeLater(new Runnable()
            	{
					public void run() 
					{
						editDialog.setLocationRelativeTo(label);
	            		editDialog.setVisible(true); 
					}
				});
        	}
            // The cell reads Editing... while the dialog is open.
            return label;
        };
        
        //----------------------

        final class EditDiag extends JDialog implements ActionListener
        {
        	private final DefaultListModel<String> model = new DefaultListModel<String>();
            private final LongTextField jTxtGoto = new LongTextField(3,false);
            private final JPanel jPnlButtons = new JPanel();
            private final JScrollPane jScroll = new JScrollPane();
            private final JList<String> jList = new JList<>(model);
            private final JButton jBtnOk  = new JButton("Ok");

            EditDiag(JTable parent, int  row, String value)
            {
                
                // Application-modal and owned by the table's window.
                super(SwingUtilities.getWindowAncestor(parent), "UE Setup Status", Dialog.ModalityType.APPLICATION_MODAL);
                
                setLocationRelativeTo(parent);
                
                // Status codes: empty means not available, 0 or OK means full success, and -1 or
                // IN_PROGRESS means still running; anything else is read as a decimal bitmask of
                // failed steps.
                if (value.length() == 0) 
                {
                    model.addElement("N/A");
                }
                else if ("0".equals(value) || "OK".equals(value))
                {
                    model.addElement("All selected steps executed correctly");
                }
                else if ("-1".equals(value) || "IN_PROGRESS".equals(value))
                {
                    model.addElement("Setup is in progress");
                }
                else
                {
                    if (value.startsWith("WARNINGS: "))
                    {
                        // Drops the 10-character WARNINGS: prefix together with its trailing
                        // space.
                        value = value.substring(10);
                    }
                    model.addElement("THE FOLLOWING STEPS DID NOT EXECUTE SUCCESSFULLY:");
                    // A string that is not a decimal integer makes this throw
                    // NumberFormatException out of the constructor.
                    final BigInteger b = new BigInteger(value);
                    final List<String> errors = new ArrayList<String>();
                    final List<String> warnings = new ArrayList<String>();
                    final List<String> other = new ArrayList<String>();
                    // Lists each defined step whose bit is set under its severity. For example, 18
                    // sets bits 1 and 4, which puts Change lock method under ERRORS and Disable
                    // Bluetooth services under WARNINGS. Bits with no step, and bits above 64, are
                    // not listed.
                    for (int t=1; t < setupSteps.length; t++) 
                    {
                        if (setupSteps[t] == null)
                        {
                            continue;
                        }
                        if (b.testBit(t))
                        {
                            if ("Error".equals(setupSteps[t].value))
                            {
                                errors.add(setupSteps[t].name);
                            }
                            else if ("Warning".equals(setupSteps[t].value))
                            {
                                warnings.add(setupSteps[t].name);
                            }
                            else
                            {
                                other.add(setupSteps[t].name);
                            }
                        }
                    }
                    if (errors.size() > 0)
                    {
                        model.addElement("ERRORS:");
                        for (final String err : errors) {
                            model.addElement(err);                            
                        }
                    }
                    if (warnings.size() > 0)
                    {
                        model.addElement("WARNINGS:");
                        for (final String err : warnings) {
                            model.addElement(err);                            
                        }
                    }
                    if (other.size() > 0)
                    {
                        model.addElement("INFORMATIONAL:");
                        for (final String err : other) {
                            model.addElement(err);                            
                        }
                    }
                }
                try { jbInit();
                }catch(Exception ex) {ex.printStackTrace();}
                
                pack();
                // The fixed size comes after pack, so it replaces the packed size.
                setSize(370, 200);
                // This closing handler does nothing; closing still works through the
                // DISPOSE_ON_CLOSE set in jbInit.
                this.addWindowListener(new WindowAdapter()
                {
                	
                    public void windowClosing(WindowEvent e)
                    {
                    	return;
                    }
                });
            }

    		@Override
            public void dispose()
            {
				// Each step has its own try block, so a failure while disposing the window still
				// lets editing stop.
				try 
    			{
    				super.dispose();
    			}
    			catch (Throwable ex) { ex.printStackTrace(); }
				try 
    			{
    				// Calls the enclosing editor's stopCellEditing, which tells the table to
    				// remove the Editing label.
    				stopCellEditing();
    			} 
    			catch (Throwable ex) { ex.printStackTrace(); }
            }
            
            public void actionPerformed(ActionEvent e)
            {
            	dispose();
            }
            
            public Object getValue() 
        	{
                // value here is the enclosing editor's field, not the status string passed to the
                // constructor.
                return value;
        	}
            
            //---------------------------------------------------------------------------------
            private void jbInit()
            {  
                this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                this.setResizable(false);

                this.getContentPane().setLayout(new BorderLayout());

                jPnlButtons.add(jBtnOk);
                jBtnOk.addActionListener(this);
                jScroll.getViewport().add(jList);
                getContentPane().add(jPnlButtons, BorderLayout.SOUTH);
                getContentPane().add(jScroll, BorderLayout.CENTER);
                setResizable(true);
                // The dialog ends up resizable, with a minimum size of 275 by 200.
                setMinimumSize(new Dimension(275, 200));
            }
        }
        
	}


} // end class UeSetupFrame
