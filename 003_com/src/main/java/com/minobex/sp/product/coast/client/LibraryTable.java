package com.minobex.sp.product.coast.client;

import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Table of a library's repository items (name, keywords, description), sorted by the two columns
 * of its sort entries (primary and secondary column index), which the user may change by clicking
 * the headers.
 */
public class LibraryTable extends JTable
{
    private static final String[] COLUMNS = {"Name", "Keywords", "Description"};
    private final Vector<RepositoryItemInfo> items = new Vector<RepositoryItemInfo>();
    private final TableRowSorter<Model> sorter;

    public LibraryTable(int[] sortEntries)
    {
        Model model = new Model();
        setModel(model);
        sorter = new TableRowSorter<Model>(model);
        setRowSorter(sorter);
        List<RowSorter.SortKey> keys = new ArrayList<RowSorter.SortKey>();
        for (int column : sortEntries)
        {
            if (column >= 0 && column < COLUMNS.length && keys.stream().noneMatch(k -> k.getColumn() == column))
            {
                keys.add(new RowSorter.SortKey(column, SortOrder.ASCENDING));
            }
        }
        sorter.setSortKeys(keys);
    }

    /** The primary and secondary sort columns now in use (0 when none). */
    public int[] getEntries()
    {
        int[] entries = {0, 0};
        List<? extends RowSorter.SortKey> keys = sorter.getSortKeys();
        for (int i = 0; i < keys.size() && i < 2; i++)
        {
            entries[i] = keys.get(i).getColumn();
        }
        return entries;
    }

    public void setItems(Vector<RepositoryItemInfo> list)
    {
        items.clear();
        items.addAll(list);
        ((Model) getModel()).fireTableDataChanged();
    }

    final class Model extends AbstractTableModel
    {
        @Override
        public int getRowCount()
        {
            return items.size();
        }

        @Override
        public int getColumnCount()
        {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int col)
        {
            return COLUMNS[col];
        }

        @Override
        public Object getValueAt(int row, int col)
        {
            RepositoryItemInfo item = items.get(row);
            return col == 0 ? item.getName() : col == 1 ? item.getKeywordsAsString() : item.getDescription();
        }
    }
}
