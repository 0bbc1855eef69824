package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.product.coast.client.export.ExportListener.ExportMode;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The SUT tab of the Test Suite Export window: the SUTs the client knows on the left, those to be
 * exported on the right. Refresh sends event 15, the arrows 5 (to export) and 10 (back).
 */
final class SutRemovalContext extends JPanel
{
    final SutTable libraryTable = new SutTable();
    final SutTable exportTable = new SutTable();

    SutRemovalContext(ExportListener listener)
    {
        super(new BorderLayout());
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton refresh = new JButton("Refresh");
        refresh.addActionListener(e -> listener.handleAction(ExportMode.Sut, new ActionEvent(this, 15, "refresh")));
        top.add(refresh);
        add(top, BorderLayout.NORTH);
        JButton add = new JButton(">>");
        add.addActionListener(e -> listener.handleAction(ExportMode.Sut, new ActionEvent(this, 5, "add")));
        JButton remove = new JButton("<<");
        remove.addActionListener(e -> listener.handleAction(ExportMode.Sut, new ActionEvent(this, 10, "remove")));
        JPanel buttons = new JPanel(new GridLayout(2, 1, 0, 5));
        buttons.add(add);
        buttons.add(remove);
        JPanel middle = new JPanel(new FlowLayout());
        middle.add(buttons);
        JPanel left = new JPanel(new BorderLayout());
        left.add(titled(libraryTable, "Available"));
        left.add(middle, BorderLayout.EAST);
        JPanel tables = new JPanel(new GridLayout(1, 2));
        tables.add(left);
        tables.add(titled(exportTable, "To Be Exported"));
        add(tables);
    }

    private static JScrollPane titled(JTable table, String title)
    {
        JScrollPane sp = new JScrollPane(table);
        sp.setBorder(BorderFactory.createTitledBorder(title));
        return sp;
    }

    /** Shows the SUTs to pick from, less those already to be exported. */
    void setSuts(List<SutInfo> suts)
    {
        libraryTable.model.suts.clear();
        libraryTable.model.suts.addAll(suts);
        update();
    }

    void update()
    {
        libraryTable.model.excludeSuts(exportTable.model.getSutSet());
        libraryTable.refresh();
        exportTable.refresh();
    }

    static final class SutTable extends JTable
    {
        final SutTableModel model = new SutTableModel();

        SutTable()
        {
            setModel(model);
        }

        SutInfo[] getSelectedItems()
        {
            int[] rows = getSelectedRows();
            SutInfo[] suts = new SutInfo[rows.length];
            for (int i = 0; i < rows.length; i++)
                suts[i] = model.getSut(rows[i]);
            return suts;
        }

        void refresh()
        {
            clearSelection();
            model.fireTableDataChanged();
        }
    }
}
