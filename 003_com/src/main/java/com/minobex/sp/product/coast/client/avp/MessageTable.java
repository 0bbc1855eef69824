package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

import java.awt.Color;
import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * The messages a VSA/AVP is added to, each with a tick. Messages that do not apply to the test's
 * node type, or that the hashing rules out, are shaded and cannot be ticked.
 */
final class MessageTable extends JTable
{
    private VsaInfo.Message[] messages = new VsaInfo.Message[0];
    private final Set<Integer> disabled = new HashSet<Integer>();
    private int code;

    private final AbstractTableModel model = new AbstractTableModel()
    {
        @Override
        public int getRowCount()
        {
            return messages.length;
        }

        @Override
        public int getColumnCount()
        {
            return 2;
        }

        @Override
        public String getColumnName(int col)
        {
            return col == 0 ? "Add" : "Message";
        }

        @Override
        public Class<?> getColumnClass(int col)
        {
            return col == 0 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int col)
        {
            return col == 0 && MessageTable.this.isEnabled() && applies(messages[row]);
        }

        @Override
        public Object getValueAt(int row, int col)
        {
            return col == 0 ? (Object) messages[row].selected : messages[row].label;
        }

        @Override
        public void setValueAt(Object value, int row, int col)
        {
            messages[row].selected = Boolean.TRUE.equals(value);
            fireTableRowsUpdated(row, row);
        }
    };

    MessageTable()
    {
        setModel(model);
        getColumnModel().getColumn(0).setMaxWidth(40);
    }

    /** Shows the messages, ticked where the VSA/AVP applies. */
    void load(VsaInfo.Message[] list, VsaInfo avp, int code)
    {
        this.code = code;
        messages = new VsaInfo.Message[list.length];
        for (int i = 0; i < list.length; i++)
        {
            messages[i] = new VsaInfo.Message(list[i]);
            messages[i].selected = avp.getMessageInd(list[i].id);
        }
        model.fireTableDataChanged();
    }

    /** Shades (or clears the shade of) the message with this id. */
    void setMessageDisabled(boolean off, int id)
    {
        if (off) disabled.add(id);
        else disabled.remove(id);
    }

    private boolean applies(VsaInfo.Message m)
    {
        return m.matches(code) && !disabled.contains(m.id);
    }

    /** True when one of these messages is ticked. */
    boolean anySelected(int[] ids)
    {
        for (VsaInfo.Message m : messages)
        {
            for (int id : ids)
            {
                if (m.id == id && m.selected && applies(m)) return true;
            }
        }
        return false;
    }

    /** Writes the ticked applicable messages into the VSA/AVP; false when none is ticked. */
    boolean applyTo(VsaInfo avp)
    {
        boolean any = false;
        for (VsaInfo.Message m : messages)
        {
            boolean on = m.selected && applies(m);
            avp.setMessageInd(m.id, on);
            any |= on;
        }
        return any;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col)
    {
        Component c = super.prepareRenderer(renderer, row, col);
        if (!isRowSelected(row)) c.setBackground(applies(messages[row]) ? getBackground() : Color.LIGHT_GRAY);
        return c;
    }
}
