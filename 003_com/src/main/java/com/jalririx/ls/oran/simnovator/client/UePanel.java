/*
 * Shows the UE model in a read-only JTable inside a scroll pane and takes UE statistics as a
 * UeUpdateListener. update merges a response into the model, complete marks every UE as powered
 * off, and reset empties the table. Column 0 has a tooltip showing its text and is painted red for
 * OFF and green for anything else.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.StatsUeResponse;
import com.jalririx.ls.oran.simnovator.info.UeUpdateListener;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public final class UePanel extends JPanel implements UeUpdateListener
{
    private UeModel model = new UeModel();

    private JTable table = new JTable(model) {
        // Only the power column gets a tooltip. A null cell value or a point outside the rows
        // raises a RuntimeException, which is printed; the tip stays null, so no tooltip shows.
        @Override public String getToolTipText(final MouseEvent e) {
            String tip = null;
            Point p = e.getPoint();
            int rowIndex = rowAtPoint(p);
            int colIndex = columnAtPoint(p);

            try {
                if (colIndex == 0)
                {
                    tip = getValueAt(rowIndex, colIndex).toString();
                }
            } catch (RuntimeException e1) {
                e1.printStackTrace();
            }

            return tip;
        }
    };
    private JScrollPane scrollPane = new JScrollPane(table);

    public UePanel()
    {
        try
        {
            setLayout(new BorderLayout(0, 0));
            // Registered for Object, which the model reports for every column, so it colours every
            // cell.
            table.setDefaultRenderer(Object.class, new ColorRenderer());
            StyleUtil.Apply(scrollPane);
            scrollPane.setViewportView(table);
            add(scrollPane, BorderLayout.CENTER);

            // The renderer and the tooltip test the view column index 0. If users could move
            // columns, that index would no longer be the power column.
            table.getTableHeader().setReorderingAllowed(false);
            TableColumnModel columnModel = table.getTableHeader().getColumnModel();
            // Indices 0 to 13 match the model's 14 columns. Changing the column list means
            // changing these lines, or getColumn will fail.
            columnModel.getColumn(0).setMinWidth(30);
            columnModel.getColumn(1).setMinWidth(20);
            columnModel.getColumn(2).setMinWidth(120);
            columnModel.getColumn(3).setMinWidth(50);
            columnModel.getColumn(4).setMinWidth(80);
            columnModel.getColumn(5).setMinWidth(80);
            columnModel.getColumn(6).setMinWidth(30);
            columnModel.getColumn(7).setMinWidth(50);
            columnModel.getColumn(8).setMinWidth(40);
            columnModel.getColumn(9).setMinWidth(50);
            columnModel.getColumn(10).setMinWidth(65);
            columnModel.getColumn(11).setMinWidth(75);
            columnModel.getColumn(12).setMinWidth(55);
            columnModel.getColumn(13).setMinWidth(120);

            columnModel.getColumn(0).setPreferredWidth(30);
            columnModel.getColumn(1).setPreferredWidth(30);
            columnModel.getColumn(2).setPreferredWidth(140);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void update(StatsUeResponse stats)
    {
        model.updateRows(stats);
    }

    public final void complete()
    {
        this.model.powerOffAll();
    }

    public final void reset()
    {
        this.model.clearRows();
    }

    /**
     * Keeps the selection colour for selected rows. Other rows reset to the table background
     * first, so a colour set for one cell does not carry over to the next cell drawn with the same
     * component.
     */
    class ColorRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (isSelected)
            {
                setBackground(table.getSelectionBackground());
            }
            else
            {
                setBackground(table.getBackground());
                try
                {
                    // in the power column show OFF as RED, anything else as GREEN
                    if (column == 0)
                    {
                        // The "OFF" literal must match UeModel.POWER_OFF. A null value throws here
                        // and is swallowed, which leaves the plain background.
                        if (value.equals("OFF"))
                            setBackground(Color.RED);
                        else
                            setBackground(Color.GREEN);
                    }
                }
                catch (Exception e) { }
            }
            return this;
        }
    }
}
