/*
 * Backs a read-only four-column table whose rows are string arrays. The row list is held by
 * reference. setRows swaps in a new list and notifies listeners. getValueAt and getRow read rows
 * by index, indexOfRow finds a row by its contents, and removeRow deletes from the same list. A
 * null list counts as empty.
 */
package com.minobex.sp.product.coast.client.tables;

import com.minobex.sp.common.TableUtil;

import java.util.List;
import java.util.Objects;

/**
 * The model for the request table
 */
final class RequestTableModel extends TableUtil.DeletableRowTableModel {

    /**
     * Column order fixes which array index each column reads, so Path comes from index 0 and
     * Status Code from index 3.
     */
    private static String[] columnNames = {
            "Path",
            "Method",
            "Type",
            "Status Code"
    };

    //rows in table
    private List<String[]> rows;

    @Override
    public final int getRowCount() {
        if (Objects.isNull(rows))
            return 0;
        return rows.size();
    }

    @Override
    public final int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public final String getColumnName(int column) {
        return columnNames[column];
    }

    public final String[] getRow(int row) {
        return rows.get(row);
    }

    /**
     * load requests data in table
     *
     * @param conf request data
     */
    public final void setRows(List<String[]> conf) {
        // The list is stored, not copied, so later removeRow calls also change the caller's list.
        rows = conf;
        fireTableDataChanged();
    }

    @Override
    public final Object getValueAt(int row, int col) {
        if (Objects.isNull(rows))
            return null;
        // A row or column out of range returns null instead of throwing.
        if (row >= rows.size() || row < 0)
            return null;
        if (col >= columnNames.length || col < 0)
            return null;
        return rows.get(row)[col];
    }

    @Override
    public final boolean isCellEditable(int row, int column) {
        return false;
    }

    public final void removeRow(int i) {
        if (!Objects.isNull(rows)) {
            if (rows.size() > i)
                rows.remove(i);
        }
    }


    /**
     * Returns request index
     */
    final int indexOfRow(String[] request) {
        if (rows == null) {
            return -1;
        }
        for (int i = 0; i < rows.size(); i++) {
            String[] data = rows.get(i);
            boolean result = true;
            // Arrays of different length never match.
            if (data.length != request.length) {
                result =  false;
            }
            else {
                for (int j = 0; j < data.length; j++) {
                    // A null element on either side fails the match, so a stored ["a", null] is
                    // never found even by ["a", null].
                    if ((data[j] == null) || (request[j] == null)) {
                        result = false;
                        break;
                    }
                    result = data[j].equals(request[j]);
                    if (!result) {
                        break;
                    }
                }
            }
            // Only the first matching row's index is returned.
            if (result) {
                return i;
            }
        }
        return -1;
    }
}
