package com.minobex.sp.product.coast.client.apps.dunodal;

import com.minobex.sp.product.coast.comm.xml.oran.dunodal.TestSessionConfig;

import java.awt.Component;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/** Lets the user pick the disconnected DU nodal tests to reconnect to (all of them preselected). */
public final class DuNodalTestPicker
{
    private DuNodalTestPicker()
    {
    }

    /** The picked tests, in list order, or null when the user cancels. */
    public static Object[] pick(Component owner, List<TestSessionConfig> tests, boolean multiple)
    {
        JList<TestSessionConfig> list = new JList<TestSessionConfig>(tests.toArray(new TestSessionConfig[0]));
        list.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        list.setSelectionInterval(0, multiple ? tests.size() - 1 : 0);
        int option = JOptionPane.showConfirmDialog(owner, new JScrollPane(list), "Reconnect to DU Nodal Tests",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        return option == JOptionPane.OK_OPTION ? list.getSelectedValuesList().toArray() : null;
    }
}
