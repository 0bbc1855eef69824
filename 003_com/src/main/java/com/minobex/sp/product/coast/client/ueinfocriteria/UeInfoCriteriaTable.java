/*
 * Table that displays criteria from its own UeInfoCriteriaTableModel with multi-row selection and
 * fixed column order. Column 1 is drawn by a renderer that colours each status value. The panel
 * relies on selectRow and selectedCriterion to move and read the selection.
 */
package com.minobex.sp.product.coast.client.ueinfocriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import com.minobex.sp.product.coast.comm.ueinfocriteria.UeInfoCriterion;

@SuppressWarnings("serial")
public final class UeInfoCriteriaTable extends JTable
{
    /**
     * Package-visible; the panel reaches the criteria list and scriptInfo through it.
     */
    final UeInfoCriteriaTableModel model = new UeInfoCriteriaTableModel();

    public UeInfoCriteriaTable()
    {
        this.setModel(model);
        this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getTableHeader().setReorderingAllowed(false); // don't allow columns to be reordered by user

        // Column 1 holds Status values and gets the colouring renderer; columns 0 and 1 are kept
        // narrow.
        TableColumn col = this.getColumnModel().getColumn(1);
        col.setCellRenderer(new StatusCellRenderer());

        // Set some default column widths
        this.getColumnModel().getColumn(0).setPreferredWidth(20);
        this.getColumnModel().getColumn(0).setMaxWidth(55);
        this.getColumnModel().getColumn(1).setPreferredWidth(70);
        this.getColumnModel().getColumn(1).setMaxWidth(85);
    }

    /**
     * Out-of-range rows, such as -1 from rowAtPoint or any row of an empty table, are ignored;
     * otherwise the row becomes the only selection and is scrolled into view.
     */
    public final void selectRow(int row)
    {
        if (row >= 0 && row < this.getRowCount())
        {
            this.setRowSelectionInterval(row, row);
            this.scrollRectToVisible(this.getCellRect(row, 0, true));
        }
    }

    /**
     * getSelectedRow gives the lowest selected row, so with several rows selected the topmost
     * criterion is returned; null when nothing is selected.
     */
    public final UeInfoCriterion selectedCriterion()
    {
        int rowIdx = this.getSelectedRow();
        if (rowIdx >= 0)
        {
            return model.getCriterion(rowIdx);
        }
        return null;
    }

    final class StatusCellRenderer extends DefaultTableCellRenderer
    {
        public StatusCellRenderer()
        {
            this.setFont(new Font(getFont().getName(), Font.PLAIN, getFont().getSize()));
        }

        @Override
        public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The cast assumes every value in this column is a Status; its enum name is the cell
            // text.
            UeInfoCriterion.Status status = (UeInfoCriterion.Status) value;
            this.setText(status.name());

            if (UeInfoCriterion.Status.PASSED == status)
            {
                setBackground(Color.GREEN);
            }
            else if (UeInfoCriterion.Status.FAILED == status)
            {
                setBackground(Color.RED);
            }
            else if (UeInfoCriterion.Status.OCCURRED == status)
            {
                setBackground(Color.YELLOW);
            }
            else if (UeInfoCriterion.Status.INVALID == status)
            {
                setBackground(Color.ORANGE);
            }
            else
            {
                // Any other status uses the default String renderer. Because this shared renderer
                // never resets its background, delegating keeps a previous cell's colour from
                // carrying over. Coloured cells ignore selection and focus.
                return table.getDefaultRenderer(String.class).getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
            return this;
        }
    }
}
