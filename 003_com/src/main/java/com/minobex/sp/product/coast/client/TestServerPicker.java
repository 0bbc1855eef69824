package com.minobex.sp.product.coast.client;

import java.awt.Component;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/** Picks items from a list in a dialog. */
public final class TestServerPicker
{
    private TestServerPicker()
    {
    }

    /**
     * The picked items (a List), or null when cancelled or nothing is picked; multiple allows
     * more than one, requireOne refuses OK with nothing picked.
     */
    public static Object selectItems(Window owner, Component parent, String title, Vector<?> items, boolean multiple, boolean requireOne)
    {
        JList<Object> list = new JList<Object>(new Vector<Object>(items));
        list.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        while (JOptionPane.showConfirmDialog(parent != null ? parent : owner, new JScrollPane(list), title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
        {
            if (!list.getSelectedValuesList().isEmpty())
            {
                return list.getSelectedValuesList();
            }
            if (!requireOne)
            {
                return null;
            }
            JOptionPane.showMessageDialog(parent, "Select at least one item");
        }
        return null;
    }
}
