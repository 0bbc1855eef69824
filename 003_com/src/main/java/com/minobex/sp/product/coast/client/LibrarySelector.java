package com.minobex.sp.product.coast.client;

import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The library list of the repository dialogs: the given libraries, or those the user sees with,
 * of the system ones, those offered for the item type (LibraryInfo.Filter: Basic, and the system
 * libraries of its kinds). Choosing a library sends "libraryChanged" to the
 * listener.
 */
public class LibrarySelector extends JPanel
{
    private final JList<LibraryInfo> list = new JList<LibraryInfo>();

    public LibrarySelector(int repoType, ActionListener listener)
    {
        this(repoType, offered(new LibraryInfo.Filter(repoType)), listener);
    }

    public LibrarySelector(int repoType, Collection<LibraryInfo> libraries, final ActionListener listener)
    {
        super(new BorderLayout());
        list.setListData(libraries.toArray(new LibraryInfo[0]));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(e ->
        {
            if (!e.getValueIsAdjusting() && list.getSelectedIndex() >= 0)
            {
                listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "libraryChanged"));
            }
        });
        setBorder(BorderFactory.createTitledBorder("Libraries"));
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    private static List<LibraryInfo> offered(LibraryInfo.Filter filter)
    {
        List<LibraryInfo> libraries = new ArrayList<LibraryInfo>();
        for (LibraryInfo lib : ConfigInfoCache.getInstance().getLibraries(true, true))
        {
            if (!LibraryInfo.IsSSE(lib.getId())
                    || (lib.getId() == LibraryInfo.LIB_BASIC ? filter.basic : Arrays.asList(filter.types).contains(lib.type)))
            {
                libraries.add(lib);
            }
        }
        return libraries;
    }

    public int getSelectedIndex()
    {
        return list.getSelectedIndex();
    }

    /** Selects the library at the index, or the first one when the index is out of the list. */
    public void setSelectedIndex(int index)
    {
        list.setSelectedIndex(index >= 0 && index < list.getModel().getSize() ? index : 0);
    }

    public LibraryInfo getSelectedLibrary()
    {
        return list.getSelectedValue();
    }

    /** The id of the chosen library, -1 when none is chosen. */
    public int getSelectedLibraryId()
    {
        LibraryInfo lib = list.getSelectedValue();
        return lib == null ? -1 : lib.getId();
    }

    /** Selects the library of that id. */
    public void selectLibrary(int id)
    {
        for (int i = 0; i < list.getModel().getSize(); i++)
        {
            if (list.getModel().getElementAt(i).getId() == id)
            {
                list.setSelectedIndex(i);
            }
        }
    }

    /** Selects the library shown under that name (LibraryInfo.toString). */
    public void selectLibrary(String name)
    {
        for (int i = 0; i < list.getModel().getSize(); i++)
        {
            if (list.getModel().getElementAt(i).toString().equals(name))
            {
                list.setSelectedIndex(i);
            }
        }
    }
}
