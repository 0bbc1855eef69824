package com.minobex.sp.product.coast.client.apps.dunodal;

import com.minobex.sp.client.widgets.MenuWrapperInterface;
import com.minobex.sp.client.widgets.SSEJInternalFrame;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/** The Tests menu entry and toolbar button "Simnovator Admin" (Ctrl-N): opens the one SimnovatorAdminFrame. Offered only when DU nodal is licensed. */
public final class SimnovatorAdminInit implements MenuWrapperInterface
{
    @Override
    public String getMenuText()
    {
        return "Simnovator Admin";
    }

    @Override
    public String getMenuItemName()
    {
        return "SimnovatorAdmin";
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return SimnovatorAdminFrame.getInstance();
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        return new SimnovatorAdminFrame();
    }

    @Override
    public ImageIcon getIcon()
    {
        return null;
    }

    @Override
    public char getMnemonic()
    {
        return KeyEvent.CHAR_UNDEFINED;
    }

    @Override
    public KeyStroke getAccelerator()
    {
        return KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK);
    }

    @Override
    public JMenuItem[] getJMenuItems()
    {
        return null;
    }
}
