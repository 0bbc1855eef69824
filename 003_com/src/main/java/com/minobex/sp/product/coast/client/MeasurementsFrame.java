package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** Lists a test case's measurements (TestCaseMenu's "View Measurements"): tab, name, type and variable. */
public final class MeasurementsFrame extends SSEJInternalFrame
{
    public MeasurementsFrame(Vector<ScriptMeasurement> measurements)
    {
        super("Test Case Measurements", true, true, true, true);
        DefaultTableModel model = new DefaultTableModel(new Object[] { "Tab", "Measurement", "Type", "Variable" }, 0)
        {
            @Override
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };
        for (ScriptMeasurement m : measurements)
        {
            model.addRow(new Object[] { m.getTopTabName(), m.name, m.valueType, m.getVarName() });
        }
        JTable table = new JTable(model);
        table.setAutoCreateRowSorter(true);
        SSEJScrollPane scroll = new SSEJScrollPane();
        scroll.getViewport().add(table);
        getContentPane().add(scroll, BorderLayout.CENTER);
        setSize(new Dimension(600, 400));
    }
}
