package com.minobex.sp.client.widgets;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/** Edits a table cell's value as text; the table model decides what it accepts. */
public class ValueCellEditor extends DefaultCellEditor
{
    public ValueCellEditor()
    {
        super(new JTextField());
        setClickCountToStart(2);
    }
}
