/*
 * Hosts the toolbar that drives a CsvTablePanel: row add, delete, resize, cut, copy, paste, move,
 * column editing, the column fill wizard, the Optimize action, TDF info and the auto-increment (~)
 * column toggle. The constructor builds the controls and registers this panel as the listener for
 * each button and the checkbox, except Optimize, which runs through its own Action. setContext
 * must be called before any button is used, because actionPerformed and enableButtons both read
 * the table panel it stores. actionPerformed picks the branch by the event source and calls back
 * into the table panel or its model, then re-evaluates whether Optimize may be enabled.
 */
package com.jalririx.ls.tdfutil;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TableUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

/**
 * Toolbar panel holding all of the buttons necessary to manipulate a CsvTablePanel.
 */
public final class CsvTableToolbarPanel extends javax.swing.JPanel implements ActionListener
{

	/**
	 * Null until setContext; every branch of actionPerformed and enableButtons dereferences it.
	 */
	private CsvTablePanel csvTablePanel;
	private ColumnFillWizardPanel fillWizardPanel;
	/**
	 * Listener supplied through setContext and handed on to the column fill wizard dialog.
	 */
	private ActionListener actionListener;
	/**
	 * May be null, in which case setContext keeps the TDF Info button hidden.
	 */
	private TdfCsvAttr tdfAttr;

