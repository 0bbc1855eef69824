package com.minobex.sp.product.coast.client.graph;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Draws a line of text in which "%" starts and "!" ends a raised (exponent) part, e.g. "10%3!";
 * aligned left (0 centred, 1 left, 2 right) of the point given.
 */
public final class TextRenderer
{
    private String text;
    private Font font;

    public void setText(String text) { this.text = text; }

    public void setTextFont(Font font) { this.font = font; }

    public void draw(Graphics g, int x, int y, int align)
    {
        if (text == null)
        {
            return;
        }
        if (font != null)
        {
            g.setFont(font);
        }
        FontMetrics fm = g.getFontMetrics();
        String plain = text.replace("%", "").replace("!", "");
        int w = fm.stringWidth(plain);
        int cx = align == 0 ? x - w / 2 : align == 2 ? x - w : x;
        boolean raised = false;
        for (String part : text.split("(?=[%!])|(?<=[%!])"))
        {
            if (part.equals("%") || part.equals("!"))
            {
                raised = part.equals("%");
                continue;
            }
            g.drawString(part, cx, raised ? y - fm.getAscent() / 3 : y);
            cx += fm.stringWidth(part);
        }
    }
}
