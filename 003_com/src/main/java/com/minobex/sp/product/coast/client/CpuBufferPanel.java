package com.minobex.sp.product.coast.client;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * "CPUs/Buffers" tab of TsAdminFrame: the CPU and buffer reports of the shown test server.
 */
final class CpuBufferPanel extends JPanel
{
    final Report cpuTable = new Report("CPUs");
    final Report bufferTable = new Report("Buffers");

    CpuBufferPanel()
    {
        super(new GridLayout(2, 1));
        add(new JScrollPane(cpuTable));
        add(new JScrollPane(bufferTable));
    }

    /** One report; an update runs the closure that writes it. */
    static final class Report extends JTextArea
    {
        Report(String title)
        {
            setEditable(false);
            setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
            setBorder(BorderFactory.createTitledBorder(title));
        }

        void update(Runnable writer)
        {
            writer.run();
            setCaretPosition(0);
        }
    }
}
