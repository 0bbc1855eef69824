package com.minobex.sp.product.coast.client.apps.runscr;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the rows of the command sequence table; the row the running sequencer is at
 * (currentIndex, -1 for none) is highlighted, green while the sequencer is active and yellow
 * while it is paused or outside the sequence.
 */
final class SequenceRowRenderer extends DefaultTableCellRenderer
{
    private static final Color ACTIVE = new Color(200, 255, 200);
    private static final Color INACTIVE = new Color(255, 255, 190);

    int currentIndex = -1;
    boolean active = true;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!isSelected)
        {
            setBackground(row == currentIndex ? (active ? ACTIVE : INACTIVE) : table.getBackground());
        }
        return this;
    }
}
