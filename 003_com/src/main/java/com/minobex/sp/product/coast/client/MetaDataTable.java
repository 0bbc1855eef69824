package com.minobex.sp.product.coast.client;

import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Name/value table of the meta data of a SUT or a test server. An edited row is replaced by a new
 * pair, so comparing the rows with the list they were loaded from tells whether anything changed.
 * Cut and copied rows go to one clipboard shared by all tables.
 */
public class MetaDataTable extends JTable
{
    private static final List<NVPair> clipboard = new ArrayList<>();

    public final Model model = new Model();

    public MetaDataTable()
    {
        setModel(model);
        getTableHeader().setReorderingAllowed(false);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    public final class Model extends AbstractTableModel
    {
        public final List<NVPair> rows = new ArrayList<>();
        public boolean editable;

        public void setRows(List<NVPair> list)
        {
            rows.clear();
            rows.addAll(list);
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() { return rows.size(); }

        @Override
        public int getColumnCount() { return 2; }

        @Override
        public String getColumnName(int col) { return col == 0 ? "Name" : "Value"; }

        @Override
        public Object getValueAt(int row, int col) { return col == 0 ? rows.get(row).name : rows.get(row).value; }

        @Override
        public boolean isCellEditable(int row, int col) { return editable; }

        @Override
        public void setValueAt(Object value, int row, int col)
        {
            NVPair old = rows.get(row);
            rows.set(row, col == 0 ? new NVPair(String.valueOf(value), old.value) : new NVPair(old.name, String.valueOf(value)));
            fireTableRowsUpdated(row, row);
        }
    }

    public void setEditingEnabled(boolean enabled)
    {
        TableUtil.CompleteEdits(this);
        model.editable = enabled;
    }

    public void clearRows()
    {
        TableUtil.CompleteEdits(this);
        model.rows.clear();
        model.fireTableDataChanged();
    }

    public void addRow()
    {
        TableUtil.CompleteEdits(this);
        model.rows.add(new NVPair("", ""));
        model.fireTableDataChanged();
        setRowSelectionInterval(model.rows.size() - 1, model.rows.size() - 1);
    }

    public void deleteRows()
    {
        TableUtil.CompleteEdits(this);
        int[] sel = getSelectedRows();
        for (int i = sel.length - 1; i >= 0; i--)
        {
            model.rows.remove(sel[i]);
        }
        model.fireTableDataChanged();
    }

    public void copyRows()
    {
        TableUtil.CompleteEdits(this);
        clipboard.clear();
        for (int r : getSelectedRows())
        {
            clipboard.add(model.rows.get(r));
        }
    }

    public void cutRows()
    {
        copyRows();
        deleteRows();
    }

    public void pasteRows()
    {
        TableUtil.CompleteEdits(this);
        int at = getSelectedRow() < 0 ? model.rows.size() : getSelectedRow();
        for (NVPair nv : clipboard)
        {
            model.rows.add(at++, new NVPair(nv.name, nv.value));
        }
        model.fireTableDataChanged();
    }

    public void moveRowsUp()
    {
        move(-1);
    }

    public void moveRowsDown()
    {
        move(1);
    }

    // Moves the selected block one row; nothing moves when it already touches the edge
    private void move(int by)
    {
        TableUtil.CompleteEdits(this);
        int[] sel = getSelectedRows();
        if (sel.length == 0 || sel[0] + by < 0 || sel[sel.length - 1] + by >= model.rows.size())
        {
            return;
        }
        NVPair moved = model.rows.remove(by < 0 ? sel[0] - 1 : sel[sel.length - 1] + 1);
        model.rows.add(by < 0 ? sel[sel.length - 1] : sel[0], moved);
        model.fireTableDataChanged();
        setRowSelectionInterval(sel[0] + by, sel[sel.length - 1] + by);
    }
}
