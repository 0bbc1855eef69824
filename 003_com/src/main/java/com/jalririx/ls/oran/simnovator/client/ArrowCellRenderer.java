/*
 * Draws Boolean table cells as a 10-pixel arrow, pointing right for true and left for false, and
 * draws no arrow for any non-Boolean value. Unselected, unfocused cells get a background that
 * alternates between the table's default colour and a slightly darker shade on odd rows. The
 * nested SelectionManager toggles combo box items in and out of a selected set on each action. The
 * nested MultiRenderer highlights the items that a SelectionManager holds, whatever the list's own
 * selection is.
 */
package com.jalririx.ls.oran.simnovator.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class ArrowCellRenderer extends JLabel implements TableCellRenderer
{
	private boolean pointsRight = false;
	private boolean showArrow = true;
	private Color cellBG;
	
	private Color normalColor = null;
	private Color alternateColor = null;
	public int[] selectedRows;
	
	public void paintComponent(Graphics g)
	{
		int y = (getSize().height / 2);
		// Subtracting 5 centres the 10-pixel line: in a 60-pixel-wide cell it runs from 25 to 35,
		// and a right-pointing head, 3 pixels wide, covers 32 to 35.
		int x = (getSize().width / 2) - 5;
		
		int rightXPoints[] 	= 	{0, 0, 3};
		int rightYPoints[] 	= 	{4, 0, 2};
		int leftXPoints[] 	= 	{3, 3, 0};
		int leftYPoints[] 	= 	{4, 0, 2};

		g.setColor(cellBG);
		g.fillRect(0, 0, getSize().width, getSize().height);		
		if (showArrow)
		{
			g.setColor(Color.black);
			
			g.drawLine(x, y, x + 10, y);
			Polygon poly;
			if (pointsRight)
			{
				poly = new Polygon(rightXPoints, rightYPoints, 3);
				poly.translate((x + 10 - 3), (y - 2));
			}
			else
			{
				poly = new Polygon(leftXPoints, leftYPoints, 3);
				poly.translate(x, (y - 2));
			}
			
			g.drawPolygon(poly);
			g.fillPolygon(poly);
		}
	}
	
	public void setEditable(boolean flag)
	{
		
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		
		// One label is reused for every cell, so the flag is cleared on each call; otherwise a
		// previous Boolean cell's arrow would show in a cell holding another type.
		showArrow = false;
		if (value instanceof Boolean)
		{
			Boolean val = (Boolean) table.getValueAt(row, column);
			if (val == null)
				showArrow = false;
			else
			{
				showArrow = true;
				pointsRight = val.booleanValue();
			}
		}
		if (isSelected)
		{
			cellBG = table.getSelectionBackground();
			table.getSelectionForeground();
		}
		else
		{
			cellBG = table.getBackground();
			table.getForeground();
		}
		// The default colour is taken once, on the first call, from a plain
		// DefaultTableCellRenderer, and the darker shade is derived from it. Both are then reused
		// for every later cell and table this renderer serves.
		if (normalColor == null)
		{
			DefaultTableCellRenderer tcr = new DefaultTableCellRenderer();
			Component c = tcr.getTableCellRendererComponent(table, value, false, false, row, column);
			normalColor = c.getBackground();
			
			float vals[] = normalColor.getRGBColorComponents(null);
			// Darkens each RGB component by 0.05 for odd rows; a component below 0.05 is held at
			// zero, since the Color constructor rejects negative values.
			alternateColor = new Color(Math.max(0F, vals[0] - 0.05F), Math.max(0F, vals[1] - 0.05F), Math.max(0F, vals[2] - 0.05F));
		}
		
		// A selected or focused cell keeps the colour set above; any other cell alternates, so row
		// 3 gets the darker shade and row 4 the default.
		if (!isSelected && !hasFocus)
		{
			if (row % 2 == 1)
				cellBG = alternateColor;
			else
				cellBG = normalColor;
		}
		return this;
	}
	
	
	// Toggles combo box items in and out of a set of selected items
	 class SelectionManager implements ActionListener
	 {
		 private JComboBox comboBox;
		 private List<Object> selectedItems = new ArrayList<>();
		 private List<Object> nonSelectables = new ArrayList<>();
	 
		 public void actionPerformed(ActionEvent e)
		 {
			 // The combo box is captured from the first event and used for every later event, so
			 // one manager serves a single combo box.
			 if (comboBox == null)
				 comboBox = (JComboBox)e.getSource();
			 
			 Object value = comboBox.getSelectedItem();
			 // Values are matched with equals. Choosing an item already held removes it; choosing
			 // a new item adds it unless it is listed as non-selectable.
			 if (selectedItems.contains(value))
			 {
				 selectedItems.remove(value);
			 }
			 else
			 {
				 if (!nonSelectables.contains(value))
					 selectedItems.add(value);
			 }
		 }
		 
		 /**
		  * Values add to those set by earlier calls, and duplicates are kept.
		  */
		 public void setNonSelectables(Object... values)
		 {
			 for (int i = 0; i < values.length; i++)
			 {
				 nonSelectables.add(values[i]);
			 }
		 }
	 
		 public boolean isSelected(Object value)
		 {
			 return selectedItems.contains(value);
		 }	
	 }
	 
	 class MultiRenderer extends BasicComboBoxRenderer
	 {
	     private SelectionManager selectionManager;
	     
	     public MultiRenderer(SelectionManager selectionManager)
	     {
	         this.selectionManager = selectionManager;
	     }
	 
		 @Override
	     public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	     {
		     // Highlighting follows the manager's set rather than the isSelected argument, so
		     // several items can appear selected at once.
		     if ( selectionManager.isSelected( value ) )
		     {
		         setBackground(list.getSelectionBackground());
		         setForeground(list.getSelectionForeground());
		     }
		     else
		     {
		         setBackground(list.getBackground());
		         setForeground(list.getForeground());
		     }
		 
		     setFont(list.getFont());
		     
		     if (value instanceof Icon)
		     	setIcon((Icon)value);
		     else
		         setText(value == null ? "" : value.toString());
		 
		     return this;
	     }
	 }
}
