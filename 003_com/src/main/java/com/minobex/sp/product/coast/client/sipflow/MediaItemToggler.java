package com.minobex.sp.product.coast.client.sipflow;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/** Media selector of ActionOptionsPanel: a click on an item of the (enabled) list ticks or unticks it. */
final class MediaItemToggler extends MouseAdapter
{
    private final ActionOptionsPanel panel;
    private final JList<ActionOptionsPanel.MediaItem> list;
    private final DefaultListModel<ActionOptionsPanel.MediaItem> model;

    MediaItemToggler(ActionOptionsPanel panel, JList<ActionOptionsPanel.MediaItem> list, DefaultListModel<ActionOptionsPanel.MediaItem> model)
    {
        this.panel = panel;
        this.list = list;
        this.model = model;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        int i = list.locationToIndex(e.getPoint());
        if (list.isEnabled() && i >= 0)
        {
            ActionOptionsPanel.MediaItem item = model.elementAt(i);
            item.setChecked(!item.isChecked());
            list.repaint();
        }
    }
}
