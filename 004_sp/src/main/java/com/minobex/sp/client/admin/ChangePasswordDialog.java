package com.minobex.sp.client.admin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Asks for the old password and the new one twice (the console's accounts, and the client's own
 * login: MainMenu.showChangePasswordDialog). getResult gives them as fileFlags (old),
 * filePath (new) and backupType (confirmation).
 */
@SuppressWarnings("serial")
public final class ChangePasswordDialog extends JDialog {
    private final JPasswordField oldField = new JPasswordField(16);
    private final JPasswordField newField = new JPasswordField(16);
    private final JPasswordField confirmField = new JPasswordField(16);

    public ChangePasswordDialog(Frame parent, String title, ChangePasswordListener listener) {
        super(parent, title, true);
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.add(new JLabel("Old password"));
        form.add(oldField);
        form.add(new JLabel("New password"));
        form.add(newField);
        form.add(new JLabel("Confirm new password"));
        form.add(confirmField);
        JPanel buttons = new JPanel();
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> listener.onSubmit(this));
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        setLocationRelativeTo(parent);
    }

    public final DialogResult getResult() {
        DialogResult result = new DialogResult();
        result.fileFlags = new String(oldField.getPassword());
        result.filePath = new String(newField.getPassword());
        result.backupType = new String(confirmField.getPassword());
        return result;
    }

    /**
     * 8 to 16 characters, at least one each of upper case, lower case, special character and
     * digit, and none of ", ' or \
     */
    static boolean isValidPassword(String password) {
        return password != null && password.length() >= 8 && password.length() <= 16
                && password.matches(".*[A-Z].*") && password.matches(".*[a-z].*")
                && password.matches(".*[0-9].*") && password.matches(".*[^A-Za-z0-9].*")
                && !password.matches(".*[\"'\\\\].*");
    }

    public abstract static class ChangePasswordListener {
        public abstract void onSubmit(ChangePasswordDialog dialog);
    }
}
