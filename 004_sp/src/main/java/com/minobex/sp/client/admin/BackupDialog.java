package com.minobex.sp.client.admin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import com.minobex.sp.client.widgets.FileChooser;

/**
 * Asks for the kind of TAS backup, whether a copy stays on the TAS and where a local copy goes.
 * An empty type is the standard backup (/usr/sms/TAS.bck), "info" only estimates the sizes.
 */
@SuppressWarnings("serial")
final class BackupDialog extends JDialog {
    static final FileFilter backupFileFilter = new SuffixFilter(".bck", "TAS Backup File (*.bck)");
    static final FileFilter tarGzFileFilter = new SuffixFilter(".tar.gz", "TAS Full Backup File (*.tar.gz)");

    private static final String[] typeNames = { "Standard", "Full", "Full Data", "Estimate sizes (info)" };
    private static final String[] types = { "", "full", "full_data", "info" };

    private final JComboBox<String> typeCombo = new JComboBox<>(typeNames);
    private final JCheckBox keepBox = new JCheckBox("Keep a copy on the TAS", true);
    private final JCheckBox localBox = new JCheckBox("Save a local copy");
    private final JTextField localField = new JTextField(System.getProperty("user.home") + File.separator + "TAS.bck", 25);
    private final DialogResult result = new DialogResult();

    BackupDialog(Frame parent, final BackupRequestListener listener) {
        super(parent, "Backup TAS", true);
        JPanel form = new JPanel(new GridLayout(0, 1));
        JPanel typeRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
        typeRow.add(new JLabel("Backup type"));
        typeRow.add(typeCombo);
        form.add(typeRow);
        form.add(keepBox);
        JPanel localRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton browse = new JButton("Browse");
        browse.addActionListener(e -> browse());
        localRow.add(localBox);
        localRow.add(localField);
        localRow.add(browse);
        form.add(localRow);

        JPanel buttons = new JPanel();
        JButton ok = new JButton(listener.getOkText());
        ok.addActionListener(e -> listener.onOk(this));
        buttons.add(ok);
        if (listener instanceof BackupDialogListener) {
            JButton skip = new JButton(((BackupDialogListener) listener).getSkipText());
            skip.addActionListener(e -> ((BackupDialogListener) listener).onSkip(this));
            buttons.add(skip);
        }
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> listener.onCancel(this));
        buttons.add(cancel);

        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    private void browse() {
        JFileChooser chooser = FileChooser.createChooser(this);
        chooser.addChoosableFileFilter(backupFileFilter);
        chooser.addChoosableFileFilter(tarGzFileFilter);
        chooser.setSelectedFile(new File(localField.getText()));
        if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(this)) {
            localField.setText(chooser.getSelectedFile().getAbsolutePath());
            localBox.setSelected(true);
        }
    }

    /** The choices made, read by the listener when OK is pressed */
    final DialogResult getResult() {
        result.backupType = types[typeCombo.getSelectedIndex()];
        result.keepRemoteCopy = keepBox.isSelected();
        result.saveLocal = localBox.isSelected();
        result.filePath = localField.getText().trim();
        return result;
    }

    /** Handles OK; Cancel hides the dialog */
    abstract static class BackupRequestListener {
        public abstract void onOk(BackupDialog dialog);

        public void onCancel(BackupDialog dialog) {
            dialog.setVisible(false);
        }

        public String getOkText() {
            return "Backup";
        }
    }

    /** A backup that may be skipped, as in the upgrade's backup step */
    abstract static class BackupDialogListener extends BackupRequestListener {
        public abstract void onSkip(BackupDialog dialog);

        public abstract String getSkipText();
    }

    private static final class SuffixFilter extends FileFilter {
        private final String suffix, description;

        SuffixFilter(String suffix, String description) {
            this.suffix = suffix;
            this.description = description;
        }

        @Override
        public boolean accept(File f) {
            return f.isDirectory() || f.getName().endsWith(suffix);
        }

        @Override
        public String getDescription() {
            return description;
        }
    }
}
