package com.minobex.sp.product.coast.client;

import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Picks a meta data value for a test case parameter (TestCaseMenu's Meta Data button): the meta
 * data of the test server and of the SUTs the test case names.
 */
public final class MetaDataSelectorDiag
{
    private MetaDataSelectorDiag()
    {
    }

    /** The value picked, or null when there is none or the dialog is cancelled. */
    public static String ShowDialog(Component parent, TestDataFileRef metaDataFile, TsInfo tsInfo, Collection<String> suts, ScriptInfo script)
    {
        List<String> labels = new ArrayList<>();
        List<String> values = new ArrayList<>();
        if (tsInfo != null && tsInfo.getMetaData() != null)
        {
            add("TS " + tsInfo.getName(), tsInfo.getMetaData(), labels, values);
        }
        if (suts != null)
        {
            for (String name : suts)
            {
                SutInfo sut = ConfigInfoCache.getInstance().getSutByName(name);
                if (sut != null && sut.getMetaData() != null)
                {
                    add("SUT " + name, sut.getMetaData(), labels, values);
                }
            }
        }
        if (labels.isEmpty())
        {
            JOptionPane.showMessageDialog(parent, "No meta data for this test case", "Meta Data", JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        JList<String> list = new JList<>(labels.toArray(new String[0]));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setSelectedIndex(0);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(400, 250));
        if (JOptionPane.showConfirmDialog(parent, scroll, "Select Meta Data", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION || list.getSelectedIndex() < 0)
        {
            return null;
        }
        return values.get(list.getSelectedIndex());
    }

    private static void add(String source, List<NVPair> metaData, List<String> labels, List<String> values)
    {
        for (NVPair p : metaData)
        {
            labels.add(source + ": " + p.name + " = " + p.value);
            values.add(p.value);
        }
    }
}
