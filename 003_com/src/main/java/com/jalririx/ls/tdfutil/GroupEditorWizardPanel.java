package com.jalririx.ls.tdfutil;

import com.minobex.sp.client.widgets.Dialogs;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/** Edits the row groups of the Column Fill Wizard: their sizes in row order, e.g. "3, 2, 5". */
public final class GroupEditorWizardPanel
{
	private GroupEditorWizardPanel()
	{
	}

	/** Changes groupSizes in place; Cancel leaves it as it was. */
	public static void ShowDialog(Component parent, List<Integer> groupSizes)
	{
		String current = groupSizes.toString().replaceAll("[\\[\\]]", "");
		while (true)
		{
			String text = JOptionPane.showInputDialog(parent, "Rows in each group, in order (e.g. 3, 2, 5)", current);
			if (text == null)
			{
				return;
			}
			try
			{
				List<Integer> parsed = Parse(text);
				groupSizes.clear();
				groupSizes.addAll(parsed);
				return;
			}
			catch (IllegalArgumentException e)
			{
				Dialogs.ShowErrorDialog(parent, e.getMessage());
				current = text;
			}
		}
	}

	static List<Integer> Parse(String text)
	{
		List<Integer> sizes = new ArrayList<Integer>();
		for (String s : text.split(","))
		{
			if (s.trim().isEmpty())
			{
				continue;
			}
			if (!s.trim().matches("\\d{1,7}") || Integer.parseInt(s.trim()) == 0)
			{
				throw new IllegalArgumentException("Invalid group size '" + s.trim() + "', each must be a number of rows from 1");
			}
			sizes.add(Integer.parseInt(s.trim()));
		}
		return sizes;
	}
}
