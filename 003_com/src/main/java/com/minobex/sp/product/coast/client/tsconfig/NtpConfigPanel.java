package com.minobex.sp.product.coast.client.tsconfig;

import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.product.coast.comm.tsconfig.TsConfigInfo;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * NTP part of TsConfigFrame's time sync section: the TS's NTP server addresses (the first always, the
 * others only where the TS reported a slot), the server in use, and the Resync button, whose clicks
 * go to the frame.
 */
final class NtpConfigPanel extends JPanel
{
    final JButton resyncButton = new JButton("Resync");
    private final JTextField[] ipFields = new JTextField[6];
    private final JLabel[] ipLabels = new JLabel[6];
    private final JLabel activeLabel = new JLabel();

    NtpConfigPanel(ActionListener frame)
    {
        super(new GridLayout(0, 1));
        for (int i = 0; i < ipFields.length; i++)
        {
            JPanel row = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 1));
            ipLabels[i] = new JLabel("NTP Server " + (i + 1) + ":");
            ipFields[i] = new JTextField(18);
            row.add(ipLabels[i]);
            row.add(ipFields[i]);
            add(row);
        }
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 1));
        row.add(activeLabel);
        row.add(resyncButton);
        add(row);
        resyncButton.addActionListener(frame);
    }

    void loadConfig(TsConfigInfo config)
    {
        String[] ips = config.getNtpCredentials();
        for (int i = 0; i < ipFields.length; i++)
        {
            String ip = ips != null && i < ips.length ? ips[i] : null;
            ipFields[i].setText(ip == null ? "" : ip);
            ipFields[i].getParent().setVisible(i == 0 || ip != null);
        }
        String active = config.getNtpActive();
        activeLabel.setText(active == null || active.length() == 0 ? "" : "Active: " + active);
    }

    /** Writes the shown addresses into config; returns the error text of the first invalid one, else null. */
    String applyToConfig(TsConfigInfo config)
    {
        String[] old = config.getNtpCredentials();
        String[] ips = new String[old == null ? ipFields.length : old.length];
        for (int i = 0; i < ips.length && i < ipFields.length; i++)
        {
            if (i > 0 && (old == null || old[i] == null))
            {
                continue;
            }
            String ip = ipFields[i].getText().trim();
            if (ip.length() > 0 && IpAddressUtil.IsValidAddress(ip, true) != null)
            {
                return "NTP Server " + (i + 1) + " address is not valid: " + ip;
            }
            ips[i] = ip;
        }
        config.setNtpCredentials(ips);
        return null;
    }

    void updateEnabledState()
    {
        for (int i = 0; i < ipFields.length; i++)
        {
            ipFields[i].setEnabled(isEnabled());
            ipLabels[i].setEnabled(isEnabled());
        }
        resyncButton.setEnabled(isEnabled());
    }
}
