package com.minobex.sp.client.widgets;

import javax.swing.JTextPane;

/** A text pane that keeps long lines unwrapped, so a horizontal scroll bar shows them. */
public class StyledTextPane extends JTextPane
{
    @Override
    public boolean getScrollableTracksViewportWidth()
    {
        return getParent() == null || getUI().getPreferredSize(this).width <= getParent().getSize().width;
    }
}
