package com.minobex.sp.client.widgets;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * A main-menu entry: its text and name, icon, mnemonic (KeyEvent.CHAR_UNDEFINED or -1 for none)
 * and accelerator, the window it opens (getMenuFrameInstance when one is open, else
 * createMenuFrameInstance; null for an entry that only holds sub-items) and its sub-items.
 */
public interface MenuWrapperInterface
{
    String getMenuText();

    String getMenuItemName();

    SSEJInternalFrame getMenuFrameInstance();

    SSEJInternalFrame createMenuFrameInstance();

    ImageIcon getIcon();

    char getMnemonic();

    KeyStroke getAccelerator();

    JMenuItem[] getJMenuItems();
}
