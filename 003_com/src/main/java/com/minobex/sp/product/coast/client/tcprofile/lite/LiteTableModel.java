package com.minobex.sp.product.coast.client.tcprofile.lite;

import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** The messages of a lite DMF, one row each, edited in place in the stream's liteMessages. */
final class LiteTableModel extends AbstractTableModel
{
    static final int INDEX = 0, CONNECTION = 1, SENDER = 2, DELAY = 3, SIZE = 4, DATA = 5;
    private static final String[] COLUMNS = {"#", "Connection", "Sender", "Delay (ms)", "Size", "Data"};

    private List<Message> messages = new ArrayList<Message>();
    private boolean editable;
    private int selectedRow = -1;

    void setEditable(boolean editable) { this.editable = editable; }

    void reset() { messages = new ArrayList<Message>(); selectedRow = -1; }

    void setStream(TcProfileInfo stream) { messages = stream.liteMessages; renumber(); }

    void setSelectedRow(int row) { selectedRow = row; }

    Message getMessage(int row) { return messages.get(row); }

    List<Message> getMessages() { return messages; }

    public int getRowCount() { return messages.size(); }

    public int getColumnCount() { return COLUMNS.length; }

    @Override
    public String getColumnName(int col) { return COLUMNS[col]; }

    @Override
    public boolean isCellEditable(int row, int col) { return editable && col != INDEX && col != SIZE && col != DATA; }

    public Object getValueAt(int row, int col)
    {
        Message m = messages.get(row);
        switch (col)
        {
        case INDEX: return m.index;
        case CONNECTION: return m.connectionIndex;
        case SENDER: return m.sender;
        case DELAY: return m.sendDelay;
        case SIZE: return m.getSendSize();
        default: return Strings.ShortenTo(m.message, 128);
        }
    }

    /** Only a sender of Message.SENDERS and numbers of 0 or more are taken; anything else is ignored. */
    @Override
    public void setValueAt(Object value, int row, int col)
    {
        Message m = messages.get(row);
        String s = String.valueOf(value).trim();
        if (col == SENDER)
        {
            for (String sender : Message.SENDERS)
                if (sender.equalsIgnoreCase(s)) m.sender = sender;
            return;
        }
        int n;
        try { n = Integer.parseInt(s); } catch (NumberFormatException e) { return; }
        if (n < 0) return;
        if (col == CONNECTION) m.connectionIndex = n;
        else if (col == DELAY) m.sendDelay = n;
        fireTableRowsUpdated(row, row);
    }

    boolean insertMessage(int row, Message m)
    {
        messages.add(row < 0 || row > messages.size() ? messages.size() : row, m);
        renumber();
        return true;
    }

    boolean insertRows(int row, List copied)
    {
        int at = row < 0 || row > messages.size() ? messages.size() : row;
        for (Object o : copied)
            messages.add(at++, new Message((Message) o));
        renumber();
        return true;
    }

    void copyRows(int[] rows, List clipboard)
    {
        clipboard.clear();
        for (int r : rows)
            clipboard.add(new Message(messages.get(r)));
    }

    void removeRows(int[] rows)
    {
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--)
            messages.remove(sorted[i]);
        renumber();
    }

    boolean canMoveUp(int row) { return row > 0 && row < messages.size(); }

    boolean canMoveDown(int row) { return row >= 0 && row < messages.size() - 1; }

    void moveUp(int row) { swap(row - 1, row); }

    void moveDown(int row) { swap(row, row + 1); }

    /** The bytes as the message's hex text. */
    void setMessageData(int row, byte[] data)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : data)
            sb.append(String.format("%02x", b & 0xff));
        messages.get(row).message = sb.toString();
        fireTableRowsUpdated(row, row);
    }

    private void swap(int a, int b)
    {
        messages.set(a, messages.set(b, messages.get(a)));
        renumber();
    }

    private void renumber()
    {
        for (int i = 0; i < messages.size(); i++)
            messages.get(i).index = i;
        fireTableDataChanged();
    }
}
