package com.minobex.sp.client.widgets;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/** A combo box that can be made unselectable: it then keeps its choice and shows no popup, but still reads as enabled. */
public class SSEJComboBox<E> extends JComboBox<E>
{
    private boolean selectable = true;

    public SSEJComboBox()
    {
    }

    public SSEJComboBox(E[] items)
    {
        super(items);
    }

    public SSEJComboBox(ComboBoxModel<E> model)
    {
        super(model);
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
        setFocusable(selectable);
    }

    public boolean isSelectable()
    {
        return selectable;
    }

    @Override
    public void setPopupVisible(boolean visible)
    {
        super.setPopupVisible(visible && selectable);
    }
}
