/*
 * A JTable over a FileTableModel that sorts when a header is clicked, marks the sort column with
 * an HTML arrow and keeps the same RemoteFile entries selected across a re-sort. The ascending and
 * sortColumn fields persist, so setEntries applies the last chosen sort to each new listing. A
 * single StripedCellRenderer draws every cell.
 */
package com.minobex.sp.client.widgets;

import com.minobex.sp.listing.RemoteFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class SortableTable extends JTable {

    /**
     * No RowSorter is installed and sorting reorders the model itself, so view row indexes equal
     * model indexes, which is why the selected view rows below are passed directly to the model.
     */
    private FileTableModel model = new FileTableModel();
    private final StripedCellRenderer renderer = new StripedCellRenderer();
    private boolean ascending = false;
    /**
     * Column 1 is Date; together with ascending=false, the first setEntries call orders rows by
     * descending date text.
     */
    private int sortColumn = 1;
    private String sortIndicator = "";

    public SortableTable() {
        setModel(model);
        getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getColumnModel().getColumn(1).setPreferredWidth(120);
        getColumnModel().getColumn(1).setMaxWidth(150);
        getColumnModel().getColumn(2).setPreferredWidth(60);
        setShowGrid(false);
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent e) {
                // Ignore double-clicks
                if (e.getClickCount() > 1) return;
                // Consuming the click keeps other header listeners from acting on it as well.
                e.consume();
                int column = getTableHeader().columnAtPoint(e.getPoint());
                // Only allow Name, Date, and Size sorting
                if (column != 0 && column != 2 && column != 1)
                    return;
                // columnAtPoint returns -1 outside any column, which the guard above rejects.
                sortByColumn(column);
            }
        });
    }

    @Override
    public final TableCellRenderer getCellRenderer(int row, int column) {
        // The same renderer is returned for every cell, including Boolean ones, which it hands to
        // its own check-box renderer.
        return renderer;
    }

    public final String[] getSelectedNames() {
        int[] rows = getSelectedRows();
        String[] selected = new String[rows.length];
        for (int i = 0; i < selected.length; ++i) {
            // Column 0 holds the name, so this collects the names of the selected rows in
            // selection order.
            selected[i] = model.getValueAt(rows[i], 0).toString();
        }
        return selected;
    }
    
    public final String getFirstSelectedName() {
        int[] rows = getSelectedRows();
        if(rows.length > 0) {
            return model.getValueAt(rows[0], 0).toString();
        }
        return null;
    }

    public final RemoteFile[] getSelectedEntries() {
        int[] rows = getSelectedRows();
        RemoteFile[] selected = new RemoteFile[rows.length];
        for (int i = 0; i < selected.length; ++i)
            selected[i] = model.getEntry(rows[i]);
        return selected;
    }

    public final List<RemoteFile> getEntries() {
        List<RemoteFile> entries = new ArrayList<RemoteFile>();
        Vector rows = model.getRows();
        for(int i = 0; i < rows.size(); i++) {
            entries.add((RemoteFile)rows.get(i));
        }
        return entries;
    }

    public final void setEntries(List<RemoteFile> entries) {
        model.setEntries(entries);
        // New entries are sorted by the current column and direction; the selection is not
        // restored here.
        model.sort(sortColumn, ascending);
        updateHeaders();
        repaint();
    }

    // Add an up or down arrow after the sort column's name
    private final void updateHeaders() {
        // HTML character references for a filled up or down triangle, which render because each
        // header value is wrapped in <html>.
        sortIndicator = ascending ? "&#x25B2;" : "&#x25BC;";
        TableColumnModel columnModel = getTableHeader().getColumnModel();
        TableColumn column;
        // Every header is reset first, so only the current sort column shows an arrow.
        for (int i = 0; i < FileTableModel.columnNames.length; i++) {
            column = columnModel.getColumn(i);
            column.setHeaderValue("<html>" + FileTableModel.columnNames[i] + "</html>");
        }
        column = columnModel.getColumn(sortColumn);
        column.setHeaderValue("<html>" + FileTableModel.columnNames[sortColumn] + "  " + sortIndicator + "</html>");
    }

    protected final void sortByColumn(int column) {
        // The direction flips on every click, even on a different column; for example after Name
        // ascending, clicking Size sorts it descending.
        ascending = !ascending;
        sortColumn = column;
        updateHeaders();
        // The selection is saved as entries before sorting, because row indexes change once the
        // rows are reordered.
        int[] rows = getSelectedRows();
        Object[] entrysToSelect = new Object[rows.length];
        for(int i = 0; i < rows.length; i++) {
            entrysToSelect[i] = model.getEntry(rows[i]);
        }
        model.sort(column, ascending);
        getTableHeader().repaint();
        clearSelection();
        // Reselect the previously selected entries at their new positions
        for(int i = 0; i < entrysToSelect.length; i++) {
            // indexOf finds each saved entry's new position by equals, and the entry is selected
            // again there.
            int modelIndex = model.getRows().indexOf(entrysToSelect[i]);
            addRowSelectionInterval(modelIndex, modelIndex);
        }
    }
}
