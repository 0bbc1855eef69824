/*
 * Shows a single window that lists test server UEs in a checkbox table, lets the user pick which
 * to upgrade, and sends upgrade requests per test server through a TsCommandSender. The static
 * show and close methods own the single instance. The constructor builds the layout and starts a
 * refresh, and actionPerformed routes every button, radio and timer event. The field upgradeThread
 * is shared state: a refresh worker or the upgrade run method holds it, and while it is non-null,
 * new refreshes, upgrades and table checkbox edits are refused. An upgrade targets either the
 * server default or one uploaded file, chosen from a list that UploadTask, deleteSelected and
 * loadFileList keep in step with the server.
 */
package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.FileChooserFactory;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SteFileFilter;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsUeInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Acts as its own listener for buttons, the refresh timer and list selections, and as the Runnable
 * for the upgrade worker thread. All button and timer events go through actionPerformed, which
 * compares event sources.
 */
public final class UeUpgradeFrame extends SSEJFrame implements ActionListener, Runnable, ListSelectionListener
{
	// --- Static Members ---
	
	private static UeUpgradeFrame instance = null;
	
	/**
	 * Runs once when the class is initialized, so the main menu's close-windows action closes this
	 * frame through the static close. If no frame exists yet, close only nulls instance.
	 */
	static 
	{
		MainMenu.getMainMenu().setCloseWindowsListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent ae)
			{
				close();
			}
		});
	}
	
	/**
	 * Eleven headers, one for each case 0 through 10 in UeTableModel.getValueAt; the width and
	 * renderer setup in the constructor indexes columns in this order.
	 */
	static String[] columnNames = { "Include", "TS", "TS Version", "App Version", "SN#", "MEID", "USB Slot#", "Manufacturer", "Product/Device", "MDN", "State" };

	// Refresh or upgrade worker; null when idle
	Thread upgradeThread;

	// --- Members ---

	/** Sends requests to Test Servers */
	final TsCommandSender requestSender;

	/** The UE table data model */
	final UeTableModel tableModel = new UeTableModel();

	/** The table of test server UEs */
	private final JTable table = new JTable(tableModel);
	
	/**
	 * Timer used for auto-refreshing the test server information
	 */
	private Timer refreshTimer = new Timer(0,null);
	/**
	 * Built lazily on the first add-file click and reused afterwards, so its directory and filter
	 * persist between uploads.
	 */
	private JFileChooser fileChooser = null;
	
	/**
	 * True while the table panel sits directly in the window's center; false while the split pane
	 * holding the table and the file list is shown instead.
	 */
	private boolean listPanelShown = true;
	private final StyledCellRenderer cellRenderer = new StyledCellRenderer();

	final DefaultListModel<IdNamePair> tsInfoModel;
	
	final IdNamePair sysInfo;
	
	// --- GUI Members ---
	
	/** Panel holding the table and its toolbar */
	private JPanel tablePanel = new JPanel(new BorderLayout());
	
	private JPanel rightPanel = new JPanel(new BorderLayout());

	private JPanel toolbarPanel = new JPanel();
	
	final JRadioButton thisTsButton = new JRadioButton("This TS");
	final JRadioButton allTsButton = new JRadioButton("ALL TS");
	private ButtonGroup scopeGroup = new ButtonGroup();
	private JCheckBox selectAllBox = new JCheckBox();
	/**
	 * While selected, the refresh timer calls startRefresh, and the scope, refresh, select-all,
	 * upgrade and table controls stay disabled.
	 */
	final JToggleButton autoRefreshButton = new JToggleButton("Auto-Refresh");
	
	
	private JLabel titleLabel = new JLabel(" Select Test Server UEs to upgrade");
	private JScrollPane tableScroll = new JScrollPane();
	private JPanel topPanel;
	final JButton refreshButton;
	final JButton upgradeButton;
	/* Bottom panel */
	
	private JPanel bottomPanel;
	private JLabel statusLabel;

	private JSplitPane splitPane;
	private JPanel listToolbar;
	final JRadioButton defaultRadio;
	final JRadioButton specificRadio;
	private ButtonGroup versionGroup;
	final JScrollPane listScroll;
	
	/**
	 * Names of upgrade files on the server, as returned by the file-list request; the upgrade run
	 * sends the single selected name as the upgrade id.
	 */
	private DefaultListModel<String> fileListModel;
	final JList fileList;
	final JButton addFileButton;
	final JButton removeFileButton;
	
	private JLabel specificLabel;
		
	/**
	 * Shared by every progress dialog in this frame: the user may cancel, and the dialog closes
	 * itself when done. Cancel is only polled through isCanceled, between steps of the upgrade and
	 * after the upload.
	 */
	static ProgressDialog.ProgressDialogOptions progressOptions = new ProgressDialog.ProgressDialogOptions()
	{
		@Override
		public final boolean isCancelable()
		{
			return true;
		}

		@Override
		public final boolean isAutoClose()
		{
			return true;
		}		
	};
	
	static
	{
		// Filter instance created but not used
		new FileFilter()
		{
			@Override
			public final boolean accept(final File file)
			{
				if (file.isDirectory())
				{
					return true;
				}
				
				if (file.isFile() && file.getName().endsWith(".xml"))
				{
					return true;
				}
				
				return false;
			}

			@Override
			public final String getDescription()
			{
				return "Upgrade Data (*.xml)";
			}
		};
	}
	
	/**
	 * Builds every component, lays out the toolbar, table and status panels, sets the initial
	 * enable states and starts the first refresh; show is the only caller because the constructor
	 * is private.
	 */
	private UeUpgradeFrame(DefaultListModel model, IdNamePair sysInfo, TsCommandSender requestSender)
	{
		super("Upgrade of UE Applications");
		
		new JScrollPane();
		new JScrollPane();
		topPanel = new JPanel();
		refreshButton = new JButton(Icons.RECYCLE_16);
		upgradeButton = new JButton("Upgrade");
		bottomPanel = new JPanel();
		statusLabel = new JLabel();
		splitPane = new JSplitPane();
		listToolbar = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		defaultRadio = new JRadioButton("Default");
		specificRadio = new JRadioButton("Specific");
		versionGroup = new ButtonGroup();
		listScroll = new JScrollPane();
		fileListModel = new DefaultListModel<>();
		fileList = new JList<>(fileListModel);
		addFileButton = new JButton(Icons.NEW_ICON_16);
		removeFileButton = new JButton(Icons.REMOVE_ICON_16);
		specificLabel = new JLabel("Select Specific Upgrade");
		
		this.requestSender = requestSender;
		tsInfoModel = model;
		this.sysInfo = sysInfo;
		
		JTextField whiteEdit = new JTextField();
		
		whiteEdit.setEditable(false);
		
		table.getTableHeader().setReorderingAllowed(false);
		// The row sorter reorders only the view. run walks model rows, and JTable converts view
		// rows to model rows before setValueAt, so sorting does not change which UEs are upgraded
		// or how rows are grouped by TS.
		table.setAutoCreateRowSorter(true);

		// *** 'PAGE_START' (top) The Toolbar panel ***
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(topPanel, BorderLayout.NORTH);
		
		// *** 'CENTER' The data (table), or split panel (table & specific list upgrade panel (right)) ***
		
		getContentPane().add(tablePanel, BorderLayout.CENTER);
		
		// *** 'PAGE_END' The status display panel ***
		
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);

		// *** Layout and Configure GUI components ***
		
		topPanel.setLayout(new BoxLayout(topPanel,BoxLayout.X_AXIS));
		
		topPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

		topPanel.add(autoRefreshButton);
		topPanel.add(Box.createHorizontalStrut(10));
		topPanel.add(allTsButton);
		topPanel.add(Box.createHorizontalStrut(5));
		topPanel.add(thisTsButton);
		topPanel.add(Box.createHorizontalStrut(25));
		topPanel.add(upgradeButton);
		topPanel.add(Box.createHorizontalStrut(5));
		topPanel.add(defaultRadio);
		topPanel.add(Box.createHorizontalStrut(5));
		topPanel.add(specificRadio);
		topPanel.add(Box.createGlue());

		bottomPanel.add(statusLabel);
		
		StyleUtil.Apply(upgradeButton);
		StyleUtil.Apply(statusLabel);
		StyleUtil.ApplyIconBtn(new JButton[] { refreshButton });
		StyleUtil.Apply(autoRefreshButton);
		
		refreshButton.addActionListener(this);
		upgradeButton.addActionListener(this);
		autoRefreshButton.addActionListener(this);
		
		refreshButton.setToolTipText(Strings.InBoldHtml("Refresh test server information"));
		upgradeButton.setToolTipText(Strings.InBoldHtml("Upgrade all selected UEs"));
		autoRefreshButton.setToolTipText(Strings.InBoldHtml("Lock other functions and automatically refresh test server information every 5 seconds"));

		// Ts 'scope' radio buttons
		scopeGroup.add(allTsButton);
		scopeGroup.add(thisTsButton);
		StyleUtil.Apply(allTsButton);
		StyleUtil.Apply(thisTsButton);
		// This TS is the starting scope; clicking either scope button starts a refresh.
		thisTsButton.setSelected(true);
		allTsButton.addActionListener(this);
		thisTsButton.addActionListener(this);
		
		defaultRadio.addActionListener(this);
		specificRadio.addActionListener(this);
		addFileButton.addActionListener(this);
		removeFileButton.addActionListener(this);
		removeFileButton.setEnabled(false);
		
		thisTsButton.setToolTipText(Strings.InBoldHtml("Show only UEs on this TS"));
		allTsButton.setToolTipText(Strings.InBoldHtml("Show UEs on all TSs"));
		defaultRadio.setToolTipText(Strings.InBoldHtml("Upgrade to the default version provided by the hosting test server"));
		specificRadio.setToolTipText(Strings.InBoldHtml("Upgrade using a specific (selected) file/version, loaded on the TAS"));
		addFileButton.setToolTipText(Strings.InBoldHtml("Browse to select a file to upload to the TAS"));
		removeFileButton.setToolTipText(Strings.InBoldHtml("Delete the selected file(s)"));
		
		StyleUtil.Apply(selectAllBox);
		selectAllBox.setToolTipText(Strings.InBoldHtml("Toggle all selections"));
				
		tableScroll.getViewport().add(table);

		/* add the right panel before adding the split panel */
		
		splitPane.setRightComponent(rightPanel);
		splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setDividerSize(10);
		// When the split pane resizes, 86% of any extra width goes to the table side and the rest
		// to the file list.
		splitPane.setResizeWeight( .86 );		
		splitPane.setOneTouchExpandable( true );

		StyleUtil.Apply(titleLabel);
		
		titleLabel.setFont(StyleUtil.BOLD_FONT);
		titleLabel.setForeground(StyleUtil.TITLE_COLOR);
		titleLabel.setBackground(Color.LIGHT_GRAY);
		tablePanel.setBackground(Color.LIGHT_GRAY);
		toolbarPanel.setBackground(Color.LIGHT_GRAY);
		
		tablePanel.add(tableScroll, BorderLayout.CENTER);
		tablePanel.add(toolbarPanel, BorderLayout.NORTH);
		
		toolbarPanel.setLayout(new BoxLayout(toolbarPanel,BoxLayout.X_AXIS));
		toolbarPanel.add(refreshButton);
		toolbarPanel.add(Box.createHorizontalStrut(5));
		toolbarPanel.add(selectAllBox);
		toolbarPanel.add(titleLabel);
		
		selectAllBox.addActionListener(this);
		
		rightPanel.add(listToolbar, BorderLayout.NORTH);
		rightPanel.add(listScroll,BorderLayout.CENTER);
		listScroll.getViewport().add(fileList);
		
		listToolbar.add(addFileButton);
		listToolbar.add(removeFileButton);
		listToolbar.add(Box.createHorizontalStrut(5));
		listToolbar.add(specificLabel);
		
		StyleUtil.Apply(specificRadio);
		StyleUtil.Apply(defaultRadio);
		StyleUtil.Apply(addFileButton);
		StyleUtil.Apply(removeFileButton);
		StyleUtil.Apply(specificLabel);
		
		specificLabel.setFont(StyleUtil.BOLD_FONT);
		specificLabel.setForeground(StyleUtil.TITLE_COLOR);
		
		versionGroup.add(specificRadio);
		versionGroup.add(defaultRadio);
		defaultRadio.setSelected(true);
		
		// Minimum, maximum and preferred widths for columns 0 to 8; columns 9 and 10 (MDN and
		// State) keep the default limits and absorb the remaining width.
		final TableColumnModel tcmodel = table.getColumnModel();
		{
			tcmodel.getColumn(0).setMinWidth(45);
			tcmodel.getColumn(0).setMaxWidth(65);
			tcmodel.getColumn(2).setMaxWidth(110);
			tcmodel.getColumn(3).setMaxWidth(110);
			tcmodel.getColumn(4).setMaxWidth(250);
			tcmodel.getColumn(5).setMaxWidth(225);
			tcmodel.getColumn(6).setMaxWidth(75);
			tcmodel.getColumn(7).setMaxWidth(110);
			tcmodel.getColumn(8).setMaxWidth(110);
			
			tcmodel.getColumn(0).setPreferredWidth(65);
			tcmodel.getColumn(1).setPreferredWidth(200);
			tcmodel.getColumn(2).setPreferredWidth(200);
			tcmodel.getColumn(3).setPreferredWidth(110);
			tcmodel.getColumn(4).setPreferredWidth(225);
			tcmodel.getColumn(5).setPreferredWidth(200);
			tcmodel.getColumn(6).setPreferredWidth(75);
			tcmodel.getColumn(7).setPreferredWidth(110);
			tcmodel.getColumn(8).setPreferredWidth(110);
		}

		// The styled renderer covers columns 0 through 9; column 10 keeps the table's default
		// renderer.
		tcmodel.getColumn(0).setCellRenderer(cellRenderer);
		tcmodel.getColumn(1).setCellRenderer(cellRenderer);
		tcmodel.getColumn(2).setCellRenderer(cellRenderer);
		tcmodel.getColumn(3).setCellRenderer(cellRenderer);
		tcmodel.getColumn(4).setCellRenderer(cellRenderer);
		tcmodel.getColumn(5).setCellRenderer(cellRenderer);
		tcmodel.getColumn(6).setCellRenderer(cellRenderer);
		tcmodel.getColumn(7).setCellRenderer(cellRenderer);
		tcmodel.getColumn(8).setCellRenderer(cellRenderer);
		tcmodel.getColumn(9).setCellRenderer(cellRenderer);
		
		// Keep the specific upgrades list collapsed
		splitPane.setDividerLocation(1.0);
		// Both table row selection and file list selection call valueChanged, which recomputes the
		// remove and upgrade button states.
		table.getSelectionModel().addListSelectionListener(this);
		fileList.addListSelectionListener(this);
		addFileButton.setEnabled(specificRadio.isSelected());
		removeFileButton.setEnabled(specificRadio.isSelected() && fileList.getSelectedIndices().length > 0);
		fileList.setEnabled(specificRadio.isSelected());
		listScroll.setEnabled(specificRadio.isSelected());
		// Upgrade is allowed only with auto-refresh off and either Default chosen or exactly one
		// file selected; later checks also require at least one ticked row. For example, Specific
		// with two files selected keeps the button disabled.
		upgradeButton.setEnabled(!autoRefreshButton.isSelected() && (defaultRadio.isSelected() || fileList.getSelectedIndices().length == 1));
		
		// Starts the first refresh at once. show calls startRefresh again on first display, and
		// that call returns early while this worker still holds upgradeThread.
		startRefresh();
	}
	
	/**
	 * Launches a refresh worker unless a refresh or upgrade already holds upgradeThread. It
	 * disables the refresh, upgrade and scope buttons for the worker's lifetime and hands it two
	 * empty lists, tsIds and tsInfos.
	 */
	private void startRefresh()
	{
		if(upgradeThread != null)
		{
			return;
		}
		
		ClientLog.log("UUF.initialize");
		
		final List<Integer> tsIds = new ArrayList<Integer>();
		final List<TsInfo> tsInfos = new ArrayList<TsInfo>();
		final ProgressDialog progress = new ProgressDialog(table, "Refresh", "Refresh Test Server Information", progressOptions);
		progress.init("Refresh Test Server Information", "Test Servers");
		
		// Refreshes started while the timer runs keep their progress dialog hidden, so a tick
		// every five seconds does not pop up a dialog.
		if(refreshTimer.isRunning())
		{
			progress.setVisible(false);
		}

		// UeUpgradeRefreshThread is expected to clear upgradeThread when it finishes. Until it
		// does, later refresh calls return early.
		upgradeThread = new UeUpgradeRefreshThread(this, "TS-UE Refresh", progress, tsIds, tsInfos);
		
		refreshButton.setEnabled(false);
		upgradeButton.setEnabled(false);
		allTsButton.setEnabled(false);
		thisTsButton.setEnabled(false);
		
		upgradeThread.start();
		
		setUpHourGlass();

		// Keep the specific upgrades list collapsed
		splitPane.setDividerLocation(1.0);
	}

	/**
	 * Interrupts any running worker, stops the timer and detaches this frame from it so no tick
	 * arrives after disposal, then clears the singleton so show builds a new frame.
	 */
	public final void dispose()
	{
		if(upgradeThread != null)
		{
			upgradeThread.interrupt();
		}
		
		try
		{
			refreshTimer.stop();
			refreshTimer.removeActionListener(this);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		super.dispose();
		instance = null;
	}
	
	/**
	 * Checks the event source in order. Any source not matched earlier, which includes the Default
	 * and Specific radios, falls through to the layout swap and enable-state update at the end.
	 */
	@Override
	public final void actionPerformed(final ActionEvent event) 
	{
		if (event.getSource() == upgradeButton)
		{
			// Starts the upgrade worker only when nothing else holds upgradeThread, and locks
			// every mode and file control first; run re-enables them on the event thread when it
			// finishes.
			if(upgradeThread == null)
			{
				refreshButton.setEnabled(false);
				upgradeButton.setEnabled(false);
				allTsButton.setEnabled(false);
				thisTsButton.setEnabled(false);
				defaultRadio.setEnabled(false);
				specificRadio.setEnabled(false);
				addFileButton.setEnabled(false);
				removeFileButton.setEnabled(false);
				
				upgradeThread = new Thread(this, "UE Upgrader");
				upgradeThread.start();
				
				setUpHourGlass();
			}
			else
			{
				ClientLog.log("UUF.Upgrade already running");
				
				// A click while an upgrade is busy offers to stop it. The interrupt makes the next
				// Thread.sleep in run throw InterruptedException. Those sleeps sit outside the
				// per-row try blocks, so the exception reaches the outer catch and ends both
				// passes.
				Boolean value = Dialogs.ShowYesNo(this, "Would you like to stop the upgrades?", "Cancel Further Upgrades");
				
				if (Boolean.TRUE == value)
				{
					upgradeThread.interrupt();
				}
			}
			return;
		}
		else if (event.getSource() == refreshButton || event.getSource() == allTsButton || event.getSource() == thisTsButton)
		{
			// Manual refresh and scope changes are ignored while any worker holds upgradeThread.
			if(upgradeThread == null)
			{
				startRefresh();
			}
			return;
		}
		else if (event.getSource() == selectAllBox)
		{
			// Sets every row's tick to the box state directly in the model list, bypassing
			// setValueAt, then repaints all rows.
			for (int i = 0; i < tableModel.selections.size(); i++)
			{
				tableModel.selections.set(i, selectAllBox.isSelected());
			}
			
			tableModel.fireTableDataChanged();
			return;
		}
		else if (event.getSource() == autoRefreshButton)
		{
			allTsButton.setEnabled(!autoRefreshButton.isSelected());
			thisTsButton.setEnabled(!autoRefreshButton.isSelected());
			upgradeButton.setEnabled(!autoRefreshButton.isSelected() && tableModel.selections.contains(true) && (defaultRadio.isSelected() || fileList.getSelectedIndices().length == 1));
			refreshButton.setEnabled(!autoRefreshButton.isSelected());
			selectAllBox.setEnabled(!autoRefreshButton.isSelected());
			table.setEnabled(!autoRefreshButton.isSelected());
			
			if (autoRefreshButton.isSelected())
			{
				autoRefreshButton.setFont(StyleUtil.BOLD_FONT);
				
				// The listener is removed before it is added, so repeated toggles never register
				// this frame twice, which would double each tick. The first tick comes after 50 ms
				// and then every 5000 ms; each tick arrives here with refreshTimer as its source.
				refreshTimer.stop();
				refreshTimer.removeActionListener(this);
				refreshTimer.setDelay(5000);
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
			return;
		}
		else if (event.getSource() == refreshTimer)
		{
			// periodic auto-refresh
			startRefresh();
			return;
		}
		else if (event.getSource() == addFileButton)
		{
			// The hourglass set here is cleared when the chooser is cancelled, or by UploadTask on
			// each outcome of the upload.
			setUpHourGlass();
			
			if (fileChooser == null)
			{
				fileChooser = FileChooserFactory.create(this, "UUM", new UploadFileApprover());
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
				fileChooser.setApproveButtonText("Upload");
				fileChooser.setApproveButtonMnemonic('U');
				fileChooser.setApproveButtonToolTipText("Upload the selected UE Application upgrade file to TAS");
				fileChooser.rescanCurrentDirectory();
				fileChooser.setDialogTitle("Select UE App Upgrade to Upload to TAS");
				fileChooser.setAcceptAllFileFilterUsed(false);
				// Only .uea files are listed; UploadFileApprover repeats the extension check for
				// names typed by the user.
				fileChooser.addChoosableFileFilter(new SteFileFilter("uea"));
				fileChooser.setSelectedFile(new File(""));
			}

			if(this.isVisible())
			{
				if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				{
					ClientLog.log("UUF.upload: " + fileChooser.getSelectedFile());
					// The upload runs on its own thread so the event thread, which called this
					// handler, is not blocked during the transfer.
					UploadTask task = new UploadTask(fileChooser.getSelectedFile());
					new Thread(task).start();
					return;
				}
				else
				{
					cleanUpHourGlass();
					return;
				}
			}
			return;
		}
		else if (event.getSource() == removeFileButton)
		{
			deleteSelected();
			return;
		}
		else if (specificRadio.isSelected())
		{
			// Switching to Specific moves the table panel into the left side of the split pane and
			// puts the split pane in the center; validate re-lays out the window after the swap.
			if (listPanelShown == true)
			{
				listPanelShown = false;
				remove(tablePanel);
				
				add(splitPane, BorderLayout.CENTER);
				splitPane.setLeftComponent(tablePanel);
				
				validate();
				splitPane.validate();
				tablePanel.validate();
			}
		}
		else
		{
			// Switching back to Default removes the split pane, detaches the table panel from it
			// and returns the table panel to the center.
			if (listPanelShown == false)
			{
				remove(splitPane);
				splitPane.setLeftComponent(null);
				
				add(tablePanel, BorderLayout.CENTER);
				validate();
				tablePanel.validate();
				listPanelShown = true;
			}
		}
		
		// Enable states follow the version mode: the file controls work only in Specific mode, and
		// remove also needs at least one selected file.
		addFileButton.setEnabled(specificRadio.isSelected());
		removeFileButton.setEnabled(specificRadio.isSelected() && fileList.getSelectedIndices().length > 0);
		fileList.setEnabled(specificRadio.isSelected());
		listScroll.setEnabled(specificRadio.isSelected());
		upgradeButton.setEnabled(!autoRefreshButton.isSelected() && tableModel.selections.contains(true) && (defaultRadio.isSelected() || fileList.getSelectedIndices().length == 1));
	}
	
	/**
	 * Ignores its event argument, which is why setValueAt can call it with null after a checkbox
	 * edit. Remove follows the add button's enabled state, which is on only in Specific mode
	 * outside an upgrade, and also needs at least one selected file.
	 */
	@Override
	public final void valueChanged(final ListSelectionEvent arg0)
	{
		removeFileButton.setEnabled(addFileButton.isEnabled() && fileList.getSelectedIndices().length > 0);
		upgradeButton.setEnabled(!autoRefreshButton.isSelected() && tableModel.selections.contains(true) && (defaultRadio.isSelected() || fileList.getSelectedIndices().length == 1));
	}
	
	/**
	 * Fetches the server's upgrade file names and, on code 200, rebuilds the list while keeping
	 * earlier selections by name. On any other code the list is left unchanged and an error dialog
	 * is shown. Example: with a.uea selected and a new list [b.uea, a.uea], index 1 is reselected.
	 */
	final void loadFileList()
	{
		List<String> files = new ArrayList<>();
		// The cast gives the null argument the ResponseMessageInterface type. parseFileList fills
		// files and returns the response whose code decides success.
		ServerResponse resp = requestSender.requestFileList((ResponseMessageInterface) null);
		resp = requestSender.parseFileList(resp, files);
		
		if (resp.getCode() == 200)
		{
			// The selected names are captured before removeAllElements, which also clears the
			// selection.
			final List<String> oldItems = fileList.getSelectedValuesList();
			List<Integer> reselect = new ArrayList<>();
			fileListModel.removeAllElements();
			
			for (String file : files)
			{
				fileListModel.addElement(file);			
				
				if (oldItems.contains(file))
				{
					reselect.add(fileListModel.size() - 1);
				}
			}
			
			int[] selectedIndices = new int[reselect.size()];
			
			for (int i = 0; i < selectedIndices.length; i++)
			{
				selectedIndices[i] = reselect.get(i);
			}
			
			fileList.setSelectedIndices(selectedIndices);
			
			// The label reads None Available when the server returned no files, so Specific mode
			// shows why nothing can be chosen.
			if (!fileListModel.isEmpty())
			{
				specificLabel.setText("Select Specific Upgrade");
			}
			else
			{
				specificLabel.setText("None Available");
			}
		}
		else
		{
			ClientLog.log("UUF.error sending list uea request " + resp.toString());
			Dialogs.ShowErrorDialog(this, "Failed to retrieve UE Upgrades: " + resp.toString());
		}
	}
	
	/**
	 * Upgrade worker working in two passes over the table model. The first pass groups adjacent
	 * rows by TS id and joins the USB slot ids of ticked rows into one parameter per TS. The
	 * second pass sends one upgrade request per queued TS. Errors are collected and shown once at
	 * the end.
	 */
	public final void run()
	{
		final ProgressDialog progress = new ProgressDialog(this, "Upgrade", "Report Upgrade Initiation Progress", progressOptions);
		progress.init("Upgrade Initiation Progress", "Upgrade UEs");
		final StringBuilder errors = new StringBuilder();

		try
		{
			ArrayList<TsInfo> revisitList = new ArrayList<>();
			ArrayList<String> slots = new ArrayList<>(); 

			int currentTsId = 0;
			TsInfo currentInfo = null;
			String param = null;
			boolean paramValid = false;

			// Rows are walked in model order, so a TS whose rows are not adjacent forms more than
			// one group and gets more than one request.
			for (int row = 0; row < tableModel.getRowCount(); row++)
			{
				Thread.sleep(25);

				if (progress.isCanceled())
				{
					showError("Upgrade Initiation canceled");
					break;
				}
				
				// The first pass covers 0-25% of the progress
				int overallPercent = (int) Math.round(((double) row * 25) / (double) tableModel.getRowCount());
				// For example, row 10 of 40 rows gives round(250 / 40) = round(6.25) = 6 percent.
				progress.update(overallPercent);

				// A row of a different TS starts a new group
				int id = tableModel.tsInfos.get(row).getId();
				// When the TS id changes, the previous group is appended to revisitList and slots
				// at the same time, which keeps the two lists parallel for the second pass.
				if (id != currentTsId)
				{
					// Store the previous TS and its UE parameter, if any UE was selected there
					if (param != null && currentInfo != null)
					{
						revisitList.add(currentInfo);

						if (paramValid)
						{
							slots.add(param);
						}
						else
						{
							slots.add("");
						}
					}

					// Reset for the new TS
					param = null;
					currentTsId = id;
					currentInfo = null;
					paramValid = false;
				}

				// Unticked rows contribute no slot id to the parameter.
				if (!tableModel.selections.get(row))
				{
					paramValid = true;
					continue;
				}

				try
				{
					// The TsInfo of the first ticked row in a group becomes currentInfo, and param
					// starts as a lone semicolon; a group with no ticked row keeps param null and
					// is never queued.
					if (currentInfo == null)
					{
						currentInfo = tableModel.tsInfos.get(row);

						if (currentInfo == null)
						{
							// No TS info for this row
							ClientLog.log("UUF.upgrade failed to retrieve TS: " + currentTsId);
							errors.append("\nFailed to retrieve TS info for #" + row + ":" + currentTsId);
							continue;
						}

						// First selected UE on this TS, so start the parameter string
						param = ";";
					}

					String slotId = tableModel.ueInfos.get(row).getUsbSlotId();

					final String heading = currentInfo.getName() + "-" + slotId;
					progress.update(overallPercent, heading);

					// Example: ticked slots 2 and 5 on one TS build param as ';' then ';2' then
					// ';2,5'. The length test skips the comma for the first slot because ';' has
					// length 1.
					if (currentTsId == currentInfo.getId())
					{
						if (param.length() > 1)
						{
							// This is at least the second UE selection on this TAS
							param += ",";
						}

						// "cat" the new UE (ID) to the command parameters for this TAS
						param += slotId;
						ClientLog.log("UUF.upgrade " + heading);
					}
					else
					{
						// The row's TS does not match the current TS
						ClientLog.log("UUF.upgrade failed to match TS: " + currentTsId);
						errors.append("\nFailed to match TS info for #" + row + ":" + currentTsId + " vs " + currentInfo.getId());
					}

					// This readiness check only logs and moves on, because the slot is already in
					// param; the second pass repeats the check before sending.
					if (!currentInfo.getStatus().startsWith("READ") || currentInfo.getUes().size() == 0)
					{
						ClientLog.log("UUF.upgrade " + heading + " will be skipped not READY or no UEs");
						continue;
					}
				}
				catch (Throwable ex)
				{
					// A failure on one row is recorded in errors, and the loop continues with the
					// next row.
					ClientLog.log("UUF.upgrade failed: " + ex);
					errors.append("\nFailed to upgrade row " + row + ": " + ex);
				}
			}

			// Queues the last group, which no later change of TS id would otherwise queue.
			if (param != null && currentInfo != null)
			{
				revisitList.add(currentInfo);

				if (paramValid)
				{
					slots.add(param);
				}
				else
				{
					slots.add("");
				}
			}

			for (int index = 0; index < revisitList.size(); index++)
			{
				Thread.sleep(50);
				
				if (progress.isCanceled())
				{
					showError("Upgrade Initiation canceled");
					break;
				}
				
				// The second pass covers 25-100% of the progress
				int overallPercent = 25 + (int) Math.round(((double) index * 75) / (double) revisitList.size());
				// For example, index 1 of 4 queued TSs gives 25 + round(75 / 4) = 25 +
				// round(18.75) = 44 percent.
				progress.update(overallPercent);
				
				try
				{
					TsInfo tsInfo = revisitList.get(index);
					String uesToUpgrade = slots.get(index);

					final String heading = tsInfo.getName() + "-" + uesToUpgrade;
					progress.update(overallPercent, heading);

					// A TS whose status does not start with READ, or that lists no UEs, gets no
					// request.
					if (!tsInfo.getStatus().startsWith("READ") || tsInfo.getUes().size() == 0)
					{
						ClientLog.log("UUF.upgrade " + heading + " skipped not READY or no WLANs");
						continue;  // no/busy TS
					}

					String upgradeId = "";

					// In Specific mode the selected file name is prefixed: with file x.uea and
					// slots ';2,5' the request parameter is 'x.uea;2,5', while Default mode sends
					// just ';2,5'. A semicolon is inserted only when the slot string lacks its
					// leading one, as with an empty string.
					if (specificRadio.isSelected() && fileList.getSelectedIndex() >= 0)
					{
						upgradeId = fileListModel.get(fileList.getSelectedIndex());

						if (!uesToUpgrade.startsWith(";"))
							upgradeId += ";";
					}

					ClientLog.log("UUF.upgrade " + heading + " details=" + uesToUpgrade);
					// The reply from awaitResponse counts as success only with code 200 and the
					// message OK; any other reply adds a line to errors.
					ServerResponse resp = requestSender.upgradeUe(tsInfo.getId(), upgradeId + uesToUpgrade, null);
					resp = TsCommandSender.awaitResponse(resp);
					
					if (resp.getCode() == 200)
					{
						if ("OK".equals(resp.getMessage()))
						{
							ClientLog.log("UUF.upgrade received OK");
						}
						else
						{
							ClientLog.log("UUF.upgrade failed: " + resp.getMessage());
							errors.append("\nFailed to upgrade " + heading + ": " + resp.getMessage());
						}
					}
					else
					{
						ClientLog.log("UUF.upgrade failed: " + resp.getMessage());
						errors.append("\nFailed to upgrade " + heading + ": " + resp.getMessage());
					}
				}
				catch (Throwable ex)
				{
					ClientLog.log("UUF.upgrade failed: " + ex);
					errors.append("\nFailed to upgrade row " + index + ": " + ex);
				}
			}
			
			ClientLog.log("UUF.upgrade complete");
		}
		catch (Throwable ex)
		{
			ClientLog.log("UUF.upgrade failed: " + ex);
			showError("Failed to upgrade ue: " + ex);
		}
		finally
		{
			// Runs on the event thread whatever happened: it releases upgradeThread so refreshes
			// and edits resume, reports the errors or a completion note, and restores the control
			// states that the upgrade click disabled.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					progress.dispose();
					upgradeThread = null;
					cleanUpHourGlass();
					
					if (errors.length() > 0)
					{ 	
						showError("There were errors:\n" + errors.toString());
					}
					else
					{
						Dialogs.ShowInfoDialog(UeUpgradeFrame.this, "Refresh statuses and check UE App Version for completion", "Upgrade(s) Initiated");
					}
					
					refreshButton.setEnabled(true);
					allTsButton.setEnabled(true);
					thisTsButton.setEnabled(true);
					defaultRadio.setEnabled(true);
					specificRadio.setEnabled(true);
					addFileButton.setEnabled(specificRadio.isSelected());
					removeFileButton.setEnabled(specificRadio.isSelected() && fileList.getSelectedIndices().length > 0);
					fileList.setEnabled(specificRadio.isSelected());
					listScroll.setEnabled(specificRadio.isSelected());
					upgradeButton.setEnabled(!autoRefreshButton.isSelected() && tableModel.selections.contains(true) && (defaultRadio.isSelected() || fileList.getSelectedIndices().length == 1));
				}	
			});
		}
	}
	
	/**
	 * Posts the dialog to the event thread, so run can report errors from its worker thread.
	 */
	final void showError(final String msg)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				Dialogs.ShowErrorDialog(UeUpgradeFrame.this, msg);
			}
		});
	}
	
	/**
	 * Asks once for confirmation, then deletes each selected file in turn. A failed delete shows
	 * its own error dialog but does not stop the rest, and only the names deleted successfully are
	 * reported at the end.
	 */
	private void deleteSelected()
	{
		List<String> selected = fileList.getSelectedValuesList();
		
		if (selected.size() > 0)
		{
			Boolean value = Dialogs.ShowYesNo(this, "Are you sure you want to delete " + selected.size() + " selected file(s) from the Server?", "Delete File(s)");
			
			if (Boolean.TRUE == value)
			{
				StringBuilder deletedFiles = new StringBuilder();
				
				for (String file : selected)
				{
					ClientLog.log("UUF.delete" + file);
					boolean ok = false;
					ServerResponse resp = requestSender.deleteFile(file, null);
					resp = TsCommandSender.awaitResponse(resp);
					
					if (resp.getCode() == 200)
					{
						ClientLog.log("UUF.deleted");
						ok = true;
					}
					else
					{
						ClientLog.log("UUF.error " + resp.getMessage());
						Dialogs.ShowErrorDialog(this, "Error deleting the file: " + resp.getMessage());
					}
					
					if (ok)
					{
						deletedFiles.append(file).append('\n');
					}
				}
				
				// The list is reloaded even when every delete failed, so it matches what the
				// server now reports.
				loadFileList();
				
				if (deletedFiles.length() > 0)
				{
					Dialogs.ShowInfoDialog(this, "File(s) deleted:\n" + deletedFiles, "Confirmation");
				}
			}
		}
	}
	
	// --- Static methods ---
	
	public static void show(final Component parent, final DefaultListModel model, final IdNamePair sysInfo, final TsCommandSender requestSender)
	{
		// Creates the frame on first use, sized 900 by 350 and placed relative to parent; later
		// calls reuse it while it exists.
		if(instance == null)
		{
			instance = new UeUpgradeFrame(model, sysInfo, requestSender);
			
			instance.setSize(900, 350);
			instance.setLocationRelativeTo(parent);
		}
		
		// A hidden frame is shown and refreshed; a visible one is only brought to the front and
		// focused.
		if (!instance.isVisible())
		{
			instance.setVisible(true);
			instance.startRefresh();
		}
		else
		{
			instance.toFront();
			instance.requestFocus();
		}
	}
	
	/**
	 * Hides and disposes the current frame. dispose already nulls instance, and the final
	 * assignment also covers the case where no frame existed.
	 */
	public static void close()
	{
		if(instance != null)
		{
			instance.setVisible(false);
			instance.dispose();
		}
		
		instance = null;
	}
	
	/**
	 * Holds three parallel lists indexed by model row: the tick state, the row's TsInfo and its
	 * TsUeInfo. The row count comes from ueInfos while getValueAt checks bounds against
	 * selections, so all three must keep the same length.
	 */
	final class UeTableModel extends AbstractTableModel
	{
		List<Boolean> selections = new ArrayList<>();
		List<TsInfo> tsInfos = new ArrayList<>();
		List<TsUeInfo> ueInfos = new ArrayList<>();
		
		private UeUpgradeFrame owner;
		
		UeTableModel()
		{
			owner = UeUpgradeFrame.this;
		}
		
		public final int getRowCount() 
		{
			return ueInfos.size();
		}

		/**
		 * Declaring Boolean for column 0 lets JTable use its checkbox editor for the Include
		 * column; every other column uses the default class.
		 */
		public final Class getColumnClass(final int cellIndex)
		{
			if (cellIndex == 0)
			{
				return Boolean.class;
			}
			
			return super.getColumnClass(cellIndex);
		}
		
		public final int getColumnCount() 
		{
			return columnNames.length;
		}
		
		public final String getColumnName(final int col)
		{
			return columnNames[col];
		}
		
		public final boolean isCellEditable(final int row, final int col)
		{
			if (col == 0)
			{
				return true;
			}
			
			return false;
		}
		
		/**
		 * Table edits to the ticks are dropped while a refresh or upgrade holds upgradeThread. An
		 * accepted edit calls valueChanged to update the upgrade button.
		 */
		public final void setValueAt(final Object value, final int row, final int col)
		{
			if (owner.upgradeThread == null && col == 0)
			{
				selections.set(row, (Boolean) value);
				owner.valueChanged(null);
			}
		}
		
		/**
		 * Out-of-range rows and unknown columns yield an empty string. Column 1 returns the TsInfo
		 * object itself rather than a string.
		 */
		public final Object getValueAt(final int rowIndex, final int cellIndex)
		{
			if(rowIndex >= 0 && rowIndex < selections.size()) 
			{
				switch (cellIndex)
				{
				case 0:  return selections.get(rowIndex);
				case 1:  return tsInfos.get(rowIndex);
				case 2:  return tsInfos.get(rowIndex).getVersion();
				case 3:  return ueInfos.get(rowIndex).getAppVersion();
				case 4:  return ueInfos.get(rowIndex).getSerialNum();
				case 5:  return ueInfos.get(rowIndex).getMeid();
				case 6:  return ueInfos.get(rowIndex).getUsbSlotId();
				case 7:  return ueInfos.get(rowIndex).getManufacturer();
				case 8:  return ueInfos.get(rowIndex).getProduct();
				case 9:  return ueInfos.get(rowIndex).getMdn();
				case 10: return ueInfos.get(rowIndex).getState();
				default: return "";
				}
			}
			
			return "";
		}
	}
	
	/**
	 * Checked by the file chooser before it accepts a choice; returning false rejects the choice
	 * after an error dialog is shown.
	 */
	final class UploadFileApprover implements SSEJFileChooser.Approver
	{
		private UploadFileApprover()
		{
		}
		
		public final boolean approve(final JFileChooser fc) 
		{
			// Get the file path entered/selected
			String path = fc.getSelectedFile().getAbsolutePath();
			// create a file using the current path
			File file = new File(path);
			
			// If the user selected a file, that file is valid if the extension is uea
			// Otherwise check again for the file with the uea extension:
			// 1 -- if a uea file exists, then select the file
			// 2 -- if the path is a directory then change to that directory
			// 3 -- else report the file as not found
			if (fc.getSelectedFile().isFile())
			{
				// An existing file is accepted only when SteFileFilter.getExtension reports uea.
				if (!SteFileFilter.getExtension(file).equals("uea"))
				{
					// if the name didn't end with uea, give an error
					Dialogs.ShowErrorDialog(fc, "UE Application Upgrade files must end with extension \".uea\", try again.");
					return false;
				}
			}
			else
			{
				// For a name that is not an existing file, the name with .uea appended is tried:
				// typing fw when fw.uea exists in that folder selects fw.uea.
				File xmlFile = new File(path + ".uea");
				
				if (xmlFile.isFile())
				{
					fc.setSelectedFile(xmlFile);
				}
				else if (fc.getSelectedFile().isDirectory())
				{
					fc.setCurrentDirectory(fc.getSelectedFile());
				}
				else
				{
					ClientLog.log("UUF.fileNotFound " + path);
					Dialogs.ShowErrorDialog(fc, "UE Application Upgrade file " + path + " not found.");
					return false;
				}
			}
			
			return true;
		}
	}
	
	/**
	 * Uploads one chosen file to the server on a background thread, then refreshes the file list;
	 * each exit path clears the hourglass set by the add-file click.
	 */
	final class UploadTask implements Runnable
	{
		private File uploadFile;
		private ProgressDialog dlg;
		
		/**
		 * Creates the progress dialog on the constructing thread, which is the event thread when
		 * the task is built from actionPerformed.
		 */
		UploadTask(final File uploadFile)
		{
			this.uploadFile = uploadFile;
			dlg = new ProgressDialog(UeUpgradeFrame.this, "Uploading File", "Uploading UE App Upgrader", progressOptions);
			dlg.init("Uploade Progress", "Uploading UE App Upgrader");
		}
		
		public final void run()
		{
			final ServerConnection conn = ServerConnection.getInstance();
			
			try
			{
				final String fileName = uploadFile.getName();
				final String filePath = uploadFile.getAbsolutePath();

				// Connect and send the UEA file
				dlg.init("Uploading TS Image", "Uploading TS Image");
							
				// Stores the file on the server under ueupgrades/ with its local file name,
				// passing the progress dialog to the upload call.
				ServerResponse resp = conn.upload(filePath, "ueupgrades/" + fileName, 5000, dlg);
				
				// A null response means the transfer could not be made; the connection's own error
				// message gives the reason.
				if (resp == null)
				{
					ClientLog.log("UUF.error sending upload request " + conn.getErrorMessage());
					Dialogs.ShowErrorDialog(UeUpgradeFrame.this, "Error transferring " + fileName + " to the server for UE app upgrade: " + conn.getErrorMessage());
					cleanUpHourGlass();
					dlg.done();
					return;
				}
				
				// Any code other than 200 is a failure; if the dialog was cancelled, it is
				// reported as a cancel rather than as an error.
				if (resp.getCode() != 200)
				{
					if (dlg.isCanceled())
					{
						ClientLog.log("UUF.upload canceled");
						Dialogs.ShowErrorDialog(getOwner(), "Upload canceled");
					}
					else
					{
						ClientLog.log("UUF.error uploading uea " + resp.getMessage());
						Dialogs.ShowErrorDialog(UeUpgradeFrame.this, "Error transferring " + fileName + " to the server for UE App upgrade: " + resp.getMessage());				
					}
	
					cleanUpHourGlass();
					dlg.done();
					return;
				}
				
				JOptionPane.showMessageDialog(UeUpgradeFrame.this, "UE App Upgrade File Successfully Uploaded to TAS");
				
				
				// The list reload and hourglass cleanup are posted to the event thread because
				// they touch Swing components.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// refresh the list of ue files from tas
						loadFileList();
						cleanUpHourGlass();
					}
				});
			}
			catch (Exception ex)
			{
				ClientLog.log("UUF.exception during upload: " + ex);
				Dialogs.ShowWarningDialog(UeUpgradeFrame.this, "Exception during upload: " + ex);
				cleanUpHourGlass();
			}
		}
	}
}
