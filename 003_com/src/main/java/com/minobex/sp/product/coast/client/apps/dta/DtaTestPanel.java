/*
 * Builds a Swing form that configures one network test at a time. A combo picks the test type, and
 * actionPerformed swaps the matching sub-panel into the centre of a BorderLayout and resets the
 * timeout to that type's default. loadTestParams copies a DtaTcInfo, selects its test type and
 * fills that type's widgets from string keys in its parameter map. buildTestParams commits and
 * range-checks the selected type's widgets and, only when every check passes, replaces the given
 * DtaTcInfo's parameters with a freshly built map. updateFieldStates works out which widgets are
 * enabled from fieldsEnabled and the current checkbox and combo choices, and actionPerformed
 * reruns it whenever one of those controls changes; the nested HostListPanel wraps an editable
 * table of hostnames, or of method and URL pairs, with clipboard, add, delete and reorder buttons,
 * and serves the ping and HTTP lists.
 */
package com.minobex.sp.product.coast.client.apps.dta;

import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaSystemInfo;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaTcInfo;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * One ActionListener instance handles the test-type combo, the checkboxes, the protocol and HTTP
 * version combos and, through a document listener, the ping config text. It tells them apart by
 * event source.
 */
public final class DtaTestPanel extends JPanel implements ActionListener
{
	/**
	 * Holds the HTTP method names a host row may carry. Both HostTable validation and
	 * buildTestParams accept exactly these four strings.
	 */
	private static final class HostList
	{
		public static final String GET = "GET";
		public static final String HEAD = "HEAD";
		public static final String CIPA = "CIPA";
		public static final String DOWNLOAD = "DOWNLOAD";

		/**
		 * This order becomes the order of choices in hostMethodCombo, through httpMethods.
		 */
		private static final String[] methods = { GET, HEAD, DOWNLOAD, CIPA };
	}

	/**
	 * Mutable settings for one host list. The two static instances below are shared by every
	 * DtaTestPanel, so changing a field affects all of them. The defaults describe the ping list:
	 * plain hostnames, no method column, up to 20 rows.
	 */
	static final class HostListOptions
	{
		public boolean editable = false;
		public boolean hasMethodColumn = false;
		public String itemLabel = "Hostname";
		public String itemsLabel = "Hostnames";
		/**
		 * Caps the row count in three places: the add button is disabled at this count, paste
		 * stops adding at it, and validation rejects more rows than this.
		 */
		public int maxItems = 20;
		public boolean sortable = false;
	}

	/**
	 * A non-static inner class, so it reads the enclosing panel's fieldsEnabled flag and the cell
	 * editors declared on DtaTestPanel. The options object fixes the column layout for the list's
	 * whole life, because HostTable's constructor chooses the column names once.
	 */
	public final class HostListPanel extends JPanel implements ActionListener
	{
		// Toolbar
		private JPanel buttonPanel = new JPanel(null);

		private JScrollPane scrollPane = new JScrollPane();
		/**
		 * Created first in the constructor, because the column widths set later read its column
		 * model.
		 */
		protected final HostTable table;

