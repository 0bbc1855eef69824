package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Sub-Library Admin: the sub-libraries the user sees (ConfigInfoCache), kept current by the
 * library changes the TAS pushes (ConfigChangeDispatcher). New (in a chosen library), Rename and
 * Delete send SUB_LIBRARY_REQUEST; the TAS answers and pushes the change. getInstance is null while
 * no window is open.
 */
public final class SubLibraryAdminFrame extends SSEJInternalFrame
{
    private static SubLibraryAdminFrame instance;
    private final DefaultListModel<LibraryInfo> model = new DefaultListModel<LibraryInfo>();
    final JList<LibraryInfo> list = new JList<LibraryInfo>(model);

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
        JPanel buttons = new JPanel();
        buttons.add(LibraryAdminFrame.button("New", this::create));
        buttons.add(LibraryAdminFrame.button("Rename", this::rename));
        buttons.add(LibraryAdminFrame.button("Delete", this::delete));
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(360, 400);
        instance = this;
    }

    /** A new sub-library: the request carries the id of the library it goes in and its name. */
    private void create()
    {
        JComboBox<LibraryInfo> parent = new JComboBox<LibraryInfo>();
        for (LibraryInfo lib : ConfigInfoCache.getInstance().getLibraries(false, false))
        {
            if (lib.isCustomLibrary() || lib.getId() > 0) parent.addItem(lib); // the libraries a sub-library resolves in (ConfigInfoCache)
        }
        JTextField name = new JTextField(20);
        JPanel p = new JPanel(new GridLayout(2, 2, 5, 5));
        p.add(new JLabel("In library"));
        p.add(parent);
        p.add(new JLabel("Name"));
        p.add(name);
        if (JOptionPane.showConfirmDialog(this, p, "New Sub-Library", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION
                && parent.getSelectedItem() != null && !name.getText().trim().isEmpty())
        {
            LibraryAdminFrame.send(this, CoastRequestID.SUB_LIBRARY_REQUEST, CoastRequestID.SUB_LIBRARY_CREATE, new LibraryInfo(((LibraryInfo) parent.getSelectedItem()).getId(), name.getText().trim(), null));
        }
    }

    private void rename()
    {
        LibraryInfo lib = list.getSelectedValue();
        String name = lib == null ? null : JOptionPane.showInputDialog(this, "New name of " + lib.getName(), lib.getSubLibraryName());
        if (name != null && !name.trim().isEmpty())
        {
            LibraryAdminFrame.send(this, CoastRequestID.SUB_LIBRARY_REQUEST, CoastRequestID.SUB_LIBRARY_MODIFY, new LibraryInfo(lib.getId(), name.trim(), null));
        }
    }

    private void delete()
    {
        LibraryInfo lib = list.getSelectedValue();
        if (lib != null && Dialogs.ShowYesNo(this, "Delete the sub-library " + lib.getName() + " and all it holds?", "Sub-Library Admin") == Boolean.TRUE)
        {
            LibraryAdminFrame.send(this, CoastRequestID.SUB_LIBRARY_REQUEST, CoastRequestID.SUB_LIBRARY_DELETE, new LibraryInfo(lib.getId(), lib.getSubLibraryName(), null));
        }
    }

    public static SubLibraryAdminFrame getInstance()
    {
        return instance;
    }

    /** Shows the sub-library as the cache now holds it: gone when it was deleted. */
    public void modifyElement(LibraryInfo lib)
    {
        deleteElement(lib);
        LibraryInfo now = ConfigInfoCache.getInstance().getLibrary(lib.getId());
        if (now != null)
        {
            model.addElement(now);
        }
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
