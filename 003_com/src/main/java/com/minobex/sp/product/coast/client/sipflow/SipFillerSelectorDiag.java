package com.minobex.sp.product.coast.client.sipflow;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.product.coast.comm.sip.DefaultSipFlowStore;
import com.minobex.sp.product.coast.comm.sip.SipFiller;

import java.awt.Component;
import java.util.Collection;
import java.util.TreeSet;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/** Lets the user pick one of the interface's header or body fillers to insert into a SIP message. */
public final class SipFillerSelectorDiag
{
    private SipFillerSelectorDiag()
    {
    }

    /** The picked filler (id and name), or null when none is picked. */
    public static TestDataFileRef SelectFiller(Component parent, boolean isHeader, DefaultSipFlowStore store)
    {
        Collection<SipFiller> fillers = (isHeader ? store.getHeaderFillers() : store.getBodyFillers()).values();
        TestDataFileRef[] refs = new TestDataFileRef[fillers.size()];
        int i = 0;
        for (SipFiller f : fillers)
        {
            refs[i++] = new TestDataFileRef(f.asIdNamePair());
        }
        return (TestDataFileRef) Choose(parent, isHeader ? "Select Header Filler" : "Select Body Filler", refs);
    }

    /** Shows the items in a list; the one picked with OK, else null. */
    public static Object Choose(Component parent, String title, Object[] items)
    {
        JList list = new JList(items);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(15);
        if (!Boolean.TRUE.equals(Dialogs.ShowOkCancel(parent, new JScrollPane(list), title))) return null;
        return list.getSelectedValue();
    }

    /** The field names of a message text: "name:" header lines, or "name=" lines of a body. */
    public static void AddFieldNames(String text, boolean isHeader, TreeSet<String> names)
    {
        for (String line : text.split("\r?\n"))
        {
            int end = line.indexOf(isHeader ? ':' : '=');
            String name = end > 0 ? line.substring(0, end).trim() : "";
            if (name.length() > 0 && name.indexOf(' ') < 0) names.add(name);
        }
    }
}
