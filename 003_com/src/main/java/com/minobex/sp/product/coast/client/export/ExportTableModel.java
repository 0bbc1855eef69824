/*
 * Table model holding a list of VsaInfo rows shown as four read-only columns: vendor name, name,
 * numeric type and type name. Rows are kept unique by a string key made of vendorId followed by
 * the name, stored in itemKeys alongside the list. Each method here that adds or removes rows
 * updates both and then fires a table data change. Vendor ids are shown through a map filled by
 * setVendorNames. The package-private template names, such as templates, addTemplate and
 * getTemplate, refer to the same list and methods.
 */
package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Shared table model for export list and available items tables
 */
public final class ExportTableModel extends AbstractTableModel {

    /**
     * The order here matches the cases in getValueAt and sortByColumn: 0 vendor, 1 name, 2 type, 3
     * type name.
     */
    private static String[] columnNames = {
        "Vendor",
        "Name",
        "Type/Code",
        "Type Name"
    };
    private Map<Integer, String> vendorNames = new HashMap<Integer, String>();
    /**
     * The templates field, initialised after this one, refers to this same list; the list is
     * cleared but never replaced, so the two stay in step.
     */
    List<VsaInfo> items = new ArrayList<VsaInfo>();
    /**
     * Each key is vendorId followed by the name as one string; for example, vendor 5 with name
     * "Foo" gives "5Foo". A row is added only when its key is new.
     */
    private Set<String> itemKeys = new HashSet<String>();
    /**
     * Starts as a 20-character string. setItems, excludeTemplates and sortByColumn recompute it as
     * the longest row name (an empty string when there are no rows), and addItem raises it
     * whenever a longer name arrives.
     */
    public String longestValue;

    public ExportTableModel()
    {
        super();
        ConfigInfoCache.getInstance();
        longestValue = "12345678901234567890";
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    }

    /**
     * Replaces all rows and only reads the given list. Duplicates by key keep the first
     * occurrence; for example, [(5,"A"),(5,"A"),(6,"A")] yields two rows.
     */
    void setItems(List<VsaInfo> items)
    {
        longestValue = "";
        this.items.clear();
        itemKeys.clear();
        for (int i = 0; i < items.size(); ++i)
        {
            VsaInfo item = items.get(i);
            if (itemKeys.add(item.vendorId + item.getName()))
            {
                this.items.add(item);
                if (this.longestValue.length() < item.getName().length())
                    this.longestValue = item.getName();
            }
        }
        fireTableDataChanged();
    }

    private void updateLongest()
    {
        longestValue = "";
        for (int i = 0; i < items.size(); ++i)
        {
            VsaInfo item = items.get(i);
            if (this.longestValue.length() < item.getName().length())
                this.longestValue = item.getName();
        }
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex)
    {
        switch (columnIndex)
        {
        case 0:
            return vendorName(items.get(rowIndex).vendorId);
        case 1:

            return items.get(rowIndex).getName();
        case 2:

            return items.get(rowIndex).type;
        case 3:

            return items.get(rowIndex).typeName;
        }
        return null;
    }

    /**
     * The index must be valid for List.remove. The key is dropped too, so the same item can be
     * added again later.
     */
    public void removeItem(int row)
    {
        VsaInfo item = items.remove(row);
        if (item != null)
        {
            itemKeys.remove(item.vendorId + item.getName());
        }
        fireTableDataChanged();
    }

    /**
     * Rebuilds the id-to-name map, with a later duplicate id overwriting the earlier name. No
     * table event is fired, so new names show up the next time cells are drawn.
     */
    public void setVendorNames(List<IdNamePair> fileRefList)
    {
        vendorNames.clear();
        for (int i = 0; i < fileRefList.size(); ++i)
        {
            vendorNames.put(fileRefList.get(i).getId(), fileRefList.get(i).getName());
        }
    }

    /**
     * Falls back to the id as text; for example, id 9 with no entry gives "9".
     */
    public String vendorName(int vendorId)
    {
        String name = vendorNames.get(vendorId);
        if (name == null)
            return String.valueOf(vendorId);
        return name;
    }

    /**
     * The change event fires even when the key was a duplicate and nothing was added.
     */
    public void addItem(VsaInfo item)
    {
        if (itemKeys.add(item.vendorId + item.getName()))
        {
            items.add(item);
            if (longestValue.length() < item.getName().length())
                longestValue = item.getName();
        }
        fireTableDataChanged();
    }

