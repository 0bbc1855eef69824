package com.minobex.sp.product.coast.client.message2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Hands each edit of a text field's document on to the panel as an action of that field. */
public final class FieldChangeListener implements DocumentListener
{
    private final Object field;
    private final ActionListener panel;

    public FieldChangeListener(Object field, ActionListener panel)
    {
        this.field = field;
        this.panel = panel;
    }

    public void insertUpdate(DocumentEvent e)
    {
        panel.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "edit"));
    }

    public void removeUpdate(DocumentEvent e)
    {
        insertUpdate(e);
    }

    public void changedUpdate(DocumentEvent e)
    {
        insertUpdate(e);
    }
}
