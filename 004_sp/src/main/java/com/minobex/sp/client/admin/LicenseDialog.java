package com.minobex.sp.client.admin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import com.minobex.sp.client.widgets.FileChooser;
import com.minobex.sp.client.widgets.SortableTable;
import com.minobex.sp.listing.RemoteFile;

/**
 * Lists the license files on the TAS, shows the header of the selected one, and lets the user
 * upload, delete and install a license (and skip the step during an upgrade).
 */
@SuppressWarnings("serial")
final class LicenseDialog extends UploadDialogBase {
    private final LicenseListener listener;
    private final SortableTable fileTable = new SortableTable();
    private final JTextArea details = new JTextArea(8, 40);
    private final JLabel lastLabel = new JLabel(" ");
    private final JButton browseButton = new JButton("Browse");
    private final JButton installButton = new JButton("Install");
    private final JButton deleteButton = new JButton("Delete");
    private final JButton closeButton = new JButton("Close");
    private final DialogResult selection = new DialogResult();
    private String filePath;
    private boolean busy;

    LicenseDialog(JFrame parent, LicenseListener listener) {
        super(parent);
        this.listener = listener;
        setModal(true);
        setTitle("Install License");
        details.setEditable(false);
        JPanel buttons = new JPanel();
        buttons.add(browseButton);
        buttons.add(installButton);
        buttons.add(deleteButton);
        String skip = listener.getSkipLabel();
        if (skip != null) {
            JButton skipButton = new JButton(skip);
            skipButton.addActionListener(e -> listener.onSkip(this));
            buttons.add(skipButton);
        }
        buttons.add(closeButton);
        browseButton.addActionListener(e -> browse());
        installButton.addActionListener(e -> listener.onInstall(this));
        deleteButton.addActionListener(e -> listener.onDelete(this, fileTable.getSelectedNames()));
        closeButton.addActionListener(e -> setVisible(false));
        fileTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) showSelected();
        });
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(fileTable), new JScrollPane(details));
        split.setResizeWeight(0.5);
        getContentPane().add(lastLabel, BorderLayout.NORTH);
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(550, 400));
        updateButtons();
        setLocationRelativeTo(parent);
    }

    private void browse() {
        JFileChooser chooser = FileChooser.createChooser(this);
        chooser.setDialogTitle("Load local license file");
        if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(this)) {
            filePath = chooser.getSelectedFile().getAbsolutePath();
            listener.onUpload(this);
        }
    }

    private void showSelected() {
        String name = fileTable.getFirstSelectedName();
        String text = name == null ? null : listener.resolveLicense(name, false);
        details.setText(text == null ? "" : text);
        details.setCaretPosition(0);
        updateButtons();
    }

    private void updateButtons() {
        int rows = fileTable.getSelectedNames().length;
        installButton.setEnabled(!busy && rows == 1);
        deleteButton.setEnabled(!busy && rows > 0);
        browseButton.setEnabled(!busy);
        closeButton.setEnabled(!busy);
    }

    @Override
    final void setBusy(boolean isBusy) {
        busy = isBusy;
        fileTable.setEnabled(!isBusy);
        updateButtons();
    }

    @Override
    final void setFiles(List<RemoteFile> entries) {
        if (entries != null) fileTable.setEntries(entries);
        updateButtons();
    }

    final void setLastLicense(String name) {
        lastLabel.setText("Last License Installed: " + name);
    }

    /** The local file chosen for upload */
    final String getFilePath() {
        return filePath;
    }

    /** The license selected for install, in filePath */
    final DialogResult getSelection() {
        selection.filePath = fileTable.getFirstSelectedName();
        return selection;
    }

    abstract static class LicenseListener {
        public abstract void onUpload(LicenseDialog dialog);

        public abstract void onDelete(LicenseDialog dialog, String[] names);

        public abstract void onInstall(LicenseDialog dialog);

        /** The license text of a file, or of the downloaded license when network is true */
        public abstract String resolveLicense(String fileName, boolean network);

        /** Text of the skip button, none when null */
        public String getSkipLabel() {
            return null;
        }

        public void onSkip(LicenseDialog dialog) {
            dialog.setVisible(false);
        }
    }
}
