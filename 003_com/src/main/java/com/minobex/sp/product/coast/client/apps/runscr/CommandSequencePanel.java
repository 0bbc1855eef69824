/*
 * Swing panel for viewing and editing a test case's command sequence, shown as a JTable of
 * SequencerItem rows held in a SequencerTableModel. set(Map) parses the sequence Tcl and the stop
 * index out of a data map into table rows, and validate(Map) turns the rows back into those map
 * entries. actionPerformed dispatches every toolbar button, popup item and combo event by its
 * source, and updateEnabledState recomputes which controls are usable from the selection and
 * displayState (0 means editable). The same Tcl text backs copy/paste and the open and save of
 * repository templates. Once setDisplayState(1) registers the panel with context.tas,
 * updateTcState drives the live state label, command button and row highlight.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.DoubleTextField;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.client.RepositoryClient;
import com.minobex.sp.product.coast.client.RepositoryItemDialog;
import com.minobex.sp.product.coast.client.RepositoryItemDialog2;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.TcCommandSequenceInfo;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.ModelWidgetInterface;
import com.minobex.sp.product.coast.testcase.TasInterface;
import com.minobex.sp.product.coast.testcase.TcCommandInfo;
import com.minobex.sp.product.coast.testcase.sequencer.AllTrafficSItem;
import com.minobex.sp.product.coast.testcase.sequencer.AtteroDiag;
import com.minobex.sp.product.coast.testcase.sequencer.AtteroSItem;
import com.minobex.sp.product.coast.testcase.sequencer.DelaySItem;
import com.minobex.sp.product.coast.testcase.sequencer.LoopEndSItem;
import com.minobex.sp.product.coast.testcase.sequencer.LoopStartSItem;
import com.minobex.sp.product.coast.testcase.sequencer.OnDemandCommandSItem;
import com.minobex.sp.product.coast.testcase.sequencer.SequencerContext;
import com.minobex.sp.product.coast.testcase.sequencer.SequencerItem;
import com.minobex.sp.product.coast.testcase.sequencer.SequencerItemTclParser;
import com.minobex.sp.product.coast.testcase.sequencer.SequencerOdcUpdater;
import com.minobex.sp.product.coast.testcase.sequencer.SequencerPanel;
import com.minobex.sp.product.coast.testcase.sequencer.SequencerTableModel;
import com.minobex.sp.product.coast.testcase.sequencer.SyncPointSItem;
import com.minobex.sp.product.coast.testcase.sequencer.TrafficSItem;
import com.minobex.sp.product.coast.testcase.sequencer.WaitSItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import org.w3c.dom.Node;

/**
 * Panel that displays and edits a test case command sequence
 */
public final class CommandSequencePanel extends SequencerPanel implements ModelWidgetInterface, TasInterface.SequencerStateUpdater, ActionListener, KeyListener
{
	/**
	 * Tcl text from the last copy, static so every panel in the JVM shares it, keyed by the class
	 * name of context.odc: a copy in one panel can be pasted in any other panel whose odc object
	 * has the same class.
	 */
	private static final Map<String, String> clipboardTcl = new HashMap<String, String>();
	/**
	 * Last chosen table height index, static so a newly built panel opens at the same height; the
	 * constructor applies it through tableHeightCombo, and it starts at 2 ("Medium").
	 */
	private static int TableHeightIndex = 2;
	/**
	 * Index 0 lets the table fill the panel; any other index gives a fixed height of 125 * (4 -
	 * index) pixels plus 50, computed in actionPerformed.
	 */
	private static final String[] TableHeightLabels = {"Max", "Tall", "Medium", "Short"};
	/**
	 * Index this panel currently shows; actionPerformed updates it together with the static
	 * TableHeightIndex.
	 */
	private int heightIndex = 0;
	private final BorderLayout centerLayout = new BorderLayout();
	/**
	 * Package-visible so helper classes given this panel can reach it; supplies odc, dmf, tas,
	 * testCase and the sequence validation used throughout.
	 */
	final SequencerContext context;
	private final SequencerTableModel tableModel;
	private final JToolBar toolBar = new JToolBar();
	private final FlowLayout toolBarLayout = new FlowLayout(FlowLayout.LEFT);
	private final JButton openButton = new JButton();
	private final JButton saveButton = new JButton();
	/**
	 * Package-visible so the AddCommandPopupListener built with this panel can read the chosen
	 * entry; entry 0 is the "Add" placeholder and the rest are the choices from
	 * SequencerItem.CreateChoiceList.
	 */
	final JComboBox addCombo = new JComboBox();
	private final JButton editButton = new JButton();
	private final JButton deleteButton = new JButton();
	private final JButton moveUpButton = new JButton();
	private final JButton moveDownButton = new JButton();
	private final JButton chartButton = new JButton();
	private final JButton gracefulStopButton = new JButton();
	/**
	 * Kept in step with autoStopMenuItem by actionPerformed; its state becomes the
	 * CommandSequenceAutoStopEn entry in validate and is restored in set.
	 */
	private final JCheckBox autoStopCheckBox = new JCheckBox("Auto-Stop Test Case");

	private final JLabel stateLabel = new JLabel();
	/**
	 * The button's component name holds the command string that actionPerformed passes to
	 * context.tas.commandTestCase; updateTcState sets both text and name for each sequencer state.
	 */
	private final JButton commandButton = new JButton();
	private final JScrollPane tableScroll = new JScrollPane();
	private final JPopupMenu popupMenu = new JPopupMenu();
	private final JMenu addMenu = new JMenu("Add");
	private final JMenu insertBeforeMenu = new JMenu("Insert Before");
	private final JMenu insertAfterMenu = new JMenu("Insert After");
	private final JMenuItem editItem = new JMenuItem("Edit");
	private final JMenuItem removeItem = new JMenuItem("Remove");
	private final JMenuItem moveUpItem = new JMenuItem("Move Up");
	private final JMenuItem moveDownItem = new JMenuItem("Move Down");
	private final JMenuItem chartItem = new JMenuItem("Chart");
	private final JMenuItem copyItem = new JMenuItem("Copy");
	private final JMenuItem pasteItem = new JMenuItem("Paste");
	private final JMenuItem setGracefulStopItem = new JMenuItem("Set Graceful Stop");
	private final JMenuItem disableGracefulStopItem = new JMenuItem("Disable Graceful Stop");
	private final JCheckBoxMenuItem autoStopMenuItem = new JCheckBoxMenuItem("Auto-Stop Test Case When Sequence Completes");
	
	private final JPanel centerPanel = new JPanel();
	private final JLabel tableHeightLabel = new JLabel();
	private final JComboBox tableHeightCombo = new JComboBox(TableHeightLabels);
	
	private final SequenceRowRenderer cellRenderer = new SequenceRowRenderer();
	/**
	 * Every cell returns the one shared cellRenderer, so the currentIndex and active fields that
	 * updateTcState sets on it apply to the whole table at once.
	 */
	private final JTable table = new JTable()
	{
		@Override
		public final TableCellRenderer getCellRenderer(int row, int column)
		{
			return cellRenderer;
		}
	};
	// 0 = Editing activated
	// 1 = Editing deactivated
	private int displayState = 2;

	//
	// Constructor
	//

