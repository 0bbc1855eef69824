package com.minobex.sp.product.coast.client.sipflow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;

/** Media selector of ActionOptionsPanel, "Selected": the items can be ticked one by one. */
final class MediaSelectedListener implements ActionListener
{
    private final ActionOptionsPanel panel;
    private final JList<ActionOptionsPanel.MediaItem> list;

    MediaSelectedListener(ActionOptionsPanel panel, JList<ActionOptionsPanel.MediaItem> list)
    {
        this.panel = panel;
        this.list = list;
    }

    public void actionPerformed(ActionEvent e)
    {
        list.setEnabled(true);
        list.repaint();
    }
}
