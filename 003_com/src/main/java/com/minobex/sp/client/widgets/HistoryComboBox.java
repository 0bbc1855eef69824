package com.minobex.sp.client.widgets;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/** An editable combo box offering the values entered before. */
public class HistoryComboBox extends JComboBox<String>
{
    private final List<String> history = new ArrayList<String>();

    public HistoryComboBox()
    {
        setEditable(true);
    }

    /** Adds a value to the history, first or last; the list shows it after refreshItems. */
    public void addHistoryItem(String item, boolean first)
    {
        history.remove(item);
        history.add(first ? 0 : history.size(), item);
    }

    public void refreshItems()
    {
        Object text = getEditor().getItem();
        removeAllItems();
        for (String s : history)
        {
            addItem(s);
        }
        setEditorText(text == null ? "" : text.toString());
    }

    public void setEditorText(String text)
    {
        getEditor().setItem(text);
    }
}
