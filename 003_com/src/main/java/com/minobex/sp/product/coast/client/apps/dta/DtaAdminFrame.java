/*
 * Builds an internal Swing window for administering DTAs: a top strip of icon buttons, a table of
 * DTAs, and beneath it a detail pane with one selected DTA's attributes and its running and
 * scheduled tests. Updates arrive as XML nodes in handleNotificationMessage, are parsed into a
 * DtaInfoElement and handed to updateDisplay on the event dispatch thread, which refreshes the
 * dtaStatus object and the DTA table while trying to keep the user's selection. Selection changes
 * drive valueChanged, which points the two detail models at the chosen DTA and enables buttons by
 * selection size and the MDM column. Button clicks go through actionPerformed, mostly after an
 * OK/Cancel confirmation, to the DtaAdminActions callbacks given to the constructor.
 */
package com.minobex.sp.product.coast.client.apps.dta;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.client.ConfigChangeDispatcher;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaInfo;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaSystemInfo;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaTestInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Node;

/**
 * DTA Administrator Frame
 */
@SuppressWarnings("serial")
public final class DtaAdminFrame extends SSEJInternalFrame implements ClientWindowInterface, ActionListener, ListSelectionListener
{
	/**
	 * Callbacks through which the frame hands user commands to its owner. actionPerformed maps
	 * each button to one method. createSession and openSession receive the frame's own dtaStatus
	 * object, and the three boolean setters get the on/off choice derived from which button was
	 * pressed. The remaining commands take no arguments, so the frame passes no row data to them.
	 */
	interface DtaAdminActions
	{
		void createSession(DtaSystemInfo st);
		void openSession(DtaSystemInfo st);
		void retrieveLogs();
		void recycle();
		void reboot();
		void wipeData();
		void removeDeviceOwner();
		void updateDtaApp();
		/**
		 * turnOn is true only when wifiOnButton raised the event.
		 */
		void setWifi(boolean turnOn);
		/**
		 * Receives true from the lock button and false from the unlock button.
		 */
		void setAppLock(boolean turnOn);
		void setLocation(boolean turnOn);
		void cancelAllTests();
		void logoutDtas();
		/**
		 * Called from dispose before the frame is hidden and disposed, so the owner runs this
		 * while the frame is still live.
		 */
		void	onClose();
}
	
	/**
	 * Never null: the constructor throws NullPointerException before assignment otherwise, so
	 * later calls need no null check.
	 */
	private final DtaAdminActions actions;
	
    /**
     * Static, so one value is shared by every frame; each constructor passes the current value to
     * loadIcon and stores the result back.
     */
    private static ImageIcon frameIcon = null;
    /**
     * Final, so the same object backs the frame for its whole lifetime; updateDisplay refreshes it
     * through copyFrom instead of replacing it, and valueChanged indexes its getUes() list by
     * table row.
     */
    final DtaSystemInfo dtaStatus = new DtaSystemInfo();
    
    // Table model and variables
    private DtaTableModel dtaTableModel = new DtaTableModel(dtaStatus.getUes());
    
    // data for the attribute table of the selected DTA
    private DtaAttributeTableModel attributesModel = new DtaAttributeTableModel();
    
    // data for tests for the selected DTA
    private DtaTestTableModel testsModel = new DtaTestTableModel();
  
    // Swing Components and variables
    private final BorderLayout layout = new BorderLayout();
   
    /**
     * Holds only the Close button, centered by glue in a horizontal BoxLayout; the fixed 525x40
     * sizes set its height in the SOUTH slot.
     */
    private final JPanel buttonPanel = new JPanel();
    private final JButton closeButton = new JButton("Close");
    private Component leftGlue;
    private Component rightGlue;
    
    /**
     * Uses absolute positioning (null layout, set in jbInit), so each child gets explicit bounds;
     * its preferred height of 30 is what BorderLayout.NORTH gives it.
     */
    private JPanel topPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    private JPanel headerPanel = new JPanel();
    
	protected final StyledCellRenderer cellRenderer = new StyledCellRenderer();
    private JPanel dtaDetailsPanel = new JPanel();
    private JLabel selectedDtaLabel = new JLabel("Selected DTA");
    private JSplitPane mainSplit = new JSplitPane();
    private JScrollPane attributesScroll = new JScrollPane();
    /**
     * Declared after attributesModel so the model already exists when this initializer runs;
     * testsTable and dtaTable depend on the same ordering with their models.
     */
    private JTable attributesTable = new DtaAdminTable(this, attributesModel);
    private JScrollPane dtaScroll = new JScrollPane();
	protected final JTable dtaTable = new DtaAdminTable(this, dtaTableModel);

    /**
     * The command buttons start disabled in jbInit and are switched on by valueChanged once rows
     * are selected; newButton and openButton are never disabled in this class.
     */
    private JButton recycleButton = new JButton(Icons.RECYCLE_16);
    private JButton logoutButton = new JButton(Icons.LOGOUT_16);
    private JButton retrieveLogsButton = new JButton(Icons.LOGS_16);
    private JButton cancelTestsButton = new JButton(Icons.ABORT_16);
    private JButton newButton = new JButton(Icons.NEW_ICON_16);
    private JButton openButton = new JButton(Icons.OPEN_ICON_16);
    
