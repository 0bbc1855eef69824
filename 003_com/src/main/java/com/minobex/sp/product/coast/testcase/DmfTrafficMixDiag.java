package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.product.coast.comm.tcprofile.MixInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The traffic mix of a DMF pane (its Traffic Mix button): for each main flow its protocol, bytes
 * and packets per transaction, and the rate and start state its assignment gives it; the rate and
 * start state can be changed when editable.
 */
public final class DmfTrafficMixDiag
{
    public static final class Info
    {
        public P_DMF.Pair[] mainflows = new P_DMF.Pair[0];
        public List<P_DMF.AData> assignments = new ArrayList<>();
        public final List<MixInfo> mixInfo = new ArrayList<>();
    }

    public static final class Attr
    {
        /** Subscribers sharing the mix. */
        public int subs = 1;
    }

    private DmfTrafficMixDiag()
    {
    }

    /** mode 0 edits the assignments' rate and start state, 1 only shows them. */
    public static void ShowDialog(Info info, Attr attr, TasInterface tas, int mode, Component parent)
    {
        final boolean editable = mode == 0;
        DefaultTableModel model = new DefaultTableModel(new Object[] { "DMF", "Protocol", "Tx Bytes", "Rx Bytes",
                "Tx Packets", "Rx Packets", "Rate", "Start Paused" }, 0)
        {
            @Override
            public boolean isCellEditable(int row, int column)
            {
                return editable && column >= 6;
            }

            @Override
            public Class<?> getColumnClass(int column)
            {
                return column == 7 ? Boolean.class : column == 6 ? Float.class : Object.class;
            }
        };
        List<P_DMF.AData> rows = new ArrayList<>();
        for (int i = 0; i < info.mainflows.length; i++)
        {
            P_DMF.AData a = find(info.assignments, info.mainflows[i]);
            MixInfo m = i < info.mixInfo.size() ? info.mixInfo.get(i) : new MixInfo();
            rows.add(a);
            model.addRow(new Object[] { info.mainflows[i].name, m.protocol, m.txBytes, m.rxBytes, m.txPackets, m.rxPackets,
                    a == null ? m.rate : a.rate, a == null ? m.startPaused : a.startPaused != 0 });
        }
        JTable table = new JTable(model);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(700, 200));
        String title = "Traffic Mix (" + attr.subs + " subscriber" + (attr.subs == 1 ? ")" : "s)");
        if (!editable)
        {
            JOptionPane.showMessageDialog(parent, scroll, title, JOptionPane.PLAIN_MESSAGE);
            return;
        }
        if (JOptionPane.showConfirmDialog(parent, scroll, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
        {
            return;
        }
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        for (int i = 0; i < rows.size(); i++)
        {
            if (rows.get(i) != null)
            {
                rows.get(i).rate = ((Number) model.getValueAt(i, 6)).floatValue();
                rows.get(i).startPaused = Boolean.TRUE.equals(model.getValueAt(i, 7)) ? 1 : 0;
            }
        }
    }

    private static P_DMF.AData find(List<P_DMF.AData> assignments, P_DMF.Pair mainflow)
    {
        for (P_DMF.AData a : assignments)
        {
            if (a != null && a.mainflow != null && a.mainflow.equals(mainflow))
            {
                return a;
            }
        }
        return null;
    }
}
