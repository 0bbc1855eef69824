package com.minobex.sp.product.coast.testcase;

import javax.swing.JComboBox;

/** A combo box of interface names and Phys; only Phy items count as a selected Phy. */
public class PhyComboBox extends JComboBox<Object>
{
    public final void addPhy(Phy phy)
    {
        addItem(phy);
    }

    /** The selected Phy, or null when nothing or a plain name is selected. */
    public final Phy getSelectedPhy()
    {
        Object o = getSelectedItem();
        return (o instanceof Phy) ? (Phy)o : null;
    }

    /** Selects the Phy with this name; the selection is unchanged when there is none. */
    public final void setSelectedPhy(String name)
    {
        for (int i = 0; i < getItemCount(); i++)
        {
            Object o = getItemAt(i);
            if (o instanceof Phy && ((Phy)o).name.equals(name))
            {
                setSelectedIndex(i);
                return;
            }
        }
    }
}
