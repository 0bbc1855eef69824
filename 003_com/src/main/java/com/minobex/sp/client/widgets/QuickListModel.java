package com.minobex.sp.client.widgets;

import com.minobex.sp.client.framework.ClientPreferences;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A QuickList: items the user keeps at hand for an editor (tag profiles, criteria, flows...),
 * shown as a table and kept in the client's preferences under the list's key as the XML of
 * toXml, read back by fromXml on first use.
 */
public abstract class QuickListModel<T> extends AbstractTableModel
{
    protected final List<T> items = new ArrayList<T>();
    private final String[] columnNames;
    private final String key;
    private boolean loaded;

    public QuickListModel(String[] columnNames, String key)
    {
        this.columnNames = columnNames;
        this.key = key;
    }

    /** The items as the XML kept in the preferences. */
    public abstract String toXml();

    /** Replaces the items with those of the XML; returns an error text, null when all is well. */
    public abstract String fromXml(String xml);

    private void load()
    {
        if (!loaded)
        {
            loaded = true;
            String xml = ClientPreferences.getInstance().get(key);
            if (xml != null)
            {
                fromXml(xml);
            }
        }
    }

    /** The items, read from the preferences first. */
    public List<T> getDataVector()
    {
        load();
        return items;
    }

    public void addItem(T item)
    {
        load();
        items.add(item);
        fireTableRowsInserted(items.size() - 1, items.size() - 1);
    }

    public T getItem(int row)
    {
        load();
        return items.get(row);
    }

    public void removeItem(int row)
    {
        items.remove(row);
        fireTableRowsDeleted(row, row);
    }

    /** Keeps the items in the preferences. */
    public void save()
    {
        load();
        ClientPreferences.getInstance().put(key, toXml());
        ClientPreferences.getInstance().save();
    }

    @Override
    public int getRowCount()
    {
        load();
        return items.size();
    }

    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        return items.get(row);
    }
}
