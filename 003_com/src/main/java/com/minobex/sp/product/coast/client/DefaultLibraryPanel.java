package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * One row of the Client Settings' Libraries page: the library a kind of item (its code, e.g. "TC")
 * starts in, the last one used (<code>.value</code> 0) or a specific one (<code>.value</code> 1,
 * named by <code>.specific</code>), as ProductClientSettings.restoreProperLibrary reads them.
 */
public class DefaultLibraryPanel extends JPanel
{
    private final JRadioButton lastButton = new JRadioButton("Last used");
    private final JRadioButton specificButton = new JRadioButton("Specific:");
    private final LibraryComboBox libraryCombo;
    private final JLabel label = new JLabel();
    private String code;

    public DefaultLibraryPanel(boolean includeSystemLibraries, boolean includeSubLibraries)
    {
        super(new FlowLayout(FlowLayout.LEFT));
        libraryCombo = new LibraryComboBox(ConfigInfoCache.getInstance().getLibraries(includeSystemLibraries, includeSubLibraries));
        ButtonGroup group = new ButtonGroup();
        group.add(lastButton);
        group.add(specificButton);
        add(label);
        add(lastButton);
        add(specificButton);
        add(libraryCombo);
    }

    /** Shows the stored choice for the library kind (name: its code, value: its label). */
    public void setLibrary(NameValuePair library)
    {
        code = library.getName();
        label.setText(library.getValue());
        ClientPreferences prefs = ClientPreferences.getInstance();
        specificButton.setSelected("1".equals(prefs.get(code + ".value")));
        lastButton.setSelected(!specificButton.isSelected());
        for (int i = 0; i < libraryCombo.getItemCount(); i++)
        {
            if (libraryCombo.getItemAt(i).getName().equals(prefs.get(code + ".specific")))
            {
                libraryCombo.setSelectedIndex(i);
            }
        }
    }

    /** Stores the specific library when chosen and returns the mode: <code>.value</code> and 0 or 1. */
    public NameValuePair getLibrary()
    {
        LibraryInfo lib = (LibraryInfo) libraryCombo.getSelectedItem();
        if (specificButton.isSelected() && lib != null)
        {
            ClientPreferences.getInstance().put(code + ".specific", lib.getName());
        }
        return new NameValuePair(code + ".value", specificButton.isSelected() && lib != null ? "1" : "0");
    }
}
