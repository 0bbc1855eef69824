package com.minobex.sp.product.coast.client.apps.dta;

import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaInfo;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table of DTAs, one row a DTA and one column a viewed field (DtaInfo.VIEWED_FIELDS,
 * so the DtaInfo *_IDX constants are the column numbers). It shows the live list it is given;
 * the owner fires the change after editing that list.
 */
final class DtaTableModel extends AbstractTableModel
{
    private final List<DtaInfo> dtas;

    DtaTableModel(List<DtaInfo> dtas)
    {
        this.dtas = dtas;
    }

    @Override
    public int getRowCount()
    {
        return dtas.size();
    }

    @Override
    public int getColumnCount()
    {
        return DtaInfo.VIEWED_FIELDS.length;
    }

    @Override
    public String getColumnName(int col)
    {
        return DtaInfo.VIEWED_FIELDS[col];
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        return row < dtas.size() ? dtas.get(row).getValue(col) : null;
    }
}
