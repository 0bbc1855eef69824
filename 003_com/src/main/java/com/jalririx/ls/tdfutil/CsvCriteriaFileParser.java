/*
 * Loads a comma-separated criteria file into lowercase column names and rows of trimmed cells,
 * then reports which rows or columns pass a test. The constructor reads everything at once. The
 * first line is discarded, the next line becomes the header (skipping one empty line), and later
 * lines become data rows. The findMatch and findMatches overloads share indexOfColumn for
 * case-insensitive header lookup. They report problems with negative codes or null and log short
 * rows through logRowOutOfBounds.
 */
package com.jalririx.ls.tdfutil;

import com.minobex.sp.common.AppLogger;
import com.minobex.sp.product.coast.comm.csv.CsvCondition;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public class CsvCriteriaFileParser
{
    public final File csvFile;
    public final List<String> columnNames = new ArrayList<>();
    /**
     * Starts as an empty array because the constructor's early returns skip the final assignment;
     * lookups then see zero rows.
     */
    public String[][] data = new String[0][];

    public CsvCriteriaFileParser(File csv) throws IOException
    {
        this.csvFile = csv;
        List<String[]> rows = new ArrayList<>();
        try (FileReader fr = new FileReader(csvFile);
             LineNumberReader lineReader = new LineNumberReader(fr);)
        {
            // This first line is read and discarded; an empty file leaves both the header and the
            // data empty.
            String line = lineReader.readLine();
            if (line == null)
            {
                return;
            }
            line = lineReader.readLine();
            // One empty line before the header is skipped; a second empty line would be parsed as
            // the header itself.
            if (line != null && line.length() == 0)
            {
                line = lineReader.readLine();
            }
            if (line == null) return;

            parseHeader(line);

            // Blank lines and lines without a comma are dropped. split also drops trailing empty
            // fields, so "a,b," becomes ["a", "b"], and rows can be shorter than the header.
            lineReader.lines().forEach(l -> {
                if (l.trim().length() == 0) return;
                if (!l.contains(",")) return;
                String[] row = l.split(",");
                for (int i = 0; i < row.length; ++i)
                {
                    row[i] = row[i].trim();
                }
                rows.add(row);
                });
        }
        data = rows.toArray(new String[0][]);
    }

    // Returns -2 for an unknown column, -3 if a row is too short, -1 for no match, or the row index
    public int findMatch(String colName, Function<String, Boolean> matchTest)
    {
        // Scans rows in file order and returns the first match, but stops with -3 at the first row
        // too short for the column, even if a later row would match.
        int col = indexOfColumn(colName);
        if (col == -1)
        {
            return -2;
        }
        for (int i = 0; i < data.length; ++i)
        {
            if (col >= data[i].length)
            {
                logRowOutOfBounds(col, colName, i);
                return -3;
            }
            else if (matchTest.apply(data[i][col]))
            {
                return i;
            }
        }
        return -1;
    }

    // Returns -2 for an unknown column, -3 if a row is too short, -1 for no match, or the row index
    public int findMatch(CsvCondition criterion)
    {
        // Same scan as the string-test overload, with the cell text passed to the condition's
        // matches.
        int col = indexOfColumn(criterion.fieldName);
        if (col == -1)
        {
            return -2;
        }
        for (int i = 0; i < data.length; ++i)
        {
            if (col >= data[i].length)
            {
                logRowOutOfBounds(col, criterion.fieldName, i);
                return -3;
            }
            else if (criterion.matches(data[i][col]))
            {
                return i;
            }
        }
        return -1;
    }

    // Returns -2 for an unknown column, -1 for no match, or the row index
    public int findMatch(List<CsvCondition> criteria)
    {
        List<Integer> colIdxs = new ArrayList<>();
        // This pass only checks that every FIELD criterion names a known column, so -2 is returned
        // before any row is scanned.
        for (CsvCondition criterion: criteria)
        {
            if (criterion.kind != CsvCondition.Kind.FIELD)
                continue;

            int col = indexOfColumn(criterion.fieldName);
            if (col == -1)
            {
                return -2;
            }
        }
        for (int i = 0; i < data.length; ++i)
        {
            // A row matches only when every criterion counts: FIELD criteria test the cell, and
            // ROW criteria test the 1-based row number i + 1. A failure breaks early. A FIELD
            // column beyond the row's length is logged and not counted, so that row cannot match.
            // Example: FIELD "name" matching and ROW 3 at i = 2 give 2 matches out of 2, so the
            // result is 2. An empty criteria list returns row 0 when any data exists.
            int matches = 0;
            for (CsvCondition criterion: criteria)
            {
                if (criterion.kind == CsvCondition.Kind.FIELD)
                {
                    int col = indexOfColumn(criterion.fieldName);
                    if (col >= 0 && col < data[i].length)
                    {
                        if (criterion.matches(data[i][col]))
                        {
                            ++matches;
                        }
                        else
                        {
                            break;
                        }
                    }
                    else
                    {
                        logRowOutOfBounds(col, criterion.fieldName, i);
                    }
                }
                else if (criterion.kind == CsvCondition.Kind.ROW)
                {
                    if (criterion.matches(i + 1))
                    {
                        ++matches;
                    }
                    else
                    {
                        break;
                    }
                }
            }
            if (matches == criteria.size())
            {
                return i;
            }
        }
        return -1;
    }

    // Returns list of row indexes for match, empty if no matches, null for invalid column
    public List<Integer> findMatches(String colName, Function<String, Boolean> matchTest)
    {
        // Unlike findMatch, short rows are logged and skipped and the scan goes on; null tells an
        // unknown column apart from an empty result.
        List<Integer> rowIdxs = new ArrayList<>();
        int col = indexOfColumn(colName);
        if (col == -1)
        {
            return null;
        }
        for (int i = 0; i < data.length; ++i)
        {
            if (col >= data[i].length)
            {
                logRowOutOfBounds(col, colName, i);
            }
            else if (matchTest.apply(data[i][col]))
            {
                rowIdxs.add(i);
            }
        }
        return rowIdxs;
    }

    // Returns list of row indexes for match, empty if no matches, null for invalid column
    public List<Integer> findMatches(CsvCondition criterion)
    {
        List<Integer> rowIdxs = new ArrayList<>();
        int col = indexOfColumn(criterion.fieldName);
        if (col == -1)
        {
            return null;
        }
        for (int i = 0; i < data.length; ++i)
        {
            if (col >= data[i].length)
            {
                logRowOutOfBounds(col, criterion.fieldName, i);
            }
            else if (criterion.matches(data[i][col]))
            {
                rowIdxs.add(i);
            }
        }
        return rowIdxs;
    }

    // Returns list of row indexes for match, empty if no matches, null for invalid column
    public List<Integer> findMatches(List<CsvCondition> criteria)
    {
        // Same validation and all-criteria rule as findMatch(List), but every matching row index
        // is collected.
        List<Integer> rowIdxs = new ArrayList<>();
        for (CsvCondition criterion: criteria)
        {
            if (criterion.kind != CsvCondition.Kind.FIELD)
                continue;
            int col = indexOfColumn(criterion.fieldName);
            if (col == -1)
            {
                return null;
            }
        }
        for (int i = 0; i < data.length; ++i)
        {
            int matches = 0;
            for (CsvCondition criterion : criteria)
            {
                if (criterion.kind == CsvCondition.Kind.FIELD)
                {
                    int col = indexOfColumn(criterion.fieldName);
                    if (col >= 0 && col < data[i].length)
                    {
                        if (criterion.matches(data[i][col]))
                        {
                            ++matches;
                        }
                        else
                        {
                            break;
                        }
                    }
                    else
                    {
                        logRowOutOfBounds(col, criterion.fieldName, i);
                    }
                }
                else if (criterion.kind == CsvCondition.Kind.ROW)
                {
                    if (criterion.matches(i + 1))
                    {
                        ++matches;
                    }
                    else
                    {
                        break;
                    }
                }
            }
            if (matches == criteria.size())
            {
                rowIdxs.add(i);
            }
        }
        return rowIdxs;
    }

    // Returns -2 for an unknown column, -3 if the row is too short, -1 for no match or invalid row, or the col index
    public int findMatch(int rowIdx, String colName, Function<String, Boolean> matchTest)
    {
        // Tests a single row and returns the column index, not the row index; an unknown column is
        // reported as -2 before the row range is checked.
        int col = indexOfColumn(colName);
        if (col == -1)
        {
            return -2;
        }
        if (rowIdx < 0 || rowIdx >= data.length)
        {
            return -1;
        }
        if (col >= data[rowIdx].length)
        {
            logRowOutOfBounds(col, colName, rowIdx);
            return -3;
        }
        else if (matchTest.apply(data[rowIdx][col]))
        {
            return col;
        }
        return -1;
    }

    // Returns -2 for an unknown column, -3 if the row is too short, -1 for no match or invalid row, or the col index
    public int findMatch(int rowIdx, CsvCondition criterion)
    {
        int col = indexOfColumn(criterion.fieldName);
        if (col == -1)
        {
            return -2;
        }
        if (rowIdx < 0 || rowIdx >= data.length)
        {
            return -1;
        }
        if (col >= data[rowIdx].length)
        {
            logRowOutOfBounds(col, criterion.fieldName, rowIdx);
            return -3;
        }
        else if (criterion.matches(data[rowIdx][col]))
        {
            return col;
        }
        return -1;
    }

    /**
     * Returns null for either index out of range, so cells past a short row's end read as null.
     */
    public String getValueAt(int i, int j)
    {
        if (i < 0 || i >= data.length) return null;
        if (j < 0 || j >= data[i].length) return null;
        return data[i][j];
    }

    public int getNumberOfDataRows()
    {
        return data.length;
    }

    /**
     * Lowercases but does not trim, unlike indexOfColumn, so " Name " fails here though findMatch
     * would find it.
     */
    public boolean isColumnNameValid(String name)
    {
        return columnNames.contains(name.toLowerCase());
    }


    // -----------------------------------------------------------------------

    private int indexOfColumn(String col)
    {
        // Trimming and lowercasing mirror parseHeader; with duplicate header names, the first
        // occurrence wins.
        return columnNames.indexOf(col.trim().toLowerCase());
    }

    private void parseHeader(String line)
    {
        // Each header name is trimmed and lowercased in place; trailing empty names are dropped by
        // split.
        columnNames.addAll(Arrays.asList(line.split(",")));
        for (int i = 0; i < columnNames.size(); ++i)
        {
            columnNames.set(i, columnNames.get(i).trim().toLowerCase());
        }
    }

    /**
     * After the message, the whole row is logged with a comma after each cell, so ["a", "b"] logs
     * as "a,b,".
     */
    private void logRowOutOfBounds(int col, String colName, int i)
    {
        AppLogger.getInstance().error("CCFP.col " + col + " out of bounds: " + colName + " for " + i);
        String rowData = "";

        for (String s : data[i]) {rowData += s + ",";}
        AppLogger.getInstance().error("CCFP.ROW DATA " + rowData);

    }
}
