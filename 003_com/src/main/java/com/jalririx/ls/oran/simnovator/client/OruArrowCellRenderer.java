/*
 * Draws Boolean table cells as a small 10-pixel arrow, pointing right for true and left for false.
 * A null Boolean or a non-Boolean value gives a blank cell. getTableCellRendererComponent sets
 * hasValue, checked and currentBackground on this single shared label, and paintComponent draws
 * from those fields. Rows that are neither selected nor focused are striped: even rows use the
 * default renderer's background and odd rows a slightly darker shade. The inner SelectionManager
 * toggles combo box items in and out of a chosen set, and MultiRenderer paints the items in that
 * set with selection colours.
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

class OruArrowCellRenderer extends JLabel implements TableCellRenderer
{
	private boolean checked = false;
	private boolean hasValue = true;
	private Color currentBackground;
	/**
	 * Stays null until the first render, which computes both shades once. They are then reused for
	 * the life of this renderer.
	 */
	private Color defaultBackground = null;
	private Color alternateBackground = null;

    public int[] selectedRows;
	 
    @Override
    public void paintComponent(Graphics g)
    {
		int arrowHeight = 4;
		int arrowWidth = 3;
		int width = 10;
		int y = getSize().height / 2;
		int x = (getSize().width / 2) - (width/2);

		// The triangles here are 3 pixels wide and 4 high.
		int[] xS = { 0, 0, arrowWidth };
		int[] yS = { arrowHeight, 0, arrowHeight / 2 };

		int[] xR = { arrowWidth, arrowWidth, 0};
		int[] yR = { arrowHeight, 0, arrowHeight / 2 };

		g.setColor(currentBackground);
		g.fillRect(0, 0, getSize().width, getSize().height);
		
		// Without a value, only the background is painted.
		if (hasValue)
		{
			g.setColor(Color.black);
			g.drawLine(x, y, x+width, y);
			Polygon arrow;
			if (checked)
			{
				arrow = new Polygon(xS, yS, 3);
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
   }

	/**
	 * Each action event from the combo box toggles its currently selected item in or out of
	 * selectedItems. Items registered as non-selectable are never added. The combo box is taken
	 * from the first event's source and kept from then on.
	 */
	class SelectionManager implements ActionListener
	{
		private JComboBox comboBox;
		private List<Object> selectedItems = new ArrayList<>();
		private List<Object> nonSelectables = new ArrayList<>();

		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (comboBox == null)
			{
				comboBox = (JComboBox)e.getSource();
			}
			Object selectedItem = comboBox.getSelectedItem();
			if (selectedItems.contains(selectedItem))
			{
				// Choosing an item that is already in the set removes it, so picking "A" twice
				// leaves it out.
				selectedItems.remove(selectedItem);
			}
			else
			{
				if (!nonSelectables.contains(selectedItem))
				{
					selectedItems.add(selectedItem);
				}
			}
		}

		/**
		 * Appends to any items registered earlier, and duplicates are kept.
		 */
		public void setNonSelectables(Object ... nonSelectables)
		{
			for (int i = 0; i < nonSelectables.length; i++)
			{
				this.nonSelectables.add(nonSelectables[i]);
			}
		}

		public boolean isSelected(Object item)
		{
			return selectedItems.contains(item);
		}
	}
	/**
	 * The colours come from the selector's toggled set and ignore the list's own isSelected flag,
	 * so several items can appear selected at once.
	 */
	class MultiRenderer extends BasicComboBoxRenderer
	{
		private SelectionManager selector;
		public MultiRenderer(SelectionManager theSelector)
		{
			selector = theSelector;
		}

		public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if (selector.isSelected(value))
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
			{
				setIcon((Icon)value);
			}
			else
			{
				// A null value shows as empty text.
				setText(value == null ? "" : value.toString());
			}
			return this;
		}
	}

	
	@Override 
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean cellHasFocus, int row, int col)
	{
		// Cleared first so that a non-Boolean value draws a blank cell instead of reusing the
		// previous cell's arrow.
		hasValue = false;
		if (value instanceof Boolean)
		{	
			Boolean bo = (Boolean)table.getValueAt(row, col);
			if (bo == null)
			{
				hasValue = false;
			}
			else
			{
				hasValue = true;
				checked = bo;
			}
		}
		
    	if (isSelected)
    	{
    		currentBackground = table.getSelectionBackground();
    		table.getSelectionForeground();
    	}
    	else
    	{
    		currentBackground = table.getBackground();
    		table.getForeground();
    	}

        if (defaultBackground == null)
        {
        	DefaultTableCellRenderer r = new DefaultTableCellRenderer();
        	Component cbr = r.getTableCellRendererComponent(table, value, false, false, row, col);
        	defaultBackground = cbr.getBackground();
            float c[] = defaultBackground.getRGBColorComponents(null);
            // Darkens each RGB channel by 0.05 for odd rows; a channel below 0.05 is held at zero,
            // since the Color constructor rejects negative values.
            alternateBackground = new Color(Math.max(0f, c[0]-0.05f), Math.max(0f, c[1]-0.05f), Math.max(0f, c[2]-0.05f));
        }
        // A focused but unselected cell keeps table.getBackground(). Otherwise, for example, row 3
        // gives 3 % 2 == 1 and gets the darker shade.
        if (!isSelected && !cellHasFocus)
        {
            if ((row % 2) == 1)
            {
            	currentBackground = alternateBackground;
            }
            else
            {
           		currentBackground = defaultBackground;
            }
        }

        return this;
	}

	public void setEditable(boolean b)
	{
			
	}
}
