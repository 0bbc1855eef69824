/*
 * A read-only table model over RemoteFile rows that shows the Name, Date and Size columns, all
 * rendered as strings. setEntries replaces the rows and sort reorders them in place; both then
 * fire a full data-changed event, so any attached table redraws every row. The rows Vector comes
 * from TableUtil.VectorTableModel, and the constructor replaces it with a fresh one.
 */
package com.minobex.sp.client.widgets;

import com.minobex.sp.listing.RemoteFile;
import com.minobex.sp.ssh.TableUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public final class FileTableModel extends TableUtil.VectorTableModel {

    public static final String[] columnNames = { "Name", "Date", "Size" };

    public FileTableModel() {
        super(columnNames, 0);
        rows = new Vector<RemoteFile>();
    }

    public final void setEntries(List<RemoteFile> list) {
        // The rows are refilled from the given list rather than keeping a reference to it, so
        // later changes to the caller's list do not affect the table.
        rows.clear();
        rows.addAll(list);
        fireTableDataChanged();
    }

    public final RemoteFile getEntry(int row) {
        // An index outside the rows, such as -1, gives null instead of an exception.
        if (row < 0 || row >= rows.size())
            return null;
        return (RemoteFile) rows.get(row);
    }

    @Override
    public final Object getValueAt(int row, int column) {
        RemoteFile rf = (RemoteFile) rows.get(row);
        switch(column) {
            case 0: return rf.getName();
            case 1: return rf.getDateText();
            case 2: return rf.formatSize();
            // A column index past Size shows "??" rather than failing.
            default: return "??";
        }
    }

    @Override
    public final void setValueAt(Object value, int row, int column) {
    }

    @Override
    public final boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public final Class getColumnClass(int column) {
        return String.class;
    }

    public final void sort(final int column, final boolean ascending) {
        // Only column indexes 0 to 2 sort; any other index leaves the order as it is and fires no
        // event.
        if (column < 0 || column >= columnNames.length) return;
        Collections.sort(rows, new Comparator<Object>(){
            @Override
            public final int compare(Object o1, Object o2) {
                RemoteFile r1 = (RemoteFile)o1, r2 = (RemoteFile)o2;
                // Size compares the numeric values, so 900 sorts before 10000 when ascending,
                // whereas comparing the formatted text would put them the other way round.
                if (column == 2) { // Size
                    Long v1 = r1.getSize(), v2 = r2.getSize();
                    if (ascending)
                        return v1.compareTo(v2);
                    return v2.compareTo(v1);
                }
                // Dates are ordered by their display text, so the result is chronological only
                // when that text sorts the same way as time.
                if (column == 1) { // Date
                    if (ascending)
                        return r1.getDateText().compareTo(r2.getDateText());
                    return r2.getDateText().compareTo(r1.getDateText());
                }
                // Names compare ignoring case, so with ascending set "apple" comes before
                // "Banana"; descending negates the same comparison.
                if (ascending)
                    return r1.getName().compareToIgnoreCase(r2.getName());
                return -1 * r1.getName().compareToIgnoreCase(r2.getName());
            }
        });
        fireTableDataChanged();
    }

}
