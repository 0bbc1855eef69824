package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.comm.tcprofile.Message;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The message editor's "Distributed TDFs" filler: the test data files (library id, file name) the
 * server picks from, each with its frequency in percent.
 */
final class DistributedTdfPanel extends JPanel implements ActionListener
{
    private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Library", "Test Data File", "Frequency (%)" }, 0)
    {
        @Override
        public Class<?> getColumnClass(int column)
        {
            return column == 1 ? String.class : Integer.class;
        }
    };
    private final JTable table = new JTable(model);
    private final JButton addButton = new JButton("Add");
    private final JButton removeButton = new JButton("Remove");

    DistributedTdfPanel()
    {
        super(new BorderLayout());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(addButton);
        buttons.add(removeButton);
        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    void load(Message msg, boolean enabled)
    {
        model.setRowCount(0);
        for (int i = 0; i < msg.distTdfs.size(); i++)
        {
            IdNamePair tdf = msg.distTdfs.get(i);
            model.addRow(new Object[] { tdf.getId(), tdf.getName(), i < msg.distPcts.size() ? msg.distPcts.get(i) : 0 });
        }
        table.setEnabled(enabled);
        addButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
    }

    /** Writes the rows into the message; the reason when they are not a valid distribution, else null. */
    String store(Message msg)
    {
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        ArrayList<IdNamePair> files = new ArrayList<IdNamePair>();
        ArrayList<Integer> pcts = new ArrayList<Integer>();
        int sum = 0;
        for (int r = 0; r < model.getRowCount(); r++)
        {
            Object lib = model.getValueAt(r, 0);
            Object name = model.getValueAt(r, 1);
            Object pct = model.getValueAt(r, 2);
            if (lib == null || name == null || name.toString().trim().length() == 0)
            {
                return "Distributed TDF " + (r + 1) + ": missing Test Data File";
            }
            if (pct == null || (Integer) pct < 0 || (Integer) pct > 99)
            {
                return "Distributed TDF " + (r + 1) + ": " + Strings.GTEandLTE("Frequency", "0", "99");
            }
            files.add(new IdNamePair((Integer) lib, name.toString().trim()));
            pcts.add((Integer) pct);
            sum += (Integer) pct;
        }
        msg.distTdfs = files;
        msg.distPcts = pcts;
        if (files.size() < 2 || files.size() > Message.MAX_TDFS)
        {
            return Strings.GTEandLTE("Number of Distributed TDFs", "2", "" + Message.MAX_TDFS);
        }
        if (sum != 100)
        {
            return "Total TDF Distribution Frequencies must equal 100%";
        }
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == addButton && model.getRowCount() < Message.MAX_TDFS)
        {
            model.addRow(new Object[] { 0, "", 0 });
        }
        else if (e.getSource() == removeButton && table.getSelectedRow() >= 0)
        {
            model.removeRow(table.getSelectedRow());
        }
    }
}
