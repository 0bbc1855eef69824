package com.minobex.sp.product.coast.client;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/** UeSetupFrame's UE table: the Setup-Status column opens the frame's status editor. */
final class UeSetupTable extends JTable
{
    private final UeSetupFrame frame;

    UeSetupTable(UeSetupFrame frame, TableModel model)
    {
        super(model);
        this.frame = frame;
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column)
    {
        return convertColumnIndexToModel(column) == 4 ? frame.statusEditor : super.getCellEditor(row, column);
    }
}
