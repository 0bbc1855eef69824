/*
 * Shows a label, a read-only text field and a "..." button that together pick values for one log
 * table column filter. The button opens a popup menu built from the shared value set; picking an
 * item toggles that value in the field's comma-separated text. Every change to the field's text
 * reinstalls the row filter on the sorter, so the table is filtered again. parseFilterValues turns
 * the current text back into a set, and clearFilter empties it.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.StyleUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableRowSorter;

class LogsFilterPanel  extends JPanel implements ActionListener {

	private final JLabel filterLabel = new JLabel();
	public final JTextField jTxtFilter = new JTextField();

	private final JButton browseButton = new JButton("...");
	private final JPopupMenu valuesMenu = new JPopupMenu();
	
	private String filterName;
	/**
	 * Held by reference and only read here, so values added to this set after construction appear
	 * the next time the menu opens.
	 */
	private HashSet<String> filterValues;
	private int filterWidth;
	private TableRowSorter<LogsModel> sorter;
	/**
	 * Not built by this panel; the same object is reinstalled on each text change so the sorter
	 * evaluates it again against the new text.
	 */
	private RowFilter<Object, Object> rowFilter;
	
	LogsFilterPanel(final String filterName, final int filterWidth, final HashSet<String> filterValues, final TableRowSorter<LogsModel> sorter,
					final RowFilter<Object, Object> rowFilter) {
		try {
			LogsFilterPanel panel = this;
			panel.filterName = filterName;
			panel.filterValues = filterValues;
			panel.filterWidth = filterWidth;
			panel.sorter = sorter;
			panel.rowFilter = rowFilter;
			setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

			add(filterLabel);
			StyleUtil.Apply(filterLabel);
		    filterLabel.setText(filterName);

		    add(Box.createHorizontalStrut(2));
		    add(jTxtFilter);

		    StyleUtil.Apply(jTxtFilter);
		    // The text changes only through menu picks or clearFilter, so it always stays a
		    // comma-separated list of exact menu values.
		    jTxtFilter.setEditable(false);
		    jTxtFilter.setBackground(Color.white);

		    jTxtFilter.setMinimumSize(new Dimension(50, 20));
			jTxtFilter.setMaximumSize(new Dimension(200, 20));
			jTxtFilter.setPreferredSize(new Dimension(filterWidth, 20));
			// Any insert or removal, including the ones setText and clearFilter cause, makes the
			// sorter filter every row again.
			jTxtFilter.getDocument().addDocumentListener(new DocumentListener() {
				public void changedUpdate(DocumentEvent e) {
					panel.sorter.setRowFilter(panel.rowFilter);
				}
				public void insertUpdate(DocumentEvent e) {
					panel.sorter.setRowFilter(panel.rowFilter);
				}
				public void removeUpdate(DocumentEvent e) {
					panel.sorter.setRowFilter(panel.rowFilter);
				}
			});

			add(browseButton);
			StyleUtil.Apply(browseButton);
		    browseButton.setPreferredSize(new Dimension(25, 20));
		    browseButton.addActionListener(this);

		    browseButton.setToolTipText("Filter by " + panel.filterName);
		    jTxtFilter.setToolTipText(browseButton.getToolTipText());

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == browseButton) {
			// With no values collected yet, a warning is shown and no menu opens.
			if (filterValues.size() == 0) {
				Dialogs.ShowWarningDialog(this, "Nothing to filter on yet");
				return;
			}
			
			// The menu is rebuilt on each open so it lists the set's current contents; each item
			// reports back to this same actionPerformed.
			valuesMenu.removeAll();
			for (String value : filterValues) {
				JMenuItem item = new JMenuItem(value);
				item.addActionListener(this);
				item.setBackground(Color.white);
				item.setFont(StyleUtil.MAIN_FONT);
				valuesMenu.add(item);
			}
			
			valuesMenu.pack();
			valuesMenu.validate();
			// The negative x offset puts the menu's right edge at the button's left edge, so it
			// opens to the left.
			valuesMenu.show(browseButton, -valuesMenu.getPreferredSize().width, 0);
		}
		else if (e.getSource() instanceof JMenuItem) {

			final JMenuItem item = (JMenuItem) e.getSource();
			final String selectedItemText = item.getText();

			final String text = this.jTxtFilter.getText();
			String newText = selectedItemText;
			// Picking a value already present removes it; otherwise it is added. For example, text
			// "UL,DL" plus "DL" gives "UL", "UL" plus "UL" gives "", and an empty field plus "DL"
			// gives "DL".
			if (text.length() > 0) { // if there is at least one name selected

				// get the list of previously selected items from textfield
				final String[] selectedItems = text.split(",");

				// turn the list into a hashset since it also add (or remove) the selectedItem from
				// the hashset in case it is a toggle of an existing selection
				final HashSet<String> selectedItemsSet = new HashSet<>(Arrays.asList(selectedItems));
				if (selectedItemsSet.contains(selectedItemText))
					selectedItemsSet.remove(selectedItemText); // it was a toggle-
				else
					selectedItemsSet.add(selectedItemText);

				// recreate the values for display
				if (selectedItemsSet.size() > 1) // if more than 1 value separate by comma
					newText = String.join(",", selectedItemsSet);
				else // otherwise just place as is
					newText = String.join("", selectedItemsSet);
			}

			this.jTxtFilter.setText(newText);
			this.jTxtFilter.setToolTipText(jTxtFilter.getText());
			this.jTxtFilter.setBackground(Color.white);
			// Moving the caret to the start keeps the beginning of a long list visible in a narrow
			// field.
			this.jTxtFilter.setCaretPosition(0);
		}
	}

	
	final HashSet<String> parseFilterValues() {
		// Whitespace-only text gives an empty set; values are not trimmed after splitting.
		if (jTxtFilter.getText().trim().length() > 0) {
			final String[] selectedItems = jTxtFilter.getText().split(",");
			// Text made only of commas splits to an empty array and falls through to the empty
			// set.
			if (selectedItems.length > 0)
				return new HashSet<>(Arrays.asList(selectedItems));
		}

		return new HashSet<>();
	}

	final void clearFilter() {
		// The empty text fires the document listener, so the table is filtered again right away.
		jTxtFilter.setText("");
	}
}
