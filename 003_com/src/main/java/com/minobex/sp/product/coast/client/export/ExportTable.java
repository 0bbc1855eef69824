package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

import java.util.List;
import java.util.Set;

import javax.swing.JTable;

/**
 * A table of VSA/AVP templates of ExportPanel, over its own ExportTableModel.
 */
final class ExportTable extends JTable
{
    final ExportTableModel model = new ExportTableModel();

    /** library: the list the user picks from (true) or the list to be exported (false). */
    ExportTable(boolean library)
    {
        setModel(model);
        setName(library ? "libraryTable" : "exportTable");
    }

    void setItems(List<VsaInfo> items)
    {
        model.setItems(items);
    }

    void sortByColumn(int column)
    {
        model.sortByColumn(column, true);
    }

    void removeItems(Set<String> names)
    {
        model.removeItems(names);
    }

    VsaInfo[] getSelectedItems()
    {
        int[] rows = getSelectedRows();
        VsaInfo[] items = new VsaInfo[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            items[i] = model.getItem(rows[i]);
        }
        return items;
    }

    void refresh()
    {
        clearSelection();
        revalidate();
        repaint();
    }
}
