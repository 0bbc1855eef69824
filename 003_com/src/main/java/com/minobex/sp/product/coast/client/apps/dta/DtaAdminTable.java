package com.minobex.sp.product.coast.client.apps.dta;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/** The tables of DtaAdminFrame (DTAs, attributes, tests): every cell is drawn by the frame's striped renderer. */
final class DtaAdminTable extends JTable
{
    private final DtaAdminFrame frame;

    DtaAdminTable(DtaAdminFrame frame, TableModel model)
    {
        super(model);
        this.frame = frame;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        return frame.cellRenderer;
    }
}