    private JButton rebootButton = new JButton(Icons.REBOOT_16);
    private JButton wifiOnButton = new JButton(Icons.WIFI_ON_16);
    private JButton wifiOffButton = new JButton(Icons.WIFI_OFF_16);
    private JButton lockButton = new JButton(Icons.LOCK_ICON_16);
    private JButton unlockButton = new JButton(Icons.UNLOCK_ICON_16);
    private JButton locationButton = new JButton(Icons.LOCATION_ON_16);
    private JButton removeOwnerButton = new JButton(Icons.OWNER_REM_16);
    private JButton wipeButton = new JButton(Icons.DATABASE_16);
    private JButton updateAppButton = new JButton(Icons.UPGRADE_16);
    
    /**
     * Blank until updateDisplay first writes the refresh time.
     */
    private JLabel lastUpdatedLabel = new JLabel("");
    /**
     * Keeps this initial text until updateDisplay first runs, then shows the address from the
     * latest DtaSystemInfo.
     */
    private JLabel statusLabel = new JLabel("Disconnected");

    private JLabel maxTestsLabel = new JLabel("Max Parallel Tests");
    /**
     * Set from getMaxParallelTests on each updateDisplay call.
     */
    private LongTextField maxTestsField = new LongTextField(2, false);

    private JPanel testsPanel = new JPanel();
    private JLabel testsLabel = new JLabel("Selected DTA's Tests");
    private JSplitPane detailSplit = new JSplitPane();
    private JScrollPane testsScroll = new JScrollPane();
    private JTable testsTable = new DtaAdminTable(this, testsModel);
     
