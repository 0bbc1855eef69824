package com.minobex.sp.product.coast.client.dataprofile;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.DialogUtil;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.DropDownButton;
import com.minobex.sp.common.HttpResult;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.client.DmfController;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.tcprofile.MixInfo;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.DmfAssignmentsDiag;
import com.minobex.sp.product.coast.testcase.DmfPane;
import com.minobex.sp.product.coast.testcase.P_DMF;
import com.minobex.sp.product.coast.testcase.TasInterface;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * Panel to edit a Data Profile defined as a list of DMFs
 */
public final class DataProfilePanel extends JPanel implements DmfPane.ProfileEditor, ActionListener, ChangeListener, ListSelectionListener
{
	// set of protocols to allow for "lite" edits
	private static final Collection<String> LITE_PROTOCOLS = Arrays.asList("lite");

	private static final String[] NEW_DMF_LABELS = new String[] { "New DMF", "New Lite DMF" };
	private static final String[] NEW_DMF_ONLY_LABELS = new String[] { "New DMF"};
	private static final Insets BUTTON_MARGIN = new Insets(1,1,1,1);
	
	final DmfListModel model = new DmfListModel(new DmfAssignmentsDiag.Attr());
	int maxMainflows = 325;		// views may limit maximum number of mainflows these views can handle
	boolean editable = true;
	Collection<String> protocolFilter;				// may limit the protocols allowed in these views

	private Boolean liteLicensed = false;			// tests to see if the SSELite licensed is on/off
	private Boolean subflowRolesLicensed = false;			// if on, allows each subflow to have their own role
	private Boolean owdEstLicensed = false;			// if on, allows estimated owd stats

	// updates our model with a new DMF into a specific position in the list
	private final TasInterface.DmfUpdater dmfUpdater = new TasInterface.DmfUpdater()
	{
		public final void addDmf(P_DMF.Pair m)
		{
			model.addMainflow(m);
			enableFields();					// Rows count changed
		}

		// ---------------------------- 	updateDmf		-----------------------------------
		/**
		 * Replaces the mainflow at the given index (appends it when there is no mainflow there)
		 * and updates all instances that used the old mainflow
		 */
		public final void updateDmf(int index, P_DMF.Pair newPair)
		{
			// A negative or past-the-end index yields no old pair, so the new mainflow is appended
			// instead of replacing anything.
			final P_DMF.Pair oldPair = index >= 0 && index < model.mainflows.size() ? model.mainflows.get(index) : null;

			if (oldPair == null)
			{
				model.addMainflow(newPair);
			}
			else if (newPair.equals(oldPair))
			{
				// nothing to do, just refresh
			}
			else
			{
				// replace the old mainflow in all instances using it
				P_DMF.Pair oldDmfFound = null;

				// Every instance that pointed at the old mainflow is repointed, so instances never
				// reference a mainflow that is no longer in the list.
				for (P_DMF.AData i : model.instances)
				{
					if (i.mainflow.equals(oldPair))
					{
						i.mainflow = newPair;							// mainflow
						// Only used as a found flag; it holds the new pair, not the old one.
						oldDmfFound = i.mainflow;
					}
				}

				if (oldDmfFound != null)
				{
					// update mainflow in the instance rows

					for (int i = 0; i < model.instanceInfos.size(); ++i)
					{
						// The row entries are walked with the instance-info count as the bound, so
						// both lists are expected to be the same length here.
						final InstanceRow ii = model.rowEntries.get(i);

						if (ii.instance.mainflow.equals(oldPair))
						{
							ii.instance.mainflow = newPair;							// mainflow
						}
					}
					if (model.component != null)
					{
						// The old value is given as 0 so the values always differ and the change
						// signal reaches listeners.
						model.component.firePropertyChange("DmfList", 0, model.mainflows.size());
					}
				}
				
				// update in mainflows
				
				if (!model.mainflows.contains(newPair))
				{
					// The old entry is overwritten in place so its index, which the label_index
					// dynamic variable names depend on, is kept.
					model.mainflows.set(index, newPair);
				}
				else
				{
					// Removing here shifts every later mainflow down by one, so their indexes
					// change after this edit.
					model.mainflows.remove(index);		// new mainflow is already in the list, drop the old entry
				}
			}

			// The model is refreshed before the mixer so the mixer rebuilds from the updated
			// mainflow list, and undo history is dropped because it refers to the old list.
			model.refresh();

			trafficMixer.refreshAll();
			trafficMixer.resetUndo();

			{
				// check + update if UDP Est Stats is supported, need to do this check in multiple places
				final boolean supportsUdpEstStats = P_DMF.supportsUdpEstStats(model.mainflows);
				// The box is enabled only while it is visible, the view is editable and at least
				// one mainflow supports the stat; the same rule is repeated in enableFields.
				udpEstStatsBox.setEnabled(udpEstStatsBox.isVisible() && editable && supportsUdpEstStats);
			}

			{
				// check + update if HTTP Stats is supported, need to do this check in multiple places
				final boolean httpStatsCheck = P_DMF.SupportsHttpStats(model.mainflows);
				httpStatsBox.setEnabled(httpStatsBox.isVisible() && editable && httpStatsCheck);
			}
			{
				final boolean strictPauseCheck = P_DMF.SupportsStrictPause(model.mainflows);
				// Unlike the other two boxes, strict pause does not depend on visibility.
				strictPauseBox.setEnabled(strictPauseCheck && editable);
			}
		}
	};

	protected final JPanel mainPanel = new JPanel();		// wrapper
	protected final JLabel titleLabel = new JLabel("Editing Data Profile");

	private JPanel toolbarPanel = new JPanel();									// top row of template/clipboard buttons and options
	
	private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
	
	private final JButton copyButton = new JButton();										// Buttons for the top panel above the tabbed pane
	private final JButton pasteButton = new JButton();
	private final JButton openTemplateButton = new JButton();
	private final JButton saveTemplateButton = new JButton();

	final JButton undockButton = new JButton();											// Button to undock the profile to its own window
	private final JCheckBox showLibraryBox = new JCheckBox("Show Library", true);		// Displays a check box to select whether to display the library or not
	
	private final JCheckBox strictPauseBox = new JCheckBox("Strict Pause");								
	private final JCheckBox udpEstStatsBox = new JCheckBox("UDP Estimated Stats");				// Display estimated UDP stats or basic stats


	// Panel for the Mainflows tab
	private final JPanel mainflowsPanel = new JPanel();

	// Mainflow related GUI components
	private JToolBar mainflowToolbar = new JToolBar();		
	private final JScrollPane mainflowScroll = new SSEJScrollPane();
	final MainflowTable mainflowTable;
	
	// Main panel for the DMF assignment display
	private final JPanel assignmentsPanel = new JPanel();

	// DMF Assignment table related GUI components
	private JScrollPane assignmentScroll = new SSEJScrollPane();
	protected final AssignmentTable assignmentTable;
	protected final TrafficMixer trafficMixer;
	
	// Buttons for the DMF assignment table
	private JToolBar assignmentToolbar = new JToolBar();					// ToolBar for the assignment buttons
	private final DropDownButton assignNewButton = new DropDownButton();
	private JButton assignRemoveButton = new JButton();						// remove instances
	private JButton assignOpenButton = new JButton();						// add existing
	protected final JButton assignEditButton = new JButton();						// edit the instance's mainflow
	private final DropDownButton mainNewButton = new DropDownButton();
	private JButton mainRemoveButton = new JButton();
	private JButton mainOpenButton = new JButton();							// add existing
	protected final JButton mainEditButton = new JButton();
	private JButton mainTogglePauseButton = new JButton();
	private JButton pauseAllButton = new JButton();
	private JButton resumeAllButton = new JButton();
	private JButton dataPctButton = new JButton("Set %");
	private JButton uePctButton = new JButton("Set UE %");
	private final DropDownButton mixNewButton = new DropDownButton();
	private JButton mixRemoveButton = new JButton();
	private JButton mixOpenButton = new JButton();							// add existing
	private JButton mixEditButton = new JButton();
	private JButton duplicateButton = new JButton();						// add another instance
	private JButton autoIncrementButton = new JButton();					// Add and auto-increment a bunch of them using the wizard
	
	private final JCheckBox httpStatsBox = new JCheckBox("HTTP Stats");

	private final LicenseLimitsPanel licenseLimits;
	
