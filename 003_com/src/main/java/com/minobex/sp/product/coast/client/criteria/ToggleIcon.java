package com.minobex.sp.product.coast.client.criteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** The icon of CriterionEditor's NOT toggles: "NOT" when pressed (the event is negated), grey otherwise. */
final class ToggleIcon implements Icon
{
    private final boolean selected;

    ToggleIcon(boolean selected)
    {
        this.selected = selected;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        g.setColor(selected ? Color.RED : Color.LIGHT_GRAY);
        g.drawString("NOT", x, y + getIconHeight() - 4);
    }

    public int getIconWidth()
    {
        return 21;
    }

    public int getIconHeight()
    {
        return 16;
    }
}
