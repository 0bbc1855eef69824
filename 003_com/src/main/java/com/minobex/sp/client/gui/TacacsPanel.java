package com.minobex.sp.client.gui;

import com.minobex.sp.comm.xml.system.TacacsPlusConfigInfo;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/** The TACACS+ fields of the Server Settings' user authentication page. */
final class TacacsPanel extends JPanel
{
    private final JTextField serverField = new JTextField();
    private final LongTextField portField = new LongTextField(5, false);
    private final JPasswordField secretField = new JPasswordField();

    TacacsPanel()
    {
        super(new GridLayout(0, 2, 5, 2));
        row("Server", serverField);
        row("Port", portField);
        row("Shared Secret", secretField);
    }

    private void row(String label, JComponent c)
    {
        JLabel l = new JLabel(label);
        StyleUtil.Apply(l);
        StyleUtil.Apply(c);
        add(l);
        add(c);
    }

    void load(TacacsPlusConfigInfo info)
    {
        serverField.setText(info.server);
        portField.setValue((long) info.port);
        secretField.setText(info.secret);
    }

    /** Copies the fields into the settings; returns the error to show, or null. */
    String save(TacacsPlusConfigInfo info)
    {
        info.server = serverField.getText().trim();
        info.port = portField.getLong() == null ? 0 : portField.getLong().intValue();
        info.secret = new String(secretField.getPassword());
        return info.validate();
    }

    void refreshEnabled()
    {
        // every field follows the panel
    }
}
