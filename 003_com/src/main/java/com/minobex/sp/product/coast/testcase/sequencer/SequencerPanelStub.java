/*
 * Provides a Swing editor for an ordered sequence of steps held in a SequencerTableModel, plus
 * static helpers that check and report a sequence stored as text under the "CommandSequence" key.
 * The add combo, the buttons, the right-click popup and the Delete key all route to
 * actionPerformed, which picks the action by event source and calls removeRows/moveUp/moveDown,
 * editItemAtRow or insertItemOfType. set parses the stored text into rows through
 * SequencerItemTclParser; validate checks the rows with the static Validate and writes them back
 * through SequencerItem.ToTcl. displayState gates editing: enableFields reads it after every
 * selection change and state change.
 */
package com.minobex.sp.product.coast.testcase.sequencer;

import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.TcCommandInfo;

import java.awt.BorderLayout;
import java.awt.Color;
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The panel registers itself as the action listener of every button and menu item and as the key
 * listener of itself and the table, so all user actions arrive in actionPerformed or keyPressed.
 */
public class SequencerPanelStub extends SequencerPanel implements ActionListener, KeyListener 
{
	/**
	 * Zero means editable; any other value disables the table and the single-row actions, and
	 * makes validate return null without checking or writing anything.
	 */
	private int displayState;
	private final SequencerContext context;
	private final SequencerTableModel tableModel;
	private final JPanel buttonPanel = new JPanel();
	private final FlowLayout buttonLayout = new FlowLayout(FlowLayout.LEFT);
	/**
	 * Index 0 is always the "Add" placeholder and real type names start at index 1, which is why
	 * the popup listener only acts on an index above 0 and insertItemOfType resets the combo to 0.
	 */
	final JComboBox addCombo = new JComboBox(); 
	private final JButton editButton = new JButton();
	private final JButton removeButton = new JButton();
	private final JButton moveUpButton = new JButton();
	private final JButton moveDownButton = new JButton();
	private final JButton chartButton = new JButton();
	private final JScrollPane scrollPane = new JScrollPane();
	private final JPopupMenu popupMenu = new JPopupMenu();
	private final JMenu addMenu = new JMenu("Add");
	private final JMenu insertBeforeMenu = new JMenu("Insert Before");
	private final JMenu insertAfterMenu = new JMenu("Insert After");
	private final JMenuItem editMenuItem = new JMenuItem("Edit");
	private final JMenuItem removeMenuItem = new JMenuItem("Remove");
	private final JMenuItem moveUpMenuItem = new JMenuItem("Move Up");
	private final JMenuItem moveDownMenuItem = new JMenuItem("Move Down");
	private final JMenuItem chartMenuItem = new JMenuItem("Chart");
	private final AlternatingRenderer2 renderer = new AlternatingRenderer2();
	private final NumberCellEditor2 cellEditor;
	/**
	 * The same renderer instance paints every cell, whatever its column or class.
	 */
	private final JTable table = new JTable()
	{
		@Override
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			return renderer;
		}

