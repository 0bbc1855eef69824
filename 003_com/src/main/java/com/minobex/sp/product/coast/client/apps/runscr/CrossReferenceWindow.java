/*
 * Swing panel that shows parameter values side by side across a test's test cases, one tab per
 * variable name, with the table building, filtering, sorting, favorites and pending edits held in
 * ParamTableManager. showWindow is the entry point: it builds the panel, wraps it in an internal
 * frame laid over the parent frame, and locks the parent until Save, Cancel or the frame's own
 * close runs. A single scroll pane and table are shared: refresh moves them into whichever tab is
 * selected and rebuilds the table for that tab's title. Right-click menu items and double clicks
 * hand work to helper classes, each of which returns true when the table must be rebuilt. Export
 * writes the chosen tabs as CSV, HTML or XML, and import reads that XML back and replaces every
 * parameter, matching test cases by position.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.CheckListRenderer;
import com.minobex.sp.client.widgets.ConfirmDialogs;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.DialogUtil;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.StreamUtil;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.XmlTableCodec;
import com.minobex.sp.product.coast.testcase.OtaNodePane;
import com.minobex.sp.product.coast.testcase.ParameterOrganizer;
import com.minobex.sp.product.coast.testcase.Phy;
import com.minobex.sp.product.coast.testcase.UeNodePane;
import com.minobex.sp.product.coast.testcase.WifiPhy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Node;

/**
 * Acts as the listener for its own buttons and check boxes, for mouse presses on the current
 * table, for tab switches and for the two combo popups.
 */
final class CrossReferenceWindow extends JPanel implements ActionListener, MouseListener, ChangeListener, PopupMenuListener
{
	private JLabel testCasesLabel = new JLabel();
	private JLabel orderLabel = new JLabel();
	private JButton selectButton = new JButton();
	private JButton exportButton = new JButton();
	private JButton importButton = new JButton();
	
	private JCheckBox onlySutsCheck = new JCheckBox();
	private JCheckBox favoritesCheck = new JCheckBox("Only show Favorites");
	private JButton editFavoritesButton = new JButton(Icons.FAVORITES_EDIT_16);
	
	private JScrollPane scrollPane = new JScrollPane();
	/**
	 * With fewer than 875 pixels of width, the leading flow layout wraps the controls onto a
	 * second row. Its preferred height still assumes one row, so a fixed height of 65 keeps both
	 * rows visible in the NORTH slot.
	 */
	private JPanel controlPanel = new JPanel()
	{
		public @Override Dimension getPreferredSize()
		{
			Dimension size = super.getPreferredSize();
			if (getWidth() < 875)
			{
				size.height = 65; // 2 rows
			}
			return size;
		}
	};
	/**
	 * Each tab starts as an empty BorderLayout panel and only the selected one gets content. The
	 * pane is handed to the helper classes so they can work on the other tabs too.
	 */
	final JTabbedPane tabbedPane = new JTabbedPane();

	/**
	 * Combo selection captured when the test case popup opens; on close it is compared by identity
	 * to tell whether the user picked something new.
	 */
	private Object lastTestCase = null;

	/**
	 * Holds the combo models, the favorites, the filter flags and the pending edits, and builds
	 * every table this panel shows.
	 */
	final ParamTableManager manager;
	
	/**
	 * Table of the currently selected tab, replaced on each refresh. It stays null when the test
	 * has no parameters, and the Save action checks for that.
	 */
	private JTable table = null;

	private JComboBox testCaseCombo;
	private JComboBox orderCombo;
	
	/**
	 * Choosers are shared by every window. Each is created on its first export or import and
	 * reused after that.
	 */
	private static SSEJFileChooser exportChooser = null;
	private static SSEJFileChooser importChooser = null;
	/**
	 * Accepts directories so the user can browse, and files whose name ends in ".xml"
	 * (case-sensitive). Export and import pick the format by comparing the chosen filter with this
	 * instance by identity.
	 */
	private static FileFilter xmlFilter = new FileFilter()
		{
			public boolean accept(File f)
			{
				if (f.isDirectory()) { return true; }
				if (f.isFile() && f.getName().endsWith(".xml")) { return true; }
				return false;
			}
			public String getDescription()
			{
				return "Test Session Raw Data (*.xml)";
			}
		};

