package com.minobex.sp.product.coast.client.httpflow;

import com.minobex.sp.common.Icons;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.comm.http.DefaultHttpFlowStore;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.table.AbstractTableModel;

/**
 * The "Built-ins" tab of HttpFlowPanel: the interface's built-in HTTP scripts. The apply button
 * (or a double-click) hands the selected script to flowListener; a row can be dragged onto the
 * step list as SCRIPT_FLAVOR.
 */
final class BuiltinsPanel extends JPanel
{
    static final DataFlavor SCRIPT_FLAVOR = new DataFlavor(P_HttpFlow.Script.class, "HTTP-Flow-Script");

    final JButton applyButton = new JButton("Set as Script");
    ActionListener flowListener;
    private final ArrayList<P_HttpFlow.Script> allScripts;
    private final ArrayList<P_HttpFlow.Script> visibleScripts = new ArrayList<P_HttpFlow.Script>();
    private final JTable table;
    private final AbstractTableModel model = new AbstractTableModel()
    {
        public int getRowCount() { return visibleScripts.size(); }
        public int getColumnCount() { return 2; }
        @Override
        public String getColumnName(int col) { return col == 0 ? "Name" : "Description"; }
        public Object getValueAt(int row, int col)
        {
            P_HttpFlow.Script s = visibleScripts.get(row);
            return col == 0 ? s.getName() : s.notes;
        }
    };

    BuiltinsPanel(int interfaceIndex)
    {
        super(new BorderLayout());
        allScripts = DefaultHttpFlowStore.Instance(interfaceIndex).getScripts();
        table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(e -> applyButton.setEnabled(isEnabled() && table.getSelectedRow() >= 0));
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                if (isEnabled() && e.getClickCount() == 2 && table.getSelectedRow() >= 0 && flowListener != null)
                    flowListener.actionPerformed(new ActionEvent(applyButton, 0, ""));
            }
        });
        table.setDragEnabled(true);
        table.setTransferHandler(new TransferHandler()
        {
            @Override
            public int getSourceActions(JComponent c) { return COPY; }
            @Override
            protected Transferable createTransferable(JComponent c)
            {
                final P_HttpFlow.Script s = getSelectedScript();
                return s == null ? null : new Transferable()
                {
                    public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { SCRIPT_FLAVOR }; }
                    public boolean isDataFlavorSupported(DataFlavor f) { return SCRIPT_FLAVOR.equals(f); }
                    public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException
                    {
                        if (!SCRIPT_FLAVOR.equals(f)) throw new UnsupportedFlavorException(f);
                        return s;
                    }
                };
            }
        });
        StyleUtil.Apply(applyButton);
        applyButton.setIcon(Icons.LEFT_ICON_16);
        applyButton.setEnabled(false);
        applyButton.setToolTipText(Strings.InBoldHtml("Set selected built-in Script as the Script (double-click)"));
        applyButton.addActionListener(e -> { if (flowListener != null) flowListener.actionPerformed(e); });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(applyButton);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        setOdcOnly(false);
    }

    /** Shows the scripts; those for ODC only just in ODC mode. */
    void setOdcOnly(boolean odcOnly)
    {
        visibleScripts.clear();
        for (P_HttpFlow.Script s : allScripts)
        {
            if (odcOnly || !s.forOdcOnly) visibleScripts.add(s);
        }
        model.fireTableDataChanged();
    }

    /** The selected built-in script, or null. */
    P_HttpFlow.Script getSelectedScript()
    {
        int row = table.getSelectedRow();
        return row < 0 ? null : visibleScripts.get(row);
    }
}
