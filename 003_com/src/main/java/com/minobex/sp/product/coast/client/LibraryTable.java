package com.minobex.sp.product.coast.client;

import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

/**
 * Table of a library's repository items (name, keywords, description), sorted by the two columns
 * of its sort entries (primary and secondary column index), which the user may change by clicking
 * the headers. With a column style, a second column under the given heading shows each item's
 * first metadata field (its test case, protocol, flow id...); flow ids are right-aligned.
 */
public class LibraryTable extends JTable
{
    public static final int NAME_COLUMN_STYLE = 0, FLOW_COLUMN_STYLE = 1, OPERATION_COLUMN_STYLE = 2;
    public static final int MODE_TEXT = NAME_COLUMN_STYLE, MODE_FLOW = FLOW_COLUMN_STYLE, MODE_ODC = OPERATION_COLUMN_STYLE;
    private final String[] columns;
    private final Vector<RepositoryItemInfo> items = new Vector<RepositoryItemInfo>();
    private final TableRowSorter<Model> sorter;
    /** True while the rows are the categories of a library rather than its items. */
    private boolean categoryView;

    public LibraryTable(int[] sortEntries)
    {
        this(sortEntries, -1, null);
    }

    public LibraryTable(int[] sortEntries, int columnStyle, String heading)
    {
        columns = heading == null ? new String[] {"Name", "Keywords", "Description"} : new String[] {"Name", heading, "Keywords", "Description"};
        Model model = new Model();
        setModel(model);
        sorter = new TableRowSorter<Model>(model);
        setRowSorter(sorter);
        List<RowSorter.SortKey> keys = new ArrayList<RowSorter.SortKey>();
        for (int column : sortEntries)
        {
            if (column >= 0 && column < columns.length && keys.stream().noneMatch(k -> k.getColumn() == column))
            {
                keys.add(new RowSorter.SortKey(column, SortOrder.ASCENDING));
            }
        }
        sorter.setSortKeys(keys);
        if (columnStyle == FLOW_COLUMN_STYLE)
        {
            DefaultTableCellRenderer right = new DefaultTableCellRenderer();
            right.setHorizontalAlignment(SwingConstants.RIGHT);
            getColumnModel().getColumn(1).setCellRenderer(right);
        }
    }

    public boolean isCategoryView()
    {
        return categoryView;
    }

    public void setCategoryView(boolean categoryView)
    {
        this.categoryView = categoryView;
    }

    /** The items of the selected rows, in row order. */
    public RepositoryItemInfo[] getSelectedItems()
    {
        int[] rows = getSelectedRows();
        RepositoryItemInfo[] selected = new RepositoryItemInfo[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            selected[i] = items.get(convertRowIndexToModel(rows[i]));
        }
        return selected;
    }

    /** The item of the first selected row, or null. */
    public RepositoryItemInfo getSelectedItem()
    {
        int row = getSelectedRow();
        return row < 0 ? null : items.get(convertRowIndexToModel(row));
    }

    /** Selects (and shows) the row of the item of that name; clears the selection when there is none. */
    public void selectItemByName(String name)
    {
        clearSelection();
        for (int i = 0; i < items.size(); i++)
        {
            int row = convertRowIndexToView(i);
            if (row >= 0 && items.get(i).getName().equals(name))
            {
                setRowSelectionInterval(row, row);
                scrollRectToVisible(getCellRect(row, 0, true));
                return;
            }
        }
    }

    public void selectByName(String name)
    {
        selectItemByName(name);
    }

    /** Shows only the items whose name starts with the text (ignoring case when asked); all for an empty text. */
    public void filterByName(final String text, final boolean ignoreCase)
    {
        sorter.setRowFilter(new RowFilter<Model, Integer>()
        {
            @Override
            public boolean include(Entry<? extends Model, ? extends Integer> e)
            {
                String name = items.get(e.getIdentifier()).getName();
                return ignoreCase ? name.toLowerCase().startsWith(text.toLowerCase()) : name.startsWith(text);
            }
        });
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
            return columns.length;
        }

        @Override
        public String getColumnName(int col)
        {
            return columns[col];
        }

        @Override
        public Object getValueAt(int row, int col)
        {
            RepositoryItemInfo item = items.get(row);
            if (columns.length == 4)
            {
                if (col == 1)
                {
                    return item.getMeta1();
                }
                col = col > 1 ? col - 1 : col;
            }
            return col == 0 ? item.getName() : col == 1 ? item.getKeywordsAsString() : item.getDescription();
        }
    }
}