	private CrossReferenceWindow(ArrayList<ScriptInfo> scripts, ArrayList<ArrayList<Phy>> phyLists, List<String> testCaseTabNamesAndTypes,
								 ArrayList<ArrayList<WifiPhy>> wifiPhyLists, ArrayList<ArrayList<UeNodePane.Ue>> ueLists, ArrayList<ArrayList<OtaNodePane.Wwan>> enodebLists)
	{
		// The manager is built first because the combos, the tabs and the initial favorites state
		// all read from it.
		manager = new ParamTableManager(scripts, phyLists, testCaseTabNamesAndTypes, this, wifiPhyLists, ueLists, enodebLists);
		
		setPreferredSize(new Dimension(650, 500));
		
		testCaseCombo = new JComboBox<Object>(manager.filterModel);
		orderCombo = new JComboBox<Object>(manager.sortModel);
		testCaseCombo.addPopupMenuListener(this);
		orderCombo.addPopupMenuListener(this);
		
		selectButton.addActionListener(this);
		// Stays disabled until a test case entry other than the first is picked; see
		// popupMenuWillBecomeInvisible.
		selectButton.setEnabled(false);
		exportButton.addActionListener(this);
		importButton.addActionListener(this);
	

		// One placeholder tab per variable name known to the manager, in the manager's iteration
		// order.
		for (String varName : manager.allVarnames)
		{
			tabbedPane.addTab(varName, new JPanel(new BorderLayout()));
		}
		
		
		StyleUtil.ApplyIconBtn(new JButton[] { importButton });
		importButton.setToolTipText("Import Test Session XREF data from .xml file");
		
		StyleUtil.ApplyIconBtn(new JButton[] { exportButton });
		exportButton.setToolTipText("Export Test Session XREF data to .csv, .html, or .xml file");
		
		StyleUtil.Apply(testCaseCombo);
		StyleUtil.Apply(orderCombo);
		StyleUtil.Apply(testCasesLabel);
		StyleUtil.Apply(orderLabel);
		StyleUtil.Apply(selectButton);
		StyleUtil.Apply(onlySutsCheck);
		StyleUtil.Apply(favoritesCheck);
		StyleUtil.Apply(editFavoritesButton);

		testCasesLabel.setText("  Test Cases:");
		orderLabel.setText("   Order:");
		exportButton.setIcon(Icons.EXPORT_16);
		importButton.setIcon(Icons.IMPORT_16);

		selectButton.setText("Select...");
		onlySutsCheck.setText("Only show SUTs and Nodes/Ports/Phys");
		onlySutsCheck.addActionListener(this);
		favoritesCheck.addActionListener(this);
		editFavoritesButton.addActionListener(this);
		editFavoritesButton.setPreferredSize(new Dimension(25, 20));
		
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		controlPanel.add(exportButton);
		controlPanel.add(importButton);
		controlPanel.add(testCasesLabel );
		controlPanel.add(testCaseCombo);
		controlPanel.add(selectButton);
		controlPanel.add(orderLabel);
		controlPanel.add(orderCombo);
		controlPanel.add(onlySutsCheck);
		controlPanel.add(favoritesCheck);
		controlPanel.add(editFavoritesButton);
		
		setLayout(new BorderLayout());
		add(controlPanel, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
		
		// Favorites-only starts on when favorites already exist. The manager flag is set to match
		// before the first refresh, so the first table is already filtered.
		favoritesCheck.setSelected(manager.favoriteList.size() > 0);
		manager.favoritesOnly = favoritesCheck.isSelected();
		// The first tab is built by a direct refresh call. The change listener then rebuilds the
		// table on each later tab switch.
		if (tabbedPane.getTabCount() > 0)
		{
			refresh();
			tabbedPane.addChangeListener(this);
		}
		else
		{
			// With no variable names, a label tab is added instead. No listener is registered and
			// table stays null.
			tabbedPane.addTab("NO TABS", new JLabel("There are no parameters found in this test"));
		}
		
	}

	/**
	 * Builds the window and its frame, wires Save and Cancel, and disables closing of the parent
	 * frame. Only the three close paths below turn closing back on and clear the hourglass.
	 */
	public static void showWindow(final SSEJInternalFrame parentFrame, RepositoryItemInfo testRiInfo, ArrayList<ScriptInfo> scripts, ArrayList<ArrayList<Phy>> phyLists, List<String> testCaseTabNamesAndTypes, final ActionListener listener, ArrayList<ArrayList<WifiPhy>> phyListsWifi, ArrayList<ArrayList<UeNodePane.Ue>> ueLists, ArrayList<ArrayList<OtaNodePane.Wwan>> enodebLists)
	{
		final CrossReferenceWindow window = new CrossReferenceWindow(scripts, phyLists, testCaseTabNamesAndTypes, phyListsWifi, ueLists, enodebLists);
		
		// The Export and Import buttons are hidden when the repository item's getMeta2() equals
		// "1".
		if ("1".equals(testRiInfo.getMeta2()))
		{
			window.exportButton.setVisible(false);
			window.importButton.setVisible(false);
		}
		
		JPanel buttons = new JPanel();
		JButton applyButton = new JButton("Save and Validate");

		JButton closeButton = new JButton("Cancel");

		// Without a listener there is nowhere to send saved changes, so Save is left out and
		// Cancel is relabelled Close.
		if (listener != null)
		{
			buttons.add(applyButton);
		}
		else
		{
			closeButton.setText("Close");
		}
		buttons.add(closeButton);
		
		// Same close logic as the Cancel button, used when the frame is closed from its title bar.
		final SSEJInternalFrame frame = new SSEJInternalFrame(parentFrame)
		{
			public final void defaultClose()
			{
				// Finishing an in-progress cell edit first lets that edit count in pendingUpdates
				// before the unsaved-changes check.
				TableUtil.CompleteEdits(window.table);
				if (window.manager.pendingUpdates.size() > 0)
				{
					// The frame closes only when the reply is Boolean.TRUE; any other reply keeps
					// it open.
					if (Boolean.TRUE != Dialogs.ShowOkCancel(window, "Are you sure you want to close?", "There may be unsaved changes"))
					{
						return;
					}
				}

				// Undoes the parent lock and the hourglass set just before the frame is shown.
				parentFrame.setClosable(true);
				parentFrame.cleanUpHourGlass();
				this.dispose();
				ClientLog.log("PCRP.Canceled");
			}
		};

		frame.setFrameIcon(Icons.XREF_16);
		frame.setClosable(true);
		frame.setTitle("XREF - " + parentFrame.getTitle());
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(window, BorderLayout.CENTER);
		frame.getContentPane().add(buttons, BorderLayout.SOUTH);
		frame.setResizable(true);
		frame.setSize(parentFrame.getSize());

		DialogUtil.setupRootPane(frame.getRootPane());
		frame.setHelpTopic("help/start/howto/testdef/cross-refrence.htm", MainMenu.getInstance());
		
		applyButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// A null table means the placeholder "NO TABS" view, which has nothing to
					// save.
					if (window.table == null)
					{
						return;
					}
					TableUtil.CompleteEdits(window.table);
					window.manager.applyUpdates();
					// The listener is told after applyUpdates has run, with this frame as the
					// source and the command "update".
					listener.actionPerformed(new ActionEvent(frame, 0, "update"));
					parentFrame.setClosable(true);
					parentFrame.cleanUpHourGlass();
					frame.dispose();
					ClientLog.log("PCRP.Saved");
				}
			});

		// Cancel/Close mirrors defaultClose: finish edits, confirm only if edits are pending, then
		// restore the parent and dispose.
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TableUtil.CompleteEdits(window.table);
				if (window.manager.pendingUpdates.size() > 0)
				{
					if (Boolean.TRUE != Dialogs.ShowOkCancel(window, "Are you sure you want to close?", "There may be unsaved changes"))
					{
						return;
					}
				}
				parentFrame.setClosable(true);
				parentFrame.cleanUpHourGlass();
				frame.dispose();
				ClientLog.log("PCRP.Canceled");
			}}
		);
		
		// The parent stays unclosable, with an hourglass, for as long as this frame is open.
		parentFrame.setClosable(false);
		parentFrame.setUpHourGlass();

		MainMenu.getMainMenu().addInternalFrame(frame, parentFrame);
		
		try
		{
			// Matching the parent's bounds and maximized state lays this frame exactly over it.
			// setMaximum can throw, which is only logged.
			frame.setBounds(parentFrame.getBounds());
			if (parentFrame.isMaximum())
			{
				frame.setMaximum(true);
			}
		}
		catch(Exception ex)
		{
			ClientLog.log("PCRP.exception " + ex);
			ex.printStackTrace();
		}
  }

	/**
	 * This method will add items to the passed in menu.
	 *    Additional items will be added depending on the context - mouse click location
	 * @param evt - A mouse event
	 * @param menu - The menu to add items to.
	 * @return true if any item was added
	 */
	private boolean addMenuItems(MouseEvent evt, JPopupMenu menu)
	{
		final int colCnt = table.getColumnCount();
		ParamTableManager.ParamTableModel model = (ParamTableManager.ParamTableModel) table.getModel();
		
		// columnAtPoint gives -1 when the press is outside every column, and the selected column
		// is used instead.
		int column = table.columnAtPoint(new Point(evt.getX(), evt.getY()));
		
		if (column < 0)
		{
			column = table.getSelectedColumn();
		}
		
		final int col = column;

		final int atRow = table.rowAtPoint(new Point(evt.getX(), evt.getY()));
		int[] selRows = table.getSelectedRows();
		if (atRow >= 0 && !table.getSelectionModel().isSelectedIndex(atRow))
		{
			// If the user right clicks on a row not inside the selection area, then switch the selection to the one where user right clicked at
			selRows = new int[] { atRow };
			// switch to this area of selection
			table.changeSelection(atRow, column, false, false);
		}
		
		boolean processedItem = false;

		// scriptIndexes maps a table column to its script index, and the helpers work on that
		// script.
		if (column >= 0)
		{
			// Menu item to duplicate this tab's values from the clicked test case to other test cases
			final int scriptIndex = model.scriptIndexes.get(column);
			JMenuItem copyTabName = new JMenuItem("Duplicate tab based on " + table.getColumnName(column).trim());
			copyTabName.setIcon(Icons.COPY_ICON_16);
			copyTabName.setToolTipText("<html>Duplicate/Add/Set all this tab's values for the selected test case<br>across other test case(s) adding new ones if necessary</html>");
			copyTabName.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					TableUtil.CancelEdits(table);
					// Each helper returns true only when it changed values, and only then is the
					// visible table rebuilt.
					if (TabCopier.duplicateTab(manager, tabbedPane, table, col, scriptIndex))
					{
						refresh();
					}
				}
			});
			menu.add(copyTabName);
			processedItem = true;
		}

		if (column >= 0 && selRows.length > 0)
		{
			// Build a menu item to apply the selected value(s) to other test cases
			// We may have multiple rows selected
			// Keep the selected rows for the menu actions
			final int[] selectRows = selRows;
			// selectRows is captured now because the selection may change before the menu item is
			// clicked.
			final int scriptIndex = model.scriptIndexes.get(column);
			JMenuItem copyValueItem = new JMenuItem("Apply selected value(s) from " + table.getColumnName(column).trim());
			copyValueItem.setToolTipText(
					"<html>Apply selected test case's value(s) across other test case(s)," +
					"<br>but only when the parameter already exists<html>"
				);
			copyValueItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					TableUtil.CancelEdits(table);
					if (TabCopier.applyValues(manager, tabbedPane, table, selectRows, col, scriptIndex))
					{
						refresh();
					}
				}
			});
			menu.add(copyValueItem);
			processedItem = true;
			ParameterOrganizer.PItem pItem = null;
			// Look for a basic parameter among the selected rows
			for (int rowIndex = 0; rowIndex < selRows.length; rowIndex++)
			{
				// The first Basic item found stops the search. For example, with rows {2, 5}
				// selected, row 2 is scanned across every column before row 5 is looked at.
				for (int c = 0; c < colCnt; c++)
				{
					ParameterOrganizer.PItem item = (ParameterOrganizer.PItem) TableUtil.GetValueAt(table, selRows[rowIndex], c);
					if (item != null && item.type == ParameterOrganizer.PType.Basic)
					{
						pItem = item;
						break; // break out of loop when found
					}
				}
				// The inner break leaves only the column loop; this check leaves the row loop as
				// well.
				if (pItem != null)
					break;
			}
			
			// Offered whenever a column and a selection exist, whatever the parameter types.
			// applyFunction receives only the manager and the tabs, not the selection.
			JMenuItem impFromMatlab = new JMenuItem("Apply a function to update parameters based on other parameters");
			impFromMatlab.setToolTipText(
					"<html>Apply a function to update parameters based on other parameters" +
					"<br>such as 1/Sessions, Sessions/StartRate, etc...<html>"
				);
			impFromMatlab.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					TableUtil.CancelEdits(table);
					if (FunctionApplier.applyFunction(manager, tabbedPane))
					{
						refresh();
					}
				}
			});
			menu.add(impFromMatlab);

			// Only offered when a basic parameter is selected
			if (pItem != null)
			{
				// Build a menu item to adjust the values of the selected parameters
				JMenuItem fixedValueItem = new JMenuItem("Adjust all selected numeric parameter value(s) at same rate");
				fixedValueItem.setIcon(Icons.CONFIGURE_16);
				fixedValueItem.setToolTipText(
						"<html>Update the selected parameters values at a specific +/- value or <br>percentage, across all displayed test cases,<br>" +
						"when the parameter already exists<html>"
					);
				fixedValueItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						TableUtil.CancelEdits(table);
						if (RateAdjuster.adjustRate(manager, tabbedPane, table, selectRows))
						{
							refresh();
						}
					}
				});
				menu.add(fixedValueItem);
			}
			
		}
		
		// The remaining items work on exactly one row.
		if (selRows.length == 1)
		{
			// Keep the selected row for the menu actions
			final int[] selectRows = selRows;
			
			// The auto-increment item needs more than one column and a Basic, PNode or PArray item
			// somewhere in the row.
			if (colCnt > 1)
			{
				ParameterOrganizer.PItem pItem = null;
				// Auto-increment is offered for basic, node and array parameters
				for (int c = 0; c < colCnt; c++)
				{
					ParameterOrganizer.PItem item = (ParameterOrganizer.PItem) TableUtil.GetValueAt(table, selectRows[0], c);
					if (item != null && (item.type == ParameterOrganizer.PType.Basic
							|| item.type == ParameterOrganizer.PType.PNode
							|| item.type == ParameterOrganizer.PType.PArray))
					{
						pItem = item;
						break; // break out of loop when found
					}
				}
				if (pItem != null)
				{
					JMenuItem applyAllItem = new JMenuItem("Auto-Increment values across test cases");
					applyAllItem.setIcon(Icons.AUTO_INCREMENT_WIZARD_16);
					applyAllItem.setToolTipText(
							"<html>Apply auto-incremented values for selected parameter across selected test cases,<br>" +
							"when the parameter already exists<html>"
						);
					applyAllItem.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							TableUtil.CancelEdits(table);
							if (AutoIncrementer.autoIncrement(tabbedPane,
										 manager, table,
										 selectRows[0]))
							{
								refresh();
							}
						}
					});
					menu.add(applyAllItem);
				}
			}
			

			// The vertical editor opens for atRow, the row under the mouse, rather than the stored
			// selection.
			JMenuItem viewVerticalItem = new JMenuItem("View/Edit Value Vertically");
			viewVerticalItem.setIcon(Icons.COL_VIEW_16);
			viewVerticalItem.setToolTipText("View/edit the single value across all test cases in vertical table");
			viewVerticalItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					TableUtil.CancelEdits(table);
					if (VerticalEditor.editVertically(manager, tabbedPane, table, atRow))
					{
						refresh();
					}
				}
			});
			menu.add(viewVerticalItem);
			processedItem = true;
			
			
			// Favorites are keyed by varname, taken from the PItem in model column 0 of the
			// clicked row. The map and the ordered list are always updated together.
			final String varname = ((ParameterOrganizer.PItem) model.getValueAt(atRow, 0)).varname;
			if (manager.favorites.containsKey(varname))
			{
				JMenuItem favoriteItem = new JMenuItem("Remove " + varname + " from Favorites");
				favoriteItem.setIcon(Icons.FAVORITES_REMOVE_16);
				favoriteItem.setToolTipText("Remove this parameter from your favorites");
				favoriteItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// No refresh follows, so a favorites-only view shows the change only at
						// the next rebuild.
						manager.favorites.remove(varname);
						manager.favoriteList.remove(varname);
						ClientLog.log("PCRP.Removed " + varname + " from favorites");
					}
				});
				menu.add(favoriteItem);
			}
			else
			{
				JMenuItem favoriteItem = new JMenuItem("Add " + varname + " to Favorites");
				favoriteItem.setIcon(Icons.FAVORITES_ADD_16);
				favoriteItem.setToolTipText("Add this parameter to your favorites");
				favoriteItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						manager.favorites.put(varname, varname);
						manager.favoriteList.add(varname);
						ClientLog.log("PCRP.Added " + varname + " to favorites");
					}
				});
				menu.add(favoriteItem);
			}
			
			
		}

		return processedItem;
	}
	
	/**
	 * Shows RunFilterPanel in a resizable option dialog with custom buttons and rebuilds the table
	 * only when the filter actually changed.
	 */
	final void showFilterDialog()
	{
		RunFilterPanel filterPanel = new RunFilterPanel(manager);
		JOptionPane optionPane = new JOptionPane();
		optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		optionPane.setOptions(new Object[] { "Apply Filter", "Cancel" });
		optionPane.setInitialValue("Apply Filter");
		optionPane.setMessage(filterPanel);
		optionPane.setMinimumSize(new Dimension(150, 75));
		JDialog dialog = optionPane.createDialog(this, "View/Edit Test Case Filter");
		dialog.setResizable(true);
		dialog.setLocationRelativeTo(this);
		DialogUtil.setupRootPane(dialog.getRootPane());
		dialog.setVisible(true);
		// getValue returns the chosen option object, null when the dialog is dismissed. Because of
		// the && order, applyFilter runs only after "Apply Filter" was clicked.
		if (null != optionPane.getValue() && optionPane.getValue() == "Apply Filter" && filterPanel.applyFilter())
		{
			refresh();
		}
	}
	
	/**
	 * Rebuilds the selected tab's view. Nothing happens while no tab is selected.
	 */
	final void refresh()
	{
		int index = tabbedPane.getSelectedIndex();
		if (index >= 0)
		{
			// A Swing component has only one parent, so adding the shared scroll pane here also
			// takes it out of the previously selected tab.
			JPanel tempPanel = (JPanel) tabbedPane.getSelectedComponent();
			tempPanel.removeAll();

			tempPanel.add(scrollPane, BorderLayout.CENTER);
			show(tabbedPane.getTitleAt(index));
			tabbedPane.validate();
		}
	}
	
	/**
	 * Replaces the current table with a fresh one for the given tab title, built inside the shared
	 * scroll pane.
	 */
	private void show(String title)
	{
		if (table != null)
		{
			// The old table's pending cell edit is committed first, otherwise the typed value
			// would be lost when the table is dropped.
			TableUtil.CompleteEdits(table);
		}
		
		table = manager.buildTableWithHeaders(title, scrollPane, this);
		
		
		// Compares by identity with the "Default" literal; any other sort choice is applied to the
		// new table right away.
		if (manager.sortModel.getSelectedItem() != "Default")
		{
			manager.sortTable(table);
		}
		
		table.addMouseListener(this);
	}
	
	/**
	 * Builds an independent tab set for the favorites editor, each tab with its own scroll pane
	 * and a table from buildTable. The array is in the same order as allVarnames, so tables[i]
	 * belongs to tab i.
	 */
	private JTable[] buildTabs(JTabbedPane tabPane)
	{
		JTable[] tableArr = new JTable[manager.allVarnames.size()];
		int i = 0;
		for (String varName : manager.allVarnames)
		{
			JScrollPane pane = new JScrollPane();
			tableArr[i++] = manager.buildTable(varName, pane);
			tabPane.addTab(varName, pane); 
		}
		tabPane.validate();
		return tableArr;
	}

	/**
	 * Dispatches every button, check box and table action by comparing the event source by
	 * identity.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == selectButton)
		{
			showFilterDialog();
		}
		else if (e.getSource() == table)
		{
			refresh();
		}
		else if (e.getSource() == onlySutsCheck)
		{
			// The SUT/node filter and favorites-only exclude each other: turning one on clears the
			// other, both in the manager and on screen.
			manager.nodeOnlyFilter = onlySutsCheck.isSelected();
			if (manager.nodeOnlyFilter)
			{
				manager.favoritesOnly = false;
				favoritesCheck.setSelected(false);
			}
			refresh();
		}
		else if (e.getSource() == favoritesCheck)
		{
			manager.favoritesOnly = favoritesCheck.isSelected();
			if (manager.favoritesOnly)
			{
				manager.nodeOnlyFilter = false;
				onlySutsCheck.setSelected(false);
			}
			refresh();
		}
		else if (e.getSource() == editFavoritesButton)
		{
			// Opens a dialog where every tab lists its parameters with a check box. The check box
			// is column 0 (Boolean) and the PItem is column 1.
			JTabbedPane fpane = new JTabbedPane();
			JTable[] tables = buildTabs(fpane);
			ClientLog.log("PCRP.editFavorites");
			Boolean addOK = Dialogs.ShowOkCancelInput(this, fpane, "Select Favorites", null);
			// Now see if they hit OK and if so, populate the manager's favorites
			Set<String> added = new HashSet<String>();
			Set<String> removed = new HashSet<String>();
			if (addOK != null && addOK)
			{
				// Walk the item list to see what has changed - add it to the manager's list
				// Walk the tabbed panes check the checkbox
				// Since all tabs are visible at once, a value could exist in multiple tabs
				// Thus user could make it visible in one, remove it in another
				// Look it up in all tabs and see what user has set it to.
				// If in multiple tabs, prompt the user to see which they want
				ClientLog.log("PCRP.setFavorites OK");
				for (JTable table : tables)
				{
					for (int i = 0; i < table.getRowCount(); i++)
					{
						ParameterOrganizer.PItem pItem = (ParameterOrganizer.PItem) TableUtil.GetValueAt(table, i, 1);
						Boolean add = (Boolean)TableUtil.GetValueAt(table, i, 0);
						// The Boolean cell value is auto-unboxed here.
						if (add)
						{
							// Make sure if this item was not selected on another tab, then user wants this one
							if (removed.contains(pItem.varname))
							{
								// Multiple entries found, prompt User
								Boolean keep = Dialogs.ShowYesNo("Parameter '" + pItem.label +
											 "' was changed and exists in multiple tabs,\nwould you like it to be a favorite?", "Multi-Parameter Confirmation");
								ClientLog.log("PCRP.DuplicateAdd " + pItem.label + " : KeepFav=" + keep);
								if (keep != null && keep)
								{
									manager.favorites.put(pItem.varname, pItem.varname);
									if (!manager.favoriteList.contains(pItem.varname))
									{
										manager.favoriteList.add(pItem.varname);
										ClientLog.log("PCRP.Added " + pItem.varname + " to favorites");
									}
									added.add(pItem.varname);
								}
								
							}
							else
							{
								// The list is checked before adding so that a variable on several
								// tabs is never added to favoriteList twice.
								manager.favorites.put(pItem.varname, pItem.varname);
								if (!manager.favoriteList.contains(pItem.varname))
								{
									manager.favoriteList.add(pItem.varname);
									ClientLog.log("PCRP.Added " + pItem.varname + " to favorites");
								}
								added.add(pItem.varname);
							}
						}
						else
						{
							// Make sure if this item was selected on another tab, then user wants this one
							if (added.contains(pItem.varname))
							{
								// Multiple entries found, prompt User
								Boolean keep = Dialogs.ShowYesNo("Parameter '" + pItem.label +
											 "' was changed and exists in multiple tabs,\nwould you like it to be a favorite?", "Multi-Parameter Confirmation");
								ClientLog.log("PCRP.DuplicateRemove " + pItem.label + " : KeepFav=" + keep);
								// Yes means the earlier add wins, so this unchecked duplicate is
								// skipped.
								if (keep == Boolean.TRUE)
								{
									continue;
								}
							}
							// Now remove it, if it existed
							manager.favorites.remove(pItem.varname);
							// favoriteList.remove returns true only when the name was present, so
							// only real removals are logged.
							if (manager.favoriteList.remove(pItem.varname))
							{
								ClientLog.log("PCRP.Removed " + pItem.varname + " from favorites");
							}
							removed.add(pItem.varname);
						}
					}
				}
				// Now if we are only showing favorites, refresh the current tab
				if (favoritesCheck.isSelected())
				{
					// Only a favorites-only view depends on the favorites, so only that view is
					// rebuilt.
					refresh();
				}
			}
		}
		else if (e.getSource() == exportButton)
		{
			exportTable();
		}
		else if (e.getSource() == importButton)
		{
			// Import replaces every parameter, so it goes ahead only after this confirmation
			// returns true.
			boolean proceed = ConfirmDialogs.confirm(this, "<html>Importing XML will overwrite all existing parameters.<br>You should only import XML that was created by exporting<br>all tabs from this test session.<br>Continue?</html>", "PCRPIPCF");
			
			if (!proceed)
			{
				return;
			}

			importXml();
		}
	}
	
	public void popupMenuCanceled(PopupMenuEvent evt)
	{
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent evt)
	{
		if (evt.getSource() == testCaseCombo)
		{
			// Select... is enabled for any entry but the first. A newly picked entry also opens
			// the filter dialog.
			selectButton.setEnabled(testCaseCombo.getSelectedIndex() > 0);
			if (selectButton.isEnabled() && lastTestCase != testCaseCombo.getSelectedItem())
			{
				// The dialog is opened later on the event thread so it appears after the popup has
				// finished closing.
				SwingUtilities.invokeLater(
						new Runnable()
						{
							public void run()
							{
								showFilterDialog();
							}
						}
					);
				
			}
			lastTestCase = testCaseCombo.getSelectedItem();
			refresh();
		}
		else if (evt.getSource() == orderCombo)
		{
			// The current table is re-sorted in place from the order combo's new choice, without a
			// rebuild.
			manager.sortTable(table);
		}
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent evt)
	{
		if (evt.getSource() == testCaseCombo)
		{
			// Records the selection before the user changes it, so the close handler can compare
			// the two.
			lastTestCase = testCaseCombo.getSelectedItem();
		}
	}
	
	public void stateChanged(ChangeEvent arg0)
	{
		// Fires on each tab switch and moves the shared table into the newly selected tab.
		refresh();
	}

	public void mouseClicked(MouseEvent evt)
	{
		
	}
	
	public void mousePressed(MouseEvent evt)
	{
		// A double left press on the table opens the vertical editor for the selected row. The
		// return means a double press never also opens the context menu.
		if (evt.getClickCount() == 2 && evt.getButton() ==  MouseEvent.BUTTON1)
		{
			if (evt.getSource() == table)
			{
				// Double click means open the selected cell in a vertical editor
				// where they can view/edit the parameter (that is irrespective of script)
				TableUtil.CompleteEdits(table);
				int selRow = table.getSelectedRow();
				if (selRow >= 0 && VerticalEditor.editVertically(manager, tabbedPane, table, selRow))
				{
					refresh();
				}
			}
			return;
		}
		// Any right press builds a fresh menu, and the menu is shown only when addMenuItems added
		// at least one item.
		if (evt.getButton() == MouseEvent.BUTTON3) //Button 1 is left, #2 is middle, #3 is right
		{
			// Pop up menu
			JPopupMenu pop = new JPopupMenu();
			
			boolean shown = addMenuItems(evt, pop);
			
			if (shown)
			{
				pop.show(evt.getComponent(), evt.getX(), evt.getY());
			}
		}
	}
	
	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	private void exportTable()
	{
		// Export needs a visible window, a selected tab and a built table.
		int index = tabbedPane.getSelectedIndex();
		if (!isVisible() || index == -1 || table == null)
			return;
		final String tabTitle = tabbedPane.getTitleAt(index);
		
		// "Export All Tabs" starts checked and keeps the list disabled. Unchecking it lets the
		// user pick tabs from the list, where the current tab is already ticked.
		final JCheckBox showAllTabsBox = new JCheckBox("Export All Tabs", true);

		final DefaultListModel<CheckListRenderer.CheckItem> listModel = new DefaultListModel<CheckListRenderer.CheckItem>();
		final List<CheckListRenderer.CheckItem> items = new ArrayList<CheckListRenderer.CheckItem>();
		JScrollPane scrollPaneList = new JScrollPane();
		
		final JList jlist = new JList<CheckListRenderer.CheckItem>(listModel);
		scrollPaneList.getViewport().add(jlist);

		Iterator<String> iter = manager.allVarnames.iterator();;
		while (iter.hasNext())
		{
			String tempStr = iter.next();
			CheckListRenderer.CheckItem checkBox = new CheckListRenderer.CheckItem(tempStr);
			if (tempStr.equals(tabTitle)) // Pre-select the current tab
			{
				checkBox.setSelected(true);
			}
			listModel.addElement(checkBox);
			items.add(checkBox);
		}
		
		jlist.setCellRenderer(new CheckListRenderer());
		
		jlist.addMouseListener(new MouseAdapter()
		{
			 public void mouseClicked(MouseEvent e) {
				 // A click toggles the item under the pointer, and only that cell is repainted to
				 // show the new state.
				 int index = jlist.locationToIndex(e.getPoint());
				 CheckListRenderer.CheckItem item = listModel.elementAt(index);
				 item.setSelected(!item.isSelected());
				 jlist.repaint(jlist.getCellBounds(index, index));
			 }
		});
		
	    StyleUtil.Apply(showAllTabsBox);
	    
	    showAllTabsBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jlist.setEnabled(!showAllTabsBox.isSelected());
			}
		});
		// Disabled to match the initially checked "Export All Tabs" box.
		jlist.setEnabled(false);
		
		JPanel exportSelectionPanel = new JPanel(new BorderLayout(1,5));
		exportSelectionPanel.add(showAllTabsBox, BorderLayout.NORTH);
		exportSelectionPanel.add(scrollPaneList, BorderLayout.CENTER);

		// Below 10 tabs the list gets 25 pixels per tab, so 4 tabs give 100 pixels; from 10 tabs
		// on, it is fixed at 400 pixels and scrolls.
		if (items.size() < 10)
		{
			scrollPaneList.setPreferredSize(new Dimension(250, items.size() * 25));
		}
		else
		{
			scrollPaneList.setPreferredSize(new Dimension(250, 400));
		}

		Boolean exportTabs = Dialogs.ShowOkCancelInput(this, exportSelectionPanel, "Select Tabs to Export", null);


		if(exportTabs != null && exportTabs)
		{
			
			
			// The exporters read only isSelected, so "all tabs" is done by ticking every item,
			// whatever was picked in the list.
			if (showAllTabsBox.isSelected())
			{
				for(CheckListRenderer.CheckItem i : items)
				{
					i.setSelected(true);
				}
			}
 
			
			if (exportChooser == null)
			{
				exportChooser = SSEJFileChooser.NewInstance(CrossReferenceWindow.this);
				exportChooser.setDialogTitle("Export Table to CSV, HTML, or XML file");
				exportChooser.setAcceptAllFileFilterUsed(false);
				exportChooser.setApproveButtonText("Export Table");
				exportChooser.setApproveButtonToolTipText("Export the current table to CSV, HTML, or XML file");
				exportChooser.addChoosableFileFilter(SSEJFileChooser.CSV_FILE_FILTER);
				exportChooser.addChoosableFileFilter(SSEJFileChooser.HTML_FILE_FILTER);
				exportChooser.addChoosableFileFilter(xmlFilter);
			}
	
			boolean done = false;
			// The chooser reopens until a file is written or the user cancels. An unknown filter,
			// or a null file from getSelectedFile with the filter's extension, also reopens it.
			while (!done)
			{
				int retVal = exportChooser.showSaveDialog(this);
				if (retVal == SSEJFileChooser.APPROVE_OPTION)
				{
					ClientLog.log("PCRP.ExportToFile " + exportChooser.getSelectedFile().getAbsolutePath());
					if (exportChooser.getFileFilter() == SSEJFileChooser.CSV_FILE_FILTER)
					{
						File file = exportChooser.getSelectedFile(".csv");
						if (file != null)
						{
							exportCsv(items, file);
							done = true;
						}
					}
					else if (exportChooser.getFileFilter() == SSEJFileChooser.HTML_FILE_FILTER)
					{
						File file = exportChooser.getSelectedFile(".html");
						if (file != null)
						{
							exportHtml(items, file, tabTitle);
							done = true;
						}
					}
					else if (exportChooser.getFileFilter() == xmlFilter)
					{
						File file = exportChooser.getSelectedFile(".xml");
						if (file != null)
						{
							exportXml(items, file);
							done = true;
						}
					}
					else
					{
						Dialogs.ShowErrorDialog(this, "Invalid File Type");
					}
				}
				else
				{
					done = true;
				}
			}
		}
	}

	/**
	 * Writes each selected tab as its title line, the table's CSV rows and a blank line. Returns
	 * null on success or an error message.
	 */
	private String exportCsv(List<CheckListRenderer.CheckItem> items, File file)
	{
		if (file != null)
		{
			FileWriter w = null;
			try
			{
				JScrollPane tempScroll = new JScrollPane();
				w = new FileWriter(file);
				Iterator<CheckListRenderer.CheckItem> iter = items.iterator();;
				while (iter.hasNext())
				{
					CheckListRenderer.CheckItem item = iter.next();
					if (item.isSelected())
					{
						String tabTitle = item.getText();
						w.write(tabTitle);
						w.write("\n");
						// One temporary scroll pane is reused for each tab's table; the on-screen
						// table is left alone.
						JTable tempTable = manager.buildTableWithHeaders(tabTitle, tempScroll, this);
						if(tempTable != null)
						{
							String err = TableUtil.ExportToCsv(w, tempTable);
							if (err != null)
							{
								ClientLog.log("PCRP.Export error for tab " + tabTitle + ": " + err);
							}
							w.write("\n");
						}
						else
						{
							ClientLog.log("PCRP.Export unable to generate table for tab " + tabTitle);
						}
					}
				}
				ClientLog.log("PCRP.ExportToCSV DONE " + file.getAbsolutePath());
				return null;
			}
			catch(IOException ex)
			{
				return ex.getMessage();
			}
			finally
			{
				StreamUtil.closeQuietly(new Closeable[] { w });
			}
		}
		// Reached only when file is null.
		return "Invalid file or table";
	}

	/**
	 * Writes one HTML page with inline CSS and, in list order, a table for each selected tab.
	 * selectedItemId carries the current tab title to ExportToHtml. Returns null on success or the
	 * exception's message.
	 */
	private String exportHtml(List<CheckListRenderer.CheckItem> items, File file, String selectedItemId)
	{
		FileWriter w = null;
		JScrollPane tempScroll = new JScrollPane();
		try
		{
			w = new FileWriter(file);
			w.write("<html><head>");
			// CSS classes at top of html file...
			String cssContent = "/* Style of any table */table{" +
					  "  color: #000000;" +
					  "  background-color: #FFFFFF;" +
					  "font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
					  "  font-size: 12px;" +
					  "}" +
					  "" +
					  "" +
					  "/* Title shown for each test result */" +
					  ".test_title{" +
					  "  color: #1A1C96;" +
					  "  background-color: #75C4ED;" +
					  "font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
					  "  font-size: 18px;" +
					  "  font-weight: bold;" +
					  "text-align: right;" +
					  "  border-top: 2px #1A1C96 solid;" +
					  "  border-bottom: 2px #1A1C96 solid;" +
					  "  margin: 0em;" +
					  "padding: 0.5em;" +
					  "  width: 100%;" +
					  "  page-break-before: auto;" +
					  "}" +
					  "" +
					  "" +
					  "/* Title shown for each test result */" +
					  ".top_level_summary_title{" +
					  "  color: #1A1C96;" +
					  "  background-color: #75C4ED;" +
					  "font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
					  "  font-size: 14px;" +
					  "  font-weight: bold;" +
					  "text-align: left;" +
					  "  border-top: 1px #1A1C96 solid;" +
					  "  border-bottom: 1px #1A1C96 solid;" +
					  "  margin: 0em;" +
					  "padding: 0.5em;" +
					  "  width: 100%;" +
					  "  page-break-before: auto;" +
					  "}" +
					  "" +
					  "" +
					  "/* Graph table - A table that encapsulates a graph with a title above it */" +
					  ".graph_table{" +
					  "color: #000000;" +
					  "  background-color: #FFFFFF;" +
					  "  font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
					  "font-size: 10px;" +
					  "  border-collapse: collapse;" +
					  "/*  border: 1px solid #B0B0B0; */" +
					  "}" +
					  "" +
					  "" +
					  "/* Title shown above a graph */" +
					  ".graph_title{" +
					  "  color: #000000;" +
					  "  background-color: silver;" +
					  "  font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
					  "  font-size: 10px;" +
					  "  text-decoration: none;" +
					  "}" +
					  "" +
					  "" +
					  "/* Style of the graph area */" +
					  ".graph_body{" +
					  "  color: #FFFFFF;" +
					  "  background-color: #FFFFFF;" +
					  "  text-decoration: none;" +
					  "}" +
					  "/* Data table */" +
					  ".data_table{" +
					  "  color: #000000;" +
					  "  background-color: #F8F8F8;" +
					  "  font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
					  "  font-size: 10px;" +
					  "  border-collapse: collapse;" +
					  "/*  border: 1px solid #B0B0B0; */" +
					  "}" +
					  "" +
					  "/* Title shown on a data table */" +
					  ".data_table_title{" +
					  "  color: #000000;" +
					  "  background-color: silver;" +
					  "  font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
					  "  font-weight: bold;" +
					  "  font-size: 10px;" +
					  "}" +
					  "" +
					  "/* Title shown on a data table */" +
					  ".data_table_even{" +
					  "  color: #000000;" +
					  "  background-color: lightgray;" +
					  "  font-family: Gill Sans, Verdana, Arial, Helvetica, sans-serif;" +
					  "  font-size: 10px;" + 
					  "}" +
					  "" +
					  "";

			// The classes defined above are written into the page head so the exported tables are
			// styled without any outside stylesheet.
			w.write("<style>" + cssContent + "</style>");

			String htmlTitle = "Cross Reference Export";
			w.write("\n<title>" + htmlTitle + "</title>\n</head><body>\n");

			Iterator<CheckListRenderer.CheckItem> iter = items.iterator();
			while (iter.hasNext())
			{
				CheckListRenderer.CheckItem item = iter.next();
				if (item.isSelected())
				{
					String tabTitle = item.getText();

					JTable tempTable = manager.buildTableWithHeaders(tabTitle, tempScroll, this);
					if (tempTable != null)
					{
						// An error from a single tab is logged and the export goes on with the
						// next tab.
						String err = TableUtil.ExportToHtml(w, false, selectedItemId, false, tabTitle, tempTable);
						if (err != null)
						{
							ClientLog.log("PCRP.Export error " + err);
						}
					}
					else
					{
						ClientLog.log("PCRP.Export unable to generate table for tab " + tabTitle);
					}
				}
			}
			w.write("</body></html>\n");
			ClientLog.log("PCRP.ExportToHtml DONE " + file.getAbsolutePath());
			return null;
		}
		catch(Exception ex)
		{
			return ex.getMessage();
		}
		finally
		{
			StreamUtil.closeQuietly(new Closeable[] { w });
		}
	}

	/**
	 * Builds one sorted map per script, from variable name to its raw pValue array, and writes
	 * them as TC elements under an XREF_TCS root. Returns null on success or the exception's
	 * message.
	 */
	private String exportXml(List<CheckListRenderer.CheckItem> items, File file)
	{
		FileWriter w = null;
		JScrollPane tempScroll = new JScrollPane();
		try
		{
			XmlTableCodec cd = new XmlTableCodec();
			@SuppressWarnings("unchecked")
			TreeMap<String, String[]>[] p2sVals = new TreeMap[manager.scripts.size()];
			// Every script gets a map, even one that ends up empty, so array index i always
			// matches manager.scripts index i.
			for (int i = 0; i < p2sVals.length; i++)
			{
				p2sVals[i] = new TreeMap<String, String[]>(); 
			}
			Iterator<CheckListRenderer.CheckItem> iter = items.iterator();;
			while (iter.hasNext())
			{
				CheckListRenderer.CheckItem item = iter.next();
				if (item.isSelected())
				{
					String tabTitle = item.getText();
					ParamTableManager.TabParams params = manager.tabs.get(tabTitle);
					// Example: with 3 scripts and variable v present only in scripts 0 and 2, v
					// lands in maps 0 and 2 only. If v appears on two selected tabs, the later
					// tab's value replaces the earlier one.
					for (String varName : params.itemsByVarname.keySet())
					{
						ParameterOrganizer.PItem[] pItems = params.itemsByVarname.get(varName);
						for (int i = 0; i < params.present.length; i++)
						{
							if (!params.present[i] || pItems[i] == null)
							{
								continue;
							}
							p2sVals[i].put(varName, pItems[i].pValue);
						}
					}
				}
			}
			// The file is opened only after all values are collected, so an exception while
			// collecting leaves no file written.
			w = new FileWriter(file);

			String title = null;
			// The title comes from the enclosing internal frame, or otherwise from an enclosing
			// JDialog.
			SSEJInternalFrame ancestor = SSEJInternalFrame.GetSSEJInternalFrame(this);
			if (ancestor != null)
			{
				title = ancestor.getTitle();
			}
			else
			{
				JDialog ancestorDialog = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, this);
				title = ancestorDialog.getTitle();
			}
			
			
			w.write("<XREF_TCS test=\"" + TextEncoder.escape(title) + "\" >" + "\n");
			// TC elements carry no index, only the script name. Import maps TC elements to test
			// cases purely by position, so every test case is written, also one with no selected
			// values.
			for (int i = 0; i < p2sVals.length; i++)
			{
				// The script's toString is escaped into the name attribute. The codec writes the
				// map's entries inside each TC.
				w.write("<TC  name=\"" + TextEncoder.escape(manager.scripts.get(i).toString()) + "\" >" + "\n");
				w.write(cd.toXml(p2sVals[i]));
				w.write("</TC>" + "\n");
			}
			w.write("</XREF_TCS>" + "\n");
			ClientLog.log("PCRP.ExportToXml DONE " + file.getAbsolutePath());
			return null;
		}
		catch(Exception ex)
		{
			return ex.getMessage();
		}
		finally
		{
			StreamUtil.closeQuietly(new Closeable[] { w });
		}
	}

	/**
	 * Lets the user pick an .xml file, decodes each TC element into a map in file order and, only
	 * when every TC decodes, hands them all to resetParameters and rebuilds the view.
	 */
	private void importXml()
	{
		final CrossReferenceWindow win = this;

		// Created on first use and then shared like the export chooser, offering only the XML
		// filter.
		if (importChooser == null)
		{
			importChooser = SSEJFileChooser.NewInstance(win);
			importChooser.setDialogTitle("Import Table from XML file");
			importChooser.setAcceptAllFileFilterUsed(false);
			importChooser.setApproveButtonText("Import Table");
			importChooser.setApproveButtonToolTipText("Import the current table from XML file");
			importChooser.addChoosableFileFilter(xmlFilter);
		}

		boolean done = false;
		while (!done)
		{
			int retVal = importChooser.showOpenDialog(this);
			if (retVal == SSEJFileChooser.APPROVE_OPTION)
			{
				File file = importChooser.getSelectedFile();
				ClientLog.log("PCRP.ImportFromFile " + file.getAbsolutePath());
				// The XML filter must be active and the name must end in ".xml"; otherwise an
				// error is shown and the chooser reopens.
				if (importChooser.getFileFilter() == xmlFilter && file != null && file.getName().endsWith(".xml"))
				{
					// After a parse attempt the loop ends whether or not the file proved valid, so
					// a bad file shows its error once instead of reopening the chooser.
					done = true;
					String err = null;
					Node xmlRoot = TextEncoder.getInstance().parse(file);
					if (xmlRoot != null && xmlRoot.getNodeName().equals("XREF_TCS"))
					{
						XmlTableCodec cd = new XmlTableCodec();
						
						// getChildLists returns one list per requested name, so index 0 holds
						// every TC child of the root.
						List<Node>[] tcNodes = TextEncoder.getChildLists(xmlRoot, new String[] { "TC" });
						if (tcNodes.length > 0)
						{
							List<Node> tcs = tcNodes[0];
							
							// Unchecked generic array with one map per TC element. Position, not
							// the TC name, decides which test case each map belongs to.
							TreeMap<String, String[]>[] newP2sVals = new TreeMap[tcs.size()];

							int tcI = 0;
							for (Node n : tcs)
							{
								List<Node>[] p2s = TextEncoder.getChildLists(n, new String[] { "p2s" });
								// Each TC must hold exactly one p2s element; anything else stops
								// the import with an error.
								if (p2s.length != 1 || p2s[0].size() != 1)
								{
									err = "Invalid TC XML";
									break;
								}
								newP2sVals[tcI] = new TreeMap<String, String[]>();
								// fromXml fills the map and returns an error string or null. The
								// first error stops the loop.
								err = cd.fromXml(p2s[0].get(0), newP2sVals[tcI++]);
								if (err != null)
								{
									break;
								}
							}
							// Parameters are replaced only when every TC decoded, so a failure
							// partway through leaves the current values untouched.
							if (err == null)
							{
								manager.resetParameters(newP2sVals);
								refresh();
							}
						}
					}
					
					if (err != null)
					{
						ClientLog.log("PCRP.ImportFromFile " + err);
						Dialogs.ShowErrorDialog(win, err);
					}
					else
					{
						ClientLog.log("PCRP.ImportFromFile OK");
					}
				}
				else
				{
					Dialogs.ShowErrorDialog(win, "Invalid File Type");
				}
			}
			else
			{
				done = true;
			}
		}
	}

}