	public CsvTableToolbarPanel()
	{
		new ArrayList<>();
		// The action starts without a table panel; setContext attaches one, and enableButtons
		// keeps Optimize disabled until that happens.
		optimizeAction = new CompactTableAction(null);
		// A failure while building the controls is printed and the panel is still constructed.
		try
		{
			jbInit();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	private final CompactTableAction optimizeAction;

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();
		// Sources are matched by identity; each of these components had this panel registered as
		// its listener in jbInit.
		if (o == cutButton)
			csvTablePanel.cutRows();
		else if (o == copyButton)
			csvTablePanel.copyRows();
		else if (o == pasteButton)
			csvTablePanel.pasteRows();
		else if (o == moveUpButton)
			csvTablePanel.moveRowsUp();
		else if (o == moveDownButton)
			csvTablePanel.moveRowsDown();
		else if (o == addRowButton) 
		{
			csvTablePanel.addRow();
		}
		else if (o == deleteRowsButton)
		{
			TableUtil.DeleteSelectedRows(csvTablePanel.table, csvTablePanel.tableModel);
			// Optimize needs at least two columns and two rows, so it is re-checked after every
			// change that can alter either count.
			optimizeButton.setEnabled(csvTablePanel.table.getColumnCount() > 1 && csvTablePanel.table.getRowCount() > 1);
		}
		else if (o == setRowCountButton)
		{
			Dialogs.Validator validator = new Dialogs.Validator()
			{
				@Override
				public String validateInputs()
				{
					// A non-null message keeps the dialog open with that text; returning null
					// accepts the input.
					Long i = (Long) rowCountField.getValue();
					if (i == null)
					  return "Enter number of rows (0-5000000)";
					else if (i < 0 || i > 5000000L)
						return "Invalid integer value (0-5000000)";
					return null;
				}
			};
			Boolean ret = Dialogs.ShowOkCancelInput(this, rowCountPanel, "Specify Row Count", validator);
			if (ret != null && ret)
			{
				// The validator has already ensured a non-null value from 0 to 5000000, so
				// intValue cannot overflow.
				int desiredRows = ((Long) rowCountField.getValue()).intValue();
				int actualRows = csvTablePanel.table.getRowCount();
				if (desiredRows > actualRows)
				{
					// Growing appends rows at the end one at a time through the panel's addRow.
					for(int i = actualRows; i < desiredRows; i++)
						csvTablePanel.addRow();
				}
				else if (desiredRows < actualRows)
				{
					// Shrinking removes the trailing rows; for example 10 rows with 7 desired
					// gives rowsToDelete = {7, 8, 9}.
					int[] rowsToDelete = new int[actualRows-desiredRows];
					int j = 0;
					for(int i = desiredRows; i < actualRows; i++)
						rowsToDelete[j++] = i;
					csvTablePanel.tableModel.removeRows(rowsToDelete);
					optimizeButton.setEnabled(csvTablePanel.table.getColumnCount() > 1 && csvTablePanel.table.getRowCount() > 1);
				}
			}
		}
		else if (o == editColumnsButton)
		{
		    ColumnEditorWizardPanel.ShowDialog(this, csvTablePanel.table.getTableHeader(), csvTablePanel.tableModel, csvTablePanel.tdfName, csvTablePanel.tdfColumnNames);
			optimizeButton.setEnabled(csvTablePanel.table.getColumnCount() > 1 && csvTablePanel.table.getRowCount() > 1);
			// The column editor may have added, removed or renamed columns, so the fill wizard is
			// given the current names and the selected column (-1 when none).
			String[] arr = new String[csvTablePanel.tableModel.columnNames.size()];
			csvTablePanel.tableModel.columnNames.toArray(arr);
			fillWizardPanel.setColumnNames(arr, csvTablePanel.table.getSelectedColumn());
		}
		else if (o == fillWizardButton)
		{
			// With no columns there is nothing for the wizard to fill, so the click is ignored;
			// otherwise it starts on column 0 when none is selected.
			if (csvTablePanel.table.getColumnCount() > 0)
			{
				// start the wizard on the selected column, or the first one
				int col = csvTablePanel.table.getSelectedColumn();
				if (col < 0)
					col = 0;
				ColumnFillWizardPanel.ShowDialog(this, csvTablePanel.tableModel, col, actionListener, csvTablePanel.table);
				optimizeButton.setEnabled(csvTablePanel.table.getColumnCount() > 1 && csvTablePanel.table.getRowCount() > 1);
			}
		}
		else if (o == tdfInfoButton)
		{
			DefaultListModel listModel = new DefaultListModel();
			for (String col : tdfAttr.getColumnNames())
				listModel.addElement(col);
			JPanel jp = new JPanel(new BorderLayout());
			JLabel label = new JLabel("Parameters/Columns that apply to this TDF's CSV");
			jp.add(label, BorderLayout.NORTH);
			JList jList = new JList(listModel);
			JScrollPane scrollPane = new JScrollPane(jList);
			jp.add(scrollPane, BorderLayout.CENTER);
			// The rows label is added only when the label has more than one character.
			if (tdfAttr.multiplierLabel != null && tdfAttr.multiplierLabel.length() > 1)
			{
				JLabel rowsLabel = new JLabel("Rows are " + tdfAttr.multiplierLabel);
				jp.add(rowsLabel, BorderLayout.SOUTH);
			}
			jList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			jList.setVisibleRowCount(15);
			Dialogs.ShowInfoDialog(this, jp, "TDF-CSV Information");
		}
		else if (o == autoIncrementCheckBox)
		{
			// The checkbox adds or removes the model's tilde column; enableButtons later re-syncs
			// the checkbox from the model.
			if (autoIncrementCheckBox.isSelected())
				csvTablePanel.tableModel.addTildeColumn();
			else
				csvTablePanel.tableModel.removeTildeColumn();
		}
	}

	/**
	 * Enable or disable items in the toolbar
	 */
	public final void enableButtons()
	{
		// JTable returns selected rows in ascending order, so index 0 is the topmost and selRows-1
		// the bottom-most selected row.
		JTable table = csvTablePanel.table;
		int selRows = table.getSelectedRowCount();
		deleteRowsButton.setEnabled(selRows > 0);
		// Move down is off when the bottom selection is the last row: with 5 rows and {3, 4}
		// selected, 4 is not below 4.
		moveUpButton.setEnabled(selRows > 0 && table.getSelectedRows()[0] > 0);
		moveDownButton.setEnabled(selRows > 0 && table.getSelectedRows()[selRows-1] < (table.getRowCount() - 1));

		copyButton.setEnabled(selRows > 0);
		cutButton.setEnabled(selRows > 0);
		// Paste depends on the clipboard rows shared across all CsvTablePanel instances, not on
		// this table's selection.
		pasteButton.setEnabled(CsvTablePanel.clipboardRows.size() > 0);

		// Checking the action's table panel keeps Optimize off until setContext has run.
		optimizeButton.setEnabled(optimizeAction.tablePanel != null && table.getColumnCount() > 1 && table.getRowCount() > 1);

		autoIncrementCheckBox.setSelected(csvTablePanel.tableModel.hasTildeColumn());
	}

	final void addButton(JButton button)
	{
		toolBar.add(button);
	}

	/**
	 * Binds the toolbar to a table panel and wizard; the action's table panel is set before
	 * enableButtons so the Optimize check sees it.
	 */
	final void setContext(CsvTablePanel editor, ColumnFillWizardPanel fillWizardPanel, TdfCsvAttr tdfAttr, ActionListener al)
	{
		this.csvTablePanel = editor;
		this.fillWizardPanel = fillWizardPanel;
		this.actionListener= al;
		optimizeAction.tablePanel = editor;
		this.tdfAttr = tdfAttr;
		// The info button is shown only for TDF attributes with at least one column, which also
		// keeps the tooltip code below from reading a null tdfAttr.
		tdfInfoButton.setVisible(this.tdfAttr != null && this.tdfAttr.columns != null && this.tdfAttr.columns.length > 0);
		if (tdfInfoButton.isVisible())
		{
			String msg = "View TDF Columns and Rows Details<br/>TDF-ID: " + this.tdfAttr.masterListId + " applies to " +
					this.tdfAttr.name + "<br/>Rows in the file are " + this.tdfAttr.multiplierLabel;
			tdfInfoButton.setToolTipText(Strings.InHtml(msg));
		}
		enableButtons();
	}

	private final JToolBar toolBar = new JToolBar();

	private final JButton cutButton  = new JButton();
	private final JButton copyButton = new JButton();
	private final JButton pasteButton = new JButton();
	private final JButton moveUpButton = new JButton();
	private final JButton editColumnsButton = new JButton();
	private final JButton moveDownButton = new JButton();
	/**
	 * Package-visible so the owning editor can hide it while the wizard is docked and click it
	 * programmatically when undocking.
	 */
	final JButton fillWizardButton = new JButton();
	private final JButton addRowButton = new JButton();
	private final JButton deleteRowsButton = new JButton();
	private final JButton setRowCountButton = new JButton();
	private final JButton optimizeButton = new JButton();
	private final JButton tdfInfoButton = new JButton("TDF Info");
	private final JCheckBox autoIncrementCheckBox = new JCheckBox();

	private final JPanel rowCountPanel = new JPanel();
	private final JLabel rowCountLabel = new JLabel("Enter the number of rows:");
	// 7 digits required (currently 5000000 is max)
	private final LongTextField rowCountField = new LongTextField(7);

	/*
	 * initialize the panel
	 */
	private void jbInit() throws Exception
	{
		// Builds the toolbar in display order; separators split row, clipboard, move, column and
		// wizard groups.
		CsvTableToolbarPanel c = this;
		c.setLayout(new BorderLayout());
		c.add(toolBar, BorderLayout.NORTH);
		toolBar.setFloatable(false);
		toolBar.add(addRowButton);
		addRowButton.setIcon(Icons.NEW_ICON_16);
		addRowButton.addActionListener(this);
		addRowButton.setToolTipText("Add new row");
		toolBar.add(deleteRowsButton);
		deleteRowsButton.setIcon(Icons.REMOVE_ICON_16);
		deleteRowsButton.addActionListener(this);
		deleteRowsButton.setToolTipText("Delete selected rows");
		toolBar.add(setRowCountButton);
		setRowCountButton.setIcon(Icons.NUM_ICON_16);
		setRowCountButton.addActionListener(this);
		setRowCountButton.setToolTipText("Set number of rows");

		toolBar.addSeparator();
		toolBar.add(cutButton);
		cutButton.setIcon(Icons.CUT_ICON_16);
		cutButton.addActionListener(this);
		cutButton.setToolTipText("Cut selected rows to clipboard");
		toolBar.add(copyButton);
		copyButton.setIcon(Icons.COPY_ICON_16);
		copyButton.addActionListener(this);
		copyButton.setToolTipText("Copy selected rows to clipboard");
		toolBar.add(pasteButton);
		pasteButton.setIcon(Icons.PASTE_ICON_16);
		pasteButton.addActionListener(this);
		pasteButton.setToolTipText("Paste rows");
		toolBar.addSeparator();
		toolBar.add(moveUpButton);
		moveUpButton.setIcon(Icons.UP_ICON_16);
		moveUpButton.addActionListener(this);
		moveUpButton.setToolTipText("Move the selected rows up");
		toolBar.add(moveDownButton);
		moveDownButton.setIcon(Icons.DOWN_ICON_16);
		moveDownButton.addActionListener(this);
		moveDownButton.setToolTipText("Move the selected rows down");
		toolBar.addSeparator();
		toolBar.add(editColumnsButton);
		editColumnsButton.setText("Edit Columns");
		editColumnsButton.addActionListener(this);
		editColumnsButton.setToolTipText("Add, remove, rename, move columns");
		toolBar.addSeparator();
		toolBar.add(fillWizardButton);
		fillWizardButton.setText("Column Fill Wizard");
		fillWizardButton.addActionListener(this);
		fillWizardButton.setToolTipText("Fill columns using wizard");

		// No table is bound yet, so selection-dependent buttons start disabled until enableButtons
		// runs.
		deleteRowsButton.setEnabled(false);
		moveUpButton.setEnabled(false);
		moveDownButton.setEnabled(false);
		copyButton   .setEnabled(false);
		cutButton    .setEnabled(false);
		pasteButton  .setEnabled(CsvTablePanel.clipboardRows.size() > 0);

		toolBar.addSeparator();
		toolBar.add(optimizeButton);
		// setAction copies the action's properties onto the button, so the tooltip and text must
		// be set after it to take effect.
		optimizeButton.setAction(optimizeAction);
		optimizeButton.setToolTipText("Remove all columns that have only one value or the same value in each row");
		optimizeButton.setText("Optimize");

		toolBar.addSeparator();

		tdfInfoButton.addActionListener(this);
		toolBar.add(tdfInfoButton);
		// Hidden until setContext finds TDF column information.
		tdfInfoButton.setVisible(false);

		autoIncrementCheckBox.setText("Auto-Incrementing Groups (~)");
		autoIncrementCheckBox.setOpaque(false);
		autoIncrementCheckBox.addActionListener(this);
		autoIncrementCheckBox.setToolTipText("Row by row option for auto-incrementing values");
		toolBar.add(autoIncrementCheckBox);

		// The row-count dialog content uses absolute positions within a 250 by 50 panel instead of
		// a layout manager.
		rowCountPanel.setLayout(null);
		rowCountPanel.setBounds(0, 0, 250, 50);
		rowCountLabel.setBounds(0, 0, 150, 20);
		rowCountField.setBounds(160, 0, 80, 20);
		rowCountPanel.add(rowCountLabel);
		rowCountPanel.add(rowCountField);
		rowCountField.setToolTipText("<html><b>0 &lt= VALUE &lt= 5000000</b></html>");

		// Glue added last takes the spare width, keeping all controls packed to the left.
		toolBar.add(Box.createHorizontalGlue());
	}
}
