package com.minobex.sp.product.coast.client.apps.serialtestrunner;

import com.minobex.sp.product.coast.comm.xml.apps.str.SerialTestRunnerInfo;

import java.awt.Component;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/** Lets the user pick the disconnected serial test runners to reconnect to (all of them preselected). */
public final class SerialTestPicker
{
    private SerialTestPicker()
    {
    }

    /** The picked runners, in list order, or null when the user cancels. */
    public static Object[] pick(Component owner, List<SerialTestRunnerInfo> runners, boolean multiple)
    {
        JList<SerialTestRunnerInfo> list = new JList<SerialTestRunnerInfo>(runners.toArray(new SerialTestRunnerInfo[0]));
        list.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        list.setSelectionInterval(0, multiple ? runners.size() - 1 : 0);
        int option = JOptionPane.showConfirmDialog(owner, new JScrollPane(list), "Reconnect to Serial Test Runners",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        return option == JOptionPane.OK_OPTION ? list.getSelectedValuesList().toArray() : null;
    }
}