    /**
     * Matches by name only, so rows of every vendor carrying a listed name are removed. Walking
     * backwards keeps the remaining indices valid.
     */
    void removeItems(Set<String> names)
    {
        for (int i = items.size() - 1; i >= 0; --i)
            if (names.contains(items.get(i).getName()))
            {
                VsaInfo item = items.remove(i);
                if (item != null)
                {
                    itemKeys.remove(item.vendorId + item.getName());
                }
            }
        fireTableDataChanged();
    }

    public VsaInfo getItem(int row)
    {
        return items.get(row);
    }

    /**
     * Returns the names, not the vendor-plus-name keys, of rows with exactly this vendor id. A new
     * set is built on each call, so it does not change when the rows do.
     */
    public Set<String> keysForVendor(int vendorId)
    {
        Set<String> keys = new HashSet<String>();
        for (int i = 0; i < items.size(); ++i)
        {
            VsaInfo item = items.get(i);
            if (item.vendorId == vendorId)
                keys.add(items.get(i).getName());
        }
        return keys;
    }

    /** The rows, by the name the export handler reads them. */
    final List<VsaInfo> templates = items;

    void addTemplate(VsaInfo item)
    {
        addItem(item);
    }

    VsaInfo getTemplate(int row)
    {
        return getItem(row);
    }

    void removeRow(int row)
    {
        removeItem(row);
    }

    String getVendorName(int vendorId)
    {
        return vendorName(vendorId);
    }

    /**
     * Builds a new set holding this vendor's rows.
     */
    Set<VsaInfo> getTemplatesForVendor(int vendorId)
    {
        Set<VsaInfo> set = new HashSet<VsaInfo>();
        for (VsaInfo item : items)
            if (item.vendorId == vendorId)
                set.add(item);
        return set;
    }

    /** Drops the rows with the vendorId plus name of one of the given templates. */
    void excludeTemplates(Set<VsaInfo> exclude)
    {
        Set<String> keys = new HashSet<String>();
        for (VsaInfo item : exclude)
            keys.add(item.vendorId + item.getName());
        for (int i = items.size() - 1; i >= 0; --i)
            if (keys.contains(items.get(i).vendorId + items.get(i).getName()))
                itemKeys.remove(items.get(i).vendorId + items.remove(i).getName());
        // The removed rows may have held the longest name, so longestValue is recomputed from the
        // rows that remain.
        updateLongest();
        fireTableDataChanged();
    }

    public final int getColumnCount()
    {
        return columnNames.length;
    }

    public final int getRowCount()
    {
        return items.size();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    @Override
    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    /**
     * Edits are ignored, and with isCellEditable returning false the table never starts one.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
    }

    /**
     * Sorts the rows in place: columns 0 and 2 numerically through the comparator classes, and
     * columns 1 and 3 as case-insensitive text, with descending order negating the ascending
     * result. Collections.sort is stable, so equal rows keep their order. Any other column number
     * leaves the order unchanged but still recomputes longestValue and fires a change.
     */
    protected final void sortByColumn(final int column, final boolean ascending)
    {
        switch (column)
        {
        case 0:
//Vendor
            Collections.sort(items, new VendorComparator(this, ascending));
            break;
        case 1:
//Name
            Collections.sort(items, new Comparator()
            {
                public final int compare(Object one, Object two)
                {
                    VsaInfo item1 = (VsaInfo) one;
                    VsaInfo item2 = (VsaInfo) two;
                    if (ascending)
                        return item1.getName().compareToIgnoreCase(item2.getName());
                    else
                        return -1 * item1.getName().compareToIgnoreCase(item2.getName());
                }
            }
            );
            break;
        case 2:
//Type/Code
            Collections.sort(items, new TypeCodeComparator(this, ascending));
            break;
        case 3:
//Type Name
            Collections.sort(items, new Comparator()
            {
                public final int compare(Object one, Object two)
                {
                    VsaInfo item1 = (VsaInfo) one;
                    VsaInfo item2 = (VsaInfo) two;
                    if (ascending)
                        return item1.typeName.compareToIgnoreCase(item2.typeName);
                    else
                        return -1 * item1.typeName.compareToIgnoreCase(item2.typeName);
                }
            }
            );
            break;
        }
        updateLongest();
        fireTableDataChanged();
    }
}
