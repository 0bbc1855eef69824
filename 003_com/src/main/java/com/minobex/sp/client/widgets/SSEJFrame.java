package com.minobex.sp.client.widgets;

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

    /** Enables or disables the container and every component inside it. */
    public static void EnableComps(java.awt.Container c, boolean enabled)
    {
        c.setEnabled(enabled);
        for (java.awt.Component child : c.getComponents())
        {
            if (child instanceof java.awt.Container)
            {
                EnableComps((java.awt.Container) child, enabled);
            }
            else
            {
                child.setEnabled(enabled);
            }
        }
    }
}
