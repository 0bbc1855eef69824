package com.minobex.sp.product.coast.client.sipflow;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.sip.DefaultSipFlowStore;
import com.minobex.sp.product.coast.comm.sip.SipFiller;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog of a SIP message's filler copies: which header (or body) filler is copied into which of
 * the 10 paste buffers. One row a buffer; OK writes the chosen copies back into the message's list.
 */
final class CopyBuffersDialog
{
    private CopyBuffersDialog()
    {
    }

    static void show(Component parent, boolean isHeader, ArrayList<P_SipFlow.FillerCopyToBuffer> copies, DefaultSipFlowStore store)
    {
        Collection<SipFiller> fillers = isHeader ? store.getHeaderFillers().values() : store.getBodyFillers().values();
        ArrayList<Object> choices = new ArrayList<Object>();
        choices.add("(none)");
        for (SipFiller f : fillers)
        {
            if (!isHeader || f.supportsCopy) choices.add(f.asIdNamePair());
        }
        JPanel panel = new JPanel(new GridLayout(10, 1, 5, 2));
        JComboBox[] combos = new JComboBox[10];
        for (int b = 0; b < 10; b++)
        {
            combos[b] = new JComboBox(choices.toArray());
            for (P_SipFlow.FillerCopyToBuffer c : copies)
            {
                for (int i = 1; c.bufferId == b + 1 && i < choices.size(); i++)
                {
                    if (((IdNamePair) choices.get(i)).getId() == c.fillerId) combos[b].setSelectedIndex(i);
                }
            }
            JPanel row = new JPanel(new GridLayout(1, 2, 5, 0));
            row.add(new JLabel("Paste-Buffer-" + (b + 1)));
            row.add(combos[b]);
            panel.add(row);
        }
        if (JOptionPane.showConfirmDialog(parent, panel, isHeader ? "Header Filler Copies" : "Body Filler Copies", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) return;
        copies.clear();
        for (int b = 0; b < 10; b++)
        {
            if (combos[b].getSelectedIndex() > 0) copies.add(new P_SipFlow.FillerCopyToBuffer(((IdNamePair) combos[b].getSelectedItem()).getId(), b + 1));
        }
    }
}
