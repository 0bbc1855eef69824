package com.minobex.sp.client.widgets;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** Paints each CheckItem of a list as a check box ticked by the item's own flag, not by the list selection. */
public class CheckListRenderer extends JCheckBox implements ListCellRenderer<Object>
{
    /** A list entry: its text and whether it is ticked. */
    public static class CheckItem
    {
        private final String text;
        private boolean selected;

        public CheckItem(String text)
        {
            this.text = text;
        }

        public String getText()
        {
            return text;
        }

        public boolean isSelected()
        {
            return selected;
        }

        public void setSelected(boolean selected)
        {
            this.selected = selected;
        }

        @Override
        public String toString()
        {
            return text;
        }
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean hasFocus)
    {
        setEnabled(list.isEnabled());
        setSelected(((CheckItem) value).isSelected());
        setFont(list.getFont());
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        setText(value.toString());
        return this;
    }
}
