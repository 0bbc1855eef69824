package com.minobex.sp.product.coast.client.tsconfig;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/** Click handler of TsConfigFrame's "Enable Fireball Per Process" list: a click on a process toggles Fireball on it. */
final class FireballProcessToggler extends MouseAdapter
{
    private final JList<TsConfigFrame.FireballProcess> list;
    private final DefaultListModel<TsConfigFrame.FireballProcess> model;

    FireballProcessToggler(TsConfigFrame frame, JList<TsConfigFrame.FireballProcess> list, DefaultListModel<TsConfigFrame.FireballProcess> model)
    {
        this.list = list;
        this.model = model;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        int index = list.locationToIndex(e.getPoint());
        if (index < 0 || !list.isEnabled())
        {
            return;
        }
        TsConfigFrame.FireballProcess process = model.elementAt(index);
        process.setFireballEnabled(!process.isFireballEnabled());
        list.repaint(list.getCellBounds(index, index));
    }
}
