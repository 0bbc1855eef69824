package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Sub-Library Admin: the sub-libraries the user sees (ConfigInfoCache), kept current by the
 * library changes the TAS pushes (ConfigChangeDispatcher). getInstance is null while no window is open.
 */
public final class SubLibraryAdminFrame extends SSEJInternalFrame
{
    private static SubLibraryAdminFrame instance;
    private final DefaultListModel<LibraryInfo> model = new DefaultListModel<LibraryInfo>();

    public SubLibraryAdminFrame()
    {
        super("Sub-Library Admin");
        for (LibraryInfo lib : ConfigInfoCache.getInstance().getLibraries(false, true))
        {
            if (lib.isSubLibrary())
            {
                model.addElement(lib);
            }
        }
        getContentPane().add(new JScrollPane(new JList<LibraryInfo>(model)));
        setSize(320, 400);
        instance = this;
    }

    public static SubLibraryAdminFrame getInstance()
    {
        return instance;
    }

    public void modifyElement(LibraryInfo lib)
    {
        addElement(lib);
    }

    /** Adds the sub-library, or replaces the one of the same id. */
    public void addElement(LibraryInfo lib)
    {
        deleteElement(lib);
        model.addElement(lib);
    }

    private void deleteElement(LibraryInfo lib)
    {
        for (int i = model.size() - 1; i >= 0; i--)
        {
            if (model.get(i).getId() == lib.getId())
            {
                model.remove(i);
            }
        }
    }

    @Override
    public void dispose()
    {
        instance = null;
        super.dispose();
    }
}
