package com.minobex.sp.client.gui;

import com.minobex.sp.comm.xml.system.OktaOidcInfo;
import com.minobex.sp.common.StyleUtil;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/** The OKTA OIDC fields of the Server Settings' user authentication page. */
final class OktaPanel extends JPanel
{
    private final JTextField urlField = new JTextField();
    private final JTextField clientIdField = new JTextField();
    private final JPasswordField clientSecretField = new JPasswordField();

    OktaPanel()
    {
        super(new GridLayout(0, 2, 5, 2));
        row("OKTA URL", urlField);
        row("Client ID", clientIdField);
        row("Client Secret", clientSecretField);
    }

    private void row(String label, JComponent c)
    {
        JLabel l = new JLabel(label);
        StyleUtil.Apply(l);
        StyleUtil.Apply(c);
        add(l);
        add(c);
    }

    void load(OktaOidcInfo info)
    {
        urlField.setText(info.orgUrl);
        clientIdField.setText(info.clientId);
        clientSecretField.setText(info.clientSecret);
    }

    /** Copies the fields into the settings; returns the error to show, or null. */
    String save(OktaOidcInfo info)
    {
        info.orgUrl = urlField.getText().trim();
        info.clientId = clientIdField.getText().trim();
        info.clientSecret = new String(clientSecretField.getPassword());
        return info.validate();
    }

    void refreshEnabled()
    {
        // every field follows the panel
    }
}
