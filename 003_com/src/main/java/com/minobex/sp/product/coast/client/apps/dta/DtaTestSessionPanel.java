/*
 * Swing panel for building, saving and running one test session. The user edits an ordered list of
 * test cases, one at a time in a side editor, and an ordered list of target DTAs picked from the
 * system's DTAs, plus session options at the top. Start and Save both gather the screen into a
 * fresh DtaTestSessionInfo through buildSession, then send it to the session client or the
 * repository. Server notifications and successful saves flow back through loadSession, which
 * rebuilds both lists. Shared state to keep in step: editingIndex names the list entry the editor
 * holds, and selectedDtas is the very list the DTA table model displays.
 */
package com.minobex.sp.product.coast.client.apps.dta;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.client.RepositoryClient;
import com.minobex.sp.product.coast.client.RepositoryItemDialog;
import com.minobex.sp.product.coast.client.RepositoryItemDialog2;
import com.minobex.sp.product.coast.client.TagsDialog;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaInfo;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaSystemInfo;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaTcInfo;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaTestSessionInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.VwTagsInfo;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Node;

/**
 * Acts as the action listener for its own buttons and the editor, and as the selection listener
 * for the test case list, so most behaviour runs through actionPerformed and valueChanged.
 */
@SuppressWarnings("serial")
public final class DtaTestSessionPanel extends JPanel implements ClientWindowInterface, ActionListener, ListSelectionListener
{
	/**
	 * Read once in the constructor and never changed; updateEnabledState uses it to gate every
	 * test case toolbar button.
	 */
	private final boolean canEdit;
	private final DtaSessionClient sessionClient = new DtaSessionClient();
	
	/**
	 * Supplies the candidate DTAs for addDtas and the id lookup that loadSession uses to rebuild
	 * selectedDtas.
	 */
	private final DtaSystemInfo session;
	/**
	 * Shared by reference with dtaTableModel and the target table, so every change to it must be
	 * followed by fireTableDataChanged for the table to show it.
	 */
	private final ArrayList<DtaInfo> selectedDtas = new ArrayList<>();
	private DtaTableModel dtaTableModel = new DtaTableModel(selectedDtas);
	/**
	 * Last session loaded or started here; an id above zero enables Stop, and its common
	 * repository info is copied into every session that buildSession builds.
	 */
	final DtaTestSessionInfo sessionInfo = new DtaTestSessionInfo();
	/**
	 * Holds TestCaseEntry wrappers, so the list shows TestCaseEntry.toString and the DtaTcInfo
	 * inside each entry is edited in place.
	 */
	private DefaultListModel<TestCaseEntry> testCaseModel = new DefaultListModel<>();
	final StyledCellRenderer stringRenderer = new StyledCellRenderer();

	/**
	 * Tag slots edited in place by TagsDialog; loadSession and buildSession index slots 0 to 19 of
	 * tags.tags.
	 */
	private final VwTagsInfo tags = new VwTagsInfo();

	/**
	 * -1 when the editor holds no entry, otherwise the model index whose DtaTcInfo is loaded in
	 * the editor; row moves and removals must keep it pointing at the same entry.
	 */
	private int editingIndex = -1;

	/**
	 * Constructor for Test Session
	 */
	public DtaTestSessionPanel(DtaSystemInfo s)
	{
	  session = s;
	  // The permission is checked only here, so a change of privileges after the panel opens has
	  // no effect on it.
	  canEdit = AppContext.getPrivileges().hasPermission(19); 
	  try 
	  {
		// An exception from jbInit is printed and otherwise ignored, leaving the panel built only
		// as far as jbInit got.
		jbInit();
	  }
	  catch(Exception e)
	  {
	    e.printStackTrace();
	  }
	}
	
	/**
	 * Optional observer, null-checked at every use; it receives ActionEvents with commands such as
	 * addTcs, removeTcs, addDtas, removeDtas, saved and enableFields after the matching change.
	 */
	ActionListener listener;
	/**
	 * Set from outside this class; the Close button disposes it, so it must be assigned before
	 * Close can be used.
	 */
	SSEJInternalFrame frame;
	
	// Top Level
	private final BorderLayout layout = new BorderLayout();
	/**
	 * Uses a null layout below, so every child needs explicit bounds.
	 */
	private JPanel topPanel = new JPanel();
	private JPanel bottomPanel = new JPanel();
	/**
	 * actionPerformed tells these apart by comparing the event source by identity.
	 */
	private final JButton startButton = new JButton("Start", Icons.RUN_16), saveButton = new JButton("Save", Icons.SAVE_ICON_16), stopButton = new JButton("Stop", Icons.STOP_ICON_16), closeButton = new JButton("Close");

	// Top Part
	private JPanel testCasePanel = new JPanel(new BorderLayout());
	private final SSEJScrollPane testCaseScrollPane = new SSEJScrollPane();
	private final JList testCaseList = new JList(testCaseModel);
	private JCheckBox parallelCheckBox = new JCheckBox("Run Test Cases in Parallel When Possible");
	private JLabel logLevelLabel = new JLabel("Log Level");
	private LongTextField logLevelField = new LongTextField(2);
	private JCheckBox reportLogsCheckBox = new JCheckBox("Report Logs");
	