		@Override
		public TableCellEditor getCellEditor(int row, int column)
		{
			// Columns 2 and 3 get the shared NumberCellEditor2 only when column 1 of that row
			// holds a non-null type string; any other cell falls back to JTable's default editor.
			if (column == 2 || column == 3)
			{
				String type = (String)getValueAt(row, 1);
				if (type != null)
				{
					return cellEditor;
				}
			}
			return super.getCellEditor(row, column);
		}
	};
	
    /**
     * The model is built first because cellEditor needs it. Any exception during construction is
     * printed and swallowed, so the panel can come back only partly built.
     */
    public SequencerPanelStub(SequencerContext context) 
    {
    	this.context = context;
    	this.tableModel = new SequencerTableModel(this.context.odc);
    	this.cellEditor = new NumberCellEditor2(tableModel);
    	try 
    	{
			// This fill of the combo and the three menus is repeated unchanged in
			// update(SequencerContext) when the context changes.
			List<String> choices = SequencerItem.CreateChoiceList(this.context);
			addCombo.removeAllItems();
			addCombo.addItem("    Add  ");

			// Create the menu and combo items
			insertBeforeMenu.removeAll();
			insertAfterMenu.removeAll();
			addMenu.removeAll();
			// Three separate menu items are made for each choice because a Swing component can sit
			// in only one parent. The action command ("before", "after" or "add") tells
			// actionPerformed where to insert, and the item text carries the type name.
			for (String choice: choices)
			{
				addCombo.addItem(choice);
				// Create an item for the insert menu
				JMenuItem mi = new JMenuItem();
				StyleUtil.Apply(mi);
				mi.setText(choice);
				mi.addActionListener(this);
				mi.setActionCommand("before");
				insertBeforeMenu.add(mi);
				// Create an item for the insert menu
				mi = new JMenuItem();
				StyleUtil.Apply(mi);
				mi.setText(choice);
				mi.addActionListener(this);
				mi.setActionCommand("after");
				insertAfterMenu.add(mi);
				// Create an item for the add menu
				mi = new JMenuItem();
				StyleUtil.Apply(mi);
				mi.setText(choice);
				mi.addActionListener(this);
				mi.setActionCommand("add");
				addMenu.add(mi);
			}

			// A local alias that the anonymous listeners below use to reach the panel and its
			// private fields.
			SequencerPanelStub sequencerPanel = this;
			sequencerPanel.setPreferredSize(new Dimension(550, 400));
			sequencerPanel.setLayout(new BorderLayout());
			sequencerPanel.addKeyListener(sequencerPanel);
			sequencerPanel.table.addKeyListener(sequencerPanel);
			sequencerPanel.add(sequencerPanel.buttonPanel, BorderLayout.NORTH);
			sequencerPanel.buttonPanel.setLayout(sequencerPanel.buttonLayout);
			StyleUtil.Apply(sequencerPanel.addCombo);
			sequencerPanel.buttonPanel.add(sequencerPanel.addCombo);
			// Cancelling the popup resets the combo to the placeholder. Closing it on a real
			// choice appends the item (row -1) through invokeLater, so the insert runs after the
			// current popup event has finished.
			sequencerPanel.addCombo.addPopupMenuListener(new PopupMenuListener() 
			{
				@Override public void popupMenuCanceled(PopupMenuEvent e) 
				{
					sequencerPanel.addCombo.setSelectedIndex(0);
				}

				@Override public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
				{					
					try 
					{
						if (sequencerPanel.addCombo.getSelectedIndex() > 0) 
						{
							SwingUtilities.invokeLater(new Runnable() 
							{
								@Override
								public void run() 
								{
									sequencerPanel.insertItemOfType(-1, (String) sequencerPanel.addCombo.getSelectedItem());
								}
							});
						}
					}
					catch (RuntimeException ex) 
					{
						ex.printStackTrace();
					}
				}
				@Override public void popupMenuWillBecomeVisible(PopupMenuEvent e)   {
					// Not used
				}
			});
			StyleUtil.Apply(sequencerPanel.editButton);
			sequencerPanel.buttonPanel.add(sequencerPanel.editButton);
			sequencerPanel.editButton.setText("Edit");
			sequencerPanel.editButton.setMnemonic('E');
			sequencerPanel.editButton.addActionListener(sequencerPanel);
			sequencerPanel.editButton.setToolTipText("Edit the command (double-click/Alt-E)");
			StyleUtil.Apply(sequencerPanel.removeButton);
			sequencerPanel.buttonPanel.add(sequencerPanel.removeButton);
			sequencerPanel.removeButton.setText("Remove");
			sequencerPanel.removeButton.setMnemonic('R');
			sequencerPanel.removeButton.addActionListener(sequencerPanel);
			sequencerPanel.removeButton.setToolTipText("Delete a command (Delete)");
			StyleUtil.Apply(sequencerPanel.moveUpButton);
			sequencerPanel.buttonPanel.add(sequencerPanel.moveUpButton);
			sequencerPanel.moveUpButton.setText("Move Up");
			sequencerPanel.moveUpButton.setMnemonic('U');
			sequencerPanel.moveUpButton.addActionListener(sequencerPanel);
			sequencerPanel.moveUpButton.setToolTipText("Move selected commands up (Alt-U)");
			StyleUtil.Apply(sequencerPanel.moveDownButton);
			sequencerPanel.buttonPanel.add(sequencerPanel.moveDownButton);
			sequencerPanel.moveDownButton.setText("Move Down");
			sequencerPanel.moveDownButton.setMnemonic('D');
			sequencerPanel.moveDownButton.addActionListener(sequencerPanel);
			sequencerPanel.moveDownButton.setToolTipText("Move selected commands down (Alt-D)");
			StyleUtil.Apply(sequencerPanel.chartButton);
			sequencerPanel.buttonPanel.add(sequencerPanel.chartButton);
			sequencerPanel.chartButton.setText("Chart"); 
			sequencerPanel.chartButton.setMnemonic('C');
			sequencerPanel.chartButton.addActionListener(sequencerPanel);
			sequencerPanel.chartButton.setToolTipText("Show a chart of events over time (Alt-C)");
			sequencerPanel.add(sequencerPanel.scrollPane, BorderLayout.CENTER);
			sequencerPanel.scrollPane.setViewportView(sequencerPanel.table);

			// Painting the viewport white makes the empty area below the last row match the table.
			sequencerPanel.scrollPane.getViewport().setBackground(Color.WHITE);
			
			StyleUtil.Apply(sequencerPanel.insertBeforeMenu);
			StyleUtil.Apply(sequencerPanel.insertAfterMenu);
			StyleUtil.Apply(sequencerPanel.addMenu);
			StyleUtil.Apply(sequencerPanel.addMenu);
			StyleUtil.Apply(sequencerPanel.editMenuItem);
			StyleUtil.Apply(sequencerPanel.removeMenuItem);
			StyleUtil.Apply(sequencerPanel.moveUpMenuItem);
			StyleUtil.Apply(sequencerPanel.moveDownMenuItem);
			StyleUtil.Apply(sequencerPanel.chartMenuItem);
			
			sequencerPanel.popupMenu.add(sequencerPanel.insertBeforeMenu);
			sequencerPanel.popupMenu.add(sequencerPanel.insertAfterMenu);
			sequencerPanel.popupMenu.add(sequencerPanel.addMenu);
			sequencerPanel.popupMenu.add(sequencerPanel.editMenuItem);
			sequencerPanel.popupMenu.add(sequencerPanel.removeMenuItem);
			sequencerPanel.popupMenu.add(sequencerPanel.moveUpMenuItem);
			sequencerPanel.popupMenu.add(sequencerPanel.moveDownMenuItem);
			sequencerPanel.popupMenu.add(new JSeparator());
			sequencerPanel.popupMenu.add(sequencerPanel.chartMenuItem);
			sequencerPanel.insertBeforeMenu.setMnemonic('B');
			sequencerPanel.insertAfterMenu.setMnemonic('I');			
			sequencerPanel.addMenu.setMnemonic('A');			
			sequencerPanel.editMenuItem.setMnemonic('E');
			sequencerPanel.removeMenuItem.setMnemonic('R');
			sequencerPanel.moveUpMenuItem.setMnemonic('U');
			sequencerPanel.moveDownMenuItem.setMnemonic('D');
			sequencerPanel.chartMenuItem.setMnemonic('C');

			sequencerPanel.editMenuItem.setAccelerator(KeyStroke.getKeyStroke("Alt Shift E"));
			// The Delete accelerator shares its path with keyPressed, which also sends Delete and
			// Backspace to the remove button.
			sequencerPanel.removeMenuItem.setAccelerator(KeyStroke.getKeyStroke("Delete"));
			sequencerPanel.moveUpMenuItem.setAccelerator(KeyStroke.getKeyStroke("Alt U"));
			sequencerPanel.moveDownMenuItem.setAccelerator(KeyStroke.getKeyStroke("Alt D"));
			sequencerPanel.chartMenuItem.setAccelerator(KeyStroke.getKeyStroke("Alt C"));

			sequencerPanel.editMenuItem.addActionListener(sequencerPanel);
			sequencerPanel.removeMenuItem.addActionListener(sequencerPanel);
			sequencerPanel.moveUpMenuItem.addActionListener(sequencerPanel);
			sequencerPanel.moveDownMenuItem.addActionListener(sequencerPanel);
			sequencerPanel.chartMenuItem.addActionListener(sequencerPanel);
			
			sequencerPanel.table.setModel(sequencerPanel.tableModel);
			// Column 0 is capped at 35 pixels, column 1 is kept between 100 and 200, column 2 gets
			// at least 100, and columns 3 and 4 are capped at 85.
			sequencerPanel.table.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(35);
			sequencerPanel.table.getTableHeader().getColumnModel().getColumn(1).setMinWidth(100);
			sequencerPanel.table.getTableHeader().getColumnModel().getColumn(1).setMaxWidth(200);
			sequencerPanel.table.getTableHeader().getColumnModel().getColumn(2).setMinWidth(100);
			sequencerPanel.table.getTableHeader().getColumnModel().getColumn(3).setMaxWidth(85);
			sequencerPanel.table.getTableHeader().getColumnModel().getColumn(4).setMaxWidth(85);
			
			sequencerPanel.table.setDefaultRenderer(String.class, new AlternatingRenderer2());
			sequencerPanel.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
			{
				@Override 
				public void valueChanged(ListSelectionEvent e) 
				{
					sequencerPanel.enableFields();
				}
			});
			sequencerPanel.table.addMouseListener(new MouseAdapter() 
			{
				@Override 
				public void mouseClicked(MouseEvent e) 
				{
					// A double left-click edits the row under the pointer; rowAtPoint gives -1
					// below the last row, which the check skips.
					if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) 
					{
						int row = sequencerPanel.table.rowAtPoint(e.getPoint());
						if (row >= 0) 
						{
							sequencerPanel.editItemAtRow(row);
						}
					}
					else if (e.getButton() == MouseEvent.BUTTON3) 
					{
						e.getClickCount();
					}
				}

				@Override 
				public void mousePressed(MouseEvent e) {
					
					// On a right press the current selection is kept if the press lands inside it;
					// otherwise only the row under the pointer is selected. lastSel treats the
					// selection as one contiguous block: with rows 3 to 5 selected, firstSel is 3
					// and the count is 3, so lastSel is 5. A press on row 4 keeps all three rows,
					// while a press on row 7 selects only row 7.
					if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
						int overRow = sequencerPanel.table.rowAtPoint(new Point(e.getX(), e.getY()));
					
			        	// Maintain multi-row selections if clicking on one of them, otherwise select the clicked on row
			        	boolean toggle = false;  // control key
						boolean extend = false; // shift key
			        	final int firstSel = sequencerPanel.table.getSelectedRow();
				        final int lastSel  = sequencerPanel.table.getSelectedRowCount() + firstSel - 1;
				        if (firstSel == -1 || overRow < firstSel || overRow > lastSel) {
				        	sequencerPanel.table.changeSelection(overRow, 1, toggle, extend);
				        }
						// show the popup menu
				        sequencerPanel.popupMenu.show(sequencerPanel.table, e.getX(), e.getY());
					}
				}
			});
		}
		catch (Exception ex) 
    	{
			ex.printStackTrace();
		}
    }

	@Override
	public void keyPressed(KeyEvent kEvt) {
		// doClick sends the key through the same removal path as the button, including the
		// selection fix-up afterwards.
		if (kEvt.getKeyCode() == KeyEvent.VK_DELETE || kEvt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			removeButton.doClick();
		}
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
	}

	@Override
	public void actionPerformed(ActionEvent evt) 
	{
		if (evt.getSource() == removeButton || evt.getSource() == removeMenuItem) 
		{
			// Any open cell edit is settled before rows are removed and indexes shift.
			TableUtil.CompleteEdits(table);
			int[] selrows = table.getSelectedRows();
			if (selrows.length > 0) 
			{
				tableModel.removeRows(selrows);
				// The selection moves to the first removed index if it still exists, else to the
				// new last row, else it is cleared. With 5 rows, removing rows 3 and 4 leaves 3
				// rows; index 3 is past the end, so row 2 is selected.
				if (selrows[0] <= tableModel.getRowCount() - 1) 
				{
					table.setRowSelectionInterval(selrows[0], selrows[0]);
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
		else if (evt.getSource() == editButton || evt.getSource() == editMenuItem) 
		{
			editItemAtRow(table.getSelectedRow());
		}
		else if (evt.getSource() == moveUpButton || evt.getSource() == moveUpMenuItem) 
		{
			int[] selrows = table.getSelectedRows();
			// Nothing happens when the top selected row is already row 0. Rows move in ascending
			// order so a selected block keeps its order: rows 2 and 3 end up at 1 and 2, and the
			// row that was at 1 drops to 3.
			if (selrows.length > 0 && selrows[0] > 0) 
			{
				TableUtil.CompleteEdits(table);
				for (int i = 0; i < selrows.length; i++) 
				{
					tableModel.moveUp(selrows[i]);
					selrows[i]--;
				}
				table.clearSelection();
				for (int i = 0; i < selrows.length; i++) 
				{
					table.getSelectionModel().addSelectionInterval(selrows[i], selrows[i]);
				}
				// Scrolling to the first moved row keeps the top of the block visible.
				table.scrollRectToVisible(table.getCellRect(selrows[0], 0, true));
			}
		}
		else if (evt.getSource() == moveDownButton || evt.getSource() == moveDownMenuItem) 
		{
			int[] selrows = table.getSelectedRows();
			// This mirrors move-up. Nothing happens when the last selected row is already the last
			// table row, and rows move from the bottom up so a block stays intact: rows 4 and 5 of
			// 8 become 5 and 6.
			if (selrows.length > 0 && selrows[selrows.length - 1] < tableModel.getRowCount() - 1) 
			{
				TableUtil.CompleteEdits(table);
				for (int i = selrows.length - 1; i >= 0; --i) 
				{
					tableModel.moveDown(selrows[i]);
					selrows[i]++;
				}
				table.clearSelection();
				for (int i = 0; i < selrows.length; i++) 
				{
					table.getSelectionModel().addSelectionInterval(selrows[i], selrows[i]);
				}
				table.scrollRectToVisible(table.getCellRect(selrows[selrows.length - 1], 0, true));
			}
		}
		else if (evt.getSource() == chartButton || evt.getSource() == chartMenuItem) 
		{
			// The chart action does nothing here
		}
		else if (evt.getSource() instanceof JMenuItem) 
		{
			// These items are the per-type items built from the choice list, so getText is the
			// type name. "before" inserts at the selected row and "after" at the row after it;
			// with no selection, "before" gets -1, which appends.
			if (evt.getActionCommand().equals("before")) 
			{
				insertItemOfType(table.getSelectedRow(), ((JMenuItem) evt.getSource()).getText());
			}
			else if (evt.getActionCommand().equals("after")) 
			{
				insertItemOfType(table.getSelectedRow()+1, ((JMenuItem) evt.getSource()).getText());
			}
			else 
			{
				// Add
				insertItemOfType(-1, ((JMenuItem) evt.getSource()).getText());
			}
		}
		else 
		{
			// Any other source only re-evaluates which controls are enabled.
			enableFields();
		}
	}

	/**
	 * Builds a new step for the given type name and places it with insertItem, where a negative
	 * row means append. A null type does nothing. A type matching none of the branches inserts
	 * nothing, but the combo is still reset and the controls are re-evaluated.
	 */
	final void insertItemOfType(final int row, final String type) 
	{
		if (type != null) 
		{
			if (type == "OnDemandCommand") 
			{
				// The on-demand step is inserted only when context.odc calls this callback with
				// the chosen command; the blank item below only seeds the dialog. The callback
				// keeps the row captured at the time of the request.
				SequencerOdcUpdater callBack = new SequencerOdcUpdater()
				{
					@Override
					public void update(TcCommandInfo odc) 
					{
						OnDemandCommandSItem item = new OnDemandCommandSItem(odc);
						item.setValidator(context.odc);
						insertItem(row, item);
					}
				};
				OnDemandCommandSItem item = new OnDemandCommandSItem();
				item.setValidator(context.odc);
				JDialog d = new JDialog(SwingUtilities.getWindowAncestor(this));
				context.odc.add(d, this, item, callBack);
				d.setLocationRelativeTo(table);
				d.setVisible(true);
				d.dispose();
				
			}
			else if (type == "StartAllTraffic") 
			{
				// The boolean picks start (true) or stop (false). context.dmf fills the item
				// before it is inserted.
				AllTrafficSItem item = new AllTrafficSItem(true);
				item.setValidator(context.dmf);
				context.dmf.update(item);
				insertItem(row, item);
			}
			else if (type == "StopAllTraffic") 
			{
				AllTrafficSItem item = new AllTrafficSItem(false);
				item.setValidator(context.dmf);
				context.dmf.update(item);
				insertItem(row, item);
			}
			else if (type == "Delay") 
			{
				insertItem(row, new DelaySItem());
			}
			else if (type == "LoopStart") 
			{
				insertItem(row, new LoopStartSItem());
			}
			else if (type == "LoopEnd") 
			{
				insertItem(row, new LoopEndSItem());
			}
			addCombo.setSelectedIndex(0);
			enableFields();
		}
	}
	
	/**
	 * A negative row appends, otherwise the item goes in at that index. refresh and
	 * fireTableDataChanged follow every insert so the table re-reads all rows.
	 */
	private final void insertItem(final int row, final SequencerItem item)
	{
		if (row < 0) 
		{
			tableModel.addRow(item);
		}
		else 
		{
			tableModel.insertRow(row, item);
		}
		tableModel.refresh();
		tableModel.fireTableDataChanged();
	}
	
	/**
	 * Nothing happens when the model returns no item for the row. Only on-demand, LoopEnd and
	 * Delay steps have an edit action; other types fall through the switch without any effect.
	 */
	final void editItemAtRow(final int row) 
	{
		SequencerItem item = tableModel.getItemAtRow(row);
		if (item != null) 
		{
			switch (item.type) 
			{
			case OnDemandCommand: 
			{
				final OnDemandCommandSItem odcItem = (OnDemandCommandSItem)item;
				odcItem.setValidator(context.odc);
				SequencerOdcUpdater callBack = new SequencerOdcUpdater()
				{
					@Override
					public void update(TcCommandInfo odc) 
					{
						// The dialog hands back a command that replaces the item's command, and
						// the item's time is marked invalid before the table is redrawn.
						odcItem.odc = odc;
						odcItem.markTimeInvalid();
						tableModel.refresh();
						tableModel.fireTableDataChanged();
					}
				};
				JDialog d = new JDialog(SwingUtilities.getWindowAncestor(this));
				context.odc.edit(d, this, odcItem, callBack);
				d.setLocationRelativeTo(table);
				d.setVisible(true);
				d.dispose();
				break;
			}
			case LoopEnd:
			case Delay: 
			{
				TableUtil.CompleteEdits(table);
				// LoopEnd and Delay edit inline in column 2. Focus goes to the editor component so
				// typing goes into the cell and not to the table; when the model refuses the edit,
				// a message is shown instead.
				if (tableModel.isCellEditable(row, 2)) 
				{
					table.editCellAt(row, 2);
					table.requestFocus();
					table.getEditorComponent().requestFocus();
				}
				else {
					JOptionPane.showMessageDialog(table, "Cannot fully edit sequence in TestRunner");
				}
			}						
			}
		}
	}

	/**
	 * Removing and moving need any selection. Editing and inserting before need exactly one
	 * selected row and the editable state. Charting needs at least 2 rows. Insert-after is also
	 * off on the last row: with 4 rows and row 3 selected, 3+1 < 4 is false, and Add covers
	 * appending at the end.
	 */
	public void enableFields() 
	{
		table.setEnabled(displayState == 0);
		boolean oneChecked = table.getSelectedRowCount() > 0;
		boolean oneSelected = table.getSelectedRowCount() == 1 && displayState == 0;
		editButton.setEnabled(oneSelected);
		removeButton.setEnabled(oneChecked);
		moveUpButton.setEnabled(oneChecked);
		moveDownButton.setEnabled(oneChecked);
		chartButton.setEnabled(table.getRowCount() > 1);
		editMenuItem.setEnabled(oneSelected);
		removeMenuItem.setEnabled(oneChecked);
		moveUpMenuItem.setEnabled(oneChecked);
		moveDownMenuItem.setEnabled(oneChecked);
		chartMenuItem.setEnabled(table.getRowCount() > 1);
		insertBeforeMenu.setEnabled(oneSelected);
		insertAfterMenu.setEnabled(oneSelected && (table.getSelectedRow()+1 < table.getRowCount()));
	}
	
	@Override
	public void setDisplayState(int state) {
		// Setting the state re-applies the enable rules at once.
		displayState = state;
		enableFields();
	}
	
	/**
	 * Walks the items with a 1-based position and returns the first error text, or null if there
	 * is none. Commands and traffic steps are checked by context.odc and context.dmf only when
	 * those are non-null. Loops must pair up without nesting: LoopStart, Delay, LoopStart gives
	 * "Row [3]: You cannot nest loops", and a trailing LoopStart gives the unmatched-start
	 * message.
	 */
	public static String Validate(SequencerContext context, Collection<SequencerItem> items)
	{
		String res = null;
		boolean loop = false;

		int i = 0;
		for (SequencerItem item : items)
		{
			i++;
			if (item instanceof OnDemandCommandSItem && context.odc != null)
			{
				res = context.odc.validate((OnDemandCommandSItem)item);
				if (res != null)
				{
					return item.getDescription() + "[" + i + "]: " + res;
				}
			}
			else if (item instanceof AllTrafficSItem && context.dmf != null)
			{
				res = context.dmf.validate((AllTrafficSItem)item);
				if (res != null)
				{
					return item.type.toString() + "[" + i + "]: " + res;
				}
			}
			else if (item.type == SequencerItem.Type.LoopStart)
			{
				if (loop)
				{
					return "Row [" + i + "]: You cannot nest loops";
				}
				loop = true;
			}
			else if (item.type == SequencerItem.Type.LoopEnd)
			{
				if (! loop)
				{
					return "Row [" + i + "]: Loop ending before a loop start";
				}
				loop = false;
				// The count is the LoopEnd word; getActionRate is 0 for a loop end.
				int loops = ((LoopEndSItem) item).getLoopCount();
				if (loops <= 0 || loops >= Integer.MAX_VALUE)
				{
					return "Row [" + i + "]: Invalid number of loops, 0-" + Integer.MAX_VALUE;
				}
			}
		}
		
		// Make sure if there is a loop, it ends
		if (loop)
		{
			return "Loop start without loop end";
		}

		return null;
	}
	
	/**
	 * Returns true only when the sequence is missing, empty or fails Validate, appending the
	 * message to errors. A null sequence stops at once. An empty one is reported and still parsed.
	 * A sequence that passes but would be written out differently adds an "Updated" note without
	 * setting the result.
	 */
	public static boolean Validate(Map params, String prefix, StringBuffer errors, SequencerContext context)
	{
		boolean ret = false;
		
		// Check the sequence and report whether it would be rewritten
		String seq = DataUtil.GetString(params.get("CommandSequence"));
		if (seq == null || seq.length() == 0)
		{
			ret = true;
			errors.append(prefix + "Sequencer, Command Sequence [CommandSequence] is invalid");
		}
		if (seq == null)
		{
			return ret;
		}
		// Spaces are stripped from both texts, so "Delay 5" and "Delay  5" count as unchanged.
		String orig = seq.replace(" ", "");
		SequencerItemTclParser itemParser = new SequencerItemTclParser(seq);
		
		List<SequencerItem> items = itemParser.parse();
		
		String r;
		if ((r = Validate(context, items)) != null)
		{
			ret = true;
			errors.append(prefix + "Sequencer, Command Sequence [CommandSequence] Error, " + r);
		}
		else 
		{
			String updated = SequencerItem.ToTcl(items).replace(" ", "");
			if (! updated.equals(orig))
			{
				errors.append(prefix + "Sequencer, Command Sequence [CommandSequence] Updated");
			}
		}
		return ret;
	}

	// Returns the report data for a Sequencer test step
	public static HashMap GenerateReport(Map params)
	{
		// The result has one list under the key "Test Activity". It holds the activity value, a
		// header row, and then each parsed step as Tcl text, labelled "-- 1", "-- 2" and so on.
		HashMap<String, List<NVPair>> ret = new HashMap<String, List<NVPair>>();
		List<NVPair> data = new ArrayList<NVPair>();
		String seq = DataUtil.GetString(params.get("CommandSequence"));
		data.add(new NVPair("Test Activity [TestActivity]", params.get("TestActivity")));
		data.add(new NVPair("Command Sequence [CommandSequence]", "-----------"));
		SequencerItemTclParser itemParser = new SequencerItemTclParser(seq);
		int i = 1;
		Collection<SequencerItem> items = itemParser.parse();
		for (SequencerItem item : items)
		{
			data.add(new NVPair("-- " + i++, item.toTclString()));
		}
		ret.put("Test Activity", data);
		return ret;
	}

	@Override
	public void update(SequencerContext context) {
		
		// The providers are copied into the panel's own context object, which is final, because
		// the insert, edit, set and validate code reads context.odc and context.dmf at the time of
		// each call.
		this.context.dmf = context.dmf;
		this.context.odc = context.odc;
		
		List<String> choices = SequencerItem.CreateChoiceList(context);
		addCombo.removeAllItems();
		addCombo.addItem("    Add  ");

		// Create the new menu and combo items
		insertBeforeMenu.removeAll();
		insertAfterMenu.removeAll();
		addMenu.removeAll();
		for (String choice: choices)
		{
			addCombo.addItem(choice);
			
			// Create an item for the insert menu
			JMenuItem mi = new JMenuItem();
			StyleUtil.Apply(mi);
			mi.setText(choice);
			mi.addActionListener(this);
			mi.setActionCommand("before");
			insertBeforeMenu.add(mi);
			
			// Create an item for the insert menu
			mi = new JMenuItem();
			StyleUtil.Apply(mi);
			mi.setText(choice);
			mi.addActionListener(this);
			mi.setActionCommand("after");
			insertAfterMenu.add(mi);
			
			// Create an item for the add menu
			mi = new JMenuItem();
			StyleUtil.Apply(mi);
			mi.setText(choice);
			mi.addActionListener(this);
			mi.setActionCommand("add");
			addMenu.add(mi);
		}
		
		// After the choices are rebuilt, the existing rows are refreshed and redrawn.
		tableModel.refresh();
		tableModel.fireTableDataChanged();
	}

	@Override
	public void set(Map map) {
		
		// The parsed steps are appended to any rows already in the model. A value of 5 characters
		// or fewer is ignored. Parsing finishes before any row is added, so a parse failure adds
		// nothing; the exception is printed and the table is still refreshed.
		String val = DataUtil.GetString(map.get("CommandSequence"));
		
		if (val != null && val.length() > 5) {
			try	{
				SequencerItemTclParser sitParser = new SequencerItemTclParser(val);
				List<SequencerItem> items = sitParser.parse();
				
				for (SequencerItem item: items) {
					tableModel.addRow(item);
					// Each loaded command or traffic step is passed to its provider's update when
					// that provider is present.
					if (item instanceof OnDemandCommandSItem && context.odc != null)
					{
						context.odc.update((OnDemandCommandSItem)item);
					}
					if (item instanceof AllTrafficSItem && context.dmf != null)
					{
						context.dmf.update((AllTrafficSItem)item);
					}
				}
			}
			catch (Exception e) {
				System.out.println("Exception parsing CommandSequence " + e);
			}
		}
		tableModel.refresh();
		tableModel.fireTableDataChanged();
	}

	@Override
	public String validate(Map map) 
	{
		// In a non-editable state the map is left untouched and no error is reported.
		if (displayState != 0) 
		{
			return null;
		}
		// Any open cell edit is settled first so that typed values are in the model before
		// checking. The map gets the new Tcl text only when validation passes, and the error text
		// is returned otherwise.
		TableUtil.CompleteEdits(table);
		String errors;
		if ((errors = Validate(context, tableModel.data)) == null)
		{
			map.put("CommandSequence", SequencerItem.ToTcl(tableModel.data));
		}
		return errors;
	}
}
