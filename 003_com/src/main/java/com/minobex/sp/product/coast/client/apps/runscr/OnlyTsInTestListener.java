package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.widgets.CheckListRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;

/** "Only TS in Test": lists only the test servers of the test, or all of them again. */
final class OnlyTsInTestListener implements ActionListener
{
    private final PhyReservationPanel panel;
    private final List<String> names;
    private final DefaultListModel check;
    private final JCheckBox checkBox;
    private final List<Integer> tsList;

    OnlyTsInTestListener(PhyReservationPanel panel, List<String> names, DefaultListModel check, JCheckBox checkBox, List<Integer> tsList)
    {
        this.panel = panel;
        this.names = names;
        this.check = check;
        this.checkBox = checkBox;
        this.tsList = tsList;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        check.clear();
        for (int i = 0; i < names.size(); i++)
        {
            if (!checkBox.isSelected() || tsList.contains(panel.availableTs.get(i).getId()))
            {
                check.addElement(new CheckListRenderer.CheckItem(names.get(i)));
            }
        }
    }
}
