package com.minobex.sp.product.coast.client;

import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Keyword filter of the repository item dialog: a choice of the keywords the loaded items carry
 * (the empty first entry shows every item); the listener is told of each choice.
 */
public class KeywordFilter extends JComboBox<String>
{
    private final Collection<RepositoryItemInfo> items;
    private final ActionListener listener;

    public KeywordFilter(Collection<RepositoryItemInfo> items, ActionListener listener)
    {
        this.items = items;
        this.listener = listener;
        addItem("");
        addActionListener(listener);
    }

    /** Offers the keywords of the items now loaded, keeping the chosen one when it is still there. */
    public void updateKeywords()
    {
        Object chosen = getSelectedItem();
        TreeSet<String> keywords = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (RepositoryItemInfo item : items)
        {
            keywords.addAll(item.getKeywords());
        }
        removeActionListener(listener);
        removeAllItems();
        addItem("");
        for (String k : keywords)
        {
            addItem(k);
        }
        setSelectedItem(keywords.contains(chosen) ? chosen : "");
        addActionListener(listener);
    }

    /** Removes the items that lack the chosen keyword. */
    public void filterByKeywords(Vector<RepositoryItemInfo> list)
    {
        String chosen = (String) getSelectedItem();
        for (Iterator<RepositoryItemInfo> it = list.iterator(); chosen != null && !chosen.isEmpty() && it.hasNext(); )
        {
            if (it.next().getKeywords().stream().noneMatch(chosen::equalsIgnoreCase))
            {
                it.remove();
            }
        }
    }
}
