package com.minobex.sp.product.coast.client.apps.dta;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/** The target DTA table of DtaTestSessionPanel: every cell is drawn by the panel's striped renderer. */
final class DtaTargetTable extends JTable
{
    private final DtaTestSessionPanel panel;

    DtaTargetTable(DtaTestSessionPanel panel, TableModel model)
    {
        super(model);
        this.panel = panel;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        return panel.stringRenderer;
    }
}
