package com.minobex.sp.product.coast.client.apps.dunodal;

import com.minobex.sp.client.widgets.MenuWrapperInterface;
import com.minobex.sp.client.widgets.SSEJInternalFrame;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/** The Tests menu entry and toolbar button "Vertex Admin" (Ctrl-V): opens the one VertexAdminFrame. Offered only when DU nodal is licensed. */
public final class VertexAdminInit implements MenuWrapperInterface
{
    @Override
    public String getMenuText()
    {
        return "Vertex Admin";
    }

    @Override
    public String getMenuItemName()
    {
        return "VertexAdmin";
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return VertexAdminFrame.getInstance();
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        return new VertexAdminFrame();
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
        return KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
    }

    @Override
    public JMenuItem[] getJMenuItems()
    {
        return null;
    }
}
