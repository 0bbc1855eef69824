package com.minobex.sp.product.coast.client;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/** UeSetupFrame's UE table: the Setup-Status column opens the frame's status editor. */
final class UeSetupFrameClosure3 extends JTable
{
    private final UeSetupFrame frame;

    UeSetupFrameClosure3(UeSetupFrame frame, TableModel model)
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
