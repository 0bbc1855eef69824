package com.minobex.sp.client.widgets;

import javax.swing.JInternalFrame;

/** A window inside the main window's desktop (MainMenu.addInternalFrame). */
public class SSEJInternalFrame extends JInternalFrame
{
    public SSEJInternalFrame()
    {
        this("", true, true, true, true);
    }

    public SSEJInternalFrame(String title)
    {
        this(title, true, true, true, true);
    }

    public SSEJInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable)
    {
        super(title, resizable, closable, maximizable, iconifiable);
    }
}
