package com.minobex.sp.client.widgets;

import java.awt.FlowLayout;

/** A flow layout for tool bars with the given alignment and gaps between components. */
public class GapFlowLayout extends FlowLayout
{
    public GapFlowLayout(int align, int hgap, int vgap)
    {
        super(align, hgap, vgap);
    }
}