	private JLabel expirationLabel = new JLabel("Expiration (min)");
	private LongTextField expirationField = new LongTextField(2);
	private JLabel testCasesLabel  = new JLabel(" Test Cases");
	private JPanel testCaseToolbar = new JPanel();
	private JButton addTestCaseButton = new JButton(Icons.NEW_ICON_16), openTestCaseButton = new JButton(Icons.OPEN_ICON_16), saveTestCaseButton = new JButton(Icons.SAVE_AS_ICON_16), removeTestCaseButton = new JButton(Icons.REMOVE_ICON_16), moveUpTestCaseButton = new JButton(Icons.UP_ICON_16), moveDownTestCaseButton = new JButton(Icons.DOWN_ICON_16);
	/**
	 * Edits the selected test case; its listener is set to this panel, so its events reach
	 * actionPerformed.
	 */
	private final DtaTestPanel testCaseEditor = new DtaTestPanel();
	private final JSplitPane testCaseSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	
	// Bottom Part
	private JPanel dtaPanel = new JPanel(new BorderLayout());
	private JPanel dtaToolbar = new JPanel();
	private JLabel targetDtasLabel = new JLabel(" Target DTAs");
	private JButton addDtaButton = new JButton(Icons.NEW_ICON_16), removeDtaButton = new JButton(Icons.REMOVE_ICON_16), moveUpDtaButton = new JButton(Icons.UP_ICON_16), moveDownDtaButton = new JButton(Icons.DOWN_ICON_16);

	
	// Vertical Split Pane, holds the Test Case List/Editor and DTA List/Targets
	private JSplitPane mainSplitPane = new JSplitPane();
	
	// Run DTA Table
	private JScrollPane dtaScrollPane = new JScrollPane();
	/**
	 * Shares dtaTableModel, and therefore selectedDtas, with this panel.
	 */
	private JTable dtaTable = new DtaTargetTable(this, dtaTableModel);

	private final JLabel intentLabel = new JLabel("Intent of Test:");
	/**
	 * Each item is an NVPair; buildSession sends the value of the selected pair as the intent of
	 * test.
	 */
	private final JComboBox<NVPair> intentComboBox = new JComboBox<>(new DefaultComboBoxModel<>(DtaTestSessionInfo.INTENT_OF_TESTS ));
	private final JButton tagsButton = new JButton("Tags");