	public CommandSequencePanel(SequencerContext context_)
	{
		context = context_;
		// The model gets context.odc here, before jbInit binds the table to it and sizes its
		// columns.
		tableModel = new SequencerTableModel(context.odc);
		// The constructor fills the add combo and the three popup submenus from the same choice
		// list; update(SequencerContext) repeats this when the context changes.
		List<String> choiceList = SequencerItem.CreateChoiceList(context);
		addCombo.removeAllItems();
		// Placeholder at index 0; addCommand resets the combo to it after each add so the same
		// choice can be picked again.
		addCombo.addItem("    Add  ");
		insertBeforeMenu.removeAll();
		insertAfterMenu.removeAll();
		addMenu.removeAll();
		for (String choice : choiceList)
		{
			addCombo.addItem(choice);
			JMenuItem insertBeforeItem;
			StyleUtil.Apply(insertBeforeItem = new JMenuItem());
			insertBeforeItem.setText(choice);
			insertBeforeItem.addActionListener(this);
			// The three menus hold items with identical text, so the action command ("before",
			// "after", "add") is what tells actionPerformed where to insert; the text itself is
			// the command name handed to addCommand.
			insertBeforeItem.setActionCommand("before");
			insertBeforeMenu.add(insertBeforeItem);
			JMenuItem insertAfterItem;
			StyleUtil.Apply(insertAfterItem = new JMenuItem());
			insertAfterItem.setText(choice);
			insertAfterItem.addActionListener(this);
			insertAfterItem.setActionCommand("after");
			insertAfterMenu.add(insertAfterItem);
			JMenuItem addItem;
			StyleUtil.Apply(addItem = new JMenuItem());
			addItem.setText(choice);
			addItem.addActionListener(this);
			addItem.setActionCommand("add");
			addMenu.add(addItem);
		}
		try
		{
			jbInit();
			// Open and Save are shown only when the test case name is longer than three
			// characters; Save follows whatever visibility Open got.
			openButton.setVisible(context.testCase != null && context.testCase.length() > 3);
			saveButton.setVisible(openButton.isVisible());
			// jbInit has already added the action listener, and JComboBox fires an action event on
			// setSelectedIndex, so this lays the table out at the remembered height through the
			// tableHeightCombo branch of actionPerformed.
			tableHeightCombo.setSelectedIndex(TableHeightIndex);
	        AbstractAction helpAction = new AbstractAction()
			{
				public final void actionPerformed(ActionEvent e)
				{
					MainMenu.getMainMenu().loadWebPage("help/tact/sequencer/command_sequencer.htm", "_blank");
				}
			};
			// F1 and Ctrl+F1 open the sequencer help page whenever focus is anywhere inside this
			// panel.
			InputMap inputMap = this.getInputMap(JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			inputMap.put(KeyStroke.getKeyStroke("F1"), "openHelp");
			inputMap.put(KeyStroke.getKeyStroke("control F1"), "openHelp");
			this.getActionMap().put("openHelp", helpAction);
			AbstractAction copyAction = new AbstractAction()
			{
				public final void actionPerformed(ActionEvent e)
				{
					copySelected();
				}
			};
			// WHEN_IN_FOCUSED_WINDOW makes Ctrl+C and Ctrl+V reach these actions whenever the
			// table's window has focus, not only when the table itself does.
			InputMap tableInputMap = this.table.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			tableInputMap.put(KeyStroke.getKeyStroke("control C"), "copyAction");
			this.table.getActionMap().put("copyAction", copyAction);
			
			AbstractAction pasteAction = new AbstractAction()
			{
				public final void actionPerformed(ActionEvent e)
				{
					pasteClipboard();
				}
			};
			AbstractAction cutAction = new AbstractAction()
			{
				public final void actionPerformed(ActionEvent e)
				{
					// The rows are removed only if copySelected passed validation and stored the
					// Tcl, so a cut never deletes rows that were not copied.
					boolean copied = copySelected();
					int[] rows = table.getSelectedRows();
					if (rows.length > 0 && copied)
					{
						tableModel.removeRows(rows);
						// Selection stays at the first removed index if a row still exists there,
						// otherwise moves to the last row, otherwise is cleared; e.g. cutting rows
						// 2 and 3 of 5 leaves 3 rows and selects row 2.
						if (rows[0] <= tableModel.getRowCount() - 1)
						{
							table.setRowSelectionInterval(rows[0], rows[0]);
						}
						else if (tableModel.getRowCount() > 0)
						{
							table.setRowSelectionInterval(tableModel.getRowCount() - 1, tableModel.getRowCount() - 1);
						}
						else
						{
							table.clearSelection();
						}
					}
				}
			};
			tableInputMap.put(KeyStroke.getKeyStroke("control V"), "pasteAction");
			this.table.getActionMap().put("pasteAction", pasteAction);

			// Registering under the TransferHandler action names replaces what the table's
			// built-in cut, copy and paste key bindings run, so they go through these
			// sequence-aware actions.
			this.table.getActionMap().put(TransferHandler.getCutAction().getValue(Action.NAME), cutAction);
			this.table.getActionMap().put(TransferHandler.getCopyAction().getValue(Action.NAME), copyAction);
			this.table.getActionMap().put(TransferHandler.getPasteAction().getValue(Action.NAME), pasteAction);
		}
		catch(Exception e)
		{
			// Any failure while building the panel is only printed, leaving the panel partly set
			// up.
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		//
		// 'this' is the JPanel
		//
		this.setPreferredSize(new Dimension(550, 400));
		this.setLayout(new BorderLayout());
		this.addKeyListener(this);
		this.table.addKeyListener(this);
		//
		// Tool Bar at the top
		//
		this.add(toolBar, BorderLayout.NORTH);
		this.toolBar.setLayout(toolBarLayout);
		this.toolBar.setLayout(new BoxLayout(this.toolBar, BoxLayout.X_AXIS));

		toolBarLayout.setHgap(0);
		this.toolBar.setFloatable(false);
		StyleUtil.Apply(openButton);
		this.toolBar.add(openButton);
		openButton.setIcon(Icons.OPEN_ICON_16);
		openButton.setMnemonic(KeyEvent.VK_O);
		openButton.addActionListener(this);
		openButton.setToolTipText("Open a saved command sequence template (Alt-O)");
		StyleUtil.Apply(saveButton);
		this.toolBar.add(saveButton);
		saveButton.setIcon(Icons.SAVE_ICON_16);
		saveButton.setMnemonic(KeyEvent.VK_S);
		saveButton.addActionListener(this);
		saveButton.setToolTipText("Save the command sequence as a template for this test case type (Alt-S)");
		this.toolBar.addSeparator();
		StyleUtil.Apply(addCombo);
		// Capping the size stops the toolbar's BoxLayout from stretching the combo across the free
		// width.
		addCombo.setMaximumSize(new Dimension(175, 22));
		addCombo.setMaximumRowCount(10);
		addCombo.setToolTipText("Add a command, delay, or loop to the sequence");
		this.toolBar.add(addCombo);
		addCombo.addPopupMenuListener(new AddCommandPopupListener(this));
		StyleUtil.Apply(editButton);
		this.toolBar.add(editButton);
		editButton.setIcon(Icons.EDIT_ICON_16);
		editButton.setMnemonic(KeyEvent.VK_E);
		editButton.addActionListener(this);
		editButton.setToolTipText("Edit the command (double-click/Alt-E)");
		StyleUtil.Apply(deleteButton);
		this.toolBar.add(deleteButton);
		deleteButton.setIcon(Icons.DELETE_ICON_16);
		deleteButton.setMnemonic(KeyEvent.VK_R);
		deleteButton.addActionListener(this);
		deleteButton.setToolTipText("Delete selected command(s) (Delete)");
		StyleUtil.Apply(moveUpButton);
		this.toolBar.add(moveUpButton);
		moveUpButton.setIcon(Icons.UP_ICON_16);
		moveUpButton.setMnemonic(KeyEvent.VK_U);
		moveUpButton.addActionListener(this);
		moveUpButton.setToolTipText("Move selected commands up (Alt-U)");
		StyleUtil.Apply(moveDownButton);
		this.toolBar.add(moveDownButton);
		moveDownButton.setIcon(Icons.DOWN_ICON_16);
		moveDownButton.setMnemonic(KeyEvent.VK_D);
		moveDownButton.addActionListener(this);
		moveDownButton.setToolTipText("Move selected commands down (Alt-D)");
		this.toolBar.addSeparator();
		StyleUtil.Apply(gracefulStopButton);
		this.toolBar.add(gracefulStopButton);
		gracefulStopButton.setIcon(Icons.STOP_ICON_16);
		gracefulStopButton.setMnemonic(KeyEvent.VK_S);
		gracefulStopButton.addActionListener(this);
		gracefulStopButton.setToolTipText("Sets the selected command as the first in graceful stop sequence");
		StyleUtil.Apply(autoStopCheckBox);
		this.toolBar.add(autoStopCheckBox);
		autoStopCheckBox.setMnemonic(KeyEvent.VK_A);
		autoStopCheckBox.addActionListener(this);
		autoStopCheckBox.setToolTipText("When checked, the test case will automatically stop when the sequence completes");
		this.toolBar.addSeparator();
		StyleUtil.Apply(chartButton);
		this.toolBar.add(chartButton);
		chartButton.setIcon(Icons.CHART);
		chartButton.setMnemonic(KeyEvent.VK_C);
		chartButton.addActionListener(this);
		chartButton.setToolTipText("Show a chart of events over time (Alt-C)");
		this.toolBar.addSeparator();
		StyleUtil.Apply(stateLabel);
		// The state label and command button stay hidden until updateTcState first reports a
		// sequencer state.
		stateLabel.setVisible(false);
		stateLabel.setToolTipText("The current state of the Test Case Sequencer");
		this.toolBar.add(stateLabel);
		StyleUtil.Apply(commandButton);
		this.toolBar.add(commandButton);
		commandButton.addActionListener(this);
		commandButton.setToolTipText("Command the Test Case (Sequencer)");
		commandButton.setVisible(false);
		// The glue takes up the spare width, pushing the table height controls to the right end of
		// the toolbar.
		this.toolBar.add(Box.createHorizontalGlue());
		FlowLayout FlowLayout1 = new FlowLayout(FlowLayout.RIGHT);
		FlowLayout1.setHgap(0);
		FlowLayout1.setVgap(0);
		JPanel tableSizePanel = new JPanel(FlowLayout1);
		this.toolBar.add(tableSizePanel);
		StyleUtil.Apply(tableHeightLabel);
		tableHeightLabel.setText("Table Height  ");
		tableSizePanel.add(tableHeightLabel);
		StyleUtil.Apply(tableHeightCombo);
		tableHeightCombo.setToolTipText("Set the height of the table panel within the tab");
		tableSizePanel.add(tableHeightCombo);
		tableHeightCombo.addActionListener(this);
		tableHeightCombo.setSize(tableHeightCombo.getPreferredSize());

		// panel containing table to float
		this.add(this.centerPanel, BorderLayout.CENTER);
		this.centerPanel.setLayout(centerLayout);

		//
		// Table at the Center
		//
		this.centerPanel.add(this.tableScroll, BorderLayout.CENTER);
		tableScroll.setViewportView(table);
		tableScroll.getViewport().setBackground(Color.white);
		StyleUtil.Apply(insertBeforeMenu);
		StyleUtil.Apply(insertAfterMenu);
		StyleUtil.Apply(addMenu);
		StyleUtil.Apply(addMenu);
		StyleUtil.Apply(editItem);
		StyleUtil.Apply(removeItem);
		StyleUtil.Apply(moveUpItem);
		StyleUtil.Apply(moveDownItem);
		StyleUtil.Apply(chartItem);
		StyleUtil.Apply(copyItem);
		StyleUtil.Apply(pasteItem);
		StyleUtil.Apply(setGracefulStopItem);
		StyleUtil.Apply(disableGracefulStopItem);
		StyleUtil.Apply(autoStopMenuItem);
		popupMenu.add(insertBeforeMenu);
		popupMenu.add(insertAfterMenu);
		popupMenu.add(addMenu);
		popupMenu.add(editItem);
		popupMenu.add(removeItem);
		popupMenu.add(moveUpItem);
		popupMenu.add(moveDownItem);
		popupMenu.add(new JSeparator());
		popupMenu.add(setGracefulStopItem);
		popupMenu.add(disableGracefulStopItem);
		popupMenu.add(autoStopMenuItem);
		popupMenu.add(new JSeparator());
		popupMenu.add(chartItem);
		popupMenu.add(new JSeparator());
		popupMenu.add(copyItem);
		popupMenu.add(pasteItem);
		insertBeforeMenu.setMnemonic(KeyEvent.VK_B);
		insertAfterMenu.setMnemonic(KeyEvent.VK_I);
		addMenu.setMnemonic(KeyEvent.VK_A);
		editItem.setMnemonic(KeyEvent.VK_E);
		removeItem.setMnemonic(KeyEvent.VK_R);
		moveUpItem.setMnemonic(KeyEvent.VK_U);
		moveDownItem.setMnemonic(KeyEvent.VK_D);
		chartItem.setMnemonic(KeyEvent.VK_C);
		setGracefulStopItem.setMnemonic(KeyEvent.VK_S);
		disableGracefulStopItem.setMnemonic(KeyEvent.VK_P);
		autoStopMenuItem.setMnemonic(KeyEvent.VK_T);
		editItem.setAccelerator(KeyStroke.getKeyStroke("Alt Shift E"));
		removeItem.setAccelerator(KeyStroke.getKeyStroke("Delete"));
		moveUpItem.setAccelerator(KeyStroke.getKeyStroke("Alt U"));
		moveDownItem.setAccelerator(KeyStroke.getKeyStroke("Alt D"));
		chartItem.setAccelerator(KeyStroke.getKeyStroke("Alt C"));
		// Copy and Paste show the same accelerators as the TransferHandler actions that the
		// constructor replaced in the table's action map.
		copyItem.setAccelerator((KeyStroke) TransferHandler.getCopyAction().getValue(Action.ACCELERATOR_KEY));
		pasteItem.setAccelerator((KeyStroke) TransferHandler.getPasteAction().getValue(Action.ACCELERATOR_KEY));
		editItem.addActionListener(this);
		removeItem.addActionListener(this);
		moveUpItem.addActionListener(this);
		moveDownItem.addActionListener(this);
		chartItem.addActionListener(this);
		copyItem.addActionListener(this);
		pasteItem.addActionListener(this);
		setGracefulStopItem.addActionListener(this);
		disableGracefulStopItem.addActionListener(this);
		autoStopMenuItem.addActionListener(this);
		editItem.setIcon(Icons.EDIT_ICON_16);
		removeItem.setIcon(Icons.DELETE_ICON_16);
		moveUpItem.setIcon(Icons.UP_ICON_16);
		moveDownItem.setIcon(Icons.DOWN_ICON_16);
		copyItem.setIcon(Icons.COPY_ICON_16);
		pasteItem.setIcon(Icons.PASTE_ICON_16);
		chartItem.setIcon(Icons.CHART);
		setGracefulStopItem.setIcon(Icons.STOP_ICON_16);
		chartItem.setToolTipText("Show a chart of events over time (Alt-C)");
		copyItem.setToolTipText("Copy selected rows to clipboard");
		pasteItem.setToolTipText("Paste clipboard rows to sequence");
		setGracefulStopItem.setToolTipText("Sets the selected command as the first in graceful stop sequence");
		disableGracefulStopItem.setToolTipText("Disable graceful stop feature, clear stop sequence");
		autoStopMenuItem.setToolTipText("When checked, the test case will automatically stop when the sequence completes");
		// The model must be set before the column tweaks below, because the column model is
		// created from it and the code addresses columns 0 to 4.
		table.setModel(tableModel);
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(35);
		table.getTableHeader().getColumnModel().getColumn(1).setMinWidth(100);
		table.getTableHeader().getColumnModel().getColumn(1).setMaxWidth(200);
		table.getTableHeader().getColumnModel().getColumn(2).setMinWidth(100);
		table.getTableHeader().getColumnModel().getColumn(3).setMaxWidth(85);
		table.getTableHeader().getColumnModel().getColumn(4).setMaxWidth(85);
		// Every selection change re-runs updateEnabledState, so button and menu enablement always
		// tracks the current selection.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public final void valueChanged(ListSelectionEvent e)
			{
				updateEnabledState();
			}
		}
		);

		// Handles right-clicks on the scroll pane itself, such as the empty viewport area below
		// the last row, with the same popup logic as the table listener.
		tableScroll.addMouseListener(new MouseAdapter()
		{
			public final void mousePressed(MouseEvent event)
			{
				if(displayState == 0)
				{
					if(event.getButton() == MouseEvent.BUTTON3)
					{
						// Only a single right-click opens the popup; repeated clicks are ignored.
						if(event.getClickCount() != 1) return;
						Point point = new Point(event.getX(), event.getY());
						int eventRow = table.rowAtPoint(point);
						int selectedRow = table.getSelectedRow();
						int lastSelectedRow = selectedRow + table.getSelectedRowCount() - 1;
						// The selection is treated as one block from selectedRow to selectedRow +
						// count - 1; a click inside it keeps a multi-row selection for the popup,
						// a click outside selects just that row. With rows 2-4 selected, a click
						// on row 3 keeps all three and a click on row 6 selects only row 6.
						if(selectedRow == -1 || eventRow < selectedRow || eventRow > lastSelectedRow)
						{
							table.changeSelection(eventRow, 1, false, false);
						}
						popupMenu.show(table, event.getX(), event.getY());
					}
				}
			}
		}
		);
		table.addMouseListener(new MouseAdapter()
		{
			public final void mouseClicked(MouseEvent event) 
			{
				int row;

				// A left double-click on a row opens that row's editor, only while editing is
				// active (displayState 0).
				if (displayState == 0 && event.getButton() == MouseEvent.BUTTON1)
				{
					if(event.getClickCount() == 2 && (row = table.rowAtPoint(event.getPoint())) >= 0)
					{
						editRow(row);
					}
				}
			}

			public final void mousePressed(MouseEvent event)
			{
				if(displayState == 0)
				{
					if(event.getButton() == MouseEvent.BUTTON3)
					{
						if(event.getClickCount() != 1) return;
						Point point = new Point(event.getX(), event.getY());
						int eventRow = table.rowAtPoint(point);
						int selectedRow = table.getSelectedRow();
						int lastSelectedRow = selectedRow + table.getSelectedRowCount() - 1;
						if(selectedRow == -1 || eventRow < selectedRow || eventRow > lastSelectedRow)
						{
							table.changeSelection(eventRow, 1, false, false);
						}
						popupMenu.show(table, event.getX(), event.getY());
					}
				}
			}
		}
		);
	}