	public DataProfilePanel()
	{
		// create the tables here so references can be passed below
		this.assignmentTable = new AssignmentTable(model);
		this.mainflowTable = new MainflowTable(model, this);
		// The mixer gets the mix toolbar buttons and lays them out itself; the strut keeps the
		// edit button apart from add and remove.
		this.trafficMixer = new TrafficMixer(model, new Component[] { mixNewButton, mixOpenButton, mixRemoveButton, Box.createHorizontalStrut(8), mixEditButton });
		this.licenseLimits = new LicenseLimitsPanel(model);
		
		// Any exception during layout is swallowed, so a failure here leaves a partly built panel
		// rather than failing construction.
		try
		{
			final DataProfilePanel self = this;

			self.setLayout(new BorderLayout(0, 0));
			
			self.mainPanel.setLayout(new BorderLayout());
			self.add(self.mainPanel, BorderLayout.CENTER);

			self.toolbarPanel.setLayout(new BoxLayout(self.toolbarPanel, BoxLayout.X_AXIS));
			self.mainPanel.add(self.toolbarPanel, BorderLayout.NORTH);
			self.toolbarPanel.add(self.openTemplateButton);
			self.toolbarPanel.add(self.saveTemplateButton);
			self.toolbarPanel.add(Box.createHorizontalStrut(10));
			self.toolbarPanel.add(self.copyButton);
			self.toolbarPanel.add(self.pasteButton);
			self.toolbarPanel.add(Box.createGlue());
			self.toolbarPanel.add(udpEstStatsBox);
			self.toolbarPanel.add(Box.createHorizontalStrut(10));
			self.toolbarPanel.add(self.httpStatsBox);
			self.toolbarPanel.add(Box.createHorizontalStrut(10));
			self.toolbarPanel.add(strictPauseBox);
			self.toolbarPanel.add(Box.createHorizontalStrut(10));
			self.toolbarPanel.add(self.showLibraryBox);
			self.toolbarPanel.add(Box.createHorizontalStrut(10));
			self.toolbarPanel.add(undockButton);

			StyleUtil.Apply(self.copyButton);
			self.copyButton.setMargin(BUTTON_MARGIN);
			self.copyButton.setIcon(Icons.COPY_ICON_16);
			self.copyButton.setToolTipText(Strings.InBoldHtml("Copy entire Data Profile to the clipboard"));
			self.copyButton.addActionListener(this);
			
			StyleUtil.Apply(self.pasteButton);
			self.pasteButton.setMargin(BUTTON_MARGIN);
			self.pasteButton.setIcon(Icons.PASTE_ICON_16);
			self.pasteButton.setToolTipText(Strings.InBoldHtml("Replace with Data Profile from the clipboard"));
			self.pasteButton.addActionListener(this);
			
			StyleUtil.Apply(self.openTemplateButton);
			self.openTemplateButton.setMargin(BUTTON_MARGIN);
			self.openTemplateButton.setIcon(Icons.OPEN_ICON_16);
			self.openTemplateButton.setToolTipText(Strings.InBoldHtml("Open Data Profile Template from library"));
			self.openTemplateButton.addActionListener(this);

			StyleUtil.Apply(self.saveTemplateButton);
			self.saveTemplateButton.setMargin(BUTTON_MARGIN);
			self.saveTemplateButton.setIcon(Icons.SAVE_AS_ICON_16);
			self.saveTemplateButton.setToolTipText(Strings.InBoldHtml("Save as Data Profile Template"));
			self.saveTemplateButton.addActionListener(this);


			StyleUtil.Apply(self.undockButton);
			self.undockButton.setMargin(BUTTON_MARGIN);
			self.undockButton.setIcon(Icons.UNDOCK_16);
			self.undockButton.setToolTipText(Strings.InBoldHtml("Undock the Data Profile to its own window"));
			self.undockButton.addActionListener(this);

			StyleUtil.Apply(showLibraryBox);
			self.showLibraryBox.setToolTipText(Strings.InBoldHtml("Toggle showing DMF library/name or just DMF name"));
			self.showLibraryBox.addActionListener(this);
			
			StyleUtil.Apply(strictPauseBox);
			self.strictPauseBox.addActionListener(this);
			
			StyleUtil.Apply(udpEstStatsBox);
			self.udpEstStatsBox.setToolTipText(Strings.InBoldHtml("Toggle Estimated RTD/OWD measurements for Basic UDP DMFs"));
			self.udpEstStatsBox.addActionListener(this);
			
			StyleUtil.Apply(self.httpStatsBox);
			self.httpStatsBox.setToolTipText(Strings.InBoldHtml("Toggle HTTP specific measurements"));
			self.httpStatsBox.addActionListener(this);

			self.mainPanel.add(self.tabbedPane, BorderLayout.CENTER);
			
			// Mainflows tab
			
			// Setup the toolbar at the top of the table 
			//	(New DMF, Open DMF, Remove DMF, Edit DMF, Pause, Resume, Toggle, Set Session Pct, Set Data Pct)
			self.mainflowToolbar.setLayout(new BoxLayout(self.mainflowToolbar, javax.swing.BoxLayout.X_AXIS));
			self.mainflowToolbar.setRollover(true);
			self.mainflowToolbar.setFloatable(false);

			self.mainflowToolbar.add(mainNewButton);
			self.mainflowToolbar.add(mainOpenButton);										// add existing
			self.mainflowToolbar.add(mainRemoveButton);
			self.mainflowToolbar.add(Box.createHorizontalStrut(8));
			self.mainflowToolbar.add(mainEditButton);
			self.mainflowToolbar.add(Box.createHorizontalStrut(8));
			self.mainflowToolbar.add(pauseAllButton);
			self.mainflowToolbar.add(resumeAllButton);
			self.mainflowToolbar.add(Box.createHorizontalStrut(8));
			self.mainflowToolbar.add(mainTogglePauseButton);
			self.mainflowToolbar.add(Box.createHorizontalStrut(8));
			self.mainflowToolbar.add(uePctButton);
			self.mainflowToolbar.add(Box.createHorizontalStrut(8));
			self.mainflowToolbar.add(dataPctButton);

			// (New DMF, Open DMF, Remove DMF, Edit DMF, Pause, Resume, Toggle, Set Session Pct, Set Data Pct)
			self.mainNewButton.setIcon(Icons.NEW_ICON_16);
			self.mainOpenButton.setIcon(Icons.OPEN_ICON_16);							// add existing
			self.mainRemoveButton.setIcon(Icons.REMOVE_ICON_16);
			self.mainEditButton.setIcon(Icons.EDIT_ICON_16);
			self.pauseAllButton.setIcon(Icons.PAUSE_16);
			self.resumeAllButton.setIcon(Icons.RUN_16);									// opposite of pause
			self.mainTogglePauseButton.setIcon(Icons.PAUSE_16);
			StyleUtil.Apply(dataPctButton);
			StyleUtil.Apply(uePctButton);
			StyleUtil.ApplyIconBtn(new JButton[] { self.mainNewButton, self.mainOpenButton, self.mainRemoveButton, self.mainEditButton, self.pauseAllButton,
				self.resumeAllButton, self.mainTogglePauseButton });

			self.mainOpenButton.addActionListener(this);							// add existing
			self.mainRemoveButton.addActionListener(this);
			self.mainEditButton.addActionListener(this);
			self.pauseAllButton.addActionListener(this);
			self.resumeAllButton.addActionListener(this);							// opposite of pause
			self.mainTogglePauseButton.addActionListener(this);
			self.uePctButton.addActionListener(this);
			self.dataPctButton.addActionListener(this);

			self.mainNewButton.setToolTipText(Strings.InBoldHtml("Add a new mainflow DMF"));
			self.mainOpenButton.setToolTipText(Strings.InBoldHtml("Add existing mainflow DMF(s)"));
			self.mainRemoveButton.setToolTipText(Strings.InBoldHtml("Remove a DMF mainflow (and all associated instances)"));
			self.mainEditButton.setToolTipText(Strings.InBoldHtml("Edit the mainflow DMF"));
			self.pauseAllButton.setToolTipText(Strings.InBoldHtml("Pause all DMFs"));
			self.resumeAllButton.setToolTipText(Strings.InBoldHtml("Resume all DMFs"));								// opposite of pause
			self.mainTogglePauseButton.setToolTipText(Strings.InBoldHtml("Pause selected DMFs"));
			self.uePctButton.setToolTipText(Strings.InBoldHtml("Set Sessions Percentage"));
			self.dataPctButton.setToolTipText(Strings.InBoldHtml("Set Data Rate Percentage"));
			
			self.mainflowsPanel.setLayout(new BorderLayout(0, 0));
			self.tabbedPane.addTab("Mainflows", self.mainflowsPanel);
			self.mainflowsPanel.add(self.mainflowScroll, BorderLayout.CENTER);
			self.mainflowScroll.setBackground(Color.white);
			self.mainflowsPanel.add(self.mainflowToolbar, BorderLayout.NORTH);
			self.mainflowScroll.setViewportView(self.mainflowTable);

			// A double-click acts as the edit button, but only when edit is currently enabled.
			self.mainflowTable.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{ 
					if(e.getClickCount() == 2)
					{
						if(self.mainEditButton.isEnabled())
							self.mainEditButton.doClick();
					}
				}
			});

			// DMF Assignments tab
			
			// Setup the toolbar at the top of the table
			self.assignmentToolbar.setLayout(new BoxLayout(self.assignmentToolbar, javax.swing.BoxLayout.X_AXIS));
			self.assignmentToolbar.setRollover(true);
			self.assignmentToolbar.setFloatable(false);

			self.assignmentToolbar.add(assignNewButton);
			self.assignmentToolbar.add(assignOpenButton);							// add existing
			self.assignmentToolbar.add(assignRemoveButton);
			self.assignmentToolbar.add(Box.createHorizontalStrut(8));
			self.assignmentToolbar.add(self.assignEditButton);
			self.assignmentToolbar.add(Box.createHorizontalStrut(8));
			self.assignmentToolbar.add(duplicateButton);
			self.assignmentToolbar.add(Box.createHorizontalStrut(8));
			self.assignmentToolbar.add(autoIncrementButton);

			self.assignNewButton.setIcon(Icons.NEW_ICON_16);
			self.assignOpenButton.setIcon(Icons.OPEN_ICON_16);						// add existing
			self.assignRemoveButton.setIcon(Icons.REMOVE_ICON_16);
			self.duplicateButton.setIcon(Icons.COPY_ICON_16);
			self.assignEditButton.setIcon(Icons.EDIT_ICON_16);
			self.autoIncrementButton.setIcon(Icons.AUTO_INCREMENT_WIZARD_16);
			StyleUtil.ApplyIconBtn(new JButton[] { self.assignNewButton, self.assignOpenButton, self.assignRemoveButton, self.assignEditButton,
				self.duplicateButton, self.autoIncrementButton });

			self.assignOpenButton.addActionListener(this);							// add existing
			self.assignRemoveButton.addActionListener(this);
			self.duplicateButton.addActionListener(this);
			self.assignEditButton.addActionListener(this);
			self.autoIncrementButton.addActionListener(this);

