package com.minobex.sp.product.coast.client.criteria;

import com.minobex.sp.product.coast.comm.criteria.Criterion;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/** The pass/fail criteria of a test session: selection, delete and move of the selected criteria. */
public class CriteriaTable extends JTable
{
    private final ConditionTableModel model;

    public CriteriaTable(ConditionTableModel model)
    {
        super(model);
        this.model = model;
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /** The criterion of the (first) selected row, null when none is selected. */
    public Criterion getSelectedCriterion()
    {
        int row = getSelectedRow();
        return row < 0 ? null : model.getCondition(row);
    }

    public void selectRow(int row)
    {
        if (row >= 0 && row < getRowCount())
        {
            setRowSelectionInterval(row, row);
            scrollRectToVisible(getCellRect(row, 0, true));
        }
    }

    public void deleteSelected()
    {
        int[] rows = getSelectedRows();
        for (int i = rows.length - 1; i >= 0; --i)
        {
            model.removeRow(rows[i]);
        }
        model.fireTableDataChanged();
    }

    public void moveSelectedUp()
    {
        int[] rows = getSelectedRows();
        if (rows.length > 0 && rows[0] > 0)
        {
            // Each selected row moves on its own, so the rows between two of them stay unselected.
            clearSelection();
            for (int row : rows)
            {
                model.moveRow(row, row, row - 1);
                addRowSelectionInterval(row - 1, row - 1);
            }
        }
    }

    public void moveSelectedDown()
    {
        int[] rows = getSelectedRows();
        if (rows.length > 0 && rows[rows.length - 1] < getRowCount() - 1)
        {
            clearSelection();
            for (int i = rows.length - 1; i >= 0; --i)
            {
                model.moveRow(rows[i], rows[i], rows[i] + 1);
                addRowSelectionInterval(rows[i] + 1, rows[i] + 1);
            }
        }
    }
}
