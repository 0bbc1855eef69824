/*
 * Lets the user choose which test case scripts are shown, either one row per instance or one row
 * per type, with a checkbox column backed by a boolean array. The constructor snapshots the
 * caller's scriptSelected, builds rows for the current filter mode, and lays out a label, Show All
 * and Show None buttons and the table. Edits change only the model's array until applyFilter
 * copies them into scriptSelected and reports whether anything differs from the snapshot. The
 * filter mode must be the same when applyFilter runs as when the panel was built, since rows map
 * to instances or types by that mode.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public final class RunFilterPanel extends JPanel implements ActionListener {

	private final BorderLayout layout = new BorderLayout();
	private final JScrollPane scrollPane = new SSEJScrollPane();
	private final JPanel controlPanel = new JPanel();

	private final JLabel messageLabel = new JLabel();
	private final JButton showAllButton = new JButton("Show All");
	private final JButton showNoneButton = new JButton("Show None");

	private final ParamTableManager config;

	private final FilterTableModel tableModel;
	/**
	 * Snapshot taken before any edits so applyFilter can tell whether the user changed anything.
	 */
	private final boolean[] originalSelection;
	private final JTable table;

	public RunFilterPanel(ParamTableManager config) {
		super();
		this.config = config;
		originalSelection = Arrays.copyOf(config.scriptSelected, config.scriptSelected.length);

		ArrayList<String> labels = new ArrayList<String>();
		// Stays empty when the filter mode is neither instance nor type, giving a table with no
		// rows.
		boolean[] selected = {};

		if ("Filter by Instance" == config.filterModel.getSelectedItem()) {
			labels.addAll(config.labels);
			// Copied so that ticking rows alters neither the snapshot nor config until applyFilter
			// runs.
			selected = Arrays.copyOf(originalSelection, originalSelection.length);
		} else if ("Filter by Type" == config.filterModel.getSelectedItem()) {
			labels.addAll(config.scriptsByType.keySet());
			selected = new boolean[labels.size()];
			// A type is shown if any of its instances is shown
			for (int i= 0; i < labels.size(); i++) {
				String type = labels.get(i);
				for (Integer j : config.scriptsByType.get(type)) {
					if (config.scriptSelected[j]) {
						selected[i] = true;
						break;
					}
				}
			}
		}

		tableModel = new FilterTableModel(labels, selected);
		table = new JTable(tableModel);
		try {
			setPreferredSize(new Dimension(350, 300));
			setLayout(layout);
			add(scrollPane, BorderLayout.CENTER);
			add(controlPanel, BorderLayout.NORTH);

			// Null layout, so each child is placed by its setBounds call below.
			controlPanel.setLayout(null);
			controlPanel.setPreferredSize(new Dimension(350, 50));

			messageLabel.setText("Select test case instances or test case types to view");
			controlPanel.add(messageLabel);
			messageLabel.setBounds(5, 0, 300, 20);

			controlPanel.add(showAllButton);
			controlPanel.add(showNoneButton);
			showAllButton.setBounds(5, 25, 85, 20);
			showNoneButton.setBounds(90, 25, 85, 20);


			StyleUtil.Apply(messageLabel);
			StyleUtil.Apply(showAllButton);
			StyleUtil.Apply(showNoneButton);

			showAllButton.addActionListener(this);
			showNoneButton.addActionListener(this);

			table.getColumnModel().getColumn(0).setMaxWidth(55);
			table.getColumnModel().getColumn(0).setPreferredWidth(45);
			table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// user clicked on row
					int selRow = table.getSelectedRow();
					if (selRow >= 0) {
						repaint();
					}
				}
			});

			// Preselects the first row only when there is one, since an empty table has no row 0.
			if (tableModel.getRowCount() > 0)
				table.getSelectionModel().setSelectionInterval(0, 0);

			scrollPane.getViewport().add(table);

			// Help on F1 / Control F1

			AbstractAction helpAction = new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					MainMenu.getMainMenu().loadWebPage("help/start/howto/testrpt/rptfilters.htm", "_blank");
				}
			};
			// WHEN_IN_FOCUSED_WINDOW lets F1 open help whichever child of the window has focus.
			getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
			getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
			getActionMap().put("openHelp", helpAction);

			// Fits short lists: 4 labels give 100 + 25 * 4 = 200 pixels high; 20 or more keep the
			// 350 by 300 size set earlier.
			if (labels.size() < 20) {
				setPreferredSize(new Dimension(350, 100 + 25 * labels.size()));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Writes the table's ticks back into config.scriptSelected and returns true only if the result
	 * differs from the snapshot taken at construction.
	 */
	final boolean applyFilter() {
		boolean[] selected = tableModel.selected;

		if ("Filter by Instance" == config.filterModel.getSelectedItem()) {
			for (int i= 0; i < selected.length; i++) {
				// Row i maps to script i, as the row states were copied from scriptSelected index
				// by index.
				config.scriptSelected[i] = selected[i];
			}
		} else if ("Filter by Type" == config.filterModel.getSelectedItem()) {
			for (int i= 0; i < selected.length; i++) {
				Object type = tableModel.getValueAt(i, 1);
				// A type's tick is written to all of its instances, so a partly shown type becomes
				// fully shown: for instances 2 and 5 with only 5 selected, the row shows ticked
				// and applying sets 2 true as well, which counts as a change.
				for (Integer j : config.scriptsByType.get(type)) {
					config.scriptSelected[j] = selected[i];
				}
			}
		}

		if (!Arrays.equals(originalSelection, config.scriptSelected)) {
			return true;
		}
		else {
			return false;
		}
	}

	public final void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == showAllButton) {
			// Fills the array the model shares, then fires the change so every checkbox repaints.
			Arrays.fill(tableModel.selected, true);
			tableModel.fireTableDataChanged();
			return;
		} else if (ae.getSource() == showNoneButton) {
			Arrays.fill(tableModel.selected, false);
			tableModel.fireTableDataChanged();
			return;
		}
	}


	final static class FilterTableModel extends AbstractTableModel {
		/**
		 * Row ticks, read directly by applyFilter and actionPerformed; its length sets the row
		 * count.
		 */
		final boolean[] selected;
		private ArrayList<String> testCaseNames;

		FilterTableModel(ArrayList<String> labels, boolean[] selected) {
			this.testCaseNames = labels;
		    this.selected = selected;
		}

		@Override
		public final Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				return selected[rowIndex];
			} else if (columnIndex == 1) {
				return testCaseNames.get(rowIndex);
			} else {
				return null;
			}
		}

		public final int getRowCount() {
			return selected.length;
		}

		@Override
		public final boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public final String getColumnName(int column) {
			if (column == 0) {
				return "Show";
			} else {
				return "Test Case";
			}

		}

		@Override
		public final int getColumnCount() {
			return 2;
		}

		@Override
		public final void setValueAt(Object value, int rowIndex, int columnIndex) {
			// Only the Show column accepts edits; non-Boolean values and out-of-range rows are
			// ignored.
			if (columnIndex == 0 && value instanceof Boolean && rowIndex < selected.length) {
				selected[rowIndex] = (Boolean) value;
			}
		}

		@Override
		public final Class<?> getColumnClass(int columnIndex) {
			// Returning Boolean makes JTable draw column 0 as editable checkboxes.
			if (columnIndex == 0) {
				return Boolean.class;
			} else {
				return String.class;
			}
		}

	}

}
