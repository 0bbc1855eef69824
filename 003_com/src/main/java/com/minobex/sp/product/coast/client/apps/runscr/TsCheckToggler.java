package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.widgets.CheckListRenderer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/** A click on a test server of the list ticks or unticks it. */
final class TsCheckToggler extends MouseAdapter
{
    private final PhyReservationPanel panel;
    private final JList list;
    private final DefaultListModel check;

    TsCheckToggler(PhyReservationPanel panel, JList list, DefaultListModel check)
    {
        this.panel = panel;
        this.list = list;
        this.check = check;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        int index = list.locationToIndex(e.getPoint());
        if (index >= 0)
        {
            CheckListRenderer.CheckItem item = (CheckListRenderer.CheckItem) check.getElementAt(index);
            item.setSelected(!item.isSelected());
            list.repaint(list.getCellBounds(index, index));
        }
    }
}