			self.assignNewButton.setToolTipText(Strings.InBoldHtml("Add a new mainflow DMF"));
			self.assignOpenButton.setToolTipText(Strings.InBoldHtml("Add existing mainflow DMF(s)"));
			self.assignRemoveButton.setToolTipText(Strings.InBoldHtml("Remove a mainflow DMF instance"));
			self.duplicateButton.setToolTipText(Strings.InBoldHtml("Add another instance of selected mainflow DMF"));
			self.autoIncrementButton.setToolTipText(Strings.InBoldHtml("Add more instances of selected mainflow DMF(s) using wizard"));
			self.assignEditButton.setToolTipText(Strings.InBoldHtml("Edit the mainflow DMF"));

			self.assignmentsPanel.setLayout(new BorderLayout(0, 0));
			self.tabbedPane.addTab("Assignments", self.assignmentsPanel);
			self.assignmentsPanel.add(self.assignmentScroll, BorderLayout.CENTER);
			self.assignmentScroll.setBackground(Color.white);
			self.assignmentsPanel.add(self.assignmentToolbar, BorderLayout.NORTH);
			self.assignmentScroll.setViewportView(self.assignmentTable);		
			
			// Same double-click shortcut for the assignments table.
			self.assignmentTable.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{ 
					if(e.getClickCount() == 2)
					{
						if(self.assignEditButton.isEnabled())
							self.assignEditButton.doClick();
					}
				}
			});

			// mixer tab
			self.mixNewButton.setIcon(Icons.NEW_ICON_16);
			self.mixOpenButton.setIcon(Icons.OPEN_ICON_16);
			self.mixRemoveButton.setIcon(Icons.REMOVE_ICON_16);
			self.mixEditButton.setIcon(Icons.EDIT_ICON_16);
			StyleUtil.ApplyIconBtn(new JButton[] { self.mixNewButton, self.mixOpenButton, self.mixRemoveButton, self.mixEditButton});

			// (Open DMF, Remove DMF, Edit DMF)
			self.mixOpenButton.addActionListener(this);
			self.mixRemoveButton.addActionListener(this);
			self.mixEditButton.addActionListener(this);

			self.mixNewButton.setToolTipText(Strings.InBoldHtml("Add a new mainflow DMF"));
			self.mixOpenButton.setToolTipText(Strings.InBoldHtml("Add existing mainflow DMF(s)"));
			self.mixRemoveButton.setToolTipText(Strings.InBoldHtml("Remove a DMF mainflow (and all associated instances)"));
			self.mixEditButton.setToolTipText(Strings.InBoldHtml("Edit the mainflow DMF"));

			{
				// configure the listeners for the "new dmf" buttons
				self.mixNewButton.setMenuListener(this);
				self.assignNewButton.setMenuListener(this);
				self.mainNewButton.setMenuListener(this);
			}

			// Setup the traffic mixer
			self.tabbedPane.addTab("Traffic Mixer", trafficMixer);
			
			// limits tab
			self.tabbedPane.addTab("License Limits", licenseLimits);
			
			// Tab changes notify the refresher and recompute button states.
			self.tabbedPane.addChangeListener(this);		// state changed

			// Setup listener for the tables to fire selection change events
			self.assignmentTable.getSelectionModel().addListSelectionListener(this);
			self.mainflowTable.getSelectionModel().addListSelectionListener(this);
			
			// The tab strip gets its own help topic; everything else in the panel falls back to
			// the general one.
			Dialogs.SetHelpTopicAsAncestor("/help/params/data/datapane.htm#Data_Profile_Tabs", MainMenu.getInstance(), self.tabbedPane);	
			Dialogs.SetHelpTopicAsAncestor("/help/params/data/datapane.htm#msgflow", MainMenu.getInstance(), self);
		}		// end try
		catch (Exception ex)
		{
			// construction errors are ignored
		}
	}

	// ---------------------------------------	actionPerformed			---------------------------------------------
	/**
	 * Listens for button press events for the various Data Profile editing buttons
	 *
	 * @param e  an event sent by one of the dmf edit buttons
	 */	
	public final void actionPerformed(ActionEvent e)
	{
		final Object obj = e.getSource();

		if(obj == copyButton)			// copy the entire profile to the clipboard
		{
			copy();
			// This first setEnabled is immediately overridden by the next line, so the copy
			// button's final state depends only on editable and a non-null clipboard.
			copyButton.setEnabled(model.rowEntries.size() > 0 );
			copyButton.setEnabled(editable && DmfPane.Clipboard!=null);
		}
		else if (obj == openTemplateButton)		// open data profile template file
		{
			openTemplate(e);
		}
		else if (obj == saveTemplateButton)		// save as dmf profile template
		{
			saveTemplate();
		}
		else if(obj == mainEditButton)			// edit DMF from MainFlow tab
		{
			final int i = mainflowTable.getSelectedRow();
			// With no selection the index is -1 and nothing is opened.
			if(model.tasInterface != null && i >= 0)
			{
				final P_DMF.Pair dmf = model.mainflows.get(i);
				ClientLog.log("DPEI.editMainflow (mainflow): " + i + ":" + dmf);
				if (dmf.protocol != null)
				{
					// A non-empty protocol filter takes precedence; the global list of protocols
					// that cannot be edited is only consulted when there is no filter.
					if (protocolFilter!=null && protocolFilter.size() !=0)
					{
						if (!protocolFilter.contains(dmf.protocol))
						{
							Dialogs.ShowWarningDialog(mainEditButton,
									"This DMF's protocol is not supported by this Test Case's configuration, you will not be" +
									" able to edit it properly");
						}

					}
					else
					{
						for (String protocol : TcProfileInfo.NON_REGULAR_DMFS)
						{
							if ( protocol.equals(dmf.protocol))
							{
								Dialogs.ShowWarningDialog(mainEditButton,
										"This DMF's protocol is not supported by this Test Case's configuration, you will not be" +
										" able to edit it properly");
							}
						}
					}
				}
				// The warning does not block; the DMF is still opened after it is shown.
				model.tasInterface.openDmf(dmf, editable, mainPanel, i, model.label, dmfUpdater, protocolFilter);
			}

		}
		else if(obj == mixEditButton)			// edit DMF from Mixer tab
		{
			final int i = trafficMixer.getSelectedMainflowIndex();
			if(model.tasInterface != null && i >= 0)
			{
				final P_DMF.Pair dmf = model.mainflows.get(i);
				ClientLog.log("DPEI.editMainflow (mix): " + i + ":" + dmf);
				model.tasInterface.openDmf(dmf, editable, mainPanel, i, model.label, dmfUpdater, protocolFilter);
			}
		}
		else if(obj == assignEditButton)			// edit DMF from Assignments (instance) tab
		{
			final int row = assignmentTable.getSelectedRow();
			if(model.tasInterface != null && row >= 0)
			{
				final InstanceRow ir = model.rowEntries.get(row);
				final P_DMF.Pair mainflow = ir.instance.mainflow;
				final int ndx = model.mainflows.indexOf(mainflow);
				if (ndx >= 0)
				{
					ClientLog.log("DPEI.editMainflow (instance): " + ndx + ":" + mainflow);
					// The assignments edit passes this panel as parent, while the other edit paths
					// pass mainPanel.
					model.tasInterface.openDmf(mainflow, editable, this, ndx, model.label, dmfUpdater, protocolFilter);
				}
				else
				{
					showError("Mainflow not found");
				}
			}
		}
		else if(obj == pasteButton)			// paste the data profile from the clipboard
		{
			pasteDmfProfileTemplate();
			copyButton.setEnabled(model.rowEntries.size() > 0 );
			pasteButton.setEnabled(editable);
		}
		// Clicked on one of the new DMF buttons
		else if(obj == assignNewButton || obj == mainNewButton || obj == mixNewButton)
		{
			// The label decides which editor opens; index 1 is the lite choice, which restricts
			// the editor to the lite protocol list.
			if (NEW_DMF_LABELS[1].equals(e.getActionCommand()))
			{
				openNewDmf(true);
			}
			else if (NEW_DMF_LABELS[0].equals(e.getActionCommand()))
			{
				openNewDmf(false);
			}
		}
		else if(obj == assignOpenButton || obj == mainOpenButton || obj == mixOpenButton)
		{
			openExistingDmf();
		}
		else if(obj == assignRemoveButton)			// Clicked on the remove instance/s button from Assignments tab
		{
			removeInstance();
		}
		else if(obj == mainRemoveButton)				// Clicked on the remove Mainflows button
		{
			removeMainFlows();
		}
		else if(obj == mixRemoveButton)			// Remove mainflow from the traffic mixer
		{
			removeMixFlow();
		}
		else if(obj == duplicateButton)					// Duplicate the selected instance
		{
			duplicateStuff();
		}
		else if(obj == autoIncrementButton)			// Clicked on the auto increment button
		{
			autoIncrementStuff();
		}
		else if(obj == undockButton)				// Clicked on the pop out the dmf pane button
		{
			undockWindow();
		}
		else if(obj == showLibraryBox)				// Changed on the show library box
		{
			model.enabled = showLibraryBox.isSelected();
			// Column 1 header text depends on model.enabled, so the header is re-read from the
			// model after the flag changes.
			TableColumn column = assignmentTable.getColumnModel().getColumn(1);
			column.setHeaderValue(assignmentTable.getModel().getColumnName(1));
			trafficMixer.updateHeaders();
			model.fireDataChanged();
			assignmentTable.getTableHeader().repaint();
		}
		else if(obj == pauseAllButton)			// Clicked on the pause all button (mainflow)
		{
			if(model.tasInterface != null)
			{
				ClientLog.log("DPEI.pauseAll");
				// Pause control assumes the interface also implements DynamicVarInterface; the
				// cast fails otherwise.
				DmfController.DynamicVarInterface dv = (DmfController.DynamicVarInterface)model.tasInterface;
				for(int i = 0; i < model.mainflows.size(); i++)
				{
					// Send pause command to all DMFs (uses the Paused dynamic variable associated with each DMF)
					boolean ok = dv.setDynamicVar(model.label + "_" + i + "::Paused", DataUtil.TRUE);
					// A failed set is only logged; the loop goes on with the remaining DMFs.
					if(ok == false)
						ClientLog.log("DPEI.error Pausing DMF_" + i);
				}
				model.fireDataChanged();
			}
		}
		else if(obj == resumeAllButton)			// Clicked on the resume all button (mainflow)
		{
			if(model.tasInterface != null)
			{
				ClientLog.log("DPEI.resumeAll");
				DmfController.DynamicVarInterface dv = (DmfController.DynamicVarInterface)model.tasInterface;
				for(int i = 0; i < model.mainflows.size(); i++)
				{
					// Send resume command to all DMFs
					boolean ok = dv.setDynamicVar(model.label + "_" + i + "::Paused", DataUtil.FALSE);
					if(ok == false)
						ClientLog.log("DPEI.error Pausing DMF_" + i);
				}
				model.fireDataChanged();
			}
		}
		else if(obj == mainTogglePauseButton)	// Toggle pause/resume on the selected mainflow
		{
			if(model.tasInterface != null)
			{
				// The icon, set by enableFields from the selection, decides whether this click
				// pauses or resumes.
				boolean pause = mainTogglePauseButton.getIcon() == Icons.PAUSE_16;
				String act = pause ? "pause" : "resume";
				ClientLog.log("DPEI." + act + " selected DMF(s)");
				DmfController.DynamicVarInterface dv = (DmfController.DynamicVarInterface)model.tasInterface;
				// Send pause/resume command to each selected DMF
				int[] indices = mainflowTable.getSelectedRows();
				String val = pause ? DataUtil.TRUE : DataUtil.FALSE;
				for(int i : indices)
				{
					boolean ok = dv.setDynamicVar(model.label + "_" + i + "::Paused", val);
					if(ok == false)
						ClientLog.log("DPEI.error sending " + act + " to DMF_" + i);
				}
				model.fireDataChanged();
			}
		}
		else if(obj == uePctButton)			// Set the session percentage on mainflows
		{
			if(model.tasInterface != null && model.attr.sessionControlEn == true)
			{
				ClientLog.log("DPEI.setSessionPct1");
				// look it up instead of rely on order
				int mixTab = tabbedPane.indexOfComponent(trafficMixer);
				// A result of 0 is treated like not found, so the mixer is never switched to when
				// it is the first tab.
				if (mixTab > 0)
				{
					tabbedPane.setSelectedIndex(mixTab);		// select the traffic mixer
				}
				// Clicking the mixer's own button reuses its dialog rather than duplicating it
				// here.
				trafficMixer.setSessionsButton.doClick();	// launch the session dialog
			}
		}
		else if(obj == dataPctButton)			// Set the data percentage on mainflows
		{
			if(model.tasInterface != null)
			{
				ClientLog.log("DPEI.setDataPct1");
				int mixTab = tabbedPane.indexOfComponent(trafficMixer);
				if (mixTab > 0)
				{
					tabbedPane.setSelectedIndex(mixTab);		// select the traffic mixer
				}
				trafficMixer.setDataButton.doClick();		// launch the data pct dialog
			}
		}
	}
	
	// ------------------------------------	stateChanged			----------------------------------
	/** Notifies the refresher and refreshes the License Limits tab when it is selected
	 */
	public final void stateChanged(ChangeEvent e)
	{
		// The refresher is told first, before the limits tab refresh and the button update.
		if (model.actionListener != null)  model.actionListener.actionPerformed(new ActionEvent(this, 0, "updatedmfinfo"));

		if (tabbedPane.getSelectedComponent() == this.licenseLimits)
			licenseLimits.refreshLimits();
		
		enableFields();
	}
	
	// ----------------------------------------		valueChanged		---------------------------------------
	/**
	 * Handles a row selection change in the tables
	 * Enables/disables the buttons appropriately
	 * 
	 */
	public final void valueChanged(ListSelectionEvent e)
	{
		// wait until the user has finished selecting rows
		if (e.getValueIsAdjusting() == false)
		{
			enableFields();
		}
	}

	// ------------------------------------		validateFields		-----------------------------------
	/**
	 * Validates the profile and stores it into profile[0]
	 * 
	 * returns error string/message if invalid state or null
	 */
	public final String validateFields(P_DMF[] profile)
	{
		// A disabled panel validates to success and leaves profile[0] untouched.
		if (this.isEnabled() == false)
		{
			// nothing to do if not enabled
		}
		else
		{
			String mesg = trafficMixer.validateRates();
			
			// Traffic mixer rates are checked before anything else.
			if (mesg != null) return mesg;

			// make sure any edits are completed (so editor is not lost)

			TableUtil.CompleteEdits(assignmentTable);
			TableUtil.CompleteEdits(mainflowTable);

			final int n = model.mainflows.size();
			if (n <= 0) return "At least one DMF must be included/selected";
			// The limit is checked against row entries, not mainflows, so instances with subflows
			// count more than once.
			if (model.rowEntries.size() > maxMainflows) return "Too many DMFs selected to run, up to " + maxMainflows + " allowed";

			// One flag per single-instance protocol, set when its first instance is seen.
			final boolean[] foundSingleRegap = new boolean[P_DMF.SINGLE_INSTANCE_DMFS.length];		// true for each of the single instance DMFs found

			final P_DMF.Pair[] pe = new P_DMF.Pair[n];

			for (int i = 0; i < n; ++i)
			{
				pe[i] = model.mainflows.get(i);
				// A null mainflow is logged and skipped rather than failing validation.
				if (pe[i] == null)
				{
					ClientLog.log("DPEI.validate row " + i + " has protocol=null");
				}
				else
				{
					String protocol = pe[i].protocol;
					// Without a filter any of the regular DMF protocols is accepted.
					Collection l = protocolFilter != null ? protocolFilter : P_DMF.REGULAR_DMFS;	// default to all standard protocols
					if (protocol == null)
					{
						tabbedPane.setSelectedIndex(0);
						mainflowTable.requestFocus();
						mainflowTable.setRowSelectionInterval(i, i);
						mainflowTable.scrollRectToVisible(mainflowTable.getCellRect(i, 0, true));
						return "DMF " + pe[i].toString() + ", invalid DMF protocol missing, re-open and re-save";
					}
					else if (!Strings.Contains(l, protocol))
					{
						tabbedPane.setSelectedIndex(0);
						mainflowTable.requestFocus();
						mainflowTable.setRowSelectionInterval(i, i);
						mainflowTable.scrollRectToVisible(mainflowTable.getCellRect(i, 0, true));
						return "DMF " + pe[i].toString() + ", protocol " + pe[i].protocol + " not supported in this test case";
					}
					for (int k = 0; k < P_DMF.SINGLE_INSTANCE_DMFS.length; ++k)
					{
						final String sidp = P_DMF.SINGLE_INSTANCE_DMFS[k];					// single instance protocol
						if (sidp.equals(protocol))
						{
							// A second mainflow with the same single-instance protocol fails at
							// once.
							if (foundSingleRegap[k]) 
							{
								tabbedPane.setSelectedIndex(0);
								mainflowTable.requestFocus();
								mainflowTable.setRowSelectionInterval(i, i);
								mainflowTable.scrollRectToVisible(mainflowTable.getCellRect(i, 0, true));
								return "DMF " + pe[i].toString() + ", only one instance of protocol " + pe[i].protocol + " allowed per test case";
							}
							else
							{
								// More than one instance of a single-instance mainflow also fails;
								// the flag is shared with the mainflow check.
								for (P_DMF.AData data :model.instances)
								{
									P_DMF.AData d = data;
									if (d.mainflow.equals(pe[i]))
									{
										if (foundSingleRegap[k]) 
										{
											tabbedPane.setSelectedIndex(0);
											mainflowTable.requestFocus();
											mainflowTable.setRowSelectionInterval(i, i);
											mainflowTable.scrollRectToVisible(mainflowTable.getCellRect(i, 0, true));
											return "DMF " + pe[i].toString() + ", only one instance of protocol " + pe[i].protocol + " allowed per test case";
										}
										else
										{
											foundSingleRegap[k] = true;
										}
									}
								}
							}
						}
					}
				}
			}

			if ( model.attr.hasLocalNetworkHost )
			{
				// Local Network Host and DNS Query cannot be combined; the first mixer entry using
				// DNS Query fails validation.
				for (MixInfo tmi :model.trafficMixInfos)		// from traffic mixer panel
				{
					final MixInfo b = tmi;

					// DNS Query is not allowed with a local network host

					if (b.hasDns)
					{
						return "The test case is setup for Local Network Host and one or more DMFs are using " +
								"DNS Query,\nuse Remote Network Host to use DNS Query in DMFs";
					}
				}
			}

			// Without assignments the profile holds only mainflows, and assignment data is not
			// checked at all.
			if (!model.attr.showAssignments)
			{
				// without assignments only the mainflows are saved
				profile[0] = new P_DMF(pe);
				// Here HTTP stats is only ever set to true, while the assignment path below may
				// also set it false.
				if (httpStatsBox.isVisible() && httpStatsBox.isEnabled() && httpStatsBox.isSelected())
					profile[0].httpStats = true;
				if (strictPauseBox.isEnabled())
				{
					profile[0].strictPause = strictPauseBox.isSelected();
				}
				if (udpEstStatsBox.isEnabled())
				{
					profile[0].udpEstStats = udpEstStatsBox.isSelected();
				}
			}
			else if (n > model.instances.size())
			{
				tabbedPane.setSelectedIndex(1);
				return "DMF Assignment Data is not valid";
			}
			else
			{
				P_DMF[] cs = null;
				if (model.tasInterface != null)
				{
					// Subflows are asked for by mainflow order; cs[j] belongs to pe[j].
					cs = model.tasInterface.getSubflows(new P_DMF(pe));
					if (cs == null)
					{	
						tabbedPane.setSelectedIndex(1);
						return "DMF Assignment Data is not valid";
					}
					// A single "rtp" filter means no mainflow may have subflows.
					if (protocolFilter != null &&
						protocolFilter.size()==1 &&
						cs != null)
					{
						Iterator iter = protocolFilter.iterator();
						if (iter.hasNext())
						{
							String filterProto = (String) iter.next();
							if ("rtp".equals(filterProto))
							{
								for (int i = 0; i < cs.length; ++i)
								{
									P_DMF my_cs = cs[i];
									if (my_cs.list.length > 0)
									{
										tabbedPane.setSelectedIndex(1);
										assignmentTable.requestFocus();
										assignmentTable.setRowSelectionInterval(i, i);
										// The cell rect comes from the mainflow table but is
										// scrolled in the assignment table; rows are assumed to
										// line up.
										assignmentTable.scrollRectToVisible(mainflowTable.getCellRect(i, 0, true));
										return "DMF has a subflow, subflows not supported for VoLTE-RTP DMFs";
									}
								}
							}
						}
					}
						
				}

				// Context count is primaries plus secondaries under each, e.g. 2 primary and 3
				// secondary gives 2 + 6 = 8.
				int CN = model.attr.numPrimary + model.attr.numPrimary * model.attr.numSecondary;
				if (model.attr.type == 5)
				{
					// Type 5 adds one extra group, so 8 would become 9.
					CN++;		// one extra group
				}
				else if (model.attr.type == 6)
				{
					// Type 6 always has 3 tunnels whatever the primary and secondary counts.
					CN = 3;		// fixed number of tunnels
				}
				final int[] cc = new int[CN];
				final boolean[] nh = new boolean[model.attr.numNodes];
				int ue2ueCnt = 0;
				// Checks run on copies of the instances; the copies, with any contexts reset to 0
				// and transports reset below, are what get saved.
				final P_DMF.AData[] ud = new P_DMF.AData[model.instances.size()];
				for (int j = 0; j < ud.length; ++j)
				{
					ud[j] = new P_DMF.AData(model.instances.get(j));				// copy so the model is not changed by the checks below
					ud[j].mixType = model.instances.get(j).mixType;
					ud[j].rate = model.instances.get(j).rate;
					final P_DMF.Row[] knl = ud[j].rows;
					int pf = 0;
					int pp = 0;
					for (int k = 0; k < knl.length; ++k)
					{
						// The highlighted row is instance index plus subflow offset, an
						// approximation when earlier instances have subflows.
						final int ndx = j + k;
						if (knl[k].context < 0 || knl[k].context >= CN)
						{
							if (model.attr.chooseContexts)
							{
								tabbedPane.setSelectedIndex(1);
								assignmentTable.requestFocus();
								assignmentTable.scrollRectToVisible(mainflowTable.getCellRect(ndx, 0, true));
								assignmentTable.setRowSelectionInterval(ndx, ndx);
								return "Invalid Context selection in DMF Assignments";
							}
							else
							{
								// When contexts are not user-chosen, an out-of-range context is
								// quietly reset to 0 rather than reported.
								knl[k].context = 0;
							}
						}
						// Counts instances per context for the one-DMF-per-secondary check below.
						cc[knl[k].context]++;
						int node_min = 0;
						// Node -1 (MN to MN) is allowed only when MN to MN is on and there are no
						// network host nodes or both kinds are allowed.
						if (model.attr.allowUe2Ue && (model.attr.numNodes == 0 || model.attr.allowBothUeAndNh))
							node_min = -1;									// allow node -1 for MN to MN DMFs
						if (knl[k].node < node_min || knl[k].node >= model.attr.numNodes)
						{
							tabbedPane.setSelectedIndex(1);
							assignmentTable.requestFocus();
							assignmentTable.scrollRectToVisible(mainflowTable.getCellRect(ndx, 0, true));
							assignmentTable.setRowSelectionInterval(ndx, ndx);
							return "Invalid Node selection in DMF Assignments";
						}
						// Marks each network host node that has an instance; every node must be
						// covered later.
						if (knl[k].node >= 0)
							nh[knl[k].node] = true;
						else if (knl[k].node == -1)
						{
							ue2ueCnt++;
							if (ue2ueCnt > model.attr.maxUe2UeInstances)
							{
								tabbedPane.setSelectedIndex(1);
								assignmentTable.requestFocus();
								assignmentTable.scrollRectToVisible(mainflowTable.getCellRect(ndx, 0, true));
								assignmentTable.setRowSelectionInterval(ndx, ndx);
								return "Invalid Node selection in DMF Assignments, only " + model.attr.maxUe2UeInstances + " MN to MN allowed";
							}

							// The protocol falls back to the matching mainflow entry when the
							// instance copy lacks it.
							String prot = model.instances.get(j).mainflow.protocol;

							if (prot == null)
							{
								for (int l = 0; l < n; ++l)
								{
									P_DMF.Pair mainPair = pe[l];
									if ( mainPair.equals(model.instances.get(j).mainflow))
									{
										prot = mainPair.protocol;
										break;
									}
								}
							}

							if ( prot != null)
							{
								boolean foundProt = false;

								for (String allowedProt :model.attr.allowedUe2UeProtos)
								{
									if (allowedProt.equalsIgnoreCase(prot))
									{
										foundProt = true;
										break;
									}
								}

								if (!foundProt)
								{
									tabbedPane.setSelectedIndex(1);
									assignmentTable.requestFocus();
									assignmentTable.scrollRectToVisible(mainflowTable.getCellRect(ndx, 0, true));
									assignmentTable.setRowSelectionInterval(ndx, ndx);
									return "Invalid Protocol for MN to MN DMF";
								}
							}

							// MN to MN pairs subscribers, so an odd subscriber count is rejected.
							if (model.attr.numSubscribers % 2 != 0)
							{
								tabbedPane.setSelectedIndex(1);
								assignmentTable.requestFocus();
								assignmentTable.scrollRectToVisible(mainflowTable.getCellRect(ndx, 0, true));
								return "There must an even number of subscribers when using MN to MN DMF";
							}
						}
	
						if (k == 0)
						{
							String prot = model.instances.get(j).mainflow.protocol;
	
							// Role 2 is treated as server; client-only protocols cannot take it on
							// their mainflow row.
							if (knl[k].role == 2 && Strings.Contains(P_DMF.CLIENT_ONLY_DMFS, prot))
							{
								tabbedPane.setSelectedIndex(1);
								assignmentTable.requestFocus();
								assignmentTable.scrollRectToVisible(mainflowTable.getCellRect(ndx, 0, true));
								return "The role cannot be SERVER for Client-Only DMFs including " + prot;
							}
						}
						// Without the subflow roles license every subflow must keep the mainflow's
						// role.
						if (subflowRolesLicensed == false)
						{
							if (k == 0)
							{
								pf = knl[k].role;						// first flow's role
							}
							else if (pf != knl[k].role)
							{
								tabbedPane.setSelectedIndex(1);
								assignmentTable.requestFocus();
								assignmentTable.setRowSelectionInterval(ndx, ndx);
								return "Subflow Role selection must match mainflow in instance " + ndx;
							}
						}

						if (k == 0)
						{
							pp = knl[k].context;						// first flow's context
						}
						else if (model.attr.type == 5 && pp != knl[k].context)
						{
							tabbedPane.setSelectedIndex(1);
							assignmentTable.requestFocus();
							assignmentTable.setRowSelectionInterval(ndx, ndx);
							return "Subflow Sub Group selection must match mainflow in instance " + ndx;
						}
					}
					// Only the first n instances are checked against the subflow list; the check
					// is skipped if no interface was set.
					if (j < n && cs != null)
					{
						if (cs[j] == null || cs[j].list == null)
						{
							tabbedPane.setSelectedIndex(1);
							assignmentTable.requestFocus();
							assignmentTable.scrollRectToVisible(mainflowTable.getCellRect(j, 0, true));
							return "DMF " + pe[j] + " no longer exists or is invalid";
						}
						// Each instance has one row for the mainflow plus one per subflow, e.g. 2
						// subflows need 3 rows.
						if (knl.length != cs[j].list.length + 1)
						{
							tabbedPane.setSelectedIndex(1);
							assignmentTable.requestFocus();
							assignmentTable.scrollRectToVisible(mainflowTable.getCellRect(j, 0, true));
							return "DMF Assignment Data needs to be updated (# of subflow DMFs changed)";
						}
					}
				}

				// every network host node needs a DMF instance
				for (int j = 0; j < nh.length; ++j)
				{
					if (!nh[j])
					{
						tabbedPane.setSelectedIndex(1);
						assignmentTable.requestFocus();
						assignmentTable.scrollRectToVisible(mainflowTable.getCellRect(j, 0, true));
						return "One or more Network Host nodes are not associated with DMF instances,\neither reduce the " +
						"number of nodes or assign a DMF to each of them";
					}
				}

				// This check applies only when the updater says one DMF per secondary is allowed.
				if (model.tftSettingsUpdater != null && model.tftSettingsUpdater.onlyOneDmfPerSecondaryAllowed())
				{
					String item1 = "Service Instance";
					String item2 = "Auxiliary ";

					// The type picks the words used in the messages below; types not listed keep
					// the service instance wording.
					if (model.attr.type == 0 )
					{
						item1 = "Context";
						item2 = "Secondary ";
					}
					else if (model.attr.type == 2 )
					{
						item1 = "Bearer";
						item2 = "Dedicated ";
					}
					else if (model.attr.type == 4 )
					{
						item1 = "APN";
						item2 = "APN";
					}
					else if (model.attr.type == 5 )
					{
						item1 = "Sub Group";
						item2 = "Sub Group";
					}


					for (int kk = 0; kk < cc.length; ++kk)
					{
						// Any context with no instance fails, but only when secondaries exist.
						if (cc[kk] == 0 && model.attr.numSecondary != 0)
						{
							assignmentTable.requestFocus();
							assignmentTable.scrollRectToVisible(mainflowTable.getCellRect(kk, 0, true));
							return "\nManual TFT Configuration (including Starting Dest Port) is required\nbecause one or more " + item1 + 
							"s do not have a DMF instance assigned\n";
						}
						else if (kk > 0 && kk % (model.attr.numSecondary + 1) != 0 && cc[kk] > 1)
						{
							// more than one DMF instance on a secondary
							assignmentTable.requestFocus();
							assignmentTable.scrollRectToVisible(mainflowTable.getCellRect(kk, 0, true));
							return "\nManual TFT Configuration (including Starting Dest Port)\nis required because there is more " +
							"than one DMF instance on\na single "+ item2 + item1;
						}
					}
				}

				// Without dual stack every row's transport is forced to Any on the saved copy
				// only.
				if (model.attr.supportDualStack == false)
				{
					int runningRow = 0;
					for (P_DMF.AData i : ud)
					{
						final P_DMF.AData dmfData = i;
						for (P_DMF.Row row: dmfData.rows)
						{
							P_DMF.Row currentRow = row;
							if (!"Any".equals(currentRow.transport)) {
								currentRow.transport = "Any";	// since we are not supporting dual-stack
								ClientLog.log("DPEI.validate row " + runningRow + " reset tranport to ANY, no longer dual-stack");
							}
							runningRow++;
						}
					}
				}

				profile[0] = new P_DMF(pe, ud);

				// Unlike the no-assignment path, this one can explicitly record false.
				if (httpStatsBox.isVisible() && httpStatsBox.isEnabled())
					if (httpStatsBox.isSelected())
						profile[0].httpStats = true;
					else
						profile[0].httpStats = false;

				if (strictPauseBox.isEnabled())
				{
					profile[0].strictPause = strictPauseBox.isSelected();
				}

				if (udpEstStatsBox.isEnabled())
				{
					profile[0].udpEstStats = udpEstStatsBox.isSelected();
				}
			}
		}
		
		return null;
	}

	// ---------------------------------------------------		getDmfs			---------------------------------------------
	/**
	 * Returns list of dmf ids selected associated with this test case (maybe empty) 
	 */
	public final String[] getDmfs()
	{
		final String[] d = new String[model.mainflows.size()];
		for (int i=0; i < d.length; ++i)
		{
			d[i] = model.mainflows.get(i).toString();
		}
		return d;
	}
	
	// -----------------------------------------	getProtocols	-----------------------------------
	/** Returns list of protocols of the mainflows selected associated with this Test Case (maybe empty) */
	public final String[] getProtocols()
	{
		String[] d = new String[model.mainflows.size()];
		for (int i=0; i < d.length; ++i)
		{
			d[i] = model.mainflows.get(i).protocol;
		}
		return d;
	}
	
	private void openNewDmf(boolean liteOnly)
	{
		if (liteOnly)
		{
			ClientLog.log("DPEI.addNew Lite DMF");
			// A new DMF is appended at the end; the row count is used as the target index, which
			// updateDmf treats as an append when it is past the last mainflow.
			model.tasInterface.openDmf(null, editable, this, model.rowEntries.size(), model.label, dmfUpdater, LITE_PROTOCOLS);
		}
		else
		{
			ClientLog.log("DPEI.addNew DMF");
			model.tasInterface.openDmf(null, editable, this, model.rowEntries.size(), model.label, dmfUpdater, protocolFilter);
		}
		enableFields();
	}

	private void openExistingDmf()
	{
		// The wait cursor is set now and the open runs later on the event thread so the cursor
		// shows first.
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		ClientLog.log("DPEI.openExisting DMF");
		SwingUtilities.invokeLater(new ExistingDmfAdder(this));
		enableFields();
	}

	private void removeInstance()
	{
		int ndxRemoved = 0;
		ClientLog.log("DPEI.removeInstance(s)");
		final int[] rows = assignmentTable.getSelectedRows();
		int minNdx = Integer.MAX_VALUE;
		// Rows are removed from the bottom up so earlier indexes stay valid.
		for (int j=rows.length-1; j>=0; --j)			// reverse order index
		{
			// Removing an instance removes all its rows, so selected rows at or past the first row
			// of an already removed instance are skipped.
			if (rows[j] < minNdx)						// skip rows already removed with a previous instance
			{
				final HttpResult ret = model.removeInstance(rows[j]);
				if (ret.getFirst() != null)
				{
					showError((String) ret.getFirst());
				}
				else
				{
					ndxRemoved = 1;
					minNdx = (Integer) ret.getSecond();					// first row of the removed instance
				}
			}
		}
		
		if (ndxRemoved != 0)
		{
			trafficMixer.refreshAll();
			trafficMixer.resetUndo();
			
			// try to select next row if exists or previous
			int j = rows[0];
			if (j >= 0 && j < model.rowEntries.size())
			{
				assignmentTable.setRowSelectionInterval(j, j);
			}
			else if (--minNdx >= 0 && minNdx < model.rowEntries.size())
			{
				assignmentTable.setRowSelectionInterval(minNdx, minNdx);
			}
			else if (model.mainflows.size() > 0)
			{
				assignmentTable.setRowSelectionInterval(model.instances.size()-1, model.instances.size()-1);
			}
		}
	}

	private void removeMainFlows()
	{
		boolean editsMade = false;
		final int[] selectedRows = mainflowTable.getSelectedRows();
		ClientLog.log("DPEI.removeMainflow(s)");
		// Reverse order keeps lower indexes valid as mainflows are removed.
		for (int j=selectedRows.length-1; j>=0; --j)	// reverse order index
		{
			final String s = model.removeMainflow(selectedRows[j]);
			if (s != null)
			{
				showError(s);
			}
			else
			{
				editsMade = true;
			}
		}
		if (editsMade)
		{
			trafficMixer.refreshAll();
			trafficMixer.resetUndo();
			// try to select next row if exists or the last one
			int j= selectedRows[0];
			if (j >= 0 && j < model.mainflows.size())
			{
				mainflowTable.setRowSelectionInterval(j, j);
			}
			else if (model.mainflows.size() > 0)
			{
				mainflowTable.setRowSelectionInterval(model.mainflows.size() - 1, model.mainflows.size() - 1);
			}
		}
	}

	private void removeMixFlow()
	{
		final int mainFlowIndex = trafficMixer.getSelectedMainflowIndex();
		ClientLog.log("DPEI.removeInstance (mix) " + mainFlowIndex);
		String s = model.removeMainflow(mainFlowIndex);
		if (s==null)
		{
			trafficMixer.refreshAll();
			trafficMixer.resetUndo();
		}
		else
		{
			showError(s);
		}
	}

	private void duplicateStuff()
	{
		final int row = assignmentTable.getSelectedRow();
		ClientLog.log("DPEI.duplicateInstance " + row);
		if (row < 0)
		{
			showError("No mainflow selected");
			return;
		}
		
		// The table row is mapped to its mainflow; a row with no mainflow is reported as nothing
		// selected.
		final int mf = model.getMainflowIndex(row);
		if (mf >= 0)
		{
			final String s = model.duplicateInstance(mf);
			if (s != null)
			{
				showError(s);
			}
			else
			{
				trafficMixer.refreshAll();
				trafficMixer.resetUndo();
			}
		}
		else
		{
			showError("No mainflow selected");
		}
		
		// Reselects the original row even after an error.
		assignmentTable.setRowSelectionInterval(row, row);
	}

	private void autoIncrementStuff()
	{
		final int[] rows = assignmentTable.getSelectedRows();
		ClientLog.log("DPEI.autoIncrementInstance " + Arrays.toString(rows));
		if (rows.length <= 0)
		{
			showError("No mainflow selected");
			return;
		}
		
		final P_DMF.Row[] rl = model.getRows(rows);
		if (rl.length > 0 && rl[0] != null)
		{
			final int [] mfi = model.getMainflowIndexes(rows);
			if (mfi.length <= 0)
			{
				showError("No mainflow selected");
			}
			else if (model.hasSubflows(mfi))
			{
				// The wizard only works for DMFs without subflows.
				showError("Wizard only supports DMFs with no subflows");
				return;
			}
			else
			{
				final int maxGroups = model.attr.numNodes;
				
				final IncrementParams increment = new IncrementParams(2, rl[0], maxGroups, mfi[0]);
				
				// Total instances after applying may not exceed maxInstances; mode 2 counts new
				// values minus one per mainflow alone, mode 1 adds them to existing instances, and
				// mode 0 adds all values to existing instances. E.g. 4 values, 2 mainflows and 10
				// existing in mode 0 gives 4*2+10 = 18.
				Dialogs.Validator v = new Dialogs.Validator() { public final String validateInputs() {
					if (increment.getMode() == 2)
					{
						if ((increment.values.length-1) * mfi.length > model.attr.maxInstances)
							return "Cannot have more than " + model.attr.maxInstances + " DMF instances";
					}
					else if (increment.getMode() == 1)
					{
						if ((increment.values.length-1) * mfi.length + model.instances.size() > model.attr.maxInstances)
							return "Cannot have more than " + model.attr.maxInstances + " DMF instances";
					}
					else if (increment.getMode() == 0)
					{
						if (increment.values.length * mfi.length + model.instances.size() > model.attr.maxInstances)
							return "Cannot have more than " + model.attr.maxInstances + " DMF instances";
					}
					return null;
				}};

				final Boolean ok = Dialogs.ShowOkCancelInput(autoIncrementButton, increment, "Incremented DMF Instances", v);
				if (Boolean.TRUE.equals(ok))
				{
					final String s = model.applyInstances(rows, mfi, increment.values, increment.steps, increment.getMode());
					if (s != null)
					{
						showError(s);
					}
					// new instances change the traffic mixer info so update as well
					trafficMixer.refreshAll();
					trafficMixer.resetUndo();
				}
			}
			
			assignmentTable.setRowSelectionInterval(rows[0], rows[0]);			// select first row
		}
		else
		{
			showError("No mainflow selected");
		}
		
		// Also runs after the selection above, and after the no-subflow error only via the outer
		// path.
		assignmentTable.setRowSelectionInterval(rows[0], rows[0]);			// select first row
	}

	private void undockWindow()
	{
		ClientLog.log("DPEI.undock");
		final DataProfilePanel self = this;
		final DataProfilePanel owner = this;
		
		final SSEJInternalFrame dmfFrame = SSEJInternalFrame.GetSSEJInternalFrame(self);
		final JPanel jp = new JPanel();
		final JButton btnClose = new JButton("Close");
		// The new frame and its Close button's listener get the docked frame and this panel so the
		// panel can be put back later.
		SSEJInternalFrame dmf = new UndockedProfileFrame(self, dmfFrame, dmfFrame, owner);
		dmf.setClosable(true);
		dmf.setTitle("Data Profile - " + dmfFrame.getTitle());
		dmf.getContentPane().setLayout(new BorderLayout());

		// remove from the current panel
		self.remove(self.mainPanel);
		self.add(self.titleLabel, BorderLayout.CENTER);
		self.undockButton.setVisible(false);
		self.validate();

		dmf.getContentPane().add(self.mainPanel, BorderLayout.CENTER);
		dmf.getContentPane().add(jp, BorderLayout.SOUTH);
		dmf.setResizable(true);
		dmf.setSize(dmfFrame.getSize());

		DialogUtil.configureRootPane(dmf.getRootPane());

		btnClose.addActionListener(new ProfileRedocker(self, dmfFrame, dmf, owner));
		jp.add(btnClose);
		
		// The docked frame cannot be closed while the profile is undocked.
		dmfFrame.setClosable(false);
		// hourglass while the profile is in its own window
		dmfFrame.setUpHourGlass();
				
		MainMenu.getMainMenu().addInternalFrame(dmf, dmfFrame);
	}
	
	private void saveTemplate()
	{
		ClientLog.log("DPEI.saveProfile");
	
		P_DMF[] cs = new P_DMF[1];
		// Saving goes through full validation; nothing is saved if it fails.
		String msg = validateFields(cs);
		if (msg == null)
		{
			TasServicesFactory.Instance().saveDmfProfile(cs[0], this);
		}
		else
		{
			this.scrollRectToVisible(new Rectangle(0, 0, 50, 150));
			showError(getName() + ": " + msg);
		}
	}
	
	private void openTemplate(ActionEvent e)
	{

		ClientLog.log("DPEI.openProfile");
		// The refresher gets the original click event before the template opens.
		if (model.actionListener != null)  model.actionListener.actionPerformed(e);
		P_DMF dmf = TasServicesFactory.Instance().openDmfProfile(this);
		if (dmf != null)
		{
			// Any mainflow whose protocol is not allowed rejects the whole template.
			if(model.attr.allowedProtocols != null)
			{
				for(P_DMF.Pair m : dmf.list)
				{
					if(m.protocol != null)
					{
						boolean isValidProto = false;
						for(String p : model.attr.allowedProtocols)
						{
							if(p.equals(m.protocol))
							{
								isValidProto = true;
								break;
							}
						}
						if(isValidProto == false)
						{
							this.scrollRectToVisible(new Rectangle(0, 0, 50, 150));
							showError("The selected Data Profile Template contains DMF(s) for protocols not supported by this test case.");
							return;
						}
					}
				}
			}
			if (maxMainflows < dmf.list.length)
			{
				showError("The selected Data Profile Template contains more DMFs than allowed for this test case.");
				return;
			}
			// validate the nodes and contexts
			int nodes = 1;
			int contexts = 1;
			for(P_DMF.AData data : dmf.aData)
			{
				for(P_DMF.Row r : data.rows)
				{
					if(r.node >= nodes)
						nodes = r.node + 1;
					if(r.context >= contexts)
						contexts = r.context + 1;
				}
			}
			String name = "bearers";
			// Allowed contexts start from the primaries; types 1 and 4 add secondaries, type 0
			// adds secondaries under each primary, type 6 is fixed at 3.
			int maxContexts = model.attr.numPrimary;
			if (model.attr.type == 1 || model.attr.type == 4 )
			{
				name = "service instances";
				maxContexts += model.attr.numSecondary;
			}
			else if (model.attr.type == 0 )
			{
				name = "contexts";
				maxContexts += model.attr.numPrimary * model.attr.numSecondary;
			}
			else if (model.attr.type == 5 )
			{
				name = "groups";
			}
			else if (model.attr.type == 6 )
			{
				name = "tunnel";
				maxContexts =3;
			}

			StringBuilder msg = new StringBuilder();
			if (model.attr.numNodes < nodes)
			{
				msg.append("\nNumber of nodes in profile: ").append(nodes);
			}
			if (maxContexts < contexts)
			{
				msg.append("\nNumber of " + name + " in profile: ").append(contexts);
			}
			if (msg.length() > 0)
			{
				this.scrollRectToVisible(new Rectangle(0, 0, 50, 150));
				// A node or context shortfall is only reported; the template is still loaded
				// below.
				showError("The Data Profile Template expects more nodes and contexts/bearers." + msg.toString());
			}
			
			updateDisplay(dmf, model.label);
		}
	}
	
	private void pasteDmfProfileTemplate()
	{
		ClientLog.log("DPEI.pasteFromClipboard: " + DmfPane.Clipboard);
		if (DmfPane.Clipboard != null)
		{
			updateDisplay(DmfPane.Clipboard, model.label);
			copyButton.setEnabled(model.mainflows.size() > 0 );
			pasteButton.setEnabled(editable);
			saveTemplateButton.setEnabled(model.mainflows.size() > 0 );
		}
		// These run whether or not a paste happened and override the copy state set above.
		copyButton.setEnabled(model.rowEntries.size() > 0 );
		pasteButton.setEnabled(editable);
	}
	
	private void copy()
	{
		ClientLog.log("DPEI.copyToClipboard");
		
		P_DMF[] cs = new P_DMF[1];
		// Copy also validates, so only a valid profile reaches the shared clipboard.
		String msg = validateFields(cs);
		
		if (msg == null)
		{
			DmfPane.Clipboard = cs[0];
		}
		else
		{
			showError(getName() + ": " + msg);
		}

	}
	
	final void showError(String m)
	{
		ClientLog.log("DPEI.error: " + m);
		Dialogs.ShowErrorDialog(this, m);
	}
	
