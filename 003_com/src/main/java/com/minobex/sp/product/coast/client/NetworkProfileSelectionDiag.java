package com.minobex.sp.product.coast.client;

import com.minobex.sp.product.coast.comm.xml.system.TsNetworkProfileInfo;

import java.awt.Point;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/** Picks one of a test server's network profiles, shown where the user clicked. */
public final class NetworkProfileSelectionDiag
{
    private NetworkProfileSelectionDiag()
    {
    }

    /** The profile picked, null when the dialog is cancelled or nothing is selected. */
    public static TsNetworkProfileInfo ShowDialog(Point where, List<TsNetworkProfileInfo> profiles, boolean multiple)
    {
        JList<TsNetworkProfileInfo> list = new JList<TsNetworkProfileInfo>(profiles.toArray(new TsNetworkProfileInfo[0]));
        list.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        list.setSelectedIndex(0);
        JOptionPane pane = new JOptionPane(new JScrollPane(list), JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = pane.createDialog("Select Network Profile");
        dialog.setLocation(where);
        dialog.setVisible(true);
        dialog.dispose();
        return Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue()) ? list.getSelectedValue() : null;
    }
}
