package com.minobex.sp.product.coast.client;

import com.minobex.sp.product.coast.comm.xml.system.TsUeInfo;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Details of the UE selected in TsAdminFrame's UE table; empty when none is selected.
 */
final class OwnerPanel extends JPanel
{
    private final JTextArea details = new JTextArea();

    OwnerPanel()
    {
        super(new BorderLayout());
        details.setEditable(false);
        add(new JScrollPane(details), BorderLayout.CENTER);
    }

    void setUeInfo(TsUeInfo ue)
    {
        details.setText(ue == null ? "" : ue.toString());
        details.setCaretPosition(0);
    }
}
