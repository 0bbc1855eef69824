/*
 * Draws a list cell as a 30-pixel horizontal line with a filled triangular head. The head points
 * right when the cell value is the string "0" and left otherwise. getListCellRendererComponent
 * stores the direction and colours on this one shared label, and paintComponent then draws from
 * them.
 */
package com.jalririx.ls.oran.simnovator.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class OruArrow extends JLabel implements ListCellRenderer
{
	private boolean pointsRight = true;
	private Color backgroundColor;
	private Color foregroundColor;
	
	@Override
	public void paintComponent(Graphics g)
	{
		int arrowHeight = 4;
		int arrowWidth = 5;
		int width = 30;
		int y = getSize().height / 2;
		int x = (getSize().width / 2) - (width/2);

		// xS/yS form a 5-wide, 4-high triangle with its tip at (5,2) on the right, and xR/yR are
		// its mirror image.
		int[] xS = { 0, 0, arrowWidth };
		int[] yS = { arrowHeight, 0, arrowHeight / 2 };

		int[] xR = { arrowWidth, arrowWidth, 0};
		int[] yR = { arrowHeight, 0, arrowHeight / 2 };

		g.setColor(backgroundColor);
		g.fillRect(0, 0, getSize().width, getSize().height);
		
		g.setColor(foregroundColor);
		g.drawLine(x, y, x+width, y);
		Polygon arrow;
		if (pointsRight)
		{
			arrow = new Polygon(xS, yS, 3);
			// The shift of y-2 (half of arrowHeight) centres the head vertically on the line. The
			// right-pointing head sits at the line's right end.
			arrow.translate(x+width-arrowWidth, y-2);
		}
		else
		{
			arrow = new Polygon(xR, yR, 3);
			arrow.translate(x, y-2);
		}
		g.drawPolygon(arrow);
		g.fillPolygon(arrow);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int cellIndex, boolean isSelected, boolean cellHasFocus)
	{
		setPreferredSize(new Dimension(100, 20));
		// Any other value, null included, draws a left-pointing arrow.
		pointsRight = "0".equals(value);
    	if (isSelected)
    	{
    		backgroundColor = list.getSelectionBackground();
    		foregroundColor = list.getSelectionForeground();
    	}
    	else
    	{
    		backgroundColor = list.getBackground();
    		foregroundColor = list.getForeground();
    	}
        return this;
	}

	public OruArrow()
	{
	}
}
