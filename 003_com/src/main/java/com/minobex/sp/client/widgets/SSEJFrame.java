package com.minobex.sp.client.widgets;

import java.awt.Component;
import java.awt.Container;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/** The client's top-level window: a JFrame carrying the product icon. */
public class SSEJFrame extends JFrame
{
    public SSEJFrame()
    {
        this("");
    }

    public SSEJFrame(String title)
    {
        super(title);
        URL icon = SSEJFrame.class.getResource("/jalririx32.gif");
        if (icon != null)
        {
            setIconImage(new ImageIcon(icon).getImage());
        }
    }

    /** Shows the wait cursor over the window while a long job runs; cleanUpHourGlass ends it. */
    public void setUpHourGlass()
    {
        getGlassPane().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        getGlassPane().setVisible(true);
    }

    public void cleanUpHourGlass()
    {
        getGlassPane().setVisible(false);
        getGlassPane().setCursor(null);
    }

    /** Enables or disables every component inside the container, at any depth. */
    public static void EnableComps(Container c, boolean enabled)
    {
        for (Component k : c.getComponents())
        {
            k.setEnabled(enabled);
            if (k instanceof Container)
            {
                EnableComps((Container) k, enabled);
            }
        }
    }
}
