package com.jalririx.ls.tdfutil;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;

/**
 * Edits the columns of a TDF CSV table: adds the TDF's parameters or new names, removes, renames
 * and reorders columns. The cells of a kept column move with it; OK applies the new layout.
 */
@SuppressWarnings("serial")
public final class ColumnEditorWizardPanel extends JPanel
{
	private final DefaultListModel<String> tdfModel = new DefaultListModel<String>();
	private final JList<String> tdfList = new JList<String>(tdfModel);
	private final DefaultListModel<String> csvModel = new DefaultListModel<String>();
	private final JList<String> csvList = new JList<String>(csvModel);
	/** for each column in csvModel, the index of its cells in the table, or -1 for a new column */
	private final List<Integer> sources = new ArrayList<Integer>();

	private ColumnEditorWizardPanel(CsvTableModel model, String tdfName, List<String> tdfColumnNames)
	{
		super(new GridLayout(1, 3, 5, 5));
		for (int i = 0; i < model.columnNames.size(); i++)
		{
			csvModel.addElement(model.columnNames.get(i));
			sources.add(i);
		}
		if (tdfColumnNames != null)
		{
			for (String name : tdfColumnNames)
			{
				tdfModel.addElement(name);
			}
		}
		JPanel left = new JPanel(new BorderLayout());
		left.add(new JLabel(tdfName == null ? "TDF Parameters" : tdfName + " Parameters"), BorderLayout.NORTH);
		left.add(ColumnJListPanel.FilterListPanel(model.columnNames, tdfList, ColumnJListPanel::Filter), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new GridLayout(0, 1, 5, 5));
		button(buttons, "Add >>", this::add);
		button(buttons, "New Column...", this::addNew);
		button(buttons, "Rename...", this::rename);
		button(buttons, "Remove", this::remove);
		button(buttons, "Move Up", () -> move(-1));
		button(buttons, "Move Down", () -> move(1));
		JPanel right = new JPanel(new BorderLayout());
		right.add(new JLabel("CSV Columns"), BorderLayout.NORTH);
		right.add(new JScrollPane(csvList), BorderLayout.CENTER);
		add(left);
		JPanel middle = new JPanel(new BorderLayout());
		middle.add(buttons, BorderLayout.NORTH);
		add(middle);
		add(right);
	}

	private static void button(JPanel panel, String text, Runnable action)
	{
		JButton b = new JButton(text);
		b.addActionListener(e -> action.run());
		panel.add(b);
	}

	private void add()
	{
		for (String name : tdfList.getSelectedValuesList())
		{
			addColumn(name);
		}
	}

	private void addNew()
	{
		String name = JOptionPane.showInputDialog(this, "Name of the new column");
		if (name != null && !name.trim().isEmpty())
		{
			addColumn(name.trim());
		}
	}

	private void addColumn(String name)
	{
		if (!csvModel.contains(name))
		{
			csvModel.addElement(name);
			sources.add(-1);
		}
	}

	private void rename()
	{
		int i = csvList.getSelectedIndex();
		if (i < 0)
		{
			return;
		}
		String name = JOptionPane.showInputDialog(this, "New name of the column", csvModel.get(i));
		if (name != null && !name.trim().isEmpty() && !csvModel.contains(name.trim()))
		{
			csvModel.set(i, name.trim());
		}
	}

	private void remove()
	{
		int[] sel = csvList.getSelectedIndices();
		for (int k = sel.length - 1; k >= 0; k--)
		{
			csvModel.remove(sel[k]);
			sources.remove(sel[k]);
		}
	}

	private void move(int step)
	{
		int i = csvList.getSelectedIndex();
		if (i < 0 || i + step < 0 || i + step >= csvModel.size())
		{
			return;
		}
		String name = csvModel.remove(i);
		csvModel.add(i + step, name);
		Collections.swap(sources, i, i + step);
		csvList.setSelectedIndex(i + step);
	}

	/** Rebuilds the table's columns and cells in the edited layout. */
	private void apply(CsvTableModel model)
	{
		List<String> names = Collections.list(csvModel.elements());
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] old : model.rows)
		{
			String[] row = new String[names.size()];
			for (int c = 0; c < row.length; c++)
			{
				int from = sources.get(c);
				row[c] = from >= 0 && from < old.length ? old[from] : null;
			}
			rows.add(row);
		}
		model.setColumnNames(names);
		model.setRows(rows);
	}

	public static void ShowDialog(Component parent, JTableHeader header, CsvTableModel model, String tdfName, List<String> tdfColumnNames)
	{
		ClientLog.log("CEWP.Show");
		ColumnEditorWizardPanel panel = new ColumnEditorWizardPanel(model, tdfName, tdfColumnNames);
		Boolean ok = Dialogs.ShowOkCancel(parent, panel, "Edit Columns");
		if (ok != null && ok)
		{
			panel.apply(model);
			header.repaint();
			ClientLog.log("CEWP.Applied");
		}
	}
}