// ----------------------------------- Pane/ProfileEditor interface implementation --------------------------------	
	
	// ------------------------------------			getJPanel			----------------------------------
	/**
	 * This container component
	 */
	public final JPanel getJPanel()
	{
		return this;
	}
	
	public final void setWidgetEnabled(boolean enabled, boolean loaded)
	{
		// loaded mirrors enabled; the loaded argument is not used.
		model.loaded = enabled;
		editable = enabled;

		// Tabs stay usable in read-only mode so a running profile can still be viewed.
		tabbedPane.setEnabled(true);		// always enabled
										
		assignmentTable.setEditable(enabled);

		trafficMixer.setEditable2(enabled);
	
		enableFields();
	}
	
	// -----------------------------------------			updateDisplay			-----------------------------------
	/** Updates all the aspects of the Data Profile editor GUI to reflect the given Data Profile
	 */
	public final void updateDisplay(P_DMF dp, String ndx)
	{
		// find the enclosing DmfPane to rebind its help keys
		Container parent = this.getParent();

		// Walks up to the nearest DmfPane; nothing changes when there is none.
		while (parent != null)
		{
			if (parent instanceof DmfPane)
			{
				break;
			}
			else
			{
				parent = parent.getParent();
			}
		}

		if (parent != null)
		{
			DmfPane pane = (DmfPane) parent;
			InputMap im = pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

			// The F1 keys are moved from the focused-ancestor map to the window map so help opens
			// from anywhere in the window.
			im.remove(
					KeyStroke.getKeyStroke("F1")
					);

			im.remove(
					KeyStroke.getKeyStroke("control F1")
					);

			pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
			pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
		}

		// Pending cell edits are committed before the model is replaced so they do not land on new
		// rows.
		TableUtil.CompleteEdits(assignmentTable);
		TableUtil.CompleteEdits(mainflowTable);
		model.label = ndx;

		model.load(dp.list, dp.aData, model.tasInterface);
		
		// A null flag leaves the checkbox as it was.
		if (dp.httpStats != null)
			httpStatsBox.setSelected(dp.httpStats.booleanValue());
		if (dp.strictPause != null)
			strictPauseBox.setSelected(dp.strictPause.booleanValue());
		if (dp.udpEstStats != null)
			udpEstStatsBox.setSelected(dp.udpEstStats.booleanValue());
		
		// force recalc of instances and enable fields
		this.assignmentTable.recalcInstances();
		trafficMixer.refreshAll();
		trafficMixer.resetUndo();
		enableFields();

	}
	
	// ------------------------------ 		enableFields		----------------------------------------
	/**
	 * Enables the appropriate buttons when the editable flag has been set or reset
	 */
	public final void enableFields()
	{
		assignmentTable.setEnabled(true);
		mainflowTable.setEnabled(true);
		trafficMixer.setEnabled(true);

		// show lite option if we are unrestricted or it is specifically part of the allowed protocols
		if (liteLicensed && (protocolFilter == null || protocolFilter.contains("lite")))
		{
			assignNewButton.setMenuItems(NEW_DMF_LABELS);
			mainNewButton.setMenuItems(NEW_DMF_LABELS);
			mixNewButton.setMenuItems(NEW_DMF_LABELS);
		}
		else
		{
			assignNewButton.setMenuItems(NEW_DMF_ONLY_LABELS);
			mainNewButton.setMenuItems(NEW_DMF_ONLY_LABELS);
			mixNewButton.setMenuItems(NEW_DMF_ONLY_LABELS);
		}

		// Adding is blocked at the mainflow limit, counted in row entries.
		assignNewButton.setEnabled(editable && model.rowEntries.size() < maxMainflows);
		assignOpenButton.setEnabled(editable && model.rowEntries.size() < maxMainflows);
		mainNewButton.setEnabled(editable && model.rowEntries.size() < maxMainflows);
		mainOpenButton.setEnabled(editable && model.rowEntries.size() < maxMainflows);

		mainEditButton.setEnabled(model.rowEntries.size() < maxMainflows);
		// Pause, resume and percentage controls are only for read-only (running) mode; in edit
		// mode they are hidden.
		if ( editable)
		{
			pauseAllButton.setVisible(false);
			resumeAllButton.setVisible(false);
			mainTogglePauseButton.setVisible(false);
			uePctButton.setVisible(false);
			dataPctButton.setVisible(false);
		}
		else
		{
			pauseAllButton.setEnabled(true);
			resumeAllButton.setEnabled(true);
			uePctButton.setEnabled(model.attr.sessionControlEn);
			dataPctButton.setEnabled(true);

			// the toggle button is enabled only if the selected DMFs are all paused or all active
			int pauseCount = 0;
			int activeCount = 0;
			if(model.tasInterface != null)
			{
				// Count the number of paused and number of active selected DMFs
				int[] indices = mainflowTable.getSelectedRows();
				for(int mainflowNdx : indices)
				{
					// Column 3 is read as the status text and matched on "Pause" and "Active".
					String statusName = TableUtil.GetStringAt(mainflowTable, mainflowNdx, 3);
					if(statusName != null)
					{
						
						if(statusName.contains("Pause"))
						{
							pauseCount++;
						}
						else if (statusName.contains("Active"))
						{
							activeCount++;
						}
					}
				}
			}

			// Toggle is enabled only when the selection is all paused or all active; an empty or
			// mixed selection disables it.
			boolean pause = (activeCount > 0 && pauseCount == 0) || (pauseCount > 0 && activeCount == 0);
			mainTogglePauseButton.setEnabled(pause);
			
			if (activeCount == 0)
			{
				// nothing active selected, so the toggle resumes
				mainTogglePauseButton.setIcon(Icons.RUN_16);
				mainTogglePauseButton.setToolTipText(Strings.InBoldHtml("Resume selected DMFs"));
			}
			else
			{
				// active DMFs selected, so the toggle pauses
				mainTogglePauseButton.setIcon(Icons.PAUSE_16);
				mainTogglePauseButton.setToolTipText(Strings.InBoldHtml("Pause selected DMFs"));
			}

		}
		openTemplateButton.setEnabled(editable);
		copyButton.setEnabled(model.rowEntries.size() > 0 );
		pasteButton.setEnabled(editable);
		saveTemplateButton.setEnabled(editable && model.rowEntries.size() > 0 );

		{
			// check + update if HTTP Stats is supported, need to do this check in multiple places
			final boolean httpStatsCheck = P_DMF.SupportsHttpStats(model.mainflows);
			httpStatsBox.setEnabled(httpStatsBox.isVisible() && editable && httpStatsCheck);
		}

		{
			final boolean strictPauseCheck = P_DMF.SupportsStrictPause(model.mainflows);
			strictPauseBox.setEnabled(strictPauseCheck && editable);
		}

		{
			// check + update if UDP Est Stats is supported, need to do this check in multiple places
			final boolean supportsUdpEstStats = P_DMF.supportsUdpEstStats(model.mainflows);
			// Unlike HTTP stats, this box's visibility follows the license.
			udpEstStatsBox.setEnabled(supportsUdpEstStats && editable && owdEstLicensed);
			udpEstStatsBox.setVisible(owdEstLicensed);
		}

		final int[] rows = assignmentTable.getSelectedRows();
		boolean en = false;
		// Edit buttons need every selected row to map to a mainflow; an empty selection leaves
		// them disabled.
		for (int r :rows)
		{
			en = true;
			if (r < 0 || model.getMainflowIndex(r) < 0)
			{
				// all selected rows must belong to a mainflow
				en = false; 
				break;
			}
		}

		assignRemoveButton.setEnabled(editable && en);
		duplicateButton.setEnabled(editable && en && assignmentTable.getSelectedRowCount() == 1);
		autoIncrementButton.setEnabled(editable && en && assignmentTable.getSelectedRowCount() > 0);
		assignEditButton.setEnabled(assignmentTable.getSelectedRowCount() == 1);	
		mainEditButton.setEnabled(mainflowTable.getSelectedRowCount() == 1);

		showLibraryBox.setEnabled(true);
	}
		
	// ------------------------------- 		updateSettings			-----------------------------------------
	/**
	 * Set the number of contexts and nodes, making sure not to write over any DMF assignments that may have already
	 * been made.  User will need to remove any contexts that are no longer valid.
	 */
	public final void updateSettings(int numPrimary, int numSecondary, int numNodes, boolean supportDualStack, boolean hasLocalNetworkHost)
	{
		// Nothing is recalculated unless at least one setting really changed.
		if (this.model.attr.numPrimary != numPrimary ||
			this.model.attr.numSecondary != numSecondary ||
			this.model.attr.numNodes != numNodes ||
			this.model.attr.supportDualStack != supportDualStack ||
			this.model.attr.hasLocalNetworkHost != hasLocalNetworkHost)
		{
			this.model.attr.numPrimary = numPrimary;
			this.model.attr.numSecondary = numSecondary;
			this.model.attr.numNodes = numNodes;
			this.model.attr.supportDualStack	= supportDualStack;
			this.model.attr.hasLocalNetworkHost	= hasLocalNetworkHost;
			this.model.setAttr(model.attr);
			this.assignmentTable.recalcInstances();
			model.fireDataChanged();
			licenseLimits.refreshLimits();
		}
	}

	/** Allows other code to force number of subscriber values to be updated */ 
	public final void setNumberSubscribers(int numSubscribers)
	{
		if (numSubscribers != model.attr.numSubscribers)
		{
			model.attr.numSubscribers = numSubscribers;
			model.setAttr(model.attr);
			this.assignmentTable.recalcInstances();
			model.fireDataChanged();
			trafficMixer.refreshAll();
			licenseLimits.refreshLimits();
		}
	}

		// ------------------------------ Settings methods -------------------------------------------		
	
	/** Sets the interface used to open DMFs, query subflows and licenses
	 */
	public final void setSystemInterface(TasInterface tasInterface)
	{
		model.tasInterface = tasInterface;
		// The SSE export license turns on all three features and skips the individual checks.
		if (tasInterface != null)
		{
			String lic = tasInterface.getLicense("feat_export");
			if (lic != null)
			{
				if (lic.equalsIgnoreCase("SSE"))
				{
					// Flags are only ever set to true here; a later call with fewer licenses does
					// not clear them.
					liteLicensed = true;
					subflowRolesLicensed = true;
					owdEstLicensed = true;
					return;
				}
			}
			lic = tasInterface.getLicense("ts_data_lite");
			if (lic != null)
			{
				if (Strings.IsLicensed(lic)) liteLicensed = true;
			}
			lic = tasInterface.getLicense("subflow_roles");
			if (lic != null)
			{
				if (Strings.IsLicensed(lic)) subflowRolesLicensed = true;
			}
			lic = tasInterface.getLicense("vw_owd_est_kpis");
			if (lic != null)
			{
				if (Strings.IsLicensed(lic)) owdEstLicensed = true;
			}
		}
	}
	
	/**
	 * sets max # of mainflows allowed and the protocols allowed (may be null)
	 */
	public final void setFilter(int pa, Collection<String> pro)
	{
		// -1, 0x80 and 0x145 all mean the default 325; values above 325 or below -1 keep the
		// current limit.
		if (pa == -1 || pa == 0x80 || pa == 0x145)
			maxMainflows = 325;
		else if (pa >= 0 && pa <= 325)
			maxMainflows = pa;
		protocolFilter = pro;
	}
	
	/** Sets the DMF assignment attributes and the max number of mainflows allowed in this test case */
	public final void setAssignmentAttr(DmfAssignmentsDiag.Attr a)
	{
		model.setAttr(a);

		// Same mapping of special values as setFilter.
		if (a.maxMainflows == -1 || a.maxMainflows == 0x80 || a.maxMainflows == 0x145)
			maxMainflows = 325;
		else if (a.maxMainflows >= 0 && a.maxMainflows <= 325)
			maxMainflows = a.maxMainflows;
		
		this.assignmentTable.recalcInstances();
		this.httpStatsBox.setVisible(a.allowHttpStats);
		this.licenseLimits.refreshLimits();
	}

	// When set, validation checks whether only one DMF per secondary is allowed
	public final void setTftUpdater(DmfPane.TftSettingsUpdater updater)
	{
		model.tftSettingsUpdater = updater;
	}	

	/**
	 * When refresher is set, it is notified with an "updatedmfinfo" event
	 * such as when the selected tab changed
	 */
	public final void setRefresher(ActionListener l)
	{
		model.actionListener = l;
	}

	/**
	 * sets the object to fire a property change on when the mainflows change
	 */
	public final void setPropertyChangeOwner(JComponent comp)
	{
		model.component = comp;
	}
}
