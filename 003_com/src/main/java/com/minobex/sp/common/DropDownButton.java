package com.minobex.sp.common;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A button that drops down a menu of labels; choosing one tells the menu listeners with this
 * button as the source and the label as the action command.
 */
@SuppressWarnings("serial")
public final class DropDownButton extends JButton
{
    private final JPopupMenu menu = new JPopupMenu();
    private ActionListener menuListener;

    public DropDownButton()
    {
        addActionListener(e -> menu.show(this, 0, getHeight()));
    }

    public void setMenuItems(String[] labels)
    {
        menu.removeAll();
        for (final String label : labels)
        {
            JMenuItem item = new JMenuItem(label);
            item.addActionListener(e ->
            {
                if (menuListener != null)
                    menuListener.actionPerformed(new ActionEvent(DropDownButton.this, ActionEvent.ACTION_PERFORMED, label));
            });
            menu.add(item);
        }
    }

    public void setMenuListener(ActionListener listener)
    {
        menuListener = listener;
    }

    public void addMenuActionListener(ActionListener listener)
    {
        menuListener = AWTEventMulticaster.add(menuListener, listener);
    }
}
