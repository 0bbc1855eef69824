package com.minobex.sp.product.coast.client.tcprofile.lite;

import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** The initial values of a lite DMF's copy/paste buffers. */
final class PasteBufferPanel extends JPanel
{
    private final DefaultTableModel model = new DefaultTableModel(new Object[] {"Buffer", "Initial Value"}, 0);
    private final JTable table;

    PasteBufferPanel(final boolean editable)
    {
        super(new BorderLayout());
        table = new JTable(model) {
            @Override
            public boolean isCellEditable(int row, int col) { return editable && col == 1; }
        };
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    void setDmf(TcProfileInfo dmf)
    {
        model.setRowCount(0);
        String[] buffers = dmf.getPasteBuffers();
        for (int i = 0; i < buffers.length; i++)
            model.addRow(new Object[] {i + 1, buffers[i]});
    }

    String validateInputs()
    {
        if (table.isEditing() && !table.getCellEditor().stopCellEditing())
            return "Paste buffer " + (table.getEditingRow() + 1) + ": invalid value";
        return null;
    }

    /** Stores the values in the DMF's buffers after validateInputs. */
    String validateAndStore(TcProfileInfo dmf)
    {
        String err = validateInputs();
        String[] buffers = dmf.getPasteBuffers();
        for (int i = 0; err == null && i < buffers.length && i < model.getRowCount(); i++)
            buffers[i] = String.valueOf(model.getValueAt(i, 1));
        return err;
    }
}
