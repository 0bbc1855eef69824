package com.minobex.sp.product.coast.client.stat;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/** The TS type table of LicenseStatusPanel: the offline reservation asked for is edited in the panel's text field editor. */
final class OfflineReservationTable extends JTable
{
    private final LicenseStatusPanel panel;

    OfflineReservationTable(LicenseStatusPanel panel, TableModel model)
    {
        super(model);
        this.panel = panel;
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column)
    {
        return column == 4 ? panel.cellEditor : super.getCellEditor(row, column);
    }
}
