/*
 * Backs a table over a list of strings, one row per string, with one column per header passed in.
 * The list is held by reference. setValues replaces it and notifies listeners, and removeRow
 * shrinks it. A null list reads as zero rows.
 */
package com.minobex.sp.product.coast.client.tables;

import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TableUtil;

import java.util.List;
import java.util.Objects;

final class StringListTableModel extends TableUtil.DeletableRowTableModel {

    private final String[] Headers;

    private List<String> values;

    public StringListTableModel(List<String> values, String[] headers) {
        this.values = values;
        Headers = headers;
    }

    /**
     * With no list loaded, no value can be found, so the result is -1.
     */
    final int indexOfValue(String value) {
        if (values == null) {
            return -1;
        }
        return Strings.IndexOf(values, value);
    }

    @Override
    public final int getRowCount() {
        if (Objects.isNull(values))
            return 0;
        return values.size();
    }

    @Override
    public final int getColumnCount() {
        return Headers.length;
    }

    @Override
    public final String getColumnName(int columnIndex) {
        return Headers[columnIndex];
    }

    @Override
    public final Object getValueAt(int row, int col) {
        // An out-of-range column or row returns null instead of throwing.
        if (col >= Headers.length)
            return null;
        if (Objects.isNull(values))
            return null;
        if ((col < 0) || (row >= values.size() || (row < 0)))
            return null;
        // After the range checks the column index is not used, so every column of a row shows the
        // same string.
        return values.get(row);
    }

    public final void setValues(List<String> values) {
        this.values = values;
        fireTableDataChanged();
    }

    public final String getValue(int row) {
        if (values == null) {
            return null;
        }
        if ((row >= values.size()) || (row < 0)) {
            return null;
        }
        return values.get(row);
    }

    /**
     * The list must be non-null here, and a row at or past the end is ignored.
     */
    public final void removeRow(int row) {
        if (values.size() > row) {
            values.remove(row);
        }
    }
}
