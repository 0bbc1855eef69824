package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Custom Library Admin: the custom libraries the user sees (ConfigInfoCache), kept current by the
 * library changes the TAS pushes (ConfigChangeDispatcher). getInstance is null while no window is open.
 */
public final class LibraryAdminFrame extends SSEJInternalFrame
{
    private static LibraryAdminFrame instance;
    private final DefaultListModel<LibraryInfo> model = new DefaultListModel<LibraryInfo>();

    public LibraryAdminFrame()
    {
        super("Custom Library Admin");
        for (LibraryInfo lib : ConfigInfoCache.getInstance().getLibraries(false, false))
        {
            if (lib.isCustomLibrary())
            {
                model.addElement(lib);
            }
        }
        getContentPane().add(new JScrollPane(new JList<LibraryInfo>(model)));
        setSize(320, 400);
        instance = this;
    }

    public static LibraryAdminFrame getInstance()
    {
        return instance;
    }

    /** Adds the library, or replaces the one of the same id. */
    public void addElement(LibraryInfo lib)
    {
        deleteElement(lib);
        model.addElement(lib);
    }

    public void deleteElement(LibraryInfo lib)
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
