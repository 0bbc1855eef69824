package com.minobex.sp.product.coast.client;

import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;

import java.util.List;

import javax.swing.JComboBox;

/**
 * Combo box of repository libraries: the given ones, or the custom libraries and sub-libraries the
 * user sees (with the system libraries when asked).
 */
public class LibraryComboBox extends JComboBox<LibraryInfo>
{
    public LibraryComboBox(boolean includeSystemLibraries)
    {
        this(ConfigInfoCache.getInstance().getLibraries(includeSystemLibraries, true));
    }

    public LibraryComboBox(List<LibraryInfo> libraries)
    {
        super(libraries.toArray(new LibraryInfo[0]));
    }

    /** Selects the library shown under this name, if there is one. */
    public void selectByName(String name)
    {
        for (int i = 0; i < getItemCount(); i++)
        {
            if (getItemAt(i).toString().equals(name)) setSelectedIndex(i);
        }
    }
}