	// Set up the GUI.
	private void jbInit() throws Exception
	{
		// Builds the whole layout: fixed-position options across the top, centred action buttons
		// at the bottom, and a vertical split between the test case list/editor and the target DTA
		// table.
		setLayout(layout);

		// Top Level
		add(topPanel, BorderLayout.NORTH);
		// With no layout manager, the setBounds calls below decide placement, and the preferred
		// size fixes the strip at 40 pixels high.
		topPanel.setLayout(null);
		topPanel.setPreferredSize(new Dimension(650, 40));
		add(bottomPanel, BorderLayout.SOUTH);
		
		StyleUtil.Apply(closeButton);
		StyleUtil.Apply(saveButton);
		StyleUtil.Apply(startButton);
		StyleUtil.Apply(stopButton);
		
		startButton.setPreferredSize(new Dimension(85, 25));
		startButton.setFont(StyleUtil.BOLD_FONT);
		startButton.addActionListener(this);
		stopButton.setPreferredSize(new Dimension(85, 25));
		stopButton.setFont(StyleUtil.BOLD_FONT);
		stopButton.addActionListener(this);
		saveButton.setPreferredSize(new Dimension(85, 25));
		saveButton.setFont(StyleUtil.BOLD_FONT);
		saveButton.addActionListener(this);
		closeButton.setPreferredSize(new Dimension(85, 25));
		closeButton.setFont(StyleUtil.BOLD_FONT);
		closeButton.addActionListener(this);

		bottomPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		bottomPanel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		// Glue on both ends of the box centres the four action buttons.
		bottomPanel.add(Box.createGlue());
		bottomPanel.add(startButton, startButton.getName());
		bottomPanel.add(Box.createHorizontalStrut(5));
		bottomPanel.add(stopButton, stopButton.getName());
		bottomPanel.add(Box.createHorizontalStrut(5));
		bottomPanel.add(saveButton, saveButton.getName());
		bottomPanel.add(Box.createHorizontalStrut(5));
		bottomPanel.add(closeButton, closeButton.getName());
		bottomPanel.add(Box.createGlue());

		// Main Split Pane Set up
		add(mainSplitPane,BorderLayout.CENTER);
		mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		mainSplitPane.setLeftComponent(testCaseSplitPane);
		mainSplitPane.setRightComponent(dtaPanel);
		mainSplitPane.setDividerLocation(.33);
		dtaPanel.setLayout(new BorderLayout());

		// Test Case Split Pane Set up
		testCaseSplitPane.setLeftComponent(testCasePanel);
		testCaseSplitPane.setRightComponent(testCaseEditor);
		
		testCaseSplitPane.setMinimumSize(new Dimension(400, 150));

		dtaPanel.add(dtaToolbar, BorderLayout.NORTH);
		dtaPanel.add(dtaScrollPane, BorderLayout.CENTER);
		//	DTA Table
		dtaScrollPane.setViewportView(dtaTable);
		
		// JList (Test Case List)
		testCaseScrollPane.getViewport().add(testCaseList);
		
		testCasePanel.setMinimumSize(new Dimension(250, 150));
		testCasePanel.add(testCaseToolbar, BorderLayout.NORTH);
		testCasePanel.add(testCaseScrollPane, BorderLayout.CENTER);
		
		StyleUtil.Apply(targetDtasLabel);
		targetDtasLabel.setFont(StyleUtil.BOLD_FONT);
		targetDtasLabel.setToolTipText("The list of DTA(s) to execute test cases round-robin on, in order of execution<br>First test case will be started on all DTAs, then second test case, etc...");
		
//		define bounds
		topPanel.add(parallelCheckBox);
		StyleUtil.Apply(parallelCheckBox);
		// The x positions run left to right with no overlap, from the parallel checkbox at 10 to
		// the intent combo box ending at 990.
		parallelCheckBox.setBounds(10,10, 290, 20);

		topPanel.add(logLevelLabel);
		StyleUtil.Apply(logLevelLabel);
		logLevelLabel.setBounds(300,10, 80, 20);
		
		topPanel.add(logLevelField);
		StyleUtil.Apply(logLevelField);
		logLevelField.setBounds(380,10, 55, 20);
		// The 0 to 10 range stated here is the same range buildSession enforces when reading this
		// field.
		logLevelField.setToolTipText("Set the DTA test log level, 0=off no log, values 0 to 10");
		
		topPanel.add(reportLogsCheckBox);
		StyleUtil.Apply(reportLogsCheckBox);
		reportLogsCheckBox.setBounds(440,10, 100, 20);	
		reportLogsCheckBox.setToolTipText("Enable DTA to send the test log to the TAS at the end of the test");

		topPanel.add(expirationLabel);
		StyleUtil.Apply(expirationLabel);
		expirationLabel.setBounds(540,10, 95, 20);
		
		topPanel.add(expirationField);
		StyleUtil.Apply(expirationField);
		expirationField.setBounds(640,10, 55, 20);
		// The 1 to 30 range matches the check in buildSession.
		expirationField.setToolTipText(Strings.InHtml("Set the DTA test expiration in minutes, 1 to 30,<br/>how long DTA will keep test pending while in background"));

		
		// Tags and intent controls start hidden and are shown only when the settings check near
		// the end of jbInit passes.
		tagsButton.setVisible(false);
		StyleUtil.Apply(tagsButton);
		tagsButton.addActionListener(this);
		tagsButton.setToolTipText("Set the VisionWorks TAGs");
		tagsButton.setBounds(710,10, 55, 20);
		topPanel.add(tagsButton);
		
		intentLabel.setVisible(false);
		StyleUtil.Apply(intentLabel);
		intentLabel.setBounds(775,10, 90, 20);
		topPanel.add(intentLabel);
		intentComboBox.setVisible(false);
		StyleUtil.Apply(intentComboBox);
		intentComboBox.setBounds(860,10, 130, 20);
		topPanel.add(intentComboBox);
		intentComboBox.setToolTipText("Override the Intent of Test set for the Test Session in Report Options");
		// The label reuses the combo box's tooltip, so both show the same text.
		intentLabel.setToolTipText(intentComboBox.getToolTipText());

		// Test Case Toolbar
		testCaseToolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 2));
		testCaseToolbar.add(testCasesLabel);
		testCaseToolbar.add(Box.createHorizontalStrut(8));
		testCaseToolbar.add(addTestCaseButton);
		testCaseToolbar.add(openTestCaseButton);
		testCaseToolbar.add(saveTestCaseButton);
		testCaseToolbar.add(removeTestCaseButton);
		testCaseToolbar.add(Box.createHorizontalStrut(8));
		testCaseToolbar.add(moveUpTestCaseButton);
		testCaseToolbar.add(moveDownTestCaseButton);
		StyleUtil.Apply(testCasesLabel);
		testCasesLabel.setFont(StyleUtil.BOLD_FONT);
		testCasesLabel.setToolTipText("The list of test cases to execute, in order of execution");
		StyleUtil.ApplyIconBtn(addTestCaseButton, removeTestCaseButton, openTestCaseButton, saveTestCaseButton, moveDownTestCaseButton, moveUpTestCaseButton);
		addTestCaseButton.setToolTipText("Add a new test case");
		openTestCaseButton.setToolTipText("Open a saved test case");
		saveTestCaseButton.setToolTipText("Save test case to library");
		removeTestCaseButton.setToolTipText("Remove selected test case(s)");
		moveUpTestCaseButton.setToolTipText("Move selected test case(s) up");
		moveDownTestCaseButton.setToolTipText("Move selected test case(s) down");
		addTestCaseButton.addActionListener(this);
		openTestCaseButton.addActionListener(this);
		saveTestCaseButton.addActionListener(this);
		removeTestCaseButton.addActionListener(this);
		moveUpTestCaseButton.addActionListener(this);
		moveDownTestCaseButton.addActionListener(this);
		
		// DTA Toolbar
		
		dtaToolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 2));
		dtaToolbar.add(targetDtasLabel);
		dtaToolbar.add(Box.createHorizontalStrut(8));
		dtaToolbar.add(addDtaButton);
		dtaToolbar.add(removeDtaButton);
		dtaToolbar.add(Box.createHorizontalStrut(8));
		dtaToolbar.add(moveUpDtaButton);
		dtaToolbar.add(moveDownDtaButton);

		StyleUtil.ApplyIconBtn(addDtaButton, removeDtaButton, moveDownDtaButton, moveUpDtaButton);
		addDtaButton.setToolTipText("Add more DTAs to the test");
		removeDtaButton.setToolTipText("Remove selected DTA(s) from the test");
		moveUpDtaButton.setToolTipText("Move selected DTA(s) up");
		moveDownDtaButton.setToolTipText("Move selected DTA(s) down");
		addDtaButton.addActionListener(this);
		removeDtaButton.addActionListener(this);
		moveUpDtaButton.addActionListener(this);
		moveDownDtaButton.addActionListener(this);

		
		// DTAs Table
		dtaTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// Let the last column absorb width changes
		dtaTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		// String columns of the target table are drawn with a StyledCellRenderer.
		dtaTable.setDefaultRenderer(String.class, new StyledCellRenderer());

		
		// Set Pane starting positions
		mainSplitPane.setDividerLocation(.53);
		// The two proportional divider positions are set last, after all children are in place.
		testCaseSplitPane.setDividerLocation(.53);

		// Other controls
		testCaseList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Selection changes go through valueChanged, which writes the editor back into the entry
		// it was editing before it switches.
		testCaseList.addListSelectionListener(this);
		// Editor events that match no button here fall through to the final else of
		// actionPerformed and only refresh the enabled states.
		testCaseEditor.listener = this;
		
		// The intent and tags controls appear if either setting matches; otherwise they stay
		// hidden but their values are still sent by buildSession.
		if ("SSE".equals(AppContext.getSetting("feat_export")) || "ON".equals(AppContext.getSetting("in_touch_report")))
		{
			intentLabel.setVisible(true);
			intentComboBox.setVisible(true);
			tagsButton.setVisible(true);
		}
		
		// Log
		ClientLog.log("DTSP.OPENED");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// One branch per source; anything unmatched, such as editor events, just refreshes the
		// enabled states.
		if (e.getSource() == addTestCaseButton)
		{
			ClientLog.log("DTSP.AddTc");
			// The new blank entry is added at the end and not selected, so the editor keeps its
			// current entry.
			testCaseModel.addElement(new TestCaseEntry(new DtaTcInfo()));
			if (listener != null) listener.actionPerformed(new ActionEvent(this, 0, "addTcs"));
		}
		else if (e.getSource() == removeTestCaseButton)
		{
			ClientLog.log("DTSP.RemoveTc");
			// Removal goes ahead if the edited entry is valid or the user agrees to drop its
			// errors.
			if (confirmDiscard())
			{
				final int[] idxs = testCaseList.getSelectedIndices();
				// Clearing editingIndex first means the selection events fired while rows are
				// removed do not write the editor into a shifted or removed entry.
				editingIndex = -1;
				testCaseEditor.fieldsEnabled = false;
				testCaseEditor.updateFieldStates();
				// Indices are removed from highest to lowest so earlier removals don't shift later
				// ones; with {1,3} selected, 3 goes first and then 1, whereas removing 1 first
				// would move the old row 3 to index 2.
				for (int i = idxs.length - 1; i >= 0; --i)
				{
					testCaseModel.remove(idxs[i]);
				}
				if (listener != null) listener.actionPerformed(new ActionEvent(this, 0, "removeTcs"));
			}
		}
		else if (e.getSource() == saveTestCaseButton)
		{
			ClientLog.log("DTSP.SaveTc");
			final int[] idxs = testCaseList.getSelectedIndices();
			// Works only with exactly one selected test case, which is also the only case where
			// updateEnabledState enables the button.
			if (idxs.length == 1)
			{
				// Validation writes the editor's fields into the entry's DtaTcInfo, so the saved
				// copy includes unsaved edits.
				String err = validateCurrentTestCase();
				if (err != null)
				{
					showError(err, this);
					return;
				}
				
				Point origin;
				final DtaTcInfo tc = testCaseModel.get(testCaseList.getSelectedIndex()).testCase;
				
				final DtaTcInfo entry = tc;
				ClientLog.log("DTSP.Save DTA Test Case");
				final RepositoryItemInfo item = entry.getCommon();
				final int type = item.getType(), itemUid = item.getUid();
				final RepositoryItemDialog2 dlg = new RepositoryItemDialog2(MainMenu.getMainMenu(), "Save DTA Test Case", type, itemUid, item);
				// The dialog opens 75 pixels right of and 50 pixels below the panel's screen
				// position.
				origin = new Point(getLocationOnScreen());
				origin.x += 75;
				origin.y += 50;
				dlg.setLocation(origin);
				final RepositoryItemInfo selected = dlg.showModal(type);
				if (null != selected)
				{
					// The chosen repository info, with its version emptied, replaces the test
					// case's common info before the save.
					selected.setVersion("");
					entry.setCommon(selected);
					if (!saveTestCase(entry, false))
					{
						// On a failed or declined save, the previous common info is put back so
						// the entry keeps its former name and identity.
						entry.setCommon(item);
						return;
					}
					
					// Reloading the editor shows the new common info for the entry just saved.
					this.testCaseEditor.loadTestParams(entry);

					if (listener != null) listener.actionPerformed(new ActionEvent(this, 0, "saved"));
				}
			}
		}
		else if (e.getSource() == openTestCaseButton)
		{
			ClientLog.log("DTSP.OpenTc");
			if (confirmDiscard())
			{
				ClientLog.log("DTSP.Open DTA Test Case");
				final DtaTcInfo selected = new DtaTcInfo();
				{
					final DtaTestCaseFilter filter = new DtaTestCaseFilter(this);
					final RepositoryItemInfo entry = RepositoryItemDialog.selectItemWithFilter(MainMenu.getMainMenu(), "Select DTA Test Case", RepositoryItemInfo.TYPE_DTA_TC, true, null, filter);
					if (null != entry)
					{
						ClientLog.log("DTSP.Selecting TC" + entry.getName());
						final Node[] nodes = new Node[1];
						final RepositoryClient rc = new RepositoryClient();
						// fetch fills nodes[0]; the node is parsed only when the response is code
						// 200 with text exactly OK.
						final ServerResponse resp = rc.fetch(entry, null, nodes);
						if (resp.getCode() == 200 && "OK".equals(resp.getText()))
						{
							// parse returns null on success and an error text otherwise; only a
							// clean parse adds the entry.
							final String err = selected.parse(nodes[0]);
							if (null != err)
							{
								showError("Failed to parse TC: " + err, this);
							}
							else
							{
								ClientLog.log("DTSP.AddTc");
								testCaseModel.addElement(new TestCaseEntry(selected));
							}
						}
						else
						{
							showError(resp.getText(), this);
						}
					}
					if (listener != null) listener.actionPerformed(new ActionEvent(this, 0, "addTcs"));
				}
			}
		}
		else if (e.getSource() == moveUpTestCaseButton)
		{
			ClientLog.log("DTSP.UpTc");
			final int idxs[] = testCaseList.getSelectedIndices();
			// Goes from the top of the selection down and stops at the first selected index that
			// is 0, so with row 0 selected nothing moves; with {2,3}, row 2 swaps with 1 and then
			// row 3 swaps with 2, giving {1,2}.
			for (int i = 0, idx; i < idxs.length && (idx = idxs[i]) > 0; ++i)
			{
				// Decrementing in place gives the new positions used to restore the selection
				// after the loop.
				idxs[i]--;
				
				// Maintain notion of editing index
				if (idx == editingIndex) editingIndex--;
				
				// Swap tests
				final TestCaseEntry tmp = testCaseModel.elementAt(idx);
				final TestCaseEntry tmp2 = testCaseModel.elementAt(idx - 1);
				testCaseModel.set(idx, tmp2);
				testCaseModel.set(idx - 1, tmp);
			}
			testCaseList.setSelectedIndices(idxs);
		}
		else if (e.getSource() == moveDownTestCaseButton)
		{
			ClientLog.log("DTSP.DownTc");
			final int idxs[] = testCaseList.getSelectedIndices();
			// Mirror of move up: goes from the bottom of the selection upward and stops at once if
			// the last row is selected; with {3,4} in six rows, row 4 swaps with 5 and row 3 with
			// 4, giving {4,5}.
			for (int i = idxs.length - 1, idx; i >= 0 && (idx = idxs[i]) < testCaseModel.size() - 1; --i)
			{
				idxs[i]++;

				// Maintain notion of editing index
				if (idx == editingIndex) editingIndex++;
				
				// Swap tests
				final TestCaseEntry tmp = testCaseModel.elementAt(idx);
				final TestCaseEntry tmp2 = testCaseModel.elementAt(idx + 1);
				testCaseModel.set(idx, tmp2);
				testCaseModel.set(idx + 1, tmp);
			}
			testCaseList.setSelectedIndices(idxs);
		}
		else if (e.getSource() == addDtaButton)
		{
			ClientLog.log("DTSP.AddDta");
			addDtas();
		}
		else if (e.getSource() == removeDtaButton)
		{
			ClientLog.log("DTSP.RemoveDta");
			final int idxs[] = dtaTable.getSelectedRows();
			// Rows are removed from the shared list, the table is refreshed, then TableUtil
			// adjusts the selection from the old indices.
			TableUtil.DeleteRows(idxs, selectedDtas);
			dtaTableModel.fireTableDataChanged();
			TableUtil.UpdateSelectedRows(idxs, dtaTable.getSelectionModel());
			updateEnabledState();
			if (listener != null) listener.actionPerformed(new ActionEvent(this, 0, "removeDtas"));
		}
		else if (e.getSource() == moveUpDtaButton)
		{
			ClientLog.log("DTSP.UpDta");
			final int idxs[] = dtaTable.getSelectedRows();
			// Same ascending swap as the test case move up, applied to selectedDtas; the table is
			// refreshed once after all swaps.
			for (int i = 0, idx; i < idxs.length && (idx = idxs[i]) > 0; ++i)
			{
				idxs[i]--;
				
				// Swap DTAs
				final DtaInfo tmp = selectedDtas.get(idx);
				final DtaInfo tmp2 = selectedDtas.get(idx - 1);
				selectedDtas.set(idx, tmp2);
				selectedDtas.set(idx - 1, tmp);
			}
			dtaTableModel.fireTableDataChanged();
			TableUtil.UpdateSelectedRows(idxs, dtaTable.getSelectionModel());
		}
		else if (e.getSource() == moveDownDtaButton)
		{
			ClientLog.log("DTSP.DownDta");
			final int idxs[] = dtaTable.getSelectedRows();
			// Same descending swap as the test case move down, bounded by the size of
			// selectedDtas.
			for (int i = idxs.length - 1, idx; i >= 0 && (idx = idxs[i]) < selectedDtas.size() - 1; --i)
			{
				idxs[i]++;
				
				// Swap DTAs
				final DtaInfo tmp = selectedDtas.get(idx);
				final DtaInfo tmp2 = selectedDtas.get(idx + 1);
				selectedDtas.set(idx, tmp2);
				selectedDtas.set(idx + 1, tmp);
			}
			dtaTableModel.fireTableDataChanged();
			TableUtil.UpdateSelectedRows(idxs, dtaTable.getSelectionModel());
		}
		else if (e.getSource() == startButton)
		{
			ClientLog.log("DTSP.StartTest");
			// A fresh DtaTestSessionInfo is built for each start, so stale lists from earlier
			// starts never carry over.
			final DtaTestSessionInfo ts = new DtaTestSessionInfo();
			final String err = buildSession(ts);

			if (err != null)
			{
				ClientLog.log("DTSP.Error: "+ err);
				Dialogs.ShowErrorDialog(DtaTestSessionPanel.this, err);
			}
			else
			{
				final ServerResponse r = sessionClient.startSession(ts);

				if (r.getCode() == 200 && r.getText().startsWith("OK"))
				{
					// A successful reply text is split on colons and its second part read as the
					// session id; for OK:42 the id is 42, which enables Stop in
					// updateEnabledState.
					final String[] parts = r.getText().split(":");
					final long id = Long.parseLong(parts[1]);
					sessionInfo.setId(id);
					ClientLog.log("DTSP.Tests Started, Monitor Real-Time Logs");
					updateEnabledState();
				}
				else
				{
					ClientLog.log("DTSP.Error: "+r.toString());
					Dialogs.ShowErrorDialog(DtaTestSessionPanel.this, r.toString());
				}
			}
		}
		else if (e.getSource() == saveButton)
		{
			ClientLog.log("DTSP.Save DTA Test Session");
			final DtaTestSessionInfo ts = new DtaTestSessionInfo();
			// Uses the same buildSession as Start, so saving applies the same validation and range
			// checks.
			String err = buildSession(ts);

			if (err == null)
			{
				// Clearing the selection runs valueChanged, which writes the editor back and takes
				// every entry out of the editing state before the dialog opens.
				testCaseList.clearSelection();
				
				final RepositoryItemInfo item = ts.getCommon();
				final int type = item.getType(), itemUid = item.getUid();
				final RepositoryItemDialog2 dlg = new RepositoryItemDialog2(MainMenu.getMainMenu(), "Save DTA Test Session", type, itemUid, item);
				Point origin = new Point(getLocationOnScreen());
				origin.x += 75;
				origin.y += 50;
				dlg.setLocation(origin);
				RepositoryItemInfo selected = dlg.showModal(type);
				if (null != selected)
				{
					selected.setVersion("");
					ts.setCommon(selected);
					// saveSession handles the name-exists prompt itself; on false the screen is
					// left as it was.
					if (!saveSession(ts, false)) return;
					
					// Reloading the saved session puts the chosen common info into sessionInfo, so
					// later saves and starts carry the new name.
					this.loadSession(ts);
					
					if (listener != null) listener.actionPerformed(new ActionEvent(this, 0, "saved"));
				}
			}
			else
			{
				showError(err, this);
			}
		}
		else if (e.getSource() == stopButton)
		{
			// Stop needs a session id from a start or a load; the stop request carries only that
			// id.
			if (sessionInfo.getId() > 0) 
			{
				ClientLog.log("DTSP.Stopping "+ sessionInfo.getId());
				final DtaTestSessionInfo ts = new DtaTestSessionInfo();
				ts.setId(sessionInfo.getId());
				final ServerResponse r = sessionClient.stopSession(ts);
				// Stop success needs the text OK in any case, while Start needs text that starts
				// with OK.
				if (r.getCode() == 200 && "OK".equalsIgnoreCase(r.getText()))
				{
					Dialogs.ShowInfoDialog(this, "Test Session Stopped, Monitor Real-Time Logs", "Confirmation");
				}
				else
				{
					ClientLog.log("DTSP.Error: "+r.toString());
					Dialogs.ShowErrorDialog(this, r.toString());
				}
			}
			else
			{
				Dialogs.ShowErrorDialog(this, "Test Session Not Running");
			}
		}
		else if (e.getSource() == closeButton)
		{
			ClientLog.log("DTSP.Close");
			frame.dispose();
		}
		else if (e.getSource() == tagsButton)
		{
			// The dialog edits the tags object in place; buildSession reads it when a session is
			// built.
			TagsDialog.show(this, tags);
		}
		else
			updateEnabledState();
	}
	
	// Load For Editing
	// Also called by callback when an update is received from the server
	final void loadSession(DtaTestSessionInfo ts)
	{
		// Keeps the current table selection so it can be restored after selectedDtas is rebuilt
		// from the loaded session.
		final int idxs[] = dtaTable.getSelectedRows();
		// Copied into the existing sessionInfo, since other code keeps using that same object.
		sessionInfo.copyFrom(ts);
		parallelCheckBox.setSelected(sessionInfo.requestParallelTests());
		logLevelField.setValue((long) sessionInfo.getLogLevel());
		expirationField.setValue((long) sessionInfo.getExpiration());
		reportLogsCheckBox.setSelected(sessionInfo.getReportLogs());
		int idx = NVPair.FindIndexByValue(DtaTestSessionInfo.INTENT_OF_TESTS, sessionInfo.getIntentOfTest());
		// An index of 0 or below leaves the combo box on its current choice.
		if (idx > 0) intentComboBox.setSelectedIndex(idx);
		// Build TAGs
		String[] tagArray = sessionInfo.getTags().split(",");
		for (int i = 0; i < tagArray.length && i < 20; ++i)
		{
			if (tagArray[i].isEmpty() == false)
			{
				final String[] tokens = tagArray[i].split("=", 2);
				if (tokens.length == 2)
				{
					tags.tags[i].name = tokens[0];
					tags.tags[i].value = tokens[1];
				}
			}
		}
		// Both lists are emptied before rebuilding, so the screen shows only what the loaded
		// session holds.
		testCaseModel.clear();
		selectedDtas.clear();
		try
		{
			// Add TCs
			for (DtaTcInfo tc : sessionInfo.getTestCases())
			{
				testCaseModel.addElement(new TestCaseEntry(tc));
			}

			// Build selected DTA list
			for (Integer i : sessionInfo.getDtas())
			{
				for (DtaInfo dta : session.getUes())
				{
					if (dta.id == i)
					{
						selectedDtas.add(dta);
						break;
					}
				}
			}
			dtaTableModel.fireTableDataChanged();
			if (dtaTableModel.getRowCount() > 0)
			{
				// Any restored row index below 0 or above the row count is replaced with 0 before
				// the selection is restored.
				for (int i = 0; i < idxs.length; ++i)
				{
					if (idxs[i] < 0 || idxs[i] > dtaTableModel.getRowCount())
					{
						idxs[i] = 0;
					}
				}
				TableUtil.UpdateSelectedRows(idxs, dtaTable.getSelectionModel());
			}
			
		} catch (Exception e) { e.printStackTrace(); }
		
		// The editor ends empty and disabled; clearing the selection afterwards finds editingIndex
		// at -1, so valueChanged writes nothing back.
		testCaseEditor.fieldsEnabled = false;
		editingIndex = -1;
		testCaseEditor.updateFieldStates();
		updateEnabledState();
		testCaseList.clearSelection();
	}
	
	private String buildSession(DtaTestSessionInfo ts)
	{
		// Fills ts from the screen and returns null on success; any exception thrown while reading
		// fields or filling ts is caught and its message returned as the error.
		try
		{
			// Validate test cases first.  If anything has errors, return error
			String err = validateCurrentTestCase();
			if (err != null)
			{
				return err;
			}
			
			// Log level must be 0 to 10 and expiration 1 to 30 minutes.
			Long logLevel = logLevelField.getGTEandLTE("Log Level", 0L, 10L);
			Long expiration = expirationField.getGTEandLTE("Expiration (m)", 1L, 30L);
			
			ts.setRequestParallelTests(parallelCheckBox.isSelected());
			
			ts.setLogLevel(logLevel.intValue());
			ts.setReportLogs(reportLogsCheckBox.isSelected());
			ts.setExpiration(expiration.intValue());
			ts.setIntentOfTest(intentComboBox.getItemAt(intentComboBox.getSelectedIndex()).value);
			// Always produces 20 comma-separated slots, leaving a slot empty when its name is
			// empty, so positions survive a round trip through loadSession; only slot 0 set to a=1
			// gives a=1 followed by 19 commas.
			String tags = "";
			for (int i = 0; i < 20; ++i)
			{
				if (i != 0) tags += ",";
				if (this.tags.tags[i].name.isEmpty() == false)
				{
					tags += this.tags.tags[i].name + "=" + this.tags.tags[i].value; 
				}
			}
			ts.setTags(tags);
			// Populate DTA list
			for (DtaInfo selected : selectedDtas)
			{
				ts.getDtas().add(selected.id);
			}

			// Populate Test Case list
			for (int i = 0; i < testCaseModel.size(); ++i)
			{
				// The list's own DtaTcInfo objects are added, in list order.
				ts.getTestCases().add(testCaseModel.get(i).testCase);
			}
			
			// Carries the loaded session's repository info forward, so a save offers the current
			// name.
			ts.setCommon(this.sessionInfo.getCommon());

			return null;
		}
		catch (Exception e)
		{
			return e.getMessage();
		}
	}
	
	private void updateEnabledState()
	{
		// Recomputes every button state from the selection and list sizes, then tells the
		// listener.
		final int[] tc = testCaseList.getSelectedIndices();
		// Start and Save both need at least one target DTA.
		startButton.setEnabled(selectedDtas.size() > 0);
		stopButton.setEnabled(sessionInfo.getId() > 0);
		saveButton.setEnabled(this.selectedDtas.size() > 0);	
		addTestCaseButton.setEnabled(this.canEdit);
		openTestCaseButton.setEnabled(this.canEdit);
		removeTestCaseButton.setEnabled(this.canEdit && tc.length > 0);
		saveTestCaseButton.setEnabled(this.canEdit && tc.length == 1);
		// These bounds match the loop guards in the move handlers, so an enabled move button
		// always moves something.
		moveUpTestCaseButton.setEnabled(this.canEdit && tc.length > 0 && tc[0] > 0);
		moveDownTestCaseButton.setEnabled(this.canEdit && tc.length > 0 && tc[tc.length - 1] < testCaseModel.size() - 1);
		if (listener != null) listener.actionPerformed(new ActionEvent(this, 0, "enableFields"));
	}

	private boolean confirmDiscard()
	{
		// Returns true when nothing is being edited, the edit is valid, or the user answers yes.
		String err = validateCurrentTestCase();
		if (err != null)
		{
			final Boolean res = Dialogs.ShowYesNo("Test Case has errors, would you like to discard any/all changes and continue?", "Confirmation");
			if (!Boolean.TRUE.equals(res))
			{
				return false;
			}
		}
		return true;
	}
	
	private String validateCurrentTestCase()
	{
		// With an entry open, the editor's fields are written into its DtaTcInfo and any error
		// text is returned; with none open the result is null.
		if (editingIndex >= 0)
		{
			final TestCaseEntry entry = testCaseModel.get(editingIndex);
			String err = testCaseEditor.buildTestParams(entry.testCase);
			if (err != null)
			{
				return err;
			}
		}
		return null;
	}
	
	@Override
	public final void valueChanged(ListSelectionEvent event)
	{
		// Handles every list selection change: writes the edited entry back, then loads the new
		// single selection or clears the editor.
		final int[] idxs = testCaseList.getSelectedIndices();

		// Selecting the entry already being edited changes nothing; this also ends the event fired
		// by the re-select below.
		if (idxs.length == 1 && editingIndex == idxs[0])
		{
			// No change
			return;
		}
		
		// Clear editing flag
		if (editingIndex >= 0)
		{
			final TestCaseEntry entry = testCaseModel.get(editingIndex);
			// The outgoing entry is written back before switching; an error keeps the user on that
			// entry.
			String err = testCaseEditor.buildTestParams(entry.testCase);
			if (err != null)
			{
				showError(err, this);
				// Re-select
				testCaseList.setSelectedIndex(editingIndex);
				return;
			}
			else
			{
				testCaseModel.get(editingIndex).editing = false;
			}
		}
		
		// Populate editor
		if (testCaseList.isSelectionEmpty() || idxs.length > 1)
		{
			testCaseEditor.loadTestParams(new DtaTcInfo());
			testCaseEditor.fieldsEnabled = false;
			editingIndex = -1;
		}
		else
		{
			final DtaTcInfo tc = testCaseModel.get(idxs[0]).testCase;
			testCaseEditor.loadTestParams(tc);
			testCaseEditor.fieldsEnabled = true;
			
			editingIndex = idxs[0];
			// Marks the entry so its list text gains the editing marker.
			testCaseModel.get(idxs[0]).editing = true;
		}

		testCaseEditor.updateFieldStates();
		updateEnabledState();
	}
	
	@Override
	public final void handleNotificationMessage(int msgType, String msg, Node msgPayload)
	{
		try
		{
			// Only a payload that parses cleanly is loaded; msgType and msg are not used.
			final DtaTestSessionInfo ts = new DtaTestSessionInfo();

			if (null == ts.parse(msgPayload))
			{
				// Swing models and components are changed on the event dispatch thread, so
				// loadSession is queued with invokeLater.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public final void run() 
					{
						try
						{
							loadSession(ts);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void addDtas()
	{
		// Candidates are the system's DTAs whose id is not already in selectedDtas, so a DTA
		// cannot be added twice.
		ArrayList<DtaInfo> ad = new ArrayList<>();
		for (final DtaInfo dta : session.getUes())
		{
			boolean selected = false;
			for (final DtaInfo chosen : selectedDtas)
			{
				if (chosen.id == dta.id)
				{
					selected = true;
					break;
				}
			}
			if (!selected)
			{
				ad.add(dta);
			}
		}
		
		final DtaTableModel tableModel = new DtaTableModel(ad);
		final JTable table = new JTable(tableModel);
		// Caps columns 0 and 5, so the model must have at least six columns.
		table.getColumnModel().getColumn(0).setMaxWidth(55);
		table.getColumnModel().getColumn(5).setMaxWidth(85);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		final JPanel panel = new JPanel(new BorderLayout());
		final SSEJScrollPane scrollPane = new SSEJScrollPane();
		scrollPane.getViewport().add(table);
		panel.add(scrollPane, BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(800, 200));
		
		// The validator keeps the dialog from closing with OK until at least one row is selected.
		final Boolean res = Dialogs.ShowOkCancelInput(this, panel, "Select DTAs",
			   new Dialogs.Validator()
		       {
			       @Override
				   public final String validateInputs()
				   {
					   if (table.getSelectedRows().length == 0)
					   {
						   return "Must select at least one DTA";
					   }
					   return null;
				   }
		        });
		
		if (Boolean.TRUE.equals(res))
		{
			// The table has no sorter, so each selected row index maps directly to the same index
			// in ad; picks are appended after existing targets.
			for(final int row : table.getSelectedRows())
			{
				selectedDtas.add(ad.get(row));
			}
			dtaTableModel.fireTableDataChanged();
			updateEnabledState();
			if (listener != null) listener.actionPerformed(new ActionEvent(this, 0, "addDtas"));
		}
	}

	private boolean saveSession(DtaTestSessionInfo testSession, boolean overwrite)
	{
		// Returns true only for a 200 reply; a declined overwrite returns false because an EXISTS
		// code is not 200.
		ClientLog.log("DTSP.Saving As " + testSession.getCommon().getName());
		final RepositoryClient rc = new RepositoryClient();
		final ServerResponse r = rc.save(testSession.format(), RepositoryItemInfo.TYPE_DTA_TEST, overwrite, null);
		// EXISTS means an item with that name already exists. The save is retried with
		// overwrite only when the user says yes, and the retry does not ask again.
		if (!overwrite && r.getCode() == SaveRepositoryItemRspMessage.EXISTS)
		{
			Boolean res = Dialogs.ShowYesNo(this, "An DTA Test Session with this name already exists, overwrite?", "DTA Test Session Exists");
			if(res == Boolean.TRUE)
			{
				ClientLog.log("DTSP.Overwriting");
				return saveSession(testSession, true);
			}
		}
		else if (r.getCode() != 200)
		{
			// Any failure other than EXISTS shows the server's message.
			showError(r.getMessage(), this);
		}
		return r.getCode() == 200;
	}
	
	private boolean saveTestCase(DtaTcInfo tc, boolean overwrite)
	{
		// Same flow as saveSession but saved as a test case type; true only on a 200 reply.
		ClientLog.log("DTSP.Saving As " + tc.getCommon().getName());
		final RepositoryClient rc = new RepositoryClient();
		final ServerResponse r = rc.save(tc.format(), RepositoryItemInfo.TYPE_DTA_TC, overwrite, null);
		// EXISTS means a test case with that name already exists. The save is retried once
		// with overwrite set, so it cannot recurse further.
		if (!overwrite && r.getCode() == SaveRepositoryItemRspMessage.EXISTS)
		{
			Boolean res = Dialogs.ShowYesNo(this, "An DTA Test Case with this name already exists, overwrite?", "DTA Test Case Exists");
			if(res == Boolean.TRUE)
			{
				ClientLog.log("DTSP.Overwriting");
				return saveTestCase(tc, true);
			}
		}
		else if (r.getCode() != 200)
		{
			showError(r.getMessage(), this);
		}
		return r.getCode() == 200;
	}

	/**
	 * Logs the error with the panel's prefix before showing it in a modal dialog.
	 */
	private static void showError(final String err, final Component owner)
	{
		ClientLog.log("DTSP.Error: "+ err);
		Dialogs.ShowErrorDialog(owner, err);
	}

	/**
	 * List entry that wraps one DtaTcInfo. The editing flag adds an "<Editing>" marker to the
	 * text shown in the list.
	 */
	final class TestCaseEntry 
	{
		/**
		 * Held by reference, so editor writes and saves act directly on the object in the session
		 * list.
		 */
		final DtaTcInfo testCase;
		/**
		 * Set and cleared only by valueChanged.
		 */
		boolean editing;
		TestCaseEntry(DtaTcInfo tc)
		{
			testCase = tc;
		}
		@Override
		public final String toString()
		{
			if (editing)
			{
				return testCase.toString() + "<Editing>";
			}
			else 
			{
				if (testCase.getCommon().getName().length() > 0)
				{
					return testCase.toString();
				}
				else
				{
					return testCase.toString();
				}
			}
		}
	}


}