    /*
     * Construct the frame
     */
    public DtaAdminFrame(DtaAdminActions actions)
    {
    	// Checked first so a frame never exists without callbacks; the field is final, so this is
    	// its only assignment.
    	if (actions == null) throw new NullPointerException("actions is null");
    	this.actions = actions;
       	AppContext.getInstance().hasPermission(19);
    	
        try {
            // Any exception from jbInit or initTables is printed below and construction still
            // completes, leaving whatever had been set up so far.
            jbInit();
            initTables();
            // Runs after jbInit, so this title replaces the one jbInit sets.
            setTitle("Landslide DTAs");
            setName("Landslide DTAs");
            setHelpTopic("help/mng/dta/dta_administration.htm", MainMenu.getInstance());
            frameIcon = loadIcon(frameIcon, "/ue_16x16.png");
            ClientLog.log("DAM.OPENED");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Component initialization
     */
    private void jbInit() 
    	throws Exception  
    {
        setClosable(true);
        setIconifiable(true);
        // These are the bounds JInternalFrame restores to from maximized, while the size and
        // preferred size below start the frame at 650x550.
        setNormalBounds(new Rectangle(5, 5, 525, 470));
        setResizable(true);
        setTitle("DTA Admin");

        setAlignmentX(Component.LEFT_ALIGNMENT);
        setPreferredSize(new Dimension(650, 550));
        setSize(new Dimension(650, 550));
        
        // The content pane takes topPanel in NORTH, the close bar in SOUTH and everything else in
        // CENTER, so only the center grows when the frame is resized.
        getContentPane().setLayout(layout);
        
        // Resize glue
        leftGlue = Box.createGlue();
        rightGlue = Box.createGlue();
        
        // Close button
        StyleUtil.Apply(closeButton);
        closeButton.setAlignmentY( Component.CENTER_ALIGNMENT);
        closeButton.setAlignmentX( Component.CENTER_ALIGNMENT);
        closeButton.setPreferredSize(new Dimension(85, 25));
        // Close is handled in actionPerformed like every other button, which logs and calls
        // dispose.
        closeButton.addActionListener(this);

        buttonPanel.setAlignmentX( Component.LEFT_ALIGNMENT);
        buttonPanel.setAlignmentY( Component.TOP_ALIGNMENT);
        buttonPanel.setMaximumSize(new Dimension(525, 40));
        buttonPanel.setMinimumSize(new Dimension(525, 40));
        buttonPanel.setPreferredSize(new Dimension(525, 40));
        buttonPanel.setSize(new Dimension(525, 40));
        buttonPanel.setToolTipText("");
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        // Equal glue on both sides of the Close button splits the spare width evenly, keeping the
        // button centered as the frame widens.
        buttonPanel.add(leftGlue, null);
        buttonPanel.add(closeButton, null);
        buttonPanel.add(rightGlue);

        getContentPane().add(topPanel, BorderLayout.NORTH);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(centerPanel, BorderLayout.CENTER);

        topPanel.setPreferredSize(new Dimension(600, 30));
        // With no layout manager, the bounds set on each child below decide placement; a child
        // left without bounds has zero size.
        topPanel.setLayout(null);
        
        centerPanel.setLayout(new BorderLayout());
        centerPanel.add(headerPanel, BorderLayout.NORTH);
        centerPanel.add(mainSplit, BorderLayout.CENTER);
        
        testsPanel.setLayout(new BorderLayout());
        testsPanel.add(testsLabel, BorderLayout.NORTH);
        testsPanel.add(testsScroll, BorderLayout.CENTER);
        
        // mainSplit puts the DTA table above detailSplit, and detailSplit puts the attributes pane
        // above the tests pane; both become vertical at the setOrientation calls further down.
        mainSplit.setLeftComponent(dtaScroll);
        mainSplit.setRightComponent(detailSplit);
        
        detailSplit.setLeftComponent(dtaDetailsPanel);
        detailSplit.setRightComponent(testsPanel);
        
        dtaDetailsPanel.setLayout(new BorderLayout());
        dtaDetailsPanel.add(attributesScroll, BorderLayout.CENTER);
        dtaDetailsPanel.add(selectedDtaLabel, BorderLayout.NORTH);

        // The 100-pixel minimums here and on dtaScroll limit how far the split dividers can be
        // dragged over these panes.
        dtaDetailsPanel.setMinimumSize(new Dimension(400, 100));
        dtaDetailsPanel.setPreferredSize(new Dimension(400, 250));

        mainSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
        detailSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
        
        dtaScroll.setMinimumSize(new Dimension(400, 100));
		dtaScroll.setViewportView(dtaTable);
        
        attributesScroll.setViewportView(attributesTable);
        
        testsScroll.setViewportView(testsTable);
        
        mainSplit.setDividerLocation(0.33);
        // A resize weight of .5 gives each pane half of any height change, e.g. growing
        // detailSplit by 100 pixels adds 50 to attributes and 50 to tests.
        detailSplit.setResizeWeight(.5);
        detailSplit.setDividerLocation(0.5);
        
        StyleUtil.Apply(selectedDtaLabel);
        selectedDtaLabel.setFont(StyleUtil.BOLD_FONT);
        
        StyleUtil.Apply(testsLabel);
        testsLabel.setFont(StyleUtil.BOLD_FONT);
        
		// Buttons sit at y 10, 25 pixels wide: recycle at 5, logout 30, cancel tests 60, logs 85,
		// then a group starting at 120 that steps by 25 (120, 145, 170, 195, 220, 245, 270), with
		// new and open at 315 and 340 and the labels from 380.
		topPanel.add(recycleButton, null);
		StyleUtil.ApplyIconBtn(recycleButton);
		recycleButton.setBounds(new Rectangle(5, 10, 25, 20));
		recycleButton.setToolTipText(Strings.InHtml("Recycle the selected DTAs (Send re-register request)"));
		recycleButton.addActionListener(this);
		recycleButton.setEnabled(false);
		
		topPanel.add(logoutButton, null);
		StyleUtil.ApplyIconBtn(logoutButton);
		logoutButton.setBounds(new Rectangle(30, 10, 25, 20));
		logoutButton.setToolTipText(Strings.InHtml("Force the selected DTAs to logout and require user to login"));
		logoutButton.addActionListener(this);
		logoutButton.setEnabled(false);
		
		topPanel.add(logoutButton, null);
		topPanel.add(cancelTestsButton);
		StyleUtil.ApplyIconBtn(cancelTestsButton);
		cancelTestsButton.setBounds(60, 10, 25, 20);
		cancelTestsButton.setToolTipText(Strings.InHtml("Cancel all pending tests on the selected DTAs"));
		cancelTestsButton.addActionListener(this);
		cancelTestsButton.setEnabled(false);
		
		topPanel.add(retrieveLogsButton, null);
		StyleUtil.ApplyIconBtn(retrieveLogsButton);
		retrieveLogsButton.setBounds(new Rectangle(85, 10, 25, 20));
		retrieveLogsButton.setToolTipText(Strings.InHtml("Retrieve the Debug Logs from the selected DTAs"));
		retrieveLogsButton.addActionListener(this);
		retrieveLogsButton.setEnabled(false);
		
		topPanel.add(rebootButton, null);
		StyleUtil.ApplyIconBtn(rebootButton);
		rebootButton.setBounds(new Rectangle(120, 10, 25, 20));
		// Tooltips in this group refer to MDM supported DTAs; valueChanged enables these buttons
		// only when at least one selected row shows YES in the MDM column.
		rebootButton.setToolTipText(Strings.InHtml("Reboot the selected MDM supported DTAs"));
		rebootButton.addActionListener(this);
		rebootButton.setEnabled(false);
		
		topPanel.add(updateAppButton, null);
		StyleUtil.ApplyIconBtn(updateAppButton);
		updateAppButton.setBounds(new Rectangle(120+25, 10, 25, 20));
		updateAppButton.setToolTipText(Strings.InHtml("Update DTA App for the selected MDM supported DTAs"));
		updateAppButton.addActionListener(this);
		updateAppButton.setEnabled(false);

		topPanel.add(wipeButton, null);
		StyleUtil.ApplyIconBtn(wipeButton);
		wipeButton.setBounds(new Rectangle(120+50, 10, 25, 20));
		wipeButton.setToolTipText(Strings.InHtml("Wipe data from the selected MDM supported DTAs"));
		wipeButton.addActionListener(this);
		wipeButton.setEnabled(false);
		
		topPanel.add(lockButton, null);
		StyleUtil.ApplyIconBtn(lockButton);
		lockButton.setBounds(new Rectangle(120+75, 10, 25, 20));
		lockButton.setToolTipText(Strings.InHtml("Lock DTA App for the selected MDM supported DTAs"));
		lockButton.addActionListener(this);
		lockButton.setEnabled(false);

		topPanel.add(unlockButton, null);
		StyleUtil.ApplyIconBtn(unlockButton);
		unlockButton.setBounds(new Rectangle(120+100, 10, 25, 20));
		unlockButton.setToolTipText(Strings.InHtml("Unlock DTA App for the selected MDM supported DTAs"));
		unlockButton.addActionListener(this);
		unlockButton.setEnabled(false);

		topPanel.add(wifiOnButton, null);
		StyleUtil.ApplyIconBtn(wifiOnButton);
		wifiOnButton.setBounds(new Rectangle(120+125, 10, 25, 20));
		wifiOnButton.setToolTipText(Strings.InHtml("Enable WIFI for the selected MDM supported DTAs"));
		wifiOnButton.addActionListener(this);
		wifiOnButton.setEnabled(false);

		topPanel.add(wifiOffButton, null);
		StyleUtil.ApplyIconBtn(wifiOffButton);
		wifiOffButton.setBounds(new Rectangle(120+150, 10, 25, 20));
		wifiOffButton.setToolTipText(Strings.InHtml("Disable WIFI for the selected MDM supported DTAs"));
		wifiOffButton.addActionListener(this);
		wifiOffButton.setEnabled(false);
	
		// Unlike the icon buttons above, new and open use StyleUtil.Apply and stay enabled, so
		// they work with nothing selected.
		newButton.setBounds(new Rectangle(315, 10, 25, 20));
		topPanel.add(newButton, null);
		StyleUtil.Apply(newButton);
		newButton.setToolTipText(Strings.InHtml("Create a new test session for the selected DTA(s)"));
		newButton.addActionListener(this);
		
		openButton.setBounds(new Rectangle(340, 10, 25, 20));
		topPanel.add(openButton, null);
		StyleUtil.Apply(openButton);
		openButton.setToolTipText(Strings.InHtml("Open a saved test session"));
	    openButton.addActionListener(this);
	    
	    topPanel.add(statusLabel, null);
	    StyleUtil.Apply(statusLabel);
	    // Status and Last Updated share x 380 and are stacked at y 4 and 17, each 13 pixels high,
	    // within topPanel's 30-pixel height.
	    statusLabel.setBounds(380, 4, 355, 13);
	    
	    topPanel.add(lastUpdatedLabel, null);
	    StyleUtil.Apply(lastUpdatedLabel);
	    lastUpdatedLabel.setBounds(380, 17, 355, 13);
	    
	    StyleUtil.Apply(maxTestsLabel);
	    StyleUtil.Apply(maxTestsField);
	    maxTestsLabel.setBounds(10, 40, 140, 20);
	    maxTestsField.setBounds(150, 40, 55, 20);
	    maxTestsField.setToolTipText(Strings.InHtml("Sets the maximum number of test cases that can execute at the same time<br/>"
	    		+ "on any given DTA.  The value will be effective only after the next<br/>"
	    		+ "registration of a DTA after the new value is saved to the TAS via<br/>"
	    		+ "the Apply button."));
	    }
    // End of jbInit

    /*
     * Registers for notifications and sets up the tables
     */
    private void initTables()
    {
        // Adds this frame as a handler with ConfigChangeDispatcher, keyed by 18; the frame
        // implements ClientWindowInterface, whose handleNotificationMessage is where parsed
        // updates enter.
        ConfigChangeDispatcher.getInstance().addHandler(18, this);

        // Column widths are set by the DtaInfo column constants, so the table model's column order has
        // to match those constants.
        dtaTable.getColumnModel().getColumn(DtaInfo.ID_IDX).setMinWidth(35);
        dtaTable.getColumnModel().getColumn(DtaInfo.ID_IDX).setMaxWidth(75);
        dtaTable.getColumnModel().getColumn(DtaInfo.ID_IDX).setPreferredWidth(55);
        dtaTable.getColumnModel().getColumn(DtaInfo.INFO_IDX).setMinWidth(55);
        dtaTable.getColumnModel().getColumn(DtaInfo.INFO_IDX).setMaxWidth(155);
        dtaTable.getColumnModel().getColumn(DtaInfo.INFO_IDX).setPreferredWidth(120);
        dtaTable.getColumnModel().getColumn(DtaInfo.IMEI_IDX).setMinWidth(55);
        dtaTable.getColumnModel().getColumn(DtaInfo.IMEI_IDX).setMaxWidth(155);
        dtaTable.getColumnModel().getColumn(DtaInfo.IMEI_IDX).setPreferredWidth(120);
        // STATE gets no minimum width and TESTS no maximum, leaving those two free to stretch
        // where the others are bounded.
        dtaTable.getColumnModel().getColumn(DtaInfo.STATE_IDX).setMaxWidth(175);
        dtaTable.getColumnModel().getColumn(DtaInfo.STATE_IDX).setPreferredWidth(75);
        dtaTable.getColumnModel().getColumn(DtaInfo.TESTS_IDX).setMinWidth(35);
        dtaTable.getColumnModel().getColumn(DtaInfo.TESTS_IDX).setPreferredWidth(75);
        dtaTable.getColumnModel().getColumn(DtaInfo.MDM_IDX).setMinWidth(55);
        dtaTable.getColumnModel().getColumn(DtaInfo.MDM_IDX).setMaxWidth(65);
        dtaTable.getColumnModel().getColumn(DtaInfo.MDM_IDX).setPreferredWidth(60);
        // Multiple selection lets one command target several DTAs; the detail tables still follow
        // only a single-row selection, as valueChanged checks.
        dtaTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // valueChanged runs for every change to the DTA table's selection model, including changes
        // made in code.
        dtaTable.getSelectionModel().addListSelectionListener(this);
        // Only the last column absorbs width changes, so the ranges set above on the other columns
        // hold when the frame is resized.
        dtaTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        // Points the model at its default DtaInfo so getValueAt has a non-null dta before any
        // selection.
        attributesModel.setAttributesDta(null);
        attributesTable.setEnabled(false);
        // Reordering is off so the name column stays at view index 0, where the width limits below
        // apply.
        attributesTable.getTableHeader().setReorderingAllowed(false);
        attributesTable.getColumnModel().getColumn(0).setMinWidth(80);
        attributesTable.getColumnModel().getColumn(0).setPreferredWidth(120);
        attributesTable.getColumnModel().getColumn(0).setMaxWidth(200);
        attributesTable.setDefaultRenderer(String.class, new StyledCellRenderer());
        dtaTable.setDefaultRenderer(String.class, new StyledCellRenderer());
        mainSplit.setDividerLocation(0.33);

        // Starts the tests model on its default DtaInfo, as for the attributes model.
        testsModel.setTestsDta(null);
        testsTable.setEnabled(false);
        testsTable.getTableHeader().setReorderingAllowed(false);
        testsTable.getColumnModel().getColumn(0).setMinWidth(80);
        testsTable.getColumnModel().getColumn(0).setPreferredWidth(120);
        testsTable.getColumnModel().getColumn(0).setMaxWidth(200);
        testsTable.setDefaultRenderer(String.class, new StyledCellRenderer());
        testsTable.setDefaultRenderer(String.class, new StyledCellRenderer());
        detailSplit.setDividerLocation(0.5);

        // Both detail tables start hidden and disabled; valueChanged shows them only while exactly
        // one DTA row is selected.
        attributesTable.setEnabled(false);
        attributesTable.setVisible(false);
        attributesTable.clearSelection();

        testsTable.setEnabled(false);
        testsTable.setVisible(false);
        testsTable.clearSelection();
    }
	    
    /**
     * Ends the frame in a fixed order: log, notify the owner through onClose, hide, then let the
     * superclass dispose. The Close button reaches onClose through this method.
     */
    public final void dispose()
    {
    	ClientLog.log("TSAssign.dispose");
    	actions.onClose();
    	setVisible(false);
    	super.dispose();
    }
    
	/**
	 * One listener serves every button: the source is compared by identity against each field and
	 * the first match wins. Destructive commands first show an OK/Cancel dialog; only log
	 * retrieval, new and open run without one.
	 */
	public final void actionPerformed(ActionEvent ev)
	{
		final Object source = ev.getSource();
		if (source == closeButton)
		{ 
			ClientLog.log("DAM.Close");
			dispose();
		}
		else if(source == newButton)
		{
			ClientLog.log("DAM.New");
			// Passes the frame's own dtaStatus, the same object updateDisplay later refreshes
			// through copyFrom.
			actions.createSession(dtaStatus);
		}
		else if(source == openButton)
	    {
				ClientLog.log("DAM.Open");
				actions.openSession(dtaStatus);
	    }
		else if(source == recycleButton)
		{
	        ClientLog.log("DAM.Recycle");
			// The dialog result is compared by reference with Boolean.TRUE, so Cancel or any other
			// return, including null, leaves the command unsent.
			if (Boolean.TRUE == Dialogs.ShowOkCancel(this, "This will send request for DTAs to automatically re-register", "Are you sure?"))
			{
				this.actions.recycle();
			}
		}
		else if(source == logoutButton)
		{
	        ClientLog.log("DAM.Logout");
			if (Boolean.TRUE == Dialogs.ShowOkCancel(this, "This will send request to force the DTAs to logout", "Are you sure?"))
			{
			this.actions.logoutDtas();
			}
		}
		else if(source == retrieveLogsButton)
		{
	        ClientLog.log("DAM.RetrieveLogs");
				// Runs without a confirmation dialog, unlike the commands around it.
				this.actions.retrieveLogs();
		}
		else if(source == cancelTestsButton)
	    {
			ClientLog.log("DAM.CancelAllTests");
			if (Boolean.TRUE == Dialogs.ShowOkCancel(this, "This will send request for DTAs to cancel all pending tests", "Are you sure?"))
    			{
				this.actions.cancelAllTests();
				}
	    }
		else if(source == rebootButton)
		{
			ClientLog.log("DAM.Reboot");
			if (Boolean.TRUE == Dialogs.ShowOkCancel(this, "This will send request to force the DTAs to reboot", "Are you sure?"))
				this.actions.reboot();
		}
		else if(source == wipeButton)
		{
			ClientLog.log("DAM.WipeData");
			if (Boolean.TRUE == Dialogs.ShowOkCancel(this, "This will send request to force the DTAs to wipe the data", "Are you sure?"))
				this.actions.wipeData();
		}
		else if(source == removeOwnerButton)
		{
			ClientLog.log("DAM.RemoveDevOwner");
			if (Boolean.TRUE == Dialogs.ShowOkCancel(this, "This will send request to force the DTAs to remove device owner", "Are you sure?"))
				this.actions.removeDeviceOwner();
		}
		else if(source == updateAppButton)
		{
			ClientLog.log("DAM.UpdateDtaApp");
			if (Boolean.TRUE == Dialogs.ShowOkCancel(this, "This will send request to force the DTAs to update DTA App", "Are you sure?"))
				this.actions.updateDtaApp();
		}
		else if(source == wifiOnButton || source == wifiOffButton)
		{
			// One branch serves both WiFi buttons: wifiOffButton gives turnOn false, the log tag
			// DAM.WiFiOff and the prompt ending in "turn off WIFI".
			final boolean turnOn = source == wifiOnButton;
			ClientLog.log(turnOn ? "DAM.WiFiOn" : "DAM.WiFiOff");
			final String action = turnOn ? "turn on WIFI" : "turn off WIFI";
			if (Boolean.TRUE == Dialogs.ShowOkCancel(this, "This will send request to force the DTAs to " + action, "Are you sure?"))
				this.actions.setWifi(turnOn);
		}
		else if(source == lockButton || source == unlockButton)
		{
			// Same pattern as WiFi: lockButton yields true and the lock prompt, unlockButton
			// yields false and the unlock prompt.
			final boolean lock = source == lockButton;
			ClientLog.log(lock ? "DAM.LockDtaApp" : "DAM.UnlockDtaApp");
			final String action = lock ? "lock DTA App" : "unlock DTA App";
			if (Boolean.TRUE == Dialogs.ShowOkCancel(this, "This will send request to force the DTAs to " + action, "Are you sure?"))
				this.actions.setAppLock(lock);
		}
		else if(source == locationButton)
		{
			ClientLog.log("DAM.LocationOn");
			boolean turnOn = source == locationButton;
			if (Boolean.TRUE == Dialogs.ShowOkCancel(this, "This will send request to force the DTAs to turn on location", "Are you sure?"))
				this.actions.setLocation(turnOn);
		}
		}

    /**
     * updateDisplay
     * - Updates the table model and the max parallel tests field
     * - Restores the previous selections where possible
     * - Updates the Last Updated and Status labels
     */
    final void updateDisplay(DtaSystemInfo st)
    {
    	// Selections are captured first because fireTableDataChanged below makes JTable drop its
    	// current selection.
    	final int selectedDtaRows[] = dtaTable.getSelectedRows();
    	final int selectedAttribRows[] = attributesTable.getSelectedRows();
    	
        // Refreshes the frame's existing dtaStatus rather than replacing it, since dtaTableModel
        // was built from it and the session callbacks receive it.
        dtaStatus.copyFrom(st);

        maxTestsField.setValue((long) st.getMaxParallelTests());
        
        // Update the table model
        dtaTableModel.fireTableDataChanged();
        

		// Restoring selection is best effort: any exception is printed and the labels below are
		// still updated.
		try
		{
	        // Highlight selected row
	        if (dtaTableModel.getRowCount() > 0)
	        {
				for(int i = 0; i < selectedDtaRows.length; i++)
				{
					// Rows that no longer exist are mapped to row 0; e.g. saved rows {3, 7}
					// against a refreshed table of 5 rows become {3, 0}. Negative entries are
					// treated the same way.
					if (selectedDtaRows[i] < 0 || selectedDtaRows[i] >= dtaTableModel.getRowCount()) selectedDtaRows[i] = 0;
				}
	        	TableUtil.UpdateSelectedRows(selectedDtaRows, dtaTable.getSelectionModel());
				// The attribute row selection is restored only when exactly one DTA row was
				// selected, the only case in which the attributes table shows a single DTA.
				if (selectedDtaRows.length == 1)
	        		TableUtil.UpdateSelectedRows(selectedAttribRows, attributesTable.getSelectionModel());
	        }
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
        
        // getLastRefreshed is read as milliseconds since the epoch by the Date constructor and
        // shown in Date's default text form.
        lastUpdatedLabel.setText("Last Updated: " + new Date(st.getLastRefreshed()));
        statusLabel.setText("Status: FB " + st.getFirebaseAddress());
    }

	/**
	 * valueChanged
	 *  - Updates the attributes and tests tables for the selected DTA
	 *  - Enables the action buttons that apply to the selection
	 */
	@Override
	public final void valueChanged(ListSelectionEvent lse)
	{
		// getSelectedRow gives the lowest selected index; details are shown only if exactly one
		// row is selected and that index lies within the getUes() list.
		int row = dtaTable.getSelectedRow();
        if (row >= 0 && dtaTable.getSelectedRowCount() == 1 && dtaStatus.getUes().size() > row)
        {
            // Both detail models take the same DtaInfo from the list, found by the table's row
            // index.
            attributesModel.setAttributesDta( dtaStatus.getUes().get( row ));
            testsModel.setTestsDta( dtaStatus.getUes().get( row ));
            
            attributesTable.setEnabled(true);
            attributesTable.setVisible(true);
            
            testsTable.setEnabled(true);
            testsTable.setVisible(true);
        }
        else
        {
            // Passing null makes each model fall back to its default DtaInfo instead of keeping
            // the previous DTA.
            attributesModel.setAttributesDta(null);
            testsModel.setTestsDta(null);
            
            attributesTable.setEnabled(false);
            attributesTable.setVisible(false);
            attributesTable.clearSelection();
            
            testsTable.setEnabled(false);
            testsTable.setVisible(false);
            testsTable.clearSelection();
        }
        
        // The four general commands need only a non-empty selection; the MDM commands below also
        // need at least one MDM row.
        final boolean selected = dtaTable.getSelectedRowCount() > 0; 
        DtaAdminFrame ap = this;
        ap.retrieveLogsButton.setEnabled( selected);
        ap.recycleButton.setEnabled( selected);
        ap.logoutButton.setEnabled( selected);
        ap.cancelTestsButton.setEnabled( selected);
        
        boolean isMdm = false;
        // Scans the selected rows and stops at the first whose MDM cell equals YES; calling equals
        // on the literal keeps a null cell from throwing. Example: rows {0, 2} with MDM values NO
        // and YES enable the MDM buttons, because one qualifying row is enough.
        for (int r  : ap.dtaTable.getSelectedRows())
        {
            if ("YES".equals(ap.dtaTable.getModel().getValueAt(r, DtaInfo.MDM_IDX)))
            {
                isMdm = true;
                break;
            }
        }
        
        ap.rebootButton.setEnabled(selected && isMdm);
        ap.removeOwnerButton.setEnabled(selected && isMdm);
        ap.wipeButton.setEnabled(selected && isMdm);
        ap.updateAppButton.setEnabled(selected && isMdm);
        ap.lockButton.setEnabled(selected && isMdm);
        ap.unlockButton.setEnabled(selected && isMdm);
        ap.wifiOnButton.setEnabled(selected && isMdm);
        ap.wifiOffButton.setEnabled(selected && isMdm);
        ap.locationButton.setEnabled(selected && isMdm);
	}
	
	/**
	 * handleNotificationMessage
	 */
	@Override
	public final void handleNotificationMessage(int type, String ip, Node node)
	{     
		// Parsing runs on the calling thread; only a true parseElement result schedules a display
		// update, and a false result or any exception (printed below) leaves the display
		// unchanged.
		try
		{
			final DtaInfoElement st = new DtaInfoElement();
			if (st.parseElement(node))
			{
	             // updateDisplay touches Swing components and dtaStatus, so it is queued onto the
	             // event dispatch thread; st is final so the Runnable can capture it.
	             SwingUtilities.invokeLater(new Runnable() {
					@Override
	                public final void run()
	                {
	                    // Exceptions in the queued update are caught here because they occur after
	                    // handleNotificationMessage has returned.
	                    try
	                    {
							updateDisplay(st.getUeTestInfo());
	                    }
	                    catch (Exception ex)
	                    {
	                        ex.printStackTrace();
	                    }
	                }
	            });
	         }
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Read-only two-column model listing one DTA's fields: column 0 holds a field name, column 1
	 * that field's value on the current DtaInfo. The row count comes from field names read once
	 * from a default DtaInfo, so it is the same for every DTA shown.
	 */
	final class DtaAttributeTableModel extends AbstractTableModel
	{
		/**
		 * When no DTA is selected this default DtaInfo is shown, so dta is never null once
		 * setAttributesDta has been called.
		 */
		private DtaInfo defaultDta = new DtaInfo();

	    private String[] columnNames = {"Attribute", "Value"};
	    /**
	     * Initialized from defaultDta, so this declaration must stay below it; the array is read
	     * once and never refreshed.
	     */
	    private String fieldNames[] = defaultDta.getFields();
	    private DtaInfo dta;
	    
	    DtaAttributeTableModel()
	    {
	        super();
	    }
	    
	    /**
	     * setAttributesDta
	     * 
	     * Sets the current dta object.  If it is null a default one will be
	     * used instead.
	     * 
	     * @param dta - dta to make current
	     */
	    final void setAttributesDta(DtaInfo dta)
	    {
            if(dta == null)
            {
                this.dta = defaultDta;
            }
            else
            {
                this.dta = dta;
            }
            // A full data change makes the table re-read every row for the new DTA.
            fireTableDataChanged();
	    }
	    
	    /**
	     * getRowCount
	     * 
	     * Gets the number of fields in the dta object
	     * 
	     * @return - number of fields in the dta object
	     */
	    @Override
	    public final int getRowCount()
	    {
	    	// Depends only on fieldNames, not on the current dta, so switching DTAs never changes
	    	// the row count.
	    	return fieldNames.length;
	    }
	    
	    /**
	     * getColumnCount
	     * 
	     * Always 2 for the 2 columns (key/name, value)
	     * 
	     * @return - Always 2 for the 2 columns (key/name, value)
	     */
	    @Override
	    public final int getColumnCount()
	    {
	    	return columnNames.length;
	    }
	    
	    /**
	     * isCellEditable
	     * 
	     * Values cannot be edited in the table.
	     * 
	     * @return - Always false
	     */
	    @Override
	    public final boolean isCellEditable(int row, int col)
	    { 
	    	// Together with the empty setValueAt, keeps the table display-only.
	    	return false;
	    }

	    /**
	     * getColumnName
	     * 
	     * Gets the name of the column - key or value
	     * 
	     * @return - column name
	     */
	    @Override
	    public final String getColumnName(int col)
	    {
	    	return columnNames[col];
	    }

	    /**
	     * getColumnClass
	     * 
	     * @return - the class of the object in the column cell
	     */
	    @Override
	    public final Class<?> getColumnClass(int col)
	    {
	    	// Defers to AbstractTableModel, which reports Object.class for each column.
	    	return super.getColumnClass(col);
	    }
	    
	    /**
	     * getValueAt
	     * 
	     * Gets the value of the specified row and column.
	     * 
	     * @param row
	     * @param col
	     * 
	     * @return - the name of the field if col is 0, the value of the
	     *         - field otherwise.
	     */
	    @Override
	    public final Object getValueAt(int row, int col)
	    {
	    	// Rows at or beyond the field-name count yield null instead of indexing past the
	    	// array.
	    	if(row < this.getRowCount())
	    	{
		    	if(col == 0)
		    	{
		    		return fieldNames[row];
		    	}
		    	else
		    	{
			        // The row index doubles as the field index for dta.getValue, so row n pairs
			        // the n-th name with the n-th value; this relies on getFields and getValue
			        // using the same order.
			        return dta.getValue(row);
		    	}
	    	}
	    	
	    	return null;
	    }
	    
	    /**
	     * setValueAt
	     * 
	     * Doesn't do anything since the values cannot be changed via the 
	     * table (this table is read only).
	     * 
	     * @param value
	     * @param row
	     * @param col
	     */
	    @Override
	    public final void setValueAt(Object value, int row, int col)
	    { }    
	}
	
	/**
	 * Read-only model listing the current DTA's running tests followed by its scheduled tests, one
	 * row per test, with columns named by DtaTestInfo.VIEWED_FIELDS.
	 */
	final class DtaTestTableModel extends AbstractTableModel
	{
		/**
		 * Fallback shown when setTestsDta receives null.
		 */
		private DtaInfo defaultDta = new DtaInfo();

	    /**
	     * Refers to the VIEWED_FIELDS array itself, so the column count and names follow that
	     * array.
	     */
	    private String[] columnNames = DtaTestInfo.VIEWED_FIELDS;
	    /**
	     * Starting with the default DtaInfo means getRowCount works before setTestsDta is first
	     * called.
	     */
	    private DtaInfo dta = defaultDta;
	    
	    DtaTestTableModel()
	    {
	        super();
	    }
	    
	    /**
	     * setTestsDta
	     * 
	     * Sets the current dta object.  If it is null a default one will be
	     * used instead.
	     * 
	     * @param dta - dta to make current
	     */
	    final void setTestsDta(DtaInfo dta)
	    {
	    	if(dta == null)
	    	{
	    		this.dta = defaultDta;
	    	}
	    	else
	    	{
	    		this.dta = dta;
	    	}
	    	// A full data change is needed because the row count can differ between DTAs.
	    	fireTableDataChanged();
	    }
	    
	    /**
	     * getRowCount
	     * 
	     * Gets the number of tests of the dta object
	     * 
	     * @return - number of tests of the dta object
	     */
	    public final int getRowCount()
	    {
	    	// The row count follows the live running and scheduled test lists of the current DTA
	    	// (running first), so it changes when those lists change.
	    	return dta.runningTests.size() + dta.scheduledTests.size();
	    }
	    
	    /**
	     * getColumnCount
	     * 
	     * @return - the number of test columns
	     */
	    public final int getColumnCount()
	    {
            return columnNames.length;
	    }
	    
	    /**
	     * isCellEditable
	     * 
	     * Values cannot be edited in the table.
	     * 
	     * @return - Always false
	     */
	    public final boolean isCellEditable(int row, int col)
	    { 
	    	return false;
	    }

	    /**
	     * getColumnName
	     * 
	     * Gets the name of the test column
	     * 
	     * @return - column name
	     */
	    public final String getColumnName(int col)
	    {
	    	return columnNames[col];
	    }

	    /**
	     * getColumnClass
	     * 
	     * @return - the class of the object in the column cell
	     */
	    public final Class<?> getColumnClass(int col)
	    {
	    	return super.getColumnClass(col);
	    }
	    
	    /**
	     * getValueAt
	     * 
	     * Gets the value of the specified row and column.
	     * 
	     * @param row
	     * @param col
	     * 
	     * @return - the value of the given column of the test in that row
	     */
	    public final Object getValueAt(int row, int col)
	    {
	    	// Worked example: with 2 running and 3 scheduled tests there are 5 rows; row 1 is
	    	// runningTests.get(1) and row 3 is scheduledTests.get(3 - 2), i.e.
	    	// scheduledTests.get(1).
	    	if(row < this.getRowCount())
	    	{
	            // The column index is passed straight to the test's getValue, so its order has to
	            // match DtaTestInfo.VIEWED_FIELDS.
	            return (row < dta.runningTests.size() ? dta.runningTests.get(row) : dta.scheduledTests.get(row - dta.runningTests.size())).getValue(col);
	    	}
	    	// Rows at or beyond the combined count return null.
	    	return null;
	    }
	    
	    /**
	     * setValueAt
	     * 
	     * Doesn't do anything since the values cannot be changed via the 
	     * table (this table is read only).
	     * 
	     * @param value
	     * @param row
	     * @param col
	     */
	    public final void setValueAt(Object value, int row, int col)
	    { 
	    	
	    }    
	}
}
