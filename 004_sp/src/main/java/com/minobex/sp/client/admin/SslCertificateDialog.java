package com.minobex.sp.client.admin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.minobex.sp.client.widgets.FileChooser;

/**
 * Asks for the local SSL server certificate file and its private key file.
 */
@SuppressWarnings("serial")
final class SslCertificateDialog extends JDialog {
    private final JTextField certField = new JTextField(30);
    private final JTextField keyField = new JTextField(30);

    SslCertificateDialog(Frame parent, SslCertificateListener listener) {
        super(parent, "Install SSL Server Certificate", true);
        JPanel form = new JPanel(new GridLayout(0, 3, 4, 4));
        addRow(form, "Certificate file (.crt)", certField);
        addRow(form, "Private key file (.key)", keyField);
        JPanel buttons = new JPanel();
        JButton ok = new JButton("Install");
        ok.addActionListener(e -> listener.onSubmit(this));
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> listener.onCancel(this));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    private void addRow(JPanel form, String label, JTextField field) {
        JButton browse = new JButton("Browse");
        browse.addActionListener(e -> {
            JFileChooser chooser = FileChooser.createChooser(this);
            chooser.setDialogTitle(label);
            if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(this))
                field.setText(chooser.getSelectedFile().getAbsolutePath());
        });
        form.add(new JLabel(label));
        form.add(field);
        form.add(browse);
    }

    final String getCertFile() {
        return certField.getText().trim();
    }

    final String getKeyFile() {
        return keyField.getText().trim();
    }

    abstract static class SslCertificateListener {
        public abstract void onSubmit(SslCertificateDialog dialog);

        public void onCancel(SslCertificateDialog dialog) {
            dialog.setVisible(false);
        }
    }
}
