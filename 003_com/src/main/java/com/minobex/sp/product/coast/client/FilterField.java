package com.minobex.sp.product.coast.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field of a list filter: the listener gets an action event on every change of the text.
 */
public class FilterField extends JTextField
{
    public FilterField(final ActionListener listener)
    {
        addActionListener(listener);
        getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e) { changed(); }

            @Override
            public void removeUpdate(DocumentEvent e) { changed(); }

            @Override
            public void changedUpdate(DocumentEvent e) { changed(); }

            private void changed()
            {
                listener.actionPerformed(new ActionEvent(FilterField.this, ActionEvent.ACTION_PERFORMED, getText()));
            }
        });
    }

    /** Removes the items whose name does not hold the text (ignoring case). */
    public void filterByName(Vector<RepositoryItemInfo> items)
    {
        String text = getText().trim().toLowerCase();
        items.removeIf(item -> !item.getName().toLowerCase().contains(text));
    }
}
