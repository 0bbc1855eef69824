package com.minobex.sp.product.coast.client;

import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Panel to pick one library, shown in an OK/Cancel option pane: the given libraries, or (null) the
 * custom and sub-libraries the user sees, with the system libraries when the filter is global.
 */
public class LibraryChooser extends JPanel
{
    private final JList<LibraryInfo> list = new JList<LibraryInfo>();

    public LibraryChooser(List<LibraryInfo> libraries, LibraryInfo.Filter filter)
    {
        super(new BorderLayout());
        List<LibraryInfo> shown = libraries != null ? libraries : ConfigInfoCache.getInstance().getLibraries(true, filter.global, true);
        list.setListData(shown.toArray(new LibraryInfo[0]));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    /** The chosen library, or null. */
    public LibraryInfo getSelectedLibrary()
    {
        return list.getSelectedValue();
    }
}
