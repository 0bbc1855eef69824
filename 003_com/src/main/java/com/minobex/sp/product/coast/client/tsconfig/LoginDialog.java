package com.minobex.sp.product.coast.client.tsconfig;

import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * How to reach a test server over SSH: straight to its SSH address, or through a jump host (e.g.
 * the TAS, when the client cannot reach the TS) and from there to the TS ("inner login"). The
 * jump host and port are kept in the client preferences. The TS account is spcoast with the TS's
 * password (TsDirBrowser.getPassword).
 */
public final class LoginDialog extends JPanel
{
    final JCheckBox innerLoginCheckBox = new JCheckBox("Connect through a jump host (TAS)");
    /** The same check box under the names the dialogs use. */
    final JCheckBox tunnelCheckBox = innerLoginCheckBox;
    final JCheckBox useInnerLogin = innerLoginCheckBox;
    private final RegExTextField jumpHostField = new RegExTextField("[A-Za-z0-9.:_-]", 64);
    private final LongTextField jumpPortField = new LongTextField(5, false);
    private final TsInfo tsInfo;
    private String jumpHost;
    private int jumpPort;

    LoginDialog(TsInfo tsInfo)
    {
        super(new GridLayout(3, 2, 5, 2));
        this.tsInfo = tsInfo;
        ClientPreferences prefs = ClientPreferences.getInstance();
        jumpHostField.setText(prefs.get("ssh.jump_host") == null ? "" : prefs.get("ssh.jump_host"));
        jumpPortField.setText(prefs.get("ssh.jump_port") == null ? "22" : prefs.get("ssh.jump_port"));
        innerLoginCheckBox.setSelected("true".equals(prefs.get("ssh.jump")));
        setBorder(BorderFactory.createTitledBorder("SSH to TS " + tsInfo.getName()));
        add(innerLoginCheckBox);
        add(new JLabel());
        add(new JLabel("Jump Host"));
        add(jumpHostField);
        add(new JLabel("Jump Port"));
        add(jumpPortField);
        prepare();
    }

    /** Asks how to connect (only the message when showPanel is false); null when cancelled. */
    static LoginDialog prompt(Component parent, TsInfo tsInfo, String message, boolean showPanel)
    {
        LoginDialog d = new LoginDialog(tsInfo);
        Object[] content = showPanel ? new Object[] {message, d} : new Object[] {message};
        if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(parent, content, "Login to TS " + tsInfo.getName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE))
        {
            return null;
        }
        d.prepare();
        if (d.innerLoginCheckBox.isSelected() && d.jumpHost.isEmpty())
        {
            JOptionPane.showMessageDialog(parent, "Enter the jump host", "Login", JOptionPane.ERROR_MESSAGE);
            return prompt(parent, tsInfo, message, showPanel);
        }
        d.storeSettings();
        return d;
    }

    static LoginDialog showDialog(Component parent, TsInfo tsInfo, String message, boolean showPanel)
    {
        return prompt(parent, tsInfo, message, showPanel);
    }

    /** Asks how to reach each TS; a TS whose question is cancelled keeps its earlier answer. */
    public static LoginDialog[] configure(Component parent, TsInfo[] tsInfos, String message, LoginDialog[] earlier)
    {
        LoginDialog[] result = new LoginDialog[tsInfos.length];
        for (int i = 0; i < tsInfos.length; i++)
        {
            result[i] = prompt(parent, tsInfos[i], message, true);
            if (result[i] == null && earlier != null && i < earlier.length)
            {
                result[i] = earlier[i];
            }
        }
        return result;
    }

    /** The same without an explanation or parent window. */
    public static LoginDialog[] configure(TsInfo[] tsInfos, LoginDialog[] earlier)
    {
        return configure(null, tsInfos, "", earlier);
    }

    /** Reads the fields. */
    void prepare()
    {
        jumpHost = jumpHostField.getText().trim();
        jumpPort = jumpPortField.getText().trim().isEmpty() ? 22 : Integer.parseInt(jumpPortField.getText().trim());
    }

    void prepareTunnel()
    {
        prepare();
    }

    void storeSettings()
    {
        ClientPreferences prefs = ClientPreferences.getInstance();
        prefs.put("ssh.jump_host", jumpHost);
        prefs.put("ssh.jump_port", String.valueOf(jumpPort));
        prefs.put("ssh.jump", String.valueOf(innerLoginCheckBox.isSelected()));
        prefs.save();
    }

    /** Where the first login goes: the jump host when one is used, else the TS's SSH address. */
    public String getHost() { return innerLoginCheckBox.isSelected() ? jumpHost : tsInfo.getSshIp(); }
    public int getPort() { return innerLoginCheckBox.isSelected() ? jumpPort : tsInfo.getSshPort(); }
    /** Whether the login goes through the jump host. */
    public boolean isTunneled() { return innerLoginCheckBox.isSelected(); }
    String getJumpHost() { return jumpHost; }
    int getJumpPort() { return jumpPort; }
    public String getTunnelHost() { return jumpHost; }
    public int getTunnelPort() { return jumpPort; }
    /** From the jump host: the TS's address and SSH port. */
    String getInnerHost() { return tsInfo.getIp(); }
    public int getInnerPort() { return tsInfo.getSshPort(); }
    public String getInnerUser() { return "spcoast"; }
    public String getPassword() { return TsDirBrowser.getPassword(tsInfo); }
    String getInnerPassword() { return TsDirBrowser.getPassword(tsInfo); }
    String getSftpHost() { return getHost(); }
    int getSftpPort() { return getPort(); }
    String getSftpPassword() { return TsDirBrowser.getPassword(tsInfo); }
    String getSshHost() { return getSftpHost(); }
    String getSshUser() { return "spcoast"; }
    String getSshPassword() { return getSftpPassword(); }
}
