package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.common.HttpResult;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;

import java.awt.Component;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lets the user pick disconnected test sessions (all preselected) and whether to reconnect to them
 * or abort them: first is the choice ("Reconnect" or "Abort"), second the picked sessions.
 */
public final class TestSessionPicker
{
    static final String[] CHOICES = { "Reconnect", "Abort", "Cancel" };

    private TestSessionPicker()
    {
    }

    /** The choice and the picked sessions, in list order, or null when the user cancels. */
    public static HttpResult<String, Object[]> pick(Component owner, List<MasterSessionInfo> sessions, boolean multiple)
    {
        JList<MasterSessionInfo> list = new JList<MasterSessionInfo>(sessions.toArray(new MasterSessionInfo[0]));
        list.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        list.setSelectionInterval(0, multiple ? sessions.size() - 1 : 0);
        int option = JOptionPane.showOptionDialog(owner, new JScrollPane(list), "Disconnected Test Sessions",
            JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, CHOICES, CHOICES[0]);
        return option == 0 || option == 1 ? new HttpResult<String, Object[]>(CHOICES[option], list.getSelectedValuesList().toArray()) : null;
    }
}
