package com.minobex.sp.product.coast.client.csvcriteria;

import com.minobex.sp.product.coast.comm.csv.CsvCriterion;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of a test case's CSV criteria; added criteria go straight into the given list.
 */
public final class CsvCriteriaTableModel extends AbstractTableModel
{
    private static final String[] columnNames = {"#", "Status", "Criterion"};

    private final List<CsvCriterion> criteria;

    public CsvCriteriaTableModel(List<CsvCriterion> criteria)
    {
        this.criteria = criteria;
    }

    public void addCriteria(CsvCriterion criterion)
    {
        criteria.add(criterion);
    }

    /** Redraws after the list changed. */
    public void refresh()
    {
        fireTableDataChanged();
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        CsvCriterion c = criteria.get(row);
        return col == 0 ? String.valueOf(row) : col == 1 ? c.getStatus().name() : c.getTitle();
    }

    @Override
    public int getRowCount()
    {
        return criteria.size();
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
}
