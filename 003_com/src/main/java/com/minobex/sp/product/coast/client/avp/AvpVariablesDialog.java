package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.testcase.P_VSA;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Edits the variables that generic AVP values refer to: initial value, size, and what happens to
 * the value when requests and answers are sent or received.
 */
final class AvpVariablesDialog
{
    private static final String[] COLUMNS = {"Variable", "Initial Value", "Max Size", "Req Sent Action", "Req Sent Arg", "Req Sent Save",
            "Req Rcvd Save", "Ans Sent Action", "Ans Sent Arg", "Ans Sent Save", "Ans Rcvd Save"};

    private AvpVariablesDialog()
    {
    }

    /** Shows the variables (selected: the row to select, -1 none); OK keeps the edits when every variable is valid. */
    static void show(Component parent, int selected, P_VSA.Variable[] variables)
    {
        P_VSA.Variable[] work = new P_VSA.Variable[variables.length];
        for (int i = 0; i < work.length; i++)
        {
            work[i] = copy(variables[i] != null ? variables[i] : new P_VSA.Variable());
            work[i].index = i;
        }
        JTable table = new JTable(new Model(work));
        for (int c : new int[] {3, 7})
        {
            table.getColumnModel().getColumn(c).setCellEditor(new DefaultCellEditor(new JComboBox<String>(P_VSA.Variable.OPS)));
        }
        if (selected >= 0 && selected < work.length) table.setRowSelectionInterval(selected, selected);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(900, 200));
        while (JOptionPane.showConfirmDialog(SSEJInternalFrame.GetWindowForComponent(parent), scroll, "AVP Variables", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
        {
            if (table.isEditing()) table.getCellEditor().stopCellEditing();
            String err = null;
            for (int i = 0; i < work.length && err == null; i++)
            {
                err = work[i].validate();
                if (err != null) err = "Variable " + (i + 1) + ": " + err;
            }
            if (err == null)
            {
                for (int i = 0; i < work.length; i++) variables[i] = work[i].isDefault() ? null : work[i];
                return;
            }
            Dialogs.ShowErrorDialog(parent, err);
        }
    }

    private static P_VSA.Variable copy(P_VSA.Variable v)
    {
        P_VSA.Variable c = new P_VSA.Variable();
        c.initialValue = v.initialValue;
        c.maxSize = v.maxSize;
        c.reqSentAction = v.reqSentAction;
        c.reqSentArg = v.reqSentArg;
        c.reqSentSave = v.reqSentSave;
        c.reqRcvdSave = v.reqRcvdSave;
        c.ansSentAction = v.ansSentAction;
        c.ansSentArg = v.ansSentArg;
        c.ansSentSave = v.ansSentSave;
        c.ansRcvdSave = v.ansRcvdSave;
        return c;
    }

    private static final class Model extends AbstractTableModel
    {
        private final P_VSA.Variable[] vars;

        Model(P_VSA.Variable[] vars)
        {
            this.vars = vars;
        }

        @Override
        public int getRowCount()
        {
            return vars.length;
        }

        @Override
        public int getColumnCount()
        {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int col)
        {
            return COLUMNS[col];
        }

        @Override
        public Class<?> getColumnClass(int col)
        {
            return col == 2 ? Integer.class : col == 5 || col == 6 || col == 9 || col == 10 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int col)
        {
            return col > 0;
        }

        @Override
        public Object getValueAt(int row, int col)
        {
            P_VSA.Variable v = vars[row];
            switch (col)
            {
                case 0: return "Variable " + (row + 1);
                case 1: return v.initialValue;
                case 2: return v.maxSize;
                case 3: return v.reqSentAction;
                case 4: return v.reqSentArg;
                case 5: return v.reqSentSave;
                case 6: return v.reqRcvdSave;
                case 7: return v.ansSentAction;
                case 8: return v.ansSentArg;
                case 9: return v.ansSentSave;
                default: return v.ansRcvdSave;
            }
        }

        @Override
        public void setValueAt(Object value, int row, int col)
        {
            P_VSA.Variable v = vars[row];
            switch (col)
            {
                case 1: v.initialValue = (String) value; break;
                case 2: v.maxSize = value == null ? 0 : (Integer) value; break;
                case 3: v.reqSentAction = (String) value; break;
                case 4: v.reqSentArg = (String) value; break;
                case 5: v.reqSentSave = (Boolean) value; break;
                case 6: v.reqRcvdSave = (Boolean) value; break;
                case 7: v.ansSentAction = (String) value; break;
                case 8: v.ansSentArg = (String) value; break;
                case 9: v.ansSentSave = (Boolean) value; break;
                default: v.ansRcvdSave = (Boolean) value; break;
            }
            fireTableRowsUpdated(row, row);
        }
    }
}
