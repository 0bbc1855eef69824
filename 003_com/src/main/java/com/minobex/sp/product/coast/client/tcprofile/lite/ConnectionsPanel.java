package com.minobex.sp.product.coast.client.tcprofile.lite;

import com.minobex.sp.common.Icons;
import com.minobex.sp.product.coast.comm.tcprofile.Connection5Tuple;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** The connections/5-tuples of a lite DMF, edited in place in its liteConnections. */
final class ConnectionsPanel extends JPanel
{
    final ConnectionModel model = new ConnectionModel();
    private final JTable table = new JTable(model);
    private final boolean editable;

    ConnectionsPanel(boolean editable)
    {
        super(new BorderLayout());
        this.editable = editable;
        add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton add = new JButton(Icons.NEW_ICON_16), remove = new JButton(Icons.REMOVE_ICON_16);
        add.setToolTipText("Add a connection");
        remove.setToolTipText("Remove the selected connection");
        add.addActionListener(e -> model.add());
        remove.addActionListener(e -> model.remove(table.getSelectedRow()));
        buttons.add(add);
        buttons.add(remove);
        buttons.setVisible(editable);
        add(buttons, BorderLayout.SOUTH);
    }

    void setDmf(TcProfileInfo dmf)
    {
        model.rows = dmf.liteConnections;
        model.fireTableDataChanged();
    }

    /** Ends a pending cell edit; the connections themselves are checked by the DMF's validation. */
    String validateInputs()
    {
        if (table.isEditing() && !table.getCellEditor().stopCellEditing())
            return "Connection " + table.getEditingRow() + ": invalid value";
        return null;
    }

    final class ConnectionModel extends AbstractTableModel
    {
        private final String[] columns = {"#", "Protocol", "Initiator", "Host", "Server Port", "Segment Size", "TOS"};
        private List<Connection5Tuple> rows = new ArrayList<Connection5Tuple>();

        List<Connection5Tuple> getRows() { return rows; }

        public int getRowCount() { return rows.size(); }

        public int getColumnCount() { return columns.length; }

        @Override
        public String getColumnName(int col) { return columns[col]; }

        @Override
        public boolean isCellEditable(int row, int col) { return editable && col > 0; }

        public Object getValueAt(int row, int col)
        {
            Connection5Tuple c = rows.get(row);
            Object[] values = {c.index, c.protocol, c.getInitiator(), c.host, c.serverPort, c.segmentSize, c.tos};
            return values[col];
        }

        /** Numbers that don't parse are ignored; the ranges are the DMF validation's. */
        @Override
        public void setValueAt(Object value, int row, int col)
        {
            Connection5Tuple c = rows.get(row);
            String s = String.valueOf(value).trim();
            if (col == 1) { c.protocol = s.toLowerCase(); return; }
            if (col == 2) { c.setInitiator(s); return; }
            try
            {
                int n = Integer.parseInt(s);
                if (col == 3) c.host = n;
                else if (col == 4) c.serverPort = n;
                else if (col == 5) c.segmentSize = n;
                else c.tos = n;
            }
            catch (NumberFormatException ignore)
            {
            }
        }

        void add()
        {
            Connection5Tuple c = new Connection5Tuple();
            c.index = rows.size();
            rows.add(c);
            fireTableDataChanged();
        }

        void remove(int row)
        {
            if (row < 0) return;
            rows.remove(row);
            for (int i = 0; i < rows.size(); i++)
                rows.get(i).index = i;
            fireTableDataChanged();
        }
    }
}
