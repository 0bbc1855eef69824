package com.minobex.sp.product.coast.client.apps.runscr;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** The "Add" combo of the command sequence: the choice made when its list closes is added at the end. */
final class AddCommandPopupListener implements PopupMenuListener
{
    private final CommandSequencePanel panel;

    AddCommandPopupListener(CommandSequencePanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
        // index 0 is the "Add" title
        if (panel.addCombo.getSelectedIndex() > 0)
        {
            panel.addCommand(-1, (String) panel.addCombo.getSelectedItem());
            panel.addCombo.setSelectedIndex(0);
        }
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }
}
