package com.minobex.sp.product.coast.client.sipflow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/** Media selector of ActionOptionsPanel, "All": every item ticked, the list locked. */
final class MediaAllListener implements ActionListener
{
    private final ActionOptionsPanel panel;
    private final JList<ActionOptionsPanel.MediaItem> list;
    private final DefaultListModel<ActionOptionsPanel.MediaItem> model;

    MediaAllListener(ActionOptionsPanel panel, JList<ActionOptionsPanel.MediaItem> list, DefaultListModel<ActionOptionsPanel.MediaItem> model)
    {
        this.panel = panel;
        this.list = list;
        this.model = model;
    }

    public void actionPerformed(ActionEvent e)
    {
        for (int i = 0; i < model.size(); i++)
        {
            model.elementAt(i).setChecked(true);
        }
        list.setEnabled(false);
        list.repaint();
    }
}
