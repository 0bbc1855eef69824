package com.minobex.sp.product.coast.client.criteria;

import javax.swing.JComboBox;

/** A combo box of fixed items (condition kinds, result types) of CriterionEditor. */
@SuppressWarnings({"serial", "rawtypes", "unchecked"})
final class ItemComboBox extends JComboBox
{
    ItemComboBox(Object[] items)
    {
        super(items);
    }
}
