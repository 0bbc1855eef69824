package com.minobex.sp.product.coast.client.apps.runscr;

import javax.swing.table.DefaultTableModel;

/** A server's Ports-Subnets table model: the name, address, mask and node count are edited; the last column is the profile picker. */
final class PortSubnetTableModel extends DefaultTableModel
{
    private final PhyReservationPanel.TsReservationPanel owner;

    PortSubnetTableModel(PhyReservationPanel.TsReservationPanel owner, Object[] columnNames, int rowCount)
    {
        super(columnNames, rowCount);
        this.owner = owner;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return column < 4;
    }
}
