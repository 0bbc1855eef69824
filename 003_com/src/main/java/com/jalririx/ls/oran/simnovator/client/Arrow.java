/*
 * Draws a list cell as a 30-pixel horizontal line with a filled triangular head, pointing right
 * when the value is the string "0" and left for any other value, including null.
 * getListCellRendererComponent sets the direction and colours, then returns this same label, so
 * paintComponent draws with the state of the cell last configured.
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

class Arrow extends JLabel implements ListCellRenderer
{
	private boolean pointsRight = true;
	private Color fillColor;
	private Color lineColor;
	public void paintComponent(Graphics g)
	{
		int y = (getSize().height / 2);
		// The line is centred on the cell: in a 100-pixel-wide cell x is 35, so the line runs from
		// 35 to 65, and a right-pointing head is shifted to span 60 to 65.
		int x = (getSize().width/ 2) - 15;
		
		int rightXPoints[] 	= 	{0, 0, 5};
		int rightYPoints[] 	= 	{4, 0, 2};
		int leftXPoints[] 	= 	{5, 5, 0};
		int leftYPoints[] 	= 	{4, 0, 2};

		g.setColor(fillColor);
		g.fillRect(0, 0, getSize().width, getSize().height);		
		
		g.setColor(lineColor);
		g.drawLine(x, y, x + 30, y);
		Polygon poly;
		if (pointsRight)
		{
			poly = new Polygon(rightXPoints, rightYPoints, 3);
			poly.translate((x + 30 - 5), (y - 2));
		}
		else
		{
			poly = new Polygon(leftXPoints, leftYPoints, 3);
			poly.translate(x, (y - 2));
		}
		
		g.drawPolygon(poly);
		g.fillPolygon(poly);
	}
	
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		setPreferredSize(new Dimension(100, 20));
		pointsRight = "0".equals(value) ? true : false;
		
		if (isSelected)
		{
			fillColor = list.getSelectionBackground();
			lineColor = list.getSelectionForeground();
		}
		else
		{
			fillColor = list.getBackground();
			lineColor = list.getForeground();
		}
		return this;
	}
	

}