		private final JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 2));
		private final JButton addButton = new JButton();
		private final JButton removeButton = new JButton();
		private final JButton cutButton = new JButton();
		private final JButton copyButton = new JButton();
		private final JButton pasteButton = new JButton();
		private final JButton upButton = new JButton();
		private final JButton downButton = new JButton();
		private final HostListOptions options;
		private final TitledBorder border;

		/**
		 * Lays out a toolbar strip above a scrolling table, wires every button to this panel's
		 * actionPerformed and pins the widths of the number and method columns. Any exception
		 * during setup is printed, and the panel is left as far as it got.
		 */
		public HostListPanel(HostListOptions options) {
			this.options = options;
			table = new HostTable();
			border = StyleUtil.CreateTitledBorder(this.options.itemsLabel);
			try {
				final HostListPanel panel = this;
				this.setLayout(null);
				StyleUtil.Apply(new JLabel());

				//=====================================================================================================
				// Button Panel
				//-----------------------------------------------------------------------------------------------------
				panel.setLayout(new BorderLayout());
				// BorderLayout gives the button strip its preferred height at the top and lets the
				// table's scroll pane take all the remaining space.
				panel.add(panel.buttonPanel, BorderLayout.NORTH);
				panel.add(panel.scrollPane, BorderLayout.CENTER);
				panel.scrollPane.setViewportView(panel.table);

				StyleUtil.Apply(panel.scrollPane);
				StyleUtil.Apply(panel.table);

				panel.buttonPanel.add(panel.toolbar);

				// BorderLayout uses this preferred height of 25 for the NORTH strip and stretches
				// its width to the panel's width.
				panel.buttonPanel.setPreferredSize(new Dimension(500, 25));
				panel.toolbar.setBounds(0, 0, 200, 25);
				panel.toolbar.add(panel.addButton);
				panel.addButton.setIcon(Icons.NEW_ICON_16);
				panel.addButton.setPreferredSize(new Dimension(25, 20));
				panel.toolbar.add(panel.removeButton);
				panel.removeButton.setIcon(Icons.REMOVE_ICON_16);
				panel.removeButton.setPreferredSize(new Dimension(25, 20));
				panel.addButton.addActionListener(panel);
				panel.removeButton.addActionListener(panel);
				panel.toolbar.add(new JLabel(" "));
				panel.toolbar.add(panel.cutButton);
				panel.cutButton.setIcon(Icons.CUT_ICON_16);
				panel.cutButton.setPreferredSize(new Dimension(25, 20));
				panel.toolbar.add(panel.copyButton);
				panel.copyButton.setIcon(Icons.COPY_ICON_16);
				panel.copyButton.setPreferredSize(new Dimension(25, 20));
				panel.toolbar.add(panel.pasteButton);
				panel.pasteButton.setIcon(Icons.PASTE_ICON_16);
				panel.pasteButton.setPreferredSize(new Dimension(25, 20));
				panel.toolbar.add(new JLabel(" "));
				panel.toolbar.add(panel.upButton);
				panel.upButton.setIcon(Icons.UP_ICON_16);
				panel.upButton.setPreferredSize(new Dimension(25, 20));
				panel.toolbar.add(panel.downButton);
				panel.downButton.setIcon(Icons.DOWN_ICON_16);
				panel.downButton.setPreferredSize(new Dimension(25, 20));

				panel.cutButton.addActionListener(panel);
				panel.copyButton.addActionListener(panel);
				panel.pasteButton.addActionListener(panel);
				panel.upButton.addActionListener(panel);
				panel.downButton.addActionListener(panel);

				StyleUtil.Apply(panel.addButton);
				StyleUtil.Apply(panel.removeButton);
				StyleUtil.Apply(panel.cutButton);
				StyleUtil.Apply(panel.copyButton);
				StyleUtil.Apply(panel.pasteButton);
				StyleUtil.Apply(panel.upButton);
				StyleUtil.Apply(panel.downButton);

				panel.addButton.setMnemonic(KeyEvent.VK_A);
				panel.cutButton.setMnemonic(KeyEvent.VK_U);
				panel.copyButton.setMnemonic(KeyEvent.VK_C);
				panel.pasteButton.setMnemonic(KeyEvent.VK_P);
				panel.upButton.setMnemonic(KeyEvent.VK_U);
				panel.downButton.setMnemonic(KeyEvent.VK_N);
				panel.removeButton.setMnemonic(KeyEvent.VK_D);

				//=====================================================================================================
				// Panel Tool Tips
				//-----------------------------------------------------------------------------------------------------
				panel.addButton.setToolTipText("Add a new row (up to " + panel.options.maxItems + ", Alt-A)");
				panel.cutButton.setToolTipText("Cut the selected rows to clipboard (Alt-u)");
				panel.copyButton.setToolTipText("Copy the selected rows to clipboard (Alt-C)");
				panel.pasteButton.setToolTipText("Paste the clipboard hostnames (Alt-P)");
				panel.removeButton.setToolTipText("Delete the selected rows (Alt-D)");
				panel.upButton.setToolTipText("Move the selected rows up (Alt-U)");
				panel.downButton.setToolTipText("Move the selected rows down (Alt-n)");
				panel.table.setToolTipText("Enter hostnames");

				//=====================================================================================================
				// Table Listener
				//-----------------------------------------------------------------------------------------------------
				panel.table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
				{
					// Cut and copy need at least one selected row. Enabling delete, up and down is
					// left to TableUtil.EnableFunctions, which actionPerformed also calls after
					// each toolbar action, so both paths agree.
					public void valueChanged(ListSelectionEvent event)
					{
						final int selectedRowCount = panel.table.getSelectedRowCount();
						panel.cutButton.setEnabled(selectedRowCount > 0);
						panel.copyButton.setEnabled(selectedRowCount > 0);
						TableUtil.EnableFunctions(panel.table, null, panel.removeButton, panel.upButton, panel.downButton);
					}
				});
				panel.table.setDefaultEditor(String.class, new TableUtil.TextCellEditor(new JTextField()));

				TableColumn tc;
				// Column 0 shows the 1-based row number and is pinned at 32 pixels.
				tc = this.table.getColumnModel().getColumn(0);
				tc.setMaxWidth(32);
				tc.setMinWidth(32);

				// When present, the method column is column 1 and is pinned at 100 pixels so the
				// combo fits. The host column then takes the rest of the width.
				if (this.options.hasMethodColumn) {
					tc = this.table.getColumnModel().getColumn(1);
					tc.setMinWidth(100);
					tc.setMaxWidth(100);
				}
			} catch (Exception ex) { ex.printStackTrace(); }
		}

		/**
		 * Runs the table operation for the pressed button, then recomputes every toolbar button's
		 * state from the table's new contents, since the operation may have changed the row count
		 * or the selection.
		 */
		@Override
		public void actionPerformed(final ActionEvent ae)
		{
			Object object = ae.getSource();
			if (cutButton == object)
				table.cut();
			else if (copyButton == object)
				table.copy();
			else if (pasteButton == object)
				table.paste();
			else if (upButton == object)
				table.moveUp();
			else if (downButton == object)
				table.moveDown();
			else if (addButton == object)
				table.addRow();
			else if (removeButton == object) {
				// Deleting the highlighted rows goes through the model's removeRows, which fires a
				// full data-changed event.
				TableUtil.DeleteSelectedRows(table, table.model);
				// If we deleted the last row and the table still contains more rows then select the new last row.
				if (table.getSelectedRowCount() == 1 && table.getSelectedRow() == table.getRowCount() - 1 && table.getRowCount() > 2)
					table.setRowSelectionInterval(table.getRowCount() - 2, table.getRowCount() - 2);
			}
			// Enables or disables every component of this list according to the enclosing panel's
			// fieldsEnabled. The lines after it then narrow the state of individual buttons.
			SSEJFrame.EnableComps(HostListPanel.this, DtaTestPanel.this.fieldsEnabled);
			if (DtaTestPanel.this.fieldsEnabled) {
				// This is the only place that makes the model editable, so cells stay read-only
				// until a toolbar action has run while fields are enabled.
				table.model.editable = true;
				TableUtil.EnableFunctions(table, null, removeButton, upButton, downButton);
				// For example, the HTTP list has maxItems 8. With 8 rows the add button is
				// disabled, and after deleting one it is enabled again.
				addButton.setEnabled(table.getRowCount() < HostListPanel.this.options.maxItems);
				copyButton.setEnabled(table.getSelectedRowCount() > 0);
				cutButton.setEnabled(copyButton.isEnabled());
			}
		}

		// =========================================================================================================
		// Host Table

		final class HostTable extends JTable
		{
			/**
			 * Built during field initialisation, before the constructor body runs. Its constructor
			 * only keeps a reference to this table and reads columnNames later, when asked for the
			 * column count.
			 */
			public final HostTableModel model = new HostTableModel();

			/**
			 * Holds either {"#", "Method", itemsLabel} or {"#", itemsLabel}. The model's column
			 * count and names come from this array.
			 */
			String[] columnNames;
			public HostTable() {
				// We have either two or three columns depending on options.hasMethodColumn
				// Set column names accordingly.
				this.columnNames = options.hasMethodColumn ?
						new String[] {"#", "Method", HostListPanel.this.options.itemsLabel} : new String[] {"#", HostListPanel.this.options.itemsLabel};
				// Must follow the columnNames assignment, because installing the model makes
				// JTable ask it for its columns, and getColumnCount reads that array.
				setModel(model);
				// Reordering is off because getCellEditor and the model both treat column 1 as the
				// method column; a dragged column would no longer match that mapping.
				this.getTableHeader().setReorderingAllowed(false);
			}

			/**
			 * In a list with a method column, column 1 edits through the combo-based
			 * methodCellEditor; every other column uses textCellEditor. Both editors are fields of
			 * DtaTestPanel, so the ping and HTTP lists share one text editor instance.
			 */
			public TableCellEditor getCellEditor(final int row, final int column)
			{
				if (column == 1 && options.hasMethodColumn)
					return methodCellEditor;

				return textCellEditor;
			}

			// Table Columns
			public final class HostTableModel extends TableUtil.DeletableRowsTableModel
			{
				/**
				 * Starts false and is set to true by HostListPanel.actionPerformed while the
				 * enclosing panel's fields are enabled.
				 */
				public boolean editable = false;
				// Rows of the table, each holding the method (if any) and the host.
				private final ArrayList<String[]> rows = new ArrayList<>();
				private HostTable table;

				public HostTableModel ()
				{
					table = HostTable.this;
				}
				/**
				 * Two columns for a plain list, three when options.hasMethodColumn is set.
				 */
				public int getColumnCount()
				{
					return this.table.columnNames.length;
				}

				public String getColumnName(final int index)
				{
					return this.table.columnNames[index];
				}

				public boolean isCellEditable(final int rowIndex, final int columnIndex)
				{
					// The first column (row number) is never editable, the others only while editing is enabled
					return columnIndex > 0 && this.editable;
				}

				public int getRowCount()
				{
					return rows.size();
				}

				/**
				 * Every column is reported as String, so the String editor and renderer apply to
				 * all of them.
				 */
				public Class getColumnClass(final int columnIndex)
				{
					return String.class;
				}


				/**
				 * Maps a table column to an array slot by subtracting one. With a method column,
				 * column 1 reads slot 0 (method) and column 2 reads slot 1 (host); without one,
				 * column 1 reads slot 0 (host). For example, in the HTTP list getValueAt(2, 2)
				 * returns rows.get(2)[1]. Column 0 yields rowIndex + 1, so row 0 shows 1; any
				 * other column, or a row outside the list, yields null.
				 */
				public Object getValueAt(final int rowIndex, final int columnIndex)
				{
					if (rowIndex < 0 || rowIndex >= rows.size()) return null;
					if (columnIndex <= 0) return rowIndex + 1; // Column 0 is row #
					// Options.hasMethodColumn is true so col1=Method, col2=Host
					// col1 -> Method
					if (columnIndex == 1 ||
							columnIndex == 2 && options.hasMethodColumn)
						// col 2 -> Host
						return rows.get(rowIndex)[columnIndex - 1];

					return null;
				}

				/**
				 * Uses the same column-to-slot mapping as getValueAt. Null values, the row-number
				 * column and rows outside the list are ignored, and a full data-changed event
				 * fires after each call.
				 */
				public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex)
				{
					if (aValue == null) return;
					if (rowIndex < 0 || rowIndex >= rows.size() || columnIndex <= 0) return;

					// col1 -> Method
					if (columnIndex == 1 ||
							// col2 -> Host
							columnIndex == 2 && options.hasMethodColumn)
						rows.get(rowIndex)[columnIndex - 1] = (String)aValue;
					fireTableDataChanged();
				}

				/**
				 * Walks the indexes from last to first, so removing a higher row doesn't shift the
				 * lower rows still to be removed. This relies on ascending order, which is how
				 * JTable.getSelectedRows returns them. Indexes past the end are skipped, and the
				 * beep sounds only when exactly one index was asked for. For example,
				 * removeRows({1, 3}) on four rows removes row 3 and then row 1.
				 */
				public void removeRows(final int[] rowIndexes)
				{
					if (rows.size() > 0) {
						for (int index = rowIndexes.length - 1; index >= 0; index--) {
							if (rowIndexes[index] < rows.size()) rows.remove(rowIndexes[index]);
							else if (rowIndexes.length == 1) Toolkit.getDefaultToolkit().beep();
						}
					} else if (rowIndexes.length == 1) Toolkit.getDefaultToolkit().beep();
					fireTableDataChanged();
				}
			}

			/**
			 * Appends one row at the end. The host starts empty, which getValidationError rejects
			 * until the user fills it in.
			 */
			public void addRow()
			{
				// Add new row default method to Get
				final String[] cells = options.hasMethodColumn? new String[] {"GET", ""} : new String[]{""};
				table.model.rows.add(cells);
				table.model.fireTableDataChanged();
			}
			/**
			 * Reads text from the system clipboard, turns it into rows, and either appends them or
			 * replaces the selected rows with them. An unsupported clipboard flavor or an I/O
			 * failure prints a stack trace and leaves the table unchanged.
			 */
			public void paste()
			{
				final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

				try { // Get data from the clipboard.
					final String data = (String)clipboard.getData(DataFlavor.stringFlavor);
					if (data == null || data.length() <= 0)
						return;	// Nothing in the clipboard.
					final String[] lines;
					// Split the pasted data into columns by each comma or new line
					lines = data.replace("\r", "").split("[\n,]");
					if (lines == null || lines.length <= 0)
						return;	// Problem with what is in the clip board.
					TableUtil.CompleteEdits(table);

					// Figure out where to put the new rows.
					final int[] selectedRows = table.getSelectedRows();
					// Counts the rows that remain once the selection has been replaced, so the
					// limit below covers the whole table. For example, with maxItems 20, 18 rows
					// and 2 selected, row is 16 and at most 4 pasted values are kept.
					int row = table.getRowCount() - selectedRows.length; // Remaining rows after we remove selected.

					// Build a list of the pasted rows.
					// Only paste up to the maximum number of items allowed.
					final ArrayList<String[]> values = new ArrayList<String[]>();

					// Without a method column, each piece becomes one host row. With one, pieces
					// are taken in pairs, method then host, because the loop body advances index
					// once more before the loop does. So "GET,a.com\nHEAD,b.com" gives two rows,
					// and an odd count leaves the last row with an empty host.
					if (!options.hasMethodColumn) {
						for (final String column : lines) {
							// If we have too many items, don't add anymore.
							if (values.size() + row >= options.maxItems) break;
							// Only paste one item per row
							values.add(new String[]{column});
						}
					} else {
						// We have a Method and the other Host
						for (int index = 0; index < lines.length; index++) {
							// If we have too many items, don't add anymore.
							if (values.size() + row >= options.maxItems) break;
							// Each row takes a method and a host; split drops a last empty host
							values.add(new String[]{lines[index++], index < lines.length ? lines[index] : ""});
						}
					}
					if (selectedRows.length <= 0) {
						// Nothing selected so put them at the end.
						table.model.rows.addAll(values);
						table.model.fireTableDataChanged();
					}
					else
					{
						// Rows are selected, insert the pasted rows at the currently selected position.
						table.model.removeRows(selectedRows);
						// Inserting at the first selected index is valid because every removed row
						// lay at or after it, so the shortened list is at least that long. The
						// pasted rows take the place of the old selection.
						table.model.rows.addAll(selectedRows[0], values);
						table.model.fireTableDataChanged();
					}
				} catch (UnsupportedFlavorException ufe) {
					ufe.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			/**
			 * Writes the selected rows to the clipboard in the form paste reads: one row per line,
			 * and "method,host" when there is a method column. Then it removes them. For example,
			 * rows (GET, a.com) and (HEAD, b.com) become "GET,a.com\nHEAD,b.com".
			 */
			public void cut()
			{
				final int[] selectedRows = table.getSelectedRows();
				if (selectedRows.length > 0)
				{
					final StringBuilder builder = new StringBuilder();
					TableUtil.CompleteEdits(table);
					for (final int row : selectedRows)
						if (row < table.model.rows.size()) {
							if (builder.length() > 0)
								builder.append("\n");
							String[] cols = table.model.rows.get(row);
							if (options.hasMethodColumn) // If we have a method column, add both values(method and host)
								builder.append(cols[0] + "," + cols[1]);
							else
								builder.append(cols[0]);
						}
					final StringSelection copied = new StringSelection(builder.toString());
					final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					clipboard.setContents(copied, copied);
					table.model.removeRows(selectedRows);
				}
			}
			/**
			 * Produces the same clipboard text as cut, but the rows stay in the table.
			 */
			public void copy()
			{
				final int[] selectedRows = table.getSelectedRows();
				if (selectedRows.length > 0)
				{
					final StringBuilder builder = new StringBuilder();
					TableUtil.CompleteEdits(table);
					for (final int row : selectedRows) {
						if (row < table.model.rows.size()) {
							if (builder.length() > 0)
								builder.append("\n");
							String[] cols = table.model.rows.get(row);
							if (options.hasMethodColumn) // If we have a method column, add both values(method and host)
								builder.append(cols[0] + "," + cols[1]);
							else
								builder.append(cols[0]);
						}
					}
					final StringSelection copied = new StringSelection(builder.toString());
					final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					clipboard.setContents(copied, copied);
				}
			}


			/**
			 * Acts only when something is selected and the topmost selected row isn't already row
			 * 0. fireTableDataChanged makes JTable drop its selection, so the selection is
			 * restored from selectedRows afterwards and the first selected row is scrolled into
			 * view.
			 */
			public void moveUp()
			{
				final int[] selectedRows = table.getSelectedRows();
				if (selectedRows.length > 0 && selectedRows[0] > 0)
				{
					TableUtil.CompleteEdits(table);
					TableUtil.MoveUp(TableUtil.MoveUp(selectedRows, table.model.rows), selectedRows);
					table.model.fireTableDataChanged();
					TableUtil.UpdateSelectedRows(selectedRows, table.getSelectionModel());
					table.scrollRectToVisible(table.getCellRect(selectedRows[0], 0, true));
				}
			}
			/**
			 * Mirrors moveUp: it acts only when the bottom selected row isn't the last row, and
			 * afterwards scrolls the last selected row into view.
			 */
			public void moveDown()
			{
				final int[] selectedRows = table.getSelectedRows();
				if (selectedRows.length > 0 && selectedRows[selectedRows.length-1] < table.model.rows.size() - 1)
				{
					TableUtil.CompleteEdits(table);
					TableUtil.MoveDown(TableUtil.MoveDown(selectedRows, table.model.rows), selectedRows);
					table.model.fireTableDataChanged();
					TableUtil.UpdateSelectedRows(selectedRows, table.getSelectionModel());
					table.scrollRectToVisible(table.getCellRect(selectedRows[selectedRows.length-1], 0, true));
				}
			}
			/**
			 * Checks the list on demand, in order: a row count between 1 and maxItems, then each
			 * row's host length, then (with a method column) each row's method. The first failing
			 * row is selected and marked as the editing row before its message is returned. An
			 * exception thrown during the checks returns its message instead.
			 */
			public String getValidationError()
			{
				// Return Null if Pass
				// Not Null if Fail
				// Return message indicating the error
				if (!table.isEnabled()) return null;
				int firstCol;
				String column;
				final List<String> hosts = new ArrayList<>();
				final List<String> methods = new ArrayList<>();
				try {
					TableUtil.CompleteEdits(table);

					// Check required: max and min amount (1 <= number of rows <= maxItems)
					if (this.getRowCount() <= 0 || this.getRowCount() > options.maxItems)
						return Strings.GTEandLTE("Number of " + options.itemsLabel, "1", String.valueOf(options.maxItems));


					// Check that each row is valid
					firstCol = options.hasMethodColumn ? 1 : 0;
					// firstCol is an index into the row array, not a table column. The host is
					// slot 1 with a method column and slot 0 without, so the table column to edit
					// is firstCol + 1 in both cases.
					for (int index = 0; index < this.getRowCount(); index++) {
						// The host is in the second cell when there is a method column, else in the first;
						// check that it is a valid hostname and add it to the list of hosts.
						if (!isValidHostname(column = table.model.rows.get(index)[firstCol])) {
							table.setRowSelectionInterval(index, index);
							table.setEditingRow(index);
							table.setEditingColumn(firstCol + 1);
							return options.itemLabel + " can not be empty or greater than 128 characters (A-Za-Z_-0-9:,)";
						}
						hosts.add(column);

						// If the method column exists and is a valid value, add it to our list.
						if (options.hasMethodColumn) {
							column = table.model.rows.get(index)[0];
							// Requires an exact, case-sensitive match with one of the four
							// HostList constants, so an empty or lower-case method such as "get"
							// fails.
							if (!HostList.GET.equals(column) &&
									!HostList.HEAD.equals(column) &&
									!HostList.DOWNLOAD.equals(column) &&
									!HostList.CIPA.equals(column)) {
								table.setRowSelectionInterval(index, index);
								table.setEditingRow(index);
								table.setEditingColumn(1);
								return "Method must be either GET, HEAD, CIPA, or DOWNLOAD";
							}
							methods.add(column);
						}
					}

				} catch (Exception ex) { return ex.getMessage(); }
				return null; // Passed
			}

		}

	} // End Host List Panel


	// ---------------------------------------------------------------------------------------------------------------------
	// Members
	// ---------------------------------------------------------------------------------------------------------------------

	// Ping List Options
	private static HostListOptions pingOptions = new HostListOptions();

	// HTTP List Options
	private static HostListOptions httpOptions = new HostListOptions();
	static {
		// The HTTP list differs from the ping defaults: at most 8 rows, "URL" labels, and a method
		// column holding one of the HostList methods.
		httpOptions.maxItems = 8;
		httpOptions.itemLabel = "URL";
		httpOptions.itemsLabel = "URLs";
		httpOptions.hasMethodColumn = true;
	}

	// Integer Max Value
	private static final Long intMax = Long.valueOf(Integer.MAX_VALUE);

	// DNS Type Options
	private static NVPair dnsTypeA = new NVPair("A (IPv4)", "a");
	private static NVPair dnsTypeAaaa = new NVPair("AAAA (IPv6)", "aaaa");
	/**
	 * Choices for the traceroute DNS record type. Each NVPair's value, "a" or "aaaa", is what gets
	 * stored under TrTraceType.
	 */
	private static NVPair[] dnsTypes = new NVPair[] { dnsTypeA, dnsTypeAaaa };

	// Ping Interval Options
	private static NVPair[] pingIntervals = new NVPair[11];
	static {
		// Entry i has the value i*100 milliseconds, so index 0 is "0" and index 3 is "300".
		// loadTestParams depends on this when it selects index PingIntrvl / 100.
		pingIntervals[0] = new NVPair("0 s", "0");
		for (int index = 1; index <= 10; index++)
			pingIntervals[index] = new NVPair(index + "00 ms", index + "00");
	}

	// HTTP version
	private static String[] httpVersions = new String[]{"HTTP1", "HTTP2", "HTTP3"};

	// IP Version
	private static NVPair ipv4Option = new NVPair("IPv4", "ipv4");
	private static NVPair ipv6Option = new NVPair("IPv6", "ipv6");
	/**
	 * Only the value, "ipv4" or "ipv6", is stored under PingIpVersion.
	 */
	private static NVPair[] ipVersions = new NVPair[]{ipv4Option, ipv6Option};


	// Data Flow Options
	private static DataFlowPanel.FlowLimits dataFlowOptions = new DataFlowPanel.FlowLimits();

	private static NVPair flowOnce     = new NVPair("ONCE",       "0");
	private static NVPair flowContinuous  = new NVPair("CONTINUOUS",    "1");
	/**
	 * Clock-skew choices for the data flow test. Their values, "0" and "1", are what
	 * FlowEstClockSkew stores.
	 */
	private static NVPair[] flowModes = new NVPair[]{flowOnce, flowContinuous};

	/**
	 * The same array as HostList.methods, so the method combo offers exactly the values that
	 * validation accepts.
	 */
	private static String[] httpMethods = HostList.methods;

	/**
	 * The panel's own copy of the last loaded test. buildTestParams writes into the object it is
	 * given, not into this one.
	 */
	private DtaTcInfo testParams = new DtaTcInfo();
	/**
	 * Each test type's position in this model is its index into testPanels and defaultTimeouts.
	 */
	private ComboBoxModel<String> testTypeModel = new DefaultComboBoxModel<>(DtaSystemInfo.ALL_TESTS);
	/**
	 * Filled by the constructor. A slot left null means the type has no panel, and selecting that
	 * type shows unsupportedPanel.
	 */
	private JPanel[] testPanels = new JPanel[testTypeModel.getSize()];
	/**
	 * Default timeout in seconds for each test type, applied whenever the test type combo changes.
	 */
	private Long[] defaultTimeouts = new Long[testPanels.length];
	private JPanel currentPanel = null;
	/**
	 * Read by updateFieldStates and HostListPanel to decide whether the user may edit anything.
	 */
	boolean fieldsEnabled = true;
	/**
	 * A single event object, reused each time updateFieldStates notifies listener.
	 */
	private ActionEvent enableFieldsEvent = new ActionEvent(this, 0, "enableFields");
	/**
	 * Optional. When set, it is told about each recomputation of field states.
	 */
	ActionListener listener;
	/**
	 * Holds the ping config text that the document listener below last passed on.
	 */
	private String lastPingConfig = "";
	// Top Panel
	private JLabel testTypeLabel = new JLabel("Test Type");
	private JComboBox<String> testTypeCombo = new JComboBox<>(testTypeModel);
	private JLabel timeoutLabel = new JLabel("Timeout Timer (s)");
	private LongTextField timeoutField = new LongTextField(5);
	/**
	 * Null layout, so the label, combo and timeout field appear only where their bounds put them.
	 */
	private JPanel topPanel = new JPanel(null);
	// Top Level Panels
	private JPanel mobileInfoPanel = new JPanel(null);
	private JPanel pingPanel = new JPanel(null);
	private JPanel latencyPanel = new JPanel(null);
	private JPanel speedtestPanel = new JPanel(null);
	private JPanel httpPanel = new JPanel(null);
	private JPanel videoPanel = new JPanel(null);
	private JPanel dnsPanel = new JPanel(null);
	private JPanel voicePanel = new JPanel(null);
	private JPanel iperfPanel = new JPanel(null);
	private JPanel basicDataPanel = new JPanel(null);
	/**
	 * Keeps its default layout and shows only a "Test Not Supported" label. It goes into the
	 * centre when the selected type has no panel.
	 */
	private javax.swing.JPanel unsupportedPanel = new javax.swing.JPanel();
	// Latency Panel
		private JLabel hostLabel = new JLabel("Host");
		private RegExTextField hostField = new RegExTextField("[a-zA-Z0-9.\\-]", 128);
		private JLabel maxHopsLabel = new JLabel("Max Hops");
		private LongTextField maxHopsField = new LongTextField(3);
		private JCheckBox pingHostCheck = new JCheckBox("Ping Host");
		private JCheckBox pingDnsCheck = new JCheckBox("Ping DNS");
		private JLabel pingConfigLabel = new JLabel("Ping Config");
		/**
		 * Package-private, unlike its neighbours. Its document listener routes every edit to
		 * actionPerformed.
		 */
		final RegExTextField pingConfigField = new RegExTextField("[0-9a-fA-F:\\{\\};./]", 128);
		private JLabel pingIntervalLabel = new JLabel();
		/**
		 * A JComboBox built from an array gets its own model, so this combo and pingIntervalCombo2
		 * share the entries but keep separate selections.
		 */
		private JComboBox pingIntervalCombo = new JComboBox<>(pingIntervals);
		private JLabel pingCountLabel = new JLabel();
		private LongTextField pingCountField = new LongTextField(3, false);
		private JCheckBox overrideDnsCheck = new JCheckBox("Override DNS");
		private RegExTextField dnsOverrideField = new RegExTextField("[0-9a-fA-F.:;/]");
		private JLabel dnsRecordTypeLabel = new JLabel("DNS Record Type");
		private JComboBox dnsRecordTypeCombo = new JComboBox<>(dnsTypes);
	// Ping Panel
		private JLabel pingIntervalLabel2 = new JLabel();
		private JComboBox pingIntervalCombo2 = new JComboBox<>(pingIntervals);
		private JLabel pingCountLabel2 = new JLabel();
		private LongTextField pingCountField2 = new LongTextField(3, false);
		private JCheckBox preferredIpCheck = new JCheckBox("Preferred IP Version");
		private JComboBox ipVersionCombo = new JComboBox<>(ipVersions);
		// Hostname Ping List
		private HostListPanel pingHostList = new HostListPanel(pingOptions);
	// HTTP Panel
		// Host List
		private HostListPanel httpHostList = new HostListPanel(httpOptions);
		private final JCheckBox preferredHttpCheck = new JCheckBox("Preferred HTTP Version");
		private final JComboBox httpVersionCombo = new JComboBox<>(httpVersions);
		// Method Combo
		private final JComboBox hostMethodCombo = new JComboBox<>(httpMethods);
		/**
		 * The combo editor for the HTTP list's method column. getCellEditor returns it only for
		 * lists that have a method column.
		 */
		private final DefaultCellEditor methodCellEditor = new DefaultCellEditor(hostMethodCombo);
		// URL Text
		private final TableUtil.TextCellEditor textCellEditor = new TableUtil.TextCellEditor(new JTextField());
	// Speedtest Panel
		private JCheckBox serverSponsorCheck = new JCheckBox("Server Sponsor");
		private RegExTextField sponsorField = new RegExTextField("[\\x20-\\x7E]", 128);
		private JCheckBox serverIdCheck = new JCheckBox("Server ID");
		private LongTextField serverIdField = new LongTextField(5);
	// DNS Panel
		private JLabel hostnameLabel = new JLabel("Hostname");
		private RegExTextField dnsHostField = new RegExTextField("[a-zA-Z0-9.\\-]", 128);
	// Video Panel
		private JLabel urlLabel = new JLabel("URL");
		private RegExTextField videoUrlField = new RegExTextField("[\\x20-\\x7E]", 256);
		private JLabel videoTimeLabel = new JLabel("Video Play Time (s)");
		private LongTextField videoTimeField = new LongTextField(5);
	// Voice Call Panel
		private JCheckBox automatedCheck = new JCheckBox("Automated (Simple Call)");
		private JLabel phoneLabel = new JLabel("Phone Number");
		private RegExTextField phoneField = new RegExTextField("[\\x20-\\x7E]", 15);
		private JLabel durationLabel = new JLabel("Call Duration (s)");
		private LongTextField durationField = new LongTextField(5);
		private JLabel delayLabel = new JLabel("Media Delay (s)");
		private LongTextField delayField = new LongTextField(5);
		private JLabel topicLabel = new JLabel("Topic (Tracking ID)");
		private RegExTextField topicField = new RegExTextField("[\\x20-\\x7E]", 256);
		private JLabel patternRoleLabel = new JLabel("Pattern Role");
		//Pattern Role
		private JRadioButton originatorRadio = new JRadioButton("Originator");
		private JRadioButton terminatorRadio = new JRadioButton("Terminator");
		private ButtonGroup roleGroup = new ButtonGroup();
	// iPerf Panel
		//Server
		private JLabel serverIpLabel = new JLabel("Server IP Address");
		private RegExTextField serverHostField = new RegExTextField("[a-zA-Z0-9.\\-]", 128);
		private JLabel portLabel = new JLabel("Server Port");
		private LongTextField portField = new LongTextField(5, false);
		private JCheckBox portRangeCheck = new JCheckBox("Port Range End");
		private LongTextField portEndField = new LongTextField(5, false);
		//Protocol
		private JLabel protocolLabel = new JLabel("Protocol");
		private JComboBox<NVPair> protocolCombo = new JComboBox<>(DtaSystemInfo.IPERF_PROTOS);
		//Transmit
		private JLabel transmitTimeLabel = new JLabel("Transmit Time (s)");
		private LongTextField transmitTimeField = new LongTextField(5, false);
		private JLabel bitRateLabel = new JLabel("Bit Rate (bps)");
		private LongTextField bitRateField = new LongTextField(10, false);
		private JLabel directionLabel = new JLabel("Direction");
		private JComboBox<NVPair> directionCombo = new JComboBox<>(DtaSystemInfo.IPERF_DIRS);
		//Packet
		private JLabel packetLenLabel = new JLabel("Packet Length (bytes)");
		private LongTextField packetLenField = new LongTextField(7, false);
		private JLabel windowSizeLabel = new JLabel("Window Size (bytes)");
		private LongTextField windowSizeField = new LongTextField(7, false);
		private JLabel segmentSizeLabel = new JLabel("Segment Size (bytes)");
		private LongTextField segmentSizeField = new LongTextField(7, false);
		//Other
		private JLabel omitLabel = new JLabel("Omit (s)");
		private LongTextField omitField = new LongTextField(5, false);
		private JLabel streamsLabel = new JLabel("Streams");
		private LongTextField streamsField = new LongTextField(3, false);
		private JCheckBox maxThroughputCheck = new JCheckBox("Maximum Throughput");
	// Basic Data Panel
		private DataFlowPanel dataFlowPanel = new DataFlowPanel(dataFlowOptions);
		private JCheckBox estStatsCheck = new JCheckBox("Estimated Stats");
		private JLabel sampleRateLabel = new JLabel();
		private LongTextField sampleRateField = new LongTextField(2, false);
		private JLabel clockSkewLabel = new JLabel();
		private JComboBox clockSkewCombo = new JComboBox<>(flowModes);

	// ---------------------------------------------------------------------------------------------------------------------

	DtaTestPanel()
	{
		// The constructor first maps each test type to its sub-panel and default timeout, then
		// lays out the top bar and every sub-panel with absolute bounds. No sub-panel is shown
		// yet; one appears in the centre only once the test type combo fires an action. Exceptions
		// in either stage are printed, and construction continues.
		final DtaTestPanel panel;

		// ---------------------------------------------------------------------------------------------------------------------
		// Test Panels

		int index = 0;
		try {
			// Matches the combo's strings exactly. For example, "video" gets videoPanel and 150
			// seconds, "speedtest" gets 90 seconds and "mobile_info" gets 15. A type not named
			// here keeps a null panel and a null timeout.
			for (; index < testTypeModel.getSize(); index++) {
				final String type = testTypeModel.getElementAt(index);
				if ("mobile_info".equals(type)) {
					testPanels[index] = mobileInfoPanel;
					defaultTimeouts[index] = 15L;
				}
				else if ("video".equals(type)) {
					testPanels[index] = videoPanel;
					defaultTimeouts[index] = 150L;
				}
				else if ("ping".equals(type)) {
					testPanels[index] = pingPanel;
					defaultTimeouts[index] = 60L;
				}
				else if ("speedtest".equals(type)) {
					testPanels[index] = speedtestPanel;
					defaultTimeouts[index] = 90L;
				}
				else if ("http".equals(type)) {
					testPanels[index] = httpPanel;
					defaultTimeouts[index] = 60L;
				}
				else if ("latency".equals(type)) {
					testPanels[index] = latencyPanel;
					defaultTimeouts[index] = 60L;
				}
				else if ("dns".equals(type)) {
					testPanels[index] = dnsPanel;
					defaultTimeouts[index] = 60L;
				}
				else if ("voice_call".equals(type)) {
					testPanels[index] = voicePanel;
					defaultTimeouts[index] = 60L;
				}
				else if ("iperf".equals(type)) {
					testPanels[index] = iperfPanel;
					defaultTimeouts[index] = 60L;
				}
				else if ("basic_data".equals(type)) {
					testPanels[index] = basicDataPanel;
					defaultTimeouts[index] = 60L;
				}
			}
		} catch (Exception ex) { ex.printStackTrace(); }

		try {
			// A final local copy of this, needed because the anonymous document listener below
			// refers to it.
			panel = this;

			panel.setLayout(new BorderLayout());
			panel.topPanel.setLayout(null);
			// The top bar is 55 pixels tall in the NORTH region; the selected test panel goes into
			// CENTER.
			panel.topPanel.setPreferredSize(new Dimension(500, 55));

			panel.add(panel.topPanel, BorderLayout.NORTH);

			//=====================================================================================================
			// Top Panel
			//-----------------------------------------------------------------------------------------------------
			StyleUtil.Apply(panel.testTypeLabel);
			StyleUtil.Apply(panel.testTypeCombo);
			panel.testTypeLabel.setBounds	 (10,  10, 80, 20);
			panel.testTypeCombo.setBounds	 (100, 10, 120, 20);
			panel.topPanel.add(panel.testTypeLabel);
			panel.topPanel.add(panel.testTypeCombo);

			// Selecting a test type runs actionPerformed, which swaps the centre panel and resets
			// the timeout.
			panel.testTypeCombo.addActionListener(panel);

			StyleUtil.Apply(panel.timeoutLabel);
			StyleUtil.Apply(panel.timeoutField);
			panel.timeoutLabel.setBounds (265, 10, 110, 20);
			panel.timeoutField.setBounds (375, 10, 75, 20);
			panel.topPanel.add(panel.timeoutLabel);
			panel.topPanel.add(panel.timeoutField);
			// The tooltip range matches the 0 to 65535 check in buildTestParams.
			panel.timeoutField.setToolTipText(Strings.InBoldHtml("0 &lt= VALUE &lt= 65535"));

			// Not Supported Panel
			panel.unsupportedPanel.add(new javax.swing.JLabel("Test Not Supported"));
			panel.unsupportedPanel.setPreferredSize(panel.getSize());
			//===================================================================================================
			// Panels
			//---------------------------------------------------------------------------------------------------
			// HTTP Panel
			panel.httpPanel.setBorder(StyleUtil.CreateTitledBorder("HTTP"));
			// Ping Panel
			panel.pingPanel.setBorder(StyleUtil.CreateTitledBorder("Ping"));
			// Speedtest Panel
			panel.speedtestPanel.setBorder(StyleUtil.CreateTitledBorder("Speedtest.net"));
			// Video Panel
			panel.videoPanel.setBorder(StyleUtil.CreateTitledBorder("Video"));
			// Mobile Info Panel
			panel.mobileInfoPanel.setBorder(StyleUtil.CreateTitledBorder("Mobile-Info"));
			// Latency Panel
			panel.latencyPanel.setBorder(StyleUtil.CreateTitledBorder("Traceroute"));
			// DNS Panel
			panel.dnsPanel.setBorder(StyleUtil.CreateTitledBorder("DNS"));
			// Voice Panel
			panel.voicePanel.setBorder(StyleUtil.CreateTitledBorder("Voice Call"));
			// iPerf Panel
			panel.iperfPanel.setBorder(StyleUtil.CreateTitledBorder("iPerf"));
			// Basic Data Panel
			panel.basicDataPanel.setBorder(StyleUtil.CreateTitledBorder("Data Flow"));
			panel.httpPanel.setPreferredSize(new Dimension(500, 500));
			panel.pingPanel.setPreferredSize(new Dimension(500, 500));
			panel.speedtestPanel.setPreferredSize(new Dimension(500, 500));
			panel.videoPanel.setPreferredSize(new Dimension(500, 500));
			panel.mobileInfoPanel.setPreferredSize(new Dimension(500, 500));
			panel.voicePanel.setPreferredSize(new Dimension(500, 500));
			panel.iperfPanel.setPreferredSize(new Dimension(500, 500));
			panel.basicDataPanel.setPreferredSize(new Dimension(500, 500));
			panel.unsupportedPanel.setPreferredSize(new Dimension(500, 500));
			// The overall preferred size. Each test panel asks for 500 by 500 and sits in the
			// centre region.
			panel.setPreferredSize(new Dimension(500, 300));
			//======================================================
			// Latency Panel
			//------------------------------------------------------
			panel.latencyPanel.add(panel.hostLabel);
			panel.latencyPanel.add(panel.hostField);
			StyleUtil.Apply(panel.hostLabel);
			StyleUtil.Apply(panel.hostField);
			panel.hostLabel.setBounds       (10,  45, 90, 20);
			panel.hostField.setBounds       (125, 45, 250, 20);
			panel.hostField.setToolTipText(Strings.InBoldHtml("Hostname or IP Address"));

			panel.latencyPanel.add(panel.maxHopsLabel);
			panel.latencyPanel.add(panel.maxHopsField);
			StyleUtil.Apply(panel.maxHopsLabel);
			StyleUtil.Apply(panel.maxHopsField);
			panel.maxHopsLabel.setBounds    (10,  70, 90, 20);
			panel.maxHopsField.setBounds    (125, 70, 55, 20);
			// The default of 30 is the top of the 1 to 30 range buildTestParams accepts, and also
			// the value forced while the host itself is pinged.
			panel.maxHopsField.setValue(30L);
			panel.maxHopsField.setToolTipText(Strings.InBoldHtml("1 &lt= VALUE &lt= 30"));

			panel.latencyPanel.add(panel.pingHostCheck);
			StyleUtil.Apply(panel.pingHostCheck);
			panel.pingHostCheck.setBounds	(	10,  20, 100, 20);
			// Ping Host and Ping DNS, together with the ping config text, decide whether the ping
			// interval and count fields are enabled.
			panel.pingHostCheck.addActionListener(panel);

			panel.latencyPanel.add(panel.pingDnsCheck);
			StyleUtil.Apply(panel.pingDnsCheck);
			panel.pingDnsCheck.setBounds	(125, 20, 100, 20);
			panel.pingDnsCheck.addActionListener(panel);

			panel.latencyPanel.add(panel.pingConfigLabel);
			panel.latencyPanel.add(panel.pingConfigField);
			StyleUtil.Apply(panel.pingConfigLabel);
			StyleUtil.Apply(panel.pingConfigField);
			panel.pingConfigLabel.setBounds (10, 145, 90, 20);
			panel.pingConfigField.setBounds (125,145, 250, 20);
			panel.pingConfigField.setToolTipText(Strings.InBoldHtml("Semicolon separated values of either " +
					"<br>a. IpAddress{count} e.g. 66.0.0.0{2} or fd00:20::{1}<br>b. HopIndex e.g. 10 (valid range 1-29/Max Hops)"));
			// All three callbacks forward the change to actionPerformed with pingConfigField as
			// the source. updateFieldStates therefore reruns as the user types, and the ping
			// interval and count fields follow whether the text is empty.
			panel.pingConfigField.getDocument().addDocumentListener(new DocumentListener()
			{
				public void insertUpdate(final DocumentEvent event)
				{
					final String newConfig = panel.pingConfigField.getText();
					if (panel.lastPingConfig != newConfig) {
						panel.lastPingConfig = newConfig;
						panel.actionPerformed(new ActionEvent(panel.pingConfigField, -1, ""));
					}
				}
				public void removeUpdate(final DocumentEvent event)
				{
					final String newConfig = panel.pingConfigField.getText();
					if (panel.lastPingConfig != newConfig) {
						panel.lastPingConfig = newConfig;
						panel.actionPerformed(new ActionEvent(panel.pingConfigField, -1, ""));
					}
				}
				public void changedUpdate(final DocumentEvent event) {
					final String newConfig = panel.pingConfigField.getText();
					if (panel.lastPingConfig != newConfig) {
						panel.lastPingConfig = newConfig;
						panel.actionPerformed(new ActionEvent(panel.pingConfigField, -1, ""));
					}
				}
			});


			panel.latencyPanel.add(panel.pingIntervalLabel);
			StyleUtil.Apply(panel.pingIntervalLabel);
			panel.pingIntervalLabel.setText("Ping Interval");
			panel.pingIntervalLabel.setBounds(10, 170, 200, 20);

			panel.latencyPanel.add(panel.pingIntervalCombo);
			StyleUtil.Apply(panel.pingIntervalCombo);
			panel.pingIntervalCombo.setBounds(125, 170, 125, 20);

			panel.latencyPanel.add(panel.pingCountLabel);
			StyleUtil.Apply(panel.pingCountLabel);
			panel.pingCountLabel.setText("Ping Count");
			panel.pingCountLabel.setBounds  (10, 195,	200, 20);

			panel.latencyPanel.add(panel.pingCountField);
			StyleUtil.Apply(panel.pingCountField);
			panel.pingCountField.setBounds  (125, 195,	125, 20);
			// Starts at 10, the lowest count accepted by the 10 to 100 check in buildTestParams.
			panel.pingCountField.setValue(10L);
			panel.pingCountField.setToolTipText(Strings.InBoldHtml("10 &lt= VALUE &lt= 100"));

			panel.latencyPanel.add(panel.dnsRecordTypeLabel);
			StyleUtil.Apply(panel.dnsRecordTypeLabel);
			panel.dnsRecordTypeLabel.setBounds  (10, 95,	200, 20);

			panel.latencyPanel.add(panel.dnsRecordTypeCombo);
			StyleUtil.Apply(panel.dnsRecordTypeCombo);
			panel.dnsRecordTypeCombo.setBounds  (125, 95,	125, 20);

			panel.latencyPanel.add(panel.overrideDnsCheck);
			StyleUtil.Apply(panel.overrideDnsCheck);
			// Toggling Override DNS reruns updateFieldStates, which enables the address field only
			// while the box is ticked.
			panel.overrideDnsCheck.addActionListener(panel);
			panel.overrideDnsCheck.setBounds  (  10, 120,	100, 20);

			panel.latencyPanel.add(panel.dnsOverrideField);
			StyleUtil.Apply(panel.dnsOverrideField);
			panel.dnsOverrideField.setBounds  (125, 120,	275, 20);
			panel.dnsOverrideField.setToolTipText(Strings.InBoldHtml("Semicolon separated IPv4 addresses or IPv6 addresses"));

			//========================================
			// Video Panel
			//----------------------------------------
			panel.videoPanel.add(panel.urlLabel);
			panel.videoPanel.add(panel.videoUrlField);
			StyleUtil.Apply(panel.urlLabel);
			StyleUtil.Apply(panel.videoUrlField);
			panel.urlLabel.setBounds       ( 10,  20, 90, 20);
			panel.videoUrlField.setBounds ( 140,  20, 300, 20);
			panel.videoUrlField.setToolTipText(Strings.InBoldHtml("Valid URL and host must be www.youtube.com, youtube.com, y2u.be, or youtu.be"));

			panel.videoPanel.add(panel.videoTimeLabel);
			panel.videoPanel.add(panel.videoTimeField);
			StyleUtil.Apply(panel.videoTimeLabel);
			StyleUtil.Apply(panel.videoTimeField);
			panel.videoTimeLabel.setBounds (10, 45, 130, 20);
			panel.videoTimeField.setBounds (140, 45, 55, 20);
			// 0 lies inside the 0 to 65535 range that buildTestParams checks.
			panel.videoTimeField.setValue(0L);
			panel.videoTimeField.setToolTipText(Strings.InBoldHtml("0 &lt= VALUE &lt= 65535"));

			//========================================
			// DNS Panel
			//----------------------------------------
			panel.dnsPanel.add(panel.hostnameLabel);
			panel.dnsPanel.add(panel.dnsHostField);
			StyleUtil.Apply(panel.hostnameLabel);
			StyleUtil.Apply(panel.dnsHostField);
			panel.hostnameLabel.setBounds       (10,  45, 90, 20);
			panel.dnsHostField.setBounds       (100,  45, 250, 20);

			//========================================
			// Speedtest Panel
			//----------------------------------------
			panel.speedtestPanel.add(panel.serverSponsorCheck);
			panel.speedtestPanel.add(panel.sponsorField);
			StyleUtil.Apply(panel.serverSponsorCheck);
			StyleUtil.Apply(panel.sponsorField);
			panel.serverSponsorCheck.setBounds (10,  45, 150, 20);
			panel.sponsorField.setBounds       (160,  45, 250, 20);
			// Both server checkboxes reach the last branch of actionPerformed, which enables the
			// sponsor field from the sponsor checkbox.
			panel.serverSponsorCheck.addActionListener(panel);

			panel.speedtestPanel.add(panel.serverIdCheck);
			panel.speedtestPanel.add(panel.serverIdField);
			StyleUtil.Apply(panel.serverIdCheck);
			StyleUtil.Apply(panel.serverIdField);
			panel.serverIdCheck.setBounds      (10,  70, 150, 20);
			panel.serverIdField.setBounds      (160,  70, 250, 20);
			panel.serverIdField.setToolTipText(Strings.InBoldHtml("1 to 5 digits"));
			panel.serverIdCheck.addActionListener(panel);

			//========================================
			// Ping Panel
			//----------------------------------------
			panel.pingPanel.add(panel.pingHostList);
			// Absolute bounds inside the null-layout ping panel; the list panel itself uses
			// BorderLayout internally.
			panel.pingHostList.setBounds (15, 25, 350, 170);

			panel.pingPanel.add(panel.pingIntervalLabel2);
			StyleUtil.Apply(panel.pingIntervalLabel2);
			panel.pingIntervalLabel2.setText("Ping Interval");
			panel.pingIntervalLabel2.setBounds(10, 200, 200, 20);

			panel.pingPanel.add(panel.pingIntervalCombo2);
			StyleUtil.Apply(panel.pingIntervalCombo2);
			panel.pingIntervalCombo2.setBounds(225, 200, 125, 20);


			panel.pingPanel.add(panel.pingCountLabel2);
			StyleUtil.Apply(panel.pingCountLabel2);
			panel.pingCountLabel2.setText("Ping Count");
			panel.pingCountLabel2.setBounds (10, 225,	200, 20);

			panel.pingPanel.add(panel.pingCountField2);
			StyleUtil.Apply(panel.pingCountField2);
			panel.pingCountField2.setBounds (225, 225,	125, 20);
			// Defaults to 10, the minimum of the 10 to 100 range checked in buildTestParams.
			panel.pingCountField2.setValue(10L);
			panel.pingCountField2.setToolTipText(Strings.InBoldHtml("10 &lt= VALUE &lt= 100"));

			panel.pingPanel.add(panel.preferredIpCheck);
			StyleUtil.Apply(panel.preferredIpCheck);
			panel.preferredIpCheck.setBounds (10, 250,	200, 20);
			// Ticking it reruns updateFieldStates, which enables ipVersionCombo only while the box
			// is ticked and fields are enabled.
			panel.preferredIpCheck.addActionListener(panel);

			panel.pingPanel.add(panel.ipVersionCombo);
			StyleUtil.Apply(panel.ipVersionCombo);
			panel.ipVersionCombo.setBounds (225, 250,	125, 20);


			//========================================
			// HTTP Panel
			//----------------------------------------
			panel.httpPanel.add(panel.preferredHttpCheck);
			StyleUtil.Apply(panel.preferredHttpCheck);
			panel.preferredHttpCheck.setBounds(10, 25,	160, 20);
			// Ticking it reruns updateFieldStates, which enables httpVersionCombo only while the
			// box is ticked. The version is saved only in that state.
			panel.preferredHttpCheck.addActionListener(panel);
			panel.httpPanel.add(panel.httpVersionCombo);
			StyleUtil.Apply(panel.httpVersionCombo);
			panel.httpVersionCombo.addActionListener(panel);
			panel.httpVersionCombo.setBounds(170, 25,	100, 20);

			panel.httpPanel.add(panel.httpHostList);
			// The list sits below the version row, starting 50 pixels down.
			panel.httpHostList.setBounds (15,50,	350, 170);

			//========================================
			// Voice Panel
			//----------------------------------------
			panel.voicePanel.add(panel.automatedCheck);
			StyleUtil.Apply(panel.automatedCheck);
			panel.automatedCheck.setBounds  (10,  20, 200, 20);

			panel.voicePanel.add(panel.phoneLabel);
			panel.voicePanel.add(panel.phoneField);
			StyleUtil.Apply(panel.phoneLabel);
			StyleUtil.Apply(panel.phoneField);
			panel.phoneLabel.setBounds    (10,  45, 200, 20);
			panel.phoneField.setBounds    (210, 45, 200, 20);

			panel.voicePanel.add(panel.durationLabel);
			StyleUtil.Apply(panel.durationLabel);
			panel.durationLabel.setBounds  (10, 70, 200, 20);

			panel.voicePanel.add(panel.durationField);
			StyleUtil.Apply(panel.durationField);
			panel.durationField.setBounds  (210, 70, 200, 20);
			// Defaults to 15 seconds, within the 1 to 65535 range checked on save.
			panel.durationField.setValue(15L);
			panel.durationField.setToolTipText(Strings.InBoldHtml("1 &lt= VALUE &lt= 65535"));


			panel.voicePanel.add(panel.delayLabel);
			StyleUtil.Apply(panel.delayLabel);
			panel.delayLabel.setBounds     (10, 95, 200, 20);

			panel.voicePanel.add(panel.delayField);
			StyleUtil.Apply(panel.delayField);
			panel.delayField.setBounds     (210, 95, 200, 20);
			panel.delayField.setValue(0L);
			panel.delayField.setToolTipText(Strings.InBoldHtml("1 &lt= VALUE &lt= 65535"));

			panel.voicePanel.add(panel.patternRoleLabel);
			StyleUtil.Apply(panel.patternRoleLabel);
			panel.patternRoleLabel.setBounds(10, 120, 200, 20);

			panel.voicePanel.add(panel.originatorRadio);
			StyleUtil.Apply(panel.originatorRadio);
			panel.originatorRadio.setBounds(210, 120, 120, 20);

			panel.voicePanel.add(panel.terminatorRadio);
			StyleUtil.Apply(panel.terminatorRadio);
			panel.terminatorRadio.setBounds(330, 120, 200, 20);
			// Group the radio buttons.
			panel.roleGroup.add(panel.originatorRadio);
			panel.roleGroup.add(panel.terminatorRadio);
			// The ButtonGroup keeps exactly one role selected; Originator is the starting choice.
			panel.originatorRadio.setSelected(true);


			panel.voicePanel.add(panel.topicLabel);
			StyleUtil.Apply(panel.topicLabel);
			panel.topicLabel.setBounds     (10, 145, 200, 20);

			panel.voicePanel.add(panel.topicField);
			StyleUtil.Apply(panel.topicField);
			panel.topicField.setBounds     (210, 145, 200, 20);
			panel.topicField.setToolTipText(Strings.InBoldHtml("ASCII string up to 256 charactesr"));


			//========================================
			// iPerf Panel
			//----------------------------------------
			panel.iperfPanel.add(panel.serverIpLabel);
			panel.iperfPanel.add(panel.serverHostField);
			panel.iperfPanel.add(panel.portLabel);
			panel.iperfPanel.add(panel.portField);
			panel.iperfPanel.add(panel.portRangeCheck);
			panel.iperfPanel.add(panel.portEndField);
			panel.iperfPanel.add(panel.protocolLabel);
			panel.iperfPanel.add(panel.protocolCombo);
			panel.iperfPanel.add(panel.transmitTimeLabel);
			panel.iperfPanel.add(panel.transmitTimeField);
			panel.iperfPanel.add(panel.bitRateLabel);
			panel.iperfPanel.add(panel.bitRateField);
			panel.iperfPanel.add(panel.directionLabel);
			panel.iperfPanel.add(panel.directionCombo);
			panel.iperfPanel.add(panel.packetLenLabel);
			panel.iperfPanel.add(panel.packetLenField);
			panel.iperfPanel.add(panel.windowSizeLabel);
			panel.iperfPanel.add(panel.windowSizeField);
			panel.iperfPanel.add(panel.segmentSizeLabel);
			panel.iperfPanel.add(panel.segmentSizeField);
			panel.iperfPanel.add(panel.omitLabel);
			panel.iperfPanel.add(panel.omitField);
			panel.iperfPanel.add(panel.streamsLabel);
			panel.iperfPanel.add(panel.streamsField);
			panel.iperfPanel.add(panel.maxThroughputCheck);

			StyleUtil.Apply(panel.serverIpLabel);
			StyleUtil.Apply(panel.serverHostField);
			StyleUtil.Apply(panel.portLabel);
			StyleUtil.Apply(panel.portField);
			StyleUtil.Apply(panel.portEndField);
			StyleUtil.Apply(panel.portRangeCheck);
			StyleUtil.Apply(panel.protocolLabel);
			StyleUtil.Apply(panel.protocolCombo);
			StyleUtil.Apply(panel.transmitTimeLabel);
			StyleUtil.Apply(panel.transmitTimeField);
			StyleUtil.Apply(panel.bitRateLabel);
			StyleUtil.Apply(panel.bitRateField);
			StyleUtil.Apply(panel.directionLabel);
			StyleUtil.Apply(panel.directionCombo);
			StyleUtil.Apply(panel.packetLenLabel);
			StyleUtil.Apply(panel.packetLenField);
			StyleUtil.Apply(panel.windowSizeLabel);
			StyleUtil.Apply(panel.windowSizeField);
			StyleUtil.Apply(panel.segmentSizeLabel);
			StyleUtil.Apply(panel.segmentSizeField);
			StyleUtil.Apply(panel.omitLabel);
			StyleUtil.Apply(panel.omitField);
			StyleUtil.Apply(panel.streamsLabel);
			StyleUtil.Apply(panel.streamsField);
			StyleUtil.Apply(panel.maxThroughputCheck);

			panel.serverIpLabel.setBounds  (10, 20, 200, 20);
			panel.serverHostField.setBounds(210, 20, 200, 20);
			panel.portLabel.setBounds      (10, 45, 200, 20);
			panel.portField.setBounds      (210, 45, 75, 20);
			panel.portRangeCheck.setBounds (295, 45, 150, 20);
			panel.portEndField.setBounds   (450, 45, 75, 20);
			panel.protocolLabel.setBounds  (10, 70, 200, 20);
			panel.protocolCombo.setBounds  (210, 70, 200, 20);
			panel.transmitTimeLabel.setBounds (10, 95, 200, 20);
			panel.transmitTimeField.setBounds (210, 95, 200, 20);
			panel.bitRateLabel.setBounds      (10, 120, 200, 20);
			panel.bitRateField.setBounds      (210, 120, 200, 20);
			panel.directionLabel.setBounds    (10, 145, 200, 20);
			panel.directionCombo.setBounds    (210, 145, 200, 20);
			panel.packetLenLabel.setBounds    (10, 170, 200, 20);
			panel.packetLenField.setBounds    (210, 170, 200, 20);
			panel.windowSizeLabel.setBounds   (10, 195, 200, 20);
			panel.windowSizeField.setBounds   (210, 195, 200, 20);
			panel.segmentSizeLabel.setBounds  (10, 220, 200, 20);
			panel.segmentSizeField.setBounds  (210, 220, 200, 20);
			panel.omitLabel.setBounds         (10, 245, 200, 20);
			panel.omitField.setBounds         (210, 245, 200, 20);
			panel.streamsLabel.setBounds      (10, 270, 200, 20);
			panel.streamsField.setBounds      (210, 270, 200, 20);
			panel.maxThroughputCheck.setBounds (10, 295, 200, 20);

			panel.serverHostField.setToolTipText(Strings.InBoldHtml("IPv4 Address"));
			// The constructor sets both port fields to 5120, while loadTestParams writes 5201 when
			// the saved parameters lack a port.
			panel.portField.setValue(5120L);
			panel.portField.setToolTipText(Strings.InBoldHtml("1 &lt= VALUE &lt= 65535"));
			panel.portRangeCheck.setSelected(false);
			panel.portRangeCheck.setToolTipText("Enables a Port Range to apply incremented port to each DTA in the test");
			panel.portEndField.setValue(5120L);
			// The end port may not be below the start port, and buildTestParams reports that case
			// separately.
			panel.portEndField.setToolTipText(Strings.InBoldHtml("PORT &lt= VALUE &lt= 65535"));
			panel.transmitTimeField.setValue(10L);
			panel.transmitTimeField.setToolTipText(Strings.InBoldHtml("0 &lt= VALUE &lt= 65535"));
			panel.bitRateField.setValue(0L);
			panel.bitRateField.setToolTipText(Strings.InBoldHtml("0 &lt= VALUE &lt= " + intMax));
			panel.packetLenField.setValue(8192L);
			panel.packetLenField.setToolTipText(Strings.InBoldHtml("0 &lt= VALUE &lt= 65535"));
			panel.windowSizeField.setValue(256000L);
			panel.windowSizeField.setToolTipText(Strings.InBoldHtml("0 &lt= VALUE &lt= 1024000"));
			panel.segmentSizeField.setValue(256L);
			panel.segmentSizeField.setToolTipText(Strings.InBoldHtml("1 &lt= VALUE &lt= 9000"));
			// Changing the protocol reruns the window size rule in actionPerformed: window size is
			// editable only for the first protocol entry.
			panel.protocolCombo.addActionListener(panel);
			panel.omitField.setValue(0L);
			panel.omitField.setToolTipText(Strings.InBoldHtml("0 &lt= VALUE &lt= 65535"));
			panel.streamsField.setValue(1L);
			panel.streamsField.setToolTipText(Strings.InBoldHtml("1 &lt= VALUE &lt= 128"));
			// Right-aligned so the checkbox label sits against the end-port field to its right.
			panel.portRangeCheck.setHorizontalAlignment(SwingConstants.RIGHT);
			panel.portRangeCheck.addActionListener(panel);

			//==========================================
			// Basic Data Panel
			//------------------------------------------
			StyleUtil.Apply(panel.estStatsCheck);
			panel.estStatsCheck.setBounds(10, 25, 150, 20);
			panel.estStatsCheck.addActionListener(panel);
			panel.basicDataPanel.add(panel.estStatsCheck);

			StyleUtil.Apply(panel.sampleRateLabel);
			panel.sampleRateLabel.setText("Sample Rate (packets/s)");
			panel.sampleRateLabel.setBounds(20, 50, 177, 20);
			panel.basicDataPanel.add(panel.sampleRateLabel);

			StyleUtil.Apply(panel.sampleRateField);
			panel.sampleRateField.setBounds(225, 50, 80, 20);
			panel.sampleRateField.setValue(10L);
			// Matches the 5 to 10 range checked on save. The field is enabled only while Estimated
			// Stats is ticked.
			panel.sampleRateField.setToolTipText(Strings.InBoldHtml("5 &lt= VALUE &lt= 10"));
			panel.basicDataPanel.add(panel.sampleRateField);

			StyleUtil.Apply(panel.clockSkewLabel);
			panel.clockSkewLabel.setText("Estimate Clock Skew");
			panel.clockSkewLabel.setBounds(360, 50, 145, 20);
			panel.basicDataPanel.add(panel.clockSkewLabel);

			StyleUtil.Apply(panel.clockSkewCombo);
			panel.clockSkewCombo.setBounds(515, 50 , 145, 20);
			// CONTINUOUS is the default, and loadTestParams falls back to it as well.
			panel.clockSkewCombo.setSelectedItem(flowContinuous);
			panel.basicDataPanel.add(panel.clockSkewCombo);

			panel.basicDataPanel.add(panel.dataFlowPanel);
			panel.dataFlowPanel.setBounds(10, 75, 800, 275);

		} catch (Exception ex) { ex.printStackTrace(); }
	} // end constructor


	/**
	 * A test type change swaps the centre panel; other sources update only the widgets that depend
	 * on them. Anything not matched earlier, including the server checkboxes and the HTTP version
	 * combo, ends up in the last branch.
	 */
	@Override
	public void actionPerformed(final ActionEvent ae)
	{
		final Object object = ae.getSource();

		if (object == testTypeCombo) {
			// The previous panel is removed first so that CENTER never holds two test panels.
			if (currentPanel != null)
				remove(currentPanel);
			final int selectedIndex = testTypeCombo.getSelectedIndex();
			final JPanel panel = testPanels[selectedIndex];
			// A type without a panel shows unsupportedPanel and a timeout of 0.
			if (panel == null) {
				this.unsupportedPanel.setPreferredSize(this.getSize());
				add(unsupportedPanel, BorderLayout.CENTER);
				currentPanel = unsupportedPanel;
				timeoutField.setValue(Long.valueOf(0));
			} else {
				add(panel, BorderLayout.CENTER);
				currentPanel = panel;
				// Only set new timeout default values only when the user selects a new testType
				timeoutField.setValue(defaultTimeouts[selectedIndex]);
			}
			// Components were added and removed while the panel may already be showing, so layout
			// and painting are redone explicitly.
			validate();
			repaint();
			// Gives the new panel's widgets their enabled state for the current fieldsEnabled and
			// checkbox values.
			updateFieldStates();
		}
		else if (object == protocolCombo)
		{
			// Only the first protocol entry allows a window size, and the field follows its
			// label's state.
			windowSizeLabel.setEnabled(protocolCombo.getSelectedIndex() == 0);
			windowSizeField.setEnabled(windowSizeLabel.isEnabled());
		}
		else if (object == portRangeCheck) {
			// The end port is editable only while the range box is ticked and fields are enabled.
			portEndField.setEnabled(fieldsEnabled && portRangeCheck.isSelected());
		}
		else if (object == pingHostCheck || object == overrideDnsCheck || object == pingConfigField ||
				object == pingDnsCheck || object == preferredHttpCheck || object == estStatsCheck || object == preferredIpCheck) // Dynamically enable/disable
			updateFieldStates();
		else // serverSponsorCheck, serverIdCheck, httpVersionCombo
			sponsorField.setEnabled(serverSponsorCheck.isSelected());

	}
	/**
	 * Recomputes enabled states across every sub-panel. The blanket EnableComps call comes first
	 * so the specific rules after it can narrow what it turned on. Several widgets take their
	 * state from a label set just before them, so the order of these lines matters.
	 */
	final void updateFieldStates()
	{
		SSEJFrame.EnableComps(this, fieldsEnabled);
		httpVersionCombo.setEnabled(fieldsEnabled && preferredHttpCheck.isSelected());
		ipVersionCombo.setEnabled(fieldsEnabled && preferredIpCheck.isSelected());
		// A non-automated voice call needs delay, topic and role. buildTestParams reads them only
		// in that case, so they are enabled only then.
		delayLabel.setEnabled(fieldsEnabled && ! automatedCheck.isSelected());
		delayField.setEnabled(delayLabel.isEnabled());
		patternRoleLabel.setEnabled(delayLabel.isEnabled());
		topicLabel.setEnabled(delayLabel.isEnabled());
		topicField.setEnabled(delayLabel.isEnabled());
		terminatorRadio.setEnabled(delayLabel.isEnabled());
		originatorRadio.setEnabled(delayLabel.isEnabled());
		// The listener is told after the voice fields are set but before the remaining rules below
		// run.
		if (listener != null)
			listener.actionPerformed(enableFieldsEvent);
		portEndField.setEnabled(fieldsEnabled && portRangeCheck.isSelected());

		// If the user has selected to ping the hostname then the MaxHopsField can't be edited.
		if (pingHostCheck.isSelected())
			maxHopsField.setValue(30L);
		// While Ping Host is ticked, max hops is held at 30 and cannot be edited.
		maxHopsLabel.setEnabled(! pingHostCheck.isSelected());
		maxHopsField.setEnabled(maxHopsLabel.isEnabled());

		dnsOverrideField.setEnabled(overrideDnsCheck.isSelected());

		// Enable the ping fields only if we have something to ping.
		// Something like PingHost/PingDns or PingConfig
		final String pingConfig = pingConfigField.getText();
		// For example, with both boxes clear and the config "10", doPing is true and the ping
		// interval and count widgets are enabled. With an empty config it is false.
		final boolean doPing = pingHostCheck.isSelected() || pingDnsCheck.isSelected() || (pingConfig != null && ! pingConfig.isEmpty());

		pingIntervalLabel.setEnabled(doPing);
		pingIntervalCombo.setEnabled(pingIntervalLabel.isEnabled());
		pingCountLabel.setEnabled(doPing);
		pingCountField.setEnabled(pingCountLabel.isEnabled());

		windowSizeLabel.setEnabled(protocolCombo.getSelectedIndex() == 0);
		windowSizeField.setEnabled(windowSizeLabel.isEnabled());

		estStatsCheck.setEnabled(fieldsEnabled);
		// Sample rate and clock skew are editable only when Estimated Stats is both enabled and
		// ticked. buildTestParams reads them under the same condition.
		sampleRateLabel.setEnabled(estStatsCheck.isEnabled() && estStatsCheck.isSelected());
		sampleRateField.setEnabled(sampleRateLabel.isEnabled());
		clockSkewLabel.setEnabled(sampleRateLabel.isEnabled());
		clockSkewCombo.setEnabled(sampleRateLabel.isEnabled());

		// The data flow panel keeps its own editable flag, which is refreshed here.
		dataFlowPanel.editable = fieldsEnabled;
		dataFlowPanel.refreshEnabledState();
	}

	/**
	 * Load the test params into the display.
	 * @param tp the parameters
	 */
	final void loadTestParams(final DtaTcInfo tp)
	{
		// Selecting the test type fires the combo's action event, so the centre panel is swapped
		// and the timeout set to the type default before the branches below overwrite it. Fields
		// belonging to other test types are left as they were.
		testParams.copyFrom(tp);

		testTypeCombo.setSelectedItem(testParams.testCase);
		final Map<String,String> map = testParams.getParameters();
		// Each branch uses this saved timeout when present and its own default otherwise.
		final Long timeout = DataUtil.GetLong(map.get("Timeout"));
		final String testType = testParams.testCase;

		if ("mobile_info".equals(testType)) {
			timeoutField.setValue(timeout != null ? timeout : Long.valueOf(15));
		}
		else if ("video".equals(testType)) {
			// Video Test Params
			timeoutField.setValue(timeout != null? timeout : Long.valueOf(150));
			// A missing URL leaves the field showing its previous text.
			String s = DataUtil.GetString(map.get("VidUrl"));
			Long n;
			if (s != null) videoUrlField.setValue(s);
			n = DataUtil.GetLong(map.get("VidTime"));
			if (n == null) videoTimeField.setValue(0L);
			else         videoTimeField.setValue(n);
		}
		else if ("ping".equals(testType)) {
			/* Index will be assigned by model as row is added. */
			pingHostList.table.model.rows.clear();
			timeoutField.setValue(timeout != null ? timeout : Long.valueOf(60));
			// Hosts are read from Host1 to HostN, where N is HostCnt. A missing HostK is skipped,
			// so HostCnt 3 with no Host2 gives two rows. A missing or zero HostCnt leaves the list
			// empty.
			Long n = DataUtil.GetLong(map.get("HostCnt"));
			String s;
			if (n != null && n > 0) {
				for (int index = 1;index <= n; index++) {
					if ((s = DataUtil.GetString(map.get("Host" + index))) != null)
						pingHostList.table.model.rows.add(new String[] {s});
				}
			}
			n = DataUtil.GetLong(map.get("PingCnt"));
			pingCountField2.setValue(n != null ? n : 10L);
			n = DataUtil.GetLong(map.get("PingIntrvl"));
			// Stored in milliseconds and turned back into a combo index: "500" selects index 5,
			// matching the entries built in the static block.
			pingIntervalCombo2.setSelectedIndex(n != null ? n.intValue() / 100 : 0);
			s = map.get("PingIpVersion");
			// The key's presence ticks the checkbox. "ipv6" selects IPv6, and any other value, or
			// no value, selects IPv4.
			preferredIpCheck.setSelected(s != null);
			if (s == null)
				s = ipv4Option.value;
			ipVersionCombo.setSelectedItem(ipv6Option.value.equals(s) ? ipv6Option : ipv4Option);
		}
		else if ("speedtest".equals(testType)) {
			timeoutField.setValue(timeout != null ? timeout : Long.valueOf(90));
			String s;
			// The checkboxes are only ever set here, never cleared, so a missing key leaves each
			// box as it was.
			if ((s = DataUtil.GetString(map.get("StServerSponsor"))) != null) {
				serverSponsorCheck.setSelected(true);
				sponsorField.setValue(s);
			}
			Long n;
			if ((n = DataUtil.GetLong(map.get("StServerId"))) != null) {
				serverIdCheck.setSelected(true);
				serverIdField.setValue(n);
			}
		}
		else if ("http".equals(testType)) {
			httpHostList.table.model.rows.clear();
			timeoutField.setValue(timeout != null ? timeout : Long.valueOf(60));
			// Uses the same Host1..HostN scheme as the ping list, plus HostMethodK for each row. A
			// missing method becomes "GET".
			Long n = DataUtil.GetLong(map.get("HostCnt"));
			String m;
			if (n != null && n > 0) {
				for (int index = 1;index <= n; index++) {
					final String host = DataUtil.GetString(map.get("Host" + index));
					m = DataUtil.GetString(map.get("HostMethod" + index));
					if (host != null)
						httpHostList.table.model.rows.add(new String[] {m != null ? m :"GET", host});
				}
			}
			String s;
			// The presence of Version ticks the checkbox. Only "HTTP2" or "HTTP3" override the
			// HTTP1 default.
			s = DataUtil.GetString(map.get("Version"));
			preferredHttpCheck.setSelected(s != null);
			httpVersionCombo.setSelectedItem("HTTP1");
			if (s != null && ("HTTP2".equals(s) || "HTTP3".equals(s)))
				httpVersionCombo.setSelectedItem(s);
		}
		else if ("latency".equals(testType)) {
			timeoutField.setValue(timeout != null ? timeout : Long.valueOf(60));
			String s;
			Long n;
			if ((s = DataUtil.GetString(map.get("TrServer"))) != null)
				hostField.setValue(s);
			n = DataUtil.GetLong(map.get("TrMaxHops"));
			// A value of 0, or no value, becomes 30.
			if (n == null || n == 0)
				maxHopsField.setValue(30L);
			else
				maxHopsField.setValue(n);
			s = DataUtil.GetString(map.get("TrPingConfig"));
			// If we have a config, split it back into components
			String[] components;
			pingHostCheck.setSelected(false);
			pingDnsCheck.setSelected(false);
			pingConfigField.setValue("");
			if (s != null && (components = s.split(";")).length > 0) {
				pingDnsCheck.setSelected("0".equals(components[0]));
				if (components.length >= 2)
					pingHostCheck.setSelected("30".equals(components[1]));
				if (components.length >= 3) {
					String[] cfgs = new String[components.length - 2];
					System.arraycopy(components, 2, cfgs, 0, components.length -2);
					pingConfigField.setValue(String.join(";", cfgs));
				}
			}
			// Applies the same rule as updateFieldStates: pinging the host pins max hops at 30.
			if (pingHostCheck.isSelected())
				maxHopsField.setValue(30L);
			n = DataUtil.GetLong(map.get("PingCnt"));
			pingCountField.setValue(n != null ? n : 10L);
			n = DataUtil.GetLong(map.get("PingIntrvl"));
			// Uses the same /100 mapping as the ping test.
			pingIntervalCombo.setSelectedIndex(n != null ? n.intValue() / 100 : 0);

			// A saved TrDns ticks Override DNS and fills the field; otherwise both are cleared.
			if ((s = DataUtil.GetString(map.get("TrDns"))) != null) {
				overrideDnsCheck.setSelected(true);
				dnsOverrideField.setValue(s);
			}
			else {
				overrideDnsCheck.setSelected(false);
				dnsOverrideField.setValue("");
			}

			s = DataUtil.GetString(map.get("TrTraceType"));
			dnsRecordTypeCombo.setSelectedItem(dnsTypeA); /* Default in case of failure */
			// Only "a" or "aaaa" changes the selection; any other value keeps the A default.
			if (s != null) {
				if (dnsTypeA.value.equals(s))
					dnsRecordTypeCombo.setSelectedItem(dnsTypeA);
				else if (dnsTypeAaaa.value.equals(s))
					dnsRecordTypeCombo.setSelectedItem(dnsTypeAaaa);
			}
		}
		else if ("dns".equals(testType)) {
			timeoutField.setValue(timeout != null ? timeout : Long.valueOf(60));
			final String s = DataUtil.GetString(map.get("DnsHostname"));
			if (s != null) dnsHostField.setValue(s);
		}
		else if ("voice_call".equals(testType)) {
			timeoutField.setValue(timeout != null ? timeout : Long.valueOf(60));
			String s;
			if ((s = DataUtil.GetString(map.get("VoiceNum"))) != null)
				phoneField.setValue(s);
			// Automated is ticked only for a value equal to DataUtil.TRUE, and a missing key
			// leaves the box unchanged.
			if ((s = DataUtil.GetString(map.get("VoiceAuto"))) != null)
				automatedCheck.setSelected(DataUtil.TRUE.equals(s));
			if ((s = DataUtil.GetString(map.get("VoiceRole"))) != null) {
				// "T" selects Terminator; any other value selects Originator.
				terminatorRadio.setSelected("T".equals(s));
				originatorRadio.setSelected(! terminatorRadio.isSelected());
			}
			if ((s = DataUtil.GetString(map.get("VoiceTopic"))) != null)
				topicField.setValue(s);
			Long n;
			if ((n = DataUtil.GetLong(map.get("VoiceDuration"))) != null)
				durationField.setValue(n);
			if ((n = DataUtil.GetLong(map.get("VoiceDelay"))) != null)
				delayField.setValue(n);
		}
		else if ("iperf".equals(testType)) {
			timeoutField.setValue(timeout != null ? timeout : Long.valueOf(60));
			String s;
			if ((s = DataUtil.GetString(map.get("BwServer"))) != null)
				serverHostField.setValue(s);
			Long n;
			// A missing port falls back to 5201.
			if ((n = DataUtil.GetLong(map.get("BwPort"))) != null)
				portField.setValue(n);
			else
				portField.setValue(5201L);
			// A positive BwPortEnd ticks the range box and shows that end port. A value of 0, or
			// no value, clears the box and shows 5201.
			if ((n = DataUtil.GetLong(map.get("BwPortEnd"))) != null) {
				portRangeCheck.setSelected(n > 0);
				if (n > 0)
					portEndField.setValue(n);
				else
					portEndField.setValue(5201L);
			}
			else {
				portRangeCheck.setSelected(false);
				portEndField.setValue(5201L);
			}
			// BwProto and BwDir are stored as combo indexes, so they are restored by position.
			// JComboBox.setSelectedIndex throws IllegalArgumentException for an index outside the
			// list.
			if ((n = DataUtil.GetLong(map.get("BwProto"))) != null)
				protocolCombo.setSelectedIndex(n.intValue());
			if ((n = DataUtil.GetLong(map.get("BwTransTime"))) != null)
				transmitTimeField.setValue(n);
			else
				transmitTimeField.setValue(10L);
			if ((n = DataUtil.GetLong(map.get("BwBitrate"))) != null)
				bitRateField.setValue(n);
			else
				bitRateField.setValue(0L);
			if ((n = DataUtil.GetLong(map.get("BwDir"))) != null)
				directionCombo.setSelectedIndex(n.intValue());
			if ((n = DataUtil.GetLong(map.get("BwLen"))) != null)
				packetLenField.setValue(n);
			else
				packetLenField.setValue(8192L);
			if ((n = DataUtil.GetLong(map.get("BwWinSize"))) != null)
				windowSizeField.setValue(n);
			else
				windowSizeField.setValue(256000L);
			if ((n = DataUtil.GetLong(map.get("BwSegSize"))) != null)
				segmentSizeField.setValue(n);
			else
				segmentSizeField.setValue(256L);
			// Reapplied here because the protocol selection may have changed just above.
			windowSizeLabel.setEnabled(protocolCombo.getSelectedIndex() == 0); //Set window size editability
			windowSizeField.setEnabled(windowSizeLabel.isEnabled());

			if ((n = DataUtil.GetLong(map.get("Omit"))) != null)
				omitField.setValue(n);
			else
				omitField.setValue(0L);
			if ((n = DataUtil.GetLong(map.get("Streams"))) != null)
				streamsField.setValue(n);
			else
				streamsField.setValue(1L);
			if ((s = DataUtil.GetString(map.get("MaxThruput"))) != null)
				maxThroughputCheck.setSelected(DataUtil.TRUE.equals(s));
		}
		else if ("basic_data".equals(testType)) {
			// Old flows are cleared before the saved ones are added.
			dataFlowPanel.clearFlows();

			timeoutField.setValue(timeout != null ? timeout : Long.valueOf(60));
			String s = DataUtil.GetString(map.get("FlowEstStatsEn"));
			// The box is ticked only for a value equal to DataUtil.TRUE.
			estStatsCheck.setSelected(s != null && DataUtil.TRUE.equals(s));

			Long n;
			if ((n = DataUtil.GetLong(map.get("FlowSampleRate"))) != null){
				sampleRateField.setValue(n);
			} else {
				sampleRateField.setValue(10L);
			}

			s = DataUtil.GetString(map.get("FlowEstClockSkew"));
			// Stays CONTINUOUS unless the saved value is "0".
			clockSkewCombo.setSelectedItem(flowContinuous);
			if (s != null && flowOnce.value.equals(s)) {
				clockSkewCombo.setSelectedItem(flowOnce);
			}

			// Flows come from Flow1..FlowN. With FlowCnt missing or not positive, a single default
			// flow is added instead.
			n = DataUtil.GetLong(map.get("FlowCnt"));
			if (n != null && n > 0) {
				for (int index = 1;index <= n; index++) {
					if ((s = DataUtil.GetString(map.get("Flow" + index))) != null)
						dataFlowPanel.addFlow(s);
				}
			} else {
				dataFlowPanel.addDefaultFlow();
			}
		}
	}

	/**
	 * Returns null on success, or the first error message. tp.testCase is set to the selected type
	 * even if a later check fails, but tp's parameter map is replaced only at the end, after every
	 * check has passed.
	 */
	final String buildTestParams(final DtaTcInfo tp)
	{
		// Return null if OK otherwise an error message indicating the problem.
		String msg;
		String url;
		Long longValue;
		String stringValue;

		// Committing first makes the typed text the field's value, so the range check reads what
		// the user sees.
		commitField(timeoutField);
		try {
			timeoutField.getGTEandLTE("Timeout", Long.valueOf(0), Long.valueOf(65535));
		} catch (ValidationException ex) { return ex.getMessage(); }

		final Map<String, String> map = new HashMap<String, String>();

		// The type string saved here is the same one loadTestParams later selects back in the
		// combo.
		tp.testCase = testTypeCombo.getItemAt(testTypeCombo.getSelectedIndex());
		// The timeout is stored for every test type, as a decimal string of seconds.
		map.put("Timeout", String.valueOf(timeoutField.getLong()));

		final String testType = tp.testCase;
		if ("mobile_info".equals(testType)) {
			// Nothing to do
		}
		else if ("video".equals(testType)) {
			commitField(videoUrlField);
			// An empty URL is reported as missing; a present one must still parse as an http or
			// https URL.
			if ((url = videoUrlField.getString()) == null || url.isEmpty()) {
				videoUrlField.requestFocus();
				return "Video URL is missing";
			}
			else if (!isValidUrl(url)) {
				return "Video URL is invalid";
			}
			commitField(videoTimeField);
			try {
				longValue = Long.valueOf(0);
				longValue = videoTimeField.getGTEandLTE("Video Time (s)", Long.valueOf(0), Long.valueOf(65535));
			} catch (ValidationException ex) { return ex.getMessage(); }
			map.put("VidUrl", String.valueOf(url));
			map.put("VidTime", String.valueOf(longValue));
		}
		else if ("ping".equals(testType)) {
			commitField(pingCountField2);
			try {
				// The ping count must be 10 to 100, and the value is kept for PingCnt.
				longValue = pingCountField2.getGTEandLTE("Ping Count", Long.valueOf(10), Long.valueOf(100));
			} catch (ValidationException ex) { return ex.getMessage(); }
			// Validate the table of hosts.
			if ((msg = pingHostList.table.getValidationError()) != null)
				return msg;
			// Save all the values.
			map.put("HostCnt", String.valueOf(pingHostList.table.model.rows.size()));
			// Host numbering is 1-based. cols[0] is the hostname because the ping list has no
			// method column.
			int index = 1;
			for (final String[] cols : pingHostList.table.model.rows)
				map.put("Host" + index++, cols[0]);
			map.put("PingCnt", String.valueOf(longValue));
			final NVPair intervalNv = (NVPair)pingIntervalCombo2.getSelectedItem();
			// Stored as the NVPair value in milliseconds, for example "300".
			map.put("PingIntrvl", intervalNv.value);
			// PingIpVersion is written only while the preference is ticked. loadTestParams ticks
			// the box exactly when the key is present, so the setting round-trips.
			if (preferredIpCheck.isSelected())
				map.put("PingIpVersion", ((NVPair) ipVersionCombo.getSelectedItem()).value);
		}
		else if ("speedtest".equals(testType)) {
			commitField(sponsorField);
			// The sponsor must be 1 to 128 characters and is saved only while its checkbox is
			// ticked.
			if (serverSponsorCheck.isSelected()) {
				if ((stringValue = sponsorField.getString()) == null || stringValue.length() == 0 || stringValue.length() > 128)
					return "Sponsor is must be 1 to 128 characters";
				map.put("StServerSponsor", stringValue);
			}
			if (serverIdCheck.isSelected()) {
				commitField(serverIdField);
				// An empty ID field leaves getLong null, which is reported as an error.
				if (serverIdField.getLong() == null)
					return "Server ID must be 1 to 5 digits";
				map.put("StServerId", String.valueOf(serverIdField.getLong()));
			}
		}
		else if ("http".equals(testType)) {
			//Validate URLs
			if ((msg = httpHostList.table.getValidationError()) != null)
				return msg;
			// Build list of URLs
			map.put("HostCnt", String.valueOf(httpHostList.table.model.rows.size()));
			// Each row holds {method, host}. Rows are numbered from 1 in keys and messages, so the
			// second row yields Host2 and HostMethod2, and a bad URL there returns "Invalid
			// URL(2): ...".
			String[] httpHostItem;
			int i = 1;
			for (final String[] row : httpHostList.table.model.rows) {
				// Beyond the length check in getValidationError, each URL must parse with a
				// protocol that starts with "http".
				if (!isValidUrl((httpHostItem = row)[1]))
					return "Invalid URL(" + i + "): " + httpHostItem[1];
				map.put("Host" + i, httpHostItem[1]);
				if (!HostList.GET.equals(httpHostItem[0]) && !HostList.HEAD.equals(httpHostItem[0]) &&
						!HostList.DOWNLOAD.equals(httpHostItem[0]) && !HostList.CIPA.equals(httpHostItem[0])) {
					return "Invalid URL Method(" + i + "): " + httpHostItem[0];
				}
				map.put("HostMethod" + i, httpHostItem[0]);
				i++;
			}
			// Version is written only while the preference is ticked.
			if (preferredHttpCheck.isSelected())
				map.put("Version", (String) httpVersionCombo.getSelectedItem());
		}
		else if ("latency".equals(testType)) {
			// Commit the edited values before validating them.
			commitField(maxHopsField);
			commitField(hostField);
			commitField(pingConfigField);
			commitField(dnsOverrideField);

			// The ping count range is checked even when nothing is set to be pinged.
			commitField(pingCountField);
			final Long pingCount;
			try {
				pingCount = pingCountField.getGTEandLTE("Ping Count", Long.valueOf(10), Long.valueOf(100));
			} catch (ValidationException ex) { return ex.getMessage(); }
			try {
				maxHopsField.getGTEandLTE("Max Hops", Long.valueOf(1), Long.valueOf(30));
			} catch (ValidationException ex) { return ex.getMessage(); }

			// Now check all the values and if they are OK, save them.
			if (! validateField(hostField))
				return "Hostname is an invalid Hostname or IP Address";
			// Saved as typed; validateField checked only its length.
			map.put("TrServer", hostField.getString());

			try {
				// A positive max hops value is saved as TrMaxHops.
				if ((longValue = maxHopsField.getGTEandLTE("Max Hops", Long.valueOf(0), Long.valueOf(30))) > 0)
					map.put("TrMaxHops", String.valueOf(longValue));
			} catch (ValidationException ex) { return ex.getMessage(); }

			// If the we configure anything to be pinged then add it to be sent.
			stringValue = pingConfigField.getString();
			// Hop indexes in the config may not exceed the current max hops value.
			if (! isValidPingConfig(stringValue, maxHopsField.getLong()))
				return "Ping Config is invalid";
			// For example, Ping DNS ticked, Ping Host clear and config "10" give "0;;10". With
			// nothing chosen the string is ";;", which is not sent, and neither are PingCnt and
			// PingIntrvl.
			String pingConfig = "";
			if (pingDnsCheck.isSelected()) pingConfig += "0";
			pingConfig += ";";
			if (pingHostCheck.isSelected()) pingConfig += "30";
			pingConfig += ";" + pingConfigField.getString();
			if (! ";;".equals(pingConfig)) {
				map.put("TrPingConfig", pingConfig);
				map.put("PingCnt", String.valueOf(pingCount));
				final NVPair intervalNv = (NVPair)pingIntervalCombo.getSelectedItem();
				map.put("PingIntrvl", intervalNv.value);
			}

			// If the user selected to override the DNS server that will be used save it
			if (overrideDnsCheck.isSelected()) {
				stringValue = dnsOverrideField.getString();
				// Accepts up to four semicolon-separated IP addresses.
				if (! isValidOverrideDns(stringValue))
					return "Override DNS is invalid";
				map.put("TrDns", stringValue);
			}

			stringValue = ((NVPair)dnsRecordTypeCombo.getSelectedItem()).value;
			// Only "a" or "aaaa" is saved.
			if (dnsTypeA.value.equals(stringValue) || dnsTypeAaaa.value.equals(stringValue))
				map.put("TrTraceType", stringValue);
		}
		// DNS Test
		else if ("dns".equals(testType)) {
			commitField(dnsHostField);
			// Only the length is checked here: 1 to 128 characters.
			if (! validateField(dnsHostField))
				return "Server is an invalid Hostname";
			map.put("DnsHostname", dnsHostField.getString());
		}
		// Voice Call Test
		else if ("voice_call".equals(testType)) {
			commitField(phoneField);
			commitField(durationField);
			commitField(delayField);
			commitField(topicField);

			// Any ValidationException in this block returns its message unchanged. The phone check
			// allows only digits and '+', and an empty string also matches [+0-9]*.
			try {
				// Check to see if we got any number
				if ((stringValue = phoneField.getString()) == null || !stringValue.matches("[+0-9]*")) {
					phoneField.requestFocus();
					return "Invalid Phone Number";
				}

				map.put("VoiceNum", stringValue);
				// A duration is required in every case, from 1 to 65535 seconds.
				longValue = durationField.getGTEandLTE("Duration (s)", 1L, 65535L);
				map.put("VoiceDuration", String.valueOf(longValue));

				// Delay, topic and role are required only for a non-automated call, matching the
				// fields that updateFieldStates enables.
				if (!automatedCheck.isSelected()) {
					longValue = delayField.getGTEandLTE("Delay (s)", 1L, 65535L);
					map.put("VoiceDelay", String.valueOf(longValue));
					// Look at the Topic (a String) to see if we have something or are we empty
					if ((stringValue = topicField.getString()) == null || stringValue.length() == 0) {
						topicField.requestFocus();
						return "Invalid Topic";
					}
					map.put("VoiceTopic", stringValue);
					map.put("VoiceRole", originatorRadio.isSelected() ? "O" : "T");
				}
				map.put("VoiceAuto", String.valueOf(automatedCheck.isSelected()));
			} catch (ValidationException ex) { return ex.getMessage(); }

		}
		// Bandwidth (iPerf)Test
		else if ("iperf".equals(testType)) {
			// Every field is committed before any check, so each check below reads the text the
			// user last typed.
			commitField(serverHostField);
			commitField(portField);
			commitField(portEndField);
			commitField(bitRateField);
			commitField(transmitTimeField);
			commitField(packetLenField);
			commitField(windowSizeField);
			commitField(segmentSizeField);
			commitField(omitField);
			commitField(streamsField);

			if (! validateField(serverHostField))
				return "Server is an invalid Hostname";
			map.put("BwServer", serverHostField.getString());
			try {
				// Every range failure in this block is returned with the prefix "iPerf - ".
				longValue = portField.getGTEandLTE("Port", 1L, 65535L);
				map.put("BwPort", String.valueOf(longValue));
				if (portRangeCheck.isSelected()) {
					final Long portEnd = portEndField.getGTEandLTE("Port", 1L, 65535L);
					// For example, start 5201 with end 5200 is rejected, while 5201 to 5201 is
					// accepted.
					if (portEnd < longValue)
						return Strings.GTE("iPerf - Ending Port", "Starting Port");
					map.put("BwPortEnd", String.valueOf(portEnd));
				}
				// Protocol and direction are saved as combo indexes, which loadTestParams restores
				// by position.
				map.put("BwProto", String.valueOf(protocolCombo.getSelectedIndex()));
				longValue = transmitTimeField.getGTEandLTE("Duration (s)", 0L, 65535L);
				map.put("BwTransTime", String.valueOf(longValue));
				longValue = bitRateField.getGTEandLTE("Bit Rate (bps)", 0L, intMax);
				map.put("BwBitrate", String.valueOf(longValue));
				map.put("BwDir", String.valueOf(directionCombo.getSelectedIndex()));
				longValue = packetLenField.getGTEandLTE("Packet Length (bytes)", 0L, 65535L);
				map.put("BwLen", String.valueOf(longValue));
				longValue = windowSizeField.getGTEandLTE("Window Size (bytes)", 0L, 1024000L);
				map.put("BwWinSize", String.valueOf(longValue));
				longValue = segmentSizeField.getGTEandLTE("Segment Size (bytes)", 0L, LongTextField.MAX_UINT32);
				map.put("BwSegSize", String.valueOf(longValue));
				longValue = omitField.getGTEandLTE("Omit (s)", 0L, 65535L);
				map.put("Omit", String.valueOf(longValue));
				longValue = streamsField.getGTEandLTE("Streams", 1L, 128L);
				map.put("Streams", String.valueOf(longValue));
				map.put("MaxThruput", String.valueOf(maxThroughputCheck.isSelected()));
			} catch (ValidationException ex) { return "iPerf - " + ex.getMessage(); }
		}
		// Basic Data Flows Test
		else if ("basic_data".equals(testType)) {
			// FlowEstStatsEn is always saved; sample rate and clock skew are saved only when it is
			// ticked.
			map.put("FlowEstStatsEn", String.valueOf(estStatsCheck.isSelected()));
			if(estStatsCheck.isSelected()){
				commitField(sampleRateField);
				try{
					longValue = sampleRateField.getGTEandLTE("Sample Rate (packets/s)", 5L, 10L);
					map.put("FlowSampleRate", String.valueOf(longValue));
				} catch (ValidationException ex){
					return "Data Flow - " + ex.getMessage();
				}
				// Only the values "0" and "1" are saved.
				final NVPair clockSkewNv = (NVPair)clockSkewCombo.getSelectedItem();
				if (flowOnce.value.equals(clockSkewNv.value) || flowContinuous.value.equals(clockSkewNv.value))
					map.put("FlowEstClockSkew", clockSkewNv.value);
			}

			//Validate flows
			if ((msg = dataFlowPanel.table.validateRows()) != null)
				return msg;

			// Flows are numbered Flow1..FlowN, the same scheme loadTestParams reads back.
			map.put("FlowCnt", String.valueOf(dataFlowPanel.getFlowCount()));
			int i = 1;
			for (final String flow:dataFlowPanel.getFlows()) {
				map.put("Flow" + i++, flow);
			}
		}
		// Unsupported test type: let the validation fail so the user knows about it.
		else {
			// A type with no branch is reported as unsupported, and tp's parameters are left
			// untouched.
			return "Test Type " + testType + " is not supported";
		}

		// Reached only after every check has passed, so tp never holds a partial map.
		tp.getParameters().clear();
		tp.getParameters().putAll(map);
		return null;
	} // End Test Params


	// ---------------------------------------------------------------------------------------------------------------------
	// Misc Methods
	// ---------------------------------------------------------------------------------------------------------------------

	private static void commitField(final JFormattedTextField field)
	{
		// On a ParseException the field keeps its last committed value, and the caller's later
		// check reads that value.
		try {
			field.commitEdit();
		} catch (ParseException e) {} // ignore if we have a problem it will be captured in the validate call
	}

	private static boolean isValidUrl(final String candidate)
	{
		try {
			URL url = new URL(candidate);
			String protocol = url.getProtocol();
			if (!protocol.startsWith("http")) {
				return false;
			}
		} catch (MalformedURLException ex) { ex.printStackTrace(); return false; }
		return true;
	}

	private boolean validateField(final JTextField field)
	{
		// Reads the raw text rather than the committed value, and on failure moves focus to the
		// field so the user lands on it.
		if (! isValidHostname(field.getText())) {
			field.requestFocus();
			return false; // Return false if invalid
		}
		return true;
	}


	/**
	 * Checks that the supplied hostname or IP address is between 1 and 128 characters long.
	 *
	 * @param host the hostname
	 * @return true if the supplied hostname or IP address is acceptable, false if it is not
	 */
	public static boolean isValidHostname(final String host)
	{
		// Only the length is tested: any 128-character string passes and a 129-character one
		// fails.
		if (host == null || host.length() == 0 || host.length() > 128)
			return false;
		return true;
	}


	/**
	 * Validates the supplied DNS IPv4/IPv6 Addresses used to override the DNS Servers the Traceroute test uses.
	 * Up to 4 addresses separated by a semi-colon(;) are allowed and each one must be a valid IP address.
	 *
	 * @param dnsOverride the DNS Addresses
	 * @return true if the IP addresses are valid, false otherwise
	 */
	private static boolean isValidOverrideDns(final String dnsOverride)
	{
		String dns, error;
		String[] dnsOverrides;

		if (dnsOverride == null || dnsOverride.length() == 0)
			return false;
		// Iterate over list of Override Dns Address
		// Use String.split with regex
		dnsOverrides = dnsOverride.split(";");
		if (dnsOverrides.length > 4)
			return false;
		for (int index = 0; index < dnsOverrides.length; index++) {
			dns = dnsOverrides[index];
			if (dns == null || dns.length() == 0) return false;
			if ((error = IpAddressUtil.Validate(dns)) != null)
				return false;
		}
		return true;
	}

	/**
	 * Validates the supplied Ping Config used.
	 * Supports multiple ping configs separated by ;
	 * A ping configuration can be either an IP{count}
	 * or HopIndex (also serves as count)
	 * e.g. 66.0.0.0{2}; fd00:20::{1}; 10
	 * @param pingConfig the ping configuration, empty means nothing to ping
	 * @param maxHops the highest allowed hop index
	 * @return boolean to indicate valid or not
	 */
	private static boolean isValidPingConfig(String pingConfig, Long maxHops) {
		String[] pingConfigs;
		int openCurlyBracketIndex;
		int pingHopValue;
		String subString;

		if (pingConfig == null || pingConfig.length() == 0)
			return true;
		if (pingConfig.length() > 128)
			return false;
		// Iterate over list of pingConfig Address
		// Use String.split with regex
		pingConfigs = pingConfig.split(";");
		for (int index = 0; index < pingConfigs.length; index++) {
			/** Pattern of Regex:
			* ([1-9]|[1-2][0-9]) minimum value of 1 and single or 2 digit max value
			*/
			if (pingConfigs[index].matches("([1-9]|[1-2][0-9])")) {
				try{
					pingHopValue = Integer.parseInt(pingConfigs[index]);
					if (pingHopValue > maxHops)
						return false;
				}catch (Exception e){
					// A value matching the pattern is always a number
				}
			}else{
				// Only the part before the first '{' is validated; the count inside the braces
				// isn't examined here.
				openCurlyBracketIndex = pingConfigs[index].indexOf("{");
				if (openCurlyBracketIndex == -1)
					return false;
				subString = pingConfigs[index].substring(0, openCurlyBracketIndex);
				if((IpAddressUtil.Validate(subString) != null)){
					return false;
				}
			}
		}
		return true;
	}
}
