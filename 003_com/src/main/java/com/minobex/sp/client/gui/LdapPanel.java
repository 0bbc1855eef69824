package com.minobex.sp.client.gui;

import com.minobex.sp.comm.xml.system.LdapConfigInfo;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** The LDAP fields of the Server Settings' user authentication page. */
final class LdapPanel extends JPanel
{
    private final JTextField primaryField = new JTextField();
    private final JTextField secondaryField = new JTextField();
    private final LongTextField portField = new LongTextField(5, false);
    private final JTextField domainField = new JTextField();
    private final JTextField principalField = new JTextField();
    private final JCheckBox ldapsCheck = new JCheckBox("LDAPS");
    private final JTextField certificateField = new JTextField();

    LdapPanel(ServerSettingsFrame owner)
    {
        super(new GridLayout(0, 2, 5, 2));
        row("Primary Server", primaryField);
        row("Secondary Server", secondaryField);
        row("Port (0 = standard)", portField);
        row("User Domain", domainField);
        row("Principal", principalField);
        principalField.setToolTipText("Must contain $user, e.g. uid=$user,OU=Users,DC=company,DC=com or $user@company.com");
        row("", ldapsCheck);
        row("Certificate", certificateField);
        certificateField.setEditable(false);
        ldapsCheck.addActionListener(e -> owner.updateEnabledStates());
    }

    private void row(String label, JComponent c)
    {
        JLabel l = new JLabel(label);
        StyleUtil.Apply(l);
        StyleUtil.Apply(c);
        add(l);
        add(c);
    }

    void load(LdapConfigInfo info)
    {
        primaryField.setText(info.primaryServer);
        secondaryField.setText(info.secondaryServer);
        portField.setValue((long) info.port);
        domainField.setText(info.userDomain);
        principalField.setText(info.principal);
        ldapsCheck.setSelected(info.ldapsEnabled);
        certificateField.setText(info.currentCertificate);
    }

    /** Copies the fields into the settings; returns the error to show, or null. */
    String save(LdapConfigInfo info)
    {
        info.primaryServer = primaryField.getText().trim();
        info.secondaryServer = secondaryField.getText().trim();
        info.port = portField.getLong() == null ? -1 : portField.getLong().intValue();
        info.userDomain = domainField.getText().trim();
        info.principal = principalField.getText().trim();
        info.ldapsEnabled = ldapsCheck.isSelected();
        return info.validate();
    }

    void refreshEnabled()
    {
        certificateField.setEnabled(isEnabled() && ldapsCheck.isSelected());
    }
}
