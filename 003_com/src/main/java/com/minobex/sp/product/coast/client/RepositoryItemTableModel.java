package com.minobex.sp.product.coast.client;

import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * The items of a copy or move: type, library, name and the server's word on each (its
 * description). The items of the first listing are the requested ones; later listings may add
 * the items they depend on.
 */
public class RepositoryItemTableModel extends AbstractTableModel
{
    private static final String[] COLUMNS = {"Type", "Library", "Name", "Status"};
    private final List<RepositoryItemInfo> items = new ArrayList<RepositoryItemInfo>();
    private Set<String> requested;

    public void setItems(List<RepositoryItemInfo> list)
    {
        items.clear();
        items.addAll(list);
        if (requested == null)
        {
            requested = new HashSet<String>();
            for (RepositoryItemInfo item : list)
            {
                requested.add(item.getType() + ":" + item.getName());
            }
        }
        fireTableDataChanged();
    }

    public RepositoryItemInfo[] getItems()
    {
        return items.toArray(new RepositoryItemInfo[0]);
    }

    public boolean isRequestedItem(int row)
    {
        RepositoryItemInfo item = items.get(row);
        return requested.contains(item.getType() + ":" + item.getName());
    }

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
        if (col == 1)
        {
            LibraryInfo lib = ConfigInfoCache.getInstance().getLibrary(item.getUid());
            return lib == null ? String.valueOf(item.getUid()) : lib.toString();
        }
        return col == 0 ? item.getTypeAsString() : col == 2 ? item.getName() : item.getDescription();
    }
}
