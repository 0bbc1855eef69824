package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.SshClient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Virtual terminal to a SUT or a test server: asks for the password, logs in over SSH and runs
 * each command typed in the bottom field, appending the command and its output.
 */
public final class SshConnectDiag extends JDialog implements ActionListener
{
    private final SshClient ssh;
    private final JTextArea output = new JTextArea();
    private final JTextField command = new JTextField();

    public static void ShowDialog(Component parent, String helpTopic, String title, String host, String user, int port)
    {
        JPasswordField password = new JPasswordField();
        if (Boolean.TRUE != Dialogs.ShowOkCancel(parent, new Object[] { "Password of " + user + "@" + host + ":" + port, password }, title))
        {
            return;
        }
        SshClient ssh = new SshClient(host, port, user, new String(password.getPassword()));
        String error = ssh.login();
        if (error != null)
        {
            Dialogs.ShowErrorDialog(parent, "Unable to connect to " + host + ": " + error);
            ssh.dispose();
            return;
        }
        SshConnectDiag diag = new SshConnectDiag(parent, title + " - " + user + "@" + host, ssh);
        diag.setVisible(true);
    }

    private SshConnectDiag(Component parent, String title, SshClient ssh)
    {
        super(SwingUtilities.getWindowAncestor(parent), title);
        this.ssh = ssh;
        output.setEditable(false);
        output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        command.addActionListener(this);
        getContentPane().add(new JScrollPane(output), BorderLayout.CENTER);
        getContentPane().add(command, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent e)
            {
                SshConnectDiag.this.ssh.dispose();
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(new Dimension(640, 400));
        setLocationRelativeTo(parent);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        String cmd = command.getText();
        command.setText("");
        String result = ssh.execCommand(cmd);
        output.append("$ " + cmd + "\n" + (result != null ? result : ssh.getLastError()) + "\n");
    }
}
