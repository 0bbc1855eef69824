package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.product.coast.comm.xml.system.SutInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * The SUTs of the export window's SUT tab, either those to pick from or those to be exported.
 */
final class SutTableModel extends AbstractTableModel
{
    private static final String[] COLUMNS = { "Name", "Type", "IP Address" };
    final List<SutInfo> suts = new ArrayList<SutInfo>();
    /** The longest SUT name shown, for sizing the name column. */
    String longestName = "";

    void addSut(SutInfo sut)
    {
        if (!suts.contains(sut))
        {
            suts.add(sut);
            if (longestName.length() < sut.getName().length())
                longestName = sut.getName();
        }
        fireTableDataChanged();
    }

    SutInfo getSut(int row)
    {
        return suts.get(row);
    }

    void removeRow(int row)
    {
        suts.remove(row);
        fireTableDataChanged();
    }

    Set<SutInfo> getSutSet()
    {
        return new HashSet<SutInfo>(suts);
    }

    /** Drops the SUTs named like one of the given SUTs. */
    void excludeSuts(Set<SutInfo> exclude)
    {
        Set<String> names = new HashSet<String>();
        for (SutInfo sut : exclude)
            names.add(sut.getName());
        if (suts.removeIf(sut -> names.contains(sut.getName())))
            fireTableDataChanged();
    }

    @Override
    public int getRowCount()
    {
        return suts.size();
    }

    @Override
    public int getColumnCount()
    {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        SutInfo sut = suts.get(row);
        return column == 0 ? sut.getName() : column == 1 ? sut.getType() : sut.getIp();
    }
}
