package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.export.ExportListener.ExportMode;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * One tab of the Test Suite Export window for one kind of repository item: the items of the chosen
 * library on the left, those to be exported on the right, with the details (D) the export needs
 * of each. Changing the library sends event 15, the arrows 5 (to export) and 10 (back).
 */
final class RowRemovalContext<D> extends JPanel
{
    final ItemTable<D> libraryTable = new ItemTable<D>();
    final ItemTable<D> exportTable = new ItemTable<D>();
    private final JComboBox<IdNamePair> libraryCombo = new JComboBox<IdNamePair>();
    private final int fixedLibrary;
    private boolean loaded;
    private boolean quiet;

    /** fixedLibrary: the one library of a tab without a library list, or null for a list. */
    RowRemovalContext(final ExportMode mode, final ExportListener listener, Integer fixedLibrary)
    {
        super(new BorderLayout());
        this.fixedLibrary = fixedLibrary == null ? 0 : fixedLibrary;
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        if (fixedLibrary == null)
        {
            top.add(new JLabel("Library"));
            for (LibraryInfo lib : ConfigInfoCache.getInstance().getAccessibleLibraries())
            {
                libraryCombo.addItem(new IdNamePair(lib.getId(), lib.getName()));
            }
            top.add(libraryCombo);
            libraryCombo.addItemListener(e -> {
                if (!quiet && e.getStateChange() == ItemEvent.SELECTED)
                    listener.handleAction(mode, new ActionEvent(this, 15, "chgLibrary"));
            });
        }
        add(top, BorderLayout.NORTH);
        JButton add = new JButton(">>");
        add.setName("addButton");
        add.setToolTipText("Add selected to the To Be Exported List");
        add.addActionListener(e -> listener.handleAction(mode, new ActionEvent(this, 5, "add")));
        JButton remove = new JButton("<<");
        remove.setName("removeButton");
        remove.setToolTipText("Remove selected from To Be Exported List");
        remove.addActionListener(e -> listener.handleAction(mode, new ActionEvent(this, 10, "remove")));
        JPanel buttons = new JPanel(new GridLayout(2, 1, 0, 5));
        buttons.add(add);
        buttons.add(remove);
        JPanel left = new JPanel(new BorderLayout());
        left.add(titled(libraryTable, "Available"));
        JPanel middle = new JPanel(new FlowLayout());
        middle.add(buttons);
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

    int getLibraryUid()
    {
        IdNamePair lib = (IdNamePair) libraryCombo.getSelectedItem();
        return lib == null ? fixedLibrary : lib.getId();
    }

    int getSelectedId()
    {
        return getLibraryUid();
    }

    /** Selects the library without sending an event; its items are loaded again when asked for. */
    void setLibrary(int uid)
    {
        quiet = true;
        for (int i = 0; i < libraryCombo.getItemCount(); i++)
        {
            if (libraryCombo.getItemAt(i).getId() == uid)
                libraryCombo.setSelectedIndex(i);
        }
        quiet = false;
        loaded = false;
    }

    boolean isLoaded()
    {
        return loaded;
    }

    /** Shows the items of the library. */
    void setItems(List<RepositoryItemInfo> items)
    {
        libraryTable.model.setItems(items, null);
        loaded = true;
    }

    void setLibraryItems(List<RepositoryItemInfo> items)
    {
        setItems(items);
    }

    /** The library's items are loaded again the next time the tab is shown. */
    void reset()
    {
        loaded = false;
    }

    /** A table of repository items (with the export's details of each). */
    static final class ItemTable<D> extends JTable
    {
        final ItemTableModel<D> model = new ItemTableModel<D>();

        ItemTable()
        {
            setModel(model);
        }

        RepositoryItemInfo[] getSelectedItems()
        {
            int[] rows = getSelectedRows();
            RepositoryItemInfo[] items = new RepositoryItemInfo[rows.length];
            for (int i = 0; i < rows.length; i++)
                items[i] = model.getItem(rows[i]);
            return items;
        }

        void refresh()
        {
            clearSelection();
            model.fireTableDataChanged();
        }
    }

    static final class ItemTableModel<D> extends AbstractTableModel
    {
        private static final String[] COLUMNS = { "Name", "Library", "Version", "Description" };
        final List<RepositoryItemInfo> items = new ArrayList<RepositoryItemInfo>();
        /** The details of items, in the same order; empty for kinds that need none. */
        final List<D> details = new ArrayList<D>();

        void setItems(List<RepositoryItemInfo> newItems, List<D> newDetails)
        {
            items.clear();
            items.addAll(newItems);
            details.clear();
            if (newDetails != null)
                details.addAll(newDetails);
            fireTableDataChanged();
        }

        RepositoryItemInfo getItem(int row)
        {
            return items.get(row);
        }

        void addItem(RepositoryItemInfo item)
        {
            items.add(item);
            fireTableDataChanged();
        }

        void removeRow(int row)
        {
            items.remove(row);
            if (row < details.size())
                details.remove(row);
            fireTableDataChanged();
        }

        Set<RepositoryItemInfo> getItemsForLibrary(int uid)
        {
            Set<RepositoryItemInfo> set = new HashSet<RepositoryItemInfo>();
            for (RepositoryItemInfo item : items)
                if (item.getUid() == uid)
                    set.add(item);
            return set;
        }

        /** Drops the rows of library uid that have the name of one of the given items. */
        void excludeItems(int uid, Set<RepositoryItemInfo> exclude)
        {
            Set<String> names = new HashSet<String>();
            for (RepositoryItemInfo item : exclude)
                names.add(item.getName());
            for (int i = items.size() - 1; i >= 0; i--)
                if (items.get(i).getUid() == uid && names.contains(items.get(i).getName()))
                    removeRow(i);
        }

        @Override
        public int getRowCount()
        {
            return items.size();
        }

        @Override
        public int getColumnCount()
        {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return COLUMNS[column];
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            RepositoryItemInfo item = items.get(row);
            switch (column)
            {
            case 0:
                return item.getName();
            case 1:
                return item.getUid();
            case 2:
                return item.getVersion();
            default:
                return item.getDescription();
            }
        }
    }
}
