package com.minobex.sp.product.coast.testcase.graphical;

import java.awt.Color;

/** Colours of the test case diagrams and titles. */
public final class VisualConstants
{
    public static final Color DARK_BLUE = new Color(0, 0, 139);
}
