package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A row of the DMF sequence editor (command, transaction marker, event step...). Its name is the
 * row type shown in the editor's insert menus.
 */
public abstract class ProfileItem extends JPanel
{
    protected final ProfileContext context;
    protected final String itemName;

    protected ProfileItem(ProfileContext context, String itemName)
    {
        this.context = context;
        this.itemName = itemName;
    }

    /** The row type ("Command", "Transaction Start", ...). */
    public final String getRowType()
    {
        return itemName;
    }

    /** Shows the row as the selected one, or not. */
    public abstract void setHighlighted(boolean highlight);

    abstract void setLabelEnabled(boolean b);

    /**
     * Called while the rows are saved in order into the DMF: the commands saved so far are v's
     * commands; a row records what it marks at that point.
     */
    public void adjustStack(TcProfileInfo v, ArrayList messages, ArrayList predecessorEntries)
    {
    }
}
