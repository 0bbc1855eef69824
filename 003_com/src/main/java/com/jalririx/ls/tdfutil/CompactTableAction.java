/*
 * Finds the columns of the panel's table model whose non-empty cells all hold one value, lists
 * them as checkboxes in a yes/no dialog, and removes the ones still checked. actionPerformed runs
 * getCommonColumnValue on each column, reading the model's columnNames and rows directly. The
 * nested CheckBoxListItem objects hold each checked state, and CheckListRenderer draws them.
 * Removal runs from the highest column index down, and the model is then told that its structure
 * and data changed.
 */
package com.jalririx.ls.tdfutil;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * Swing action labelled "Optimize" that works on the table owned by tablePanel.
 */
public class CompactTableAction extends AbstractAction
{
        /**
         * Panel whose tableModel is scanned and has columns removed; it also parents the error
         * dialog.
         */
        CsvTablePanel tablePanel;

        public CompactTableAction(CsvTablePanel tablePanel)
        {
            super("Optimize");
            this.tablePanel = tablePanel;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            ClientLog.log("OTA.actionPerformed");
            // Column positions are added in ascending order, which the backward removal loop below
            // relies on.
            ArrayList<Integer> indexes = new ArrayList<Integer>();
            StringBuilder msg = new StringBuilder();
            msg.append("The following columns had one value or the same values for all rows and will be removed:\n\n");
            msg.length();
            for (int i = 0; i < tablePanel.tableModel.columnNames.size(); ++i)
            {
                // A non-null result means every non-empty cell in column i agrees, so the column
                // is a removal candidate.
                String commonVal = getCommonColumnValue(i);
                if (commonVal != null)
                {
                    indexes.add(i);
                    msg.length();
                    msg.append(tablePanel.tableModel.columnNames.get(i));
                    msg.append(" = ");
                    msg.append(commonVal);
                    msg.append("\n");
                    msg.length();
                }
            }
            // With no candidates, show an error and stop, so an empty checkbox dialog is never
            // shown.
            if (indexes.size() == 0)
            {
                Dialogs.ShowErrorDialog(tablePanel, "No columns to compact");
                ClientLog.log("OTA.Nothing to do");
                return;
            }

            JScrollPane checkBoxPanel = new JScrollPane();
            DefaultListModel listModel = new DefaultListModel();
            JList list = new JList(listModel);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.setCellRenderer(new CheckListRenderer());

            // items[i] belongs to column indexes.get(i), so the checked flag at i decides whether
            // that column is removed; every item starts checked.
            CheckBoxListItem[] items = new CheckBoxListItem[indexes.size()];
            for (int i = 0; i < indexes.size(); ++i) {
                items[i] = new CheckBoxListItem(tablePanel.tableModel.columnNames.get(indexes.get(i)));
                items[i].setSelected(true);
                listModel.addElement(items[i]);
            }

            // A click flips the checked flag of the cell under the pointer instead of relying on
            // JList selection, then repaints only that cell so the renderer shows the new state;
            // clicking the second entry flips items[1].
            list.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    int index = list.locationToIndex(e.getPoint());
                    items[index].setSelected(!items[index].isSelected());
                    list.repaint(list.getCellBounds(index, index));
                }
            });

            checkBoxPanel.getViewport().add(list);
            checkBoxPanel.setMaximumSize(new Dimension(500, 500));
            // Only the Boolean.TRUE instance counts as yes; a null or false answer leaves the
            // table unchanged.
            Boolean result = Dialogs.ShowYesNo(checkBoxPanel, "Remove these columns?");
            if (Boolean.TRUE == result)
            {
                ClientLog.log("OTA.YES");
                // Walking backwards keeps the lower positions valid: with indexes [2, 5], removing
                // 2 first would shift the old column 5 to 4.
                for (int i = indexes.size() - 1; i >= 0; --i)
                {
                    if (items[i].isSelected())
                    {
                        ClientLog.log("OTA.removing: " + tablePanel.tableModel.columnNames.get(indexes.get(i)));
                        tablePanel.tableModel.removeColumn(indexes.get(i));
                    }
                }
                // The structure-change event makes views rebuild their columns after the removals.
                tablePanel.tableModel.fireTableStructureChanged();
                tablePanel.tableModel.fireTableDataChanged();
            }
        }

    // If the entire column has the same (or null/empty) value, return that value, OTHERWISE null.
    private String getCommonColumnValue(int index)
    {
        // The first row's cell seeds val, and empty or null cells never break agreement. For cells
        // "", "A", null, "A", val goes from "" to "A" and the result is "A". For cells "A", "B",
        // the result is null.
        String val;
        try
        {
            val = tablePanel.tableModel.rows.get(0)[index];
            for (String[] row : tablePanel.tableModel.rows)
            {
                // The first non-empty value becomes the reference that later cells are compared
                // against.
                if (val == null || val.length() == 0)
                {
                    if (row[index] != null)
                        val = row[index];
                }
                else if (!val.equals(row[index]) && row[index] != null && row[index].length() > 0)
                    return null;
            }
        }
        catch (Exception ex)
        {
            // Any exception, such as an empty row list or a row shorter than index, marks the
            // column as not common.
            return null;
        }
        // If every cell is null, val stays null and the text "null" is returned, so the caller
        // still treats the column as common.
        return val == null ? "null" : val;
    }

    /**
     * List entry that pairs a column name, shown through toString, with the checked flag that the
     * mouse listener toggles.
     */
    class CheckBoxListItem
    {
        private final String label;
        private boolean selected = false;

        public CheckBoxListItem(String label)
        {
            this.label = label;
        }

        public boolean isSelected()
        {
            return selected;
        }

        public void setSelected(boolean selected)
        {
            this.selected = selected;
        }

        @Override
        public String toString()
        {
            return label;
        }
    }
    
    /**
     * One JCheckBox is reused for every cell and reset on each call from the item's checked flag;
     * list selection and focus do not change its look, and each value must be a CheckBoxListItem.
     */
    class CheckListRenderer extends JCheckBox implements ListCellRenderer
    {
        @Override
        public Component getListCellRendererComponent(
                JList list, Object value, int index,
                boolean isSelected, boolean hasFocus)
        {
            setEnabled(list.isEnabled());
            setSelected(((CheckBoxListItem) value).isSelected());
            setFont(list.getFont());
            setBackground(list.getBackground());
            setForeground(list.getForeground());
            setText(value.toString());
            return this;
        }
    }
}
