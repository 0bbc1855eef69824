package com.minobex.sp.client.widgets;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/** Helpers for the client's dialogs and frames. */
public final class DialogUtil
{
    private DialogUtil()
    {
    }

    /** Escape closes the window or internal frame of the root pane, as its close button does. */
    public static void installDefaults(final JRootPane root)
    {
        root.registerKeyboardAction(e -> {
            Container c = root.getParent();
            if (c instanceof JInternalFrame)
            {
                ((JInternalFrame) c).doDefaultCloseAction();
            }
            else if (c instanceof Window)
            {
                ((Window) c).dispatchEvent(new WindowEvent((Window) c, WindowEvent.WINDOW_CLOSING));
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
}
