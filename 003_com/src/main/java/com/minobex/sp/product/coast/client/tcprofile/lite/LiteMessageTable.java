package com.minobex.sp.product.coast.client.tcprofile.lite;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/** The lite message table: the connection column edits through the panel's connection index combo. */
final class LiteMessageTable extends JTable
{
    private final LiteMessagePanel panel;

    LiteMessageTable(LiteMessagePanel panel, LiteTableModel model)
    {
        super(model);
        this.panel = panel;
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column)
    {
        return convertColumnIndexToModel(column) == LiteTableModel.CONNECTION && panel.repeatCountEditor != null ? panel.repeatCountEditor : super.getCellEditor(row, column);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        return convertColumnIndexToModel(column) == LiteTableModel.DATA ? panel.valueRenderer : super.getCellRenderer(row, column);
    }
}
