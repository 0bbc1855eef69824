package com.minobex.sp.product.coast.client.httpflow;

import com.minobex.sp.common.Icons;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The ODC script list of HttpFlowPanel: one row a script of the flows list, the name editable.
 * Tells the listener of OPEN_SCRIPT, SCRIPT_SELECTED, SCRIPT_RENAMED, SCRIPT_MOVED and SCRIPT_DELETED.
 */
final class ScriptListPanel extends JPanel implements ActionListener
{
    private final ArrayList<P_HttpFlow> flows;
    private final ActionListener listener;
    final JTable table;
    private final JButton openButton = new JButton("Open");
    private final JButton deleteButton = new JButton();
    private final JButton upButton = new JButton();
    private final JButton downButton = new JButton();
    final AbstractTableModel tableModel = new AbstractTableModel()
    {
        public int getRowCount() { return flows.size(); }
        public int getColumnCount() { return 1; }
        @Override
        public String getColumnName(int col) { return "ODC Script"; }
        public Object getValueAt(int row, int col) { return flows.get(row).name; }
        @Override
        public boolean isCellEditable(int row, int col) { return ScriptListPanel.this.isEnabled(); }
        @Override
        public void setValueAt(Object value, int row, int col)
        {
            flows.get(row).name = String.valueOf(value).trim();
            listener.actionPerformed(new ActionEvent(ScriptListPanel.this, 0, "SCRIPT_RENAMED"));
        }
    };

    ScriptListPanel(ArrayList<P_HttpFlow> flows, ActionListener listener)
    {
        super(new BorderLayout());
        this.flows = flows;
        this.listener = listener;
        table = new JTable(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(e -> {
            if (e.getValueIsAdjusting()) return;
            updateEnabledState();
            listener.actionPerformed(new ActionEvent(this, 0, "SCRIPT_SELECTED"));
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        deleteButton.setIcon(Icons.DELETE_ICON_16);
        upButton.setIcon(Icons.UP_ICON_16);
        downButton.setIcon(Icons.DOWN_ICON_16);
        for (JButton b : new JButton[] { openButton, deleteButton, upButton, downButton })
        {
            StyleUtil.Apply(b);
            b.addActionListener(this);
            buttons.add(b);
        }
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        updateEnabledState();
    }

    public void actionPerformed(ActionEvent e)
    {
        int row = table.getSelectedRow();
        stopEditing();
        if (e.getSource() == openButton)
        {
            listener.actionPerformed(new ActionEvent(this, 0, "OPEN_SCRIPT"));
            return;
        }
        if (row < 0) return;
        if (e.getSource() == deleteButton)
        {
            flows.remove(row);
            tableModel.fireTableRowsDeleted(row, row);
            listener.actionPerformed(new ActionEvent(this, 0, "SCRIPT_DELETED"));
            return;
        }
        int to = e.getSource() == upButton ? row - 1 : row + 1;
        if (to < 0 || to >= flows.size()) return;
        Collections.swap(flows, row, to);
        tableModel.fireTableDataChanged();
        table.setRowSelectionInterval(to, to);
        listener.actionPerformed(new ActionEvent(this, 0, "SCRIPT_MOVED"));
    }

    /** Ends an edit of a name in progress, keeping the typed text. */
    void stopEditing()
    {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
    }

    void updateEnabledState()
    {
        int row = table.getSelectedRow();
        openButton.setEnabled(isEnabled());
        deleteButton.setEnabled(isEnabled() && row >= 0 && flows.size() > 1);
        upButton.setEnabled(isEnabled() && row > 0);
        downButton.setEnabled(isEnabled() && row >= 0 && row < flows.size() - 1);
    }
}