	/**
	 * Delete and Backspace go through deleteButton.doClick, so they follow the same path as the
	 * toolbar button and do nothing while that button is disabled.
	 */
	public final void keyPressed(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.VK_DELETE || event.getKeyCode() == KeyEvent.VK_BACK_SPACE)
		{
			deleteButton.doClick();
		}
	}

	public final void keyReleased(KeyEvent event) {}
	public final void keyTyped(KeyEvent event) {}

	/**
	 * Dispatches on the event source. The order of tests matters: the generic JMenuItem branch
	 * would catch any menu item, so editItem, copyItem, pasteItem, autoStopMenuItem and the rest
	 * must be matched before it.
	 */
	public final void actionPerformed(ActionEvent event)
	{
		Object object = event.getSource();
		if (object == deleteButton || object == removeItem)
		{
        	int[] rows;
        	// Any cell edit in progress is committed before rows are removed, so it is not applied
        	// to a row whose index has shifted.
        	TableUtil.CompleteEdits(table);
        	if((rows = table.getSelectedRows()).length > 0)
            {
        		tableModel.removeRows(rows);
        		// Same reselection rule as cut: keep the first removed index if a row remains
        		// there, else select the last row, else clear.
        		if (rows[0] <= tableModel.getRowCount() -1)
        		{
        			table.setRowSelectionInterval(rows[0], rows[0]);
        		}
        		else if (tableModel.getRowCount() > 0)
        		{
        			table.setRowSelectionInterval(tableModel.getRowCount() - 1, tableModel.getRowCount() - 1);
        		}
        		else
        		{
        			table.clearSelection();
        		}
        	}
		}
		else if (object == editButton || object == editItem)
		{
			// Edits only the first selected row; editRow gets -1 when nothing is selected.
			editRow(table.getSelectedRow());
		}
		else if (object == moveUpButton || object == moveUpItem)
		{
        	int[] rows;
        	// Moving is refused when the top selected row is already row 0, so the block never
        	// goes past the top. Rows move in ascending order so each one lands in a slot already
        	// vacated: selection {2,3} moves 2 to 1, then 3 to 2, and ends as {1,2}.
        	if((rows = table.getSelectedRows()).length > 0 && rows[0] > 0)
        	{
        		TableUtil.CompleteEdits(table);
            	for (int row = 0; row < rows.length; row++)
        		{
            		tableModel.moveUp(rows[row]);
            		rows[row]--;
        		}
            	table.clearSelection();
            	for (int row = 0; row < rows.length; row++)
        		{
        			table.getSelectionModel().addSelectionInterval(rows[row], rows[row]);
        		}
    			table.scrollRectToVisible(table.getCellRect(rows[0], 0, true));
        	}
		}
		else if (object == moveDownButton || object == moveDownItem)
		{
        	int[] rows;
        	// Mirror of move up: refused when the last selected row is the final row, and
        	// processed from the bottom row upward so rows do not overtake each other; {2,3} in 6
        	// rows moves 3 to 4, then 2 to 3, giving {3,4}.
        	if((rows = table.getSelectedRows()).length > 0 && rows[rows.length-1] < tableModel.getRowCount()- 1)
        	{
        		TableUtil.CompleteEdits(table);
        		for (int row = rows.length - 1; row >= 0; row--)
        		{
        			tableModel.moveDown(rows[row]);
        			rows[row]++;
        		}
        		table.clearSelection();
            	for (int row = 0; row < rows.length; row++)
        		{
        			table.getSelectionModel().addSelectionInterval(rows[row], rows[row]);
        		}
    			table.scrollRectToVisible(table.getCellRect(rows[rows.length-1], 0, true));
        	}
		}
		else if (object == chartButton || object == chartItem)
		{
			// Builds one chart series with a label, estimated duration and rate for each row, in
			// table order.
			ChartDialogs.ChartData[] chartsData = new ChartDialogs.ChartData[1];
			chartsData[0] = new ChartDialogs.ChartData();
			chartsData[0].labels = new String[tableModel.data.size()];
			chartsData[0].durations = new int[chartsData[0].labels.length];
			chartsData[0].rates = new double[chartsData[0].labels.length];
			double max = 0;
			int total = 0;
			for (int row = 0; row < tableModel.data.size(); row++)
			{
				SequencerItem item = tableModel.data.get(row);
				chartsData[0].labels[row] = item.getActionName();
				chartsData[0].durations[row] = item.getEstimatedDuration();
				chartsData[0].rates[row] = item.getActionRate();
				if (chartsData[0].rates[row] > max)
				{
					max = chartsData[0].rates[row];
				}
				// Only positive durations count toward the total; zero or negative estimates add
				// nothing.
				if (chartsData[0].durations[row] > 0)
				{
					total += chartsData[0].durations[row];
				}
			}
			// The chart is shown only when the summed duration is at least 2 and the highest rate
			// is at least 1; e.g. a single 1 s delay with no rates gives total 1 and max 0, and
			// the message is shown instead.
			if (total < 2 || max < 1)
			{
				JOptionPane.showMessageDialog(table, "Nothing to chart: max_value -> " + String.valueOf(max) + ", total_time -> " + total);
			}
			else
			{
				ChartDialogs.showChart(SSEJInternalFrame.GetSSEJInternalFrame(this), chartsData);
			}
		}
		else if (object == gracefulStopButton || object == setGracefulStopItem)
		{
			int selectedRow;
			// Flags every row at or after the selected row and clears the flag on rows before it;
			// selecting row 3 of 6 flags rows 3, 4 and 5, and validate then reports 3 as the stop
			// index.
			if ((selectedRow = table.getSelectedRow()) >= 0)
			{
				for (int row = 0; row < tableModel.getRowCount(); row++)
				{
					SequencerItem item = tableModel.getItemAtRow(row);
					item.setAsFirstItemInStopSequence(selectedRow <= row);
				}
				tableModel.fireTableDataChanged();
				table.setRowSelectionInterval(selectedRow, selectedRow);
			}
		}
		else if (object == disableGracefulStopItem)
		{
			// Clears the stop flag on every item, so validate writes no CommandSequenceStopIndex.
			for (SequencerItem item : tableModel.data)
			{
				item.setAsFirstItemInStopSequence(false);
			}
			tableModel.fireTableDataChanged();
		}
		else if (object == autoStopMenuItem)
		{
			// The checkbox and the menu item hold the same setting; each one copies its state to
			// the other when clicked.
			autoStopCheckBox.setSelected(autoStopMenuItem.isSelected());
		}
		else if (object == autoStopCheckBox)
		{
			autoStopMenuItem.setSelected(autoStopCheckBox.isSelected());
		}
		else if (object == copyItem)
		{
			this.copySelected();
		}
		else if (object == pasteItem)
		{
			this.pasteClipboard();
		}
		else if (object instanceof JMenuItem)
		{
    		// "before" inserts at the selected row, "after" one below it, and anything else
    		// ("add") passes -1, which insertItem treats as append.
    		if (event.getActionCommand().equals("before"))
    		{
    			this.addCommand(table.getSelectedRow(), ((JMenuItem) object).getText());
    		}
    		else if (event.getActionCommand().equals("after"))
    		{
    			this.addCommand(table.getSelectedRow() + 1, ((JMenuItem) object).getText());
    		}
    		else
    		{
    			this.addCommand(-1, ((JMenuItem) object).getText());
    		}
		}
		else if (object == openButton)
		{
			ClientLog.log("TSP.Open Command Sequence");
			// Open path: pick a TYPE_TC_SEQUENCE template through the filter dialog, fetch its XML
			// node, parse it into a TcCommandSequenceInfo, then parse the sequence Tcl into items
			// that replace the current table contents.
			TcCommandSequenceInfo commandSequence = new TcCommandSequenceInfo();
			CommandSequenceTemplateFilter filter = new CommandSequenceTemplateFilter(this);
			RepositoryItemInfo template = RepositoryItemDialog.selectItemWithFilter(MainMenu.getMainMenu(), "Select " + context.testCase + " Command Sequence Template", RepositoryItemInfo.TYPE_TC_SEQUENCE, true, null, filter);
			if(template != null)
			{
				ClientLog.log("TSP.Opening " + template.getName());
				Node[] node = new Node[1];
				RepositoryClient client = new RepositoryClient();
				// node is a one-element array used as an out parameter; fetch stores the
				// template's XML node in node[0].
				ServerResponse response = client.fetch(template, null, node);
				// The fetch counts as successful only when the code is 200 and the status text is
				// exactly "OK"; otherwise the status text is shown as the error.
				if(response.getCode() == 200 && "OK".equals(response.getStatusText()))
				{
					String error = commandSequence.parse(node[0]);
					if(error == null)
					{
						if (commandSequence.sequence != null)
						{
							SequencerItemTclParser parser = new SequencerItemTclParser(commandSequence.sequence);
							Collection<SequencerItem> items = parser.parse();
							// The existing rows are dropped only after the template was fetched
							// and parsed without error; a null sequence leaves the table as it
							// was.
							tableModel.data.clear();
							int itemRow = 0;
							for (SequencerItem item : items)
							{
								tableModel.addRow(item);
								// Items rebuilt from Tcl are passed to the current odc and dmf
								// contexts so they are filled in from the live context.
								if (item instanceof OnDemandCommandSItem && context.odc != null)
								{
									context.odc.update((OnDemandCommandSItem) item);
								}
								if (item instanceof AllTrafficSItem && context.dmf != null)
								{
									context.dmf.update((AllTrafficSItem) item);
								}
								// Only the one item whose position equals stopSequenceIndex is
								// flagged here; set(Map) instead flags every item from that index
								// on. With stop index 2, only item 2 is flagged.
								if (itemRow++ == commandSequence.stopSequenceIndex)
								{
									item.firstItemInStopSequence = true;
								}
							}
							tableModel.refresh();
							tableModel.fireTableDataChanged();
						}
					}
					else
					{
						showError("Failed to parse sequence: " + error, this);
					}
				}
				else
				{
					showError(response.getStatusText(), this);
				}
			}
		}
		else if (object == saveButton)
		{
			// Save path: validate the table into DMIMap, copy the sequence and stop index into a
			// new TcCommandSequenceInfo, let the user name the template in RepositoryItemDialog2,
			// then store it with saveTemplate.
			ClientLog.log("TSP.Save Command Sequence");
        	TableUtil.CompleteEdits(table);
			Map<String, Object> DMIMap = new HashMap<String, Object>();
			String error;
			// validate writes "CommandSequence" and, when a stop flag exists,
			// "CommandSequenceStopIndex" into DMIMap; any error is shown and nothing is saved.
			if ((error = validate(DMIMap)) == null)
			{
				int type;
				TcCommandSequenceInfo commandSequence;
				RepositoryItemInfo template = (commandSequence = new TcCommandSequenceInfo()).getCommon();
				type = template.getType();
				commandSequence.testCase = context.testCase;
				commandSequence.sequence = DataUtil.GetString(DMIMap.get("CommandSequence"));
				Long stopSequenceIndex;
				// validate stores the stop index as a String; DataUtil.GetLong reads it back, and
				// a negative value leaves the default index on the sequence info.
				if ((stopSequenceIndex = DataUtil.GetLong(DMIMap.get("CommandSequenceStopIndex"))) != null)
				{
					if (stopSequenceIndex >= 0)
					{
						commandSequence.stopSequenceIndex = stopSequenceIndex.intValue();
					}
				}
				if (template != null)
				{
					// Meta1 carries the test case name, so the template is linked to the test case
					// type it was saved for.
					template.setMeta1(String.valueOf(commandSequence.testCase));
				}
				// The dialog opens 75 px right and 50 px below the panel's top-left corner on
				// screen, which requires the panel to be showing.
				RepositoryItemDialog2 dlg = new RepositoryItemDialog2(MainMenu.getMainMenu(), "Save " + context.testCase + " Command Sequence Template", type, 0, template);
		    	Point location= new Point(getLocationOnScreen());
				location.x += 75;
				location.y += 50;
				dlg.setLocation(location);
				// A null result means the dialog was cancelled; otherwise the chosen item info
				// gets an empty version and the test case as meta1 before the first save attempt
				// without override.
				if ((template = dlg.showModal(type)) != null)
				{
					template.setVersion("");
			        template.setMeta1(context.testCase);
					commandSequence.setCommon(template);
					saveTemplate(commandSequence, false);
				}
			}
			else
			{
				showError(error, this);
			}
		}
		else if (object == this.tableHeightCombo)
		{
			// The choice is stored both on this panel and in the static TableHeightIndex, so
			// panels built later reuse it.
			this.heightIndex = this.tableHeightCombo.getSelectedIndex();
			TableHeightIndex = this.heightIndex;
			if (this.heightIndex == 0)
			{
				// Index 0 ("Max"): the scroll pane moves to CENTER and takes all space left in the
				// panel.
				if (this.centerLayout.getConstraints(this.tableScroll) != BorderLayout.CENTER)
				{
					// set the table as the center component
					this.centerPanel.remove(this.tableScroll);
					this.centerPanel.add(this.tableScroll, BorderLayout.CENTER);
				}
			}
			else
			{
				// Any other index: the scroll pane moves to NORTH, where BorderLayout honours its
				// preferred height.
				if (this.centerLayout.getConstraints(this.tableScroll) == BorderLayout.CENTER)
				{
					// set the table as the north component
					this.centerPanel.remove(this.tableScroll);
					this.centerPanel.add(this.tableScroll, BorderLayout.NORTH);
				}
				// set the minimum and preferred sizes for the table
					int height = 125 * (TableHeightLabels.length - this.heightIndex); 
					// Height is 125 * (4 - index) plus 50: "Tall" (1) gives 425 px, "Medium" (2)
					// 300 px, "Short" (3) 175 px. NORTH stretches the width to the panel, so the
					// 1000 only matters as a request.
					this.tableScroll.setMinimumSize(new Dimension(1000, height + 50));
					this.tableScroll.setPreferredSize(new Dimension(1000, height + 50));
					this.tableScroll.setSize(this.tableScroll.getPreferredSize());
			}
			// This is the no-argument Container.validate that redoes the layout, not this class's
			// validate(Map) sequence check.
			validate();
		}
		else if (object == commandButton)
		{
			// The button's name, such as "pauseSequencer", is the command; updateTcState sets it
			// to an empty name and disables the button in states that have nothing to send.
			context.tas.commandTestCase(commandButton.getName());
		}
		else
		{
			// Any other source, including the add combo's own events, only refreshes which
			// controls are enabled.
			updateEnabledState();
		}
    }
	
    /**
     * Creates the item for a choice name and inserts it at row_ (negative appends).
     * OnDemandCommand and ControlAttero open dialogs and do the insert in their updater callback,
     * so those items are added only when the dialog calls the updater.
     */
    final void addCommand(int row_, String command)
    {
		if(command == null) return;
		if(command == "OnDemandCommand")
		{
			// The updater builds a fresh item from the TcCommandInfo the dialog returns and
			// inserts it at the row chosen when the command was picked.
			SequencerOdcUpdater updater = new SequencerOdcUpdater()
			{
				public void update(TcCommandInfo odc_)
				{
					OnDemandCommandSItem item;
					(item = new OnDemandCommandSItem(odc_)).setValidator(context.odc);
					insertItem(row_, item);
				}
			};
			OnDemandCommandSItem odcItem = new OnDemandCommandSItem();
			odcItem.setValidator(context.odc);
			JDialog odcWindow = new JDialog(SwingUtilities.getWindowAncestor(this));
			context.odc.add(odcWindow, this, odcItem,  updater);
			odcWindow.setLocationRelativeTo(table);
			odcWindow.setVisible(true);
			odcWindow.dispose();
		}
		else if(command == "StartAllTraffic")
		{
			AllTrafficSItem allT;
			(allT = new AllTrafficSItem(true)).setValidator(context.dmf);
			// The dmf context fills in the new traffic item before it is inserted.
			context.dmf.update(allT);
			insertItem(row_, allT);
		}
		else if(command == "StopAllTraffic")
		{
			AllTrafficSItem allT;
			(allT = new AllTrafficSItem(false)).setValidator(context.dmf);
			context.dmf.update(allT);
			insertItem(row_, allT);
		}
		else if(command == "StartDMF")
		{
			TrafficSItem traf;
			(traf = new TrafficSItem(true)).setValidator(context.dmf);
			context.dmf.update(traf);
			insertItem(row_, traf);
		}
		else if(command == "StopDMF")
		{
			TrafficSItem traf;
			(traf = new TrafficSItem(false)).setValidator(context.dmf);
			context.dmf.update(traf);
			insertItem(row_, traf);
		}
		else if(command == "Delay")
		{
			insertItem(row_, new DelaySItem());
		}
		else if(command == "LoopStart")
		{
			insertItem(row_, new LoopStartSItem());
		}
		else if(command == "LoopEnd")
		{
			insertItem(row_, new LoopEndSItem());
		}
		else if(command == "Wait")
		{
			insertItem(row_, new WaitSItem());
		}
		else if(command == "SyncPoint")
		{
			insertItem(row_, new SyncPointSItem());
		}
		else if(command == "ControlAttero")
		{
			AtteroDiag.SequencerUpdater updater = new AtteroDiag.SequencerUpdater()
			{
				public void update(AtteroSItem atteroItem)
				{
					insertItem(row_, atteroItem);
				}
			};
			AtteroDiag.ShowDialog(SSEJInternalFrame.GetSSEJInternalFrame(this), "New Attero Sequencer Command", null, updater);
		}
		// Resets the add combo to the "Add" placeholder and re-evaluates enablement now that the
		// row count may have changed.
		addCombo.setSelectedIndex(0);
		updateEnabledState();
    }
    
    private void insertItem(int row, SequencerItem item)
    {
		// A negative row appends at the end; any other value inserts before that index.
		if (row < 0)
    	{
			tableModel.addRow(item);
    	}
    	else
    	{
    		tableModel.insertRow(row, item);
    	}
		// The model is refreshed before the change event so the table redraws recomputed values
		// for every row.
		tableModel.refresh();
		tableModel.fireTableDataChanged();
    }
	
	final void editRow(int row)
	{
		SequencerItem item;
		// Each case commits any cell edit, opens an editor for its item type and refreshes the
		// model only when the user confirms. Types without a case, such as LoopStart, Wait or
		// StopAllTraffic, have no editor.
		if ((item = tableModel.getItemAtRow(row)) != null)
		{
			switch (item.type)
			{
				case Delay:
				{
					TableUtil.CompleteEdits(table);
					Long delay;
					// A delay must be between 1 and 65535 seconds.
					if ((delay = promptLong("Delay (s)", ((DelaySItem) item).getDelay(), 1, 65535)) != null)
					{
						((DelaySItem) item).setDelay(delay.intValue());
						tableModel.refresh();
						tableModel.fireTableDataChanged();
					}
					break;
				}
				case LoopEnd:
				{
					TableUtil.CompleteEdits(table);
					Long loops;
					// A loop count must be at least 1, up to Integer.MAX_VALUE.
					if ((loops = promptLong("Loop Count", ((LoopEndSItem) item).getLoopCount(), 1, Integer.MAX_VALUE)) != null)
					{
						((LoopEndSItem) item).setLoopCount(loops.intValue());
						tableModel.refresh();
						tableModel.fireTableDataChanged();
					}
					break;
				}
				case StartAllTraffic:
				{
					TableUtil.CompleteEdits(table);
					Long rate;
					// With no dmf context the rate is capped at 10000 flows/s; otherwise at
					// dmf.maxRate cast to int.
					int maxRate = 10000;
					if (context.dmf != null)
					{
						maxRate = (int) context.dmf.maxRate;
					}
					if ((rate = promptLong("Traffic Resume Rate (flow/s)", (int) ((AllTrafficSItem) item).getRate(), 1, maxRate)) != null)
					{
						((AllTrafficSItem) item).setRate(rate.longValue());
						tableModel.refresh();
						tableModel.fireTableDataChanged();
					}
					break;
				}
				case StartDmf:
					TableUtil.CompleteEdits(table);
					if (editTrafficItem((TrafficSItem) item, true))
					{
						tableModel.refresh();
						tableModel.fireTableDataChanged();
					}
					break;
				case StopDmf:
					TableUtil.CompleteEdits(table);
					if (editTrafficItem((TrafficSItem) item, false))
					{
						tableModel.refresh();
						tableModel.fireTableDataChanged();
					}
					break;
				case SyncPoint:
				{
					TableUtil.CompleteEdits(table);
					String id;
					// The sync point ID takes only letters, digits and underscore, keystroke by
					// keystroke and for the whole value, and must not be empty.
					if ((id = promptRegex("Sync Point (ID)", ((SyncPointSItem)item).getId(), "[a-zA-Z0-9_]", "[a-zA-Z0-9_]*")) != null)
					{
						((SyncPointSItem)item).setId(id);
						tableModel.refresh();
						tableModel.fireTableDataChanged();
					}
					break;
				}
				case OnDemandCommand:
				{
					final OnDemandCommandSItem odcItem;
					(odcItem = (OnDemandCommandSItem) item).setValidator(context.odc);
					// On confirm the updater swaps the item's command info, calls markTimeInvalid,
					// then refreshes the table.
					SequencerOdcUpdater updater = new SequencerOdcUpdater()
					{
						public void update(TcCommandInfo odc)
						{
							odcItem.odc = odc;
							odcItem.markTimeInvalid();
							tableModel.refresh();
							tableModel.fireTableDataChanged();
						}
					};
					JDialog odcWindow = new JDialog(SwingUtilities.getWindowAncestor(this));
					context.odc.edit(odcWindow, this, odcItem, updater);
					odcWindow.setLocationRelativeTo(SSEJInternalFrame.GetSSEJInternalFrame(this));
					odcWindow.setVisible(true);
					odcWindow.dispose();
					break;
				}
				case ControlAttero:
				{
					AtteroSItem edited;
					// The dialog returns an edited copy, or null on cancel; the existing row
					// object stays in the table and takes the edited values through copy.
					if ((edited = AtteroDiag.ShowDialog(SSEJInternalFrame.GetSSEJInternalFrame(this),"Edit Attero Sequencer Command",(AtteroSItem)item,null)) != null)
					{
						((AtteroSItem)item).copy(edited);
						tableModel.refresh();
						tableModel.fireTableDataChanged();
					}
					break;
				}
			}
		}
	}
	
	private Long promptLong(String label, int value, int min, int max)
	{
		// Returns the entered value, or null on cancel; the field is checked against 1 and max
		// both in its tooltip and in the dialog validator.
		LongTextField lField = new LongTextField(10, false);
		lField.setValue((long) value);
		Strings.SetToolTipRange(lField, 1L, max);
		// ShowOkCancelInput runs this validator; a non-null message is the error text to show.
		Dialogs.Validator guard = new Dialogs.Validator()
		{
			public final String validateInputs()
			{
				try
				{
					lField.getGTEandLTE(label, 1, max);
				}
				catch (ValidationException e)
				{
					return e.getMessage();
				}
				return null;
			}
		};
		// The field's value is returned only when the dialog result is Boolean.TRUE; any other
		// result, including null, returns null.
		if (Boolean.TRUE == Dialogs.ShowOkCancelInput(table, lField, "Edit " + label, guard))
		{
			return lField.getLong();
		}
		return null;
	}

	private String promptRegex(String label, String value, String keystroke, String pattern)
	{
		// The keystroke pattern filters each typed character, while the full pattern is checked on
		// OK by the validator below.
		RegExTextField rField = new RegExTextField(keystroke);
		rField.setValue(value);
		rField.setToolTipText(Strings.InBoldHtml("Text that matches " + pattern));
		Dialogs.Validator guard = new Dialogs.Validator()
		{
			public final String validateInputs()
			{
				String s;
				// An empty value is rejected even though the pattern itself would match it.
				if ((s = rField.getString()).length() == 0 || !s.matches(pattern))
				{
					return "Invalid value, must match " + pattern;
				}
				return null;
			}
		};
		if (Boolean.TRUE == Dialogs.ShowOkCancelInput(table, rField, "Edit " + label, guard))
		{
			return rField.getString();
		}
		return null;
	}
	
	private boolean editTrafficItem(final TrafficSItem item, final boolean isStart)
	{
		JLabel dmfLabel;
		StyleUtil.Apply(dmfLabel = new JLabel("DMF "));
		final JComboBox dmfCombo;
		StyleUtil.Apply(dmfCombo = new JComboBox());
		dmfCombo.setMaximumRowCount(20);
		dmfCombo.setMaximumSize(new Dimension(1000, 20));
		// With a dmf context the combo lists its dmfLabels; without one it lists DMF_0 up to
		// DMF_n-1, where n is item.getNumberOfDmfs().
		if (context.dmf != null)
		{
			dmfCombo.setModel(new DefaultComboBoxModel<>(context.dmf.dmfLabels));
		}
		else if (context.dmf != null)
		{
			for (int i = 0; i < context.dmf.dmfLabels.length; i++)
			{
				dmfCombo.addItem("DMF_" + i);
			}
		}
		else
		{
			for (int i = 0; i < item.getNumberOfDmfs(); i++)
			{
				dmfCombo.addItem("DMF_" + i);
			}
		}
		// The item's stored DMF index is selected if it is in range, otherwise the first entry;
		// with 3 entries and a stored index of 5, entry 0 is selected.
		if(dmfCombo.getItemCount() > 0)
		{
			if(item.getDmfIndex() >= 0 && item.getDmfIndex() < dmfCombo.getItemCount())
			{
				dmfCombo.setSelectedIndex(item.getDmfIndex());
			}
			else
			{
				dmfCombo.setSelectedIndex(0);
			}
		}
		JLabel rateLabel;
		StyleUtil.Apply(rateLabel = new JLabel("Rate (mn/s) "));
		final DoubleTextField rateField;
		StyleUtil.Apply(rateField = new DoubleTextField());
		rateField.setColumns(8);
		rateField.setValue(item.getRate());
		rateField.setPreferredSize(new Dimension(100, 20));
		// Uses context.dmf.maxRate as the upper bound when a dmf is present; without one the rate
		// has no upper bound.
		rateField.setToolTipText(Strings.GTEandLTE("Rate", "1", context.dmf != null ? String.valueOf(context.dmf.maxRate) : String.valueOf(Double.MAX_VALUE)));
		// Only start items are validated, for a rate from 1 up to dmf.maxRate, or up to
		// Double.MAX_VALUE without a dmf context; stop items accept any input.
		Dialogs.Validator guard = new Dialogs.Validator()
		{
			public final String validateInputs()
			{
				try
				{
					if (isStart) rateField.getGTEandLTE("Rate", 1.0, context.dmf != null ? context.dmf.maxRate : Double.MAX_VALUE);
				}
				catch (ValidationException e)
				{
					return e.getMessage();
				}
				return null;
			}
		};
		JPanel topPanel = new JPanel();
		JPanel bottomPanel = new JPanel();
		JPanel mainPanel;
		(mainPanel = new JPanel()).setLayout(new BorderLayout());
		mainPanel.add(topPanel, BorderLayout.NORTH);
		mainPanel.add(bottomPanel, BorderLayout.SOUTH);
		topPanel.add(dmfLabel);
		topPanel.add(dmfCombo);
		// Stop items get no rate row, so their rate is never shown or changed.
		if (isStart)
		{
			bottomPanel.add(rateLabel); bottomPanel.add(rateField);
		}
		if (Boolean.TRUE == Dialogs.ShowOkCancelInput(table, mainPanel, "Edit DMF", guard))
		{
			// The rate is written back only for start items; the DMF index is written for both.
			if (isStart)
			{
				item.setRate(rateField.getDouble());
			}
			// getSelectedIndex returns -1 when the combo has no entries, and that value is stored
			// as is.
			item.setDmfIndex(dmfCombo.getSelectedIndex());
			return true;
		}
		return false;
	}

    final boolean copySelected()
    {
    	// Commits any cell edit first so the copied Tcl includes it.
    	TableUtil.CompleteEdits(table);      	
    	// Copy runs the full validation first and copies nothing when the sequence is invalid, so
    	// an invalid table leaves the old clipboard content in place. Returns whether it passed.
    	String error = validate(new HashMap<String, Object>());
    	if (error == null)
    	{
			List<SequencerItem> sequenceItems = new ArrayList<SequencerItem>();
			// get the items
			int[] selectedRows = this.table.getSelectedRows();
			// Selected rows are collected in the table's ascending index order and serialized
			// together as one Tcl text.
			for(int row : selectedRows)
			{
				sequenceItems.add(tableModel.data.get(row));
			}
			String tcl = SequencerItem.ToTcl(sequenceItems);
			// The text is stored under the odc class name, replacing whatever was copied before
			// under that key.
			clipboardTcl.put(context.odc.getClass().toString(), tcl);
			this.pasteItem.setEnabled(clipboardTcl.get(context.odc.getClass().toString()) != null);
    	}
    	return error == null;
    }

    final void pasteClipboard()
    {
    	TableUtil.CompleteEdits(table);      	
    	// Reads whatever was last copied under this panel's odc class name, possibly from another
    	// panel.
    	String tcl = clipboardTcl.get(context.odc.getClass().toString());
    	SequencerItemTclParser parser;
    	List<SequencerItem> items;
    	// Each pasted item is passed to the current odc and dmf contexts, as in open and set, so
    	// it is filled in from this panel's context.
    	for (SequencerItem item : (items = (parser = new SequencerItemTclParser(tcl)).parse()))
    	{
    		if(item instanceof OnDemandCommandSItem && context.odc != null)
    		{
    			context.odc.update((OnDemandCommandSItem) item);
    		}
    		if(item instanceof AllTrafficSItem && context.dmf != null)
    		{
    			context.dmf.update((AllTrafficSItem) item);
    		}
    	}
    	int row;
    	// With a valid selection the items go in before the selected row, otherwise at the end;
    	// pasting 3 items with row 2 selected puts them at rows 2-4 and moves the old row 2 to row
    	// 5.
    	if ((row = table.getSelectedRow()) >= 0 && row < tableModel.data.size())
    	{
    		tableModel.data.addAll(row, items);
    	}
    	else
    	{
    		tableModel.data.addAll(items);
    	}
		tableModel.refresh();
        tableModel.fireTableDataChanged();
    }

    public final void updateEnabledState()
	{
		// Table, add combo, open and save are usable only in displayState 0; any other state,
		// including the initial 2, turns them off.
		table.setEnabled(displayState == 0);
		addCombo.setEnabled(displayState == 0);
		openButton.setEnabled(displayState == 0);
		saveButton.setEnabled(displayState == 0);
		// Delete, move and copy need only a selection; edit, graceful stop and insert need exactly
		// one selected row while editing.
		boolean nonTrivialSelection = table.getSelectedRowCount() > 0;
		boolean singleEditableSelection = table.getSelectedRowCount() == 1 && displayState == 0;
		editButton.setEnabled(singleEditableSelection);
		deleteButton.setEnabled(nonTrivialSelection);
		moveUpButton.setEnabled(nonTrivialSelection);
		moveDownButton.setEnabled(nonTrivialSelection);
		chartButton.setEnabled(table.getRowCount() > 1);
		gracefulStopButton.setEnabled(singleEditableSelection);
		autoStopCheckBox.setEnabled(displayState == 0);
		editItem.setEnabled(singleEditableSelection);
		removeItem.setEnabled(nonTrivialSelection);
		copyItem.setEnabled(nonTrivialSelection);
		// Paste becomes available once anything has been copied under this panel's odc class name,
		// from any panel.
		pasteItem.setEnabled(clipboardTcl.get(context.odc.getClass().toString()) != null);
		moveUpItem.setEnabled(nonTrivialSelection);
		moveDownItem.setEnabled(nonTrivialSelection);
		chartItem.setEnabled(table.getRowCount() > 1);
		insertBeforeMenu.setEnabled(singleEditableSelection);
		// Insert After also requires the selected row not to be the last; with 5 rows and row 4
		// selected it is disabled.
		insertAfterMenu.setEnabled(singleEditableSelection && table.getSelectedRow() + 1 < table.getRowCount());
		setGracefulStopItem.setEnabled(singleEditableSelection);
		disableGracefulStopItem.setEnabled(displayState == 0);
		autoStopMenuItem.setEnabled(displayState == 0);
	}

    public final void update(SequencerContext source)
    {
		// Rebuilds the add choices from the given context the same way the constructor does; the
		// panel's own context field is not replaced.
		List<String> choiceList = SequencerItem.CreateChoiceList(source);
		addCombo.removeAllItems();
		addCombo.addItem("    Add  ");
		insertBeforeMenu.removeAll();
		insertAfterMenu.removeAll();
		addMenu.removeAll();
		for (String choice : choiceList)
		{
			addCombo.addItem(choice);
			JMenuItem insertBeforeItem;
			StyleUtil.Apply(insertBeforeItem = new JMenuItem());
			insertBeforeItem.setText(choice);
			insertBeforeItem.addActionListener(this);
			insertBeforeItem.setActionCommand("before");
			insertBeforeMenu.add(insertBeforeItem);
			JMenuItem insertAfterItem;
			StyleUtil.Apply(insertAfterItem = new JMenuItem());
			insertAfterItem.setText(choice);
			insertAfterItem.addActionListener(this);
			insertAfterItem.setActionCommand("after");
			insertAfterMenu.add(insertAfterItem);
			JMenuItem addItem;
			StyleUtil.Apply(addItem = new JMenuItem());
			addItem.setText(choice);
			addItem.addActionListener(this);
			addItem.setActionCommand("add");
			addMenu.add(addItem);
		}
    	tableModel.refresh();
		tableModel.fireTableDataChanged();
    }
    
	public final void updateTcState(String value)
	{
		// The first state report reveals the state label and command button, which jbInit hid.
		this.commandButton.setVisible(true);
		this.stateLabel.setVisible(true);
		// a value starting with "RUNNING:" carries the active index right after the prefix, optionally followed by '#'
		if(value != null && value.startsWith("RUNNING:"))
		{
			int index;
			// The value is "RUNNING:" followed by the active index and optionally '#'; a '#' after
			// position 8 ends the index. "RUNNING:3#..." gives index 3 and "RUNNING:7" gives 7.
			if ((index = value.indexOf('#')) > 8)
			{
				cellRenderer.currentIndex = Integer.parseInt(value.substring(8, index));
			}
			else
			{
				cellRenderer.currentIndex = Integer.parseInt(value.substring(8));
			}
			String state;
			// A missing, empty or RUNNING state is shown as running with a Pause command; WAITING
			// offers Continue, PAUSED offers Resume and dims the highlight, PAUSING disables the
			// button.
			if ((state = ScriptInfo.GetSequencerState(value)) == null || state.length() == 0 || "RUNNING".equals(state))
			{
				this.stateLabel.setText("State = " + "Running " );
				this.commandButton.setText("Pause");
				this.commandButton.setName("pauseSequencer");
				this.commandButton.setEnabled(true);
				cellRenderer.active = true;
			}
			else if("WAITING".equals(state))
			{
				this.stateLabel.setText("State = " + "Waiting " );
				this.commandButton.setText("Continue");
				this.commandButton.setName("continueSequencer");
				this.commandButton.setEnabled(true);
				cellRenderer.active = true;
			}
			else if("PAUSING".equals(state))
			{
				this.stateLabel.setText("State = " + "Pausing " );
				this.commandButton.setText("  ");
				this.commandButton.setName("");
				this.commandButton.setEnabled(false);
				cellRenderer.active = true;
			}
			else if("PAUSED".equals(state))
			{
				this.stateLabel.setText("State = " + "Paused " );
				this.commandButton.setText("Resume");
				this.commandButton.setName("resumeSequencer");
				this.commandButton.setEnabled(true);
				cellRenderer.active = false;
			}
			else
			{
				this.stateLabel.setText(value);
				this.commandButton.setText("State = Unknown... ");
				this.commandButton.setName("");
				this.commandButton.setEnabled(false);
				cellRenderer.active = true;
			}
		}
		else
		{
			cellRenderer.currentIndex = -1;
			cellRenderer.active = true;
			// A value starting "RUNNING" but without the colon means the test case runs outside
			// the sequencer; any other value, including null, is shown as running. Both clear the
			// highlighted row and disable the button.
			if (value != null && value.startsWith("RUNNING"))
			{
				this.commandButton.setText("  ");
				this.stateLabel.setText("State = " + "Not In Sequencer " );
				cellRenderer.active = false;
			}
			else
			{
				this.commandButton.setText("  ");
				this.stateLabel.setText("State = " + "Running " );
				cellRenderer.active = true;
			}
			this.commandButton.setName("");
			this.commandButton.setEnabled(false);
		}
		// Redraws all rows so the renderer's new currentIndex and active values are shown.
		tableModel.fireTableDataChanged();
	}
	
	public final void setDisplayState(int displayState)
	{
		// Work is done only on an actual change; the field starts at 2, so the first call with 0
		// or 1 always counts as a change.
		if (this.displayState != displayState)
		{
			// Switching to 1 with a tas present registers this panel for sequencer state updates
			// and hides the editing buttons; nothing here shows them again if the state later
			// returns to 0.
			if (context.tas != null && displayState == 1)
			{
				context.tas.setSequencerStateUpdater(this);
				this.moveDownButton.setVisible(false);
				this.editButton.setVisible(false);
				this.openButton.setVisible(false);
				this.deleteButton.setVisible(false);
				this.saveButton.setVisible(false);
				this.gracefulStopButton.setVisible(false);
				this.moveUpButton.setVisible(false);
				this.addCombo.setVisible(false);
			}
		}
		// Stored before updateEnabledState, which reads displayState to enable or disable the
		// controls.
		this.displayState = displayState;
		updateEnabledState();
	}

	public final void set(Map source)
	{
    	String str;
    	// Nothing changes when the map has no CommandSequence; otherwise the parsed items are
    	// appended to the rows already in the model.
    	if ((str = DataUtil.GetString(source.get("CommandSequence"))) != null)
    	{
			int row = 0;
			Long stopSequenceRow;
			// The stop index may be absent, in which case no item is flagged.
			stopSequenceRow = DataUtil.GetLong(source.get("CommandSequenceStopIndex"));
			SequencerItemTclParser parser;
        	List<SequencerItem> items;
        	for (SequencerItem item : (items = (parser = new SequencerItemTclParser(str)).parse()))
        	{
    			if (stopSequenceRow != null)
    			{
    				// Every item at or after the stop index is flagged; with index 2 and four
    				// items, items 2 and 3 are flagged.
    				if (stopSequenceRow <= row++)
    				{
    					item.setAsFirstItemInStopSequence(true);
    				}
    			}
				tableModel.addRow(item);
        		if(item instanceof OnDemandCommandSItem && context.odc != null)
        		{
        			context.odc.update((OnDemandCommandSItem) item);
        		}
        		if(item instanceof AllTrafficSItem && context.dmf != null)
        		{
        			context.dmf.update((AllTrafficSItem) item);
        		}
        	}
			tableModel.refresh();
			tableModel.fireTableDataChanged();
			// Auto-stop is on only when the map value equals DataUtil.TRUE; any other or missing
			// value turns it off.
			this.autoStopCheckBox.setSelected(DataUtil.TRUE.equals(source.get("CommandSequenceAutoStopEn")));
    	}
	}
	
	public final String validate(Map dmf)
	{
		// When editing is not active this returns no error and leaves the map untouched, so
		// callers get no CommandSequence entry.
		if (displayState != 0) return null;
    	String error;
    	TableUtil.CompleteEdits(table);
    	// context.validate checks the items first; only when it passes is the Tcl written and the
    	// stop sequence scanned.
    	if ((error = context.validate(tableModel.data)) == null)
    	{
    		dmf.put("CommandSequence", SequencerItem.ToTcl(tableModel.data));
    		int row = 0;
    		boolean stopSequenceStarted = false;
    		// The first flagged row becomes CommandSequenceStopIndex; after it no Wait is allowed.
    		// Rows Delay, Wait, Delay (flagged), Wait give stop index 2 and then an error at row
    		// 3.
    		for (row = 0; row < tableModel.getRowCount(); row++)
	    	{
				SequencerItem item = tableModel.getItemAtRow(row);
				if (!stopSequenceStarted)
				{
					// if this is new stop sequence, a wait cannot be in stop sequence
					if (item.isFirstItemInStopSequence())
					{
						stopSequenceStarted = true;
						dmf.put("CommandSequenceStopIndex", String.valueOf(row));
					}
				}
				// On this error CommandSequence and the stop index have already been put into the
				// map; only the auto-stop entry is withheld.
				if(stopSequenceStarted && item.type == SequencerItem.Type.Wait)
				{
					error = "Wait cannot be inside graceful stop sequence";
					break;
				}
	    	}
    	}
    	// Auto-stop is added only when validation found no error.
    	if (error == null &&  this.autoStopCheckBox.isSelected())
    	{
    		dmf.put("CommandSequenceAutoStopEn", DataUtil.TRUE);
    	}
    	return error;
	}
	
    // 
    // Stores the command sequence template, asking before overwriting an existing one
    // 
	private void saveTemplate(TcCommandSequenceInfo commandSequence, boolean override)
	{
		ClientLog.log("TSP.Saving As " + commandSequence.getCommon().getName());
		RepositoryClient client = new RepositoryClient();
		// The sequence info is formatted and sent as a TYPE_TC_SEQUENCE item, with override
		// deciding whether an existing item of the same name may be replaced.
		ServerResponse response = client.save(commandSequence.format(), RepositoryItemInfo.TYPE_TC_SEQUENCE, override, null);
		// EXISTS means the name already exists; after the user confirms, the save is repeated
		// with override set, and override makes this branch unreachable, so the recursion ends
		// after one retry.
		if (!override && response.getCode() == SaveRepositoryItemRspMessage.EXISTS) 
		{
			if (Boolean.TRUE == Dialogs.ShowYesNo(table, "A Command Sequence with this name already exists, overwrite?", "Command Sequence Exists"))
			{
				ClientLog.log("TSP.Overwriting");
				override = true;
				saveTemplate(commandSequence, override);
			}
		}
		else
		{
			// Any result other than 200 is shown as an error, except EXISTS on a first attempt;
			// declining the overwrite prompt ends the save silently.
			if (response.getCode() != 200)
	    	{
				showError(response.getMessage(), this);
	    	}
		}
	}
	
	private static void showError(String error, Component parent)
	{
		// Each error is logged with the same prefix as the panel's other log lines before the
		// dialog is shown over the given parent.
		ClientLog.log("TSP.Error: " + error);
		Dialogs.ShowErrorDialog(parent, error);
	}
	
}
