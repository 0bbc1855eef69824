package com.minobex.sp.client.widgets;

import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * Glass pane of a window that waits for the server: while shown it takes the mouse and the keys,
 * so the window's content (under it) can not be used.
 */
public class BusyGlassPane extends JComponent
{
    public BusyGlassPane(Container content)
    {
        MouseAdapter swallow = new MouseAdapter() { };
        addMouseListener(swallow);
        addMouseMotionListener(swallow);
        addKeyListener(new KeyAdapter() { });
        setFocusTraversalKeysEnabled(false);
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible)
        {
            requestFocusInWindow();
        }
    }
}
