package com.jalririx.ls.tdfutil;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a TDF-CSV file (test data file): its name, the label of its rows, its master list id
 * and its columns. The file is a header line of column names, then one comma-separated line a row.
 */
public class TdfCsvAttr
{
    public String name = "";
    public String multiplierLabel = "Rows";
    public int masterListId;
    public ColumnAttr[] columns = new ColumnAttr[0];

    /** One column of the file. */
    public static class ColumnAttr
    {
        public final String name;

        public ColumnAttr(String name)
        {
            this.name = name;
        }
    }

    public List<String> getColumnNames()
    {
        List<String> names = new ArrayList<>();
        for (ColumnAttr c : columns) names.add(c.name);
        return names;
    }
}
