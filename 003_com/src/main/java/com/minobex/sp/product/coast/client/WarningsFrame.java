package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.SSEJInternalFrame;

import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** The warnings of a test server administration request, one a line, in a window of the main window. */
final class WarningsFrame extends SSEJInternalFrame
{
    private static WarningsFrame instance;
    private final DefaultTableModel model = new DefaultTableModel();

    private WarningsFrame()
    {
        super("Warnings");
        JTable table = new JTable(model);
        table.setEnabled(false);
        getContentPane().add(new JScrollPane(table));
        setSize(500, 300);
    }

    static WarningsFrame getInstance()
    {
        if (instance == null || instance.isClosed())
        {
            instance = new WarningsFrame();
        }
        return instance;
    }

    /** Shows the lines of text under the column names. */
    void setWarnings(String text, Vector columnNames)
    {
        Vector<Vector<String>> rows = new Vector<Vector<String>>();
        for (String line : text.split("\n"))
        {
            rows.add(new Vector<String>(java.util.List.of(line)));
        }
        model.setDataVector(rows, columnNames);
    }
}
