package com.minobex.sp.product.coast.client.sipflow;

import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.sip.DefaultSipFlowStore;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog of a SIP flow's paste buffers: the texts the SIP action headers and SDP bodies paste in
 * (one field a buffer). OK writes the fields back into the buffers when editing is allowed.
 */
final class SipPasteBufferDiag
{
    private SipPasteBufferDiag()
    {
    }

    static void Edit(Component parent, P_SipFlow flow, String[] buffers, DefaultSipFlowStore store, boolean editable)
    {
        Edit(parent, buffers, editable);
    }

    static void Edit(Component parent, String[] buffers, boolean editable)
    {
        JPanel panel = new JPanel(new GridLayout(buffers.length, 2, 5, 2));
        JTextField[] fields = new JTextField[buffers.length];
        for (int i = 0; i < buffers.length; i++)
        {
            JLabel label = new JLabel("Buffer " + i);
            StyleUtil.Apply(label);
            fields[i] = new JTextField(buffers[i], 30);
            fields[i].setEditable(editable);
            panel.add(label);
            panel.add(fields[i]);
        }
        int choice = JOptionPane.showConfirmDialog(parent, panel, "SIP Paste Buffers", editable ? JOptionPane.OK_CANCEL_OPTION : JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (editable && choice == JOptionPane.OK_OPTION)
        {
            for (int i = 0; i < buffers.length; i++)
            {
                buffers[i] = fields[i].getText();
            }
        }
    }
}
