package com.minobex.sp.client.widgets;

import javax.swing.table.DefaultTableCellRenderer;

/** Shows a table cell's value as its text. */
public class ValueCellRenderer extends DefaultTableCellRenderer
{
}
