package com.jalririx.ls.tdfutil;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout a test data file's CSV must have: its columns (the parameters the test reads from
 * it, in CSV order), what a row stands for (multiplierLabel, e.g. "Sessions") and the TDF's id.
 */
public class TdfCsvAttr
{
	/** One column of the CSV. */
	public static class ColumnAttr
	{
		public final String name;

		public ColumnAttr(String name)
		{
			this.name = name;
		}
	}

	public String name;
	public String multiplierLabel;
	public int masterListId;
	public ColumnAttr[] columns;

	/** The column names in CSV order; empty when no columns are given. */
	public List<String> getColumnNames()
	{
		List<String> names = new ArrayList<String>();
		if (columns != null)
		{
			for (ColumnAttr c : columns)
			{
				names.add(c.name);
			}
		}
		return names;
	}
}
