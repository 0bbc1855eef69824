package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.common.TableUtil;

/** The automation steps table of a RunScriptModel: every column but the step number is edited, and an edit marks the model modified. */
final class AutomationStepTableModel extends TableUtil.GenericTableModel
{
    private final RunScriptModel model;

    AutomationStepTableModel(RunScriptModel model, Object[] columnNames, int rowCount)
    {
        super(columnNames, rowCount);
        this.model = model;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return column != RunScriptModel.COL_STEP;
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        super.setValueAt(value, row, column);
        if (column != RunScriptModel.COL_STEP)
        {
            model.modified = true;
        }
    }
}
