package com.minobex.sp.client.widgets;

import java.awt.Component;

import javax.swing.JScrollPane;

/** The client's scroll pane, scrolling by 16 pixels a wheel or arrow step. */
public class SSEJScrollPane extends JScrollPane
{
    public SSEJScrollPane()
    {
        this(null);
    }

    public SSEJScrollPane(Component view)
    {
        super(view);
        getVerticalScrollBar().setUnitIncrement(16);
        getHorizontalScrollBar().setUnitIncrement(16);
    }
}
